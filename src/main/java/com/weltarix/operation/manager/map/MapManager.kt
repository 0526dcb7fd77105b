/*
 * MapManager drives a Baidu MapView: it shows the device location, keeps camera state, and turns
 * car lists into clustered markers. initMap must run first, because it creates the lateinit drawer
 * and Baidu cluster manager that later calls use. Location fixes flow from locListener into
 * updateLocation, which draws the location dot and circle and centres the camera once. A shared
 * `changing` flag, set while the map status is changing, holds back car marker updates and
 * location-driven callbacks. Each settled camera move sends the visible centre (via
 * MapCalculator.convertToWGS84) and a radius to actionListener, at most once per second.
 */
package com.weltarix.operation.manager.map

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.clusterutil.clustering.Cluster
import com.baidu.mapapi.clusterutil.clustering.ClusterManager
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.CoordinateConverter
import com.weltarix.operation.bean.CarInfo
import java.util.ArrayList

class MapManager {
    private val tag = "MapManager"
    /**
     * Fallback query radius used by currRadius before a fix or when the map size gives zero; also
     * the radius of the circle drawn around each fix.
     */
    val radius = 500
    /**
     * Interval between location requests handed to LocationClientOption.
     */
    private val scanSpan = 10000 //ms
    private val coorType = "bd09ll"

    /**
     * Receives latitude, longitude and radius for a new query. Because it is lateinit, setListener
     * must be called before the first successful fix or settled map change, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var actionListener: (Double, Double, Int) -> Unit

    private lateinit var drawer: MarkerDrawer
    private lateinit var clusterManager: ClusterGenerator
    var trackPlayer: TrackPlayer? = null
        private set

    private var locClient: LocationClient? = null
    internal var baiduMap: BaiduMap? = null
    private var bmapView: MapView? = null
    private var context: Context? = null

    private var isFirstLoc = true
    /**
     * Raw fix coordinates before conversion; backLocation passes them to updateMapStatus, which
     * converts them again.
     */
    private var currLocation: LatLng? = null
    private var currZoom = MapCalculator.defaultZoom
    /**
     * Last camera target, set by updateMapStatus and updateLocation and recomputed from the
     * visible bounds when a move finishes.
     */
    private var center: LatLng? = null
    var located = false

    private var isTouching = false
    /**
     * True between onMapStatusChangeStart and onMapStatusChangeFinish.
     */
    private var changing = false

    private lateinit var bdClusterManager: ClusterManager<CarItem>

    /**
     * One converter is reused everywhere: each use sets coord and then calls convert, so those two
     * calls must stay paired.
     */
    private val converter = CoordinateConverter().from(CoordinateConverter.CoordType.BD09LL)

    private var carClickListener: (CarInfo) -> Unit = {}
    private var mapChangeListener: () -> Unit = {}

    /**
     * Takes half the larger map dimension from MapCalculator, truncated to Int. For example, width
     * 1800.7 and height 1200 give 1800 / 2 = 900. A non-positive result, or no fix yet, yields
     * radius.
     */
    fun currRadius(): Int = if (located) {
        val value = width.coerceAtLeast(height).toInt() / 2
        if (value > 0) value else radius
    } else radius

    private val width: Double get() = MapCalculator.getWidth(baiduMap?.mapStatus)
    private val height: Double get() = MapCalculator.getHeight(baiduMap?.mapStatus)

    /**
     * Must run before setCarMarkerListener, addCarMarkers or any location callback, since those
     * use the lateinit drawer and bdClusterManager. Rotation and overlooking gestures start
     * disabled.
     */
    fun initMap(context: Context?, mapView: MapView) {
        bmapView = mapView
        this.context = context
        bmapView?.showScaleControl(true)
        bmapView?.showZoomControls(false)
        baiduMap = bmapView?.map
        baiduMap?.setMyLocationEnabled(true)
        baiduMap?.uiSettings?.isRotateGesturesEnabled = false
        baiduMap?.uiSettings?.isOverlookingGesturesEnabled = false
        baiduMap?.setOnMapStatusChangeListener(statusListener)
        baiduMap?.setOnMapTouchListener(touchListener)
        clusterManager = ClusterGenerator()
        drawer = MarkerDrawer(baiduMap, context)
        trackPlayer = TrackPlayer(baiduMap)

        initBDCluster()
    }

