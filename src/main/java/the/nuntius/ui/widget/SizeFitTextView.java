/*
 * Sets text size either from a pixel value or from a size scaled by screen width against a design
 * width. Both paths go through pxToSp, which also divides by 1.3.
 */
package the.nuntius.ui.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;

public final class SizeFitTextView extends TextView {

	private float sizeFactor = 1.5f;
	private Context context;
	private int picSize = 640;

	public SizeFitTextView(Context context) {
		super(context);
		this.context = context;
		setPadding(0, 0, 0, 0);
	}

	private float pxToSp(float px) {
		final float scaleDpToPixel = context.getResources()
				.getDisplayMetrics().scaledDensity;
		return px / scaleDpToPixel / 1.3f;
	}

	public final void setPicSize(int picSize) {
		this.picSize = picSize;
	}

	public final void setTextSizeFitPx(float px) {
		super.setTextSize(pxToSp(px) - 1);
	}

	public final void setTextSizeFitSp(float sp) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, width 1080, sp 10 and picSize 640 give 1080*15/640 = 25.3125px before the
		// pxToSp conversion.
		super.setTextSize(pxToSp(dm.widthPixels * (sizeFactor * sp) / picSize));
	}
}
