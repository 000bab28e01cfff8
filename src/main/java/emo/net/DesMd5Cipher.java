/*
 * Encrypts a string by putting the 16-byte MD5 digest of its UTF-8 bytes in front of those bytes,
 * DES-CBC encrypting the result and base64-encoding it; decrypt undoes these steps and rejects a
 * payload whose digest prefix does not match the rest. Both directions call splitKey on the shared
 * static key so they derive the same 8-byte DES key and 8-byte IV. The DES, MD5 and concat helpers
 * are the building blocks of that pipeline, and main round-trips a sample JSON message.
 */
package emo.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;


public class DesMd5Cipher {

	/**
	 * Base64 text read by both encrypt and decrypt through splitKey; it must decode to at least 16
	 * bytes, and changing it changes both directions at once.
	 */
	public static String  key="eW96b2Rjc2lzdGhlYmVzdA==";

	// Encrypts the MD5 digest of the message followed by the message itself, returned as base64.
	public static String  encrypt( String message) {
		byte[] data = null;
		try {
			data = message.getBytes("utf-8");
		}catch( UnsupportedEncodingException e ) {
			
		}
        byte[] md5=null;
		try {
			// An MD5 digest is always 16 bytes, so a 10-byte message becomes a 26-byte plaintext
			// after concat.
			md5 = md5(data,0,data.length);
		}catch( Exception e ) {
		
		}
		byte[] datain = concat(md5,data);
		 
		byte[] iv = new byte[8];
		byte[] deskey=new byte[8];
		// splitKey fills deskey and iv in place, so it must run before the key and IV specs are
		// built from them.
		splitKey(key,deskey,iv);
		
		SecretKeySpec secureKey2 = new SecretKeySpec(deskey, "DES");
	    IvParameterSpec ivSpec2=new IvParameterSpec(iv);
	    
	    byte[] ciphertext=null;
		try {
			ciphertext=encryptDes(datain, secureKey2, ivSpec2);
		}catch( Exception e ) {
			
		}
		
		return new Base64Encoder().encode(ciphertext);
	}

	
	// Decrypts and checks the leading 16-byte MD5 digest against the remaining payload.
	public static String   decrypt(String message) throws Exception {
		Base64Decoder decoder = new Base64Decoder();
		byte[]  encrypted =null;
		try {
			// Decoding the base64 gives the raw ciphertext that encrypt produced.
			encrypted =decoder.decodeBuffer( message );	
		}catch( IOException e ) {
			
		}
		
		byte[] iv = new byte[8];
		byte[] deskey=new byte[8];
		splitKey(key,deskey,iv);
		
		SecretKeySpec secureKey = new SecretKeySpec(deskey, "DES");
	    IvParameterSpec ivSpec=new IvParameterSpec(iv);
		byte[] enc0 = null;
		try {
			enc0 = decryptDes(encrypted, secureKey, ivSpec);
		}catch( Exception e ) {
			
		}

		byte[] m=null;
		try {
			// Hashes only the bytes after the 16-byte prefix; the loop below compares this digest
			// byte by byte with that prefix.
			m = md5(enc0,16,enc0.length-16);
		}catch( Exception e ) {
			
		}
		for (int i=0;i<m.length;i++) {
			if(m[i]!=enc0[i]) {
				// The message means an MD5 check failure, raised on the first mismatching byte.
				throw new Exception( "MD5校验错误" );
			}
		}
		// Skips the 16 digest bytes and decodes only the payload as UTF-8.
		String s=new String( enc0,16,enc0.length-16,"utf-8");
		return s;
	}

