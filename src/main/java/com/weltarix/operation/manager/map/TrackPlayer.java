/*
 * Replays a recorded track on a Baidu map. prepare converts each TrackInfo's BD09LL coordinate,
 * draws the red route line with start, end and car markers, and play walks the car along it. The
 * walk runs on a single worker thread, stepping a fixed number of degrees along each segment
 * between sleeps. It posts marker moves, progress, near-edge and completion callbacks to the main
 * thread through a Handler. pause interrupts the worker while lastPosition, lastLatitude and
 * lastLongitude keep where it stopped, so the next play resumes there; completion and clear reset
 * that state.
 */
package com.weltarix.operation.manager.map;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.weltarix.operation.R;
import com.weltarix.operation.bean.TrackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TrackPlayer {
    private static final String TAG = "TrackPlayer";
    /**
     * Speed levels accepted by setSpeed; any other value leaves the current speed unchanged.
     */
    public static final int SPEED_HIGH = 2;
    public static final int SPEED_MID = 1;
    public static final int SPEED_LOW = 0;

    /**
     * Sleep between steps in milliseconds, paired with the step lengths below in degrees. Low
     * moves 0.00002 per 20 ms (0.001°/s), mid 0.00008 per 10 ms (0.008°/s) and high 0.0001 per 5
     * ms (0.02°/s).
     */
    private static final int TIME_INTERVAL_LOW = 20;
    private static final int TIME_INTERVAL_MID = 10;
    private static final int TIME_INTERVAL_HIGH = 5;
    private static final double DISTANCE_LOW = 0.00002;
    private static final double DISTANCE_MID = 0.00008;
    private static final double DISTANCE_HIGH = 0.0001;
    /**
     * Two coordinates closer than this in both latitude and longitude count as the same point,
     * both for skipping segments and for offsetting the end marker.
     */
    private static final double PRECISION = 0.000001;


    /**
     * One converter is shared, so each point's coord() and convert() calls must stay paired before
     * the next point is set.
     */
    private CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.BD09LL);

    private BaiduMap mBaiduMap;
    private Polyline mPolyline;
    /**
     * Converted track points; the polyline is built from this list, and moveLooper and getAngle
     * index into the same points.
     */
    private List<LatLng> latlngs;
    private Marker mStartMarker, mEndMarker, mMoveMarker;
    private Handler mHandler;
    /**
     * Handle to the current walk; cancel(true) interrupts the worker, which is how prepare, pause
     * and clear stop it.
     */
    private Future task;
    /**
     * Single thread, so a newly submitted walk waits until any earlier one has ended.
     */
    private ExecutorService exec;

    private int timeInterval = TIME_INTERVAL_LOW;

    private double distance = DISTANCE_LOW;

    /**
     * Resume state: the index of the segment being walked and the last stepped coordinate.
     * Infinity means no saved position, so a segment starts at its first point.
     */
    private int lastPosition = 0;
    private double lastLatitude = Double.POSITIVE_INFINITY;
    private double lastLongitude = Double.POSITIVE_INFINITY;

    private TrackListener listener;

    /**
     * Set by play and cleared by pause, clear and completion; the walk itself never reads it.
     */
    private boolean isPlaying = false;

    public TrackPlayer(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
        this.mHandler = new Handler(Looper.getMainLooper());
        // Shut down with its worker thread once the player is discarded.
        this.exec = Executors.newSingleThreadExecutor();
    }

    public void setListener(TrackListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty input returns early, leaving any earlier track and overlays in place. A
     * running walk is cancelled because it holds the old point list and would keep walking it.
     */
    public void prepare(List<TrackInfo> trackInfos) {
        if (trackInfos == null || trackInfos.size() == 0) {
            return;
        }
        if (task != null) {
            task.cancel(true);
        }
        latlngs = new ArrayList<>();

        for (TrackInfo info : trackInfos) {
            LatLng bdLatLng = new LatLng(info.getBdLatitude(), info.getBdLongitude());
            converter.coord(bdLatLng);

            LatLng destLatLng = converter.convert();

            latlngs.add(destLatLng);
        }

        drawPolyLine(latlngs);
    }

    /**
     * Returns the first converted point, or null before a successful prepare.
     */
    public LatLng startTrackPoint(){
        if (latlngs == null || latlngs.size() == 0){
            return null;
        }
        return latlngs.get(0);
    }

    /**
     * lastPosition and the saved coordinate are reset only on completion or clear, so play after
     * pause continues rather than restarting.
     */
    public void play() {
        isPlaying = true;
        moveLooper(latlngs);
    }

    /**
     * The interrupt makes the worker leave both loops without posting completion. Unlike clear,
     * this keeps the Handler queue, so steps already posted still run.
     */
    public void pause() {
        if (task != null && !task.isCancelled() && !task.isDone()) {
            task.cancel(true);
        }
        isPlaying = false;
    }

    public void clear() {
        // A running walk is stopped first, and its pending posts dropped, so it neither moves the
        // markers nor writes the resume state after the reset below.
        if (task != null) {
            task.cancel(true);
        }
        mHandler.removeCallbacksAndMessages(null);
        lastPosition = 0;
        lastLatitude = Double.POSITIVE_INFINITY;
        lastLongitude = Double.POSITIVE_INFINITY;
        isPlaying = false;
        if (mPolyline != null && !mPolyline.isRemoved()) {
            mPolyline.remove();
        }
        if (mMoveMarker != null && !mMoveMarker.isRemoved()) {
            mMoveMarker.remove();
        }
        if (mStartMarker != null && !mStartMarker.isRemoved()) {
            mStartMarker.remove();
        }
        if (mEndMarker != null && !mEndMarker.isRemoved()) {
            mEndMarker.remove();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * A new distance is picked up when the walk starts its next segment; a new interval applies
     * from its next sleep.
     */
    public void setSpeed(int speed) {
        if (speed == SPEED_HIGH) {
            timeInterval = TIME_INTERVAL_HIGH;
            distance = DISTANCE_HIGH;
        } else if (speed == SPEED_MID) {
            timeInterval = TIME_INTERVAL_MID;
            distance = DISTANCE_MID;
        } else if (speed == SPEED_LOW) {
            timeInterval = TIME_INTERVAL_LOW;
            distance = DISTANCE_LOW;
        }
    }

    private void drawPolyLine(List<LatLng> latlngs) {
        OverlayOptions lineOptions = new PolylineOptions().points(latlngs).width(10).color(0xFFFF0000);
        // getAngle(0) below reads points from mPolyline, so it must be assigned before the car
        // marker options are built.
        mPolyline = (Polyline) mBaiduMap.addOverlay(lineOptions);

        LatLng startPoint = latlngs.get(0);
        LatLng endPoint = latlngs.get(latlngs.size() - 1);
        OverlayOptions startMarkerOption = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                .fromResource(R.mipmap.sdk_default_icon_start)).position(startPoint).scaleY(0.8f).scaleX(0.8f);

        OverlayOptions endMarkerOption = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                .fromResource(R.mipmap.sdk_default_icon_end)).position(endPoint).scaleY(0.8f).scaleX(0.8f);

        // When the track starts and ends at the same place, the end marker is offset by 10 so both
        // icons stay visible.
        if (isEqual(startPoint, endPoint)){
            ((MarkerOptions)endMarkerOption).yOffset(10);
        }

        OverlayOptions moveMarkerOption = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                .fromResource(R.mipmap.car_online)).position(latlngs.get(0)).scaleY(0.8f).scaleX(0.8f)
                .rotate(latlngs.size() > 1 ? (float) getAngle(0) : 0);


        mStartMarker = (Marker) mBaiduMap.addOverlay(startMarkerOption);
        mEndMarker = (Marker) mBaiduMap.addOverlay(endMarkerOption);
        mMoveMarker = (Marker) mBaiduMap.addOverlay(moveMarkerOption);
    }

    /**
     * Null on either side gives false.
     */
    private boolean isEqual(LatLng latLng1, LatLng latLng2){
        return latLng1 != null && latLng2 != null && Math.abs(latLng1.longitude - latLng2.longitude) < PRECISION && Math.abs(latLng1.latitude - latLng2.latitude) < PRECISION;
    }

    //正北为0°，正东为-90°，正西为90°，正南为180°
    private double getAngle(int startIndex) {
        // Needs a next point; drawPolyLine leaves a one-point track's car at 0° (north).
        if ((startIndex + 1) >= mPolyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mPolyline.getPoints().get(startIndex);
        LatLng endPoint = mPolyline.getPoints().get(startIndex + 1);

        return getAngle(startPoint, endPoint);
    }

    /**
     * Vertical and horizontal segments are handled first because their slope is infinite or zero.
     * Otherwise the atan angle is shifted by -90, plus 180 when the latitude change and the slope
     * differ in sign, which happens only on westward moves. E.g. slope 1 heading northeast gives
     * 45-90 = -45, between north and east; slope 1 heading southwest gives 45+180-90 = 135,
     * between south and west.
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        if (slope == 0) {
            if (toPoint.longitude > fromPoint.longitude) {
                return -90;
            } else {
                return 90;
            }
        }
        float deltAngle = 0;
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radian = Math.atan(slope);//弧度
        return 180 * (radian / Math.PI) + deltAngle - 90;
    }

    /**
     * The line through point satisfies lat = slope * lon + intercept; moveLooper solves this for
     * longitude on sloped segments.
     */
    private double getInterception(double slope, LatLng point) {
        return point.latitude - slope * point.longitude;
    }

    /**
     * Double.MAX_VALUE flags a same-longitude segment, and callers compare against it exactly.
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        return ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));

    }

    /**
     * Splits the step length d along the line into its longitude part d/sqrt(1+s²) and, below, its
     * latitude part d·|s|/sqrt(1+s²). E.g. slope 1 at low speed gives about 0.0000141 for each.
     * Vertical and horizontal segments get the full step, and only the axis that moves uses it.
     */
    private double getXMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return distance;
        }
        return Math.abs(distance / Math.sqrt(1 + slope * slope));
    }

    private double getYMoveDistance(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return distance;
        }
        return Math.abs(distance * slope / Math.sqrt(1 + slope * slope));
    }

    /**
     * Tells the listener when MapCalculator reports the point near the map's current visible
     * bounds. It does nothing when there is no listener, map or map status.
     */
    private void nearBoundHook(LatLng point) {
        if (listener == null) {
            return;
        }
        if (mBaiduMap == null) {
            return;
        }
        MapStatus mapStatus = mBaiduMap.getMapStatus();
        if (mapStatus == null) {
            return;
        }
        LatLngBounds latLngBounds = mapStatus.bound;
        if (MapCalculator.INSTANCE.nearScreenBound(point, latLngBounds)) {
            listener.nearBound(point);
        }
    }

    /**
     * distance is how far the car has walked from startPoint, in degrees.
     */
    private void progressHook(int currentIndex, int totalSize, double distance, LatLng startPoint, LatLng endPoint) {
        if (listener == null) {
            return;
        }
        // Segment index plus the part of the segment walked, over the segment count, e.g. index 2
        // of 5 points (4 segments) starts at 0.5.
        double progress = currentIndex * 1.0 / (totalSize - 1);

        double deltaLatitude = Math.abs(endPoint.latitude - startPoint.latitude);
        double deltaLongitude = Math.abs(endPoint.longitude - startPoint.longitude);
        double deltaDistance = Math.sqrt(deltaLatitude * deltaLatitude + deltaLongitude * deltaLongitude);

        // E.g. with 5 points at index 2, walking 0.00004 of a 0.0001-long segment adds 0.4/4 =
        // 0.1, giving 0.6.
        double finePercent = distance / deltaDistance;
        // A horizontal step may pass endPoint; it counts as the whole segment.
        progress += Math.min(finePercent, 1) / (totalSize - 1);

        listener.onProgress(progress);
    }

    private void positionHook(LatLng latLng) {
        if (listener != null) {
            listener.onPositionChange(latLng);
        }
    }

    /**
     * Resume state is reset before the listener is told, so a play() started from onComplete
     * begins at the first point.
     */
    private void completeHook() {
        playComplete();
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * The saved latitude is used only when it lies inside this segment's latitude range, bounds
     * included. Otherwise, including the infinite no-save value, the segment's start latitude is
     * used.
     */
    private double getStartLatitude(LatLng startPoint, LatLng endPoint) {
        double lessVal = Math.min(startPoint.latitude, endPoint.latitude);
        double greaterVal = Math.max(startPoint.latitude, endPoint.latitude);

        double value = startPoint.latitude;
        if (!Double.isInfinite(lastLatitude) && lastLatitude >= lessVal && lastLatitude <= greaterVal) {
            value = lastLatitude;
        }

        return value;
    }

    /**
     * Same rule as getStartLatitude, applied to longitude.
     */
    private double getStartLongitude(LatLng startPoint, LatLng endPoint) {
        double lessVal = Math.min(startPoint.longitude, endPoint.longitude);
        double greaterVal = Math.max(startPoint.longitude, endPoint.longitude);

        double value = startPoint.longitude;
        if (!Double.isInfinite(lastLongitude) && lastLongitude >= lessVal && lastLongitude <= greaterVal) {
            value = lastLongitude;
        }

        return value;
    }


    public void moveLooper(final List<LatLng> latLngs) {

        task = exec.submit(() -> {
            // Starting at lastPosition lets a paused walk re-enter the segment it left. i is
            // advanced inside the body, so continue moves on to the next segment.
            for (int i = lastPosition; i < latLngs.size() - 1; ) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                // Saved before i++ so that a pause during this segment resumes on it.
                lastPosition = i;
                final LatLng startPoint = latLngs.get(i);
                final LatLng endPoint = latLngs.get(i + 1);
                i++;
                // Runs on this worker thread and before the same-point check, so even a skipped
                // segment reports its start.
                positionHook(startPoint);

                if (Math.abs(endPoint.latitude - startPoint.latitude) < PRECISION &&
                        Math.abs(endPoint.longitude - startPoint.longitude) < PRECISION) {
                    Log.d(TAG, "run: endPoint is equal startPoint");
                    Log.d(TAG, "run: endPoint [" + endPoint.latitude + "," + endPoint.longitude + "]");
                    Log.d(TAG, "run: startPoint [" + startPoint.latitude + "," + startPoint.longitude + "]");
                    continue;
                }

                // Snaps the car to the segment start; the rotation is posted to the main thread.
                mMoveMarker.setPosition(startPoint);
                mHandler.post(() -> mMoveMarker.setRotate((float) getAngle(startPoint, endPoint)));
                double slope = getSlope(startPoint, endPoint);
                //起点纬度大于终点纬度时为true，即向下（南）移动
                boolean isInverse = (startPoint.latitude > endPoint.latitude);
                //起点经度大于终点经度时为true，即向左（西）移动
                boolean isRight = (startPoint.longitude > endPoint.longitude);

                double intercept = getInterception(slope, startPoint);
                // The signs make the subtractions in the loop head toward endPoint. A westward
                // move (isRight) subtracts a positive step from longitude, and a northward move
                // subtracts a negative step from latitude.
                double xMoveDistance = isRight ? getXMoveDistance(slope) :
                        -1 * getXMoveDistance(slope);
                double yMoveDistance = isInverse ? getYMoveDistance(slope) :
                        -1 * getYMoveDistance(slope);

                //暂停后重新开始时，从上一次停下的位置继续
                double tempLatitude = getStartLatitude(startPoint, endPoint);
                double tempLongitude = getStartLongitude(startPoint, endPoint);


                // 在循环体内更新ui
                while (((tempLatitude > endPoint.latitude) == isInverse)
                        && ((tempLongitude > endPoint.longitude) == isRight) && !Thread.currentThread().isInterrupted()) {
                    LatLng newPoint = null;
                    // The vertical and sloped cases record the point and then step, so each posted
                    // point lies within the segment. The horizontal case steps first, so its first
                    // point is already one step in and its last may lie past endPoint.
                    if (slope == Double.MAX_VALUE) {
                        newPoint = new LatLng(tempLatitude, tempLongitude);
                        tempLatitude = tempLatitude - yMoveDistance;
                    } else if (slope != 0) {
                        // Longitude is taken from the line equation, so the point stays on the
                        // segment.
                        newPoint = new LatLng(tempLatitude, (tempLatitude - intercept) / slope);
                        tempLatitude = tempLatitude - yMoveDistance;
                    } else {
                        tempLongitude = tempLongitude - xMoveDistance;
                        newPoint = new LatLng(tempLatitude, tempLongitude);
                    }

                    // Saved on every step before posting, so a pause resumes from the last
                    // computed point.
                    lastLatitude = newPoint.latitude;
                    lastLongitude = newPoint.longitude;

                    // A point at exactly 0,0 is neither posted nor slept on; the loop steps again
                    // at once.
                    if (newPoint.latitude == 0 && newPoint.longitude == 0) {
                        continue;
                    }

                    //在主线程中检查是否靠近屏幕边界、更新进度并移动marker
                    final int position = i - 1;
                    final LatLng point = newPoint;
                    mHandler.post(() -> {
                        nearBoundHook(point);
                        // Distance is measured from startPoint rather than from a resume point, so
                        // progress after a pause picks up where it stopped.
                        progressHook(position, latLngs.size(), Math.hypot(point.latitude - startPoint.latitude,
                                point.longitude - startPoint.longitude), startPoint, endPoint);
                        mMoveMarker.setPosition(point);
                    });

                    try {
                        Thread.sleep(timeInterval);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "moveLooper: ", e);
                        // Sleep clears the interrupt flag when it throws, so it is set again here.
                        // Without this, the loops would keep going after a pause and completion
                        // would be posted.
                        Thread.currentThread().interrupt();
                    }
                }

            }

            // A paused (interrupted) walk does not report completion. Completion is posted to the
            // main thread.
            if (!Thread.currentThread().isInterrupted()) {
                mHandler.post(this::completeHook);
            }
        });


    }

    /**
     * Runs on the main thread through completeHook; the next play then starts from the first
     * point.
     */
    private void playComplete() {
        lastPosition = 0;
        lastLatitude = Double.POSITIVE_INFINITY;
        lastLongitude = Double.POSITIVE_INFINITY;
        isPlaying = false;
    }

    /**
     * onPositionChange is called on the worker thread. onProgress, nearBound and onComplete are
     * called on the main thread.
     */
    public interface TrackListener {
        void onPositionChange(LatLng point);
        /**
         * percent runs from 0 to 1 over the whole track: the segment index plus the part of that
         * segment walked, over the segment count.
         */
        void onProgress(double percent);
        void nearBound(LatLng point);
        void onComplete();

    }

}
