/*
 * Stand-in for the Facebook SDK's AccessToken: a local user's token with its permissions. Setting
 * the current token tells every tracking AccessTokenTracker at once.
 */
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
	private static AccessToken currentAccessToken;

	private final String token;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
		this.token = token;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		this.expires = expires;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public Date getExpires() {
		return expires;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * Unlike the SDK, which also persists the current token, this stub keeps it only in a static
	 * field, lost when the process ends.
	 */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old;
		synchronized (AccessToken.class) {
			old = currentAccessToken;
			currentAccessToken = accessToken;
		}
		AccessTokenTracker.tell(old, accessToken);
	}

	@Override
	public String toString() {
		return "AccessToken [userId=" + userId + ", permissions=" + permissions + ", expires=" + expires + "]";
	}
}
