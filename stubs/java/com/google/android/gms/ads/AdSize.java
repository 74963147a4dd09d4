/*
 * Stand-in for the AdMob ad sizes (Play services are not served): the banner size only, since
 * no ad is ever laid out.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
