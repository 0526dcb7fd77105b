/*
 * Horizontal LinearLayout of round dots, one child View per adapter page, whose look comes from
 * the selected state. Each dot's StateListDrawable is opaque white when selected and
 * half-transparent white otherwise. setViewPager rebuilds the dots and registers the page
 * listener, which then keeps the selected dot in step with the current page.
 */
package com.weltarix.operation.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

/**
 * A row of dots, one per page of a ViewPager; the dot of the current page is selected
 * (highlighted). Calling setViewPager again re-reads the page count.
 */
class CircleIndicator : LinearLayout {
    private var viewPager: ViewPager? = null
    /**
     * 6 dp and 4 dp are converted to pixels with the display density and truncated.
     */
    private val dotSize: Int = (6 * resources.displayMetrics.density).toInt()
    private val dotMargin: Int = (4 * resources.displayMetrics.density).toInt()

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            select(position)
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setViewPager(viewPager: ViewPager) {
        // Detaching from the previous pager first stops it from driving this indicator after a
        // switch.
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageChangeListener)

        removeAllViews()
        // A pager without an adapter gives zero dots.
        val count = viewPager.adapter?.count ?: 0
        for (i in 0 until count) {
            val dot = View(context)
            dot.background = createDotDrawable()
            val params = LayoutParams(dotSize, dotSize)
            params.setMargins(dotMargin, 0, dotMargin, 0)
            addView(dot, params)
        }
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            // A position outside 0 until childCount selects no dot.
            getChildAt(i).isSelected = i == position
        }
    }

    private fun createDotDrawable(): StateListDrawable {
        val selected = GradientDrawable()
        selected.shape = GradientDrawable.OVAL
        selected.setColor(Color.WHITE)
        val normal = GradientDrawable()
        normal.shape = GradientDrawable.OVAL
        // Alpha 0x80 is about half opacity.
        normal.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF))
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_selected), selected)
        // The empty state set matches every state, so it must follow the selected entry or it
        // would always win.
        drawable.addState(intArrayOf(), normal)
        return drawable
    }
}
