/*
 * Returns the elapsed fraction unchanged, so SlideDrawerDialog's slides move at constant speed
 * from start to end.
 */
package the.nuntius.ui.drawer;

import android.view.animation.Interpolator;

final class IdentityInterpolator implements Interpolator {
    
    final SlideDrawerDialog owner;
    
    IdentityInterpolator(SlideDrawerDialog owner) {
        this.owner = owner;
    }

    @Override
    public float getInterpolation(float interpolatedTime) {
        return interpolatedTime;
    }
}
