// Stand-in for the Baidu Location SDK's LocationClient: takes its fixes from the device, Android's
// own LocationManager. After start() the newest last known location of the GPS (if openGps),
// network and fused providers is delivered at once and then every scanSpan ms, and each update
// those providers report is delivered as it comes; all on the main thread. A fix is turned from
// WGS84 into the option's coordinate type. stop() ends both.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener updateListener = this::deliver;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            Location newest = null;
            for (String provider : providers()) {
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission for this provider, or the device lacks it
                }
            }
            if (newest != null) {
                deliver(newest);
            }
            if (option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        for (String provider : providers()) {
            try {
                locationManager.requestLocationUpdates(provider, option.getScanSpan(), 0f, updateListener,
                        Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for this provider, or the device lacks it
            }
        }
        handler.post(poll);
    }

    public void stop() {
        handler.removeCallbacks(poll);
        locationManager.removeUpdates(updateListener);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.getOpenGps()) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.add(LocationManager.FUSED_PROVIDER);
        return providers;
    }

    private void deliver(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Any type other than bd09ll or gcj02 keeps the device's WGS84 degrees; the Baidu SDK also
        // accepts "bd09", Mercator metres, which this stub returns as WGS84 degrees.
        if ("bd09ll".equalsIgnoreCase(option.getCoorType()) || "gcj02".equalsIgnoreCase(option.getCoorType())) {
            double[] gcj = wgs84ToGcj02(latitude, longitude);
            latitude = gcj[0];
            longitude = gcj[1];
        }
        if ("bd09ll".equalsIgnoreCase(option.getCoorType())) {
            double z = Math.sqrt(longitude * longitude + latitude * latitude) + 0.00002 * Math.sin(latitude * X_PI);
            double theta = Math.atan2(latitude, longitude) + 0.000003 * Math.cos(longitude * X_PI);
            longitude = z * Math.cos(theta) + 0.0065;
            latitude = z * Math.sin(theta) + 0.006;
        }
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(latitude);
        bdLocation.setLongitude(longitude);
        bdLocation.setRadius(location.getAccuracy());
        bdLocation.setDirection(location.getBearing());
        // Only GPS fixes are marked TypeGpsLocation; every other provider, fused included, gets
        // TypeNetWorkLocation, so this stub never reports the cache or offline types that the
        // Baidu SDK returns.
        bdLocation.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    /** The standard WGS84 -> GCJ02 offset; points outside China are left as they are. */
    private static double[] wgs84ToGcj02(double latitude, double longitude) {
        if (longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271) {
            return new double[]{latitude, longitude};
        }
        double x = longitude - 105.0;
        double y = latitude - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = Math.toRadians(latitude);
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{latitude + dLat, longitude + dLng};
    }
}