    fun disableSomeGestures() {
        baiduMap?.uiSettings?.isRotateGesturesEnabled = false
        baiduMap?.uiSettings?.isOverlookingGesturesEnabled = false
    }

    fun disableAllGestures() {
        baiduMap?.uiSettings?.setAllGesturesEnabled(false)
    }

    private fun initBDCluster() {
        bdClusterManager = ClusterManager(context, baiduMap)
        // While the zoom is below defaultZoom, a cluster tap zooms in one level on the cluster.
        // convertCoord is false because the cluster position already comes from the map. Returning
        // true consumes the tap.
        bdClusterManager.setOnClusterClickListener(object : ClusterManager.OnClusterClickListener<CarItem> {
            override fun onClusterClick(cluster: Cluster<CarItem>): Boolean {
                val zoom = baiduMap?.mapStatus?.zoom
                if (zoom != null && zoom < MapCalculator.defaultZoom) {
                    // 聚合则放大地图
                    updateMapStatus(cluster.position.latitude, cluster.position.longitude, zoom + 1, false)
                }
                return true
            }
        })
        // A single car tap recentres at the current zoom using the car's bd coordinates, then
        // forwards the car to carClickListener.
        bdClusterManager.setOnClusterItemClickListener(object : ClusterManager.OnClusterItemClickListener<CarItem> {
            override fun onClusterItemClick(item: CarItem): Boolean {
                Log.d(tag, "setOnClusterItemClickListener car ${item.carInfo.vehicleNo} ${item.carInfo.bdLatitude}, ${item.carInfo.bdLongitude}")
                updateMapStatus(item.carInfo.bdLatitude, item.carInfo.bdLongitude, currZoom)
                carClickListener(item.carInfo)
                return true
            }
        })
        // All marker taps go through the cluster manager, which dispatches to the two listeners
        // above.
        baiduMap?.setOnMarkerClickListener(bdClusterManager)
    }

    /**
     * Resets the zoom to the default and recentres on the last fix; nothing happens before any
     * fix.
     */
    fun backLocation() {
        currZoom = MapCalculator.defaultZoom
        currLocation?.also {
            updateMapStatus(it.latitude, it.longitude)
        }
    }

    fun setListener(listener: (Double, Double, Int) -> Unit) {
        actionListener = listener
    }

    fun setMapStatusChange(listener: () -> Unit) {
        mapChangeListener = listener
    }

    fun setCarMarkerListener(listener: (CarInfo) -> Unit) {
        drawer.setCarMarkerListener(listener)
        carClickListener = listener
    }

    /**
     * Requests GPS fixes every scanSpan ms in bd09ll; uses the context stored by initMap.
     */
    fun startLoc() {
        locClient = LocationClient(context)
        val option = LocationClientOption()
        option.openGps = true
        option.scanSpan = scanSpan
        option.coorType = coorType
        locClient?.locOption = option
        locClient?.registerLocationListener(locListener)
        locClient?.start()
    }

    /**
     * Marks the manager as located and converts the fix for display. It draws the accuracy dot and
     * a radius circle, and only the first call animates the camera.
     */
    fun updateLocation(location: BDLocation) {
        located = true
        val ll = LatLng(location.latitude, location.longitude)
        this.currLocation = ll
        converter.coord(ll)
        val desLatLng = converter.convert()
        Log.d(tag, "BDLocation ${location.latitude}, ${location.longitude}")
        Log.d(tag, "pos ${desLatLng.latitude}, ${desLatLng.longitude}")
        val locData = MyLocationData.Builder()
                .accuracy(location.radius)
                .direction(location.direction).latitude(desLatLng.latitude)
                .longitude(desLatLng.longitude).build()
        baiduMap?.setMyLocationData(locData)
        drawer.drawCircle(desLatLng, radius)

        if (isFirstLoc) {
            isFirstLoc = false
            currZoom = MapCalculator.defaultZoom
            center = desLatLng
            val msu = MapStatus.Builder().target(desLatLng).zoom(currZoom).build()
            baiduMap?.animateMapStatus(
                MapStatusUpdateFactory.newMapStatus(msu)
            )
        }
    }

