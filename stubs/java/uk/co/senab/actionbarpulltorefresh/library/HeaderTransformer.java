/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.HeaderTransformer (ActionBar-PullToRefresh
 * 0.9, not served by any registry): drives the header view of a PullToRefreshLayout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

public abstract class HeaderTransformer {

	/**
	 * Called during setup, once the header view is inflated.
	 */
	public abstract void onViewCreated(Activity activity, View headerView);

	/**
	 * Called when a pull begins and when refreshing ends.
	 */
	public abstract void onReset();

	/**
	 * Called when a pull has passed the scroll distance and refreshing begins.
	 */
	public abstract void onRefreshStarted();
}
