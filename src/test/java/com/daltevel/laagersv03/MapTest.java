/*
 * Robolectric tests that open the map from the drawer and check the markers the map fragment
 * builds, where the camera sits, and that tapping a marker's info window opens an article detail.
 * The second test overwrites the locations cache with truncated JSON before the map opens and
 * still expects three markers, so the map must get past a cache it cannot parse.
 */
package com.daltevel.laagersv03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.daltevel.laagersv03.Requests.NH_LocationsRequest;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** J20: one pin per stub location with title, address and colour, the camera on all; an info-window tap opens the article. */
	@Test
	public void mapShowsPinsAndOpensArticle() {
		AppHost host = new AppHost();
		host.start();
		EventsTest.openDrawerItem(host, "Karte");
		GoogleMap map = ((NH_Fragment_Map) EventsTest.content(host)).getMap();
		List<Marker> markers = map.getMarkers();
		// The loop below relies on marker order: index i of pins and hues must match the i-th
		// marker added.
		assertEquals(3, markers.size());
		String[][] pins = {{"Clubhaus", "Seestrasse 1"}, {"Sportplatz Allmend", "Allmendstrasse 5"}, {"Turnhalle", "Schulweg 3"}};
		float[] hues = {BitmapDescriptorFactory.HUE_RED, BitmapDescriptorFactory.HUE_GREEN, BitmapDescriptorFactory.HUE_MAGENTA};
		for (int i = 0; i < pins.length; i++) {
			assertEquals(pins[i][0], markers.get(i).getTitle());
			assertEquals(pins[i][1], markers.get(i).getSnippet());
			// Delta 0 because each hue is an exact library constant.
			assertEquals(hues[i], markers.get(i).getHue(), 0);
		}
		double lat = map.getCameraPosition().target.latitude;
		// The longitude must be the midpoint of the outer pins, (8.5200 + 8.5417) / 2 = 8.53085,
		// within 1e-4; the latitude is only checked to lie strictly between the two outer values.
		assertEquals((8.5200 + 8.5417) / 2, map.getCameraPosition().target.longitude, 1e-4);
		assertTrue(lat > 47.3551 && lat < 47.3780);

		// The third marker, Turnhalle, must lead to the "Jugendturnier" article; settle lets the
		// fragment transaction run before the content frame is read.
		map.performInfoWindowClick(markers.get(2));
		host.settle();
		assertTrue(EventsTest.content(host) instanceof NH_SubFragment_Detail);
		assertEquals("Jugendturnier", ((TextView) EventsTest.content(host).getView().findViewById(R.id.textView_Title)).getText().toString());
	}

	/** A corrupt pin file: the map asks for every pin and shows them. */
	@Test
	public void corruptPinFileGivesWayToTheServersPins() throws Exception {
		AppHost host = new AppHost();
		host.start();
		// The content stops after the key, so the JSON cannot be parsed; it is written after start
		// and before the map opens, so the map's own load meets it.
		Files.write(NH_LocationsRequest.getNHCacheFile(host.activity).toPath(), "{\"locations\":".getBytes());
		EventsTest.openDrawerItem(host, "Karte");
		assertEquals(3, ((NH_Fragment_Map) EventsTest.content(host)).getMap().getMarkers().size());
	}
}
