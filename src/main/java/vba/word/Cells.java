/*
 * Wraps a rectangular block of table cells (first and last row and column, held in a
 * CellRangeModel) and turns collection-style calls into calls on the owning SelectionHost. Most
 * public methods dispatch through invoke by passing the name of a matching ...Impl method plus its
 * parameter types, so renaming an Impl or changing its signature breaks that dispatch without a
 * compile error. The Impl methods, and the getters that skip invoke, read the four bounds, build a
 * Selection2 over them with selectRange, and read or write one property there. Several of them
 * convert between points and pixels with Utilities. addImpl(Object) is the only method that
 * replaces mCellRange, so calls made after it act on the inserted cells.
 */
package vba.word;

import tools.word.model.BorderAttributes;
import engine.text.model.CellRangeModel;
import tools.word.model.Host;
import engine.doc.table.Selection2;
import engine.text.model.SelectionHost;
import app.sheet.edit3.AutoSumHelper;
import app.sheet.ops.SelectionRange;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * 单元格
 */
public class Cells extends OfficeBaseImpl implements IMTable {
    private static final short clsid = 27;

    /**
     * Bounds of the cells this object acts on. checkIsNull throws when it is null, and
     * addImpl(Object) overwrites it with the range returned by the insert.
     */
    private CellRangeModel mCellRange;
    /**
     * Set only by the second constructor, which takes both the selection data and the cell range
     * from it.
     */
    private Host mrange;
    /**
     * Position array handed to setSelectionArray by mergeImpl. The first constructor gets it from
     * AutoSumHelper.extendRange; the second gets it from the trimmed copy of the range data.
     */
    private long[] selectionPosition;
    /**
     * Filled only by the second constructor, from the first position of the range data. It stays 0
     * when the first constructor is used or when the data is null.
     */
    private int startPosition; // 当前所处于合并单元格的位置
    /**
     * Filled only by the second constructor, from the last entry of the range data.
     */
    private int endPosition; // 当前所处于合并单元格的位置
    /**
     * Host that receives every selectRange, insert and formatting call made by this class.
     */
    private SelectionHost mTable;

    /**
     * Passed on to each Cell that add and item create.
     */
    private Table table;

    /**
     * Chooses the insert branch in addImpl(Object). Any value other than 0, 1 or 2 inserts
     * nothing, and the returned Cell wraps the current range.
     */
    private int type; // BEFORE (0), AFTER (1), WHOLE (2)

    /**
     * Builds from an existing cell range; the host is taken from the range itself, and t is only
     * stored for later Cell objects.
     */
    public Cells(Object application, Object parent, CellRangeModel mcellRange,
	    Table t, int _type) {
	super(application, parent);

	this.mCellRange = mcellRange;
	this.mTable = this.mCellRange.getHost();
	long start = this.mTable.getCellStart(mcellRange.getStartRow(), mcellRange.getStartColumn());
	long end = this.mTable.getCellEnd(mcellRange.getEndRow(), mcellRange.getEndColumn());
	// The span from the start of the top-left cell to the end of the bottom-right cell is widened
	// by extendRange into the array that merge later applies.
	this.selectionPosition = AutoSumHelper.extendRange(this.mCellRange
		.getHost().getEditor(), start, end);

	this.table = t;
	this.type = _type;
    }

    /**
     * Builds from a Host selection. t must be non-null because the host is read from it, and the
     * cell range is then resolved from r against that host.
     */
    public Cells(Object application, Object parent, Host r, Table t, int _type) {
	super(application, parent);

	this.mrange = r;
	this.selectionPosition = this.mrange.getRangeDataCopy();

	if (this.selectionPosition != null) {
	    // Element 0 holds the pair count n, element 1 is skipped, and 2n positions follow from
	    // index 2. Example: [2, x, 10, 14, 20, 25] gives startPosition 10, endPosition 25 (index
	    // 2*2+1 = 5) and a trimmed array [10, 14, 20, 25].
	    long selectionLen = this.selectionPosition[0];
	    this.startPosition = (int) this.selectionPosition[2];
	    this.endPosition = (int) this.selectionPosition[(int) (2
		    * selectionLen + 1)];

	    // Keeps only the 2n positions, so setSelectionArray later receives them without the header
	    // entries.
	    long[] temp = new long[(int) (2 * selectionLen)];
	    java.lang.System.arraycopy(this.selectionPosition, 2, temp, 0, temp.length);
	    this.selectionPosition = temp;
	}
	// mTable must be set before getRangeCellFrom, which takes it as its argument.
	this.mTable = t.getMTable();
	this.mCellRange = this.mrange.getRangeCellFrom(this.mTable);
	this.table = t;
	this.type = _type;
    }

