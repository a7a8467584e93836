/*
 * Stand-in for Google Maps v2's CameraUpdate: a change of the camera position.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

	abstract CameraPosition apply(CameraPosition from);
}
