package the.nuntius.ui.screen;

import the.nuntius.ui.panel.ScrollCallback;

final class ScrollCallbackAdapter implements ScrollCallback {
    final IntroView screen;

    ScrollCallbackAdapter(IntroView screen) {
        this.screen = screen;
    }

    @Override
    public final void onScroll() {
        screen.updateIntroFrame();
    }

    @Override
    public final void onSettle(int scrollX, int oldScrollX) {
        // Settles forward only when the pager settled to the left of where it started.
        screen.settlePager(scrollX < oldScrollX);
    }
}
