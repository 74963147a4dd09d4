package com.daltevel.laagersv03;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The manifest's application class. It sets up the image loader that every displayImage needs and
 * keeps the analytics tracker for the id the server settings give.
 */
public class NH_Application extends Application {

	private Tracker gaTracker = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(getClass().getName(), "NH_Application - onCreate");

		// No caller passes display options, so these defaults decide the caching of every image.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}

	/**
	 * Makes a new tracker for a non-empty id; an empty or null id keeps the current one.
	 */
	public void setTrackerID(String trackerID) {
		if (trackerID != null && !trackerID.equals("")) {
			gaTracker = GoogleAnalytics.getInstance(this).newTracker(trackerID);
		}
	}

	/**
	 * Null until setTrackerID has been given an id.
	 */
	public Tracker getGA_Tracker() {
		return gaTracker;
	}
}
