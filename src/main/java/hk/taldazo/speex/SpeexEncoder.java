/*
 * Encodes 16-bit samples into an Ogg Speex file. The constructor opens the native codec and the
 * file and writes the header pages. encode appends each non-empty encoded packet, and close ends
 * the stream and shuts the codec.
 */
package hk.taldazo.speex;

import java.io.IOException;

public class SpeexEncoder {

  private static final int MODE_NARROWBAND = 0;

  private static final int SAMPLE_RATE = 8000;
  private static final int CHANNELS = 1; 
  private static final int FRAME_SIZE_INDEX = 1;
  private static final boolean VBR = true;
  
  private static int bufferSize = 1024;
  public static int frameBufferSize=1024;
  private final byte[] encodeBuffer=new byte[bufferSize];
  private final OggSpeexWriter writer;

  public SpeexEncoder(String fileName) throws IOException {
	  Speex.open(Speex.FRAME_SIZE);
	  writer=new OggSpeexWriter(MODE_NARROWBAND, SAMPLE_RATE, CHANNELS, FRAME_SIZE_INDEX, VBR);
      writer.open(fileName);
      String encodeInfo="Encoded with:"+"test"+" by rowan "; 
      writer.writeComment(encodeInfo);
  }
  
  /**
   * Synchronized because every call shares encodeBuffer and the writer's page state.
   */
  public synchronized void encode(short[] raw,int count) throws IOException {
	  int encoded = Speex.encode(raw, 0, encodeBuffer, count);
	   if(encoded > 0 ) {
		   writer.writePacket(encodeBuffer, 0, encoded);
	   }
  }
  
  public void close(){
	  try {
		writer.finish();
	  } catch (Throwable e) {
		e.printStackTrace();
	  }
	  // This still runs when finish throws, since that throwable is only printed.
	  Speex.close();
  }

}
