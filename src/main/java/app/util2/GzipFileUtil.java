package app.util2;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

public class GzipFileUtil {
	/**
	 * 2 << 16 is 131072 bytes, a 128 KiB read buffer.
	 */
	private static final int BUFFER_SIZE = 2 << 16;

	/**
	 * Decompresses the gzip stream into the given file; the input stream is closed afterwards
	 */
	public static final void gunzipToFile(InputStream is, File file) throws IOException {
		GZIPInputStream gis = new GZIPInputStream(is);
		DataInputStream dis = new DataInputStream(new BufferedInputStream(gis));
		// Mode "rwd" writes each content update to storage synchronously, which slows large files.
		// Bytes past the new data are cut off if the file was longer.
		RandomAccessFile f = new RandomAccessFile(file, "rwd");
		byte buffer[] = new byte[BUFFER_SIZE];
		int len = 0;
		do {
			// A read of -1 at end of stream ends the loop; a zero-byte read would also end it.
			len = dis.read(buffer, 0, BUFFER_SIZE);
			if (len > 0)
				f.write(buffer, 0, len);
		} while (len > 0);
		f.setLength(f.getFilePointer());
		f.close();
		dis.close();
		gis.close();
	}
}
