/*
 * Asks for confirmation before an update is written to a database table, listing the deleted,
 * inserted and updated row counts from updateInfo indexes 0, 1 and 2, each only when positive.
 * Pressing OK calls the owner's confirmUpdate and then closes, and the layout is sized from a
 * quarter of the owner frame's width.
 */
package app.export.dialog;

import emo.commonkit.font.FontCache;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;

import app.export.model.ExportDialogOwner;

import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UpdateConfirmDialog extends EDialog implements ActionListener {
  private static final long serialVersionUID = 1L;
  private EPanel contentPanel;
  private ETextArea messageArea;
  private ExportDialogOwner owner;

  public UpdateConfirmDialog(ExportDialogOwner updateOwner, int[] updateInfo) {
    super(updateOwner.getContext().getFrame(), true);
    this.owner = updateOwner;
    setTitle("示例软件");
    buildContent(updateInfo);
  }

  private void buildContent(int[] updateInfo) {
    int width = this.owner.getContext().getFrame().getWidth() / 4;
    this.contentPanel = new EPanel();
    String text = new StringBuilder("您本次更新到数据库对应的表是\"").append(this.owner.getTableName()).append("\",具体情况如下:\n").toString();
    if (updateInfo[0] > 0) text = text + "   * 删除了" + updateInfo[0] + "行;\n";
    if (updateInfo[1] > 0) text = text + "   * 插入了" + updateInfo[1] + "行;\n";
    if (updateInfo[2] > 0) text = text + "   * 更新了" + updateInfo[2] + "行;\n";
    text = text + "您是否更新到数据表中，本次操作确定后，数据库表中对应的数据将发生改变，将无法恢复到原来的情况,确定前先请做好数据库备份，您是否确定?";
    this.messageArea = new ETextArea(text, this.contentPanel, 0, 0, 0, 0);
    this.messageArea.setOpaque(false);
    int j = width;
    // Estimate the number of wrapped lines from the text width.
    int k = (int)Math.ceil((float)FontCache.getFontMetrics(this.messageArea.getFont()).stringWidth(text)) / j;
    int m = (LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP) * (k + 1);
    this.contentPanel.setBounds(LayoutMetrics.H_GAP, LayoutMetrics.V_GAP, j - LayoutMetrics.H_GAP * 2, m);
    this.panel.add(this.contentPanel);
    this.messageArea.setSize(j - LayoutMetrics.H_GAP * 2, m);

    // Buttons are right-aligned: Cancel ends one gap before the dialog width, and OK sits one gap
    // to its left.
    int n = (int)width - LayoutMetrics.H_GAP - LayoutMetrics.BUTTON_WIDTH;
    int i1 = (int)(m + LayoutMetrics.V_GAP * 2);
    this.cancel = new EButton("取消");
    this.cancel.added(this.panel, n, i1);
    n -= this.cancel.getWidth() + LayoutMetrics.H_GAP;
    this.ok = new EButton("完成(F)", 'F');
    this.ok.added(this.panel, n, i1);
    this.ok.addActionListener(this);
    i1 += LayoutMetrics.V_GAP + LayoutMetrics.BUTTON_HEIGHT;
    init(-1, width, i1);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // Only OK is handled here; it confirms the update through the owner before closing.
    if (event.getSource() == this.ok) {
      this.owner.confirmUpdate();
      close();
    }
  }
}
