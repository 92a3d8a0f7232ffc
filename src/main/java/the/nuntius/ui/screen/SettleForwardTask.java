package the.nuntius.ui.screen;

/**
 * Posted as a Runnable so the pager settles forward later on the UI thread.
 */
final class SettleForwardTask implements Runnable {
    final IntroView screen;

    SettleForwardTask(IntroView screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        // The pager's state is read when the task runs, not when it is posted.
        screen.settlePager(true);
    }
}
