/*
 * Modal dialog that collects subtotal options and hands them to the controller. It loads initial
 * values from the controller's SubtotalSettings and lays out the field combos, a checkable field
 * list, option check boxes and a copy-target range. Most changes are written straight back into
 * those settings as the user acts. OK validates the copy target when copying is chosen, then calls
 * controller.apply; the delete-all button closes and refreshes instead. On close, extraAction
 * restores the original selection unless OK was pressed, then detaches listeners.
 */
package app.subtotal;

import ui.controls.ItemRenderer;
import ui.controls.ListItem;
import ui.controls.SelectionListBase;
import app.outline.bar.OutlineController;
import app.props.CellAddress;
import app.sheet.view.SheetView;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import ui.LayoutMetrics;
import ui.dialog.DialogSizes;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class SubtotalDialog extends EDialog implements ItemListener, ActionListener, MouseListener {

	private EComboBox groupFieldCombo;
	private EComboBox summaryCombo;
	private SelectionListBase fieldList;
	private ECheckBox replaceCheck;
	private ECheckBox pageCheck;
	private ECheckBox summaryBelowCheck;
	private EButton deleteAllButton;
	/**
	 * Static, so the dialog position is shared across openings; init receives the last value and
	 * returns the one to keep.
	 */
	private static int savedPosition;
	
	private SubtotalSettings settings;
	/**
	 * Filled only in the default branch of buildUi; a non-empty vector keeps OK enabled in
	 * updateOkEnabled.
	 */
	private Vector selectedIndices = new Vector();
	/**
	 * Holds each checked field's index at its own position and -1 elsewhere.
	 */
	private int[] selectedItems;
	private int summaryIndex;
	private int groupIndex;
	private SpreadsheetView sheet;
	private SubtotalController controller;
	/**
	 * Set when OK is pressed; extraAction reads it to decide whether to restore the selection.
	 */
	private boolean confirmed;
	private ECheckBox copyCheck;
	private ERange copyRange;
	/**
	 * Summary-below flag as it was when the dialog opened; confirm restores it when that check box
	 * is disabled.
	 */
	private boolean originalSummaryBelow;

	private String[] summaryNames;

	public SubtotalDialog(Frame frame, SpreadsheetView sheet,
			SubtotalController controller) {
		super(frame, true);
		this.sheet = sheet;
		this.controller = controller;
		settings = controller.getOptions();
		dialogFlag = 8;

		buildUi();
		show();
	}

	/**
	 * A press at x 11 or less leaves the selected item's check mark unchanged. After any press, OK
	 * is enabled if at least one item is checked and disabled otherwise.
	 */
	public void mousePressed(MouseEvent mouseevent) {
		if (mouseevent.getX() > 11) {
			ListItem listitem = (ListItem) fieldList.getSelectedValue();
			listitem.setSelected(!listitem.isSelected());
		}
		fieldList.repaint();
		int size = fieldList.getModel().getSize();
		for (int index = 0; index < size; index++) {
			ListItem current = (ListItem) fieldList.getModel().getElementAt(
					index);
			if (current.isSelected()) {
				ok.setEnabled(true);
				return;
			}
		}
		ok.setEnabled(false);
	}

	/**
	 * Creates the controls top to bottom and restores the checked fields from the settings. It
	 * then trims the stored list to the column count and sizes the dialog through init.
	 */
	private void buildUi() {
		setTitle("分类汇总");
		groupIndex = settings.getGroupField();
		groupFieldCombo = new EComboBox(settings.getFieldNames(),
				DialogSizes.FIELD_WIDTH);
		groupFieldCombo.added(panel, 0, 0, new ELabel("分类字段(A):",
						'A'), -1, this);
		groupFieldCombo.setSelectedIndex(groupIndex);
		groupFieldCombo.addItemListener(this);

		summaryIndex = settings.getSummaryFunction();

		// The chosen position in this array is the value stored by setSummaryFunction and read
		// back by getSummaryFunction to preselect it.
		summaryNames = new String[] { "汇总", "计数", "平均值", "最大值", "最小值", "乘积",
				"计数值", "标准偏差", "总体标准偏差", "方差", "总体方差" };

		summaryCombo = new EComboBox(summaryNames,
				DialogSizes.FIELD_WIDTH);
		summaryCombo.setSelectedIndex(summaryIndex);
		summaryCombo.added(panel, 0,
				DialogSizes.ROW_STEP - 5, new ELabel(
						"汇总方式(U):", 'U'), -1, this);
		summaryCombo.addItemListener(this);
		DefaultListModel defaultlistmodel = new DefaultListModel();
		String[] fieldNames = settings.getFieldNames();
		int len = fieldNames.length;

		// Every field starts unchecked; the branches below check the ones to restore.
		for(int index = 0; index < len; ++index) {
			defaultlistmodel.addElement(new ListItem(fieldNames[index], false));
		}

		fieldList = new SelectionListBase(defaultlistmodel,
				DialogSizes.FIELD_WIDTH, DialogSizes.LIST_HEIGHT + 10, true);
		fieldList.disableDoubleClick();
		fieldList.setCellRenderer(new ItemRenderer());
		fieldList.added(panel, 0,
				DialogSizes.ROW_STEP * 2 - 5, new ELabel(
						"选定汇总项（可有多个）(D):", 'D'),
				-1, this);
		selectedItems = settings.getSelectedItems();
		int selectedIndex = -1;
		int columnCount = settings.getColumnCount();
		// With no stored choice, only the last field is checked and recorded in selectedIndices.
		// For example, four fields give [-1, -1, -1, 3].
		if (selectedItems == null) {
			selectedItems = new int[len];

			for (int index = 0; index < len - 1; ++index) {
				selectedItems[index] = -1;
			}

			selectedItems[len - 1] = len - 1;
			fieldList.setSelected(true, len - 1);
			selectedIndices.addElement(new Integer(len - 1));
			selectedIndex = len - 1;
		} else {
			// Only the last field is checked; stored choices are not restored.
			if (SubtotalController.insertedRow) {
				fieldList.setSelected(true, len - 1);
				selectedIndex = len - 1;
			} else {
				int length = selectedItems.length;
				
				// Finds the first stored index below columnCount; it becomes the row scrolled to
				// and selected.
				for (int i = 0; i < length; ++i) {
					if (selectedItems[i] != -1 && selectedItems[i] < columnCount) {
						selectedIndex = selectedItems[i];
						break;
					}
				}

				// Nothing usable was stored, or it lies past the list, so the last field is
				// checked instead.
				if (selectedIndex == -1 || selectedIndex > len - 1) {
					fieldList.setSelected(true, len - 1);
					selectedIndex = len - 1;
				} else {
					// confirm stores each checked field at its own position, so the first valid
					// value also equals its position. The scan resumes there and checks each later
					// valid entry.
					for(int i2 = selectedIndex; i2 < selectedItems.length; ++i2) {
						if (selectedItems[i2] != -1 && selectedItems[i2] < columnCount ) {
							fieldList.setSelected(true, selectedItems[i2]);
						}
					}
				}
			}
		}

		int[] arr = new int[columnCount];
		int pos = 0;
		int remaining = selectedIndices.size();

		// drop indices that lie beyond the current column count
		while (remaining-- > 0) {
			if (((Integer) selectedIndices.elementAt(remaining)).intValue() >= columnCount) {
				selectedIndices.removeElementAt(remaining);
			}
		}

		// A stored list longer than the column count is cut to its first columnCount entries. For
		// example, six entries with four columns keep positions 0 to 3.
		if (selectedItems.length > columnCount) {
			System.arraycopy(selectedItems, 0, arr, 0, columnCount);
			settings.setSelectedItems(arr);
		} else {
			settings.setSelectedItems(selectedItems);
		}

		fieldList.addMouseListener(this);
		boolean replaceCurrent = settings.isReplaceCurrent();
		int startY = DialogSizes.ROW_STEP * 2 + DialogSizes.LIST_HEIGHT
				+ LayoutMetrics.LIST_GAP + LayoutMetrics.SECTION_GAP;
		replaceCheck = new ECheckBox(
				"替换当前分类汇总(C)", replaceCurrent, 'C', this);
		replaceCheck.added(panel, 0, startY);
		replaceCheck.addActionListener(this);
		boolean pageBreaks = settings.isPageBreaks();
		int checkY = startY + LayoutMetrics.ROW_HEIGHT;
		pageCheck = new ECheckBox("每组数据分页(P)",
				pageBreaks, 'P', this);
		pageCheck.added(panel, 0, checkY);
		pageCheck.addActionListener(this);
		boolean summaryBelow = settings.isSummaryBelow();
		settings.setSummaryBelow(summaryBelow);
		// Kept so confirm can put the flag back if the check box ends up disabled.
		originalSummaryBelow = summaryBelow;
		checkY += LayoutMetrics.ROW_HEIGHT;
		summaryBelowCheck = new ECheckBox(
				"汇总结果显示在数据下方(S)", summaryBelow, 'S', this);
		summaryBelowCheck.added(panel, 0, checkY);
		// When subtotals are added rather than replaced and the selection overlaps an existing
		// outline group, the summary-below option cannot be changed.
		if (!replaceCurrent) {
			if (hasIntersectingRange()) {
				summaryBelowCheck.setEnabled(false);
			}
		}
		summaryBelowCheck.addActionListener(this);
		// Scrolls the list to the first restored field and makes it the selected row.
		if (selectedIndex != -1) {
			fieldList.scrollRectToVisible(fieldList.getCellBounds(
					selectedIndex, selectedIndex));
			fieldList.setSelectedIndex(selectedIndex);
		}

		copyCheck = new ECheckBox("复制分类汇总结果到(B)",
				settings.isCopyResult(), 'B', this);
		// prefixWidth is fixed at 1, so the RANGE_X position and RANGE_WIDTH editor width are the
		// ones used.
		int prefixWidth = 1;
		boolean singleCell = prefixWidth != 0;
		int rangeWidth = singleCell ? DialogSizes.RANGE_X
				: DialogSizes.ALT_RANGE_X;
		int rangeEditWidth = singleCell ? DialogSizes.RANGE_WIDTH
				: DialogSizes.ALT_RANGE_WIDTH;
		
		// Placed three rows below the replace check box, one row under the summary-below box.
		copyCheck.added(
				panel,
				0,
				DialogSizes.ROW_STEP * 2 + DialogSizes.LIST_HEIGHT
						+ LayoutMetrics.LIST_GAP + LayoutMetrics.SECTION_GAP + LayoutMetrics.ROW_HEIGHT
						* 3);
		copyCheck.addActionListener(this);
		// checkY now equals the copy check box's row, so the range editor sits beside it.
		checkY += LayoutMetrics.ROW_HEIGHT;
				
		copyRange = new ERange("", rangeEditWidth, true);
		copyRange.added(panel, rangeWidth, 
					checkY, null, rangeEditWidth, this);
		copyRange.setEnabled(settings.isCopyResult());
		copyRange.editor.setPrefix("复制分类汇总结果到(B)");
		// Buttons go one field height plus one row below the copy row.
		int buttonY = checkY + (LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.ROW_HEIGHT);
		// Wide enough for its label plus padding, and never narrower than a standard button.
		int btnWidth = Math.max(getFontMetrics(UIConstants.FONT).stringWidth("全部删除(R)") + DialogSizes.TEXT_PADDING,
				LayoutMetrics.BUTTON_WIDTH);
		deleteAllButton = new EButton("全部删除(R)",
				'R', panel, 0, buttonY, btnWidth, this);
		deleteAllButton.addActionListener(this);
		ok = new EButton("确定", panel, DialogSizes.DIALOG_WIDTH
				- 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.margin, buttonY, this);
		ok.addActionListener(this);
		cancel = new EButton("取消", panel, DialogSizes.DIALOG_WIDTH
				- LayoutMetrics.BUTTON_WIDTH, buttonY, this);
		// Sets OK's initial state from the restored check marks.
		updateOkEnabled(selectedIndices);
		int buttonY1 = buttonY + LayoutMetrics.BOTTOM_MARGIN;
		// Height reaches the buttons plus the bottom margin; the returned position is kept for the
		// next opening.
		savedPosition = init(savedPosition, DialogSizes.DIALOG_WIDTH, buttonY1);
	}

	/**
	 * Enables OK when any item is checked or the vector is non-empty. With an empty list the loop
	 * never runs, so OK stays disabled even for a non-empty vector.
	 */
	private void updateOkEnabled(Vector vector) {
		int count = fieldList.getModel().getSize();

		for (int index = 0; index < count; index++) {
			ListItem item = (ListItem) fieldList.getModel().getElementAt(
					index);
			if (item.isSelected() || vector.size() != 0) {
				ok.setEnabled(true);
				return;
			}
		}

		ok.setEnabled(false);
	}

	/**
	 * Used by the delete-all button: closes without applying and asks the controller to refresh.
	 */
	private void cancelDialog() {
		close();
		controller.refresh();
	}

	private void confirm() {
		// With the check box disabled, any earlier change to the flag is reverted on both the
		// settings and the sheet's outline group flags, keeping the column-group state.
		if (!summaryBelowCheck.isEnabled()) {
			settings.setSummaryBelow(originalSummaryBelow);
			DoorData doorData = sheet.getDoorData(sheet.getActiveSheet()
					.getIndex());
			OutlineController.setGroupFlags(doorData, originalSummaryBelow,
					OutlineController.hasColGroupsOf(doorData));
		}

		// Rebuilds the checked list from the check marks. For example, fields 0 and 2 checked out
		// of four give [0, -1, 2, -1].
		int[] arr = new int[fieldList.getModel().getSize()];

		for (int i = 0; i < fieldList.getModel().getSize(); i++) {
			ListItem listitem = (ListItem) fieldList.getModel().getElementAt(i);
			arr[i] = listitem.isSelected() ? i : -1;
		}

		settings.setSelectedItems(arr);
		boolean selected = copyCheck.isSelected();
		// A rejected copy target keeps the dialog open with focus on the range editor. By then the
		// checked list is already saved, but copyResult is not.
		if (selected && !controller.validateTarget(settings,
				(CellAddress) copyRange.getCellAddress())) {
			copyRange.editor.requestFocus();
			return;
		}
		// Settings are complete before close, and apply runs only after the dialog has closed.
		settings.setCopyResult(selected);
		close();
		controller.apply(settings);
	}

	/**
	 * Both combos share this listener, so the event item's text decides which setting changes. A
	 * summary name updates the function; any other text updates the group field.
	 */
	public void itemStateChanged(ItemEvent itemevent) {
		int groupField = groupFieldCombo.getSelectedIndex();
		int summaryFunction = summaryCombo.getSelectedIndex();
		if (isSummaryName(itemevent.getItem().toString())) {
			settings.setSummaryFunction(summaryFunction);
		} else {
			settings.setGroupField(groupField);
		}
	}

	public void actionPerformed(ActionEvent actionevent) {
		Object obj = actionevent.getSource();
		if (obj == deleteAllButton) {
			cancelDialog();
		} else if (obj == ok) {
			confirmed = true;
			confirm();
		} else if (obj == replaceCheck) {
			boolean replaceCurrent = replaceCheck.isSelected();
			settings.setReplaceCurrent(replaceCurrent);
			// Summary below is editable when replacing, or when the selection overlaps no outline
			// group; the sheet is then told the new replace flag.
			summaryBelowCheck.setEnabled(replaceCurrent || !hasIntersectingRange());

			sheet.fireValueAction(sheet.getActiveSheet(), null, replaceCurrent,
					111, false, null);
		} else if (obj == pageCheck) {
			settings.setPageBreaks(pageCheck.isSelected());
		} else if (obj == summaryBelowCheck) {
			// The choice is written to the sheet's outline flags at once rather than on OK,
			// keeping the current column-group state.
			settings.setSummaryBelow(summaryBelowCheck.isSelected());
			DoorData doorData = sheet.getDoorData(sheet.getActiveSheet()
					.getIndex());
			OutlineController.setGroupFlags(doorData,
					summaryBelowCheck.isSelected(),
					OutlineController.hasColGroupsOf(doorData));
		} else if (obj == copyCheck) {
			copyRange.setEnabled(copyCheck.isSelected());
		}
	}

	/**
	 * Null never matches; otherwise the name must equal an entry of summaryNames exactly.
	 */
	private boolean isSummaryName(String name) {
		if (name == null) {
			return false;
		}
		
		for (int i = 0; i < summaryNames.length; ++i) {
			if (name.equals(summaryNames[i])) {
				return true;
			}
		}

		return false;
	}

	// true when the single selected range overlaps an existing outline group
	private boolean hasIntersectingRange() {
		OutlineController outline = (OutlineController) sheet.getActiveSheet()
				.getOperations(20);
		int[][] ranges = outline != null ? outline.getGroupRanges() : null;
		if (ranges == null) {
			return false;
		} else {
			// Only a selection of at most one range is tested; more ranges count as no overlap.
			Vector vector = sheet.getActiveSheet().getSelectionList();
			if (vector != null && vector.size() <= 1) {
				CellRange cellrange = (CellRange) vector.get(0);
				int top = cellrange.getStartRow();
				int bottom = cellrange.getEndRow();

				for (int i = 0; i < ranges.length; ++i) {
					// Each group holds its start row in [0] and its end row in [1]. It overlaps
					// when it contains the top or bottom row, lies inside the selection, or
					// encloses it. For example, group rows 5 to 9 match selection rows 8 to 12
					// because 8 lies in 5..9.
					if (ranges[i][0] <= top && ranges[i][1] >= top
							|| ranges[i][0] <= bottom && ranges[i][1] >= bottom
							|| ranges[i][0] >= top && ranges[i][1] <= bottom
							|| ranges[i][0] <= top && ranges[i][1] >= bottom
							|| ranges[i][0] <= top && ranges[i][1] >= bottom) {
						return true;
					}
				}

				return false;
			} else {
				return false;
			}
		}
	}

	/**
	 * Only presses are handled; the other mouse events do nothing.
	 */
	@Override
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	/**
	 * Runs on close. Unless OK was pressed, the controller's originalRange is added back as the
	 * view's selection. Listeners are then removed and controller cleared, so a second call does
	 * nothing.
	 */
	@Override
	protected void extraAction() {
		if (!confirmed && controller != null) {
			((SheetView) sheet.getAppContext().getView()).addSelection(controller.originalRange);
		}

		if (controller != null) {
			deleteAllButton.removeActionListener(this);
			ok.removeActionListener(this);
			groupFieldCombo.removeItemListener(this);
			summaryCombo.removeItemListener(this);
			fieldList.removeMouseListener(this);
			replaceCheck.removeActionListener(this);
			pageCheck.removeActionListener(this);
			copyCheck.removeActionListener(this);
			controller = null;
		}
	}
}
