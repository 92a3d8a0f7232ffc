/*
 * Sizes the view from its drawable's aspect ratio, using a maximum dimension read from a styled
 * attribute. When the drawable has a positive intrinsic size and the maximum is positive,
 * onMeasure picks a side to set to the maximum and derives the other side proportionally.
 * Otherwise it measures like a plain ImageView.
 */
package the.nuntius.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import the.nuntius.Styleables;

public class ResizableImageView extends ImageView {

	/**
	 * Stays 0 when built without attributes, which turns off the custom measuring.
	 */
	private int maxSize = 0;

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, Styleables.ResizableImageView, 0, 0);
        try {
            // Index 0 of the styleable array; a missing attribute yields 0.
            maxSize = typedArray.getDimensionPixelSize(0, 0);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
    	if (drawable != null && drawable.getIntrinsicWidth() > 0
    			&& drawable.getIntrinsicHeight() > 0 && maxSize > 0) {

    	    int width;
    	    int height;
    		int intrinsicWidth = drawable.getIntrinsicWidth();
    		int intrinsicHeight = drawable.getIntrinsicHeight();
    		// When both padded sides are under the maximum, a wider-than-tall image gets the
    		// maximum height, otherwise the maximum width. With no padding, max 200 and intrinsic
    		// 100x50 give height 200 and width ceil(200*100/50) = 400.
    		if (mPaddingLeft + intrinsicWidth + mPaddingRight < maxSize &&
    				mPaddingTop + intrinsicHeight + mPaddingBottom < maxSize) {
    			if (intrinsicWidth > intrinsicHeight) {
    				height = maxSize;
    				width = (int) (Math.ceil(
    						(float) (height - mPaddingTop - mPaddingBottom)
    								* intrinsicWidth / intrinsicHeight)
    						+ mPaddingLeft + mPaddingRight);
    			} else {
    				width = maxSize;
    				height = (int) (Math.ceil(
    						(float) (width - mPaddingLeft - mPaddingRight)
    		                		* intrinsicHeight / intrinsicWidth)
                            + mPaddingTop + mPaddingBottom);
    			}
    		} else if (mPaddingLeft + intrinsicWidth + mPaddingRight < maxSize) {
    			// Only the width fits under the maximum, so the width is set to it and the height
    			// follows the ratio, with padding added after rounding up.
    			width = maxSize;
    			height = (int) (Math.ceil(
    					(float) (width - mPaddingLeft - mPaddingRight)
    		                	* intrinsicHeight / intrinsicWidth)
                        + mPaddingTop + mPaddingBottom);
    		} else if (mPaddingTop + intrinsicHeight + mPaddingBottom < maxSize) {
    			// Only the height fits, so the height takes the maximum and the width follows the
    			// ratio.
    			height = maxSize;
    			width = (int) (Math.ceil(
    					(float) (height - mPaddingTop - mPaddingBottom)
    							* intrinsicWidth / intrinsicHeight)
    					+ mPaddingLeft + mPaddingRight);
    		} else {
    		    // Both sides already reach the maximum, so the raw intrinsic size is used with no
    		    // padding added.
    		    width = intrinsicWidth;
    		    height = intrinsicHeight;
    		}

        	// The parent's measure specs are not consulted on this path.
        	setMeasuredDimension(width, height);
    	} else {
    	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }
}
