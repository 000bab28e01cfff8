/*
 * Declares the style state of a drawn object or table as separate property accessors. These cover
 * fill, border, line and font CellStyle references, spacing on each side, opacity and
 * transparency, rotation, skew and mirroring, z-order, grouping and locking, colour, dash, size,
 * index and offset maps as int arrays, and many flags and numbered attributes. Every member is
 * abstract, so storage, defaults, ranges and what a setter does with null all come from the
 * implementation. Getters and setters pair only by name; nothing here ties one to the other or
 * fixes an order of calls.
 */
package app.layout.page;

import app.chart.style.ColorPalette;
import app.format2.CellStyle;

import emo.doors.DoorData;

import app.doc.model.DocumentModel;

import java.util.ArrayList;

public interface ObjectStyle {
   CellStyle getFillStyle();

   CellStyle getBorderStyle();

   int getShapeType();

   DocumentModel getModel();

   DoorData getDoorData();

   float getLineWidth();

   void setLineWidth(float width);

   float getMargin();

   void setMargin(float margin);

   float getPadding();

   void setPadding(float padding);

   float getSpacing();

   void setSpacing(float spacing);

   float getRadius();

   void setRadius(float radius);

   boolean isShadowed();

   void setShadowed(boolean shadowed);

   void setGlow(boolean glow);

   float getGlowSize();

   int getAlpha();

   boolean isFilled();

   void setFillWidth(float width);

   int getFillMode();

   void setFillMode(int mode);

   float getAngle();

   float getSkew();

   void setSkew(float skew);

   void setAngle(float angle);

   boolean isRotated();

   void setRotated(boolean rotated);

   boolean isMirrored();

   void setMirrored(boolean mirrored);

   boolean isTransparent();

   boolean isSolid();

   void setSolid(boolean solid);

   void setTransparent(boolean transparent);

   byte getBorderType();

   void setBorderType(byte type);

   /**
    * clearDefaults, resetStyle and reset are three separate members. The contract does not say
    * which state each one clears, so check the implementation before swapping one for another.
    */
   void clearDefaults();

   void setFillRef(CellStyle style);

   void setColorIndex(int index);

   void setLineIndex(int index);

   int getLineIndex();

   /**
    * Among the int-array setters, only the colour, dash and size maps, the widths and the raw
    * border style have a getter of matching name that returns an array.
    */
   void setColorMap(int[] colors);

   int[] getColorMap();

   void setDashMap(int[] dashes);

   int[] getDashMap();

   int getGroupCount();

   void setGroupCount(int count);

   void setName(String name);

   String getName();

   void setVisibleFlag(boolean visible);

   boolean isFlagged();

   int getZIndex();

   void setZIndex(int index);

   void setFlagged(boolean flagged);

   boolean isLinked();

   void setLinked(boolean linked);

   boolean isHidden();

   void setHidden(boolean hidden);

   boolean isPinned();

   void setPinned(boolean pinned);

   boolean isGrouped();

   void setGrouped(boolean grouped);

   boolean isSelected();

   void setSelected(boolean selected);

   boolean isLocked();

   void setPalette(ColorPalette palette);

   void setIndexMap(int[] indexes);

   ArrayList getChildren();

   void setOffsetMap(int[] offsets);

   boolean isClipped();

   void setClipped(boolean clipped);

   int getKindCode();

   void setKindCode(int code);

   int getStyleId();

   void setStyleId(int id);

   long getTimestamp();

   void setTimestamp(long timestamp);

   int getPriority();

   void setPriority(int priority);

   int getCategory();

   void setCategory(int category);

   String getAltText();

   void setAltText(String text);

   int getIconIndex();

   void setIconIndex(int index);

   String getTitle();

   void setTitle(String title);

   void resetStyle();

   void setAutoSize(boolean autoSize);

   boolean isAutoSize();

   void setFixed(boolean fixed);

   boolean isFixed();

   void setRelative(boolean relative);

   boolean isRelative();

   void setSizeMap(int[] sizes);

   int[] getSizeMap();

   void setFontRef(CellStyle style);

   void setFontId(int id);

   int getFontId();

