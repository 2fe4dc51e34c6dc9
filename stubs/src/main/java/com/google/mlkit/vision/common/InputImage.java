/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common; its fromBitmap logs through ML Kit's context, which
 * the library's provider sets up and which never starts on this host): a picture handed to a recogniser, with the
 * clockwise turn in degrees that makes it upright.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

import java.util.Objects;

public class InputImage {

    private final Bitmap bitmap;
    private final int rotation;

    private InputImage(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotation) {
        return new InputImage(Objects.requireNonNull(bitmap, "bitmap"), rotation);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRotation() {
        return rotation;
    }
}
