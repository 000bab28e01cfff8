package emo.doors;

import java.awt.Color;
import emo.interfaces.spreadsheet.SheetModel2;
import sheet.formula.text.token.ArcObject;
import sheet.formula.text.token.Area3DToken;
import sheet.formula.text.token.AreaToken;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.RectObject;

/**
 * 工作表中的一个矩形单元格区域：起始行、起始列、结束行、结束列（都包含在内）。
 * 整行区域从第 0 列到 MAX_COLUMN，整列区域从第 0 行到 MAX_ROW。
 */
public class CellRange extends DoorObject {
    /** 最大行号（0x0FFFFF），整列区域的结束行。 */
    public static final int MAX_ROW = 0x0FFFFF;

    /** 最大列号（0x03FFF），整行区域的结束列。 */
    public static final int MAX_COLUMN = 0x03FFF;

    public int startRow;

    public int startColumn;

    public int endRow;

    public int endColumn;

    /** 作为公式引用时：引用的种类（公式记号的类型，如 3 单元格、4 区域、17/18 跨表） */
    short type;

    /** 作为公式引用时各边是否为绝对引用 */
    public boolean startRowAbsolute, startColumnAbsolute, endRowAbsolute, endColumnAbsolute;

    /** 作为公式引用时的名称、工作簿、工作表 */
    public String name = "", bookName = "", bookPath = "", sheetName = "", firstSheet = "", lastSheet = "";

    /** 引用的工作表编号、起止工作表编号、外部引用、链接与工作表引用的序号；-1 表示没有 */
    public int sheetIndex = -1, startSheet = -1, endSheet = -1, refIndex = -1, linkIndex = -1, externalIndex = -1,
        sheetRefId = -1;

    /** 作为外部引用时：文件所在的目录、文件名与完整路径，以及引用的原文 */
    public String directory = "", fileName = "", filePath = "", text = "";

    /** 区域所在的工作表 */
    public SheetModel2 sheet;

    /** 引用所在文档的名称；引用带有的特殊文本，没有时为 "" */
    public String docName = "", specialText = "";

    /** 引用的起止工作表的标识（不是编号）；引用序列化时所属文件的标识；-1 表示没有 */
    public int minSheetId = -1, maxSheetId = -1, fileId = -1;

    /**
     * 作为工作表标签时（SpreadsheetView.getRanges() 的各项）：标签上的标题、底色与文字颜色（null 为默认），
     * 工作表是否隐藏、标签是否选中
     */
    public String title;
    public Color tabColor, textColor;
    public boolean hidden, selected;

    public CellRange() {
    }

    /**
     * 工作表标签：id 为工作表的编号（-1 为只用于量宽与绘制的占位标签），title 为标签上的文字
     */
    public CellRange(int id, String title) {
        this.sheetIndex = id;
        this.title = title;
    }

    public CellRange(int startRow, int startColumn, int endRow, int endColumn) {
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
    }

    public CellRange(CellRange range) {
        this(range.startRow, range.startColumn, range.endRow, range.endColumn);
    }

    /**
     * 单元格引用：一个单元格，行与列各带其绝对引用标记；类型为 3，同 load 由单元格记号所得。
     */
    public CellRange(int row, boolean rowAbsolute, int column, boolean columnAbsolute) {
        this(row, column, row, column);
        startRowAbsolute = endRowAbsolute = rowAbsolute;
        startColumnAbsolute = endColumnAbsolute = columnAbsolute;
        type = 3;
    }

    /**
     * 区域引用：起止行列各带其绝对引用标记；类型为 4，同 load 由区域记号所得。
     */
    public CellRange(int startRow, boolean startRowAbsolute, int startColumn, boolean startColumnAbsolute,
            int endRow, boolean endRowAbsolute, int endColumn, boolean endColumnAbsolute) {
        this(startRow, startColumn, endRow, endColumn);
        this.startRowAbsolute = startRowAbsolute;
        this.startColumnAbsolute = startColumnAbsolute;
        this.endRowAbsolute = endRowAbsolute;
        this.endColumnAbsolute = endColumnAbsolute;
        type = 4;
    }

