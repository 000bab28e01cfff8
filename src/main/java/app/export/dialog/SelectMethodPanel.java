package app.export.dialog;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;

import app.export.model.ExportContext;

import ui.LayoutMetrics;

import javax.swing.JPanel;

/**
 * The first page of the export wizard: one radio button per kind of target, in the order of the
 * ExportContext.TYPE_ constants, so the index of the chosen button is the type stored in the
 * context.
 */
public class SelectMethodPanel extends JPanel implements EButtonGroupListener {
  private static final long serialVersionUID = 1L;

  /** The button texts, indexed by ExportContext.TYPE_ value. */
  private static final String[] TYPE_NAMES = {
    "DBF 4（dBase IV）",
    "Access 数据库(*.mdb)",
    "Access 2007 数据库(*.accdb)",
    "网页(*.html)",
    "用户 ODBC",
    "JDBC",
    "查询"
  };

  /** The mnemonics of the buttons, in the order of TYPE_NAMES. */
  private static final char[] TYPE_MNEMONICS = { 'D', 'M', 'A', 'H', 'O', 'J', 'Q' };

  private ExportContext exportConfig;
  private ERadioButton[] typeButtons;
  private EButtonGroup typeGroup;

  public SelectMethodPanel(ExportWizardDialog wizard, ExportContext context, int width, int height) {
    this.exportConfig = context;
    setLayout(null);
    setSize(width, height);

    int x = LayoutMetrics.H_GAP * 2;
    int y = LayoutMetrics.V_GAP;
    ELabel label = new ELabel("请选择导出方式:");
    label.setBounds(x, y, width - x - LayoutMetrics.H_GAP, LayoutMetrics.LABEL_HEIGHT);
    add(label);
    y += LayoutMetrics.LABEL_HEIGHT + LayoutMetrics.V_GAP;

    // A type outside the list selects the first button, a DBF file.
    int selected = context.getSelectedType();
    if (selected < 0 || selected >= TYPE_NAMES.length) {
      selected = ExportContext.TYPE_DBF;
      context.setSelectedType(selected);
    }
    x += LayoutMetrics.LABEL_INDENT;
    this.typeButtons = new ERadioButton[TYPE_NAMES.length];
    for (int i = 0; i < TYPE_NAMES.length; i++) {
      this.typeButtons[i] = new ERadioButton(TYPE_NAMES[i], i == selected, TYPE_MNEMONICS[i]);
      this.typeButtons[i].setBounds(x, y, width - x - LayoutMetrics.H_GAP, LayoutMetrics.FIELD_HEIGHT);
      add(this.typeButtons[i]);
      y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP;
    }
    this.typeGroup = new EButtonGroup(this.typeButtons, wizard, this);
    this.typeGroup.setSelectIndex(selected);
  }

  /** Stores the chosen kind of target in the export context. */
  @Override
  public void selected(EButtonGroup group, int index) {
    if (index >= 0) {
      this.exportConfig.setSelectedType(index);
    }
  }
}
