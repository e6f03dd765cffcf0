/*
 * Draws a full light-grey ring, then an orange arc over it that starts at the top and sweeps value
 * / maxValue of a full turn. Both setters store the number and call invalidate, so the next onDraw
 * uses it. The stroke is 8dp, turned into pixels once in the constructor.
 */
package com.brivoro.unirun.widget.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top by value / maxValue.
 */
public class CircleProgress extends View {

    private float maxValue = 100f;
    private float value = 0f;
    private final float stroke;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke = 8 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the stroke's outer edge inside the view instead of
        // clipped at its bounds.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0f, 360f, false, paint);
        paint.setColor(Color.parseColor("#FF8A00"));
        // The ratio is clamped to 0..1, so value 150 of 100 draws a full ring and -10 draws
        // nothing; a maxValue of zero or less draws nothing rather than dividing by it.
        float ratio = maxValue > 0f ? Math.max(0f, Math.min(1f, value / maxValue)) : 0f;
        canvas.drawArc(oval, -90f, 360f * ratio, false, paint);
    }
}
