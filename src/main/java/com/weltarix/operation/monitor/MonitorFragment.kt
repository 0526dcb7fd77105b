/*
 * Shows vehicles on a map, lets the user select one, and opens details, live video, history video
 * or track screens for the selected vehicle. Map callbacks from MapManager ask the presenter for
 * cars around the map center, and the presenter answers through loadSuccess, showCar,
 * showCarDetail and loadFailed. A vehicle id and number come back from the search or organization
 * screens through onActivityResult, or arrive as extras on the activity intent read in onResume.
 * The flags stop, hiddenByPager and shouldRefreshCar decide whether map callbacks reload cars,
 * while lastClickCar and carLocInfo hold the selection that the action buttons use.
 */
package com.weltarix.operation.monitor

import android.animation.ObjectAnimator
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.base.BaseViewFragment
import com.weltarix.operation.bean.CarInfo
import com.weltarix.operation.bean.CarLocInfo
import com.weltarix.operation.constants.Constants
import com.weltarix.operation.manager.map.MapManager
import com.weltarix.operation.monitor.constract.MonitorConstract
import com.weltarix.operation.monitor.impl.MonitorPresenterImpl
import com.weltarix.operation.organization.CarDetailsActivity
import com.weltarix.operation.organization.OrganizationActivity
import com.weltarix.operation.util.showToast
import kotlinx.android.synthetic.main.fragment_monitor.*

class MonitorFragment : BaseViewFragment<MonitorConstract.MonitorPresenter>(), MonitorConstract.MonitorView {

    private val TAG = "MonitorFragment"

    // Request code shared by the organization and search screens, so onActivityResult treats a
    // result from either screen the same way.
    private val searchCode = 1

    private var mapManager: MapManager? = null

    // Vehicle the action buttons act on; set by clickCar and showCar and never cleared here, so it
    // stays set after the panel hides.
    private var lastClickCar: CarInfo? = null

    // True while the fragment is stopped or hidden; the map location callback skips loading cars
    // while it is set.
    private var stop = false

    // The last state given to onHiddenChanged, so a resume behind another tab keeps reloads off.
    private var hiddenByPager = false

    //是否需要更新车辆位置
    private var shouldRefreshCar = true

    // Detail from the latest showCarDetail. Before any detail arrives it is null, and
    // null?.vehicleStatus == 1 is false, so monitor and video show the offline toast.
    private var carLocInfo: CarLocInfo? = null

    private var cars: List<CarInfo>? = null

    private var root: View? = null

    // One debounce timestamp shared by four buttons: tapping track at 5000 ms and then car info at
    // 5800 ms ignores the second tap, because 800 is not above 1000.
    private var clickTrackTime: Long = 0

    override fun loadSuccess(cars: List<CarInfo>) {
        Log.d(TAG, "loadSuccess")
        mapManager?.addCarMarkers(cars)
    }

    override fun showCarDetail(car: CarLocInfo) {
        this.carLocInfo = car
        tvOrganization.text = car.orgName
        tvMiles.text = car.currDayMileage
        tvCurrSpeed.text = car.speed
        tvLocTime.text = car.locationDatetime
        tvLatestAlarm.text = car.alarmTypeLevel
        tvCurrPosition.text = car.location
        btnCarInfo.setImageResource(R.mipmap.car_info)
        btnTrack.setImageResource(R.mipmap.track)
        // Only status 1 counts as online; any other value gets the offline icons, matching the
        // checks in clickListener.
        if (car.vehicleStatus == 1) {
            btnMonitor.setImageResource(R.mipmap.monitor)
            btnVideo.setImageResource(R.mipmap.video)
        } else {
            btnMonitor.setImageResource(R.mipmap.monitor_offline)
            btnVideo.setImageResource(R.mipmap.video_offline)
        }
    }

    // Search path: builds a marker entry from the located car, shows the panel, requests its
    // detail, then centers the map on it and adds its marker.
    override fun showCar(car: CarLocInfo) {
        val carInfo = CarInfo(
            car.bdLatitude,
            car.bdLongitude,
            car.vehicleId,
            car.vehicleNo,
            car.vehicleStatus
        )
        lastClickCar = carInfo
        showCarInfo()
        presenter?.loadCarDetail(car.vehicleId)
        mapManager?.updateMapStatus(car.bdLatitude, car.bdLongitude)
        mapManager?.addCarMarker(carInfo)
    }

