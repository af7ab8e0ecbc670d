/*
 * Encodes bytes to standard Base64 characters and decodes them back. Each input group of three
 * bytes becomes four characters, and short final groups are padded with '=' at alphabet index 64.
 * Decoding looks each character up in a 256-entry table and skips any character marked -1. It then
 * checks the byte count against the length expected from the padding.
 */
package InternetRadio.all.lib;

/**
 * Base64 编码解码
 */
public class Base64Codec {

	/**
	 * Index 64 is '=', which encode uses for the slots a short final group cannot fill.
	 */
	private static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
			.toCharArray();

	/**
	 * Holds -1 for every byte value that is not a Base64 digit, including '=', so decode ignores
	 * those characters.
	 */
	private static byte[] DECODE_TABLE = new byte[256];

	static {
		for (int i = 0; i < 256; i++) {
			DECODE_TABLE[i] = -1;
		}
		for (int c = 'A'; c <= 'Z'; c++) {
			DECODE_TABLE[c] = (byte) (c - 'A');
		}
		for (int c = 'a'; c <= 'z'; c++) {
			DECODE_TABLE[c] = (byte) (c + 26 - 'a');
		}
		for (int c = '0'; c <= '9'; c++) {
			DECODE_TABLE[c] = (byte) (c + 52 - '0');
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
	}

	public static char[] encode(byte[] data) {
		// For example, 4 bytes round up to 2 groups, which gives 8 characters.
		char[] out = new char[((data.length + 2) / 3) * 4];
		for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
			boolean quad = false;
			boolean trip = false;

			int val = (0xFF & (int) data[i]);
			val <<= 8;
			if ((i + 1) < data.length) {
				val |= (0xFF & (int) data[i + 1]);
				trip = true;
			}
			val <<= 8;
			if ((i + 2) < data.length) {
				val |= (0xFF & (int) data[i + 2]);
				quad = true;
			}
			// With one byte, such as 0x4D, val is 0x4D0000, neither flag is set, and the last two
			// characters are '='.
			out[index + 3] = ALPHABET[(quad ? (val & 0x3F) : 64)];
			val >>= 6;
			out[index + 2] = ALPHABET[(trip ? (val & 0x3F) : 64)];
			val >>= 6;
			out[index + 1] = ALPHABET[val & 0x3F];
			val >>= 6;
			out[index + 0] = ALPHABET[val & 0x3F];
		}
		return out;
	}

	public static byte[] decode(char[] data) {
		// For example, "TQ==" gives 3 bytes, and the two trailing '=' bring it to 1.
		int len = ((data.length + 3) / 4) * 3;
		if (data.length > 0 && data[data.length - 1] == '=') {
			--len;
		}
		if (data.length > 1 && data[data.length - 2] == '=') {
			--len;
		}
		byte[] out = new byte[len];

		int shift = 0;
		int accum = 0;
		int index = 0;

		for (int ix = 0; ix < data.length; ix++) {
			// Only the low byte of each char is used for the lookup.
			int value = DECODE_TABLE[data[ix] & 0xFF];

			if (value >= 0) {
				// Bits pushed past the top of the int are never read, because only the low shift+8
				// bits are extracted.
				accum <<= 6;
				shift += 6;
				accum |= value;
				if (shift >= 8) {
					shift -= 8;
					out[index++] = (byte) ((accum >> shift) & 0xff);
				}
			}
		}

		// Unpadded input such as "TQ" predicts 3 bytes but yields 1, so it reaches this Error.
		if (index != out.length) {
			throw new Error("miscalculated data length!");
		}
		return out;
	}
	
}
