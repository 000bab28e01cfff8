/*
 * Builds the spreadsheet editing, display, calculation and printing options page of a preferences
 * dialog, extending SaveOptionsPanel. loadSettings copies option values from DocumentSettings, the
 * workbook view and a PrintController preview into private fields. layoutControls builds check
 * boxes, combos, a spinner, radio groups and a color box from those fields, stacking them downward
 * and calling base-class sections in between. refreshControls then selects combo and radio entries
 * and sets enabled states. applySettings compares controls with the copied values and writes
 * changes back, mostly logging them to DocumentTracker while recording; actionPerformed keeps
 * dependent controls enabled and clearReference detaches everything.
 */
package app.dialog.prefs;

import app.macro.support.tracking.DocumentTracker;
import app.backup.settings.BackupSettingsController;
import app.backup.settings.DialogResources;
import app.options.proofing.SaveOptionsPanel;
import app.settings.DocumentSettings;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;

import emo.ebeans.ColorBox;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.file.print.PrintController;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;

public class EditOptionsPanel extends SaveOptionsPanel
{
	/**
	 * Workbook view fetched in loadSettings; its sheet display modes, grid color and sheets are
	 * read and marked dirty through it.
	 */
	private SpreadsheetView spreadsheetView;
	/**
	 * Holds the stored picture insert mode after loadSettings, but refreshControls replaces it
	 * with the matching combo index, which is what applySettings compares the selection against.
	 */
	private int insertModeValue;

	private ECheckBox autoEnterCheck;
	private EComboBox directionCombo;
	private ECheckBox fillHandleCheck;
	private ECheckBox percentInputCheck;
	private ECheckBox overwriteWarnCheck;
	private ECheckBox autoDecimalCheck;
	private ESpinner decimalSpinner;
	private ECheckBox extendFormatCheck;
	private ECheckBox directEditCheck;
	private ECheckBox memoryInputCheck;
	private ECheckBox editModeOnStartCheck;
	private ECheckBox copyFormatCheck;
	private ECheckBox pasteOptionsButtonCheck;
	private ECheckBox hiddenPasteCheck;
	private EComboBox hiddenPasteCombo;
	private EComboBox insertModeCombo;
	private EComboBox batchDirectionCombo;
	private EButton currencyFormatButton;
	private ECheckBox printHiddenTextCheck;
	private EComboBox printHiddenTextCombo;
	private EComboBox editBarDisplayCombo;
	private ELabel objectDisplayLabel;
	private ERadioButton noAnnotationRadio;
	private ERadioButton identifierOnlyRadio;
	private ERadioButton indicatorAndNoteRadio;
	private EButtonGroup annotationRadioGroup;
	private EComboBox pasteLinkCombo;
	private ECheckBox smoothScrollCheck;
	private ECheckBox horizontalScrollbarCheck;
	private ECheckBox verticalScrollbarCheck;
	private ECheckBox workTabLabelCheck;
	private ECheckBox statusBarCheck;
	private ECheckBox taskPaneCheck;
	private ELabel objectDisplayLabel2;
	private ERadioButton showAllRadio;
	private ERadioButton showNoneRadio;
	private EButtonGroup showRadioGroup;
	private ECheckBox iconInCellCheck;

	private ECheckBox headersCheck;
	private ECheckBox pageBreakCheck;
	private ECheckBox formulaDisplayCheck;
	private ECheckBox zeroDisplayCheck;
	private ECheckBox gridlineCheck;
	private ColorBox gridColorBox;
	private ELabel gridColorLabel;
	private ECheckBox precisionAsDisplayCheck;
	private ECheckBox date1904Check;
	/**
	 * Set when the user turns precision-as-displayed on; applySettings then applies that change
	 * only after the confirmation prompt returns 0.
	 */
	boolean precisionChanged = false;

	/**
	 * Values copied by loadSettings; layoutControls uses them as initial control states and
	 * applySettings treats a control that differs from its value as a change to write.
	 */
	private boolean autoEnterValue;
	private boolean directEditValue;
	private boolean extendFormatValue;
	private boolean fillHandleValue;
	private boolean percentInputValue;
	private boolean overwriteWarnValue;
	private boolean autoDecimalValue;
	private boolean memoryInputValue;
	private boolean editModeOnStartValue;
	private boolean printHiddenTextValue;
	private boolean printHiddenFlag;
	private int printHiddenIndex;
	private int editBarValue;
	private boolean horizontalScrollbarValue;
	private boolean verticalScrollbarValue;
	private boolean workTabLabelValue;
	private boolean statusBarValue;
	private boolean taskPaneValue;
	private boolean copyFormatValue;
	private boolean pasteOptionsButtonValue;
	private boolean hiddenPasteCheckValue;
	private boolean smoothScrollValue;
	private boolean iconInCellValue;

	private int directionValue;
	private int decimalValue;
	private int showValue;
	private int batchDirectionValue;
	private int annotationValue;
	private int hiddenPasteValue;
	/**
	 * Tri-state display modes from the view: 0 builds the check box checked, 1 unchecked, and any
	 * other value uses the constructor that also takes the dialog, this panel and true.
	 */
	private int formulaDisplayValue;
	private int pageBreakValue;
	private int zeroDisplayValue;
	private int gridlineValue;
	private int headersValue;
	private int pasteLinkValue;
	private boolean precisionValue;
	private boolean date1904Value;
	private Color gridColor;

	public EditOptionsPanel(AppContext2 context, EDialog dialog)
	{
		super(context, dialog);
	}

