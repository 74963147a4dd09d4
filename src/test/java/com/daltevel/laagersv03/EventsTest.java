/*
 * Robolectric tests of the events screens reached from the navigation drawer: the list of events
 * with their date texts and pull-to-refresh, a recycled list row, the detail screen with its share
 * intent, recovery from an unreadable cache, and the calendar checkbox. Each test starts its own
 * AppHost, opens a drawer item through openDrawerItem and then reads the fragment that content()
 * finds in the content frame. Touch gestures are built from MotionEvents, and host.settle() is
 * called after each step before anything is checked.
 */
package com.daltevel.laagersv03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevel.laagersv03.Requests.NH_EventRequest;
import com.daltevel.laagersv03.Results.NH_EventsResult;
import com.daltevel.laagersv03.adapters.NH_EventData_Adapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/** J17: the drawer's events item lists the stub's events with their date texts; a pull reloads. */
	@Test
	public void eventsListShowsDatesAndReloadsOnPull() {
		AppHost host = new AppHost();
		host.start();
		openDrawerItem(host, "Termine");
		View content = content(host).getView();
		ListView list = (ListView) content.findViewById(R.id.list);
		// Expected texts for three kinds of date: one day with start and end time, several days
		// ("bis" between two dates), and a whole day ("ganztägig").
		String[][] rows = {{"Sommerfest", "21.06.2024, 18:00 bis 23:00", "Clubhaus"},
				{"Trainingslager", "08.07.2024 bis 12.07.2024", "Turnhalle"},
				{"Vereinstag", "15.08.2024, ganztägig", "Sportplatz Allmend"}};
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], text(row, R.id.txtTitle));
			assertEquals(rows[i][1], text(row, R.id.txtDate));
			assertEquals(rows[i][2], text(row, R.id.txtLocation));
			// Rows alternate their background: rows 0 and 2 must be white and row 1 the other
			// colour.
			int background = ((ColorDrawable) row.findViewById(R.id.linearlayout_textpart).getBackground()).getColor();
			assertEquals(i % 2 == 0 ? 0xFFFFFFFF : 0x162F6DB5, background);
		}

		// Kept so the test can show that the pull replaced the adapter.
		ListAdapter before = list.getAdapter();
		View ptr = content.findViewById(R.id.ptr_layout);
		// The drag goes down the middle of the layout from y=5 in steps of 50 pixels to its full
		// height; all events share the time t.
		float x = ptr.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 50; y <= ptr.getHeight(); y += 50) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, ptr.getHeight(), 0));
		host.settle();
		// A new adapter with the same three events shows that the list was loaded again and not
		// just kept.
		assertNotSame(before, list.getAdapter());
		assertEquals(3, list.getAdapter().getCount());
	}

	/** Issue 26: a recycled row bound to an event without a thumbnail keeps its placeholder. */
	@Test
	public void recycledRowWithoutThumbnailKeepsThePlaceholder() {
		AppHost host = new AppHost();
		host.start();
		openDrawerItem(host, "Termine");
		ListView list = (ListView) content(host).getView().findViewById(R.id.list);
		NH_EventData_Adapter adapter = (NH_EventData_Adapter) list.getAdapter();
		// A ContentItem with no fields set becomes position 3, after the three events from the
		// stub.
		adapter.add(new NH_EventsResult.ContentItem());
		// Cleared so that the image of row 0 is not served straight from the memory cache but
		// loaded later.
		ImageLoader.getInstance().clearMemoryCache();
		View row = adapter.getView(0, null, list);
		// The row built for event 0 is reused as convertView for the item without a thumbnail.
		adapter.getView(3, row, list);
		// The drawable is taken before the pending loads run; afterwards it must be the same
		// object, so the late load for event 0 must not land in the reused row.
		Drawable placeholder = ((ImageView) row.findViewById(R.id.imgEvent)).getDrawable();
		host.settle();
		assertSame(placeholder, ((ImageView) row.findViewById(R.id.imgEvent)).getDrawable());
	}

	/** J18: a tap in the list opens the event: its texts, the body from ynaa=content, share with its link. */
	@Test
	public void tapOpensEventDetail() {
		AppHost host = new AppHost();
		host.start();
		openDrawerItem(host, "Termine");
		ListView list = (ListView) content(host).getView().findViewById(R.id.list);
		// Taps the second row, "Trainingslager".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		host.settle();

		View detail = content(host).getView();
		assertTrue(content(host) instanceof NH_SubFragment_EventDetail);
		assertEquals("Trainingslager", text(detail, R.id.txtTitle));
		assertEquals("Turnhalle", text(detail, R.id.txtLocation));
		assertEquals("Schulweg 3", text(detail, R.id.txtStreet));
		assertEquals("8004 Zürich", text(detail, R.id.txtCity));
		assertEquals("08.07.2024 bis 12.07.2024", text(detail, R.id.txtDate));
		WebView webview = (WebView) detail.findViewById(R.id.webview);
		assertTrue(shadowOf(webview).getLastLoadDataWithBaseURL().data.contains("Fünf Tage Training für die Jugend."));

		detail.findViewById(R.id.imageButton_sharing).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The chooser intent carries the actual share intent as its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared link ends with the id of the tapped event, 502.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/?e=502"));
	}

	/** Issue 26: an unreadable cached event is loaded anew instead of crashing the screen. */
	@Test
	public void unreadableEventCacheIsLoadedAnew() throws Exception {
		AppHost host = new AppHost();
		host.start();
		// Cache file for the event with id "501"; filling it with cut-off JSON makes it
		// unreadable.
		File cache = NH_EventRequest.getNHCacheFile(host.activity, "501");
		cache.getParentFile().mkdirs();
		Files.writeString(cache.toPath(), "{\"event\":");
		// "Sommerfest" is opened directly as a drawer entry; the detail must still show its title.
		openDrawerItem(host, "Sommerfest");
		assertEquals("Sommerfest", text(content(host).getView(), R.id.txtTitle));
	}

	/** J19: an event already in the calendar shows ticked, unticking deletes it, ticking opens the calendar's insert. */
	@Test
	public void calendarTickAndUntick() {
		AppHost host = new AppHost();
		host.start();
		// 21 June 2024 from 18:00 to 23:00 Berlin time, the same times as the "Sommerfest" row in
		// the list.
		long begin = millis(2024, 6, 21, 18), end = millis(2024, 6, 21, 23);
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, 1);
		values.put(Events.TITLE, "Sommerfest");
		values.put(Events.EVENT_LOCATION, "Clubhaus");
		values.put(Events.DTSTART, begin);
		values.put(Events.DTEND, end);
		values.put(Events.EVENT_TIMEZONE, "Europe/Berlin");
		// Puts a matching event into the calendar so that the detail's box starts ticked.
		host.activity.getContentResolver().insert(Events.CONTENT_URI, values);

		openDrawerItem(host, "Sommerfest");
		CheckBox box = (CheckBox) content(host).getView().findViewById(R.id.checkCalendar);
		assertTrue(box.isChecked());
		box.performClick();
		assertFalse(box.isChecked());
		// A query with no selection returns every event; zero rows means unticking deleted the one
		// inserted above.
		Cursor rows = host.activity.getContentResolver().query(Events.CONTENT_URI, null, null, null, null);
		assertEquals(0, rows.getCount());

		// Drains every earlier started activity so that the next one read is the intent started by
		// ticking.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		box.performClick();
		Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(Events.CONTENT_URI, insert.getData());
		assertEquals(begin, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(end, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		// The default is true, so the assertion passes only if the extra is present and false.
		assertFalse(insert.getBooleanExtra(Events.ALL_DAY, true));
		assertEquals("Sommerfest", insert.getStringExtra(Events.TITLE));
		assertEquals("Clubhaus", insert.getStringExtra(Events.EVENT_LOCATION));
	}

	/**
	 * Looks up the drawer entry by its title, clicks it and settles; fails with an AssertionError
	 * if no entry has that title.
	 */
	static void openDrawerItem(AppHost host, String title) {
		ListView drawer = host.activity.getDrawerMenuListView();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (title.equals(((NH_DrawerMenuItem) drawer.getAdapter().getItem(i)).getTitle())) {
				drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getAdapter().getItemId(i));
				host.settle();
				return;
			}
		}
		throw new AssertionError("no drawer item " + title);
	}

	/**
	 * The fragment now shown in the content frame, or null if none is.
	 */
	static Fragment content(AppHost host) {
		return host.activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Months count from 1; e.g. millis(2024, 6, 21, 18) is 18:00 Berlin summer time, which is
	 * 16:00 UTC.
	 */
	private static long millis(int year, int month, int day, int hour) {
		return LocalDateTime.of(year, month, day, hour, 0).atZone(ZoneId.of("Europe/Berlin")).toInstant().toEpochMilli();
	}
}
