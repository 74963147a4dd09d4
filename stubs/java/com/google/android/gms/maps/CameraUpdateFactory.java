/*
 * Stand-in for the Google Maps camera update factory (Play services are not served): computes the
 * camera target and zoom as the renderer would, on the Web Mercator projection with 256 px tiles.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private static final float MAX_ZOOM = 21f;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(CameraPosition.fromLatLngZoom(latLng, zoom));
	}

	/** Centres the bounds and takes the largest zoom at which they fit in the view less padding. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		double south = mercatorY(bounds.southwest.latitude);
		double north = mercatorY(bounds.northeast.latitude);
		double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		if (lngSpan < 0) {
			lngSpan += 360;
		}
		double centerLng = bounds.southwest.longitude + lngSpan / 2;
		if (centerLng > 180) {
			centerLng -= 360;
		}
		double centerLat = Math.toDegrees(Math.atan(Math.sinh((south + north) / 2)));
		// At zoom z the world is 256 * 2^z px wide: 360 degrees of longitude, 2 pi in Mercator y.
		double zoomX = log2((width - 2 * padding) / 256.0 * 360 / lngSpan);
		double zoomY = log2((height - 2 * padding) / 256.0 * 2 * Math.PI / (north - south));
		float zoom = (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY));
		return new CameraUpdate(CameraPosition.fromLatLngZoom(new LatLng(centerLat, centerLng), zoom));
	}

	private static double mercatorY(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}
}
