/*
 * Renders one conversation row for an SMS or MMS message item and forwards taps on it to a
 * Handler. bind() is the entry point: an MMS notification that has not been downloaded yet gets a
 * size label with a download button or a progress state, and any other message goes through
 * bindMessage. That method builds the styled body, with links found by extractLinks, and caches it
 * on the item. It then sets the avatar, time, date header, attachment thumbnail, status icons and
 * bubble geometry. onFinishInflate must run before bind, and the MMS and downloading panels are
 * inflated from stubs only when first needed. User actions reach the handler as Messages whose
 * what is a small code and whose obj is the message item.
 */
package the.nuntius.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.mms.pdu.PduHeaders;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import the.nuntius.MmsApp;
import the.nuntius.R;
import the.nuntius.actionbar.ActionMenu;
import the.nuntius.actionbar.MenuEntry;
import the.nuntius.actionbar.PopupItemListener;
import the.nuntius.ui.adapter.ChoiceAdapter;
import the.nuntius.ui.dialog.ListViewDialog;
import the.nuntius.ui.util.UiHelper;
import the.nuntius.ui.widget.RoundContactBadge;
import the.nuntius.ui2.ContactCache;
import the.nuntius.util.DownloadManager;

public class MessageListItem extends LinearLayout implements View.OnClickListener, PopupItemListener, MediaView {

    private static final String TAG = "MessageListItem";
    /**
     * Bubble container whose background, padding and margins are rewritten on every bind, because
     * a recycled row may still hold another message's layout.
     */
    public View messageBlock;
    private TextView dateView;
    private View mmsView;
    private ImageView mmsThumbnail;
    private ImageView mmsPlayBtn;
    private TextView playLable;
    private TextView timeView;
    private View timeViewMargin;
    private ImageView lockedIndicator;
    private ImageView deliveredIndicator;
    private ImageView detailsIndicator;
    private View indicatorPanel;
    private CheckBox checkBox;
    private ImageView urlWarningIcon;
    /**
     * Created on the first MMS bind that has a slideshow, then reused; later binds only update its
     * messageId to the current item's id.
     */
    private MessageImageLoadCallback imageLoadCallback;
    TextView downloadButton, downloadingLabel;
    /**
     * Item currently bound; bind compares its msgId with the incoming item's to decide whether the
     * same message is being shown again.
     */
    MessageItem messageItem;
    ImageView downloadingIcon;
    private ImageView cornerView;
    /**
     * When true, the time line is prefixed with the contact name for messages not sent by the
     * user.
     */
    private boolean showSender;
    /**
     * Stays null until ensureDownloadingViews inflates its stub; bindMessage hides it only if it
     * already exists.
     */
    private View mmsDownloadingView;
    /**
     * In choice mode the checkbox shows, attachment and play-button click listeners are set to
     * null, and an item click toggles selection instead of acting.
     */
    private boolean isChoiceMode = false;
    /**
     * Receiver of user actions; with no handler set, sendMessageToHandler drops them.
     */
    private Handler msgHandler;
    /**
     * Adapter position; only position 0 with no date header above it gets the extra top margin.
     */
    private int position;
    private boolean isIncoming = false;
    /**
     * Read together with isIncoming only inside buildMessageText, to decide whether web links
     * raise the URL warning.
     */
    private boolean isInContact = false;

    private TextView urlWarningText;
    /**
     * Zero means the highlight color has not been read from resources yet; it is then loaded once
     * and shared by all rows.
     */
    private static int countHighlightColor;

    private static Drawable defaultContactPicture;

    /**
     * Zero until the first row runs initDimensions; that check makes the spacing values below
     * compute once per process.
     */
    private static float density = 0;

    // Spacing values in pixels, computed once from the display density.
    private static int smallSpacing = 0;
    private static int bubblePaddingSmall = 0;
    private static int bubblePaddingStart = 0;
    private static int bubblePaddingEnd = 0;
    private static int timeMarginSmall = 0;
    private static int bottomMarginLarge = 0;
    private static int textBottomMargin = 0;
    private static int bubbleTopPadding = 0;
    private static int dateTopMargin = 0;
    private static int indicatorMargin = 0;
    private static int timeBottomMargin = 0;

    private LineHeightSpan lineHeightSpan = new ExtraAscentSpan(this);
    TextAppearanceSpan smallTextSpan = new TextAppearanceSpan(
            mContext, android.R.style.TextAppearance_Small);
    ForegroundColorSpan timestampColorSpan = null;
    private String countryIso;
    private RoundContactBadge contactBadge;
    private TextView textView;

    /**
     * Created by name on the first bind that has a slideshow, then repointed at each new slideshow
     * and at this view; recycle cancels its background loading.
     */
    private Presenter thumbnailPresenter;

    /**
     * Constructor for rows built in code; it does not create the timestamp color span, and the
     * shared default avatar is loaded only if no row has loaded it yet.
     */
    public MessageListItem(Context context) {
        super(context);
        countryIso = MmsApp.getInstance().getCountryIso();
        if (defaultContactPicture == null) {
            defaultContactPicture = context.getResources().getDrawable(R.drawable.ic_contact_picture);
        }

        initDimensions();
    }

    /**
     * Constructor used when the row is inflated from XML; besides the shared setup it builds the
     * timestamp color span from resources.
     */
    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        int timestampColor = mContext.getResources().getColor(R.color.timestamp_color);
        timestampColorSpan = new ForegroundColorSpan(timestampColor);
        countryIso = MmsApp.getInstance().getCountryIso();
        if (defaultContactPicture == null) {
            defaultContactPicture = context.getResources().getDrawable(R.drawable.ic_contact_picture);
        }

