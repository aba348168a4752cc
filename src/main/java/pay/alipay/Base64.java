package pay.alipay;

/**
 * Base64 encoding and decoding.
 */
public final class Base64 {
	private static final int BASE_LENGTH = 128;

	private static final int LOOKUP_LENGTH = 64;

	private static final int TWENTY_FOUR_BIT_GROUP = 24;

	/**
	 * Bits per byte.
	 */
	private static final int EIGHT_BIT = 8;

	private static final int SIXTEEN_BIT = 16;

	private static final int FOUR_BYTE = 4;

	private static final int SIGN = -128;

	/**
	 * Encodes the given bytes as a Base64 string without line breaks.
	 * 
	 * @param input
	 *            the data to encode
	 * @return the encoded data as a String, or null if input is null
	 */
	public static String encode(byte[] input) {
		  if (input == null) {
				return null;
			}
			int inputBits = input.length * EIGHT_BIT;
			if (inputBits == 0) {
				return "";
			}

			int padding = inputBits % TWENTY_FOUR_BIT_GROUP;
			int inputTriplets = inputBits / TWENTY_FOUR_BIT_GROUP;
			// Int division is floor(), so add an extra triplet as necessary
			if (padding != 0) {
				inputTriplets += 1;
			}
			char[] output = new char[FOUR_BYTE * inputTriplets];

			int index = 0, outputCharCount = 0;
			// Iterate 3 bytes at a time until we run out of whole triplets of
			// input bytes
			while (index < (input.length / 3 * 3))
			{
				byte currentByte1 = input[index++];
				byte currentByte2 = input[index++];
				byte currentByte3 = input[index++];

				byte leftover2bits = (byte) (currentByte2 & 0x0F);
				byte leftover4bits = (byte) (currentByte1 & 0x03);
				byte outputByte = 0;

				// The 6 high bits of the first byte
				outputByte = (currentByte1 & SIGN) == 0 ? (byte) (currentByte1 >> 2)
						: (byte) ((currentByte1 >> 2) ^ 0xC0);
				output[outputCharCount++] = ENCODE_TABLE[outputByte];

				// The low 2 bits of the first byte combined with 4 high bits of
				// the second byte
				byte highBits = (currentByte2 & SIGN) == 0 ? (byte) (currentByte2 >> 4)
						: (byte) ((currentByte2 >> 4) ^ 0xF0);
				outputByte = (byte) ((leftover4bits << 4) | highBits);
				output[outputCharCount++] = ENCODE_TABLE[outputByte];

				// The low 4 bits of the second byte combined with the 2 high
				// bits of the third byte
				highBits = (currentByte3 & SIGN) == 0 ? (byte) (currentByte3 >> 6)
						: (byte) ((currentByte3 >> 6) ^ 0xFC);
				outputByte = (byte) ((leftover2bits << 2) | highBits);
				output[outputCharCount++] = ENCODE_TABLE[outputByte];

				// The last 6 bits of the third byte
				outputByte = (byte) (currentByte3 & 0x3F);
				output[outputCharCount++] = ENCODE_TABLE[outputByte];
			}

			// Is there an partial triplet remaining?
			if (padding != 0) {
				// There was only one more byte
				if (padding == EIGHT_BIT) {
					byte currentByte1 = input[index++];
					byte leftover4bits = (byte) (currentByte1 & 0x03);
					byte outputByte = 0;

					// The 6 high bits of the first byte
					outputByte = (currentByte1 & SIGN) == 0 ? (byte) (currentByte1 >> 2)
							: (byte) ((currentByte1 >> 2) ^ 0xC0);
					output[outputCharCount++] = ENCODE_TABLE[outputByte];

					// The low 2 bits of the first byte
					outputByte = (byte) (leftover4bits << 4);
					output[outputCharCount++] = ENCODE_TABLE[outputByte];

					// Pad the rest
					output[outputCharCount++] = PAD_CHAR;
					output[outputCharCount++] = PAD_CHAR;
				}
				// There were two more bytes, so pad the remaining characters
				else if (padding == SIXTEEN_BIT) {
					byte currentByte1 = input[index++];
					byte currentByte2 = input[index];

					byte leftover2bits = (byte) (currentByte2 & 0x0F);
					byte leftover4bits = (byte) (currentByte1 & 0x03);
					byte outputByte = 0;

					// The 6 high bits of the first byte
					outputByte = (currentByte1 & SIGN) == 0 ? (byte) (currentByte1 >> 2)
							: (byte) ((currentByte1 >> 2) ^ 0xC0);
					output[outputCharCount++] = ENCODE_TABLE[outputByte];

					// The low 2 bits of the first byte combined with 4 high
					// bits of the second byte
					byte highBits = (currentByte2 & SIGN) == 0 ? (byte) (currentByte2 >> 4)
							: (byte) ((currentByte2 >> 4) ^ 0xF0);
					outputByte = (byte) ((leftover4bits << 4) | highBits);
					output[outputCharCount++] = ENCODE_TABLE[outputByte];

					// The lower 4 bits of the second byte
					outputByte = (byte) (leftover2bits << 2);
					output[outputCharCount++] = ENCODE_TABLE[outputByte];

					// Pad the rest
					output[outputCharCount++] = PAD_CHAR;
				}
			}

			return new String(output);
	}