	@Override
	public void layoutControls()
	{
		// Labels and sections share one left edge, and the controls under them sit
		// DialogMetrics2.indent further right.
		int labelX = LayoutMetrics.sectionGap + LayoutMetrics.marginTop;
		int currentY = LayoutMetrics.sectionGap + LayoutMetrics.marginTop;
		FontMetrics fontMetrics = (TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT);

		int currentX = labelX + DialogMetrics2.indent;
		// addLabel returns the height it used, so each section heading pushes currentY down before
		// its controls are placed.
		currentY += dialog.addLabel("编辑选项", this, labelX, currentY);

		autoEnterCheck = new ECheckBox("按 Enter 键后移动所选内容(M)", autoEnterValue, 'm', dialog);
		autoEnterCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		// Direction combo sits one indent deeper than its check box, and its width and label width
		// shrink by two indents to keep the right edge aligned.
		directionCombo = new EComboBox(DialogResources.directionNames, DialogMetrics2.fieldWidth - DialogMetrics2.indent * 2);
		directionCombo.added(
			this,
			currentX + DialogMetrics2.indent,
			currentY,
			new ELabel("方向(D):", 'D'),
			DialogMetrics2.labelWidth - DialogMetrics2.indent * 2,
			dialog
		);
		currentY += LayoutMetrics.smallGap;

		autoDecimalCheck = new ECheckBox("自动插入小数点(F)", autoDecimalValue, 'F', dialog);
		autoDecimalCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		// Starts at the copied decimal value; applySettings reads it back as an int and sends it
		// together with the auto-decimal check state.
		decimalSpinner = new ESpinner(decimalValue, 1, DialogMetrics2.fieldWidth - DialogMetrics2.indent * 2);
		decimalSpinner.setLimit(-300.0, 300.0, true, false, 2.0);
		decimalSpinner.enableCheck();
		decimalSpinner.added(
			this,
			currentX + DialogMetrics2.indent,
			currentY,
			new ELabel("位数(P):", 'P'),
			DialogMetrics2.labelWidth - DialogMetrics2.indent * 2,
			dialog
		);
		currentY += LayoutMetrics.rowGap;

		fillHandleCheck = new ECheckBox("启用填充柄和单元格拖放功能(A)", fillHandleValue, 'A', dialog);
		fillHandleCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		overwriteWarnCheck = new ECheckBox("覆盖单元格内容前发出警告(B)", overwriteWarnValue, 'B', dialog);
		overwriteWarnCheck.added(this, currentX + DialogMetrics2.indent, currentY);
		currentY += LayoutMetrics.rowGap;

		directEditCheck = new ECheckBox("允许直接在单元格内编辑(C)", directEditValue, 'C', dialog);
		directEditCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		extendFormatCheck = new ECheckBox("扩展数据区域格式及公式(X)", extendFormatValue, 'X', dialog);
		extendFormatCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		percentInputCheck = new ECheckBox("自动进行百分比输入(E)", percentInputValue, 'E', dialog);
		percentInputCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		memoryInputCheck = new ECheckBox("为单元格值启用记忆式键入(T)", memoryInputValue, 'T', dialog);
		memoryInputCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		// The button is as wide as its caption plus three label pads, so it fits the text in the
		// current UI font.
		int buttonWidth = 3 * LayoutMetrics.labelPad + fontMetrics.stringWidth("自定义货币格式(Y)...");

		currencyFormatButton = new EButton("自定义货币格式(Y)...", 'Y', this, currentX, currentY, buttonWidth, dialog);
		currentY += LayoutMetrics.rowGap;

		editModeOnStartCheck = new ECheckBox("启动时自动进入修订模式(T)", editModeOnStartValue, 'T', dialog);
		editModeOnStartCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap;

		currentY += dialog.addLabel("剪切、复制和粘贴", this, labelX, currentY);
		// copyFormatCheck exists only when UIConstants.OS is 0; on other values it stays null,
		// which is why applySettings tests it before use.
		if (UIConstants.OS == 0) {
			copyFormatCheck = new ECheckBox("允许数据带格式复制到外部(N)", copyFormatValue, 'N', dialog);
			copyFormatCheck.added(this, currentX, currentY);
			currentY += LayoutMetrics.rowGap;
		}

		pasteOptionsButtonCheck = new ECheckBox("粘贴内容时显示粘贴选项按钮(S)", pasteOptionsButtonValue, 'S', dialog);
		pasteOptionsButtonCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		// The check box has no mnemonic (' '), and its caption runs on into the combo placed
		// beside it on the same row.
		hiddenPasteCheck = new ECheckBox("往筛选隐藏区域粘贴时，默认为", hiddenPasteCheckValue, ' ', dialog);
		hiddenPasteCheck.added(this, currentX, currentY);
		int comboWidth = DialogMetrics2.sideWidth;
		hiddenPasteCombo = new EComboBox(DialogResources.pasteOptions, comboWidth - DialogMetrics2.indent);
		int pasteLabelWidth = fontMetrics.stringWidth("往筛选隐藏区域粘贴时，默认为") + DialogMetrics2.indent;
		// The combo's x is the check box width past labelX, so the combo starts right after the
		// check box text; no label is passed.
		hiddenPasteCombo.added(this, labelX + hiddenPasteCheck.getWidth() + DialogMetrics2.indent, currentY, null, pasteLabelWidth, dialog);
		currentY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap;

		currentY += dialog.addLabel("图形对象选项", this, labelX, currentY);
		// Each section method receives the current y and returns the y below its last row, so
		// sections chain top to bottom.
		currentY = addGraphicOptions(currentX, currentY);

		currentY += dialog.addLabel("打印", this, labelX, currentY);
		// The base version is called directly here, not this class's override of
		// layoutDuplexOptions.
		currentY = super.layoutDuplexOptions(currentX, currentY);

		currentY += dialog.addLabel("显示", this, labelX, currentY);
		currentY = addDisplayOptions(currentX, currentY);

		smoothScrollCheck = new ECheckBox("启用平滑滚动(M)", smoothScrollValue, ' ', dialog);
		smoothScrollCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap;

		currentY += dialog.addLabel("工作簿显示选项", this, labelX, currentY);
		horizontalScrollbarCheck = new ECheckBox("显示水平滚动条(H)", horizontalScrollbarValue, 'H', dialog);
		horizontalScrollbarCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		verticalScrollbarCheck = new ECheckBox("显示垂直滚动条(V)", verticalScrollbarValue, 'V', dialog);
		verticalScrollbarCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		workTabLabelCheck = new ECheckBox("显示工作表标签(E)", workTabLabelValue, 'E', dialog);
		workTabLabelCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		statusBarCheck = new ECheckBox("显示状态栏(U)", statusBarValue, 'U', dialog);
		statusBarCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		taskPaneCheck = new ECheckBox("显示任务面板(N)", taskPaneValue, 'N', dialog);
		taskPaneCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		objectDisplayLabel2 = new ELabel("对于对象，显示：");
		objectDisplayLabel2.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		showAllRadio = new ERadioButton("全部(L)", false, 'L');
		showAllRadio.added(this, currentX + DialogMetrics2.indent, currentY);
		currentY += LayoutMetrics.rowGap;

		showNoneRadio = new ERadioButton("无内容(隐藏对象)(I)", true, 'I');
		showNoneRadio.added(this, currentX + DialogMetrics2.indent, currentY);
		currentY += LayoutMetrics.rowGap;

		// Radio order fixes the indices: show-all is 0 and show-none is 1, matching showValue from
		// loadSettings.
		showRadioGroup = new EButtonGroup(new ERadioButton[] { showAllRadio, showNoneRadio }, dialog, null);

		iconInCellCheck = new ECheckBox("将新建应用的图标置于单元格内(W)", iconInCellValue, 'W', dialog);
		iconInCellCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap;

		currentY += dialog.addLabel("工作表显示选项", this, labelX, currentY);
		// The five sheet display boxes follow the same three-way rule on their copied mode; see
		// the tri-state fields above.
		if (headersValue == 0) {
			headersCheck = new ECheckBox("显示行和列标题(O)", true, 'O', dialog);
		} else if (headersValue == 1) {
			headersCheck = new ECheckBox("显示行和列标题(O)", false, 'O', dialog);
		} else {
			headersCheck = new ECheckBox("显示行和列标题(O)", true, 'O', dialog, this, true);
		}
		headersCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		if (formulaDisplayValue == 0) {
			formulaDisplayCheck = new ECheckBox("在单元格中显示公式而非其计算结果(R)", true, 'r', dialog);
		} else if (formulaDisplayValue == 1) {
			formulaDisplayCheck = new ECheckBox("在单元格中显示公式而非其计算结果(R)", false, 'r', dialog);
		} else {
			formulaDisplayCheck = new ECheckBox("在单元格中显示公式而非其计算结果(R)", true, 'r', dialog, this, true);
		}
		formulaDisplayCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		if (pageBreakValue == 0) {
			pageBreakCheck = new ECheckBox("显示分页符(K)", true, 'k', dialog);
		} else if (pageBreakValue == 1) {
			pageBreakCheck = new ECheckBox("显示分页符(K)", false, 'k', dialog);
		} else {
			pageBreakCheck = new ECheckBox("显示分页符(K)", true, 'k', dialog, this, true);
		}
		pageBreakCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		if (zeroDisplayValue == 0) {
			zeroDisplayCheck = new ECheckBox("在具有零值的单元格中显示零(Z)", true, 'Z', dialog);
		} else if (zeroDisplayValue == 1) {
			zeroDisplayCheck = new ECheckBox("在具有零值的单元格中显示零(Z)", false, 'Z', dialog);
		} else {
			zeroDisplayCheck = new ECheckBox("在具有零值的单元格中显示零(Z)", true, 'Z', dialog, this, true);
		}
		zeroDisplayCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		if (gridlineValue == 0) {
			gridlineCheck = new ECheckBox("显示网格线(G)", true, 'G', dialog);
		} else if (gridlineValue == 1) {
			gridlineCheck = new ECheckBox("显示网格线(G)", false, 'G', dialog);
		} else {
			gridlineCheck = new ECheckBox("显示网格线(G)", true, 'G', dialog, this, true);
		}
		gridlineCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		// Swatch width is the width of its automatic-color caption plus two small gaps, but never
		// less than DialogMetrics2.swatchMinWidth.
		int swatchWidth = Math.max(
			fontMetrics.stringWidth("自动") + LayoutMetrics.smallGap * 2,
			DialogMetrics2.swatchMinWidth
		);
		gridColorLabel = new ELabel("网络线颜色(C):", 'C');
		gridColorBox = new ColorBox(swatchWidth);
		gridColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
		gridColorBox.added(this, currentX, currentY, gridColorLabel, swatchWidth + DialogMetrics2.indent, dialog);
		// Called with the position just right of the swatch, on the same row.
		dialog.getColorBoxHeight(
			gridColorBox,
			this,
			currentX + swatchWidth + DialogMetrics2.indent,
			currentY,
			swatchWidth,
			LayoutMetrics.smallGap
		);
		// gridColor is null when loadSettings found no view, in which case the box receives null
		// here.
		gridColorBox.setColor(gridColor);
		currentY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap;

		currentY += dialog.addLabel("计算此工作簿时", this, labelX, currentY);
		precisionAsDisplayCheck = new ECheckBox("精确度以显示值为准(P)", precisionValue, 'P', dialog);
		precisionAsDisplayCheck.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap;

		date1904Check = new ECheckBox("1904 年日期系统(D)", date1904Value, 'D', dialog);
		date1904Check.added(this, currentX, currentY);
		currentY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap;

		currentY += dialog.addLabel("保存", this, labelX, currentY);
		currentY = addSaveOptions(currentX, currentY);

		currentY += dialog.addLabel("集成文件选项", this, labelX, currentY);
		currentY = addIntegrationOptions(currentX, currentY);

		currentY += dialog.addLabel("常规", this, labelX, currentY);
		currentY = addGeneralOptions(currentX, currentY);

		currentY += dialog.addLabel("安全选项", this, labelX, currentY);
		currentY = addSecurityOptions(currentX, currentY);

		// Adds to the height the base class has already set. Running layoutControls twice would
		// count the height twice.
		contentHeight += currentY + LayoutMetrics.sectionGap;

		// Listeners are added once every control exists; clearReference removes these same four.
		fillHandleCheck.addActionListener(this);
		autoEnterCheck.addActionListener(this);
		autoDecimalCheck.addActionListener(this);
		currencyFormatButton.addActionListener(this);
	}

