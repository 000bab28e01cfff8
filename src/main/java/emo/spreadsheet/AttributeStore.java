/*
 * Turns numbered style entries in the document's attribute table into CellStyle2 objects, turns
 * CellStyle2 objects back into such entries, and keeps the book's list of names. To read a style,
 * a lookup goes through resolveStyle, which checks a cache and then calls buildStyleWithMask; that
 * method follows the entry's group keys into separate tables and may fill gaps from a linked named
 * style held by the StyleManager. To write a style, countStyle saves each group of a CellStyle2
 * into its own table and joins the resulting keys into one combined entry. rebuildAttrs,
 * encodeStyle and mergeAttrsOptional derive new combined keys from existing ones, one group
 * selected by each mask bit. Built styles, frame renderers and character results sit in fixed
 * 128-slot caches; apply and clearCharCache empty them, and the calls that change the table
 * (prepare, putStyleKey, fillFlags) clear them. The name list is a StringTable mirrored in
 * document kind 17 and is loaded by reset or prepare.
 */
package emo.spreadsheet;

import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Disposable;
import emo.doors.DoorsUtil;
import emo.doors.ShortPairBuffer;
import app.dalsavia.AppState;
import app.format2.CellStyle2;
import app.format2.ShapePaintCache;
import app.sheet.fill.PrintNames;
import app.tablestyle.ObjectAttribute;
import app.tablestyle.StyleManager;
import emo.interfaces.spreadsheet.SheetFlags;

import java.awt.Color;

public class AttributeStore implements Disposable, SheetFlags {
   /**
    * The document row kind of the name list; loadNameTable, addName and the other name methods
    * pass the literal 17 rather than this constant.
    */
   private static final int NAME_KIND = 17;
   /**
    * Kind of the combined style entries. Their attributes are keys into the other kinds: 25 points
    * into TEXT_KIND_ALT, 26 into BORDER_KIND_ALT, 10 into FONT_KIND_ALT and 18 into
    * PARAGRAPH_KIND_ALT. Key 19 is a frame key, -495 holds packed option bits, 163 is a linked
    * named-style slot and -479 is read by getAlignment.
    */
   public static final int STYLE_KIND = 268435484;
   private static final int TEXT_KIND_ALT = 268435485;
   private static final int BORDER_KIND_ALT = 268435486;
   private static final int FONT_KIND_ALT = 268435470;
   private static final int PARAGRAPH_KIND_ALT = 268435478;
   /**
    * Null until loadNameTable finds at least one name or addName creates it, so every name method
    * checks for null first.
    */
   private StringTable nameTable;
   private CellEditor2 context;
   private AttrTable attributes;
   private AppState session;
   private StyleManager styleSheet;
   private DoorData document;
   /**
    * The cache arrays below are sized with the literal 128, and the put methods compare their
    * counts with 128, so changing the cache size means changing all of those literals.
    */
   private static final int CACHE_SIZE = 128;
   /**
    * Holds styles built without the linked named style (withStyle false), through findBaseCached
    * and putBaseCached. The first styleCount slots of this array and of styleKeys and styleHits
    * are live.
    */
   private CellStyle2[] styleCache;
   private int[] styleKeys = new int[128];
   private long[] styleHits = new long[128];
   private int styleCount;
   /**
    * Holds styles built with the linked named style applied (withStyle true), through
    * findCachedStyle and putCachedStyle. Only the first baseCount slots are live.
    */
   private CellStyle2[] baseCache;
   private int[] baseKeys = new int[128];
   private long[] baseHits = new long[128];
   private int baseCount;
   /**
    * Renderers handed out by getRenderer, keyed by frame key, with hit counts that drive eviction.
    */
   private ShapePaintCache[] rendererCache;
   private int[] rendererKeys = new int[128];
   private long[] rendererHits = new long[128];
   private int rendererCount;
   /**
    * Parallel with charHits, charKeys and charValues. Only the first charCount slots are live, and
    * the array is created on the first putCharCache.
    */
   private Cell[] charCache;
   private int[] charHits = new int[128];
   private int[] charKeys = new int[128];
   private int[] charValues = new int[128];
   private short charCount;

   /**
    * Neither the name list nor the style sheet is loaded here. reset or prepare must run before
    * the name methods see the document's names, and styleSheet is fetched on first use.
    */
   public AttributeStore(CellEditor2 editor, DoorData data) {
      this.context = editor;
      this.session = editor.getAppState();
      this.document = data;
      this.attributes = editor.getDocContext();
   }

   @Override
   public void reset() {
      this.loadNameTable();
   }

   private void loadNameTable() {
      // When the document holds no names the current table is kept rather than cleared. Slots
      // whose value is not a String are left as the StringTable holds them.
      int count = this.document.getIndexAt(17);
      if(count > 0) {
         this.nameTable = new StringTable(count);

         for(int index = 0; index < count; ++index) {
            Object value = this.document.getValue(17, index);
            if(value instanceof String) {
               this.nameTable.items[index] = (String)value;
            }
         }

      }
   }

   /** The style at the key, the default style where the key names none. */
   @Override
   public CellStyle2 styleAt(int index) {
      if(index < 1) {
         return this.context.getDefaultStyle();
      } else {
         // Passes withStyle true, so the linked named style is folded in. A null result (a style
         // that is not defined) also falls back to the default style.
         CellStyle2 style = this.getCellStyleFlag(index, true);
         return style == null?this.context.getDefaultStyle():style;
      }
   }

   @Override
   public CellStyle2 getCellStyle(int index) {
      return this.getCellStyleFlag(index, false);
   }

   @Override
   public CellStyle2 getCellStyleFlag(int index, boolean withStyle) {
      return this.resolveStyle(index, withStyle, -1);
   }

   /**
    * Shared by the public getters: keys below 1 give null. Otherwise the key is looked up in the
    * cache matching withStyle, built on a miss, and cached only when the built style is defined.
    * The mask limits which groups are applied when withStyle is false; -1 applies all of them.
    */
   private CellStyle2 resolveStyle(int index, boolean withStyle, int mask) {
      if(index < 1) {
         return null;
      } else if(this.context.isPaintPending()) {
         return this.putStyle(index, (CellStyle2)null);
      } else {
         CellStyle2 style = withStyle?this.findCachedStyle(index):this.findBaseCached(index);
         if(style != null) {
            return style;
         } else {
            // style is null here, so buildStyleWithMask allocates a new CellStyle2.
            style = this.buildStyleWithMask(index, style, withStyle, mask);
            // A style that is not defined is neither cached nor returned. Such keys are therefore
            // rebuilt on every call.
            if(style.isDefined()) {
               if(withStyle) {
                  this.putCachedStyle(index, style);
               } else {
                  this.putBaseCached(index, style);
               }

               return style;
            } else {
               return null;
            }
         }
      }
   }

   /** The style a key (a Number), a table style attribute or an equal style names; null for none. */
   @Override
   public CellStyle2 getStyle(Object key) {
      if(key instanceof Number) {
         return this.getCellStyle(((Number)key).intValue());
      } else if(key instanceof ObjectAttribute) {
         return this.getStyleFor((ObjectAttribute)key);
      } else {
         // For a CellStyle2 key, countStyle first writes the style's groups into the table to get
         // a key for it, so this branch can add entries to the table.
         return key instanceof CellStyle2?this.getCellStyle(this.countStyle((CellStyle2)key)):null;
      }
   }

   /** Reloads the name list and drops the built styles, so lookups read the table afresh. */
   @Override
   public void prepare() {
      // The caches are dropped after the names reload, so styles built from the earlier table
      // contents are not served again.
      this.loadNameTable();
      this.apply();
      this.clearCharCache();
   }

   /** The style at the key with its linked cell style applied; null for no entry. */
   @Override
   public CellStyle2 findStyle(int index) {
      return this.getCellStyleFlag(index, true);
   }

   @Override
   public CellStyle2 getStyleFor(ObjectAttribute attribute) {
      // The attribute's color value is used as the entry key and its style value as the group
      // mask, so only the groups it names are taken from that entry.
      return this.resolveStyle(attribute.getColor(), false, attribute.getStyle());
   }

   @Override
   public CellStyle2 putStyle(int index, CellStyle2 style) {
      return this.buildStyle(index, style, false);
   }

   private CellStyle2 buildStyle(int index, CellStyle2 style, boolean withStyle) {
      return this.buildStyleWithMask(index, style, withStyle, -1);
   }

