package emo.spreadsheet;

import app.format2.DataSeries;
import app.shape.edit.ShapeUtils;
import formula.eval.CellTimeline;
import sheet.formula.text.RefItem;
import app.sheet.cellrender.RenderSnapshot;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.drawing2.AttributeTable;
import app.sheet.drawing2.LayoutSettings;
import app.sheet.fill.PageBreakEditor;
import app.layout.region.ClickRegion;
import app.layout.region.RegionSnapshot;
import app.chart.interaction.SheetShapeModel;
import app.sheet.viewdialog.SheetViewDialog;
import app.task.RangeData;
import app.task.ScaleTask;
import app.task.TaskFactory;
import app.layout.RowAutoFit;
import app.value.CellValue;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.BaseSheet;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.file.print.PageSetup;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Image;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public class SheetContent extends BaseSheet
		implements Anchored, Disposable, SheetModel2 {
	public SpreadsheetView sheet;
	private DoorData attributeStore;
	public CellGrid cellTable;
	public int sheetIndex;
	private byte displayMode;
	private byte flags;
	private byte anchorType;
	private int lastEditIndex = -1;
	private int borderWidth = -1;
	public int cachedHeight = -1;
	public int cachedCol = -1;
	public int activeId = -1;
	private boolean autoRecalc;
	private Image image;
	private boolean editable;
	private Vector objectList;
	private Vector links;
	private Vector commentRanges;
	private Vector guides;
	private float scaleX = 1.0F;
	private float scaleY = 1.0F;
	private byte alignment;
	public int activeIndex = -1;
	public CellTimeline ruler;
	private boolean hidden;
	private ClickRegion[] fillStyles;
	private ShapeModel shapeModel;
	private PageSetup printer;
	private AttributeTable[] cellGroups;
	public int anchorIndex;
	private int anchorState;
	private RegionSnapshot bounds;
	private EventListenerList listenerList;
	private long dirtyFlags;
	private Vector breaks;
	private Vector dirtyRects;
	private static int defaultWidth = DlgUtility.scaleValue(409.0F);
	private static int largeSize = DlgUtility.scaleValue(1530.0F);
	private int[] rowIndexes;
	private int[] colIndexes;
	private Vector stringList;
	private Vector extensions;
	public boolean fixedFlag;
	private boolean autoFit = false;
	private Vector customNames;
	private boolean dirty;
	private RenderSnapshot[] styleArray;
	private byte anchorCode = -1;
	private Vector insertVector;
	private CellRange activeObject;
	private Vector chartList;
	private Vector filters;
	private Vector columnVector;
	private Vector frames;
	private Vector comments;
	private Vector dirtyRectsCopy;
	private boolean dirtyFlag;

	@Override
	public boolean isLocked(int index) {
		AttributeTable table = getAttributeTable(index);
		// When there is no table for the index, it is treated as locked.
		return table == null ? true : table.isLocked();
	}

	@Override
	public void setVisible3(boolean visible) {
		setVisibleAt(visible, -1);
	}

	@Override
	public void setVisibleAt(boolean visible, int index) {
		AttributeTable table = getAttributeTable(index);
		if (table != null) {
			table.setVisible(visible);
			sheet.refresh();
		}
	}

	@Override
	public int getValue() {
		return getValueAt(-1);
	}

	@Override
	public int getValueAt(int index) {
		AttributeTable table = getAttributeTable(index);
		return table == null ? 0 : table.getValue();
	}

	/**
	 * Replaces series values; the map holds pairs of (series id, new value).
	 */
	@Override
	public void applyValueMap(int[] valueMap) {

		// A null map leaves every series unchanged.
		if (valueMap == null) {

			return;
		}

		int length = valueMap.length;

		// The outer loop runs from 0 to getWidth() - 1 and calls that index a row; each row's own
		// column count bounds the inner loop.
		int endRow = getWidth() - 1;

		for(int rowIndex = 0; rowIndex <= endRow; ++rowIndex) {

			int colCount = getColumnSize(rowIndex);

			for(int colIndex = 0; colIndex < colCount; ++colIndex) {

				Object cellValue = getCellObject2(rowIndex, colIndex);

				if (cellValue instanceof DataSeries) {

					DataSeries dataSeries = (DataSeries)cellValue;

					int dataId = dataSeries.getSeriesId();

					// The map is read as consecutive (id, value) pairs, so an odd trailing entry
					// is never used as an id. The first matching pair wins; later duplicates of
					// the same id are ignored.
					for(int pairIndex = 0; pairIndex < length; pairIndex += 2) {

						if (dataId == valueMap[pairIndex]) {

							dataSeries.setSeriesValue(valueMap[pairIndex + 1]);

							break;
						}
					}
				}
			}
		}
	}

	@Override
	public Object duplicate(SpreadsheetView targetSheet, int sheetIdx,
			SpreadsheetView sourceSheet) {

		DoorData attrStore;

		if (targetSheet.isExternal()) {
			// The new attribute store is keyed as 100000 plus the target sheet index, for example
			// 100003 for sheet index 3.
			attrStore = this.attributeStore.withDataAndFlags((100000
					+ sheetIdx), targetSheet.getEditor(),
					targetSheet.getEditor().getSource(targetSheet));
		} else {
			attrStore = this.attributeStore.withData((100000
					+ sheetIdx), targetSheet.getEditor());
		}

		SheetModel2 newSheet = new SheetContent(targetSheet, getName(), sheetIdx,
				attrStore, false, false, this.displayMode);


		if (targetSheet.isExternal()) {
			((SheetContent)newSheet).cellTable = ((CellGrid)this.cellTable.copyWithStyle(
					sourceSheet, targetSheet, newSheet));
		} else {
			((SheetContent)newSheet).cellTable = ((CellGrid)this.cellTable.duplicate(newSheet));
		}

		((SheetContent)newSheet).displayMode = this.displayMode;
		((SheetContent)newSheet).autoRecalc = this.autoRecalc;
		((SheetContent)newSheet).flags = this.flags;
		((SheetContent)newSheet).anchorType = this.anchorType;
		// The line width is pushed through the setter only when it differs from the target's; when
		// they match, the cached edit index and height are copied directly.
		if (targetSheet.getLineWidthOf() != getLineWidth()) {
			newSheet.setLineWidth(getLineWidth());
		} else {
			((SheetContent)newSheet).lastEditIndex = this.lastEditIndex;
			((SheetContent)newSheet).cachedHeight = this.cachedHeight;
		}

		// The same rule applies to the border width: the setter runs only on a mismatch, otherwise
		// the raw value and cached column are copied.
		if (targetSheet.getBorderWidthOf() != getBorderWidth()) {
			newSheet.updateBorderWidth(getBorderWidth(), null);
		} else {
			((SheetContent)newSheet).borderWidth = this.borderWidth;
			((SheetContent)newSheet).cachedCol = this.cachedCol;
		}

		((SheetContent)newSheet).image = ((Image)SheetUtils.copyValue(this.image));
		((SheetContent)newSheet).editable = this.editable;
		((SheetContent)newSheet).objectList = ((Vector)SheetUtils.copyValue(this.objectList));
		((SheetContent)newSheet).links = ((Vector)SheetUtils.copyValue(this.links));
		((SheetContent)newSheet).commentRanges = ((Vector)SheetUtils.copyValue(this.commentRanges));
		((SheetContent)newSheet).guides = ((Vector)SheetUtils.copyValue(this.guides));
		((SheetContent)newSheet).columnVector = ((Vector)SheetUtils.copyValue(this.columnVector));
		((SheetContent)newSheet).frames = ((Vector)SheetUtils.copyValue(this.frames));
		((SheetContent)newSheet).scaleX = this.scaleX;
		((SheetContent)newSheet).scaleY = this.scaleY;
		((SheetContent)newSheet).alignment = this.alignment;
		((SheetContent)newSheet).hidden = this.hidden;
		((SheetContent)newSheet).autoFit = this.autoFit;
		((SheetContent)newSheet).fillStyles = ((ClickRegion[])SheetUtils.copyValue(this.fillStyles));

		// The shape model is copied only when present and is then rebound to the target view and
		// new sheet.
		if (this.shapeModel != null) {
			((SheetContent)newSheet).shapeModel = ((SheetShapeModel)SheetUtils.copyValue(this.shapeModel));
			((SheetShapeModel)((SheetContent)newSheet).shapeModel).setSheet(targetSheet, newSheet);
		}

		((SheetContent)newSheet).printer = null;

		copyObjectsTo(newSheet);


		// Only an active id of 1 or more is carried over. When copying to a different view, the
		// attribute index is merged into the target document and may be remapped before it is set.
		if (this.activeId >= 1) {
			if (this.sheet != targetSheet) {
				int attrIndex = getBook().getAttributes().findIndex(this.activeId);

				int adjustedStyleIndex = AttrTable.mergeAttrs(this.sheet
						.getDocRef(), targetSheet.getDocRef(), 268435484,
						this.activeId, 0);

				// A negative attribute index means no match was found, so the merged index is used
				// unchanged.
				if (attrIndex >= 0) {
					adjustedStyleIndex = this.sheet.getAttributes().replaceIndex(
							adjustedStyleIndex, attrIndex);
				}

				newSheet.setActiveIndex(adjustedStyleIndex);
			} else {
				((SheetContent)newSheet).activeId = this.activeId;
			}

		}

		((SheetContent)newSheet).cellTable.applyStyleToRange(this.sheet,
				targetSheet, this.sheetIndex, sheetIdx);

		// Cell groups are reapplied and rebuilt only when the target is not in comment mode.
		if (!targetSheet.isCommentMode()) {

			if (this.cellGroups != null) {
				// Groups are applied in reverse order, from last to first.
				for (int i = this.cellGroups.length-1; i >= 0; --i) {
					if (this.cellGroups[i] != null) {
						this.cellGroups[i].applyTo(newSheet);
					}
				}
			}

			((SheetContent)newSheet).cellGroups = createCellInfos(
					targetSheet, newSheet);

			newSheet.saveCellIds();

		}

		ObjectRenderUtil.relayoutObjects(attrStore);
		ObjectRenderUtil.resetObjectShapes(attrStore);
		// This reads this.shapeModel without a null check, so it expects the source to have a
		// shape model.
		ShapeUtils.transferObjects(
				(ISolidObject[]) this.shapeModel.call(1, null),
				(ISolidObject[]) newSheet.getShapeModel().call(1, null));

		((SheetShapeModel)((SheetContent)newSheet).shapeModel).setEnabled(true, true);

		// Listeners receive the source and the new sheet together with event code 82 after the
		// copy is complete.
		sheet.fireSheetChange(new SheetModel2[]{this}, null,
				new SheetModel2[]{newSheet}, null, 82, false, null);

		return newSheet;
	}

	/**
	 * Builds the attribute tables for a copied sheet. A detached model gets a clone of every
	 * table; otherwise there is one table per layout whose row limit type is 0, or a single table
	 * when no layout qualifies.
	 */
	private AttributeTable[] createCellInfos(SpreadsheetView sheetView,
			SheetModel2 model) {

		AttributeTable[] cellGroupsArr = getAttributeTables();

		int cellGroupsCount = cellGroupsArr != null ? cellGroupsArr.length : 0;


		if (model.isDetached()) {

			AttributeTable[] resultA1 = new AttributeTable[cellGroupsCount];

			for(int i = 0; i < cellGroupsCount; ++i) {

				resultA1[i] = ((AttributeTable)cellGroupsArr[i].clone());
				resultA1[i].bindSheet(model);
				// Every clone in a detached model receives the same index, model.size(), taken at
				// bind time.
				resultA1[i].setIndex(model.size());
			}

			return resultA1;
		} else {

			LayoutSettings[] layoutArr = (LayoutSettings[])sheetView.getLayouts();

			int rowLimitCount = 0;

			if (layoutArr != null) {
				for(int i = 0; i < layoutArr.length; ++i) {
					if (SheetUtils.getRowLimitType(layoutArr[i].getMode()) == 0) {
						++rowLimitCount;
					}
				}
			}

			if (rowLimitCount == 0) {
				AttributeTable[] infoList = new AttributeTable[1];
				AttributeTable[] infoTemp = getAttributeTables();

				// The null test is on cellGroupsArr but the clone is taken from a second
				// getAttributeTables() call. The code relies on both calls returning the same
				// array.
				if (cellGroupsArr != null) {
					infoList[0] = ((AttributeTable)infoTemp[0].clone());
				} else {
					infoList[0] = new AttributeTable();
				}

				infoList[0].bindSheet(model);
				infoList[0].setIndex(0);
				return infoList;
			} else {

				int layoutIndex = layoutArr.length;

				AttributeTable[] infoList = new AttributeTable[rowLimitCount];

				for(int k = 0, limitIndex = 0; k < rowLimitCount; ++k) {

					// This advances limitIndex to the next layout whose row limit type is 0.
					for(; (limitIndex < layoutIndex)
							&& (SheetUtils.getRowLimitType(layoutArr[limitIndex].getMode()) != 0); ++limitIndex) {
					}

					// If the scan runs past the last layout, the active index of the view is used
					// instead.
					if (limitIndex >= layoutIndex) {
						limitIndex = sheetView.getActiveIndex();
					}

					// Existing tables are cloned in order. Any extra slots are filled from the
					// table at index -1, or with a new empty table.
					if (k < cellGroupsCount) {
						infoList[k] = ((AttributeTable)cellGroupsArr[k].clone());
						infoList[k].bindSheet(model);
						infoList[k].setIndex(layoutArr[limitIndex].getCode());
					} else {
						AttributeTable infoTemp = getAttributeTable(-1);
						infoList[k] = (infoTemp != null ? (AttributeTable)infoTemp
								.clone() : new AttributeTable());
						infoList[k].bindSheet(model);
						infoList[k].setIndex(layoutArr[limitIndex].getCode());
					}

					++limitIndex;
				}

				return infoList;
			}
		}
	}

	@Override
	public void setScale(float zoomFactor) {
		setScaleAt(zoomFactor, -1, null);
	}

	@Override
	public void setScaleAt(float zoomFactor, int rows, CompoundEdit spans) {
		// An index of -1 stands for the view's active index.
		if (rows == -1) {
			rows = sheet.getActiveIndex();
		}

		AttributeTable zoomCell = getAttributeTable(rows);

		// Without a table for the index nothing changes and no undo step is recorded.
		if (zoomCell == null) {
			return;
		}

		// The old scale is recorded before it is overwritten so the edit can be undone.
		if (spans != null) {
			spans.add(new ScaleTask(this, zoomCell.getScale(), rows));
		}

		zoomCell.setScale(zoomFactor);
		sheet.getEditor().markDirty(true);
		sheet.notifyChanged(this, rows);
	}

	@Override
	public float getScale() {
		return getScaleAt(-1);
	}

	@Override
	public float getScaleAt(int compress) {
		AttributeTable attrTable = getAttributeTable(compress);
		// When there is no table, scale and sizes default to 1.0.
		return attrTable == null ? 1.0f : attrTable.getScale();
	}

	@Override
	public float getSizeX() {
		return getSizeXAt(-1);
	}

	@Override
	public float getSizeXAt(int compress) {
		AttributeTable attrTable = getAttributeTable(compress);
		return attrTable == null ? 1.0f : attrTable.getSizeX();
	}

	@Override
	public float getSizeY() {
		return getSizeYAt(-1);
	}

	@Override
	public float getSizeYAt(int compress) {
		AttributeTable attrTable = getAttributeTable(compress);
		return attrTable == null ? 1.0F : attrTable.getSizeY();
	}

	@Override
	public boolean containsPoint(int r, int c) {
		RefItem[] wallRects = DoorStateCache.getWallRects(
				sheet.getRangeTable(), sheet.getRowTable(), sheetIndex);
		if (wallRects == null) {
			return false;
		}
		for (RefItem wallRect : wallRects) {
			if (wallRect != null) {

				int topRow = wallRect.getStartRow();
				int bottomRow = wallRect.getEndRow();
				int leftCol = wallRect.getStartCol();
				int rightCol = wallRect.getEndCol();
				// A kind 2 rectangle includes all of its edges. A kind 1 rectangle excludes its
				// top row and left column, so with rows 2 to 5 a point in row 2 does not match.
				if (wallRect.getKind() == 2
						&& ((r >= topRow) && (r <= bottomRow))
						&& ((c >= leftCol) && (c <= rightCol))) {
					return true;
				} else if (wallRect.getKind() == 1
						&& ((r > topRow) && (r <= bottomRow))
						&& ((c > leftCol) && (c <= rightCol))) {
					return true;
				}
			}

		}

		return false;
	}

	@Override
	public boolean isSinglePoint(int r, int c) {
		RefItem[] wallRects = DoorStateCache.getWallRects(
				sheet.getRangeTable(), sheet.getRowTable(), sheetIndex);
		if (wallRects == null) {
			return false;
		}
		for (RefItem wallRect : wallRects) {
			if (wallRect != null) {
				int topRow = wallRect.getStartRow();
				int bottomRow = wallRect.getEndRow();
				int leftCol = wallRect.getStartCol();
				int rightCol = wallRect.getEndCol();
				// Only kind 2 rectangles that span exactly one cell count as a single point.
				if (wallRect.getKind() == 2 && topRow == r && bottomRow == r
						&& leftCol == c && rightCol == c) {
					return true;
				}
			}

		}

		return false;
	}

	@Override
	public void setMargins(int top, int left, int w, int h) {
		// Arguments are shifted by one before they are passed on, for example a top of 0 becomes
		// 1.
		cellTable.fillRange(top + 1, left + 1, w + 1, h + 1);
	}

	@Override
	public void fillRange(int top, int left, int h, int w, CompoundEdit spans) {
		// Height and width become inclusive end coordinates: a top of 4 and a height of 3 end at
		// row 6.
		fillArea(top, left, top + h - 1, left + w - 1, false, spans);
	}

	@Override
	public void fillArea(int top, int left, int right, int bottom,
			boolean merge, CompoundEdit spans) {

		// If the range store is absent the call does nothing.
		MergeRegionManager rangeStore = getRangeStore(false);

		if (rangeStore != null) {
			rangeStore.removeMergeRegion(top, left, right, bottom, merge, spans);
		}
	}

	private void adjustRows(int start, int end, CompoundEdit edit) {

		// The span is inclusive, so rows 5 to 7 give a delta of 3. It is applied across 16384
		// columns.
		int delta = end - start + 1;

		applyRect(start, 0, delta, 16384, true, edit);

		// Page break edits are built only while recording or tracking, and are added only when an
		// edit container is given.
		if (isRecording() || isTracking()) {

			PageBreakEditor pbEditor = PageBreakEditor.forSheet(this);

			ActionList actionList = pbEditor.createRangeEdit(start, 0, delta, 16384);

			if (edit != null) {
				edit.add(actionList);
			}
		}

		SheetViewDialog.adjustViewRanges(sheet, sheetIndex, start, delta,true, true);
	}

	private void adjustColumns(int startCol, int endCol, CompoundEdit edit) {
		int delta = endCol - startCol + 1;
		// Column changes cover 1048576 rows.
		applyRect(0, startCol, 1048576, delta, false, edit);
		if (isRecording() || isTracking()) {

			PageBreakEditor pbEditor = PageBreakEditor.forSheet(this);

			ActionList actionList = pbEditor.createRectEdit(0, startCol, 1048576, delta);

			if (edit != null) {
				edit.add(actionList);
			}
		}

		SheetViewDialog.adjustViewRanges(sheet, sheetIndex, startCol, delta, false, true);
	}

	private void adjustRegion(int left, int top, int right, int bottom, int delta, CompoundEdit edit) {

		int width = right - left + 1;

		int height = bottom - top + 1;

		applyRectAdjust(left, top, width, height, true, delta, edit);
		if (isRecording() || isTracking()) {

			PageBreakEditor pbEditor = PageBreakEditor.forSheet(this);

			ActionList actionList = pbEditor.createRangeEdit(left, top, width, height);

			if (edit != null) {
				edit.add(actionList);
			}
		}
	}

	private void adjustCells(int left, int top, int right, int bottom, CompoundEdit edit) {
		int width = right - left + 1;
		int height = bottom - top + 1;
		applyRect(left, top, width, height, false, edit);
		if (isRecording() || isTracking()) {

			PageBreakEditor pbEditor = PageBreakEditor.forSheet(this);

			ActionList actionList = pbEditor.createRectEdit(left, top, width, height);

			if (edit != null) {
				edit.add(actionList);
			}
		}

	}

	@Override
	public void adjustForInsert(int startRow, int endRow, int b, int i1,
			CellRange[] aRefItem, int op, int p, CompoundEdit spans) {
		switch (op) {
			case 101:
				this.sheet.fireAdjust(new SheetModel2[]{this},
						getObjects(), "ADJUST_INSERT_COMMENT", 106, true,
						spans);

				// The number of passes is ceil(rows / b) + 1. For rows 1 to 10 with b = 4 that is
				// ceil(10/4) + 1 = 4. On each pass i1 rows are inserted after every b rows.
				int count = (int) Math.ceil(1.0D * (endRow - startRow + 1)
						/ b) + 1;

				for (int i = 0; i < count; i++) {
					CellRange[] range = new CellRange[]{new CellRange(startRow + b - 1,
							0, startRow + b - 1 + i1 - 1, 1048576)};

					this.sheet.fireBefore(new SheetModel2[]{this}, range, 101, true,
							spans);

					adjustRows(startRow + b - 1, startRow + b - 1 + i1 - 1,
							spans);

					this.sheet.fireAfter(new SheetModel2[]{this}, range,
							101, spans);

					// The cursor moves past both the group and the rows just inserted, so later
					// offsets include the earlier insertions.
					startRow += b + i1;
				}

				// getObjects()[0] must exist here, because an empty array would throw.
				this.sheet.fireAdjust(new SheetModel2[]{this},
						new CellRange[]{new CellRange(
								getObjects()[0].getLeft(), 0, endRow, 1048576)},
						"ADJUST_INSERT_COMMENT", 106, false, spans);

				break;
			case 102:
				this.sheet.fireAdjust(new SheetModel2[]{this},
						getObjects(), "ADJUST_INSERT_COMMENT", 106, true,
						spans);

				// Rows in column b are compared by their dependent value when the cell holds a
				// CellValue.
				Object f = getCellObject2(startRow - 1, b);

				if ((f instanceof CellValue)) {
					f = ((CellValue) f).getDependent();
				}

				for (int i = startRow + 1; i <= endRow; i++) {
					Object f1 = getCellObject2(i - 1, b);
					if ((f1 instanceof CellValue)) {
						f1 = ((CellValue) f1).getDependent();
					}
					if ((f != null) || (f1 != null)) {
						// Same group as the previous row: no separator rows are inserted here
						if ((f != null)
								&& (((f1 == null) && (containsCell(i - 1, b))) || ((f1 != null) && (f
								.toString().equals(f1.toString())))))
							continue;
						f = f1;
						CellRange[] aRef = new CellRange[]{new CellRange(i
								- 1, 0, i - 1 + i1 - 1, 1048576)};
						this.sheet.fireBefore(new SheetModel2[]{this}, aRef, 102,
								true, spans);
						adjustRows(i - 1, i - 1 + i1 - 1, spans);
						this.sheet.fireAfter(new SheetModel2[]{this}, aRef,
								102, spans);
						// After inserting i1 rows, the loop index and endRow both shift by i1 so
						// the loop continues past the inserted block.
						i += i1;
						endRow += i1;
					}
				}

				this.sheet.fireAdjust(new SheetModel2[]{this},
						new CellRange[]{new CellRange(
								getObjects()[0].getLeft(), 0, endRow, 1048576)},
						"ADJUST_INSERT_COMMENT", 106, false, spans);

				break;
			default:
				break;
		}
	}

	@Override
	public void applyRangeAction(CellRange[] aRefItem, int action,
								 int targetCol, CompoundEdit spans) {
		SheetModel2[] sheets = new SheetModel2[]{this};

		switch (action) {
			case 2:
				// For action 2, listeners are notified once for the whole batch. For actions 4 and
				// 8 they are notified once per range.
				int count = aRefItem.length;

				this.sheet.fireBefore(sheets, aRefItem, 2, true, spans);

				for (int i = 0; i < count; i++) {
					CellRange range = aRefItem[i];
					adjustRows(range.getLeft(), range.getRight(), spans);
				}

				this.sheet.fireAfter(sheets, aRefItem, 2, spans);

				break;
			default:
				break;
			case 4:
				for (CellRange col : aRefItem) {
					this.sheet.fireBefore(sheets, new CellRange[]{col}, 4, true,
							spans);

					adjustColumns(col.getTop(), col.getBottom(), spans);

					this.sheet.fireAfter(sheets, new CellRange[]{col}, 4,
							spans);
				}
				break;
			case 6:
				int count1 = aRefItem.length;
				CellRange[] bRef = new CellRange[count1];

				for (int i = 0; i < count1; i++) {
					CellRange range = aRefItem[i];

					this.sheet.fireAdjust(sheets, new CellRange[]{range}, null, 6, true,
							spans);

					adjustRegion(range.getLeft(), range.getTop(),
							range.getRight(), range.getBottom(), targetCol, spans);

					this.sheet.fireAdjust(sheets, new CellRange[]{range},
							targetCol, 6, false, spans);

					// A negative result from findRowEnd falls back to the last row plus the span.
					int last = findRowEnd(range.getStartRow(),
							range.getEndRow()) - 1;

					if (last < 0) {
						last = range.getLastRow() + range.getSpan();
					}

					bRef[i] = new CellRange(range.getSheetIndex(),
							range.getStartRow(), last, range.getEndRow());
				}

				// Rows are refit over the recomputed ranges instead of the input ranges.
				RowAutoFit.fitRowsAndRefresh(this, bRef, spans);

				break;
			case 8:
				for (CellRange adjustRef : aRefItem) {
					this.sheet.fireAdjust(sheets, new CellRange[]{adjustRef}, null,
							8, true, spans);

					adjustCells(adjustRef.getLeft(), adjustRef.getTop(),
							adjustRef.getRight(), adjustRef.getBottom(), spans);

					this.sheet.fireAfter(sheets, new CellRange[]{adjustRef},
							8, spans);
				}

				RowAutoFit.fitRowsAndRefresh(this, aRefItem, spans);
		}
	}

	@Override
	public void applyRect(int r, int c, int h, int w, boolean b, CompoundEdit spans) {
		// A plain rect adjust passes a parameter of 0.
		applyRectAdjust(r, c, h, w, b, 0, spans);
	}

	private void applyRectAdjust(int startRow, int startColumn, int h, int w, boolean insert,
			int p,CompoundEdit spans) {

		RangeData rgData = TaskFactory.createByType(this, startRow, startColumn, h, w, false);

		dispatchEdit(rgData, insert, p, spans);
	}

}
