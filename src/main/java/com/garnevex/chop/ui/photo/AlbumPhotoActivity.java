/*
 * Shows a list of image paths in a swipeable pager with a "current/total" counter, starting at a
 * page chosen by the caller. The caller supplies everything inside a nested bundle under "BUNDLE":
 * the paths, a load mode and the start index. Each page inflates a PhotoView and either loads a
 * small image directly or, in any other mode, preloads through a Glide target that shows a
 * progress bar while loading and hides it on success or failure. Page changes keep the counter in
 * step.
 */
package com.garnevex.chop.ui.photo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;

import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.util.ImageLoader;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class AlbumPhotoActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Read once from the intent; null or empty leaves the pager without an adapter, so nothing is
     * shown.
     */
    private ArrayList<String> photoPaths;
    private PreferenceStore prefs;
    private int currentIndex;
    private TextView photoCountText;
    private Button topLeftButton, topRightButton;

    /**
     * Start page index, read from "RESULT_ID".
     */
    private int resultId;
    /**
     * 1 selects ImageLoader.loadSmall; any other value uses the progress-tracking preload path.
     */
    private int loadMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window.setStatusBarColor exists only from API 21, so older versions keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) { // 5.0
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.common_black));
        }

        prefs = SessionResolver.getSession(this);
        setContentView(R.layout.activity_album_photo);

        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // All three values live in a nested bundle rather than as top-level extras; a missing int
        // key reads as 0, which means the preload path and the first page.
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        photoPaths = bundle.getStringArrayList("INTENT_TYPE");
        loadMode = bundle.getInt("NUM");
        resultId = bundle.getInt("RESULT_ID");

    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.albumGallery);
        photoCountText = (TextView) findViewById(R.id.photos_number);
        if (photoPaths != null && photoPaths.size() > 0) {
            viewPager.setAdapter(new PhotoPagerAdapter());
            viewPager.addOnPageChangeListener(new PhotoPageChangeListener());
            // ViewPager clamps the requested item to the page range, so with 5 photos a start
            // index of 9 opens page 4 and the counter reads "5/5"; that is why the counter is
            // built from getCurrentItem rather than resultId.
            viewPager.setCurrentItem(resultId);
            updatePhotoCount(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void updatePhotoCount(int index) {
        // The index only gates the update; the text comes from the pager's current item, e.g.
        // current item 2 of 5 photos shows "3/5".
        if (photoPaths != null && photoPaths.size() > index) {
            photoCountText.setText((viewPager.getCurrentItem() + 1) + "/" + photoPaths.size());
        }
    }

    final class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoPaths == null ? 0 : photoPaths.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by their own root view, since instantiateItem returns the view it
            // adds.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged
            // instead of reusing them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
             View view = View.inflate(AlbumPhotoActivity.this, R.layout.album_photo_item, null);
            ProgressBar pgsProgressBar = (ProgressBar) view.findViewById(R.id.pgb_loader_image);
            PhotoView pvPhotoView = (PhotoView) view.findViewById(R.id.iv_photos);
            pvPhotoView.setVisibility(View.VISIBLE);

            // The page's progress bar is stored on the PhotoView under the progress bar's id so
            // PhotoLoadTarget, which only holds the image view, can find it.
            pvPhotoView.setTag(R.id.pgb_loader_image, pgsProgressBar);

            if (photoPaths != null && photoPaths.size() > 0) {// 判断源数据是否有内容

                // loadSmall gets no progress callback, so in this mode the progress bar is never
                // toggled here.
                if (loadMode == 1) {
                    ImageLoader.loadSmall(AlbumPhotoActivity.this, pvPhotoView, photoPaths.get(position));
                } else {
                    ImageLoader.preloadImage(AlbumPhotoActivity.this, photoPaths.get(position), new PhotoLoadTarget(pvPhotoView));

                }

            }
            container.addView(view);
            return view;

        }

        /**
         * Glide target that sets the loaded image and toggles the progress bar tagged onto its
         * view; view is the image view field inherited from Glide's ViewTarget.
         */
        private class PhotoLoadTarget extends ImageViewTarget {
            public PhotoLoadTarget(ImageView view) {
                super(view);
            }

            @Override
            protected void setResource(Object resource) {
                // Only Drawable results are applied; other resource types leave the view
                // unchanged.
                if (resource instanceof Drawable) {
                    setDrawable((Drawable) resource);
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);

                // The progress bar is fetched from the tag on each callback: shown when loading
                // starts, hidden again on failure or when the image is ready.
                if (view != null) {
                    ProgressBar progress = (ProgressBar) view.getTag(R.id.pgb_loader_image);
                    if (progress != null) {
                        progress.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);

                if (view != null) {
                    ProgressBar progress = (ProgressBar) view.getTag(R.id.pgb_loader_image);
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onResourceReady(Object resource, GlideAnimation loadResult) {
                super.onResourceReady(resource, loadResult);
                if (view != null) {
                    ProgressBar progress = (ProgressBar) view.getTag(R.id.pgb_loader_image);
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }

            }

        }
    }

    class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            updatePhotoCount(arg0);
            // currentIndex mirrors the selected page.
            currentIndex = arg0;

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

}
