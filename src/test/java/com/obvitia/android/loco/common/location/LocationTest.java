package com.obvitia.android.loco.common.location;

import static com.obvitia.android.loco.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.obvitia.android.loco.MainApplication;
import com.obvitia.android.loco.TestSupport;
import com.obvitia.android.loco.common.CommonUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.AddressGeocoder.class)
public class LocationTest {

	MainApplication app;

	@Before
	public void setUp() {
		app = (MainApplication) RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** The Android geocoder, answering with the address a test sets. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		static List<Address> addresses = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	static void address(String line) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, line);
		AddressGeocoder.addresses = Collections.singletonList(address);
	}

	int currentLocBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.obvitia.android.loco.BCAST_CURRENTLOC".equals(intent.getAction())) count++;
		}
		return count;
	}

	void receive(Intent intent) {
		new LocationReceiver().onReceive(app, intent);
	}

	@Test
	public void pollerStoresGeocodedFixAndBroadcasts() throws Exception {
		address("Unter den Linden 1");
		CommonUtils.setAppState(app, true);
		CommonUtils.startLocPoller(app);
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		waitFor(() -> {
			shadowOf(locationManager).simulateLocation(fix(52.52, 13.405));
			return CommonUtils.checkReload_currentGeoPoint(app) != null;
		});

		MyGeoPoint stored = CommonUtils.checkReload_currentGeoPoint(app);
		assertEquals("52.52,13.405", stored.getLatLng());
		assertEquals("Unter den Linden 1 ", stored.getCurrentAddress());
		waitFor(() -> currentLocBroadcasts() == 1);
		// no loco user yet: no nearby places
		assertEquals(0, stored.mSnPoiMetaList.size());

		CommonUtils.stopLocPoller(app);
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void validUserGetsTwoNearbyPlaces() throws Exception {
		TestSupport.signUp(app, "location-user");
		CommonUtils.save_currentGeoPoint(app, null);
		address("Alexanderplatz");
		receive(new Intent().putExtra(LocationPoller.EXTRA_LOCATION, fix(52.521, 13.41)));

		waitFor(() -> CommonUtils.checkReload_currentGeoPoint(app).mSnPoiMetaList.size() == 2);
		assertEquals(2, currentLocBroadcasts());
		assertTrue(CommonUtils.getWhenLoadRandomPoi(app) > 0);
	}

	@Test
	public void shortMoveAndMissingFixStoreNothing() throws Exception {
		MyGeoPoint last = new MyGeoPoint("52.52", "13.405");
		CommonUtils.save_currentGeoPoint(app, last);
		address("Somewhere");

		// about 11 m away
		receive(new Intent().putExtra(LocationPoller.EXTRA_LOCATION, fix(52.5201, 13.405)));
		receive(new Intent().putExtra(LocationPoller.EXTRA_ERROR, "Location not found"));

		assertEquals("52.52,13.405", CommonUtils.checkReload_currentGeoPoint(app).getLatLng());
		assertEquals(0, currentLocBroadcasts());
	}

	@Test
	public void noAddressAndNoInternetStillStoresPoint() throws Exception {
		AddressGeocoder.addresses = Collections.emptyList();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		receive(new Intent().putExtra(LocationPoller.EXTRA_LOCATION, fix(48.137, 11.575)));

		MyGeoPoint stored = CommonUtils.checkReload_currentGeoPoint(app);
		assertEquals("48.137,11.575", stored.getLatLng());
		assertEquals("address not available...", stored.getCurrentAddress());
		assertEquals(1, currentLocBroadcasts());
	}
}