	@Override
	protected int addGraphicOptions(int x, int y)
	{
		// The combo is wide enough for the longest of its three captions plus two row gaps, and at
		// least DialogMetrics2.minWidth.
		int minWidth = DialogMetrics2.minWidth;
		FontMetrics fontMetrics = (TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT);
		int maxEmbedWidth = Math.max(
			fontMetrics.stringWidth("浮于工作表上方"),
			fontMetrics.stringWidth("嵌入单元格（显示图标）")
		);
		int comboWidth = Math.max(
			Math.max(fontMetrics.stringWidth("嵌入单元格（显示对象）"), maxEmbedWidth) + LayoutMetrics.rowGap * 2,
			minWidth
		);

		insertModeCombo = new EComboBox(DialogResources.embedOptions, comboWidth - DialogMetrics2.indent);
		// Label width is measured from the label's own text plus an indent, so the combo starts
		// right after it.
		int labelWidth = fontMetrics.stringWidth("图片插入/粘贴方式(I):") + DialogMetrics2.indent;
		insertModeCombo.added(this, x, y, new ELabel("图片插入/粘贴方式(I):", 'I'), labelWidth, dialog);
		y += LayoutMetrics.rowGap;

		// Base graphic options go between the insert-mode combo and the batch-direction combo and
		// return the next free y.
		y = super.addGraphicOptions(x, y);

		// Uses the same direction list as directionCombo; applySettings writes its index through
		// setTopMargin.
		batchDirectionCombo = new EComboBox(DialogResources.directionNames, DialogMetrics2.fieldWidth - DialogMetrics2.indent * 2);
		labelWidth = fontMetrics.stringWidth("批量插入对象的排列方向(O):") + DialogMetrics2.indent;
		batchDirectionCombo.added(this, x, y, new ELabel("批量插入对象的排列方向(O):", 'O'), labelWidth, dialog);

		// The batch-direction row adds one row gap, plus a section gap before the next heading.
		return y + (LayoutMetrics.rowGap + LayoutMetrics.sectionGap);
	}

