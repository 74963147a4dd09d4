/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh
 * (ActionBar-PullToRefresh 0.9, not served by any registry): the setup wizard that hands the
 * options, the pullable children and the listener to a PullToRefreshLayout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	public static SetupWizard from(Activity activity) {
		return new SetupWizard(activity);
	}

	public static class SetupWizard {

		private final Activity mActivity;
		private Options mOptions;
		private int[] mViewIds;
		private OnRefreshListener mOnRefreshListener;

		private SetupWizard(Activity activity) {
			mActivity = activity;
		}

		public SetupWizard options(Options options) {
			mOptions = options;
			return this;
		}

		/**
		 * Every direct child of the layout can be pulled (the default).
		 */
		public SetupWizard allChildrenArePullable() {
			mViewIds = null;
			return this;
		}

		/**
		 * Only these views, found in the layout, can be pulled; ids not in the layout are skipped.
		 */
		public SetupWizard theseChildrenArePullable(int... viewIds) {
			mViewIds = viewIds;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			mOnRefreshListener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout pullToRefreshLayout) {
			pullToRefreshLayout.setup(mActivity, mOptions, mViewIds, mOnRefreshListener);
		}
	}
}
