/*
 * Lets the user pick local photos from a grid, in single or multiple mode, and returns the chosen
 * paths to the caller under EXTRA_PHOTO_RESULT. Callers start it through one of the static
 * helpers, whose extras set multi mode, the preview button, the limit and any preselected paths.
 * PhotoGridAdapter reports through canSelectMore and onSelectionChanged: in single mode a change
 * finishes at once, in multi mode it updates the done and preview buttons. Preview opens
 * LocalPhotosSelectPreviewActivity with request code 1, and its returned list replaces the grid's
 * selection, finishing as well when the preview was confirmed. Only paths whose files exist and
 * are non-empty are returned.
 */
package com.garnevex.chop.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.util.ImageLoader;

import app.util2.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPhotoSelectorActiviy extends BaseActivity implements View.OnClickListener, PhotoGridAdapter.PhotoSelectListener {
    private final String className = LocalPhotoSelectorActiviy.class.getName();
    public static final String EXTRA_IS_MULTI = "EXTRA_IS_MULTI";
    public static final String EXTRA_SELECTED_PHOTO = "EXTRA_SELECTED_PHOTO";

    public static final String EXTRA_IS_PREVIEW = "EXTRA_IS_PREVIEW";

    public static final String EXTRA_MAX_SELECTED_COUNT = "EXTRA_MAX_SELECTED_COUNT";

    public static final String EXTRA_PHOTO_RESULT = "EXTRA_PHOTO_RESULT";
    /**
     * Public and mutable; each new activity copies its current value into maxSelected at
     * construction, and EXTRA_MAX_SELECTED_COUNT overrides it.
     */
    public static int defaultMaxSelected;

    static {
        defaultMaxSelected = 6;
    }

    private GridView gridView;

    private PhotoGridAdapter photoAdapter;
    private Button doneButton, previewButton;
    private List<PhotoFolderLoader.PhotoFolder> photoList;

    private TopTitleView titleView;
    private final int selectType = 1;
    private boolean multiSelect = false;
    private boolean showPreview = false;
    private int maxSelected = defaultMaxSelected;
    private RelativeLayout bottomBar;

    /**
     * Opens in multi mode with preview shown and a limit of choiceCount; a choiceCount of 1 still
     * ends in single mode, see onCreate.
     */
    public static void startMultiSelect(Activity activity, int choiceCount, int requestCode) {
        Intent intent = new Intent(activity, LocalPhotoSelectorActiviy.class);
        intent.putExtra(EXTRA_IS_MULTI, true);
        intent.putExtra(EXTRA_MAX_SELECTED_COUNT, choiceCount);
        intent.putExtra(EXTRA_IS_PREVIEW, true);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Same as startMultiSelect, plus paths to mark as selected once the grid loads.
     */
    public static void startMultiSelectWithSelected(Activity activity, int choiceCount, int requestCode, ArrayList<String> urlList) {
        Intent intent = new Intent(activity, LocalPhotoSelectorActiviy.class);
        intent.putExtra(EXTRA_IS_MULTI, true);
        intent.putExtra(EXTRA_MAX_SELECTED_COUNT, choiceCount);
        intent.putExtra(EXTRA_IS_PREVIEW, true);

        intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTO, urlList);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes no extras, so the screen opens in single mode with preview hidden and the default
     * limit.
     */
    public static void startSelect(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LocalPhotoSelectorActiviy.class);
        activity.startActivityForResult(intent, requestCode);
    }


    public boolean isMultiSelect() {
        return multiSelect;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_selector);

        // Missing extras keep the field defaults: limit defaultMaxSelected, single mode, no
        // preview.
        maxSelected = getIntent().getIntExtra(EXTRA_MAX_SELECTED_COUNT, maxSelected);
        multiSelect = getIntent().getBooleanExtra(EXTRA_IS_MULTI, multiSelect);
        showPreview = getIntent().getBooleanExtra(EXTRA_IS_PREVIEW, showPreview);

        // A limit of one always means single mode, whatever EXTRA_IS_MULTI says, so the first pick
        // finishes the screen.
        if (maxSelected == 1) {
            multiSelect = false;
        }

        initViews();
        loadPhotos();
    }



    private void initViews() {

        gridView = (GridView) findViewById(R.id.gv);

        doneButton = (Button) findViewById(R.id.btn_done);
        // The done label starts with a count of 0; onSelectionChanged rewrites it as the selection
        // changes.
        doneButton.setText(getString(R.string.done) + "(" +0 + ")");
        previewButton = (Button) findViewById(R.id.bt_preview);

        bottomBar = (RelativeLayout) findView(R.id.rl_bottom);
        previewButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);

        if (!showPreview) {
            previewButton.setVisibility(View.GONE);
        }

        if (!multiSelect) {
            doneButton.setVisibility(View.GONE);
        }

        // The bottom bar is hidden only when both of its buttons are; startSelect, for example,
        // hides both, so no bar shows.
        if (previewButton.getVisibility() == View.GONE && doneButton.getVisibility() == View.GONE) {
            bottomBar.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Request code 1 is the one openPreview uses. The returned list replaces the grid's
        // selection whether the preview was confirmed or cancelled; on RESULT_OK the done button's
        // click finishes with it, otherwise the grid is redrawn to show the new marks.
        if (requestCode == 1 && data != null && data.getExtras() != null) {
            ArrayList<String> selected = data.getStringArrayListExtra(LocalPhotosSelectPreviewActivity.EXTRA_PREVIEW_PHOTO_LIST);
            if (selected != null) {
                photoAdapter.setSelectedPhotos(selected);
                if (resultCode == RESULT_OK) {
                    doneButton.performClick();
                } else {
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the image loader's memory cache and asks the VM for a garbage collection when the
        // screen goes away.
        ImageLoader.clearMemoryCache(this);
        System.gc();
    }


    private void loadPhotos() {

        photoList = PhotoFolderLoader.loadFolders(this);
        // With no folders, photoAdapter stays null and the grid has no adapter; getSelectedPhotos
        // and openPreview check for that null.
        if (photoList != null && photoList.size() > 0 ) {
            photoAdapter = new PhotoGridAdapter(this, photoList);

            if (getIntent().hasExtra(EXTRA_SELECTED_PHOTO)) {
                ArrayList<String> currentPhoto = getIntent().getStringArrayListExtra(EXTRA_SELECTED_PHOTO);

                if (currentPhoto != null && currentPhoto.size() > 0) {
                    photoAdapter.setSelectedPhotos(currentPhoto);
                    // Refreshes the done count for a preselection in multiple mode; isSingle is false here.
                    if (multiSelect) {
                        onSelectionChanged(currentPhoto.size(), false);
                    }
                }
            }

            photoAdapter.setPhotoSelectListener(this);
            gridView.setAdapter(photoAdapter);
        }
    }


    // Keeps only selected paths that point to existing, non-empty files
    private List<String> getSelectedPhotos() {
        // The adapter's order is kept; e.g. [a, b, c] where b's file was deleted yields [a, c]. If
        // a check throws, the trace is printed and the paths gathered so far are returned.
        List<String> selectedPhotos = new ArrayList<>();
        List<String> selected = photoAdapter != null ? photoAdapter.getSelectedPhotos() : null;
        try {
            if (selected != null && selected.size() > 0) {
                for (int i = 0; i < selected.size(); i++) {
                    File file = new File(selected.get(i));
                    if (file.exists() && file.length() > 0) {
                        selectedPhotos.add(selected.get(i));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectedPhotos;
    }

    private void finishWithSelection() {
        List<String> selectPhotos = getSelectedPhotos();
        // The error toast stops finishing only when none of the selected paths pass the file check
        // while the adapter still counts some selected, e.g. 2 selected and both files gone; with
        // nothing selected at all, an empty list is returned as the result.
        if (selectPhotos.size() == 0 && photoAdapter != null && selectPhotos.size() != photoAdapter.getSelectedCount()) {

            ToastUtil.show(this, R.string.select_pic_error);
            return;
        }

        Intent intent = new Intent();
        // The cast holds because getSelectedPhotos builds an ArrayList.
        intent.putStringArrayListExtra(EXTRA_PHOTO_RESULT, (ArrayList<String>) selectPhotos);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void openPreview() {

        if (photoAdapter == null) {
            return;
        }
        List<String> selectPhotos = getSelectedPhotos();
        // Same rule as finishWithSelection: preview is refused only when the adapter counts
        // selections but none of their files pass the check.
        if (selectPhotos.size() == 0 && selectPhotos.size() != photoAdapter.getSelectedCount()) {
            ToastUtil.show(this, R.string.select_pic_error);
            return;
        }
        // Starts at page 0 with request code 1, which onActivityResult expects.
        LocalPhotosSelectPreviewActivity.startPreviewForResult(this, selectPhotos, 0, 1);
    }


    @Override
    public void onClick(View view) {

        int btnId = view.getId();
        switch (btnId) {
            case R.id.btn_done:
                finishWithSelection();
                break;

            // Finishes without setting a result, so the caller receives RESULT_CANCELED.
            case R.id.btn_left:
                finish();
                break;
            case R.id.bt_preview:
                openPreview();
                break;
            default:
                break;

        }
    }

    @Override
    public boolean canSelectMore(int selectedCount, boolean isSingle) {
        boolean canSelect = true;
        // Blocks only when isSingle is true and the count has reached the limit; e.g. with a limit
        // of 6 and 6 selected, the max-pictures toast shows and false is returned. With isSingle
        // false every selection passes here.
        if (isSingle && selectedCount >= maxSelected) {
            canSelect = false;
            ToastUtil.showMessage(this, getString(R.string.max_pic, maxSelected));
        }
        return canSelect;
    }

    @Override
    public void onSelectionChanged(int selectCount, boolean isSingle) {
        // In multi mode, done and preview are enabled only while at least one photo is selected,
        // and the done label shows the count, e.g. "(3)"; in single mode any change finishes with
        // the current selection.
        if (multiSelect) {
            if (selectCount > 0) {
                doneButton.setEnabled(true);
                previewButton.setEnabled(true);
            } else {
                doneButton.setEnabled(false);
                previewButton.setEnabled(false);
            }
            doneButton.setText( getString(R.string.done) + "(" + selectCount + ")");

        } else {
            finishWithSelection();
        }
    }
}
