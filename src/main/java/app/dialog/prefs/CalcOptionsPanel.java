/*
 * Builds and runs the calculation page of an options dialog: the recalculation mode,
 * recalc-before-save, iterative calculation limits, R1C1 style, formula auto-complete and
 * GetPivotData use. The constructor reads the current settings into fields, lays out the controls
 * from those fields, and fixes the panel size. On apply, isApplicable validates the iteration
 * inputs and records what changed. applySettings then writes only the values that differ from the
 * loaded ones, and reports some of them to DocumentTracker when tracking is on. The two recalc
 * buttons act at once through actionPerformed, without waiting for apply. clearReference drops
 * listeners and references when the dialog is done.
 */
package app.dialog.prefs;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import sheet.formula.text.FormulaUtil;
import app.options.proofing.OptionDialog;
import app.options.proofing.OptionPanel;

import app.numfmt.DoubleUtil;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import app.settings.DocumentSettings;
import app.macro.support.tracking.DocumentTracker;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 表格选项 -> 计算选项面板。
 */

public class CalcOptionsPanel extends EPanel implements OptionPanel, ActionListener, EButtonGroupListener {

	/** 迭代次数输入框 */
	private ESpinner iterationSpinner;
	/** 最大误差输入框 */
	private ETextField maxErrorField;

	/** 是否在保存前重新计算工作簿 */
	private boolean recalcOnSave;
	/** 工作簿计算模式 */
	private int recalcMode;

	/** 选项对话框指针 */
	private OptionDialog owner;
	

	/**
	 * Bits for errorFlags: ERROR_1 marks a bad iteration count and ERROR_2 a bad max error;
	 * applySettings uses them to decide which input gets focus.
	 */
	private static final int ERROR_1 = 1;
	private static final int ERROR_2 = 2;
	
	/** 错误信息 */
	private int errorFlags = 0;

	/**
	 * Set by isApplicable when the edited count or error differs from the stored one. This class
	 * only ever sets them to true, so once set they stay set for the life of the panel.
	 */
	private boolean iterationChanged;
	private boolean errorChanged;
	private boolean formulaMemory;
	private boolean r1c1Style;
	private boolean pivotDataEnabled;
	
	/**
	 * Settings are loaded before the controls are built, because layoutControls reads recalcMode,
	 * recalcOnSave, iterativeEnabled, maxIterations and the other fields as the controls' start
	 * values.
	 */
	public CalcOptionsPanel(AppContext2 app, EDialog owner) {
		super();
		this.app = app;
		this.owner = (OptionDialog) owner;
		loadSettings();
		layoutControls();
		refreshControls();
		// The panel size is fixed from getSize, so it uses the height computed by layoutControls.
		setSize(getSize());
	}

	/**
	 * Only copies option values into fields; no control exists yet, since the constructor calls
	 * this before layoutControls.
	 */
	@Override
	public void loadSettings() {
		recalcMode = app.getOptions().getCalculationMode();

		recalcOnSave = app.getOptions().isRecalcBeforeSave();
		
		iterativeEnabled = app.getOptions().isIteration(owner.docView);

		maxIterations = app.getOptions().getTabWidth(owner.docView);

		formulaMemory = app.getOptions().isFormulaAutoComplete();

		r1c1Style = app.getOptions().isR1C1Style();

		pivotDataEnabled = app.getOptions().isGetPivotDataEnabled();
	}

	@Override
	public void layoutControls() {
		// Absolute positioning: every control is placed with explicit coordinates by its added
		// call.
		setLayout(null);

		int x = LayoutMetrics.margin + LayoutMetrics.gap;  // 左边界
		int y = LayoutMetrics.margin + LayoutMetrics.gap;  // 上边界

		int w = x + DialogMetrics2.indent;		

		// rx is the indent of the recalc buttons and formula checkboxes; sx, one radio indent
		// further, is where the mode radios and the save checkbox sit.
		int rx = w + DialogMetrics2.indent;
		int sx = rx + DialogMetrics2.radioIndent;

		FontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);

		y += owner.addLabel("\u8ba1\u7b97\u9009\u9879", this, x, y);

		// fy keeps the top of the first row so the iteration column on the right starts level with
		// the workbook label on the left, while y continues down the left column.
		int fy = y;

		// 工作簿计算
		workbookLabel = new ELabel("\u5de5\u4f5c\u7c3f\u8ba1\u7b97");
		workbookLabel.added(this, w, y);

		y += LayoutMetrics.buttonHeight + LayoutMetrics.gap;
		// 计算选项---------------------------------------------------------------------------------
		autoRecalcButton = new ERadioButton("\u81ea\u52a8\u91cd\u7b97(A)", true, 'A'); // 自动重算
		autoRecalcButton.added(this, sx, y);

