/*
 * Robolectric tests that drive LocoMapBrowserV2 through its own click handlers and check the
 * markers, camera, toasts, dialogs and lists that follow. Each test opens the activity through
 * open or openSignedUp, and close tears it down after the test. Filter results come back from the
 * local web API server on background tasks, so tests poll with waitFor, which idles the main
 * looper, before asserting. pick clicks one row of the header dropdown by its index, and the
 * marker and latestToast helpers read back what the map and toasts show.
 */
package com.obvitia.android.loco;

import static com.obvitia.android.loco.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.MyOverlayItem;
import com.obvitia.android.loco.common.helpers.GenericActionsHelper;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.SnPoiMeta;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocoMapBrowserTest {

	/**
	 * Row indexes of the action dropdown; pick passes them straight to getChildAt, so they must
	 * follow the order of the dropdown's children.
	 */
	static final int PLACES = 0, PHOTOS = 1, EVENTS = 2, INTERACTIONS = 3;
	// the colours of the stand-in's images
	static final int P1_88 = 0xFFF1C40F, PH1 = 0xFFC0392B, PH2_THUMBNAIL = 0xFF27AE60;

	/**
	 * Set by open and used by close; it stays null when a test never opens the map, which is why
	 * close checks it.
	 */
	ActivityController<LocoMapBrowserV2> controller;
	LocoMapBrowserV2 map;

	/**
	 * Builds the intent with the token under APPTOKEN and BERLIN under CURRENT_LOC. setup then
	 * runs the activity's lifecycle up to resume, so the map is drawn when this returns.
	 */
	LocoMapBrowserV2 open(AppToken appToken) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocoMapBrowserV2.class)
				.putExtra("APPTOKEN", appToken).putExtra("CURRENT_LOC", TestSupport.BERLIN);
		controller = Robolectric.buildActivity(LocoMapBrowserV2.class, intent).setup();
		map = controller.get();
		return map;
	}

	/**
	 * signUp also stores BERLIN as the current geopoint before the activity starts; each test
	 * passes its own userid.
	 */
	LocoMapBrowserV2 openSignedUp(String userid) throws Exception {
		return open(TestSupport.signUp(RuntimeEnvironment.getApplication(), userid));
	}

	/**
	 * Opens the dropdown the way its button would and clicks the chosen row of the latest popup
	 * window. The looper is then idled so that work the click posted has run before the test goes
	 * on.
	 */
	void pick(int row) {
		map.onClick_actionButton(map.findViewById(R.id.button_appmain_action_dropdown));
		ViewGroup dropdown = (ViewGroup) shadowOf(map.getApplication()).getLatestPopupWindow().getContentView();
		dropdown.getChildAt(row).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Returns null when no toast has been shown yet; otherwise it reads the text view with id
	 * R.id.text inside the toast's view.
	 */
	String latestToast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/**
	 * Takes the first marker whose title equals the given one, or null. The argument must not be
	 * null, since equals is called on it.
	 */
	Marker marker(String title) {
		for (Marker marker : map.mapViewV2.getMarkers()) {
			if (title.equals(marker.getTitle())) return marker;
		}
		return null;
	}

	@After
	public void close() {
		// In noDataErrorAndNoUserGiveTheirToasts the first activity is destroyed inside the test
		// and open replaces controller, so this destroys only the second one.
		if (controller != null) controller.pause().stop().destroy();
	}

	@Test
	public void dropdownPlacesDrawsMarkersFromWebApi() throws Exception {
		openSignedUp("map-places");
		// Before any filter, there is one marker and the camera sits on BERLIN's latitude from the
		// CURRENT_LOC extra.
		assertEquals(1, map.mapViewV2.getMarkers().size());
		assertEquals(52.52, map.mapViewV2.getCameraPosition().target.latitude, 1e-9);

		pick(PLACES);
		waitFor(() -> map.mSnPoiMetaList.size() == 4);

		// Four places from the list plus the one marker already shown gives five.
		assertEquals(5, map.mapViewV2.getMarkers().size());
		assertEquals("4 places found", latestToast());
		assertEquals(View.VISIBLE, map.lay_header_data_actions.getVisibility());
		assertEquals(View.VISIBLE, map.button_search.getVisibility());
		assertEquals(View.GONE, map.button_photobrowsing.getVisibility());
	}

	@Test
	public void noDataErrorAndNoUserGiveTheirToasts() throws Exception {
		// An events filter with a query that matches nothing ends in the no-data toast.
		openSignedUp("map-faults");
		map.onClick_mapFilterButton(map.getString(R.string.mapbrowser_buttontag_discovery_events), "nothing like this");
		waitFor(() -> map.getString(R.string.toast_error_nodata).equals(latestToast()));

		// A token the web API does not accept makes the friends filter end in the general error
		// toast.
		map.appToken.token = "not-a-token";
		map.onClick_mapFilterButton(map.getString(R.string.mapbrowser_buttontag_explore_friends), "");
		waitFor(() -> map.getString(R.string.toast_error_general).equals(latestToast()));
		// The first activity is destroyed here, because open overwrites controller and close would
		// otherwise miss it.
		controller.pause().stop().destroy();

		// With the stored token removed and an empty AppToken, picking interactions gives the
		// no-user toast straight away, with no waitFor, and nothing is loaded.
		CommonUtils.remove_appToken(map);
		open(new AppToken());
		pick(INTERACTIONS);
		assertEquals(map.getString(R.string.toast_error_user_nouser), latestToast());
		assertEquals(0, map.mInteractionList.size());
	}

	@Test
	public void mapControlsFlipTypeZoomAndRecentre() throws Exception {
		openSignedUp("map-controls");
		// The same button toggles the type: the first click gives satellite and the second gives
		// normal.
		map.onClick_mapModeButton(map.button_mapaction_satmode);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapViewV2.getMapType());
		map.onClick_mapModeButton(map.button_mapaction_satmode);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapViewV2.getMapType());

		float zoom = map.mapViewV2.getCameraPosition().zoom;
		// onClick_mapZoomButton picks the direction from the view's tag, so a bare view with the
		// zoom-in tag is enough. Zoom rises by exactly one step, e.g. from z to z + 1.
		View zoomIn = new View(map);
		zoomIn.setTag(map.getString(R.string.mapbrowser_buttontag_zoom_in));
		map.onClick_mapZoomButton(zoomIn);
		assertEquals(zoom + 1, map.mapViewV2.getCameraPosition().zoom, 1e-6);
	}

	@Test
	public void currentLocationBroadcastMovesMarkerAndShowsNearbyPopup() throws Exception {
		openSignedUp("map-broadcast");
		// The point is saved before the broadcast because the broadcast intent carries no extras.
		// The activity reads the saved point, moves currentLocMarker to 52.53 and offers its one
		// nearby place in poiAlertAction.
		com.obvitia.android.loco.common.location.MyGeoPoint moved =
				new com.obvitia.android.loco.common.location.MyGeoPoint("52.53", "13.41");
		SnPoiMeta nearby = new SnPoiMeta();
		nearby.oid = "p9";
		nearby.setSnMeta(com.obvitia.android.loco.common.models.BaseMeta.SN.foursquare,
				com.obvitia.android.loco.common.models.BaseMeta.Suffix._name, "Corner Cafe");
		moved.mSnPoiMetaList.addPoi(nearby);
		CommonUtils.save_currentGeoPoint(map, moved);

		map.sendBroadcast(new Intent("com.obvitia.android.loco.BCAST_CURRENTLOC"));
		waitFor(() -> map.poiAlertAction != null && map.poiAlertAction.isActionVisible());

		assertEquals(52.53, map.currentLocMarker.getPosition().latitude, 1e-9);
		assertEquals("Are you at Corner Cafe?", map.poiAlertAction.getActionItem(0).getTitle());
	}

	@Test
	public void listPickCentresRowAndTextSearchFindsTitle() throws Exception {
		openSignedUp("map-list");
		pick(PLACES);
		waitFor(() -> map.mSnPoiMetaList.size() == 4);

		// The list button opens pickPoiDialog. Clicking row 1 centres the camera on the second
		// place and opens its info window.
		map.onClick_actionButton(map.button_listview);
		ListView rows = map.pickPoiDialog.getListView();
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		SnPoiMeta second = map.mSnPoiMetaList.getPoi(1);
		assertEquals(second.lat, map.mapViewV2.getCameraPosition().target.latitude, 1e-9);
		assertEquals(second.getPoiName(), map.mapViewV2.getInfoWindowMarker().getTitle());

		// the header's text-search button shows the search row, whose button searches the titles
		View searchText = map.lay_header_data_actions.findViewWithTag(map.getString(R.string.mapbrowser_buttontag_searchtext));
		// Both buttons are found by tag, not id; the search button lives in lay_search_actions,
		// which the text-search button shows.
		View search = map.lay_search_actions.findViewWithTag(map.getString(R.string.mapbrowser_buttontag_searchinput));
		searchText.performClick();
		assertEquals(View.VISIBLE, map.lay_search_actions.getVisibility());
		// The upper-case query still finds "Book Corner", so title matching ignores case. A hit
		// hides the search row and centres the camera on 52.523.
		map.input_search.setText("BOOK CORNER");
		search.performClick();
		assertEquals(View.GONE, map.lay_search_actions.getVisibility());
		assertEquals("Book Corner", map.mapViewV2.getInfoWindowMarker().getTitle());
		assertEquals(52.523, map.mapViewV2.getCameraPosition().target.latitude, 1e-9);
		searchText.performClick();
		// Text of only spaces counts as empty and gives a toast instead of a search.
		map.input_search.setText("  ");
		search.performClick();
		assertEquals("search text can not be empty!", latestToast());
	}

	@Test
	public void categoryPickRunsFilterAgain() throws Exception {
		openSignedUp("map-what");
		pick(PLACES);
		waitFor(() -> map.mSnPoiMetaList.size() == 4);

		// The search button opens pickWhatDialog. Its row 2 is "Coffee", and clicking it runs the
		// places filter again, which leaves one place.
		map.onClick_searchButton(map.button_search);
		ListView rows = map.pickWhatDialog.getListView();
		assertEquals("Coffee", ((android.widget.TextView) rows.getAdapter().getView(2, null, rows)
				.findViewById(R.id.txt_mainTxt)).getText().toString());
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		waitFor(() -> map.mSnPoiMetaList.size() == 1);
		assertEquals("Cafe Lindenblatt", map.mSnPoiMetaList.getPoi(0).getPoiName());
	}

	@Test
	public void infoWindowClickOpensCreateInteraction() throws Exception {
		openSignedUp("map-info");
		pick(PLACES);
		waitFor(() -> map.mSnPoiMetaList.size() == 4);

		// The info window fills its title at once, but the image loads in the background, hence
		// the wait on its colour.
		map.mapViewV2.clickMarker(marker("Cafe Lindenblatt"));
		View window = map.mapViewV2.getInfoWindow();
		assertEquals("Cafe Lindenblatt", ((android.widget.TextView) window.findViewById(R.id.balloon_item_title)).getText().toString());
		// the place's image, from the web API stand-in
		waitFor(() -> TestSupport.colour(window.findViewById(R.id.img_community_real)) == P1_88);
		// Clicking the window opens CreateInteractionView for the selected place, showing the same
		// image.
		map.mapViewV2.clickInfoWindow();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CreateInteractionView);
		CreateInteractionView create = (CreateInteractionView) ShadowDialog.getLatestDialog();
		assertEquals("Cafe Lindenblatt", create.selectedSnPoiMeta.getPoiName());
		assertEquals(P1_88, TestSupport.colour(create.findViewById(R.id.img_community_real)));

		// The window of currentLocMarker leads to a place marked as a user-defined location rather
		// than a listed one.
		map.mapViewV2.clickMarker(map.currentLocMarker);
		map.mapViewV2.clickInfoWindow();
		assertTrue(((CreateInteractionView) ShadowDialog.getLatestDialog()).selectedSnPoiMeta.isUserDefinedLoc);
	}

	@Test
	public void interactionsShowTheirPlaceLineAndTagFromPhotoBrowsing() throws Exception {
		openSignedUp("map-interactions");
		pick(INTERACTIONS);
		// markersHolder maps a marker's id to its MyOverlayItem; only the marker whose interaction
		// has oid "i2" is clicked.
		waitFor(() -> map.mInteractionList.size() >= 3);
		for (Marker marker : map.mapViewV2.getMarkers()) {
			MyOverlayItem item = map.markersHolder.get(marker.getId());
			if (item.mInteraction != null && "i2".equals(item.mInteraction.oid)) map.mapViewV2.clickMarker(marker);
		}
		View poiLine = map.mapViewV2.getInfoWindow().findViewById(R.id.balloon_item_snippet_poi);
		assertEquals(View.VISIBLE, poiLine.getVisibility());

		// browsing the interactions' photos rates and tags the one shown
		map.onClick_actionButton(map.button_photobrowsing);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		PhotoBrowsingView view = (PhotoBrowsingView) ShadowDialog.getLatestDialog();
		// Photo browsing opened from interactions starts with no selected place.
		assertNull(view.selectedSnPoiMeta);
		// Rating with the left button and then tagging ends when the application holds an
		// interactionResultDialog.
		view.button_left_HotOrNot.performClick();
		view.button_tagThisLoco.performClick();
		waitFor(() -> ((MainApplication) map.getApplication()).interactionResultDialog != null);
		view.dismiss();

		// a place's window has no place line of its own
		pick(PLACES);
		waitFor(() -> map.mSnPoiMetaList.size() == 4);
		map.mapViewV2.clickMarker(marker("Cafe Lindenblatt"));
		assertEquals(View.GONE, poiLine.getVisibility());
	}

	@Test
	public void beforeTheFirstFixFiltersStillLoad() throws Exception {
		// clearCacheFu wipes the geopoint that signUp stored, and the intent has no CURRENT_LOC,
		// so the map starts without a location.
		AppToken appToken = TestSupport.signUp(RuntimeEnvironment.getApplication(), "map-nofix");
		CommonUtils.clearCacheFu(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(LocoMapBrowserV2.class, new Intent(RuntimeEnvironment.getApplication(),
				LocoMapBrowserV2.class).putExtra("APPTOKEN", appToken)).setup();
		map = controller.get();
		assertNull(map.currentGeoPoint);

		// with no where, the web API answers with places anywhere
		pick(PLACES);
		waitFor(() -> map.mSnPoiMetaList.size() > 0);
		// Without a current location, buildPoiFromCurrentLoc returns null.
		assertNull(new GenericActionsHelper(map, map, appToken, null).buildPoiFromCurrentLoc());
	}

	@Test
	public void photoBrowsingShowsStandInImagesSwipesAndTags() throws Exception {
		openSignedUp("map-photos");
		// The photos filter yields two entries; the first, "ph1", is selected, and gallery child 1
		// holds the second one's thumbnail.
		pick(PHOTOS);
		waitFor(() -> map.mSnPoiMetaList.size() == 2);
		map.onClick_actionButton(map.button_photobrowsing);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		PhotoBrowsingView view = (PhotoBrowsingView) ShadowDialog.getLatestDialog();

		assertEquals("ph1", view.selectedSnPoiMeta.oid);
		waitFor(() -> TestSupport.colour(view.mainFotoViewFu) == PH1);
		android.widget.ImageView thumbnail = (android.widget.ImageView) view.fotoGallery.getChildAt(1);
		waitFor(() -> TestSupport.colour(thumbnail) == PH2_THUMBNAIL);

		// a swipe to the left on the main photo
		long now = android.os.SystemClock.uptimeMillis();
		view.mainFotoViewFu.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 300, 100, 0));
		view.mainFotoViewFu.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 30, android.view.MotionEvent.ACTION_MOVE, 200, 100, 0));
		view.mainFotoViewFu.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 60, android.view.MotionEvent.ACTION_UP, 20, 100, 0));
		assertTrue(view.viewFlipper.getInAnimation() == view.slideLeftIn);

		view.button_left_HotOrNot.performClick();
		view.button_tagThisLoco.performClick();
		waitFor(() -> ((MainApplication) map.getApplication()).interactionResultDialog != null);

		// seen again: straight from the image cache
		view.dismiss();
		// After one idle, with no waitFor, the main photo already shows PH1, because the bitmap
		// comes from the image cache.
		map.onClick_actionButton(map.button_photobrowsing);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(PH1, TestSupport.colour(((PhotoBrowsingView) ShadowDialog.getLatestDialog()).mainFotoViewFu));
	}

	@Test
	public void logoutDeauthorizesTokenAndReturnsIsLogout() throws Exception {
		AppToken appToken = TestSupport.signUp(RuntimeEnvironment.getApplication(), "map-logout");
		open(appToken);
		// Menu item 11 raises an AlertDialog; its positive button starts the logout, and the
		// activity finishes once it is done.
		map.onOptionsItemSelected(new RoboMenuItem(11));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> map.isFinishing());

		// The result carries isLogout, the stored token has no userid, and the Facebook access
		// token is cleared.
		assertTrue(shadowOf(map).getResultIntent().getBooleanExtra("isLogout", false));
		assertNull(CommonUtils.checkReload_appToken(map).userid);
		assertNull(com.facebook.AccessToken.getCurrentAccessToken());
		// the old token no longer opens the user's data
		final com.obvitia.android.loco.common.models.ResponseMeta[] refused = new com.obvitia.android.loco.common.models.ResponseMeta[1];
		// The old token is sent again; the web API refuses it with code 401.
		new com.obvitia.android.loco.common.helpers.LocoApiUserHelper(map, null, appToken).getAppUser("", "",
				new com.obvitia.android.loco.common.listeners.GenericRequestListener() {
					@Override
					public void onError_wMeta(com.obvitia.android.loco.common.models.ResponseMeta meta) {
						refused[0] = meta;
					}
				});
		waitFor(() -> refused[0] != null);
		assertEquals(401, refused[0].code);
	}
}
