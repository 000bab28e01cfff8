/*
 * Copies spreadsheet cell blocks between sheets. The copy carries values, styles, borders,
 * pictures, controls and charts. pasteRange writes a clipboard source block into a target block,
 * repeating it across the target and optionally transposing it. pasteWithListener records an undo
 * for the target before calling pasteRange. tileFill reads the cells of the paster's ranges into a
 * grid and writes that grid cyclically over the visible cells of an expanded source range, between
 * before and after view notifications. dragCells pastes one block per sheet level from a source
 * view into a summary view, all in one compound edit, then refreshes and updates the summary
 * selection.
 */
package app.sheet.paste;

import formula.eval.CellEvaluator;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.view.control.ControlEditor;
import app.hyperlink.dialog.BorderState;
import app.media.MediaObject;
import sheet.edit.CompoundEdit;
import app.layout.RangeStyler;
import app.task.CellRangeUndo;
import app.shape.sync.RangeHelper;
import app.names.RangeSelection;
import app.attrs.RowSpanElement;
import app.sheet.view.SheetView;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeCell;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.awt.Rectangle;
import java.util.Vector;

public class CellPaster3 {

	/**
	 * Repeats the source block width by height times across the target. For example, getPageCount
	 * 6 with assiWidth 2 gives width 3, and getFirstRow 4 with assiHeight 2 gives height 2. When
	 * isTurn is set, the divisors swap and the source block is written transposed.
	 */
	private static void pasteRange(ClipItem item, SheetDocument paster, boolean isOnlyValue, boolean isTurn, int sourceType, boolean fromPaste) {
		SheetDocument assistant = (SheetDocument) item.getAssistant();
		CellBlock assiRect = (CellBlock) assistant;
		int assiRow = assiRect.left;
		int assiCol = assiRect.top;
		CellBlock pastRect = (CellBlock) paster;
		int pastRow = pastRect.left;
		int pastCol = pastRect.top;

		int assiWidth = assiRect.width;
		int assiHeight = assiRect.height;

		// Integer division drops any remainder of the paste area that does not fit a whole copy,
		// and a zero source extent throws ArithmeticException.
		int width = isTurn ? (paster.getPageCount()
				/ assiHeight) : (paster.getPageCount() / assiWidth);
		int height = isTurn ? (paster.getFirstRow()
				/ assiWidth) : (paster.getFirstRow() / assiHeight);

		SpreadsheetView pasteView = paster.getPrintSettings();
		SpreadsheetView copyView = assistant.getPrintSettings();
		SheetModel2 pasteSheet = paster.getCursor();
		SheetModel2 copySheet = assistant.getCursor();

		Rectangle copyRect = new Rectangle(assiRow, assiCol, assiWidth, assiHeight);
		// Overlap is tested on the raw extents, before the threshold adjustments below change
		// assiWidth and assiHeight.
		boolean isSameBlockRect = copyRect.intersects(pastRow, pastCol,
				pastRect.width, pastRect.height);

		// Past these limits the loop bounds switch to the larger of the visible extent and the
		// target sheet's used count, so the loops cover only that many positions.
		if (assiWidth >= 104857)
			assiWidth = Math.max(assiRect.visibleWidth, pasteSheet.getUsedRowCount());
		if (assiHeight == 16384)
			assiHeight = Math.max(assiRect.visibleHeight, pasteSheet.getUsedColumnCount());

		// True only for source application type 0, a call through pasteWithListener with fromPaste
		// set, and a copy sheet that is not a link source. Together with isInnerLink it makes
		// storage values unwrap to their payload.
		boolean isFromExcel = item.getSourceApplicationType() == 0
				&& fromPaste
				&& !copySheet.isLinkSource();
		int row = 0, col = 0, linkID = -1;

		// Total number of repetitions; a shared range object is created at 135 only when this
		// exceeds 5.
		int count = width * height;

		CellArea linkStrgObj = null;
		SheetStorage linkStorage = null;
		boolean isSameCellBlockRect = false;
		int index;
		// The same sheet is assumed when the name references are identical and the cursor indices
		// match.
		if (assistant.getName() == paster.getName()
				&& (copySheet.getIndex() == pasteSheet
						.getIndex())) {
			isSameCellBlockRect = true;
		}
		boolean isSameCellRect = false;
		if (assiRow == pastRow && assiCol == pastCol && assiWidth == pastRect.width && assiHeight == pastRect.height)
			isSameCellRect = true;

		// Pasting a block exactly onto itself narrows the loops to the visible extent.
		if ((isSameCellBlockRect) && (isSameCellRect)) {
			assiWidth = assiRect.visibleWidth;
			assiHeight = assiRect.visibleHeight;
		}

		// For a read-only assistant, the loop bounds become the copy sheet's row and column
		// counts. When the paste sheet has more rows, the rows from its last row down to the copy
		// sheet's last row are emptied and restyled over columns 0 to 16383.
		if (assistant.isReadOnly()) {
			index = pasteSheet.getRowCount() - 1;
			int endCol2 = copySheet.getRowCount() - 1;
			assiWidth = copySheet.getRowCount();
			assiHeight = copySheet.getColumnCount();
			if (endCol2 < index) {
				for (col = index; col >= endCol2;) {
					row = pasteSheet.getRowLength(col);
					for (int i = 0; i < row; ++i) {
						pasteSheet.setCellValue(col, i, null);
					}
					col--;
				}
				RangeStyler.applyStyleToArea(pasteSheet,
						(short) 128, endCol2, 0, index,
						16383, null);
			}
		}

		Object obj = null;
		boolean isInnerLink = assistant.hasClipboard();
		// Overlapping but not identical on the same sheet: the assistant's selection is cleared
		// before any cell is written.
		if (isSameCellBlockRect && isSameBlockRect && !(isSameCellRect)) {// 同一个sheet
																			// 且相交,不同Rectangle2D
			assistant.selectRange(null);
		}

		// Walks source positions from last to first; col offsets the first coordinate (up to
		// assiWidth) and row the second (up to assiHeight).
		for (col = assiWidth - 1; col >= 0; --col) {
			for (row = assiHeight - 1; row >= 0; --row) {
				CellData sellCell = assistant.getCellAt(null, col, row);
				obj = sellCell == null ? null : sellCell.getValue();
				if (obj instanceof SheetStorage)
				{
					if (isInnerLink || isFromExcel)
						obj = ((SheetStorage) obj)
								.getPayload();
				}

				// With isOnlyValue, empty source positions are skipped, so the existing target
				// values under them stay.
				if (isOnlyValue && obj == null) // 仅复制非空单元格
					continue;

				// Only one RangeSelection is created per source cell. It spans from the first to
				// the last repetition. For example, unturned with pastRow 10, assiWidth 2, width 3
				// and col 1, it spans 11 to 15. Its format becomes the linkStorage cloned into
				// every repetition.
				if (sourceType == 1 && count > 5 && obj instanceof SheetStorage
						&& ((SheetStorage) obj).getSize() == 0) {
					linkStrgObj = new RangeSelection(pasteSheet, assiRow + col, assiCol + row,
							pastRow
									+ (isTurn ? row
											: col),
							pastCol
									+ (isTurn ? col
											: row),
							isTurn ? pastRow
									+ assiHeight
									* (width - 1)
									+ row
									: pastRow
											+ assiWidth
											* (width - 1)
											+ col,
							isTurn ? pastCol
									+ assiWidth
									* (height - 1)
									+ col
									: pastCol
											+ assiHeight
											* (height - 1)
											+ row, (SheetStorage) ((DoorsObject) obj).clone());
					linkID = pasteSheet.addObject(linkStrgObj);
					linkStrgObj.setLevel(linkID);
					linkStorage = linkStrgObj.getFormat();
				}

				// Target coordinates use the repetition index times the block extent. For example,
				// unturned with pastRow 10, assiWidth 2, hengNum 1 and col 1, nR is 13. Turned,
				// the roles of row and col swap.
				for (int hengNum = width - 1; hengNum >= 0; --hengNum) {
					for (int csNum = height - 1; csNum >= 0; --csNum) {
						int nR = isTurn ? (pastRow + assiHeight * hengNum + row) :
								 (pastRow + assiWidth * hengNum + col);
						int nCol = isTurn ? (pastCol + assiWidth * csNum + col) :
								   (pastCol + assiHeight * csNum + row);

						Object cellStyleObj = pasteSheet.getCellValue(nR, nCol);
						// Media already in the target cell is released before it is overwritten.
						if (cellStyleObj instanceof MediaObject) {
							ClipItemFactory.releaseMedia(cellStyleObj);
						}
						Object copyo = obj;
						if (sellCell != null) {
							if (obj instanceof SheetStorage)
							{
								int size = ((SheetStorage) obj)
										.getSize();
								// With sourceType 1, the shared linkStorage or the storage itself
								// is cloned. Other types take the payload, except that a
								// SheetViewport payload is written as null.
								if (sourceType == 1 || !(((SheetStorage) obj)
												.getPayload() instanceof SheetViewport))
								{

									if (sourceType == 1) {
										if (linkStorage != null) {
											copyo = ((DoorsObject) linkStorage)
													.clone();
										} else {
											copyo = ((DoorsObject) obj)
													.clone();
										}
									} else
										copyo = ((SheetStorage) obj)
												.getPayload();
								} else
									copyo = null;

								// The copied storage takes the target sheet's compression mode,
								// and size 2 is kept explicitly.
								if (copyo != null
										&& copyo instanceof SheetStorage) {
									((SheetStorage) copyo).setCompressed(pasteSheet
											.getCompressMode());
									if (size == 2)
										((SheetStorage) copyo).setSize(2);
								}
							}
							// The continue here skips only this target position, leaving its old
							// value in place.
							if (obj instanceof DataSeries) {
								if (assistant.getCursor() == null) {
									continue;
								}
								copyo = ((DataSeries) obj)
										.bindTo(assistant.getCursor().getSheet());
							}
							if (obj instanceof ControlEditor) {// 控件
								copyo = ((ControlEditor) obj)
										.clone();
							} else if (obj instanceof PictureObject) {// 图片
								copyo = ((PictureObject) obj).clone(copySheet
												.getDoorData(),
										-1,
										pasteSheet.getDoorData(),
										-1, 0);
								int groupID = sellCell.getAttribute(1703936);
								if (SheetUtils.isValidIndex(groupID))
									pasteSheet.setCellAttributeRange(nR, nCol,
											1703936, groupID);
							}
							// Row-span text is stored as trimmed text; charts are cloned across
							// the two sheets' door data.
							if (copyo instanceof RowSpanElement) {
								copyo = SheetUtils
										.getTrimmedText((RowSpanElement) copyo);
							} else if (copyo instanceof app.chart.data.ChartObject) {
								copyo = ((app.chart.data.ChartObject) copyo).clone(copySheet.getDoorData(), -1, pasteSheet.getDoorData(), -1, 0);
							}
						}

						CellStyle2 style = pasteSheet
								.getCellStyle(nR, nCol);

						// With paste type 0, the source's extended attributes go onto the target
						// style, which is created if absent. Other types turn off autoFormat on a
						// cloned target style, unless the source value is a String.
						int result = ClipItemFactory.getPasteType();
						if (result == 0) {
							if (sellCell instanceof AttributeCell) {
								CellStyle2 attrStyle = copySheet.getSheetFlags().getStyle(sellCell.getStyleIndex());
								if (attrStyle != null) {
									if (style == null)
										style = pasteSheet.createCellStyle(nR, nCol);

									style.extendedAttributes = attrStyle.extendedAttributes;
									style.extendedFlags = attrStyle.extendedFlags;
									style.extendedIndex = attrStyle.extendedIndex;
									pasteSheet.setCellStyle(nR, nCol, style, null);
								}
							}

						} else {
							if (style != null && style.autoFormat && !(obj instanceof String)) {
								CellStyle2 clonedStyle = (CellStyle2) style
										.clone();
								clonedStyle.autoFormat = false;
								pasteSheet.setCellStyle(nR, nCol, clonedStyle, null);
							}
						}

						// The value is set after the style so the style changes apply to the cell
						// being written.
						pasteSheet.setCellValue(nR, nCol, copyo);

						CellData cell = pasteSheet.getCellObject(nR, nCol);

						// 源单元格带边框信息时复制边框
						if (sourceType != 2 && sellCell != null && sellCell.getValueType() == 2
								&& sellCell.getAttribute(32715) != Integer.MAX_VALUE) {
							if (cell != null && cell.getValueType() == 2) {
								if (cell.getAttribute(32715) == Integer.MAX_VALUE) {
									BorderState nfo = copySheet.getBorder(sellCell.getAttribute(32715));
									if (nfo != null)
										pasteSheet.setBorderState(nR, nCol, (BorderState) nfo
												.clone());
								}
							} else {
								BorderState nfo = copySheet.getBorder(sellCell.getAttribute(32715));
								if (nfo != null)
									pasteSheet.setBorderState(nR, nCol, (BorderState) nfo
											.clone());
							}
						}
					}
				}
				// Recalculates the shared range once its source cell has been written into every
				// repetition.
				if (sourceType == 1 && linkStrgObj != null) {
					CellEvaluator.recalcRegion((RangeSelection) linkStrgObj, linkID);
				}
			}
		}
		// Marks the sheet and repaints the whole paste block once, after all writes.
		pasteSheet.setStatus(4L);
		RangeHelper.repaintRange(pastRow, pastCol, pastRect.width, pastRect.height, pasteSheet);
	}

