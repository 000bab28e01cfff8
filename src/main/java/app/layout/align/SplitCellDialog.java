/*
 * Collects the column and row counts for splitting table cells, plus whether to merge them first,
 * and hands the answer to a DocumentController. The constructor keeps the option list. It then
 * builds the controls, whose first step loads the ten incoming options into fields, and the
 * spinner limits and enabled states are derived from those fields. The OK handler checks the
 * counts, inserts the merge flag, row count and column count at the front of that same list,
 * closes the dialog and passes the list to the controller's execute method. Edit and change
 * listeners keep OK enabled only while both spinner editors hold non-blank text.
 */
package app.layout.align;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import ui.layout.metrics.w.TextFieldMetrics;
import app.doc.util.EditEvent;
import app.api.edit.listener.CellEditorInterface;
import app.doc.api.control.DocumentController;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SplitCellDialog extends EDialog implements ActionListener, CellEditorInterface, ChangeListener {

	/**
	 * Vertical extent of the content: the two spinner rows with their gap, the check-box group and
	 * the button row. It is passed to init as the height, and both buttons sit one button height
	 * above it.
	 */
	private final int buttonRowY = 2 * LayoutMetrics.rowHeight + LayoutMetrics.rowGap + LayoutMetrics.groupGap
			+ LayoutMetrics.buttonTopGap + LayoutMetrics.checkBoxHeight + LayoutMetrics.buttonHeight;
	/**
	 * Shared by every instance: each call to init receives the value left by the previous dialog,
	 * and its return value is stored back for the next one.
	 */
	private static int savedSize = 0;
	private ESpinner columnSpinner;
	private ESpinner rowSpinner;
	private ECheckBox mergeCheckBox;
	private int originalRows;
	private int maxRows;
	private int cellCount ;
	private int originalColumns;
	private int maxColumns;
	private boolean isMerged;
	private List optionList;
	/**
	 * Set once OK succeeds. On the merge-or-locked path a later OK then returns at once, so the
	 * list is not extended and executed a second time.
	 */
	private boolean confirmed;
	private DocumentController resultHandler;
	private boolean isUnrestricted;
	private boolean isLocked;
	private int splitLimit;
	private int cellSpan;

	/**
	 * The list is kept and reused: loadData reads it, and later the dialog's answers are inserted
	 * at its front.
	 */
	public SplitCellDialog(Frame frame, boolean modal, List options, DocumentController handler) {
		super(frame, modal);

		setTitle("拆分单元格");
		this.optionList = options;
		this.resultHandler = handler;
		this.initButtons();
	}

	/**
	 * Controls are built first, and the OK and Cancel buttons are then placed at the bottom right
	 * of the same panel.
	 */
	private void initButtons() {
		this.initControls();
		this.ok = new EButton("确定", this.panel,
				TextFieldMetrics.panelWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.gap,
				this.buttonRowY - LayoutMetrics.buttonHeight, this);
		this.cancel = new EButton("取消", this.panel, TextFieldMetrics.panelWidth - LayoutMetrics.buttonWidth,
				this.buttonRowY - LayoutMetrics.buttonHeight, this);
		savedSize = this.init(savedSize, TextFieldMetrics.panelWidth, this.buttonRowY);
		this.ok.addActionListener(this);
	}

	private void initControls() {
		// Must run before any spinner is created, because their initial values and limits come
		// from the loaded fields.
		this.loadData();
		this.columnSpinner = new ESpinner(this.originalColumns, 1, TextFieldMetrics.fieldWidth);
		this.columnSpinner.setLimit(1.0, this.maxColumns, true, false, 1.0);
		this.columnSpinner.enableCheck();
		this.columnSpinner.added(this.panel, 0, 0, new ELabel("列数(C):", 'c'),
				TextFieldMetrics.panelWidth - TextFieldMetrics.fieldWidth, this);
		this.rowSpinner = new ESpinner(this.originalRows, 1, TextFieldMetrics.fieldWidth);
		this.rowSpinner.enableCheck();
		this.rowSpinner.added(this.panel, 0, LayoutMetrics.rowHeight + LayoutMetrics.rowGap,
				new ELabel("行数(R):", 'r'), TextFieldMetrics.panelWidth - TextFieldMetrics.fieldWidth, this);
		// Unrestricted mode caps rows at 15 when the selection has one row, and at maxRows
		// otherwise. Restricted mode uses 15 only when splitLimit is 1 and below maxRows. For
		// example, splitLimit 1 with maxRows 4 gives 15, and splitLimit 2 with maxRows 4 gives 4.
		if (this.isUnrestricted) {
			this.rowSpinner.setLimit(1.0, this.originalRows == 1 ? 15 : maxRows, true, false, 1.0);
		} else {
			if (this.splitLimit < this.maxRows && this.splitLimit == 1) {
				this.rowSpinner.setLimit(1.0, 15.0, true, false, 1.0);
			} else
				this.rowSpinner.setLimit(1.0, this.maxRows, true, false, 1.0);
		}
		this.mergeCheckBox = new ECheckBox("拆分前合并单元格(M)", false, 'M', this, this);
		this.mergeCheckBox.added(this.panel, 0,
				2 * LayoutMetrics.rowHeight + LayoutMetrics.rowGap + LayoutMetrics.groupGap);
		// Rows are editable only for a merged or locked selection. The merge box stays enabled
		// only when isMerged is true; otherwise a multi-row selection has its row count reset to
		// 1.
		this.rowSpinner.setEnabled(this.isMerged||this.isLocked);
		if (this.isMerged) {
			this.mergeCheckBox.setState(2);
		} else if (this.originalRows != 1) {
			this.rowSpinner.setValue(1.0);
			this.mergeCheckBox.setEnabled(false);
		} else {
			this.mergeCheckBox.setEnabled(false);
		}
		// Edit events reach caretUpdate and change events reach stateChanged, and both re-evaluate
		// OK.
		this.columnSpinner.getEditor().addEditListener(this);
		this.rowSpinner.getEditor().addEditListener(this);
		this.columnSpinner.addChangeListener(this);
		this.rowSpinner.addChangeListener(this);
		this.mergeCheckBox.addActionListener(this);
	}

	// The option list holds: merged flag, rows, columns, max rows, max columns,
	// unrestricted flag, locked flag, cell count, split limit and cell span.
	public void loadData() {
		// Needs at least ten entries of the listed boxed types in that order, or the get calls and
		// casts throw. With a null list, every field keeps its default of 0 or false.
		if (this.optionList != null) {
			this.isMerged = ((Boolean) this.optionList.get(0)).booleanValue();
			this.originalRows = ((Integer) this.optionList.get(1)).intValue();
			this.originalColumns = ((Integer) this.optionList.get(2)).intValue();
			this.maxRows = ((Integer) this.optionList.get(3)).intValue();
			this.maxColumns = ((Integer) this.optionList.get(4)).intValue();
			this.isUnrestricted = ((Boolean) this.optionList.get(5)).booleanValue();
			this.isLocked = ((Boolean) this.optionList.get(6)).booleanValue();
			this.cellCount = ((Integer)this.optionList.get(7)).intValue();
			this.splitLimit = ((Integer)this.optionList.get(8)).intValue();
			this.cellSpan = ((Integer)this.optionList.get(9)).intValue();
		}
	}

	/**
	 * Inserts three entries at indexes 0 to 2, so the list passed on starts with the merge flag,
	 * row count and column count, followed by the loaded entries. A ten-entry list becomes 13
	 * entries.
	 */
	private void saveResult() {
		int columns = (int) this.columnSpinner.getValue();
		int rows = (int) this.rowSpinner.getValue();
		int resultRows;
		// A disabled row spinner always yields one row, whatever value it shows.
		if (this.rowSpinner.isEnabled()) {
			resultRows = (int) this.rowSpinner.getValue();
		} else {
			resultRows = 1;
		}

		// The merge flag is true only when the box is enabled and its state is not 0.
		if (this.mergeCheckBox.isEnabled() && this.mergeCheckBox.getState() != 0) {
			this.optionList.add(0, Boolean.valueOf(true));
		} else {
			this.optionList.add(0, Boolean.valueOf(false));
		}
		this.optionList.add(1, Integer.valueOf(resultRows));
		this.optionList.add(2, Integer.valueOf(columns));
	}

	@Override
	public void caretUpdate(EditEvent event) {
		// OK is usable only while both spinner editors contain non-whitespace text.
		this.ok.setEnabled(
				this.columnSpinner.getEditor().getText().trim().length() > 0 && this.rowSpinner.getEditor().getText().trim().length() > 0);
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		// Same test as caretUpdate, so arrow clicks and typed edits both keep OK in step.
		this.ok.setEnabled(
				this.columnSpinner.getEditor().getText().trim().length() > 0 && this.rowSpinner.getEditor().getText().trim().length() > 0);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == this.ok) {
			// With the merge box in state 2 or a locked selection, the row count is validated;
			// otherwise the column count is checked against maxColumns.
			if(this.mergeCheckBox.getState() == 2 || this.isLocked){
				if (this.confirmed) {
					return;
				}
				if (!this.isUnrestricted) {
					int rowCount = (int) this.rowSpinner.getValue();
					// Rows must be a multiple or a divisor of the base, which is originalRows when
					// splitLimit equals it and splitLimit otherwise. With base 4, counts 2, 4 and
					// 8 pass, while 3 and 6 show the message and select and focus the row editor.
					if(this.splitLimit == this.originalRows){
						if ((rowCount > this.originalRows && rowCount % this.originalRows != 0)
								|| (this.originalRows > rowCount && this.originalRows % rowCount != 0)) {
							MessageBox.showMessage(this, "w10281", String.valueOf(this.originalRows), "");
							this.rowSpinner.getEditor().selectAll();
							this.rowSpinner.requestFocus();
							return;
						}
					}else{
						if ((rowCount > this.splitLimit && rowCount % this.splitLimit != 0)
								|| (this.splitLimit > rowCount && this.splitLimit % rowCount != 0)) {
							MessageBox.showMessage(this, "w10281", String.valueOf(this.splitLimit), "");
							this.rowSpinner.getEditor().selectAll();
							this.rowSpinner.requestFocus();
							return;
						}
					}
				}
			} else{
				// Columns times cellSpan may not exceed maxColumns. With cellSpan 2 and maxColumns
				// 10, 5 columns pass, but 6 gives 12 and is rejected.
				if ((int) this.columnSpinner.getValue()*this.cellSpan > this.maxColumns) {
					MessageBox.showMessage(this, "w11117");
					this.columnSpinner.getEditor().selectAll();
					this.columnSpinner.requestFocus();
					return;
				}
			}
			// The answers are written into the list before confirmed is set and the list goes to
			// the controller.
			this.saveResult();
			this.confirmed = true;
			this.close();
			this.resultHandler.execute(this.optionList, 63, 0);
		} else if (source == this.mergeCheckBox) {
			// Unchecking (state 0) resets the spinners to 1 row and 2 columns; any other state
			// restores the original counts. Rows become editable when the box is in state 2, or
			// when the selection was merged and had at most one row.
			int state = this.mergeCheckBox.getState();
			this.rowSpinner.setValue(state == 0 ? 1 : this.originalRows);
			this.columnSpinner.setValue(state == 0 ? 2 : this.originalColumns);
			this.rowSpinner.setEnabled(state == 2 || (this.isMerged && this.originalRows <= 1));
		}
	}

	@Override
	protected void extraAction() {
		// Unhooks OK from this listener and drops the references to the buttons and input
		// controls.
		this.ok.removeActionListener(this);
		this.cancel = null;
		this.ok = null;
		this.rowSpinner = null;
		this.columnSpinner = null;
		this.mergeCheckBox = null;
	}
}
