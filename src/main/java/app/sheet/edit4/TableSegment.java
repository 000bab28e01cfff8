/*
 * Represents one table cell as a layout segment: the cell's CellRange, the table data index taken
 * from its container, and content that is either null for an empty cell or a RowSpanElement naming
 * a run of sheet rows whose column 0 holds FtRangeAttr text ranges. Positions are computed on
 * demand. A filled segment reads them from its first and last row ranges, while an empty one
 * borrows them from the segment after it or from a filled cell above it. setOffset lays positions
 * out row by row and recurses into nested tables, and content changes are recorded as
 * SetDataCommand objects while the model is recording.
 */
package app.sheet.edit4;

import emo.doors.DoorData;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;

import app.attrs.Searcher;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.fields.CharInfo;
import app.format.table.undo.SetDataCommand;
import app.format.shared.listener.CellSegmentListener;
import app.doc.layout.DocumentHelper2;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.border2.TableHelper;
import app.link.CommentManager;
import app.style2.CellLookup;
import app.style2.WpDocument;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import sheet.edit.ActionList;

import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * <p>
 * 表格段<br>
 * 表格中一个单元格所对应的分段，其内容为空或为 RowSpanElement
 */
public class TableSegment implements PageLayout {

    private DocumentModel model;
    /**
     * 单元格的范围(行、列)
     */
    private CellRange document;// 引用

    /**
     * 单元格的内容，为空或为 RowSpanElement
     */
    private Object rangeData;
    /**
     * 所在表格数据的索引
     */
    private int typeId;

    private int subIndex;
    /**
     * 表格单元的容器
     */
    private ContainerNode parent;

    private boolean flagged;


    /**
     * 创建分段并指定子索引
     *
     * @param parent
     */
    public TableSegment(ContainerNode parent, CellRange cellRange, int subIndex) {
        this(parent, cellRange);
        this.subIndex = subIndex;
    }

    /**
     * 创建带内容的分段
     */
    public TableSegment(ContainerNode parent, CellRange cellRange, Object content) {
        this(parent, cellRange);
        rangeData = content;
        subIndex = -1;
    }

    /**
     * 创建带内容的分段，使用单元格专用的监听器
     *
     * @param parent
     * @param range
     * @param content
     * @param subIndex
     */
    public TableSegment(ContainerNode parent, CellRange range, Object content, int subIndex, boolean flagged) {
        this.parent = parent;
        document = range;
        model = parent.getDocument();
        // The container's getRowCount() value becomes the table data index used by every
        // TableHelper and RangeEditor lookup in this class.
        typeId = parent.getRowCount();
        rangeData = content;
        this.subIndex = subIndex;
        this.flagged = flagged;
        // This is the only constructor that installs a CellSegmentListener; the constructors that
        // chain to the two-argument one get a plain SegmentListener.
        listener = new CellSegmentListener(this);
    }

    /**
     * 创建带内容的分段并指定子索引
     *
     * @param parent
     * @param range
     * @param content
     */
    public TableSegment(ContainerNode parent, CellRange range, Object content, int subIndex) {
        this(parent, range, content);
        this.subIndex = subIndex;
    }

    /**
     * 初始化字段、父容器和文档对象
     */
    public TableSegment(ContainerNode parent, CellRange cellRange) {
        this.parent = parent;
        document = cellRange;
        model = parent.getDocument();
        typeId = parent.getRowCount();
        subIndex = -1;
        listener = new SegmentListener(this);
    }

    /**
     * Leaves every field unset, listener included, so any method that uses parent, model or
     * listener needs those filled in first. setParent restores only parent.
     */
    public TableSegment() {
    }


    @Override
    public CellRange getRange() {
        return document;
    }

    @Override
    public void attachDoor(CellRange range) {
        document = range;
    }


    @Override
    public boolean isLast() {
        // parent.getIndex() is used as the child count here, as in setOffset's loop, so
        // getChild(count - 1) is the row's last segment, and the test compares by reference.
        PageNode last = parent.getChild(parent.getIndex() - 1);
        if (last == this)
            return true;
        return false;
    }


    @Override
    public boolean isVisible() {
        // An empty segment is visible, and so is a filled one whose range spans more than one row
        // or column; a filled single cell is not.
        if (rangeData == null)// 空数据
        {
            return true;
        }
        if (document.getRowCount() > 1 || document.getColumnCount() > 1) // 横行或竖列合并
        {
            return true;
        }
        return false;
    }

