/*
 * Stand-in for the Google Maps Marker (Play services are not served): a pin made from the options
 * given to GoogleMap.addMarker; equal only to itself, like the real one.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;

	public Marker(MarkerOptions options) {
		mPosition = options.position;
		mTitle = options.title;
		mSnippet = options.snippet;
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
}
