/*
 * Feeds a list widget with Company entries interleaved with one-letter section headers. It also
 * records each header's row position in a shared ListViewAlphabeticalIndexer for side-index
 * navigation. Rows are appended in display order, and a sorted set of header positions drives
 * getItemViewType's choice between the company row layout and the alphabet header layout. getView
 * reuses a recycled view of the matching type and sets its text in the regular or bold font loaded
 * in the constructor.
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
import welvivex.apps.easydrugs.entities.Company;

import java.util.ArrayList;
import java.util.TreeSet;

public class IndexedCompanyAdapter extends BaseAdapter
{
	private static final int TYPE_ITEM = 0;
	
	private static final int TYPE_SEPARATOR = 1;

	private ArrayList<Company> list = new ArrayList<Company>();
	
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	private LayoutInflater inflater;

	private Context context;

	ListViewAlphabeticalIndexer sideIndexer;

	private Typeface typefaceRegular;

	private Typeface typefaceBold;
	
	public IndexedCompanyAdapter(Context context, ListViewAlphabeticalIndexer sideIndexer)
	{
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.sideIndexer = sideIndexer;

		typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Economica-Regular-OTF.otf");
	    typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/Economica-Bold-OTF.otf");
	}

	public void addItem(Company item)
	{
		list.add(item);
		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(Company item)
	{
		list.add(item);
		// The header's row is the last index just appended; for example, a fifth row is position
		// 4.
		sectionHeader.add(list.size()-1);
		notifyDataSetChanged();

		// First letters a through z index under their uppercase form; for example, "bayer" gives
		// "B". Any other first character is indexed as "#". The name must be non-empty.
		if (item.getName().toLowerCase().charAt(0) >= 'a' && item.getName().toLowerCase().charAt(0) <= 'z')
		{
			sideIndexer.addIndexItem(String.valueOf(item.getName().toUpperCase().charAt(0)), list.size()-1);
		}
		else
		{
			sideIndexer.addIndexItem("#", list.size()-1);
		}
	}
	
	public int getItemViewType(int position) 
	{
		// Two types only, matching getViewTypeCount, so recycled views are handed back per type.
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	public int getViewTypeCount() 
	{
		return 2;
	}

	public int getCount() 
	{
		return list.size();
	}

	public Object getItem(int position) 
	{
		return list.get(position);
	}

	public long getItemId(int position) 
	{
		return list.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		try {					
			Company item = list.get(position);
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_ITEM:				
				if (view == null) {			
					// Inflated only when no recycled view is supplied.
					view = inflater.inflate(R.layout.list_item_company, null);		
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
				// Same letter-or-"#" rule as the index entry, so header text and side index agree.
				alphabet.setText(item.getName().toLowerCase().charAt(0) >= 'a' && item.getName().toLowerCase().charAt(0) <= 'z' ? String.valueOf(item.getName().toUpperCase().charAt(0)) : "#");	
				
				break;
			}
		} catch (Exception ex) {
			// Errors are printed, and the view held so far is still returned.
			System.out.println(ex.getMessage());
		}
		return view;
	}
}
