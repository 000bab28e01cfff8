/*
 * Maintains a sheet's page breaks: it adds, removes and drags manual breaks, computes the
 * automatic breaks that fill each printed page, keeps breaks in step when columns or rows are
 * inserted or deleted, and paints all of them over the grid. Manual whole-sheet breaks live in the
 * model as Integer vectors kept ascending so binary search works, while breaks tied to a print
 * area are int[3] entries plus per-area vectors of page starts and automatic breaks. An instance
 * captures printable size, zoom and title bounds from the page setup in init. The add and remove
 * methods act on the rowIndex and colIndex it holds, using the binary-search index that
 * hasRowBreak or hasColBreak stored just before. Edits write their vector back to the model and
 * then request a refresh or mark the model dirty; refreshPageBreaks recomputes automatic breaks,
 * and the static paintBreaks only reads the model.
 */
package app.sheet.fill;

import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;

import emo.doors.DoorsConfig;
import emo.ebeans.UIConstants;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.BreakListener;

import sheet.edit.ActionList;
import app.props.CellAddress;
import document.format.PaperSizes;
import app.macro.support.actions.ColorSetter;
import app.sheet.edit.AddressFormat;
import app.sheet.edit.CellSizeUtils;
import app.sheet.border2.ClearBreaksCommand;
import app.sheet.border2.SheetStateCommand;
import app.print.pagebreak.PageNumberPrinter;
import app.print.sheet.RangeBounds;
import app.print.sheet.SheetPageLayout;
import app.sheet.view.SheetView;
import app.numfmt.ArgSeparator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Implements BreakListener so callers can add or remove breaks at a cell. An instance is bound to
 * one SheetModel2 and to the page setup values read in init, so pageSize and the title bounds stay
 * as captured until init runs again.
 */
public class PageBreakEditor implements BreakListener {
	private SheetModel2 sheetModel;
	/**
	 * Result of isPrintRangeEnabled. When true, automatic breaks are limited to the print bounds,
	 * and insertRows and insertColumns wrap those bounds around the manual breaks so both shift
	 * together.
	 */
	private boolean flagEnabled = true;
	/**
	 * Room on a page: [0] starts from getPrintableWidth and is compared with summed column widths,
	 * [1] starts from getPrintableHeight and is compared with summed row heights; when isHalftone
	 * is set, loadPageSetup takes header sizes off both.
	 */
	private double[] pageSize;
	private PageSetup pageSetup;
	/**
	 * Target cell of the add and remove methods: rowIndex is looked up in the horizontal break
	 * vector and colIndex in the vertical one, and a value of 0 makes addColBreak or addRowBreak
	 * do nothing.
	 */
	private int rowIndex, colIndex;
	/**
	 * Last Collections.binarySearch results from hasColBreak and hasRowBreak; a negative value
	 * encodes an insertion point as -(point + 1), and each is only meaningful right after the
	 * has-method that set it.
	 */
	private int rowSearchIndex, colSearchIndex;
	/**
	 * Page scale as a fraction, e.g. a scale of 85 gives 0.85; the move methods lower it when a
	 * dragged page no longer fits, truncated to two decimals.
	 */
	private float zoom = 1.0f;
	/**
	 * Bounds read in loadPageSetup: startRow and endRow come from getSheetNoteStyle, startCol and
	 * endCol from getSheetLabelStyle, each -1 when the style is absent. computeRowBreaks passes
	 * startCol and endCol to sumRowsBefore and computeColBreaks passes startRow and endRow to
	 * sumColsBefore, so these indices reduce the room left on a page.
	 */
	private int startRow, endRow, startCol, endCol;
	
	/**
	 * Short 3-on, 2-off dash that paintBreaks uses for automatic breaks.
	 */
	private static BasicStroke dashStroke = new BasicStroke(
		1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0f, 
		new float[]{3f, 2f}, 1.5f);
	/**
	 * Longer 8-on, 2-off dash for manual breaks, area breaks and print-area edges.
	 */
	private static BasicStroke longDashStroke = new BasicStroke(
		1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0f, 
		new float[]{8f, 2f}, 4f);
	/**
	 * Solid stroke for the white underlay drawn beneath every dashed line.
	 */
	private static BasicStroke solidStroke = new BasicStroke(1f);
	
	/**
	 * Private, so instances come from the create factories; init runs before the cell is stored
	 * because it fills any missing break vectors and reads the page setup.
	 */
	private PageBreakEditor(SheetModel2 sheetModel, int rowIndex, int colIndex) {
		init(sheetModel);
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
	}
	
	/**
	 * Builds an editor aimed at the given cell of the model.
	 */
	public static PageBreakEditor create(SheetModel2 sheetModel, int row, int col) {
		PageBreakEditor pbe = new PageBreakEditor(sheetModel, row, col);
		return pbe;
	}

	/**
	 * Uses the view's active sheet and, through the model overload, that sheet's active cell.
	 */
	public static PageBreakEditor create(SpreadsheetView view) {
		return create(view.getActiveSheet());
	}

    /**
     * Targets the model's active row and column.
     */
    public static PageBreakEditor create(SheetModel2 model){
    	return create(model, model.getActiveRow(), model.getActiveColumn());
    }
	
	/**
	 * Replaces the horizontal break vector with an empty one (capacity 10, growing by 10).
	 */
	private void resetColBreaks() {
		sheetModel.setHorizontalBreaks(new Vector(10, 10));
	}
	
	/**
	 * Replaces the vertical break vector with an empty one.
	 */
	private void resetRowBreaks() {
		sheetModel.setVerticalBreaks(new Vector(10, 10));
	}

	/**
	 * Must run before any other instance method. Null break vectors are replaced by empty ones
	 * because the binary searches and insertions elsewhere use the vectors without null checks.
	 * zoom is set before loadPageSetup because that method scales the row-header width with it.
	 */
	public void init(SheetModel2 sheetModel) {
		this.sheetModel = sheetModel;
		if (sheetModel.getHorizontalBreaks() == null) {
			resetColBreaks();
		}
		if (sheetModel.getVerticalBreaks() == null) {
			resetRowBreaks();
		}
		pageSetup = sheetModel.getPageSetup();
		zoom = (float)pageSetup.getScale() / 100f;
		loadPageSetup(pageSetup);
		flagEnabled = sheetModel.isPrintRangeEnabled();			
	}

	/**
	 * Captures the printable size and the title bounds from the page setup.
	 */
	private void loadPageSetup(PageSetup pageSetup) {
		pageSize = new double[2];
		pageSize[0] = pageSetup.getPrintableWidth();
		pageSize[1] = pageSetup.getPrintableHeight();
		CellAddress rows = pageSetup.getSheetNoteStyle();
		CellAddress cols = pageSetup.getSheetLabelStyle();
		if (rows == null) {
			startRow = -1;
			endRow = -1;
		} else {
			startRow = rows.getStartRow();
			endRow = rows.getEndRow();
		}
		if (cols == null) {
			startCol = -1;
			endCol = -1;
		} else {
			startCol = cols.getStartColumn();
			endCol = cols.getEndColumn();
		}
		// When isHalftone is set, the row-header width, computed for the exclusive end row of the
		// print area, comes off the width, and a default scaled size comes off the height.
		if (pageSetup.isHalftone()) {
			CellAddress pr = PrintNames.getPrintAreaRange(sheetModel
					.getSheet(), sheetModel);			
			int startR = pr == null ? -1 : pr.getStartRow();
			int endR = pr == null ? -1 : pr.getEndRow();
			// Turns the inclusive end row into an exclusive one: rows 4..9 give 10. With no print
			// area both are -1, so endR becomes 0.
			if (endR < startR) {
				endR = startR + 1;
			} else {
				endR++;
			}
			pageSize[0] -= CellSizeUtils.computeRowHeaderWidth(
				sheetModel.getSheet(), endR, zoom);
			pageSize[1] -= CellSizeUtils.getScaledDefaultSize(sheetModel.getSheet(), zoom);
		}

	}

	/**
	 * Looks up rowIndex among the horizontal breaks, which must stay ascending for the search.
	 * Example: breaks [5, 12] and rowIndex 8 leave colSearchIndex at -2, meaning insertion point
	 * 1.
	 */
	private boolean hasColBreak() {
		colSearchIndex = Collections.binarySearch(
				sheetModel.getHorizontalBreaks(), Integer.valueOf(rowIndex));
		if(colSearchIndex >= 0) return true;
		return false;
	}
	
	/**
	 * Same lookup for colIndex among the vertical breaks, leaving rowSearchIndex for addRowBreak
	 * or removeRowBreak.
	 */
	private boolean hasRowBreak() {
		rowSearchIndex = Collections.binarySearch(
				sheetModel.getVerticalBreaks(), Integer.valueOf(colIndex));
		if (rowSearchIndex >= 0) return true;
		return false;
	}
	
	/**
	 * True only when the target cell has neither break; calling it also refreshes both search
	 * indices.
	 */
	public boolean isFree() {
		if (hasRowBreak() || hasColBreak()) return false;
		return true;
	}

	/**
	 * Removes the vertical break at colIndex using the index hasRowBreak just stored, then clears
	 * the break-mode attribute, notifies ColorSetter and requests a layout refresh. Nothing
	 * happens when no break is there.
	 */
	public void removeRowBreak() {
		if (hasRowBreak()) {
			Vector bs = sheetModel.getVerticalBreaks();
			bs.remove(rowSearchIndex);
			sheetModel.setVerticalBreaks(bs);
			setBreakMode(sheetModel, false);
			ColorSetter.onVerticalBreakRemoved(sheetModel.getParent().getController());
			requestRefresh(true);
		}
	}
	
	/**
	 * Deletes every vertical area break whose column equals colIndex and whose row span [from, to]
	 * contains rowIndex. i advances only when nothing was removed, because remove shifts the next
	 * entry into slot i. The list is written back and the refresh runs even when nothing matched.
	 */
	public void removeColSpan(int point1, int point2) {
		Vector spanBreaks = sheetModel.getVerticalAreaBreaks();
		int i = 0;
		if (spanBreaks != null) {
			while(i < spanBreaks.size()) {
				int[] breakPoint = (int[])spanBreaks.get(i);
				if(breakPoint != null && 
					breakPoint[0] == colIndex && 
					breakPoint[1] <= rowIndex && breakPoint[2] >= rowIndex) {
					spanBreaks.remove(i);
				} else {
					i++;
				}
			}
		}
		sheetModel.setVerticalAreaBreaks(spanBreaks);
		setBreakMode(sheetModel, false);
		ColorSetter.onVerticalBreakRemoved(sheetModel.getParent().getController());
		requestRefresh(true);
	}

	/**
	 * Horizontal counterpart of removeRowBreak, removing the break at rowIndex.
	 */
	public void removeColBreak() {
		if (hasColBreak()) {
			Vector bs = sheetModel.getHorizontalBreaks();
			bs.remove(colSearchIndex);
			sheetModel.setHorizontalBreaks(bs);
			setBreakMode(sheetModel, false);
			ColorSetter.onHorizontalBreakRemoved(sheetModel.getParent().getController());
			requestRefresh(true);
		}
	}
	
	/**
	 * Horizontal counterpart of removeColSpan: matches entries whose row equals rowIndex and whose
	 * column span contains colIndex.
	 */
	public void removeRowSpan(int point1, int point2) {
		Vector spanBreaks = sheetModel.getHorizontalAreaBreaks();
		int i = 0;
		if (spanBreaks != null) {
			while(i < spanBreaks.size()) {
				int[] breakPoint = (int[])spanBreaks.get(i);
				if(breakPoint != null && 
					breakPoint[0] == rowIndex && 
					breakPoint[1] <= colIndex && breakPoint[2] >= colIndex) {
					spanBreaks.remove(i);
				} else {
					i++;
				}
			}
		}
		sheetModel.setHorizontalAreaBreaks(spanBreaks);
		setBreakMode(sheetModel, false);
		ColorSetter.onHorizontalBreakRemoved(sheetModel.getParent().getController());
		requestRefresh(true);
	}

	/**
	 * Inserts colIndex into the vertical breaks where it keeps them ascending; column 0 is
	 * refused. Example: breaks [3, 9] and colIndex 6 give rowSearchIndex -2, so 6 goes in at index
	 * 1, giving [3, 6, 9].
	 */
	public void addRowBreak() {
		if (colIndex == 0 || hasRowBreak()) return;
		Vector bs = sheetModel.getVerticalBreaks();
		bs.add(-(rowSearchIndex + 1), Integer.valueOf(colIndex));
		sheetModel.setVerticalBreaks(bs);
		setBreakMode(sheetModel, true);
		ColorSetter.onVerticalBreakAdded(sheetModel.getParent().getController());
		requestRefresh(true);
	}
	
	/**
	 * Adds a vertical area break at colIndex spanning point1..point2, unless colIndex is 0 or an
	 * entry at that column already covers rowIndex. A missing list is created here.
	 */
	public void addColSpan(int point1, int point2) {
		if (colIndex == 0)
			return;
		Vector spanBreaks = sheetModel.getVerticalAreaBreaks();
		if (spanBreaks == null) spanBreaks = new Vector();
		int size = spanBreaks.size();
		for(int i = 0; i < size; i++){
			int[] breakPoint = (int[])spanBreaks.get(i);
			if (breakPoint[0] == colIndex && 
					breakPoint[1] <= rowIndex && rowIndex <= breakPoint[2]) {
				return;
			}
		}
		// area break entries are {break, from, to}
		spanBreaks.add(new int[] {colIndex, point1, point2});
		sheetModel.setVerticalAreaBreaks(spanBreaks);
		setBreakMode(sheetModel, true);
		ColorSetter.onBreakAdded(sheetModel.getParent().getController());
		requestRefresh(true);
	}

	/**
	 * Horizontal counterpart of addRowBreak, inserting rowIndex in order; row 0 is refused.
	 */
	public void addColBreak() {
		if (rowIndex == 0 || hasColBreak()) return;
		Vector bs = sheetModel.getHorizontalBreaks();
		bs.add(-(colSearchIndex + 1), Integer.valueOf(rowIndex));
		sheetModel.setHorizontalBreaks(bs);
		setBreakMode(sheetModel, true);
		ColorSetter.onBreakAdded(sheetModel.getParent().getController());
		requestRefresh(true);
	}
	
	/**
	 * Horizontal counterpart of addColSpan: the duplicate test matches the row and checks whether
	 * the span holds colIndex.
	 */
	public void addRowSpan(int point1, int point2) {
		if (rowIndex == 0)
			return;
		Vector spanBreaks = sheetModel.getHorizontalAreaBreaks();
		if (spanBreaks == null) spanBreaks = new Vector();
		int size = spanBreaks.size();
		for(int i = 0; i < size; i++){
			int[] breakPoint = (int[])spanBreaks.get(i);
			if (((int[])spanBreaks.get(i))[0] == rowIndex && 
					breakPoint[1] <= colIndex && colIndex <= breakPoint[2]) {
				return;
			}
		}
		spanBreaks.add(new int[] {rowIndex, point1, point2});
		sheetModel.setHorizontalAreaBreaks(spanBreaks);
		setBreakMode(sheetModel, true);
		ColorSetter.onBreakAdded(sheetModel.getParent().getController());
		requestRefresh(true);
	}

	
	/**
	 * A layout refresh on a sheet whose breaks are hidden switches their display on instead of
	 * marking the model dirty; any other call marks it with the 1073741824L flag.
	 */
	private void requestRefresh(boolean layout) {
		if(layout && !sheetModel.isShowPageBreaks()) {
			sheetModel.setShowPageBreaks(true);
		} else {
			sheetModel.markDirty(1073741824L);
		}
	}

