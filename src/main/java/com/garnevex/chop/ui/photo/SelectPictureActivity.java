/*
 * Shows a bottom sheet of picture actions (take a photo, pick from the album, an optional extra
 * action, cancel) and returns the chosen image paths to the calling activity through the result
 * intent. Callers start it with one of the static helpers; the boolean and count extras they set
 * are read once in onCreate and then steer every later branch. Each button checks runtime
 * permissions first, then launches the camera or the local photo selector with its own request
 * code. onActivityResult either returns those paths at once or, in portrait and cover mode, passes
 * one photo on to cropping or SetPortraitActivity before returning the final path. The pending
 * camera file path is the only state that must survive recreation, so it is saved and restored
 * with the instance state.
 */
package com.garnevex.chop.ui.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.crop.ImageCropper;
import com.garnevex.chop.ui.user.SetPortraitActivity;

import app.session.PreferenceStore;
import app.chop.helper.SessionResolver;
import app.util.BitmapUtils;
import app.util.DialogHelper;

import app.util2.CacheDirUtil;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 弹出事件选择照片获取路径
 */
public class SelectPictureActivity extends BaseActivity implements View.OnClickListener {

    public final static int REQUEST_SINGLE = 1;
    public final static int REQUEST_MULTI = 2;
    public final static int REQUEST_DEFAULT = 8888;

    /**
     * Request codes for activities this screen launches itself; onActivityResult tells the flows
     * apart by them, so they must not clash with each other or with ImageCropper.REQUEST_CROP.
     */
    public final static int REQUEST_CAMERA = 113;
    public final static int REQUEST_ALBUM = 114;
    public final static int REQUEST_PORTRAIT_CAMERA = 115;
    public final static int REQUEST_PORTRAIT_PICK = 116;
    public final static int REQUEST_SET_PORTRAIT = 119;

    public final static String EXTRA_SET_PORTRAIT = "SET_PORTRAIT";
    public final static String EXTRA_SET_COVER = "SET_COVER";
    public final static String EXTRA_SET_SHOW_PICTURE = "SET_SHOW_PICTURE";

    public final static String EXTRA_PHOTO_RESULT = "EXTRA_PHOTO_RESULT";
    public final static String EXTRA_PORTRAIT_FILE_PATH = "PORTRAIT_FILE_PATH";
    public final static String EXTRA_SELECTED_PHOTO = "EXTRA_SELECTED_PHOTO";
    public final static String EXTRA_MAX_PIC_COUNT = "MAXPICCOUNT";
    public final static String EXTRA_FROM = "EXTRA_FROM";

    /**
     * Codes for runtime permission requests, matched in onRequestPermissionsResult; the third one
     * marks the second step of the camera flow, where only storage is still missing.
     */
    private final static int PERMISSION_REQUEST_STORAGE = 11;
    private final static int PERMISSION_REQUEST_CAMERA = 12;
    private final static int PERMISSION_REQUEST_STORAGE_FOR_CAMERA = 13;

    private PreferenceStore loadingDialog;
    private TextView takePhotoButton, albumButton, cancelButton;
    /**
     * Absolute path of the file the camera app is asked to write to; it is set before launching
     * the camera and read back when the camera result arrives.
     */
    private String cameraFilePath;
    /**
     * Portrait mode limits the album to single selection and sends the one picked photo through
     * handlePickedPhoto instead of returning it directly.
     */
    private boolean isPortrait = false;
    /**
     * Only takes effect together with isPortrait, and then makes the picked photo go to the
     * cropper instead of SetPortraitActivity.
     */
    private boolean isCover = false;
    private boolean showPictureOption = false;

    /**
     * Kept at the selector's default unless the caller passes a positive count, because
     * startSelectFull omits the extra when maxCount is 0 or less.
     */
    private int maxPictureCount = LocalPhotoSelectorActiviy.defaultMaxSelected;

    public static void startPortrait(Activity context, int request) {
        startPortraitWithOption(context, request, false);
    }

    public static void startPortraitWithOption(Activity context, int request, boolean showPicture) {
        Intent intent = new Intent(context, SelectPictureActivity.class);
        intent.putExtra(EXTRA_SET_PORTRAIT, true);
        intent.putExtra(EXTRA_SET_COVER, false);
        intent.putExtra(EXTRA_SET_SHOW_PICTURE, showPicture);
        context.startActivityForResult(intent, request);
    }

