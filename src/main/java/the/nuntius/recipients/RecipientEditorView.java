/*
 * A chip-based recipient field: each entry is a RecipientChip, chips sit in horizontal row layouts
 * stacked in rowsContainer, and getCurrentRecipientChip treats the last chip as the one being
 * typed into. Typed chip text is copied into the wrapped RecipientsEditor, and an
 * AdapterDataObserver copies its adapter's results into dropdownList. Completing a chip fixes its
 * recipient, after which posted tasks reflow rows at 200 ms and add the next typing chip at 500
 * ms. getNumbers reads the addresses back from the chips, and the validity checks, getText and
 * buildRecipientList all build on it.
 */
package the.nuntius.recipients;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Telephony.Mms;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.ex.chips.RecipientEntry;
import com.evberia.developmode.layout.ScaledRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import the.nuntius.R;
import the.nuntius.MmsConfig;
import the.nuntius.ui.MessageUtils;
import the.nuntius.ui.RecipientAdapter;
import the.nuntius.ui.RecipientsEditor;
import the.nuntius.ui2.ContactCache;
import the.nuntius.ui2.RecipientList;

public class RecipientEditorView extends ScaledRelativeLayout implements ChipEditListener {
	private static final String TAG = RecipientEditorView.class.getSimpleName();
	private RecipientsChangeListener listener;
	private RecipientsEditor recipientsEditor;
	/**
	 * Posted after each dropdown pick; while null, nothing is posted.
	 */
	Runnable selectChipRunnable;
	/**
	 * Kept so each chip added later gets the same focus listener; null until
	 * setOnFocusChangeListener is called.
	 */
	private View.OnFocusChangeListener focusChangeListener;
	ArrayList<RecipientEntry> matchingContacts;
	ListView dropdownList;
	private View dismissArea;
	private ScaledRelativeLayout container;
	/**
	 * Each child is a row LinearLayout holding only RecipientChip children; the casts in every row
	 * walker rely on this.
	 */
	private LinearLayout rowsContainer;
	private ImageView backButton;

	public RecipientEditorView(final Context ctx, final RecipientsEditor editor) {
		super(ctx);
		matchingContacts = new ArrayList<>();

		recipientsEditor = editor;
		setFullWidth();
		setBackgroundColor(Color.WHITE);

		container = (ScaledRelativeLayout) placeView(new ScaledRelativeLayout(ctx), FILL_PARENT, WRAP_CONTENT);
		// 99/640 of screenWidth with integer division, e.g. 167 for a screenWidth of 1080.
		container.setMinimumHeight(screenWidth * 99 / 640);
		container.setBackgroundColor(Color.WHITE);

		backButton = (ImageView) container.placeView(new ImageView(ctx), 88, 99);
		backButton.setImageResource(R.drawable.search_back_btn);
		backButton.setBackgroundResource(R.drawable.button_action_bar);
		setScaledPadding(backButton, 28, 33, 23, 33);

		rowsContainer = (LinearLayout) container.placeView(new LinearLayout(ctx), FILL_PARENT, WRAP_CONTENT, backButton, new int[]{RelativeLayout.RIGHT_OF});
		rowsContainer.setOrientation(LinearLayout.VERTICAL);

		setScaledPadding(rowsContainer, 47, 24, 15, 19);

		// divider
		View divider = placeView(new View(ctx), FILL_PARENT, 1, container, new int[]{RelativeLayout.BELOW});
		divider.setBackgroundColor(0xffc0c7cf);

		dropdownList = (ListView) placeView(new ListView(ctx), FILL_PARENT, WRAP_CONTENT, divider, new int[]{RelativeLayout.BELOW});
		dropdownList.setCacheColorHint(0);
		dropdownList.setVisibility(View.GONE);

		dismissArea = placeView(new View(ctx), FILL_PARENT, WRAP_CONTENT, dropdownList, new int[]{RelativeLayout.BELOW});
		dismissArea.setVisibility(View.GONE);

		clearRows();
		// With no rows yet, needsNewRow is true and this first chip opens row one; chips added
		// later in this class get a blank hint. focusChangeListener is still null here, so
		// setOnFocusChangeListener attaches to this chip later.
		addChip(getResources().getString(R.string.__new_enter_receipient));
		container.setOnClickListener(new EditorClickListener(this));
		dropdownList.setAdapter(new RecipientDropdownAdapter(getContext(), matchingContacts));
		dropdownList.setOnItemClickListener(new DropdownItemClickListener(this));
		dismissArea.setOnClickListener(new DismissClickListener(this));
	}

