// Stand-in for PictureSelector 2.x picker screens: a grid of the images in Pictures/ and DCIM/, or the camera; returns LocalMedia.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    private static final int CAMERA = 909;
    private final List<File> files = new ArrayList<>();
    private final ArrayList<File> selected = new ArrayList<>();
    private String cameraPath;
    private boolean cameraOnly, cameraTile, single;
    private int max;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent in = getIntent();
        if (in.getIntExtra("theme", 0) != 0) setTheme(in.getIntExtra("theme", 0));
        super.onCreate(savedInstanceState);
        cameraOnly = in.getBooleanExtra("camera_only", false);
        cameraTile = in.getBooleanExtra("camera_tile", true);
        single = in.getBooleanExtra("single", false);
        max = single ? 1 : in.getIntExtra("max", 9);
        if (savedInstanceState != null) cameraPath = savedInstanceState.getString("cameraPath");
        if (cameraOnly) {
            if (savedInstanceState == null) takePhoto();
            return;
        }
        // Files are found by walking Pictures/ and DCIM/ to a depth of 4, while PictureSelector
        // queries MediaStore.
        for (String dir : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            scan(Environment.getExternalStoragePublicDirectory(dir), 0, in.getBooleanExtra("gif", false));
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        setContentView(buildGrid(in.getIntExtra("span", 4)));
    }

    private void scan(File dir, int depth, boolean gif) {
        File[] list = dir == null || depth > 4 ? null : dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            String n = f.getName().toLowerCase();
            if (f.isDirectory() && !n.startsWith(".")) scan(f, depth + 1, gif);
            else if (n.matches(".+\\.(jpe?g|png|webp|bmp)") || gif && n.endsWith(".gif")) files.add(f);
        }
    }

    private View buildGrid(final int span) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int min = getIntent().getIntExtra("min", 0);
                if (selected.size() < Math.max(1, min)) {
                    Toast.makeText(PictureSelectorActivity.this, "至少选择" + Math.max(1, min) + "张图片", Toast.LENGTH_SHORT).show();
                } else finishWith(selected);
            }
        });
        bar.addView(cancel);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(done);
        root.addView(bar);
        final int side = getResources().getDisplayMetrics().widthPixels / span;
        GridView grid = new GridView(this);
        grid.setNumColumns(span);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size() + (cameraTile ? 1 : 0);
            }

            @Override
            public File getItem(int position) {
                return cameraTile ? position == 0 ? null : files.get(position - 1) : files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = new FrameLayout(PictureSelectorActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
                File f = getItem(position);
                TextView mark = new TextView(PictureSelectorActivity.this);
                mark.setGravity(Gravity.CENTER);
                if (f == null) {
                    mark.setText("拍照");
                    cell.setBackgroundColor(Color.DKGRAY);
                } else {
                    ImageView iv = new ImageView(PictureSelectorActivity.this);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(iv, new FrameLayout.LayoutParams(side, side));
                    Glide.with(PictureSelectorActivity.this).load(f).into(iv);
                    int i = selected.indexOf(f);
                    if (i >= 0) {
                        mark.setText(String.valueOf(i + 1));
                        mark.setBackgroundColor(0x88000000);
                    }
                }
                mark.setTextColor(Color.WHITE);
                cell.addView(mark, new FrameLayout.LayoutParams(side, side));
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = (File) adapter.getItem(position);
                if (f == null) takePhoto();
                else if (single) finishWith(Collections.singletonList(f));
                else if (!selected.remove(f)) {
                    if (selected.size() < max) selected.add(f);
                    else Toast.makeText(PictureSelectorActivity.this, "你最多可以选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                }
                refresh();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        refresh();
        return root;
    }

    private void refresh() {
        done.setText("完成(" + selected.size() + "/" + max + ")");
        adapter.notifyDataSetChanged();
    }

    private void takePhoto() {
        File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraPath = photo.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, CAMERA);
        } else {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            if (cameraOnly) finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERA) return;
        File photo = cameraPath == null ? null : new File(cameraPath);
        boolean ok = resultCode == RESULT_OK && photo != null && photo.length() > 0;
        if (cameraOnly) {
            if (ok) finishWith(Collections.singletonList(photo));
            else finish();
        } else if (ok) {
            files.add(0, photo);
            if (single) finishWith(Collections.singletonList(photo));
            else if (selected.size() < max) selected.add(photo);
            refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    /** Builds the LocalMedia list (compressing when asked) off the main thread, then returns it. */
    private void finishWith(final List<File> picks) {
        final Intent in = getIntent();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LocalMedia> result = new ArrayList<>();
                for (File f : picks) {
                    String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase();
                    LocalMedia media = new LocalMedia(f.getAbsolutePath(), "image/" + (ext.equals("jpg") ? "jpeg" : ext));
                    if (in.getBooleanExtra("compress", false) && !ext.equals("gif")
                            && f.length() > in.getIntExtra("min_kb", 100) * 1024L) {
                        compress(media, f, in.getIntExtra("quality", 90));
                    }
                    result.add(media);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
                        finish();
                    }
                });
            }
        }).start();
    }

    private void compress(LocalMedia media, File f, int quality) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1600) o.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), o);
        if (bitmap == null) return;
        File out = new File(getCacheDir(), "compress_" + System.nanoTime() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)) {
                media.setCompressPath(out.getAbsolutePath());
                media.setCompressed(true);
            }
        } catch (Exception e) {
            out.delete();
        } finally {
            bitmap.recycle();
        }
    }
}