    override fun loadFailed(msg: String) {
        showToast(
            context,
            getString(R.string.load_cars_failed) + msg
        )
    }

    override fun createPresenter(): MonitorConstract.MonitorPresenter {
        return MonitorPresenterImpl()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the kept root so the map view survives view recreation; onViewCreated still runs
        // each time, hiding the panel again and reattaching listeners.
        if (root != null) {
            return root
        }
        Log.d(TAG, "onCreateView")
        root = inflater.inflate(R.layout.fragment_monitor, container, false)
        return root
    }

    private fun setListener() {
        btnOrganization.setOnClickListener(clickListener)
        llCarInfo.setOnClickListener(clickListener)
        llMonitor.setOnClickListener(clickListener)
        llVideo.setOnClickListener(clickListener)
        llTrack.setOnClickListener(clickListener)
        btnSearch.setOnClickListener(clickListener)
        btnLocation.setOnClickListener(clickListener)
    }

    private val clickListener = View.OnClickListener {
        val currentTime = System.currentTimeMillis()
        // Matches on view ids, so each branch compares against the id of the synthetic view it
        // names.
        when (it.id) {
            btnOrganization.id -> {
                startActivityForResult(
                    Intent(context, OrganizationActivity::class.java), searchCode
                )
            }
            llCarInfo.id -> {
                if (currentTime - clickTrackTime > 1000) {
                    clickTrackTime = currentTime
                    lastClickCar?.let { carInfo ->
                        CarDetailsActivity.launch(it.context, carInfo.vehicleId)
                    }
                }
            }
            llMonitor.id -> {
                // Uses the loaded detail's status rather than the marker's, so this check follows
                // the latest showCarDetail.
                if (carLocInfo?.vehicleStatus == 1) {
                    if (currentTime - clickTrackTime > 1000) {
                        clickTrackTime = currentTime
                        lastClickCar?.let {carInfo ->
                            MonitorVideoActivity.launch(it.context, carInfo.vehicleId)
                        }
                    }
                } else {
                    showToast(context, getString(R.string.car_offline))
                }
            }
            llVideo.id -> {
                if (carLocInfo?.vehicleStatus == 1) {
                    if (currentTime - clickTrackTime > 1000) {
                        clickTrackTime = currentTime
                        lastClickCar?.let {carInfo ->
                            carInfo.vehicleNo?.let { vehicleNo ->
                                HistoryVideoActivity.launch(it.context, vehicleNo, carInfo.vehicleId, carLocInfo?.channelList)
                            }
                        }
                    }
                } else {
                    showToast(context, getString(R.string.car_offline))
                }
            }
            llTrack.id -> {
                if (currentTime - clickTrackTime > 1000) {
                    clickTrackTime = currentTime
                    lastClickCar?.let { carInfo ->
                        carInfo.vehicleNo?.let { vehicleNo ->
                            TrackActivity.launch(
                                it.context,
                                carInfo.vehicleId,
                                vehicleNo
                            )
                        }
                    }
                }
            }
            btnSearch.id -> {
                startActivityForResult(
                    Intent(context, SearchCarActivity::class.java), searchCode
                )
            }
            btnLocation.id -> {
                mapManager?.backLocation()
            }
        }
    }

    private fun startOrganizationActivity() {
        startActivity(Intent(context, OrganizationActivity::class.java))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The kept root holds the same map, so a rebuilt view keeps its map manager and location.
        if (mapManager == null) {
            initMapManager()
        }
        setListener()
    }

