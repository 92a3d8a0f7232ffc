package the.nuntius.ui;

import android.content.DialogInterface;

/**
 * replace tells addAttachment whether the chosen kind replaces the current attachment or is added.
 */
final class AttachmentOptionClickListener implements DialogInterface.OnClickListener {
    final boolean replace;
    final ComposeMessageActivity activity;

    AttachmentOptionClickListener(ComposeMessageActivity composeMessageActivity, boolean replace) {
        this.activity = composeMessageActivity;
        this.replace = replace;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The option is looked up by the clicked index, and the dialog is dismissed only after the
        // choice is handled.
        this.activity.addAttachment(this.activity.optionsAdapter.getOption(which), this.replace);
        dialog.dismiss();
    }
}
