/*
 * Stand-in for the Google Maps camera update (Play services are not served): the camera position
 * that CameraUpdateFactory computed.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
