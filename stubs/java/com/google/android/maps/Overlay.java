// Stand-in for the Google Maps v1 add-on's Overlay, used because the add-on can't be had or run here.
package com.google.android.maps;

public abstract class Overlay {

	/** A tap on the map at p; true when this overlay handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
