/*
 * Handles dragging pivot-table fields, either from a CheckableMenuList field list or from row and
 * column header cells in a SheetView. One drag at a time lives in the static dragState bit word,
 * the static layoutSizes and the static dragCursor, so every instance shares it, and activeHandler
 * links the list-side handler to the view side. A drag starts in isDragEnabled, setSource or
 * prepareDrag. It is updated through onDragMove, dragOver and dispatch, and ends in dropAt,
 * dispatch case 10 or onDragEnd, which resets the shared state. Field drags (bit 1) go through
 * updateDropCursor, which shows hints or, with 0x20, places the field. Header moves (bit 2) go
 * through moveField, which draws an indicator line or reorders items and repaints.
 */
package emo.ss.dialog.pivot;

import sheet.edit.CompoundEdit;
import app.sheet.base.selection.SelectionHandler;
import app.sheet.hit.HitTester;
import app.pivot.style2.AutoFilterHelper;
import app.pivot.style2.PivotListController;
import app.sheet.pivot.control.PivotLock;
import app.pivot.PivotSettings;
import app.sheet.filter2.Binding;
import app.sheet.pivot.data.field.FieldItem;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.Series;
import app.sheet.pivot.filter.border.RecordItem;
import app.filter.ui.CellFlags;
import app.sheet.pivot.model.PivotModel;
import app.pivot.FormulaEvaluator;
import app.sheet.pivot.table.PivotHitResolver;
import app.pivot.SheetInteractions;
import app.pivot.ViewEdit;
import app.menu.list.CheckableMenuList;
import app.sheet.view.SheetView;
import emo.doors.CellRange;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AbstractDropHandler;
import emo.system.DndManager;
import emo.system.DragDropHandler;
import emo.system.MessageBox;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * 透视表的字段拖放处理器
 */
public class PivotFieldDragHandler extends AbstractDropHandler {
	/**
	 * Set by dispatch case 10 when the drop delegate is a PivotListController; updateDropCursor
	 * then replaces the hit result with one built from the list indicator and the area's item
	 * count, and clears it.
	 */
	private boolean needsRefresh;
	/**
	 * Recomputed on each drop from a list's popup visibility; when true the live table is edited,
	 * otherwise only pivotModel changes, and only if movedInPanel is set.
	 */
	private boolean selectionActive = true;
	/**
	 * Set when a drop lands while the active component is a field list; the field index then comes
	 * from PivotListController.currentDropIndex.
	 */
	private boolean movedInPanel;

	/**
	 * Handler built for a field list; updateDropCursor takes table, model and view from it when
	 * the dragged field comes from the list (area kind 0).
	 */
	private static PivotFieldDragHandler activeHandler;

	/**
	 * 当前的拖放源, 透视表视图或透视列表
	 */
	private Component sourceComponent;
	/**
	 * View, pivot and model the drag works on; setSource can replace them, and prepareDrag
	 * replaces pivotTable.
	 */
	private SheetView sourceView;
	private FormulaEvaluator pivotTable;
	private PivotModel pivotModel;

	// 上一次显示指示线的位置
	private int lastRow, lastColumn;

	/**
	 * Last non-null cursor returned by updateCursorAndStatus, handed out by dispatch cases 9, 11
	 * and 14 and cleared when the drag ends.
	 */
	private static Cursor dragCursor;
	/**
	 * 拖放状态: 0x01 字段拖放; 0x02 行列标题移动, 0x04 为列方向; 0x08 在透视表外; 0x20 放下.<br>
	 * 8位起为字段所在区域, 16位起为字段索引
	 */
	public static int dragState;
	/**
	 * Array from computeDropIndexes with entry 1 made absolute; moveField reads entries 0, 1, 2,
	 * 3, 5, 6, 9 and 10, and index/extent pairs from entry 10 onward.
	 */
	private static int[] layoutSizes;
	/**
	 * Created lazily by getDropDelegate from the current view, table and model, and released in
	 * clearState.
	 */
	private PivotListController dropDelegate;

	/**
	 * @param source
	 *            拖放源
	 * @param sheetView
	 *            与此相应的sheetView
	 * @param pivot
	 * @param dataList
	 */
	public PivotFieldDragHandler(Component source, SheetView sheetView, FormulaEvaluator pivot,
			PivotModel dataList) {
		this.sourceComponent = source;
		this.sourceView = sheetView;
		this.pivotTable = pivot;
		this.pivotModel = dataList;
		// Any source other than the view replaces the shared activeHandler, so the most recently
		// built list handler is the one consulted.
		if (source != sheetView) {
			// 为透视列表创建dragHandler, 保存活动的
			activeHandler = this;
		}
	}

