/*
 * Activity form that builds an Account from a user name, a password and a site picked in a
 * spinner, and saves it through PersistManager. onCreate wires the views and a checkbox that fills
 * and locks the name field, then loads the spinner with stored sites behind a leading "None" row.
 * OK runs the checks in createAccount and closes the screen only when an account was saved. Any
 * other button closes it without saving. A result for Define.ACTIVITY_RESULTS can also fill the
 * name from an accounts list.
 */
package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;

import com.dravonex.API.Persistable;
import com.dravonex.Cometo;
import com.dravonex.Define;
import com.dravonex.R;
import com.dravonex.dataEntities.Account;
import com.dravonex.dataEntities.Site;
import com.dravonex.persist.PersistManager;

import java.util.ArrayList;
import java.util.List;

public class AccountSetup extends Activity implements OnClickListener{
	private static final String TAG = AccountSetup.class.getName();
	Button _buttonOK = null;
	Button _buttonCancel = null;
	EditText _name = null;
	EditText _password = null;
	CheckBox _useGoogleAccount = null;
	Spinner	_siteSpinner = null;
	private SiteCustomAdapter _siteAdapter = null;

	
    /**
     * Checks the fields in the order name, password, site. At the first one that fails it shows an
     * alert with only an OK button and returns false, so the form stays open. Only when all three
     * pass is the account persisted and true returned. The "None" row sits at position 0, so
     * choosing it passes the check and stores site id 0. INVALID_POSITION comes up only when the
     * spinner has no selection at all.
     */
    private boolean createAccount() {
    	boolean created = false;
    	
    	if (_name.getText() != null && _name.getText().length() > 0){
    		if (_password.getText() != null && _password.getText().length() > 0){
    			int position = _siteSpinner.getSelectedItemPosition();
    			
    			if (position == AdapterView.INVALID_POSITION){
    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    				builder.setMessage("You have to specify site");
    				builder.setPositiveButton("OK", null);
    				builder.show();
    			} else {
    				// The site id of the chosen row is stored, not its position.
    				Account acc = new Account((int)_siteAdapter.getItemId(position), _name.getText().toString(), _password.getText().toString());
    				PersistManager.getInstance().persist(acc);
    				created = true;
    			}
    		} else {
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage("You have to specify password");
    			builder.setPositiveButton("OK", null);
    			builder.show();
    		}
    	} else {
    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage("You have to specify user name");
    			builder.setPositiveButton("OK", null);
    			builder.show();
    	}
    	
    	return created;
	}

	// As in UserSetup, the Google account found at start-up becomes the name, which then can't be
	// edited.
	private void getGoogleAcc(){
		_name.setText(Cometo.GoogleAccountName);
		_name.setEnabled(false);
	}

	/**
	 * Fills the spinner from the stored sites. A Site with id 0 named "None" always goes first, so
	 * there is at least one row even when retrieveAll returns null or an empty list. Stored sites
	 * follow in the order returned. This must run after setContentView, because it looks the
	 * spinner up in the loaded layout.
	 */
	private void initSitesSpinner(){
    	_siteSpinner = (Spinner) this.findViewById(R.id.spinnerSites);
    	List<Persistable> sites = (List<Persistable>) PersistManager.getInstance().retrieveAll(Site.class);
    	List<Site> siteList = new ArrayList<Site>();
    	
    	siteList.add(new Site(0, "None"));
    	
    	if (sites != null){
    		for (Persistable persistable : sites) {
    			siteList.add((Site) persistable);
			}
    	}
    	
    	_siteAdapter = new SiteCustomAdapter(this);
    	_siteAdapter.setSites(siteList);
    	_siteSpinner.setAdapter(_siteAdapter);
	}
	
    /**
     * Only request code Define.ACTIVITY_RESULTS (1000) is handled. The first entry of the
     * "accounts" string array in the extras becomes the user name, and an absent or empty array
     * leaves the name as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (requestCode == Define.ACTIVITY_RESULTS){
    		final String[] accounts = data.getExtras().getStringArray("accounts");
    		           	
           	Log.d(TAG, "Message Arrived");
           	if (accounts != null && accounts.length > 0){
           		_name.setText(accounts[0]);
           	}
    	}
    }


	/**
	 * Both buttons share this listener. OK closes the screen only once createAccount reports a
	 * save, and any other view, here Cancel, closes it at once without saving.
	 */
	@Override
	public void onClick(View view) {
		
		if (view == _buttonOK){
			if (createAccount()){
				finish();
			}
		} else {
			finish();
		}
	}


	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view setup is inside one try. If a step throws, the message is logged and every
        // later step is skipped, so views wired after that point have no listeners.
        try{
        setContentView(R.layout.account_setup);
        _buttonOK = (Button)findViewById(R.id.buttonOk);
        _buttonOK.setOnClickListener(this);
        
        _buttonCancel = (Button)findViewById(R.id.buttonCancel);
        _buttonCancel.setOnClickListener(this);
        
        _name = (EditText)findViewById(R.id.editTextUserName);
        _password = (EditText)findViewById(R.id.editTextPassword);
        _useGoogleAccount = (CheckBox)findViewById(R.id.checkBoxUseGoogleSobaka);
        _useGoogleAccount.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        		// Unchecking clears and re-enables the name field; checking puts the Google
        		// account in it through getGoogleAcc.
        		if (!isChecked){
        			_name.setEnabled(true);
        			_name.setText("");
        		} else {
        			getGoogleAcc();
        		}
        	}
        });
                      
        initSitesSpinner();
        
        } catch (Exception e){
        	Log.d(AlbumSetup.class.toString(), e.getMessage());
        }
    }
}
