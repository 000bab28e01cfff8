/*
 * Tracks the mouse over a spreadsheet view's filter ranges, chooses a drag mode from hotspots
 * around the range under the pointer, and sends press, drag and release events to the matching
 * action. updateCursorAt must run before handleEvent, because it fills row, col, selection and
 * dragMode, which handleClick and handleDrag read. Filter ranges come from the TableStyleManager
 * held in the sheet's properties. paint draws a corner marker for each range, its popup, the
 * CellDropdown handle and the FillDrag preview, while refreshHandle and showHandle switch that
 * handle on and off. computeDelta, extendSelection and tryEditAt work from the view's active cell
 * and selected ranges.
 */
package app.sheet.subtotal;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.InstantBar;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ISheet;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.spreadsheet.SheetContent;
import emo.system.ImageLoader;
import emo.system.ShapeContextMenu;

import app.sheet.view.SheetView;
import app.filter.view.CellDropdown;
import app.sheet.filter.view.DropdownButton;
import app.filter.view.RangeLayout;
import app.filter.dialog.ConditionState;
import app.range.model.AutoFilterRange;
import app.range.model.FilterCondition;
import app.range.model.Layout;
import app.sheet.edit.SheetUtil;
import emo.doors.CellRange;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Monitors user interaction regions and dispatches gestures to the appropriate
 * drag handlers. Also renders filter UI elements (dropdowns, fill handles).
 */
public class DocumentObserver {

	// --- Dragging type constants ---
	static final int DRAG_FILL = 4;
	/**
	 * DRAG_NONE is the value every updateCursorAt call starts from. handleClick and handleDrag
	 * switch on the plain numbers, which match these constants.
	 */
	static final int DRAG_NONE = -1;
	static final int DRAG_ACTIVATE = 2;
	static final int DRAG_ROW_RESIZE = 0;
	static final int DRAG_MOVE_RANGE = 3;
	static final int DRAG_COL_RESIZE = 1;
	static final int DRAG_CELL_PICK = 6;
	static final int DRAG_CELL_DROPDOWN = 5;

	/**
	 * row and col hold the cell under the pointer from the last updateCursorAt. A resize drag
	 * keeps this cell as its fixed end.
	 */
	private int row;
	private int col;
	private SheetView view;
	private TableStyleManager sheet;
	/**
	 * This is the filter range found by the last lookup, or null. Every mode except DRAG_CELL_PICK
	 * is set only after a non-null lookup, so the handlers can dereference it in those modes.
	 */
	private AutoFilter selection;
	/**
	 * The handle is created lazily by paint or showHandle. Its isActive flag gates every hit test
	 * on it.
	 */
	private CellDropdown selectionHandle;
	private int dragMode;
	/**
	 * Created on the first hit of the fill corner, then reused through reset and prepare for later
	 * ranges.
	 */
	private FillDrag fillDrag;
	/**
	 * Records the last press, drag or release, so that a release can tell whether a drag happened
	 * since the press.
	 */
	private int lastEventId;

	/**
	 * Each cursor is loaded from ImageLoader on first use and cached in its field.
	 */
	private Cursor colResizeCursor;
	private Cursor rowResizeCursor;
	private Cursor moveCursor;
	private Cursor cellCursor;
	private Vector functionMenu;
	private Cursor cellCursorAlt;
	private Cursor colResizeCursorAlt;

	public DocumentObserver(SheetView sheetView) {
		view = sheetView;
		// The manager is cast from a sheet property and then used by every lookup in this class.
		sheet = (TableStyleManager) view.getSheet().getProperty(10);
	}

