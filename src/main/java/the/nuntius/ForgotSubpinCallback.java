/*
 * Routes the outcomes of a PIN verification dialog back into MainActivity. Success either shows
 * conversations or opens the set-PIN dialog, and a forgot request shows conversations in mode 2. A
 * change request opens a confirm dialog whose confirm button, through
 * InitializeSecretBoxClickListener, clears the stored secret-box settings. The secret flag and
 * threadId given at construction are passed through unchanged.
 */
package the.nuntius;

import the.nuntius.ui.dialog.ConfirmDialog;
import the.nuntius.ui.dialog.VerifyPinCallback;

final class ForgotSubpinCallback implements VerifyPinCallback
{
    final MainActivity activity;
    final boolean secret;
    final long threadId;
    
    ForgotSubpinCallback(MainActivity activity, boolean secret, long threadId)
    {
        this.activity = activity;
        this.secret = secret;
        this.threadId = threadId;
    }
    
    @Override
    public final void onVerified()
    {
        // With secret set, verification leads to conversations mode 1. Otherwise the set-PIN
        // dialog opens for threadId.
        if (secret)
        {
            activity.showConversations(1, secret);
        }
        else
        {
            activity.showSetPinDialog(secret, threadId);
        }
    }
    
    @Override
    public final void onForgotRequested()
    {
        activity.showConversations(2, secret);
    }
    
    @Override
    public final void onChangeRequested()
    {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(R.string.__forgot_subpin_error_initialize);
        dialog.setMessage(R.string.__forgot_Initialize_text);
        dialog.setCancelButton(activity.getString(R.string.__forgot_Initialize_no));
        // The listener gets this callback so it can reach the activity through its parent field.
        dialog.setConfirmButton(activity.getString(R.string.__forgot_Initialize_yes), new InitializeSecretBoxClickListener(this));
        dialog.show();
    }
}
