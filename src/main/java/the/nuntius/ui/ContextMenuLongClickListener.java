/*
 * Opens the view's context menu on a long press, and returns whether a menu was shown, which marks
 * the press as handled.
 */
package the.nuntius.ui;

import android.view.View;

final class ContextMenuLongClickListener implements View.OnLongClickListener {
    final MessageListItem item;

    ContextMenuLongClickListener(MessageListItem messageListItem) {
        this.item = messageListItem;
    }

    @Override
    public final boolean onLongClick(View view) {
        return view.showContextMenu();
    }
}
