/*
 * Stand-in for simplecropview's CropCallback: receives the cropped bitmap, or why cropping failed.
 */
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
