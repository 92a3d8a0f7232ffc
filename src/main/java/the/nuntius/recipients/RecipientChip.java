/*
 * A recipient field that switches between an editable input, inflated from a layout, and a
 * tappable label. showEditor resets it to an empty input with no recipient. showChipText hides the
 * input and shows the recipient's name, else its address, else the typed text, always ending in a
 * comma. startEditing goes back from the label to the input, prefilled with the address or the
 * label text. Key, text and click listeners send events to the shared ChipEditListener and
 * RecipientEditorView. select and deselect only change the selected flag and the label's look.
 */
package the.nuntius.recipients;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.R;
import the.nuntius.ui.widget.SizeFitTextView;

public class RecipientChip extends ScaledRelativeLayout {

	@SuppressWarnings("unused")
	private static final String TAG = RecipientChip.class.getSimpleName();

	// Session
	private boolean selected = false;
	/**
	 * Set by setRecipient and cleared by showEditor and startEditing; while null, the typed text
	 * stands in for it.
	 */
	private RecipientData recipient;

	// Views
	private EditText input;
	/**
	 * Package-private so ChipClickListener can focus it.
	 */
	TextView label;

	// Composition
	ChipEditListener listener;
	/**
	 * Used by the listeners to find the editor's selected chip and to deselect the other chips.
	 */
	RecipientEditorView editor;

	public RecipientChip(RecipientEditorView editor) {
		super(editor.getContext());
		this.editor = editor;
		setWrapContent();

		// Inflated with no parent, so placeView supplies its layout params.
		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_text, null);
		placeView(view, WRAP_CONTENT, WRAP_CONTENT);

		input = (EditText) view.findViewById(R.id.input_edit);
		input.setGravity(Gravity.CENTER_VERTICAL);
		input.setTextSize(17f);
		input.setTextColor(0xff333333);
		input.setHintTextColor(0xff8190a0);
		input.setBackgroundColor(Color.TRANSPARENT);
		input.setSingleLine(true);
		setScaledPadding(input, 8, 3, 8, 3);

		label = (SizeFitTextView) placeView(new SizeFitTextView(getContext()), WRAP_CONTENT, WRAP_CONTENT);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setTextSize(17f);
		label.setTextColor(0xff1dc4b3);
		label.setSingleLine(true);
		label.setVisibility(View.GONE);
		setScaledPadding(label, 8, 3, 8, 3);

		// Composition
		input.setOnKeyListener(new ChipKeyListener(this));
		input.addTextChangedListener(new ChipTextWatcher(this));
		label.setOnClickListener(new ChipClickListener(this));
	}

	public final void showEditor() {
		input.setEnabled(true);
		input.setVisibility(View.VISIBLE);
		((View) input.getParent()).setVisibility(View.VISIBLE);
		label.setVisibility(View.GONE);
		// Cleared before setText, because setText fires ChipTextWatcher, which reports the
		// now-empty text to the listener.
		recipient = null;
		input.setText(null);
		label.setText(null);
	}

	public final void showChipText() {
		input.setEnabled(false);
		input.setVisibility(View.GONE);
		((View) input.getParent()).setVisibility(View.GONE);
		label.setVisibility(View.VISIBLE);

		// Example: recipient ("", "a@b") shows "a@b,"; no recipient and typed "bob;" shows "bob,".
		String curLabel = "";
		if (recipient != null)
			curLabel = TextUtils.isEmpty(recipient.name) ? recipient.address : recipient.name;
		else
			curLabel = input.getText().toString().replace(",", "").replace(";", "");

		label.setText(curLabel + ",");
	}

	/** Begin editing, showing the recipient's address if one is set. */
	public final void startEditing() {
		input.setEnabled(true);
		input.setVisibility(View.VISIBLE);
		((View) input.getParent()).setVisibility(View.VISIBLE);
		label.setVisibility(View.GONE);
		if (recipient != null)
			input.setText(recipient.address);
		else
			input.setText(label.getText().toString().replace(",", "").replace(";", ""));
		// Puts the cursor after the prefilled text.
		input.setSelection(input.getText().toString().length());
		// Cleared after prefilling, so once editing ends the edited text, not the old recipient,
		// is what showChipText shows.
		recipient = null;
	}

	public final void select() {
		selected = true;
		label.setTextColor(0xffffffff);
		label.setBackgroundResource(R.drawable.search_text_select_bg);
	}

	/** Get the input field of this View. */
	public EditText getEditText() {
		return input;
	}

	/**
	 * Get the recipient of this chip, or null if none is set.
	 */
	public RecipientData getRecipient() {
		return recipient;
	}

	public String getText() {
		// isShown is false if any ancestor is hidden or the chip is not attached to a window, and
		// then the label's text is read; both paths strip ',' and ';'.
		return input.isShown()? input.getText().toString().replace(",", "").replace(";", ""):label.getText().toString().replace(",", "").replace(";", "");
	}

	public final void deselect() {
		selected = false;
		// Restores the unselected colour that the constructor sets.
		label.setTextColor(0xff1dc4b3);
		label.setBackgroundColor(Color.TRANSPARENT);
	}

	public final boolean isChipSelected() {
		return selected;
	}

	/**
	 * Reports the chip's own selection flag, not View's selected state.
	 */
	@Override public boolean isSelected() {
		return selected;
	}

	/**
	 * Set the listener that will be notified when the input text is edited, completed or deleted.
	 */
	public void setOnEditTextChangedListener(ChipEditListener watcher) {
		// Replaces any earlier listener; with null, the key and text listeners report nothing.
		this.listener = watcher;
	}

	@Override
	public void setOnFocusChangeListener(android.view.View.OnFocusChangeListener l) {
		super.setOnFocusChangeListener(l);
		// The same listener also goes on the input, so focus changes of either view reach it.
		getEditText().setOnFocusChangeListener(l);
	}

	/** Sets the recipient of this chip. */
	public void setRecipient(RecipientData recipient) {
		// The label doesn't change until showChipText is called.
		this.recipient = recipient;
	}
}
