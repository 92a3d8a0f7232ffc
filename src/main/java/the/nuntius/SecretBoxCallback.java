/*
 * Handles the result of the set-PIN dialog for a thread, and acts only when secret is true. A set
 * PIN opens a ConversationFragment with conv_type 3 for threadId. A cancelled PIN removes the
 * stored secret-box path and PIN. With secret false, both callbacks do nothing.
 */
package the.nuntius;

import android.os.Bundle;

import the.nuntius.ui.ConversationFragment;
import the.nuntius.ui.dialog.SetPinCallback;
import the.nuntius.util.AppPreferences;

final class SecretBoxCallback implements SetPinCallback
{
    final MainActivity activity;
    final boolean secret;
    final long threadId;
    
    SecretBoxCallback(MainActivity activity, boolean secret, long threadId)
    {
        this.activity = activity;
        this.secret = secret;
        this.threadId = threadId;
    }
    
    @Override
    public final void onPinSet()
    {
        if (secret)
        {
            // currentFragment is assigned before the transaction, so later readers of that field
            // see this fragment.
            activity.currentFragment = new ConversationFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("conv_type", 3);
            bundle.putLong("secret_message_thread_id", threadId);
            activity.currentFragment.setArguments(bundle);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.conversation_main_layout, activity.currentFragment).commit();
        }
    }
    
    @Override
    public final void onPinCancelled()
    {
        if (secret)
        {
            // Both keys are removed together, so a cancelled setup leaves neither a path nor a PIN
            // stored.
            AppPreferences.remove("secret_box_path");
            AppPreferences.remove("secret_box_pin");
        }
    }
}
