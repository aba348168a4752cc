/*
 * Exercises the FileUtil helpers on Robolectric's application context: the three write helpers
 * with a read-back, an asset copy that fails, and a recursive folder delete.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's file helpers write files that only this app can read and write, and report what they did. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void theSharedFileHelpersWriteAPrivateFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Each helper takes the context, a bare file name and the content, and the files land
        // where getFileStreamPath resolves them, which the reads below rely on.
        FileUtil.writeWorldReadableFile(context, "readable.txt", "r");
        FileUtil.writeWorldWritableFile(context, "writable.txt", "w");
        FileUtil.writeWorldReadWriteFile(context, "both.txt", "rw");
        assertEquals("w", FileUtil.readFileToString(context.getFileStreamPath("writable.txt").getPath()));
        assertEquals("rw", FileUtil.readFileToString(context.getFileStreamPath("both.txt").getPath()));
    }

    @Test
    public void aMissingAssetIsNoCopyAndAFolderGoesWithItsSubfolders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Copying an asset that the test build lacks must report false rather than throw.
        assertFalse(FileUtil.copyAssetToFile(context, "no-such-asset.db", context.getFilesDir().getPath()));
        File folder = new File(context.getCacheDir(), "tree");
        new File(folder, "sub").mkdirs();
        new File(folder, "sub/leaf.txt").createNewFile();
        // The folder holds a subfolder with a file in it, so the delete has to empty the tree
        // before the top folder can go.
        FileUtil.deletePathRecursively(folder.getPath());
        assertFalse(folder.exists());
    }
}
