/*
 * Reads the EXIF orientation of an image file and, for 90, 180 or 270 degrees, decodes it, turns
 * the pixels and saves a JPEG copy in the app cache. Every failure along the way returns the
 * untouched path, so callers always get a path back.
 */
package com.ralrarix.android.VientianeSpace.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Camera photos carry their rotation in EXIF; this writes an upright copy. */
public class PhotoBitmapUtils {

    /** The path of an upright copy in the cache folder, or the same path when nothing needs turning. */
    public static String amendRotatePhoto(String path, Context context) {
        int degree = readDegree(path);
        if (degree == 0) {
            return path;
        }
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Turning by 90 or 270 swaps width and height, so a 4000x3000 photo tagged ROTATE_90
        // becomes 3000x4000; the last argument filters while resampling.
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The name comes only from the source file's name, so a later photo with the same name
        // overwrites this copy.
        File out = new File(context.getCacheDir(), "rotated_" + new File(path).getName());
        try (FileOutputStream os = new FileOutputStream(out)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            return path;
        }
        return out.getAbsolutePath();
    }

    private static int readDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Flipped and transposed orientations, and a missing tag, map to 0, so such photos are
            // returned unchanged.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
