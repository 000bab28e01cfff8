package app.sheet.selection2;

import game.commonkit.CellAttributes3;
import game.commonkit.SheetUtils;
import emo.doors.CellArea;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.CellRange;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.format2.CellRange3;
import app.format2.CellStyle2;
import app.doc.text.run.TextRun;
import app.sheet.area.G3Ranges;
import app.sheet.calc.RecalcController;
import sheet.formula.text.CellRef;
import sheet.formula.text.FormulaUtil;
import app.filter.dialog.FilterController;
import app.search.CellRangeSelector;
import app.tablestyle.StyleManager;
import app.sheet.subtotal.AutoFilter;
import app.sheet.table.StyleInstaller;
import app.sheet.edit2.CellRefs;
import app.sheet.paste.ClipItemFactory;
import app.names.LinkRange;
import app.sheet.fill.PageBreakEditor;
import app.sheet.fill.PrintNames;
import app.sheet.view.ObjectStateController;
import app.sheet.view.SheetView;

import java.awt.Color;
import java.awt.Image;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import vba.excel.Range;
import vba.excel.RangeValue;
import vba.office.MacroRunException;

public class CellSelection implements CellRange {
	/**
	 * 表格编辑环境
	 */
	private AppContext2 application;

	private SheetHost host;

	/**
	 * 表格数据结构
	 */
	private SheetModel2 sheet;

	private SpreadsheetView sheetContext;

	private Vector ranges;
	private boolean enabled = true;
	private boolean canHide = true;
	private boolean canShow = true;
	private boolean dirty;
	private boolean active = true;
	private boolean changed;
	Vector collected = new Vector();

	public void repaintRegion() {
		SheetView sc = (SheetView) application.getActiveView();
		if (sc != null) {
			sc.setActiveCell(sc.getActiveSheet(), getStartRow(), getStartColumn());
		}
	}

	public CellStyle findRange() {
		StyleInstaller tsm = (StyleInstaller) sheet.getStyleHolder().getComponent(10);
		if (tsm == null) {
			return null;
		}
		int top = getStartRow(), left = getStartColumn(), bottom = getEndRow(),
				right = getEndColumn();
		AutoFilter as = tsm.findCellAt(sheet, top, left, bottom, right);
		if (as != null) {
			return new CellStyle(as);
		}
		return null;
	}

	public void applyBorders(boolean relative, CellRange range,
                                  CellRange range2, boolean reset) { //边框边线~~~~~~~~~~~~~~~~~~~~
		FilterController bd = new FilterController();
		bd.attachSheet(sheet);
		CellRange3 cr = new CellRange3(getStartRow(), getEndRow(),
				getStartColumn(), getEndColumn());
		cr.attachTo(sheet);
		CellRange3 cr2;
		// A null range or range2 still produces an empty CellRange3 attached to the sheet, so
		// G3Ranges always receives three areas.
		if (range != null) {
			bd.attachFirstSelection(sheet);
			cr2 = new CellRange3(range.getStartRow(), range.getEndRow(),
					range.getStartColumn(), range.getEndColumn());
		}
		else {
			cr2 = new CellRange3();
		}
		cr2.attachTo(sheet);
		CellRange3 cr3;
		if (range2 != null) {
			bd.attachSecondSelection(sheet);
			cr3 = new CellRange3(range2.getStartRow(), range2.getEndRow(),
					range2.getStartColumn(), range2.getEndColumn());
		}
		else {
			cr3 = new CellRange3();
		}
		cr3.attachTo(sheet);
		G3Ranges ranges = new G3Ranges(cr, cr2, cr3);
		bd.applyRanges(ranges, relative, reset);
		bd.execute();
	}

