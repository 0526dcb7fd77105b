package com.weltarix.operation.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

/**
 * Pager over pages built beforehand; the same view objects are added and removed, never rebuilt.
 */
class GridViewPagerAdapter(private val views: List<View>) : PagerAdapter() {

    override fun getCount(): Int {
        return views.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, objectView: Any) {
        container.removeView(objectView as View)
    }

    override fun isViewFromObject(view: View, objectView: Any): Boolean {
        return view === objectView
    }
}
