/*
 * Robolectric tests of UserProfileView as MainApplication.displayUserProfileView opens it over a
 * plain activity with data from the local web API. One test first creates an interaction so the
 * profile lists it, counts it in the stats, caches the user and loads the picture. Another shows a
 * user with no interactions, then a cached AppUser read without waiting. A last test checks that
 * TimelineAdapter resets the avatar when it reuses a row.
 */
package com.obvitia.android.loco;

import static com.obvitia.android.loco.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.TimelineAdapter;
import com.obvitia.android.loco.common.TimelineEntry;
import com.obvitia.android.loco.common.helpers.LocoApiInteractionHelper;
import com.obvitia.android.loco.common.listeners.GenericDialogListener;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.AppUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserProfileViewTest {

	Activity activity;
	MainApplication app;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		app = (MainApplication) activity.getApplication();
	}

	/**
	 * Passes the token and BERLIN as APPTOKEN and CURRENT_LOC with request code 84 and an empty
	 * listener, then takes the dialog that was just shown.
	 */
	UserProfileView open(AppToken appToken) {
		Bundle params = new Bundle();
		params.putSerializable("APPTOKEN", appToken);
		params.putSerializable("CURRENT_LOC", TestSupport.BERLIN);
		app.displayUserProfileView(activity, activity, 84, params, new GenericDialogListener() {});
		return (UserProfileView) ShadowDialog.getLatestDialog();
	}

	String stats(UserProfileView view) {
		return ((TextView) view.findViewById(R.id.tv_userstats)).getText().toString();
	}

	@Test
	public void profileListsInteractionsFromWebApiAndCachesUser() throws Exception {
		AppToken appToken = TestSupport.signUp(app, "profile-user");
		// One interaction on place p1 rated 5.0 and shared to loco and facebook; the profile is
		// opened only after the web API has answered, so the interaction is there to list.
		Bundle tag = new Bundle();
		tag.putString("metaid", "p1");
		tag.putString("how", "5.0");
		tag.putString("share", "loco,facebook");
		final boolean[] done = new boolean[1];
		new LocoApiInteractionHelper(app, activity, appToken).createInteraction(tag, new GenericRequestListener() {
			@Override
			public void onComplete_wBundle(Bundle values) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);

		UserProfileView view = open(appToken);
		// thumbs is set once the profile data has loaded, which is when the list and stats can be
		// read.
		waitFor(() -> view.thumbs != null);
		assertEquals(appToken.username, ((TextView) view.findViewById(R.id.tv_username)).getText().toString());
		assertEquals(1, view.listview_interactions.getAdapter().getCount());
		// The single facebook share shows as a count of 1; the stats text is the assertion message
		// so a mismatch prints it.
		assertTrue(stats(view), stats(view).contains("facebook_tagle : 1"));
		assertNotNull(CommonUtils.checkReload_appUser(app));
		// the user's picture, from the Graph stand-in
		waitFor(() -> TestSupport.colour(view.findViewById(R.id.img_community_real)) == 0xFF7F8C8D);
	}

	@Test
	public void cachedUserAndUserWithoutInteractions() throws Exception {
		AppToken appToken = TestSupport.signUp(app, "profile-none");
		// from the web API: no interactions yet
		UserProfileView view = open(appToken);
		waitFor(() -> stats(view).contains("NO interactions yet"));
		view.dismiss();

		// A saved AppUser is shown at once: the stats are read with no waitFor, and appUser is the
		// cached object or carries its name.
		AppUser cached = new AppUser();
		cached.userid = appToken.userid;
		cached.username = "cached name";
		CommonUtils.save_appUser(app, cached);
		UserProfileView again = open(appToken);
		assertEquals("NO interactions yet..!", stats(again));
		assertTrue(again.appUser == cached || "cached name".equals(again.appUser.username));
	}

	@Test
	public void recycledRowShowsTheNextEntrysAvatar() {
		// Entry "a" has no picture URL and entry "b" has one. Reusing the row of "a" for "b" must
		// show the avatar again, so the adapter sets its visibility on every call.
		TimelineAdapter adapter = new TimelineAdapter(activity, activity, R.layout.dialog_userprofile_row, java.util.Arrays.asList(
				new TimelineEntry("a", "", "no picture", "", ""),
				new TimelineEntry("b", "", "a picture", "", "http://127.0.0.1:8787/images/p1_88.png")));
		android.view.View row = adapter.getView(0, null, null);
		assertEquals(android.view.View.GONE, row.findViewById(R.id.avatar).getVisibility());
		assertEquals(android.view.View.VISIBLE, adapter.getView(1, row, null).findViewById(R.id.avatar).getVisibility());
	}
}
