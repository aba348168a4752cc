/*
 * Static helpers for photos before upload. decodeBitmap reads a photo at reduced size through
 * BitmapUtils. rotateBitmap produces a turned copy. saveBitmap writes a bitmap to a file as a JPEG
 * at quality 80. The methods share no state, and each works only on the arguments it is given.
 */
package app.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.util.BitmapUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoding, turning and saving the photos that are uploaded.
 */
public final class ImageTools {

    private static final int JPEG_QUALITY = 80;

    private ImageTools() {
    }

    /**
     * The picture at the path, scaled down to fit width x height.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        return BitmapUtils.decodeSampledBitmap(path, width, height);
    }

    /**
     * A new bitmap turned clockwise by the degrees; the source is left as it is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        // postRotate turns about the origin, and createBitmap maps the full source rectangle
        // through the matrix into a bitmap sized to the rotated bounds. A 400x300 picture turned
        // 90 degrees therefore comes out 300x400 and is not clipped. The true argument filters the
        // result for smoother edges.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG file; failures are printed.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, File file) {
        // Declared outside the try so finally can close it. It stays null when the file cannot be
        // opened, which the null check below handles.
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
