/*
 * Turns strings and Serializable objects into compressed, encrypted bytes or uppercase hex, and
 * back again. Writing serializes (objects only), gzips, then calls AesHexCrypto.encryptBySeed with
 * a seed string. Reading calls AesHexCrypto.decryptBySeed, gunzips and, for objects, deserializes.
 * A value must therefore be read with the counterpart of the method that wrote it and with the
 * same seed. Context overloads take the seed from AppSecretUtil.getAppSecret. Methods that catch
 * failures print the stack trace and return null; the hex decoders and the raw gzip and gunzip
 * methods can throw instead.
 */
package app.util2;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class EncryptedSerializer {
    private static final String ALGORITHM = "DESede";

    public static byte[] encryptObject(Context context, Serializable o) {
        String appSeed = AppSecretUtil.getAppSecret(context);
        return encryptObject(appSeed, o);
    }
    
    public static Serializable decryptObject(Context context, byte[] encBytes) {
        String appSeed = AppSecretUtil.getAppSecret(context);
        return decryptObject(appSeed, encBytes);
    }

    /**
     * Returns null if serialization or compression fails, for example when o or an object it
     * references is not serializable.
     */
    public static byte[] encryptObject(String seed, Serializable o) {
        byte[] gzipped = null;
        try {
        	ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(byteArrayOut);
			out.writeObject(o);
			byte encBytes[] = byteArrayOut.toByteArray();
	    	byteArrayOut.close();
	    	out.close();
	   		
	    	if (encBytes == null)
	    		return null;
	    	
	    	gzipped = gzip(encBytes);
	    	if (gzipped == null)
	    		return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
     	
    	return AesHexCrypto.encryptBySeed(seed, gzipped);    
    }
   
    public static Serializable decryptObject(String seed, byte[] encBytes) {
    	// A null decryption result ends the read with null.
    	byte[] raw = AesHexCrypto.decryptBySeed(seed, encBytes);
    	if (raw == null)
    		return null;
    	
    	ByteArrayInputStream in = null;
    	ByteArrayOutputStream out = null;
    	try {
			out = new ByteArrayOutputStream();
			in = new ByteArrayInputStream(raw);
			
			GZIPInputStream gunzip = new GZIPInputStream(in);
			byte[] buffer = new byte[1024];
		    int offset;
		    // read returns -1 at end of stream; the loop copies in 1024-byte chunks.
		    while ((offset = gunzip.read(buffer)) >= 0) {
		        out.write(buffer, 0, offset);
		    }
		    
		    gunzip.close();
			in.close();
			byte[] unzipped = out.toByteArray();
			out.close();
			
			if (unzipped == null)
				return null;
			
		    ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(unzipped);
			ObjectInputStream objIn = new ObjectInputStream(byteArrayIn);
			Object rel = objIn.readObject();
			// A stored null fails this test, so it comes back as null, the same as any failure.
			if (rel instanceof Serializable) {
		    	objIn.close();
				byteArrayIn.close();
		    	return (Serializable)rel;
			}
	    	objIn.close();
			byteArrayIn.close();
		} catch (Exception e) {
			// On any failure, including ClassNotFoundException for an unknown class, the
			// byte-array streams are closed and null is returned.
			try {
				if (out != null)
				out.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				if (in != null)
				in.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
				e.printStackTrace();
		}
    	
    	return null;
    }
    
    
    /**
     * Text is gzipped from its platform-default-charset bytes; decryptToString uses the same
     * default charset when it rebuilds the String.
     */
    public static byte[] compressEncryptString(Context context, String raw) {
        byte[] gzipped = null;
        try {
	    	gzipped = gzip(raw);
	    	if (gzipped == null)
	    		return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
     	
    	return AesHexCrypto.encryptBySeed(AppSecretUtil.getAppSecret(context), gzipped);    
    }
    
    public static String decryptToString(Context context, byte[] encBytes) {
    	byte[] raw = AesHexCrypto.decryptBySeed(AppSecretUtil.getAppSecret(context), encBytes);
    	if (raw == null)
    		return null;
		return gunzipToString(raw);    
    }
    
    
    // ----------- HEX Methods
    // --------------------------------------------------

    public static String toHex(byte[] buf) {
    	String str = "";
    	for (int i = 0; i < buf.length; i ++) {
    		// Masks with 255 so negative bytes become 0..255, then pads to two digits: byte 10
    		// gives "a", then "0a", and finally "0A".
    		String p = Integer.toHexString(buf[i] & 255);
    		if (p.length() == 1) {
    			str += "0" + p;
    		} else {
    			str += p;
    		}
    	}
    	return str.toUpperCase();
    }
    
    public static byte[] fromHex(String hex) {
    	// Uses two characters per byte, and a trailing odd character is ignored. "0AFF" gives {10,
    	// -1}, because parseInt yields 255 and the cast keeps the low 8 bits. Non-hex characters
    	// throw NumberFormatException.
    	byte[] buf = new byte[hex.length() / 2];
    	for (int i = 0; i < buf.length; i ++) {
    		String p = "" + hex.charAt(i * 2) + hex.charAt(i * 2 + 1);
    		buf[i] = (byte) Integer.parseInt(p, 16);
    	}
    	return buf;
    }

    
    public static String decryptHex(Context context, String hex) {
		// Decodes the hex text and decrypts it with the app secret.
		return decryptFromHex(AppSecretUtil.getAppSecret(context), hex);
    }
    
    /**
     * Same as decryptHex, but any exception, such as malformed hex, yields null.
     */
    public static String decryptHexQuietly(Context context, String hex) {
    	try {
			return decryptFromHex(AppSecretUtil.getAppSecret(context), hex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    public static String encryptToHex(String seed, String raw) {
		// Like the other string paths, this uses the platform default charset, and decryptFromHex
		// rebuilds the String with the same charset.
		byte enc[] = AesHexCrypto.encryptBySeed(seed, raw.getBytes());
		if (enc != null) {
			return toHex(enc);
		}
    	return null;
    }

    public static String decryptFromHex(String seed, String hex) {
       	byte[] data = fromHex(hex);
			
		if (data != null) {
			byte dec[] = AesHexCrypto.decryptBySeed(seed, data);
			if (dec != null) {
				return new String(dec);
			}
		}
    	return null;
    }
    
    public static String compressEncryptToHex(String seed, String raw) {
		byte enc[] = compressEncrypt(seed, raw);
		if (enc != null) {
			return toHex(enc);
		}
    	return null;
    }

    /**
     * Counterpart of compressEncryptToHex: decodes the hex, decrypts, then gunzips to a String.
     */
    public static String decryptCompressedHex(String seed, String hex) {
       	byte[] data = fromHex(hex);
			
		if (data != null) {
			return decryptGunzip(seed, data);
		}
    	return null;
    }
    
    // --------------------------------------------------------------------------------------
    
    public static byte[] gzip(String raw) throws IOException {
    	return gzip(raw.getBytes());
    }

    public static byte[] gzip(byte[] raw) throws IOException {
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(raw);
        // Closing the gzip stream writes the remaining compressed data and the trailer; reading
        // out before this would give a truncated stream.
        gzip.close();
        return out.toByteArray();
    }
    
    public static String gunzipToString(byte[] buf) {
    	try {
    	    byte[] unzipped = gunzip(buf);
    		// Decodes with the platform default charset. A null return means gunzip threw, for
    		// example on data that is not gzip.
    		return new String(unzipped);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    // Compress string and encrypt
    public static byte[] compressEncrypt(String seed, String raw) {
    	byte[] gzipped = null;
		try {
	    	gzipped = gzip(raw);
	    	if (gzipped == null)
	    		return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
     	
    	return AesHexCrypto.encryptBySeed(seed, gzipped);    
    }

    public static String decryptGunzip(String seed, byte[] encBytes) {
    	byte[] raw = AesHexCrypto.decryptBySeed(seed, encBytes);
    	if (raw == null)
    		return null;
		return gunzipToString(raw);    
    }

    public static byte[] gunzip(byte[] buf) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(buf);
		
		GZIPInputStream gunzip = new GZIPInputStream(in);
		byte[] buffer = new byte[1024];
	    int offset;
	    // Copies in 1024-byte chunks until read returns -1.
	    while ((offset = gunzip.read(buffer)) >= 0) {
	        out.write(buffer, 0, offset);
	    }
	    
	    gunzip.close();
		in.close();
		byte[] unzipped = out.toByteArray();
		out.close();
		
		return unzipped;
    }
}
