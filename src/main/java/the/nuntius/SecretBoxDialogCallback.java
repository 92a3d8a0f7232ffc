/*
 * Reacts to a pattern dialog for the secret box on behalf of MainActivity. A successful result
 * replaces the conversation container with a ConversationFragment of conv_type 3 for threadId.
 * onSuccess may also open the set-PIN dialog, and a reset request opens the activity's confirm
 * dialog, each with the same secret flag and threadId.
 */
package the.nuntius;

import android.os.Bundle;

import the.nuntius.ui.ConversationFragment;
import the.nuntius.ui.dialog.PatternResultListener;
import the.nuntius.util.AppPreferences;

final class SecretBoxDialogCallback extends PatternResultListener
{
    final MainActivity activity;
    final long threadId;
    final boolean secret;
    
    /**
     * The argument order is (threadId, secret), the reverse of SecretBoxCallback and
     * ForgotSubpinCallback.
     */
    SecretBoxDialogCallback(MainActivity activity, long threadId, boolean secret)
    {
        this.activity = activity;
        this.threadId = threadId;
        this.secret = secret;
    }
    
    @Override
    public final void onSuccess()
    {
        // The set-PIN dialog opens only when secret is set or no secret_box_pin is stored yet.
        // Otherwise success does nothing here.
        if (secret || AppPreferences.getString("secret_box_pin", null) == null)
        {
            activity.showSetPinDialog(secret, threadId);
        }
    }
    
    @Override
    public final void onResult(boolean success)
    {
        // A false result leaves the current fragment unchanged.
        if (success)
        {
            activity.currentFragment = new ConversationFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("conv_type", 3);
            bundle.putLong("secret_message_thread_id", threadId);
            activity.currentFragment.setArguments(bundle);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.conversation_main_layout, activity.currentFragment).commit();
        }
    }
    
    @Override
    public final void onReset()
    {
        activity.showConfirmDialog(secret, threadId);
    }
}
