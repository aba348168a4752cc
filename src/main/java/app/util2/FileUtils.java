/*
 * Copies one file's bytes into another through plain streams, 8 KB at a time.
 */
package app.util2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copying.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies the bytes of source into target, replacing what target held.
     */
    public static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            // Opened inside the outer try, so the input is closed even when the target cannot be
            // opened. An existing target is truncated, and a failure part-way leaves it partly
            // written.
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
