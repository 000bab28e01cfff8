/*
 * Modal editor for the conditional format rules of a chosen scope. buildUi lays out a scope combo
 * box, a row of new, edit, delete, up and down buttons, a RuleListPanel, and the apply, OK and
 * close buttons. Choosing a scope in the combo reassigns the sheet field and reloads the list.
 * Delete and move change the list first, and RuleListPanel.applyRules writes those changes when
 * apply is pressed, or when OK is pressed while apply is enabled. updateButtons(false) marks
 * unapplied changes by enabling apply and renaming close to cancel. New and edit hide this dialog
 * behind a NewRuleDialog, and showRule selects a rule and reshows the dialog.
 */
package emo.ss.formatrule;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.ImageLoader;

import app.sheet.range.ConditionalRule;
import app.sheet.view.SheetView;
import app.format.condition.NewRuleDialog;
import app.sheet.cond.dialog.RuleHandler;

import ui.LayoutMetrics;
import app.panel.geometry.SearchGeometry;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * 显示其格式规则对话框类。
 */
public class FormatRuleDialog extends EDialog implements ActionListener, ItemListener
{
    /**
     * Static, and replaced by the result of each init call, so every instance of the dialog shares
     * this value.
     */
    private static int initState;

    /**
     * 当前工作表。
     */
    private SheetModel2 sheet;

    /**
     * 选择显示范围的组合框。
     */
    private EComboBox rangeCombo;

    /**
     * 新增规则按钮。
     */
    private EButton newRuleButton;

    /**
     * 编辑规则按钮。
     */
    private EButton editRuleButton;

    /**
     * 删除规则按钮。
     */
    private EButton deleteRuleButton;

    /**
     * 上一规则按钮。
     */
    private ArrowButton upButton;

    /**
     * 下一规则按钮。
     */
    private ArrowButton downButton;

    /**
     * 规则列表。
     */
    private RuleListPanel ruleList;

    /**
     * 应用按钮。
     */
    private EButton applyButton;

    /**
     * @param sheet 当前工作表
     */
    public FormatRuleDialog(Frame frame, String title, RuleHandler rule, SheetModel2 sheet)
    {
        super(frame, true);
        this.sheet = sheet;
        // Clears the highlight on this sheet in the active view, if there is one, before the
        // controls are built. The cast assumes that view is a SheetView.
        SheetView view = ((SheetView) sheet.getSheet().getAppContext().getActiveView());
        if (view != null)
        {
            view.clearHighlightOfSheet(sheet.getIndex());
        }
        buildUi(title, rule);
    }

