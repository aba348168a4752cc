/*
 * Encodes and decodes numbers, IPv4 addresses and GB2312 text in byte arrays at a caller-given
 * offset. Multi-byte values are big-endian. The signed variants use sign-magnitude rather than
 * two's complement: the top bit of the first byte is the sign and the remaining bits hold the
 * magnitude, so they round-trip only with their matching read method. Each write returns the
 * offset just past what it wrote, so calls can be chained, and no method checks bounds.
 */
package app.util2;

import java.io.UnsupportedEncodingException;

public class ByteUtil {
	/**
	 * Convert float to signed-interger format with 65536 as unit to make sure
	 * up to 5 digits after float point with one sign bit
	 */
	public static int writeSignedInt(byte b[], int p, float f) {
		// Fixed point with 16 fraction bits: 1.5 becomes 98304 (0x00018000), and the cast
		// truncates toward zero.
		return writeSignedInt(b, p, (int) (f * 0x10000));
	}

	public static float readFloat(byte b[], int p) {
		return (float) readSignedInt(b, p) / (float) 0x10000;
	}

	public static int writeSignedInt(byte b[], int p, int i) {
		int negtive = 0;
		if (i < 0) {
			negtive = 1;
			i = 0 - i;
		}
		
		b[p++] = (byte) ((i >> 24) &0x000000ff);
		b[p++] = (byte) ((i >> 16) &0x000000ff);
		b[p++] = (byte) ((i >> 8) &0x000000ff);
		b[p++] = (byte) (i &0x000000ff);

		// The sign bit is set after the magnitude is written, so -5 is stored as 80 00 00 05,
		// where two's complement would give FF FF FF FB.
		if (negtive != 0)
			b[p - 4] |= 0x80;
		return p;
	}

	public static int writeSignedLong(byte b[], int p, long i) {
		int negtive = 0;
		if (i < 0) {
			negtive = 1;
			i = 0 - i;
		}
		
		b[p++] = (byte) ((i >> 56) & 0xff);
		b[p++] = (byte) ((i >> 48) & 0xff);
		b[p++] = (byte) ((i >> 40) & 0xff);
		b[p++] = (byte) ((i >> 32) & 0xff);
		b[p++] = (byte) ((i >> 24) & 0xff);
		b[p++] = (byte) ((i >> 16) & 0xff);
		b[p++] = (byte) ((i >> 8) & 0xff);
		b[p++] = (byte) (i  & 0xff);

		if (negtive != 0)
			b[p - 8] |= 0x80;
		return p;
	}
	
	public static int readSignedInt(byte[] b, int p) {
		int sign = b[p] & 0x80;
		// Masks off the sign bit before rebuilding the 31-bit magnitude, so 80 00 00 05 reads back
		// as -5.
		int r = b[p] & 0x7f;
		for (int i = 1; i < 4; i++) {
			r <<= 8;
			r = r | (b[p + i] & 0x000000ff);
		}
		if (sign != 0)
			return 0 - r;
		return r;
	}

	public static long readSignedLong(byte[] b, int p) {
		int sign = b[p] & 0x80;
		long r = b[p] & 0x7f;
		for (int i = 1; i < 8; i++) {
			r <<= 8;
			r = r | (b[p + i] & 0x000000ff);
		}
		if (sign != 0)
			return 0 - r;
		return r;
	}
	
	public static int writeInt(byte b[], int p, int v) {
		b[p++] = (byte) ((v >> 24) & 0xff);
		b[p++] = (byte) ((v >> 16) & 0xff);
		b[p++] = (byte) ((v >> 8) & 0xff);
		b[p++] = (byte) (v & 0xff);
		return p;
	}

	public static int readInt(byte[] b, int p) {
		int v = 0;
		for (int i = 0; i < 4; i++) {
			v = (v << 8) | (b[p + i] & 0x000000ff);
		}
		return v;
	}

	/**
	 * Write 16 bit signed short int, same format as Int
	 */
	public static int writeSignedShort(byte b[], int p, short i) {
		int negtive = 0;
		if (i < 0) {
			negtive = 1;
			i = (short) (0 - i);
		}
		
		b[p++] = (byte) ((i >> 8) &0x00ff);
		b[p++] = (byte) (i &0x00ff);

		if (negtive != 0)
			b[p - 2] |= 0x80;
		return p;
	}

	public static short readSignedShort(byte[] b, int p) {
		int sign = b[p] & 0x80;
		int r = b[p] & 0x7f;
		r = r << 8;
		r = r | (b[p + 1] & 0x00ff);
		
		if (sign != 0)
			return (short) (0 - r);
		return (short) r;
	}

	public static byte[] copyBytes(byte b[], int p, int len) {
		byte br[] = new byte[len];
		System.arraycopy(b, p, br, 0, len);
		return br;
	}
	
	public static float readFloatLittleEndian(byte b[], int p) {
		byte b2[] = new byte[4];
		for (int i = 0; i < 4; i ++) {
			// Reverses the four bytes so readInt can decode them big-endian, then treats the
			// result as IEEE 754 float bits.
			b2[3 - i] = b[p++];
		}
		return Float.intBitsToFloat(readInt(b2, 0));
	}

	/**
	 * Read an IP address starting from byte b[p]
	 */
	public static String readIpAddress(byte b[], int p) {
		String str = new String();
		for (int i = 0; i < 4; i ++) {
			int v = b[p + i];
			// Java bytes are signed, so 192 arrives as -64 and is shifted back into 0..255.
			if (v < 0)
				v += 256;
			str += Integer.toString(v);
			if (i < 3)
				str += ".";
		}
		return str;
	}

	/**
	 * Write an IP address starting at byte b[p],returns next index b[p] after writing
	 */
	public static int writeIpAddress(byte b[], int p, String addr) {
		// Expects four dot-separated decimal parts; fewer parts throw
		// ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
		String[] tmpb = addr.split("\\.");
		for (int i = 0; i < 4; i ++) {
			int v = Integer.parseInt(tmpb[i]);
			
			// Maps 128..255 onto the same byte bits, so 200 becomes -56.
			if (v >= 128)
				v = v - 256;
			b[p ++] = (byte) v;
		}
		return p;
	}
	
	public static String trimAtNull(String str) {
		int p = str.indexOf('\0');
		if (p != -1)
			return str.substring(0, p);
		return str;
	}
	
	public static String decodeGb2312(byte b[], int p, int len) {
		String str = new String();
		try {
			// If the charset is unsupported, the empty string is returned.
			str = new String(b, p, len, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public static byte[] encodeGb2312(String str) {
		byte b[] = {};
		try {
			// If the charset is unsupported, an empty array is returned.
			b = str.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return b;
	}
}
