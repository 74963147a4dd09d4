/*
 * Stand-in for the Ebuzzing SDK's interstitial (the SDK is not served): no ad server is there, so
 * every load fails and the listener is told so; it is never loaded, so never shown.
 */
package com.ebuzzing.sdk.interfaces;

import android.content.Context;

public class EbzInterstitial {

	public interface EbzInterstitialListener {
		boolean onLoadSuccess();

		boolean onLoadFail(EbzError error);

		boolean onDisplayFullscreen();

		boolean onCloseFullscreen();

		boolean onRewardUnlocked();
	}

	private final String mAdTag;
	private EbzInterstitialListener mListener;

	public EbzInterstitial(Context context, String adTag) {
		mAdTag = adTag;
	}

	public void setListener(EbzInterstitialListener listener) {
		mListener = listener;
	}

	public void load() {
		if (mListener != null) {
			mListener.onLoadFail(new EbzError("no ad server for interstitial " + mAdTag));
		}
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