	@Override
	protected int layoutDuplexOptions(int x, int y)
	{
		// Combo width fits the widest of the three hidden-text captions plus two small gaps; it
		// uses the inherited fontMetrics.
		int hiddenModeWidth = Math.max(
			fontMetrics.stringWidth("不打印隐藏文字"),
			Math.max(fontMetrics.stringWidth("打印隐藏文字"), fontMetrics.stringWidth("套打隐藏文字"))
		) + LayoutMetrics.smallGap * 2;

		// applySettings and clearReference test printHiddenTextCheck for null because it exists
		// only after this method has run.
		printHiddenTextCheck = new ECheckBox("打印隐藏文字(I)：", printHiddenTextValue, 'I', dialog);
		printHiddenTextCheck.added(this, x, y);
		// The combo x is measured from the check box caption plus four indents, not offset from x.
		int comboX = fontMetrics.stringWidth("打印隐藏文字(I)：") + DialogMetrics2.indent * 4;

		printHiddenTextCombo = new EComboBox(DialogResources.hiddenTextOptions, hiddenModeWidth);
		printHiddenTextCombo.added(this, comboX, y);
		printHiddenTextCheck.addActionListener(this);

		// The base duplex options start one row below the hidden-text row.
		return super.layoutDuplexOptions(x, y + LayoutMetrics.rowGap);
	}

	@Override
	protected int addExtraDisplayOptions(int x, int y)
	{
		// Label width is measured from the unit caption, not from the edit bar caption placed
		// beside the combo.
		int labelWidth = fontMetrics.stringWidth("度量单位(M):") + DialogMetrics2.indent;
		// Order gives the indices stored through getRowSpacing and applyRowHeight: 0, 1 and 2 for
		// the three entries.
		String[] editBarModes = {"不显示", "始终显示", "自动显示"};
		int editBarComboWidth = Math.max(
			fontMetrics.stringWidth("不显示"),
			Math.max(fontMetrics.stringWidth("始终显示"), fontMetrics.stringWidth("自动显示"))
		) + LayoutMetrics.smallGap * 2;

		editBarDisplayCombo = new EComboBox(editBarModes, editBarComboWidth);
		editBarDisplayCombo.added(this, x, y, new ELabel("显示编辑栏(F):", 'F'), labelWidth, dialog);
		y += LayoutMetrics.rowGap;

		objectDisplayLabel = new ELabel("对于对象，显示：");
		objectDisplayLabel.added(this, x, y);
		y += LayoutMetrics.rowGap;

		noAnnotationRadio = new ERadioButton("无批注或标识符(L)", false, 'L');
		noAnnotationRadio.added(this, x + DialogMetrics2.indent, y);
		y += LayoutMetrics.rowGap;

		// identifierOnlyRadio and indicatorAndNoteRadio also clear each other in actionPerformed,
		// on top of the group.
		identifierOnlyRadio = new ERadioButton("仅显示标识符，悬停时加显示批注(D)", false, 'D');
		identifierOnlyRadio.added(this, x + DialogMetrics2.indent, y);
		y += LayoutMetrics.rowGap;

		indicatorAndNoteRadio = new ERadioButton("显示指示符和批注(A)", false, 'A');
		indicatorAndNoteRadio.added(this, x + DialogMetrics2.indent, y);
		// Group order gives the index compared with annotationValue: 0 none, 1 identifier only, 2
		// indicator and note.
		annotationRadioGroup = new EButtonGroup(
			new ERadioButton[] { noAnnotationRadio, identifierOnlyRadio, indicatorAndNoteRadio },
			dialog,
			null
		);

		y += LayoutMetrics.rowGap;
		// Index in this array is what setDisplayMode receives in applySettings.
		String[] pasteLinkModes = {"不显示", "始终显示", "选取时显示"};
		int pasteComboWidth = Math.max(
			fontMetrics.stringWidth("不显示"),
			Math.max(fontMetrics.stringWidth("始终显示"), fontMetrics.stringWidth("选取时显示"))
		) + LayoutMetrics.smallGap * 2;
		int pasteLabelWidth = fontMetrics.stringWidth("粘贴链接底纹(H):") + LayoutMetrics.labelPad;

		pasteLinkCombo = new EComboBox(pasteLinkModes, pasteComboWidth);
		pasteLinkCombo.added(this, x, y, new ELabel("粘贴链接底纹(H):", 'H'), pasteLabelWidth, dialog);

		// Ends with a row gap plus marginTop rather than a section gap.
		return y + LayoutMetrics.rowGap + LayoutMetrics.marginTop;
	}

