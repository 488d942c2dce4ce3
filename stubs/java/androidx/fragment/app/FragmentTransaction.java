/*
 * Stand-in for androidx.fragment's FragmentTransaction, which our registries don't serve. commit
 * does the hosting at once: the fragment gets its activity, makes its view with onCreateView
 * (the activity's inflater, the container), the view takes the place of the container's views,
 * and the fragment is started and resumed.
 */
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

public class FragmentTransaction {
	private final FragmentActivity activity;
	private int containerViewId;
	private Fragment fragment;

	FragmentTransaction(FragmentActivity activity) {
		this.activity = activity;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		this.containerViewId = containerViewId;
		this.fragment = fragment;
		return this;
	}

	public int commit() {
		ViewGroup container = activity.findViewById(containerViewId);
		fragment.activity = activity;
		View view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
		container.removeAllViews();
		if (view != null) {
			container.addView(view);
		}
		fragment.onStart();
		fragment.onResume();
		return 0;
	}
}
