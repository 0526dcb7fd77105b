/*
 * Shows the alarm's images in a swipeable pager with a circle indicator, or a "no image" panel
 * when there are none. The host activity may push details through activityChangeInfo before this
 * fragment's view exists. In that case the details are kept in pending and replayed by
 * onViewCreated once the empty adapter is attached. The host calls onHiddenChanged on tab changes,
 * and this fragment uses it to start and end Baidu page statistics.
 */
package com.weltarix.operation.alarm

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.adapter.AlarmImageViewPager
import com.weltarix.operation.alarm.constract.AlarmDetailsInterface
import com.weltarix.operation.base.BaseFragment
import com.weltarix.operation.bean.AccessoryOutVO
import com.weltarix.operation.bean.AlarmDetailsRes
import com.weltarix.operation.widget.CircleIndicator

class AlarmImageFragment: BaseFragment(), AlarmDetailsInterface {

    private var alarmImageViewPager: AlarmImageViewPager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_alarm_image_layout, container, false)
        Log.d(tag, "onCreateView")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts empty and is filled later by activityChangeInfo.
        alarmImageViewPager = AlarmImageViewPager(context!!, emptyList<AccessoryOutVO>())
        requireView().findViewById<ViewPager>(R.id.vpImage).adapter = alarmImageViewPager
        // Replays details that arrived before the view was created.
        pending?.let { activityChangeInfo(it) }
    }

    /** Details that arrived before the view existed; shown from onViewCreated. */
    private var pending: AlarmDetailsRes? = null

    override fun activityChangeInfo(alarmDetailsRes: AlarmDetailsRes) {
        // The latest details are always stored, so a recreated view shows them again.
        pending = alarmDetailsRes
        // Without a view the lookups below would fail, so the details wait for onViewCreated.
        if (view == null) return
        // A null list counts as size 0 and shows the no-image panel.
        if ((alarmDetailsRes.imageList?.size ?: 0) > 0) {
            requireView().findViewById<RelativeLayout>(R.id.rlNoImage).visibility = View.INVISIBLE
            alarmDetailsRes.imageList?.let {
                alarmImageViewPager?.setData(it)
                alarmImageViewPager?.notifyDataSetChanged()
                // The indicator is attached after the data changes, so it reflects the new page
                // count.
                requireView().findViewById<CircleIndicator>(R.id.indicator).setViewPager(requireView().findViewById<ViewPager>(R.id.vpImage))
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlNoImage).visibility = View.VISIBLE
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hidden ends the page timing; shown starts it.
        if (hidden) StatService.onPageEnd(context, "AlarmImageFragment")
        else StatService.onPageStart(context,  "AlarmImageFragment")
    }
}
