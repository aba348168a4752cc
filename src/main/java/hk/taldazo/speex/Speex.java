/*
 * Static native bindings for encoding and decoding, loaded from utiltool at class load. A load
 * failure is only printed, so native calls throw UnsatisfiedLinkError later.
 */
package hk.taldazo.speex;

class Speex {
	  static
	{
		try {
			System.loadLibrary("utiltool");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	  static final int FRAME_SIZE = 4;

	  static native int open(int compression);

	  static native int getFrameSize();

	  static native int decode(byte encoded[], short lin[], int size);

	  static native int encode(short lin[], int offset, byte encoded[], int size);

	  static native void close();
	}
