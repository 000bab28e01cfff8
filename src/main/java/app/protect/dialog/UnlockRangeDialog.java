/*
 * A dialog that asks for the password of a protected range and, when it checks out, exempts that
 * range through the active sheet's ProtectionHandler. The caller passes a Vector whose slot 0
 * carries the result back: on success it is overwritten with the index of the accepted range, and
 * otherwise it is left as it was. Every OK click closes the dialog, and a failed check also shows
 * a message box after closing.
 */
package app.protect.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import app.sheet.edit.ProtectionHandler;

import ui.LayoutMetrics;
import ui.layout.DrawSurface;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * 解除区域锁定的密码输入对话框。
 * <p>
 * 当修改操作涉及受密码保护的区域时，弹出此对话框要求用户输入对应密码，
 * 验证通过后对该区域解除锁定，允许用户继续编辑。
 */
public class UnlockRangeDialog extends EDialog implements ActionListener {
    private static int lastY;
    private SpreadsheetView sheet;
    /**
     * The caller's own Vector, not a copy, so setting element 0 is how the result reaches the
     * caller.
     */
    private Vector conflicts;
    private ELabel promptLabel;
    private ELabel passwordLabel;
    private EPassword passwordField;

    /**
     * @param frame 父窗口
     * @param sheet 电子表格视图
     * @param ranges 与修改区域冲突的 SheetClipboard 列表，第一个元素用于返回通过验证的区域索引
     */
    public UnlockRangeDialog(Frame frame, SpreadsheetView sheet, Vector ranges) {
        super(frame, true);
        this.setTitle("取消锁定区域");
        this.sheet = sheet;
        this.conflicts = ranges;
        buildLayout();
        show();
    }

    /** 构建密码输入对话框布局。 */
    private void buildLayout() {
        this.promptLabel = new ELabel("您正在试图更改的单元格受密码保护。");
        promptLabel.added(this.panel, 0, 0);
        // The password row sits GAP + TOP_MARGIN below the prompt line, and the buttons a further
        // GAP + LABEL_H + FIELD_H down.
        int y = LayoutMetrics.GAP + LayoutMetrics.TOP_MARGIN;
        this.passwordLabel = new ELabel("请输入密码以更改此单元格(E):", 'E');
        this.passwordField = new EPassword(DrawSurface.UNLOCK_FIELD_W);
        this.passwordField.setLimit(255);
        this.setDefaultFocus(this.passwordField);
        this.passwordField.added(this.panel, 0, y, this.passwordLabel, -1, this);
        y += LayoutMetrics.GAP + LayoutMetrics.LABEL_H + LayoutMetrics.FIELD_H;
        int x = DrawSurface.UNLOCK_FIELD_W
                - LayoutMetrics.BUTTON_MARGIN * 2
                - LayoutMetrics.BUTTON_GAP;
        this.ok = new EButton("确定", this.panel, x, y, this);
        this.ok.addActionListener(this);
        x += LayoutMetrics.BUTTON_MARGIN + LayoutMetrics.BUTTON_GAP;
        this.cancel = new EButton("取消", this.panel, x, y, this);
        y += LayoutMetrics.BOTTOM_MARGIN;
        // init gets UNLOCK_DLG_W as the width, not the field width used to right-align the
        // buttons.
        lastY = init(lastY, DrawSurface.UNLOCK_DLG_W, y);
    }

    /** 确定按钮点击处理：验证输入的密码并尝试解除区域保护。 */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.ok) {
            String password = new String(this.passwordField.getText());
            int nb;
            // A null or empty Vector skips verification and goes straight to the failure message;
            // nb is assigned only when the Vector is non-null.
            if (this.conflicts != null && (nb = this.conflicts.size()) > 0) {
                SheetModel2 model = this.sheet.getActiveSheet();
                ProtectionHandler ph = (ProtectionHandler) model
                        .getOperations(0);
                if (ph == null) {
                    ph = new ProtectionHandler(model);
                }
                // Only the entry at index 1 is checked, so a Vector of size 1 has no candidate and
                // ends in the failure branch.
                int i = 1;
                if (i < nb && ph.verifyRangePassword(
                        (SheetClipboard) this.conflicts.get(i), password)) {
                    ph.exempt((SheetClipboard) this.conflicts.get(i));
                    // Autoboxes the index into slot 0, so after a match at index 1 the caller
                    // finds Integer 1 there.
                    this.conflicts.set(0, i);
                    this.close();
                    return;
                }
            }
            this.close();
            MessageBox.show("w11398");
        }
    }

    /** 对话框关闭后释放控件引用。 */
    @Override
    protected void extraAction() {
        this.promptLabel = null;
        this.passwordLabel = null;
        this.passwordField = null;
    }
}
