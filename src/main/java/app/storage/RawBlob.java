/*
 * Captures bytes in writeSegment and emits them again in writeSegmentHeader. The data field is the
 * only state the two share, so writeSegment has to run first. The other DoorsObject methods are
 * empty or return fixed values, including null from both clone methods and from getBytes.
 */
package app.storage;

import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.Binder;

import app.dalsavia.RecordStream;

import java.io.IOException;

// Keeps a record's bytes as read and writes them back unchanged.
public class RawBlob implements DoorsObject {
   /**
    * Null until writeSegment runs; writeSegmentHeader writes whatever array is held here.
    */
   byte[] data;

   @Override
   public Object clone() {
      return null;
   }

   @Override
   public DoorsObject clone(DoorData source, int sourceIndex, DoorData target, int targetIndex, int mode) {
      return null;
   }

   @Override
   public void apply(DoorData doorData, int index, int mode) {
   }

   @Override
   public void blend(DoorData source, int sourceIndex, DoorData target, int targetIndex, int mode, int flags) {
   }

   @Override
   public int getDoorsObjectType() {
      // The char literal widens to the int 65535, the same value getInternalType returns.
      return '\uffff';
   }

   @Override
   public int getInternalType() {
      return '\uffff';
   }

   @Override
   public long getLongValue(int index) {
      return 0L;
   }

   @Override
   public byte[] getBytes(DoorData doorData, int index) {
      return null;
   }

   @Override
   public void adjustBeforeSave(DoorData doorData, int index, int mode) {
   }

   @Override
   public void adjustAfterSave(DoorData doorData, int index, int mode) {
   }

   @Override
   public void adjustAfterOpen(DoorData doorData, int index, int mode) {
   }

   @Override
   public long writeSegment(RecordStream stream, long length, DoorData doorData, int index, int mode) throws IOException {
      // Copies the first length bytes of the stream's current contents; length is cast to int and
      // must not exceed that array's size, or arraycopy throws IndexOutOfBoundsException.
      this.data = new byte[(int)length];
      System.arraycopy(stream.toByteArray(), 0, this.data, 0, (int)length);
      return 0L;
   }

   @Override
   public long writeSegmentHeader(RecordStream stream, DoorData doorData, int index, int mode) throws IOException {
      // Writes back every captured byte, however many writeSegment was given.
      stream.writeBytes(this.data, 0, this.data.length);
      return 0L;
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
      return 0L;
   }

   @Override
   public int getAttrType() {
      return 0;
   }

   public void onAttributeEvent(DoorData doorData, int index, Binder document, int mode) {
   }

   @Override
   public int getLevel() {
      return 0;
   }
}