	/**
	 * Writes all four print bounds and the print-area flag; the parameter list puts columns first.
	 */
	private void applyRangeState(int startCol, int startRow, int endCol,
			int endRow, boolean setFlag) {
		sheetModel.setPrintStartRow(startRow);
		sheetModel.setPrintEndRow(endRow);
		sheetModel.setPrintStartCol(startCol);
		sheetModel.setPrintEndCol(endCol);
		sheetModel.setPrintAreaDefined(setFlag);
	}

	/**
	 * Copies the print-area range from PrintNames into the print bounds with exclusive ends and
	 * reports which dimension runs end to end: 2 when columns run from 0 to an exclusive end of
	 * 16384, otherwise 1 when rows run from 0 to 1048576, else 0. Example: columns 0..16383 and
	 * rows 0..9 give endC 16384 and flag 2. The else-if means at most one bit is set.
	 */
	private int applyCellRange() {
		CellAddress cr = PrintNames.getPrintAreaRange(sheetModel.getSheet(), sheetModel);
		int startR = cr == null ? -1 : cr.getStartRow();
		int startC = cr == null ? -1 : cr.getStartColumn();
		int endR = cr == null ? -1 : cr.getEndRow();
		int endC = cr == null ? -1 : cr.getEndColumn();
		if (endR < startR) {
			endR = startR + 1;
		} else {
			endR++;
		}
		if (endC < startC) {
			endC = startC + 1;
		} else {
			endC++;
		}
		applyRangeState(startC, startR, endC, endR, true);
		int flag = 0;
		if (startC == 0 && endC == 16384) {
			flag |= 2;
		} else if (startR == 0 && endR == 1048576) {
			flag |= 1;
		}
		return flag;
	}
	
	/**
	 * Settles the print bounds before automatic breaks are computed. With a print-area string,
	 * applyCellRange sets them and a result of 0 ends the method; without one the print-area flag
	 * is cleared and flag 3 trims both dimensions. A layoutExtra below 0 keeps the current
	 * flagEnabled.
	 */
	public void updateLayout(int layoutExtra) {
		int flag = 3;
		String ranges = pageSetup.getSheetName();
		if (ranges != null && ranges.length() > 0) {
			flag = applyCellRange();
			if (flag == 0) return;
		} else {
			sheetModel.setPrintAreaDefined(false);
		}

		if (layoutExtra >= 0) {
			flagEnabled = sheetModel.isPrintRangeEnabled(layoutExtra);
		}
		// Drawn bounds are cached in the page setup's column indexes and recomputed when no cache
		// exists, when not printing, when content changed or the setup is dirty, or when both
		// entries are at most 0 (&& binds tighter than ||).
		int[] draw = sheetModel.getPageSetup().getColumnIndexes();
		if (draw == null
				|| !SheetFormulaUtil.isPrinting()
				|| sheetModel.getPageSetup().isContentChanged()
				|| sheetModel.getPageSetup().isDirty()
				|| draw[0] <= 0 && draw[1] <= 0) {
			draw = RangeBounds.getDrawBounds(sheetModel);
			sheetModel.getPageSetup().setColumnIndexes(draw);
			sheetModel.getPageSetup().setDirty(false);
		}
		// A trimmed dimension prints from 0 to one past the last drawn index: draw {49, 7} gives
		// rows 0..50 and columns 0..8. A negative entry sets both bounds of that dimension to -1.
		if ((flag & 1) != 0) {
			if (draw != null && draw[0] >= 0) {
				sheetModel.setPrintStartRow(0);
				sheetModel.setPrintEndRow(draw[0] + 1);
			} else {
				sheetModel.setPrintStartRow(-1);
				sheetModel.setPrintEndRow(-1);
			}
		}
		if ((flag & 2) != 0) {
			if (draw != null && draw[1] >= 0) {
				sheetModel.setPrintStartCol(0);
				sheetModel.setPrintEndCol(draw[1] + 1);
			} else {
				sheetModel.setPrintStartCol(-1);
				sheetModel.setPrintEndCol(-1);
			}
		}
	}

	/**
	 * Drops the print-area string and falls back to the drawn bounds with the print-area flag
	 * cleared; under a locked setup the scale is refitted with SheetPageLayout and zoom follows
	 * it. Missing or negative drawn bounds set every print bound to -1.
	 */
	private void resetZoom() {
		pageSetup.setSheetName("");
		int[] draw = RangeBounds.getDrawBounds(sheetModel);
		if (draw != null && draw[0] >= 0 && draw[1] >= 0) {
			applyRangeState(0, 0, draw[1] + 1, draw[0] + 1, false);
			if (pageSetup.isLocked()) {
				pageSetup.setScale((int) (
					new SheetPageLayout().computeFitScale(pageSetup, sheetModel) * 100));
				zoom = (float) pageSetup.getScale() / 100f;
			}
		} else {
			applyRangeState(-1, -1, -1, -1, false);
		}
	}

	/**
	 * Rebuilds the print-area string from the print bounds, turning exclusive ends back into
	 * inclusive ones. SheetUtils.getA1Reference is used when SheetFormulaUtil.isEnabled() is
	 * false, AddressFormat.format otherwise. A negative start row or column stores an empty
	 * string.
	 */
	private void updateRangeText() {
		String ranges = "";
		if (sheetModel.getPrintStartRow() >= 0
				&& sheetModel.getPrintStartColumn() >= 0) {
			if (!SheetFormulaUtil.isEnabled()) {
				ranges = SheetUtils.getA1Reference(
						sheetModel.getPrintStartRow(), sheetModel
								.getPrintStartColumn(),
						sheetModel.getPrintEndRow() - 1, sheetModel
								.getPrintEndColumn() - 1);
			} else {
				ranges = AddressFormat
						.format(
								sheetModel.getPrintStartRow(), sheetModel.getPrintStartColumn(),
								sheetModel.getPrintEndRow() - 1, sheetModel
										.getPrintEndColumn() - 1);
			}
			pageSetup.setSheetName(ranges);
		} else {
			pageSetup.setSheetName(ranges);
		}
	}

	/**
	 * Moves one print-row edge from border to value. With endValue the start row becomes value and
	 * must stay below the end row; otherwise the end row becomes value and must stay above the
	 * start row. A move that would cross resets the bounds through resetZoom when a print area
	 * exists. A valid move marks the area defined, rewrites its text and, when locked with
	 * getSheetCount not -1, refits the scale.
	 */
	public void dragRowEdge(int border, int value, boolean endValue) {
		if (border == value) return;
		if ((endValue && value >= sheetModel.getPrintEndRow())
				|| (!endValue && value <= sheetModel
						.getPrintStartRow())) {
			if (sheetModel.isPrintAreaDefined()) {
				resetZoom();
				requestRefresh(false);
			}
			return;
		}
		if (endValue) {
			sheetModel.setPrintStartRow(value);
		} else {
			sheetModel.setPrintEndRow(value);
		}
		sheetModel.setPrintAreaDefined(true);
		updateRangeText();
		if (pageSetup.isLocked()
				&& pageSetup.getSheetCount() != -1) {
			pageSetup.setScale((int) (new SheetPageLayout().computeFitScale(pageSetup, sheetModel) * 100));
			zoom = (float) pageSetup.getScale() / 100f;
		}
		requestRefresh(false);
	}

	/**
	 * Column counterpart of dragRowEdge; its refit condition tests getColorDepth instead of
	 * getSheetCount.
	 */
	public void dragColEdge(int border, int value, boolean endValue) {
		if (border == value) return;
		if ((endValue && value >= sheetModel.getPrintEndColumn())
				|| (!endValue && value <= sheetModel
						.getPrintStartColumn())) {
			if(sheetModel.isPrintAreaDefined()){
				resetZoom();
				requestRefresh(false);
			}
			return;
		}
		if (endValue) {
			sheetModel.setPrintStartCol(value);
		} else {
			sheetModel.setPrintEndCol(value);
		}
		sheetModel.setPrintAreaDefined(true);
		updateRangeText();
		if (pageSetup.isLocked()
				&& pageSetup.getColorDepth() != -1) {
			pageSetup.setScale((int) (new SheetPageLayout().computeFitScale(pageSetup, sheetModel) * 100));
			zoom = (float) pageSetup.getScale() / 100f;
		}
		requestRefresh(false);
	}

	/**
	 * True when the setup is locked and getSheetCount is not -1; under this condition
	 * computeColBreaks ignores manual horizontal breaks, and moveColBreak and moveRowSpan unlock
	 * the setup and clear breaks first.
	 */
	private boolean isRowZoom() {
		if (pageSetup.isLocked()
				&& pageSetup.getSheetCount() != -1)
			return true;
		return false;
	}

	/**
	 * Same test with getColorDepth, the condition under which computeRowBreaks ignores manual
	 * vertical breaks.
	 */
	private boolean isColZoom() {
		if (pageSetup.isLocked()
				&& pageSetup.getColorDepth() != -1)
			return true;
		return false;
	}

	/**
	 * Rebuilds the horizontal breaks after one is dragged from border to value, storing a new
	 * vector in the model. If isRowZoom holds, the setup is unlocked and both manual vectors
	 * emptied first.
	 */
	public void moveColBreak(int border, int value) {
		if (border == value)
			return;
		if (isRowZoom()) {
			pageSetup.setLocked(false);
			resetColBreaks();
			resetRowBreaks();
		}
		Vector originBreaks = sheetModel.getHorizontalBreaks();
		int length = originBreaks.size();
		Vector mouseRelease = new Vector(length + 2, 5);
		// Dragging forward: the nearest break below border, automatic or manual, is pinned as a
		// manual break, the manual breaks before it are kept, and the page from it to value may
		// force a smaller zoom.
		if (border < value) {
			int startPoint = floorColBreak(border);
			int i = 0;
			if (startPoint >= 0) {
				while (i < length) {
					Integer breakPos = (Integer)originBreaks
							.get(i);
					if (breakPos.intValue() >= startPoint) {
						break;
					}
					mouseRelease.add(breakPos);
					i++;
				}
				mouseRelease.add(ColorUtil.box(startPoint));
			} else {
				// With no earlier break the page starts at the print start row and no manual break
				// before value is kept.
				startPoint = sheetModel.getPrintStartRow();
			}
			// Unless isColZoom holds, sums the unscaled row heights of the new page; when they
			// exceed the room at the current zoom (pageSize[1] plus the getColFontAdjust offset),
			// zoom drops to room / sum truncated to two decimals, if that is lower. Example: room
			// 1000, heights 1250, zoom 1.0 give 0.8, so zoom 0.8 and scale 80.
			if (!isColZoom()) {
				int width = 0;
				for (int j = startPoint; j < value; j++) {
					width += sheetModel.getRowHeight(j);
				}
				if (width * zoom > pageSize[1] + getColFontAdjust(sheetModel)[0]) {
					float zoomNew = (float) (pageSize[1] + getColFontAdjust(sheetModel)[0])
							/ (float) width;
					if (zoomNew < zoom) {
						zoom = (int) (zoomNew * 100) / 100f;
						pageSetup.setScale((int) (zoomNew * 100));
					}
				}
			}
			// value is added only when strictly inside the print rows, so dropping it on or past
			// an edge removes the break.
			if (value > sheetModel.getPrintStartRow()
					&& value < sheetModel.getPrintEndRow()) {
				mouseRelease.add(ColorUtil.box(value));
			}
			// Breaks between startPoint and value, border included, are dropped; later ones are
			// kept.
			while (i < length) {
				Integer breakPos = (Integer)originBreaks.get(i);
				if (breakPos.intValue() > value) {
					mouseRelease.add(breakPos);
				}
				i++;
			}
		} else {
			// Dragging back: breaks before value are kept, value is added if inside the print
			// rows, and breaks up to border are skipped. Example: [10, 20, 30] with 20 dragged to
			// 15 gives [10, 15, 30].
			int i = 0;
			while (i < length) {
				Integer breakPos = (Integer)originBreaks.get(i);
				if (breakPos.intValue() >= value) {
					break;
				}
				mouseRelease.add(breakPos);
				i++;
			}
			if (value > sheetModel.getPrintStartRow()
					&& value < sheetModel.getPrintEndRow()) {
				mouseRelease.add(ColorUtil.box(value));
			}
			while (i < length) {
				Integer breakPos = (Integer)originBreaks.get(i++);
				if (breakPos.intValue() > border) {
					mouseRelease.add(breakPos);
				}
			}
		}
		sheetModel.setHorizontalBreaks(mouseRelease);
		requestRefresh(false);
	}