	/**
	 * Sets the editor cursor based on position. Tracks which drag mode to enter
	 * based on the nearest hotspot.
	 */
	public boolean updateCursorAt(ISheet model, int x, int y) {
		// The dropdown handle is tested before any lookup, so it takes precedence over every
		// hotspot of the range beneath it. This early return leaves selection as the previous call
		// left it.
		if (selectionHandle != null && selectionHandle.isActive() && selectionHandle.handleClick(x, y)) {
			view.setCursor(null);
			dragMode = DRAG_CELL_PICK;
			return true;
		}
		dragMode = DRAG_NONE;
		int partKind = SheetUtil.getPaneIndex(view, false, x, y);
		// row is taken from y and col from x. Both are later compared with the range's start and
		// end cells.
		row = view.getColumnIndexAt(y);
		col = view.getRowIndexAt(x);
		boolean readonly = view.getAppContext().isReadOnly();
		selection = findSelection(model, row, col, row, col);
		if (selection != null) {
			SheetGrid gridRange = selection.getDropdown();
			int gridCol = view.getRowPosition(partKind);
			int gridRow = view.getRowPadding(partKind);
			boolean autoFilter = true;
			// Popup cells are disabled only when a grid exists, the cell classifies below 2, and
			// the column's condition reports inactive. In every other case autoFilter stays true.
			if (gridRange != null
					&& selection.classifyRect(model, gridRow, gridCol, gridRow, gridCol) < 2) {
				// The condition index is relative to the range. For example, gridCol 7 with a
				// first column of 5 reads condition 2.
				FilterCondition cond = ((AutoFilterRange) gridRange).getSheetAt(gridCol
						- selection.getRange().getFirstCol());
				if (cond != null) {
					autoFilter = cond.getActive();
				}
			}
			if (autoFilter && selection.getPopup() != null && selection.getPopup().findCellAt(x, y) != null) {
				view.setCursor(null);
				dragMode = DRAG_CELL_DROPDOWN;
				return true;
			}
			CellRange range = selection.getRange();
			int rCol = range.getEndCol();
			int rRow = range.getEndRow();
			// right and bottom are the last pixels of the range's end cell. If the screen position
			// is 200 and the size is 20, right is 219.
			int right = view.computeRowScreenY(partKind, rCol, true)
					+ view.getRowHeightPixels(rCol) - 1;
			int bottom = view.computeColumnScreenX(partKind, rRow, true)
					+ view.getRowPixels(rRow) - 1;
			int numSheets = selection.getView().getSheet().getSelectedIndices().length;
			boolean selShape = selection.getView().isShapeSelected();
			ISolidObject[] objs = view.getSelectionMediator() != null ? view.getSelectionMediator().getSelectedObjects()
					: null;
			boolean selChart = objs != null && objs.length == 1
					&& objs[0].getObjectType() == 10;
			// The fill corner is offered only when no shape is selected, the view is writable,
			// exactly one sheet is selected and no instant bar is open.
			if (!selShape && !readonly && numSheets == 1 && !view.hasInstantBarOpen()) {
				// Two strips make an L at the corner. With right 219 and bottom 99, the hits are x
				// 215..218 with y 97..98, or x 217..218 with y 95..97.
				if ((right - 4 <= x && x <= right - 1 && bottom - 2 <= y && y <= bottom - 1)
						|| (right - 2 <= x && x <= right - 1 && bottom - 4 <= y && y <= bottom - 2)) {
					if (fillDrag == null) {
						fillDrag = new FillDrag(view, range);
					} else {
						fillDrag.reset(range);
						fillDrag.prepare();
					}
					// A lone selected object of type 10 keeps the current cursor, but the fill
					// mode is still entered.
					if (!selChart) {
						view.setCursor(fillDrag.cursor);
					}
					dragMode = DRAG_FILL;
					return true;
				}
			}
			// inSelection is true when the view's active cell lies inside the filter range. Only
			// then are move hotspots offered.
			boolean inSelection = range.contains(view.getColumnStart(), view.getColumnCount());
			int sRow = range.getStartRow();
			int sCol = range.getStartCol();
			int sRowPx = view.computeRowScreenY(partKind, sCol, true) - 1;
			int sColPx = view.computeColumnScreenX(partKind, sRow, true) - 1;
			if (!readonly) {
				// The start cell's corner zone reaches 19 px along x and 6 px along y from the
				// start edges. It is tested before the edge strips, so it wins where they overlap.
				if (row == sRow && col == sCol && x <= sRowPx + 19 && y <= sColPx + 6) {
					if (view.isMirrored()) {
						if (cellCursorAlt == null) {
							cellCursorAlt = ImageLoader.getCursor(3309, SheetUtil.cursorOffset, "default",
									0);
						}
						view.setCursor(cellCursorAlt);
					} else {
						if (cellCursor == null) {
							cellCursor = ImageLoader.getCursor(2486, SheetUtil.cursorOffset, "default",
									0);
						}
						view.setCursor(cellCursor);
					}
					dragMode = DRAG_ACTIVATE;
					return true;
				}
				// On the start column, a 3 px strip starting at sRowPx means move, and it is
				// checked first. Without inSelection, the same pixels fall into the band up to
				// sRowPx+19 that resizes.
				if (col == sCol) {
					if (inSelection && sRowPx <= x && x <= sRowPx + 2 && !view.hasInstantBarOpen()) {
						if (moveCursor == null) {
							moveCursor = ImageLoader.getCursor(1410, SheetUtil.cursorOffset, "default",
									0);
						}
						view.setCursor(moveCursor);
						dragMode = DRAG_MOVE_RANGE;
						return true;
					}
					if (sRowPx + 2 <= x && x <= sRowPx + 19) {
						if (view.isMirrored()) {
							if (colResizeCursorAlt == null) {
								colResizeCursorAlt = ImageLoader.getCursor(3110,
										SheetUtil.cursorOffset, "default", 0);
							}
							view.setCursor(colResizeCursorAlt);
						} else {
							if (colResizeCursor == null) {
								colResizeCursor = ImageLoader.getCursor(3107, SheetUtil.cursorOffset,
										"default", 0);
							}
							view.setCursor(colResizeCursor);
						}
						dragMode = DRAG_COL_RESIZE;
						return true;
					}
				}
				// The row case mirrors the column case: a 3 px move strip first, then a resize
				// band from sColPx+1 to sColPx+5.
				if (row == sRow) {
					if (inSelection && sColPx <= y && y <= sColPx + 2 && !view.hasInstantBarOpen()) {
						if (moveCursor == null) {
							moveCursor = ImageLoader.getCursor(1410, SheetUtil.cursorOffset, "default",
									0);
						}
						view.setCursor(moveCursor);
						dragMode = DRAG_MOVE_RANGE;
						return true;
					}
					if (sColPx + 1 <= y && y <= sColPx + 5) {
						if (rowResizeCursor == null) {
							rowResizeCursor = ImageLoader.getCursor(3045, SheetUtil.cursorOffset,
									"default", 0);
						}
						view.setCursor(rowResizeCursor);
						dragMode = DRAG_ROW_RESIZE;
						return true;
					}
				}
				// The far edges offer move only: the last pixel row below the range's last row, or
				// the last pixel column right of its last column.
				if (inSelection && ((rRow == row && y >= bottom - 1) || (rCol == col && x >= right - 1))
						&& !view.hasInstantBarOpen()) {
					if (moveCursor == null) {
						moveCursor = ImageLoader.getCursor(1410, SheetUtil.cursorOffset, "default", 0);
					}
					view.setCursor(moveCursor);
					dragMode = DRAG_MOVE_RANGE;
					return true;
				}
			}
		}
		// A false result leaves the cursor as it was and dragMode at DRAG_NONE.
		return false;
	}

