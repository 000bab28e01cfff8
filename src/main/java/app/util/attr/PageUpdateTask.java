package app.util.attr;

import emo.doors.DoorData;

/**
 * The attributes of a page range that can be set one by one and then saved: the font and text
 * overrides, the heights and widths (whole arrays and single elements), the three present flags
 * with their values, widths and heights, wrapping, shrinking, the separator and the hidden code.
 * app.layout.page.PageAttributes extends it.
 */
public interface PageUpdateTask {

   void setBold(boolean bold);

   void setItalic(boolean italic);

   void setUnderline(boolean underline);

   void setFontSize(int size);

   void setFontColor(int color);

   void setFontIndex(int index);

   void setScript(byte script);

   void setCaseMode(byte mode);

   void setStrikeType(byte type);

   void setHighlight(int color);

   void setSpacing(int spacing);

   void setPosition(int position);

   void setShadow(boolean shadow);

   boolean isShadow();

   char getBulletChar();

   void setBulletChar(char bullet);

   boolean isOutline();

   void setOutline(boolean outline);

   void setKerning(int kerning);

   int getKerning();

   boolean isEmboss();

   void setEmboss(boolean emboss);

   boolean isBold();

   int[] getHeights();

   void setHeights(int[] v);

   void setHeightAt(int index, int v);

   int[] getWidths();

   void setWidths(int[] v);

   void setWidthAt(int index, int v);

   int save(DoorData data);

   void setPresentFirst(boolean v);

   void setPresentSecond(boolean v);

   void setPresentThird(boolean v);

   void setValueFirst(int v);

   void setValueSecond(int v);

   void setValueThird(int v);

   void setWidthFirst(byte v);

   void setWidthSecond(byte v);

   void setWidthThird(byte v);

   void setHeightFirst(int v);

   void setHeightSecond(int v);

   void setHeightThird(int v);

   void setWrapText(boolean v);

   boolean isWrapText();

   char getSeparator();

   void setSeparator(char v);

   boolean isShrinkToFit();

   void setShrinkToFit(boolean v);

   void setHiddenCode(int v);

   int getHiddenCode();
}
