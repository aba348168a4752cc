package hk.taldazo.common.tool;

import hk.taldazo.common.log.Logger;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encrypts the caller's buffer in place and then forwards it to target, so after a write the
 * caller's array holds encrypted bytes. A failed encryption throws and forwards nothing.
 */
public class EncryptOutputStream extends OutputStream {
	private static final String TAG="EncryptOutputStream";
	public final OutputStream target;
	public EncryptOutputStream(OutputStream target) {
		this.target=target;
	}
	@Override
	public void close() throws IOException {
		target.close();
	}
	@Override
	public void flush() throws IOException {
		target.flush();
	}
	@Override
	public void write(int oneByte) throws IOException {
		byte[] payData=new byte[]{(byte) oneByte};
		// Only the low 8 bits of oneByte are kept, as OutputStream.write(int) requires.
		write(payData);
	}
	@Override
	public void write(byte[] buffer) throws IOException {
		Logger.log(TAG, "write#buffer="+buffer);
		if (EncryptTool.encrypt(buffer) == null) {
			throw new IOException("encryption failed");
		}
		target.write(buffer);
	}
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		Logger.log(TAG, "write#offset="+offset+";count="+count);
		if (EncryptTool.encrypt(buffer, offset, count) == null) {
			throw new IOException("encryption failed");
		}
		// Logs the slice after encryption, so only the encrypted bytes are shown.
		Logger.log(TAG, "write#buffer="+describeBytes(buffer, offset, count)+";offset="+offset+";count="+count);
		target.write(buffer,offset,count);
	}
	
	/**
	 * Returns null for a null or empty buffer. Otherwise returns signed values joined by commas,
	 * e.g. {1,-2} gives "1,-2". offset+count must stay within the buffer.
	 */
	private String describeBytes(byte[] buffer,int offset,int count){
		String result=null;
		if(buffer!=null&&buffer.length>0){
			StringBuilder sb=new StringBuilder();
			for (int i = 0; i < count; i++) {
				if(i>0){
					sb.append(",");
				}
				sb.append(buffer[offset+i]);
			}
			result=sb.toString();
		}
		return result;
	}
}
