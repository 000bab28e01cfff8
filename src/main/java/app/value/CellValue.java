/*
 * Holds one spreadsheet cell's value together with its formula tokens, a raw byte buffer used only
 * while loading or saving, and two bit-packed flag words. Evaluation goes through writeItem,
 * setFormulaValue and assignValue. Whole-number results are stored as LongValue, others as
 * DecimalValue, and an existing holder is updated in place where possible. getValue and
 * resolveValue read styleFlags bits to decide whether to return the stored content or a pending
 * marker, and raise the evaluator's pendingCount to match. adjustBeforeSave fills data for saving,
 * and adjustAfterOpen reads it back into index or tokens and then drops the buffer.
 */
package app.value;

import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.doors.Disposable;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import formula.eval.CellDrawing;
import formula.eval.CellEvaluator;
import formula.eval.FormulaFormatter;
import sheet.formula.text.token.JumpToken;
import sheet.formula.text.token.FormulaToken;
import app.sheet.calc.ViewState;
import app.sheet.format.PictureInserter;
import app.layout.BorderMatcher;
import app.layout.CellStyleHelper;
import app.dalsavia.RecordStream;
import app.props.ErrorValue;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;

public class CellValue implements DoorsObject, SheetStorage, Anchored, Disposable, Serializable, ViewState {
   /**
    * Either a plain object (Long, Double, String, etc.) or a mutable DecimalValue/LongValue
    * holder. getPayload and adjustBeforeSave turn holders back into boxed values.
    */
   private Object content;
   /**
    * Serialized form of the index or tokens. It exists only between adjustBeforeSave and
    * adjustAfterSave, or between loading and adjustAfterOpen.
    */
   private byte[] data;
   /**
    * The low 8 bits hold the size (type) read by getSize. Bits 8 and up hold the level, and bits
    * 512 and 1024 are the encrypted and compressed flags.
    */
   private int flags;
   /**
    * Transient state bits. Any bit of mask 15360 marks the value as not yet valid, 12288 marks it
    * pending, and 16384 records that the evaluator was running when the value was assigned.
    */
   public transient int styleFlags;
   /**
    * Index used when the size is 1. The constructor sets -1 until one is assigned.
    */
   private transient int index;
   private transient FormulaToken[] tokens;
   public transient SheetModel2 sheet;
   public transient int row;
   public transient short column;
   public transient SheetStorage arrayRef;
   public transient SheetStorage dependent;
   public transient long lastTime;
   public transient String text;

   public CellValue() {
      this(0);
   }

   /**
    * Only the low 8 bits of type are kept, so they become the size returned by getSize.
    */
   public CellValue(int type) {
      this.flags = 0;
      this.index = -1;
      this.lastTime = -1L;
      this.flags = type & 255;
   }

   @Override
   public void setCount(int count) {
      this.index = count;
   }

   @Override
   public int getCount() {
      return this.index;
   }

   @Override
   public byte[] getBytes3() {
      return this.data;
   }

   @Override
   public void setBytes(byte[] bytes) {
      this.data = bytes;
   }

   @Override
   public void setItems(FormulaToken[] items) {
      // Replacing tokens keeps only the styleFlags bits in mask 32770 and drops the
      // evaluation-state bits of the old formula.
      if (this.styleFlags != 0) {
         this.styleFlags &= 32770;
      }

      this.tokens = items;
   }

   @Override
   public final FormulaToken[] getItems() {
      return this.tokens;
   }

   @Override
   public void setPayload(Object payload) {
      this.content = payload;
   }