    /**
     * 构造此对话框。
     */
    private void buildUi(String title, RuleHandler rule)
    {
        setTitle(title);

        int scrollSize = UIManager.getInt("ScrollBar.width");
        // If the look and feel reports no scroll bar width, 16 DPI-adjusted pixels is used
        // instead. The dialog width is the content width plus this value.
        if (scrollSize <= 0)
        {
            scrollSize = UIConstants.DPIAdjust(16);
        }
        int dialogWidth = SearchGeometry.contentWidth + scrollSize;

        // 查找出有效的工作表对象
        Vector<SheetModel2> sheetObjects = new Vector<SheetModel2>();
        // For a grouped sheet, only the visible sheets of type 0 from getSheets are offered.
        // Otherwise only this sheet is offered.
        if (sheet.isGrouped())
        {
            Vector<SheetModel2> orgObjects = sheet.getSheet().getSheets();
            for (int i = 0; i < orgObjects.size(); i++)
            {
                if ((orgObjects.get(i).getSheetType() == 0) && !orgObjects.get(i).isHidden()) {
                    sheetObjects.add(orgObjects.get(i));
                }
            }
        }
        else
        {
            sheetObjects = new Vector<SheetModel2>();
            sheetObjects.add(sheet);
        }

        int sheetCount = sheetObjects.size();

        String[] rangeString;
        // The array holds two fixed entries plus one entry for each listed sheet other than the
        // current one. A visible current sheet is in the grouped list and is skipped below, so
        // count + 1 fits. A hidden one was filtered out, so it is not skipped and count + 2 is
        // needed.
        if (sheet.isHidden())
        {
            rangeString = new String[sheetCount + 2];
        }
        else
        {
            rangeString = new String[sheetCount + 1];
        }

        // itemStateChanged and showRule match these two fixed entries by their exact text.
        rangeString[0] = "当前选择";
        rangeString[1] = "当前工作表";

        int maxWidth = SearchGeometry.comboWidth;
        int index = 2;
        // Each other sheet becomes "表: " plus its name, and the combo widens to fit the longest
        // entry plus the gap and the scroll bar width.
        for (SheetModel2 tmp : sheetObjects)
        {
            if (sheet == tmp)
            {
                continue;
            }

            if (tmp != null)
            {
                String formatS = "表: ";
                rangeString[index] = new StringBuilder(formatS).append(tmp.getName()).toString();
                int width = EBeanUtilities.getTextWidth(rangeString[index], UIConstants.FONT, 0, 0) + SearchGeometry.hGap + scrollSize;
                if (width > maxWidth)
                {
                    maxWidth = width;
                }
                index++;
            }
        }

        // 标签"显示其格式规则"位于左上角
        ELabel theLabel = new ELabel("显示其格式规则(S):", 'S'); // NOI18N

        // 将东文加入容器中
        int theX = 0;
        int theY = 0;
        int labelWidth = EBeanUtilities.getTextWidth("显示其格式规则(S):", UIConstants.FONT, 0, 0) + 2 * SearchGeometry.hGap;
        // Keeps the label and combo within the dialog. For example, dialogWidth 400 and labelWidth
        // 120 cut a combo width of 320 down to 280.
        if (maxWidth + labelWidth > dialogWidth)
        {
            maxWidth = dialogWidth - labelWidth;
        }
        rangeCombo = new EComboBox(rangeString, maxWidth);
        rangeCombo.added(panel, theX, theY, theLabel, labelWidth, this);
        rangeCombo.addItemListener(this);

        // 设置按钮面板
        theY += LayoutMetrics.comboHeight + SearchGeometry.vGap;

        // =====================================以上是带单元格引用的组合框===============================================

        EPanel buttonPanel = new EPanel();
        int theGap = UIConstants.DPIAdjust(3); // 按钮的起始边距

        // 加入新建按钮
        theX = theGap;
        theY = theGap;
        // Each button is 6 DPI-adjusted pixels shorter than the button row.
        Dimension theSize = new Dimension(SearchGeometry.buttonWidth, SearchGeometry.buttonRowHeight - UIConstants.DPIAdjust(6));

        newRuleButton = new EButton("新建规则(N)...", ImageLoader.getIcon(4571), 'N');
        newRuleButton.setPreferredSize(theSize);
        newRuleButton.addActionListener(this);
        newRuleButton.added(buttonPanel, theX, theY, SearchGeometry.buttonWidth, this);

        // 加入编辑按钮
        theX += SearchGeometry.buttonWidth + 2 * SearchGeometry.hGap;
        editRuleButton = new EButton("编辑规则(E)...", ImageLoader.getIcon(559), 'E');
        editRuleButton.setPreferredSize(theSize);
        editRuleButton.addActionListener(this);
        editRuleButton.added(buttonPanel, theX, theY, SearchGeometry.buttonWidth, this);

        // 加入删除按钮
        theX += SearchGeometry.buttonWidth + 2 * SearchGeometry.hGap;
        deleteRuleButton = new EButton("删除规则(D)", ImageLoader.getIcon(4572), 'D');
        deleteRuleButton.setPreferredSize(theSize);
        deleteRuleButton.addActionListener(this);
        deleteRuleButton.added(buttonPanel, theX, theY, SearchGeometry.buttonWidth, this);

        // 加入上箭头按钮
        theX += SearchGeometry.buttonWidth + 2 * SearchGeometry.hGap;
        upButton = new ArrowButton(this, 1);
        // The Dimension is narrowed to the button height for the two arrow buttons, making them
        // square.
        theSize.width = SearchGeometry.buttonRowHeight - UIConstants.DPIAdjust(6);
        upButton.setPreferredSize(theSize);
        upButton.addActionListener(this);
        upButton.added(buttonPanel, theX, theY, 0, this);

        // 加入下箭头按钮
        theX += SearchGeometry.buttonRowHeight - UIConstants.DPIAdjust(6) + 2 * SearchGeometry.hGap;
        downButton = new ArrowButton(this, 0);
        downButton.setPreferredSize(theSize);
        downButton.addActionListener(this);
        downButton.added(buttonPanel, theX, theY, 0, this);

        // 设置并加入按钮整板
        theY = SearchGeometry.buttonRowHeight - UIConstants.DPIAdjust(6);
        theY += SearchGeometry.vGap;
        buttonPanel.setBounds(0, theY, dialogWidth, theY + SearchGeometry.listHeight);

        // ========================添加规则列表============================

        ruleList = new RuleListPanel(this, rule, dialogWidth - UIConstants.DPIAdjust(2), SearchGeometry.listHeight - 1);

        // The false flag is the same one itemStateChanged passes for the "当前选择" entry.
        ruleList.loadRules(sheet, false);
        ruleList.added(buttonPanel, 1, theY);
        this.panel.add(buttonPanel);

        theY += SearchGeometry.buttonRowHeight - UIConstants.DPIAdjust(6) + SearchGeometry.listHeight;
        theY += 4 * SearchGeometry.vGap;

        // 设置"应用"、"确定"和"关闭"按钮
        theY += LayoutMetrics.buttonHeight;
        // The buttons are placed right to left from the dialog's right edge: apply, then close,
        // then OK with an extra gap. Apply starts disabled until a change is made.
        applyButton = new EButton("应用", this.panel, dialogWidth - LayoutMetrics.actionButtonWidth, theY - LayoutMetrics.buttonHeight, this);
        applyButton.addActionListener(this);
        applyButton.setEnabled(false);

        cancel = new EButton("关闭", this.panel, dialogWidth - (2 * LayoutMetrics.actionButtonWidth), theY - LayoutMetrics.buttonHeight, this);
        ok = new EButton("确定", this.panel, dialogWidth - 3 * LayoutMetrics.actionButtonWidth - LayoutMetrics.buttonGap, theY - LayoutMetrics.buttonHeight, this);
        ok.addActionListener(this);

        // init receives the dialog width and a height of theY + 3. Its result is kept in the
        // shared static field.
        initState = init(initState, dialogWidth, theY + 3);
        // Sets the edit, delete and arrow buttons for the rules just loaded.
        updateButtons(true);
    }

