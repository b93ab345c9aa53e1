package momo.app.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Frames data for the wire as RcvChannel reads it.
 */
public class IntByteConvert {

	/**
	 * @return the 4-byte big-endian length of the data's UTF-8 bytes,
	 *         followed by those bytes
	 */
	public static byte[] dataToByteArray(String data) {
		byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
		return ByteBuffer.allocate(4 + bytes.length).putInt(bytes.length)
				.put(bytes).array();
	}
}