    /**
     * 带工作簿与工作表的区域引用（类型 18，同 Area3DToken）：工作簿名记在 sheetName，起止工作表记在
     * minSheetId、maxSheetId（追踪引用时 WorksheetImpl、PrecedentTracer 读这三项），起始工作表也是 sheetIndex；
     * 四边依次为起始行、结束行、起始列、结束列；各边为相对引用。
     */
    public CellRange(String bookName, int startSheet, int endSheet, int startRow, int endRow, int startColumn,
            int endColumn) {
        this(startRow, startColumn, endRow, endColumn);
        this.sheetName = bookName == null ? "" : bookName;
        this.minSheetId = startSheet;
        this.maxSheetId = endSheet;
        this.sheetIndex = startSheet;
        type = 18;
    }

    /**
     * 同上，各边带绝对引用标记，次序同四边：起始行、结束行、起始列、结束列。
     */
    public CellRange(String bookName, int startSheet, int endSheet, int startRow, int endRow, int startColumn,
            int endColumn, boolean startRowAbsolute, boolean endRowAbsolute, boolean startColumnAbsolute,
            boolean endColumnAbsolute) {
        this(bookName, startSheet, endSheet, startRow, endRow, startColumn, endColumn);
        this.startRowAbsolute = startRowAbsolute;
        this.endRowAbsolute = endRowAbsolute;
        this.startColumnAbsolute = startColumnAbsolute;
        this.endColumnAbsolute = endColumnAbsolute;
    }

    /**
     * 引用记号所指的区域：单元格引用为一个单元格，区域引用为其四边；其他记号为 null。
     * @param sheet 公式所在的工作表，区域记在它的名下
     */
    public static CellRange fromToken(FormulaToken token, SheetModel2 sheet) {
        if (!(token instanceof RectObject) && !(token instanceof AreaToken)) {
            return null;
        }
        CellRange range = new CellRange();
        range.load(token, sheet);
        return range;
    }

    /**
     * 把本区域设为引用记号所指的区域（同 fromToken），区域记在 sheet 的名下；其他记号使区域清空（reset）。
     * The other fields (book, file, sheet indexes) are kept, so a range cloned from a parse result
     * keeps its book while it takes the token's area.
     */
    public void load(FormulaToken token, SheetModel2 sheet) {
        if (token instanceof RectObject) {
            RectObject rect = (RectObject) token;
            startRow = rect.firstRow;
            startColumn = rect.firstCol;
            endRow = rect.lastRow;
            endColumn = rect.lastCol;
            startRowAbsolute = endRowAbsolute = !rect.firstRowRelative;
            startColumnAbsolute = endColumnAbsolute = !rect.firstColRelative;
        } else if (token instanceof AreaToken) {
            AreaToken ref = (AreaToken) token;
            startRow = endRow = ref.row;
            startColumn = endColumn = ref.col;
            startRowAbsolute = endRowAbsolute = !ref.rowRelative;
            startColumnAbsolute = endColumnAbsolute = !ref.columnRelative;
        } else {
            reset();
            return;
        }
        type = token.getType();
        // A 3-D reference brings its book-reference index (the index getRefTarget takes).
        if (token instanceof Area3DToken) {
            refIndex = ((Area3DToken) token).sheetIndex;
        } else if (token instanceof ArcObject) {
            refIndex = ((ArcObject) token).sheetIndex;
        }
        if (sheet != null) {
            sheetName = sheet.getName();
        }
    }

    @Override
    public int getDoorsObjectType() {
        return 983040;
    }

    @Override
    public int getInternalType() {
        return 983040;
    }

