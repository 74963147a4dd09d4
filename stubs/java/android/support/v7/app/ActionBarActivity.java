/*
 * Stand-in for android.support.v7.app.ActionBarActivity (the appcompat-v7 generation that sat on
 * the framework action bar; no registry serves it): an Activity that keeps the framework action
 * bar (theme @android:style/Theme.Holo.Light), offers it as one v7 ActionBar through
 * getSupportActionBar(), and routes the home/up item nobody consumed to onSupportNavigateUp().
 */
package android.support.v7.app;

import android.app.Activity;
import android.view.MenuItem;

public class ActionBarActivity extends Activity {

	private ActionBar mSupportActionBar;

	public ActionBar getSupportActionBar() {
		if (mSupportActionBar == null)
			mSupportActionBar = new ActionBar(this);
		return mSupportActionBar;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (super.onOptionsItemSelected(item))
			return true;
		if (item.getItemId() == android.R.id.home)
			return onSupportNavigateUp();
		return false;
	}

	/**
	 * Without an override, up goes to the parent activity named in the manifest, if there is one.
	 */
	public boolean onSupportNavigateUp() {
		return onNavigateUp();
	}
}
