// Stand-in for the Baidu Map SDK's LatLngBounds: a box given by its north-east and south-west
// corners.
package com.baidu.mapapi.model;

public final class LatLngBounds {
    public final LatLng northeast;
    public final LatLng southwest;

    public LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    @Override
    public String toString() {
        return "northeast: " + northeast + ", southwest: " + southwest;
    }
}