		y += LayoutMetrics.buttonHeight + LayoutMetrics.gap;
		recalcExceptTablesButton = new ERadioButton("\u9664\u6a21\u62df\u8fd0\u7b97\u8868\u5916,\u81ea\u52a8\u91cd\u7b97(D)", false, 'D'); // 除模拟运算表外，自动重算
		recalcExceptTablesButton.added(this, sx, y);

		y += LayoutMetrics.buttonHeight + LayoutMetrics.gap;
		manualRecalcButton = new ERadioButton("\u624b\u52a8\u91cd\u7b97(M)", false, 'M'); // 手动重算
		manualRecalcButton.added(this, sx, y);

		// 保存工作簿前重算复选框
		y += LayoutMetrics.buttonHeight + LayoutMetrics.gap;
		saveRecalcCheck = new ECheckBox("\u4fdd\u5b58\u5de5\u4f5c\u7c3f\u524d\u91cd\u65b0\u8ba1\u7b97(W)", recalcOnSave, 'W', owner); // 保存工作簿前重算
		saveRecalcCheck.added(this, sx + DialogMetrics2.indent, y);
		
		y += LayoutMetrics.fieldHeight + LayoutMetrics.gap + LayoutMetrics.extraGap;
		// 重算按钮
		recalcModeGroup = new EButtonGroup(new ERadioButton[] { autoRecalcButton, manualRecalcButton,
				recalcExceptTablesButton }, owner, this);

		// 迭代
		int iterX = (DialogMetrics2.panelWidth - rx) / 2;
		
		// The iteration controls start at half of the room right of rx, i.e. (panelWidth - rx) /
		// 2, forming a second column.
		iterativeCheck = new ECheckBox("\u542f\u7528\u8fed\u4ee3\u8ba1\u7b97(I)", iterativeEnabled, 'I', owner); // 启用迭代计算
		iterativeCheck.added(this, iterX, fy);
		
		fy += LayoutMetrics.fieldHeight + LayoutMetrics.gap;

		// 迭代输入框
		int width = Math
				.max(LayoutMetrics.extraGap + metrics.stringWidth("\u6700\u591a\u8fed\u4ee3\u6b21\u6570(X):"),
						LayoutMetrics.extraGap + metrics.stringWidth("\u6700\u5927\u8bef\u5dee(C):"));
		// The spinner starts at the loaded maxIterations; its label width is the wider of the two
		// iteration labels plus extraGap, so both fields line up.
		iterationSpinner = new ESpinner(maxIterations, 1, LayoutMetrics.fieldWidth);
		iterationSpinner.added(this, iterX + DialogMetrics2.indent, fy, new ELabel("\u6700\u591a\u8fed\u4ee3\u6b21\u6570(X):", 'X'),
				width, owner); // &Maximum iterations
		
		fy += LayoutMetrics.fieldHeight + LayoutMetrics.extraGap;
		maxError = app.getOptions().getScaleFactor(owner.docView);
		// The max error is shown with 15 digits via DoubleUtil.format. It is compared for exact
		// equality against the reparsed value in isApplicable.
		maxErrorField = new ETextField(DoubleUtil.format(maxError, 15), LayoutMetrics.fieldWidth);
		maxErrorField.added(this, iterX + DialogMetrics2.indent, fy, new ELabel("\u6700\u5927\u8bef\u5dee(C):", 'C'),
				width + LayoutMetrics.gap, owner);
		owner.registerTextField(maxErrorField, this, LayoutMetrics.fieldWidth);
		
		fy += LayoutMetrics.fieldHeight + LayoutMetrics.margin;

		// Both recalc buttons share one width: a field height plus extraGap plus the wider of the
		// two button captions.
		width = LayoutMetrics.fieldHeight
				+ LayoutMetrics.extraGap
				+ Math.max(metrics.stringWidth("\u91cd\u7b97\u6240\u6709\u5de5\u4f5c\u8868(F9)(N)"),
						metrics.stringWidth("\u91cd\u7b97\u5f53\u524d\u5de5\u4f5c\u8868(S)"));
		
		// The buttons are placed on the left column's y, below the save checkbox, not on fy.
		recalcCurrentButton = new EButton("\u91cd\u7b97\u5f53\u524d\u5de5\u4f5c\u8868(S)",'S', this, rx, y, width, owner);
		y += LayoutMetrics.buttonHeight + DialogMetrics2.indent;
		
		recalcAllButton = new EButton("\u91cd\u7b97\u6240\u6709\u5de5\u4f5c\u8868(F9)(N)", 'N', this, rx, y, width, owner);

