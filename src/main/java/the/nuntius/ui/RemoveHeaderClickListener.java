package the.nuntius.ui;

import android.preference.PreferenceManager;
import android.view.View;

import the.nuntius.util.CompatUtils;

/**
 * Removes the promo header for good. It does so only when the app is not the default SMS app and the KitKat
 * feature is enabled.
 */
final class RemoveHeaderClickListener implements View.OnClickListener {

    final ConversationFragment fragment;

    RemoveHeaderClickListener(ConversationFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (!fragment.isDefaultSms && CompatUtils.isKitKatFeatureEnabled()) {
            fragment.getListView().removeHeaderView(fragment.promoBanner);
            // Remembered, so updateBanners does not bring the header back.
            PreferenceManager.getDefaultSharedPreferences(fragment.activity).edit()
                    .putBoolean("sms_promo_dismissed_key", true).apply();
        }
    }
}
