/*
 * Draws a gray full ring, then an orange arc over it whose length follows value.
 */
package com.brivoro.unirun.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.brivoro.unirun.R

/**
 * 首页的圆环进度，value 取 0..1。
 */
class HomeCircleProgress(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var value = 0f
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val rect = RectF()

    fun setValue(value: Float) {
        this.value = value.coerceIn(0f, 1f)
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is a tenth of the shorter side, and rect is inset by half of it so the ring
        // stays inside the view. A 200 px view gets a 20 px stroke on a 10..190 rect.
        val stroke = Math.min(width, height) / 10f
        paint.strokeWidth = stroke
        rect.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        paint.color = resources.getColor(R.color.gray_f7)
        canvas.drawArc(rect, 0f, 360f, false, paint)
        paint.color = resources.getColor(R.color.orange)
        // The arc starts at 12 o'clock and sweeps clockwise; a value of 0.25 gives 90 degrees.
        canvas.drawArc(rect, -90f, 360f * value, false, paint)
    }
}
