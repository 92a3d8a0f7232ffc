/*
 * Forwards each touch on the scrim to the GestureDetector and returns its verdict, so
 * DrawerGestureListener's onDown result decides whether the view keeps receiving the gesture.
 */
package the.nuntius.ui.drawer;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class DrawerTouchListener implements View.OnTouchListener {
    
    private final SlideDrawerDialog owner;
    
    private final GestureDetector detector;
    
    DrawerTouchListener(SlideDrawerDialog owner, GestureDetector detector) {
        this.owner = owner;
        this.detector = detector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