	public final void setRecipients(RecipientList list) {
		recipientsEditor.populate(list);

		// An empty list keeps the existing hint chip. Otherwise the chips already entered stay and
		// the new ones take the place of the chip being typed into.
		if (list.size() != 0) {
			// Removing the typing chip, along with any text in it, lets insertRecipientAt fill a
			// fresh chip per entry and end with a new typing chip after them.
			RecipientChip typing = getCurrentRecipientChip();
			((LinearLayout) typing.getParent()).removeView(typing);
			insertRecipientAt(0, list);
		}
	}

	// Adds the recipients one chip at a time, each after a short delay
	void insertRecipientAt(int at, final RecipientList list) {
		// Ends the chain: past the last entry a blank typing chip is added. E.g. two new entries
		// run at=0 (chip, post), at=1 (chip, post), then at=2 (blank chip).
		if (at >= list.size()) {
			addChip(null);
		} else if (getNumbers().contains(list.get(at).getNumber())) {
			// A duplicate is skipped, as a typed one is.
			insertRecipientAt(at + 1, list);
		} else {
			addChip(null);
			// The chip shows the name or, without one, the number, while its recipient holds the
			// number, which getNumbers reads in preference to the text.
			getCurrentRecipientChip().getEditText().setText(TextUtils.isEmpty(list.get(at).getName()) ? list.get(at).getNumber() : list.get(at).getName());
			getCurrentRecipientChip().showChipText();

			getCurrentRecipientChip().setRecipient(new RecipientData(list.get(at).getName(), list.get(at).getNumber()));
			// The chip text ran the contact filter; emptied as for a completed chip, it hides its dropdown.
			recipientsEditor.setText(null);

			// The next entry waits for a posted 500 ms message, whereas a duplicate above moves on
			// at once by direct recursion.
			new Handler().postDelayed(new NextRecipientRunnable(this, at, list), 500);

		}
	}

	public final void addChip(String hint) {
		LinearLayout lastRowBlock;
		// True with no rows or chips, or when the current chip's row is at least 88% of
		// rowsContainer's width; either way the new chip goes into the last row.
		if (needsNewRow()) {
			LinearLayout layout = (LinearLayout) placeInLinear(rowsContainer, new LinearLayout(getContext()), WRAP_CONTENT, WRAP_CONTENT);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			setScaledPadding(layout, 0, 0, 0, 0);
		}

		ArrayList<LinearLayout> allRows = getAllRowLayouts();
		lastRowBlock = allRows.get(allRows.size() - 1);
		RecipientChip recipientChip = (RecipientChip) placeInLinear(lastRowBlock, new RecipientChip(this), WRAP_CONTENT, WRAP_CONTENT);
		recipientChip.getEditText().setHint(TextUtils.isEmpty(hint) ? "          " : hint);
		// Focus and the soft keyboard move to the new chip, which is now the current chip.
		recipientChip.getEditText().requestFocus();
		recipientChip.setOnEditTextChangedListener(this);
		recipientChip.setOnFocusChangeListener(focusChangeListener);

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(recipientChip.getEditText(), InputMethodManager.SHOW_IMPLICIT);
	}

	private boolean needsNewRow() {
		if (getAllRowLayouts().size() == 0 || getCurrentRecipientChip() == null) {
			return true;
		} else {
			LinearLayout p = ((LinearLayout) getCurrentRecipientChip().getParent());
			int threshold = getThresholdOfNewLine();
			// Before layout both widths are 0, and 0 >= 0 asks for a new row.
			return p.getWidth() >= threshold;
		}
	}

	private int getThresholdOfNewLine() {
		LinearLayout container = rowsContainer;
		int th = container.getWidth();
		// Integer math, e.g. a width of 720 gives 720 * 88 / 100 = 633.
		return th * 88 / 100;
	}

