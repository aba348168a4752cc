/*
 * Thin wrapper over DiskLruCache that exposes only open, edit, get and flush, plus its own Editor
 * and Snapshot types that forward to the library's. A write goes edit, then newOutputStream for
 * each value index, then commit or abort. A read goes get, then newInputStream for an index.
 */
package http2;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Journaled LRU cache on disk, as used by {@link HttpCache}; the work is done by
 * com.jakewharton.disklrucache. Keys must match [a-z0-9_-]{1,64}.
 */
final class DiskCache {

    private final DiskLruCache cache;

    private DiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    /**
     * valueCount fixes how many streams each entry has, with indexes 0 to valueCount - 1;
     * DiskLruCache clears the directory when appVersion differs from the stored one.
     */
    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /**
     * Returns null when the entry is being edited already.
     */
    public Editor edit(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    /**
     * Returns null when there is no readable entry for the key.
     */
    public Snapshot get(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot == null ? null : new Snapshot(snapshot);
    }

    public void flush() throws IOException {
        cache.flush();
    }

    /**
     * Errors on close are swallowed, so this fits finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    static final class Editor {
        private final DiskLruCache.Editor editor;

        private Editor(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return editor.newOutputStream(index);
        }

        /**
         * commit publishes the written values and abort discards them; one of the two must end
         * each edit before the key can be edited again.
         */
        public void commit() throws IOException {
            editor.commit();
        }

        public void abort() throws IOException {
            editor.abort();
        }
    }

    static final class Snapshot {
        private final DiskLruCache.Snapshot snapshot;

        private Snapshot(DiskLruCache.Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        /**
         * Returns the stream the snapshot already opened for that index, not a new one.
         */
        public InputStream newInputStream(int index) {
            return snapshot.getInputStream(index);
        }
    }
}