		y += LayoutMetrics.buttonHeight + DialogMetrics2.indent;

		y += owner.addLabel("\u4f7f\u7528\u516c\u5f0f", this, x, y);

		r1c1Check = new ECheckBox("R1C1 \u5f15\u7528\u6837\u5f0f(R)", r1c1Style, 'R', owner);
		r1c1Check.added(this, rx - DialogMetrics2.indent, y);

		y += LayoutMetrics.buttonHeight + LayoutMetrics.gap;
		
		formulaMemoryCheck = new ECheckBox("\u516c\u5f0f\u8bb0\u5fc6\u5f0f\u952e\u5165(F)", formulaMemory, 'F', owner);
		formulaMemoryCheck.added(this, rx - DialogMetrics2.indent, y);

		y += LayoutMetrics.buttonHeight + LayoutMetrics.gap;

		getPivotDataCheck = new ECheckBox("\u4f7f\u7528 GetPivotData \u51fd\u6570\u83b7\u53d6\u6570\u636e\u900f\u89c6\u8868\u5f15\u7528(G)",
				pivotDataEnabled, 'G', owner);
		getPivotDataCheck.added(this, rx - DialogMetrics2.indent, y);

		y += LayoutMetrics.buttonHeight + LayoutMetrics.gap;

		// The group holds autoRecalcButton, manualRecalcButton, recalcExceptTablesButton in that
		// order, so mode 0 selects automatic, 1 manual and 2 the except-tables option.
		recalcModeGroup.setSelectIndex(recalcMode);
		
		// The recalc-before-save checkbox is usable only for group index 1, manualRecalcButton;
		// selected keeps this in step when the user changes mode.
		saveRecalcCheck.setEnabled(recalcMode == 1);
		
		recalcAllButton.addActionListener(this);
		recalcCurrentButton.addActionListener(this);
		