	/**
	 * Returns true for every mouse event id handled here and false for any other id. Only press,
	 * release and drag carry any action.
	 */
	public boolean handleEvent(MouseEvent event, int x, int y) {
		int id = event.getID();
		switch (id) {
		case MouseEvent.MOUSE_PRESSED:
			lastEventId = MouseEvent.MOUSE_PRESSED;
			return handleClick(event, x, y);
		case MouseEvent.MOUSE_RELEASED:
			// After a fill drag, the filter list is resized to FillDrag's current range and the
			// handle is hidden. If the text editor is selected, objects are deselected and editing
			// restarts.
			if (dragMode == DRAG_FILL && fillDrag != null) {
				CellRange targetRange = fillDrag.getRange();
				selection.resizeList(targetRange.getStartRow(), targetRange.getStartCol(),
						targetRange.getEndRow(), targetRange.getEndCol());
				if (selectionHandle != null) {
					selectionHandle.setActive(false);
				}
				if (view.getTextEditor() != null && view.getTextEditor().isSelected()) {
					view.getSelectionMediator().deSelectAll();
					view.startEditingWith(false);
				}
			}
			// Modes 0, 1 and DRAG_ACTIVATE finish the selection only when a drag came between
			// press and release. A plain click therefore leaves it unfinished.
			if (dragMode == 0 || dragMode == 1 || dragMode == DRAG_ACTIVATE) {
				if (lastEventId == MouseEvent.MOUSE_DRAGGED) {
					view.getSelectionHandler().finishSelection();
				}
			}
			lastEventId = MouseEvent.MOUSE_RELEASED;
			return true;
		case MouseEvent.MOUSE_CLICKED:
		case MouseEvent.MOUSE_MOVED:
		case MouseEvent.MOUSE_ENTERED:
		case MouseEvent.MOUSE_EXITED:
			return true;
		case MouseEvent.MOUSE_DRAGGED:
			lastEventId = MouseEvent.MOUSE_DRAGGED;
			handleDrag(x, y);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Acts on the dragMode set by the last updateCursorAt. It returns true unless a delegate
	 * returns its own result.
	 */
	private boolean handleClick(MouseEvent event, int x, int y) {
		switch (dragMode) {
		case 4:
			if (fillDrag != null) {
				fillDrag.dragTo(x, y);
			}
			break;
		case 2:
			// Bit 0x80 of the extended modifiers is passed as the last argument. The operation is
			// 4 when the first selected range is an inner range of the filter, and 3 otherwise.
			boolean addMode = (event.getModifiersEx() & 0x80) > 0;
			Vector selShapes = selection.getView().getObjectList();
			// The view's object list must hold at least one CellRange here, because get(0) throws
			// on an empty list.
			CellRange cr = (CellRange) selShapes.get(0);
			selection.applyOperation(row, col, selShapes,
					selection.isInnerRange(cr.getStartRow(), cr.getStartCol(),
							cr.getEndRow(), cr.getEndCol()) ? 4 : 3, addMode);
			view.commitEdit();
			break;
		case 0: {
			CellRange contentRange = selection.getContentRange();
			CellRange firstShape = (CellRange) selection.getView().getObjectList().get(0);
			// Mode 1 is chosen when the first range spans exactly the content range's rows and
			// covers only column col. For example, content rows 3..10 with a first range of rows
			// 3..10 at column 5, and col 5, gives 1.
			selection.applyRegion(row, col, null,
					firstShape.getStartRow() == contentRange.getStartRow()
							&& firstShape.getEndRow() == contentRange.getEndRow()
							&& col == firstShape.getStartCol() && col == firstShape.getEndCol() ? 1
									: 0);
			// A popup trigger opens the context menu and, if enabled, the instant bar. The bar
			// gets a synthetic press at the same point.
			if (EBeanUtilities.isPopupTrigger(event)) {
				ShapeContextMenu contextMenu = new ShapeContextMenu(view.getAppContext());
				contextMenu.showAt(92, view, x, y);
				if (view.getAppContext().instantBarEnabled) {
					InstantBar instantBar = view.showInstantBar(2, contextMenu);
					if (instantBar != null) {
						instantBar.show(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0L, 0, x, y, 0,
								false), 0, 0);
					}
				}
			}
			view.commitEdit();
			break;
		}
		case 1: {
			selection.applyRegion(row, col, null, 2);
			if (EBeanUtilities.isPopupTrigger(event)) {
				ShapeContextMenu contextMenu = new ShapeContextMenu(view.getAppContext());
				contextMenu.showAt(92, view, x, y);
				if (view.getAppContext().instantBarEnabled) {
					InstantBar instantBar = view.showInstantBar(2, contextMenu);
					if (instantBar != null) {
						instantBar.show(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0L, 0, x, y, 0,
								false), 0, 0);
					}
				}
			}
			view.commitEdit();
			break;
		}
		case 5:
			RangeLayout rangePopup = selection.getPopup();
			DropdownButton layoutCell;
			// Only an auto-size popup cell under the point takes the press. It is first bound to
			// the filter as its list model.
			if (rangePopup != null && (layoutCell = rangePopup.findCellAt(x, y)) != null
					&& rangePopup.findCellAt(x, y).isAutoSize()) {
				layoutCell.setListModel(selection);
				return layoutCell.handleMouse(event, x, y);
			}
			break;
		case 3:
			// Mode 4 is applied at the pointer's cell before the press is forwarded. The forward
			// happens only when the press lies inside the current selection.
			selection.applyRegion(row, col, null, 4);
			view.setCursor(null);
			if (view.getSelectionHandler().isInsideSelection(x, y)) {
				view.getSelectionHandler().handleEvent(event, x, y);
			}
			break;
		case 6:
			// The handle is re-tested because the state may have changed since the move. The
			// filter is then re-found at the active cell, since updateCursorAt skipped its lookup
			// in this mode.
			if (selectionHandle != null && selectionHandle.isActive() && selectionHandle.handleClick(x, y)) {
				int activeRow = view.getColumnStart();
				int activeCol = view.getColumnCount();
				selection = findSelection(view.getEditTarget(), activeRow, activeCol, activeRow,
						activeCol);
				selectionHandle.setListener(selection);
				return selectionHandle.handleMouseEvent(event, x, y, selection, getFunctionMenu());
			}
			break;
		}
		return true;
	}

