/*
 * Stand-in for Google Mobile Ads' AdRequest, which our registries don't serve; ads are not
 * rebuilt, so a request holds nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
