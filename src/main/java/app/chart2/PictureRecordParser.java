/*
 * Parses one block of binary chart records from a DataStream and stores what it finds as
 * attributes of a single document object, through CommonKit and the context's ChartObjectCodec.
 * parseRecords is the entry point. It reads a header that fixes the level, then dispatches records
 * until an end record 4148, and hands each 4125 record to readPaint. readPaint runs its own loop
 * between a 4147 begin record and a 4148 end record and calls the smaller readers. The fields
 * carry state between these readers: readPaint resets styleMask and flagBits, the record readers
 * fold bits into them, and readPaint stores them once its loop ends. minor picks the sub-slot of
 * group 131072 that each reader writes to, so the readers rely on parseRecords having set it
 * first.
 */
package app.chart2;

import app.core.io.DataStream;
import app.attrs.StyleUtil;
import app.chart.data.ChartUtil;
import app.office.color.BitFlags;
import app.numfmt.CellTextUtil;
import app.chart.style2.CharacterStyle;
import game.commonkit.CommonKit;
import emo.doors.DoorData;

import java.awt.Color;
import java.io.IOException;

public class PictureRecordParser {
   /**
    * Set when a border or chart block is read while kind is 3 and subtype is 0. It selects the
    * attribute pair in finish and decides, at the end of parseRecords, whether attribute 66 is
    * copied to 19. This class never resets it.
    */
   private boolean clipped;
   /**
    * Cleared by applyState when a kind-0 style block has params[0] == 1 and params[4] == 0. After
    * its loop, readPaint reads it to choose between setting an axisFlags bit and zeroing -138,
    * then sets it back to true for the next paint record.
    */
   private boolean visible = true;
   /**
    * Bit set built per paint record: readPaint seeds it with 33089, readLevels, readFlags and
    * readDateFields replace the low four bits, readColor rewrites bits 4 to 15, and readPaint
    * stores the result under -189.
    */
   private int flagBits;
   /**
    * Read from the first record of each paint block; together with level it picks the text slot,
    * the axisFlags bit and the kind-3 branches.
    */
   private int subtype;
   /**
    * Sub-slot index for attributes in group 131072; parseRecords starts it at 2 * level - 1 and
    * advances it on each 4125 record.
    */
   private int minor;
   /**
    * Seeded with 48 for each paint record; applyState ORs in 2 or 64, and readInnerLink toggles
    * 16.
    */
   private int styleMask;
   private int objectId;
   /**
    * Read by readSelector and not reset between paint records, so a value read for one record
    * carries into the next one that lacks a 2134 record.
    */
   private int opacity = 100;
   /**
    * Read by readHeader; 0 selects different branches in readRect, finish, the axisFlags bits and
    * the slot numbering of parseRecords.
    */
   private int level;
   /**
    * Set by each 4129 record and kept across paint records; the initial -1 matches no branch in
    * applyState or in the kind-3 tests.
    */
   private int kind = -1;
   private DataStream reader;
   private DoorData document;
   private ChartObjectCodec target;
   private BinderImpl context;

   public PictureRecordParser(DataStream reader, DoorData document, int objectId, BinderImpl context) {
      this.reader = reader;
      this.document = document;
      this.objectId = objectId;
      this.context = context;
      this.target = context.getCodec();
   }

   /**
    * Handles record 4146: the codec reads its records, then its styleParams and lineParams are
    * written into group 262144 with no sub-slot (-1). Slots 27 and 19 are used only while nothing
    * clipped has been seen at level 0; otherwise slots 72 and 66 take the same data.
    */
   private void finish() throws IOException {
      if (!this.clipped && this.level == 0) {
         this.target.readRecords(true);
         this.target.writeLineProps(262144, -1, 27, this.target.styleParams);
         this.target.writeMarkerProps(262144, -1, 19, this.target.lineParams);
      } else {
         this.target.readRecords(true);
         this.target.writeLineProps(262144, -1, 72, this.target.styleParams);
         this.target.writeMarkerProps(262144, -1, 66, this.target.lineParams);
      }
   }

