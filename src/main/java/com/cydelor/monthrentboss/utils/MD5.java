/*
 * Hashes the bytes with MD5 and writes the 16-byte digest as 32 lowercase hex characters.
 */
package com.cydelor.monthrentboss.utils;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5 {

	/**
	 * 返回小写的十六进制MD5串
	 */
	public static String getMessageDigest(byte[] buffer) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			for (byte b : md.digest(buffer)) {
				// Masking with 0xff turns negative bytes into 0 to 255, so -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
		}
		// If MD5 is unavailable the empty string is returned.
		return sb.toString();
	}
}
