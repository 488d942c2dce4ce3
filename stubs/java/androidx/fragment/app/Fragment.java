/*
 * Stand-in for androidx.fragment's Fragment, which our registries don't serve: only the members
 * that this app calls. FragmentTransaction hosts it: it hands the fragment its activity, makes
 * its view and starts it.
 */
package androidx.fragment.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
	FragmentActivity activity;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public final FragmentActivity getActivity() {
		return activity;
	}

	public final Resources getResources() {
		return activity.getResources();
	}

	public void startActivity(Intent intent) {
		activity.startActivity(intent);
	}
}
