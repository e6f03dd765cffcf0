/*
 * Draws a radar chart from dataList: five nested polygons as grid rings, one spoke and label per
 * entry, and a half-transparent filled polygon whose vertex on each axis sits at the entry's value
 * out of 100. Every position comes from point, which spaces the axes evenly, clockwise from the
 * top. Assigning dataList triggers a redraw.
 */
package com.brivoro.unirun.widget.radarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Radar chart: one axis per entry of dataList, rings at 20-point steps, values 0-100 as a polygon.
 */
class RadarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var dataList: List<RadarData> = listOf()
        set(value) {
            field = value
            invalidate()
        }

    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.LTGRAY; strokeWidth = density }
    private val areaPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = Color.argb(128, 255, 140, 0) }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textSize = 12 * density; textAlign = Paint.Align.CENTER }

    /**
     * The point at [ratio] of the radius on axis [i], the first axis pointing up.
     */
    private fun point(i: Int, ratio: Float, cx: Float, cy: Float, radius: Float): Pair<Float, Float> {
        // With four entries, axis 1 gets -90° + 90° = 0°, pointing right; screen y grows downward,
        // so the axes turn clockwise.
        val angle = -Math.PI / 2 + 2 * Math.PI * i / dataList.size
        return Pair(cx + (radius * ratio * Math.cos(angle)).toFloat(), cy + (radius * ratio * Math.sin(angle)).toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Fewer than three points can't enclose an area, so nothing is drawn.
        if (dataList.size < 3) return
        val cx = width / 2f
        val cy = height / 2f
        // Leaves two text heights of margin for the labels outside the outer ring; a view too
        // small for that draws nothing.
        val radius = Math.min(width, height) / 2f - textPaint.textSize * 2
        if (radius <= 0) return
        for (ring in 1..5) {
            val path = Path()
            for (i in dataList.indices) {
                val (x, y) = point(i, ring / 5f, cx, cy, radius)
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            path.close()
            canvas.drawPath(path, linePaint)
        }
        val area = Path()
        for (i in dataList.indices) {
            val (x, y) = point(i, 1f, cx, cy, radius)
            canvas.drawLine(cx, cy, x, y, linePaint)
            // A ratio just above 1 places each label one text size beyond the end of its spoke.
            val (lx, ly) = point(i, 1f + textPaint.textSize / radius, cx, cy, radius)
            canvas.drawText(dataList[i].title, lx, ly + textPaint.textSize / 3, textPaint)
            // Values are clamped to 0..100, so 130 lands on the outer ring and -5 at the centre.
            val (vx, vy) = point(i, (dataList[i].value.coerceIn(0.0, 100.0) / 100).toFloat(), cx, cy, radius)
            if (i == 0) area.moveTo(vx, vy) else area.lineTo(vx, vy)
        }
        area.close()
        canvas.drawPath(area, areaPaint)
    }
}
