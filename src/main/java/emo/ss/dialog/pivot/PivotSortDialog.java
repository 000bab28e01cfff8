/*
 * Runs a modal dialog that edits a pivot field's sort mode and sort-by field, and its top-N
 * display: on or off, largest or smallest, count, and which field it ranks by. Built from a
 * dialog, it edits the passed field and table directly without refreshing. Built from a frame, it
 * takes the view's pivot settings as a FormulaEvaluator, copies them, edits the field with the
 * same index in the copy, and refreshes the view with the copy on OK. buildLayout measures widths,
 * calls init, then lays out the sort column, the display column and the buttons in that order. The
 * display column reads fieldCombo's position. One button-group listener keeps the dependent combos
 * and spinner enabled to match both radio groups.
 */
package emo.ss.dialog.pivot;

import app.filter.rule.DataItem;
import app.filter.rule.SheetView;
import app.pivot.FormulaEvaluator;
import game.commonkit.TextMeasure;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.CellInfo;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import ui.layout.LayoutMetrics2;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class PivotSortDialog extends EDialog implements ActionListener, EButtonGroupListener {
    /**
     * Passed to init and replaced by its return value, so it carries from one opening of this
     * dialog to the next.
     */
    private static int dialogPosition;
    private ESpinner topNSpinner;
    private EComboBox topTypeCombo;
    private EComboBox fieldCombo;
    private EComboBox autoFieldCombo;
    private int cursorX;
    private int cursorY;
    private EButtonGroup sortModeGroup;
    private EButtonGroup showModeGroup;
    /**
     * Names from the item group, or an empty array when there is none. Both combos are filled from
     * it.
     */
    private String[] fieldNames;
    private DataItem pivotField;
    private SheetView pivotTable;
    /**
     * Set only by the frame constructor. When non-null, OK may apply the sort and always refreshes
     * the pivot through it.
     */
    private CellInfo dataContext;

    public PivotSortDialog(Dialog dlg, DataItem pivotField, SheetView pivotTable) {
        super(dlg, true);
        setTitle("数据透视表“排序并显示前 10 项”");
        this.pivotTable = pivotTable;
        this.pivotField = pivotField;
        this.buildLayout();
    }

    public PivotSortDialog(Frame frm, DataItem pivotField, CellInfo sheetView) {
        super(frm, true);
        setTitle("数据透视表“排序并显示前 10 项”");
        this.dataContext = sheetView;
        this.pivotTable = ((FormulaEvaluator)sheetView).getPivotSettings().copy();
        this.pivotField = this.pivotTable.getField(pivotField.getIndex());
        this.buildLayout();
    }

    private void buildLayout() {
        int labelWidth = this.getLabelWidth();
        int displayLabelWidth = TextMeasure.textWidth("\u663e\u793a(H):") + LayoutMetrics.gap;
        // The combo is at least 80 pixels wide, else the wider of its two options plus 24. The
        // title column is the larger of that row's contents and the standard combo width.
        int comboWidth = Math.max(80, Math.max(TextMeasure.textWidth("\u6700\u5927"), TextMeasure.textWidth("\u6700\u5c0f")) + 24);
        int titleWidth = Math.max((comboWidth + LayoutMetrics.spacing + displayLabelWidth + LayoutMetrics.indent + 60), LayoutMetrics.comboWidth);
        this.createButtons();
        // E.g. label 200 + title 220 + 3·6 spacing = 438.
        int dialogWidth = labelWidth + titleWidth + LayoutMetrics.spacing * 3;
        int dialogDefaultHeight = LayoutMetrics2.sortDialogHeight;
        dialogPosition = this.init(dialogPosition, dialogWidth, dialogDefaultHeight);
        this.addSortControls(labelWidth);
        this.addDisplayControls(labelWidth, comboWidth, displayLabelWidth, titleWidth);
        this.layoutButtons(dialogWidth);
    }

    private void addSortControls(int width) {
        // The limit comes from the fixed sort-dialog width minus both margins, not from the width
        // computed in buildLayout.
        int maxWidth = LayoutMetrics2.sortDialogWidth - LayoutMetrics.margin * 2;
        String string = "\u5b57\u6bb5:".concat(this.pivotField.getName());
        TextFontMetrics fm = (TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT);
        if (fm.stringWidth(string) > maxWidth) {
            // Shorten the label and end it with an ellipsis once it no longer fits.
            int next;
            char[] charArray = string.toCharArray();
            // Starts from the first 35 characters plus 8 pixels of room and then adds characters
            // while they fit. For example, with a 300-pixel limit and 35 characters measuring 250,
            // the total starts at 258; 12-pixel characters give 270, 282 and 294, and the next
            // would reach 306, so three are added before "...".
            String substring = string.substring(0, 35);
            StringBuffer stringBuffer = new StringBuffer(substring);
            int textWidth = fm.stringWidth(substring) + 8;
            int index = 35;
            while (true) {
                next = index + 1;
                char c = charArray[index];
                if ((textWidth += fm.charWidth(c)) > maxWidth) break;
                stringBuffer.append(c);
                index = next;
            }
            stringBuffer.append("...");
            String string2 = stringBuffer.toString();
            new ELabel(string2).added(this.panel, this.cursorX, this.cursorY);
        } else {
            new ELabel(string).added(this.panel, this.cursorX, this.cursorY);
        }
        // The radios below are placed at offsets from cursorY without moving it, so cursorY stays
        // on the title row and the display column's title lines up with this one.
        new ETitle("\u81ea\u52a8\u6392\u5e8f\u9009\u9879", width).added(this.panel, this.cursorX, this.cursorY += LayoutMetrics.titleHeight);
        ERadioButton rButton3 = new ERadioButton("\u624b\u52a8(\u53ef\u4ee5\u62d6\u52a8\u9879\u76ee\u4ee5\u91cd\u65b0\u7f16\u6392)(M)", true, 'M');
        rButton3.added(this.panel, this.cursorX += LayoutMetrics.indent, this.cursorY + LayoutMetrics.titleHeight);
        ERadioButton rButton4 = new ERadioButton("\u5347\u5e8f\u6392\u5e8f\u4f9d\u636e(A)", false, 'A');
        rButton4.added(this.panel, this.cursorX, this.cursorY + LayoutMetrics.titleHeight + LayoutMetrics.rowHeight);
        ERadioButton rButton5 = new ERadioButton("\u964d\u5e8f\u6392\u5e8f\u4f9d\u636e(D)", false, 'D');
        rButton5.added(this.panel, this.cursorX, this.cursorY + LayoutMetrics.titleHeight + LayoutMetrics.rowHeight * 2);
        // The field object itself comes first and the group names follow. Sort-by index 0
        // therefore means the field itself and names start at 1, while autoFieldCombo, built from
        // fieldNames alone, has the first name at 0.
        Vector<Object> vector = new Vector<Object>();
        vector.add(this.pivotField);
        if (this.pivotTable.getItemGroup() != null) {
            this.fieldNames = this.pivotTable.getItemGroup().getFieldNames(this.pivotTable);
            for (int i = 0; i < this.fieldNames.length; ++i) {
                vector.add(this.fieldNames[i]);
            }
        } else {
            this.fieldNames = new String[0];
        }
        this.fieldCombo = new EComboBox(vector, LayoutMetrics.comboWidth);
        this.fieldCombo.added(this.panel, this.cursorX, this.cursorY + LayoutMetrics.titleHeight + LayoutMetrics.rowHeight * 4, new ELabel("\u4f7f\u7528\u5b57\u6bb5(G):", 'G'), -1, this);
        this.fieldCombo.setEnabled(false);
        this.sortModeGroup = new EButtonGroup(new ERadioButton[]{rButton3, rButton4, rButton5}, this, ok, this);
        // The stored sort mode is used as the radio index, so the radio order must match the
        // stored mode values 0–2.
        this.sortModeGroup.setSelectIndex(this.pivotField.getSortMode());
        // The sort-by combo is usable only when a radio other than index 0 is chosen.
        if (this.sortModeGroup.getSelectIndex() == 0) {
            this.fieldCombo.setEnabled(false);
        } else {
            this.fieldCombo.setEnabled(true);
        }
        this.fieldCombo.setSelectedIndex(this.pivotField.getSortFieldIndex());
    }

    private void addDisplayControls(int width, int comboWidth, int labelWidth, int titleWidth) {
        // The right column starts past the label column plus one spacing, at the same height as
        // the left title.
        new ETitle("\u81ea\u52a8\u663e\u793a\u524d 10 \u9879", titleWidth).added(this.panel, this.cursorX += width + LayoutMetrics.spacing, this.cursorY);
        ERadioButton rButton6 = new ERadioButton("\u5173\u95ed(F)", true, 'F');
        rButton6.added(this.panel, this.cursorX += LayoutMetrics.indent, this.cursorY += LayoutMetrics.titleHeight);
        ERadioButton rButton7 = new ERadioButton("\u6253\u5f00(N)", false, 'N');
        rButton7.added(this.panel, this.cursorX, this.cursorY += LayoutMetrics.rowHeight);
        this.topTypeCombo = new EComboBox(new String[]{"\u6700\u5927", "\u6700\u5c0f"}, comboWidth);
        this.topTypeCombo.added(this.panel, this.cursorX, this.cursorY += LayoutMetrics.rowHeight + LayoutMetrics.spacing * 2, new ELabel("\u663e\u793a(H):", 'H'), labelWidth, this);
        // Starts at the field's stored count. The OK check, not this limit call, decides which
        // values are accepted.
        this.topNSpinner = new ESpinner(this.pivotField.getTopCount(), 1, 60);
        this.topNSpinner.setLimit(1.0, 255.0, true, false, 10.0);
        this.topNSpinner.added(this.panel, this.cursorX + this.topTypeCombo.getWidth() + labelWidth + LayoutMetrics.gap, this.cursorY);
        this.autoFieldCombo = new EComboBox(this.fieldNames, titleWidth - LayoutMetrics.indent);
        // Placed one title height above fieldCombo, which is why addSortControls must run first.
        this.autoFieldCombo.added(this.panel, this.cursorX, this.cursorY = this.fieldCombo.getY() - LayoutMetrics.titleHeight, new ELabel("\u4f7f\u7528\u5b57\u6bb5(U):", 'U'), -1, this);
        this.showModeGroup = new EButtonGroup(new ERadioButton[]{rButton6, rButton7}, this, ok, this);
        // Top-N controls start disabled and are enabled only when the field already shows its top
        // items.
        this.topTypeCombo.setEnabled(false);
        this.topNSpinner.setEnabled(false);
        this.autoFieldCombo.setEnabled(false);
        if (this.pivotField.isTopShown()) {
            this.showModeGroup.setSelectIndex(1);
            this.topTypeCombo.setEnabled(true);
            this.topNSpinner.setEnabled(true);
            this.autoFieldCombo.setEnabled(true);
        } else {
            this.showModeGroup.setSelectIndex(0);
        }
        // Index 0 stands for isShowLargest() true and index 1 for false; OK maps it back the same
        // way.
        this.topTypeCombo.setSelectedIndex(this.pivotField.isShowLargest() ? 0 : 1);
        // With no item group or zero groups, both radios and every top-N control are disabled and
        // the field combo has no selection, so OK then stores -1 as the top field index. Otherwise
        // a stored -1 is shown as entry 0.
        if (this.pivotTable.getItemGroup() == null || this.pivotTable.getItemGroup().getGroupCount() == 0) {
            rButton6.setEnabled(false);
            rButton7.setEnabled(false);
            this.autoFieldCombo.setEnabled(false);
            this.topTypeCombo.setEnabled(false);
            this.topNSpinner.setEnabled(false);
            this.autoFieldCombo.setSelectedIndex(-1);
            this.showModeGroup.setSelectIndex(0);
        } else {
            this.autoFieldCombo.setSelectedIndex(this.pivotField.getTopFieldIndex() == -1 ? 0 : this.pivotField.getTopFieldIndex());
        }
    }

    private int getLabelWidth() {
        int width = LayoutMetrics2.sortLabelWidth;
        // Room for the longest radio caption plus its indent and 14 pixels, but never less than
        // the standard sort label width.
        width = Math.max(width, TextMeasure.textWidth("\u624b\u52a8(\u53ef\u4ee5\u62d6\u52a8\u9879\u76ee\u4ee5\u91cd\u65b0\u7f16\u6392)(M)") + LayoutMetrics.indent + 14);
        return width;
    }

    private void createButtons() {
        this.cancel = new EButton("\u53d6\u6d88");
        ok = new EButton("\u786e\u5b9a");
    }

    private void layoutButtons(int width) {
        // Cancel sits at the right edge and OK one button width plus a gap to its left, both on
        // the bottom row of the standard dialog height.
        this.cancel.added(this.panel, this.cursorX = width - LayoutMetrics.buttonWidth, this.cursorY = LayoutMetrics2.sortDialogHeight - LayoutMetrics.buttonHeight, this);
        ok.added(this.panel, this.cursorX - LayoutMetrics.buttonWidth - LayoutMetrics.gap, this.cursorY, this);
        ok.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Only OK is handled here.
        okAction: {
            if (ae.getSource() != ok) break okAction;
            // The top field index and show settings are written before the count is checked. A
            // rejected count returns with these already changed on the field.
            this.pivotField.setTopFieldIndex(this.autoFieldCombo.getSelectedIndex());
            // Index 0 turns top display off; otherwise only largest versus smallest is written
            // here.
            if (this.showModeGroup.getSelectIndex() == 0) {
                this.pivotField.setTopShown(false);
            } else {
                this.pivotField.setShowLargest(this.topTypeCombo.getSelectedIndex() == 0);
            }
            // The count is checked only while the spinner is enabled, meaning top display is on
            // and groups exist.
            if (this.topNSpinner.isEnabled()) {
                double result = this.topNSpinner.getValue(true);
                // NaN means the spinner text is not a number.
                if (result != result) {
                    MessageBox.show("w10085");
                    this.topNSpinner.requestFocus();
                    return;
                }
                // Accepts counts in (0, 500]: 0 and 500.5 are rejected, 1 and 500 accepted. The
                // negated comparisons also reject NaN.
                if (!(result > 0.0) || !(result <= 500.0)) {
                    MessageBox.show("w11046");
                    this.topNSpinner.requestFocus();
                    return;
                }
                // The count is stored as an int, so a fractional value loses its fraction.
                this.pivotField.setTopCount((int)this.topNSpinner.getValue());
            }
            this.pivotField.setSortMode(this.sortModeGroup.getSelectIndex());
            this.pivotField.setSortFieldIndex(this.fieldCombo.getSelectedIndex());
            if (this.dataContext != null) {
                // The sort is applied only when a non-zero mode is chosen and the field sorts by
                // itself (combo index 0).
                if (this.sortModeGroup.getSelectIndex() != 0 && this.fieldCombo.getSelectedIndex() == 0) {
                    this.pivotField.applySort();
                }
                ((FormulaEvaluator) this.dataContext).refreshTarget(this.pivotTable, null, -1);
            }
            this.close();
        }
    }

    @Override
    public void selected(EButtonGroup group, int selection) {
        if (this.sortModeGroup.getSelectIndex() == 0) {
            this.fieldCombo.setEnabled(false);
        } else {
            this.fieldCombo.setEnabled(true);
        }
        if (this.showModeGroup.getSelectIndex() == 0) {
            this.topTypeCombo.setEnabled(false);
            this.topNSpinner.setEnabled(false);
            this.autoFieldCombo.setEnabled(false);
        } else {
            this.topTypeCombo.setEnabled(true);
            this.topNSpinner.setEnabled(true);
            this.autoFieldCombo.setEnabled(true);
        }
    }

    @Override
    protected void extraAction() {
        this.topNSpinner = null;
        this.topTypeCombo = null;
        this.fieldCombo = null;
        this.autoFieldCombo = null;
        this.sortModeGroup.removeEButtonGroupListener(this);
        this.sortModeGroup = null;
        this.showModeGroup.removeEButtonGroupListener(this);
        this.showModeGroup = null;
        this.pivotTable = null;
        this.pivotField = null;
    }
}
