/*
 * Lets the user pick which columns of a sheet or table range to compare, then delete or export the
 * duplicate rows through a DuplicateOptions object. The constructor may first move the range's
 * header up one row. fillColumnList then builds the checked column list, and layoutControls places
 * every control, so the list must exist before layout. actionPerformed keeps the options object in
 * step with the controls: header and blank toggles are pushed at once, and OK or export pushes the
 * column mask before applyDuplicates runs. The init result is kept in a static field so that it
 * carries over between openings.
 */
package g.a4.h.duplicate;

import game.commonkit.TextMeasure;
import emo.doors.CellRange;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETitle;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MessageBox;

import app.sheet.table.TableDuplicateOptions;
import app.sheet.view.SheetView;
import ui.controls.ItemRenderer;
import ui.controls.ListItem;
import ui.controls.SelectionListBase;

import ui.LayoutMetrics;
import layout.dialog.PanelMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;

public class DuplicateDialog2 extends EDialog implements ActionListener {
  SheetView sheet;

  // 对话框状态，在多次打开之间保留。
  private static int savedState;

  // 标签控件，用于显示"列"。
  ELabel columnLabel;

  // 列表框，显示所有表格标题，控制删除列的存在或不存在。
  private SelectionListBase columnList;

  // 列表框的数据存贮空间。
  private DefaultListModel listModel;

  // 全选按钮
  private EButton selectAllButton;

  // 取消全选按钮
  private EButton clearAllButton;

  // 导出重复项按钮
  private EButton exportButton;

  // 标题复选控件，用于设置是否有标题行
  private ECheckBox headerCheck;

  // 空单元格复选控件，用于设置是否将空单元格作为重复项
  private ECheckBox blankCheck;

  /** 删除重复项当前操作的对象 */
  private DuplicateOptions options;

  // 布局控件时使用的坐标。
  private int buttonX;

  private int buttonY;

  /**
   * Set once from the column labels in fillColumnList, and every later loop over the list and the
   * model uses this count.
   */
  private int columnCount; // 列表框中的列数

  /** 构造新对话框。 */
  public DuplicateDialog2(Frame frame, SheetView sheetView, DuplicateOptions options) {
    super(frame, true);
    this.sheet = sheetView;
    this.options = options;
    // Stays true unless the header row was adjusted. It then decides whether the header check box
    // can be used.
    boolean ctor = true;
    // Only plain sheet ranges get the header adjustment, and table options skip it.
    if (!(options instanceof TableDuplicateOptions)) {
      SheetModel2 editTarget = sheetView.getEditTarget();
      CellRange range = this.options.getSheetInfo();
      int row = range.getStartRow();
      // A range that starts in row 0 has no row above it to serve as a header. Otherwise
      // adjustHeader gets the row above and the range's column span; for example, a range starting
      // at row 5 passes row 4.
      if ((row != 0) && this.options.canAdjustHeader()) {
        this.options.adjustHeader(editTarget, row - 1, range.getStartColumn(), range
            .getEndColumn());
        ctor = false;
      }
    }
    fillColumnList();
    layoutControls(ctor);
  }

  /** 填充列表数据 */
  private void fillColumnList() {
    // Header names are used when a header row is set, otherwise the data column labels, and every
    // item starts checked.
    String[] columns = options.hasHeaderRow() ? options.getHeaderColumns() : options
        .getDataColumns();
    // 将列名显示到列表框中
    listModel = new DefaultListModel();
    columnCount = columns.length;
    for (int i = 0; i < columnCount; i++) {
      listModel.addElement(new ListItem(columns[i], true));
    }
    // 生成列表框
    columnList = new SelectionListBase(PanelMetrics.unit,
        PanelMetrics.top);
    columnList.disableDoubleClick();
    ItemRenderer itemRenderer = new ItemRenderer();
    columnList.setCellRenderer(itemRenderer);
    columnList.setModel(listModel);
    // 设置焦点在第一列
    columnList.setSelectedIndex(0);
  }