   /**
    * Stores newValue, reusing the oldValue holder when possible. A result of 3.0 has whole ==
    * number, so it is kept as LongValue(3), while 2.5 becomes a DecimalValue.
    */
   public void assignValue(Object oldValue, Object newValue, CellEvaluator evaluator) {
      long whole;
      // Bit 16384 follows the evaluator's running state; getValue later copies it back into the
      // evaluator.
      if (evaluator.running) {
         this.styleFlags |= 16384;
      } else {
         this.styleFlags &= -16385;
      }

      if (newValue instanceof Number) {
         double number;
         // A plain Long is stored as given, without wrapping.
         if (newValue instanceof Long) {
            this.content = newValue;
         } else if (newValue instanceof LongValue) {
            // Returning on the same instance avoids copying a value onto itself.
            if (newValue == oldValue) {
               return;
            }

            if (oldValue instanceof DecimalValue) {
               ((DecimalValue)oldValue).value = ((LongValue)newValue).doubleValue();
            }

            if (oldValue instanceof LongValue) {
               ((LongValue)oldValue).value = ((LongValue)newValue).longValue();
            } else {
               // The content receives a clone, so the cell never shares the caller's holder.
               this.content = ((LongValue)newValue).clone();
            }
         } else if (newValue instanceof DecimalValue) {
            // In suppressed mode the identity shortcut is skipped, and fractional values are
            // rounded through PictureInserter. A NaN result means no rounding applies, so the
            // number stays unchanged.
            if (evaluator.suppressed) {
               number = ((DecimalValue)newValue).doubleValue();
               whole = (long)number;
               if (whole != number) {
                  double rounded = PictureInserter.roundNumericValue(this.sheet, this.row, this.column, number);
                  if (!Double.isNaN(rounded)) {
                     number = rounded;
                  }
               }
            } else {
               if (newValue == oldValue) {
                  return;
               }

               number = ((DecimalValue)newValue).doubleValue();
               whole = (long)number;
            }

            if (oldValue instanceof DecimalValue) {
               ((DecimalValue)oldValue).value = number;
            } else if (oldValue instanceof LongValue) {
               // An integral result can reuse the LongValue holder. A fractional one needs a new
               // DecimalValue, because a LongValue cannot hold 2.5.
               if (whole == number) {
                  ((LongValue)oldValue).value = whole;
               } else {
                  this.content = new DecimalValue(number);
               }
            } else if (whole == number) {
               this.content = new LongValue(whole);
            } else {
               this.content = new DecimalValue(number);
            }
         } else {
            // Any other Number is cast to Double, which throws for other Number types such as
            // Integer.
            number = (Double)newValue;
            whole = (long)number;
            if (evaluator.suppressed && whole != number) {
               double rounded = PictureInserter.roundNumericValue(this.sheet, this.row, this.column, number);
               if (!Double.isNaN(rounded)) {
                  number = rounded;
               }
            }

            if (oldValue instanceof DecimalValue) {
               ((DecimalValue)oldValue).value = number;
            } else if (oldValue instanceof LongValue) {
               if (whole == number) {
                  ((LongValue)oldValue).value = whole;
               } else {
                  this.content = new DecimalValue(number);
               }
            } else if (whole == number) {
               this.content = new LongValue(whole);
            } else {
               this.content = new DecimalValue(number);
            }
         }
      } else if (oldValue == null || newValue != oldValue) {
         if (newValue == null) {
            // A null result zeroes an existing numeric holder in place; otherwise the cell becomes
            // BLANK.
            if (oldValue instanceof DecimalValue) {
               ((DecimalValue)oldValue).value = 0.0D;
            } else if (oldValue instanceof LongValue) {
               ((LongValue)oldValue).value = 0L;
            } else {
               this.content = FormulaToken.BLANK;
            }
         } else if (CellStyleHelper.isEmptyValue(newValue)) {
            // An empty value replaces the content only when there was no old value, so an existing
            // value is kept.
            if (oldValue == null) {
               this.content = FormulaToken.BLANK;
            }
         } else {
            this.content = newValue;
         }

      }
   }

