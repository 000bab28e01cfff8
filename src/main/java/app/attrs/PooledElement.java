/*
 * Represents a lightweight TextRun whose start and end are offsets from its parent run, so
 * absolute positions are computed on each call by adding the parent's start. Instances come from
 * and return to the shared ElementPool through obtain, recycle and releaseAll, and init rewrites
 * every field on reuse. Most interface methods forward to a local method: some return fixed values
 * such as null, -1, 90 or 5, some do nothing, and the rest throw UnsupportedOperationException.
 */
package app.attrs;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.dalsavia.RecordStream;
import emo.doors.DoorData;
import emo.system.ErrorLog;
import java.io.IOException;

/**
 *  可由对象池复用的元素，位置相对于父元素
 *  */
public class PooledElement implements TextRun {

    /**
     * Stored as int although init receives long; values outside the int range are truncated by the
     * cast.
     */
    protected int start,end;
    /**
     * Set by init and cleared by the pool on recycle, so a recycled element has no parent until it
     * is obtained again.
     */
    protected TextRun parent;
    private byte flags;

    public CellRef getStyle() {
        return null;
    }
    /**
     * 获取元素类型
     * @return 90
     */
    public short getType() {
        return 90;
    }

    /**
     * Width needs no parent: start 3 and end 8 give 5.
     */
    public long getWidth(DocumentModel dm) {
        return end-start;
    }
    // 获取正文中element的开始位置
    @Override
    public long getStart(DocumentModel model) {
        // Adds the parent's absolute start: a parent at 100 and a start of 3 give 103. parent must
        // be set, so calling this after recycle throws NullPointerException.
        return start+this.parent.getStart(model);
    }

    @Override
    public long getEnd(DocumentModel model) {
        return end+this.parent.getStart(model);
    }

    public short[] getKeys(DocumentModel model){
        return null;
    }

    public short[] getValues(DocumentModel model) {
        return null;
    }

    public int getIndex() {
        return -1;
    }

    public void setSlot(int bark, DocumentModel model) {

    }

    public void setDepth(int pathdeep) {

    }

    public void write(RecordStream record) throws IOException {

    }

    @Override
    public String toString() {
        // Builds text like "[3-1- 8;parent ]" from start, flags, end and the parent's own
        // toString; any exception is logged and an empty string is returned.
        try {
            StringBuilder sb = new StringBuilder("[");
            sb.append(start);
            sb.append("-");
            sb.append(flags);
            sb.append("- ");
            sb.append(end);
            sb.append(";");
            sb.append(parent);
            sb.append(" ]");
            return sb.toString();
        } catch (Exception ex) {
            ErrorLog.log(ex);
            return "";
        }
    }

    public int getColumn(DocumentModel model) {
        return -1;
    }

    // 获取奇偶性
    public byte getParity(DocumentModel model) {
        // Uses Java's remainder, so a negative odd flag such as -3 gives -1, which is not 0 and
        // still yields 1.
        return (flags % 2==0 ?(byte) 0:1);
    }

    public byte getRaw(DocumentModel model) {
        return flags;
    }

    public short[] getAll() {
        return null;
    }

    public void setAll(short[] ints) {

    }

    /**
     * Package-private, so only the pool and this package can re-point an element; it returns this
     * so the pool can create and initialise an element in one expression.
     */
    PooledElement init(TextRun parent, long start, long end, byte flag){
        this.parent = parent;
        this.start = (int)start;
        this.end = (int)end;
        this.flags = flag;
        return this;
    }

    /**
     * Delegates to the singleton pool and creates that pool if it does not exist yet.
     */
    public static PooledElement obtain(TextRun parent, long start, long end, byte flag){
        return ElementPool.getInstance().obtain(parent,start,end,flag);
    }

    public static void recycle(PooledElement pe){
        ElementPool.getInstance().recycle(pe);
    }

    /**
     * After this call the pool drops its list and its instance; the next obtain or recycle goes
     * through a new pool.
     */
    public static void releaseAll() {
        ElementPool.getInstance().clear();
    }

