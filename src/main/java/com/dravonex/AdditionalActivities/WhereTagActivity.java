/*
 * Lets the user pick or make a Where tag and returns it to the caller. onCreate reads the current
 * address once and shows it, or a prompt when there is none. It then lists the stored tags, with
 * _tags kept in the same order as the names shown. onClick builds a new tag from the typed text,
 * the address, or both. A tap on a row returns the stored tag as it is.
 */
package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravonex.R;
import com.dravonex.dataEntities.WhereTag;
import com.dravonex.helpers.PecanLocationManager;
import com.dravonex.persist.PersistManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the Where tag: a new WhereTag takes the address lines and position that
 * PecanLocationManager knows, named by the typed text or else by the first address line; a
 * stored one is returned as it is. The result goes back under "whereTag".
 */
public class WhereTagActivity extends Activity implements OnClickListener {

	Button _buttonOK = null;
	Button _buttonCancel = null;
	EditText _whereText = null;
	TextView _whereLocation = null;
	ListView _whereSelect = null;
	List<WhereTag> _tags = new ArrayList<WhereTag>();
	/**
	 * Stays null when no initialized location manager exists or it has no address; OK then needs
	 * typed text.
	 */
	Address _address = null;

	private void returnTag(WhereTag whereTag) {
		setResult(RESULT_OK, new Intent().putExtra("whereTag", whereTag));
		finish();
	}

	@Override
	public void onClick(View view) {
		String text = _whereText.getText().toString().trim();

		// OK goes through with typed text or a known address. With neither, it cancels the same
		// way Cancel does.
		if (view == _buttonOK && (text.length() > 0 || _address != null)) {
			WhereTag whereTag = new WhereTag();
			if (_address != null) {
				// Address.getAddressLine returns null for an index past the last line, so a short
				// address leaves the second and third lines null.
				whereTag.set_firstLine(_address.getAddressLine(0));
				whereTag.set_secondLine(_address.getAddressLine(1));
				whereTag.set_thirdLine(_address.getAddressLine(2));
				// Narrowing the double coordinates to float keeps only about seven significant
				// digits.
				whereTag.set_lat((float) _address.getLatitude());
				whereTag.set_long((float) _address.getLongitude());
			}
			whereTag.set_name(text.length() > 0 ? text : _address.getAddressLine(0));
			returnTag(whereTag);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectwhere);

		_whereText = (EditText) findViewById(R.id.whereText);
		_whereLocation = (TextView) findViewById(R.id.whereLocation);
		_whereSelect = (ListView) findViewById(R.id.whereSelect);
		_buttonOK = (Button) findViewById(R.id.whereOKButton);
		_buttonOK.setOnClickListener(this);
		_buttonCancel = (Button) findViewById(R.id.whereCancelButton);
		_buttonCancel.setOnClickListener(this);

		PecanLocationManager locationManager = PecanLocationManager.getInitializedInstance();
		if (locationManager != null) {
			_address = locationManager.get_address();
		}
		if (_address != null) {
			// locationManager is non-null here, since _address can only have been set through it.
			_whereLocation.setText(locationManager.getAddressLines());
		} else {
			_whereLocation.setText(R.string.plese_specify_your_location);
		}

		// A null result leaves the list empty. The names list mirrors _tags so that a row's
		// position picks its WhereTag.
		List stored = PersistManager.getInstance().retrieveAll(WhereTag.class);
		List<String> names = new ArrayList<String>();
		if (stored != null) {
			for (Object item : stored) {
				_tags.add((WhereTag) item);
				names.add(((WhereTag) item).get_name());
			}
		}
		_whereSelect.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		_whereSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				returnTag(_tags.get(position));
			}
		});
	}
}