    private fun initView() {
        // isCarInfoHide accepts both INVISIBLE and GONE, so this start state and hideCarInfo's
        // GONE both read as hidden.
        rlCarInfo.visibility = View.INVISIBLE
        llCarNav.visibility = View.INVISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == searchCode && resultCode == RESULT_OK) {
            // carId is null only when data is null; when the extra is absent, the default -1 is
            // passed on.
            val carId = data?.getLongExtra("CarID", -1)
            val carNo = data?.getStringExtra("CarNo")
            if (carId != null && carNo != null) {
                searchCarLocation(carId, carNo)
            }
        }
    }

    private fun searchCarLocation(carId: Long, carNo: String) {
        // Stops map callbacks from reloading nearby cars while the searched car is shown, until
        // the map status change callback sets the flag back to true.
        shouldRefreshCar = false
        presenter?.searchCarLocation(carId, carNo)
    }

    private fun initMapManager() {
        mapManager = MapManager()
        mapManager?.initMap(context, bMapView)
        mapManager?.setListener { latitude, longitude, radius ->
            //状态为后台时禁止刷新
            if (!stop && shouldRefreshCar && Constants.NET_CONNECTIVITY) {
                presenter?.loadCars(latitude, longitude, radius)
            }
        }
        mapManager?.setCarMarkerListener { carInfo ->
            clickCar(carInfo)
        }
        // Any map status change hides the panel and turns reloading back on.
        mapManager?.setMapStatusChange {
            shouldRefreshCar = true
            hideCarInfo()
        }
        mapManager?.startLoc()
    }

    private fun clickCar(carInfo: CarInfo) {
        Log.d(TAG, "clickCar")
        if (!Constants.NET_CONNECTIVITY) {
            showToast(activity, getString(R.string.please_check_network))
            return
        }
        // Three cases: if the panel is hidden, center the map and show the panel, then load the
        // detail; if it is shown and the same vehicleNo is tapped again, hide the panel and stop;
        // if it is shown and a different car is tapped, keep the panel and load the new detail.
        if (isCarInfoHide()) {
            mapManager?.updateMapStatus(carInfo.bdLatitude, carInfo.bdLongitude)
            showCarInfo()
        } else if (carInfo.vehicleNo == lastClickCar?.vehicleNo) {
            hideCarInfo()
            return
        }
        // lastClickCar is updated after the request, so the toggle check above compares against
        // the previous selection.
        presenter?.loadCarDetail(carInfo.vehicleId)
        lastClickCar = carInfo
    }

    private fun isCarInfoHide(): Boolean {
        return (rlCarInfo.visibility == View.GONE || rlCarInfo.visibility == View.INVISIBLE) &&
                (llCarNav.visibility == View.GONE || llCarNav.visibility == View.INVISIBLE)
    }

    private fun showCarInfo() {
        Log.d(TAG, "showCarInfo")
        llCarNav.visibility = View.VISIBLE
        rlCarInfo.visibility = View.VISIBLE
        // The info panel slides down from one height above its resting position, and the nav bar
        // slides up from one height below; both run for 500 ms.
        val animatorCarInfo = ObjectAnimator.ofFloat(
            rlCarInfo,
            "translationY", rlCarInfo.translationY - rlCarInfo.height, rlCarInfo.translationY
        )
        animatorCarInfo.duration = 500
        val animatorCarNav = ObjectAnimator.ofFloat(
            llCarNav,
            "translationY", llCarNav.translationY + llCarNav.height, llCarNav.translationY
        )
        animatorCarNav.duration = 500
        animatorCarInfo.start()
        animatorCarNav.start()
    }

    private fun hideCarInfo() {
        Log.d(TAG, "hideCarInfo")
        rlCarInfo.visibility = View.GONE
        llCarNav.visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        stop = true
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        // A resume while another tab covers this fragment keeps loads blocked, because
        // onHiddenChanged does not fire again.
        stop = hiddenByPager
        mapManager?.resume()
        val carId = activity?.intent?.getLongExtra("CarID", -1)
        val carNo = activity?.intent?.getStringExtra("CarNo")
        // Extras are removed after reading so a later resume does not repeat the same search.
        activity?.intent?.removeExtra("CarID")
        activity?.intent?.removeExtra("CarNo")
        Log.d(TAG, "onResume $carId")
        // Here -1 is filtered out, unlike in onActivityResult.
        if (carId != null && carId != -1L && carNo != null) {
            searchCarLocation(carId, carNo)
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        mapManager?.pause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(TAG, "onSaveInstanceState")
        // Lets the map keep its own state across recreation.
        mapManager?.saveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapManager?.destroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding blocks car reloads and ends the page statistics; showing starts them again.
        stop = hidden
        hiddenByPager = hidden
        if (hidden) {
            StatService.onPageEnd(context, "MonitorFragment")
        } else {
            StatService.onPageStart(context, "MonitorFragment")
        }
    }
}