	/**
	 * Area-break version of moveColBreak for print area rangeIndex, working on horizontal area
	 * breaks and that area's page starts. isRowZoom unlocks the setup and empties both area lists;
	 * the method then returns unchanged when there are no print areas or rangeIndex is out of
	 * range.
	 */
	public void moveRowSpan(int point1, int point2, int rangeIndex) {
		if (point1 == point2)
			return;
		if (isRowZoom()) {
			pageSetup.setLocked(false);
			sheetModel.setVerticalAreaBreaks(new Vector());
			sheetModel.setHorizontalAreaBreaks(new Vector());
		}
		Vector spanBreaks = sheetModel.getHorizontalAreaBreaks();
		int length = 0;
		if (spanBreaks != null) {
			length = spanBreaks.size();
		}
		Vector vector1 = new Vector(length + 2, 5);
		CellAddress[] cell = PrintNames.getPrintAreaRanges(
				sheetModel.getSheet(), sheetModel);
		if (cell == null || rangeIndex >= cell.length)
			return;
		if (point1 < point2) {
			Vector breakSet = (Vector) sheetModel.getHorizontalAreaPageStarts()
					.get(rangeIndex);
			// Nearest page start of this area below point1, or -1.
			int startPoint = floorColSpan(breakSet, point1);
			if (startPoint >= 0) {
				// Keeps an entry when its row lies outside point1..point2 or its column span
				// misses the area's columns; null entries get row -1 and, like entries at row 0,
				// are dropped.
				for(int i = 0; i < length; i++){
					int x1 = -1;
					int x2 = -1;
					int y = -1;
					if (spanBreaks.elementAt(i) != null) {
						x1 = ((int[])spanBreaks.elementAt(i))[0];
						x2 = ((int[])spanBreaks.elementAt(i))[1];
						y = ((int[])spanBreaks.elementAt(i))[2];
					}
					boolean condition = x1 > 0 && (x1 < point1 || x1 > point2
							|| x2 > cell[rangeIndex].getEndColumn() || y < cell[rangeIndex]
							.getStartColumn());
					if (condition) {
						vector1.add(spanBreaks.elementAt(i));
					}
				}
				// The page start is pinned as an area break across the area's columns unless it is
				// the area's first page start.
				if(((Integer)breakSet.firstElement()).intValue() != startPoint){
					vector1.add(new int[] { startPoint, cell[rangeIndex].getStartColumn(), cell[rangeIndex].getEndColumn()
						});
				}
				// point2 becomes a break only when start row < point2 <= end row; its column span
				// is widened by expandRange over every other print area the boundary touches.
				if (point2 > cell[rangeIndex].getStartRow()
						&& point2 <= cell[rangeIndex].getEndRow()) {
					int[] valPos = expandRange(point2 - 1, cell[rangeIndex].getStartColumn(), point2, cell[rangeIndex]
					                          	.getEndColumn(), rangeIndex, false);
					vector1.add(new int[] {point2, valPos[1], valPos[3]});
				}
			} else {
				// Without an earlier page start the new list stays empty and the fit check starts
				// from the area's first row.
				startPoint = cell[rangeIndex].getStartRow();
			}
			// Same zoom reduction as in moveColBreak, over the rows of the dragged page.
			if (!isColZoom()) {
				int width = 0;
				for (int j = startPoint; j < point2; j++) {
					width += sheetModel.getRowHeight(j);
				}
				if (width * zoom > pageSize[1]
						+ getColFontAdjust(sheetModel)[0]) {
					float zoomNew = (float) (pageSize[1] + getColFontAdjust(sheetModel)[0])
							/ (float) width;
					if (zoomNew < zoom) {
						zoom = (int) (zoomNew * 100) / 100f;
						pageSetup.setScale((int) (zoomNew * 100));
					}
				}
			}
		} else {
			// Dragging back keeps entries outside point2..point1 or outside the area's columns,
			// then adds point2 under the same rule as the forward case.
			for(int i = 0; i < length; i++){
				int x1 = -1;
				int x2 = -1;
				int y = -1;
				if (spanBreaks.elementAt(i) != null) {
					x1 = ((int[])spanBreaks.elementAt(i))[0];
					x2 = ((int[])spanBreaks.elementAt(i))[1];
					y = ((int[])spanBreaks.elementAt(i))[2];
				}
				boolean condition = x1 > 0 && (x1 > point1 || x1 < point2
						|| x2 > cell[rangeIndex].getEndColumn() || y < cell[rangeIndex]
						.getStartColumn());
				if (condition) {
					vector1.add(spanBreaks.elementAt(i));
				}
			}
			if (point2 > cell[rangeIndex].getStartRow()
					&& point2 <= cell[rangeIndex].getEndRow()) {
				int[] valPos = expandRange(point2 - 1, cell[rangeIndex].getStartColumn(), point2,
						cell[rangeIndex].getEndColumn(), rangeIndex, false);
				vector1.add(new int[] {point2, valPos[1], valPos[3]});
			}
		}
		sheetModel.setHorizontalAreaBreaks(vector1);
		requestRefresh(true);
	}

	/**
	 * Column counterpart of moveColBreak on the vertical breaks: column widths are summed against
	 * pageSize[0] plus the getRowFontAdjust offset, isColZoom triggers the reset, isRowZoom skips
	 * the zoom check, and the print start and end columns bound the new break.
	 */
	public void moveRowBreak(int border, int value) {
		if (border == value)
			return;
		if (isColZoom()) {
			pageSetup.setLocked(false);
			resetRowBreaks();
			resetColBreaks();
		}
		Vector originBreaks = sheetModel.getVerticalBreaks();
		int length = originBreaks.size();
		Vector mouseRelease = new Vector(length + 2, 5);
		if (border < value) {
			int startPoint = floorRowBreak(border);
			int i = 0;
			if (startPoint >= 0) {
				while (i < length) {
					Integer breakPos = (Integer)originBreaks
							.get(i);
					if (breakPos.intValue() >= startPoint)
						break;
					mouseRelease.add(breakPos);
					i++;
				}
				mouseRelease.add(ColorUtil.box(startPoint));
			} else {
				startPoint = sheetModel.getPrintStartColumn();
			}
			if (!isRowZoom()) {
				int height = 0;
				for (int j = startPoint; j < value; j++) {
					height += sheetModel.getColumnWidthAt(j);
				}
				if (height * zoom > pageSize[0] + getRowFontAdjust(sheetModel)[0]) {
					float zoomNew = (float) (pageSize[0] + getRowFontAdjust(sheetModel)[0])
							/ (float) height;
					if (zoomNew < zoom) {
						zoom = (int) (zoomNew * 100) / 100f;
						pageSetup.setScale((int) (zoomNew * 100));
					}
				}
			}
			if (value > sheetModel.getPrintStartColumn()
					&& value < sheetModel.getPrintEndColumn()) {
				mouseRelease.add(ColorUtil.box(value));
			}
			while (i < length) {
				Integer breakPos = (Integer)originBreaks.get(i);
				if (breakPos.intValue() > value) {
					mouseRelease.add(breakPos);
				}
				i++;
			}
		} else {
			int i = 0;
			while (i < length) {
				Integer breakPos = (Integer)originBreaks.get(i);
				if (breakPos.intValue() >= value)
					break;
				mouseRelease.add(breakPos);
				i++;
			}
			if (value > sheetModel.getPrintStartColumn()
					&& value < sheetModel.getPrintEndColumn()) {
				mouseRelease.add(ColorUtil.box(value));
			}
			while (i < length) {
				Integer breakPos = (Integer)originBreaks.get(i++);
				if (breakPos.intValue() > border) {
					mouseRelease.add(breakPos);
				}
			}
		}
		sheetModel.setVerticalBreaks(mouseRelease);
		requestRefresh(false);
	}
	
	/**
	 * Column counterpart of moveRowSpan on vertical area breaks: spans are row ranges, the area's
	 * vertical page starts supply the floor, and expandRange is called with row true so the new
	 * break's row span is widened.
	 */
	public void moveColSpan(int point1, int point2, int rangeIndex) {
		if (point1 == point2)
			return;
		if (isColZoom()) {
			pageSetup.setLocked(false);
			sheetModel.setVerticalAreaBreaks(new Vector());
			sheetModel.setHorizontalAreaBreaks(new Vector());
		}
		Vector spanBreaks = sheetModel.getVerticalAreaBreaks();
		int length = 0;
		if (spanBreaks != null) {
			length = spanBreaks.size();
		}
		Vector vector1 = new Vector(length + 2, 5);
		CellAddress[] cell = PrintNames.getPrintAreaRanges(
				sheetModel.getSheet(), sheetModel);
		if (cell == null || rangeIndex >= cell.length)
			return;
		if (point1 < point2) {
			Vector breakSet = (Vector) sheetModel.getVerticalAreaPageStarts()
					.get(rangeIndex);
			int startPoint = floorColSpan(breakSet, point1);
			if (startPoint >= 0) {
				for(int i = 0; i < length; i++){
					int x1 = -1;
					int x2 = -1;
					int y = -1;
					if (spanBreaks.elementAt(i) != null) {
						x1 = ((int[])spanBreaks.elementAt(i))[0];
						x2 = ((int[])spanBreaks.elementAt(i))[1];
						y = ((int[])spanBreaks.elementAt(i))[2];
					}
					boolean condition = x1 > 0 && (x1 < point1 || x1 > point2
							|| x2 > cell[rangeIndex].getEndRow() || y < cell[rangeIndex]
							.getStartRow());
					if (condition) {
						vector1.add(spanBreaks.elementAt(i));
					}
				}
				if(((Integer)breakSet.firstElement()).intValue() != startPoint){
					vector1.add(new int[] { startPoint, cell[rangeIndex].getStartRow(), cell[rangeIndex].getEndRow()
						});
				}
				if (point2 > cell[rangeIndex].getStartColumn()
						&& point2 <= cell[rangeIndex].getEndColumn()) {
					int[] valPos = expandRange(cell[rangeIndex].getStartRow(), point2 - 1, cell[rangeIndex].getEndRow(), point2, rangeIndex, true);
					vector1.add(new int[] {point2, valPos[0], valPos[2]});
				}
			} else {
				startPoint = cell[rangeIndex].getStartColumn();
			}
			if(!isRowZoom()){
				int height = 0;
				for (int j = startPoint; j < point2; j++) {
					height += sheetModel.getColumnWidthAt(j);
				}
				if (height * zoom > pageSize[0]
								+ getRowFontAdjust(sheetModel)[0]) {
					float zoomNew = (float) (pageSize[0] + getRowFontAdjust(sheetModel)[0])
							/ (float) height;
					if (zoomNew < zoom) {
						zoom = (int) (zoomNew * 100) / 100f;
						pageSetup.setScale((int) (zoomNew * 100));
					}
				}
			}
		} else {
			for(int i = 0; i < length; i++){
				int x1 = -1;
				int x2 = -1;
				int y = -1;
				if (spanBreaks.elementAt(i) != null) {
					x1 = ((int[])spanBreaks.elementAt(i))[0];
					x2 = ((int[])spanBreaks.elementAt(i))[1];
					y = ((int[])spanBreaks.elementAt(i))[2];
				}
				boolean condition = x1 > 0 && (x1 > point1 || x1 < point2
						|| x2 > cell[rangeIndex].getEndRow() || y < cell[rangeIndex]
						.getStartRow());
				if (condition) {
					vector1.add(spanBreaks.elementAt(i));
				}
			}
			if (point2 > cell[rangeIndex].getStartColumn()
					&& point2 <= cell[rangeIndex].getEndColumn()) {
				int[] valPos = expandRange(cell[rangeIndex].getStartRow(), point2 - 1,
						cell[rangeIndex].getEndRow(), point2, rangeIndex, true);
				vector1.add(new int[] {point2, valPos[0], valPos[2]});
			}
		}
		sheetModel.setVerticalAreaBreaks(vector1);
		requestRefresh(true);
	}

	/**
	 * Returns the largest element strictly below targetRow in an ascending Integer list, or -1
	 * when there is none. Example: [5, 12, 20] gives 5 for 12 (an exact hit still steps back one),
	 * 12 for 15 and -1 for 3. It serves area page starts as well as the break vectors.
	 */
	private int floorColSpan(List breaks, int targetRow) {
		int index = Collections.binarySearch(breaks, 
				Integer.valueOf(targetRow));
		if (index < 0) {
			index = -(index + 1);
		}
		if (index > 0) {
			return ((Integer)breaks.get(index - 1)).intValue();
		} else {
			return -1;
		}
	}

	/**
	 * Largest automatic or manual horizontal break below targetRow, -1 when neither list has one.
	 */
	private int floorColBreak(int targetRow) {
		return Math.max(floorColSpan(sheetModel.getAutoHorizontalBreaks(), 
				targetRow), floorColSpan(sheetModel.getHorizontalBreaks(), targetRow));
	}

	/**
	 * Largest automatic or manual vertical break below targetRow, -1 when neither list has one.
	 */
	private int floorRowBreak(int targetRow) {
		return Math.max(floorColSpan(sheetModel.getAutoVerticalBreaks(), 
				targetRow), floorColSpan(sheetModel.getVerticalBreaks(), targetRow));
	}

	/**
	 * -1 makes the break computation read flagEnabled from the parameterless isPrintRangeEnabled.
	 */
	public void refreshPageBreaks() {
		refreshPageBreaks(-1);
	}

	/**
	 * With a print-area string each area gets its own breaks through refreshBreakRanges. Otherwise
	 * updateLayout must run first, because computeRowBreaks and computeColBreaks read the print
	 * bounds it sets, and PageNumberPrinter runs last on the new breaks.
	 */
	public void refreshPageBreaks(int checkFlag) {
		String ranges = pageSetup.getSheetName();
		if (ranges != null && ranges.length() > 0) {
			refreshBreakRanges(ranges);
		} else {
			updateLayout(checkFlag);
			sheetModel.setAutoVerticalBreaks(computeRowBreaks(checkFlag));
			sheetModel.setAutoHorizontalBreaks(computeColBreaks(checkFlag));
			PageNumberPrinter.computePageBreaks(sheetModel);
		}
	}
	
	/**
	 * Room left across the page after the indices startRow..endRow that come before targetRow:
	 * pageSize[0] minus their widths from rowHeightScaled. Example: pageSize[0] 600 and a title
	 * range 0..1 of width 64 at zoom 1 give 472 for target 5. A negative startRow or a target at
	 * or before it leaves the full width.
	 */
	public double sumRowsBefore(int targetRow, int startRow, int endRow) {
		double sumHeight = pageSize[0];
		if (startRow < 0 || targetRow <= startRow)
			return sumHeight;
		int endValue = targetRow - 1 < endRow ? targetRow - 1 : endRow;
		for(int i = startRow; i <= endValue; i++){
			sumHeight -= rowHeightScaled(i);
		}
		return sumHeight;
	}

	/**
	 * Vertical counterpart: pageSize[1] minus the scaled heights from colWidthScaled of the
	 * indices before targetCol.
	 */
	public double sumColsBefore(int targetCol, int startCol, int endCol) {
		double sumWidth = pageSize[1];
		if (startCol < 0 || targetCol <= startCol)
			return sumWidth;
		int endValue = targetCol - 1 < endCol ? targetCol - 1 : endCol;
		for(int i = startCol; i <= endValue; i++){
			sumWidth -= colWidthScaled(i);
		}
		return sumWidth;
	}
	
	/**
	 * Column width at zoom for the given index, 0 when that column is hidden; used for filling
	 * pages across.
	 */
	private double rowHeightScaled(int row){
		return sheetModel.isColumnHidden(row) ? 0 
						: sheetModel.getColumnWidthAt(row) * zoom;
	}
	
	/**
	 * Row height at zoom for the given index, 0 when that row is hidden; used for filling pages
	 * down.
	 */
	private double colWidthScaled(int col){
		return sheetModel.isRowHidden(col) ? 0 
						: sheetModel.getRowHeight(col) * zoom;
	}

	/**
	 * Returns the breaks strictly between startIndex and endIndex, stopping at the first one not
	 * below endIndex, so the input must be ascending. Example: [2, 5, 9, 14] with 5 and 12 gives
	 * [9].
	 */
	private Vector filterBetween(Vector breaks, int startIndex, int endIndex) {		
		int i = 0;
		Vector vector1 = new Vector(10, 10);
		int length = breaks.size();
		while (i < length) {
			if ((Integer)breaks.get(i) > startIndex)
				break;
			i++;
		}
		while (i < length) {
			if ((Integer)breaks.get(i) < endIndex) {
				vector1.add((Integer)breaks.get(i));
			} else {
				break;
			}
			i++;
		}
		return vector1;
	}

