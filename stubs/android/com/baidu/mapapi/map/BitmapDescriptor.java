// Stand-in for the Baidu Map SDK's BitmapDescriptor: a marker icon, either a drawable resource id
// or a bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The resource id, or 0 for a descriptor made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap, or null for a descriptor made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
