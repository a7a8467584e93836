package com.obvitia.android.loco;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obvitia.android.loco.common.MyOverlayItem;

import java.util.List;

/**
 * Map overlay that shows one balloon view per overlay instance, created on the first tap and
 * reused for every later tap.
 */
public abstract class BalloonItemizedOverlay<Item> extends ItemizedOverlay<MyOverlayItem> {

	private MapView mapView;
	private Button clickRegion;
	private Button clickRegion2;
	private Button clickRegion3;
	/**
	 * Read only when the balloon is first created, so changing the offset after the first tap does
	 * not move an existing balloon.
	 */
	private int viewOffset;
	final MapController mc;

	/**
	 * Create a new BalloonItemizedOverlay
	 * 
	 * @param defaultMarker - A bounded Drawable to be drawn on the map for each item in the overlay.
	 * @param mapView - The view upon which the overlay items are drawn.
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		viewOffset = 0;
		mc = mapView.getController();
	}

	/**
	 * Set the vertical distance between the marker and the bottom of the information
	 * balloon. The default is 0 which works well for center bounded markers. If your
	 * marker is center-bottom bounded, call this method with a non-zero pixel height
	 * to position the balloon higher so that it doesn't cover the marker itself.
	 * 
	 * @param pixels - The padding between the center point and the bottom of the
	 * information balloon.
	 */
	public void setBalloonBottomOffset(int pixels) {
		viewOffset = pixels;
	}

	/**
	 * Override this method to handle a "tap" on a balloon. By default, does nothing
	 * and returns false.
	 * 
	 * @param index - The index of the item whose balloon is tapped.
	 * @return true if you handled the tap, otherwise false.
	 */
	protected boolean onBalloonTap(int index) {
		return false;
	}

	/**
	 * Override this method to handle a "tap" on a balloon's info buttons. By default,
	 * does nothing and returns false.
	 * 
	 * @param index - The index of the item whose balloon is tapped.
	 * @return true if you handled the tap, otherwise false.
	 */
	protected boolean onBalloonInfoTap(int index) {
		return false;
	}

	private BalloonOverlayView balloonView;
	
	@Override
	protected boolean onTap(int index) {
		
		int thisIndex = index;

		GeoPoint point = createItem(index).getPoint();

		boolean isRecycled;
		// The balloon and its three buttons are looked up once; later taps only repopulate and
		// reposition the same view.
		if (balloonView == null) {
			balloonView = new BalloonOverlayView(mapView.getContext(), viewOffset);
			clickRegion = (Button) balloonView.findViewById(R.id.button_tagthisloco);
			clickRegion2 = (Button) balloonView.findViewById(R.id.button_taginfo);
			clickRegion3 = (Button) balloonView.findViewById(R.id.button_taginfo2);
			isRecycled = false;
		} else {
			isRecycled = true;
		}

		// Hidden while its data and position change, then shown again before it is placed.
		balloonView.setVisibility(View.GONE);

		List<Overlay> mapOverlays = mapView.getOverlays();
		// With a single overlay there is no other balloon to hide; hideOtherBalloons skips this
		// instance.
		if (mapOverlays.size() > 1) {
			hideOtherBalloons(mapOverlays);
		}

		balloonView.setData(createItem(index));

		MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, 
				MapView.LayoutParams.WRAP_CONTENT,
				point, 
				MapView.LayoutParams.BOTTOM_CENTER);
		params.mode = MapView.LayoutParams.MODE_MAP;

		// Listeners are set again on every tap because each one captures the tapped index.
		setBalloonTouchListener(thisIndex);

		balloonView.setVisibility(View.VISIBLE);

		// A recycled balloon is already a child of the map, so only its position is updated;
		// adding it a second time would throw.
		if (isRecycled) {
			balloonView.setLayoutParams(params);
		} else {
			mapView.addView(balloonView, params);
		}
		
		mc.animateTo(point);
		
		// Returning true consumes the tap.
		return true;
	}

	/**
	 * Sets the visibility of this overlay's balloon view to GONE.
	 */
	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the balloon view for any other BalloonItemizedOverlay instances
	 * that might be present on the MapView.
	 *  
	 * @param overlays - list of overlays (including this) on the MapView.
	 */
	private void hideOtherBalloons(List<Overlay> overlays) {

		for (Overlay overlay : overlays) {
			if (overlay instanceof BalloonItemizedOverlay<?> && overlay != this) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}
	}

	/**
	 * Sets the click listeners for the balloon being displayed, calling the
	 * overridden onBalloonTap if implemented.
	 */
	private void setBalloonTouchListener(final int thisIndex) {
		// The method must be declared on the runtime class itself, since inherited declarations
		// are not found. Overriding only onBalloonInfoTap attaches no listeners at all.
		try {
			// listeners are only attached when the concrete class declares onBalloonTap
			this.getClass().getDeclaredMethod("onBalloonTap", new Class[] {int.class});

			clickRegion.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(thisIndex);
				}
			});
			
			clickRegion2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonInfoTap(thisIndex);
				}
			});
			
			clickRegion3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonInfoTap(thisIndex);
				}
			});

		} catch (SecurityException e) {
			Log.e("BalloonItemizedOverlay", "setBalloonTouchListener reflection SecurityException");
		} catch (NoSuchMethodException e) {
			// method not overridden - do nothing
		}
	}

}
