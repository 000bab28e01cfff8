/*
 * Serializes presentation binary records into the single DataStream given at construction.
 * writeHeader emits the 8-byte record header (packed version and type, record id, 4-byte length)
 * that the record methods begin with; the other methods append fixed-layout bodies or single
 * values after it. By this class's own width mapping in writeValue, writeByte writes 1 byte,
 * writeMark 2, writeLengthPrefix 4 and writeLongValue 8. The stream's available() value serves as
 * the current position for seeking and back-patching, so callers must write each body in the order
 * and size its header declares.
 */
package app.doc.field;

import app.core.io.DataStream;
import app.office.color.BitFlags;
import app.format.CellStyle;
import app.chart.style.ColorPalette;
import app.chart.style.LayoutRecord;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;

import java.awt.Color;
import java.io.IOException;

public class PptRecordWriter {
  private DataStream stream;

  public PptRecordWriter(DataStream s) {
    this.stream = s;
  }
  
  public DataStream getStream() {
    return this.stream;
  }

  /**
   * Returns the value available() reports, which every method here uses as the current write
   * position.
   */
  public int position() {
    return this.stream.available();
  }

  public void seek(int pos) throws IOException {
    this.stream.seekTo(pos);
  }

  public long streamLength(DataStream src) throws IOException {
    return src.readVarInt();
  }

  // patches the length field of the record that starts at start_pos
  public void endRecord(int start_pos) throws IOException {
    int end_pos = this.stream.available();
    if (this.stream.readVarInt() > end_pos) {
      this.stream.writeShortAt(start_pos + 4,
          end_pos - start_pos - 8);
    } else {
      this.stream.seekTo(start_pos + 4);
      this.stream.writeLengthPrefix(end_pos - start_pos - 8);
      this.stream.seekTo(end_pos);
    }
  }

  /**
   * Despite the name, this fills b from the stream through readBytes and returns the same array.
   */
  public byte[] writeBytes(byte[] b, int offset, int count) throws IOException {
    this.stream.readBytes(b, offset, count);
    return b;
  }

  public void writeDocumentStart() throws IOException {
    // The container declares 12 bytes, which is exactly the child writeDocumentEnd adds: an 8-byte
    // header plus one 4-byte value.
    writeHeader(2, 15, 4040, 12);
    writeDocumentEnd();
  }

  public void writeDocumentEnd() throws IOException {
    writeHeader(3, 0, 4050, 4);
    this.stream.writeLengthPrefix(1);
  }

  public void writeMasterStyle() throws IOException {
    // The declared length of 10 matches the 10-byte array written after the header. The palette
    // and layout records below follow the same pattern with their own array sizes.
    writeHeader(0, 0, 4004, 10);
    byte[] arrayOfByte = new byte[10];
    arrayOfByte[0] = -128;
    arrayOfByte[2] = 96;
    arrayOfByte[6] = -1;
    arrayOfByte[7] = -1;
    arrayOfByte[8] = -1;
    arrayOfByte[9] = -1;
    this.stream.writeByteArray(arrayOfByte);
  }

  public void writeColorPalette() throws IOException {
    writeHeader(0, 0, 4005, 12);
    byte[] arrayOfByte = new byte[12];
    arrayOfByte[3] = 8;
    arrayOfByte[4] = 46;
    arrayOfByte[8] = 7;
    this.stream.writeByteArray(arrayOfByte);
  }

  public void writeSlideLayout() throws IOException {
    writeHeader(0, 0, 4009, 10);
    byte[] arrayOfByte = new byte[10];
    arrayOfByte[0] = 7;
    arrayOfByte[4] = 2;
    arrayOfByte[6] = 4;
    arrayOfByte[7] = 8;
    arrayOfByte[8] = 9;
    arrayOfByte[9] = 4;
    this.stream.writeByteArray(arrayOfByte);
  }

  public void writeIntValue(int i) throws IOException {
    this.stream.writeMark(i);
  }

