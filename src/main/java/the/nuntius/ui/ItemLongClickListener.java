/*
 * Opens the message menu for the long-pressed row and returns true, marking the long press as
 * consumed.
 */
package the.nuntius.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ComposeMessageActivity activity;

    ItemLongClickListener(ComposeMessageActivity composeMessageActivity) {
        this.activity = composeMessageActivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        this.activity.showMessageMenu(view);
        return true;
    }
}
