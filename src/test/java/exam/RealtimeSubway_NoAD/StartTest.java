/*
 * Tests of the first screen and of a station tap. The tap's outcome depends on the billing
 * purchases list, which is cleared before each test, and on the DB_version and is_updated
 * preferences. With no purchase the tap starts the purchase flow; with the subscription bought it
 * opens the station screen; with is_updated 0 it offers a store update first.
 */
package exam.RealtimeSubway_NoAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestSupport {
	@Test
	public void startShowsThreeTabsOnFavouritesAndBindsBilling() {
		RealtimeSubway main = start();

		// The three tab buttons share one parent, whose texts in order are the three tab labels.
		assertEquals("즐겨찾기\n역 검색\n설정\n", texts((View) main.findViewById(R.id.tab1_button).getParent()));
		assertTrue(texts(main.findViewById(R.id.container)).startsWith("즐겨찾기가 없습니다."));
		assertTrue(shadowOf(main.getApplication()).getBoundServiceConnections().contains(main.mServiceConn));
		// Non-null because the binding connected while start() let the looper run.
		assertNotNull(main.mService);
		assertEquals(main.getString(R.string.jsp_link), pref.getString("jsp_link", ""));
	}

	@Test
	public void unpaidStationTapRequestsTheSubscription() throws Exception {
		RealtimeSubway main = start();
		openTab(main, R.id.tab2_button, R.id.LV).performItemClick(null, 0, 0);

		// The purchase goes through an intent-sender request, whose request code is pinned here.
		// Its intent is the only one started, so the second poll returns null.
		assertEquals(1001, shadowOf(main).getLastIntentSenderRequest().requestCode);
		assertEquals("com.android.vending.billing.PURCHASE", shadowOf(main).getNextStartedActivity().getAction());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void subscribedStationTapOpensTheStation() throws Exception {
		// A purchase record with the subscription productId counts as paid. DB_version 2 keeps the
		// list on its bundled data, where row 1 is 시청.
		IInAppBillingService.Stub.purchases.add("{\"productId\":\"realtime_subway_subscription\",\"autoRenewing\":true}");
		pref.edit().putInt("DB_version", 2).commit();
		RealtimeSubway main = start();
		openTab(main, R.id.tab2_button, R.id.LV).performItemClick(null, 1, 1);

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Subway_Info.class.getName(), intent.getComponent().getClassName());
		assertEquals("시청 1001000132 1호선 1001 102", extras(intent));
		assertNull(shadowOf(main).getLastIntentSenderRequest());
	}

	@Test
	public void outdatedAppAsksForTheStoreUpdate() throws Exception {
		// is_updated 0 makes the tap ask for an update. The positive button then opens the store
		// page, and no purchase is requested.
		pref.edit().putInt("is_updated", 0).commit();
		RealtimeSubway main = start();
		openTab(main, R.id.tab2_button, R.id.LV).performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the click run before the started activity is read.
		idle();

		assertEquals("market://details?id=exam.RealtimeSubway_NoAD", shadowOf(main).getNextStartedActivity().getDataString());
		assertNull(shadowOf(main).getLastIntentSenderRequest());
	}
}
