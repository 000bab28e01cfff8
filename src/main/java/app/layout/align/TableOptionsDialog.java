/*
 * Lets the user edit a table's default cell margins, its cell spacing and its auto-fit option,
 * then sends a TableOptionsData to the DocumentController. The constructor reads the current
 * style, scale factor and table object from the vector, along with the unit settings. It then
 * builds spinners in the current measuring unit and lays them out. On OK, readFields copies the
 * spinner values, validateInputs checks them in a fixed order and stops at the first failure, and
 * applyChanges marks only settings that differ from the originals. Outside pixel mode, those
 * values are converted to pixels before being stored.
 */
package app.layout.align;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;
import ui.layout.metrics.w.TextFieldMetrics;
import app.ui.combo.UnitSpinnerPanel;
import doc.measure.units.UnitLabels;
import app.layout.page.ObjectStyle;
import app.border2.TableHelper;
import app.sheet.edit4.TableObject;
import app.doc.api.control.DocumentController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class TableOptionsDialog extends EDialog implements ActionListener {
	private UnitSpinnerPanel topEditor;
	private UnitSpinnerPanel leftEditor;
	private UnitSpinnerPanel bottomEditor;
	private UnitSpinnerPanel rightEditor;
	private UnitSpinnerPanel intervalEditor;
	/**
	 * Step sizes and decimal counts are indexed by the measuring unit, so unit must lie in 0 to 3
	 * outside pixel mode. Pixel-mode margin spinners instead use a step of 1 and a decimal count
	 * of 1.
	 */
	private double[] spinnerSteps = { 1.0D, 0.1D, 0.05D, 0.5D };
	private int[] spinnerDecimals = { 2, 2, 2, 2 };
	private Vector dataVector;
	private DocumentController resultHandler;
	private TableOptionsData result;
	private int dialogWidth;
	private int spinnerWidth;
	/**
	 * Shared by all instances: each call to init gets the previous dialog's value and stores its
	 * return value back here.
	 */
	private static int savedSize = 0;
	private ESpinner topSpinner;
	private ESpinner bottomSpinner;
	private ESpinner leftSpinner;
	private ESpinner rightSpinner;
	private ECheckBox allowIntervalCheck;
	private ECheckBox autoFitCheck;
	private ESpinner intervalSpinner;
	/**
	 * Outcome of the last validateInputs run; true means a check failed and OK must stop.
	 */
	private boolean validationFailed;
	/**
	 * Upper limits: maxHeight for top and bottom, maxWidth for left, remainingWidth for right
	 * after the left margin is taken, and halfWidth for spacing.
	 */
	private float maxHeight;
	private float maxWidth;
	private float remainingWidth;
	private float halfWidth;
	private int unit;
	private int scaleFactor;
	private float originalLeft;
	private float leftValue;
	private float originalRight;
	private float rightValue;
	private float originalTop;
	private float topValue;
	private float originalBottom;
	private float bottomValue;
	/**
	 * Spacing check-box state derived from the style: 0 when the stored spacing is 0, otherwise 2.
	 */
	private int intervalMode;
	private boolean originalAutoFit;
	private boolean autoFit;
	private float originalInterval;
	private float intervalValue;
	private boolean isPixelUnit;
	private String unitName;
	private TableObject cell;
	private boolean autoFitAllowed;
	private boolean autoFitDisabled;

	/**
	 * The vector must hold the style, the scale factor and the table object at indexes 0 to 2.
	 * loadSettings runs before initControls because the controls are sized and filled from its
	 * fields.
	 */
	public TableOptionsDialog(EDialog parent, boolean modal, Vector data, DocumentController handler) {
		super(parent, modal);

		setTitle("表格选项");
		this.dataVector = data;
		this.resultHandler = handler;
		this.loadSettings();
		this.initControls();
	}

	private void initControls() {
		// Pixel mode takes its label from DlgUtility, and other modes use the name of the
		// measuring unit. The text is shown by every spinner and passed to the range checks.
		if (this.isPixelUnit) {
			this.unitName = DlgUtility.getPixelUnitLabel();
		} else {
			this.unitName = DlgUtility.getUnitName(this.unit);
		}
		TextFontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		// Each spinner column is one field width plus half an arrow and a gap.
		this.spinnerWidth = TextFieldMetrics.fieldWidth + LayoutMetrics.arrowWidth / 2
				+ LayoutMetrics.gap;
		int labelWidth = LayoutMetrics.indent + metrics.stringWidth("下(B):");
		int rightLabelWidth = LayoutMetrics.indent + metrics.stringWidth("右(R):");
		// The width is the widest of three rows: the two label-and-spinner pairs, the spacing
		// check box with its spinner, and the auto-fit label. A long label therefore widens the
		// whole dialog.
		this.dialogWidth = labelWidth + rightLabelWidth + 2 * this.spinnerWidth + LayoutMetrics.gap;
		int allowLabelWidth = LayoutMetrics.titleHeight + LayoutMetrics.indent
				+ metrics.stringWidth("允许调整单元格间距(S)");
		this.dialogWidth = Math.max(this.dialogWidth, allowLabelWidth + this.spinnerWidth + 2 * LayoutMetrics.indent);
		int autoFitLabelWidth = LayoutMetrics.titleHeight + LayoutMetrics.indent * 2
				+ metrics.stringWidth("自动重调尺寸以适应内容(Z)");
		this.dialogWidth = Math.max(this.dialogWidth, autoFitLabelWidth);
		new ETitle("默认单元格边距", this.dialogWidth).added(this.panel, 0, 0);
		// Outside pixel mode the step and decimals follow the unit; the editor wrappers are built
		// the same way in both branches.
		if (this.isPixelUnit) {
			this.topSpinner = new ESpinner(this.originalTop, 1.0D, this.spinnerWidth, 1, this.unitName, null);
			this.bottomSpinner = new ESpinner(this.originalBottom, 1.0D, this.spinnerWidth, 1, this.unitName, null);
			this.leftSpinner = new ESpinner(this.originalLeft, 1.0D, this.spinnerWidth, 1, this.unitName, null);
			this.rightSpinner = new ESpinner(this.originalRight, 1.0D, this.spinnerWidth, 1, this.unitName, null);
			this.topEditor = new UnitSpinnerPanel(this.topSpinner, -1.0f, UnitLabels.basicUnitNames, "像素");
			this.leftEditor = new UnitSpinnerPanel(this.leftSpinner, -1.0f, UnitLabels.basicUnitNames, "像素");
			this.bottomEditor = new UnitSpinnerPanel(this.bottomSpinner, -1.0f, UnitLabels.basicUnitNames, "像素");
			this.rightEditor = new UnitSpinnerPanel(this.rightSpinner, -1.0f, UnitLabels.basicUnitNames, "像素");
		} else {
			this.topSpinner = new ESpinner(this.originalTop, this.spinnerSteps[this.unit], this.spinnerWidth,
					this.spinnerDecimals[this.unit], this.unitName, null);
			this.bottomSpinner = new ESpinner(this.originalBottom, this.spinnerSteps[this.unit], this.spinnerWidth,
					this.spinnerDecimals[this.unit], this.unitName, null);
			this.leftSpinner = new ESpinner(this.originalLeft, this.spinnerSteps[this.unit], this.spinnerWidth,
					this.spinnerDecimals[this.unit], this.unitName, null);
			this.rightSpinner = new ESpinner(this.originalRight, this.spinnerSteps[this.unit], this.spinnerWidth,
					this.spinnerDecimals[this.unit], this.unitName, null);
			this.topEditor = new UnitSpinnerPanel(this.topSpinner, -1.0f, UnitLabels.basicUnitNames, "像素");
			this.leftEditor = new UnitSpinnerPanel(this.leftSpinner, -1.0f, UnitLabels.basicUnitNames, "像素");
			this.bottomEditor = new UnitSpinnerPanel(this.bottomSpinner, -1.0f, UnitLabels.basicUnitNames, "像素");
			this.rightEditor = new UnitSpinnerPanel(this.rightSpinner, -1.0f, UnitLabels.basicUnitNames, "像素");
		}
		// Top and bottom accept 0 to maxHeight, and left and right accept 0 to maxWidth. On OK,
		// right is checked again against the width the left margin leaves.
		this.topEditor.setLimits(0.0D, this.maxHeight, true, false, 0.0D, "像素");
		this.topEditor.addWithLabel(this.panel, LayoutMetrics.indent, LayoutMetrics.titleHeight,
				new ELabel("上(T):", 'T'), labelWidth, this);
		this.leftEditor.setLimits(0.0D, this.maxWidth, true, false, 0.0D, "像素");
		// The right column starts at the dialog width minus the label, the spinner and a gap, so
		// the left and right editors share one x position.
		this.leftEditor.addWithLabel(this.panel, this.dialogWidth - rightLabelWidth - this.spinnerWidth - LayoutMetrics.gap,
				LayoutMetrics.titleHeight, new ELabel("左(L):", 'L'), rightLabelWidth, this);
		int bottomRowY = LayoutMetrics.titleHeight + LayoutMetrics.fieldHeight + LayoutMetrics.rowGap;
		this.bottomEditor.setLimits(0.0D, this.maxHeight, true, false, 0.0D, "像素");
		this.bottomEditor.addWithLabel(this.panel, LayoutMetrics.indent, bottomRowY, new ELabel("下(B):", 'B'),
				labelWidth, this);
		this.rightEditor.setLimits(0.0D, this.maxWidth, true, false, 0.0D, "像素");
		this.rightEditor.addWithLabel(this.panel, this.dialogWidth - rightLabelWidth - this.spinnerWidth - LayoutMetrics.gap, bottomRowY,
				new ELabel("右(R):", 'R'), rightLabelWidth, this);
		int defaultSpacingY = bottomRowY + (LayoutMetrics.titleHeight + LayoutMetrics.groupGap);
		new ETitle("默认单元格间距", this.dialogWidth).added(this.panel, 0, defaultSpacingY);
		int allowRowY = defaultSpacingY + LayoutMetrics.titleHeight;
		this.allowIntervalCheck = new ECheckBox("允许调整单元格间距(S)", false, 's', this);
		this.allowIntervalCheck.added(this.panel, LayoutMetrics.indent, allowRowY);
		this.allowIntervalCheck.addActionListener(this);
		// In edit mode 2 the spacing box cannot be toggled.
		if (this.resultHandler.getIMainControl().getEditMode() == 2) {
			this.allowIntervalCheck.setEnabled(false);
		}
		if (this.isPixelUnit) {
			// A stored -1 is shown as 0. In pixel mode the spacing spinner takes its decimal count
			// from index 2, while the margin spinners use 1.
			this.intervalSpinner = new ESpinner(this.originalInterval == -1.0F ? 0.0F : this.originalInterval,
					1.0D, this.spinnerWidth, this.spinnerDecimals[2], this.unitName, null);
			this.intervalEditor = new UnitSpinnerPanel(this.intervalSpinner, -1.0f, UnitLabels.basicUnitNames, "像素");
		} else {
			this.intervalSpinner = new ESpinner(this.originalInterval == -1.0F ? 0.0F : this.originalInterval,
					this.spinnerSteps[this.unit], this.spinnerWidth, this.spinnerDecimals[this.unit],
					this.unitName, null);
			this.intervalEditor = new UnitSpinnerPanel(this.intervalSpinner, -1.0f, UnitLabels.basicUnitNames, "像素");
		}
		// Spacing is capped at half of the initial width limit.
		this.intervalEditor.setLimits(0.0D, this.halfWidth, true, false, 0.0D, "像素");
		this.intervalEditor.added(this.panel, this.dialogWidth - this.spinnerWidth, allowRowY);
		int optionsY = allowRowY + (LayoutMetrics.titleHeight + LayoutMetrics.groupGap);
		new ETitle("选项", this.dialogWidth).added(this.panel, 0, optionsY);
		int autoFitRowY = optionsY + LayoutMetrics.titleHeight;
		this.autoFitCheck = new ECheckBox("自动重调尺寸以适应内容(Z)", true, 'z', this);
		this.autoFitCheck.added(this.panel, LayoutMetrics.indent, autoFitRowY);
		// Auto-fit is offered only when findOverlapping on the table object returns null, and
		// style modes 1 or 2 make the box unchecked and disabled.
		this.autoFitCheck.setEnabled(this.autoFitAllowed);
		if (this.autoFitDisabled) {
			this.autoFitCheck.setSelected(false);
			this.autoFitCheck.setEnabled(false);
		}
		int buttonY = autoFitRowY + LayoutMetrics.checkBoxHeight + LayoutMetrics.buttonHeight + LayoutMetrics.buttonTopGap;
		this.ok = new EButton("确定", this.panel, this.dialogWidth - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.gap,
				buttonY - LayoutMetrics.buttonHeight, this);
		this.ok.addActionListener(this);
		this.cancel = new EButton("取消", this.panel, this.dialogWidth - LayoutMetrics.buttonWidth,
				buttonY - LayoutMetrics.buttonHeight, this);
		savedSize = this.init(savedSize, this.dialogWidth, buttonY);
		// Check-box states are applied after init. The spacing editor is enabled only for state 2,
		// and auto-fit is shown as state 2 or 0 from the style's flag.
		this.allowIntervalCheck.setState(this.intervalMode);
		this.intervalEditor.setEnabled(this.intervalMode == 2);
		this.autoFitCheck.setState(this.originalAutoFit ? 2 : 0);
	}

	private void validateInputs() {
		// Each check returns true on a range failure, and the method returns at the first failure,
		// leaving later fields unchecked. The order is top, bottom, spacing (only when enabled),
		// left, then right.
		this.validationFailed = DlgUtility.checkOutOfRange(this, this.maxHeight, 0.0F,
				this.topSpinner, this.unitName, true);
		if (this.validationFailed) {
			return;
		}
		this.validationFailed = DlgUtility.checkOutOfRange(this, this.maxHeight, 0.0F,
				this.bottomSpinner, this.unitName, true);
		if (this.validationFailed) {
			return;
		}
		if (this.allowIntervalCheck.getState() == 2) {
			this.validationFailed = DlgUtility.checkOutOfRange(this, this.halfWidth, 0.0F,
					this.intervalSpinner, this.unitName, true);
			if (this.validationFailed) {
				return;
			}
		}
		if (this.allowIntervalCheck.getState() == 2) {
			// Cell spacing is applied on both sides, so it reduces the room left for margins.
			this.maxWidth = (float) ((this.isPixelUnit
					? Math.round(2114.0F / this.scaleFactor * 100.0F) / 100.0F
					: Math.round(TableHelper.normalizeLength(2114.0F / this.scaleFactor, this.unit) * 100.0F) / 100.0F)
					- 2.0 * this.intervalSpinner.getValue());
			// The width limit is the base width (in pixels, or normalized to the unit) less twice
			// the spacing, clamped at 0, and it stays in maxWidth afterwards. In pixel mode with
			// scale 2 and spacing 10, this gives 1057 - 20 = 1037.
			this.maxWidth = this.maxWidth < 0.0F ? 0.0F : this.maxWidth;
		}
		this.validationFailed = DlgUtility.checkOutOfRange(this, this.maxWidth, 0.0F, this.leftSpinner, this.unitName,
				true);
		if (this.validationFailed) {
			return;
		}
		// The right margin may use only what the left one leaves: with maxWidth 1037 and left
		// 1000, right may be at most 37.
		this.remainingWidth = (float) (this.maxWidth - this.leftSpinner.getValue());
		this.validationFailed = DlgUtility.checkOutOfRange(this, this.remainingWidth, 0.0F, this.rightSpinner, this.unitName,
				true);
		if (this.validationFailed) {
			return;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == this.ok) {
			// A fresh result on each press means a failed attempt leaves no flags behind for the
			// next one.
			this.result = new TableOptionsData();
			this.readFields();
			this.validateInputs();
			if (this.validationFailed) {
				return;
			}
			this.applyChanges();
			this.close();
			// The result is handed over only after validation has passed and the dialog has
			// closed.
			this.resultHandler.execute(this.result, 66, 0);
		}
		// Checking the box enables the spacing editor and, when the spacing is 0, fills in a
		// default from TableHelper.roundLength (normalized to the unit outside pixel mode).
		// Unchecking keeps the shown value, but readFields then treats spacing as 0.
		if (source == this.allowIntervalCheck) {
			boolean enabled = this.allowIntervalCheck.getState() == 2;
			this.intervalEditor.setEnabled(enabled);
			if (enabled && this.intervalSpinner.getValue() == 0.0D) {
				float rounded = TableHelper.roundLength(1.5F, 3);
				double value = rounded;
				if (!this.isPixelUnit) {
					value = TableHelper.normalizeLength(rounded, this.unit);
				}
				this.intervalSpinner.setValue(value);
			}
		}
	}

	private void loadSettings() {
		this.isPixelUnit = this.resultHandler.getIMainControl().getOptions().isPixelUnit();
		this.unit = this.resultHandler.getIMainControl().getOptions().getMeasureUnit();
		// Expects the style at index 0, the scale factor as an Integer at 1 and the table object
		// at 2; any other types make the casts throw.
		ObjectStyle style = (ObjectStyle) this.dataVector.get(0);
		this.scaleFactor = ((Integer) this.dataVector.get(1)).intValue();
		this.cell = (TableObject) this.dataVector.get(2);
		this.autoFitAllowed = this.cell.findOverlapping() == null;
		this.originalLeft = style.getLeftSpacing();
		this.originalRight = style.getRightSpacing();
		this.originalTop = style.getTopSpacing();
		this.originalBottom = style.getBottomSpacing();
		this.originalInterval = style.getSpacingValue();
		this.originalAutoFit = style.isAutoFit();
		// A spacing of -1 means spacing is enabled with a zero width.
		this.intervalMode = this.originalInterval == 0.0F ? 0 : 2;
		// The mode is derived before -1 is replaced. So -1 gives mode 2 with value 0, 0 gives mode
		// 0, and 5 gives mode 2 with value 5.
		this.originalInterval = this.originalInterval == -1.0F ? 0.0F : this.originalInterval;
		this.maxHeight = 2112.0F;
		// The width limit is the base width divided by the scale factor, rounded to two decimals,
		// and halfWidth halves it with the same rounding. Scale 4 gives 528.5 and 264.25.
		this.maxWidth = this.remainingWidth = Math.round(2114.0F / this.scaleFactor * 100.0F) / 100.0F;
		this.halfWidth = Math.round(this.maxWidth * 0.5F * 100.0F) / 100.0F;
		// Style modes 1 and 2 switch auto-fit off in the dialog.
		this.autoFitDisabled = style.getMode() == 1 || style.getMode() == 2;
	}

	private void readFields() {
		this.leftValue = (float) this.leftSpinner.getValue();
		this.rightValue = (float) this.rightSpinner.getValue();
		this.bottomValue = (float) this.bottomSpinner.getValue();
		this.topValue = (float) this.topSpinner.getValue();
		// Spacing reads as 0 whenever its box is not in state 2, whatever the spinner shows.
		this.intervalValue = this.allowIntervalCheck.getState() == 2
				? (float) this.intervalSpinner.getValue()
				: 0.0F;
		this.autoFit = this.autoFitCheck.getState() == 2;
	}

	private void applyChanges() {
		// A margin counts as changed when it moved at least 0.01 from the original, measured in
		// dialog units. An original of 0.19 changed to 0.25 is reported, but 0.195 is not. The
		// value sent is then reread from its editor and converted to pixels unless the dialog is
		// already in pixel mode.
		if (Math.abs(this.leftValue - this.originalLeft) >= 0.01D) {
			if (!this.isPixelUnit) {
				this.leftValue = (float) this.leftEditor.convertUnitValue("像素");
			}
			this.result.setLeftValue(this.leftValue);
			this.result.setLeftChanged(true);
		}
		if (Math.abs(this.rightValue - this.originalRight) >= 0.01D) {
			if (!this.isPixelUnit) {
				this.rightValue = (float) this.rightEditor.convertUnitValue("像素");
			}
			this.result.setRightValue(this.rightValue);
			this.result.setRightChanged(true);
		}
		if (Math.abs(this.bottomValue - this.originalBottom) >= 0.01D) {
			if (!this.isPixelUnit) {
				this.bottomValue = (float) this.bottomEditor.convertUnitValue("像素");
			}
			this.result.setBottomValue(this.bottomValue);
			this.result.setBottomChanged(true);
		}
		if (Math.abs(this.topValue - this.originalTop) >= 0.01D) {
			if (!this.isPixelUnit) {
				this.topValue = (float) this.topEditor.convertUnitValue("像素");
			}
			this.result.setTopValue(this.topValue);
			this.result.setTopChanged(true);
		}
		// Spacing also counts as changed when only the box state differs from intervalMode. An
		// original -1 (mode 2, value 0) that is then unchecked sends 0, and a spacing left at 0
		// with the box checked sends -1.
		if (Math.abs(this.intervalValue - this.originalInterval) >= 0.01D
				|| this.intervalMode != this.allowIntervalCheck.getState()) {
			if (!this.isPixelUnit && this.allowIntervalCheck.getState() == 2) {
				this.intervalValue = (float) this.intervalEditor.convertUnitValue("像素");
			}
			// Enabled spacing of zero width is stored as -1.
			boolean noInterval = this.allowIntervalCheck.getState() == 2 && this.intervalValue == 0.0F;
			this.result.setIntervalValue(noInterval ? -1.0F : this.intervalValue);
			this.result.setIntervalChanged(true);
		}
		// Auto-fit is reported only when the final box state differs from the style's flag.
		if (this.autoFit != this.originalAutoFit) {
			this.result.setAutoFit(this.autoFit);
			this.result.setAutoFitChanged(true);
		}
	}

	@Override
	protected void extraAction() {
		// Removes this dialog as listener from OK and the spacing box, and drops the control
		// references.
		this.ok.removeActionListener(this);
		this.cancel = null;
		this.ok = null;
		this.allowIntervalCheck.removeActionListener(this);
		this.autoFitCheck = null;
		this.allowIntervalCheck = null;
		this.rightSpinner = null;
		this.leftSpinner = null;
		this.bottomSpinner = null;
		this.topSpinner = null;
		this.intervalSpinner = null;
	}
}