    @Override
    public SelectionHost getMTable() {
	// The constant getMTableImpl carries the method name, and it must match the method below for
	// invoke to find it.
	return (SelectionHost) this.invoke(this, this.getMTableImpl, null, null);
    }

    final static String getMTableImpl = "getMTableImpl"; // $NON-NLS-1$

    public SelectionHost getMTableImpl() {
	writeLog("Cells::getMTable"); //$NON-NLS-1$
	return this.mTable;
    }

    @Override
    public CellRangeModel getMRange() {
	return (CellRangeModel) this.invoke(this, "getMRangeImpl", null, null); // $NON-NLS-1$
    }

    public CellRangeModel getMRangeImpl() {
	writeLog("Cells::getMRange"); //$NON-NLS-1$
	return mCellRange;
    }

    /**
     *
     * 功能：按指定单元格添加单元格。
     *
     * @param rng
     * @return
     */
    public Cell add(Cell rng) {
	// Passes the Cell as an Object, so both add overloads reach the single addImpl(Object).
	return (Cell) this.invoke(
		this,
		"addImpl", new Class[] { Object.class }, //$NON-NLS-1$
		new Object[] { rng });
    }

    /**
     *
     * 功能：按指定对象添加单元格。
     *
     * @param rng
     * @return
     */
    public Cell add(Object rng) {
	return (Cell) this.invoke(
		this,
		"addImpl", new Class[] { Object.class }, //$NON-NLS-1$
		new Object[] { rng });
    }

    /**
     * Inserts according to type, anchoring on the passed Cell's range when rng is a Cell. Any
     * other rng, including null, anchors on this collection's own range. Example for type 1 with
     * no Cell and a range of rows 2–4, columns 1–3: one cell is inserted at row 2, column 4.
     */
    public Cell addImpl(Object rng) {
	writeLog("Cells::add(" + rng + ")"); //$NON-NLS-1$ // $NON-NLS-2$
	checkIsNull();
	Cell cell = null;
	int startRow, startCol, endRow, endCol;
	if (rng instanceof Cell) {
	    cell = (Cell) rng;
	}
	SelectionHost baseHost = this.mCellRange.getHost();
	startRow = this.mCellRange.getStartRow();
	startCol = this.mCellRange.getStartColumn();
	endRow = this.mCellRange.getEndRow();
	endCol = this.mCellRange.getEndColumn();
	// Before: insertCells covers the whole anchor block with the same four bounds.
	if (this.type == 0) /* before */{
	    if (cell != null) {
		CellRangeModel crm = cell.getMRange();
		baseHost = crm.getHost();
		startRow = crm.getStartRow();
		startCol = crm.getStartColumn();
		endRow = crm.getEndRow();
		endCol = crm.getEndColumn();
	    }
	    this.mCellRange = baseHost.insertCells(0, startRow, startCol, endRow,
		    endCol);
	} else if (this.type == 2) /* whole row */{
	    if (cell != null) {
		CellRangeModel crm = cell.getMRange();
		baseHost = crm.getHost();
		startRow = crm.getStartRow();
		startCol = crm.getStartColumn();
		endRow = crm.getEndRow();
		endCol = crm.getEndColumn();

		this.mCellRange = baseHost.insertRowsAt(true, endRow, startCol,
			endRow, endCol);
	    } else
		this.mCellRange = baseHost.insertRowsAt(false, endRow, startCol,
			endRow, endCol);
	} else /* after */if (this.type == 1) {
	    if (cell != null) {
		this.mCellRange = cell.getMRange();
		baseHost = this.mCellRange.getHost();
		startRow = this.mCellRange.getStartRow();
		startCol = this.mCellRange.getStartColumn();
		endRow = this.mCellRange.getEndRow();
		endCol = this.mCellRange.getEndColumn();
		this.mCellRange = baseHost.insertCells(0, startRow, endCol, startRow,
			endCol);
	    } else
		this.mCellRange = baseHost.insertCells(0, startRow, endCol + 1,
			startRow, endCol + 1);
	}
	// A null result also leaves mCellRange null, so later calls that run checkIsNull throw as
	// well.
	if (this.mCellRange == null) {
	    throw new NullPointerException();
	}
	// The parent comes from getParentOfCell, one level above this collection's parent.
	return new Cell(this.getApplication(), this.getParentOfCell(),
		this.mCellRange, this.table);
    }

