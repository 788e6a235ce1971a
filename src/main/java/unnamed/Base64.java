package unnamed;

/**
 * 
 * Base64 encoder.
 * 
 */
public final class Base64 {

	/***************************************************************************
	 * Static members.
	 **************************************************************************/
	public static final char[] b64code = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/***************************************************************************
	 * Static methods.
	 **************************************************************************/

	/**
	 * Encode an array of bytes into a base-64 string.
	 * 
	 * @param data
	 *            is an array of bytes that may contain binary data.
	 * @param off
	 *            is an offset within <code>data</code> for the first byte to
	 *            encode.
	 * @param len
	 *            is the number of bytes to encode.
	 * @param sb
	 *            is an instance of <code>StringBuffer<code> receiving encoding or
	 *            <code>null<code>, if it
	 *            has to be alocated.
	 * @return the instance of <code>StringBuffer<code> containing base64 encoding.
	 */
	public static final StringBuffer encode(byte[] data, int off, int len, StringBuffer sb) {
		// The initial capacity is based on data.length rather than len. The buffer grows if it is
		// short.
		if (sb == null) sb = new StringBuffer(data.length * 3 / 2);

		// end is the last index where a full 3-byte group can start. With off 0 and len 10, end is
		// 7: groups start at 0, 3 and 6, and i stops at 9 with one byte left.
		int end = off + len - 3;
		int i = off;
		int n = 0;

		while (i <= end) {
			int d = (((data[i]) & 0x0ff) << 16) | (((data[i + 1]) & 0x0ff) << 8)
					| ((data[i + 2]) & 0x0ff);

			sb.append(b64code[(d >> 18) & 63]);
			sb.append(b64code[(d >> 12) & 63]);
			sb.append(b64code[(d >> 6) & 63]);
			sb.append(b64code[d & 63]);

			i += 3;

			// n is post-incremented, so a CRLF follows every 15th group, which is 60 characters.
			if (n++ >= 14) {
				n = 0;
				sb.append("\r\n");
			}
		}

		// Two leftover bytes give three characters plus "=". One leftover byte gives two
		// characters plus "==". When len is a multiple of 3, no padding is added.
		if (i == off + len - 2) {
			int d = (((data[i]) & 0x0ff) << 16) | (((data[i + 1]) & 0x0ff) << 8);

			sb.append(b64code[(d >> 18) & 63]);
			sb.append(b64code[(d >> 12) & 63]);
			sb.append(b64code[(d >> 6) & 63]);
			sb.append("=");
		} else if (i == off + len - 1) {
			int d = (((data[i]) & 0x0ff) << 16);

			sb.append(b64code[(d >> 18) & 63]);
			sb.append(b64code[(d >> 12) & 63]);
			sb.append("==");
		}

		return sb;
	}


}
