package the.nuntius.ui;

import android.view.View;

import the.nuntius.util.CompatUtils;

/**
 * Removes the promo header. It does so only when the app is not the default SMS app and the KitKat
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
        }
    }
}