    /**
     * 实现<code>ActionListener</code>接口的<code>actionPerformed()</code>方法。
     */
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if (src == newRuleButton)
        {
            // 新建规则
            NewRuleDialog dialog;
            // The new rule is anchored at the smallest start row and the smallest start column
            // over all selected ranges, which may come from different ranges. For example, starts
            // (4,1) and (1,3) give row 1 and column 1. An empty selection leaves both at
            // Integer.MAX_VALUE.
            Vector ranges = sheet.getSelectionList();
            int row = Integer.MAX_VALUE;
            int col = Integer.MAX_VALUE;
            CellRange range;
            for (int i = 0, cnt = ranges.size(); i < cnt; ++i)
            {
                range = (CellRange) ranges.elementAt(i);
                if (range.getStartRow() < row)
                {
                    row = range.getStartRow();
                }
                if (range.getStartColumn() < col)
                {
                    col = range.getStartColumn();
                }
            }

            // 使用所有选择区域中最小的行和列
            dialog = new NewRuleDialog(this, true, "新建格式规则", null, row, col, sheet, sheet.getActiveRow(), sheet.getActiveColumn());
            // Hides this dialog while NewRuleDialog is shown.
            setVisible(false);
            dialog.show();
        }
        else if (src == editRuleButton)
        {
            // Relies on a selected entry. updateButtons disables the edit button whenever no row
            // is selected. The entry's smallest row and column serve as both the anchor and the
            // active cell.
            RangeSelection select = ruleList.getSelectedEntry();
            NewRuleDialog dialog = new NewRuleDialog(this, true, "编辑格式规则", select.getFormat(), select.getMinRow(), select.getMinCol(),
                    sheet, select.getMinRow(), select.getMinCol());
            setVisible(false);
            dialog.show();
        }
        else if (src == deleteRuleButton)
        {
            // Refreshes the button states and marks a pending change before the list is modified.
            updateButtons(true);
            updateButtons(false);
            ruleList.deleteSelectedRule();
            ruleList.requestFocusInWindow();
        }
        else if (src == upButton)
        {
            updateButtons(true);
            updateButtons(false);
            ruleList.moveSelectedRule(true);
            ruleList.requestFocusInWindow();
        }
        else if (src == downButton)
        {
            updateButtons(true);
            updateButtons(false);
            ruleList.moveSelectedRule(false);
            ruleList.requestFocusInWindow();
        }
        else if (src == applyButton)
        {
            // Writes the pending changes, then puts the dialog back in its no-pending-changes
            // state.
            ruleList.applyRules();
            applyButton.setEnabled(false); // 应用后即不可用，取消按钮变关闭按钮
            cancel.setText("关闭");
        }
        else if (src == ok)
        {
            // OK applies only when changes are still pending, then closes the dialog.
            if (applyButton.isEnabled())
            {
                ruleList.applyRules();
            }
            close();
        }
    }

    /**
     * 实现<code>ItemListener</code>接口的<code>itemStateChanged()</code>方法。
     */
    public void itemStateChanged(final ItemEvent e)
    {
        // Only SELECTED events are handled, so the deselection of the previous item does nothing.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            String item = e.getItem().toString();
            if (item.equals("当前选择"))
            {
                // Both fixed entries switch to the active sheet. The boolean passed to loadRules
                // is false for the current selection and true for the whole sheet.
                sheet = sheet.getSheet().getActiveSheet();
                ruleList.loadRules(sheet, false);
            }
            else if (item.equals("当前工作表"))
            {
                sheet = sheet.getSheet().getActiveSheet();
                ruleList.loadRules(sheet, true);
            }
            else
            {
                // Other entries carry a sheet name after the "表: " prefix. For example, "表: Q3"
                // gives index 0 and the name "Q3", which is then looked up with getSheetByName.
                int index = item.indexOf("表: ");
                if (index >= 0)
                {
                    String name = item.substring(index + "表: ".length() /* 3 */);
                    sheet = sheet.getSheet().getSheetByName(name);
                    ruleList.loadRules(sheet, true);
                }
            }
            updateButtons(true);
        }
    }

    /**
     * 更新按钮的可用状态。
     *
     * @param other 是否要更新除了<b>应用</b>按钮之外的按钮状态。
     */
    public void updateButtons(boolean other)
    {
        // True refreshes edit, delete, up and down from the list selection. False marks pending
        // changes instead.
        if (other)
        {
            int row = ruleList.getSelectedRuleIndex();
            int rowCount = ruleList.getRuleCount();

            editRuleButton.setEnabled(row >= 0 && rowCount > 0);
            deleteRuleButton.setEnabled(row >= 0 && rowCount > 0);

            // Moving needs at least two rules. Up is disabled on the first row and down on the
            // last. For example, with 3 rules and row 2 selected, up is enabled and down is
            // disabled.
            if (row >= 0 && rowCount > 1)
            {
                if (row == 0)
                {
                    upButton.setEnabled(false);
                    downButton.setEnabled(true);
                }
                else if (row == rowCount - 1)
                {
                    upButton.setEnabled(true);
                    downButton.setEnabled(false);
                }
                else
                {
                    upButton.setEnabled(true);
                    downButton.setEnabled(true);
                }
            }
            else
            {
                upButton.setEnabled(false);
                downButton.setEnabled(false);
            }
        }
        else
        {
            if (!applyButton.isEnabled())
            {
                applyButton.setEnabled(true);
            }
            // "取消" replaces "关闭" while changes are unapplied. Applying restores "关闭".
            cancel.setText("取消");
        }
    }

    /**
     * Return the edit rule button.
     */
    public EButton getEditRuleButton()
    {
        return editRuleButton;
    }

    /**
     * 打开并显示指定格式规则。
     *
     * @param rule 要显示的规则。
     * @param selectSheet 是否切换到当前选择。
     */
    public void showRule(ConditionalRule rule, boolean selectSheet)
    {
        if (rule != null)
        {
            // A given rule refreshes the button states and marks changes pending before it is
            // selected.
            updateButtons(true);
            updateButtons(false);

            if (selectSheet)
            {
                // 仅当所选项不是"当前选择"或"当前工作表"时才切换到"当前选择"
                Object obj = rangeCombo.getSelectedItem();
                // The combo changes only when a sheet-name entry is selected. Either fixed entry
                // is left as it is.
                if (!obj.equals("当前选择") && !obj.equals("当前工作表"))
                {
                    rangeCombo.setSelectedItem("当前选择");
                }
            }
            ruleList.selectRule(rule, selectSheet);
            ruleList.requestFocusInWindow();
        }
        // Focus goes to the list and the dialog is shown again even when rule is null.
        ruleList.requestFocusInWindow();
        reshow();
    }
}
