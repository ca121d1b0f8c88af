/*
 * Returns the MD5 digest of a string as lowercase hexadecimal.
 */
package me.nortavel.kit.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hash {

	public static String md5(String s) {
	    String digest = null;
	    try {
	         MessageDigest m = MessageDigest.getInstance("MD5");
	         // The bytes use the platform default charset, so non-ASCII input can hash differently
	         // under a different default.
	         m.update(s.getBytes());

	         byte[] digest_bytes = m.digest();
	         digest = "";
	         for (int i = 0; i < digest_bytes.length; i++) {
	             // Adding 0x100 and dropping the first character pads each byte to two digits. For
	             // example, 0x0a becomes "10a" and then "0a".
	             digest += Integer.toString((digest_bytes[i] & 0xff) + 0x100, 16).substring(1);
	         }
	        } catch (NoSuchAlgorithmException e) {
	    }

	    // Stays null if MD5 is unavailable.
	    return digest;
	}
	
}
