/*
 * Builds and shows the long-press menu for one conversation row. It makes a Conversation from the
 * row's cursor, loads it, reuses or creates the fragment's ActionMenu, and clears it. It then adds
 * entries that each carry the conversation, so the fragment, set as the menu's click listener, can
 * tell which thread an entry acts on. Which entries appear depends on unread state, contact count,
 * convType and whether the app is the default SMS app. Returning true consumes the long press.
 */
package the.nuntius.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import the.nuntius.R;
import the.nuntius.actionbar.ActionMenu;
import the.nuntius.actionbar.MenuEntry;
import the.nuntius.ui2.Conversation;

final class ConversationItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final ConversationFragment fragment;

    ConversationItemLongClickListener(ConversationFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        Cursor cursor = (Cursor) fragment.getListView().getItemAtPosition(position);
        Conversation conversation = Conversation.from(fragment.activity, cursor);

        // The conversation is loaded before isUnread() is read below.
        conversation.ensureLoaded();

        // The menu is created once and kept on the fragment, so the listener and clear calls below
        // reset it on every long press.
        if (fragment.longPressMenu == null) {
            fragment.longPressMenu = new ActionMenu(fragment.getActivity());
        }
        fragment.longPressMenu.setOnMenuItemClickListener(fragment);
        fragment.longPressMenu.clear();
        // For example, an unread convType 0 conversation with one contact, shown while the app is
        // default SMS, gets five entries in this order: 4 (read), 2 or 3, 5 (secret), 6 (block), 0
        // (delete).
        if (conversation.isUnread()) {
            MenuEntry readEntry = new MenuEntry(4, R.drawable.list_over_long_read, R.string.__main_list_item_read);
            readEntry.conversation = conversation;
            fragment.longPressMenu.addItem(readEntry);
        }
        // Entry 2 views the only recipient's contact, entry 3 adds its number to the contacts.
        if (conversation.getContacts().size() == 1) {
            MenuEntry contactEntry = conversation.getContacts().get(0).existsInDatabase()
                    ? new MenuEntry(2, 0, R.string.__main_list_item_view_contact)
                    : new MenuEntry(3, 0, R.string.__main_list_item_add_contact);
            contactEntry.conversation = conversation;
            fragment.longPressMenu.addItem(contactEntry);
        }
        // Entry 5 moves a thread between inbox and secret box: convType 3 offers the inbox label,
        // convType 0 the secret label, and types 1 and 2 get neither.
        if (3 == fragment.convType) {
            MenuEntry inboxEntry = new MenuEntry(5, R.drawable.secret_over_add_message, R.string.__main_list_item_inbox);
            inboxEntry.conversation = conversation;
            fragment.longPressMenu.addItem(inboxEntry);
        } else if (0 == fragment.convType) {
            MenuEntry secretEntry = new MenuEntry(5, R.drawable.list_over_long_secret, R.string.__main_list_item_secret);
            secretEntry.conversation = conversation;
            fragment.longPressMenu.addItem(secretEntry);
        }
        // Entry 6 is unblock for convType 2 and block for convType 0; types 1 and 3 get neither.
        if (2 == fragment.convType) {
            MenuEntry unblockEntry = new MenuEntry(6, R.drawable.list_over_long_block, R.string.__main_list_item_unblock);
            unblockEntry.conversation = conversation;
            fragment.longPressMenu.addItem(unblockEntry);
        } else if (0 == fragment.convType) {
            MenuEntry blockEntry = new MenuEntry(6, R.drawable.list_over_long_block, R.string.__main_list_item_block);
            blockEntry.conversation = conversation;
            fragment.longPressMenu.addItem(blockEntry);
        }
        // Deleting is offered only when the app is the default SMS app.
        if (fragment.isDefaultSms) {
            MenuEntry deleteEntry = new MenuEntry(0, R.drawable.chat_over_long_delete, R.string.__main_list_item_delete);
            deleteEntry.conversation = conversation;
            fragment.longPressMenu.addItem(deleteEntry);
        }

        // Results are unused.
        fragment.rootView.getHeight();
        view.getY();
        view.getHeight();
        fragment.longPressMenu.show();
        return true;
    }
}
