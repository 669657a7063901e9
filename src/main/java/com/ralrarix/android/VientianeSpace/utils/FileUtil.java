/*
 * Shows a two-item sheet (camera or album) and routes the choice. The camera either calls the
 * TakePhoto base's take method or, when the CAMERA permission is missing, requests it first. The
 * album, and the head-image camera, go through PickActivity. PickActivity launches the system
 * picker or camera, turns the returned URIs into file paths and delivers them by one of three
 * channels chosen from its extras: a square crop when EXTRA_OUTPUT is set, a RefreshSender message
 * when EXTRA_TYPE is set, otherwise an activity result.
 */
package com.ralrarix.android.VientianeSpace.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixTakePhotoActivity;
import com.milanix.android.asukaandroid.MilanixTakePhotoFragment;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog.IosDialog;
import com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog.OnSheetMyItemClickListner;
import com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog.SheetItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The photo source chooser ("拍照" / "从相册选择"). A camera photo comes back through the
 * TakePhoto base's takeSuccess(path). Album picks come back as an activity result with
 * "select_result" (activities), as a RefreshSender message {type, images} (fragments: "sale_pic"
 * for the buy form layout, "sale_pic2" for the sale form layout, "user_bg" for the profile
 * background), or, for the head-image crop, as result 12 with "PHOTOS" = [outputPath].
 */
public class FileUtil {
    /** Album pick for an activity; any code but 1 (trouble type) and 12 (crop). */
    public static final int REQUEST_SELECT = 0x21;
    /**
     * Used both as the request code of the crop pick and as the code of the camera permission
     * request made for it, so both replies reach the activity under 12.
     */
    public static final int REQUEST_CROP = 12;
    /** The TakePhoto bases take the photo again when this request is granted. */
    private static final int REQUEST_CAMERA_PERMISSION = 99;
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * The id given to the camera sheet item; any other choice is treated as the album.
     */
    private static final int CAMERA_ITEM = 1;

