package app.format.condition;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.ss.formatrule.FormatRuleDialog;

import app.sheet.border2.ListSwapAction;
import app.sheet.cond.dialog.RuleHandler;
import app.sheet.range.CellAttrs;
import app.sheet.range.ConditionalFormat;
import app.sheet.range.ConditionalRule;

import sheet.edit.CompoundEdit;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The new (or edit) conditional format rule dialog: a list of rule types and, under it, the
 * panel of the chosen type with its format preview. OK builds the rule; opened from the menu it is
 * applied to the selected ranges at once, opened from the rule manager it is handed back to the
 * manager, which shows it.
 */
public class NewRuleDialog extends EDialog implements ActionListener, ListSelectionListener {
    private static final long serialVersionUID = 1L;

    /** The rule types, in list order. */
    static final String[] RULE_TYPES = {
        "基于各自值设置所有单元格的格式",
        "只为包含以下内容的单元格设置格式",
        "仅对排名靠前或靠后的数值设置格式",
        "仅对高于或低于平均值的数值设置格式",
        "仅对唯一值或重复值设置格式",
        "使用公式确定要设置格式的单元格"
    };

    /** The content panel kind (see CellFormatPanel) of each rule type. */
    private static final int[] PANEL_KINDS = {4, 4, 5, 6, 7, 8};

    private static final int WIDTH = UIConstants.DPIAdjust(460);
    private static final int LIST_HEIGHT = UIConstants.DPIAdjust(110);
    private static final int PANEL_HEIGHT = UIConstants.DPIAdjust(200);
    private static final int GAP = UIConstants.DPIAdjust(8);
    private static final int ROW = UIConstants.DPIAdjust(20);
    private static final int BUTTON_WIDTH = UIConstants.DPIAdjust(72);

    /** Where the dialog stood last time (see EDialog.init). */
    private static int lastPosition;

    private RuleHandler handler;
    private FormatRuleDialog manager;
    private ConditionalRule editedRule;
    private SheetModel2 sheet;
    private final int startRow;
    private final int startCol;
    private final int activeRow;
    private final int activeCol;
    private JList<String> typeList;
    private CellFormatPanel contentPanel;
    /** The rule built on OK; null while none is. */
    private ConditionalRule result;
    private int panelY;

    /**
     * Opened from the menu on the first rule type.
     *
     * @param startRow the smallest start row of the selected ranges
     * @param startCol the smallest start column of the selected ranges
     */
    public NewRuleDialog(Frame frame, String title, RuleHandler handler, int startRow, int startCol,
            SheetModel2 sheet, int activeCol, int activeRow) {
        this(frame, true, title, handler, startRow, startCol, sheet, activeCol, activeRow, 0);
    }

    /**
     * Opened from the menu on a given rule type (an index into {@link #RULE_TYPES}).
     */
    public NewRuleDialog(Frame frame, boolean modal, String title, RuleHandler handler, int startRow,
            int startCol, SheetModel2 sheet, int activeCol, int activeRow, int ruleType) {
        super(frame, modal);
        this.handler = handler;
        this.sheet = sheet;
        this.startRow = startRow;
        this.startCol = startCol;
        this.activeRow = activeRow;
        this.activeCol = activeCol;
        buildDialog(title, ruleType);
    }

    /**
     * Opened from the rule manager, which hides itself meanwhile and is shown again on close.
     *
     * @param rule the rule to edit, or null for a new one
     */
    public NewRuleDialog(Dialog owner, boolean modal, String title, ConditionalRule rule, int startRow,
            int startCol, SheetModel2 sheet, int activeRow, int activeCol) {
        super(owner, modal);
        if (owner instanceof FormatRuleDialog) {
            this.manager = (FormatRuleDialog) owner;
        }
        this.editedRule = rule;
        this.sheet = sheet;
        this.startRow = startRow;
        this.startCol = startCol;
        this.activeRow = activeRow;
        this.activeCol = activeCol;
        buildDialog(title, rule == null ? 0 : typeOf(rule));
    }

