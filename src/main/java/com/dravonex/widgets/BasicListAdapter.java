/*
 * Serves prebuilt row views by position: getView ignores convertView and returns the view init
 * stored, so the list never reuses rows. Registering observers does nothing, so a list view is not
 * told when init replaces the data.
 */
package com.dravonex.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.List;

/**
 * Adapter whose row views are prebuilt by init; subclasses fill _list and _rowViews together so
 * positions match.
 */
public abstract class BasicListAdapter implements ListAdapter {

	protected List _list = null;
	protected List _rowViews = null;
	protected Context _context = null;
	
	/**
	 * Subclasses must pass a Context, which init uses to inflate rows.
	 */
	private BasicListAdapter()
	{
		
	}
	
	public BasicListAdapter(Context context)
	{
		_context = context;
	}
	
	@Override
	public boolean areAllItemsEnabled() 
	{
		return true;
	}

	@Override
	public int getCount() 
	{
		// Returns -1 before init has set a list, while isEmpty reports true in that case.
		return _list!=null?_list.size():-1;
	}

	@Override
	public Object getItem(int index) 
	{
		return _list.get(index);
	}

	@Override
	public long getItemId(int index) 
	{
		return index;
	}

	@Override
	public int getItemViewType(int index) 
	{
		// Keeps the list from pooling rows by type, matching getView returning its own stored
		// view.
		return AdapterView.ITEM_VIEW_TYPE_IGNORE;
	}

	public abstract void init(List list);
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// position must be below the number of rows init built.
		return (View)_rowViews.get(position);
	}

	@Override
	public int getViewTypeCount() 
	{
		return 1;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}

	@Override
	public boolean isEmpty() 
	{
		return _list==null||_list.size()==0;
	}

	@Override
	public boolean isEnabled(int index) 
	{
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

}
