/*
 * Touch filter for PagedScrollView that consumes every touch while the view is animating or
 * scrolling is disabled. Otherwise it records the press position and, on release, hands release
 * and press x positions to the scroll listener's onSettle.
 */
package the.nuntius.ui.panel;

import android.view.MotionEvent;
import android.view.View;

final class ScrollTouchListener implements View.OnTouchListener {
    private float downX;
    private float downY;
    final PagedScrollView owner;
    private float upX;
    private float upY;

    ScrollTouchListener(PagedScrollView view) {
        owner = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (!owner.animating && owner.scrollEnabled) {
            // Returning false lets the scroll view still handle the gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                upX = event.getX();
                upY = event.getY();
                if (owner.scrollListener != null) {
                    // These are touch x positions, not scroll offsets: pressing at 400 and
                    // releasing at 150 gives onSettle(150, 400).
                    owner.scrollListener.onSettle((int) upX, (int) downX);
                }
                // Returning true keeps the release from reaching the scroll view itself.
                return true;
            }
            return false;
        }
        // Consume touches while scrolling is locked or animating
        return true;
    }
}