	public void setBorders(int style, float width, Color color) {//边框边线~~~~~~~~~~~~~~~~~~~~

		SheetModel2[] sheets = { sheet };
		int top = getStartRow(), left = getStartColumn(), bottom = getEndRow(), right = getEndColumn();
		CellStyle2 cs = new CellStyle2(sheetContext.getBaseStyle());
		cs.topSet = true;
		cs.topStyle = style;
		cs.topColor = color;
		cs.topWeight = width;
		// Each side gets its own style and mask: 1 top, 2 bottom, 4 left, 8 right. Each side is
		// applied only to that edge row or column, so interior cells get no borders.
		cs.sideMask = 1;
		sheetContext.applyStyle(sheets, top, left, top, right, cs, null);
		cs = new CellStyle2(sheetContext.getBaseStyle());
		cs.bottomSet = true;
		cs.bottomStyle = style;
		cs.bottomColor = color;
		cs.bottomWeight = width;
		cs.sideMask = 2;
		sheetContext.applyStyle(sheets, bottom, left, bottom, right, cs, null);
		cs = new CellStyle2(sheetContext.getBaseStyle());
		cs.leftSet = true;
		cs.leftStyle = style;
		cs.leftColor = color;
		cs.leftWeight = width;
		cs.sideMask = 4;
		sheetContext.applyStyle(sheets, top, left, bottom, left, cs, null);
		cs = new CellStyle2(sheetContext.getBaseStyle());
		cs.rightSet = true;
		cs.rightStyle = style;
		cs.rightColor = color;
		cs.rightWeight = width;
		cs.sideMask = 8;
		sheetContext.applyStyle(sheets, top, right, bottom, right, cs, null);
	}

	public CellRange findUnequalCells(CellRange range) {
		int spos = range.getStartRow();
		int epos = range.getStartColumn();
		int top = getStartRow(), left = getStartColumn();
		// Row and column ends are clamped to the sheet limits, so a full-row or full-column
		// selection does not scan past the sheet. The reference cell must lie inside the clamped
		// rectangle, or the result is null.
		int bottom = Math.min(getEndRow(), sheet.getRowLimit() - 1);
		int right = Math.min(getEndColumn(), sheet.getColumnLimit() - 1);
		if (spos < top || spos > bottom || epos < left || epos > right) {
			return null;
		}
		Vector vec = null;
		String name = SheetUtils.getCellDisplayText(sheet, spos, epos);
		for (int i = top; i <= bottom; i++) {
			for (int j = left; j <= right; j++) {
				// The reference cell is compared against itself and is skipped. A null result
				// means every other cell shows the same text as the reference cell.
				if (i == spos && j == epos) {
					continue;
				}
				if (!name.equals(SheetUtils.getCellDisplayText(sheet, i, j))) {
					if (vec == null) {
						vec = new Vector();
					}
					vec.add(new CellArea(i, j, i, j));
				}
			}
		}
		if (vec != null) {
			// Each unequal cell becomes its own one-cell area in the new selection.
			return new CellSelection(host, vec);
		}
		return null;
	}

	public CellRange findUnequalCellsAlt(CellRange range) {
		int spos = range.getStartRow();
		int epos = range.getStartColumn();
		int top = getStartRow(), left = getStartColumn();
		int bottom = Math.min(getEndRow(), sheet.getRowLimit() - 1);
		int right = Math.min(getEndColumn(), sheet.getColumnLimit() - 1);
		if (spos < top || spos > bottom || epos < left || epos > right) {
			return null;
		}
		Vector vec = null;
		String name = SheetUtils.getCellDisplayText(sheet, spos, epos);
		for (int i = top; i <= bottom; i++) {
			for (int j = left; j <= right; j++) {
				if (i == spos && j == epos) {
					continue;
				}
				if (!name.equals(SheetUtils.getCellDisplayText(sheet, i, j))) {
					if (vec == null) {
						vec = new Vector();
					}
					vec.add(new CellArea(i, j, i, j));
				}
			}
		}
		if (vec != null) {
			return new CellSelection(host, vec);
		}
		return null;
	}

	public void copyToClipboard(int height, int width) {
		int beginRow = getStartRow(), beginCol = getStartColumn();
		int endRow = getEndRow(), endCol = getEndColumn();

		float scale = sheet.getZoomScale();
		int rowsHeight = ClipItemFactory.computeRowsHeight(sheet,
				beginRow, endRow, scale);
		int colsWidth = ClipItemFactory.computeColumnsWidth(
				sheet, beginCol, endCol, scale);
		Image image = new LinkRange(sheetContext.getBook(), sheetContext
				.getSheetName(), sheet.getSheetIndex(), beginRow, beginCol,
				rowsHeight, colsWidth).getImage();
		ClipItem item = application.getClipboard().createClipItem(
				application);
		ClipItemFactory.addImageClip(image, item, -1, sheet
				.getSheetIndex());
		sheetContext.getBook().getClipboard().addClip(
				sheetContext.getBook(), item);
	}

