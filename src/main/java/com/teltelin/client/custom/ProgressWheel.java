/*
 * Draws a grey full circle with an orange arc over it whose sweep in degrees equals the step
 * count. incrementProgress and resetCount change the count and ask for a redraw; onDraw sizes
 * everything from the view's current size.
 */
package com.teltelin.client.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills one degree a step. Steps may come from a worker thread, so the view is
 * redrawn with postInvalidate.
 */
public class ProgressWheel extends View {

	private volatile int progress = 0;
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(Color.LTGRAY);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(0xFFF57C00);
	}

	public void incrementProgress() {
		// Capped at 360, a full circle; further calls leave the ring full.
		progress = Math.min(progress + 1, 360);
		postInvalidate();
	}

	public void resetCount() {
		progress = 0;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side and the arc's box is inset by it: a 200×100
		// view gives a stroke of 10 and a box from 10,10 to 190,90.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		rimPaint.setStrokeWidth(stroke);
		barPaint.setStrokeWidth(stroke);
		bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Starts at -90 degrees, the top, and sweeps clockwise by progress degrees.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
	}
}
