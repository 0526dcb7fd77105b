// Stand-in for the Baidu Map SDK's CoordinateConverter: converts the one point given to coord()
// from its source type into the map's coordinate type (SDKInitializer.getCoordType()). BD09LL to
// GCJ02 uses the standard BD09 -> GCJ02 formula; BD09LL to BD09LL returns the point unchanged.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private CoordType from;
    private LatLng point;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        this.point = point;
        return this;
    }

    public LatLng convert() {
        if (from == CoordType.BD09LL && SDKInitializer.getCoordType() == com.baidu.mapapi.CoordType.GCJ02) {
            double x = point.longitude - 0.0065;
            double y = point.latitude - 0.006;
            double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
            double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
            return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
        }
        return point;
    }

    public enum CoordType {
        BD09LL
    }
}
