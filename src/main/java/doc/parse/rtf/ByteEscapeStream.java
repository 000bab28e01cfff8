package doc.parse.rtf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An output stream that separates escape bytes from regular text
 * and provides a method that can process a byte stream directly.
 * Subclasses override a small number of methods to control how
 * escape characters and other bytes are processed.
 */

public abstract class ByteEscapeStream extends OutputStream {
    
  /**
   * An array used to determine which bytes are treated as escape characters.
   * The index of the byte (0 to 255) is the index of the array, and the
   * value is true for bytes that are escape characters and false for other
   * characters.
   * Subclasses may assign another table to escapeTable.
   */
  protected boolean[] escapeTable;

  /**
   * Represents a set that contains no escape characters.  Useful for
   * initializing escapeTable.
   */
  final static boolean[] noEscape = new boolean[256];  

  /**
   * Represents a set that contains all byte values as escape characters.
   * Useful for initializing escapeTable.
   */
  final static boolean[] allEscape = new boolean[256];

  /**
   * Loop terminates when this flag is true.
   */
  protected boolean stopped;
  
  /**
   * Holds regular characters until an escape byte is found
   * or the current block ends.
   */
  protected ResourceMap buffer;

  static {
    // Both tables are shared by every instance, so a subclass should assign its own table rather
    // than change these entries.
    for (int i = 0; i < 256; i++) {
      ByteEscapeStream.noEscape[i] = false;      // no escape char
      ByteEscapeStream.allEscape[i] = true;      // all escape char
    }
  }

  /**
   * Create a new instance with no escape characters in its table.
   */
  public ByteEscapeStream() {
    buffer = new ResourceMap();
    escapeTable = ByteEscapeStream.noEscape;  // none
  } 

  /** 
   * Copy all data from the stream until its end or until stopped, sending
   * escape bytes and text for processing by methods specific to the subclass.
   */
  public void writeFrom(InputStream stream) throws IOException {
    clearStopped();
    byte[] block = new byte[16384];
    int actual;
    // A read of zero bytes keeps the loop going; only -1 ends it.
    while (!stopped && (actual = stream.read(block)) >= 0) {
      write(block, 0, actual);
    }
  }

  /** 
   * Subclasses implement this method to handle text found between
   * escape bytes.  This method will be called during the processing
   * of write(byte[], int, int).
   */
  abstract void flushBuffer(ResourceMap buffer) throws IOException;

  /** 
   * Subclass hook for a control code; not called by this class.
   */
  abstract void writeControl(int c);

  /**
   * Process pageoffset bytes of src starting at srcPos.  Escape bytes
   * are passed to writeEscape, other bytes are collected and passed
   * to flushBuffer.
   */
  @Override
  public void write(byte[] src, int srcPos, int pageoffset)
      throws IOException {
    // Holds the byte widened to 0..255 so it can index the 256-entry escape table.
    short c;                           
    // Each call starts with an empty buffer, so text never carries over from an earlier call.
    resetBuffer(); 
    // Capacity is capped at 1025 characters, so a large block does not reserve one slot per byte
    // up front.
    buffer.ensureCapacity(Math.min(1025, pageoffset));
    while (pageoffset > 0 && stopped == false) {
      // Java bytes are signed, so values 128..255 arrive as -128..-1 here.
      c = src[srcPos];                         // get the character
      if (c < 0)
        c = (short) (c + 256);                 // c is always unsigned
      if (escapeTable[c]) {                    // it's an escape byte
        // Pending text is flushed before the escape byte so the subclass sees text and escapes in
        // input order.
        if (buffer.length() > 0) {             // there is regular text
          flushBuffer(buffer);            //   process it
          resetBuffer();                   // empty it
        }
        writeEscape(c);                    // process the escape byte
      }
      else {                                   // stray regular text
        buffer.append((char) c);  // save it
      }
      // The loop stops early once stopped is set, so the remaining bytes of the block are dropped.
      pageoffset--;
      srcPos++;
    }
    // Text after the last escape byte is delivered here; an all-escape or empty block produces no
    // flushBuffer call.
    if (buffer.length() > 0) 
      flushBuffer(buffer);
  }

  /**
   * Clear the text buffer.
   */
  private void resetBuffer() {
    buffer.clear();
  }

  /** 
   * Write an unsigned byte to the output stream.
   * @param b the byte value as an int from 0 to 255
   */
  @Override
  public void write(int b) throws IOException {
    // Callers may pass a sign-extended byte such as -1, which is read as 255.
    if (b < 0)
      b = b + 256;                      // force b to be unsigned
    // The null byte is dropped unless the escape table marks it as an escape.
    if (escapeTable[b])                   // escape byte
      writeEscape(b);                  //  process escape
    else if (b > 0)                       // not Null
      writeChar((char) b);              // make it a Unicode char
  }

  /** 
   * Initialize stopped flag.
   */
  protected void clearStopped() {
    stopped = false;
  }

  /**
   * Subclasses can override this method to change how text is handled
   * by this stream.
   * @param b the byte to be written (a Unicode character).
   */
  protected abstract void writeChar(char b)
      throws IOException;

  /**
   * Subclasses can override this method to change how escape bytes are
   * handled by this stream.
   * @param b the escape byte as an int from 0 to 255.
   */
  protected abstract void writeEscape(int b)
      throws IOException;
}
