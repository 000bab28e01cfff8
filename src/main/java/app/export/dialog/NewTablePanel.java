package app.export.dialog;

import emo.ebeans.EButton;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextField;

import app.export.model.ExportContext;
import app.export.model.FieldSetting;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * The last page of the export wizard: the name of the new table, and the fields taken from the
 * first row of the range. "属性" (or a double click on a field) opens the field's properties in a
 * FieldPropertyDialog. The wizard's other pages take their size from panelWidth and panelHeight.
 */
public class NewTablePanel extends JPanel implements ActionListener {
  private static final long serialVersionUID = 1L;

  /** The width of the page, shared by every page of the wizard. */
  public int panelWidth;

  /** The height of the page, shared by every page of the wizard. */
  public int panelHeight;

  private static final int LIST_WIDTH = LayoutMetrics.BUTTON_WIDTH * 3;
  private static final int LIST_HEIGHT = LayoutMetrics.FIELD_HEIGHT * 8;

  private ExportWizardDialog wizard;
  private ExportContext exportConfig;
  private ETextField tableNameField;
  private EList fieldList;
  private EButton propertyButton;

  public NewTablePanel(ExportWizardDialog wizard, ExportContext context, Color background) {
    this.wizard = wizard;
    this.exportConfig = context;
    setLayout(null);
    setBackground(background);

    int x = LayoutMetrics.H_GAP * 2;
    int y = LayoutMetrics.V_GAP;
    this.tableNameField = new ETextField(null, LIST_WIDTH);
    this.tableNameField.added(this, x, y, new ELabel("表名(N):", 'N'), -1, wizard);
    y += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.V_GAP * 2;

    this.fieldList = new EList(new Object[0], LIST_WIDTH, LIST_HEIGHT, true);
    this.fieldList.added(this, x, y, new ELabel("字段(F):", 'F'), -1, wizard);
    this.fieldList.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          showFieldProperties();
        }
      }
    });

    int buttonX = x + LIST_WIDTH + LayoutMetrics.H_GAP;
    int listTop = y + LayoutMetrics.LABEL_HEIGHT;
    this.propertyButton = new EButton("属性(P)...", 'P');
    this.propertyButton.added(this, buttonX, listTop, wizard);
    this.propertyButton.addActionListener(this);

    this.panelWidth = buttonX + LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.H_GAP * 2;
    this.panelHeight = listTop + LIST_HEIGHT + LayoutMetrics.V_GAP;
    setSize(this.panelWidth, this.panelHeight);
    refreshFields();
  }

  /** Fills the field list from the export context's field settings, keeping the selection. */
  public void refreshFields() {
    FieldSetting[] settings = this.exportConfig.getFieldSettings();
    String[] names = new String[settings.length];
    for (int i = 0; i < settings.length; i++) {
      names[i] = settings[i].getName();
    }
    int selected = this.fieldList.getSelectedIndex();
    this.fieldList.setListData(names);
    if (names.length > 0) {
      this.fieldList.setSelectedIndex(selected >= 0 && selected < names.length ? selected : 0);
    }
  }

  /**
   * Empties the table name and clears the field selection, for a newly connected source; the next
   * refreshFields then selects the first field.
   */
  public void resetFields() {
    this.tableNameField.setText("");
    this.fieldList.clearSelection();
  }

  /** The name of the new table, without surrounding blanks. */
  public String getTarget() {
    return this.tableNameField.getText().trim();
  }

  /**
   * Whether the page can be finished: a table name is given. Without one the name field gets
   * the focus.
   */
  public boolean validateInput() {
    if (getTarget().length() == 0) {
      this.tableNameField.requestFocus();
      return false;
    }
    return true;
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == this.propertyButton) {
      showFieldProperties();
    }
  }

  /** Opens the properties of the selected field; nothing happens while no field is selected. */
  private void showFieldProperties() {
    int index = this.fieldList.getSelectedIndex();
    if (index < 0) {
      return;
    }
    this.exportConfig.setColumnIndex(index);
    new FieldPropertyDialog(this.wizard, true, this.exportConfig).show();
    refreshFields();
  }
}