	@Override
	public void loadSettings()
	{
		// The base class loads first; these values must be in place before layoutControls builds
		// controls from them.
		super.loadSettings();
		spreadsheetView = dialog.app.getWorkbook();
		DocumentSettings settings = context.getOptions();

		// Each value is read through the getter paired with the setter applySettings later calls
		// for the same control, such as isShowZeros and setShowZeros.
		autoEnterValue = settings.isShowZeros();
		directionValue = settings.getLeftMargin();
		batchDirectionValue = settings.getTopMargin();
		hiddenPasteValue = settings.getCount87();
		directEditValue = settings.isAutoFit();
		fillHandleValue = settings.isShowHeaders();
		overwriteWarnValue = settings.isShowGridlines();
		percentInputValue = settings.isShowingFormulas();
		extendFormatValue = settings.isShowComments();
		autoDecimalValue = settings.isPrintGrid();
		decimalValue = settings.getPrintScale();
		memoryInputValue = settings.isShowPageNumber();
		editModeOnStartValue = settings.isPrintBackground2();
		pasteOptionsButtonValue = settings.isShowStatusBar();
		hiddenPasteCheckValue = settings.getFlag36();
		smoothScrollValue = settings.getFlag50();
		copyFormatValue = settings.isTrackChanges2();
		editBarValue = settings.getRowSpacing();
		pasteLinkValue = settings.getDisplayMode();
		horizontalScrollbarValue = settings.isHorizontalBarShown(context, dialog.dialogMode);
		verticalScrollbarValue = settings.isVerticalBarShown(context, dialog.dialogMode);
		statusBarValue = settings.isShowTips();
		taskPaneValue = settings.isToolbarVisible();

		// With no view, workTabLabelValue keeps its default false or the value a previous load
		// left.
		if (spreadsheetView != null) {
			workTabLabelValue = spreadsheetView.isSheetTabsShown();
		}
		// 0 when objects are visible and 1 otherwise, matching the show-all and show-none radio
		// indices.
		showValue = settings.isObjectsVisible(context) ? 0 : 1;
		iconInCellValue = settings.isAutoRunAllowed(context, null);
		annotationValue = settings.getCommentDisplay();

		// Without an app or view these fields keep defaults: the tri-state modes stay 0, so their
		// boxes are built checked, and gridColor stays null.
		if (dialog.app != null && spreadsheetView != null) {
			pageBreakValue = spreadsheetView.getPageBreakMode();
			formulaDisplayValue = spreadsheetView.getFormulaDisplayMode();
			gridlineValue = spreadsheetView.getGridlineMode();
			gridColor = spreadsheetView.getGridColor();
			zeroDisplayValue = spreadsheetView.getZeroDisplayMode();
			headersValue = spreadsheetView.getHeadersMode();
			precisionValue = settings.isAccurate(dialog.app);
			date1904Value = settings.isDate1904(dialog.app);
		}

		// A new PrintController and preview are created on each load; applySettings writes
		// hidden-text and collate options to this preview.
		printJob = new PrintController(context, dialog.dialogMode);
		printPreview = printJob.createPreview(dialog.dialogMode);
		printHiddenTextValue = settings.isPrintHiddenText();

		// The flag becomes combo index 1 when set and 0 when clear; applySettings compares the
		// combo index with it.
		printHiddenFlag = settings.getActionListeners();
		if (printHiddenFlag) {
			printHiddenIndex = 1;
		} else {
			printHiddenIndex = 0;
		}

		// Stored mode; refreshControls converts it to a combo index.
		insertModeValue = settings.getFixedDecimalPlaces();
	}

	@Override
	public boolean isApplicable()
	{
		return super.isApplicable();
	}

