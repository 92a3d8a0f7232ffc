/*
 * Callbacks SlideDrawerDialog fires as its drawer slides in and out.
 */
package the.nuntius.ui.drawer;

public interface DrawerListener {
    
    public void onHiding();
    
    public void onShown();
    
    public void onHidden();
}
