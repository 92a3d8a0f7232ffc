/*
 * Custom view that draws a 3x3 pattern grid and reads a pattern from touches. Dots are numbered 0
 * to 8 row by row. During a drag, onTouch adds each dot the finger enters to selectedDots,
 * inserting any dot that was jumped over, and onDraw paints lines and icons for that list. When
 * the finger lifts, the sequence goes as a comma-separated string, with the current type, to the
 * ResultCallback. showPattern paints a given sequence in the locked color and posts
 * ClearPatternTask, which shares selectedDots and locked, to clear it after 500 ms.
 */
package the.nuntius.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import the.nuntius.R;
import the.nuntius.util.DisplayUtils;

public final class PatternLockView extends View implements View.OnTouchListener {
	/**
	 * Receives onCancel on touch down and onResult on touch up. It may be null.
	 */
	private ResultCallback listener;
	/**
	 * Passed unchanged to onResult. PatternSetupCallback reads 1 as setting a new pattern, 2 as
	 * checking the stored one, and 3 as checking it before switching to 1.
	 */
	private int type = 1;
	private Paint linePaint = new Paint();
	private Path linePath = new Path();
	private Matrix matrix = new Matrix();
	private ArrayList<PointF> dotCenters = new ArrayList<PointF>();
	/**
	 * Package-private so ClearPatternTask can empty it. It holds dot numbers in touch order, and
	 * onTouch never adds a dot twice.
	 */
	ArrayList<Integer> selectedDots = new ArrayList<Integer>();
	/**
	 * Scratch list rebuilt on every onDraw from selectedDots, with collinear middle dots dropped.
	 */
	private ArrayList<Integer> pathDots = new ArrayList<Integer>();
	/**
	 * (-1,-1) marks that no drag is active. onDraw draws the line from touchStart to the finger
	 * only when all four coordinates are above zero.
	 */
	private PointF touchStart = new PointF(-1.0F, -1.0F);
	private PointF touchPoint = new PointF(-1.0F, -1.0F);
	/**
	 * While true, touches are ignored and lines are drawn red. showPattern sets it and
	 * ClearPatternTask clears it.
	 */
	boolean locked = false;
	private Bitmap detectiveIcon;
	private Bitmap stepIcon;
	private float dotRadius;

	public PatternLockView(Context context) {
		super(context);
		setBackgroundColor(0xFF627387);
		// Uses integer math: a 720-wide screen gives 720 * 550 / 640 = 618. Height uses the same
		// formula, so the grid is square.
		int width = DisplayUtils.getScreenWidth(context) * 550 / 640;
		int height = DisplayUtils.getScreenWidth(context) * 550 / 640;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(params);
		detectiveIcon = loadBitmap(R.drawable.pattern_detective_icon);
		stepIcon = loadBitmap(R.drawable.pattern_step_icon);
		// A radius of width/12 makes each dot a sixth of the width across, half of its width/3
		// cell. With width 618 the radius is 51.5 and the centers fall at 103, 309 and 515. These
		// centers are fixed here and are not recomputed if the view is later laid out at another
		// size.
		dotRadius = width / 12.0f;
		// Centers sit at 1/6, 3/6 and 5/6 of each side and are added row by row, so dot n is at
		// row n/3, column n%3; dot 5 sits at (5w/6, h/2).
		dotCenters.add(new PointF(width / 6.0f, height / 6.0f));
		dotCenters.add(new PointF(width * 3.0f / 6.0f, height / 6.0f));
		dotCenters.add(new PointF(width * 5.0f / 6.0f, height / 6.0f));
		dotCenters.add(new PointF(width / 6.0f, height * 3.0f / 6.0f));
		dotCenters.add(new PointF(width * 3.0f / 6.0f, height * 3.0f / 6.0f));
		dotCenters.add(new PointF(width * 5.0f / 6.0f, height * 3.0f / 6.0f));
		dotCenters.add(new PointF(width / 6.0f, height * 5.0f / 6.0f));
		dotCenters.add(new PointF(width * 3.0f / 6.0f, height * 5.0f / 6.0f));
		dotCenters.add(new PointF(width * 5.0f / 6.0f, height * 5.0f / 6.0f));
		setOnTouchListener(this);
	}

	/**
	 * Gives the direction from p1 to p2 in degrees, turned so 0 points up the screen. Because y
	 * grows downward, a point to the right gives 90, a point below gives 180 and a point above
	 * gives 0. Rotating an upward-facing image by this angle makes it face p2.
	 */
	private static float angleBetween(PointF p1, PointF p2) {
		return (float) (Math.atan2(p2.y - p1.y, p2.x - p1.x) * 180.0 / Math.PI) + 90.0f;
	}

	// Returns the dot lying between the last selected dot and the given one, or -1.
	private static int findSkippedDot(ArrayList<Integer> dotList, int nextDot) {
		// An empty list gives -1. Otherwise the loop scans 0..8 for a dot between the last
		// selected dot and nextDot: last 0 and next 8 gives 4, while a move such as 0 to 5 has no
		// middle dot and gives -1.
		int skippedDot = -1;

		for (int i = 0; i < 9; i++) {
			if (dotList.size() > 0
					&& isSkippedDot(dotList.get(dotList.size() - 1), i, nextDot)) {
				skippedDot = i;
				break;
			}
		}
		return skippedDot;
	}

