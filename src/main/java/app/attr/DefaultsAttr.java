/*
 * Has no payload of its own; it saves only the inherited attribute bytes and, after opening, drops
 * attribute entries whose stored values fall outside the kept range.
 */
package app.attr;

import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;

public class DefaultsAttr extends DoorObject {
  public long getLongValue(int id) {
    return 0L;
  }


  public Object clone() {
    DefaultsAttr obj = (DefaultsAttr)super.clone();
    return obj;
  }

  public int getAttrType() {
    return 268435493;
  }

  public int getDoorsObjectType() {
    return 0x00040000;
  }

  public int getInternalType() {
    return 0x00040000;
  }

  /**
   * Codes 0x3F56 and 0x3F55 (16214, 16213) are removed when their value is zero or below, while
   * 0x3F53 and 0x3F54 (16211, 16212) are removed only when negative, so a zero there survives.
   */
  public void adjustAfterOpen(DoorData obj, int ver, int level) {
    super.adjustAfterOpen(obj, ver, level);
    if (DoorsUtil.getValue(attributes, 0x3F56) <= 0) {
      attributes = DoorsUtil.removeAttr(attributes, 16214);
    }
    if (DoorsUtil.getValue(attributes, 0x3F55) <= 0) {
      attributes = DoorsUtil.removeAttr(attributes, 16213);
    }
    if (DoorsUtil.getValue(attributes, 0x3F53) < 0) {
      attributes = DoorsUtil.removeAttr(attributes, 16211);
    }
    if (DoorsUtil.getValue(attributes, 0x3F54) < 0) {
      attributes = DoorsUtil.removeAttr(attributes, 16212);
    }

  }

  public byte [] getBytes(DoorData obj, int ver) {
    adjustBeforeSave(obj, -1, -1);
    byte [] att = super.getBytes(obj, ver);
    adjustAfterSave(obj, -1, -1);
    return att;
  }
}
