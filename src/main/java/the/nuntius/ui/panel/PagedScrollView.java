/*
 * Horizontal scroll view that adds timed programmatic scrolls, a touch lock and a settle callback.
 * animateScrollTo sets animating, which ScrollTouchListener checks to consume all touches, until a
 * posted ClearAnimatingTask resets it after the same duration. fling marks a fling so
 * onScrollChanged can report onSettle when it ends, while every scroll step reports onScroll.
 */
package the.nuntius.ui.panel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.widget.HorizontalScrollView;

public final class PagedScrollView extends HorizontalScrollView {

    boolean animating = false;
    boolean scrollEnabled = true;
    ScrollCallback scrollListener;
    private boolean flinging;

    private PagedScrollView(Context c, byte unused) {
        super(c, null, 0);
        initTouch();
    }

    public PagedScrollView(Context c) {
        this(c, (byte) 0);
        initTouch();
    }

    private void initTouch() {
        setOnTouchListener(new ScrollTouchListener(this));
    }

    public final void animateScrollTo(int scrollTo, int duration) {
        animating = true;
        postDelayed(new ClearAnimatingTask(this), duration);
        // Animating the scrollX property calls setScrollX on each frame, so onScrollChanged fires
        // onScroll throughout the animation.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", scrollTo);
        animator.setDuration(duration);
        animator.start();
    }

    public final void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public final void fling(int velocityX) {
        super.fling(velocityX);
        flinging = true;
    }

    public final ScrollCallback getOnScrollListener() {
        return scrollListener;
    }

    public final void setOnScrollListener(ScrollCallback listener) {
        scrollListener = listener;
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll();
        }
        // A fling counts as settled when a step is under 2 px, it reaches 0, or l reaches the
        // end of the content. The flag then resets so onSettle fires once per fling.
        if (flinging && (Math.abs(l - oldl) < 2 || l >= getChildAt(0).getMeasuredWidth() - getMeasuredWidth() || l == 0)) {
            if (scrollListener != null) {
                scrollListener.onSettle(l, oldl);
            }
            flinging = false;
        }
    }
}
