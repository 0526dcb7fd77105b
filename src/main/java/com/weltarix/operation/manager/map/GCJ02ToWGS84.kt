/*
 * Converts a GCJ02 coordinate to an approximate WGS84 one in a single pass. transformLat and
 * transformLng give raw offsets from the point shifted by fixed amounts. gcj02_To_Wgs84 turns them
 * into degrees with the ellipsoid's radii of curvature at that latitude, then subtracts them. The
 * object holds no state.
 */
package com.weltarix.operation.manager.map

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * GCJ02坐标系转换到WGS84坐标系：按WGS84算出GCJ02的偏移量，再从GCJ02坐标中减去
 */
object GCJ02ToWGS84 {

    // 克拉索夫斯基椭球的长半轴和偏心率平方
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    /**
     * 转换结果
     */
    class Point(var latitude: Double, var longitude: Double)

    fun gcj02_To_Wgs84(lat: Double, lng: Double): Point {
        var dLat = transformLat(lng - 105.0, lat - 35.0)
        var dLng = transformLng(lng - 105.0, lat - 35.0)
        val radLat = lat / 180.0 * PI
        var magic = sin(radLat)
        magic = 1 - EE * magic * magic
        val sqrtMagic = sqrt(magic)
        /**
         * magic*sqrtMagic is (1 - e²sin²φ)^1.5, so A(1-EE) divided by it is the meridian radius of
         * curvature, and dLat·180/(R·π) is the angle in degrees.
         */
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI)
        /**
         * Longitude uses the radius of the parallel, A/sqrt(1 - e²sin²φ)·cos φ, which shrinks
         * toward 0 near the poles.
         */
        dLng = (dLng * 180.0) / (A / sqrtMagic * cos(radLat) * PI)
        /**
         * The offsets were evaluated at the GCJ02 point, not the unknown WGS84 point, so
         * subtracting them only approximately reverses the shift.
         */
        return Point(lat - dLat, lng - dLng)
    }

    private fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }
}