	/**
	 * True exactly when the three dots lie in order along one row, column or diagonal with
	 * skippedDot in the middle. The 16 cases cover all eight lines in both directions.
	 */
	private static boolean isSkippedDot(int startDot, int skippedDot, int endDot) {
		return (startDot == 0 && skippedDot == 1 && endDot == 2)
				|| (startDot == 0 && skippedDot == 3 && endDot == 6)
				|| (startDot == 0 && skippedDot == 4 && endDot == 8)
				|| (startDot == 1 && skippedDot == 4 && endDot == 7)
				|| (startDot == 2 && skippedDot == 1 && endDot == 0)
				|| (startDot == 2 && skippedDot == 4 && endDot == 6)
				|| (startDot == 2 && skippedDot == 5 && endDot == 8)
				|| (startDot == 3 && skippedDot == 4 && endDot == 5)
				|| (startDot == 5 && skippedDot == 4 && endDot == 3)
				|| (startDot == 6 && skippedDot == 3 && endDot == 0)
				|| (startDot == 6 && skippedDot == 4 && endDot == 2)
				|| (startDot == 6 && skippedDot == 7 && endDot == 8)
				|| (startDot == 7 && skippedDot == 4 && endDot == 1)
				|| (startDot == 8 && skippedDot == 7 && endDot == 6)
				|| (startDot == 8 && skippedDot == 4 && endDot == 0)
				|| (startDot == 8 && skippedDot == 5 && endDot == 2);
	}

