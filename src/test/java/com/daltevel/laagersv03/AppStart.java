/*
 * Runs the app once through AppHost and reports what it shows: the texts of the drawer rows, the
 * texts visible on screen and in a showing dialog, and a PNG of the whole window. Nothing is
 * asserted, so it fails only if a step throws.
 */
package com.daltevel.laagersv03;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): brings the app up against the stub backend, prints what the
 * screen shows and writes target/screen.png. Surefire does not pick it up by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		MainActivity activity = host.start();
		System.out.println("== Action bar: " + activity.getActionBar().getTitle());
		System.out.println("== Drawer:");
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Each row is built fresh and is not attached to the window, so print checks only each
		// view's own visibility for it.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			print(drawer.getAdapter().getView(i, null, drawer), false);
		}
		System.out.println("== Screen texts:");
		print(activity.getWindow().getDecorView(), true);
		// The latest dialog may already be closed, hence the isShowing check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog:");
			print(dialog.getWindow().getDecorView(), true);
		}
		View root = activity.getWindow().getDecorView();
		// Native graphics mode makes draw produce real pixels; the bitmap takes the size of the
		// laid-out window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The screen.png system property, when set, replaces the default path.
		File png = new File(System.getProperty("screen.png", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screenshot: " + png.getAbsolutePath());
	}

	private static void print(View view, boolean onScreen) {
		// On screen, isShown also needs every ancestor to be visible; empty texts are skipped in
		// both modes.
		if (view instanceof TextView && (onScreen ? view.isShown() : view.getVisibility() == View.VISIBLE) && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), onScreen);
			}
		}
	}
}