	/**
	 * Passes fromPaste false, so isFromExcel is always false on this path.
	 */
	public static void paste(ClipItem item, SheetDocument paster,
			boolean isOnlyFormula, boolean isTurn, int sourceType, CompoundEdit undoEdit) {
		pasteWithListener(item, paster, isOnlyFormula, isTurn, sourceType, false, undoEdit);
	}

	/**
	 * The undo covers left..left+width-1 by top..top+height-1 (left 3, width 2 gives 3..4). It is
	 * added before pasting so it captures the prior contents.
	 */
	public static void pasteWithListener(ClipItem item, SheetDocument paster,
			boolean isOnlyFormula, boolean isTurn, int sourceType, boolean fromPaste, CompoundEdit e) {
		SheetModel2 pasteSheet = paster.getCursor();

		if (e != null)
			e.addEdit(new CellRangeUndo(pasteSheet, ((CellBlock) paster).left, ((CellBlock) paster).top, ((CellBlock) paster).left + ((CellBlock) paster).width - 1, ((CellBlock) paster).top + ((CellBlock) paster).height - 1));

		pasteRange(item, paster, isOnlyFormula, isTurn, sourceType, fromPaste);

		CellRange curr = new CellRange(
				((CellBlock) paster).left,
				((CellBlock) paster).top,
				((CellBlock) paster).left + ((CellBlock) paster).width - 1,
				((CellBlock) paster).top + ((CellBlock) paster).height - 1);

		Vector ranges = new Vector();
		ranges.add(curr);

		CustomBarActionListener.getSelectionBorderIndex(pasteSheet, paster, e);
	}

