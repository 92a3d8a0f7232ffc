package the.nuntius;

import android.support.v4.app.m;

/**
 * Reads activity.currentFragment when run, not when built, so a later reassignment is what gets
 * added.
 */
final class AddFirstFragmentRunnable implements Runnable
{
    final MainActivity activity;
    final m fragmentManager;
    
    AddFirstFragmentRunnable(MainActivity activity, m fragmentManager)
    {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }
    
    @Override
    public final void run()
    {
        fragmentManager.a().a(activity.currentFragment).a();
    }
}
