package the.nuntius.ui.panel;

/**
 * Listener for scroll changes and settle points of PagedScrollView.
 */
public interface ScrollCallback {

    /**
     * Called when scroll position changed
     */
    public void onScroll();

    /**
     * Called when a fling settles or a touch is released
     */
    public void onSettle(int scrollTo, int scrollFrom);
}
