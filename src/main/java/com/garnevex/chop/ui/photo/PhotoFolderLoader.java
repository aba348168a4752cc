/*
 * Queries the media store for each image's file path and folder name, most recently modified
 * first, and groups the paths into PhotoFolder objects keyed by folder name. The LinkedHashMap
 * keeps folders in the order their first row arrived. Because rows come newest first, a folder's
 * place follows its newest photo, and its own list stays newest first.
 */
package com.garnevex.chop.ui.photo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's photos from the media store, newest first, grouped by the folder they are in.
 */
public final class PhotoFolderLoader {

    private PhotoFolderLoader() {
    }

    /**
     * One folder and the paths of its photos, newest first.
     */
    public static class PhotoFolder {
        private final String name;
        private final List<String> photos = new ArrayList<String>();

        public PhotoFolder(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public List<String> getPhotos() {
            return photos;
        }
    }

    /**
     * The folders in the order of their newest photo; empty when there are none or the photos
     * may not be read.
     */
    public static List<PhotoFolder> loadFolders(Context context) {
        LinkedHashMap<String, PhotoFolder> folders = new LinkedHashMap<String, PhotoFolder>();
        Cursor cursor = null;
        try {
            // The columns are read by index below, so this order must stay: getString(0) is the
            // path and getString(1) is the folder name.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped, so they never create an empty folder.
                if (path == null) {
                    continue;
                }
                String name = cursor.getString(1);
                // A null folder name is a valid LinkedHashMap key, so all photos without a name
                // share one folder whose name is null.
                PhotoFolder folder = folders.get(name);
                if (folder == null) {
                    folder = new PhotoFolder(name);
                    folders.put(name, folder);
                }
                folder.getPhotos().add(path);
            }
        } catch (SecurityException e) {
            // no permission to read the photos: an empty picker
        } finally {
            // Closed in finally so that the cursor is released after a SecurityException or an
            // early failure too.
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<PhotoFolder>(folders.values());
    }
}
