/*
 * Shows one photo full screen from a path passed through start under EXTRA_PHOTO, with a left
 * button that closes the screen. onCreate binds the views before loading, since loading needs the
 * PhotoView.
 */
package com.garnevex.chop.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.FullScreenBaseActivity;

import app.util.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class PhotoPreviewActivity extends FullScreenBaseActivity implements View.OnClickListener {
    public static final String EXTRA_PHOTO = "EXTRA_PHOTO";

    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_preview);
        initViews();
        loadPhoto();
    }

    private void loadPhoto() {
        // Without the extra, the photo view is left empty.
        if (getIntent().hasExtra(EXTRA_PHOTO)) {
            String currentPhoto = getIntent().getStringExtra(EXTRA_PHOTO);
            ImageLoader.loadWithPlaceholder(this, photoView, currentPhoto, R.drawable.default_loading_small);
        }
    }

    private void initViews() {
        setViewClickListener(R.id.btn_left, this);
        photoView = (PhotoView) findView(R.id.photo_view);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left) {
            finish();

        }

    }

    /**
     * Opens the viewer without expecting a result; the path is passed as is.
     */
    public static void start(Activity activity, String photoPath) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra(EXTRA_PHOTO, photoPath);
        activity.startActivity(intent);
    }

}
