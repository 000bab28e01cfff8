/*
 * A modal dialog that lists the formulas of a pivot table's calculated items in solve order, and
 * lets the user move the selected one up or down or delete it. The constructor snapshots the
 * table's solve order and builds two parallel string arrays from the renderer's data fields
 * through loadItems. It shows the display array in a single-selection list. Moves and deletes act
 * on the selected index and set a flag, and closing the window then commits the book's undo
 * manager; list selection decides which buttons are enabled through updateButtonStates.
 */
package emo.ss.dialog.pivot;

import app.pivot.FormulaEvaluator;
import app.sheet.filter.PivotTable;
import sheet.cell.CellLink;
import sheet.cell.Expression;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.ItemFlags;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.MainFrame;
import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 数据透视表求解公式次序对话框。 该对话框用来定义当数据透视表单元格的取值受多个计算项公式影响时的取值次序，即哪一个公式的值最后能够生效。
 */
public class CalcOrderDialog extends EDialog implements ActionListener, WindowListener, ListSelectionListener {
	private static final long serialVersionUID = 1L;
	private EList list;

	private EButton bt_up; // 上移按钮
	private EButton bt_down; // 下移按钮
	private EButton bt_delete; // 删除按钮

	/**
	 * Text shown in the list: the item name with the column name and brackets removed, then the
	 * formula. It is filled from the front, so entries for data fields whose column has no items
	 * are left null at the end.
	 */
	private String[] arr_s; // 显示公式
	/**
	 * Full text of each entry: the column display name, the item name in brackets, then the
	 * formula. deleteItem matches column and item names against the start of this text.
	 */
	private String[] arr_p; // 真实公式
	/**
	 * Solve order read from the table when the dialog opens; isStateChanged compares it with the
	 * current order.
	 */
	private int[] arr_constant;
	/**
	 * Static, so every instance passes the same handle into init and stores the handle init
	 * returns.
	 */
	private static int windowHandle;
	private MainFrame mainframe;
	/**
	 * Set after any move or delete; when true, closing the window commits the active book's undo
	 * manager.
	 */
	private boolean isState;

	public CalcOrderDialog(Frame parent, MainFrame mainFrame) {
		super(parent, true);
		int y = 0;
		this.mainframe = mainFrame;
		setTitle("\u8ba1\u7b97\u6c42\u89e3\u6b21\u5e8f"); // 计算求解次序
		new ELabel("\u6c42\u89e3\u6b21\u5e8f(S):", 'S').added(panel, 0, y); // 求解次序(S):

		y += LayoutMetrics.VERTICAL_GAP + LayoutMetrics.LABEL_HEIGHT;

		list = new EList(UIConstants.DPIAdjust(378), UIConstants.DPIAdjust(183));
		list.added(panel, 0, y, new ELabel(null, 'S'), 0, this);

		// Taken before loadItems and before any edit, so it reflects the order as it was when the
		// dialog opened.
		arr_constant = ((FormulaEvaluator) mainFrame).getTable().getSolveOrder();

		loadItems();
		// The list is filled only when loadItems found data fields; otherwise it stays empty and
		// no button can be enabled.
		if (arr_p != null && arr_p.length > 0) {
			list.setListData(arr_s);
		}
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(this);
		y += LayoutMetrics.VERTICAL_GAP + UIConstants.DPIAdjust(183);

		// 如果数据透视表单元格的值受多个计算项影响，则该值由求解次序中最后的公式决定。
		new ETextArea("\u5982\u679c\u6570\u636e\u900f\u89c6\u8868\u5355\u5143\u683c\u7684\u503c\u53d7\u591a\u4e2a\u8ba1\u7b97\u9879\u5f71\u54cd\uff0c\u5219\u8be5\u503c\u7531\u6c42\u89e3\u6b21\u5e8f\u4e2d\u6700\u540e\u7684\u516c\u5f0f\u51b3\u5b9a\u3002",
				panel, 0, y, UIConstants.DPIAdjust(378), UIConstants.DPIAdjust(40));

		y += LayoutMetrics.VERTICAL_GAP + UIConstants.DPIAdjust(40);
		int x = 0;
		bt_up = new EButton("\u4e0a\u79fb(U)", 'U'); // 上移(U)
		bt_up.added(panel, x, y);
		// Up, down and delete start disabled and are enabled only through selection handling.
		bt_up.setEnabled(false);
		bt_up.addActionListener(this);

		x += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.HORIZONTAL_GAP;
		bt_down = new EButton("\u4e0b\u79fb(D)", 'D'); // 下移(D)
		bt_down.added(panel, x, y);
		bt_down.setEnabled(false);
		bt_down.addActionListener(this);

		x += LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.HORIZONTAL_GAP;
		bt_delete = new EButton("\u5220\u9664(T)", 'T'); // 删除(T)
		bt_delete.added(panel, x, y);
		bt_delete.setEnabled(false);
		bt_delete.addActionListener(this);

		cancel = new EButton("\u5173\u95ed"); // 关闭
		cancel.added(panel, UIConstants.DPIAdjust(378) - LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.HORIZONTAL_GAP, y);

		y += LayoutMetrics.VERTICAL_GAP + LayoutMetrics.BUTTON_HEIGHT;

		windowHandle = init(windowHandle, UIConstants.DPIAdjust(378), y);
		this.addWindowListener(this);
	}

