/*
 * Records one reversible property edit on a shape, frame, chart or workbook range, chosen by an
 * integer operation code, and applies it through the undo framework's execute and undo calls. Each
 * constructor fills only the target and payload fields its codes read, and the other fields stay
 * null or zero. Both execute and undo run the same swap in applyProperty, which writes the stored
 * payload into the target and keeps the value it displaced, so alternating calls flip between the
 * two states. Two codes, PROP_CELL_DATA and 10003, have no swap case and are handled by extra
 * steps after the swap.
 */
package app.commands;

import app.doc.attrs.undo.UndoableCommand;
import app.border2.TableHelper;
import app.format2.CellStyle;
import app.format2.CellStyle2;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.sheet.edit4.RangeEditor;
import app.doc.model.DocumentModel;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

/**
 * One instance serves repeated undo and redo, because its payload fields are rewritten on every
 * call instead of being fixed at construction.
 */
public class PropertyChangeAction extends UndoableCommand {
	
	private ShapeNode shape;
	
	private ContainerNode frame;
	
	private PageLayout chartObject;
	
	/**
	 * Payload for the simple cases. Before execute it is the value to write, and after each swap
	 * it holds the value just replaced, ready for the next call. Its cast in applyProperty must
	 * match the opType, such as Float for padding codes and Byte for alignment codes, or a
	 * ClassCastException is thrown.
	 */
	private Object value;
	
	private DocumentModel workbook;
	
	/**
	 * For the workbook codes, row is handed to TableHelper.getSheetAt, so it selects the sheet
	 * being changed; column and columnSpan bound the cells in case 10000.
	 */
	private int row, column, columnSpan;
	
	/**
	 * Second coordinate passed with row to the RangeEditor width and height getters and setters
	 * for PROP_FLOAT_A and PROP_FLOAT_B.
	 */
	private int index;
	
	/**
	 * Style payload for codes 10000 to 10002 and PROP_CELL_DATA; like value, it is exchanged for
	 * the style it displaces.
	 */
	private CellStyle2 cellData;
	
	/**
	 * Array payload for 10004 and 10005, exchanged with the array stored in the sheet's DoorData.
	 */
	private Object[][] arrayData;
	
	/**
	 * These two are kept, not swapped: execute sets newStyle and undo sets oldStyle for code
	 * 10003.
	 */
	private CellStyle newStyle, oldStyle;
	
	/**
	 * Operation codes used alongside the literal codes in applyProperty; PROP_CELL_DATA has no
	 * switch case and acts only through execute and undo.
	 */
	public static final int PROP_FLOAT_A = 100000;
	public static final int PROP_FLOAT_B = 100001;
	public static final int PROP_CELL_DATA = 100002;
	public static final int PROP_PAGE_X = 100003;
	public static final int PROP_PAGE_Y = 100004;
	public static final int PROP_COORD_STATE = 100005;
	public static final int PROP_OLD_OFFSET = 100006;
	public static final int PROP_FLOAT_C = 100007;
	
	/**
	 * Selects the switch case in applyProperty and the extra steps in execute and undo; it is
	 * never reassigned after construction.
	 */
	private int opType;
	
	/**
	 * Used for the layout-state codes 0 to 17, the shape codes 16295 to 16310 and PROP_PAGE_X
	 * through PROP_OLD_OFFSET.
	 */
	public PropertyChangeAction(ShapeNode shape, Object value, int type) {
		this.shape = shape;
		this.value = value;
		this.opType = type;
	}
	
	/**
	 * Used for code 10000, where columnSpan widens the range restyled from column.
	 */
	public PropertyChangeAction(DocumentModel model, int row, int column, int columnSpan, CellStyle2 value, int type) {
		this.workbook = model;
		this.row = row;
		this.column = column;
		this.columnSpan = columnSpan;
		this.cellData = value;
		this.opType = type;
	}
	
	/**
	 * Used for codes 10004 and 10005.
	 */
	public PropertyChangeAction(DocumentModel model, int row, int column, int columnSpan, Object[][] value, int type) {
		this.workbook = model;
		this.row = row;
		this.column = column;
		this.columnSpan = columnSpan;
		this.arrayData = value;
		this.opType = type;
	}
	
