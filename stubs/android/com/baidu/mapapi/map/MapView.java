// Stand-in for the Baidu Map SDK's MapView: a plain view (it draws only its background) holding
// one BaiduMap. Every touch goes to the map's OnMapTouchListener; a tap (down and up without
// moving past the touch slop) also clicks the marker shown nearest to it within 24 dp.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static final float HIT_RADIUS_DP = 24f;

    private final BaiduMap map = new BaiduMap(this);
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    // No controls are drawn, so there is nothing to show or hide.
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean tap = false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            tap = Math.hypot(event.getX() - downX, event.getY() - downY) <= slop;
        }
        map.onTouch(event, tap, HIT_RADIUS_DP * getResources().getDisplayMetrics().density);
        return true;
    }

    // The map keeps no state to save and runs nothing in the background, so the lifecycle calls
    // have nothing to do.
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
