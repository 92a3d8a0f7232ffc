/*
 * On confirm, removes the stored secret-box path and PIN and hides the activity's confirmDialog.
 * It then installs a new ConversationFragment with conv_type 4 as the activity's current fragment.
 * It reaches the activity through the ForgotSubpinCallback that created it.
 */
package the.nuntius;

import android.content.DialogInterface;
import android.os.Bundle;

import the.nuntius.ui.ConversationFragment;
import the.nuntius.util.AppPreferences;

final class InitializeSecretBoxClickListener implements DialogInterface.OnClickListener
{
    final ForgotSubpinCallback parent;
    
    InitializeSecretBoxClickListener(ForgotSubpinCallback parent)
    {
        this.parent = parent;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        AppPreferences.remove("secret_box_path");
        AppPreferences.remove("secret_box_pin");
        parent.activity.confirmDialog.hide();
        // currentFragment is assigned before the transaction, so code that later reads it sees the
        // new fragment.
        parent.activity.currentFragment = new ConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("conv_type", 4);
        parent.activity.currentFragment.setArguments(bundle);
        parent.activity.getSupportFragmentManager().beginTransaction().replace(R.id.conversation_main_layout, parent.activity.currentFragment).commit();
    }
}
