/*
 * Robolectric tests of moving between category screens: the quick-navigation dialog, the drawer's
 * browse list, the subscription list that adds or removes home tiles, and the push center whose
 * ticks become push tags. A host starts MainActivity, and static helpers find drawer items, grid
 * tiles and shown text views by walking adapters and view trees; PushAndLicenceTest also uses
 * text, drawer and drawerTitles. Each tap is followed by host.settle() so pending transactions and
 * loads finish before the content frame is read.
 */
package com.daltevel.laagersv03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltevel.laagersv03.Requests.NH_CategoriesRequest;
import com.daltevel.laagersv03.Requests.NH_HomePresetsRequest;
import com.daltevel.laagersv03.Results.NH_CategoriesResult;
import com.urbanairship.push.PushManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 15: quick navigation, browse list, home-tile subscriptions and the push center (J21-J23).
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * JUnit builds a new test instance, and so a new host, for each test method, so no app state
	 * carries over between tests.
	 */
	private final AppHost host = new AppHost();

	@Test
	public void quickNavigationOpensTappedSubcategoryAndBrowseListOpensCategoryInPlace() {
		MainActivity a = host.start();
		a.findViewById(R.id.button_Quicknavi).performClick();
		host.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View list = dialog.getWindow().getDecorView();
		// all groups expanded: the subcategories show
		assertNotNull(text(list, "Senioren"));
		// row climbs from the label to its adapter row so the click reaches the list; opening a
		// subcategory must close the dialog and push exactly one back-stack entry, for id "11".
		row(text(list, "Jugend")).performClick();
		host.settle();
		assertFalse(dialog.isShowing());
		assertEquals(1, a.getFragmentManager().getBackStackEntryCount());
		assertOpened(a, NH_SubFragment_Grid.class, "11");

		// Back pops the grid and returns to home before the drawer opens the browse list.
		a.onBackPressed();
		host.settle();
		drawer(host, a, "Kategorien");
		assertTrue(content(a) instanceof NH_Fragment_BrowseList);
		((View) text(content(a).getView(), "Verein").getParent()).findViewById(R.id.button1).performClick();
		host.settle();
		assertOpened(a, NH_SubFragment_Grid.class, "13");
		// not gone home first: the browse list stays beneath
		assertEquals(2, a.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void subscribingACategoryAddsItsTileBeforeMoreAndUnsubscribingRemovesIt() throws Exception {
		MainActivity a = host.start();
		tapTile(a, "-99");
		assertTrue(content(a) instanceof NH_Fragment_SubscriptionList);
		ExpandableListView list = (ExpandableListView) content(a).getView().findViewById(R.id.listView);
		assertTrue(((NH_Subscription_ExpandableGroup) list.getExpandableListAdapter().getGroup(0)).getSubscripted());
		View verein = (View) text(list, "Verein").getParent();
		verein.findViewById(R.id.button1).performClick();
		// The file is read right after the click, without settle, so the click handler must have
		// written it already.
		String presets = new String(Files.readAllBytes(NH_HomePresetsRequest.getNHCacheFile(a).toPath()), "UTF-8");
		int added = presets.indexOf("\"id\":\"13\"");
		// The new tile's entry must come after the start of the file and before the "-99" entry,
		// that is, ahead of the "-99" tile.
		assertTrue(added > 0 && added < presets.indexOf("\"id\":\"-99\""));
		a.onBackPressed();
		host.settle();
		// After back, home is rebuilt from the presets; "13" must sit directly before "-99", e.g.
		// at 4 if "-99" is at 5.
		assertEquals(tileIds(a).indexOf("-99") - 1, tileIds(a).indexOf("13"));

		tapTile(a, "-99");
		list = (ExpandableListView) content(a).getView().findViewById(R.id.listView);
		((View) text(list, "Verein").getParent()).findViewById(R.id.button1).performClick();
		a.onBackPressed();
		host.settle();
		assertFalse(tileIds(a).contains("13"));
	}

	/** Without a presets file the list still shows, and a tick writes the file. */
	@Test
	public void subscribingWithoutAPresetsFileWritesOne() throws Exception {
		MainActivity a = host.start();
		File presets = NH_HomePresetsRequest.getNHCacheFile(a);
		// delete must succeed, so start had written the file; the subscription list must still
		// open without it.
		assertTrue(presets.delete());
		drawer(host, a, "Meine Kacheln");
		ExpandableListView list = (ExpandableListView) content(a).getView().findViewById(R.id.listView);
		((View) text(list, "Verein").getParent()).findViewById(R.id.button1).performClick();
		assertTrue(new String(Files.readAllBytes(presets.toPath()), "UTF-8").contains("\"id\":\"13\""));
	}

	/** After a reload from a shorter categories file, the push center and the subscription list list no more than it holds. */
	@Test
	public void reloadAfterCategoriesShrinkDropsTheOldGroups() throws Exception {
		MainActivity a = host.start();
		File file = NH_CategoriesRequest.getNHCacheFile(a);
		ObjectMapper mapper = new ObjectMapper();
		// The file is read before the screen opens, so categories holds what the screen first
		// showed; dropping one item and writing it back means reloadData must show exactly one
		// group fewer.
		for (String item : Arrays.asList("Mitteilungen", "Meine Kacheln")) {
			NH_CategoriesResult categories = mapper.readValue(file, NH_CategoriesResult.class);
			drawer(host, a, item);
			categories.items().remove(0);
			mapper.writeValue(file, categories);
			((NH_Fragment) content(a)).reloadData();
			ExpandableListView list = (ExpandableListView) content(a).getView().findViewById(R.id.listView);
			// Groups kept over from the first load would make the count larger than the shortened
			// list.
			assertEquals(categories.items().size(), list.getExpandableListAdapter().getGroupCount());
		}
	}

	@Test
	public void pushCenterTicksAllCategoriesAndGivesThePushServiceTheTickedOnes() {
		MainActivity a = host.start();
		drawer(host, a, "Mitteilungen");
		assertTrue(content(a) instanceof NH_Fragment_PushCenterList);
		ExpandableListView list = (ExpandableListView) content(a).getView().findViewById(R.id.listView);
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			assertTrue(((NH_Subscription_ExpandableGroup) list.getExpandableListAdapter().getGroup(i)).getSubscripted());
		}
		((View) text(list, "Verein").getParent()).findViewById(R.id.button1).performClick();
		row(text(list, "Senioren")).performClick();
		assertEquals("10,11,14", a.getSharedPreferences("NH_DaltevelPrefs", Context.MODE_PRIVATE).getString("pushIDs", null));
		assertEquals(new HashSet<String>(Arrays.asList("http://www.club-backend.example", "-100", "AppVersion 1.0",
				"side-loaded-app", "10", "11", "14")), PushManager.shared().getTags());
	}

	/**
	 * The fragment's string is the failure message, so a wrong screen is named; the id is read
	 * from the argument key the fragments use.
	 */
	private void assertOpened(MainActivity a, Class<?> type, String id) {
		Fragment f = content(a);
		assertTrue(String.valueOf(f), type.isInstance(f));
		assertEquals(id, f.getArguments().getString("com.nebelhorn.daltevel.args.extra_id"));
	}

	/**
	 * The fragment now in the content frame, or null if it holds none.
	 */
	private static Fragment content(MainActivity a) {
		return a.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Titles in adapter order, so indexOf on the result gives the adapter position.
	 */
	static List<String> drawerTitles(MainActivity a) {
		ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			titles.add(((NH_DrawerMenuItem) drawer.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** Taps the drawer item with this title. */
	static void drawer(AppHost host, MainActivity a, String title) {
		ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
		int i = drawerTitles(a).indexOf(title);
		// performItemClick needs a row view, so a fresh one is built from the adapter; the
		// position is passed as the id too.
		drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
		host.settle();
	}

	/**
	 * Taps a home tile by its id: tileIds maps the id to its position, and the click passes id 0.
	 */
	private void tapTile(MainActivity a, String id) {
		AdapterView<?> grid = (AdapterView<?>) content(a).getView().findViewById(R.id.dynamicgridview);
		int pos = tileIds(a).indexOf(id);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
		host.settle();
	}

	/**
	 * Ids of the home grid's items in adapter order, so indexOf gives a tile's position.
	 */
	private static List<String> tileIds(MainActivity a) {
		AdapterView<?> grid = (AdapterView<?>) content(a).getView().findViewById(R.id.dynamicgridview);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids.add(((NH_GridData_Item) grid.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	/** The shown TextView with exactly this text, depth first. */
	static TextView text(View view, String text) {
		// Only shown views count, so text in collapsed groups or hidden screens is passed over;
		// the first match in depth-first child order wins.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = text(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// null when nothing matches; callers that go on to getParent then throw a
		// NullPointerException.
		return null;
	}

	/** The list row holding the view. */
	private static View row(View view) {
		// The loop stops at the AdapterView's direct child, the row view that list clicks work on.
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}
}