  public void writeShapeProperties(int size, int p1, int p2, int initialSize, byte[] data, int initialSize2,
      int flag1, int flag2, int flag3, int refShape, int flag5, int flag6, int flag7, short flag8, int mask)
      throws IOException {
    // The mask goes first as 4 bytes. Each later field is written only when its bit is set, and in
    // this fixed order (bits 0–3, 7, 4, 6, 5, 11, 12, 13, 14, 8, 10, 16, 17–19, 21), not in bit
    // order. A reader must follow the same sequence. Bits 9, 15 and 20 add nothing.
    this.stream.writeLengthPrefix(mask);

    if (((BitFlags.isSet(mask, 0))) || (((BitFlags.isSet(mask, 1))) || (((BitFlags.isSet(mask, 2))) || ((BitFlags.isSet(mask, 3)))))) {
      this.stream.writeMark(size);
    }

    if (BitFlags.isSet(mask, 7)) {
      this.stream.writeMark(p1);
    }

    if (BitFlags.isSet(mask, 4)) {
      this.stream.writeMark(p2);
    }

    if (BitFlags.isSet(mask, 6)) {
      this.stream.writeMark(initialSize);
    }

    if (BitFlags.isSet(mask, 5)) {
      this.stream.writeByteArray(data);
    }

    if (BitFlags.isSet(mask, 11)) {
      this.stream.writeMark(initialSize2);
    }

    if (BitFlags.isSet(mask, 12)) {
      this.stream.writeMark(flag1);
    }

    if (BitFlags.isSet(mask, 13)) {
      this.stream.writeMark(flag2);
    }

    if (BitFlags.isSet(mask, 14)) {
      this.stream.writeMark(flag3);
    }

    if (BitFlags.isSet(mask, 8)) {
      this.stream.writeMark(refShape);
    }

    if (BitFlags.isSet(mask, 10)) {
      this.stream.writeMark(flag5);
    }

    if (BitFlags.isSet(mask, 16)) {
      this.stream.writeMark(flag6);
    }

    if ((((BitFlags.isSet(mask, 17))) || (((BitFlags.isSet(mask, 18))) || ((BitFlags.isSet(mask, 19)))))) {
      this.stream.writeMark(flag7);
    }

    if (BitFlags.isSet(mask, 21)) {
      this.stream.writeMark(flag8);
    }
  }

  public void writeShapeFlags(int size, int initialSize, int fontSize, int fontSize2, int initialSize2,
      int flagsDisplaySize, byte[] data, int initialSize3, boolean flag, int mask) throws IOException {
    this.stream.writeLengthPrefix(mask);

    // Any of the low 16 mask bits, for example a mask of 0x0004, causes size to be written once.
    if ((mask & 0xffff) != 0) {
      this.stream.writeMark(size);
    }

    if (BitFlags.isSet(mask, 16)) {
      this.stream.writeMark(initialSize);
    }

    if (BitFlags.isSet(mask, 21)) {
      this.stream.writeMark(fontSize);
    }

    if (BitFlags.isSet(mask, 22)) {
      this.stream.writeMark(fontSize2);
    }

    if (BitFlags.isSet(mask, 23)) {
      // With flag set, two 0xff bytes take the place of initialSize2. They have the same 2-byte
      // width as writeMark, so later fields keep their offsets.
      if (flag){
        byte[] b = {(byte)0xff, (byte)0xff};
        this.stream.writeByteArray(b);
      }
      else
        this.stream.writeMark(initialSize2);
    }

    if (BitFlags.isSet(mask, 17)) {
      this.stream.writeMark(flagsDisplaySize);
    }

    if (BitFlags.isSet(mask, 18)) {
      this.stream.writeByteArray(data);
    }

    if (BitFlags.isSet(mask, 19)) {
      this.stream.writeMark(initialSize3);
    }

    int i = this.stream.available();
    this.stream.seekTo(i);
  }