	/**
	 * Decodes Base64 data.
	 * 
	 * @param inputString
	 *            the data to decode
	 * @return An array containing the decoded data bytes, or null if the
	 *         input is null or not valid Base64 data.
	 */
	
	public static byte[] decode(String inputString)
	{
		if (inputString == null)
		{
			return null;
		}
		char[] input = inputString.toCharArray();

		int inputLength = removeWhitespace(input);

		if ((inputLength % 4) != 0)
		{
			return null;
		}

		if (inputLength == 0)
		{
			return new byte[0];
		}

		int numberQuadruple = (inputLength / 4);

		int received = 0;
		byte currentByte1;
		byte currentByte2;
		byte currentByte3;
		byte currentByte4;
		byte b1;
		byte b2;
		byte b3;
		byte b4;
		char character1;
		char character2;
		char character3;
		char character4;
		byte[] byteBuffer = new byte[numberQuadruple * 3];
		//
		// Start decoding
		//
		for (int i = 0; i < (numberQuadruple - 1); i++)
		{
			if (!isValidBase64Char(character1 = input[received++])
					|| !isValidBase64Char(character2 = input[received++])
					|| !isValidBase64Char(character3 = input[received++])
					|| !isValidBase64Char(character4 = input[received++]))
			{
				return null;
			}

			currentByte1 = DECODE_TABLE[character1];
			currentByte2 = DECODE_TABLE[character2];
			currentByte3 = DECODE_TABLE[character3];
			currentByte4 = DECODE_TABLE[character4];

			b1 = (byte) (currentByte1 << 2 | currentByte2 >> 4);
			b2 = (byte) ((currentByte2 & 0x0F) << 4 | (currentByte3 >> 2 & 0x0F));
			b3 = (byte) ((currentByte3 << 6) | currentByte4);

			byteBuffer[i * 3] = b1;
			byteBuffer[i * 3 + 1] = b2;
			byteBuffer[i * 3 + 2] = b3;
		}

		//
		// Decode final quad
		//
		character1 = input[received++];
		character2 = input[received++];

		if (!isValidBase64Char(character1) || !isValidBase64Char(character2))
		{
			return null;
		}

		currentByte1 = DECODE_TABLE[character1];
		currentByte2 = DECODE_TABLE[character2];

		character3 = input[received++];
		character4 = input[received++];

		//
		// Check for padding, and parse accordingly
		//
		if (isValidBase64Char(character3) && isValidBase64Char(character4))
		{
			currentByte3 = DECODE_TABLE[character3];
			currentByte4 = DECODE_TABLE[character4];
			b1 = (byte) (currentByte1 << 2 | currentByte2 >> 4);
			b2 = (byte) ((currentByte2 & 0x0F) << 4 | (currentByte3 >> 2 & 0x0F));
			b3 = (byte) ((currentByte3 << 6) | currentByte4);

			byte[] ba = new byte[(numberQuadruple - 1) * 3 + 3];
			System.arraycopy(byteBuffer, 0, ba, 0, (numberQuadruple - 1) * 3);
			ba[ba.length - 3] = b1;
			ba[ba.length - 2] = b2;
			ba[ba.length - 1] = b3;
			return ba;
		}
		else if (isPadding(character3) && isPadding(character4))
		{
			if ((currentByte2 & 0xF) != 0) // last 4 bits should be zero
			{
				return null;
			}

			byte[] ba = new byte[(numberQuadruple - 1) * 3 + 1];
			System.arraycopy(byteBuffer, 0, ba, 0, (numberQuadruple - 1) * 3);
			b1 = (byte) (currentByte1 << 2 | currentByte2 >> 4);
			ba[ba.length - 1] = b1;
			return ba;
		}
		else if (!isPadding(character3) && isPadding(character4))
		{
			currentByte3 = DECODE_TABLE[character3];
			if ((currentByte3 & 0x03) != 0) // last 2 bits should be zero
			{
				return null;
			}

			byte[] ba = new byte[(numberQuadruple - 1) * 3 + 2];
			System
					.arraycopy(byteBuffer, 0, ba, 0, (numberQuadruple - 1) * 3);
			b1 = (byte) (currentByte1 << 2 | currentByte2 >> 4);
			b2 = (byte) ((currentByte2 & 0x0F) << 4 | (currentByte3 >> 2 & 0x0F));
			ba[ba.length - 2] = b1;
			ba[ba.length - 1] = b2;

			return ba;
		}
		else
		{

			return null;
		}
	}
	
