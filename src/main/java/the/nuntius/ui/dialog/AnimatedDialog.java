/*
 * Base dialog whose subclasses fill a full-screen content layout that slides up and fades in when
 * shown, and slides down and fades out when dismissed. The constructor wraps a tinted full-screen
 * layout around that content, calls buildContent so the subclass can populate it, then installs
 * the whole tree. dismiss plays the hide animation and posts a DismissRunnable 250 ms later.
 * superDismiss gives package code a direct path to Dialog.dismiss that skips the animated
 * override. Both animations are static, built on first use and then shared by every instance.
 */
package the.nuntius.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.evberia.developmode.layout.ScaledRelativeLayout;

public abstract class AnimatedDialog extends Dialog {
    
    protected Context context;
    
    protected View.OnClickListener clickListener = new NoOpClickListener(this);
    
    private ScaledRelativeLayout content;
    
    /**
     * Static, so one Animation object serves all dialogs; show builds it lazily the first time it
     * is null.
     */
    private static Animation showAnimation; 
    
    private static Animation hideAnimation; 

    /**
     * Mirrors Dialog's own flag, which DismissClickListener cannot read.
     */
    boolean cancelable = true;
    
    public AnimatedDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        final ScaledRelativeLayout layout = new ScaledRelativeLayout(context);
        layout.setFullScreen();
        layout.setBackgroundColor(0xCC37404C);
        content = (ScaledRelativeLayout) layout.placeView(
                new ScaledRelativeLayout(context), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // buildContent runs inside this constructor, before any subclass field initializers or
        // constructor body have run, so an override must not rely on its own instance fields; the
        // content is filled before setContentView installs the tree.
        buildContent(content);
        setContentView(layout);
        
        content.setOnClickListener(new DismissClickListener(this));
    }
    
    protected abstract void buildContent(ScaledRelativeLayout layout); 
    
    @Override
    public void dismiss() {
        if (isShowing()) {
            if (hideAnimation == null) {
                final AnimationSet set = new AnimationSet(true);
                // Fades from full to 10% opacity while the translate moves the content down by its
                // own height (y from 0 to 1 times itself), both over 250 ms.
                final AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.1f);
                alpha.setDuration(250);
                set.addAnimation(alpha);
                final TranslateAnimation translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f);
                translate.setDuration(250);
                set.addAnimation(translate);
                hideAnimation = set;
            }
            content.startAnimation(hideAnimation);
            // The delay matches the 250 ms animation; new Handler() binds to the calling thread's
            // Looper, so dismiss must be called on a thread that has one.
            new Handler().postDelayed(new DismissRunnable(this), 250);
        }
    }
    
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    void superDismiss() {
        super.dismiss();
    }
    
    @Override
    public void show() {
        if (!isShowing()) {
            if (showAnimation == null) {
                final AnimationSet set = new AnimationSet(true);
                final AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
                alpha.setDuration(250);
                set.addAnimation(alpha);
                final TranslateAnimation translate = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f);
                translate.setDuration(250);
                set.addAnimation(translate);
                showAnimation = set;
            }
            // super.show() comes first so the content is attached to a showing window when the
            // animation starts; the translate brings it up from one own height below.
            super.show();
            content.startAnimation(showAnimation);
        }
    }
}