	/**
	 * Computes automatic vertical breaks, the column indices where a new page starts.
	 */
	private Vector computeRowBreaks(int layoutExtra) {
		if (layoutExtra < 0) {
			flagEnabled = sheetModel.isPrintRangeEnabled();
		} else {
			flagEnabled = sheetModel
					.isPrintRangeEnabled(layoutExtra);
		}
		int startRow;
		int endRow;
		// The span is the print columns when a print area is defined, flagEnabled is set, or
		// printing or previewing is on; otherwise columns 0 to 16384.
		if (sheetModel.isPrintAreaDefined() || flagEnabled
				|| SheetFormulaUtil.printing
				|| SheetFormulaUtil.previewing) {
			startRow = sheetModel.getPrintStartColumn();
			endRow = sheetModel.getPrintEndColumn();
		} else {
			startRow = 0;
			endRow = 16384;
		}
		Vector rowBreaks;
		// Locked with getColorDepth not -1 ignores manual breaks, and getColorDepth 1 with a scale
		// above 10 returns no breaks at all.
		if (pageSetup.isLocked() && pageSetup.getColorDepth() != -1) {
			if(pageSetup.getColorDepth() == 1
			&& pageSetup.getScale() > 10) return new Vector();
			rowBreaks = new Vector();
		} else {
			rowBreaks = filterBetween(sheetModel.getVerticalBreaks(),	startRow, endRow);
		}
		// The span end closes the last segment, so pages are filled up to each manual break in
		// turn and then to the end.
		rowBreaks.add(Integer.valueOf(endRow));
		Vector printBreaks = new Vector(60, 10);
		double HEIGHT_LIMIT = 0d;
		boolean fit = true;
		Collections.sort(rowBreaks);
		float[] adjust = getRowFontAdjust(sheetModel);
		int length = rowBreaks.size();
		int i = 0;
		while(i < length){
			int pageBreak = (Integer)rowBreaks.get(i);
			while (startRow < pageBreak) {
				// the repeated title columns shrink the space while they are in range
				if (fit) {
					// The limit is the room left after the title columns plus adjust[0] /
					// adjust[1]; once startRow passes the title end or the room turns negative,
					// the limit keeps its last value.
					HEIGHT_LIMIT = 
						sumRowsBefore(startRow, startCol, endCol) 
							+ adjust[0] / adjust[1];
					if (startRow > endCol 
							|| HEIGHT_LIMIT < 0) fit = false;
				}
				double sumHeight = rowHeightScaled(startRow);
				// A column at least as wide as the limit takes a page by itself.
				if (sumHeight >= HEIGHT_LIMIT) {
					startRow += 1;
				} else {
					// Otherwise columns are added while the sum, truncated to one decimal, still
					// fits; the loop stops on the column that overflowed, which starts the next
					// page. Example: limit 300 and widths of 100 from column 0 fill columns 0..2
					// and record a break at 3.
					while ((int)(10 * sumHeight) / 10f <= HEIGHT_LIMIT 
							&& startRow < pageBreak) {
						startRow += 1;
						sumHeight += rowHeightScaled(startRow);
					}
				}
				// A break equal to the segment end is recorded too, so manual breaks and the span
				// end appear in the result.
				if (startRow <= pageBreak) {
					printBreaks.add(ColorUtil.box(startRow));
				}
			}
			// The next segment starts at this segment's end.
			startRow = pageBreak;
			i++;
		}
		printBreaks.trimToSize();
		Collections.sort(printBreaks);
		return printBreaks;
	}

	// empirical offsets by default font name hash, paper id, font size and screen zoom
	public static float[] getRowFontAdjust(SheetModel2 model) {
		float fontSize = model.getSheet().getDefaultStyle().fontSize;
		String fontName = model.getSheet().getDefaultStyle().fontName;
		// A null name is replaced so hashCode can be taken.
		if (fontName == null) {
			fontName = "";
		}
		PageSetup setup = model.getPageSetup();
		int id = setup.getPaperId();
		int paperHeight = setup.getPrintableWidth();
		float[] adjust = {0.0f, 1};
		// proportion compares the page width minus the bottom and right bounds, and minus the
		// gutter unless binding mode is 1, with the width minus twice DEFAULT_MARGIN_X; equal
		// sizes give 1, leaving the listed offset unchanged.
		double defaultPrintWidth = setup.getWidth() 
					- 2.0 * PaperSizes.DEFAULT_MARGIN_X;
		double proportion = (setup.getWidth() 
				- setup.getBottomBound()
				- setup.getRightBound()
				- ((setup.getBindingMode() == 1)
						? 0.0 : setup.getGutter()))
							/ defaultPrintWidth;
		// Landscape and portrait use separate tables.
		if (setup.isLandscape()) {
			switch (fontName.hashCode()) {
			case -961272251:
				if (id == 9) {
					if (fontSize == 11) {
						adjust[0] = (float)(84 * proportion);
					}
				}
				break;
			case -816292751:
				if (id == 9) {
					adjust[0] = (float)(-51 * proportion);
				}
				break;
			case 1010838:
				if (id == 9) {
					if (fontSize == 11 && fontSize == 11) {
						if (UIConstants.DPIZoom == 1) {
							adjust[0] = (float)(39 * proportion);
						} else if (UIConstants.DPIZoom == 1.5) {
							adjust[0] = (float)(60.5 * proportion);
						} else if (UIConstants.DPIZoom == 1.25) {
							adjust[0] = -84;
						} else if (UIConstants.DPIZoom == 1.75) {
							adjust[0] = 63;
						}
					}
				} else if (id == 8) {
					if (fontSize == 11) {
						if (UIConstants.DPIZoom == 1.0) {
							adjust[0] = (float)(57.5 * proportion);
						} else {
							if (UIConstants.DPIZoom == 1.25) {
								adjust[0] = (float)(-124 * proportion);
							} else {
								if (UIConstants.DPIZoom == 1.5) {
									adjust[0] = (float)(85 * proportion);
								} else {
									if (UIConstants.DPIZoom == 1.75) {
										adjust[0] = (float)(104 * proportion);
									}
								}
							}
						}
					}
				}
				break;
			case 1280674:
				if (id == 9) {
					adjust[0] = 78;
				}
				break;
			case 63529059:
				if (id == 9) {
					if (fontSize == 10) {
						adjust[0] = -42;
					}
				} else if (id == 1) {
					if (fontSize == 10) {
						adjust[0] = (float)(-49 * proportion);
					}
				}
				break;
			case 499763907:
				if (id == 9) {
					if (fontSize == 14) {
						adjust[0] = -34;
					}
				} else if (id == 1) {
					if (fontSize == 10) {
						adjust[0] = (float)(-111 * proportion);
					}
				}
				break;
			case 746792:
			case 845309149:
				if (id == 9) {
					if (fontSize == 12) {
						adjust[0] = -2;
					} else if (fontSize == 11) {
						if (UIConstants.DPIZoom == 1.25) {
							adjust[0] = (float)(-28 * proportion);
						} else {
							if (UIConstants.DPIZoom == 1.5) {
								adjust[0] = (float)(-3 * proportion);
							} else {
								if (UIConstants.DPIZoom == 1.75) {
									adjust[0] = (float)(140 * proportion);
								} else {
									adjust[0] = (float)(81 * proportion);
								}
							}
						}
					} else if (fontSize == 10) {
						adjust[0] = 23;
					}
				} else if (id == 8) {
					if (fontSize == 12) {
						adjust[0] = -3;
					} else if (fontSize == 11) {
						adjust[0] = 119;
					}
				} else if (id == 1) {
					if (fontSize == 11) {
						adjust[0] = (float)(72 * proportion);
					}
				} else if (id == 3) {
					if (fontSize == 11) {
						adjust[0] = (float)(120 * proportion);
					}
				}
				break;
			default:
				break;
			}
		} else {
			switch (fontName.hashCode()) {
			case -2081769026:
				if (id == 1) {
					if (fontSize == 11) {
						adjust[0] = (float)(42 * proportion);
					}
				}
				break;
			case -1116604772:
				if (id == 9) {
					if (fontSize == 14) {
						adjust[0] = (float)(36 * proportion);
					}
				}
				break;
			case -961272251:
				if (id == 9) {
					if (fontSize == 11) {
						adjust[0] = (float)(54 * proportion);
					}
				}
				break;
			case 1010838:
				if (id == 9) {
					if (fontSize == 11) {
						if (UIConstants.DPIZoom == 1.25) {
							adjust[0] = (float)(-57 * proportion);
						} else {
							adjust[0] = (float)(26 * proportion);
						}
					}
				} else if (id == 8) {
					if (fontSize == 11) {
						if (UIConstants.DPIZoom == 1.0) {
							adjust[0] = (float)(40 * proportion);
						} else if (UIConstants.DPIZoom == 1.25) {
							adjust[0] = (float)(-80 * proportion);
						} else if (UIConstants.DPIZoom == 1.5) {
							adjust[0] = (float)(59 * proportion);
						} else if (UIConstants.DPIZoom == 1.75) {
							adjust[0] = (float)(69 * proportion);
						}
					}
				}
				break;
			case 1280674:
				if (id == 27) {
					if (fontSize == 11) {
						if (UIConstants.DPIZoom == 1.5) {
							adjust[0] = (float)(12 * proportion);
						}
					}
				}
				break;
			case 63529059:
				if (id == 9) {
					if (fontSize == 10) {
						adjust[0] = (float)(-35 * proportion);
					}
				} else if (id == 1) {
					if (fontSize == 10) {
						adjust[0] = (float)(-35 * proportion);
					}
				}
				break;
			case 499763907:
				if (id == 1) {
					if (fontSize == 9) {
						adjust[0] = 25;
					}
				}
				break;
			case 746792:
			case 845309149:
				if (id == 9) {
					if (fontSize == 11) {
						if (UIConstants.DPIZoom == 1.25) {
							adjust[0] = (float)(-18 * proportion);
						} else {
							if (UIConstants.DPIZoom == 1.5) {
								adjust[0] = (float)(-4 * proportion);
							} else {
								if (UIConstants.DPIZoom == 1.75) {
									adjust[0] = (float)(92 * proportion);
								} else {
									adjust[0] = (float)(52 * proportion);
								}
							}
						}
					} else if (fontSize == 10) {
						adjust[0] = 28;
					} else if (fontSize == 12) {
						if (UIConstants.DPIZoom == 2) {
							adjust[0] = (float)(-1 * proportion);
						} else {
							if (UIConstants.DPIZoom == 1.5) {
								adjust[0] = (float)(5 * proportion);
							} else {
								adjust[0] = -2;
							}
						}
					}
				} else if (id == 8) {
					if (fontSize == 11) {
						adjust[0] = 85;
					}
				}
				break;
			case 2046749032:
				if (id == 9) {
					if (fontSize == 14) {
						adjust[0] = 13;
					}
				} else if (id == 1) {
					if (fontSize == 9) {
						adjust[0] = 25;
					}
				}
				break;
			default:
				break;
			}
		}
		// With an offset the ratio is 1 - offset / printable width: offset 52 and width 520 give
		// 0.9, so the room grows by 52 / 0.9, about 57.8. With no offset the ratio stays 1 and
		// nothing is added.
		if (adjust[0] != 0) {
			adjust[1] = 1 - (float)adjust[0] / paperHeight;
		}

		return adjust;
	}

	/**
	 * Vertical counterpart of getRowFontAdjust, giving the {offset, ratio} pair for the room down
	 * a page. Its proportion uses the page height minus the left and top bounds, and subtracts the
	 * gutter only when binding mode is 1.
	 */
	public static float[] getColFontAdjust(SheetModel2 model) {
		PageSetup setup = model.getPageSetup();
		float fontSize = model.getSheet().getDefaultStyle().fontSize;
		String fontName = model.getSheet().getDefaultStyle().fontName;
		if (fontName == null) {
			fontName = "";
		}
		int paperWidth = setup.getPrintableHeight();
		int id = setup.getPaperId();
		float[] adjust = {0.0f, 1};
		double defaultPrintHeight = setup.getHeight()
				- 2.0 * PaperSizes.DEFAULT_MARGIN_Y;
		double proportion = (setup.getHeight()
				- setup.getLeftBound()
				- setup.getTopBound()
				- ((setup.getBindingMode() != 1)
						? 0.0 : setup.getGutter())) / defaultPrintHeight;
		// Landscape and portrait again use separate tables; unlisted combinations keep 0.
		if (setup.isLandscape()) {
			switch (fontName.hashCode()) {
			case -961272251:
				if (id == 9) {
					if (fontSize == 11) {
						adjust[0] = (float)(67 * proportion);
					}
				}
				break;
			case 1010838:
				if (id == 9) {
					if (UIConstants.DPIZoom == 1.0) {
						adjust[0] = (float)(80 * proportion);
					} else if (UIConstants.DPIZoom == 1.5) {
						adjust[0] = 98;
					} else if (UIConstants.DPIZoom == 1.25) {
						adjust[0] = 81;
					} else if (UIConstants.DPIZoom == 1.75) {
						adjust[0] = 113;
					}
				} else if (id == 8) {			
					if (fontSize == 11) {
						if (UIConstants.DPIZoom == 1.0) {
							adjust[0] = (float)(122 * proportion);
						} else {
							if (UIConstants.DPIZoom == 1.25) {
								adjust[0] = (float)(115 * proportion);
							} else {
								if (UIConstants.DPIZoom == 1.5) {
									adjust[0] = (float)(156 * proportion);
								} else {
									if (UIConstants.DPIZoom == 1.75) {
										adjust[0] = (float)(200 * proportion);
									}
								}
							}
						}
					}
				}
				break;
			case 746792:
			case 845309149:
				if (id == 9) {
					if (fontSize == 12) {
						adjust[0] = (float)(-17 * proportion);
					} else if (fontSize == 11) {
						if (UIConstants.DPIZoom == 1.25) {
							adjust[0] = (float)(44 * proportion);
						} else if (UIConstants.DPIZoom == 1.5) {
							adjust[0] = (float)(30 * proportion);
						} else if (UIConstants.DPIZoom == 1.75) {
							adjust[0] = (float)(46 * proportion);
						}
					} else if (fontSize == 10) {
						adjust[0] = -15;
					}
				} else if (id == 5 && fontSize == 12) {
					adjust[0] = (float)(-18 * proportion);
				} else if (id == 1) {
					if (fontSize == 11) {
						adjust[0] = 1;
					}
				}
				break;
			case 499763907:
				if (id == 1) {
					if (fontSize == 12) {
						adjust[0] = 19;
					}
				} else if (id == 9) {				
					if (fontSize == 14) {
						adjust[0] = 29;
					}
				}
				break;
			case 420005747:
				if (id == 9) {
					if (fontSize == 12) {
						adjust[0] = 50;
					}
				}
				break;
			case 1280674:
				if (id == 27) {
					if (fontSize == 11) {
						if (UIConstants.DPIZoom == 1.5) {
							adjust[0] = (float)(13 * proportion);
						}
					}
				}
				break;
			case 807166982:
				if (id == 9) {
					adjust[0] = (float)(35 * proportion);
				}
				break;
			case 63529059:
				if (id == 9 || id == 1) {
					if (fontSize == 10) {
						adjust[0] = 18;
					}
				}
				break;
			default:
				break;
			}
		} else {
			switch (fontName.hashCode()) {
			case 1010838:
				if (id == 9) {
					if (fontSize == 11) {
						adjust[0] = (float)(122 * proportion);
					} else if (fontSize == 14) {
						adjust[0] = (float)(129 * proportion);
					}
				} else if (id == 8) {
					if (fontSize == 11) {
						if (UIConstants.DPIZoom == 1.0) {
							adjust[0] = (float)(176 * proportion);
						} else {
							if (UIConstants.DPIZoom == 1.25) {
								adjust[0] = (float)(170 * proportion);
							} else {
								if (UIConstants.DPIZoom == 1.5) {
									adjust[0] = (float)(230 * proportion);
								} else {
									if (UIConstants.DPIZoom == 1.75) {
										adjust[0] = (float)(296 * proportion);
									}
								}
							}
						}
					}
				}
				break;
			case 746792:
			case 845309149:
				if (id == 12) {
					if (fontSize == 12) {
						adjust[0] = -21;
					}
				} else if (id == 9) {
					if (fontSize == 11) {
						if (UIConstants.DPIZoom == 1.25) {
							adjust[0] = (float)(65 * proportion);
						} else {
							if (UIConstants.DPIZoom == 1.5) {
								adjust[0] = (float)(45 * proportion);
							} else {
								if (UIConstants.DPIZoom == 1.75) {
									adjust[0] = (float)(70 * proportion);
								} else {
									adjust[0] = (float)(-5 * proportion);
								}
							}
						}
					} else if (fontSize == 12) {
						if (UIConstants.DPIZoom == 1.0) {
							adjust[0] = (float)(-27 * proportion);
						} else {
							if (UIConstants.DPIZoom == 1.5) {
								adjust[0] = (float)(35 * proportion);
							} else {
								if (UIConstants.DPIZoom == 2.0) {
									adjust[0] = (float)(125 * proportion);
								}
							}
						}
					}
				} else if (id == 5) {
					if (fontSize == 12) {
						adjust[0] = (float)(-38 * proportion);
					}
				}
				break;
			case 499763907:
				if (id == 9) {
					if (fontSize == 14) {
						adjust[0] = -67;
					} else if (fontSize == 11) {
						adjust[0] = (float)(69 * proportion);
					}
				}
				break;
			case 63529059:
				if (id == 9) {
					if (fontSize == 10) {
						adjust[0] = 24;
					} else if (fontSize == 11) {
						adjust[0] = (float)(32 * proportion);
					}
				}
				if (id == 1) {
					if (fontSize == 10) {
						adjust[0] = (float)(27 * proportion);
					}
				}
				break;
			case -961272251:
				if (id == 9) {
					if (fontSize == 11) {
						adjust[0] = (float)(94 * proportion);
					}
				}
				break;
			case 1280674:
				if (id == 27) {
					if (fontSize == 11) {
						if (UIConstants.DPIZoom == 1.5) {
							adjust[0] = (float)(30 * proportion);
						}
					}
				}
				break;
			case 2046749032:
				if (id == 9) {
					if (fontSize == 14) {
						adjust[0] = -67;
					}
				} else if (id == 1) {
					if (fontSize == 9) {
						adjust[0] = 42;
					}
				}
				break;
			case -1116604772:
				if (id == 9) {
					if (fontSize == 14) {
						adjust[0] = (float)(-75 * proportion);
					}
				}
				break;
			default:
				break;
			}
		}
		// Ratio as in getRowFontAdjust, measured against the printable height.
		if (adjust[0] != 0) {
			adjust[1] = 1 - (float)adjust[0] / paperWidth;
		}		
		return adjust;
	}
	

