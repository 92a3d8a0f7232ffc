/*
 * A list row that shows one conversation: recipient names, date, message snippet, an avatar or
 * initials tile, and either status icons (unread, error, draft) or a checkbox in choice mode. The
 * child views are looked up in onFinishInflate, so bind() only works after inflation. bind()
 * stores the conversation, fills each view, registers the row as a contact listener and finishes
 * with updateViewState(); unbind() removes that listener again. The checked state lives on the
 * Conversation, not on the view. Contact changes are posted to the row's Handler, which runs them
 * on the looper of the thread that created the row.
 */
package the.nuntius.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evberia.whoscallsdk.WCApiManager;

import java.util.Locale;

import the.nuntius.ConversationSelectionActivity;
import the.nuntius.MainActivity;
import the.nuntius.MmsApp;
import the.nuntius.R;
import the.nuntius.ui2.ContactCache;
import the.nuntius.ui2.ContactListener;
import the.nuntius.ui2.Conversation;
import the.nuntius.util.CharClassifier;
import the.nuntius.util.CountryHelper;

public class ConversationItem extends RelativeLayout implements Checkable,
	ContactListener
{
    /**
     * A single span instance is shared by the subject text of every row.
     */
    public final static StyleSpan BOLD_STYLE_SPAN = new StyleSpan(
	    android.graphics.Typeface.BOLD);

    /**
     * Pixel width of the snippet indent, computed once from 21dp on the first bindSnippet call; 0
     * means not computed yet. For example, density 1.5 gives ceil(31.5) = 32 px and density 2.0
     * gives 42 px.
     */
    private static int leadingMarginPx = 0;

    private TextView fromView;

    private TextView dateView;
    private View unreadView;
    private View errorView;
    private View draftView;
    TextView avatarTextView;

    QuickContactBadge avatarView;
    private CheckBox checkBox;
    private TextView snippetView;
    private ImageView attachmentView;


    Conversation conversation;
    private Context context;
    private Handler handler = new Handler();
    private boolean choiceMode = false;

    public ConversationItem(Context context)
    {
	super(context);
	this.context = context;
    }

    public ConversationItem(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	this.context = context;
    }

    /**
     * Null or empty names fall back to the private-number string. Unread conversations get bold
     * text and the unread title colour.
     */
    void setSubjectText(CharSequence recipientNames)
    {
	if (TextUtils.isEmpty(recipientNames))
	{
	    recipientNames = context.getString(R.string.__main_privatenumber);
	}

	SpannableStringBuilder buf = new SpannableStringBuilder(recipientNames);
	if (conversation.hasUnreadMessages())
	{
	    buf.setSpan(BOLD_STYLE_SPAN, 0, buf.length(),
		    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    fromView.setTextColor(context.getResources().getColor(
		    R.color.text_color_title_unread));
	}
	else
	{
	    fromView.setTextColor(context.getResources().getColor(
		    R.color.text_color_title_read));
	}

	fromView.setText(buf);
    }

    static void bindSnippet(String snippet, ImageView attachmentView,
	    TextView snippetView, boolean showAttachment, Context context)
    {
	// Only one leading prefix is removed, and only when the snippet starts with it.
	if (snippet.startsWith("part/text/plain:"))
	{
	    snippet = snippet.replaceFirst("part/text/plain:", "");
	}
	CharSequence snippetDisplay = snippet;

	if (leadingMarginPx == 0)
	    leadingMarginPx = (int) Math.ceil(21 * context.getResources()
		    .getDisplayMetrics().density);

	attachmentView.setVisibility(showAttachment ? View.VISIBLE : View.GONE);
	// With an attachment, the whole snippet gets an indent of leadingMarginPx on its first line
	// and none on later lines, leaving room for the icon. Without one, the icon is hidden and
	// plain text is shown.
	if (showAttachment)
	{
	    int leadingMargin = leadingMarginPx;

	    SpannableString spanned = new SpannableString(snippet);
	    spanned.setSpan(new LeadingMarginSpan.Standard(leadingMargin, 0), 0,
		    snippet.length(), 0);

	    snippetDisplay = spanned;
	}
	snippetView.setText(snippetDisplay);
    }

    /**
     * Joins the recipients' names with ", ", for example "Ann, Bob".
     */
    final CharSequence getRecipientNames()
    {
        String recipNames = conversation.getRecipients().formatNames(", ");

	return new SpannableStringBuilder(recipNames);
    }

    /**
     * Only a single recipient can supply a real photo; two or more keep the unknown-contact
     * drawable. The badge links to the first recipient, by contact URI if it is saved and by phone
     * number otherwise.
     */
    final void bindAvatar()
    {
	String rawNumber = null;
	String displayName = null;
	Drawable avatar = CountryHelper.getUnknownContactDrawable();

	if (conversation.getRecipients().size() > 0)
	{
		    ContactCache contact = conversation.getRecipients().get(0);

	    // get default contact image(only one recipient) or default
	    // unknown(>=2 recipients)
	    if (conversation.getRecipients().size() == 1)
	    {
		avatar = contact
			.getAvatar(context,
				CountryHelper.getUnknownContactDrawable());
	    }

	    // link the badge to the contact if it exists, else to the phone number
	    if (contact.existsInDatabase())
	    {
		displayName = contact.getName();
		avatarView.assignContactUri(contact.getUri());
	    }
	    else
	    {
		rawNumber = contact.getNumber();
		avatarView.assignContactFromPhone(rawNumber, true);
	    }
	}
	else
	{
	    avatar = CountryHelper.getUnknownContactDrawable();
	    avatarView.assignContactUri(null);
	}
	avatarView.setImageDrawable(avatar);

	// check if avatar image is default unknown contact
	if (avatar == CountryHelper.getUnknownContactDrawable() && !TextUtils.isEmpty(displayName))
	{
	    // The check compares references, so it only passes when no photo replaced the placeholder
	    // and a saved contact name exists; a letter tile then replaces the badge.
	    avatarView.setVisibility(View.GONE);
	    avatarTextView.setVisibility(View.VISIBLE);

	    // wide characters show up to two initials in a smaller size
	    if (CharClassifier.isWideCharacter(displayName.charAt(0)))
	    {
		avatarTextView.setTextSize(15.0f);
		// A name starting with a wide character shows its first two characters, or the whole name
		// if it is shorter. For example, "张小明" shows "张小", while "Bob" shows only "B".
		avatarTextView.setText((displayName.length() > 2) ? displayName
			.substring(0, 2) : displayName);
	    }
	    else
	    {
		avatarTextView.setTextSize(22.0f);
		// otherwise only the first character is shown
		avatarTextView.setText(displayName.subSequence(0, 1));
	    }
	    avatarTextView
		    .setBackgroundResource(R.drawable.bg_metaphor_nophoto_contact);
	}
	else
	{
	    avatarTextView.setVisibility(View.GONE);
	    avatarView.setVisibility(View.VISIBLE);
	}

	// displayName is set only for saved contacts and rawNumber only for unsaved ones. So the
	// external number search runs only for an unsaved, non-empty number once the app is
	// initialized, and its callback gets this row and that number.
	if (MmsApp.initialized && !TextUtils.isEmpty(rawNumber)
		&& (TextUtils.isEmpty(displayName) || TextUtils
			.isEmpty(displayName.trim())))
	{
	    WCApiManager
		    .getInstance(context)
		    .whoscallSearch(rawNumber, CountryHelper.getCountryCode(),
			    Locale.getDefault().toString(),
			    new ConversationRowLookupCallback(this, rawNumber));
	}
    }

    /**
     * In choice mode the checkbox replaces the date and every status icon. Otherwise at most one
     * status icon shows, with unread taking priority over error, and error over draft.
     */
    private void updateViewState()
    {
	if (choiceMode)
	{
	    checkBox.setVisibility(View.VISIBLE);
	    dateView.setVisibility(View.GONE);
	    errorView.setVisibility(View.GONE);
	    unreadView.setVisibility(View.GONE);
	    draftView.setVisibility(View.GONE);
	}
	else
	{
	    if (conversation.hasUnreadMessages())
	    {
		unreadView.setVisibility(VISIBLE);
		errorView.setVisibility(View.GONE);
		draftView.setVisibility(View.GONE);
	    }
	    else if (conversation.hasError())
	    {
		unreadView.setVisibility(GONE);
		errorView.setVisibility(View.VISIBLE);
		draftView.setVisibility(View.GONE);
	    }
	    else if (conversation.hasDraft())
	    {
		unreadView.setVisibility(GONE);
		errorView.setVisibility(View.GONE);
		draftView.setVisibility(View.VISIBLE);
	    }
	    else
	    {
		unreadView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		draftView.setVisibility(View.GONE);
	    }

	    checkBox.setVisibility(View.GONE);
	    dateView.setVisibility(View.VISIBLE);
	}
	// The checkbox mirrors the conversation's flag and is only updated when the two differ.
	if (checkBox.isChecked() != conversation.isChecked())
			checkBox.setChecked(conversation.isChecked());

	if (dateView != null)
	{
	    dateView.setTextColor(conversation.hasUnreadMessages() ? context
		    .getResources().getColor(R.color.text_color_date_unread)
		    : context.getResources().getColor(
			    R.color.text_color_date_read));
	}

	if (null != snippetView)
	{
	    if (conversation.hasUnreadMessages())
	    {
		snippetView.setTextColor(context.getResources().getColor(
			R.color.text_color_subtitle_unread));
	    }
	    else if (conversation.hasDraft())
	    {
		snippetView.setTextColor(context.getResources().getColor(
			R.color.text_color_subtitle_draft));
	    }
	    else
	    {
		snippetView.setTextColor(context.getResources().getColor(
			R.color.text_color_subtitle_read));
	    }
	}
    }

    /**
     * Pairs with addListener in bind so that a row no longer shown stops receiving contact
     * updates.
     */
    public final void unbind()
    {
	if (Log.isLoggable("Mms:contact", Log.DEBUG))
	    Log.v("ConversationItem", "unbind: contacts.removeListeners "
		    + this);
	ContactCache.removeListener(this);
    }

    public final void bind(Context context, Conversation conversation)
    {
	this.conversation = conversation;

	conversation.hasError();
	if (conversation.hasAttachment())
	{
	    attachmentView.setVisibility(View.VISIBLE);
	    // Attachment handling is delegated to the host activity. With any other context, the icon
	    // is left visible and nothing else is updated.
	    if (null != this.context)
	    {
		if (this.context instanceof MainActivity)
		{
		    ((MainActivity) this.context).updateConversationItem(this.conversation,
			    attachmentView, snippetView);
		}
		else if (this.context instanceof ConversationSelectionActivity)
		{
		    ((ConversationSelectionActivity) this.context).updateConversationItem(
			    this.conversation, attachmentView, snippetView);
		}
	    }
	}
	else
	{
	    attachmentView.setTag(null);
	    attachmentView.setVisibility(View.GONE);
	}

	dateView.setText(MessageUtils.formatDate(context, conversation.getDate()));

	setSubjectText(getRecipientNames());

	conversation.getRecipients();

	if (Log.isLoggable("Mms:contact", Log.DEBUG))
		Log.v("ConversationItem",
				"bind: contacts.addListeners " + this);
	ContactCache.addListener(this);

	// Passing false hides the attachment icon and shows the snippet without an indent.
	bindSnippet(conversation.getSnippet(), attachmentView, snippetView, false, this.context);
	bindAvatar();
	// Runs last because it reads the conversation's unread, error, draft and checked state set up
	// above.
	updateViewState();
    }

    @Override
    public final void onContactChanged(ContactCache contact)
    {
	if (Log.isLoggable("Mms:contact", Log.DEBUG))
	    Log.v("ConversationItem", "onUpdate: " + this + " contact: "
		    + contact);
	// Called by ContactCache; the refresh is posted rather than done inline, so it runs on the
	// handler's looper.
	handler.post(new ConversationItemRefresher(this));
    }

    public Conversation getConversation()
    {
	return conversation;
    }

    @Override
    public boolean isChecked()
    {
	return conversation.isChecked();
    }

    @Override
    protected void onFinishInflate()
    {
	super.onFinishInflate();
	fromView = (TextView) findViewById(R.id.from);
	dateView = (TextView) findViewById(R.id.date);
	errorView = findViewById(R.id.error);
	avatarView = (QuickContactBadge) findViewById(R.id.avatar);
	avatarTextView = (TextView) findViewById(R.id.tv_avatar);
	checkBox = (CheckBox) findViewById(R.id.cb_conv);
	unreadView = findViewById(R.id.iv_unread);
	snippetView = (TextView) findViewById(R.id.snipper);
	attachmentView = (ImageView) findViewById(R.id.iv_attachment);
	draftView = findViewById(R.id.iv_draft);
    }

    @Override
    public void setChecked(boolean checked)
    {
	// Stores the flag on the conversation and redraws immediately; toggle() only flips the flag.
	conversation.setChecked(checked);
	updateViewState();
    }

    public void setIsChoiceMode(boolean isChoiceMode)
    {
	// Only stored here; it takes effect at the next updateViewState(), which runs from bind() or
	// setChecked().
	choiceMode = isChoiceMode;
    }

    @Override
    public void toggle()
    {
	conversation.setChecked(!conversation.isChecked());
    }
}
