/*
 * Asks for a password and checks it against sheet protection, workbook protection or sharing
 * protection, depending on a mode fixed in the constructor. Each constructor sets sheet and mode
 * before buildLayout, which ends by showing the modal dialog, so construction returns only after
 * the user closes it. actionPerformed checks the typed password for the mode, runs that mode's
 * follow-up on success and closes the dialog either way. In mode 2 the only result is the
 * confirmed flag, which callers read through isConfirmed once the constructor returns.
 */
package app.protect.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import app.sheet.edit.ProtectionHandler;
import app.sheet.edit2.TrackChanges;

import ui.LayoutMetrics;
import ui.layout.DrawSurface;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 撤销保护的密码输入对话框。
 * <p>
 * 操作类型：
 * <ul>
 *   <li>0 - 撤销工作表保护，验证密码后解除工作表保护</li>
 *   <li>1 - 撤销工作簿保护，验证密码后解除工作簿保护</li>
 *   <li>2 - 以其他标题创建，验证工作簿密码，结果由 isConfirmed 返回</li>
 *   <li>3 - 取消共享保护，验证密码后取消共享保护</li>
 * </ul>
 */
public class UnprotectDialog extends EDialog implements ActionListener {
    /**
     * Shared by all instances: init takes the previous value and its result is stored back for the
     * next dialog.
     */
    private static int lastY;
    private SpreadsheetView sheet;
    private ELabel promptLabel;
    private EPassword passwordField;
    /**
     * 0 sheet, 1 workbook, 2 check only, 3 sharing; selects both the password check and the
     * follow-up in actionPerformed.
     */
    private int mode;
    private boolean confirmed;

    /**
     * 工作表模式构造方法。
     * @param frame 父窗口
     * @param sheet 电子表格视图
     * @param isSheetMode true 表示撤销工作表保护，false 表示撤销工作簿保护
     */
    public UnprotectDialog(Frame frame, SpreadsheetView sheet, boolean isSheetMode) {
        super(frame, true);
        this.sheet = sheet;
        this.mode = isSheetMode ? 0 : 1;
        this.confirmed = false;
        this.setTitle(isSheetMode ? "撤销工作表保护" : "撤销工作簿保护");
        this.buildLayout();
    }

    /**
     * 标题驱动构造方法。
     * @param frame    父窗口
     * @param sheet    电子表格视图
     * @param mode     对话框标题；"取消共享保护" 对应操作类型 3，否则为 2
     */
    public UnprotectDialog(Frame frame, SpreadsheetView sheet, String mode) {
        super(frame, true);
        this.sheet = sheet;
        // Only the exact title 取消共享保护 maps to 3; any other title gives 2, and a null title throws
        // from equals.
        this.mode = mode.equals("取消共享保护") ? 3 : 2;
        this.confirmed = false;
        this.setTitle(mode);
        this.buildLayout();
    }

    /** 构建密码输入对话框布局并显示。 */
    private void buildLayout() {
        this.promptLabel = new ELabel("密码(P):", 'P');
        // The label width is measured in UIConstants.FONT so that the field, the buttons and the
        // dialog width can all be offset by it.
        int promptW = this.getFontMetrics(UIConstants.FONT)
                .stringWidth("密码(P):");
        this.passwordField = new EPassword(DrawSurface.UNPROTECT_FIELD_W);
        this.passwordField.setLimit(250);
        this.setDefaultFocus(this.passwordField);
        this.passwordField.added(this.panel, 0, 0, this.promptLabel,
                promptW + LayoutMetrics.PAD, this);
        int y = LayoutMetrics.LABEL_H + LayoutMetrics.FIELD_H;
        // OK sits two button margins and one gap left of the field's right edge, and cancel one
        // margin plus one gap further right.
        int x = promptW
                + LayoutMetrics.PAD
                + DrawSurface.UNPROTECT_FIELD_W
                - LayoutMetrics.BUTTON_MARGIN * 2
                - LayoutMetrics.BUTTON_GAP;
        this.ok = new EButton("确定", this.panel, x, y, this);
        this.ok.addActionListener(this);
        x += LayoutMetrics.BUTTON_MARGIN + LayoutMetrics.BUTTON_GAP;
        this.cancel = new EButton("取消", this.panel, x, y, this);
        y += LayoutMetrics.BOTTOM_MARGIN;
        lastY = init(lastY, promptW
                + LayoutMetrics.PAD
                + DrawSurface.UNPROTECT_FIELD_W, y);
        // Showing here blocks the constructor until the dialog closes, which is why sheet and mode
        // must already be set before buildLayout is called.
        this.show();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        // Reset on every event, so a failed check leaves the result false.
        this.confirmed = false;
        if (obj == this.ok) {
            String pwd = new String(this.passwordField.getPassword());
            boolean success = false;
            switch (this.mode) {
                case 0: {
                    SheetModel2 model = this.sheet.getActiveSheet();
                    // The sheet's existing handler from getOperations(0) is reused; when there is
                    // none, a new one is built just for this password check and is not kept.
                    ProtectionHandler ph = (ProtectionHandler) model
                            .getOperations(0);
                    if (ph == null) {
                        ph = new ProtectionHandler(model);
                    }
                    success = ph.unprotect(pwd);
                    break;
                }
                case 1:
                    success = this.sheet.checkBookPassword(pwd);
                    break;
                case 2:
                    success = this.sheet.checkBookPassword(pwd);
                    break;
                case 3:
                    success = this.sheet.checkSharePassword(pwd);
                    break;
            }
            if (success) {
                switch (this.mode) {
                    case 0: {
                        // Looked up again because a handler built during the check is not stored;
                        // the selection is reset only when the sheet holds one.
                        ProtectionHandler ph = (ProtectionHandler) this.sheet
                                .getActiveSheet()
                                .getOperations(0);
                        if (ph != null) {
                            ph.resetSelection();
                        }
                        break;
                    }
                    case 1:
                        // Mirrors the protect dialog's setAttr call with null in place of the flag
                        // array, then updates the controller and refreshes the view.
                        this.sheet.setAttr(0, 1, 11, null);
                        this.sheet.getAppContext().getController().update(false);
                        this.sheet.refreshAll();
                        break;
                    case 2:
                        this.confirmed = true;
                        break;
                    case 3:
                        TrackChanges.acceptAllChanges(this.sheet);
                        break;
                }
                this.close();
            } else {
                // A wrong password closes the dialog before the message appears, so the user has
                // to reopen it to try again.
                this.close();
                MessageBox.show("w11398");
            }
        }
    }

    /** 对话框关闭后释放控件引用。 */
    @Override
    protected void extraAction() {
        // Only the two controls are dropped; mode and confirmed are kept, so isConfirmed still
        // answers after the dialog has closed.
        this.promptLabel = null;
        this.passwordField = null;
    }

    /**
     * 判断以其他标题创建时密码是否验证成功。
     * @return true 表示密码验证成功，可执行后续操作
     */
    public boolean isConfirmed() {
        // Only mode 2 can set this to true; every other mode, a cancel, or a failed check leaves
        // it false.
        return this.confirmed;
    }
}
