/*
 * Builds the chart wizard's data-label options page. It has check boxes choosing which parts a
 * label shows, an editable separator combo, and a leader-line box that exists only while the model
 * is read-only. The constructor places every control at absolute positions, stacking rows down
 * from ChartLayoutMetrics.topY. refreshControls then adapts captions and enabled states to the
 * model and loads the model's bit flags into the boxes. A box click writes the flags back through
 * saveOptions and starts the model's refresh task. Inserting or removing separator text does the
 * same through applySeparator. release nulls the fields the handlers use, so it must be the last
 * call.
 */
package emo.chart.dialog.wizard;

import app.chart.data.ChartUtil;
import app.office.labels.ChartDialogLabels;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;
import ui.ChartLayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DataLabelOptionPanel extends EPanel implements ActionListener, TextEventListener {
    private ETitle separatorTitle;
    private ECheckBox showSeriesName;
    private ECheckBox showCategoryName;
    private ECheckBox showValue;
    private ECheckBox showLegendKey;
    private ECheckBox showPercent;
    private ECheckBox showBubbleSize;
    /**
     * Stays null unless the model is read-only, and every use in this class checks for null first.
     */
    private ECheckBox showLeaderLines;
    private ELabel separatorLabel;
    private EComboBox separatorCombo;
    private ChartWizardDialog dialog;
    /**
     * This is the shared x of every check box and the combo. It is kept so refreshControls can
     * later add the leader-line box in the same column.
     */
    private int checkBoxX;
    /**
     * This row is reserved below the legend-key box for the leader-line box, which is created on
     * demand.
     */
    private int leaderLineY;

    public DataLabelOptionPanel(EDialog owner) {
        this.setLayout(null);
        this.setBorder(null);
        this.dialog = (ChartWizardDialog)owner;
        TextFontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        int contentWidth = ChartLayoutMetrics.contentWidth - ChartLayoutMetrics.rightInset;
        // Width reserved for the separator caption to the left of the combo: the caption's text
        // width plus the standard gap.
        int leftInset = metrics.stringWidth(ChartDialogLabels.dataLabelOptions[8]) + ChartLayoutMetrics.textGap;
        metrics.stringWidth(ChartDialogLabels.dataLabelOptions[1]);
        metrics.stringWidth(ChartDialogLabels.dataLabelOptions[4]);
        int valueLabelWidth = metrics.stringWidth(ChartDialogLabels.dataLabelOptions[3]);
        int bubbleLabelWidth = metrics.stringWidth(ChartDialogLabels.dataLabelOptions[7]);
        int xPos = ChartLayoutMetrics.baseX - ChartLayoutMetrics.indent;
        this.checkBoxX = xPos + ChartLayoutMetrics.checkOffset;
        int topY = ChartLayoutMetrics.topY;
        // Each row's y is the previous row's y plus a control height and a gap. The value row sits
        // only one pixel below the category row, and the legend row is pushed down by five gaps to
        // leave space after the combo.
        int categoryY = topY + LayoutMetrics.checkHeight + ChartLayoutMetrics.rowGap;
        int valueY = categoryY + LayoutMetrics.checkHeight + 1;
        int percentY = valueY + LayoutMetrics.checkHeight + ChartLayoutMetrics.rowGap;
        int bubbleY = percentY + LayoutMetrics.checkHeight + ChartLayoutMetrics.rowGap;
        int separatorY = bubbleY + LayoutMetrics.checkHeight + ChartLayoutMetrics.rowGap;
        int comboY = separatorY + LayoutMetrics.comboHeight + ChartLayoutMetrics.rowGap;
        int legendY = comboY + LayoutMetrics.checkHeight + 5 * ChartLayoutMetrics.rowGap;
        this.leaderLineY = legendY + LayoutMetrics.checkHeight + ChartLayoutMetrics.rowGap;
        this.showSeriesName = new ECheckBox(ChartDialogLabels.dataLabelOptions[1], false, 'S', this.dialog, this);
        this.showSeriesName.added(this, this.checkBoxX, topY);
        this.showCategoryName = new ECheckBox(ChartDialogLabels.dataLabelOptions[2], false, 'E', this.dialog, this);
        this.showCategoryName.added(this, this.checkBoxX, categoryY);
        // The value box starts with the wider of two captions: index 3 padded with four spaces, or
        // index 7. These are the same two captions refreshControls later switches between.
        String valueText = valueLabelWidth > bubbleLabelWidth
                ? new StringBuilder(String.valueOf(ChartDialogLabels.dataLabelOptions[3])).append("    ").toString()
                : ChartDialogLabels.dataLabelOptions[7];
        this.showValue = new ECheckBox(valueText, false, 'V', this.dialog, this);
        this.showValue.added(this, this.checkBoxX, valueY);
        this.showPercent = new ECheckBox(ChartDialogLabels.dataLabelOptions[4], false, 'P', this.dialog, this);
        this.showPercent.added(this, this.checkBoxX, percentY);
        // Percent, bubble size and legend key start disabled. refreshControls and the flag checks
        // enable them only when the model allows.
        this.showPercent.setEnabled(false);
        this.showBubbleSize = new ECheckBox(ChartDialogLabels.dataLabelOptions[5], false, 'Z', this.dialog, this);
        this.showBubbleSize.added(this, this.checkBoxX, bubbleY);
        this.showBubbleSize.setEnabled(false);
        this.separatorTitle = new ETitle("", contentWidth);
        this.separatorTitle.added(this, xPos, separatorY);
        this.separatorLabel = new ELabel(ChartDialogLabels.dataLabelOptions[8], 'T');
        Object[] comboItems = new Object[]{ChartDialogLabels.dataLabelOptions[11], ChartDialogLabels.dataLabelOptions[12], ChartDialogLabels.dataLabelOptions[13], ChartDialogLabels.dataLabelOptions[14], ChartDialogLabels.dataLabelOptions[15]};
        this.separatorCombo = new EComboBox(comboItems, ChartLayoutMetrics.comboWidth);
        this.separatorCombo.setMaximumRowCount(5);
        this.separatorCombo.added(this, this.checkBoxX, comboY, this.separatorLabel, leftInset, this.dialog);
        this.separatorCombo.setEscRestore(false);
        // The combo is editable and starts with no selection, and edits are capped at 32
        // characters. Every insertion or removal in the editor's text model reaches textInserted
        // or textRemoved, so the separator is applied as the user types.
        this.separatorCombo.setEditable(true);
        this.separatorCombo.setNull();
        this.separatorCombo.editor.setLimit(32);
        this.separatorCombo.editor.getTextModel().addTextEventListener(this);
        // Picking a combo entry only selects all of the editor text; the separator itself is
        // applied by the text events.
        this.separatorCombo.addActionListener(this);
        this.showLegendKey = new ECheckBox(ChartDialogLabels.dataLabelOptions[9], false, 'L', this.dialog, this);
        this.showLegendKey.added(this, this.checkBoxX, legendY);
        this.showLegendKey.setEnabled(false);
        this.refreshControls();
    }

    /**
     * A check-box click runs three steps in order. It updates the leader-line mode, then decides
     * whether the legend-key and leader-line boxes are usable from the enabled content boxes, then
     * writes all flags to the model and refreshes the preview.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e != null) {
            Object source = e.getSource();
            if (source instanceof ECheckBox) {
                if (this.showLeaderLines != null && source == this.showLeaderLines) {
                    // State 1 is the mixed tri-state and maps to mode 2. Otherwise a ticked box
                    // gives mode 1 and a clear box mode 0, the same mapping loadTriStateOptions
                    // reads back.
                    if (this.showLeaderLines.getState() != 1) {
                        this.dialog.getModel().applyMode(this.showLeaderLines.isSelected() ? 1 : 0);
                    } else {
                        this.dialog.getModel().applyMode(2);
                    }
                }

                if (this.anyOptionChecked()) {
                    this.showLegendKey.setEnabled(true);
                    if (this.showLeaderLines != null) {
                        this.showLeaderLines.setEnabled(true);
                    }
                } else {
                    // With no enabled content box ticked, legend key and leader lines become
                    // unusable and focus returns to the clicked box.
                    this.showLegendKey.setEnabled(false);
                    if (this.showLeaderLines != null) {
                        this.showLeaderLines.setEnabled(false);
                    }

                    ((ECheckBox) source).requestFocus();
                }

                // Flags are saved on every check-box click, including a leader-line click, so the
                // model holds the current set before the refresh task starts.
                this.saveOptions();
                this.dialog.getModel().startRefreshTask();
            } else if (source == this.separatorCombo) {
                this.separatorCombo.getEditor().selectAll();
            }
        }

    }

    /**
     * Only insertions and removals apply the separator; change and replace events do nothing.
     */
    @Override
    public void textChanged(TextEvent textevent) {
    }

    @Override
    public void textInserted(TextEvent textevent) {
        this.applySeparator();
    }

    @Override
    public void textRemoved(TextEvent textevent) {
        this.applySeparator();
    }

    @Override
    public void textReplaced(TextEvent textevent) {
    }

    /**
     * Resyncs the whole panel with the model. The leader-line box is added or removed to match the
     * read-only flag, and captions and enabled states follow the row count. Plain flags are loaded
     * before mixed ones because loadOptions clears the three-state mode that loadTriStateOptions
     * sets.
     */
    protected void refreshControls() {
        if (this.showLeaderLines == null && this.dialog.getModel().isReadOnly()) {
            String leaderLabel = "\u663e\u793a\u5f15\u5bfc\u7ebf(D)";
            boolean leaderSelected = this.dialog.getModel().getDisplayMode() == 1;
            // Created once while the model is read-only. It starts ticked when the display mode is
            // 1 and is usable only if the model is editable.
            this.showLeaderLines = new ECheckBox(leaderLabel, leaderSelected, 'D', this.dialog, this, false);
            this.showLeaderLines.added(this, this.checkBoxX, this.leaderLineY);
            this.showLeaderLines.setEnabled(this.dialog.getModel().isEditable());
        } else if (this.showLeaderLines != null && !this.dialog.getModel().isReadOnly()) {
            this.remove(this.showLeaderLines);
            this.showLeaderLines = null;
        }

        // Row counts 3 and 6 enable percent. Counts 4 and 8 switch the category and value captions
        // to indices 6 and 7, and 8 also enables bubble size. Every other count keeps both
        // disabled with the default captions.
        switch(this.dialog.getModel().countRows()) {
            case 3:
            case 6:
                this.showPercent.setEnabled(true);
                this.showBubbleSize.setEnabled(false);
                this.showCategoryName.setText(ChartDialogLabels.dataLabelOptions[2]);
                this.showValue.setText(ChartDialogLabels.dataLabelOptions[3]);
                break;
            case 4:
                this.showPercent.setEnabled(false);
                this.showBubbleSize.setEnabled(false);
                this.showCategoryName.setText(ChartDialogLabels.dataLabelOptions[6]);
                this.showValue.setText(ChartDialogLabels.dataLabelOptions[7]);
                break;
            case 8:
                this.showPercent.setEnabled(false);
                this.showBubbleSize.setEnabled(true);
                this.showCategoryName.setText(ChartDialogLabels.dataLabelOptions[6]);
                this.showValue.setText(ChartDialogLabels.dataLabelOptions[7]);
                break;
            default:
                this.showPercent.setEnabled(false);
                this.showBubbleSize.setEnabled(false);
                this.showCategoryName.setText(ChartDialogLabels.dataLabelOptions[2]);
                this.showValue.setText(ChartDialogLabels.dataLabelOptions[3]);
        }

        // Percent is also enabled when the chart document holds an item of type 3 or 6 for this
        // object, overriding the disabled state set by the switch.
        if (ChartUtil.findItemOfType(this.dialog.getModel().chartDocument, this.dialog.getModel().objectIndex, 3) >= 0
                || ChartUtil.findItemOfType(this.dialog.getModel().chartDocument, this.dialog.getModel().objectIndex, 6) >= 0) {
            this.showPercent.setEnabled(true);
        }

        this.loadOptions();
        this.loadTriStateOptions();
        this.revalidate();
        this.repaint();
    }

    /**
     * Clears the legend-key tick while that box is disabled, because saveOptions reads only the
     * tick and would otherwise still report bit 32.
     */
    protected void updateSecondaryState() {
        if (!this.showLegendKey.isEnabled()) {
            this.showLegendKey.setSelected(false);
        }

    }

    /**
     * First resets every content box to a plain two-state box in state 0, which also drops any
     * mixed mark from a previous load. Then it ticks each box whose bit is set in the model's
     * format level.
     */
    private void loadOptions() {
        byte optionMask = 0;
        String separator = "";
        this.showSeriesName.setThreeState(false);
        this.showSeriesName.setState(optionMask);
        this.showCategoryName.setThreeState(false);
        this.showCategoryName.setState(optionMask);
        this.showValue.setThreeState(false);
        this.showValue.setState(optionMask);
        this.showPercent.setThreeState(false);
        this.showPercent.setState(optionMask);
        this.showBubbleSize.setThreeState(false);
        this.showBubbleSize.setState(optionMask);
        this.showLegendKey.setThreeState(false);
        this.showLegendKey.setState(optionMask);
        // one bit per check box, in the order series, category, value, percent, bubble size, legend key
        int optionFlags = this.dialog.getModel().getFormatLevel();
        separator = this.dialog.getModel().getFormatCode();
        if ((optionFlags & 1) == 1) {
            this.showSeriesName.setSelected(true);
        }

        if ((optionFlags >> 1 & 1) == 1) {
            this.showCategoryName.setSelected(true);
        }

        if ((optionFlags >> 2 & 1) == 1) {
            this.showValue.setSelected(true);
        }

        if ((optionFlags >> 3 & 1) == 1) {
            this.showPercent.setSelected(true);
        }

        if ((optionFlags >> 4 & 1) == 1) {
            this.showBubbleSize.setSelected(true);
        }

        if ((optionFlags >> 5 & 1) == 1) {
            this.showLegendKey.setSelected(true);
        }

        // Legend key is usable only if one of the five content bits (mask 31) is set. For example,
        // flags 32 give 32 & 31 = 0, so the legend-key box is ticked but disabled.
        if ((optionFlags & 31) == 0) {
            this.showLegendKey.setEnabled(false);
        } else {
            this.showLegendKey.setEnabled(true);
        }

        // The stored separator is shown as its display label, for example a stored ";" appears as
        // label 13.
        String separatorLabel = this.mapSeparatorToLabel(separator);
        this.separatorCombo.editor.setText(separatorLabel);
    }

    /**
     * Marks a box as mixed (three-state, state 1) when its bit is set in the value from
     * countSeries, using the same bit order as loadOptions. It must run after loadOptions, whose
     * reset would otherwise undo these marks.
     */
    private void loadTriStateOptions() {
        int optionFlags = this.dialog.getModel().countSeries();
        if ((optionFlags & 1) == 1) {
            this.showSeriesName.setThreeState(true);
            this.showSeriesName.setState(1);
        }

        if ((optionFlags >> 1 & 1) == 1) {
            this.showCategoryName.setThreeState(true);
            this.showCategoryName.setState(1);
        }

        if ((optionFlags >> 2 & 1) == 1) {
            this.showValue.setThreeState(true);
            this.showValue.setState(1);
        }

        if ((optionFlags >> 3 & 1) == 1) {
            this.showPercent.setThreeState(true);
            this.showPercent.setState(1);
        }

        if ((optionFlags >> 4 & 1) == 1) {
            this.showBubbleSize.setThreeState(true);
            this.showBubbleSize.setState(1);
        }

        if ((optionFlags >> 5 & 1) == 1) {
            this.showLegendKey.setThreeState(true);
            this.showLegendKey.setState(1);
        }

        if (this.showLeaderLines != null) {
            this.showLeaderLines.setEnabled(this.dialog.getModel().isEditable());
            // Display mode 2 is shown as the mixed state; modes 0 and 1 become the plain state
            // directly.
            if (this.dialog.getModel().getDisplayMode() == 2) {
                this.showLeaderLines.setThreeState(true);
                this.showLeaderLines.setState(1);
            } else {
                this.showLeaderLines.setThreeState(false);
                this.showLeaderLines.setState(this.dialog.getModel().getDisplayMode());
            }
        }

    }

    /**
     * Converts a stored separator to the combo's display text. Space, semicolon, period and
     * newline map to labels 11, 13, 14 and 15, and both comma and empty map to label 12. Null
     * gives an empty string, and any other text is shown unchanged.
     */
    private String mapSeparatorToLabel(String separator) {
        if (separator == null) {
            return "";
        } else {
            String label = separator;
            if (separator.equals(" ")) {
                label = ChartDialogLabels.dataLabelOptions[11];
            } else if (!separator.equals(",") && !separator.equals("")) {
                if (separator.equals(";")) {
                    label = ChartDialogLabels.dataLabelOptions[13];
                } else if (separator.equals(".")) {
                    label = ChartDialogLabels.dataLabelOptions[14];
                } else if (separator.equals("\n")) {
                    label = ChartDialogLabels.dataLabelOptions[15];
                }
            } else {
                label = ChartDialogLabels.dataLabelOptions[12];
            }

            return label;
        }
    }

    /**
     * Packs the six boxes into two masks with the same bit order. flags holds every ticked box,
     * and mixedFlags holds those ticked boxes that are also in state 1. For example, value ticked
     * plainly and legend key ticked in state 1 give flags 4 | 32 = 36 and mixedFlags 32.
     */
    private void saveOptions() {
        byte flags = 0;
        byte mixedFlags = 0;
        if (this.showSeriesName.isSelected()) {
            flags |= 1;
            if (this.showSeriesName.getState() == 1) {
                mixedFlags |= 1;
            }
        }

        if (this.showCategoryName.isSelected()) {
            flags |= 2;
            if (this.showCategoryName.getState() == 1) {
                mixedFlags |= 2;
            }
        }

        if (this.showValue.isSelected()) {
            flags |= 4;
            if (this.showValue.getState() == 1) {
                mixedFlags |= 4;
            }
        }

        if (this.showPercent.isSelected()) {
            flags |= 8;
            if (this.showPercent.getState() == 1) {
                mixedFlags |= 8;
            }
        }

        if (this.showBubbleSize.isSelected()) {
            flags |= 16;
            if (this.showBubbleSize.getState() == 1) {
                mixedFlags |= 16;
            }
        }

        if (this.showLegendKey.isSelected()) {
            flags |= 32;
            if (this.showLegendKey.getState() == 1) {
                mixedFlags |= 32;
            }
        }

        this.dialog.getModel().applyLabelFlags(flags, mixedFlags);
    }

    /**
     * Reverses mapSeparatorToLabel: the five known labels become their characters, and any other
     * typed text is stored as is. Because it runs on each insertion or removal, the preview
     * refreshes on every keystroke.
     */
    protected void applySeparator() {
        String separator = this.separatorCombo.editor.getText();
        if (separator.equals(ChartDialogLabels.dataLabelOptions[11])) {
            separator = " ";
        } else if (separator.equals(ChartDialogLabels.dataLabelOptions[12])) {
            separator = ",";
        } else if (separator.equals(ChartDialogLabels.dataLabelOptions[13])) {
            separator = ";";
        } else if (separator.equals(ChartDialogLabels.dataLabelOptions[14])) {
            separator = ".";
        } else if (separator.equals(ChartDialogLabels.dataLabelOptions[15])) {
            separator = "\n";
        }

        this.dialog.getModel().setFormatCode(separator);
        this.dialog.getModel().startRefreshTask();
    }

    /**
     * Only enabled content boxes count, so a ticked but disabled percent or bubble box cannot keep
     * the legend key usable. The legend key itself is never considered.
     */
    private boolean anyOptionChecked() {
        return (this.showSeriesName.isEnabled() && this.showSeriesName.isSelected()
                || this.showCategoryName.isEnabled() && this.showCategoryName.isSelected()
                || this.showValue.isEnabled() && this.showValue.isSelected()
                || this.showPercent.isEnabled() && this.showPercent.isSelected()
                || this.showBubbleSize.isEnabled() && this.showBubbleSize.isSelected());
    }

    /**
     * Removes each child that is still present and unhooks the panel from the combo's text model
     * so edits stop reaching it. It then clears the dialog reference. A second call does nothing,
     * because every step checks for null.
     */
    public void release() {
        if (this.separatorTitle != null) {
            this.remove(this.separatorTitle);
            this.separatorTitle = null;
        }

        if (this.showSeriesName != null) {
            this.remove(this.showSeriesName);
            this.showSeriesName = null;
        }

        if (this.showCategoryName != null) {
            this.remove(this.showCategoryName);
            this.showCategoryName = null;
        }

        if (this.showValue != null) {
            this.remove(this.showValue);
            this.showValue = null;
        }

        if (this.showLegendKey != null) {
            this.remove(this.showLegendKey);
            this.showLegendKey = null;
        }

        if (this.showPercent != null) {
            this.remove(this.showPercent);
            this.showPercent = null;
        }

        if (this.showBubbleSize != null) {
            this.remove(this.showBubbleSize);
            this.showBubbleSize = null;
        }

        if (this.separatorLabel != null) {
            this.remove(this.separatorLabel);
            this.separatorLabel = null;
        }

        if (this.separatorCombo != null) {
            this.remove(this.separatorCombo);
            this.separatorCombo.editor.getTextModel().removeTextEventListener(this);
            this.separatorCombo.clearReference();
            this.separatorCombo = null;
        }

        this.dialog = null;
    }
}
