package com.daltevel.laagersv03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltevel.laagersv03.Requests.NH_Cache;

import java.io.File;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start-up (jobs.md J01, J04): the first start with an empty cache, the second from the cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupTest {

	@Test
	public void firstStartLoadsBehindTheProgressDialog() {
		MainActivity a = new AppHost().start();
		// "Please wait" while the data loads, gone once home shows.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		for (String name : new String[] {"NH_SettingsResult.json", "NH_CategoriesResult.json", "NH_HomePresetsResult.json", "NH_TeaserResult.json", "logo.png"}) {
			assertTrue(name, new File(NH_Cache.getNHCache_Path(a), name).exists());
		}
		// The action bar in the settings' color-navbar, with the logo.
		View bar = a.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
		Bitmap shown = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(shown));
		assertEquals(0xFFEAF1FA, shown.getPixel(2, 2));
		assertTrue(((ImageView) a.getActionBar().getCustomView().findViewById(R.id.logo)).getDrawable() instanceof BitmapDrawable);
		ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
		assertEquals(16, drawer.getAdapter().getCount());
		assertEquals("Kontakt", ((NH_DrawerMenuItem) drawer.getAdapter().getItem(14)).getTitle());
		assertHome(a);
	}

	@Test
	public void secondStartShowsHomeFromTheCacheEvenOffline() {
		AppHost host = new AppHost();
		host.start();
		// The phone is offline at the second start: home comes from nh_cache/ alone.
		ConnectivityManager network = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		host.start();
		assertHome(host.activity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** D1: home is shown once for the first load; coming back from the share chooser keeps the article. */
	@Test
	public void firstStartThenShareAndBackKeepsTheArticle() {
		AppHost host = new AppHost();
		MainActivity a = ArticlesTest.openDrawerEntry(host, "Saisonstart");
		ArticlesTest.content(a).getView().findViewById(R.id.imageButton_sharing).performClick();
		host.controller.pause().resume();
		host.settle();
		assertTrue(ArticlesTest.content(a) instanceof NH_SubFragment_Detail);

		a.onBackPressed();
		host.settle();
		assertHome(a);
	}

	private static void assertHome(MainActivity a) {
		assertTrue(a.getFragmentManager().findFragmentById(R.id.content_frame) instanceof NH_Fragment_GridView);
		DynamicGridView grid = (DynamicGridView) a.findViewById(R.id.dynamicgridview);
		assertTrue(grid.isShown());
		// The first tile after the four cells kept free beneath the teaser.
		assertEquals("News", ((NH_GridData_Item) grid.getItemAtPosition(4)).getTitle());
	}
}
