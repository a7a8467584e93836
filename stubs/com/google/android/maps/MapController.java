/*
 * Stand-in for Google Maps v1's MapController: it moves the map's centre.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.mapCenter = point;
	}
}
