/*
 * Runs after the slide-out delay, closing through superDismiss because the overridden dismiss
 * would call slideOut again, then reports onHidden.
 */
package the.nuntius.ui.drawer;

final class HideDrawerTask implements Runnable {
    
    private final SlideDrawerDialog owner;
    
    HideDrawerTask(SlideDrawerDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        owner.superDismiss();
        if (owner.listener != null) {
            owner.listener.onHidden();
        }
    }
}
