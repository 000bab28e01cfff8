/*
 * Adapts a spreadsheet model range to the VBA Range object model. Each wrapper holds one
 * CellRange, a type flag saying whether it is viewed as cells, rows or columns, and child
 * collections built on first request and reused afterwards. Most public members pass their Impl
 * method's name and parameter types to the inherited invoke; a few call the Impl directly. Each
 * Impl logs, turns VBA arguments (Number, Boolean, String, Range, numeric enumeration constants)
 * into model codes, and delegates to CellRange, its CellSelection form or the owning Worksheet.
 * Value and formula reads walk the first area cell by cell and record its shape in static
 * RangeValue fields shared by all instances. Navigation methods return new wrappers over derived
 * ranges; sortImpl is the only place the wrapped range is replaced.
 */
package vba.excel;

import application.workbooks.workbook.worksheets.worksheet.SortProperties;
import application.workbooks.workbook.worksheets.worksheet.TextSplittingProperties;

import app.api.shape.CommentItem;
import app.model.format.QuantityValue;
import app.props.ErrorValue;
import app.sheet.calc.RecalcController;
import app.sheet.edit2.DoorStateCache;
import app.sheet.fill.PrintNames;
import app.sheet.paste.CellClipboardOps;
import app.layout.region.ClickRegion;
import app.sheet.selection2.CellSelection;
import app.sheet.selection2.CellStyleAdapter;
import app.sheet.selection2.HyperlinkManager;
import app.sheet.selection2.SelectionView;
import app.sheet.selection2.WorksheetImpl;
import app.sheet.view.SheetView;

import game.commonkit.CellReferenceParser;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.AutoFilterModel;
import emo.interfaces.ss.ma.CellRange;
import emo.interfaces.ss.ma.CharactersModel;
import emo.interfaces.ss.ma.FindOptions;
import emo.interfaces.ss.ma.MSortProperties;
import emo.interfaces.ss.ma.MWorksheet;
import emo.spreadsheet.SheetImpl;
import emo.system.AppContext2;
import java.awt.Color;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * VBA Range object.
 */
public class Range extends OfficeBaseImpl {

	private static final short clsid = 2164;
	/**
	 * The wrapped model range that every member reads or changes; it is set by the constructors
	 * and replaced only in sortImpl, when a single cell is expanded.
	 */
	private CellRange mRange;
	/**
	 * View mode read by getCount, item, getResize and ungroup. 0, the default, treats the range as
	 * cells, getRows sets 1 and getColumns sets 2. Any other value makes getCount report the
	 * number of areas and item return null.
	 */
	private int type;
	/**
	 * This and the following child objects are created by their getter on first request and
	 * returned unchanged on every later call.
	 */
	private Borders borders;
	private Font font;
	private FormatConditions formatConditions;
	private Hyperlinks hyperlinks;
	private Areas areas;
	private DisplayFormat displayFormat;
	private Errors errors;
	private Validation validation;
	private Interior interior;
	private Object result;
	/** Worksheet中的UsedRange */
	private CellRange mUsedRange;
	/** Range中的区域 */
	private Vector selectVec;

	/**
	 * Leaves type at 0, so the wrapper counts and indexes individual cells.
	 */
	public Range(Object parent, Object owner, CellRange range) {
		super(parent, owner);
		this.mRange = range;
	}

	/**
	 * Used by getRows, getColumns, getResize and item to carry a row (1) or column (2) view into
	 * the new wrapper.
	 */
	public Range(Object parent, Object owner, CellRange range, int type) {
		super(parent, owner);
		this.mRange = range;
		this.type = type;
	}

	/** Gets a Variant value that indicates whether the text is automatically indented. Returns null if the cells
	 * differ. */
	public Object getAddIndent() {
		// The method name string and parameter Class array given to invoke mirror the Impl
		// method's signature, so the two must change together; the same pattern recurs through
		// most getters and setters below.
		return invoke(this, "getAddIndentImpl", null, null);
	}

	public Object getAddIndentImpl() {
		writeLog("Range::getAddIndent");
		// The format reports -1 when the cells of the range disagree, which becomes a VBA Null;
		// any positive value reads as true and 0 as false.
		QuantityValue v = mRange.getFormat();
		int value = v.getAddIndent();
		if (value == -1) {
			return null;
		}
		return value > 0; // Boolean
	}

	/** Returns a String value that represents the range reference. */
	public String getAddress(Object rowAbsolute, Object columnAbsolute, int referenceStyle, Object external,
			Object relativeTo) {
		// Calls the Impl directly rather than through invoke, unlike getAddressLocal.
		return getAddressImpl(rowAbsolute, columnAbsolute, referenceStyle, external, relativeTo);
	}

	public String getAddressImpl(Object rowAbsolute, Object columnAbsolute, int referenceStyle, Object external,
			Object relativeTo) {
		writeLog("Range::getAddress(" + rowAbsolute + "," + columnAbsolute + "," + referenceStyle + "," + external + ","
				+ relativeTo + ")");
		// A worksheet wrapper without a backing sheet model yields null instead of an address, so
		// callers such as setNameImpl receive null.
		if (mRange.getWorksheet().getSheet() == null) { // 不处理废Sheet的地址
			return null;
		}
		// Both flags default to absolute when the argument is omitted or of another type. A Number
		// counts as absolute when it is nonzero, so 0 gives a relative row and 1 or -1 an absolute
		// one.
		boolean isRowAbsolute = true, isColumnAbsolute = true;
		if (rowAbsolute instanceof Number) {
			isRowAbsolute = ((Number) rowAbsolute).intValue() != 0;
		} else if (rowAbsolute instanceof Boolean) {
			isRowAbsolute = (Boolean) rowAbsolute;
		}
		if (columnAbsolute instanceof Number) {
			isColumnAbsolute = ((Number) columnAbsolute).intValue() != 0;
		} else if (columnAbsolute instanceof Boolean) {
			isColumnAbsolute = (Boolean) columnAbsolute;
		}
		// A Range passed as relativeTo is unwrapped to its model range; any other object,
		// including null, is handed to the model unchanged.
		Object localRelative = relativeTo instanceof Range ? ((Range) relativeTo).getMRange() : relativeTo;
		return mRange.getAddress(isRowAbsolute, isColumnAbsolute, referenceStyle, external, localRelative);
	}

	/**
	 * Returns a String value that represents the range reference for the specified range in the language of the user.
	 */
	public String getAddressLocal(Object rowAbsolute, Object columnAbsolute, int referenceStyle, Object external,
			Object relativeTo) {
		return (String) invoke(this, "getAddressLocalImpl", new Class[] { Object.class, Object.class, int.class,
				Object.class, Object.class }, new Object[] { rowAbsolute, columnAbsolute, referenceStyle, external,
				relativeTo });
	}

	public String getAddressLocalImpl(Object rowAbsolute, Object columnAbsolute, int referenceStyle, Object external,
			Object relativeTo) {
		writeLog("Range::getAddressLocal(" + rowAbsolute + "," + columnAbsolute + "," + referenceStyle + "," + external
				+ "," + relativeTo + ")");
		// Delegates to getAddress, so the local and non-local addresses are identical.
		return getAddress(rowAbsolute, columnAbsolute, referenceStyle, external, relativeTo);
	}

	/** Returns true if the user can edit the range. Read-only Boolean. */
	public boolean isAllowEdit() {
		return (Boolean) invoke(this, "isAllowEditImpl", null, null);
	}

	public boolean isAllowEditImpl() {
		writeLog("Range::isAllowEdit");
		// The range is editable exactly when the model reports it is not protected.
		return !mRange.isProtected();
	}

	/**
	 * Returns a Areas collection that represents all the rectangular blocks of cells in the specified range. Read-only
	 * Areas.
	 */
	public Areas getAreas() {
		return (Areas) invoke(this, "getAreasImpl", null, null);
	}

	public Areas getAreasImpl() {
		writeLog("Range::getAreas");
		// Built once over the range held at that moment and reused by later calls.
		if (areas == null) {
			areas = new Areas(getApplication(), this, mRange);
		}
		return areas;

	}

	/** Returns a Borders collection that represents the borders of a range. Read-only Borders. */
	public Borders getBorders() {
		return (Borders) invoke(this, "getBordersImpl", null, null);
	}

	public Borders getBordersImpl() {
		writeLog("Range::getBorders");
		if (borders == null) {
			// Built from the border attributes read on the first request; later calls return the
			// same collection.
			borders = new Borders(getApplication(), this, getMRange().getBorderAttributes(), null);
		}
		return borders;
	}

	/** Returns a Range collection that represents the cells in the specified range. Read-only Range. */
	public Range getCells() {
		// Passing null for both indexes makes getCellsImpl return this wrapper itself.
		return getCellsImpl(null, null);
	}

	/** Returns a Range collection that represents the cells in the specified range. Read-only Range. */
	public Range getCells(Object row, Object column) {
		writeLog("Range::getCells(" + row + "," + column + ")");
		return getCellsImpl(row, column);
	}

	/**
	 * Turns VBA's 1-based row and column arguments into a single-cell range placed relative to
	 * this range's top-left cell. A numeric argument below 1 raises an invalid-argument error. A
	 * column may also be given as letters, which CellReferenceParser converts.
	 */
	public Range getCellsImpl(Object row, Object column) {
		writeLog("Range::getCells(" + row + "," + column + ")");
		int x = -1;
		if (row instanceof Number) {
			x = ((Number) row).intValue() - 1;
			if (x < 0) {
				throw new MacroRunException("无效参数");
			}
		} else if (row instanceof String) {
			try {
				x = Integer.parseInt((String) row);
			} catch (Exception e) {
				throw new MacroRunException("无效参数");
			}
		}
		int y = -1;
		if (column instanceof Number) {
			y = ((Number) column).intValue() - 1;
			if (y < 0) {
				throw new MacroRunException("无效参数");
			}
		} else if (column instanceof String) {
			try {
				y = CellReferenceParser.columnLetterToIndex((String) column);
			} catch (Exception e) {
				writeLog("Worksheet::getCells4(" + row + "," + column + ")");
				throw new MacroRunException("无效参数");
			}
		}

		// With both arguments omitted or of unsupported types, no new range is built and this
		// wrapper is returned.
		if (x == -1 && y == -1) {
			return this;
		}

		x = x != -1 ? x : mRange.getStartRow();
		y = y != -1 ? y : mRange.getStartColumn();
		// Offsets are added to the range's start, so indexes are relative. Cells(2, 1) on a range
		// whose 0-based start is row 3, column 0 yields row 1 + 3 = 4 and column 0 + 0 = 0.
		x += mRange.getStartRow();
		y += mRange.getStartColumn();
		Object app = getApplication();
		Object parent = getParent();
		// The result is a new single-cell wrapper with the default cell view and the same parent
		// as this one.
		return new Range(app, parent, mRange.getWorksheet().getRange(x, y, x, y));

	}

	/** Returns a Characters object that represents a range of characters within the cell text. */
	public Characters getCharacters(Object start, Object length) {
		return (Characters) invoke(this, "getCharactersImpl", new Class[] { Object.class, Object.class }, new Object[] {
				start, length });
	}

	public Characters getCharactersImpl(Object start, Object length) {
		writeLog("Range::getCharacters(" + start + "," + length + ")");
		// 只支持单个单元格
		if (mRange.getCellCount() > 1) {
			throw new MacroRunException("无效参数");
		}
		int start2 = 0;
		if (start instanceof Number) {
			// The VBA start is 1-based. Values at or below 1 clamp to offset 0, and Start 3
			// becomes offset 2.
			start2 = ((Number) start).intValue() - 1;
			if (start2 < 0) {
				start2 = 0;
			}
		}
		int count2 = 0;
		if (length instanceof Number) {
			count2 = ((Number) length).intValue();
		} else {
			// Without a numeric length the whole string content is covered; content that is not a
			// String leaves the length at 0.
			Object value = mRange.getContent();
			if (value instanceof String) {
				count2 = ((String) value).length();
			}
		}
		CharactersModel ss = mRange.getCharacters(start2, count2);
		// When the model returns no character model, the fallback Characters gets this range when
		// the offset is 0 and null otherwise.
		if (ss != null) {
			return new Characters(getApplication(), this, ss);
		} 
		return new Characters(getApplication(), this, start2 == 0 ? mRange : null);
	}

	/** Returns an Integer value that represents the column number of the first column in the specified range.
	 * Read-only Long. */
	public int getColumn() {
		return getColumnImpl();
	}

	public int getColumnImpl() {
		writeLog("Range::getColumn");
		// Converts the 0-based start column to VBA's 1-based numbering, so column C (index 2)
		// returns 3.
		return mRange.getStartColumn() + 1;
	}

	/** Returns a Range object that represents the columns in the specified range. Read-only Range. */
	public Range getColumns() {
		writeLog("Range::getColumns");
		// Shares the same model range but with view type 2, so getCount and item on the result
		// work per column.
		return new Range(getApplication(), getParent(), mRange, 2);
	}

	/**
	 * Returns a Variant value that represents the width of the columns in the range.
	 */
	public Object getColumnWidth() {
		return invoke(this, "getColumnWidthImpl", null, null);
	}

	public Object getColumnWidthImpl() {
		writeLog("Range::getColumnWidth");
		return ((CellSelection) mRange).getColumnStyle();
	}

	/** Returns a Comment object that represents the comment associated with the cell. Read-only Comment. */
	public Comment getComment() {
		return (Comment) invoke(this, "getCommentImpl", null, null);
	}

	public Comment getCommentImpl() {
		writeLog("Range::getComment");
		// Only the top-left cell's comment is read; a cell without a comment gives null rather
		// than an error.
		CommentItem comment = mRange.getWorksheet().getComment(mRange.getStartRow(), mRange.getStartColumn());
		if (comment != null) {
			return new Comment(getApplication(), this, comment);
		}
		return null;
	}

	/**
	 * Returns the number of objects in the collection. Read-only Long.
	 */
	public int getCount() {
		return getCountImpl();
	}

	public int getCountImpl() {
		writeLog("Range::getCount");
		// The count depends on the view. For a 3-row, 4-column range, the cell view gives 3 × 4 =
		// 12, the rows view 3 and the columns view 4; any other type gives the number of areas.
		if (type == 0)
		{
			return mRange.getRowCount() * mRange.getColumnCount();
		} else if (type == 1) {
			return mRange.getRowCount();
		} else if (type == 2) {
			return mRange.getColumnCount();
		} else {
			return mRange.getCellAreas().size();
		}
	}

	/** Returns a Variant value that represents the number of cells in a range. Read-only Double. */
	public Object getCountLarge() {
		return invoke(this, "getCountLargeImpl", null, null);
	}

	public Object getCountLargeImpl() {
		writeLog("Range::getCountLarge");
		return ((CellSelection) mRange).getCellCount2();
	}

	/**
	 * Current array ranges are not supported; always returns null.
	 */
	public Range getCurrentArray() {
		writeLog("Range::getCurrentArray");
		return null;
	}

	/** Returns a Range object that represents the current region. The current region is a range bounded by any
	 * combination of blank rows and blank columns. Read-only Range. */
	public Range getCurrentRegion() {
		writeLog("Range::getCurrentRegion");
		return new Range(getApplication(), getParent(), ((CellSelection) mRange).getActiveCell());
	}

	/** Returns a Range object that represents all the cells that are direct or indirect dependents of cells in the
	 * specified range. Read-only Range. */
	public Range getDependents() {
		writeLog("Range::getDependents");
		// A null model result becomes null rather than an error; getDirectDependents and
		// getDirectPrecedents follow the same rule.
		CellRange range = ((CellSelection) mRange).findAllConnected();
		if (range != null) {
			return new Range(getApplication(), getParent(), range);
		}
		return null;
	}

	/** Returns a Range object that represents only the cells that are direct dependents of a cell or range of cells.
	 * Read-only Range. */
	public Range getDirectDependents() {
		writeLog("Range::getDirectDependents");
		CellRange range = ((CellSelection) mRange).findConnectedRegion();
		if (range != null) {
			return new Range(getApplication(), getParent(), range);
		}
		return null;
	}

	/**
	 * Returns a Range object that represents cells that are direct precedents of the formula in a cell. Read-only
	 * Range.
	 */
	public Range getDirectPrecedents() {
		writeLog("Range::getDirectPrecedents");
		CellRange range = ((CellSelection) mRange).findConnectedRegionAlt();
		if (range != null) {
			return new Range(getApplication(), getParent(), range);
		}
		return null;
	}

	/** Returns a DisplayFormat object for the range. Read-only. */
	public DisplayFormat getDisplayFormat() {
		return (DisplayFormat) invoke(this, "getDisplayFormatImpl", null, null);
	}

	public DisplayFormat getDisplayFormatImpl() {
		writeLog("Range::getDisplayFormat");
		if (displayFormat == null) {
			// Created once and reused; it receives this wrapper rather than a model object.
			displayFormat = new DisplayFormat(getApplication(), this);
		}
		return displayFormat;
	}

	/**
	 * Returns a Range object that represents the cell at the end of the region that contains the source range. Read-only
	 * Range.
	 */
	public Range getEnd(int direction) {
		return end(direction);
	}

	public Range end(int direction) {
		writeLog("Range::end(" + direction + ")");
		// The direction constant is passed to the model unchanged, and a null result yields null.
		CellRange last = mRange.end(direction);
		if (last != null) {
			return new Range(getApplication(), getParent(), last);
		}
		return null;
	}

	/** Returns a Range object that represents the entire column (or columns) containing the specified range. Read-only
	 * Range. */
	public Range getEntireColumn() {
		writeLog("Range::getEntireColumn");
		CellRange mCell = mRange.getEntireColumn();
		if (mCell != null) {
			return new Range(getApplication(), getParent(), mCell);
		}
		return null;
	}

	/** Returns a Range object that represents the entire row (or rows) containing the specified range. Read-only
	 * Range. */
	public Range getEntireRow() {
		writeLog("Range::getEntireRow");
		CellRange mCell = mRange.getEntireRow();
		if (mCell != null) {
			return new Range(getApplication(), getParent(), mCell);
		}
		return null;
	}

	/** Returns an Errors collection that represents error checking for a range. Read-only Errors. */
	public Errors getErrors() {
		return (Errors) invoke(this, "getErrorsImpl", null, null);
	}

	public Errors getErrorsImpl() {
		writeLog("Range::getErrors");
		// 只支持单个单元格
		if (mRange.getCellCount() > 1) {
			throw new MacroRunException("对象错误");
		}
		if (errors == null) {
			errors = new Errors(getApplication(), this);
		}
		return errors;

	}

	/** Returns the Font object that represents the font of the specified object. Read-only Font. */
	public Font getFont() {
		return (Font) invoke(this, "getFontImpl", null, null);
	}

	public Font getFontImpl() {
		writeLog("Range::getFont");
		if (font == null) {
			// The Font is given this wrapper twice, as parent and as its source object.
			font = new Font((Application) getApplication(), this, this);
		}
		return font;
	}

	public FormatConditions getFormatConditions() {
		return (FormatConditions) invoke(this, "getFormatConditionsImpl", null, null);
	}

	public FormatConditions getFormatConditionsImpl() {
		writeLog("Range::getFormatConditions");
		if (formatConditions == null) {
			// Wraps the model's format-conditions collection as read on the first request.
			formatConditions = new FormatConditions((Application) getApplication(), this, mRange.getFormatConditions());
		}
		return formatConditions;

	}

	/**
	 * Returns the formula for the object. Returns a String array if the range is a multi-cell range.
	 * */
	public Object getFormula() {
		return getFormulaImpl();
	}

