/*
 * Replaces the conversation container with whatever activity.currentFragment holds when run
 * executes, not when the runnable is built. Reassigning currentFragment before this runs therefore
 * shows the new fragment.
 */
package the.nuntius;

import android.support.v4.app.FragmentManager;

final class ShowCurrentFragmentRunnable implements Runnable
{
    final MainActivity activity;
    final FragmentManager fragmentManager;
    
    ShowCurrentFragmentRunnable(MainActivity activity, FragmentManager fragmentManager)
    {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }
    
    @Override
    public final void run()
    {
        // commit schedules the transaction rather than applying it immediately.
        fragmentManager.beginTransaction().replace(R.id.conversation_main_layout, activity.currentFragment).commit();
    }
}
