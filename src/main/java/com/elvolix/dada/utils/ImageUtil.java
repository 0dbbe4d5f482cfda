package com.elvolix.dada.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /**
     * The bitmap scaled to w x h.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the file at path, halving its size until the bitmap takes at most maxBytes.
     * Null when the file cannot be decoded.
     */
    public static Bitmap getBitmap(String path, int maxBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while ((long) ((options.outWidth + sampleSize - 1) / sampleSize)
                * ((options.outHeight + sampleSize - 1) / sampleSize) * 4 > maxBytes) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The bitmap as a JPEG in Base64 (no line breaks); null for a null bitmap.
     */
    public static String encodeTobase64(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }
}
