/*
 * Holds a size in pixels and in points, a style byte, a border byte and an int color, and serves
 * several interfaces at once. The with* methods leave this object unchanged and ask
 * CellPool.getBorderStyle for a style with one of the four pooled values replaced. Bit 1 of the
 * style byte marks the size as hidden, so several size getters then report 0. The pixel size is
 * transient and is rebuilt from points in adjustAfterOpen, while getBytes serializes points, both
 * bytes and the color.
 */
package app.value;

import game.commonkit.CellPool;
import game.commonkit.DlgUtility;
import game.commonkit.HmtxTable;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetNumber;
import app.dalsavia.RecordStream;
import app.storage.BinaryCodec;

import java.io.IOException;

public class CellStyle implements DoorsObject, SheetNumber, HmtxTable, Anchored {
   private float points;
   private byte styleBits;
   private byte borderBits;
   private int color;
   /**
    * Transient, so serialization drops it and adjustAfterOpen recomputes it from points; -1 means
    * no size.
    */
   private transient int pixels;

   public CellStyle() {
      this.color = UIConstants.MENU_FONTCOLOR.getRGB();
      this.pixels = -1;
   }

   public CellStyle(int pixels, byte styleBits, byte borderBits, int color) {
      this.color = UIConstants.MENU_FONTCOLOR.getRGB();
      this.pixels = -1;
      this.pixels = pixels;
      this.styleBits = styleBits;
      this.borderBits = borderBits;
      this.color = color;
      // Keeps points consistent with pixels: it is the pixel size divided by
      // DlgUtility.POINT_TO_PIXEL, and -1 pixels stays -1.
      this.points = pixels != -1 ? pixels / DlgUtility.POINT_TO_PIXEL : -1.0F;
   }

   @Override
   public SheetNumber withPrecision(int precision) {
      return CellPool.getBorderStyle(precision, this.styleBits, this.borderBits, this.color);
   }

   @Override
   public int getPrecision() {
      // With bit 1 set the size reads as 0, otherwise it reads as the stored pixels, -1 included.
      return (this.styleBits & 1) != 0 ? 0 : this.pixels;
   }

   @Override
   public int getScale(boolean ignoreHidden) {
      // Passing ignoreHidden true skips the hidden check and returns pixels; getAlign and
      // getCustomHeight follow the same rule.
      return !ignoreHidden && (this.styleBits & 1) != 0 ? 0 : this.pixels;
   }

   @Override
   public SheetNumber withWidth(int width) {
      return CellPool.getBorderStyle(width, this.styleBits, this.borderBits, this.color);
   }

   @Override
   public int getWidth() {
      return (this.styleBits & 1) != 0 ? 0 : this.pixels;
   }

   @Override
   public int getAlign(boolean ignoreHidden) {
      return !ignoreHidden && (this.styleBits & 1) != 0 ? 0 : this.pixels;
   }

   @Override
   public int getDecimals() {
      return this.pixels;
   }

   @Override
   public SheetNumber withBold(boolean bold) {
      // Mask 254 clears only bit 1 and keeps the other style bits; for example, styleBits 3 with
      // bold false gives 2.
      byte bits = (byte)(bold ? this.styleBits | 1 : this.styleBits & 254);
      return CellPool.getBorderStyle(this.pixels, bits, this.borderBits, this.color);
   }

   @Override
   public boolean isBold() {
      return (this.styleBits & 1) != 0;
   }

   @Override
   public SheetNumber withItalic(boolean italic) {
      // Mask 253 clears only bit 2; for example, styleBits 3 with italic false gives 1.
      byte bits = (byte)(italic ? this.styleBits | 2 : this.styleBits & 253);
      return CellPool.getBorderStyle(this.pixels, bits, this.borderBits, this.color);
   }

   @Override
   public boolean isItalic() {
      return (this.styleBits & 2) != 0;
   }

   @Override
   public byte getByteValue() {
      return this.styleBits;
   }

   @Override
   public SheetNumber withOffset(int offset) {
      // The offset argument replaces the color, the fourth pooled value, which getOffset returns.
      return CellPool.getBorderStyle(this.pixels, this.styleBits, this.borderBits, offset);
   }

   @Override
   public int getOffset() {
      return this.color;
   }

   @Override
   public byte getStyleByte() {
      return this.borderBits;
   }