    /** 基类的字节之后依次写入起始行、起始列、结束行、结束列（各 4 字节，高位在前）。 */
    @Override
    public byte[] getBytes(DoorData data, int option) {
        byte[] base = super.getBytes(data, option);
        int n = base == null ? 0 : base.length;
        byte[] bytes = new byte[n + 16];
        if (n > 0) {
            System.arraycopy(base, 0, bytes, 0, n);
        }
        int[] values = {startRow, startColumn, endRow, endColumn};
        for (int i = 0; i < 4; i++) {
            for (int b = 0; b < 4; b++) {
                bytes[n + i * 4 + b] = (byte) (values[i] >>> (24 - b * 8));
            }
        }
        return bytes;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    /** 起始单元格的地址：行在高 32 位，列在低 32 位。 */
    public long getStart() {
        return ((long) startRow << 32) | (startColumn & 0xFFFFFFFFL);
    }

    /** 结束单元格的地址：行在高 32 位，列在低 32 位。 */
    public long getEnd() {
        return ((long) endRow << 32) | (endColumn & 0xFFFFFFFFL);
    }

    public void setStartRow(int row) {
        startRow = row;
    }

    public void setStartColumn(int column) {
        startColumn = column;
    }

    public void setEndRow(int row) {
        endRow = row;
    }

    public void setEndColumn(int column) {
        endColumn = column;
    }

    public short getType() {
        return type;
    }

    /** 起始行是否为绝对引用 */
    public boolean isStartRowAbsolute() {
        return startRowAbsolute;
    }

    /** 起始列是否为绝对引用 */
    public boolean isStartColumnAbsolute() {
        return startColumnAbsolute;
    }

    /** 结束行是否为绝对引用 */
    public boolean isEndRowAbsolute() {
        return endRowAbsolute;
    }

    /** 结束列是否为绝对引用 */
    public boolean isEndColumnAbsolute() {
        return endColumnAbsolute;
    }

    public void setType(short type) {
        this.type = type;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public int getSheet() {
        return sheetIndex;
    }

    /** 引用的工作簿名称，没有时为 "" */
    public String getBookName() {
        return bookName;
    }

    /** 引用的工作簿所在的路径，没有时为 "" */
    public String getBookPath() {
        return bookPath;
    }

    /** 引用的工作表名称，没有时为 "" */
    public String getSheetName() {
        return sheetName;
    }

    /** 外部引用的文件名，没有时为 "" */
    public String getFileName() {
        return fileName;
    }

    /** 外部引用的文件的完整路径（目录加文件名），没有时为 "" */
    public String getFilePath() {
        return filePath;
    }

    /** 引用的第一张工作表的编号，没有指明工作表时为 -1 */
    public int getStartSheet(ConfigStore config) {
        return startSheet;
    }

    /** 引用的最后一张工作表的编号，只有一张时为 -1 */
    public int getEndSheet(ConfigStore config) {
        return endSheet;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    /** 引用所在的工作簿编号不影响结果：返回引用的第一张工作表的编号 */
    public int startSheetIndex(Object workbook) {
        return startSheet;
    }

    public int endSheetIndex(Object workbook) {
        return endSheet;
    }

    /**
     * 清空为未指定的引用，以便重新填写：四边为 -1（结束行列为 -1 表示单个单元格），各边相对引用，
     * 名称与路径为 ""，各编号为 -1，没有工作表。
     */
    public void reset() {
        startRow = startColumn = endRow = endColumn = -1;
        type = 0;
        startRowAbsolute = startColumnAbsolute = endRowAbsolute = endColumnAbsolute = false;
        name = bookName = bookPath = sheetName = firstSheet = lastSheet = "";
        sheetIndex = startSheet = endSheet = refIndex = linkIndex = externalIndex = sheetRefId = -1;
        directory = fileName = filePath = text = "";
        sheet = null;
        docName = specialText = "";
        minSheetId = maxSheetId = fileId = -1;
    }

    /** 改为四边都是绝对引用 */
    public void toStatic() {
        startRowAbsolute = startColumnAbsolute = endRowAbsolute = endColumnAbsolute = true;
    }

    /**
     * 区域对应的引用记号：一个单元格得到单元格引用，否则得到区域引用；相对与绝对取自各边的标志。
     */
    public FormulaToken toToken() {
        if (startRow == endRow && startColumn == endColumn) {
            return new AreaToken(startRow, startColumn, !startRowAbsolute, !startColumnAbsolute);
        }
        return new RectObject(startRow, startColumn, endRow, endColumn, !startRowAbsolute, !startColumnAbsolute);
    }

    /** 单元格数 */
    public int getCellCount() {
        return getRowCount() * getColumnCount();
    }

    /** 区域多于一个单元格 */
    public boolean isSpanning() {
        return endRow > startRow || endColumn > startColumn;
    }

    /** 把区域扩大到也包含给定的区域 */
    public void expand(int startRow, int startColumn, int endRow, int endColumn) {
        setBounds(Math.min(this.startRow, startRow), Math.min(this.startColumn, startColumn),
            Math.max(this.endRow, endRow), Math.max(this.endColumn, endColumn));
    }

    /** 设置区域的四个边界。 */
    public void setBounds(int startRow, int startColumn, int endRow, int endColumn) {
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
    }

    /** 行数，保持起始行不变而移动结束行。 */
    public void setRowCount(int count) {
        endRow = startRow + count - 1;
    }

    /** 列数，保持起始列不变而移动结束列。 */
    public void setColumnCount(int count) {
        endColumn = startColumn + count - 1;
    }

    public int getRowCount() {
        return endRow - startRow + 1;
    }

    public int getColumnCount() {
        return endColumn - startColumn + 1;
    }

    public boolean contains(int row, int column) {
        return row >= startRow && row <= endRow && column >= startColumn && column <= endColumn;
    }

    public boolean contains(int startRow, int startColumn, int endRow, int endColumn) {
        return startRow >= this.startRow && endRow <= this.endRow
            && startColumn >= this.startColumn && endColumn <= this.endColumn;
    }

    public boolean contains(CellRange range) {
        return contains(range.startRow, range.startColumn, range.endRow, range.endColumn);
    }

    public boolean intersects(int startRow, int startColumn, int endRow, int endColumn) {
        return startRow <= this.endRow && endRow >= this.startRow
            && startColumn <= this.endColumn && endColumn >= this.startColumn;
    }

    public boolean intersects(CellRange range) {
        return range != null && intersects(range.startRow, range.startColumn, range.endRow, range.endColumn);
    }

    /** 两个区域的交集；不相交时返回 null。 */
    public CellRange intersection(CellRange range) {
        if (!intersects(range)) {
            return null;
        }
        return new CellRange(Math.max(startRow, range.startRow), Math.max(startColumn, range.startColumn),
            Math.min(endRow, range.endRow), Math.min(endColumn, range.endColumn));
    }

    /** 包含本区域与给定区域的最小区域。 */
    public CellRange extend(int startRow, int startColumn, int endRow, int endColumn) {
        return new CellRange(Math.min(this.startRow, startRow), Math.min(this.startColumn, startColumn),
            Math.max(this.endRow, endRow), Math.max(this.endColumn, endColumn));
    }

    /** 包含两个区域的最小区域。 */
    public CellRange union(CellRange range) {
        return extend(range.startRow, range.startColumn, range.endRow, range.endColumn);
    }

    public boolean isSameRange(int startRow, int startColumn, int endRow, int endColumn) {
        return this.startRow == startRow && this.startColumn == startColumn
            && this.endRow == endRow && this.endColumn == endColumn;
    }

    public boolean isSameRange(CellRange range) {
        return range != null && isSameRange(range.startRow, range.startColumn, range.endRow, range.endColumn);
    }

    /** 区域占满整行（从第 0 列到最大列）。 */
    public boolean isEntireRow() {
        return startColumn == 0 && endColumn >= MAX_COLUMN;
    }

    /** 区域占满整列（从第 0 行到最大行）。 */
    public boolean isEntireColumn() {
        return startRow == 0 && endRow >= MAX_ROW;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CellRange && isSameRange((CellRange) o);
    }

    @Override
    public int hashCode() {
        return ((startRow * 31 + startColumn) * 31 + endRow) * 31 + endColumn;
    }

    @Override
    public String toString() {
        return "[" + startRow + "," + startColumn + " : " + endRow + "," + endColumn + "]";
    }

    // 以下为调用者使用的同义名称。

    public int getFirstRow() { return startRow; }
    public int getTopRow() { return startRow; }
    public int getTop() { return startRow; }
    public int getMinRow() { return startRow; }
    public int getRowFrom() { return startRow; }
    public int getRowStart() { return startRow; }
    public int getTopIndex() { return startRow; }
    public int getRow() { return startRow; }
    public int getRowIndex() { return startRow; }
    public int getFirst() { return startRow; }
    public int getStartX() { return startRow; }
    public int getAnchorRow() { return startRow; }
    public int startRow() { return startRow; }
    public int firstRow() { return startRow; }
    public int top() { return startRow; }
    public int p() { return startRow; }

    public int getStartCol() { return startColumn; }
    public int getFirstColumn() { return startColumn; }
    public int getFirstCol() { return startColumn; }
    public int getLeftColumn() { return startColumn; }
    public int getLeftCol() { return startColumn; }
    public int getLeft() { return startColumn; }
    public int getMinCol() { return startColumn; }
    public int getColFrom() { return startColumn; }
    public int getColumnStart() { return startColumn; }
    public int getLeftIndex() { return startColumn; }
    public int getColumn() { return startColumn; }
    public int getCol() { return startColumn; }
    public int getSecond() { return startColumn; }
    public int getStartY() { return startColumn; }
    public int getAnchorColumn() { return startColumn; }
    public int startCol() { return startColumn; }
    public int firstCol() { return startColumn; }
    public int left() { return startColumn; }
    public int q() { return startColumn; }

    public int getLastRow() { return endRow; }
    public int getBottomRow() { return endRow; }
    public int getBottom() { return endRow; }
    public int getMaxRow() { return endRow; }
    public int getRowTo() { return endRow; }
    public int getRowEnd() { return endRow; }
    public int getThird() { return endRow; }
    public int getEndX() { return endRow; }
    public int getLeadRow() { return endRow; }
    public int endRow() { return endRow; }
    public int bottom() { return endRow; }
    public int r() { return endRow; }

    public int getEndCol() { return endColumn; }
    public int getLastColumn() { return endColumn; }
    public int getLastCol() { return endColumn; }
    public int getRightColumn() { return endColumn; }
    public int getRightCol() { return endColumn; }
    public int getRight() { return endColumn; }
    public int getMaxCol() { return endColumn; }
    public int getColTo() { return endColumn; }
    public int getRightIndex() { return endColumn; }
    public int getFourth() { return endColumn; }
    public int getEndY() { return endColumn; }
    public int getLeadColumn() { return endColumn; }
    public int endCol() { return endColumn; }
    public int right() { return endColumn; }
    public int s() { return endColumn; }

    public int getHeight() { return getRowCount(); }

    public int getWidth() { return getColumnCount(); }

    public int getX1() { return startRow; }
    public int getMinX() { return startRow; }
    public int getRow1() { return startRow; }
    public int getX2() { return endRow; }
    public int getMaxX() { return endRow; }
    public int getRow2() { return endRow; }
    public int getY1() { return startColumn; }
    public int getMinY() { return startColumn; }
    public int getCol1() { return startColumn; }
    public int startColumn() { return startColumn; }
    public int getY2() { return endColumn; }
    public int getMaxY() { return endColumn; }
    public int getCol2() { return endColumn; }
    public int getColEnd() { return endColumn; }
    public int endColumn() { return endColumn; }
    public void setRow1(int row) { startRow = row; }
    public void setRow2(int row) { endRow = row; }
    public void setCol1(int column) { startColumn = column; }
    public void setCol2(int column) { endColumn = column; }
    public short getKind() { return type; }
    public short type() { return type; }
    public int getActiveRow() { return startRow; }
    public int getActiveCol() { return startColumn; }
    public void setFirstRow(int row) { startRow = row; }
    public void setTopRow(int row) { startRow = row; }
    public void setFirstColumn(int column) { startColumn = column; }
    public void setLeftColumn(int column) { startColumn = column; }
    public void setLastRow(int row) { endRow = row; }
    public void setBottomRow(int row) { endRow = row; }
    public void setLastColumn(int column) { endColumn = column; }
    public void setRightColumn(int column) { endColumn = column; }
    public void setStartCol(int column) { startColumn = column; }
    public void setEndCol(int column) { endColumn = column; }
    public void setTop(int row) { startRow = row; }
    public void setBottom(int row) { endRow = row; }
    public void setLeft(int column) { startColumn = column; }
    public void setRight(int column) { endColumn = column; }

    public boolean isAnchor(int row, int column) { return row == startRow && column == startColumn; }

    /** 工作表标签上的标题 */
    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    /** 标签的底色，null 为默认 */
    public Color getTabColor() { return tabColor; }

    public void setTabColor(Color color) { tabColor = color; }

    /** 标签的文字颜色，null 为按底色取默认 */
    public Color getTextColor() { return textColor; }

    /** 标签所属的工作表是否隐藏（隐藏的不画出标签） */
    public boolean isHidden() { return hidden; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

}
