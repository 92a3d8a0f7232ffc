/*
 * Shows one list of message threads and acts on them. Threads are queried through
 * ConversationQueryHandler, bound into ConversationAdapter, and moved between states by inserting
 * or deleting thread-attribute rows: attribute 2 for blocked, 3 for the secret box. The conv_type
 * argument, read in onCreateView, picks the query, the options menu, the compose type and the
 * delete dialog. Call order matters: onCreateView makes queryHandler and prefs, onViewCreated
 * makes the adapter and headers, onStart registers with DataManager and queries, onResume starts
 * the bind thread, and onPause and onStop undo these. With selection_mode set, an action mode
 * starts at once and the host can finish with the picked thread ids.
 */
package the.nuntius.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.evberia.whoscallsdk.WCApiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import the.nuntius.ConversationSelectionActivity;
import the.nuntius.MainActivity;
import the.nuntius.MmsApp;
import the.nuntius.R;
import the.nuntius.MmsConfig;
import the.nuntius.actionbar.ActionMenu;
import the.nuntius.actionbar.MenuEntry;
import the.nuntius.actionbar.PopupItemListener;
import the.nuntius.actionbar.ToolbarActivity;
import the.nuntius.provider.ThreadAttributeColumns;
import the.nuntius.transaction.TransactionNotifier;
import the.nuntius.ui.adapter.ChoiceItem;
import the.nuntius.ui.adapter.ChoiceListAdapter;
import the.nuntius.ui.dialog.CheckBoxDialog;
import the.nuntius.ui.dialog.ConfirmDialog;
import the.nuntius.ui.dialog.InputDialog;
import the.nuntius.ui.dialog.ListDialog;
import the.nuntius.ui.dialog.MessageDialog;
import the.nuntius.ui.panel.LoadingOverlay;
import the.nuntius.ui.panel.SecretEmptyView;
import the.nuntius.ui.settings.BaseListFragment;
import the.nuntius.ui2.ContactCache;
import the.nuntius.ui2.Conversation;
import the.nuntius.util.AppPreferences;
import the.nuntius.util.DataManager;
import the.nuntius.util.DeviceUtils;
import the.nuntius.util.MessageLimiter;
import the.nuntius.util.ThreadListener;

