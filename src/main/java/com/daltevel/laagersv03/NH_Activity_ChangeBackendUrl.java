package com.daltevel.laagersv03;

import android.os.Bundle;
import android.util.Log;

import com.daltevel.laagersv03.settings_utils.NH_FragmentUtil;

/**
 * The change-URL screen: MainActivity showing NH_Fragment_ChangeBackendUrl instead of the home
 * screen (MainActivity.onResume loads nothing for it). MainActivity's own code does the work:
 * button_pressed starts the QR scan and applies the URL, onActivityResult fills in the scan.
 */
public class NH_Activity_ChangeBackendUrl extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(getClass().getName(), "NH_Activity_ChangeBackendUrl - onCreate");

		if (savedInstanceState == null) {
			targetFragment = new NH_Fragment_ChangeBackendUrl();
			targetFragment.setArguments(NH_FragmentUtil.createFragmentArguments(getLang().menue_changeBackendUrl, null));
			// The single back stack entry makes detectCurrentFragment keep targetFragment.
			getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, targetFragment, NH_Fragment_ChangeBackendUrl.TAG)
					.addToBackStack(NH_Fragment_ChangeBackendUrl.TAG).commit();
		} else {
			targetFragment = getFragmentManager().findFragmentByTag(NH_Fragment_ChangeBackendUrl.TAG);
		}
	}

	/**
	 * Back and up close this activity without applying a URL, instead of popping its only fragment
	 * and leaving an empty screen.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return false;
	}
}