   /**
    * Handles record 4134, which carries a font index. The -188 flag becomes 2 when the text parser
    * knows the font and 0 otherwise. The cached style for that font takes the color from the last
    * 4126 record, or has its foreground cleared when that color is null (options bit 1 in
    * readColor, or no 4126 record yet). After codec overrides, the style is measured into an
    * attribute-table index stored under 10. Nothing more is written when no style is cached for
    * the index.
    */
   private void applyColor(Color color) throws IOException {
      int start;
      short length = this.reader.readShort();
      // Records are length-prefixed: the position after the length is kept so seekTo can jump past
      // any payload this reader did not consume.
      start = this.reader.available();
      short fontIndex = this.reader.readShort();
      this.reader.seekTo(start + length);
      int fontState = 2;
      if (!this.context.textParser.containsFont(fontIndex)) {
         fontState = 0;
      }

      CommonKit.setSubValue(this.document, this.objectId, 131072, this.minor, -188, fontState);
      CharacterStyle style = this.target.getCachedStyle(fontIndex);
      if (style != null) {
         if (color != null) {
            style.setForeground(color);
            style.setForegroundSet(true);
            // Underline color follows only when an underline type is already set, so a style
            // without an underline gets no underline color.
            if (style.isUnderlineTypeSet()) {
               style.setUnderlineColor(color);
            }
         } else {
            style.setForeground((Color)null);
            style.setForegroundSet(false);
         }

         this.target.applyOverrides(style);
         int styleIndex = StyleUtil.measureText(style, this.document.getBinder().getAttrTable());
         CommonKit.setSubValue(this.document, this.objectId, 131072, this.minor, 10, styleIndex);
      }

   }

   /**
    * Handles record 4175. Coordinates are counts in 1/4000 of the area, so 1000 becomes 0.25. At
    * any level other than 0 the whole record is skipped.
    */
   private void readRect(boolean apply) throws IOException {
      int length;
      float x;
      float y;
      float width;
      float height;
      if (this.level == 0) {
         length = this.reader.readUnsignedShort();
         int start = this.reader.available();
         this.reader.skipBytes(4);
         x = (float)this.reader.readCount() / 4000.0F;
         y = (float)this.reader.readCount() / 4000.0F;
         width = (float)this.reader.readCount() / 4000.0F;
         height = (float)this.reader.readCount() / 4000.0F;
         // Only a rectangle with positive size that fits the unit square is written, with height
         // allowed to overrun to 1.04. The fit test uses x before the nudge below.
         if (width > 0.0F && height > 0.0F && x + width <= 1.0F && y + height <= 1.04D && apply) {
            // A slightly negative x, above -0.015, is shifted right by 0.015, so -0.01 becomes
            // 0.005; more negative values are kept as read.
            if ((double)x < 0.0D && (double)x > -0.015D) {
               x = (float)((double)x + 0.015D);
            }

            CommonKit.setFloat(this.document, this.objectId, 262144, 16211, x);
            CommonKit.setFloat(this.document, this.objectId, 262144, 16212, y);
            CommonKit.setFloat(this.document, this.objectId, 262144, 16213, width);
            CommonKit.setFloat(this.document, this.objectId, 262144, 16214, height);
         }

         // The codec buffers receive the four values whenever apply is true, even when the bounds
         // test above rejected them.
         if (apply) {
            this.target.floatBuffer = new float[]{x, y};
            this.target.doubleBuffer = new double[]{(double)width, (double)height};
         }

         this.reader.seekTo(start + length);
      } else {
         length = this.reader.readShort();
         this.reader.skipBytes(length);
      }

   }

   /**
    * Handles record 2134: the short after four skipped bytes becomes opacity, which readPaint
    * stores under 26/-148 at the end of the paint record.
    */
   private void readSelector() throws IOException {
      int length;
      length = this.reader.readShort();
      int start = this.reader.available();
      this.reader.skipBytes(4);
      this.opacity = this.reader.readShort();
      this.reader.seekTo(start + length);
   }

