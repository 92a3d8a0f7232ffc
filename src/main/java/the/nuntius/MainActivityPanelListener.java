/*
 * Keeps the activity's navigation items enabled only while the drawer is fully shown. They are
 * disabled as soon as hiding starts and stay disabled once it is hidden.
 */
package the.nuntius;

import the.nuntius.ui.drawer.DrawerListener;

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
        activity.navigation.enableItems();
    }
    
    @Override
    public final void onHidden()
    {
        activity.navigation.disableItems();
    }
    
    @Override
    public final void onHiding()
    {
        activity.navigation.disableItems();
    }
}
