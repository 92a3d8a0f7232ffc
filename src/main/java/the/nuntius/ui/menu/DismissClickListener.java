package the.nuntius.ui.menu;

import android.view.View;

/**
 * Closes the dialog it was given, whatever view was clicked.
 */
final class DismissClickListener implements View.OnClickListener {
    final ComposeMenuDialog dialog;

    DismissClickListener(ComposeMenuDialog d) {
        dialog = d;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
