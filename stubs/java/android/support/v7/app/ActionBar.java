/*
 * Stand-in for android.support.v7.app.ActionBar (appcompat-v7, not served by any registry): the
 * v7 bar of ActionBarActivity, forwarding each call to the activity's framework action bar.
 */
package android.support.v7.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Concrete here, with every call forwarded to the activity's framework action bar, whereas the
 * support library's ActionBar is abstract and implemented elsewhere.
 */
public class ActionBar {

	private final Activity mActivity;

	ActionBar(Activity activity) {
		mActivity = activity;
	}

	private android.app.ActionBar bar() {
		return mActivity.getActionBar();
	}

	public void setCustomView(int resId) {
		bar().setCustomView(resId);
	}

	public void setCustomView(View view, LayoutParams layoutParams) {
		bar().setCustomView(view, new android.app.ActionBar.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.gravity));
	}

	public View getCustomView() {
		return bar().getCustomView();
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		bar().setDisplayShowTitleEnabled(showTitle);
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
		bar().setDisplayShowCustomEnabled(showCustom);
	}

	public void setTitle(CharSequence title) {
		bar().setTitle(title);
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		public int gravity;

		public LayoutParams(int width, int height, int gravity) {
			super(width, height);
			this.gravity = gravity;
		}
	}
}
