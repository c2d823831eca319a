/*
 * Lets the user pick or type a What tag and returns it to the caller. onCreate loads the stored
 * tags into _tags and their texts into a parallel list of names, so a row's position picks its
 * WhatTag. A tap on a row returns that stored tag. OK with non-blank text returns a new, unsaved
 * tag. Cancel, or OK with blank text, ends with RESULT_CANCELED.
 */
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
import com.dravonex.dataEntities.WhatTag;
import com.dravonex.persist.PersistManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the What tag: a typed text makes a new WhatTag, a stored one is returned as it is.
 * The result goes back under "whatTag".
 */
public class WhatTagActivity extends Activity implements OnClickListener {

	Button _buttonOK = null;
	Button _buttonCancel = null;
	EditText _whatText = null;
	ListView _whatSelect = null;
	List<WhatTag> _tags = new ArrayList<WhatTag>();

	private void returnTag(WhatTag whatTag) {
		// putExtra takes the tag only as a Serializable or Parcelable, so WhatTag has to stay one
		// of these for this call to compile.
		setResult(RESULT_OK, new Intent().putExtra("whatTag", whatTag));
		finish();
	}

	@Override
	public void onClick(View view) {
		// Trimming makes text of only spaces count as empty, so OK then cancels just like Cancel.
		String text = _whatText.getText().toString().trim();

		if (view == _buttonOK && text.length() > 0) {
			WhatTag whatTag = new WhatTag();
			whatTag.set_what(text);
			returnTag(whatTag);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectwhat);

		_whatText = (EditText) findViewById(R.id.whatText);
		_whatSelect = (ListView) findViewById(R.id.whatSelect);
		_buttonOK = (Button) findViewById(R.id.whatOKButton);
		_buttonOK.setOnClickListener(this);
		_buttonCancel = (Button) findViewById(R.id.whatCancelButton);
		_buttonCancel.setOnClickListener(this);

		// A null result leaves both lists empty, and the screen still opens.
		List stored = PersistManager.getInstance().retrieveAll(WhatTag.class);
		List<String> names = new ArrayList<String>();
		if (stored != null) {
			for (Object item : stored) {
				_tags.add((WhatTag) item);
				names.add(((WhatTag) item).get_what());
			}
		}
		_whatSelect.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		_whatSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes _tags directly because names was filled in the same order.
				returnTag(_tags.get(position));
			}
		});
	}
}
