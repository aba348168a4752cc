/*
 * Java entry points to a native cipher and signature check. The static block loads the native
 * library once at class load. Each encrypt and decrypt wrapper catches any Throwable from its
 * native call, prints it and returns null. verifySign passes checkSign's result and any exception
 * straight through.
 */
package hk.taldazo.common.tool;

public class EncryptTool {
	static {
		
		// Uses the name from ai.AppConfig when it is set, otherwise utiltool. A load failure is
		// only printed, so the native calls fail later, when they are used, with
		// UnsatisfiedLinkError.
		try {
			if (ai.AppConfig.nativeLibraryName != null) {
				System.loadLibrary(ai.AppConfig.nativeLibraryName);
			} else {
				System.loadLibrary("utiltool");
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public static byte[] encrypt(byte[] payData) {
		byte[] retData = null;
		try {
			retData = encryptPacket(payData);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return retData;
	}
	public static byte[] decrypt(byte[] payData) {
		byte[] retData = null;
		try {
			retData = decryptPacket(payData);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retData;
	}
	
	public static byte[] encrypt(byte[] payData,int offset,int length) {
		byte[] retData = null;
		try {
			retData = encryptPacket2(payData,offset,length);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return retData;
	}
	public static byte[] decrypt(byte[] payData,int offset,int length) {
		byte[] retData = null;
		try {
			retData = decryptPacket2(payData,offset,length);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retData;
	}
	
	public static int verifySign(byte[] vKeyData,byte[] pubKeyData) {
		return checkSign(vKeyData, pubKeyData);
	}
	
	private native String test();
	
	private static native byte[] encryptPacket(byte [] payData);
	
	private static native byte[] decryptPacket(byte [] payData);
	
	private static native byte[] encryptPacket2(byte [] payData,int offset,int length);
	
	private static native byte[] decryptPacket2(byte [] payData,int offset,int length);
	
	private static native int checkSign(byte[] vKeyData,byte[] pubKeyData);
}
