package app.storage;

/**
 * Big-endian numbers and length-prefixed strings in byte arrays. A string is a four-byte count
 * of UTF-16 chars followed by two bytes per char.
 */
public final class BinaryCodec {
   private BinaryCodec() {
   }

   public static void writeInt(byte[] bytes, int offset, int value) {
      bytes[offset] = (byte)(value >>> 24);
      bytes[offset + 1] = (byte)(value >>> 16);
      bytes[offset + 2] = (byte)(value >>> 8);
      bytes[offset + 3] = (byte)value;
   }

   public static void putShort(byte[] bytes, int offset, short value) {
      bytes[offset] = (byte)(value >>> 8);
      bytes[offset + 1] = (byte)value;
   }

   public static void putLong(byte[] bytes, int offset, long value) {
      writeInt(bytes, offset, (int)(value >>> 32));
      writeInt(bytes, offset + 4, (int)value);
   }

   public static void writeByte(byte[] bytes, int offset, int value) {
      bytes[offset] = (byte)value;
   }

   public static int readInt(byte[] bytes, int offset) {
      return (bytes[offset] & 0xFF) << 24 | (bytes[offset + 1] & 0xFF) << 16 | (bytes[offset + 2] & 0xFF) << 8
            | bytes[offset + 3] & 0xFF;
   }

   public static long readLong(byte[] bytes, int offset) {
      return (long)readInt(bytes, offset) << 32 | readInt(bytes, offset + 4) & 0xFFFFFFFFL;
   }

   public static byte[] encodeString(String text) {
      int count = text.length();
      byte[] bytes = new byte[4 + count * 2];
      writeInt(bytes, 0, count);
      for (int i = 0; i < count; i++) {
         char c = text.charAt(i);
         bytes[4 + i * 2] = (byte)(c >>> 8);
         bytes[5 + i * 2] = (byte)c;
      }
      return bytes;
   }

   /**
    * The chars as encodeString writes a string: a four-byte count, then two bytes per char; null
    * for null.
    */
   public static byte[] encodeChars(char[] chars) {
      if (chars == null) {
         return null;
      }
      byte[] bytes = new byte[4 + chars.length * 2];
      writeInt(bytes, 0, chars.length);
      for (int i = 0; i < chars.length; i++) {
         bytes[4 + i * 2] = (byte)(chars[i] >>> 8);
         bytes[5 + i * 2] = (byte)chars[i];
      }
      return bytes;
   }

   /**
    * A four-byte count followed by the values, two bytes each; null for null.
    */
   public static byte[] encodeShorts(short[] values) {
      if (values == null) {
         return null;
      }
      byte[] bytes = new byte[4 + values.length * 2];
      writeInt(bytes, 0, values.length);
      for (int i = 0; i < values.length; i++) {
         putShort(bytes, 4 + i * 2, values[i]);
      }
      return bytes;
   }

   /**
    * A four-byte count followed by the values, four bytes each.
    */
   public static byte[] encodeInts(int[] values) {
      byte[] bytes = new byte[4 + values.length * 4];
      writeInt(bytes, 0, values.length);
      for (int i = 0; i < values.length; i++) {
         writeInt(bytes, 4 + i * 4, values[i]);
      }
      return bytes;
   }

   /**
    * A four-byte count followed by the bytes.
    */
   public static byte[] encodeBytes(byte[] values) {
      byte[] bytes = new byte[4 + values.length];
      writeInt(bytes, 0, values.length);
      System.arraycopy(values, 0, bytes, 4, values.length);
      return bytes;
   }

   /**
    * Reads a string written by encodeString at offset.
    */
   public static String decodeString(byte[] bytes, int offset) {
      int count = readInt(bytes, offset);
      char[] chars = new char[count];
      for (int i = 0; i < count; i++) {
         chars[i] = (char)((bytes[offset + 4 + i * 2] & 0xFF) << 8 | bytes[offset + 5 + i * 2] & 0xFF);
      }
      return new String(chars);
   }
}