   @Override
   public void writeItem(Object oldValue, Object newValue, CellEvaluator evaluator) {
      // While auto-calculation has pending work, the cell is marked with bit 16384 and given at
      // least BLANK. The value is assigned only when pendingCount is 8192.
      if (evaluator.autoCalc && evaluator.pendingCount != 0) {
         if (this.content == null) {
            this.content = FormulaToken.BLANK;
         }

         this.styleFlags |= 16384;
         if (evaluator.pendingCount == 8192) {
            this.assignValue(oldValue, newValue, evaluator);
         }

      } else {
         this.assignValue(oldValue, newValue, evaluator);
      }
   }

   public void setFormulaValue(SheetModel2 model, int rowIndex, int columnIndex, SheetStorage source, Object oldValue, Object newValue, CellEvaluator evaluator) {
      // In auto-calc mode only cells carrying bit 1024 accept a value.
      if (evaluator.isAutoCalc()) {
         if (!this.hasFlag(1024)) {
            return;
         }

         if (CellStyleHelper.isEmptyValue(newValue)) {
            // For an empty result on the source cell, the evaluator's pending count becomes its
            // mode and the cell is marked with bit 16384.
            if (this == source) {
               if (this.content == null) {
                  this.content = FormulaToken.BLANK;
               }

               evaluator.mode = evaluator.pendingCount;
               this.setValid(true, 16384);
            }

            return;
         }

         if (this == source) {
            // When the source cell is reached with pendingCount 4, mode 4 is recorded and the
            // value is not assigned.
            if (evaluator.pendingCount == 4) {
               evaluator.mode = 4;
               return;
            }

            evaluator.mode = 0;
         } else {
            // A cell other than the source loses bit 1024 and still takes the value below.
            this.setValid(false, 1024);
         }
      }

      this.assignValue(oldValue, newValue, evaluator);
   }

   @Override
   public Object getPayload() {
      // Holders are returned as new boxed values, so callers cannot change the cell's stored
      // number through the result.
      if (this.content instanceof DecimalValue) {
         return new Double(((DecimalValue)this.content).value);
      } else {
         return this.content instanceof LongValue ? new Long(((LongValue)this.content).value) : this.content;
      }
   }

   public Object peekContent() {
      return this.content;
   }

   /**
    * Outside auto-calc mode, and in auto-calc mode when the value is valid, protected or
    * SheetFormulaUtil.level is 1, the raw content is returned. Otherwise resolveValue decides.
    */
   public final Object getValue(CellEvaluator evaluator) {
      if ((this.styleFlags & 16384) != 0) {
         evaluator.running = true;
      }

      return evaluator.autoCalc ? ((this.styleFlags & 15360) == 0 || evaluator.isProtected() || SheetFormulaUtil.level == 1 ? this.content : this.resolveValue(evaluator)) : this.content;
   }

   /**
    * Size 3 returns its content directly. Other sizes return the pending marker and raise
    * evaluator.pendingCount, never lower it: 8192 for bits 12288, else 2048, else 1024.
    */
   private Object resolveValue(CellEvaluator evaluator) {
      if ((this.flags & 255) == 3) {
         return this.content;
      } else if (this.hasFlag(12288)) {
         evaluator.pendingCount = 8192;
         return CellStyleHelper.pendingValue;
      } else {
         if (this.hasFlag(2048)) {
            if (evaluator.pendingCount < 2048) {
               evaluator.pendingCount = 2048;
            }
         } else if (this.hasFlag(1024) && evaluator.pendingCount < 1024) {
            evaluator.pendingCount = 1024;
            // A cell first reaching the 1024 level is moved to the head of the evaluator's
            // settings list.
            evaluator.settings.moveToHead(this);
         }

         return CellStyleHelper.pendingValue;
      }
   }

   @Override
   public int getFlags() {
      if (!(this.content instanceof Double) && !(this.content instanceof DecimalValue)) {
         if (this.content instanceof String) {
            return -1879048201;
         } else if (!(this.content instanceof Long) && !(this.content instanceof LongValue)) {
            if (this.content instanceof ErrorValue) {
               return 2752512;
            } else {
               return this.content instanceof Boolean ? -1879048203 : (this.content instanceof URL ? 0 : 0);
            }
         } else {
            return -1879048208;
         }
      } else {
         return -1879048210;
      }
   }