	@Override
	public void applySettings()
	{
		super.applySettings();
		DocumentSettings settings = context.getOptions();
		// Recording state is read once here and reused by most blocks below; the date 1904 block
		// asks context again.
		boolean recording = context.isRecording();

		// pasteOptionsButtonCheck and copyFormatCheck are tested for null; copyFormatCheck is
		// created only on one OS value.
		if (pasteOptionsButtonCheck != null) {
			boolean selectedPasteOptions = pasteOptionsButtonCheck.isSelected();
			if (pasteOptionsButtonValue != selectedPasteOptions) {
				settings.setStatusBar(selectedPasteOptions);
				context.isRecording();
			}
		}

		if (copyFormatCheck != null) {
			boolean selectedCopyFormat = copyFormatCheck.isSelected();
			if (copyFormatValue ^ selectedCopyFormat) {
				settings.setTrackChanges(context, selectedCopyFormat);
				context.isRecording();
			}
		}

		boolean selectedDirectEdit = directEditCheck.isSelected();
		if (directEditValue != selectedDirectEdit) {
			settings.setAutoFit(selectedDirectEdit);
			if (recording) DocumentTracker.recordDirectEdit(selectedDirectEdit);
		}

		boolean selectedFillHandle = fillHandleCheck.isSelected();
		if (fillHandleValue != selectedFillHandle) {
			settings.setShowHeaders(selectedFillHandle);
			if (recording) DocumentTracker.recordFillHandle(selectedFillHandle);
		}

		boolean selectedOverwriteWarn = overwriteWarnCheck.isSelected();
		if (overwriteWarnValue != selectedOverwriteWarn) {
			settings.setShowGridlines(selectedOverwriteWarn);
			if (recording) DocumentTracker.recordOverwriteWarning(selectedOverwriteWarn);
		}

		boolean selectedPercentInput = percentInputCheck.isSelected();
		if (percentInputValue != selectedPercentInput) {
			settings.setShowFormulas(selectedPercentInput);
			if (recording) DocumentTracker.recordPercentInput(selectedPercentInput);
		}

		boolean selectedExtendFormat = extendFormatCheck.isSelected();
		if (extendFormatValue != selectedExtendFormat) {
			settings.setShowComments(selectedExtendFormat);
			if (recording) DocumentTracker.recordExtendFormat(selectedExtendFormat);
		}

		boolean selectedAutoEnter = autoEnterCheck.isSelected();
		if (autoEnterValue != selectedAutoEnter) {
			settings.setShowZeros(selectedAutoEnter);
			if (recording) DocumentTracker.recordAutoEnter(selectedAutoEnter);
		}

		// An index of -1 is skipped, so no direction is written when the combo reports no
		// selection.
		int selectedDirection = directionCombo.getSelectedIndex();
		if (selectedDirection > -1 && directionValue != selectedDirection) {
			settings.setLeftMargin(selectedDirection);
			if (recording) DocumentTracker.recordDirection(selectedDirection);
		}

		// Decimal count and auto-decimal flag are written together by one call whenever either
		// differs from what was loaded.
		int decimalPlaces = (int)decimalSpinner.getValue();
		boolean selectedAutoDecimal = autoDecimalCheck.isSelected();
		if (decimalValue != decimalPlaces || autoDecimalValue != selectedAutoDecimal) {
			settings.applyPrintScale(context, selectedAutoDecimal, decimalPlaces);
			if (recording) DocumentTracker.recordAutoDecimal(selectedAutoDecimal, decimalPlaces);
		}

		// A changed mode is stored only while the check box is on; with it off, 2 is stored
		// instead. The block below also stores 2 when the box is switched off, even if the combo
		// is unchanged.
		int selectedHiddenPasteMode = hiddenPasteCombo.getSelectedIndex();
		if (selectedHiddenPasteMode > -1 && hiddenPasteValue != selectedHiddenPasteMode) {
			if (hiddenPasteCheck.isSelected()) {
				settings.setCount87(selectedHiddenPasteMode);
			} else {
				settings.setCount87(2);
			}
		}

		boolean selectedMemoryInput = memoryInputCheck.isSelected();
		if (selectedMemoryInput ^ memoryInputValue) {
			settings.setShowPageNumber(selectedMemoryInput);
		}

		boolean selectedEditModeOnStart = editModeOnStartCheck.isSelected();
		if (selectedEditModeOnStart != editModeOnStartValue) {
			settings.setPrintBackground2(selectedEditModeOnStart);
		}

		boolean selectedHiddenPaste = hiddenPasteCheck.isSelected();
		if (selectedHiddenPaste != hiddenPasteCheckValue) {
			settings.setFlag36(selectedHiddenPaste);
			if (!selectedHiddenPaste) {
				settings.setCount87(2);
			}
		}

		boolean selectedSmoothScroll = smoothScrollCheck.isSelected();
		if (selectedSmoothScroll != smoothScrollValue) {
			settings.setFlag50(selectedSmoothScroll);
		}

		// Example: stored mode 2 became combo index 0 in refreshControls and maps back to 2 here;
		// stored 0 became index 1 and maps back to 0.
		int selectedInsertMode = insertModeCombo.getSelectedIndex();
		if (insertModeValue != selectedInsertMode) {
			// combo index 0 stands for stored mode 2, the others are shifted by one
			int insertMode = (selectedInsertMode == 0) ? 2 : selectedInsertMode - 1;
			settings.setDecimalPlaces(insertMode);
			if (recording) DocumentTracker.recordInsertMode(insertMode);
		}

		if (batchDirectionCombo != null) {
			int selectedBatchDirection = batchDirectionCombo.getSelectedIndex();
			if (selectedBatchDirection > -1 && batchDirectionValue != selectedBatchDirection) {
				settings.setTopMargin(selectedBatchDirection);
				if (recording) DocumentTracker.recordBatchDirection(selectedBatchDirection);
			}
		}

		// Collation is re-enabled and the smooth-scroll value is written to the print-hidden-text
		// option on every apply, whether or not anything changed. The hidden-text block below may
		// then overwrite the same option with its own value.
		printPreview.setCollateEnabled(true);
		printPreview.setPrintHiddenText(context, selectedSmoothScroll);

		// Combo index 0 turns hidden-text printing off; 1 turns it on with preview mode on; 2
		// turns it on with preview mode off. Written only when the index differs from
		// printHiddenIndex.
		if (printHiddenTextCheck != null) {
			int hiddenTextIndex = printHiddenTextCombo.getSelectedIndex();
			boolean printHiddenOn = hiddenTextIndex != 0;
			boolean printHiddenTypeOn = hiddenTextIndex == 1;
			if (printHiddenIndex != hiddenTextIndex) {
				printPreview.setPrintHiddenText(context, printHiddenOn);
				printPreview.setPreviewMode(context, printHiddenTypeOn);
				if (recording) {
					DocumentTracker.recordPrintHidden(printHiddenOn);
					DocumentTracker.recordPrintHiddenType(printHiddenTypeOn);
				}
			}
		}

		int selectedEditBar = editBarDisplayCombo.getSelectedIndex();
		if (editBarValue != selectedEditBar) {
			settings.applyRowHeight(context, selectedEditBar);
		}

		// Radio index order is none, identifier only, indicator and note, as built in
		// addExtraDisplayOptions.
		int selectedAnnotation = annotationRadioGroup.getSelectIndex();
		if (annotationValue != selectedAnnotation) {
			settings.setCommentDisplay(context, selectedAnnotation);
			// Marks the active sheet dirty so the annotation change takes effect. The same flag value is
			// set for the show-mode change and for the display changes further down.
			spreadsheetView.getActiveSheet().markDirty(33554432L);
			if (recording) DocumentTracker.recordAnnotation(selectedAnnotation);
		}

		int selectedPasteLink = pasteLinkCombo.getSelectedIndex();
		if (pasteLinkValue != selectedPasteLink) {
			settings.setDisplayMode(selectedPasteLink);
			if (recording) DocumentTracker.recordPasteLink(selectedPasteLink);
		}

		// settingsCopy refers to the same DocumentSettings object as settings; writes through it
		// change the same options.
		DocumentSettings settingsCopy = settings;
		boolean selectedStatusBar = statusBarCheck.isSelected();
		if (statusBarValue != selectedStatusBar) {
			settingsCopy.setStatusBarVisible(context, selectedStatusBar, dialog.dialogMode);
			if (recording) DocumentTracker.recordStatusBar(selectedStatusBar, dialog.dialogMode);
		}

		boolean selectedTaskPane = taskPaneCheck.isSelected();
		if (taskPaneValue != selectedTaskPane) {
			settingsCopy.setStatusBar(selectedTaskPane);
			if (recording) DocumentTracker.recordTaskPane(selectedTaskPane);
		}

		boolean selectedHorizontalScrollbar = horizontalScrollbarCheck.isSelected();
		if (horizontalScrollbarValue != selectedHorizontalScrollbar) {
			settingsCopy.setHorizontalScrollBarVisible(context, selectedHorizontalScrollbar, dialog.dialogMode);
			if (recording) DocumentTracker.recordHorizontalScrollbar(selectedHorizontalScrollbar, dialog.dialogMode);
		}

		boolean selectedVerticalScrollbar = verticalScrollbarCheck.isSelected();
		if (verticalScrollbarValue != selectedVerticalScrollbar) {
			settingsCopy.setVerticalScrollBarVisible(context, selectedVerticalScrollbar, dialog.dialogMode);
			if (recording) DocumentTracker.recordVerticalScrollbar(selectedVerticalScrollbar, dialog.dialogMode);
		}

		boolean selectedWorkTabLabel = workTabLabelCheck.isSelected();
		if (workTabLabelValue != selectedWorkTabLabel) {
			settingsCopy.setSnapToGrid(context, selectedWorkTabLabel);
			if (recording) DocumentTracker.recordWorkTabLabel(selectedWorkTabLabel);
		}

		// Index 0 is show all, so objects are made visible only when the first radio is chosen.
		int selectedShowMode = showRadioGroup.getSelectIndex();
		if (showValue != selectedShowMode) {
			settingsCopy.setObjectsVisible(context, selectedShowMode == 0);
			spreadsheetView.getActiveSheet().markDirty(33554432L);
			if (recording) DocumentTracker.recordShowMode(selectedShowMode == 0);
		}

		boolean selectedIconInCell = iconInCellCheck.isSelected();
		if (iconInCellValue != selectedIconInCell) {
			settingsCopy.setAutoRunAllowed(context, null, selectedIconInCell);
			if (recording) DocumentTracker.recordCellIcon(selectedIconInCell);
		}

		Color color = gridColorBox.getColor();
		// Three cases: both null means no change; old null and new set is a change; old set and
		// new different or null is a change.
		if ((gridColor == null && color != null) || (gridColor != null && !gridColor.equals(color))) {
			settingsCopy.setGridlineColor(context, color);
			if (recording) DocumentTracker.recordGridColor(color);
		}

		// tri-state check boxes: state 0 maps to 1, -1 means mixed and is left alone
		int gridlineState = gridlineCheck.getState() - 2;
		if (gridlineState == -2) {
			gridlineState = 1;
		}
		// Example: a box loaded from gridlineValue 1 (unchecked) whose getState returns 2 yields
		// state 0, which differs from 1, so wrapOn is true and is written; state -1 is never
		// written.
		if (gridlineState != gridlineValue && gridlineState != -1) {
			boolean wrapOn = gridlineState != 1;
			settingsCopy.setWrapText(context, wrapOn);
			if (recording) DocumentTracker.recordWrapText(wrapOn);
		}

		int headersState = headersCheck.getState() - 2;
		if (headersState == -2) {
			headersState = 1;
		}
		if (headersState != headersValue && headersState != -1) {
			boolean headersOn = headersState != 1;
			settingsCopy.setPageViewEnabled(context, headersOn);
			if (recording) DocumentTracker.recordHeaders(headersOn);
		}

		// Set by the zero and formula blocks so the active sheet is marked once after both.
		boolean displayChanged = false;

		int zeroState = zeroDisplayCheck.getState() - 2;
		if (zeroState == -2) {
			zeroState = 1;
		}
		if (zeroState != zeroDisplayValue && zeroState != -1) {
			boolean zeroOn = zeroState != 1;
			settingsCopy.setIndentEnabled(context, zeroOn);
			if (recording) DocumentTracker.recordZeroValues(zeroOn);
			displayChanged = true;
		}

		int formulaState = formulaDisplayCheck.getState() - 2;
		if (formulaState == -2) {
			formulaState = 1;
		}
		if (formulaState != formulaDisplayValue && formulaState != -1) {
			boolean formulaOn = formulaState != 1;
			settingsCopy.setPrintGridlines(context, formulaOn);
			if (recording) DocumentTracker.recordFormulas(formulaOn);
			displayChanged = true;
		}

		int pageBreakState = pageBreakCheck.getState() - 2;
		if (pageBreakState == -2) {
			pageBreakState = 1;
		}
		// Besides the workbook option, each sheet's own page-break flag is set to 1 or 0 so every
		// sheet shows the new state.
		if (pageBreakState != pageBreakValue && pageBreakState != -1) {
			boolean pageBreakOn = pageBreakState != 1;
			settingsCopy.applyCellFlag(context, pageBreakOn);
			if (spreadsheetView.getSheets() != null) {
				int length = spreadsheetView.getSheets().length;
				for (int i9 = 0; i9 < length; i9++) {
					spreadsheetView.getSheets()[i9].setShowPageBreaks(pageBreakOn ? (byte)1 : (byte)0);
				}
			}
			if (recording) DocumentTracker.recordPageBreaks(pageBreakOn);
		}

		// Zero and formula display changes are collected first so that the active sheet is marked
		// only once for both.
		if (displayChanged && dialog.app != null && spreadsheetView != null) {
			spreadsheetView.getActiveSheet().markDirty(33554432L);
		}

		// The option is written only when an app exists, but the change is still recorded when
		// recording is on.
		boolean selectedDate1904 = date1904Check.isSelected();
		if (selectedDate1904 != date1904Value) {
			if (dialog.app != null) {
				settings.setDate1904(dialog.app, selectedDate1904);
			}
			if (context.isRecording()) {
				DocumentTracker.recordDate1904(selectedDate1904);
			}
		}

		// Turning precision off writes it at once and records it, whether or not recording is on.
		// Turning it on only sets precisionChanged; the prompt then decides, and only a return of
		// 0 applies it through applyCurrentItem.
		boolean selectedPrecision = precisionAsDisplayCheck.isSelected();
		if (selectedPrecision != precisionValue) {
			if (selectedPrecision) {
				precisionChanged = true;
			} else {
				if (dialog.app != null) {
					settings.setPrecisionAsDisplayed(context, selectedPrecision, dialog.app);
				}
				DocumentTracker.recordPrecision(selectedPrecision);
			}
			if (precisionChanged && MessageBox.prompt("w20548") == 0) {
				settings.applyCurrentItem(context, selectedPrecision);
				DocumentTracker.recordPrecision(selectedPrecision);
			}
		}
	}

