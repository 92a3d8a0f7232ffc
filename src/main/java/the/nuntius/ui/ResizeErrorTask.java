/*
 * Shows the user a message for a failed media add, chosen by a negative error code and worded with
 * the media type name from the mediaTypeRes string resource. Codes -2 to -4 open an error dialog
 * with a title and detail text; -1 shows a toast instead.
 */
package the.nuntius.ui;

import android.content.res.Resources;
import android.widget.Toast;

import the.nuntius.R;

final class ResizeErrorTask implements Runnable {
    final int mediaTypeRes;
    final int error;
    final ComposeMessageActivity activity;

    ResizeErrorTask(ComposeMessageActivity composeMessageActivity, int mediaTypeRes, int error) {
        this.activity = composeMessageActivity;
        this.mediaTypeRes = mediaTypeRes;
        this.error = error;
    }

    @Override
    public final void run() {
        String string;
        String string2;
        Resources resources = this.activity.getResources();
        // The type name is loaded once and filled into the messages that take an argument; the two
        // resize texts for -4 do not use it.
        String string4 = resources.getString(this.mediaTypeRes);
        switch (this.error) {
            case -4:
                string = resources.getString(R.string.failed_to_resize_image);
                string2 = resources.getString(R.string.resize_image_error_information);
                break;
            case -3:
                // For -3, both strings get the type name as their single format argument.
                string = resources.getString(R.string.unsupported_media_format, new Object[]{string4});
                string2 = resources.getString(R.string.select_different_media, new Object[]{string4});
                break;
            case -2:
                string = resources.getString(R.string.exceed_message_size_limitation, new Object[]{string4});
                string2 = resources.getString(R.string.failed_to_add_media, new Object[]{string4});
                break;
            case -1:
                // -1 shows a short toast and returns without an error dialog.
                Toast.makeText(this.activity, resources.getString(R.string.failed_to_add_media, new Object[]{string4}), Toast.LENGTH_SHORT).show();
                return;
            default:
                // Any other code, including 0 or a positive value, throws IllegalArgumentException
                // on the thread that runs this task.
                throw new IllegalArgumentException("unknown error " + this.error);
        }
        MessageUtils.showErrorDialog(this.activity, string, string2);
    }
}
