/*
 * Binds a list of Drug entities to rows that show name, form name and price, recycling rows as
 * CategoryAdapter does and reporting the drug id as row id. The name uses a font loaded from the
 * app's assets once per adapter.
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
import welvivex.apps.easydrugs.entities.Drug;

import java.util.List;

/**
 * Adapter of DrugList's list: a row shows the drug's name, form and price, and getItem gives the
 * Drug whose id the row click passes on.
 */
public class DrugAdapter extends BaseAdapter
{
	private List<Drug> list;

	private LayoutInflater inflater;

	private Typeface typefaceRegular;

	public DrugAdapter(Context context, List<Drug> list)
	{
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;

		// Loaded once here rather than in getView, so every row shares one Typeface; a missing
		// asset makes the constructor throw.
		typefaceRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Economica-Regular-OTF.otf");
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
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_drug, parent, false);
		}
		Drug drug = list.get(position);

		TextView name = (TextView) view.findViewById(R.id.txtName);
		name.setTypeface(typefaceRegular);
		name.setText(drug.getName());
		((TextView) view.findViewById(R.id.txtForm)).setText(drug.getFormName());
		((TextView) view.findViewById(R.id.txtPrice)).setText(drug.getPrice());
		return view;
	}
}
