/*
 * Minimal SpinnerAdapter over a list of Site objects, used by AccountSetup. Each row is a new
 * TextView with the site name, and the item id is the site's id, not its position. setSites must
 * be called before the spinner asks for rows, because getCount reads the list directly.
 */
package com.dravonex.AdditionalActivities;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dravonex.dataEntities.Site;

import java.util.List;

class SiteCustomAdapter implements SpinnerAdapter{
	List sites = null;
	final AccountSetup accountSetup;
	
	/**
	 * The activity is kept so that each row's TextView can be built from its application context.
	 */
	SiteCustomAdapter(AccountSetup accountSetup){
		this.accountSetup = accountSetup;
		sites = null;
	}

	@Override
	public int getCount() {
		return sites.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(accountSetup.getApplicationContext());
    	tv.setText(((Site)sites.get(position)).get_siteName());
    	return tv;
	}

	@Override
	public Object getItem(int position) {
		return sites.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the site id, so in AccountSetup the "None" row at position 0 yields id 0.
		return ((Site)sites.get(position)).get_siteId();
	}

	@Override
	public int getItemViewType(int arg0) {
		return -1;
	}

	public List getSites(){
		return sites;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(accountSetup.getApplicationContext());
    	tv.setText(((Site)sites.get(position)).get_siteName());
    	return tv;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from the sites themselves and do not depend on position, which is what makes
		// them stable.
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty whatever the list holds; with AccountSetup the leading "None" row
		// always gives at least one entry.
		return false;
	}

	/**
	 * Observers are not kept, so calling setSites after setAdapter does not make the spinner
	 * refresh.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	public void setSites(List sites){
		this.sites = sites;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
