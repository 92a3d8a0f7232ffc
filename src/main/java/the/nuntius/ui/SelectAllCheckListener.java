/*
 * Checks or unchecks every conversation row when the select-all box changes, and reports each row
 * to onItemCheckedStateChanged so the count and the selected id set follow.
 */
package the.nuntius.ui;

import android.widget.CompoundButton;
import android.widget.ListView;

final class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ConversationMultiChoiceListener owner;

    SelectAllCheckListener(ConversationMultiChoiceListener owner) {
        super();

        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ListView listView = owner.fragment.getListView();
        if (listView != null) {
            // Header rows (banners) are not conversations and are left out.
            int countAll = listView.getCount() - listView.getFooterViewsCount();
            for (int i = listView.getHeaderViewsCount(); i < countAll; i++) {
                listView.setItemChecked(i, isChecked);
                owner.onItemCheckedStateChanged(null, i, 0, isChecked);
            }
        }
    }
}
