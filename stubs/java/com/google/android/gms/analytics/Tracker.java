/*
 * Stand-in for the Google Analytics tracker (Play services are not served): keeps every hit it
 * is sent, each with the tracker's fields as the real one sends them (tracking id "&tid", screen
 * name "&cd", and those set with set()); getSentHits() is the stand-in's own, for tests.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final Map<String, String> mFields = new HashMap<String, String>();
	private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		mFields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		mFields.put(key, value);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mFields);
		hit.putAll(params);
		mSentHits.add(hit);
	}

	public List<Map<String, String>> getSentHits() {
		return new ArrayList<Map<String, String>>(mSentHits);
	}
}