	/**
	 * Computes automatic horizontal breaks, the row indices where a new page starts, following
	 * computeRowBreaks with rows in place of columns.
	 */
	private Vector computeColBreaks(int layoutExtra) {
		if (layoutExtra < 0) {
			flagEnabled = sheetModel.isPrintRangeEnabled();
		} else {
			flagEnabled = sheetModel
					.isPrintRangeEnabled(layoutExtra);
		}
		int startCol;
		int endCol;
		// Print rows when a print area, flagEnabled, printing or previewing applies; otherwise
		// rows 0 to 1048576.
		if (sheetModel.isPrintAreaDefined() || flagEnabled
				|| SheetFormulaUtil.printing
				|| SheetFormulaUtil.previewing) {
			startCol = sheetModel
					.getPrintStartRow();
			endCol = sheetModel.getPrintEndRow();
		} else {
			startCol = 0;
			endCol = 1048576;
		}
		Vector colBreaks;
		// Locked with getSheetCount not -1 ignores manual breaks, and a count of 1 with a scale
		// above 10 returns no breaks.
		if (pageSetup.isLocked()
				&& pageSetup.getSheetCount() != -1) {
			if(pageSetup.getSheetCount() == 1
			&& pageSetup.getScale() > 10) return new Vector();
			colBreaks = new Vector();
		} else {
			colBreaks = filterBetween(sheetModel.getHorizontalBreaks(), startCol,
					endCol);
		}
		colBreaks.add(Integer.valueOf(endCol));
		boolean fit = true;
		Vector printBreaks = new Vector(2000, 20000);
		double WIDTH_LIMIT = 0d;
		float[] adjust = getColFontAdjust(sheetModel);
		Collections.sort(colBreaks);
		int length = colBreaks.size();
		int i = 0;
		while(i < length){
			int pageBreak = (Integer)colBreaks.get(i);
			while (startCol < pageBreak) {
				// the repeated title rows shrink the space while they are in range
				if (fit) {
					WIDTH_LIMIT = 
						sumColsBefore(startCol, startRow, endRow) 
							+ adjust[0] / adjust[1];
					if (startCol > endRow 
							|| WIDTH_LIMIT < 0) fit = false;
				}
				double sumWidth = 0;
				// A row format whose ratio is not -1 gives the height as ratio × POINT_TO_PIXEL ×
				// zoom; otherwise colWidthScaled is used. A hidden row counts 0 either way.
				SheetNumber sheetNumber = sheetModel.getRowFormat(startCol);
				if(sheetNumber != null && !(sheetNumber.getRatio() == -1.0F)){
					sumWidth = sheetModel.isRowHidden(startCol) ? 0F
						: sheetNumber.getRatio() * DlgUtility.POINT_TO_PIXEL * zoom;
				} else {
					sumWidth = colWidthScaled(startCol);
				}
				if (sumWidth >= WIDTH_LIMIT) {
					startCol += 1;
				} else {
					// Unlike the column case, the sum is compared without truncation.
					while (startCol < pageBreak 
							&& sumWidth <= WIDTH_LIMIT) {
						startCol += 1;
						SheetNumber ratioStatement = 
							sheetModel.getRowFormat(startCol);
						if(ratioStatement != null && !(ratioStatement.getRatio() == -1.0F)){
							sumWidth += sheetModel.isRowHidden(startCol) ? 0F
									: ratioStatement.getRatio() * DlgUtility.POINT_TO_PIXEL * zoom;
						} else {
							sumWidth += colWidthScaled(startCol);
						}
					}
				}
				// Only breaks strictly before the segment end are recorded, so manual breaks and
				// the span end are not repeated here.
				if (startCol < pageBreak) {
					printBreaks.add(ColorUtil.box(startCol));
				}
			}
			startCol = pageBreak;
			i++;
		}
		printBreaks.trimToSize();
		Collections.sort(printBreaks);
		return printBreaks;
	}
	
	/**
	 * Applies break lists given as row indices. With a print-area string it edits the horizontal
	 * area breaks, otherwise the manual horizontal breaks; the model is marked dirty at the end.
	 */
	public void applyBreakIndices(int[] addIndices, int[] removeIndices) {
		String printSpan = sheetModel.getPageSetup().getSheetName();
		if (printSpan != null && printSpan.length() > 0) {
			Vector spans = sheetModel.getHorizontalAreaBreaks();
			if (removeIndices != null && spans != null) {
				int length = removeIndices.length;
				for (int j = 0; j < length; j++) {
					int n = spans.size();
					int i = 0;
					while (i < n) {
						if (spans.elementAt(i) != null) {
							// An area entry is removed when its row equals a removed index plus
							// one.
							if (removeIndices[j] + 1 == ((int[]) spans.elementAt(i))[0]) {
								spans.remove(i);
								n--;
							}
						}
						i++;
					}
				}
			}
			int length = 0;
			if (addIndices != null) {
				length = addIndices.length;
			}
			for (int j = 0; j < length; j++) {
				int size = 0;
				boolean done = false;
				if (spans != null) {
					size = spans.size();
				}
				int i = 0;
				while (i < size) {
					if (spans.elementAt(i) != null) {
						if (addIndices[j] == ((int[]) spans.elementAt(i))[0]) {
							if (((int[]) spans.elementAt(i))[1] != 0
									|| ((int[]) spans.elementAt(i))[2] != 16383) {
								if (done == false) {
									int[] nums = new int[3];
									nums[0] = addIndices[j];
									nums[2] = 16383;
									spans.insertElementAt(nums, i);
									done = true;
								}
							}
						}
					}
					if (spans.elementAt(i) != null) {
						if (addIndices[j] == ((int[]) spans.elementAt(i))[0]) {
							if (done == true) {
								spans.remove(i);
								i--;
								size--;
							}
						}
					}
					i++;
				}
				// When no matching entry reached the insertion branch, a full-width entry {row, 0,
				// 16383} is appended; nums[1] is 0 by array default.
				if (done == false) {
					int[] nums = new int[3];
					nums[0] = addIndices[j];
					nums[2] = 16383;
					spans.add(nums);
				}
			}
		} else {
			Vector breaks = sheetModel.getHorizontalBreaks();
			if (removeIndices != null && breaks != null) {
				// For each removed index, the first break equal to it plus one, or to it, is
				// deleted.
				for (int j = 0; j < removeIndices.length; j++) {
					for (int i = 0; i < breaks.size(); i++) {
						if (((Integer)breaks.get(i)).intValue() == removeIndices[j] + 1
								|| ((Integer)breaks.get(i)).intValue() == removeIndices[j]) {
							breaks.remove(i);
							break;
						}
					}
				}
			}
			// With nothing to add the vector is stored and the method returns before reaching the
			// dirty mark at its end.
			if (addIndices == null || addIndices.length == 0) {
				sheetModel.setHorizontalBreaks(breaks);
				return;
			}
			// Adding turns the break display on. Missing indices go in at their binary-search
			// insertion points so the vector stays ascending, and ones already present are
			// skipped; an empty or missing vector is filled in the given order.
			sheetModel.setShowPageBreaks(true);
			if (breaks == null || breaks.size() <= 0) {
				breaks = new Vector();
				for (int i = 0; i < addIndices.length; i++) {
					breaks.add(ColorUtil.box(addIndices[i]));
				}
			} else {
				for (int i = 0; i < addIndices.length; i++) {
					int index = Collections.binarySearch(breaks, 
							Integer.valueOf(addIndices[i]));
					if (index < 0) {
						breaks.add(-(index + 1), ColorUtil.box(addIndices[i]));
					}
				}
			}
			sheetModel.setHorizontalBreaks(breaks);
		}
		sheetModel.markDirty(1 << 25);
	}
	
	/**
	 * Shifts vertical breaks after columns are inserted and returns a SheetStateCommand made
	 * before the change, or null when the change is not handled. Only a change whose changeRow
	 * equals 1048576, the row count computeColBreaks uses as its default end, is handled, and one
	 * not starting at row 0 also needs a print-area string.
	 */
	public ActionList insertRows(int startChangeRow, int startChangeCol,
								int changeRow, int changeCol) {
		String ranges = pageSetup.getSheetName();
		if(startChangeRow != 0 && (ranges == null || ranges.equals(""))){
			return null;
		}
		if (changeRow != 1048576) {
			return null;
		}
		SheetStateCommand command = new SheetStateCommand(
				sheetModel.getSheet(), false);
		// With print areas, each vertical area break at or after startChangeCol moves right by
		// changeCol unless that would pass 16383, in which case it stays. Example: a break at 5
		// with 3 columns inserted at 2 moves to 8.
		if (ranges != null && ranges.length() > 0) {
			Vector breaks = sheetModel.getVerticalAreaBreaks();
			int length = 0;
			if (breaks != null) {
				length = breaks.size();
			}
			for (int i = 0; i < length; i++) {
				if (breaks.elementAt(i) != null) {
					int val = ((int[])breaks.elementAt(i))[0];
					if (val >= startChangeCol) {
						int sum = val + changeCol;
						if (sum <= 16383) {
							breaks.setElementAt(
									new int[] { 
										sum, 
										((int[])breaks.elementAt(i))[1], 
										((int[])breaks.elementAt(i))[2]
									}, i);
						}
					}
				}
			}
			sheetModel.setVerticalAreaBreaks(breaks);
		} else {
			int endChangeRow = startChangeRow + changeRow - 1;
			Vector rowBreaks = sheetModel.getVerticalBreaks();
			Vector colBreaks = sheetModel.getHorizontalBreaks();
			if (pageSetup.isLocked()
					&& pageSetup.getSheetCount() != -1) {
				colBreaks = null;
			}
			// With flagEnabled the print bounds are wrapped around the break vectors as first and
			// last entries, so they shift with the breaks and can be unpacked afterwards.
			if (this.flagEnabled || ranges != null && !ranges.equals("")) {
				if (rowBreaks == null) {
					rowBreaks = new Vector(2);
				}
				rowBreaks.insertElementAt(
						ColorUtil.box(sheetModel.getPrintStartColumn()), 0);
				rowBreaks.add(ColorUtil.box(sheetModel.getPrintEndColumn()));
				if (colBreaks == null) {
					colBreaks = new Vector(2);
				}
				colBreaks.insertElementAt(ColorUtil.box(sheetModel.getPrintStartRow()), 0);
				colBreaks.add(ColorUtil.box(sheetModel.getPrintEndRow()));
			}
			if (rowBreaks != null && rowBreaks.size() >= 1) {
				int startpoint = 0;
				int endpoint = 0;
				if (colBreaks != null && colBreaks.size() >= 1) {
					startpoint = ((Integer)colBreaks.elementAt(0)).intValue();
					endpoint = ((Integer)colBreaks.lastElement()).intValue();
				}
				// Breaks shift only when the change covers the print-row span taken from the
				// wrapped horizontal vector; with no horizontal breaks both ends of that span are
				// 0.
				if (startChangeRow <= startpoint
						&& endChangeRow >= endpoint - 1) {
					int j = 0;
					while (j < rowBreaks.size()) {
						int page = ((Integer)rowBreaks.get(j)).intValue();
						if (page >= startChangeCol) {
							int sum = page + changeCol;
							if (sum < 16384) {
								rowBreaks.setElementAt(
										ColorUtil.box(sum), j);
							}
						}
						j++;
					}
					// Unwraps the bounds: the first and last entries become the print start and
					// end columns. Example: breaks [4, 9], print columns 0..12 and 2 columns
					// inserted at 3 give [0, 6, 11, 14], so print columns 0..14 and breaks [6,
					// 11].
					if (this.flagEnabled
							|| (ranges != null && !ranges.equals(""))) {
						if (rowBreaks != null && rowBreaks.size() >= 2) {
							sheetModel.setPrintStartCol(((Integer)rowBreaks.firstElement())
											.intValue());
							sheetModel.setPrintEndCol(((Integer)rowBreaks.lastElement())
											.intValue());
							rowBreaks.removeElementAt(0);
							rowBreaks.removeElementAt(rowBreaks.size() - 1);
						}
						if (colBreaks != null && colBreaks.size() >= 2) {
							colBreaks.removeElementAt(0);
							colBreaks.removeElementAt(colBreaks.size() - 1);
						}
						if (ranges != null && !ranges.equals("")) {
							sheetModel.setPrintAreaDefined(false);
						}
					}
					sheetModel.setVerticalBreaks(rowBreaks);
				} else {
					if (this.flagEnabled
							|| (ranges != null && !ranges.equals(""))) {
						if (rowBreaks.size() >= 2) {
							sheetModel.setPrintStartCol(((Integer)rowBreaks.firstElement())
											.intValue());
							sheetModel.setPrintEndCol(((Integer)rowBreaks.lastElement())
											.intValue());
							rowBreaks.removeElementAt(0);
							rowBreaks.removeElementAt(rowBreaks.size() - 1);
						}
						if (colBreaks.size() >= 2) {
							colBreaks.removeElementAt(0);
							colBreaks.removeElementAt(colBreaks.size() - 1);
						}
						if (ranges != null && !ranges.equals("")) {
							sheetModel.setPrintAreaDefined(false);
						}
					}
					sheetModel.setVerticalBreaks(rowBreaks);
				}
			}
		}
		return command;
	}
	
