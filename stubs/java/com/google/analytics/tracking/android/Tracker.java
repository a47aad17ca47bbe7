// Stand-in for the Google Analytics v2 SDK's Tracker: each hit is written to the log (tag
// "GAV2") and nothing is sent.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	public static final String TAG = "GAV2";
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, trackingId + " event: " + category + " / " + action + " / " + label + " / " + value);
	}

	public void sendView(String appScreen) {
		Log.i(TAG, trackingId + " view: " + appScreen);
	}
}
