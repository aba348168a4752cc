/*
 * Starts the crop screen for a result and reads the cropped picture's path when the answer returns
 * to the caller's onActivityResult.
 */
package com.garnevex.chop.ui.crop;

import android.app.Activity;
import android.content.Intent;

import com.garnevex.chop.ui.user.SetPortraitActivity;

/**
 * Sends a picture to the app's crop screen (SetPortraitActivity) and reads the cropped file from
 * its answer, which comes back to the caller under REQUEST_CROP.
 */
public final class ImageCropper {

    /**
     * Callers compare onActivityResult's requestCode against this value to recognise the crop
     * answer.
     */
    public static final int REQUEST_CROP = 6709;
    /** Where the crop screen writes the cropped picture. */
    public static final String EXTRA_OUTPUT = "EXTRA_OUTPUT";

    private ImageCropper() {
    }

    public static void startCrop(Activity activity, String sourcePath, String outputPath) {
        Intent intent = new Intent(activity, SetPortraitActivity.class);
        intent.putExtra(SetPortraitActivity.EXTRA_PATH, sourcePath);
        intent.putExtra(EXTRA_OUTPUT, outputPath);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The path of the cropped picture in the crop screen's answer.
     */
    public static String getCroppedPath(Intent result) {
        // The answer carries the path under SetPortraitActivity.EXTRA_PATH. result must be
        // non-null, and a missing key yields null.
        return result.getStringExtra(SetPortraitActivity.EXTRA_PATH);
    }
}
