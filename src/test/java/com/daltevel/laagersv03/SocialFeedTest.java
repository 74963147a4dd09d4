/*
 * Robolectric tests of the social feed screen and of the post detail opened from it. The feed is
 * opened through the drawer or through a home tile's dog-ear button. Checks read the sticky-header
 * grid's wrapped adapter for post titles, age headers and tile colours, or read the detail's
 * title, date, web view and share intent. Some tests first write the Facebook cache file or go
 * offline, so the screens are built from a known feed. The helpers messages, position and dogEar
 * turn a title into an adapter position or a shown view.
 */
package com.daltevel.laagersv03;

import static com.daltevel.laagersv03.ArticlesTest.content;
import static com.daltevel.laagersv03.ArticlesTest.openDrawerEntry;
import static com.daltevel.laagersv03.ArticlesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.daltevel.laagersv03.Requests.NH_FacebookRequest;
import com.daltevel.laagersv03.Results.NH_FacebookResult;
import com.daltevel.laagersv03.adapters.NH_GridData_FacebookAdapter;
import com.daltevel.laagersv03.settings_utils.NH_ThemeEnum;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 12: the social feed and a post (jobs.md J15, J16; slips S3, S9). */
@RunWith(RobolectricTestRunner.class)
public class SocialFeedTest {

	/**
	 * A new host per test instance, so each test starts the app afresh.
	 */
	private final AppHost host = new AppHost();

	@Test
	public void feedShowsThePostsWithAMessageUnderAgeHeadersAndOpensOne() {
		MainActivity a = openDrawerEntry(host, "Facebook");
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) content(a).getView().findViewById(R.id.sticky_gridview);
		// messages keeps only post items, in adapter order.
		assertEquals(List.of("Heute Training um 18 Uhr auf dem Sportplatz.", "Danke an alle Helfer beim Frühjahrsputz!", "Die Anmeldung zum Sommerfest ist offen."), messages(grid));
		View header = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getHeaderView(0, null, grid);
		// The first header must be the "older than last year" range.
		assertEquals(a.getLang().olderThanLastYear, ((TextView) header.findViewById(R.id.textView)).getText().toString());
		File cache = NH_FacebookRequest.getNHCacheFile(a);
		// The cache is deleted so that only the pull below can write it again.
		assertTrue(cache.delete());

		ArticlesTest.pull(content(a).getView().findViewById(R.id.ptr_layout));
		host.settle();
		assertTrue(cache.exists());

