/*
 * Handles the reply of the caller-ID lookup for one list row. On success it checks that the row
 * still shows a one-recipient conversation with the looked-up number and that the answer came from
 * the server or the cache. It then shows either the unknown-contact picture, or the found name
 * with initials on a coloured badge.
 */
package the.nuntius.ui;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evberia.whoscallsdk.net.WCSearchCallback;
import com.evberia.whoscallsdk.object.WCSearchResult;

import the.nuntius.R;
import the.nuntius.ui2.Conversation;
import the.nuntius.util.CharClassifier;
import the.nuntius.util.CountryHelper;
import the.nuntius.util.DeviceUtils;

/**
 * Fills a list row's avatar from a number lookup result, but only if the row still shows a
 * conversation with that one number.
 */
final class ConversationRowLookupCallback extends WCSearchCallback {
    final ConversationItem item;
    final String number;

    ConversationRowLookupCallback(ConversationItem item, String number) {
        this.item = item;
        this.number = number;
    }

    @Override
    public final void onSuccess(WCSearchResult result) {
        Conversation conversation = item.conversation;
        // The lookup is asynchronous and the row view may meanwhile show another conversation.
        // PhoneNumberUtils.compare lets differently formatted forms of the same number match.
        if (conversation == null || conversation.getRecipients().size() != 1
                || !PhoneNumberUtils.compare(number, conversation.getRecipients().get(0).getNumber())
                || (result.getSource() != WCSearchResult.SOURCE_SERVER && result.getSource() != WCSearchResult.SOURCE_CACHE)) {
            return;
        }
        String name = result.getName();
        if (TextUtils.isEmpty(name)) {
            item.avatarTextView.setVisibility(View.GONE);
            item.avatarView.setVisibility(View.VISIBLE);
            item.avatarView.setImageDrawable(CountryHelper.getUnknownContactDrawableAlt());
        } else {
            // A found name replaces the row's subject text as well as filling the avatar.
            item.setSubjectText(name);
            item.avatarView.setVisibility(View.GONE);
            item.avatarTextView.setVisibility(View.VISIBLE);
            // Wide characters show two initials in a smaller size
            if (CharClassifier.isWideCharacter(name.charAt(0))) {
                item.avatarTextView.setTextSize(15.0f);
                item.avatarTextView.setText(name.length() > 2 ? name.substring(0, 2) : name);
            } else {
                item.avatarTextView.setTextSize(22.0f);
                item.avatarTextView.setText(name.subSequence(0, 1));
            }
            // Senders recognised as a bank or card issuer get the financial badge, and all others
            // get the default one.
            item.avatarTextView.setBackgroundResource(DeviceUtils.isBankOrCardSender(name)
                    ? R.drawable.bg_metaphor_financial : R.drawable.bg_metaphor_yp);
        }
    }

    @Override
    public final void onError(int errorCode) {
        // A failed lookup is only logged, and the row keeps whatever avatar it already had.
        Log.e(ConversationItem.class.getSimpleName(), "number=" + number + ", errorCode: " + errorCode);
    }
}
