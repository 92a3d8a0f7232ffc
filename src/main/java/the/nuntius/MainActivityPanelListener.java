package the.nuntius;

import the.nuntius.ui.drawer.DrawerListener;

/**
 * Forwards drawer events to activity.navigation. Both onHiding and onHidden call onPanelHidden.
 */
final class MainActivityPanelListener implements DrawerListener
{
    final MainActivity activity;
    
    MainActivityPanelListener(MainActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onShown()
    {
        activity.navigation.onPanelShown();
    }
    
    @Override
    public final void onHidden()
    {
        activity.navigation.onPanelHidden();
    }
    
    @Override
    public final void onHiding()
    {
        activity.navigation.onPanelHidden();
    }
}
