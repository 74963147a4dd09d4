/*
 * Stand-in for the Countly SDK (not served): logs and keeps the events it is given; nothing is
 * sent. getRecordedEventKeys() is the stand-in's own, for tests.
 */
package ly.count.android.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Countly {

	private static Countly sInstance;
	private final List<String> mEventKeys = new ArrayList<String>();

	private Countly() {
	}

	public static synchronized Countly sharedInstance() {
		if (sInstance == null) {
			sInstance = new Countly();
		}
		return sInstance;
	}

	public void onStart() {
		Log.e(getClass().getName(), "onStart");
	}

	public void onStop() {
		Log.e(getClass().getName(), "onStop");
	}

	public synchronized void recordEvent(String key, int count) {
		Log.e(getClass().getName(), "recordEvent " + key + " " + count);
		mEventKeys.add(key);
	}

	public synchronized List<String> getRecordedEventKeys() {
		return new ArrayList<String>(mEventKeys);
	}
}
