package com.daltevel.laagersv03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltevel.laagersv03.Requests.NH_HomePresetsRequest;
import com.daltevel.laagersv03.Results.NH_HomePresetsResult;
import com.daltevel.laagersv03.settings_utils.NH_InternalLinkEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Home screen in tiles mode, first club of the stub: tiles, teaser, pull-to-refresh, removing a
 * tile (jobs.md J05, J08, J09, J06 and slips S2, S4, S5).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest {

	/** J05: tiles with title and image, MORE last; a tap opens the tile, the dog-ear the newest article. */
	@Test
	public void tilesOpenTheirScreenAndDogEarTheNewestArticle() {
		AppHost host = new AppHost();
		MainActivity a = host.start();
		DynamicGridView grid = (DynamicGridView) a.findViewById(R.id.dynamicgridview);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			NH_GridData_Item item = (NH_GridData_Item) grid.getItemAtPosition(i);
			if (item.getType() != NH_InternalLinkEnum.EMPTYCELL) {
				titles.add(item.getType() == NH_InternalLinkEnum.MORE ? "MORE" : item.getTitle());
			}
		}
		assertEquals(Arrays.asList("News", "Termine", "Über uns", "Sommerlager 2023", "Facebook", "Karte", "Jugend", "MORE"), titles);
		// The tile's image as Universal Image Loader brought it from the backend.
		assertTrue(((ImageView) tile(a, "News").findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);

		View about = tile(a, "Über uns");
		grid.performItemClick(about, grid.getPositionForView(about), 0);
		host.settle();
		assertEquals("Über uns", text(host.activity, R.id.textView_Title));

		host.activity.onBackPressed();
		host.settle();
		tile(host.activity, "News").findViewById(R.id.button_dogear).performClick();
		host.settle();
		assertEquals("Saisonstart", text(host.activity, R.id.textView_Title));
	}

	/** Issue 26: a recycled tile bound to an item without an image keeps the default tile. */
	@Test
	public void recycledTileWithoutImageKeepsTheDefaultTile() {
		AppHost host = new AppHost();
		MainActivity a = host.start();
		DynamicGridView grid = (DynamicGridView) a.findViewById(R.id.dynamicgridview);
		int news = -1, camp = -1;
		for (int i = 0; i < grid.getCount(); i++) {
			String title = ((NH_GridData_Item) grid.getItemAtPosition(i)).getTitle();
			news = "News".equals(title) ? i : news;
			camp = "Sommerlager 2023".equals(title) ? i : camp;
		}
		ImageLoader.getInstance().clearMemoryCache();
		View cell = grid.getAdapter().getView(news, null, grid);
		grid.getAdapter().getView(camp, cell, grid);
		Drawable tile = ((ImageView) cell.findViewById(R.id.image)).getDrawable();
		host.settle();
		assertSame(tile, ((ImageView) cell.findViewById(R.id.image)).getDrawable());
	}

	/** S2: the refresh chain at the next start drops the tile of a deleted article and still refreshes the one after it. */
	@Test
	public void refreshAfterARemovedTileDoesNotSkipTheNext() throws Exception {
		AppHost host = new AppHost();
		host.start();
		assertNotNull(tile(host.activity, "Sommerlager 2023"));
		host.start();
		List<String> saved = new ArrayList<>();
		NH_HomePresetsResult.ContentItem facebook = null;
		for (NH_HomePresetsResult.ContentItem item : presets(host.activity).items()) {
			saved.add(item.type + " " + item.id);
			facebook = item.type == NH_InternalLinkEnum.FACEBOOK ? item : facebook;
		}
		assertFalse(saved.toString(), saved.contains("ARTICLE 107"));
		// The newest post with a message (9_1) as the social feed gives its time.
		assertEquals("2024-06-01T09:00:00+0000", facebook.timestamp);
	}

	/** J08: one page per teaser item, the next page after 5 s, a tap opens the page's item. */
	@Test
	public void teaserTurnsAfter5sAndTapOpensItsItem() throws Exception {
		AppHost host = new AppHost();
		MainActivity a = host.start();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// The fragment's java.util.Timer runs in real time and posts the page turn to the main looper.
		long start = System.currentTimeMillis();
		while (pager.getCurrentItem() == 0 && System.currentTimeMillis() - start < 7000) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, pager.getCurrentItem());
		// The page slides in before the finger comes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		press(pager, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
		host.settle();
		assertEquals("Sommerfest", text(host.activity, R.id.txtTitle));
	}

	/** J09: a pull on the grid reloads, runs the tile refresh and rebuilds the grid. */
	@Test
	public void pullReloadsAndRebuildsTheGrid() {
		AppHost host = new AppHost();
		MainActivity a = host.start();
		assertNotNull(tile(a, "Sommerlager 2023"));
		PullToRefreshLayout layout = (PullToRefreshLayout) a.findViewById(R.id.ptr_layout);
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 10; y <= layout.getHeight(); y += 40) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, layout.getHeight(), 0));
		host.settle();
		assertNull(tile(a, "Sommerlager 2023"));
		assertNotNull(tile(a, "News"));
	}

	/**
	 * J06 with S4 (a long press starts edit mode) and S5 (the delete button's adapter position
	 * counts the teaser's placeholders): the chosen tile goes, the others stay, also after a restart.
	 */
	@Test
	public void longPressEditModeDeletesTheTile() throws Exception {
		AppHost host = new AppHost();
		MainActivity a = host.start();
		DynamicGridView grid = (DynamicGridView) a.findViewById(R.id.dynamicgridview);
		press(tile(a, "Termine"), ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
		assertTrue(grid.isEditMode());
		assertFalse(a.findViewById(R.id.ptr_layout).isEnabled());
		assertEquals(View.INVISIBLE, tile(a, "Über uns").findViewById(R.id.imageButton1).getVisibility());
		tile(a, "Termine").findViewById(R.id.imageButton1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(tile(a, "Termine"));
		String saved = new ObjectMapper().writeValueAsString(presets(a));
		assertFalse(saved, saved.contains("\"events\""));
		assertTrue(saved, saved.contains("\"map\""));

		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(grid.isEditMode());
		assertTrue(a.findViewById(R.id.ptr_layout).isEnabled());
		assertEquals(View.INVISIBLE, tile(a, "News").findViewById(R.id.imageButton1).getVisibility());

		host.start();
		assertNull(tile(host.activity, "Termine"));
		assertNotNull(tile(host.activity, "Karte"));
	}

	private static NH_HomePresetsResult presets(MainActivity a) throws Exception {
		return new ObjectMapper().readValue(NH_HomePresetsRequest.getNHCacheFile(a), NH_HomePresetsResult.class);
	}

	/** The shown home tile with this title, or null. */
	private static View tile(MainActivity a, String title) {
		DynamicGridView grid = (DynamicGridView) a.findViewById(R.id.dynamicgridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (cell.isShown() && title.equals(((TextView) cell.findViewById(R.id.textView)).getText().toString())) {
				return cell;
			}
		}
		return null;
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger on the middle of the view, through the window, lifted after the given time. */
	private static void press(View view, long millis) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}
}
