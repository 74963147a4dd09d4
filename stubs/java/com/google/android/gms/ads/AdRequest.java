/*
 * Stand-in for the AdMob ad request (Play services are not served): an empty request; nothing
 * is ever sent.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
