/*
 * Bitmap helpers: decode a file down to a requested size, scale, save as PNG, compress a photo
 * into the image cache as JPG with EXIF rotation applied, notify the media scanner, build storage
 * paths and file names, and download an image. decodeSampledBitmap and scaleBitmap both rely on
 * calculateScale, which returns original size divided by requested size for the tighter dimension.
 * The decode uses that ratio, truncated, as inSampleSize, and scaleBitmap shrinks the rest of the
 * way. compressImage passes the 1000 by 750 bound to compressAndSave.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import app.util2.CacheDirUtil;
import app.util2.DateTimeUtil;
import app.tools.ImageTools;

import hk.taldazo.common.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class BitmapUtils {

    public static final String IMAGE_PREFIX = "IMG_";
    public static final String JPG_EXTENSION = ".jpg";

    private static final String TAG = "BitmapUtils";

    public static final String CACHE_PREFIX = "cc_";

    /**
     * Width and height bounds that compressImage passes to compressAndSave.
     */
    private static final int MAX_WIDTH = 1000;

    private static final int MAX_HEIGHT = 750;

    public static boolean saveBitmapPng(Context context, Bitmap bmap, File file) {
        boolean saved = false;
        try {
            if (!file.exists()) {
                // An existing file is truncated and overwritten by the FileOutputStream below.
                file.createNewFile();
            }
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();

            // saved becomes true only when every step above ran without throwing.
            saved = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * 按照尺寸解码位图.
     */
    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        /**
         * 宽和高都大于0时，才有必要进行缩小计算
         */
        if (reqWidth > 0 && reqHeight > 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(pathName, options);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }

            // 计算缩放比例
            options.inSampleSize = (int) calculateScale(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            Bitmap bMap = null;
            try {
                bMap = BitmapFactory.decodeFile(pathName, options);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            /**
             * 缩小后的宽或高还比设置的宽高大的情况下，还要进行缩放
             */
            if (bMap != null) {
                // Sampling alone rarely hits the bounds, as in the 1500x1000 case above, so an
                // exact uniform scale follows.
                if (bMap.getWidth() > reqWidth || bMap.getHeight() > reqHeight) {
                    bMap = scaleBitmap(bMap, reqWidth, reqHeight);
                }
            }
            return bMap;
        }
        else {
            try {
                // With no positive bounds, the file is decoded at full size.
                return BitmapFactory.decodeFile(pathName);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static float calculateScale(int originalWidth, int originalHeight, int requestWidth, int requestHeight) {
        float scaleValue = 1;
        // With neither bound positive, the ratio stays 1, meaning no scaling; a bound larger than
        // the original yields a ratio below 1.
        if (requestWidth > 0 || requestHeight > 0) {
            if (requestWidth > 0 && requestHeight > 0) {
                // 取宽、高两个缩放比例中较大的一个
                float widthScale = originalWidth * 1.0F / requestWidth;
                scaleValue = 1.0F * originalHeight / requestHeight;
                // Keeps the larger ratio, so both dimensions end up within bounds; equal ratios
                // give the same value either way.
                if (!(widthScale < scaleValue)) {
                    scaleValue = widthScale;
                }
            }
            else if (requestWidth > 0 && requestHeight <= 0) {
                scaleValue = 1.0F * originalWidth / requestWidth;
            }
            else if (requestWidth <= 0 && requestHeight > 0) {
                scaleValue = 1.0F * originalHeight / requestHeight;
            }
        }
        return scaleValue;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int sw, int sh) {
        // 原始图形的高，宽值
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float scaleWidth = calculateScale(w, h, sw, sh);

        Matrix matrix = new Matrix();
        // Scales both axes by 1/ratio; 1500x1000 with bounds 1000x750 gives ratio max(1.5, 1.33) =
        // 1.5, so the result is 1000x667. A ratio below 1 would enlarge the image.
        matrix.postScale(1 / scaleWidth, 1 / scaleWidth);
        Bitmap result = null;
        try {
            // Returns a new bitmap and leaves the source bitmap as it is; null if creation throws.
            result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通知系统媒体入库
     */
    public static void scanMediaFile(Context context, String filePath) {
        Intent scanMedia = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileURI = Uri.fromFile(new File(filePath));
        scanMedia.setData(fileURI);
        // Broadcast asking the media scanner to index this single file.
        context.sendBroadcast(scanMedia);
    }

    public static String getStoragePath(Context context, int resId) {
        String name = context.getString(resId);
        String dirPath;

        // Uses a named folder on external storage when it is mounted, otherwise the same name
        // under the app's internal files directory; the folder is created if missing, but mkdirs'
        // result is not checked.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = Environment.getExternalStorageDirectory();

            dirPath = sdDir.getAbsoluteFile() + File.separator + name;
            File dirPics = new File(dirPath);

            if (!dirPics.exists()) {
                dirPics.mkdirs();
            }
        }
        else {
            dirPath = context.getFilesDir().getAbsolutePath() + File.separator + name;
            File dirPics = new File(dirPath);
            if (!dirPics.exists()) {
                dirPics.mkdirs();
            }
        }
        return dirPath;
    }

    /**
     * 创建时间用来命名的文件.
     */
    public static File createImageFile(Context context) {
        File file = null;
        try {
            String path = CacheDirUtil.getImageDirPath(context);
            // Only builds the path; the file itself is not created here.
            file = new File(path, IMAGE_PREFIX + DateTimeUtil.currentTimeText() + JPG_EXTENSION);
        }
        catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
        return file;
    }

    public static String compressImage(Context context, String path) {
        return compressAndSave(context, path, MAX_WIDTH, MAX_HEIGHT);
    }

    public static String compressAndSave(Context context, String path, int width, int height) {
        // A random UUID name keeps each compressed copy distinct; the path is returned even if
        // saving fails.
        String fileName = CACHE_PREFIX + UUID.randomUUID().toString();

        String imageCacheDir = CacheDirUtil.getImageDirPath(context);

        File file = new File(imageCacheDir + File.separator + fileName + JPG_EXTENSION);
        Bitmap bitmap = ImageTools.decodeBitmap(path, width, height);
        ExifInterface exif;
        Bitmap bm = null;
        try {
            exif = new ExifInterface(path);
            String orientationText = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // When the orientation tag is absent, parseInt(null) throws NumberFormatException,
            // which is caught, so the image is saved unrotated.
            int orientation = Integer.parseInt(orientationText);
            // Only the 90 and 270 values trigger rotation; any other value saves the bitmap as
            // decoded.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                bm = ImageTools.rotateBitmap(bitmap, orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : 270);
                // The unrotated original is freed as soon as the rotated copy exists, so only bm
                // is used from here on.
                bitmap.recycle();
            }
        }
        catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }

        // Whichever bitmap is saved is recycled right after, so none of the decoded bitmaps
        // outlives this call.
        if (bm != null) {
            ImageTools.saveBitmap(context, bm, file);
            bm.recycle();
        }
        else {
            ImageTools.saveBitmap(context, bitmap, file);
            bitmap.recycle();
        }
        return file.getPath();
    }

    /**
     * Downloads and decodes the image at the url; null when it cannot be fetched or decoded.
     */
    public static Bitmap loadBitmap(String url) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            return BitmapFactory.decodeStream(in);
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