   /**
    * Fills the given style, or a new one, from entry index. It first reads the six group keys of
    * the entry. With withStyle false, the groups chosen by the mask are applied. With withStyle
    * true, gaps are filled from the linked named style and the group rules of that style decide
    * what is cleared.
    */
   private CellStyle2 buildStyleWithMask(int index, CellStyle2 style, boolean withStyle, int mask) {
      if(index < 1) {
         return null;
      } else {
         if(style == null) {
            style = new CellStyle2(this.context.getDocument());
         }

         // Records the linked style slot (key 163) on the style first; the withStyle branch below
         // reads hasStyleIndex and styleIndex to find the named style.
         this.applyLinkedStyle(index, style);
         int fontKey = this.getFontSize(index);
         int borderKey = this.getLineSpacing(index);
         int textKey = this.getIndent(index);
         int paragraphKey = this.getSpaceBefore(index);
         int frameKey = this.getSpaceAfter(index);
         int flagKey = this.getTabStops(index);
         // Mask bits pick groups: 1 font, 2 border, 4 text, 8 paragraph, 16 frame, 32 flags. For
         // example, mask 5 applies only font and text, and the flags then come from the default
         // format entry, because bit 32 is clear.
         if(!withStyle) {
            if(mask == -1 || (mask & 1) != 0) {
               this.applyFontAttr(fontKey, style);
            }

            if(mask == -1 || (mask & 2) != 0) {
               this.applyBorderAttr(borderKey, style);
            }

            if(mask == -1 || (mask & 4) != 0) {
               this.applyTextAttr(textKey, style);
            }

            if(mask == -1 || (mask & 8) != 0) {
               this.applyParagraphAttr(paragraphKey, style);
            }

            if(mask == -1 || (mask & 16) != 0) {
               this.applyFrameAttr(frameKey, style);
            }

            // When a mask is given without bit 32, the option bits are read from the default
            // format's entry instead of this entry.
            if(mask != -1 && (mask & 32) == 0) {
               this.applyFlagAttr(this.getTabStops(this.context.getDefaultFormatIndex()), style);
            } else {
               this.applyFlagAttr(flagKey, style);
            }

            return style;
         } else {
            // The style sheet is fetched once from the editor with findEntry(1) and kept;
            // setStyleSheet can replace it.
            if(this.styleSheet == null) {
               this.styleSheet = (StyleManager)this.context.findEntry(1);
            }

            // A linked named style is used only when the entry has key 163 and a style sheet
            // exists. The style is looked up by the slot stored on the style.
            ObjectAttribute attribute = style.hasStyleIndex && this.styleSheet != null?this.styleSheet.getStyleAtIndex(style.styleIndex, true):null;
            boolean ownFont = true;
            boolean ownBorder = true;
            boolean ownText = true;
            boolean ownParagraph = true;
            boolean ownFrame = true;
            boolean ownFlags = true;
            if(attribute != null) {
               boolean locked = attribute.isLocked();
               short kinds = attribute.getStyle();
               int base = attribute.getColor();
               // attributes missing on the cell are taken from the linked style
               if(fontKey == -1 && (kinds & 1) != 0) {
                  fontKey = this.getFontSize(base);
                  ownFont = false;
               }

               if(borderKey == -1 && (kinds & 2) != 0) {
                  borderKey = this.getLineSpacing(base);
                  ownBorder = false;
               }

               if(textKey == -1 && (kinds & 4) != 0) {
                  textKey = this.getIndent(base);
                  ownText = false;
               }

               if(paragraphKey == -1 && (kinds & 8) != 0) {
                  paragraphKey = this.getSpaceBefore(base);
                  ownParagraph = false;
               }

               // The frame key falls back to Integer.MAX_VALUE rather than -1 when absent, so it
               // is tested with SheetUtils.isDefined instead of a -1 comparison.
               if(!SheetUtils.isDefined(frameKey) && (kinds & 16) != 0) {
                  frameKey = this.getSpaceAfter(base);
                  ownFrame = false;
               }

               if(flagKey == -1 && (kinds & 32) != 0) {
                  flagKey = this.getTabStops(base);
                  ownFlags = false;
               }

               // With a nonzero group, each of the six groups is decided on its own. A group the
               // entry lacks and the named style does not supply is reset from the defaults. For a
               // locked named style, a group that was inherited, or that equals the named style's
               // own key, is also reset from the defaults. Otherwise the group is applied from its
               // key.
               if(attribute.getGroup() != 0) {
                  CellStyle2 defaults = this.context.getDefaultStyle();
                  // For example, with a locked named style whose font key is 40 and a cell entry
                  // whose own font key is also 40, the second test holds and the font group is
                  // cleared, not applied.
                  if(ownFont && fontKey == -1) {
                     style.clearAttr1(defaults);
                  } else if(locked && (!ownFont || fontKey == this.getFontSize(base))) {
                     style.clearAttr1(defaults);
                  } else {
                     this.applyFontAttr(fontKey, style);
                  }

                  if(ownBorder && borderKey == -1) {
                     style.clearAttr2(defaults);
                  } else if(locked && (!ownBorder || borderKey == this.getLineSpacing(base))) {
                     style.clearAttr2(defaults);
                  } else {
                     this.applyBorderAttr(borderKey, style);
                  }

                  if(ownText && textKey == -1) {
                     style.clearAttr3(defaults);
                  } else if(locked && (!ownText || textKey == this.getIndent(base))) {
                     style.clearAttr3(defaults);
                  } else {
                     this.applyTextAttr(textKey, style);
                  }

                  if(ownParagraph && paragraphKey == -1) {
                     style.clearAttr4(defaults);
                  } else if(locked && (!ownParagraph || paragraphKey == this.getSpaceBefore(base))) {
                     style.clearAttr4(defaults);
                  } else {
                     this.applyParagraphAttr(paragraphKey, style);
                  }

                  if(ownFrame && !SheetUtils.isDefined(frameKey)) {
                     style.clearAttr5(defaults);
                  } else if(locked && (!ownFrame || frameKey == this.getSpaceAfter(base))) {
                     style.clearAttr5(defaults);
                  } else {
                     this.applyFrameAttr(frameKey, style);
                  }

                  if(ownFlags && flagKey == -1) {
                     style.clearAttr6(defaults);
                  } else if(locked && (!ownFlags || flagKey == this.getTabStops(base))) {
                     style.clearAttr6(defaults);
                  } else {
                     this.applyFlagAttr(flagKey, style);
                  }

                  return style;
               }
            } else {
               // Without a linked named style, clearAttr0 resets the style from the defaults
               // before the entry's own groups are applied below.
               style.clearAttr0(this.context.getDefaultStyle());
            }

            // Reached when there is no linked style, or when the linked style's group is 0. In
            // both cases every group key is applied, including keys taken from the named style
            // above.
            this.applyFontAttr(fontKey, style);
            this.applyBorderAttr(borderKey, style);
            this.applyTextAttr(textKey, style);
            this.applyParagraphAttr(paragraphKey, style);
            this.applyFrameAttr(frameKey, style);
            this.applyFlagAttr(flagKey, style);
            return style;
         }
      }
   }

   @Override
   public CellStyle2 putStyleFor(ObjectAttribute attribute, CellStyle2 style) {
      // Applies only the groups whose bits are set in the attribute's style value, reading them
      // from the entry named by its color value. A zero mask or a base of -1 returns the style
      // argument unchanged, which may be null.
      if(attribute == null) {
         return style;
      } else {
         short kinds = attribute.getStyle();
         int base = attribute.getColor();
         if(kinds != 0 && base != -1) {
            if(style == null) {
               style = new CellStyle2(this.context.getDocument());
            }

            if((kinds & 1) != 0) {
               this.applyFontAttr(this.getFontSize(base), style);
            }

            if((kinds & 2) != 0) {
               this.applyBorderAttr(this.getLineSpacing(base), style);
            }

            if((kinds & 4) != 0) {
               this.applyTextAttr(this.getIndent(base), style);
            }

            if((kinds & 8) != 0) {
               this.applyParagraphAttr(this.getSpaceBefore(base), style);
            }

            if((kinds & 16) != 0) {
               this.applyFrameAttr(this.getSpaceAfter(base), style);
            }

            if((kinds & 32) != 0) {
               this.applyFlagAttr(this.getTabStops(base), style);
            }

            return style;
         } else {
            return style;
         }
      }
   }

   private void applyFontAttr(int key, CellStyle2 style) {
      // The key must be at least 1 and have rows in TEXT_KIND_ALT. The text code is read from id
      // -260, with a fallback, and the name from id 124.
      if(key >= 1 && this.attributes.getAttrs(TEXT_KIND_ALT, key) != null) {
         style.hasTextCode = true;
         style.textCode = this.attributes.getInt(TEXT_KIND_ALT, key, -260);
         style.textName = (String)this.attributes.getObject(TEXT_KIND_ALT, key, 124, 536870966);
      }
   }

   /**
    * Builds a style holding only the border group of entry index; used by mergeCharStyle. Null
    * when the entry has no border key.
    */
   private CellStyle2 buildFromBorder(int index) {
      int borderKey = this.getLineSpacing(index);
      if(borderKey >= 1) {
         CellStyle2 style = new CellStyle2(this.context.getDocument());
         this.applyBorderAttr(borderKey, style);
         return style;
      } else {
         return null;
      }
   }

