/*
 * A dialog that protects the active sheet through its ProtectionHandler, with or without a
 * password. An empty password protects the sheet at once and records an undo edit. A non-empty one
 * may first lead to an offer to set a master password, then must be retyped in a
 * PasswordConfirmDialog and match before the sheet is protected. In both branches the handler is
 * fetched with getOperations(0) and created when it is absent.
 */
package app.protect.dialog;

import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPassword;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.about.PasswordConfirmDialog;
import app.backup.settings.MasterPasswordDialog;
import app.sheet.edit.ProtectionHandler;

import ui.LayoutMetrics;
import ui.layout.DrawSurface;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 保护工作表对话框。
 * <p>
 * 用户设置密码后可保护工作表，未指定密码时以无密码模式保护。
 * 若尚未设置主密码，还会提示用户设置。
 */
public class ProtectSheetDialog extends EDialog implements ActionListener {
  /**
   * Taken from the sheet's AppContext in the constructor and left null when the sheet is null; the
   * non-empty password branch reads its options.
   */
  private AppContext2 workbookInfo;
  private static int lastY = 0;

  private SpreadsheetView sheet;
  private ELabel promptLabel;
  private EPassword passwordField;

  /**
   * 构造保护工作表对话框。
   *
   * @param frame 父窗口框架
   * @param sheet 电子表格视图
   */
  public ProtectSheetDialog(Frame frame, SpreadsheetView sheet) {
    super(frame, true);
    this.sheet = sheet;
    if (sheet != null) {
      this.workbookInfo = sheet.getAppContext();
    }
    this.setTitle("保护工作表");
    buildLayout();
    show();
  }

  /**
   * 排版对话框内所有控件。
   */
  private void buildLayout() {
    this.promptLabel = new ELabel("密码(可选)(P):", 'P');
    this.passwordField = new EPassword(DrawSurface.PASSWORD_W);
    this.passwordField.setLimit(255);
    this.setDefaultFocus(this.passwordField);
    this.passwordField.added(this.panel, 0, 0, this.promptLabel, -1, this);
    // The buttons sit GAP + LABEL_H + FIELD_H below the top, right-aligned so that Cancel starts
    // at PASSWORD_W - BUTTON_MARGIN and OK starts BUTTON_MARGIN + BUTTON_GAP before it.
    int y = LayoutMetrics.GAP + LayoutMetrics.LABEL_H + LayoutMetrics.FIELD_H;
    int x = DrawSurface.PASSWORD_W
        - LayoutMetrics.BUTTON_MARGIN * 2
        - LayoutMetrics.BUTTON_GAP;
    this.ok = new EButton("确定", this.panel, x, y, this);
    this.ok.addActionListener(this);
    x += LayoutMetrics.BUTTON_MARGIN + LayoutMetrics.BUTTON_GAP;
    this.cancel = new EButton("取消", this.panel, x, y, this);
    y += LayoutMetrics.BOTTOM_MARGIN;
    lastY = init(lastY, DrawSurface.PASSWORD_W, y);
  }

  /**
   * 处理确定/取消事件。
   *
   * @param e 动作事件
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == this.ok) {
      String pwd = new String(this.passwordField.getPassword());
      // A blank entry takes the no-password path, where there is no second entry to compare.
      if (pwd.equals("")) {
        SheetModel2 sm = this.sheet.getActiveSheet();
        ProtectionHandler pt = (ProtectionHandler) sm
            .getOperations(0);
        if (pt == null) {
          pt = new ProtectionHandler(sm);
        }
        // The undo edit is recorded and the selection reset only when applyPassword reports
        // success, but the dialog closes either way.
        if (pt.applyPassword(pwd, 0)) {
          SheetFormulaUtil
              .getCurrentUndoManager(
                  this.sheet.getAppContext()).recordEdit(this.sheet.getDocument(),
                  sm.getIndex());
          pt.resetSelection();
        }
        this.close();
      } else {
        // 尚未设置主密码时询问是否设置
        if ((this.workbookInfo.getOptions().getMasterPassword(this.workbookInfo, null) == null &&
                            !this.workbookInfo.getOptions().hasMasterPassword(this.workbookInfo, null)) &&
                            MessageBox.show("w51047") == 0 ) {
                        new MasterPasswordDialog(this.sheet.getAppContext(), this);
                  }
          PasswordConfirmDialog dialog = new PasswordConfirmDialog(this, "请再次输入工作表保护密码(R):");
          dialog.setPasswordLimit(255);
          dialog.show();
          // Backing out of the retype step returns to the first field with its text selected and
          // leaves the sheet unchanged.
          if (!dialog.confirmed) {
            this.passwordField.grabFocus();
            this.passwordField.selectAll();
            return;
          }
          // Only an exact match protects the sheet; on a mismatch the dialog stays open, the field
          // is selected for retyping and a message box is shown.
          if (pwd.equals(dialog.password)) {
            SheetModel2 sm = this.sheet.getActiveSheet();
            ProtectionHandler pt = (ProtectionHandler) sm
                .getOperations(0);
            if (pt == null) {
              pt = new ProtectionHandler(sm);
            }
            if (pt.applyPassword(pwd, 0)) {
              pt.resetSelection();
            }
            this.close();
          } else {
            this.passwordField.grabFocus();
            this.passwordField.selectAll();
            MessageBox.show("w10158");
          }
      }
    }
  }

  /**
   * 对话框关闭时的清理操作。
   */
  @Override
  protected void extraAction() {
    this.promptLabel = null;
    this.passwordField = null;
  }
}