	public static byte[] encryptTripleDes(byte[] b,SecretKeySpec secureKey,IvParameterSpec ivSpec) throws Exception {
		// Same steps as the DES helpers, but with the TripleDES/CBC/PKCS5Padding transformation
		// and a caller-built key and IV.
		Cipher cipher = Cipher.getInstance("TripleDES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,secureKey,ivSpec);
		byte[] data = cipher.doFinal(b, 0, b.length);
		return data;
	}
	public static byte[] decryptTripleDes(byte[] b,SecretKeySpec secureKey,IvParameterSpec ivSpec) throws Exception {
		Cipher cipher = Cipher.getInstance("TripleDES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,secureKey,ivSpec);
		byte[] data = cipher.doFinal(b, 0, b.length);
		return data;
	}
	
	
	public static byte[]  encryptDes(byte[] b,SecretKeySpec secureKey,IvParameterSpec ivSpec) throws Exception {
		// PKCS5 padding rounds the output up to the next multiple of 8 bytes (26 bytes become 32),
		// and decryptDes strips it again.
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,secureKey,ivSpec);
		byte[] data = cipher.doFinal(b, 0, b.length);
		return data;
	}

	public static byte[] decryptDes(byte[] b,SecretKeySpec secureKey,IvParameterSpec ivSpec) throws Exception {
		Cipher cipher=Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,secureKey,ivSpec);
		byte[] data = cipher.doFinal(b, 0, b.length);
		return data;
	}

	public static  byte[] md5(byte[] data,int ofs,int length) throws Exception {
		 // Digests only data[ofs, ofs+length), which lets decrypt hash the payload without copying
		 // it.
		 MessageDigest md5 = MessageDigest.getInstance("MD5");
		 byte[] digest = null;
		 synchronized (md5) {
			md5.update(data, ofs,length);
			digest = md5.digest();
		}
		 return digest;
	}

	
	/**
	 * Writes two lowercase hex digits per byte: 0x0a becomes "0a" and -1 becomes "ff" after
	 * masking with 0xff.
	 */
	public static  String   toHexString(byte[] b) {  
		StringBuffer sb = new StringBuffer(b.length * 2);  
	     for (int i = 0; i < b.length; i++) {  
	         int v = b[i] & 0xff;  
	         String t = Integer.toHexString(v);  
	         if (t.length() == 1) {  
	             sb.append("0" + t);  
	         } else {  
	             sb.append(t);  
	         }  
	     }  
		return sb.toString();
	}  
	    
	/**
	 * Copies b1 first and then b2, so lengths 16 and 10 give a 26-byte array.
	 */
	public static byte[]  concat(byte[] b1,byte[] b2) {
		int len = b1.length + b2.length;
		byte[] b= new byte[len];
		for (int i=0;i<len;i++) {
			if (i<b1.length) {
				b[i] = b1[i];
			}else {
				b[i] = b2[i-b1.length];
			}
		}
		return b;
	}
	
	
	// The decoded key string holds the DES key bytes first and the IV bytes from offset 8.
	public static void splitKey(String s,byte[] key ,byte[] iv) {
		Base64Decoder decoder = new Base64Decoder();
		byte[]  tmpkey =null;
		try {
			tmpkey =decoder.decodeBuffer( s );	
		}catch( IOException e ) {
			
		}
		
		// With 8-byte arrays the key takes decoded bytes 0-7 and the IV bytes 8-15; shorter
		// decoded input throws ArrayIndexOutOfBoundsException.
		for (int i=0;i<key.length;i++) {
			key[i] = tmpkey[i];
		}
		for (int i=0;i<iv.length;i++) {
			iv[i] = tmpkey[i+8];
		}
	}

	
	public static void main(String[] args) throws Exception {
		String message="{\"opertype\":\"4\",\"mac\":\"samplemac\",\"opertime\":\"2018-08-24 11:11:11\",\"userenvironment\":\"78\",\"username\":\"sampleuser\",\"version\":\"1.1.3\",\"ipaddress\":\"203.0.113.10\"}";
		String s=encrypt(message);
		System.out.println( s );
		System.out.println(decrypt(s));
		// Prints the uppercase hex MD5 of the ciphertext text, not of the plain message.
		System.out.println(emo.net.Md5Util.md5(s));
	}
}
