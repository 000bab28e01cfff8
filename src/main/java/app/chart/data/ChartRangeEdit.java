/*
 * A command that rewrites where a chart's series take their cell ranges and applies the change as
 * soon as it is built. The first constructor points one reference of the selected series at a
 * range. It snapshots the chart's two data rows into auxiliary sheet 14 first. The other two
 * constructors rebuild every series from a block of cells, after snapshotting the whole chart row.
 * Undo and redo both call refreshChart. That method swaps each snapshot with the live state and
 * keeps the displaced state as the new snapshot, so repeated calls alternate between the two
 * versions.
 */
package app.chart.data;

import app.attr.AdjustAttr;
import app.attr.SeriesRefAttr;
import sheet.edit.Command;
import app.sheet.view.SheetView;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.dialog.wizard.ChartEditTask;
import emo.chart.control.ChartHelper;
import game.commonkit.CommonKit;
import game.commonkit.ShapeObjectUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.Vector;

public class ChartRangeEdit extends Command {
	
	/**
	 * Document that holds the chart rows; all edits and swaps write here.
	 */
	private DoorData sheet;
	
	/**
	 * Row of the chart inside sheet; a whole-chart swap in refreshChart moves it and stores the
	 * new position here.
	 */
	private int sheetId;
	
	private ChartControl chartView;
	
	/**
	 * Sheet 14 of the binder's sheet table, where every snapshot row is kept.
	 */
	private DoorData auxSheet;
	
	/**
	 * Positions in auxSheet of the saved group-589824 and group-720896 rows; each data-row swap
	 * replaces them with the rows it displaced.
	 */
	private int topHandle;
	private int bottomHandle;
	
	/**
	 * Position in auxSheet of the saved whole chart row, replaced on each whole-chart swap.
	 */
	private int savedHandle;
	
	/**
	 * Nonzero makes refreshChart swap the two data rows, zero the whole chart row; it is also
	 * restored as the stroke width after each swap.
	 */
	private int mode;
	/**
	 * Handle size at construction, with the one-based selected series in the high 16 bits;
	 * restored after each swap.
	 */
	private int viewState;
	
	/**
	 * Object that is selected again after undo or redo.
	 */
	private ISolidObject shape;
	