  private void layoutControls(boolean ctor) {
    setTitle("删除重复项");

    // 10. 创建"有标题"行的复选控件,及其控制方法。
    headerCheck = new ECheckBox("有标题行(R)", options.hasHeaderRow(), 'R', this);
    // The expression reduces to ctor || isHeaderEnabled(). The box is always enabled unless the
    // header was adjusted in the constructor, and in that case only if the options allow it.
    headerCheck.setEnabled((!ctor && options.isHeaderEnabled())
        || (ctor && !options.isHeaderEnabled()) || (ctor && options.isHeaderEnabled()));
    // 11. 创建空单元格复选框
    blankCheck = new ECheckBox("空单元格作为重复项(B)", false, 'B', this);
    blankCheck.setEnabled(options.canBlankDuplicate());
    blankCheck.setSelected(options.canBlankDuplicate());
    // 12. "全选","取消全选","导出重复项"按钮的显示尺寸
    int btnWidth = LayoutMetrics.gap;
    // Buttons use the standard width unless the widest of the three labels plus the indent needs
    // more. For example, a gap of 80, an indent of 10 and a widest label of 90 give 100.
    if (btnWidth < LayoutMetrics.indent
        + Math.max(TextMeasure.minTextWidth("导出重复项(E)"), Math.max(TextMeasure
            .minTextWidth("全选(A)"), TextMeasure.minTextWidth("取消全选(U)")))) {
      btnWidth = LayoutMetrics.indent
          + Math.max(TextMeasure.minTextWidth("导出重复项(E)"), Math.max(TextMeasure
              .minTextWidth("全选(A)"), TextMeasure
              .minTextWidth("取消全选(U)")));
    }
    // 13. 以下操作将决定对话框的宽度
    int dialogWidth = LayoutMetrics.indent
        + Math.max(PanelMetrics.unit, blankCheck.getIconWidth()
            + TextMeasure.textWidth("空单元格作为重复项(B)"))
        + Math.max(btnWidth, headerCheck.getIconWidth()
            + LayoutMetrics.iconGap + TextMeasure.textWidth("有标题行(R)"));
    // 14. 创建"选择包含重复项的列"标题控件
    new ETitle("选择包含重复项的列", dialogWidth).added(panel, 0, 0);
    // 15. 各控件的坐标
    // 15.1 创建"列"标签控件
    columnLabel = new ELabel("列");
    buttonY = LayoutMetrics.margin + LayoutMetrics.sectionGap;
    EBeanUtilities.added(columnLabel, panel, 0, buttonY,
        PanelMetrics.unit, LayoutMetrics.margin);
    columnLabel.setBorder(EBorder.TEXT_BORDER);

    // 15.2 创建列表框
    buttonY = buttonY + LayoutMetrics.margin;
    columnList.added(panel, 0, buttonY);

    // 15.3 创建"全选"按钮
    selectAllButton = new EButton("全选(A)", 'A');
    // The right-aligned buttons all share this x.
    buttonX = dialogWidth - btnWidth;
    // add into the panel.
    buttonY = columnLabel.getY();
    selectAllButton.added(panel, buttonX, buttonY, btnWidth, this);
    selectAllButton.addActionListener(this);

    // 15.4 创建"取消全选"按钮
    clearAllButton = new EButton("取消全选(U)", 'U');
    // add into the panel.
    buttonY = buttonY + LayoutMetrics.rowGap + LayoutMetrics.buttonGap;
    clearAllButton.added(panel, buttonX, buttonY, btnWidth, this);
    clearAllButton.addActionListener(this);

    // 15.5 "标题行"选择按钮
    buttonX = PanelMetrics.unit + LayoutMetrics.indent;
    // add into the panel.
    buttonY = selectAllButton.getY() + LayoutMetrics.margin
        + PanelMetrics.top - LayoutMetrics.labelOffset;
    headerCheck.added(panel, buttonX, buttonY);
    headerCheck.addActionListener(this);

    // 15.6 创建"其他"标题控件
    buttonX = columnList.getX();
    // add into the panel.
    buttonY = PanelMetrics.top + LayoutMetrics.margin * 2 + LayoutMetrics.sectionGap
        * 2;
    new ETitle("其他", dialogWidth).added(panel, buttonX, buttonY);

    // 15.7 "空单元格作为重复项"选择按钮
    // add into the panel.
    buttonY = buttonY + LayoutMetrics.margin;
    blankCheck.added(panel, 0, buttonY);
    blankCheck.addActionListener(this);

    // 15.8 "导出重复项"按钮
    // add into the panel.
    buttonX = selectAllButton.getX();
    exportButton = new EButton("导出重复项(E)", 'E');
    exportButton.added(panel, buttonX, buttonY, btnWidth, this);
    // When the edit target cannot export, the button stays disabled and gets no listener, so it
    // never reaches actionPerformed.
    if (!sheet.getEditTarget().canExport()) {
      exportButton.setEnabled(false);
    } else {
      exportButton.addActionListener(this);
    }

    // 15.9 底部分隔线
    // add into the panel.
    buttonY = buttonY + LayoutMetrics.margin;
    new ETitle("", dialogWidth).added(panel, 0, buttonY);

    // 增加"取消"按钮
    cancel = new EButton("取消");
    buttonX = dialogWidth - LayoutMetrics.gap;
    buttonY = PanelMetrics.bottom - LayoutMetrics.rowGap;
    // add into the panel.
    cancel.added(panel, buttonX, buttonY, this);

    // 增加"确定"按钮
    ok = new EButton("确定");
    // OK sits one button width plus a gap to the left of Cancel.
    buttonX = buttonX - LayoutMetrics.buttonGap - LayoutMetrics.gap;
    ok.added(panel, buttonX, buttonY, this);
    ok.addActionListener(this);

    // 显示对话框
    savedState = init(savedState, dialogWidth, PanelMetrics.bottom + 3);
  }