	/**
	 * 设置拖动操作的当前源
	 * 
	 * @param sheetView
	 *            由源提供的视图, 可为null
	 * @param table
	 *            为null时根据视图的当前位置查找
	 * @param dataList
	 */
	public void setSource(SheetView sheetView, FormulaEvaluator table, PivotModel dataList) {
		// A null view detaches the source and drops activeHandler if it is this handler.
		if (sheetView == null) {
			sourceComponent = null;
			if (activeHandler == this) {
				activeHandler = null;
			}
		} else if (table == null) {
			// With no table given, the pivot is looked up from the view's column start and column
			// count, which are passed as the position arguments of findPivot.
			SheetModel2 sheet = sheetView.getEditTarget();
			int iColumns = sheetView.getColumnStart();
			int iTemp = sheetView.getColumnCount();
			table = SheetInteractions.findPivot(sheet, iColumns, iTemp);
			if (table != null) {
				dataList = ((FormulaEvaluator) table).getPivotSettings().copy();
				// Marks a field drag (bit 1) and stores the part code from resolvePart in bits 8
				// and up, as the dragState layout describes.
				dragState = 1 | SheetInteractions.resolvePart(table, iColumns, iTemp, 6) << 8;
				sheetView.setFlags(36);
			}
		}
		this.sourceView = sheetView;
		this.pivotTable = table;
		this.pivotModel = dataList;
		// Mirrors the new target into the list-side handler so both sides of the drag see the same
		// table, model and view.
		if (activeHandler != null) {
			activeHandler.pivotTable = table;
			activeHandler.pivotModel = dataList;
			activeHandler.sourceView = sheetView;
		}
	}

	/**
	 * 在透视表视图内放下
	 */
	public boolean dropAt(Point point) {
		// Acts only for a view source with a drag in progress: a field drag is placed through
		// updateDropCursor with 0x20, and a header move runs moveField with begin set; the status
		// is then cleared.
		if (sourceComponent instanceof SheetView && dragState != 0) {
			if ((dragState & 1) != 0) {
				updateDropCursor(point.x, point.y, 0x20 | dragState);
			} else {
				moveField(point, true);
			}
			SheetInteractions.updateCursorAndStatus(sourceView.getAppContext(), null, -1);
		}
		return true;
	}

	@Override
	public boolean canImport(Transferable transferable) {
		return true;
	}

	@Override
	public DataFlavor[] getFlavors() {
		return null;
	}

	@Override
	public Object getTransferData2(Transferable evt, DataFlavor flavor) {
		return DndManager.defaultData;
	}

	@Override
	public Transferable createTransferable(DragGestureEvent evt) {
		return DndManager.createTransferable(null, null);
	}

	@Override
	public boolean isDragEnabled() {
		// The anchor row's CellFlags level indexes the pivot's filter columns; a negative level
		// refuses the drag.
		if (sourceComponent instanceof CheckableMenuList) {
			int state = ((CheckableMenuList) sourceComponent).getAnchorIndex();
			int idx = ((CellFlags) ((CheckableMenuList) sourceComponent).getModel().getElementAt(state))
					.getLevel();
			if (idx >= 0) {
				// 0xd sets bits 1, 4 and 8 (field drag, column direction, outside the table) and
				// leaves area bits 8-15 at zero, so updateDropCursor treats the field as coming
				// from the list; the column index goes in bit 16 and up.
				dragState = 0xd | ((FilterColumn) ((FormulaEvaluator) pivotTable)
						.getPivotSettings().getResolver().getFilterColumns().get(idx)).findIndex() << 16;
				sourceView.setFlags(32);
				return true;
			}
		}
		return false;
	}

	@Override
	public int getDragAction() {
		return 0;
	}

	@Override
	public boolean canDropAt(Point evt, Transferable flavor) {
		return true;
	}

	@Override
	public boolean handleDrop(DropTargetDropEvent evt) {
		return true;
	}

	@Override
	public boolean canDrop(DragDropHandler drag, DragDropHandler drop) {
		return true;
	}

	@Override
	public boolean isDragging() {
		return true;
	}

	@Override
	public boolean acceptDrop(DropTargetDropEvent evt) {
		// A non-null answer from DndManager.handle(9, ...) accepts the drop outright; otherwise
		// the base class decides.
		if (DndManager.handle(9, evt, null) != null) {
			return true;
		}
		return super.acceptDrop(evt);
	}

	@Override
	public boolean importItem(int dropAction, Object item, DropTargetDropEvent evt) {
		return false;
	}

	@Override
	public void dragEnter(DropTargetDragEvent evt) {
		// Re-entering the view while view flag 0x20 is set clears the outside bit, so the next
		// update hit-tests again.
		if (sourceComponent == sourceView && (sourceView.getFlags() & 0x20) != 0) {
			dragState &= ~8;
		}
	}

	@Override
	public void dragExit(DropTargetEvent evt) {
		// 移出透视表视图时标记为在透视表外
		if (sourceComponent == sourceView && (dragState & 1) != 0 && (sourceView.getFlags() & 0x20) != 0) {
			dragState |= 8;
			updateDropCursor(0, 0, dragState);
		}
	}

