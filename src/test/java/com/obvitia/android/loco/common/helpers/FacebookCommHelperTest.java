package com.obvitia.android.loco.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.obvitia.android.loco.TestSupport;
import com.obvitia.android.loco.common.listeners.GenericDialogListener;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.models.AppToken;
import com.obvitia.android.loco.common.models.BaseMeta;
import com.obvitia.android.loco.common.models.FacebookUser;
import com.obvitia.android.loco.common.models.FacebookUserList;
import com.obvitia.android.loco.common.oauth2login.FacebookOAuthDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookCommHelperTest {

	@Test
	public void parsesProfileAndSortedFriends() {
		// A fully set-up activity is passed as both constructor arguments.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FacebookCommHelper helper = new FacebookCommHelper(activity, activity);

		// The profile sits under the fbresult key, with the location as a nested object whose name
		// is expected in toString.
		FacebookUser me = helper.parseFacebookUserMe("{\"fbresult\":{\"id\":\"42\",\"name\":\"Mia Muster\","
				+ "\"location\":{\"id\":\"7\",\"name\":\"Berlin\"}}}");
		assertEquals("42", me.getId());
		assertEquals("Mia Muster", me.getName());
		assertTrue(me.toString().contains("http://127.0.0.1:8787/graph/42/picture"));
		assertTrue(me.toString().contains("locationName=Berlin"));

		// The entry without an id is expected to be dropped, and the rest ordered by name, so
		// Adam, given last, comes first.
		List<FacebookUser> friends = helper.parseFacebookUser("{\"data\":[{\"id\":\"3\",\"name\":\"zoe\"},"
				+ "{\"name\":\"no id\"},{\"id\":\"1\",\"name\":\"Adam\"}]}");
		assertEquals(2, friends.size());
		assertEquals("Adam", friends.get(0).getName());
		assertEquals("zoe", friends.get(1).getName());

		// Input that is not JSON and an empty data array both yield an empty list rather than an
		// exception.
		assertEquals(0, helper.parseFacebookUser("not json").size());
		assertEquals(0, helper.parseFacebookUser("{\"data\":[]}").size());
		assertTrue(!helper.startSingleSignOn());
	}

	@Test
	public void graphRoundTripProfileFriendsAndLogout() throws Exception {
		TestSupport.server();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Logging out first makes the stub LoginManager create a new user with a fresh id, instead
		// of keeping the current user and merging permissions.
		LoginManager.getInstance().logOut();
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
		AccessToken token = AccessToken.getCurrentAccessToken();
		// Slot 0 takes the profile answer, slot 1 the friends list and slot 2 the logout result.
		final Bundle[] answers = new Bundle[3];

		// Both requests start before any waiting, so they may finish in either order, and the wait
		// needs both slots.
		new FacebookCommHelper(activity, activity).loadMeProfile(token.getToken(), "5183", true, listener(answers, 0));
		new FacebookCommHelper(activity, activity).loadFriendsList(token.getToken(), listener(answers, 1));
		TestSupport.waitFor(() -> answers[0] != null && answers[1] != null);
		FacebookUser me = (FacebookUser) answers[0].getSerializable("FBUSER");
		assertEquals(token.getUserId(), me.getId());
		assertEquals("user" + token.getUserId(), me.getName());
		FacebookUserList friends = (FacebookUserList) answers[1].getSerializable("FBUSERLIST");
		assertEquals("anna", friends.getFacebookUser("friend-anna").getName());
		assertNull(friends.getFacebookUser(token.getUserId()));

		// The logout helper reads the Facebook token from an AppToken stored under the facebook
		// network and _token suffix.
		AppToken appToken = new AppToken();
		appToken.setSnTokenItem(BaseMeta.SN.facebook, BaseMeta.Suffix._token, token.getToken());
		new FacebookCommHelper(activity, activity, appToken).doFacebookLogout(listener(answers, 2));
		TestSupport.waitFor(() -> answers[2] != null);
		assertEquals("OK", answers[2].getString("SUCCESS"));

		// the expired token gets Graph's error, so no user comes back
		answers[0] = null;
		// The same token is reused after logout, and the answer is still a Bundle, but its
		// FacebookUser has a null id.
		new FacebookCommHelper(activity, activity).loadMeProfile(token.getToken(), "5183", true, listener(answers, 0));
		TestSupport.waitFor(() -> answers[0] != null);
		assertNull(((FacebookUser) answers[0].getSerializable("FBUSER")).getId());
	}

	/**
	 * Each listener writes only its own index, so parallel requests never share a slot; only
	 * onComplete_wBundle is overridden, so an error answer leaves the slot null.
	 */
	static GenericRequestListener listener(final Bundle[] answers, final int index) {
		return new GenericRequestListener() {
			@Override
			public void onComplete_wBundle(Bundle values) {
				answers[index] = values;
			}
		};
	}

	@Test
	public void oauthRedirectHandsTokenOrCancel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Bundle[] completed = new Bundle[1];
		final boolean[] cancelled = new boolean[1];
		GenericDialogListener listener = new GenericDialogListener() {
			@Override
			public void onComplete(Bundle values) {
				completed[0] = values;
			}

			@Override
			public void onCancel() {
				cancelled[0] = true;
			}
		};
		FacebookOAuthDialog dialog = new FacebookOAuthDialog(activity, "https://m.facebook.com/dialog/oauth/", listener);
		dialog.show();
		// Running pending main-looper work lets the shown dialog build its views, so the WebView
		// exists before it is searched for.
		shadowOf(Looper.getMainLooper()).idle();
		WebView webView = findWebView(dialog.getWindow().getDecorView());
		WebViewClient client = shadowOf(webView).getWebViewClient();

		client.onPageFinished(webView, "https://m.facebook.com/login.php");
		assertTrue(dialog.isShowing());
		// Parameters come from the part after the hash; %20 is expected to decode to a space, and
		// the dialog to close after reporting.
		client.onPageFinished(webView, "fbconnect://success/#access_token=abc%20d&expires_in=5183");
		assertNotNull(completed[0]);
		assertEquals("abc d", completed[0].getString("access_token"));
		assertEquals("5183", completed[0].getString("expires_in"));
		assertTrue(!dialog.isShowing());

		FacebookOAuthDialog denied = new FacebookOAuthDialog(activity, "https://m.facebook.com/dialog/oauth/", listener);
		denied.show();
		shadowOf(Looper.getMainLooper()).idle();
		WebView deniedView = findWebView(denied.getWindow().getDecorView());
		// A redirect whose query carries error and error_reason is expected to end in onCancel,
		// not onComplete.
		shadowOf(deniedView).getWebViewClient().onPageFinished(deniedView, "fbconnect://success?error_reason=user_denied&error=access_denied");
		assertTrue(cancelled[0]);
	}

	/**
	 * Depth-first search that returns the view itself if it is a WebView, else the first match
	 * among children in index order, or null when there is none.
	 */
	static WebView findWebView(android.view.View view) {
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
