/*
 * Dialog showing a progress line, a bar and one full-width button inside a 500-wide box.
 * buildContent creates the three views. setProgress updates the text and the bar together, and
 * setButton sets the button's label and listener. Both setters return this for chaining.
 */
package the.nuntius.ui.dialog;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.evberia.developmode.layout.ScaledRelativeLayout;

import the.nuntius.R;
import the.nuntius.ui.panel.ProgressBarView;
import the.nuntius.ui.widget.SizeableTextView;

public final class ProgressDialog extends AnimatedDialog {
	private SizeableTextView progressText;
	private ProgressBarView progressBar;
	private SizeableTextView actionButton;

	public ProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Builds HTML so only the current count is colored: max 10 and progress 3 show
	 * "Progress..(3/10)" with the 3 in #1dc4b3. Html.fromHtml turns the font tag into a color
	 * span.
	 */
	public final ProgressDialog setProgress(int max, int progress) {
		String progressString = "Progress..(" + "<font color=\"#1dc4b3\">" + progress
				+ "</font>/" + max + ")";
		progressText.setText(Html.fromHtml(progressString));
		progressBar.setProgress(max, progress);
		return this;
	}

	/**
	 * Replaces any earlier listener on the button.
	 */
	public final ProgressDialog setButton(CharSequence text,
			final View.OnClickListener listener) {
		actionButton.setText(text);
		actionButton.setOnClickListener(new ConfirmButtonClickListener(this, listener));
		return this;
	}

	@Override
	protected final void buildContent(ScaledRelativeLayout content) {
		ScaledRelativeLayout decorator = (ScaledRelativeLayout) content.placeView(
				new ScaledRelativeLayout(context), 500, -2,
				new int[] { RelativeLayout.CENTER_IN_PARENT });
		// Unlike ConfirmDialog and ListViewDialog, this box gets no clickListener.
		decorator.setBackgroundResource(R.drawable.chat_over_long_bg);

		ScaledRelativeLayout dialogLayout = (ScaledRelativeLayout) decorator.placeView(
				new ScaledRelativeLayout(context), 500, -2,
				new int[] { RelativeLayout.CENTER_IN_PARENT });
		dialogLayout.setScaledPadding(dialogLayout, 22, 20, 22, 20);

		// Full width (-1), so horizontal gravity centers the text across the box.
		progressText = (SizeableTextView) dialogLayout.placeView(new SizeableTextView(context), -1, -2);
		progressText.setGravity(Gravity.CENTER_HORIZONTAL);
		progressText.setTextSize(15);
		progressText.setTextColor(0xFF333333);
		progressText.setLineSpacing(3, 1);

		// The bar and the button are chained BELOW the text in that order, so the box's wrapped
		// height follows all three.
		progressBar = (ProgressBarView) dialogLayout.placeView(new ProgressBarView(context), 390, 8,
				new int[] { RelativeLayout.CENTER_HORIZONTAL }, progressText,
				new int[] { RelativeLayout.BELOW });
		dialogLayout.setScaledMargins(progressBar, 0, 30, 0, 0);

		// -1 makes the button span the padded width, which is 456 by the numbers passed.
		actionButton = (SizeableTextView) dialogLayout.placeView(new SizeableTextView(context), -1, -2,
				progressBar, new int[] { RelativeLayout.BELOW });
		actionButton.setGravity(Gravity.CENTER);
		actionButton.setTextSize(17);
		actionButton.setTextColor(0xFFFFFFFF);
		actionButton.setBackgroundResource(R.drawable.button_gray);
		dialogLayout.setScaledMargins(actionButton, 0, 35, 0, 0);
		dialogLayout.setScaledPadding(actionButton, 0, 19, 0, 21);
	}
}
