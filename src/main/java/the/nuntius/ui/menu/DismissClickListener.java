/*
 * Click listener that dismisses the ComposeMenuDialog it was built with, whichever view it is
 * attached to.
 */
package the.nuntius.ui.menu;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final ComposeMenuDialog dialog;

    DismissClickListener(ComposeMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
