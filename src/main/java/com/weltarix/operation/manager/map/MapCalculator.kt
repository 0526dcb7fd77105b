/*
 * Provides stateless geometry helpers over Baidu map types for the visible region: span lengths,
 * centre, a near-edge test, conversion from GCJ02 to WGS84, and a lookup from a width value to a
 * zoom level. Methods that take a nullable status or bound return -1.0, null or false when it or
 * either corner is missing, so callers must handle those results. The object holds only a log tag
 * and two zoom constants.
 */
package com.weltarix.operation.manager.map

import android.util.Log
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.utils.DistanceUtil
import com.weltarix.operation.util.UtilsBigDecimal
import kotlin.math.abs

//计算地图工具类
object MapCalculator {
    private var tag  = "MapCalculator"
    //地图默认的缩放级别
    const val defaultZoom = 17.35f
    //跟踪轨迹界面默认的缩放级别
    const val trackZoom = 14f

    /**
     * 获取地图宽度
     */
    fun getWidth(mapStatus: MapStatus?): Double {
        // Measures along the northern edge, from the northeast corner to the point at the same
        // latitude on the western side.
        val ne = mapStatus?.bound?.northeast
        val sw = mapStatus?.bound?.southwest
        return if (ne != null && sw != null) {
            DistanceUtil.getDistance(ne, LatLng(ne.latitude, sw.longitude))
        } else {
            -1.0
        }
    }

    /**
     * 获取地图高度
     */
    fun getHeight(mapStatus: MapStatus?): Double {
        // Measures along the eastern edge, from the northeast corner to the point with the
        // southwest latitude.
        val ne = mapStatus?.bound?.northeast
        val sw = mapStatus?.bound?.southwest
        return if (ne != null && sw != null) {
            DistanceUtil.getDistance(ne, LatLng(sw.latitude, ne.longitude))
        } else {
            -1.0
        }
    }

    //计算矩形的中心点
    fun centerLatlng(bound: LatLngBounds?) : LatLng? {
        val ne = bound?.northeast
        val sw = bound?.southwest
        return if(ne != null && sw != null) {
            Log.d(tag, "northeast[${ne.latitude},${ne.longitude}]")
            Log.d(tag, "southwest[${sw.latitude},${sw.longitude}]")

            // Adds half the absolute span to the southwest value; e.g. latitudes 30.0 and 30.1
            // give 30.05. The log lines record both corners and the result.
            val lat = UtilsBigDecimal.add(sw.latitude, abs(ne.latitude - sw.latitude) / 2)
            val lng = UtilsBigDecimal.add(sw.longitude, abs(ne.longitude - sw.longitude) / 2)
            Log.d(tag, "centerLatlng center[$lat,$lng]")
            LatLng(lat, lng)

        } else {
            null
        }
    }

    //GCJ02坐标系转换到WGS84坐标系
    fun convertToWGS84(loc: LatLng): LatLng {
        Log.d(tag, "convertToWGS84: loc [${loc.latitude}, ${loc.longitude}]")
        // The converter's result has mutable latitude and longitude; both are passed through
        // UtilsBigDecimal.add with 0.0, and a new LatLng is then built from them, so the returned
        // object is not the converter's result.
        val resLoc = GCJ02ToWGS84.gcj02_To_Wgs84(loc.latitude, loc.longitude)
        resLoc.latitude = UtilsBigDecimal.add(resLoc.latitude, 0.0)
        resLoc.longitude = UtilsBigDecimal.add(resLoc.longitude, 0.0)
        Log.d(tag, "convertToWGS84: after [${resLoc.latitude}, ${resLoc.longitude}]")
        return LatLng(resLoc.latitude, resLoc.longitude)
    }

    //判断该点是否靠近屏幕边界（距离小于可见区域宽高的十分之一）
    fun nearScreenBound(point: LatLng, bound: LatLngBounds?): Boolean {
        // A missing bound or corner counts as not near the edge.
        if (bound == null || bound.northeast == null || bound.southwest == null) {
            return false
        }
        val northLat = bound.northeast.latitude
        val southLat = bound.southwest.latitude
        val eastLng = bound.northeast.longitude
        val westLng = bound.southwest.longitude

        // Margins are a tenth of each span; e.g. a bound 0.1 degrees wide gives 0.01, so a point
        // 0.005 east of the western edge returns true.
        val horizontalAxis = abs(eastLng - westLng) / 10
        // Distances are taken with abs, so a point outside the bound by less than the margin on
        // some side also counts as near.
        val verticalAxis = abs(northLat - southLat) / 10

        //距离太近
        return (abs(point.longitude - westLng) < horizontalAxis) || (abs(eastLng - point.longitude) < horizontalAxis)
                || (abs(point.latitude - southLat) < verticalAxis) || (abs(northLat - point.latitude) < verticalAxis)
    }

    /**
     * Each level tests whether width lies outside a closed range, and the first range that
     * contains it picks the zoom. The ranges are contiguous from 0..4 (22) down to
     * 1000000..1999999 (4), so larger widths give smaller zooms; e.g. 150 falls in 100..199 and
     * yields 17. Negative widths and widths of 2000000 or more reach the innermost branch and get
     * 3.
     */
    fun calculateZoom(width: Int): Float {
        return if (0 > width || 4 < width) {
            if (5 > width || 9 < width) {
                if (10 > width || 19 < width) {
                    if (20 > width || 49 < width) {
                        if (50 > width || 99 < width) {
                            if (100 > width || 199 < width) {
                                if (200 > width || 499 < width) {
                                    if (500 > width || 999 < width) {
                                        if (1000 > width || 1999 < width) {
                                            if (2000 > width || 4999 < width) {
                                                if (5000 > width || 9999 < width) {
                                                    if (10000 > width || 19999 < width) {
                                                        // This level and the next split at 25000 instead of
                                                        // following the 1, 2, 5 steps of the others:
                                                        // 20000..24999 gives 10 and 25000..49999 gives 9.
                                                        if (20000 > width || 24999 < width) {
                                                            if (25000 > width || 49999 < width) {
                                                                if (50000 > width || 99999 < width) {
                                                                    if (100000 > width || 199999 < width) {
                                                                        if (200000 > width || 499999 < width) {
                                                                            if (500000 > width || 999999 < width) {
                                                                                if (1000000 > width || 1999999 < width) {
                                                                                    // Reached only for a width below 0 or above 1999999.
                                                                                    3.0f
                                                                                } else {
                                                                                    4.0f
                                                                                }
                                                                            } else {
                                                                                5.0f
                                                                            }
                                                                        } else {
                                                                            6.0f
                                                                        }
                                                                    } else {
                                                                        7.0f
                                                                    }
                                                                } else {
                                                                    8.0f
                                                                }
                                                            } else {
                                                                9.0f
                                                            }
                                                        } else {
                                                            10.0f
                                                        }
                                                    } else {
                                                        11.0f
                                                    }
                                                } else {
                                                    12.0f
                                                }
                                            } else {
                                                13.0f
                                            }
                                        } else {
                                            14.0f
                                        }
                                    } else {
                                        15.0f
                                    }
                                } else {
                                    16.0f
                                }
                            } else {
                                17.0f
                            }
                        } else {
                            18.0f
                        }
                    } else {
                        19.0f
                    }
                } else {
                    20.0f
                }
            } else {
                21.0f
            }
        } else {
            22.0f
            }
        }
}
