/*
 * Represents one line of a table shape as an ordered list of TableSegment children built from
 * sheet cells. Its index is its position in the owner's shape list, and that index is the fixed
 * coordinate for every sheet lookup. collectCells and collectCellsPlain walk the other coordinate
 * from getIndex3 to getRows, adding segments and collapsing empty positions. Geometry is derived
 * from the owner's row heights and the first or last child's range, and the offset is cached as
 * sheet attribute 16265. replaceChildren keeps each child's sub-index in step with its list
 * position and records undo and change events.
 */
package app.sheet.edit4;

import game.commonkit.DlgUtility;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetModel2;

import app.commands.CellMoveAction;
import app.commands.PropertyChangeAction;
import app.sheet.style.StyleUtil;
import app.style2.CellLookup;
import app.border2.TableHelper;
import app.attrs.RowSpanElement;
import app.layout.page.ContainerNode;
import app.layout.page.LineStyle;
import app.layout.page.PageLayout;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;

import java.util.ArrayList;

/**
 * 表格文本内容行的实现类，子项为文本段落。
 */
public class CellRun implements ContainerNode {
    
    /**
     * Parent table; the index, row heights and column counts are all read from it.
     */
    private ShapeNode owner;
    /**
     * Children in position order, each a PageLayout; the binary searches below rely on that order,
     * and both collect methods append to it without clearing.
     */
    private ArrayList entries;
    private LineStyle format;
    
    /**
     * @param shape 所在的表格
     */
    public CellRun(ShapeNode shape) {
        this.owner = shape;
        this.entries = new ArrayList(1);
        // Created after owner is set, because CellFormat's constructor immediately asks this node
        // for its sheet index and document.
        this.format = new CellFormat(this);
    }
    
    /**
     * 获取父节点
     * @return 表格
     */
    @Override
    public PageNode getParentNode() {
        return owner;
    }
    
    /**
     * 获取文档对象
     * @return 文档
     */
    @Override
    public DocumentModel getDocument() {
        return owner.getDocument();
    }
    
    /**
     * 设置索引号，此实现不做任何处理
     * @param index 索引号
     */
    @Override
    public void setIndex(int index) {
    }
    
    /**
     * 获取索引号
     * @return 索引号
     */
    @Override
    public int getIndex() {
        // The index is not stored; it is the position in the owner's shape list, or -1 if this
        // node is absent, which is why setIndex ignores its argument.
        int count = owner.getShapes().indexOf(this);
        return count;
    }
    
    /**
     * 获取在父节点中的位置
     * @return 位置
     */
    @Override
    public int getPosition() {
        return owner.getShapes().indexOf(this);
    }
    
    /**
     * 获取可视的文本段落
     * @return 文本段落
     */
    @Override
    public ArrayList getVisibleItems() {
        // Uses the findDoorAt lookup, and empty positions are removed because selected is false.
        return collectCellsPlain(false);
    }
    
    /**
	 * 获取所有的子项文本段落
	 * @return 文本段落
	 */
	@Override
	public ArrayList getAllItems() {
	    // Uses the getCommentAt lookup; returns null when a cell object fails hasEmptyCell.
	    return collectCells(false);
	}
	