	@Override
	public void refreshControls()
	{
		// Must follow layoutControls, since every control used here is dereferenced without a null
		// test.
		super.refreshControls();
		showRadioGroup.setSelectIndex(showValue);
		annotationRadioGroup.setSelectIndex(annotationValue);
		editBarDisplayCombo.setSelectedIndex(editBarValue);
		pasteLinkCombo.setSelectedIndex(pasteLinkValue);
		// The paste-link combo and the cell icon box are enabled only when the context mode is -1.
		pasteLinkCombo.setEnabled(context.getMode() == -1);
		// Dependent controls start enabled only if their controlling box is both enabled and
		// checked; actionPerformed keeps them in step afterwards.
		overwriteWarnCheck.setEnabled(fillHandleCheck.isEnabled() && fillHandleCheck.isSelected());
		directionCombo.setEnabled(autoEnterCheck.isEnabled() && autoEnterCheck.isSelected());
		decimalSpinner.setEnabled(autoDecimalCheck.isEnabled() && autoDecimalCheck.isSelected());
		directionCombo.setSelectedIndex(directionValue);
		hiddenPasteCombo.setSelectedIndex(hiddenPasteValue);

		// Sheet display boxes and the grid color controls are disabled while the view's config is
		// locked.
		boolean locked = spreadsheetView.getConfig().isLocked();
		statusBarCheck.setEnabled(!context.isProtected());
		iconInCellCheck.setEnabled(context.getMode() == -1);
		headersCheck.setEnabled(!locked);
		// The page-break box also depends on a second view taken from the services registry, whose
		// config can lock page breaks on their own.
		pageBreakCheck.setEnabled(!((SpreadsheetView)context.getServices().getService(23, null)).getConfig().isPageBreakLocked() && !locked);
		formulaDisplayCheck.setEnabled(!locked);
		zeroDisplayCheck.setEnabled(!locked);
		gridlineCheck.setEnabled(!locked);
		gridColorLabel.setEnabled(!locked);
		gridColorBox.setEnabled(!locked);

		// Combo indices come from values copied in loadSettings, so loadSettings must run before
		// this.
		batchDirectionCombo.setSelectedIndex(batchDirectionValue);
		// stored mode 2 is shown first in the combo, the others follow shifted by one
		insertModeValue = (insertModeValue == 2) ? 0 : insertModeValue + 1;
		insertModeCombo.setSelectedIndex(insertModeValue);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// The base class handles its own controls first; sources not matched below fall through
		// with no effect.
		super.actionPerformed(event);
		Object source = event.getSource();

		if (source == fillHandleCheck) {
			// Unlike refreshControls, only the check state is tested here, and focus goes back to
			// the box that was clicked.
			overwriteWarnCheck.setEnabled(fillHandleCheck.isSelected());
			fillHandleCheck.requestFocus();
		} else if (source == autoEnterCheck) {
			directionCombo.setEnabled(autoEnterCheck.isSelected());
			autoEnterCheck.requestFocus();
		} else if (source == autoDecimalCheck) {
			decimalSpinner.setEnabled(autoDecimalCheck.isSelected());
			autoDecimalCheck.requestFocus();
		} else if (source == printHiddenTextCheck) {
			printHiddenTextCombo.setEnabled(printHiddenTextCheck.isSelected());
			printHiddenTextCheck.requestFocus();
		} else if (source == currencyFormatButton) {
			// Opens a separate settings dialog owned by this panel's dialog; nothing from it is
			// read back here.
			BackupSettingsController controller = new BackupSettingsController(context);
			controller.showSettingsDialog(dialog);
		} else if (source == indicatorAndNoteRadio) {
			// These two radios clear each other as well, so at most one of them stays selected.
			if (identifierOnlyRadio.isSelected()) {
				identifierOnlyRadio.setSelected(false);
			}
		} else if (source == identifierOnlyRadio && indicatorAndNoteRadio.isSelected()) {
			indicatorAndNoteRadio.setSelected(false);
		}
	}