	private void clearRows() {
		ArrayList<LinearLayout> allRows = getAllRowLayouts();
		for (LinearLayout r : allRows)
			r.removeAllViews();
		rowsContainer.removeAllViews();
	}

	private static boolean isValidAddress(String number, boolean supportGroupSms) {
		if (supportGroupSms) {
			return MessageUtils.isValidMmsAddress(number);
		} else {
			return PhoneNumberUtils.isWellFormedSmsAddress(number)
					|| Mms.isEmailAddress(number);
		}
	}

	@Override
	public final void onTextEdited(Editable newText) {
		// Each edit schedules a reflow of the last chip 200 ms later, hides the dropdown and
		// empties the wrapped editor, so filtering restarts from the chip's whole text.
		new Handler().postDelayed(new ReflowRunnable(this), 200);

		dropdownList.setVisibility(View.GONE);
		recipientsEditor.setText(null);

		if (TextUtils.isEmpty(newText.toString())) {
			if (listener != null) listener.onRecipientsChanged();
		} else {
			final BaseAdapter adapter = recipientsEditor.getAdapter();

			DataSetObserver observer = new AdapterDataObserver(this, adapter);

			// A new observer is registered on every non-empty keystroke and none is unregistered
			// here, so they accumulate. It is registered before the text goes in, because the
			// filter may publish its results as soon as the text changes.
			adapter.registerDataSetObserver(observer);

			// Results then reach matchingContacts and the dropdown through the observer registered
			// above.
			recipientsEditor.getText().insert(0, newText.toString());
			if (listener != null) listener.onRecipientsChanged();
		}
	}

	@Override
	public final void onChipDeleted(RecipientChip recipientChip) {
		ArrayList<LinearLayout> allRows = getAllRowLayouts();
		// The sole chip of the sole row is never removed, so at least one chip remains; deleting
		// it only notifies the listener.
		if (!(allRows.size() == 1 && allRows.get(allRows.size() - 1).getChildCount() == 1)) {
			LinearLayout row = (LinearLayout) recipientChip.getParent();
			row.removeView(recipientChip);
			// A row left empty is removed unless it is the only row.
			if (getAllRowLayouts().size() > 1 && row.getChildCount() == 0)
				rowsContainer.removeView(row);

			// The last chip becomes the typing chip again: deselected, back in edit mode and
			// focused, with the keyboard shown.
			if (getCurrentRecipientChip() != null) {
				getCurrentRecipientChip().deselect();
				getCurrentRecipientChip().startEditing();
				getCurrentRecipientChip().getEditText().requestFocus();

				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(getCurrentRecipientChip().getEditText(), InputMethodManager.SHOW_IMPLICIT);
			}
		}

		if (listener != null)
			listener.onRecipientsChanged();
	}

	/**
	 * True as soon as one entered address passes; no addresses gives false.
	 */
	public final boolean hasValidRecipient(boolean isMms) {
		for (String number : getNumbers())
			if (isValidAddress(number, isMms))
				return true;
		return false;
	}

	/**
	 * An address is invalid if it fails isValidAddress and either no email gateway number is
	 * configured or MessageUtils does not accept it.
	 */
	public final boolean hasInvalidRecipients(boolean isMms) {
		for (String number : getNumbers()) {
			if (!isValidAddress(number, isMms)
					&& (MmsConfig.getEmailGatewayNumber() == null
					|| !MessageUtils.isAcceptedAddress(number)))
				return true;
		}
		return false;
	}