    /**
     * 内容不为空时返回 true
     */
    @Override
    public boolean isLocked() {
        return !isFull();
    }

    @Override

    public boolean isFull() {
        // Empty content counts as full, and isLocked is the negation of this.
        if (rangeData == null)// 空数据
            return true;
        return false;
    }

    @Override

    public PageLayout getParent() {
        // A filled segment answers with itself; an empty one searches upward in the same column
        // for a filled cell.
        if (isLocked())
            return this;
        ShapeNode tableParent = (ShapeNode) parent.getParentNode();// 表格
        int typeId = parent.getPosition();// 所在行的索引
        int startRow = document.getCol();// 所在列
        PageLayout r = this;
        // The local typeId here is a row index and shadows the field. The walk continues while the
        // cell is empty and the row is above 0, so row 0 ends it even if that cell is empty, and a
        // null from getCellAt also ends it. For example, an empty cell at row 3 whose rows 2 and 1
        // are also empty returns the cell at row 0.
        while (r != null && r.isFull() && typeId > 0) {
            r = tableParent.getCellAt(typeId - 1, startRow);// 上一行同列的分段
            typeId--;
        }
        return r;
    }

    @Override

    public DocumentModel getModel() {
        return model;
    }

    @Override

    public long getStartPos() {
        // A filled segment starts where its first row's range starts. Any other segment starts
        // where the next segment starts, or at -1 when there is no next segment.
        if (rangeData != null && rangeData instanceof RowSpanElement) {
            return startOf((RowSpanElement) rangeData);
        } else {
            PageLayout r = getNext();
            if (r != null)
                return r.getStartPos();
        }
        return -1;
    }

    private long startOf(RowSpanElement e) {
        // Any exception, including a ClassCastException when column 0 does not hold an
        // FtRangeAttr, yields -1, and so does an empty value.
        try {
            Object o = e.getSheet().getValueAt(e.getStartRow(model), 0);
            FtRangeAttr n = (FtRangeAttr) o;
            if (n == null)
                return -1;
            return n.getStartPosition(model);
        } catch (Exception e2) {
            return -1;
        }
    }

    @Override

    public long getStartOffset() {
        if (rangeData != null && rangeData instanceof RowSpanElement) {
            return startOf((RowSpanElement) rangeData);
        } else {
            // Unlike getStartPos, an empty segment here takes its start from the filled cell that
            // getParent finds above it, not from the next segment.
            PageLayout r = getParent();
            if (r != null)
                return r.getStartPos();
        }
        return -1;
    }

    /**
     * 从给定位置起依次设置各行的起止位置
     */
    @Override
    public void setOffset(long startPos) {
    	// Only segments holding a RowSpanElement have rows to position; anything else returns at
    	// once.
    	if (rangeData == null || !(rangeData instanceof RowSpanElement))
    		return;
        RowSpanElement rr = (RowSpanElement) rangeData;
        int startRow = rr.getStartRow(model), endRow = rr.getEndRow(model);
        DoorData f = TableHelper.getDoorsAt(typeId, model);
        // endRow is exclusive. Each plain row is given the positions startPos to startPos plus the
        // length from Searcher.getRowHeightAt, and the next row starts at that end. Starting from
        // 100 with lengths 5 and 7, the rows get 100 to 105 and 105 to 112. A row with no
        // FtRangeAttr is skipped without moving startPos.
        while (startRow < endRow) {
            FtRangeAttr s = (FtRangeAttr) CellLookup.getItemAt(f, startRow, 0);
            if (s != null) {
                ShapeNode t = TableHelper.getFreeTableOf(s, model);// 获得表格对象
                if (t != null) {
                    // A nested table that is not yet attached is joined to this document and cell,
                    // given a CellFormatter listener and added to the document's shape list. A
                    // table that is already attached skips this step.
                    if (t.getParentNode() == null) {
                        t.setDocument(model);// 挂接到文档中
                        t.setCell(s);// 挂接到表格单元的数据中
                        t.setListener(new CellFormatter(t));
                        t.getSelectedShapes();
                        ((WpDocument) model).getShapeList().add(t);
                    }
                    TableHelper.getDoorsAt(t.getTypeId(), model).getSettings()
                            .setOrigin(model.getContext().getLevel());
                    int rowCount = t.getRowCount();
                    for (int i = 0; i < rowCount; i++) {
                        ContainerNode p = t.getRowAt(i);
                        int size = p.getIndex();
                        for (int j = 0; j < size; j++) {
                            PageLayout n = p.getChild(j);
                            ((TableSegment) n).setOffset(startPos);
                            startPos += (n.getEndPos() - n.getStartPos());
                        }
                    }
                    // A row holding a nested table does not have its own FtRangeAttr positioned
                    // here.
                    startRow++;
                    continue;
                }
                s.setStartPosQuiet(startPos);
                startPos += Searcher.getRowHeightAt(model, f, startRow);
                s.setEndPos(startPos);
            }
            startRow++;
        }
    }

