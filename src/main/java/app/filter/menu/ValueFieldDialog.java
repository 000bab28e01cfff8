package app.filter.menu;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETextField;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.CellInfo;
import emo.system.MessageBox;
import game.commonkit.TextMeasure;
import ui.LayoutMetrics;
import ui.layout.LayoutMetrics2;
import app.filter.rule.CellAnchor;
import app.filter.rule.SheetView;
import app.labels.SubtotalStrings;
import app.pivot.FormulaEvaluator;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.ItemFlags;
import app.sheet.filter2.Series;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The settings of one value (data) field of a pivot table: its custom name, the function that
 * sums it up (ValueFieldPanel) and how its values are shown, with the base field and base item
 * that some ways of showing refer to (FieldSelectionPanel). OK writes them to the field's record
 * (function: state, way of showing: row, base field: start, base item: end) and lays the table
 * out again.
 */
public class ValueFieldDialog extends EDialog implements ActionListener, ListSelectionListener, ChangeListener {

    /** The base item ids of the two rows that stand before the items: the previous and the next item. */
    static final int PREVIOUS_ITEM = 1048828, NEXT_ITEM = 1048829;

    private static int savedSize;
    private static int lastTabIndex;

    private int posX, posY;
    private ETextField nameField;
    ETabbedPane tabbedPane;

    /** The ways of showing the values, in the order of the values stored in the field. */
    String[] calcNames = {
        SubtotalStrings.NO_CALC, SubtotalStrings.PCT_OF_GRAND_TOTAL, SubtotalStrings.PCT_OF_COLUMN_TOTAL,
        SubtotalStrings.PCT_OF_ROW_TOTAL, SubtotalStrings.PCT_OF, SubtotalStrings.PCT_OF_PARENT_ROW,
        SubtotalStrings.PCT_OF_PARENT_COL, SubtotalStrings.PCT_OF_PARENT, SubtotalStrings.DIFFERENCE,
        SubtotalStrings.DIFFERENCE_PCT, SubtotalStrings.BY_FIELD, SubtotalStrings.BY_FIELD_PCT,
        SubtotalStrings.ASC_SORT, SubtotalStrings.DESC_SORT, SubtotalStrings.INDEX};
    /** The summary functions, in the order of the function indexes. */
    String[] aggregateNames = FormulaEvaluator.summaryNames;

    EComboBox summaryCombo;
    ELabel hintLabel;
    ELabel infoLabel;
    EList sourceList;
    EList positionList;
    EList functionList;
    JScrollPane sourceScroll;
    JScrollPane functionScroll;
    JScrollPane positionScroll;
    DefaultListModel listModel;

    /** The value field edited. */
    Series valueField;
    /** The pivot table the field belongs to. */
    CellInfo sheetContext;
    /** The source of the pivot table, which names its fields. */
    CellAnchor workbook;
    private SheetView pivotSheet;

    public ValueFieldDialog(Frame frame, int index, SheetView sheetView, CellInfo cellInfo) {
        super(frame, true);
        this.pivotSheet = sheetView;
        this.workbook = this.pivotSheet.getAnchor();
        this.sheetContext = cellInfo;
        this.valueField = (Series) this.pivotSheet.getResolver().getListEntries().get(index);
        this.layoutDialog();
    }

    private void layoutDialog() {
        this.setTitle("\u503c\u5b57\u6bb5\u8bbe\u7f6e");
        this.createButtons();
        savedSize = this.init(savedSize, LayoutMetrics2.dialogWidth, LayoutMetrics2.dialogHeight + (UIConstants.OS == 1 ? UIConstants.DPIAdjust(3) : 0));
        this.addControls();
        this.addButtons();
    }

    private void createButtons() {
        this.cancel = new EButton("\u53d6\u6d88");
        this.ok = new EButton("\u786e\u5b9a");
        this.ok.addActionListener(this);
    }

    private void addButtons() {
        this.cancel.added(this.panel, this.posX = LayoutMetrics2.dialogWidth - LayoutMetrics.hMargin, this.posY = LayoutMetrics2.dialogHeight - LayoutMetrics.vMargin, this);
        this.ok.added(this.panel, this.posX -= LayoutMetrics.hMargin + LayoutMetrics.buttonGap, this.posY, this);
    }

    private void addControls() {
        ELabel label = new ELabel("\u6e90\u540d\u79f0: ".concat("  ").concat(this.valueField.getTitle()));
        label.added(this.panel, this.posX = 0, this.posY = 0);
        int labelWidth = TextMeasure.textWidth("\u81ea\u5b9a\u4e49\u540d\u79f0(M):");
        int fieldWidth = this.getWidth() - labelWidth - LayoutMetrics.buttonGap;
        this.nameField = new ETextField(this.valueField.getName(), fieldWidth);
        this.nameField.added(this.panel, this.posX = 0, this.posY += LayoutMetrics.rowGap + LayoutMetrics.buttonGap, new ELabel("\u81ea\u5b9a\u4e49\u540d\u79f0(M):", 'M'), labelWidth + LayoutMetrics.buttonGap, this);
        this.tabbedPane = new ETabbedPane();
        this.tabbedPane.setDoubleBuffered(true);
        EBeanUtilities.added(this.tabbedPane, this.panel, this.posX = 0, this.posY += LayoutMetrics.buttonGap + LayoutMetrics.sectionGap, this.panel.getWidth(), this.panel.getHeight() - this.posY - LayoutMetrics.vMargin - LayoutMetrics.buttonGap * 2);
        this.tabbedPane.addTab("\u503c\u6c47\u603b\u65b9\u5f0f", new ValueFieldPanel(this, this));
        this.tabbedPane.addTab("\u503c\u663e\u793a\u65b9\u5f0f", new FieldSelectionPanel(this, this));
        int tabIndex = lastTabIndex;
        this.tabbedPane.setSelectedIndex(tabIndex >= this.tabbedPane.getTabCount() ? 0 : tabIndex);
        this.tabbedPane.addChangeListener(this);
    }

