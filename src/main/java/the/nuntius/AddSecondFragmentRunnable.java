package the.nuntius;

import android.support.v4.app.m;

/**
 * Like AddFirstFragmentRunnable, but adds activity.settingsFragment. The field is read at run
 * time, not at construction.
 */
final class AddSecondFragmentRunnable implements Runnable
{
    final MainActivity activity;
    final m fragmentManager;
    
    AddSecondFragmentRunnable(MainActivity activity, m fragmentManager)
    {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }
    
    @Override
    public final void run()
    {
        fragmentManager.a().a(activity.settingsFragment).a();
    }
}
