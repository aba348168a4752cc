/*
 * Exercises the photo picking screens and the photo upload service under Robolectric. setUp writes
 * three small JPEG files to the cache directory and serves their paths through the Media content
 * provider, registered under the media store authority, so the gallery lists exactly those three.
 * Activity results are passed back by hand: a test reads the child's result from its shadow and
 * gives it to the parent with receiveResult. The upload test logs in a seller and counts a
 * product's images in the server's parts table before and after the service runs.
 */
package com.garnevex.chop.ui.photo;

import static com.garnevex.chop.Screens.follow;
import static com.garnevex.chop.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import apiserver.ApiServer;
import apiserver.TestServer;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import com.garnevex.chop.R;
import com.garnevex.chop.model.User;
import com.garnevex.chop.service.CCWPublishPhotoService;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Picking photos from the gallery and the camera, with preview, and uploading them. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new list for each test instance; setUp fills it with three paths and hands it to
     * Media.paths.
     */
    final ArrayList<String> photos = new ArrayList<String>();

    /** The device's media store, holding the photos the test made. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, not the test. Each setUp
         * replaces it before the provider is registered.
         */
        static ArrayList<String> paths = new ArrayList<String>();

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, selection and sort order. Each row holds the path followed by "Camera",
         * so the projection must name exactly two columns, or MatrixCursor.addRow throws
         * IllegalArgumentException. The rows come out in the order of paths, so photo0 is always
         * first.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[] {path, "Camera"});
            }
            return cursor;
        }

        public String getType(Uri uri) {
            // The remaining operations do nothing; only query is used by the picker.
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Grants storage, camera and phone-state permissions, so the screens' runtime permission
        // checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        for (int i = 0; i < 3; i++) {
            File file = new File(context.getCacheDir(), "photo" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            // Each file is a real 40 by 30 JPEG at quality 90, so it can be decoded wherever the
            // screens or the upload read it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            photos.add(file.getPath());
        }
        // Assigned before setupContentProvider, so the first query already sees this test's three
        // paths.
        Media.paths = photos;
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @After
    public void logOut() {
        UserSession.logout(context);
    }

    @Test
    public void galleryPicksUpToTheMaximumThenThePreviewDropsOne() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument is the maximum number of photos; with 2, the third tap below is
        // refused with the max_pic toast.
        SelectPictureActivity.startSelectFull(host, 8888, 2, null);
        SelectPictureActivity chooser = follow(host, SelectPictureActivity.class);
        chooser.findViewById(R.id.btn_two).performClick();
        LocalPhotoSelectorActiviy gallery = follow(chooser, LocalPhotoSelectorActiviy.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gv);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Builds each grid cell straight from the adapter and taps it, in order photo0,
            // photo1, photo2.
            grid.getAdapter().getView(i, null, grid).performClick();
        }
        assertEquals(gallery.getString(R.string.max_pic, 2), ShadowToast.getTextOfLatestToast());
        // Only two photos were taken, so the done button reads done followed by "(2)".
        assertEquals(gallery.getString(R.string.done) + "(2)", ((android.widget.Button) gallery.findViewById(R.id.btn_done)).getText());

        gallery.findViewById(R.id.bt_preview).performClick();
        LocalPhotosSelectPreviewActivity preview = follow(gallery, LocalPhotosSelectPreviewActivity.class);
        // bt_select deselects the photo being previewed, leaving one photo; the assertions below
        // show that the remaining one is photos.get(1).
        preview.findViewById(R.id.bt_select).performClick();
        preview.findViewById(R.id.btn_done).performClick();
        // Robolectric starts no real child activity, so the preview's result is handed to the
        // gallery by hand, and then the gallery's result to the chooser.
        shadowOf(gallery).receiveResult(new Intent(gallery, LocalPhotosSelectPreviewActivity.class),
                shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        shadowOf(chooser).receiveResult(new Intent(chooser, LocalPhotoSelectorActiviy.class), Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        Intent result = shadowOf(chooser).getResultIntent();
        // EXTRA_FROM is 2 for the gallery path, while the camera test below expects 1.
        assertEquals(2, result.getIntExtra(SelectPictureActivity.EXTRA_FROM, 0));
        ArrayList<String> picked = result.getStringArrayListExtra(SelectPictureActivity.EXTRA_PHOTO_RESULT);
        assertEquals(1, picked.size());
        assertEquals(photos.get(1), picked.get(0));
    }

    @Test
    public void aCameraShotIsReturnedAndPhotosUploadInTheBackground() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers a resolve entry for ACTION_IMAGE_CAPTURE, so a lookup for a camera app finds
        // one and the chooser starts the capture intent.
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "camera.Shoot";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        SelectPictureActivity.startSelectFull(host, 8888, 4, null);
        SelectPictureActivity chooser = follow(host, SelectPictureActivity.class);
        chooser.findViewById(R.id.btn_one).performClick();
        Intent camera = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // The camera's result intent is null, and the chooser returns the file path it put into
        // EXTRA_OUTPUT, so the two paths must match.
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(chooser).getResultIntent().getIntExtra(SelectPictureActivity.EXTRA_FROM, 0));
        assertEquals(shot, shadowOf(chooser).getResultIntent().getStringArrayListExtra(SelectPictureActivity.EXTRA_PHOTO_RESULT).get(0));

        final ApiServer server = TestServer.get();
        User seller = (User) UserApi.login(context, "hangzhoubody", "secret1", null, null).getData();
        UserSession.login(context, SessionResolver.getSession(context), seller);
        // Counted before the upload so the wait below checks the increase; -1 would mean that
        // product 704 is missing from the table.
        final int before = imagesOf(server, "704");
        CCWPublishPhotoService service = Robolectric.buildService(CCWPublishPhotoService.class).create().get();
        // The extras carry the three setUp photos, the product id, a type and an index, under the
        // key spellings the service reads.
        service.onStartCommand(new Intent(context, CCWPublishPhotoService.class).putStringArrayListExtra("constant_data", photos)
                .putExtra("constant_id", "704").putExtra("contant_type", "ljw").putExtra("contant_index", 2), 0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until all three uploads have reached the server's record for the product.
                return imagesOf(server, "704") == before + 3;
            }
        });
    }

    @Test
    public void theFullScreenGalleryOpensAtTheTappedPhotoAndCounts() {
        android.os.Bundle bundle = new android.os.Bundle();
        // NUM 2 opens the pager on the second photo, shown as "2/3". The counter is the page index
        // plus one, so setCurrentItem(2) shows "3/3".
        bundle.putStringArrayList("INTENT_TYPE", photos);
        bundle.putInt("NUM", 2);
        bundle.putInt("RESULT_ID", 1);
        AlbumPhotoActivity album = Robolectric.buildActivity(AlbumPhotoActivity.class,
                new Intent(context, AlbumPhotoActivity.class).putExtra("BUNDLE", bundle)).setup().get();
        android.widget.TextView count = (android.widget.TextView) album.findViewById(R.id.photos_number);
        assertEquals("2/3", count.getText().toString());
        ((android.support.v4.view.ViewPager) album.findViewById(R.id.albumGallery)).setCurrentItem(2);
        assertEquals("3/3", count.getText().toString());
    }

    static int imagesOf(ApiServer server, String productId) {
        // Parses the whole parts table on each call. Ids are compared through getAsString, so a
        // numeric or string product_id both match "704". Returns -1 when no row matches.
        for (JsonElement e : JsonParser.parseString(server.getTable("parts")).getAsJsonArray()) {
            if (productId.equals(e.getAsJsonObject().get("product_id").getAsString())) {
                return e.getAsJsonObject().getAsJsonArray("product_images").size();
            }
        }
        return -1;
    }
}