   protected void applyBorderAttr(int key, CellStyle2 style) {
      if(key >= 1) {
         // Each stored value spans two shorts, joined with DoorsUtil.combine. Ids not listed in
         // the switch are skipped.
         short[] entries = this.attributes.getAttrs(BORDER_KIND_ALT, key);
         if(entries != null) {
            int length = entries.length;

            // entries are triples: attribute id, high and low half of the value
            for(int pos = 0; pos < length; pos += 3) {
               switch(entries[pos]) {
               case -259:
                  style.hasLeftBorder = true;
                  style.leftBorder = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  break;
               case -258:
                  style.hasRightBorder = true;
                  style.rightBorder = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  break;
               case -257:
                  style.hasTopBorder = true;
                  style.topBorder = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  break;
               case -255:
                  style.hasBorderAlt = true;
                  style.borderAlt = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  break;
               case -254:
                  // The low half of bits carries the flag values and the high half marks which
                  // flags are set. For example, 0x00030001 sets flagA true and sets flagB false,
                  // with both marked as set.
                  int bits = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  short setMask = (short)(bits >> 16);
                  if((bits & 1) != 0) {
                     style.flagA = true;
                     style.hasFlagA = true;
                  } else if((setMask & 1) != 0) {
                     style.hasFlagA = true;
                     style.flagA = false;
                  }

                  if((bits & 2) != 0) {
                     style.flagB = true;
                     style.hasFlagB = true;
                  } else if((setMask & 2) != 0) {
                     style.hasFlagB = true;
                     style.flagB = false;
                  }

                  if((bits & 4) != 0) {
                     style.flagC = true;
                     style.hasFlagC = true;
                  } else if((setMask & 4) != 0) {
                     style.hasFlagC = true;
                     style.flagC = false;
                  }

                  if((bits & 8) != 0) {
                     style.flagD = true;
                     style.hasFlagD = true;
                  } else if((setMask & 8) != 0) {
                     style.hasFlagD = true;
                     style.flagD = false;
                  }

                  // For flags E and F, a bit marked as set but off only marks the flag as set and
                  // leaves its value as it was.
                  if((bits & 16) != 0) {
                     style.flagE = true;
                     style.hasFlagE = true;
                  } else if((setMask & 16) != 0) {
                     style.hasFlagE = true;
                  }

                  if((bits & 32) != 0) {
                     style.flagF = true;
                     style.hasFlagF = true;
                  } else if((setMask & 32) != 0) {
                     style.hasFlagF = true;
                  }
                  break;
               case -246:
                  style.hasExtraA = true;
                  style.extraA = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  break;
               case -245:
                  style.hasExtraB = true;
                  style.extraB = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  break;
               case -244:
                  style.hasExtraC = true;
                  style.extraC = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  break;
               case -66:
                  style.hasExtraE = true;
                  style.extraE = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
               }
            }

         }
      }
   }

