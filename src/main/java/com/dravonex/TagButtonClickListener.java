/*
 * Passes clicks on to Cometo.onButtonTag, cast to ButtonEx, so register it only on ButtonEx views.
 */
package com.dravonex;

import android.view.View;
import android.view.View.OnClickListener;

import com.dravonex.widgets.ButtonEx;

public class TagButtonClickListener implements OnClickListener {
	final Cometo cometo;
	
	public TagButtonClickListener(Cometo cometo){
		this.cometo = cometo;
	}

	@Override
	public void onClick(View v) {
		cometo.onButtonTag((ButtonEx) v);
	}

}
