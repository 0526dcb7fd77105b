/*
 * Holds an axis-aligned latitude/longitude rectangle with value equality, so rectangles with
 * identical edges act as one key in hashed maps such as the grid built by ClusterGenerator. It can
 * report its centre, the length of its southern edge, and whether a point lies inside it.
 */
package com.weltarix.operation.manager.map

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.weltarix.operation.util.UtilsBigDecimal
import kotlin.math.abs

//以北纬、西经为起点来计算地图矩形块的对象
class MapRect(
    val northLatitude: Double,
    val southLatitude: Double,
    val westLongitude: Double,
    val eastLongitude: Double
) {
    /**
     * Adds half of each absolute span to the southern and western edges.
     */
    fun center(): LatLng {
        val lat = UtilsBigDecimal.add(southLatitude, abs(northLatitude - southLatitude) / 2)
        val lng = UtilsBigDecimal.add(westLongitude, abs(eastLongitude - westLongitude) / 2)
        return LatLng(lat, lng)
    }

    fun width(): Double {
        val sw = LatLng(southLatitude, westLongitude)
        val se = LatLng(southLatitude, eastLongitude)
        return DistanceUtil.getDistance(se, sw)
    }

    /**
     * All four edges count as inside. The constructor does not check their order, so with north
     * below south or east below west no point is inside.
     */
    fun isInside(latitude: Double, longitude: Double): Boolean {
        return latitude >= southLatitude && latitude <= northLatitude
                && longitude >= westLongitude && longitude <= eastLongitude
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MapRect
        if (northLatitude != other.northLatitude) return false
        if (southLatitude != other.southLatitude) return false
        if (westLongitude != other.westLongitude) return false
        return eastLongitude == other.eastLongitude
    }

    /**
     * Combines the same four fields that equals compares, so equal rectangles hash alike.
     */
    override fun hashCode(): Int {
        var result = northLatitude.hashCode()
        result = 31 * result + southLatitude.hashCode()
        result = 31 * result + westLongitude.hashCode()
        result = 31 * result + eastLongitude.hashCode()
        return result
    }

    override fun toString(): String {
        return "MapRect(northLatitude=$northLatitude, southLatitude=$southLatitude, westLongitude=$westLongitude, eastLongitude=$eastLongitude)"
    }
}
