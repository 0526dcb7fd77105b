// Stand-in for the Baidu Map SDK's MapStatusUpdate: the camera a map is asked to move to.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