	private void handleDrag(int x, int y) {
		switch (dragMode) {
		case 0:
			// Mode 0 stretches the first selected range's columns between the fixed col and the
			// column under the pointer, with start kept at or below end. For example, col 4 with
			// the pointer in column 2 gives columns 2..4.
			int columnIndex = view.getRowIndexAt(x);
			CellRange rangeRow = (CellRange) selection.getView().getObjectList().get(0);
			if (col < columnIndex) {
				if (rangeRow.getStartCol() == col && rangeRow.getEndCol() == columnIndex) {
					// An unchanged span returns early, so the selection is not re-applied on every
					// pixel of motion.
					return;
				}
				rangeRow.setStartCol(col);
				rangeRow.setEndCol(columnIndex);
			} else {
				if (rangeRow.getStartCol() == columnIndex && rangeRow.getEndCol() == col) {
					return;
				}
				rangeRow.setStartCol(columnIndex);
				rangeRow.setEndCol(col);
			}
			view.getSelectionHandler().selectRange(rangeRow, 0);
			return;
		case 1:
			// Mode 1 does the same for rows, between the fixed row and the row under the pointer.
			int rowIndex = view.getColumnIndexAt(y);
			CellRange shape1 = (CellRange) selection.getView().getObjectList().get(0);
			if (row < rowIndex) {
				if (shape1.getStartRow() == row && shape1.getEndRow() == rowIndex) {
					return;
				}
				shape1.setStartRow(row);
				shape1.setEndRow(rowIndex);
			} else {
				if (shape1.getStartRow() == rowIndex && shape1.getEndRow() == row) {
					return;
				}
				shape1.setStartRow(rowIndex);
				shape1.setEndRow(row);
			}
			view.getSelectionHandler().selectRange(shape1, 0);
			return;
		default:
			// The fill preview follows the pointer. The third argument is 2 when the filter uses
			// alternate fill and 1 otherwise.
			if (fillDrag != null && dragMode == DRAG_FILL) {
				fillDrag.update(x, y, selection.usesAlternateFill() ? 2 : 1, 1);
			}
		}
	}

