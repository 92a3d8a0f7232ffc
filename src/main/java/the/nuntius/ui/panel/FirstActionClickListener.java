/*
 * Forwards a click to SecretEmptyView's current ActionListener as onPrimaryAction, and does
 * nothing while no listener is set.
 */
package the.nuntius.ui.panel;

import android.view.View;

final class FirstActionClickListener implements View.OnClickListener {
    final SecretEmptyView owner;

    FirstActionClickListener(SecretEmptyView view) {
        this.owner = view;
    }

    @Override
    public final void onClick(View v) {
        if (owner.actionListener != null) {
            owner.actionListener.onPrimaryAction();
        }
    }
}