  public void writeSlideProperties(int width, int height, int seqNo, boolean ppt97, int orientation, int docOffset,
      int paperSize, boolean hasPicture, boolean hasText, boolean hasChart, boolean keepRatio) throws IOException {
    writeHeader(0, 1, 1001, 40);

    // Known size pairs, in either orientation, get fixed values because plain division by 125
    // would truncate differently. For example, 756099/125 gives 6048, but 1008150/125 gives 8065
    // where 8064 is written, and 639299/125 gives 5114 where 5115 is written.
    if ((width == 756099) && (height == 1008150)) {
      this.stream.writeLengthPrefix(6048);
      this.stream.writeLengthPrefix(8064);
    } else if ((height == 756099) && (width == 1008150)) {
      this.stream.writeLengthPrefix(8064);
      this.stream.writeLengthPrefix(6048);
    } else if ((width == 779900) && (height == 540049)) {
      this.stream.writeLengthPrefix(6240);
      this.stream.writeLengthPrefix(4320);
    } else if ((height == 779900) && (width == 540049)) {
      this.stream.writeLengthPrefix(4320);
      this.stream.writeLengthPrefix(6240);
    } else if ((width == 852500) && (height == 639299)) {
      this.stream.writeLengthPrefix(6820);
      this.stream.writeLengthPrefix(5115);
    } else if ((height == 852500) && (width == 639299)) {
      this.stream.writeLengthPrefix(5115);
      this.stream.writeLengthPrefix(6820);
    } else if ((width == 564450) && (height == 423250)) {
      this.stream.writeLengthPrefix(4516);
      this.stream.writeLengthPrefix(3387);
    } else if ((height == 564450) && (width == 423250)) {
      this.stream.writeLengthPrefix(3387);
      this.stream.writeLengthPrefix(4516);
    } else if ((width == 809950) && (height == 540049)) {
      this.stream.writeLengthPrefix(6480);
      this.stream.writeLengthPrefix(4320);
    } else if ((height == 809950) && (width == 540049)) {
      this.stream.writeLengthPrefix(4320);
      this.stream.writeLengthPrefix(6480);
    } else {
      // Any other size is scaled by scaleDimension, for example 1000000 becomes 8000.
      this.stream.writeLengthPrefix(scaleDimension(width));
      this.stream.writeLengthPrefix(scaleDimension(height));
    }

    // The two branches write the same 8 bytes with their two 4-byte halves swapped.
    if (ppt97) {
      byte[] b2 = new byte[8];
      b2[0] = -128;//0x80
      b2[1] = 0x16;
      b2[4] = -32;// 0xE0
      b2[5] = 0x10;
      this.stream.writeByteArray(b2);
    } else {
      byte[] b2 = new byte[8];
      b2[0] = -32;// 0xE0
      b2[1] = 0x10;
      b2[4] = -128;//0x80
      b2[5] = 0x16;
      this.stream.writeByteArray(b2);
    }

    this.stream.writeLengthPrefix(5);
    this.stream.writeLengthPrefix(10);
    this.stream.writeLengthPrefix(orientation);
    this.stream.writeLengthPrefix(docOffset);
    this.stream.writeMark(paperSize);
    this.stream.writeMark(seqNo);
    // These call the stream's own writeBoolean, not this class's 4-byte writeBoolean below.
    this.stream.writeBoolean(hasPicture);
    this.stream.writeBoolean(hasText);
    this.stream.writeBoolean(hasChart);
    this.stream.writeBoolean(keepRatio);
  }
  
  private int scaleDimension(int coordinate) {
    // Integer division truncates toward zero, so 779900 becomes 6239, not 6240.
    return coordinate / 125;
  }

  public void writeSlideMarker() throws IOException {
    writeHeader(0, 0, 1002, 0);
  }

  public void writeRawBytes(byte[] b) throws IOException {
    this.stream.writeByteArray(b);
  }

  public void writeRawRange(byte[] b, int offset, int count) throws IOException {
    this.stream.writeBytes(b, offset, count);
  }

  public void writeIntField(int i) throws IOException {
    this.stream.writeLengthPrefix(i);
  }

  public void writeShortValue(int i) throws IOException {
    this.stream.writeMark(i);
  }

  /**
   * length selects the width of every element: 1, 2, 4 or 8 bytes. Each of data.length elements is
   * written, and any other length writes nothing. writeCharArray and writeValue use the same
   * mapping.
   */
  public void writeIntArray(int[] data, int length) throws IOException {
    if (length == 1) {
      for (int i = 0; i < data.length; i++)
        this.stream.writeByte(data[i]);
    } else if (length == 2) {
      for (int i = 0; i < data.length; i++)
        this.stream.writeMark(data[i]);
    } else if (length == 4) {
      for (int i = 0; i < data.length; i++)
        this.stream.writeLengthPrefix(data[i]);
    } else if (length == 8)
      for (int i = 0; i < data.length; i++)
        this.stream.writeLongValue(data[i]);
  }

  public void writeCharArray(char[] data, int length) throws IOException {
    if (length == 1) {
      for (int i = 0; i < data.length; i++)
        this.stream.writeByte(data[i]);
    } else if (length == 2) {
      for (int i = 0; i < data.length; i++)
        this.stream.writeMark(data[i]);
    } else if (length == 4) {
      for (int i = 0; i < data.length; i++)
        this.stream.writeLengthPrefix(data[i]);
    } else if (length == 8)
      for (int i = 0; i < data.length; i++)
        this.stream.writeLongValue(data[i]);
  }

