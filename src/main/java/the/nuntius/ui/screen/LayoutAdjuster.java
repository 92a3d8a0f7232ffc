/*
 * Runnable that stores in screen.introHeight the height left after the scaled content layer, dots
 * and page container, then sets top padding on the dots and every title and body text from it.
 */
package the.nuntius.ui.screen;

import the.nuntius.ui.widget.SizeableTextView;

final class LayoutAdjuster implements Runnable {
    final IntroView screen;
    final int availableHeight;

    LayoutAdjuster(IntroView screen, int availableHeight) {
        this.screen = screen;
        this.availableHeight = availableHeight;
    }

    @Override
    public final void run() {
        // Example: available 1000, content 875, dots 30, pages 100 gives 1000-770-30-100 = 100, so
        // dots get 24, titles 27 and bodies 8.
        screen.introHeight = availableHeight - (screen.contentLayer.getHeight() * 770 / 875)
                - screen.dotsLayout.getHeight() - screen.pageContainer.getHeight();
        screen.dotsLayout.setPadding(0, (screen.introHeight * 2 / 10) + 4, 0, 0);
        for (SizeableTextView title : screen.titleViews) {
            title.setPadding(title.getPaddingLeft(), (screen.introHeight * 27 / 100),
                    title.getPaddingRight(), 0);
        }
        for (SizeableTextView body : screen.bodyViews) {
            body.setPadding(body.getPaddingLeft(), (screen.introHeight * 1 / 10) - 2,
                    body.getPaddingRight(), 0);
        }
    }
}
