/*
 * Holds one element's settings as plain fields, including its text and note, a packed layer and
 * mode, two attribute ids, flag bits, key/value pairs, a color and a set of descriptive strings.
 * Most DoorsObject callbacks are empty or return fixed values, so the real logic is in the
 * display-text helpers, the two clone methods and getBytes. getBytes writes attribute bytes from
 * binaryData and then the fields in a fixed order, between the adjustBeforeSave and
 * adjustAfterSave hooks. Size and position values live in a DocumentModel and the element keeps
 * only their ids, so those accessors need the model passed in.
 */
package app.contentcontrol;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Document2;

import app.editor.input.SelectionUtil;
import app.text.run.FlagUtil;
import app.dalsavia.RecordStream;
import app.doc.model.DocumentModel;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;

import java.awt.Color;
import java.io.IOException;

/**
 * A DoorsObject whose fields are only held and serialised; they are not interpreted beyond the
 * type checks in getDisplayText.
 */
public class ShapeElement implements DoorsObject
{
    /**
     * Passed to DoorsUtil.getAttributeBytes at the start of getBytes, copied by both clone methods
     * and dropped by clearData.
     */
    private short[] binaryData;
    private String text;
    private String note;
    // low four bits hold the layer, bits 4 and 5 the mode
    private int layerBits;
    private int depth;
    /**
     * Values 3 and 4 pick the fallback labels in getDisplayText; getKind returns the same value.
     */
    private int type;
    /**
     * Key into DocumentModel attribute storage; the size value itself is never stored on the
     * element.
     */
    private int sizeAttrId;
    private int posAttrId;
    private String format;
    /**
     * Bit field read and written one bit at a time by the isFlagN and setFlagN pairs, for bits 0
     * to 10.
     */
    private int flags;
    private String title;
    /**
     * Flat key/value list; see getPairTable for how entries are paired.
     */
    private String[] pairs;

    /**
     * The value -1 stands for no color, so getColor returns null for it.
     */
    private int color = -1;

    /**
     * getDisplayText fills this with a default label when it is null for type 4, so reading it can
     * change it.
     */
    private String hint;
    private String tooltip;
    private char alignH;
    private char alignV;
    private String label;
    private String caption;
    private long stamp;
    private String author;
    private String owner;
    private String creator;
    private String source;
    private String group;
    private String link;
    private String comment;

    public ShapeElement(int type) {
       this.type = type;
    }

    public ShapeElement() {
    }

    public String getText() {
       return this.text;
    }
    
    // long text is cut down by SelectionUtil without splitting a surrogate pair
    public String getPreview()
    {
        // Text over 64 chars is cut at the offset SelectionUtil gives for 40; shorter or null text
        // is returned unchanged.
        String text = this.text;
        int len = text == null ? 0 : text.length();
        
        if(len > 64) {
            char[] chs = text == null ? null : text.toCharArray();
            int docLen = SelectionUtil.findCharOffset(chs, 0, len, 40);
            // Reading chs[docLen - 1] assumes the returned offset is at least 1. When the cut
            // lands between a high and a low surrogate, one more char is kept so the pair stays
            // whole.
            if (Character.isHighSurrogate(chs[docLen - 1]) && docLen < len &&
                Character.isLowSurrogate(chs[docLen]))
                docLen++;
            return this.text.substring(0, docLen);
        }
        else {
            return this.text;
        }
    }

    public String getDisplayText(boolean wantEdit)
    {
        // The fallback labels apply only for display and only when the text is null or empty. For
        // other types, empty text falls through and is returned as is, so null text gives null.
        if (!wantEdit && (this.text == null || this.text.length() == 0))
        {
           if (this.type == 3)
              return "图片";
           
           else if (this.type == 4)
           {
              // Assigns the default to the field itself, so later getHint calls see it.
              if (this.hint == null)
                 this.hint = "文档部件";
              return ContentControls.getDisplayName(this.hint);
           }
        }
        String text = this.text;
        int len = text == null ? 0 : text.length();
        
        // Same trimming as getPreview, but with 64 as the offset argument. For example, 100 chars
        // of plain text are cut at whatever offset SelectionUtil returns for 64.
        if (len > 64) {
            char[] chs = text == null ? null : text.toCharArray();
            int docLen = SelectionUtil.findCharOffset(chs, 0, len, 64);
            if (Character.isHighSurrogate(chs[docLen - 1]) && docLen < len &&
                Character.isLowSurrogate(chs[docLen]))
                docLen++;
            return this.text.substring(0, docLen);
        } 
        else {
            return this.text;
        }
    }

