package app.storage;

/**
 * A growable byte buffer. buffer, data and buf name the same array, and length, count and size the
 * number of bytes written so far (callers read them; only this class changes them); reserve and grow add room at the end for a value that the caller then writes
 * in place, for example with BinaryCodec.writeInt(writer.buffer, writer.length - 4, value).
 */
public class ByteWriter {
   public byte[] buffer;
   public byte[] data;
   public byte[] buf;
   public int length;
   public int count;
   public int size;

   public ByteWriter() {
      this(64);
   }

   public ByteWriter(int capacity) {
      this.buffer = this.data = this.buf = new byte[Math.max(capacity, 16)];
   }

   /**
    * Adds count zero bytes at the end.
    */
   public void reserve(int count) {
      int needed = this.length + count;
      if (needed > this.buffer.length) {
         byte[] grown = new byte[Math.max(needed, this.buffer.length * 2)];
         System.arraycopy(this.buffer, 0, grown, 0, this.length);
         this.buffer = this.data = this.buf = grown;
      }
      this.length = this.count = this.size = needed;
   }

   public void write(byte[] bytes) {
      if (bytes != null) {
         int at = this.length;
         reserve(bytes.length);
         System.arraycopy(bytes, 0, this.buffer, at, bytes.length);
      }
   }

   public byte[] toByteArray() {
      byte[] out = new byte[this.length];
      System.arraycopy(this.buffer, 0, out, 0, this.length);
      return out;
   }
}
