/*
 * Stand-in for the Ebuzzing SDK's load error (the SDK is not served): why an ad did not load.
 */
package com.ebuzzing.sdk.interfaces;

public class EbzError {

	private final String mMessage;

	EbzError(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
