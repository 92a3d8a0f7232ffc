/*
 * Builds a dialog card with one message text and a full-width confirm button below it.
 * buildContent creates both views and must run inside super(context), because the constructor
 * installs a default confirm label right after it. Confirm clicks go through
 * ConfirmButtonClickListener, which is given the dialog and the caller's listener. Both setTitle
 * overloads write into the message view, so a title and a message overwrite each other and the
 * last call wins.
 */
package the.nuntius.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.R;
import the.nuntius.ui.widget.SizeableTextView;

public final class MessageDialog extends AnimatedDialog {
	
	private SizeableTextView messageView;
	private SizeableTextView confirmButton;

	public MessageDialog(Context context) {
		super(context);
		// Default label with a null listener, so the button has a handler even if setConfirmButton
		// is never called.
		setConfirmButton("Confirm", null);
	}
	
	public final MessageDialog setMessage(int resId) {
		messageView.setText(resId);
		return this;
	}
	
	public final MessageDialog setMessage(CharSequence message) {
		messageView.setText(message);
		return this;
	}
	
	public final MessageDialog setConfirmButton(CharSequence text,
			final View.OnClickListener listener) {
		confirmButton.setText(text);
		// Each call replaces the previous handler and returns this for chaining.
		confirmButton.setOnClickListener(new ConfirmButtonClickListener(this, listener));
		return this;
	}

	@Override
	protected final void buildContent(ScaledRelativeLayout layout) {
		final ScaledRelativeLayout content =(ScaledRelativeLayout) layout.placeView(
				new ScaledRelativeLayout(context), 500, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_IN_PARENT});
		content.setBackgroundResource(R.drawable.chat_over_long_bg);
		// The click listener makes the card clickable, so its taps stay on the card instead of
		// reaching the layout beneath.
		content.setOnClickListener(clickListener);
		
		final ScaledRelativeLayout container =(ScaledRelativeLayout) content.placeView(
				new ScaledRelativeLayout(context), 500, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_IN_PARENT});
		container.setScaledPadding(container, 22, 20, 22, 20);
		
		messageView = (SizeableTextView) container.placeView(
				new SizeableTextView(context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		messageView.setTextSize(15);
		messageView.setTextColor(0xFF333333);
		messageView.setLineSpacing(3, 1);
		
		// Full width and anchored below the message, so the button moves down as the message wraps
		// onto more lines.
		confirmButton = (SizeableTextView) container.placeView(
				new SizeableTextView(context), LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, messageView,
				new int[]{RelativeLayout.BELOW});
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextSize(17);
		confirmButton.setTextColor(0xFFFFFFFF);
		confirmButton.setBackgroundResource(R.drawable.button_green);
		container.setScaledMargins(confirmButton, 0, 30, 0, 0);
		container.setScaledPadding(confirmButton, 0, 19, 0, 21);
	}

	@Override
	public final void setTitle(int resId) {
		// There is no separate title view, so the title text goes into the message view.
		messageView.setText(resId);
	}
	
	@Override
	public final void setTitle(CharSequence title) {
		messageView.setText(title);
	}

}
