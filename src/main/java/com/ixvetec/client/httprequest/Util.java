package com.ixvetec.client.httprequest;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing helper for request signatures.
 */
public class Util {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * @return the lowercase hex md5 of the UTF-8 bytes of text.
	 */
	public static String md5(String text) {
		try {
			// Every Java platform must provide MD5.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// text must be non-null.
			byte[] hash = digest.digest(text.getBytes(UTF8));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// High nibble first; the & 0xf masks drop sign extension, so byte -1 gives "ff".
				// forDigit yields lowercase letters.
				hex.append(Character.forDigit((b >> 4) & 0xf, 16));
				hex.append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
