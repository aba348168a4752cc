/*
 * Computes the Ogg page CRC-32: polynomial 0x04c11db7, most significant bit first, with no
 * reflection and no final XOR, using a 256-entry table built once at class load.
 */
package hk.taldazo.speex;

class OggCrc {

  private static int[] crcTable;

  static {
    crcTable = new int[0x100];
    for (int i = 0; i < crcTable.length; i++) {
      int r = i << 24;
      for (int j = 0; j < 8; j++) {
        if ((r & 0x80000000) != 0) { 
          r = (r << 1) ^ 0x04c11db7;
        } else {
          r <<= 1;
        }
      }
      crcTable[i] = r & ~0;
    }
  }
  
  public static int updateCrc(int crc, byte[] block, int offset, int length) {
    int index = offset, end = offset + length;
    while (index < end) {
      crc = (crc << 8) ^ crcTable[0xff & (crc >>> 24) ^ (0xff & block[index])];
      index++;
    }
    return crc;
  }
}
