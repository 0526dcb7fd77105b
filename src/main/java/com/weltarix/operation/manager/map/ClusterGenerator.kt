/*
 * Counts cars in each cell of a three-by-three grid laid over the map's visible bound. getClusters
 * builds the nine empty cells with generateRectMap, then tests every car against every cell, so
 * the work grows as nine times the car count. The returned map keeps all nine cells, including
 * those with a count of zero.
 */
package com.weltarix.operation.manager.map

import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.model.LatLngBounds
import com.weltarix.operation.bean.CarInfo
import kotlin.math.absoluteValue

// 获取地图中可见区域的所有集群
class ClusterGenerator {
    fun getClusters(mapStatus: MapStatus, cars: List<CarInfo>): Map<MapRect, Int> {
        val bound = mapStatus.bound
        val rectMap = generateRectMap(bound)
        cars.forEach { car ->
            rectMap.entries.forEach {
                // isInside includes edges, so a car exactly on a shared border is counted in both
                // cells.
                if (it.key.isInside(car.bdLatitude, car.bdLongitude)) {
                    it.setValue(it.value + 1)
                }
            }
        }
        return rectMap
    }

    private fun generateRectMap(bound: LatLngBounds): MutableMap<MapRect, Int> {
        val ne = bound.northeast
        val sw = bound.southwest

        val minLatitude = sw.latitude
        val minLongitude = sw.longitude

        val areaCodeLength = 3
        // One cell's span; e.g. a bound 0.09 degrees wide gives westEastMapStep = 0.03. A zero-size
        // bound makes all nine rects equal, leaving one key.
        val westEastMapStep = (ne.longitude - sw.longitude).absoluteValue / areaCodeLength
        val northSouthMapStep = (ne.latitude - sw.latitude).absoluteValue / areaCodeLength

        val rectMap = mutableMapOf<MapRect, Int>()
        // latIndex runs from south to north; e.g. a southwest latitude of 30.0 and a northeast
        // latitude of 30.09 give a 0.03 step, so latIndex 2 yields a cell from 30.03 to 30.06.
        for (latIndex in 1..areaCodeLength) {
            for (lngIndex in 1..areaCodeLength) {
                val northIndex = latIndex
                val southIndex = latIndex - 1
                val westIndex = lngIndex - 1
                val eastIndex = lngIndex
                val currentCode = MapRect(
                    minLatitude + northIndex * northSouthMapStep,
                    minLatitude + southIndex * northSouthMapStep,
                    minLongitude + westIndex * westEastMapStep,
                    minLongitude + eastIndex * westEastMapStep)
                rectMap[currentCode] = 0
            }
        }
        return rectMap
    }

}
