/*
 * Transforms a block of four 32-bit words through 32 rounds, using round keys derived from a
 * four-word key, and moves text and ciphertext between strings and int arrays. expandKey turns the
 * key into round keys. encryptInts applies round with those keys in order and decryptInts applies
 * them in reverse order; each finishes with reverseWords, so decryption undoes encryption. Text
 * becomes one int per char, padded with a marker when shorter than four chars, and ciphertext
 * travels as decimal values joined by a separator. Every call expands the key afresh and works on
 * a copy of its input.
 */
package app.cloud.account;

import java.util.Arrays;

public class XxteaCipher
{
  private static final int ROUND_COUNT = 32;
  private static short[] SBOX = { 198, 32, 239, 46, 28, 49, 198, 32, 239, 46, 20, 198, 32, 239, 46, 101, 37, 171, 55, 165, 174, 250, 130, 34, 17, 51, 34, 17, 34, 51, 17, 50, 198, 32, 239, 46, 28, 49, 198, 32, 239, 46, 20, 198, 32, 239, 46, 101, 37, 171, 55, 165, 174, 250, 130, 34, 17, 51, 34, 17, 34, 51, 17, 50, 37, 171, 55, 165, 174, 250, 130, 34, 17, 51, 34, 17, 34, 51, 17, 50, 198, 32, 239, 46, 28, 49, 198, 32, 239, 46, 20, 198, 32, 239, 46, 101, 198, 32, 239, 46, 28, 49, 198, 32, 239, 46, 20, 198, 32, 239, 46, 101, 37, 171, 55, 165, 174, 250, 130, 34, 17, 51, 34, 17, 34, 51, 17, 50, 198, 32, 239, 46, 28, 49, 198, 32, 239, 46, 20, 198, 32, 239, 46, 101, 37, 171, 55, 165, 174, 250, 130, 34, 17, 51, 34, 17, 34, 51, 17, 50, 37, 171, 55, 165, 174, 250, 130, 34, 17, 51, 34, 17, 34, 51, 17, 50, 198, 32, 239, 46, 28, 49, 198, 32, 239, 46, 20, 198, 32, 239, 46, 101, 198, 32, 239, 46, 28, 49, 198, 32, 239, 46, 20, 198, 17, 17, 170, 170, 198, 32, 239, 46, 28, 49, 198, 32, 239, 46, 20, 198, 17, 17, 170, 170, 198, 32, 239, 46, 28, 49, 198, 32, 239, 46, 20, 198, 17, 17, 170, 170, 198, 32, 239, 46, 28, 49, 198, 32, 239, 46, 20, 198, 17, 17, 170, 170 };
  /**
   * Key used by encryptText and by every method ending in Default.
   */
  public static int[] defaultKey = { 0, 0, 0, 0 };
  /**
   * XORed into the key before the round keys are generated.
   */
  private static int[] keyMask = { -1548633402, 1453994832, 1736282519, -1301273892 };
  /**
   * One constant per round; expandKey consumes them in index order.
   */
  private static int[] roundConstants = { 462357, 472066609, 943670861, 1415275113, 1886879365, -1936483679, -1464879427, -993275175, -521670923, -66909679, 404694573, 876298825, 1347903077, 1819507329, -2003855715, -1532251463, -1060647211, -589042959, -117504499, 337322537, 808926789, 1280531041, 1752135293, -2071227751, -1599623499, -1128019247, -656414995, -184876535, 269950501, 741554753, 1213159005, 1684763257 };
  /**
   * Padding appended to short text and stripped again after decryption.
   */
  private static final String MARKER = "2020Acme_aCME";
  public static final String SEPARATOR = "____";

  public static int rotateLeft(int value, int distance)
  {
    // Distance 0 also works: Java takes the shift of 32 modulo 32, giving value | value.
    return value << distance | value >>> 32 - distance;
  }

  private static int linearTransformL(int value)
  {
    return value ^ rotateLeft(value, 2) ^ rotateLeft(value, 10) ^ rotateLeft(value, 18) ^ rotateLeft(value, 24);
  }

  private static int linearTransformKey(int value)
  {
    return value ^ rotateLeft(value, 13) ^ rotateLeft(value, 23);
  }

  private static int substituteBytes(int value)
  {
    // Passes each of the four bytes through the table independently, keeping byte positions.
    return SBOX[(value >>> 24 & 0xFF)] << 24 ^ SBOX[(value >>> 16 & 0xFF)] << 16 ^ SBOX[(value >>> 8 & 0xFF)] << 8 ^ SBOX[(value & 0xFF)];
  }

  private static int sboxTransformL(int value)
  {
    return linearTransformL(substituteBytes(value));
  }

  private static int sboxTransformKey(int value)
  {
    return linearTransformKey(substituteBytes(value));
  }

  public static int[] toIntArray(String text)
  {
    // Returns null for null or empty text; encryptWithKey pads first, so it never passes empty
    // text.
    if ((text == null) || (text.length() < 1))
      return null;
    int length = text.length();
    int[] codes = new int[length];
    for (int i = 0; i < length; i++)
      codes[i] = text.charAt(i);
    return codes;
  }

