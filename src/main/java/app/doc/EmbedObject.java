/*
 * A picture object that also carries an optional remark string. getBytes writes the parent's bytes
 * and then the encoded remark when one is set, between adjustBeforeSave and adjustAfterSave calls
 * that get -1 offsets. Both type getters return the same code.
 */
package app.doc;

import app.format2.PictureObject;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import emo.doors.DoorData;
import emo.system.AppContext2;

public class EmbedObject extends PictureObject {

    private String remark;

    public EmbedObject() {
    }

    public EmbedObject(AppContext2 l, String url) {
        super(l, url);
    }

    public EmbedObject(AppContext2 l, String url, String n) {
        super(l, url);
        this.remark = n;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String n) {
        this.remark = n;
    }

    /**
     * Overrides the parent with no effect-reset work.
     */
    @Override
    public void resetEffects() {
    }

    @Override
    public byte[] getBytes(DoorData doc, int objpos) {
        int fOffset = -1;
        int pOffset = -1;
        adjustBeforeSave(doc, fOffset, pOffset);
        ByteWriter b = new ByteWriter();
        byte[] b1 = super.getBytes(doc, objpos);
        if (b1 != null) {
            b.write(b1);
        }
        // With no remark, only the parent's bytes (if any) are written.
        if (this.remark != null) {
            b.write(BinaryCodec.encodeString(this.remark));
        }
        adjustAfterSave(doc, fOffset, pOffset);
        return b.toByteArray();
    }

    @Override
    public int getInternalType() {
        return 1720320;
    }

    @Override
    public int getDoorsObjectType() {
        return 1720320;
    }
}
