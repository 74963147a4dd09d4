/*
 * Stand-in for the Google Maps BitmapDescriptor (Play services are not served): the default pin
 * in the hue it was made with.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