    /**
     *
     * 功能：在当前范围的末列位置添加单元格
     *
     * @return
     */
    public Cell add() {
	// Resolves to the parameterless addImpl(), not addImpl(Object), because no parameter types are
	// given.
	return (Cell) this.invoke(this,
		"addImpl", null, null); //$NON-NLS-1$
    }

    /**
     * Inserts one cell at this range's first row and last column without replacing mCellRange.
     * Example: rows 2–4 and columns 1–3 give insertCells(0, 2, 3, 2, 3).
     */
    public Cell addImpl() {
	writeLog("Cells::add"); //$NON-NLS-1$
	checkIsNull();
	SelectionHost baseHost = this.mCellRange.getHost();
	int endRow = this.mCellRange.getEndRow();
	int endCol = this.mCellRange.getEndColumn();

	CellRangeModel newRange = baseHost.insertCells(0, this.mCellRange.getStartRow(), endCol,
		this.mCellRange.getStartRow(), endCol);
	if (newRange == null)
	    throw new NullPointerException();
	return new Cell(this.getApplication(), this.getParentOfCell(),
		newRange, this.table);
    }

    /**
     * 功能：自动调整当前集合对象大小以适应内部的表格内容
     */
    public void autoFit() {
	// The name comes from the constant autoFitImpl, which must stay equal to the method name.
	this.invoke(this, this.autoFitImpl, null, null);
    }

    final static String autoFitImpl = "autoFitImpl"; // $NON-NLS-1$

    /**
     * Selects the whole block on the host and sets the Selection2 locked flag; nothing is measured
     * or resized here.
     */
    public void autoFitImpl() {
	writeLog("Cells::autoFit"); //$NON-NLS-1$
	int beginRowNumber = this.mCellRange.getStartRow();
	int endRowNumber = this.mCellRange.getEndRow();
	int beginColindex = this.mCellRange.getStartColumn();
	int endColindex = this.mCellRange.getEndColumn();

	Selection2 s2 = this.mTable.selectRange(beginRowNumber,
		beginColindex, endRowNumber, endColindex);

	s2.setLocked(true);
    }

    /**
     *
     * 功能：获取当前范围的边框。
     *
     * @return
     */
    public Borders getBorders() {
	// Runs directly rather than through invoke. It returns null when the selection has no
	// BorderAttributes, and the application object must be an Application for the cast to succeed.
	writeLog("Cells::getBorders"); //$NON-NLS-1$

	int beginRowNumber = this.mCellRange.getStartRow();
	int endRowNumber = this.mCellRange.getEndRow();
	int beginColindex = this.mCellRange.getStartColumn();
	int endColindex = this.mCellRange.getEndColumn();

	Selection2 s2 = this.mTable.selectRange(beginRowNumber,
		beginColindex, endRowNumber, endColindex);
	BorderAttributes bs = s2.getCondition();
	if (bs != null) {
	    return new Borders((Application) this.getApplication(), this, bs);
	} else
	    return null;
    }

    /**
     *
     * 功能：获取集合中的对象数目
     *
     * @return
     */
    public int getCount() {
	// Counts the rectangle as rows × columns with inclusive bounds, taken from the bounds alone.
	// Example: rows 2–4 and columns 1–3 give 3 × 3 = 9.
	writeLog("Cells::getCount"); //$NON-NLS-1$
	this.checkIsNull();
	int len = 0;
	if (this.mCellRange != null)
	    len = (this.mCellRange.getEndRow() - this.mCellRange.getStartRow() + 1)
		    * (this.mCellRange.getEndColumn() - this.mCellRange.getStartColumn() + 1);
	return len;
    }

