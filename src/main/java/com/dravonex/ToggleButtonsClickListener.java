/*
 * Sends clicks on tagged views to Cometo, which switches the control view named by the tag.
 */
package com.dravonex;

import android.view.View;
import android.view.View.OnClickListener;

public class ToggleButtonsClickListener implements OnClickListener {
	final Cometo cometo;
	
	public ToggleButtonsClickListener(Cometo cometo){
		this.cometo = cometo;
	}
	
	@Override
	public void onClick(View v) {
		// Views without a tag are ignored. Otherwise the preview is reloaded with false first, and
		// then the control view named by the tag text is toggled.
		if (v.getTag() != null){
			cometo.loadPreviewImage(false);
			cometo.toggleControlView(v.getTag().toString());
		} 
	}
}
