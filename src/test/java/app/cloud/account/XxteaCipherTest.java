/*
 * Checks the cipher helpers used for stored account text. Text is packed into an int array and
 * encrypted with the default key or with a given four-int key. Decryption turns it back into text,
 * and the array can be stored as a delimited string and parsed back.
 */
package app.cloud.account;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Encrypting and decrypting the account text kept for sign-in. */
class XxteaCipherTest {

	@Test
	void textRoundTripsWithDefaultKey() {
		int[] enc = XxteaCipher.encryptText("user@example.com");
		// The plain packing of the same text is compared with the ciphertext to show that
		// encryption changed the ints.
		assertNotEquals(XxteaCipher.toText(XxteaCipher.toIntArray("user@example.com")), XxteaCipher.toText(enc));
		assertEquals("user@example.com", XxteaCipher.decryptToTextDefault(enc));
	}

	@Test
	void shortTextIsPaddedAndThePaddingRemoved() {
		int[] enc = XxteaCipher.encryptText("ab");
		// Encrypting a two-character string gives at least four ints, and decryption strips that
		// padding so that only "ab" comes back.
		assertTrue(enc.length >= 4);
		assertEquals("ab", XxteaCipher.decryptToTextDefault(enc));
	}

	@Test
	void storedFormRoundTripsThroughDelimitedString() {
		int[] enc = XxteaCipher.encryptText("p4ssword");
		String stored = XxteaCipher.toDelimitedString(enc);
		assertArrayEquals(enc, XxteaCipher.parseDelimitedInts(stored));
		assertEquals("p4ssword", XxteaCipher.decryptToTextDefault(XxteaCipher.parseDelimitedInts(stored)));
		// An empty stored string parses to null rather than to an empty array.
		assertNull(XxteaCipher.parseDelimitedInts(""));
	}

	@Test
	void wrongKeyDoesNotDecrypt() {
		int[] key = { 1, 2, 3, 4 };
		int[] enc = XxteaCipher.encryptWithKey("secret", key);
		assertEquals("secret", XxteaCipher.decryptToText(enc, key));
		// A key that differs only in its last word does not give the original text back.
		assertNotEquals("secret", XxteaCipher.decryptToText(enc, new int[] { 1, 2, 3, 5 }));
	}

	@Test
	void rotateLeftWrapsHighBits() {
		// Rotating 0x80000001 left by 1 moves bit 0 to bit 1, and the high bit wraps round to bit
		// 0, which gives 0x3.
		assertEquals(0x00000003, XxteaCipher.rotateLeft(0x80000001, 1));
	}
}
