/*
 * Two Robolectric tests. The first drives BalloonItemizedOverlay through a minimal subclass on a
 * MapView and checks the single balloon view that each tap fills. The second posts a notification
 * through NotifierHelper, inspects it through the shadow NotificationManager, and then clears it.
 */
package com.obvitia.android.loco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.MyOverlayItem;
import com.obvitia.android.loco.common.NotifierHelper;
import com.obvitia.android.loco.common.models.SnPoiMeta;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BalloonAndNotificationTest {

	/**
	 * Serves a fixed item list to the overlay and records which balloon reported a tap.
	 */
	static class Places extends BalloonItemizedOverlay<MyOverlayItem> {
		final List<MyOverlayItem> items;
		/**
		 * Stays at -1 until onBalloonTap is called.
		 */
		int tapped = -1;

		Places(Drawable marker, MapView mapView, List<MyOverlayItem> items) {
			super(marker, mapView);
			this.items = items;
		}

		@Override
		protected MyOverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		protected boolean onBalloonTap(int index) {
			tapped = index;
			return true;
		}
	}

	@Test
	public void tapShowsOneBalloonWithItemData() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView mapView = new MapView(activity);
		// GeoPoint takes microdegrees, so 52520000 and 13405000 are 52.52 and 13.405 degrees.
		MyOverlayItem here = new MyOverlayItem(new GeoPoint(52520000, 13405000), "You are here", "Unter den Linden");
		// The current-location flag is what the test expects to hide the taginfo button on this
		// item's balloon.
		here.setIsCurrentLoc(true);
		MyOverlayItem cafe = new MyOverlayItem(new GeoPoint(52520500, 13409000), "Cafe Lindenblatt", "ca 276 meters");
		// Unlike the first item, this one carries a SnPoiMeta with a filter, and the test expects
		// its balloon to show the taginfo button.
		cafe.mSnPoiMeta = new SnPoiMeta();
		cafe.mSnPoiMeta.FILTER = AppContext.FILTER.DISCOVERY_SOCIAL;
		Places overlay = new Places(new ColorDrawable(), mapView, Arrays.asList(here, cafe));
		mapView.getOverlays().add(overlay);

		// Tapping item 0 is expected to add the balloon as the map's only child and to center the
		// map on that item's point.
		overlay.onTap(0);
		assertEquals(1, mapView.getChildCount());
		View balloon = mapView.getChildAt(0);
		assertEquals("You are here", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals(View.GONE, balloon.findViewById(R.id.button_taginfo).getVisibility());
		assertEquals(here.getPoint(), mapView.getMapCenter());

		// The second tap must reuse the same balloon view: the child count stays at one, and the
		// view fetched earlier now shows the second item's title.
		overlay.onTap(1);
		assertEquals(1, mapView.getChildCount());
		assertEquals("Cafe Lindenblatt", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		assertEquals(View.VISIBLE, balloon.findViewById(R.id.button_taginfo).getVisibility());
		// The tag button on the balloon must reach onBalloonTap with the index of the item shown,
		// here 1.
		balloon.findViewById(R.id.button_tagthisloco).performClick();
		assertEquals(1, overlay.tapped);
	}

	@Test
	public void notificationIsPostedWithItsLayoutAndCleared() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		NotifierHelper.sendNotification(activity, LoginActivity.class, "3 places nearby", "tap to see them", 3, true, true);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The notification must use the app's own layout, the count of 3, the title and text, and
		// a content intent that opens LoginActivity.
		assertEquals(R.layout.notification_layout, notification.contentView.getLayoutId());
		assertEquals(3, notification.number);
		assertEquals("3 places nearby", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("tap to see them", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(LoginActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("3 places nearby", notification.tickerText.toString());

		// clear must remove every notification posted by the app.
		NotifierHelper.clear(activity);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}
}
