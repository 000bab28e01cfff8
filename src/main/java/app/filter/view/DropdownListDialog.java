/*
 * A dialog that edits the drop-down list validation of the sheet's current selection. The
 * constructor builds every control, then loadValidation reads any rule already covering the active
 * cell, and only then shows the dialog. Items can be typed into an inline ETextField laid over the
 * list rows, or taken from a cell-range formula in rangeField. All these actions share listItems,
 * editingItem and the editor's visibility. On OK, validateInput checks the input, and
 * applyValidationList or applyValidationRange writes the rule into the sheet as one CompoundEdit.
 * Which writer runs depends on the multi-select box.
 */
package app.filter.view;

import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.EList;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;
import emo.ebeans.ETextField;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import app.media.MediaObject;
import app.numfmt.ArgSeparator;
import sheet.edit.CompoundEdit;
import app.props.ErrorValue;
import app.value.CellValue;
import app.value.DecimalValue;
import app.value.LongValue;
import app.format2.CellStyle2;
import app.format2.ParsedReference;
import app.format2.PictureObject;
import app.sheet.drawing.CellValidation;
import app.sheet.drawing.ObjectLayer;
import app.sheet.drawing.RangeEditor;
import app.sheet.drawing.ValidationDialogs;
import app.sheet.drawing.ValidationRange;
import app.sheet.drawing.ValidationRule;
import app.search.RangeHelper;
import formula.eval.CellEvaluator;
import formula.eval.FormulaFormatter;
import sheet.formula.text.FormulaUtil;
import app.sheet.view.SheetView;
import app.attrs.RowSpanElement;
import ui.LayoutMetrics;
import app.panel.geometry.InsertDialogGeometry;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Every control registers this one object as its listener, so each handler tells controls apart by
 * comparing the event source or group against the fields below.
 */
