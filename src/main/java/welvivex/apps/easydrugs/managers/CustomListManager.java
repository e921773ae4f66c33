package welvivex.apps.easydrugs.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import welvivex.apps.easydrugs.activities.MasterActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomListManager<ListItemType> 
{
	Context context;
	TypeToken<List<ListItemType>> listTypeToken;
	String listName;
	List<ListItemType> list;
	
	public static final String LISTNAME_FAVORITE_DRUGS = "LISTNAME_FAVORITE_DRUGS";
	public static final String LISTNAME_RECENT_DRUGS = "LISTNAME_RECENT_DRUGS";
	
	public static final String LISTNAME_FAVORITE_AIS = "LISTNAME_FAVORITE_AIS";
	public static final String LISTNAME_RECENT_AIS = "LISTNAME_RECENT_AIS";
	
	public static int maxListSize = 100;
	
	/**
	 * Loads the named list from default shared preferences as JSON; when nothing is stored yet the
	 * empty string gives a null list.
	 */
	public CustomListManager(TypeToken<List<ListItemType>> listTypeToken, String listName, Context context) 
	{
		this.context = context;
		this.listTypeToken = listTypeToken;
		this.listName = listName;
		String jsonList = PreferenceManager.getDefaultSharedPreferences(context).getString(listName, "");
		Gson gson = new Gson();
		list = gson.fromJson(jsonList, listTypeToken.getType());
	}
	
	public List<ListItemType> getList() { return list; }
	
	public boolean contains(ListItemType item)
	{
		// no list yet, so no chance to contain the item
		if(list == null) return false;
		
		try {
			// get the Id of the item we're looking for
			Class<? extends Object> c = item.getClass();
			// Items are matched by a field declared as "id" on the runtime class itself, not an
			// inherited one; when that field is missing the error goes to the activity handler.
			Field id_field = c.getDeclaredField("id");
			id_field.setAccessible(true);
			Object itemId = id_field.get(item);
			// try to find it
			for (int i = 0; i < list.size(); i++) {
				if (itemId.equals(id_field.get(list.get(i)))) {
					return true;
				}
			}
		} catch (Exception ex) { ((MasterActivity)context).handleExcepion(ex); }
		
		// if we couldn't find it, return false
		return false;
	}
	
	public void add(ListItemType item) 
	{
		// create list if not exists
		if (list == null)
		{
			list = new ArrayList<ListItemType>();
		}
		
		// add item at the beginning of the list
		list.add(0, item);
		
		// check list size and keep only X elements
		if (list.size() > maxListSize)
		{
			// Trims from the end so only the newest maxListSize items stay, e.g. 101 items drop to
			// 100 by removing the oldest.
			for (int i = list.size() - 1; i >= maxListSize; i--) {				
				list.remove(i);
			}
		}
		
		// convert list to JSON and save
		Gson gson = new Gson();
		// Every add rewrites the whole list to preferences synchronously with commit.
		String jsonList = gson.toJson(list);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(listName, jsonList);
		editor.commit();
	}
	
	public void remove(ListItemType item)
	{
		// no list yet, so no chance to contain the item to be removed anyways
		if(list == null) return;
		
		try {
			// get the Id of the item we're looking for
			Class<? extends Object> paramClass = item.getClass();
			Field id_field = paramClass.getDeclaredField("id");
			id_field.setAccessible(true);
			Object itemId = id_field.get(item);
			// remove it
			for (int i = 0; i < list.size(); i++) {
				// Removes every match, not only the first.
				if (itemId.equals(id_field.get(list.get(i)))) {
					list.remove(i);
					// Steps back after a removal so the element that shifted into slot i is
					// checked too.
					i--;
				}
			}
		} catch (Exception ex) { ((MasterActivity)context).handleExcepion(ex); }
		
		// convert list to JSON and save
		Gson gson = new Gson();
		String jsonList = gson.toJson(list);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(listName, jsonList);
		editor.commit();
	}
	
}