	public int getCellCount2() {
		int rowCount = getRowCount();
		int columnCount = getColumnCount();

		int cellCount = rowCount * columnCount;
		return cellCount;
	}

	public boolean isFullRow() {
		int count = getEndColumn() - getStartColumn();
		// A full row spans 16384 columns, so end minus start is 16383.
		if (count == 16383) {
			return true;
		}
		return false;
	}

	public boolean isFullColumn() {
		int count = getEndRow() - getStartRow();
		// A full column spans 1048576 rows, so end minus start is 1048575.
		if (count == 1048575) {
			return true;
		}
		return false;
	}

	public boolean setWrapText(int bs) {
		int row = getStartRow(), col = getStartColumn();
		PageBreakEditor ps = PageBreakEditor.forRange(
				sheet, row, col);
		// -4135 and -4142 are the only accepted values. Any other value leaves the state unchanged
		// and returns false.
		if (bs == -4135) {
			if (ps.isWrapped()) {
				ps.enableWrap();
				ps.refreshLayout();
				(
						(ObjectStateController) application.getCommandBar()
								.getStateAt(null, 0)).editMode = 1;
			}
			return true;
		} else if (bs == -4142) {
			ps.disableWrap();
			ps.clearWrap();
			(
					(ObjectStateController) application.getCommandBar()
							.getStateAt(null, 0)).editMode = 0;
			return true;
		}
		return false;
	}

	public int getWrapState() {
		int row = getStartRow(), col = getStartColumn();
		PageBreakEditor ps = PageBreakEditor.forRange(
				sheet, row, col);
		// getWrapState maps a wrapped cell to -4142 and an unwrapped one to -4135, which is the
		// opposite pairing from the one setWrapText accepts.
		if (ps.isWrapped()) {
			return -4142;
		}
		else {
			return -4135;
		}
	}

	// positive widths take that many characters into the next cell, negative ones skip them
	public void splitTextToCells(int[] positions, CellRange range) {
		int count = positions != null ? positions.length : 0;
		int col = getStartColumn();
		// Rows stop at the smaller of the selection end and one before getLastRowInColumn for the
		// start column, so rows past the column's data are never read.
		int spos1 = getStartRow(), spos2 = Math.min(getEndRow(), sheet.getLastRowInColumn(col) - 1);
		// With no destination range, output starts in place at the first source cell, so the first
		// piece overwrites the source text.
		int x = range != null ? range.getStartRow() : spos1;
		int y = range != null ? range.getStartColumn() : col;
		for (int i = spos1; i <= spos2; i++) {
			Object val = sheet.getCellValue(i, col);
			if (val instanceof String) {
				String s = (String) val;
				int y2 = y;
				if (count > 0) {
					for (int j = 0; j < count; j++) {
						int k = positions[j];
						// A positive width always fills one destination column, even when the text
						// is used up. In that case o stays null and null is written into the cell.
						if (k > 0) {
							Object o = null;
							if (s.length() > 0) {
								int end = Math.min(k, s.length());
								o = FormulaUtil.convertText(s.substring(0, end),
										sheet, x, y2);
								s = s.substring(end);
							}
							sheet.setCellValue(x, y2, o);
							y2++;
						}
						else {
							s = s.substring(Math.min(Math.abs(k), s.length()));
						}
					}
				}
				else {
					String[] ss = s.split(" ");
					for (String s1 : ss) {
						Object o = FormulaUtil.convertText(s1, sheet, x, y2);
						sheet.setCellValue(x, y2, o);
						y2++;
					}
				}
			}
			// The destination row advances on every source row, including rows whose value is not
			// a String, so output rows stay aligned with the source rows.
			x++;
		}
		// Recalculation runs once after all cells are written, not once per cell.
		RecalcController.applyOpenNatural(sheetContext);
	}

