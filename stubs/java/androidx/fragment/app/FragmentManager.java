/*
 * Stand-in for androidx.fragment's FragmentManager, which our registries don't serve: it begins
 * the transactions that host fragments in its activity.
 */
package androidx.fragment.app;

public class FragmentManager {
	private final FragmentActivity activity;

	FragmentManager(FragmentActivity activity) {
		this.activity = activity;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(activity);
	}
}
