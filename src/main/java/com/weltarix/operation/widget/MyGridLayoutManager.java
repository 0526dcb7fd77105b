/*
 * Grid layout manager whose vertical scrolling can be switched off at run time:
 * canScrollVertically reports false while the flag is cleared and otherwise defers to the grid's
 * own answer.
 */
package com.weltarix.operation.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 可禁止竖直滚动的 GridLayoutManager
 */
public class MyGridLayoutManager extends GridLayoutManager {

    /**
     * 是否允许滚动
     */
    private boolean isScrollEnabled = true;

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only the vertical answer depends on this flag; horizontal scrolling is unaffected.
     */
    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    /**
     * With a horizontal orientation the superclass already returns false, so the flag only matters
     * for vertical grids.
     */
    @Override
    public boolean canScrollVertically() {
        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return isScrollEnabled && super.canScrollVertically();
    }
}
