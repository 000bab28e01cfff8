/*
 * Forms the base of nodes stored in a DoorData table. It keeps the owning document, the parent's
 * row handle (`index`), a revision copied from the parent and a kind tag. getParent reads column 0
 * of the parent's row. setParent fills the cached attribute tables that checkContent and
 * getCharCodes read, so it must run before them. notifyChange wraps a ChangeInfo in one
 * begin/record/end edit on the enclosing equation, and getBytes appends the kind after the base
 * bytes.
 */
package app.doc.group;

import emo.doors.AttrTable;
import emo.doors.ConfigStore;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.system.AppContext2;
import game.commonkit.ChartUtils;
import app.doc.util.EquationUtil;
import app.doc.equation.OperatorCodes;
import app.view2.PageView;
import app.view2.ViewItem;
import emo.doors.DoorsUtil;
import app.storage.ByteWriter;
import app.storage.BinaryCodec;

import java.util.ArrayList;

public abstract class NodeBase extends DoorObject implements ViewItem {
    /**
     * 当前对象所在的文档。
     */
    protected transient DoorData doc;

    /**
     * 父结点的句柄。
     */
    protected transient int index = -1;

    /**
     * Copied from the parent in GroupNode.setParent; fillChangeRecord sends it as change.size.
     */
    protected transient int revision;

    /**
     * 公式对象的种类标记。
     */
    protected int kind;

    /**
     * These four caches are filled by setParent and cleared by clone; until setParent runs they
     * are null.
     */
    transient AttrTable accessor;
    transient Document2 layoutHelper;
    transient DoorData fontRef;
    transient AttrTable metricsHelper;

    public void notifyChange(Object old, Object current, int col) {
        EquationObject document = (EquationObject) OperatorCodes.getEquation(this);
        document.beginEdit("改变类型");
        // The old and new values go into the record's removed and added fields, and the record is
        // logged inside one edit bracket.
        ChangeInfo change = new ChangeInfo((byte) 12);
        fillChangeRecord(col, change);
        change.removed = old;
        change.added = current;
        document.recordEdit((byte) 4, change);
        document.endEdit();
    }

    public void fillChangeRecord(int col, ChangeInfo change) {
        PageView c = OperatorCodes.getEquation(this);

        // The position is refreshed first so that the offset and length below reflect the column
        // given.
        refreshPosition(col);
        change.offset = getStartOffset();
        change.parent = getParent();
        change.size  = revision;
        // The parent must be a ContainerNode; the record points at the child index that holds this
        // node's start.
        change.index = ((ContainerNode)change.parent).indexOfOffset(change.offset);
        change.length = 1;
        change.extent = getLength();
        ((EquationObject)c).notifyUpdate(change);

        // Writes the node back into its own row after the update.
        doc.setValueAt(getHandle(), getRootCol(), this);
    }

    @Override
    public int setParent(int handler, int level) {
        AppContext2 appCnt = doc.getBinder().getApp();
        accessor = EquationUtil.resolveAttrTable(appCnt, doc);
        appCnt.begin();
        layoutHelper = ConfigStore.getConfig(doc.getBinder());
        fontRef = layoutHelper.lookupEntry(ChartUtils.getChartId(doc), doc.getLevel());
        metricsHelper = layoutHelper.getAttrTable();
        // A plain node uses exactly one level, and GroupNode.setParent adds up these counts.
        return 1;
    }

    @Override
    public DoorObject getDoorObject() {
        return this;
    }

    @Override
    public int getRevision() {
        return revision;
    }

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public LayoutCache getMetrics() {
        return (LayoutCache)getParent().getMetrics();
    }

    public void refreshPosition(int col) {
        applyAttribute(EquationUtil.resolveAttrTable(doc.getBinder().getApp(), doc), col, doc.getLevel(), doc.getLevel());
    }

