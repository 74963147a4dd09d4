/*
 * Checks how the app switches to another club's backend and what that does to its stored settings
 * and cache. The switch is done through the change-URL screen with a simulated QR scan, through a
 * view link carrying a url parameter, and by an install of another version. It also checks the
 * drawer's mail and web links and back navigation. Results are read from the app's shared
 * preferences, cache files and views, and host.settle after each step lets requests and restarts
 * finish.
 */
package com.daltevel.laagersv03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daltevel.laagersv03.Requests.NH_ArticleRequest;
import com.daltevel.laagersv03.Requests.NH_HomePresetsRequest;
import com.daltevel.laagersv03.Requests.NH_TeaserRequest;
import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Changing the backend (change-URL screen with QR scan, ?url= link), mail and web links, back
 * navigation and the app update (jobs J24, J26, J27, J28, J29, J32).
 */
@RunWith(RobolectricTestRunner.class)
public class BackendChangeTest {

	private final AppHost host = new AppHost();
	/**
	 * This is the same application object the host launches the app into, so its shadow sees every
	 * started activity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void changeUrlScreenTakesTheScannedUrlAndSwitchesTheClub() {
		host.start();
		tapDrawer("Club wechseln");
		// AppHost launches any activity the app starts for itself, so the drawer entry turns
		// host.activity into the change-URL screen.
		assertTrue(host.activity instanceof NH_Activity_ChangeBackendUrl);
		EditText field = (EditText) host.activity.findViewById(R.id.editText_url);
		// The field starts out with the backend the app is using.
		assertEquals("http://www.club-backend.example", field.getText().toString());

		// The barcode scanner is another app on the phone; it answers with what it scanned.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		// Registering a resolver makes the SCAN intent resolve to an installed app, so the button
		// starts the scan.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		host.activity.findViewById(R.id.button_QRCodeScanner).performClick();
		Intent scan = shadowOf(app).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The result is delivered as the scanner would send it, and idling the looper runs the
		// work it posts.
		shadowOf(host.activity).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "www.other-club.example").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		shadowOf(Looper.getMainLooper()).idle();
		// The scan is copied into the field as it is, without a scheme.
		assertEquals("www.other-club.example", field.getText().toString());

		host.activity.findViewById(R.id.button_cancelchangebackendurl).performClick();
		// Right after the tap, before any settling, the stored push ids are already empty.
		assertEquals("", prefs().getString("pushIDs", null));
		host.settle();

		// Saving adds the http scheme to the scanned address.
		assertEquals("http://www.other-club.example", prefs().getString("backendUrl", null));
		assertEquals("Spielbericht 40", firstListItem());
	}

	@Test
	public void urlLinkSwitchesToTheNamedClubWithAFreshCache() {
		host.start();
		File teaser = NH_TeaserRequest.getNHCacheFile(app);
		assertTrue(teaser.exists());

		// Starting again with a view link acts as a fresh process opened through that link.
		host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://anything/?url=www.other-club.example")));

		assertEquals("http://www.other-club.example", prefs().getString("backendUrl", null));
		// The second club has no teaser, so the first club's file is gone and not written again.
		assertFalse(teaser.exists());
		assertEquals("Spielbericht 40", firstListItem());
	}

	@Test
	public void httpsUrlLinkKeepsItsScheme() {
		host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://anything/?url=https://www.other-club.example")));
		assertEquals("https://www.other-club.example", prefs().getString("backendUrl", null));
	}

	@Test
	public void mailLinkStartsAMailInAChooser() {
		host.start();
		tapDrawer("Kontakt");

		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:info@club-backend.example"), mail.getData());
		assertEquals("Android - Anfrage", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void webLinkOpensTheBrowser() {
		host.start();
		tapDrawer("Homepage");

		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.example.org/"), web.getData());
	}

	@Test
	public void backReturnsFromASubScreenAndClosesTheAppOnHome() {
		host.start();
		tapDrawer("Saisonstart");
		assertTrue(content() instanceof NH_SubFragment_Detail);
		host.activity.onBackPressed();
		host.settle();
		assertTrue(content() instanceof NH_Fragment_GridView);

		tapDrawer("Saisonstart");
		assertTrue(content() instanceof NH_SubFragment_Detail);
		host.activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		host.settle();
		assertTrue(content() instanceof NH_Fragment_GridView);

		// Back on the home screen finishes the activity.
		host.activity.onBackPressed();
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void updateResetsTheBackendAndClearsTheCacheButKeepsTheHomePresets() throws Exception {
		// What an install of another version left behind.
		int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// A stored version one above the installed one is what another install leaves behind, here
		// together with a backend pointing elsewhere.
		prefs().edit().putInt("versionNumber", versionCode + 1).putString("backendUrl", "http://www.other-club.example").commit();
		Files.write(NH_HomePresetsRequest.getNHCacheFile(app).toPath(), ("{\"homepresets\":{\"changes\":\"1\",\"timestamp\":\"1717243200\",\"items\":["
				+ "{\"type\":\"cat\",\"id\":\"13\",\"title\":\"Verein\",\"allowRemove\":\"1\"},{\"type\":\"map\",\"title\":\"Karte\",\"allowRemove\":\"0\"}]}}").getBytes("UTF-8"));
		// This article cache file must not survive the update.
		File stale = NH_ArticleRequest.getNHCacheFile(app, "2001");
		Files.write(stale.toPath(), "{}".getBytes("UTF-8"));

		host.start();

		// The backend goes back to the app's default.
		assertEquals("http://www.club-app.example", prefs().getString("backendUrl", null));
		assertEquals(versionCode, prefs().getInt("versionNumber", 0));
		assertFalse(stale.exists());
		// The tiles come from the kept presets file, in its order.
		assertEquals(Arrays.asList("Verein", "Karte"), tiles());
	}

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, and the name must match the app's own preferences file.
		return app.getSharedPreferences("NH_DaltevelPrefs", 0);
	}

	/**
	 * Unlike openDrawerEntry, it passes a real row view, stops at the first match and fails when
	 * no entry has the title.
	 */
	private void tapDrawer(String title) {
		ListView drawer = (ListView) host.activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (((NH_DrawerMenuItem) drawer.getAdapter().getItem(i)).getTitle().equals(title)) {
				drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
				host.settle();
				return;
			}
		}
		throw new AssertionError("no drawer entry " + title);
	}

	private Fragment content() {
		return host.activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The title of the home list's first article, once the list shows (bounded wait). */
	private String firstListItem() {
		// Settles up to ten times; null means the list never showed.
		for (int i = 0; i < 10; i++) {
			GridView grid = (GridView) host.activity.findViewById(R.id.gridview);
			if (grid != null && grid.isShown() && grid.getAdapter() != null) {
				return ((NH_GridData_Item) grid.getAdapter().getItem(0)).getTitle();
			}
			host.settle();
		}
		return null;
	}

	/** The titles of the home tiles, without the teaser's placeholder cells. */
	private List<String> tiles() {
		// Cells of type EMPTYCELL are left out, so only real tiles are compared.
		ListAdapter tiles = ((GridView) host.activity.findViewById(R.id.dynamicgridview)).getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tiles.getCount(); i++) {
			NH_GridData_Item tile = (NH_GridData_Item) tiles.getItem(i);
			if (tile.getType() != NH_InternalLinkEnum.EMPTYCELL) {
				titles.add(tile.getTitle());
			}
		}
		return titles;
	}
}
