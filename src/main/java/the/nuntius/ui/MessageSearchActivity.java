/*
 * Searches the message bodies. onCreate wires the search field, clear and close buttons to their
 * listeners, and SearchQueryHandler receives the results. A query passed in with the intent runs
 * at once; otherwise the field takes focus and the keyboard opens. Result rows use TextViewSnippet
 * to bold the query inside the body text, and bindAvatar to show the picture or initials of the
 * thread's first recipient, falling back to the caller-ID lookup for unknown numbers.
 */
package the.nuntius.ui;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evberia.whoscallsdk.WCApiManager;

import java.util.Locale;

import the.nuntius.MmsApp;
import the.nuntius.R;
import the.nuntius.ui.widget.RoundContactBadge;
import the.nuntius.ui2.ContactCache;
import the.nuntius.ui2.Conversation;
import the.nuntius.util.CharClassifier;
import the.nuntius.util.CountryHelper;

/**
 * Searches the message bodies: the text typed in searchEdit (or the SearchManager.QUERY extra)
 * goes to the search URI, and each result row opens its message in the thread.
 */
public class MessageSearchActivity extends ListActivity {

    EditText searchEdit;
    View clearButton;
    SearchQueryHandler queryHandler;

    /**
     * Text view that shows a snippet with every match of the query in bold; a match far into a
     * long text is brought near the start of the line.
     */
    public static class TextViewSnippet extends TextView {
        /**
         * How many characters before the first match the snippet may start.
         */
        static final int SNIPPET_LEAD = 20;

        public TextViewSnippet(Context context) {
            super(context);
        }

        public TextViewSnippet(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * A null text is shown as empty. With an empty query the text is shown unchanged with no
         * bold spans.
         */
        public void setSnippet(String text, String query) {
            if (text == null) {
                text = "";
            }
            if (!TextUtils.isEmpty(query)) {
                // A match far into the text would fall past the end of the single line: the text
                // then starts at the first word within SNIPPET_LEAD characters of it, after an ellipsis.
                int first = text.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
                if (first > SNIPPET_LEAD) {
                    // For example, with the first match at 50 the search for a space starts at 30.
                    // A space at 34 starts the text at 35, and no space before the match starts it
                    // at 30.
                    int space = text.indexOf(' ', first - SNIPPET_LEAD);
                    text = "\u2026" + text.substring(space >= 0 && space < first ? space + 1 : first - SNIPPET_LEAD);
                }
            }
            SpannableString spannable = new SpannableString(text);
            if (!TextUtils.isEmpty(query)) {
                String lowerText = text.toLowerCase(Locale.getDefault());
                String lowerQuery = query.toLowerCase(Locale.getDefault());
                // The matches are searched again in the shortened text, so the spans line up with
                // what is shown. Matching ignores case in the default locale.
                int start = lowerText.indexOf(lowerQuery);
                while (start >= 0 && lowerQuery.length() > 0) {
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + lowerQuery.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The search resumes after the end of each match, so overlapping matches are
                    // not bolded twice.
                    start = lowerText.indexOf(lowerQuery, start + lowerQuery.length());
                }
            }
            setText(spannable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_search_activity);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        clearButton = findViewById(R.id.search_clear);
        queryHandler = new SearchQueryHandler(this, getContentResolver());

        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        searchEdit.setOnTouchListener(new SearchTouchListener(this));
        clearButton.setOnClickListener(new ClearTextListener(this));
        findViewById(R.id.search_close).setOnClickListener(new CloseSearchListener(this));

        // An intent query runs at once through the same editor action listener, as if Search had
        // been pressed on the keyboard.
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        if (!TextUtils.isEmpty(query)) {
            searchEdit.setText(query);
            new SearchEditorActionListener(this).onEditorAction(searchEdit, EditorInfo.IME_ACTION_SEARCH, null);
        } else {
            searchEdit.requestFocus();
            // Showing the keyboard is posted so it runs after the field is laid out and focused.
            searchEdit.post(new ShowKeyboardRunnable(this));
        }
    }

    /**
     * Shows the avatar, or the initials of a stored contact without a photo, of the thread's first
     * recipient; an unknown number is looked up by the caller-ID service.
     */
    final void bindAvatar(long threadId, RoundContactBadge avatar, TextView initialView, TextView nameView) {
        Conversation conversation = Conversation.get(this, threadId, false);
        // The views may be reused from another row, so they are reset to the plain avatar state
        // first.
        initialView.setVisibility(View.GONE);
        avatar.setVisibility(View.VISIBLE);
        // A thread with no recipients shows the unknown picture and has no contact to open.
        if (conversation.getRecipients().size() == 0) {
            avatar.assignContactUri(null);
            avatar.setImageDrawable(CountryHelper.getUnknownContactDrawable());
            return;
        }
        ContactCache contact = conversation.getRecipients().get(0);
        android.graphics.drawable.Drawable photo = contact.getAvatar(this, CountryHelper.getUnknownContactDrawable());
        avatar.setImageDrawable(photo);
        if (contact.existsInDatabase()) {
            avatar.assignContactUri(contact.getUri());
            String name = contact.getName();
            // Initials replace the avatar only when getAvatar returned the same placeholder object
            // passed to it, which means the contact has no photo, and the name is not empty.
            if (photo == CountryHelper.getUnknownContactDrawable() && !TextUtils.isEmpty(name)) {
                avatar.setVisibility(View.GONE);
                initialView.setVisibility(View.VISIBLE);
                // For example, "王小明" shows "王小" at 15sp, while "Anna" shows "A" at 22sp.
                if (CharClassifier.isWideCharacter(name.charAt(0))) {
                    initialView.setTextSize(15.0f);
                    initialView.setText(name.length() > 2 ? name.substring(0, 2) : name);
                } else {
                    initialView.setTextSize(22.0f);
                    initialView.setText(name.subSequence(0, 1));
                }
                initialView.setBackgroundResource(R.drawable.bg_metaphor_nophoto_contact);
            }
        } else {
            String number = contact.getNumber();
            avatar.assignContactFromPhone(number, true);
            // The lookup runs only once the app has finished initializing and the number is not
            // empty. Its callback gets the thread and all three views, so it can update this row.
            if (MmsApp.initialized && !TextUtils.isEmpty(number)) {
                WCApiManager.getInstance(this).whoscallSearch(number, CountryHelper.getCountryCode(),
                        Locale.getDefault().toString(),
                        new SearchRowLookupCallback(this, conversation, number, nameView, avatar, initialView));
            }
        }
    }
}
