/*
 * Feeds a list of Category entities to a spinner: each row shows the category's name, is inflated
 * from list_item_category only when no recycled row is offered, and reports the category's own id
 * as its row id rather than its position.
 */
package welvivex.apps.easydrugs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import welvivex.apps.easydrugs.R;
import welvivex.apps.easydrugs.entities.Category;

import java.util.List;

/**
 * Adapter of CategoryList's spinners. The row id is the category id, so a spinner's
 * getSelectedItemId gives -1 on a placeholder row.
 */
public class CategoryAdapter extends BaseAdapter
{
	/**
	 * Held by reference as passed in; the adapter only reads it.
	 */
	private List<Category> list;

	private LayoutInflater inflater;

	public CategoryAdapter(Context context, List<Category> list)
	{
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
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
		// A recycled row keeps its old view and only gets this position's name written over it.
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_category, parent, false);
		}
		TextView name = (TextView) view.findViewById(R.id.txtName);
		name.setText(list.get(position).getName());
		return view;
	}
}