    /**
     *
     * 功能：将单元格、列或行删除。
     */
    public void delete(int shift) {
	// The int is boxed and sent under Object.class, so it reaches deleteImpl(Object).
	this.invoke(
		this,
		"deleteImpl", new Class[] { Object.class }, // $NON-NLS-1$
		new Object[] { shift });
    }

    /**
     *
     * 功能：将单元格、列或行删除。
     *
     * @param shift
     *            删除后单元格的移动方式
     */
    public void delete(Object shift) {
	this.invoke(
		this,
		"deleteImpl", new Class[] { Object.class }, // $NON-NLS-1$
		new Object[] { shift });
    }

    public void deleteImpl(Object shift) {
	writeLog("Cells::delete(" + shift + ")"); //$NON-NLS-1$ // $NON-NLS-2$

	// A non-Number shift, including null, counts as 0. The resulting value goes with the block
	// bounds to formatTableProperty.
	int para = 0;
	if (shift instanceof Number) {
	    para = ((Number) shift).intValue();
	}

	// Integer.MAX_VALUE 按 0 处理
	if (para == Integer.MAX_VALUE) {
	    para = 0;
	}

	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	this.mTable.formatTableProperty(para, startRow, startCol, endRow, endCol);

    }

    /**
     *
     * 功能：平均分布选定多行之间的高度
     */
    public void distributeHeight() {
	this.invoke(this, "distributeHeightImpl", null, null); //$NON-NLS-1$
    }

    public void distributeHeightImpl() {
	writeLog("Cells::distributeHeight"); //$NON-NLS-1$
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();
	// Passes true with the block bounds to setBorderVisible. distributeWidthImpl makes the same
	// call with false.
	this.mTable.setBorderVisible(true, startRow, startCol, endRow, endCol);

    }

    /**
     *
     * 功能：平均分布选定多列之间的宽度
     */
    public void distributeWidth() {
	this.invoke(this, "distributeWidthImpl", null, null); //$NON-NLS-1$
    }

    public void distributeWidthImpl() {
	writeLog("Cells::distributeWidth"); //$NON-NLS-1$
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();
	// Same call as distributeHeightImpl, with the flag false.
	this.mTable.setBorderVisible(false, startRow, startCol, endRow, endCol);
    }

    /**
     *
     * 功能：指定表中对象或对象的行高（以磅为单位）。
     */
    public void setHeight(double height) {
	this.invoke(
		this,
		"setHeightImpl", new Class[] { double.class }, new Object[] { height }); //$NON-NLS-1$
    }

    public void setHeightImpl(double height) {
	writeLog("Cells::setHeight(" + height + ")"); //$NON-NLS-1$ // $NON-NLS-2$

	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	// Converted once before the loop, so every row from startRow to endRow gets the same pixel
	// value. Example: rows 2–4 receive three setValueAt calls.
	float thisHeight = (float) Utilities.pointToFloatPixel((float) height);
	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	for (int rowi = startRow; rowi <= endRow; rowi++) {
	    s2.setValueAt(thisHeight, rowi);
	}
    }

    /**
     *
     * 功能：获取当前选定单元格行高。（单位：pt）
     *
     * @return
     */
    public double getHeight() {
	writeLog("Cells::getHeight"); //$NON-NLS-1$
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	// Only the first row's stored pixel height is read and reported in points, so when rows differ
	// the top row's height is returned.
	return Utilities.pixelToPoint(s2.getValueAt(startRow));
    }

    /**
     *
     * 功能：设置一个 Word.WdRule 常数，该常数指定用于设置行高的规则。
     * wdRuleAtLeast 1 行高必须至少是指定值。 wdRuleExactly 2 精确地设置为指定值。
     */
    public void setHeightRule(int HeightRule) {
	this.invoke(
		this,
		"setHeightRuleImpl", new Class[] { Integer.TYPE }, // $NON-NLS-1$
		new Object[] { Integer.valueOf(HeightRule) });
    }

