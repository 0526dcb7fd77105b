// Stand-in for the Baidu map clusterutil's IconGenerator: draws a content view holding a text
// into a bitmap. The content view sits in a frame that carries the background; makeIcon puts the
// text into the first TextView found in the content view (a plain TextView until setContentView).
package com.baidu.mapapi.clusterutil.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {
    private final FrameLayout container;
    private TextView textView;

    public IconGenerator(Context context) {
        container = new FrameLayout(context);
        setContentView(new TextView(context));
    }

    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView);
        textView = findTextView(contentView);
    }

    public void setTextAppearance(int resId) {
        if (textView != null) {
            textView.setTextAppearance(resId);
        }
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    public Bitmap makeIcon(String text) {
        if (textView != null) {
            textView.setText(text);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(unspecified, unspecified);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