    @Override

    public long getEndPos() {
        if (rangeData != null && rangeData instanceof RowSpanElement) {
            return endOf((RowSpanElement) rangeData);
        } else {
            // An empty segment ends where the next one starts, which is the same value getStartPos
            // gives it, so its length is 0.
            PageLayout r = getNext();
            if (r != null)
                return r.getStartPos();
        }
        return -1;
    }

    private long endOf(RowSpanElement e) {
        try {
            Object o = e.getSheet().getValueAt(e.getEndRow(model) - 1, 0);// 最后一行
            FtRangeAttr n = (FtRangeAttr) o;
            if (n == null)
                return -1;
            return n.getEndPosition(model);
        } catch (Exception e2) {
            return -1;
        }
    }

    @Override

    public long getEndOffset() {
        if (rangeData != null && rangeData instanceof RowSpanElement) {
            return endOf((RowSpanElement) rangeData);
        } else {
            // Takes the end from the filled cell that getParent finds, matching getStartOffset.
            PageLayout r = getParent();
            if (r != null)
                return r.getEndPos();
        }
        return -1;
    }

    /**
     * 获得段落之后的段落
     *
     * @return
     */
    @Override

    public PageLayout getNext() {
        if (isLast()) {
            // At the end of a row, this moves to the first segment of the next row unless the row
            // container reports isFull, in which case there is no next segment.
            if (!parent.isFull()) {
                ShapeNode tableParent = (ShapeNode) parent.getParentNode();// 表格
                int typeId = parent.getPosition();// 所在行的索引
                return tableParent.getRowAt(typeId + 1).getChild(0);
            }
            return null; // 最后一个段落没有下一段落
        }
        return parent.getChild(getIndex() + 1);
    }

    @Override

    public PageLayout getPrevious() {
        // Unlike getNext, this never crosses into the previous row. The first segment in a row, or
        // a segment not found in its row, gets null.
        int index = getIndex();
        if (index >= 1)
            return parent.getChild(index - 1);
        return null;
    }

    @Override

    public boolean isSingleRow() {
        if (isFull())
            return true;
        // Empty content, or content that is not a RowSpanElement, counts as a single row. A span
        // is multi-row when endRow - 1 > startRow, so rows 4 to 5 are one row and 4 to 6 are two.
        // A single row still returns false when its height value exceeds 1.
        if (rangeData != null && rangeData instanceof RowSpanElement) {
            RowSpanElement r = (RowSpanElement) rangeData;
            int startRow = r.getStartRow(model);
            if (r.getEndRow(model) - 1 > startRow)
                return false;
            if (Searcher.getRowHeightAt(model, r.getSheet(),
                    startRow) > 1)
                return false;
        }
        return true;
    }

    /**
     * 分段监听器
     */
    private SegmentListener listener;


    @Override
    public TextStyle getTextStyle() {
        return listener;
    }

    public void setListener(SegmentListener e) {
        listener = e;
    }

    /**
     * 获得内容
     *
     * @return
     */
    @Override

    public Object getContent() {
        return rangeData;
    }

    /**
     * 设置数据，撤销操作记入列表
     *
     * @param data
     * @param list
     */
    @Override

    public void setDataWithUndo(Object data, ActionList list) {
        // Records the content change in list before writing the cell object through RangeEditor
        // with the same list, so both steps go into one list.
        setDataUndoable(data, list);
        RangeEditor.setCellObjectWithUndo(model, typeId, document.getRow(),
                document.getCol(), data, list);
    }


