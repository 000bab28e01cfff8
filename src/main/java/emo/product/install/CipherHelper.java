/*
 * Wraps a caller-supplied Cipher and Key: the byte methods initialise the cipher in encrypt or
 * decrypt mode and run doFinal, and the string methods pass straight to StringCipher.
 */
package emo.product.install;

import app.license.StringCipher;

import java.security.Key;

import javax.crypto.Cipher;

final class CipherHelper {
	static byte[] encryptBytes(byte[] bytes, Key key, Cipher cipher)
			throws InstallException {
		byte[] results = null;
		// An exception from init or doFinal is logged and swallowed, so the caller gets null
		// instead of an InstallException; init runs on every call, so one Cipher can serve both
		// directions in turn.
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);
			results = cipher.doFinal(bytes);
		} catch (Exception e) {
			RegistryKeys
					.logError("initial cipher instance error duaring encoding !");
		}
		return results;
	}

	static byte[] decryptBytes(byte[] bytes, Key key, Cipher cipher)
			throws InstallException {
		byte[] results = null;
		try {
			cipher.init(Cipher.DECRYPT_MODE, key);
			results = cipher.doFinal(bytes);
		} catch (Exception e) {
			RegistryKeys
					.logError("initial cipher instance error duaring decoding!");
		}
		return results;
	}

	static String encryptString(String str, Key key, Cipher cipher) {
		return StringCipher.encrypt(str, key, cipher);
	}

	static String decryptString(String str, Key key, Cipher cipher) {
		return StringCipher.decrypt(str, key, cipher);
	}
}