	@Override
	public final void onChipCompleted(RecipientChip recipientChip) {
		// A typed chip has no recipient yet; ContactCache looks up its text, and a known contact
		// supplies the name and number.
		if (recipientChip.getRecipient() == null) {
			ContactCache contact = ContactCache.get(recipientChip.getText(), true);
			if (contact.isKnown())
				recipientChip.setRecipient(new RecipientData(contact.getName(), contact.getNumber()));
		}

		if (recipientChip.getRecipient() != null) {
			String address = recipientChip.getRecipient().address;
			List<String> recipients = getNumbers();

			// Accepted when the address is absent or its first occurrence is the last entry: with
			// [B, A], completing A gives 1 == 1; with [A, B, A] it gives 0, so the chip reopens as
			// a duplicate. Absent happens when the address contains a comma or semicolon, which
			// getNumbers strips.
			if (recipients.indexOf(address) == recipients.size() - 1
					|| recipients.indexOf(address) == -1) {
				// The reflow at 200 ms runs before the new typing chip arrives at 500 ms, so the
				// finished chip is placed first.
				recipientChip.showChipText();
				recipientsEditor.setText(null);
				dropdownList.setVisibility(View.GONE);
				if (listener != null)
					listener.onRecipientsChanged();
				new Handler().postDelayed(new DelayedReflowRunnable(this), 200);
				final Handler addHandler = new Handler();
				addHandler.postDelayed(new AddChipRunnable(this), 500);
			} else {
				// A duplicate stays in edit mode and no new chip is added.
				recipientChip.showEditor();
				if (listener != null)
					listener.onRecipientsChanged();
			}
		} else {
			// With no known contact the chip is still accepted; getNumbers then reads its edit
			// text.
			recipientChip.showChipText();
			recipientsEditor.setText(null);
			dropdownList.setVisibility(View.GONE);
			if (listener != null)
				listener.onRecipientsChanged();
			new Handler().postDelayed(new DelayedReflowRunnable(this), 200);
			final Handler addHandler = new Handler();
			addHandler.postDelayed(new AddChipRunnable(this), 500);
		}
	}

	public final void reflowCurrentChip() {
		// Needs at least one chip; it runs from tasks posted after chips are added.
		RecipientChip recipientChip = getCurrentRecipientChip();
		LinearLayout row = (LinearLayout) recipientChip.getParent();
		// Wrap: the current chip's row reached the threshold, so the chip moves to a new row of
		// its own and regains focus.
		if (needsNewRow()) {
			((LinearLayout) recipientChip.getParent()).removeView(recipientChip);
			// A row the chip leaves empty goes too, so no blank rows pile up.
			if (row.getChildCount() == 0)
				rowsContainer.removeView(row);
			LinearLayout layout = (LinearLayout) placeInLinear(rowsContainer, new LinearLayout(getContext()), WRAP_CONTENT, WRAP_CONTENT);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			setScaledPadding(layout, 0, 0, 0, 0);
			placeInLinear(layout, recipientChip, WRAP_CONTENT, WRAP_CONTENT);
			focusLastChip();
		} else {
			int threshold = getThresholdOfNewLine();
			if (rowsContainer.getChildCount() > 1) {
				LinearLayout prevRow = (LinearLayout) rowsContainer.getChildAt(rowsContainer.getChildCount() - 2);
				// Unwrap: a chip alone in its row moves up when the previous row plus the chip
				// stays under the threshold, e.g. 500 + 120 = 620 < 633.
				if (row.getChildCount() == 1 && prevRow.getWidth() + recipientChip.getWidth() < threshold) {
					row.removeView(recipientChip);
					rowsContainer.removeView(row);
					placeInLinear(prevRow, recipientChip, WRAP_CONTENT, WRAP_CONTENT);
					focusLastChip();
				}
			}
		}
	}

	public final void deselectAllChips() {
		ArrayList<LinearLayout> allRows = getAllRowLayouts();
		for (int i = 0; i < allRows.size(); i++) {
			LinearLayout row = allRows.get(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				RecipientChip c = (RecipientChip) row.getChildAt(j);
				c.deselect();
			}
		}
	}

	public final boolean hasEmailAddress() {
		// The '@' check on the joined text is a quick pre-test before each address is checked with
		// Mms.isEmailAddress.
		if (TextUtils.indexOf(getText(), '@') != -1)
			for (String number : getNumbers()) {
				if (Mms.isEmailAddress(number))
					return true;
			}
		return false;
	}

	public final RecipientList buildRecipientList() {
		List<String> numbers = getNumbers();
		RecipientList recipients = new RecipientList();
		for (String number : numbers) {
			// Each entered address, in order and duplicates included, becomes a ContactCache entry
			// whose number is set to that address.
			ContactCache contact = ContactCache.get(number, false);
			contact.setNumber(number);
			recipients.add(contact);
		}
		return recipients;
	}

