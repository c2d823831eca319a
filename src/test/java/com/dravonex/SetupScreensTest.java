/*
 * Drives three setup screens under Robolectric and checks what each leaves behind. AccountSetup
 * writes an Account row for the chosen site. AskCreateUser posts a message code to a parent
 * Handler. BkgSyncSetting binds a sync service created by the test and shows that service's
 * network and queue figures. Each test starts from a reset test database with PersistManager
 * initialised against the current application. tearDown resets the database again and clears
 * Cometo.GoogleAccountName, the static that the Google-account test fills by starting Cometo
 * first.
 */
package com.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravonex.AdditionalActivities.AccountSetup;
import com.dravonex.AdditionalActivities.AskCreateUser;
import com.dravonex.AdditionalActivities.BkgSyncSetting;
import com.dravonex.dataEntities.Account;
import com.dravonex.dataEntities.Site;
import com.dravonex.persist.PersistManager;
import com.dravonex.persist.TestDatabase;
import com.dravonex.services.PecanSynchronizationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The setup screens nothing in the app starts yet (AccountSetup, AskCreateUser, BkgSyncSetting),
 * started by their Intents as the manifest declares them.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {

	/**
	 * Robolectric application, fetched anew in setUp for each test.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Reset comes before initialisation so each test starts on an empty database, whatever an
		// earlier test stored.
		TestDatabase.reset();
		app = RuntimeEnvironment.getApplication();
		// PersistManager is a process-wide singleton, so it is initialised again for each test
		// against the current application.
		PersistManager.getInstance().initPersistManager(app, "Pecan.db");
	}

	@After
	public void tearDown() {
		TestDatabase.reset();
		// GoogleAccountName is static and outlives the test, so it is emptied here to keep the
		// Google name from reaching later tests.
		Cometo.GoogleAccountName = "";
	}

	@Test
	public void accountSetupStoresAnAccountForTheChosenSite() {
		// Site 7 is stored before the screen is built so the spinner can list it; selecting
		// position 1 is expected to map to site id 7, as the assertion below checks.
		PersistManager.getInstance().persist(new Site(7, "Photo site"));
		AccountSetup setup = Robolectric.buildActivity(AccountSetup.class).setup().get();
		((TextView) setup.findViewById(R.id.editTextUserName)).setText("ann");
		((TextView) setup.findViewById(R.id.editTextPassword)).setText("secret");
		((Spinner) setup.findViewById(R.id.spinnerSites)).setSelection(1);
		// One click both stores the account and finishes the screen; since the database was reset,
		// the first Account row found is the one this click wrote.
		setup.findViewById(R.id.buttonOk).performClick();

		assertTrue(setup.isFinishing());
		Account account = (Account) PersistManager.getInstance().findFirstPersistable(Account.class);
		assertEquals(7, account.get_siteId());
		assertEquals("ann", account.get_user());
		assertEquals("secret", account.get_password());
	}

	@Test
	public void accountSetupUseGoogleTakesTheAccountCometoFoundAtStartUp() {
		// A com.google account registered in the shadow AccountManager, for Cometo to find as it
		// starts.
		shadowOf(AccountManager.get(app)).addAccount(new android.accounts.Account("ann@gmail.com", "com.google"));
		// Cometo is started through the launcher intent before AccountSetup, because the name
		// AccountSetup offers is the one Cometo found at start-up.
		Robolectric.buildActivity(Cometo.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		AccountSetup setup = Robolectric.buildActivity(AccountSetup.class).setup().get();
		CheckBox useGoogle = (CheckBox) setup.findViewById(R.id.checkBoxUseGoogleSobaka);
		TextView name = (TextView) setup.findViewById(R.id.editTextUserName);

		// Checking the box fills the user field with the Google name and disables it; unchecking
		// empties and re-enables it.
		useGoogle.setChecked(true);
		assertEquals("ann@gmail.com", name.getText().toString());
		assertFalse(name.isEnabled());
		useGoogle.setChecked(false);
		assertEquals("", name.getText().toString());
		assertTrue(name.isEnabled());
	}

	@Test
	public void askCreateUserSendsTheChosenAnswerToItsParent() {
		// Each pair holds a radio button id and the message code the parent Handler must receive
		// when that button is chosen.
		int[][] choices = { { R.id.askRadioSignIn, 5051 }, { R.id.askRadioCreate, 5052 }, { R.id.askRadioProceedAnonymous, 5053 } };
		for (int[] choice : choices) {
			// A new Handler for each round, so hasMessages sees only the message from this round's
			// click.
			Handler parent = new Handler(Looper.getMainLooper());
			// The parent is handed over through a static setter before the activity is built.
			AskCreateUser.setParentHandler(parent);
			AskCreateUser ask = Robolectric.buildActivity(AskCreateUser.class).setup().get();
			((RadioGroup) ask.findViewById(R.id.askRadiogroup)).check(choice[0]);
			ask.findViewById(R.id.askOK).performClick();
			// The looper is never idled here, so the posted answer is still pending and
			// hasMessages can find its code.
			assertTrue(parent.hasMessages(choice[1]));
			assertTrue(ask.isFinishing());
			// Drops the pending message so it cannot stay queued into the next round.
			parent.removeCallbacksAndMessages(null);
		}
		// started again with no parent (the process was restarted): OK just closes it
		AskCreateUser.setParentHandler(null);
		// With a null parent, OK must still finish the activity.
		AskCreateUser ask = Robolectric.buildActivity(AskCreateUser.class).setup().get();
		((RadioGroup) ask.findViewById(R.id.askRadiogroup)).check(R.id.askRadioSignIn);
		ask.findViewById(R.id.askOK).performClick();
		assertTrue(ask.isFinishing());
	}

	@Test
	public void bkgSyncSettingBindsTheSyncServiceAndShowsItsState() {
		// The service is created directly so its network info and queue counts can be set before
		// the screen binds to it.
		PecanSynchronizationService service = Robolectric.buildService(PecanSynchronizationService.class).create().get();
		// A connected, available Wi-Fi NetworkInfo; roaming is left unset, and the screen shows it
		// as "No".
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		// mTypeName is set by reflection so the connection-type field has the name "WIFI" to show.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		service.set_networkInfo(wifi);
		// Three queued and one poisoned message, shown below as "3 messages" and "1 messages".
		service.get_qStatus().set_numberOfMessages(3);
		service.get_qStatus().set_numberOfPoisonedMessages(1);
		// bindService for this component now hands back this service's binder, so the screen reads
		// the values set above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PecanSynchronizationService.class),
				service.onBind(null));

		BkgSyncSetting screen = Robolectric.buildActivity(BkgSyncSetting.class).setup().get();
		// The service connection is delivered through the main looper, so it is idled before the
		// fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("CONNECTED", ((TextView) screen.findViewById(R.id.bkgSyncNetworkState)).getText().toString());
		assertEquals("WIFI", ((TextView) screen.findViewById(R.id.bkgSyncConnectionType)).getText().toString());
		assertEquals("No", ((TextView) screen.findViewById(R.id.bkgSyncIsRoaming)).getText().toString());
		assertEquals("3 messages", ((TextView) screen.findViewById(R.id.bkgSyncTotalMsgs)).getText().toString());
		assertEquals("1 messages", ((TextView) screen.findViewById(R.id.bkgSyncTotalTxnErrors)).getText().toString());
		// OK only closes the screen.
		screen.findViewById(R.id.bkgSyncOK).performClick();
		assertTrue(screen.isFinishing());
	}
}
