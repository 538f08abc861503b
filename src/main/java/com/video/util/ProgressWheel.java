/*
 * Draws a progress ring whose arc starts at twelve o'clock and runs clockwise. The setters only
 * store a colour, width or count and call invalidate. onDraw applies the widths to the paints and
 * derives every size from the view's current size, so nothing needs recomputing on resize.
 */
package com.video.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress view: a filled circle inside a rim, a thin contour around the rim, and a bar
 * on the rim whose sweep follows the progress, from 0 to 360 degrees.
 */
public class ProgressWheel extends View {

	/**
	 * The three ring paints are stroked; circlePaint keeps the default fill style, so it paints
	 * the solid disc.
	 */
	private final Paint barPaint = stroke();
	private final Paint rimPaint = stroke();
	private final Paint contourPaint = stroke();
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int barWidth = 20;
	private int rimWidth = 20;
	private int barLength = 0;
	private int progress = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		contourPaint.setStrokeWidth(2);
	}

	private static Paint stroke() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		invalidate();
	}

	public void setCircleColor(int color) {
		circlePaint.setColor(color);
		invalidate();
	}

	public void setRimColor(int color) {
		rimPaint.setColor(color);
		invalidate();
	}

	public void setContourColor(int color) {
		contourPaint.setColor(color);
		invalidate();
	}

	public void setBarWidth(int width) {
		barWidth = width;
		invalidate();
	}

	public void setRimWidth(int width) {
		rimWidth = width;
		invalidate();
	}

	/**
	 * The sweep, in degrees, that the bar shows at progress 0.
	 */
	public void setBarLength(int length) {
		barLength = length;
		invalidate();
	}

	public void setProgress(int degrees) {
		progress = degrees;
		invalidate();
	}

	public void incrementProgress() {
		setProgress(progress + 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Strokes are centred on their path, so half the wider stroke plus one pixel is kept clear
		// of each edge. With both widths at 20 the inset is 11, and a 200 by 200 view with no
		// padding gets bounds from 11 to 189 and a radius of 89.
		float inset = Math.max(barWidth, rimWidth) / 2f + 1;
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset,
				getHeight() - getPaddingBottom() - inset);
		float radius = Math.min(bounds.width(), bounds.height()) / 2;
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, circlePaint);
		rimPaint.setStrokeWidth(rimWidth);
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, rimPaint);
		// At the radius plus half the rim width, the contour traces the rim's outer edge: 99 in
		// the example above.
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius + rimWidth / 2f, contourPaint);
		barPaint.setStrokeWidth(barWidth);
		// Angle -90 is the top. The sweep is capped at a full turn, so barLength 10 with progress
		// 355 draws 360 degrees, not 365.
		canvas.drawArc(bounds, -90, Math.min(360, barLength + progress), false, barPaint);
	}
}
