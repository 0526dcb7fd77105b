// Stand-in for the Baidu map clusterutil's SquareTextView: a TextView as wide as it is high (the
// larger of its measured sides).
package com.baidu.mapapi.clusterutil.ui;

import android.content.Context;
import android.widget.TextView;

public class SquareTextView extends TextView {
    public SquareTextView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }
}