	//构造文本段落并加入子项列表，遇到无法处理的单元格对象时返回 null
	public ArrayList collectCells(boolean selected) {
        // Scans from the first to the last position holding content, with idx as the fixed
        // coordinate.
        int row = getIndex3();
        int last = getRows();
        DocumentModel doc = getDocument();
        int sidx = getSheetIndex();
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sidx);
        int idx = getIndex();
        int cur = 0;
        while (row <= last) {
            // A non-null range means this position belongs to a range that may span several
            // positions.
            CellRange range = StyleUtil.getCommentAt(sheet, idx, row);
            if (range != null) {
                int sheetIdx = range.getSheetIndex();
                Object obj = null;
                CellRange copy;
                // When the range's sheet index equals this node's index, the range is cloned and
                // its cell object fetched. Otherwise a range rebuilt on this index with the same
                // start and end rows is used, with no cell object.
                if (getIndex() == sheetIdx) {
                    copy = (CellRange) range.clone();
                    obj = TableHelper.getCellObject(sheet, sheetIdx, row);
                }
                else {
                    copy = new CellRange(getIndex(), range.getStartRow(), idx, range.getEndRow());
                }
                TableSegment item = new TableSegment(this, copy, obj, cur, true);
                entries.add(item);
                cur++;
            }
            else {
                CellRange rng = new CellRange(idx, row, idx, row);
                Object c = TableHelper.getCellObject(sheet, idx, row);
                if (c != null) {
                    // A cell object that is not a RowSpanElement, or one whose span has a missing
                    // value, aborts with null; segments added before that stay in entries.
                    if (hasEmptyCell(doc, sheet, c)) {
                        return null;
                    }
                    TableSegment item = new TableSegment(this, rng, c, cur, true);
                    entries.add(item);
                    cur++;
                }
                else {
                    if (selected) {
                        TableSegment item = new TableSegment(this, rng, c, cur, true);
                        entries.add(item);
                        cur++;
                    }
                    else {
                        // An empty position that is not kept for a selection is removed via
                        // shiftRange. row and last step back so the position now holding the
                        // shifted content is checked next and the end moves in by one.
                        RangeEditor.shiftRange(doc, sidx, rng, true);
                        row--;
                        last--;
                    }
                }
            }
            // Jumps past the rest of a multi-position range: a range of 3 rows found at position 2
            // moves the scan to 5.
            if ((range != null) && (range.getRowCount() > 1)) {
                row += range.getRowCount() - 1;
            }
            row++;
        }
        return entries;
    }
	
	/**
	 * Same scan as collectCells, except ranges come from TableHelper.findDoorAt and segments are
	 * built without the trailing true argument.
	 */
	public ArrayList collectCellsPlain(boolean selected) {
	    int row = getIndex3();
        int last = getRows();
        DocumentModel doc = getDocument();
        int sidx = getSheetIndex();
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sidx);
        int idx = getIndex();
        int count = 0;
        while (row <= last) {
            CellRange range = TableHelper.findDoorAt(sheet, idx, row);
            if (range != null) {
                int sheetIdx = range.getSheetIndex();
                Object obj = null;
                CellRange copy;
                if (getIndex() == sheetIdx) {
                    copy = (CellRange) range.clone();
                    obj = TableHelper.getCellObject(sheet, sheetIdx, row);
                }
                else {
                    copy = new CellRange(getIndex(), range.getStartRow(), idx, range.getEndRow());
                }
                TableSegment item = new TableSegment(this, copy, obj, count);
                entries.add(item);
                count++;
            }
            else {
                CellRange rng = new CellRange(idx, row, idx, row);
                Object c = TableHelper.getCellObject(sheet, idx, row);
                if (c != null) {
                    if (hasEmptyCell(doc, sheet, c)) {
                        return null;
                    }
                    TableSegment item = new TableSegment(this, rng, c, count);
                    entries.add(item);
                    count++;
                }
                else {
                    if (selected) {
                        TableSegment item = new TableSegment(this, rng, c, count);
                        entries.add(item);
                        count++;
                    }
                    else {
                        RangeEditor.shiftRange(doc, sidx, rng, true);
                        row--;
                        last--;
                    }
                }
            }
            if ((range != null) && (range.getRowCount() > 1)) {
                row += range.getRowCount() - 1;
            }
            row++;
        }
        return entries;
	}
	
	/**
	 * Returns true for any object that is not a RowSpanElement. For a RowSpanElement it checks
	 * column 0 of the sheet's DoorData from the start row up to but excluding the end row; start 4
	 * and end 7 tests 4, 5 and 6, and any null value makes it true.
	 */
	private boolean hasEmptyCell(DocumentModel doc, SheetModel2 sheet, Object c) {
	    if (c instanceof RowSpanElement) {
            RowSpanElement ele = (RowSpanElement) c;
            int sr = ele.getStartRow(doc);
            int er = ele.getEndRow(doc);
            DoorData data = sheet.getDoorData();
            for (int i = sr; i < er; i++) {
                if (CellLookup.getValueAt(data, i, 0) == null) {
                    return true;
                }
            }
            return false;
	    }
	    return true;
	}
	
	/**
	 * 获取文本段落集合
	 * @return 文本段落
	 */
	@Override
	public ArrayList getItems() {
	    return entries;
	}
	
	/**
		 * 返回表格的文本格式
		 * @return 格式
		 */
	@Override
	public LineStyle getFormat() {
	    return format;
	}
	
	/**
	 * 获取子节点
	 * @param idx 索引号
	 * @return 子节点
	 */
	@Override
	public PageLayout getChild(int idx) {
	    // Out-of-range indices, including -1 from an empty list, return null instead of throwing.
	    return (idx >= 0 && idx < entries.size() ? (PageLayout) entries.get(idx) : null);
	}
	
	/**
	 * 获取工作表索引
	 * @return
	 */
	@Override
	public int getSheetIndex() {
	    return owner.getSheetIndex();
	}
	
	/**
	 * 获取表格列的数量
	 * @return
	 */
	@Override
	public int getColumnCount() {
	    // A line always reports a single column.
	    return 1;
	}
	
	/**
	 * 获取所有文本段的表格范围
	 * @return
	 */
	@Override
	public CellRange getDoor() {
	    // Needs at least one child: with an empty list getChild returns null and the getRange call
	    // throws.
	    int sheetIdx = getIndex();
	    int first = getChild(0).getRange().getStartRow();
	    int end = getChild(getEntryCount() - 1).getRange().getEndRow();
	    return new CellRange(sheetIdx, first, sheetIdx, end);
	}
	
	/**
	 * 返回第一个有内容的列
	 * @return
	 */
	@Override
	public int getIndex3() {
	    // A position counts as content when it has a cell object or a selected range, looked up
	    // with this node's index as the row. With no content it returns count - 1.
	    int count = owner.getColumnCount();
	    DocumentModel doc = getDocument();
	    int sidx = getSheetIndex();
	    int row = getIndex();
	    for (int i = 0; i < count; i++) {
	        CellRange rge = RangeEditor.findSelectedObject(doc, sidx, row, i);
	        Object obj = RangeEditor.getCellObject(doc, sidx, row, i);
	        if ((obj != null) || (rge != null)) {
	            return i;
	        }
	    }
	    return count - 1;
	}
	
	/**
	 * 返回最后一个有内容的列
	 * @return
	 */
	@Override
	public int getRows() {
	    // Mirror of getIndex3 scanning downward; with no content it returns 0, so the collect
	    // loops do nothing when the owner has more than one column.
	    int count = owner.getColumnCount();
	    DocumentModel doc = getDocument();
	    int sidx = getSheetIndex();
	    int row = getIndex();
	    for (int i = count - 1; i >= 0; i--) {
	        CellRange rge = RangeEditor.findSelectedObject(doc, sidx, row, i);
	        Object obj = RangeEditor.getCellObject(doc, sidx, row, i);
	        if ((obj != null) || (rge != null)) {
	            return i;
	        }
	    }
	    return 0;
	}
	
	/**
	 * 获取起始列
	 * @return
	 */
	@Override
	public int getColumns() {
	    return getIndex3();
	}
	
	/**
	 * 获取末端多余的列的数量
	 * @return 多余列的数量
	 */
	@Override
	public int getSpan() {
	    // Counts positions after the last one with content: 5 columns with content ending at 2
	    // gives 5 - 2 - 1 = 2.
	    return owner.getColumnCount() - getRows() - 1;
	}
	
	/**
	 * 获取起始行之前所有行的高度之和
	 * @return
	 */
	@Override
	public float getScale() {
	    // Sums the owner's row heights above the first child's start row; requires at least one
	    // child.
	    int row = getChild(0).getRange().getStartRow();
	    float y = 0;
	    for (int i = 0; i < row; i++) {
	        y += owner.getRowHeight(i);
	    }
	    return y;
	}
	
	/**
	 * 获取文本段落的偏移值，未保存时按起始行之前的行高计算并保存
	 * @return
	 */
	@Override
	public float getOffset() {
	    SheetModel2 sheet = TableHelper.getSheetAt(getDocument(), getSheetIndex());
	    ShapeNode shape = owner;
	    int idx = getIndex();
        // Attribute 16265 at this node's index caches the offset.
        int val = sheet.getRowCellAttribute(idx, 16265);
        int startRow = getChild(0).getRange().getStartRow();
        float offset = 0;
        // A first child starting at row 0 yields 0, whatever is stored.
        if (startRow > 0) {
            if (DoorsUtil.isValid(val) && (val > 0)) {
                // In inch mode the stored integer is read as thousandths; otherwise it is decoded
                // first.
                if (shape.getSettings().isInch()) {
                    offset = val / 1000f;
                }
                else {
                    offset = DlgUtility.decodeLength(val) / 1000f;
                }
            }
            else {
                if (shape.getSettings().isInch()) {
                    float y = 0;
                    for (int i = 0; i < startRow; i++) {
                        y += shape.getRowHeight(i);
                    }
                    // With nothing valid stored, inch mode computes a percentage of the shape
                    // height: rows of height 20 and 30 above start row 2 in a shape of height 200
                    // give 50 * 100 / 200 = 25.
                    offset = y * 100 / shape.getHeight();
                    // Caching through setOffset means this read can write the sheet and, while
                    // recording, fire a PropertyChangeAction.
                    setOffset(offset);
                }
                else {
                    float oy = 0;
                    for (int i = 0; i < startRow; i++) {
                        oy += shape.getRowHeight(i);
                    }
                    offset = oy;
                    setOffset(offset);
                }
            }
        }
	    return offset;
	}
	
	/**
	 * Reads the stored offset like getOffset but never computes or saves one. When the stored
	 * value is invalid or not positive, that raw integer is returned as a float, and setOffset
	 * compares against it.
	 */
	public float getCurrentOffset() {
	    SheetModel2 sheet = TableHelper.getSheetAt(getDocument(), getSheetIndex());
	    ShapeNode shape = owner;
	    int idx = getIndex();
        int val = sheet.getRowCellAttribute(idx, 16265);
        int startRow = getChild(0).getRange().getStartRow();
        float offset = 0;
        if (startRow > 0) {
            if (DoorsUtil.isValid(val) && (val > 0)) {
                if (shape.getSettings().isInch()) {
                    offset = val / 1000f;
                }
                else {
                    offset = DlgUtility.decodeLength(val) / 1000f;
                }
            }
            else {
                offset = val;
            }
        }
	    return offset;
	}
	
	/**
	 * 获取末端多余行的高度之和
	 * @return
	 */
	@Override
	public float getEndOffset() {
	    // Sums the heights of the last getSpan() rows of the owner, counting back from
	    // getRowCount() - 1; a span of 2 with 5 rows adds rows 4 and 3.
	    int count = getSpan();
	    int total = owner.getRowCount();
	    float offset = 0;
	    for (int i = 0; i < count; i++) {
	        offset += owner.getRowHeight(total - 1 - i);
	    }
	    return offset;
	}
	
	/**
	 * 设置文本段落的偏移值
	 * @param value 偏移值
	 */
	@Override
	public void setOffset(float value) {
	    // Returns early when the new value equals what is stored, so no action is fired.
	    if (getCurrentOffset() == value) {
            return;
        }
	    int idx = getIndex();
        SheetModel2 sheet = TableHelper.getSheetAt(getDocument(), getSheetIndex());
        ShapeNode shape = owner;
        if (getDocument().isRecording()) {
            // The old offset is recorded under key 100007 before the write.
            PropertyChangeAction action = new PropertyChangeAction(this, getCurrentOffset(), 100007);
            getDocument().fireCommand(action);
        }
        if (shape.getSettings().isInch()) {
            // Inch mode truncates value * 1000 directly, while the other branch rounds to a
            // thousandth first; both write attribute 16265 with a trailing 0.
            RangeEditor.setColumnAttributeRange(sheet, idx, 16265, (int) (value * 1000f), 0);
        }
        else {
            RangeEditor.setColumnAttributeRange(sheet, idx, 16265, (int) (TableHelper.roundToThousandth(value) * 1000f),
                    0);
        }
	}
	
	/**
	 * 获取段落的开始时间
	 * @return
	 */
	@Override
	public long getStartTime() {
	    PageLayout child = getChild(0);
	    if (child != null) {
	        // Start and end come from the first and last child; with no children both are -1.
	        return child.getStartPos();
	    }
	    return -1;
	}
	
	/**
	 * 获取段落的结束时间
	 * @return
	 */
	@Override
	public long getEndTime() {
	    PageLayout child = getChild(getEntryCount() - 1);
	    if (child != null) {
	        return child.getEndPos();
	    }
	    return -1;
	}
	
	/**
	 * 判断是否是列表中的最后一个
	 * @return 如果是，返回真，表示是最后一个
	 */
	@Override
	public boolean isFull() {
	    // True only for the node at position getRowsSize() - 1 of the owner.
	    if (owner.getRowsSize() - 1 == getIndex()) {
            return true;
        }
	    return false;
	}

    /**
     * 获得文档节点的开始位置
     * @return
     */
    @Override
    public float getX() {
        return 0;
    }
    
    /**
     * 获得文档节点的顶部位置
     * @return
     */
    @Override
    public float getY() {
        return 0;
    }
    
    /**
     * 获取行中子项文本段落的个数
     * @return 文本段落的个数
     */
    @Override
    public int getEntryCount() {
        return entries.size();
    }
    
    /**
     * 检查时间的可包含性
     * @param time 时间
     * @return 如果包含，则返回真
     */
    @Override
    public boolean containsTime(long time) {
        // The interval is half-open: a time equal to getEndTime is not contained.
        if ((time >= getStartTime()) && (time < getEndTime())) {
            return true;
        }
        return false;
    }
    
    /**
     * 在指定的位置中替换数量为 size 的子节点
     * @param doc 文档节点
     * @param offset 起始位置
     * @param size 替换多少项
     * @param children 新的节点对象
     * @param remove 记录变化的事件
     * @param append 撤销记录所用的事件
     */
    @Override
    public void replaceChildren(DocumentModel doc, int offset, int size, PageNode[] children, TextEvent remove, TextEvent append) {
        PageNode[] children2 = null;
        // Removal runs before insertion, so offset names the same list position for both.
        if (size > 0) {
            children2 = new PageNode[size];
            // Removed children are captured only when recording with an append event; otherwise
            // children2 stays an array of nulls and is passed on as such.
            if (doc.isRecording() && append != null) {
                for (int i = 0; i < size; i++) {
                    children2[i] = getChild(offset + i);
                }
                doc.fireCommand(new CellMoveAction(this, offset, children2, false, 3, append));
            }
            int start = offset + size;
            int count = getEntryCount();
            // Children after the removed block get their sub-index lowered by size, computed from
            // each child's own getIndex, before the block is removed.
            for (int i = start; i < count; i++) {
                PageLayout paragraph = getChild(i);
                paragraph.setSubIndex(paragraph.getIndex() - size);
            }
            for (int i = 0; i < size; i++) {
                entries.remove(offset);
            }
        }
        if ((children != null) && (children.length > 0)) {
            if (doc.isRecording() && append != null) {
                doc.fireCommand(new CellMoveAction(this, offset, children, true, 3, append));
            }
            int length = children.length;
            int start = offset + length - 1;
            int count = getEntryCount();
            // Renumbering starts at position offset + length - 1 and adds length to each existing
            // child's sub-index from there to the end.
            for (int i = start; i < count; i++) {
                PageLayout paragraph = getChild(i);
                paragraph.setSubIndex(paragraph.getIndex() + length);
            }
            // Inserting in reverse at offset keeps the given order: with offset 2 and children A,
            // B, B goes in at 2, then A at 2 pushes B to 3.
            for (int i = length; i > 0; i--) {
                PageLayout paragraph = (PageLayout) children[i - 1];
                paragraph.setSubIndex(offset + i - 1);
                entries.add(offset, paragraph);
            }
        }
        // The change record carries both the inserted and removed arrays, either of which may be
        // null, and is tagged with type 4.
        if (remove != null) {
            FrameEdge eo = new FrameEdge(owner, this, getIndex(), offset, children, children2, 4);
            remove.recordChange(eo);
        }
    }
    
    /**
     * 根据位置查找段落
     * @param position 位置
     * @return 段落
     */
    @Override
    public PageLayout findByPosition(int position) {
        // Binary search by start row, using the range's contains test on this node's index; it
        // relies on the children being sorted and non-overlapping.
        int imin = 0;
        int imax = getEntryCount() - 1;
        while (imin <= imax) {
            int pind = (imin + imax) >> 1;
            PageLayout paragraph = getChild(pind);
            CellRange range = paragraph.getRange();
            if (range.contains(getIndex(), position)) {
                return paragraph;
            }
            else if (position < range.getStartRow()) {
                imax = pind - 1;
            }
            else {
                imin = pind + 1;
            }
        }
        return null;
    }
    
    /**
     * 根据时间获取指定的文本段落的索引
     * @param doc 文档视图
     * @param time 时间
     * @return 段落索引，找不到时为 -1
     */
    @Override
    public int findOffset(DocumentModel doc, long time) {
        PageLayout para = findChildAt(doc, time);
        // Returns -1 when no child covers the time.
        return (para != null ? para.getIndex() : -1);
    }
    
    /**
     * 根据时间获取指定的文本段落
     * @param doc 文档视图
     * @param time 时间
     * @return 段落
     */
    @Override
    public PageLayout findChildAt(DocumentModel doc, long time) {
        // Times outside the line are rejected early. A time equal to getEndTime passes this check
        // but matches no half-open child interval, so null is returned.
        if (time < getStartTime() || time > getEndTime()) {
            return null;
        }
        int count = getEntryCount();
        int imin = 0;
        int imax = count - 1;
        while (imin <= imax) {
            int pind = (imin + imax) >> 1;
            PageLayout para = getChild(pind);
            long time1 = para.getStartPos();
            long time2 = para.getEndPos();
            if ((time >= time1) && (time < time2)) {
                return para;
            }
            else if (time < time1) {
                imax = pind - 1;
            }
            else {
                imin = pind + 1;
            }
        }
        return null;
    }
    
    /**
     * 设置父节点
     * @param node 节点
     */
	@Override
	public void addChild(PageNode node) {
	    // Replaces the parent rather than adding a child; a node that is not a ShapeNode throws
	    // ClassCastException.
	    owner = (ShapeNode) node;
	}
	
	@Override
	public String toString() {
	    return entries.toString();
	}
	
	/**
	 * 取消所有的引用
	 */
	@Override
	public void dispose() {
	    // After dispose entries is null, so any method reading children throws; format.reset also
	    // releases the format's references.
	    owner = null;
	    entries.clear();
	    entries = null;
	    format.reset();
	    format = null;
	}
}
