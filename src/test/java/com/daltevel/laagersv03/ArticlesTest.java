/*
 * Drives the article screens under Robolectric against the stub backend: the drawer opened by
 * toggle and by swipe, the category grid with its age headers, the article detail with its cache
 * and pull-to-refresh, sharing, and back and up. The static helpers below build the touch
 * gestures, pump drawn frames and find the current fragment. openDrawerEntry, content, title and
 * text have package access.
 */
package com.daltevel.laagersv03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevel.laagersv03.Results.NH_ArticleResult;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Issue 10: drawer, category grid, article detail, share, back (jobs.md J03, J10, J11, J12, J29). */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

	/**
	 * Each test gets a fresh host. The stub backend is a static field of AppHost, so only the
	 * first start brings it up.
	 */
	private final AppHost host = new AppHost();

	@Test
	public void drawerOpensByToggleAndEdgeSwipeAndItsEntryOpensTheScreen() {
		MainActivity a = host.start();
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		ListView menu = (ListView) a.findViewById(R.id.left_drawer);

		// The home item toggles the drawer, and frames lets the slide run before the state is
		// checked.
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		frames(a);
		assertTrue(drawer.isDrawerOpen(menu));
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		frames(a);
		// isDrawerVisible is false only once the drawer has fully closed, which is stricter than
		// not being open.
		assertFalse(drawer.isDrawerVisible(menu));

		swipeFromLeftEdge(drawer);
		frames(a);
		assertTrue(drawer.isDrawerOpen(menu));

		// Position 1 is the second drawer entry, which the test expects to be the News category.
		menu.performItemClick(null, 1, 1);
		host.settle();
		frames(a);
		assertTrue(content(a) instanceof NH_SubFragment_Grid);
		assertEquals("News", title(a));
		assertFalse(drawer.isDrawerVisible(menu));
	}

	@Test
	public void categoryGridShowsArticlesUnderAgeHeadersAndOpensOne() {
		MainActivity a = openDrawerEntry(host, "News");
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) content(a).getView().findViewById(R.id.sticky_gridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		StickyGridHeadersBaseAdapterWrapper wrapper = (StickyGridHeadersBaseAdapterWrapper) grid.getAdapter();
		// The wrapper's count also holds header cells, so the five articles are counted on the
		// wrapped adapter.
		assertEquals(5, wrapper.getWrappedAdapter().getCount());
		View header = wrapper.getWrappedAdapter().getHeaderView(0, null, grid);
		assertEquals(a.getLang().olderThanLastYear, ((TextView) header.findViewById(R.id.textView)).getText().toString());
		// The delete succeeding proves the first load cached the list, and the file coming back
		// after the pull proves the pull loaded it anew.
		File cache = new File(a.getCacheDir(), "nh_cache/NH_ArticlesResult10.json");
		assertTrue(cache.delete());

		pull(content(a).getView().findViewById(R.id.ptr_layout));
		host.settle();
		assertTrue(cache.exists());

		// Header cells shift grid positions, so the article's position is looked up by its id.
		grid.performItemClick(null, position(grid, "105"), 105);
		host.settle();
		assertTrue(content(a) instanceof NH_SubFragment_Detail);
		assertEquals("Neue Trikots", text(content(a), R.id.textView_Title));
	}

	/** Issue 26: a pull whose request fails (no network) ends the refresh. */
	@Test
	public void failedPullOnTheGridEndsTheRefresh() {
		MainActivity a = openDrawerEntry(host, "News");
		View layout = content(a).getView().findViewById(R.id.ptr_layout);
		offline();
		pull(layout);
		host.settle();
		// The refresh counts as ended once ptr_content is gone, even though the request failed.
		assertEquals(View.GONE, layout.findViewById(R.id.ptr_content).getVisibility());
	}

	@Test
	public void articleShowsTitleDateImageAndBodyAndPullReloads() {
		MainActivity a = openDrawerEntry(host, "Saisonstart");
		Fragment detail = content(a);
		// The expected date is formatted from the same epoch seconds in the JVM's default zone, so
		// the check holds in any zone.
		String date = DateTimeFormatter.ofPattern("dd.MM.yyyy - HH:mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(1717156800));
		assertEquals("Saisonstart", text(detail, R.id.textView_Title));
		assertEquals(date, text(detail, R.id.textView_Date));
		assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.imageView_header).getVisibility());
		WebView web = (WebView) detail.getView().findViewById(R.id.webView1);
		// The body reaches the WebView through loadDataWithBaseURL, so the last such call is
		// checked.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Am Samstag beginnt die neue Saison."));
		// The article and its HTML body are cached in separate files. Deleting only the body shows
		// that the pull reloads it.
		File article = new File(a.getCacheDir(), "nh_cache/NH_ArticleResult101.json");
		File body = new File(a.getCacheDir(), "nh_cache/NH_ArticleHTMLContent101.json");
		assertTrue(article.exists());
		assertTrue(body.delete());

		// Scrolling to the top first makes the pull start at the top of the content.
		detail.getView().findViewById(R.id.scrollview).scrollTo(0, 0);
		pull(detail.getView().findViewById(R.id.ptr_layout));
		host.settle();
		assertTrue(body.exists());
	}

	/** Issue 26: an unreadable cached article is loaded anew instead of crashing the screen. */
	@Test
	public void unreadableArticleCacheIsLoadedAnew() throws Exception {
		MainActivity a = host.start();
		File article = new File(a.getCacheDir(), "nh_cache/NH_ArticleResult101.json");
		// The folder may not exist yet. The truncated JSON is then what the article screen finds
		// when it reads its cache.
		article.getParentFile().mkdirs();
		Files.writeString(article.toPath(), "{\"article\":");
		openDrawerEntry(host, "Saisonstart");
		// The file now parses with id 101, so the broken cache was replaced by a fresh load.
		assertEquals("101", new ObjectMapper().readValue(article, NH_ArticleResult.class).article.id);
	}

	@Test
	public void shareButtonOffersTheArticleLink() {
		MainActivity a = openDrawerEntry(host, "Saisonstart");
		// Otherwise activities started earlier would be returned first by getNextStartedActivity.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		content(a).getView().findViewById(R.id.imageButton_sharing).performClick();

		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/?p=101"));
	}

	@Test
	public void backKeyAndUpReturnFromASubScreen() {
		MainActivity a = openDrawerEntry(host, "Über uns");
		// Back from a drawer sub-screen returns to the home grid.
		a.onBackPressed();
		host.settle();
		assertTrue(content(a) instanceof NH_Fragment_GridView);

		a = openDrawerEntry(host, "Über uns");
		// Up does the same, and it must leave the drawer closed rather than open it.
		a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		host.settle();
		assertTrue(content(a) instanceof NH_Fragment_GridView);
		assertFalse(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerVisible(a.findViewById(R.id.left_drawer)));
	}

	/**
	 * Reuses the running activity when there is one, clicks every entry with a matching title and
	 * then settles. With no match nothing is clicked and no error is raised.
	 */
	static MainActivity openDrawerEntry(AppHost host, String title) {
		MainActivity a = host.activity != null ? host.activity : host.start();
		ListView menu = (ListView) a.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.getCount(); i++) {
			if (title.equals(((NH_DrawerMenuItem) menu.getItemAtPosition(i)).getTitle())) {
				menu.performItemClick(null, i, i);
			}
		}
		host.settle();
		return a;
	}

	static Fragment content(MainActivity a) {
		return a.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	static String title(MainActivity a) {
		return ((TextView) a.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** A second of screen frames: the drawer slides as the screen is drawn. */
	static void frames(MainActivity a) {
		// Runs 60 steps of 16 ms, about a second; drawing each frame is what moves the drawer's
		// slide forward.
		View screen = a.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(canvas);
		}
	}

	/** The device loses its network. */
	static void offline() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and wifi are marked disconnected, so neither network type reports a
		// connection.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	/** A finger pulling down the whole height of the view. */
	static void pull(View layout) {
		// Ten moves of a tenth of the height, 20 ms apart: for a height of 1000 the finger goes
		// from y 5 to 105, 205 and on to 1005, then lifts at 1000 after 220 ms.
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 5 + i * layout.getHeight() / 10f, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, layout.getHeight(), 0));
	}

	private static void swipeFromLeftEdge(DrawerLayout drawer) {
		long t = SystemClock.uptimeMillis();
		float y = drawer.getHeight() / 2f;
		// The swipe starts at x 1, in the drawer's edge zone, and moves to the full width in ten
		// steps.
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		for (int i = 1; i <= 10; i++) {
			drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 1 + i * drawer.getWidth() / 10f, y, 0));
		}
		drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, drawer.getWidth(), y, 0));
	}

	/** The grid position of the article with this id (the sticky grid puts header cells in between). */
	private static int position(StickyGridHeadersGridView grid, String id) {
		// Walks the wrapper's positions, header cells included; headers are not NH_GridData_Item
		// and are skipped.
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			Object item = grid.getAdapter().getItem(p);
			if (item instanceof NH_GridData_Item && id.equals(((NH_GridData_Item) item).getId())) {
				return p;
			}
		}
		throw new AssertionError("no article " + id);
	}
}