	/**
	 * Reads the cells of the paster's ranges into a w by h grid. It then writes them, repeating,
	 * over the visible cells of srcRange on copy[0]'s sheet after that range is widened to at
	 * least w visible rows and h visible columns.
	 */
	public static void tileFill(SheetDocument paster, SheetDocument[] copy,
			CellRange srcRange, Vector undoList, boolean isDir,
			boolean fillSeries, CompoundEdit ce, SheetView view) {
		CellBlock disRect = (CellBlock) paster;
		int x = disRect.left, y = disRect.top, w = disRect.width, h = disRect.height;
		CellRange[] cr = paster.getFormats();

		int x0 = srcRange.getStartX();
		int y0 = srcRange.getStartY();

		SpreadsheetView srcView = copy[0].getPrintSettings();
		SpreadsheetView disView = paster.getPrintSettings();

		SheetModel2 srcSheet = copy[0].getCursor();
		SheetModel2 disSheet = paster.getCursor();

		// colTile/rowTile: 选择区域中可见的行数/列数; colTileCount/rowTileCount: 平铺的次数
		int colTile, rowTile, colTileCount, rowTileCount;

		// A single-cell source counts as one visible row, one visible column and one repetition.
		if (srcRange.getRowCount() == 1 && srcRange.getColumnCount() == 1)
			/** 没有选择area 全选时， */
			rowTile = colTile = rowTileCount = colTileCount = 1;
		else {
			// Visible rows are the row count minus the hidden rows in range. For rows 5..9 with
			// cumulative hidden counts 1 before row 5 and 3 before row 10, that is 5-2=3.
			colTile = srcRange.getRowCount() - (srcSheet.getHiddenCount(true, srcRange.getEndRow() + 1) - srcSheet.getHiddenCount(true, srcRange.getStartRow()));
			rowTile = srcRange.getColumnCount() - (srcSheet.getHiddenCount(false, srcRange.getEndColumn() + 1) - srcSheet.getHiddenCount(false, srcRange.getStartColumn()));
			// Repetition counts come from exact multiples of w or h; otherwise both stay 1.
			if (colTile == 1 && rowTile % h == 0) {
				colTileCount = 1;
				rowTileCount = rowTile / h;
			} else if (rowTile == 1 && colTile % w == 0) {
				colTileCount = colTile / w;
				rowTileCount = 1;
			} else if (colTile % w == 0 && rowTile % h == 0) {
				colTileCount = colTile / w;
				rowTileCount = rowTile / h;
			} else
				rowTileCount = colTileCount = 1;
		}

		// Same clearing as in pasteRange, applied to srcSheet, with w and h replaced by the
		// destination sheet's counts.
		if (paster.isReadOnly()) {
			int endCol = srcSheet.getRowCount() - 1;
			int startCol = disSheet.getRowCount() - 1;
			w = disSheet.getRowCount();
			h = disSheet.getColumnCount();
			if (startCol < endCol) {
				for (int iCol = endCol; iCol >= startCol;) {
					int iRow = srcSheet.getRowLength(iCol);
					for (int i = 0; i < iRow; ++i) {
						srcSheet.setCellValue(iCol, i, null);
					}
					iCol--;
				}
				RangeStyler.applyStyleToArea(srcSheet,
						(short) 128, startCol, 0, endCol,
						16383, null);
			}
		}

		Object obj = null;

		CellRange cellrangetst = (CellRange) srcRange.clone();

		int iLimitX = 0;
		int iLimitY = 0;

		// Extends the end row one visible row per step until w visible rows are covered; colTile 3
		// and w 5 take two steps.
		for (; colTile < w; colTile++) {
			cellrangetst.setEndRow(srcSheet.findNextVisibleRow(cellrangetst.getEndRow() + 1));
		}
		// Too many visible rows that are not an exact multiple of w: the end row resets to the
		// w-th visible row from the start.
		if (colTile > w && colTile != w * colTileCount) {
			int iX = cellrangetst.getStartRow();
			for (int i = 0; i != w; i++) {
				iX = srcSheet.findNextVisibleRow(iX);
				cellrangetst.setEndRow(iX);
				iX++;
			}
		}

		// Hidden columns extend the end column without counting toward h.
		while (rowTile < h) {
			int row = cellrangetst.getEndColumn() + 1;
			cellrangetst.setEndColumn(row);
			if (!srcSheet.isColumnHidden(row))
				rowTile++;
		}
		if (rowTile > h && rowTile != h * rowTileCount) {
			int iCur = 0;
			int iY = cellrangetst.getStartColumn();
			while (iCur != h) {
				if (!srcSheet.isColumnHidden(iY))
					iCur++;
				cellrangetst.setEndColumn(iY);
				iY++;
			}
		}

		// 选择性粘贴的选项参数
		int mode = 2;
		int oper = 0;
		int arithmetic = (isDir ? 1 : 0);
		int pattern = 0;
		// Options are passed only to the source-side notifications; arithmetic is 1 when isDir is
		// set.
		int[] pasteOptions = new int[] { mode, oper, arithmetic, pattern };

		SheetModel2[] allDisModel = { disSheet };
		SheetModel2[] allSrcModel = { srcSheet };
		CellRange[] rangeDs = { cellrangetst };

		// Action 29 goes to the destination, then action 31 to the source with true. The matching
		// call with false follows the writes.
		disView.fireFullAction(
				allDisModel,
				cr,
				allSrcModel,
				rangeDs,
				mode, 29, true, null);
		srcView.fireFullAction(
				allSrcModel,
				rangeDs,
				allDisModel,
				cr,
				pasteOptions, 31, true, ce);

		// The undo for the widened range is recorded before any cell changes.
		if (ce != null)
			ce.addEdit(new CellRangeUndo(srcSheet, cellrangetst
					.getStartRow(), cellrangetst.getStartColumn(), cellrangetst.getEndRow(), cellrangetst
					.getEndColumn()));

		// k advances once per scanned row that hit a range, up to w-1. l advances per matched
		// column, up to h-1. Extra matches overwrite the last slot. The scan stops at the last
		// range's end.
		CellData[][] colCR = new CellData[w][h];
		int maxX = cr[cr.length - 1].getEndRow();
		int maxY = cr[cr.length - 1].getEndColumn();

		int k = 0; // new
		int l = 0; // old
		boolean exit = false;
		for (int i = x; i <= maxX; i++) {
			l = 0;
			for (int j = y; j <= maxY; j++) {
				CellRange[] selects = cr;

				for (CellRange select : selects) {
					if (select.contains(i, j)) {
						colCR[k][l] = disSheet.getCellObject(i, j);

						exit = true;
						if (l < h - 1)
							l++;
						break;
					}
				}
			}
			if (exit && k < w - 1) {
				k++;
				exit = false;
			}
		}

		// Grid indices wrap at w and h, so the pattern repeats; with w 2, rows read grid rows
		// 0,1,0,1.
		int tSov = 0;
		int tSoh = 0;
		for (int iRow = cellrangetst.getStartRow(); iRow <= cellrangetst.getEndRow(); iRow++) {
			if (srcSheet.isRowHidden(iRow)) {
				// Jumps to just before the next visible row so the loop increment lands on it.
				iRow = srcSheet.findNextVisibleRow(iRow) - 1;
				continue;
			}

			for (int iCol = cellrangetst.getStartColumn(); iCol <= cellrangetst.getEndColumn(); iCol++) {
				// Hidden columns are skipped without advancing the grid column.
				if (srcSheet.isColumnHidden(iCol)) {
					continue;
				}

				CellData sellCell = colCR[tSov][tSoh];
				obj = sellCell == null ? null : sellCell.getValue();
				// Unlike pasteRange, storage values are always unwrapped here.
				if (obj instanceof SheetStorage)
				{
					obj = ((SheetStorage) obj).getPayload();
				}

				Object oldValue = srcSheet.getCellValue(iRow, iCol);
				if (oldValue instanceof MediaObject) {
					ClipItemFactory.releaseMedia(oldValue);
				}

				Object copyo = obj;
				if (sellCell != null) {
					if (obj instanceof SheetStorage) {
						if ((((SheetStorage) obj)
								.getPayload() instanceof SheetViewport))
							copyo = null;
						else
							copyo = ((SheetStorage) obj)
									.getPayload();
					}
					if (obj instanceof DataSeries) {
						// This continue also skips advancing tSoh, so the next column reuses the
						// same grid entry.
						if (paster.getCursor() == null) {
							continue;
						}
						copyo = ((DataSeries) obj)
								.bindTo(paster.getCursor().getSheet());
					}
					if (obj instanceof ControlEditor) {// 控件
						copyo = ((ControlEditor) obj).clone();
					} else if (obj instanceof PictureObject) {// 图片
						copyo = ((PictureObject) obj).clone(disSheet
								.getDoorData(),
								-1, srcSheet.getDoorData(), -1, 0);
						int groupID = sellCell.getAttribute(1703936);
						if (SheetUtils.isValidIndex(groupID))
							srcSheet.setCellAttributeRange(iRow, iCol,
									1703936, groupID);
					}
					if (copyo instanceof RowSpanElement) {
						copyo = SheetUtils
								.getTrimmedText((RowSpanElement) copyo);
					} else if (copyo instanceof app.chart.data.ChartObject) {
						copyo = ((app.chart.data.ChartObject) copyo).clone(disSheet.getDoorData(), -1, srcSheet.getDoorData(), -1, 0);
					}
				}

				CellStyle2 style = srcSheet
						.getCellStyle(iRow, iCol);

				// Extended attributes are copied on every tile, without a paste-type check.
				if (sellCell instanceof AttributeCell) {
					CellStyle2 attrStyle = disSheet.getSheetFlags().getStyle(sellCell.getStyleIndex());
					if (attrStyle != null) {
						if (style == null)
							style = srcSheet.createCellStyle(iRow, iCol);

						style.extendedAttributes = attrStyle.extendedAttributes;
						style.extendedFlags = attrStyle.extendedFlags;
						style.extendedIndex = attrStyle.extendedIndex;
						srcSheet.setCellStyle(iRow, iCol, style, null);
					}
				}

				srcSheet.setCellValue(iRow, iCol, copyo);

				if (++tSoh == h)
					tSoh = 0;
			}

			if (++tSov == w)
				tSov = 0;
		}

		// The widened range is handed back through undoList.
		undoList.add(cellrangetst);

		srcView.fireFullAction(allSrcModel, rangeDs, allDisModel,
				cr, pasteOptions, 31, false, ce);
		// On the same sheet with an active filter, a refresh runs when any target range intersects
		// the filled range.
		if (disSheet == srcSheet) { // 本表操作
			if (view != null) {
				if (view.getFilterId() != -1) {
					for (int i = 0; i < cr.length; i++) {
						if (cr[i].intersects(rangeDs[0])) {
							ClipItemFactory.refresh(srcView.getAppContext());
							break;
						}
					}
				}
			}
		}

		// Repaints from the original start using the widened range's counts.
		srcSheet.setStatus(4L);
		RangeHelper.repaintRange(x0, y0, cellrangetst.getRowCount(),
				cellrangetst.getColumnCount(), srcSheet);
	}

