/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener
 * (ActionBar-PullToRefresh 0.9, not served by any registry; only 0.5, another API, is).
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

	/**
	 * Called once when a pull on view passes the scroll distance.
	 */
	void onRefreshStarted(View view);
}