    public void setHeightRuleImpl(int HeightRule) {
	writeLog("Cells::setHeightRule(" + HeightRule + ")"); //$NON-NLS-1$ // $NON-NLS-2$
	// Only 2 sets the flag. Every other value, including 0, clears it, so getHeightRule then
	// reports 1.
	boolean v_HeightRule = HeightRule == 2;
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	s2.setFirstFlag(v_HeightRule);
    }

    /**
     *
     * 功能：获取单元格行高的模式。
     *
     */
    public int getHeightRule() {
	writeLog("Cells::getHeightRule"); //$NON-NLS-1$

	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	boolean m_HeightRule = s2.isFirstFlagged();
	// Maps the flag back: true gives 2, false gives 1.
	return (m_HeightRule == true ? 2 : 1);
    }

    /**
     *
     * 功能：返回单个 Cell 对象。只读。
     *
     * @param rIndex
     * @return
     */
    public Cell item(int rIndex) {
	writeLog("Cells::item(" + rIndex + ")"); //$NON-NLS-1$ // $NON-NLS-2$
	checkIsNull();
	CellRangeModel crm;
	int startRow;
	int endRow;
	int startCol;
	int endCol;
	int base = 0; // 用以累计得到item的位置(当前位置为0)
	int num = 0;
	startRow = this.mCellRange.getStartRow();
	endRow = this.mCellRange.getEndRow();
	// Walks the rows and adds endCol − startCol of each whole row (from selectRow, not this
	// range's columns) to base until base reaches rIndex. It then picks column endCol − (base −
	// rIndex + 1) in that row. Example: rows spanning columns 0–3 add 3 each; rIndex 4 passes the
	// first row (base 3), stops in the second (base 6) and picks column 3 − (6 − 4 + 1) = 0.
	for (int r = startRow; r <= endRow; r++) {
	    crm = this.mTable.selectRow(r);
	    startCol = crm.getStartColumn();
	    endCol = crm.getEndColumn();
	    num = endCol - startCol;
	    base += num;
	    if (base >= rIndex) {
		int c = endCol - (base - rIndex + 1);
		// The returned Cell covers one position, built on a duplicate of the host.
		SelectionRange csm = new SelectionRange(this.mCellRange.getHost(),
			this.mCellRange.getHost().duplicate(), r, c, r, c);
		Cell cel = new Cell(this.getApplication(), this
			.getParentOfCell(), csm, this.table);
		return cel;
	    }
	}
	// Reached when rIndex exceeds the total accumulated over all rows of the range.
	return null;
    }

    public void merge() {
	this.invoke(this,
		"mergeImpl", null, null); //$NON-NLS-1$
    }

    public void mergeImpl() {
	writeLog("Cells::merge"); //$NON-NLS-1$
	// The array comes from whichever constructor ran. After the second constructor it is null if
	// the range data was null.
	this.mTable.setSelectionArray(this.selectionPosition);
    }

    /**
     *
     * 功能：获取指定 object 的嵌套级别
     *
     * @return
     */
    public int getNestingLevel() {
	return ((Integer) this.invoke(this,
		"getNestingLevelImpl", null, null)).intValue(); //$NON-NLS-1$
    }

    public int getNestingLevelImpl() {
	writeLog("Cells::getNestingLevel"); //$NON-NLS-1$
	// 始终返回 1
	return 1;
    }

    /**
     *
     * 功能：设置集合中的对象首选宽度。
     *
     * value 新的宽度。点（ 72 点=1 英寸）
     */
    public void setPreferredWidth(double value) {
	this.invoke(this,
		"setPreferredWidthImpl", new Class[] { Double.TYPE }, // $NON-NLS-1$
		new Object[] { Double.valueOf(value) });
    }

    public void setPreferredWidthImpl(double value) {
	writeLog("Cells::setPreferredWidth(" + value + ")"); //$NON-NLS-1$ // $NON-NLS-2$

	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();
	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	// Converts points to pixels only when isFirstEditable is true; otherwise the value is passed
	// on unchanged.
	if (s2.isFirstEditable())
	    value = Utilities.pointToFloatPixel((float) value);
	s2.setRect((float) value, startRow, startCol, endRow, endCol);
    }