    public void setText(String text) {
       this.text = text;
    }

    public String getNote() {
       return this.note;
    }

    public void setNote(String note) {
       this.note = note;
    }

    public int getLayer() {
       // Bits 0 to 3, so the result is 0 to 15. For example, layerBits 0x25 gives layer 5.
       return (byte)(this.layerBits & 0xF);
    }

    public void setLayer(int layer) {
       // Keeps bits 4 to 7 and replaces bits 0 to 3. With layerBits 0x25, setLayer(0x13) stores 3
       // + 0x20 = 0x23.
       this.layerBits = (byte)((layer & 0xF) + (this.layerBits & 240));
    }

    public int getMode() {
       // Bits 4 and 5, so the result is 0 to 3. For example, 0x23 gives mode 2.
       return (byte)(this.layerBits >> 4 & 3);
    }

    public void setMode(int mode) {
       byte low = (byte)(this.layerBits & 15);
       // low has only bits 0 to 3, so low >> 4 << 4 is 0 and the result is mode << 4 | layer. Any
       // bits 6 and 7 are cleared: 0x23 with setMode(1) becomes 0x13.
       this.layerBits = (mode & 3) << 4 | low >> 4 << 4 | low & 15;
    }

    public int getDepth() {
       return this.depth;
    }

    public void setDepth(int depth) {
       this.depth = depth;
    }

    public int getType() {
       return this.type;
    }

    public void setType(int type) {
       this.type = type;
    }

    public Color getColor() {
       // new Color(int) builds an opaque color from the low 24 bits, so any alpha stored by
       // setColorValue is not reflected here.
       return this.color == -1 ? null : new Color(this.color);
    }

    public int getColorValue() {
       return this.color;
    }

    public void setColor(Color color) {
       // getRGB includes the alpha byte, and null maps to the -1 no-color value.
       this.color = color == null ? -1 : color.getRGB();
    }
    
    public void setColorValue(int rgb) {
       this.color = rgb;
    }
    

    public int getSizeAttrId() {
        return this.sizeAttrId;
     }

     public void setSizeAttrId(int attrId) {
        this.sizeAttrId = attrId;
     }

     public int getPosAttrId() {
        return this.posAttrId;
     }

     public void setPosAttrId(int attrId)
     {
        this.posAttrId = attrId;
     }

     public void setSizeAttr(long value, DocumentModel model) {
        // Writes through to the model under sizeAttrId; the id must be set first, or the value
        // goes to whatever id the field holds, 0 by default.
        model.setAttrValue(this.sizeAttrId, value);
     }

     public long getSizeAttr(DocumentModel model)
     {
        return model.getAttrValue(this.sizeAttrId);
     }

     public void setPosAttr(long value, DocumentModel model) {
        model.setAttrValue(this.posAttrId, value);
     }

     public long getPosAttr(DocumentModel model) {
        return model.getAttrValue(this.posAttrId);
     }

   public String getFormat() {
      return this.format;
   }

   public void setFormat(String format) {
      this.format = format;
   }

   public void setFlagBits(int flags) {
      this.flags = flags;
   }

   public int getFlagBits() {
      return this.flags;
   }

   /**
    * Each isFlagN/setFlagN pair reads or sets bit N of flags through FlagUtil. setFlagBits
    * replaces all bits at once.
    */
   public boolean isFlag0() {
      return FlagUtil.isSet(this.flags, 0);
   }

   public void setFlag0(boolean value) {
      this.flags = FlagUtil.set(this.flags, 0, value);
   }

   public boolean isFlag1() {
      return FlagUtil.isSet(this.flags, 1);
   }

   public void setFlag1(boolean value) {
      this.flags = FlagUtil.set(this.flags, 1, value);
   }

