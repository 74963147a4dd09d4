package com.daltevel.laagersv03;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.daltevel.laagersv03.settings_utils.NH_BackendSettings;
import com.daltevel.laagersv03.settings_utils.NH_JsonSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubbackend.StubBackend;

/**
 * The host's part, what the phone's system does and no more: the stub backend reached through
 * the JVM's proxy settings, the spice service bound, the app launched, the main looper turned,
 * and an activity of the app started when the app asks the system for one (its restart).
 */
public class AppHost {

	static StubBackend backend;

	public ActivityController<? extends Activity> controller;

	public MainActivity activity;

	public static Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return intent;
	}

	/** Launches the app as the launcher does. */
	public MainActivity start() {
		return start(launcherIntent());
	}

	public MainActivity start(Intent intent) {
		if (backend == null) {
			backend = StubBackend.start();
		}
		// A new process: the backend address starts from the code's default.
		NH_BackendSettings.BACKEND = NH_BackendSettings.BACKEND_LIVE;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, NH_JsonSpiceService.class);
		NH_JsonSpiceService service = Robolectric.setupService(NH_JsonSpiceService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, NH_JsonSpiceService.class), service.onBind(bind));
		// As on a phone, unbinding (the old activity's onStop at a restart) calls no onServiceDisconnected.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		Robolectric.setupContentProvider(stubdevice.CalendarProviderStub.class, android.provider.CalendarContract.AUTHORITY);
		launch(intent);
		return activity;
	}

	private void launch(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		if (intent.getComponent() == null) {
			intent.setComponent(new ComponentName(app, MainActivity.class));
		}
		Class<? extends Activity> type = MainActivity.class;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		controller = Robolectric.buildActivity(type, intent).setup();
		activity = (MainActivity) controller.get();
		settle();
	}

	/**
	 * Turns the main looper until the app is quiet: nothing queued and no answer arriving for a
	 * while (bounded). Starts the app's own activity when the app asked the system for one.
	 */
	public void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int quiet = 0;
		long served = backend.served();
		for (int i = 0; i < 300 && quiet < 10; i++) {
			looper.idle();
			try {
				Thread.sleep(60);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			long now = backend.served();
			quiet = looper.isIdle() && now == served && !backend.busy() ? quiet + 1 : 0;
			served = now;
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(activity.getPackageName())) {
				launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
				return;
			}
		}
	}
}
