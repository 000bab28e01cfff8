/*
 * A dialog that asks for a new range password twice and passes it to the owning RangeEditDialog
 * through setEditContext only when both entries match. The constructor stores the owner, builds
 * the two password rows and the OK and Cancel buttons, then shows the dialog. Button clicks come
 * back through actionPerformed, which either closes the dialog or keeps it open for retyping.
 */
package app.protect.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.system.MessageBox;

import ui.LayoutMetrics;
import ui.layout.DrawSurface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 修改区域密码的确认对话框。
 * <p>
 * 用于更改受密码保护的单元格区域的密码。用户需输入新密码并确认，
 * 确认一致后将新密码设置到父对话框的上下文中。
 */
public class ChangePasswordDialog extends EDialog implements ActionListener {
    /**
     * Static, so it is shared by every instance: the value init returns is stored here and passed
     * to the next dialog's init call.
     */
    private static int lastY;
    /**
     * Receives the confirmed password; it is assigned before buildLayout and show, so it is
     * already set by the time OK can be clicked.
     */
    private RangeEditDialog parentDialog;
    private ELabel newLabel;
    private EPassword newPassword;
    private ELabel confirmLabel;
    private EPassword confirmPassword;

    /**
     * @param r 所有者对话框（区域编辑对话框）
     */
    public ChangePasswordDialog(RangeEditDialog r) {
        super(r, true);
        this.parentDialog = r;
        this.setTitle("更改区域密码");
        buildLayout();
        show();
    }

    /** 构建修改密码对话框布局。 */
    private void buildLayout() {
        this.newLabel = new ELabel("新密码(N):", 'N');
        this.newPassword = new EPassword(DrawSurface.CHANGE_PWD_W);
        // Both fields accept at most 255 characters, so the two entries are compared under the
        // same limit.
        this.newPassword.setLimit(255);
        this.setDefaultFocus(this.newPassword);
        this.newPassword.added(this.panel, 0, 0, this.newLabel, -1, this);
        int y = LayoutMetrics.LABEL_H + LayoutMetrics.GAP;
        this.confirmLabel = new ELabel("确认新密码(C):", 'C');
        this.confirmPassword = new EPassword(DrawSurface.CHANGE_PWD_W);
        this.confirmPassword
                .setLimit(255);
        this.confirmPassword.added(this.panel, 0, y, this.confirmLabel, -1,
                this);
        // The buttons go one row step below the confirm row plus a field height: with y = LABEL_H
        // + GAP, this gives 2*(LABEL_H + GAP) + FIELD_H.
        y = 2 * y + LayoutMetrics.FIELD_H;
        // OK starts at CHANGE_PWD_W - 2*BUTTON_MARGIN - BUTTON_GAP, and adding BUTTON_MARGIN +
        // BUTTON_GAP places Cancel at CHANGE_PWD_W - BUTTON_MARGIN.
        int x = DrawSurface.CHANGE_PWD_W
                - LayoutMetrics.BUTTON_MARGIN * 2
                - LayoutMetrics.BUTTON_GAP;
        this.ok = new EButton("确定", this.panel, x, y, this);
        this.ok.addActionListener(this);
        x += LayoutMetrics.BUTTON_MARGIN + LayoutMetrics.BUTTON_GAP;
        this.cancel = new EButton("取消", this.panel, x, y, this);
        y += LayoutMetrics.BOTTOM_MARGIN;
        lastY = init(lastY, DrawSurface.CHANGE_PWD_W, y);
    }

    /** 确定按钮点击处理：校验两次输入的密码是否一致。 */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.ok) {
            String password1 = new String(this.newPassword.getPassword());
            String password2 = new String(this.confirmPassword.getPassword());
            // The comparison is exact and case-sensitive, and two empty fields count as a match,
            // so an empty string is passed on.
            if (!password1.equals(password2)) {
                MessageBox.show("w10158");
                // Focus returns to the confirm field with its text selected, so the next
                // keystrokes replace the mistyped entry while the dialog stays open.
                this.confirmPassword.grabFocus();
                this.confirmPassword.selectAll();
            } else {
                this.parentDialog.setEditContext(password1, true);
                this.close();
            }
        }
    }

    /** 对话框关闭后释放控件引用。 */
    @Override
    protected void extraAction() {
        this.newLabel = null;
        this.newPassword = null;
        this.confirmLabel = null;
        this.confirmPassword = null;
    }
}