	/**
	 * Used for 10001, 10002 and PROP_CELL_DATA. Overload choice follows the static type, so a
	 * CellStyle2 argument picks this one over the Object overload below and lands in cellData, not
	 * value.
	 */
	public PropertyChangeAction(DocumentModel model, int row, int column, CellStyle2 value, int type) {
		this.workbook = model;
		this.row = row;
		this.column = column;
		this.cellData = value;
		this.opType = type;
	}
	
	/**
	 * Used for PROP_FLOAT_A and PROP_FLOAT_B; value must be a Float.
	 */
	public PropertyChangeAction(DocumentModel model, int row, int index, Object value, int type) {
		this.workbook = model;
		this.row = row;
		this.index = index;
		this.value = value;
		this.opType = type;
	}
	
	/**
	 * Used for code 10003; the workbook set here is what execute checks first when it looks up the
	 * application context.
	 */
	public PropertyChangeAction(DocumentModel model, ShapeNode shape, int row, CellStyle newStyle, CellStyle oldStyle, int type) {
		this.workbook = model;
		this.shape = shape;
		this.row = row;
		this.newStyle = newStyle;
		this.oldStyle = oldStyle;
		this.opType = type;
	}
	
	/**
	 * Used for the chart codes 16264 to 16268, 16270, 16318 and 16609.
	 */
	public PropertyChangeAction(PageLayout object, Object value, int type) {
		this.chartObject = object;
		this.value = value;
		this.opType = type;
	}
	
	/**
	 * Used for PROP_FLOAT_C and the frame codes 16260 to 16262, 16269, 16403 and 16412.
	 */
	public PropertyChangeAction(ContainerNode frame, Object value, int type) {
		this.frame = frame;
		this.value = value;
		this.opType = type;
	}

	@Override
	public boolean execute() {
		// Returns false only when canExecute refuses; every other path, including the locked one,
		// reports success.
		if (canExecute()) {
			// The context is reached from whichever target is set, tried in the order workbook,
			// shape, chart, frame.
			AppContext2 appContext = null;
			if (workbook != null) {
				appContext = workbook.getSharedData().getParent().getAppContext();
			} else if (shape != null) {
				appContext = shape.getDocument().getSharedData().getParent().getAppContext();
			} else if (chartObject != null) {
				appContext = chartObject.getModel().getSharedData().getParent().getAppContext();
			} else if (frame != null) {
				appContext = frame.getDocument().getSharedData().getParent().getAppContext();
			}
			// While the context is locked the command reports success but changes nothing and
			// leaves its payload untouched.
			if (appContext != null && appContext.locked) {
				return true;
			}
			
			// Swap first. PROP_CELL_DATA and 10003 have no case in the switch, so for them only
			// the steps below take effect.
			applyProperty();
			
			if (opType == PROP_CELL_DATA) {
				// Applies the stored style at row and column, then replaces cellData with a fresh
				// default style from the workbook's document. Undo captures whatever style is then
				// in place, and that capture is what a later redo reapplies.
				RangeEditor.applyRowStyle(workbook, row, column, cellData);
				cellData = RangeEditor.createDefaultStyle(workbook.getDocument());
			} else if (opType == 10003) {
				// Sets the new style and then flags the shape through
				// RangeEditor.markStyleChanged; both steps repeat on each redo.
				shape.getLayoutState().setStyle(newStyle);
				RangeEditor.markStyleChanged(shape);
			}
			return true;
		}
		
		return false;
	}

	@Override
	public boolean undo() {
		// Unlike execute, undo does not consult the application lock, so it reverses the swap even
		// while the context is locked.
		if (canUndo()) {
			// Running the same swap again restores what execute displaced. Example: left padding
			// is 5f and the command is built with 12f under code 0; execute writes 12f and keeps
			// 5f, undo writes 5f and keeps 12f, and redo writes 12f again.
			applyProperty();
			if (opType == PROP_CELL_DATA) {
				// The copy is taken before the reset so the style being removed is kept in
				// cellData for redo.
				CellStyle2 oldCellData = RangeEditor.copyCellStyle(workbook, row, column);
				RangeEditor.resetCellStyle(workbook, row, column);
				cellData = oldCellData;
			} else if (opType == 10003) {
				// Restores the style captured at construction; oldStyle is never rewritten, so
				// repeated undo gives the same result.
				shape.getLayoutState().setStyle(oldStyle);
				RangeEditor.markStyleChanged(shape);
			}
			return true;
		}
		
		return false;
	}
	
