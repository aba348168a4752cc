/*
 * Builds the byte layouts of an Ogg Speex file: Ogg page headers, the 80-byte Speex header and the
 * comment header. It also has little-endian helpers that write into arrays or streams. Each create
 * method allocates an exactly sized array and calls the matching write method at offset 0. Page
 * headers come out with a zero checksum, which the subclass computes and patches in later.
 */
package hk.taldazo.speex;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

abstract class OggPageWriter {
	  /**
	   * Lays out the 27-byte fixed Ogg page header, then the segment table. Its fields are capture
	   * pattern, version 0, header type flag, granule position, serial number, page sequence
	   * number, checksum and segment count, all little-endian. It returns the length, so one
	   * segment gives 28 bytes.
	   */
	  public static int writeOggPage(byte [] pageBuf, int ptr, int flag,
	      long granule, int serialno, int page_no, int seg_count,
	      byte [] seg_table) {

	    putStringBytes(pageBuf, ptr, "OggS");
	    ptr += 4;

	    pageBuf[ptr++] = 0;

	    pageBuf[ptr++] = (byte)flag;

	    putLongLE(pageBuf, ptr, granule);
	    ptr += 8;

	    putIntLE(pageBuf, ptr, serialno);
	    ptr += 4;

	    putIntLE(pageBuf, ptr, page_no);
	    ptr += 4;

	    // The checksum slot at offset 22 stays zero, because the Ogg CRC is computed over the page
	    // with this field zeroed and patched in afterwards.
	    putIntLE(pageBuf, ptr, 0);
	    ptr += 4;

	    // Only the low 8 bits are kept, so seg_count must be at most 255 and seg_table must hold
	    // at least that many entries.
	    pageBuf[ptr++] = (byte)seg_count;

	    System.arraycopy(seg_table, 0, pageBuf, ptr, seg_count);
	    ptr += seg_count;

	    return seg_count + 27;
	  }

	  public static byte [] createOggPage(int flag, long granule, int serialno,
	      int page_no, int seg_count, byte [] seg_table) {

	    byte [] buf = new byte[seg_count + 27];
	    writeOggPage(buf, 0, flag, granule, serialno, page_no, seg_count, seg_table);

	    return buf;
	  }

	  /**
	   * Fills the 80-byte Speex header: an 8-byte magic string, a 20-byte version field at offsets
	   * 8 to 27, then thirteen 4-byte little-endian ints from offset 28 to 79.
	   */
	  public static int writeSpeexHeader(byte [] buf, int ptr, int sample_rate, int mode,
	      int channels, boolean vbr, int nframes) {

	    putStringBytes(buf, ptr, "Speex   ");
	    ptr += 8;

	    putStringBytes(buf, ptr, "speex-1.2rc");
	    // the zero fill below starts inside the version string
	    ptr += 9;

	    System.arraycopy(new byte[11], 0, buf, ptr, 11);
	    ptr += 11;

	    putIntLE(buf, ptr, 1);
	    ptr += 4;

	    putIntLE(buf, ptr, 80);
	    ptr += 4;

	    putIntLE(buf, ptr, sample_rate);
	    ptr += 4;

	    putIntLE(buf, ptr, mode);
	    ptr += 4;

	    putIntLE(buf, ptr, 4);
	    ptr += 4;

	    putIntLE(buf, ptr, channels);
	    ptr += 4;

	    putIntLE(buf, ptr, -1);
	    ptr += 4;

	    // The frame size in samples doubles with each mode: mode 0 gives 160, mode 1 gives 320 and
	    // mode 2 gives 640.
	    putIntLE(buf, ptr, 160 << mode);
	    ptr += 4;

	    putIntLE(buf, ptr, vbr ? 1 : 0);
	    ptr += 4;

	    putIntLE(buf, ptr, nframes);
	    ptr += 4;

	    putIntLE(buf, ptr, 0);
	    ptr += 4;

	    putIntLE(buf, ptr, 0);
	    ptr += 4;
	    putIntLE(buf, ptr, 0);
	    ptr += 4;

	    return 80;
	  }

	  public static byte [] createSpeexHeader(int sample_rate, int mode,
	      int channels, boolean vbr, int nframes) {
	    byte [] buf = new byte[80];
	    writeSpeexHeader(buf, 0, sample_rate, mode, channels, vbr, nframes);
	    return buf;
	  }