		// The view is passed as null, so the feed's item handler must work from the position
		// alone.
		grid.performItemClick(null, position(grid, "Danke an alle Helfer beim Frühjahrsputz!"), 0);
		host.settle();
		assertTrue(content(a) instanceof NH_SubFragment_Detail);
		assertEquals("Frühjahrsputz", text(content(a), R.id.textView_Title));
	}

	/** Issue 26: a pull whose request fails (no network) ends the refresh. */
	@Test
	public void failedPullOnTheFeedEndsTheRefresh() {
		MainActivity a = openDrawerEntry(host, "Facebook");
		View layout = content(a).getView().findViewById(R.id.ptr_layout);
		ArticlesTest.offline();
		ArticlesTest.pull(layout);
		host.settle();
		// A GONE ptr_content marks the refresh as ended after the failed request.
		assertEquals(View.GONE, layout.findViewById(R.id.ptr_content).getVisibility());
	}

	/** Issue 26: a post without a readable date takes no age range from the posts after it. */
	@Test
	public void postAfterAnUndatedPostKeepsItsAgeHeader() throws Exception {
		MainActivity a = host.start();
		// A time one second ago, with a numeric zone offset, so the second post falls under
		// today's header.
		String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY).format(new Date(System.currentTimeMillis() - 1000));
		// The first post's created_time is empty; going offline keeps the network from replacing
		// this cache before the feed opens.
		Files.writeString(NH_FacebookRequest.getNHCacheFile(a).toPath(), "{\"social\":{\"fb\":{\"data\":["
				+ "{\"id\":\"1\",\"message\":\"Ohne Datum\",\"created_time\":\"\"},{\"id\":\"2\",\"message\":\"Neu\",\"created_time\":\"" + now + "\"}]}}}");
		ArticlesTest.offline();
		openDrawerEntry(host, "Facebook");
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) content(a).getView().findViewById(R.id.sticky_gridview);
		NH_GridData_FacebookAdapter feed = (NH_GridData_FacebookAdapter) ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
		List<String> headers = new ArrayList<>();
		for (int h = 0; h < feed.getNumHeaders(); h++) {
			headers.add(((TextView) feed.getHeaderView(h, null, grid).findViewById(R.id.textView)).getText().toString());
		}
		assertEquals(List.of("Ohne Datum", "Neu"), messages(grid));
		// One header per post: the undated post under olderThanLastYear, the dated one under
		// today.
		assertEquals(List.of(a.getLang().olderThanLastYear, a.getLang().today), headers);
	}

	/** Issue 26: in the tile theme the post tiles keep their colour1 title backdrop. */
	@Test
	public void feedTilesKeepTheTileThemeBackdrop() {
		MainActivity a = host.start();
		// The theme is changed in the in-memory settings before the feed opens, so the adapter
		// builds its tiles with it.
		a.getSettings().settings.theme = NH_ThemeEnum.NEW_TILE_LAYOUT;
		openDrawerEntry(host, "Facebook");
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) content(a).getView().findViewById(R.id.sticky_gridview);
		View tile = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getView(0, null, grid);
		int backdrop = ((ColorDrawable) tile.findViewById(R.id.textView).getBackground()).getColor();
		// Only RGB is compared: the 0xFFFFFF mask drops alpha, so a translucent colour1 backdrop
		// still matches.
		assertEquals(Color.parseColor(a.getColors().getColor1()) & 0xFFFFFF, backdrop & 0xFFFFFF);
	}

	@Test
	public void dogEarOfTheFacebookTileOpensTheNewestPostToShare() {
		MainActivity a = host.start();
		dogEar(a, "Facebook").performClick();
		host.settle();

		Fragment post = content(a);
		assertEquals("Training", text(post, R.id.textView_Title));
		// The expected text is epoch second 1717232400 formatted in the system's default zone with
		// the pattern the screen is expected to show.
		String date = DateTimeFormatter.ofPattern("dd.MM.yyyy - HH:mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(1717232400));
		assertEquals(date, text(post, R.id.textView_Date));
		assertEquals(View.VISIBLE, post.getView().findViewById(R.id.imageView).getVisibility());
		WebView web = (WebView) post.getView().findViewById(R.id.webView1);
		assertEquals("Heute Training um 18 Uhr auf dem Sportplatz.", shadowOf(web).getLastLoadDataWithBaseURL().data);
		// Earlier started activities are cleared, so the next one read is the one the share button
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		post.getView().findViewById(R.id.imageButton_sharing).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The chooser wraps the send intent under EXTRA_INTENT; its text must be the post's link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.example.org/training", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** S3: of two empty posts in a row the post screen's filter used to keep the second and cache it for the feed. */
	@Test
	public void postScreenLeavesOutEveryEmptyPost() throws Exception {
		MainActivity a = host.start();
		dogEar(a, "Facebook").performClick();
		host.settle();

		// After the dog-ear opens the post, the cache must hold exactly three posts, none with an
		// empty message.
		NH_FacebookResult cached = new ObjectMapper().readValue(NH_FacebookRequest.getNHCacheFile(a), NH_FacebookResult.class);
		assertEquals(3, cached.items().size());
		for (NH_FacebookResult.ContentItem item : cached.items()) {
			assertFalse(item.message.isEmpty());
		}
	}

	/** S9: the feed is kept under its own tag, like every other screen. */
	@Test
	public void feedIsKeptUnderItsTag() {
		MainActivity a = openDrawerEntry(host, "Facebook");
		// The feed must be found both as the current content and by its TAG, and the top
		// back-stack entry must be named with the same TAG.
		assertSame(content(a), a.getFragmentManager().findFragmentByTag(NH_SubFragment_Facebook.TAG));
		assertEquals(NH_SubFragment_Facebook.TAG, a.getFragmentManager().getBackStackEntryAt(a.getFragmentManager().getBackStackEntryCount() - 1).getName());
	}

	private static List<String> messages(StickyGridHeadersGridView grid) {
		List<String> messages = new ArrayList<>();
		// Any adapter item that is not a post is skipped.
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			Object item = grid.getAdapter().getItem(p);
			if (item instanceof NH_GridData_FacebookItem) {
				messages.add(((NH_GridData_FacebookItem) item).getTitle());
			}
		}
		return messages;
	}

	private static int position(StickyGridHeadersGridView grid, String message) {
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			Object item = grid.getAdapter().getItem(p);
			if (item instanceof NH_GridData_FacebookItem && message.equals(((NH_GridData_FacebookItem) item).getTitle())) {
				return p;
			}
		}
		// No post with this message fails the test here rather than with an invalid position
		// later.
		throw new AssertionError("no post " + message);
	}

	/** The dog-ear button of the home tile with this title, scrolled into sight. */
	private static View dogEar(MainActivity a, String title) {
		GridView grid = ((NH_Fragment_GridView) content(a)).getGridView();
		for (int p = 0; p < grid.getCount(); p++) {
			if (title.equals(((NH_GridData_Item) grid.getItemAtPosition(p)).getTitle())) {
				// setSelection scrolls the tile into the grid; frames lets layout run so its child
				// view exists, found at the position minus the first visible position.
				grid.setSelection(p);
				ArticlesTest.frames(a);
				return grid.getChildAt(p - grid.getFirstVisiblePosition()).findViewById(R.id.button_dogear);
			}
		}
		// No tile with this title fails the test.
		throw new AssertionError("no tile " + title);
	}
}
