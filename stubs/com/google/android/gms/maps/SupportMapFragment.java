/*
 * Stand-in for Google Maps v2's SupportMapFragment: a support-v4 fragment with a plain view whose
 * getMap() gives the GoogleMap stand-in of this folder.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;
	private FrameLayout mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mapView == null) mapView = new FrameLayout(inflater.getContext());
		getMap();
		return mapView;
	}

	public GoogleMap getMap() {
		if (map == null && getActivity() != null) {
			if (mapView == null) mapView = new FrameLayout(getActivity());
			map = new GoogleMap(mapView);
		}
		return map;
	}
}
