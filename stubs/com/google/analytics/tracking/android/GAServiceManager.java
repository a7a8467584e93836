/*
 * Stand-in for the old Google Analytics v2 SDK's GAServiceManager: a dispatch that sends nothing,
 * since the hits stay in the recording Tracker.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return instance;
	}

	public void dispatch() {
	}
}
