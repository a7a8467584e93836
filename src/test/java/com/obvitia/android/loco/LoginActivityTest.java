/*
 * Robolectric tests of LoginActivity against the local web API server and Facebook login. launch
 * ensures the server is running and logs Facebook out before building the activity, so each test
 * starts on the connect layout. The tests cover sign-in through to starting the map for result
 * with code 40, an API refusal, and the results the map sends back on logout and on back. They
 * also cover the web pages and store link opened from the menu.
 */
package com.obvitia.android.loco;

import static com.obvitia.android.loco.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.facebook.login.LoginManager;
import com.obvitia.android.loco.common.CommonUtils;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.BaseMeta;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	ActivityController<LoginActivity> controller;
	LoginActivity activity;

	@Before
	public void launch() throws Exception {
		TestSupport.server();
		LoginManager.getInstance().logOut();
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void signInGetsAppTokenAndOpensMap() throws Exception {
		// On first launch the tip is added as the last child of lay_wrapper; a second launch shows
		// only the one child, so the tip appears once.
		assertEquals(View.VISIBLE, activity.lay_userConnect.getVisibility());
		// the one-time tip over the Facebook button
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.view.ViewGroup wrapper = activity.findViewById(R.id.lay_wrapper);
		assertTrue(wrapper.getChildAt(wrapper.getChildCount() - 1) instanceof com.obvitia.android.loco.common.PopoverView);
		ActivityController<LoginActivity> second = Robolectric.buildActivity(LoginActivity.class).setup();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, ((android.view.ViewGroup) second.get().findViewById(R.id.lay_wrapper)).getChildCount());
		second.pause().stop().destroy();

		// The click runs the Facebook login and the app token request; mainActivityIntent is set
		// when both are done.
		activity.button_connect_facebook.performClick();
		waitFor(() -> activity.mainActivityIntent != null);

		AppToken stored = CommonUtils.checkReload_appToken(activity);
		assertTrue(CommonUtils.isValid_LocoUser(stored, activity));
		assertFalse(stored.getSnTokenItem(BaseMeta.SN.facebook, BaseMeta.Suffix._token).isEmpty());
		assertEquals(View.VISIBLE, activity.lay_userProfile.getVisibility());
		// The map is started for result with request code 40 and the stored token under APPTOKEN.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LocoMapBrowserV2.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(40, started.requestCode);
		assertEquals(stored.token, ((AppToken) started.intent.getSerializableExtra("APPTOKEN")).token);

		// the profile picture, from the Graph stand-in
		assertEquals("http://127.0.0.1:8787/graph/" + stored.userid + "/picture?type=normal", activity.img_userPicture.getImageUrl());
		// The picture URL is built from the user's id; the bitmap arrives later, hence the wait.
		waitFor(() -> activity.img_userPicture.getDrawable() instanceof BitmapDrawable);
		assertEquals(0xFF7F8C8D, ((BitmapDrawable) activity.img_userPicture.getDrawable()).getBitmap().getPixel(1, 1));
	}

	@Test
	public void apiErrorResetsToken() throws Exception {
		// without a Facebook token the web API refuses to make an app token
		activity.appToken = new AppToken();
		activity.createUpdateAppToken();
		waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals(View.VISIBLE, activity.lay_userConnect.getVisibility());
		assertTrue(CommonUtils.checkReload_appToken(activity).userid == null);
		assertTrue(activity.mainActivityIntent == null);
	}

	@Test
	public void logoutFromMapShowsConnectLayoutAndSignInOpensMapAgain() throws Exception {
		activity.button_connect_facebook.performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		shadowOf(activity).getNextStartedActivityForResult();

		// what the map's logout leaves behind
		LoginManager.getInstance().logOut();
		CommonUtils.remove_appToken(activity);
		activity.onActivityResult(40, Activity.RESULT_OK, new Intent().putExtra("isLogout", true));
		assertEquals(View.VISIBLE, activity.lay_userConnect.getVisibility());
		assertFalse(activity.isFinishing());

		activity.button_connect_facebook.performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertEquals(LocoMapBrowserV2.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void backFromMapClosesLoginScreen() throws Exception {
		// Back on the map sets RESULT_OK with action "MAINACTIVITY"; handed to the login screen as
		// result 40, it finishes it.
		AppToken appToken = TestSupport.signUp(activity, "login-back");
		ActivityController<LocoMapBrowserV2> map = Robolectric.buildActivity(LocoMapBrowserV2.class,
				new Intent(activity, LocoMapBrowserV2.class).putExtra("APPTOKEN", appToken)).setup();
		map.get().onBackPressed();
		Intent result = shadowOf(map.get()).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(map.get()).getResultCode());
		assertEquals("MAINACTIVITY", result.getAction());
		map.pause().stop().destroy();

		activity.onActivityResult(40, Activity.RESULT_OK, result);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuOpensWebPagesAndStore() {
		// Items 10, 14 and 13 each start a view intent for a web page. Item 12 starts one whose
		// data holds the app's package name.
		activity.onOptionsItemSelected(new RoboMenuItem(10));
		assertEquals("http://www.app.example/about", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.onOptionsItemSelected(new RoboMenuItem(14));
		assertEquals("http://www.app.example/faq", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.onOptionsItemSelected(new RoboMenuItem(13));
		assertEquals("http://www.app.example/terms", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.onOptionsItemSelected(new RoboMenuItem(12));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertNotNull(store);
		assertTrue(store.getDataString().contains("com.obvitia.android.loco"));
	}
}
