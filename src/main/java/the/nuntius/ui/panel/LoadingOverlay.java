/*
 * Full-screen white cover with a spinner sized 50 by 50 in its middle, shown and hidden by the
 * caller. show loads the frame animation, makes the overlay visible and starts it; hide stops it
 * and, if the overlay is visible, drops the drawable and sets GONE. The Activity passed in builds
 * the child views and is returned by getActivity.
 */
package the.nuntius.ui.panel;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import the.nuntius.R;
import com.evberia.developmode.layout.ScaledRelativeLayout;

public final class LoadingOverlay extends ScaledRelativeLayout {
    private Activity activity;
    private ScaledRelativeLayout container;
    private ImageView spinner;

    public LoadingOverlay(Activity a) {
        super(a);
        activity = a;
        setFullScreen();
        container = (ScaledRelativeLayout) placeView(new ScaledRelativeLayout(activity),
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setBackgroundColor(0xffffffff);
        spinner = (ImageView) container.placeView(new ImageView(activity),
                50, 50, new int[]{CENTER_IN_PARENT});
        spinner.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public final void show() {
        // The animation is set again on each show because hide clears the drawable to null.
        spinner.setImageResource(R.anim.progress_frame);
        setVisibility(VISIBLE);
        ((AnimationDrawable) spinner.getDrawable()).start();
    }

    public final void hide() {
        // The null check covers a hide before the first show, or a second hide in a row.
        if (spinner.getDrawable() != null && ((AnimationDrawable) spinner.getDrawable()).isRunning()) {
            ((AnimationDrawable) spinner.getDrawable()).stop();
        }
        // Clearing and hiding happen while the overlay is visible, even under a hidden parent.
        if (getVisibility() == VISIBLE) {
            spinner.setImageDrawable(null);
            setVisibility(GONE);
        }
    }

    public final Activity getActivity() {
        return activity;
    }
}