	/**
	 * BitmapFactory returns null if the resource can't be decoded, and onDraw then falls back to
	 * plain circles. A failure while closing the stream is only printed.
	 */
	private Bitmap loadBitmap(int id) {
		InputStream in = getContext().getResources().openRawResource(id);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns this for chaining. The new type takes effect from the next finger lift.
	 */
	public final PatternLockView setType(int type) {
		this.type = type;
		return this;
	}

	/**
	 * Shows a pattern such as "0,1,2,5" in the locked color and blocks input for 500 ms. Null or
	 * empty input does nothing, and a part that is not an integer makes parseInt throw.
	 */
	public final void showPattern(String pattern) {
		if (!TextUtils.isEmpty(pattern)) {
			locked = true;
			String[] dots = pattern.split(",");
			selectedDots.clear();
			for (String dotID : dots) {
				selectedDots.add(Integer.parseInt(dotID));
			}
			postInvalidate();
			postDelayed(new ClearPatternTask(PatternLockView.this), 500L);
		}
	}

	public final int getType() {
		return type;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dotCenters.size() != 0) {
			linePaint.reset();
			// Red while a shown pattern is locked and teal while drawing, both at the same partial
			// alpha.
			if (locked) {
				linePaint.setColor(0x99FE6B6B);
			} else {
				linePaint.setColor(0x9951D5C7);
			}
			linePaint.setStrokeCap(Paint.Cap.ROUND);
			// With icons, the stroke scales with the screen, giving 105 px on a 720-wide screen.
			// Without icons, it is 0.8 of the dot radius.
			if (detectiveIcon != null) {
				linePaint.setStrokeWidth(105.0F * DisplayUtils.getScreenWidth(getContext()) / 720.0F);
			} else {
				linePaint.setStrokeWidth(8.0F * dotRadius / 10.0F);
			}
			linePaint.setStyle(Paint.Style.STROKE);
			pathDots.clear();
			// Copies selectedDots, but for each three consecutive dots on one line it drops the
			// middle one so the run becomes one stroke: [0,1,2] becomes [0,2]. One stroke avoids
			// laying the translucent paint twice where two segments would meet.
			for (int i = 0; i < selectedDots.size(); i++) {
				if (i == 0 || i == 1) {
					pathDots.add(selectedDots.get(i));
				} else {
					pathDots.add(selectedDots.get(i));
					Integer dot1 = selectedDots.get(i - 2);
					Integer dot2 = selectedDots.get(i - 1);
					Integer dot3 = selectedDots.get(i);
					if (isSkippedDot(dot1, dot2, dot3)) {
						pathDots.remove(pathDots.size() - 2);
					}
				}
			}
			for (int i = 0; i < pathDots.size() - 1; i++) {
				Integer dot1 = pathDots.get(i);
				Integer dot2 = pathDots.get(i + 1);
				linePath.reset();
				linePath.moveTo(dotCenters.get(dot1).x, dotCenters.get(dot1).y);
				linePath.lineTo(dotCenters.get(dot2).x, dotCenters.get(dot2).y);
				canvas.drawPath(linePath, linePaint);
			}
			// Draws the live line from the last dot to the finger, only while a drag is active.
			if (touchStart.x > 0.0F && touchStart.y > 0.0F && touchPoint.x > 0.0F
					&& touchPoint.y > 0.0F) {
				linePath.reset();
				linePath.moveTo(touchStart.x, touchStart.y);
				linePath.lineTo(touchPoint.x, touchPoint.y);
				canvas.drawPath(linePath, linePaint);
			}
			// Reset returns the paint to FILL style, so the fallback circles below are filled.
			linePaint.reset();
			for (int i = 0; i < selectedDots.size(); i++) {
				PointF point = dotCenters.get(selectedDots.get(i));

				boolean hasStepIcon = this.stepIcon != null;
				if (hasStepIcon) {
					// Scales a 105-px icon to 70 px per 720 px of screen width. On a 720-wide
					// screen the scale is 2/3 and the size is 70, and the translate centers a
					// square of that size on the dot.
					float scale = 70.0F * (DisplayUtils.getScreenWidth(getContext()) / 720.0F) / 105.0F;
					float size = 105.0F * scale;
					matrix.reset();
					// Rotation comes first, about the bitmap's own center, so the icon turns in
					// place before it is scaled and moved. Each icon faces the next selected dot,
					// and the last one faces the finger.
					if (i < selectedDots.size() - 1) {
						matrix.postRotate(angleBetween(
								dotCenters.get(selectedDots.get(i)),
								dotCenters.get(selectedDots.get(i + 1))),
								stepIcon.getWidth() / 2,
								stepIcon.getHeight() / 2);
					} else {
						matrix.postRotate(angleBetween(
								dotCenters.get(selectedDots.get(i)),
								touchPoint), stepIcon.getWidth() / 2,
								stepIcon.getHeight() / 2);
					}
					matrix.postScale(scale, scale);
					matrix.postTranslate(point.x - size / 2.0F, point.y - size / 2.0F);
					canvas.drawBitmap(stepIcon, matrix, linePaint);
				} else {
					linePaint.setColor(0xFF55EE55);
					canvas.drawCircle(point.x, point.y, dotRadius, linePaint);
				}
			}

			Iterator<PointF> iter = dotCenters.iterator();
			while (iter.hasNext()) {
				PointF point = iter.next();

				// indexOf recovers the dot number because the nine centers are distinct.
				int i = dotCenters.indexOf(point);
				boolean selected = selectedDots.contains(i);
				// Only unselected dots get the detective icon or a blue circle, since selected
				// dots were drawn above.
				if (!selected) {
					boolean hasDetectiveIcon = this.detectiveIcon != null;
					if (hasDetectiveIcon) {
						float scale = 70.0F * (DisplayUtils.getScreenWidth(getContext()) / 720.0F) / 105.0F;
						float size = 105.0F * scale;
						matrix.reset();
						matrix.postScale(scale, scale);
						matrix.postTranslate(point.x - size / 2.0F, point.y
								- size / 2.0F);
						canvas.drawBitmap(this.detectiveIcon, matrix, linePaint);
					} else {
						linePaint.setColor(0xFF5555EE);
						canvas.drawCircle(point.x, point.y, dotRadius, linePaint);
					}
				}
			}
		}
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// While locked, every event is dropped, but it is still consumed by returning true.
		if (!locked) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Touch down only starts the live line at the finger; no dot is added until a move
				// enters one. onCancel lets the callback reset its message.
				touchStart.set(event.getX(), event.getY());
				touchPoint.set(event.getX(), event.getY());
				if (listener != null) {
					listener.onCancel();
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				touchPoint.set(event.getX(), event.getY());
				for (PointF point : dotCenters) {
					int i = dotCenters.indexOf(point);
					// The hit box is the square of side 2 * dotRadius around the center. Boxes
					// don't overlap (width/6 wide, width/3 apart), so one move adds at most one
					// target dot plus a possible skipped one.
					RectF rect = new RectF(point.x - dotRadius, point.y - dotRadius,
							point.x + dotRadius, point.y + dotRadius);
					if (rect.contains(touchPoint.x, touchPoint.y)
							&& !selectedDots.contains(i)) {
						int skippedDot = findSkippedDot(selectedDots, i);
						// A dot jumped over is added before the target, keeping the path along the
						// grid, unless it was chosen already.
						if (skippedDot != -1 && !selectedDots.contains(skippedDot)) {
							selectedDots.add(skippedDot);
						}
						selectedDots.add(i);
						// The live line now starts from this dot's center.
						touchStart.set(point.x, point.y);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Joins the dots with commas, so [0,1,2,5] gives "0,1,2,5". With no dots, pattern
				// stays null.
				String pattern = null;
				for (Integer dot : selectedDots) {
					if (pattern == null) {
						pattern = String.valueOf(dot);
					} else {
						pattern = new StringBuilder(pattern).append(",").append(dot)
								.toString();
					}
				}
				// State is reset before the callback, so the callback can call showPattern to
				// refill the grid.
				touchStart.set(-1.0F, -1.0F);
				touchPoint.set(-1.0F, -1.0F);
				selectedDots.clear();
				if (listener != null) {
					listener.onResult(type, pattern);
				}
			}
			postInvalidate();
		}
		return true;
	}

	/**
	 * Sets the single callback, replacing any earlier one.
	 */
	public final void setOnDrawChangedListener(ResultCallback listener) {
		this.listener = listener;
	}
}
