/*
 * Stand-in for Google Maps v2's CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Needs no maps initialisation first, unlike the real factory, which throws until the maps library
 * is initialised.
 */
public final class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition from) {
				return position;
			}
		};
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1);
	}

	private static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition from) {
				return new CameraPosition(from.target, from.zoom + amount, from.tilt, from.bearing);
			}
		};
	}
}