	public CellRange findConnectedRegion() {
		Vector vec = null;
		String name = sheetContext.getSheetName();
		int sheetIndex = sheet.getSheetIndex();
		Vector refs = CellRefs.findReferences(
				application, name, sheetIndex, getStartRow(), getStartColumn());
		int size = refs.size();
		for (int i = 0; i < size; i++) {
			CellRef ref = (CellRef) refs.get(i);
			if (sheetIndex != ref.sheetIndex || !name.equals(ref.sheetName)) {
				continue;
			}
			if (vec == null) {
				vec = new Vector();
			}
			int row = ref.getRow(), col = ref.getColumn();
			vec.add(new CellArea(row, col, row, col));
		}
		if (vec == null) {
			return null;
		}
		return new CellSelection(host, vec);
	}

	public CellRange findConnectedRegionAlt() {
		Vector vec = null;
		String name = sheetContext.getSheetName();
		int sheetIndex = sheet.getSheetIndex();
		Vector refs = CellRefs.getCellRefs(
				application, name, sheetIndex, getStartRow(), getStartColumn());
		int size = refs.size();
		for (int i = 0; i < size; i++) {
			CellRef ref = (CellRef) refs.get(i);
			if (sheetIndex != ref.sheetIndex || !name.equals(ref.sheetName)) {
				continue;
			}
			if (vec == null) {
				vec = new Vector();
			}
			int row = ref.getRow(), col = ref.getColumn();
			vec.add(new CellArea(row, col, row, col));
		}
		if (vec == null) {
			return null;
		}
		return new CellSelection(host, vec);
	}

	public CellRange findAllConnected() {
		Vector vec = collectConnected(application, sheetContext.getSheetName(),
				sheet.getSheetIndex(), getStartRow(), getStartColumn(), null);
		if (vec == null) {
			return null;
		}
		return new CellSelection(host, vec);
	}

	private Vector collectConnected(AppContext2 context, String name,
			int sheetIndex, int row, int col, Vector vec) {
		Vector refs = CellRefs.getCellRefs(context, name, sheetIndex, row, col);
		int size = refs.size();
		for (int i = 0; i < size; i++) {
			CellRef ref = (CellRef) refs.get(i);
			if (sheetIndex != ref.sheetIndex || !name.equals(ref.sheetName)) {
				continue;
			}
			if (vec == null) {
				vec = new Vector();
			}
			int rr = ref.getRow(), cc = ref.getColumn();
			vec.add(new CellArea(rr, cc, rr, cc));
			// Recursion follows references from each found cell. Nothing is tracked as visited, so
			// a chain of references that loops back on itself never ends. A cell reached by two
			// paths is added once for each path.
			collectConnected(context, name, sheetIndex, rr, cc, vec);
		}
		return vec;
	}

	public Object getPrefixMark() {// flag 0 ：数值型 1：文本型
		int col = -1;
		int spos1 = getStartRow(), epos1 = getStartColumn();
		int spos2 = Math.min(getEndRow(), sheet.getRowLimit() - 1);
		int epos2 = Math.min(getEndColumn(), sheet.getColumnLimit() - 1);
		for (int row = spos1; row <= spos2; row++) {
			for (int i = epos1; i <= epos2; i++) {
				Object obj = sheet.getCellObject(row, i);
				if (obj != null) {
					CellStyle2 cs = sheet.getCellStyle(row, i);
					if (cs.textPrefixed && cs.numericPrefixed) {
						if (col == 0) {
							return null;
						}
						if (col != 1) {
							col = 1;
						}
					}
					else if (col != 0) {
						if (col == 1) {
							return null;
						}
						col = 0;
					}
				}
			}
		}
		// col records the prefix kind seen so far: -1 none, 0 not both prefixes, 1 both text and
		// numeric prefix. Only non-empty cells count. A mix of the two kinds returns null. Both
		// prefixes in all cells returns a quote mark. Otherwise the result is an empty string,
		// which includes a range with no values at all.
		return col == 1 ? "'" : "";
	}

	public CellRange getCellsByIndex(int[] kinds) {
		int[] kinds0 = CellRangeSelector.remapSelectionKind(kinds);
		CellRangeSelector cgs = new CellRangeSelector(sheetContext);
		Vector vec = cgs.collectByKind(kinds0);
		if (vec != null) {
			return new CellSelection(host, vec);
		}
		return null;
	}

