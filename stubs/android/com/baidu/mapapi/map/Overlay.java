// Stand-in for the Baidu Map SDK's Overlay: something drawn on a map until it is removed.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;
    private boolean removed;

    public void remove() {
        map.removeOverlay(this);
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
