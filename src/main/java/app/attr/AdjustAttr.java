/*
 * Keeps one int next to the attribute triples inherited from DoorObject, writes it after the
 * inherited bytes on save, and on apply releases references stored under four attribute codes.
 * getBytes wraps its work in adjustBeforeSave and adjustAfterSave, so the inherited bytes come
 * from the adjusted state. applyAdjustments runs the inherited apply first and then walks the
 * remaining triples.
 */
package app.attr;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;

public class AdjustAttr extends DoorObject {
  private int value;
  
  public AdjustAttr() {
  }
  
  public AdjustAttr(int value) {
    this.value = value;
  }
  
  /**
   * @param value the value to set
   */
  public void setValue(int value) {
    this.value = value;
  }

  /**
   * @return the value
   */
  public int getValue() {
    return value;
  }

  public Object clone() {
    AdjustAttr obj = (AdjustAttr)super.clone();
    obj.value = this.value;
    return obj;
  }
  
  public long getLongValue(int id) {
    return 0L;
  }

  @Override
  public int getAttrType() {
    return 268435500;
  }

  @Override
  public int getDoorsObjectType() {
    return 720896;
  }

  @Override
  public int getInternalType() {
    return 720896;
  }
  
  /**
   * With 10 inherited bytes, reserve grows the buffer to 14 and writeInt puts value at offsets 10
   * to 13, so value is always the last four bytes.
   */
  public byte [] getBytes(DoorData obj, int ver) {
    adjustBeforeSave(obj, -1, -1);
    ByteWriter out = new ByteWriter();
    byte [] att = super.getBytes(obj, ver);
    if(att != null) {
      out.write(att);
    }
    out.reserve(4);
    BinaryCodec.writeInt(out.buf, out.count-4, value);
    adjustAfterSave(obj, -1, -1);
    return out.toByteArray();
  }

  public void applyAdjustments(DoorData doc, int sheetIndex, int pos, int value2) {
    super.apply(doc, pos, value2);
    if (attributes == null) {
      return;
    }

    int len = attributes.length;
    // Triples are a code at i plus two shorts at i+1 and i+2 that combine into one int, hence the
    // step of 3.
    for (int i = 0; i < len; i+=3) {
      short attr = attributes[i];
      // A result of Integer.MAX_VALUE means no id, and nothing is released; only codes 16236 to
      // 16239 release, all through the same call.
      int rid = CommonKit.read(doc, sheetIndex, 196608, 16210);
      if (rid!=Integer.MAX_VALUE &&
          attr == 16236) {
 	DoorsUtil.releaseRef(doc, rid, DoorsUtil.combine(attributes[i+1], attributes[i+2]), value2);
      } else if (rid!=Integer.MAX_VALUE && attr == 16237) {
        DoorsUtil.releaseRef(doc, rid, DoorsUtil.combine(attributes[i+1], attributes[i+2]), value2);
      }else if(rid!=Integer.MAX_VALUE && attr== 16238){
        DoorsUtil.releaseRef(doc, rid, DoorsUtil.combine(attributes[i+1], attributes[i+2]), value2);
      }else if(rid!=Integer.MAX_VALUE && attr== 16239){
        DoorsUtil.releaseRef(doc, rid, DoorsUtil.combine(attributes[i+1], attributes[i+2]), value2);
      }
    }
  }

}
