/*
 * Keeps Cometo's shutter flag and its two shutter buttons in step. setShutterClicked and
 * setShutterReleased run the view changes on the main thread. They call directly when already on
 * it and post through runOnUiThread otherwise.
 */
package com.dravonex;

import android.widget.ImageView;

public class ShutterStatus {

	final Cometo cometo;
	
	public ShutterStatus(Cometo cometo){
		this.cometo = cometo;
	}
	
	/**
	 * Swaps the normal shutter for the disabled one and locks the preview button.
	 */
	final void clickShutter() {
		cometo._shutterClicked.set(true);
		cometo._buttonShutter.setVisibility(ImageView.INVISIBLE);
		cometo._buttonShutterDisabled.setVisibility(ImageView.VISIBLE);
		cometo._imagePreviewButton.setEnabled(false);
	}

	final void releaseShutter(){
		cometo._shutterClicked.set(false);
		cometo._buttonShutterDisabled.setVisibility(ImageView.INVISIBLE);
		cometo._buttonShutter.setVisibility(ImageView.VISIBLE);
    	cometo._imagePreviewButton.setEnabled(true);
	}
	
	public boolean isShutterClicked(){
		return cometo._shutterClicked.get();
	}
	
	/**
	 * From a background thread the flag changes only when the posted Runnable runs, so
	 * isShutterClicked can still return false just after this call.
	 */
	public void setShutterClicked(){
		if (Thread.currentThread().equals(cometo.getMainLooper().getThread())){
			clickShutter();
		}
		else
			cometo.runOnUiThread(new Runnable() {
			public void run() {
				clickShutter();}
			});
	}

	public void setShutterReleased(){
		if (Thread.currentThread().equals(cometo.getMainLooper().getThread())){
			releaseShutter();
		}
		else
			cometo.runOnUiThread(new Runnable() {
			public void run() {
				releaseShutter();}
			});
	}
}