	/**
	 * Computes a pair of offsets for a single-cell selection at the given cell
	 * of a filter range, depending on the two flags and the view's display
	 * mode.
	 *
	 * @return the two offsets, or null when none apply
	 */
	public int[] computeDelta(SheetContent sheetContent, int hitRow, int hitCol, Vector ranges,
			boolean selectTiedAnchor, boolean selectInnerExtent) {
		// Only a single one-cell selection qualifies; anything wider returns null. An empty vector
		// throws at get(0).
		if (ranges.size() > 1) {
			return null;
		}
		CellRange shape = (CellRange) ranges.get(0);
		CellRange cr;
		boolean multiCell = shape.getRowCount() > 1 || shape.getColumnCount() > 1;
		if (multiCell) {
			return null;
		}
		// The cell must belong to a filter and lie inside that filter's content range, or the
		// result is null.
		AutoFilter probe = sheet.findCellAt(sheetContent, hitRow, hitCol, hitRow, hitCol);
		if (probe == null) {
			return null;
		}
		cr = probe.getContentRange();
		if (!cr.contains(hitRow, hitCol)) {
			return null;
		}
		int dRow = 0;
		int dCol = 0;
		// With both flags set, a hit in the first column gives columnCount-1 and then rowCount-1
		// on the first row, or -1 on any other row. Elsewhere it gives {-1, 0}. For 5 rows by 3
		// columns with the hit at the start corner, the result is {2, 4}.
		if (selectTiedAnchor && selectInnerExtent) {
			if (cr.getStartCol() == hitCol) {
				dRow = cr.getColumnCount() - 1;
				if (cr.getStartRow() == hitRow) {
					dCol = cr.getRowCount() - 1;
				} else {
					dCol = -1;
				}
			} else {
				dRow = -1;
			}
			return new int[] { dRow, dCol };
		}
		// With only selectInnerExtent set, a hit in the last column steps back by columnCount-1,
		// and at the end corner applyStructureOp 3 runs first. Any other column gives {1, 0}.
		if (!selectTiedAnchor && selectInnerExtent) {
			if (cr.getEndCol() == hitCol) {
				if (cr.getEndRow() == hitRow) {
					probe.applyStructureOp(3, hitRow, hitCol, hitRow, hitCol);
				}
				dRow = -(cr.getColumnCount() - 1);
				dCol = 1;
			} else {
				dRow = 1;
			}
			return new int[] { dRow, dCol };
		}
		if (selectTiedAnchor && !selectInnerExtent) {
			// Display modes 0 and 1 step from the start edges and modes 2 and 3 from the end
			// edges. Mode 1 gives the same result as the both-flags case. Any other mode returns
			// {0, 0}.
			int order = view.getDisplayMode(true);
			if (order == 0) {
				if (cr.getStartRow() == hitRow) {
					if (cr.getStartCol() == hitCol) {
						dRow = cr.getColumnCount() - 1;
					} else {
						dRow = -1;
					}
					dCol = cr.getRowCount() - 1;
				} else {
					dCol = -1;
				}
			} else if (order == 1) {
				if (cr.getStartCol() == hitCol) {
					dRow = cr.getColumnCount() - 1;
					if (cr.getStartRow() == hitRow) {
						dCol = cr.getRowCount() - 1;
					} else {
						dCol = -1;
					}
				} else {
					dRow = -1;
				}
			} else if (order == 2) {
				if (cr.getEndRow() == hitRow) {
					if (cr.getEndCol() == hitCol) {
						dRow = -(cr.getColumnCount() - 1);
					} else {
						dRow = 1;
					}
					dCol = -(cr.getRowCount() - 1);
				} else {
					dCol = 1;
				}
			} else if (order == 3) {
				if (cr.getEndCol() == hitCol) {
					dRow = -(cr.getColumnCount() - 1);
					if (cr.getEndRow() == hitRow) {
						dCol = -(cr.getRowCount() - 1);
					} else {
						dCol = 1;
					}
				} else {
					dRow = 1;
				}
			}
			return new int[] { dRow, dCol };
		}
		if (!selectTiedAnchor && !selectInnerExtent) {
			// Here display mode 0 returns null. Modes 1, 2 and 3 give the same results as modes 3,
			// 0 and 1 of the previous branch.
			int displayOrder = view.getDisplayMode(true);
			if (displayOrder == 0) {
				return null;
			}
			if (displayOrder == 1) {
				if (cr.getEndCol() == hitCol) {
					dRow = -(cr.getColumnCount() - 1);
					if (cr.getEndRow() == hitRow) {
						dCol = -(cr.getRowCount() - 1);
					} else {
						dCol = 1;
					}
				} else {
					dRow = 1;
				}
			} else if (displayOrder == 2) {
				if (cr.getStartRow() == hitRow) {
					if (cr.getStartCol() == hitCol) {
						dRow = cr.getColumnCount() - 1;
					} else {
						dRow = -1;
					}
					dCol = cr.getRowCount() - 1;
				} else {
					dCol = -1;
				}
			} else if (displayOrder == 3) {
				if (cr.getStartCol() == hitCol) {
					dRow = cr.getColumnCount() - 1;
					if (cr.getStartRow() == hitRow) {
						dCol = cr.getRowCount() - 1;
					} else {
						dCol = -1;
					}
				} else {
					dRow = -1;
				}
			}
			return new int[] { dRow, dCol };
		}
		// The four flag combinations above each return, so control never reaches this line.
		return null;
	}