	public String getStyleName() {
		StyleManager sm = (StyleManager) sheetContext
				.getComponent(1);
		int formatIndex = sheetContext.getDocSettings().defaultFormat;
		int defFmtIndex = sm.findStyleByName("常规").getIndex();
		int spos = getStartRow(), epos = getStartColumn();
		// This clamp uses getRowLimit and getMaxColumn without subtracting one, so the loop can
		// reach one row past the other scans in this class.
		int spos2 = Math.min(getEndRow(), sheet.getRowLimit());
		int epos2 = Math.min(getEndColumn(), sheet.getMaxColumn());
		for (int i = spos; i <= spos2; i++) {
			for (int j = epos; j <= epos2; j++) {
				CellStyle2 cs = sheet.getCellStyle(i, j);
				// The first cell sets the expected format. A missing index (-1) there falls back
				// to the index of the style named "常规". Later cells without a number format, or
				// with -1, are not compared. Any other differing index returns null.
				if (i == spos && j == epos) {
					if (cs.hasNumberFormat) {
						formatIndex = cs.numberFormatIndex;
						if (formatIndex == -1) {
							formatIndex = defFmtIndex;
						}
					}
					continue;
				}
				if (cs.hasNumberFormat && cs.numberFormatIndex != -1
						&& cs.numberFormatIndex != formatIndex) {
					return null;
				}
			}
		}
		return sm.getStyleAt(formatIndex).getName();
	}

