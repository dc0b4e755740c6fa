package com.pritavex.utilities.security;

import android.util.Base64;

/**
 * Encodings used for the header salts and signatures.
 */
public class TUConversions {

	/**
	 * @return the Base64 text of the bytes
	 */
	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * @return the bytes of a Base64 text (an empty array for "")
	 */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	/**
	 * @return the bytes of a hexadecimal text, two characters a byte
	 */
	public static byte[] hexStringToByteArray(String hex) {
		int len = hex.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i + 1 < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
		}
		return data;
	}
}
