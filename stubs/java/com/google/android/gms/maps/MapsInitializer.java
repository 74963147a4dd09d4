/*
 * Stand-in for the Google Maps initializer (Play services are not served): the stand-in maps need
 * no setup.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static void initialize(Context context) {
	}
}
