package the.nuntius.ui.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Analytics hooks for actions taken in the message list.
 */
public final class UiHelper {

    /**
     * Holds static hooks only, so no instance is ever made.
     */
    private UiHelper() {
    }

    /**
     * Called right before a web link from a message is opened.
     */
    public static void onOpenUrl(Context context) {
        FlurryAgent.logEvent("action_open_url");
    }
}