    /** Whether the way of showing refers to a base item: percent of, difference from, percent difference from. */
    private static boolean usesBaseItem(int type) {
        return type == 4 || type == 8 || type == 9;
    }

    /** Whether the way of showing refers to a base field: those with a base item and the running totals. */
    private static boolean usesBaseField(int type) {
        return usesBaseItem(type) || type == 10 || type == 11;
    }

    /**
     * Enables the base field list for the ways of showing that need a base field, and the base
     * item list for those that need a base item, whose items are then listed.
     */
    void updateListsForType(int type) {
        boolean field = usesBaseField(type);
        boolean item = usesBaseItem(type);
        this.hintLabel.setEnabled(field);
        this.sourceList.setEnabled(field);
        this.infoLabel.setEnabled(item);
        this.positionList.setEnabled(item);
        if (field && this.sourceList.getSelectedIndex() == -1 && this.sourceList.getModel().getSize() > 0) {
            this.sourceList.setSelectedIndex(0);
        }
        this.loadSelectedSource();
    }

    /**
     * For the ways of showing with a base item, lists the previous and the next item and then the
     * items of the selected base field; for the others, or with no base field selected, the list
     * stays empty.
     */
    void loadSelectedSource() {
        this.listModel.clear();
        int field = this.sourceList.getSelectedIndex();
        if (field < 0 || !usesBaseItem(this.summaryCombo.getSelectedIndex())) {
            return;
        }
        this.listModel.addElement("(\u4e0a\u4e00\u4e2a)");
        this.listModel.addElement("(\u4e0b\u4e00\u4e2a)");
        FilterColumn column = this.pivotSheet.getResolver() != null ? this.pivotSheet.getResolver().setType(field) : null;
        Vector items = column != null ? column.getItems() : null;
        if (items != null) {
            for (int i = 0, count = items.size(); i < count; i++) {
                this.listModel.addElement(((ItemFlags) items.get(i)).getName());
            }
        }
        if (this.positionList.getSelectedIndex() == -1) {
            this.positionList.setSelectedIndex(0);
        }
    }

    /** The default name of the field for a summary function, such as "求和项:销量". */
    private String defaultName(int function) {
        return function < 0 || function >= this.aggregateNames.length ? null
                : this.aggregateNames[function].concat("\u9879:").concat(this.valueField.getTitle());
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == this.summaryCombo) {
            this.updateListsForType(this.summaryCombo.getSelectedIndex());
        } else if (event.getSource() == this.ok) {
            String text = this.nameField.getText();
            // An empty name is refused and focus returns to the field, leaving the dialog open.
            if (text.equals("")) {
                MessageBox.showMessage(this, "w10929");
                this.nameField.requestFocus();
                return;
            }
            int type = this.summaryCombo.getSelectedIndex();
            int baseField = usesBaseField(type) ? this.sourceList.getSelectedIndex() : -1;
            int baseItem = -1;
            if (usesBaseItem(type) && baseField >= 0) {
                int row = this.positionList.getSelectedIndex();
                baseItem = row == 0 ? PREVIOUS_ITEM : row == 1 ? NEXT_ITEM : row > 1 ? row - 2 : -1;
            }
            this.valueField.setName(text);
            this.valueField.setState(this.functionList.getSelectedIndex());
            this.valueField.setRow(type);
            this.valueField.setStart(baseField);
            this.valueField.setEnd(baseItem);
            if (this.sheetContext instanceof FormulaEvaluator) {
                ((FormulaEvaluator) this.sheetContext).refreshTarget(this.pivotSheet, null, 0);
            }
            this.close();
        }
    }

    public void valueChanged(ListSelectionEvent event) {
        if (event.getValueIsAdjusting()) {
            return;
        }
        if (event.getSource() == this.sourceList) {
            this.loadSelectedSource();
        } else if (event.getSource() == this.functionList && this.nameField != null) {
            // A name still equal to the default of the former function follows the new one.
            String name = this.nameField.getText();
            int function = this.functionList.getSelectedIndex();
            for (int i = 0; i < this.aggregateNames.length; i++) {
                if (i != function && name.equals(this.defaultName(i))) {
                    this.nameField.setText(this.defaultName(function));
                    break;
                }
            }
        }
    }

    public void stateChanged(ChangeEvent event) {
        // The selected tab is remembered so the next dialog opens on the same tab.
        if (event.getSource() == this.tabbedPane && this.tabbedPane.getSelectedIndex() != lastTabIndex) {
            lastTabIndex = this.tabbedPane.getSelectedIndex();
        }
    }
}