    @Override
    public void finalize() throws Throwable {

    }

    // 以下方法针对PooledElement不适用，不做真实的实现
    public String describe() {
        // describe backs getText, so getText also throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public byte getKind(DocumentModel model) {
        return 5;
    }

    @Override
    public TextRun getChild(DocumentModel model, long index) {
        throw new UnsupportedOperationException();
    }

    public long getCount(DocumentModel model) {
        throw new UnsupportedOperationException();
    }

    public long getOffset(DocumentModel model, long position) {
        throw new UnsupportedOperationException();
    }

    public DoorData getBounds(DocumentModel model) {
        throw new UnsupportedOperationException();
    }

    public TextRun getSibling(DocumentModel model, long position){
        throw new UnsupportedOperationException();
    }

    @Override
    public long getFirstRow(DocumentModel model) {
        throw new UnsupportedOperationException();
    }

    public long getPosition(DocumentModel model, long position) {
        throw new UnsupportedOperationException();
    }

    public long getSpan(DocumentModel model, long kind) {
        throw new UnsupportedOperationException();
    }

    public long getTotal(DocumentModel model) {
        throw new UnsupportedOperationException();
    }

    public void reset(DocumentModel dm){

    }

    @Override
    public void onAttach(DocumentModel doc) {
        // reset does nothing here, so attaching an element changes no state.
        reset(doc);
    }

    @Override
    public long getStartPosition(DocumentModel doc) {
        return getStart(doc);
    }

    @Override
    public long getEndPosition(DocumentModel doc) {
        return getEnd(doc);
    }

    @Override
    public CellRef asCursor() {
        return getStyle();
    }

    @Override
    public void setPosition(int attrIndex, DocumentModel doc) {
        setSlot(attrIndex, doc);
    }

    @Override
    public int getCachedAttr() {
        return getIndex();
    }

    @Override
    public short getSubType() {
        return getType();
    }

    @Override
    public long getSpanLength(DocumentModel doc) {
        return getWidth(doc);
    }

    @Override
    public int getSizeAt(DocumentModel doc) {
        return getColumn(doc);
    }

    @Override
    public byte getTypeCode(DocumentModel doc) {
        // getTypeCode reports parity (0 or 1), while getDefaultTypeCode below returns the raw flag
        // byte.
        return getParity(doc);
    }

    @Override
    public byte getDefaultTypeCode(DocumentModel doc) {
        return getRaw(doc);
    }

    @Override
    public short[] getAttrs() {
        return getAll();
    }

    @Override
    public void setAttrs(short[] attrs) {
        setAll(attrs);
    }

    @Override
    public String getText() {
        return describe();
    }

    @Override
    public byte getDepth(DocumentModel doc) {
        return getKind(doc);
    }

    @Override
    public TextRun getSpanAt(DocumentModel doc, long offset) {
        // Forwarded to getChild, which throws; the navigation methods below that forward to an
        // unsupported method throw the same way.
        return getChild(doc, offset);
    }

    @Override
    public long getRangeKey(DocumentModel doc) {
        return getCount(doc);
    }

    @Override
    public long findIndexAt(DocumentModel doc, long offset) {
        return getOffset(doc, offset);
    }

    @Override
    public TextRun getElementAt(DocumentModel doc, long index) {
        return getSibling(doc, index);
    }

    @Override
    public DoorData getOwnerSheet(DocumentModel doc) {
        return getBounds(doc);
    }

    @Override
    public long nextIndex(DocumentModel doc, long index) {
        return getPosition(doc, index);
    }

    @Override
    public long getLastIndex(DocumentModel doc) {
        return getTotal(doc);
    }

    @Override
    public long prevIndex(DocumentModel doc, long index) {
        return getSpan(doc, index);
    }

    @Override
    public short[] getStyleAttrs(DocumentModel doc) {
        return getKeys(doc);
    }

    @Override
    public short[] getMergedAttrs(DocumentModel doc) {
        return getValues(doc);
    }
}
