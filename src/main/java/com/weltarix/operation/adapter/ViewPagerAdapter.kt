/*
 * Serves a fixed list of fragments to a pager, one page per fragment, with optional titles.
 */
package com.weltarix.operation.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ViewPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>,
                       private val titles: List<String>? = null) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Without titles, every page title is null. When titles are given, the list needs an entry
        // for each fragment position.
        return titles?.get(position)
    }
}
