/*
 * Feeds a list widget with AI entries interleaved with one-letter section headers, and records
 * each header's row position in a shared ListViewAlphabeticalIndexer. Callers append rows in
 * display order through addItem and addSectionHeaderItem. Header positions go into a sorted set
 * that getItemViewType reads to choose between two row layouts. getView reuses a recycled view of
 * the same type and fills it using the regular or bold Economica font loaded once in the
 * constructor.
 */
package welvivex.apps.easydrugs.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import welvivex.apps.easydrugs.R;
import welvivex.apps.easydrugs.entities.AI;

import java.util.ArrayList;
import java.util.TreeSet;

public class IndexedAIAdapter extends BaseAdapter
{
	private static final int TYPE_ITEM = 0;
	
	private static final int TYPE_SEPARATOR = 1;

	private ArrayList<AI> list = new ArrayList<AI>();
	
	/**
	 * Rows that are headers; a position is here only if it was appended through
	 * addSectionHeaderItem.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	private LayoutInflater inflater;

	private Context context;

	ListViewAlphabeticalIndexer sideIndexer;

	private Typeface typefaceRegular;

	private Typeface typefaceBold;
	
	public IndexedAIAdapter(Context context, ListViewAlphabeticalIndexer sideIndexer)
	{
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.sideIndexer = sideIndexer;

		typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Economica-Regular-OTF.otf");
	    typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/Economica-Bold-OTF.otf");
	}

	public void addItem(AI item)
	{
		list.add(item);
		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(AI item)
	{
		list.add(item);
		// The new item's row is the last index, so appending a third row records position 2.
		sectionHeader.add(list.size()-1);
		notifyDataSetChanged();

		// Names whose first character lowercases to a through z are indexed under that letter in
		// uppercase, e.g. "aspirin" gives "A"; any other first character, such as a digit, goes
		// under "#". The name must be non-empty for charAt(0).
		if (item.getName().toLowerCase().charAt(0) >= 'a' && item.getName().toLowerCase().charAt(0) <= 'z')
		{
			sideIndexer.addIndexItem(String.valueOf(item.getName().toUpperCase().charAt(0)), list.size()-1);
		}
		else
		{
			sideIndexer.addIndexItem("#", list.size()-1);
		}
	}
	
	@Override
	public int getItemViewType(int position) 
	{
		// Must agree with getViewTypeCount, so the framework only passes back a convertView built
		// for the same row type.
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() 
	{
		return 2;
	}

	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		try {		
			AI item = list.get(position);
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_ITEM:
				
				if (view == null) {			
					// Inflated only when nothing is recycled; a reused view already has this row
					// type's layout.
					view = inflater.inflate(R.layout.list_item_ai, null);		
				}
				TextView name = (TextView) view.findViewById(R.id.txtName);
				name.setTypeface(typefaceRegular);
				name.setText(item.getName());
				
				break;
				
			case TYPE_SEPARATOR:
				if (view == null) {					
					view = inflater.inflate(R.layout.list_item_header_alphabet, null);
				}
				TextView alphabet = (TextView) view.findViewById(R.id.txtHeaderTitle);
				alphabet.setTypeface(typefaceBold);
				// Uses the same letter-or-"#" rule as addSectionHeaderItem, so the header text
				// matches its side-index label.
				alphabet.setText(item.getName().toLowerCase().charAt(0) >= 'a' && item.getName().toLowerCase().charAt(0) <= 'z' ? String.valueOf(item.getName().toUpperCase().charAt(0)) : "#");	
				
				break;
				
			default:
				break;
			}
		} catch (Exception ex) {
			// Errors are only printed, and the method still returns whatever view it holds at that
			// point.
			System.out.println(ex.getMessage());
		}
		return view;
	}
}
