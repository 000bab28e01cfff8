/*
 * Edits the export settings of one column: the FieldSetting at the context's current column index.
 * buildControls seeds each control from that setting and sets up the enable rules linking data
 * type, length, allow-null, replacement text and key. actionPerformed keeps those rules in step
 * while the user edits, and validateAndSave checks the entries against the context before writing
 * them back on OK. Data type and allow-null changes reach the setting at once; the rest is written
 * only when OK passes validation.
 */
package app.export.dialog;

import game.commonkit.TextMeasure;
import emo.doors.CellRange;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import app.datasource.dialog.types.DataTypes;

import app.export.model.ExportContext;
import app.export.model.FieldSetting;

import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FieldPropertyDialog extends EDialog implements ActionListener {
  private static final long serialVersionUID = 1L;
  private ExportContext exportConfig;
  private EComboBox dataTypeCombo;
  private ESpinner lengthSpinner;
  private ECheckBox allowNullCheck;
  private ETextField replaceTextField;
  private ECheckBox keyCheck;
  private FieldSetting fieldSetting;

  public FieldPropertyDialog(EDialog uiParent, boolean flag, ExportContext exportConfig) {
    super(uiParent, flag);
    fieldSetting = exportConfig.getFieldSetting(exportConfig.getColumnIndex());
    setTitle(fieldSetting.getName() + "字段属性");
    this.exportConfig = exportConfig;
    buildControls();
  }

  /**
   * Rows stack downward through rowY, while contentX grows to the widest row; that width then sets
   * the check-box widths, the right-aligned buttons and the dialog width.
   */
  private void buildControls() {
    int rowY = 0;
    int contentX = 0;
    dataTypeCombo = new EComboBox();
    for (int i = 0; i < DataTypes.typeNames.length; i++) {
      // DBF exports list only the first four type names, indexes 0 to 3.
      if ((exportConfig.getSelectedType() == exportConfig.TYPE_DBF) && (i == 4)) {
        break;
      }
      dataTypeCombo.addItem(DataTypes.typeNames[i]);
    }
    int textWidth = TextMeasure.textWidth("数据类型(T):");
    dataTypeCombo.added(panel, contentX, rowY, new ELabel("数据类型(T):", 'T'), textWidth, this);
    // The combo index is the stored data type, so type codes must follow the order of typeNames.
    dataTypeCombo.setSelectedIndex(fieldSetting.getDataType());
    dataTypeCombo.addActionListener(this);
    contentX += dataTypeCombo.getWidth() + textWidth;
    rowY += LayoutMetrics.V_GAP + LayoutMetrics.FIELD_HEIGHT;

    int lengthSpinnerId = 0;
    int lengthSpinnerWidth = UIConstants.DPIAdjust(50);
    int lengthLabelWidth = TextMeasure.textWidth("文本长度 0~255 (L):");
    lengthSpinner = new ESpinner(0, 1, lengthSpinnerWidth);
    // Only type 0 has an editable length.
    lengthSpinner.setEnabled(fieldSetting.getDataType() == 0);
    lengthSpinner.setValue(fieldSetting.getLength());
    // Length is limited to 0 through the context's maximum value.
    lengthSpinner.setLimit(0.0D, exportConfig.getMaxValue(), true, false, fieldSetting.getLength());
    lengthSpinner.enableCheck();
    lengthSpinner.added(panel, lengthSpinnerId, rowY, new ELabel("文本长度 0~255 (L):", 'L'), lengthLabelWidth, this);
    contentX = Math.max(lengthSpinnerId + lengthSpinner.getWidth() + lengthLabelWidth, contentX);
    rowY += LayoutMetrics.V_GAP + LayoutMetrics.FIELD_HEIGHT;

    int allowNullId = 0;
    allowNullCheck = new ECheckBox();
    allowNullCheck.setMnemonic('N');
    allowNullCheck.setText("允许为空(N)");
    allowNullCheck.setSelected(fieldSetting.isAllowNull());
    allowNullCheck.setBounds(allowNullId, rowY, contentX, LayoutMetrics.CHECKBOX_HEIGHT);
    panel.add(allowNullCheck);
    allowNullCheck.addActionListener(this);
    contentX = Math.max(allowNullId + allowNullCheck.getWidth(), contentX);
    rowY += LayoutMetrics.V_GAP + LayoutMetrics.CHECKBOX_HEIGHT;

    replaceTextField = new ETextField();
    // The replacement text is needed only when nulls are not allowed.
    replaceTextField.setEnabled(!fieldSetting.isAllowNull());
    replaceTextField.setText(fieldSetting.getReplaceText());
    int replaceLabelWidth = TextMeasure.textWidth("替换空的字符串(R):");
    replaceTextField.added(panel, allowNullId, rowY, new ELabel("替换空的字符串(R):", 'R'), replaceLabelWidth, this);
    contentX = Math.max(allowNullId + replaceTextField.getWidth() + replaceLabelWidth, contentX);
    rowY += LayoutMetrics.V_GAP + LayoutMetrics.FIELD_HEIGHT;

    keyCheck = new ECheckBox();
    keyCheck.setMnemonic('K');
    keyCheck.setText("设为关键值(K)");
    keyCheck.setSelected(fieldSetting.isKey());
    // In fixed key mode the key box is locked and allow-null stays editable; otherwise a column
    // already marked as key locks allow-null and the replacement text.
    if (exportConfig.isFixedKeyMode()) {
      allowNullCheck.setEnabled(true);
      keyCheck.setEnabled(false);
    } else {
      keyCheck.setEnabled(true);
      if (fieldSetting.isKey()) {
        allowNullCheck.setEnabled(false);
        replaceTextField.setEnabled(false);
      }
    }
    updateKeyState();
    keyCheck.setBounds(allowNullId, rowY, contentX, LayoutMetrics.CHECKBOX_HEIGHT);
    panel.add(keyCheck);
    keyCheck.addActionListener(this);
    rowY += LayoutMetrics.V_GAP + LayoutMetrics.CHECKBOX_HEIGHT;
    cancel = new EButton("取消");
    cancel.setBounds(contentX - LayoutMetrics.BUTTON_WIDTH, rowY, LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
    panel.add(cancel);
    ok = new EButton("确定");
    ok.setBounds(contentX - LayoutMetrics.BUTTON_WIDTH * 2 - LayoutMetrics.H_GAP, rowY, LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
    panel.add(ok);
    ok.addActionListener(this);
    rowY += LayoutMetrics.V_GAP + LayoutMetrics.BUTTON_HEIGHT;
    init(-1, contentX, rowY);
  }

  /**
   * Can only disable the key box: it stays enabled only when it already was and the sheet column
   * (range start column plus field index) is a key candidate. For example, a range starting at
   * column 2 with field index 3 checks column 5.
   */
  private void updateKeyState() {
    CellRange cellRange = exportConfig.getCellRange();
    int i = exportConfig.getColumnIndex();
    int j = cellRange.getStartColumn() + i;
    if ((exportConfig.isKeyCandidate(j)) && (keyCheck.isEnabled())) {
      keyCheck.setEnabled(true);
    } else
      keyCheck.setEnabled(false);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    if (source == ok) {
      if (validateAndSave())
        close();
    }
    else {
      boolean selected;
      if (source == dataTypeCombo) {
        // The type is stored in the setting immediately and the length default is applied; nothing
        // in this class restores them if the dialog closes without OK.
        int i = dataTypeCombo.getSelectedIndex();
        lengthSpinner.setEnabled(i == 0);
        fieldSetting.setDataType(i);
        applyTypeDefaultLength(i);
      }
      else if (source == allowNullCheck) {
        selected = allowNullCheck.isSelected();
        if (selected) {
          replaceTextField.setEnabled(false);
        } else {
          replaceTextField.setEnabled(true);
          replaceTextField.requestFocus();
        }
        // Allow-null is also stored immediately, unlike the length, text and key, which wait for
        // OK.
        fieldSetting.setAllowNull(selected);
      }
      else if (source == keyCheck) {
        if (keyCheck.isSelected()) {
          allowNullCheck.setEnabled(false);
          replaceTextField.setEnabled(false);
        }
        else {
          allowNullCheck.setEnabled(true);
          if (!allowNullCheck.isSelected())
            replaceTextField.setEnabled(true);
        }
      }
    }
  }

  /**
   * Index 0 restores the stored length, indexes 1, 2 and 7 use the context's maximum, and 3 to 6
   * take fixed values; any other index leaves the spinner unchanged.
   */
  private void applyTypeDefaultLength(int typeIndex)
  {
    if (typeIndex == 0)
      lengthSpinner.setValue(fieldSetting.getLength());
    else if (typeIndex == 1)
      lengthSpinner.setValue(exportConfig.getMaxValue());
    else if (typeIndex == 2)
      lengthSpinner.setValue(exportConfig.getMaxValue());
    else if (typeIndex == 3)
      lengthSpinner.setValue(1.0D);
    else if (typeIndex == 4)
      lengthSpinner.setValue(10.0D);
    else if (typeIndex == 5)
      lengthSpinner.setValue(8.0D);
    else if (typeIndex == 6)
      lengthSpinner.setValue(19.0D);
    else if (typeIndex == 7)
      lengthSpinner.setValue(exportConfig.getMaxValue());
  }

  /**
   * Runs the checks in order and stops at the first failure with a message. When nulls are
   * disallowed, the replacement text must be non-empty, not all spaces, no longer than the length
   * (text abcdef with length 5 fails) and numeric for every type except 0 and 7. Then types 0 and
   * 7 check the length against the sheet column, and types 1, 2, 4, 5 and 6 check type
   * compatibility; type 3 gets no column check.
   */
  private boolean validateAndSave()
  {
    int i = dataTypeCombo.getSelectedIndex();
    boolean selected = allowNullCheck.isSelected();
    CellRange cellRange = exportConfig.getCellRange();
    int j = exportConfig.getColumnIndex();
    int k = cellRange.getStartColumn() + j;
    int m = (int)lengthSpinner.getValue();
    String text = replaceTextField.getText();
    if (!selected) {
      if ((text == null) || (text.equals("")) || (isBlank(text))) {
        MessageBox.show("w11630");

        return false;
      }
      if (text.length() > m) {
        MessageBox.show("w11631");

        return false;
      }

      if ((i != 0) && (i != 7)) {
        double d = Double.NaN;
        try {
          // A parse failure and the literal NaN both end as NaN and are rejected.
          d = Double.parseDouble(text);
        } catch (Exception ex) {
          d = Double.NaN;
        }
        if (Double.isNaN(d)) {
          MessageBox.show("w11634");

          return false;
        }
      }
    }

    if ((i == 0) || (i == 7)) {
      if (!exportConfig.isValidLength(k, m)) {
        MessageBox.show("w11632");

        return false;
      }
    }
    else if ((i == 1) || (i == 2) || (i == 4) || (i == 5) || (i == 6)) {
      if (!exportConfig.isCompatibleType(k)) {
        MessageBox.show("w11633");

        return false;
      }
    }
    // Clearing every field's key flag before setting this one leaves at most one key field.
    if (keyCheck.isSelected()) {
      FieldSetting[] settings = exportConfig.getFieldSettings();
      int n = settings.length;
      while (--n >= 0) {
        settings[n].setKey(false);
      }
      fieldSetting.setKey(true);
    } else {
      fieldSetting.setKey(false);
    }
    fieldSetting.setDataType(i);
    fieldSetting.setLength(m);
    fieldSetting.setAllowNull(selected);
    fieldSetting.setReplaceText(text);

    return true;
  }

  /**
   * Returns true only for a non-empty string made entirely of space characters. The empty case
   * returns false and is caught by the caller's separate empty check; tabs and other whitespace
   * count as content.
   */
  private boolean isBlank(String text)
  {
    if (text.length() < 1) {
      return false;
    }
    boolean blank = true;
    for (int j = text.length(); j-- > 0; ) {
      if (text.charAt(j) != ' ') {
        blank = false;
        break;
      }
    }
    return blank;
  }
}
