/*
 * Draws and clears overlays on a Baidu map: one filled circle, car markers, and numbered cluster
 * icons. Car markers and cluster icons are kept in separate lists so they can be removed later. A
 * single markerListener field holds the click listener that this class registers, and the old one
 * is unregistered before a new one is set. Cluster icons come from an IconGenerator set up in init
 * with a padded square text view and a layered oval background, whose inner layer is recolored
 * before each icon is drawn.
 */
package com.weltarix.operation.manager.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.Log
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.baidu.mapapi.clusterutil.ui.IconGenerator
import com.baidu.mapapi.clusterutil.ui.SquareTextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.model.LatLng
import com.weltarix.operation.R
import com.weltarix.operation.bean.CarInfo

class MarkerDrawer(val baiduMap: BaiduMap?, val context: Context?) {
    private val tag = "MarkerDrawer"
    /**
     * Twice the screen density, truncated to Int. For example, a density of 2.75 gives 5 px, which
     * is used as the text padding and, times 3, as the ring width of the background.
     */
    private val mDensity: Int = (2 * context!!.resources.displayMetrics.density).toInt()
    /**
     * Inner oval of the cluster background. It is assigned by makeClusterBackground during init,
     * which is why drawCluster can dereference it with !!.
     */
    private var mColoredCircleBackground: ShapeDrawable? = null
    private var circleOverlay: Overlay? = null
    private var markerListener: OnMarkerClickListener? = null
    private var mIconGenerator = IconGenerator(context)
    /**
     * Stays null until the first cluster overlay is added in drawCluster.
     */
    private var clusterOverlay: MutableList<Overlay>? = null
    private val carMarkers = mutableListOf<Overlay>()
    private var listener: ((CarInfo) -> Unit) = {}

    init {
        // Context is known to be non-null here, because the mDensity initializer above already
        // dereferenced it with !!.
        mIconGenerator.setContentView(context?.let { makeSquareTextView(it) })
        mIconGenerator.setTextAppearance(R.style.ClusterIcon_TextAppearance)
        // This call assigns mColoredCircleBackground, so it must run before any drawCluster call.
        mIconGenerator.setBackground(makeClusterBackground())
    }

    fun setCarMarkerListener(listener: ((CarInfo) -> Unit)) {
        this.listener = listener
    }

    fun drawCircle(center: LatLng, radius: Int) {
        // Only one circle is kept at a time: any circle still on the map is removed before the new
        // one is added.
        if (circleOverlay != null && !circleOverlay!!.isRemoved) {
            circleOverlay!!.remove()
        }
        val option = if (context != null) {
            CircleOptions().center(center).radius(radius).fillColor(
                ContextCompat.getColor(
                    context, R.color.colorMapCircle
                )
            )
        } else {
            null
        }
        circleOverlay = baiduMap?.addOverlay(option)
    }

    fun drawCarMarkers(cars: List<CarInfo>) {
        Log.d(tag, "addCarMarker")
        // Unregisters the listener from an earlier drawCarMarkers or setClusterListener call, so
        // this class never has two click handlers registered.
        if (markerListener != null) {
            baiduMap?.removeMarkerClickListener(markerListener)
        }
        // The lambda captures this call's cars list. It returns true when the marker matches a
        // car, marking the click as handled, and false otherwise.
        markerListener = OnMarkerClickListener {
            Log.d(tag, "click maker")
            val car = findCar(it.position, cars)
            if (car != null) {
                listener(car)
                return@OnMarkerClickListener true
            } else {
                return@OnMarkerClickListener false
            }
        }
        baiduMap?.setOnMarkerClickListener(markerListener)
        // New markers are appended to carMarkers without clearing it, so markers from earlier
        // calls stay on the map until clearCarMarkers runs.
        for (car in cars) {
            val latLng = LatLng(car.bdLatitude, car.bdLongitude)
            val bitmap: BitmapDescriptor? =
                BitmapDescriptorFactory.fromResource(R.mipmap.car_online)
            val option: MarkerOptions = MarkerOptions().position(latLng).icon(bitmap)
            val marker = baiduMap?.addOverlay(option)
            marker?.let { carMarkers.add(it) }
        }
    }