   public boolean isFlag2() {
      return FlagUtil.isSet(this.flags, 2);
   }

   public void setFlag2(boolean value) {
      this.flags = FlagUtil.set(this.flags, 2, value);
   }

   public boolean isFlag3() {
      return FlagUtil.isSet(this.flags, 3);
   }

   public void setFlag3(boolean value) {
      this.flags = FlagUtil.set(this.flags, 3, value);
   }

   public boolean isFlag4() {
      return FlagUtil.isSet(this.flags, 4);
   }

   public void setFlag4(boolean value) {
      this.flags = FlagUtil.set(this.flags, 4, value);
   }

   public boolean isFlag5() {
      return FlagUtil.isSet(this.flags, 5);
   }

   public void setFlag5(boolean value) {
      this.flags = FlagUtil.set(this.flags, 5, value);
   }

   public boolean isFlag6() {
      return FlagUtil.isSet(this.flags, 6);
   }

   public void setFlag6(boolean value) {
      this.flags = FlagUtil.set(this.flags, 6, value);
   }

   public boolean isFlag7() {
      return FlagUtil.isSet(this.flags, 7);
   }

   public void setFlag7(boolean value) {
      this.flags = FlagUtil.set(this.flags, 7, value);
   }

   public boolean isFlag8() {
      return FlagUtil.isSet(this.flags, 8);
   }

   public void setFlag8(boolean value) {
      this.flags = FlagUtil.set(this.flags, 8, value);
   }

   public boolean isFlag9() {
      return FlagUtil.isSet(this.flags, 9);
   }

   public void setFlag9(boolean value) {
      this.flags = FlagUtil.set(this.flags, 9, value);
   }

   public boolean isFlag10() {
      return FlagUtil.isSet(this.flags, 10);
   }

   public void setFlag10(boolean value) {
      this.flags = FlagUtil.set(this.flags, 10, value);
   }

   public String getTitle() {
      return this.title;
   }

   public void setTitle(String value) {
      this.title = value;
   }

   public String[] getPairs() {
      return this.pairs;
   }

   public void setPairs(String[] value) {
      this.pairs = value;
   }

   // the flat array holds key and value alternately
   public String[][] getPairTable() {
      // Null is returned both when there is no array and when it holds fewer than two entries.
      if (this.pairs == null) 
        return null;

      // Integer division drops an unpaired last entry: five strings give two rows, and pairs[4] is
      // ignored.
      int count = this.pairs.length / 2;
      if (count == 0) 
      return null;

      String[][] table = new String[count][2];

      for(int i = 0; i < count; ++i) {
        table[i][0] = this.pairs[i * 2];
        table[i][1] = this.pairs[i * 2 + 1];
      }
      return table;
   }

   public String getHint() {
      return this.hint;
   }

   public void setHint(String value) {
      this.hint = value;
   }

   public String getTooltip() {
      return this.tooltip;
   }

   public void setTooltip(String value) {
      this.tooltip = value;
   }

   public char getAlignH() {
      return this.alignH;
   }

   public void setAlignH(char value) {
      this.alignH = value;
   }

   public char getAlignV() {
      return this.alignV;
   }

   public void setAlignV(char value) {
      this.alignV = value;
   }

   public String getLabel() {
      return this.label;
   }

   public void setLabel(String value) {
      this.label = value;
   }

   public String getCaption() {
      return this.caption;
   }

   public void setCaption(String value) {
      this.caption = value;
   }

   public long getStamp() {
      return this.stamp;
   }

   public void setStamp(long value) {
      this.stamp = value;
   }

   public String getAuthor() {
      return this.author;
   }

   public void setAuthor(String value) {
      this.author = value;
   }

   public String getOwner() {
      return this.owner;
   }

   public void setOwner(String value) {
      this.owner = value;
   }

   public String getCreator() {
      return this.creator;
   }

   public void setCreator(String value) {
      this.creator = value;
   }

   public String getSource() {
      return this.source;
   }

   public void setSource(String value) {
      this.source = value;
   }

   public String getGroup() {
      return this.group;
   }

   public void setGroup(String value) {
      this.group = value;
   }

   public String getLink() {
      return this.link;
   }

