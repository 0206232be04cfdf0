/*
 * Hashes text with MD5 and renders the 16-byte digest as hex, the form the app's ids and request
 * signs use.
 */
package com.welrolio.groupforpad.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String toMD5(String text) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest(text.getBytes(StandardCharsets.UTF_8))) {
			// High nibble, then low; the mask drops the sign bits a negative byte keeps after the
			// shift, so byte -1 (0xff) gives "ff".
			hex.append(Character.forDigit((b >> 4) & 0xf, 16));
			hex.append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