		// The final left-column y becomes the panel height that getSize reports.
		height = y;
	}
	
	@Override
	public Dimension getSize(){
		return new Dimension(DialogMetrics2.panelWidth, height);
	}
	
	@Override
	public void applySettings() {
		DocumentSettings option = app.getOptions();
		// Validation runs again here and, on failure, focuses the field whose bit is set in
		// errorFlags; nothing is written in that case.
		if (!isApplicable()) {
			if ((errorFlags & ERROR_1) != 0)
				iterationSpinner.requestFocus();
			else if ((errorFlags & ERROR_2) != 0)
				maxErrorField.requestFocus();
			return;
		}
					
		// 修改计算方式
		int mode = recalcModeGroup.getSelectIndex();
		// Compares against the mode loaded at construction, so reselecting the same mode writes
		// nothing.
		if (recalcMode != mode) {
			option.setCalcMode(app, mode);
			if (app.isTracking())
				DocumentTracker.recordCalculationMode(mode);
		}
		// 修改迭代后的属性
		boolean enabled = iterativeCheck.isSelected();
		// The new count and error are stored only while iteration is checked. The changed flags
		// are set by isApplicable, so it must run first, as it does above.
		if (enabled) {
			if (iterationChanged)
				option.setMaxIterations(owner.docView, maxIterations);
			if (errorChanged)
				option.setMaxChange(owner.docView, maxError);
		}
		// 设置迭代属性
		if (enabled != iterativeEnabled) {
			option.setIteration(owner.docView, enabled);
		}
		// 保存前重新计算
		boolean selected = saveRecalcCheck.isSelected();
		if (selected != recalcOnSave) {
			option.setRecalcBeforeSave(selected);
			if (app.isTracking())
				DocumentTracker.recordRecalcBeforeSave(selected);
		}
		
		// 公式记忆功能
		selected = formulaMemoryCheck.isSelected();
		if (selected != formulaMemory) {
			option.setFormulaAutoComplete(selected);
			app.isTracking();
		}
		//	R1C1引用样式
		selected = r1c1Check.isSelected();
		if (r1c1Style != selected) {
			option.setR1C1Style(app, selected);
			if (app.isTracking())
				DocumentTracker.recordR1C1(app, selected);
		}

		// GetPivotData 函数使用方式。
		selected = getPivotDataCheck.isSelected();
		if (pivotDataEnabled != selected) {
			option.setGetPivotDataEnabled(selected);
			// Besides the option, the GetPivotData change also toggles action 1169 in the action
			// manager to match.
			app.getActionManager().setEnabled3(1169, selected);
		}
	}
	
	@Override
	public boolean isApplicable() {
		// Only the iteration inputs are checked, and only while iteration is ticked; with it
		// unticked this always returns true.
		errorFlags = 0;
		if (iterativeCheck.isSelected()) {
			try {
				int i = Integer.parseInt(iterationSpinner.getEditorValue());
				// Accepted counts run 1 to 32767; e.g. 0 or 40000 shows w11437, sets ERROR_1 and
				// stops before the max error is read.
				if (i < 1 || i > 32767) {
					MessageBox.show("w11437");
					errorFlags = errorFlags | ERROR_1;
					return false;
				}
				if (maxIterations != i) {
					maxIterations = i;
					iterationChanged = true;
				}
			} catch (NumberFormatException sa) {
				MessageBox.show("w10085");
				errorFlags = errorFlags | ERROR_1;
				return false;
			}
			
			// The text is parsed with the document view's parse context, so the number format of
			// that context applies.
			double dd = FormulaUtil.parseDouble(owner.docView.getParseContext(), maxErrorField.getText());
			if (!DoubleUtil.isValid(dd)) {
				MessageBox.show("w10768");
				errorFlags = errorFlags | ERROR_2;
				return false;
			}
			// Zero is accepted; only negative values such as -0.001 are rejected with w11438.
			if (dd < 0) {
				MessageBox.show("w11438");
				errorFlags = errorFlags | ERROR_2;
				return false;
			}
			// On success the parsed values replace the fields, so applySettings writes the updated
			// maxIterations and maxError.
			if (dd != maxError) {
				maxError = dd;
				errorChanged = true;
			}
		}
		return true;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Object btn = e.getSource();
		// These act on the document at once and are not undone by cancelling the dialog.
		if (btn == recalcAllButton) { // 重算所有工作表

			app.getOptions().recalcAll(owner.docView.getDocument());
			if (app.isTracking())
				DocumentTracker.recordCalculateAll();
		} else if (btn == recalcCurrentButton) { // 重算当前工作表

			app.getOptions().recalcCurrentSheet(owner.docView.getDocument());
			if (app.isTracking())
				DocumentTracker.recordCalculateSheet();
		}
	}
	
	@Override
	public void selected(EButtonGroup group, int index) {
		// Index 1 is manualRecalcButton in the group's order, so only manual mode enables the save
		// checkbox.
		if (group == recalcModeGroup) { // 重算模式改变
			saveRecalcCheck.setEnabled(index == 1);
		}
	}

	/**
	 * Nothing to refresh: the controls take their start values in layoutControls.
	 */
	@Override
	public void refreshControls() {}

	
	@Override
	public void clearReference() {
		// Listeners go before the references are nulled, because the removals need the buttons;
		// the null checks let this run even if layout did not finish.
		super.clearReference();
		// 去除监听
		if (recalcAllButton != null)
			recalcAllButton.removeActionListener(this);
		if (recalcCurrentButton != null)
			recalcCurrentButton.removeActionListener(this);
	
		if (iterativeCheck != null)
			iterativeCheck.removeActionListener(this);

		// After this the panel cannot apply or handle events, since app and owner are needed by
		// both.
		app = null;

		owner = null;

		workbookLabel = null;
		autoRecalcButton = null;
		recalcExceptTablesButton = null;
		manualRecalcButton = null;

		saveRecalcCheck = null;
		iterativeCheck = null;
		
		iterationSpinner = null;
		maxErrorField = null;
		recalcModeGroup = null;
		recalcCurrentButton = null;
		recalcAllButton = null;

		r1c1Check = null;
		formulaMemoryCheck = null;
		getPivotDataCheck = null;
	}

	private AppContext2 app;

	/** 工作簿计算 */
	private ELabel workbookLabel;
	/** 自动重算 */
	private ERadioButton autoRecalcButton;
	/** 除模拟运算表外，自动重算 */
	private ERadioButton recalcExceptTablesButton;
	/** 手动重算 */
	private ERadioButton manualRecalcButton;
	/** 保存前重新计算复选框 */
	private ECheckBox saveRecalcCheck;
	/** 迭代计算复选框 */
	private ECheckBox iterativeCheck;
	/** 最多迭代次数 */
	private int maxIterations;
	/** 最大误差 */
	private double maxError;
	/** 计算模式按钮组 */
	private EButtonGroup recalcModeGroup;
	/** 重算当前工作表 */
	private EButton recalcCurrentButton;
	/** 重算所有工作表 */
	private EButton recalcAllButton;
	/** R1C1 引用样式 */
	private ECheckBox r1c1Check;
	/** 公式记忆式键入 */
	private ECheckBox formulaMemoryCheck;
	/** 使用 GetPivotData 函数 */
	private ECheckBox getPivotDataCheck;
	/** 迭代状态 */
	private boolean iterativeEnabled;
	/** 储存原计算高度*/
	private int height;


}