   @Override
   public SheetNumber withStyleByte(byte styleByte) {
      return CellPool.getBorderStyle(this.pixels, this.styleBits, styleByte, this.color);
   }

   @Override
   public SheetNumber copy() {
      // The copy clears bit 1 and the border byte, and keeps pixels and color.
      return CellPool.getBorderStyle(this.pixels, this.styleBits & 254, 0, this.color);
   }

   @Override
   public int getCustomHeight(boolean ignoreHidden) {
      // -1 means the row has no custom height.
      return !ignoreHidden && (this.styleBits & 1) != 0 ? 0 : this.pixels;
   }

   @Override
   public boolean isHidden() {
      // The same bit 1 of styleBits that hides the size.
      return (this.styleBits & 1) != 0;
   }

   @Override
   public int getHeight() {
      return this.pixels;
   }

   // The four values CellPool pools styles by, in the order of getBorderStyle's arguments.
   @Override
   public int getValue() {
      return this.pixels;
   }

   @Override
   public int getKind() {
      return this.styleBits;
   }

   @Override
   public int getSubKind() {
      return this.borderBits;
   }

   @Override
   public int getFlags() {
      return this.color;
   }

   @Override
   public void setRatio(float ratio) {
      this.points = ratio;
   }

   @Override
   public float getRatio() {
      return this.points;
   }

   @Override
   public void adjustAfterOpen(DoorData door, int rowIndex, int columnIndex) {
      // Rounds points times POINT_TO_PIXEL to the nearest int by adding 0.5 before the cast
      // truncates; -1 points give -1 pixels.
      this.pixels = this.points != -1.0F ? (int)(this.points * DlgUtility.POINT_TO_PIXEL + 0.5D) : -1;
   }

   @Override
   public void adjustBeforeSave(DoorData door, int rowIndex, int columnIndex) {
   }

   @Override
   public void apply(DoorData door, int rowIndex, int columnIndex) {
   }

   @Override
   public long getLongValue(int index) {
      return 0L;
   }

   @Override
   public void blend(DoorData source, int sourceIndex, DoorData target, int targetIndex, int start, int end) {
   }

   @Override
   public long writeSegment(RecordStream stream, long position, DoorData door, int rowIndex, int columnIndex) throws IOException {
      return -1L;
   }

   @Override
   public long writeSegmentHeader(RecordStream stream, DoorData door, int rowIndex, int columnIndex) throws IOException {
      return -1L;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof SheetNumber)) {
         return false;
      } else {
         SheetNumber other = (SheetNumber)obj;
         // Matches any SheetNumber through its getters, comparing pixels, color, style byte and
         // border byte; points is not compared.
         return this.pixels == other.getDecimals() && this.color == other.getOffset() && this.styleBits == other.getByteValue() && this.borderBits == other.getStyleByte();
      }
   }

   @Override
   public long getSentinel() {
      return -10000L;
   }

   @Override
   public void setTimestamp(long time) {
   }

   @Override
   public long getCountOf(int x1, int y1, int x2, int y2, long value) {
      return -1L;
   }

   @Override
   public void adjustAfterSave(DoorData door, int rowIndex, int columnIndex) {
   }

   @Override
   public byte[] getBytes(DoorData door, int mode) {
      // Ten bytes: the points float as int bits at offset 0, the style byte at 4, the border byte
      // at 5 and the color int at 6.
      byte[] bytes = new byte[10];
      BinaryCodec.writeInt(bytes, 0, Float.floatToIntBits(this.points));
      byte pos = 4;
      int next = pos + 1;
      bytes[pos] = this.styleBits;
      bytes[next++] = this.borderBits;
      BinaryCodec.writeInt(bytes, next, this.color);
      return bytes;
   }

   @Override
   public int getAttrType() {
      return 0;
   }

   @Override
   public int getLevel() {
      return 0;
   }

   @Override
   public Object clone() {
      try {
         // super.clone copies fields one by one; since every field is a primitive, the copy shares
         // no objects with this style.
         return super.clone();
      } catch (CloneNotSupportedException e) {
         return null;
      }
   }

   @Override
   public DoorsObject clone(DoorData source, int sourceIndex, DoorData target, int targetIndex, int mode) {
      return (DoorsObject)this.clone();
   }

   @Override
   public int getDoorsObjectType() {
      return 2949120;
   }

   @Override
   public int getInternalType() {
      return 2949120;
   }
}
