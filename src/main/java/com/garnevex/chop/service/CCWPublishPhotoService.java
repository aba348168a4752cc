/*
 * Uploads lists of photos in the background from a started, unbound service. onStartCommand reads
 * the photo paths and target ids from the intent, and publishPhotos queues one PublishPhotoTask
 * per command on a two-thread pool while recording a random task id in pendingTypes. Each task
 * sends its photos one after another through one of three upload routes, chosen by action type and
 * store id, then removes its id and stops the service if no other task is pending. Every access to
 * pendingTypes locks on the executor object.
 */
package com.garnevex.chop.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.garnevex.chop.model.MallOrder;

import app.api.ChopApi;
import app.api.OrderApi;
import app.api.StoreApi;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util.BitmapUtils;
import http2.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CCWPublishPhotoService extends Service {
    private static final int POOL_SIZE = 2;
    /**
     * At most two commands upload at the same time; further tasks wait in the pool's queue.
     */
    private final Executor executor = Executors.newFixedThreadPool(POOL_SIZE);
    private PreferenceStore client;
    private final Map<String, String> pendingTypes = new HashMap<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Session store read once; publishPhotos takes the current user id from it for every
        // command.
        client = SessionResolver.getSession(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the service, and then there is nothing
        // to upload.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        ArrayList<String> photoPathList = intent.getStringArrayListExtra("constant_data");
        String constantId = intent.getStringExtra("constant_id");
        String actionType = intent.getStringExtra("contant_type");
        // startIndex defaults to 1; a storeId of -1 selects the album route in run.
        int startIndex = intent.getIntExtra("contant_index", 1);
        MallOrder order = intent.getParcelableExtra("INTENT_TYPE_PAR");

        int storeId = intent.getIntExtra("INTENT_STOREID", -1);

        publishPhotos(constantId, actionType, photoPathList, startIndex, storeId, order);
        // Uploading happens on the pool, so this returns at once.
        return super.onStartCommand(intent, flags, startId);
    }

    private class PublishPhotoTask implements Runnable {
        private final String taskId;
        private final String token;
        private final String constantId;
        private final String actionType;
        private final List<String> photoPaths;
        private final int startIndex;
        private int storeId;
        private MallOrder order;

        public PublishPhotoTask(String token, String taskId, String constantId, String actionType, List<String> photoPaths, int startIndex, int storeId, MallOrder order) {
            super();
            this.taskId = taskId;
            this.token = token;
            this.constantId = constantId;
            this.actionType = actionType;
            this.photoPaths = photoPaths;
            this.startIndex = startIndex;
            this.storeId = storeId;
            this.order = order;
        }

        @Override
        public void run() {
            int index = startIndex;
            // The appeal route parses constantId and the order id as integers, so a non-numeric
            // value or a missing order throws inside run and the task ends before removing its id.
            if (actionType.equals("appeal")) {
                for (String filePath : photoPaths) {
                    uploadGoodsPhoto(CCWPublishPhotoService.this, token, Integer.valueOf(constantId), Integer.valueOf(order.getOrderId()), order.getStoreType(), order.getOrderNo(), filePath);
                    index++;
                }
            } else {

                // Album route: the index starts at startIndex and rises by one per photo, so
                // startIndex 1 with three photos sends 1, 2 and 3.
                if (storeId == -1) {
                    for (String filePath : photoPaths) {
                        uploadPhoto(CCWPublishPhotoService.this, token, constantId, actionType, filePath, index);
                        index++;
                    }
                } else {
                    // Store route: the list position plus one is sent as the second id, and empty
                    // entries are skipped but keep their place, so ["", "b.jpg"] uploads b.jpg
                    // with 2; every photo gets the same index, startIndex.
                    for (int i = 0; i < photoPaths.size(); i++) {
                        if (!TextUtils.isEmpty(photoPaths.get(i))) {
                            uploadOrderPhoto(CCWPublishPhotoService.this, token, storeId, i + 1, photoPaths.get(i), index);//支持仅选择一种图片的情况
                        }
                    }
                }

            }

            // Removing the id and reading the size under one lock lets only the task that finishes
            // last see zero and call stopSelf.
            int size = 0;
            synchronized (executor) {
                pendingTypes.remove(taskId);
                size = pendingTypes.size();
            }

            if (size == 0) {
                CCWPublishPhotoService.this.stopSelf();
            }
        }
    }

    private void publishPhotos(String constantId, String actionType, List<String> photoPaths, int startIndex, int storeId, MallOrder order) {
        // Without a current user nothing is queued and no task id is recorded.
        String userId = UserSession.getCurrentUserId(client);
        if (userId == null) {
            return;
        }

        // A fresh random id per command keeps two commands with the same action type as separate
        // pendingTypes entries.
        String taskId = UUID.randomUUID().toString();

        synchronized (executor) {
            pendingTypes.put(taskId, actionType);
        }

        executor.execute(new PublishPhotoTask(userId, taskId, constantId, actionType, photoPaths, startIndex, storeId, order));
    }

    /**
     * Each upload helper compresses the file with BitmapUtils.compressImage before handing it to
     * its API; PublishPhotoTask ignores the returned RequestResult.
     */
    public static RequestResult uploadPhoto(Context context, String token,
                                            String constantId, String actionType, String filePath, int startIndex) {
        return ChopApi.uploadAlbumPhoto(context, token, constantId, actionType, BitmapUtils.compressImage(context, filePath), startIndex);
    }

    public static RequestResult uploadGoodsPhoto(Context context, String token, int orderId,
                                                 int goodid, int index, final String picturePath, String filePath) {
        return OrderApi.uploadAppealPhoto(context, token, orderId, goodid, index, picturePath, BitmapUtils.compressImage(context, filePath));
    }

    public static RequestResult uploadOrderPhoto(Context context, String token, int orderId, int goodid, String filePath, int index) {
        return StoreApi.uploadAlbumPhoto(context, token, orderId, goodid, BitmapUtils.compressImage(context, filePath), index);
    }


}