	/**
	 * Builds a String[rows][columns] for the first area of the range, preferring each cell's
	 * formula and falling back to its value as text, or an empty string when there is no value. A
	 * one-cell range returns that single string instead of an array; a range with no areas returns
	 * null.
	 */
	public Object getFormulaImpl() {
		writeLog("Range::getFormula");
		// The area list is cached on first use and shared with getValue2Impl, so later calls reuse
		// the areas read then.
		if (selectVec == null) {
			selectVec = mRange.getCellAreas();
		}

		int rows = 0;
		int columns = 0;
		int len = 0;
		int i = 0;
		/** Range中起始行 */
		int nowRow = 0;
		/** Range中起始列 */
		int nowCol = 0;
		/** Range中终结行 */
		int endRow = 0;
		/** Range中终结列 */
		int endCol = 0;
		int mRow = 0;
		int mCol = 0;
		int tRow = 0;
		int tCol = 0;
		int the = 1;
		int mIndex = 0;

		if (!selectVec.isEmpty()) {
			emo.doors.CellRange selection = (emo.doors.CellRange) selectVec.get(0);
			if (selection != null) {
				rows = selection.getRowCount();
				columns = selection.getColumnCount();
				mRow = selection.getStartRow();
				mCol = selection.getLeft();
				// These fields are static and shared by every Range, so each call overwrites the
				// shape left by the previous one.
				RangeValue.rows = rows;
				RangeValue.columns = columns;
				len = rows * columns;

				// Entries the loop below does not visit stay null.
				String[][] result = new String[rows][columns];

				if (len > 1) {
					// 检测UsedRange是否包括Range
					mUsedRange = mRange.getWorksheet().getUsedRange();
					Vector sv = ((CellSelection) mUsedRange).subtractArea(selection);
					if (sv == null || sv.isEmpty()) {
						return result;
					}
					selection = (emo.doors.CellRange) sv.get(0);
				}

				nowRow = selection.getStartRow();
				endRow = selection.getEndRow();
				nowCol = selection.getLeft();
				endCol = selection.getRight();

				// Indexes use the original area's top-left (mRow, mCol) as origin, so narrowing
				// keeps cells in place: in an area starting at row 5, column 2, sheet cell (6, 3)
				// lands in result[1][1].
				for (int row = nowRow; row <= endRow; row++) {
					for (int col = nowCol; col <= endCol; col++) {
						String mValue = mRange.getFormulaAt(row, col);
						if (null != mValue) {
							result[row - mRow][col - mCol] = String.valueOf(mValue);
						} else {
							Object object = mRange.getValueAt(row, col);
							result[row - mRow][col - mCol] = String.valueOf(object == null ? "" : object);
						}
					}
				}
				// 如果返回的只有一个值,则直接返回该值
				if (len == 1) {
					return result[0][0];
				}
				return result;
			}
		}
		return null;
	}

	/** Returns the array formula of the first cell without its braces. Read-only. */
	public Object getFormulaArray() {
		return invoke(this, "getFormulaArrayImpl", null, null);
	}

	public Object getFormulaArrayImpl() {
		writeLog("Range::getFormulaArray");
		// Only the top-left cell's formula is read.
		String formula = mRange.getFormulaAt(mRange.getStartRow(), mRange.getStartColumn());
		if (formula == null) {
			return null;
		}
		// The braces are removed only when both are present, so {=A1*2} becomes =A1*2 and other
		// formulas pass through unchanged.
		if (formula.startsWith("{") && formula.endsWith("}")) {
			return formula.substring(1, formula.length() - 1);
		}
		return formula;
	}

	/** Returns or sets a Variant value that represents whether the formula will be hidden when the worksheet is
	 * protected. */
	public Object getFormulaHidden() {
		return invoke(this, "getFormulaHiddenImpl", null, null);
	}

	public Object getFormulaHiddenImpl() {
		writeLog("Range::getFormulaHidden");
		int value = mRange.getFormat().getFormulaHidden();
		// 单元格设置不一致时返回null
		if (value > 0) {
			return true;
		} else if (value < 0) {
			return null;
		} else {
			return false;
		}
	}

	/**
	 * Returns the FormulaLabel constant. Not supported; always returns 0.
	 */
	public int getFormulaLabel() {
		return (Integer) invoke(this, "getFormulaLabelImpl", null, null);
	}

	public int getFormulaLabelImpl() {
		writeLog("Range::getFormulaLabel");
		return 0;
	}

	/**
	 * Returns the formula for the object in the language of the user.
	 */
	public Object getFormulaLocal() {
		return invoke(this, "getFormulaLocalImpl", null, null);
	}

	public Object getFormulaLocalImpl() {
		writeLog("Range::getFormulaLocal");
		// Reuses getFormula, so the local variant returns the same text, array or null.
		return getFormula();
	}

	/** Returns the formula for the object using the R1C1 reference style. */
	public Object getFormulaR1C1() {
		return invoke(this, "getFormulaR1C1Impl", null, null);
	}

	public Object getFormulaR1C1Impl() {
		writeLog("Range::getFormulaR1C1");
		// Returns the raw content of the range as the model reports it; this class does no R1C1
		// conversion.
		return mRange.getContent();
	}

	/** Returns the formula for the object using the R1C1 reference style in the language of the user. */
	public Object getFormulaR1C1Local() {
		return invoke(this, "getFormulaR1C1LocalImpl", null, null);
	}

	public Object getFormulaR1C1LocalImpl() {
		writeLog("Range::getFormulaR1C1Local");
		return getFormulaR1C1();
	}

	/**
	 * Returns a Boolean value that indicates whether the specified range is part of an array. Read-only.
	 */
	public boolean hasArray() {
		return (Boolean) invoke(this, "hasArrayImpl", null, null);
	}

	public boolean hasArrayImpl() {
		writeLog("Range::hasArray");
		// Checks the whole bounding box, from start to end row and column, on the underlying sheet
		// model.
		return DoorStateCache.hasArrayFormula(((WorksheetImpl) mRange.getWorksheet()).getSheet(), mRange.getStartRow(),
				mRange.getStartColumn(), mRange.getEndRow(), mRange.getEndColumn(), false);
	}

	/**
	 * Returns a value indicating whether the cells in the range have formulas. Read-only Variant.
	 */
	public Object hasFormula() {
		return hasFormulaImpl();
	}

	public Object hasFormulaImpl() {
		writeLog("Range::hasFormula");
		CellSelection sheet = (CellSelection) mRange;
		return sheet.isAllSpecial();
	}

	/**
	 * Returns the height of the range, in points.
	 */
	public Object getHeight() {
		return invoke(this, "getHeightImpl", null, null);
	}

	public Object getHeightImpl() {
		writeLog("Range::getHeight");
		// Model heights are in pixels and are converted to points by Utilities.pixelToPoint;
		// getLeft, getTop and getWidth do the same.
		return Utilities.pixelToPoint(mRange.getHeight());
	}

	/**
	 * Returns a Variant value that represents whether the rows or columns of the range are hidden. Only valid for
	 * entire rows or columns.
	 */
	public Object getHidden() {
		return invoke(this, "getHiddenImpl", null, null);
	}

	public Object getHiddenImpl() {
		writeLog("Range::getHidden");
		// Only entire rows or entire columns are answered; any partial range raises an object
		// error.
		if (((CellSelection) mRange).isFullRow()) {
			return ((CellSelection) mRange).allRowsLocked();
		} else if (((CellSelection) mRange).isFullColumn()) {
			return ((CellSelection) mRange).allRowsHidden();
		} else {
			throw new MacroRunException("对象错误");
		}

	}

	/** Returns a Variant value that represents the horizontal alignment of an object, as an XlHAlign value. */
	public Object getHorizontalAlignment() {
		return invoke(this, "getHorizontalAlignmentImpl", null, null);
	}

	public Object getHorizontalAlignmentImpl() {
		writeLog("Range::getHorizontalAlignment");
		// Maps the model's alignment codes to the same constants that setHorizontalAlignmentImpl
		// accepts. Codes not listed, such as 4 and 6, fall back to 1.
		switch (mRange.getFormat().getHorizontalAlignment()) {
		case 0:
			return 1;
		case 1:
			return -4131;
		case 2:
			return -4108;
		case 3:
			return -4152;
		case 5:
			return -4130;
		case 7:
			return -4117;
		}
		return 1;

	}

	/** Returns the Hyperlinks collection for the specified range. Read-only Hyperlinks. */
	public Hyperlinks getHyperlinks() {
		return (Hyperlinks) invoke(this, "getHyperlinksImpl", null, null);
	}

	public Hyperlinks getHyperlinksImpl() {
		writeLog("Range::getHyperlinks");
		if (hyperlinks == null) {
			// Built once around a HyperlinkManager for this range's worksheet and reused
			// afterwards.
			hyperlinks = new Hyperlinks((Application) getApplication(), getParent(), new HyperlinkManager(
					getWorksheet().getMWorksheet()), mRange, null);
		}
		return hyperlinks;
	}

	/** Not supported; always returns null. */
	public String getID() {
		return (String) invoke(this, "getIDImpl", null, null);
	}

	public String getIDImpl() {
		writeLog("Range::getID");
		return null;
	}

	/** Returns a Variant value that represents the indent level for the cell or range. */
	public Object getIndentLevel() {
		return invoke(this, "getIndentLevelImpl", null, null);
	}

	public Object getIndentLevelImpl() {
		writeLog("Range::getIndentLevel");
		int value = mRange.getFormat().getIndentLevel();
		// Negative levels mean the cells disagree and become null; 0 and above are returned as
		// they are.
		if (value >= 0) {
			return value;
		}
		return null;
	}

	/** Returns an Interior object that represents the interior of a range. */
	public Interior getInterior() {
		return getInteriorImpl();
	}

	public Interior getInteriorImpl() {
		writeLog("Range::getInterior");
		if (interior == null) {
			// Created with a null model argument on the first request and cached.
			interior = new Interior(getApplication(), this, null);
		}
		return interior;
	}

	/**
	 * Returns the horizontal position of the range, in points. Read-only Variant.
	 */
	public Object getLeft() {
		return invoke(this, "getLeftImpl", null, null);
	}

	public Object getLeftImpl() {
		writeLog("Range::getLeft");
		return Utilities.pixelToPoint(mRange.getLeft());
	}

	/**
	 * Returns the number of header rows. Not supported; always returns 0.
	 */
	public int getListHeaderRows() {
		return (Integer) invoke(this, "getListHeaderRowsImpl", null, null);
	}

	public int getListHeaderRowsImpl() {
		writeLog("Range::getListHeaderRows");
		return 0;
	}

	/** Returns the ListObject that contains the cell referenced by a Range object. Read-only ListObject. */
	public ListObject getListObject() {
		return (ListObject) invoke(this, "getListObjectImpl", null, null);
	}

	public ListObject getListObjectImpl() {
		writeLog("Range::getListObject");
		// A null view means the range belongs to no list, which is reported as null.
		SelectionView view = ((CellSelection) mRange).findRange();
		if (view != null) {
			return new ListObject(getApplication(), getParent(), view);
		}
		return null;

	}

	/** Returns the location of the range in a table. Not supported; always returns 0. */
	public int getLocationInTable() {
		return (Integer) invoke(this, "getLocationInTableImpl", null, null);
	}

	public int getLocationInTableImpl() {
		writeLog("Range::getLocationInTable");
		return 0;
	}

	/** Returns a Variant value that indicates whether the object is locked. Returns null if the range contains a
	 * mixture of locked and unlocked cells. */
	public Object getLocked() {
		return invoke(this, "getLockedImpl", null, null);
	}

	public Object getLockedImpl() {
		writeLog("Range::getLocked");
		int value = mRange.getFormat().getLocked();
		// Only exactly 1 reads as locked and -1 (mixed cells) as null; every other value reads as
		// unlocked.
		if (value == 1) {
			return true;
		} else if (value == -1) {
			return null;
		} else {
			return false;
		}
	}

	public Range getMergeArea() {
		// Accepts only a single cell. When the model returns no merge range, this wrapper itself
		// is returned.
		if (mRange.getRowCount() > 1 || mRange.getColumnCount() > 1) {
			throw new MacroRunException("属性使用无效");
		}
		CellRange range = ((CellSelection) mRange).firstCellRange();
		return range == null ? this : new Range(getApplication(), getParent(), range);
	}

	public Object isMergeCells() {
		return invoke(this, "isMergeCellsImpl", null, null);
	}

