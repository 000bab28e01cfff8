/*
 * Modal dialog that shows up to five entry rows for a scenario's changing cells, with a vertical
 * scroll bar paging through the rows when there are more than five. Key listeners and
 * saveFieldValues copy typed text into the CellRef objects, matching each field to a variable by
 * its label text. OK and Add run save, which converts each value, registers the scenario with
 * ColorSetter and the owner, closes, and may show the owner again. Add also opens ProtectDialog
 * for another scenario. Closing without confirming makes extraAction reapply the stored properties
 * and show the owner again.
 */
package g.a4.h.protect;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EScrollBarUI;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import sheet.formula.text.FormulaUtil;
import app.numfmt.DoubleUtil;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.chart.data.ChartObject;
import app.view.control.ControlEditor;
import app.doc.model.TextRun;
import app.value.CellValue;
import app.names.CellRef;
import app.names.ScenarioModel;
import formula.eval.CellEvaluator;
import app.book.data.scenario.ColorSetter;

import ui.LayoutMetrics;
import ui.font.Big5FontNameComparator;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JScrollBar;

/**
 * 输入方案变量值对话框
 */
public class SchemeVariableDialog extends EDialog implements ActionListener, AdjustmentListener, KeyListener {
	/**
	 * Static, so the height returned by init is shared by every instance and passed back on the
	 * next construction.
	 */
	private static int dialogHeight;
	private EButton addButton;// 添加
	/**
	 * Only five visible rows exist; with more variables the same labels and fields are relabelled
	 * on scroll.
	 */
	private ELabel[] titleLabels = new ELabel[5];// 存放组件
	ETextField[] valueFields = new ETextField[5]; 
	private JScrollBar scrollBar;
	private SchemeMergeHost owner;
	private Frame parentFrame;
	private Vector variables = new Vector();// 存放表单里单元格的数组
	private int variableCount;// 可变单元格的个数
	SpreadsheetView workbook;
	SheetModel2 context;
	private ScenarioModel cell;
	private boolean isNew;
	private boolean confirmed;
	/**
	 * Focus order: value fields occupy slots 0 to lastIndex, followed by OK, Cancel and Add, so
	 * eight slots cover five fields plus three buttons.
	 */
	Component[] components;
	private int lastIndex;
	/**
	 * Left null by the first constructor, so applyProperties then does nothing.
	 */
	private HashMap properties = null;
	public SchemeVariableDialog(Frame parentFrame, SchemeMergeHost owner,
			SpreadsheetView workbook, Vector variables, ScenarioModel cell,
			boolean isNew) {
		// The variables vector must hold at least one CellRef, because createFields reads index 0
		// and focus goes to valueFields[0].
		super(parentFrame, true);
		this.workbook = workbook;
		this.context = this.workbook.getActiveSheet();
		this.parentFrame = parentFrame;
		this.owner = owner;
		this.cell = cell;
		this.isNew = isNew;
		this.variables = variables;
		this.variableCount = this.variables.size();
		setTitle("方案变量值");
		ELabel ELabel = new ELabel("请输入每个可变单元格的值");
		ELabel.added(this.panel, 0, 0);
		this.components = new Component[8];
		createFields();
		setDefaultFocus(this.valueFields[0]);
		this.ok = new EButton("确定", this.panel, Big5FontNameComparator.DIALOG_WIDTH
				- LayoutMetrics.BUTTON_WIDTH, 0, this);
		this.ok.addActionListener(this);
		this.cancel = new EButton("取消", this.panel, Big5FontNameComparator.DIALOG_WIDTH
				- LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP, null);
		this.addButton = new EButton("添加(A)", 'A', this.panel,
				Big5FontNameComparator.DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH, 2 * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP),
				null);
		this.addButton.addActionListener(this);
		// Buttons follow the last field in focus order; with three variables, lastIndex is 2, so
		// OK, Cancel and Add take slots 3, 4 and 5.
		this.components[(this.lastIndex + 1)] = this.ok;
		this.components[(this.lastIndex + 2)] = this.cancel;
		this.components[(this.lastIndex + 3)] = this.addButton;
		setFocusTraversalPolicy(new DialogFocusPolicy());
		// Six row heights and five gaps fit the heading label plus five field rows.
		dialogHeight = init(
				dialogHeight,
				Big5FontNameComparator.DIALOG_WIDTH,
				6 * LayoutMetrics.ROW_HEIGHT
						+ 5 * LayoutMetrics.GAP);
	}
	
	/**
	 * Same build as the first constructor, but it also keeps the property map that extraAction
	 * restores when the dialog is dismissed without confirming.
	 */
	public SchemeVariableDialog(Frame parentFrame, SchemeMergeHost owner,
			SpreadsheetView workbook, Vector variables, ScenarioModel cell,
			boolean isNew, HashMap properties) {
		super(parentFrame, true);
		this.workbook = workbook;
		this.context = this.workbook.getActiveSheet();
		this.parentFrame = parentFrame;
		this.owner = owner;
		this.cell = cell;
		this.isNew = isNew;
		this.properties = properties;
		this.variables = variables;
		this.variableCount = this.variables.size();
		setTitle("方案变量值");
		ELabel ELabel = new ELabel("请输入每个可变单元格的值");
		ELabel.added(this.panel, 0, 0);
		this.components = new Component[8];
		createFields();
		setDefaultFocus(this.valueFields[0]);
		this.ok = new EButton("确定", this.panel, Big5FontNameComparator.DIALOG_WIDTH
				- LayoutMetrics.BUTTON_WIDTH, 0, this);
		this.ok.addActionListener(this);
		this.cancel = new EButton("取消", this.panel, Big5FontNameComparator.DIALOG_WIDTH
				- LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP, null);
		this.addButton = new EButton("添加(A)", 'A', this.panel,
				Big5FontNameComparator.DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH, 2 * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP),
				null);
		this.addButton.addActionListener(this);
		this.components[(this.lastIndex + 1)] = this.ok;
		this.components[(this.lastIndex + 2)] = this.cancel;
		this.components[(this.lastIndex + 3)] = this.addButton;
		setFocusTraversalPolicy(new DialogFocusPolicy());
		dialogHeight = init(
				dialogHeight,
				Big5FontNameComparator.DIALOG_WIDTH,
				6 * LayoutMetrics.ROW_HEIGHT
						+ 5 * LayoutMetrics.GAP);
	}
	/**
	 * 创建输入域
	 */
	private void createFields() {
		// Creates one label per variable, up to five, with mnemonics '1' to '5'; with three
		// variables the loop stops after index 2.
		int i = 0;
		while (i < 5) {
			this.titleLabels[i] = new ELabel(
					formatLabel(i + 1, ((CellRef) this.variables
							.get(i)).findName(this.workbook, this.context)),
					(char) (49 + i));
			if (i == this.variableCount - 1)
				break;
			i++;
		}

		i = 0;
		while (i < 5) {
			Object value = ((CellRef) this.variables.get(i))
					.getValue();
			if (value == null) {
				this.valueFields[i] = new ETextField("",
						Big5FontNameComparator.FIELD_WIDTH);
				this.valueFields[i].addKeyListener(this);
			} else {
				this.valueFields[i] = new ETextField(valueToString(value),
						Big5FontNameComparator.FIELD_WIDTH);
				this.valueFields[i].addKeyListener(this);
			}
			// Records each field in focus order, leaving lastIndex at the smaller of variableCount
			// and five, minus one.
			if (i < 5) {
				this.components[i] = this.valueFields[i];
				this.lastIndex = i;
			}
			if (i == this.variableCount - 1)
				break;
			i++;
		}

		// Up to five variables get that many rows; more get five rows and a vertical bar with
		// extent 5 and maximum variableCount, so its value, the first shown variable, runs from 0
		// to variableCount - 5 (0..3 for eight).
		switch (this.variableCount) {
		case 1:
			addFieldRows(1);
			break;
		case 2:
			addFieldRows(2);
			break;
		case 3:
			addFieldRows(3);
			break;
		case 4:
			addFieldRows(4);
			break;
		case 5:
			addFieldRows(5);
			break;
		default:
			addFieldRows(5);
			this.scrollBar = new JScrollBar(1, 0, 5, 0, 
					this.variableCount);
			this.scrollBar.setUI(new EScrollBarUI());
			this.scrollBar.addAdjustmentListener(this);
			EBeanUtilities.added(this.scrollBar, this.panel,
					Big5FontNameComparator.ROW_WIDTH, LayoutMetrics.ROW_HEIGHT
					+ LayoutMetrics.GAP, this.scrollBar.getPreferredSize().width,
					5 * LayoutMetrics.ROW_HEIGHT
							+ 4 * LayoutMetrics.GAP);
		}
	}
	
	public static String valueToString(Object value){
		// Embedded objects such as charts, pictures, data series and control editors show as empty
		// text; text runs use their trimmed text.
		if (value == null || value instanceof ChartObject
				|| value instanceof PictureObject
				|| value instanceof DataSeries
				|| value instanceof ControlEditor) {
			return "";
		} else if (value instanceof TextRun) {
			return SheetUtils.getTrimmedText((TextRun)value);
		}
		return value.toString();
	}
	

	private void addFieldRows(int i) {
		int j = 0;
		while (j < i) {
			// Row j sits at (j + 1) row pitches, below the heading at 0, with its matching title
			// label attached.
			this.valueFields[j].added(this.panel, 0,
					(j + 1) * (LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP),
					this.titleLabels[j],
					Big5FontNameComparator.ROW_WIDTH - Big5FontNameComparator.FIELD_WIDTH, this);
			j++;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Copies the field texts into the CellRefs first, so save works on what is currently
		// typed.
		saveFieldValues();
		if (source == this.ok) {
			// Setting confirmed before saving makes extraAction skip the restore path.
			this.confirmed = true;
			save(false);
		} else if (source == this.addButton) {
			// Add saves with preDialogLayer true, so the owner stays hidden while a new
			// ProtectDialog opens for the next scenario.
			this.confirmed = true;
			save(true);
			new ProtectDialog(this.parentFrame, this.owner,
					this.workbook, "添加方案", false).show();
		}
	}


	@Override
	protected void extraAction() {
		if (!this.confirmed) {
			applyProperties();
			this.owner.setSelectedIndex(indexOfCell());
			this.owner.setVisible(true);
		}
	}
	
	/**
	 * 应用参数
	 */
	private void applyProperties(){
		// Applied only for a non-empty map; the A1 style flag comes from the current
		// SheetFormulaUtil setting rather than from the map.
		if (properties != null && properties.size() > 0) {
			this.cell.setName((String)properties.get("name"));
			this.cell.setProtected((Boolean)properties.get("hide"));
			this.cell.setHidden((Boolean)properties.get("protect"));
			this.cell.setFormula((String)properties.get("cellDescription"));
			this.cell.setDescription((String)properties.get("memo"));
			this.cell.setA1Style(SheetFormulaUtil.isEnabled());
		}
	}

	/**
	 * 保存
	 */
	private void save(boolean preDialogLayer) {
		// Ensures the reference warning appears at most once per save, even when several values
		// resolve to cells.
		boolean isReadyNotified = false;// 是否已显示提示

		// Walks variables from last to first and skips empty refs or values. A value that parses
		// as a number is stored as a Double; otherwise it is evaluated as a reference relative to
		// the variable's row and column on the active sheet.
		for (int i = this.variables.size() - 1; i >= 0; i--) {
			CellRef cellRef = (CellRef) this.variables
					.get(i);
			if (cellRef == null || cellRef.getValue() == null) {
				continue;
			}
			String valueStr = valueToString(cellRef.getValue());
			Double number = DoubleUtil
					.parse(valueStr);
			if (!Double.isNaN(number)) {// 如果转换成数字
				cellRef.setValue(number);
			} else {
				Object value = FormulaUtil.evaluateReference(
						valueStr, this.workbook.getActiveSheet(), cellRef
								.getRow(), cellRef.getCol());
				// A cell result is recalculated and replaced by its display string.
				if (value instanceof SheetStorage) {
					if (!isReadyNotified) {
						MessageBox.showMessage(this, "w10776");
						isReadyNotified = true;
					}
					CellValue cell = (CellValue) value;
					CellEvaluator.recalcCell(cell, this.context, cellRef
							.getRow(), cellRef.getCol());// 计算单元格值
					cellRef.setValue(SheetUtils.toDisplayString(this.workbook,
							((SheetStorage) value).getPayload(), null));
				} else if (value instanceof String) {
					// A text result longer than the current value's text ends save at this point,
					// without registering the scenario or closing the dialog.
					if (((String) value).length() > String.valueOf(
							cellRef.getValue()).length()) {
						return;
					}
					cellRef.setValue(value);
				} else {
					cellRef.setValue(value);
				}
			}
		}
		// An edited scenario is modified in place; a new one is added under
		// ProtectDialog.existingName.
		if (!this.isNew) {// 不是新的
			ColorSetter.modifyScenario(workbook.getDocument(), this.cell);
		}else{
			ColorSetter.addScenario(workbook.getDocument(), ProtectDialog.existingName, cell);
		}
		ColorSetter.setChangingCells(this.workbook.getDocument(), this.cell.getName(),
				this.variables);
		this.cell.setItems(this.variables);// 设置可变单元格
		// The owner's list is refreshed only when replaceScenario reports a replacement.
		if (!this.isNew) {
			if (this.owner.replaceScenario(this.cell, this.cell.getName())) {
				this.owner.refreshList();
			}
		} else {
			this.owner.addScenario(this.cell);// 添加新的方案对象
		}
		this.workbook.refreshAll();
		close();
		// With Add (preDialogLayer true) the owner is not shown. Otherwise a new scenario is
		// reselected by name and an edited one selects index 0.
		if (!preDialogLayer) {
			if (this.isNew) {
				this.owner.setSelectedIndex(indexOfCell());
			} else {
				this.owner.setSelectedIndex(0);
			}
			this.owner.setVisible(true);
		}
	}

	/**
	 * Returns the first owner scenario whose name equals this scenario's name, or 0 when none
	 * matches.
	 */
	private int indexOfCell() {
		Vector items = this.owner.getScenarios();
		int length = items.size();
		for (int i = 0; i < length; i++) {
			if (this.cell.getName().equals(
					((ScenarioModel) items.get(i)).getName())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The constant 601 is AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED. The five rows are refilled
		// from the scroll value onward, so value 2 shows variables 2 to 6 with their stored
		// values.
		if (e.getID() == 601) {
			int location = this.scrollBar.getValue();
			int i = 0;
			while (i < 5) {
				this.titleLabels[i].setText(formatLabel(i + 1,
						((CellRef) this.variables.get(location))
								.findName(this.workbook, this.context)));
				Object value = ((CellRef) this.variables.get(location))
						.getValue();
				this.valueFields[i].setText(valueToString(value));
				i++;
				location++;
			}
		}
	}

	private String formatLabel(int i, String title) {
		// Pads the "i:" prefix with enough spaces to push the name toward LABEL_WIDTH. For
		// example, a width of 100, text width 70 and space width 4 give seven spaces; a negative
		// count adds none.
		int length = EBeanUtilities.getTextWidth(title
				.concat(String.valueOf(i) + ":"), UIConstants.FONT, 0, 0);
		int count = (Big5FontNameComparator.LABEL_WIDTH - length)
				/ EBeanUtilities.getTextWidth(" ", UIConstants.FONT, 0, 0);
		StringBuffer sb = new StringBuffer(String.valueOf(i) + ":");
		for (int j = 0; j < count; j++) {
			sb.append(" ");
		}
		sb.append(title);
		return sb.toString();
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		ETextField comp = (ETextField) e.getSource();
		// The label text, not the row position, identifies the variable, so edits follow rows
		// relabelled by scrolling; labels with no match are ignored.
		int index = indexOfVariable(comp.getTitleLabel().getText());
		if (index != -1) {
			((CellRef) this.variables.get(index)).setValue(comp
					.getText().trim());
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// Same label-based lookup as keyReleased, run on each typed key.
		ETextField comp = (ETextField) e.getSource();
		String name = comp.getTitleLabel().getText();
		int index = indexOfVariable(name);
		((CellRef) this.variables.get(index)).setValue(comp
				.getText().trim());
	}

	private void saveFieldValues() {
		// Null slots appear when there are fewer than five variables.
		for (int i = 0; i < this.valueFields.length; i++) {
			if (this.valueFields[i] == null) {
				continue;
			}
			int index = indexOfVariable(this.valueFields[i].getTitleLabel().getText());
			if (index != -1) {
				((CellRef) this.variables.get(index)).setValue(
						this.valueFields[i].getText().trim());
			}
		}
	}

	/**
	 * Returns the first variable whose name occurs anywhere in the label text, or -1 if none does.
	 */
	private int indexOfVariable(String str) {
		for (int i = 0; i < this.variableCount; i++) {
			if (str.indexOf(((CellRef) this.variables.get(i))
					.findName(this.workbook, this.context)) != -1) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void close() {
		super.close();
	}
}
