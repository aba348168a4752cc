/*
 * The url from the intent is fetched on the IntentService worker thread and written under its last
 * path segment into the default cache directory, with a notification showing percent progress.
 * Toasts are posted to the main thread through mainHandler, created in onCreate, because
 * onHandleIntent runs off it. The notification manager and builder are rebuilt for each intent and
 * updateProgress reuses them while bytes arrive. When the copy completes the file is made readable
 * and handed to the installer; any exception ends with an error toast, and both streams are closed
 * in finally.
 */
package com.garnevex.chop.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.garnevex.chop.R;

import app.util2.CacheDirUtil;
import app.util2.ToastUtil;
import hk.taldazo.common.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK file with a progress notification and opens the installer.
 */
public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";

    /** Progress Update when downloading file */
    private NotificationManager notificationManager;
    /**
     * Shared with updateProgress, which changes text and bar on this same builder.
     */
    private NotificationCompat.Builder notificationBuilder;

    /** Extra key of the download url */
    public static final String EXTRA_URL = "url";

    /** Buffer size */
    private static final int BUFFER_SIZE = 10 * 1024;

    /**
     * The string names the worker thread IntentService creates.
     */
    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Bound to the main looper so Toast calls from the worker thread run on the UI thread.
     */
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        // Notification title comes from the app label and the small icon from the app icon.
        String name = getString(getApplicationInfo().labelRes);
        int icon = getApplicationInfo().icon;
        notificationBuilder.setContentTitle(name).setSmallIcon(icon);

        // A null or malformed url makes the URL constructor throw, which lands in the catch and
        // shows the failure toast.
        String imageUrl = intent.getStringExtra(EXTRA_URL);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(DownloadService.this, R.string.start_download);
            }
        });
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);

            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            // Asking for identity encoding keeps the body uncompressed, so the bytes read match
            // getContentLength and the percentage can reach 100.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.connect();

            // getContentLength returns -1 when the server sends no length.
            long bytetotal = urlConnection.getContentLength();
            long bytesum = 0;

            inputStream = urlConnection.getInputStream();
            File dir = CacheDirUtil.getDefaultCacheDir(this);
            // The file name is everything after the last slash, so a url ending in /files/app.apk
            // saves as app.apk, replacing any earlier file of that name.
            String apkName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
            File outputFile = new File(dir, apkName);
            fileOutputStream = new FileOutputStream(outputFile);

            byte[] buffer = new byte[BUFFER_SIZE];
            int bufferLength = 0;
            int progress = 0;
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                bytesum += bufferLength;
                fileOutputStream.write(buffer, 0, bufferLength);
                // The product is computed in long, so large files do not overflow int; with 200000
                // total and 30000 read, 100 * 30000 / 200000 = 15. updateProgress runs only when
                // this percent changes, so about 100 times at most.
                int new_progress = (int) (100 * bytesum / bytetotal);
                if (new_progress != progress) {
                    updateProgress(new_progress);
                }
                progress = new_progress;
            }
            notificationBuilder.setContentText(getString(R.string.download_success));
            notificationBuilder.setProgress(0, 0, false);

            Intent intentA = new Intent(Intent.ACTION_VIEW);
            // Make the downloaded file accessible to the package installer
            String[] argv = {"chmod", "644", outputFile.toString()};
            ProcessBuilder pb = new ProcessBuilder(argv);
            pb.start();
            // The APK MIME type makes the system route the file to the package installer;
            // FLAG_ACTIVITY_NEW_TASK is needed because a Service has no activity task to start
            // into.
            intentA.setDataAndType(Uri.fromFile(outputFile), "application/vnd.android.package-archive");
            intentA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentA.addCategory("android.intent.category.DEFAULT");
            startActivity(intentA);

            // Id 0 is the id updateProgress posts under, so this removes the progress
            // notification.
            notificationManager.cancel(0);
        } catch (Exception e) {
            Logger.e(TAG, "download apk file error", e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(DownloadService.this, R.string.update_fail);
                }
            });
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Posts notification 0 with a 0–100 bar, or cancels it once progress is 100. The content
     * intent wraps an empty Intent, and FLAG_CANCEL_CURRENT replaces the previous PendingIntent on
     * each call.
     */
    private void updateProgress(int progress) {
        notificationBuilder.setContentText(getString(R.string.download_progress, progress));
        notificationBuilder.setProgress(100, progress, false);

        PendingIntent cancelPendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(cancelPendingIntent);

        if (progress != 100) notificationManager.notify(0, notificationBuilder.build());
        else notificationManager.cancel(0);
    }

}
