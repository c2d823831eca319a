/*
 * Lets the user pick sign in, create an account or proceed anonymously, then reports the pick to a
 * parent screen and closes. When OK is pressed, the checked radio button is mapped to a Define
 * result code and sent as an empty message to the static handler registered through
 * setParentHandler. Because that handler is static, the caller must register it before starting
 * this screen.
 */
package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.dravonex.Define;
import com.dravonex.R;

public class AskCreateUser extends Activity implements View.OnClickListener {
	
	RadioGroup _radioGroup = null;
	Button _okButton = null;
	public static Handler _parentMsgHandler = null;
	
	public static void setParentHandler(Handler msgHandler){
		_parentMsgHandler = msgHandler;
	}
	
	public void onClick(View v) {
		// Stays -1 when no radio button is checked, so -1 is what the parent receives in that
		// case.
		int command = -1;
		switch(_radioGroup.getCheckedRadioButtonId()){
			case R.id.askRadioSignIn:
				command = Define.MSG_VERIFICATION_RESULT_SETUP_USER;
				break;
			case R.id.askRadioCreate:
				command = Define.MSG_VERIFICATION_RESULT_SETUP_ALL;
				break;
			case R.id.askRadioProceedAnonymous:
				command = Define.MSG_VERIFICATION_RESULT_SETUP_LATER;
				break;
			default:
				break;
		}
		// The parent handler is set through setParentHandler; a screen started without it (e.g.
		// recreated after a process restart) has no parent to tell and only closes.
		if (_parentMsgHandler != null)
			_parentMsgHandler.sendEmptyMessage(command);
		finish();	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        setTitle(2131296314);
        setTitleColor(Color.RED);
        setContentView(2130903050);
        _radioGroup = (RadioGroup) findViewById(R.id.askRadiogroup);
        _okButton = (Button)findViewById(R.id.askOK);
        // Only OK has a listener; the radio group is read once, at click time.
        _okButton.setOnClickListener(this);
	}
}
