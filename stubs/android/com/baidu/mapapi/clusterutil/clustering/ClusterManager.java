// Stand-in for the Baidu map clusterutil's ClusterManager: cluster() puts the items into cells of
// 100 x 100 pixels of the Web-Mercator world at the map's current zoom (the same 256 * 2^zoom
// pixel world the map uses); a cell with one item gets a marker with the item's own icon, a cell
// with more gets one marker showing their count. The markers drawn before are removed first. A
// camera move that ends at another zoom clusters again. A click on one of these markers goes to
// the item or cluster listener.
package com.baidu.mapapi.clusterutil.clustering;

import android.content.Context;

import com.baidu.mapapi.clusterutil.ui.IconGenerator;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem>
        implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener {
    private static final double CELL_SIZE = 100;

    private final BaiduMap map;
    private final IconGenerator iconGenerator;
    private final List<T> items = new ArrayList<>();
    private final Map<Marker, T> itemMarkers = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<>();
    private float clusteredZoom = Float.NaN;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;

    public ClusterManager(Context context, BaiduMap map) {
        this.map = map;
        this.iconGenerator = new IconGenerator(context);
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Clustering runs at once on the calling thread, whereas the library's ClusterManager hands it
     * to a background task and draws the markers later.
     */
    public void cluster() {
        for (Marker marker : itemMarkers.keySet()) {
            marker.remove();
        }
        for (Marker marker : clusterMarkers.keySet()) {
            marker.remove();
        }
        itemMarkers.clear();
        clusterMarkers.clear();

        float zoom = map.getMapStatus().zoom;
        clusteredZoom = zoom;
        double worldSize = 256 * Math.pow(2, zoom);
        // Items are grouped by fixed 100-pixel grid cells, so two close items on either side of a
        // cell edge stay apart, and a cluster sits at the mean of its items; the library's default
        // algorithm instead gathers the items within a set distance of one item and places the
        // cluster at that item.
        Map<String, StaticCluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng position = item.getPosition();
            double sin = Math.sin(Math.toRadians(position.latitude));
            double x = (position.longitude + 180) / 360 * worldSize;
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
            String cell = (long) Math.floor(x / CELL_SIZE) + ":" + (long) Math.floor(y / CELL_SIZE);
            StaticCluster<T> cluster = cells.get(cell);
            if (cluster == null) {
                cluster = new StaticCluster<>();
                cells.put(cell, cluster);
            }
            cluster.add(item, position);
        }

        for (StaticCluster<T> cluster : cells.values()) {
            if (cluster.getSize() == 1) {
                T item = cluster.items.get(0);
                Marker marker = (Marker) map.addOverlay(new MarkerOptions()
                        .position(cluster.getPosition()).icon(item.getBitmapDescriptor()));
                itemMarkers.put(marker, item);
            } else {
                Marker marker = (Marker) map.addOverlay(new MarkerOptions()
                        .position(cluster.getPosition())
                        .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(String.valueOf(cluster.getSize())))));
                clusterMarkers.put(marker, cluster);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = itemMarkers.get(marker);
        if (item != null) {
            return clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = clusterMarkers.get(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        return false;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (status != null && status.zoom != clusteredZoom) {
            cluster();
        }
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items = new ArrayList<>();
        private double latitudeSum;
        private double longitudeSum;

        void add(T item, LatLng position) {
            items.add(item);
            latitudeSum += position.latitude;
            longitudeSum += position.longitude;
        }

        @Override
        public LatLng getPosition() {
            return new LatLng(latitudeSum / items.size(), longitudeSum / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
