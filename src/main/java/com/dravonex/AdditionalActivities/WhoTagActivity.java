package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dravonex.R;
import com.dravonex.dataEntities.WhoTag;
import com.dravonex.facebook.FacebookProcessor;
import com.dravonex.facebook.data.FacebookFriends;
import com.dravonex.persist.PersistManager;

import java.util.List;

/**
 * Picks the Who tag: a typed name makes a new WhoTag; the list holds the stored ones and, when a
 * Facebook account is linked, the Facebook friends. A stored tag is returned as it is, and so is
 * a friend already stored under the same Facebook id. The result goes back under "who_tag".
 */
public class WhoTagActivity extends Activity implements OnClickListener {

	Button _buttonOK = null;
	Button _buttonCancel = null;
	EditText _whoText = null;
	ListView _whoSelect = null;
	ArrayAdapter<WhoTag> _adapter = null;

	private void returnTag(WhoTag whoTag) {
		setResult(RESULT_OK, new Intent().putExtra("who_tag", whoTag));
		finish();
	}

	/**
	 * Runs off the UI thread, since the friend list comes from the network.
	 */
	private void loadFacebookFriends() {
		final List friends = new FacebookProcessor().listFriends(getApplicationContext());
		if (friends != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					for (Object item : friends) {
						FacebookFriends friend = (FacebookFriends) item;
						_adapter.add(new WhoTag(friend.getName(), friend.getName(), friend.getId()));
					}
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		String text = _whoText.getText().toString().trim();

		if (view == _buttonOK && text.length() > 0) {
			WhoTag whoTag = new WhoTag();
			whoTag.set_displayName(text);
			whoTag.set_name(text);
			returnTag(whoTag);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectwho);

		_whoText = (EditText) findViewById(R.id.whoText);
		_whoSelect = (ListView) findViewById(R.id.whoSelect);
		_buttonOK = (Button) findViewById(R.id.whoOKButton);
		_buttonOK.setOnClickListener(this);
		_buttonCancel = (Button) findViewById(R.id.whoCancelButton);
		_buttonCancel.setOnClickListener(this);

		// WhoTag.toString gives the display name shown in the list.
		_adapter = new ArrayAdapter<WhoTag>(this, android.R.layout.simple_list_item_1);
		List stored = PersistManager.getInstance().retrieveAll(WhoTag.class);
		if (stored != null) {
			for (Object item : stored) {
				_adapter.add((WhoTag) item);
			}
		}
		_whoSelect.setAdapter(_adapter);
		_whoSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WhoTag whoTag = _adapter.getItem(position);
				if (whoTag.get_id() == 0) {
					WhoTag stored = (WhoTag) PersistManager.getInstance().findPersistable(WhoTag.class,
							"FACEBOOK_USER_ID = ? ", new String[] { whoTag.getFacebookUserId() },
							null, null, null, null);
					if (stored != null) {
						whoTag = stored;
					}
				}
				returnTag(whoTag);
			}
		});

		if (FacebookProcessor.isUserSetup(getApplicationContext())) {
			new Thread(new Runnable() {
				public void run() {
					loadFacebookFriends();
				}
			}).start();
		}
	}
}
