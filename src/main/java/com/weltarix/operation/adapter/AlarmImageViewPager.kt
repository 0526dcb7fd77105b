/*
 * Pager adapter that shows one ImageView per accessory and fills it with Glide from the accessory
 * url. Each page object is the view itself, so destroyItem removes it directly and
 * isViewFromObject compares by identity.
 */
package com.weltarix.operation.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.weltarix.operation.bean.AccessoryOutVO

class AlarmImageViewPager(
    private var context: Context,
    private var accessoryOutVOList: List<AccessoryOutVO>
) :
    PagerAdapter() {

    /**
     * Only swaps the list; the pager sees the new count after notifyDataSetChanged is called.
     */
    fun setData(accessoryOutVOList: List<AccessoryOutVO>) {
        this.accessoryOutVOList = accessoryOutVOList
    }

    override fun getCount(): Int {
        return accessoryOutVOList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)

        if (accessoryOutVOList.isNotEmpty()) {
            Glide.with(context)
                .load(accessoryOutVOList[position].url)
                .into(imageView)
        }

        // PagerAdapter requires each page to be attached to the container before it is returned.
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, objectView: Any) {
        container.removeView(objectView as View)
    }

    override fun isViewFromObject(view: View, objectView: Any): Boolean {
        return view == objectView
    }
}