	/**
	 * Shifts horizontal breaks after rows are inserted; only a change starting at column 0 with
	 * changeCol 16384 is handled, and anything else returns null.
	 */
	public ActionList insertColumns(int startChangeRow, int startChangeCol,
			int changeRow, int changeCol) {
		if (startChangeCol != 0
				|| changeCol != 16384) {
			return null;
		}
		SheetStateCommand command = new SheetStateCommand(
				sheetModel.getSheet(), false);
		Vector breaks = sheetModel.getHorizontalBreaks();
		String ranges = pageSetup.getSheetName();
		// With print areas, each horizontal area break at or after startChangeRow gets changeCol
		// added unless the result passes 1048575.
		if (ranges != null && ranges.length() > 0) {
			Vector spans = sheetModel.getHorizontalAreaBreaks();
			int length = 0;
			if (spans != null) {
				length = spans.size();
			}
			for (int i = 0; i < length; i++) {
				if (spans.elementAt(i) != null) {
					int val = ((int[])spans.elementAt(i))[0];
					if (val >= startChangeRow) {
						int sum = val + changeCol;
						if (sum <= 1048575) {
							spans.setElementAt(
									new int[] {
										sum, 
										((int[])spans.elementAt(i))[1],
										((int[])spans.elementAt(i))[2]
									}, i);
						}
					}
				}
			}
			sheetModel.setHorizontalAreaBreaks(spans);
			return command;
		} else {
			// With flagEnabled the print start and end rows are wrapped around the breaks so they
			// shift with them.
			if (this.flagEnabled || ranges != null && !ranges.equals("")) {
				if (breaks == null) {
					resetColBreaks();
				}
				breaks.add(0, ColorUtil.box(sheetModel.getPrintStartRow()));
				breaks.add(ColorUtil.box(sheetModel.getPrintEndRow()));
			}
			if (breaks != null) {
				// Breaks at or after startChangeRow move down by changeRow unless that would pass
				// 1048575. Example: [10, 20] with 5 rows inserted at 15 give [10, 25].
				for (int j = 0; j < breaks.size(); j++) {
					Integer page = (Integer)breaks.get(j);
					if (page.intValue() >= startChangeRow) {
						Integer sum = page + changeRow;
						if (sum <= 1048575) {
							breaks.set(j, sum);
						}
					}
				}
				// The wrapped ends come back out as the new print start and end rows before the
				// vector is stored.
				if (this.flagEnabled
						|| (ranges != null && !ranges.equals(""))) {
					sheetModel.setPrintStartRow(
							(Integer)breaks.get(0));
					sheetModel.setPrintEndRow(
							(Integer)breaks.get(breaks.size() - 1));
					breaks.remove(0);
					breaks.remove(breaks.size() - 1);
				}
				sheetModel.setHorizontalBreaks(breaks);
			} else {
				return command;
			}
		}
		return command;
	}
	
	/**
	 * Updates vertical breaks after columns are deleted and returns a SheetStateCommand made
	 * before the change, or null when it is not handled. Without a print-area string only a change
	 * starting at row 0 is handled; with one, a change not covering 1048576 rows must cover the
	 * whole print area.
	 */
	public ActionList deleteRows(int startChangeRow, int startChangeCol,
			int changeRow, int changeCol) {
		Vector rowBreaks;
		String ranges = pageSetup.getSheetName();
		if(startChangeRow != 0 && (ranges == null || ranges.equals(""))){
			return null;
		}
		if (changeRow != 1048576
				&& ranges != null
				&& !ranges.equals("")
				&& (startChangeCol > sheetModel.getPrintStartColumn()
						|| startChangeCol + changeCol - 1 < sheetModel
								.getPrintEndColumn() - 1
						|| startChangeRow > sheetModel.getPrintStartRow()
						|| startChangeRow + changeRow - 1 < sheetModel
								.getPrintEndRow() - 1)) {
			return null;
		}
		SheetStateCommand command = new SheetStateCommand(
				sheetModel.getSheet(), false);
		int endChangeCol = startChangeCol + changeCol - 1;
		// Area breaks inside the deleted columns are removed, with i and length stepping back to
		// revisit the shifted slot; later ones move left by changeCol when the result stays above
		// 0.
		if (ranges != null && !ranges.equals("")) {
			Vector spans = sheetModel.getVerticalAreaBreaks();
			int length = 0;
			if (spans != null) {
				length = spans.size();
			}
			for (int i = 0; i < length; i++) {
				if (spans.elementAt(i) != null) {
					int val = ((int[])spans.elementAt(i))[0];
					if (val >= startChangeCol) {
						if (val <= endChangeCol) {
							spans.remove(i);
							i--;
							length--;
						} else {
							int sum = val - changeCol;
							if (sum > 0) {
								spans.setElementAt(
										new int[] { 
											sum, 
											((int[])spans.elementAt(i))[1],
											((int[])spans.elementAt(i))[2] 
										}, i);
							}
						}
					}
				}

			}
			sheetModel.setVerticalAreaBreaks(spans);
		} else {
			rowBreaks = sheetModel.getVerticalBreaks();
			if (rowBreaks == null || rowBreaks.size() < 1) {
				return command;
			}
			if (ranges != null && !ranges.equals("")) {
				for (int j = 1; j < rowBreaks.size() - 1; j++) {
					int page = ((Integer)rowBreaks.get(j)).intValue();
					if (page >= startChangeCol) {
						if (page <= endChangeCol) {
							rowBreaks.removeElementAt(j);
							j--;
						} else {
							int sum = page - changeCol;
							if (sum > 0) {
								rowBreaks.setElementAt(
										ColorUtil.box(sum), j);
							}
						}
					}
				}
			} else {
				// Manual breaks in the deleted columns are dropped and later ones move left; one
				// whose new position would not be above 0 keeps its old value. Example: [3, 7, 12]
				// with columns 5..6 deleted give [3, 5, 10].
				for (int j = 0; j < rowBreaks.size(); j++) {
					int page = ((Integer)rowBreaks.get(j)).intValue();
					if (page >= startChangeCol) {
						if (page <= endChangeCol) {
							rowBreaks.removeElementAt(j);
							j--;
						} else {
							int sum = page - changeCol;
							if (sum > 0) {
								rowBreaks.setElementAt(
										ColorUtil.box(sum), j);
							}
						}
					}
				}
			}
			if (this.flagEnabled
					|| (ranges != null && !ranges.equals(""))) {
				if (rowBreaks.size() >= 2) {
					rowBreaks.removeElementAt(0);
					rowBreaks.removeElementAt(rowBreaks.size() - 1);
				}
				sheetModel.setPrintAreaDefined(false);
			}
			sheetModel.setVerticalBreaks(rowBreaks);
		}
		return command;
	}
	
	/**
	 * Updates horizontal breaks after rows are deleted; only a change starting at column 0 with
	 * changeCol 16384 is handled.
	 */
	public ActionList deleteColumns(int startChangeRow, int startChangeCol,
			int changeRow, int changeCol) {
		if (startChangeCol != 0
				|| changeCol != 16384) {
			return null;
		}
		SheetStateCommand command = new SheetStateCommand(
				sheetModel.getSheet(), false);
		int endChangeRow = startChangeRow + changeRow - 1;
		String ranges = sheetModel.getPageSetup().getSheetName();
		// With print areas, area breaks inside the deleted rows are removed and later ones get
		// changeCol subtracted when the result stays above 0.
		if (ranges != null && ranges.length() > 0) {
			Vector spans = sheetModel.getHorizontalAreaBreaks();
			int length = 0;
			if (spans != null) {
				length = spans.size();
			}
			for (int i = 0; i < length; i++) {
				if (spans.elementAt(i) != null) {
					int val = ((int[])spans.elementAt(i))[0];
					if (val >= startChangeRow) {
						if (val <= endChangeRow) {
							spans.remove(i);
							i--;
							length--;
						} else {
							int sum = val - changeCol;
							if (sum > 0) {
								spans.setElementAt(
										new int[] { 
											sum, 
											((int[])spans.elementAt(i))[1],
											((int[])spans.elementAt(i))[2] 
										}, i);
							}
						}
					}
				}
			}
			sheetModel.setHorizontalAreaBreaks(spans);
			return command;
		}
		else {
			// Manual breaks in the deleted rows are dropped and later ones move up by changeRow;
			// one that would land at 0 or below is dropped. Example: [10, 20] with rows 12..14
			// deleted give [10, 17].
			Vector breaks = sheetModel.getHorizontalBreaks();
			if (breaks != null) {
				for (int j = 0; j < breaks.size(); j++) {
					Integer page = (Integer)breaks.get(j);
					if (page >= startChangeRow) {
						if (page <= endChangeRow) {
							breaks.removeElementAt(j);
							j--;
						} else {
							Integer sum = page - changeRow;
							if (sum > 0) {
								breaks.set(j, sum);
							} else {
								breaks.removeElementAt(j);
								j--;
							}
						}
					}
				}
				sheetModel.setHorizontalBreaks(breaks);
			} else {
				return command;
			}
		}
		return command;
	}
	