   /**
    * Reads the FONT_KIND_ALT entry at key, stored as id and two-short value triples, into the
    * style's font fields. String values are fetched separately by id.
    */
   public void applyTextAttr(int key, CellStyle2 style) {
      if(key >= 1) {
         short[] entries = this.attributes.getAttrs(FONT_KIND_ALT, key);
         if(entries != null) {
            int length = entries.length;

            for(int pos = 0; pos < length; pos += 3) {
               switch(entries[pos]) {
               case -306:
                  // Only a stored 1 counts as bold. The bold bit is mirrored into bit 1 of
                  // styleBits, because removeStyleFonts writes bold back from styleBits, not from
                  // boldValue.
                  style.boldValue = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]) == 1;
                  style.hasStyleBits = true;
                  if(style.boldValue) {
                     style.styleBits |= 1;
                  } else {
                     style.styleBits &= 254;
                  }
                  break;
               case -305:
                  style.italicValue = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]) == 1;
                  style.hasStyleBits = true;
                  if(style.italicValue) {
                     style.styleBits |= 2;
                  } else {
                     style.styleBits &= 253;
                  }
                  break;
               case -304:
                  style.hasSize = true;
                  // Sizes are stored times 1000, so a stored 11500 reads as 11.5.
                  style.sizeValue = (float)DoorsUtil.combine(entries[pos + 1], entries[pos + 2]) / 1000.0F;
                  break;
               case -303:
                  style.hasColorValue = true;
                  // hasColorValue is set even when the table reports no value under -303; the
                  // color is then left as it was.
                  if(this.attributes.hasValue(FONT_KIND_ALT, key, -303)) {
                     style.colorValue = ColorUtil.getColor(DoorsUtil.combine(entries[pos + 1], entries[pos + 2]));
                  }
                  break;
               case -301:
                  style.hasSpacing = true;
                  style.spacingValue = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  break;
               case -299:
                  style.hasBackColor = true;
                  if(this.attributes.hasValue(FONT_KIND_ALT, key, -299)) {
                     style.backColor = ColorUtil.getColor(DoorsUtil.combine(entries[pos + 1], entries[pos + 2]));
                  }
                  break;
               case -298:
                  style.hasWeight = true;
                  style.weight = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  break;
               case -297:
                  style.hasAngle = true;
                  style.angle = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  break;
               case -296:
                  style.hasScale = true;
                  style.scale = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  break;
               case -295:
                  style.hasDepth = true;
                  style.depth = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  break;
               case -143:
                  // Bit 1 marks an explicitly empty font color and bit 2 an explicitly empty back
                  // color. Both are written by removeStyleFonts when the color is null.
                  int nullColors = DoorsUtil.combine(entries[pos + 1], entries[pos + 2]);
                  if((nullColors & 1) != 0) {
                     style.hasColorValue = true;
                     style.colorValue = null;
                  }

                  if((nullColors & 2) != 0) {
                     style.hasBackColor = true;
                     style.backColor = null;
                  }
                  break;
               case 106:
                  style.hasStrA = true;
                  style.strA = (String)this.attributes.getObject(FONT_KIND_ALT, key, 106, 536870972);
                  break;
               case 107:
                  style.hasStrB = true;
                  style.strB = (String)this.attributes.getObject(FONT_KIND_ALT, key, 107, 536870972);
                  break;
               case 108:
                  style.hasStrC = true;
                  style.strC = (String)this.attributes.getObject(FONT_KIND_ALT, key, 108, 536870972);
                  break;
               case 109:
                  style.hasStrD = true;
                  style.strD = (String)this.attributes.getObject(FONT_KIND_ALT, key, 109, 536870972);
               }
            }

            // A string read under id 107 is moved into strA and the strB mark is dropped, so after
            // loading only strA, strC and strD can be marked.
            if(style.hasStrB) {
               style.hasStrB = false;
               style.hasStrA = true;
               style.strA = style.strB;
            }

            // normalize runs only when the entry had rows; a key without rows leaves the style
            // untouched.
            style.normalize();
         }
      }
   }

   /**
    * Builds a style holding only the paragraph group of entry index (key 18). Null when the entry
    * has none.
    */
   public CellStyle2 createParagraphStyle(int index) {
      int paragraphKey = this.getSpaceBefore(index);
      if(paragraphKey < 1) {
         return null;
      } else {
         CellStyle2 style = new CellStyle2(this.context.getDocument());
         this.applyParagraphAttr(paragraphKey, style);
         return style;
      }
   }

   /**
    * Each of ids 52 to 57 in the paragraph entry points to a nested PARAGRAPH_KIND_ALT entry. That
    * entry holds the value under -205, an optional color under -204 and a scale under -203. An id
    * counts only when its -205 value is defined.
    */
   public void applyParagraphAttr(int key, CellStyle2 style) {
      if(key >= 1) {
         int value = this.attributes.getAttr(PARAGRAPH_KIND_ALT, key, 52, -205);
         if(SheetUtils.isDefined(value)) {
            style.hasAttr52 = true;
            style.attrValue52 = value;
            style.attrColor52 = this.readColor(52, key);
            style.attrScale52 = this.attributes.getAttrFloat(PARAGRAPH_KIND_ALT, key, 52, -203);
         }

         value = this.attributes.getAttr(PARAGRAPH_KIND_ALT, key, 53, -205);
         if(SheetUtils.isDefined(value)) {
            style.hasAttr53 = true;
            style.attrValue53 = value;
            style.attrColor53 = this.readColor(53, key);
            style.attrScale53 = this.attributes.getAttrFloat(PARAGRAPH_KIND_ALT, key, 53, -203);
         }

         value = this.attributes.getAttr(PARAGRAPH_KIND_ALT, key, 54, -205);
         if(SheetUtils.isDefined(value)) {
            style.hasAttr54 = true;
            style.attrValue54 = value;
            style.attrColor54 = this.readColor(54, key);
            style.attrScale54 = this.attributes.getAttrFloat(PARAGRAPH_KIND_ALT, key, 54, -203);
         }

         value = this.attributes.getAttr(PARAGRAPH_KIND_ALT, key, 55, -205);
         if(SheetUtils.isDefined(value)) {
            style.hasAttr55 = true;
            style.attrValue55 = value;
            style.attrColor55 = this.readColor(55, key);
            style.attrScale55 = this.attributes.getAttrFloat(PARAGRAPH_KIND_ALT, key, 55, -203);
         }

         value = this.attributes.getAttr(PARAGRAPH_KIND_ALT, key, 56, -205);
         if(SheetUtils.isDefined(value)) {
            style.hasAttr56 = true;
            style.attrValue56 = value;
            style.attrColor56 = this.readColor(56, key);
            style.attrScale56 = this.attributes.getAttrFloat(PARAGRAPH_KIND_ALT, key, 56, -203);
         }

         value = this.attributes.getAttr(PARAGRAPH_KIND_ALT, key, 57, -205);
         if(SheetUtils.isDefined(value)) {
            style.hasAttr57 = true;
            style.attrValue57 = value;
            style.attrColor57 = this.readColor(57, key);
            style.attrScale57 = this.attributes.getAttrFloat(PARAGRAPH_KIND_ALT, key, 57, -203);
         }

      }
   }

   private Color readColor(int attr, int key) {
      // First resolves the nested entry key stored under attr. The color is read only when that
      // nested entry has a -204 value; otherwise the result is null, meaning no color.
      int entry = this.attributes.getInt(PARAGRAPH_KIND_ALT, key, attr);
      return this.attributes.hasValue(PARAGRAPH_KIND_ALT, entry, -204)?ColorUtil.getColor(this.attributes.getAttr(PARAGRAPH_KIND_ALT, key, attr, -204)):null;
   }

   private void applyLinkedStyle(int index, CellStyle2 style) {
      // Key 163 of the combined entry holds the slot of the linked named style. When it is not
      // defined, the style keeps whatever slot it already had.
      int linked = this.attributes.getInt(STYLE_KIND, index, 163);
      if(SheetUtils.isDefined(linked)) {
         style.hasStyleIndex = true;
         style.styleIndex = linked;
      }

   }

   protected void applyFrameAttr(int key, CellStyle2 style) {
      if(SheetUtils.isDefined(key)) {
         style.hasFrame = true;
         style.frameIndex = key;
         // The renderer comes from getRenderer, so every frame key shares one ShapePaintCache per
         // cache slot. moveTo is given the table, a fixed kind and the key.
         style.frame = this.getRenderer(key).moveTo(this.attributes, 268435479, key);
      }

   }

   /**
    * bits packs a set mask in the high half and values in the low half; -1 means the entry stores
    * none. For example, 0x00020000 sets optionB false and leaves optionA unset.
    */
   private void applyFlagAttr(int bits, CellStyle2 style) {
      if(bits != -1) {
         short setMask = (short)(bits >> 16);
         short values = (short)bits;
         if((setMask & 1) != 0) {
            style.hasOptionA = true;
            style.optionA = (values & 1) != 0;
         }

         if((setMask & 2) != 0) {
            style.hasOptionB = true;
            style.optionB = (values & 2) != 0;
         }

      }
   }

   /**
    * Serves withStyle true lookups from the base arrays, counting a hit for eviction. A miss
    * returns null.
    */
   private CellStyle2 findCachedStyle(int key) {
      if(this.baseCache == null) {
         this.baseCache = new CellStyle2[128];
      }

      for(int index = 0; index < this.baseCount; ++index) {
         if(this.baseKeys[index] == key) {
            ++this.baseHits[index];
            return this.baseCache[index];
         }
      }

      return null;
   }

   private void putCachedStyle(int key, CellStyle2 style) {
      if(this.baseCache == null) {
         this.baseCache = new CellStyle2[128];
      }

      // When all 128 slots are used, the slot with the fewest hits is replaced, the lowest index
      // winning ties. New entries start at 0 hits, so a slot filled by the last eviction is the
      // likeliest next victim until it is hit again.
      if(this.baseCount == 128) {
         // full: replace the least used entry
         long minHits = Long.MAX_VALUE;
         int slot = 0;

         for(int index = 0; index < this.baseCount; ++index) {
            if(this.baseHits[index] < minHits) {
               slot = index;
               minHits = this.baseHits[index];
            }
         }

         this.baseHits[slot] = 0L;
         this.baseCache[slot] = style;
         this.baseKeys[slot] = key;
      } else {
         this.baseHits[this.baseCount] = 0L;
         this.baseCache[this.baseCount] = style;
         this.baseKeys[this.baseCount] = key;
         ++this.baseCount;
      }

   }

   /**
    * Serves withStyle false lookups from the style arrays, counting a hit for eviction. A miss
    * returns null.
    */
   protected CellStyle2 findBaseCached(int key) {
      if(this.styleCache == null) {
         this.styleCache = new CellStyle2[128];
      }

      for(int index = 0; index < this.styleCount; ++index) {
         if(this.styleKeys[index] == key) {
            ++this.styleHits[index];
            return this.styleCache[index];
         }
      }

      return null;
   }

   protected void putBaseCached(int key, CellStyle2 style) {
      if(this.styleCache == null) {
         this.styleCache = new CellStyle2[128];
      }

      if(this.styleCount == 128) {
         // full: replace the least used entry
         long minHits = Long.MAX_VALUE;
         int slot = 0;

         for(int index = 0; index < this.styleCount; ++index) {
            if(this.styleHits[index] < minHits) {
               slot = index;
               minHits = this.styleHits[index];
            }
         }

         this.styleHits[slot] = 0L;
         this.styleCache[slot] = style;
         this.styleKeys[slot] = key;
      } else {
         this.styleHits[this.styleCount] = 0L;
         this.styleCache[this.styleCount] = style;
         this.styleKeys[this.styleCount] = key;
         ++this.styleCount;
      }

   }

   @Override
   public int countStyle(CellStyle2 style) {
      // Finds or creates the combined entry for a style. Each group is saved into its own table
      // first, and the returned keys become the pairs of one STYLE_KIND entry. A null style gives
      // -1, and a result below 1 is returned unregistered.
      if(style == null) {
         return -1;
      } else {
         // Batching is forced on for the run of writes and the caller's earlier setting is
         // restored afterwards.
         boolean batching = this.session.isBatching();
         this.session.setBatching(true);
         ShortPairBuffer buffer = this.attributes.getPairBuffer();
         int key = this.saveTextCode(style);
         if(key >= 1) {
            buffer.putPair(25, key);
         }

         int borderKey = this.saveCharFlags(style);
         if(borderKey >= 1) {
            buffer.putPair(26, borderKey);
         }

         key = this.removeStyleFonts(style);
         if(key >= 1) {
            buffer.putPair(10, key);
         }

         key = this.saveParagraphAttrs(style);
         if(key >= 1) {
            buffer.putPair(18, key);
         }

         if(style.hasFrame) {
            buffer.putPair(19, style.frameIndex);
         }

         key = this.saveFlagBits(style);
         // saveFlagBits returns 0 when neither option is set, so the -495 pair is written only
         // when at least one option is set.
         if(key > 0) {
            buffer.putPair(-495, key);
         }

         if(style.hasStyleIndex) {
            buffer.putPair(163, style.styleIndex);
         }

         key = buffer.flushTo(STYLE_KIND, -1);
         if(key >= 1) {
            this.attributes.setActive(STYLE_KIND, key, false);
            this.attributes.prepareAttribute(STYLE_KIND, key, false);
         }

         this.session.setBatching(batching);
         return key;
      }
   }

   private int saveTextCode(CellStyle2 style) {
      // Writes the text code under -260 and the name under 124 into TEXT_KIND_ALT, the same ids
      // applyFontAttr reads. A style without a text code gives -1 without touching the table.
      if(style.hasTextCode) {
         ShortPairBuffer buffer = this.attributes.getPairBuffer();
         buffer.putPair(-260, style.textCode);
         buffer.putObject(124, style.textName, 536870966);
         return buffer.flushTo(TEXT_KIND_ALT, -1);
      } else {
         return -1;
      }
   }

   /**
    * Rewrites the border group (mask 2) of entry index with the border entry saved from style. A
    * missing style, or a save that gives no key, drops the border group.
    */
   private int removeStyleKey(int index, CellStyle2 style) {
      int borderKey = -1;
      if(style != null) {
         borderKey = this.saveCharFlags(style);
         if(borderKey < 1) {
            borderKey = -1;
         }
      }

      return this.rebuildAttrs(index, (short)2, borderKey);
   }

   /**
    * Writes the border fields into BORDER_KIND_ALT with the ids applyBorderAttr reads, and returns
    * the flushed key.
    */
   protected int saveCharFlags(CellStyle2 style) {
      ShortPairBuffer buffer = this.attributes.getPairBuffer();
      if(style.hasLeftBorder) {
         buffer.putPair(-259, style.leftBorder);
      }

      if(style.hasRightBorder) {
         buffer.putPair(-258, style.rightBorder);
      }

      if(style.hasTopBorder) {
         buffer.putPair(-257, style.topBorder);
      }

      if(style.hasExtraC) {
         buffer.putPair(-244, style.extraC);
      }

      if(style.hasExtraA) {
         buffer.putPair(-246, style.extraA);
      }

      if(style.hasExtraB) {
         buffer.putPair(-245, style.extraB);
      }

      if(style.hasBorderAlt) {
         buffer.putPair(-255, style.borderAlt);
      }

      if(style.hasExtraE) {
         buffer.putPair(-66, style.extraE);
      }

      short setMask = 0;
      short values = 0;
      if(style.hasFlagA) {
         // flagA is kept only when leftBorder is 7, topBorder and borderAlt are 0 and flagB is
         // off; otherwise it is stored as set but off.
         if(style.leftBorder != 7 || style.topBorder != 0 || style.flagB || style.borderAlt != 0) {
            style.flagA = false;
         }

         setMask |= 1;
         if(style.flagA) {
            values |= 1;
         }
      }

      if(style.hasFlagB) {
         setMask |= 2;
         if(style.flagB) {
            values |= 2;
         }
      }

      if(style.hasFlagC) {
         setMask |= 4;
         if(style.flagC) {
            values |= 4;
         }
      }

      if(style.hasFlagD) {
         setMask |= 8;
         if(style.flagD) {
            values |= 8;
         }
      }

      // Flags E and F are written only when on, so a style that has them off stores nothing for
      // them.
      if(style.flagE) {
         setMask |= 16;
         values |= 16;
      }

      if(style.flagF) {
         setMask |= 32;
         values |= 32;
      }

      // For example, flagA set off and flagB set on give setMask 3 and values 2, so bits is
      // 0x00030002. With no flag set, bits is 0 and no -254 pair is written.
      int bits = setMask << 16 | values;
      if(bits != 0) {
         buffer.putPair(-254, bits);
      }

      return buffer.flushTo(BORDER_KIND_ALT, -1);
   }

   @Override
   public int removeStyleFonts(CellStyle2 style) {
      ShortPairBuffer buffer = this.attributes.getPairBuffer();
      int nullColors = 0;
      if(style.hasStrA) {
         buffer.putObject(106, style.strA, 536870972);
      }

      if(style.hasStrB) {
         buffer.putObject(107, style.strB, 536870972);
      }

      if(style.hasStrC) {
         buffer.putObject(108, style.strC, 536870972);
      }

      if(style.hasStrD) {
         buffer.putObject(109, style.strD, 536870972);
      }

      // bold and italic are rewritten from styleBits before saving, so styleBits decides the
      // stored values, which applyTextAttr keeps in step.
      if(style.hasStyleBits) {
         style.boldValue = (style.styleBits & 1) != 0;
         buffer.putPair(-306, style.boldValue?1:0);
      }

      if(style.hasStyleBits) {
         style.italicValue = (style.styleBits & 2) != 0;
         buffer.putPair(-305, style.italicValue?1:0);
      }

      if(style.hasSize) {
         // The size is scaled by 1000 and truncated, so 11.5 is stored as 11500 and anything finer
         // than a thousandth is lost.
         buffer.putPair(-304, (int)(style.sizeValue * 1000.0F));
      }

      if(style.hasColorValue) {
         if(style.colorValue != null) {
            buffer.putPair(-303, style.colorValue.getRGB());
         } else {
            nullColors |= 1;
         }
      }

      if(style.hasSpacing) {
         buffer.putPair(-301, style.spacingValue);
      }

      if(style.hasBackColor) {
         if(style.backColor != null) {
            buffer.putPair(-299, style.backColor.getRGB());
         } else {
            nullColors |= 2;
         }
      }

      if(style.hasWeight) {
         buffer.putPair(-298, style.weight);
      }

      if(style.hasAngle) {
         buffer.putPair(-297, style.angle);
      }

      if(style.hasScale) {
         buffer.putPair(-296, style.scale);
      }

      if(style.hasDepth) {
         buffer.putPair(-295, style.depth);
      }

      // Null colors with their set marks are kept as bits of one -143 pair rather than as color
      // pairs, so loading can restore an explicitly empty color.
      if(nullColors != 0) {
         buffer.putPair(-143, nullColors);
      }

      return buffer.flushTo(FONT_KIND_ALT, -1);
   }

   /**
    * Each of ids 52 to 57 that the style marks is saved as a nested PARAGRAPH_KIND_ALT entry, and
    * the pair stores that entry's key. applyParagraphAttr reads the same layout.
    */
   public int saveParagraphAttrs(CellStyle2 style) {
      ShortPairBuffer buffer = this.attributes.getPairBuffer();
      if(style.hasAttr52) {
         buffer.putPair(52, this.saveColorBorder(style.attrValue52, style.attrColor52, style.attrScale52));
      }

      if(style.hasAttr53) {
         buffer.putPair(53, this.saveColorBorder(style.attrValue53, style.attrColor53, style.attrScale53));
      }

      if(style.hasAttr54) {
         buffer.putPair(54, this.saveColorBorder(style.attrValue54, style.attrColor54, style.attrScale54));
      }

      if(style.hasAttr55) {
         buffer.putPair(55, this.saveColorBorder(style.attrValue55, style.attrColor55, style.attrScale55));
      }

      if(style.hasAttr56) {
         buffer.putPair(56, this.saveColorBorder(style.attrValue56, style.attrColor56, style.attrScale56));
      }

      if(style.hasAttr57) {
         buffer.putPair(57, this.saveColorBorder(style.attrValue57, style.attrColor57, style.attrScale57));
      }

      return buffer.flushTo(PARAGRAPH_KIND_ALT, -1);
   }

   /**
    * The color pair is left out when the color is null, which makes readColor return null on
    * loading. The scale is always written.
    */
   private int saveColorBorder(int value, Color color, float scale) {
      ShortPairBuffer buffer = this.attributes.getPairBuffer();
      buffer.putPair(-205, value);
      if(color != null) {
         buffer.putPair(-204, color.getRGB());
      }

      buffer.putFloat(-203, scale);
      return buffer.flushTo(PARAGRAPH_KIND_ALT, -1);
   }

   /**
    * Packs the two options as set mask in the high half and values in the low half; no options
    * give 0.
    */
   private int saveFlagBits(CellStyle2 style) {
      short setMask = 0;
      short values = 0;
      if(style.hasOptionA) {
         setMask |= 1;
         if(style.optionA) {
            values |= 1;
         }
      }

      if(style.hasOptionB) {
         setMask |= 2;
         if(style.optionB) {
            values |= 2;
         }
      }

      return setMask << 16 | values;
   }

   /**
    * Rebuilds the paragraph entry at key without id attr, copying ids 52 to 57 whose nested keys
    * are at least 1 and defined. For example, attr 54 keeps 52, 53, 55, 56 and 57. An empty result
    * or a failed flush gives -2.
    */
   public int removeAttr(int key, int attr) {
      ShortPairBuffer buffer = this.attributes.getPairBuffer();
      int value = attr == 52?-2:this.attributes.getInt(PARAGRAPH_KIND_ALT, key, 52);
      if(value < 1 || !SheetUtils.isDefined(value)) {
         value = -2;
      }

      if(value >= 1) {
         buffer.putPair(52, value);
      }

      value = attr == 53?-2:this.attributes.getInt(PARAGRAPH_KIND_ALT, key, 53);
      if(value < 1 || !SheetUtils.isDefined(value)) {
         value = -2;
      }

      if(value >= 1) {
         buffer.putPair(53, value);
      }

      value = attr == 54?-2:this.attributes.getInt(PARAGRAPH_KIND_ALT, key, 54);
      if(value < 1 || !SheetUtils.isDefined(value)) {
         value = -2;
      }

      if(value >= 1) {
         buffer.putPair(54, value);
      }

      value = attr == 55?-2:this.attributes.getInt(PARAGRAPH_KIND_ALT, key, 55);
      if(value < 1 || !SheetUtils.isDefined(value)) {
         value = -2;
      }

      if(value >= 1) {
         buffer.putPair(55, value);
      }

      value = attr == 56?-2:this.attributes.getInt(PARAGRAPH_KIND_ALT, key, 56);
      if(value < 1 || !SheetUtils.isDefined(value)) {
         value = -2;
      }

      if(value >= 1) {
         buffer.putPair(56, value);
      }

      value = attr == 57?-2:this.attributes.getInt(PARAGRAPH_KIND_ALT, key, 57);
      if(value < 1 || !SheetUtils.isDefined(value)) {
         value = -2;
      }

      if(value >= 1) {
         buffer.putPair(57, value);
      }

      value = buffer.flushTo(PARAGRAPH_KIND_ALT, -1);
      return value >= 1?value:-2;
   }

   @Override
   public void putStyleKey(CellStyle2 style) {
      if(style != null) {
         int textKey = this.saveTextCode(style);
         if(textKey == -1) {
            return;
         }

         int count = this.attributes.getCount(STYLE_KIND);

         // Entries are scanned from 0 to the table's count, and each match is prepared before its
         // key 25 is removed.
         for(int index = 0; index < count; ++index) {
            if(this.getFontSize(index) == textKey) {
               this.attributes.prepareAttribute(STYLE_KIND, index, true);
               this.attributes.removeAttr(STYLE_KIND, index, 25);
            }
         }

         this.apply();
         this.clearCharCache();
      }

   }

   /**
    * The wrappers below call rebuildAttrs with one mask bit each: 1 replaces key 25, 4 replaces
    * key 10, 8 replaces key 18, 64 replaces key 163 and 128 replaces key -479.
    */
   public int getOwnFontAttr(int index, int value) {
      return this.rebuildAttrs(index, (short)1, value);
   }

   @Override
   public int mixFlags(int index, int value) {
      return this.rebuildAttrs(index, (short)4, value);
   }

   public int getOwnFrameAttr(int index, int value) {
      return this.rebuildAttrs(index, (short)8, value);
   }

   @Override
   public int maskFlags(int index, int value) {
      return this.rebuildAttrs(index, (short)64, value);
   }

   public int getOwnSpecialAttr(int index, int value) {
      return this.rebuildAttrs(index, (short)128, value);
   }

   public int clearFlags(int index, short mask) {
      // Drops every group outside mask from the entry. For example, mask 8 gives ~8 & 255 = 247,
      // so encodeStyle removes all groups but key 18.
      return this.encodeStyle(index, (short)(~mask & 255));
   }

   /**
    * The plain getters read one key of the combined entry and give -1 when it is not defined. The
    * Or variants fall back to the same key of another entry.
    */
   public int getFontSize(int index) {
      int value = this.attributes.getInt(STYLE_KIND, index, 25);
      return SheetUtils.isDefined(value)?value:-1;
   }

   public int getFontSizeOr(int index, int fallback) {
      int value = this.attributes.getInt(STYLE_KIND, index, 25);
      return SheetUtils.isDefined(value)?value:this.getFontSize(fallback);
   }

   /**
    * When the entry has no font key, the linked named style's font key is used, but only if the
    * style sheet is already loaded and that style's group mask has bit 1. Without a sheet, the
    * linked slot itself is returned.
    */
   public int getFontSizeInherited(int index, boolean inherit) {
      int value = this.getFontSize(index);
      if(value == -1) {
         value = this.getStyleIdOf(index);
         if(value == -1 || this.styleSheet == null) {
            return value;
         }

         ObjectAttribute attribute = this.styleSheet.getStyleAt(value);
         if(attribute != null && (attribute.getStyle() & 1) != 0) {
            value = this.getFontSize(attribute.getColor());
         } else {
            value = -1;
         }
      }

      return value;
   }

   protected int getLineSpacing(int index) {
      int value = this.attributes.getInt(STYLE_KIND, index, 26);
      return SheetUtils.isDefined(value)?value:-1;
   }

   private int getLineSpacingOr(int index, int fallback) {
      int value = this.attributes.getInt(STYLE_KIND, index, 26);
      return SheetUtils.isDefined(value)?value:this.getLineSpacing(fallback);
   }

   protected int getIndent(int index) {
      int value = this.attributes.getInt(STYLE_KIND, index, 10);
      return SheetUtils.isDefined(value)?value:-1;
   }

   private int getIndentOr(int index, int fallback) {
      int value = this.attributes.getInt(STYLE_KIND, index, 10);
      return SheetUtils.isDefined(value)?value:this.getIndent(fallback);
   }

   public int getSpaceBefore(int index) {
      int value = this.attributes.getInt(STYLE_KIND, index, 18);
      return SheetUtils.isDefined(value)?value:-1;
   }

   public int getSpaceBeforeOr(int index, int fallback) {
      int value = this.attributes.getInt(STYLE_KIND, index, 18);
      return SheetUtils.isDefined(value)?value:this.getSpaceBefore(fallback);
   }

   public int getSpaceBeforeInherited(int index, boolean inherit) {
      int value = this.attributes.getInt(STYLE_KIND, index, 18);
      if(SheetUtils.isDefined(value)) {
         return value;
      } else {
         // Only with inherit set is the linked style's entry asked for its paragraph key. Without
         // a loaded style sheet the result is -1.
         if(inherit) {
            int linked = this.attributes.getInt(STYLE_KIND, index, 163);
            if(this.styleSheet != null) {
               int styleId = this.styleSheet.getStyleIdAt(linked);
               if(styleId != -1) {
                  return this.getSpaceBefore(styleId);
               }
            }
         }

         return -1;
      }
   }

   /**
    * Missing frame keys give Integer.MAX_VALUE, not -1. Callers therefore test the result with
    * SheetUtils.isDefined.
    */
   protected int getSpaceAfter(int index) {
      int value = this.attributes.getInt(STYLE_KIND, index, 19);
      return SheetUtils.isDefined(value)?value:Integer.MAX_VALUE;
   }

   private int getSpaceAfterOr(int index, int fallback) {
      int value = this.attributes.getInt(STYLE_KIND, index, 19);
      return SheetUtils.isDefined(value)?value:this.getSpaceAfter(fallback);
   }

   private int getTabStops(int index) {
      int value = this.attributes.getInt(STYLE_KIND, index, -495);
      return SheetUtils.isDefined(value)?value:-1;
   }

   private int getTabStopsOr(int index, int fallback) {
      int value = this.attributes.getInt(STYLE_KIND, index, -495);
      return SheetUtils.isDefined(value)?value:this.getTabStops(fallback);
   }

   /** The named cell style that the entry at the key links to (key 163, a slot of the style list); null for none. */
   @Override
   public ObjectAttribute getFormatOf(int index) {
      int slot = this.getStyleIdOf(index);
      if(slot == -1) {
         return null;
      }

      if(this.styleSheet == null) {
         this.styleSheet = (StyleManager)this.context.findEntry(1);
      }

      return this.styleSheet != null?this.styleSheet.getStyleAtIndex(slot, true):null;
   }

   /**
    * The key of the entry linked to this book's cell style of the given style's name. An entry
    * copied from another book keeps that book's slot in key 163, which means nothing here: where
    * no style is given, or this book has no style of that name, the link is dropped and the entry
    * keeps only its own attributes.
    */
   @Override
   public int withFormat(int index, ObjectAttribute namedStyle) {
      if(this.styleSheet == null) {
         this.styleSheet = (StyleManager)this.context.findEntry(1);
      }

      ObjectAttribute own = namedStyle != null && this.styleSheet != null?this.styleSheet.findStyleByName(namedStyle.getName()):null;
      return own != null?this.maskFlags(index, this.styleSheet.assignStyleSlot(own)):this.encodeStyle(index, (short)64);
   }

   /** The cell style id that the entry at the key links to, -1 for none. */
   @Override
   public int getStyleIdOf(int index) {
      int value = this.attributes.getInt(STYLE_KIND, index, 163);
      return SheetUtils.isDefined(value)?value:-1;
   }

   public int getColorIndex(int index) {
      // Maps the linked slot (key 163) to a style entry id through the style sheet;
      // mergeAttrsOptional uses it as the fallback entry.
      int value = this.attributes.getInt(STYLE_KIND, index, 163);
      return SheetUtils.isDefined(value)?this.styleSheet.getStyleIdAt(value):-1;
   }

   /**
    * A missing alignment reads as 0, and writers store it only when it is above 0.
    */
   public int getAlignment(int index) {
      int value = this.attributes.getInt(STYLE_KIND, index, -479);
      return SheetUtils.isDefined(value)?value:0;
   }

   private int copyIndent(int index) {
      // removeAttr gives back a key for the entry without key 18. A new key is registered like
      // other derived keys, while an unchanged key is returned as is.
      int copy = this.attributes.removeAttr(STYLE_KIND, index, 18);
      if(copy == index) {
         return index;
      } else {
         this.attributes.setActive(STYLE_KIND, copy, false);
         this.attributes.prepareAttribute(STYLE_KIND, copy, false);
         return copy;
      }
   }

   public int copyAlignment(int index) {
      int copy = this.attributes.removeAttr(STYLE_KIND, index, -479);
      if(copy == index) {
         return index;
      } else {
         this.attributes.setActive(STYLE_KIND, copy, false);
         this.attributes.prepareAttribute(STYLE_KIND, copy, false);
         return copy;
      }
   }

   @Override
   public int encodeStyle(int index, short mask) {
      // Removes the groups selected by mask (same bits as rebuildAttrs) and returns the key of the
      // resulting entry. A key below 1, a zero mask or an entry lacking every selected group
      // returns index unchanged.
      if(index >= 1 && mask != 0) {
         if(!this.hasAttrs(index, mask)) {
            return index;
         } else {
            // collect the keys selected by the mask and drop them from the entry
            int keyList = this.attributes.newAttrSet(0);
            if((mask & 1) != 0) {
               this.attributes.removeAttrKey(keyList, 25);
            }

            if((mask & 2) != 0) {
               this.attributes.removeAttrKey(keyList, 26);
            }

            if((mask & 4) != 0) {
               this.attributes.removeAttrKey(keyList, 10);
            }

            if((mask & 8) != 0) {
               this.attributes.removeAttrKey(keyList, 18);
            }

            if((mask & 16) != 0) {
               this.attributes.removeAttrKey(keyList, 19);
            }

            if((mask & 32) != 0) {
               this.attributes.removeAttrKey(keyList, -495);
            }

            if((mask & 64) != 0) {
               this.attributes.removeAttrKey(keyList, 163);
            }

            if((mask & 128) != 0) {
               this.attributes.removeAttrKey(keyList, -479);
            }

            // The source entry is prepared before addAttrRow derives the new row from it. The new
            // key is then registered the same way countStyle and rebuildAttrs register theirs.
            this.attributes.setActive(STYLE_KIND, index, false);
            this.attributes.prepareAttribute(STYLE_KIND, index, false);
            int result = this.attributes.addAttrRow(keyList, STYLE_KIND, index);
            if(result >= 1) {
               this.attributes.setActive(STYLE_KIND, result, false);
               this.attributes.prepareAttribute(STYLE_KIND, result, false);
            }

            return result;
         }
      } else {
         return index;
      }
   }

   /**
    * Builds a combined entry from index with the group of each set mask bit replaced by value.
    * Bits: 1 key 25, 2 key 26, 4 key 10, 8 key 18, 16 key 19, 32 key -495, 64 key 163, 128 key
    * -479. For example, mask 8 with value 42 copies every group and sets key 18 to 42. A value
    * below 1 drops that group.
    */
   public int rebuildAttrs(int index, short mask, int value) {
      ShortPairBuffer buffer = this.attributes.getPairBuffer();
      int key = (mask & 1) != 0?value:this.getFontSize(index);
      if(key >= 1) {
         buffer.putPair(25, key);
      }

      key = (mask & 2) != 0?value:this.getLineSpacing(index);
      if(key >= 1) {
         buffer.putPair(26, key);
      }

      key = (mask & 4) != 0?value:this.getIndent(index);
      if(key >= 1) {
         buffer.putPair(10, key);
      }

      key = (mask & 8) != 0?value:this.getSpaceBefore(index);
      if(key >= 1) {
         buffer.putPair(18, key);
      }

      key = (mask & 16) != 0?value:this.getSpaceAfter(index);
      // The frame group is kept by the isDefined test, not by key >= 1, since its missing value is
      // Integer.MAX_VALUE.
      if(SheetUtils.isDefined(key)) {
         buffer.putPair(19, key);
      }

      key = (mask & 32) != 0?value:this.getTabStops(index);
      if(key >= 1) {
         buffer.putPair(-495, key);
      }

      key = (mask & 64) != 0?value:this.getStyleIdOf(index);
      if(key >= 1) {
         buffer.putPair(163, key);
      }

      key = (mask & 128) != 0?value:this.getAlignment(index);
      if(key > 0) {
         buffer.putPair(-479, key);
      }

      value = buffer.flushTo(STYLE_KIND, -1);
      if(value >= 1) {
         this.attributes.setActive(STYLE_KIND, value, false);
         this.attributes.prepareAttribute(STYLE_KIND, value, false);
      }

      return value;
   }

   public int mergeAttrs(int target, int source, short mask) {
      return this.mergeAttrsOptional(target, source, mask, false);
   }

   public int mergeAttrsOptional(int target, int source, short mask, boolean force) {
      // A zero mask returns target unchanged. A missing target keeps only the masked groups of
      // source. If source has none of the masked keys, force drops them from target instead.
      if(mask == 0) {
         return target;
      } else if(target < 1) {
         return this.clearFlags(source, mask);
      } else if(!this.hasAttrs(source, mask)) {
         return force?this.encodeStyle(target, mask):target;
      } else {
         // For each masked group, the source's key is used when it is at least 1. The value comes
         // from the source entry, or from the linked style's entry when the source lacks it;
         // otherwise target's key is kept.
         int inherited = this.getColorIndex(source);
         ShortPairBuffer buffer = this.attributes.getPairBuffer();
         // For example, mask 1 with source font key 7 and target font key 3 writes 25=7. If source
         // and its linked style both lack a font key, 25=3 from target is written.
         int fontKey = (mask & 1) != 0 && (fontKey = this.getFontSizeOr(source, inherited)) >= 1?fontKey:this.getFontSize(target);
         if(fontKey >= 1) {
            buffer.putPair(25, fontKey);
         }

         int borderKey = (mask & 2) != 0 && (borderKey = this.getLineSpacingOr(source, inherited)) >= 1?borderKey:this.getLineSpacing(target);
         if(borderKey >= 1) {
            buffer.putPair(26, borderKey);
         }

         int textKey = (mask & 4) != 0 && (textKey = this.getIndentOr(source, inherited)) >= 1?textKey:this.getIndent(target);
         if(textKey >= 1) {
            buffer.putPair(10, textKey);
         }

         int paragraphKey = (mask & 8) != 0 && (paragraphKey = this.getSpaceBeforeOr(source, inherited)) >= 1?paragraphKey:this.getSpaceBefore(target);
         if(paragraphKey >= 1) {
            buffer.putPair(18, paragraphKey);
         }

         int frameKey = (mask & 16) != 0 && SheetUtils.isDefined(frameKey = this.getSpaceAfterOr(source, inherited))?frameKey:this.getSpaceAfter(target);
         if(SheetUtils.isDefined(frameKey)) {
            buffer.putPair(19, frameKey);
         }

         int flagKey = (mask & 32) != 0 && (flagKey = this.getTabStopsOr(source, inherited)) >= 1?flagKey:this.getTabStops(target);
         if(flagKey >= 1) {
            buffer.putPair(-495, flagKey);
         }

         // The style link and the alignment are taken only from the source entry itself, with no
         // fallback through the linked style.
         int styleId = (mask & 64) != 0 && (styleId = this.getStyleIdOf(source)) >= 1?styleId:this.getStyleIdOf(target);
         if(styleId >= 1) {
            buffer.putPair(163, styleId);
         }

         int alignment = (mask & 128) != 0 && (alignment = this.getAlignment(source)) >= 1?alignment:this.getAlignment(target);
         if(alignment > 0) {
            buffer.putPair(-479, alignment);
         }

         target = buffer.flushTo(STYLE_KIND, -1);
         if(target >= 1) {
            this.attributes.setActive(STYLE_KIND, target, false);
            this.attributes.prepareAttribute(STYLE_KIND, target, false);
         }

         return target;
      }
   }

   /**
    * True when the combined entry has a key for any group selected by mask, scanning id and
    * two-short triples. An entry without rows gives false.
    */
   private boolean hasAttrs(int index, short mask) {
      short[] entries = this.attributes.getAttrs(STYLE_KIND, index);
      if(entries == null) {
         return false;
      } else {
         int length = entries.length;

         for(int pos = 0; pos < length; pos += 3) {
            switch(entries[pos]) {
            case -495:
               if((mask & 32) != 0) {
                  return true;
               }
            case 163:
               if((mask & 64) != 0) {
                  return true;
               }
               break;
            case -479:
               if((mask & 128) != 0) {
                  return true;
               }
               break;
            case 10:
               if((mask & 4) != 0) {
                  return true;
               }
               break;
            case 18:
               if((mask & 8) != 0) {
                  return true;
               }
               break;
            case 19:
               if((mask & 16) != 0) {
                  return true;
               }
               break;
            case 25:
               if((mask & 1) != 0) {
                  return true;
               }
               break;
            case 26:
               if((mask & 2) != 0) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Merges the paragraph group of source into target. It keeps only the paragraph values both
    * entries share, then clears an active flagE in the border group and drops the alignment key.
    * Each step returns a new key that the next step works on.
    */
   public int mergeCharStyle(int target, int source) {
      int result = this.getSpaceBefore(target);
      int sourceKey = this.getSpaceBefore(source);
      // A target without a paragraph key is kept as is. A source without one removes the target's
      // paragraph key. Otherwise the shared values replace it, or remove it when none are shared.
      if(result < 1) {
         result = target;
      } else if(sourceKey < 1) {
         result = this.copyIndent(target);
      } else {
         sourceKey = this.mergeStyles(result, sourceKey);
         if(sourceKey < 1) {
            sourceKey = -1;
         }

         result = this.rebuildAttrs(target, (short)8, sourceKey);
      }

      // If the merged entry's border group has flagE on, flagE is turned off and the border group
      // is rewritten with it cleared.
      CellStyle2 style = this.buildFromBorder(result);
      if(style != null && style.hasFlagE && style.flagE) {
         style.flagE = false;
         result = this.removeStyleKey(result, style);
      }

      return this.copyAlignment(result);
   }

   /**
    * Keeps each id 52 to 57 whose nested key in first is defined and equal to the one in second.
    * For example, first {52=5, 53=6} and second {52=5, 53=9} keep only 52=5.
    */
   private int mergeStyles(int first, int second) {
      ShortPairBuffer buffer = this.attributes.getPairBuffer();
      int value = this.attributes.getInt(PARAGRAPH_KIND_ALT, first, 52);
      if(SheetUtils.isDefined(value) && this.compareAttrValue(value, second, 52) == 1) {
         buffer.putPair(52, value);
      }

      value = this.attributes.getInt(PARAGRAPH_KIND_ALT, first, 53);
      if(SheetUtils.isDefined(value) && this.compareAttrValue(value, second, 53) == 1) {
         buffer.putPair(53, value);
      }

      value = this.attributes.getInt(PARAGRAPH_KIND_ALT, first, 54);
      if(SheetUtils.isDefined(value) && this.compareAttrValue(value, second, 54) == 1) {
         buffer.putPair(54, value);
      }

      value = this.attributes.getInt(PARAGRAPH_KIND_ALT, first, 55);
      if(SheetUtils.isDefined(value) && this.compareAttrValue(value, second, 55) == 1) {
         buffer.putPair(55, value);
      }

      value = this.attributes.getInt(PARAGRAPH_KIND_ALT, first, 56);
      if(SheetUtils.isDefined(value) && this.compareAttrValue(value, second, 56) == 1) {
         buffer.putPair(56, value);
      }

      value = this.attributes.getInt(PARAGRAPH_KIND_ALT, first, 57);
      if(SheetUtils.isDefined(value) && this.compareAttrValue(value, second, 57) == 1) {
         buffer.putPair(57, value);
      }

      return buffer.flushTo(PARAGRAPH_KIND_ALT, -1);
   }

   /**
    * Compares id attr of paragraph entry first with id otherAttr of entry second: 1 for equal, 0
    * for different, -1 when either is missing or an id lies outside 52 to 57.
    */
   public int compareStyleAttr(int first, int second, int attr, int otherAttr) {
      switch(attr) {
      case 52:
         return this.compareAttrValue(this.attributes.getInt(PARAGRAPH_KIND_ALT, first, 52), second, otherAttr);
      case 53:
         return this.compareAttrValue(this.attributes.getInt(PARAGRAPH_KIND_ALT, first, 53), second, otherAttr);
      case 54:
         return this.compareAttrValue(this.attributes.getInt(PARAGRAPH_KIND_ALT, first, 54), second, otherAttr);
      case 55:
         return this.compareAttrValue(this.attributes.getInt(PARAGRAPH_KIND_ALT, first, 55), second, otherAttr);
      case 56:
         return this.compareAttrValue(this.attributes.getInt(PARAGRAPH_KIND_ALT, first, 56), second, otherAttr);
      case 57:
         return this.compareAttrValue(this.attributes.getInt(PARAGRAPH_KIND_ALT, first, 57), second, otherAttr);
      default:
         return -1;
      }
   }

   private int compareAttrValue(int value, int other, int attr) {
      switch(attr) {
      case 52:
         return this.equalInts(value, this.attributes.getInt(PARAGRAPH_KIND_ALT, other, 52));
      case 53:
         return this.equalInts(value, this.attributes.getInt(PARAGRAPH_KIND_ALT, other, 53));
      case 54:
         return this.equalInts(value, this.attributes.getInt(PARAGRAPH_KIND_ALT, other, 54));
      case 55:
         return this.equalInts(value, this.attributes.getInt(PARAGRAPH_KIND_ALT, other, 55));
      case 56:
         return this.equalInts(value, this.attributes.getInt(PARAGRAPH_KIND_ALT, other, 56));
      case 57:
         return this.equalInts(value, this.attributes.getInt(PARAGRAPH_KIND_ALT, other, 57));
      default:
         return -1;
      }
   }

   // 1 if both are defined and equal, 0 if defined and different, -1 otherwise
   private int equalInts(int first, int second) {
      if(SheetUtils.isDefined(first) && SheetUtils.isDefined(second)) {
         return first == second?1:0;
      } else {
         return -1;
      }
   }

   @Override
   public void fillFlags(int[] rowIndexes, boolean[][] used) {
      // Only runs while the store is not disposed. Entries 1 to length - 1 are marked active and
      // prepared before the new row indexes are set, and then all caches are cleared.
      if(this.context != null) {
         int length = rowIndexes.length;

         for(int index = 1; index < length; ++index) {
            this.attributes.setActive(STYLE_KIND, index, true);
            this.attributes.prepareAttribute(STYLE_KIND, index, true);
         }

         this.attributes.setRowIndexes(rowIndexes);
         this.apply();
         this.clearCharCache();
         length = used[1].length;

         // Names not marked in used[1] are removed from the list, scanning slots from 0 upward.
         for(int index = 0; index < length; ++index) {
            if(!used[1][index]) {
               this.nameTable.removeAt(this.document, 17, index);
            }
         }

      }
   }

   /** The number of names in the name list (callers size their name marks by it). */
   @Override
   public int getFlags() {
      return this.nameTable != null?this.nameTable.size():0;
   }

   @Override
   public int addName(String name) {
      if(name == null) {
         return -1;
      } else {
         if(this.nameTable == null) {
            this.nameTable = new StringTable();
         }

         return this.nameTable.addOrFind(this.document, 17, name, false);
      }
   }

   @Override
   public boolean removeName(String name, int index) {
      // Removes only when the slot at index currently holds an equal name. A null name, a negative
      // index or a mismatch gives false and changes nothing.
      if(name == null || index < 0 || !name.equals(this.getName(index))) {
         return false;
      } else {
         this.nameTable.removeAt(this.document, 17, index);
         return true;
      }
   }

   public String getName(int index) {
      // An index at or past the end gives null.
      return this.nameTable != null && this.nameTable.size() > index?this.nameTable.get(index):null;
   }

   /** The index of the name in the book's name list (the highest slot holding it); -1 when the list lacks it. */
   public int indexOfName(String name) {
      return this.nameTable != null && name != null?this.nameTable.lastIndexOf(name):-1;
   }

   public boolean resolveNames(boolean flag) {
      // Each non-null name is replaced by the one the user supplies. The first cancelled prompt
      // (null) stops the run with false, and names replaced before it stay replaced.
      int count = this.nameTable != null?this.nameTable.size():0;

      for(int index = 0; index < count; ++index) {
         String name = this.nameTable.get(index);
         if(name != null) {
            String newName = PrintNames.promptNewName(this.context, null, name, flag);
            if(newName == null) {
               return false;
            }

            this.nameTable.set(this.document, 17, index, newName);
         }
      }

      return true;
   }

   public boolean containsName(String name) {
      // The search starts at slot 0; without a name table it is false.
      return this.nameTable != null?this.nameTable.containsAfter(name, 0):false;
   }

   public void setName(String oldName, String newName) {
      // Does nothing when no names are loaded.
      if(this.nameTable != null) {
         this.nameTable.replace(this.document, 17, oldName, newName);
      }

   }

   /**
    * Returns the renderer for a frame key, counting a hit. A miss creates an empty ShapePaintCache
    * and caches it, possibly evicting the least used one.
    */
   public ShapePaintCache getRenderer(int key) {
      if(this.rendererCache == null) {
         this.rendererCache = new ShapePaintCache[128];
      }

      for(int index = 0; index < this.rendererCount; ++index) {
         if(this.rendererKeys[index] == key) {
            ++this.rendererHits[index];
            return this.rendererCache[index];
         }
      }

      ShapePaintCache renderer = new ShapePaintCache();
      this.putRenderer(key, renderer);
      return renderer;
   }

   private void putRenderer(int key, ShapePaintCache renderer) {
      if(this.rendererCache == null) {
         this.rendererCache = new ShapePaintCache[128];
      }

      if(this.rendererCount == 128) {
         // full: replace the least used entry
         long minHits = Long.MAX_VALUE;
         int slot = 0;

         for(int index = 0; index < this.rendererCount; ++index) {
            if(this.rendererHits[index] < minHits) {
               slot = index;
               minHits = this.rendererHits[index];
            }
         }

         this.rendererHits[slot] = 0L;
         this.rendererCache[slot] = renderer;
         this.rendererKeys[slot] = key;
      } else {
         this.rendererHits[this.rendererCount] = 0L;
         this.rendererCache[this.rendererCount] = renderer;
         this.rendererKeys[this.rendererCount] = key;
         ++this.rendererCount;
      }

   }

   public int findCharCache(Object value, int type, int key) {
      for(int index = 0; index < this.charCount; ++index) {
         // Besides the same object, two Numbers match when their string forms have the same
         // length, so 12 and 47 hit the same slot, as do 1.5 and 100. Type and key must also
         // match. A miss gives -1.
         if((this.charCache[index].value == value || value instanceof Number && this.charCache[index].value instanceof Number && value.toString().length() == this.charCache[index].value.toString().length()) && this.charCache[index].getType() == type && this.charKeys[index] == key) {
            ++this.charHits[index];
            return this.charValues[index];
         }
      }

      return -1;
   }

   public void putCharCache(Cell cell, int key, int value) {
      if(this.charCache == null) {
         this.charCache = new Cell[128];
      }

      // Eviction follows the other caches: fewest hits, lowest index on ties, with the new slot
      // starting at 0 hits.
      if(this.charCount == 128) {
         // full: replace the least used entry
         int minHits = Integer.MAX_VALUE;
         int slot = 0;

         for(int index = 0; index < this.charCount; ++index) {
            if(this.charHits[index] < minHits) {
               slot = index;
               minHits = this.charHits[index];
            }
         }

         this.charHits[slot] = 0;
         this.charCache[slot] = cell;
         this.charKeys[slot] = key;
         this.charValues[slot] = value;
      } else {
         this.charHits[this.charCount] = 0;
         this.charCache[this.charCount] = cell;
         this.charKeys[this.charCount] = key;
         this.charValues[this.charCount] = value;
         ++this.charCount;
      }

   }

   public void clearCharCache() {
      // Clears only the live slots and resets the count; the array itself is kept for reuse.
      for(int index = 0; index < this.charCount; ++index) {
         this.charCache[index] = null;
         this.charKeys[index] = 0;
         this.charHits[index] = 0;
         this.charValues[index] = 0;
      }

      this.charCount = 0;
   }

   @Override
   public void apply() {
      int index;
      for(index = 0; index < this.styleCount; ++index) {
         this.styleCache[index] = null;
         this.styleKeys[index] = 0;
         this.styleHits[index] = 0L;
      }

      this.styleCount = 0;

      for(index = 0; index < this.baseCount; ++index) {
         this.baseCache[index] = null;
         this.baseKeys[index] = 0;
         this.baseHits[index] = 0L;
      }

      this.baseCount = 0;

      for(index = 0; index < this.rendererCount; ++index) {
         this.rendererCache[index] = null;
         this.rendererKeys[index] = 0;
         this.rendererHits[index] = 0L;
      }

      this.rendererCount = 0;
   }

   @Override
   public void dispose() {
      this.nameTable = null;
      this.context = null;
      this.document = null;
   }

   public void setStyleSheet(StyleManager styleSheet) {
      // Replaces the style sheet that lookups would otherwise fetch from the editor on first use.
      this.styleSheet = styleSheet;
   }
}
