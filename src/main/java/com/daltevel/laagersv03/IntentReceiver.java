package com.daltevel.laagersv03;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the push service's broadcast for an opened notification. The push carries its ids as a
 * comma separated String under PUSH_EXTRA_IDS (the article id second, MainActivity opens [1]) and
 * its type under PUSH_EXTRA_TYPE. MainActivity is started anew with the ids as int[] and the type,
 * and opens the article on its home screen.
 */
public class IntentReceiver extends BroadcastReceiver {

	public static final String PUSH_EXTRA_IDS = "ids";
	public static final String PUSH_EXTRA_TYPE = "type";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(getClass().getName(), "IntentReceiver - onReceive " + intent.getAction());

		if ("com.urbanairship.push.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Intent launch = new Intent(Intent.ACTION_MAIN);
			launch.setClass(context.getApplicationContext(), MainActivity.class);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Without ids the app is just opened.
			String ids = intent.getStringExtra(PUSH_EXTRA_IDS);
			if (ids != null) {
				String[] idStrings = ids.split(",");
				int[] idArray = new int[idStrings.length];
				for (int i = 0; i < idStrings.length; i++) {
					idArray[i] = Integer.parseInt(idStrings[i].trim());
				}
				launch.putExtra(PUSH_EXTRA_IDS, idArray);
			}
			launch.putExtra(PUSH_EXTRA_TYPE, intent.getStringExtra(PUSH_EXTRA_TYPE));
			context.getApplicationContext().startActivity(launch);
		}
	}
}
