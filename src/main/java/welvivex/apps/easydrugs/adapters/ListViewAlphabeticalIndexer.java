/*
 * Holds two parallel lists that pair each index label with the list position it points to. Entry i
 * of one list belongs with entry i of the other, so addIndexItem appends to both. Entries stay in
 * insertion order, and a label may repeat.
 */
package welvivex.apps.easydrugs.adapters;

import java.util.ArrayList;

public class ListViewAlphabeticalIndexer 
{
	private ArrayList<String> index;
	private ArrayList<Integer> indexPointingPositions;
	
	public ListViewAlphabeticalIndexer() 
	{
		index = new ArrayList<String>();
		indexPointingPositions = new ArrayList<Integer>();
	}
	
	public void addIndexItem(String itemTitle, int itemPosition)
	{
		index.add(itemTitle);
		indexPointingPositions.add(itemPosition);
	}
	
	public int getSize()
	{
		return index.size();
	}
	
	public String getIndexString(int i)
	{
		return index.get(i);
	}
	
	public Integer getIndexPointingPosition(int i)
	{
		return indexPointingPositions.get(i);
	}
}
