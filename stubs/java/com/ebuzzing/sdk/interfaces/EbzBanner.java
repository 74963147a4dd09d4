/*
 * Stand-in for the Ebuzzing SDK's banner (the SDK is not served): no ad server is there, so every
 * load fails and the listener is told so; nothing is put in the container.
 */
package com.ebuzzing.sdk.interfaces;

import android.content.Context;
import android.view.ViewGroup;

public class EbzBanner {

	public interface EbzBannerListener {
		boolean onLoadSuccess();

		boolean onLoadFail(EbzError error);

		boolean onExpand();

		boolean onClose();
	}

	private final String mAdTag;
	private EbzBannerListener mListener;

	public EbzBanner(Context context, ViewGroup container, String adTag) {
		mAdTag = adTag;
	}

	public void setListener(EbzBannerListener listener) {
		mListener = listener;
	}

	public void load() {
		if (mListener != null) {
			mListener.onLoadFail(new EbzError("no ad server for banner " + mAdTag));
		}
	}
}
