package the.nuntius.ui.dialog;

final class DismissRunnable implements Runnable {

	final AnimatedDialog dialog;
	
	DismissRunnable(AnimatedDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Closes the dialog's window, for example once it has been posted to run later.
	 */
	@Override
	public final void run() {
		dialog.superDismiss();
	}

}