    @Override
    public void setContent(Object data) {
        // Follows the same order as setDataWithUndo, but release sends the command to the model
        // instead of adding it to a list.
        release(data);
        RangeEditor.setCellObject(model, typeId, document.getRow(), document.getCol(), data);
    }


    @Override
    public void release(Object data) {
        if (model.isRecording()) {
            // The command is built before rangeData is replaced, so it captures the old content.
            // It is created only while the model is recording, but the new content is stored
            // either way.
            model.fireCommand(new SetDataCommand(this, rangeData, data));
        }
        rangeData = data;
    }

    /**
     * 设置数据，撤销对象加入到ActionList中
     *
     * @param data
     * @param list
     */
    public void setDataUndoable(Object data, ActionList list) {
        if (model.isRecording()) {
            list.add(new SetDataCommand(this, rangeData,
                    data));
        }
        rangeData = data;
    }

    /**
     * 设置风格
     *
     * @param format
     */
    public void setStyle(CellData format) {
        TableHelper.getSheetAt(model, typeId).setStyleAt(document.getRow(), document.getCol(), format);
    }

    public CellData getStyle() {
        return TableHelper.getSheetAt(model, typeId).getStyleAt(document.getRow(), document.getCol());
    }

    public int indexInParent() {
        // Gives the same result as getIndex. indexOf uses equals, which this class does not
        // override, so the lookup is by reference, and -1 means the segment is not in its parent.
        return parent.getItems().indexOf(this);
    }

    @Override

    public PageNode getParentContainer() {
        return parent;
    }

    @Override

    public int getTypeId() {
        return typeId;
    }

    @Override
    
    public int getKind() {
        return 2;// 行
    }

    @Override
    public ArrayList getChildren() {
        // Appends the column-0 item of each spanned row to the list from the table's sharedList
        // and returns that list. Non-null content must be a RowSpanElement, or the cast throws.
        ArrayList s = ((TableObject) parent.getParentNode()).sharedList();
        if (rangeData != null) {
            RowSpanElement re = (RowSpanElement) rangeData;
            int startRow = re.getStartRow(model);
            int endRow = re.getEndRow(model);
            // 记录查找到的表格单元
            DoorData f = TableHelper.getDoorsAt(getTypeId(), model);
            while (startRow < endRow) {
                s.add((FtRangeAttr) CellLookup.getItemAt(f,
                        startRow, 0));
                startRow++;
            }
            return s;
        }
        return s;
    }


