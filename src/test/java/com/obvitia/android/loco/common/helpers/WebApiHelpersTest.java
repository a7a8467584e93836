/*
 * Robolectric tests of the Loco API helpers against the local web API run by TestSupport, each
 * signing up its own user so that earlier tests do not change its results. Helpers answer through
 * Answer, which keeps either the result Bundle or the error ResponseMeta, and await polls until
 * one of them is set. The last test follows crash reports from ACRA to the server's crashReports
 * list, both a silent one and one sent after the user confirms ACRA's dialog.
 */
package com.obvitia.android.loco.common.helpers;

import static com.obvitia.android.loco.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.obvitia.android.loco.MainApplication;
import com.obvitia.android.loco.TestSupport;
import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.Interaction;
import com.obvitia.android.loco.common.models.InteractionList;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.obvitia.android.loco.common.models.SnPoiMetaList;
import com.obvitia.android.loco.common.requests.AsyncTaskExecutor;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebApiHelpersTest {

	MainApplication app;

	/** Keeps what a helper answers. */
	static class Answer extends GenericRequestListener {
		/**
		 * Only one of the two fields is expected per request: values on success, error otherwise.
		 */
		Bundle values;
		ResponseMeta error;

		@Override
		public void onComplete_wBundle(Bundle values) {
			this.values = values;
		}

		@Override
		public void onError_wMeta(ResponseMeta responseMeta) {
			error = responseMeta;
		}

		/**
		 * Returns itself so a call can chain to the field it expects; the other field is still
		 * null then.
		 */
		Answer await() throws Exception {
			waitFor(() -> values != null || error != null);
			return this;
		}
	}

	@Before
	public void setUp() {
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Each oid is followed by a space, so a check like contains("i1 ") cannot match a longer id
	 * that starts with i1.
	 */
	static String ids(InteractionList list) {
		StringBuilder ids = new StringBuilder();
		for (Interaction interaction : list.poiDataList.values()) ids.append(interaction.oid).append(' ');
		return ids.toString();
	}

	@Test
	public void exploreFindsFriendsCheckinsAndInteractionsByType() throws Exception {
		AppToken appToken = TestSupport.signUp(app, "explorer");
		LocoApiExploreHelper explore = new LocoApiExploreHelper(app, null, appToken, TestSupport.BERLIN);

		Answer friends = new Answer();
		explore.exploreFriends(friends);
		InteractionList checkins = (InteractionList) friends.await().values.getSerializable("INTERACTIONLIST");
		assertTrue(ids(checkins), ids(checkins).contains("i1 ") && ids(checkins).contains("i3 "));
		for (Interaction interaction : checkins.poiDataList.values()) {
			// Every entry from exploring friends is expected to be a checkin whose place has a
			// name.
			assertEquals("checkin", interaction.type.name());
			assertTrue(interaction.poi_meta != null && !interaction.getPoiMetaName().isEmpty());
		}

		Answer tagles = new Answer();
		// Filtering by the type tagle is expected to find i2 but not the checkin i1.
		explore.exploreInteractions("", "tagle", tagles);
		InteractionList found = (InteractionList) tagles.await().values.getSerializable("INTERACTIONLIST");
		assertTrue(ids(found).contains("i2 "));
		assertTrue(!ids(found).contains("i1 "));
	}

	@Test
	public void createdInteractionShowsInHistoryPerUserAndPerPlace() throws Exception {
		AppToken appToken = TestSupport.signUp(app, "historian");
		LocoApiInteractionHelper interactions = new LocoApiInteractionHelper(app, null, appToken, TestSupport.BERLIN);

		Answer none = new Answer();
		interactions.interactionHistory(none);
		// A new user has no history, and that is expected as an error with code 204 rather than an
		// empty list.
		assertEquals(204, none.await().error.code);

		Bundle tag = new Bundle();
		tag.putString(AppContext.API_PARAM_METAID, "p3");
		// How is sent as the string 4.0 and later read back as the Integer 4.
		tag.putString(AppContext.API_PARAM_HOW, "4.0");
		tag.putString(AppContext.API_PARAM_WHY, "good music");
		Answer created = new Answer();
		interactions.createInteraction(tag, created);
		// Waiting for the create answer is needed, or the history call could run before the
		// interaction is stored.
		created.await();

		Answer own = new Answer();
		interactions.interactionHistory(own);
		InteractionList mine = (InteractionList) own.await().values.getSerializable("INTERACTIONLIST");
		assertEquals(1, mine.size());
		assertEquals("good music", mine.getPoi(0).why);
		assertEquals(Integer.valueOf(4), mine.getPoi(0).how);

		Answer perPlace = new Answer();
		// Asking by the place id p3 instead of by user is expected to return the same new
		// interaction.
		interactions.interactionHistory("", "p3", perPlace);
		assertTrue(ids((InteractionList) perPlace.await().values.getSerializable("INTERACTIONLIST")).contains(mine.getPoi(0).oid));
	}

	@Test
	public void refusedRatingAndUnknownActionComeBackAsErrors() throws Exception {
		AppToken appToken = TestSupport.signUp(app, "refused");
		Bundle tag = new Bundle();
		tag.putString(AppContext.API_PARAM_METAID, "p1");
		Answer noRating = new Answer();
		// Without API_PARAM_HOW the interaction is expected to be refused with code 400.
		new LocoApiInteractionHelper(app, null, appToken).createInteraction(tag, noRating);
		assertEquals(400, noRating.await().error.code);

		Answer unknown = new Answer();
		// The NULL action is expected to produce only an error, whose detail contains not valid,
		// so the wait checks error alone.
		new AsyncTaskExecutor(app, AppContext.API_ACTION.NULL, unknown).execute(new Bundle());
		waitFor(() -> unknown.error != null);
		assertTrue(unknown.error.errorDetail.contains("not valid"));

		// nothing near the other end of the world
		Answer nothing = new Answer();
		// No places lie near these coordinates, so discovery is expected to answer 204.
		new LocoApiDiscoveryHelper(app, null, appToken).discoverySocial("-40.0,-120.0", "", nothing);
		assertEquals(204, nothing.await().error.code);
		Answer photos = new Answer();
		new LocoApiDiscoveryHelper(app, null, appToken).discoveryPhotos("52.52,13.405", "", photos);
		assertEquals(2, ((SnPoiMetaList) photos.await().values.getSerializable("SNPOIMETALIST")).size());
	}

	@Test
	public void silentAndUncaughtExceptionsReachWebApiAsCrashReports() throws Exception {
		TestSupport.signUp(app, "crasher");
		// Reports from earlier tests stay in the list, so this count is the index of the first new
		// report.
		int before = TestSupport.server().crashReports.size();
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom in test"));
		waitFor(() -> TestSupport.server().crashReports.size() > before);

		JsonObject report = TestSupport.server().crashReports.get(before);
		assertEquals("crasher", report.get("APP_USERID").getAsString());
		assertTrue(report.get("STACK_TRACE").getAsString().contains("boom in test"));
		// The report is expected to carry the signed-up user id, the stack trace and the location
		// as a lat,lng string.
		assertEquals("52.52,13.405", report.get("APP_WHERE").getAsString());

		// a crash is kept; the next start notifies it, and the OK of ACRA's dialog sends it
		ACRA.getErrorReporter().handleException(new IllegalStateException("crash in test"));
		ACRA.getErrorReporter().checkReportsOnApplicationStart();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's pending intent holds the intent that opens CrashReportDialog, whose
		// positive button sends the kept report.
		Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		Robolectric.buildActivity(CrashReportDialog.class, tap).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> TestSupport.server().crashReports.size() > before + 1);
		assertTrue(TestSupport.server().crashReports.get(before + 1).get("STACK_TRACE").getAsString().contains("crash in test"));
	}
}
