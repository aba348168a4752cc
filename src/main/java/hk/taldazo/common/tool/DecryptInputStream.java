/*
 * Wraps a source stream and runs each byte read through EncryptTool's native decryption, so
 * callers see decrypted data. Mark, reset, skip, available and close go straight to the source, so
 * skipped bytes are never decrypted.
 */
package hk.taldazo.common.tool;

import hk.taldazo.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;

public class DecryptInputStream extends InputStream{
	private static final String TAG="DecryptInputStream";
	public final InputStream source;
	public DecryptInputStream(InputStream source) {
		this.source=source;
	}
	@Override
	public void mark(int readlimit) {
		source.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return source.markSupported();
	}

	@Override
	public void close() throws IOException {
		source.close();
	}
	@Override
	public synchronized void reset() throws IOException {
		source.reset();
	}
	@Override
	public long skip(long byteCount) throws IOException {
		return source.skip(byteCount);
	}
	@Override
	public int available() throws IOException {
		return source.available();
	}
	@Override
	public int read() throws IOException {
		
		int intValue=source.read();
		if (intValue < 0) {
			// End of stream (-1) is returned before any decryption is attempted.
			return intValue;
		}
		byte[] payData=new byte[]{(byte) intValue};
		// The return value is ignored and payData[0] is read back, so the result depends on the
		// native call changing the array in place.
		EncryptTool.decrypt(payData);
		// Masking with 0xff maps the byte into 0..255, so a decrypted 0xFF returns 255 and is not
		// mistaken for end of stream.
		return payData[0] & 0xff;
	}
	@Override
	public int read(byte[] buffer) throws IOException {
		int count=source.read(buffer);
		Logger.log(TAG, "read#buffer="+buffer+";count="+count);
		EncryptTool.decrypt(buffer);
		return count;
	}
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int count=source.read(buffer, byteOffset, byteCount);
		Logger.log(TAG, "read#buffer="+buffer+";offset="+byteOffset+";length="+byteCount+";count="+count);
		EncryptTool.decrypt(buffer,byteOffset,byteCount);
		return count;
	}
	
}