	  /**
	   * Writes a length-prefixed string, then a zero count. The length is counted in chars, so the
	   * sizes match only when every char encodes to one byte.
	   */
	  public static int writeCommentHeader(byte [] buf, int ptr, String comments) {

	    int cm_len = comments.length();
	    putIntLE(buf, ptr, cm_len);
	    ptr += 4;
	    putStringBytes(buf, ptr, comments);
	    ptr += cm_len;

	    putIntLE(buf, ptr, 0);
	    ptr += 4;

	    return cm_len + 8;
	  }

	  public static byte [] createCommentHeader(String comments) {
	    byte [] buf = new byte[comments.length() + 8];
	    writeCommentHeader(buf, 0, comments);
	    return buf;
	  }

	  /**
	   * Little-endian writers put the low byte first, so 0x1234 goes out as 0x34 then 0x12.
	   */
	  public static void writeShortLE(DataOutput out, short v) throws IOException {
	    out.writeByte(v & 0xff);
	    out.writeByte((v >>> 8) & 0xff);
	  }

	  public static void writeIntLE(DataOutput out, int v) throws IOException {
	    out.writeByte(v & 0xff);
	    out.writeByte((v >>> 8) & 0xff);
	    out.writeByte((v >>> 16) & 0xff);
	    out.writeByte((v >>> 24) & 0xff);
	  }

	  public static void writeShortLE(OutputStream out, short v) throws IOException {
	    out.write(v & 0xff);
	    out.write((v >>> 8) & 0xff);
	  }

	  public static void writeIntLE(OutputStream out, int v) throws IOException {
	    out.write(v & 0xff);
	    out.write((v >>> 8) & 0xff);
	    out.write((v >>> 16) & 0xff);
	    out.write((v >>> 24) & 0xff);
	  }

	  public static void writeLongLE(OutputStream out, long v) throws IOException {
	    out.write((int)(v & 0xff));
	    out.write((int)((v >>> 8) & 0xff));
	    out.write((int)((v >>> 16) & 0xff));
	    out.write((int)((v >>> 24) & 0xff));
	    out.write((int)((v >>> 32) & 0xff));
	    out.write((int)((v >>> 40) & 0xff));
	    out.write((int)((v >>> 48) & 0xff));
	    out.write((int)((v >>> 56) & 0xff));
	  }

	  public static void putShortLE(byte [] ba, int ptr, int v) {
	    ba[ptr] = (byte)(v & 0xff);
	    ba[ptr + 1] = (byte)((v >>> 8) & 0xff);
	  }

	  public static void putIntLE(byte [] ba, int ptr, int v) {
	    ba[ptr] = (byte)(v & 0xff);
	    ba[ptr + 1] = (byte)((v >>> 8) & 0xff);
	    ba[ptr + 2] = (byte)((v >>> 16) & 0xff);
	    ba[ptr + 3] = (byte)((v >>> 24) & 0xff);
	  }

	  public static void putLongLE(byte [] ba, int ptr, long v) {
	    ba[ptr] = (byte)(v & 0xff);
	    ba[ptr + 1] = (byte)((v >>> 8) & 0xff);
	    ba[ptr + 2] = (byte)((v >>> 16) & 0xff);
	    ba[ptr + 3] = (byte)((v >>> 24) & 0xff);
	    ba[ptr + 4] = (byte)((v >>> 32) & 0xff);
	    ba[ptr + 5] = (byte)((v >>> 40) & 0xff);
	    ba[ptr + 6] = (byte)((v >>> 48) & 0xff);
	    ba[ptr + 7] = (byte)((v >>> 56) & 0xff);
	  }

	  /**
	   * Encodes with the platform default charset, and the array must have room for every encoded
	   * byte.
	   */
	  public static void putStringBytes(byte [] ba, int ptr, String s) {
	    byte [] sbytes = s.getBytes();
	    System.arraycopy(sbytes, 0, ba, ptr, sbytes.length);
	  }

	  public abstract void open(File file) throws IOException;
	  public abstract void open(String fileName) throws IOException;
	  public abstract void writeComment(String comment) throws IOException;
	  public abstract void writePacket(byte[] buffer,int offset,int length) throws IOException;
	  public abstract void finish() throws IOException;
	}