   public void setLink(String value) {
      this.link = value;
   }

   public String getComment() {
      return this.comment;
   }

   public void setComment(String value) {
      this.comment = value;
   }

   public int getKind() {
      return this.type;
   }

   public final short[] getBinaryData() {
      return this.binaryData;
   }

   public final void setBinaryData(short[] value) {
      this.binaryData = value;
   }

   @Override
   public Object clone() {
      try {
         // Object.clone copies all fields shallowly. Strings are shared because they are
         // immutable, while the two arrays get their own copies below so edits to a clone do not
         // reach this element.
         ShapeElement elem = (ShapeElement)super.clone();
         if (this.binaryData != null) {
            elem.binaryData = (short[])this.binaryData.clone();
         }

         if (this.pairs != null) {
            elem.pairs = (String[])this.pairs.clone();
         }

         return elem;
      } catch (CloneNotSupportedException e) {
         // If cloning is refused, callers get null rather than an exception.
         return null;
      }
   }

   @Override
   public DoorsObject clone(DoorData source, int sourceIndex, DoorData target, int targetIndex, int flags) {
      // The DoorData and index arguments are not used. The result is a clone() copy whose two
      // arrays are fresh copies of this element's arrays.
      short[] dataCopy = null;
      if (this.binaryData != null) 
         dataCopy = (short[])this.binaryData.clone();

      ShapeElement copy = (ShapeElement)this.clone();
      if (this.pairs != null)
        copy.pairs = (String[])this.pairs.clone();

      if (this.binaryData != null) {
        copy.binaryData = dataCopy;
      }
      return copy;
   }

   @Override
   public void apply(DoorData target, int targetLevel, int sourceLevel)
   {
   }

   @Override
   public void blend(DoorData source, int swap, DoorData targetData, int targetLevel, int group, int flags) {
   }

   @Override
   public int getDoorsObjectType() {
      // Same constant as getInternalType; both identify this object kind to the doors layer.
      return 6750208;
   }

   @Override
   public int getInternalType() {
      return 6750208;
   }

   @Override
   public int getAttrType() {
      // Because this returns 0, the attribute-table block in getBytes is skipped unless a subclass
      // returns 8 or more.
      return 0;
   }

   protected DoorData resolveRoot(DoorData data) {
      // Unlike the other hooks, this returns a copy of the given data.
      return data.copy();
   }

   @Override
   public int getLevel() {
      return 0;
   }

   @Override
   public long getLongValue(int index) {
      return -1L;
   }

   @Override
   public void adjustBeforeSave(DoorData data, int start, int end) {
   }

   @Override
   public void adjustAfterOpen(DoorData data, int start, int end) {
   }

   @Override
   public long writeSegment(RecordStream stream, long position, DoorData data, int start, int end) throws IOException {
      // Nothing is written to the stream; -1 is returned for both segment calls.
      return -1L;
   }

   @Override
   public long writeSegmentHeader(RecordStream stream, DoorData data, int start, int end) throws IOException {
      return -1L;
   }

   @Override
   public long getSentinel() {
      return -10000L;
   }

   @Override
   public void setTimestamp(long value) {
   }

   @Override
   public long getCountOf(int first, int second, int third, int fourth, long value) {
      return -1L;
   }

   @Override
   public void adjustAfterSave(DoorData data, int start, int end) {
   }

   public void adjustOnLoad(DoorData data, int index, Document2 document, int flags) {
   }

   public void clearData() {
      // Releases only the two arrays; the text and scalar fields are kept.
      this.binaryData = null;
      this.pairs = null;
   }

