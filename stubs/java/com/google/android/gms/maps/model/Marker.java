/*
 * Stand-in for the Google Maps Marker (Play services are not served): a pin made from the options
 * given to GoogleMap.addMarker; equal only to itself, like the real one. getHue() is the stand-in's
 * own, so a test can see the pin's colour.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final float mHue;

	public Marker(MarkerOptions options) {
		mPosition = options.position;
		mTitle = options.title;
		mSnippet = options.snippet;
		mHue = options.icon != null ? options.icon.hue : BitmapDescriptorFactory.HUE_RED;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public float getHue() {
		return mHue;
	}
}
