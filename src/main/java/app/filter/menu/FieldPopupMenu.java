/*
 * Shows a context menu for one field of a pivot-style field layout. When the focused area is 0 it
 * lists four add-to-area commands; for areas 1 to 4 it lists reorder, move-to-area, delete and
 * settings commands. The constructor reads the area, editing mode and collaborators, builds the
 * items, then enables or disables them against the current selection and list size.
 * actionPerformed sends each command to the sheet or to the pivot controller, chosen by
 * directMode, then dismisses the menu, which refreshes the owning list and releases the items.
 */
package app.filter.menu;

import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.interfaces.spreadsheet.MainFrame;
import emo.system.ImageLoader;

import app.pivot.FormulaEvaluator;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.Ref;
import app.sheet.filter2.Series;
import app.menu.list.CheckableMenuList;
import app.sheet.pivot.rule.PivotController;
import app.filter.ui.CellFlags;
import app.pivot.style2.AutoFilterHelper;
import app.pivot.style2.SelectionOwner;
import app.sheet.view.SheetView;

import metrics.menu.MenuSizes;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class FieldPopupMenu extends EButtonMenu
		implements ActionListener {

	private static final long serialVersionUID = 14587121212L;

	/**
	 * The list whose row opened the menu; dismissal sets it to null, so a later dismiss call skips
	 * refreshing it.
	 */
	private SelectionOwner table;

	private EMenuItem moveUpItem;
	private EMenuItem moveDownItem;

	private EMenuItem moveToStartItem;
	private EMenuItem moveToEndItem;

	private EMenuItem moveToFilterItem;
	private EMenuItem moveToRowLabelItem;
	private EMenuItem moveToColumnLabelItem;
	private EMenuItem moveToValueItem;

	// 删除字段
	private EMenuItem deleteFieldItem;

	// 设置
	private EMenuItem settingsItem;

	// 添加到报表筛选
	private EMenuItem addToFilterItem;
	// 添加到行标签
	private EMenuItem addToRowLabelItem;
	// 添加到列标签
	private EMenuItem addToColumnLabelItem;
	// 添加到数值
	private EMenuItem addToValueItem;

	/**
	 * Focused area taken from the owning list: 0 builds the add menu, and 1 to 4 match filter, row
	 * label, column label and value, the same numbers passed as move targets.
	 */
	private int area;
	private MainFrame sheet;

	/**
	 * Row in the owning list, or in area 0 possibly the field's level; every move and the settings
	 * dialogs use this value, set once in updateItemStates.
	 */
	private int selectedIndex;

	private SheetView pivotModel;

	private PivotController pivotController;

	/**
	 * Taken from isEditing at construction; true sends changes to the sheet and refreshes its
	 * view, false sends them to the pivot controller and then updates the auto-filter.
	 */
	private boolean directMode;

	public FieldPopupMenu(SelectionOwner table, MainFrame sheet,
			PivotController comp) {
		super("", Integer.valueOf(0), 0x89, 0, 65536);
		exFlag |= 8;
		enableEvents(AWTEvent.FOCUS_EVENT_MASK);

		this.table = table;
		pivotModel = (SheetView) sheet.getMainControl().getActiveBook()
				.getActiveSheet().getSheetView();
		this.sheet = sheet;

		area = table.getFocusIndex();
		pivotController = comp;
		directMode = table.isEditing();

		setActionListener(this);

		// The items must exist before updateItemStates runs, because it enables and disables them.
		createItems();

		updateItemStates();

		// Area 0 uses the add-menu size; other areas use the move-menu width and pick the height
		// by the extendedMenu flag.
		setPreferredSize(new Dimension(area == 0 ? MenuSizes.addMenuWidth
				: MenuSizes.moveMenuWidth, area == 0 ? MenuSizes.addMenuHeight
				: pivotModel.getAppContext().extendedMenu ? MenuSizes.extendedMoveMenuHeight
						: MenuSizes.moveMenuHeight));
	}

	private void updateItemStates() {
		selectedIndex = table.getSelectedIndex();
		// In area 0 a checkable list with fewer rows than the layout has fields is a filtered
		// view, so the row is replaced by the level stored in that row's CellFlags element.
		if (table instanceof CheckableMenuList && area == 0
				&& table.getModel().getSize() != sheet.getLayout()
						.getAllFields().size()) {
			selectedIndex = ((CellFlags) table.getModel()
					.getElementAt(selectedIndex)).getLevel();
		}

		// Only the move menu has these items; they start enabled and the rules below switch some
		// of them off.
		if (moveToRowLabelItem != null && moveToColumnLabelItem != null
				&& moveToValueItem != null && moveToFilterItem != null) {
			moveToRowLabelItem.setEnabled(true);
			moveToColumnLabelItem.setEnabled(true);
			moveToValueItem.setEnabled(true);
			moveToFilterItem.setEnabled(true);
		}

		if (area == 0) {
			addToFilterItem.setEnabled(true);
			addToRowLabelItem.setEnabled(true);
			addToColumnLabelItem.setEnabled(true);
			addToValueItem.setEnabled(true);
		} else {
			// Packs the area into the low eight bits and the row above them: area 2 and row 3 give
			// 2 | 768 = 770.
			int key = area | selectedIndex << 8;
			FilterColumn column = pivotController.getField(key);
			// A field whose findIndex is -2 gets the filter and value moves and the settings item
			// disabled.
			if (column != null && column.findIndex() == -2) {
				moveToFilterItem.setEnabled(false);
				moveToValueItem.setEnabled(false);
				settingsItem.setEnabled(false);
			}
			// 如果已经在针对区域的字段，则禁用相应移动到该区域的项
			switch (area) {
			case 1:
				moveToFilterItem.setEnabled(false);
				break;

			case 2:
				moveToRowLabelItem.setEnabled(false);
				break;

			case 3:
				moveToColumnLabelItem.setEnabled(false);
				break;

			case 4:
				moveToValueItem.setEnabled(false);
				settingsItem.setText("值字段设置(N)..."); //$NON-NLS-1$
				break;
			}
			// Reorder limits: with size 3, row 0 turns off Up and Start, row 2 turns off Down and
			// End, and a list of one row turns off all four.
			int size = table.getModel().getSize();
			if (size <= 1) {
				moveUpItem.setEnabled(false);
				moveDownItem.setEnabled(false);
				moveToStartItem.setEnabled(false);
				moveToEndItem.setEnabled(false);
			} else if (selectedIndex == 0) {
				moveUpItem.setEnabled(false);
				moveToStartItem.setEnabled(false);
			} else if (selectedIndex + 1 == size) {
				moveDownItem.setEnabled(false);
				moveToEndItem.setEnabled(false);
			}
		}

		// Runs after the area rules, so outside direct mode the settings item stays off whatever
		// those rules left.
		if (!directMode && settingsItem != null) {
			settingsItem.setEnabled(false);
		}
	}

	private void createItems() {
		// Entries 0 to 3 serve both the add and move items for filter, row, column and value;
		// entry 4 is for delete and entry 5 for settings.
		ImageIcon[] icons = { ImageLoader.getCachedIcon(6227, true), ImageLoader.getCachedIcon(6229, true),
				ImageLoader.getCachedIcon(6228, true), ImageLoader.getCachedIcon(6230, true),
				ImageLoader.getCachedIcon(6207, true), ImageLoader.getCachedIcon(632, true) };

		if (area == 0) {
			addToFilterItem = EMenuItem.create("添加到报表筛选", icons[0], 0, 0); //$NON-NLS-1$
			addToFilterItem.addActionListener(this);
			add(addToFilterItem);
			addToRowLabelItem = EMenuItem.create("添加到行标签", icons[1], 0, 0); //$NON-NLS-1$
			addToRowLabelItem.addActionListener(this);
			add(addToRowLabelItem);
			addToColumnLabelItem = EMenuItem.create("添加到列标签", icons[2], 0, 0); //$NON-NLS-1$
			addToColumnLabelItem.addActionListener(this);
			add(addToColumnLabelItem);
			addToValueItem = EMenuItem.create("添加到值", icons[3], 0, 0); //$NON-NLS-1$
			addToValueItem.addActionListener(this);
			add(addToValueItem);
		} else {
			moveUpItem = EMenuItem.create("上移(U)", 'U', 0, this); //$NON-NLS-1$
			moveDownItem = EMenuItem.create("下移(D)", 'D', 0, this); //$NON-NLS-1$
			moveToStartItem = EMenuItem.create("移至开头(G)", 'G', 0, this); //$NON-NLS-1$
			moveToEndItem = EMenuItem.create("移至结尾(E)", 'E', 0, this); //$NON-NLS-1$

			add(moveUpItem);
			add(moveDownItem);
			add(moveToStartItem);
			add(moveToEndItem);
			addSeparator();

			moveToFilterItem = EMenuItem.create("移动到报表筛选", icons[0], 0, 0); //$NON-NLS-1$
			moveToFilterItem.addActionListener(this);
			add(moveToFilterItem);
			moveToRowLabelItem = EMenuItem.create("移动到行标签", icons[1], 0, 0); //$NON-NLS-1$
			moveToRowLabelItem.addActionListener(this);
			add(moveToRowLabelItem);
			moveToColumnLabelItem = EMenuItem.create("移动到列标签", icons[2], 0, 0); //$NON-NLS-1$
			moveToColumnLabelItem.addActionListener(this);
			add(moveToColumnLabelItem);
			moveToValueItem = EMenuItem.create("移动到数值", icons[3], 0, 0); //$NON-NLS-1$
			moveToValueItem.addActionListener(this);
			add(moveToValueItem);
			addSeparator();

			deleteFieldItem = EMenuItem.create("删除字段", icons[4], 0, 0); //$NON-NLS-1$
			deleteFieldItem.addActionListener(this);
			add(deleteFieldItem);
			addSeparator();

			settingsItem = EMenuItem.create("字段设置(N)...", 'N', 0, this); //$NON-NLS-1$
			settingsItem.setIcon(icons[5]);
			add(settingsItem);
		}
	}

	@Override
	protected void processKeyEvent(KeyEvent evt) {
		// Every key event is consumed and then still passed to the superclass; a key press (id
		// 401, KEY_PRESSED) of Escape (code 27) dismisses the menu first.
		evt.consume();
		int id = evt.getID();
		int key = evt.getKeyCode();
		if (id == 401 && key == 27) {
			dismiss();
		}
		super.processKeyEvent(evt);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Object object = evt.getSource();
		if (addToColumnLabelItem != null) {
			addToColumnLabelItem.setEnabled(true);
		}
		// An id-0 event from a button menu is handled as a close: if the pointer is over a hit in
		// the owning list nothing changes; otherwise the items are released and the list is reset
		// without calling dismiss.
		if (evt.getID() == 0 && object instanceof EButtonMenu) {
			Point p = table.getMousePosition();
			if (p != null) {
				if (table.hitTest(p.x, p.y)) {
					return;
				}
			}
			releaseItems();
			table.refresh();
			table.setExtendable(false);
			table.clearSelection();
			table = null;
			return;
		}
		// Only the delete branch uses this item index; it stays -1 when sheet is null.
		int selectedItem = -1;
		if (sheet != null) {
			selectedItem = getCurrentItemIndex();
		}
		if (object == moveUpItem) { // 上移
			if (directMode) {
				// Direct mode edits the sheet and then refreshes the view; the controller path
				// does not refresh here.
				sheet.moveField(area, selectedIndex, area, selectedIndex - 1);
				((FormulaEvaluator) sheet).getHandler().refreshView(pivotModel);
			} else {
				pivotController.moveField(area, selectedIndex, area,
						selectedIndex - 1);
			}
			dismiss();
		} else if (object == moveDownItem) { // 下移
			if (directMode) {
				// The target is row + 2, where Move Up uses row - 1, so a field at row 1 is sent
				// to 3; Move to End passes the list size, so targets run from 0 to size.
				sheet.moveField(area, selectedIndex, area, selectedIndex + 2);
				((FormulaEvaluator) sheet).getHandler().refreshView(pivotModel);
			} else {
				pivotController.moveField(area, selectedIndex, area,
						selectedIndex + 2);
			}
			dismiss();
		} else if (object == moveToStartItem) { // 移至开头
			if (directMode) {
				sheet.moveField(area, selectedIndex, area, 0);
				((FormulaEvaluator) sheet).getHandler().refreshView(pivotModel);
			} else {
				pivotController.moveField(area, selectedIndex, area, 0);
			}
			dismiss();
		} else if (object == moveToEndItem) { // 移至末尾
			int toCount = table.getModel().getSize();
			if (directMode) {
				sheet.moveField(area, selectedIndex, area, toCount);
				((FormulaEvaluator) sheet).getHandler().refreshView(pivotModel);
			} else {
				pivotController.moveField(area, selectedIndex, area,
						toCount);
			}
			dismiss();
		} else if (object == moveToFilterItem) { // 移动到报表筛选
			// Moving to another area appends: the target is the current size of that area's list
			// in the sheet's definition, the same lists countItems reads.
			int toCount = ((FormulaEvaluator) sheet).getDefinition()
					.getType().size();
			if (directMode) {
				sheet.moveField(area, selectedIndex, 1, toCount);
				((FormulaEvaluator) sheet).getHandler().refreshView(pivotModel);
			} else {
				pivotController.moveField(area, selectedIndex, 1, toCount);
			}
			dismiss();
		} else if (object == moveToRowLabelItem) { // 移动到行标签
			int toCount = ((FormulaEvaluator) sheet).getDefinition()
					.isLoaded().size();
			if (directMode) {
				sheet.moveField(area, selectedIndex, 2, toCount);
				((FormulaEvaluator) sheet).getHandler().refreshView(pivotModel);
			} else {
				pivotController.moveField(area, selectedIndex, 2, toCount);
			}
			dismiss();
		} else if (object == moveToColumnLabelItem) { // 移动到列标签
			int toCount = ((FormulaEvaluator) sheet).getDefinition()
					.getRightItems().size();
			if (directMode) {
				sheet.moveField(area, selectedIndex, 3, toCount);
				((FormulaEvaluator) sheet).getHandler().refreshView(pivotModel);
			} else {
				pivotController.moveField(area, selectedIndex, 3, toCount);
			}
			dismiss();
		} else if (object == moveToValueItem) { // 移动到数值
			int toCount = ((FormulaEvaluator) sheet).getDefinition()
					.getListEntries().size();
			if (directMode) {
				sheet.moveField(area, selectedIndex, 4, toCount);
				((FormulaEvaluator) sheet).getHandler().refreshView(pivotModel);
			} else {
				pivotController.moveField(area, selectedIndex, 4, toCount);
			}
			dismiss();
		} else if (object == deleteFieldItem) { // 删除字段
			if (directMode) {
				((FormulaEvaluator) sheet).removeField(area, selectedIndex, 0, selectedItem,
						false, true);

				((FormulaEvaluator) sheet).getHandler().refreshView(pivotModel);
			} else {
				// Outside direct mode, deletion is a move to area 0, the add-menu area, with the
				// item index from getCurrentItemIndex as the position.
				pivotController.moveField(area, selectedIndex, 0,
						selectedItem);
			}
			dismiss();
		} else if (object == settingsItem) { // 字段设置
			// Settings does not dismiss the menu. Areas 1 to 3 look the field up in the
			// controller's data model and open the item dialog; area 4 passes the row itself to
			// the value dialog.
			Object items = null;
			CellRangeResolver dataModel = pivotController.getDataModel();
			switch (area) {
			case 1:
				Ref filterInfo = (Ref) dataModel.getType()
				.get(selectedIndex);
				FilterColumn column = filterInfo.getAttr();
				new ItemPropertiesDialog(pivotModel.getAppContext().getFrame(), column,
						pivotController, sheet, false).setVisible(true);
				break;
			case 2:
				column = (FilterColumn) dataModel.isLoaded().get(selectedIndex);
				new ItemPropertiesDialog(pivotModel.getAppContext().getFrame(), column,
						pivotController, sheet, false).setVisible(true);
				break;
			case 3:
				column = (FilterColumn) dataModel.getRightItems()
						.get(selectedIndex);
				new ItemPropertiesDialog(pivotModel.getAppContext().getFrame(), column,
						pivotController, sheet, false).setVisible(true);
				break;
			case 4:
				new ValueFieldDialog(pivotModel.getAppContext().getFrame(), selectedIndex,
						pivotController, sheet).setVisible(true);
				break;
			}
		} else if (object == addToFilterItem) { // 添加到报表筛选
			if (directMode) {
				// Add items append at the end of the target area, as the move items do; these
				// branches do not refresh the view, and in direct mode only the value target uses
				// insertField.
				sheet.moveField(area, selectedIndex, 1, countItems(1));
			} else {
				pivotController.moveField(area, selectedIndex, 1,
						countItems(1));
			}
			dismiss();
		} else if (object == addToRowLabelItem) { // 添加到行标签
			if (directMode) {
				sheet.moveField(area, selectedIndex, 2, countItems(2));
			} else {
				pivotController.moveField(area, selectedIndex, 2,
						countItems(2));
			}
			dismiss();
		} else if (object == addToColumnLabelItem) { // 添加到列标签
			if (directMode) {
				sheet.moveField(area, selectedIndex, 3, countItems(3));
			} else {
				pivotController.moveField(area, selectedIndex, 3,
						countItems(3));
			}
			dismiss();
		} else if (object == addToValueItem) { // 添加到值
			if (directMode) {
				((FormulaEvaluator) sheet).insertField(area, selectedIndex, 4,
						countItems(4), true);
			} else {
				pivotController.moveField(area, selectedIndex, 4,
						countItems(4));
			}
			dismiss();
		}
		// Outside direct mode the auto-filter is updated after every item action, settings
		// included, but not for events whose source is the menu itself.
		if (!directMode && object != this) {
			AutoFilterHelper.update(pivotModel.getAppContext(),
					pivotController);
		}
	}

	/**
	 * The row is read before refresh and passed to handleMouse after it; table is then nulled, so
	 * a second call only releases the items.
	 */
	private void dismiss() {
		if (table != null) {
			int selectedIndex = table.getSelectedIndex();
			table.refresh();
			table.handleMouse(false, null, selectedIndex);
		}
		releaseItems();
		table = null;
	}

	/**
	 * Returns the size of the sheet definition's list for areas 1 to 4, and 0 for any other type.
	 */
	private int countItems(int type) {
		int count = 0;
		switch (type) {
		case 1:
			count = ((FormulaEvaluator) sheet).getDefinition()
					.getType().size();
			break;
		case 2:
			count = ((FormulaEvaluator) sheet).getDefinition()
					.isLoaded().size();
			break;
		case 3:
			count = ((FormulaEvaluator) sheet).getDefinition()
					.getRightItems().size();
			break;
		case 4:
			count = ((FormulaEvaluator) sheet).getDefinition()
					.getListEntries().size();
			break;
		}
		return count;
	}

	/**
	 * Unlike countItems, this reads the controller's data model. Area 0 returns -1; otherwise it
	 * returns the selected entry's level, findIndex or refreshKind, depending on the area.
	 */
	private int getCurrentItemIndex() {
		int item = -1;
		if (area != 0) {
			CellRangeResolver dataModel = pivotController.getDataModel();
			switch (area) {
			case 1:
				item = ((Ref) dataModel.getType()
						.get(selectedIndex)).getLevel();
				break;
			case 2:
				item = ((FilterColumn) dataModel.isLoaded().get(selectedIndex))
						.findIndex();
				break;
			case 3:
				item = ((FilterColumn) dataModel.getRightItems()
						.get(selectedIndex))
						.findIndex();
				break;
			case 4:
				item = ((Series) dataModel.getListEntries()
						.get(selectedIndex)).refreshKind();
				break;
			}
		}
		return item;
	}

	/**
	 * Hides the menu, then detaches and drops the ten move, delete and settings items; the four
	 * add items keep their listener.
	 */
	public void releaseItems() {
		setVisible(false);

		if (moveUpItem != null) {
			moveUpItem.removeActionListener(this);
			moveUpItem = null;
		}
		if (moveDownItem != null) {
			moveDownItem.removeActionListener(this);
			moveDownItem = null;
		}
		if (moveToStartItem != null) {
			moveToStartItem.removeActionListener(this);
			moveToStartItem = null;
		}
		if (moveToEndItem != null) {
			moveToEndItem.removeActionListener(this);
			moveToEndItem = null;
		}
		if (moveToFilterItem != null) {
			moveToFilterItem.removeActionListener(this);
			moveToFilterItem = null;
		}
		if (moveToRowLabelItem != null) {
			moveToRowLabelItem.removeActionListener(this);
			moveToRowLabelItem = null;
		}
		if (moveToColumnLabelItem != null) {
			moveToColumnLabelItem.removeActionListener(this);
			moveToColumnLabelItem = null;
		}
		if (moveToValueItem != null) {
			moveToValueItem.removeActionListener(this);
			moveToValueItem = null;
		}
		if (deleteFieldItem != null) {
			deleteFieldItem.removeActionListener(this);
			deleteFieldItem = null;
		}
		if (settingsItem != null) {
			settingsItem.removeActionListener(this);
			settingsItem = null;
		}
	}

	/**
	 * Replaces only the view, sheet and controller; table, area, directMode and the stored row
	 * keep their values.
	 */
	public void bind(SheetView pivotModel, MainFrame sheet,
			PivotController pivotController) {
		this.pivotModel = pivotModel;
		this.sheet = sheet;
		this.pivotController = pivotController;
	}

}
