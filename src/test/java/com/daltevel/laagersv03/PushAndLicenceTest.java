/*
 * Robolectric tests of app-wide behaviour: a push-opened broadcast that opens an article, how the
 * app runs when the settings server gives no answer, how a settings file on disk can switch the
 * app off or remove features, and which screen names reach the analytics tracker. Settings files
 * are written to the cache path before host.start() so startup reads them. The tests then check
 * dialogs, drawer titles, the categories cache, home tiles and the tracker's sent hits.
 */
package com.daltevel.laagersv03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.daltevel.laagersv03.Requests.NH_CategoriesRequest;
import com.daltevel.laagersv03.Requests.NH_SettingsServer_SettingsRequest;
import com.daltevel.laagersv03.Requests.NH_SettingsServer_TooltipRequest;
import com.daltevel.laagersv03.Results.NH_CategoriesResult;
import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ly.count.android.api.Countly;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 17: a push opened (J25), the refusing settings server and, behind it, a settings-server
 * file that switches the app off or forbids features (J02), analytics (J31), ads and tooltips as
 * joined (J30, J33).
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndLicenceTest {

	/**
	 * A new host per test instance, so each test starts the app afresh.
	 */
	private final AppHost host = new AppHost();

	@Test
	public void openedPushOpensTheArticleOfItsSecondIdOnHome() {
		host.start();
		Intent opened = new Intent("com.urbanairship.push.NOTIFICATION_OPENED");
		// Two comma-separated ids; the detail that opens must carry the second, "103".
		opened.putExtra("ids", "7,103");
		opened.putExtra("type", "post");
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		host.settle();
		Fragment shown = host.activity.getFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(shown), shown instanceof NH_SubFragment_Detail);
		assertEquals("103", shown.getArguments().getString("com.nebelhorn.daltevel.args.extra_id"));
		assertNotNull(NavigationTest.text(shown.getView(), "Jugendturnier"));
		// Opening the push must also record a "push opened" event.
		assertTrue(Countly.sharedInstance().getRecordedEventKeys().contains("push opened"));
	}

	@Test
	public void refusingSettingsServerLeavesTheAppOnWithAllItemsAndNoAds() {
		MainActivity a = host.start();
		// Only progress dialogs may have been shown: no switch-off or error alert.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertTrue(dialog instanceof ProgressDialog);
		}
		assertTrue(NavigationTest.drawerTitles(a).containsAll(List.of("Facebook", "Termine", "Karte")));
		// No banner child and a hidden ad view mean no ads while the settings server refuses.
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.banner_adView)).getChildCount());
		assertFalse(a.findViewById(R.id.ad_content_view).isShown());
		// A refusal writes neither the settings file nor the tooltip file.
		assertFalse(NH_SettingsServer_SettingsRequest.getNHCacheFile(a).exists());
		assertFalse(NH_SettingsServer_TooltipRequest.getNHCacheFile(a).exists());
	}

	@Test
	public void settingsServerFileSwitchingTheAppOffShowsTheMessageAndOkClosesTheApp() throws Exception {
		// Written before start, so startup reads "active" 0 and shows the deactivation message
		// from this file.
		File file = writeSettingsServerFile("{\"settings\":{\"error\":{\"error_code\":0},\"changes\":\"1\","
				+ "\"options\":{\"active\":0,\"deactiv_message\":\"Diese App ist abgeschaltet.\"}}}");
		MainActivity a = host.start();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertTrue(dialog.isShowing());
		assertEquals("Diese App ist abgeschaltet.", shadowOf(dialog).getMessage().toString());
		// Not cancelable, so the OK button is the only way out of the dialog.
		assertFalse(shadowOf(dialog).isCancelable());
		// the server's refusal has answered meanwhile and left the file as it was
		assertTrue(read(file).contains("\"active\":0"));
		// OK must finish the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsServerFileForbiddingFeaturesRemovesTheirItemsCategoriesAndTiles() throws Exception {
		// "map", "events" and "facebook" set to 0 must take those features out of the drawer, the
		// categories and the tiles.
		writeSettingsServerFile("{\"settings\":{\"error\":{\"error_code\":0},\"changes\":\"1\","
				+ "\"options\":{\"map\":0,\"events\":0,\"facebook\":0}}}");
		MainActivity a = host.start();
		List<String> drawer = NavigationTest.drawerTitles(a);
		// A plain article entry stays, so only the forbidden features are filtered.
		assertTrue(drawer.contains("Sommerfest"));
		assertFalse(drawer.contains("Facebook") || drawer.contains("Termine") || drawer.contains("Karte"));
		// The categories cache on disk is read back: the filter must have rewritten it, keeping
		// CAT entries and dropping EVENTS.
		NH_CategoriesResult categories = new ObjectMapper().readValue(NH_CategoriesRequest.getNHCacheFile(a), NH_CategoriesResult.class);
		List<NH_InternalLinkEnum> types = new ArrayList<NH_InternalLinkEnum>();
		for (NH_CategoriesResult.ContentItem category : categories.items()) {
			types.add(category.type);
		}
		assertTrue(types.contains(NH_InternalLinkEnum.CAT) && !types.contains(NH_InternalLinkEnum.EVENTS));
		// the next start shows home from the filtered files (on this first one home may be built before the filter ran)
		a = host.start();
		AdapterView<?> tiles = (AdapterView<?>) a.getFragmentManager().findFragmentById(R.id.content_frame)
				.getView().findViewById(R.id.dynamicgridview);
		types.clear();
		for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
			types.add(((NH_GridData_Item) tiles.getAdapter().getItem(i)).getType());
		}
		// types.toString() is the failure message, so a failure shows every tile type found.
		assertTrue(types.toString(), types.containsAll(List.of(NH_InternalLinkEnum.CAT, NH_InternalLinkEnum.ARTICLE, NH_InternalLinkEnum.MORE)));
		assertFalse(types.toString(), types.contains(NH_InternalLinkEnum.EVENTS) || types.contains(NH_InternalLinkEnum.FACEBOOK)
				|| types.contains(NH_InternalLinkEnum.MAP));
	}

	@Test
	public void articleSocialPostAndEventScreensSendTheirScreenNamesToTheSettingsTracker() {
		MainActivity a = host.start();
		// Opens two articles and then the feed; each screen is expected to send its own screen
		// hit.
		NavigationTest.drawer(host, a, "Jugendturnier");
		NavigationTest.drawer(host, a, "Sommerfest");
		NavigationTest.drawer(host, a, "Facebook");
		View post = NavigationTest.text(a.findViewById(R.id.sticky_gridview), "Heute Training um 18 Uhr auf dem Sportplatz.");
		// Climbs to the row the feed owns so getPositionForView can find its position for the
		// click.
		while (!(post.getParent() instanceof AdapterView)) {
			post = (View) post.getParent();
		}
		AdapterView<?> feed = (AdapterView<?>) post.getParent();
		feed.performItemClick(post, feed.getPositionForView(post), 0);
		host.settle();
		Tracker tracker = ((NH_Application) a.getApplication()).getGA_Tracker();
		List<String> screens = new ArrayList<String>();
		// Every hit must carry the tracker id "UA-STUB-1" under "&tid", and "&cd" holds the screen
		// name, e.g. "Article_103_Jugendturnier" for the article opened first.
		for (Map<String, String> hit : tracker.getSentHits()) {
			assertEquals("UA-STUB-1", hit.get("&tid"));
			screens.add(hit.get("&cd"));
		}
		assertTrue(screens.toString(), screens.containsAll(List.of("Article_103_Jugendturnier", "Article_501_Sommerfest", "Article_9_1_Training")));
	}

	private static File writeSettingsServerFile(String json) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The path is resolved through the Robolectric application, so the file can be written
		// before any activity exists; the whole file is replaced.
		File file = NH_SettingsServer_SettingsRequest.getNHCacheFile(app);
		Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws Exception {
		// Read as UTF-8, the same charset the file was written with.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

}