  public void writeValue(int i, int length) throws IOException {
    if (length == 1) {
      this.stream.writeByte(i);
    } else if (length == 2) {
      this.stream.writeMark(i);
    } else if (length == 4) {
      this.stream.writeLengthPrefix(i);
    } else if (length == 8)
      this.stream.writeLongValue(i);
  }

  public void writeSlideAnchor(SheetModel sheet, int x, int y, int recId) throws IOException {
    // The 24-byte body is the 12 bytes from writeLayoutType, two 4-byte coordinates, the 2-byte
    // recId and a 2-byte zero. For sheet kinds other than 0, 1, 6 and 4, writeLayoutType writes
    // nothing.
    writeHeader(0, 2, 1007, 24);
    writeLayoutType(sheet);
    this.stream.writeLengthPrefix(x);
    this.stream.writeLengthPrefix(y);
    this.stream.writeMark(recId);
    this.stream.writeMark(0);
  }

  public void writeDefaultPalette(ColorPalette palette) throws IOException {
    // Always writes exactly 8 entries of red, green, blue and a zero pad, 32 bytes in all.
    for (int i = 0; i < 8; i++) {
      Color color = palette.getColor(i);
      this.stream.writeByte(color.getRed());
      this.stream.writeByte(color.getGreen());
      this.stream.writeByte(color.getBlue());
      this.stream.writeByte(0);
    }
  }

  public void writePalette(ColorPalette palette, int[] indexes) throws IOException {
    // A null indexes array falls back to the unmapped default palette.
    if (indexes != null) {
      for (int i = 0; i < 8; i++) {
        Color color = palette.getMappedColor(indexes, i);
        this.stream.writeByte(color.getRed());
        this.stream.writeByte(color.getGreen());
        this.stream.writeByte(color.getBlue());
        this.stream.writeByte(0);
      }
    } else {
      writeDefaultPalette(palette);
    }
  }

  private void writeLayoutType(SheetModel sheet) throws IOException {
    // Kinds 0, 1 and 6 share one fixed 4-byte value followed by eight fixed bytes.
    if ((sheet.getKind() == 0) || (sheet.getKind() == 1) || (sheet.getKind() == 6)) {
      this.stream.writeLengthPrefix(1);
      this.stream.writeByte(1);
      this.stream.writeByte(2);
      this.stream.writeByte(7);
      this.stream.writeByte(9);
      this.stream.writeByte(8);
      this.stream.writeByte(0);
      this.stream.writeByte(0);
      this.stream.writeByte(0);
    } else if (sheet.getKind() == 4) {
      // Kind 4 is cast to PresentationSlide, so any sheet reporting kind 4 must be one.
      LayoutRecord layout = ((PresentationSlide) sheet).getLayout();
      int count = layout.getCount();
      // A count of 99 or more is written as 16. Only the first 8 placeholder types are written,
      // and negative types become 0.
      if (count >= 99)
        count = 16;
      this.stream.writeLengthPrefix(count);
      for (int i = 0; i < 8; i++) {
        int typ = layout.getPlaceholderType(i);
        if (typ < 0)
          typ = 0;
        this.stream.writeByte(typ);
      }
    }
  }

  /**
   * values needs at least 8 entries: six 4-byte values followed by two 2-byte values, 28 bytes in
   * all.
   */
  public void writeFixedInts(int[] values) throws IOException {
    for (int i = 0; i < 6; i++)
      this.stream.writeLengthPrefix(values[i]);
    this.stream.writeMark(values[6]);
    this.stream.writeMark(values[7]);
  }

  public void writeHeader(int version, int type, int id, int length) throws IOException {
    // Shift binds tighter than the AND and the AND tighter than the OR, so type keeps only its low
    // 4 bits under version. Version 2 with type 15 packs to 0x2F, and version 3 with type 0 packs
    // to 0x30.
    this.stream.writeMark(version << 4 | 0xF & type);
    this.stream.writeMark(id);
    this.stream.writeLengthPrefix(length);
  }

