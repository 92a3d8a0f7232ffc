/*
 * Applies a caller-lookup result to one search result row. When the lookup succeeds, it checks
 * that the row's conversation has exactly one recipient whose number matches the looked-up number.
 * It then shows either the returned name with initials on a colored background, or a generic
 * unknown-contact picture when no name came back. Errors are only logged. The callback holds the
 * row's views from creation and writes to them directly when it runs.
 */
package the.nuntius.ui;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evberia.whoscallsdk.net.WCSearchCallback;
import com.evberia.whoscallsdk.object.WCSearchResult;

import the.nuntius.R;
import the.nuntius.ui.widget.RoundContactBadge;
import the.nuntius.ui2.Conversation;
import the.nuntius.ui2.ContactCache;
import the.nuntius.util.CharClassifier;
import the.nuntius.util.CountryHelper;
import the.nuntius.util.DeviceUtils;

final class SearchRowLookupCallback extends WCSearchCallback {
    final MessageSearchActivity activity;
    final Conversation conversation;
    final String number;
    final TextView nameView;
    final RoundContactBadge avatar;
    final TextView initialView;

    SearchRowLookupCallback(MessageSearchActivity activity, Conversation conversation, String number, TextView nameView, RoundContactBadge avatar, TextView initialView) {
        this.activity = activity;
        this.conversation = conversation;
        this.number = number;
        this.nameView = nameView;
        this.avatar = avatar;
        this.initialView = initialView;
    }

    @Override
    public final void onSuccess(WCSearchResult result) {
        // Locking on the conversation keeps this update from running at the same time as other
        // code that locks on the same object.
        synchronized (this.conversation) {
            // Only single-recipient conversations are updated: group threads, a missing recipient
            // list and a null first recipient are all skipped.
            if (!(this.conversation == null || this.conversation.getRecipients() == null || this.conversation.getRecipients().size() != 1 || this.conversation.getRecipients().get(0) == null)) {
                ContactCache recipient = this.conversation.getRecipients().get(0);
                // Results from any source other than the server or the cache leave the row untouched.
                if (PhoneNumberUtils.compare(this.number, recipient.getNumber()) && (result.getSource() == WCSearchResult.SOURCE_SERVER || result.getSource() == WCSearchResult.SOURCE_CACHE)) {
                    String name = result.getName();
                    if (TextUtils.isEmpty(name)) {
                        // With no name, the initials are hidden and the unknown-contact picture is
                        // shown in their place.
                        this.initialView.setVisibility(View.GONE);
                        this.avatar.setVisibility(View.VISIBLE);
                        this.avatar.setImageDrawable(CountryHelper.getUnknownContactDrawableAlt());
                    } else {
                        this.nameView.setText(name);
                        this.avatar.setVisibility(View.GONE);
                        this.initialView.setVisibility(View.VISIBLE);
                        // Wide characters show two initials in a smaller size
                        if (CharClassifier.isWideCharacter(name.charAt(0))) {
                            this.initialView.setTextSize(15.0f);
                            // A wide name of one or two characters is shown whole and a longer one
                            // is cut to two, so a three-character name shows its first two at
                            // 15sp.
                            this.initialView.setText(name.length() > 2 ? name.substring(0, 2) : name);
                        } else {
                            this.initialView.setTextSize(22.0f);
                            // A narrow name shows only its first character, so Anna shows A at
                            // 22sp.
                            this.initialView.setText(name.subSequence(0, 1));
                        }
                        // Names that the device utility flags as a bank or card sender get the
                        // financial background, and all other names get the other background.
                        this.initialView.setBackgroundResource(DeviceUtils.isBankOrCardSender(name) ? R.drawable.bg_metaphor_financial : R.drawable.bg_metaphor_yp);
                    }
                }
            }
        }
    }

    @Override
    public final void onError(int errorCode) {
        // An error changes nothing on screen, and the number and error code are logged under the
        // activity's class name.
        Log.e(MessageSearchActivity.class.getSimpleName(), "number=" + this.number + ", errorCode: " + errorCode);
    }
}
