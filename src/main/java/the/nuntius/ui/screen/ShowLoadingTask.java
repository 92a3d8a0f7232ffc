package the.nuntius.ui.screen;

/**
 * Posted as a Runnable so the loading state can be shown later on the UI thread.
 */
final class ShowLoadingTask implements Runnable {
    final IntroView screen;

    ShowLoadingTask(IntroView screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        screen.showLoading(true);
    }
}