    public static void showSelectDialog(final MilanixTakePhotoActivity activity, String s, final int maxCount) {
        chooser(activity, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                // No type or output extra is set here, so PickActivity returns the paths to this
                // activity as "select_result".
                if (which != CAMERA_ITEM) {
                    activity.startActivityForResult(PickActivity.intent(activity, maxCount), REQUEST_SELECT);
                } else if (cameraGranted(activity)) {
                    activity.takePic();
                } else {
                    ActivityCompat.requestPermissions(activity, CAMERA, REQUEST_CAMERA_PERMISSION);
                }
            }
        });
    }

    public static void showSelectDialog(final MilanixTakePhotoFragment fragment, String s, final int maxCount) {
        // The message type depends on which form layout the fragment shows; see formType.
        fragmentChooser(fragment, maxCount, formType(fragment), fragment::takePic);
    }

    /** Head image: either source, cut to a centred square and written to outputPath. */
    public static void showSelectDialogForCrop(final MilanixTakePhotoActivity activity, String currentImageUrl, final String outputPath) {
        chooser(activity, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                boolean camera = which == CAMERA_ITEM;
                // Without the permission, only the request is made and this sheet choice ends
                // here.
                if (camera && !cameraGranted(activity)) {
                    ActivityCompat.requestPermissions(activity, CAMERA, REQUEST_CROP);
                    return;
                }
                // Unlike the other entries, both sources go through PickActivity with a single
                // picture, and the output extra makes it crop before returning.
                activity.startActivityForResult(PickActivity.intent(activity, 1)
                        .putExtra(PickActivity.EXTRA_CAMERA, camera)
                        .putExtra(PickActivity.EXTRA_OUTPUT, outputPath), REQUEST_CROP);
            }
        });
    }

    /** Profile background: a cropped camera photo (takeSuccess), or album pictures as "user_bg". */
    public static void showSelectDialogClip(final MilanixTakePhotoFragment fragment, String currentImageUrl, final int count) {
        // Album pictures are sent under "user_bg" whatever form the fragment shows, unlike
        // showSelectDialog.
        fragmentChooser(fragment, count, "user_bg", fragment::takePicAndCrop);
    }

    /** Album pictures go out as the RefreshSender message type; the camera runs take once granted. */
    private static void fragmentChooser(final MilanixTakePhotoFragment fragment, final int max, final String type, final Runnable take) {
        chooser(fragment.getContext(), new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                if (which != CAMERA_ITEM) {
                    // startActivity is used, not startActivityForResult, because the type extra
                    // makes PickActivity deliver through RefreshSender, so the fragment gets no
                    // activity result.
                    fragment.startActivity(PickActivity.intent(fragment.getContext(), max)
                            .putExtra(PickActivity.EXTRA_TYPE, type));
                } else if (cameraGranted(fragment.getContext())) {
                    take.run();
                } else {
                    // The pending take is stored before the fragment's own requestPermissions
                    // call, whose reply arrives at the fragment rather than at its activity.
                    fragment.takeOnGrant = take;
                    fragment.requestPermissions(CAMERA, REQUEST_CAMERA_PERMISSION);
                }
            }
        });
    }

    private static void chooser(Context context, OnSheetMyItemClickListner listener) {
        ArrayList<SheetItem> items = new ArrayList<>();
        // The camera entry carries CAMERA_ITEM, which each listener matches; the album entry
        // carries 2.
        items.add(new SheetItem("拍照", CAMERA_ITEM));
        items.add(new SheetItem("从相册选择", 2));
        IosDialog dialog = new IosDialog(context);
        dialog.setSheetItems(items, listener);
        dialog.show();
    }

    private static boolean cameraGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** The sale forms (layout fragment_sale) wait for "sale_pic2", the buy forms for "sale_pic". */
    static String formType(Fragment fragment) {
        // Reads the layout id from the fragment's @ContentView and compares its resource entry
        // name. A fragment annotated with R.layout.fragment_sale gets "sale_pic2"; any other
        // layout, or no annotation, gets "sale_pic".
        ContentView cv = fragment.getClass().getAnnotation(ContentView.class);
        boolean sale = cv != null && "fragment_sale".equals(fragment.getResources().getResourceEntryName(cv.value()));
        return sale ? "sale_pic2" : "sale_pic";
    }

    /**
     * Runs the system album (or camera), turns what it returns into local file paths, at most
     * EXTRA_MAX of them, and hands them on as FileUtil describes.
     */
    public static class PickActivity extends Activity {
        static final String EXTRA_MAX = "max";
        static final String EXTRA_TYPE = "type";
        static final String EXTRA_OUTPUT = "output";
        static final String EXTRA_CAMERA = "camera";
        private static final int PICK = 1;
        private static final int CAPTURE = 2;
        /**
         * Where the camera writes its photo; kept across recreation, since the activity can be
         * destroyed while the camera app is in front.
         */
        private File captureFile;

        static Intent intent(Context context, int max) {
            return new Intent(context, PickActivity.class).putExtra(EXTRA_MAX, max);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated instance only restores captureFile and does not relaunch the picker; the
            // pending result still reaches onActivityResult.
            if (savedInstanceState != null) {
                String capture = savedInstanceState.getString("capture");
                captureFile = capture == null ? null : new File(capture);
                return;
            }
            if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
                // The file name carries the current time, and the FileProvider URI with a write
                // grant lets the camera app write into this app's cache folder.
                captureFile = new File(getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
                Uri uri = FileProvider.getUriForFile(this, "com.ralrarix.android.VientianeSpace.provider", captureFile);
                start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), CAPTURE);
            } else {
                // Multiple selection is offered only when more than one picture is allowed.
                start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max() > 1), PICK);
            }
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (captureFile != null) {
                outState.putString("capture", captureFile.getAbsolutePath());
            }
        }

        private int max() {
            // Defaults to 1 when the extra is missing.
            return getIntent().getIntExtra(EXTRA_MAX, 1);
        }

        private void start(Intent intent, int requestCode) {
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可用的相册或相机", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ArrayList<String> paths = new ArrayList<>();
            if (resultCode == RESULT_OK) {
                // A capture counts only when the camera actually wrote bytes to the file.
                if (requestCode == CAPTURE && captureFile != null && captureFile.length() > 0) {
                    paths.add(captureFile.getAbsolutePath());
                } else if (requestCode == PICK && data != null) {
                    ClipData clip = data.getClipData();
                    if (clip != null) {
                        // The limit counts paths actually added: with max 3 and five picks where
                        // the second cannot be read, items 1, 3 and 4 are kept.
                        for (int i = 0; i < clip.getItemCount() && paths.size() < max(); i++) {
                            addPath(paths, clip.getItemAt(i).getUri());
                        }
                    } else {
                        addPath(paths, data.getData());
                    }
                }
            }
            // An empty result delivers nothing, and since setResult is not called, the caller sees
            // RESULT_CANCELED.
            if (!paths.isEmpty()) {
                deliver(paths);
            }
            finish();
        }

        private void deliver(ArrayList<String> paths) {
            String output = getIntent().getStringExtra(EXTRA_OUTPUT);
            String type = getIntent().getStringExtra(EXTRA_TYPE);
            // output wins over type: the first path, after PhotoBitmapUtils.amendRotatePhoto, is
            // cropped into output, and a failed crop leaves the result unset.
            if (output != null) {
                if (cropSquare(PhotoBitmapUtils.amendRotatePhoto(paths.get(0), this), output)) {
                    ArrayList<String> photos = new ArrayList<>();
                    photos.add(output);
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("PHOTOS", photos));
                }
            } else if (type != null) {
                JSONObject message = new JSONObject();
                message.put("type", type);
                message.put("images", paths);
                // This channel sets no activity result; the paths travel only in the message.
                RefreshSender.getInstances().sendMessage(message.toJSONString());
            } else {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
            }
        }

        /** A file:// path as it is; other content is copied into the cache folder. */
        private void addPath(ArrayList<String> paths, Uri uri) {
            if (uri == null) {
                return;
            }
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
                return;
            }
            // The time plus the current count keeps names distinct when several copies are made in
            // the same millisecond.
            File copy = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                if (in == null) {
                    return;
                }
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                paths.add(copy.getAbsolutePath());
            } catch (IOException e) {
                // A failed read removes the partial copy, and that URI is skipped.
                copy.delete();
            }
        }

        private static boolean cropSquare(String source, String output) {
            Bitmap bitmap = BitmapFactory.decodeFile(source);
            if (bitmap == null) {
                return false;
            }
            // Takes the largest centred square: a 4000x3000 bitmap gives size 3000 and offset
            // (500, 0).
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
            File out = new File(output);
            if (out.getParentFile() != null) {
                // Parent folders of output are created first so the stream can open.
                out.getParentFile().mkdirs();
            }
            try (OutputStream os = new FileOutputStream(out)) {
                // Written as JPEG at quality 90; the method returns whatever compress reports.
                return square.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } catch (IOException e) {
                return false;
            }
        }
    }
}
