/*
 * Wraps one int, -1 by default, that getBytes appends after the inherited attribute bytes between
 * adjustBeforeSave and adjustAfterSave; clone copies the value explicitly.
 */
package app.attr;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import emo.doors.DoorData;
import emo.doors.DoorObject;

public class LevelAttr extends DoorObject {
  private int value = -1;
  public long getLongValue(int id) {
    return 0L;
  }

  public LevelAttr() {
  }

  public LevelAttr(int value) {
    this.value = value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  public Object clone() {
    LevelAttr obj = (LevelAttr)super.clone();
    obj.value = this.value;
    return obj;
  }

  public int getAttrType() {
    return 268435502;
  }

  public int getDoorsObjectType() {
    return 851968;
  }

  public int getInternalType() {
    return 851968;
  }

  public byte [] getBytes(DoorData obj, int ver) {
    adjustBeforeSave(obj, -1, -1);
    ByteWriter out = new ByteWriter();
    byte [] att = super.getBytes(obj, ver);
    if(att != null) {
      out.write(att);
    }
    // count-4 after reserve points at the four new bytes, so with 12 inherited bytes value lands
    // at offsets 12 to 15.
    out.reserve(4);
    BinaryCodec.writeInt(out.buf, out.count-4, value);
    adjustAfterSave(obj, -1, -1);
    return out.toByteArray();
  }
}
