package the.nuntius.ui.dialog;

final class DismissRunnable implements Runnable {

	final AnimatedDialog dialog;
	
	DismissRunnable(AnimatedDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Runs the dialog's onDismiss hook, for example once it has been posted to run later.
	 */
	@Override
	public final void run() {
		dialog.onDismiss();
	}

}