	/**
	 * Opens the selection popup if the point falls within the current filter
	 * region.
	 */
	public boolean activateItem(ISheet model, int x, int y) {
		// x and y serve both as the row and column of the lookup and as the popup hit point.
		AutoFilter selection = findSelection(model, x, y, x, y);
		if (selection != null) {
			RangeLayout popup = selection.getPopup();
			if (popup != null && popup.containsCol(x, y)) {
				Layout paint = popup.getStyle();
				if (paint != null) {
					boolean shapeSelected = model.isShapeSelected();
					int protFlag = model.getProtectionFlags();
					// The item opens when no shape is selected, or when protection bit 2048 is
					// set.
					if (!shapeSelected || (protFlag & 2048) != 0) {
						paint.onItemClick(popup, x, y);
						// The visible cell index is y less the range's start column.
						popup.setCellVisible(true, y - selection.getRange().getStartCol());
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Applies the selected ranges to the filter range at the active cell.
	 */
	public boolean extendSelection() {
		int row = view.getColumnStart();
		int col = view.getColumnCount();
		AutoFilter filter = findSelection(view.getEditTarget(), row, col, row, col);
		if (filter == null) {
			return false;
		}
		int i = -1;
		boolean containRight = false;
		boolean extend = false;
		Vector selRanges = view.getSelectedDoors();
		// Selected ranges are walked from last to first. A range classified 0, or classified 1 but
		// outside the range, aborts with false. A range not wholly inside the filter applies mode
		// 4 at once.
		for (i = selRanges.size() - 1; i >= 0; --i) {
			CellRange shapes = (CellRange) selRanges.get(i);
			int r1 = shapes.getStartRow();
			int c1 = shapes.getStartCol();
			int r2 = shapes.getEndRow();
			int c2 = shapes.getEndCol();
			int type = filter.classifyRect(view.getEditTarget(), r1, c1, r2, c2);
			if (type == 0) {
				return false;
			}
			CellRange contentRange = filter.getRange();
			if (type == 1 && !contentRange.contains(r1, c1, r2, c2)) {
				return false;
			}
			if (!filter.containsRange(r1, c1, r2, c2)) {
				filter.applyRegion(row, col, selRanges, 4);
				return true;
			}
			if (filter.isInnerRange(r1, c1, r2, c2)
					|| (filter.anchorLeft && r1 == contentRange.getStartRow())
					|| (filter.anchorTop && r2 == contentRange.getEndRow())) {
				extend = true;
			}
			if (contentRange.contains(r1, c1, r2, c2)) {
				containRight = true;
			}
		}
		// Any selected range that lies inside the filter range cancels the change. Otherwise mode
		// 4 is used when some range was inner or touches an anchored edge, and mode 3 when none
		// was. An empty selection applies mode 3.
		if (containRight) {
			return false;
		}
		if (extend) {
			filter.applyRegion(row, col, selRanges, 4);
		} else {
			filter.applyRegion(row, col, selRanges, 3);
		}
		return true;
	}

	/**
	 * Returns true only when all four sizes are positive and each rectangle's far edge passes the
	 * other's near edge on both axes. In other words, the two rectangles overlap with positive
	 * area.
	 */
	private boolean isClearOfRegion(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (w2 <= 0 || h2 <= 0 || w1 <= 0 || h1 <= 0) {
			return false;
		}
		int a1 = w2 + x2;
		int a2 = h2 + y2;
		int b1 = w1 + x1;
		int b2 = h1 + y1;
		if ((a1 >= x2 && a1 <= x1) || (a2 >= y2 && a2 <= y1) || (b1 >= x1 && b1 <= x2)
				|| (b2 >= y1 && b2 <= y2)) {
			return false;
		}
		return true;
	}

	/**
	 * When no handle is active, the result is an empty rectangle at the origin, never null.
	 */
	public Rectangle getHandleBounds() {
		if (selectionHandle != null && selectionHandle.isActive()) {
			return selectionHandle.getRect();
		}
		return new Rectangle(0, 0, 0, 0);
	}

	/**
	 * The argument is ignored; every update simply re-evaluates the handle.
	 */
	public void onUpdate(int[] column) {
		refreshHandle();
	}

	public void refreshHandle() {
		int row = view.getColumnStart();
		int column = view.getColumnCount();
		// With no filter selected, an existing handle is hidden. It is shown again only when the
		// filter at the active cell is anchorTop and starts on the active row. If no handle exists
		// yet, nothing happens.
		if (selection == null) {
			if (selectionHandle != null) {
				selectionHandle.setActive(false);
				AutoFilter af = sheet != null ? sheet.findCellAt(view.getEditTarget(), row, column, row, column)
						: null;
				if (af != null && af.anchorTop && af.getRange().getFirstRow() == row) {
					showHandle(row, column);
				}
			}
		} else if (selection.isOnLastRow(row, column)) {
			showHandle(row, column);
		} else if (selectionHandle != null) {
			selectionHandle.setActive(false);
		}
	}

	public void paint(Graphics g, int regionStart) {
		Collection objects = sheet.getCellsOf(view.getEditTarget());
		if (objects == null || objects.isEmpty()) {
			return;
		}
		Rectangle clip = g.getClipBounds();
		float zoom = view.getZoom();
		Iterator iterator = objects.iterator();
		Color color = g.getColor();
		while (iterator.hasNext()) {
			AutoFilter af = (AutoFilter) iterator.next();
			CellRange shape = af.getRange();
			int r1 = shape.getStartRow();
			int c1 = shape.getStartCol();
			int r2 = shape.getEndRow();
			int c2 = shape.getEndCol();
			int sy = view.computeRowScreenY(regionStart, c1, false) - 1;
			int sx = view.computeColumnScreenX(regionStart, r1, false) - 1;
			int ex = view.computeRowScreenY(regionStart, c2, false) + view.getRowHeightPixels(c2);
			int ey = view.computeColumnScreenX(regionStart, r2, false) + view.getRowPixels(r2);
			// Ranges outside the clip are skipped. The box passed here uses sy and sx as its left
			// and top.
			if (!clip.intersects(sy, sx, ex - sy, ey - sx)) {
				continue;
			}
			if (!af.getView().isShapeSelected()) {
				g.setColor(Color.blue);
				int ox = view.computeRowScreenY(regionStart, c2, false)
						+ view.getRowHeightPixels(c2) - 4;
				int oy = view.computeColumnScreenX(regionStart, r2, false)
						+ view.getRowPixels(r2) - 4;
				// The marker is a 4 by 2 bar and a 2 by 4 bar, scaled by zoom only above 1. At
				// zoom 2 they become 8 by 4 and 4 by 8.
				int bx = Math.round(4.0f * (zoom > 1.0f ? zoom : 1.0f));
				int by = Math.round(2.0f * (zoom > 1.0f ? zoom : 1.0f));
				g.fillRect(ox - bx + 3, oy - by + 3, bx, by);
				g.fillRect(ox - by + 3, oy - bx + 3, by, bx);
			}
			RangeLayout drop = af.getPopup();
			SheetGrid range = af.getFilterState();
			// The popup is created once, when filter state first exists. Later passes rebind it to
			// this view before painting.
			if (drop == null) {
				if (range != null) {
					drop = new RangeLayout(view, range);
					af.setPopup(drop);
					drop.setCellStyle(new ConditionState());
					drop.paint(g, view, regionStart);
				}
			} else if (range != null) {
				drop.setSheet(view);
				drop.paint(g, view, regionStart);
			}
			if (af.getVertical()) {
				// The first vertical range creates the handle, active when the active row equals
				// r2 and the active column lies in c1..c2. On that pass the handle is not painted;
				// painting starts on later passes.
				if (selectionHandle == null) {
					int column = view.getColumnStart();
					int column1 = view.getColumnCount();
					selectionHandle = new CellDropdown(view, column, column1);
					if (column == r2 && column1 >= c1 && column1 <= c2) {
						selectionHandle.setActive(true);
						continue;
					}
					selectionHandle.setActive(false);
				} else {
					selectionHandle.paint(g, view, regionStart);
				}
			}
		}
		if (fillDrag != null) {
			fillDrag.paint(g, view.getWidth(), view.isMirrored());
		}
		// The color saved before the loop is restored, so the caller's Graphics state is
		// unchanged.
		g.setColor(color);
	}

	/**
	 * Creates the handle on first use, otherwise moves it to the given cell, and in both cases
	 * activates it.
	 */
	private void showHandle(int selectRow, int selectColumn) {
		if (selectionHandle == null) {
			selectionHandle = new CellDropdown(view, selectRow, selectColumn);
		} else {
			selectionHandle.setCell(selectRow, selectColumn);
		}
		selectionHandle.setActive(true);
	}

	private Vector getFunctionMenu() {
		// Built once with ten labels, then expanded and cached for every later call.
		if (functionMenu == null) {
			Vector functions = new Vector();
			functions.addElement("\u65E0");
			functions.addElement("\u5E73\u5747\u6570");
			functions.addElement("\u8BA1\u6570");
			functions.addElement("\u6570\u503C\u8BA1\u6570");
			functions.addElement("\u6700\u5927\u503C");
			functions.addElement("\u6700\u5C0F\u503C");
			functions.addElement("\u6C42\u548C");
			functions.addElement("\u6807\u51C6\u504F\u5DEE");
			functions.addElement("\u65B9\u5DEE");
			functions.addElement("\u5176\u4ED6\u51FD\u6570...");
			functionMenu = expandMenu(functions);
		}
		return functionMenu;
	}

	/**
	 * Each entry is followed by two nulls, so ten labels become 30 elements.
	 */
	private Vector expandMenu(Vector menu) {
		int count = menu.size();
		Vector result = new Vector();
		for (int i = 0; i < count; i++) {
			result.addElement(menu.elementAt(i));
			result.addElement(null);
			result.addElement(null);
		}
		return result;
	}

	/**
	 * Looks up the filter for the given range.
	 */
	public AutoFilter findSelection(ISheet sheetModel, int r1, int c1, int r2, int c2) {
		return sheet.findCellAt(sheetModel, r1, c1, r2, c2);
	}

	public AutoFilter getSelection() {
		return selection;
	}

	/**
	 * Applies the filter region for a single cell on the first row of a
	 * left-anchored filter range.
	 */
	public boolean tryEditAt(int r1, int c1, int r2, int c2) {
		// Only a single cell on the first row of a left-anchored filter range applies mode 1.
		// Everything else returns false.
		AutoFilter selection = findSelection(view.getEditTarget(), r1, c1, r2, c2);
		if (selection != null && selection.anchorLeft) {
			CellRange range = selection.getRange();
			if (range.getStartRow() == r1 && r1 == r2 && c2 == c1) {
				selection.applyRegion(r1, c1, null, 1);
				return true;
			}
		}
		return false;
	}
}
