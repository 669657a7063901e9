// Stand-in for PictureSelector 2.x PictureSelectionModel: the chained options; forResult starts PictureSelectorActivity.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final Intent intent;

    PictureSelectionModel(PictureSelector selector, boolean camera) {
        this.selector = selector;
        intent = new Intent(selector.activity, PictureSelectorActivity.class).putExtra("camera_only", camera);
    }

    public PictureSelectionModel theme(int themeStyleId) {
        intent.putExtra("theme", themeStyleId);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int n) {
        intent.putExtra("max", n);
        return this;
    }

    public PictureSelectionModel minSelectNum(int n) {
        intent.putExtra("min", n);
        return this;
    }

    public PictureSelectionModel imageSpanCount(int n) {
        intent.putExtra("span", n);
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        intent.putExtra("single", mode == PictureConfig.SINGLE);
        return this;
    }

    /** Shows a take-photo tile first in the gallery. */
    public PictureSelectionModel isCamera(boolean b) {
        intent.putExtra("camera_tile", b);
        return this;
    }

    public PictureSelectionModel isGif(boolean b) {
        intent.putExtra("gif", b);
        return this;
    }

    public PictureSelectionModel compress(boolean b) {
        intent.putExtra("compress", b);
        return this;
    }

    /** JPEG quality of the compressed copies. */
    public PictureSelectionModel cropCompressQuality(int quality) {
        // PictureSelector applies this quality to cropped output; here it sets the JPEG quality of
        // the compressed copies.
        intent.putExtra("quality", quality);
        return this;
    }

    /** Files under this many KB are not compressed. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        intent.putExtra("min_kb", kb);
        return this;
    }

    // Preview, crop, zoom, sound and sync options: this picker has no such features, so they are accepted and ignored.
    public PictureSelectionModel previewImage(boolean b) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean b) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean b) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean b) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean b) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean b) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean b) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean b) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean b) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean b) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean b) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean b) {
        return this;
    }

    public void forResult(int requestCode) {
        selector.activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the given media full screen, starting at position. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        selector.activity.startActivity(new Intent(selector.activity, PictureExternalPreviewActivity.class)
                .putExtra("theme", intent.getIntExtra("theme", 0)).putExtra("position", position).putExtra("medias", new ArrayList<>(medias)));
    }
}
