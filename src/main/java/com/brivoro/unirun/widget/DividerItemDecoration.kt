/*
 * Gives each row a margin on every side and paints that margin in one colour. getItemOffsets
 * reserves the space, and onDraw, which runs before the rows draw, fills it.
 */
package com.brivoro.unirun.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorRes
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 列表项四周的间隔（px），间隔处用 colorRes 填充。
 */
class DividerItemDecoration(context: Context, private val top: Float, private val left: Float,
                            private val bottom: Float, private val right: Float, @ColorRes colorRes: Int) : RecyclerView.ItemDecoration() {

    /**
     * Int overload for callers with whole pixel values.
     */
    constructor(context: Context, top: Int, left: Int, bottom: Int, right: Int, @ColorRes colorRes: Int) :
            this(context, top.toFloat(), left.toFloat(), bottom.toFloat(), right.toFloat(), colorRes)

    /**
     * The colour is resolved once, at construction.
     */
    private val paint = Paint().apply { color = context.resources.getColor(colorRes) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The floats are truncated here, so 2.7f reserves 2 px while onDraw paints 2.7 px.
        outRect.set(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val v = parent.getChildAt(i)
            // Top and bottom bands span the side margins too, while the side bands cover only the
            // row's height, so each corner is painted once. With left and right 8 on a row from 0
            // to 100, the top band runs from -8 to 108.
            c.drawRect(v.left - left, v.top - top, v.right + right, v.top.toFloat(), paint)
            c.drawRect(v.left - left, v.bottom.toFloat(), v.right + right, v.bottom + bottom, paint)
            c.drawRect(v.left - left, v.top.toFloat(), v.left.toFloat(), v.bottom.toFloat(), paint)
            c.drawRect(v.right.toFloat(), v.top.toFloat(), v.right + right, v.bottom.toFloat(), paint)
        }
    }
}