    /** The rule type whose panel builds rules of the rule's kind. */
    private static int typeOf(ConditionalRule rule) {
        for (int i = PANEL_KINDS.length - 1; i >= 0; i--) {
            if (PANEL_KINDS[i] == rule.getType()) {
                return i;
            }
        }
        return 0;
    }

    private void buildDialog(String title, int ruleType) {
        setTitle(title);
        int y = 0;
        new ELabel("选择规则类型(S):", 'S').added(panel, 0, y);
        y += ROW;
        typeList = new JList<String>(RULE_TYPES);
        typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(typeList);
        scroll.setBounds(0, y, WIDTH, LIST_HEIGHT);
        panel.add(scroll);
        y += LIST_HEIGHT + GAP;
        new ELabel("编辑规则说明(E):", 'E').added(panel, 0, y);
        y += ROW;
        panelY = y;
        y += PANEL_HEIGHT + GAP;

        ok = new EButton("确定", panel, WIDTH - 2 * BUTTON_WIDTH - GAP, y, this);
        cancel = new EButton("取消", panel, WIDTH - BUTTON_WIDTH, y, this);
        ok.addActionListener(this);
        cancel.addActionListener(this);

        int type = ruleType < 0 || ruleType >= RULE_TYPES.length ? 0 : ruleType;
        typeList.setSelectedIndex(type);
        showPanel(type);
        typeList.addListSelectionListener(this);

        lastPosition = init(lastPosition, WIDTH, y + ROW + GAP);
        setResizable(false);
    }

    /** Puts the panel of a rule type under the list, loaded with the edited rule if it is of that type. */
    private void showPanel(int type) {
        if (contentPanel != null) {
            panel.remove(contentPanel);
            contentPanel.clearReferences();
        }
        contentPanel = new CellFormatPanel(this, sheet, PANEL_KINDS[type]);
        contentPanel.setBounds(0, panelY, WIDTH, PANEL_HEIGHT);
        panel.add(contentPanel);
        ConditionalRule rule = editedRule != null && typeOf(editedRule) == type ? editedRule : null;
        contentPanel.loadFormat(rule, type, sheet, startRow, startCol, 1, 1);
        panel.revalidate();
        panel.repaint();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting() && typeList.getSelectedIndex() >= 0) {
            showPanel(typeList.getSelectedIndex());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == ok) {
            if (!contentPanel.validateInput()) {
                return;
            }
            result = contentPanel.buildFormat();
            if (manager == null) {
                applyToSelection(result);
            }
            close();
        } else if (source == cancel) {
            close();
        }
    }

    /**
     * Ranks the rule first among the sheet's rules and applies it to the selected ranges, as one
     * undoable edit.
     */
    private void applyToSelection(ConditionalRule rule) {
        if (handler == null) {
            return;
        }
        CompoundEdit edit = new CompoundEdit();
        edit.addEdit(new ListSwapAction(sheet, sheet.getRegions(), 1));
        ConditionalFormat format = (ConditionalFormat) sheet.getOperations(4);
        if (format == null) {
            format = new ConditionalFormat(sheet);
        }
        ConditionalRule[] rules = {format.resolveValues(editedRule, rule, sheet, startRow, startCol, activeRow, activeCol)};
        format.setTopRank(rules[0]);
        handler.applyRuleGroup(sheet, new CellAttrs(rules), edit);
    }

    /** Closes the dialog; the rule manager, if it opened it, is shown again with the new rule. */
    @Override
    protected void close() {
        super.close();
        if (contentPanel == null) {
            return;
        }
        contentPanel.clearReferences();
        contentPanel = null;
        if (manager != null) {
            manager.showRule(result, result != null);
            manager = null;
        }
        handler = null;
        sheet = null;
    }
}
