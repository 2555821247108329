package com.jalrinia.android.tracker.iam.view.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtility {

    /**
     * Decodes an image file to fit a box of width x height pixels, keeping its aspect ratio: the
     * whole image inside the box when centerInside, otherwise covering the box. The file is decoded
     * sampled down by a power of two that stays above the final size, then scaled to it. A height or
     * width of 0 or less means no scaling. Returns null when the file is missing or not an image.
     */
    public static Bitmap decodeFile(File file, int height, int width, boolean centerInside) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        boolean scale = height > 0 && width > 0;
        if (scale) {
            float ratio = scaleRatio(options.outWidth, options.outHeight, width, height, centerInside);
            options.inSampleSize = 1;
            while (options.inSampleSize * 2 * ratio <= 1) {
                options.inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null || !scale) {
            return bitmap;
        }

        float ratio = scaleRatio(bitmap.getWidth(), bitmap.getHeight(), width, height, centerInside);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    private static float scaleRatio(int imageWidth, int imageHeight, int width, int height, boolean centerInside) {
        float widthRatio = (float) width / imageWidth;
        float heightRatio = (float) height / imageHeight;
        return centerInside ? Math.min(widthRatio, heightRatio) : Math.max(widthRatio, heightRatio);
    }
}