    /**
     * Cover mode also sets the portrait flag, so it reuses the single-photo portrait flows and
     * differs only at handlePickedPhoto, where it crops the photo.
     */
    public static void startCover(Activity context, int request) {
        Intent intent = new Intent(context, SelectPictureActivity.class);
        intent.putExtra(EXTRA_SET_PORTRAIT, true);
        intent.putExtra(EXTRA_SET_COVER, true);
        context.startActivityForResult(intent, request);
    }

    public static void startSelect(Activity context) {
        SelectPictureActivity.startSelectWithMax(context, REQUEST_DEFAULT, 0);
    }

    public static void startSelectWithRequest(Activity context, int requestCode) {
        SelectPictureActivity.startSelectWithMax(context, REQUEST_DEFAULT, 0);
    }

    /**
     * A maxCount of 0 means "use the selector default", since no count extra is written for it.
     */
    public static void startSelectWithMax(Activity context, int requestCode, int maxCount) {
        startSelectFull(context, requestCode, maxCount, null);
    }

    public static void startSelectWithSelection(Activity context, int requestCode,
            List<String> selectedPhotoIds) {
        startSelectFull(context, requestCode, 0, selectedPhotoIds);
    }

    /**
     * The selected ids are cast to ArrayList for the intent extra, so callers must pass an
     * ArrayList or null; a null list leaves the extra out, and openAlbum then starts a plain
     * multi-select.
     */
    public static void startSelectFull(Activity context, int requestCode, int maxCount,
            List<String> selectedPhotoIds) {
        Intent intent = new Intent(context, SelectPictureActivity.class);
        intent.putExtra(EXTRA_SET_PORTRAIT, false);
        if (maxCount > 0) {
            intent.putExtra(EXTRA_MAX_PIC_COUNT, maxCount);
        }
        if (selectedPhotoIds != null) {
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTO, (ArrayList<String>) selectedPhotoIds);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older releases skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.dialog_bottom);
        loadingDialog = SessionResolver.getSession(this);
        // Extras missing from the intent fall back to the field defaults, so a plain start is the
        // non-portrait multi-select mode.
        isPortrait = getIntent().getBooleanExtra(EXTRA_SET_PORTRAIT, isPortrait);
        isCover = getIntent().getBooleanExtra(EXTRA_SET_COVER, isCover);
        showPictureOption = getIntent().getBooleanExtra(EXTRA_SET_SHOW_PICTURE, false);
        maxPictureCount = getIntent().getIntExtra(EXTRA_MAX_PIC_COUNT,
                LocalPhotoSelectorActiviy.defaultMaxSelected);

