/*
 * Shows live video channels and status details for one vehicle, whose id arrives through the
 * launch Intent. onCreate reads the id, wires the back and play buttons, then asks the presenter
 * for stream URLs and vehicle details. The presenter answers through loadLiveUrlComplete, which
 * splits the streams into grid pages of up to four inside a ViewPager, and showCarDetail, which
 * fills the text fields. Only the visible page plays: page changes, lifecycle callbacks and the
 * play button start or pause that page's VideoRecycleAdapter. Every adapter is released on destroy
 * or before a reload replaces the pages.
 */
package com.weltarix.operation.monitor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.adapter.GridViewPagerAdapter
import com.weltarix.operation.adapter.VideoRecycleAdapter
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.bean.CarLocInfo
import com.weltarix.operation.bean.VideoLiveBean
import com.weltarix.operation.constants.Constants
import com.weltarix.operation.monitor.constract.MonitorVideoContract
import com.weltarix.operation.monitor.impl.MonitorVideoPresenterImpl
import com.weltarix.operation.util.showToast
import com.weltarix.operation.widget.MyGridLayoutManager
import com.weltarix.operation.widget.SpacesItemDecoration

import kotlinx.android.synthetic.main.activity_monitor_video.*

class MonitorVideoActivity : BaseViewActivity<MonitorVideoContract.MonitorVideoPresenter>(), MonitorVideoContract.MonitorVideoView {
    companion object {
        private const val typeVehicleId = "VehicleID"
        /**
         * Callers must go through this so the id is stored under the key that initParam reads
         * back.
         */
        fun launch(context: Context, vehicleId: Long) {
            val intent = Intent(context, MonitorVideoActivity::class.java)
            intent.putExtra(typeVehicleId, vehicleId)
            context.startActivity(intent)
        }
    }