	/**
	 * 处理消息响应
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Each edit sets isState so that the window-closing handler commits; the close button only
		// runs onCancel.
		if (o == bt_up) {
			moveUp();
			isState = true;
		} else if (o == bt_down) {
			moveDown();
			isState = true;
		} else if (o == bt_delete) {
			deleteItem();
			isState = true;
		} else if (o == cancel) {
			onCancel();
		}
	}

	public void windowActivated(WindowEvent e) {

	}

	public void windowClosed(WindowEvent e) {

	}

	public void windowClosing(WindowEvent e) {
		applyChangesOnClose();
	}

	public void windowDeactivated(WindowEvent e) {

	}

	public void windowDeiconified(WindowEvent e) {

	}

	public void windowIconified(WindowEvent e) {

	}

	public void windowOpened(WindowEvent e) {

	}

	// 上移
	private void moveUp() {
		// Swaps the selected entry with the one above it in arr_s, arr_p and the renderer's
		// data-field vector, so a list position and a data-field position keep the same index.
		// Index 0 fails the first check, so the top entry cannot move up. Example: selecting index
		// 2 swaps entries 1 and 2 and moves the selection to 1.
		int index = list.getSelectedIndex();
		Vector<CellLink> links = ((FormulaEvaluator) mainframe).getRenderer().getDataFields();
		if (index >= 1 && index < links.size() && arr_p != null) {
			if (index >= 0 && index < arr_p.length) {
				// 显示公式交换
				String temp = arr_s[index - 1];
				arr_s[index - 1] = arr_s[index];
				arr_s[index] = temp;
				// 实际公式交换
				String pivotTemp = arr_p[index - 1];
				arr_p[index - 1] = arr_p[index];
				arr_p[index] = pivotTemp;

				CellLink cl_temp = links.get(index);
				links.set(index, links.get(index - 1));
				links.set(index - 1, cl_temp);

				// Setting new list data clears the selection, so the moved entry is reselected at
				// its new position and the buttons are updated for it.
				list.setListData(arr_s);
				list.setSelectedIndex(index - 1);
				updateButtonStates(index - 1);
			}
		}
	}

	// 下移
	private void moveDown() {
		// Mirror of moveUp: the last entry fails index + 1 < size, so it cannot move down.
		// Example: index 0 swaps entries 0 and 1 and selects 1.
		int index = list.getSelectedIndex();
		Vector<CellLink> links = ((FormulaEvaluator) mainframe).getRenderer().getDataFields();
		if (index >= 0 && index + 1 < links.size() && arr_p != null) {
			if (index + 1 >= 0 && index + 1 < arr_p.length) {
				// 显示公式交换
				String temp = arr_s[index + 1];
				arr_s[index + 1] = arr_s[index];
				arr_s[index] = temp;
				// 实际公式交换
				String pivotTemp = arr_p[index + 1];
				arr_p[index + 1] = arr_p[index];
				arr_p[index] = pivotTemp;

				CellLink cl_temp = links.get(index);
				links.set(index, links.get(index + 1));
				links.set(index + 1, cl_temp);

				list.setListData(arr_s);
				list.setSelectedIndex(index + 1);
				updateButtonStates(index + 1);
			}
		}
	}

	// 删除
	private void deleteItem() {
		// Removes the selected calculated item. It finds the filter column whose display name
		// starts the full text and rebuilds both arrays without that entry. It then finds the item
		// whose name starts the remaining text, removes it from the table and refreshes the active
		// sheet.
		int index = list.getSelectedIndex();
		Vector<CellLink> links = ((FormulaEvaluator) mainframe).getRenderer().getDataFields();
		if (index >= 0 && index < links.size() && arr_p != null) {
			if (index >= 0 && index < arr_p.length) {
				// 1、删除arr_p[index],并更新arr_s
				String pivotTemp = arr_p[index];
				if (pivotTemp == null || pivotTemp.length() == 0) {
					return;
				}
				Vector<FilterColumn> columns = ((FormulaEvaluator) mainframe).getDefinition().getFilterColumns();
				FilterColumn column = null;
				int i = columns.size();
				// Columns are searched from the last one, so if one display name starts another,
				// the column with the higher index is taken.
				while (--i >= 0) {
					if (pivotTemp.startsWith((columns.get(i)).getDisplayName())) {
						column = columns.get(i);
						break;
					}
				}
				// With no matching column, the arrays and the table are left unchanged.
				if (column == null) {
					return;
				}
				String[] tempPivot = arr_p;
				String[] tempShow = arr_s;
				int n = arr_p.length;
				int m = arr_s != null ? arr_s.length : 0;
				// Both arrays shrink by one. arr_s entries are copied only when the old arrays had
				// equal lengths. Example: n = 3 and index = 1 copies old entries 0 and 2 into
				// slots 0 and 1.
				arr_p = new String[n - 1];
				arr_s = new String[n - 1];
				int k = 0;
				for (i = 0; i < n; i++) {
					if (index != i) {
						arr_p[k] = tempPivot[i];
						if (n == m && arr_s != null) {
							arr_s[k] = tempShow[i];
						}
						k++;
					}
				}
				// 2、删除对应的计算项
				pivotTemp = pivotTemp.substring((column.getDisplayName()).length() + 1);
				Vector<ItemFlags> its = column.getItems();
				int colIndex = column.findIndex();
				i = its.size();
				// Items are tested from the last one; the first whose name starts the remaining
				// text is removed, and the loop then stops.
				while (--i >= 0) {
					String item = ((FormulaEvaluator) mainframe).getPivotSettings().getItemName(colIndex, i, true).toString();
					if (pivotTemp.startsWith(item)) {
						// The item's own getIndex value, not its position in the vector,
						// identifies it to the table.
						int itemIndex = ((ItemFlags) its.get(i)).getIndex();
						((FormulaEvaluator) mainframe).getTable().removeCalculatedItem(column.findIndex(), itemIndex, item,
								mainframe);

						((FormulaEvaluator) mainframe).getPivotSettings().getUpdater()
								.refresh(mainframe.getEnvironment().getActiveSheet());

						int size = arr_p.length;
						// With one entry left there is nothing to reorder.
						if (size == 1) {
							bt_up.setEnabled(false);
							bt_down.setEnabled(false);
						}
						if (arr_s != null && arr_s.length == size) {
							list.setListData(arr_s);
						} else {
							list.setListData(arr_p);
						}
						break;
					}
				}
				// The selection is cleared after every delete that reaches this point, which
				// disables all three buttons.
				list.setSelectedIndex(-1);
				updateButtonStates(-1);
			}
		}
	}

	// 关闭
	private void onCancel() {
		isStateChanged();
	}

	/**
	 * Compares the table's current solve order with the snapshot. A null snapshot counts as
	 * unchanged; a null current order or a different length counts as changed. Otherwise the two
	 * are compared element by element.
	 */
	private boolean isStateChanged() {
		// 更改前
		if (arr_constant == null) {
			return false;
		} else {
			// 更改后,及最新状态
			int[] current = ((FormulaEvaluator) mainframe).getTable().getSolveOrder();
			if (current == null) {
				return true;
			}
			if (arr_constant.length != current.length) {
				return true;
			}

			int i = arr_constant.length;
			while (--i >= 0) {
				if (arr_constant[i] != current[i]) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * 初始化公式，用于显示
	 */
	private void loadItems() {
		// Builds one arr_p entry for each data field from its column index and item index, the
		// first two values of getIndexes. A field whose column has no items gets a field-name
		// entry in arr_p only. Other fields also get a display entry in arr_s. Because m_pivot and
		// m_show advance separately, arr_s holds fewer filled entries than arr_p when any column
		// lacks items.
		PivotTable pivotTable = ((FormulaEvaluator) mainframe).getRenderer();
		Vector<CellLink> cellLink = pivotTable.getDataFields();

		// With no data fields both arrays stay null, which moveUp, moveDown, deleteItem and
		// updateButtonStates all check.
		if (cellLink == null || cellLink.size() == 0) {
			return;
		}
		arr_p = new String[cellLink.size()];
		arr_s = new String[cellLink.size()];

		Vector<FilterColumn> columns = ((FormulaEvaluator) mainframe).getDefinition().getFilterColumns();
		int m_pivot = 0;
		int m_show = 0;
		for (int i = 0; i < cellLink.size(); i++) {
			int col = cellLink.get(i).getIndexes()[0];
			int filed = cellLink.get(i).getIndexes()[1];

			FilterColumn column = columns.get(col);
			Vector<ItemFlags> items = column.getItems();
			if (items == null || items.size() == 0) {
				Expression field = pivotTable.getField(col);
				String t_pivot_1 = field.getName() + '[';
				String t_pivot_2 = field.getItemValue(filed).toString();
				t_pivot_1 = t_pivot_1 + t_pivot_2 + ']';
				String t_pivot = t_pivot_1 + cellLink.get(i).getFormula(mainframe);
				arr_p[m_pivot++] = t_pivot;
				continue;
			}

			int itemIndex = 0;
			// 定位计算项所在下标
			int p = items.size();
			while (--p >= 0) {
				if (!items.get(p).isReadOnly()) {
					continue;
				}
				int temp = items.get(p).getIndex();
				if (filed == temp) {
					itemIndex = p;
				}
			}

			String t_pivot_1 = column.getDisplayName() + '[';
			String t_pivot_2 = ((FormulaEvaluator) mainframe).getPivotSettings().getItemName(col, itemIndex, true).toString();
			t_pivot_1 = t_pivot_1 + t_pivot_2 + ']';
			String t_pivot = t_pivot_1 + cellLink.get(i).getFormula(mainframe);

			// Splitting on '=' separates the bracketed prefix from the formula. The later pieces
			// are joined again with '=' so that equals signs inside the formula are kept. Example:
			// 'Col[A]=B=1' is shown as 'A=B=1'.
			String[] pivot = t_pivot.split("=");

			arr_p[m_pivot++] = t_pivot;
			// When nothing follows the first '=' (split drops trailing empty pieces), the entry is
			// the item name followed by a lone '='. Example: 'Col[A]=' becomes 'A='.
			if (pivot.length <= 1) {
				arr_s[m_show++] = new StringBuilder(String.valueOf(pivot[0].replace(column.getDisplayName(), "")
						.replace("[", "").replace("]", ""))).append("=").toString();
				continue;
			}
			String temp = "";
			for (int j = 1; j < pivot.length; j++) {
				temp += "=" + pivot[j];
			}
			arr_s[m_show++] = new StringBuilder(String.valueOf(pivot[0].replace(column.getDisplayName(), "")
					.replace("[", "").replace("]", ""))).append(temp).toString();
		}
	}

	// 更改后，关闭设置公式
	private void applyChangesOnClose() {
		// Commits only if a move or delete happened while this dialog was open.
		if (isState)
			SheetFormulaUtil.getCurrentUndoManager(mainframe.getEnvironment().getActiveSheet().getBook()).commit();
	}

	/**
	 * 更新按钮的的使能状态
	 */
	private void updateButtonStates(int index) {
		// A real selection enables delete. Up is disabled at the first entry and down at the last,
		// and both are enabled in between. With a single entry only delete changes, so up and down
		// keep their previous state. Example: with 4 entries, index 3 enables up and disables
		// down.
		if (arr_p == null || arr_p.length == 0)
			return;
		list.ensureIndexIsVisible(index);
		int lastIndex = arr_p.length;
		bt_delete.setEnabled(true);
		if (index == -1) {
			bt_up.setEnabled(false);
			bt_down.setEnabled(false);
			bt_delete.setEnabled(false);
		} else if (lastIndex > 1) {
			if (index == 0) {
				bt_down.setEnabled(true);
				bt_up.setEnabled(false);
			} else if (index == lastIndex - 1) {
				bt_up.setEnabled(true);
				bt_down.setEnabled(false);
			} else {
				bt_down.setEnabled(true);
				bt_up.setEnabled(true);
			}
		}
	}

	/**
	 * A negative index means nothing is selected, so all three buttons are disabled.
	 */
	public void valueChanged(ListSelectionEvent e) {
		int index = list.getSelectedIndex();
		if (index >= 0) {
			updateButtonStates(list.getSelectedIndex());
		} else {
			bt_delete.setEnabled(false);
			bt_down.setEnabled(false);
			bt_up.setEnabled(false);
		}
	}

}
