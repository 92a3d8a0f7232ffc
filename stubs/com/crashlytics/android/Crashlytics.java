// Stand-in for the Crashlytics crash-reporting SDK (not served by any registry): starting it does nothing.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

	public static void start(Context context) {
	}
}