	/**
	 * Returns false when a level is missing or a paste check fails, and true after every level is
	 * pasted.
	 */
	public static boolean dragCells(int startRow, int startColumn,
			int rowCount, int columnCount, int summaryRow, int summaryColumn,
			SpreadsheetView sourceSpv, SpreadsheetView summarySpv) {

		String targetTableName = sourceSpv.getTableName();
		String tableName = summarySpv.getTableName();
		Vector cr = summarySpv.getRanges();
		int[] sheetLevel = sourceSpv.getSheetLevels();
		int startLevel = summarySpv.getSheetLevel(summarySpv.getActiveSheet());
		int[] summaryLevel = new int[sheetLevel.length];
		summaryLevel[0] = startLevel;
		Vector newSummaryRanges = new Vector();
		// The summary block spans rowCount by columnCount from its corner; summaryRow 4 with
		// rowCount 3 ends at row 6.
		newSummaryRanges.add(new CellRange(summaryRow, summaryColumn,
				(summaryRow + rowCount - 1), (summaryColumn + columnCount - 1)));

		app.dalsavia.CellSyncSender.sendPlainVectors(summarySpv, String.valueOf('>'), sheetLevel,
				newSummaryRanges, String.valueOf((char) startRow) + (char) startColumn, null);

		// With differing table name references, level i maps to startLevel+i. A missing sheet
		// stops the drag before anything is pasted.
		if (targetTableName != tableName) {
			for (int i = 1; i < sheetLevel.length; ++i) {
				if (summarySpv.getSheetByIndex(startLevel + i) == null) {
					MessageBox.show("w10005");
					return false;
				}
				summaryLevel[i] = startLevel + i;
			}
			summarySpv.setSheetLevels(summaryLevel);
		} else
			summaryLevel = summarySpv.getSelectedLevels();

		AppContext2 targetApp = sourceSpv.getAppContext();

		CompoundEdit ce = new CompoundEdit();
		// Levels are pasted last to first. Each is checked first by formatLabel and by
		// getValuesWithData, either of which can abort. Each paste uses sourceType 2, so borders
		// are not copied.
		for (int i = sheetLevel.length - 1; i >= 0; i--) {
			int sourceLevel = sheetLevel[i];
			int targetLevel = summarySpv.getSheetByIndex(summaryLevel[i])
					.getIndex();
			ClipItem item = ClipItemFactory.createClipItem(targetApp, targetTableName,
					sourceLevel,
					startRow, startColumn,
					rowCount, columnCount);
			SheetDocument paster = ClipItemFactory.createSheetDocument(summarySpv.getAppContext(), tableName, targetLevel, summaryRow,
					summaryColumn, rowCount, columnCount);
			String result = paster.formatLabel((byte) -1);

			if (result != "CORRECT") {
				MessageBox.show(result);
				return false;
			}

			if (summarySpv.getValuesWithData(
					new SheetModel2[] { summarySpv
							.getSheetByIndex(targetLevel) },
					paster.getFormats(), (SheetDocument) item.getAssistant(),
					31) != null)
				return false;

			paste(item, paster, false, false, 2, ce);
		}
		// Refresh runs with refreshing switched off, and it is switched back on only if it was on
		// before.
		boolean temp = targetApp.isRefreshEnabled();
		if (temp)
			targetApp.setRefreshEnabled(false);
		ClipItemFactory.refresh(targetApp);
		if (temp)
			targetApp.setRefreshEnabled(true);

		if (summarySpv.getActiveSheet() != null) {
			summarySpv.getActiveSheet().setStatus(2147483648L);
		}
		summarySpv.setRanges(newSummaryRanges, true);
		// The edit is ended before it is applied. The last undo entry then receives the old and
		// new summary ranges.
		ce.end();
		SheetFormulaUtil.applyToSheet(ce, summarySpv, "\u62d6\u653e");

		CompoundEdit undoBase = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(summarySpv.getAppContext())
				.getLastEdit();
		if (undoBase != null)
			((app.sheet.border2.ListTableView) undoBase).setRanges(cr, newSummaryRanges);
		return true;

	}
}