  public static String toText(int[] codes)
  {
    if ((codes == null) || (codes.length < 1))
      return null;
    String str = "";
    for (int code : codes)
      str = str + (char)code;
    return str;
  }

  /**
   * Uses the first four key words. Each round key is the first state word XOR a transform of the
   * other three and the round constant; the state then shifts left with the new key appended, so
   * each key depends on the previous four.
   */
  public static int[] expandKey(int[] key)
  {
    int[] roundKeys = new int[32];
    int[] state = new int[4];
    state[0] = key[0];
    state[1] = key[1];
    state[2] = key[2];
    state[3] = key[3];
    state[0] ^= keyMask[0];
    state[1] ^= keyMask[1];
    state[2] ^= keyMask[2];
    state[3] ^= keyMask[3];
    for (int i = 0; i < 32; i++)
    {
      roundKeys[i] = (state[0] ^ sboxTransformKey(state[1] ^ state[2] ^ state[3] ^ roundConstants[i]));
      state[0] = state[1];
      state[1] = state[2];
      state[2] = state[3];
      state[3] = roundKeys[i];
    }
    return roundKeys;
  }

  /**
   * Shifts the block one word left and puts the old first word, mixed with a transform of the new
   * first three words and the round key, in the last slot; it reads indexes 0 to 3, so the block
   * needs four words.
   */
  private static void round(int[] block, int roundKey)
  {
    int first = block[0];
    block[0] = block[1];
    block[1] = block[2];
    block[2] = block[3];
    block[3] = (first ^ sboxTransformL(block[0] ^ block[1] ^ block[2] ^ roundKey));
  }

  /**
   * Swaps the outer pair and the inner pair, reversing the word order; applying it twice restores
   * the block.
   */
  public static void reverseWords(int[] block)
  {
    int tmp = block[0];
    block[0] = block[3];
    block[3] = tmp;
    tmp = block[1];
    block[1] = block[2];
    block[2] = tmp;
  }

  /**
   * Each value is followed by the separator, including the last. Example: {5, -3} gives
   * 5____-3____.
   */
  public static String toDelimitedString(int[] values)
  {
    if (values == null)
      return null;
    String str = "";
    for (int value : values) {
      str = str + value;
      str = str + "____";
    }
    return str;
  }

  public static int[] parseDelimitedInts(String text)
  {
    if ((text == null) || (text.length() < 1))
      return null;
    // split drops the trailing empty piece, so toDelimitedString output parses back to the same
    // values; a non-numeric piece throws NumberFormatException.
    String[] parts = text.split("____");
    if ((parts == null) || (parts.length < 1))
      return null;
    int[] values = new int[parts.length];
    int i = 0;
    for (String part : parts)
      values[(i++)] = Integer.valueOf(part).intValue();
    return values;
  }

  public static int[] encryptText(String text)
  {
    return encryptWithKey(text, defaultKey);
  }

  public static int[] encryptWithKey(String text, int[] key)
  {
    // Null is treated as empty text, which the padding then turns into the 13-char marker.
    if (text == null)
      text = "";
    // short input is padded with the marker so the block has four words
    if ((text != null) && (text.length() < 4))
      text = text + "2020Acme_aCME";
    return encryptInts(toIntArray(text), key);
  }

  public static String decryptToTextDefault(int[] data)
  {
    return decryptToText(data, defaultKey);
  }

  public static String decryptToText(int[] data, int[] key)
  {
    // The marker is stripped only when the text ends with it, but replace then removes every
    // occurrence, including any inside the original text.
    String str = toText(decryptInts(data, key));
    if ((str != null) && (str.endsWith("2020Acme_aCME")))
      str = str.replace("2020Acme_aCME", "");
    return str;
  }

  public static int[] encryptIntsDefault(int[] data)
  {
    return encryptInts(data, defaultKey);
  }

  public static int[] encryptInts(int[] data, int[] key)
  {
    // Works on a copy so the caller's array stays unchanged; words beyond the fourth pass through
    // untouched because round reads only indexes 0 to 3.
    int[] block = Arrays.copyOf(data, data.length);
    int[] roundKeys = expandKey(key);
    for (int i = 0; i < 32; i++)
      round(block, roundKeys[i]);
    reverseWords(block);
    return block;
  }

  public static int[] decryptIntsDefault(int[] data)
  {
    return decryptInts(data, defaultKey);
  }

  public static int[] decryptInts(int[] data, int[] key)
  {
    int[] block = Arrays.copyOf(data, data.length);
    int[] roundKeys = expandKey(key);
    // Uses the round keys last to first; together with the final reverseWords, this inverts
    // encryptInts on the first four words.
    for (int i = 0; i < 32; i++)
      round(block, roundKeys[(31 - i)]);
    reverseWords(block);
    return block;
  }
}
