/*
 * Builds the text-frame tab of ShapeStyleDialog. It holds a vertical alignment combo, four
 * inner-margin spinners, a set of options chosen by app type, a wrap checkbox and a convert
 * button. App type 1 gets no-rotate and fit checkboxes, type 2 gets three autofit radio buttons,
 * types 0 and 3 get fit and overflow checkboxes, and other types get none of these. The dialog
 * pushes values in through the setters, which also record baselines that isModified compares with
 * the live controls. Getters for options not built for the current app type return -3, and
 * setUnitType sets the margin limits and unit labels whenever the unit changes.
 */
package app.align;

import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;

import emo.dialog.texture.MnemonicLabel;

import app.textframe.TextFrameUtil;
import app.command.DocumentGuard;
import app.office.labels.OfficeFormatLabels;
import app.dialog.line.widget.SwingUtils;
import app.ui.toolbar.ComboSizes;
import app.graphics.common.PointSizes;
import ui.LayoutMetrics;
import ui.panel.PanelMetrics;

import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TextFramePanel extends JPanel implements ChangeListener, ActionListener {
    private ESpinner leftMarginSpinner;
    private ESpinner rightMarginSpinner;
    private ESpinner bottomMarginSpinner;
    private ESpinner topMarginSpinner;
    private ECheckBox fitShapeCheck;
    private MnemonicLabel alignLabel;
    private EComboBox alignCombo;
    /**
     * Starts at -1 so the first setUnitType call with any real unit applies limits and labels.
     */
    private int unitType;
    private ECheckBox wrapCheck;
    private ECheckBox noRotateCheck;
    private ECheckBox overflowCheck;
    private EButton convertButton;
    private EButtonGroup radioGroup;
    private ERadioButton autoSizeRadio;
    private ERadioButton shrinkRadio;
    private ERadioButton fitRadio;
    /**
     * The dialog that hosts this panel; convertButton closes it after converting.
     */
    private ShapeStyleDialog owner;
    /**
     * Read once in the constructor; it decides which option controls exist and which ones
     * lockControls disables.
     */
    private int appType;
    /**
     * These baselines (margins, check states, alignment, radio index) hold the values from the
     * last setter calls, for isModified.
     */
    private float leftValue;
    private float rightValue;
    private float bottomValue;
    private float topValue;
    private boolean fitShapeState;
    private boolean wrapState;
    private boolean noRotateState;
    private boolean overflowState;
    private int alignState;
    private int radioState;

    public TextFramePanel(ShapeStyleDialog container) {
        this.unitType = -1;
        this.setLayout(null);
        this.owner = container;
        FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
        int leftMargin = LayoutMetrics.hGap;
        int curY = LayoutMetrics.vGap;
        ELabel textFrameLabel = new ELabel("\u6587\u672c\u6846");
        textFrameLabel.setFont(SpinnerUtil.getTitleFont(UIConstants.OS));
        textFrameLabel.added(this, leftMargin, curY);
        curY += LayoutMetrics.labelHeight + LayoutMetrics.vGap * 2;
        FontMetrics allMetrics = this.getFontMetrics(UIConstants.FONT);
        // The combo takes the width left after the label text and starts after that text plus
        // three horizontal gaps; both metrics use UIConstants.FONT, so the two widths agree.
        int comboWidth = PanelMetrics.panelWidth - PanelMetrics.leftX - LayoutMetrics.rightInset - allMetrics.stringWidth("\u5782\u76f4\u5bf9\u9f50\u65b9\u5f0f(V)");
        int comboX = metrics.stringWidth("\u5782\u76f4\u5bf9\u9f50\u65b9\u5f0f(V)") + leftMargin * 3;
        this.alignLabel = new MnemonicLabel("\u5782\u76f4\u5bf9\u9f50\u65b9\u5f0f(V)");
        this.alignLabel.setDisplayedMnemonic('A');
        EBeanUtilities.added(this.alignLabel, this, leftMargin, curY, this.alignLabel.getPreferredSize().width, LayoutMetrics.labelHeight);
        this.alignCombo = new EComboBox();
        // The first six vertical alignment labels fill the combo, and its selected index is the
        // value setAlign and getAlign exchange.
        for (int i = 0; i < 6; ++i) {
            this.alignCombo.addItem(OfficeFormatLabels.verticalAlignments[i]);
        }
        this.alignCombo.setSelectedIndex(0);
        EBeanUtilities.added(this.alignCombo, this, comboX, curY, comboWidth, LayoutMetrics.comboHeight);
        this.alignLabel.setLabelFor(this.alignCombo);
        this.alignCombo.addActionListener(this);
        curY += LayoutMetrics.comboHeight + LayoutMetrics.vGap;
        ETitle innerMarginTitle = new ETitle("\u5185\u90e8\u8fb9\u8ddd", ComboSizes.comboInnerWidth);
        innerMarginTitle.added(this, leftMargin, curY);
        curY += LayoutMetrics.labelHeight + LayoutMetrics.vGap;
        String leftLabel = "\u5de6\u8fb9\u8ddd(L)";
        String rightLabel = "\u53f3\u8fb9\u8ddd(R)";
        String topLabel = "\u4e0a\u8fb9\u8ddd(T)";
        String bottomLabel = "\u4e0b\u8fb9\u8ddd(B)";
        // Both sizes derive from the longest of the four margin labels: labelWidth is that width
        // plus two gaps, and spinnerWidth is the column width minus it and spinnerGap.
        int spinnerWidth = PanelMetrics.spinnerColumnWidth - (Math.max(allMetrics.stringWidth(leftLabel), Math.max(allMetrics.stringWidth(rightLabel), Math.max(allMetrics.stringWidth(topLabel), allMetrics.stringWidth(bottomLabel)))) + PanelMetrics.spinnerGap);
        int labelWidth = SwingUtils.maxStringWidth(new String[]{leftLabel, rightLabel, topLabel, bottomLabel}, metrics, 0) + LayoutMetrics.hGap * 2;
        this.leftMarginSpinner = new ESpinner(0.0, 0.1, spinnerWidth, 2, "", this);
        // Only the left spinner gets a starting value here; the others show nothing until their
        // setters run.
        this.leftMarginSpinner.setValue(0.25);
        this.leftMarginSpinner.enableCheck();
        this.leftMarginSpinner.enableBlank();
        this.leftMarginSpinner.added(this, PanelMetrics.leftX, curY, new ELabel(leftLabel, 'L'), labelWidth, container);
        this.rightMarginSpinner = new ESpinner(0.0, 0.1, spinnerWidth, 2, "", this);
        this.rightMarginSpinner.enableCheck();
        this.rightMarginSpinner.enableBlank();
        this.rightMarginSpinner.added(this, PanelMetrics.leftX, curY + LayoutMetrics.spinnerHeight + LayoutMetrics.vGap, new ELabel(rightLabel, 'R'), labelWidth, container);
        // leftMargin is reused as the x of the second column, right of the first label and
        // spinner; left and right fill the first column, top and bottom the second, each second
        // row offset by spinnerHeight plus vGap.
        leftMargin = PanelMetrics.leftX + labelWidth + spinnerWidth + LayoutMetrics.hGap * 2;
        this.topMarginSpinner = new ESpinner(0.0, 0.1, spinnerWidth, 2, "", this);
        this.topMarginSpinner.enableCheck();
        this.topMarginSpinner.enableBlank();
        this.topMarginSpinner.added(this, leftMargin, curY, new ELabel(topLabel, 'T'), labelWidth, container);
        this.bottomMarginSpinner = new ESpinner(0.0, 0.1, spinnerWidth, 2, "", this);
        this.bottomMarginSpinner.enableCheck();
        this.bottomMarginSpinner.enableBlank();
        this.bottomMarginSpinner.added(this, leftMargin, curY + LayoutMetrics.spinnerHeight + LayoutMetrics.vGap, new ELabel(bottomLabel, 'B'), labelWidth, container);
        AppContext2 context = container.getApp();
        this.appType = context.getShapeMediator().getAppType();
        // The option rows start at the fixed optionsY, whatever height the margin block took.
        curY = PanelMetrics.optionsY;
        if (this.appType == 1) {
            this.noRotateCheck = new ECheckBox("\u4e0d\u65cb\u8f6c\u6587\u672c(O)", false, 'O', container);
            this.noRotateCheck.added(this, PanelMetrics.leftX, curY);
            this.noRotateCheck.addActionListener(this);
            this.noRotateCheck.setVisible(true);
            curY += LayoutMetrics.rowHeight;
            this.fitShapeCheck = new ECheckBox("\u6839\u636e\u6587\u5b57\u8c03\u6574\u5f62\u72b6\u5927\u5c0f(F)", false, 'F', container);
            this.fitShapeCheck.added(this, PanelMetrics.leftX, curY);
            this.fitShapeCheck.addActionListener(this);
            this.fitShapeCheck.setVisible(true);
            curY += LayoutMetrics.rowHeight;
        } else if (this.appType != 0 && this.appType != 3) {
            if (this.appType == 2) {
                this.autoSizeRadio = new ERadioButton("\u4e0d\u81ea\u52a8\u8c03\u6574(D)", true, 'D');
                this.autoSizeRadio.added(this, PanelMetrics.leftX, curY);
                curY += LayoutMetrics.rowHeight;
                this.shrinkRadio = new ERadioButton("\u6ea2\u51fa\u65f6\u7f29\u6392\u6587\u5b57(S)", false, 'S');
                this.shrinkRadio.added(this, PanelMetrics.leftX, curY);
                curY += LayoutMetrics.rowHeight;
                this.fitRadio = new ERadioButton("\u6839\u636e\u6587\u5b57\u8c03\u6574\u5f62\u72b6\u5927\u5c0f(F)", false, 'F');
                this.fitRadio.added(this, PanelMetrics.leftX, curY);
                curY += LayoutMetrics.rowHeight;
                // The group links the three radios; the first is created selected, so the group
                // starts at that choice.
                this.radioGroup = new EButtonGroup(new ERadioButton[]{this.autoSizeRadio, this.shrinkRadio, this.fitRadio}, container, null);
            }
        } else {
            this.fitShapeCheck = new ECheckBox("\u6839\u636e\u6587\u5b57\u8c03\u6574\u5f62\u72b6\u5927\u5c0f(F)", false, 'F', container);
            this.fitShapeCheck.added(this, PanelMetrics.leftX, curY);
            this.fitShapeCheck.addActionListener(this);
            this.fitShapeCheck.setVisible(true);
            curY += LayoutMetrics.rowHeight;
            this.overflowCheck = new ECheckBox("\u5141\u8bb8\u6587\u672c\u6ea2\u51fa\u5f62\u72b6(O)", false, 'O', container);
            this.overflowCheck.added(this, PanelMetrics.leftX, curY);
            this.overflowCheck.addActionListener(this);
            this.overflowCheck.setVisible(true);
            // Each selected object overwrites the enabled state in turn, so the last object
            // decides, e.g. [type 10, other] leaves it enabled and [other, type 10] disables it.
            ISolidObject[] selected = context.getShapeMediator().getSelectedObjects();
            if (selected != null) {
                for (ISolidObject object : selected) {
                    if (object.getObjectType() == 10) {
                        this.overflowCheck.setEnabled(false);
                    } else {
                        this.overflowCheck.setEnabled(true);
                    }
                }
            }
            curY += LayoutMetrics.rowHeight;
        }

        // The wrap checkbox is built for every app type, directly under the last option row.
        this.wrapCheck = new ECheckBox("\u5f62\u72b6\u4e2d\u7684\u6587\u5b57\u81ea\u52a8\u6362\u884c(W)", false, 'W', container);
        this.wrapCheck.added(this, PanelMetrics.leftX, curY);
        this.wrapCheck.addActionListener(this);
        this.wrapCheck.setVisible(true);
        curY += LayoutMetrics.rowHeight;
        // The button width is the text width in the title font plus three gaps.
        int buttonWidth = EBeanUtilities.getTextWidth("\u8f6c\u6362\u4e3a\u56fe\u6587\u6846(C)", UIConstants.TITLE_FONT, 0, 0) + LayoutMetrics.hGap * 3;
        this.convertButton = new EButton("\u8f6c\u6362\u4e3a\u56fe\u6587\u6846(C)", 'C', this, PanelMetrics.leftX, curY, buttonWidth, container);
        this.convertButton.addActionListener(this);
        this.convertButton.setVisible(true);
        ISolidObject[] selectedObjects = context.getShapeMediator().getSelectedObjects();
        // Convert stays enabled only for exactly one selected object that meets every test (layout
        // type not 6, not linked, no employee, no parent, no connected elements, not composite,
        // application type 1) in a document that is not protected; any failed test disables it.
        if (selectedObjects != null && selectedObjects.length == 1) {
            if (selectedObjects[0].getLayoutType() != 6 && !ObjectRenderUtil.isLinked(selectedObjects[0]) && selectedObjects[0].getEmployee() == null && selectedObjects[0].getParentObject() == null && (selectedObjects[0].getConnector() == null || !selectedObjects[0].getConnector().hasMoreElements()) && !selectedObjects[0].isComposite() && selectedObjects[0].getApplicationType() == 1) {
                if (DocumentGuard.isProtected(container.getMediator())) {
                    this.convertButton.setEnabled(false);
                }
            } else {
                this.convertButton.setEnabled(false);
            }
        } else {
            this.convertButton.setEnabled(false);
        }

    }

    /**
     * Does nothing when the fit checkbox was not built; the baseline is read back from the
     * checkbox after the state is applied.
     */
    protected void setFitShape(int state) {
        if (this.fitShapeCheck != null) {
            SpinnerUtil.setCheckState(this.fitShapeCheck, state);
            this.fitShapeState = this.fitShapeCheck.isSelected();
        }

    }

    protected int getFitShape() {
        // -3 tells the caller that this option does not exist for the current app type.
        return this.fitShapeCheck != null ? SpinnerUtil.getCheckState(this.fitShapeCheck) : -3;
    }

    protected void setNoRotate(int state) {
        // The mapping is inverted: a caller's 0 checks the box, 1 unchecks it, anything else gives
        // -1; the alignment combo is enabled or disabled even when the checkbox does not exist.
        int checkState = state == 0 ? 1 : (state == 1 ? 0 : -1);
        if (checkState == 1) {
            this.alignCombo.setEnabled(false);
        } else {
            this.alignCombo.setEnabled(true);
        }

        if (this.noRotateCheck != null) {
            SpinnerUtil.setCheckState(this.noRotateCheck, checkState);
            this.noRotateState = this.noRotateCheck.isSelected();
        }

    }

    protected int getNoRotate() {
        if (this.noRotateCheck != null) {
            int checkState = SpinnerUtil.getCheckState(this.noRotateCheck);
            // Applies the reverse mapping, so setNoRotate(0) followed by getNoRotate() gives 0
            // again.
            return checkState == 0 ? 1 : (checkState == 1 ? 0 : -1);
        } else {
            return -3;
        }
    }

    protected void setAlign(int index) {
        this.alignCombo.setSelectedIndex(index);
        // The index is kept as the baseline for isModified.
        this.alignState = index;
    }

    protected int getAlign() {
        return this.alignCombo.getSelectedIndex();
    }

    protected float getLeftMargin() {
        // The value is read in the current unitType, so setUnitType should have run before margins
        // are read or written.
        return SpinnerUtil.getSpinnerValueOrDefault(this.leftMarginSpinner, this.unitType, false);
    }

    protected void setLeftMargin(float value) {
        SpinnerUtil.setSpinnerValueWithMode(this.leftMarginSpinner, value, this.unitType, false);
        // The baseline is read back from the spinner after conversion, so isModified compares the
        // spinner with its own stored form, not with the raw argument.
        this.leftValue = (float) this.leftMarginSpinner.getValue();
    }

    protected float getRightMargin() {
        return SpinnerUtil.getSpinnerValueOrDefault(this.rightMarginSpinner, this.unitType, false);
    }

    protected void setRightMargin(float value) {
        SpinnerUtil.setSpinnerValueWithMode(this.rightMarginSpinner, value, this.unitType, false);
        this.rightValue = (float) this.rightMarginSpinner.getValue();
    }

    protected float getTopMargin() {
        return SpinnerUtil.getSpinnerValueOrDefault(this.topMarginSpinner, this.unitType, false);
    }

    protected void setTopMargin(float value) {
        SpinnerUtil.setSpinnerValueWithMode(this.topMarginSpinner, value, this.unitType, false);
        this.topValue = (float) this.topMarginSpinner.getValue();
    }

    protected float getBottomMargin() {
        return SpinnerUtil.getSpinnerValueOrDefault(this.bottomMarginSpinner, this.unitType, false);
    }

    protected void setBottomMargin(float value) {
        SpinnerUtil.setSpinnerValueWithMode(this.bottomMarginSpinner, value, this.unitType, false);
        this.bottomValue = (float) this.bottomMarginSpinner.getValue();
    }

    protected void setWrap(int state) {
        if (this.wrapCheck != null) {
            SpinnerUtil.setCheckState(this.wrapCheck, state);
            this.wrapState = this.wrapCheck.isSelected();
        }

    }

    protected int getWrap() {
        return this.wrapCheck != null ? SpinnerUtil.getCheckState(this.wrapCheck) : -3;
    }

    protected boolean isLeftEmpty() {
        String text = this.leftMarginSpinner.getEditor().getText();
        // Whitespace-only editor text counts as empty as well; each of these checks reads the
        // editor text, not the spinner value.
        return text.trim().equals("");
    }

    protected boolean isRightEmpty() {
        String text = this.rightMarginSpinner.getEditor().getText();
        return text.trim().equals("");
    }

    protected boolean isTopEmpty() {
        String text = this.topMarginSpinner.getEditor().getText();
        return text.trim().equals("");
    }

    protected boolean isBottomEmpty() {
        String text = this.bottomMarginSpinner.getEditor().getText();
        return text.trim().equals("");
    }

    protected void setFitEnabled(boolean enabled) {
        if (this.fitShapeCheck != null) {
            this.fitShapeCheck.setEnabled(enabled);
        }

    }

    /**
     * Only app type 2 has a radio group; for other types this does nothing.
     */
    protected void setRadioIndex(int index) {
        if (this.radioGroup != null) {
            this.radioGroup.setSelectIndex(index);
            this.radioState = this.radioGroup.getSelectIndex();
        }

    }

    protected int getRadioIndex() {
        return this.radioGroup != null ? this.radioGroup.getSelectIndex() : -3;
    }

    protected void setOverflow(int state) {
        if (this.overflowCheck != null) {
            // A caller's 3 becomes checked, -1 becomes -1 and any other value unchecked, e.g. 2
            // leaves the box unchecked.
            state = state == 3 ? 1 : (state == -1 ? -1 : 0);
            SpinnerUtil.setCheckState(this.overflowCheck, state);
            this.overflowState = this.overflowCheck.isSelected();
        }

    }

    protected int getOverflow() {
        if (this.overflowCheck != null) {
            if (SpinnerUtil.getCheckState(this.overflowCheck) == 0) {
                return 0;
            } else {
                // The reverse mapping: unchecked gives 0, checked gives 3 and any other check
                // state, such as -1, is returned unchanged.
                return SpinnerUtil.getCheckState(this.overflowCheck) == 1 ? 3 : SpinnerUtil.getCheckState(this.overflowCheck);
            }
        } else {
            return -3;
        }
    }

    public void setUnitType(int type) {
        // Repeating the current type does nothing, so limits and labels are only rebuilt on a real
        // change.
        if (type != this.unitType) {
            this.unitType = type;
            // maxLength is scaled by 100 before the conversion and divided by 100 after it, so the
            // limit is in the new unit.
            float limit = DlgUtility.convertToUnit(this.unitType, PointSizes.maxLength * 100, false) / 100.0F;
            String unitName;
            // Types 0 to 4 get their own unit name; any other type uses the default name and a
            // whole-step increment of 1.0.
            if (this.unitType >= 0 && this.unitType <= 4) {
                unitName = DlgUtility.getUnitName(this.unitType);
            } else {
                unitName = DlgUtility.getDefaultUnitName();
                this.leftMarginSpinner.setIncrement(1.0D);
                this.rightMarginSpinner.setIncrement(1.0D);
                this.topMarginSpinner.setIncrement(1.0D);
                this.bottomMarginSpinner.setIncrement(1.0D);
            }

            // The lower limit of 0 keeps every margin from going negative.
            this.leftMarginSpinner.setLimit(0.0D, limit, true, false, 0.0D);
            this.rightMarginSpinner.setLimit(0.0D, limit, true, false, 0.0D);
            this.topMarginSpinner.setLimit(0.0D, limit, true, false, 0.0D);
            this.bottomMarginSpinner.setLimit(0.0D, limit, true, false, 0.0D);
            this.leftMarginSpinner.setUnitString(unitName);
            this.rightMarginSpinner.setUnitString(unitName);
            this.topMarginSpinner.setUnitString(unitName);
            this.bottomMarginSpinner.setUnitString(unitName);
        }

    }

    @Override
    public void stateChanged(ChangeEvent event) {
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.noRotateCheck) {
            // State 2 is taken as checked, which locks the alignment combo the same way
            // setNoRotate does.
            if (this.noRotateCheck.getState() == 2) {
                this.alignCombo.setEnabled(false);
            } else {
                this.alignCombo.setEnabled(true);
            }
        }

        if (source == this.convertButton) {
            ShapeStyleDialog container = this.owner;
            AppContext2 context = container.getApp();
            // The selection is read again at click time, and the conversion runs only for a single
            // object after the prompt returns 0; closing the dialog then ends any further editing
            // on this panel.
            ISolidObject[] objects = context.getShapeMediator().getSelectedObjects();
            if (objects != null && objects.length == 1) {
                if (MessageBox.prompt("q50957") == 0) {
                    TextFrameUtil.convertObjectToText(objects[0]);
                    container.closeDialog();
                }
            }
        }

    }

    public void release() {
        // Listeners are removed before the fields are nulled. After release every getter and
        // setter that touches a spinner or the combo would throw, and unitType returns to -1 so a
        // later setUnitType would apply again.
        this.leftMarginSpinner.removeChangeListener(this);
        this.rightMarginSpinner.removeChangeListener(this);
        this.bottomMarginSpinner.removeChangeListener(this);
        this.topMarginSpinner.removeChangeListener(this);
        this.alignCombo.removeActionListener(this);
        if (this.fitShapeCheck != null) {
            this.fitShapeCheck.removeActionListener(this);
            this.fitShapeCheck.clearReference();
            this.fitShapeCheck = null;
        }

        if (this.wrapCheck != null) {
            this.wrapCheck.removeActionListener(this);
            this.wrapCheck.clearReference();
            this.wrapCheck = null;
        }

        if (this.noRotateCheck != null) {
            this.noRotateCheck.removeActionListener(this);
            this.noRotateCheck.clearReference();
            this.noRotateCheck = null;
        }

        if (this.convertButton != null) {
            this.convertButton.removeActionListener(this);
            this.convertButton.clearReference();
            this.convertButton = null;
        }

        if (this.overflowCheck != null) {
            this.overflowCheck.removeActionListener(this);
            this.overflowCheck = null;
        }

        this.leftMarginSpinner.clearReference();
        this.rightMarginSpinner.clearReference();
        this.bottomMarginSpinner.clearReference();
        this.topMarginSpinner.clearReference();
        this.leftMarginSpinner = null;
        this.rightMarginSpinner = null;
        this.bottomMarginSpinner = null;
        this.topMarginSpinner = null;
        this.alignLabel = null;
        this.alignCombo = null;
        this.radioGroup = null;
        this.autoSizeRadio = null;
        this.shrinkRadio = null;
        this.fitRadio = null;
        this.unitType = -1;
        this.owner = null;
        EBeanUtilities.clearComponent(this);
    }

    protected boolean isModified() {
        // Checks run in a fixed order and the first difference returns true; options not built for
        // this app type are skipped, and spinner values are cast to float to match the float
        // baselines.
        if (this.alignState != this.alignCombo.getSelectedIndex()) {
            return true;
        } else if (this.leftValue != (float) this.leftMarginSpinner.getValue()) {
            return true;
        } else if (this.rightValue != (float) this.rightMarginSpinner.getValue()) {
            return true;
        } else if (this.bottomValue != (float) this.bottomMarginSpinner.getValue()) {
            return true;
        } else if (this.topValue != (float) this.topMarginSpinner.getValue()) {
            return true;
        } else if (this.fitShapeCheck != null && this.fitShapeState != this.fitShapeCheck.isSelected()) {
            return true;
        } else if (this.wrapCheck != null && this.wrapState != this.wrapCheck.isSelected()) {
            return true;
        } else if (this.noRotateCheck != null && this.noRotateState != this.noRotateCheck.isSelected()) {
            return true;
        } else if (this.overflowCheck != null && this.overflowState != this.overflowCheck.isSelected()) {
            return true;
        } else {
            return this.radioGroup != null && this.radioState != this.radioGroup.getSelectIndex();
        }
    }

    protected void lockControls() {
        // Expects the controls for the current app type to have been built by the constructor:
        // type 2 loses its fit radio, other types the fit checkbox. Wrap and convert are disabled
        // for every type.
        if (this.appType == 2) {
            this.fitRadio.setEnabled(false);
        } else {
            this.fitShapeCheck.setEnabled(false);
        }

        this.wrapCheck.setEnabled(false);
        if (this.appType == 1) {
            this.noRotateCheck.setEnabled(false);
        } else if (this.appType == 0 || this.appType == 3) {
            this.overflowCheck.setEnabled(false);
        }

        this.convertButton.setEnabled(false);
    }
}