    /**
     *
     * 功能：返回一个值，该值代表指定对象的首选宽度。
     *
     * @return 首选宽度
     */
    public float getPreferredWidth() {
	writeLog("Cells::getPreferredWidth"); //$NON-NLS-1$
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();
	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	float val = s2.getShadowIn(startRow, startCol, endRow, endCol);
	if (s2.isFirstEditable()) {
	    // When isFirstEditable is true, the stored pixel width is returned in points rounded to
	    // two decimals; otherwise the raw stored value is returned.
	    return (float) WPUtil.round(Utilities.pixelToPoint(val), 2);
	}
	return val;
    }

    /**
     *
     * 功能：设置一个值，该值代表指定对象的首选宽度类型。
     *
     * @param value
     *            Word.WdPreferredWidthType 常数 wdPreferredWidthPoints 3 点或磅
     *            wdPreferredWidthPercent 2 百分比
     */
    public void setPreferredWidthType(int value) {
	this.invoke(
		this,
		"setPreferredWidthTypeImpl", new Class[] { Integer.TYPE }, // $NON-NLS-1$
		new Object[] { Integer.valueOf(value) });
    }

    public void setPreferredWidthTypeImpl(int value) {
	writeLog("Cells::setPreferredWidthType(" + value + ")"); //$NON-NLS-1$ // $NON-NLS-2$

	// Only 3 passes true to setLock; 2 and every other value pass false.
	boolean mValue = value == 3;
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	s2.setLock(mValue);
    }

    public int getPreferredWidthType() {
	writeLog("Cells::getPreferredWidthType"); //$NON-NLS-1$
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	// Reports 3 when isFirstEditable is true, else 2. The same check decides unit conversion in
	// the width methods.
	return (s2.isFirstEditable() == true ? 3 : 2);
    }

    /**
     * @param doubleValue
     * @param ms
     */
    public void setHeight(double doubleValue, int ms) {
	// Both two-argument overloads box the height and reach setHeightImpl(Object, int).
	this.invoke(
		this,
		"setHeightImpl", new Class[] { Object.class, Integer.TYPE }, new Object[] { doubleValue, Integer.valueOf(ms) }); //$NON-NLS-1$
    }

    /**
     * @param height
     * @param ms
     */
    public void setHeight(Object height, int ms) {
	this.invoke(
		this,
		"setHeightImpl", new Class[] { Object.class, Integer.TYPE }, new Object[] { height, Integer.valueOf(ms) }); //$NON-NLS-1$
    }

    public void setHeightImpl(Object height, int ms) {
	writeLog("Cells::setHeight(" + height + "," + ms + ")"); //$NON-NLS-1$ // $NON-NLS-2$ // $NON-NLS-3$
	// A non-Number height becomes 0. Unlike setHeightImpl(double), this also sets the rule flag
	// (true only for ms 2) and writes the height to the first row only.
	float mHeight = 0;
	if (height instanceof Number) {
	    mHeight = ((Number) height).floatValue();
	}
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	float thisHeight = (float) Utilities.pointToFloatPixel((float) mHeight);
	boolean m_HeightRule = ms == 2;
	s2.setFirstFlag(m_HeightRule);
	s2.setValueAt(thisHeight, startRow);
    }

    /**
     * 功能：指定单元格的宽度及宽度规则
     *
     * @param width
     *            宽度
     * @param rule
     *            宽度规则
     */
    public void setWidth(double width, int rule) {
	this.invoke(
		this,
		"setWidthImpl", new Class[] { Double.TYPE, Integer.TYPE }, new Object[] { Double.valueOf(width), Integer.valueOf(rule) }); //$NON-NLS-1$
    }

