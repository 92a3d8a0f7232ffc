/*
 * Validates the number typed into the storage limit dialog and applies it to the SMS or MMS
 * limiter chosen at construction. Values from 10 to 5000 are stored, after which both limit rows
 * are refreshed from the limiters. Anything else shows the same wrong-input message.
 */
package the.nuntius.ui.settings;

import the.nuntius.R;
import the.nuntius.ui.dialog.InputCallback;
import the.nuntius.ui.dialog.MessageDialog;

final class StorageLimitCallback implements InputCallback {
    final SettingsFragment outerFragment;
    final boolean          isSms;

                           StorageLimitCallback (final SettingsFragment outerFragment, final boolean isSms) {
        this.outerFragment = outerFragment;
        this.isSms = isSms;
    }

    @Override
    public final void onInput (final String input) {
        try {
            // Non-numeric or empty input throws and gets the same error as a value out of range.
            final int limit = Integer.parseInt(input);
            // Both bounds are inclusive: 10 and 5000 are accepted, while 9 or 5001 show the error
            // dialog.
            if (limit < 10 || limit > 5000) new MessageDialog(this.outerFragment.getActivity())
                .setMessage(R.string.__setting_stroage_limit_wroginput_popup).show();
            else {
                if (this.isSms) this.outerFragment.smsLimiter.setLimit(this.outerFragment.getActivity(),
                    limit);
                else this.outerFragment.mmsLimiter.setLimit(this.outerFragment.getActivity(), limit);

                // Both rows are rewritten from the limiters' stored values, not from the input, so
                // each row shows what its limiter returns after the update.
                this.outerFragment.updateRow("pref_key_sms_delete_limit",
                    this.outerFragment.getString(R.string.pref_title_sms_delete),
                    String.valueOf(this.outerFragment.smsLimiter.getLimit(this.outerFragment
                        .getActivity())));
                this.outerFragment.updateRow("pref_key_mms_delete_limit",
                    this.outerFragment.getString(R.string.pref_title_mms_delete),
                    String.valueOf(this.outerFragment.mmsLimiter.getLimit(this.outerFragment
                        .getActivity())));
            }
        } catch (final Exception e) {
            new MessageDialog(this.outerFragment.getActivity())
                .setMessage(R.string.__setting_stroage_limit_wroginput_popup).show();
        }

    }
}
