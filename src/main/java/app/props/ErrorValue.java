/*
 * Represents a spreadsheet error value as an integer code and maps codes to and from their display
 * text. The static initializer builds one shared instance per known code, and fromCode hands those
 * out. parseCode turns text into a code, so fromText yields a shared instance or null. The code is
 * fixed after construction, which is why clone returns the same object. getBytes writes only the
 * code, and the storage and adjustment methods do nothing or return fixed values.
 */
package app.props;

import game.commonkit.HmtxTable;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.doors.DoorsObject;

import app.dalsavia.RecordStream;
import app.numfmt.ArgSeparator;
import app.storage.BinaryCodec;

import java.io.IOException;

public final class ErrorValue implements DoorsObject, HmtxTable, Anchored {
   private int code;
   private static final transient ErrorValue ERROR_VALUE;
   private static final transient ErrorValue ERROR_NAME;
   private static final transient ErrorValue ERROR_NA;
   private static final transient ErrorValue ERROR_NULL;
   private static final transient ErrorValue ERROR_NUM;
   private static final transient ErrorValue ERROR_REF;
   private static final transient ErrorValue ERROR_DIV0;
   private static final transient ErrorValue ZERO_VALUE;
   private static final transient ErrorValue ERROR_CALC;

   public ErrorValue() {
      // Code -1 is not mapped by codeToText, so on a no-argument instance toString and getText
      // return null.
      this.code = -1;
   }

   private ErrorValue(int code) {
      this.code = -1;
      this.code = code;
   }

   public String getText() {
      return this.toString();
   }

   @Override
   public String toString() {
      return codeToText(this.code);
   }

   public int getCode() {
      return this.code;
   }

   public static int parseCode(String text) {
      // Null text, text outside 4 to 7 characters, or text not starting with '#' is rejected
      // before normalizing; "#n/a" passes, and if normalize leaves it unchanged it uppercases to
      // "#N/A" and gives 9.
      if(text != null && text.length() <= 7 && text.length() >= 4 && text.charAt(0) == 35) {
         String normalized = ArgSeparator.normalize(text);
         normalized = normalized.toUpperCase();
         // Code 14 has no text here, so parseCode never returns it and fromText cannot produce
         // ZERO_VALUE; unmatched text gives -1.
         return normalized.equals("#VALUE!")?7:(normalized.equals("#NAME?")?11:(normalized.equals("#DIV/0!")?8:(normalized.equals("#N/A")?9:(normalized.equals("#NULL!")?10:(normalized.equals("#NUM!")?12:(normalized.equals("#REF!")?13:(normalized.equals("#CALC!")?25:-1)))))));
      } else {
         return -1;
      }
   }

   public static ErrorValue fromCode(int code) {
      // Hands out the shared instance, so equal codes yield the same object; any other code,
      // including -1 from parseCode, gives null.
      switch(code) {
      case 7:
         return ERROR_VALUE;
      case 8:
         return ERROR_DIV0;
      case 9:
         return ERROR_NA;
      case 10:
         return ERROR_NULL;
      case 11:
         return ERROR_NAME;
      case 12:
         return ERROR_NUM;
      case 13:
         return ERROR_REF;
      case 14:
         return ZERO_VALUE;
      case 25:
         return ERROR_CALC;
      default:
         return null;
      }
   }

   public static String codeToText(int code) {
      switch(code) {
      case 7:
         return "#VALUE!";
      case 8:
         return "#DIV/0!";
      case 9:
         return "#N/A";
      case 10:
         return "#NULL!";
      case 11:
         return "#NAME?";
      case 12:
         return "#NUM!";
      case 13:
         return "#REF!";
      case 14:
         return "0";
      case 25:
         return "#CALC!";
      default:
         return null;
      }
   }

   public static ErrorValue fromText(String text) {
      return fromCode(parseCode(text));
   }

   @Override
   public Object clone() {
      // Returns itself because the code never changes after construction; the DoorsObject clone
      // below does the same.
      return this;
   }

   @Override
   public boolean equals(Object other) {
      // After the identity check, any two ErrorValues with the same code are equal, including ones
      // that are not shared instances.
      if(this == other) {
         return true;
      } else if(other instanceof ErrorValue) {
         if(this.code == ((ErrorValue)other).code) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   @Override
   public DoorsObject clone(DoorData source, int sourceIndex, DoorData target, int targetIndex, int mode) {
      return (DoorsObject)this.clone();
   }

   @Override
   public int getDoorsObjectType() {
      return 2752512;
   }

   @Override
   public int getInternalType() {
      return 2752512;
   }

   @Override
   public void adjustAfterOpen(DoorData doorData, int index, int mode) {
   }

   @Override
   public void adjustBeforeSave(DoorData doorData, int index, int mode) {
   }

   @Override
   public void apply(DoorData doorData, int index, int mode) {
   }

   @Override
   public long getLongValue(int index) {
      return 0L;
   }

   @Override
   public void blend(DoorData source, int sourceIndex, DoorData target, int targetIndex, int mode, int flags) {
   }

   @Override
   public long writeSegment(RecordStream stream, long length, DoorData doorData, int index, int mode) throws IOException {
      return -1L;
   }

   @Override
   public long writeSegmentHeader(RecordStream stream, DoorData doorData, int index, int mode) throws IOException {
      return -1L;
   }

   @Override
   public long getSentinel() {
      return -10000L;
   }

   @Override
   public void setTimestamp(long timestamp) {
   }

   @Override
   public long getCountOf(int row1, int col1, int row2, int col2, long value) {
      return -1L;
   }

   @Override
   public void adjustAfterSave(DoorData doorData, int index, int mode) {
   }

   @Override
   public byte[] getBytes(DoorData doorData, int index) {
      // The stored form is just the code as a 4-byte int at offset 0.
      byte[] bytes = new byte[4];
      BinaryCodec.writeInt(bytes, 0, this.code);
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

   static {
      // Runs once when the class is initialized, so these nine instances exist before fromCode can
      // return them.
      ERROR_VALUE = new ErrorValue(7);
      ERROR_NAME = new ErrorValue(11);
      ERROR_NA = new ErrorValue(9);
      ERROR_NULL = new ErrorValue(10);
      ERROR_NUM = new ErrorValue(12);
      ERROR_REF = new ErrorValue(13);
      ERROR_DIV0 = new ErrorValue(8);
      ZERO_VALUE = new ErrorValue(14);
      ERROR_CALC = new ErrorValue(25);
   }
}
