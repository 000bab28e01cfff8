/*
 * Keeps the z-ordered list of drawing objects for one sheet and reacts to the sheet's structural
 * edits. Objects live in the sheet's DoorData under key 49 and are addressed by a column number.
 * The layers array holds those column numbers from bottom to top, layerCount is its used length,
 * and saveLayers writes the trimmed array back under keys 201 and 43. applyStyle branches on
 * isBefore: the before pass stores bounds or cell positions in pendingRanges, savedRows or
 * savedCells, and the after pass uses them to move, resize or relink objects. fetchValue is the
 * matching pre-check that rejects edits which would push objects past the grid, and call exposes
 * many of the operations by integer key.
 */
package app.chart.interaction;

import emo.chart.control.ChartControl;
import sheet.edit.ActionList;
import app.shape.GroupShape;
import game.commonkit.CellAttributes;
import game.commonkit.ColorUtil;
import game.commonkit.CommonTools;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.UndoHelper;
import emo.dialog.texture.StrokeFactory;
import emo.doors.Anchored;
import emo.doors.CellRange;
import emo.doors.CellTransfer;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.StoredObject;
import emo.ebeans.UIConstants;
import emo.eiobeans.com.MacroComponentContainer;
import emo.enative.EClient;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.CellData;
import app.view.control.ControlEditor;
import emo.interfaces.spreadsheet.SheetModel2;
import app.sheet.view.SheetView;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.SheetEventAdapter;
import emo.spreadsheet.StyledCell;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import app.data.cache.ObjectLookup;
import app.dalsavia.AppState;
import sheet.edit.CompoundEdit;
import app.format2.PictureObject;
import app.embed.control.OleControl;
import app.embed.control.OleControlData;
import app.embed.control.OleControlHost;
import doc.edit.EditController;
import app.office.control.MacroControl;
import app.office.jalsalio.doc.JalsaLioDocument;
import app.office.jalsalio.doc.TextRunAttr;
import app.doc.model.ViewFilter;
import app.jalsalio.JalsaLioData;
import app.office.view.DocumentView;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeEditView;
import app.shape.attr.LineAttributes;
import app.shape.attr.ShadowAttributes;
import app.shape.connector.ConnectorShape2;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.FlipEdits;
import app.shape.edit.ObjectFilters;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeInsertCommand;
import app.shape.edit.ShapeUtils;
import app.shape.model.ChartObject;
import app.shape.model.ObjectContainer;
import app.shape.ShapeUtil;
import app.sheet.edit2.CellEditor2;
import app.sheet.comment.edit.ActionTarget2;
import app.sheet.border2.ShapeAnchorAction;
import app.sheet.drawing2.AttributeTable;
import app.sheet.comment.paste.CommentPasteHelper;
import app.sheet.edit.SheetUtil;
import app.sheet.shape.control.ControlEditor2;
import app.sheet.shape.control.ControlLinkParser;
import app.sheet.view.SheetComponent;
import app.system.bridge.ControlRegistry;
import app.layout.CellRangeComparator;
import app.task.CellRangeUndo;
import app.doc.util.EditorHelper;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.text.style.BorderUtil;
import app.text.style.media.MediaCache;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * 绘图图形模型类。
 * 
 * 管理工作表中的所有绘图对象（形状、图片、图表等），维护图层顺序，
 * 处理对象的增删改查操作，以及与行列增删事件的交互。
 */
public class SheetShapeModel extends SheetEventAdapter implements ShapeModel, Anchored, Disposable {

	/** 事件监听器列表 */
	private EventListenerList listeners;

	/** 图层顺序数组，存储对象的列号，按 z-order 排序 */
	private int[] layers;

	/** 关联的工作表模型 */
	SheetModel2 sheet;

	/** 是否自动加载持久化图层数据 */
	private boolean autoLoad;

	/** 锚点调整处理器 */
	private ShapeAnchorHandler dragHelper;

	/** 当前获得焦点的绘图对象 */
	private ISolidObject focusObject;

	/**
	 * Plain flag written by setFlagged and read by isFlagged; no other member of this class reads
	 * it.
	 */
	private boolean flagged;

	/** 当前图层总数 */
	private int layerCount;

	/** 鼠标当前X坐标 */
	private int mouseX;

	/** 鼠标当前Y坐标 */
	private int mouseY;

	/**
	 * Objects found in the range of a type 22 event before the edit; the after pass rewrites each
	 * one's comment-cell attribute from this list.
	 */
	private Vector savedObjects;
	/**
	 * For type 106 events, each StyledCell found before the edit is mapped to the row it had then,
	 * so the after pass can tell which comment rows moved.
	 */
	private HashMap savedRows;
	/**
	 * For type 107 events, each object found before the edit is mapped to a one-entry map from its
	 * row to its column.
	 */
	private HashMap savedCells;

	/**
	 * Most recent SelectionEvent position other than -1; moveAndAddObject and copyObject also set
	 * it to 1.
	 */
	private int lastEventType;
	/**
	 * Set by the shared tail of applyStyle; once true, appendLayer saves the layer array on every
	 * append.
	 */
	private boolean dirty;

	/** 底层视图句柄 */
	private long viewHandle;

	/** OLE 对象激活状态 */
	private boolean oleActive = false;

	/** 缓存的最大行列边界 */
	private int[] cachedBounds = null;

	/** 已保存边界信息的范围 */
	private Hashtable pendingRanges;

	/**
	 * 构造函数。
	 * @param sheet 工作表模型引用
	 */
	public SheetShapeModel(SheetModel2 sheet) {
		// The anchor handler and the registration with the sheet both depend on this sheet, so
		// attachSheet repeats both steps when the model moves to another sheet.
		this.sheet = sheet;
		layers = null;
		autoLoad = true;
		listeners = new EventListenerList();
		dragHelper = new ShapeAnchorHandler(sheet);
		// Registers this model among the sheet's operations; getLayoutMode returns 21, the key
		// that other code passes to getOperations to find it again.
		sheet.addOperations(this);
	}

