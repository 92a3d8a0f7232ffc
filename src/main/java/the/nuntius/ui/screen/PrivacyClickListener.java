/*
 * Asks the intro screen's link handler to open the privacy page on click; with no handler set the
 * click is ignored.
 */
package the.nuntius.ui.screen;

import android.view.View;

final class PrivacyClickListener implements View.OnClickListener {
    final IntroView screen;

    PrivacyClickListener(IntroView screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        if (screen.urlClickListener != null) {
            screen.urlClickListener.openUrl("http://site.example/en/privacy");
        }
    }
}