   @Override
   public String getKey() {
      return this.toString();
   }

   @Override
   public String toString() {
      return FormulaFormatter.toDisplayString(this.content);
   }

   /**
    * Compares element by element with equals. If either array is null, the two match only when
    * both are null.
    */
   public boolean sameTokens(FormulaToken[] other) {
      if (this.tokens != null && other != null) {
         int length = this.tokens.length;
         if (length != other.length) {
            return false;
         } else {
            for(int i = 0; i < length; ++i) {
               if (!this.tokens[i].equals(other[i])) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return this.tokens == other;
      }
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof CellValue)) {
         return false;
      } else {
         int size = this.getSize();
         CellValue other = (CellValue)obj;
         if (other.getSize() != size) {
            return false;
         } else if (size == 1) {
            return other.index == this.index;
         } else {
            return this.sameTokens(other.tokens);
         }
      }
   }

   /**
    * Deep-copies the tokens. JumpTokens that share one offsets array in the original also share
    * one copy, made with linkedCopy. A later token with code 799 keeps the original instance, and
    * code 256 starts no sharing.
    */
   public FormulaToken[] copyTokens() {
      int length = this.tokens.length;
      FormulaToken[] copies = new FormulaToken[length];

      for(int i = 0; i < length; ++i) {
         // Slots already filled by an earlier JumpToken group are skipped, so each shared group is
         // copied only once.
         if (copies[i] == null) {
            FormulaToken original = this.tokens[i];
            FormulaToken copy = (FormulaToken)original.clone();
            copies[i] = copy;
            if (original instanceof JumpToken) {
               JumpToken config = (JumpToken)original;
               short[] shared = config.offsets;
               if (config.getCode() != 256) {
                  JumpToken linked = null;

                  // later tokens sharing the same data array get one common copy
                  for(int j = i + 1; j < length; ++j) {
                     FormulaToken next = this.tokens[j];
                     if (next instanceof JumpToken && shared == ((JumpToken)next).offsets) {
                        if (linked == null) {
                           linked = ((JumpToken)copy).linkedCopy();
                        }

                        if (next.getCode() == 799) {
                           copies[j] = next;
                        } else {
                           copies[j] = linked;
                        }
                     }
                  }
               }
            }
         }
      }

      return copies;
   }

   @Override
   public Object clone() {
      try {
         CellValue copy = (CellValue)super.clone();
         if (this.tokens != null) {
            copy.tokens = this.copyTokens();
         }

         if (this.styleFlags != 0) {
            // The copy keeps only the styleFlags bits in mask 98306.
            copy.styleFlags &= 98306;
         }

         // CellStyleHelper fills in the copy's content from this cell's content.
         CellStyleHelper.copyPayload(copy, this.content);
         return copy;
      } catch (CloneNotSupportedException e) {
         // The class implements Cloneable through DoorsObject or its other interfaces only if
         // super.clone succeeds; on failure the caller receives null.
         return null;
      }
   }

   @Override
   public DoorsObject clone(DoorData source, int sourceIndex, DoorData target, int targetIndex, int mode) {
      return (DoorsObject)this.clone();
   }

   @Override
   public int getDoorsObjectType() {
      return 2883584;
   }

   @Override
   public int getInternalType() {
      if (!(this.content instanceof Double) && !(this.content instanceof DecimalValue)) {
         if (this.content instanceof Number) {
            long whole = ((Number)this.content).longValue();
            return whole == (int)whole ? 38921 : 38922;
         } else {
            return 2883584;
         }
      } else {
         return 38923;
      }
   }

   @Override
   public int getSize() {
      return this.flags & 255;
   }

   @Override
   public void setSize(int size) {
      // Replaces only the low 8 bits; size 259 is stored as 3.
      this.flags = this.flags & -256 | size & 255;
   }

