/*
 * Drives the intro screen's button: when the KitKat feature check is off or the app already is the
 * default SMS app, the activity may finish; otherwise the click asks the system settings to make
 * this package the default.
 */
package the.nuntius;

import android.content.Intent;
import android.view.View;

import the.nuntius.util.CompatUtils;

final class IntroClickListener
    implements View.OnClickListener
{
    final IntroDynamicActivity activity;

    IntroClickListener(IntroDynamicActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        if (!CompatUtils.isKitKatFeatureEnabled() || MmsConfig.isDefaultSmsApp(activity))
        {
            activity.finishIfLastPage();
            return;
        } else
        {
            // The activity stays open, so a later click checks the default again.
            Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
            intent.setPackage("com.android.settings");
            intent.putExtra("package", activity.getPackageName());
            activity.startActivity(intent);
            return;
        }
    }
}
