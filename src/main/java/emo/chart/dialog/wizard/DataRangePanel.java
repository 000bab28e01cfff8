/*
 * Builds the chart wizard's data-range page: a cell-range field with its caption, a hint label,
 * and two radio buttons for the series orientation. Range text reaches the model through
 * setFormula in validateRange, which runs on range changes, radio picks and isRangeChanged. A
 * positive status from setFormula rejects the text, restores the last accepted range and shows a
 * message. lastValue holds the last accepted text, and selectedIndex holds the radio choice, which
 * is re-read from the model's isEnabled after a successful change. Disabled radios also mean the
 * range is empty or rejected. validateRange and isRangeChanged treat disabled radios with a
 * nonempty lastValue as already accepted.
 */
package emo.chart.dialog.wizard;

import app.chart.data.ChartUtil;
import app.office.labels.ChartDialogLabels;
import app.props.CellAddress;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.doors.DoorData;
import emo.doors.DoorsConfig;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MessageBox;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;
import ui.ChartLayoutMetrics;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DataRangePanel extends EPanel implements ChangeListener, KeyListener, EButtonGroupListener, FocusListener {
    /**
     * A value of -1 means no radio is chosen (see resetSelection); 0 is the first radio and 1 the
     * second. The model receives this value plus one.
     */
    private int selectedIndex = -1;
    private ERange rangeField;
    private ELabel hintLabel;
    private ERadioButton seriesInRowsRadio;
    private ERadioButton seriesInColumnsRadio;
    private ChartWizardDialog dialog;
    /**
     * Last range text the model accepted; it is used to restore the field after a rejected edit.
     */
    private String lastValue = "";
    private EButtonGroup radioGroup;

    public DataRangePanel(EDialog owner) {
        this.setLayout(null);
        this.setBorder(null);
        this.setFont(UIConstants.FONT);
        this.dialog = (ChartWizardDialog)owner;
        String rangeLabelText = ChartDialogLabels.dataRangeLabels[1];
        int contentWidth = ChartLayoutMetrics.fullWidth;
        TextFontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // The caption column fits the wider of the range caption and the hint text, plus padding.
        // The range field takes two thirds of the full width minus that column; for example,
        // fullWidth 300 and labelWidth 60 give 2 * 300 / 3 - 60 = 140.
        int labelWidth = Math.max(metrics.stringWidth(ChartDialogLabels.dataRangeLabels[1]),
                metrics.stringWidth(ChartDialogLabels.dataRangeLabels[2])) + ChartLayoutMetrics.labelPadding;
        int rangeFieldWidth = 2 * contentWidth / 3 - labelWidth;
        int xPos = ChartLayoutMetrics.baseX - ChartLayoutMetrics.indent;
        int topY = ChartLayoutMetrics.topY;
        int hintY = topY + ChartLayoutMetrics.checkOffset + LayoutMetrics.rangeHeight;
        int radioY = hintY + LayoutMetrics.comboHeight;
        this.rangeField = new ERange("", rangeFieldWidth, 32856);
        this.rangeField.added(this, xPos, topY, new ELabel(rangeLabelText, 'D'), labelWidth, this.dialog);
        this.rangeField.setChangeListener(this);
        this.rangeField.editor.addKeyListener(this);
        this.rangeField.editor.addFocusListener(this);
        this.hintLabel = new ELabel(ChartDialogLabels.dataRangeLabels[2]);
        this.hintLabel.added(this, xPos, hintY);
        this.seriesInRowsRadio = new ERadioButton(ChartDialogLabels.dataRangeLabels[3], false, 'R');
        this.seriesInRowsRadio.added(this, xPos + labelWidth, hintY);
        this.seriesInRowsRadio.setDialog(this.dialog);
        this.seriesInColumnsRadio = new ERadioButton(ChartDialogLabels.dataRangeLabels[4], false, 'l');
        this.seriesInColumnsRadio.added(this, xPos + labelWidth, radioY);
        this.seriesInColumnsRadio.setDialog(this.dialog);
        this.radioGroup = new EButtonGroup(new ERadioButton[]{this.seriesInRowsRadio, this.seriesInColumnsRadio}, this.dialog, this);
        this.refreshFromModel();
    }

    /**
     * Copies the model's range text into the field and into lastValue. With no range text, the
     * radios are disabled unless the range is editable. The choice then follows isEnabled (0 when
     * true), and the final enabled state comes from rangeEnabled, overriding the earlier settings.
     */
    protected void refreshFromModel() {
        this.seriesInRowsRadio.setEnabled(true);
        this.seriesInColumnsRadio.setEnabled(true);
        String hintText;
        if (!"".equals(this.dialog.getModel().getResultText())) {
            hintText = this.dialog.getModel().getResultText();
            DoorData targetDoor = this.dialog.getModel().doorSource.getCurrentDoor();
            if (targetDoor instanceof SheetModel2 && ((SheetModel2)targetDoor).isSheetPrefixed()) {
                // drop the sheet name in front of '!'
                int sheetSeparator = hintText.indexOf(33);
                // Text without '!' is kept whole, and otherwise everything after it is kept, so
                // Sheet1!A1:B3 becomes A1:B3.
                hintText = sheetSeparator < 0 ? hintText : hintText.substring(sheetSeparator + 1);
            }

            this.rangeField.setText(hintText);
            this.lastValue = hintText;
        } else {
            this.rangeField.setText("");
            this.lastValue = "";
            if (!this.dialog.getModel().isRangeEditable()) {
                this.seriesInRowsRadio.setEnabled(false);
                this.seriesInColumnsRadio.setEnabled(false);
            }
        }

        this.selectedIndex = this.dialog.getModel().isEnabled() ? 0 : 1;
        this.radioGroup.setSelectIndex(this.selectedIndex);
        this.seriesInRowsRadio.setEnabled(this.dialog.getModel().rangeEnabled);
        this.seriesInColumnsRadio.setEnabled(this.dialog.getModel().rangeEnabled);
    }

    /**
     * Does nothing while the radios are disabled and the field is empty. Otherwise, disabled
     * radios are re-enabled with the first one selected. A change from the range field also
     * recomputes locked and debugMode from the series and category indexes. The radios stay
     * enabled only if validateRange accepts the text.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (this.seriesInRowsRadio.isEnabled() || this.rangeField.getText().length() != 0) {
            if (!this.seriesInRowsRadio.isEnabled()) {
                this.seriesInRowsRadio.setEnabled(true);
                this.seriesInColumnsRadio.setEnabled(true);
                this.radioGroup.setSelectIndex(0);
            }

            if (e.getSource() == this.rangeField) {
                this.dialog.getModel().locked = ChartUtil.computeLocked(this.dialog.getModel().seriesIndex, this.dialog.getModel().categoryIndex, true);
                this.dialog.getModel().debugMode = ChartUtil.computeDebugMode(this.dialog.getModel().seriesIndex, this.dialog.getModel().categoryIndex);
            }

            if (this.validateRange()) {
                this.selectedIndex = this.dialog.getModel().isEnabled() ? 0 : 1;
                this.radioGroup.setSelectIndex(this.selectedIndex);
                this.seriesInRowsRadio.setEnabled(true);
                this.seriesInColumnsRadio.setEnabled(true);
            } else {
                this.seriesInRowsRadio.setEnabled(false);
                this.seriesInColumnsRadio.setEnabled(false);
            }

        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (e == null) {
            return;
        }
    }

    /**
     * Emptying the field while the radios are enabled clears lastValue and sends an empty formula
     * with the current choice plus one.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        if (e != null) {
            Object source = e.getSource();
            if (source instanceof ETextField && this.rangeField.getText().length() == 0 && this.seriesInRowsRadio.isEnabled()) {
                String currentText = this.rangeField.getText();
                this.lastValue = currentText;
                this.dialog.getModel().setFormula("", this.selectedIndex + 1, false);
            }

        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    /**
     * After this reset, validateRange sends orientation 0, because -1 + 1 = 0.
     */
    protected void resetSelection() {
        this.selectedIndex = -1;
        this.seriesInRowsRadio.setSelected(false);
        this.seriesInColumnsRadio.setSelected(false);
    }

    /**
     * Only acts when the model has no range text and the range is not editable: it disables the
     * radios and empties both the field and lastValue.
     */
    protected void clearIfEmpty() {
        if (this.dialog.getModel().getResultText().length() == 0 && !this.dialog.getModel().isRangeEditable()) {
            this.seriesInRowsRadio.setEnabled(false);
            this.seriesInColumnsRadio.setEnabled(false);
            this.rangeField.setText("");
            this.lastValue = "";
        }

    }

    /**
     * Returns false only when changed text fails validation. Unchanged text, an accepted change,
     * and the disabled-with-previous-value case all return true.
     */
    protected boolean isRangeChanged() {
        if (!this.seriesInRowsRadio.isEnabled() && !"".equals(this.lastValue)) {
            return true;
        } else {
            String currentText = this.rangeField.getText();
            if (currentText.equals(this.lastValue)) {
                return true;
            } else if (this.validateRange()) {
                this.selectedIndex = this.dialog.getModel().isEnabled() ? 0 : 1;
                this.radioGroup.setSelectIndex(this.selectedIndex - 1);
                this.lastValue = currentText;
                return true;
            } else {
                this.seriesInRowsRadio.setEnabled(false);
                this.seriesInColumnsRadio.setEnabled(false);
                return false;
            }
        }
    }

    protected boolean validateRange() {
        if (!this.seriesInRowsRadio.isEnabled() && !"".equals(this.lastValue)) {
            return true;
        } else {
            CellAddress address = (CellAddress) this.rangeField.getCellAddress();
            if (address != null) {
                // whole rows or whole columns keep the previous range
                if (address.startColumn() == 0 && address.endColumn() == DoorsConfig.maxCellMask
                        || address.startRow() == 0 && address.endRow() == DoorsConfig.maxCellIndex) {
                    this.rangeField.setText(this.lastValue);
                    return true;
                }
            }

            // The orientation is sent as selectedIndex plus one, or 0 when the model has no
            // series. A status of 0 or less accepts the text.
            int status = this.dialog.getModel().setFormula(this.rangeField.getText(),
                    this.dialog.getModel().getSeriesCount() == 0 ? 0 : this.selectedIndex + 1, false);
            int currentSelectedIndex;
            if (status <= 0) {
                this.lastValue = this.rangeField.getText();
                return true;
            } else {
                // On rejection the model is set back to lastValue and the field shows the model's
                // text again. The message key is "w" followed by the status, so status 3 shows w3.
                this.rangeField.editor.selectAll();
                this.rangeField.editor.requestFocus();
                currentSelectedIndex = this.selectedIndex + 1;
                this.dialog.getModel().setFormula(this.lastValue, currentSelectedIndex, false);
                MessageBox.show(new StringBuilder("w").append(status).toString());
                this.rangeField.setText(this.dialog.getModel().getResultText());
                return false;
            }
        }
    }

    protected ERange getRangeField() {
        return this.rangeField;
    }

    /**
     * Validates the range under the newly picked orientation. If it is rejected, both the group
     * and selectedIndex roll back to the previous choice.
     */
    @Override
    public void selected(EButtonGroup group, int selectedIndex) {
        int previousIndex = this.selectedIndex;
        if (group.getSelectIndex() == 0) {
            this.selectedIndex = 0;
            if (this.validateRange()) {
                group.setSelectIndex(0);
            } else {
                group.setSelectIndex(previousIndex);
                this.selectedIndex = previousIndex;
            }
        } else if (group.getSelectIndex() == 1) {
            this.selectedIndex = 1;
            if (this.validateRange()) {
                group.setSelectIndex(1);
            } else {
                group.setSelectIndex(previousIndex);
                this.selectedIndex = previousIndex;
            }
        }

    }

    /**
     * Unhooks the range field's listeners before removeAll, so no key, focus or change events
     * reach the released panel.
     */
    public void release() {
        if (this.rangeField != null) {
            this.rangeField.setChangeListener(null);
            this.rangeField.editor.removeKeyListener(this);
            this.rangeField.editor.removeFocusListener(this);
            this.rangeField.clearReference();
            this.rangeField = null;
        }

        if (this.hintLabel != null) {
            this.hintLabel = null;
        }

        if (this.seriesInRowsRadio != null) {
            this.seriesInRowsRadio = null;
        }

        if (this.seriesInColumnsRadio != null) {
            this.seriesInColumnsRadio = null;
        }

        this.removeAll();
        this.radioGroup = null;
        this.dialog = null;
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    /**
     * When the range editor loses focus, the radio choice is resynced with the model's isEnabled
     * flag.
     */
    @Override
    public void focusLost(FocusEvent e) {
        this.selectedIndex = this.dialog.getModel().isEnabled() ? 0 : 1;
        this.radioGroup.setSelectIndex(this.selectedIndex);
    }
}
