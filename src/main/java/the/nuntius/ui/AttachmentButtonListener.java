/*
 * Forwards a button click to the attachment editor as a handler message carrying a fixed code, so
 * the editor reacts on its handler's thread.
 */
package the.nuntius.ui;

import android.os.Message;
import android.view.View;

final class AttachmentButtonListener implements View.OnClickListener {
    final AttachmentEditor editor;
    private int what;

    public AttachmentButtonListener(AttachmentEditor attachmentEditor, int what) {
        this.editor = attachmentEditor;
        this.what = what;
    }

    @Override
    public final void onClick(View view) {
        // obtain takes a pooled Message, and sendToTarget queues it on the editor's handler.
        Message.obtain(this.editor.handler, this.what).sendToTarget();
    }
}
