/*
 * Stand-in for Google Maps v1's MapView (the renderer is not rebuilt here): a plain frame holding
 * the overlays, the views placed on it and the centre its controller moves.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint mapCenter = new GeoPoint(0, 0);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return mapCenter;
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;

		public GeoPoint point;
		public int alignment;
		public int mode = MODE_VIEW;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height, alignment);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
