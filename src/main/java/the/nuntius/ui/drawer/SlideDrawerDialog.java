/*
 * Full-screen translucent dialog holding a 480-wide panel on a dimmed scrim; the panel slides in
 * from the left when shown and out to the left when dismissed. show and dismiss are rerouted to
 * slideIn and slideOut, which notify a DrawerListener. slideOut posts a HideDrawerTask that calls
 * superDismiss after animDuration. Touches on the scrim go through a GestureDetector that calls
 * slideOut on a tap or a leftward fling.
 */
package the.nuntius.ui.drawer;

import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.evberia.developmode.layout.ScaledRelativeLayout;

public final class SlideDrawerDialog extends Dialog {
    
    /**
     * Used both as the length of each slide and as the delay before HideDrawerTask closes the
     * dialog, so the two stay in step.
     */
    private int animDuration = 300;
    
    private ScaledRelativeLayout scrim;
    
    private ScaledRelativeLayout panel;
    
    private TranslateAnimation slideOutAnimation;
    
    private TranslateAnimation slideInAnimation;
    
    /**
     * Package-private so HideDrawerTask can call onHidden; may be null, and each use checks it
     * first.
     */
    DrawerListener listener;

    public SlideDrawerDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        final Interpolator interpolator = new IdentityInterpolator(this);
        // Moves the panel from its own position to one full width to the left. slideOut uses it to
        // hide the panel.
        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        slideOutAnimation.setDuration(animDuration);
        slideOutAnimation.setInterpolator(interpolator);
        // Mirror of slideOutAnimation: starts one panel width to the left and ends in place.
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        slideInAnimation.setDuration(animDuration);
        slideInAnimation.setInterpolator(interpolator);
        scrim = new ScaledRelativeLayout(getContext());
        scrim.setFullScreen();
        scrim.setBackgroundColor(0x66000000);
        panel = (ScaledRelativeLayout) scrim.placeView(
                new ScaledRelativeLayout(getContext()),
                480, ViewGroup.LayoutParams.MATCH_PARENT);
        // Stays hidden until slideIn makes it visible.
        panel.setVisibility(View.GONE);
        final GestureDetector gestureDetector = new GestureDetector(
                new DrawerGestureListener(this));
        scrim.setOnTouchListener(new DrawerTouchListener(this, gestureDetector));
        super.setContentView(scrim);
    }
    
    public final void addContent(View view) {
        panel.addView(view);
    }
    
    public final void setListener(DrawerListener listener) {
        this.listener = listener;
    }
    
    /**
     * Stays true during the 300 ms slide-out, until HideDrawerTask closes the dialog.
     */
    public final boolean isOpen() {
        return isShowing();
    }
    
    public final void slideOut() {
        if (listener != null) listener.onHiding();
        panel.setVisibility(View.GONE);
        panel.startAnimation(slideOutAnimation);
        panel.postDelayed(new HideDrawerTask(this), animDuration);
    }
    
    public final void slideIn() {
        // super.show() comes first so the window exists; onShown fires right away, not when the
        // slide ends, and with no isShowing check a second call restarts the slide.
        super.show();
        panel.startAnimation(slideInAnimation);
        panel.setVisibility(View.VISIBLE);
        if (listener != null) listener.onShown();
    }
    
    void superDismiss() {
        super.dismiss();
    }
    
    @Override
    public final void dismiss() {
        slideOut();
    }
    
    @Override
    public final void show() {
        slideIn();
    }
}