	// draws a white underlay first so the dashed line stays visible on any fill
	private static void drawStrokeLine(Graphics2D g, Color c, BasicStroke basic, 
			int x1, int y1, int x2, int y2){
		// The white pass goes first so the gaps between dashes show white; stroke and color are
		// left changed for paintBreaks to restore.
		g.setStroke(solidStroke);
		g.setColor(Color.white);
		g.drawLine(x1, y1, x2, y2);
		g.setStroke(basic);
		g.setColor(c);
		g.drawLine(x1, y1, x2, y2);
	}

	
	/**
	 * Draws the break lines for the pane selected by option, over the visible cells startR..endR
	 * and startC..endC, and only when the sheet shows page breaks. Manual and area breaks use the
	 * long dash, automatic breaks the short dash, in the gridline color or black.
	 */
	public static void paintBreaks(SheetView sheetView, final Graphics g, 
			final int startR, final int startC, final int endR, final int endC,
			final int option) {
		SheetModel2 sheetModel = sheetView.getEditTarget();
		if (!sheetModel.isShowPageBreaks())
			return;
		Graphics2D g2 = (Graphics2D) g;

		boolean toRTL = sheetView.isMirrored();
		AffineTransform t = g2.getTransform();
		// In a mirrored view the mirror transform is applied for drawing and the saved transform
		// is put back on each exit.
		if (toRTL) {
			g2.transform(sheetView.getMirrorTransform());
		}
		Rectangle rect = g2.getClipBounds();
		int startX = sheetView.getPaneLeft(option);
		int startY = sheetView.getPaneTop(option);
		int endX = sheetView.getPaneRight(option);
		int endY = sheetView.getPaneBottom(option);
		// Pane bounds are inclusive, hence the +1: a pane from x 10 to 209 is 200 wide. A pane
		// outside the clip returns early.
		if (!rect.intersects(startX, startY, endX + 1 - startX, endY + 1 - startY)) {
			if (toRTL) g2.setTransform(t);
			return;
		}
		g2.clipRect(startX, startY, endX + 1 - startX, endY + 1 - startY);
		Color oldColor = g2.getColor();
		Stroke oldStroke = g2.getStroke();
		Color fontColor;
		if (sheetModel.getGridlineColor() != null) {
			fontColor = sheetModel.getGridlineColor();
		} else {
			fontColor = Color.black;
		}

		// each range is {startRow, endRow, startCol, endCol}
		int[][] ranges;
		int[] clipLeft;
		int[] clipRight;
		int[] clipTop;
		int[] clipBottom;
		boolean[] rowLinesVisible;
		boolean[] colLinesVisible;
		String ranges2 = sheetModel.getPageSetup().getSheetName();
		// With print areas, each area's edges become screen positions one pixel before the cell:
		// column positions come from computeRowScreenY and row positions from
		// computeColumnScreenX. Edges are clamped to the pane, and an edge is drawn only when its
		// index is among the visible cells and the area's extent reaches the pane.
		if (ranges2 != null && ranges2.length() > 0) {
			CellAddress[] cr = PrintNames.getPrintAreaRanges(sheetModel.getSheet(),
					sheetModel);
			int length = 0;
			if (cr != null) {
				length = cr.length;
			}
			ranges = new int[length][4];
			clipLeft = new int[length];
			clipRight = new int[length];
			clipTop = new int[length];
			clipBottom = new int[length];
			rowLinesVisible = new boolean[length];
			colLinesVisible = new boolean[length];
			for (int k = 0; k < length; k++) {
				ranges[k][0] = cr[k].getStartRow();
				ranges[k][1] = cr[k].getEndRow();
				ranges[k][2] = cr[k].getStartColumn();
				ranges[k][3] = cr[k].getEndColumn();
				int[] colStartX = new int[length];
				colStartX[k] = sheetView.computeRowScreenY(option, ranges[k][2], false) - 1;
				int[] rowStartY = new int[length];
				rowStartY[k] = sheetView.computeColumnScreenX(option, ranges[k][0], false) - 1;
				int[] colEndX = new int[length];
				int[] rowEndY = new int[cr.length];
				// An end beyond DoorsConfig.maxCellIndex, or a row end beyond maxCellMask, takes
				// the view size from getRowSize instead of a computed position.
				if (ranges[k][3] > DoorsConfig.maxCellIndex) {
					colEndX[k] = sheetView.getRowSize(0) - 1;
				} else {
					colEndX[k] = sheetView.computeRowScreenY(option, ranges[k][3] + 1,
							false) - 1;
				}
				if (ranges[k][1] > DoorsConfig.maxCellMask) {
					rowEndY[k] = sheetView.getRowSize(1) - 1;
				} else {
					rowEndY[k] = sheetView.computeColumnScreenX(option, ranges[k][1] + 1,
							false) - 1;
				}
				clipLeft[k] = Math.max(startX, colStartX[k]);
				clipRight[k] = Math.min(endX, colEndX[k]);
				clipTop[k] = Math.max(startY, rowStartY[k]);
				clipBottom[k] = Math.min(endY, rowEndY[k]);
				rowLinesVisible[k] = endX >= colStartX[k] && endX <= colEndX[k]
						|| colEndX[k] >= startX && colEndX[k] <= endX;
				colLinesVisible[k] = endY >= rowStartY[k] && endY <= rowEndY[k]
						|| rowEndY[k] >= startY && rowEndY[k] <= endY;
				if (ranges[k][0] >= startR && ranges[k][0] <= endR
						&& rowLinesVisible[k]) {
					drawStrokeLine(g2, fontColor, longDashStroke, 
							clipLeft[k], rowStartY[k], clipRight[k], rowStartY[k]);
				}
				if (ranges[k][2] >= startC && ranges[k][2] <= endC
						&& colLinesVisible[k]) {
					drawStrokeLine(g2, fontColor, longDashStroke, 
							colStartX[k], clipTop[k], colStartX[k], clipBottom[k]);
				}
				if (ranges[k][1] <= endR && ranges[k][1] >= startR
						&& rowLinesVisible[k]) {
					drawStrokeLine(g2, fontColor, longDashStroke, 
							clipLeft[k], rowEndY[k], clipRight[k], rowEndY[k]);
				}
				if (ranges[k][3] <= endC && ranges[k][3] >= startC
						&& colLinesVisible[k]) {
					drawStrokeLine(g2, fontColor, longDashStroke, 
							colEndX[k], clipTop[k], colEndX[k], clipBottom[k]);
				}
			}
		} else {
			// Without print areas a single range is the visible cells and its clip is the whole
			// pane; the two visibility arrays are the same object, with its one flag set.
			clipLeft = new int[1];
			clipRight = new int[1];
			clipTop = new int[1];
			clipBottom = new int[1];
			clipLeft[0] = startX;
			clipTop[0] = startY;
			clipRight[0] = endX;
			clipBottom[0] = endY;
			rowLinesVisible = colLinesVisible = new boolean[1];
			colLinesVisible[0] = true;
			rowLinesVisible[0] = true;
			ranges = new int[1][4];
			ranges[0][0] = startR;
			ranges[0][1] = endR;
			ranges[0][2] = startC;
			ranges[0][3] = endC;
		}
		for (int j = 0; j < ranges.length; j++) {
			int num = 0;
			if (ranges2 != null && ranges2.length() > 0) {
				Vector spans = sheetModel.getVerticalAreaBreaks();
				if (spans != null) {
					num = spans.size();
				}
				// Vertical area breaks are drawn when their column lies in the range's columns and
				// their row span overlaps its rows.
				for (int k = 0; k < num; k++) {
					if (((int[])spans.elementAt(k))[0] >= ranges[j][2]
							&& ((int[])spans.elementAt(k))[0] <= ranges[j][3]
							&& ((int[])spans.elementAt(k))[2] >= ranges[j][0]
							&& ((int[])spans.elementAt(k))[1] <= ranges[j][1]
							&& colLinesVisible[j]) {
						int pos = sheetView.computeRowScreenY(option, 
								((int[])spans.elementAt(k))[0], false) - 1;
						drawStrokeLine(g2, fontColor, longDashStroke, 
								pos, clipTop[j], pos, clipBottom[j]);
					}
				}
			} else {
				// Manual vertical breaks are copied to an array and scanned in order; those before
				// startC are skipped and the scan stops at the first beyond endC, which relies on
				// the vector being ascending.
				Vector colSet = sheetModel.getVerticalBreaks();
				if (colSet != null) {
					int length = colSet.size();
					if (length > 0) {
						Integer[] columns = new Integer[length];
						colSet.copyInto(columns);
						for (int k = 0; k < length; k++) {
							int colInt = columns[k];
							if (colInt < startC)
								continue;
							else if (colInt > endC) {
								break;
							}
							if (colLinesVisible[j]) {
								int x = sheetView.computeRowScreenY(option, colInt, false) - 1;
								drawStrokeLine(g2, fontColor, longDashStroke, 
										x, clipTop[j], x, clipBottom[j]);
							}
						}
					}
				}
			}
			// Horizontal area breaks and manual horizontal breaks follow the same rules with rows
			// and columns swapped.
			if (ranges2 != null && ranges2.length() > 0) {
				Vector spans = sheetModel.getHorizontalAreaBreaks();
				int length = 0;
				if (spans != null) {
					length = spans.size();
				}
				for (int k = 0; k < length; k++) {
					if (((int[])spans.elementAt(k))[0] >= ranges[j][0]
							&& ((int[])spans.elementAt(k))[0] <= ranges[j][1]
							&& ((int[])spans.elementAt(k))[2] >= ranges[j][2]
							&& ((int[])spans.elementAt(k))[1] <= ranges[j][3]
							&& rowLinesVisible[j]) {
						int y = sheetView.computeColumnScreenX(option, 
								((int[])spans.elementAt(k))[0], false) - 1;
						drawStrokeLine(g2, fontColor, longDashStroke, 
								clipLeft[j], y, clipRight[j], y);
					}
				}
			} else {
				Vector rowSet = sheetModel.getHorizontalBreaks();
				if (rowSet != null) {
					int length = rowSet.size();
					if (length > 0) {
						Integer[] rows = new Integer[length];
						rowSet.copyInto(rows);
						for (int k = 0; k < length; k++) {
							int rowInt = rows[k];
							if (rowInt < startR)
								continue;
							else if (rowInt > endR) {
								break;
							}
							if (rowLinesVisible[j]) {
								int y = sheetView.computeColumnScreenX(option, rowInt, false) - 1;
								drawStrokeLine(g2, fontColor, longDashStroke,
										clipLeft[j], y, clipRight[j], y);
							}
						}
					}
				}
			}
			// Per-area automatic breaks are used only when their list has one entry per drawn
			// range; otherwise the sheet-wide automatic breaks are drawn.
			Vector rowBreaks;
			if (ranges2 == null
					|| ranges2.length() <= 0
					|| sheetModel.getAutoVerticalAreaBreaks() == null
					|| sheetModel.getAutoVerticalAreaBreaks()
							.size() != ranges.length) {
				rowBreaks = sheetModel.getAutoVerticalBreaks();
			} else {
				rowBreaks = (Vector) sheetModel.getAutoVerticalAreaBreaks()
						.get(j);
			}
			if (rowBreaks != null) {
				int length = rowBreaks.size();
				if (length > 0) {
					Integer[] rows = new Integer[length];
					rowBreaks.copyInto(rows);
					for (int k = 0; k < length; k++) {
						int rowInt = rows[k];
						if (rowInt < startC)
							continue;
						else if (rowInt > endC) {
							break;
						}
						if (colLinesVisible[j]) {
							int x = sheetView.computeRowScreenY(option, rowInt, false) - 1;
							drawStrokeLine(g2, fontColor, dashStroke,
									x, clipTop[j], x, clipBottom[j]);
						}
					}
				}
			}
			// Same choice for the automatic horizontal breaks.
			Vector footBreak;
			if (ranges2 == null
					|| ranges2.length() <= 0
					|| sheetModel.getAutoHorizontalAreaBreaks() == null
					|| sheetModel.getAutoHorizontalAreaBreaks()
							.size() != ranges.length) {
				footBreak = sheetModel.getAutoHorizontalBreaks();
			} else {
				footBreak = (Vector) sheetModel.getAutoHorizontalAreaBreaks()
						.get(j);
			}
			if (footBreak != null) {
				int length = footBreak.size();
				if (length > 0) {
					Integer[] columns = new Integer[length];
					footBreak.copyInto(columns);
					for (int k = 0; k < length; k++) {
						int colInt = columns[k];
						if (colInt < startR)
							continue;
						else if (colInt > endR) {
							break;
						}
						if (rowLinesVisible[j]) {
							int y = sheetView.computeColumnScreenX(option, colInt, false) - 1;
							drawStrokeLine(g2, fontColor, dashStroke,
									clipLeft[j], y, clipRight[j], y);
						}
					}
				}
			}
		}
		// Restores stroke, color, clip and transform so later painting starts from the caller's
		// state.
		g2.setStroke(oldStroke);
		g2.setColor(oldColor);
		g2.setClip(rect);
		if (toRTL) {
			g2.setTransform(t);
		}
	}

	/**
	 * Sets controller attribute 105 to 2 after an add and to 0 after a removal.
	 */
	private void setBreakMode(SheetModel2 sheetModel,
			boolean isAddModel) {
		sheetModel.getParent().getController()
				.getAttributes().setAttribute(105, isAddModel ? 2 : 0);
	}

	/**
	 * Adds a horizontal break at rowIndex and a vertical one at colIndex; each is skipped on its
	 * own when its index is 0 or already a break.
	 */
	@Override
	public void addBreakAt(int rowIndex, int colIndex) {
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
		addColBreak();
		addRowBreak();
	}

	/**
	 * Stores rowIndex and clears colIndex before adding only the horizontal break.
	 */
	@Override
	public void addColBreakAt(int rowIndex) {
		this.rowIndex = rowIndex;
		colIndex = 0;
		addColBreak();
	}

	/**
	 * Stores colIndex and clears rowIndex before adding only the vertical break.
	 */
	@Override
	public void addRowBreakAt(int colIndex) {
		this.colIndex = colIndex;
		rowIndex = 0;
		addRowBreak();
	}

	/**
	 * Removes both breaks at the cell; the extra dirty mark runs even when neither break existed,
	 * since the remove methods refresh only when they removed something.
	 */
	@Override
	public void removeBreakAt(int rowIndex, int colIndex) {
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
		removeRowBreak();
		removeColBreak();
		sheetModel.markDirty(1073741824L);
	}

	/**
	 * Removes the horizontal break at rowIndex and marks the model dirty either way.
	 */
	@Override
	public void removeColBreakAt(int rowIndex) {
		this.rowIndex = rowIndex;
		this.colIndex = 0;
		removeColBreak();
		sheetModel.markDirty(1073741824L);
	}

	/**
	 * Removes the vertical break at colIndex and marks the model dirty either way.
	 */
	@Override
	public void removeRowBreakAt(int colIndex) {
		this.colIndex = colIndex;
		rowIndex = 0;
		removeRowBreak();
		sheetModel.markDirty(1073741824L);
	}

	/**
	 * Empties every break list the editor uses, manual, automatic, area, automatic area and area
	 * page starts, marks the model dirty and reports true.
	 */
	@Override
	public boolean clearBreaks() {
		resetRowBreaks();
		sheetModel.setAutoVerticalBreaks(new Vector());
		resetColBreaks();
		sheetModel.setAutoHorizontalBreaks(new Vector());
		sheetModel.setVerticalAreaBreaks(new Vector());
		sheetModel.setHorizontalAreaBreaks(new Vector());
		sheetModel.setAutoVerticalAreaBreaks(new Vector());
		sheetModel.setAutoHorizontalAreaBreaks(new Vector());
		sheetModel.setVerticalAreaPageStarts(new Vector());
		sheetModel.setHorizontalAreaPageStarts(new Vector());
		sheetModel.markDirty(1073741824L);
		return true;
	}
	/**
	 * Same clearing, but a ClearBreaksCommand is built on the model first and returned; an
	 * unlocked setup also gets its scale reset to 100.
	 */
	public ActionList clearAll() {
		ActionList actionList = new ClearBreaksCommand(sheetModel);
		resetRowBreaks();
		sheetModel.setAutoVerticalBreaks(new Vector());
		resetColBreaks();
		sheetModel.setAutoHorizontalBreaks(new Vector());
		sheetModel.setVerticalAreaBreaks(new Vector());
		sheetModel.setHorizontalAreaBreaks(new Vector());
		sheetModel.setAutoVerticalAreaBreaks(new Vector());
		sheetModel.setAutoHorizontalAreaBreaks(new Vector());
		sheetModel.setVerticalAreaPageStarts(new Vector());
		sheetModel.setHorizontalAreaPageStarts(new Vector());
		if(!sheetModel.getPageSetup().isLocked()){
			sheetModel.getPageSetup().setScale(100);
		}
		sheetModel.markDirty(1073741824L);
		return actionList;
	}
	
