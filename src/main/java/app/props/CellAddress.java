/*
 * Describes a rectangular cell range inherited from CellRange. Alongside the range it keeps a
 * start and end index, a text, a prefix, a comment and four boolean options packed into one flags
 * byte. An index left at NO_INDEX is resolved by resolveStartIndex against the active sheet of an
 * AppContext2 workbook. getBytes serializes the range, then the two strings, then a fixed 9-byte
 * tail. The SolidContentInterface drawing and editing methods do nothing, so the object carries
 * data but no visible or editable content.
 */
package app.props;

import emo.doors.Anchored;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class CellAddress extends CellRange implements Anchored, SolidContentInterface {
   /**
    * Defaults to the empty string, as do prefix and comment, so on a no-argument instance
    * getFullText returns "" rather than null.
    */
   private String text = "";
   private String prefix = "";
   /**
    * Both indexes start at NO_INDEX, and resolveStartIndex treats any negative startIndex as
    * unset.
    */
   private int startIndex = -1;
   private int endIndex = -1;
   // bit 1: locked, bit 2: wrapped, bit 4: hidden, bit 8: fixed
   private byte flags;
   private String comment = "";
   public static final transient int NO_INDEX = -1;

   public CellAddress() {
   }

   public CellAddress(int startIndex, int endIndex, int startRow, int endRow, int startColumn, int endColumn, boolean locked, boolean hidden, boolean wrapped, boolean fixed, String text, String prefix) {
      // Flags begin at zero, so each setter only sets or clears its own bit and the final byte
      // reflects exactly the four arguments.
      this(startIndex, endIndex, startRow, endRow, startColumn, endColumn, text, prefix);
      this.setLocked(locked);
      this.setHidden(hidden);
      this.setWrapped(wrapped);
      this.setFixed(fixed);
   }

   public CellAddress(int startIndex, int endIndex, int startRow, int endRow, int startColumn, int endColumn, String text, String prefix) {
      // The corners go to CellRange in row, column, row, column order, unlike this constructor's
      // startRow, endRow, startColumn, endColumn order.
      super(startRow, startColumn, endRow, endColumn);
      this.text = text;
      this.prefix = prefix;
      this.startIndex = startIndex;
      this.endIndex = endIndex;
   }

   public CellAddress(int startIndex, int endIndex, int startRow, int endRow, int startColumn, int endColumn, String text, String prefix, String comment) {
      super(startRow, startColumn, endRow, endColumn);
      this.text = text;
      this.prefix = prefix;
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.comment = comment;
   }

   public void setComment(String comment) {
      this.comment = comment;
   }

   public String getComment() {
      return this.comment;
   }

   @Override
   public Object clone() {
      return super.clone();
   }

   @Override
   public int getDoorsObjectType() {
      return 987136;
   }

   @Override
   public int getInternalType() {
      return 987136;
   }

   public String getFullText() {
      // Returns null if either part is null; otherwise the prefix comes first, so prefix "x" and
      // text "y" give "xy".
      return this.prefix != null && this.text != null ? this.prefix + this.text : null;
   }

   public String getText() {
      return this.text;
   }

   public void setText(String text) {
      this.text = text;
   }

   public String getPrefix() {
      return this.prefix;
   }

   public void setPrefix(String prefix) {
      this.prefix = prefix;
   }

   public int getStartIndex() {
      return this.startIndex;
   }

   public void setStartIndex(int startIndex) {
      this.startIndex = startIndex;
   }

   public int getEndIndex() {
      return this.endIndex;
   }

   public void setEndIndex(int endIndex) {
      this.endIndex = endIndex;
   }

   public boolean isLocked() {
      return (this.flags & 1) != 0;
   }

   public void setLocked(boolean locked) {
      if(locked) {
         this.flags = (byte)(this.flags | 1);
      } else {
         // Masking with the complement of bit 1 clears only that bit; flags 13 (locked, hidden,
         // fixed) become 12.
         this.flags = (byte)(this.flags & 254);
      }

   }

   public boolean isHidden() {
      return (this.flags & 4) != 0;
   }

   public void setHidden(boolean hidden) {
      if(hidden) {
         this.flags = (byte)(this.flags | 4);
      } else {
         this.flags = (byte)(this.flags & 251);
      }

   }

   public boolean isWrapped() {
      return (this.flags & 2) != 0;
   }

   public void setWrapped(boolean wrapped) {
      if(wrapped) {
         this.flags = (byte)(this.flags | 2);
      } else {
         this.flags = (byte)(this.flags & 253);
      }

   }

   public boolean hasSpan() {
      // Spans if the range covers more than one row or column, or endIndex is positive and differs
      // from startIndex: indexes 0 and 3 span, but an endIndex of 0 or NO_INDEX never counts.
      return this.getColumnCount() > 1 || this.getRowCount() > 1 || this.endIndex > 0 && this.endIndex != this.startIndex;
   }

   public boolean isFixed() {
      return (this.flags & 8) != 0;
   }

   public int resolveStartIndex(AppContext2 context) {
      // A negative startIndex means none was stored, so the index of the workbook's active sheet
      // is fetched from the context at call time.
      return this.startIndex >= 0?this.startIndex:context.getWorkbook().getActiveSheet().getIndex();
   }

   public void setFixed(boolean fixed) {
      if(fixed) {
         this.flags = (byte)(this.flags | 8);
      } else {
         this.flags = (byte)(this.flags & 247);
      }

   }

   @Override
   public int getContentType() {
      return 9;
   }

   @Override
   public void paint(Graphics graphics, float x, float y, float width, float height, float zoom, int mode, float offsetX, float offsetY, boolean selected, int state, boolean printing) {
   }

   @Override
   public JComponent getEditor() {
      return null;
   }

   @Override
   public boolean canEdit() {
      return false;
   }

   @Override
   public void beginEdit(JComponent component, float x, float y, float width, float height, double zoom, float offset) {
   }

   @Override
   public void stopEdit(JComponent component) {
   }

   @Override
   public boolean isEditing() {
      return false;
   }

   @Override
   public void clearContent() {
   }

   @Override
   public boolean hasContent() {
      return false;
   }

   @Override
   public void applyFormat(int format) {
   }

   @Override
   public int getClickMode() {
      return -1;
   }

   @Override
   public void fireAttrChange(int attr) {
   }

   @Override
   public void setSolidObject(Object object) {
   }

   @Override
   public Object getSolidObject() {
      return null;
   }

   @Override
   public Image getImage() {
      return null;
   }

   @Override
   public void resetSize(float width, float height) {
   }

   @Override
   public void resetSize(float x, float y, float width, float height, double zoom) {
   }

   @Override
   public byte[] getBytes(DoorData doorData, int index) {
      // The CellRange bytes come first, and a null result is skipped rather than written.
      byte[] baseBytes = super.getBytes(doorData, index);
      ByteWriter writer = new ByteWriter();
      if(baseBytes != null) {
         writer.write(baseBytes);
      }

      // Each string is encoded and appended only when non-null, text before prefix.
      if(this.text != null) {
         writer.write(BinaryCodec.encodeString(this.text));
      }

      if(this.prefix != null) {
         writer.write(BinaryCodec.encodeString(this.prefix));
      }

      // Tail layout: startIndex at offset 0 and endIndex at offset 4, each a 4-byte int, then the
      // flags byte at offset 8.
      byte[] tail = new byte[9];
      BinaryCodec.writeInt(tail, 0, this.startIndex);
      BinaryCodec.writeInt(tail, 4, this.endIndex);
      tail[8] = this.flags;
      writer.write(tail);
      return writer.toByteArray();
   }

   @Override
   public void dispose() {
   }

   @Override
   public void dispatchEvent(MouseEvent event, JComponent component, float x, float y, float width, float height, double zoom, float offsetX, float offsetY) {
   }

   @Override
   public Point2D getEditorOffset() {
      // A new zero point on every call, so a caller may change it without affecting later calls.
      return new Point2D.Float(0.0F, 0.0F);
   }
}