   void setFontScale(int scale);

   int getFontScale();

   // The members its implementation gives for a table's layout and border state.

   void setPattern(ColorPalette pattern);

   void setBorderWidths(int[] borderWidths);

   /**
    * getFillColor and getLineColor return CellStyle like getFillStyle and getBorderStyle. They are
    * separate members, so the contract does not promise that a change made through one shows
    * through another.
    */
   CellStyle getFillColor();

   int getLineType();

   /**
    * getWorkbook returns a DocumentModel like getModel, and getFontInfo returns a DoorData like
    * getDoorData; each pair stays as two distinct members.
    */
   DocumentModel getWorkbook();

   DoorData getFontInfo();

   float getTopSpacing();

   void setTopSpacing(float top);

   float getBottomSpacing();

   void setBottomSpacing(float bottom);

   float getLeftSpacing();

   void setLeftSpacing(float left);

   float getRightSpacing();

   void setRightSpacing(float right);

   void setShadowedRaw(boolean shadowed);

   float getOpacity();

   boolean isOpaque();

   void setOpacity(float opacity);

   int getMode();

   void setMode(int autoSize);

   float getSpacingValue();

   void setSpacingValue(float spacingValue);

   boolean isWrapText();

   void setWrapText(boolean wrapText);

   boolean isAutoFit();

   void setAutoFit(boolean autoFit);

   boolean isItalic();

   void setItalic(boolean italic);

   boolean isBlur();

   void setBlur(boolean blur);

   byte getVerticalAlign();

   void setVerticalAlign(byte align);

   /**
    * Level has three writers (clearLevel, setLevel and setLevelValue) and one reader (getLevel).
    * Pick the writer whose implementation does what the caller needs.
    */
   void clearLevel();

   void setStyle(CellStyle style);

   void setLevel(int level);

   void setLevelValue(int level);

   int getLevel();

   void setBorderStyle(int[] style);

   void setBorderStyleAndWidths(int[] border);

   int[] getWidths();

   ArrayList getWidthList();

   void setAutoUpdate(boolean updata);

   boolean isAutoUpdate();

   void setWidths(int[] newStyle);

   void setBorderStyleRaw(int[] style);

   int[] getBorderStyleRaw();

   int getGroupId();

   void setGroupId(int id);

   void setLocked(boolean locked);

   int getRowSpan();

   void setRowSpan(int span);

   /**
    * The numbered boolean attributes (24 to 27, 29 to 31, 33 and 34) each come as a setter and an
    * is-getter of the same number.
    */
   void setAttr24(boolean flag);

   boolean isAttr24();

   void setAttr25(boolean flag);

   boolean isAttr25();

   void setAttr33(boolean flag);

   boolean isAttr33();

   void setAttr34(boolean flag);

   boolean isAttr34();

   void setAttr26(boolean flag);

   boolean isAttr26();

   void setAttr27(boolean flag);

   boolean isAttr27();

   /**
    * The five-digit numbered attributes each pair a getter and a setter of one type: int for 16407
    * to 16411, long for 16404, and String for 16405 and 16406.
    */
   int getAttr16409();

   void setAttr16409(int val);

   int getAttr16407();

   void setAttr16407(int val);

   long getAttr16404();

   void setAttr16404(long val);

   int getAttr16410();

   void setAttr16410(int val);

   int getAttr16408();

   void setAttr16408(int val);

   String getAttr16405();

   void setAttr16405(String val);

   int getAttr16411();

   void setAttr16411(int val);

   String getAttr16406();

   void setAttr16406(String val);

   void reset();

   void setAttr29(boolean flag);

   boolean isAttr29();

   void setAttr30(boolean flag);

   boolean isAttr30();

   void setAttr31(boolean flag);

   boolean isAttr31();

   CellStyle getLineColor();

   void setStyleInSheet(CellStyle style);

   /**
    * Pattern and border each also carry an int index pair, separate from setPattern and from the
    * int-array border-style setters.
    */
   void setPatternIndex(int cfindex);

   int getPatternIndex();

   void setBorderIndex(int cfindex);

   int getBorderIndex();
}
