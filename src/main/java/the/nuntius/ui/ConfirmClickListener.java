package the.nuntius.ui;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final boolean flag;
    final ComposeMessageActivity activity;

    ConfirmClickListener(ComposeMessageActivity composeMessageActivity, boolean z) {
        this.activity = composeMessageActivity;
        this.flag = z;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The option is looked up by the clicked index, and the dialog is dismissed only after the
        // choice is handled.
        this.activity.addAttachment(this.activity.optionsAdapter.getOption(i), this.flag);
        dialogInterface.dismiss();
    }
}
