/*
 * Shows a modal settings dialog for one filter column, covering its custom name, item selection
 * mode, layout choice, four option flags and number format. The constructor resolves the live
 * column through the active view's resolver and snapshots its format, then lays out a name field,
 * two tab panels and the button row. The OK button runs actionPerformed, which checks the new name
 * and writes each control's state back to the column. It also tracks whether anything differed,
 * then asks the attached view to recompute. The format button opens a cell format dialog that
 * reads and writes the column's format through getStyle and setStyle.
 */
package app.filter.menu;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.CellInfo;
import emo.interfaces.spreadsheet.CellStyleStore;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.ss.dialog.format.CellFormatDialog;
import game.commonkit.TextMeasure;
import ui.LayoutMetrics;
import ui.layout.LayoutMetrics2;
import app.sheet.filter.CellRangeResolver;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.Series;
import app.filter.rule.SheetView;
import app.pivot.FormulaEvaluator;
import app.format2.FormatSettings;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ItemPropertiesDialog extends EDialog implements ActionListener, EButtonGroupListener, ChangeListener, CellStyleStore {

    /**
     * Running layout cursor shared by addControls and addButtons; each placement reads or advances
     * it.
     */
    private int posX, posY;
    /**
     * Static, so the size returned by init survives into the next dialog instance and is fed back
     * into init.
     */
    private static int savedSize;
    /**
     * Static tab index written by stateChanged and restored by addControls, so a new dialog opens
     * on the tab last viewed.
     */
    private static int lastTabIndex;
    private ETextField nameField;
    ECheckBox optionCheck;
    EList fieldList;
    EButtonGroup modeGroup;
    private EButton formatButton;
    ETabbedPane tabbedPane;
    ECheckBox leftCheck;
    ECheckBox rightCheck;
    EButtonGroup layoutGroup;
    ECheckBox checkOne;
    ECheckBox checkTwo;
    ECheckBox checkThree;
    ECheckBox checkFour;
    /**
     * The column resolved from the active view by index; every edit on OK and every format change
     * goes to this object, not to the field passed in.
     */
    FilterColumn pivotField;
    /**
     * Format pattern and type captured from the passed field at construction; the sorted-table
     * branch compares them with the column's current format to see whether the format dialog
     * changed it.
     */
    private String originalName;
    private int originalType;
    private SheetView pivotSheet;
    private CellInfo pivotView;
    String[] functionNames = new String[]{
        "\u6c42\u548c",
        "\u8ba1\u6570",
        "\u5e73\u5747\u503c",
        "\u6700\u5927\u503c",
        "\u6700\u5c0f\u503c",
        "\u4e58\u79ef",
        "\u8ba1\u6570\u503c",
        "\u6807\u51c6\u504f\u5dee",
        "\u603b\u4f53\u6807\u51c6\u504f\u5dee",
        "\u65b9\u5dee",
        "\u603b\u4f53\u65b9\u5dee"};


    /**
     * Name text captured right after the field is created, before any typing, for isUnchanged to
     * compare against.
     */
    private String originalNameText;
    /**
     * Snapshots of selection mode, list selection and layout choice that isUnchanged compares with
     * the live controls; mode 2 is the one that uses the list.
     */
    int originalMode;
    int[] originalSelection;
    int originalLayout;


    public ItemPropertiesDialog(Frame frame, FilterColumn field, SheetView sheetView, CellInfo cellInfo, boolean flag) {
        super(frame, true);
        this.pivotSheet = sheetView.getActiveView();
        // The column must be resolved before layoutDialog runs, since addControls and addButtons
        // both read it.
        this.pivotField = this.pivotSheet.getResolver().setType(field.findIndex());
        this.originalName = field.getFormatPattern();
        this.originalType = field.getFormatType();
        this.pivotView = cellInfo;
        this.layoutDialog();
    }

    private void layoutDialog() {
        this.setTitle("\u5b57\u6bb5\u8bbe\u7f6e");
        this.createButtons();
        // init receives the remembered size and the base width and height, and the result is
        // stored back into the static; when UIConstants.OS is 1 the height gains a DPI-adjusted 3.
        savedSize = this.init(savedSize, LayoutMetrics2.dialogWidth, LayoutMetrics2.dialogHeight + (UIConstants.OS == 1 ? UIConstants.DPIAdjust(3) : 0));
        this.addControls();
        this.addButtons();
    }


    private void addButtons() {
        // Cancel sits at the bottom right and fixes posY for the whole button row; OK is then
        // placed one margin plus gap to its left.
        this.cancel.added(this.panel, this.posX = LayoutMetrics2.dialogWidth - LayoutMetrics.hMargin, this.posY = LayoutMetrics2.dialogHeight - LayoutMetrics.vMargin, this);
        this.ok.added(this.panel, this.posX -= LayoutMetrics.hMargin + LayoutMetrics.buttonGap, this.posY, this);
        if (this.pivotField.hasSubTotal()) {
            // Shown only when the column has a subtotal, at the left edge of the same row; its
            // width is hMargin plus a fifth of it, so an hMargin of 80 gives 96.
            this.formatButton = new EButton("\u6570\u5b57\u683c\u5f0f(N)...", 'N', this.panel, this.posX = 0, this.posY, LayoutMetrics.hMargin + LayoutMetrics.hMargin/5, this);
            this.formatButton.addActionListener(this);
        }
    }


    private void addControls() {
        ELabel label = new ELabel("\u6e90\u540d\u79f0: ".concat("  ").concat(this.pivotField.getName()));
        label.added(this.panel, this.posX = 0, this.posY = 0);
        int labelWidth = TextMeasure.textWidth("\u81ea\u5b9a\u4e49\u540d\u79f0(M):");
        // The text field takes whatever width is left after the label and one gap.
        int fieldWidth = this.getWidth() - labelWidth - LayoutMetrics.buttonGap;
        this.nameField = new ETextField(this.pivotField.getDisplayName(), fieldWidth);
        this.originalNameText = this.nameField.getText();
        this.nameField.added(this.panel, this.posX = 0, this.posY += LayoutMetrics.rowGap + LayoutMetrics.buttonGap, new ELabel("\u81ea\u5b9a\u4e49\u540d\u79f0(M):", 'M'), labelWidth + LayoutMetrics.buttonGap, this);
        this.tabbedPane = new ETabbedPane();
        this.tabbedPane.setDoubleBuffered(true);
        // The tab pane spans the panel width and stops short of the bottom by vMargin plus two
        // gaps, leaving room for the button row.
        EBeanUtilities.added(this.tabbedPane, this.panel, this.posX = 0, this.posY += LayoutMetrics.buttonGap + LayoutMetrics.sectionGap, this.panel.getWidth(), this.panel.getHeight() - this.posY - LayoutMetrics.vMargin - LayoutMetrics.buttonGap * 2);
        this.tabbedPane.addTab("\u5206\u7c7b\u6c47\u603b\u548c\u7b5b\u9009", new SubtotalPanel(this, this));
        this.tabbedPane.addTab("\u5e03\u5c40\u548c\u6253\u5370", new LayoutPanel(this, this));
        int tabIndex = lastTabIndex;
        // A remembered index beyond the tab count falls back to 0; for example, 2 with two tabs
        // selects tab 0.
        this.tabbedPane.setSelectedIndex(tabIndex >= this.tabbedPane.getTabCount() ? 0 : tabIndex);
        // Registered after the initial selection, so restoring the tab does not notify this
        // dialog.
        this.tabbedPane.addChangeListener(this);
    }

    private void createButtons() {
        this.cancel = new EButton("\u53d6\u6d88");
        this.ok = new EButton("\u786e\u5b9a");
        // Only OK is wired to actionPerformed here.
        this.ok.addActionListener(this);
    }


    @Override
    public FormatSettings getStyle(AppContext2 context) {
        FormatSettings settings = new FormatSettings(context);
        // The column's format type travels as the settings' weight and its pattern as the label;
        // setStyle maps them back the same way.
        settings.setWeight(this.pivotField.getFormatType());
        settings.setLabel(this.pivotField.getFormatPattern());
        return settings;
    }


    @Override
    public void setStyle(AppContext2 context, FormatSettings settings) {
        // Writes straight to the column when the format dialog applies, not when OK is pressed.
        this.pivotField.setFormat(settings.getWeight(), settings.getLabel());
    }

    @Override
    public void removeStyle(FormatSettings settings) {
    }

    public void selected(EButtonGroup group, int index) {
        // Modes 0 and 1 disable the item list and mode 2 enables it; layout choice 0 enables both
        // layout checks and 1 disables them. Other indices change nothing.
        if (group == this.modeGroup) {
            switch(index) {
                case 0:
                    this.fieldList.setEnabled(false);
                    break;
                case 1:
                    this.fieldList.setEnabled(false);
                    break;
                case 2:
                    this.fieldList.setEnabled(true);
                    break;
            }
        } else if (group == this.layoutGroup) {
            switch(index) {
                case 0:
                    this.leftCheck.setEnabled(true);
                    this.rightCheck.setEnabled(true);
                    break;
                case 1:
                    this.leftCheck.setEnabled(false);
                    this.rightCheck.setEnabled(false);
                    break;
            }
        }

    }

    public void actionPerformed(ActionEvent event) {
        CellRangeResolver resolver = this.pivotSheet.getResolver();
        if(event.getSource() == this.formatButton) {
            (new CellFormatDialog(this, this.pivotSheet.getWorksheet().getWorkbook().getFormatModel(), this, 6)).setVisible(true);
        }else if (event.getSource() == this.ok) {
            String text = this.nameField.getText();
            if (text.equals("")) {
                // An empty name shows a message and leaves the dialog open with focus back in the
                // field.
                MessageBox.showMessage(this, "w10929");
                this.nameField.requestFocus();
            } else if (resolver.getTable().isSorted()) {
                // On a sorted table no control is written back; the dialog closes silently only
                // when isUnchanged returns false and the format pattern and type still equal the
                // snapshots. Otherwise it closes and shows a message.
                if (!this.isUnchanged()
                        && this.originalName.equals(this.pivotField.getFormatPattern())
                        && this.originalType == this.pivotField.getFormatType()) {
                    this.close();
                } else {
                    this.close();
                    MessageBox.show("w12021");
                }
            } else {
                int index;
                boolean unchanged;
                // a new name must not clash with another field, the reserved data caption or a data item
                nameCheck: {
                    // Keeping the column's current display name skips the clash check entirely.
                    if (!text.equals(this.pivotField.getDisplayName())) {
                        // Walks the columns from last to first; with 3 columns the post-decrement
                        // checks indices 2, 1, 0 and then falls through once index is 0.
                        index = resolver.getFilterColumns().size();

                        int entryIndex;
                        do {
                            if (index-- <= 0) {
                                if ("\u6570\u636e".equals(text)) {
                                    MessageBox.showMessage(this, "w10965");
                                    this.nameField.requestFocus();
                                    return;
                                }

                                // Data item names are compared ignoring case, unlike column names;
                                // running out of entries breaks out of the labelled block to apply
                                // the settings.
                                Vector entries = resolver.getListEntries();
                                entryIndex = entries.size();

                                do {
                                    if (entryIndex-- <= 0) {
                                        break nameCheck;
                                    }
                                } while(!(((Series)entries.get(entryIndex)).getName()).equalsIgnoreCase(text));

                                MessageBox.showMessage(this, "w10965");
                                this.nameField.requestFocus();
                                return;
                            }
                        } while(!resolver.setType(index).getDisplayName().equals(text));

                        MessageBox.showMessage(this, "w10965");
                        this.nameField.requestFocus();
                        return;
                    }
                }

                // Each step below ANDs the comparison of the old value into unchanged before the
                // setter overwrites it, so the comparison must come first.
                unchanged = this.pivotField.getDisplayName().equals(text);
                this.pivotField.setCustomName(text);
                if (this.modeGroup.getSelectIndex() == 0) {
                    unchanged = unchanged && this.pivotField.isSelectAll();
                    this.pivotField.setAllSelected(true);
                } else if (this.modeGroup.getSelectIndex() == 1) {
                    unchanged = unchanged && this.pivotField.getSelectedIndexes().length == 0;
                    this.pivotField.setSelection(new int[0], false);
                } else if (this.modeGroup.getSelectIndex() == 2) {
                    // This return happens after the custom name was already set, so that name
                    // stays on the column while the remaining settings are not applied.
                    if (((FormulaEvaluator)this.pivotView).hasFilter(this.pivotSheet)) {
                        MessageBox.show("w11894");
                        this.close();
                        return;
                    }

                    // Mode 2 with nothing picked in the list gives the same empty selection as
                    // mode 1.
                    if (this.fieldList.getSelectedIndices().length == 0) {
                        unchanged = unchanged && this.pivotField.getSelectedIndexes().length == 0;
                        this.pivotField.setSelection(new int[0], false);
                    } else {
                        unchanged = unchanged && this.pivotField.getSelectedIndexes() == this.fieldList.getSelectedIndices();
                        this.pivotField.setSelection(this.fieldList.getSelectedIndices(), false);
                    }
                }

                unchanged = unchanged && this.pivotField.isDirty() == this.optionCheck.isSelected();
                this.pivotField.setDirty(this.optionCheck.isSelected());
                index = this.layoutGroup.getSelectIndex();
                // Layout 0 uses leftCheck to choose between reset flags with expanded, and
                // visible-only with collapsed, and it applies rightCheck to the count flag. Layout
                // 1 hides all and leaves the count flag alone.
                if (index == 0) {
                    if (this.leftCheck.isSelected()) {
                        unchanged = unchanged && this.pivotField.isShown();
                        this.pivotField.resetFlags();
                        this.pivotField.setExpanded(true);
                    } else {
                        unchanged = unchanged && this.pivotField.isSelectedOnly();
                        this.pivotField.setVisibleOnly();
                        this.pivotField.setExpanded(false);
                    }

                    unchanged = unchanged && this.pivotField.isShowCount() == this.rightCheck.isSelected();
                    this.pivotField.setShowCount(this.rightCheck.isSelected());
                } else if (index == 1) {
                    unchanged = unchanged && this.pivotField.isHidden();
                    this.pivotField.hideAll();
                }

                unchanged = unchanged && this.pivotField.isShowDate() == this.checkOne.isSelected();
                unchanged = unchanged && this.pivotField.isGrouped() == this.checkTwo.isSelected();
                unchanged = unchanged && this.pivotField.isFilterOn() == this.checkThree.isSelected();
                unchanged = unchanged && this.pivotField.isSorted() == this.checkFour.isSelected();
                this.pivotField.setShowDate(this.checkOne.isSelected());
                this.pivotField.setGrouped(this.checkTwo.isSelected());
                this.pivotField.setFilterOn(this.checkThree.isSelected());
                this.pivotField.setSorted(this.checkFour.isSelected());
                // autoRefresh carries the unchanged result only for the duration of the isHit call
                // and is reset to false afterwards so later calls do not see it.
                if (this.pivotView != null) {
                    ((FormulaEvaluator)this.pivotView).autoRefresh = unchanged;
                    ((FormulaEvaluator)this.pivotView).isHit(null, this.pivotSheet, null, 10);
                    ((FormulaEvaluator)this.pivotView).autoRefresh = false;
                }

                this.close();
            }
        }

    }

    /**
     * Returns true as soon as any check finds a difference between the controls and the snapshots
     * or column state, and false only when every check passes. A null or edited name returns true
     * at once, and an enabled optionCheck returns true whatever its value.
     */
    private boolean isUnchanged() {
        if (this.originalNameText != null && this.originalNameText.equals(this.nameField.getText())) {
            if (this.originalMode != this.modeGroup.getSelectIndex()) {
                return true;
            } else if (this.originalMode == 2 && !Arrays.equals(this.originalSelection, this.fieldList.getSelectedIndices())) {
                return true;
            } else if (this.optionCheck.isEnabled()) {
                return true;
            } else if (this.originalLayout != this.layoutGroup.getSelectIndex()) {
                return true;
            } else if (this.originalLayout == 0 && this.leftCheck.isSelected() != this.pivotField.isShown()) {
                return true;
            } else if (this.originalLayout == 1 && this.rightCheck.isSelected() != this.pivotField.isShown()) {
                return true;
            } else {
                return this.checkOne.isSelected() == this.pivotField.isShowDate() && this.checkTwo.isSelected() == this.pivotField.isGrouped() && this.checkThree.isSelected() == this.pivotField.isFilterOn() && this.checkFour.isSelected() == this.pivotField.isSorted() ? false : true;
            }
        } else {
            return true;
        }
    }

    /**
     * Only the tab pane's own changes are recorded, keeping the static index in step with the
     * current tab.
     */
    public void stateChanged(ChangeEvent event) {
        if (event.getSource() == this.tabbedPane && this.tabbedPane.getSelectedIndex() != lastTabIndex) {
            lastTabIndex = this.tabbedPane.getSelectedIndex();
        }

    }

}