public class DropdownListDialog extends EDialog
        implements ActionListener, ListSelectionListener, MouseListener,
        EButtonGroupListener {
    private static final long serialVersionUID = 1L;
    static final String VALUE_ERROR = "#VALUE!";
    static final String NAME_ERROR = "#NAME?";
    static final String REF_ERROR = "#REF!";
    /**
     * The comma is both the first separator choice in separatorCombo and the joiner used to
     * flatten manual items into a single rule string. That is why every commit path of the item
     * editor refuses text containing ",".
     */
    private static final String SEPARATOR = ",";

    /**
     * `panel` is inherited from EDialog; every control in buildControls is added to it through
     * this alias.
     */
    private JPanel contentPanel = panel;
    /**
     * 手动添加下拉选项
     */
    private ERadioButton manualRadio;
    /**
     * 来自单元格的下拉选项
     */
    private ERadioButton rangeRadio;
    /**
     * 下拉选项来源
     */
    private EButtonGroup sourceGroup;
    /*
     * 按钮组件
     */
    private EButton addButton;
    private EButton deleteButton;
    private EButton moveUpButton;
    private EButton moveDownButton;
    private EButton editButton;
    // 下拉列表
    private EList itemList;
    // 下拉列表编辑框
    private ETextField itemEditor;
    // 单元格值选择框
    private ERange rangeField;
    /**
     * Still false when buildControls runs, so sourceGroup starts on the manual option.
     * loadValidation sets it to true only when a rule was found whose type is not 7.
     */
    private boolean listMode;
    /**
     * Set when a per-cell ObjectLayer validation covers the selection, and later flipped by
     * multiSelectBox, so it follows the multi-select state. validateInput reads it when no source
     * option is chosen.
     */
    private boolean hasValidation;
    /**
     * Backing data for itemList, created lazily. While the editor is open for a new item, its last
     * element is an empty placeholder string that each commit path removes or replaces.
     */
    private Vector listItems;
    // 编辑框正在修改已有选项
    private boolean editingItem;

    /*
     * 选择多个选项
     */
    private ECheckBox multiSelectBox;
    /**
     * 在框内选择分隔符
     */
    private ERadioButton separatorRadio;
    /**
     * 自定义分隔符
     */
    private ERadioButton customSeparatorRadio;
    private EButtonGroup separatorGroup;
    // 分隔符组合框
    private EComboBox separatorCombo;
    // 自定义分隔符
    private ETextField customSeparatorField;
    // 对有同样设置的所有其他单元格应用这些更改
    private ECheckBox applyAllBox;
    private boolean applyToAll;
    // 当前选中的单元格范围
    private Vector selectedRanges;

    /**
     * Loaded from an existing CellValidation. applyValidationRange overwrites it with the combo
     * choice or the custom field text before each write.
     */
    private String separator;
    /**
     * Items of an existing per-cell validation, handed to ObjectLayer.addValidation. They are
     * replaced by an empty Vector when the stored rule or separator differs from the new one.
     */
    private Vector validationItems;
    /**
     * Static, so the value that init returns is kept across dialog instances and passed back to
     * init the next time the dialog is built.
     */
    private static int initState;
    // 激活单元格行索引
    private int activeRow;
    // 激活单元格列索引
    private int activeCol;
    // 有效性规则
    private ValidationRule cellData;
    // 操作的sheet
    private SheetModel2 sheet;
    /**
     * 全部清除
     */
    private EButton clearAllButton;

    /**
     * Order matters here: the controls must exist before loadValidation sets their state and
     * enablement, and show() comes last so the dialog opens already filled.
     */
    public DropdownListDialog(Frame f, SheetModel2 sourceSheet) {
        super(f, true);
        setTitle("插入下拉列表");
        sheet = sourceSheet;
        selectedRanges = sourceSheet.getSelectionList();
        activeRow = sourceSheet.getActiveRow();
        activeCol = sourceSheet.getActiveColumn();
        hasValidation = false;
        buildControls();
        loadValidation();
        show();
    }

    /**
     * The five icon buttons sit in one row. Button k is placed at buttonLeft + k × (buttonHeight +
     * margin); for example, the move-up button (k = 2) starts two button widths plus two margins
     * to the right of the add button.
     */
    private void buildControls() {
        manualRadio = new ERadioButton("手动添加下拉选项", true, '\0');
        manualRadio.added(contentPanel, 0, 0);
        rangeRadio = new ERadioButton("从单元格选择下拉选项", false, '\0');
        rangeRadio.added(contentPanel, 0, UIConstants.DPIAdjust(160));
        sourceGroup = new EButtonGroup(new ERadioButton[] {
                manualRadio, rangeRadio }, this, this);
        // listMode is still false at this point, so this always selects index 0; loadValidation
        // corrects the choice afterwards.
        sourceGroup.setSelectIndex(listMode ? 1 : 0);
        addButton = new EButton(ImageLoader.getIcon(8802));
        addButton.setBorder(EBorder.TEXT_BORDER);
        addButton.addActionListener(this);
        addButton.added(contentPanel, InsertDialogGeometry.buttonLeft, 0, InsertDialogGeometry.buttonHeight, this);
        deleteButton = new EButton(ImageLoader.getIcon(8803));
        deleteButton.setBorder(EBorder.TEXT_BORDER);
        deleteButton.addActionListener(this);
        deleteButton.added(contentPanel, InsertDialogGeometry.buttonLeft + InsertDialogGeometry.buttonHeight + LayoutMetrics.margin, 0, InsertDialogGeometry.buttonHeight, this);
        moveUpButton = new EButton(ImageLoader.getIcon(8804));
        moveUpButton.setBorder(EBorder.TEXT_BORDER);
        moveUpButton.addActionListener(this);
        moveUpButton.added(contentPanel, InsertDialogGeometry.buttonLeft + (InsertDialogGeometry.buttonHeight + LayoutMetrics.margin) * 2, 0, InsertDialogGeometry.buttonHeight, this);
        moveDownButton = new EButton(ImageLoader.getIcon(8805));
        moveDownButton.setBorder(EBorder.TEXT_BORDER);
        moveDownButton.addActionListener(this);
        moveDownButton.added(contentPanel, InsertDialogGeometry.buttonLeft + (InsertDialogGeometry.buttonHeight + LayoutMetrics.margin) * 3, 0, InsertDialogGeometry.buttonHeight, this);
        editButton = new EButton(ImageLoader.getIcon(8806));
        editButton.setBorder(EBorder.TEXT_BORDER);
        editButton.addActionListener(this);
        editButton.added(contentPanel, InsertDialogGeometry.buttonLeft + (InsertDialogGeometry.buttonHeight + LayoutMetrics.margin) * 4, 0, InsertDialogGeometry.buttonHeight, this);
        itemList = new EList(InsertDialogGeometry.listWidth, InsertDialogGeometry.listHeight);
        itemList.added(contentPanel, 0, InsertDialogGeometry.listTop);
        itemList.addMouseListener(this);
        itemList.addListSelectionListener(this);
        itemEditor = new ETextField("", InsertDialogGeometry.editorWidth);
        itemEditor.setVisible(false);
        itemEditor.setBorder(new LineBorder(PaintGraphics.tabLineColor));
        // The editor is a child of the list itself, hidden until needed. Handlers move it
        // vertically to the y of a row from indexToLocation so it covers that row.
        itemEditor.added(itemList, 0, 0);
        itemEditor.addMouseListener(this);
        itemEditor.addActionListener(this);
        rangeField = new ERange("", 3 * LayoutMetrics.charWidth, 4112);
        rangeField.added(contentPanel, InsertDialogGeometry.rangeLeft, InsertDialogGeometry.rangeTop, null, -1, this);
        multiSelectBox = new ECheckBox("选择多个选项", false, 'A', this);
        multiSelectBox.added(contentPanel, InsertDialogGeometry.rangeLeft, InsertDialogGeometry.multiSelectTop);
        multiSelectBox.addActionListener(this);
        separatorRadio = new ERadioButton("选择分隔符", true, '\0');
        separatorRadio.added(contentPanel, InsertDialogGeometry.separatorLeft, InsertDialogGeometry.separatorTop);
        customSeparatorRadio = new ERadioButton("设置分隔符", true, '\0');
        customSeparatorRadio.added(contentPanel, InsertDialogGeometry.separatorLeft, InsertDialogGeometry.customSeparatorTop);
        separatorGroup = new EButtonGroup(new ERadioButton[] {
                separatorRadio, customSeparatorRadio }, this, this);
        separatorGroup.setSelectIndex(0);
        separatorGroup.addEButtonGroupListener(this);
        separatorCombo = new EComboBox(new String[] { SEPARATOR, "/", "、" }, InsertDialogGeometry.comboWidth);
        // No separator is preselected. validateInput rejects multi-select input while the combo
        // index is still -1.
        separatorCombo.setSelectedIndex(-1);
        separatorCombo.added(contentPanel, InsertDialogGeometry.fieldLeft, InsertDialogGeometry.separatorTop);
        customSeparatorField = new ETextField("", InsertDialogGeometry.customFieldWidth);
        customSeparatorField.added(contentPanel, InsertDialogGeometry.fieldLeft, InsertDialogGeometry.customSeparatorTop);
        // The custom separator is limited to one character.
        customSeparatorField.setLimit(1);
        applyAllBox = new ECheckBox(
                "对有同样设置的所有其他单元格应用这些更改", false, 'P', this);
        applyAllBox.added(contentPanel, 0, InsertDialogGeometry.applyAllTop);
        applyAllBox.addActionListener(this);
        clearAllButton = new EButton("全部清除(R)", 'R', contentPanel, 0, UIConstants.DPIAdjust(335), UIConstants.DPIAdjust(74), this);
        clearAllButton.addActionListener(this);
        ok = new EButton("确定");
        ok.added(contentPanel, UIConstants.DPIAdjust(115), UIConstants.DPIAdjust(335));
        ok.addActionListener(this);
        cancel = new EButton("取消");
        cancel.added(contentPanel, UIConstants.DPIAdjust(195), UIConstants.DPIAdjust(335));
        // Positions the dialog and stores the returned state in the static field, so the next
        // instance passes it back to init.
        initState = init(initState, InsertDialogGeometry.dialogX, InsertDialogGeometry.dialogY);
    }

    /**
     * Looks for an existing rule in two stores. It first tries the per-cell multi-select
     * validation from getOperations(42), then falls back to the range rules from getOperations(6).
     * A rule is accepted only when every selected range lies inside the area that rule covers. It
     * then sets the list or range controls and the separator controls to match what was found.
     */
    private void loadValidation() {
        ValidationRule cv = null;
        boolean sameValidation = false;
        ObjectLayer ds = (ObjectLayer) sheet
                .getOperations(42);
        if (ds != null) {
            CellValidation ed = ds.getValidation(activeRow, activeCol);
            if (ed != null) {
                // The per-cell validation covers a single cell. With this one-cell range as the
                // container, only a selection lying within that cell keeps `ok` true.
                CellRange cr = new CellRange(ed.getRow(), ed.getColumn(), ed.getRow(), ed.getColumn());
                boolean ok = true;
                Enumeration e = selectedRanges.elements();
                while (e.hasMoreElements()) {
                    CellRange selection = (CellRange) e.nextElement();
                    if (!cr.contains(selection)) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    // Besides the separator and items on the CellValidation, the rule itself comes
                    // from findRule. Only when both exist does the dialog switch to multi-select
                    // mode.
                    cv = ds.findRule(activeRow, activeCol);
                    if (cv != null) {
                        separator = ed.getSeparator();
                        validationItems = ed.getItems();
                        sameValidation = true;
                        hasValidation = true;
                    }
                }
            }
        }
        // This fallback runs only if no per-cell validation qualified. It tests the selection
        // against the full bounding range of the range rule at the active cell.
        if (!sameValidation) {
            RangeEditor dc = (RangeEditor) sheet
                    .getOperations(6);
            if (dc != null) {
                ValidationRange sd = dc.findRangeAt(activeRow, activeCol);
                if (sd != null) {
                    CellRange cr = new CellRange(sd.getStartRow(), sd.getStartColumn(), sd
                            .getEndRow(), sd.getEndColumn());
                    boolean ok = true;
                    Enumeration e = selectedRanges.elements();
                    while (e.hasMoreElements()) {
                        CellRange selection = (CellRange) e.nextElement();
                        if (!cr.contains(selection)) {
                            ok = false;
                            break;
                        }
                    }
                    if (ok) {
                        cv = dc.getCellAt(activeRow, activeCol);
                    }
                }
            }
        }
        // Edits go to the clone, so the stored rule object is left untouched until an apply method
        // writes cellData back.
        cellData = cv == null ? null : (ValidationRule) cv.clone();
        listMode = cv == null ? false : cv.getType() != 7;
        // No usable rule: the manual option is shown, and every editing control except add is
        // disabled until the user acts.
        if (!listMode) {
            sourceGroup.setSelectIndex(0);
            deleteButton.setEnabled(false);
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
            editButton.setEnabled(false);
            rangeField.setEnabled(false);
            applyAllBox.setEnabled(false);
            separatorGroup.setEnabled(false);
            separatorCombo.setEnabled(false);
            customSeparatorField.setEnabled(false);
        } else {
            if (listMode) {
                // A String minimum holds manual items joined by the list separator. They are split
                // back into rows, and the first row is selected so valueChanged sets the move
                // buttons.
                if (cellData.getMinimum() instanceof String) {
                    Vector v = parseItems((String) cellData.getMinimum());
                    if (!v.isEmpty()) {
                        itemList.setListData(v);
                        listItems = v;
                    }
                    sourceGroup.setSelectIndex(0);
                    addButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                    moveUpButton.setEnabled(true);
                    moveDownButton.setEnabled(true);
                    editButton.setEnabled(true);
                    rangeField.setEnabled(false);
                    itemList.grabFocus();
                    itemList.setSelectedIndex(0);
                } else if (cellData.getMinimum() instanceof CellValue) {
                    String formula = FormulaFormatter.toText(
                            (CellValue) cellData.getMinimum(), sheet, activeRow, activeCol);
                    sourceGroup.setSelectIndex(1);
                    addButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                    moveUpButton.setEnabled(false);
                    moveDownButton.setEnabled(false);
                    editButton.setEnabled(false);
                    rangeField.setEnabled(true);
                    rangeField.setText(formula);
                }
            }
            separatorGroup.setEnabled(false);
            separatorCombo.setEnabled(false);
            customSeparatorField.setEnabled(false);
        }
        // Maps the stored separator onto the controls: "," selects combo index 0, "/" index 1 and
        // "、" index 2. Any other value, for example "|", selects the custom option and is written
        // into customSeparatorField.
        if (hasValidation) {
            multiSelectBox.setSelected(true);
            separatorGroup.setEnabled(true);
            boolean isListSeparator = false;
            int index = 0;
            if (separator.equals(SEPARATOR)) {
                index = 0;
                isListSeparator = true;
            } else if (separator.equals("/")) {
                index = 1;
                isListSeparator = true;
            } else if (separator.equals("、")) {
                index = 2;
                isListSeparator = true;
            }
            if (isListSeparator) {
                separatorGroup.setSelectIndex(0);
                separatorCombo.setSelectedIndex(index);
                separatorCombo.setEnabled(true);
                customSeparatorField.setEnabled(false);
            } else {
                separatorGroup.setSelectIndex(1);
                customSeparatorField.setText(separator);
                separatorCombo.setEnabled(false);
                customSeparatorField.setEnabled(true);
            }
        }
        applyToAll = false;
    }

    /**
     * Splits a stored item string on the locale list separator from ArgSeparator, not on
     * SEPARATOR, and skips empty segments. For example, "a,,b" with a comma separator gives start
     * 0/end 1 → "a", then start 2/end 2 is skipped, then start 3/end 4 → "b". Segments that parse
     * as numbers are re-rendered with the sheet's default format. Other segments are kept as the
     * raw, untrimmed substring.
     */
    private Vector parseItems(String formula) {
        Vector v = new Vector();
        int length = formula.length();
        char listSeparator = ArgSeparator.getListSeparator();
        int start = 0;
        while (start < length) {
            int end = formula.indexOf(listSeparator, start);
            if (end < 0) {
                end = length;
            }
            if (start < end) {
                Object value = null;
                // Row and column -1 are passed, so the segment is parsed without a cell position.
                value = FormulaUtil.parseValue(formula.substring(start, end).trim(), sheet, -1, -1);
                if (value instanceof Number) {
                    CellStyle2 style = new CellStyle2(sheet);
                    style.quietMode = true;
                    style.applyFormat(FormulaUtil.getDefaultFormat(sheet.getSheet(), null));
                    // If the default format does not apply, the number falls back to its original
                    // text instead of a formatted string.
                    if (style.validFormat) {
                        v.addElement(SheetUtils.toDisplayString(
                                sheet.getSheet(), value, style));
                    } else {
                        v.addElement(formula.substring(start, end));
                    }
                } else {
                    v.addElement(formula.substring(start, end));
                }
            }
            start = end + 1;
        }
        return v;
    }

    /**
     * Only the move buttons depend on the selection position. For example, with size 3 and index
     * 2, up is enabled and down disabled, and with a single row both are disabled. Delete and edit
     * are disabled here only when the list is empty.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == itemList) {
            int size = itemList.getModel().getSize();
            int index = itemList.getSelectedIndex();
            if (size == 0) {
                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
            } else if (size != 1 && index >= 0) {
                if (index == 0) {
                    moveUpButton.setEnabled(false);
                    moveDownButton.setEnabled(true);
                } else if (index == size - 1) {
                    moveUpButton.setEnabled(true);
                    moveDownButton.setEnabled(false);
                } else {
                    moveUpButton.setEnabled(true);
                    moveDownButton.setEnabled(true);
                }
            } else {
                moveUpButton.setEnabled(false);
                moveDownButton.setEnabled(false);
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The active SheetView is fetched for every event but used only in the OK branch, after
        // close, to show the input prompt.
        SpreadsheetView book = sheet.getSheet();
        SheetView panel = (SheetView) book
                .getController().getActivePanel();
        // Turning multi-select on enables the separator radios and whichever field matches the
        // current radio. It also sets hasValidation, which validateInput and the apply choice
        // follow.
        if (e.getSource() == multiSelectBox) {
            if (multiSelectBox.isSelected()) {
                separatorGroup.setEnabled(true);
                hasValidation = true;
                int selected = separatorGroup.getSelectIndex();
                if (selected == 0) {
                    separatorCombo.setEnabled(true);
                    customSeparatorField.setEnabled(false);
                } else if (selected == 1) {
                    separatorCombo.setEnabled(false);
                    customSeparatorField.setEnabled(true);
                }
            } else {
                separatorGroup.setEnabled(false);
                hasValidation = false;
                separatorCombo.setEnabled(false);
                customSeparatorField.setEnabled(false);
            }
            return;
        } else if (e.getSource() == itemEditor) {
            if (!itemEditor.isModified()) {
                return;
            }
            String text = itemEditor.getText();
            boolean empty = false;
            if (text == null || text.isEmpty()) {
                empty = true;
            } else if (text.indexOf(",") >= 0) {
                MessageBox.prompt("w13061");
                itemEditor.selectAll();
                return;
            }
            itemEditor.setVisible(false);
            itemEditor.setText("");
            if (editingItem) {
                if (listItems == null) {
                    listItems = new Vector();
                }
                // addButton appends an empty row so the editor has a row to cover. That
                // placeholder is removed first so it never remains beside the committed text.
                if (!listItems.isEmpty()
                        && ((String) listItems.get(listItems.size() - 1))
                                .equals("")) {
                    listItems.remove(listItems.size() - 1);
                }

                // In edit mode the committed text replaces the row at the list's selected index,
                // not the row under the editor.
                int index = itemList.getSelectedIndex();
                if (!empty) {
                    listItems.set(index, text);
                    itemList.setListData(listItems);
                }
                itemList.setSelectedIndex(index);
                moveUpButton.setEnabled(listItems.size() > 1);
                moveDownButton.setEnabled(false);
                editingItem = false;
            } else {
                if (listItems == null) {
                    listItems = new Vector();
                }
                if (!listItems.isEmpty()
                        && ((String) listItems.get(listItems.size() - 1))
                                .equals("")) {
                    listItems.remove(listItems.size() - 1);
                }
                if (!empty) {
                    listItems.add(text);
                    itemList.setListData(listItems);
                }
                itemList.setSelectedIndex(listItems.size() - 1);
                moveUpButton.setEnabled(listItems.size() > 1);
                moveDownButton.setEnabled(false);
            }
            return;
        } else if (e.getSource() == ok) {
            if (itemEditor.isVisible()) {
                if (editingItem) {
                    int index = itemList.getSelectedIndex();
                    if (index != -1) {
                        String text = itemEditor.getText();
                        if (text.isEmpty()) {
                            listItems.remove(index);
                        } else {
                            if (text.indexOf(",") >= 0) {
                                MessageBox.prompt("w13061");
                                itemEditor.selectAll();
                                return;
                            }
                            listItems.set(index, text);
                        }
                    }
                    itemList.setListData(listItems);
                    // Keeps the selection in range after a possible removal. For example, if index
                    // 4 was removed from a 5-row list, the size is now 4, so row 3 is selected.
                    itemList.setSelectedIndex(
                            index < listItems.size() - 1 ? index : listItems
                                    .size() - 1);
                } else {
                    if (!listItems.isEmpty()
                            && ((String) listItems.get(listItems.size() - 1))
                                    .equals("")) {
                        String text = itemEditor.getText();
                        if (text.isEmpty()) {
                            listItems.remove(listItems.size() - 1);
                        } else {
                            if (text.indexOf(",") >= 0) {
                                MessageBox.prompt("w13061");
                                itemEditor.selectAll();
                                return;
                            }
                            listItems.set(listItems.size() - 1, text);
                        }
                        itemList.setListData(listItems);
                        itemList.setSelectedIndex(listItems.size() - 1);
                    }
                }
                deleteButton.setEnabled(false);
                editButton.setEnabled(false);
                itemEditor.setVisible(false);
                itemEditor.setText("");
                editingItem = false;
            }
            if (!validateInput())
                return;
            // Without multi-select, the rule is written as a range rule through
            // applyValidationList. With multi-select, it is written as a per-cell validation with
            // a separator through applyValidationRange.
            if (!multiSelectBox.isSelected()) {
                applyValidationList();
            } else {
                applyValidationRange();
            }
            close();
            DataValidation.showInputPrompt(panel);
        } else if (e.getSource() == cancel) {
            close();
        } else if (e.getSource() == addButton) {
            if (itemEditor.isVisible()) {
                String text = itemEditor.getText();
                if (text == null || text.isEmpty()) {
                    itemEditor.grabFocus();
                    return;
                } else if (text.indexOf(",") >= 0) {
                    MessageBox.prompt("w13061");
                    itemEditor.selectAll();
                    itemEditor.grabFocus();
                    return;
                }
                if (editingItem) {
                    if (listItems == null) {
                        listItems = new Vector();
                    }
                    if (!listItems.isEmpty()
                            && ((String) listItems.get(listItems.size() - 1))
                                    .equals("")) {
                        listItems.remove(listItems.size() - 1);
                    }

                    int index = itemList.getSelectedIndex();
                    listItems.set(index, text);
                    itemList.setListData(listItems);
                    // After committing an edited row, this branch selects the last row rather than
                    // the edited one.
                    itemList.setSelectedIndex(listItems.size() - 1);
                    moveUpButton.setEnabled(listItems.size() > 1);
                    moveDownButton.setEnabled(false);
                    editingItem = false;
                } else {
                    if (listItems == null) {
                        listItems = new Vector();
                    }
                    if (!listItems.isEmpty()
                            && ((String) listItems.get(listItems.size() - 1))
                                    .equals("")) {
                        listItems.remove(listItems.size() - 1);
                    }
                    listItems.add(text);
                    itemList.setListData(listItems);
                    itemList.setSelectedIndex(listItems.size() - 1);
                    moveUpButton.setEnabled(listItems.size() > 1);
                    moveDownButton.setEnabled(false);
                }
                itemEditor.setText("");
                itemEditor.setVisible(false);
            }
            if (listItems == null) {
                listItems = new Vector();
            }
            listItems.add("");
            itemList.setListData(listItems);
            itemList.ensureIndexIsVisible(listItems.size() - 1);
            Point location = itemList
                    .indexToLocation(listItems.size() - 1);
            itemEditor.setVisible(true);
            // indexToLocation may give null; the editor then sits at the top of the list.
            itemEditor.setLocation(0, location == null ? 0 : location.y);

            deleteButton.setEnabled(true);
            editButton.setEnabled(true);
            itemEditor.grabFocus();
        } else if (e.getSource() == deleteButton) {
            if (itemEditor.isVisible()) {
                if (editingItem) {
                    int index = itemList.getSelectedIndex();
                    if (index != -1) {
                        listItems.remove(index);
                    }
                    itemList.setListData(listItems);
                    itemList.setSelectedIndex(
                            index < listItems.size() - 1 ? index : listItems
                                    .size() - 1);
                } else {
                    if (!listItems.isEmpty()
                            && ((String) listItems.get(listItems.size() - 1))
                                    .equals("")) {
                        listItems.remove(listItems.size() - 1);
                        itemList.setListData(listItems);
                        itemList.setSelectedIndex(listItems.size() - 1);
                    }
                    if (listItems.isEmpty()) {
                        deleteButton.setEnabled(false);
                        editButton.setEnabled(false);
                    }
                }
                itemEditor.setVisible(false);
                itemEditor.setText("");
                editingItem = false;
            } else {
                int index = itemList.getSelectedIndex();
                if (index != -1) {
                    listItems.remove(index);
                }
                if (listItems != null) {
                    itemList.setListData(listItems);
                    itemList.setSelectedIndex(
                            index < listItems.size() - 1 ? index : listItems
                                    .size() - 1);
                }
            }
            itemList.grabFocus();
        } else if (e.getSource() == moveUpButton) {
            if (itemEditor.isVisible()) {
                if (editingItem) {
                    int index = itemList.getSelectedIndex();
                    if (index != -1) {
                        String text = itemEditor.getText();
                        if (text.isEmpty()) {
                            listItems.remove(index);
                        } else {
                            if (text.indexOf(",") >= 0) {
                                MessageBox.prompt("w13061");
                                itemEditor.selectAll();
                                return;
                            }
                            listItems.set(index, text);
                        }
                    }
                    itemList.setListData(listItems);
                    itemList.setSelectedIndex(
                            index < listItems.size() - 1 ? index : listItems
                                    .size() - 1);
                } else {
                    if (!listItems.isEmpty()
                            && ((String) listItems.get(listItems.size() - 1))
                                    .equals("")) {
                        String text = itemEditor.getText();
                        if (text.isEmpty()) {
                            listItems.remove(listItems.size() - 1);
                        } else {
                            if (text.indexOf(",") >= 0) {
                                MessageBox.prompt("w13061");
                                itemEditor.selectAll();
                                return;
                            }
                            listItems.set(listItems.size() - 1, text);
                        }
                        itemList.setListData(listItems);
                        itemList.setSelectedIndex(listItems.size() - 1);
                    }
                }
                itemEditor.setVisible(false);
                itemEditor.setText("");
                editingItem = false;
            }
            int index = itemList.getSelectedIndex();
            if (index > 0) {
                String item1 = (String) listItems.get(index);
                String item2 = (String) listItems.get(index - 1);
                listItems.set(index, item2);
                listItems.set(index - 1, item1);
                itemList.setListData(listItems);
                itemList.setSelectedIndex(index - 1);
                itemList.ensureIndexIsVisible(index - 1);
                itemList.grabFocus();
            }
        } else if (e.getSource() == moveDownButton) {
            if (itemEditor.isVisible()) {
                if (editingItem) {
                    int index = itemList.getSelectedIndex();
                    if (index != -1) {
                        String text = itemEditor.getText();
                        if (text.isEmpty()) {
                            listItems.remove(index);
                        } else {
                            if (text.indexOf(",") >= 0) {
                                MessageBox.prompt("w13061");
                                itemEditor.selectAll();
                                return;
                            }
                            listItems.set(index, text);
                        }
                    }
                    itemList.setListData(listItems);
                    itemList.setSelectedIndex(
                            index < listItems.size() - 1 ? index : listItems
                                    .size() - 1);
                } else {
                    if (!listItems.isEmpty()
                            && ((String) listItems.get(listItems.size() - 1))
                                    .equals("")) {
                        String text = itemEditor.getText();
                        if (text.isEmpty()) {
                            listItems.remove(listItems.size() - 1);
                        } else {
                            if (text.indexOf(",") >= 0) {
                                MessageBox.prompt("w13061");
                                itemEditor.selectAll();
                                return;
                            }
                            listItems.set(listItems.size() - 1, text);
                        }
                        itemList.setListData(listItems);
                        itemList.setSelectedIndex(listItems.size() - 1);
                    }
                }
                itemEditor.setVisible(false);
                itemEditor.setText("");
                editingItem = false;
            }
            int index = itemList.getSelectedIndex();
            int size = itemList.getModel().getSize();
            if (index > -1 && index < size - 1) {
                String item1 = (String) listItems.get(index);
                String item2 = (String) listItems.get(index + 1);
                listItems.set(index, item2);
                listItems.set(index + 1, item1);
                itemList.setListData(listItems);
                itemList.setSelectedIndex(index + 1);
                itemList.ensureIndexIsVisible(index + 1);
                itemList.grabFocus();
            }
        } else if (e.getSource() == editButton) {
            if (itemEditor.isVisible()) {
                itemEditor.setEditing(true);
                itemEditor.grabFocus();
                return;
            }
            int index = itemList.getSelectedIndex();
            String text = new String();
            if (listItems == null || listItems.isEmpty()) {
                text = "";
                listItems = new Vector();
                itemList.setListData(listItems);
            } else {
                if (index < 0) {
                    if (itemList.getModel().getSize() == 0) {
                        listItems = new Vector();
                        itemList.setListData(listItems);
                    }
                    itemList.setSelectedIndex(0);
                    text = (String) listItems.get(0);
                } else {
                    text = (String) listItems.get(index);
                }
            }
            Point oldLocation = itemList
                    .indexToLocation(index == -1 ? 0 : index);
            itemEditor.setVisible(true);
            itemEditor
                    .setLocation(0, oldLocation == null ? 0 : oldLocation.y);
            editingItem = true;
            itemEditor.setText(text);
            itemEditor.grabFocus();
        } else if (e.getSource() == clearAllButton) {
            if (itemEditor.isVisible()) {
                itemEditor.setVisible(false);
                itemEditor.setText("");
                editingItem = false;
            }
            sourceGroup.setSelectIndex(-1);
            if (listItems != null) {
                listItems.removeAllElements();
                itemList.setListData(listItems);
            }
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
            editButton.setEnabled(false);
            itemList.setEnabled(false);
            rangeField.setText("");
            rangeField.setEnabled(false);
            multiSelectBox.setSelected(false);
            hasValidation = false;
            separatorGroup.setEnabled(false);
            separatorCombo.setEnabled(false);
            customSeparatorField.setEnabled(false);
            applyAllBox.setSelected(false);
        } else if (e.getSource() == applyAllBox) {
            applyToAll = applyAllBox.isSelected();
            if (!multiSelectBox.isSelected()) {
                if (applyToAll)
                    applyMatchingCells();
                else
                    removeValidationFromRanges();
            }
        }
    }

    /**
     * Checks the input for the chosen source. Manual items must be non-empty, and duplicates need
     * the user to confirm prompt w53041 with answer 0. A range formula must pass resolveSource.
     * With no source chosen, the check fails only in multi-select mode. Multi-select also needs a
     * cell count limit and a separator.
     */
    private boolean validateInput() {
        boolean isValidate = true;
        int sourceListItem = sourceGroup.getSelectIndex();
        if (sourceListItem == 0) {
            if (listItems == null || listItems.isEmpty()) {
                MessageBox.prompt("w13057");
                return false;
            }
            if (hasDuplicates(listItems)) {
                isValidate = MessageBox.prompt("w53041") == 0;
                if (!isValidate) {
                    return isValidate;
                }
            }
        } else if (sourceListItem == 1) {
            String formula = rangeField.getText();
            if (formula == null || formula.isEmpty()) {
                MessageBox.prompt("w13057");
                return false;
            }
            Object data = resolveSource(formula, activeRow, activeCol);
            if (data == null) {
                isValidate = false;
            }
        } else if (sourceListItem == -1) {
            if (hasValidation) {
                MessageBox.prompt("w13057");
                return false;
            }
        }
        if (isValidate) {
            if (multiSelectBox.isSelected()) {
                // Each range may have fewer than 10000 rows and columns. The cells selected, plus
                // the existing per-cell validations lying outside the selection, may not exceed
                // 10000. For example, a 50 × 100 selection gives 5000 cells. With 7000 stored
                // validations, 1000 of them inside the selection, count becomes 6000, the total is
                // 11000, and the input is refused.
                int cellCount = 0;
                Enumeration e = selectedRanges.elements();
                while (e.hasMoreElements()) {
                    CellRange cr = (CellRange) e.nextElement();
                    int cn = cr.getColumnCount();
                    int rn = cr.getRowCount();
                    if (cn >= 10000 || rn >= 10000) {
                        MessageBox.prompt("w13062");
                        return false;
                    }
                    cellCount += cn * rn;
                }
                ObjectLayer ds = (ObjectLayer) sheet
                        .getOperations(42);
                if (ds != null) {
                    Vector v = ds.getObjects();
                    int count = v.size();
                    Enumeration e1 = selectedRanges.elements();
                    while (e1.hasMoreElements()) {
                        CellRange cr = (CellRange) e1.nextElement();
                        for (int i = 0; i < v.size(); i++) {
                            CellValidation ed = (CellValidation) v.get(i);
                            if (cr.contains(ed.getRow(), ed.getColumn()))
                                --count;
                        }
                    }
                    cellCount += count;
                }
                if (cellCount > 10000) {
                    MessageBox.prompt("w13062");
                    return false;
                }
                // intlvio becomes 1 when the chosen separator option has no value: the combo is
                // still at -1, or the custom field is empty.
                int intlvio = 0;
                if (separatorGroup.getSelectIndex() == 0) {
                    if (separatorCombo.getSelectedIndex() == -1) {
                        intlvio = 1;
                    }
                } else {
                    String sepa = customSeparatorField.getText();
                    if (sepa == null || sepa.isEmpty()) {
                        intlvio = 1;
                    }
                }
                if (intlvio == 1) {
                    MessageBox.prompt("w13045");
                    return false;
                }
            }
        }
        return isValidate;
    }

    /**
     * Pairwise comparison with equals that stops at the first match. For example, ["a","b","a"]
     * returns true at i = 0, j = 2. A null or empty Vector gives false.
     */
    private boolean hasDuplicates(Vector v) {
        boolean isSame = false;
        if (v != null && !v.isEmpty()) {
            int size = v.size();
            for (int i = 0; i < size - 1; i++) {
                String item1 = (String) v.get(i);
                for (int j = i + 1; j < size; j++) {
                    String item2 = (String) v.get(j);
                    if (item1.equals(item2)) {
                        isSame = true;
                        break;
                    }
                }
                if (isSame)
                    return isSame;
            }
            return isSame;
        }
        return isSame;
    }

    /**
     * Returns the evaluated source for a range formula, or null after showing an error through
     * showErrorAndFocus. It rejects text of length ≤ 1 (such as "=" alone), unparsable ranges,
     * external references, a sheet other than the base sheet, and a range that spans more than one
     * row and more than one column. For example, A1:B3 is refused and A1:A5 is accepted. Duplicate
     * non-blank cell texts must be confirmed by the user.
     */
    private Object resolveSource(String formula, int focusRow, int focusCol) {
        String formulaString = formula;
        if (formulaString.length() <= 1) {
            showErrorAndFocus("w10038");
            return null;
        }
        SheetStorage range = FormulaUtil.evaluateRange(formulaString,
                sheet, focusRow,
                focusCol);
        if (range == null) {
            showErrorAndFocus("w10038");
            return null;
        }
        ParsedReference rangeData = CellEvaluator
                .getCellRange(range, sheet, focusRow, focusCol);
        if (rangeData == null) {
            showErrorAndFocus("w10038");
            return null;
        }
        if (!rangeData.externalRefs.isEmpty()) {
            showErrorAndFocus("w13060");
            return null;
        }
        if (rangeData.sheetName != null && rangeData.sheetName.length() > 0
                && !rangeData.sheetName.equals(rangeData.baseSheetName)) {
            showErrorAndFocus("w10038");
            return null;
        }
        int startRow = rangeData.startRow;
        int startCol = rangeData.startColumn;
        int endRow = rangeData.endRow;
        int endCol = rangeData.endColumn;
        // The two-dimensional check runs only when all four bounds are known; a bound of -1 skips
        // it.
        if (startCol != -1 && endCol != -1 && startRow != -1 && endRow != -1
                && startCol != endCol && startRow != endRow) {
            showErrorAndFocus("w10038");
            return null;
        }
        Vector v = new Vector();
        for (int rowIndex = startRow; rowIndex <= endRow; rowIndex++) {
            for (int colIndex = startCol; colIndex <= endCol; colIndex++) {
                Object data1 = SheetUtils.getCellDisplayText(
                        sheet, rowIndex, colIndex);
                // Blank cells are skipped, so only non-empty trimmed texts are checked for
                // duplicates.
                String text = toDisplayString(data1).trim();
                if (text == null || text.isEmpty()) {
                    continue;
                }
                v.add(text);
            }
        }
        if (hasDuplicates(v)) {
            if (MessageBox.prompt("w53041") != 0) {
                return null;
            }
        }
        Object object = RangeHelper.evaluateAt(sheet, focusRow, focusCol,
                formula);
        String out = null;
        if (object == null) {
            showErrorAndFocus("w10038");
            return null;
        } else {
            out = object.toString();
        }
        if (object instanceof SheetStorage) {
            Object obj = ((SheetStorage) object).getValue();
            if (obj instanceof ErrorValue) {
                out = ((ErrorValue) obj).getText();
                if (out.equals("#REF!")) {
                    showErrorAndFocus("w10038");
                    return null;
                }
            }
        }
        // The evaluated object is accepted when the range is a single row or column, when a bound
        // is -1, or when the result text is #VALUE!. Otherwise #NAME? gets its own message and
        // every other case gets w10038.
        if ((endRow - startRow == 0 || endCol - startCol == 0
                || out.equals("#VALUE!") || endCol == -1 || endRow == -1)) {
            return object;
        }
        if (out.equals("#NAME?")) {
            showErrorAndFocus("w10024");
        } else {
            showErrorAndFocus("w10038");
        }
        return null;
    }

    /**
     * Turns a cell value into the text used for the duplicate check. Error values and booleans are
     * upper-cased, so Boolean.TRUE gives "TRUE". A SheetStorage is unwrapped recursively, and any
     * unlisted type or null gives "".
     */
    private String toDisplayString(Object value) {
        if (value != null) {
            if (value instanceof String) {
                return ((String) value).trim();
            } else if (value instanceof RowSpanElement) {
                return SheetUtils.getTrimmedText((RowSpanElement) value);
            } else if (value instanceof SheetStorage) {
                return toDisplayString(((SheetStorage) value).getValue());
            } else if (value instanceof ErrorValue) {
                return ((ErrorValue) value).toString().toUpperCase();
            } else if (value instanceof Boolean) {
                return ((Boolean) value).toString().toUpperCase();
            } else if (value instanceof MediaObject) {
                String s = ((MediaObject) value).getText();
                return s != null ? s : "";
            } else if (value instanceof PictureObject) {
                return ((PictureObject) value).getDescription();
            } else if (value instanceof Double || value instanceof DecimalValue) {
                return value.toString();
            } else if (value instanceof Long || value instanceof LongValue) {
                return value.toString();
            }
        }
        return "";
    }

    /**
     * Always returns false after the message, and puts focus back into the range editor so the
     * user can fix the formula.
     */
    protected boolean showErrorAndFocus(String errCode) {
        MessageBox.showMessage(this, errCode);
        rangeField.editor.requestFocus();
        return false;
    }

    /**
     * Collects every range rule that matchesRule the rule at the active cell, comparing them
     * relative to their start cells, and makes them the sheet selection. Each area is rebuilt from
     * its start plus size. For example, start row 2 with height 3 gives rows 2 to 4.
     */
    private void applyMatchingCells() {
        RangeEditor dc = (RangeEditor) sheet
                .getOperations(6);
        if (dc == null)
            return;
        ValidationRange cv = dc.findRangeAt(activeRow, activeCol);
        if (cv == null)
            return;
        Vector v = new Vector();
        Vector vc = dc.getRanges();
        int size = vc.size();
        int cr = cv.getStartRow();
        int cc = cv.getStartColumn();
        ValidationRule cd = cv.getRule();
        for (int i = 0; i < size; i++) {
            ValidationRange cv2 = (ValidationRange) vc.elementAt(i);
            ValidationRule cd2 = cv2.getRule();
            if (!cd.matchesRule(cd2, cr, cc, cv2.getStartRow(),
                    cv2.getStartColumn(), false)) {
                continue;
            }
            v.addElement(new CellRange(cv2.getStartRow(), cv2.getStartColumn(), cv2
                    .getStartRow() + cv2.getHeight() - 1, cv2.getStartColumn() + cv2.getWidth() - 1));
        }
        sheet.applySelectionRange(v, activeRow, activeCol, true);
    }

    /**
     * Puts back the selection stored when the dialog opened, added in reverse order, and restores
     * the active cell.
     */
    private void removeValidationFromRanges() {
        Vector ranges = new Vector();
        for (int i = selectedRanges.size() - 1; i >= 0; i--) {
            ranges.addElement((CellRange) selectedRanges.elementAt(i));
        }
        SheetView panel = (SheetView) sheet.getSheet().getController().getActivePanel();
        panel.setSelectionRanges(ranges);
        panel.getSelectionTracker().setActiveCell(activeRow, activeCol);
    }

    /**
     * Writes the rule as a range rule for each selected range. The edit check uses code 54 and
     * returns false if editing is refused. Manual items are joined with SEPARATOR and the trailing
     * one is cut, so ["a","b"] gives "a,b," and then "a,b". Document updates are paused inside try
     * and restored in finally, before the compound edit is ended and applied.
     */
    private boolean applyValidationList() {
        SpreadsheetView book = sheet.getSheet();
        SheetView pv = (SheetView) book
                .getController().getActivePanel();
        if (book.checkEditable(new SheetModel2[] { sheet },
                book.getEditOwner(), 54) != null)
            return false;
        String str = "";
        int sourceListItem = sourceGroup.getSelectIndex();
        if (sourceListItem == 0) {
            Enumeration e = listItems.elements();
            while (e.hasMoreElements()) {
                str = str.concat((String) e.nextElement()).concat(SEPARATOR);
            }
            str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
        } else if (sourceListItem == 1) {
            str = rangeField.getText();
        }
        // With no loaded rule, a new rule of type 3 with empty text fields is created. A manual
        // source then stores the joined item string as its minimum.
        if (cellData == null)
            cellData = new ValidationRule(book, 3,
                    0, 0, true, true, true, true, "", "", "", "", "", "");
        if (sourceListItem == 0) {
            cellData.setMinimum(str);
        }
        CompoundEdit edit = new DeferredApplyTask(pv, book, sheet, ((SheetContent) sheet).defaultFormat, false);
        boolean isUnlock = book.getDocument().isUpdatesEnabled();
        book.getDocument().setUpdatesEnabled(false);
        try {
            RangeEditor dc = (RangeEditor) sheet.getOperations(6);
            selectedRanges = sheet.getSelectionList();
            for (int i = 0; i < selectedRanges.size(); i++) {
                CellRange cr = (CellRange) selectedRanges.get(i);
                int r1 = cr.getStartRow();
                int c1 = cr.getStartColumn();
                int r2 = cr.getEndRow();
                int c2 = cr.getEndColumn();
                cellData = (ValidationRule) cellData
                        .clone();
                if (sourceListItem == 1) {
                    // For a range source, the formula is evaluated relative to each range's
                    // top-left cell, so relative references shift per range. A failure returns
                    // false at once and leaves the remaining ranges unwritten.
                    boolean ret = setCellSource(str, sheet, r1, c1,
                            activeRow, activeCol, cellData);
                    if (!ret)
                        return ret;
                }
                if (dc == null) {
                    dc = new RangeEditor(
                            sheet);
                }
                ObjectLayer ds = (ObjectLayer) sheet
                        .getOperations(42);
                if (ds != null) {
                    // Per-cell validations inside the range are cleared before the range rule is
                    // added, so the range is not covered by both stores.
                    ds.clearRange(r1, c1, r2 - r1 + 1,
                            c2 - c1 + 1, edit);
                }
                if (str.isEmpty()) {
                    dc.subtractRange(r1, c1, r2 - r1 + 1,
                            c2 - c1 + 1, edit);
                } else {
                    dc.addCellRange(r1, c1, r2 - r1 + 1,
                            c2 - c1 + 1, cellData, edit);
                    // applyAllBox is disabled by loadValidation when no rule was found, so for a
                    // new rule this is false whatever the box shows.
                    boolean applyAll = applyAllBox.isEnabled()
                            ? applyAllBox.isSelected()
                            : false;
                    DataValidation.applyValidation(book.getDocument(), r1, c1, applyAll, cellData);
                }
            }
            // Once no range rules remain, the sheet's defaultFormat flag is turned off.
            if (dc != null) {
                if ((dc.getRanges() == null || dc.getRanges().isEmpty()))
                    ((SheetContent) sheet).defaultFormat = false;
            }
            CellRange[] cellRanges = new CellRange[selectedRanges.size()];
            cellRanges = (CellRange[]) selectedRanges.toArray(cellRanges);
            book.fireActionInRanges(sheet, cellRanges,
                    111, edit);
        } finally {
            book.getDocument().setUpdatesEnabled(isUnlock);
        }
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, book, "设置单元格有效性");
        book.refreshAll();
        DataValidation.refreshInvalidMarkers(pv, book, sheet,
                ((SheetContent) sheet).defaultFormat, false);
        pv.repaint();
        return true;
    }

    /**
     * Writes the rule as a per-cell validation with a separator for each selected range. It first
     * subtracts any range rule there, so the two stores do not overlap. It follows the same join,
     * clone, pause-updates and compound-edit steps as applyValidationList, but checks editability
     * with code 111.
     */
    private boolean applyValidationRange() {
        SpreadsheetView book = sheet.getSheet();
        SheetView pv = (SheetView) book
                .getController().getActivePanel();
        if (book.checkEditable(new SheetModel2[] { sheet },
                book.getEditOwner(),
                111) != null)
            return false;
        String str = "";
        int sourceListItem = sourceGroup.getSelectIndex();
        if (sourceListItem == 0) {
            Enumeration e = listItems.elements();
            while (e.hasMoreElements()) {
                str = str.concat((String) e.nextElement()).concat(SEPARATOR);
            }
            str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
        } else if (sourceListItem == 1) {
            str = rangeField.getText();
        }
        if (cellData == null)
            cellData = new ValidationRule(book, 3,
                    0, 0, true, true, true, true, "", "", "", "", "", "");
        ObjectLayer ds = (ObjectLayer) sheet
                .getOperations(42);
        if (sourceListItem == 0) {
            cellData.setMinimum(str);
        }
        CompoundEdit edit = new DeferredApplyTask(pv, book, sheet, ((SheetContent) sheet).defaultFormat, false);
        boolean isUnlock = book.getDocument().isUpdatesEnabled();
        book.getDocument().setUpdatesEnabled(false);
        try {
            // The per-cell validation and rule at the active cell are read once, before the loop,
            // and compared against each new rule to decide whether the stored items still apply.
            ds = (ObjectLayer) sheet
                    .getOperations(42);
            CellValidation ed = ds == null
                    ? null
                    : ds.getValidation(activeRow, activeCol);
            ValidationRule ecd = ds == null
                    ? null
                    : ds.findRule(activeRow, activeCol);
            for (int i = 0; i < selectedRanges.size(); i++) {
                CellRange cr = (CellRange) selectedRanges.get(i);
                int r1 = cr.getStartRow();
                int c1 = cr.getStartColumn();
                int r2 = cr.getEndRow();
                int c2 = cr.getEndColumn();
                cellData = (ValidationRule) cellData
                        .clone();
                if (sourceListItem == 1) {
                    boolean ret = setCellSource(str, sheet, r1, c1,
                            activeRow, activeCol, cellData);
                    if (!ret)
                        return ret;
                }
                if (ds == null) {
                    ds = new ObjectLayer(
                            sheet);
                }
                // The separator comes from the combo when its radio is chosen, and otherwise from
                // the one-character custom field.
                separator = separatorGroup.getSelectIndex() == 0
                        ? separatorCombo.getSelectedText()
                        : customSeparatorField.getText();
                RangeEditor dc = (RangeEditor) sheet.getOperations(6);
                if (dc != null) {
                    dc.subtractRange(r1, c1, r2 - r1 + 1,
                            c2 - c1 + 1, edit);
                }
                if (validationItems == null) {
                    validationItems = new Vector();
                }
                // The checks use != on the objects. When the stored minimum or separator is not
                // the same object as the new one, the stored items are replaced by an empty
                // Vector.
                if (ecd != null && ecd.getMinimum() != cellData.getMinimum()
                        || ed != null && ed.getSeparator() != separator) {
                    validationItems = new Vector();
                }
                if (str.isEmpty()) {
                    dc.subtractRange(r1, c1, r2 - r1 + 1,
                            c2 - c1 + 1, edit);
                } else {
                    ds.addValidation(r1, c1, r2 - r1 + 1,
                            c2 - c1 + 1, cellData, edit, separator, validationItems);
                }
            }
            CellRange[] cellRanges = new CellRange[selectedRanges.size()];
            cellRanges = (CellRange[]) selectedRanges.toArray(cellRanges);
            book.fireActionInRanges(sheet, cellRanges,
                    111, edit);
        } finally {
            book.getDocument().setUpdatesEnabled(isUnlock);
        }
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, book, "设置单元格有效性");
        book.refreshAll();
        pv.repaint();
        return true;
    }

    /**
     * x and y receive the range's start row and column. The formula is evaluated there and must
     * give a SheetStorage without an error. Because && binds tighter than ||, #VALUE! is refused
     * only when the rule type is not 3. The sheet object is built with offsets from the active
     * cell. For example, active cell (5,2) and start (8,2) give offsets 3 and 0. The result
     * becomes the rule's minimum.
     */
    private boolean setCellSource(String formula, SheetModel2 sourceSheet, int x,
                                  int y, int focusRow, int focusCol, ValidationRule cellData2) {
        Object range = RangeHelper.evaluateAt(sourceSheet, x, y, formula);
        String errCode = range == null ? "" : range.toString();
        if (range == null || !(range instanceof SheetStorage)
                || errCode.equals("#REF!") || errCode.equals("#NUM!")
                || errCode.equals("#NAME?") || errCode.equals("#NULL!")
                || errCode.equals("#N/A") || errCode.equals("#DIV/0!")
                || errCode.equals("#VALUE!") && cellData2.getType() != 3) {
            MessageBox.showMessageWith(this, "w50015", formula);
            return false;
        }
        Object data = ValidationDialogs.createSheetObject(sourceSheet,
                (SheetStorage) range, focusRow,
                focusCol, x - focusRow, y - focusCol);
        errCode = data.toString();
        if (errCode.equals("#REF!") || errCode.equals("#NUM!")
                || errCode.equals("#NAME?") || errCode.equals("#NULL!")
                || errCode.equals("#N/A") || errCode.equals("#DIV/0!")
                || errCode.equals("#VALUE!") && cellData2.getType() != 3) {
            return false;
        }
        Object range1 = ((SheetStorage) data).getValue();
        // 公式结果与原数值一致时直接保存数值
        if (formula.length() > 1 && formula.charAt(0) == '='
                && range1 instanceof Number) {
            double var = FormulaUtil
                    .evaluateNumber(sourceSheet.getSheet().getController(),
                            formula.substring(1));
            double num = ((Number) range1).doubleValue();
            if (var == num) {
                data = range1;
            }
        }
        cellData2.setMinimum(data);
        return true;
    }

    /**
     * A double-click on a selected row opens the editor in edit mode over that row, placed at x =
     * 1. With nothing selected, it adds a placeholder row only if the list exists and is empty. If
     * listItems is still null, nothing happens.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == itemList) {
            if (e.getClickCount() == 2) {
                int index = itemList.getSelectedIndex();
                if (index != -1) {
                    String text = (String) listItems.get(index);
                    Point location = itemList
                            .indexToLocation(index == -1 ? 0 : index);
                    itemEditor.setText(text);
                    itemEditor.setEditing(true);
                    itemEditor.setVisible(true);
                    itemEditor.setLocation(1, location == null ? 0 : location.y);
                    itemEditor.grabFocus();
                    editingItem = true;
                } else {
                    if (listItems != null && listItems.isEmpty()) {
                        listItems.add("");
                        itemList.setListData(listItems);
                        itemEditor.setVisible(true);
                        itemEditor.setLocation(0, 0);
                        itemEditor.grabFocus();
                    }
                }
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Clicking the list while the editor is open commits it, as commitEditor does. The edited row
     * is found from the editor's position rather than the selection; the selection index only
     * decides which row is selected afterwards.
     */
    public void mousePressed(MouseEvent e) {
        if (e.getSource() == itemList) {
            if (itemEditor.isVisible()) {
                if (editingItem) {
                    int index = itemList
                            .locationToIndex(itemEditor.getLocation());
                    int i = itemList.getSelectedIndex();
                    if (index != -1) {
                        String text = itemEditor.getText();
                        if (text.isEmpty()) {
                            listItems.remove(index);
                        } else {
                            if (text.indexOf(",") >= 0) {
                                MessageBox.prompt("w13061");
                                itemEditor.selectAll();
                                return;
                            }
                            listItems.set(index, text);
                        }
                    }
                    itemList.setListData(listItems);
                    itemList.setSelectedIndex(
                            i < listItems.size() - 1 ? i : listItems.size() - 1);
                } else {
                    if (!listItems.isEmpty()
                            && ((String) listItems.get(listItems.size() - 1))
                                    .equals("")) {
                        String text = itemEditor.getText();
                        if (text.isEmpty()) {
                            listItems.remove(listItems.size() - 1);
                        } else {
                            if (text.indexOf(",") >= 0) {
                                MessageBox.prompt("w13061");
                                itemEditor.selectAll();
                                return;
                            }
                            listItems.set(listItems.size() - 1, text);
                        }
                        itemList.setListData(listItems);
                        itemList.setSelectedIndex(listItems.size() - 1);
                    }
                }
                itemEditor.setVisible(false);
                itemEditor.setText("");
                editingItem = false;
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Choosing manual items enables the list controls according to the list size and the selected
     * index, then selects row 0. Choosing a range source first commits the editor. If the editor
     * holds a comma and refuses, the choice snaps back to manual.
     */
    public void selected(EButtonGroup group, int selection) {
        if (group == sourceGroup) {
            if (selection == 0) {
                int size = itemList.getModel().getSize();
                int index = itemList.getSelectedIndex();
                addButton.setEnabled(true);
                deleteButton.setEnabled(size != 0);
                moveUpButton
                        .setEnabled(size > 1 && index > -1 && index != 0);
                moveDownButton.setEnabled(
                        size > 1 && index > -1 && index != size - 1);
                editButton.setEnabled(size != 0);
                itemList.setEnabled(true);
                if (size != 0)
                    itemList.setSelectedIndex(0);
                rangeField.setEnabled(false);
                manualRadio.grabFocus();
            } else if (selection == 1) {
                boolean quit = commitEditor(0);
                if (quit) {
                    addButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                    moveUpButton.setEnabled(false);
                    moveDownButton.setEnabled(false);
                    editButton.setEnabled(false);
                    itemList.setEnabled(false);
                    rangeField.setEnabled(true);
                    rangeRadio.grabFocus();
                } else
                    sourceGroup.setSelectIndex(0);
            }
        } else if (group == separatorGroup) {
            if (selection == 0) {
                separatorCombo.setEnabled(true);
                customSeparatorField.setEnabled(false);
            } else if (selection == 1) {
                separatorCombo.setEnabled(false);
                customSeparatorField.setEnabled(true);
            }
        }
    }

    /**
     * Commits an open editor and returns true. In edit mode it writes to, or removes when empty,
     * the row under the editor. In add mode it fills or drops the trailing placeholder. It returns
     * false, leaving the editor open, when the text contains a comma.
     */
    private boolean commitEditor(int selection) {
        if (itemEditor.isVisible()) {
            if (editingItem) {
                int index = itemList
                        .locationToIndex(itemEditor.getLocation());
                int i = itemList.getSelectedIndex();
                if (index != -1) {
                    String text = itemEditor.getText();
                    if (text.isEmpty()) {
                        listItems.remove(index);
                    } else {
                        if (text.indexOf(",") >= 0) {
                            MessageBox.prompt("w13061");
                            itemEditor.selectAll();
                            return false;
                        }
                        listItems.set(index, text);
                    }
                }
                itemList.setListData(listItems);
                itemList.setSelectedIndex(
                        i < listItems.size() - 1 ? i : listItems.size() - 1);
            } else {
                if (!listItems.isEmpty()
                        && ((String) listItems.get(listItems.size() - 1))
                                .equals("")) {
                    String text = itemEditor.getText();
                    if (text.isEmpty()) {
                        listItems.remove(listItems.size() - 1);
                    } else {
                        if (text.indexOf(",") >= 0) {
                            MessageBox.prompt("w13061");
                            itemEditor.selectAll();
                            return false;
                        }
                        listItems.set(listItems.size() - 1, text);
                    }
                    itemList.setListData(listItems);
                    itemList.setSelectedIndex(listItems.size() - 1);
                }
            }
            itemEditor.setVisible(false);
            itemEditor.setText("");
            editingItem = false;
        }
        return true;
    }
}
