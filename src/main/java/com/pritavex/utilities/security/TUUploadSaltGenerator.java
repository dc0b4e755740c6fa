package com.pritavex.utilities.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * Builds the upload salt: lowercase hex SHA-256 of DeploymentKey + CRC32 + DevID after per-byte
 * shuffling. The receiving side must compute the same value, so the exact output of every step
 * matters.
 */
public class TUUploadSaltGenerator {
	
	/**Gets the salt sent to uploading data to tutela.
	 * 
	 * @param fil the file that will be uploaded
	 * @param DeploymentKey the deployment key or brand key or not used at all
	 * @param DevID the developedID or not used at all
	 * @return the salt to be used as part of the headers
	 */
	public static String getSalt(FileInputStream fil, String DeploymentKey,
			String DevID) {
		String crc = computeCRC32(fil);
		
		// A null DeploymentKey or DevID is concatenated as "null". Pass an empty string to leave
		// one out.
		String valueToTest = DeploymentKey + crc + DevID;
		
		// Uses the platform default charset, so non-ASCII keys are encoded by it.
		byte[] values2 = valueToTest.getBytes();
		byte[] shuffledBytes = shuffleBits(values2);
		String finalSalt = hashAString(shuffledBytes);
		
		// hashAString emits uppercase hex. Lowercasing gives 64 lowercase characters.
		if (finalSalt != null) finalSalt = finalSalt.toLowerCase();
		return finalSalt;
	}
	
	/**Gets the salt sent to uploading data to tutela.
	 * 
	 * @param fil the file that will be uploaded
	 * @param DeploymentKey the deployment key or brand key or not used at all
	 * @param DevID the developedID or not used at all
	 * @return the salt to be used as part of the headers
	 */
	public static String getSalt (File fil, String DeploymentKey, String DevID) {
		String crc = computeCRC32(fil);
		
		String valueToTest = DeploymentKey + crc + DevID;
		
		byte[] values2 = valueToTest.getBytes();
		byte[] shuffledBytes = shuffleBits(values2);
		String finalSalt = hashAString(shuffledBytes);
		
		if (finalSalt != null) finalSalt = finalSalt.toLowerCase();
		return finalSalt;
	}
	
	/**
	 * Returns null only if SHA-256 is unavailable.
	 */
	private static String hashAString(byte[] value2Hash) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");

			byte[] result = md.digest(value2Hash);
		    int len = result.length;
		    StringBuilder sb = new StringBuilder(2 * len);
		    for (int i = 0; i < len; i++)
		        sb.append(String.format("%02X", result[i]));
		    String s = sb.toString();

		    System.out.println("hash (" + s.length() + "): " + s);
		    return s;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	
	private static String computeCRC32(File fil){
		String crc = "0";
	    try {
	    	FileInputStream fis = new FileInputStream(fil);
	        CRC32 crcMaker = new CRC32();
	        byte[] buffer = new byte[65536];
	        int bytesRead;
	        while ((bytesRead = fis.read(buffer)) != -1) {
	            crcMaker.update(buffer, 0, bytesRead);
	        }

	        long test = crcMaker.getValue();
	        System.out.println("CRC code is "+ test);
	        fis.close();
	        // Always 8 lowercase hex digits, so 6699 becomes "00001a2b". An empty file gives
	        // "00000000". On IOException the result is "0" instead.
	        crc = String.format("%08x", test);
	        System.out.println("CRC code is "+ crc);
	        return crc;
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return crc;
	}
	
	/**
	 * Reads from the stream's current position to its end, then closes the caller's stream.
	 */
	private static String computeCRC32(FileInputStream fis){
		String crc = "0";
	    try {
	        CRC32 crcMaker = new CRC32();
	        byte[] buffer = new byte[65536];
	        int bytesRead;
	        while ((bytesRead = fis.read(buffer)) != -1) {
	            crcMaker.update(buffer, 0, bytesRead);
	        }

	        long test = crcMaker.getValue();
	        System.out.println("CRC code is "+ test);
	        fis.close();
	        crc = String.format("%08x", test);
	        System.out.println("CRC code is "+ crc);
	        return crc;
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return crc;
	}
	
	/**
	 * Byte i is rotated right by i mod 8 and then inverted, so the same character gives different
	 * bytes at different positions. Empty input becomes one zero byte, so an empty array is never
	 * hashed.
	 */
	private static byte[] shuffleBits(byte[] bitsToShuffle) {
		byte[] shufflingBits;
		if (bitsToShuffle.length == 0) {
			shufflingBits = new byte[1];
		} else {
			shufflingBits = new byte[bitsToShuffle.length];
			for (int i = 0; i < bitsToShuffle.length; i++) {
				byte c = bitsToShuffle[i];
				// For example, 'A' (0x41) at i=1 is rotated to 0xA0, then inverted to 0x5F. At i=0
				// the byte is only inverted.
				c = (byte) ~rightRotateBits(c, i);
				shufflingBits[i] = c;
			}
	
		}
		return shufflingBits;
	}

	public static byte rightRotateBits(final byte input, int n) {
		int bitWidth = 8;

		// n is reduced only when its magnitude is 8 or more. With n = 0, the left shift by 8
		// leaves tmpChar at 0 after the byte cast, so the input comes back unchanged.
		if (n >= bitWidth || n <= -bitWidth)
			n = n % bitWidth;
		byte tmpChar = input;
		tmpChar <<= (bitWidth - n);
		return (byte) ((byte) (input >> n) | tmpChar);
	}

}