    @Override
    final public ViewItem getParent() {
        return EquationUtil.getNode(doc, index, 0);
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public float getFloatAttr(int attrId) {
        return Float.NaN;
    }

    @Override
    public float getWeightAt(int index, int attrId) {
        return Float.NaN;
    }

    @Override
    public Object getSlotValue(int attrId) {
        return null;
    }

    @Override
    public int getMaxSizeAt(int index, int attrId) {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getFirstAttrId() {
        return EquationUtil.getAttr(this, -97);
    }

    @Override
    public int mapIndex(int index) {
        return getParent().mapIndex(index);
    }

    @Override
    public float getScaleByAttr(int attrId) {
        return getParent().getScaleByAttr(attrId);
    }

    @Override
    public DoorData getDoorData() {
        return doc;
    }

    @Override
    public void checkContent(int offset, int start, int end, ArrayList runs,
                            int runLen, ArrayList list, int[] index, boolean first) {
        if (EquationObject.editDepth > 0 && runs != null) {
            // During an edit, the node's current attribute key is copied and added to `runs`
            // before it is changed.
            runs.add(Integer.valueOf(AttrTable.copyAttr(accessor, metricsHelper, 268435504, getLevel(), doc.getLevel())));
        }
        int fontKey;
        if (first) {
            // With no list, the key is built by chaining setAttribute calls, each result feeding
            // the next; the first call's result is discarded. With a list, the entry at index[0]
            // is copied back instead.
            if (list == null) {
                accessor.setAttribute(268435504, getLevel(), 10, 106);
                fontKey = accessor.setAttribute(268435504, getLevel(), 10, 107);
                fontKey = accessor.setAttribute(268435504, fontKey, 10, -306);
                fontKey = accessor.setAttribute(268435504, fontKey, 10, -305);
            } else {
                fontKey = AttrTable.copyAttr(metricsHelper, accessor, 268435504, (Integer) list.get(index[0]), doc.getLevel());
            }

        } else {
            int defaultKey = EquationUtil.getAttr(this, 10);
            int preKey = -1;

            // A negative runLen means the preceding key comes from the list's first entry.
            if (runLen >= 0) {
                preKey = accessor.getInt(268435504, runLen, 10);
            } else {
                preKey = accessor.getInt(268435504, (Integer) list.get(0), 10);
            }

            // The character attributes of the node's default key and of the preceding key are
            // merged and registered as one set. That set becomes attribute 10 at this level.
            short[] fonts = DoorsUtil.combine(accessor.getAttrs(268435470, defaultKey),
                    accessor.getAttrs(268435470, preKey), true);
            int characterId = accessor.addAttrs(fonts, 268435470);

            fontKey = accessor.setAttribute(268435504, getLevel(), 10, characterId);
        }
        refreshPosition(fontKey);
        // During an edit each new key is saved to `list`; otherwise index[0] moves forward, so the
        // next call copies the next saved entry.
        if (EquationObject.editDepth > 0) {
            if (list != null) {
                list.add(Integer.valueOf(AttrTable.copyAttr(accessor, metricsHelper, 268435504, getLevel(), doc.getLevel())));
            }
        } else {
            index[0]++;
        }

        resetItem();
    }

    public short[] getCharCodes() {
        // Reads this level's attribute 10 and returns the character-attribute array it names;
        // accessor must be set.
        int key = accessor.getInt(268435504, getLevel(), 10);
        return accessor.getAttrs(268435470, key);
    }

    @Override
    public DoorsObject clone(DoorData sheet, int cloneSrc, DoorData cloneTarget, int col, int flags) {
        NodeBase node = (NodeBase) super.clone(sheet, cloneSrc, cloneTarget, col, flags);
        // The clone is bound to the target document with its caches cleared, so setParent must run
        // again before attribute use.
        node.doc = cloneTarget;
        node.accessor = null;
        node.layoutHelper = null;
        node.fontRef = null;
        node.metricsHelper = null;
        return node;
    }

    /** 将源文档中的对象粘贴到目标文档
     * @param src 源文档
     * @param dest  目标文档
     */
    @Override
    public void blend(DoorData src, int srcHander, DoorData dest, int destHander, int col, int type) {
        super.blend(src, srcHander, dest, destHander, col, type);
        this.doc = dest;
    }

    /** 序列化为字节数组 */
    @Override
    public byte[] getBytes(DoorData sheet, int type) {
        adjustBeforeSave(sheet, -1, -1);

        ByteWriter bb = new ByteWriter();
        byte[] bs = super.getBytes(sheet, type);
        if (bs != null) {
            bb.write(bs);
        }
        bb.reserve(4);
        // The kind is written as a 4-byte int into the space just reserved after the base bytes.
        BinaryCodec.writeInt(bb.buffer, bb.length-4, kind);

        adjustAfterSave(sheet, -1, -1);

        return bb.toByteArray();
    }

    @Override
    public void dispose() {
        // Only drops the document reference; subclasses clear their rows before calling this, as
        // GroupNode.dispose does.
        doc = null;
    }
}
