/*
 * Helper methods for the file system and assets: checking external storage, copying and reading
 * assets, reading and writing files in private and external storage, and deleting files or
 * directory trees. Bytes become text with the platform default charset unless UTF-8 is named. Most
 * methods report failure by returning null or false, or by only printing the stack trace, while
 * the internal-file readers and writers declare Exception and let failures reach the caller. The
 * recursive deletes empty a directory before deleting it, because File.delete removes only empty
 * directories.
 */
package app.util2;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件获取的一些工具类
 */
public class FileUtil {

    public final static String TAG = FileUtil.class.getSimpleName();

    /**
     * True only for MEDIA_MOUNTED, so read-only or absent storage gives false. isShow chooses
     * between a toast and a console line.
     */
    public static boolean isSdCardMounted(Context context, boolean isShow) {
        boolean isMounted = false;
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            if (isShow) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            } else {
                if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    System.out.println("no sdcard");
                }
            }

        } else {
            isMounted = true;
        }
        return isMounted;
    }

    /**
     * The copy is named after the asset inside distPath, and any existing file is deleted first. A
     * missing destination directory makes FileOutputStream throw, and the method returns false.
     */
    public static boolean copyAssetToFile(Context context, String assetName, String distPath) {
        try {
            InputStream is = context.getResources().getAssets().open(assetName);
            File distFile = new File(distPath, assetName);
            if (distFile.exists()) {
                distFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(distFile);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            is.close();
            fos.close();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 读读取资源文件
     *
     * @param filePath
     * @return
     */
    public static InputStream openAsset(Context context, String filePath) {
        // Returns null if the asset cannot be opened. The caller owns and closes the stream.
        InputStream is = null;
        AssetManager assetManager = context.getAssets();
        try {
            is = assetManager.open(filePath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return is;
    }

    /**
     * 读取资源文件列表
     */
    public static List<String> listAssets(Context context, String filePath) {
        // Copies the asset names under filePath into a modifiable list.
        List<String> result = new ArrayList<String>();
        AssetManager assetManager = context.getAssets();
        String[] list = null;
        try {
            list = assetManager.list(filePath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        for (String p : list) {
            result.add(p);
        }
        return result;
    }

    /**
     * 读取文件 出来的文本内容为字节流转换
     *
     * @param context
     * @param fileName
     * @return
     * @throws Exception
     */
    public static String readInternalFile(Context context, String fileName) throws Exception {
        // Reads the whole private file into memory. A missing file or read error is thrown to the
        // caller.
        FileInputStream in = context.openFileInput(fileName);
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int length = -1;
        while ((length = in.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, length);
        }
        byte[] results = byteBuffer.toByteArray();
        byteBuffer.close();
        in.close();
        return new String(results);
    }

    /**
     * 保存文件
     *
     * @param context
     * @param fileName
     * @param writestr
     * @throws Exception
     */
    public static void writeExternalFile(Context context, String fileName, String writestr) throws Exception {
        // Writes to the root of external storage and replaces any existing file.
        File newPic = new File(Environment.getExternalStorageDirectory(), fileName);
        FileOutputStream fos = new FileOutputStream(newPic);
        fos.write(writestr.getBytes());
        fos.close();
    }

    /**
     * 写入应用程序内部存储的文件
     *
     * @param context
     * @param fileName
     * @throws Exception
     */
    public static void writeInternalFile(Context context, String fileName, String writestr) throws Exception {
        // MODE_PRIVATE replaces the file's contents.
        FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        fout.write(writestr.getBytes());
        fout.close();
    }

    /**
     * 追加相同文件名的文件中
     *
     * @param context
     * @param fileName
     * @param writestr
     * @throws Exception
     */
    public static void appendInternalFile(Context context, String fileName, String writestr) throws Exception {
        // MODE_APPEND adds to the end and creates the file if needed.
        FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_APPEND);
        fout.write(writestr.getBytes());
        fout.close();

    }

    /**
     * 只有本应用可读写（系统不允许其它程序读写应用的文件）
     *
     * @param context
     * @param fileName
     * @param writestr
     * @throws Exception
     */
    public static void writeWorldReadableFile(Context context, String fileName, String writestr) throws Exception {
        // Uses MODE_PRIVATE, so it behaves exactly like writeInternalFile.
        FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        fout.write(writestr.getBytes());
        fout.close();

    }

    /**
     * 只有本应用可读写（系统不允许其它程序读写应用的文件）
     *
     * @param context
     * @param fileName
     * @param writestr
     * @throws Exception
     */
    public static void writeWorldWritableFile(Context context, String fileName, String writestr) throws Exception {
        // Uses MODE_PRIVATE, so it behaves exactly like writeInternalFile.
        FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        fout.write(writestr.getBytes());
        fout.close();

    }

    /**
     * 只有本应用可读写（系统不允许其它程序读写应用的文件）
     *
     * @param context
     * @param fileName
     * @param writestr
     * @throws Exception
     */
    public static void writeWorldReadWriteFile(Context context, String fileName, String writestr) throws Exception {
        // Uses MODE_PRIVATE, so it behaves exactly like writeInternalFile.
        FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        fout.write(writestr.getBytes());
        fout.close();

    }

    /**
     * 以字符形式读取到读取结果
     *
     * @param fileName
     */
    public static String readFileToString(String fileName) {
        // Returns null when the file is missing or a read fails.
        try {
            File file = new File(fileName);
            FileInputStream fin = new FileInputStream(file);
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = -1;
                while ((length = fin.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }
                baos.close();
                fin.close();
                return baos.toString();
            } catch (IOException ex) {

            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isFileExists(File file) {
        return file.exists();
    }

    public static boolean isPathExists(String name) {
        return isFileExists(new File(name));
    }

    public static boolean isChildExists(String parent, String name) {
        return isFileExists(new File(parent, name));
    }

    /**
     * 删除文件夹下所有文件
     *
     * @param path
     */
    public static void deletePathRecursively(String path) {
        // Empties the path first, since File.delete on a directory succeeds only when it is empty,
        // then removes the path itself.
        try {
            deleteFileTreeByPath(path);
            String filePath = path.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 清空指定文件夹的文件
     *
     * @param path 路径
     */
    public static void clearDirectory(String path) {
        // Deletes only the files directly inside the directory and leaves subdirectories in place.
        // The separator check avoids a doubled separator: "/a/" and "/a" both give "/a/x".
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            String[] entries = file.list();
            int length = entries.length;
            for (int i = 0; i < length; i++) {
                File entry;
                if (path.endsWith(File.separator)) {
                    entry = new File(path + entries[i]);
                } else {
                    entry = new File(path + File.separator + entries[i]);
                }
                if (entry.isFile()) {
                    entry.delete();
                }
            }
        }
    }

    /**
     * 根据文件路径删除文件(如果是文件夹，则删除文件夹下所有文件)
     */
    public static void deleteFileTreeByPath(String path) {
        File file = new File(path);
        deleteFileOrChildren(file);
    }

    /**
     * For a directory, removes everything inside it but keeps the directory. A plain file is
     * deleted.
     */
    public static void deleteFileOrChildren(File file) {
        if (isFileExists(file)) {
            if (file.isDirectory()) {
                // 递归方式
                for (File p : file.listFiles()) {
                    deleteRecursively(p);
                }
            } else {
                deleteRecursively(file);
            }
        }
    }

    /**
     * 根据文件路径删除文件(如果是文件夹，则删除文件夹)
     */
    public static void deleteFileByPath(String path) {
        File file = new File(path);
        deleteRecursively(file);
    }

    /**
     * The filter is used only for its side effects: it deletes files and recurses into
     * subdirectories, and the returned array is discarded. Once the directory is empty, the final
     * delete removes it.
     */
    public static void deleteRecursively(File file) {
        if (isFileExists(file)) {
            file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File path) {
                    if (path.isFile()) {
                        path.delete();
                        return true;
                    } else if (path.isDirectory()) {
                        deleteRecursively(path);
                        return false;
                    }
                    return false;
                }
            });
            file.delete();
        }

    }

    /**
     * Does the same as deleteRecursively with an explicit depth-first loop: children first, then
     * the file or directory itself.
     */
    public static void deleteTree(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++)
                    deleteTree(files[i]);
            }
            file.delete();
        }
    }

    /**
     * 输入流转字符串
     *
     * @param inputStream
     * @return
     */
    public static String readStreamToString(InputStream inputStream) {
        // Decodes with the default charset. On an IOException it returns whatever was read so far
        // and leaves the stream open.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int length = -1;
            while ((length = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            baos.close();
            inputStream.close();
        } catch (IOException ex) {

        }

        return baos.toString();
    }

    /**
     * Sizes the buffer from available() and reads once. Any exception gives null.
     */
    public static String readStreamUtf8(InputStream inputStream) {
        String result = null;
        try {
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Any exception, including one from the charset name, gives null.
     */
    public static String readAssetText(Context context, String fileName) {
        String result = null;
        try {
            InputStream in = context.getAssets().open(fileName);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            result = new String(buffer, "");
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Reads the asset the same way as readStreamUtf8, returning null on any exception.
     */
    public static String readAssetUtf8(Context context, String fileName) {
        String result = null;
        try {
            InputStream in = context.getAssets().open(fileName);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * 默认模式
     */
    public static void writeInternalFileQuietly(Context context, String fileName, String writestr) {
        // Same write as writeInternalFile, but an IOException is only printed.
        try {
            FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fout.write(writestr.getBytes());
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
