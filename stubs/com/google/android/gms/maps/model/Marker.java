/*
 * Stand-in for Google Maps v2's Marker: it keeps its options and, when asked, builds its info
 * window through the map's adapter.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	// what a map offers a marker: its removal and its info window
	public interface Host {
		void remove(Marker marker);
		void showInfoWindow(Marker marker);
	}

	private final String id;
	private final MarkerOptions options;
	private final Host host;
	private boolean visible = true;

	public Marker(String id, MarkerOptions options, Host host) {
		this.id = id;
		this.options = options;
		this.host = host;
	}

	public String getId() {
		return id;
	}
	public LatLng getPosition() {
		return options.position;
	}
	public String getTitle() {
		return options.title;
	}
	public String getSnippet() {
		return options.snippet;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void remove() {
		host.remove(this);
	}
	public void showInfoWindow() {
		host.showInfoWindow(this);
	}
}
