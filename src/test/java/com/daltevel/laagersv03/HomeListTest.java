package com.daltevel.laagersv03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Home screen as a list (homescreentype "1", sorttype "recent"): the stub's second club, reached as a
 * user reaches another club, through a launch link carrying ?url= (jobs J07, J09; slips S1, S6).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

	private static final int END = -1;

	private final AppHost host = new AppHost();

	@Before
	public void openOtherClub() {
		host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://anything/?url=www.other-club.example")));
	}

	@Test
	public void firstPageShowsTheNewestArticles() {
		GridView grid = grid(20);

		assertTrue(grid.isShown());
		assertEquals(20, grid.getAdapter().getCount());
		assertEquals("Spielbericht 40", item(grid, 0).getTitle());
	}

	/** S6: without a teaser no placeholder cells were added, so none may be subtracted. */
	@Test
	public void scrollingToTheEndLoadsThePagesUntilTheEnd() {
		scrollTo(grid(20), END);
		// the next page past the last is answered with the backend's error 36, which ends the list
		scrollTo(grid(40), END);

		assertEquals(40, grid(40).getAdapter().getCount());
		assertEquals("Spielbericht 1", item(grid(40), 39).getTitle());
	}

	@Test
	public void tapOpensTheArticleOfThePostId() {
		GridView grid = grid(20);
		NH_GridData_Item item = item(grid, 3);

		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		host.settle();

		Fragment shown = host.activity.getFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(shown instanceof NH_SubFragment_Detail);
		assertEquals(item.getPostId(), shown.getArguments().getString("com.nebelhorn.daltevel.args.extra_id"));
	}

	/** S1: after a pull the grid is built again from the reloaded first page. */
	@Test
	public void pullRebuildsTheGridFromTheReloadedList() {
		scrollTo(grid(20), END);
		scrollTo(grid(40), 0);

		pull(host.activity.findViewById(R.id.ptr_layout), grid(40));
		host.settle();

		assertEquals(20, grid(20).getAdapter().getCount());
	}

	/** A page that failed for want of a network is asked for again at the next scroll to the end. */
	@Test
	public void aPageThatFailedOfflineLoadsOnceOnlineAgain() {
		ConnectivityManager connectivity = (ConnectivityManager) host.activity.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networks = connectivity.getAllNetworkInfo();
		ArticlesTest.offline();
		int toasts = ShadowToast.shownToastCount();
		scrollTo(grid(20), END);
		// the failure comes after the request's retries
		for (int i = 0; i < 30 && ShadowToast.shownToastCount() == toasts; i++) {
			host.settle();
		}
		for (NetworkInfo network : networks) {
			shadowOf(connectivity).setNetworkInfo(network.getType(), network);
		}
		scrollTo(grid(20), 0);
		scrollTo(grid(20), END);

		assertEquals(40, grid(40).getAdapter().getCount());
	}

	/** D1: the teaser's error 18 at each return shows home no more. */
	@Test
	public void comingBackKeepsTheCategory() {
		ArticlesTest.openDrawerEntry(host, "Spielberichte");
		for (int i = 0; i < 2; i++) {
			host.controller.pause().resume();
			host.settle();
			assertTrue(ArticlesTest.content(host.activity) instanceof NH_SubFragment_Grid);
		}
	}

	/** The shown home grid, once it holds the expected number of items (or the wait runs out). */
	private GridView grid(int items) {
		GridView grid = null;
		for (int i = 0; i < 10; i++) {
			grid = (GridView) host.activity.findViewById(R.id.gridview);
			if (grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == items) {
				break;
			}
			host.settle();
		}
		return grid;
	}

	private static NH_GridData_Item item(GridView grid, int position) {
		return (NH_GridData_Item) grid.getAdapter().getItem(position);
	}

	private void scrollTo(GridView grid, int position) {
		grid.setSelection(position == END ? grid.getAdapter().getCount() - 1 : position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		host.settle();
	}

	private static void pull(View layout, View grid) {
		long t = SystemClock.uptimeMillis();
		float x = grid.getWidth() / 2f;
		float y = grid.getTop() + 10;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * layout.getHeight() / 10f, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + layout.getHeight(), 0));
	}
}
