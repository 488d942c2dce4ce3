/*
 * Stand-in for Google Mobile Ads' AdView, which our registries don't serve; ads are not rebuilt.
 * A plain View that inflates from XML; loadAd shows nothing and keeps the last request.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdRequest loadedRequest;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		loadedRequest = request;
	}
}
