/*
 * Tests purchase verification through Security.verifyPurchase, the BillingProcessor payment
 * callbacks, and how Cometo's wrench menu reflects them. Each test starts from a reset
 * TestDatabase and a "Cometo" preferences file with "Started" already written. The activity tests
 * launch Cometo from the package's own launch intent and drain the main looper before reading
 * preferences or looking for the "buy" control.
 */
package com.dravonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.dravonex.billing.BillingProcessor;
import com.dravonex.billing.Consts;
import com.dravonex.billing.PurchaseInfo;
import com.dravonex.billing.Security;
import com.dravonex.persist.TestDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Purchase verification, the recording of a purchase, and the free state the app starts in.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * The preferences file Cometo reads, so the assertions see exactly what the billing code
	 * wrote.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestDatabase.reset();
		Context app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("Cometo", Context.MODE_PRIVATE);
		// Committed before any launch, so every Cometo started in these tests finds "Started"
		// already set.
		prefs.edit().putInt("Started", 1).commit();
	}

	@After
	public void tearDown() {
		TestDatabase.reset();
	}

	/**
	 * Builds a two-order payload around the given nonce: the first order has purchaseState 0 and
	 * no orderId, the second has purchaseState 2 with orderId "o2" and notificationId "n2".
	 */
	private static String signedData(long nonce) {
		return "{\"nonce\":" + nonce + ",\"orders\":["
				+ "{\"purchaseState\":0,\"productId\":\"watermark_remover\",\"packageName\":\"com.dravonex\",\"purchaseTime\":1},"
				+ "{\"purchaseState\":2,\"productId\":\"watermark_remover\",\"packageName\":\"com.dravonex\",\"purchaseTime\":2,"
				+ "\"orderId\":\"o2\",\"notificationId\":\"n2\"}]}";
	}

	@Test
	public void unsignedDataGivesOnlyTheUnpaidOrdersAndOnlyOncePerNonce() {
		String data = signedData(Security.generateNonce());

		// With a null signature the first call on a fresh nonce returns a list holding only the
		// second order.
		ArrayList purchases = Security.verifyPurchase(data, null);
		assertEquals(1, purchases.size());
		PurchaseInfo refund = (PurchaseInfo) purchases.get(0);
		assertEquals(Consts.PurchaseState.REFUNDED, refund.purchaseState);
		assertEquals("o2", refund.orderId);
		assertEquals("n2", refund.notificationId);
		// The same payload again yields null, and so does one whose nonce is one more than a newly
		// generated one.
		assertNull(Security.verifyPurchase(data, null));
		assertNull(Security.verifyPurchase(signedData(Security.generateNonce() + 1), null));
	}

	@Test
	public void aSignatureIsCheckedAgainstThePlaceholderKeyAndFails() {
		final String data = signedData(Security.generateNonce());
		// The signature string is passed as it stands, and verifyPurchase must throw
		// IllegalArgumentException rather than return a list.
		assertThrows(IllegalArgumentException.class, () -> Security.verifyPurchase(data, "c2lnbmF0dXJl"));
	}

	@Test
	public void theAppStartsFreeAndOffersTheUpgrade() {
		Cometo cometo = startCometo();

		// A fresh start has no "pecanLogo" key at all, yet the wrench menu holds a view tagged
		// "buy".
		assertFalse(prefs.contains("pecanLogo"));
		assertNotNull(wrenchControl(cometo, "buy"));
	}

	@Test
	public void aWatermarkRemoverPaymentMakesTheFullVersionAndAFailedOneTakesItBack() {
		Cometo cometo = startCometo();

		BillingProcessor.processPaymentSucceed("watermark_remover");
		// The getBoolean and getInt defaults are the opposite of the expected values, so a pass
		// proves the keys were written and not merely left absent.
		assertFalse(prefs.getBoolean("pecanLogo", true));
		assertEquals(1, prefs.getInt("FullVersionType", 0));
		assertNull(wrenchControl(cometo, "buy"));

		// The failed-payment callback undoes both keys: pecanLogo goes back to true and
		// FullVersionType back to 0.
		BillingProcessor.processPaymentFailed("watermark_remover");
		assertTrue(prefs.getBoolean("pecanLogo", false));
		assertEquals(0, prefs.getInt("FullVersionType", 1));
	}

	@Test
	public void aPaymentForAnUnknownProductChangesNothing() {
		startCometo();

		// An unknown product id must not create either key.
		BillingProcessor.processPaymentSucceed("something_else");
		assertFalse(prefs.contains("pecanLogo"));
		assertFalse(prefs.contains("FullVersionType"));
	}

	private static Cometo startCometo() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Cometo cometo = Robolectric.buildActivity(Cometo.class, launch).setup().get();
		// setup() runs the activity through create, start and resume, and idling then runs any
		// work it posted before the test looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return cometo;
	}

	private static View wrenchControl(Cometo cometo, String tag) {
		// Opens the wrench menu, runs the work it queued, then searches the whole decor view for
		// the tag; null means no view carries it.
		cometo.findViewById(R.id.butttonWrench).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return cometo.getWindow().getDecorView().findViewWithTag(tag);
	}
}