  // Process action events.
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    // 选择所有的字段。
    if (source == selectAllButton) {
      // Checks every unchecked item, and the list is repainted once after the loop.
      for (int i = 0; i < columnCount; i++) {
        if (!columnList.isSelected(i)) {
          columnList.setSelected(true, i);
        }
      }
      columnList.repaint();
    }
    // 取消所有字段。
    if (source == clearAllButton) {
      for (int i = 0; i < columnCount; i++) {
        if (columnList.isSelected(i)) {
          columnList.setSelected(false, i);
        }
      }
      columnList.repaint();
    }
    // 当"有标题行"复选按钮被按下时，改变对话框中列表框字符串的显示方式。
    if (source == headerCheck) {
      // Switching the header flag changes both the range and the column labels, so the selection
      // and the list are rebuilt below.
      options.setHeaderRow(headerCheck.isSelected(), sheet);
      // 重新定义区域
      CellRange sectionRange = options.getSheetInfo();
      // 设置表格的选中区域
      sectionRange.setEndRow(sheet.getEditTarget().getLastRow(sectionRange
          .getStartColumn()) - 1);
      sheet.addSelection(sectionRange);

      // 恢复列表的显示
      String[] columns = options.hasHeaderRow() ? options.getHeaderColumns()
          : options.getDataColumns();
      // Relabels each row with the new names but keeps its check state, and an empty slot becomes
      // checked. The new label array must have at least columnCount entries.
      for (int i = 0; i < columnCount; i++) {
        ListItem listItem = (ListItem) listModel.get(i);
        if (listItem != null) {
          listModel.set(i, new ListItem(columns[i], listItem.isSelected()));
        } else {
          listModel.set(i, new ListItem(columns[i], true));
        }
      }
      columnList.setModel(listModel);
    }
    if (source == blankCheck) {
      options.setBlankAsDuplicate(blankCheck.isSelected());
    }
    // "导出重复项"或"确定"按钮被按下。
    if (source == exportButton || source == ok) {
      // 记录对话框中选中的列的情况
      int[] selected = new int[columnCount];
      for (int i = 0; i < columnCount; i++) {
        if (columnList.isSelected(i)) {
          selected[i] = 1;
        } else {
          selected[i] = 0;
        }
      }
      options.setBlankAsDuplicate(blankCheck.isSelected());
      options.setSelectedColumns(selected);
      SheetModel2 editTarget = sheet.getEditTarget();
      // 如果没有列被选中，将会提示错误信息。
      boolean hasSelected = true;
      for (int i = 0; i < columnCount; i++) {
        if (columnList.isSelected(i)) {
          hasSelected = false;
        }
      }
      // With nothing checked, a message is shown (one for OK, another for export) and the dialog
      // stays open without applying anything.
      if (hasSelected) {
        if (source == ok) {
          MessageBox.show("w11239");
        } else {
          MessageBox.show("w11238");
        }
        return;
      }
      // 真正删除重复项的操作
      if (source == ok) {
        // OK closes the dialog before deleting. Export passes false and leaves the dialog open for
        // further use.
        this.close();
        options.applyDuplicates(editTarget, true);
      } else {
        options.applyDuplicates(editTarget, false);
      }
    }

  }

  /**
   * Drops the references to the list, buttons, check boxes and label.
   */
  protected void extraAction() {
    columnList = null;
    selectAllButton = null;
    clearAllButton = null;
    exportButton = null;
    headerCheck = null;
    blankCheck = null;
    columnLabel = null;
  }
}
