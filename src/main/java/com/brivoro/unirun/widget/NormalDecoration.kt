package com.brivoro.unirun.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws a header view above the first row of each group of rows that share a header name, and
 * keeps the current group's header pinned at the top while scrolling.
 */
abstract class NormalDecoration : RecyclerView.ItemDecoration() {

    var onDecorationHeadDraw: OnDecorationHeadDraw? = null

    /**
     * false reserves room above each group for its header; true draws the header over the row.
     */
    open fun isDrawOverHeader(): Boolean = false

    abstract fun getHeaderName(pos: Int): String

    private fun isFirstInGroup(pos: Int) = pos == 0 || getHeaderName(pos) != getHeaderName(pos - 1)

    private fun headerView(parent: RecyclerView, pos: Int): View? {
        val view = onDecorationHeadDraw?.getHeaderView(pos) ?: return null
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        if (pos != RecyclerView.NO_POSITION && !isDrawOverHeader() && isFirstInGroup(pos)) {
            outRect.top = headerView(parent, pos)?.measuredHeight ?: 0
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.childCount
        for (i in 0 until count) {
            val child = parent.getChildAt(i)
            val pos = parent.getChildAdapterPosition(child)
            if (pos == RecyclerView.NO_POSITION || (i != 0 && !isFirstInGroup(pos))) continue
            val header = headerView(parent, pos) ?: continue
            val h = header.measuredHeight
            var top = if (isDrawOverHeader()) child.top else child.top - h
            if (i == 0) {
                // The first visible group's header sticks to the top until the next group pushes it up.
                top = 0
                val next = parent.getChildAt(1)
                val nextPos = next?.let { parent.getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
                if (nextPos != RecyclerView.NO_POSITION && isFirstInGroup(nextPos)) {
                    val nextTop = if (isDrawOverHeader()) next.top else next.top - h
                    top = Math.min(0, nextTop - h)
                }
            }
            c.save()
            c.translate(parent.paddingLeft.toFloat(), top.toFloat())
            header.draw(c)
            c.restore()
        }
    }

    interface OnDecorationHeadDraw {
        fun getHeaderView(pos: Int): View
    }
}
