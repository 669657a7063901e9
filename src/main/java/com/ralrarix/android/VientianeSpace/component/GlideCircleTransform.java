/*
 * Glide transformation that draws the source through a shader onto a square bitmap taken from the
 * pool. Only a centred circle is painted, so the rest stays transparent. All instances compare
 * equal and share one cache key, so Glide reuses cached results across them.
 */
package com.ralrarix.android.VientianeSpace.component;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Crops the image to the largest centred circle (avatars). */
public class GlideCircleTransform extends BitmapTransformation {
    private static final String ID = "com.ralrarix.android.VientianeSpace.component.GlideCircleTransform";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        // The side of the square is the shorter edge. Example: 200×100 gives 100.
        int size = Math.min(source.getWidth(), source.getHeight());
        // ARGB_8888 with alpha keeps the area outside the circle transparent.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so its centre lands on the square. For 200×100 the shift is (-50, 0),
        // so the middle 100×100 is drawn.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float r = size / 2f;
        // The circle's centre and radius are both half the side, so it touches all four edges.
        new Canvas(result).drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal because the transform has no settings. hashCode and the disk
        // key depend only on ID.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The cache key is the UTF-8 bytes of ID, so a changed ID invalidates cached circles.
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }
}