	// Swaps the stored value with the current one, so the same call serves redo and undo
	private void applyProperty() {
		// Holds the value read before each write; it becomes the payload for the next call.
		Object newValue;
		// Each case reads the current value, writes the payload cast to the setter's type, then
		// stores what it read. A code with no case, such as PROP_CELL_DATA or 10003, passes
		// through with no change.
		switch (opType) {
		case 0:
			newValue = shape.getLayoutState().getLeftPadding();
			shape.getLayoutState().setLeftPadding((Float) value);
			value = newValue;
			break;
		case 1:
			newValue = shape.getLayoutState().getRightPadding();
			shape.getLayoutState().setRightPadding((Float) value);
			value = newValue;
			break;
		case 2:
			newValue = shape.getLayoutState().getTopPadding();
			shape.getLayoutState().setTopPadding((Float) value);
			value = newValue;
			break;
		case 3:
			newValue = shape.getLayoutState().getBottomPadding();
			shape.getLayoutState().setBottomPadding((Float) value);
			value = newValue;
			break;
		case 4:
			newValue = shape.getLayoutState().getColumnSpace();
			shape.getLayoutState().setColumnSpace((Float) value);
			value = newValue;
			break;
		case 5:
			newValue = shape.getLayoutState().getColumnNumber();
			shape.getLayoutState().setColumnNumber((Float) value);
			value = newValue;
			break;
		case 6:
			newValue = shape.getLayoutState().isStartNewColumn();
			shape.getLayoutState().setStartNewColumn((Boolean) value);
			value = newValue;
			break;
		case 7:
			newValue = shape.getLayoutState().getTabStops();
			// An array of exactly length 7 goes to setAllTabStops, any other length to
			// setTabStops; the value kept for the reverse call is whatever getTabStops returned.
			if (((int[]) value).length == 7) {
				shape.getLayoutState().setAllTabStops((int[]) value);
			} else {
				shape.getLayoutState().setTabStops((int[]) value);
			}
			value = newValue;
			break;
		case 8:
			newValue = shape.getLayoutState().isHyphenation();
			shape.getLayoutState().setHyphenation((Boolean) value);
			value = newValue;
			break;
		case 9:
			newValue = shape.getLayoutState().getMaxZoom();
			shape.getLayoutState().setMaxZoom((Integer) value);
			value = newValue;
			break;
		case 10:
			newValue = shape.getLayoutState().getCurrentZoom();
			shape.getLayoutState().setCurrentZoom((Float) value);
			value = newValue;
			break;
		case 11:
			newValue = shape.getLayoutState().isOutline();
			shape.getLayoutState().setOutline((Boolean) value);
			value = newValue;
			break;
		case 12:
			newValue = shape.getLayoutState().isEditable();
			shape.getLayoutState().setEditable((Boolean) value);
			value = newValue;
			break;
		case 15:
			newValue = shape.getLayoutState().getStructDoc();
			shape.getLayoutState().setStructDoc((Integer) value);
			value = newValue;
			break;
		case 16:
			newValue = shape.getLayoutState().getSealType();
			shape.getLayoutState().setSealType((Byte) value);
			value = newValue;
			break;
		case 17:
			newValue = shape.getLayoutState().getCustomMode();
			shape.getLayoutState().setCustomMode((String) value);
			value = newValue;
			break;
		case PROP_FLOAT_A:
			// Width and height are read and written through RangeEditor, so the workbook, row and
			// index triple names the place on every call.
			newValue = RangeEditor.getColumnWidth(workbook, row, index);
			RangeEditor.setColumnWidth(workbook, row, index, (Float) value);
			value = newValue;
			break;
		case PROP_FLOAT_B:
			newValue = RangeEditor.getRowHeight(workbook, row, index);
			RangeEditor.setRowHeight(workbook, row, index, (Float) value);
			value = newValue;
			break;
		case 10000:
			// Captures the current style over column and columnSpan before overwriting, then
			// registers cellData through countStyle to obtain the style ID that setRangeStyle
			// stores; the captured copy becomes the next payload.
			CellStyle2 oldCellData = TableHelper.copyCellStyleAt(workbook, row, column, columnSpan);
			SheetModel2 sheet = TableHelper.getSheetAt(workbook, row);
			int styleID = TableHelper.getSheetModel(workbook).getSheetFlags().countStyle(cellData);
			sheet.setRangeStyle(column, columnSpan, styleID);
			cellData = oldCellData;
			break;
		case 10001: {
			// Same pattern as 10000 for one column's line style, using RangeEditor's copy of the
			// cell style as the value to restore.
			CellStyle2 oldLineData = RangeEditor.copyCellStyle(workbook, row, column);
			SheetModel2 lineSheet = TableHelper.getSheetAt(workbook, row);
			int lineStyleID = TableHelper.getSheetModel(workbook).getSheetFlags().countStyle(cellData);
			lineSheet.setLineStyle(column, lineStyleID);
			cellData = oldLineData;
			break;
		}
		case 10002: {
			// Whole-sheet variant: the sheet's style is copied, replaced by the ID that countStyle
			// returns for cellData, and the copy is kept.
			CellStyle2 oldSheetData = RangeEditor.copySheetStyle(workbook, row);
			TableHelper.getSheetAt(workbook, row).setSheetStyle(TableHelper.getSheetModel(workbook).getSheetFlags().countStyle(cellData));
			cellData = oldSheetData;
			break;
		}
		case 10004: {
			// The array sits in the sheet's DoorData under a fixed key pair; reading it before
			// setValue keeps the previous array for the reverse call, and 10005 does the same
			// under its own pair.
			DoorData doorData = TableHelper.getSheetAt(workbook, row).getDoorData();
			Object[][] oldArray = (Object[][]) doorData.getValue(203, 35);
			doorData.setValue(203, 35, arrayData);
			arrayData = oldArray;
			break;
		}
		case 10005: {
			DoorData doorData = TableHelper.getSheetAt(workbook, row).getDoorData();
			Object[][] oldArray = (Object[][]) doorData.getValue(203, 36);
			doorData.setValue(203, 36, arrayData);
			arrayData = oldArray;
			break;
		}
		// The order of these cases differs from numeric order, which has no effect on which case
		// matches.
		case 16297:
			newValue = shape.getHorAlignType();
			shape.setHorAlignType((Byte) value);
			value = newValue;
			break;
		case 16299:
			newValue = shape.getVerAlignType();
			shape.setVerAlignType((Byte) value);
			value = newValue;
			break;
		case 16298:
			newValue = shape.getHorAlignTo();
			shape.setHorAlignTo((Byte) value);
			value = newValue;
			break;
		case 16300:
			newValue = shape.getVerAlignTo();
			shape.setVerAlignTo((Byte) value);
			value = newValue;
			break;
		case 16301:
			newValue = shape.isMovedByText();
			shape.setMovedByText((Boolean) value);
			value = newValue;
			break;
		case 16302:
			newValue = shape.isAnchorLock();
			shape.setAnchorLock((Boolean) value);
			value = newValue;
			break;
		case 16303:
			newValue = shape.isAllowOverlap();
			shape.setAllowOverlap((Boolean) value);
			value = newValue;
			break;
		case 16304:
			newValue = shape.isTableLayout();
			shape.setTableLayout((Boolean) value);
			value = newValue;
			break;
		case 16305:
			newValue = shape.getLayoutType();
			shape.setLayoutType((Byte) value);
			value = newValue;
			break;
		case 16306:
			newValue = shape.getWrapTextType();
			shape.setWrapTextType((Byte) value);
			value = newValue;
			break;
		case 16307:
			newValue = shape.getLevelUp();
			shape.setLevelUp((Float) value);
			value = newValue;
			break;
		case 16308:
			newValue = shape.getLevelDown();
			shape.setLevelDown((Float) value);
			value = newValue;
			break;
		case 16309:
			newValue = shape.getLevelLeft();
			shape.setLevelLeft((Float) value);
			value = newValue;
			break;
		case 16310:
			newValue = shape.getLevelRight();
			shape.setLevelRight((Float) value);
			value = newValue;
			break;
		case 16295:
			newValue = shape.getRotation();
			shape.setRotation((Float) value);
			value = newValue;
			break;
		case 16296:
			newValue = shape.getTextScale();
			shape.setTextScale((Float) value);
			value = newValue;
			break;
		case PROP_PAGE_X:
			newValue = shape.getPageX();
			shape.setPageX((Float) value);
			value = newValue;
			break;
		case PROP_PAGE_Y:
			newValue = shape.getPageY();
			shape.setPageY((Float) value);
			value = newValue;
			break;
		case PROP_COORD_STATE:
			newValue = shape.getCoordinateState();
			shape.setCoordinateState((Byte) value);
			value = newValue;
			break;
		// The cast is to Long, so the payload for this code must be boxed as a Long, not an
		// Integer.
		case PROP_OLD_OFFSET:
			newValue = shape.getOldOffset();
			shape.setOldOffset((Long) value);
			value = newValue;
			break;
		// The ratio is set on the ContainerNode itself, while the following frame codes go through
		// its FrameAttributes.
		case PROP_FLOAT_C:
			newValue = frame.getRatio();
			frame.setRatio((Float) value);
			value = newValue;
			break;
		case 16260:
			newValue = frame.getFrameAttributes().getScale();
			frame.getFrameAttributes().setScale((Float) value);
			value = newValue;
			break;
		case 16261:
			newValue = frame.getFrameAttributes().isNoLockAspect();
			frame.getFrameAttributes().setNoLockAspect((Boolean) value);
			value = newValue;
			break;
		case 16262:
			newValue = frame.getFrameAttributes().isScaleRelative();
			frame.getFrameAttributes().setScaleRelative((Boolean) value);
			value = newValue;
			break;
		case 16269:
			newValue = frame.getFrameAttributes().getPartCovered();
			frame.getFrameAttributes().setPartCovered((Integer) value);
			value = newValue;
			break;
		case 16403:
			newValue = frame.getFrameAttributes().getViewStatistics();
			frame.getFrameAttributes().setViewStatistics((Integer) value);
			value = newValue;
			break;
		case 16412:
			newValue = frame.getFrameAttributes().getViewRecord();
			frame.getFrameAttributes().setViewRecord((Integer) value);
			value = newValue;
			break;
		case 16609:
			newValue = chartObject.getChartAttributes().isFormulaPlainStyle();
			chartObject.getChartAttributes().setFormulaPlainStyle((Boolean) value);
			value = newValue;
			break;
		case 16264:
			newValue = chartObject.getChartAttributes().isAutoPattern();
			chartObject.getChartAttributes().setAutoPattern((Boolean) value);
			value = newValue;
			break;
		case 16265:
			newValue = chartObject.getChartAttributes().getGapWidth();
			chartObject.getChartAttributes().setGapWidth((Float) value);
			value = newValue;
			break;
		case 16266:
			newValue = chartObject.getChartAttributes().isOverlap();
			chartObject.getChartAttributes().setOverlap((Boolean) value);
			value = newValue;
			break;
		case 16267:
			newValue = chartObject.getChartAttributes().isPopPoints();
			chartObject.getChartAttributes().setPopPoints((Boolean) value);
			value = newValue;
			break;
		case 16268:
			newValue = chartObject.getChartAttributes().isUse3D();
			chartObject.getChartAttributes().setUse3D((Boolean) value);
			value = newValue;
			break;
		case 16318:
			newValue = chartObject.getChartAttributes().isByColumns();
			chartObject.getChartAttributes().setByColumns((Boolean) value);
			value = newValue;
			break;
		case 16270:
			// The value kept for the reverse call is read from the sheet cell property at the
			// chart anchor's start row and column under the same code, while the write goes to the
			// chart attributes' drawing region.
			newValue = TableHelper.getSheetAt(chartObject.getModel(), chartObject.getSheetIndex()).getCellProperty(
					chartObject.getAnchorRange().getStartRow(), chartObject.getAnchorRange().getStartColumn(), 16270);
			chartObject.getChartAttributes().setDrawingRegion((Integer) value);
			value = newValue;
			break;
		}
	}

	/**
	 * Clears shape, value, cellData and workbook; frame, chartObject, arrayData and the two styles
	 * stay referenced.
	 */
	@Override
	public void release() {
		shape = null;
		value = null;
		cellData = null;
		workbook = null;
	}

}
