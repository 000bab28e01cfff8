/*
 * Runs a modal dialog that edits one pivot field: its name, how its subtotals are chosen and which
 * subtotal functions are stored, plus a hide action and buttons that open a sort/top-N dialog, a
 * layout dialog and a number-format dialog. One constructor edits the passed field and table and
 * sends hiding to an owner; the other edits the field with the same index inside the object
 * returned by pivotTable.copy(). setupDialog measures the columns, calls init, then places
 * controls by advancing cursorX/cursorY, so addFieldControls must run before addButtons. On OK the
 * name is checked against other names, written with the subtotals into the field, and the pivot is
 * refreshed through the view when one is present.
 */
package emo.ss.dialog.pivot;

import app.format2.FormatSettings;
import app.filter.rule.DataItem;
import app.filter.rule.SheetView;
import app.pivot.FormulaEvaluator;
import game.commonkit.TextMeasure;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.CellInfo;
import emo.interfaces.spreadsheet.CellStyleStore;
import emo.ss.dialog.format.CellFormatDialog;
import emo.system.AppContext2;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import ui.layout.LayoutMetrics2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PivotFieldDialog extends EDialog implements ActionListener, EButtonGroupListener, ListSelectionListener, CellStyleStore {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance: it is passed to init and replaced by init's return value, so it
     * carries from one opening of this dialog to the next.
     */
    private static int dialogPosition;
    private EButton numberFormatButton;
    private EButtonGroup aggregateGroup;
    private EButton hideButton;
    private EButton advancedButton;
    private EButton layoutButton;
    private ETextField fieldNameField;
    private EList summaryList;
    private DataItem pivotField;
    private PivotOwner owner;
    /**
     * Running layout position. Each add method advances it with += as controls are placed, so the
     * order of the layout calls decides where each control lands.
     */
    private int cursorX;
    private int cursorY;
    private SheetView pivotTable;
    private boolean layoutEnabled;
    /**
     * Taken from pivotTable.getView() in setupDialog. When non-null, OK refreshes the pivot
     * through it and hide removes the field through it; with no owner, hide needs it to be
     * non-null.
     */
    private CellInfo sheetView;

    /**
     * Hiding is passed to owner.hideField(). The view is still read from pivotTable in
     * setupDialog.
     */
    public PivotFieldDialog(EDialog pdlg, DataItem pivotField, PivotOwner owner, SheetView pivotTable, boolean layoutEnabled) {
        super(pdlg, true);
        this.owner = owner;
        this.setupDialog(pivotField, pivotTable, layoutEnabled);
    }

    /**
     * Builds the dialog on the object returned by pivotTable.copy(), attached to sheetView, and
     * looks up the field by getIndex() in that object. Edits therefore reach the sheet only
     * through refreshTarget on OK or removeField on hide.
     */
    public PivotFieldDialog(Frame pFrame, DataItem pivotField, SheetView pivotTable, CellInfo sheetView, boolean layoutEnabled) {
        super(pFrame, true);
        this.sheetView = sheetView;
        SheetView pivot = pivotTable.copy();
        pivot.setView(sheetView);
        this.setupDialog(pivot.getField(pivotField.getIndex()), pivot, layoutEnabled);
    }

    public void setupDialog(DataItem pivotField, SheetView pivotTable, boolean layoutEnabled) {
        this.pivotField = pivotField;
        this.pivotTable = pivotTable;
        this.sheetView = pivotTable.getView();
        this.layoutEnabled = layoutEnabled;
        this.setTitle("数据透视表字段");
        this.createButtons();
        int radioWidth = this.getRadioWidth();
        int listWidth = this.getSummaryListWidth();
        int buttonWidth = this.getButtonWidth();
        // Total width is radio column + indent + list + button column + two gaps; e.g. 60 + 10 +
        // 100 + 100 + 2·8 = 286. The third argument to addFieldControls leaves out the button
        // column and one gap (178 here).
        int width = radioWidth + LayoutMetrics.indent + listWidth + buttonWidth + LayoutMetrics.columnGap * 2;
        dialogPosition = this.init(dialogPosition, width, LayoutMetrics2.fieldDialogHeight);
        this.addFieldControls(radioWidth, listWidth, radioWidth + LayoutMetrics.indent + listWidth + LayoutMetrics.columnGap);
        this.addButtons(buttonWidth);
    }

    private void addFieldControls(int radioWidth, int listWidth, int totalWidth) {
        // The label takes its text width plus one gap, and the name field fills the rest of
        // totalWidth, so label and field together span the radio and list columns.
        int labelWidth = TextMeasure.textWidth("\u5b57\u6bb5\u540d(A):") + LayoutMetrics.columnGap;
        this.fieldNameField = new ETextField(this.pivotField.getName(), totalWidth - labelWidth);
        this.fieldNameField.added(this.panel, this.cursorX, this.cursorY, new ELabel("\u5b57\u6bb5\u540d(A):", 'A'), labelWidth, this);
        new ETitle("\u5206\u7c7b\u6c47\u603b", totalWidth).added(this.panel, this.cursorX, this.cursorY += LayoutMetrics.fieldHeight);
        ERadioButton rButton3 = new ERadioButton("\u81ea\u52a8(T)", true, 'T');
        rButton3.added(this.panel, this.cursorX += LayoutMetrics.indent, this.cursorY += LayoutMetrics.buttonHeight);
        ERadioButton rButton4 = new ERadioButton("\u81ea\u5b9a\u4e49(U)", false, 'U');
        rButton4.added(this.panel, this.cursorX, this.cursorY += LayoutMetrics.buttonHeight);
        ERadioButton rButton5 = new ERadioButton("\u65e0(N)", false, 'N');
        rButton5.added(this.panel, this.cursorX, this.cursorY += LayoutMetrics.buttonHeight);
        // Radio order sets the meaning on OK: index 0 calls setAutoSubtotal, 1 stores the list
        // selection, 2 stores an empty array.
        this.aggregateGroup = new EButtonGroup(new ERadioButton[]{rButton3, rButton4, rButton5}, this, ok, this);
        // setSubtotals receives list positions as they are, so the order of these eleven entries
        // decides which stored values the field gets.
        this.summaryList = new EList(new String[]{"\u6c42\u548c", "\u8ba1\u6570", "\u5e73\u5747\u503c", "\u6700\u5927\u503c", "\u6700\u5c0f\u503c", "\u4e58\u79ef", "\u8ba1\u6570\u503c", "\u6807\u51c6\u504f\u5dee", "\u603b\u4f53\u6807\u51c6\u504f\u5dee", "\u65b9\u5dee", "\u603b\u4f53\u65b9\u5dee"}, listWidth, LayoutMetrics.listHeight, true);
        // The list sits right of the radios, with its top aligned just below the name field plus
        // one title height. cursorX then moves past it so the button column starts at the list's
        // right edge.
        this.summaryList.added(this.panel, this.cursorX += radioWidth + LayoutMetrics.columnGap, this.fieldNameField.getY() + LayoutMetrics.fieldHeight + LayoutMetrics.titleHeight, null, 0, this);
        this.cursorX += listWidth;
        this.summaryList.disableDoubleClick();
        this.summaryList.setSelectionMode(2);
        this.summaryList.setAutoControl(true);
        // Every selection change in the list moves the radio group to index 1 (see valueChanged).
        this.summaryList.addListSelectionListener(this);
        // Disables the list and the index-1 radio. The initial selection below still runs
        // afterwards and sets the radio index from the field's stored subtotals.
        if (this.pivotTable.getSettings().isCustomSubtotalDisabled()) {
            this.summaryList.setEnabled(false);
            this.aggregateGroup.setSelectIndex(0);
            rButton4.setEnabled(false);
        }
        // Starting state: non-empty subtotals with auto set gives index 0 and no list selection;
        // non-empty without auto gives index 1 with those indices selected; null or empty gives
        // index 2. The list is filled before the radio index because setSelectedIndices can fire
        // valueChanged, which forces index 1; the later setSelectIndex decides the result.
        int[] subtotals = this.pivotField.getSubtotals();
        if (subtotals != null && subtotals.length > 0) {
            if (this.pivotField.isAutoSubtotal()) {
                this.summaryList.setSelectedIndices(new int[0]);
                this.aggregateGroup.setSelectIndex(0);
            } else {
                this.summaryList.setSelectedIndices(subtotals);
                this.aggregateGroup.setSelectIndex(1);
            }
        } else {
            this.summaryList.setSelectedIndices(new int[0]);
            this.aggregateGroup.setSelectIndex(2);
        }
    }

    /**
     * Only creates the two buttons. They get their position in addButtons, after the dialog size
     * is known.
     */
    private void createButtons() {
        this.cancel = new EButton("取消");
        ok = new EButton("确定");
    }

    private void addButtons(int width) {
        // The button column starts one gap right of the list, level with the name field, and each
        // further button drops by one button height plus a gap.
        ok.added(this.panel, this.cursorX += LayoutMetrics.gap, this.cursorY = this.fieldNameField.getY(), width, this);
        this.cancel.added(this.panel, this.cursorX, this.cursorY += LayoutMetrics.buttonHeight + LayoutMetrics.gap, width, this);
        this.hideButton = new EButton("\u9690\u85cf(H)", 'H', this.panel, this.cursorX, this.cursorY += LayoutMetrics.buttonHeight + LayoutMetrics.gap, width, this);
        this.advancedButton = new EButton("\u9ad8\u7ea7(V)...", 'V', this.panel, this.cursorX, this.cursorY += LayoutMetrics.buttonHeight + LayoutMetrics.gap, width, this);
        this.layoutButton = new EButton("\u5e03\u5c40(L)...", 'L', this.panel, this.cursorX, this.cursorY += LayoutMetrics.buttonHeight + LayoutMetrics.gap, width, this);
        // The number button exists only for fields with a number format. Otherwise the dialog
        // height shrinks by one button height so no empty slot is left. numberFormatButton then
        // stays null, which actionPerformed's comparison tolerates.
        if (this.pivotField.hasNumberFormat()) {
            this.numberFormatButton = new EButton("\u6570\u5b57(M)...", 'M', this.panel, this.cursorX, this.cursorY += LayoutMetrics.buttonHeight + LayoutMetrics.gap, width, this);
            this.numberFormatButton.addActionListener(this);
        } else {
            this.setSize(this.getWidth(), this.getHeight() - LayoutMetrics.buttonHeight);
        }
        this.layoutButton.setEnabled(this.layoutEnabled);
        ok.addActionListener(this);
        this.advancedButton.addActionListener(this);
        this.layoutButton.addActionListener(this);
        this.hideButton.addActionListener(this);
    }

    /**
     * Widest radio label plus a fixed 16 pixels.
     */
    private int getRadioWidth() {
        int width = TextMeasure.textWidth("\u81ea\u52a8(T)");
        width = Math.max(width, TextMeasure.textWidth("\u81ea\u5b9a\u4e49(U)"));
        width = Math.max(width, TextMeasure.textWidth("\u65e0(N)"));
        width += 16;
        return width;
    }

    /**
     * At least DPIAdjust(100), or the widest list entry plus DPIAdjust(16).
     */
    private int getSummaryListWidth() {
        int width = UIConstants.DPIAdjust(100);
        width = Math.max(width, TextMeasure.textWidth("\u6c42\u548c") + UIConstants.DPIAdjust(16));
        width = Math.max(width, TextMeasure.textWidth("\u8ba1\u6570") + UIConstants.DPIAdjust(16));
        width = Math.max(width, TextMeasure.textWidth("\u5e73\u5747\u503c") + UIConstants.DPIAdjust(16));
        width = Math.max(width, TextMeasure.textWidth("\u6700\u5927\u503c") + UIConstants.DPIAdjust(16));
        width = Math.max(width, TextMeasure.textWidth("\u6700\u5c0f\u503c") + UIConstants.DPIAdjust(16));
        width = Math.max(width, TextMeasure.textWidth("\u4e58\u79ef") + UIConstants.DPIAdjust(16));
        width = Math.max(width, TextMeasure.textWidth("\u8ba1\u6570\u503c") + UIConstants.DPIAdjust(16));
        width = Math.max(width, TextMeasure.textWidth("\u6807\u51c6\u504f\u5dee") + UIConstants.DPIAdjust(16));
        width = Math.max(width, TextMeasure.textWidth("\u603b\u4f53\u6807\u51c6\u504f\u5dee") + UIConstants.DPIAdjust(16));
        width = Math.max(width, TextMeasure.textWidth("\u65b9\u5dee") + UIConstants.DPIAdjust(16));
        width = Math.max(width, TextMeasure.textWidth("总体方差") + UIConstants.DPIAdjust(16));
        return width;
    }

    /**
     * At least DPIAdjust(100), or the widest button caption. The number caption counts only when
     * that button will be created.
     */
    private int getButtonWidth() {
        int width = UIConstants.DPIAdjust(100);
        width = Math.max(width, TextMeasure.textWidth("确定"));
        width = Math.max(width, TextMeasure.textWidth("取消"));
        width = Math.max(width, TextMeasure.textWidth("隐藏(H)"));
        width = Math.max(width, TextMeasure.textWidth("高级(V)..."));
        width = Math.max(width, TextMeasure.textWidth("布局(L)..."));
        if (this.pivotField.hasNumberFormat()) {
            width = Math.max(width, TextMeasure.textWidth("数字(M)..."));
        }
        return width;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // The labelled block acts as an if/else chain: each handled source breaks out, and an OK
        // that fails validation returns, leaving the dialog open.
        dispatch: {
            if (ae.getSource() == this.advancedButton) {
                // The sort dialog gets the same field and table objects. Its dialog-parent
                // constructor sets no data context, so it writes into the field without refreshing
                // the pivot.
                PivotSortDialog sortDialog = new PivotSortDialog(this, this.pivotField, this.pivotTable);
                sortDialog.setVisible(true);
                break dispatch;
            }
            if (ae.getSource() == this.layoutButton) {
                Config config = new Config(this, this.pivotField);
                config.setVisible(true);
                break dispatch;
            }
            if (ae.getSource() == this.numberFormatButton) {
                // Passes this dialog as the CellStyleStore, so the format dialog reads and writes
                // the field's weight and label through getStyle and setStyle.
                CellFormatDialog formatDialog = new CellFormatDialog(this, this.pivotTable.getContext().getBinder().getFormats(), this, 6);
                formatDialog.setVisible(true);
                break dispatch;
            }
            if (ae.getSource() == this.hideButton) {
                if (this.owner != null) {
                    this.owner.hideField();
                } else {
                    // Find which area holds the field and its position there.
                    int dType = -1;
                    int position = -1;
                    // Row fields are searched first, then column and page fields, and the first
                    // match sets dType to 2, 3 or 1. A field in none of them keeps dType -1, and
                    // its own index is used as the position.
                    if ((position = this.pivotTable.getRowFields().indexOf(this.pivotField)) >= 0) {
                        dType = 2;
                    } else if ((position = this.pivotTable.getColumnFields().indexOf(this.pivotField)) >= 0) {
                        dType = 3;
                    } else if ((position = this.pivotTable.getPageFields().indexOf(this.pivotField)) >= 0) {
                        dType = 1;
                    } else {
                        position = this.pivotField.getIndex();
                    }
                    this.sheetView.removeField(dType, position, 0, -1);
                }
                // Hiding closes this dialog without applying any pending name or subtotal edits.
                this.close();
                break dispatch;
            }
            if (ae.getSource() == ok) {
                String name = this.fieldNameField.getText();
                // An empty name is rejected with a message, and focus goes back to the name field.
                if (name.equals("")) {
                    MessageBox.showMessage(this, "w10929");
                    this.fieldNameField.requestFocus();
                    return;
                }
                // Only a changed name is checked. Field names and the item group's own name must
                // not match exactly, and the item group's names must not match even ignoring case.
                // For example, "sum" is allowed next to a field named "Sum" but rejected next to a
                // group name "SUM".
                if (!name.equals(this.pivotField.getName())) {
                    int length = this.pivotTable.getFields().length;
                    while (length-- > 0) {
                        if (!this.pivotTable.getFields()[length].getName().equals(name)) continue;
                        MessageBox.showMessage(this, "w10965");
                        this.fieldNameField.requestFocus();
                        return;
                    }
                    if (this.pivotTable.getItemGroup().getName().equals(name)) {
                        MessageBox.showMessage(this, "w10965");
                        this.fieldNameField.requestFocus();
                        return;
                    }
                    String[] fnames = this.pivotTable.getItemGroup().getNames();
                    length = fnames.length;
                    while (length-- > 0) {
                        if (!fnames[length].equalsIgnoreCase(name)) continue;
                        MessageBox.showMessage(this, "w10965");
                        this.fieldNameField.requestFocus();
                        return;
                    }
                }
                // Written only after every check passes, so a rejected OK leaves the field
                // unchanged.
                this.pivotField.setName(name);
                if (this.aggregateGroup.getSelectIndex() == 0) {
                    this.pivotField.setAutoSubtotal();
                } else if (this.aggregateGroup.getSelectIndex() == 1) {
                    // With index 1 and nothing selected, an empty array is stored, the same result
                    // as index 2.
                    if (this.summaryList.getSelectedIndices().length == 0) {
                        this.pivotField.setSubtotals(new int[0]);
                    } else {
                        this.pivotField.setSubtotals(this.summaryList.getSelectedIndices());
                    }
                } else if (this.aggregateGroup.getSelectIndex() == 2) {
                    this.pivotField.setSubtotals(new int[0]);
                }
                // Without a view, such as in the owner constructor when the table has none, the
                // edits stay in the field and nothing is refreshed here.
                if (this.sheetView != null) {
                    ((FormulaEvaluator) this.sheetView).refreshTarget(this.pivotTable, null, -1);
                }
                this.close();
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == this.summaryList) {
            this.aggregateGroup.setSelectIndex(1);
        }
    }

    @Override
    public void selected(EButtonGroup group, int selection) {
        if (this.aggregateGroup.getSelectIndex() == 0) {
            this.summaryList.clearSelection();
            this.aggregateGroup.setSelectIndex(0);
        } else if (this.aggregateGroup.getSelectIndex() == 2) {
            this.summaryList.clearSelection();
            this.aggregateGroup.setSelectIndex(2);
        }
    }
    @Override
    public FormatSettings getStyle(AppContext2 ctx) {
        FormatSettings style = new FormatSettings(ctx);
        style.setWeight(this.pivotField.getWeight());
        style.setLabel(this.pivotField.getLabel());
        return style;
    }

    @Override
    public void setStyle(AppContext2 ctx, FormatSettings style) {
        this.pivotField.setWeightAndLabel(style.getWeight(), style.getLabel());
    }
    @Override
    public void removeStyle(FormatSettings format) {
    }
    @Override
    protected void extraAction() {
        this.numberFormatButton = null;
        this.aggregateGroup.removeEButtonGroupListener(this);
        this.aggregateGroup = null;
        this.hideButton = null;
        this.advancedButton = null;
        this.layoutButton = null;
        this.fieldNameField = null;
        this.summaryList = null;
        this.pivotTable = null;
        this.pivotField = null;
        this.owner = null;
        this.sheetView = null;
    }
}
