/*
 * Handles each pattern drawn on a PatternOverlay's grid according to the grid's type, updating the
 * overlay's message, its stored state and its result listener. Type 1 needs the same pattern drawn
 * twice before saving it under secret_box_path in AppPreferences. Type 2 compares a drawing with
 * that saved value. Type 3 does the same check and, on a match, switches the grid to type 1.
 */
package the.nuntius.ui.dialog;

import android.text.TextUtils;
import android.view.View;

import the.nuntius.R;
import the.nuntius.util.AppPreferences;

final class PatternSetupCallback implements ResultCallback {
	final PatternOverlay dialog;

	PatternSetupCallback(PatternOverlay dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onResult(int type, String pattern) {
		// At least four dots are required, so "0,1,2" fails the split-length check. Null or
		// too-short input shows an error and echoes the drawing.
		if (!TextUtils.isEmpty(pattern) && pattern.split(",").length >= 4) {
			if (type == 1) {
				// The first drawing is only remembered. A later mismatch keeps it, so the user
				// retries the confirmation against that same first drawing.
				if (dialog.firstPattern == null) {
					dialog.firstPattern = pattern;
					dialog.setMessage(R.string.__set_pattern_confirm_draw);
				} else if (!pattern.equalsIgnoreCase(dialog.firstPattern)) {
					dialog.setMessage(R.string.__set_pattern_confirm_again);
				} else {
					AppPreferences.putString("secret_box_path", pattern);
					dialog.hide();
					if (dialog.resultListener != null) {
						dialog.resultListener.onSuccess();
					}
				}
			} else if (type == 2) {
				// A match hides the overlay; a miss echoes the drawing in red and counts it.
				// onResult is called either way.
				boolean result = TextUtils.equals(
						AppPreferences.getString("secret_box_path"), pattern);
				if (result) {
					dialog.hide();
				} else {
					dialog.setMessage(R.string.__set_pattern_confirm_again);
					dialog.overlayView.patternView.showPattern(pattern);
					// From the third failed attempt on, the forgotten-pattern
					// bar is shown.
					dialog.failedAttempts += 1;
					if (dialog.failedAttempts >= 3) {
						dialog.overlayView.forgotLayout.setVisibility(View.VISIBLE);
					}
				}
				if (dialog.resultListener != null) {
					dialog.resultListener.onResult(result);
				}
			} else if (type == 3) {
				boolean result = TextUtils.equals(
						AppPreferences.getString("secret_box_path"), pattern);
				if (result) {
					dialog.setMessage(R.string.__set_pattern_draw);
					// Switching to type 1 makes the next drawing start a new pattern.
					dialog.overlayView.patternView.setType(1);
				} else {
					dialog.setMessage(R.string.__set_pattern_confirm_again);
					dialog.overlayView.patternView.showPattern(pattern);
					// Failures here use the same counter as type 2, and this class never resets
					// it.
					dialog.failedAttempts += 1;
					if (dialog.failedAttempts >= 3) {
						dialog.overlayView.forgotLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			dialog.setMessage(R.string.__set_pattern_error_least);
			dialog.overlayView.patternView.showPattern(pattern);
		}
	}

	@Override
	public final void onCancel() {
		dialog.setMessage(R.string.__set_pattern_connect);
	}

}