   @Override
   public byte[] getBytes(DoorData data, int index) {
      // The hooks bracket the encoding and are called with -1 for both start and end; they are
      // empty here.
      this.adjustBeforeSave(data, -1, -1);
      ByteWriter writer = new ByteWriter();
      // Attribute bytes derived from binaryData come first and are omitted entirely when the call
      // yields null.
      byte[] attrBytes = DoorsUtil.getAttributeBytes(this.binaryData, data, index);
      if (attrBytes != null) {
         writer.write(attrBytes);
      }

      AttrTable table = data.getBinder().getAttrTable();
      if (this.getAttrType() >= 8) {
         byte[] tableBytes = table.toBytes(this.getAttrType(), this.getLevel(), true, index);
         if (tableBytes != null) {
            writer.write(tableBytes);
         }
      }

      // From here on, the write order is the stored layout. A reader must consume fields in the
      // same order, so inserting or reordering a field changes the format.
      byte[] bytes = BinaryCodec.encodeString(this.text);
      if (bytes != null) {
         writer.write(bytes);
      }

      // Whenever encodeString yields null, nothing is written for that field, so no placeholder
      // takes its place.
      byte[] noteBytes = BinaryCodec.encodeString(this.note);
      if (noteBytes != null) {
         writer.write(noteBytes);
      }

      // reserve grows the buffer by four, and writeInt then fills those last four bytes, as the
      // offset size - 4 shows. Each int field takes exactly four bytes.
      writer.reserve(4);
      BinaryCodec.writeInt(writer.buf, writer.size - 4, this.layerBits);
      writer.reserve(4);
      BinaryCodec.writeInt(writer.buf, writer.size - 4, this.depth);
      writer.reserve(4);
      BinaryCodec.writeInt(writer.buf, writer.size - 4, this.type);
      writer.reserve(4);
      BinaryCodec.writeInt(writer.buf, writer.size - 4, this.sizeAttrId);
      writer.reserve(4);
      BinaryCodec.writeInt(writer.buf, writer.size - 4, this.posAttrId);
      bytes = BinaryCodec.encodeString(this.format);
      if (bytes != null) {
         writer.write(bytes);
      }

      writer.reserve(4);
      BinaryCodec.writeInt(writer.buf, writer.size - 4, this.flags);
      bytes = BinaryCodec.encodeString(this.title);
      if (bytes != null) {
         writer.write(bytes);
      }

      // Only the strings are written, with no count ahead of them, and unlike the other strings
      // these are written without a null check.
      int count = this.pairs == null ? 0 : this.pairs.length;

      for(int i = 0; i < count; ++i) {
         bytes = BinaryCodec.encodeString(this.pairs[i]);
         writer.write(bytes);
      }

      writer.reserve(4);
      BinaryCodec.writeInt(writer.buf, writer.size - 4, this.color);
      bytes = BinaryCodec.encodeString(this.hint);
      if (bytes != null) {
         writer.write(bytes);
      }

      bytes = BinaryCodec.encodeString(this.tooltip);
      if (bytes != null) {
         writer.write(bytes);
      }

      // Each alignment char is stored as a two-byte short, which holds any char value exactly.
      writer.reserve(2);
      BinaryCodec.putShort(writer.buf, writer.size - 2, (short) this.alignH);
      writer.reserve(2);
      BinaryCodec.putShort(writer.buf, writer.size - 2, (short) this.alignV);
      bytes = BinaryCodec.encodeString(this.label);
      if (bytes != null) {
         writer.write(bytes);
      }

      bytes = BinaryCodec.encodeString(this.caption);
      if (bytes != null) {
         writer.write(bytes);
      }

      // eight bytes are reserved here; the stamp itself is not written
      writer.reserve(8);
      bytes = BinaryCodec.encodeString(this.author);
      if (bytes != null) {
         writer.write(bytes);
      }

      bytes = BinaryCodec.encodeString(this.owner);
      if (bytes != null) {
         writer.write(bytes);
      }

      bytes = BinaryCodec.encodeString(this.creator);
      if (bytes != null) {
         writer.write(bytes);
      }

      bytes = BinaryCodec.encodeString(this.source);
      if (bytes != null) {
         writer.write(bytes);
      }

      bytes = BinaryCodec.encodeString(this.group);
      if (bytes != null) {
         writer.write(bytes);
      }

      bytes = BinaryCodec.encodeString(this.link);
      if (bytes != null) {
         writer.write(bytes);
      }

      bytes = BinaryCodec.encodeString(this.comment);
      if (bytes != null) {
         writer.write(bytes);
      }

      // The bytes are taken only after the closing hook has run, so anything that hook appended
      // would not be included.
      this.adjustAfterSave(data, -1, -1);
      return writer.toByteArray();
   }
}
