/*
 * Square drawing view that records a touch stroke as a list of points and renders it into an
 * off-screen bitmap as smoothed quadratic curves. onTouchEvent starts, extends and ends a stroke,
 * drawing each new segment into bitmapCanvas through drawSegment, and on release hands a copy of
 * the points to the listener. setGlyph replays a saved point list the same way. onDraw paints
 * optional guide circles, placed by computeGuidePoints after each layout, and then the bitmap. The
 * bitmap is created in onLayout or onAttachedToWindow and recycled on detach.
 */
package info.mibenex.android.glyphon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import info.mibenex.android.glyphon.util.AppPreferences;
import info.mibenex.android.glyphon2.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GlyphEdit extends View {
	private boolean showGuide = true;
	/**
	 * Eleven guide positions within the guide area; entries stay null until onLayout calls
	 * computeGuidePoints.
	 */
	private Point[] guidePoints = new Point[11];

	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint circlePaint;
	private Path path;
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	/**
	 * Set on the paint before each segment, so it overrides the 5f given in the constructor;
	 * ACTION_UP resets it to 25.
	 */
	private int strokeWidth = 25;

	/**
	 * A sliding window of the last three touch points, which drawSegment needs to build each
	 * curve.
	 */
	private PointF currentPoint;
	private PointF previousPoint;
	private PointF olderPoint;

	/**
	 * Points of the current stroke, or of the glyph given to setGlyph, in drawing order.
	 */
	private List points = new ArrayList();
	private float density;

	private OnGlyphEndListener glyphEndListener;

	private int height;
	private int width;

	public GlyphEdit(Context context) {
		this(context, null);
	}

	public GlyphEdit(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GlyphEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);

		AppPreferences prefs = AppPreferences.getInstance(context);
		showGuide = prefs.isGlyphGuideShown();
		density = getResources().getDisplayMetrics().density;

		circlePaint = new Paint();
		circlePaint.setColor(getResources().getColor(R.color.glyph_edit_circle));
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth((int) (4 * density + 0.5f));

		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(5f);
		strokePaint.setColor(prefs.getEditStrokeColor());

		shadowPaint.setAntiAlias(true);
		shadowPaint.setStyle(Paint.Style.STROKE);
		shadowPaint.setStrokeJoin(Paint.Join.ROUND);
		shadowPaint.setStrokeCap(Paint.Cap.ROUND);
		shadowPaint.setStrokeWidth(5f);
		// onDraw draws the stroke bitmap with this paint, so its alpha fades the whole bitmap
		// while the stroke colour comes from strokePaint.
		shadowPaint.setColor(Color.BLACK);
		shadowPaint.setAlpha(0x64);

		path = new Path();
	}

	private PointF midpoint(PointF p1, PointF p2) {
		return new PointF((p1.x + p2.x) / 2,
				(p1.y + p2.y) / 2);
	}

	private void drawSegment(Canvas canvas, Path path, Paint paint,
			PointF previous, PointF current) {
		// Example: with older (0,0), previous (10,0) and current (10,10), the curve runs from
		// (5,0) through control point (10,0) to (10,5). Neighbouring segments share these
		// midpoints, so the line stays smooth. On the first move, older equals previous, so the
		// curve starts at the touch-down point.
		PointF from = midpoint(previousPoint, olderPoint);
		PointF to = midpoint(current, previous);

		// The path object is reused, so it is reset to hold only this segment.
		path.reset();

		paint.setStrokeWidth(strokeWidth);
		path.moveTo(from.x, from.y);
		path.quadTo(previousPoint.x, previousPoint.y, to.x, to.y);
		canvas.drawPath(path, paint);
	}

	private void computeGuidePoints() {
		int offset = 53;
		// Example: a width of 1000 at density 2 subtracts 106, giving guideWidth 894, so
		// guidePoints[0] is (447, 0). onDraw then shifts it by 53 pixels, putting that circle at x
		// 500, the centre of the view.
		int guideWidth = width - (int) (offset * density + 0.5f);
		int guideHeight = height - (int) (offset * density + 0.5f);

		// Angles in radians, roughly 150, 30, 210 and 330 degrees
		guidePoints[0] = new Point((guideWidth / 2), 0);

		// Outer points lie on an ellipse of half the guide size around its centre; inner points
		// use a quarter.
		guidePoints[1] = new Point((int) (guideWidth / 2 + (guideWidth / 2)
				* Math.cos(2.6179938155736564)),
				(int) (guideHeight / 2 + (guideHeight / 2)
						* Math.sin(2.6179938155736564)));

		guidePoints[2] = new Point((int) (guideWidth / 2 + (guideWidth / 2)
				* Math.cos(0.5235987912027583)),
				(int) (guideHeight / 2 + (guideHeight / 2)
						* Math.sin(0.5235987912027583)));

		guidePoints[3] = new Point((int) (guideWidth / 2 + (guideWidth / 4)
				* Math.cos(2.6179938155736564)),
				(int) (guideHeight / 2 + (guideHeight / 4)
						* Math.sin(2.6179938155736564)));

		guidePoints[4] = new Point((int) (guideWidth / 2 + (guideWidth / 4)
				* Math.cos(0.5235987912027583)),
				(int) (guideHeight / 2 + (guideHeight / 4)
						* Math.sin(0.5235987912027583)));

		guidePoints[5] = new Point((guideWidth / 2), (guideHeight / 2));

		guidePoints[6] = new Point((int) (guideWidth / 2 + (guideWidth / 4)
				* Math.cos(3.665191304352416)),
				(int) (guideHeight / 2 + (guideHeight / 4)
						* Math.sin(3.665191304352416)));

		guidePoints[7] = new Point((int) (guideWidth / 2 + (guideWidth / 4)
				* Math.cos(5.759586656416963)),
				(int) (guideHeight / 2 + (guideHeight / 4)
						* Math.sin(5.759586656416963)));

		guidePoints[8] = new Point((int) (guideWidth / 2 + (guideWidth / 2)
				* Math.cos(3.665191304352416)),
				(int) (guideHeight / 2 + (guideHeight / 2)
						* Math.sin(3.665191304352416)));

		guidePoints[9] = new Point((int) (guideWidth / 2 + (guideWidth / 2)
				* Math.cos(5.759586656416963)),
				(int) (guideHeight / 2 + (guideHeight / 2)
						* Math.sin(5.759586656416963)));

		guidePoints[10] = new Point((guideWidth / 2), guideHeight);
	}

	public void clearGlyph() {
		// Before a bitmap exists, only the points are cleared.
		if (bitmap != null) {
			bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		points.clear();
		invalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view laid out before keeps its size, so the bitmap recycled on detach is made again
		// here and the glyph in points is drawn back into it.
		if (bitmap == null && getWidth() > 0) {
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(bitmap);
			// setGlyph empties points before reading its argument, so it is passed a copy; passing
			// points itself would replay nothing.
			setGlyph(new ArrayList(points));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// onAttachedToWindow makes the bitmap again, or onLayout for a view not yet laid out.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showGuide) {
			for (int i = 0; i < guidePoints.length; i++) {
				try {
					// The 26.5 dp shift is half of the 53 dp taken off in computeGuidePoints,
					// which centres the guide area in the view. Entries are null before the first
					// layout, and the catch skips them then.
					canvas.drawCircle(guidePoints[i].x
							+ (int) (26.5f * density + 0.5f), guidePoints[i].y
							+ (int) (26.5f * density + 0.5f), (int) (10 * density + 0.5f), circlePaint);
				} catch (NullPointerException e) {
				}
			}
		}
		canvas.drawBitmap(bitmap, 0, 0, shadowPaint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The bitmap is created once, at the size of the first layout; later layouts keep it.
		if (bitmap == null) {
			// Width and height of the View for drawing Bitmap
			bitmap = Bitmap.createBitmap(right - left, bottom - top,
					Bitmap.Config.ARGB_8888);

			// Canvas for drawing the strokes into the bitmap
			bitmapCanvas = new Canvas(bitmap);
		}
		computeGuidePoints();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		// Height copies width, so the measured view is square and the height spec is ignored.
		height = width;
		setMeasuredDimension(width, height);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new stroke sets all three points to the touch, so the first segment starts here,
			// and points then holds only this stroke.
			currentPoint = new PointF(event.getX(), event.getY());
			previousPoint = currentPoint;
			olderPoint = previousPoint;
			path.reset();
			points.clear();
			points.add(currentPoint);
			break;
		case MotionEvent.ACTION_MOVE:
			// The older points shift along before the new point is read, keeping the three-point
			// window in order for drawSegment.
			olderPoint = previousPoint;
			previousPoint = currentPoint;
			currentPoint = new PointF(event.getX(), event.getY());
			points.add(currentPoint);
			drawSegment(bitmapCanvas, path, strokePaint, previousPoint,
					currentPoint);
			break;
		case MotionEvent.ACTION_UP:
			olderPoint = previousPoint;
			previousPoint = currentPoint;
			currentPoint = new PointF(event.getX(), event.getY());
			points.add(currentPoint);
			drawSegment(bitmapCanvas, path, strokePaint, previousPoint,
					currentPoint);
			strokeWidth = 25;

			if (glyphEndListener != null) {
				// The listener receives fresh PointF objects, so it can keep the list while later
				// touches change points.
				List copy = new ArrayList();
				Iterator iterator = points.iterator();
				while (iterator.hasNext()) {
					PointF point = (PointF) iterator.next();
					copy.add(new PointF(point.x, point.y));
				}
				glyphEndListener.onGlyphEnd(copy);
			}
			break;
		}
		invalidate();
		// Returning true keeps the MOVE and UP events of this gesture coming to this view.
		return true;
	}

	public void setGlyph(List list) {
		Iterator iterator;
		PointF point;
		clearGlyph();
		iterator = list.iterator();
		while (iterator.hasNext()) {
			point = (PointF) iterator.next();
			points.add(new PointF(point.x, point.y));
		}
		// Replays the list like a touch stroke: the first point acts as ACTION_DOWN, and each
		// later point draws one move segment, so a single point draws nothing.
		if (list.size() > 0) {
			currentPoint = (PointF) list.get(0);
			previousPoint = currentPoint;
			olderPoint = previousPoint;
			path.reset();
			for (int i = 1; i < list.size(); i++) {
				olderPoint = previousPoint;
				previousPoint = currentPoint;
				currentPoint = (PointF) list.get(i);
				drawSegment(bitmapCanvas, path, strokePaint, previousPoint,
						currentPoint);
			}
		}
		invalidate();
	}

	public void setOnGlyphEndListener(OnGlyphEndListener onGlyphEndListener) {
		this.glyphEndListener = onGlyphEndListener;
	}
}
