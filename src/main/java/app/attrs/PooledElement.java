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
     * start and end are offsets relative to the parent's start, stored as int.
     */
    protected int start,end;
    protected TextRun parent;
    private byte flags;

    @Override
    public CellRef getStyle() {
        return null;
    }
    /**
     * 获取元素类型
     * @return 90
     */
    @Override
    public short getType() {
        return 90;
    }

    @Override
    public long getWidth(DocumentModel dm) {
        // Width is end minus start. For example, start 3 and end 8 give a width of 5, independent
        // of the parent.
        return end-start;
    }
    // 获取正文中element的开始位置
    @Override
    public long getStart(DocumentModel model) {
        // Absolute position is the relative start plus the parent's start. For example, parent at
        // 100 and start 3 give 103. parent must be set; a recycled element has a null parent and
        // throws here.
        return start+this.parent.getStart(model);
    }

    @Override
    public long getEnd(DocumentModel model) {
        // Same rule as getStart. For example, parent at 100 and end 8 give 108.
        return end+this.parent.getStart(model);
    }

    @Override
    public short[] getKeys(DocumentModel model){
        return null;
    }

    @Override
    public short[] getValues(DocumentModel model) {
        return null;
    }

    @Override
    public int getIndex() {
        return -1;
    }

    @Override
    public void setSlot(int bark, DocumentModel model) {

    }

    public void setDepth(int pathdeep) {

    }

    public void write(RecordStream record) throws IOException {

    }

    @Override
    public String toString() {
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

    @Override
    public int getColumn(DocumentModel model) {
        return -1;
    }

    // 获取奇偶性
    @Override
    public byte getParity(DocumentModel model) {
        // 0 for an even flags value and 1 for an odd one. A negative odd byte gives -1 from %,
        // which is not 0, so the result is still 1. For example, -3 gives 1.
        return (flags % 2==0 ?(byte) 0:1);
    }

    @Override
    public byte getRaw(DocumentModel model) {
        return flags;
    }

    @Override
    public short[] getAll() {
        return null;
    }

    @Override
    public void setAll(short[] ints) {

    }

    /**
     * The long positions are narrowed to int, and values outside the int range wrap. Returns this
     * so the pool can allocate and initialize in one expression.
     */
    PooledElement init(TextRun parent, long start, long end, byte flag){
        this.parent = parent;
        this.start = (int)start;
        this.end = (int)end;
        this.flags = flag;
        return this;
    }

    /**
     * Elements come from the shared pool. Pair each obtain with recycle once the element is no
     * longer referenced, because the pool may hand it out again.
     */
    public static PooledElement obtain(TextRun parent, long start, long end, byte flag){
        return ElementPool.getInstance().obtain(parent,start,end,flag);
    }

    public static void recycle(PooledElement pe){
        ElementPool.getInstance().recycle(pe);
    }

    /**
     * Discards the pool and every element held in it. Later obtain calls allocate new elements in
     * a fresh pool.
     */
    public static void releaseAll() {
        ElementPool.getInstance().clear();
    }

    @Override
    public void finalize() throws Throwable {

    }

    // 以下方法针对PooledElement不适用，不做真实的实现
    @Override
    public String describe() {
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

    @Override
    public long getCount(DocumentModel model) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getOffset(DocumentModel model, long position) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DoorData getBounds(DocumentModel model) {
        throw new UnsupportedOperationException();
    }

    @Override
    public TextRun getSibling(DocumentModel model, long position){
        throw new UnsupportedOperationException();
    }

    @Override
    public long getLength(DocumentModel model) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getPosition(DocumentModel model, long position) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getSpan(DocumentModel model, long kind) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getTotal(DocumentModel model) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset(DocumentModel dm){

    }

}
