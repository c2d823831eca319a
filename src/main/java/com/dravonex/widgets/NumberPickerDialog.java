/*
 * Wraps a NumberPicker from the number_picker_dialog layout in an AlertDialog with Set and Cancel
 * buttons, and reports the picked value through OnValueSetListener.
 */
package com.dravonex.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dravonex.R;

public class NumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener{
	
	NumberPicker mValuePicker;
	private OnValueSetListener mCallback;
	
	int mInitialValue;
	
	public NumberPickerDialog(Context ctx, OnValueSetListener callback, int initialValue) {
		super(ctx);
		
		mValuePicker = null;
		mCallback = callback;
		mInitialValue = initialValue;
		
	    setButton(DialogInterface.BUTTON_POSITIVE, "Set", this);
	    // A null listener makes Cancel just dismiss the dialog without calling back.
	    setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener)null);
	    setTitle("Set Value");

	    LayoutInflater inflater =
	        (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.number_picker_dialog, null);
	    setView(view);
	    mValuePicker = (NumberPicker)view.findViewById(R.id.dialog_number_picker);
	    mValuePicker.setSpeed(100);
	    mValuePicker.setCurrent(initialValue);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mCallback != null) {
		    mCallback.onValueSet(mValuePicker.getCurrent());
		}
	}
	
	public void setFormatter(NumberPicker.Formatter formatter) {
		// A null formatter selects the picker's two-digit formatter.
		if (formatter == null) {
			mValuePicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		}
		else {
		    mValuePicker.setFormatter(formatter);
		}
	}
	
	public void setRange(int start, int end) {
		mValuePicker.setRange(start, end);
	}

	public interface OnValueSetListener {
		void onValueSet(int value);
	}
}
