package com.dravonex.AdditionalActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import com.dravonex.Cometo;
import com.dravonex.Define;
import com.dravonex.R;
import com.dravonex.dataEntities.Users;
import com.dravonex.persist.PersistManager;

/**
 * Collects a user name and password and stores them as the Users row, then tells the main
 * handler (when one was given) that the user is created.
 */
public class UserSetup extends Activity implements OnClickListener {
	private static final String TAG = UserSetup.class.getName();
	static Handler _mainAppHandler = null;
	Button _buttonSignUp = null;
	Button _buttonSignIn = null;
	Button _buttonCancel = null;
	EditText _name = null;
	EditText _password = null;
	CheckBox _useGoogleId = null;

	public static void set_mainAppHandler(Handler mainAppHandler) {
		_mainAppHandler = mainAppHandler;
	}

	/**
	 * Checks name, then password, showing one dialog for the first missing field; returns true
	 * only when the user was stored.
	 */
	private boolean createUser() {
		boolean created = false;

		if (_name.getText() != null && _name.getText().length() > 0) {
			if (_password.getText() != null && _password.getText().length() > 0) {
				Users user = new Users(_name.getText().toString(), _password.getText().toString());
				PersistManager.getInstance().persist(user);
				if (_mainAppHandler != null) {
					_mainAppHandler.sendEmptyMessage(Define.ACTIVITY_RESULTS_USER_CREATED);
				}
				created = true;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.you_have_to_specify_password);
				builder.setPositiveButton("OK", null);
				builder.show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.you_have_to_specify_user_name);
			builder.setPositiveButton("OK", null);
			builder.show();
		}

		return created;
	}

	@Override
	public void onClick(View view) {
		// Sign up and sign in both store the user; Cancel closes the screen.
		if (view == _buttonCancel) {
			finish();
		} else if (createUser()) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setTitle(R.string.SIGN_UP_TO_PECAN);
			setContentView(R.layout.setupuser);
			_buttonSignUp = (Button) findViewById(R.id.UserSignUpButton);
			_buttonSignUp.setOnClickListener(this);
			_buttonSignIn = (Button) findViewById(R.id.UserSignInButton);
			_buttonSignIn.setOnClickListener(this);
			_buttonCancel = (Button) findViewById(R.id.UserCancelButton);
			_buttonCancel.setOnClickListener(this);

			_name = (EditText) findViewById(R.id.setupUser_userName_Input);
			_password = (EditText) findViewById(R.id.SetupUser_Password_Input);
			_useGoogleId = (CheckBox) findViewById(R.id.SetupUser_UseGoogleId);
			_useGoogleId.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked, the Google account found at start-up becomes the name.
					if (isChecked) {
						_name.setText(Cometo.GoogleAccountName);
						_name.setEnabled(false);
					} else {
						_name.setEnabled(true);
						_name.setText("");
					}
				}
			});
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
	}
}
