/*
 * Checks model rules under Robolectric: geo point distance, formatting and range checks,
 * per-network fallbacks for place names and images, lists that replace entries by oid, and
 * detection of a changed location.
 */
package com.obvitia.android.loco.common.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvitia.android.loco.common.location.MyGeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

	@Test
	public void geoPointDistanceValidityAndEmptiness() {
		MyGeoPoint berlin = new MyGeoPoint("52.52", "13.405");
		// 0.00376 degrees of longitude at latitude 52.52 is about 0.00376 × 111,320 m × cos 52.52°
		// ≈ 255 m, within a 2 m tolerance.
		assertEquals(255, berlin.getDistanceMeters(new MyGeoPoint("52.52", "13.40876")), 2);
		assertEquals("52.52,13.405", berlin.getLatLng());
		assertTrue(new MyGeoPoint("0", "13.4").isEmptyLatLng());
		assertTrue(new MyGeoPoint("0.0", "0.0").isDefaultPoint());
		try {
			new MyGeoPoint("91", "0");
			// An AssertionError is not an IllegalArgumentException, so the catch lets it through
			// and the test fails if the constructor accepts 91.
			throw new AssertionError("a latitude over 90 is refused");
		} catch (IllegalArgumentException expected) {
		}
		// 52.52 × 1,000,000 gives 52,520,000.
		assertEquals(52520000, berlin.createGeoPoint_fromThis().getLatitudeE6());
	}

	@Test
	public void placeNameAndImageFallBackByNetwork() {
		SnPoiMeta place = new SnPoiMeta();
		place.setSnMeta(BaseMeta.SN.facebook, BaseMeta.Suffix._name, "Facebook Name");
		place.setSnMeta(BaseMeta.SN.foursquare, BaseMeta.Suffix._image_url, "https://img.example/x_256.png");
		assertEquals("Facebook Name", place.getPoiName());
		// For the small image the _256 suffix of the Foursquare URL is expected to become _88.
		assertEquals("https://img.example/x_88.png", place.getPoiImageUrl(true));
		assertEquals("https://img.example/x_256.png", place.getPoiImageUrl(false));
		place.setSnMeta(BaseMeta.SN.foursquare, BaseMeta.Suffix._name, "Foursquare Name");
		assertEquals("Foursquare Name", place.getPoiName());

		Interaction interaction = new Interaction();
		interaction.poi_meta = place;
		interaction.setSnInteractionMeta(BaseMeta.SN.facebook, BaseMeta.Suffix._userid, "42");
		// A Facebook user id on the interaction is expected to win over the place's image, giving
		// that user's large Graph picture.
		assertEquals("http://127.0.0.1:8787/graph/42/picture?type=large", interaction.getPoiImageUrl(false));
		assertEquals("Foursquare Name", interaction.getPoiName());
	}

	@Test
	public void listsKeepOrderAndReplaceByOid() {
		SnPoiMetaList list = new SnPoiMetaList();
		for (String id : new String[] { "a", "b", "a" }) {
			SnPoiMeta poi = new SnPoiMeta();
			poi.oid = id;
			// Each name records the size at insertion: a0, b1, then a2 for the repeated a.
			poi.setSnMeta(BaseMeta.SN.loco, BaseMeta.Suffix._name, id + list.size());
			list.addPoi(poi);
		}
		assertEquals(2, list.size());
		assertEquals("a", list.getPoiId(0));
		// The second a replaced the first in place, so slot 0 keeps oid a but holds the name a2.
		assertEquals("a2", list.getPoi(0).getSnMeta(BaseMeta.SN.loco, BaseMeta.Suffix._name));
		assertEquals("", list.getPoiId(5));

		BaseLocations location = new BaseLocations();
		// Before any location is set, nothing counts as new.
		assertFalse(location.isNewLocation(52.5, 13.4));
		location.setLocation(52.5, 13.4);
		assertFalse(location.isNewLocation(52.50, 13.4));
		assertTrue(location.isNewLocation(52.6, 13.4));
		BaseMeta.GeoSpan span = new BaseMeta.GeoSpan();
		span.setLocation(52.5, 13.4);
		span.setLocation(52.6, 13.4);
		assertEquals("52.6,13.4", span.getLatLng());
		assertEquals(BaseMeta.SN.foursquare, BaseMeta.containsSN("foursquare_token"));
		assertEquals(null, BaseMeta.getInteractionType("dance"));
	}
}
