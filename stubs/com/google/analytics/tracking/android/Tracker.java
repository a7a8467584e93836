/*
 * Stand-in for the old Google Analytics v2 SDK's Tracker: it records what it is sent in memory
 * and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
	final String trackingId;
	String appName;
	String appVersion;
	// one line per hit, e.g. "view P_APPLOGIN"
	public final List<String> hits = new ArrayList<String>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public synchronized void sendView(String screen) {
		hits.add("view " + screen);
	}

	public synchronized void sendEvent(String category, String action, String label, Long value) {
		hits.add("event " + category + "/" + action + "/" + label + "/" + value);
	}

	public synchronized void sendSocial(String network, String action, String target) {
		hits.add("social " + network + "/" + action + "/" + target);
	}

	@Override
	public String toString() {
		return "Tracker [" + trackingId + ", " + appName + ", " + appVersion + "]";
	}
}
