/*
 * Captures a block of cells from one sheet as a copy source, together with its row and column
 * layout, its merge regions and latched flags about the kinds of values inside. It is built either
 * from one rectangle (initialize) or from a grid of ranges, and the sheet is scanned once at that
 * point. Afterwards the cells are either snapshotted by loadCells or selectRange or read live,
 * always at offsets from the block origin. Other code drives the block through the integer codes
 * of fireEvent, handleFlag and callEvent. replaceRange moves the snapshot into a new document
 * before rebinding, and getClipText and buildCellLists turn the block into clipboard text and
 * per-row column lists.
 */
package app.sheet.paste;

import app.attrs.RowSpanElement;
import app.chart.data.ChartObject;
import app.bitset.RangeIterator;
import app.value.CellValue;
import app.dispatch.Handler2;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.props.ErrorValue;
import app.sheet.edit2.CellEditor2;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.view.SheetView;

import game.commonkit.CellPool;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.StyledCell;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Many SheetDocument getters here simply return fields, whatever their names say. For instance
 * getRowTotal returns left, getPageCount returns width and getLastRow returns visibleWidth, so
 * callers that read them through callEvent get the raw block geometry.
 */
public class CellBlock implements Cloneable, Serializable, Handler2,
		SheetDocument {
	/**
	 * Set from the title of the workbook's document, not from the sheet; overlaps compares it
	 * together with sheetId to decide whether two blocks share a source.
	 */
	public String sheetName;

	/**
	 * Live source sheet. It is transient, so a deserialized block has none until selectRange or
	 * replaceRange binds one, and the live-read fallbacks then return null, 0 or false.
	 */
	private transient SheetModel2 sheet;

	private transient SpreadsheetView workbook;

	private transient boolean protectedSheet;

	/**
	 * Index of the source sheet (getIndex); used to find the matching sheet again in another
	 * document through getObject or getSheetByIndex.
	 */
	public int sheetId;

	/** Type of the source sheet (getType(); 465537 and above a large-data sheet), kept with the block. */
	public int sheetType;

	private transient boolean detached;

	/**
	 * left holds the first row and top the first column of the block, both absolute and -1 until a
	 * range is assigned; isModified depends on left staying -1.
	 */
	public int left = -1;

	public int top = -1;

	/**
	 * width counts rows and height counts columns; e.g. rows 5..7 and columns 2..3 give width 3
	 * and height 2.
	 */
	public int width = -1;

	public int height = -1;

	/**
	 * Size that is actually snapshotted and used for the layout arrays: width and height clipped
	 * to the sheet's content and raised to at least 1 by computeVisibleSize; the grid constructor
	 * sets them equal to width and height.
	 */
	int visibleWidth = -1;

	int visibleHeight = -1;

	int[] cellOffsets;

	private int[] extraData;

	/**
	 * Number of ranges in a grid block: grid rows times grid columns.
	 */
	private int cellCount;

	/**
	 * Latched true when a scanned value is a DataSeries; checkConflicts and formatLabel then
	 * answer w10505 for flag bit 0x20.
	 */
	private boolean hasNotes;

	private boolean multiSheet;

	/**
	 * Latched true by a ChartObject value; read back through isHidden and isSelected.
	 */
	private boolean hasFormulas;

	/**
	 * Latched true by a StyledCell that CellEditor2.isSpecialCell accepts; exposed through
	 * isPrintable.
	 */
	private boolean hasSpecialCells;

	/**
	 * True once any value is a String, Number, SheetStorage, Boolean, ErrorValue or
	 * RowSpanElement; exposed through isAutoCalc.
	 */
	private boolean hasValues;

	/**
	 * Stays -1 unless setActiveSheet stores another value. Any other value makes getClipItems
	 * return null, and it makes isModified true while left is still -1.
	 */
	int rowGroupIndex = -1;

	/**
	 * Only stored and returned, through setZoom and getZoom.
	 */
	int colGroupIndex = -1;

	private boolean suppressed;

	/**
	 * Handler2 links kept for setLinks and getLinks; transient, so they are not serialized.
	 */
	private transient Handler2[] children;

	/**
	 * Written by setSaved and read back by isLocked.
	 */
	private boolean dirty;

	/**
	 * Snapshot of cell objects indexed [row offset][column offset], visibleWidth by visibleHeight,
	 * and null until loadCells or selectRange fills it. While it exists, the accessors read from
	 * it instead of the sheet, and isGridLines reports true.
	 */
	private transient CellData[][] cells;

	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily by getRangeAt from the agent's document manager and reused afterwards.
	 */
	private transient Document2 dataBinder;

	protected boolean margin;

	/**
	 * Absolute ranges of the block: a single entry for one rectangle, or one entry per grid cell
	 * in row-major order for the grid constructor. getFormats hands out this same array.
	 */
	public CellRange[] ranges;

	/**
	 * Ranges passed to the grid constructor and kept as given; transient.
	 */
	public transient CellRange[] sourceRanges;

	/**
	 * One clip item for each entry of ranges, created in the same order.
	 */
	protected ClipItem[] clipItems;

	/**
	 * Filled on the first getClipItems call and returned unchanged on later calls.
	 */
	private ArrayList cellLists;

	/**
	 * Per-row and per-column attribute values (getRowValue, getColumnValue) captured by
	 * loadLayout; getColumnIndex uses them as style fallbacks, while row heights and column widths
	 * go to rowAttrs and colAttrs.
	 */
	private int[] rowSizes;

	private int[] colSizes;

	/**
	 * Sheet default attribute captured by loadLayout; it is the last fallback in getColumnIndex
	 * and is also what getClipboardSize returns.
	 */
	private int defaultAttr;

	private int[] rowAttrs;

	private int[] colAttrs;

	/**
	 * Hidden flags for each row and column of the visible area, captured by loadLayout; indices
	 * beyond these arrays read as not hidden.
	 */
	private boolean[] rowHidden;

	private boolean[] colHidden;

	/**
	 * Stored by setState and returned by getSheetIndex.
	 */
	private int state;

	/**
	 * The sheet's print-enabled setting at construction; returned by hasClipboard and by
	 * handleFlag code 5.
	 */
	private boolean printable;

	/**
	 * True for blocks built from a range grid. It switches getMergedRanges, buildCellLists and
	 * getClipText to their multi-range paths and lets setFormat store a range.
	 */
	private boolean initialized;

	/**
	 * The two-dimensional range grid exactly as the grid constructor received it.
	 */
	private CellRange[][] rangeGrid;

	/**
	 * These bit values equal the literals 0x1, 0x2 and 0x20 that checkFlags, checkConflicts and
	 * formatLabel test.
	 */
	private static final byte FLAG_VALIDATE = 0x1;

	private static final byte FLAG_LOCK = 0x2;

	private static final byte FLAG_NOTES = 0x20;

	/**
	 * Screen rectangle of the block's top-left cell, computed by loadBounds; stays null when no
	 * SheetView mediator is available.
	 */
	private transient Rectangle bounds;

	private float zoom;

	/**
	 * Range kept by setFormat, only for grid (initialized) blocks.
	 */
	private transient CellRange selectionRange;

	/**
	 * Leaves every position field at -1 and binds no sheet.
	 */
	public CellBlock() {
	}

	/**
	 * Records only the sheet identity and the print setting. left, top, width and height stay -1,
	 * so isModified turns true as soon as setActiveSheet stores a value other than -1.
	 */
	public CellBlock(SpreadsheetView workbook, SheetModel2 s) {
		this.sheetName = workbook.getDocument().getTitle();
		this.sheetId = s.getIndex();
		this.sheetType = s.getType();
		this.workbook = workbook;
		this.sheet = s;
		this.printable = s != null ? s.isPrintEnabled() : false;
	}

	/**
	 * Single-rectangle block: rows left..right and columns top..bottom, both inclusive, with
	 * showHidden passed as true.
	 */
	public CellBlock(SpreadsheetView workbook, SheetModel2 s, int left, int top,
			int right, int bottom) {
		initialize(workbook, s, left, top, right, bottom, true);
	}

	/**
	 * Builds a block from a rectangular grid of ranges, which needs at least one row and one
	 * column because ranges[0][0] and ranges[0].length are read at once. left and top come from
	 * the first range. width sums the row counts down the first grid column and height sums the
	 * column counts along the first grid row; e.g. grid rows spanning 3 and 4 rows and grid
	 * columns spanning 2 and 6 columns give width 7 and height 8.
	 */
	public CellBlock(AppContext2 agent, SpreadsheetView workbook, SheetModel2 s,
			CellRange[][] ranges, boolean showHidden, CellRange[] sourceRanges) {
		this.sheetName = workbook.getDocument().getTitle();
		this.sheetId = s.getIndex();
		this.sheetType = s.getType();
		this.workbook = workbook;
		this.sheet = s;
		this.multiSheet = workbook.getSheets().size() > 1;
		this.printable = s != null ? s.isPrintEnabled() : false;
		this.rangeGrid = ranges;
		this.sourceRanges = sourceRanges;
		// E.g. a 2x3 grid yields six ranges and six clip items.
		this.cellCount = ranges.length * ranges[0].length;
		this.initialized = true;
		this.ranges = new CellRange[this.cellCount];// 占用的区域，有很多个
		this.clipItems = new ClipItem[this.cellCount];
		int row = ranges.length;
		int col = ranges[0].length;
		this.left = ranges[0][0].getStartRow();//取第一个起始位置
		this.top = ranges[0][0].getStartColumn();
		this.width = 0;
		this.height = 0;
		for (int i = 0; i < row; i++) {
			this.width += ranges[i][0].getRowCount();
		}
		for (int i = 0; i < col; i++) {
			this.height += ranges[0][i].getColumnCount();
		}
		this.visibleWidth = this.width;
		this.visibleHeight = this.height;
		if (s != null) {
			int index = 0;
			int rowCount = s.getRowCount();
			int colCount = s.getColumnCount();
			for (int i = 0; i < row; i++) {
				for (int j = 0; j < col; j++) {
					CellRange range = ranges[i][j];
					int minRow = range.getStartRow();
					int minCol = range.getStartColumn();
					int maxRow = range.getEndRow();
					int maxCol = range.getEndColumn();
					this.ranges[index] = new CellRange(minRow, minCol, maxRow,
							maxCol);
					this.clipItems[(index++)] = ClipItemFactory.createClipItem(s.getSheet().getAppContext(),
							workbook, s, minRow, minCol, range.getRowCount(),
							range.getColumnCount(), showHidden);
					// Each scan is capped at the sheet's row and column counts but never ends
					// before the range starts, so a range lying wholly past the content still
					// checks its first cell.
					int lastRow = rowCount < maxRow ? rowCount : maxRow;
					int lastCol = colCount < maxCol ? colCount : maxCol;
					if (lastRow < minRow) {
						lastRow = minRow;
					}
					if (lastCol < minCol) {
						lastCol = minCol;
					}
					// Cells are visited from the bottom-right corner backwards. Each flag latches
					// on its first match and is never cleared.
					for (int r = lastRow; r >= minRow; r--) {
						for (int c = lastCol; c >= minCol; c--) {
							CellData cellData = s.getCellObject(
									r, c);
							if (cellData != null) {
								Object value = cellData.getValue();
								if ((!this.hasSpecialCells)
										&& ((cellData instanceof StyledCell))
										&& (CellEditor2.isSpecialCell(
												s, r, c))) {
									this.hasSpecialCells = true;
								}
								// A ChartObject value sets hasFormulas, and because of the else
								// branch that same value cannot also set hasNotes. Once
								// hasFormulas is set, every later value goes on to the DataSeries
								// test.
								if ((!this.hasFormulas)
										&& ((value instanceof ChartObject))) {
									this.hasFormulas = true;
								} else if ((!this.hasNotes)
										&& ((value instanceof DataSeries))) {
									this.hasNotes = true;
								}
								if (!this.hasValues) {
									this.hasValues = ((value instanceof String))
											|| ((value instanceof Number))
											|| ((value instanceof SheetStorage))
											|| ((value instanceof Boolean))
											|| ((value instanceof ErrorValue))
											|| (value instanceof RowSpanElement);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Snapshots the visible cells into cells, after loadLayout has captured the matching row and
	 * column data. It does nothing without a bound sheet and binder, with an empty visible size,
	 * or when visibleWidth is 1048576 or visibleHeight is 16384. Any Throwable, checked or not, is
	 * rethrown unchanged through sneakyThrow.
	 */
	private void loadCells() {
		try {
			if ((this.sheet != null) && (this.sheet.getBinder() != null)) {
				if (this.visibleWidth > 0) {
					if (this.visibleHeight > 0) {
						if ((this.visibleWidth != 1048576)
								&& (this.visibleHeight != 16384)) {
							loadLayout(null);
							DoorData dt = this.sheet.getDoorData();
							this.cells = new CellData[this.visibleWidth][this.visibleHeight];
							for (int i = 0; i < this.visibleWidth; i++) {
								for (int j = 0; j < this.visibleHeight; j++) {
									CellData cell = this.sheet
											.getCellObject(this.left + i, this.top + j);
									if (cell != null) {
										// A StyledCell that CellPool reports as not cacheable is
										// copied with copyTo inside the same DoorData, and a cell
										// whose value is a shared CellValue is cloned; every other
										// cell is stored by reference.
										if (((cell instanceof StyledCell))
												&& (!CellPool.isCacheable(cell))) {
											cell = (CellData) cell.copyTo(dt,
													-1, dt, -1, 0, false);
										} else {
											Object obj = cell.getValue();
											if (((obj instanceof CellValue))
													&& (((CellValue) obj).isShared())) {
												cell = (CellData) cell.clone();
											}
										}
										this.cells[i][j] = cell;
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Captures layout for the visible area: attribute values into rowSizes and colSizes, heights
	 * and widths into rowAttrs and colAttrs, hidden flags into rowHidden and colHidden. When
	 * sheets is non-null it also writes the default, row and column attributes onto the sheet with
	 * the same sheetId in sheets' active view, translated from this workbook's pool to that view's
	 * pool. That needs workbook set and the sheet present.
	 */
	private void loadLayout(Document2 sheets) {
		if ((this.sheet != null) && (this.sheet.getBinder() != null)) {
			this.rowSizes = new int[this.visibleWidth];
			this.colSizes = new int[this.visibleHeight];
			this.defaultAttr = this.sheet.getDefaultAttr();

			SpreadsheetView view0 = null;
			SheetModel2 s0 = null;
			if (sheets != null) {
				view0 = sheets.getActiveSheet();
				s0 = view0
						.getSheetByIndex(this.sheetId);
				s0.setDefaultAttr(AttrTable.translate(
						this.workbook.getAttrPool(), view0.getAttrPool(),
						268435484, this.defaultAttr, 0));
			}
			this.rowAttrs = new int[this.visibleWidth];
			this.colAttrs = new int[this.visibleHeight];
			this.rowHidden = new boolean[this.visibleWidth];
			this.colHidden = new boolean[this.visibleHeight];
			for (int i = 0; i < this.visibleWidth; i++) {
				// The absolute row is left + i; with a target document, the translated attribute
				// goes to the same absolute row of the target sheet.
				this.rowSizes[i] = this.sheet.getRowValue(this.left
						+ i);
				if (sheets != null) {
					s0.setRowAttr(this.left + i, AttrTable
							.translate(this.workbook.getAttrPool(), view0.getAttrPool(),
									268435484, this.rowSizes[i], 0));
				}
				this.rowAttrs[i] = this.sheet
						.getRowHeight(this.left + i);
				this.rowHidden[i] = this.sheet
						.isRowHidden(this.left + i);
			}
			for (int j = 0; j < this.visibleHeight; j++) {
				this.colSizes[j] = this.sheet.getColumnValue(this.top + j);
				if (sheets != null) {
					s0.setColumnAttr(this.top + j, AttrTable
							.translate(this.workbook.getAttrPool(), view0.getAttrPool(),
									268435484, this.colSizes[j], 0));
				}
				this.colAttrs[j] = this.sheet.getColumnWidthAt(this.top
						+ j);
				this.colHidden[j] = this.sheet.isColumnHidden(this.top
						+ j);
			}
		}
	}

	/**
	 * With a target document, copies the region into it through PasteOps.copyRegion (not shallow)
	 * and then rebinds workbook, sheet and sheetName to that document. Without a document, it
	 * snapshots layout and cells by reference from the current sheet, only when no snapshot exists
	 * yet. Unlike loadCells, this needs a non-null sheet and makes no copies.
	 */
	@Override
	public void selectRange(Document2 sheets) {
		if (sheets != null) {
			PasteOps.copyRegion(this, sheets, false);
			this.workbook = sheets.getActiveSheet();
			this.sheet = this.workbook
					.getSheetByIndex(this.sheetId);
			this.sheetName = this.workbook.getDocument().getTitle();
		} else if (this.cells == null) {
			loadLayout(null);
			this.cells = new CellData[this.visibleWidth][this.visibleHeight];
			for (int i = 0; i < this.visibleWidth; i++) {
				for (int j = 0; j < this.visibleHeight; j++) {
					this.cells[i][j] = this.sheet.getCellObject(this.left
							+ i, this.top + j);
				}
			}
		}
	}

	/**
	 * Copies the region into the given document, shallow or not as requested. A null document does
	 * nothing, and unlike selectRange the bindings stay as they are.
	 */
	@Override
	public void extendRange(Document2 sheets, boolean shallow) {
		if (sheets != null) {
			PasteOps.copyRegion(this, sheets, shallow);
		}
	}

	/**
	 * Moves the block from document src to document dst. With no sheet, or while isModified is
	 * true, the snapshot is dropped and nothing else changes. Only a block whose sheet belongs to
	 * src is moved, and its target sheet is found in dst by sheetId.
	 */
	@Override
	public void replaceRange(Document2 dst, Document2 src) {
		if (!(this.sheet != null && !isModified())) {
			this.cells = null;
			return;
		}
		if (this.sheet.getBinder() == src) {
			SheetModel2 s = (SheetModel2) dst.getObject(this.sheetId);
			if (this.detached) {
				this.workbook = dst.getActiveSheet();
				this.sheetName = this.workbook.getDocument().getTitle();
				this.sheet = s;
				return;
			}

			// Each snapshotted cell is copied from the old sheet to the target sheet, and then
			// loadLayout(dst) writes the translated attributes there; without a snapshot,
			// selectRange copies the region instead. The rebinding comes last because copyTo and
			// loadLayout still read this.sheet and this.workbook as the source.
			if (this.cells != null) {
				for (int i = 0; i < this.visibleWidth; i++) {
					for (int j = 0; j < this.visibleHeight; j++) {
						if (this.cells[i][j] != null) {
							this.cells[i][j] = ((CellData) this.cells[i][j].copyTo(
									this.sheet, -1, s, -1, 0, true));
						}
					}
				}
				loadLayout(dst);
			} else {
				selectRange(dst);
			}
			this.workbook = dst.getActiveSheet();
			
			this.sheetName = this.workbook.getDocument().getTitle();
			
			this.sheet = s;
		}
	}

	@Override
	public String getName() {
		return this.sheetName;
	}

	/**
	 * Returns sheetId, which checkConflicts and getClipText use to look the source sheet up again.
	 */
	@Override
	public int getSheetCount() {
		return this.sheetId;
	}

	@Override
	public void setActiveSheet(int n) {
		this.rowGroupIndex = n;
	}

	@Override
	public int getActiveSheet() {
		return this.rowGroupIndex;
	}

	@Override
	public void setZoom(int n) {
		this.colGroupIndex = n;
	}

	@Override
	public int getZoom() {
		return this.colGroupIndex;
	}

	/**
	 * Returns left, the block's first row (callEvent code 0); getColumnTotal below returns top,
	 * its first column (code 1).
	 */
	@Override
	public int getRowTotal() {
		return this.left;
	}

	@Override
	public int getColumnTotal() {
		return this.top;
	}

	/**
	 * Returns width, the number of rows (callEvent code 2).
	 */
	@Override
	public int getPageCount() {
		return this.width;
	}

	/**
	 * Returns height, the number of columns (callEvent code 3).
	 */
	@Override
	public int getFirstRow() {
		return this.height;
	}

	/**
	 * Returns visibleHeight (callEvent code 17); buildCellLists reads it as its start column.
	 */
	@Override
	public int getFirstColumn() {
		return this.visibleHeight;
	}

	/**
	 * Returns visibleWidth (callEvent code 16).
	 */
	@Override
	public int getLastRow() {
		return this.visibleWidth;
	}

	/**
	 * Returns cellCount, the number of grid ranges.
	 */
	@Override
	public int getLastColumn() {
		return this.cellCount;
	}

	/**
	 * True only when rowGroupIndex holds a value other than -1 and no position was ever assigned
	 * (left still -1); a positioned block always answers false.
	 */
	@Override
	public boolean isModified() {
		if ((this.rowGroupIndex == -1) || (this.left != -1)) {
			return false;
		}
		return true;
	}

	/**
	 * True only for a block of exactly 1048576 rows by 16384 columns.
	 */
	@Override
	public boolean isReadOnly() {
		if ((this.width == 1048576) && (this.height == 16384)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isHidden() {
		return this.hasFormulas;
	}

	@Override
	public boolean isPrintable() {
		return this.hasSpecialCells;
	}

	@Override
	public boolean isAutoCalc() {
		return this.hasValues;
	}

	/**
	 * True only for a single cell whose scan found a ChartObject value.
	 */
	@Override
	public boolean isSelected() {
		if ((!this.hasFormulas) || (this.width != 1) || (this.height != 1)) {
			return false;
		}
		return true;
	}

	@Override
	public SheetModel2 getCursor() {
		return this.sheet;
	}

	/**
	 * Returns protectedSheet, which initialize took from the sheet's isShapeSelected.
	 */
	@Override
	public boolean isEditing() {
		return this.protectedSheet;
	}

	@Override
	public SpreadsheetView getPrintSettings() {
		return this.workbook;
	}

	/**
	 * True once a cell snapshot exists; getClipText uses this to choose its snapshot path.
	 */
	@Override
	public boolean isGridLines() {
		if (this.cells != null) {
			return true;
		}
		return false;
	}

	/**
	 * Runs checkFlags for selection; only bit 0x1 is tested there.
	 */
	@Override
	public String formatByte(byte flag) {
		return checkFlags(flag, true);
	}

	/**
	 * Returns w10008 when bit 0x1 is set and CellRegionHelper finds locked cells for selection in
	 * the block, and CORRECT otherwise.
	 */
	protected String checkFlags(byte flag, boolean isSelect) {
		if (((flag & 0x1) > 0)
				&& (CellRegionHelper.hasLockedCellsForSelect(this.sheet,
						this.left, this.top, this.width, this.height))) {
			return "w10008";
		}
		return "CORRECT";
	}

	/**
	 * Checks whether moving this block onto dest is allowed and returns a message code or CORRECT.
	 * The rectangles put the first row in x and the first column in y. Only the parts of this
	 * block that dest does not cover are checked, and if dest covers the whole block, the whole
	 * block is checked; e.g. rows 0..3 against dest rows 2..5 over the same columns leave rows
	 * 0..1.
	 */
	public String checkConflicts(CellBlock dest, byte flag) {
		Rectangle destRange = new Rectangle(this.left, this.top, this.width,
				this.height);

		Rectangle[] src = SwingUtilities.computeDifference(destRange,
				new Rectangle(dest.left, dest.top, dest.width, dest.height));

		if (src.length == 0) {
			src = new Rectangle[1];
			src[0] = destRange;
		}
		// The tests run in a fixed order and the first failure wins: locked cells over the whole
		// block (bit 0x1), then protection (bit 0x2), then DataSeries values (bit 0x20).
		if (((flag & 0x1) > 0)
				&& (CellRegionHelper.hasLockedCells(this.sheet,
						this.left, this.top, this.width, this.height))) {
			return "w10008";
		}
		// Records are cleared first. Each uncovered rectangle must pass both the move check and
		// the allowed check, and a dest on another sheet must also allow its first range.
		// DoorStateCache is marked invalid at the first failure and valid only after every
		// rectangle passes.
		if ((flag & 0x2) > 0) {
			DoorStateCache.clearRecords(this.workbook);
			for (int k = 0; k < src.length; k++) {
				// End coordinates are inclusive: x + width - 1 and y + height - 1.
				if (!DoorStateCache.checkAreaMove(this.workbook
						.getAppContext(), this.sheetName, this.sheetId, src[k].x,
						src[k].y, src[k].x + src[k].width - 1, src[k].y
								+ src[k].height - 1)) {
					DoorStateCache.setValid(this.workbook, false);
					return "w10013";
				}
				if (!DoorStateCache.checkAreaAllowed(this.workbook
						.getAppContext(), this.sheetName, this.sheetId, src[k].x,
						src[k].y, src[k].x + src[k].width - 1, src[k].y
								+ src[k].height - 1)) {
					DoorStateCache.setValid(this.workbook, false);
					return "w10203";
				}

				if ((dest.getCursor() != null)
						&& (dest.getCursor() != this.sheet)) {
					CellRange format = dest.getFormats()[0];
					if ((format != null)
							&& (!DoorStateCache.checkRectAllowed(this.workbook
									.getAppContext(), dest.getName(), dest.getSheetCount(),
									format.getFirstRow(), format.getFirstColumn(),
									format.getLastRow(), format.getLastColumn(), false))) {
						DoorStateCache.setValid(this.workbook, false);
						return "w10203";
					}
				}
			}
			DoorStateCache.setValid(this.workbook, true);
		}
		// When bit 0x20 is set and the block is known to hold DataSeries, each uncovered rectangle
		// is scanned from its far corner back to its origin for a DataSeries value.
		if (((flag & 0x20) > 0) && (this.hasNotes)) {
			int len = src.length;
			for (int k = 0; k < len; k++) {
				int x = src[k].x;
				int y = src[k].y;
				for (int i = src[k].width; i >= 0; i--) {
					for (int j = src[k].height; j >= 0; j--) {
						if ((this.sheet.getCellValue(x + i, y + j) instanceof DataSeries)) {
							return "w10505";
						}
					}
				}
			}
			return "CORRECT";
		}
		return "CORRECT";
	}

	/**
	 * Inclusive absolute range: rows left..left+width-1 and columns top..top+height-1.
	 */
	@Override
	public CellRange getCurrentFormat() {
		return new CellRange(this.left, this.top, this.width + this.left - 1,
				this.height + this.top - 1);
	}

	/**
	 * Encodes the block as text: DoorsUtil.toCode of sheetId, then left, top, width and height as
	 * one char each (the cast keeps only the low 16 bits), then, when extraData is set, its length
	 * and each element as a char.
	 */
	@Override
	public String getCurrentText() {
		StringBuffer buf = new StringBuffer();
		buf.append(DoorsUtil.toCode(this.sheetId));
		buf.append((char) this.left);
		buf.append((char) this.top);
		buf.append((char) this.width);
		buf.append((char) this.height);
		if (this.extraData != null) {
			int len = this.extraData.length;
			buf.append((char) len);
			for (int k = 0; k < len; k++) {
				buf.append((char) this.extraData[k]);
			}
		}
		return new String(buf);
	}

	/**
	 * When isChanged is true or the range covers more than one cell, both origin and size must
	 * match; for a single-cell range with isChanged false, only the origin must match. E.g. a 2x3
	 * block at row 5, column 1 matches the single cell (5,1) but not a 1x2 range at the same
	 * origin.
	 */
	@Override
	public boolean applyFormat(CellRange range, boolean isChanged) {
		if ((isChanged) || (range.getRowCount() != 1)
				|| (range.getColumnCount() != 1)) {
			if ((this.left != range.getStartRow())
					|| (this.top != range.getStartColumn()))
				return false;
			if ((this.width != range.getRowCount())
					|| (this.height != range.getColumnCount()))
				return false;
		} else {
			if (this.left != range.getStartRow()) {
				return false;
			}
			if (this.top != range.getStartColumn()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs the same checks as the 0x2 branch of checkConflicts but over the whole block. Bit 0x20
	 * fails as soon as hasNotes is set, without scanning the sheet.
	 */
	@Override
	public String formatLabel(byte flag) {
		if (((flag & 0x1) > 0)
				&& (CellRegionHelper.hasLockedCells(this.sheet,
						this.left, this.top, this.width, this.height))) {
			return "w10008";
		}
		if ((flag & 0x2) > 0) {
			DoorStateCache.clearRecords(this.workbook);
			if (!DoorStateCache.checkAreaMove(this.workbook
					.getAppContext(), this.sheetName, this.sheetId, this.left,
					this.top, this.left + this.width - 1, this.top
							+ this.height - 1)) {
				DoorStateCache.setValid(this.workbook, false);
				return "w10013";
			}
			if (!DoorStateCache.checkAreaAllowed(this.workbook
					.getAppContext(), this.sheetName, this.sheetId, this.left,
					this.top, this.left + this.width - 1, this.top
							+ this.height - 1)) {
				DoorStateCache.setValid(this.workbook, false);
				return "w10203";
			}

			DoorStateCache.setValid(this.workbook, true);
		}

		if (((flag & 0x20) > 0) && (this.hasNotes)) {
			return "w10505";
		}
		if ((flag & 0x2) > 0) {
			boolean quiet = MessageBox.isSilent();
			MessageBox.setSilent(true);
			MessageBox.setSilent(quiet);
		}

		return "CORRECT";
	}

	/**
	 * True when both blocks come from the same sheet (equal sheetName and sheetId), are not the
	 * identical rectangle, and share at least one cell. With the inclusive test, rows 0..2 and
	 * 2..4 overlap on row 2, while rows 0..2 and 3..4 do not.
	 */
	public boolean overlaps(CellBlock item) {
		if ((item.sheetName == null) || (!item.sheetName.equals(this.sheetName))
				|| (item.sheetId != this.sheetId))
			return false;
		if ((this.left == item.left) && (this.top == item.top)
				&& (this.width == item.width) && (this.height == item.height))
			return false;
		if ((this.left + this.width - 1 >= item.left)
				&& (item.left + item.width - 1 >= this.left)
				&& (this.top + this.height - 1 >= item.top)
				&& (item.top + item.height - 1 >= this.top)) {
			return true;
		}
		return false;
	}

	/**
	 * Clips the block to the sheet's content and must run after sheet, origin and size are set.
	 * With at most 30 columns, the row limit comes from getUsedRowCount over the block's columns,
	 * otherwise from getRowCount. Both limits are reduced by the origin, capped at width and
	 * height, and raised to at least 1; e.g. left 2, width 10 and a used count of 7 give
	 * visibleWidth 5. Without a sheet, the visible size equals width and height.
	 */
	private void computeVisibleSize() {
		if (this.sheet == null) {
			this.visibleWidth = this.width;
		} else if (this.height <= 30) {
			this.visibleWidth = (this.sheet.getUsedRowCount(this.top,
					this.top + this.height - 1) - this.left);
		} else {
			this.visibleWidth = (this.sheet.getRowCount() - this.left);
		}
		this.visibleHeight = (this.sheet == null ? this.height : this.sheet
				.getColumnCount() - this.top);

		this.visibleWidth = (this.visibleWidth > this.width ? this.width
				: this.visibleWidth);
		this.visibleHeight = (this.visibleHeight > this.height ? this.height
				: this.visibleHeight);

		this.visibleWidth = (this.visibleWidth < 1 ? 1 : this.visibleWidth);
		this.visibleHeight = (this.visibleHeight < 1 ? 1 : this.visibleHeight);
	}

	/**
	 * True when exactly one merge region lies inside the block and it covers the block exactly, so
	 * the block is one merged cell.
	 */
	@Override
	public boolean isSaved() {
		Vector vector = getRanges();
		if ((this.sheet != null) && (this.sheet.getBinder() != null)
				&& (vector != null) && (vector.size() == 1)) {
			CellRange range = (CellRange) vector.get(0);
			int minRow = range.getStartRow();
			int minCol = range.getStartColumn();
			int maxRow = range.getEndRow();
			int maxCol = range.getEndColumn();
			if ((this.left != minRow) || (this.top != minCol)) {
				return false;
			}
			if ((this.width + this.left - 1 != maxRow)
					|| (this.height + this.top - 1 != maxCol)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * True for a block that is one merged region or a single cell.
	 */
	@Override
	public boolean isBusy() {
		if ((isSaved()) || ((this.width == 1) && (this.height == 1))) {
			return true;
		}
		return false;
	}

	/**
	 * For such a block, reads the top-left value, unwrapping a SheetStorage payload. It answers
	 * true when the value is none of Number, Boolean, String, RowSpanElement or ErrorValue, and
	 * that includes an empty cell.
	 */
	@Override
	public boolean isRecalculating() {
		if ((isBusy()) && (this.sheet != null)) {
			Object cell = this.sheet.getCellValue(this.left, this.top);
			if ((cell instanceof SheetStorage)) {
				cell = ((SheetStorage) cell).getPayload();
			}

			return (!(cell instanceof Number)) && (!(cell instanceof Boolean))
					&& (!(cell instanceof String))
					&& (!(cell instanceof RowSpanElement))
					&& (!(cell instanceof ErrorValue));
		}
		return false;
	}

	@Override
	public void setLinks(Handler2[] list) {
		this.children = list;
	}

	@Override
	public Handler2[] getLinks() {
		return this.children;
	}

	@Override
	public void setSaved(boolean autoSave) {
		this.dirty = autoSave;
	}

	@Override
	public boolean isLocked() {
		return this.dirty;
	}

	/**
	 * Returns one document per block, created on the first call and reused afterwards.
	 */
	@Override
	public Document2 getRangeAt(AppContext2 agent) {
		if (this.dataBinder == null) {
			this.dataBinder = agent.getDocManager().newDocument();
		}
		return this.dataBinder;
	}

	@Override
	public boolean isInitialized() {
		return this.initialized;
	}

	/**
	 * Overwrites initialized, which changes the paths that getMergedRanges, buildCellLists,
	 * getClipText and setFormat take.
	 */
	@Override
	public void setGridLines(boolean used) {
		this.initialized = used;
	}

	protected boolean isMultiSheet() {
		return this.multiSheet;
	}

	/**
	 * Returns the internal ranges array itself.
	 */
	@Override
	public CellRange[] getFormats() {
		return this.ranges;
	}

	@Override
	public boolean isMerged() {
		return this.margin;
	}

	/**
	 * Returns the cell at a block-relative row and column. A given document is read live through
	 * its sheet with the same sheetId. Otherwise the snapshot is used when present, giving null
	 * beyond its size, and the bound sheet is used when there is no snapshot.
	 */
	@Override
	public CellData getCellAt(Document2 sheets, int rw, int col) {
		if (sheets != null) {
			return cellAt((SheetModel2) sheets.getObject(this.sheetId),
					rw, col);
		}
		if (this.cells != null) {
			if ((rw >= this.cells.length) || (col >= this.cells[0].length)) {
				return null;
			}
			return this.cells[rw][col];
		}
		return cellAt(this.sheet, rw, col);
	}

	/**
	 * Reads the absolute cell at left + rw, top + col. A StyledCell that CellPool reports as not
	 * cacheable is returned as a copyTo copy in the sheet's DoorData instead of the stored object.
	 */
	private CellData cellAt(SheetModel2 sheet, int rw, int col) {
		CellData cell = sheet == null ? null : sheet.getCellObject(this.left + rw,
				this.top + col);

		if ((cell instanceof StyledCell)//不可以使用缓存
				&& (!CellPool.isCacheable(cell))) {
			DoorData dt = sheet
					.getDoorData();
			cell = (CellData) cell.copyTo(dt, -1, dt, -1, 0,
					false);
		}
		return cell;
	}

	/**
	 * Resolves the style at a block-relative row (col) and column (col2). With a document, the
	 * attribute index from that document's sheet is looked up through getCellStyleFlag; otherwise
	 * the index from getRowIndex(null, ...) is looked up in this sheet's flags. Returns null when
	 * no flags are available.
	 */
	@Override
	public CellStyle2 getRangeValue(Document2 doc, int col, int col2) {
		if (doc != null) {
			SheetModel2 s = (SheetModel2) doc
					.getObject(this.sheetId);
			if (s != null) {
				SpreadsheetView view = s.getSheet();
				if ((view != null) && (view.getSheetFlags() != null)) {
					int id = getRowIndex(doc, col, col2);
					return view.getSheetFlags().getCellStyleFlag(id,
							true);
				}
			}
		}
		if ((this.sheet != null) && (this.sheet.getSheet() != null)
				&& (this.sheet.getSheet().getSheetFlags() != null)) {
			return this.sheet.getSheet().getSheetFlags()
					.getStyle(getRowIndex(null, col, col2));
		}
		return null;
	}

	/**
	 * Always asks for the attribute as an index (isIndex true).
	 */
	@Override
	public int getRowIndex(Document2 sheets, int rw, int col) {
		return getColumnIndex(sheets, rw, col, true);
	}

	/**
	 * Returns the effective attribute at a block-relative position, falling back from cell to row
	 * to column to the sheet default. The snapshot branch applies this chain to the captured data
	 * whatever isIndex says. It returns -1 beyond the snapshot, when nothing is found, or when no
	 * sheet is bound.
	 */
	@Override
	public int getColumnIndex(Document2 sheets, int rw, int col, boolean isIndex) {
		if (sheets != null) {
			return resolveAttr(
					(SheetModel2) sheets
							.getObject(this.sheetId), rw, col, isIndex);
		}
		if (this.cells != null) {
			if ((rw >= this.cells.length) || (col >= this.cells[0].length)) {
				return -1;
			}

			int attr = this.cells[rw][col] == null ? -1
					: this.cells[rw][col].getAttr();

			if (attr == -1) {//如果没有样式，使用行属性
				attr = this.rowSizes == null ? -1 : this.rowSizes[rw];
			}
			if (attr == -1) {//使用列属性
				attr = this.colSizes == null ? -1 : this.colSizes[col];
			}
			if (attr == -1) {
				attr = this.defaultAttr;
			}

			return (attr == -1) || (this.sheet == null) ? -1 : attr;
		}

		return resolveAttr(this.sheet, rw, col, isIndex);
	}

	/**
	 * Live form of the lookup. With isIndex, the chain cell index, row value, column value,
	 * default attribute is applied to the sheet; without it, the cell's CellStyle2 goes through
	 * the sheet flags' countStyle. A null sheet gives -1.
	 */
	private int resolveAttr(SheetModel2 s, int rw, int col, boolean isIndex) {
		int attr = -1;
		if (s == null)
			attr = -1;
		else if (isIndex) {
			attr = s.getCellValueIndex(this.left + rw, this.top + col);

			if (attr == -1) {
				attr = s.getRowValue(this.left + rw);
			}
			if (attr == -1) {
				attr = s.getColumnValue(this.top + col);
			}
			if (attr == -1) {
				attr = s.getDefaultAttr();
			}
		} else {
			CellStyle2 style = s.getCellStyle(this.left + rw,
					this.top + col);
			attr = s.getSheet().getSheetFlags().countStyle(style);
		}

		return attr;
	}

	/**
	 * Height of a block-relative row, taken from the snapshot layout when it is loaded (0 past its
	 * end) and read live otherwise; 0 with no sheet.
	 */
	@Override
	public int getRowHeight(int idx) {
		if (this.rowAttrs != null) {
			if (idx >= this.rowAttrs.length) {
				return 0;
			}
			return this.rowAttrs[idx];
		}
		return this.sheet == null ? 0 : this.sheet
				.getRowHeight(this.left + idx);
	}

	/**
	 * Width of a block-relative column, from the snapshot layout or live like getRowHeight.
	 */
	@Override
	public int getColumnWidth(int idx) {
		if (this.colAttrs != null) {
			if (idx >= this.colAttrs.length) {
				return 0;
			}
			return this.colAttrs[idx];
		}
		return this.sheet == null ? 0 : this.sheet
				.getColumnWidthAt(this.top + idx);
	}

	/**
	 * Hidden state of a block-relative row; false past the snapshot or with no sheet.
	 */
	@Override
	public boolean isRowHidden(int idx) {
		if (this.rowHidden != null) {
			if (idx >= this.rowHidden.length) {
				return false;
			}
			return this.rowHidden[idx];
		}
		return this.sheet == null ? false : this.sheet
				.isRowHidden(this.left + idx);
	}

	/**
	 * Hidden state of a block-relative column; false past the snapshot or with no sheet.
	 */
	@Override
	public boolean isColumnHidden(int idx) {
		if (this.colHidden != null) {
			if (idx >= this.colHidden.length) {
				return false;
			}
			return this.colHidden[idx];
		}
		return this.sheet == null ? false : this.sheet
				.isColumnHidden(this.top + idx);
	}

	/**
	 * Finds merge regions for getRedoStack. For a grid block, the area runs from the first range's
	 * start to the last range's end. A range from row 0 to row 1048575 shrinks to the used rows of
	 * its columns, and one from column 0 to 16383 shrinks to the used columns. If that puts the
	 * end before the start, the first range's end minus the last range's start plus one is used; a
	 * height of 128 or more becomes 63. E.g. all rows of columns 2..3 with 40 used rows give w =
	 * 40.
	 */
	private Vector getMergedRanges() {
		Vector vector = null;

		if (this.sheet != null) {
			MergeRegionManager rm = (MergeRegionManager) this.sheet
					.getOperations(2);
			if (rm != null) {
				int w = this.width;
				int h = this.height;
				if (isInitialized()) {
					CellRange[] ranges = getFormats();
					CellRange range = ranges[0];
					int minRow = range.getStartRow();
					int minCol = range.getStartColumn();
					range = ranges[(ranges.length - 1)];
					int maxRow = range.getEndRow();
					int maxCol = range.getEndColumn();
					if ((minRow == 0) && (maxRow == 1048575)) {
						maxRow = getCursor().getUsedRowCount(minCol, maxCol) - 1;
					}
					if (maxRow < minRow) {
						w = ranges[0].getEndRow()
								- ranges[(ranges.length - 1)].getStartRow() + 1;
					} else {
						w = maxRow - minRow + 1;
					}
					if ((minCol == 0) && (maxCol == 16383)) {
						maxCol = getCursor().getUsedColumnCount(minRow) - 1;
					}
					if (maxCol < minCol) {
						h = ranges[0].getEndColumn()
								- ranges[(ranges.length - 1)].getStartColumn() + 1;
					} else {
						h = maxCol - minCol + 1;
					}
					if (h >= 128) {
						h = 63;
					}
				}

				vector = rm.getMergesIn(this.left, this.top,
						this.left + w - 1, this.top + h - 1);
			}
		}
		return vector;
	}

	/**
	 * Merge regions inside the block's own rectangle, or null when there is no sheet or no merge
	 * manager.
	 */
	private Vector getRanges() {
		Vector vector = null;
		if (this.sheet != null) {
			MergeRegionManager rm = (MergeRegionManager) this.sheet
					.getOperations(2);
			if (rm != null) {
				vector = rm.getMergesIn(this.left, this.top, this.left
						+ this.width - 1, this.top + this.height - 1);
			}
		}
		return vector;
	}

	/**
	 * Converts the merge regions to block-relative coordinates, in reverse order of the manager's
	 * list; e.g. a merge over rows 6..7 and columns 3..4 in a block at row 5, column 2 becomes
	 * rows 1..2 and columns 1..2. A null or empty result is returned as it came.
	 */
	@Override
	public Vector getUndoStack() {
		Vector v = getRanges();
		if ((v != null) && (v.size() > 0)) {
			Vector list = new Vector();
			for (int i = v.size() - 1; i >= 0; i--) {
				CellRange coord = (CellRange) v.get(i);
				int minCol = coord.getStartRow() - this.left;
				int minRow = coord.getStartColumn() - this.top;
				int maxCol = coord.getEndRow() - this.left;
				int maxRow = coord.getEndColumn() - this.top;
				list.add(new CellRange(minCol, minRow, maxCol,
						maxRow));
			}
			return list;
		}
		return v;
	}

	/**
	 * Converts the regions from getMergedRanges to block-relative coordinates, optionally closing
	 * the gaps left by hidden rows and columns, and leaves out every region that ends up as a
	 * single cell.
	 */
	@Override
	public Vector getRedoStack(boolean useVisible) {
		Vector v = getMergedRanges();
		if ((v != null) && (v.size() > 0)) {
			Vector list = new Vector();
			HashMap xList = new HashMap();
			HashMap yList = new HashMap();
			// Hidden rows and columns are collected by absolute index over width and height, from
			// the snapshot layout or from the live sheet.
			if (useVisible) {
				for (int i = 0; i < this.width; i++) {
					if (isRowHidden(i)) {
						xList.put(Integer.valueOf(i + this.left), true);
					}
				}
				for (int i = 0; i < this.height; i++) {
					if (isColumnHidden(i)) {
						yList.put(Integer.valueOf(i + this.top), true);
					}
				}
			}
			for (int i = v.size() - 1; i >= 0; i--) {
				CellRange range = (CellRange) v.get(i);
				int minCol = range.getStartRow();
				int maxCol = range.getEndRow();
				int y1 = minCol - this.left;
				int y2 = maxCol - this.left;
				int minRow = range.getStartColumn();
				int maxRow = range.getEndColumn();
				int row1 = minRow - this.top;
				int row2 = maxRow - this.top;
				// Each hidden row from left up to the merge's last row moves the end up by one,
				// and moves the start too when it lies before the merge's first row; columns work
				// the same way. E.g. with the block at row 0 and row 1 hidden, a merge over rows
				// 3..5 becomes 2..4.
				if (useVisible) {
					for (int k = this.left; k < maxCol; k++) {
						if (xList.containsKey(Integer.valueOf(k))) {
							if (k < minCol) {
								y1--;
							}
							y2--;
						}
					}
					for (int k = this.top; k < maxRow; k++) {
						if (yList.containsKey(Integer.valueOf(k))) {
							if (k < minRow) {
								row1--;
							}
							row2--;
						}
					}
				}
				// A region is kept only if it still spans more than one row or column after the
				// shift.
				if ((row1 != row2) || (y1 != y2)) {
					list.add(new CellRange(y1, row1, y2, row2));
				}
			}

			return list;
		}
		return v;
	}

	/**
	 * Returns defaultAttr, the default attribute captured by loadLayout (callEvent code 10).
	 */
	@Override
	public int getClipboardSize() {
		return this.defaultAttr;
	}

	/**
	 * Builds the per-row column lists once and caches them. Null is returned while rowGroupIndex
	 * is set, or when there is neither a snapshot nor a sheet with a cell table. By operator
	 * precedence, the && applies only to the sheet test, and the sheet must be a SheetContent.
	 */
	@Override
	public ArrayList getClipItems(ClipItem item) {
		if (this.cellLists == null) {
			if ((this.rowGroupIndex != -1)
					|| ((this.sheet == null) || (((SheetContent) this.sheet)
							.getCellTable() == null))
					&& (this.cells == null)) {
				return null;
			}

			this.cellLists = buildCellLists(item);
		}

		return this.cellLists;
	}

	/**
	 * Builds one list per block row holding the starting column offsets of its cells, reading
	 * cells and styles from the clip item's assistant block and document. A merged cell
	 * contributes one entry, and the loop skips the rest of its merge region. In this method
	 * numCols counts rows and numRows counts columns.
	 */
	private ArrayList buildCellLists(ClipItem item) {
		ArrayList cellLists = new ArrayList();
		CellBlock assistant = (CellBlock) item.getAssistant();
		int startRow = 0;
		int numRows = 0;
		int numCols;
		// A grid block is sized from its first range's start to its last range's end. Otherwise a
		// width or height below 10 is used as is, and a larger one becomes the greater of 10 and
		// the visible size; e.g. width 50 with visibleWidth 20 gives 20, and with visibleWidth 4
		// gives 10.
		if (assistant.isInitialized()) {
			CellRange[] cr = assistant.getFormats();
			CellRange formats = cr[0];
			int firstRow = formats.getStartRow();
			int firstCol = formats.getStartColumn();
			formats = cr[(cr.length - 1)];
			int lastRow = formats.getEndRow();
			int lastCol = formats.getEndColumn();
			numCols = lastRow - firstRow + 1;
			numRows = lastCol - firstCol + 1;
		} else {
			startRow = assistant.getLastRow();
			int startCol = assistant.getFirstColumn();
			if (assistant.getPageCount() < 10) {
				numCols = assistant.getPageCount();
			} else {
				numCols = Math.max(10, startRow);
			}
			if (assistant.getFirstRow() < 10) {
				numRows = assistant.getFirstRow();
			} else {
				numRows = Math.max(10, startCol);
			}
		}
		Vector undoStack = assistant.getUndoStack();
		int len = 0;
		if (undoStack != null) {
			len = undoStack.size();
		}
		int col = 0;
		// startRow is reset to 0, so every list starts at offset 0 whatever was read above.
		startRow = 0;
		int endCol = col + numCols - 1;
		int endRow = startRow + numRows - 1;

		Document2 dt = item.getDataBinder();
		// 单元格内容为起始行数的列表
		for (int i = col; i <= endCol; i++) {
			ArrayList rowList = new ArrayList();
			cellLists.add(rowList);
			// When a merged cell lies in a region from getUndoStack, its column is added and j
			// jumps by the region's column span; the loop's own increment then lands just past the
			// region. E.g. a merge over columns 2..4 adds 2 and resumes at 5.
			check: for (int j = startRow; j <= endRow; j++) {
				if (assistant.getCellAt(dt, i, j) != null) {
					CellStyle2 style = assistant.getRangeValue(dt,
							i, j);
					if ((style != null) && (style.merged)) {
						for (int k = 0; k < len; k++) {
							CellRange range = (CellRange) undoStack.get(k);
							if (range.contains(i, j)) {
								//一旦发现区域的起始位置单元格,添加行下标,并且跳过这些列
								rowList.add(Integer.valueOf(j));
								j += range.getEndColumn() - range.getStartColumn();
								continue check;
							}
						}
					}
				}
				//单元格是普通列
				rowList.add(Integer.valueOf(j));
			}

		}
		return cellLists;
	}

	/**
	 * Stored flag, read back through isSuppressed.
	 */
	public void setSuppressed(boolean m) {
		this.suppressed = m;
	}

	protected boolean isSuppressed() {
		return this.suppressed;
	}

	/**
	 * Empty here; fireEvent code 1 calls it when isModified is false.
	 */
	@Override
	public void pasteItem(ClipItem md) {
	}

	protected int[] getColSizes() {
		return this.colSizes;
	}

	protected int[] getRowSizes() {
		return this.rowSizes;
	}

	@Override
	public int getSheetIndex() {
		return this.state;
	}

	protected void setState(int state) {
		this.state = state;
	}

	@Override
	public boolean hasClipboard() {
		return this.printable;
	}

	protected CellRange[][] getRangeGrid() {
		return this.rangeGrid;
	}

	/**
	 * Counts the cells of the block. A snapshot counts its full visibleWidth by visibleHeight
	 * area. Otherwise the entries of each range's range view are counted, and a null iterator
	 * gives 0. Unless the block is exactly one single-cell range, a count of 0 or 1 is raised to
	 * 2; e.g. two empty single-cell ranges report 2, while one empty 1x1 range reports 0.
	 */
	public int countCells() {
		if (this.cells != null) {
			return this.visibleWidth * this.visibleHeight;
		}
		if (this.sheet == null) {
			return 0;
		}
		int count = 0;
		if (this.ranges != null) {
			boolean b = this.ranges.length == 1;
			for (int i = this.ranges.length - 1; i >= 0; i--) {
				CellRange range = this.ranges[i];
				if ((range.getRowCount() > 1) || (range.getColumnCount() > 1)) {
					b = false;
				}
				RangeIterator iter = this.sheet.getRangeView(range
						.getFirstRow(), range.getFirstColumn(), range.getLastRow(),
						range.getLastColumn());
				if (iter == null) {
					return 0;
				}
				while (iter.hasNext()) {
					count++;
					iter.next();
				}
			}
			if ((count <= 1) && (!b)) {
				count = 2;
			}
		}
		return count;
	}

	/**
	 * Renders the clip item's assistant block as text, with tabs between columns and newlines
	 * between rows. Booleans are upper-cased. Other non-string values go through
	 * CellRegionHelper.formatValue, with their newlines turned into carriage returns so they do
	 * not start a row. Strings are appended as they are. Any Exception is caught and yields null,
	 * as does an empty visible size.
	 */
	@Override
	public String getClipText(ClipItem md) {
		try {
			if ((md.getAssistant() != null)
					&& ((md.getAssistant() instanceof CellBlock))) {

				CellBlock assistant = (CellBlock) md.getAssistant();

				if (assistant.visibleWidth <= 0
						|| assistant.visibleHeight <= 0) {
					return null;
				}
				StringBuffer sb = new StringBuffer();
				SheetModel2 sheet = assistant.getCursor();
				// When the source workbook has lost its document and the item records a source
				// object type, the sheet comes from the item's own document instead; an item
				// without a document yields an empty string.
				SpreadsheetView book = assistant.getPrintSettings();

				// 源工作簿不可用时，从剪贴板的数据源获取
				if (book.getDocument() == null && md.getSourceObjectType() != -1) {
					if (md.getDataBinder() == null) {
						return "";
					}
					book = md.getDataBinder().getActiveSheet();
					if (book == null) {
						return null;
					}
					sheet = book.getSheetByIndex(assistant.getSheetCount());
				}

				// Snapshot path: each range is clipped to the sheet's last row and column, and
				// cells are read through getCellAt relative to the block origin, so they come from
				// the item's document whenever it has one.
				if (assistant.isGridLines()) {
					// 按cell获取
					int rc = sheet
							.getRowCount() - 1;
					int cc = sheet.getColumnCount() - 1;
					int baseRow = assistant.left;
					int baseCol = assistant.top;
					CellRange[] ranges = assistant.getFormats();
					int len = ranges.length;
					for (int i = 0; i < len; i++) {
						CellRange range = ranges[i];
						int minRow = range.getFirstRow();
						int maxRow = range.getLastRow() > rc ? rc : range
								.getLastRow();
						int minCol = range.getFirstColumn();
						int maxCol = range.getLastColumn() > cc ? cc : range
								.getLastColumn();
						for (int j = minRow; j <= maxRow; j++) {
							for (int k = minCol; k <= maxCol; k++) {
								CellData cell = assistant.getCellAt(md
										.getDataBinder(), j - baseRow, k - baseCol);
								if ((cell != null)
										&& (cell.getValue() != null)) {
									Object value = cell.getValue();

									//单元格内容为布尔值
									if ((value instanceof Boolean)) {
										sb.append(value.toString()
												.toUpperCase());
									} else
							//单元格内容不为String
										if (!(value instanceof String)) {
											//获得该单元格处number的转换后的字符串
											StringBuffer buffer = CellRegionHelper.formatValue(
															value, false, j, k,
															sheet, book, false, false);
											for (int l = buffer.length()
													- 1; l >= 0; l--) {
												if (buffer.charAt(l) == '\n') {
													buffer.setCharAt(l, '\r');
												}
											}
											sb.append(buffer);
										} else {//单元格为String类型
											sb.append(value);
										}
								}
								if (k != maxCol) {
									sb.append('\t');
								}
							}
							//列号到头, 回车
							if (i != len) {
								sb.append('\n');
							}
						}
					}
					return sb.toString();
				}
				// Without a view in the mediator, no text is produced. isSM and isWS are passed to
				// formatValue as "view mode is 1" and "a shape is selected".
				if (book.getAppContext().getMediator().getView() == null) {
					return null;
				}
				boolean isSM = book == null ? false
						: book.getViewMode() == 1;
				boolean isWS = sheet == null ? false : sheet
						.isShapeSelected();
				// Grid path: each range is read live from the sheet, and a newline follows every
				// row except the last row of the last range.
				if (assistant.isInitialized()) {
					CellRange[] ranges = assistant.getFormats();
					int maxCellRow = sheet.getRowCount() - 1;
					int maxCellCol = sheet.getColumnCount() - 1;
					int len = ranges.length;
					for (int i = 0; i < len; i++) {
						CellRange range = ranges[i];
						int minRow = range.getStartRow();
						int minCol = range.getStartColumn();
						int maxRow = range.getEndRow();
						int maxCol = range.getEndColumn();
						if (maxRow > maxCellRow) {
							maxRow = maxCellRow;
						}
						if (maxCol > maxCellCol) {
							maxCol = maxCellCol;
						}
						for (int j = minRow; j <= maxRow; j++) {
							for (int k = minCol; k <= maxCol; k++) {
								CellData cell = (CellData) sheet.getValue(j, k);
								if ((cell != null)
										&& (cell.getValue() != null)) {
									Object value = cell.getValue();
									if ((value instanceof Boolean)) {
										sb.append(value.toString()
												.toUpperCase());
									} else if (!(value instanceof String)) {
										StringBuffer buffer = CellRegionHelper.formatValue(
														value, isWS, j, k,
														sheet, book, isSM,
														sheet.getCellKind(j,
																k, j, k) == 2);
										for (int l = buffer.length() - 1; l >= 0; l--) {
											if (buffer.charAt(l) == '\n') {
												buffer.setCharAt(l, '\r');
											}
										}
										sb.append(buffer);
									} else {
										sb.append(value);
									}
								}
								if (k != maxCol)
									sb.append('\t');
							}
							if ((i != len - 1) || (j != maxRow)) {
								sb.append('\n');
							}
						}
					}
					return new String(sb);
				}
				// Otherwise the text comes from the item's roots. Bounds start from the sheet's
				// start cell and its maximum row and column. Each layer whose entry 1 is 983040
				// narrows them to its entries 3 to 6, with rows from 3 and 5 and columns from 4
				// and 6, and then its source sheet, entry 2 in the item's document, is read. The
				// narrowed bounds carry over to later layers.
				int[] hiddenLayer = sheet == null ? null : sheet
						.getStartCell();
				int minX = hiddenLayer == null ? 0 : hiddenLayer[0];
				int minY = hiddenLayer == null ? 0 : hiddenLayer[1];
				int maxX = sheet == null ? 1048575 : sheet
						.getMaxRow();
				int maxY = sheet == null ? 16383 : sheet
						.getMaxColumn();
				int[][][] roots = md.getRoots();
				for (int i = 0; i < roots.length; i++) {
					int[][] offset = roots[i];
					for (int j = 0; j < offset.length; j++) {
						int[] offLayer = offset[j];
						if ((offLayer[1] == 983040)
								&& (md.getSourceObjectType() != -1)) {
							minX = Math.max(minX, offLayer[3]);
							minY = Math.max(minY, offLayer[4]);
							maxX = Math.min(maxX, offLayer[5]);
							maxY = Math.min(maxY, offLayer[6]);
							DoorData srcSheet = md.getDataBinder().getObject(
									offLayer[2]);
							for (int r = minX; r <= maxX; r++) {
								// Hidden rows, and hidden columns that hold a value, are skipped
								// unless the item shows hidden cells. Tabs and newlines are
								// decided against the layer's own end entries.
								if ((md.getShow())
										|| (!((SheetModel2) srcSheet)
												.isRowHidden(r))) {
									for (int k = minY; k <= maxY; k++) {
										CellData cell = (CellData) srcSheet.getValue(r, k);
										if ((cell != null)
												&& (cell.getValue() != null)) {
											if ((!md.getShow())
													&& (((SheetModel2) srcSheet)
															.isColumnHidden(k))) {
												continue;
											}
											Object value = cell.getValue();
											if ((value instanceof Boolean)) {
												sb.append(value.toString()
														.toUpperCase());
											} else if (!(value instanceof String)) {
												StringBuffer buffer = CellRegionHelper.formatValue(
																value, isWS, r, k,
																sheet, book, isSM,
																sheet.getCellKind(
																		r, k, r,
																		k) == 2);
												for (int l = buffer.length() - 1; l >= 0; l--) {
													if (buffer.charAt(l) == '\n') {
														buffer.setCharAt(l,
																'\r');
													}
												}
												sb.append(buffer);
											} else {
												// A string containing a line break is wrapped in
												// double quotes and its \n characters become \r, so
												// the value stays a single field.
												String str = (String) value;
												//支持grid多行粘贴
												if ((str.indexOf("\n") != -1)
														|| (str.indexOf("\r") != -1)) {
													str = "\""
															+ str + "\"";
												}
												if(str.contains("\n")){
													str = str.replace("\n", "\r");
												}
												sb.append(str);
											}
										}
										if (k != offLayer[6]) {
											sb.append('\t');
										}
									}
									if (r != offLayer[5]) {
										sb.append('\n');
									}

								}
							}

						}
					}
				}
				return sb.toString();
			}

		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Dispatches by event code. Code 9 runs loadCells when the sheet's app options enable option
	 * 4. Code 0 passes param[0] as the document, param[1] as the clip item and param[2] as the
	 * context to handleEvent. Code 1 calls pasteItem with param[1] unless isModified. Code 2 calls
	 * replaceRange with param[0] as the destination and param[1] as the source. Other codes are
	 * ignored.
	 */
	@Override
	public void fireEvent(int e, Object... param) {
		switch (e) {
		case 9:
			if (this.sheet != null
					&& this.sheet.getSheet().getAppContext().options.isEnabled(4))
				loadCells();
			break;
		case 0:
			handleEvent((Document2) param[0],
					(ClipItem) param[1], (AppContext2) param[2]);
			break;
		case 1:
			if (!isModified())
				pasteItem((ClipItem) param[1]);
			break;
		case 2:
			replaceRange((Document2) param[0],
					(Document2) param[1]);
		}
	}

	/**
	 * Only items from the system clipboard are pasted, through PasteOps.pasteClipItem; a null
	 * destination, or any other item, does nothing.
	 */
	private void handleEvent(Document2 dst, ClipItem item,
			AppContext2 agent) {
		if (dst == null) {
			return;
		}

		if (item.isFromSystem()) {
			PasteOps.pasteClipItem(agent, item);
			return;
		}
	}

	/**
	 * Sets up a single-rectangle block with inclusive bounds. s must be non-null, since
	 * isShapeSelected is called on it before any check. The fields are assigned before
	 * computeVisibleSize, which reads sheet, origin and size. One pass of the range view over the
	 * visible area then latches the content flags, and loadBounds runs last, once workbook and
	 * origin are set.
	 */
	protected void initialize(SpreadsheetView workbook,
			SheetModel2 s, int left, int top, int right, int bottom,
			boolean showHidden) {
		this.workbook = workbook;
		this.sheet = s;
		this.protectedSheet = s.isShapeSelected();
		this.left = left;
		this.top = top;
		this.width = (right - left + 1);
		this.height = (bottom - top + 1);

		this.multiSheet = (workbook != null ? workbook.getSheets()
				.size() > 1 : false);

		this.printable = (s != null ? s.isPrintEnabled() : false);

		computeVisibleSize();

		if (workbook != null) {
			this.sheetName = workbook.getDocument().getTitle();
		}
		if (s != null) {
			this.sheetId = s.getIndex();
			this.sheetType = s.getType();
		}

		this.ranges = new CellRange[1];
		this.ranges[0] = new CellRange(left, top, right, bottom);

		if (s != null) {
			RangeIterator iter = s.getRangeView(this.left, this.top, this.left
					+ this.visibleWidth - 1, this.top + this.visibleHeight - 1);

			// The iterator's startIndex and endIndex go to isSpecialCell where the grid
			// constructor passes the cell's row and column.
			while (iter.hasNext()) {
				CellData cell = (CellData) iter.next();
				Object value = cell.getValue();
				if ((!this.hasSpecialCells) && ((cell instanceof StyledCell))
						&& (CellEditor2.isSpecialCell(s, iter.startIndex(),
								iter.endIndex()))) {
					this.hasSpecialCells = true;
				}
				if ((!this.hasFormulas) && ((value instanceof ChartObject))) {
					this.hasFormulas = true;
				} else if ((!this.hasNotes) && ((value instanceof DataSeries))) {
					this.hasNotes = true;
				}
				if (!this.hasValues) {
					this.hasValues = ((value instanceof String))
							|| ((value instanceof Number))
							|| ((value instanceof SheetStorage))
							|| ((value instanceof Boolean))
							|| ((value instanceof ErrorValue))
							|| (value instanceof RowSpanElement);
				}
			}

		}

		loadBounds();
	}

	/**
	 * Maps flag codes to boolean queries: 0 and 15 to isModified, 1 to isBusy, 2 to
	 * isRecalculating, 3 to isSelected, 4 to isHidden, 5 to hasClipboard and 6 to isInitialized.
	 * Any other code gives false.
	 */
	@Override
	public boolean handleFlag(int flag) {
		switch (flag) {
		case 0:
			return isModified();
		case 1:
			return isBusy();
		case 2:
			return isRecalculating();
		case 3:
			return isSelected();
		case 4:
			return isHidden();
		case 5:
			return hasClipboard();
		case 6:
			return isInitialized();
		case 15:
			return isModified();
		}
		return false;
	}

	/**
	 * Maps event codes to getters and boxes int results. Codes 7 and 9 take a block-relative row
	 * and column as Integers in param[0] and param[1], and codes 4 and 28 take a ClipItem in
	 * param[0]. Unknown codes return null.
	 */
	@Override
	public Object callEvent(int event, Object... param) {
		switch (event) {
		case 0:
			return Integer.valueOf(getRowTotal());
		case 1:
			return Integer.valueOf(getColumnTotal());
		case 2:
			return Integer.valueOf(getPageCount());
		case 3:
			return Integer.valueOf(getFirstRow());
		case 4:
			return getClipItems((ClipItem) param[0]);
		case 28:
			return getClipText((ClipItem) param[0]);
		case 6:
			return getPrintSettings();
		case 7:
			return getCellAt(null, ((Integer) param[0]).intValue(),
					((Integer) param[1]).intValue());
		case 9:
			return Integer.valueOf(getRowIndex(null,
					((Integer) param[0]).intValue(),
					((Integer) param[1]).intValue()));
		case 14:
			return Integer.valueOf(getColumnWidth(((Integer) param[0])
					.intValue()));
		case 13:
			return Integer.valueOf(getRowHeight(((Integer) param[0])
					.intValue()));
		case 10:
			return Integer.valueOf(getClipboardSize());
		case 11:
			return getCursor();
		case 12:
			return getUndoStack();
		case 15:
			return getFormats();
		case 17:
			return Integer.valueOf(getFirstColumn());
		case 16:
			return Integer.valueOf(getLastRow());
		}
		return null;
	}

	@Override
	public int getEventCount() {
		return 0;
	}

	/**
	 * Computes the screen rectangle of the block's top-left cell through the SheetView mediator.
	 * Without a workbook, an app context or a SheetView mediator, bounds is left as it is.
	 */
	private void loadBounds() {
		if (this.workbook == null) {
			return;
		}
		AppContext2 agent = this.workbook.getAppContext();
		if (agent == null) {
			return;
		}
		ObjectMediatorHub handler = agent.getMediator();
		if (!(handler instanceof SheetView)) {
			return;
		}
		this.bounds = ((SheetView) handler).computeCellRect(0, this.left,
				this.top, false);
	}

	public Rectangle getBounds() {
		return this.bounds;
	}

	/**
	 * Stored scale, returned by getScale.
	 */
	@Override
	public void setScale(float scale) {
		this.zoom = scale;
	}

	@Override
	public float getScale() {
		return this.zoom;
	}

	/**
	 * Ignored unless the block was built from a range grid.
	 */
	@Override
	public void setFormat(CellRange range) {
		if (this.initialized) {
			this.selectionRange = range;
		}
	}

	@Override
	public CellRange getFormat() {
		return this.selectionRange;
	}

	// 不声明受检异常，原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
