/*
 * Shows a full-screen pattern-lock layout over an activity's content and chooses its mode and
 * prompt. The constructor picks the pattern view's type and sets the matching prompt. It then
 * attaches PatternSetupCallback for drawing and ResetClickListener for the forgot area, and adds
 * the overlay to the activity. hide takes the overlay off the screen again.
 */
package the.nuntius.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import the.nuntius.R;
import the.nuntius.util.AppPreferences;

public final class PatternOverlay {
	
	private Activity activity;
	int failedAttempts = 0;
	public PatternDialogLayout overlayView;
	public PatternResultListener resultListener;
	String firstPattern;
	
	public PatternOverlay(Activity activity, int patternType) {
		
		this.activity = activity;
		
		overlayView = new PatternDialogLayout(activity);
		overlayView.setVisibility(View.GONE);
		
		// -1 means the type is chosen from preferences: type 1 when no secret_box_path value is
		// stored, and type 2 when one is.
		if (patternType == -1) {
			
			if (!AppPreferences.hasValue("secret_box_path")) {
				overlayView.patternView.setType(1);
			}
			else { // secret 패턴이 있을 경우
				overlayView.patternView.setType(2);
			}
		}
		else {
			overlayView.patternView.setType(patternType);
		}
		
		// Types 1 and 2 share a prompt, type 3 gets its own, and any other type leaves the text as
		// it was.
		if (overlayView.patternView.getType() == 1) {
			
			setMessage(R.string.__set_pattern_draw);
		}	
		else if (overlayView.patternView.getType() == 2) {
			
			setMessage(R.string.__set_pattern_draw);
		}
		else if (overlayView.patternView.getType() == 3) {
			
			setMessage(R.string.__setting_secret_modify_pattern_current);
		}
		
		overlayView.patternView.setOnDrawChangedListener(new PatternSetupCallback(PatternOverlay.this));
		overlayView.forgotLayout.setOnClickListener(new ResetClickListener(PatternOverlay.this));
		
		overlayView.setVisibility(View.VISIBLE);
		// Added at full size on top of the activity's existing content.
		this.activity.addContentView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public final void hide() {
		overlayView.setVisibility(View.GONE);
		final ViewGroup parent = (ViewGroup) overlayView.getParent();
		// The null parent check lets hide run twice without error.
		if (parent != null)
			parent.removeView(overlayView);
	}
	
	public final void setMessage(int message) {
		overlayView.forgotText.setText(message);
	}
	
}
