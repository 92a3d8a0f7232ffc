/*
 * Turns gestures on the drawer's scrim into closing it: a single tap, or a fling that ends left of
 * where it started, calls owner.slideOut.
 */
package the.nuntius.ui.drawer;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DrawerGestureListener implements GestureDetector.OnGestureListener {
    
    final SlideDrawerDialog owner;
    
    DrawerGestureListener(SlideDrawerDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onDown(MotionEvent ev) {
        // True keeps the touch stream flowing, because DrawerTouchListener hands this result back
        // to the view.
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent ev) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent ev) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent ev) {
        owner.slideOut();
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        // A fling from x=300 to x=100 closes the drawer; a rightward fling is consumed but does
        // nothing.
        if (e2.getX() < e1.getX()) {
            owner.slideOut();
        }
        return true;
    }
}
