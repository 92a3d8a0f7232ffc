/*
 * Scrolls the pager to position × 8.5 / 12 over 600 ms, so 1200 becomes 850, and re-enables
 * scrolling.
 */
package the.nuntius.ui.screen;

final class PageScrollTask implements Runnable {
    final IntroView screen;
    final int position;

    PageScrollTask(IntroView screen, int position) {
        this.screen = screen;
        this.position = position;
    }

    @Override
    public final void run() {
        screen.pager.animateScrollTo((int) (position * 8.5f / 12f), 600);
        screen.pager.setScrollEnabled(true);
    }
}
