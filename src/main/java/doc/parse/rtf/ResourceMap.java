package doc.parse.rtf;

import java.util.Arrays;

/**
 * A growable character buffer that the RTF reader and the exporters fill one piece at a time and
 * then read back, clear and fill again.
 */
public class ResourceMap implements CharSequence {

  private char[] chars;
  private int count;

  /** Create an empty buffer. */
  public ResourceMap() {
    chars = new char[16];
  }

  /** Create a buffer holding the characters of text (none for null). */
  public ResourceMap(String text) {
    this();
    if (text != null) {
      append(text);
    }
  }

  /** Grow the storage so that at least capacity characters fit without growing again. */
  public void ensureCapacity(int capacity) {
    if (capacity > chars.length) {
      chars = Arrays.copyOf(chars, Math.max(capacity, chars.length * 2 + 2));
    }
  }

  public ResourceMap append(char c) {
    ensureCapacity(count + 1);
    chars[count++] = c;
    return this;
  }

  /** Append the text; null appends "null", as a StringBuilder does. */
  public ResourceMap append(String text) {
    String s = String.valueOf(text);
    ensureCapacity(count + s.length());
    s.getChars(0, s.length(), chars, count);
    count += s.length();
    return this;
  }

  public ResourceMap append(char[] text) {
    return append(text, 0, text.length);
  }

  public ResourceMap append(char[] text, int offset, int length) {
    ensureCapacity(count + length);
    System.arraycopy(text, offset, chars, count, length);
    count += length;
    return this;
  }

  public ResourceMap append(int value) {
    return append(Integer.toString(value));
  }

  public ResourceMap append(long value) {
    return append(Long.toString(value));
  }

  /** Append the string form of any other value (numbers, booleans, other buffers). */
  public ResourceMap append(Object value) {
    return append(String.valueOf(value));
  }

  @Override
  public int length() {
    return count;
  }

  @Override
  public char charAt(int index) {
    if (index < 0 || index >= count) {
      throw new StringIndexOutOfBoundsException(index);
    }
    return chars[index];
  }

  public void setCharAt(int index, char c) {
    if (index < 0 || index >= count) {
      throw new StringIndexOutOfBoundsException(index);
    }
    chars[index] = c;
  }

  /** Remove the characters from start up to (not including) end; end is capped at the length. */
  public ResourceMap delete(int start, int end) {
    if (end > count) {
      end = count;
    }
    if (start < 0 || start > end) {
      throw new StringIndexOutOfBoundsException(start);
    }
    System.arraycopy(chars, end, chars, start, count - end);
    count -= end - start;
    return this;
  }

  /** Empty the buffer, keeping its storage for the next use. */
  public void clear() {
    count = 0;
  }

  /** Empty the buffer and let its storage go, for a buffer its owner is done with. */
  public void dispose() {
    chars = new char[0];
    count = 0;
  }

  /** A copy of the characters held. */
  public char[] toCharArray() {
    return Arrays.copyOf(chars, count);
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    return toString().substring(start, end);
  }

  @Override
  public String toString() {
    return new String(chars, 0, count);
  }
}
