/*
 * Turns strings into base64 of their UTF-8 bytes and back, sharing one static encoder and one
 * static decoder.
 */
package emo.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class PayloadEncoder {
	private static  emo.net.Base64Encoder encoder = new emo.net.Base64Encoder();
	private static  emo.net.Base64Decoder decoder = new emo.net.Base64Decoder();
	
	public static String  encode( String value  ) {
		byte[] bval = null;
		try {
			bval = value.getBytes("utf-8");
		}catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
		}
		return encoder.encode( bval );
	}
	
	public static String  decode( String base64Value ) {
		byte[] bval = null;
		try {
			bval = decoder.decodeBuffer(base64Value);
		}catch( IOException e ) {
			e.printStackTrace();
		}
		// Decodes with the platform default charset, so non-ASCII text survives the round trip
		// only where that default is UTF-8.
		return new String(bval);
	}
}
