/*
 * Stand-in for Play in-app billing version 3's service interface, which our registries don't
 * serve; billing is not rebuilt. Stub.asInterface hands out a local store that answers unpaid:
 * it lists only the purchases in Stub.purchases, which no class of the app fills, only a test's
 * own call.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	class Stub implements IInAppBillingService {
		/** Purchases as JSON, such as {"productId":"…","autoRenewing":true}. */
		public static final ArrayList<String> purchases = new ArrayList<String>();

		public static IInAppBillingService asInterface(IBinder service) {
			return new Stub();
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases));
			return answer;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
					.putExtra("type", type).putExtra("developerPayload", developerPayload);
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", 0);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, buy,
					PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}
	}
}