    fun updateMapStatus(latitude: Double, longitude: Double) {
        // Never zooms out below defaultZoom. A currZoom under the default is raised to it; a
        // higher one is kept.
        updateMapStatus(latitude, longitude, if (currZoom < MapCalculator.defaultZoom) MapCalculator.defaultZoom else currZoom)
    }

    /**
     * Recentres on the car (updateMapStatus converts internally), then converts the same point
     * again for the marker itself.
     */
    fun drawCar(latitude: Double, longitude: Double) {
        updateMapStatus(latitude, longitude)
        val pos = LatLng(latitude, longitude)
        converter.coord(pos)
        val ll = converter.convert()
        drawer.drawCar(ll.latitude, ll.longitude)

        Log.d("address","latitude:"+latitude+",longitude:"+longitude+",ll.latitude:"+ll.latitude+",ll.longitude:"+ll.longitude)
    }

    fun moveToTrackPoint(latitude: Double, longitude: Double, convertCoord: Boolean = true) {
        updateMapStatus(latitude, longitude, MapCalculator.trackZoom, convertCoord)
    }

    /**
     * Records currZoom and center before the animation starts. onMapStatusChangeFinish later
     * overwrites both with the map's actual state.
     */
    private fun updateMapStatus(latitude: Double, longitude: Double, zoom: Float, convertCoord: Boolean = true) {
        var ll = LatLng(latitude, longitude)
        if (convertCoord) {
            converter.coord(ll)
            ll = converter.convert()
        }
        currZoom = zoom
        center = ll
        val msu = MapStatus.Builder().target(ll).zoom(zoom).build()
        baiduMap?.animateMapStatus(
                MapStatusUpdateFactory.newMapStatus(msu)
        )
    }

    /**
     * Goes through bdCluster, which clears existing items, so only this car stays on the map.
     * Unlike addCarMarkers, it does not check `changing`.
     */
    fun addCarMarker(car: CarInfo) {
        bdCluster(mutableListOf(car))
    }

    fun addCarMarkers(cars: List<CarInfo>) {
        Log.d(tag, "car size ${cars.size}")
        // Lists arriving mid-move are dropped rather than queued; the next settled move triggers a
        // new query through actionListener.
        if (changing) {
            Log.d(tag, "map status changing, cannot add markers")
            return
        }
        bdCluster(cars)
    }

    /**
     * Matches a tapped marker to its cluster rectangle by exact double equality with the
     * rectangle's centre.
     */
    private fun findMapRect(position: LatLng, rects: Set<MapRect>) : MapRect? {
        return rects.firstOrNull { rect ->
            val center = rect.center()
            position.latitude.equals(center.latitude) && position.longitude.equals(center.longitude)
        }
    }

    private fun customCluster(cars: List<CarInfo>) {
        drawer.clearCarMarkers()
        drawer.clearClusters()
        // More than 10 cars are grouped by ClusterGenerator for the current map status; 10 or
        // fewer are drawn individually.
        if (cars.size > 10) {
            val mapStatus = baiduMap?.mapStatus
            if (mapStatus != null) {
                val clusters = clusterManager.getClusters(mapStatus, cars)
                drawer.setClusterListener(BaiduMap.OnMarkerClickListener { marker ->
                    val rect = findMapRect(marker.position, clusters.keys)
                    if (rect != null) {
                        val zoom = baiduMap?.mapStatus?.zoom
                        // Zooms one level in on a tapped cluster, up to just below zoom 21.
                        if (zoom != null && zoom < 21f) {
                            // 聚合则放大地图
                            updateMapStatus(marker.position.latitude, marker.position.longitude, zoom + 1)
                        }
                    }
                    // Returning false leaves the tap unconsumed.
                    false
                })
                drawer.drawCluster(clusters)
            }
        } else {
            drawer.drawCarMarkers(cars)
        }
    }

    /**
     * Replaces every item in the Baidu cluster manager and re-clusters, so each call shows exactly
     * the given cars.
     */
    private fun bdCluster(cars: List<CarInfo>) {
        Log.d(tag, "bdCluster")
        val items = ArrayList<CarItem>()
        for (car in cars) {
            items.add(CarItem(car))
        }
        bdClusterManager.clearItems()
        bdClusterManager.addItems(items)
        bdClusterManager.cluster()
    }

    fun saveInstanceState(outState: Bundle) {
        bmapView?.onSaveInstanceState(outState)
    }

