package the.nuntius.ui;

/**
 * Runs after a delay; passes false with the height change, where MessageSentTask passes true and 0.
 */
final class DelayedHeightTask implements Runnable {
    final int heightDelta;
    final SizeChangeHandler sizeChangeHandler;

    DelayedHeightTask(SizeChangeHandler sizeChangeHandler, int heightDelta) {
        this.sizeChangeHandler = sizeChangeHandler;
        this.heightDelta = heightDelta;
    }

    @Override
    public final void run() {
        this.sizeChangeHandler.activity.smoothScrollToEnd(false, this.heightDelta);
    }
}