	public final void setOnChangedListener(final RecipientsChangeListener listener) {
		this.listener = listener;
	}

	public ArrayList<LinearLayout> getAllRowLayouts() {
		ArrayList<LinearLayout> list = new ArrayList<>();
		for (int i = 0; i < rowsContainer.getChildCount(); i++)
			list.add((LinearLayout) rowsContainer.getChildAt(i));
		return list;
	}

	public RecipientChip getCurrentRecipientChip() {
		// Keeps the last child seen, so the result is the last chip of the last non-empty row, or
		// null with no chips.
		RecipientChip chip = null;
		ArrayList<LinearLayout> lines = getAllRowLayouts();
		for (int i = 0; i < lines.size(); i++) {
			LinearLayout block = lines.get(i);
			for (int j = 0; j < block.getChildCount(); j++) {
				chip = (RecipientChip) block.getChildAt(j);
			}
		}
		return chip;
	}

	public EditText getEditText() {
		return getCurrentRecipientChip().getEditText();
	}

	public List<String> getNumbers() {
		ArrayList<LinearLayout> lines = getAllRowLayouts();
		List<String> numbers = new ArrayList<String>();

		for (int i = 0; i < lines.size(); i++) {
			LinearLayout block = lines.get(i);
			for (int j = 0; j < block.getChildCount(); j++) {
				RecipientChip chip = (RecipientChip) block.getChildAt(j);
				// A recipient address wins over typed text, and chips with neither are skipped;
				// duplicates are kept. Commas and semicolons are stripped, so typed '555,' yields
				// '555'.
				if (chip.getRecipient() != null && !TextUtils.isEmpty(chip.getRecipient().address))
					numbers.add(chip.getRecipient().address.replace(",", "").replace(";", ""));
				else if (!TextUtils.isEmpty(chip.getEditText().getText().toString()))
					numbers.add(chip.getEditText().getText().toString().replace(",", "").replace(";", ""));
			}
		}
		return numbers;
	}

	public int getRecipientCount() {
		return getNumbers().size();
	}

	public RecipientChip getSelectedRecipientChip() {
		ArrayList<LinearLayout> lines = getAllRowLayouts();
		for (int i = 0; i < lines.size(); i++) {
			LinearLayout block = lines.get(i);
			for (int j = 0; j < block.getChildCount(); j++) {
				RecipientChip chip = (RecipientChip) block.getChildAt(j);
				if (chip.isChipSelected())
					return chip;
			}
		}
		return null;
	}

	public View getBackButton() {
		return backButton;
	}

	public String getText() {
		// Joins with ', ', e.g. [555, 777] gives '555, 777'.
		List<String> all = getNumbers();
		String ret = "";
		for (int i = 0; i < all.size(); i++)
			if (ret.equalsIgnoreCase(""))
				ret = all.get(i);
			else
				ret += ", " + all.get(i);
		return ret;
	}

	public final void hideDropdown() {
		dropdownList.setVisibility(View.GONE);
	}

	public final void showDropdown() {
		dropdownList.setVisibility(View.VISIBLE);
	}

	public final boolean hasDropdownItems() {
		return dropdownList.getCount() != 0;
	}

	public final void focusLastChip() {
		super.requestFocus();
		getCurrentRecipientChip().requestFocus();
		getCurrentRecipientChip().getEditText().requestFocus();
	}

	public void setAdapter(RecipientAdapter recipientAdapter) {
		this.recipientsEditor.setAdapter(recipientAdapter);
	}

	public void setDropDownBackgroundResource(int resId) {
		dropdownList.setBackgroundResource(resId);
	}

	public void setDropDownWidth(int width) {
		dropdownList.getLayoutParams().width = width;
		dropdownList.requestLayout();
	}

	/**
	 * The listener is not applied to this layout; it is stored for chips, attached to the current
	 * chip now and to each chip addChip creates later, while earlier chips keep theirs.
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		focusChangeListener = l;
		getCurrentRecipientChip().setOnFocusChangeListener(focusChangeListener);
	}

	public void setOnSelectChipRunnable(Runnable runnable) {
		this.selectChipRunnable = runnable;
	}
}