	/**
	 * Removes whitespace characters (space, tab, carriage return, new line)
	 * from the given array in place, moving the remaining characters to the
	 * front.
	 * 
	 * @param input the array to remove whitespace from.
	 * @return the number of characters left, or 0 if input is null.
	 */
	private static int removeWhitespace(char[] input)
	{
		if (input == null)
		{
			return 0;
		}

		int newCount = 0;

		for (int i = 0; i < input.length; i++)
		{
			if (!isWhitespace(input[i]))
			{
				input[newCount++] = input[i];
			}
		}

		return newCount;
	}
	
	// *******************************************************************
	// PRIVATE Manual Base64 Implementation
	// *******************************************************************

	/**
	 * Mapping table from 6-bit nibbles to Base64 characters.
	 */
	private static char[] ENCODE_TABLE = new char[LOOKUP_LENGTH];

	/**
	 * Mapping table from Base64 characters to 6-bit nibbles.
	 */
	private static byte[] DECODE_TABLE = new byte[BASE_LENGTH];

	/**
	 * Base64 padding character
	 */
	private static char PAD_CHAR = '=';

	static
	{
		// fill decode table with "invalid characters"
		for (int i = 0; i < DECODE_TABLE.length; i++)
		{
			DECODE_TABLE[i] = (byte) -1;
		}
		for (int i = 'Z'; i >= 'A'; i--)
		{
			DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; i--)
		{
			DECODE_TABLE[i] = (byte) (i - 'a' + 26);
		}
		for (int i = '9'; i >= '0'; i--)
		{
			DECODE_TABLE[i] = (byte) (i - '0' + 52);
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		for (int i = 0; i <= 25; i++)
		{
			ENCODE_TABLE[i] = (char) ('A' + i);
		}
		for (int i = 26, j = 0; i <= 51; i++, j++)
		{
			ENCODE_TABLE[i] = (char) ('a' + j);
		}
		for (int i = 52, j = 0; i <= 61; i++, j++)
		{
			ENCODE_TABLE[i] = (char) ('0' + j);
		}
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	private static boolean isWhitespace(char octect)
	{
		return octect == 0x20 || // space
				octect == 0x0d || // carriage return
				octect == 0x0a || // new line
				octect == 0x09; // horizontal tabulation
	}

	private static boolean isPadding(char octect)
	{
		return octect == PAD_CHAR;
	}

	private static boolean isValidBase64Char(char c)
	{
		// 128 char is ascii limit
		return c < 128 && DECODE_TABLE[c] != -1;
	}
}
