/*
 * Stand-in for the Google Maps renderer (Play services are not served): keeps the markers, camera
 * and info-window listener it is given; draws nothing. getMarkers() and performInfoWindowClick()
 * are the stand-in's own, so a test can see the pins and tap an info window as a user would.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition;
	private OnInfoWindowClickListener mInfoWindowClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
	}

	public void animateCamera(CameraUpdate update) {
		mCameraPosition = update.position;
	}

	/** The camera last moved to, or null before the first move. */
	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	// No location layer is drawn.
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public void performInfoWindowClick(Marker marker) {
		if (mInfoWindowClickListener != null) {
			mInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
