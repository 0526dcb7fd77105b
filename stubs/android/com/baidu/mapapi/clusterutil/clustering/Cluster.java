// Stand-in for the Baidu map clusterutil's Cluster: items drawn as one marker.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    /** The mean position of the items. */
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
