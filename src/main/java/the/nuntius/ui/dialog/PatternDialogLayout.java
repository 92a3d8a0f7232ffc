/*
 * Full-screen layout for the pattern screen, stacked from the bottom up: a red forgotten-pattern
 * bar, the 550-square PatternLockView above it, and a message text filling the space above the
 * grid. The views are public fields, and PatternSetupCallback reaches patternView and forgotLayout
 * through them.
 */
package the.nuntius.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.evberia.developmode.layout.ScaledRelativeLayout;

import the.nuntius.R;
import the.nuntius.ui.widget.SizeFitTextView;
import the.nuntius.ui.widget.SizeableTextView;

public final class PatternDialogLayout extends ScaledRelativeLayout {
	public SizeableTextView forgotText;
	public PatternLockView patternView;
	public ScaledRelativeLayout forgotLayout;

	public PatternDialogLayout(Context context) {
		super(context);
		setFullScreen();
		setBackgroundColor(0xFF627387);
		forgotLayout = (ScaledRelativeLayout) placeView(new ScaledRelativeLayout(context), -1, 92,
				new int[] {
						RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.ALIGN_PARENT_RIGHT });
		forgotLayout.setBackgroundColor(0xFFFE6B6B);
		// INVISIBLE rather than GONE keeps the bar's 92 of height reserved, so the grid placed
		// ABOVE it does not move when the bar is revealed after repeated failures.
		forgotLayout.setVisibility(View.INVISIBLE);
		SizeFitTextView forgotButton = (SizeFitTextView) forgotLayout
				.placeViewWithWrapper(new SizeFitTextView(context), 0, 22,
						-1, 46);
		forgotButton.setGravity(Gravity.CENTER);
		// The text size is fitted to the button's 46-high layout height.
		forgotButton.setTextSizeFitPx(forgotButton.getLayoutParams().height);
		forgotButton.setText(R.string.__forgot_pattern_button);
		forgotButton.setTextColor(0xFFFFFFFF);
		// Anchored ABOVE the bottom bar with a bottom margin of 26 and centered horizontally.
		patternView = (PatternLockView) placeView(new PatternLockView(context), 550, 550,
				new int[] { RelativeLayout.CENTER_HORIZONTAL },
				forgotLayout, new int[] { RelativeLayout.ABOVE });
		patternView.postInvalidate();
		setScaledMargins(patternView, 0, 0, 0, 26);
		// Fills the height left above the grid, and the message inside it is centered vertically.
		ScaledRelativeLayout forgotTextLayout = (ScaledRelativeLayout) placeView(
				new ScaledRelativeLayout(context), -1, -1, patternView,
				new int[] { RelativeLayout.ABOVE });
		forgotText = (SizeableTextView) forgotTextLayout.placeView(new SizeableTextView(context), -1, -2,
				new int[] { RelativeLayout.CENTER_VERTICAL });
		forgotText.setGravity(Gravity.CENTER);
		forgotText.setTextColor(0xFFDBE9FA);
		forgotText.setTextSize(20);
		setOnClickListener(new EmptyClickListener(this));
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
