/*
 * Holds three runtime flags (changed, visible, enabled) alongside an attribute array inherited
 * from DoorObject, and handles that array when the object is saved, copied between documents or
 * removed. The array is read as triplets of shorts: an attribute code, then two shorts that
 * DoorsUtil.combine joins into one int value. The document-aware clone copies the array and
 * translates reference values for the target document, while apply releases those references and
 * strips the attributes.
 */
package app.attr;

import app.dalsavia.AppState;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;

public class FlagsAttr extends DoorObject implements JustSaver {
  /**
   * Transient, so Java serialization skips these flags and a deserialized object starts with the
   * defaults; justSave writes only the attribute array.
   */
  transient boolean changed;
  transient boolean visible = true;
  transient boolean enabled = true;

  /**
   * Returns 0 for every id.
   */
  public long getLongValue(int id) {
    return 0L;
  }

  public void setChanged(boolean changed) {
    this.changed = changed;
  }


  public void setVisible(boolean visible) {
    this.visible = visible;
  }


  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isChanged() {
    return changed;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public Object clone() {
    FlagsAttr obj = (FlagsAttr)super.clone();
    return obj;
  }

  public void justSave(AppState os, DoorData obj, int cid, int idx, boolean wrapper, int ver) {
    // When saving as a wrapper, null is passed in place of this object.
    os.markChanged(obj.getIndex(), cid, idx, wrapper ? null : this);
    DoorsUtil.saveAttributes(attributes, os, obj, wrapper, ver);

  }

  public DoorsObject clone(DoorData src, int srcIndex, DoorData tgt, int tgtIndex, int pasteType) {
    FlagsAttr obj = (FlagsAttr)clone();
    if (obj == null) {
      return null;
    }

    int atype = getAttrType();
    if (atype > 0) {
      AttrTable srcTable = src.getBinder().getAttrTable();
      AttrTable tgtTable = tgt.getBinder().getAttrTable();
      int level2 = AttrTable.copyAttr(srcTable, tgtTable, atype, getLevel(), pasteType);
      obj.updateLevel(srcTable, tgtTable, level2, pasteType, pasteType);
    }

    // The array is copied before any value is rewritten, so the source object's triplets are not
    // changed by the loop below.
    if (attributes != null) {
      obj.attributes = (short[])attributes.clone();
    }

    // Section type 3 returns the copy with its reference values left as they are.
    if (getSectionType(pasteType) == 3) {
      return obj;
    }

    if (attributes == null) {
      return obj;
    }

    int len = attributes.length;
    // Steps one triplet at a time; putInt writes the translated int back over slots i+1 and i+2 of
    // the copy.
    for (int i=0; i<len; i+=3) {
      short attr = attributes[i];
      int value = DoorsUtil.combine(attributes[i+1], attributes[i+2]);
      boolean hasID = DoorsUtil.getRefType(attr) > 0;
      if (DoorsUtil.isReference(attr) ||
          hasID ||
          attr == 16698) {
        // Code 32703 is translated only when isBit25(pasteType) is false; any other matching code
        // is always translated.
        if (attr == 32703) {
          if (!isBit25(pasteType)) {
            value = DoorsUtil.copyReference(attr, value, src, tgt, pasteType);
            DoorsUtil.putInt(obj.attributes, i+1, value);
          }
        }
        else {
          value = DoorsUtil.copyReference(attr, value, src, tgt, pasteType);
          DoorsUtil.putInt(obj.attributes, i+1, value);
        }
      }

    }

    return obj;
  }

  public void apply(DoorData doc, int sheetIndex, int pos) {
    if (getAttrType() > 0 && doc != null &&
        doc.getBinder() != null) {
      applyAttribute(doc.getBinder().getAttrTable(),  0, pos, pos);
    }

    if (attributes == null) {
      return;
    }

    int len = attributes.length;
    // The loop reads a snapshot because removeAttr replaces attributes on each pass, so indexes
    // and length must stay those of the original array.
    short[] tmp = (short[])attributes.clone();
    for (int i=0; i<len; i+=3) {
      short attr = tmp[i];
      if (attr==32703 && !isBit25(pos)) {
        continue;
      }
      if (DoorsUtil.isReference(attr)) {
        int rid = DoorsUtil.combine(tmp[i+1], tmp[i+2]);
        // A value equal to Integer.MAX_VALUE is not passed to removeReference.
        if (rid != Integer.MAX_VALUE) {
          DoorsUtil.removeReference(doc, rid, pos);
        }
      }
      int tagID = DoorsUtil.getRefType(attr);
      if (tagID > 0) {
        int rid = DoorsUtil.combine(tmp[i+1], tmp[i+2]);
        if (rid != Integer.MAX_VALUE) {
          DoorsUtil.releaseRef(doc, tagID, rid, pos);
        }
      }
      // Each triplet that reaches this line is removed; 32703 entries skipped above stay in the
      // array.
      attributes = DoorsUtil.removeAttr(attributes, attr);
    }
  }

  public int getDoorsObjectType() {
    return 196608;
  }

  public int getInternalType() {
    return 196608;
  }

  public int getAttrType() {
    return 268435492;
  }

  public byte [] getBytes(DoorData obj, int ver) {
    // The adjust calls wrap super.getBytes in this order, both with -1 for the two index
    // arguments.
    adjustBeforeSave(obj, -1, -1);
    byte [] att = super.getBytes(obj, ver);
    adjustAfterSave(obj, -1, -1);
    return att;
  }

}