public final class ConversationFragment extends BaseListFragment
    implements PopupItemListener, ThreadListener {

    /**
     * Created in onViewCreated. onPause detaches its callback and onResume attaches it again;
     * onStop closes and clears its cursor until the next query fills it.
     */
    ConversationAdapter adapter;
    /**
     * Filled and reset to null within selectConversationsForNumber; clearSelection leaves it alone
     * because ending the action mode still reads it.
     */
    HashSet<Long> selectedConvIds;
    ActionMenu longPressMenu;
    TextView unreadCountText;
    TextView selectTitle;
    TextView selectCount;
    View overflowDelete;
    View rootView;
    LoadingOverlay loadingOverlay;
    SecretEmptyView secretEmptyView;
    /**
     * Created in onCreateView, so every method here that queries, inserts or deletes must run
     * after that. Tokens: 2001 is the attribute query, 2103 the thread query, 2002 the inserts,
     * 2003 the deletes and 1901 the conversation query.
     */
    ConversationQueryHandler queryHandler;
    MenuItem searchItem;
    SearchView.OnQueryTextListener searchListener = new SearchQueryListener(this);
    Handler uiHandler;
    /**
     * Refreshed on each onResume. It decides the list choice mode, whether the promo header shows,
     * and whether the compose toast appears.
     */
    boolean isDefaultSms;

    /**
     * Built on the first compose tap when this is not the default SMS app, then reused.
     */
    private Toast composeToast;
    private View searchBanner;
    boolean started;
    private SearchView searchView;
    private SharedPreferences prefs;
    View promoBanner;
    private View promoCloseIcon;
    private View promoDefaultButton;
    /**
     * Exists only between onResume and onPause.
     */
    private ConversationBindThread bindThread;

    /**
     * A value of -1 means no saved position. It is captured in onPause, saved in
     * onSaveInstanceState and restored in onCreateView, together with the pixel offset below.
     */
    int lastListPos = -1;
    int lastListOffset;
    /**
     * Stays 0 unless the conv_type argument sets it in onCreateView.
     */
    int convType = 0;

    /**
     * Lets queryConversations show the empty panel and loading overlay on its first call only.
     */
    boolean firstLoad = true;

    /** Reads and removes the secret thread id argument, or -1 if absent. */
    long consumeSecretThreadId() {
        long threadId;
        if (getArguments() != null && getArguments().containsKey("secret_message_thread_id")) {
            threadId = getArguments().getLong("secret_message_thread_id");
            // Removing the key makes later calls return -1, so the id is acted on once.
            getArguments().remove("secret_message_thread_id");
        } else {
            threadId = -1L;
        }
        return threadId;
    }

    /** Collects the conversations whose recipients match the number argument. */
    void selectConversationsForNumber() {
        // Does nothing without an adapter or without a key_number_input argument.
        if (getListAdapter() != null && getNumberInput() != null) {
            selectedConvIds = new HashSet<>();
            for (int i = 0; i < getListAdapter().getCount(); i++) {
                Cursor item = (Cursor) getListAdapter().getItem(i);
                Conversation conv = Conversation.fromCursor(activity, item);
                for (String number : conv.getContacts().getNumbers()) {
                    Log.v("ConversationFragment",
                            "DeviceUtils.normalizePhoneNumber(number, getActivity()): "
                                    + DeviceUtils.normalizePhoneNumber(number, getActivity()));
                    // Both numbers are normalized before comparing, so two spellings of one number
                    // match. A thread with several matching numbers is still stored once, because
                    // the set keeps unique ids.
                    if (TextUtils.equals(
                            getNumberInput() == null ? null
                                    : DeviceUtils.normalizePhoneNumber(getNumberInput(), getActivity()),
                            DeviceUtils.normalizePhoneNumber(number, getActivity()))) {
                        selectedConvIds.add(conv.getThreadId());
                    }
                }
            }
            // finishWithResult comes from the selection_mode argument. It is reset first, so the
            // host is finished only once. The extra is added only for a non-empty match, so no
            // match still finishes with RESULT_OK but without selected_convs.
            if (finishWithResult) {
                finishWithResult = false;
                Intent intent = new Intent();
                if (selectedConvIds != null && selectedConvIds.size() > 0) {
                    intent.putExtra("selected_convs", selectedConvIds);
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                // Zero animation resources make the host close without a transition.
                activity.overridePendingTransition(0, 0);
            }
            // The set is used only for this call.
            selectedConvIds = null;
        }
    }

    /**
     * An address that Telephony.Mms.isEmailAddress accepts goes into the EMAIL field. Anything
     * else goes into PHONE and is tagged as a mobile number.
     */
    public static Intent createContactIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        if (Telephony.Mms.isEmailAddress(number)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, number);
        } else {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            intent.putExtra(
                    ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }

        // The contacts screen is cleared from the task when the task is reset.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    /**
     * Maps the list type to a compose type: 1 to 2, 2 to 3, 3 to 1, and 0, 4 or any other value to
     * 0. For example, a tap in the secret box list (3) opens compose with type 1.
     */
    void openThread(long threadId) {
        int type = 0;
        if (convType == 1)
            type = 2;
        else if (convType == 2)
            type = 3;
        else if (convType == 3)
            type = 1;
        startComposeActivity(threadId, type);
    }

    /**
     * A threadId of 0 with type 0 is what the compose-new item passes.
     */
    private void startComposeActivity(long threadId, int type) {
        final Intent intent = ComposeMessageActivity.createIntent(activity, threadId, type);
        startActivity(intent);
    }

    /**
     * A threadId of -1 passes a null list; delete-all uses this. Any other id is wrapped in a
     * one-element list. The answer is delivered to qh.
     */
    public static void queryThreadsForId(long threadId, AsyncQueryHandler qh) {
        ArrayList<Long> threadIds = null;

        if (threadId != -1) {
            threadIds = new ArrayList<Long>();
            threadIds.add(threadId);
        }

        Conversation.queryThreads(qh, threadIds);
    }

    /**
     * Prefixes the current thread's id, as in "[1] loaded". String.format throws if the format and
     * the args do not agree.
     */
    static void logDebug(String format, Object... args) {
        String message = String.format(format, args);
        Log.d("ConversationFragment", "[" + Thread.currentThread().getId() + "] " + message);
    }

    /**
     * First queues deletes of the blocked rows for these threads, then one attribute-3 insert per
     * thread. An AsyncQueryHandler runs its requests in order on one worker, so the unblock
     * reaches the provider before the inserts. The toast appears only for a non-empty collection,
     * but the analytics event is logged even for null or empty input.
     */
    private void addToSecretBox(Collection<Long> collection) {
        unblockThreads(collection);

        if (collection != null && collection.size() > 0) {
            for(long threadId: collection) {
                final ContentValues values = new ContentValues();
                values.put("thread_id", threadId);
                values.put("attribute", 3);
                queryHandler.startInsert(
                                2002,
                                null,
                                ThreadAttributeColumns.CONTENT_URI,
                                values
                );
            }
            Toast.makeText(getActivity(), R.string.__secret_complete_toast, Toast.LENGTH_LONG).show();
        }

        FlurryAgent.logEvent("action_add_conversion_to_secret");
    }

    /**
     * Passes the ids straight to Conversation.queryThreads with qh.
     */
    public static void queryThreads(Collection<Long> threadIds, AsyncQueryHandler qh) {
        Conversation.queryThreads(qh, threadIds);
    }

    /**
     * Request code 1001 is matched in onActivityResult, which adds the picked threads to the
     * secret box.
     */
    void startConversationSelection() {
        startActivityForResult(new Intent(activity, ConversationSelectionActivity.class), 1001);
    }

    /**
     * Shows the loading title in the empty panel, then starts two queries on queryHandler. The
     * second query takes token 1901 and the selection with "_id" rewritten to "thread_id", so
     * "_id=5" becomes "thread_id=5". An empty or null selection is sent as null.
     */
    void queryConversations(String selection) {
        try {
            if (getListView() != null && getListView().getEmptyView() != null
                    && getListView().getEmptyView().findViewById(R.id.empty_panel_title) != null) {
                ((TextView) getListView().getEmptyView().findViewById(R.id.empty_panel_title))
                        .setText(R.string.loading_conversations);
            }
            if (firstLoad) {
                // This assumes the empty view set in onViewCreated is present.
                getListView().getEmptyView().findViewById(R.id.empty_panel).setVisibility(View.VISIBLE);
                loadingOverlay.show();
                firstLoad = false;
            }
            Conversation.queryAll(queryHandler, selection);
            Conversation.startQuery(queryHandler, 1901,
                    new Pair<Integer, String>(0,
                            !TextUtils.isEmpty(selection) ? selection.replace("_id", "thread_id") : null));
        } catch (SQLiteException e) {
            // The exception is handed to SqliteWrapper.checkSQLiteException with the activity
            // instead of propagating from here.
            SqliteWrapper.checkSQLiteException(activity, e);
        }
    }

    /**
     * The reverse of addToSecretBox: secret rows are removed first, then an attribute-2 row is
     * inserted per thread. Moving a thread into one state this way clears the other. The toast
     * appears only for a non-empty collection, but the event is always logged.
     */
    void blockThreads(Collection<Long> collection) {
        removeFromSecretBox(collection);
        if (collection != null && collection.size() > 0) {
            for (long threadId : collection) {
                final ContentValues values = new ContentValues();
                values.put("thread_id", threadId);
                values.put("attribute", 2);
                queryHandler.startInsert(2002, null, ThreadAttributeColumns.CONTENT_URI, values);
            }
            Toast.makeText(getActivity(), R.string.__block_complete_toast, Toast.LENGTH_LONG).show();
        }
        FlurryAgent.logEvent("action_block");
    }

    public static void showDeleteDialog(
            ConversationDeleteDialogListener listener, Collection<Long> threadIds,
            int deleteMode, Context context) {
        showDeleteDialog(listener, -1, threadIds, deleteMode, context);
    }

    /**
     * Every path either sets an option on the listener before showing a dialog or confirms at
     * once. Type 4 sets option 0 and fires the positive button with no dialog. Type 1 sets option
     * 2. deleteMode 0 leaves the option unchanged. deleteMode 1 with one single-message thread
     * sets 0. Anything else shows the check-box dialog.
     */
    public static void showDeleteDialog(
            ConversationDeleteDialogListener listener, int convType,
            Collection<Long> threadIds, int deleteMode, Context context) {

        if (convType == 4) {
            listener.setOption(0);
            // The listener must accept a null dialog, since no dialog exists on this path.
            listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        } else if (convType == 1) {
            int message = R.string.__md_item_delete_important;
            // threadIds must be non-empty here, because iterator().next() throws on an empty
            // collection. For example, one thread holding 3 messages gets the plural text, while a
            // thread with 1 message gets the singular.
            if (threadIds.size() > 1) {
                message = R.string.__md_item_delete_important_plural;
            } else {
                long threadId = threadIds.iterator().next();
                Conversation conv = Conversation.get(context, threadId, false);

                if (conv.getMessageCount() > 1) {
                    message = R.string.__md_item_delete_important_plural;
                } else {
                    message = R.string.__md_item_delete_important;
                }
            }

            listener.setOption(2);

            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setMessage(message);
            dialog.setCancelButton(context.getString(R.string.__delete_no));
            dialog.setConfirmButton(context.getString(R.string.__delete_yes), listener);
            dialog.show();
        } else if (deleteMode == 0) {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            if (2 == convType) {
                // blocked conversations
                dialog.setMessage(R.string.__blocked_delete_text);
                dialog.setCancelButton(context.getString(R.string.__blocked_delete_no));
                dialog.setConfirmButton(context.getString(R.string.__blocked_delete_yes), listener);
            } else {
                dialog.setMessage(R.string.__delete_confirm_text);
                dialog.setCancelButton(context.getString(R.string.__delete_no));
                dialog.setConfirmButton(context.getString(R.string.__delete_yes), listener);
            }
            dialog.show();
        } else if (deleteMode == 1 && threadIds != null && threadIds.size() == 1
                && Conversation.get(context, threadIds.iterator().next(), false).getMessageCount() == 1) {
            listener.setOption(0);

            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setMessage(R.string.__md_item_delete_important);
            dialog.setCancelButton(context.getString(R.string.__delete_no));
            dialog.setConfirmButton(context.getString(R.string.__delete_yes), listener);
            dialog.show();
        } else {
            // dialog with a check box
            CheckBoxDialog dialog = new CheckBoxDialog(context);

            // set last choice
            listener.setOption(dialog.isChecked() ? 0 : 1);

            dialog.setTitle(R.string.__delete_confirm_text);
            dialog.setDeleteWarning();
            dialog.setConfirmAction(
                    context.getString(R.string.__delete_yes),
                    new DeleteConfirmListener(listener, dialog));
            dialog.show();
        }
    }

    /**
     * Queues one delete with token 2003 per thread for its attribute-3 row. The where clause is
     * built from a long, so only digits are spliced in. Null or empty input does nothing and shows
     * no toast.
     */
    void removeFromSecretBox(Collection<Long> collection) {
        if (collection != null && collection.size() > 0) {
            for(long threadId: collection) {
                String where = "thread_id=" + threadId + " AND attribute=3";
                queryHandler.startDelete(
                        2003,
                        null,
                        ThreadAttributeColumns.CONTENT_URI,
                        where,
                        null
                );
            }
        }
    }

    /**
     * A phone-keypad input. Confirming hands the dialog's text to NumberSelectListener.
     */
    void showBlockInput() {
        final InputDialog dialog = new InputDialog((ToolbarActivity) getActivity());
        dialog.setInputType(InputType.TYPE_CLASS_PHONE);
        dialog.setHint(getString(R.string.__secret_input_box));
        dialog.setCancelButton(getString(R.string._no));
        dialog.setConfirmButton(getString(R.string._yes), new NumberSelectListener(this));
        dialog.show();
    }

    /**
     * Same as removeFromSecretBox but for attribute 2, the blocked rows. Null or empty input does
     * nothing.
     */
    final void unblockThreads(Collection<Long> threadIds) {
        if (threadIds != null && threadIds.size() > 0) {
            for(long threadId: threadIds) {
                String where = "thread_id=" + threadId + " AND attribute=2";
                queryHandler.startDelete(
                        2003,
                        null,
                        ThreadAttributeColumns.CONTENT_URI,
                        where,
                        null
                );
            }
        }
    }

    /**
     * Runs from onViewCreated and again on every onResume, so each header is removed before it is
     * re-added. That keeps a header from appearing twice. It also keeps the promo header above the
     * search header.
     */
    final void updateBanners() {
        final LayoutInflater inflater =
                (LayoutInflater) getService(Context.LAYOUT_INFLATER_SERVICE);
        final ListView listView = getListView();

        // The promo header is shown only when the app is not the default SMS app and the promo
        // has not been dismissed. It is inflated once and reused.
        if (!isDefaultSms && !MmsConfig.isSmsPromoDismissed(activity)) {
            if (promoBanner == null) {
                promoBanner = inflater.inflate(
                        R.layout.banner_sms_promo_v2, null);

                promoCloseIcon = promoBanner
                        .findViewById(R.id.banner_close_icon);

                promoDefaultButton = promoBanner
                        .findViewById(R.id.banner_set_default_button);
                promoDefaultButton.setOnClickListener(new OpenDefaultSmsClickListener(this));

                promoCloseIcon.setOnClickListener(new RemoveHeaderClickListener(this));
            }

            // removeHeaderView with a view that is not in the list simply returns false, so the
            // first call needs no check.
            listView.removeHeaderView(promoBanner);
            if (promoBanner != null) {
                listView.addHeaderView(promoBanner);
            }
        } else {
            // The reference and its listeners are dropped, so a later call inflates a fresh banner
            // if the promo applies again.
            if (promoBanner != null) {
                listView.removeHeaderView(promoBanner);
                promoBanner = null;
                promoCloseIcon.setOnClickListener(null);
                promoDefaultButton.setOnClickListener(null);
            }
        }

        // Inflated once and kept for the fragment's life. Its click opens search, which
        // expandSearch and the search menu item reuse.
        if (searchBanner == null) {
            searchBanner = inflater.inflate(R.layout.banner_search, null);
            searchBanner.setOnClickListener(new SearchClickListener(this));
        }

        if (searchBanner != null && listView != null) {
            listView.removeHeaderView(searchBanner);
            // Hidden while an action mode is active or while searchHidden is set.
            if (actionMode == null && !searchHidden) {
                listView.addHeaderView(searchBanner);
            }
        }
    }

    /**
     * The flag is stored only when MessageLimiter says a check is needed. Otherwise it stays false
     * and onCreateView calls this again on the next creation.
     */
    private synchronized void markMessageLimitsChecked() {
        if (MessageLimiter.isCheckNeeded(activity)) {
            final SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean("checked_message_limits", true);
            editor.apply();
        }
    }

    /**
     * Type 1 reads the threads table, newest first, with token 2103. Every other type reads thread
     * ids from the attribute table with token 2001: types 3 and 4 take attribute 3, type 2 takes
     * attribute 2, and type 0 has no selection, so all attribute rows. Each start first cancels a
     * request of the same token still waiting in the queue.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    final void startConversationQuery() {
        String selection = null;

        if (1 == convType) {
            queryHandler.cancelOperation(2103);
            queryHandler.startQuery(
                    2103, null, Conversation.THREADS_URI,
                    Conversation.THREAD_PROJECTION, null, null,
                    "date DESC");
        } else {
            queryHandler.cancelOperation(2001);

            if (3 == convType || 4 == convType){
                selection = "(attribute=3)";
            } else if(2 == convType) {
                selection = "(attribute=2)";
            }

            queryHandler.startQuery(2001, null,
                                ThreadAttributeColumns.CONTENT_URI,
                                new String[]{"thread_id"},
                                selection,
                                null,
                                null);
        }
    }

    /**
     * Returns null when there are no arguments or the key is absent.
     */
    final String getNumberInput() {
        return getArguments() == null ? null:
            getArguments().getString("key_number_input");
    }

    /** Reads and removes the blocked thread id argument, or -1 if absent. */
    long consumeBlockThreadId() {
        long threadId;
        if (getArguments() != null && getArguments().containsKey("block_message_thread_id")) {
            threadId = getArguments().getLong("block_message_thread_id");
            // Removing the key makes later calls return -1, so the id is handled once.
            getArguments().remove("block_message_thread_id");
        } else {
            threadId = -1L;
        }
        return threadId;
    }

    /** Reads and removes the blocked-message flag argument. */
    boolean consumeIsBlockMessage() {
        boolean isBlockMessage;
        if (getArguments() != null && getArguments().containsKey("is_block_message")) {
            isBlockMessage = getArguments().getBoolean("is_block_message");
            // After removal, later calls return false.
            getArguments().remove("is_block_message");
        } else {
            isBlockMessage = false;
        }
        return isBlockMessage;
    }

    @Override
    public final void onThreadChanged(long threadId, boolean flag) {
        // AsyncQueryHandler is a Handler bound to the thread that created it in onCreateView, so
        // the runnable runs there, whichever thread DataManager called from.
        queryHandler.post(new ThreadChangedRunnable(this, threadId, flag));
    }

    @Override
    public final void onItemSelected(MenuEntry menu) {
        final Cursor cursor = adapter.getCurrentCursor();
        // Nothing happens unless the adapter has a cursor at a valid row, even when the entry
        // carries its own conversation.
        if (cursor != null && cursor.getPosition() >= 0) {
            // The entry carries its row's conversation; the cursor may have moved since the press.
            final Conversation conv = menu.conversation != null ? menu.conversation
                    : Conversation.fromCursor(activity, cursor);
            final long threadId = conv.getThreadId();
            switch (menu.id) {
                case 0: // delete
                    queryThreadsForId(threadId, queryHandler);
                    break;
                case 1: // open
                    openThread(threadId);
                    break;
                case 2: // view contact
                    // Uses the first contact of the conversation, so the list must not be empty.
                    final ContactCache contact = conv.getContacts().get(0);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, contact.getUri());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intent);
                    break;
                case 3: // add contact
                    startActivity(createContactIntent(conv.getContacts().get(0).getNumber()));
                    break;
                case 4: // mark read / unread
                    // Only marking read shows a toast. notifyDataSetChanged redraws the rows with
                    // the new state.
                    if (conv.isUnread()) {
                        conv.markRead();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), R.string.__mark_complete, Toast.LENGTH_LONG).show();
                    } else {
                        conv.markUnread();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 5: // secret box
                    handleSecretAdd(false, threadId);
                    break;
                case 6: // block
                    // Blocking needs the default SMS role; otherwise a dialog offers to open the
                    // default-app setting. In the blocked list (2) the same entry unblocks at
                    // once, with no confirmation.
                    if (MmsConfig.isDefaultSmsApp(getActivity())) {
                        ArrayList<Long> threadIds = new ArrayList<Long>();
                        threadIds.add(threadId);
                        if (convType == 2){
                            unblockThreads(threadIds);
                        } else {
                            confirmBlock(threadIds);
                        }
                    } else {
                        final MessageDialog dialog = new MessageDialog(getActivity());
                        dialog.setMessage(R.string.__block_defaultsetting_text);
                        dialog.setConfirmButton(getString(R.string.__block_defaultsetting_button),
                                new OpenDefaultSmsClickListener(this));
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Asks before blocking the threads; yes blocks them. */
    final void confirmBlock(ArrayList<Long> threadIds) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(R.string.__block_tutorial_confirm_title);
        dialog.setMessage(R.string.__block_confirm_text);
        dialog.setCancelButton(getString(R.string.__block_no));
        dialog.setConfirmButton(getString(R.string.__block_yes),
                new BlockClickListener(this, threadIds));
        dialog.show();
    }

    /**
     * Called while rows are bound; the work goes to the bind thread started in onResume.
     */
    public final void bindConversationView(Conversation conv, ImageView imageView,
            TextView textView) {
        if (bindThread != null) {
            bindThread.bindConversation(conv, imageView, textView);
        }
    }

    /**
     * Without the default SMS role, the system screen for changing the default SMS app opens with
     * this package named. Otherwise, in the secret list (3) without forceAdd, the thread is
     * removed from the secret box. For example, (false, 12) in list 3 removes thread 12, while the
     * same call in list 0 adds it.
     */
    public final void handleSecretAdd(boolean forceAdd, long threadId) {
        if (MmsConfig.isDefaultSmsApp(getActivity())) {
            ArrayList<Long> threadIds = new ArrayList<Long>();
            threadIds.add(threadId);

            // While no pattern is set, the secret box opens for its setup, with this thread to move.
            if (!AppPreferences.isFeatureEnabled("secret_box_path")) {
                ((MainActivity) getActivity()).showSecretBox(threadId);
            } else {
                if (!forceAdd && convType == 3) {
                    removeFromSecretBox(threadIds);
                } else {
                    addToSecretBox(threadIds);
                }
            }
        } else {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.setPackage("com.android.settings");
            intent.putExtra("package", getActivity().getPackageName());
            startActivity(intent);
        }
    }

    /**
     * Called when the action-mode button has been used: a pick finishes with RESULT_OK. The
     * selected ids stay, since ending the mode still reads them.
     */
    final void clearSelection() {
        // Resetting the flag makes the next action mode an ordinary edit rather than
        // move-to-inbox. pendingAction is set only when the fragment was opened to pick threads.
        moveToInboxPending = false;
        if (finishWithResult) {
            pendingAction = Activity.RESULT_OK;
        }
    }

    /** Nothing is kept per selection beyond selectedConvIds, which the caller still reads. */
    final void destroyMap() {
    }

    final void hideSoftInput() {
        final InputMethodManager imm =
                (InputMethodManager) getService(Context.INPUT_METHOD_SERVICE);
        // Does nothing before onCreateView, since the window token comes from rootView.
        if (imm != null && rootView != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    public final void onDataChanged() {
        // Reloads the list for the current convType.
        startConversationQuery();
    }

    public final boolean expandSearch() {
        // The drawn action bar does not show the SearchView: the search screen opens instead.
        if (searchItem != null && searchBanner != null) {
            searchBanner.performClick();
        }
        return true;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1001 with RESULT_OK is handled, and data must then be non-null. A missing
        // extra gives null, so nothing is inserted, but the event is still logged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            addToSecretBox(
                            (Collection<Long>) data.getSerializableExtra("selected_convs"));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only type 0 gets the search view, cell broadcasts and mark-read setup. Types 1 to 3 just
        // inflate their own menu, and type 4 inflates nothing.
        if (0 == convType) {
            inflater.inflate(R.menu.conversation_menu, menu);
            searchItem = menu.findItem(R.id.search);

            searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(searchListener);
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setIconifiedByDefault(true);

            // Associate searchable configuration with the SearchView
            SearchManager searchManager = (SearchManager) getService(Context.SEARCH_SERVICE);

            if (searchManager != null) {
                // Search configuration is looked up for the host activity's component name.
                SearchableInfo info = searchManager
                        .getSearchableInfo(getComponentName());

                searchView.setSearchableInfo(info);
            }

            MenuItem cellBroadcastItem = menu.findItem(R.id.action_cell_broadcasts);
            // The item stays only when the framework flag is true and the receiver package is
            // installed and not disabled. getApplicationEnabledSetting throws
            // IllegalArgumentException for a missing package.
            if (cellBroadcastItem != null) {
                boolean isEnabled = false;
                try {
                    // framework boolean resource
                    isEnabled = getResources().getBoolean(17891405);
                } catch (Exception ignored) {
                    // Resource is not found
                }

                if (isEnabled) {
                    try {
                        int enabledSetting = getPackageManager().getApplicationEnabledSetting(
                                "com.android.cellbroadcastreceiver");
                        if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                            isEnabled = false;
                        }
                    } catch (IllegalArgumentException ignored) {
                        // CMAS package is not installed
                        isEnabled = false;
                    }
                }

                if (!isEnabled) {
                    cellBroadcastItem.setVisible(false);
                }
            }

            MenuItem markRead = menu.findItem(R.id.action_mark_read);
            if (markRead != null) {
                // Hidden at inflation; onPrepareOptionsMenu shows it again when the unread count
                // text is non-zero.
                markRead.setVisible(false);
            }
        } else if (3 == convType) {
            inflater.inflate(R.menu.secretbox_menu, menu);
        } else if (1 == convType) {
            inflater.inflate(R.menu.conversation_important_menu, menu);
        } else if (2 == convType) {
            inflater.inflate(R.menu.conversation_block_menu, menu);
        }
        // Called directly so the visibility rules apply right after inflation.
        onPrepareOptionsMenu(menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Clears window UI options such as a split action bar.
        activity.getWindow().setUiOptions(0);

        rootView = inflater.inflate(R.layout.conversation_fragment, container, false);

        queryHandler = new ConversationQueryHandler(this, getResolver());
        uiHandler = new Handler();

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // prefs must be assigned before this read.
        if (!this.prefs.getBoolean("checked_message_limits", false)) {
            markMessageLimitsChecked();
        }

        if (savedInstanceState != null) {
            lastListPos = savedInstanceState.getInt("last_list_pos", -1);
            lastListOffset = savedInstanceState.getInt("last_list_offset", 0);
        } else {
            lastListPos = -1;
            lastListOffset = 0;
        }

        if (getArguments() != null) {
            // Without arguments, convType keeps its field value; without the key it becomes 0.
            convType = getArguments().getInt("conv_type", 0);
        }

        // Created once per fragment instance; the click listener is set again on each view
        // creation.
        if (secretEmptyView == null) {
            secretEmptyView = new SecretEmptyView(getActivity());
        }


        secretEmptyView.setOnActionClickListener(new SecretActionClickListener(this));

        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each list type handles its own items. Anything unmatched, or a case that breaks, falls
        // through to the superclass.
        if (convType == 0) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    activity.startActionMode(multiChoiceListener);
                    return true;
                case R.id.action_compose_new:
                    // Compose opens even when this is not the default SMS app; the toast is shown
                    // after it.
                    startComposeActivity(0, 0);

                    // The toast is created on the first tap and reused, and shown on each tap
                    // while this is not the default SMS app.
                    if (!isDefaultSms && composeToast == null) {
                        composeToast =
                                Toast.makeText(activity, R.string.compose_disabled_toast,
                                        Toast.LENGTH_SHORT);
                    }
                    if (!isDefaultSms) {
                        composeToast.show();
                    }
                    break;
                case R.id.action_delete_all:
                    // Passing -1 queries all threads, not one.
                    queryThreadsForId(-1, queryHandler);
                    break;
                case R.id.search:
                    // The drawn action bar does not show the SearchView, so the item opens the
                    // search screen, as the search header does.
                    searchBanner.performClick();
                    return true;
                case R.id.action_cell_broadcasts:
                    Intent cellBroadcastIntent = new Intent(Intent.ACTION_MAIN);
                    cellBroadcastIntent.setComponent(new ComponentName(
                            "com.android.cellbroadcastreceiver",
                            "com.android.cellbroadcastreceiver.CellBroadcastListActivity"));
                    // A failed launch is only logged, and the item still counts as handled.
                    cellBroadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(cellBroadcastIntent);
                    } catch (ActivityNotFoundException ignored) {
                        Log.e("ConversationFragment", "ActivityNotFoundException for CellBroadcastListActivity");
                    }
                    return true;
                case R.id.action_debug_dump:
                    break;
                case R.id.action_mark_read:
                    final ListView list = getListView();
                    if (list != null) {
                        // Headers were added before setListAdapter, so the list adapter is a
                        // HeaderViewListAdapter. Unwrapping it iterates conversation rows only.
                        final ConversationAdapter convAdapter = (ConversationAdapter) (((HeaderViewListAdapter) list
                                .getAdapter()).getWrappedAdapter());
                        if (convAdapter != null) {
                            int count = convAdapter.getCount();
                            // Every unread conversation on the list is marked read. The toast
                            // appears even when none changed.
                            for (int i = 0; i < count; i++) {
                                final Conversation conv = Conversation.fromCursor(activity,
                                        (Cursor) convAdapter.getItem(i));
                                if (conv.isUnread()) {
                                    conv.markRead();
                                }
                            }

                            Toast.makeText(activity, R.string.__toast_mark_read_success,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    return true;
                default:
                    break;
            }
        } else if (3 == convType) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    activity.startActionMode(multiChoiceListener);
                    return true;
                case R.id.action_setting:
                    startActivity(MainActivity.settingsIntent(getActivity()));
                    return true;
                case R.id.action_add:
                    // Index 0 adds from the message log and index 1 by typed number;
                    // SecretAddClickListener receives the picked position.
                    final List<ChoiceItem> items = Arrays.asList(new ChoiceItem[]{
                            new ChoiceItem(
                                    getString(R.string.__secret_empty_add_log),
                                    R.drawable.secret_over_add_message
                            ),
                            new ChoiceItem(
                                    getString(R.string.__secret_empty_add_input),
                                    R.drawable.secret_over_add_number
                            )
                    });
                    final ListDialog listDialog = new ListDialog(getActivity());
                    listDialog.setItems(new ChoiceListAdapter(activity, items),
                                        new SecretAddClickListener(this))
                                        .show();
                    return true;
                case R.id.action_move_inbox:
                    // Read by multiChoiceListener so this action mode moves threads to the inbox;
                    // clearSelection resets it.
                    moveToInboxPending = true;
                    activity.startActionMode(multiChoiceListener);
                    return true;
                default:
                    break;
            }
        } else if (1 == convType) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    activity.startActionMode(multiChoiceListener);
                    return true;
                default:
                    break;
            }
        } else if (2 == convType) {
            switch (item.getItemId()) {
                case R.id.action_edit:
                    activity.startActionMode(multiChoiceListener);
                    return true;
                default:
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Detaching keeps the adapter from calling back into a paused fragment.
        adapter.setCallback(null);

        final ListView listView = getListView();
        // The position counts header rows. For example, if row 7 is first and its top sits 40 px
        // above the list, the values are 7 and -40.
        lastListPos = listView.getFirstVisiblePosition();

        final View firstChild = listView.getChildAt(0);
        lastListOffset = firstChild != null ? firstChild.getTop() : 0;

        // The bind thread is started in onResume and quit here, so bindThread is null between
        // pause and resume. bindConversationView checks for null because binding can happen in
        // that gap.
        bindThread.quit();
        bindThread = null;

        // The WCApiManager state is cleared only once the app reports itself initialized.
        if (MmsApp.initialized) {
            WCApiManager.getInstance(activity).clear();
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Types 0, 1 and 2 share these rules, and type 3 has its own. Type 4 changes nothing here.
        if (convType == 0 ||
                2 == convType ||
                1 == convType) {

            // Delete-all is always hidden in these lists.
            final MenuItem deleteItem = menu.findItem(R.id.action_delete_all);
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }

            menu.findItem(R.id.action_compose_new);
            final MenuItem editItem = menu.findItem(R.id.action_edit);
            if (editItem != null) {
                // The edit item is shown only when the list has rows. Header views are left out
                // of the count.
                if (getListView() != null && getListView().getCount() > getListView().getHeaderViewsCount()) {
                    editItem.setVisible(true);
                } else {
                    editItem.setVisible(false);
                }
            }

            final MenuItem debugDumpItem = menu.findItem(R.id.action_debug_dump);
            if (debugDumpItem != null) {
                debugDumpItem.setVisible(false);
            }

            final MenuItem markReadItem = menu.findItem(R.id.action_mark_read);
            // An empty or "0" unread count hides mark-read and tells MainActivity to hide this
            // type's notification marker; any other text shows both.
            if (markReadItem != null && unreadCountText != null) {
                if (TextUtils.isEmpty(unreadCountText.getText().toString()) ||
                    unreadCountText.getText().toString().equalsIgnoreCase("0")) {
                    markReadItem.setVisible(false);

                    if ((getActivity() instanceof MainActivity)) {
                        ((MainActivity) getActivity())
                                .setNotificationVisibility(convType, View.GONE);
                    }
                } else {
                    markReadItem.setVisible(true);

                    if ((getActivity() instanceof MainActivity)) {
                        ((MainActivity) getActivity())
                                .setNotificationVisibility(convType, View.VISIBLE);
                    }
                }
            }

        } else if (3 == convType) {
            final MenuItem addSecretItem = menu.findItem(R.id.action_add);

            final MenuItem editItem = menu.findItem(R.id.action_edit);
            final MenuItem settingItem = menu.findItem(R.id.action_setting);
            // With rows, add and edit show and settings hides; an empty secret box shows only
            // settings.
            if (adapter != null && adapter.getCount() > 0) {
                addSecretItem.setVisible(true);
                editItem.setVisible(true);
                settingItem.setVisible(false);
            } else {
                addSecretItem.setVisible(false);
                editItem.setVisible(false);
                settingItem.setVisible(true);
            }
        }
    }

    /**
     * Set from the selection_mode argument in onViewCreated and reset in
     * selectConversationsForNumber. pendingAction becomes RESULT_OK in clearSelection while it is
     * set.
     */
    boolean finishWithResult = false;
    int pendingAction = 0;

    ActionMode actionMode = null;
    /**
     * Attached in onViewCreated and onResume, and detached in onPause.
     */
    private final ConversationCallback adapterListener = new ConversationRefreshCallback(this);
    boolean searchHidden = false;
    boolean moveToInboxPending = false;
    boolean multiSelectMode = false;
    /**
     * onStop finishes this mode through the toolbar activity.
     */
    ActionMode selectActionMode = null;

    final ConversationMultiChoiceListener multiChoiceListener =
            new ConversationMultiChoiceListener(this);

    @Override
    public final void onResume() {
        super.onResume();
        // Rechecked on every resume because the default SMS app can change while paused. The menu
        // is rebuilt only when the status differs.
        final boolean hasPermission = MmsConfig.isDefaultSmsApp(activity);
        if (hasPermission != this.isDefaultSms) {
            this.isDefaultSms = hasPermission;
            invalidateMenu();
        }

        final ListView listView = getListView();
        if (isDefaultSms) {
            // Multiple choice is allowed only for the default SMS app.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }

        updateBanners();
        adapter.setCallback(adapterListener);

        // A new thread is made each time because onPause quits the previous one, and a Java thread
        // cannot be started twice.
        bindThread = new ConversationBindThread(this, ConversationBindThread.class.getSimpleName());
        bindThread.start();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position last captured in onPause.
        outState.putInt("last_list_pos", lastListPos);
        outState.putInt("last_list_offset", lastListOffset);
    }

    @Override
    public final void onStart() {
        super.onStart();

        TransactionNotifier.cancel(getAppContext(), 239);

        // Paired with removeListener in onStop, so onThreadChanged arrives only between start and
        // stop.
        DataManager.getInstance().addListener(this);
        started = true;

        // Reloads the list, since onStop closed and cleared the cursor.
        startConversationQuery();

        // The contact cache is refreshed only while the conversation cache is not loading.
        if (!Conversation.isLoading()) {
            ContactCache.refresh();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        DataManager.getInstance().removeListener(this);

        // onResume sets the choice mode again before the list is used.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        if (selectActionMode != null) {
            ((ToolbarActivity) getActivity()).finishActionMode(selectActionMode);
        }

        final Cursor cursor = adapter.getCurrentCursor();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // Clearing the cursor keeps the adapter from reading the closed one.
        adapter.setCursor(null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView listView = getListView();
        // onResume later narrows this according to the default SMS status.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        final RelativeLayout emptyView = (RelativeLayout) view.findViewById(R.id.empty_panel);
        loadingOverlay = new LoadingOverlay(getActivity());
        emptyView.addView(loadingOverlay);
        listView.setEmptyView(emptyView);

        // Headers are added before setListAdapter, so the list wraps the adapter in
        // HeaderViewListAdapter; action_mark_read relies on that.
        updateBanners();
        adapter = new ConversationAdapter(activity);
        adapter.setCallback(adapterListener);
        setListAdapter(adapter);

        // The adapter is told when rows are scrapped for reuse.
        getListView().setRecyclerListener(adapter);
        getListView().setOnItemClickListener(new ConversationItemClickListener(this));
        getListView().setOnItemLongClickListener(new ConversationItemLongClickListener(this));

        unreadCountText = getAppComponentHost().getUnreadConvCountText();
        overflowDelete = view.findViewById(R.id.overflow_delete);
        selectTitle = (TextView) view.findViewById(R.id.tv_select_title);
        selectCount = (TextView) view.findViewById(R.id.tv_select_count);
        overflowDelete.setVisibility(View.GONE);
        // The overflow delete control starts hidden, with no click listener.
        overflowDelete.setOnClickListener(null);

        // In selection mode the action mode starts at once, and finishWithResult makes the pick
        // return to the host.
        if (getArguments() != null &&
                getArguments().getBoolean("selection_mode", false)) {
            finishWithResult = true;
            activity.startActionMode(multiChoiceListener);
        }
    }
}
