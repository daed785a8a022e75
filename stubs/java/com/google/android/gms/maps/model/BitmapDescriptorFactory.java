package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

// Stand-in for Google Maps' BitmapDescriptorFactory (Google Play services doesn't run here).
public final class BitmapDescriptorFactory {

    public static final float HUE_MAGENTA = 300.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }
}
