/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in is not rebuilt here): logging in signs in
 * a local user with the permissions asked for and makes its token current; asking for more
 * permissions keeps the user and adds them; logging out clears the current token. Each token it
 * gives is made known to the Graph stand-in (webapi.FacebookGraph), which runs in this process.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import webapi.FacebookGraph;

public class LoginManager {
	private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;
	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) instance = new LoginManager();
		return instance;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	private void logIn(Collection<String> permissions) {
		AccessToken current = AccessToken.getCurrentAccessToken();
		Set<String> granted = new HashSet<String>(permissions);
		String userId;
		if (current != null) {
			granted.addAll(current.getPermissions());
			userId = current.getUserId();
		} else {
			userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000L));
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		FacebookGraph.issue(token, userId);
		AccessToken.setCurrentAccessToken(new AccessToken(token, userId, granted, new Date(System.currentTimeMillis() + TOKEN_LIFETIME)));
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
