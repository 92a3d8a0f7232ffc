/*
 * Builds a dialog card with a text field and cancel and confirm buttons, centred in a full-size
 * root view whose height follows the soft keyboard. The constructor registers a
 * KeyboardLayoutListener on the activity's content container to resize rootView, and onStop
 * unregisters it. Confirming hands the field's text to the caller's InputCallback through
 * InputConfirmListener before dismissing. The setters return the dialog for chaining, and they
 * need buildContent to have run inside super(activity) because they touch views created there.
 */
package the.nuntius.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.R;
import the.nuntius.actionbar.ToolbarActivity;
import the.nuntius.ui.widget.SizeableTextView;

public final class InputDialog extends AnimatedDialog {

	/**
	 * Package-private so KeyboardLayoutListener can fix its height.
	 */
	ScaledRelativeLayout rootView;
	/**
	 * Read by InputConfirmListener when the confirm button is tapped.
	 */
	EditText inputField;

	private SizeableTextView cancelButton;
	private SizeableTextView confirmButton;
	private KeyboardLayoutListener keyboardListener;
	
	public InputDialog(ToolbarActivity activity) {
		super(activity);
		setCancelButton("Cancel");
		// A null callback makes confirm only dismiss until setConfirmButton is called again.
		setConfirmButton("Confirm", null);
		// The observed view is the activity's content container; KeyboardLayoutListener measures
		// its visible frame and its root's height.
		final View content = activity.getContentContainer();
		final ViewTreeObserver observer = content.getViewTreeObserver();
		// The listener resizes rootView on every layout pass of the activity until the dialog
		// stops.
		keyboardListener = new KeyboardLayoutListener(this, content, activity);
		observer.addOnGlobalLayoutListener(keyboardListener);
	}

	@Override
	protected final void onStop() {
		super.onStop();
		// Fetches the observer from the view again, since a ViewTreeObserver kept from earlier may
		// no longer be alive.
		keyboardListener.view.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
	}

	/**
	 * Takes android.text.InputType flags, which set the keyboard and text handling of the field.
	 */
	public final InputDialog setInputType(int type) {
		inputField.setInputType(type);
		return this;
	}
	
	public final InputDialog setCancelText(CharSequence text) {
		// Same as setCancelButton, so it also reinstalls the cancel handler.
		return setCancelButton(text);
	}
	
	public final InputDialog setConfirmButton(CharSequence text,
			final InputCallback callback) {
		confirmButton.setText(text);
		// Replaces any earlier confirm handler and callback.
		confirmButton.setOnClickListener(new InputConfirmListener(this, callback));
		return this;
	}
	
	public final InputDialog setHint(String hint) {
		inputField.setHint(hint);
		return this;
	}
	
	public final InputDialog setCancelButton(CharSequence text) {
		cancelButton.setText(text);
		cancelButton.setOnClickListener(new CancelButtonListener(this));
		return this;
	}

	@Override
	protected final void buildContent(ScaledRelativeLayout layout) {
		// Fills the dialog layout; the card is centred inside it, so it moves whenever
		// KeyboardLayoutListener changes this view's height.
		rootView =(ScaledRelativeLayout) layout.placeView(
				new ScaledRelativeLayout(context), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		final ScaledRelativeLayout content =(ScaledRelativeLayout) rootView.placeView(
				new ScaledRelativeLayout(context), 500, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_IN_PARENT});
		content.setBackgroundResource(R.drawable.chat_over_long_bg);
		// The click listener makes the card clickable, so taps on it stay on the card.
		content.setOnClickListener(clickListener);
		
		final ScaledRelativeLayout container =(ScaledRelativeLayout) content.placeView(
				new ScaledRelativeLayout(context), 500, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_IN_PARENT});
		container.setScaledPadding(container, 22, 26, 22, 20);
		
		final LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the layout_ attributes on the XML root are not applied and
		// placeView's sizes are used.
		final View v = inflater.inflate(R.layout.edit_text, null);
		container.placeView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The EditText is found inside the inflated view, while the buttons below anchor to the
		// inflated wrapper v.
		inputField = (EditText) v.findViewById(R.id.input_edit);
		inputField.setGravity(Gravity.CENTER_VERTICAL);
		inputField.setTextSize(17);
		inputField.setTextColor(0xFF333333);
		inputField.setHintTextColor(0xFF818EA1);
		inputField.setBackgroundResource(R.drawable.input_box_bg);
		container.setScaledPadding(inputField, 17, 17, 17, 17);
		
		// Both buttons are 210 wide and sit below the input, one pinned to each side.
		cancelButton = (SizeableTextView) container.placeView(
				new SizeableTextView(context), 210, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.ALIGN_PARENT_LEFT}, v, new int[]{RelativeLayout.BELOW});
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextSize(17);
		cancelButton.setTextColor(0xFFFFFFFF);
		cancelButton.setBackgroundResource(R.drawable.button_gray);
		container.setScaledMargins(cancelButton, 0, 30, 0, 0);
		container.setScaledPadding(cancelButton, 0, 19, 0, 21);
		
		confirmButton = (SizeableTextView) container.placeView(
				new SizeableTextView(context), 210, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.ALIGN_PARENT_RIGHT}, v, new int[]{RelativeLayout.BELOW});
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextSize(17);
		confirmButton.setTextColor(0xFFFFFFFF);
		confirmButton.setBackgroundResource(R.drawable.button_green);
		container.setScaledMargins(confirmButton, 0, 30, 0, 0);
		container.setScaledPadding(confirmButton, 0, 19, 0, 21);
	}
	
}
