package com.dravonex;

import android.view.View;
import android.view.View.OnClickListener;

import com.dravonex.widgets.ButtonEx;

/**
 * Forwards every click to the activity; the view must be a ButtonEx or the cast throws.
 */
public class TagButtonCliclListener implements OnClickListener {
	final Cometo cometo;
	
	public TagButtonCliclListener(Cometo cometo){
		this.cometo = cometo;
	}

	@Override
	public void onClick(View v) {
		cometo.onButtonTag((ButtonEx) v);
	}

}
