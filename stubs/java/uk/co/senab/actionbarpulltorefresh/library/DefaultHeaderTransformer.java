/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer
 * (ActionBar-PullToRefresh 0.9, not served by any registry): shows the pull text while pulling and
 * the refreshing text with the progress bar while refreshing, in the app's header layout
 * (R.layout.default_header with R.id.ptr_text and R.id.ptr_progress). The texts take effect the next
 * time the header is shown.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltevel.laagersv03.R;

public class DefaultHeaderTransformer extends HeaderTransformer {

	private TextView mHeaderTextView;
	private ProgressBar mHeaderProgressBar;
	private CharSequence mPullRefreshLabel;
	private CharSequence mRefreshingLabel;

	@Override
	public void onViewCreated(Activity activity, View headerView) {
		mHeaderTextView = (TextView) headerView.findViewById(R.id.ptr_text);
		mHeaderProgressBar = (ProgressBar) headerView.findViewById(R.id.ptr_progress);
		mHeaderProgressBar.setIndeterminate(true);
		onReset();
	}

	@Override
	public void onReset() {
		mHeaderTextView.setText(mPullRefreshLabel);
		mHeaderProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onRefreshStarted() {
		mHeaderTextView.setText(mRefreshingLabel);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
	}

	public void setPullText(CharSequence pullText) {
		mPullRefreshLabel = pullText;
	}

	public void setRefreshingText(CharSequence refreshingText) {
		mRefreshingLabel = refreshingText;
	}

	public void setProgressBarColor(int color) {
		mHeaderProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}
}
