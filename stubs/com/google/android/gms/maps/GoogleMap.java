/*
 * Stand-in for Google Maps v2's GoogleMap (the renderer is not rebuilt here): it keeps the
 * markers, the map type, the camera, the listeners and the location source the app sets, and
 * shows the map type as the colour of its plain view.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real map, fixes from a location source are dropped, animateCamera jumps and calls
 * onFinish at once, and no info window view is made without an adapter or when both of its calls
 * give null; clickMarker, clickInfoWindow, getMarkers, getInfoWindowMarker and getInfoWindow are
 * not in the real class but let taps be played and checked.
 */
public final class GoogleMap implements Marker.Host {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	private final View view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerId = 0;
	private int mapType = MAP_TYPE_NORMAL;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private LocationSource locationSource;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindow;

	GoogleMap(View view) {
		this.view = view;
		setMapType(MAP_TYPE_NORMAL);
	}

	public void setMapType(int type) {
		mapType = type;
		view.setBackgroundColor(type == MAP_TYPE_NORMAL ? 0xFFEDE6D6 : 0xFF2E4A2E);
	}
	public int getMapType() {
		return mapType;
	}

	// the renderer's own location layer is not rebuilt
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setLocationSource(LocationSource source) {
		if (locationSource != null) locationSource.deactivate();
		locationSource = source;
		if (source != null) {
			source.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
				}
			});
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}
	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (nextMarkerId++), options, this);
		markers.add(marker);
		return marker;
	}
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		markers.clear();
		infoWindowMarker = null;
		infoWindow = null;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.apply(cameraPosition);
	}
	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) callback.onFinish();
	}
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	// a tap on a marker: the listener may take it, else the map centres it and opens its window
	public void clickMarker(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
		moveCamera(CameraUpdateFactory.newCameraPosition(
				new CameraPosition(marker.getPosition(), cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing)));
		marker.showInfoWindow();
	}
	public void clickInfoWindow() {
		if (infoWindowMarker != null && onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
	}
	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}
	public View getInfoWindow() {
		return infoWindow;
	}

	@Override
	public void remove(Marker marker) {
		markers.remove(marker);
		if (marker == infoWindowMarker) infoWindowMarker = null;
	}

	@Override
	public void showInfoWindow(Marker marker) {
		infoWindowMarker = marker;
		infoWindow = null;
		if (infoWindowAdapter != null) {
			infoWindow = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindow == null) infoWindow = infoWindowAdapter.getInfoContents(marker);
		}
	}
}