    @Override
    public boolean hasTables() {
        // Returns true as soon as one spanned row's range carries a table index; empty content
        // returns false.
        if (rangeData != null) {
            RowSpanElement re = (RowSpanElement) rangeData;
            int startRow = re.getStartRow(model);
            int endRow = re.getEndRow(model);
            DoorData f = TableHelper.getDoorsAt(typeId, model);
            while (startRow < endRow) {
                FtRangeAttr s = (FtRangeAttr) CellLookup.getItemAt(f, startRow, 0);
                if (TableHelper.hasTableIndex(s, model))
                    return true;
                startRow++;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean hasChanges() {
        ArrayList list = getChildren();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            FtRangeAttr node = (FtRangeAttr) list.get(i);
            // Reports a change as soon as any row's settings option, looked up with its
            // getFontSize() value and -311, is 0, 1 or -48.
            int state = model.getSettings().getOption(
                    node.getFontSize(), -311);
            if (state == 0 || state == 1 || state == -48)
                return true;
        }
        long startPos = getStartPos();
        long endPos = getEndPos();
        // A field that starts and ends on different lines also counts as a change.
        CharInfo[] fields = DocumentHelper2.getFieldsIn(model, startPos,
                endPos);
        if (fields != null) {
            for (int i = 0, length = fields.length; i < length; i++) {
                long fieldStart = fields[i].getStart(model);
                long fieldEnd = fields[i].getEnd(model);
                if (model.getLineIndex(fieldStart) != model.getLineIndex(fieldEnd))
                    return true;
            }
        }
        return hasSpecialContent(model, startPos, endPos);
    }

    /**
     * 判断文档中给定区间是否存在标记或批注
     */
    private boolean hasSpecialContent(DocumentModel model, long start, long len) {
        // With no model, or no handler registered under 1, nothing special can be found.
        if (model == null || !model.hasHandler(1))
            return false;
        CommentManager service = (CommentManager) model
                .getHandler(1);
        // The query array has slot 0 set to 1, slot 1 left at 0, and slots 2 and 3 holding the
        // last two arguments.
        final long[] BuildHiddenSelection = new long[4];
        BuildHiddenSelection[0] = 1;
        BuildHiddenSelection[2] = start;
        BuildHiddenSelection[3] = len;
        return service.hasMarkers(BuildHiddenSelection)
                || service.findComment(model.getContext(),
                        start, start + len) != null;
    }

    @Override

    public ArrayList getItems() {
        // Returns null when no spanned row has a table. Otherwise it returns one ShapeNode from
        // TableHelper.createTableFromCell for each row that has a table, in row order.
        if (!hasTables())
            return null;
        ArrayList r = null;
        r = new ArrayList();
        if (rangeData != null) {
            RowSpanElement re = (RowSpanElement) rangeData;
            int startRow = re.getStartRow(model);
            int endRow = re.getEndRow(model);
            // 记录查找到的表格单元
            DoorData f = TableHelper.getDoorsAt(typeId, model);
            while (startRow < endRow) {
                FtRangeAttr s = (FtRangeAttr) CellLookup.getItemAt(f, startRow, 0);
                if (TableHelper.hasTableIndex(s, model)) {
                    ShapeNode t = TableHelper.createTableFromCell(s, model);
                    r.add(t);
                }
                startRow++;
            }
            return r;
        }
        return r;
    }

    /**
     * 在分段末尾追加空行
     *
     * @param extraLineCount
     */
    public void appendNewlines(int extraLineCount) {
        ArrayList items = getChildren();
        // Needs at least one row, because with none getItemCount() - 1 is -1 and get throws. The
        // last row's getFontSize() value is passed with every inserted newline.
        FtRangeAttr n = (FtRangeAttr) items.get(getItemCount() - 1);
        for (int i = 0; i < extraLineCount; i++) {
            // getEndPos is read again on each pass, so each newline goes just before the segment's
            // last character as it stands at that moment. A count of 0 or less inserts nothing.
            long endPos = getEndPos() - 1;// 减去回车
            model.insertString(endPos, "\n", n.getFontSize());
        }
    }

    /**
     * 删除分段中的文本
     */
    @Override
    public void reset() {
        // Only filled segments are cleared; an empty segment is left unchanged.
        if (isLocked()) {
            if (listener.isBatch()) {
                ArrayList items = getChildren();
                int size = items.size();
                // The rows are copied into an array before any text is removed, and then each row
                // is cleared separately.
                FtRangeAttr[] a = new FtRangeAttr[size];
                items.toArray(a);
                for (int i = 0; i < size; i++) {
                    FtRangeAttr n = a[i];
                    long startPos = n.getStartPosition(model);
                    long endPos = n.getEndPosition(model);
                    model.removeText(startPos, endPos - 1);
                }
                if (listener.isNotified())
                    RangeEditor.resetCellStyle(model, (ShapeNode) parent.getParentNode(), this);
                return;
            }
            long startPos = getStartPos();
            // Removes every character except the last one. For example, a start of 10 and an end
            // of 20 remove 9 characters from position 10 and keep position 19.
            model.removeText(startPos, getEndPos() - startPos - 1);
            if (listener.isNotified()) {
                ShapeNode table = (ShapeNode) parent.getParentNode();
                RangeEditor.resetCellStyle(model, table, this);
            }
        }
    }

    @Override

    public Object getValue() {
        // With a notified listener, the stored cell value is returned. Otherwise the segment text
        // without its last character is parsed: a number comes back as a double, and text that
        // does not parse comes back unchanged.
        if (listener.isNotified()) {
            return RangeEditor.getCellValue(model, typeId, document.getRow(), document.getCol());
        } else {
            Number num = null;
            long startPos = getStartPos();
            String r = model.getText(startPos, getEndPos() - startPos - 1);
            try {
                String s = r;
                // At most one leading symbol from isCurrencySymbol's set is dropped. An empty text
                // makes charAt throw inside the try, so an empty string is returned.
                if (isCurrencySymbol(r.charAt(0)))
                    s = r.substring(1);
                // NumberFormat.parse reads a number at the start of the text in the default
                // locale, so in an English locale "12abc" gives 12.0, while "abc" throws and the
                // text itself is returned.
                num = NumberFormat.getInstance().parse(s);
            } catch (Exception e) {
                // 不是数字时返回文本
            }
            if (num != null)
                return num.doubleValue();
            return r;
        }
    }

    /**
     * Recognises eight currency characters. '$' is not among them, so "$5" fails to parse and is
     * returned as text.
     */
    private boolean isCurrencySymbol(final char theChar) {
        switch (theChar) {
            case '\u20A3': // ₣
                return true;
            case '\u20A4': // ₤
                return true;
            case '\u20A7': // ₧
                return true;
            case '\u20AA': // ₪
                return true;
            case '\u20AB': // ₫
                return true;
            case '\u20AC': // €
                return true;
            case '\uFFE1': // ￡
                return true;
            case '\uFFE5': // ￥
                return true;
            default:
                return false;
        }
    }

    @Override

    public int getItemCount() {
        return getChildren().size();
    }

    @Override
    public int getIndex() {
        return parent.getItems().indexOf(this);
    }

    @Override

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    /**
     * @return 单元格宽度，表格按百分比布局时返回百分比
     */
    @Override

    public float getPercent() {
        // Sums the column widths from the start column to the end column, both included; in
        // percent layout the sum becomes a share of the table width. For example, columns of 30
        // and 20 in a table 200 wide give 25.
        int startCol = document.getCol(), endCol = document.getEndCol();
        ShapeNode table = (ShapeNode) parent.getParentNode();
        float startWidth = 0;
        while (startCol <= endCol) {
            startWidth += table.getColumnWidth(startCol);
            startCol++;
        }
        if (table.getLayoutState().isPercent()) {
            startWidth = 100 * startWidth / table.getWidth();
        }
        return startWidth;
    }

    /**
     * @return 单元格所跨列的宽度
     */

    @Override
    public float getWeight() {
        // Returns the same column sum as getPercent but never converts it to a percentage.
        int startCol = document.getCol(), endCol = document.getEndCol();
        ShapeNode table = (ShapeNode) parent.getParentNode();
        float startWidth = 0;
        while (startCol <= endCol) {
            startWidth += table.getColumnWidth(startCol);
            startCol++;
        }
        return startWidth;
    }

    @Override

    public float getTotalHeight() {
        int startRow = document.getRow(), endRow = document.getEndRow();
        ShapeNode table = (ShapeNode) parent.getParentNode();
        float startHeight = 0;
        while (startRow <= endRow) {
            startHeight += table.getRowHeight(startRow);
            startRow++;
        }
        return startHeight;
    }

    @Override

    public boolean containsRow(int rowIndex) {
        if (rowIndex >= document.getCol() && rowIndex <= document.getEndCol())
            return true;
        return false;
    }

    @Override

    public boolean containsPos(long pos) {
        // The range is half-open, so the end position itself is outside. An empty segment, whose
        // start equals its end, therefore contains no position.
        if (pos >= getStartPos()
                && pos < getEndPos())
            return true;
        return false;
    }

    @Override
    public String toString() {
        // "F" marks an empty segment. A filled segment prints its start and end, prefixed with E
        // when it is the row's last segment and M otherwise.
        if (isFull())
            return "F";
        else {
            if (isLocked()) {
                if (isLast())
                    return new StringBuilder("E(").append(getStartPos()).append(",")
                            .append(getEndPos()).append(")").toString();
                else
                    return new StringBuilder("M(").append(getStartPos()).append(",")
                            .append(getEndPos()).append(")").toString();
            }
        }
        return "";
    }

    @Override

    public void paint(DocumentModel model, int layoutHeight, int layoutWidth, PageNode[] pages, TextEvent context, TextEvent startMark) {
        throw new UnsupportedOperationException();
    }

    @Override

    public int hitTest(DocumentModel model, long offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setParent(PageNode index) {
        // The argument must be a ContainerNode or the cast throws. model and typeId keep the
        // values taken from the constructor's parent.
        parent = (ContainerNode) index;
    }

    /**
     * @return the flagged
     */
    public boolean isFlagged() {
        return flagged;
    }

	@Override
	public void dispose() {
		parent = null;
		document = null;
		// The listener is cleared before its reference is dropped, and the segment cannot be used
		// after dispose.
		listener.clear();
		listener = null;
		model = null;
		rangeData = null;
	}
}