	/**
	 * 处理电子表格计算事件（行列及单元格的插入删除、批注调整等）。
	 * @param calcEvent 计算事件
	 * @param edit 可撤销编辑对象
	 */
	@Override
	public void applyStyle(CalcEvent calcEvent, CompoundEdit edit) {
		// true on the pass before the edit and false on the pass after; most cases save state on
		// the first pass and apply it on the second.
		boolean action = calcEvent.isBefore();
		CellRange[] ranges = calcEvent.getRanges();
		// Each labeled block has its own epilogue after its closing brace, and breaking a label
		// skips the inner epilogues and runs only that label's one. For example case 2 breaks
		// insertRows, so control lands on the last block, which inserts rows through CellEditor2
		// before the edit and updates control links after it. A plain break from the switch lands
		// instead on the shared tail at the end of the innermost block.
		insertRows: {
			deleteRows: {
				insertColumns: {
					deleteColumns: {
						insertCellsDown: {
							deleteCellsUp: {
								insertCellsRight: {
									deleteCellsLeft: {
										switch (calcEvent.getType()) {
											// Before the edit the handler mode is set and the cell
											// bounds of each range are stored in pendingRanges;
											// after it the stored bounds drive the object shift.
											// Both passes then continue into the insertRows
											// epilogue. The even cases 2 to 8 use
											// applySavedBounds, while the odd cases 3 to 9 use
											// applySavedBoundsByType, which also passes the event
											// type.
											case 2:
												if (action) {
													dragHelper.setMode(2);
													saveRanges(ranges);
													break insertRows;
												}
												applySavedBounds(ranges, edit);
												break insertRows;
											case 3:
												if (action) {
													dragHelper.setMode(3);
													saveRanges(ranges);
													break deleteRows;
												}
												applySavedBoundsByType(ranges, edit, 3);
												break deleteRows;
											case 4:
												if (action) {
													dragHelper.setMode(4);
													saveRanges(ranges);
													break insertColumns;
												}
												applySavedBounds(ranges, edit);
												break insertColumns;
											case 5:
												if (action) {
													dragHelper.setMode(5);
													saveRanges(ranges);
													break deleteColumns;
												}
												applySavedBoundsByType(ranges, edit, 5);
												break deleteColumns;
											case 6:
												if (action) {
													dragHelper.setMode(6);
													saveRanges(ranges);
													break insertCellsDown;
												}
												applySavedBounds(ranges, edit);
												break insertCellsDown;
											case 7:
												if (action) {
													dragHelper.setMode(7);
													saveRanges(ranges);
													break deleteCellsUp;
												}
												applySavedBoundsByType(ranges, edit, 7);
												break deleteCellsUp;
											case 8:
												if (action) {
													dragHelper.setMode(8);
													saveRanges(ranges);
													break insertCellsRight;
												}
												applySavedBounds(ranges, edit);
												break insertCellsRight;
											case 9:
												if (action) {
													dragHelper.setMode(9);
													saveRanges(ranges);
													break deleteCellsLeft;
												}
												applySavedBoundsByType(ranges, edit, 9);
												break deleteCellsLeft;
											case 10:
											case 13:
											case 14:
												// Returns without acting while the static
												// ShapeAnchorHandler.adjusting flag is set;
												// otherwise the handler applies the ranges with
												// true, while cases 12 and 15 pass false.
												if (ShapeAnchorHandler.adjusting) {
													return;
												}
												getAnchorHandler().applyToObjects(ranges, true, edit);
												return;
											case 12:
											case 15:
												getAnchorHandler().applyToObjects(ranges, false, edit);
												return;
											case 17:
												return;
											// Only the after pass acts: the handler re-prepares
											// every object, and its action list is added when an
											// undo edit exists.
											case 20:
												if (!action) {
													ActionList actionList = getAnchorHandler().prepareAll();
													if (edit != null) {
														edit.addEdit(actionList);
													}
												}
												return;
											case 22: {
												Object obj = calcEvent.getArgument();
												if (action) {
													// Array equals is identity, so this branch runs only
													// when the argument is the very array returned by
													// getRanges. In that case the shapes in the first
													// range are remembered instead of objects being
													// cleared.
													if (ranges.equals(obj)) {
														savedObjects = new Vector<>();
														for (int row = ranges[0].getStartRow(); row <= ranges[0].getEndRow(); row++) {
															for (int col = ranges[0].getStartColumn(); col <= ranges[0].getEndColumn(); col++) {
																ISolidObject object = sheet.getShapeAt(row, col);
																if (object != null) {
																	savedObjects.add(object);
																}
															}
														}
														return;
													}
													// Otherwise the objects in the ranges are cleared,
													// but only when call key 1 returns a non-null object
													// array.
													if (call(1, null) != null) {
														CellEditor2.clearObjects(sheet, ranges, edit);
													}
												} else {
													// After the edit, each saved object's comment cell
													// gets attribute 32716 set back to the object's
													// column number, and then all anchors are
													// re-prepared.
													if (ranges.equals(obj) && savedObjects != null) {
														for (int n = 0; n < savedObjects.size(); n++) {
															sheet.setCellAttributeRange(((ISolidObject) savedObjects.get(n)).getCommentRow(),
																	((ISolidObject) savedObjects.get(n)).getCommentColumn(),
																	32716, ((ISolidObject) savedObjects.get(n)).getColumnNumber());
														}
													}
													ActionList actionList = getAnchorHandler().prepareAll();
													if (edit != null) {
														edit.addEdit(actionList);
													}
												}
												return;
											}
											// Before a sort with undo recording on, a
											// CellRangeUndo covering the first range is added to
											// the edit.
											case 26:
												if ("Sort".equals(calcEvent.getArgument()) && action
														&& sheet.getSheet().isUndoRecording() && edit != null) {
													edit.addEdit(new CellRangeUndo(sheet, ranges[0].getStartRow(), ranges[0].getStartColumn(),
															ranges[0].getEndRow(), ranges[0].getEndColumn()));
												}
												return;
											case 46:
												// For a one-range insert list, both passes of a cell
												// shift run at once for the top-left cell with
												// handler mode 2, so the bounds saved by saveRanges
												// are consumed at once.
												if ("InsertList".equals(calcEvent.getArgument()) && ranges != null && ranges.length == 1) {
													int row = ranges[0].getStartRow();
													int column = ranges[0].getStartColumn();
													CellRange cell = new CellRange(row, column, row, column);
													dragHelper.setMode(2);
													saveRanges(new CellRange[] { cell });
													applySavedBounds(new CellRange[] { cell }, edit);
												}
												return;
											// The after pass with argument "m" copies comments
											// from the source ranges only when the source sheet
											// holds comment objects. For another sheet, its model
											// is found under key 21. The case ends with a plain
											// break, so it also runs the shared tail.
											case 60:
												if (!action) {
													Object obj = calcEvent.getArgument();
													if ("m".equals(obj instanceof String ? (String) obj : null)) {
														boolean hasComment = false;
														SheetModel2 source = calcEvent.getSourceSheets()[0];
														if (source != sheet) {
															SheetShapeModel sourceModel = (SheetShapeModel) source.getOperations(21);
															if (sourceModel != null && sourceModel.hasComments()) {
																hasComment = true;
															}
														} else {
															hasComment = hasComments();
														}
														if (hasComment) {
															CellEditor2.copyComments(source, calcEvent.getSourceRanges(), sheet, ranges, edit);
														}
													}
												}
												break;
											// Unless the sheet mode is 4, every layer object is
											// marked as having a default name.
											case 80:
												if (sheet != null && sheet.getMode() != 4) {
													int[] ids = getLayerIds();
													if (ids != null && ids.length > 0) {
														for (int i = 0; i < ids.length; i++) {
															ISolidObject object = getObjectByColumn(ids[i]);
															if (object != null) {
																object.setIsDefaultName(true);
															}
														}
													}
												}
												return;
											// Each index i below the layer-id count is used
											// directly as the column number, both for the lookup
											// and for prepareLoadedObject. For comment objects,
											// the source sheet gets attribute 32716 written at the
											// comment cell when findCellIndex reports
											// Integer.MAX_VALUE there.
											case 82:
												if (sheet != null && sheet.getMode() != 4) {
													int[] ids = getLayerIds();
													if (ids != null && ids.length > 0) {
														for (int i = 0; i < ids.length; i++) {
															ISolidObject object = getObjectByColumn(i);
															if (object != null) {
																prepareLoadedObject(object, i);
																if (object.getObjectType() == 10 && calcEvent.getSourceSheets() != null) {
																	SheetModel2[] sources = calcEvent.getSourceSheets();
																	if (sources[0].findCellIndex(object.getCommentRow(),
																			object.getCommentColumn(), 32716) == Integer.MAX_VALUE) {
																		sources[0].setCellAttributeRange(object.getCommentRow(),
																				object.getCommentColumn(), 32716, object.getColumnNumber());
																	}
																}
															}
														}
													}
												}
												return;
											// Cases 86 and 60 leave the switch with a plain break
											// and so run only the shared tail. Cases 90 to 97 jump
											// straight to the epilogues of the insert and delete
											// blocks, skipping the bound saving done by cases 2 to
											// 9.
											case 86:
												break;
											case 90:
												break insertRows;
											case 91:
												break deleteRows;
											case 92:
												break insertColumns;
											case 93:
												break deleteColumns;
											case 94:
												break insertCellsDown;
											case 95:
												break deleteCellsUp;
											case 96:
												break insertCellsRight;
											case 97:
												break deleteCellsLeft;
											// Drops the cached print extent so that countRows and
											// countColumns recompute it.
											case 98:
												resetCache();
												return;
											// For a list change, objects on the last row of the
											// range are detached from their cells and their
											// comment row is moved one row down. A CellRangeUndo
											// for that row is recorded before the cells change.
											case 103: {
												CellRange[] ranges1 = calcEvent.getSourceRanges();
												if ("LIST_CHANGE".equals(calcEvent.getArgument()) && ranges1 != null) {
													int row = ranges[0].getEndRow();
													int sCol = ranges[0].getStartColumn();
													int eCol = ranges[0].getEndColumn();
													if (edit != null) {
														edit.addEdit(new CellRangeUndo(sheet, row, sCol, row, eCol));
													}
													for (int m = sCol; m <= eCol; m++) {
														ISolidObject object = sheet.getShapeAt(row, m);
														if (object != null) {
															sheet.setCellObject(row, m, null);
															object.setCommentRow(row + 1);
														}
													}
												}
												return;
											}
											// The argument holds the moved cells, and each cell's
											// attribute 32716 names the object to move. The object
											// is given the new end row, the cell attribute is
											// rewritten, and y shifts by the height of the rows
											// between the old and new row. Example: moving from
											// row 7 up to row 3, with getRowsHeight(3, 7)
											// returning 100, gives y - 100 + 19; moving down adds
											// the full height.
											case 104: {
												Object obj1 = calcEvent.getArgument();
												CellRange[] ranges1 = calcEvent.getSourceRanges();
												if (obj1 != null && ranges1 != null && obj1 instanceof CellData[]) {
													CellData[] cells = (CellData[]) obj1;
													int row = ranges[0].getEndRow();
													int oldRow = ranges1[0].getEndRow();
													for (int m = 0; m < cells.length; m++) {
														int shapeId = cells[m] == null ? Integer.MAX_VALUE
																: cells[m].getAttr(32716);
														if (shapeId != Integer.MAX_VALUE) {
															ISolidObject object = sheet.getSolidObject(shapeId);
															if (object != null) {
																object.setCommentRow(row);
																sheet.setCellAttributeRange(row, ranges[0].getStartColumn() + m, 32716,
																		object.getColumnNumber());
																float height = CommonTools.getRowsHeight(sheet, row < oldRow ? row : oldRow,
																		row < oldRow ? oldRow : row);
																object.setXY(object.getX(),
																		row < oldRow ? object.getY() - height + 19.0F
																				: object.getY() + height);
															}
														}
													}
												}
												return;
											}
											// The argument list holds the cells from before a
											// reorder and the column they were in. Each StyledCell
											// is mapped to its original row, and then the column
											// is rescanned. A cell found at a different row moves
											// its comment object to that row and column.
											case 105:
												if (calcEvent.getArgument() instanceof ArrayList) {
													ArrayList list = (ArrayList) calcEvent.getArgument();
													CellData[] cells = (CellData[]) list.get(0);
													int column = (Integer) list.get(1);
													Map map = new HashMap<>();
													for (int i = 0; i < cells.length; i++) {
														if (cells[i] != null && cells[i] instanceof StyledCell) {
															map.put(cells[i], i + ranges[0].getStartRow());
														}
													}
													for (int row = ranges[0].getStartRow(); row <= ranges[0].getEndRow(); row++) {
														CellData cd = sheet.getCellObject(row, column);
														Integer oldRow = (Integer) map.get(cd);
														if (oldRow != null) {
															ISolidObject object = sheet.getSolidObject(cd.getAttr(32716));
															if (object != null && oldRow.intValue() != row) {
																object.setCommentRow(row);
																object.setCommentColumn(column);
																float height = CommonTools.getRowsHeight(sheet,
																		oldRow.intValue() < row ? oldRow.intValue() : row,
																		oldRow.intValue() < row ? row : oldRow.intValue());
																float newX = object.getX();
																// Moving up subtracts the height and adds 19, and
																// moving down adds it and subtracts 19. Example: old
																// row 8, new row 2, height 120 and y 300 give 199.
																float newY = oldRow.intValue() > row
																		? object.getY() - height + 19.0F
																		: object.getY() + height - 19.0F;
																// If the shift would put the comment above the
																// sheet, it is placed by the cell instead. x becomes
																// 15 to the right of the columns' width, or 2 when
																// that width is 0. y becomes 10 above the height of
																// the rows above the cell, or 2 when that height is
																// 0.
																if (newY < 0.0F) {
																	float width = CommonTools.getColumnsWidth(sheet, 0, column);
																	float top = CommonTools.getRowsHeight(sheet, 0, row - 1);
																	newX = width <= 0.0F ? 2.0F : width + 15.0F;
																	newY = top <= 0.0F ? 2.0F : top - 10.0F;
																}
																object.setXY(newX, newY);
															}
														}
													}
												}
												return;
											// Before the edit, each StyledCell from the start row
											// to the row limit, from the range column rightward,
											// is remembered with its row. After it, cells whose
											// row changed move their object's comment row, with a
											// ShapeAnchorAction recorded first, so edit must be
											// non-null on this path. Only ADJUST_INSERT_COMMENT
											// also moves the object's y.
											case 106:
												if ("ADJUST_INSERT_COMMENT".equals(calcEvent.getArgument())
														|| "INSERT_RANGE_FOR_SUBTOTAL".equals(calcEvent.getArgument())) {
													int row = ranges[0].getStartRow();
													int column = ranges[0].getStartColumn();
													int extRow = sheet.getRowLimit();
													if (action) {
														savedRows = new HashMap<>();
														for (int m = row; m <= extRow; m++) {
															int extCol = sheet.getLastColumnInRow(m);
															for (int n = column; n <= extCol; n++) {
																CellData cd = sheet.getCellObject(m, n);
																if (cd != null && cd instanceof StyledCell) {
																	savedRows.put(cd, m);
																}
															}
														}
														return;
													}
													if (savedRows != null && !savedRows.isEmpty()) {
														for (int m = row; m <= extRow; m++) {
															int extCol = sheet.getLastColumnInRow(m);
															for (int n = column; n <= extCol; n++) {
																CellData cd = sheet.getCellObject(m, n);
																if (cd != null && cd instanceof StyledCell) {
																	Integer oldRow = (Integer) savedRows.get(cd);
																	if (oldRow != null && oldRow.intValue() != m) {
																		ISolidObject object = sheet.getSolidObject(cd.getAttr(32716));
																		if (object != null) {
																			edit.addEdit(new ShapeAnchorAction(object));
																			object.setCommentRow(m);
																			float height = CommonTools.getRowsHeight(sheet,
																					oldRow.intValue() < m ? oldRow.intValue() : m,
																					oldRow.intValue() < m ? m : oldRow.intValue());
																			if ("ADJUST_INSERT_COMMENT".equals(calcEvent.getArgument())) {
																				object.setXY(object.getX(),
																						oldRow.intValue() > m
																								? object.getY() - height + 19.0F
																								: object.getY() + height - 19.0F);
																			}
																		}
																	}
																}
															}
														}
													}
												}
												return;
											// The range is first clamped to the used rows and
											// columns, and nothing happens on a sheet without
											// comment objects.
											case 107:
												if ("ECut".equals(calcEvent.getArgument())
														|| "INSERT_LIST_COMMENT".equals(calcEvent.getArgument())) {
													int row1 = ranges[0].getStartRow();
													int row2 = ranges[0].getEndRow();
													int column1 = ranges[0].getStartColumn();
													int column2 = ranges[0].getEndColumn();
													int lastRow = sheet.getUsedRowCount();
													if (row2 >= lastRow) {
														row2 = lastRow;
													}
													int lastColumn = sheet.getUsedColumns();
													if (column2 >= lastColumn) {
														column2 = lastColumn;
													}
													if (!hasComments()) {
														return;
													}
													// Before the edit, every object found in the range
													// is keyed to a one-entry map from its row to its
													// column.
													if (action) {
														savedCells = new HashMap<>();
														for (int row = row1; row <= row2; row++) {
															for (int column = column1; column <= column2; column++) {
																ISolidObject object = sheet.getShapeAt(row, column);
																if (object != null) {
																	HashMap hashMap = new HashMap<>();
																	hashMap.put(row, column);
																	savedCells.put(object, hashMap);
																}
															}
														}
														return;
													}
													// After the edit, for each cell whose current object
													// was saved, x and y move by the column width and
													// row height between the saved and current cells.
													// The move is reduced by 72 horizontally and 19
													// vertically, and an unchanged row or column leaves
													// that coordinate as it was.
													if (savedCells != null && !savedCells.isEmpty()) {
														for (int row = row1; row <= row2; row++) {
															for (int column = column1; column <= column2; column++) {
																ISolidObject object = sheet.getShapeAt(row, column);
																HashMap hashMap = (HashMap) savedCells.get(object);
																if (hashMap != null && !hashMap.isEmpty()) {
																	for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
																		Integer onRow = (Integer) entry.getKey();
																		Integer onColumn = (Integer) entry.getValue();
																		float width = CommonTools.getColumnsWidth(sheet,
																				onColumn.intValue() > column ? column : onColumn.intValue(),
																				onColumn.intValue() > column ? onColumn.intValue() : column);
																		float height = CommonTools.getRowsHeight(sheet,
																				onRow.intValue() > row ? row : onRow.intValue(),
																				onRow.intValue() > row ? onRow.intValue() : row);
																		object.setXY(onColumn.intValue() == column
																				? object.getX()
																				: onColumn.intValue() > column
																						? object.getX() - width + 72.0F
																						: object.getX() + width - 72.0F,
																				onRow.intValue() == row ? object.getY()
																						: onRow.intValue() > row
																								? object.getY() - height + 19.0F
																								: object.getY() + height - 19.0F);
																	}
																}
															}
														}
													}
												}
												return;
											// Every comment object is deselected in the shape view
											// reached through the first sheet's app context, when
											// that view exists, and is then hidden with
											// setCommentVisible(0).
											case 109: {
												SheetModel2[] models = calcEvent.getSheets();
												ISolidObject[] objects = getAllLayerObjects();
												if (models != null && objects != null) {
													for (int i = 0; i < objects.length; i++) {
														if (objects[i].getObjectType() == 10) {
															if (objects[i].isSelected()) {
																SpreadsheetView sv = models[0].getSheet();
																AppContext2 app = sv == null ? null : sv.getAppContext();
																IShapeMediator shapeMediator = app == null ? null : app.getMediator();
																ShapeView shapeView = shapeMediator == null ? null
																		: shapeMediator.getView();
																if (shapeView != null) {
																	objects[i].setSelected(shapeView, false);
																}
															}
															objects[i].setCommentVisible(0);
														}
													}
												}
												return;
											}
											// Comment rows below the range are pulled up by its
											// row count, walking the range's columns from right to
											// left. Example: for a range starting at row 4 with 2
											// rows, an object at row 9 gets comment row 7.
											case 110: {
												int row3 = ranges[0].getStartRow();
												int column3 = ranges[0].getStartColumn();
												int rowCount = ranges[0].getRowCount();
												int columnCount = ranges[0].getColumnCount();
												for (int r = row3 + rowCount; r < sheet.getRowLimit(); r++) {
													for (int c = column3 + columnCount - 1; c >= column3; c--) {
														ISolidObject object = sheet.getShapeAt(r, c);
														if (object != null) {
															object.setCommentRow(r - ranges[0].getRowCount());
														}
													}
												}
												return;
											}
											// Runs only while the system property resetComment is
											// set, and clears the property after one pass. The
											// argument maps each sheet to its rectangles. Every
											// comment of this model whose cell lies in one of them
											// is repositioned with positionComment against that
											// sheet.
											case 112:
												if (System.getProperty("resetComment") != null) {
													SheetModel2[] models = calcEvent.getSheets();
													if (models == null) {
														return;
													}
													Vector shapes = getComments();
													int shapeSize = shapes.size();
													Map map = (Map) calcEvent.getArgument();
													int modelSize = models.length;
													for (int i = 0; i < modelSize; i++) {
														Vector rects = (Vector) map.get(models[i]);
														int rectSize = rects.size();
														for (int r = 0; r < rectSize; r++) {
															for (int s = 0; s < shapeSize; s++) {
																ISolidObject ss = (ISolidObject) shapes.get(s);
																int shapeRow = ss.getCommentRow();
																int shapeCol = ss.getCommentColumn();
																if (shapeRow >= ((CellRange) rects.get(r)).getStartRow()
																		&& shapeRow <= ((CellRange) rects.get(r)).getEndRow()
																		&& shapeCol >= ((CellRange) rects.get(r)).getStartColumn()
																		&& shapeCol <= ((CellRange) rects.get(r)).getEndColumn()) {
																	positionComment(models[i], shapeRow, shapeCol, ss);
																}
															}
														}
													}
													System.clearProperty("resetComment");
												}
												return;
											default:
												return;
										}
										// Shared tail. On imported sheets the ID counter is raised
										// to the largest object ID. When the document's int value
										// 0 is below 48, anchors are re-prepared and the result is
										// discarded. dirty is then set, so appendLayer saves from
										// then on.
										if (getSpreadsheetView().isImported()) {
											ISolidObject[] objects = getAllLayerObjects();
											if (objects != null) {
												int max = 0;
												for (int i = objects.length - 1; i >= 0; i--) {
													int componentId = objects[i].getObjectID();
													if (max < componentId) {
														max = componentId;
													}
												}
												updateObjectCounter(max);
											}
										}
										if (getSpreadsheetView().getDocument().getIntValue(0) < 48) {
											getAnchorHandler().prepareAll();
										}
										dirty = true;
										return;
									}
									// Here and in the other epilogues, ranges are walked from last
									// to first. For deletes CellEditor2 writes into edit directly,
									// while inserts return an ActionList that is added only when
									// edit exists.
									if (action) {
										for (int i = ranges.length - 1; i >= 0; i--) {
											CellRange range = ranges[i];
											CellEditor2.deleteCellsLeft(sheet, range.getFirstRow(), range.getFirstColumn(),
													range.getRowCount(), range.getColumnCount(), edit);
										}
										return;
									}
									// After the edit, linked cells of OLE controls are shifted
									// with operation code 7; each epilogue uses its own code
									// between 0 and 7.
									updateLinksOnCellsDeleteLeft(ranges);
									return;
								}
								if (action) {
									for (int i = ranges.length - 1; i >= 0; i--) {
										CellRange range = ranges[i];
										ActionList actionList = CellEditor2.insertCellsRight(sheet, range.getFirstRow(),
												range.getFirstColumn(), range.getRowCount(), range.getColumnCount());
										if (edit != null) {
											edit.addEdit(actionList);
										}
									}
									return;
								}
								updateLinksOnCellsInsertRight(ranges);
								return;
							}
							// With an argument, the cells are deleted through CellEditor2. Without
							// one, only the comment rows below the first range are pulled up, as
							// in case 110.
							if (action) {
								if (calcEvent.getArgument() != null) {
									for (int i = ranges.length - 1; i >= 0; i--) {
										CellRange range = ranges[i];
										CellEditor2.deleteCellsUp(sheet, range.getFirstRow(), range.getFirstColumn(),
												range.getRowCount(), range.getColumnCount(), edit);
									}
									return;
								}
								int row3 = ranges[0].getStartRow();
								int column3 = ranges[0].getStartColumn();
								int rowCount = ranges[0].getRowCount();
								int columnCount = ranges[0].getColumnCount();
								for (int r = row3 + rowCount; r < sheet.getRowLimit(); r++) {
									for (int c = column3 + columnCount - 1; c >= column3; c--) {
										ISolidObject object = sheet.getShapeAt(r, c);
										if (object != null) {
											object.setCommentRow(r - ranges[0].getRowCount());
										}
									}
								}
								return;
							}
							updateLinksOnCellsDeleteUp(ranges);
							return;
						}
						if (action) {
							for (int i = ranges.length - 1; i >= 0; i--) {
								CellRange range = ranges[i];
								ActionList actionList = CellEditor2.insertCellsDown(sheet, range.getFirstRow(),
										range.getFirstColumn(), range.getRowCount(), range.getColumnCount());
								if (edit != null) {
									edit.addEdit(actionList);
								}
							}
							return;
						}
						updateLinksOnCellsInsertDown(ranges);
						return;
					}
					if (action) {
						for (int i = ranges.length - 1; i >= 0; i--) {
							CellRange range = ranges[i];
							CellEditor2.deleteColumns(sheet, range.getFirstColumn(), range.getColumnCount(), edit);
						}
						return;
					}
					updateLinksOnColumnDelete(ranges);
					return;
				}
				if (action) {
					for (int i = ranges.length - 1; i >= 0; i--) {
						CellRange range = ranges[i];
						ActionList actionList = CellEditor2.insertColumns(sheet, range.getFirstColumn(),
								range.getColumnCount());
						if (edit != null) {
							edit.addEdit(actionList);
						}
					}
					return;
				}
				updateLinksOnColumnInsert(ranges);
				return;
			}
			if (action) {
				for (int i = ranges.length - 1; i >= 0; i--) {
					CellRange range = ranges[i];
					CellEditor2.deleteRows(sheet, range.getFirstRow(), range.getRowCount(), edit);
				}
				return;
			}
			updateLinksOnRowDelete(ranges);
			return;
		}
		if (action) {
			for (int i = ranges.length - 1; i >= 0; i--) {
				CellRange range = ranges[i];
				ActionList actionList = CellEditor2.insertRows(sheet, range.getFirstRow(), range.getRowCount());
				if (edit != null) {
					edit.addEdit(actionList);
				}
			}
			return;
		}
		updateLinksOnRowInsert(ranges);
	}

	/**
	 * 用保存的边界信息调整范围内的对象。
	 * @param d_ 范围数组
	 * @param edit 可撤销编辑对象
	 */
	private void applySavedBounds(CellRange[] d_, CompoundEdit edit) {
		// Each range's bounds are removed from pendingRanges by key and handed to the handler, and
		// a shift is prepared only when the handler then reports a saved value of -1. The table is
		// cleared afterwards so stale bounds cannot reach the next event. Nothing happens when
		// saveRanges stored nothing.
		if (pendingRanges != null && pendingRanges.size() != 0) {
			for (CellRange range : d_) {
				dragHelper.setCellBounds((float[]) pendingRanges.remove(range));
				if (dragHelper.getSavedValue() == -1.0F) {
					ActionList actionList = dragHelper.prepareMoveShift(range);
					if (edit != null) {
						edit.addEdit(actionList);
					}
				}
			}
			pendingRanges.clear();
		}
	}

	/**
	 * 按事件类型用保存的边界信息调整范围内的对象。
	 * @param drgange 范围数组
	 * @param edit 可撤销编辑对象
	 * @param eventType 事件类型
	 */
	private void applySavedBoundsByType(CellRange[] drgange, CompoundEdit edit, int eventType) {
		// Works like applySavedBounds, but always prepares a size change with the event type.
		if (pendingRanges != null && pendingRanges.size() != 0) {
			for (CellRange range : drgange) {
				dragHelper.setCellBounds((float[]) pendingRanges.remove(range));
				ActionList actionList = dragHelper.prepareSizeChange(range, eventType);
				if (edit != null) {
					edit.addEdit(actionList);
				}
			}
			pendingRanges.clear();
		}
	}

	/**
	 * 保存给定范围的初始边界信息，供事件完成后使用。
	 */
	private void saveRanges(CellRange[] drgange) {
		// Only ranges for which the handler yields bounds are stored. The table is created on
		// first use and is keyed by the CellRange, so the after pass must pass equal ranges to
		// find them.
		for (int i = drgange.length - 1; i >= 0; i--) {
			CellRange range = drgange[i];
			float[] bounds = dragHelper.getRangeBounds(range);
			if (bounds != null) {
				if (pendingRanges == null) {
					pendingRanges = new Hashtable<>();
				}
				pendingRanges.put(range, bounds);
			}
		}
	}

	private void updateLinksOnRowInsert(CellRange[] drgange) {
		// Each of these helpers passes every range, last to first, to updateControlLinks with a
		// fixed code: 0 here, 4 for the row delete, 1 and 5 for columns, 2 and 6 for cells down
		// and up, and 3 and 7 for cells right and left.
		for (int i = drgange.length - 1; i >= 0; i--) {
			CellRange range = drgange[i];
			updateControlLinks(sheet, range.getFirstRow(), range.getFirstColumn(),
					range.getRowCount(), range.getColumnCount(), 0);
		}
	}

	private void updateLinksOnRowDelete(CellRange[] drgange) {
		for (int i = drgange.length - 1; i >= 0; i--) {
			CellRange range = drgange[i];
			updateControlLinks(sheet, range.getFirstRow(), range.getFirstColumn(),
					range.getRowCount(), range.getColumnCount(), 4);
		}
	}

	private void updateLinksOnColumnInsert(CellRange[] drgange) {
		for (int i = drgange.length - 1; i >= 0; i--) {
			CellRange range = drgange[i];
			updateControlLinks(sheet, range.getFirstRow(), range.getFirstColumn(),
					range.getRowCount(), range.getColumnCount(), 1);
		}
	}

	private void updateLinksOnColumnDelete(CellRange[] drgange) {
		for (int i = drgange.length - 1; i >= 0; i--) {
			CellRange range = drgange[i];
			updateControlLinks(sheet, range.getFirstRow(), range.getFirstColumn(),
					range.getRowCount(), range.getColumnCount(), 5);
		}
	}

	private void updateLinksOnCellsInsertDown(CellRange[] drgange) {
		for (int i = drgange.length - 1; i >= 0; i--) {
			CellRange range = drgange[i];
			updateControlLinks(sheet, range.getFirstRow(), range.getFirstColumn(),
					range.getRowCount(), range.getColumnCount(), 2);
		}
	}

	private void updateLinksOnCellsDeleteUp(CellRange[] drgange) {
		for (int i = drgange.length - 1; i >= 0; i--) {
			CellRange range = drgange[i];
			updateControlLinks(sheet, range.getFirstRow(), range.getFirstColumn(),
					range.getRowCount(), range.getColumnCount(), 6);
		}
	}

	private void updateLinksOnCellsInsertRight(CellRange[] drgange) {
		for (int i = drgange.length - 1; i >= 0; i--) {
			CellRange range = drgange[i];
			updateControlLinks(sheet, range.getFirstRow(), range.getFirstColumn(),
					range.getRowCount(), range.getColumnCount(), 3);
		}
	}

	private void updateLinksOnCellsDeleteLeft(CellRange[] drgange) {
		for (int i = drgange.length - 1; i >= 0; i--) {
			CellRange range = drgange[i];
			updateControlLinks(sheet, range.getFirstRow(), range.getFirstColumn(),
					range.getRowCount(), range.getColumnCount(), 7);
		}
	}

	/**
	 * 检查事件是否会使对象越界。
	 * 
	 * @param calcEvent 计算事件
	 * @param isShow 是否提示错误
	 * @return 消息ID、false 或 null
	 */
	@Override
	public Object fetchValue(CalcEvent calcEvent, boolean isShow) {
		// Cases 2 and 6 test growth in the row direction and cases 4 and 8 in the column
		// direction; a failure returns message id w10842 and also shows it when isShow. Case 16
		// returns Boolean false whenever any object exists. null means no objection.
		int type = calcEvent.getType();
		CellRange[] drgange = calcEvent.getRanges();
		switch (type) {
			case 2:
			case 6:
				if (hasOutOfBounds(drgange, false)) {
					if (isShow) {
						MessageBox.show("w10842");
					}
					return "w10842";
				}
				return null;
			case 4:
			case 8:
				if (hasOutOfBounds(drgange, true)) {
					if (isShow) {
						MessageBox.show("w10842");
					}
					return "w10842";
				}
				return null;
			case 10:
				return checkObjectRange(calcEvent.getSheets(), drgange, true, isShow);
			case 12:
				return checkObjectRange(calcEvent.getSheets(), drgange, false, isShow);
			case 16: {
				ISolidObject[] objects = getAllObjects(false);
				if (objects != null && objects.length != 0) {
					return false;
				}
				return null;
			}
			default:
				return null;
		}
	}

	/**
	 * 检查范围内对象是否越界。
	 * @param drgange 范围数组
	 * @param isMerging true 检查列方向，false 检查行方向
	 * @return true 如果有越界
	 */
	private boolean hasOutOfBounds(CellRange[] drgange, boolean isMerging) {
		// Stops at the first range that would push an object past the limit.
		for (int i = drgange.length - 1; i >= 0; i--) {
			CellRange range = drgange[i];
			if (isOutOfRange(range.getFirstRow(), range.getFirstColumn(), range.getRowCount(),
					range.getColumnCount(), isMerging)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断给定区域插入后对象是否超出网格限制。
	 */
	private boolean isOutOfRange(int sRow, int sColumn, int numberRows, int numberColumns, boolean isMerging) {
		// Objects with a cell position other than 2 are tested by their anchor cells. Objects at
		// position 2 are tested only when they are comments, and then by their comment cell.
		ISolidObject[] objects = (ISolidObject[]) call(1, null);
		if (objects == null) {
			return false;
		}
		int rowRange = sRow + numberRows - 1;
		int columnRange = sColumn + numberColumns - 1;
		int length = objects.length;
		for (int i = 0; i < length; i++) {
			if (objects[i].getCellPosition() != 2) {
				int startRow = objects[i].getStartRow();
				int startColumn = objects[i].getStartColumn();
				int endRow = objects[i].getEndRow();
				int endColumn = objects[i].getEndColumn();
				boolean hFlip = objects[i].isHorizontalFlip();
				boolean vFlip = objects[i].isVerticalFlip();
				// In the column direction, an object whose rows lie inside the range, or merely
				// overlap it when vertically flipped, shifts right by numberColumns. Its end
				// column, or its start column when horizontally flipped, must stay at or below
				// 16383. Example: end column 16380 with 5 columns inserted gives 16385, so the
				// result is true.
				if (isMerging) {
					if (vFlip) {
						if (endRow >= sRow && startRow <= rowRange) {
							if (hFlip) {
								if (startColumn + numberColumns > 16383) {
									return true;
								}
							} else if (endColumn + numberColumns > 16383) {
								return true;
							}
						}
					} else if (startRow >= sRow && endRow <= rowRange) {
						if (hFlip) {
							if (startColumn + numberColumns > 16383) {
								return true;
							}
						} else if (endColumn + numberColumns > 16383) {
							return true;
						}
					}
				} else if (hFlip) {
					if (endColumn >= sColumn && startColumn <= columnRange) {
						if (vFlip) {
							if (startRow + numberRows > 1048575) {
								return true;
							}
						} else if (endRow + numberRows > 1048575) {
							return true;
						}
					}
				} else if (startColumn >= sColumn && endColumn <= columnRange) {
					if (vFlip) {
						if (startRow + numberRows > 1048575) {
							return true;
						}
					} else if (endRow + numberRows > 1048575) {
						return true;
					}
				}
			} else if (objects[i].getObjectType() == 10) {
				int commentRow = objects[i].getCommentRow();
				int commentColumn = objects[i].getCommentColumn();
				if (isMerging) {
					if (commentRow >= sRow && commentRow <= sRow + numberRows - 1
							&& commentColumn + numberColumns > 16383) {
						return true;
					}
				} else if (commentColumn >= sColumn && commentColumn <= sColumn + numberColumns - 1
						&& commentRow + numberRows > 1048575) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 检查移动/复制到目标范围后各工作表中的对象是否越界。
	 * @param sels 工作表
	 * @param drange 目标范围数组
	 * @param isRow 是否按行检查
	 * @param isShow 是否提示错误
	 * @return 消息ID或 null
	 */
	private Object checkObjectRange(SheetModel2[] sels, CellRange[] drange, boolean isRow, boolean isShow) {
		// For each sheet the target ranges are sorted and the limit is lowered past trailing
		// hidden rows or columns. num adds up the visible rows or columns inside the ranges.
		int length = drange.length;
		int num = 0;
		CellRangeComparator sorter = new CellRangeComparator(true);
		for (int x = 0; x < sels.length; x++) {
			SheetModel2 selModel = sels[x];
			if (selModel != null) {
				int max = isRow ? 1048575 : 16383;
				Arrays.sort(drange, sorter);
				if (isRow) {
					while (selModel.isRowHidden(max)) {
						max--;
					}
					// start is the first row not yet counted. A range beginning before it is
					// counted only from start onward, so rows shared with a range visited earlier
					// are not counted twice.
					int start = 0;
					for (int i = length - 1; i >= 0; i--) {
						int first = drange[i].getStartRow();
						int end = drange[i].getEndRow();
						if (first > start) {
							start = first;
						}
						if (start <= end) {
							for (int j = start; j <= end; j++) {
								num = selModel.isRowHidden(j) ? num : num + 1;
							}
							start = end + 1;
						}
					}
				} else {
					while (selModel.isColumnHidden(max)) {
						max--;
					}
					int start = 0;
					for (int i = length - 1; i >= 0; i--) {
						int first = drange[i].getStartColumn();
						int end = drange[i].getEndColumn();
						if (first > start) {
							start = first;
						}
						if (start <= end) {
							for (int j = start; j <= end; j++) {
								num = selModel.isColumnHidden(j) ? num : num + 1;
							}
							start = end + 1;
						}
					}
				}
				if (checkObjectRangeInSheet(selModel, drange, num, max, isRow)) {
					if (isShow) {
						MessageBox.show("w10842");
					}
					return "w10842";
				}
			}
		}
		return null;
	}

	/**
	 * 判断给定工作表的绘图对象在移动后是否越界。
	 */
	private boolean checkObjectRangeInSheet(SheetModel2 selModel, CellRange[] drgange, int num, int bounds,
			boolean isMerge) {
		// Objects at cell position 0 are ignored. If this model's sheet has one selection covering
		// every row and column, false is returned. For position 1 the count first loses the rows
		// or columns of ranges lying before the object. The object's far edge, or its near edge
		// when flipped, plus num is then compared with the limit.
		ISolidObject[] objects = (ISolidObject[]) selModel.getShapeModel().call(1, null);
		if (objects != null && num > 0) {
			int length = objects.length;
			for (int i = 0; i < length; i++) {
				int type = objects[i].getCellPosition();
				if (type != 0) {
					CellRange[] selRanges = sheet.getSelectionList();
					boolean isRowSelected = false;
					boolean isColumnSelected = false;
					if (selRanges != null && selRanges.length == 1) {
						CellRange selRange = selRanges[0];
						if (selRange.getStartRow() == 0 && selRange.getEndRow() == 1048575) {
							isRowSelected = true;
						}
						if (selRange.getStartColumn() == 0 && selRange.getEndColumn() == 16383) {
							isColumnSelected = true;
						}
					}
					if (isRowSelected && isColumnSelected) {
						return false;
					}
					int row = objects[i].getStartRow();
					int column = objects[i].getStartColumn();
					int rowRange = objects[i].getEndRow();
					int columnRange = objects[i].getEndColumn();
					boolean hFlip = objects[i].isHorizontalFlip();
					boolean vFlip = objects[i].isVerticalFlip();
					if (type == 1) {
						num = adjustRangeCount(drgange, num, isMerge, row, column, rowRange, columnRange, hFlip, vFlip);
					}
					if (isMerge) {
						if (vFlip) {
							if (row + num > bounds) {
								return true;
							}
						} else if (rowRange + num > bounds) {
							return true;
						}
					} else if (hFlip) {
						if (column + num > bounds) {
							return true;
						}
					} else if (columnRange + num > bounds) {
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 扣除位于对象之前的范围所占的行数或列数。
	 */
	private int adjustRangeCount(CellRange[] drgange, int num, boolean isMerge, int row, int column,
			int rowRange, int columnRange, boolean hFlip, boolean vFlip) {
		// Example: num 5, a range of rows 2 to 4 (count 3) and an unflipped object starting at row
		// 10 give 2. With a vertical flip, the object's end row is compared instead.
		for (CellRange range : drgange) {
			if (isMerge) {
				int x = range.getEndRow();
				int count = range.getRowCount();
				if (vFlip) {
					if (x <= rowRange) {
						num -= count;
					}
				} else if (x <= row) {
					num -= count;
				}
			} else {
				int y = range.getEndColumn();
				int count = range.getColumnCount();
				if (hFlip) {
					if (y <= columnRange) {
						num -= count;
					}
				} else if (y <= column) {
					num -= count;
				}
			}
		}
		return num;
	}

	/**
	 * 清除边界缓存。
	 */
	public void resetCache() {
		cachedBounds = null;
	}

	/**
	 * 获取工作表中图形对象占用的最大行号。
	 */
	@Override
	public int countRows(SheetModel2 sheetModel, int c, int d) {
		// The cached result of getPrintMaxRowColumn is read. resetCache, triggered by case 98 or
		// by the event types listed in fireStateChangeEvent, forces a recompute.
		if (cachedBounds == null) {
			cachedBounds = getPrintMaxRowColumn();
		}
		return cachedBounds[0];
	}

	/**
	 * 获取工作表中图形对象占用的最大列号。
	 */
	@Override
	public int countColumns(SheetModel2 sheetModel, int c, int d) {
		if (cachedBounds == null) {
			cachedBounds = getPrintMaxRowColumn();
		}
		return cachedBounds[1];
	}

	/**
	 * Only writes the layer array back to the store.
	 */
	@Override
	public void markFlags(int[] attrs, boolean[][] flags) {
		saveLayers();
	}

	/**
	 * Key 21 identifies this model among the sheet's operations; attachSheet and case 60 of
	 * applyStyle use it.
	 */
	@Override
	public int getLayoutMode() {
		return 21;
	}

	/**
	 * 获取当前已分配的最大对象ID。
	 */
	public int getObjectCounter() {
		// The counter stored under keys 78 and 2 of the sheet store; 0 before any ID has been
		// handed out.
		Object value = sheet.getDoors().getValue(78, 2);
		if (value != null) {
			return (Integer) value;
		}
		return 0;
	}

	/**
	 * 初始化图层数组大小。
	 * 
	 * @param size 图层数组大小
	 */
	public void initLayers(int size) {
		// Replaces the array with a zero-filled one of this capacity and leaves layerCount
		// unchanged.
		layers = new int[size];
	}

	/**
	 * 从持久化存储加载图层数据，并初始化图层中的对象。
	 */
	public void loadLayers() {
		// The stored array, when present, becomes the layer array with every entry counted as
		// used. initLayerObjects then sets up the objects it names, even when nothing was loaded.
		Object layerArg = sheet.getDoors().getValue(201, 43);
		if (layerArg != null) {
			layers = (int[]) layerArg;
			layerCount = layers.length;
		}
		initLayerObjects();
	}

	/**
	 * 标记所有图层对象的显示边界已变化，并重新布局相关的 JalsaLio。
	 */
	public void notifyLayerObjects() {
		if (layers == null) {
			return;
		}
		// Documents are collected in a list without duplicates, so a JalsaLio document shared by
		// several objects or group members is relaid once, after all bounds have been flagged.
		ArrayList smartArts = new ArrayList<>();
		for (int i = 0; i < layerCount; i++) {
			ISolidObject object = getObjectByColumn(layers[i]);
			if (object != null) {
				object.setShowBoundsChanged(true);
				if (object instanceof ObjectContainer) {
					ISolidObject[] objects = ((ObjectContainer) object).getObjects();
					if (objects != null) {
						for (int j = 0; j < objects.length; j++) {
							SolidContentInterface sci = objects[j].getDataByPointer();
							objects[j].setShowBoundsChanged(true);
							if (sci != null && sci instanceof JalsaLioData) {
								JalsaLioDocument docModel = ((JalsaLioData) sci).getModel(true).getDocument();
								if (!smartArts.contains(docModel)) {
									smartArts.add(docModel);
								}
							}
						}
					}
				} else {
					SolidContentInterface sci = object.getDataByPointer();
					if (sci != null && sci instanceof JalsaLioData) {
						JalsaLioDocument docModel = ((JalsaLioData) sci).getModel(true).getDocument();
						if (!smartArts.contains(docModel)) {
							smartArts.add(docModel);
						}
					}
				}
			}
		}
		if (smartArts.size() > 0) {
			for (JalsaLioDocument docModel : (ArrayList<JalsaLioDocument>) smartArts) {
				Searcher.relayout(sheet, docModel);
			}
		}
	}

	/**
	 * 通知所有监听器状态已变化。
	 * 
	 * @param eventObj 选择事件对象
	 */
	public void fireStateChanged(SelectionEvent eventObj) {
		// EventListenerList stores class and listener in pairs, so the loop steps by two from the
		// end and calls only ShapeChangeListener entries, newest first. A sheet change follows,
		// with one of two flag values depending on whether the sheet is editing.
		Object[] listeners_ = listeners.getListenerList();
		for (int i = listeners_.length - 2; i >= 0; i -= 2) {
			if (listeners_[i] != ShapeChangeListener.class) {
				continue;
			}
			((ShapeChangeListener) listeners_[i + 1]).stateChanged(eventObj);
		}
		if (sheet.isEditing()) {
			sheet.fireSheetChange(2147483648L);
		} else {
			sheet.fireSheetChange(140737488355328L);
		}
	}

	/**
	 * 添加绘图对象到模型（分配新ID）。
	 * @param obj 要添加的绘图对象
	 * @return 可撤销编辑对象
	 */
	@Override
	public ActionList addObject(ISolidObject obj) {
		// Always assigns new IDs, and ends the compound before returning it.
		CompoundEdit compoundEdit = new CompoundEdit();
		addObjectInternal(obj, true, compoundEdit);
		compoundEdit.end();
		return compoundEdit;
	}

	/**
	 * 添加绘图对象到模型（带撤销信息）。
	 */
	public void addObjectWithUndo(ISolidObject obj, CompoundEdit compoundEdit) {
		addObjectInternal(obj, true, compoundEdit);
	}

	/**
	 * 添加绘图对象到模型（不带撤销信息）。
	 * @param obj 要添加的对象
	 * @param loadOnLayout 是否分配新ID
	 */
	public void addObjectNoUndo(ISolidObject obj, boolean loadOnLayout) {
		addObjectInternal(obj, loadOnLayout, null);
	}

	/**
	 * 添加绘图对象到模型。
	 * 为对象分配新ID（如需要）、设置关联的工作表信息，并加入图层。
	 * 
	 * @param obj 要添加的绘图对象
	 * @param isLoadOnLayout 是否分配新ID并更新对象
	 * @param compoundEdit 可撤销编辑对象
	 */
	public void addObjectInternal(ISolidObject obj, boolean isLoadOnLayout, CompoundEdit compoundEdit) {
		if (obj == null) {
			return;
		}
		// With isLoadOnLayout the object gets a fresh ID, and a group also gives one to each
		// member in getObjects. Without it, IDs are kept and autoLoad is switched off, so
		// getLayerIds stops reloading the layer array from the store.
		if (isLoadOnLayout) {
			if (obj instanceof GroupShape) {
				obj.setObjectID(nextObjectId());
				ISolidObject[] objects = ((GroupShape) obj).getObjects();
				for (int i = 0; i < objects.length; i++) {
					objects[i].setObjectID(nextObjectId());
				}
			} else {
				obj.setObjectID(nextObjectId());
			}
		} else {
			autoLoad = false;
		}
		obj.setApplicationType(0);
		SpreadsheetView spreadsheetView = sheet.getSheet();
		String bookName = spreadsheetView.getDocument().getTitle();
		int sheetId = sheet.getIndex();
		int sheetViewId = spreadsheetView.getSheetViewId();
		// For groups, after normalize, every member and every enclosing group up to this one
		// receives the book title, sheet index and view ID. Each is also refreshed when
		// isLoadOnLayout is set.
		if (obj.isGroup()) {
			((GroupShape) obj).normalize();
			ISolidObject[] objects = ((GroupShape) obj).getObjects();
			for (int i = 0; i < objects.length; i++) {
				ISolidObject subObject = objects[i];
				IBaseShape subShape = subObject.getShapeByPointer();
				subShape.setBookName(bookName);
				subShape.setSheetID(sheetId);
				subShape.setSheetViewID(sheetViewId);
				if (isLoadOnLayout) {
					ShapeUtils.refreshObject(subObject);
				}

				GroupShape group = (GroupShape) subObject.getGroup();
				while (group != null && group != obj) {
					IBaseShape groupShape = group.getShapeByPointer();
					groupShape.setBookName(bookName);
					groupShape.setSheetID(sheetId);
					groupShape.setSheetViewID(sheetViewId);
					if (isLoadOnLayout) {
						ShapeUtils.refreshObject(group);
					}
					group = (GroupShape) group.getGroup();
				}
			}
		} else if (obj.getObjectType() == 8) {
			if (isLoadOnLayout) {
				ControlRegistry.register(sheet.getSheet().getAppContext(), sheet, obj);
			} else {
				ControlRegistry.restore(sheet.getSheet().getAppContext(), sheet, obj);
			}
		}

		IBaseShape ssi = obj.getShapeByPointer();
		ssi.setBookName(bookName);
		ssi.setSheetID(sheetId);
		ssi.setSheetViewID(sheetViewId);
		if (isLoadOnLayout) {
			ShapeUtils.refreshObject(obj);
		}

		// The object is stored under key 49 to get its column number, which becomes the new top
		// layer.
		int layer = assignColumnNumber(obj);
		appendLayer(layer);

		// Undo receives an insert command and a layer action naming the top index layerCount - 1
		// and the column number.
		if (compoundEdit != null) {
			IShapeMediator mediator = sheet.getSheet().getAppContext().getMediator();
			compoundEdit.addEdit(new ShapeInsertCommand(mediator, obj, 1));
			compoundEdit.addEdit(new ActionTarget2(0, -1, sheet, layerCount - 1, obj.getColumnNumber()));
		}
	}

	/**
	 * Passes hasComment false, so a fresh column number is chosen whenever the store slot does not
	 * already hold the object.
	 */
	@Override
	public ActionList insertObject(int position, ISolidObject obj, int flag) {
		return insertObjectAt(position, obj, flag, false);
	}

	/**
	 * 在指定图层位置插入对象。
	 * @param position 图层位置索引
	 * @param obj 要插入的绘图对象
	 * @param flag 插入标志
	 * @param hasComment 是否沿用对象现有的列号
	 * @return 可撤销编辑对象
	 */
	public ActionList insertObjectAt(int position, ISolidObject obj, int flag, boolean hasComment) {
		// Negative positions and null objects return null. An ID is assigned only when the object
		// has none (-1), and group members get one only when theirs is -1.
		if (position < 0 || obj == null) {
			return null;
		}
		if (obj.getObjectID() == -1) {
			obj.setObjectID(nextObjectId());
			if (obj instanceof GroupShape) {
				ISolidObject[] objects = ((GroupShape) obj).getObjects();
				for (int i = 0; i < objects.length; i++) {
					if (objects[i].getObjectID() == -1) {
						objects[i].setObjectID(nextObjectId());
					}
				}
			}
		}
		SpreadsheetView spreadsheetView = sheet.getSheet();
		String bookName = spreadsheetView.getDocument().getTitle();
		int sheetId = sheet.getIndex();
		int sheetViewId = spreadsheetView.getSheetViewId();
		IBaseShape ssi = obj.getShapeByPointer();
		if (obj.isGroup()) {
			ISolidObject[] objects = ((GroupShape) obj).getObjects();
			for (int i = 0; i < objects.length; i++) {
				IBaseShape subSsi = objects[i].getShapeByPointer();
				subSsi.setBookName(bookName);
				subSsi.setSheetID(sheetId);
				subSsi.setSheetViewID(sheetViewId);
				GroupShape group = (GroupShape) objects[i].getGroup();
				if (group == null) {
					continue;
				}
				while (group != null && group != obj) {
					IBaseShape groupSsi = group.getShapeByPointer();
					groupSsi.setBookName(bookName);
					groupSsi.setSheetID(sheetId);
					groupSsi.setSheetViewID(sheetViewId);
					group = (GroupShape) group.getGroup();
				}
			}
		}
		obj.setApplicationType(0);

		ssi.setBookName(bookName);
		ssi.setSheetID(sheetId);
		ssi.setSheetViewID(sheetViewId);

		ShapeUtils.refreshObject(obj);

		// A group inserted with flag 1 keeps its column when the store slot already holds it, gets
		// a new one otherwise, and is recorded as kind 2. Any other object gets a new column when
		// it has none or the slot holds something else, recorded as kind 0; otherwise the column
		// is reused as kind 2. hasComment forces reuse. The single action returned is not wrapped
		// in a compound.
		int colNum = obj.getColumnNumber();
		ActionTarget2 edit;
		if (flag == 1 && obj.isGroup() && !hasComment) {
			if (sheet.getDoors().getValue(49, obj.getColumnNumber()) != obj) {
				colNum = assignColumnNumber(obj);
			}
			edit = new ActionTarget2(2, -1, sheet, position, colNum);
		} else if (!hasComment && (colNum == -1 || obj != sheet.getDoors().getValue(49, colNum))) {
			colNum = assignColumnNumber(obj);
			edit = new ActionTarget2(0, -1, sheet, position, colNum);
		} else {
			edit = new ActionTarget2(2, -1, sheet, position, colNum);
		}
		insertLayerAt(position, colNum);
		return edit;
	}

	/**
	 * 删除绘图对象。
	 * 
	 * @param obj 要删除的对象
	 * @param flag 删除标志（0 = 正常删除；2 = 不释放列号）
	 * @return 可撤销编辑对象
	 */
	@Override
	public ActionList removeObject(ISolidObject obj, int flag) {
		if (obj == null) {
			return null;
		}
		// The layer index is found and removed first. When it is -1 the object was not in the
		// layers: null is returned, but the column number is still released unless flag is 2.
		int index = removeLayer(obj.getColumnNumber());
		// Comments removed with a non-zero flag lose their object ID.
		if (flag != 0 && obj.getObjectType() == 10) {
			obj.resetObjectID();
		}
		CompoundEdit compoundEdit = new CompoundEdit();
		if (index == -1) {
			compoundEdit = null;
		} else {
			// For a type 7 JalsaLio object, the text runs are scanned for an embedded object of
			// type 5 or 6, and finding one resets MediaCache once.
			if (obj.getObjectType() == 7) {
				if (obj.getDataByPointer() instanceof JalsaLioData) {
					JalsaLioData sad = (JalsaLioData) obj.getDataByPointer();
					JalsaLioDocument document = sad.getLayoutModel().getDocument();
					TextRunAttr[] textRunAttr = Searcher.getTextRuns(document, sad.getStartOffset(),
							sad.getEndOffset() - sad.getStartOffset());
					if (textRunAttr != null) {
						CellFormat format = document.getCellFormat();
						for (int j = 0; j < textRunAttr.length; j++) {
							int column = format.getObjectColumn(textRunAttr[j].getAttributeIndex());
							if (column >= 0) {
								ISolidObject component = (ISolidObject) ObjectLookup.find(document.getObjectStore(), 49,
										column);
								if (component != null
										&& (component.getObjectType() == 6 || component.getObjectType() == 5)) {
									MediaCache.reset();
									break;
								}
							}
						}
					}
				}
			} else if (obj.getObjectType() == 35 && flag == 0) {
				OleControl control = (OleControl) obj.getDataByPointer();
				OleControlHost host = control.getHost();
				if (host != null) {
					host.removeControl(control);
				}
			}

			// A running OLE object is sent operation 3 before the undo entries are recorded.
			if (obj.getDataByPointer() instanceof OleObject) {
				OleObject po = (OleObject) obj.getDataByPointer();
				if (po.isOleRunning()) {
					po.opOleObject(3);
				}
			}

			IShapeMediator mediator = sheet.getSheet().getAppContext().getMediator();
			compoundEdit.addEdit(new ShapeInsertCommand(mediator, obj, 0));
			compoundEdit.addEdit(new ActionTarget2(1, flag, sheet, index, obj.getColumnNumber()));

			// Only flag 0 also records the store removal from the book's undo support.
			if (flag == 0) {
				compoundEdit.addEdit(sheet.getSheet().getBookModel().getUndoSupport()
						.createRemoveEdit(sheet.getDoors(), obj));
			}
			compoundEdit.end();
		}
		if (flag != 2) {
			releaseColumnNumber(obj);
		}
		return compoundEdit;
	}

	/**
	 * 在图层数组末尾添加图层。
	 * 
	 * @param columnNumber 对象的列号（作为图层 ID）
	 * @return 图层索引
	 */
	public int appendLayer(int columnNumber) {
		// growIntArray doubles past the needed size, so layers can have spare slots beyond
		// layerCount. Example: 4 used slots in a 4-slot array grow to 10 slots, with the new
		// column at index 4. Saving happens only when dirty or for file version -1 or 25, so
		// otherwise the stored array can lag behind until saveLayers runs.
		if (layers != null && layers.length != 0) {
			layers = growIntArray(layers, layerCount + 1);
			layers[layerCount] = columnNumber;
			layerCount++;
		} else {
			layers = new int[1];
			layers[0] = columnNumber;
			layerCount = 1;
		}
		int versionFlag = sheet.getSheet().getFileVersion();
		if (dirty || versionFlag == -1 || versionFlag == 25) {
			saveLayers();
		}
		return layerCount - 1;
	}

	/**
	 * 移除指定列号对应的图层。
	 * @param columnNumber 对象的列号
	 * @return 被删除图层的索引，-1 表示未找到
	 */
	public int removeLayer(int columnNumber) {
		// Only the first matching entry is removed. The array is rebuilt at the exact new size and
		// saved, so an emptied list is stored as an empty array before the field becomes null.
		for (int i = 0; i < layerCount; i++) {
			if (layers[i] == columnNumber) {
				int[] temp = new int[layerCount - 1];
				System.arraycopy(layers, 0, temp, 0, i);
				System.arraycopy(layers, i + 1, temp, i, layerCount - i - 1);
				layers = temp;
				layerCount--;
				saveLayers();
				if (layerCount == 0) {
					layers = null;
				}
				return i;
			}
		}
		return -1;
	}

	/**
	 * 在指定图层位置插入列号。
	 * @param index 图层索引
	 * @param columnNumber 对象的列号
	 */
	public void insertLayerAt(int index, int columnNumber) {
		// Index -1 means no insert. Entries from index upward shift one slot right. With no array,
		// the column becomes the only entry whatever the index. Saving is unconditional here,
		// unlike appendLayer.
		if (index == -1) {
			return;
		}
		if (layers != null && layers.length != 0) {
			layers = growIntArray(layers, layerCount + 1);
			for (int i = layerCount; i > index; i--) {
				layers[i] = layers[i - 1];
			}
			layers[index] = columnNumber;
		} else {
			layers = new int[1];
			layers[0] = columnNumber;
		}
		layerCount++;
		saveLayers();
	}

	/**
	 * 在对象存储中为对象分配列号。
	 * 
	 * @param obj 要分配列号的对象
	 * @return 分配的列号
	 */
	private int assignColumnNumber(ISolidObject obj) {
		// The store's addObject returns the column number, and writing it to the object lets later
		// getObjectByColumn lookups find it.
		int columnNumber = sheet.getDoors().addObject(49, obj);
		obj.setColumnNumber(columnNumber);
		return columnNumber;
	}

	/**
	 * 释放对象占用的列号。
	 * 
	 * @param obj 要释放列号的对象
	 */
	private void releaseColumnNumber(ISolidObject obj) {
		// Clears the store slot; the object itself keeps its column number.
		sheet.getDoors().setValue(49, obj.getColumnNumber(), null);
	}

	/**
	 * 通过列号获取绘图对象。
	 * 
	 * @param columnNumber 列号
	 * @return 对应的绘图对象，null 表示未找到
	 */
	public ISolidObject getObjectByColumn(int columnNumber) {
		// Returns null when sheet is null, as after dispose, and for an empty slot.
		if (sheet != null) {
			Object obj = sheet.getDoors().getValue(49, columnNumber);
			if (obj != null) {
				return (ISolidObject) obj;
			}
		}
		return null;
	}

	@Override
	public ISolidObject[] getCurrentObjects() {
		return getObjectsWithFlags(0);
	}

	/**
	 * 按指定标志获取对象列表。
	 * @param filterFlags 过滤标志位掩码
	 * @return 符合条件的对象数组
	 */
	public ISolidObject[] getObjects(int filterFlags) {
		return getObjectsWithFlags(filterFlags);
	}

	/**
	 * 获取图层中的对象。
	 * 
	 * @param flags 标志位掩码：含 8 时排除批注
	 * @return 过滤后的对象数组
	 */
	private ISolidObject[] getObjectsWithFlags(int flags) {
		// With no layer array, objects load lazily only while the sheet is opening; otherwise the
		// result is null. The result keeps z-order, and CommonTools.trimNulls drops the slots left
		// by excluded comments or empty store entries.
		if (layers == null) {
			if (sheet == null || sheet.getSheet() == null || !sheet.getSheet().isOpening()) {
				return null;
			}
			loadLayers();
		}
		ISolidObject[] objects = null;
		if (layerCount > 0) {
			objects = new ISolidObject[layerCount];
			int count = 0;
			for (int i = 0; i < objects.length; i++) {
				ISolidObject object = getObjectByColumn(layers[count++]);
				if ((flags & 8) != 0 && object.getObjectType() == 10) {
					continue;
				}
				objects[i] = object;
			}
		}
		return (ISolidObject[]) CommonTools.trimNulls(objects);
	}

	/**
	 * 获取所有图层中的绘图对象。
	 */
	public ISolidObject[] getAllLayerObjects() {
		return getObjects(0);
	}

	/**
	 * 获取所有图层 ID，需要时从持久化属性重新加载。
	 * 
	 * @return 图层 ID 数组
	 */
	public int[] getLayerIds() {
		// While autoLoad is true, each call replaces the layer array with the stored one,
		// discarding unsaved changes. addObjectNoUndo with loadOnLayout false turns this off.
		if (autoLoad) {
			Object cacheObj = sheet.getDoors().getValue(201, 43);
			if (cacheObj != null) {
				layers = (int[]) cacheObj;
				layerCount = layers.length;
			}
		}
		return layers;
	}

	/**
	 * 获取下一个可用的对象ID，并写回持久化计数。
	 * 
	 * @return 下一个可用的对象ID
	 */
	public synchronized int nextObjectId() {
		// Reads the counter, adds one (starting at 1 when no counter exists), stores the result
		// and returns it. synchronized on the model keeps the read and the write together.
		DoorData store = sheet.getDoors();
		Object object = store.getValue(78, 2);
		int number = 1;
		if (object != null) {
			number = (Integer) object;
			number++;
		}
		store.setValue(78, 2, number);
		return number;
	}

	@Override
	public void setObjectID(ISolidObject object) {
		object.setObjectID(nextObjectId());
	}

	/**
	 * 确保对象ID计数器不小于给定的最大对象ID。
	 * 
	 * @param maxObjectId 当前最大对象ID
	 */
	public void updateObjectCounter(int maxObjectId) {
		// Only raises the counter; a smaller value leaves it unchanged.
		if (getObjectCounter() < maxObjectId) {
			sheet.getDoors().setValue(78, 2, maxObjectId);
		}
	}

	@Override
	public void fireUndoableEditUpdate(ActionList currentAction, String eventID) {
		// Publishes the edit through UndoHelper for the active sheet, then marks the document
		// modified.
		UndoHelper.fireUndoableEdit(sheet.getSheet().getAppContext(), currentAction, sheet.getSheet(), eventID,
				sheet.getSheet().getDocument().getTitle(), sheet.getSheet().getActiveSheet(), true, true);
		sheet.getSheet().getDocument().markModified();
	}

	/**
	 * 添加状态变化监听器，防止重复注册。
	 */
	@Override
	public void addStateChangeListener(ShapeChangeListener l) {
		// Duplicates are detected with equals against the registered ShapeChangeListener entries
		// before adding.
		int listenerSize = listeners.getListenerCount();
		boolean listenerExist = false;
		for (int i = 0; i < listenerSize; i++) {
			if (l.equals(listeners.getListeners(ShapeChangeListener.class)[i])) {
				listenerExist = true;
				break;
			}
		}
		if (!listenerExist) {
			listeners.add(ShapeChangeListener.class, l);
		}
	}

	@Override
	public void removeStateChangeListener(ShapeChangeListener l) {
		listeners.remove(ShapeChangeListener.class, l);
	}

	/**
	 * 触发状态变化事件，并根据事件类型保存对象。
	 * 
	 * @param event 事件对象
	 */
	@Override
	public void fireStateChangeEvent(Object event) {
		if (!(event instanceof SelectionEvent)) {
			return;
		}
		SelectionEvent eventObj = (SelectionEvent) event;
		// The position doubles as the event type. The listed types clear the cached extent, and
		// listeners are notified. Objects are saved for every type except 10000, 101 and 102. The
		// event is recycled last, after everything that reads it.
		int currentEventType = eventObj.getPosition();
		if (currentEventType != -1) {
			lastEventType = currentEventType;
		}
		if (currentEventType == 103 || currentEventType == 104 || currentEventType == 113
				|| currentEventType == 114 || currentEventType == 143 || currentEventType == 145
				|| currentEventType == 1 || currentEventType == 2 || currentEventType == 147) {
			resetCache();
		}
		fireStateChanged(eventObj);
		if (currentEventType != 10000 && currentEventType != 101 && currentEventType != 102) {
			saveObjects(eventObj);
		}
		SelectionEvent.recycle(eventObj);
	}

	/**
	 * 获取最后一次事件的类型。
	 */
	public int getLastEventType() {
		return lastEventType;
	}

	/**
	 * 获取指定对象所在的图层索引。
	 * 
	 * @param obj 目标对象
	 * @return 图层索引，找不到时为 1
	 */
	@Override
	public int getLayer(ISolidObject obj) {
		// Compares each layer's stored object with equals, bottom layer first.
		if (layers != null) {
			for (int i = 0; i < layerCount; i++) {
				if (getObjectByColumn(layers[i]).equals(obj)) {
					return i;
				}
			}
			return 1;
		}
		return 1;
	}

	/**
	 * 通过对象ID查找对象。
	 * 
	 * @param objectID 对象ID
	 * @return 找到的对象，null 表示未找到
	 */
	public ISolidObject findObjectById(int objectID) {
		if (objectID < 0) {
			return null;
		}
		// Loads the layer array from the store if none is held yet, then scans bottom to top for
		// the first object with that ID.
		if (layers == null) {
			layers = getLayerIds();
		}
		if (layers != null) {
			for (int i = 0; i < layerCount; i++) {
				ISolidObject obj = getObjectByColumn(layers[i]);
				if (obj != null && obj.getObjectID() == objectID) {
					return obj;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * 初始化加载后的图层对象：关联工作表信息、控件、JalsaLio 和图片。
	 */
	private void initLayerObjects() {
		int sheetId = sheet.getIndex();
		SpreadsheetView spreadsheetView_ = sheet.getSheet();
		if (layers == null) {
			return;
		}
		// defaultState is 0 on imported sheets, which turns off the attribute refresh of JalsaLio
		// content further down.
		int defaultState = sheet.getSheet().isImported() ? 0 : 1;
		int tempDocModelState = -1;
		Rectangle reg = null;
		ArrayList docModels = null;
		// With exactly one pane, a region of 50 by 50 cells starting at the pane's top-left cell
		// decides which pictures are queued for loading.
		AttributeTable[] spr = (AttributeTable[]) sheet.getPanes();
		if (spr != null && spr.length == 1 && spr[0] != null) {
			int index = spr[0].getPaneIndex();
			reg = new Rectangle(spr[0].getLeftColumn(index), spr[0].getTopRow(index), 50, 50);
		}
		for (int i = 0; i < layerCount; i++) {
			ISolidObject obj = getObjectByColumn(layers[i]);
			if (obj == null) {
				continue;
			}
			// While the sheet is opening, each object's column number is taken from its layer
			// entry.
			if (sheet.getSheet().isOpening()) {
				obj.setColumnNumber(layers[i]);
			}
			obj.setApplicationType(0);
			IBaseShape ssi = obj.getShapeByPointer();
			SolidContentInterface sci = obj.getDataByPointer();
			ssi.setBookName(spreadsheetView_.getDocument().getTitle());
			ssi.setSheetID(sheetId);
			ssi.setSheetViewID(spreadsheetView_.getSheetViewId());

			// Without permission 341, macro controls are set to state 0 and attached to the sheet.
			// A ControlEditor2 is created first when no editor is registered under key 22.
			if (!spreadsheetView_.getAppContext().getSecurity().hasPermission(341) && obj.getObjectType() == 8) {
				obj.setState((byte) 0);
				MacroControl control = (MacroComponentContainer) sci;
				if ((ControlEditor) sheet.getOperations(22) == null) {
					new ControlEditor2(sheet);
				}
				control.attach(sheet);
			} else if (obj.getObjectType() == 0 && sci instanceof PictureObject) {
				if (docModels == null) {
					docModels = new ArrayList<>();
				}
				int areaStartCol = obj.getStartColumn();
				int areaStartRow = obj.getStartRow();
				Rectangle objBnds = new Rectangle(areaStartCol, areaStartRow,
						obj.getEndColumn() - areaStartCol + 1, obj.getEndRow() - areaStartRow + 1);
				if (reg != null && reg.intersects(objBnds)) {
					docModels.add((PictureObject) sci);
				}
			} else if (obj.getDataByPointer() instanceof JalsaLioData) {
				JalsaLioData sd_ = (JalsaLioData) obj.getDataByPointer();
				DoorData store = sd_.getDocument();
				if (BorderUtil.needsRelayout(store)) {
					JalsaLioDocument dmx_ = sd_.getModel(true).getDocument();
					// The layout state is read once from the first JalsaLio that needs relayout
					// and reused for all later ones.
					if (tempDocModelState == -1) {
						tempDocModelState = BorderUtil.getLayoutState(dmx_, false);
						if (tempDocModelState > 0) {
							dmx_.setState(6);
						}
					}
					if (tempDocModelState == 2) {
						BorderUtil.setRelayoutPending(true);
						EditorHelper.getNavigationService().relayout(sd_.getContent(), dmx_);
					}
				}
				// On non-imported sheets, content that BorderUtil reports as needing a refresh has
				// attributes 76 and 80 updated and is then refreshed.
				if (defaultState != 0 && BorderUtil.needsRefresh(store)) {
					JalsaLioDocument dmx_ = sd_.getModel(true).getDocument();
					EditorHelper.getNavigationService().updateAttributes(dmx_, new int[] { 76, 80 });
					sd_.refresh();
				}
			} else if (obj.isGroup()) {
				ISolidObject[] subObjs = obj.getDirectChild();
				for (int j = 0; subObjs != null && j < subObjs.length; j++) {
					ISolidObject subObj = subObjs[j];
					if (!spreadsheetView_.getAppContext().getSecurity().hasPermission(341) && subObj != null
							&& subObj.getObjectType() == 8) {
						subObj.setState((byte) 0);
						MacroControl subControl = (MacroComponentContainer) subObj.getDataByPointer();
						if ((ControlEditor) sheet.getOperations(22) == null) {
							new ControlEditor2(sheet);
						}
						subControl.attach(sheet);
					}
				}
			}
		}

		// The loader thread starts only when pictures were queued and only for the active sheet.
		if (docModels != null && docModels.size() > 0 && spreadsheetView_.getActiveId() == sheet.getIndex()) {
			new PictureLoader(this, docModels).start();
		}
	}

	/**
	 * 释放所有 JalsaLio 对象的文档。
	 */
	public void releaseSmartArts() {
		// Unregisters the document of each top-level JalsaLio object from the navigation service;
		// members of groups are not visited.
		if (layers == null) {
			return;
		}
		for (int i = 0; i < layerCount; i++) {
			ISolidObject object = getObjectByColumn(layers[i]);
			if (object != null && object.getDataByPointer() instanceof JalsaLioData) {
				EditorHelper.getNavigationService().unregister(
						((JalsaLioData) object.getDataByPointer()).getLayoutModel().getDocument());
			}
		}
	}

	/**
	 * 扩展图层数组大小以容纳更多对象。
	 * @param len 需要增加的容量
	 */
	public void ensureLayerCapacity(int len) {
		// Grows the array to at least layerCount + len entries, doubled by growIntArray, keeping
		// the used entries.
		if (layers == null) {
			layers = new int[len];
		} else {
			layers = growIntArray(layers, layerCount + len);
		}
	}

	/**
	 * 按需扩展 int 数组，扩展为目标大小的两倍。
	 * @param ids 原始数组
	 * @param minSize 目标最小大小
	 * @return 扩展后的数组
	 */
	private int[] growIntArray(int[] ids, int minSize) {
		// Returns the same array when it already fits; otherwise returns a copy twice minSize
		// long. Example: minSize 3 with a 2-slot array gives 6 slots.
		if (minSize < 0) {
			return ids;
		}
		if (ids.length < minSize) {
			int[] tmp = new int[minSize * 2];
			System.arraycopy(ids, 0, tmp, 0, ids.length);
			return tmp;
		}
		return ids;
	}

	/**
	 * 按需扩展对象数组。
	 * @param os 原始对象数组
	 * @param minSize 目标最小大小
	 * @return 扩展后的对象数组
	 */
	protected static ISolidObject[] growObjectArray(ISolidObject[] os, int minSize) {
		// Unlike growIntArray, grows to exactly minSize.
		if (minSize < 0) {
			return os;
		}
		if (os.length < minSize) {
			ISolidObject[] tmpIds = new ISolidObject[minSize];
			System.arraycopy(os, 0, tmpIds, 0, os.length);
			return tmpIds;
		}
		return os;
	}

	/**
	 * 初始化从存储中取出的对象：修正对象类型、分配新ID、关联控件和书名/工作表ID。
	 * @param obj 对象
	 * @param columnNumber 列号
	 */
	private void prepareLoadedObject(ISolidObject obj, int columnNumber) {
		// Type 18 objects become type 7 with position, size and content locks cleared; children
		// get the same treatment below.
		if (obj.getObjectType() == 18) {
			obj.setObjectType(7);
			obj.setPositionLock(0);
			obj.setSizeLock(0);
			obj.setContentLock(0);
		}
		AppContext2 appContext = sheet.getSheet().getAppContext();
		IShapeMediator mediator = appContext.getMediator();
		ShapeView view;
		// In headless mode no view is used, so OLE controls are not handed to the mediator.
		if (AppContext2.headless) {
			view = null;
		} else {
			view = mediator == null ? null : mediator.getView();
		}

		// A fresh ID is always taken from the counter, for the object here and for each child
		// below.
		obj.setObjectID(nextObjectId());
		if (obj.getObjectType() == 8) {
			ControlRegistry.register(appContext, sheet, obj);
			((MacroControl) obj.getDataByPointer()).attach(sheet);
		} else if (obj.getObjectType() == 35 && view instanceof OleControlHost
				&& view instanceof EmbeddedShapeView) {
			mediator.dealCopyPasteOleCtrl((OleControlHost) view, getViewHandle(true, (EmbeddedShapeView) view), obj);
		}
		ISolidObject[] children = null;
		// Children are the direct children of a type 21 chart or the members of a group, and each
		// one gets the default-name flag.
		if (obj.getObjectType() == 21) {
			children = ((ChartObject) obj).getDirectChild();
		} else if (obj.isGroup()) {
			children = ((GroupShape) obj).getObjects();
		}
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				ISolidObject o = children[i];
				if (o == null) {
					continue;
				}
				o.setIsDefaultName(true);
				if (o.getObjectType() == 18) {
					o.setObjectType(7);
					o.setPositionLock(0);
					o.setSizeLock(0);
					o.setContentLock(0);
				}
				o.setObjectID(nextObjectId());
				if (o.getObjectType() == 8) {
					ControlRegistry.register(sheet.getSheet().getAppContext(), sheet, o);
					((MacroControl) o.getDataByPointer()).attach(sheet);
				} else if (o.getObjectType() == 35 && view instanceof OleControlHost) {
					mediator.dealCopyPasteOleCtrl((OleControlHost) view, o);
				}
			}
		}
		// Column number, application type and book info are set last, after the children are
		// handled.
		obj.setColumnNumber(columnNumber);
		obj.setApplicationType(0);
		IBaseShape ssi = obj.getShapeByPointer();
		ssi.setBookName(sheet.getSheet().getDocument().getTitle());
		ssi.setSheetID(sheet.getIndex());
		ssi.setSheetViewID(sheet.getSheet().getSheetViewId());
	}

	/**
	 * 初始化对象并按指定偏移量移动，移动量限制在工作表范围内。
	 * @param columnNumber 列号
	 * @param moveX 水平移动量
	 * @param moveY 垂直移动量
	 */
	public void moveLoadedObject(int columnNumber, float moveX, float moveY) {
		// The object is first prepared as loaded, so it also receives a new ID.
		ISolidObject obj = getObjectByColumn(columnNumber);
		if (obj == null) {
			return;
		}
		prepareLoadedObject(obj, columnNumber);
		Rectangle2D bounds = obj.getRectBounds();
		// Connectors use the bounds of their underlying shape.
		if (ObjectRenderUtil.isConnectorType(obj.getShapeType(), false)) {
			bounds = obj.getShapeByPointer().getRectBounds();
		}
		int maxWidth = sheet.getTotalWidth();
		int maxHeight = sheet.getTotalHeight();
		// On right-to-left sheets the object is first mirrored: moving by maxWidth - 2x puts a
		// left edge at x onto maxWidth - x, so 100 on a 1000-wide sheet moves to 900. The bounds
		// are then read again.
		if (sheet.isRightToLeft()) {
			obj.moveByValue((float) maxWidth - (float) (bounds.getX() * 2.0), 0.0F,
					(float) maxWidth - (float) (bounds.getX() * 2.0), 0.0F, 0);
			ShapeUtils.updateBounds(obj, sheet);
			bounds = obj.getShapeByPointer().getRectBounds();
		}
		// Chart sheets clamp to the chart control's right and bottom edges instead of the sheet's
		// total size.
		if (sheet.isChartSheet()) {
			EditController editController = sheet.getSheet().getChartController(sheet.getIndex());
			if (editController != null) {
				ChartControl chart = (ChartControl) editController.getComponent();
				maxWidth = chart.getX() + chart.getWidth();
				maxHeight = chart.getY() + chart.getHeight();
			}
		}
		if (sheet.isRightToLeft()) {
			if (moveX + bounds.getX() < 0.0) {
				moveX = -(float) bounds.getX();
			} else if (bounds.getX() + bounds.getWidth() - moveX > maxWidth) {
				moveX = (float) maxWidth - (float) (bounds.getX() - bounds.getWidth());
			}
			if (moveY + bounds.getY() < 0.0) {
				moveY = -(float) bounds.getY();
			} else if (moveY + bounds.getY() + bounds.getHeight() > maxHeight) {
				moveY = (float) maxHeight - (float) (bounds.getY() + bounds.getHeight());
			}
			obj.moveByValue(-moveX, moveY, -moveX, moveY, 0);
		} else {
			// The move is clipped so the object stays within 0 to maxWidth and 0 to maxHeight.
			// Example: x 950, width 100, maxWidth 1000 and moveX 20 would end at 1070, so moveX
			// becomes -50.
			if (moveX + bounds.getX() < 0.0) {
				moveX = -(float) bounds.getX();
			} else if (moveX + bounds.getX() + bounds.getWidth() > maxWidth) {
				moveX = (float) maxWidth - (float) (bounds.getX() + bounds.getWidth());
			}
			if (moveY + bounds.getY() < 0.0) {
				moveY = -(float) bounds.getY();
			} else if (moveY + bounds.getY() + bounds.getHeight() > maxHeight) {
				moveY = (float) maxHeight - (float) (bounds.getY() + bounds.getHeight());
			}
			obj.moveByValue(moveX, moveY, moveX, moveY, 0);
		}
		ShapeUtils.updateBounds(obj, sheet);
	}

	/**
	 * 移动对象、保存并加入图层，返回可撤销操作。
	 * 
	 * @param columnNumber 要移动对象的列号
	 * @param moveX 水平移动量
	 * @param moveY 垂直移动量
	 * @return 可撤销的编辑对象
	 */
	public ActionList moveAndAddObject(int columnNumber, float moveX, float moveY) {
		// The order is fixed: the object is moved, then saved into the store under its column, and
		// only then appended to the layers. The returned action records the layer index and the
		// column.
		ISolidObject obj = getObjectByColumn(columnNumber);
		if (obj == null) {
			return null;
		}
		moveLoadedObject(columnNumber, moveX, moveY);
		obj.justSave(sheet.getSheet().getDocument().getAppState(), sheet.getDoors(), 49, columnNumber, false, 0);
		int index = appendLayer(columnNumber);
		lastEventType = 1;
		return new ActionTarget2(0, -1, sheet, index, columnNumber);
	}

	/**
	 * 初始化复制来的对象、加入图层并保存。
	 * 
	 * @param columnNumber 列号
	 * @return 可撤销的编辑对象
	 */
	public ActionList copyObject(int columnNumber, int colCount, int rowCount, boolean isCopyCommentObject) {
		// Prepares the stored object, appends it as the top layer, saves it, and writes the layer
		// array whether or not dirty is set.
		ISolidObject obj = getObjectByColumn(columnNumber);
		if (obj == null) {
			return null;
		}
		prepareLoadedObject(obj, columnNumber);
		int index = appendLayer(columnNumber);
		obj.justSave(sheet.getSheet().getDocument().getAppState(), sheet.getDoors(), 49, columnNumber, false, 0);
		saveLayers();
		lastEventType = 1;
		return new ActionTarget2(0, -1, sheet, index, columnNumber);
	}

	/**
	 * 记录鼠标位置并按行列偏移移动对象。
	 * @param columnNumber 列号
	 * @param sRow 行偏移
	 * @param sColumn 列偏移
	 * @param flag 是否保持终点单元格
	 * @param mousePoint 鼠标位置
	 */
	public void moveObjectByCells(int columnNumber, int sRow, int sColumn, boolean flag, Point mousePoint) {
		// Stores the mouse point in mouseX and mouseY before the cell shift.
		this.mouseX = mousePoint.x;
		this.mouseY = mousePoint.y;
		shiftObjectByCells(columnNumber, sRow, sColumn, flag);
	}

	/**
	 * 按行列偏移移动对象，超出工作表时移回边界内。
	 * @param columnNumber 列号
	 * @param sRow 行偏移
	 * @param sColumn 列偏移
	 * @param flag 是否保持终点单元格
	 */
	public void shiftObjectByCells(int columnNumber, int sRow, int sColumn, boolean flag) {
		ISolidObject target = getObjectByColumn(columnNumber);
		if (target != null) {
			int overBorder = 0;
			// The anchor cells move by the offsets. overBorder records whether the end row, or the
			// end column (the start column on right-to-left sheets), passes the grid limit.
			int startRow = target.getStartRow() + sRow;
			int startColumn = target.getStartColumn() + sColumn;
			int endRow = target.getEndRow() + sRow;
			int endColumn = target.getEndColumn() + sColumn;
			if (sheet.isRightToLeft()) {
				if (startColumn > 16383) {
					overBorder = 1;
				}
				if (endRow > 1048575) {
					overBorder = 1;
				}
			} else {
				if (endColumn > 16383) {
					overBorder = 1;
				}
				if (endRow > 1048575) {
					overBorder = 1;
				}
			}
			target.setStartRow(startRow);
			target.setEndRow(endRow);
			target.setStartColumn(startColumn);
			target.setEndColumn(endColumn);

			// The new points come from the shifted cells and the object's stored in-cell scales.
			Point2D startPoint = SheetUtil.getCellPoint(sheet, target.getStartRow(), target.getStartColumn(),
					target.getStartCellHorScale(), target.getStartCellVerScale());
			Point2D endPoint = SheetUtil.getCellPoint(sheet, target.getEndRow(), target.getEndColumn(),
					target.getEndCellHorScale(), target.getEndCellVerScale());

			// For vertical rotation the drawn box swaps width and height, so both points shift by
			// half the difference. Example: width 100 and height 40 move the start by -30 in x and
			// +30 in y.
			if (ObjectRenderUtil.isVerticalAngle(target.getViewRotateAngle())) {
				float width = target.getWidth();
				float height = target.getHeight();
				startPoint.setLocation(startPoint.getX() - width / 2.0F + height / 2.0F,
						startPoint.getY() - height / 2.0F + width / 2.0F);
				endPoint.setLocation(endPoint.getX() + width / 2.0F - height / 2.0F,
						endPoint.getY() + height / 2.0F - width / 2.0F);
			}

			// Lines swap their endpoint coordinates on each flipped axis, so start and end keep
			// the drawn direction.
			if (ShapeUtil.isLine(target.getShapeType())) {
				double startX = startPoint.getX();
				double startY = startPoint.getY();
				double endX = endPoint.getX();
				double endY = endPoint.getY();
				if (target.isHorizontalFlip()) {
					double t = startX;
					startX = endX;
					endX = t;
				}
				if (target.isVerticalFlip()) {
					double t = startY;
					startY = endY;
					endY = t;
				}
				startPoint.setLocation(startX, startY);
				endPoint.setLocation(endX, endY);
			}
			// Unless flag keeps the end cell, and always at cell position 1, the end is recomputed
			// from the start and the current size, so the object keeps its size.
			if (!flag || target.getCellPosition() == 1) {
				endPoint.setLocation(startPoint.getX() + target.getWidth(), startPoint.getY() + target.getHeight());
			}
			// setStartEnd runs with setSSRC switched off, and it is switched back on right after.
			target.setSSRC(false);
			target.setStartEnd((float) startPoint.getX(), (float) startPoint.getY(),
					(float) endPoint.getX(), (float) endPoint.getY(), true);
			target.setSSRC(true);
			// Past the limit, the object is moved back so its shown bounds end at the sheet's
			// total height and width, or start at 0 on right-to-left sheets.
			if (overBorder != 0) {
				Rectangle2D showBounds = target.getShowBounds(3);
				if (ObjectRenderUtil.isConnectorType(target.getShapeType(), false)) {
					showBounds = target.getShapeByPointer().getRectBounds();
				}
				int width = sheet.getTotalWidth();
				int height = sheet.getTotalHeight();
				float moveX = 0.0F;
				float moveY = 0.0F;
				boolean movePicture = false;
				if (showBounds.getY() + showBounds.getHeight() > height) {
					moveY = (float) height - (float) (showBounds.getY() + showBounds.getHeight());
					movePicture = true;
				}
				if (sheet.isRightToLeft() && showBounds.getX() < 0.0) {
					moveX = -(float) showBounds.getX();
					movePicture = true;
				} else if (showBounds.getX() + showBounds.getWidth() > width) {
					moveX = (float) width - (float) (showBounds.getX() + showBounds.getWidth());
					movePicture = true;
				}
				if (movePicture) {
					target.moveByValue(moveX, moveY, moveX, moveY, 0);
				}
			}
			// The view's shape cache is disposed after every shift.
			sheet.getSheet().getShapeCache().dispose();
		}
	}

	/**
	 * 删除指定列号的对象。
	 * 
	 * @param columnNumber 列号
	 */
	public void removeObjectByColumn(int columnNumber) {
		ISolidObject target = getObjectByColumn(columnNumber);
		if (target != null) {
			removeObject(target, 0);
		}
	}

	/**
	 * 判断对象的占用范围是否需要按显示边界计算。
	 */
	private boolean needsComment(ISolidObject object) {
		// True only when a mediator exists and the object has a trait that makes getMaxRowColumn
		// use its drawn bounds: cell position 1, group, rotation, comment, effects, connector or
		// shadow.
		if (sheet.getSheet().getAppContext().getMediator() != null && object != null
				&& (object.getCellPosition() == 1 || object.isGroup()
						|| object.getTotalAngle() != 0.0 || object.getObjectType() == 10
						|| ObjectFilters.needsEffectBounds(object)
						|| object.getShapeByPointer() instanceof ConnectorShape2
						|| ShadowAttributes.hasShadow(object.getShareAttLib(), object.getShadowAttRow(),
								object.getShadowAttLib()))) {
			return true;
		}
		return false;
	}

	/**
	 * 获取绘图对象占用的最大行与列。
	 * 
	 * @return 两个元素的数组（行、列）
	 */
	public int[] getMaxRowColumn() {
		int[] rowAndColumn = { -1, -1 };
		if (layers == null) {
			return rowAndColumn;
		}
		// decideType comes from book store 600006 at the version stored under keys 201 and 42;
		// comments count only when visible and decideType is 2.
		byte decideType = 0;
		DoorData cacheAttr = sheet.getSheet().getBookModel().getStore(600006);
		if (cacheAttr != null) {
			Object actualVersion = sheet.getDoors().getValue(201, 42);
			if (actualVersion instanceof Integer) {
				int version = (Integer) actualVersion;
				if (version > 0) {
					Object o = cacheAttr.getValue(version, 30);
					decideType = o instanceof Byte ? ((Byte) o).byteValue() : (byte) 0;
				}
			}
		}
		int minX = -1;
		int minY = -1;
		int maxColumn = -1;
		int maxRow = -1;
		Rectangle maxRect = null;
		Rectangle maxComensRect = null;
		ISolidObject maxObject = null;
		ISolidObject maxComensObject = null;
		for (int i = 0; i < layerCount; i++) {
			ISolidObject obj = getObjectByColumn(layers[i]);
			// Hidden objects are skipped, and so are objects lying wholly at or above y 0 or
			// wholly at or left of x 0, because at least one of each coordinate pair must be
			// positive.
			if (obj != null && (obj.getObjectType() != 10 || obj.getCommentVisible() != 0 && decideType == 2)
					&& obj.getHide() <= 0 && (!(obj.getY() <= 0.0F) || !(obj.getY2() <= 0.0F))
					&& (!(obj.getX() <= 0.0F) || !(obj.getX2() <= 0.0F))) {
				Rectangle rect = ObjectRenderUtil.transformShape(obj.getShowBounds(1), 1.0, 1.0,
						new Point2D.Float(0.0F, 0.0F)).getBounds();
				// Start values are set only at layer index 0. If that object is skipped, the -1
				// defaults let the first accepted object win. The right-most and bottom-most
				// objects are tracked separately, and ties are compared against the first object's
				// x and y.
				if (i == 0) {
					minX = (int) rect.getX();
					minY = (int) rect.getY();
					maxColumn = (int) (rect.getX() + rect.getWidth());
					maxRow = (int) (rect.getY() + rect.getHeight());
					maxComensRect = rect;
					maxRect = rect;
					maxComensObject = obj;
					maxObject = obj;
				} else {
					int endColumn = (int) (rect.getX() + rect.getWidth());
					if (endColumn > maxColumn || endColumn == maxColumn && minX > rect.getX()) {
						maxColumn = endColumn;
						maxRect = rect;
						maxObject = obj;
					}
					int endRow = (int) (rect.getY() + rect.getHeight());
					if (endRow > maxRow || endRow == maxRow && minY > rect.getY()) {
						maxRow = endRow;
						maxComensRect = rect;
						maxComensObject = obj;
					}
				}
			}
		}
		// Objects measured by drawn bounds are turned into a cell by CommonTools.getCellAt at
		// their bottom-right corner. The others use the larger of their two anchor columns or
		// rows.
		if (maxObject != null && maxComensObject != null) {
			int column;
			if (needsComment(maxObject)) {
				column = (int) CommonTools.getCellAt(sheet, (float) (maxRect.getX() + maxRect.getWidth()),
						(float) (maxRect.getY() + maxRect.getHeight()), 0.0F, (float) maxRect.getWidth(),
						(float) maxRect.getHeight(), false)[1];
			} else {
				column = Math.max(maxObject.getEndColumn(), maxObject.getStartColumn());
			}
			int row;
			if (needsComment(maxComensObject)) {
				row = (int) CommonTools.getCellAt(sheet, (float) (maxComensRect.getX() + maxComensRect.getWidth()),
						(float) (maxComensRect.getY() + maxComensRect.getHeight()), 0.0F,
						(float) maxComensRect.getWidth(), (float) maxComensRect.getHeight(), false)[0];
			} else {
				row = Math.max(maxComensObject.getEndRow(), maxComensObject.getStartRow());
			}
			rowAndColumn[0] = row;
			rowAndColumn[1] = column;
			return rowAndColumn;
		}
		return rowAndColumn;
	}

	/**
	 * 查找与指定区域相交的第一个对象的结束行和结束列。
	 * @param sheetModel 工作表
	 * @return 两个元素的数组（行、列），未找到时为 -1
	 */
	public int[] findObjectInRange(SheetModel2 sheetModel, int startColumnLimit, int endColumnLimit,
			int startRowLimit, int endRowLimit) {
		// Uses the given sheet's model, not this one. Returns the end row and column of the first
		// object in layer order whose anchor rectangle meets the limits, edges included.
		ISolidObject[] objs = ((SheetShapeModel) sheetModel.getShapeModel()).getAllLayerObjects();
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				int sc = objs[i].getStartColumn();
				int ec = objs[i].getEndColumn();
				int sr = objs[i].getStartRow();
				int er = objs[i].getEndRow();
				if (ec >= startColumnLimit && er >= startRowLimit && sc <= endColumnLimit && sr <= endRowLimit) {
					return new int[] { er, ec };
				}
			}
		}
		return new int[] { -1, -1 };
	}

	/**
	 * 获取可打印绘图对象占用的最大行与列。
	 * 
	 * @return 两个元素的数组（行、列）
	 */
	public int[] getPrintMaxRowColumn() {
		int[] rowAndColumn = { -1, -1 };
		// hasPrintableObjects is false in print preview, so the extent is then -1, -1, and
		// countRows and countColumns cache that value.
		if (layers != null && hasPrintableObjects()) {
			for (int i = 0; i < layerCount; i++) {
				ISolidObject obj = getObjectByColumn(layers[i]);
				if (obj != null
						&& (obj.getObjectType() != 10 || obj.getCommentVisible() != 0
								&& sheet.getSheetOptions().getCommentMode() == 2)
						&& obj.getHide() <= 0 && (!(obj.getY() <= 0.0F) || !(obj.getY2() <= 0.0F))
						&& (!(obj.getX() <= 0.0F) || !(obj.getX2() <= 0.0F)) && obj.getPrintMode() != 0) {
					int textDirection = CellAttributes.getMode(obj.getShareAttLib(), obj.getTextAttRow(),
							obj.getTextAttLib());
					int o1;
					int o2;
					// Objects with any of these traits, including text direction 3, are measured
					// by the bottom-right cell of their drawn bounds. The rest use their larger
					// anchor row and column. A running maximum is kept over all printable objects.
					if (sheet.getSheet().getAppContext().getMediator() != null
							&& (obj.getCellPosition() == 1 || obj.getTotalAngle() != 0.0
									|| obj.isGroup() || obj.isOrganization() || ObjectFilters.needsTextBounds(obj)
									|| ObjectFilters.needsEffectBounds(obj) || ShapeUtil.isCurve(obj.getShapeType())
									|| ObjectFilters.needsPathBounds(obj)
									|| LineAttributes.getLineWidth(obj.getShareAttLib(), obj.getLineAttRow(),
											obj.getLineAttLib()) > 1.5F
									|| obj.getObjectType() == 2 || obj.getShapeByPointer() instanceof ConnectorShape2
									|| ObjectFilters.needsLineBounds(obj) || textDirection == 3 || obj.isJalsaLio())) {
						Rectangle2D rect = ObjectRenderUtil.transformShape(obj.getShowBounds(1), 1.0, 1.0,
								new Point2D.Float(0.0F, 0.0F)).getBounds2D();
						float[] rc = CommonTools.getCellAt(sheet, (float) (rect.getX() + rect.getWidth()),
								(float) (rect.getY() + rect.getHeight()), 0.0F, (float) rect.getWidth(),
								(float) rect.getHeight(), false);
						o1 = (int) rc[0];
						o2 = (int) rc[1];
					} else {
						o1 = Math.max(obj.getEndRow(), obj.getStartRow());
						o2 = Math.max(obj.getEndColumn(), obj.getStartColumn());
					}
					rowAndColumn[0] = o1 > rowAndColumn[0] ? o1 : rowAndColumn[0];
					rowAndColumn[1] = o2 > rowAndColumn[1] ? o2 : rowAndColumn[1];
				}
			}
			return rowAndColumn;
		}
		return rowAndColumn;
	}

	/**
	 * 当选择整行或整列时，获取与选区重叠的绘图对象的最大结束行或列。
	 * @param sRow 起始行
	 * @param sColumn 起始列
	 * @param eRow 结束行
	 * @param eColumn 结束列
	 * @return 两个元素的数组（行、列）
	 */
	public int[] getObjectExtent(int sRow, int sColumn, int eRow, int eColumn) {
		// The input is returned unchanged unless the selection reaches the last row (1048575) or
		// the last column (16383). When it reaches the last row, the row result starts at -1 and
		// becomes the deepest end row of the overlapping objects. Only when the last row is not
		// reached is the column handled the same way.
		int[] rowAndColumn = { eRow, eColumn };
		if (layers != null && (eRow == 1048575 || eColumn == 16383)) {
			if (eRow == 1048575) {
				rowAndColumn[0] = -1;
			} else if (eColumn == 16383) {
				rowAndColumn[1] = -1;
			}
			for (int i = 0; i < layerCount; i++) {
				ISolidObject obj = getObjectByColumn(layers[i]);
				if (obj != null
						&& (obj.getObjectType() != 10 || obj.getCommentVisible() != 0
								&& sheet.getSheetOptions().getCommentMode() == 2)
						&& obj.getHide() <= 0 && (!(obj.getY() <= 0.0F) || !(obj.getY2() <= 0.0F))
						&& (!(obj.getX() <= 0.0F) || !(obj.getX2() <= 0.0F))) {
					int minRow;
					int minColumn;
					int maxEndRow;
					int maxEndColumn;
					if (sheet.getSheet().getAppContext().getMediator() != null
							&& (obj.getCellPosition() == 1 || obj.isGroup()
									|| obj.getTotalAngle() != 0.0 || obj.getObjectType() == 10
									|| ObjectFilters.needsEffectBounds(obj)
									|| obj.getShapeByPointer() instanceof ConnectorShape2
									|| ShadowAttributes.hasShadow(obj.getShareAttLib(), obj.getShadowAttRow(),
											obj.getShadowAttLib()))) {
						Rectangle rect = ObjectRenderUtil.transformShape(obj.getShowBounds(1), 1.0, 1.0,
								new Point2D.Float(0.0F, 0.0F)).getBounds();
						float[] rc = CommonTools.getCellAt(sheet, rect.x, rect.y, 0.0F, rect.width, rect.height, false);
						minRow = (int) rc[0];
						minColumn = (int) rc[1];
						float[] rc1 = CommonTools.getCellAt(sheet, rect.x + rect.width, rect.y + rect.height, 0.0F,
								rect.width, rect.height, false);
						maxEndRow = (int) rc1[0];
						maxEndColumn = (int) rc1[1];
					} else {
						minRow = Math.min(obj.getEndRow(), obj.getStartRow());
						minColumn = Math.min(obj.getEndColumn(), obj.getStartColumn());
						maxEndRow = Math.max(obj.getEndRow(), obj.getStartRow());
						maxEndColumn = Math.max(obj.getEndColumn(), obj.getStartColumn());
					}
					if (eRow == 1048575
							&& isOverlapping(sRow, sColumn, eRow, eColumn, minRow, minColumn, maxEndRow, maxEndColumn)) {
						rowAndColumn[0] = maxEndRow > rowAndColumn[0] ? maxEndRow : rowAndColumn[0];
					} else if (eColumn == 16383
							&& isOverlapping(sRow, sColumn, eRow, eColumn, minRow, minColumn, maxEndRow, maxEndColumn)) {
						rowAndColumn[1] = maxEndColumn > rowAndColumn[1] ? maxEndColumn : rowAndColumn[1];
					}
				}
			}
			return rowAndColumn;
		}
		return rowAndColumn;
	}

	/**
	 * 判断对象范围与指定区域是否重叠。
	 */
	private boolean isOverlapping(int sRow, int sColumn, int eRow, int eColumn, int objRow, int objColumn,
			int objEndRow, int objEndColumn) {
		// Spans are turned into a start plus a length, with reversed spans flipped. The rectangles
		// are disjoint when one ends at or before the other starts on either axis. Example:
		// selection columns 2 to 3 and object columns 5 to 6 give a selection end of 4, which does
		// not pass 5, so the result is false.
		int row = eRow - sRow + 1;
		int column = eColumn - sColumn + 1;
		int height = objEndRow - objRow;
		int width = objEndColumn - objColumn;
		if (height < 0) {
			height = Math.abs(height) + 1;
			objRow = objEndRow;
		} else {
			height++;
		}
		if (width < 0) {
			width = Math.abs(width) + 1;
			objColumn = objEndColumn;
		} else {
			width++;
		}
		int objRowEnd = height + objRow;
		int objColumnEnd = width + objColumn;
		int rowEnd = row + sRow;
		int columnEnd = column + sColumn;
		if (objRowEnd >= objRow && objRowEnd <= sRow || objColumnEnd >= objColumn && objColumnEnd <= sColumn
				|| rowEnd >= sRow && rowEnd <= objRow || columnEnd >= sColumn && columnEnd <= objColumn) {
			return false;
		}
		return true;
	}

	/**
	 * 压缩图层数组并写入持久化存储。
	 */
	public void saveLayers() {
		// Spare capacity is cut first so the stored array holds exactly layerCount entries.
		// loadLayers and getLayerIds depend on this, because they take the stored length as
		// layerCount.
		if (layers == null) {
			return;
		}
		if (layerCount < layers.length) {
			int[] tmp = new int[layerCount];
			System.arraycopy(layers, 0, tmp, 0, layerCount);
			layers = tmp;
		}
		sheet.getDoors().setValue(201, 43, layers);
	}

	/**
	 * 设置自动加载模式。
	 */
	public void setAutoLoad(boolean isloading) {
		updateAutoLoad(isloading, false);
	}

	/**
	 * 设置自动加载模式。
	 * 
	 * @param isloading 是否自动加载
	 * @param force 是否强制设置
	 */
	public void updateAutoLoad(boolean isloading, boolean force) {
		// Without force the flag can only be switched on, and only while no layer array is held,
		// so setAutoLoad(false) has no effect.
		if (isloading && layers == null || force) {
			autoLoad = isloading;
		}
	}

	/**
	 * 判断是否存在选中的对象。
	 */
	public boolean hasSelectedObject() {
		if (!hasObjects()) {
			return false;
		}
		// Scans from the top layer down and stops at the first selected object.
		for (int i = layerCount - 1; i >= 0; i--) {
			ISolidObject obj = getObjectByColumn(layers[i]);
			if (obj != null && obj.isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断图层中是否有对象。
	 */
	public boolean hasObjects() {
		if (sheet != null && sheet.getSheet() != null && layers != null) {
			if (layerCount != 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 判断是否有需要打印的对象。
	 */
	public boolean hasPrintableObjects() {
		// Comments count only when comment mode is 2 and the comment is visible (1). Group members
		// are checked one level deep. A print mode of 1, or a type 9 viewport reporting itself
		// printable, is enough.
		if (sheet.getSheet().isPrintPreview()) {
			return false;
		}
		if (layers != null) {
			byte commentMode = sheet.getSheetOptions().getCommentMode();
			for (int i = 0; i < layerCount; i++) {
				ISolidObject obj = getObjectByColumn(layers[i]);
				if (obj.getObjectType() != 10 || commentMode == 2 && obj.getCommentVisible() == 1) {
					if (obj.isGroup()) {
						ISolidObject[] s_objs = ((GroupShape) obj).getObjects();
						if (s_objs != null) {
							for (int j = 0; j < s_objs.length; j++) {
								if (s_objs[j].getPrintMode() == 1 || s_objs[j].getObjectType() == 9
										&& s_objs[j].getDataByPointer() instanceof SheetViewport
										&& ((SheetViewport) s_objs[j].getDataByPointer()).isPrintable()) {
									return true;
								}
							}
						}
					} else if (obj.getPrintMode() == 1 || obj.getObjectType() == 9
							&& obj.getDataByPointer() instanceof SheetViewport
							&& ((SheetViewport) obj.getDataByPointer()).isPrintable()) {
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 获取打印时对象占用的最大右下角位置。
	 * 
	 * @param scaleX 打印比例X值
	 * @param scaleY 打印比例Y值
	 * @param printView 打印视图
	 * @return 最大右下角坐标
	 */
	public Point getPrintExtent(float scaleX, float scaleY, EmbeddedShapeView printView) {
		// The result is the largest right and bottom edge, or 0, 0 when nothing qualifies.
		// Comments count whenever comment mode is 2. Group members are transformed with no origin,
		// while single objects use the print view's location.
		int maxX = 0;
		int maxY = 0;
		if (layers != null) {
			byte commentMode = sheet.getSheetOptions().getCommentMode();
			for (int i = 0; i < layerCount; i++) {
				ISolidObject obj = getObjectByColumn(layers[i]);
				if (obj.getObjectType() != 10 || commentMode == 2) {
					if (obj.isGroup()) {
						ISolidObject[] s_objs = ((GroupShape) obj).getObjects();
						if (s_objs != null) {
							for (int j = 0; j < s_objs.length; j++) {
								if (s_objs[j].getPrintMode() != 0) {
									Rectangle rect = ObjectRenderUtil.transformShape(s_objs[j].getShowBounds(1), scaleY,
											scaleX, null).getBounds();
									if (maxX < rect.x + rect.width) {
										maxX = rect.x + rect.width;
									}
									if (maxY < rect.y + rect.height) {
										maxY = rect.y + rect.height;
									}
								}
							}
						}
					} else {
						Rectangle rect = ObjectRenderUtil.transformShape(obj.getShowBounds(1), scaleY, scaleX,
								printView.getViewLocation()).getBounds();
						int right = rect.x + rect.width;
						int bottom = rect.y + rect.height;
						if (maxX < right) {
							maxX = right;
						}
						if (maxY < bottom) {
							maxY = bottom;
						}
					}
				}
			}
		}
		return new Point(maxX, maxY);
	}

	/**
	 * 获取所有选中的对象。
	 */
	public ISolidObject[] getSelectedObjects() {
		// Returns null rather than an empty array when nothing is selected.
		Vector selected = new Vector<>();
		if (layers != null) {
			for (int i = 0; i < layerCount; i++) {
				ISolidObject obj = getObjectByColumn(layers[i]);
				if (obj != null && obj.isSelected()) {
					selected.add(obj);
				}
			}
			if (selected.size() > 0) {
				return (ISolidObject[]) selected.toArray(new ISolidObject[1]);
			}
			return null;
		}
		return null;
	}

	/**
	 * 设置焦点对象并刷新。
	 * @param obj 焦点对象
	 */
	public void setFocusObject(ISolidObject obj) {
		setSelectedObject(obj, true);
	}

	/**
	 * 设置焦点对象。未加入图层的旧焦点对象会从存储中移除。
	 * @param newObject 新的焦点对象
	 * @param isFlush 是否刷新
	 */
	public void setSelectedObject(ISolidObject newObject, boolean isFlush) {
		// A previous focus object with column number -1 is stored now under key 49 with undo
		// turned off, and the earlier undo setting is restored afterwards. Setting null when
		// nothing had focus returns without firing anything.
		if (newObject == null) {
			if (focusObject != null && focusObject.getColumnNumber() == -1) {
				boolean refreshStatus = sheet.getSheet().getDocument().isUndoEnabled();
				sheet.getSheet().getDocument().setUndoEnabled(false);
				((StoredObject) focusObject).store(focusObject.getCellObjectSheet(), 49, -1);
				sheet.getSheet().getDocument().setUndoEnabled(refreshStatus);
			} else if (focusObject == null) {
				return;
			}
		} else if (newObject != focusObject && focusObject != null && focusObject.getColumnNumber() == -1) {
			boolean refreshStatus = sheet.getSheet().getDocument().isUndoEnabled();
			sheet.getSheet().getDocument().setUndoEnabled(false);
			((StoredObject) focusObject).store(focusObject.getCellObjectSheet(), 49, -1);
			sheet.getSheet().getDocument().setUndoEnabled(refreshStatus);
		}
		focusObject = newObject;
		// With isFlush, a sheet change is fired and the cell cursor moves to the focus object's
		// comment cell.
		if (isFlush) {
			sheet.fireSheetChange(4194304L);
			if (focusObject != null) {
				sheet.getSelectionModel().moveTo(focusObject.getCommentRow(), focusObject.getCommentColumn());
			}
		}
	}

	/**
	 * 获取焦点对象。
	 */
	public ISolidObject getFocusObject() {
		return focusObject;
	}

	/**
	 * 修复单元格与批注对象不一致的情况：重建单元格引用的对象，并移除没有单元格引用的批注图层。
	 */
	public void repairComments() {
		// cids collects the column numbers of comment objects, and oids collects every comment id
		// found in cell attribute 32716. Cells with a valid id in attribute 32709 have that object
		// rebuilt in place.
		int rowCount = sheet.getUsedRowCount();
		int[] types = null;
		Vector oids = new Vector<>();
		Vector cids = new Vector<>();
		ISolidObject[] allObjects = getCurrentObjects();
		for (int i = 0; allObjects != null && i < allObjects.length; i++) {
			ISolidObject cdm_ = allObjects[i];
			if (cdm_ != null && cdm_.getObjectType() == 10) {
				cids.add(Integer.valueOf(cdm_.getColumnNumber()));
			}
		}
		for (int i = 0; i < rowCount; i++) {
			int columnCount = sheet.getColumnCount(i);
			for (int j = 0; j < columnCount; j++) {
				CellData cd_ = sheet.getCellObject(i, j);
				if (cd_ instanceof StyledCell) {
					int objectId = cd_.getAttr(32709);
					int commentId = cd_.getAttr(32716);
					if (commentId != Integer.MAX_VALUE) {
						oids.add(Integer.valueOf(commentId));
					}
					if (CommonTools.isValidId(objectId)) {
						if (types == null) {
							types = new int[1];
							types[0] = objectId;
						} else {
							int[] temp = new int[types.length + 1];
							System.arraycopy(types, 0, temp, 0, types.length);
							types = temp;
							types[types.length - 1] = objectId;
						}
						rebuildCommentObject(objectId, i, j);
					}
				}
			}
		}
		// Comment layers that no cell refers to are removed, but only if at least one cell held a
		// 32709 id.
		cids.removeAll(oids);
		if (types != null) {
			for (int i = 0; i < cids.size(); i++) {
				removeLayer((Integer) cids.get(i));
			}
		}
	}

	/**
	 * 在指定单元格重新建立 JalsaLio 批注对象。
	 * @param objectNumber 原对象ID
	 * @param row 行号
	 * @param column 列号
	 * @return 新对象的列号，不需要重建时返回原对象ID
	 */
	protected int rebuildCommentObject(int objectNumber, int row, int column) {
		// Only objects with JalsaLio content are rebuilt; for any other id, the id passed in is
		// returned.
		ISolidObject obj = sheet.getSolidObject(objectNumber);
		if (obj != null) {
			SolidContentInterface sci = obj.getDataByPointer();
			if (sci != null && sci instanceof JalsaLioData) {
				AppContext2 appContext = sheet.getSheet().getAppContext();
				ClipItem cc = new ClipItem(appContext);
				JalsaLioData sad = (JalsaLioData) sci;
				RowSpanElement sre = sad.getContent();
				ViewFilter sv = (ViewFilter) sad.getLayoutModel().getDocument().createView(cc.getDataBinder(), sre);
				// The cell is copied onto itself to create a new comment object, which is then
				// filled from the old JalsaLio.
				CellTransfer.copy(sheet, row, column, sheet, row, column, 1342177280);
				// The new comment object's column number is read back from the cell. The object is
				// then prepared and appended, and shifted by the cell distance from the old
				// comment's cell.
				int position = CellEditor2.getCommentObjectId(sheet, row, column);
				ISolidObject newObject = getObjectByColumn(position);
				CommentPasteHelper.paste((JalsaLioData) newObject.getDataByPointer(), (DocumentView) sv, newObject,
						false, (SheetComponent) appContext.getActiveComponent(), null, appContext);
				int oleRow = obj.getCommentRow();
				int oleColumn = obj.getCommentColumn();
				copyObject(position, row - oleRow, column - oleColumn, false);
				shiftObjectByCells(position, row - oleRow, column - oleColumn, false);
				newObject.setCommentRow(row);
				newObject.setCommentColumn(column);
				newObject.getShapeByPointer().setBookName(getSpreadsheetView().getDocument().getTitle());
				newObject.getShapeByPointer().setSheetID(sheet.getIndex());
				newObject.getShapeByPointer().setSheetViewID(getSpreadsheetView().getSheetViewId());
				// Finally the comment is placed next to its cell with positionComment.
				positionComment(sheet, row, column, newObject);
				return position;
			}
		}
		return objectNumber;
	}

	/**
	 * 获取含有批注或对象引用的单元格边界。
	 * 
	 * @return 八个元素的数组：最小行、最小列、最大行、最大列、最前单元格行列、最后单元格行列；
	 *         没有此类单元格时为 null
	 */
	protected int[] getCommentBounds() {
		// Slots 0 and 1 hold the min row and column, 2 and 3 the max row and column, 4 and 5 the
		// first matching cell in row-major order, and 6 and 7 the last. Example: matches at (2,5)
		// and (4,1) give 2, 1, 4, 5, first (2,5) and last (4,1). The column loop also includes
		// columnCount itself.
		int[] rowAndColumn = null;
		int rowCount = sheet.getUsedRowCount();
		for (int i = 0; i < rowCount; i++) {
			int columnCount = sheet.getColumnCount(i);
			for (int j = 0; j <= columnCount; j++) {
				CellData cd_ = sheet.getCellObject(i, j);
				if (cd_ instanceof StyledCell && (CommonTools.isValidId(cd_.getAttr(32716))
						|| CommonTools.isValidId(cd_.getAttr(32709)))) {
					if (rowAndColumn == null) {
						rowAndColumn = new int[8];
						rowAndColumn[2] = i;
						rowAndColumn[3] = j;
						rowAndColumn[0] = i;
						rowAndColumn[1] = j;
						rowAndColumn[4] = i;
						rowAndColumn[5] = j;
						rowAndColumn[6] = i;
						rowAndColumn[7] = j;
					} else {
						rowAndColumn[2] = rowAndColumn[2] < i ? i : rowAndColumn[2];
						rowAndColumn[3] = rowAndColumn[3] < j ? j : rowAndColumn[3];
						rowAndColumn[0] = rowAndColumn[0] > i ? i : rowAndColumn[0];
						rowAndColumn[1] = rowAndColumn[1] > j ? j : rowAndColumn[1];
						if (i < rowAndColumn[4]) {
							rowAndColumn[4] = i;
							rowAndColumn[5] = j;
						} else if (i == rowAndColumn[4] && j < rowAndColumn[5]) {
							rowAndColumn[4] = i;
							rowAndColumn[5] = j;
						}
						if (i > rowAndColumn[6]) {
							rowAndColumn[6] = i;
							rowAndColumn[7] = j;
						} else if (i == rowAndColumn[6] && j > rowAndColumn[7]) {
							rowAndColumn[6] = i;
							rowAndColumn[7] = j;
						}
					}
				}
			}
		}
		return rowAndColumn;
	}

	/**
	 * 设置批注的位置。
	 * @param sheet 工作表
	 * @param row 批注所在位置的行
	 * @param column 批注所在位置的列
	 * @param object 批注对象
	 */
	public void positionComment(SheetModel2 sheet, int row, int column, ISolidObject object) {
		// The comment is placed 15 to the right of the cell's right edge, taken at the merged
		// range's last column when the cell is merged, and 10 above the cell's top, with both
		// clamped at 0. On right-to-left sheets x is mirrored and the comment width is subtracted.
		// Example: columns summing 200 and rows above summing 60 give 215, 50.
		CellRange range = sheet.getRangeAt(row, column);
		int x;
		int y;
		if (range != null) {
			x = CommonTools.getColumnsWidth(sheet, 0, range.getEndColumn());
			y = CommonTools.getRowsHeight(sheet, 0, range.getStartRow() - 1);
		} else {
			x = CommonTools.getColumnsWidth(sheet, 0, column);
			y = CommonTools.getRowsHeight(sheet, 0, row - 1);
		}
		if (sheet.isRightToLeft()) {
			x = (int) (sheet.getTotalWidth() - x - 15 - object.getWidth());
		} else {
			x += 15;
		}
		y -= 10;
		object.setBounds(x < 0 ? 0 : x, y < 0 ? 0 : y, object.getWidth(), object.getHeight());
		adjustCommentPosition(object);
	}

	/**
	 * 将批注对象的位置限制在工作表范围内。
	 * @param object 批注对象
	 */
	protected void adjustCommentPosition(ISolidObject object) {
		// The limits are the width of all columns up to 16383 and the height of all rows up to
		// 1048575, at scale 1. The object's far corner plus 6 must fit inside them.
		int sx = CommonTools.getScaledColumnsWidth(sheet, 0, 16383, 1.0F);
		int sy = CommonTools.getScaledRowsHeight(sheet, 0, 1048575, 1.0F);
		int columnX = sheet.isRightToLeft() ? sx - SheetUtil.getColumnOffset(sheet, 0, object.getCommentColumn())
				: SheetUtil.getColumnOffset(sheet, 0, object.getCommentColumn());
		float colWidth = sheet.getColumnWidthAt(object.getCommentColumn(), true);
		float x = object.getX();
		float y = object.getY();
		float x1 = object.getX2() + 6.0F;
		float y1 = object.getY2() + 6.0F;
		// A bottom edge beyond the sheet lifts y by the overflow.
		float newY = y > 0.0F ? y : 0.0F;
		if (y1 > sy) {
			newY -= y1 - sy;
		}
		if (sheet.isRightToLeft()) {
			if (x < 0.0F) {
				x = columnX + colWidth + 15.0F;
			}
		} else {
			// Left to right, a right edge past the sheet moves the comment to the left of its
			// column: the column offset minus the column width, the comment width and 15. Right to
			// left, a negative x is replaced by the offset plus the column width plus 15.
			x = x > 0.0F ? x : 0.0F;
			if (x1 > sx) {
				x = columnX - colWidth - (x1 - x) - 15.0F;
			}
		}
		// Both coordinates are clamped at 0, and the bounds are then recomputed.
		object.setXY(x > 0.0F ? x : 0.0F, newY > 0.0F ? newY : 0.0F);
		ShapeUtils.updateBounds(object, sheet);
	}

	/**
	 * 显示或隐藏所有批注。
	 * @param mediator 图形中介
	 * @param isVisible 是否显示
	 */
	public void showComments(IShapeMediator mediator, boolean isVisible) {
		// Links are repaired first. If any selected object is a comment, editing stops and the
		// mediator's selection state is cleared.
		repairComments();
		ISolidObject[] selObjs = getSelectedObjects();
		boolean isStopEditOle = false;
		if (selObjs != null && selObjs.length > 0) {
			for (int i = 0; i < selObjs.length; i++) {
				if (selObjs[i].getObjectType() == 10) {
					mediator.stopAll();
					mediator.synchronizeState((ISolidObject) null);
					isStopEditOle = true;
					break;
				}
			}
		}
		ISolidObject[] allObjects = getCurrentObjects();
		Vector selected = new Vector<>();
		if (allObjects != null) {
			for (int i = 0; i < allObjects.length; i++) {
				if (allObjects[i].getObjectType() != 10) {
					continue;
				}
				int column = allObjects[i].getCommentColumn();
				int row = allObjects[i].getCommentRow();
				// Comments whose cell no longer points to them are skipped.
				if (CellEditor2.getCommentObjectId(sheet, row, column) != allObjects[i].getColumnNumber()) {
					continue;
				}
				CellRange range = sheet.getRangeAt(row, column);
				// An unmerged comment whose cell row or column is hidden gets hide 2 and still has
				// its visibility set. A merged range whose rows are all hidden, or whose columns
				// are all hidden, is skipped.
				if (range == null && (sheet.isColumnHidden(allObjects[i].getCommentColumn())
						|| sheet.isRowHidden(allObjects[i].getCommentRow()))) {
					allObjects[i].setHide(2);
				}
				if (range != null) {
					boolean rowChanged = true;
					for (int j = range.getStartRow(); j <= range.getEndRow(); j++) {
						if (!sheet.isRowHidden(j)) {
							rowChanged = false;
							break;
						}
					}
					if (rowChanged) {
						continue;
					}
					boolean columnChanged = true;
					for (int j = range.getStartColumn(); j <= range.getEndColumn(); j++) {
						if (!sheet.isColumnHidden(j)) {
							columnChanged = false;
							break;
						}
					}
					if (columnChanged) {
						continue;
					}
				}
				ISolidObject object = allObjects[i];
				object.setSelected(mediator.getView(), false);
				object.setCommentVisible(isVisible ? 1 : 0);
				selected.add(object);
			}
			// Only an EmbeddedShapeView triggers the refresh. The sheet view is locked for
			// painting around the refresh, and focus is restored when hiding after an edit was
			// stopped. A multi-selection event then lists the changed comments plus the earlier
			// selection.
			if (mediator.getView() instanceof EmbeddedShapeView) {
				SheetComponent comp = (SheetComponent) ((EmbeddedShapeView) mediator.getView()).getParent();
				SheetView sv = comp.getPane().getSheetView();
				boolean flag = sv.isPaintLocked();
				sv.setPaintLocked(true);
				comp.refresh(true);
				sv.setPaintLocked(flag);
				comp.repaint();
				if (!isVisible && isStopEditOle) {
					comp.restoreFocus();
				}
				if (selected.size() > 0) {
					if (selObjs != null && selObjs.length > 0) {
						for (int i = 0; i < selObjs.length; i++) {
							selected.add(selObjs[i]);
						}
					}
					ISolidObject[] objects = new ISolidObject[selected.size()];
					selected.copyInto(objects);
					fireStateChanged(SelectionEvent.obtainMultiFlagged(comp.getEventSource(), objects, false));
				}
			}
		}
	}

	/**
	 * 获取锚点调整处理器。
	 */
	public ShapeAnchorHandler getAnchorHandler() {
		return dragHelper;
	}

	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly, so the mutable parts are replaced. The clone
			// gets a fresh listener list, a layer array cut to layerCount, deep copies of the
			// handler and focus object, and a zero view handle, so dispose on the clone sends no
			// native status. Any exception returns this object itself.
			SheetShapeModel clone_ = (SheetShapeModel) super.clone();
			clone_.viewHandle = 0L;
			if (listeners != null) {
				clone_.listeners = new EventListenerList();
			}
			if (layers != null) {
				int[] dataCopy = new int[layerCount];
				for (int i = 0; i < layerCount; i++) {
					dataCopy[i] = layers[i];
				}
				clone_.layers = dataCopy;
			}
			if (dragHelper != null) {
				clone_.dragHelper = (ShapeAnchorHandler) CommonTools.deepClone(dragHelper);
			}
			if (focusObject != null) {
				clone_.focusObject = (ISolidObject) CommonTools.deepClone(focusObject);
			}
			return clone_;
		} catch (Exception ex) {
			return this;
		}
	}

	/**
	 * 将模型关联到新的工作表。
	 * @param view 电子表格视图
	 * @param sheet 工作表模型
	 */
	public void attachSheet(SpreadsheetView view, SheetModel2 sheet) {
		// Re-registration removes whatever is under key 21 on the new sheet before adding this
		// model.
		this.sheet = sheet;
		dragHelper.setContext(view, sheet);
		sheet.removeOperations(getLayoutMode());
		sheet.addOperations(this);
	}

	/**
	 * 获取电子表格视图。
	 */
	public SpreadsheetView getSpreadsheetView() {
		return sheet.getSheet();
	}

	/**
	 * 获取工作表模型。
	 */
	public SheetModel2 getSheet() {
		return sheet;
	}

	/**
	 * 将事件中的绘图对象保存到持久化存储。
	 * @param eventObj 选择事件对象
	 */
	public void saveObjects(SelectionEvent eventObj) {
		if (layers != null) {
			// Each object is saved to key 49 under its own column number, with the flag set for
			// event position 2. At position 1, a linked barcode object is also saved under the
			// same column number.
			ISolidObject[] objs = eventObj.getObjects();
			if (objs != null) {
				AppState state = sheet.getSheet().getDocument().getAppState();
				DoorData cache = sheet.getDoors();
				for (int i = 0; i < objs.length; i++) {
					if (objs[i] != null) {
						objs[i].justSave(state, cache, 49, objs[i].getColumnNumber(), eventObj.getPosition() == 2, 0);
						if (eventObj.getPosition() == 1 && BarcodeUtils.getLinkedObject(objs[i]) != null) {
							BarcodeUtils.getLinkedObject(objs[i]).justSave(state, cache, 49,
									objs[i].getColumnNumber(), false, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * 获取指定范围内的绘图对象；批注只在选中时包含。
	 * 
	 * @param sRow 起始行
	 * @param sColumn 起始列
	 * @param eRow 结束行
	 * @param eColumn 结束列
	 * @param isExclude 为 true 时包含所有位置类型的对象
	 * @return 范围内的对象
	 */
	public Vector getObjectsInRange(int sRow, int sColumn, int eRow, int eColumn, boolean isExclude) {
		// Non-comment objects in range are included when isExclude is true or their cell position
		// is below 2. Any selected object in range, including comments, is included as well. Layer
		// order is kept, and an empty Vector means none.
		if (layers != null && layerCount > 0) {
			Vector dobjects = new Vector<>();
			for (int i = 0; i < layerCount; i++) {
				ISolidObject obj_ = getObjectByColumn(layers[i]);
				if (obj_ != null && obj_.getObjectType() != 10 && isInRange(sRow, sColumn, eRow, eColumn, obj_)
						&& (isExclude || obj_.getCellPosition() < 2)) {
					dobjects.addElement(obj_);
				} else if (obj_ != null && obj_.isSelected() && isInRange(sRow, sColumn, eRow, eColumn, obj_)) {
					dobjects.addElement(obj_);
				}
			}
			return dobjects;
		}
		return new Vector<>();
	}

	/**
	 * 根据翻转状态判断对象是否在指定区域内。
	 */
	private boolean isInRange(int sRow, int sColumn, int eRow, int eColumn, ISolidObject object) {
		// The anchor is shrunk by one cell on each side, so an object at columns 3 to 7 is tested
		// as 4 to 6, and a one-cell span is restored. flip -1 needs the shrunk box fully inside.
		// flip 0 needs column overlap with rows inside, flip 1 needs columns inside with row
		// overlap, and flip 2 needs overlap on both axes. Any other flip value returns false.
		int left = object.getStartColumn() + 1;
		int top = object.getStartRow() + 1;
		int right = object.getEndColumn() - 1;
		int bottom = object.getEndRow() - 1;
		int flip = object.getFlip();
		if (left - 1 == right + 1) {
			left--;
			right++;
		}
		if (top - 1 == bottom + 1) {
			top--;
			bottom++;
		}
		if (flip == -1 && left >= sColumn && top >= sRow && right <= eColumn && bottom <= eRow) {
			return true;
		}
		if (flip == 0 && right >= sColumn && top >= sRow && left <= eColumn && bottom <= eRow) {
			return true;
		}
		if (flip == 1 && left >= sColumn && bottom >= sRow && right <= eColumn && top <= eRow) {
			return true;
		}
		if (flip == 2 && right >= sColumn && bottom >= sRow && left <= eColumn && top <= eRow) {
			return true;
		}
		return false;
	}

	/**
	 * 更新所有绘图对象关联的书名和工作表ID。
	 * 
	 * @param spreadsheetView 电子表格视图
	 * @param isSave 是否同时更新工作表ID
	 * @param sn 工作表模型
	 * @param ssViewID 工作表视图ID
	 */
	public void updateBookInfo(SpreadsheetView spreadsheetView, boolean isSave, SheetModel2 sn, int ssViewID) {
		// isSave also updates the sheet index and view ID from sn, so sn must then be non-null.
		// Groups are walked with updateGroupBookInfo, and macro controls get the store of sn. The
		// focus object is updated as well.
		if (layers != null && spreadsheetView != null && (!isSave || sn != null)) {
			for (int i = 0; i < layerCount; i++) {
				ISolidObject object = getObjectByColumn(layers[i]);
				if (object != null) {
					updateObjectBookInfo(object, isSave, spreadsheetView, sn, ssViewID);
					if (object.isGroup()) {
						updateGroupBookInfo((GroupShape) object, isSave, spreadsheetView, sn, ssViewID);
					} else if (object.getObjectType() == 8) {
						((MacroControl) object.getDataByPointer()).setStore(sn.getDoors());
					}
				}
			}
			if (focusObject != null) {
				IBaseShape ssi = focusObject.getShapeByPointer();
				if (ssi != null) {
					ssi.setBookName(spreadsheetView.getDocument().getTitle());
					if (isSave) {
						ssi.setSheetID(sn.getIndex());
						ssi.setSheetViewID(ssViewID);
					}
				}
			}
		}
	}

	/**
	 * 更新单个绘图对象关联的书名和工作表ID。
	 */
	private void updateObjectBookInfo(ISolidObject object, boolean isSave, SpreadsheetView spreadsheetView,
			SheetModel2 sheet, int ssViewID) {
		if (object != null) {
			object.setShowBoundsChanged(true);
			IBaseShape ssi = object.getShapeByPointer();
			if (ssi != null) {
				ssi.setBookName(spreadsheetView.getDocument().getTitle());
				if (isSave) {
					ssi.setSheetID(sheet.getIndex());
					ssi.setSheetViewID(ssViewID);
				}
			}
		}
	}

	/**
	 * 更新组内子对象及嵌套组关联的书名和工作表ID。
	 */
	private void updateGroupBookInfo(GroupShape group, boolean isSave, SpreadsheetView spreadsheetView,
			SheetModel2 sheetModel, int ssViewID) {
		// Each member is updated, then its parent chain is walked up to this group or to a group
		// already handled, so shared intermediate groups are updated once. growObjectArray extends
		// the visited list by one slot each time.
		ISolidObject[] objs = group.getObjects();
		ISolidObject[] groups = { group };
		for (int i = 0; i < objs.length; i++) {
			updateObjectBookInfo(objs[i], isSave, spreadsheetView, sheetModel, ssViewID);
			for (ISolidObject g2 = (GroupShape) objs[i].getGroup(); g2 != null && g2 != group
					&& !containsObject(groups, g2); g2 = (GroupShape) g2.getGroup()) {
				int l = groups.length;
				groups = growObjectArray(groups, l + 1);
				groups[l] = g2;
				updateObjectBookInfo(g2, isSave, spreadsheetView, sheetModel, ssViewID);
			}
		}
	}

	/**
	 * 判断数组中是否包含指定对象。
	 */
	protected static boolean containsObject(ISolidObject[] objs, ISolidObject obj) {
		// Compares by identity.
		for (int i = 0; i < objs.length; i++) {
			if (obj == objs[i]) {
				return true;
			}
		}
		return false;
	}

	public void setFlagged(boolean newFlag) {
		flagged = newFlag;
	}

	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public double getGridHeight() {
		return 1.0;
	}

	@Override
	public double getGridWidth() {
		return 1.0;
	}

	@Override
	public Point2D getOrigin() {
		return new Point(0, 0);
	}

	@Override
	public boolean isConstrainGrid() {
		return false;
	}

	@Override
	public boolean isConstrainObject() {
		return false;
	}

	public int getIndex(ISolidObject object) {
		return object.getColumnNumber();
	}

	/**
	 * 返回当前使用的所有图层。
	 */
	@Override
	public int[] getLayers() {
		// Returns a copy of the used entries, so callers can change it without touching the model.
		int[] ls = new int[layerCount];
		System.arraycopy(layers, 0, ls, 0, layerCount);
		return ls;
	}

	/**
	 * 判断工作表中是否存在批注。
	 */
	public boolean hasComments() {
		for (int i = 0; i < layerCount; i++) {
			ISolidObject obj = getObjectByColumn(layers[i]);
			if (obj != null && obj.getObjectType() == 10) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取当前工作表中所有批注对象。
	 */
	public Vector getComments() {
		// Comments are returned in layer order, bottom first.
		Vector cvs = new Vector<>();
		for (int i = 0; i < layerCount; i++) {
			ISolidObject obj = getObjectByColumn(layers[i]);
			if (obj != null && obj.getObjectType() == 10) {
				cvs.add(obj);
			}
		}
		return cvs;
	}

	/**
	 * 获取单元格引用的所有绘图对象。
	 */
	public ISolidObject[] getCellObjects() {
		// Holds one entry per referencing cell, so an object referenced by several cells appears
		// several times.
		int[][] cellObjects = getCellObjectIds();
		if (cellObjects == null) {
			return null;
		}
		int length = cellObjects.length;
		ISolidObject[] drawings = new ISolidObject[length];
		for (int i = 0; i < length; i++) {
			drawings[i] = getObjectByColumn(cellObjects[i][0]);
		}
		return drawings;
	}

	/**
	 * 获取单元格引用的所有对象列号及其单元格位置。
	 */
	public int[][] getCellObjectIds() {
		return getCellObjectIdsInRange(0, 0, sheet.getUsedRowCount(), sheet.getUsedColumns());
	}

	/**
	 * 获取区域内单元格引用的对象。
	 * @param startRow 起始行
	 * @param startColumn 起始列
	 * @param endRow 结束行
	 * @param endColumn 结束列
	 * @return 每项为 {列号, 行, 列}，没有时为 null
	 */
	public int[][] getCellObjectIdsInRange(int startRow, int startColumn, int endRow, int endColumn) {
		// Rows run up to the smaller of endRow and the used row count, inclusive; columns run up
		// to the smaller of endColumn and the row's last column. Attribute 32709 is used first,
		// and 32716 only when 32709 is not a valid id.
		int row_max = sheet.getUsedRowCount();
		if (row_max > endRow) {
			row_max = endRow;
		}
		int[][] drawingsObjects = null;
		for (int i = startRow; i <= row_max; i++) {
			int column_max = sheet.getColumnCount(i) - 1;
			if (column_max > endColumn) {
				column_max = endColumn;
			}
			for (int j = startColumn; j <= column_max; j++) {
				CellData cd_ = sheet.getCellObject(i, j);
				if (cd_ instanceof StyledCell) {
					int co = cd_.getAttr(32709);
					if (!CommonTools.isValidId(co)) {
						co = cd_.getAttr(32716);
					}
					if (CommonTools.isValidId(co)) {
						ISolidObject object = sheet.getSolidObject(co);
						if (object != null) {
							drawingsObjects = appendCellObject(drawingsObjects, object, i, j);
						}
					}
				}
			}
		}
		return drawingsObjects;
	}

	/**
	 * 向二维数组追加一项 {列号, 行, 列}。
	 */
	private int[][] appendCellObject(int[][] datas, ISolidObject object, int r, int c) {
		// Builds a new array on each call, adding one row of column number, row and column.
		if (datas == null) {
			return new int[][] { { object.getColumnNumber(), r, c } };
		}
		int[][] result = new int[datas.length + 1][];
		System.arraycopy(datas, 0, result, 0, datas.length);
		result[datas.length] = new int[] { object.getColumnNumber(), r, c };
		return result;
	}

	/**
	 * 释放所有资源，清除缓存数据。
	 */
	@Override
	public void dispose() {
		// The native view gets status 32 before its handle is dropped. The focus object is
		// disposed, and the other fields are only set to null. SelectionEvent.clearCache is a
		// static call and so acts beyond this instance.
		if (viewHandle != 0L) {
			EClient.setStatus(viewHandle, 32);
			viewHandle = 0L;
		}
		listeners = null;
		layers = null;
		sheet = null;
		dragHelper = null;
		if (focusObject != null) {
			focusObject.dispose();
			focusObject = null;
		}
		savedObjects = null;
		savedRows = null;
		savedCells = null;
		SelectionEvent.clearCache();
	}

	/**
	 * 清空图层。
	 */
	public void clearLayers() {
		// Only the in-memory list is cleared; the stored array is left as it was.
		layers = null;
		layerCount = 0;
	}

	/**
	 * 向模型中加入多个图形对象。
	 * 
	 * @param objects 要加入的对象
	 * @param position 插入位置，-1 表示追加
	 * @param flag 插入标志
	 * @param isAddEdit 是否返回可撤销编辑
	 */
	@Override
	public ActionList insertObjects(ISolidObject[] objects, int position, int flag, boolean isAddEdit) {
		// Position -1 appends each object with new IDs; any other position inserts the objects at
		// consecutive positions from there. Without isAddEdit the edits are discarded and null is
		// returned.
		CompoundEdit compoundEdit = new CompoundEdit();
		for (int i = 0; i < objects.length; i++) {
			if (position == -1) {
				compoundEdit.addEdit(addObject(objects[i]));
			} else {
				compoundEdit.addEdit(insertObjectAt(position++, objects[i], flag, false));
			}
		}
		compoundEdit.end();
		if (isAddEdit) {
			return compoundEdit;
		}
		compoundEdit.discard();
		return null;
	}

	/**
	 * 删除数组中的图形对象。
	 * 
	 * @param objects 要删除的对象
	 * @param flag 删除标志
	 * @return 复合编辑对象
	 */
	@Override
	public ActionList removeObjects(ISolidObject[] objects, int flag) {
		// The combined edit goes to the view with action 71 before it is ended. null edits from
		// objects not in the layers are added as they come.
		CompoundEdit compoundEdit = new CompoundEdit();
		for (int i = 0; i < objects.length; i++) {
			compoundEdit.addEdit(removeObject(objects[i], flag));
		}
		getSpreadsheetView().fireAction(sheet, 71, compoundEdit);
		compoundEdit.end();
		return compoundEdit;
	}

	/**
	 * 获取注册为监听器的图形编辑视图。
	 */
	public ShapeEditView getShapeEditView() {
		// Listeners are searched newest first, and the first ShapeEditView found is returned.
		Object[] listeners_ = listeners.getListenerList();
		for (int i = listeners_.length - 2; i >= 0; i -= 2) {
			if (listeners_[i] == ShapeChangeListener.class
					&& (ShapeChangeListener) listeners_[i + 1] instanceof ShapeEditView) {
				return (ShapeEditView) (ShapeChangeListener) listeners_[i + 1];
			}
		}
		return null;
	}

	/**
	 * 水平镜像所有绘图对象，返回可撤销操作。
	 * 
	 * @param mediator 图形中介
	 */
	public ActionList mirrorObjects(IShapeMediator mediator) {
		// Each object's x becomes width minus its right edge, so x 100 with width 50 on a
		// 1000-wide sheet gives 850. Types 0 and 2 are refreshed at once. The others are collected
		// and flipped through FlipEdits inside a BarcodeEditCommand that also holds the restore
		// action. When none are collected, only the restore action, created before any move, is
		// returned.
		if (getCurrentObjects() != null) {
			int width = sheet.getTotalWidth();
			ShapeRestoreAction restore = new ShapeRestoreAction(sheet);
			ISolidObject[] dms = new ISolidObject[layerCount];
			int count = 0;
			for (int i = 0; i < layerCount; i++) {
				ISolidObject object = getObjectByColumn(layers[i]);
				if (object.getObjectType() != 0 && object.getObjectType() != 2) {
					object.setXY(width - (object.getX() + object.getWidth()), object.getY());
					dms[count++] = object;
				} else {
					object.setXY(width - (object.getX() + object.getWidth()), object.getY());
					ShapeUtils.refreshObject(object);
				}
			}
			if (count > 0 && count <= layerCount) {
				ISolidObject[] cdn = new ISolidObject[count];
				System.arraycopy(dms, 0, cdn, 0, count);
				ISolidObject[] current = getSelectedObjects();
				CompoundEdit edit = new BarcodeEditCommand(mediator, current, current);
				edit.addEdit(restore);
				edit.addEdit(FlipEdits.create(mediator, cdn));
				edit.end();
				return edit;
			}
			return restore;
		}
		return null;
	}

	/**
	 * 水平镜像所有绘图对象（不记录撤销）。
	 */
	public void mirrorObjectsNoUndo() {
		// Applies the same mirroring, refreshes every object and records no undo.
		if (getCurrentObjects() != null) {
			int width = sheet.getTotalWidth();
			for (int i = 0; i < layerCount; i++) {
				ISolidObject dm = getObjectByColumn(layers[i]);
				dm.setXY(width - (dm.getX() + dm.getWidth()), dm.getY());
				ShapeUtils.refreshObject(dm);
			}
		}
	}

	/**
	 * 为对象内容添加或移除状态监听器。
	 * @param controller 监听器
	 * @param listen true 添加，false 移除
	 */
	public void setContentListeners(ShapeController controller, boolean listen) {
		// Only content implementing ISolidContentEvent is touched; removal takes no listener
		// argument.
		if (!(layerCount > 0)) {
			return;
		}
		int index = 0;
		for (int i = 0; i < layerCount; i++) {
			ISolidObject obj = getObjectByColumn(layers[index++]);
			if (obj == null) {
				continue;
			}
			SolidContentInterface sci = obj.getDataByPointer();
			if (sci == null || !(sci instanceof ISolidContentEvent)) {
				continue;
			}
			if (listen) {
				((ISolidContentEvent) sci).addStateChangeListener(controller);
			} else {
				((ISolidContentEvent) sci).removeStateChangeListener();
			}
		}
	}

	/**
	 * 按键值执行对应操作或返回数据。
	 * 
	 * @param key 操作键
	 * @param data 参数
	 * @return 结果，没有结果时为 null
	 */
	@Override
	public Object call(int key, Object data) {
		// Keys map to this class's operations; keys 2, 7, 9, 10, 13, 16, 19 and 20, and unknown
		// keys, return null after acting. Key 5 reads five ints, with a fifth value of 0 meaning
		// isExclude. Key 17 reads four, with a fourth value of 0 marking a comment copy. Key 14
		// boxes a new ID through ColorUtil.box.
		switch (key) {
			case 0:
				return getSheet();
			case 1:
				return getAllLayerObjects();
			case 2:
				saveLayers();
				break;
			case 3:
				return getObjectByColumn((Integer) data);
			case 4:
				return getSpreadsheetView();
			case 5: {
				int[] propertys = (int[]) data;
				return getObjectsInRange(propertys[0], propertys[1], propertys[2], propertys[3], propertys[4] == 0);
			}
			case 6:
				return getObjects((Integer) data);
			case 7:
				clearLayers();
				break;
			case 8:
				return getSelectedObjects();
			case 9: {
				Object[] cObject = (Object[]) data;
				addObjectNoUndo((ISolidObject) cObject[0], (Boolean) cObject[1]);
				break;
			}
			case 10:
				repairComments();
				break;
			case 11:
				return getMaxRowColumn();
			case 12:
				return getLayerIds();
			case 13: {
				float[] d_ = (float[]) data;
				moveLoadedObject((int) d_[0], d_[1], d_[2]);
				break;
			}
			case 14:
				return ColorUtil.box(nextObjectId());
			case 15: {
				float[] pnt = (float[]) data;
				return moveAndAddObject((int) pnt[0], pnt[1], pnt[2]);
			}
			case 16:
				adjustCommentPosition((ISolidObject) data);
				break;
			case 17: {
				int[] properys = (int[]) data;
				return copyObject(properys[0], properys[1], properys[2], properys[3] == 0);
			}
			case 18:
				return removeLayer((Integer) data);
			case 19:
				initLayers((Integer) data);
				break;
			case 20:
				mirrorObjectsNoUndo();
				break;
			case 21:
				return getAnchorHandler().prepareAll();
			default:
				break;
		}
		return null;
	}

	@Override
	public ISolidObject[] getAllObjectsForTabAction() {
		return getAllLayerObjects();
	}

	/**
	 * Returns the same list as getAllLayerObjects whatever isFilter is.
	 */
	@Override
	public ISolidObject[] getAllObjects(boolean isFilter) {
		return getAllLayerObjects();
	}

	@Override
	public ActionList addObject(ISolidObject object, long position) {
		return null;
	}

	@Override
	public ActionList addObjectToModel(ISolidObject object, long position, boolean addEdit) {
		return null;
	}

	/**
	 * 获取底层视图句柄，需要时创建。
	 * @param isCreate 句柄不存在时是否创建
	 * @param shapeView 图形视图
	 * @return 视图句柄
	 */
	public long getViewHandle(boolean isCreate, EmbeddedShapeView shapeView) {
		// Native views exist only when UIConstants.OS is 0; otherwise 0 is returned. The handle is
		// created once, the view is initialised natively, and the handle is registered with the
		// frame's OLE manager for this sheet index.
		if (UIConstants.OS == 0) {
			if (isCreate && viewHandle == 0L) {
				viewHandle = EClient.createView(sheet.getSheet().getAppContext(), shapeView);
				shapeView.initNative();
				sheet.getSheet().getAppContext().getFrame().getOleManager()
						.register(sheet.getSheet(), sheet.getIndex(), viewHandle);
			}
			return viewHandle;
		}
		return 0L;
	}

	/**
	 * 清除底层视图句柄。
	 */
	public void releaseViewHandle(EmbeddedShapeView shapeView) {
		// Drops the handle without any native call, unlike dispose.
		viewHandle = 0L;
	}

	/**
	 * 设置 OLE 控件的激活状态。
	 * @param isActive 激活标记
	 * @param shapeView 图形视图
	 */
	public void setOleActive(boolean isActive, EmbeddedShapeView shapeView) {
		// When UIConstants.OS is 1 the state is always active and nothing else happens.
		if (UIConstants.OS == 1) {
			oleActive = true;
			return;
		}
		oleActive = isActive;
		DoorData cache = sheet.getDoors();
		// The layer array is read from the store, so objects not yet saved there are not visited.
		int[] layers = (int[]) cache.getValue(201, 43);
		if (layers == null) {
			return;
		}
		// Long.MIN_VALUE marks that no control has been found yet; the view handle is created at
		// the first type 35 control.
		long parentHandle = Long.MIN_VALUE;
		for (int layer : layers) {
			ISolidObject sdm = (ISolidObject) cache.getValue(49, layer);
			if (sdm != null && sdm.getObjectType() == 35) {
				if (parentHandle == Long.MIN_VALUE) {
					parentHandle = getViewHandle(true, shapeView);
				}
				OleControlData control = (OleControlData) sdm.getDataByPointer();
				// Deactivating puts each control into design mode, deselects it and refreshes it.
				// A control that is active and not in design mode is refreshed.
				if (control != null && !isActive) {
					control.setDesignMode(true);
					sdm.setSelected(shapeView, false);
					shapeView.refreshControl(control);
				}
				if (!control.isDesignMode() && isOleActive()) {
					shapeView.refreshControl(control);
				}
			}
			ISolidObject[] objects = null;
			if (sdm != null && sdm.getObjectType() == 21) {
				objects = ((ChartObject) sdm).getDirectChild();
			} else if (sdm != null && sdm.isGroup()) {
				objects = ((GroupShape) sdm).getObjects();
			}
			// Controls inside charts and groups are switched too, and the parent is deselected if
			// any child changed.
			boolean isChangeFlag = false;
			if (objects != null) {
				for (int i = 0; i < objects.length; i++) {
					ISolidObject cdm = objects[i];
					if (cdm != null && cdm.getObjectType() == 35) {
						if (parentHandle == Long.MIN_VALUE) {
							parentHandle = getViewHandle(true, shapeView);
						}
						OleControlData control = (OleControlData) cdm.getDataByPointer();
						if (control != null && !isActive) {
							control.setDesignMode(true);
							isChangeFlag = true;
							shapeView.refreshControl(control);
						}
					}
				}
				if (isChangeFlag) {
					sdm.setSelected(shapeView, false);
				}
			}
		}
		// Native status is sent only if a control was found: 35 or 36 for the parent and 37 or 38
		// for the view. Activation also ends OLE control editing in the mediator.
		if (parentHandle != Long.MIN_VALUE) {
			EClient.setStatus(parentHandle, isActive ? 35 : 36);
			EClient.setStatus(viewHandle, !isActive ? 38 : 37);
			if (isActive) {
				shapeView.getMediator().exitOleCtrlEdit();
			}
		}
		shapeView.repaint(null, true);
	}

	/**
	 * 判断 OLE 控件是否处于激活状态。
	 */
	public boolean isOleActive() {
		if (UIConstants.OS == 1) {
			return true;
		}
		return oleActive;
	}

	/**
	 * 插入/删除行列或单元格后，更新 OLE 控件链接的单元格引用。
	 * @param sn 工作表模型
	 * @param sRow 起始行
	 * @param sColumn 起始列
	 * @param rowCount 行数
	 * @param columnCount 列数
	 * @param opstyle 操作类型
	 */
	public void updateControlLinks(SheetModel2 sn, int sRow, int sColumn, int rowCount, int columnCount,
			int opstyle) {
		// Reads the layer array and objects from the given sheet's store and updates every type 35
		// control, including those directly inside charts and those in groups.
		DoorData cache = sn.getDoors();
		int[] layers = (int[]) cache.getValue(201, 43);
		if (layers == null) {
			return;
		}
		for (int layer : layers) {
			ISolidObject sdm = (ISolidObject) cache.getValue(49, layer);
			if (sdm != null && sdm.getObjectType() == 35) {
				OleControlData control = (OleControlData) sdm.getDataByPointer();
				if (control != null) {
					updateControlLink(control, sn, sRow, sColumn, rowCount, columnCount, opstyle);
				}
			}
			ISolidObject[] objects = null;
			if (sdm != null && sdm.getObjectType() == 21) {
				objects = ((ChartObject) sdm).getDirectChild();
			} else if (sdm != null && sdm.isGroup()) {
				objects = ((GroupShape) sdm).getObjects();
			}
			if (objects != null) {
				for (int i = 0; i < objects.length; i++) {
					ISolidObject cdm = objects[i];
					if (cdm != null && cdm.getObjectType() == 35) {
						OleControlData control = (OleControlData) cdm.getDataByPointer();
						if (control != null) {
							updateControlLink(control, sn, sRow, sColumn, rowCount, columnCount, opstyle);
						}
					}
				}
			}
		}
	}

	/**
	 * 更新单个 OLE 控件链接的单元格引用。
	 */
	private void updateControlLink(OleControlData control, SheetModel2 sn, int sRow, int sColumn, int rowCount,
			int columnCount, int opstyle) {
		// ControlLinkParser keeps the parsed link in static state, so parse and the getters must
		// run one after the other.
		ControlLinkParser.parse(sn.getSheet(), control.getLinkedCell());
		if (ControlLinkParser.isValid()) {
			int startRow = ControlLinkParser.getStartRow();
			int endRow = ControlLinkParser.getEndRow();
			int startColumn = ControlLinkParser.getStartColumn();
			int endColumn = ControlLinkParser.getEndColumn();
			// Example for code 0 with sRow 3 and rowCount 2: a link at rows 5 to 6 becomes 7 to 8,
			// and rows 2 to 6 become 2 to 8. Code 4, deleting rows 3 and 4, moves rows 5 to 6 back
			// to 3 to 4. Column codes 1 and 5 shift links starting at or beyond sColumn. Cell
			// codes 2 and 6 only touch links starting between sColumn and sColumn + columnCount,
			// and codes 3 and 7 only links lying within the rows.
			switch (opstyle) {
				case 0:
					if (startRow >= sRow) {
						startRow += rowCount;
						endRow += rowCount;
						break;
					}
					if (startRow < sRow && sRow <= endRow) {
						endRow += rowCount;
					}
					break;
				case 1:
					if (startColumn >= sColumn) {
						startColumn += columnCount;
						endColumn += columnCount;
					}
					break;
				case 2:
					if (startColumn >= sColumn && startColumn <= sColumn + columnCount) {
						if (startRow >= sRow) {
							startRow += rowCount;
							endRow += rowCount;
							break;
						}
						if (startRow < sRow && sRow <= endRow) {
							endRow += rowCount;
						}
					}
					break;
				case 3:
					if (startRow >= sRow && endRow <= sRow + rowCount && startColumn >= sColumn) {
						startColumn += columnCount;
						endColumn += columnCount;
					}
					break;
				case 4:
					if (startRow >= sRow) {
						startRow -= rowCount;
						endRow -= rowCount;
						break;
					}
					if (startRow < sRow && endRow >= sRow + rowCount) {
						endRow -= rowCount;
					}
					break;
				case 5:
					if (startColumn >= sColumn) {
						startColumn -= columnCount;
						endColumn -= columnCount;
					}
					break;
				case 6:
					if (startColumn >= sColumn && startColumn <= sColumn + columnCount) {
						if (startRow >= sRow + rowCount) {
							startRow -= rowCount;
							endRow -= rowCount;
							break;
						}
						if (startRow < sRow && endRow >= sRow + rowCount) {
							endRow -= rowCount;
						}
					}
					break;
				case 7:
					if (startRow >= sRow && endRow <= sRow + rowCount && startColumn >= sColumn) {
						startColumn -= columnCount;
						endColumn -= columnCount;
					}
					break;
				default:
					break;
			}
			// The link text is rewritten even when no case changed the bounds.
			control.setLinkedCell(ControlLinkParser.format(sRow, sColumn, startRow, startColumn, endRow, endColumn));
		}
	}

	/**
	 * 检查单元格引用是否有效。
	 */
	public boolean isValidReference(String data) {
		// Parses with this sheet's view; the result is read from ControlLinkParser's static state.
		ControlLinkParser.parse(sheet.getSheet(), data);
		return ControlLinkParser.isValid();
	}

	/**
	 * 检查区域引用是否有效。
	 */
	public boolean isValidRange(String data) {
		ControlLinkParser.parseRange(sheet.getSheet(), data);
		return ControlLinkParser.isRangeValid();
	}

	/**
	 * 获取包含指定点的最上层对象的ID。
	 * 
	 * @param mouseX x位置
	 * @param mouseY y位置
	 * @return 对象ID，未找到时为 -1
	 */
	@Override
	public int getObjectByPoint(int mouseX, int mouseY) {
		// Scans from the top layer down and returns the object ID, not the column number; objects
		// with hide 1 are skipped.
		if (layers == null && layerCount == 0) {
			return -1;
		}
		for (int i = layerCount - 1; i >= 0; i--) {
			ISolidObject object = getObjectByColumn(layers[i]);
			int shapeType = object.getShapeType();
			if (object.getHide() != 1) {
				Shape s = object.getFinalShape();
				// Thin shapes are hit-tested against a 6-wide stroke of their outline, so points
				// near a line count as hits.
				if (ObjectRenderUtil.isThinShape(shapeType)) {
					s = StrokeFactory.create(0, 6.0F, 1).createStrokedShape(s);
				}
				if (s.contains(mouseX, mouseY)) {
					return object.getObjectID();
				}
			}
		}
		return -1;
	}
}
