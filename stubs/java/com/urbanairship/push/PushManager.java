/*
 * Stand-in for Urban Airship's push manager (the SDK is not served): keeps the tags it is given;
 * nothing is registered or sent.
 */
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

	private static PushManager sInstance;
	private Set<String> mTags = new HashSet<String>();

	private PushManager() {
	}

	public static synchronized PushManager shared() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	public synchronized void setTags(Set<String> tags) {
		mTags = new HashSet<String>(tags);
	}

	public synchronized Set<String> getTags() {
		return new HashSet<String>(mTags);
	}
}