        initViews();
    }

    private void initViews() {
        takePhotoButton = (TextView) findView(R.id.btn_one);
        takePhotoButton.setOnClickListener(this);
        takePhotoButton.setText(getString(R.string.bt_photograph));

        albumButton = (TextView) findView(R.id.btn_two);
        albumButton.setOnClickListener(this);
        albumButton.setText(getString(R.string.bt_select_from_album));

        // The third button and its divider are shown only when the caller asked for it; otherwise
        // they keep the layout's visibility and get no click listener.
        if (showPictureOption) {
            TextView button = (TextView) findView(R.id.btn_three);
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
            button.setText(getString(R.string.bt_save_picture));
            findViewById(R.id.split_three).setVisibility(View.VISIBLE);
        }

        cancelButton = (TextView) findView(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch reads grantResults by position, in the same order as the permission array
        // passed to the matching requestPermissions call.
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    ToastUtil.show(this, R.string.allow_to_accessstorge);
                }
                break;
            case PERMISSION_REQUEST_CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera was granted but storage was not, so openCameraWithPermission checks
                    // storage again and either asks for it alone or shows the explanation dialog.
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        openCameraWithPermission();
                    }
                } else {
                    ToastUtil.show(this, R.string.allow_to_accesscamera);
                }
                break;
            case PERMISSION_REQUEST_STORAGE_FOR_CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ToastUtil.show(this, R.string.allow_to_accesscamera);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_two) {
            if (ActivityCompat.checkSelfPermission(SelectPictureActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When the system would show a rationale (the user denied before), an explanation
                // dialog is shown instead of asking again; otherwise the system prompt is
                // requested.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(SelectPictureActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(SelectPictureActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
                } else {
                    new DialogHelper(SelectPictureActivity.this).setCancelable(false).showDialog(getString(R.string.allow_to_accessstorge), null);
                }
            } else {
                openAlbum();
            }
        } else if (id == R.id.btn_one) {
            // Checks first that some app can handle the capture intent, so a device without a
            // camera app gets a toast instead of a failed launch.
            if (isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                if (ActivityCompat.checkSelfPermission(SelectPictureActivity.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(SelectPictureActivity.this, Manifest.permission.CAMERA)) {
                        // Asks for camera and storage in one prompt; the result handler expects
                        // CAMERA at index 0 and storage at index 1.
                        ActivityCompat.requestPermissions(SelectPictureActivity.this,
                                new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CAMERA);
                    } else {
                        new DialogHelper(this).setCancelable(false).showDialog(getString(R.string.allow_to_accesscamera), null);
                    }
                } else {
                    openCameraWithPermission();
                }
            } else {
                ToastUtil.show(this, R.string.fail_take_photo);
            }
        } else if (id == R.id.btn_three) {
            // The extra action returns no picture, only a flag telling the caller that this option
            // was chosen.
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SET_SHOW_PICTURE, true);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.btn_cancel) {
            finish();
        }
    }

    /**
     * Second step of the camera flow: camera access is already granted here, and storage is
     * checked because the photo is written to external storage before it is used.
     */
    private void openCameraWithPermission() {
        if (ActivityCompat.checkSelfPermission(SelectPictureActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(SelectPictureActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(SelectPictureActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE_FOR_CAMERA);
            } else {
                new DialogHelper(this).setCancelable(false).showDialog(getString(R.string.allow_to_accessstorge), null);
            }
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        // createImageFile returns null when the file cannot be created, and then nothing is
        // launched and the sheet stays open.
        final File newFile = createImageFile();
        if (newFile != null) {
            // The path is stored before launching because the camera returns only a result code,
            // not the file location.
            cameraFilePath = newFile.getAbsolutePath();
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(newFile));
                // Portrait and cover captures use their own code so the result goes into cropping
                // or portrait setup instead of being returned directly.
                if (isPortrait) {
                    startActivityForResult(intent, REQUEST_PORTRAIT_CAMERA);
                } else {
                    startActivityForResult(intent, REQUEST_CAMERA);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private File createImageFile() {
        // createTempFile appends generated characters between this prefix and ".jpg", so two
        // captures with the same time text still get different names.
        String imageFileName = "IMG_" + DateTimeUtil.currentTimeText();
        String savePath = BitmapUtils.getStoragePath(this, R.id.default_application_sdpath);
        File image = null;
        try {
            // The storage directory must already exist; on an IOException the method logs it and
            // returns null.
            image = File.createTempFile(imageFileName, ".jpg",
                    new File(savePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Indicates whether the specified action can be used as an intent. This
     * method queries the package manager for installed packages that can
     * respond to an intent with the specified action. If no suitable package is
     * found, this method returns false.
     *
     * @param context The application's environment.
     * @param action  The Intent action to check for availability.
     * @return True if an Intent with the specified action can be sent and
     * responded to, false otherwise.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        @SuppressWarnings("deprecation") final List<ResolveInfo> list = packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A non-empty match list means at least one activity handles the action as a default
        // intent.
        return list.size() > 0;
    }

    private void openAlbum() {
        // Portrait and cover modes open the selector for one photo; the other modes pass the
        // maximum count and any preselected ids.
        if (isPortrait) {
            LocalPhotoSelectorActiviy.startSelect(this, REQUEST_PORTRAIT_PICK);
        } else {
            boolean needCheckSelected = getIntent().hasExtra(EXTRA_SELECTED_PHOTO);
            ArrayList<String> selectedList = null;
            if (needCheckSelected) {
                selectedList = getIntent().getStringArrayListExtra(EXTRA_SELECTED_PHOTO);
            }
            // A present but empty selection list falls through to a plain multi-select, the same
            // as having no list at all.
            if (selectedList != null && selectedList.size() > 0) {
                LocalPhotoSelectorActiviy
                        .startMultiSelectWithSelected(this, maxPictureCount, REQUEST_ALBUM, selectedList);
            } else {
                LocalPhotoSelectorActiviy.startMultiSelect(this, maxPictureCount, REQUEST_ALBUM);
            }
        }
    }

    /**
     * Any touch that no child view consumes, such as one on the dimmed area around the sheet,
     * closes the sheet without setting a result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK and CANCELED are handled; any other result code leaves the sheet open.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ALBUM) {
                // 本地照片处理
                if (data == null) {
                    ToastUtil.show(this, R.string.select_pic_error);
                } else {
                    ArrayList<String> pictures = data.getStringArrayListExtra(EXTRA_PHOTO_RESULT);
                    if (pictures == null || pictures.size() == 0) {
                        ToastUtil.show(this, R.string.select_pic_error);
                    } else {
                        // The selector's own result intent is returned unchanged except for
                        // EXTRA_FROM, which is 2 for album picks and 1 for camera captures.
                        data.putExtra(EXTRA_FROM, 2);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            } else if (requestCode == REQUEST_CAMERA) {
                // A null path means no capture is pending, for example after a failed file
                // creation, so the result is ignored and the sheet stays open.
                if (cameraFilePath != null) {
                    Intent intent = new Intent();
                    // The camera path is wrapped in a one-item list so callers read camera and
                    // album results from the same extra.
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(cameraFilePath);
                    intent.putExtra(EXTRA_PHOTO_RESULT, list);
                    intent.putExtra(EXTRA_FROM, 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (requestCode == REQUEST_PORTRAIT_PICK) {
                if (data == null) {
                    ToastUtil.show(this, R.string.select_pic_error);
                } else {
                    ArrayList<String> pictures = data.getStringArrayListExtra(EXTRA_PHOTO_RESULT);
                    if (pictures == null || pictures.size() == 0) {
                        ToastUtil.show(this, R.string.select_pic_error);
                        return;
                    }
                    // Only the first picked photo is used, since portrait mode opened the selector
                    // for a single photo.
                    String photoPath = pictures.get(0);
                    if (TextUtils.isEmpty(photoPath)) {
                        ToastUtil.show(this, R.string.select_pic_error);
                    } else {
                        // The extension check is case-sensitive and lists only lower-case and
                        // all-upper-case forms, so "a.jpg" and "a.JPG" pass while "a.Jpg" or a
                        // ".webp" file is rejected with a toast.
                        if (!photoPath.endsWith(".png") && !photoPath
                                .endsWith(".PNG") && !photoPath.endsWith(".jpg") && !photoPath.endsWith(".jpeg") && !photoPath
                                .endsWith(".JPEG") && !photoPath.endsWith(".JPG")) {
                            ToastUtil.show(this, R.string.select_pic_incorrect);
                        } else {
                            handlePickedPhoto(photoPath);
                        }
                    }
                }
            } else if (requestCode == REQUEST_PORTRAIT_CAMERA) {
                if (cameraFilePath != null) {
                    // The new capture is registered with the media scanner before it is handed on,
                    // so it also appears in the gallery.
                    BitmapUtils.scanMediaFile(this, cameraFilePath);
                    handlePickedPhoto(cameraFilePath);
                    // Clearing the path means a repeated result for this code cannot handle the
                    // same capture twice.
                    cameraFilePath = null;
                }
            } else if (requestCode == ImageCropper.REQUEST_CROP) {
                // return croppedImagePath to parent
                try {
                    // The cropped path is added to the cropper's own result intent, so the caller
                    // gets the crop extras plus EXTRA_PORTRAIT_FILE_PATH.
                    data.putExtra(EXTRA_PORTRAIT_FILE_PATH, ImageCropper.getCroppedPath(data));
                    setResult(RESULT_OK, data);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The sheet closes even if reading the crop path failed; the result set earlier,
                // if any, is still delivered.
                finish();
            } else if (requestCode == REQUEST_SET_PORTRAIT) {
                // SetPortraitActivity reports back under the same "PATH" key that startSetPortrait
                // uses to send the path.
                String portraitCovered = data.getStringExtra("PATH");
                // A result is set only when the returned file exists; otherwise the sheet closes
                // without calling setResult, and the caller gets RESULT_CANCELED.
                if (!TextUtils.isEmpty(portraitCovered) && new File(portraitCovered).exists()) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_PORTRAIT_FILE_PATH, portraitCovered);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    private void handlePickedPhoto(String photoPath) {
        if (isCover) {
            // The current time text is used as the name of the cropped output file inside the
            // "cropped" cache subdirectory.
            final String newFilePath = DateTimeUtil.currentTimeText();
            ImageCropper.startCrop(this, photoPath, CacheDirUtil.getSubDirPath(this, "cropped") + File.separator + newFilePath);
        } else {
            startSetPortrait(photoPath);
        }

    }

    /**
     * Waits for a result under REQUEST_SET_PORTRAIT, which onActivityResult turns into the final
     * EXTRA_PORTRAIT_FILE_PATH.
     */
    private void startSetPortrait(String path) {
        Intent intent = new Intent(this, SetPortraitActivity.class);
        intent.putExtra("PATH", path);
        startActivityForResult(intent, REQUEST_SET_PORTRAIT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera path is saved because the system can recreate this activity while the camera
        // app is in front; without it the capture result would find a null path and be ignored.
        outState.putString(EXTRA_PHOTO_RESULT, cameraFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate on recreation, so the restored path is in place before the pending
        // camera result is delivered.
        cameraFilePath = savedInstanceState.getString(EXTRA_PHOTO_RESULT);
    }
}