    // Set once in initParam; getLongExtra falls back to -1 when the extra is absent, so the value
    // is never null after onCreate.
    private var vehicleId: Long? = null
    private val tag = "MonitorVideoActivity"
    // Stays null until the first loadLiveUrlComplete, so startVideos, pauseVideos, releaseVideos
    // and the play button do nothing before streams load.
    private var videoGridList: List<RecyclerView>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitor_video)
        initParam()
        initView()
        setListener()
        loadData()
    }

    private fun initParam() {
        // Must run before loadData, which sends this id to both presenter requests.
        vehicleId = intent.getLongExtra(typeVehicleId, -1L)
    }

    private fun initView() {
        tvTitle.setText(R.string.monitor)
    }

    private fun setListener() {
        rlBack.setOnClickListener(clickListener)
        btnPlay.setOnClickListener(clickListener)
    }

    // A property initializer, so it already exists when setListener runs in onCreate even though
    // it is declared later.
    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.rlBack -> finish()
                R.id.btnPlay -> {
                    videoGridList?.let {
                        val adapter = (it[vpVideos.currentItem].adapter as VideoRecycleAdapter)
                        // While the adapter is still starting, a tap only shows a toast, so
                        // playback is not toggled mid-start.
                        if (adapter.isStarting()) {
                            showToast(this@MonitorVideoActivity,getString(R.string.loading))
                            return
                        }
                        if (adapter.isPlaying()) {
                            pauseVideos(vpVideos.currentItem)
                        } else {
                            startVideos(vpVideos.currentItem)
                        }
                    }
                }
            }
        }
    }

    private fun loadData() {
        // Offline, no request is sent; the error panel offers a refresh that retries the same two
        // requests without checking connectivity again.
        if (Constants.NET_CONNECTIVITY) {
            vehicleId?.let { carId ->
                presenter?.loadLiveVideoUrl(carId)
                presenter?.loadCarDetail(carId)
            }
        } else {
            llNetworkError.visibility = View.VISIBLE
            llContent.visibility = View.GONE
            tvRefresh.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    vehicleId?.let { carId ->
                        presenter?.loadLiveVideoUrl(carId)
                        presenter?.loadCarDetail(carId)
                    }
                }
            })
        }
    }

    private var onePageNum = 4
    private var colCount = 2

    // Splits the videos into grid pages of at most onePageNum items each
    private fun generateData(videoList: List<VideoLiveBean>): List<RecyclerView> {
        val data = mutableListOf<RecyclerView>()
        if (videoList.size > onePageNum) {
            // Rounds up: 10 videos with 4 per page gives 10 / 4 = 2 plus 1 for the remainder, so 3
            // pages holding 4, 4 and 2.
            val pageNum = videoList.size / onePageNum + if (videoList.size % onePageNum > 0) {
                1
            } else {
                0
            }
            for (i in 0 until pageNum) {
                val gridView = createRecycleView()
                val tempData = mutableListOf<VideoLiveBean>()
                // The break stops filling the last, partial page once the index runs past the
                // list.
                for (j in 0 until (onePageNum)) {
                    val index = i * onePageNum + j
                    if (index < videoList.size) {
                        tempData.add(videoList[index])
                    } else {
                        break
                    }
                }
                val adapter = generateAdapter(tempData)
                gridView.adapter = adapter
                data.add(gridView)
            }
        } else {
            // Four or fewer videos, including none, still yield exactly one page, so the ViewPager
            // always has a page 0.
            val gridView = createRecycleView()
            val tempData = mutableListOf<VideoLiveBean>()
            for (video in videoList) {
                tempData.add(video)
            }
            val adapter = generateAdapter(tempData)
            gridView.adapter = adapter
            data.add(gridView)
        }
        return data
    }

    private fun generateAdapter(data: List<VideoLiveBean>): VideoRecycleAdapter {
        val adapter = VideoRecycleAdapter(data)
        // true sets the play icon (stopped), false the stop icon (playing); the same callback
        // serves both completion and pause.
        val playButtonListener = fun(it: Boolean) {
            if (it) {
                btnPlay.setImageResource(R.mipmap.play)
            } else {
                btnPlay.setImageResource(R.mipmap.play_stop)
            }
        }
        adapter.setCompleteListener(playButtonListener)
        adapter.setPauseListener(playButtonListener)
        return adapter
    }

    private fun createRecycleView(): RecyclerView {
        // Inflated without a parent and cast directly, so the root of item_grid must be a
        // RecyclerView.
        val recycleView = View.inflate(this, R.layout.item_grid,null) as RecyclerView
        var myGridLayoutManager = MyGridLayoutManager(this, colCount)
        // Scrolling is turned off so the grid page does not scroll inside the ViewPager.
        myGridLayoutManager.setScrollEnabled(false)
        recycleView.findViewById<RecyclerView>(R.id.rvVideoGrid).layoutManager = myGridLayoutManager
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.spacing)
        recycleView.addItemDecoration(SpacesItemDecoration(spacingInPixels))
        return recycleView
    }


    override fun onResume() {
        super.onResume()
        Log.d(tag, "onResume")
        // On the first resume the list is still null, so nothing starts; playback then begins from
        // the first onPageScrolled after loading.
        startVideos(vpVideos.currentItem)
        StatService.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        Log.d(tag, "onResume")
        pauseVideos(vpVideos.currentItem)
        StatService.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(tag, "onResume")
        releaseVideos()
    }

    // A player in full screen takes the back press and leaves full screen; only otherwise does the
    // activity close.
    override fun onBackPressed() {
        videoGridList?.let {
            val adapter = it[vpVideos.currentItem].adapter
            if (adapter is VideoRecycleAdapter) {
                if (adapter.exitFullScreen()) {
                    return
                }
            }
        }
        super.onBackPressed()
    }

    private fun startVideos(position: Int) {
        Log.d(tag, "startVideos " + position)
        videoGridList?.let {
            (it[position].adapter as VideoRecycleAdapter).start()
            // The stop icon signals the page is playing, so the next tap pauses it.
            btnPlay.setImageResource(R.mipmap.play_stop)
        }
    }

    private fun pauseVideos(position: Int) {
        videoGridList?.let {
            (it[position].adapter as VideoRecycleAdapter).pause()
            btnPlay.setImageResource(R.mipmap.play)
        }
    }

    // Releases players on every page, not just the visible one.
    private fun releaseVideos() {
        videoGridList?.let {
            for (gridView in it) {
                val adapter = gridView.adapter as VideoRecycleAdapter
                adapter.release()
            }
        }
    }

    private fun fakeData(dataList: List<VideoLiveBean>): List<VideoLiveBean> {
        val list = mutableListOf<VideoLiveBean>()
        list.addAll(dataList)
        val item = dataList[0]
        for (i in 0 until 4) {
            if (i < 2) {
                list.add(VideoLiveBean(item.channelId, "rtsp://wowzaec2demo.streamlock.net/vod/mp4:BigBuckBunny_115k.mov", item.vehicleNo))
            } else {
                list.add(VideoLiveBean(dataList[i - 1].channelId, dataList[i - 1].url, dataList[i - 1].vehicleNo))
            }
        }
        return list
    }

    // Both panels are flipped here, as in showCarDetail, because either reply may arrive first.
    override fun loadLiveUrlComplete(videoList: List<VideoLiveBean>) {
        llNetworkError.visibility = View.GONE
        llContent.visibility = View.VISIBLE
        // A repeated load replaces the pages, so the old pages' players and listener go first.
        releaseVideos()
        vpVideos.clearOnPageChangeListeners()
        val viewList = generateData(videoList)
        vpVideos.adapter = GridViewPagerAdapter(viewList)
        indicator.setViewPager(vpVideos)
        // The indicator's listener was cleared above too; setViewPager has added it again.
        vpVideos.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private var first = true
            // Starts only the newly selected page and pauses every other, so at most one page
            // plays at a time.
            override fun onPageSelected(position: Int) {
                Log.d(tag, "page " + position)
                for (i in viewList.indices) {
                    if (i == position) {
                        (viewList[i].adapter as VideoRecycleAdapter).start()
                        btnPlay.setImageResource(R.mipmap.play_stop)
                    } else {
                        (viewList[i].adapter as VideoRecycleAdapter).pause()
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Runs once per load: the first scroll callback after the pager gets its adapter
                // starts page 0, which onPageSelected would not do since page 0 is never newly
                // selected.
                if (first) {
                    Log.d(tag, "onPageScrolled video " + position)
                    first = false
                    startVideos(0)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // videoGridList is assigned only after this, so page callbacks use the local viewList
        // rather than the field.
        vpVideos.currentItem = 0
        videoGridList = viewList
    }

    override fun showCarDetail(car: CarLocInfo) {
        llNetworkError.visibility = View.GONE
        llContent.visibility = View.VISIBLE
        tvCarNum.text = car.vehicleNo
        // Status 1 shows the first label; any other value shows the second.
        tvCarStatus.text = if (car.vehicleStatus == 1) "在线" else "离线"
        tvLatestOnlineTime.text = car.locationDatetime
        tvCurrLoc.text = car.location
        tvCurrAlarm.text = car.alarmTypeLevel
    }

    override fun requestFailed(msg: String) {
        // The presenter's message is shown only when the device is connected; offline, a fixed
        // prompt to check the network replaces it.
        if (Constants.NET_CONNECTIVITY) {
            showToast(this, msg)
        } else {
            showToast(this, getString(R.string.please_check_network))
        }
    }

    override fun createPresenter(): MonitorVideoContract.MonitorVideoPresenter {
        return MonitorVideoPresenterImpl()
    }
}
