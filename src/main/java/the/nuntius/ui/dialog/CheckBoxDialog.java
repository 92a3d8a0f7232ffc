/*
 * Builds a dialog card with an optional title, a check box with a one-line summary beside it, and
 * a full-width confirm button. buildContent creates these views and must have run inside
 * super(context), because the constructor configures the confirm button straight afterwards.
 * Tapping the summary flips the box through CheckBoxToggleListener. Confirming passes the box's
 * state to the caller's listener through CheckBoxConfirmListener before dismissing. Callers can
 * also read the state later with isChecked.
 */
package the.nuntius.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.evberia.developmode.layout.ScaledRelativeLayout;
import the.nuntius.R;
import the.nuntius.ui.widget.SizeableTextView;

public final class CheckBoxDialog extends AnimatedDialog {

	public SizeableTextView summary;
	/**
	 * Package-private so the toggle and confirm listeners can read and flip it directly.
	 */
	CheckBox checkBox;
	private SizeableTextView titleView;
	private SizeableTextView confirmButton;

	public CheckBoxDialog(Context context) {
		super(context);
		// Default label and null listener, so confirming without a later setConfirmAction call
		// just dismisses.
		setConfirmAction("Confirm", null);
	}
	
	/**
	 * Each call replaces the button's click handler and returns this for chaining.
	 */
	public final CheckBoxDialog setConfirmAction(CharSequence text,
			final CompoundButton.OnCheckedChangeListener listener) {
		confirmButton.setText(text);
		confirmButton.setOnClickListener(new CheckBoxConfirmListener(this, listener));
		return this;
	}
	
	public final void setDeleteWarning() {
		summary.setText(R.string.__delete_important);
	}
	
	@Override
	protected final void buildContent(ScaledRelativeLayout layout) {
		final ScaledRelativeLayout content =(ScaledRelativeLayout) layout.placeView(
				new ScaledRelativeLayout(context), 500, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_IN_PARENT});
		content.setBackgroundResource(R.drawable.chat_over_long_bg);
		// Setting a click listener also makes the card clickable, so taps on it are handled here
		// rather than reaching the layout beneath.
		content.setOnClickListener(clickListener);
		
		final ScaledRelativeLayout container =(ScaledRelativeLayout) content.placeView(
				new ScaledRelativeLayout(context), 500, LayoutParams.WRAP_CONTENT,
				new int[]{RelativeLayout.CENTER_IN_PARENT});
		container.setScaledPadding(container, 22, 20, 22, 20);
		
		titleView = (SizeableTextView) container.placeView(
				new SizeableTextView(context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleView.setTextSize(17);
		titleView.setTextColor(0xFF333333);
		// The title starts hidden and takes no space; either setTitle overload reveals it.
		titleView.setVisibility(View.GONE);
		container.setScaledPadding(titleView, 0, 0, 0, 16);
		
		checkBox = (CheckBox) container.placeView(
				new CheckBox(context), LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, titleView, new int[]{RelativeLayout.BELOW});
		checkBox.setButtonDrawable(R.drawable.style_checkbox);
		
		// ALIGN_TOP and ALIGN_BOTTOM stretch the summary to the check box's height, and
		// CENTER_VERTICAL gravity then centres its single line beside the box.
		summary = (SizeableTextView) container.placeView(
				new SizeableTextView(context), LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, checkBox,
				new int[]{RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_TOP,
				RelativeLayout.ALIGN_BOTTOM});
		summary.setGravity(Gravity.CENTER_VERTICAL);
		summary.setTextColor(0xFF707881);
		summary.setTextSize(15);
		summary.setSingleLine(true);
		container.setScaledMargins(summary, 10, 0, 0, 0);
		
		// Anchored below the check box rather than the summary, because the summary shares the
		// box's row.
		confirmButton = (SizeableTextView) container.placeView(
				new SizeableTextView(context), LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, checkBox, new int[]{RelativeLayout.BELOW});
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextSize(17);
		confirmButton.setTextColor(0xFFFFFFFF);
		confirmButton.setBackgroundResource(R.drawable.button_green);
		container.setScaledMargins(confirmButton, 0, 32, 0, 0);
		container.setScaledPadding(confirmButton, 0, 19, 0, 21);
		
		// Makes the summary text a second tap target for toggling the box.
		summary.setOnClickListener(new CheckBoxToggleListener(this));
	}
	
	public final boolean isChecked() {
		return checkBox.isChecked();
	}

	@Override
	public final void setTitle(int resId) {
		titleView.setText(resId);
		titleView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public final void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

}