   /**
    * Handles record 4174, which names a number format by index. The index becomes a hex key. Below
    * 59, the plain key is used only when the workbook's builtin formats contain it, otherwise it
    * gets an "INNER_" prefix, so 14 gives "e" or "INNER_e". From 59 upward the plain hex key is
    * used.
    */
   private void readInnerLink() throws IOException {
      int length;
      length = this.reader.readUnsignedShort();
      int start = this.reader.available();
      short formatIndex = this.reader.readShort();
      this.reader.seekTo(start + length);
      String formatKey;
      if (formatIndex < 59) {
         if (this.context.workbookData.builtinFormats.get(Integer.toHexString(formatIndex)) != null) {
            formatKey = Integer.toHexString(formatIndex);
         } else {
            formatKey = "INNER_".concat(Integer.toHexString(formatIndex));
         }
      } else {
         formatKey = Integer.toHexString(formatIndex);
      }

      String formatCode = this.context.workbookData.getFormatCode(formatKey);
      if (formatCode != null) {
         // readPaint seeds styleMask with 48, so this first toggle clears 16 and leaves 32; a
         // second 4174 record in the same paint record would set it again.
         this.styleMask ^= 16;
         int formatType = CellTextUtil.getFormatType(formatCode);
         // Only a recognised format type (-1 means none) is stored; the format code string is then
         // attached to the attribute set at slot 25, and the updated set is written back.
         if (formatType != -1 && formatCode != null) {
            CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 25, -260, formatType);
            int current = CommonKit.read(this.document, this.objectId, 131072, this.minor, 25);
            int updated = CommonKit.setStringAttribute(this.document, 268435485, current, 124, formatCode);
            CommonKit.setSubValue(this.document, this.objectId, 131072, this.minor, 25, updated);
         }

      }
   }

   /**
    * Handles record 4127: five doubles, then an options short. Each of the low five option bits
    * marks a value as automatic. For each clear bit the value is stored (slots 135 to 139) and the
    * matching bit is removed from mask, which starts at 95. For example, options 3 keeps bits 1
    * and 2 and clears 4, 8 and 16, giving mask 67. The mask is written fresh, replacing any
    * earlier value under -140.
    */
   private void readLevels() throws IOException {
      short length = this.reader.readShort();
      int start = this.reader.available();
      // 131056 is 0x1FFF0, so this clears the four lowest bits before setting 1; readFlags and
      // readDateFields pick their own low bit the same way.
      this.flagBits &= 131056;
      this.flagBits |= 1;
      double minValue = this.reader.readDouble();
      double maxValue = this.reader.readDouble();
      double majorUnit = this.reader.readDouble();
      double minorUnit = this.reader.readDouble();
      double crossValue = this.reader.readDouble();
      short options = this.reader.readShort();
      // With option 32 set, all five values are taken as base-10 exponents, so 2.0 becomes 100.0,
      // before anything is stored.
      if ((options & 32) == 32) {
         minValue = Math.pow(10.0D, minValue);
         maxValue = Math.pow(10.0D, maxValue);
         majorUnit = Math.pow(10.0D, majorUnit);
         minorUnit = Math.pow(10.0D, minorUnit);
         crossValue = Math.pow(10.0D, crossValue);
      }

      this.reader.seekTo(start + length);
      int mask = 95;
      if ((options & 1) != 1) {
         mask ^= 1;
         CommonKit.setDoubleAttr(this.document, this.objectId, 131072, this.minor, 135, minValue);
      }

      if ((options & 2) != 2) {
         mask ^= 2;
         CommonKit.setDoubleAttr(this.document, this.objectId, 131072, this.minor, 136, maxValue);
      }

      if ((options & 4) != 4) {
         mask ^= 4;
         CommonKit.setDoubleAttr(this.document, this.objectId, 131072, this.minor, 137, majorUnit);
      }

      if ((options & 8) != 8) {
         mask ^= 8;
         CommonKit.setDoubleAttr(this.document, this.objectId, 131072, this.minor, 138, minorUnit);
      }

      if ((options & 16) != 16) {
         mask ^= 16;
         CommonKit.setDoubleAttr(this.document, this.objectId, 131072, this.minor, 139, crossValue);
      }

      // Option bits 64 and 128 map to mask bits 128 and 256, outside the range that holds the
      // automatic flags.
      if ((options & 64) == 64) {
         mask |= 128;
      }

      if ((options & 128) == 128) {
         mask |= 256;
      }

      CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -140, mask);
   }

   /**
    * Handles the body of a 4125 record. It reads the subtype, resets styleMask and flagBits, and
    * requires a 4147 begin record next; otherwise it steps back two bytes so parseRecords sees
    * that record type, and returns false. Sub-records are then dispatched until 4148, whose
    * payload the default branch skips. Returns true only when a kind-3, subtype-0 border or chart
    * block was read.
    */
   private boolean readPaint() throws IOException {
      boolean found = false;
      short length = this.reader.readShort();
      int start = this.reader.available();
      this.subtype = this.reader.readShort();
      this.reader.seekTo(start + length);
      this.styleMask = 48;
      this.flagBits = 33089;
      int recordType;
      if (this.reader.readUnsignedShort() != 4147) {
         // available() serves as the current position here, as in every record start above;
         // subtracting 2 re-reads the type short in the caller.
         this.reader.seekTo(this.reader.available() - 2);
         return false;
      } else {
         this.reader.skipBytes(this.reader.readShort());
         Color color = null;
         // A 2129 record sets pending and most other records clear it. While it is set, the next
         // 4133 or 4147 block is skipped through the codec (skipBlock 1 or 2) instead of being
         // read.
         boolean pending = false;
         boolean sizeRead = false;
         // Marks which kinds 0 to 3 were announced by 4129 records; a missing kind 0 triggers the
         // default line props after the loop.
         boolean[] kindsSeen = new boolean[4];
         boolean fontApplied = false;

         do {
            recordType = this.reader.readUnsignedShort();
            switch(recordType) {
            case 2129:
               this.reader.skipBytes(6);
               pending = true;
               break;
            case 2134:
               this.readSelector();
               pending = false;
               break;
            case 2135:
               sizeRead = true;
               this.readSize();
               break;
            case 2206:
               this.target.applyLegacyProps(131072, this.minor);
               break;
            case 2212:
               if (this.target.seriesWriter != null) {
                  // The slot passed on is subtype + 2 * level, so subtypes 0 and 1 at level 1 give
                  // 2 and 3.
                  this.target.seriesWriter.readTextShape(131072, this.subtype + this.level * 2);
               }
               break;
            case 2213:
               if (this.target.seriesWriter != null) {
                  this.target.seriesWriter.readTextProperties(131072, this.subtype + this.level * 2);
               }
               break;
            case 4103:
               this.applyState();
               pending = false;
               break;
            case 4106:
               // found and clipped are set only for kind 3 with subtype 0; kind is whatever the
               // last 4129 record gave, possibly one from an earlier paint record.
               if (this.kind == 3 && this.subtype == 0) {
                  found = true;
                  this.clipped = true;
                  this.target.readBorderBlock(true);
                  this.target.writeMarkerProps(262144, -1, 19, this.target.lineParams);
                  this.target.writeMarkerProps(262144, -1, 69, this.target.lineParams);
               } else {
                  this.target.readBorderBlock(true);
                  this.target.writeMarkerProps(262144, -1, 68, this.target.lineParams);
               }

               pending = false;
               break;
            case 4126:
               color = this.readColor();
               pending = false;
               break;
            case 4127:
               this.readLevels();
               pending = false;
               break;
            case 4128:
               this.readFlags();
               pending = false;
               break;
            case 4129:
               this.reader.skipBytes(2);
               this.kind = this.reader.readShort();
               pending = false;
               if (this.kind >= 0 && this.kind < kindsSeen.length) {
                  kindsSeen[this.kind] = true;
               }
               break;
            case 4133:
               // Subtypes 0 and 1 read their text into slot 6 or 7 plus twice the level (level 1
               // gives 8 or 9); any other subtype hands the block to the codec.
               int textIndex = -1;
               if (this.subtype == 0) {
                  textIndex = 6 + this.level * 2;
               } else if (this.subtype == 1) {
                  textIndex = 7 + this.level * 2;
               }

               if (textIndex == -1) {
                  if (pending) {
                     this.target.skipBlock(1);
                  } else {
                     this.target.readNestedBlock(true);
                  }
               } else {
                  this.context.textParser.readText(textIndex);
               }

               pending = false;
               break;
            case 4134:
               fontApplied = true;
               this.applyColor(color);
               pending = false;
               break;
            case 4147:
               if (pending) {
                  this.target.skipBlock(2);
               } else {
                  this.target.readNestedBlock(false);
               }

               pending = false;
               break;
            case 4174:
               this.readInnerLink();
               pending = false;
               break;
            case 4194:
               this.readDateFields();
               break;
            case 4198:
               if (this.kind == 3 && this.subtype == 0) {
                  found = true;
                  this.clipped = true;
                  this.target.readChartBlock();
                  this.target.writeMarkerProps(262144, -1, 69, this.target.lineParams);
                  this.target.writeMarkerProps(262144, -1, 19, this.target.lineParams);
               } else {
                  this.target.readChartBlock();
                  this.target.writeMarkerProps(262144, -1, 68, this.target.lineParams);
               }

               pending = false;
               break;
            default:
               this.reader.skipBytes(this.reader.readShort());
               pending = false;
               break;
            }
         } while (recordType != 4148);

         // A visible record sets one axisFlags bit chosen by level and subtype: at level 0,
         // subtypes 0, 1 and 2 give 16, 32 and 512; at other levels, subtypes 0 and 1 give 64 and
         // 128. A hidden record instead zeroes -138 if a 2135 size record had set it.
         if (this.visible) {
            if (this.level == 0) {
               if (this.subtype == 0) {
                  this.context.axisFlags |= 16;
               } else if (this.subtype == 1) {
                  this.context.axisFlags |= 32;
               } else if (this.subtype == 2) {
                  this.context.axisFlags |= 512;
               }
            } else if (this.subtype == 0) {
               this.context.axisFlags |= 64;
            } else if (this.subtype == 1) {
               this.context.axisFlags |= 128;
            }
         } else if (sizeRead) {
            CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -138, 0);
         }

         this.visible = true;
         if (this.minor < 5) {
            CommonKit.setSubValue(this.document, this.objectId, 131072, this.minor, -190, this.styleMask);
            CommonKit.setSubValue(this.document, this.objectId, 131072, this.minor, -189, this.flagBits);
         }

         // Without a 4129 record of kind 0, line slot 70 gets the default params {2, 1, 1, 0}.
         if (!kindsSeen[0]) {
            this.target.writeLineProps(131072, this.minor, 70, new int[]{2, 1, 1, 0});
         }

         // When no 4134 record applied a font and the text parser has no default font, the first
         // font record whose element 4 is 1 supplies a size. A default style built from group
         // 196608 slot 10 is cloned, given the size found through fontKeys and fontSizes at the
         // same index, and stored as the style index under 10.
         if (!fontApplied && !this.context.textParser.hasDefaultFont() && this.context.fontRecords != null && this.context.fontRecords.size() > 0) {
            int count = this.context.fontRecords.size();

            for(int index = 0; index < count; ++index) {
               if (((int[])this.context.fontRecords.elementAt(index))[4] == 1) {
                  CharacterStyle style = (CharacterStyle)StyleUtil.createDefaultStyle(CommonKit.read(this.document, this.objectId, 196608, 10), this.document.getBinder().getAttrTable()).clone();
                  style.setFontSize((Float)this.context.fontSizes.get(this.context.fontKeys.keyAt(index)));
                  style.setFontSizeSet(true);
                  CommonKit.setSubValue(this.document, this.objectId, 131072, this.minor, 10, StyleUtil.measureText(style, this.document.getBinder().getAttrTable()));
                  break;
               }
            }
         }

         // Runs for every paint record that had a begin record, so opacity is written even when no
         // 2134 record appeared.
         CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 26, -148, this.opacity);
         return found;
      }
   }

   /**
    * Handles record 4128: cross point, label interval, mark interval and options. It updates the
    * mask already stored under -140, so flags that readLevels set earlier in the same record are
    * kept. Cross point and mark interval are stored only when strictly between 1 and 32000. The
    * label interval is clamped to 1..31999, so 0 becomes 1 and 32767 becomes 31999.
    */
   private void readFlags() throws IOException {
      short length = this.reader.readShort();
      int start = this.reader.available();
      this.flagBits &= 131056;
      this.flagBits |= 8;
      short crossPoint = this.reader.readShort();
      short labelInterval = this.reader.readShort();
      short markInterval = this.reader.readShort();
      short options = this.reader.readShort();
      this.reader.seekTo(start + length);
      int mask = CommonKit.read(this.document, this.objectId, 131072, this.minor, 29, -140);
      if (crossPoint > 1 && crossPoint < 32000) {
         CommonKit.setGroupFloatAttr(this.document, this.objectId, 131072, this.minor, 29, -137, (float)crossPoint);
      }

      if (labelInterval < 1) {
         labelInterval = 1;
      } else if (labelInterval > 31999) {
         labelInterval = 31999;
      }

      CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -139, labelInterval);
      // Bit 32 is toggled rather than set, so each 4128 record for the same slot flips it.
      mask ^= 32;
      if (markInterval > 1 && markInterval < 32000) {
         CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -136, markInterval);
      }

      // Option 4 maps to mask 128 and option 2 to 256, the same mask bits readLevels fills from
      // its options 64 and 128; a clear option 1 toggles 512.
      if ((options & 4) == 4) {
         mask |= 128;
      }

      if ((options & 2) == 2) {
         mask |= 256;
      }

      if ((options & 1) != 1) {
         mask ^= 512;
      }

      CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -140, mask);
   }

   /**
    * Handles record 2135: the int after four skipped bytes is stored under -138, and readPaint
    * later zeroes it if the record turns out hidden.
    */
   private void readSize() throws IOException {
      int length;
      length = this.reader.readUnsignedShort();
      int start = this.reader.available();
      this.reader.skipBytes(4);
      int displayUnit = this.reader.readInt();
      CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -138, displayUnit);
      this.reader.seekTo(start + length);
   }

   /**
    * Handles record 4194, nine unsigned shorts of date settings. With flags 4 and 7 both clear, it
    * marks flagBits as readFlags does (low bits 8). With flag 4 clear and options holding every
    * bit of 47 (1, 2, 4, 8, 32), it only sets 65536 when flag 7 is set, plus a cross value of 1.0
    * when flag 6 is set. Otherwise flagBits gets low bits 4, 65536 follows flag 7, and each clear
    * flag among 0 to 3, 5 and 6 stores one value and toggles its mask bit.
    */
   private void readDateFields() throws IOException {
      short length = this.reader.readShort();
      int start = this.reader.available();
      int minDate = this.reader.readUnsignedShort();
      int maxDate = this.reader.readUnsignedShort();
      int majorValue = this.reader.readUnsignedShort();
      int majorUnit = this.reader.readUnsignedShort();
      int minorValue = this.reader.readUnsignedShort();
      int minorUnit = this.reader.readUnsignedShort();
      int baseUnit = this.reader.readUnsignedShort();
      int crossDate = this.reader.readUnsignedShort();
      int options = this.reader.readUnsignedShort();
      int mask;
      if (!BitFlags.isSet(options, 4) && !BitFlags.isSet(options, 7)) {
         this.flagBits &= 131056;
         this.flagBits |= 8;
      } else if (!BitFlags.isSet(options, 4) && (options & 47) == 47) {
         if (BitFlags.isSet(options, 7)) {
            this.flagBits |= 65536;
            if (BitFlags.isSet(options, 6)) {
               CommonKit.setGroupFloatAttr(this.document, this.objectId, 131072, this.minor, 29, -137, 1.0F);
            }
         }
      } else {
         this.flagBits &= 131056;
         this.flagBits |= 4;
         if (BitFlags.isSet(options, 7)) {
            this.flagBits |= 65536;
         } else {
            this.flagBits &= '\uffff';
         }

         mask = CommonKit.read(this.document, this.objectId, 131072, this.minor, 29, -140);
         if (!BitFlags.isSet(options, 0)) {
            // Minimum and maximum pass through toDayNumber with baseUnit, so with base unit 2 a
            // value of 100 becomes day 36526.
            CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -468, this.toDayNumber(minDate, baseUnit));
            mask ^= 1024;
         }

         if (!BitFlags.isSet(options, 1)) {
            CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -469, this.toDayNumber(maxDate, baseUnit));
            mask ^= 2048;
         }

         if (!BitFlags.isSet(options, 2)) {
            // Besides storing unit and value, the major value clamped to 1..31999 also goes to
            // -139, the slot readFlags uses for the label interval.
            CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -471, majorUnit);
            CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -472, majorValue);
            if (majorValue < 1) {
               majorValue = 1;
            } else if (majorValue > 31999) {
               majorValue = 31999;
            }

            CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -139, majorValue);
            mask ^= 8192;
         }

         if (!BitFlags.isSet(options, 3)) {
            CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -473, minorUnit);
            CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -474, minorValue);
            mask ^= 16384;
         }

         if (!BitFlags.isSet(options, 5)) {
            CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -470, baseUnit);
            mask ^= 4096;
         }

         if (!BitFlags.isSet(options, 6)) {
            CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -475, crossDate);
            // '耀' is the char 0x8000, so the cross date is paired with mask bit 32768.
            mask ^= '耀';
         }

         CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 29, -140, mask);
      }

      // The seek runs in every branch, so the first two branches also skip the fields they leave
      // unused.
      this.reader.seekTo(start + length);
   }

   // Converts a value counted in months (unit 1) or years (unit 2) since 1900 into a serial day number; unit 0 returns the value unchanged
   private int toDayNumber(int value, int unit) {
      if (unit == 0) {
         return value;
      } else {
         int year = 1900;
         int month = 1;
         int day = 1;
         if (unit == 1) {
            year += value / 12;
            month = value % 12;
         } else if (unit == 2) {
            year += value;
         }

         // Two-digit years are moved into 1930..2029: below 30 they get 2000 added, the rest get
         // 1900.
         if (year < 30) {
            year += 2000;
         } else if (year < 100) {
            year += 1900;
         }

         boolean leapYear = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
         int[] monthDays = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
         // Counts days up to the start of year, including every leap day up to and including that
         // year; the offset 693959 makes year 1900 give 1, so 1900-01-01 returns 2. For 2000:
         // 730000 - 693959 + 500 - 20 + 5 = 36526, minus 1 below for January in a leap year, plus
         // day 1, gives 36526.
         int days = year * 365 - 693959 + year / 4 - year / 100 + year / 400;

         // Adds the lengths of all months before month, so month 3 adds 31 + 28 = 59; February
         // stays 28 because leap years are handled by the decrement below.
         for(int monthIndex = month - 2; monthIndex >= 0; --monthIndex) {
            days += monthDays[monthIndex];
         }

         if (month < 3 && leapYear) {
            --days;
         }

         return days + day;
      }
   }

   /**
    * Handles record 4103: the codec reads a style block into styleParams, and kind, from the last
    * 4129 record, decides where it goes. Kind 0 goes to line slot 70, unless params 0 and 4 are 1
    * and 0, which hides the record. Kinds 1 and 2 go to 71 and 82 and set styleMask bits 2 and 64.
    * Kind 3 goes to group 262144, slots 27 and 75 for subtype 0 or slot 74 for subtype 1. Other
    * kinds read the block but store nothing.
    */
   private void applyState() throws IOException {
      this.target.readStyleBlock();
      int[] params = this.target.styleParams;
      if (this.kind == 0) {
         if (params[0] == 1 && params[4] == 0) {
            this.visible = false;
         } else {
            this.target.writeLineProps(131072, this.minor, 70, params);
         }
      } else if (this.kind == 1) {
         this.styleMask |= 2;
         this.target.writeLineProps(131072, this.minor, 71, params);
      } else if (this.kind == 2) {
         this.styleMask |= 64;
         this.target.writeLineProps(131072, this.minor, 82, params);
      } else if (this.kind == 3 && this.subtype == 0) {
         this.target.writeLineProps(262144, -1, 27, params);
         this.target.writeLineProps(262144, -1, 75, params);
      } else if (this.kind == 3 && this.subtype == 1) {
         this.target.writeLineProps(262144, -1, 74, params);
      }

   }

   /**
    * Handles record 4126. Each of three ints selects one flagBits bit by value 0..3: 16, 64, 32 or
    * 128 in the first group, those times 16 in the second, and times 256 in the third; other
    * values set nothing. It then skips 21 bytes, reads options, a color index and a rotation, and
    * returns the palette color, or null when options bit 1 is set.
    */
   private Color readColor() throws IOException {
      short length = this.reader.readShort();
      int start = this.reader.available();
      int tickType = this.reader.readInt();
      // 65551 is 0x1000F: it keeps the low four bits and 65536 and clears bits 4 to 15 before the
      // three groups are filled.
      this.flagBits &= 65551;
      if (tickType == 0) {
         this.flagBits |= 16;
      } else if (tickType == 1) {
         this.flagBits |= 64;
      } else if (tickType == 2) {
         this.flagBits |= 32;
      } else if (tickType == 3) {
         this.flagBits |= 128;
      }

      tickType = this.reader.readInt();
      if (tickType == 0) {
         this.flagBits |= 256;
      } else if (tickType == 1) {
         this.flagBits |= 1024;
      } else if (tickType == 2) {
         this.flagBits |= 512;
      } else if (tickType == 3) {
         this.flagBits |= 2048;
      }

      tickType = this.reader.readInt();
      if (tickType == 0) {
         this.flagBits |= 4096;
      } else if (tickType == 1) {
         this.flagBits |= 16384;
      } else if (tickType == 2) {
         this.flagBits |= 8192;
      } else if (tickType == 3) {
         this.flagBits |= 32768;
      }

      this.reader.skipBytes(21);
      short options = this.reader.readShort();

      // Fold the color index into the palette range 8..63
      int colorIndex;
      for(colorIndex = this.reader.readShort(); colorIndex > 63; colorIndex -= 56) {
         ;
      }

      // Small or negative indexes are raised by 8 until they reach 8, so -5 becomes 11, while 70
      // came down to 14 above.
      while(colorIndex < 8) {
         colorIndex += 8;
      }

      Color color = this.context.workbookData.palette[colorIndex];
      int rotation = this.reader.readUnsignedShort();
      // Values above 90 other than 255 are mirrored as 90 - rotation, so 135 becomes -45.
      if (rotation < 0 || rotation > 90) {
         if (rotation != 255) {
            rotation = 90 - rotation;
         }
      }

      // 255 is stored as flag -256 = 1 and then treated as no rotation.
      if (rotation == 255) {
         CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 26, -256, 1);
         rotation = 0;
      }

      // Without options bit 32, -149 is set to 0 and the rotation is kept; with it, the rotation
      // is dropped. Only a nonzero rotation is then stored under -255.
      if ((options & 32) != 32) {
         CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 26, -149, 0);
      } else {
         rotation = 0;
      }

      if (rotation != 0) {
         CommonKit.setSubAttr(this.document, this.objectId, 131072, this.minor, 26, -255, rotation);
      }

      this.reader.seekTo(start + length);
      if ((options & 1) == 1) {
         color = null;
      }

      return color;
   }

   /**
    * Entry point: reads records until a 4148 end record and returns after handling it. apply is
    * passed only to readRect, where it decides whether the rectangle is written.
    */
   protected void parseRecords(boolean apply) throws IOException {
      this.readHeader();
      boolean found = false;
      // Each 4125 record advances minor from one below 2 * level. At level 0 the paint records
      // land in slots 0, 1 and then 4 (2 is remapped); at level 1 they land in 2 and 3. Any later
      // one, once minor passes 3, goes to the codec as a nested block.
      this.minor = 2 * this.level - 1;

      while(true) {
         int recordType = this.reader.readUnsignedShort();
         switch(recordType) {
         case 4116:
            (new ExtRecordParser(this.reader, this.document, this.objectId, this.level, this.context)).parse();
            break;
         case 4125:
            ++this.minor;
            if (this.minor > 3) {
               this.target.readNestedBlock(true);
            } else {
               if (this.minor == 2 && this.level == 0) {
                  this.minor = 4;
               }

               found |= this.readPaint();
            }
            break;
         case 4133:
            this.context.textParser.readText(4 + this.level);
            break;
         case 4146:
            found = true;
            // A 4146 record counts as found too, and finish picks its slots from clipped.
            this.finish();
            break;
         case 4148:
            this.reader.skipBytes(this.reader.readUnsignedShort());
            // With no clipped block and no 4146 record, and unless a third level-0 paint record
            // moved minor to 4, flags -155 on slot 27 and -210 on slot 19 are set to 1.
            if (!found && this.minor != 4) {
               CommonKit.setSubValue(this.document, this.objectId, 262144, 27, -155, 1);
               CommonKit.setSubValue(this.document, this.objectId, 262144, 19, -210, 1);
            }

            // At level 0, minor 0 means exactly one paint record was seen; axisFlags 32 is then
            // set as well.
            if (this.level == 0 && this.minor == 0) {
               this.context.axisFlags |= 32;
            }

            int typeInfo = 0;
            // axisEntries is read in triples. The first triple whose first element equals level
            // supplies typeInfo from its third element; if none matches, typeInfo stays 0.
            if (this.context.axisEntries != null) {
               int entryCount = this.context.axisEntries.size();

               for(int entry = 0; entry < entryCount; entry += 3) {
                  if (this.level == this.context.axisEntries.get(entry)) {
                     typeInfo = this.context.axisEntries.get(entry + 2);
                     break;
                  }
               }
            }

            // The high 16 bits give the group and the low 16 the variant, so 0x00050002 gives
            // group 5, variant 2.
            int chartGroup = typeInfo >> 16;
            int chartVariant = typeInfo & '\uffff';
            // For a clipped level-0 object whose type ChartUtil does not support, attribute 66 is
            // copied into 19 unless it reads -1 or Integer.MAX_VALUE.
            if (this.level == 0 && this.clipped && found && !ChartUtil.isSupportedType(chartGroup, chartVariant)) {
               int fill = CommonKit.read(this.document, this.objectId, 262144, 66);
               if (fill != -1 && fill != Integer.MAX_VALUE) {
                  CommonKit.setAttribute(this.document, this.objectId, 262144, 19, fill);
               }
            }

            // For slots 1 and 3 with these group and variant pairs, each scale value readLevels
            // stored (its mask bit cleared) is divided by 100, so 50 becomes 0.5. Values left
            // automatic are untouched.
            if ((this.minor == 1 || this.minor == 3) && (chartGroup == 0 || chartGroup == 1 || chartGroup == 2 || chartGroup == 5 || chartGroup == 10 || chartGroup == 11 || chartGroup == 12) && (chartVariant == 2 || chartVariant == 5)) {
               int mask = CommonKit.read(this.document, this.objectId, 131072, this.minor, 29, -140);
               if (!BitFlags.isSet(mask, 0)) {
                  double minValue = CommonKit.getDoubleAttr(this.document, this.objectId, 131072, this.minor, 135) / 100.0D;
                  CommonKit.setDoubleAttr(this.document, this.objectId, 131072, this.minor, 135, minValue);
               }

               if (!BitFlags.isSet(mask, 1)) {
                  double maxValue = CommonKit.getDoubleAttr(this.document, this.objectId, 131072, this.minor, 136) / 100.0D;
                  CommonKit.setDoubleAttr(this.document, this.objectId, 131072, this.minor, 136, maxValue);
               }

               if (!BitFlags.isSet(mask, 2)) {
                  double majorUnit = CommonKit.getDoubleAttr(this.document, this.objectId, 131072, this.minor, 137) / 100.0D;
                  CommonKit.setDoubleAttr(this.document, this.objectId, 131072, this.minor, 137, majorUnit);
               }

               if (!BitFlags.isSet(mask, 3)) {
                  double minorUnit = CommonKit.getDoubleAttr(this.document, this.objectId, 131072, this.minor, 138) / 100.0D;
                  CommonKit.setDoubleAttr(this.document, this.objectId, 131072, this.minor, 138, minorUnit);
               }

               if (!BitFlags.isSet(mask, 4)) {
                  double crossValue = CommonKit.getDoubleAttr(this.document, this.objectId, 131072, this.minor, 139) / 100.0D;
                  CommonKit.setDoubleAttr(this.document, this.objectId, 131072, this.minor, 139, crossValue);
               }
            }

            return;
         case 4175:
            this.readRect(apply);
            break;
         default:
            this.reader.skipBytes(this.reader.readUnsignedShort());
         }
      }
   }

   /**
    * Reads the block header: the level, then a rectangle in 1/4000 units (2000 gives 0.5). The
    * rectangle is kept in the codec's second buffers only when it has positive size and fits the
    * unit square. The final seek skips any remaining header bytes.
    */
   private void readHeader() throws IOException {
      short length = this.reader.readShort();
      int start = this.reader.available();
      this.level = this.reader.readShort();
      float x = (float)this.reader.readCount() / 4000.0F;
      float y = (float)this.reader.readCount() / 4000.0F;
      float width = (float)this.reader.readCount() / 4000.0F;
      float height = (float)this.reader.readCount() / 4000.0F;
      if (width > 0.0F && height > 0.0F && x + width <= 1.0F && y + height <= 1.0F) {
         this.target.floatBuffer2 = new float[]{x, y};
         this.target.doubleBuffer2 = new double[]{(double)width, (double)height};
      }

      this.reader.seekTo(start + length);
   }
}
