/*
 * Hosts the app's three tabs in one activity: onCreate stores the jsp_link string resource in the
 * "Preferece" preferences, binds the in-app billing service, hooks the three tab buttons to one
 * shared click listener and shows Tab1 first. SHOW_TAB swaps each tab into R.id.container, so one
 * tab fragment is shown at a time. mService is set while the billing service is connected and
 * cleared when it drops. The binding made in onCreate is released in onDestroy.
 */
package exam.RealtimeSubway_NoAD;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.vending.billing.IInAppBillingService;

public class RealtimeSubway extends FragmentActivity {
	/**
	 * Holds null before onServiceConnected runs and again after onServiceDisconnected.
	 */
	IInAppBillingService mService;
	String productId = "realtime_subway_subscription";
	String purchase_type = "subs";
	String developerPayload = "RealtimeSubway_NoAD";

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	View.OnClickListener tab_clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tab1_button) {
				SHOW_TAB(new Tab1());
			} else if (v.getId() == R.id.tab2_button) {
				SHOW_TAB(new Tab2());
			} else {
				SHOW_TAB(new Tab3());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		SharedPreferences.Editor editor = getSharedPreferences("Preferece", MODE_PRIVATE).edit();
		editor.putString("jsp_link", getString(R.string.jsp_link));
		// commit writes at once, so the link is stored before any tab is shown.
		editor.commit();

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage makes the intent explicit; bindService refuses an intent that names only an
		// action on newer Android releases.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		findViewById(R.id.tab1_button).setOnClickListener(tab_clicklistener);
		findViewById(R.id.tab2_button).setOnClickListener(tab_clicklistener);
		findViewById(R.id.tab3_button).setOnClickListener(tab_clicklistener);
		SHOW_TAB(new Tab1());
	}

	void SHOW_TAB(Fragment tab) {
		// replace drops whatever fragment the container holds, and nothing is added to the back
		// stack, so repeated clicks build no stack of tabs.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, tab).commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate; without it the activity would leak its
		// service connection.
		unbindService(mServiceConn);
	}
}