    /**
     * Clears every car marker and unregisters the click listener, then draws a single marker at
     * 0.8 scale with no listener attached.
     */
    fun drawCar(latitude: Double, longitude: Double) {
        clearCarMarkers()
        val latLng = LatLng(latitude, longitude)
        val bitmap: BitmapDescriptor? = BitmapDescriptorFactory.fromResource(R.mipmap.car_online)
        val option: MarkerOptions =
            MarkerOptions().position(latLng).icon(bitmap).scaleX(0.8f).scaleY(0.8f)
        val marker = baiduMap?.addOverlay(option)
        marker?.let { carMarkers.add(it) }
    }

    private fun findCar(position: LatLng, cars: List<CarInfo>): CarInfo? {
        for (car in cars) {
            // Uses exact Double equality, so a marker matches only a car with identical
            // coordinates. If several cars match, the first one in the list wins.
            if (position.latitude == car.bdLatitude && position.longitude == car.bdLongitude) {
                return car
            }
        }
        return null
    }

    /**
     * The markerListener reference is kept after it is unregistered, so later calls will try to
     * remove it again.
     */
    fun clearCarMarkers() {
        if (markerListener != null) {
            baiduMap?.removeMarkerClickListener(markerListener)
        }
        for (m in carMarkers) {
            if (!m.isRemoved) {
                m.remove()
            }
        }
        carMarkers.clear()
    }

    fun clearClusters() {
        if (markerListener != null) {
            baiduMap?.removeMarkerClickListener(markerListener)
        }
        // Emptied like carMarkers, so removed overlays are not kept across redraws.
        clusterOverlay?.let {
            for (o in it) {
                if (!o.isRemoved) {
                    o.remove()
                }
            }
            it.clear()
        }
    }

    /**
     * Replaces whatever listener drawCarMarkers registered, so car clicks stop being reported once
     * this runs.
     */
    fun setClusterListener(listener: OnMarkerClickListener) {
        if (markerListener != null) {
            baiduMap?.removeMarkerClickListener(markerListener)
        }
        markerListener = listener
        baiduMap?.setOnMarkerClickListener(listener)
    }

    fun drawCluster(clusters: Map<MapRect, Int>) {
        for ((k, v) in clusters) {
            // Cells with a count of zero get no icon.
            if (v == 0) {
                continue
            } else {
                val position = k.center()
                val latLng = LatLng(position.latitude, position.longitude)
                (mColoredCircleBackground!!.paint).color = ContextCompat.getColor(
                    context!!, R.color.colorMapCluster
                )
                // For example, a count of 12 renders the text "12" on the circle.
                val iconBitmap: Bitmap? = mIconGenerator.makeIcon(v.toString())
                val bitmap = BitmapDescriptorFactory.fromBitmap(iconBitmap)
                val option: MarkerOptions = MarkerOptions().position(latLng).icon(bitmap)
                val cluster = baiduMap?.addOverlay(option)
                if (cluster != null) {
                    if (clusterOverlay == null) {
                        clusterOverlay = mutableListOf()
                    }
                    clusterOverlay!!.add(cluster)
                }
            }
        }
    }

    private fun makeSquareTextView(context: Context): SquareTextView {
        var squareTextView = SquareTextView(context)
        var layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        squareTextView.layoutParams = layoutParams
        squareTextView.id = R.id.text
        squareTextView.setPadding(mDensity, mDensity, mDensity, mDensity)
        return squareTextView
    }

    /**
     * Create a drawable with a color.
     */
    private fun makeClusterBackground(): LayerDrawable {
        mColoredCircleBackground = ShapeDrawable(OvalShape())
        val outline = ShapeDrawable(OvalShape())
        (outline.paint).color = ContextCompat.getColor(
            context!!, R.color.colorGreyTransparent
        )
        // Layer 0 is the grey transparent outline and layer 1 is the colored circle drawn over it.
        val background = LayerDrawable(arrayOf<Drawable>(outline, mColoredCircleBackground!!))
        val strokeWidth = mDensity * 3
        // Insetting layer 1 on every side leaves a ring of the outline visible. For example, an
        // mDensity of 5 gives a 15 px ring.
        background.setLayerInset(
            1, strokeWidth, strokeWidth,
            strokeWidth, strokeWidth
        )
        return background
    }


}
