/*
 * Extends PageUpdateTask with four array-valued properties: flag bits, indexes, values and
 * offsets. Each can be read, set as a whole, or set one element at a time. It also adds hidden and
 * locked state, clone, reset and an index lookup for a DoorData. The @Override members change
 * nothing in their inherited signatures; they restate text-format members of the supertype.
 */
package app.layout.page;

import emo.doors.DoorData;

import app.util.attr.PageUpdateTask;

public interface PageAttributes extends PageUpdateTask {
   boolean[] getFlagBits();

   void setFlagBits(boolean[] flags);

   void setFlagAt(int index, boolean flag);

   int[] getIndexArray();

   void setIndexArray(int[] indexes);

   void setIndexAt(int position, int index);

   int[] getValueArray();

   void setValueArray(int[] values);

   void setValueAt(int index, int value);

   int[] getOffsets();

   void setOffsets(int[] offsets);

   void setOffsetAt(int index, int offset);

   void setHidden(boolean hidden);

   boolean isHidden();

   boolean isLocked();

   void setLocked(boolean locked);

   /**
    * Declaring clone here makes it public for implementers, since Object.clone is protected. The
    * result type is Object, so callers cast it back.
    */
   Object clone();

   void reset();

   int indexOfData(DoorData data);

   @Override
   void setBold(boolean bold);

   @Override
   void setItalic(boolean italic);

   @Override
   void setUnderline(boolean underline);

   @Override
   void setFontSize(int size);

   @Override
   void setFontColor(int color);

   @Override
   void setFontIndex(int index);

   @Override
   void setScript(byte script);

   @Override
   void setCaseMode(byte mode);

   @Override
   void setStrikeType(byte type);

   @Override
   void setHighlight(int color);

   @Override
   void setSpacing(int spacing);

   @Override
   void setPosition(int position);

   @Override
   void setShadow(boolean shadow);

   @Override
   boolean isShadow();

   @Override
   char getBulletChar();

   @Override
   void setBulletChar(char bullet);

   @Override
   boolean isOutline();

   @Override
   void setOutline(boolean outline);

   @Override
   void setKerning(int kerning);

   @Override
   int getKerning();

   @Override
   boolean isEmboss();

   @Override
   void setEmboss(boolean emboss);
}
