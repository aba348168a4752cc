/*
 * Writes a single-stream Ogg Speex file, with calls in the order open, writeComment, any number of
 * writePacket calls, then finish. writeComment emits the two header pages. writePacket buffers
 * packets in pageBuffer with one segment entry each. flushPage turns that buffer into a
 * CRC-stamped page, and finish writes the last page flagged end-of-stream and closes the file.
 */
package hk.taldazo.speex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

class OggSpeexWriter extends OggPageWriter {

  public static final int MAX_PACKETS_PER_PAGE = 250;

  private int mode;
  private int sampleRate;
  private int channels;
  private int frameSizeIndex;
  private boolean vbr;

  private OutputStream out;

  private int serialNumber;
  private byte [] pageBuffer;
  private int pageDataLength;
  private byte [] segmentTable;
  private int segmentCount;
  private int pageSequence;
  private int packetCount;
  private long granulePosition;

  /**
   * serialNumber is set to 0 and then always replaced by a random value, which setSerialNumber can
   * override before writing.
   */
  public OggSpeexWriter() {
    serialNumber = 0;
    if (serialNumber == 0) {
      serialNumber = new Random().nextInt();
    }
    pageBuffer = new byte[65565];
    pageDataLength = 0;
    segmentTable = new byte[0xFF];
    segmentCount = 0;
    pageSequence = 0;
    packetCount = 0;
    granulePosition = 0;
  }
  
  public OggSpeexWriter(int mode, int sampleRate, int channels, int frameSizeIndex, boolean vbr) {
    this();
    configure(mode, sampleRate, channels, frameSizeIndex, vbr);
  }
  private void configure(int mode, int sampleRate, int channels, int frameSizeIndex, boolean vbr) {
	  this.mode = mode;
      this.sampleRate = sampleRate;
      this.channels = channels;
      this.frameSizeIndex = frameSizeIndex;
      this.vbr = vbr;
  }
  
  public void setSerialNumber(int serialNumber) {
    this.serialNumber = serialNumber;
  }

  @Override
  public void finish() throws IOException {
    flushPage(true);
    out.close();
  }

  @Override
  public void open(File file) throws IOException {
	  file.delete();
	  out = new FileOutputStream(file);
  }

  @Override
  public void open(String fileName) throws IOException {
	  open(new File(fileName));
  }

  @Override
  public void writeComment(String comment) throws IOException {
    // The first page carries beginning-of-stream flag 2 and one 80-byte segment holding the Speex
    // header. The CRC runs over the page header, with its zeroed checksum, and then over the body,
    // and is stored at offset 22.
    byte [] headerPage = createOggPage(2, 0, serialNumber, pageSequence++,
        1, new byte[] { 80 });
    byte [] ogg_header = createSpeexHeader(sampleRate, mode, channels, vbr, frameSizeIndex);
    int chksum = OggCrc.updateCrc(0, headerPage, 0, headerPage.length);
    chksum = OggCrc.updateCrc(chksum, ogg_header, 0, ogg_header.length);
    putIntLE(headerPage, 22, chksum);
    out.write(headerPage);
    out.write(ogg_header);
    
    // The comment page lists a single segment of comment.length()+8 bytes, so that size must fit
    // in one lacing byte below 255.
    int headerSize = comment.length() + 8;
    headerPage = createOggPage(0, 0, serialNumber, pageSequence++, 1, 
        new byte[] { (byte)headerSize });
    ogg_header = createCommentHeader(comment);
    chksum = OggCrc.updateCrc(0, headerPage, 0, headerPage.length);
    chksum = OggCrc.updateCrc(chksum, ogg_header, 0, ogg_header.length);
    putIntLE(headerPage, 22, chksum);
    out.write(headerPage);
    out.write(ogg_header);
  }

  @Override
  public void writePacket(byte[] buffer, int offset, int length) throws IOException {
    if (length > 0) {
      // A page is flushed only once more than 250 packets are buffered, so a page holds at most
      // 251 packets, within the 255-entry segment table.
      if (packetCount > MAX_PACKETS_PER_PAGE) {
        flushPage(false);
      }
      System.arraycopy(buffer, offset, pageBuffer, pageDataLength, length);
      pageDataLength += length;
      // One lacing value per packet, taken from the low 8 bits of length.
      segmentTable[segmentCount++] = (byte)length;
      packetCount++;
      // The granule grows by samples per frame times frameSizeIndex. Mode 0 with index 1 adds 160
      // per packet, so 50 packets reach 8000, one second at 8000 Hz.
      granulePosition += (mode==2?640:(mode==1?320:160)) * frameSizeIndex;
    }
  }
  
  private void flushPage(boolean eos) throws IOException {


    // Flag 4 marks end of stream. granulePosition is cumulative and never reset, while the data
    // buffer, segment count and packet count start over.
    byte [] header = createOggPage(eos ? 4 : 0, granulePosition,
        serialNumber, pageSequence++, segmentCount, segmentTable);
    int chksum = OggCrc.updateCrc(0, header, 0, header.length);
    chksum = OggCrc.updateCrc(chksum, pageBuffer, 0, pageDataLength);
    putIntLE(header, 22, chksum);
    out.write(header);
    out.write(pageBuffer, 0, pageDataLength);
    pageDataLength = 0;
    segmentCount = 0;
    packetCount = 0;
  }
}
