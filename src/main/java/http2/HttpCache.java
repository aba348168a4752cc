/*
 * Stores response bodies on disk through a DiskCache, one entry per hash of the URL plus an
 * optional extra key, and reads them back with the time they were stored. put frames each body
 * with a length and write-time header and commits it; get reads the same header back to size the
 * body and rebuild the date. put is synchronized while get is not, and both do nothing (get
 * returns null) when no disk cache is held.
 */
package http2;

import app.util2.ByteUtil;
import app.util2.HashTool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Cache of response bodies based on {@link DiskCache}.
 */
class HttpCache {

	private DiskCache diskCache;

	public HttpCache(File directory, int maxSize) throws IOException {
		diskCache = DiskCache.open(directory, cacheVersion, 1, maxSize);
	}

	static class CacheEntry {
		Date date;
		byte[] data;
	}

	static class CacheResult {
		Date date;
		byte[] data;
	}

	private static final int cacheVersion = 201105;

	/**
	 * A null key hashes the URL alone; otherwise the key is appended to the URL before hashing, so
	 * url "a" with key "b" hashes "ab".
	 */
	private static String makeKey(String url, String key) {
		if (key != null) {
			return HashTool.hash(url + key);
		}
		return HashTool.hash(url);
	}

	public void put(String url, String key, String data) {
		put(url, key, data.getBytes());
	}

	public synchronized void put(String url, String key, byte[] data) {
		if (diskCache == null) {
			return;
		}

		key = makeKey(url, key);
		OutputStream out = null;
		DiskCache.Editor editor = null;
		try {
			editor = diskCache.edit(key);
			if (editor == null) {
				return;
			}

			// entry layout: 4-byte data length, 8-byte timestamp, data
			out = editor.newOutputStream(0);
			// A null body is recorded as length 0; a 5-byte body yields a 4 + 8 + 5 = 17-byte
			// entry.
			int dataLen = data == null ? 0 : data.length;
			byte[] header = new byte[4];
			ByteUtil.writeSignedInt(header, 0, dataLen);
			long time = new Date().getTime();
			byte[] bdate = new byte[8];
			ByteUtil.writeSignedLong(bdate, 0, time);
			out.write(header);
			out.write(bdate);
			out.write(data);

			// The entry is committed before the cache is flushed; on any Throwable the editor is
			// aborted instead and the error is only printed.
			editor.commit();
			diskCache.flush();

		} catch (Throwable t) {
			t.printStackTrace();
			if (editor != null) {
				try {
					editor.abort();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} finally {
			if (out != null) {
				DiskCache.closeQuietly(out);
			}
		}
	}

	public CacheResult get(String url, String key) {
		if (diskCache == null) {
			return null;
		}
		key = makeKey(url, key);

		DiskCache.Snapshot snapshot;
		try {
			snapshot = diskCache.get(key);
		} catch (IOException e) {
			return null;
		}

		if (snapshot == null) {
			return null;
		}

		InputStream in = null;
		try {
			in = snapshot.newInputStream(0);
			byte[] header = new byte[4];
			byte[] bdate = new byte[8];
			in.read(header);
			in.read(bdate);
			// Fields are decoded in the order put wrote them; a stored length of 0 leaves data
			// null in the returned result.
			int dataLen = ByteUtil.readSignedInt(header, 0);
			long time = ByteUtil.readSignedLong(bdate, 0);

			CacheResult result = new CacheResult();
			result.date = new Date(time);
			if (dataLen > 0) {
				result.data = new byte[dataLen];
				in.read(result.data);
			}
			in.close();
			return result;

		} catch (Throwable t) {
			t.printStackTrace();

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}
