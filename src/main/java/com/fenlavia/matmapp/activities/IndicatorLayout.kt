/*
 * Draws slide indicators as plain square views in a centered row. setIndicatorCount rebuilds the
 * row, and selectCurrentPosition then colors every square, so it must follow each rebuild: new
 * squares have no background.
 */
package com.fenlavia.matmapp.activities

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

/** The dots under the intro slides: one a slide, the current one highlighted. */
class IndicatorLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        gravity = Gravity.CENTER
    }

    fun setIndicatorCount(count: Int) {
        removeAllViews()
        // The side is 10 dp in pixels, so 20 px at density 2, and half of it goes on each side as
        // margin.
        val size = (10 * resources.displayMetrics.density).toInt()
        repeat(count) {
            addView(View(context), LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
    }

    fun selectCurrentPosition(position: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).setBackgroundColor(if (i == position) Color.parseColor("#FF6F00") else Color.parseColor("#BDBDBD"))
        }
    }
}
