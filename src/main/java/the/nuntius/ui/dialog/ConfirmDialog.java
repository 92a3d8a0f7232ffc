/*
 * Two-button confirmation dialog built on AnimatedDialog. buildContent lays out an optional title,
 * a message, and a gray cancel button and a green confirm button side by side below the message.
 * The setters change text or swap the click listener on those views, and most return this for
 * chaining. CancelButtonListener, DefaultConfirmListener, NegativeButtonListener and
 * PositiveButtonListener all dismiss the dialog, and the last two first report the click to the
 * caller's listener if one is given.
 */
package the.nuntius.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.evberia.developmode.layout.ScaledRelativeLayout;

import the.nuntius.R;
import the.nuntius.ui.widget.SizeableTextView;

public final class ConfirmDialog extends AnimatedDialog {
	/**
	 * The view fields have no initializers. They are filled by buildContent and used right after
	 * super(context) in the constructor, so they must already be set by then. An initializer here
	 * would run after the superclass constructor and overwrite them.
	 */
	private SizeableTextView titleView;

	private SizeableTextView messageView;

	private SizeableTextView cancelButton;
	private SizeableTextView confirmButton;

	/**
	 * Gives both buttons default labels and listeners that only dismiss, so a dialog shown without
	 * further setup can still be closed from either button.
	 */
	public ConfirmDialog(Context context) {
		super(context);
		this.setCancelButton("Cancel");
		confirmButton.setText("Confirm");
		confirmButton.setOnClickListener(new DefaultConfirmListener(this));
	}

	/**
	 * Replaces the cancel button's text and listener. On click, the listener, if not null, gets
	 * this dialog and BUTTON_NEGATIVE, and then the dialog is dismissed. This shares the button
	 * with setCancelButton, so whichever call comes last decides what a click does.
	 */
	public final ConfirmDialog setNegativeButton(CharSequence title,
			final DialogInterface.OnClickListener listener) {
		cancelButton.setText(title);
		cancelButton.setOnClickListener(new NegativeButtonListener(this, listener));
		return this;
	}

	/**
	 * Sets the confirm button to call a plain View.OnClickListener through
	 * ConfirmButtonClickListener. This overload and the DialogInterface one replace the same
	 * listener, so the last call wins.
	 */
	public final ConfirmDialog setConfirmButton(CharSequence text,
			final View.OnClickListener listener) {
		confirmButton.setText(text);
		confirmButton.setOnClickListener(new ConfirmButtonClickListener(this, listener));
		return this;
	}

	/**
	 * Unlike setMessage, this also reveals the title view, which buildContent leaves hidden.
	 */
	public final ConfirmDialog setTitleAndMessage(CharSequence title, CharSequence message) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		messageView.setText(message);
		return this;
	}

	public final void setMessage(int stringID) {
		messageView.setText(stringID);
	}

	/**
	 * Builds the view tree: a 500-wide box with the chat background, centered in content, holding
	 * a padded layout that stacks the title, the message and the button row. -2 is the
	 * WRAP_CONTENT value that ListViewDialog passes by name, so heights follow the text.
	 */
	@Override
	protected final void buildContent(ScaledRelativeLayout content) {
		ScaledRelativeLayout decorLayout = (ScaledRelativeLayout) content.placeView(
				new ScaledRelativeLayout(context), 500, -2,
				new int[] { RelativeLayout.CENTER_IN_PARENT });
		decorLayout.setBackgroundResource(R.drawable.chat_over_long_bg);
		decorLayout.setOnClickListener(clickListener);

		ScaledRelativeLayout dialogLayout = (ScaledRelativeLayout) decorLayout
				.placeView(new ScaledRelativeLayout(context), 500, -2,
						new int[] { RelativeLayout.CENTER_IN_PARENT });
		dialogLayout.setScaledPadding(dialogLayout, 22, 20, 22, 20);

		titleView = (SizeableTextView) dialogLayout.placeView(new SizeableTextView(context), -2, -2);
		titleView.setTextSize(19);
		titleView.setTextColor(0xFF333333);
		// Hidden until a title is set. GONE lets the message move to the top, since it is
		// placed below the title.
		titleView.setVisibility(View.GONE);
		dialogLayout.setScaledPadding(titleView, 0, 0, 0, 10);

		// Placed BELOW the title, so while the title is GONE the message starts at the top of the
		// box.
		messageView = (SizeableTextView) dialogLayout.placeView(new SizeableTextView(context), -2, -2,
				titleView, new int[] { RelativeLayout.BELOW });
		messageView.setTextSize(15);
		messageView.setTextColor(0xFF707881);
		messageView.setLineSpacing(3, 1);

		// Both buttons sit BELOW the message, one aligned left and one aligned right. By the
		// numbers passed, 500 wide less 22 padding per side leaves 456, so two 210-wide buttons
		// have a gap of 36 between them.
		cancelButton = (SizeableTextView) dialogLayout.placeView(new SizeableTextView(context), 210, -2,
				new int[] { RelativeLayout.ALIGN_PARENT_LEFT }, messageView,
				new int[] { RelativeLayout.BELOW });
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextSize(17);
		cancelButton.setTextColor(0xFFFFFFFF);
		cancelButton.setBackgroundResource(R.drawable.button_gray);
		dialogLayout.setScaledMargins(cancelButton, 0, 30, 0, 0);
		dialogLayout.setScaledPadding(cancelButton, 0, 19, 0, 21);

		confirmButton = (SizeableTextView) dialogLayout.placeView(new SizeableTextView(context), 210, -2,
				new int[] { RelativeLayout.ALIGN_PARENT_RIGHT }, messageView,
				new int[] { RelativeLayout.BELOW });
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextSize(17);
		confirmButton.setTextColor(0xFFFFFFFF);
		confirmButton.setBackgroundResource(R.drawable.button_green);
		dialogLayout.setScaledMargins(confirmButton, 0, 30, 0, 0);
		dialogLayout.setScaledPadding(confirmButton, 0, 19, 0, 21);
	}

	public final void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	/**
	 * Restores plain dismiss-on-click for the cancel button and replaces any listener set by
	 * setNegativeButton. The constructor calls this to set the default label.
	 */
	public final ConfirmDialog setCancelButton(CharSequence text) {
		cancelButton.setText(text);
		cancelButton
				.setOnClickListener(new CancelButtonListener(this));
		return this;
	}

	/**
	 * DialogInterface-style confirm: the listener, if not null, gets this dialog and
	 * BUTTON_POSITIVE before the dialog is dismissed.
	 */
	public final ConfirmDialog setConfirmButton(CharSequence title,
			final DialogInterface.OnClickListener listener) {
		confirmButton.setText(title);
		confirmButton.setOnClickListener(new PositiveButtonListener(this, listener));
		return this;
	}

	/**
	 * Overrides the Dialog title setters so the text goes into this dialog's own title view, which
	 * is also made visible.
	 */
	@Override
	public final void setTitle(int stringID) {
		titleView.setText(stringID);
		titleView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}
}