	// INDENT-OFF
	public ChartRangeEdit(ISolidObject parent,
	        ChartControl chartView, CellRange range, int refType) {
		// Sets one reference of the selected series to range. refType 0, 1, 2 and 3 pick attribute
		// ids 16238, 16236, 16237 and 16239; any other value leaves index at -1.
		this.chartView = chartView;
		this.shape = parent;
		this.sheet = chartView.document;
		this.sheetId = chartView.chartIndex;
		
		// The series attributes are read from and written back to this group-589824 row.
		int dataRow = CommonKit.findGroupIndex(sheet, sheetId, 589824);
		auxSheet = (sheet.getBinder().getSheetTable().getSheet(14));
		// The snapshots come before any change, so the first undo restores the rows as they were
		// before this edit.
		topHandle = DoorsUtil.copyRow(sheet, dataRow, auxSheet, -1, 1);
		bottomHandle = DoorsUtil.copyRow(sheet, CommonKit
				.findGroupIndex(sheet, sheetId, 720896),
				auxSheet, -1, 268435456);
		mode = chartView.getFillMode();
		viewState = chartView.getHandleSize();
		// the selected series is kept in the high word, one-based
		int seriesIndex = (viewState >> 16) - 1;
		AdjustAttr attr = ChartUtil.getLabelItem(sheet,
				sheetId, seriesIndex);
		int index = -1;
		if (refType == 0) {
			index = DoorsUtil.indexOfAttr(attr.getOrder(),
					16238);
		} else if (refType == 1) {
			index = DoorsUtil.indexOfAttr(attr.getOrder(),
					16236);
		} else if (refType == 2) {
			index = DoorsUtil.indexOfAttr(attr.getOrder(),
					16237);
		} else if (refType == 3) {
			index = DoorsUtil.indexOfAttr(attr.getOrder(),
					16239);
		}
		// Either sentinel means the series has no such reference; returning here keeps the
		// snapshots but skips the view refresh below.
		if (index == -1 || index == Integer.MAX_VALUE) {
			return;
		}
		SeriesRefAttr sref = (SeriesRefAttr) sheet
				.getRow(dataRow)[index];
		// The first slot of each index array takes one corner: start row, start column, end column
		// and end row, in that order. setValueAt then writes the changed object back into the row.
		sref.getPrimaryIndexes()[0] = range.getStartRow();
		sref.getSecondaryIndexes()[0] = range.getStartCol();
		sref.getExtraIndexes()[0] = range.getEndCol();
		sref.getTertiaryIndexes()[0] = range.getEndRow();
		sheet.setValueAt(dataRow, index, sref);
		if (refType == 2) {
			// the same reference is shared by every other series
			int[] positions = ChartUtil.getSeriesPositions(
					sheet, sheetId);
			// The series being edited is skipped. If any other series lacks attribute 16237, the
			// constructor returns at once, leaving the earlier series updated and the view
			// unrefreshed.
			for (int i = 0; i < positions.length; i++) {
				if (positions[i] != seriesIndex) {
					int j = DoorsUtil
							.indexOfAttr(
									ChartUtil
											.getLabelItem(
													sheet,
													sheetId,
													positions[i])
											.getOrder(),
									16237);
					if (j == -1 || j == Integer.MAX_VALUE) {
						return;
					}
					sref = (SeriesRefAttr) sheet
							.getRow(dataRow)[j];
					sref.getPrimaryIndexes()[0] = range.getStartRow();
					sref.getSecondaryIndexes()[0] = range.getStartCol();
					sref.getExtraIndexes()[0] = range.getEndCol();
					sref.getTertiaryIndexes()[0] = range.getEndRow();
					sheet.setValueAt(dataRow, j, sref);
				}
			}
		}
		
		chartView.setStrokeWidth(13);
		// + binds tighter than <<, so this is (seriesIndex + 1) << 16. The low word is cleared,
		// leaving only the series; for example seriesIndex 2 gives 196608.
		chartView.setHandleSize(seriesIndex + 1 << 16);
		CommonKit.setModified(chartView.document,
				chartView.chartIndex, true);
		CommonKit.setModified(chartView.document,
				chartView.chartIndex, true);
		// Chart editors on the draw context are refreshed after the document is marked modified.
		// The view is then repacked and repainted, and the element label is recomputed from the
		// current fill mode and handle size.
		BorderEditor.refreshChartEditors(chartView.document.getBinder().getDrawContext());
		chartView.setSnapping(true);
		chartView.setShowHandles(true);
		chartView.pack();
		chartView.setAnimated(false);
		chartView.repaint();
		ChartEditUtil.showElementName(chartView.getSurface(),
				chartView, ChartEditUtil.getElementName(chartView, chartView
                        .getFillMode(), chartView.getHandleSize()));
	}
	
