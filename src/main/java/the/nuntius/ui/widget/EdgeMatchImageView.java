/*
 * Shows a bitmap scaled to fill the view's width or height while keeping its aspect ratio,
 * anchored to one edge, or else hands the image to the stock ImageView scale types. In the four
 * MATCH_* modes, setImageBitmap and setImageResource only store the source bitmap. onSizeChanged
 * then paints it into a transparent bitmap of exactly the view's size and passes that to
 * ImageView. The mode must be set before the image, because both setters branch on the mode
 * current at the call.
 */
package the.nuntius.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * 依据内容大小的贴边图片控件, 使用前必须初始设置显示模式, 并固定宽高<br>
 * <b>支持模式:</b>
 * <ul>
 * <li>{@link ScaleMode#CENTER}</li>
 * <li>{@link ScaleMode#CENTER_CROP}</li>
 * <li>{@link ScaleMode#CENTER_INSIDE}</li>
 * <li>{@link ScaleMode#FIT_CENTER}</li>
 * <li>{@link ScaleMode#FIT_END}</li>
 * <li>{@link ScaleMode#FIT_START}</li>
 * <li>{@link ScaleMode#FIT_XY}</li>
 * <li>{@link ScaleMode#MATRIX}</li>
 * <li>{@link ScaleMode#MATCH_TOP}</li>
 * <li>{@link ScaleMode#MATCH_BOTTOM}</li>
 * <li>{@link ScaleMode#MATCH_LEFT}</li>
 * <li>{@link ScaleMode#MATCH_RIGHT}</li>
 * </ul>
 */
public final class EdgeMatchImageView extends ImageView {
	/**
	 * Starts as CENTER, and the constructor pushes it to ImageView. Changing it later does not
	 * rebuild an image that was already set.
	 */
	private ScaleMode scaleType = ScaleMode.CENTER;
	/**
	 * Kept only for MATCH_* modes and redrawn on every size change. ImageView never receives this
	 * bitmap itself, only the view-sized copy made from it.
	 */
	private Bitmap sourceBitmap;
	/**
	 * setImageResource compares the incoming id against this value and does nothing when they are
	 * equal.
	 */
	private int resourceId;

	public EdgeMatchImageView(Context context) {
		super(context);
		setScaleType(scaleType);
	}

	/**
	 * Adds 0.5 before truncating so the result rounds to the nearest pixel; for example, 15dp at
	 * density 1.5 gives 22.5 + 0.5 = 23px.
	 */
	private static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Existing layout params are edited in place; only a view without params gets new ones through
	 * setLayoutParams.
	 */
	public final void setSizeDp(int widthDp, int heightDp) {
		LayoutParams params = this.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(dpToPx(getContext(), widthDp), dpToPx(
					getContext(), heightDp));
			setLayoutParams(params);
		} else {
			params.width = dpToPx(getContext(), widthDp);
			params.height = dpToPx(getContext(), heightDp);
		}
		postInvalidate();
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The MATCH_* bitmap is built only once the view has a size; setImageBitmap builds it again
		// for a bitmap set after layout.
		if (sourceBitmap != null && !sourceBitmap.isRecycled() && w > 0 && h > 0) {
			// Scales by the width ratio on both axes and draws from the top-left. For example, a
			// 200x100 source in a 400x300 view becomes 400x200 at the top, and the bottom 100 rows
			// stay transparent.
			if (scaleType == ScaleMode.MATCH_TOP) {
				Bitmap bitmap = Bitmap
						.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// Clears the new bitmap to transparent so any area the scaled source does not
				// cover shows nothing.
				canvas.drawColor(0, Mode.CLEAR);

				Matrix matrix = new Matrix();
				matrix.setScale((float) bitmap.getWidth()
						/ (float) sourceBitmap.getWidth(),
						(float) bitmap.getWidth()
								/ (float) sourceBitmap.getWidth());
				canvas.drawBitmap(sourceBitmap, matrix, new Paint());

				super.setImageBitmap(bitmap);
			} else if (scaleType == ScaleMode.MATCH_BOTTOM) {
				Bitmap bitmap = Bitmap
						.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(0, Mode.CLEAR);

				Matrix matrix = new Matrix();
				matrix.postScale((float) bitmap.getWidth()
						/ (float) sourceBitmap.getWidth(),
						(float) bitmap.getWidth()
								/ (float) sourceBitmap.getWidth());
				// Shifts the image down by the view height minus the scaled source height; with
				// the same example, 300 - 100*400/200 = 100, so the image ends at the bottom edge.
				matrix.postTranslate(
						0,
						bitmap.getHeight()
								- (sourceBitmap.getHeight() * bitmap.getWidth() / (float) sourceBitmap
										.getWidth()));
				canvas.drawBitmap(sourceBitmap, matrix, new Paint());

				super.setImageBitmap(bitmap);
			} else if (scaleType == ScaleMode.MATCH_LEFT) {
				Bitmap bitmap = Bitmap
						.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(0, Mode.CLEAR);

				Matrix matrix = new Matrix();
				// Scales by the height ratio on both axes, drawn from the left. A 100x50 source in
				// a 300x200 view is scaled by 4 to 400x200, and columns beyond 300 are cut off.
				matrix.postScale((float) bitmap.getHeight()
						/ (float) sourceBitmap.getHeight(),
						(float) bitmap.getHeight()
								/ (float) sourceBitmap.getHeight());
				canvas.drawBitmap(sourceBitmap, matrix, new Paint());

				super.setImageBitmap(bitmap);
			} else if (scaleType == ScaleMode.MATCH_RIGHT) {
				Bitmap bitmap = Bitmap
						.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(0, Mode.CLEAR);

				Matrix matrix = new Matrix();
				matrix.postScale((float) bitmap.getHeight()
						/ (float) sourceBitmap.getHeight(),
						(float) bitmap.getHeight()
								/ (float) sourceBitmap.getHeight());
				// Offsets x so the scaled right edge meets the view's right edge. In the example
				// above this is 300 - 100*200/50 = -100, which crops the left side instead.
				matrix.postTranslate(
						bitmap.getWidth()
								- (sourceBitmap.getWidth() * bitmap.getHeight() / (float) sourceBitmap
										.getHeight()), 0);
				canvas.drawBitmap(sourceBitmap, matrix, new Paint());

				super.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 设置要显示的图片
	 * 
	 * @param bitmap
	 *            图片
	 */
	@Override
	public final void setImageBitmap(Bitmap bitmap) {
		// In MATCH_* modes the bitmap is stored and drawn by onSizeChanged, at once when the view
		// already has a size.
		if (scaleType == ScaleMode.MATCH_TOP) {
			sourceBitmap = bitmap;
		} else if (scaleType == ScaleMode.MATCH_BOTTOM) {
			sourceBitmap = bitmap;
		} else if (scaleType == ScaleMode.MATCH_LEFT) {
			sourceBitmap = bitmap;
		} else if (scaleType == ScaleMode.MATCH_RIGHT) {
			sourceBitmap = bitmap;
		} else {
			super.setImageBitmap(bitmap);
		}
		// Re-runs the MATCH_* rendering at the current size. Before layout the width and height
		// are 0, so the guard skips the rendering and the real size change draws it later.
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
	}

	@Override
	public final void setImageResource(int resId) {
		if (resourceId != resId) {
			// Dropped first so a stale bitmap is never redrawn if the new decode fails.
			sourceBitmap = null;
			if (scaleType == ScaleMode.MATCH_TOP) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes the raw resource stream. On failure decodeStream returns null, so
				// onSizeChanged's null check leaves the view without a new image.
				Bitmap bitmap = BitmapFactory.decodeStream(getContext()
						.getResources().openRawResource(resId), null, options);
				setImageBitmap(bitmap);
			} else if (scaleType == ScaleMode.MATCH_BOTTOM) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeStream(getContext()
						.getResources().openRawResource(resId), null, options);
				setImageBitmap(bitmap);
			} else if (scaleType == ScaleMode.MATCH_LEFT) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeStream(getContext()
						.getResources().openRawResource(resId), null, options);
				setImageBitmap(bitmap);
			} else if (scaleType == ScaleMode.MATCH_RIGHT) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeStream(getContext()
						.getResources().openRawResource(resId), null, options);
				setImageBitmap(bitmap);
			} else {
				super.setImageResource(resId);
			}
		}
	}

	/**
	 * 设置图片显示模式
	 * 
	 * @param mode
	 *            图片显示模式
	 */
	public final void setScaleType(ScaleMode mode) {
		scaleType = mode;
		// The MATCH_* modes fall through to CENTER. Their bitmap already matches the view size, so
		// CENTER shows it pixel for pixel.
		switch (mode) {
		case CENTER:
			super.setScaleType(ScaleType.CENTER);
			break;
		case CENTER_CROP:
			super.setScaleType(ScaleType.CENTER_CROP);
			break;
		case CENTER_INSIDE:
			super.setScaleType(ScaleType.CENTER_INSIDE);
			break;
		case FIT_CENTER:
			super.setScaleType(ScaleType.FIT_CENTER);
			break;
		case FIT_END:
			super.setScaleType(ScaleType.FIT_END);
			break;
		case FIT_START:
			super.setScaleType(ScaleType.FIT_START);
			break;
		case FIT_XY:
			super.setScaleType(ScaleType.FIT_XY);
			break;
		case MATRIX:
			super.setScaleType(ScaleType.MATRIX);
			break;
		default:
			super.setScaleType(ScaleType.CENTER);
			break;
		}
		postInvalidate();
	}
}