        initDimensions();
    }

    /**
     * Builds the displayed text in three steps: an inline-subject prefix, then the body, then bold
     * count-colored spans over every match of the highlight pattern. The second step runs only for
     * a non-empty body. As side effects it stores the found links on messageItem and may mark the
     * URL warning, so it must run with messageItem already set. With subject "Hi" and body "see
     * x.com", the result is the inline_subject text for "Hi", then " - ", then the body with x.com
     * underlined and blue. A null body with an empty subject yields an empty builder.
     */
    private CharSequence buildMessageText(String sms, String subject, Pattern pattern, String contentType) {
        SpannableStringBuilder content = new SpannableStringBuilder();
        boolean hasSubject = !TextUtils.isEmpty(subject);

        if (hasSubject) {
            content.append(mContext.getResources().getString(R.string.inline_subject, subject));
        }

        if (!TextUtils.isEmpty(sms)) {
            // HTML bodies are rendered directly on a new line after the subject; no links are
            // extracted and setLinks is not called for them.
            if (contentType != null && "text/html".equals(contentType)) {
                content.append("\n");
                content.append(Html.fromHtml(sms));
            } else {
                if (hasSubject) {
                    content.append(" - ");
                }

                ArrayList<Pair<Pattern, String>> links;
                // The text is escaped so that only the link markup below is read as HTML.
                String modifyText = TextUtils.htmlEncode(sms);

                // Only web URLs are counted, because only they can raise the URL warning below;
                // emails and phone numbers never do.
                int urlNum = 0;
                links = extractLinks(sms);
                for (Pair<Pattern, String> pair : links) {
                    if (Patterns.WEB_URL.equals(pair.first)) {
                        urlNum++;
                    }
                    // Each link is escaped the same way as the body so its text matches inside the
                    // escaped body. For example, "a&b.com" becomes "a&amp;b.com" in both.
                    // String.replace then wraps every occurrence of it.
                    String encodedLink = TextUtils.htmlEncode(pair.second);
                    modifyText = modifyText.replace(encodedLink, "<u><font color=\"#337dd7\">" + encodedLink + "</font></u>");
                }
                // handleItemClick later reads these links to offer a choice dialog instead of
                // sending the plain click code.
                messageItem.setLinks(links);

                // The escaped text is parsed back as HTML only when it holds link markup; parsing
                // turns the escapes back into the literal characters.
                if (links.size() != 0) {
                    content.append(Html.fromHtml(modifyText));

                    // The warning needs three things together: the message is incoming, the sender
                    // is not a contact, and at least one web URL was found.
                    if (!isInContact && isIncoming && urlNum != 0) {
                        messageItem.markUrlWarning();
                    }
                } else {
                    content.append(sms);
                }
            }
        }

        // Matching runs over the whole built text, subject prefix included, so a highlight term
        // can be marked inside the subject too.
        if (pattern != null) {
            if (countHighlightColor == 0) {
                countHighlightColor = mContext.getResources().getColor(R.color.text_color_count);
            }

            Matcher matcher = pattern.matcher(content.toString());
            while (matcher.find()) {
                content.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), 0);
                content.setSpan(new ForegroundColorSpan(countHighlightColor), matcher.start(), matcher.end(), 0);
            }
        }

        return content;
    }

    /**
     * Scans the body three times, in order: web URLs, then email addresses, then phone numbers.
     * The result keeps that order, which is the order the link dialog shows. Duplicates are
     * dropped within each scan only, because the seen-list is cleared between scans. The same
     * string can therefore appear once per pattern. A match wrapped in parentheses on both ends
     * loses them, so "(x.com)" is stored as "x.com", while "(x.com" is kept as is.
     */
    private static ArrayList<Pair<Pattern, String>> extractLinks(CharSequence body) {
        ArrayList<Pair<Pattern, String>> links = new ArrayList<Pair<Pattern, String>>();
        ArrayList<String> link = new ArrayList<String>();

        link.clear();
        Matcher urls = Patterns.WEB_URL.matcher(body);
        while (urls.find()) {
            String url = urls.group();
            if (url.startsWith("(") && url.endsWith(")")) {
                url = url.substring(1, url.length() - 1);
            }
            if (!link.contains(url)) {
                links.add(new Pair<Pattern, String>(Patterns.WEB_URL, url));
                link.add(url);
            }
        }

        link.clear();
        Matcher emails = Patterns.EMAIL_ADDRESS.matcher(body);
        while (emails.find()) {
            String email = emails.group();
            if (email.startsWith("(") && email.endsWith(")")) {
                email = email.substring(1, email.length() - 1);
            }
            if (!link.contains(email)) {
                links.add(new Pair<Pattern, String>(Patterns.EMAIL_ADDRESS, email));
                link.add(email);
            }
        }

        link.clear();
        Matcher phones = Patterns.PHONE.matcher(body);
        while (phones.find()) {
            String phone = phones.group();
            if (phone.startsWith("(") && phone.endsWith(")")) {
                phone = phone.substring(1, phone.length() - 1);
            }

            // A phone match is kept only if it is a well-formed SMS address or has email-address
            // form; other digit runs are dropped.
            if (PhoneNumberUtils.isWellFormedSmsAddress(phone) || Telephony.Mms.isEmailAddress(phone)) {
                // The check uses the first occurrence of the number in the body. A slash directly
                // before or after it makes the match a path segment, as in "/12345678/", and it is
                // skipped. If the number opens the text, the first subSequence throws before the
                // check after it runs, so the number is kept.
                int start = body.toString().indexOf(phone);
                try {
                    String before = body.subSequence(start - 1, start).toString();
                    if (before.equalsIgnoreCase("/")) {
                        continue;
                    }
                    String after = body.subSequence(start + phone.length(), start
                            + phone.length() + 1).toString();
                    if (after.equalsIgnoreCase("/")) {
                        continue;
                    }
                } catch (IndexOutOfBoundsException exception) {
                    // the number is at the start or end of the text
                }

                if (!link.contains(phone)) {
                    links.add(new Pair<Pattern, String>(Patterns.PHONE, phone));
                    link.add(phone);
                }
            }
        }

        link.clear();
        return links;
    }

    /**
     * Puts the downloading panel into its in-progress state. The panel is inflated if needed and
     * the label gets the size text. The button shows the downloading string and is disabled, so
     * taps no longer reach its click listener.
     */
    private void showDownloading(String displaySize) {
        ensureDownloadingViews();
        if (mmsDownloadingView != null) {
            downloadingIcon.setVisibility(View.VISIBLE);
            mmsDownloadingView.setVisibility(View.VISIBLE);
        }

        if (downloadingLabel != null) {
            downloadingLabel.setText(displaySize);
        }

        if (downloadButton != null) {
            downloadButton.setText(R.string.downloading);
            downloadButton.setEnabled(false);
        }
    }

    /**
     * The flag selects the user's own profile. bindMessage passes true for messages in an outgoing
     * folder. With true, the avatar comes from ContactCache.getMe() and the badge opens the
     * profile. With false and an address, the cached contact's avatar is used. The badge then
     * opens the stored contact, or for a number not in the database it offers that number. With
     * false and an empty address only the default picture is set, and the badge's target is not
     * changed.
     */
    private void bindContactImage(String contact, boolean isIncoming) {
        Drawable avartar = null;
        if (isIncoming || !TextUtils.isEmpty(contact)) {
            ContactCache cache;
            if (isIncoming) {
                cache = ContactCache.getMe();
            } else {
                cache = ContactCache.get(contact, false);
            }
            avartar = cache.getAvatar(mContext, defaultContactPicture);

            if (isIncoming) {
                contactBadge.assignContactUri(ContactsContract.Profile.CONTENT_URI);
            } else if (cache.existsInDatabase()) {
                contactBadge.assignContactUri(cache.getUri());
            } else {
                contactBadge.assignContactFromPhone(cache.getNumber(), true);
            }
        } else {
            avartar = defaultContactPicture;
        }
        contactBadge.setImageDrawable(avartar);
    }

    void openLink(Pair<Pattern, String> link) {
        if (link.first.equals(Patterns.WEB_URL)) {
            String url = link.second;
            UiHelper.onOpenUrl(getContext());
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // retry with an explicit scheme
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
                mContext.startActivity(intent);
            }
        } else if (link.first.equals(Patterns.EMAIL_ADDRESS)) {
            String email = link.second;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
            mContext.startActivity(Intent.createChooser(intent, "Send Email"));
        } else if (link.first.equals(Patterns.PHONE)) {
            String phone = link.second;
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            mContext.startActivity(intent);
        }
    }

    /**
     * The MediaView playback callbacks below are all empty; this row reacts only to images and
     * thumbnails.
     */
    @Override
    public final void onAudioUri(String path, Uri uri) {
    }

    @Override
    public final void onAudioStarted() {
    }

    @Override
    public final void onAudioProgress(int progress) {
    }

    @Override
    public final void onVideoStarted() {
    }

    @Override
    public final void onVideoPaused() {
    }

    @Override
    public final void onMediaStopped() {
    }

    /**
     * Sends a pooled Message with what set to the action code and obj set to the item. The codes
     * in this class are 1 for a failed outgoing tap, 2 for a play or audio tap, 3 for a plain tap
     * with no links, 4 for resend and 5 for delete.
     */
    void sendMessageToHandler(MessageItem item, int type) {
        if (msgHandler != null) {
            Message msg = Message.obtain(msgHandler, type);
            msg.obj = item;
            msg.sendToTarget();
        }
    }

    /**
     * Binds a regular SMS or MMS. samItem is true when bind saw the same msgId again.
     * messageChanged is true for every SMS and for any MMS whose slideshow is loaded. So the
     * avatar, text and time are skipped only when the same MMS is rebound before its slideshow
     * exists. The order matters: the text is built before the URL warning is read, and timeView's
     * visibility is set before the margins that depend on it.
     */
    void bindMessage(boolean samItem) {
        // Hides a downloading panel that this recycled row may still show from an earlier
        // notification bind.
        if (mmsDownloadingView != null) {
            downloadingIcon.setVisibility(View.GONE);
            mmsDownloadingView.setVisibility(View.GONE);
        }

        // Carriage-return characters in the body are hidden in the displayed text.
        textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        boolean messageChanged = messageItem.isSms() || messageItem.slideshow != null;

        if (!samItem || messageChanged) {
            // Messages in an outgoing folder show the user's own avatar, so the address is
            // replaced by null and the self flag is set.
            boolean isSelf = Telephony.Sms.isOutgoingFolder(messageItem.boxId);
            bindContactImage(isSelf ? null : messageItem.address, isSelf);
        }

        // The formatted text is built once per item and cached. Its side effects, the stored links
        // and the URL warning, happen only on that first build. Later changes to isIncoming or
        // isInContact do not change an item already built.
        CharSequence text = messageItem.getCachedFormattedMessage();
        if (text == null) {
            CharSequence span = buildMessageText(messageItem.body, messageItem.subject,
                    messageItem.highlight, messageItem.textContentType);
            messageItem.setCachedFormattedMessage(span);
            text = span;
        }

        // Read after the text is built, because building is what may set the warning on the item.
        urlWarningText.setVisibility(messageItem.hasUrlWarning() ? View.VISIBLE : View.GONE);
        urlWarningIcon.setVisibility(messageItem.hasUrlWarning() ? View.VISIBLE : View.GONE);

        if (!samItem || messageChanged) {
            textView.setText(text);
        }

        // Emptiness includes the subject prefix, so a subject with no body still counts as text
        // and keeps the text view visible.
        boolean hasText = !TextUtils.isEmpty(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // cornerView exists only after showMmsView has found it, so SMS-only rows skip the corner
        // image.
        if (cornerView != null) {
            if (!hasText) {
                cornerView.setImageResource(R.drawable.round_conner);
            } else if (messageItem.boxId == Telephony.Sms.MESSAGE_TYPE_INBOX
                    || messageItem.boxId == Telephony.Sms.MESSAGE_TYPE_ALL) {
                cornerView.setImageResource(R.drawable.round_conner_recv);
            } else {
                cornerView.setImageResource(R.drawable.round_conner_send);
            }
        }

        if (!samItem || messageChanged) {
            // A sending message shows the sending label instead of its timestamp. With showSender
            // set, a message not from the user whose contact name is known gets "contact + time"
            // through the format string.
            String time = messageItem.isSending()
                    ? mContext.getResources().getString(R.string.sending_message) : messageItem.timestamp;
            timeView.setText(showSender && !messageItem.isMe() && !TextUtils.isEmpty(messageItem.contact)
                    ? mContext.getString(R.string.message_timestamp_format, messageItem.contact, time)
                    : time);
            bindDate();
        }

        // SMS rows hide any MMS view and clear the PDU-loaded callback that an earlier MMS bind of
        // this row may have set.
        if (messageItem.isSms()) {
            showMmsView(false);
            messageItem.setPduLoadedCallback(null);
        } else {
            // A non-zero attachment type shows the MMS view; zero hides it.
            if (messageItem.attachmentType != 0) {
                if (!samItem || mmsThumbnail == null || mmsView.getVisibility() != View.VISIBLE) {
                    // For a different message, the first attachment of this row, or a hidden MMS
                    // view, the old thumbnail is cleared. setImage also inflates and shows the MMS
                    // view, so the views used below exist.
                    setImage(null);
                }
                setOnClickListener(messageItem);
                final MessageItem msgItem = messageItem;

                // Reset here because the type-3 branch tags the thumbnail with the item, and a
                // recycled row would otherwise keep the tag.
                mmsThumbnail.setBackgroundColor(0);
                mmsThumbnail.setTag(null);
                // Types 2 and 4 show the play button; it is tagged with the item, and tapping it
                // sends code 2. Type 3 shows the audio thumbnail, which is tappable, and labels it
                // with the first slide's audio source when there is one. Any other type hides the
                // play button. In choice mode the tap listeners are null and the row is not
                // long-clickable.
                switch (msgItem.attachmentType) {
                    case 2:
                    case 4:
                        mmsPlayBtn.setTag(msgItem);
                        mmsPlayBtn.setOnClickListener(isChoiceMode ? null : this);
                        mmsPlayBtn.setVisibility(View.VISIBLE);
                        setLongClickable(!isChoiceMode);
                        break;
                    case 3:
                        mmsThumbnail.setImageResource(R.drawable.audio_thumbnail);
                        mmsThumbnail.setTag(msgItem);
                        mmsThumbnail.setOnClickListener(isChoiceMode ? null : this);
                        if (msgItem.slideshow != null && msgItem.slideshow.get(0) != null &&
                                msgItem.slideshow.get(0).getAudio() != null
                                && !TextUtils.isEmpty(msgItem.slideshow.get(0).getAudio().getSrc())) {
                            playLable.setText(msgItem.slideshow.get(0).getAudio().getSrc());
                            playLable.setVisibility(View.VISIBLE);
                        }
                        mmsPlayBtn.setVisibility(View.GONE);
                        setLongClickable(!isChoiceMode);
                        break;
                    default:
                        mmsPlayBtn.setVisibility(View.GONE);
                        break;
                }
            } else {
                showMmsView(false);
            }

            // Without a slideshow, an AttachmentUpdateListener is registered to be told when the
            // PDU loads. With one, the presenter renders it into this view through setImage or
            // setVideoThumbnail.
            if (messageItem.slideshow == null) {
                messageItem.setPduLoadedCallback(new AttachmentUpdateListener(this));
            } else {
                if (thumbnailPresenter == null) {
                    thumbnailPresenter = PresenterFactory.getPresenter("MmsThumbnailPresenter",
                            mContext, this, messageItem.slideshow);
                } else {
                    thumbnailPresenter.setModel(messageItem.slideshow);
                    thumbnailPresenter.setView(this);
                }

                if (imageLoadCallback == null) {
                    imageLoadCallback = new MessageImageLoadCallback(this);
                } else {
                    imageLoadCallback.messageId = getMessageItem().getMessageId();
                }
                thumbnailPresenter.present(imageLoadCallback);
            }
        }

        // The time view is hidden when its text is empty, and the margin code below reads this
        // visibility.
        lockedIndicator.setVisibility(messageItem.locked ? View.VISIBLE : View.GONE);
        timeView.setVisibility(TextUtils.isEmpty(timeView.getText()) ? View.GONE : View.VISIBLE);
        // A failed outgoing message or a FAILED delivery status shows the fail icon, and tapping
        // it opens the resend/delete menu. An SMS with RECEIVED status shows a delivered icon with
        // no tap action. Every other case hides the icon and clears its listener.
        if ((messageItem.isOutgoingMessage() && messageItem.isFailedMessage())
                || (messageItem.deliveryStatus == MessageStatus.FAILED)) {
            deliveredIndicator.setImageResource(R.drawable.chat_speech_fail_ico);
            deliveredIndicator.setVisibility(View.VISIBLE);
            deliveredIndicator.setOnClickListener(new ShowMenuClickListener(this));
        } else if (messageItem.isSms() && messageItem.deliveryStatus == MessageStatus.RECEIVED) {
            deliveredIndicator.setImageResource(R.drawable.ic_sms_mms_delivered);
            deliveredIndicator.setVisibility(View.VISIBLE);
            deliveredIndicator.setOnClickListener(null);
        } else {
            deliveredIndicator.setVisibility(View.GONE);
            deliveredIndicator.setOnClickListener(null);
        }

        // The details icon shows for INFO status, for read reports, and for an MMS with RECEIVED
        // status.
        if (messageItem.deliveryStatus == MessageStatus.INFO || messageItem.readReport || (messageItem.isMms() &&
                messageItem.deliveryStatus == MessageStatus.RECEIVED)) {
            detailsIndicator.setImageResource(R.drawable.ic_sms_mms_details);
            detailsIndicator.setVisibility(View.VISIBLE);
        } else {
            detailsIndicator.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams blockParams;
        LinearLayout.LayoutParams textViewLayout;
        // True for the inbox and MESSAGE_TYPE_ALL box ids; it mirrors padding, margins and the
        // bubble drawable below.
        boolean isRightAlign = messageItem.boxId == Telephony.Sms.MESSAGE_TYPE_INBOX
                || messageItem.boxId == Telephony.Sms.MESSAGE_TYPE_ALL;
        // Attachment-only MMS: no bubble background, a plain corner, and small padding on one side
        // only. For type 3 the block is also pulled out by bubblePaddingSmall; at density 2 that
        // is a margin of -8 px.
        if (messageItem.isMms() && messageItem.attachmentType != 0 &&
                TextUtils.isEmpty(messageItem.subject) && TextUtils.isEmpty(messageItem.body)) {
            // mms with an attachment and no text
            timeViewMargin.setVisibility(View.GONE);
            messageBlock.setBackgroundColor(0);
            messageBlock.setPadding(
                    isRightAlign ? bubblePaddingSmall : 0,
                    0,
                    isRightAlign ? 0 : bubblePaddingSmall,
                    0);
            if (cornerView != null) {
                cornerView.setImageResource(R.drawable.round_conner);
            }

            blockParams = (LinearLayout.LayoutParams) messageBlock.getLayoutParams();
            if (isRightAlign) {
                blockParams.leftMargin = messageItem.attachmentType == 3 ? -bubblePaddingSmall : 0;
            } else {
                blockParams.rightMargin = messageItem.attachmentType == 3 ? -bubblePaddingSmall : 0;
            }
            // Only the first row with no date header above it gets dateTopMargin, which is 30 px
            // at density 2.
            blockParams.topMargin = dateView.getVisibility() == View.GONE && position == 0 ? dateTopMargin : 0;
            blockParams.bottomMargin = bottomMarginLarge;
            // When the URL warning shows, the bottom margin shrinks. At density 2 that is 20 - 15
            // = 5 px.
            blockParams.bottomMargin -= urlWarningText.getVisibility() == View.GONE ? 0 : timeMarginSmall;
            messageBlock.setLayoutParams(blockParams);

            LinearLayout.LayoutParams time = (LinearLayout.LayoutParams) timeView.getLayoutParams();
            time.bottomMargin = timeBottomMargin;
            // At density 2 the time margin is 19 px, or 19 - 10 = 9 px when the URL warning shows.
            time.bottomMargin -= urlWarningText.getVisibility() == View.GONE ? 0 : indicatorMargin;
            timeView.setLayoutParams(time);

            LinearLayout.LayoutParams ltl = (LinearLayout.LayoutParams) indicatorPanel.getLayoutParams();
            // The indicator panel gets its own bottom margin only when both the URL warning and
            // the time are hidden, so the icons do not sit on the row edge.
            ltl.bottomMargin = urlWarningText.getVisibility() == View.GONE &&
                    timeView.getVisibility() == View.GONE ? indicatorMargin : 0;
            indicatorPanel.setLayoutParams(ltl);

            textViewLayout = (LinearLayout.LayoutParams) textView.getLayoutParams();
            textViewLayout.bottomMargin = 0;
        } else {
            timeViewMargin.setVisibility(View.VISIBLE);
            // Failure status and alignment together pick one of four bubble drawables and their
            // matching corner image.
            boolean isFailed = messageItem.isFailedMessage();
            int bubbleResId;
            int conner;
            if (isFailed && isRightAlign) {
                bubbleResId = R.drawable.chat_speech_fail_take_02;
                conner = R.drawable.round_conner_fail;
            } else if (isFailed && !isRightAlign) {
                bubbleResId = R.drawable.chat_speech_fail_send;
                conner = R.drawable.round_conner_fail;
            } else if (isRightAlign) {
                bubbleResId = R.drawable.chat_speech_take_02;
                conner = R.drawable.round_conner_recv;
            } else {
                bubbleResId = R.drawable.chat_speech_send_02;
                conner = R.drawable.round_conner_send;
            }
            messageBlock.setBackgroundResource(bubbleResId);
            // Padding is mirrored by alignment. At density 2 a right-aligned bubble gets 32 px
            // left, 18 px top, 24 px right and 32 px bottom.
            messageBlock.setPadding(
                    isRightAlign ? bubblePaddingEnd : bubblePaddingStart,
                    bubbleTopPadding,
                    isRightAlign ? bubblePaddingStart : bubblePaddingEnd,
                    bubblePaddingEnd);
            if (cornerView != null) {
                cornerView.setImageResource(conner);
            }

            blockParams = (LinearLayout.LayoutParams) messageBlock.getLayoutParams();
            if (isRightAlign) {
                blockParams.leftMargin = 0;
            } else {
                blockParams.rightMargin = 0;
            }
            blockParams.topMargin = dateView.getVisibility() == View.GONE && position == 0 ? dateTopMargin : 0;
            blockParams.bottomMargin = bottomMarginLarge;
            blockParams.bottomMargin -= urlWarningText.getVisibility() == View.GONE ? 0 : timeMarginSmall;
            messageBlock.setLayoutParams(blockParams);

            LinearLayout.LayoutParams time = (LinearLayout.LayoutParams) timeView.getLayoutParams();
            time.bottomMargin = timeBottomMargin;
            time.bottomMargin -= urlWarningText.getVisibility() == View.GONE ? 0 : indicatorMargin;
            timeView.setLayoutParams(time);

            LinearLayout.LayoutParams ltl = (LinearLayout.LayoutParams) indicatorPanel.getLayoutParams();
            ltl.bottomMargin = urlWarningText.getVisibility() == View.GONE &&
                    timeView.getVisibility() == View.GONE ? indicatorMargin : 0;
            indicatorPanel.setLayoutParams(ltl);

            textViewLayout = (LinearLayout.LayoutParams) textView.getLayoutParams();
            // Only MMS text gets a bottom margin, 20 px at density 2; SMS text sits flush with the
            // bubble bottom.
            textViewLayout.bottomMargin = messageItem.isMms() ? textBottomMargin : 0;
        }
        textView.setLayoutParams(textViewLayout);

        if (deliveredIndicator != null) {
            LayoutParams lp = (LayoutParams) deliveredIndicator.getLayoutParams();
            lp.bottomMargin = indicatorMargin;
            // ceil keeps at least 1 px: density 1.5 gives ceil(0.75) = 1, density 3 gives
            // ceil(1.5) = 2.
            lp.rightMargin = (int) Math.ceil(0.5 * density);
            deliveredIndicator.setLayoutParams(lp);
        }
    }

    /**
     * Finds the MMS views on first use and caches them. The stub is inflated only when visible is
     * true, so hiding never inflates anything. Each call also hides the play label, so callers
     * that need it, like the audio case in bindMessage, must show it afterwards.
     */
    private void showMmsView(boolean visible) {
        if (mmsView == null) {
            mmsView = findViewById(R.id.mms_view);
            if (visible && mmsView == null) {
                findViewById(R.id.mms_layout_view_stub).setVisibility(View.VISIBLE);
                mmsView = findViewById(R.id.mms_view);
            }
        }

        if (mmsView != null) {
            if (mmsThumbnail == null) {
                mmsThumbnail = (ImageView) findViewById(R.id.image_view);
            }

            if (cornerView == null) {
                cornerView = (ImageView) findViewById(R.id.conner_view);
            }

            if (mmsPlayBtn == null) {
                mmsPlayBtn = (ImageView) findViewById(R.id.play_slideshow_button);
            }

            if (playLable == null) {
                playLable = (TextView) findViewById(R.id.play_label);
            }

            mmsView.setVisibility(visible ? View.VISIBLE : View.GONE);
            mmsThumbnail.setVisibility(visible ? View.VISIBLE : View.GONE);
            playLable.setVisibility(View.GONE);
        }
    }

    /**
     * Only an Activity context can host the menu; any other context shows nothing. Entry ids 0 and
     * 1 become codes 4 and 5 in onItemSelected. Both entries carry the item bound when the menu
     * opened, so a later rebind does not change their target.
     */
    void showResendMenu() {
        if (mContext instanceof Activity) {
            ActionMenu menu = new ActionMenu((Activity) mContext);
            menu.setOnMenuItemClickListener(this);
            menu.clear();
            MenuEntry resend = new MenuEntry(0, R.drawable.chat_over_fail_resend,
                    R.string.__md_fail_icon_resend);
            resend.data = messageItem;
            menu.addItem(resend);
            MenuEntry delete = new MenuEntry(1, R.drawable.chat_over_long_delete,
                    R.string.__md_fail_icon_delete);
            delete.data = messageItem;
            menu.addItem(delete);
            menu.show();
        }
    }

    /**
     * Computes every spacing value from the first row's display density and keeps them for the
     * process. At density 1.5, smallSpacing is ceil(4.5) = 5 and timeMarginSmall is ceil(11.25) =
     * 12.
     */
    private void initDimensions() {
        if (density == 0) {
            density = getResources().getDisplayMetrics().density;
            smallSpacing = (int) Math.ceil(3 * density);
            bubblePaddingSmall = (int) Math.ceil(4 * density);
            bubblePaddingStart = (int) Math.ceil(12 * density);
            bubblePaddingEnd = (int) Math.ceil(16 * density);
            timeMarginSmall = (int) Math.ceil(7.5 * density);
            bottomMarginLarge = (int) Math.ceil(10 * density);
            indicatorMargin = (int) Math.ceil(5 * density);
            timeBottomMargin = (int) Math.ceil(9.5 * density);
            textBottomMargin = (int) Math.ceil(10 * density);
            bubbleTopPadding = (int) Math.ceil(9 * density);
            dateTopMargin = (int) Math.ceil(15 * density);
        }
    }

    /**
     * A ViewStub leaves the hierarchy once inflated, so it can be looked up and inflated only
     * once. The null check keeps later calls from looking it up again.
     */
    private void ensureDownloadingViews() {
        if (mmsDownloadingView == null) {
            mmsDownloadingView = ((ViewStub) findViewById(
                    R.id.mms_downloading_view_stub)).inflate();

            downloadingIcon = (ImageView) mmsDownloadingView.findViewById(R.id.icon_downloading);
            downloadButton = (TextView) mmsDownloadingView.findViewById(R.id.btn_download_msg);
            downloadingLabel = (TextView) mmsDownloadingView.findViewById(R.id.label_downloading);
        }
    }

    /**
     * The date text is always set, but the header shows only when the date is non-empty and
     * shouldShowDate, given the previous row's date, allows it.
     */
    private void bindDate() {
        dateView.setText(messageItem.date);
        dateView.setVisibility(!TextUtils.isEmpty(messageItem.date) &&
                MessageItem.shouldShowDate(messageItem.date, messageItem.previousDate) ? View.VISIBLE : View.GONE);
    }

    /**
     * Types 1 and 2 make the thumbnail open the attachment, except in choice mode, and always add
     * the context-menu long-click listener. Other types clear only the click listener, leaving any
     * long-click listener a recycled row already had.
     */
    private void setOnClickListener(MessageItem item) {
        switch (item.attachmentType) {
            case 1:
            case 2:
                mmsThumbnail.setOnClickListener(isChoiceMode ? null : new AttachmentClickListener(this, item));
                mmsThumbnail.setOnLongClickListener(new ContextMenuLongClickListener(this));
                break;
            default:
                mmsThumbnail.setOnClickListener(null);
                break;
        }
    }

    @Override
    public final void onMmsReady() {
    }

    @Override
    public final void onProgress(int total) {
    }

    @Override
    public final void onMediaOpened(Uri contentUri, String contentType, Map<String, ?> extras) {
    }

    @Override
    public final void onMediaError() {
    }

    /**
     * Maps the resend/delete menu entries from showResendMenu to handler codes 4 and 5, using the
     * item stored on the entry rather than the one bound now.
     */
    @Override
    public final void onItemSelected(MenuEntry item) {
        MessageItem msgItem = (MessageItem) item.data;
        switch (item.id) {
            case 0:
                // resend
                sendMessageToHandler(msgItem, 4);
                break;
            case 1:
                // delete
                sendMessageToHandler(msgItem, 5);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onMediaReady() {
    }

    /**
     * Entry point for each adapter bind. It records the item, the position and the sender flag,
     * and resets the click flags that later branches may turn back on. The size shown is rounded
     * up to whole kilobytes: 0 bytes gives 0, 1 to 1024 bytes give 1, and 1025 gives 2.
     */
    public final void bind(MessageItem msgItem, boolean showSender, int position) {
        boolean samItem = messageItem != null && messageItem.msgId == msgItem.msgId;
        messageItem = msgItem;
        this.position = position;
        this.showSender = showSender;
        setLongClickable(false);
        setClickable(false);

        if (isChoiceMode) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(msgItem.isChecked());
        } else {
            checkBox.setVisibility(View.GONE);
        }

        switch (msgItem.messageType) {
            case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
                showMmsView(false);

                String messageSizeForDisplay;
                String sizeKiloByte = mContext.getString(R.string.message_size_label) +
                        String.valueOf((messageItem.messageSize + 1023) / 1024) +
                        mContext.getString(R.string.kilobyte);
                messageSizeForDisplay = String.valueOf((messageItem.messageSize + 1023) / 1024) +
                        mContext.getString(R.string.kilobyte);
                // A null body means only the subject and highlight are shown; an undownloaded
                // notification has no body to render.
                textView.setText(buildMessageText(null, messageItem.subject, messageItem.highlight,
                        messageItem.textContentType));

                // Status 0 or UNSTARTED shows progress right away when auto-download is on and the
                // data connection is not suspended. Otherwise it falls through to the download
                // button. Any unlisted status also shows the button, with the fail icon for
                // transient or permanent failure. DOWNLOADING and 136 show the in-progress state.
                switch (messageItem.getMmsDownloadStatus()) {
                    case 0:
                    case DownloadManager.STATE_UNSTARTED:
                        if (DownloadManager.getInstance().autoDownload &&
                                MmsApp.getInstance().getTelephonyManager().getDataState() != TelephonyManager.DATA_SUSPENDED) {
                            showDownloading(messageSizeForDisplay);
                            break;
                        }
                        // otherwise show the download button
                    default:
                        setLongClickable(true);
                        ensureDownloadingViews();
                        downloadingIcon.setVisibility(View.VISIBLE);
                        mmsDownloadingView.setVisibility(View.VISIBLE);
                        downloadingLabel.setVisibility(View.VISIBLE);
                        downloadingIcon.setImageResource((DownloadManager.STATE_TRANSIENT_FAILURE == messageItem.getMmsDownloadStatus() ||
                                DownloadManager.STATE_PERMANENT_FAILURE == messageItem.getMmsDownloadStatus()) ?
                                R.drawable.chat_speech_down_fail_ico : R.drawable.chat_speech_down_ico);
                        downloadingLabel.setText(messageSizeForDisplay);
                        downloadButton.setVisibility(View.VISIBLE);
                        // A recycled row may still show an earlier download in progress.
                        downloadButton.setText(R.string.download);
                        downloadButton.setEnabled(true);
                        downloadButton.setOnClickListener(new DownloadClickListener(this));
                        break;
                    case DownloadManager.STATE_DOWNLOADING:
                    case 136:
                        showDownloading(messageSizeForDisplay);
                        break;
                }

                // A notification has no delivery, lock or details state, and its avatar is always
                // the sender's, even for outgoing-box items.
                lockedIndicator.setVisibility(View.GONE);
                deliveredIndicator.setVisibility(View.GONE);
                detailsIndicator.setVisibility(View.GONE);
                bindContactImage(messageItem.address, false);
                bindDate();

                boolean isRightAlign = messageItem.boxId == Telephony.Sms.MESSAGE_TYPE_INBOX
                        || messageItem.boxId == Telephony.Sms.MESSAGE_TYPE_ALL;
                // Repeats bindMessage's two layouts, but picks them by whether the view ended up
                // with text rather than by attachment type. In the empty case the side margin is
                // reset to 0, never made negative.
                if (TextUtils.isEmpty(textView.getText())) {
                    timeViewMargin.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    messageBlock.setBackgroundColor(0);
                    messageBlock.setPadding(
                            isRightAlign ? bubblePaddingSmall : 0,
                            0,
                            isRightAlign ? 0 : bubblePaddingSmall,
                            0);
                    if (cornerView != null) {
                        cornerView.setImageResource(R.drawable.round_conner);
                    }

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageBlock.getLayoutParams();
                    if (isRightAlign) {
                        layoutParams.leftMargin = 0;
                    } else {
                        layoutParams.rightMargin = 0;
                    }
                    layoutParams.topMargin = dateView.getVisibility() == View.GONE && position == 0 ? dateTopMargin : 0;
                    layoutParams.bottomMargin = bottomMarginLarge;
                    layoutParams.bottomMargin -= urlWarningText.getVisibility() == View.GONE ? 0 : timeMarginSmall;
                    messageBlock.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams time = (LinearLayout.LayoutParams) timeView.getLayoutParams();
                    time.bottomMargin = timeBottomMargin;
                    time.bottomMargin -= urlWarningText.getVisibility() == View.GONE ? 0 : indicatorMargin;
                    timeView.setLayoutParams(time);

                    LinearLayout.LayoutParams ltl = (LinearLayout.LayoutParams) indicatorPanel.getLayoutParams();
                    ltl.bottomMargin = urlWarningText.getVisibility() == View.GONE &&
                            timeView.getVisibility() == View.GONE ? indicatorMargin : 0;
                    indicatorPanel.setLayoutParams(ltl);

                    LinearLayout.LayoutParams textViewLayout = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    textViewLayout.bottomMargin = 0;
                    textView.setLayoutParams(textViewLayout);
                } else {
                    timeViewMargin.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);
                    boolean isFailed = messageItem.isFailedMessage();
                    int bubbleResId;
                    int conner;
                    if (isFailed && isRightAlign) {
                        bubbleResId = R.drawable.chat_speech_fail_take_02;
                        conner = R.drawable.round_conner_fail;
                    } else if (isFailed && !isRightAlign) {
                        bubbleResId = R.drawable.chat_speech_fail_send;
                        conner = R.drawable.round_conner_fail;
                    } else if (isRightAlign) {
                        bubbleResId = R.drawable.chat_speech_take_02;
                        conner = R.drawable.round_conner_recv;
                    } else {
                        bubbleResId = R.drawable.chat_speech_send_02;
                        conner = R.drawable.round_conner_send;
                    }
                    messageBlock.setBackgroundResource(bubbleResId);
                    messageBlock.setPadding(
                            isRightAlign ? bubblePaddingEnd : bubblePaddingStart,
                            bubbleTopPadding,
                            isRightAlign ? bubblePaddingStart : bubblePaddingEnd,
                            bubblePaddingEnd);
                    if (cornerView != null) {
                        cornerView.setImageResource(conner);
                    }

                    LinearLayout.LayoutParams blockParams = (LinearLayout.LayoutParams) messageBlock.getLayoutParams();
                    if (isRightAlign) {
                        blockParams.leftMargin = 0;
                    } else {
                        blockParams.rightMargin = 0;
                    }
                    blockParams.topMargin = dateView.getVisibility() == View.GONE && position == 0 ? dateTopMargin : 0;
                    blockParams.bottomMargin = bottomMarginLarge;
                    blockParams.bottomMargin -= urlWarningText.getVisibility() == View.GONE ? 0 : timeMarginSmall;
                    messageBlock.setLayoutParams(blockParams);

                    LinearLayout.LayoutParams time = (LinearLayout.LayoutParams) timeView.getLayoutParams();
                    time.bottomMargin = timeBottomMargin;
                    time.bottomMargin -= urlWarningText.getVisibility() == View.GONE ? 0 : indicatorMargin;
                    timeView.setLayoutParams(time);

                    LinearLayout.LayoutParams ltl = (LinearLayout.LayoutParams) indicatorPanel.getLayoutParams();
                    ltl.bottomMargin = urlWarningText.getVisibility() == View.GONE &&
                            timeView.getVisibility() == View.GONE ? indicatorMargin : 0;
                    indicatorPanel.setLayoutParams(ltl);

                    LinearLayout.LayoutParams textViewLayout = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    textViewLayout.bottomMargin = messageItem.isMms() ? textBottomMargin : 0;
                    textView.setLayoutParams(textViewLayout);
                }

                break;
            default:
                bindMessage(samItem);
        }
    }

    /**
     * An overload, not an override, of View.setVisibility(int); it does nothing.
     */
    public void setVisibility(boolean isBlocked) {

    }

    /**
     * Shows the MMS view, inflating its stub on first use, before the bitmap is set, because the
     * thumbnail view exists only after that. A null bitmap clears the old image. An
     * OutOfMemoryError while setting is logged and not rethrown.
     */
    @Override
    public final void setImage(Bitmap bitmap) {
        showMmsView(true);
        try {
            mmsThumbnail.setImageBitmap(bitmap);
            mmsThumbnail.setVisibility(View.VISIBLE);
        } catch (OutOfMemoryError error) {
            Log.e(TAG, "setImage: out of memory: ", error);
        }
    }

    /**
     * Same flow as setImage, used when the presenter supplies a video frame.
     */
    @Override
    public final void setVideoThumbnail(final Bitmap thumb) {
        showMmsView(true);
        try {
            mmsThumbnail.setImageBitmap(thumb);
            mmsThumbnail.setVisibility(View.VISIBLE);
        } catch (OutOfMemoryError error) {
            Log.e(TAG, "setVideo: out of memory: ", error);
        }
    }

    @Override
    public final void setText(String text) {
    }

    public MessageItem getMessageItem() {
        return messageItem;
    }

    /**
     * Drops the thumbnail click listener and the play-button tag, and stops the presenter's
     * background loading.
     */
    public final void recycle() {
        if (mmsThumbnail != null) {
            mmsThumbnail.setOnClickListener(null);
        }

        if (mmsPlayBtn != null) {
            mmsPlayBtn.setTag(null);
        }

        if (thumbnailPresenter != null) {
            thumbnailPresenter.cancelBackgroundLoading();
        }
    }

    /**
     * In choice mode the checkbox and the item's checked flag are toggled together. Otherwise a
     * failed outgoing message sends code 1. An item with no stored links sends code 3. An item
     * with links opens a dialog listing each link's text.
     */
    public final void handleItemClick() {
        if (isChoiceMode) {
            boolean selected = messageItem.isChecked();
            checkBox.setChecked(!selected);
            messageItem.setChecked(!selected);
        } else {
            if (messageItem != null && messageItem.isOutgoingMessage() && messageItem.isFailedMessage()) {
                sendMessageToHandler(messageItem, 1);
            } else {
                final ArrayList<Object> items = new ArrayList<Object>();
                for (Pair<Pattern, String> link : messageItem.getLinks()) {
                    items.add(link.second);
                }

                if (items.size() == 0) {
                    sendMessageToHandler(messageItem, 3);
                } else {
                    ChoiceAdapter adapter = new ChoiceAdapter(mContext, items, 0);
                    ListViewDialog dialog = new ListViewDialog(mContext);
                    dialog.setItems(adapter, new LinkChoiceListener(this));
                    dialog.show();
                }
            }
        }
    }

    /**
     * Shared by the play button and the audio thumbnail; it sends code 2 with the currently bound
     * item, not the view's tag.
     */
    @Override
    public void onClick(final View v) {
        sendMessageToHandler(messageItem, 2);
    }

    /**
     * Caches the views that every row has. bind uses them without null checks, so inflation must
     * finish first. The MMS and downloading views are looked up lazily elsewhere.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.text_view);
        timeView = (TextView) findViewById(R.id.time_view);
        timeViewMargin = findViewById(R.id.time_view_margin);
        dateView = (TextView) findViewById(R.id.date_view);
        lockedIndicator = (ImageView) findViewById(R.id.locked_indicator);
        deliveredIndicator = (ImageView) findViewById(R.id.delivered_indicator);
        detailsIndicator = (ImageView) findViewById(R.id.details_indicator);
        indicatorPanel = findViewById(R.id.indicator_panel);
        contactBadge = (RoundContactBadge) findViewById(R.id.avatar);
        messageBlock = findViewById(R.id.message_block);
        urlWarningIcon = (ImageView) findViewById(R.id.url_warning_icon);
        urlWarningText = (TextView) findViewById(R.id.url_warning_text);
        checkBox = (CheckBox) findViewById(R.id.cb_msg);
    }

    /**
     * These MediaView settings have empty bodies here.
     */
    @Override
    public void setImageVisibility(boolean isBlocked) {

    }

    @Override
    public void setVideoVisibility(boolean isBlocked) {

    }

    @Override
    public void setTextVisibility(boolean isBlocked) {

    }

    @Override
    public void setImageRegionFit(String fit) {

    }

    /**
     * Read during bind and on clicks, so a change shows on the row's next bind.
     */
    public void setIsChoiceMode(boolean choice) {
        isChoiceMode = choice;
    }

    public void setMsgListItemHandler(Handler handler) {
        msgHandler = handler;
    }

    public void setIsInContact(boolean inContact) {
        isInContact = inContact;
    }

    /**
     * Affects the URL warning only when the item's text is built for the first time, because the
     * result is cached on the item.
     */
    public void setIsIncoming(boolean isIncoming) {
        this.isIncoming = isIncoming;
    }
}
