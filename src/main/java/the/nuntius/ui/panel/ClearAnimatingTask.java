/*
 * Posted by PagedScrollView.animateScrollTo with the animation's duration as delay, so touches
 * unlock when the scroll animation ends.
 */
package the.nuntius.ui.panel;

/**
 * Remove lock on user scrolling
 */
final class ClearAnimatingTask implements Runnable {
    final PagedScrollView owner;

    ClearAnimatingTask(PagedScrollView view) {
        this.owner = view;
    }

    @Override
    public final void run() {
        owner.animating = false;
    }
}