  public void writeBlipEntry(int size, int refId, int id, int offset, int nameLength, int usage) throws IOException {
    // The 16 bytes are size 4, refId 4, id 1, offset 1, usage 2, nameLength 1, then 3 skipped
    // bytes.
    writeHeader(0, 0, 1017, 16);
    this.stream.writeLengthPrefix(size);
    this.stream.writeLengthPrefix(refId);
    this.stream.writeByte(id);
    this.stream.writeByte(offset);
    int pos1 = this.stream.available();
    // A zero placeholder is written first. usage is then backfilled at pos1, and the stream
    // returns to pos2, past the skipped bytes.
    this.stream.writeMark(0);
    this.stream.writeByte(nameLength);
    this.stream.skipBytes(3);
    int pos2 = this.stream.available();
    this.stream.seekTo(pos1);
    this.stream.writeMark(usage);
    this.stream.seekTo(pos2);
  }

  public void writeEntryPair(int fileOffset, int persistId) throws IOException {
    writeHeader(0, 0, 4058, 4);
    // persistId is written before fileOffset, the reverse of the parameter order. The two 2-byte
    // values fill the declared 4 bytes.
    this.stream.writeMark(persistId);
    this.stream.writeMark(fileOffset);
  }

  public void writeTextAtom(int fontIndex, String chars) throws IOException {
    // fontIndex travels in the version bits. The length is declared as two bytes per char, so "Hi"
    // declares 4.
    writeHeader(fontIndex, 0, 4026, chars.length() * 2);
    this.stream.writeUtf(chars);
  }

  public void writeString(String chars) throws IOException {
    this.stream.writeUtf(chars);
  }

  public void writeBoolean(boolean flag) throws IOException {
    // Writes one of two fixed 4-byte patterns, so either value keeps the same width.
    if (!flag) {
      byte[] arrayOfByte = { -1, -1, -1, Byte.MAX_VALUE };
      this.stream.writeByteArray(arrayOfByte);
    } else {
      byte[] arrayOfByte = new byte[4];
      arrayOfByte[0] = -32;
      arrayOfByte[1] = -109;
      arrayOfByte[2] = 4;
      this.stream.writeByteArray(arrayOfByte);
    }
  }

  public void writePair(int first, int second) throws IOException {
    this.stream.writeMark(first);
    this.stream.writeMark(second);
  }

  public void writePaddedString(String chars) throws IOException {
    int pos1 = this.stream.available();
    // The field always ends 64 bytes after pos1. Zeros are laid down first, and a non-null string
    // is cut to 32 chars and written over them. A null string leaves the 64 zeros and the stream
    // already past them.
    for (int i = 0; i < 64; i++)
      this.stream.writeByte(0);
    if (chars != null) {
      this.stream.seekTo(pos1);
      if (chars.length() > 32)
        chars = chars.substring(0, 32);
      this.stream.writeUtf(chars);
      this.stream.seekTo(pos1 + 64);
    }
  }

  public void writeRecordSize(int size) throws IOException {
    this.stream.writeMark(size);
  }

  public void writeSlideLayoutInfo(int layoutType, int shapeId, int slideNo, int templateType) throws IOException {
    // The 20-byte body is five 4-byte values, the last always zero.
    writeHeader(0, 0, 1011, 20);
    this.stream.writeLengthPrefix(layoutType);
    this.stream.writeLengthPrefix(shapeId);
    this.stream.writeLengthPrefix(slideNo);
    this.stream.writeLengthPrefix(templateType);
    this.stream.writeLengthPrefix(0);
  }

  public void writeBinaryBlock(int posA, int posB, byte[] header) throws IOException {
    writeHeader(0, 1, 1009, 8);
    this.stream.writeLengthPrefix(posA);
    this.stream.writeMark(posB);
    this.stream.writeByteArray(header);
  }

  public void writeRefPair(int shapeId, int flags) throws IOException {
    this.stream.writeMark(shapeId);
    this.stream.writeMark(flags);
  }

  public void writeParagraphs(CellStyle styleSheet) throws IOException {
    int paraCount = styleSheet.getCount();
    this.stream.writeMark(1);
    // The count is shifted into the upper 12 bits of a 2-byte value, so 3 paragraphs become 48.
    // This is the packing PptLoader's persist reader decodes with >> 4. One 4-byte length follows
    // for each paragraph.
    this.stream.writeMark(paraCount << 4);
    for (int i = 0; i < paraCount; i++) {
      int length = styleSheet.getLength(i);
      this.stream.writeLengthPrefix(length);
    }
  }

  public void writeByteValue(int b) throws IOException {
    this.stream.writeByte(b);
  }

  public void advance(int bound) throws IOException {
    this.stream.skipBytes(bound);
  }
}
