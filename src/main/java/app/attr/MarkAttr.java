/*
 * Carries no value of its own, only fixed type codes: clone returns the inherited copy, and
 * getBytes returns the inherited attribute bytes built between adjustBeforeSave and
 * adjustAfterSave.
 */
package app.attr;

import emo.doors.DoorData;
import emo.doors.DoorObject;

public class MarkAttr extends DoorObject {
  public long getLongValue(int id) {
    return 0L;
  }


  public Object clone() {
    MarkAttr obj = (MarkAttr)super.clone();
    return obj;
  }

  public int getAttrType() {
    return 268435497;
  }

  public int getDoorsObjectType() {
    return 0x00070000;
  }

  public int getInternalType() {
    return 0x00070000;
  }

  public byte [] getBytes(DoorData obj, int ver) {
    adjustBeforeSave(obj, -1, -1);
    byte [] att = super.getBytes(obj, ver);
    adjustAfterSave(obj, -1, -1);
    return att;
  }
}
