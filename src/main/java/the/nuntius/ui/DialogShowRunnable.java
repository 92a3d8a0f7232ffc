/*
 * Shows the holder's dialog when run. holder.dialog is read at that moment, so a dialog set after
 * posting is still shown, and a null dialog is skipped.
 */
package the.nuntius.ui;

import the.nuntius.ui.dialog.DialogHolder;

final class DialogShowRunnable implements Runnable {

    final DialogHolder holder;

    DialogShowRunnable(DialogHolder holder) {
        super();

        this.holder = holder;
    }

    @Override
    public final void run() {
        if (holder.dialog != null) {
            holder.dialog.show();
        }
    }
}
