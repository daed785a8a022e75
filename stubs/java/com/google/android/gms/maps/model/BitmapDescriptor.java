package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

// Stand-in for Google Maps' BitmapDescriptor (Google Play services doesn't run here): a marker's
// image, either a bitmap or the default pin in a hue.
public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getHue() {
        return hue;
    }
}