	private PivotListController getDropDelegate() {
		if (dropDelegate == null) {
			dropDelegate = new PivotListController(sourceView, sourceView, pivotTable, pivotModel);
		}
		return dropDelegate;
	}

	/**
	 * @return 目标框ID
	 */
	private int getDropTargetType() {
		// Reads the shared PivotListController.dragFlags: 0 gives 0, bit 1 gives 2, otherwise 1 if
		// this source has focus or -1 if not; dragOver forwards only positive results.
		int flags = PivotListController.dragFlags;
		if (flags != 0) {
			return (flags & 1) != 0 ? 2 : DndManager.getFocusOwner() == sourceComponent ? 1 : -1;
		}
		return 0;
	}

	@Override
	public void dragOver(DropTargetDragEvent evt) {
		if (getDropTargetType() > 0) {
			getDropDelegate().dragOver(evt);
		}
	}

	/**
	 * From a list only the hint is refreshed, without coordinates; in the view, with flag 0x20, a
	 * field drag hit-tests at the point and a header move updates the indicator line.
	 */
	public void onDragMove(Point point) {
		int state = dragState;
		if (state == 0) {
			return;
		}
		if (sourceComponent != sourceView) {
			if ((state & 1) != 0) {
				updateDropCursor(0, 0, state);
			}
		} else if ((sourceView.getFlags() & 0x20) != 0) {
			if ((state & 1) != 0) {
				updateDropCursor(point.x, point.y, state);
			} else {
				moveField(point, false);
			}
		}
	}

	@Override
	public void onDragEnd(DragSourceDropEvent evt) {
		int state = dragState;
		// A field drag that dispatch case 11 marked with 0x10 is placed at end of drag.
		if ((state & 1) != 0 && (state & 0x10) != 0) {
			updateDropCursor(0, 0, 0x20 | state);
		}
		sourceView.setFlags(-33);
		sourceView.setFlags(-17);
		if (sourceComponent instanceof CheckableMenuList) {
			CheckableMenuList view = ((CheckableMenuList) sourceComponent);
			// 非有效拖放时，需要清除选择
			if (view.getIndicatorValue() == 0) {
				view.clearSelection();
			}
		}

		// Resets the shared drag state so the next drag, from any handler, starts clean.
		dragState = 0;
		layoutSizes = null;
		lastRow = 0;
		dragCursor = null;
		SheetInteractions.updateCursorAndStatus(sourceView.getAppContext(), null, -1);
		SheetInteractions.showPanel(null, 0, 0, 0, 0, 0);

		super.onDragEnd(evt);
	}

