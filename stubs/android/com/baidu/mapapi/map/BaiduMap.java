// Stand-in for the Baidu Map SDK's BaiduMap: the map behind a MapView. It keeps the camera
// (target and zoom; the visible bound is worked out from the view's size with a Web-Mercator
// projection of 256 * 2^zoom pixels around the world), the overlays and the listeners. A camera
// move takes effect at once and its listener calls run synchronously: start (with a non-gesture
// reason), change, finish. Nothing is drawn.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    /** Used while the view has not been laid out yet. */
    private static final int DEFAULT_WIDTH = 1080;
    private static final int DEFAULT_HEIGHT = 1920;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<>();
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapTouchListener touchListener;
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12f;
    private boolean myLocationEnabled;
    private MyLocationData locationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** The current camera, with the bound the view shows at its current size. */
    public MapStatus getMapStatus() {
        double[] centre = toWorld(target, zoom);
        double halfWidth = width() / 2.0;
        double halfHeight = height() / 2.0;
        LatLng northeast = fromWorld(centre[0] + halfWidth, centre[1] - halfHeight, zoom);
        LatLng southwest = fromWorld(centre[0] - halfWidth, centre[1] + halfHeight, zoom);
        return new MapStatus(target, zoom, new LatLngBounds(northeast, southwest));
    }

    public void animateMapStatus(MapStatusUpdate update) {
        target = update.status.target;
        zoom = update.status.zoom;
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(getMapStatus(),
                    OnMapStatusChangeListener.REASON_API_ANIMATION);
            statusChangeListener.onMapStatusChange(getMapStatus());
            statusChangeListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /** Adds a listener; several can be registered at once. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListeners.remove(listener);
    }

    /** Builds the overlay the options describe and keeps it; null options give null. */
    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** The overlays on the map (added and not removed), in the order they were added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    /**
     * Sends a click on the marker to the marker click listeners, in the order they were added,
     * until one returns true. Returns whether one did.
     */
    public boolean performMarkerClick(Marker marker) {
        for (OnMarkerClickListener listener : new ArrayList<>(markerClickListeners)) {
            if (listener.onMarkerClick(marker)) {
                return true;
            }
        }
        return false;
    }

    /** Called by the view for each touch event; a tap near a marker clicks it. */
    void onTouch(MotionEvent event, boolean tap, float hitRadius) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        if (tap) {
            Marker marker = markerAt(event.getX(), event.getY(), hitRadius);
            if (marker != null) {
                performMarkerClick(marker);
            }
        }
    }

    /** The visible marker nearest to the view point (x, y) within hitRadius pixels, or null. */
    private Marker markerAt(float x, float y, float hitRadius) {
        Marker nearest = null;
        double nearestDistance = hitRadius;
        for (Overlay overlay : overlays) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            double[] point = toScreen(((Marker) overlay).getPosition());
            if (point[0] < 0 || point[1] < 0 || point[0] > width() || point[1] > height()) {
                continue;
            }
            double distance = Math.hypot(point[0] - x, point[1] - y);
            if (distance <= nearestDistance) {
                nearest = (Marker) overlay;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /** The view pixel {x, y} where a point shows with the current camera. */
    private double[] toScreen(LatLng point) {
        double[] centre = toWorld(target, zoom);
        double[] world = toWorld(point, zoom);
        return new double[]{world[0] - centre[0] + width() / 2.0, world[1] - centre[1] + height() / 2.0};
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
    }

    private static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** The world pixel {x, y} of a point: x grows eastwards, y southwards. */
    private static double[] toWorld(LatLng point, float zoom) {
        double size = worldSize(zoom);
        double sin = Math.sin(Math.toRadians(point.latitude));
        double x = (point.longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    private static LatLng fromWorld(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double longitude = x / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(latitude, longitude);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        /** A user gesture moved the camera. */
        int REASON_GESTURE = 1;
        /** The app moved the camera (animateMapStatus). */
        int REASON_API_ANIMATION = 2;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