	/**
	 * Computes breaks separately for each print area: columns are filled into pages across, then
	 * rows down, storing page starts and inner automatic breaks per area. Afterwards it sets the
	 * page count and makes the print bounds the box around all areas.
	 */
	private void refreshBreakRanges(String ranges) {
		// Same refresh of the cached drawn bounds as in updateLayout.
		int[] draw = sheetModel.getPageSetup().getColumnIndexes();
		if (draw == null
				|| !SheetFormulaUtil.isPrinting()
				|| sheetModel.getPageSetup().isContentChanged()
				|| sheetModel.getPageSetup().isDirty()
				|| draw[0] <= 0 && draw[1] <= 0) {
			int[] bounds = RangeBounds.getDrawBounds(sheetModel);
			sheetModel.getPageSetup().setColumnIndexes(bounds);
			sheetModel.getPageSetup().setDirty(false);
		}
		sheetModel.setPrintAreaDefined(true);
		CellAddress[] cell = PrintNames.getPrintAreaRanges(sheetModel.getSheet(),
				sheetModel);
		int numPrintAreas = 0;
		if (cell != null) {
			numPrintAreas = cell.length;
		}
		Vector pageRowsTemp = new Vector(numPrintAreas);
		Vector pageRowsDimension = new Vector(numPrintAreas);
		Vector pageColsTemp = new Vector(numPrintAreas);
		Vector pageColsDimension = new Vector(numPrintAreas);
		int numPages = 0;
		int rowBegin = -1;
		int rowEnd = -1;
		int colBegin = -1;
		int colEnd = -1;
		for (int j = 0; j < numPrintAreas; j++) {
			// Per-area locals: startR is the exclusive end column, startC the start column, endR
			// the exclusive end row and endC the start row.
			int startR = cell[j].getEndColumn() + 1;
			int startC = cell[j].getStartColumn();
			int endR = cell[j].getEndRow() + 1;
			int endC = cell[j].getStartRow();
			// The first area seeds the bounding box and later ones widen it; rowBegin and rowEnd
			// track rows, colBegin and colEnd columns.
			if (j == 0) {
				rowBegin = endC;
				colBegin = startC;
				rowEnd = endR;
				colEnd = startR;
			} else {
				rowBegin = rowBegin > endC ? endC : rowBegin;
				colBegin = colBegin > startC ? startC : colBegin;
				rowEnd = rowEnd < endR ? endR : rowEnd;
				colEnd = colEnd < startR ? startR : colEnd;
			}
			// An area spanning columns 0..16383 ends instead at the column
			// RangeBounds.getColSpanEnd gives for its rows.
			if (cell[j].getEndColumn() == 16383
					&& cell[j].getStartColumn() == 0) {
				startR = RangeBounds.getColSpanEnd(sheetModel, cell[j]
						.getStartRow(), cell[j].getEndRow());
			}
			Vector rowSet = new Vector();
			// Unless locked with getColorDepth not -1, vertical area breaks strictly inside the
			// area's columns whose row span overlaps its rows become segment ends.
			if (!pageSetup.isLocked() || pageSetup.getColorDepth() == -1) {
				Vector spans = sheetModel.getVerticalAreaBreaks();
				int length = 0;
				if (spans != null) {
					length = spans.size();
				}
				for (int k = 0; k < length; k++) {
					int col = ((int[])spans.get(k))[0];
					int colBeg = ((int[])spans.get(k))[1];
					int colEd = ((int[])spans.get(k))[2];
					if (colBeg < endR && colEd >= cell[j].getStartRow()
							&& col < startR
							&& col > cell[j].getStartColumn()) {
						rowSet.add(Integer.valueOf(col));
					}
				}
			}
			rowSet.add(Integer.valueOf(startR));
			Vector rowBreaks = new Vector(60, 10);
			Vector rowBreaksTemp = new Vector(60, 10);
			double HEIGHT_LIMIT = 0d;
			boolean fit = true;
			Collections.sort(rowSet);
			float[] adjust = getRowFontAdjust(sheetModel);
			int length = rowSet.size();
			for (int k = 0; k < length; k++) {
				int pageBreak = (Integer)rowSet.get(k);
				// Filling works as in computeRowBreaks. rowBreaksTemp keeps only breaks before a
				// segment end, while rowBreaks also keeps segment ends and gets the area's start
				// column, so it lists every page start plus the end. Example: columns 0..9 with a
				// fill break at 5 give rowBreaks [0, 5, 10] and rowBreaksTemp [5].
				while (startC < pageBreak) {
					if (fit) {
						HEIGHT_LIMIT = 
							sumRowsBefore(startC, startCol, 
									endCol) + adjust[0] / adjust[1];
						if (startC > endCol 
								|| HEIGHT_LIMIT < 0) fit = false;
					}
					double sumHeight = rowHeightScaled(startC);
					if (sumHeight >= HEIGHT_LIMIT) {
						startC += 1;
					} else {
						while ((int)(10 * sumHeight) / 10f <= HEIGHT_LIMIT 
								&& startC < pageBreak) {
							startC += 1;
							sumHeight += rowHeightScaled(startC);
						}
					}
					if (startC < pageBreak) {
						rowBreaksTemp.add(ColorUtil.box(startC));
					}
					if (startC <= pageBreak) {
						rowBreaks.add(ColorUtil.box(startC));
					}
				}
				startC = pageBreak;
			}
			if (!rowBreaks.contains(cell[j].getStartColumn()) && startR >= 0) {
				rowBreaks.add(Integer.valueOf(cell[j].getStartColumn()));
			}
			rowBreaks.trimToSize();
			Collections.sort(rowBreaks);
			pageRowsTemp.add(rowBreaks);
			rowBreaksTemp.trimToSize();
			Collections.sort(rowBreaksTemp);
			pageRowsDimension.add(rowBreaksTemp);
			// An area spanning rows 0..1048575 ends instead at the row RangeBounds.getRowSpanEnd
			// gives for its columns.
			if(cell[j].getEndRow() == 1048575
					&& cell[j].getStartRow() == 0){
				endR = RangeBounds.getRowSpanEnd(sheetModel,
						cell[j].getStartColumn(), cell[j].getEndColumn());
			}
			Vector colSet = new Vector();
			// Unless locked with getSheetCount not -1, horizontal area breaks inside the area's
			// rows whose column span overlaps its columns become segment ends.
			if (!pageSetup.isLocked() || pageSetup.getSheetCount() == -1) {
				Vector spans = sheetModel.getHorizontalAreaBreaks();
				int length2 = 0;
				if (spans != null) {
					length2 = spans.size();
				}
				for (int k = 0; k < length2; k++) {
					int col = ((int[])spans.get(k))[0];
					int colBegV = ((int[])spans.get(k))[1];
					int colEndV = ((int[])spans.get(k))[2];
					if (colBegV <= startR
							&& colEndV >= cell[j].getStartColumn() && col < endR
							&& col > cell[j].getStartRow()) {
						colSet.add(Integer.valueOf(col));
					}
				}
			}
			colSet.add(Integer.valueOf(endR));
			boolean fitCols = true;
			Vector columnBreaks = new Vector(60, 10);
			Vector columnBreaksTemp = new Vector(60, 10);
			double WIDTH_LIMIT = 0d;
			adjust = getColFontAdjust(sheetModel);
			Collections.sort(colSet);
			int length3 = colSet.size();
			for (int k = 0; k < length3; k++) {
				int pageBreak = (Integer)colSet.get(k);
				// Row filling mirrors computeColBreaks, including row format ratios, producing
				// columnBreaks with page starts and end and columnBreaksTemp with inner breaks
				// only.
				while (endC < pageBreak) {
					if (fitCols) {
						WIDTH_LIMIT = 
							sumColsBefore(endC, startRow, 
									endRow) + adjust[0] / adjust[1];
						if (endC > endRow 
								|| WIDTH_LIMIT < 0) fitCols = false;
					}
					double sumWidth = 0;
					SheetNumber sheetNumber = sheetModel.getRowFormat(endC);
					if(sheetNumber != null && !(sheetNumber.getRatio() == -1.0F)){
						sumWidth = sheetModel.isRowHidden(endC) 
								? 0F : sheetNumber.getRatio() * DlgUtility.POINT_TO_PIXEL * zoom;
					} else {
						sumWidth = colWidthScaled(endC);
					}
					if (sumWidth >= WIDTH_LIMIT) {
						endC += 1;
					} else {
						while (endC < pageBreak 
								&& sumWidth <= WIDTH_LIMIT) {
							endC += 1;
							SheetNumber ratioStatement = 
								sheetModel.getRowFormat(endC);
							if(ratioStatement != null && !(ratioStatement.getRatio() == -1.0F)){
								sumWidth += sheetModel.isRowHidden(endC) ? 0F
										: ratioStatement.getRatio() * DlgUtility.POINT_TO_PIXEL * zoom;
							} else {
								sumWidth += colWidthScaled(endC);
							}
						}
					}
					if (endC < pageBreak) {
						columnBreaksTemp.add(ColorUtil.box(endC));
					}
					if (endC <= pageBreak) {
						columnBreaks.add(ColorUtil.box(endC));
					}
				}
				endC = pageBreak;
			}
			if (!columnBreaks.contains(cell[j].getStartRow()) && endR >= 0) {
				columnBreaks.add(Integer.valueOf(cell[j].getStartRow()));
			}
			columnBreaks.trimToSize();
			Collections.sort(columnBreaks);
			pageColsTemp.add(columnBreaks);
			columnBreaksTemp.trimToSize();
			Collections.sort(columnBreaksTemp);
			pageColsDimension.add(columnBreaksTemp);
			int rowEnd2 = rowBreaks.size();
			int colEnd2 = columnBreaks.size();
			// Pages for an area are (starts across − 1) × (starts down − 1), a list of one
			// counting as one. Example: [0, 5, 10] and [0, 40] give 2 × 1 = 2 pages.
			numPages = numPages 
				+ (rowEnd2 > 1 ? rowEnd2 - 1 : rowEnd2) 
					* (colEnd2 > 1 ? colEnd2 - 1 : colEnd2);
		}
		// Page starts and automatic breaks are stored as lists with one entry per area in area
		// order, which paintBreaks and the span moves index by area.
		sheetModel.setVerticalAreaPageStarts(pageRowsTemp);
		sheetModel.setHorizontalAreaPageStarts(pageColsTemp);
		sheetModel.setAutoVerticalAreaBreaks(pageRowsDimension);
		sheetModel.setAutoHorizontalAreaBreaks(pageColsDimension);
		sheetModel.setPageCount(numPages);
		sheetModel.setPrintStartRow(rowBegin);
		sheetModel.setPrintStartCol(colBegin);
		sheetModel.setPrintEndRow(rowEnd);
		sheetModel.setPrintEndCol(colEnd);
	}
	
	// widens area breaks crossing the given range so they cover every overlapping print area
	private void expandSpans(CellAddress range, 
			CellAddress printRange, boolean expand){
		// For each vertical area break whose column lies inside the range's columns (start
		// excluded) and whose rows overlap the range, the rows widen to cover the range, then keep
		// widening over any print area holding that column and overlapping the span, the scan
		// restarting after each growth. Horizontal area breaks get the same with rows and columns
		// swapped, and entries change in place. Example: span 5..8 with a range on rows 0..20
		// becomes 0..20, and an area on rows 18..30 holding the column makes it 0..30.
		int enlargeRow = printRange.getStartRow();
		int enlargeCol = printRange.getStartColumn();
		int oldRow = printRange.getEndRow();
		int oldCol = printRange.getEndColumn();
		CellAddress[] cell = PrintNames.getPrintAreaRanges(
				sheetModel.getSheet(), sheetModel);
		int numPrintAreas = 0;
		if(cell != null){
			numPrintAreas = cell.length;
		}
		int length = 0;
		Vector colSpans = sheetModel.getVerticalAreaBreaks();
		if(colSpans != null){
			length = colSpans.size();
		}
		for(int i = 0; i < length; i++){
			int breakNum = ((int[])colSpans.get(i))[0];
			int colBeg = ((int[])colSpans.get(i))[1];
			int colEnd = ((int[])colSpans.get(i))[2];
			if(enlargeCol < breakNum && breakNum <= oldCol
					&& colEnd >= enlargeRow
					&& colBeg <= oldRow){
				int beg = Math.min(enlargeRow, colBeg);
				int end = Math.max(oldRow, colEnd);
				if(beg != colBeg || end != colEnd){
					int k = 0;
					while(k < numPrintAreas){
						boolean done = false;
						if(cell[k].getStartColumn() < breakNum
								&& breakNum <= cell[k].getEndColumn()
								&& cell[k].getStartRow() <= end
								&& cell[k].getEndRow() >= beg){
							if(cell[k].getStartRow() < beg){
								beg = cell[k].getStartRow();
								done = true;
							}
							if(cell[k].getEndRow() > end){
								end = cell[k].getEndRow();
								done = true;
							}
						}
						if(done){
							k = 0;
							continue;
						}
						k++;
					}
				}
				((int[])colSpans.elementAt(i))[1] = beg;
				((int[])colSpans.elementAt(i))[2] = end;
			}
		}
		length = 0;
		Vector rowSpans = sheetModel.getHorizontalAreaBreaks();
		if(rowSpans != null){
			length = rowSpans.size();
		}
		for(int i = 0; i < length; i++){
			int breakNum = ((int[])rowSpans.get(i))[0];
			int colBeg = ((int[])rowSpans.get(i))[1];
			int colEnd = ((int[])rowSpans.get(i))[2];
			if(enlargeRow < breakNum && breakNum <= oldRow
					&& colEnd >= enlargeCol
					&& colBeg <= oldCol){
				int beg = Math.min(enlargeCol, colBeg);
				int end = Math.max(oldCol, colEnd);
				if(beg != colBeg || end != colEnd){
					int k = 0;
					while(k < numPrintAreas){
						boolean done = false;
						if(cell[k].getStartRow() < breakNum
								&& breakNum <= cell[k].getEndRow()
								&& cell[k].getStartColumn() <= end
								&& cell[k].getEndColumn() >= beg){
							if(cell[k].getStartColumn() < beg){
								beg = cell[k].getStartColumn();
								done = true;
							}
							if(cell[k].getEndColumn() > end){
								end = cell[k].getEndColumn();
								done = true;
							}
						}
						if(done){
							k = 0;
							continue;
						}
						k++;
					}
				}
				((int[])rowSpans.elementAt(i))[1] = beg;
				((int[])rowSpans.elementAt(i))[2] = end;
			}
		}
	}

	/**
	 * Moves one edge of print area oldRangeIndex to endR or endC, rebuilds the print-area string
	 * and refreshes. It returns at once when start and end coincide in both coordinates, when no
	 * edge flag is set, or when the index has no area.
	 */
	public void applyRangeMove(int startR, int endR, int startC, int endC, 
									final boolean expandRight, final boolean expandLeft,
									final boolean expandDown, final boolean expandUp,
									int oldRangeIndex){
		if((startC == endC && startR == endR) ||
				(!expandRight && !expandLeft && !expandDown && !expandUp)) return;
		CellAddress[] cr = PrintNames.getPrintAreaRanges(
				sheetModel.getSheet(), sheetModel);
		if(cr == null || oldRangeIndex >= cr.length) return;
		int beginRow = cr[oldRangeIndex].getStartRow();
		int endRow = cr[oldRangeIndex].getEndRow();
		int beginCol = cr[oldRangeIndex].getStartColumn();
		int endCol = cr[oldRangeIndex].getEndColumn();
		// an edge dragged past the opposite edge drops the area
		int indexChange = -1;
		// expandRight sets the start column to endC and expandLeft sets the end column to endC -
		// 1; rows follow the same pattern with expandDown and expandUp.
		if(expandRight && endC > endCol
				|| expandLeft && endC <= beginCol){
			indexChange = oldRangeIndex;
		} else if(expandRight){
			cr[oldRangeIndex].setStartColumn(endC);
		} else if(expandLeft){
			cr[oldRangeIndex].setEndColumn(endC - 1);
		}
		if(expandDown && endR > endRow
				|| expandUp && endR <= beginRow){
			indexChange = oldRangeIndex;
		} else if(expandDown){
			cr[oldRangeIndex].setStartRow(endR);
		} else if(expandUp){
			cr[oldRangeIndex].setEndRow(endR - 1);
		}
		// Area breaks are widened to the changed area, then the string is rebuilt from every area
		// except a dropped one, joined by ArgSeparator, in A1 or AddressFormat form as in
		// updateRangeText.
		sheetModel.setPrintAreaDefined(true);
		expandSpans(cr[oldRangeIndex], cr[oldRangeIndex], true);		
		String paStr = "";
		int length = cr.length;
		for(int i = 0; i < length; i++){
			if(i != indexChange){
				if(!SheetFormulaUtil.isEnabled()){
					paStr += SheetUtils.getA1Reference(
						cr[i].getStartRow(), cr[i].getStartColumn(), cr[i].getEndRow(), cr[i].getEndColumn());
				} else {
					paStr += AddressFormat.format(
						cr[i].getStartRow(), cr[i].getStartColumn(), cr[i].getEndRow(), cr[i].getEndColumn());
				}
				if(i != length - 1){
					paStr += String.valueOf(ArgSeparator.getSeparator());
				}
			}
		}
		pageSetup.setSheetName(paStr);
		// Locked with getColorDepth not -1 refits the scale, and zoom follows it.
		if(pageSetup.isLocked() && pageSetup.getColorDepth() != -1){
			pageSetup.setScale((int)(
					new SheetPageLayout().computeFitScale(pageSetup, sheetModel) * 100));
			zoom = (float)pageSetup.getScale() / 100f;
		}
		requestRefresh(true);
	}
	
	// grows the range over every other print area it overlaps, rows or columns only
	private int[] expandRange(int beg1, int col1, int beg2, 
			int col2, int index, boolean row){
		// Works on {row1, col1, row2, col2}. Any other print area (the one at index excluded) that
		// intersects the current rectangle is merged in one dimension only, rows when row is true
		// and columns otherwise. The merged area leaves the list and the scan restarts at 0
		// because growth can create new overlaps; the loop ends since each merge shortens the
		// list. Example: rows 9..10, columns 2..6 meeting an area on rows 0..20, columns 5..12,
		// with row false, give columns 2..12.
		int[] result = {beg1, col1, beg2, col2};
		CellAddress[] cr = PrintNames.getPrintAreaRanges(
				sheetModel.getSheet(), sheetModel);
		Vector rangeStack = new Vector();
		if(cr != null) {
			int length = cr.length;
			for(int i = 0; i < length; i++){
				if(i != index) rangeStack.add(Integer.valueOf(i));
			}
		}
		int i = 0;
		while(i < rangeStack.size()){
			int areaIndex = (Integer)rangeStack.elementAt(i);
			int enlargeRow = cr[areaIndex].getStartRow();
			int enlargeCol = cr[areaIndex].getStartColumn();
			int oldRow =  cr[areaIndex].getEndRow();
			int oldCol =  cr[areaIndex].getEndColumn();
			if(result[0] <= oldRow 
					&& result[2] >= enlargeRow
					&& result[1] <= oldCol
					&& result[3] >= enlargeCol){
				if(row){
					result[0] = Math.min(result[0], enlargeRow);
					result[2] = Math.max(result[2], oldRow);
				}else {
					result[1] = Math.min(result[1], enlargeCol);
					result[3] = Math.max(result[3], oldCol);
				}
				rangeStack.remove(i);
				i = 0;
				continue;
			}
			i++;
		}
		return result;
	}

}
