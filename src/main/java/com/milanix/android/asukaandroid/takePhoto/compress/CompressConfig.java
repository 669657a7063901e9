/*
 * Serializable so TakePhotoImpl can store it in the saved-state Bundle. Built with Builder: an
 * unset maxPixel (0) means no pixel limit in compress, and an unset qualityCompress (false) skips
 * the quality loop.
 */
package com.milanix.android.asukaandroid.takePhoto.compress;

import java.io.Serializable;

/** Limits of a compressed picture: longest side in pixels and, with quality compression, bytes. */
public class CompressConfig implements Serializable {
    private int maxSize;
    private int maxPixel;
    private boolean qualityCompress;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public boolean isQualityCompress() {
        return qualityCompress;
    }

    public static class Builder {
        /**
         * create returns this same instance, so setters called after create still change it.
         */
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public Builder enableQualityCompress(boolean enable) {
            config.qualityCompress = enable;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
