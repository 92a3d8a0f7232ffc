/*
 * Draws its drawable cropped to a circle centred in the view, in place of QuickContactBadge's
 * normal drawing. Each onDraw renders the drawable at view size and squares it when needed. It
 * then paints a white disc into an offscreen bitmap, draws the image over it with SRC_IN so only
 * pixels inside the disc remain, and copies that bitmap onto the view canvas.
 */
package the.nuntius.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.QuickContactBadge;

import java.lang.reflect.Field;

import the.nuntius.util.CompatUtils;

public class RoundContactBadge extends QuickContactBadge {

    /**
     * Rebuilt on every size change as a circle of radius min(width, height)/2, together with the
     * size it was made for.
     */
    private Path clipPath;
    private int viewWidth;
    private int viewHeight;


    public RoundContactBadge(Context context) {
        super(context);
        setupLayer();
    }

    public RoundContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayer();
    }

    public RoundContactBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLayer();
    }

    private void setupLayer() {
        // Chooses the layer type by SDK level: no layer from JELLY_BEAN_MR2 on, a software layer
        // before it.
        if (CompatUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        try {
            // Sets the superclass's private mOverlay field to null by reflection; any exception,
            // such as the field being absent, is swallowed.
            Field field = QuickContactBadge.class.getDeclaredField("mOverlay");
            field.setAccessible(true);
            field.set(this, null);
        } catch (Exception e) { /* empty */ }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs on every draw, before the early return, so the badge is left disabled even when
        // nothing is drawn.
        setEnabled(false);
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        Bitmap drawableBitmap = null;
        int width = getWidth();
        int height = getHeight();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable is stretched to the view bounds, whatever its intrinsic size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));

        // The drawable is first rendered at the view size. When that differs from its intrinsic
        // size, it is scaled to a square of the shorter side, which the draw below centres under
        // the disc.
        if (width != drawableWidth || height != drawableHeight) {
            drawableBitmap = Bitmap.createScaledBitmap(
                    bitmap, Math.min(width, height), Math.min(width, height), false);
        } else {
            drawableBitmap = bitmap;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(output);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas2.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        // The disc is centred with radius half the shorter side. For a 100x80 view it is centred
        // at (50,40) with radius 40, and a scaled 80x80 image is placed at x = 10, y = 0 below it.
        canvas2.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint);
        // SRC_IN keeps the source only where the destination is already opaque, so the image
        // appears only inside the white disc.
        final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint.setXfermode(xfermode);
        canvas2.drawBitmap(drawableBitmap, (width - drawableBitmap.getWidth()) / 2,
                (height - drawableBitmap.getHeight()) / 2, paint);
        if (output != null) {
            // Only the circular result reaches the view canvas; super.onDraw is never called.
            canvas.drawBitmap(output, 0.0F, 0.0F, null);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // Integer division truncates odd sizes, so a 101px side gives centre 50 and radius 50.
        clipPath = new Path();
        clipPath.addCircle(width / 2, height / 2,
                width < height ? width / 2 : height / 2, Path.Direction.CCW);
        viewWidth = width;
        viewHeight = height;
    }
}
