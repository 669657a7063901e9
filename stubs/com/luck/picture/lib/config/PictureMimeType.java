// Stand-in for PictureSelector 2.x PictureMimeType: media kinds as ints.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    /** 1 image, 2 video, 3 audio, from a mime type such as "image/jpeg". */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) return 2;
        if (pictureType != null && pictureType.startsWith("audio")) return 3;
        return PictureConfig.TYPE_IMAGE;
    }
}
