// Stand-in for the Baidu map clusterutil's ClusterItem: one thing ClusterManager places on the map.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {
    /** In map coordinates. */
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();

    String getDescribeText();
}