	public Object isMergeCellsImpl() {
		writeLog("Range::isMergeCells");
		// A negative count is reported as null, a positive one as true and zero as false.
		int result = ((CellSelection) mRange).countOverlaps();
		if (result < 0) {
			return null;
		} else if (result > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns a Name object that represents the name of the range. Read-only Name.
	 */
	public Object getName() {
		return invoke(this, "getNameImpl", null, null);
	}

	public Object getNameImpl() {
		writeLog("Range::getName");
		// Only a selection value that is a SheetClipboard can be wrapped as a Name; anything else
		// raises an object error. The parent must be a Worksheet whose own parent is a Workbook,
		// or the casts fail.
		Object clip = ((CellSelection) mRange).getSelectionValue();
		if (clip instanceof SheetClipboard) {
			Workbook workbook = (Workbook) (((Worksheet) getParent()).getParent());
			return new Name(getApplication(), workbook, workbook.getMWorkbook().getModel().getNames(),
					(SheetClipboard) clip);
		}
		throw new MacroRunException("对象错误");
	}

	/** Returns a Range object that represents the next cell. */
	public Range getNext() {
		writeLog("Range::getNext");
		// Unlike the null-returning navigation getters above, a missing next cell raises an
		// invalid-argument error; getPrevious behaves the same way.
		CellRange range = ((CellSelection) mRange).nextRange();
		if (range != null) {
			return new Range(getApplication(), getParent(), range);
		}
		throw new MacroRunException("无效参数");
	}

	/** Returns a Variant value that represents the format code for the object. */
	public Object getNumberFormat() {
		return invoke(this, "getNumberFormatImpl", null, null);
	}

	public Object getNumberFormatImpl() {
		writeLog("Range::getNumberFormat");
		String value = mRange.getFormat().getNumberFormat();
		// An empty format string is reported as General.
		if (value.length() == 0) {
			return "General";
		}
		return value;
	}

	/**
	 * Returns the format code for the object in the language of the user.
	 */
	public Object getNumberFormatLocal() {
		return invoke(this, "getNumberFormatLocalImpl", null, null);
	}

	public Object getNumberFormatLocalImpl() {
		writeLog("Range::getNumberFormatLocal");
		return getNumberFormat();
	}

	/** Returns a Range object that represents a range that's offset from the specified range. */
	public Range getOffset(Object rows, Object columns) {
		writeLog("Range::getOffset(" + rows + "," + columns + ")");
		// Non-numeric offsets count as 0, so omitting both arguments passes offset(0, 0) to the
		// model.
		int x = 0, y = 0;
		if (rows instanceof Number) {
			x = ((Number) rows).intValue();
		}
		if (columns instanceof Number) {
			y = ((Number) columns).intValue();
		}
		CellRange range = mRange.offset(x, y);
		Object app = getApplication();
		// The new wrapper's parent is getWorksheet() rather than getParent(), so it gets a
		// Worksheet wrapper even when this one's parent is a raw WorksheetImpl.
		Object parent = getWorksheet();
		return new Range(app, parent, range);
	}

	/**
	 * Returns a Variant value that represents the text orientation.
	 */
	public Object getOrientation() {
		return invoke(this, "getOrientationImpl", null, null);
	}

	public Object getOrientationImpl() {
		writeLog("Range::getOrientation");
		QuantityValue v = mRange.getFormat();
		int value = v.getRotation();
		// A rotation of 100, or a rotation state of -1, raises an error whose message is the text
		// null.
		if (value == 100 || v.getRotationState() == -1) {
			throw new MacroRunException("null");
		}

		// Vertical stacking is reported only at rotation 0. The named angles map to their
		// constants, and any other angle is returned in degrees, so 45 returns 45.
		if (v.isVertical() && value == 0) {
			// xlVertical
			return -4166;
		} else if (value == -90) {
			// xlDownward
			return -4170;
		} else if (value == 0) {
			// xlHorizontal
			return -4128;
		} else if (value == 90) {
			// xlUpward
			return -4171;
		} else {
			// 旋转角度
			return value;
		}
	}

	/** Returns a Variant value that indicates the outline level of the specified rows or columns. */
	public Object getOutlineLevel() {
		return invoke(this, "getOutlineLevelImpl", null, null);
	}

	public Object getOutlineLevelImpl() {
		writeLog("Range::getOutlineLevel");
		int value = ((CellSelection) mRange).getCellStyleIndex();
		// Zero or negative values raise an object error instead of being returned.
		if (value > 0) {
			return value;
		}
		throw new MacroRunException("对象错误");
	}

	/** Returns a value that represents the page break location for entire rows or columns. */
	public int getPageBreak() {
		return (Integer) invoke(this, "getPageBreakImpl", null, null);
	}

	public int getPageBreakImpl() {
		writeLog("Range::getPageBreak");
		// Like getSummaryImpl, this requires an entire-row or entire-column range.
		if (!((CellSelection) mRange).isFullRow() && !((CellSelection) mRange).isFullColumn()) {
			throw new MacroRunException("对象错误");
		}
		return ((CellSelection) mRange).getWrapState();
	}

	/**
	 * Not supported; always returns null.
	 */
	public Phonetic getPhonetic() {
		return (Phonetic) invoke(this, "getPhoneticImpl", null, null);
	}

	public Phonetic getPhoneticImpl() {
		writeLog("Range::getPhonetic");
		return null;
	}

	/** Not supported; always returns null. */
	public Phonetics getPhonetics() {
		return (Phonetics) invoke(this, "getPhoneticsImpl", null, null);
	}

	public Phonetics getPhoneticsImpl() {
		writeLog("Range::getPhonetics");
		return null;
	}

	/** Not supported; always returns null. */
	public PivotCell getPivotCell() {
		return (PivotCell) invoke(this, "getPivotCellImpl", null, null);
	}

	public PivotCell getPivotCellImpl() {
		writeLog("Range::getPivotCell");
		return null;
	}

	/** Not supported; always returns null. */
	public PivotField getPivotField() {
		return (PivotField) invoke(this, "getPivotFieldImpl", null, null);
	}

	public PivotField getPivotFieldImpl() {
		writeLog("Range::getPivotField");
		return null;
	}

	/** Not supported; always returns null. */
	public PivotItem getPivotItem() {
		return (PivotItem) invoke(this, "getPivotItemImpl", null, null);
	}

	public PivotItem getPivotItemImpl() {
		writeLog("Range::getPivotItem");
		return null;
	}

	/** Not supported; always returns null. */
	public PivotTable getPivotTable() {
		return (PivotTable) invoke(this, "getPivotTableImpl", null, null);
	}

	public PivotTable getPivotTableImpl() {
		writeLog("Range::getPivotTable");
		return null;
	}

	/** Returns a Range object that represents all the cells that are direct or indirect precedents of the formula in a
	 * cell. Read-only Range. */
	public Range getPrecedents() {
		writeLog("Range::getPrecedents");
		CellRange range = ((CellSelection) mRange).findAllConnected();
		if (range != null) {
			return new Range(getApplication(), getParent(), range);
		}
		return null;
	}

	/** Returns a Variant value that indicates the prefix character of the cell. Read-only Variant. */
	public Object getPrefixCharacter() {
		return invoke(this, "getPrefixCharacterImpl", null, null);
	}

	public Object getPrefixCharacterImpl() {
		writeLog("Range::getPrefixCharacter");
		return ((CellSelection) mRange).getPrefixMark();
	}

	/** Returns a Range object that represents the previous cell. */
	public Range getPrevious() {
		writeLog("Range::getPrevious");
		CellRange previous = ((CellSelection) mRange).previousRange();
		if (previous != null) {
			return new Range(getApplication(), getParent(), previous);
		}
		throw new MacroRunException("无效参数");
	}

	/** Not supported; always returns null. */
	public QueryTable getQueryTable() {
		return (QueryTable) invoke(this, "getQueryTableImpl", null, null);
	}

	public QueryTable getQueryTableImpl() {
		writeLog("Range::getQueryTable");
		return null;
	}

	/** Returns a Range object from the worksheet of this range. */
	public Range getRange(Object cell1, Object cell2) {
		writeLog("Range::getRange(" + cell1 + "," + cell2 + ")");
		// Resolves cell1 and cell2 on the whole worksheet, not relative to this range.
		return getWorksheet().getRange(cell1, cell2);
	}

	public int getReadingOrder() {
		return (Integer) invoke(this, "getReadingOrderImpl", null, null);
	}

	public int getReadingOrderImpl() {
		writeLog("Range::getReadingOrder");
		return 0;
	}

	public Range getResize(Object rowSize, Object columnSize) {
		return getResizeImpl(rowSize, columnSize);
	}

	public Range getResizeImpl(Object rowSize, Object columnSize) {
		writeLog("Range::getResize(" + rowSize + "," + columnSize + ")");
		// Keeps the top-left corner and recomputes the far edges; a non-numeric size keeps the
		// current extent. RowSize 3 on a range starting at 0-based row 4 gives endRow 4 + 3 - 1 =
		// 6.
		int startRow = mRange.getStartRow();
		int endRow = mRange.getEndRow();
		int startColumn = mRange.getStartColumn();
		int endColumn = mRange.getEndColumn();
		if (rowSize instanceof Number) {
			endRow = startRow + ((Number) rowSize).intValue() - 1;
		}
		if (columnSize instanceof Number) {
			endColumn = startColumn + ((Number) columnSize).intValue() - 1;
		}
		// A size of 0 or less puts an end before its start and raises an object error.
		if (startRow > endRow || startColumn > endColumn) {
			throw new MacroRunException("对象错误");
		}
		// Requires the parent to be a Worksheet; the view type carries over to the result.
		CellRange t = ((Worksheet) getParent()).getMWorksheet().getRange(startRow, startColumn, endRow,
				endColumn);
		Object app = getApplication();
		Object parent = getParent();
		return new Range(app, parent, t, type);
	}

	/** Returns an Integer value that represents the row number of the first row in the specified range.
	 * **Read-only**. */
	public int getRow() {
		return getRowImpl();
	}

	public int getRowImpl() {
		writeLog("Range::getRow");
		// The 0-based start row plus 1 gives VBA's row number; toStringImpl builds on this.
		return mRange.getStartRow() + 1;
	}

	/**
	 * Returns the height of the rows in the range, in points. If rows in the range are of different heights, returns
	 * null.
	 */
	public Object getRowHeight() {
		return invoke(this, "getRowHeightImpl", null, null);
	}

	public Object getRowHeightImpl() {
		writeLog("Range::getRowHeight");
		SheetModel2 s = ((WorksheetImpl) mRange.getWorksheet()).getSheet();
		int x = mRange.getStartRow(), endx = mRange.getEndRow();
		// The first row's height is the reference, and the loop returns null as soon as any later
		// row differs. Rows of 20, 20 and 18 pixels yield null.
		int v = s.getRowHeight(x);
		for (int i = x + 1; i <= endx; i++) {
			if (v != s.getRowHeight(i)) {
				return null;
			}
		}
		// Only a uniform height reaches the pixel-to-point conversion.
		return Utilities.pixelToPoint(v);
	}

	/**
	 * Returns a Range object that represents the rows in the specified range. Read-only Range.
	 */
	public Range getRows() {
		writeLog("Range::getRows");
		// Same model range with view type 1, so Count gives the row count and item addresses whole
		// rows.
		return new Range(getApplication(), getParent(), mRange, 1);
	}

	/**
	 * Returns a value that indicates whether the outline is expanded for the range.
	 */
	public Object getShowDetail() {
		return invoke(this, "getShowDetailImpl", null, null);
	}

	public Object getShowDetailImpl() {
		writeLog("Range::getShowDetail");
		return ((CellSelection) mRange).allAllowed();
	}

	/**
	 * Returns a Variant value that represents whether text automatically shrinks to fit in the available column width.
	 */
	public Object getShrinkToFit() {
		return invoke(this, "getShrinkToFitImpl", null, null);
	}

	public Object getShrinkToFitImpl() {
		writeLog("Range::getShrinkToFit");
		int value = mRange.getFormat().getShrinkToFit();
		// -1 marks mixed cells and yields null; positive values read as true.
		if (value == -1) {
			return null;
		}
		return value > 0;
	}

	/**
	 * Not supported; always returns null.
	 */
	public SmartTags getSmartTags() {
		return (SmartTags) invoke(this, "getSmartTagsImpl", null, null);
	}

	public SmartTags getSmartTagsImpl() {
		writeLog("Range::getSmartTags");
		return null;
	}

	/** Returns a Style object that represents the style of the specified range. */
	public Object getStyle() {
		return invoke(this, "getStyleImpl", null, null);
	}

	public Object getStyleImpl() {
		writeLog("Range::getStyle");
		String styleName = ((CellSelection) mRange).getStyleName();
		if (styleName != null) {
			// The style is looked up by name in the parent workbook's Styles; a range without a
			// style name yields null.
			Workbook wb = ((Workbook) (((Worksheet) getParent()).getParent()));
			return wb.getStyles().item(styleName);
		}
		return null;
	}

	/** Returns a Variant value for the summary of the outline for entire rows or columns. Read-only. */
	public Object getSummary() {
		return invoke(this, "getSummaryImpl", null, null);
	}

	public Object getSummaryImpl() {
		writeLog("Range::getSummary");
		if (!((CellSelection) mRange).isFullRow() && !((CellSelection) mRange).isFullColumn()) {
			throw new MacroRunException("对象错误");
		}
		return ((CellSelection) mRange).isAtDataEdge();
	}

	/**
	 * Returns a Variant value that represents the formatted text in its cell. Read-only Variant.
	 */
	public Object getText() {
		return getTextImpl();
	}

	public Object getTextImpl() {
		writeLog("Range::getText");
		return mRange.getText();
	}

	/**
	 * Returns the vertical position of the range, in points. Read-only Variant.
	 */
	public Object getTop() {
		return invoke(this, "getTopImpl", null, null);
	}

	public Object getTopImpl() {
		writeLog("Range::getTop");
		return Utilities.pixelToPoint(mRange.getTop());
	}

	public Object getUseStandardHeight() {
		return invoke(this, "getUseStandardHeightImpl", null, null);
	}

	public Object getUseStandardHeightImpl() {
		writeLog("Range::getUseStandardHeight");
		return ((CellSelection) mRange).isDefaultRowFormat();
	}

	public Object getUseStandardWidth() {
		return invoke(this, "getUseStandardWidthImpl", null, null);
	}

	public Object getUseStandardWidthImpl() {
		writeLog("Range::getUseStandardWidth");
		return ((CellSelection) mRange).isDefaultColumnFormat();
	}

	/** Returns a Validation object that represents data validation for a range. Read-only Validation. */
	public Validation getValidation() {
		return (Validation) invoke(this, "getValidationImpl", null, null);
	}

	public Validation getValidationImpl() {
		writeLog("Range::getValidation");
		if (validation == null) {
			// Created once around a CellStyleAdapter for this range's workbook.
			validation = new Validation(getApplication(), this, new CellStyleAdapter(getBook()));
		}
		return validation;
	}

	public Object getValue(Object rangeValueDataType) {
		return getValueImpl(rangeValueDataType);
	}

	public Object getValueImpl(Object rangeValueDataType) {
		writeLog("Range::getValue(" + rangeValueDataType + ")");
		// rangeValueDataType only appears in the log; the result is always that of getValue2.
		return getValue2();
	}

	public Object getValue2() {
		return getValue2Impl();
	}

	/**
	 * Returns the plain values of getValue(): an Object array for a multi-cell range, otherwise a single value.
	 */
	public Object getValue3(Object rangeValueDataType) {
		writeLog("Range::getValue3(" + rangeValueDataType + ")");
		// Reuses getValue and unwraps each RangeValue to its plain value. Null slots become an
		// empty string, and so does a result that is not a RangeValue, including null.
		Object obj = getValue(null);
		if (obj instanceof RangeValue[][]) {
			int maxRow = ((RangeValue[][]) obj).length;
			// The column count is taken from the first row, which relies on the rectangular array
			// that getValue2Impl builds.
			int maxCol = ((RangeValue[][]) obj)[0].length;
			Object[][] ret = new Object[maxRow][maxCol];
			for (int i = 0; i < maxRow; i++) {
				for (int j = 0; j < maxCol; j++) {
					if (((RangeValue[][]) obj)[i][j] != null) {
						ret[i][j] = ((RangeValue[][]) obj)[i][j].getValue();
					} else {
						ret[i][j] = "";
					}
				}
			}
			return ret;
		} else if (obj instanceof RangeValue) {
			return ((RangeValue) obj).getValue();
		} else {
			return "";
		}
	}

	/**
	 * Returns the cell values of the range as RangeValue objects: a single RangeValue for one cell, otherwise a
	 * RangeValue array.
	 * */
	public Object getValue2Impl() {
		writeLog("Range::getValue2");
		// The area list is cached on first call and shared with getFormulaImpl, so both read the
		// areas seen by whichever of them ran first.
		if (selectVec == null) {
			selectVec = mRange.getCellAreas();
		}

		int rows = 0;
		int columns = 0;
		int len = 0;
		int i = 0;
		/** Range中起始行 */
		int nowRow = 0;
		/** Range中起始列 */
		int nowCol = 0;
		/** Range中终结行 */
		int endRow = 0;
		/** Range中终结列 */
		int endCol = 0;
		int mRow = 0;
		int mCol = 0;
		int tRow = 0;
		int tCol = 0;
		int the = 1;
		int mIndex = 0;

		if (!selectVec.isEmpty()) {
			emo.doors.CellRange selection = (emo.doors.CellRange) selectVec.get(0);
			if (selection != null) {
				rows = selection.getRowCount();
				columns = selection.getColumnCount();
				mRow = selection.getStartRow();
				mCol = selection.getLeft();
				// Static RangeValue fields hold the shape of the latest read for all instances;
				// the used-range bounds are stored the same way after the loop.
				RangeValue.rows = rows;
				RangeValue.columns = columns;

				len = rows * columns;

				RangeValue[][] result = new RangeValue[rows][columns];
				// As in getFormulaImpl, a multi-cell read is narrowed to the first area returned
				// by the used range's subtractArea. When none is returned, an array of nulls comes
				// back and the used-range statics are left untouched.
				if (len > 1) {
					// 检测UsedRange是否包括Range
					mUsedRange = mRange.getWorksheet().getUsedRange();
					Vector sv = ((CellSelection) mUsedRange).subtractArea(selection);
					if (sv == null || sv.isEmpty()) {
						return result;
					}
					selection = (emo.doors.CellRange) sv.get(0);
				}
				nowRow = selection.getStartRow();
				endRow = selection.getEndRow();
				nowCol = selection.getLeft();
				endCol = selection.getRight();

				for (int row = nowRow; row <= endRow; row++) {
					for (int col = nowCol; col <= endCol; col++) {
						/**
						 * 先取原始单元格值,再取单元格格式,最后对单元格取值进行处理
						 */
						Object object = mRange.getValueAt(row, col);
						// Each visited cell starts as an empty string with type 0, and a null
						// value leaves it that way.
						RangeValue o = new RangeValue("", 0);
						if (object != null) {
							// numberType comes from the cell, but for non-String, non-Boolean,
							// non-error values a non-null format string overrides it through
							// Utilities.judgeNumberFormat.
							int numberType = mRange.getNumberTypeAt(row, col);
							String oldFormat = mRange.getNumberFormatAt(row, col);
							// Errors get type 10 with no value, strings type 8 and booleans type
							// 11 with the value kept; only other objects go through the
							// number-type switch.
							if (object instanceof ErrorValue) {
								o.setType(10);
							} else if (object instanceof String) {
								o.setType(8);
								o.setValue(object);
							} else if (object instanceof Boolean) {
								o.setType(11);
								o.setValue(object);
							} else {
								if (oldFormat != null) {
									numberType = Utilities.judgeNumberFormat(oldFormat);
								}
								// In the numeric branches a Long is stored as a Double, so 7L
								// becomes 7.0.
								switch (numberType) {
								case 0:
									o.setType(5);
									o.setValue((object instanceof Long) ? Double.valueOf(object.toString()) : object);
									break;
								case 1:
								case 5:
								case 6:
								case 7:
								case 8:
								case 10:
								case 11:
									// These format kinds get type 5 only for Number values;
									// anything else keeps the empty default.
									if (object instanceof Number) {
										o.setType(5);
										o.setValue((object instanceof Long) ? Double.valueOf(object.toString()) : object);
									}
									break;
								case 2:
								case 3:
									o.setType(5);
									o.setValue((object instanceof Long) ? Double.valueOf(object.toString()) : object);
									// 货币单位
									if (oldFormat.contains("¥")) {// 如果不含货币单位的则Value值没有乘系数
										o.setType(6);
										// With the marker present, the type becomes 6 and the
										// value is scaled by 10000. A Double is first rounded
										// half-up to four decimals, so 1.23456 becomes 1.2346 and
										// then about 12346.0; a Long 5 becomes 50000.
										if (object instanceof Double) {
											o.setValue(new BigDecimal((Double) object).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()
													* 10000);
										} else
											o.setValue(Long.valueOf(object.toString()) * 10000);
									}
									break;
								case 4:// 日期
									// Formats ending in aaa;@ keep the raw serial value; all other
									// date formats convert the value to a java.util.Date.
									if (!oldFormat.endsWith("aaa;@")) {
										Date v = new Date();
										// getTimezoneOffset is in minutes, and multiplying by
										// 60000 turns it into milliseconds to add to the computed
										// time.
										long tz = v.getTimezoneOffset();
										tz *= 60000;
										if (object instanceof Long) {
											// A Long serial is shifted by a fixed day count and
											// turned into milliseconds at 86,400,000 per day.
											long vv = (Long) object - 25569L;
											v.setTime(vv * 24L * 3600L * 1000l + tz);
											object = v;
										} else if (object instanceof Double) {
											// A Double serial adds its whole days to the calendar
											// base set below and its fraction as milliseconds. 1.5
											// adds one day and 43,200,000 ms (12 hours), in the
											// default time zone.
											Calendar cal = Calendar.getInstance();
											cal.set(1899, Calendar.DECEMBER, 30, 0, 0, 0);
											cal.add(Calendar.DAY_OF_MONTH, ((Double) object).intValue());
											cal.add(
													Calendar.MILLISECOND,
													(int) (((Double) object % 1) * 24 * 60 * 60 * 1000));
											Date d = cal.getTime();
											object = d;
										}
									}
									// Date formats always get type 7, whether or not the value was
									// converted.
									o.setType(7);
									o.setValue(object);
									break;
								case 9:// 文本
									// Text formats store the value's toString with type 8, so the
									// number 12 becomes the text 12.
									o.setType(8);
									o.setValue(object.toString());
									break;
								default:
									break;
								}
							}
						}
						result[row - mRow][col - mCol] = o;
					}
				}
				
				/** 保存已用区域的起止位置 */
				RangeValue.usedStartRow = nowRow - mRow;
				// Bounds are relative to the area's origin, and the end values are exclusive. A
				// narrowed block of rows 5 to 7 in an area starting at row 5 gives usedStartRow 0
				// and usedEndRow 3.
				RangeValue.usedEndRow = endRow - mRow+1;
				RangeValue.usedStartColumn = nowCol - mCol;
				RangeValue.usedEndColumn = endCol - mCol + 1;
				// A single cell comes back as one RangeValue, never as a 1×1 array.
				if (len == 1) {
					return result[0][0];
				}
				return result;
			}
		}
		// Reached when the range has no areas or its first area is null.
		return null;

	}

	/**
	 * Returns a Variant value that represents the vertical alignment of an object, as an XlVAlign value.
	 */
	public Object getVerticalAlignment() {
		return invoke(this, "getVerticalAlignmentImpl", null, null);
	}

	public Object getVerticalAlignmentImpl() {
		writeLog("Range::getVerticalAlignment");
		int value = mRange.getFormat().getVerticalAlignment();
		// Uses the same constants that setVerticalAlignmentImpl accepts; model codes not listed
		// give 0.
		if (value == 2) {
			return -4107;
		} else if (value == 1) {
			return -4108;
		} else if (value == 3) {
			return -4130;
		} else if (value == 0) {
			return -4160;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the width of the range, in points. Read-only Variant.
	 */
	public Object getWidth() {
		return invoke(this, "getWidthImpl", null, null);
	}

	public Object getWidthImpl() {
		writeLog("Range::getWidth");
		return Utilities.pixelToPoint(mRange.getWidth());
	}

	/** Returns the Worksheet object that represents the worksheet containing the specified range. Read-only
	 * Worksheet. */
	public Worksheet getWorksheet() {
		return (Worksheet) invoke(this, "getWorksheetImpl", null, null);
	}

	public Worksheet getWorksheetImpl() {
		writeLog("Range::getWorksheet");
		Object parent = getParent();
		// A raw WorksheetImpl parent is wrapped in a new Worksheet under the active workbook on
		// each call, so repeated calls return distinct objects. Any other parent is cast to
		// Worksheet.
		if (parent instanceof WorksheetImpl) {
			Application app = (Application) getApplication();
			return new Worksheet(app, app.getActiveWorkbook(), (WorksheetImpl) parent);
		}
		return (Worksheet) parent;

	}

	/**
	 * Returns a Variant value that indicates whether the text in the object is wrapped.
	 */
	public Object getWrapText() {
		return invoke(this, "getWrapTextImpl", null, null);
	}

	public Object getWrapTextImpl() {
		writeLog("Range::getWrapText");
		QuantityValue numFmt = mRange.getFormat();
		// -1 marks mixed wrapping and yields null.
		if (numFmt.getWrapTextState() == -1) {
			return null;
		}
		return numFmt.isWrapText();
	}

	/**
	 * Not supported; always returns null.
	 */
	public XPath getXPath() {
		return (XPath) invoke(this, "getXPathImpl", null, null);
	}

	public XPath getXPathImpl() {
		writeLog("Range::getXPath");
		return null;
	}

	/** Sets a Boolean value indicating whether the text is automatically indented. */
	public void setAddIndent(Object value) {
		invoke(this, "setAddIndentImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setAddIndentImpl(Object value) {
		writeLog("Range::setAddIndent(" + value + ")");
		// Non-Boolean values are ignored. This setter edits the format read from the range, while
		// the other format setters start from newFormat().
		if (value instanceof Boolean) {
			QuantityValue v = mRange.getFormat();
			v.setAddIndent(((Boolean) value) ? 1 : 0);
			mRange.setFormat(v);
		}
	}

	/** Sets the width of the columns in the range. */
	public void setColumnWidth(Object value) {
		invoke(this, "setColumnWidthImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setColumnWidthImpl(Object value) {
		writeLog("Range::setColumnWidth(" + value + ")");
		// Non-numeric widths are ignored; the number is passed on as a float.
		if (value instanceof Number) {
			((CellSelection) mRange).scaleLayout(((Number) value).floatValue());
		}
	}

	/** Sets the formula for the object. */
	public void setFormula(Object value) {
		setFormulaImpl(value);
	}

	public void setFormulaImpl(Object value) {
		writeLog("Range::setFormula(" + value + ")");
		// Formula and Value2 writes share the private setValue path, so the string is stored the
		// same way through either.
		setValue2(value);
	}

	/** Sets the array formula of a range. */
	public void setFormulaArray(Object value) {
		invoke(this, "setFormulaArrayImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setFormulaArrayImpl(Object value) {
		writeLog("Range::setFormulaArray(" + value + ")");
		mRange.setFormulaArray(value);
	}

	/**
	 * Sets a Variant value that represents whether the formula will be hidden when the worksheet is protected.
	 */
	public void setFormulaHidden(Object value) {
		invoke(this, "setFormulaHiddenImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setFormulaHiddenImpl(Object value) {
		writeLog("Range::setFormulaHidden(" + value + ")");
		if (value instanceof Boolean) {
			// Non-Boolean values are ignored; the flag is stored as 1 or 0 in a format from
			// newFormat() and applied with setFormat.
			QuantityValue v = mRange.newFormat();
			v.setFormulaHidden(((Boolean) value) ? 1 : 0);
			mRange.setFormat(v);
		}
	}

	/**
	 * Sets the FormulaLabel constant. Not supported.
	 */
	public void setFormulaLabel(int value) {
		invoke(this, "setFormulaLabelImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setFormulaLabelImpl(int value) {
		writeLog("Range::setFormulaLabel(" + value + ")");
	}

	/**
	 * Sets the formula for the object in the language of the user. Not supported.
	 */
	public void setFormulaLocal(Object value) {
		invoke(this, "setFormulaLocalImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setFormulaLocalImpl(Object value) {
		writeLog("Range::setFormulaLocal(" + value + ")");
	}

	/** Sets the formula for the object using the R1C1 reference style. */
	public void setFormulaR1C1(Object value) {
		invoke(this, "setFormulaR1C1Impl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setFormulaR1C1Impl(Object value) {
		writeLog("Range::setFormulaR1C1(" + value + ")");
		Application app = (Application) getApplication();
		// The current reference style is saved and restored after the write, so the switch is in
		// effect only while this value is set. The write goes straight to mRange.setValue and
		// skips the edit commit done in the private setValue.
		int old_style = app.getReferenceStyle();
		// 临时切换为R1C1引用样式
		app.setReferenceStyle(-4150);
		mRange.setValue(value);
		app.setReferenceStyle(old_style);
	}

	/** Sets the formula for the object using the R1C1 reference style in the language of the user. Not supported. */
	public void setFormulaR1C1Local(Object value) {
		invoke(this, "setFormulaR1C1LocalImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setFormulaR1C1LocalImpl(Object value) {
		writeLog("Range::setFormulaR1C1Local(" + value + ")");
	}

	/**
	 * Sets whether the rows or columns of the range are hidden. Only valid for entire rows or columns.
	 */
	public void setHidden(Object value) {
		invoke(this, "setHiddenImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setHiddenImpl(Object value) {
		writeLog("Range::setHidden(" + value + ")");
		// Entire rows and entire columns take different model calls. Either way a Boolean is
		// required; anything else, and any partial range, ends in the object error below.
		if (((CellSelection) mRange).isFullRow()) {
			if (value instanceof Boolean) {
				((CellSelection) mRange).setRowLocked((Boolean) value);
				return;
			}
		} else if (((CellSelection) mRange).isFullColumn()) {

			if (value instanceof Boolean) {
				((CellSelection) mRange).setRowHidden((Boolean) value);
				return;
			}
		}
		throw new MacroRunException("对象错误");
	}

	/** Sets the horizontal alignment of an object from an XlHAlign value. */
	public void setHorizontalAlignment(Object value) {
		invoke(this, "setHorizontalAlignmentImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setHorizontalAlignmentImpl(Object value) {
		writeLog("Range::setHorizontalAlignment(" + value + ")");
		if (value instanceof Number) {
			// Constants not listed are ignored, including 1, which getHorizontalAlignmentImpl
			// returns by default.
			switch (((Number) value).intValue()) {
			case -4108: // CENTER
				mRange.alignCenter();
				break;
			case -4117: // DISTRIBUTED
				mRange.alignDistributed();
				break;
			case -4130: // JUSTIFY
				mRange.alignJustify();
				break;
			case -4131: // LEFT
				mRange.alignLeft();
				break;
			case -4152: // RIGHT
				mRange.alignRight();
				break;
			default:
				break;
			}
		}
	}

	/** Not supported. */
	public void setID(String value) {
		invoke(this, "setIDImpl", new Class[] { String.class }, new Object[] { value });
	}

	public void setIDImpl(String value) {
		writeLog("Range::setID(" + value + ")");
	}

	/** Sets the indent level for the cell or range. */
	public void setIndentLevel(Object value) {
		invoke(this, "setIndentLevelImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setIndentLevelImpl(Object value) {
		writeLog("Range::setIndentLevel(" + value + ")");
		if (value instanceof Number) {
			int level = ((Number) value).intValue();
			// Valid levels run from 0 to 250 inclusive; 251 or -1 raises an invalid-argument
			// error. Non-numeric values are ignored.
			if (level < 0 || level > 250) {
				throw new MacroRunException("无效参数");
			}
			QuantityValue v = mRange.newFormat();
			v.setIndentLevel(level);
			mRange.setFormat(v);

		}
	}

	/** Sets whether the object is locked. */
	public void setLocked(Object value) {
		invoke(this, "setLockedImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setLockedImpl(Object value) {
		writeLog("Range::setLocked(" + value + ")");
		if (value instanceof Boolean) {
			boolean flag = ((Boolean) value);
			QuantityValue v = mRange.newFormat();
			v.setLocked(flag ? 1 : 0);
			mRange.setFormat(v);
		}
	}

	/** Sets whether the cells in the specified range are merged. */
	public void setMergeCells(Object value) {
		invoke(this, "setMergeCellsImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setMergeCellsImpl(Object value) {
		writeLog("Range::setMergeCells(" + value + ")");
		boolean flag = false;
		// Accepts a Boolean, or a Number where nonzero means true; any other type returns without
		// change.
		if (value instanceof Boolean) {
			flag = ((Boolean) value);
		} else if (value instanceof Number) {
			int mergeValue = ((Number) value).intValue();
			if (mergeValue == 0) {
				flag = false;
			} else {
				flag = true;
			}
		} else {
			return;
		}
		if (flag) {
			// Merging here passes false to the model, whereas mergeImpl passes true or calls
			// mergeAcross.
			mRange.merge(false);
		} else {
			mRange.unMerge();
		}
	}

	/** Defines a name for the range in the workbook. */
	public void setName(Object value) {
		invoke(this, "setNameImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setNameImpl(Object value) {
		writeLog("Range::setName(" + value + ")");
		// Needs a String name and a workbook. The reference joins this range's default address
		// with its worksheet name, so the name Totals on a sheet named Data refers to =Data!
		// followed by the address.
		if (value instanceof String && getBook() != null) {
			String address = getAddress(null, null, 0, null, null);
			MWorksheet worksheet = getMRange().getWorksheet();
			String sheetName = worksheet.getName();
			PrintNames.defineName(getBook(), (String) value, "=" + sheetName + "!" + address);
		}

	}

	/** Sets the format code for the object. */
	public void setNumberFormat(Object value) {
		setNumberFormatImpl(value);
	}

	public void setNumberFormatImpl(Object value) {
		writeLog("Range::setNumberFormat(" + value + ")");
		if (value instanceof String) {
			QuantityValue v = mRange.newFormat();
			v.setNumberFormat((String) value);
			v.setNumberFormatType(11);
			SpreadsheetView book = mRange.getWorksheet().getWorkBook();
			// fabs decides which last-row and last-column pair counts as the whole sheet: one pair
			// when it equals 5, the other for every other value. Any other extent sets the range's
			// own format.
			int fabs = book.getFileFormat();
			int startRow = mRange.getStartRow();
			int startCol = mRange.getStartColumn();
			int endRow = mRange.getEndRow();
			int endCol = mRange.getEndColumn();

			// 整张工作表时设置默认格式
			if (startRow == 0
					&& startCol == 0
					&& ((fabs == 5
					&& endCol == 255
							&& endRow == 65535) || (fabs != 5
							&& endCol == 16383 && endRow == 1048575))) {
				mRange.getWorksheet().setDefaultFormat(v);
			} else {
				mRange.setFormat(v);
			}

		}
	}

	/** Sets the format code for the object in the language of the user. */
	public void setNumberFormatLocal(Object value) {
		setNumberFormatLocalImpl(value);
	}

	public void setNumberFormatLocalImpl(Object value) {
		writeLog("Range::setNumberFormatLocal(" + value + ")");
		setNumberFormat(value);
	}

	/**
	 * Sets the text orientation.
	 */
	public void setOrientation(Object value) {
		invoke(this, "setOrientationImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setOrientationImpl(Object value) {
		writeLog("Range::setOrientation(" + value + ")");
		if (value instanceof Number) {
			QuantityValue v = mRange.newFormat();
			int actualValue = ((Number) value).intValue();
			// The four named constants become an angle plus a vertical flag. Any other number is
			// used directly as the angle in degrees, so 30 rotates the text by 30.
			if (actualValue == -4170) { // xlDownward
				actualValue = -90;
				v.setVertical(false);
			} else if (actualValue == -4128) { // xlHorizontal
				actualValue = 0;
				v.setVertical(false);
			} else if (actualValue == -4171) { // xlUpward
				actualValue = 90;
				v.setVertical(false);
			} else if (actualValue == -4166) { // xlVertical
				actualValue = 0;
				v.setVertical(true);
			}
			v.setRotation(actualValue);
			mRange.setFormat(v);

		}
	}

	/** Sets the outline level of the specified rows or columns. */
	public void setOutlineLevel(Object value) {
		invoke(this, "setOutlineLevelImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setOutlineLevelImpl(Object value) {
		writeLog("Range::setOutlineLevel(" + value + ")");
		if (value instanceof Number) {
			((CellSelection) mRange).applyBorder(((Number) value).intValue());
		}

	}

	/** Sets the page break location for the specified range. */
	public void setPageBreak(int value) {
		invoke(this, "setPageBreakImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setPageBreakImpl(int value) {
		writeLog("Range::setPageBreak(" + value + ")");
		// A false result from the model call raises an object error.
		if (((CellSelection) mRange).setWrapText(value))
			;
		else {
			throw new MacroRunException("对象错误");
		}
	}

	/** Sets the reading order of the object. Not supported. */
	public void setReadingOrder(int value) {
		invoke(this, "setReadingOrderImpl", new Class[] { int.class }, new Object[] { value });
	}

	public void setReadingOrderImpl(int value) {
		writeLog("Range::setReadingOrder(" + value + ")");
	}

	/**
	 * Sets the height of the rows in the range.
	 */
	public void setRowHeight(Object value) {
		invoke(this, "setRowHeightImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setRowHeightImpl(Object value) {
		writeLog("Range::setRowHeight(" + value + ")");
		if (value instanceof Number) {
			// The number is passed as a double; this class does no point conversion.
			mRange.setRowHeight(((Number) value).doubleValue());
		}
	}

	/** Sets whether the outline is expanded for the range. */
	public void setShowDetail(Object value) {
		invoke(this, "setShowDetailImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setShowDetailImpl(Object value) {
		writeLog("Range::setShowDetail(" + value + ")");
		// Non-Boolean values count as false.
		mRange.setShowDetail(((value instanceof Boolean) ? ((Boolean) value) : false));

	}

	/** Sets whether text automatically shrinks to fit in the available column width. */
	public void setShrinkToFit(Object value) {
		invoke(this, "setShrinkToFitImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setShrinkToFitImpl(Object value) {
		writeLog("Range::setShrinkToFit(" + value + ")");
		if (value instanceof Boolean) {
			QuantityValue v = mRange.newFormat();
			v.setShrinkToFit((Boolean) value);
			mRange.setFormat(v);
		}
	}

	/** Sets the style of the specified range. Value can be a String that's the name of the style or a Style
	 * object. */
	public void setStyle(Object value) {
		invoke(this, "setStyleImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setStyleImpl(Object value) {
		writeLog("Range::setStyle(" + value + ")");
		// A Style object applies its model style. A name is applied only if the model accepts it;
		// otherwise, like any other type, it ends in an invalid-argument error.
		if (value instanceof Style) {
			mRange.applyStyle(((Style) value).getMStyle());
			return;
		} else if (value instanceof String) {
			if (mRange.applyStyleName((String) value)) {
				return;
			}
		}
		throw new MacroRunException("无效参数");
	}

	public void setUseStandardHeight(Object value) {
		invoke(this, "setUseStandardHeightImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setUseStandardHeightImpl(Object value) {
		writeLog("Range::setUseStandardHeight(" + value + ")");
		if (value instanceof Boolean) {
			// Only true resets rows to the standard height; false and non-Boolean values leave
			// them as they are.
			if (((Boolean) value)) {
				((CellSelection) mRange).resetRowFormat();
			}
		}
	}

	public void setUseStandardWidth(Object value) {
		invoke(this, "setUseStandardWidthImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setUseStandardWidthImpl(Object value) {
		writeLog("Range::setUseStandardWidth(" + value + ")");
		if (value instanceof Boolean) {
			// As with the height, only true resets the columns; false leaves them unchanged.
			if (((Boolean) value)) {
				((CellSelection) mRange).resetColumnFormat();
			}
		}

	}

	/**
	 * Sets the value of the object.
	 */
	public void setValue(Object value, Object parameterIndex) {
		// Measures and logs how long the write takes; parameterIndex is only written to the log.
		long startTime = System.currentTimeMillis();
		setValueImpl(value, parameterIndex);
		long endTime = System.currentTimeMillis();
		writeLog("Range::setValue()::time=" + (endTime - startTime));
	}

	public void setValueImpl(Object value, Object parameterIndex) {
		writeLog("Range::setValue(" + value + "," + parameterIndex + ")");
		setValue(value);
	}

	/**
	 * Sets the value of the object.
	 * */
	public void setValue2(Object value) {
		setValue2Impl(value);
	}

	public void setValue2Impl(Object value) {
		writeLog("Range::setValue2(" + value + ")");
		setValue(value);
	}

	private void setValue(Object value) {

		// One- and two-dimensional arrays are pasted through the selection; any other value is a
		// single write.
		if ((value instanceof Object[][]) || (value instanceof Object[])) {
			((CellSelection) mRange).pasteValues(value);
		} else {
			Application app = (Application) getApplication();
			AppContext2 mc = app.getMainControl();
			// Any pending edit in the active sheet view is committed before the value is written;
			// without an active view the write goes ahead directly.
			SheetView sheet = (SheetView) mc.getActiveView();
			if (sheet != null) {
				sheet.commitEdit();
			}
			mRange.setValue(value);
		}
	}

	/**
	 * Sets the vertical alignment of an object from an XlVAlign value.
	 */
	public void setVerticalAlignment(Object alignment) {
		invoke(this, "setVerticalAlignmentImpl", new Class[] { Object.class }, new Object[] { alignment });
	}

	public void setVerticalAlignmentImpl(Object alignment) {
		writeLog("Range::setVerticalAlignment(" + alignment + ")");
		if (alignment instanceof Number) {
			int valueInt = ((Number) alignment).intValue();
			// Only the named constants change the alignment; -4117 and all other values leave it
			// unchanged.
			if (valueInt == -4107) {// xlBottom
				mRange.alignBottom();
			} else if (valueInt == -4108) {// xlCenter
				mRange.alignMiddle();
			}else if(valueInt == -4117){

			}else if(valueInt == -4130){// xlJustify
				mRange.alignVerticalJustify();
			}else if(valueInt == -4160){// xlTop
				mRange.alignTop();
			}
		}

	}

	/**
	 * Sets whether the text in the object is wrapped.
	 */
	public void setWrapText(Object value) {
		invoke(this, "setWrapTextImpl", new Class[] { Object.class }, new Object[] { value });
	}

	public void setWrapTextImpl(Object value) {
		writeLog("Range::setWrapText(" + value + ")");
		if (value instanceof Boolean) {
			mRange.setWrapText((Boolean) value);
		}

	}

	/**
	 * Activates the first cell of the range.
	 */
	public Object activate() {
		return invoke(this, "activateImpl", null, null);
	}

	public Object activateImpl() {
		writeLog("Range::activate");
		// Activates only the top-left cell, whatever the size of the range, and always reports
		// true.
		mRange.activateCell(mRange.getStartRow(), mRange.getStartColumn());
		return true;
	}

	/** Adds a comment to the range. Returns a Comment object. */
	public Comment addComment(Object text) {
		return (Comment) invoke(this, "addCommentImpl", new Class[] { Object.class }, new Object[] { text });
	}

	public Comment addCommentImpl(Object text) {
		writeLog("Range::addComment(" + text + ")");
		// A comment is inserted at the top-left cell and then filled; null text gives an empty
		// comment.
		CommentItem comment = mRange.getWorksheet().insertComment(mRange.getStartRow(), mRange.getStartColumn());
		Comment c = new Comment(getApplication(), this, comment);
		c.text(text != null ? text.toString() : "", 0, true);
		return c;
	}

	/**
	 * Filters a list by using advanced criteria, or copies rows that meet criteria to another area of the worksheet.
	 */
	public Object advancedFilter(int action, Object criteriaRange, Object copyToRange, Object unique) {
		return invoke(this, "advancedFilterImpl", new Class[] { int.class, Object.class, Object.class, Object.class },
				new Object[] { action, criteriaRange, copyToRange, unique });
	}

	public Object advancedFilterImpl(int action, Object criteriaRange, Object copyToRange, Object unique) {
		writeLog("Range::advancedFilter(" + action + "," + criteriaRange + "," + copyToRange + "," + unique + ")");
		// Criteria and copy destination are unwrapped when given as Range objects and passed as
		// null otherwise; only action 2 sets the filter flag.
		CellRange inner1 = null;
		if (criteriaRange instanceof Range) {
			inner1 = ((Range) criteriaRange).getMRange();
		}
		CellRange inner2 = null;
		if (copyToRange instanceof Range) {
			inner2 = ((Range) copyToRange).getMRange();
		}
		boolean unique2 = false;
		if (unique instanceof Boolean) {
			unique2 = ((Boolean) unique);
		}
		boolean filter = (action == 2);
		((CellSelection) mRange).advancedFilter(filter, inner1, inner2, unique2);
		return true;
	}

	/**
	 * Applies names to the formulas in the range. Only the names argument is used.
	 */
	public Object applyNames(Object names, Object item1, Object item2, Object item3, Object item4, int item5,
			Object item6) {
		return invoke(this, "applyNamesImpl", new Class[] { Object.class, Object.class, Object.class, Object.class,
				Object.class, int.class, Object.class }, new Object[] { names, item1, item2, item3, item4, item5, item6 });
	}

	public Object applyNamesImpl(Object names, Object item1, Object item2, Object item3, Object item4, int item5,
			Object item6) {
		writeLog("Range::applyNames(" + names + "," + item1 + "," + item2 + "," + item3 + "," + item4 + "," + item5
				+ "," + item6 + ")");

		String[] nameArry = null;
		// A single String is wrapped in a one-element array; any other type applies nothing and
		// returns false.
		if (names instanceof String[]) {
			nameArry = (String[]) names;
		} else if (names instanceof String) {
			nameArry = new String[] { (String) names };
		}

		if (nameArry != null) {
			return mRange.applyNames(nameArry);
		}
		return false;
	}

	/** Not supported; always returns null. */
	public Object applyOutlineStyles() {
		return invoke(this, "applyOutlineStylesImpl", null, null);
	}

	public Object applyOutlineStylesImpl() {
		writeLog("Range::applyOutlineStyles");
		return null;
	}

	/** Returns an AutoComplete match for the given text. */
	public String autoComplete(String value) {
		return (String) invoke(this, "autoCompleteImpl", new Class[] { String.class }, new Object[] { value });
	}

	public String autoCompleteImpl(String value) {
		writeLog("Range::autoComplete(" + value + ")");
		return ((CellSelection) mRange).autoComplete(value);
	}

	/** Creates an auto fill from the source range to the destination range. */
	public Object autoFill(Range destRange, int type) {
		return invoke(this, "autoFillImpl", new Class[] { Range.class, int.class },
				new Object[] { destRange, type });
	}

	public Object autoFillImpl(Range destRange, int type) {
		writeLog("Range::autoFill(" + destRange + "," + type + ")");
		// The fill runs only when the destination covers the source areas; otherwise false is
		// returned and nothing changes. Types outside 0 to 10 are replaced by 0.
		if (destRange != null && destRange.mRange.containsAreas(mRange.getSelectionAreas())) {
			if (type < 0 || type > 10) {
				type = 0;
			}
			mRange.autoFill(destRange.mRange.getSelectionAreas(), type);
			
			return true;
		}
		return false;
	}

	/**
	 * Filters the list by using the AutoFilter feature. If all arguments are omitted, the filter is removed.
	 * */
	public Object autoFilter(Object field, Object criteria1, int operator, Object criteria2, Object visibleDropDown) {
		return invoke(this, "autoFilterImpl", new Class[] { Object.class, Object.class, int.class, Object.class,
				Object.class }, new Object[] { field, criteria1, operator, criteria2, visibleDropDown });
	}

	/** 数据筛选(单列)
	 * @param field    要筛选的列
	 * @param criteria1      准则表达式
	 * @param operator      比较运算符
	 * @param criteria2      准则表达式
	 * @param visibleDropDown      仅在所有参数为空时用于判断
	 */
	public Object autoFilterImpl(Object field, Object criteria1, int operator, Object criteria2, Object visibleDropDown) {
		writeLog("Range::autoFilter(" + field + "," + criteria1 + "," + operator + "," + criteria2 + ","
				+ visibleDropDown + ")");
		// Omitting all four object arguments removes the filter; operator does not count here
		// because it is an int.
		if (field == null && criteria1 == null && criteria2 == null && visibleDropDown == null) {
			AutoFilterModel ac = mRange.getAutoFilter();
			ac.removeFilter();// 取消过滤
			return true;
		}
		AutoFilterModel ac = mRange.getAutoFilter();
		// field is the 1-based column within the filter and defaults to 1; a value below 1 returns
		// false. The model receives it 0-based.
		int col = 1;
		if (field instanceof Number) {
			col = ((Number) field).intValue();
			if (col < 1) {
				return false;
			}
		}

		int mFunc;
		// Maps the operator to the model's function code; unknown operators use 1.
		switch (operator) {
		case 1:
			mFunc = 1;
			break;
		case 2:
			mFunc = 4;
			break;
		case 3:
			mFunc = 5;
			break;
		case 4:
			mFunc = 2;
			break;
		case 5:
			mFunc = 6;
			break;
		case 6:
			mFunc = 3;
			break;
		default:
			mFunc = 1;
			break;
		}
		// criteria1 must be a String, otherwise nothing is set and false is returned. criteria2 is
		// optional, and without it the second condition is null with type 0.
		Object[] objects = paserCriteria(criteria1);
		if (objects == null) {
			return false;
		}
		Object[] objects2 = paserCriteria(criteria2);
		ac.setColumnCondition(col - 1, mFunc, (String) objects[1], (Integer) objects[0], (objects2 != null) ? (String) objects2[1] : null,
				(objects2 != null) ? ((Integer) objects2[0]).intValue() : 0);
		return true;
	}

	/**
	 * 解析筛选条件表达式，返回比较类型和比较值，只在autoFilter中使用
	 * */
	private Object[] paserCriteria(Object src) {
		writeLog("Range::paserCriteria(" + src + ")");
		// Returns {comparison type, operand} for a String and null otherwise. Longer prefixes are
		// tested before their shorter forms, so >=10 gives type 4 with 10, not type 3 with =10;
		// =*abc* gives 11 with abc, and =abc* gives 7 with abc. Text with no known prefix keeps
		// type 1 and stays whole.
		if (src instanceof String) {
			int type = 1;
			String exp = ((String) src);
			if (exp.startsWith("=*")) {
				exp = exp.substring(2);
				if (exp.endsWith("*")) {
					exp = exp.substring(0, exp.length() - 1);
					type = 11;
				} else {
					type = 9;
				}
			} else if (exp.startsWith("=")) {
				exp = exp.substring(1);
				if (exp.endsWith("*")) {
					exp = exp.substring(0, exp.length() - 1);
					type = 7;
				} else {
					type = 1;
				}
			} else if (exp.startsWith("<>*")) {
				exp = exp.substring(3);
				if (exp.endsWith("*")) {
					exp = exp.substring(0, exp.length() - 1);
					type = 12;
				} else {
					type = 10;
				}
			} else if (exp.startsWith("<>")) {
				exp = exp.substring(2);
				if (exp.endsWith("*")) {
					exp = exp.substring(0, exp.length() - 1);
					type = 8;
				} else {
					type = 2;
				}
			} else if (exp.startsWith(">=")) {
				exp = exp.substring(2);
				type = 4;
			} else if (exp.startsWith(">")) {
				exp = exp.substring(1);
				type = 3;
			} else if (exp.startsWith("<=")) {
				exp = exp.substring(2);
				type = 6;
			} else if (exp.startsWith("<")) {
				exp = exp.substring(1);
				type = 5;
			}
			return new Object[] { type, exp };
		}
		return null;
	}
	
	/** Automatically sizes rows and columns of a Range object. */
	public Object autoFit() {
		return invoke(this, "autoFitImpl", null, null);
	}

	public Object autoFitImpl() {
		writeLog("Range::autoFit");
		// Rows are fitted before columns.
		mRange.autoFitRows();
		mRange.autoFitColumns();
		return true;
	}

	/** Not supported. */
	public void autoFormat(int format, int number, Font font, int alignment, Border interior, Object widthHeight,
			float item) {
		invoke(this, "autoFormatImpl", new Class[] { int.class, int.class, Font.class, int.class, Border.class,
				Object.class, float.class }, new Object[] { format, number, font, alignment, interior, widthHeight,
				item });
	}

	public void autoFormatImpl(int format, int number, Font font, int alignment, Border interior, Object widthHeight,
			float item) {
		writeLog("Range::autoFormat(" + format + "," + number + "," + font + "," + alignment + "," + interior + ","
				+ widthHeight + "," + item + ")");

	}

	/** Not supported; always returns null. */
	public Object autoOutline() {
		return invoke(this, "autoOutlineImpl", null, null);
	}

	public Object autoOutlineImpl() {
		writeLog("Range::autoOutline");
		return null;
	}

	/** Adds a border around the range. */
	public Object borderAround(Object linestyle, int weight, int colorIndex, Object color, Object lineWeight) {
		return invoke(this, "borderAroundImpl", new Class[] { Object.class, int.class, int.class, Object.class,
				Object.class }, new Object[] { linestyle, weight, colorIndex, color, lineWeight });
	}

	public Object borderAroundImpl(Object linestyle, int weight, int colorIndex, Object color, Object lineWeight) {
		writeLog("Range::borderAround(" + linestyle + "," + weight + "," + colorIndex + "," + color + ","
				+ lineWeight + ")");
		int myLinestyle = 0;
		float mLineWeight = 0.5f;
		// A numeric line style picks the style and weight together; without one, the weight
		// argument decides. Values not listed keep style 0 and weight 0.5.
		if (linestyle instanceof Number) {
			switch (((Number) linestyle).intValue()) {
			case -4142:
				myLinestyle = -1;
				break;
			case -4119:
				myLinestyle = 6;
				mLineWeight = 0.75f;
				break;
			case -4118:
				myLinestyle = 2;
				mLineWeight = 0.5f;
				break;
			case -4115:
				myLinestyle = 2;
				mLineWeight = 0.25f;
				break;
			case 1:
				myLinestyle = 0;
				mLineWeight = 0.75f;
				break;
			case 4:
				myLinestyle = 4;
				mLineWeight = 0.5f;
				break;
			case 5:
				myLinestyle = 5;
				mLineWeight = 0.5f;
				break;
			case 13:
				myLinestyle = 4;
				mLineWeight = 1.5f;
				break;
			default:
				break;
			}
		} else {// 未指定线型时根据Weight确定
			switch (Integer.valueOf(weight)) {
			case -4138:
				myLinestyle = 0;
				mLineWeight = 1.5f;
				break;
			case 1:
				myLinestyle = 1;
				mLineWeight = 0.25f;
				break;
			case 2:
				myLinestyle = 0;
				mLineWeight = 0.75f;
				break;
			case 4:
				myLinestyle = 0;
				mLineWeight = 2.25f;
				break;
			default:
				break;
			}
		}

		Color color2 = null;

		int valueAuto = Integer.valueOf(colorIndex);
		// An Integer color is used as an RGB value. Otherwise the color index is converted through
		// Utilities, except for the two excluded constants, which leave the color null.
		if (color instanceof Integer) {
			color2 = new Color(((Integer) color).intValue());
		} else if ((valueAuto != -4105)
				&& (valueAuto != -4142)) {
			int rgb = Utilities.getJavaColorFromVBColorIndex(valueAuto, 0).getRGB();
			color2 = new Color(rgb);
		}

		((CellSelection) mRange).setBorders(myLinestyle, mLineWeight, color2);
		return true;
	}

	/** Recalculates the workbook of the range. */
	public Object calculate() {
		return invoke(this, "calculateImpl", null, null);
	}

	public Object calculateImpl() {
		writeLog("Range::calculate");
		// Recalculates the whole workbook of this range, not just its cells, and returns null.
		RecalcController.applyNaturalOrder(getBook());
		return null;
	}

	private SpreadsheetView getBook() {
		writeLog("Range::getBook");
		// Requires the parent to be a Worksheet wrapper.
		return ((Worksheet) getParent()).getMWorksheet().getWorkBook();
	}

	/** Not supported; always returns null. */
	public Object checkSpelling(Object word, Object customDictionary, Object ignoreUppercase, Object ignoreDigits) {
		return invoke(this, "checkSpellingImpl", new Class[] { Object.class, Object.class, Object.class, Object.class },
				new Object[] { word, customDictionary, ignoreUppercase, ignoreDigits });
	}

	public Object checkSpellingImpl(Object word, Object customDictionary, Object ignoreUppercase, Object ignoreDigits) {
		writeLog("Range::checkSpelling(" + word + "," + customDictionary + "," + ignoreUppercase + "," + ignoreDigits
				+ ")");

		return null;
	}

	/** Clears the cells of the range. */
	public Object clear() {
		return invoke(this, "clearImpl", null, null);
	}

	public Object clearImpl() {
		writeLog("Range::clear");
		// clear takes a different code in each method: 0 here, 1 in clearFormats, 2 in
		// clearContents and 3 in clearComments.
		mRange.clear(0);
		return true;
	}

	/** Clears the comments of the range. */
	public void clearComments() {
		invoke(this, "clearCommentsImpl", null, null);
	}

	public void clearCommentsImpl() {
		writeLog("Range::clearComments");
		mRange.clear(3);
	}

	/** Clears the contents of the cells. */
	public Object clearContents() {
		return invoke(this, "clearContentsImpl", null, null);
	}

	public Object clearContentsImpl() {
		writeLog("Range::clearContents");
		mRange.clear(2);
		return true;
	}

	/** Clears the formatting of the cells. */
	public Object clearFormats() {
		return invoke(this, "clearFormatsImpl", null, null);
	}

	public Object clearFormatsImpl() {
		writeLog("Range::clearFormats");
		mRange.clear(1);
		return true;
	}

	/** Removes the hyperlinks in the range of cells. */
	public void clearHyperlinks() {
		invoke(this, "clearHyperlinksImpl", null, null);
	}

	public void clearHyperlinksImpl() {
		writeLog("Range::clearHyperlinks");
		// Visits every cell of the bounding box, so a whole-column range loops over every row. A
		// hyperlink is removed only where the cell lookup returns a valid index.
		SheetModel2 sheet = ((WorksheetImpl) getWorksheet().getMWorksheet()).getSheet();
		int startRow = mRange.getStartRow(), startColumn = mRange.getStartColumn();
		int endRow = mRange.getEndRow(), endColumn = mRange.getEndColumn();
		for (int i = startRow; i <= endRow; i++) {
			for (int j = startColumn; j <= endColumn; j++) {
				if (SheetUtils.isValidIndex(sheet.findCellIndex(i, j, 32715))) {
					sheet.removeHyperlink(i, j);
				}
			}
		}
	}

	/** Clears the comments of the range. */
	public Object clearNotes() {
		return invoke(this, "clearNotesImpl", null, null);
	}

	public Object clearNotesImpl() {
		writeLog("Range::clearNotes");
		// Calls the public clearComments, which goes through invoke again.
		clearComments();
		return true;
	}

	/** Clears the outline of the specified range. */
	public Object clearOutline() {
		return invoke(this, "clearOutlineImpl", null, null);
	}

	public Object clearOutlineImpl() {
		writeLog("Range::clearOutline");
		mRange.clearOutline();
		return true;
	}

	/** Compares each column of the range to the comparison cell and returns a range of cells that differ. */
	public Range columnDifferences(Object compare) {
		writeLog("Range::columnDifferences(" + compare + ")");
		if (compare instanceof Range) {
			// A non-Range argument or a null model result returns null.
			CellRange range = ((CellSelection) mRange).findUnequalCells(((Range) compare).getMRange());
			if (range != null) {
				return new Range(getApplication(), getParent(), range);
			}
		}
		return null;
	}

	/** Consolidates data from multiple ranges into this range. */
	public Object consolidate(Object sources, Object function, Object topRow, Object leftColumn, Object createLinks) {
		return invoke(this, "consolidateImpl", new Class[] { Object.class, Object.class, Object.class, Object.class,
				Object.class }, new Object[] { sources, function, topRow, leftColumn, createLinks });
	}

	public Object consolidateImpl(Object sources, Object function, Object topRow, Object leftColumn, Object createLinks) {
		writeLog("Range::consolidate(" + sources + "," + function + "," + topRow + "," + leftColumn + ","
				+ createLinks + ")");
		String[] mSources = null;
		// Only a String[] is used as sources; anything else passes null. Unknown or omitted
		// function constants give 0, and omitted Booleans default to false.
		if (sources instanceof String[]) {
			mSources = (String[]) sources;
		}
		int mFunction = 0;
		if (function instanceof Number) {
			switch (((Number) function).intValue()) {
			case -4165:
				mFunction = 10;
				break;
			case -4164:
				mFunction = 9;
				break;
			case -4157:
				mFunction = 0;
				break;
			case -4156:
				mFunction = 8;
				break;
			case -4155:
				mFunction = 7;
				break;
			case -4149:
				mFunction = 5;
				break;
			case -4139:
				mFunction = 4;
				break;
			case -4136:
				mFunction = 3;
				break;
			case -4113:
				mFunction = 6;
				break;
			case -4112:
				mFunction = 1;
				break;
			case -4106:
				mFunction = 2;
				break;
			case 1000:
				mFunction = 0;
				break;
			default:
				mFunction = 0;
				break;
			}
		}

		boolean mTopRow = false;
		if (topRow instanceof Boolean) {
			mTopRow = (Boolean) topRow;
		}

		boolean mLeftColumn = false;
		if (leftColumn instanceof Boolean) {
			mLeftColumn = (Boolean) leftColumn;
		}

		boolean mCreateLinks = false;
		if (createLinks instanceof Boolean) {
			mCreateLinks = (Boolean) createLinks;
		}

		mRange.consolidate(mSources, mFunction, mTopRow, mLeftColumn, mCreateLinks);
		return true;
	}

	/** Copies the range to the destination or to the Clipboard. */
	public Object copy(Object destination) {
		return invoke(this, "copyImpl", new Class[] { Object.class }, new Object[] { destination });
	}

	public Object copyImpl(Object destination) {
		writeLog("Range::copy(" + destination + ")");
		CellRange coverRange = null;
		// A non-Range destination passes null to the model copy.
		if (destination instanceof Range) {
			coverRange = ((Range) destination).getMRange();
		}
		return mRange.copy(coverRange);
	}

	/** Not supported; always returns 0. */
	public int copyFromRecordset(Object data, Object maxRows, Object maxColumns) {
		return (Integer) invoke(this, "copyFromRecordsetImpl", new Class[] { Object.class, Object.class, Object.class },
				new Object[] { data, maxRows, maxColumns });
	}

	public int copyFromRecordsetImpl(Object data, Object maxRows, Object maxColumns) {
		writeLog("Range::copyFromRecordset(" + data + "," + maxRows + "," + maxColumns + ")");
		return 0;
	}

	/**
	 * Copies the range as a picture.
	 */
	public Object copyPicture(int appearance, int format) {
		return invoke(this, "copyPictureImpl", new Class[] { int.class, int.class }, new Object[] { appearance, format });
	}

	public Object copyPictureImpl(int appearance, int format) {
		writeLog("Range::copyPicture(" + appearance + "," + format + ")");
		((CellSelection) mRange).copyToClipboard(appearance, format);
		return true;
	}

	/** Creates names by using text labels. */
	public Object createNames(Object top, Object left, Object bottom, Object right) {
		return invoke(this, "createNamesImpl", new Class[] { Object.class, Object.class, Object.class, Object.class },
				new Object[] { top, left, bottom, right });
	}

	public Object createNamesImpl(Object top, Object left, Object bottom, Object right) {
		writeLog("Range::createNames(" + top + "," + left + "," + bottom + "," + right + ")");
		((CellSelection) mRange).applyFlags(top, left, bottom, right);
		return true;
	}

	/** Not supported. */
	public void createPublisher(Object file, int appearance, Object size, Object format, Object convert, Object createLinks) {
		invoke(this, "createPublisherImpl", new Class[] { Object.class, int.class, Object.class, Object.class,
				Object.class, Object.class }, new Object[] { file, appearance, size, format, convert, createLinks });
	}

	public void createPublisherImpl(Object file, int appearance, Object size, Object format, Object convert, Object createLinks) {
		writeLog("Range::createPublisher(" + file + "," + appearance + "," + size + "," + format + "," + convert
				+ "," + createLinks + ")");

	}

	/** Moves the range of cells to the destination. */
	public Object cut(Object destination) {
		return invoke(this, "cutImpl", new Class[] { Object.class }, new Object[] { destination });
	}

	public Object cutImpl(Object destination) {
		writeLog("Range::cut(" + destination + ")");
		if (destination instanceof Range) {
			Range sRange = (Range) destination;
			// Position and size come from this range, and the target's 1-based row and column are
			// made 0-based. A String result from the move counts as failure and anything else as
			// success.
			Object insertRet = CellClipboardOps.dragDrop(mRange.getStartRow(), mRange.getStartColumn(), mRange.getRowCount(), mRange.getColumnCount(), sRange
					.getRow() - 1, sRange.getColumn() - 1, getBook(), sRange.getBook(), false);
			return !(insertRet instanceof String);
		}
		return false;
	}

	/** 按行或列为当前区域填充序列 */
	public Object dataSeries(Object rowColumnFlag, int type, int datepart, Object step, Object stopValue, Object isTrend) {
		return invoke(this, "dataSeriesImpl", new Class[] { Object.class, int.class, int.class, Object.class,
				Object.class, Object.class },
				new Object[] { rowColumnFlag, type, datepart, step, stopValue, isTrend });
	}
	public Object dataSeriesImpl(Object rowColumnFlag, int type, int datepart, Object step, Object stopValue, Object isTrend) {
		writeLog("Range::dataSeries(" + rowColumnFlag + "," + type + "," + datepart + "," + step + "," + stopValue + ","
				+ isTrend + ")");
		boolean isColumn = true;
		// Without a flag the direction follows the shape: a one-row range fills along the row,
		// anything taller fills by columns. A numeric flag means rows only when it equals 2.
		if (rowColumnFlag == null) {
			isColumn = mRange.getRowCount() != 1;
		}
		// by row
		else if (rowColumnFlag instanceof Number) {
			isColumn = ((Number) rowColumnFlag).intValue() != 2;
		}

		int type2 = 0;
		switch (type) {
		case -4132:
			type2 = 0;
			break;
		case 2:
			type2 = 1;
			break;
		case 3:
			type2 = 2;
			break;
		case 4:
			type2 = 3;
			break;
		}
		int type3 = 0;
		switch (Integer.valueOf(datepart)) {
		case 1: // day
			type3 = 0;
			break;
		case 2:
			type3 = 1;
			break;
		case 3:
			type3 = 2;
			break;
		case 4:
			type3 = 3;
			break;
		}
		// The step defaults to 1 and the stop value to Double.MAX_VALUE when they are not numeric.
		double mStep = 1.0d;
		if (step instanceof Number) {
			mStep = ((Number) step).doubleValue();
		}
		double mStopValue = Double.MAX_VALUE;
		if (stopValue instanceof Number) {
			mStopValue = ((Number) stopValue).doubleValue();
		}
		boolean mTrend = false;
		if (isTrend instanceof Boolean) {
			mTrend = ((Boolean) isTrend);
		}
		// The range is selected before the series is filled.
		select();
		mRange.dataSeries(isColumn, type2, type3, mStep, mStopValue, mTrend);

		return true;
	}

	/** Deletes the range. */
	public Object delete(Object shift) {
		return invoke(this, "deleteImpl", new Class[] { Object.class }, new Object[] { shift });
	}

	public Object deleteImpl(Object shift) {
		writeLog("Range::delete(" + shift + ")");
		int valueInt = 0;
		if (shift instanceof Number) {
			int shiftValue = ((Number) shift).intValue();
			if (shiftValue == -4159) {
				valueInt = 0;
			} else if (shiftValue == -4162) {
				valueInt = 1;
			}
		}
		// Whole-row or whole-column ranges override the shift: 1048576 rows select code 3 and
		// 16384 columns code 2.
		if (mRange.getRowCount() == 1048576) {
			valueInt = 3;
		} else if (mRange.getColumnCount() == 16384) {
			valueInt = 2;
		}
		// 冻结窗格时，整行或整列删除前先激活区域所在的工作表，完成后恢复
		if (valueInt == 2 || valueInt == 3) {
			// When the active sheet has frozen panes, the range's sheet and first cell are
			// activated for the delete. Afterwards the previously active sheet is activated again
			// and its saved selection is reapplied.
			Worksheet sheet = (Worksheet) ((Application) getApplication()).getActiveWindow().getActiveSheetImpl();
			if (sheet.getMWorksheet().getFreezePane().isActive()) {
				MWorksheet worksheet = mRange.getWorksheet();
				CellRange activeRange = worksheet.getActiveRange();
				worksheet.activate();
				activate();
				boolean flag = mRange.delete(valueInt);
				sheet.activate();
				activeRange.setSelectionAreas(activeRange.getSelectionAreas());
				return flag;
			}
		}
		return mRange.delete(valueInt);
	}

	/** Not supported; always returns null. */
	public Object dialogBox() {
		return invoke(this, "dialogBoxImpl", null, null);
	}

	public Object dialogBoxImpl() {
		writeLog("Range::dialogBox");
		return null;
	}

	public void dirty() {
		invoke(this, "dirtyImpl", null, null);
	}

	public void dirtyImpl() {
		writeLog("Range::dirty");

	}

	/** Not supported; always returns null. */
	public Object editionOptions(int type, int option, Object name, Object reference, int appearance, int format,
			Object size) {
		return invoke(this, "editionOptionsImpl", new Class[] { int.class, int.class, Object.class, Object.class,
				int.class, int.class, Object.class }, new Object[] { type, option, name, reference, appearance, format,
				size });
	}

	public Object editionOptionsImpl(int type, int option, Object name, Object reference, int appearance, int format,
			Object size) {
		writeLog("Range::editionOptions(" + type + "," + option + "," + name + "," + reference + "," + appearance + ","
				+ format + "," + size + ")");

		return null;
	}

	/** Fills the range from the top cell to the bottom cell of the range. */
	public Object fillDown() {
		return invoke(this, "fillDownImpl", null, null);
	}

	public Object fillDownImpl() {
		writeLog("Range::fillDown");
		mRange.fill(0);
		return true;
	}

	/** Fills the range from the rightmost cell to the leftmost cell of the range. */
	public Object fillLeft() {
		return invoke(this, "fillLeftImpl", null, null);
	}

	public Object fillLeftImpl() {
		writeLog("Range::fillLeft");
		mRange.fill(3);
		return true;
	}

	/** Fills the range from the leftmost cell to the rightmost cell of the range. */
	public Object fillRight() {
		return invoke(this, "fillRightImpl", null, null);
	}

	public Object fillRightImpl() {
		writeLog("Range::fillRight");
		mRange.fill(1);
		return true;
	}

	/** Fills the range from the bottom cell to the top cell of the range. */
	public Object fillUp() {
		return invoke(this, "fillUpImpl", null, null);
	}

	public Object fillUpImpl() {
		writeLog("Range::fillUp");
		mRange.fill(2);
		return true;
	}

	/** Finds specific information in a Range. */
	public Range find(Object what, Object after, Object lookIn, Object lookAt, Object searchOrder, int searchDirection,
			Object matchCase, Object matchByte, Object searchFormat) {
		writeLog("Rang::find(" + what + "," + after + "," + lookIn + "," + lookAt + "," + searchOrder + ","
				+ searchDirection + "," + matchCase + "," + matchByte + "," + searchFormat + ")");
		FindOptions find = mRange.createFindOptions();
		// 查找期间不发生引用改变
		AppContext2 mainControl = ((Application) getApplication()).getMainControl();
		// The flag is cleared again both when what is null and after the search.
		mainControl.putProperty("noFindChange", true);

		if (what == null) {
			mainControl.putProperty("noFindChange", null);
			return null;
		} else if (what instanceof Range) {
			// A Range is searched by its value, and a RangeValue is unwrapped to its plain value.
			what = ((Range) what).getValue(null);

			if (what instanceof RangeValue) {
				what = ((RangeValue) what).getValue();
			}

		} else if (what instanceof Date) {
			// Dates are searched as year/month/day text without zero padding, built from
			// java.util.Date's 1900-based year and 0-based month.
			int year = ((Date) what).getYear() + 1900;
			int month = ((Date) what).getMonth() + 1;
			int day = ((Date) what).getDate();
			what = String.valueOf(year) + "/" + month + "/" + day;
		}
		find.setFindWhat((what instanceof String) ? (String) what : what.toString());
		// after's 1-based position becomes the 0-based start cell; without it the search starts at
		// this range's top-left cell.
		if (after instanceof Range) {
			find.setStartCell(((Range) after).getRow() - 1, ((Range) after).getColumn() - 1);
		} else { // default top-left
			find.setStartCell(mRange.getStartRow(), mRange.getStartColumn());
		}

		if (lookIn instanceof Number) {
			int model = ((Number) lookIn).intValue();
			if (model == -4163) {
				find.setLookIn(1);
			} else if (model == -4144) {
				find.setLookIn(2);
			} else if (model == -4123) {
				find.setLookIn(0);
			}
		}

		if (lookAt instanceof Number) {
			int model = ((Number) lookAt).intValue();
			if (model == 1) {
				find.setMatchWholeCell(true);
			} else if (model == 2) {
				find.setMatchWholeCell(false);
			}
		}

		if (searchOrder instanceof Number) {
			int model = ((Number) searchOrder).intValue();
			if (model == 1) {
				find.setSearchOrder(0); // by rows
			} else if (model == 2) {
				find.setSearchOrder(1);
			}
		}

		// Direction 1 keeps the default; only 2 changes it.
		if (searchDirection == 1) {

		} else if (searchDirection == 2) {
			find.setSearchDirection(2);
		}

		if (matchCase instanceof Boolean) {
			find.setMatchCase((Boolean) matchCase);
		}

		if (matchByte instanceof Boolean) {
			find.setMatchByte((Boolean) matchByte);
		}

		boolean searchFormat2 = searchFormat instanceof Boolean;

		CellRange r = mRange.find(find);
		mainControl.putProperty("noFindChange", null);
		// A miss returns null.
		return (r != null) ? new Range(getApplication(), getParent(), r) : null;
	}

	/** Not supported; always returns null. */
	public Range findNext(Object after) {
		return null;
	}

	/** Not supported; always returns null. */
	public Range findPrevious(Object after) {
		return null;
	}

	/** Displays the Function Wizard. */
	public Object functionWizard() {
		return invoke(this, "functionWizardImpl", null, null);
	}

	public Object functionWizardImpl() {
		writeLog("Range::functionWizard");
		((CellSelection) mRange).showFunctionWizard();
		return true;
	}

	/** Finds a specific value by changing the value of the specified cell. */
	public boolean goalSeek(Object varDataType, Range row) {
		return (Boolean) invoke(this, "goalSeekImpl", new Class[] { Object.class, Range.class }, new Object[] {
				varDataType, row });
	}

	public boolean goalSeekImpl(Object varDataType, Range row) {
		writeLog("Range::goalSeek(" + varDataType + "," + row + ")");
		// Needs a numeric goal and a Range, otherwise it returns false. The Range's absolute
		// address and the application's iteration limits are passed along with this range's areas.
		if (!(varDataType instanceof Number) || row == null) {
			return false;
		}
		String address = row.getAddress(true, true, 1, null, null);
		Application app = (Application) getApplication();
		mRange.goalSeek(mRange.getSelectionAreas(), ((Number) varDataType).doubleValue(), address, app
				.getMaxIterations(), app.getMaxChange());
		return true;
	}

	/**
	 * Not supported; always returns null.
	 */
	public Object group(Object start, Object end, Object by, Object periods) {
		return invoke(this, "groupImpl", new Class[] { Object.class, Object.class, Object.class, Object.class },
				new Object[] { start, end, by, periods });
	}

	public Object groupImpl(Object start, Object end, Object by, Object periods) {
		writeLog("Range::group(" + start + "," + end + "," + by + "," + periods + ")");

		return null;
	}

	/** Inserts cells at the specified range. */
	public Object insert(Object shift, Object copyOrigin) {
		return insertImpl(shift, copyOrigin);
	}

	public Object insertImpl(Object shift, Object assignedType) {
		writeLog("Range::insert(" + shift + "," + assignedType + ")");
		int valueInt = 0;
		if (shift instanceof Number) {
			int shiftValue = ((Number) shift).intValue();
			// Shift accepts both the constant forms and 1 to 4; unknown values keep 0. Entire rows
			// or columns then override it, as in deleteImpl.
			if (shiftValue == -4161 || shiftValue == 1) {
				valueInt = 0;
			} else if (shiftValue == -4121 || shiftValue == 2) {
				valueInt = 1;
			} else if (shiftValue == 3) {
				valueInt = 3;
			} else if (shiftValue == 4) {
				valueInt = 2;
			}
		}

		/** 选择整行或者整列时根据选择范围确定是整行还是整列 */
		if (mRange.getRowCount() == 1048576) {
			valueInt = 3;
		} else if (mRange.getColumnCount() == 16384) {
			valueInt = 2;
		}

		if (mRange.insert(valueInt))
		{
			// After a successful insert, any non-null copyOrigin applies the first cell's paste
			// options, whatever its value.
			if (assignedType != null) {
				mRange.getCellAt(0, 0).getPasteOptions().apply();
			}
			return true;
		}
		return false;
	}

	public void insertIndent(int indentLevel) {
		invoke(this, "insertIndentImpl", new Class[] { int.class }, new Object[] { indentLevel });
	}

	public void insertIndentImpl(int indentLevel) {
		writeLog("Range::insertIndent(" + indentLevel + ")");
		// A false result from the model raises an object error.
		if (!((CellSelection) mRange).applyOffset(indentLevel)) {
			throw new MacroRunException("对象错误");
		}
	}

	/**
	 * Returns a Range object that represents a cell or a row or column within the range.
	 * @param    index         A number or a name specifying the cell, row or column.
	 * @param    index2        A number or column letters specifying the column.
	 */
	public Range item(Object index, Object index2) {
		writeLog("Range::item(" + index + "," + index2 + ")");
		int firstIndex;
		// A numeric string is treated as a number. Other strings are names only in row or column
		// views, where a single reference such as B becomes B:B before lookup; cell views return
		// null.
		if (index instanceof String) {
			try {
				firstIndex = Integer.parseInt((String) index);
			} catch (Exception e) {
				if ((type != 2) && (type != 1)) {
					return null;
				}
				String mName = (String) index;
				if (mName.indexOf(':') == -1) {
					mName = mName + ':' + mName;
				}
				Worksheet sheet = (Worksheet) getParent();
				CellRange range = sheet.getMWorksheet().getRange(mName);
				return (range != null) ? new Range(getApplication(), getParent(), range, type) : null;
			}
		} else if (index instanceof Number) {
			firstIndex = ((Number) index).intValue();
		} else {
			return null;
		}

		// A second index may be column letters, converted to 1-based, or a number; any other type
		// is an invalid argument.
		int secondIndex = 0;
		if (index2 != null) {
			if (index2 instanceof String) {
				secondIndex = CellReferenceParser.columnLetterToIndex((String) index2) + 1;
			} else if (index2 instanceof Number) {
				secondIndex = ((Number) index2).intValue();
			} else {
				throw new MacroRunException("无效参数");
			}
		}
		// Indexes apply to the first area only.
		CellRange elementRange1 = mRange.getAreaRanges()[0];
		if (type == 0)
		{

			int beginRow = elementRange1.getStartRow();
			int beginColumn = elementRange1.getStartColumn();
			if (index2 == null) {
				// A single index of 0 or less steps left from the start column, so 0 gives the
				// column just before it; a result before column 0 is an invalid argument.
				if (firstIndex <= 0) {

					beginColumn += firstIndex - 1;
					if (beginColumn < 0) {
						throw new MacroRunException("无效参数");
					}
					CellRange range = elementRange1.getWorksheet().getRange(beginRow, beginColumn, beginRow,
							beginColumn);
					Object app = getApplication();
					Object parent = getParent();
					return new Range(app, parent, range, type);
				}

				// 按行优先顺序定位单元格
				int width = elementRange1.getColumnCount();
				// Row-major position. With width 3, index 5 gives rows 1 and columns 2, which is
				// start row + 1 and start column + 1. Index 6 gives columns 0, which is start row
				// + 1 and the area's last column.
				int rows = firstIndex / width;
				int columns = firstIndex % width;

				int endRow;
				int endColumn;
				if (columns > 0) {
					endRow = beginRow + rows;
					endColumn = beginColumn + (columns - 1);
				} else {
					endRow = beginRow + (rows - 1);
					endColumn = elementRange1.getEndColumn();
				}
				CellRange range = elementRange1.getWorksheet().getRange(endRow, endColumn, endRow, endColumn);
				Object app = getApplication();
				Object parent = getParent();
				return new Range(app, parent, range, type);
			} else {
				// With two indexes, both are 1-based offsets from the area's top-left, so (2, 3)
				// gives start row + 1 and start column + 2.
				beginRow += firstIndex - 1;
				beginColumn += secondIndex - 1;
				if (beginRow < 0 || beginColumn < 0) {
					throw new MacroRunException("无效参数");
				}
				CellRange range = elementRange1.getWorksheet().getRange(beginRow, beginColumn, beginRow,
						beginColumn);
				Object app = getApplication();
				Object parent = getParent();
				return new Range(app, parent, range, type);
			}
		} else if (type == 1) {
			// In a rows view the index picks a whole row across the area's columns; in a columns
			// view, below, it picks a whole column across its rows.
			int beginRow = elementRange1.getStartRow() + firstIndex - 1;
			if (beginRow < 0) {
				throw new MacroRunException("无效参数");
			}
			CellRange range = elementRange1.getWorksheet().getRange(beginRow, elementRange1.getStartColumn(), beginRow,
					elementRange1.getEndColumn());
			Object app = getApplication();
			Object parent = getParent();
			return new Range(app, parent, range, type);

		} else if (type == 2) {
			int beginColumn = elementRange1.getStartColumn() + firstIndex - 1;
			if (beginColumn < 0) {
				throw new MacroRunException("无效参数");
			}
			CellRange range = elementRange1.getWorksheet().getRange(elementRange1.getStartRow(), beginColumn,
					elementRange1.getEndRow(), beginColumn);
			Object app = getApplication();
			Object parent = getParent();
			return new Range(app, parent, range, type);

		} else {
			return null;
		}
	}
	/** Justifies text in the range. */
	public Object justify() {
		return invoke(this, "justifyImpl", null, null);
	}

	public Object justifyImpl() {
		writeLog("Range::justify");
		mRange.justify();
		return true;
	}

	/** Pastes a list of the names into the range. */
	public Object listNames() {
		return invoke(this, "listNamesImpl", null, null);
	}

	public Object listNamesImpl() {
		writeLog("Range::listNames");
		mRange.listNames();
		return true;
	}

	/** Merges a range of cells into one cell. */
	public void merge(Object across) {
		invoke(this, "mergeImpl", new Class[] { Object.class }, new Object[] { across });
	}

	public void mergeImpl(Object across) {
		writeLog("Range::merge(" + across + ")");
		boolean mAcross = false;
		if (across instanceof Boolean) {
			mAcross = (Boolean) across;
		}

		// Across merges each row separately through mergeAcross; otherwise the whole range becomes
		// one cell, with true passed to merge.
		if (mAcross)// merge each row separately
		{
			mRange.mergeAcross();
		} else {
			mRange.merge(true); // merge all cells into one cell
		}
	}

	/** Navigates a tracer arrow for the range and returns the cell it points to. */
	public Object navigateArrow(Object tabRight, Object progID, Object scrollColumns) {
		return invoke(this, "navigateArrowImpl", new Class[] { Object.class, Object.class, Object.class }, new Object[] {
				tabRight, progID, scrollColumns });
	}

	public Object navigateArrowImpl(Object tabRight, Object progID, Object scrollColumns) {
		writeLog("Range::navigateArrow(" + tabRight + "," + progID + "," + scrollColumns + ")");
		// tabRight must be a Boolean and the arrow number a positive Number, otherwise an
		// invalid-argument error is raised. With no tracer regions, this wrapper is returned.
		if (tabRight instanceof Boolean && progID instanceof Number) {
			int repeat = ((Number) progID).intValue();
			if (repeat <= 0) {
				throw new MacroRunException("无效参数");
			}
			MWorksheet sheet = ((Worksheet) getParent()).getMWorksheet();
			ClickRegion[] regions = ((SheetImpl) ((Worksheet) getParent())
					.getMWorksheet().getSheet()).getRanges();
			if (regions == null || regions.length == 0) {
				return this;
			}

			boolean isNext = (Boolean) tabRight;
			int row = mRange.getStartRow();
			int col = mRange.getStartColumn();
			int count = 0;
			// Regions are scanned from last to first. Forward, the region at this cell is used and
			// its repeat-th source from the end is returned, so with three sources, 1 picks index
			// 2. Backward, regions whose first source is this cell are counted and the repeat-th
			// one's own cell is returned.
			for (int i = regions.length - 1; i >= 0; i--) {
				ClickRegion cr = regions[i];
				int tempRow = cr.getRow();
				int tempCol = cr.getColumn();
				int cs[] = cr.getSourceRows();
				int rs[] = cr.getSourceColumns();

				if (isNext) {
					if (tempRow == row && tempCol == col) {
						if (repeat <= cs.length) {
							int index = cs.length - repeat;
							Vector vs = new Vector();
							vs.add(new emo.doors.CellRange(cs[index], rs[index], cs[index], rs[index]));
							return new Range(getApplication(), getParent(), new CellSelection((WorksheetImpl) sheet, vs));
						}
						return this;
					}
				} else {
					if (cs[0] == row && rs[0] == col) {
						if (++count == repeat) {
							Vector vs = new Vector();
							vs.add(new emo.doors.CellRange(tempRow, tempCol, tempRow, tempCol));
							return new Range(getApplication(), getParent(), new CellSelection((WorksheetImpl) sheet, vs));
						}
					}
				}
			}
			// No match returns this wrapper instead of raising an error.
			return this;

		} else {
			throw new MacroRunException("无效参数");
		}
	}

	public String noteText(Object text, Object start, Object length) {
		return (String) invoke(this, "noteTextImpl", new Class[] { Object.class, Object.class, Object.class },
				new Object[] { text, start, length });
	}
	public String noteTextImpl(Object text, Object start, Object length) {
		writeLog("Range::noteText(" + text + "," + start + "," + length + ")");
		// Without an existing comment, one is added with the text and the text's length is
		// returned; text must not be null on this path.
		Comment comment = getComment();
		if (comment == null) {
			addComment(text);
			return String.valueOf(text.toString().length());
		} else {
			String before = comment.getText();
			// 去掉批注末尾的\r
			while (before.endsWith("\r")) {
				before = before.substring(0, before.length() - 1);
			}
			String after = text.toString();
			if (start instanceof Number) {// If you omit this argument, the method will replace all the text.
				int startIndex = ((Number) start).intValue() - 1;
				if (length instanceof Number) {
					int count = ((Number) length).intValue();
					// start is 1-based, and with a length the slice is replaced: comment abc with
					// text X, start 2, length 1 becomes aXc. A start past the end makes the new
					// text replace everything. Without a length, everything from start on is
					// replaced.
					if (startIndex < before.length()) {
						after = before.substring(0, startIndex) + after + before.substring(startIndex + count);
					}
				} else {
					after = before.substring(0, startIndex) + after;
				}
			}
			comment.text(after, 0, true);
			return String.valueOf(comment.getText().length() - 1);// 批注末尾有一个结束符
		}
	}

	/** Parses the text of a single-column range into multiple columns. */
	public Object parse(Object destination, Object parseType) {
		return invoke(this, "parseImpl", new Class[] { Object.class, Object.class }, new Object[] { destination,
				parseType });
	}

	public Object parseImpl(Object destination, Object parseType) {
		writeLog("Range::parse(" + destination + "," + parseType + ")");
		// Only single-column ranges are parsed.
		if (mRange.getColumnCount() > 1) {
			throw new MacroRunException("对象错误");
		}
		int tmp[] = null;
		// Each bracketed field adds its width, and text before a bracket adds that bracket's
		// position negated: x[ab] gives {-1, 2} and [ab][cde] gives {2, 3}. With no bracket, true
		// is returned without parsing; an unclosed bracket is an invalid argument.
		if (destination instanceof String) {
			String name = (String) destination;
			int i = name.indexOf('[');
			if (i == -1) {
				return true;
			}
			tmp = new int[name.length() / 2];
			int count = 0;
			do {
				if (i > 0) {
					tmp[count++] = -i;// Separation
				}
				int j = name.indexOf(']');
				if (j != -1) {
					if (j - i > 1) {
						String mName = name.substring(i + 1, j);
						tmp[count++] = mName.length();// 确定了分隔符的位置
					}
				} else {
					throw new MacroRunException("无效参数");
				}
				name = name.substring(j + 1);
				i = name.indexOf('[');
			} while (i != -1);

			// The working array has name.length() / 2 slots and is trimmed to the entries found;
			// when none are found it keeps its full size.
			if (count > 0) {
				int tmp2[] = new int[count];
				System.arraycopy(tmp, 0, tmp2, 0, count);
				tmp = tmp2;
			}
		}
		((CellSelection) mRange).splitTextToCells(tmp, (parseType instanceof Range) ? ((Range) parseType).getMRange() : null);
		return true;
	}

	/** Pastes a range of cells from the Clipboard into the specified range. */
	public Object pasteSpecial(int type, int operator, Object skipBlanks, Object transpose) {
		return invoke(this, "pasteSpecialImpl", new Class[] { int.class, int.class, Object.class, Object.class },
				new Object[] { type, operator, skipBlanks, transpose });
	}

	public Object pasteSpecialImpl(int type, int operator, Object skipBlanks, Object transpose) {
		writeLog("Range::pasteSpecial(" + type + "," + operator + "," + skipBlanks + "," + transpose + ")");

		int mType;
		// The paste type and operator constants become model codes; unknown values map to 0.
		switch (type) {
		case -4163:
			mType = 2;
			break;
		case -4144:
			mType = 4;
			break;
		case -4123:
			mType = 1;
			break;
		case -4122:
			mType = 3;
			break;
		case -4104:
			mType = 0;
			break;
		case 6:
			mType = 5;
			break;
		case 7:
			mType = 6;
			break;
		case 8:
			mType = 7;
			break;
		case 11:
			mType = 1;
			break;
		case 12:
			mType = 8;
			break;
		default:
			mType = 0;
			break;
		}
		int mOperator;
		switch (operator) {
		case -4142: // 无
			mOperator = 0;
			break;
		case 2: // 加
			mOperator = 1;
			break;
		case 3: // 减
			mOperator = 2;
			break;
		case 4: // 乘
			mOperator = 3;
			break;
		case 5: // 除
			mOperator = 4;
			break;
		default:
			mOperator = 0;
			break;
		}

		boolean mSkipBlanks = false;
		if (skipBlanks instanceof Boolean) {
			mSkipBlanks = ((Boolean) skipBlanks).booleanValue();
		}

		boolean mTranspose = false;
		if (transpose instanceof Boolean) {
			mTranspose = ((Boolean) transpose).booleanValue();
		}
		// The options are set on the range's paste settings before the range is selected.
		mRange.getPasteOptions().setOptions(mType, mOperator, mSkipBlanks, mTranspose);
		mRange.select();
		return true;
	}

	/** Prints the worksheet of the range. */
	public Object printOut(Object from, Object to, Object copies, Object preview, Object printer, Object fileName,
			Object isColumnFirst, Object ignorePrintAreas) {
		return invoke(this, "printOutImpl", new Class[] { Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class },
				new Object[] { from, to, copies, preview, printer, fileName, isColumnFirst, ignorePrintAreas });
	}

	public Object printOutImpl(Object from, Object to, Object copies, Object preview, Object printer, Object fileName,
			Object isColumnFirst, Object ignorePrintAreas) {
		writeLog("Range::printOut(" + from + "," + to + "," + copies + "," + preview + "," + printer + "," + fileName
				+ "," + isColumnFirst + "," + ignorePrintAreas + ")");
		((Worksheet) getParent()).printOut(from, to, copies, preview, printer, fileName, isColumnFirst, ignorePrintAreas);
		return true;
	}

	/** Shows a print preview of the worksheet of the range. */
	public Object printPreview(Object enableChanges) {
		return invoke(this, "printPreviewImpl", new Class[] { Object.class }, new Object[] { enableChanges });
	}

	public Object printPreviewImpl(Object enableChanges) {
		writeLog("Range::printPreview(" + enableChanges + ")");
		// The selection address is saved and the cell text cleared for the preview; the address is
		// written back after the preview call.
		String savedAddress = ((CellSelection) mRange).getSelectionAddress();
		((CellSelection) mRange).setCellText(null);
		((Worksheet) getParent()).printPreview(enableChanges);
		((CellSelection) mRange).setCellText(savedAddress);
		return true;
	}

	/** Removes duplicate rows from the range. */
	public void RemoveDuplicates(Object comparisonRange, Object ignoreOrder) {
		invoke(this, "RemoveDuplicatesImpl", new Class[] { Object.class, Object.class }, new Object[] {
				comparisonRange, ignoreOrder });
	}

	public void RemoveDuplicatesImpl(Object comparisonRange, Object ignoreOrder) {
		writeLog("Range::RemoveDuplicates(" + comparisonRange + "," + ignoreOrder + ")");
		int columns[] = null;
		// Given column numbers are 1-based and are made 0-based inside the caller's own array, so
		// {1, 3} becomes {0, 2}. Without them, every column of the range is compared.
		if (comparisonRange instanceof int[]) {
			columns = (int[]) comparisonRange;
			for (int i = 0; i < columns.length; i++) {// 转为从0开始
				columns[i]--;
			}
		} else { // all columns of this Range
			int count = mRange.getColumnCount();
			columns = new int[count];
			for (int i = 0; i < count; i++) {
				columns[i] = i;
			}
		}

		boolean columnHead = false;
		// A header value of 1 means the first row is a header; 0, 2 and any other value mean there
		// is none.
		if (ignoreOrder instanceof Number) {
			int xlOrder = ((Number) ignoreOrder).intValue();
			if (xlOrder == 0) {
				columnHead = false;
			} else if (xlOrder == 1) {// 有列头
				columnHead = true;
			} else if (xlOrder == 2) {// 没列头
				columnHead = false;
			}
		}
		mRange.removeDuplicates(columns, columnHead, false, false);
	}

	/** Removes subtotals from the range. */
	public Object removeSubtotal() {
		return invoke(this, "removeSubtotalImpl", null, null);
	}

	public Object removeSubtotalImpl() {
		writeLog("Range::removeSubtotal");
		mRange.removeSubtotal();
		return true;
	}

	/**  Replaces specific text in a Range with the specified replacement string. */
	public boolean Replace(Object what, Object replacement, Object lookAt, Object searchOrder, Object matchCase,
			Object matchByte, Object matchPrefixOption, Object matchSuffixOption) {
		return (Boolean) invoke(this, "replaceImpl", new Class[] { Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { what,
				replacement, lookAt, searchOrder, matchCase, matchByte, matchPrefixOption, matchSuffixOption });
	}

	/**  Replaces specific text in a Range with the specified replacement string. */
	public boolean replace(Object what, Object replacement, Object lookAt, Object searchOrder, Object matchCase,
			Object matchByte, Object matchPrefixOption, Object matchSuffixOption) {
		return (Boolean) invoke(this, "replaceImpl", new Class[] { Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class, Object.class }, new Object[] { what,
				replacement, lookAt, searchOrder, matchCase, matchByte, matchPrefixOption, matchSuffixOption });
	}

	public boolean replaceImpl(Object what, Object replacement, Object lookAt, Object searchOrder, Object matchCase,
			Object matchByte, Object matchPrefixOption, Object matchSuffixOption) {
		writeLog("Range::Replace(" + what + "," + replacement + "," + lookAt + "," + searchOrder + "," + matchCase
				+ "," + matchByte + "," + matchPrefixOption + "," + matchSuffixOption + ")");
		FindOptions find = mRange.createFindOptions();
		find.setFindMode(false);
		// what and replacement must both be Strings, otherwise false is returned and nothing is
		// replaced.
		if (what instanceof String) {
			find.setFindWhat((String) what);
		} else {
			return false;
		}

		if (replacement instanceof String) {
			find.setReplaceWith((String) replacement);
		} else {
			return false;
		}

		if (lookAt instanceof Number) {
			int model = ((Number) lookAt).intValue();
			if (model == 1) {
				find.setMatchWholeCell(true);
			} else if (model == 2) {
				find.setMatchWholeCell(false);
			}

		}

		if (searchOrder instanceof Number) {
			int model = ((Number) searchOrder).intValue();
			if (model == 1) {
				find.setSearchOrder(0); // by rows
			} else if (model == 2) {
				find.setSearchOrder(1);
			}
		}

		if (matchCase instanceof Boolean) {
			find.setMatchCase((Boolean) matchCase);
		}

		if (matchByte instanceof Boolean) {
			find.setMatchByte((Boolean) matchByte);
		}

		find.setReplaceMode(true); // for replace operation

		mRange.replace(find);
		return true;
	}

	/** Compares each row of the range to the comparison cell and returns a range of cells that differ. */
	public Range rowDifferences(Object compare) {
		writeLog("Range::rowDifferences(" + compare + ")");
		Range mCompare = (compare instanceof Range) ? (Range) compare : null;
		if (mCompare != null) {
			CellRange tmpRange = ((CellSelection) mRange).findUnequalCellsAlt(mCompare.getMRange());
			if (tmpRange != null) {
				return new Range(getApplication(), getParent(), tmpRange);
			}
		}
		return null;
	}

	/**
	 * Runs a macro. Not supported; always returns null.
	 */
	public Object run(Object macro, Object arg01, Object arg02, Object arg03, Object arg04, Object arg05, Object arg06,
			Object arg07, Object arg08, Object arg09, Object arg10, Object arg11, Object arg12, Object arg13,
			Object arg14, Object arg15, Object arg16, Object arg17, Object arg18, Object arg19, Object arg20,
			Object arg21, Object arg22, Object arg23, Object arg24, Object arg25, Object arg26, Object arg27,
			Object arg28, Object arg29) {
		return invoke(this, "runImpl", new Class[] { Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class, Object.class },
				new Object[] { macro, arg01, arg02, arg03, arg04, arg05, arg06, arg07, arg08, arg09, arg10, arg11,
						arg12, arg13, arg14, arg15, arg16, arg17, arg18, arg19, arg20, arg21, arg22, arg23, arg24,
						arg25, arg26, arg27, arg28, arg29 });
	}

	public Object runImpl(Object macro, Object arg01, Object arg02, Object arg03, Object arg04, Object arg05,
			Object arg06, Object arg07, Object arg08, Object arg09, Object arg10, Object arg11, Object arg12,
			Object arg13, Object arg14, Object arg15, Object arg16, Object arg17, Object arg18, Object arg19,
			Object arg20, Object arg21, Object arg22, Object arg23, Object arg24, Object arg25, Object arg26,
			Object arg27, Object arg28, Object arg29) {
		writeLog("Range::run(" + macro + "," + arg01 + "," + arg02 + "," + arg03 + "," + arg04 + "," + arg05 + ","
				+ arg06 + "," + arg07 + "," + arg08 + "," + arg09 + "," + arg10 + "," + arg11 + "," + arg12 + ","
				+ arg13 + "," + arg14 + "," + arg15 + "," + arg16 + "," + arg17 + "," + arg18 + "," + arg19 + ","
				+ arg20 + "," + arg21 + "," + arg22 + "," + arg23 + "," + arg24 + "," + arg25 + "," + arg26 + ","
				+ arg27 + "," + arg28 + "," + arg29 + ")");
		return null;
	}

	/** Selects the object. */
	public Object select() {
		return invoke(this, "selectImpl", null, null);
	}

	public Object selectImpl() {
		writeLog("Range::select");
		mRange.select();
		// selection 改变时要把被选区域显示到视图中来。
		Application app = (Application) getApplication();
		AppContext2 mainControl = app.getMainControl();
		SheetView view = (SheetView) mainControl.getActiveView();

		// After selecting, fit zoom is applied only when the active view is editing this range's
		// sheet.
		if (view.getEditTarget() == ((CellSelection) mRange).getSheet2()) {
			view.applyFitZoom();
		}
		return true;
	}

	/** Not supported. */
	public void setPhonetic() {
		invoke(this, "setPhoneticImpl", null, null);
	}

	public void setPhoneticImpl() {
		writeLog("Range::setPhonetic");

	}

	/** Shows the object. */
	public Object show() {
		return invoke(this, "showImpl", null, null);
	}

	public Object showImpl() {
		writeLog("Range::show");
		((CellSelection) mRange).repaintRegion();
		return true;
	}

	/** Shows or removes tracer arrows to the dependent cells of the first cell. */
	public Object showDependents(Object remove) {
		return invoke(this, "showDependentsImpl", new Class[] { Object.class }, new Object[] { remove });
	}

	public Object showDependentsImpl(Object remove) {
		writeLog("Range::showDependents(" + remove + ")");
		boolean mRemove = false;
		if (remove instanceof Boolean) {
			mRemove = ((Boolean) remove).booleanValue();
		}
		// Arrows are removed when remove is true and added otherwise; a non-Boolean value means
		// add.
		if (mRemove) {
			((Worksheet) getParent()).getMWorksheet().removeSonTrace(mRange.getStartRow(), mRange.getStartColumn());
		} else {
			((Worksheet) getParent()).getMWorksheet().addSonTrace(mRange.getStartRow(), mRange.getStartColumn());
		}
		return true;
	}

	/**
	 * Shows tracer arrows for the error in the first cell.
	 */
	public Object showErrors() {
		((Worksheet) getParent()).getMWorksheet().showTraceError(mRange.getStartRow(), mRange.getStartColumn());
		// Unlike the other tracer methods, this runs without invoke and returns this wrapper.
		return this;
	}

	/**
	 * Shows or removes tracer arrows to the precedent cells of the first cell.
	 */
	public Object showPrecedents(Object remove) {
		return invoke(this, "showPrecedentsImpl", new Class[] { Object.class }, new Object[] { remove });
	}

	public Object showPrecedentsImpl(Object remove) {
		writeLog("Range::showPrecedents(" + remove + ")");
		boolean mRemove = false;
		if (remove instanceof Boolean) {
			mRemove = ((Boolean) remove).booleanValue();
		}
		if (mRemove) {
			((Worksheet) getParent()).getMWorksheet().removeFatherTrace(mRange.getStartRow(), mRange.getStartColumn());
		} else {
			((Worksheet) getParent()).getMWorksheet().addFatherTrace(mRange.getStartRow(), mRange.getStartColumn());
		}
		return true;
	}

	/**
	 * Sorts the range by up to three keys.
	 */
	public Object sort(Object key1, int order1, Object key2, Object type, int order2, Object key3, int order3, int header, Object orderCustom, Object matchCase,
			int orientation, int sortMethod, int dataOption1, int dataOption2, int dataOption3) {

		return invoke(this, "sortImpl", new Class[] { Object.class, int.class, Object.class, Object.class, int.class,
				Object.class, int.class, int.class, Object.class, Object.class, int.class, int.class, int.class,
				int.class, int.class }, new Object[] { key1, order1, key2, type, order2, key3, order3, header,
				orderCustom, matchCase, orientation, sortMethod, dataOption1, dataOption2, dataOption3 });
	}

	public Object sortImpl(Object key1, int order1, Object key2, Object type, int order2, Object key3, int order3,
			int header, Object orderCustom, Object matchCase, int orientation, int sortMethod, int dataOption1,
			int dataOption2, int dataOption3) {
		writeLog("Range::sort(" + key1 + "," + order1 + "," + key2 + "," + type + "," + order2 + "," + key3 + ","
				+ order3 + "," + header + "," + orderCustom + "," + matchCase + "," + orientation + "," + sortMethod
				+ "," + dataOption1 + "," + dataOption2 + "," + dataOption3 + ")");

		SortProperties sort4 = new SortProperties();
		//为单元格的时候（而非一片区域）自动扩充
		if (mRange.getStartRow() == mRange.getEndRow() && mRange.getEndColumn() == mRange.getStartColumn()) {
			// The field itself is replaced, so from here on this wrapper refers to the active
			// cell's range.
			mRange = mRange.getActiveCell();
		}
		// String keys are matched against these header strings.
		String[] formatStr = ((CellSelection) mRange).buildFormatArgs();
		/** 排序范围起始列 */
		int sc = mRange.getStartColumn() + 1;
		/** 排序范围终结列 */
		int ec = mRange.getEndColumn() + 1;
		/** 排序范围起始行 */
		int sr = mRange.getStartRow() + 1;
		/** 排序范围终结行 */
		int er = mRange.getEndRow() + 1;
		// A String key matches a header scanning from the last one back, so the highest matching
		// index wins. A Range key becomes a 1-based offset: its row when orientation is not 1, its
		// column when it is. A key row of 5 in rows 3 to 10 gives 3, and a key outside the range
		// leaves that key unset.
		if (key1 instanceof String) {
			String ruler = (String) key1;
			for (int i = (formatStr.length - 1); i >= 0; i--) {
				if (ruler.equals(formatStr[i])) {
					sort4.setSortKey1(i);
					break;
				}
			}
		} else if (key1 instanceof Range) {
			if (orientation != 1) {
				int tempValue = ((Range) key1).getRow();
				if (tempValue >= sr && tempValue <= er) {
					sort4.setSortKey1(tempValue - sr + 1);
				}
			} else {
				int tempValue = ((Range) key1).getColumn();
				if (tempValue >= sc && tempValue <= ec) {
					sort4.setSortKey1(tempValue - sc + 1);
				}
			}
		}
		// Only order 1 sets the flag to true; every other value sets it to false.
		sort4.setOrder1(order1 == 1 ? true : false);

		if (key2 instanceof String) {
			String ruler = (String) key2;
			for (int i = (formatStr.length - 1); i >= 0; i--) {
				if (ruler.equals(formatStr[i])) {
					sort4.setSortKey2(i);
					break;
				}
			}
		} else if (key2 instanceof Range) {
			if (orientation != 1) {
				int tempValue = ((Range) key2).getRow();
				if (tempValue >= sr && tempValue <= er) {
					sort4.setSortKey2(tempValue - sr + 1);
				}
			} else {
				int tempValue = ((Range) key2).getColumn();
				if (tempValue >= sc && tempValue <= ec) {
					sort4.setSortKey2(tempValue - sc + 1);
				}
			}
		}
		if (sort4.getOrder2()) {
			sort4.setOrder2(order2 == 1 ? true : false);
		}

		if (key3 instanceof String) {
			String ruler = (String) key3;
			for (int i = (formatStr.length - 1); i >= 0; i--) {
				if (ruler.equals(formatStr[i])) {
					sort4.setSortKey3(i);
					break;
				}
			}
		} else if (key3 instanceof Range) {
			if (orientation != 1) {
				int tempValue = ((Range) key3).getRow();
				if (tempValue >= sr && tempValue <= er) {
					sort4.setSortKey3(tempValue - sr + 1);
				}
			} else {
				int tempValue = ((Range) key3).getColumn();
				if (tempValue >= sc && tempValue <= ec) {
					sort4.setSortKey3(tempValue - sc + 1);
				}
			}
		}
		if (sort4.getOrder3()) {
			sort4.setOrder3(order3 == 1 ? true : false);
		}
		// Only header 1 marks a header row.
		sort4.setRowHeader(header == 1 ? true : false);

		if (orderCustom instanceof Number) {
			sort4.setCustomListOrder(((Number) orderCustom).intValue());
		}
		if (matchCase instanceof Boolean) {
			sort4.setMatchCase((Boolean) matchCase);
		}
		// An orientation above 0 sets the flag, which is true only for 2.
		if (orientation > 0) {
			sort4.setOrientation(orientation == 2);
		}

		sort4.setBiHua(sortMethod == 2);// 2表示按笔画排序
		MSortProperties ws = sort4.getMSortProperties();
		// The sort area is the first area of the range.
		ws.setArea((emo.doors.CellRange) mRange.getCellAreas().get(0));
		mRange.sort(ws);
		return true;
	}

	public Object sortSpecial(int sortMethod, Object key1, int order1, Object key2, Object type, int order2,
			Object key3, int order3, int header, Object orderCustom, Object matchCase, int orientation, int dataOption1,
			int dataOption2, int dataOption3) {
		return invoke(this, "sortSpecialImpl", new Class[] { int.class, Object.class, int.class, Object.class,
				Object.class, int.class, Object.class, int.class, int.class, Object.class, Object.class, int.class,
				int.class, int.class, int.class }, new Object[] { sortMethod, key1, order1, key2, type, order2, key3,
				order3, header, orderCustom, matchCase, orientation, dataOption1, dataOption2, dataOption3 });
	}

	public Object sortSpecialImpl(int sortMethod, Object key1, int order1, Object key2, Object type, int order2,
			Object key3, int order3, int header, Object orderCustom, Object matchCase, int orientation,
			int dataOption1, int dataOption2, int dataOption3) {
		writeLog("Range::sortSpecial(" + sortMethod + "," + key1 + "," + order1 + "," + key2 + "," + type + "," + order2
				+ "," + key3 + "," + order3 + "," + header + "," + orderCustom + "," + matchCase + "," + orientation
				+ "," + dataOption1 + "," + dataOption2 + "," + dataOption3 + ")");
		return sort(key1, order1, type, key2, order2, key3, order3, header, orderCustom, matchCase, orientation, sortMethod,
				dataOption1, dataOption2, dataOption3);

	}

	/** Not supported. */
	public void speak(Object speakFormulas, Object order) {
		invoke(this, "speakImpl", new Class[] { Object.class, Object.class }, new Object[] { speakFormulas, order });
	}

	public void speakImpl(Object speakFormulas, Object order) {
		writeLog("Range::speak(" + speakFormulas + "," + order + ")");

	}

	/** Returns a Range object that represents all the cells that match the specified type. */
	public Range specialCells(int cellType, Object condition) {
		return (Range) invoke(this, "specialCellsImpl", new Class[] { int.class, Object.class }, new Object[] {
				cellType, condition });
	}

	public Range specialCellsImpl(int cellType, Object condition) {
		writeLog("Range::specialCells(" + cellType + "," + condition + ")");
		int itemCondition = 0;
		// Cell types not listed keep condition 0.
		switch (cellType) {
		case -4174:
			itemCondition = 14;
			break;
		case -4172:
			itemCondition = 13;
			break;
		case -4144:
			itemCondition = 0;
			break;
		case -4123:
			itemCondition = 2;
			break;
		case 2:
			itemCondition = 1;
			break;
		case 4:
			itemCondition = 3;
			break;
		case 11:
			itemCondition = 11;
			break;
		case 12:
			itemCondition = 12;
			break;
		default:
			break;
		}
		int cellValueType = 0;

		int allErrors = 1;
		int logicals = 1;
		int numbers = 1;
		int text = 1;

		// Values 1, 2, 4 and 16 keep only numbers, text, logicals or errors respectively; an
		// omitted or different value keeps all four.
		if (condition instanceof Number) {
			cellValueType = ((Number) condition).intValue();
			switch (cellValueType) {
			case 1:
				allErrors = logicals = text = 0;
				break;
			case 2:
				allErrors = logicals = numbers = 0;
				break;
			case 4:
				allErrors = text = numbers = 0;
				break;
			case 16:
				logicals = text = numbers = 0;
				break;
			}
		}
		// Condition layout passed to the model: the item condition, two zeros, then the flags for
		// numbers, text, logicals and errors.
		int mCondition[] = { itemCondition, 0, 0, numbers, text, logicals, allErrors };
		CellRange range;
		// Condition 11 is answered directly with the bottom-right cell of the used range.
		if (mCondition[0] == 11) {
			// 最后一个单元格
			MWorksheet mWorksheet = mRange.getWorksheet();
			CellRange mUsedRange = mWorksheet.getUsedRange();
			int r = mUsedRange.getEndRow();
			int c = mUsedRange.getEndColumn();
			range = mUsedRange.getWorksheet().getRange(r, c, r, c);
		} else {
			range = ((CellSelection) mRange).getCellsByIndex(mCondition);
		}

		return (range != null) ? new Range(getApplication(), getParent(), range) : null;

	}

	/** Not supported; always returns null. */
	public Object subscribeTo(String edition, int format) {
		return invoke(this, "subscribeToImpl", new Class[] { String.class, int.class }, new Object[] { edition, format });
	}

	public Object subscribeToImpl(String edition, int format) {
		writeLog("Range::subscribeTo(" + edition + "," + format + ")");

		return null;
	}

	/** Creates subtotals in a range. */
	public Object subtotal(int groupBy, int function, Object totalList, Object replace, Object pageBreaks,
			int summaryBelow) {
		return invoke(this, "subtotalImpl", new Class[] { int.class, int.class, Object.class, Object.class,
				Object.class, int.class }, new Object[] { groupBy, function, totalList, replace, pageBreaks,
				summaryBelow });
	}

	public Object subtotalImpl(int groupBy, int function, Object totalList, Object replace, Object pageBreaks,
			int summaryBelow) {
		writeLog("Range::subtotal(" + groupBy + "," + function + "," + totalList + "," + replace + "," + pageBreaks
				+ "," + summaryBelow + ")");
		// groupBy is a 1-based column within the range; 0, negative values and values past the
		// column count are invalid.
		int size = (mRange.getEndColumn() - mRange.getStartColumn() + 1);
		if (groupBy > 0 && groupBy <= size)// 分类列的数值必须大于0且不大于列数
		{
			int mType;
			switch (function) {
			case -4165:
				mType = 10;
				break;
			case -4164:
				mType = 9;
				break;
			case -4157:
				mType = 0;
				break;
			case -4156:
				mType = 8;
				break;
			case -4155:
				mType = 7;
				break;
			case -4149:
				mType = 5;
				break;
			case -4139:
				mType = 4;
				break;
			case -4136:
				mType = 3;
				break;
			case -4113:
				mType = 6;
				break;
			case -4112:
				mType = 1;
				break;
			case -4106:
				mType = 2;
				break;
			case 1000:
				mType = 0;
				break;
			default:
				mType = 0;
				break;
			}

			// One slot per column, -1 for columns that are not totalled: totalList {2, 3} on four
			// columns gives {-1, 1, 2, -1}. Any entry out of range, or a totalList that is not an
			// int[], is invalid.
			int ranges[] = new int[size];
			for (int i = 0; i < ranges.length; i++) {
				ranges[i] = -1;
			}

			if (totalList instanceof int[]) {
				int[] fromBegin = (int[]) totalList;
				for (int i = fromBegin.length - 1; i >= 0; i--) {
					int value = fromBegin[i];
					if (value > 0 && value <= size) {
						value--;
						ranges[value] = value;
					} else {
						throw new MacroRunException("无效参数");
					}
				}

				// Replace defaults to true and page breaks to false; summaryBelow counts as true
				// when it is nonzero.
				boolean mReplace = true;
				if (replace instanceof Boolean) {
					mReplace = (Boolean) replace;
				}
				boolean mPageBreaks = false;
				if (pageBreaks instanceof Boolean) {
					mPageBreaks = (Boolean) pageBreaks;
				}

				mRange.subtotal((groupBy - 1), mType, ranges, mReplace, mPageBreaks, summaryBelow != 0, null);
				return true;
			} else {
				throw new MacroRunException("无效参数");
			}
		} else {
			throw new MacroRunException("无效参数");
		}
	}

	/**
	 * Creates a data table from the given row and column input cells.
	 */
	public Object table(Object rowFieldObj, Object columnFieldObj) {
		return invoke(this, "tableImpl", new Class[] { Object.class, Object.class }, new Object[] { rowFieldObj,
				columnFieldObj });
	}

	public Object tableImpl(Object rowFieldObj, Object columnFieldObj) {
		writeLog("Range::table(" + rowFieldObj + "," + columnFieldObj + ")");
		// Input cells are passed as absolute addresses in reference style 1; a missing one is
		// passed as null.
		String rowCellAddress = null;
		if (rowFieldObj instanceof Range) {
			rowCellAddress = ((Range) rowFieldObj).getAddress(true,true,1,null,null);
		}
		String coumnCellAddress = null;
		if (columnFieldObj instanceof Range) {
			coumnCellAddress = ((Range) columnFieldObj).getAddress(true, true, 1, null, null);
		}
		return mRange.table(rowCellAddress, coumnCellAddress);
	}

	/**
	 * Splits the text of the range into several columns.
	 */
	public Object textToColumns(Object destination, int dataType, int textQualifier, Object consecutiveDelimiter,
			Object tab, Object semicolon, Object comma, Object space, Object other, Object otherChar,
			Object fieldInfo, Object decimalSeparator, Object thousandsSeparator, Object trailingMinusNumbers) {
		return invoke(this, "textToColumnsImpl", new Class[] { Object.class, int.class, int.class, Object.class,
				Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class, Object.class }, new Object[] { destination, dataType, textQualifier,consecutiveDelimiter, tab, semicolon,
				comma, space, other, otherChar, fieldInfo, decimalSeparator, thousandsSeparator, trailingMinusNumbers });
	}

	public Object textToColumnsImpl(Object destination, int dataType, int textQualifier, Object consecutiveDelimiter,
			Object tab, Object semicolon, Object comma, Object space, Object other, Object otherChar,
			Object fieldInfo, Object decimalSeparator, Object thousandsSeparator, Object trailingMinusNumbers) {
		writeLog("Range::textToColumns(" + destination + "," + dataType + "," + textQualifier + ","
				+ consecutiveDelimiter + "," + tab + "," + semicolon + "," + comma + "," + space + "," + other + ","
				+ otherChar + "," + fieldInfo + "," + decimalSeparator + "," + thousandsSeparator + "," + trailingMinusNumbers + ")");

		TextSplittingProperties info = new TextSplittingProperties();
		// Output starts at the destination's 1-based row and column, or at this range's own when
		// no destination is given.
		if (destination instanceof Range) {
			Range target = (Range) destination;
			info.setCell(target.getRow(), target.getColumn());
		} else {
			info.setCell(getRow(), getColumn());
		}

		// Data types and qualifiers other than the listed constants leave the defaults of
		// TextSplittingProperties unchanged.
		if (dataType == 1) {
			info.setSplittingType(0);
		} else if (dataType == 2) {
			info.setSplittingType(1);
		}

		if (textQualifier == 1) {
			info.setTextQualifier(0);
		} else if (textQualifier == -4142) {
			info.setTextQualifier(3);
		} else if (textQualifier == 2) {
			info.setTextQualifier(1);
		}

		info.setDimilitersAsOne((consecutiveDelimiter instanceof Boolean) ? ((Boolean) consecutiveDelimiter)
				.booleanValue() : false);
		info.setTab((tab instanceof Boolean) ? ((Boolean) tab).booleanValue() : false);
		info.setSemicolon((semicolon instanceof Boolean) ? ((Boolean) semicolon).booleanValue() : false);
		info.setComma((comma instanceof Boolean) ? ((Boolean) comma).booleanValue() : false);
		info.setSpace((space instanceof Boolean) ? ((Boolean) space).booleanValue() : false);

		info.setOther((other instanceof Boolean) ? ((Boolean) other).booleanValue() : false);
		// With other delimiters turned on, the first character of otherChar is used, so otherChar
		// must then be present.
		if (info.isOther()) {
			info.setOtherDelimiters(otherChar.toString().charAt(0));
		}

		// The second entry of each fieldInfo row gives that column's format; unknown codes use 0.
		// Without fieldInfo, a three-entry array of zeros is set.
		if (fieldInfo instanceof int[][]) {
			final int fieldFormats[][] = (int[][]) fieldInfo;
			int[] dataFormats = new int[fieldFormats.length];
			for (int count = 0; count < fieldFormats.length; count++) {
				switch (fieldFormats[count][1]) {
				case 1:
					dataFormats[count] = 0;
					break;
				case 2:
					dataFormats[count] = 1;
					break;
				case 3:
					dataFormats[count] = 20;
					break;
				case 4:
					dataFormats[count] = 21;
					break;
				case 5:
					dataFormats[count] = 22;
					break;
				case 6:
					dataFormats[count] = 23;
					break;
				case 7:
					dataFormats[count] = 24;
					break;
				case 8:
					dataFormats[count] = 25;
					break;
				case 9:
					dataFormats[count] = 3;
					break;
				default:
					dataFormats[count] = 0;
					break;
				}
			}
			info.setDataFormat(dataFormats);
		} else {
			info.setDataFormat(new int[3]);
		}
		//小数分隔符	:	逗号<,>；句点<.>
		//千分符	: 逗号<,>；句点<.>；空格；撇号<'>
		if (decimalSeparator instanceof String) {
			if (",".equals(decimalSeparator)) {
				info.setDecimalSeparator(0);
			} else if (".".equals(decimalSeparator)) {
				info.setDecimalSeparator(1);
			}
		}
		if (thousandsSeparator instanceof String) {
			if (",".equals(thousandsSeparator)) {
				info.setThousandsSeparator(0);
			} else if (".".equals(thousandsSeparator)) {
				info.setThousandsSeparator(1);
			} else if (" ".equals(thousandsSeparator)) {
				info.setThousandsSeparator(3);
			} else if ("'".equals(thousandsSeparator)) {
				info.setThousandsSeparator(4);
			}
		}
		mRange.textToColumns(info.getMProperties());
		return true;
	}

	/**
	 * Ungroups the rows or columns of the range.
	 */
	public Object ungroup() {
		return invoke(this, "ungroupImpl", null, null);
	}

	public Object ungroupImpl() {
		writeLog("Range::ungroup");
		// A rows view ungroups rows; every other view passes false.
		mRange.ungroup(type == 1);

		return true;
	}

	public void unMerge() {
		invoke(this, "unMergeImpl", null, null);
	}

	public void unMergeImpl() {
		writeLog("Range::unMerge");
		mRange.unMerge();
	}

	/**
	 * Returns the currently wrapped range, which sortImpl may have replaced.
	 */
	public CellRange getMRange() {
		return getMRangeImpl();
	}

	public CellRange getMRangeImpl() {
		writeLog("Range::getMRange");
		return mRange;
	}

	@Override
	public String toString() {
		return toStringImpl();
	}

	public String toStringImpl() {
		writeLog("Range::toString");
		// Builds 1-based bounds from the rows and columns views' counts, so B2:D5 prints
		// sr=2,sc=2,er=5,ec=4 after the class name.
		int startRow = getRow();
		int startColumn = getColumn();
		int endRow = (startRow + getRows().getCount() - 1);
		int endColumn = (startColumn + getColumns().getCount() - 1);
		return getClass().getName() + "[" + "sr=" + startRow + ",sc=" + startColumn + ",er=" + endRow + ",ec="
				+ endColumn + "]";
	}

}
