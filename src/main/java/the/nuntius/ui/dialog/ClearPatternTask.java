/*
 * Runnable that PatternLockView.showPattern posts with a 500 ms delay: it empties the shown dots,
 * requests a redraw and unlocks touch input again.
 */
package the.nuntius.ui.dialog;

final class ClearPatternTask implements Runnable {
	final PatternLockView view;

	ClearPatternTask(PatternLockView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.selectedDots.clear();
		view.postInvalidate();
		view.locked = false;
	}
}