	/**
	 * 在行列标题上开始拖动时, 记录布局尺寸
	 */
	public boolean prepareDrag(CellRange rng) {
		// Accepts only a range whose start resolves to part 2 or 3 (row or column headers, going
		// by the bounds used below) with bits 0x50 clear, and whose far end resolves to the same
		// part.
		SheetModel2 sheet = sourceView.getEditTarget();
		int row = rng.getStartRow();
		int column = rng.getStartColumn();
		FormulaEvaluator table = SheetInteractions.findPivot(sheet, row, column);
		if (table != null) {
			table.getTotalBounds();
			int state = SheetInteractions.resolvePart(table, row, column, 6);
			int q = state & 0x0f;
			if ((q == 2 || q == 3) && (state & 0x50) == 0) {
				// A row-header range extends down its rows in one column, and a column-header
				// range extends across its columns in one row.
				int endRow = q == 2 ? rng.getEndRow() : row;
				int endColumn = q == 2 ? column : rng.getEndColumn();
				if (SheetInteractions.resolvePart(table, endRow, endColumn, 0) == q) {
					CellRange range = table.getTotalBounds();
					int x0;
					int[] data;
					if (q == 2) {
						CellRange fr = table.getRowHeaderBounds();
						// Row positions start one past the header's first row, while column
						// positions do not. The first argument packs the part from state>>8 in the
						// low bits and the header extent in bits 16 and up; for example, header
						// columns 2 to 4 give extent 3.
						x0 = range.getStartRow() + fr.getStartRow() + 1;
						data = table.computeDropIndexes(state >> 8 | fr.getEndRow() - fr.getStartRow() << 16,
								row - x0, endRow - x0, q);
					} else {
						CellRange fr = table.getColumnHeaderBounds();
						x0 = range.getStartColumn() + fr.getStartColumn();
						data = table.computeDropIndexes(
								state >> 8 | fr.getEndColumn() - fr.getStartColumn() + 1 << 16,
								column - x0, endColumn - x0, q);
					}
					if (data == null) {
						return false;
					}
					// 由相对坐标换为绝对坐标
					data[1] += x0;
					// 2 marks a row move; 6 is 2|4, a column move.
					dragState = q == 2 ? 2 : 6;
					pivotTable = table;
					sourceView.setFlags(32);
					layoutSizes = data;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 更新拖放提示和光标; flags含0x20时在鼠标所在的目标放下字段
	 * 
	 * @param evtX
	 * @param evtY
	 * @param flags
	 */
	public void updateDropCursor(int evtX, int evtY, int flags) {
		int result = 0;
		// After the shift, the low nibble of target is the field's area and the field index sits
		// in bits 8 and up, matching the dragState layout.
		int target = flags >> 8;
		int kind = target & 0xf;
		boolean isOriginRow = kind == 0;
		// A list-origin field that is outside the table, or marked 0x10, is not placed when
		// committing.
		if (isOriginRow && (flags & 0x20) != 0 && (flags & 0x18) != 0) {
			return;
		}
		int border = 0;
		FormulaEvaluator table = null;
		// The table is resolved only when placing the field or when neither bit 8 nor bit 0x10 is
		// set; list-origin fields take their table, model and view from activeHandler.
		if ((flags & 0x20) != 0 || (flags & 0x18) == 0) {
			if (isOriginRow) {
				table = activeHandler.pivotTable;
				pivotModel = activeHandler.pivotModel;
				sourceView = activeHandler.sourceView;
			} else {
				table = pivotTable;
			}
		}
		boolean insideLinked = true;
		if (sourceComponent instanceof SheetView) {
			// In the view, an inactive or locked model disables both the hit test and the hint.
			if (pivotModel != null && (!pivotModel.isActive() || PivotLock.isLocked(pivotModel))) {
				insideLinked = false;
			}
		}
		if (table != null && insideLinked) {
			switch (kind) {
			case 2:
			case 3:
				// A row or column field whose resolver index is -2 gets bit 0x40, the same -2 test
				// that moveField uses to reorder the series list.
				if (((FormulaEvaluator) table).getPivotSettings().getResolver().setType(target).findIndex() == -2) {
					target |= 0x40;
				}
				break;
			case 4:
			case 5:
			case 6:
				// Parts 4 to 6 become negative kinds: 4 gives -12, 5 gives -11 and 6 gives -10.
				// They also get 0x40, which blocks drops into data areas and row/column areas.
				kind |= 0xfffffff0;
				target |= 0x40;
				break;
			default:
				break;
			}
			if ((flags & 8) == 0) {
				// The packed hit holds the row in the upper 32 bits, the column in the low 16 and
				// a state word in bits 16 and up, whose bits 6-7 give the border.
				long hit = HitTester.locate(sourceView, evtX, evtY, 0);
				int hitRow = (int) (hit >> 32);
				short hitColumn = (short) hit;
				int hitState = (int) hit >> 16;
				border = hitState >> 6 & 3;
				((FormulaEvaluator) table).refresh();
				// The drop result carries the area in its low nibble, 0x20 as a flag, and the
				// field position in bits 8 and up.
				result = PivotHitResolver.resolveDrop(table, hitRow, hitColumn, hitState | target << 16 | 1 | 2 | 8);
				if (needsRefresh) {
					int x = 0;
					JComponent source = DndManager.getActiveComponent();
					if (source instanceof CheckableMenuList) {
						x = ((CheckableMenuList) source).getIndicatorValue();
					}
					// For example, list indicator 2 with three row items gives 0x20|2|3<<8 =
					// 0x322, which appends the field after the existing row fields.
					result = 0x20 | x | getItemCount(x, table) << 8;
					needsRefresh = false;
				}
			}
		}

		if ((flags & 0x20) != 0) {
			int dropKind = result & 0xf;
			// Gives up unless the result has 0x20 or no area at all.
			if ((result & 0x20) == 0 && dropKind != 0) {
				return;
			}
			int field = result >> 8;
			// Data areas ignore position (field -1); fields carrying 0x40 are refused, and
			// list-origin fields go back to their original target and kind 0.
			if (dropKind == 4 || dropKind == 5) {
				if ((target & 0x40) != 0) {
					restoreFocus();
					return;
				}
				if (isOriginRow) {
					target = flags >> 8;
					kind = 0;
				}
				field = -1;
			}
			// A negative kind cannot go into row or column areas; anywhere else it is placed as
			// kind 4.
			if (kind < 0) {
				if (dropKind == 2 || dropKind == 3) {
					restoreFocus();
					return;
				}
				kind = 4;
			}
			// Works out which list's popup decides selectionActive, and hides that list's
			// indicator.
			if (sourceComponent instanceof CheckableMenuList) {
				if (DndManager.getActiveComponent() instanceof CheckableMenuList) {
					movedInPanel = true;
					field = PivotListController.currentDropIndex();
				}
				CheckableMenuList view = ((CheckableMenuList) sourceComponent);
				selectionActive = view.getPopupVisible();
				view.hideIndicator();
			} else if (sourceComponent instanceof SheetView) {
				JComponent source = DndManager.getActiveComponent();
				if (source instanceof CheckableMenuList) {
					CheckableMenuList menuList = ((CheckableMenuList) source);
					selectionActive = menuList.getPopupVisible();
					menuList.hideIndicator();
				} else {
					JComponent focusOwner = DndManager.getFocusOwner();
					if (focusOwner instanceof CheckableMenuList) {
						CheckableMenuList menuList = ((CheckableMenuList) focusOwner);
						selectionActive = menuList.getPopupVisible();
						menuList.hideIndicator();
					}
				}
			}
			// Fields marked 0x20 are placed as kind 4 through placeField; others go through
			// setItemState with their own kind.
			if ((target & 0x20) != 0) {
				if (selectionActive) {
					table.placeField(4, target >> 8, dropKind, field);
					((FormulaEvaluator) table).getHandler().attach(sourceView);
				} else if (movedInPanel) {
					// 更改源透视列表
					pivotModel.moveFieldTo(4, target >> 8, dropKind, field);
				}
			} else if (selectionActive) {
				((FormulaEvaluator) table).setItemState(kind, target >> 8, dropKind, field, true, true);
				((FormulaEvaluator) table).getHandler().attach(sourceView);
			} else if (movedInPanel) {
				// 更改源透视列表
				pivotModel.moveFieldTo(kind, target >> 8, dropKind, field);
			}

			// When the live table was not edited, a message appears if the field also did not land
			// in a list, and the auto-filter display is refreshed from the model.
			if (!selectionActive) {
				if (!movedInPanel && dropKind != 0) {
					MessageBox.show("w11913");
				}
				AutoFilterHelper.refresh(table.getSheetModel().getBinder().getDocumentSettings(), pivotModel);
			}
			restoreFocus();
			return;
		}
		String hint = null;
		int cursorType = -1;
		boolean insert = false;
		if (table != null && insideLinked) {
			int x = 0;
			hint = "通过鼠标拖放来透视或重排字段";
			if (sourceComponent instanceof CheckableMenuList) {
				x = ((CheckableMenuList) sourceComponent).getIndicatorValue();
			}
			// A visible list indicator overrides the area from the hit result.
			switch (x == 0 ? result & 0xf : x) {
			case 1:
				insert = true;
				if (kind != 1) {
					hint = "拖放以将此字段置于页轴";
				} else if ((result & 0x20) != 0) {
					hint = "拖放以移动页字段";
				}
				cursorType = 1;
				break;
			case 2:
				if (kind < 0) {
					break;
				}
				insert = true;
				if (kind != 2) {
					hint = "拖放以将此字段置于行轴";
				} else if ((result & 0x20) != 0) {
					hint = "拖放以重排行轴的顺序";
				}
				cursorType = 2;
				break;
			case 3:
				if (kind < 0) {
					break;
				}
				insert = true;
				if (kind != 3) {
					hint = "拖放以将此字段置于列轴";
				} else if ((result & 0x20) != 0) {
					hint = "拖放以重排列轴的顺序";
				}
				cursorType = 3;
				break;
			case 4:
			case 5:
				// Kind -10 (part 6) gets no data-field hint, so it falls back to the defaults
				// below.
				if (kind == -10) {
					break;
				}
				insert = true;
				hint = "拖放以将此字段设为数据字段";
				cursorType = 4;
				break;
			default:
				hint = null;
				break;
			}
		}
		// With no area hint, a list-origin field is told to drag onto the table; a table field is
		// told to drag out to remove, with cursor 6.
		if (hint == null) {
			if (isOriginRow) {
				hint = "将按钮拖动到数据透视表";
			} else {
				hint = "要从数据透视表中删除此字段，请将其拖出数据透视表";
				cursorType = 6;
			}
		}
		if (cursorType < 0) {
			cursorType = 5;
		}
		// 在源框和区域框间拖动时不显示区域
		JComponent focusOwner = DndManager.getFocusOwner();
		JComponent source = DndManager.getActiveComponent();
		// The area panel is hidden while dragging between the source list and an area list.
		if (!(focusOwner instanceof CheckableMenuList) || source != null && !(source instanceof CheckableMenuList)) {
			SheetInteractions.showPanel(insert ? sourceView : null, -1, 0, 0, 0, border);
		}
		Cursor cursor = SheetInteractions.updateCursorAndStatus(sourceView.getAppContext(), hint, cursorType);
		// Keeps the last real cursor for dispatch to hand out.
		if (cursor != null) {
			dragCursor = cursor;
		}
	}

	/**
	 * Areas 1 to 4 map to page, row, column and data items; any other value gives -1.
	 */
	private int getItemCount(int active, FormulaEvaluator table) {
		int iCount = -1;
		switch (active) {
		case 1:
			iCount = ((FormulaEvaluator) table).getPivotSettings().getPageItems().size();
			break;
		case 2:
			iCount = ((FormulaEvaluator) table).getPivotSettings().getRowItems().size();
			break;
		case 3:
			iCount = ((FormulaEvaluator) table).getPivotSettings().getColumnItems().size();
			break;
		case 4:
			iCount = ((FormulaEvaluator) table).getPivotSettings().getDataItems().size();
			break;
		default:
			break;
		}
		return iCount;
	}

	/**
	 * 移动行列标题
	 * 
	 * @param evt
	 * @param begin
	 *            为true时执行移动, 否则只更新指示线
	 */
	private void moveField(Point evt, boolean begin) {
		// Hit-test mode 0 is used when committing and mode 1 while dragging.
		long addr = sourceView.getSelectionHandler().hitTest(sourceView, evt, begin ? 0 : 1);
		int state = (int) addr >> 16;
		int columnDrag = dragState & 4;
		// For column moves the axes swap, so row is always the position along the direction of the
		// move.
		int row = columnDrag == 0 ? (int) (addr >> 32) : (short) addr;
		int col = columnDrag != 0 ? (int) (addr >> 32) : (short) addr;
		int curRow = row;
		int curCol = col;
		int[] sizes = layoutSizes;
		int xl = sizes[1];
		int nextCol = col + 1;
		int headerIndex = sizes[9];
		int target = sizes[10];
		boolean inset = false;
		int span = 0;
		// Walks the item extents from xl to find the slot. Past an item's midpoint the target
		// moves after it; at the exact midpoint, state bit 0x200 (rows) or 0x100 (columns)
		// decides. For example, an extent of 4 with le 3 advances xl by 4 and increments target.
		if (headerIndex <= 0) {
			int off = 0;
			int le = row - xl;
			// In compact form with one column field and no row or page fields, and with the view
			// position inside the style range, the inset mode walks only the first extent, forward
			// and back.
			if (pivotTable.getPivotSettings().getRowItems().size() == 0
					&& pivotTable.getPivotSettings().getColumnItems().size() == 1
					&& pivotTable.getPivotSettings().isCompactForm()
					&& pivotTable.getPivotSettings().getPageItems().size() == 0
					&& pivotTable.getPivotStyle().containsRange((CellRange) sourceView.getPosition().get(0))) {
				inset = true;
				span = pivotTable.getPivotStyle().getEnd() - pivotTable.getPivotStyle().getStart();
				while (le >= 0) {
					int imf = sizes[off * 2 + 11];
					if (le >= imf) {
						le -= imf;
						xl += imf;
						continue;
					}
					int ic = imf >> 1;
					if (le > ic || le == ic && (columnDrag == 0 && (state & 0x200) != 0
							|| columnDrag != 0 && (state & 0x100) != 0)) {
						xl += imf;
						target++;
					}
					break;
				}
				while (le < 0) {
					int imf = sizes[off * 2 + 11];
					if (le < imf && le <= imf >> 1) {
						target--;
					}
					le += imf;
					xl -= imf;
				}
			}
			// Past the last of the sizes[5] entries, the target is one beyond the last index.
			while (le >= 0 && !inset) {
				if (off >= sizes[5]) {
					target++;
					break;
				}
				target = sizes[off * 2 + 10];
				int imf = sizes[off * 2 + 11];
				if (le < imf) {
					int ic = imf >> 1;
					if (le <= ic && (le != ic || (columnDrag != 0 || (state & 0x200) == 0)
							&& (columnDrag == 0 || (state & 0x100) == 0))) {
						break;
					}
					xl += imf;
					target++;
					break;
				}
				le -= imf;
				xl += imf;
				off++;
			}
		} else {
			// With a positive headerIndex, positions are single cells after an offset of sizes[6],
			// clamped to headerIndex; committing such a move is refused below.
			xl += sizes[6];
			int le = row - xl;
			if (le >= 0) {
				if (le >= headerIndex) {
					le = headerIndex;
				} else if (columnDrag == 0 && (state & 0x200) != 0 || columnDrag != 0 && (state & 0x100) != 0) {
					le++;
				}
				xl += le;
			}
		}
		FormulaEvaluator table = pivotTable;
		int l = sizes[0];
		if (begin) {
			if (headerIndex > 0) {
				MessageBox.show("w10935");
				return;
			}
			// The moved block is start up to end, with end exclusive.
			int start = sizes[2];
			int end = sizes[3] + 1;
			PivotModel model = ((FormulaEvaluator) table).getPivotSettings();
			Object column = model.getFieldStore().getCell(l << 8 | (columnDrag == 0 ? 2 : 3));
			CompoundEdit compound = null;
			boolean usePlural = column instanceof FilterColumn && ((FilterColumn) column).findIndex() == -2;
			PivotModel copyModel;
			// Ordinary fields are refused when the sheet is protected, the field is sorted or the
			// cache is sorted; a target inside the block is a no-op.
			if (!(column instanceof Series) && !usePlural) {
				FilterColumn filterColumn = (FilterColumn) column;
				if (AutoFilterHelper.isProtected(sourceView.getAppContext())) {
					MessageBox.show("w10941");
					return;
				}
				if (filterColumn.getSortOrder() != 0) {
					MessageBox.show("w10938");
					return;
				}
				if (table != null && table.getPivotSettings() != null
						&& table.getPivotSettings().getCache().isSorted()) {
					MessageBox.show("w12021");
					return;
				}
				if (target <= end && target >= start) {
					return;
				}
				int iByIndex = filterColumn.findIndex();
				Vector groups = filterColumn.getOwner().getItemsOf();
				compound = new CompoundEdit();
				Vector v = new Vector<>();
				if (groups != null) {
					for (int i = 0; i < groups.size(); i++) {
						v.add(((Binding) groups.get(i)).getName());
					}
				}
				if (!v.isEmpty()) {
					compound.add(new ViewEdit((FormulaEvaluator) table, v));
				}
				if (groups != null) {
					for (int i = 0; i < groups.size(); i++) {
						Vector records = ((Binding) groups.get(i)).getRecords().getRecordList();
						if (records != null) {
							for (int j = 0; j < records.size(); j++) {
								RecordItem record = (RecordItem) records.get(j);
								int iValueIndex = record.getValue();
								int[] data = record.getRanges();
								// 同步绑定中记录的位置
								if (iValueIndex == iByIndex && data != null) {
									for (int idx = 0; idx < data.length; idx++) {
										if (target > start) {
											if (data[idx] == start) {
												data[idx] = target - 1;
											} else if (data[idx] > start && data[idx] < target) {
												data[idx]--;
											}
										} else if (data[idx] == start) {
											data[idx] = target;
										} else if (data[idx] < start && data[idx] >= target) {
											data[idx]++;
										}
									}
								}
							}
						}
					}
				}
				// Rotates items in a copied view. For example, [a,b,c,d,e] with start 1, end 3 and
				// target 4 becomes [a,d,b,c,e].
				copyModel = model.copyView();
				FilterColumn copyColumn = copyModel.getFieldStore().getColumn(filterColumn.findIndex());
				FieldItem[] temp = copyColumn.getItemArray();
				int count = end - start;
				Object copy = temp.clone();
				if (target < start) {
					System.arraycopy(copy, start, temp, target, count);
					System.arraycopy(copy, target, temp, target + count, start - target);
				} else {
					System.arraycopy(copy, end, temp, start, target - end);
					System.arraycopy(copy, start, temp, target - count, count);
				}
				copyColumn.setItemArray(temp);
			} else {
				if (target <= end && target >= start) {
					return;
				}
				copyModel = model.copyView();
				Vector vec = copyModel.getFieldStore().getSeriesList();
				// Fields with index -2 rotate the series list the same way; a single series is
				// removed and reinserted, and is appended when the target is at or beyond the last
				// index.
				if (usePlural) {
					int count = end - start;
					Object[] temp = vec.toArray();
					Object copy = temp.clone();
					if (target < start) {
						System.arraycopy(copy, start, temp, target, count);
						System.arraycopy(copy, target, temp, target + count, start - target);
					} else {
						System.arraycopy(copy, end, temp, start, target - end);
						System.arraycopy(copy, start, temp, target - count, count);
					}
					vec.clear();
					for (int c = 0; c < temp.length; c++) {
						vec.add(c, (Series) temp[c]);
					}
				} else {
					Series series = (Series) vec.remove(start);
					if (target >= vec.size() - 1) {
						vec.add(series);
					} else {
						vec.add(target, series);
					}
				}
			}
			((FormulaEvaluator) table).setShowGrid(false);
			((FormulaEvaluator) table).paintCells(sourceView.getEditTarget(), copyModel, null, true, false,
					compound, -1);
			((FormulaEvaluator) table).setShowGrid(true);
			if (compound != null) {
				compound.end();
			}
			return;
		}
		// 拖动过程中更新指示线
		CellRange source = table.getTotalBounds();
		// Bits 6-7 of the hit state choose the indicator edge; 0x10 is added below when the line
		// must be redrawn.
		int xc = state >> 6 & 0x03;
		SelectionHandler selectionHandler = sourceView.getSelectionHandler();
		boolean locked = AutoFilterHelper.isProtected(sourceView.getAppContext());
		if (columnDrag == 0) {
			boolean linked = false;
			if (table != null && table.getPivotSettings() != null) {
				PivotSettings settings = table.getPivotSettings();
				linked = settings.isDateGrouped() && !settings.isAutoFit();
			}
			// The row indicator spans from j to k; a date-grouped pivot that is not auto-fit
			// starts it at the table's first column.
			int j = source.getStartColumn() + (linked ? 0 : l);
			int k = table.getDataBounds().getEndColumn() + source.getStartColumn();
			// With bit 0x200 clear, the line is drawn on the row above.
			if ((state & 0x200) == 0 && curRow > 0) {
				curRow--;
			}
			// Redraws only when the position changes; a protected sheet just refreshes the
			// selection.
			if (lastRow != curRow && !locked) {
				xc |= 0x10;
				lastRow = curRow;
				sourceView.getSelectionHandler().updateRange(xc, xl, j, -1, k);
				sourceView.getSelectionHandler().updateRangeEdge(xc & 0x03, curRow, j, curRow, k);
			}
			if (locked) {
				selectionHandler.refreshSelection(sourceView);
			} else {
				SheetInteractions.showPanel(sourceView, j, xl, k, -1, xc);
			}
		} else {
			int j = source.getStartRow() + l + 1;
			int k = table.getDataBounds().getEndRow() + source.getStartRow();
			if ((state & 0x100) == 0 && curRow > 0) {
				curRow--;
				curCol--;
			}
			if ((lastRow != curRow || lastColumn != curCol) && !locked) {
				xc |= 0x10;
				lastRow = curRow;
				lastColumn = curCol;
				if (columnDrag == 4) {
					if (inset) {
						int c = nextCol - 1;
						int r = nextCol;
						// In inset mode, reaching the last column k wraps the indicator back to
						// j-1 through k.
						if (c == k) {
							c = j - 1;
							r = k;
						}
						sourceView.getSelectionHandler().updateRange(xc, c, xl, r, -1);
					} else {
						sourceView.getSelectionHandler().updateRange(xc, j, curRow, k, curRow);
					}
				} else {
					sourceView.getSelectionHandler().updateRange(xc, xl, j, -1, k);
				}
				if (inset) {
					sourceView.getSelectionHandler().updateRangeEdge(xc & 0x03,
							columnDrag == 4 ? nextCol - 1 : nextCol, curRow, nextCol, curRow);
				} else {
					sourceView.getSelectionHandler().updateRangeEdge(xc & 0x03,
							columnDrag == 4 ? j - 1 : j, curRow, k, curRow);
				}
			}
			if (locked) {
				selectionHandler.refreshSelection(sourceView);
			} else if (inset && !SheetInteractions.hitTestShape(table, nextCol - 1, curRow)) {
				if ((state & 0x100) == 0) {
					SheetInteractions.showPanel(sourceView, xl, columnDrag == 4 ? nextCol - 1 : nextCol, -1,
							nextCol, xc);
				} else {
					SheetInteractions.showPanel(sourceView, curRow, columnDrag == 4 ? nextCol - 1 : nextCol,
							curRow + span, -1, xc);
				}
			} else {
				SheetInteractions.showPanel(sourceView, xl, columnDrag == 4 ? j - 1 : j, -1, k, xc);
			}
		}
	}

	private void restoreFocus() {
		JComponent source = DndManager.getActiveComponent();
		if (source instanceof CheckableMenuList) {
			CheckableMenuList menuList = ((CheckableMenuList) source);
			// Acts only when the active list shows an indicator; it is hidden and focus goes back
			// to the view.
			if (menuList.getIndicatorValue() != 0) {
				menuList.hideIndicator();
				if (sourceView != null) {
					// 还原焦点到源视表
					sourceView.requestFocus();
				}
			}
		}
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public void setDragPoint(Point point) {

	}

	@Override
	public Insets getDragInsets() {

		return new Insets(0, 0, 0, 0);
	}

	@Override
	public void clearDrag() {
	}

	@Override
	public void clearState() {
		sourceView = null;
		pivotTable = null;
		pivotModel = null;
		sourceComponent = null;
		if (dropDelegate != null) {
			dropDelegate.clearState();
			dropDelegate = null;
		}
		// activeHandler is cleared before the recursive call, so the list handler clears itself
		// once and the call does not loop back.
		if (activeHandler != null) {
			PivotFieldDragHandler handler = activeHandler;
			activeHandler = null;
			if (handler != this) {
				handler.clearState();
			}
		}
	}

	@Override
	public Rectangle getDragBounds() {
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	public void resetDrag() {

	}

	@Override
	public void setDragAction(int action) {
	}

	@Override
	public Object dispatch(int dispatchType, Object dragDrop, Object param3) {
		int state = dragState;
		// Case 0 moves the header indicator, 9 returns the cursor, and 10 places a dropped field
		// that is outside the table or came from a PivotListController. Case 11 sets 0x10 and
		// refreshes the hint without coordinates, 13 clears 0x10, and 14 follows the given point.
		switch ((byte) dispatchType) {
		case 0:
			if ((state & 2) != 0) {
				moveField((Point) param3, false);
				return this;
			}
			return null;
		case 9:
			return dragCursor;
		case 10:
			if (dragDrop instanceof PivotListController) {
				needsRefresh = true;
			}
			if ((state & 8) == 0 && !needsRefresh) {
				return null;
			}
			updateDropCursor(0, 0, 0x20 | state);
			return this;
		case 11: {
			int newState;
			dragState = newState = state | 0x10;
			updateDropCursor(0, 0, newState);
			return dragCursor;
		}
		case 13:
			dragState = state & ~0x10;
			return null;
		case 14: {
			Point evt = (Point) param3;
			if ((state & 2) != 0) {
				moveField(evt, false);
				return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
			}
			updateDropCursor(evt.x, evt.y, state);
			return dragCursor;
		}
		default:
			return null;
		}
	}

}
