/*
 * Stand-in for androidx.fragment's FragmentActivity, which our registries don't serve: an
 * Activity with the fragment manager that this app calls.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
	private final FragmentManager fragmentManager = new FragmentManager(this);

	public FragmentManager getSupportFragmentManager() {
		return fragmentManager;
	}
}
