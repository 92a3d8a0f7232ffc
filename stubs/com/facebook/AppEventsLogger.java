// Stand-in for the Facebook SDK's AppEventsLogger (not served in the version the app calls): sends nothing.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	public static void activateApp(Context context) {
	}
}
