/*
 * Bar whose inner fill image widens in proportion to progress over max. setProgress stores both
 * values and resizes the fill, and onSizeChanged redoes it once the bar's own width is known.
 */
package the.nuntius.ui.panel;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import the.nuntius.R;

public final class ProgressBarView extends RelativeLayout {
    private Context context;
    private ImageView fillView;
    private int max;
    private int progress;

    public ProgressBarView(Context context) {
        super(context);
        this.context = context;
        setBackgroundResource(R.drawable.progress_background);
        fillView = new ImageView(this.context);
        fillView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fillView.setPadding(5, 5, 5, 5);
        fillView.setBackgroundResource(R.drawable.progress_current);
        addView(fillView);
    }

    private void updateFill() {
        // Multiplies before dividing to keep integer precision: width 300, max 10 and progress 3
        // give a fill of 90. A max of 0 is treated as 1.
        fillView.getLayoutParams().width = progress * getWidth() / (max == 0 ? 1 : max);
        // Copies the bar's own layout-param height, so the bar must already have layout params
        // when this runs.
        fillView.getLayoutParams().height = getLayoutParams().height;
        fillView.requestLayout();
    }

    public final void setProgress(int max, int progress) {
        this.max = max;
        this.progress = progress;
        updateFill();
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFill();
    }
}