	public ChartRangeEdit(ISolidObject parent,
	        ChartControl chartView, CellRange[] rangs, int index) {
		// Rebuilds all series from rangs. rangs[0] holds the values, rangs[1] the series names and
		// rangs[2] the categories; rangs[3] is only checked for null. mode 0 makes undo swap the
		// whole chart row saved just below.
		this.chartView = chartView;
		this.shape = parent;
		sheet = chartView.document;
		sheetId = chartView.chartIndex;
		auxSheet = sheet.getBinder().getSheetTable().getSheet(14);
		savedHandle = DoorsUtil.copyRow(sheet, sheetId,
				auxSheet, -1, 33554432);
		mode = 0;
		// When the bit is set, each row of rangs[0] becomes a series; otherwise each column does.
		boolean rowsOnly = CommonKit.isBitSet(
				CommonKit.read(chartView.document,
						chartView.chartIndex, 196608, -197),
				8);
		
		String sheetName = sheet.getBinder().getSheetName();
		int workerId = 0;
		// workerId goes into every reference built below. On the drawing layer it is the size of
		// sheet.duplicate(); otherwise it is the caller's index.
		if (chartView.isDrawingLayer()) {
			workerId = sheet.duplicate().size();
		} else {
			workerId = index;
		}
		
		//INDENT-OFF
		Object[] attrs = null;
		SeriesRefAttr rowRef = null;
		SeriesRefAttr categoryRef = null;
		SeriesRefAttr tempCategoryRef = null;
		Object titleRef = null;
		int keepIndex = -1;
        int chartCategory = chartView.getOriginX();
        int seriesNameType = chartView.getChartEditor().getSeriesNameType();
		
		// With only a value range, the rebuild is handed to ChartEditTask with a copy of that
		// range. attrs then stays null, so none of the series reconciliation below runs.
		if (rangs[0] != null && rangs[1] == null
				&& rangs[2] == null && rangs[3] == null) {
			Vector<CellRange> ranges = new Vector<CellRange>();
			ranges.addElement(new CellRange(rangs[0]));
            SheetModel2 sheetModel = null;
            int flag = -1;

            int c = 0;
            // c is 0 when the sheet view's selection has selected children and 1 when it has none.
            // Outside the drawing layer, sheetModel is null and c is 0.
            if (chartView.isDrawingLayer()) {
                sheetModel = chartView.getSurface().getMainControl().getAppContext().getActiveBook().getSheetModel();
                SheetView sheetView = (SheetView) chartView.getSurface().getView();
                if (ShapeObjectUtils.getSelectedChildren(sheetView.getSelectionMediator().getSelectedObjects()) != null) {
                    c = 0;
                } else {
                    c = 1;
                }
            } else {
                sheetModel = null;
                c = 0;
            }
            new ChartEditTask(flag, sheetModel, chartView, c, parent).refreshFromSelection(ranges);
        } else if (rangs[0] != null) {
			ChartUtil.applyTypedAction(sheet, sheetId, 196608, -1, -1,
					16210, false);
			if (rowsOnly) {
				int startRow = rangs[0].getStartRow();
				int endRow = rangs[0].getEndRow();
				int startCol = rangs[0].getStartCol();
				int endCol = rangs[0].getEndCol();
				
				// Each row yields one value reference across startCol..endCol. The name reference
				// uses the same row across rangs[1]'s columns, and every series shares all of
				// rangs[2] as its categories. When rangs[1] or rangs[2] is absent, that reference
				// stays null.
				for (int row = startRow; row <= endRow; row++) {
					if (rangs.length > 2
							&& rangs[2] != null) {
						categoryRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								rangs[2].getStartRow(),
								rangs[2].getStartCol(),
								rangs[2].getEndRow(),
								rangs[2].getEndCol(),
								false);
					}
					if (rangs.length > 1
							&& rangs[1] != null) {
						rowRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								row,
								rangs[1].getStartCol(),
								row,
								rangs[1].getEndCol(),
								false);
					}
					SeriesRefAttr valueRef;
					// type 8 takes the rows in pairs
					if (chartCategory == 8) {
						valueRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								row,
								startCol,
								row,
								endCol,
								false);
						// Advancing row here consumes the partner row, and the loop's own
						// increment then moves past the pair. For rows 2..4, row 2 pairs with row
						// 3, and row 4 has no partner, so its tempCategoryRef is null.
						if (row < endRow) {
							row++;
							tempCategoryRef = new SeriesRefAttr(
									sheet,
									sheetName,
									seriesNameType,
									workerId,
									row,
									startCol,
									row,
									endCol,
									false);
						} else {
							tempCategoryRef = null;
						}
					} else {
						valueRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								row,
								startCol,
								row,
								endCol,
								false);
					}
					// appendSeries takes the array built so far and returns it with the new series
					// added; the array starts as null.
					attrs = ChartHelper
							.appendSeries(
									attrs, sheet, sheetId,
									rowRef, categoryRef,
									valueRef, tempCategoryRef);
				}
			} else {
				int startRow = rangs[0].getStartRow();
				int endRow = rangs[0].getEndRow();
				int startCol = rangs[0].getStartCol();
				int endCol = rangs[0].getEndCol();
				// Mirror of the row case: each column yields a value reference over
				// startRow..endRow, and its name reference takes rangs[1]'s rows in that column.
				for (int col = startCol; col <= endCol; col++) {
					if (rangs.length > 2
							&& rangs[2] != null) {
						categoryRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								rangs[2].getStartRow(),
								rangs[2].getStartCol(),
								rangs[2].getEndRow(),
								rangs[2].getEndCol(),
								false);
					}
					if (rangs.length > 1
							&& rangs[1] != null) {
						rowRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								rangs[1].getStartRow(),
								col,
								rangs[1].getEndRow(),
								col,
								false);
					}
					SeriesRefAttr valueRef;
					// type 8 takes the columns in pairs
					if (chartCategory == 8) {
						valueRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								startRow,
								col,
								endRow,
								col,
								false);
						// Same pairing as for rows: for columns 1..4, column 1 pairs with 2 and
						// column 3 pairs with 4.
						if (col < endCol) {
							col++;
							tempCategoryRef = new SeriesRefAttr(
									sheet,
									sheetName,
									seriesNameType,
									workerId,
									startRow,
									col,
									endRow,
									col,
									false);
						} else {
							tempCategoryRef = null;
						}
					} else {
						valueRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								startRow,
								col,
								endRow,
								col,
								false);
					}
					attrs = ChartHelper
							.appendSeries(
									attrs, sheet, sheetId,
									rowRef, categoryRef,
									valueRef, tempCategoryRef);
				}
			}
			int length = 0;
			// newLength is the number of series the chart already has. The built entries are
			// matched, in order, to the existing ids in rows.
			int newLength = CommonKit
					.getSeriesCount(sheet, sheetId);
			if (attrs == null
					|| (length = attrs.length) == 0) {
				// Nothing was built, so existing series are left untouched and length stays 0.
				;
			} else {
				int[] rows = ChartUtil.getItemIdsFiltered(
						sheet, sheetId, true);
				int index2 = CommonKit.findGroupIndex(
						sheet, sheetId, 720896);
				Object[] row = sheet.getRow(index2);
				int index3;
				// More built series than existing ones: the first newLength existing entries are
				// overwritten in place, each taking over the old id through setValue. The rest go
				// to rebuildGroups. With 5 built and 3 existing, entries 0..2 are overwritten and
				// 3..4 are rebuilt.
				if (length > newLength) {
					for (int i = 0; i < newLength; i++) {
						index3 = CommonKit
								.findEntryIndex(
										row,
										720896,
										rows[i]);
						((AdjustAttr) attrs[i]).setValue(rows[i]);
						sheet.setValueAt(
								index2,
								index3, attrs[i]);
					}
					for (int i = newLength; i < length; i++) {
						ChartUtil.rebuildGroups(
								sheet,
								sheetId,
								(AdjustAttr) attrs[i], false);
					}
				} else {
					// Built series fill the first length existing entries; the surplus existing
					// ids are removed below.
					for (int i = 0; i < length; i++) {
						index3 = CommonKit
								.findEntryIndex(
										row,
										720896,
										rows[i]);
						((AdjustAttr) attrs[i]).setValue(rows[i]);
						sheet.setValueAt(
								index2,
								index3, attrs[i]);
					}
					// fewer series than before: delete the surplus series from the chart
                    int rowIdx;
					// Each surplus id gets actions 655360 and 720896, and every id that
					// getIdsByLevel returns for it gets 327680. keepIndex ends as the last surplus
					// id whose 16242 value reads 0.
					for (int j = length; j < newLength; j++) {
                        rowIdx = rows[j];
                        ChartUtil.applyAction(sheet, sheetId, 655360, rows[j]);
						ChartUtil.applyAction(sheet, sheetId, 720896, rows[j]);
                        int[] continues = ChartUtil.getIdsByLevel(sheet, sheetId, rowIdx);
                        if (continues != null) {
                            for (int k = 0; k < continues.length; k++) {
                                ChartUtil.applyAction(sheet, sheetId, 327680, continues[k]);
                            }
                        }
						if (CommonKit.read(sheet, sheetId, 655360,
								rows[j],
								16242) == 0) {
							keepIndex = rows[j];
						}

					}
                    
                    // When selectIndices returns null, four fixed actions are applied to groups
                    // 131072 and 786432.
                    if (ChartUtil.selectIndices(sheet, sheetId, false, false, false) == null) {
                        ChartUtil.applyAction(sheet, sheetId, 131072, 2);
                        ChartUtil.applyAction(sheet, sheetId, 786432, 3);
                        ChartUtil.applyAction(sheet, sheetId, 131072, 3);
                        ChartUtil.applyAction(sheet, sheetId, 786432, 4);
                    }
				}
			}
			
			// length is 1 only when attrs holds one entry, so attrs[0] is never read on an empty
			// result.
			if (length == 1) {
				CommonKit.setSubValue(sheet, sheetId, 655360,
						((AdjustAttr) attrs[0]).getValue(), -180, 1);
			}
		}
		// keepIndex is set only when series were removed, so formatting is reapplied only in that
		// case.
		if (keepIndex != -1) {
			ChartHelper.applySeriesFormat(sheet, sheetId, 0, null, keepIndex);
		}
		CommonKit.setModified(chartView.document,
				chartView.chartIndex, true);
		CommonKit.setModified(chartView.document,
				chartView.chartIndex, true);
		BorderEditor.refreshChartEditors(chartView.document.getBinder().getDrawContext());
		// After a rebuild, modes 3 and 6 are applied, the stroke width is reset to 0 and the task
		// panel is shown.
		chartView.applyMode(3, false, -1);
		chartView.applyMode(6, false, -1);
		chartView.setStrokeWidth(0);
		chartView.setSnapping(true);
		chartView.setShowHandles(true);
		chartView.pack();
		chartView.setAnimated(false);
		chartView.repaint();
		ChartEditUtil.showElementName(chartView.getSurface(),
				chartView, "\u56fe\u8868");
        chartView.setTaskPanelVisible(true);
		
	}
	
	public ChartRangeEdit(ISolidObject parent,
	        ChartControl chartView, CellRange[] rangs, boolean viewToSheet, int index) {
		// Same rebuild as the previous constructor, with these differences: viewToSheet chooses
		// between rows and columns, workerId is always index, and every input goes through the
		// manual rebuild. Removed series are not tracked for reformatting.
		this.chartView = chartView;
		this.shape = parent;
		sheet = chartView.document;
		sheetId = chartView.chartIndex;
		auxSheet = sheet.getBinder().getSheetTable().getSheet(14);
		savedHandle = DoorsUtil.copyRow(sheet, sheetId,
				auxSheet, -1, 33554432);
		mode = 0;
		int options = 8;
		// The current -197 value is combined with 8 through setBit and stored back before the
		// series are rebuilt.
		options = CommonKit.setBit(CommonKit.read(
				chartView.document,
				chartView.chartIndex,
				196608, -197), true,
				options);
		CommonKit.setAttribute(chartView.document,
				chartView.chartIndex,
				196608, -197, options);
		String sheetName = sheet.getBinder().getSheetName();
		int workerId = 0;
		workerId = index;
		//INDENT-OFF
		Object[] attrs = null;
		SeriesRefAttr rowRef = null;
		SeriesRefAttr categoryRef = null;
		SeriesRefAttr tempCategoryRef = null;
		Object titleRef = null;
        int chartCategory = chartView.getOriginX();
        int seriesNameType = chartView.getChartEditor().getSeriesNameType();
		
		if (rangs[0] != null) {
			ChartUtil.applyTypedAction(sheet, sheetId, 196608, -1, -1,
					16210, false);
			// true makes each row of rangs[0] a series; false makes each column one.
			if (viewToSheet) {
				int startRow = rangs[0].getStartRow();
				int endRow = rangs[0].getEndRow();
				int startCol = rangs[0].getStartCol();
				int endCol = rangs[0].getEndCol();
				
				for (int row = startRow; row <= endRow; row++) {
					if (rangs.length > 2
							&& rangs[2] != null) {
						categoryRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								rangs[2].getStartRow(),
								rangs[2].getStartCol(),
								rangs[2].getEndRow(),
								rangs[2].getEndCol(),
								false);
					}
					if (rangs.length > 1
							&& rangs[1] != null) {
						rowRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								row,
								rangs[1].getStartCol(),
								row,
								rangs[1].getEndCol(),
								false);
					}
					SeriesRefAttr valueRef;
					// type 8 takes the rows in pairs
					if (chartCategory == 8) {
						valueRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								row,
								startCol,
								row,
								endCol,
								false);
						// Row pairing works as in the previous constructor; an odd last row gets a
						// null tempCategoryRef.
						if (row < endRow) {
							row++;
							tempCategoryRef = new SeriesRefAttr(
									sheet,
									sheetName,
									seriesNameType,
									workerId,
									row,
									startCol,
									row,
									endCol,
									false);
						} else {
							tempCategoryRef = null;
						}
					} else {
						valueRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								row,
								startCol,
								row,
								endCol,
								false);
					}
					attrs = ChartHelper
							.appendSeries(
									attrs, sheet, sheetId,
									rowRef, categoryRef,
									valueRef, tempCategoryRef);
				}
			} else {
				int startRow = rangs[0].getStartRow();
				int endRow = rangs[0].getEndRow();
				int startCol = rangs[0].getStartCol();
				int endCol = rangs[0].getEndCol();
				for (int col = startCol; col <= endCol; col++) {
					if (rangs.length > 2
							&& rangs[2] != null) {
						categoryRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								rangs[2].getStartRow(),
								rangs[2].getStartCol(),
								rangs[2].getEndRow(),
								rangs[2].getEndCol(),
								false);
					}
					if (rangs.length > 1
							&& rangs[1] != null) {
						rowRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								rangs[1].getStartRow(),
								col,
								rangs[1].getEndRow(),
								col,
								false);
					}
					SeriesRefAttr valueRef;
					// type 8 takes the columns in pairs
					if (chartCategory == 8) {
						valueRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								startRow,
								col,
								endRow,
								col,
								false);
						if (col < endCol) {
							col++;
							tempCategoryRef = new SeriesRefAttr(
									sheet,
									sheetName,
									seriesNameType,
									workerId,
									startRow,
									col,
									endRow,
									col,
									false);
						} else {
							tempCategoryRef = null;
						}
					} else {
						valueRef = new SeriesRefAttr(
								sheet,
								sheetName,
								seriesNameType,
								workerId,
								startRow,
								col,
								endRow,
								col,
								false);
					}
					attrs = ChartHelper
							.appendSeries(
									attrs, sheet, sheetId,
									rowRef, categoryRef,
									valueRef, tempCategoryRef);
				}
			}
			int length = 0;
			// Same reconciliation as the previous constructor: the first entries are overwritten
			// in place, then extra series are rebuilt or surplus ones removed.
			int newLength = CommonKit
					.getSeriesCount(sheet, sheetId);
			if (attrs == null
					|| (length = attrs.length) == 0) {

			} else {
				int[] rows = ChartUtil.getItemIdsFiltered(
						sheet, sheetId, true);
				int index2 = CommonKit.findGroupIndex(
						sheet, sheetId, 720896);
				Object[] row = sheet.getRow(index2);
				int index3;
				if (length > newLength) {
					for (int i = 0; i < newLength; i++) {
						index3 = CommonKit
								.findEntryIndex(
										row,
										720896,
										rows[i]);
						((AdjustAttr) attrs[i]).setValue(rows[i]);
						sheet.setValueAt(
								index2,
								index3, attrs[i]);
					}
					for (int i = newLength; i < length; i++) {
						ChartUtil.rebuildGroups(
								sheet,
								sheetId,
								(AdjustAttr) attrs[i], false);
					}
				} else {
					for (int i = 0; i < length; i++) {
						index3 = CommonKit
								.findEntryIndex(
										row,
										720896,
										rows[i]);
						((AdjustAttr) attrs[i]).setValue(rows[i]);
						sheet.setValueAt(
								index2,
								index3, attrs[i]);
					}
					// fewer series than before: delete the surplus series from the chart
					for (int i = length; i < newLength; i++) {
						ChartUtil.applyAction(sheet, sheetId, 655360,
								rows[i]);
						ChartUtil.applyAction(sheet, sheetId, 720896,
								rows[i]);
						int[] continues = ChartUtil.getIdsByLevel(sheet, sheetId, rows[i]);
						if (continues != null) {
							for (int k = 0; k < continues.length; k++) {
								ChartUtil.applyAction(sheet, sheetId, 327680, continues[k]);
							}
						}
					}
					if (ChartUtil.selectIndices(sheet, sheetId, false, false, false) == null) {
						ChartUtil.applyAction(sheet, sheetId, 131072, 2);
						ChartUtil.applyAction(sheet, sheetId, 786432, 3);
						ChartUtil.applyAction(sheet, sheetId, 131072, 3);
						ChartUtil.applyAction(sheet, sheetId, 786432, 4);
					}
				}
			}
		}

		CommonKit.setModified(chartView.document, chartView.chartIndex, true);
		CommonKit.setModified(chartView.document, chartView.chartIndex, true);
		BorderEditor.refreshChartEditors(chartView.document.getBinder().getDrawContext());
		chartView.setStrokeWidth(0);
		chartView.setSnapping(true);
		chartView.setShowHandles(true);
		chartView.pack();
		chartView.setAnimated(false);
		chartView.repaint();
		ChartEditUtil.showElementName(chartView.getSurface(),
				chartView, "\u56fe\u8868");
		
	}
	
	@Override
	public boolean redo() {
		// The chart is refreshed only if the base command succeeded. The same swap serves redo and
		// undo, because each swap leaves the displaced state as the next snapshot.
		if (!super.redo()) {
			return false;
		}
		refreshChart();
		return true;
	}
	
	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		refreshChart();
		return true;
		
	}
	// INDENT-ON
	
	private void refreshChart() {
		// In the data-row path, the live row is copied out first and the snapshot is then copied
		// into its place. The handle is replaced with the copy, so the next call reverses this
		// one.
		if (mode != 0) {
			// swap the saved data rows with the current ones
			int x = CommonKit.findGroupIndex(
					sheet, chartView.chartIndex, 589824);
			int y = CommonKit.findGroupIndex(
					sheet, chartView.chartIndex, 720896);
			int savedTop = DoorsUtil.swapState(sheet, x,
					auxSheet, -1, auxSheet.size(),
					sheet.size());
			
			x = DoorsUtil.swapState(auxSheet, topHandle, sheet,
					x, auxSheet.size(), sheet.size());
			topHandle = savedTop;
			
			int savedBottom = DoorsUtil.swapState(sheet,
					y, auxSheet, -1, auxSheet.size(),
					sheet.size());
			y = DoorsUtil.swapState(auxSheet, bottomHandle,
					sheet, y, auxSheet.size(),
					sheet.size());
			bottomHandle = savedBottom;
			// The positions returned by the swaps are stored under attributes 16208 and 16210.
			CommonKit.setAttribute(sheet, chartView.chartIndex,
					196608, 16208, y);
			CommonKit.setAttribute(sheet, chartView.chartIndex,
					196608, 16210, x);
		} else {
			// swap the saved chart with the current one
			int x = DoorsUtil.copyRow(sheet,
					chartView.chartIndex, auxSheet, -1,
					167772160);
			DoorsUtil.clearState(sheet,
					chartView.chartIndex, 0,
					sheet.size());
			sheetId = DoorsUtil.copyRow(auxSheet, savedHandle,
					sheet, chartView.chartIndex,
					33554432);
			chartView.getChartEditor().setChartIndex(
					sheetId);
			chartView.drawAt(sheet, sheetId);
			savedHandle = x;
		}
		CommonKit.setModified(chartView.document,
				chartView.chartIndex, true);
		CommonKit.setModified(chartView.document,
				chartView.chartIndex, true);
		BorderEditor.refreshChartEditors(chartView.document.getBinder().getDrawContext());
		chartView.setSnapping(true);
		chartView.setShowHandles(true);
		// When the mediator hub answers FALSE to invocation 36, selection is cleared in both
		// mediators. The shape is then selected again and synchronized. A negative mode skips
		// this.
		if (mode >= 0) {
			ObjectMediatorHub med = chartView.document.getBinder().getDrawContext().getMediatorHub();
			if (med != null
					&& med.invoke(36,
							null) == Boolean.FALSE) {
				chartView.getMediator()
						.deSelectAll();
				((IShapeMediator) med.invoke(21, null))
					.deSelectAll();
				if (shape != null) {
					shape.setSelected(
							(ShapeView) med.invoke(22, null),
							true);
				}
				((IShapeMediator) med.invoke(21, null))
						.synchronizeState(
								shape);
			}
		}
		
		// Restores the handle size captured at construction. Stroke width takes mode, which
		// replaces the 13 set by the first constructor.
		chartView.setHandleSize(viewState);
		chartView.setStrokeWidth(mode);
		chartView.pack();
		chartView.setAnimated(false);
		ChartEditUtil.showElementName(chartView.getSurface(),
				chartView, ChartEditUtil.getElementName(chartView, mode, viewState));
		
	}
}