    public void setWidthImpl(double width, int rule) {
	writeLog("Cells::setWidth(" + width + "," + rule + ")"); //$NON-NLS-1$ // $NON-NLS-2$ // $NON-NLS-3$

	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	// Every rule except 2 passes true to setHiddenRange, and this happens before the width is
	// written.
	boolean m_Rule = rule != 2;
	s2.setHiddenRange(m_Rule, startRow, startCol, endRow, endCol);
	float thisWidth = (float) width;
	// Same point-to-pixel condition as in setPreferredWidthImpl.
	if (s2.isFirstEditable())
	    thisWidth = Utilities.pointToFloatPixel((float) width);
	s2.setRect(thisWidth, startRow, startCol, endRow, endCol);
    }

    /**
     * @return
     */
    public Shading getShading() {
	writeLog("Cells::getShading"); //$NON-NLS-1$
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);

	// The Shading wraps the cell format of the selected block.
	return new Shading(this.getApplication(), this, s2.getCellFormat());
    }

    /**
     *
     * 功能：将单元格拆分为同一 Table 对象中的多个单元格。
     */
    public void split(int numRows_newheight, int numCols_newwidth,
	    boolean beginWidth) {
	this.invoke(
		this,
		"splitImpl", new Class[] { Object.class, Object.class, Object.class }, new Object[] { Integer.valueOf(numRows_newheight), Integer.valueOf(numCols_newwidth), Boolean.valueOf(beginWidth) }); //$NON-NLS-1$
    }

    /**
     * @param numRows_newheight
     * @param numCols_newwidth
     * @param beginWidth
     */
    public void split(Object numRows_newheight, Object numCols_newwidth,
	    Object beginWidth) {
	this.invoke(
		this,
		"splitImpl", new Class[] { Object.class, Object.class, Object.class }, new Object[] { numRows_newheight, numCols_newwidth, beginWidth }); //$NON-NLS-1$
    }

    public void splitImpl(Object numRows_newheight, Object numCols_newwidth,
	    Object beginWidth) {

	writeLog("Cells::split(" + numRows_newheight + "," + numCols_newwidth //$NON-NLS-1$ // $NON-NLS-2$
		+ "," + beginWidth + ")"); //$NON-NLS-1$ // $NON-NLS-2$

	// Non-Number counts become 0 and a non-Boolean flag becomes false, before all three go to
	// fillRegion with the block bounds.
	int newheight = 0;
	int newwidth = 0;
	boolean merge = false;
	if (numRows_newheight instanceof Number) {
	    newheight = ((Number) numRows_newheight).intValue();
	}
	if (numCols_newwidth instanceof Number) {
	    newwidth = ((Number) numCols_newwidth).intValue();
	}
	if (beginWidth instanceof Boolean) {
	    merge = ((Boolean) beginWidth).booleanValue();
	}

	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	this.mTable.fillRegion(merge, newheight, newwidth, startRow, startCol,
		endRow, endCol);
    }

    /**
     *
     * 功能：设置单元格中文本的垂直对齐方式
     *
     * @param value
     *            wdAlignVerticalTop 0 顶端对齐， wdAlignVerticalCenter 1 居中对齐，
     *            wdAlignVerticalBottom 3 底端对齐
     */
    public void setVerticalAlignment(int value) {
	this.invoke(this,
		"setVerticalAlignmentImpl", new Class[] { Integer.TYPE }, // $NON-NLS-1$
		new Object[] { Integer.valueOf(value) });
    }

    public void setVerticalAlignmentImpl(int value) {
	writeLog("Cells::setVerticalAlignment(" + value + ")"); //$NON-NLS-1$ // $NON-NLS-2$
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	// The Word value is mapped first: 0 stays 0, 1 stays 1, 3 becomes 2, and any other value
	// becomes 0.
	int c = changeCellVerticalAlignmentToEIO(value);

	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	s2.setRowRange(c, startRow, startCol, endRow, endCol);
    }

    /**
     *
     * 功能：获取单元格中文本的垂直对齐方式
     *
     * @return 单元格的垂直对齐方式
     */
    public int getVerticalAlignment() {
	writeLog("Cells::getVerticalAlignment"); //$NON-NLS-1$
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();
	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	int val = s2.getIndexIn(startRow, startCol, endRow, endCol);
	// Reverse mapping of the value read from the block: 2 becomes 3. So setting 3 reads back as 3,
	// while setting 2 reads back as 0.
	return changeCellVerticalAlignmentToMS(val);
    }

    /**
     *
     * 功能：指定某个对象的宽度。为只写属性。
     */
    public void setWidth(double value) {
	// The parameter types select the one-argument setWidthImpl among the two overloads that share
	// the constant's name.
	this.invoke(this, this.setWidthImpl, new Class[] { Double.TYPE },
		new Object[] { Double.valueOf(value) });
    }

    final static String setWidthImpl = "setWidthImpl"; // $NON-NLS-1$

    public void setWidthImpl(double value) {
	writeLog("Cells::setWidth(" + value + ")"); //$NON-NLS-1$ // $NON-NLS-2$
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	float temp = (float) value;
	if (s2.isFirstEditable())
	    temp = Utilities.pointToFloatPixel((float) value);
	s2.setRect(temp, startRow, startCol, endRow, endCol);
    }

    /**
     *
     * 功能：获取指定对象的宽度。
     */
    public double getWidth() {
	writeLog("Cells::getWidth"); //$NON-NLS-1$
	int startRow = this.mCellRange.getStartRow();
	int endRow = this.mCellRange.getEndRow();
	int startCol = this.mCellRange.getStartColumn();
	int endCol = this.mCellRange.getEndColumn();

	Selection2 s2 = this.mTable.selectRange(startRow, startCol, endRow,
		endCol);
	// Same computation as getPreferredWidth, returned as a double.
	float val = s2.getShadowIn(startRow, startCol, endRow, endCol);
	if (s2.isFirstEditable()) {
	    return (float) WPUtil.round(Utilities.pixelToPoint(val), 2);
	}
	return val;
    }

    /**
     * Used by getCount, both addImpl methods and item. Other methods dereference mCellRange
     * directly and fail with the same exception type when it is null.
     */
    private void checkIsNull() {
	if (this.mCellRange == null)
	    throw new NullPointerException();
    }

    /**
     *
     * 功能：获取其父对象的某个Cell的父对象
     *
     * @return
     */
    private Object getParentOfCell() {
	Object prtnew;
	// Climbs one level past this collection's parent. Row, Column and Range yield their own
	// parent, and a Selection's parent must be a Pane, whose parent is used. Anything else yields
	// null.
	Object prt = this.getParent();
	if (prt instanceof Row) {
	    Row _row = (Row) prt;
	    prtnew = _row.getParent();
	} else if (prt instanceof Column) {
	    Column c = (Column) prt;
	    prtnew = c.getParent();
	} else if (prt instanceof Range) {
	    Range r = (Range) prt;
	    prtnew = r.getParent();
	} else if (prt instanceof Selection) {
	    Selection s = (Selection) prt;
	    Pane p = (Pane) s.getParent();
	    prtnew = p.getParent();
	} else {
	    prtnew = null;
	}
	return prtnew;
    }

    /**
     *
     * 功能：将 word支持 的枚举值转换为 eio.excel支持 的枚举值
     *
     * @param cValue
     *            word枚举值
     * @return eio.excel枚举值
     */
    protected static int changeCellVerticalAlignmentToEIO(int cValue) {
	// Word-to-host mapping used by setVerticalAlignmentImpl. Example: 3 becomes 2, and an unknown
	// value such as 2 becomes 0.
	int ms;
	switch (cValue) {
	case 1:
	    ms = 1;
	    break;
	case 0:
	    ms = 0;
	    break;
	case 3:
	    ms = 2;
	    break;
	default:
	    ms = 0;
	}
	return ms;
    }

    /**
     *
     * 功能：将 eio.excel支持 的枚举值转换为 word支持 的枚举值
     *
     * @param cValue
     *            eio.excel枚举值
     * @return word枚举值
     */
    protected static int changeCellVerticalAlignmentToMS(int cValue) {
	// Host-to-Word mapping used by getVerticalAlignment. Example: 2 becomes 3, and an unknown
	// value falls back to 0.
	int ms;
	switch (cValue) {
	case 1:
	    ms = 1;
	    break;
	case 0:
	    ms = 0;
	    break;
	case 2:
	    ms = 3;
	    break;
	default:
	    ms = 0;
	}
	return ms;
    }

}
