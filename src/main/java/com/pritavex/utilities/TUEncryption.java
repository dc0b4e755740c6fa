/*
 * Turns strings into hex digests of salted input: one overload uses SHA-512 with fixed salts on
 * both sides, the other SHA-256 with a caller-given salt, and each returns null if the algorithm
 * is unavailable.
 */
package com.pritavex.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TUEncryption {

	private static String LEFTSALT = "LEFT_SALT_PLACEHOLDER";
	private static String RIGHTSALT = "RIGHT_SALT_PLACEHOLDER";


	public static String hashAString(String stringIn){
		try{
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			byte[] result = md.digest((LEFTSALT+stringIn+RIGHTSALT).getBytes());
			int len = result.length;
			StringBuilder sb = new StringBuilder(len*2);
			for(int i = 0; i<len; i++){
				// %02X pads every byte to two uppercase digits, so the 64-byte SHA-512 digest
				// yields 128 characters.
				sb.append(String.format("%02X", result[i]));
			}
			String s = sb.toString();
			return s;
		} catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		return null;
	}

	protected static String hashAString(String referrer, String salt, String Package){
		try{
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// The order is referrer, package, then salt, so swapped arguments give a different
			// digest.
			byte[] result = md.digest((referrer+Package+salt).getBytes());
			int len = result.length;
			StringBuilder sb = new StringBuilder(len*2);
			for(int i = 0; i<len; i++){
				sb.append(String.format("%02x", result[i]));
			}
			String s = sb.toString();
			return s;
		} catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
		return null;
	}
}
