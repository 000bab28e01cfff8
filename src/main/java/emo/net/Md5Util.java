/*
 * Hashes strings with MD5 into 32-character uppercase hex, and md5DigitSum folds the decimal
 * digits of that hex into an int.
 */
package emo.net;

import java.security.MessageDigest;

public class Md5Util {
	public static String md5( String message ) {
		String md5 ="";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input such as "加密" can
			// hash differently on different platforms; any failure returns "".
			md.update(message.getBytes());
			byte[] b = md.digest();
			md5 = toHexDigits( b );
		} catch (Exception e) {
			
		}
		return md5;
	}

	private static String toHexDigits( byte[] b ) {
		StringBuffer sb = new StringBuffer( );
		for (int i=0;i<b.length; i++){
			int v = b[i];
			// Maps a signed byte to 0-255, so -1 becomes 255 and is written as "ff".
			if ( v<0) {
				v += 256;
			}
			if (v < 16) {
				sb.append("0");
			}
			sb.append( Integer.toHexString(v) );
		}
		return sb.toString().toUpperCase();
	}

	// Builds an integer from the decimal digits of the MD5 hex string, skipping the letters.
	public static int md5DigitSum(String message) {
		String s = md5(message);
		int total = 0;
		
		int i = 0;
		char[] cs = s.toCharArray();
		
		if (cs.length>0) {
			if (cs[0] == '-') {
				i++;
			}
		}
		for (;i<cs.length;i++) {
			char c = cs[i];
			if ( ('0'<= c) && (c<='9') ) {
				// total*10 wraps around silently once more than about nine digits have been
				// collected.
				total = total*10 +  Character.digit(cs[i], 10);
			}	
		}
		if (cs.length>0) {
			if (cs[0] == '-') {
				total = -total;
			}
		}
		
		return total;
	}
	
	public static void main(String[] args) {
		System.out.println( md5("20121221"));
		
		System.out.println( md5("加密") );
		
	}
}