	public boolean isAtDataEdge() {
		if (isFullRow()) {
			int row = getStartRow();
			SheetNumber sn1 = sheet.getRowInfo(row);
			// A full row or column counts as an edge when it has no style byte and the one before
			// it has a positive style byte. For row 0 or column 0 this asks for index -1.
			if (sn1 == null || sn1 != null && sn1.getStyleByte() == 0) {
				sn1 = sheet.getRowInfo(row - 1);
				if (sn1 != null && sn1.getStyleByte() > 0) {
					return true;
				}
			}
		}
		else if (isFullColumn()) {
			int col = getStartColumn();
			SheetNumber sn1 = sheet.getColumnInfo(col);
			if (sn1 == null || sn1 != null && sn1.getStyleByte() == 0) {
				sn1 = sheet.getColumnInfo(col - 1);
				if (sn1 != null && sn1.getStyleByte() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	public void concatRowText(Object o) {
		int spos = getStartRow(), epos = getStartColumn();
		int x = getEndRow(), y = getEndColumn();
		boolean isRow = false;
		if (o instanceof Boolean) {
			isRow = (Boolean) o;
		}
		else {
			// When o is not a Boolean, the direction is chosen from the shape: a range wider than
			// it is tall is read row by row, otherwise column by column.
			isRow = getRowCount() < getColumnCount() ? true : false;
		}
		if (isRow) {
			for (int i = spos; i <= x; i++) {
				StringBuffer source = null;
				int count = 0;
				for (int j = epos; j <= y; j++) {
					Object o2 = sheet.getCellValue(i, j);
					CellStyle2 cs = sheet.getCellFormat(i, j);
					String val = toCellText(o2, cs);
					if (val == null) {
						continue;
					}
					if (source == null) {
						source = new StringBuffer();
					}
					else {
						source.append(", ");
					}
					source.append(val);
					count++;
				}
				if (source != null) {
					// Each line with text replaces the status bar text, so only the last one stays
					// visible.
					application.getStatusBar().setStatusText(count, source.toString());
				}
			}
		}
		else {
			for (int i = epos; i <= y; i++) {
				StringBuffer source = null;
				int count = 0;
				for (int j = spos; j <= x; j++) {
					Object o2 = sheet.getCellValue(j, i);
					CellStyle2 cs = sheet.getCellFormat(j, i);
					String val = toCellText(o2, cs);
					if (val == null) {
						continue;
					}
					if (source == null) {
						source = new StringBuffer();
					}
					else {
						source.append(", ");
					}
					source.append(val);
					count++;
				}
				if (source != null) {
					application.getStatusBar().setStatusText(count, source.toString());
				}
			}
		}
	}

	private String toCellText(Object o2, CellStyle2 cs) {
		String val = null;
		if (o2 instanceof String) {
			val = (String) o2;
		}
		else if (o2 instanceof TextRun) {
			val = ((TextRun) o2).getText();
		}
		else if (o2 instanceof Number) {
			if (cs != null && cs.isPreformatted) {
				int val2 = cs.formatType;
				// A number is shown only when it is preformatted with format type 9. Other numbers
				// are skipped, like empty cells.
				if (val2 == 9) {
					val = o2.toString();
				}
			}
		}
		return val;
	}

	public CellRange subtractSelection(CellRange range) {
		// collected is a shared field and is cleared first, so results from an earlier call do not
		// carry over. subtractArea called directly appends to whatever is already there.
		collected.clear();
		if (range == null) {
			return null;
		}
		Vector subtracted = range.getRanges();
		int size = subtracted.size();
		for (int i = 0; i < size; i++) {
			CellArea r = (CellArea) subtracted.get(i);
			if (r == null) {
				continue;
			}
			subtractArea(r);
		}
		if (collected == null || collected.isEmpty()) {
			return null;
		}
		// The new selection receives the collected Vector itself. The next call to
		// subtractSelection clears that same Vector.
		return new CellSelection(host, collected);
	}

	public Vector subtractArea(CellArea area) {
		if (area == null) {
			return null;
		}
		int size = ranges.size();
		for (int i = 0; i < size; i++) {
			CellArea rr = (CellArea) ranges.get(i);
			// Each area of this selection is intersected with the given area. The union of the
			// intersections is what is kept.
			CellArea r = area.intersectWith(rr);
			if (r != null) {
				collected.add(r);
			}
		}
		return collected;
	}

	public String getSelectionAddress() {
		return PrintNames.getPrintAreaRef(sheetContext, sheet);
	}

	public void setCellText(String text) {
		if (text == null) {
			text = getDefaultText();
		}
		sheetContext.applyText(sheet, text, false);
	}

	public Object getFirstValue() {
		int j = ranges.size();
		for (int i = 0; i < j; i++) {
			CellArea range = (CellArea) ranges.get(i);
			int row = range.getTopRow();
			int col = range.getLeftCol();
			Object o = sheet.getCellValue(row, col);
			if (o != null) {
				return o;
			}
		}
		return null;
	}

	public Color getUniformColor() {
		Color c0 = Color.BLACK;
		// Only the first area is checked. The first cell's color sets the expected value. Colors
		// are compared with !=, which tests identity, not equality.
		CellArea range = (CellArea) ranges.get(0);
		int row1 = range.getTopRow();
		int col1 = range.getLeftCol();
		int row2 = range.getBottomRow();
		int col2 = range.getRightCol();
		for (int i = row1; i <= row2; i++) {
			for (int j = col1; j <= col2; j++) {
				CellStyle2 cs = sheet.getCellStyle(i, j);
				Color c = CellAttributes3.getColor2(sheetContext
						.getPalette(), 268435479, cs.getColorRef());
				if (i == row1 && j == col1) {
					c0 = c;
				}
				else if (c0 != c) {
					throw new MacroRunException("无效使用 " + " NULL");
				}
			}
		}
		return c0;
	}

	@Override
	public Object convertValue(Object value2) {
		Object result = value2;
		if (value2 instanceof Date) {
			Date date = (Date) value2;
			int h = date.getHours();
			int m = date.getMinutes();
			int s = date.getSeconds();
			// A Date with a zero time of day is shown as date only, otherwise as date and time. A
			// Date inside a RangeValue is always shown as date only.
			if (h == 0 && m == 0 && s == 0) {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				result = sf.format(value2);
			} else {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				result = sf.format(value2);
			}
		} else if (value2 instanceof RangeValue) {
			RangeValue crv = (RangeValue) value2;
			value2 = crv.getValue();
			result = value2;
			if (value2 instanceof Date) {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance();
				calendar.setTime((Date) value2);
				result = sf.format(calendar.getTime());
			}
		} else if (value2 instanceof Range) {
			result = ((Range) value2).getText();
		} else if (value2 instanceof Double) {
			// Doubles are returned as plain decimal text, so 1.0E10 becomes "10000000000" rather
			// than scientific notation.
			result = BigDecimal.valueOf((double) value2).toPlainString();
		}
		return result;
	}
}