   public int getLevel5() {
      return this.flags >>> 8;
   }

   /**
    * Level 2 with size 3 gives flags 2<<8|3 = 515. The level occupies the bits of the encrypted
    * (512) and compressed (1024) flags, so setting it replaces them.
    */
   public void setLevel(int level) {
      this.flags = level << 8 | this.flags & 255;
   }

   @Override
   public boolean isCompressed() {
      return CellStyleHelper.hasBits(this.flags, 1024);
   }

   @Override
   public void setCompressed(boolean compressed) {
      this.flags = CellStyleHelper.setBits(this.flags, compressed, 1024);
   }

   @Override
   public int hashCode() {
      return Arrays.hashCode(this.data);
   }

   @Override
   public boolean isEncrypted() {
      return (this.flags & 512) != 0;
   }

   @Override
   public void setEncrypted(boolean encrypted) {
      this.flags = CellStyleHelper.setBits(this.flags, encrypted, 512);
   }

   @Override
   public boolean isValid() {
      // Valid means none of the four bits in mask 15360 is set.
      return (this.styleFlags & 15360) == 0;
   }

   public boolean isPinned() {
      return (this.styleFlags & 1024) != 0;
   }

   public void pin() {
      this.styleFlags |= 1024;
   }

   @Override
   public void setValid(boolean on, int mask) {
      this.styleFlags = on ? this.styleFlags | mask : this.styleFlags & ~mask;
   }

   @Override
   public void setOffset(int mask) {
      this.styleFlags |= mask;
   }

   @Override
   public void setLength(int mask) {
      this.styleFlags &= ~mask;
   }

   @Override
   public void clearFlag(int mask) {
      this.styleFlags &= ~mask;
   }

   @Override
   public boolean hasFlag(int mask) {
      return (this.styleFlags & mask) != 0;
   }

   @Override
   public void adjustAfterOpen(DoorData door, int rowIndex, int columnIndex) {
      if (this.getSize() == 1) {
         this.index = CellDrawing.decodeIndex(this.data);
         CellDrawing.applyFlag(this.data[2], this);
      } else {
         CellDrawing.readTokensOfDoor(door.getBinder(), this);
      }

      this.data = null;
   }

   @Override
   public void adjustBeforeSave(DoorData door, int rowIndex, int columnIndex) {
      int size = this.getSize();
      if (size == 1) {
         this.data = CellDrawing.getIndexBytes(this.index);
         CellDrawing.markFlag(this.data, this);
      } else if (size == 3) {
         CellDrawing.writeFormula((SheetModel2)door, rowIndex, columnIndex, this);
      } else if (door instanceof SheetModel2) {
         CellDrawing.writeTokensOfCell((SheetModel2)door.duplicate(), this);
      } else {
         CellDrawing.writeTokensOfDoor(door.getBinder(), this);
      }

      if (this.content instanceof DecimalValue) {
         this.content = new Double(((DecimalValue)this.content).value);
      } else if (this.content instanceof LongValue) {
         this.content = new Long(((LongValue)this.content).value);
      }

   }

   /**
    * Each method from here to getCountOf either does nothing or returns a fixed value.
    */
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
   public void dispose() {
      this.data = null;
      this.tokens = null;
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
      this.data = null;
   }

   @Override
   public byte[] getBytes(DoorData door, int mode) {
      byte[] valueBytes = BorderMatcher.encode(door, this.content, mode);
      ByteWriter writer = new ByteWriter();
      if (valueBytes != null) {
         writer.write(valueBytes);
      }

      if (this.data != null) {
         writer.write(this.data);
      }

      byte[] flagBytes = new byte[4];
      BinaryCodec.writeInt(flagBytes, 0, this.flags);
      writer.write(flagBytes);
      return writer.toByteArray();
   }

   @Override
   public int getAttrType() {
      return 0;
   }

   @Override
   public int getLevel() {
      return 0;
   }
}