	@Override
	public void clearReference()
	{
		super.clearReference();

		// Every guard tests fillHandleCheck, because the four controls are created and registered
		// together in layoutControls. The guard must run before the fields are cleared below.
		if (fillHandleCheck != null) fillHandleCheck.removeActionListener(this);
		if (fillHandleCheck != null) autoEnterCheck.removeActionListener(this);
		if (fillHandleCheck != null) autoDecimalCheck.removeActionListener(this);
		if (fillHandleCheck != null) currencyFormatButton.removeActionListener(this);
		if (printHiddenTextCheck != null) printHiddenTextCheck.removeActionListener(this);

		// After this the panel holds no dialog or context, so layoutControls, refreshControls and
		// applySettings can no longer run on it.
		dialog = null;
		context = null;
		directEditCheck = null;
		extendFormatCheck = null;
		fillHandleCheck = null;
		percentInputCheck = null;
		overwriteWarnCheck = null;
		autoEnterCheck = null;
		hiddenPasteCheck = null;
		hiddenPasteCombo = null;
		directionCombo = null;
		autoDecimalCheck = null;
		decimalSpinner = null;
		memoryInputCheck = null;
		pasteOptionsButtonCheck = null;
		gridlineCheck = null;
		insertModeCombo = null;
		batchDirectionCombo = null;
		currencyFormatButton = null;
		copyFormatCheck = null;
		printHiddenTextCheck = null;
		printHiddenTextCombo = null;
		editBarDisplayCombo = null;
		objectDisplayLabel = null;
		noAnnotationRadio = null;
		identifierOnlyRadio = null;
		indicatorAndNoteRadio = null;
		annotationRadioGroup = null;
		horizontalScrollbarCheck = null;
		verticalScrollbarCheck = null;
		workTabLabelCheck = null;
		statusBarCheck = null;
		taskPaneCheck = null;
		objectDisplayLabel2 = null;
		showAllRadio = null;
		showNoneRadio = null;
		showRadioGroup = null;
		iconInCellCheck = null;
		pageBreakCheck = null;
		formulaDisplayCheck = null;
		zeroDisplayCheck = null;
		gridColorBox = null;
		gridColorLabel = null;
		headersCheck = null;
		date1904Check = null;
		precisionAsDisplayCheck = null;
		editModeOnStartCheck = null;
	}
}
