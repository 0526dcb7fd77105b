/*
 * Plays the first video attached to an alarm in an MVideoView, or shows a no-video panel when
 * there is none. activityChangeInfo always stores its argument in pending and touches views only
 * when a view exists; onViewCreated initialises the player and then replays pending, so details
 * delivered early are shown once the layout is ready. onPause records whether playback was running
 * and onResume restarts only in that case, hiding pauses and showing plays, and onDestroyView
 * releases the player.
 */
package com.weltarix.operation.alarm

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.alarm.constract.AlarmDetailsInterface
import com.weltarix.operation.base.BaseFragment
import com.weltarix.operation.bean.AccessoryOutVO
import com.weltarix.operation.bean.AlarmDetailsRes
import com.weltarix.operation.widget.MVideoView

class AlarmVideoFragment: BaseFragment(), AlarmDetailsInterface {

    private val AlarmRequestCode = 1
    private val url = "http://play.g3proxy.lecloud.com/vod/v2/MjUxLzE2LzgvbGV0di11dHMvMTQvdmVyXzAwXzIyLTExMDc2NDEzODctYXZjLTE5OTgxOS1hYWMtNDgwMDAtNTI2MTEwLTE3MDg3NjEzLWY1OGY2YzM1NjkwZTA2ZGFmYjg2MTVlYzc5MjEyZjU4LTE0OTg1NTc2ODY4MjMubXA0?b=259&mmsid=65565355&tm=1499247143&key=f0eadb4f30c404d49ff8ebad673d3742&platid=3&splatid=345&playid=0&tss=no&vtype=21&cvid=2026135183914&payff=0&pip=08cc52f8b09acd3eff8bf31688ddeced&format=0&sign=mb&dname=mobile&expect=1&tag=mobile&xformat=super"

    private var videoModel: AccessoryOutVO? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_alarm_video, container, false)
        Log.d(tag, "onCreateView")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initVideo()
        // Runs after initVideo so the player is initialised before a data source is set on it.
        pending?.let { activityChangeInfo(it) }
    }

    /** Details that arrived before the view existed; shown from onViewCreated. */
    private var pending: AlarmDetailsRes? = null

    private fun initVideo() {
        requireView().findViewById<MVideoView>(R.id.videoView)?.init()
    }

    /**
     * Written in onPause from the player's state and read in onResume; false when the player was
     * not playing at pause, so resuming leaves it stopped.
     */
    private var needPlay: Boolean = false
    override fun activityChangeInfo(alarmDetailsRes: AlarmDetailsRes) {
        // Stored before the view check and never cleared, so a later onViewCreated, including
        // after the view is recreated, shows the latest details again.
        pending = alarmDetailsRes
        if (view == null) return

        // Null and empty lists are handled alike: the player is hidden and rlNoVideo shown.
        if (alarmDetailsRes.videoList.isNullOrEmpty()) {
            requireView().findViewById<MVideoView>(R.id.videoView)?.visibility = View.INVISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlNoVideo)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlNoVideo)?.visibility = View.INVISIBLE
            requireView().findViewById<MVideoView>(R.id.videoView)?.visibility = View.VISIBLE

            alarmDetailsRes.videoList?.let {
                // Only the first entry is played; first() cannot fail here because the empty case
                // took the other branch.
                videoModel = it.first()

                requireView().findViewById<MVideoView>(R.id.videoView)?.run {
                    setDataSourceAndPrepare(videoModel!!.url ?: "")
                }
            }
        }
    }

    /**
     * Returns true when it consumed the back press by leaving full screen, false so the caller
     * handles back as usual.
     */
    fun onBackPress() = if (requireView().findViewById<MVideoView>(R.id.videoView).isFullScreen()) {
        requireView().findViewById<MVideoView>(R.id.videoView).exitFullScreen()
        true
    } else {
        false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is still there here; it is gone by onDestroy
        view?.findViewById<MVideoView>(R.id.videoView)?.release()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            requireView().findViewById<MVideoView>(R.id.videoView)?.pause()
            StatService.onPageEnd(context, "AlarmVideoFragment")
        } else {
            requireView().findViewById<MVideoView>(R.id.videoView)?.play()
            StatService.onPageStart(context, "AlarmVideoFragment")
        }
        Log.d("AlarmVideoFragment", "onHiddenChanged $hidden")
    }

    override fun onPause() {
        super.onPause()
        // Read before pause(), since afterwards the player would report not playing and onResume
        // would never restart it.
        needPlay = requireView().findViewById<MVideoView>(R.id.videoView).isPlaying()
        requireView().findViewById<MVideoView>(R.id.videoView)?.pause()
        Log.d("AlarmVideoFragment", "onPause")
    }

    override fun onResume() {
        super.onResume()
        Log.d("AlarmVideoFragment", "onResume")
        if (needPlay)
            requireView().findViewById<MVideoView>(R.id.videoView)?.play()
    }
}
