/*
 * Shows the outcome of a solver run and lets the user keep the solved values or return to the
 * originals, and optionally export a result report or save the constraints as a scheme. The status
 * code passed in picks the message text. The radio group and report list are read only when OK is
 * pressed. The saved flag links actionPerformed to processWindowEvent: unless OK was pressed with
 * the keep option selected, a window-closing event makes the solver restore the original values.
 * Saving a scheme hides this dialog while SaveSchemeDialog runs, and that dialog shows this one
 * again.
 */
package app.solver;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SolverResultDialog extends EDialog
        implements ActionListener, EButtonGroupListener, ListSelectionListener, FocusListener {
    private int selectIndex;
    /**
     * Holds the value returned by init, which is reused as the dialog id for the SaveSchemeDialog
     * opened from here.
     */
    private int initCode;
    private Frame owner;
    private TextFontMetrics font;
    private ERadioButton keepResultButton;
    private ERadioButton restoreButton;
    private EButtonGroup buttonGroup;
    private EList reportList;
    private ELabel messageLabel;
    private EButton saveSchemeButton;
    private SolverModel solverHost;
    /**
     * Starts false, so closing the window without pressing OK restores the original values.
     */
    private boolean saved;

    /** 构造新对话框。 */
    public SolverResultDialog(Frame owner, boolean modal, int dialogId, SolverModel model, int status) {
        super(owner, modal);
        this.owner = owner;
        solverHost = model;
        setTitle("规划求解结果");

        // 根据字体大小计算对话框的标准单位
        font = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // The width of this message sets the width of the left column, and the report list sits to
        // its right.
        int msg1Width = font.stringWidth("规划求解找到一解，可能满足所有的约束及最优状况");
        // The report list is one and a half times its item's text width; for example, a 72-pixel
        // label gives 108.
        int reportWidth = 3 * font.stringWidth("运算结果报告") / 2;
        int dialogWidth = LayoutMetrics.inset + msg1Width + LayoutMetrics.spacing + reportWidth;
        int dialogHeight = LayoutMetrics.margin + 3 * LayoutMetrics.spacing
                + 2 * LayoutMetrics.rowSpacing + LayoutMetrics.rowGap;
        int btnWidth = LayoutMetrics.gap;
        int reportListHeight = dialogHeight - LayoutMetrics.rowGap - 2 * LayoutMetrics.margin;
        int cancelX = btnWidth + LayoutMetrics.spacing;
        int btnY = dialogHeight - LayoutMetrics.rowGap;
        int saveSchemeX = cancelX + LayoutMetrics.spacing + LayoutMetrics.gap;
        int saveSchemeW = font.stringWidth("保存方案(S)...") + btnWidth / 4;

        // 根据错误代码显示不同的消息
        String msg = null;
        // Codes -2, -1, 0, 6, -4 and -5 each map to one message, and any other status leaves msg
        // null.
        int errorCode = status;
        if (errorCode == -2) {
            msg = "达到最大X限制时停止选择";
        }
        if (errorCode == -1) {
            msg = "规划求解找不到可行答案";
        }
        if (errorCode == 0) {
            msg = "规划求解找到一解，可满足所有约束";
        }
        if (errorCode == 6) {
            msg = "用户要求规划求解停止";
        }
        if (errorCode == -4) {
            msg = "\"设置单元格\"的值未收敛";
        }
        if (errorCode == -5) {
            msg = "未满足线性模型的条件。";
        }
        messageLabel = new ELabel(msg);
        messageLabel.added(panel, 0, 0);
        keepResultButton = new ERadioButton("保存规划求解结果(K)", true, 'K');
        keepResultButton.added(panel, LayoutMetrics.inset, LayoutMetrics.margin + LayoutMetrics.spacing);
        restoreButton = new ERadioButton("恢复为原值(O)", true, 'O');
        restoreButton.added(panel, LayoutMetrics.inset,
                LayoutMetrics.margin + LayoutMetrics.spacing + LayoutMetrics.rowSpacing);
        reportList = new EList(new String[] { "运算结果报告" }, reportWidth, reportListHeight, true);
        reportList.added(panel, msg1Width + LayoutMetrics.spacing / 2, LayoutMetrics.margin,
                new ELabel("报告(R):", 'R'), -1, this);
        reportList.addListSelectionListener(this);
        reportList.clearSelection();
        reportList.setSelectionMode(2);
        reportList.setAutoControl(true);
        reportList.addFocusListener(this);
        // For a locked workbook the report list is disabled.
        if (model.workbook.isLocked()) {
            setReportEnabled(false);
        }
        ok = new EButton("确定", panel, 0, btnY, this);
        ok.addActionListener(this);
        ok.setFocusable(true);
        cancel = new EButton("取消", panel, cancelX, btnY, this);
        cancel.addActionListener(this);
        saveSchemeButton = new EButton("保存方案(S)...", 's', panel, saveSchemeX, btnY, saveSchemeW, this);
        saveSchemeButton.addActionListener(this);
        buttonGroup = new EButtonGroup(new ERadioButton[] { keepResultButton, restoreButton }, this, this);
        // selectIndex still holds its default of 0 here, so the keep-result button starts
        // selected.
        buttonGroup.setSelectIndex(selectIndex);
        buttonGroup.addEButtonGroupListener(this);
        initCode = init(dialogId, dialogWidth, dialogHeight);
    }

    public void setReportEnabled(boolean set) {
        reportList.setEnabled(set);
    }

    // process action events.
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == ok) {
            // Index 0 is the only report item, and the report is exported only when that item is
            // selected.
            if (reportList.getSelectedIndex() == 0) {
                solverHost.exportReport();
            }
            // Index 0 is keep-result. Choosing restore leaves saved false, so the closing event
            // puts back the original values.
            saved = buttonGroup.getSelectIndex() == 0 ? true : false;

            close();
            return;
        }
        if (source == cancel) {
            saved = false;
            close();
            return;
        }
        if (source == saveSchemeButton) {
            // This dialog is hidden rather than closed, and SaveSchemeDialog calls show on it when
            // it finishes.
            setVisible(false);
            SaveSchemeDialog ssd = new SaveSchemeDialog(owner, this, initCode, true, solverHost);
            ssd.show();
        }
    }

    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        // 201 is WindowEvent.WINDOW_CLOSING. The superclass handles the event first, and then a
        // result not marked as saved is rolled back.
        if ((e.getID() == 201) && (!saved)) {
            solverHost.solver.restoreOriginal();
        }
    }

    /**
     * These listener callbacks are required by the implemented interfaces. The controls are read
     * only when OK is pressed, so the callbacks do nothing.
     */
    public void selected(EButtonGroup group, int index) {
    }

    public void valueChanged(ListSelectionEvent e) {
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }
}
