/*
 * Shows one or more images full screen in a swipeable pager, with a "current/total" counter.
 * initView reads the intent to choose the image list, installs an adapter that builds an ImageView
 * for each page and loads its image with Glide, then jumps to the requested page and shows the
 * counter. initEvent keeps the counter in step as the user swipes. The images list is set once in
 * initView and is read afterwards by the adapter and by showIndex, so initView has to run before
 * either of them.
 */
package com.ralrarix.android.VientianeSpace.app.Photo.UI;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.VientianeSpace.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片浏览: "image_type" "image_album" shows "images" from "position", swiping between them;
 * "image_photo" shows the one "path".
 */
@ContentView(R.layout.activity_image_browser)
public class ImageBrowserActivity extends MilanixActivity {
    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.index)
    private TextView index;
    private List<String> images;

    @Override
    @SuppressWarnings("unchecked")
    protected void initView() {
        // Any other type, including a missing extra, falls back to the single "path" image, so the
        // pager then has exactly one page.
        if ("image_album".equals(getIntent().getStringExtra("image_type"))) {
            images = (ArrayList<String>) getIntent().getSerializableExtra("images");
        } else {
            images = Collections.singletonList(getIntent().getStringExtra("path"));
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView photo = new ImageView(ImageBrowserActivity.this);
                // Every page gets the same transition name, "photoView".
                ViewCompat.setTransitionName(photo, "photoView");
                Glide.with(ImageBrowserActivity.this).load(images.get(position)).into(photo);
                container.addView(photo);
                return photo;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // isViewFromObject compares by identity, so the page object is the ImageView
                // itself and can be removed directly.
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the requested index to the page range, and the counter reads the index
        // back from getCurrentItem.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        showIndex(pager.getCurrentItem());
    }

    @Override
    protected void initEvent() {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    @Override
    protected void oberserMsg(String type, JSONObject json) {
    }

    private void showIndex(int position) {
        // Pages are zero-based and the counter is one-based, so page 2 of 5 images shows "3/5".
        index.setText((position + 1) + "/" + images.size());
    }
}
