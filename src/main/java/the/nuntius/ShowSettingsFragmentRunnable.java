package the.nuntius;

import android.support.v4.app.FragmentManager;

/**
 * Like ShowCurrentFragmentRunnable, but adds activity.settingsFragment. The field is read at run
 * time, not at construction.
 */
final class ShowSettingsFragmentRunnable implements Runnable
{
    final MainActivity activity;
    final FragmentManager fragmentManager;
    
    /**
     * The settings fragment is not taken here, so a settingsFragment assigned later is the one
     * shown.
     */
    ShowSettingsFragmentRunnable(MainActivity activity, FragmentManager fragmentManager)
    {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }
    
    @Override
    public final void run()
    {
        // Settings already shown: a replace with the same added fragment would leave the container empty.
        if (!activity.settingsFragment.isAdded())
            fragmentManager.beginTransaction().replace(R.id.conversation_main_layout, activity.settingsFragment).commit();
    }
}
