/*
 * Feeds GPS fixes to the app through the shadow LocationManager, or straight into
 * LocationReceiver. It checks the stored current point and its address, the map marker, the nearby
 * places, the BCAST_CURRENTLOC broadcasts and the poller's alarm. The tests run in sequence: the
 * first drives the map and the poller end to end, and the others call the receiver directly.
 */
package com.obvitia.android.loco;

import static com.obvitia.android.loco.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.location.LocationPoller;
import com.obvitia.android.loco.common.location.LocationReceiver;
import com.obvitia.android.loco.common.location.MyGeoPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's Android geocoder has no addresses, so each fix is geocoded by the Google stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	MainApplication app;
	LocationManager locationManager;

	@Before
	public void setUp() {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled so that the poller's request for a fix can be answered.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * Counts only the broadcasts with the current-location action among all intents the app has
	 * sent.
	 */
	int currentLocBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.obvitia.android.loco.BCAST_CURRENTLOC".equals(intent.getAction())) count++;
		}
		return count;
	}

	void receive(Intent intent) {
		// Calls the receiver directly on this thread, with no broadcast delivery in between.
		new LocationReceiver().onReceive(app, intent);
	}

	// the poller asks for a fix; this one answers it once it listens
	void poll(Location fix) throws Exception {
		// The fix is simulated again on each pass, because the poller may not be listening yet.
		// The loop ends once the stored latitude equals the fix.
		waitFor(() -> {
			shadowOf(locationManager).simulateLocation(fix);
			return CommonUtils.checkReload_currentGeoPoint(app).getLatitude_asDouble() == fix.getLatitude();
		});
	}

	@Test
	public void pollerGeocodesEachFixAndMovesMapMarker() throws Exception {
		// The map needs a signed-up token, passed as the APPTOKEN extra.
		Intent intent = new Intent(app, LocoMapBrowserV2.class).putExtra("APPTOKEN", TestSupport.signUp(app, "location-user"));
		ActivityController<LocoMapBrowserV2> controller = Robolectric.buildActivity(LocoMapBrowserV2.class, intent).setup();
		LocoMapBrowserV2 map = controller.get();

		// the map started the poller: its first poll, then the alarm's
		poll(fix(52.5218, 13.4130));
		MyGeoPoint stored = CommonUtils.checkReload_currentGeoPoint(app);
		assertEquals("Alexanderplatz 1, 10178 Berlin, Germany", stored.getCurrentAddress());
		// The marker moves only after the point is stored, so this waits for the new latitude.
		waitFor(() -> map.currentLocMarker.getPosition().latitude == 52.5218);
		// a loco user also gets two nearby places
		waitFor(() -> CommonUtils.checkReload_currentGeoPoint(app).mSnPoiMetaList.size() == 2);

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Firing the next scheduled alarm starts the second poll.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		poll(fix(52.5245, 13.4021));
		assertEquals("Rosenthaler Str. 40, 10178 Berlin, Germany", CommonUtils.checkReload_currentGeoPoint(app).getCurrentAddress());
		waitFor(() -> map.currentLocMarker.getPosition().latitude == 52.5245);

		// Once the map is destroyed and the poller stopped, no alarm may remain scheduled.
		controller.pause().stop().destroy();
		CommonUtils.stopLocPoller(app);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void shortMoveAndMissingFixStoreNothing() throws Exception {
		MyGeoPoint last = new MyGeoPoint("52.52", "13.405");
		CommonUtils.save_currentGeoPoint(app, last);

		// about 11 m away
		receive(new Intent().putExtra(LocationPoller.EXTRA_LOCATION, fix(52.5201, 13.405)));
		receive(new Intent().putExtra(LocationPoller.EXTRA_ERROR, "Location not found"));

		// The short move and the error must leave the saved point unchanged and send no broadcast.
		assertEquals("52.52,13.405", CommonUtils.checkReload_currentGeoPoint(app).getLatLng());
		assertEquals(0, currentLocBroadcasts());
	}

	@Test
	public void noAddressAndNoInternetStillStoresPoint() throws Exception {
		// the geocoder stand-in knows no address near this one
		receive(new Intent().putExtra(LocationPoller.EXTRA_LOCATION, fix(53.55, 9.99)));
		// The address lookup is asynchronous here, so this waits until a point has been stored.
		waitFor(() -> CommonUtils.checkReload_currentGeoPoint(app) != null);
		assertEquals("53.55,9.99", CommonUtils.checkReload_currentGeoPoint(app).getLatLng());
		assertEquals("address not available...", CommonUtils.checkReload_currentGeoPoint(app).getCurrentAddress());

		// With no active network, the next fix is expected to skip the lookup.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		receive(new Intent().putExtra(LocationPoller.EXTRA_LOCATION, fix(48.137, 11.575)));

		// This is read without waiting, so offline the point must already be stored, with the
		// fallback address, when receive returns.
		MyGeoPoint stored = CommonUtils.checkReload_currentGeoPoint(app);
		assertEquals("48.137,11.575", stored.getLatLng());
		assertEquals("address not available...", stored.getCurrentAddress());
		// One broadcast is expected for each of the two stored points.
		assertEquals(2, currentLocBroadcasts());
	}
}
