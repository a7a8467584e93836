/*
 * Stand-in for the old Google Analytics v2 SDK's GoogleAnalytics: hands out the recording Tracker
 * of this folder; nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private Tracker defaultTracker;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void setDefaultTracker(Tracker tracker) {
		defaultTracker = tracker;
	}

	public void setDebug(boolean debug) {
	}

	public void closeTracker(Tracker tracker) {
		if (tracker == defaultTracker) defaultTracker = null;
	}
}
