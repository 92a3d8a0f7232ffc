// Stand-in for the Flurry analytics SDK (not served by any registry): the calls the app makes, sending nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String event) {
	}
}
