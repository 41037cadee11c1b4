// Stand-in for the Google Maps v1 add-on's MapController, used because the add-on can't be had or run here.
// It keeps the centre and zoom level of its MapView.
package com.google.android.maps;

public class MapController {

	GeoPoint center;
	int zoom = 1;

	MapController() {
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		return zoom;
	}
}