    fun resume() {
        bmapView?.onResume()
    }

    fun pause() {
        bmapView?.onPause()
    }

    /**
     * Stops location updates before tearing down the view, then drops the view and context
     * references.
     */
    fun destroy() {
        locClient?.stop()
        baiduMap?.setMyLocationEnabled(false)
        bmapView?.onDestroy()
        bmapView = null
        context = null
    }

    private fun isLocateSuccess(locType: Int): Boolean {
        // Only GPS, cache, offline and network fix types count as success; any other type is
        // logged and ignored.
        return locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeCacheLocation
                || locType == BDLocation.TypeOffLineLocation || locType == BDLocation.TypeNetWorkLocation
    }

    private val locListener: BDAbstractLocationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(bdLocation: BDLocation?) {
            Log.d(tag, "onReceiveLocation ${bdLocation?.toString()}")
            if (bdLocation == null) {
                return
            }
            if (!isLocateSuccess(bdLocation.locType)) {
                Log.d(tag, "loc type ${bdLocation.locType} ${bdLocation.locTypeDescription}")
                return
            }
            updateLocation(bdLocation)
            // During a camera move, the dot and circle still update but no query is sent.
            if (changing) {
                return
            }
            Log.d(tag, "CoordType ${SDKInitializer.getCoordType()}")
            val ll = center ?: LatLng(bdLocation.latitude, bdLocation.longitude)
            val wgs84 = MapCalculator.convertToWGS84(ll)
            actionListener(wgs84.latitude, wgs84.longitude, currRadius())
        }
    }

    private val statusListener = object : BaiduMap.OnMapStatusChangeListener {
        private var lastChangeTime = 0L
        private var reason :Int? = null

        override fun onMapStatusChangeStart(status: MapStatus?) {
            Log.d(tag, "|onMapStatusChangeStart")
            bdClusterManager.onMapStatusChangeStart(status)
            changing = true
        }

        // mapChangeListener fires only for user gestures or while a finger is down, not for moves
        // started by animateMapStatus.
        override fun onMapStatusChangeStart(status: MapStatus?, reason: Int) {
            Log.d(tag, "onMapStatusChangeStart reason $reason, is touching $isTouching")
            this.reason = reason
            bdClusterManager.onMapStatusChangeStart(status, reason)
            changing = true
            if (reason == BaiduMap.OnMapStatusChangeListener.REASON_GESTURE || isTouching) {
                mapChangeListener()
            }
        }

        override fun onMapStatusChange(status: MapStatus?) {
            Log.d(tag, "onMapStatusChange")
            bdClusterManager.onMapStatusChange(status)
        }

        override fun onMapStatusChangeFinish(status: MapStatus?) {
            Log.d(tag, "onMapStatusChangeFinish")
            bdClusterManager.onMapStatusChangeFinish(status)
            changing = false
            // Keeps currZoom in step with pinch zooms, so later recentres keep the user's zoom.
            currZoom = status?.zoom ?: currZoom

            // No query before the first fix, because currRadius and the centre are not meaningful
            // yet.
            if (!located) {
                return
            }

            val now = System.currentTimeMillis()
            // Throttle: finishes within 1000 ms of the last accepted one are skipped. For example,
            // finishes at 0, 600 and 1300 ms trigger queries at 0 and 1300. lastChangeTime starts
            // at 0, so the first finish always passes.
            if (now - lastChangeTime < 1000) {
                return
            }
            lastChangeTime = now

            // Recomputes the centre from the visible bounds rather than the requested target.
            center = MapCalculator.centerLatlng(baiduMap?.mapStatus?.bound)
            Log.d(tag, "onMapStatusChangeFinish: center [${center?.latitude}, ${center?.longitude}]")
            center?.latitude?.also { la ->
                center?.longitude?.also {
                    val wgs84 = MapCalculator.convertToWGS84(LatLng(la, it))
                    actionListener(
                            wgs84.latitude,
                            wgs84.longitude, currRadius())
                }
            }
        }
    }

    private val touchListener = object : BaiduMap.OnMapTouchListener {
        override fun onTouch(event: MotionEvent?) {
            if (event != null) {
                // Any action other than ACTION_UP marks the map as being touched.
                isTouching = event.action != MotionEvent.ACTION_UP
            }
        }
    }
}
