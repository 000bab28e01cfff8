/*
 * Panel that edits one axis's scale settings held in an AxisSettings object: minimum, maximum,
 * major and minor unit, each with an auto checkbox and a text field, plus a three-way radio choice
 * for the crossing point with its value field, a display-unit combo with a unit-label checkbox,
 * and a reverse-order checkbox. setAxisModel must run before layout or sizing, because
 * layoutComponents, getPreferredHeight and the handlers read axisModel. It rebuilds the rows,
 * records each field's top y for layoutFields, then copies model state into the controls through
 * refreshFromModel. Checkbox, combo, radio-group, Enter-key and focus-loss events go through
 * applyChange with a numeric change code, while the Delete key and some key releases write auto
 * flags to the model directly. applyChange validates and writes the model, and when something
 * changed and the model is editable it records an undoable chart edit, repaints the chart and asks
 * the host task pane to rebuild its panels.
 */
package app.chart.axis;

import app.numfmt.NumberFormatter;
import app.text.run.FillStyle;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.commonkit.font.FontInfo;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;

import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

/**
 * 坐标轴设置面板：边界、刻度、基底交叉点
 */
public class AxisScalePanel extends EPanel implements ITaskPanel, ActionListener, KeyListener, FocusListener, EButtonGroupListener
{
  /**
   * Set on key press of code 18 (KeyEvent.VK_ALT) or 10 (VK_ENTER) and cleared only when 18 is
   * released. While it is set, keyTyped leaves the auto checkboxes alone and keyReleased treats
   * the mnemonic letters as focus jumps.
   */
  private boolean altDown;
  /**
   * focusLost applies field text only while this container is showing.
   */
  private EPanel parentPanel;
  /**
   * Reset to false at the start of each applyChange and set by whichever branch or validator
   * actually changed the model; only a true value lets applyChange commit, repaint and rebuild.
   */
  private boolean modified;
  private ELabel boundsLabel;
  private ELabel minAutoLabel;
  private ELabel maxAutoLabel;
  private ELabel majorAutoLabel;
  private ELabel minorAutoLabel;
  private ELabel unitLabel;
  private ELabel unitHeaderLabel;
  private ELabel crossLabel;
  /**
   * Task pane that owns this panel; applyChange calls its rebuildPanels and restoreFocusToView
   * after a commit, and refreshAxis asks it for the mode bar.
   */
  private app.fill2.ObjectTaskPane host;
  private ERadioButton autoRadio;
  private ERadioButton valueRadio;
  private ERadioButton minAxisRadio;
  private EButtonGroup radioGroup;
  private ECheckBox minCheckBox;
  private ECheckBox maxCheckBox;
  private ECheckBox majorCheckBox;
  private ECheckBox minorCheckBox;
  private ECheckBox unitLabelCheckBox;
  private ETextField minField;
  private ETextField maxField;
  private ETextField majorField;
  private ETextField minorField;
  private ETextField valueField;
  /**
   * Items of unitCombo; its ten entries are why refreshFromModel clamps the unit index to 0..9.
   */
  public static final String[] CHINESE_UNITS_FULL =
  { "\u65e0", "\u767e", "\u5343", "\u4e07", "\u5341\u4e07", "\u767e\u4e07",
      "\u5343\u4e07", "\u4ebf", "\u5341\u4ebf", "\u5146" };
  public static final String[] CHINESE_UNITS_SHORT =
  { "\u65e0", "\u767e", "\u5343", "\u4e07", "\u5341\u4e07", "\u767e\u4e07" };
  /**
   * Ten factors, the same count as CHINESE_UNITS_FULL, rising from 1 to 10^12; the last needs the
   * L suffix because 10^12 is beyond int range.
   */
  public static final double[] UNIT_FACTORS_FULL =
  { 1, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000,
      1000000000000L };
  public static final String[] UNIT_NAMES_EN =
  { "None", "Hundreds", "Throusands", "Millions", "Billions", "Trillions" };
  /**
   * Six factors, the same count as CHINESE_UNITS_SHORT and UNIT_NAMES_EN.
   */
  public static final double[] UNIT_FACTORS_SHORT =
  { 1, 100, 1000, 1000000, 1000000000, 1000000000000L };
  public static final int[] AUTO_DIGITS =
  { 0, 1, 2, 5, 8, 9, 9, 9, 9, 9 };
  public static final int[] MANUAL_DIGITS =
  { 0, 1, 2, 3, 5, 3, 5, 5, 4, 5 };
  private EComboBox unitCombo;
  /**
   * Set through setUpdating; while true, a unit combo action keeps the unit-label checkbox
   * disabled whatever index is chosen.
   */
  private boolean updating;
  /**
   * Model being edited; it is null until setAxisModel, and layoutComponents, refreshFromModel,
   * getPreferredHeight and the event handlers all dereference it.
   */
  private AxisSettings axisModel;
  /**
   * Marks that keyTyped or the Delete branch of keyPressed already cleared a field's auto state
   * during the current keystroke; keyReleased consults it and then resets it.
   */
  private boolean keyEdited;
  private ECheckBox reverseCheckBox;
  /**
   * Application context handed to ChartAccess to find the active chart view.
   */
  private AppContext2 chartModel;
  /**
   * Top y of each field row, recorded by layoutComponents so layoutFields can move the fields
   * horizontally without recomputing the rows.
   */
  private int minFieldTop;
  private int maxFieldTop;
  private int majorFieldTop;
  private int minorFieldTop;
  private int valueFieldTop;
  private int unitComboTop;
  /**
   * Heights recorded at the end of layoutComponents: heightWithoutCross is the y after the
   * unit-label row, and heightWithCross adds the reverse checkbox's height. getPreferredHeight
   * picks between them by chart type.
   */
  private int heightWithoutCross;
  private int heightWithCross;

  /**
   * Only builds the controls; nothing is placed until setAxisModel runs layoutComponents, because
   * placement depends on the model.
   */
  public AxisScalePanel(EPanel parentPanel, AppContext2 appContext, app.fill2.ObjectTaskPane host)
  {
    this.chartModel = appContext;
    this.parentPanel = parentPanel;
    this.host = host;
    initComponents();
  }

  /**
   * Creates every control and wires the listeners. The four bound fields get key and focus
   * listening, so leaving one applies its text, and the radio group reports to selected. The value
   * field's listeners are added later in layoutComponents, and only when its row is shown.
   */
  public void initComponents()
  {
    setBorder(null);
    this.boundsLabel = new ELabel("\u8fb9\u754c");
    this.minCheckBox = new ECheckBox("\u6700\u5c0f\u503c", false, 'N', null, this);
    this.minCheckBox.addKeyListener(this);
    this.minField = new ETextField("", LayoutMetrics.fieldWidth);
    this.minField.addKeyListener(this);
    this.minField.addFocusListener(this);
    this.minAutoLabel = new ELabel("\u81ea\u52a8");
    this.maxCheckBox = new ECheckBox("\u6700\u5927\u503c", false, 'X', null, this);
    this.maxCheckBox.addKeyListener(this);
    this.maxField = new ETextField("", LayoutMetrics.fieldWidth);
    this.maxField.addKeyListener(this);
    this.maxField.addFocusListener(this);
    this.maxAutoLabel = new ELabel("\u81ea\u52a8");
    this.unitHeaderLabel = new ELabel("\u5355\u4f4d");
    this.majorCheckBox = new ECheckBox("\u4e3b\u8981", false, 'A', null, this);
    this.majorCheckBox.addKeyListener(this);
    this.majorField = new ETextField("", LayoutMetrics.fieldWidth);
    this.majorField.addKeyListener(this);
    this.majorField.addFocusListener(this);
    this.majorAutoLabel = new ELabel("\u81ea\u52a8");
    this.minorCheckBox = new ECheckBox("\u6b21\u8981", false, 'I', null, this);
    this.minorCheckBox.addKeyListener(this);
    this.minorField = new ETextField("", LayoutMetrics.fieldWidth);
    this.minorField.addKeyListener(this);
    this.minorField.addFocusListener(this);
    this.minorAutoLabel = new ELabel("\u81ea\u52a8");
    this.crossLabel = new ELabel("\u57fa\u5e95\u4ea4\u53c9\u70b9");
    this.autoRadio = new ERadioButton(" \u81ea\u52a8(O)", true, 'O');
    this.valueRadio = new ERadioButton(" \u5750\u6807\u8f74\u503c(E)", false, 'E');
    this.minAxisRadio = new ERadioButton(" \u6700\u5c0f\u5750\u6807\u8f74\u8f74\u503c(M)", false, 'M');
    this.radioGroup = new EButtonGroup(new ERadioButton[]
    { this.autoRadio, this.valueRadio, this.minAxisRadio }, null, this);
    this.valueField = new ETextField("", LayoutMetrics.fieldWidth);
    this.unitLabel = new ELabel("\u663e\u793a\u5355\u4f4d(U):", 'U');
    this.unitCombo = new EComboBox(CHINESE_UNITS_FULL, LayoutMetrics.comboWidth);
    this.unitLabelCheckBox = new ECheckBox("\u5728\u56fe\u8868\u4e0a\u663e\u793a\u523b\u5ea6\u5355\u4f4d\u6807\u7b7e(S)", true, 'S', null, this);
    this.unitLabelCheckBox.addActionListener(this);
    this.reverseCheckBox = new ECheckBox("\u9006\u5e8f\u523b\u5ea6\u503c(V)", false, 'V', null);
    this.reverseCheckBox.addActionListener(this);
  }

  /**
   * Stacks rows from the top, advancing y by one row height plus spacing per row, and records each
   * field's top y for layoutFields. The crossing block (label, three radios, value field) and the
   * reverse checkbox are placed only when the chart type is not 7. Called from setAxisModel after
   * removeAll, so axisModel must already be set.
   */
  public void layoutComponents()
  {
    int rowH = LayoutMetrics.rowHeight + LayoutMetrics.rowSpacing;
    int y = 0;
    int lx = LayoutMetrics.leftMargin + LayoutMetrics.labelIndent;
    y += rowH;
    this.boundsLabel.added(this, lx, y);
    int cx = lx + LayoutMetrics.labelGap;
    y += rowH;
    this.minFieldTop = y;
    this.minCheckBox.added(this, cx, y);
    // Initial field x; layoutFields later moves every field to a width-dependent x at the same y.
    int fx = cx + LayoutMetrics.fieldGap + LayoutMetrics.labelWidth;
    this.minField.added(this, fx, y);
    y += rowH;
    this.maxFieldTop = y;
    this.maxCheckBox.added(this, cx, y);
    this.maxField.added(this, fx, y);
    lx = LayoutMetrics.leftMargin + LayoutMetrics.labelIndent;
    y += rowH;
    this.unitHeaderLabel.added(this, lx, y);
    cx = lx + LayoutMetrics.labelGap;
    y += rowH;
    this.majorFieldTop = y;
    this.majorCheckBox.added(this, cx, y);
    this.majorField.added(this, fx, y);
    y += rowH;
    this.minorFieldTop = y;
    this.minorCheckBox.added(this, cx, y);
    this.minorField.added(this, fx, y);
    // The crossing label and the third radio text depend on the chart type
    if (app.chart.common.ChartTypes.is3DChart(this.axisModel.chartClass, this.axisModel.chartSubType))
    {
      this.crossLabel.setText("\u57fa\u5e95\u4ea4\u53c9\u70b9");
      this.minAxisRadio.setText(" \u6700\u5c0f\u5750\u6807\u8f74\u8f74\u503c(M)");
    }
    else
    {
      // Outside 3D charts the label is one of two texts, chosen by the active view's origin and
      // fill mode; with no active view the second text is used.
      ChartControl activeChart = ChartAccess.getChartView(this.chartModel);
      if ((activeChart != null) && ((activeChart.getOriginX() == 8) || (activeChart.getOriginX() == 4))
          && ((activeChart.getFillMode() == 6) || (activeChart.getFillMode() == 20)))
      {
        this.crossLabel.setText("\u7eb5\u5750\u6807\u8f74\u4ea4\u53c9");
      }
      else
      {
        this.crossLabel.setText("\u6a2a\u5750\u6807\u8f74\u4ea4\u53c9");
      }
      // For non-3D charts the third radio gets a different text from the 3D case.
      this.minAxisRadio.setText(" \u6700\u5927\u5750\u6807\u8f74\u8f74\u503c(M)");
    }
    if (this.axisModel.getChartType() != 7)
    {
      lx = LayoutMetrics.leftMargin + LayoutMetrics.labelIndent;
      y += rowH;
      this.crossLabel.added(this, lx, y);
      cx = lx + LayoutMetrics.labelGap;
      y += rowH;
      this.autoRadio.added(this, cx, y);
      // The second and third radios sit on the same base row, offset by one and two control gaps,
      // so y advances by only one row before the value field.
      this.valueRadio.added(this, cx, y + LayoutMetrics.controlGap);
      this.minAxisRadio.added(this, cx, y + LayoutMetrics.controlGap * 2);
      y += rowH;
      this.valueFieldTop = y;
      this.valueField.added(this, cx + LayoutMetrics.fieldGap + LayoutMetrics.controlGap, y);
      // Registered here rather than in initComponents, so the value field listens only when the
      // crossing block is laid out.
      this.valueField.addKeyListener(this);
      this.valueField.addFocusListener(this);
      y += LayoutMetrics.rowHeight;
    }
    lx = LayoutMetrics.leftMargin + LayoutMetrics.labelIndent;
    // The unit row follows after an extra block gap whether or not the crossing block was placed.
    y += LayoutMetrics.rowHeight + LayoutMetrics.blockGap;
    this.unitComboTop = y;
    this.unitLabel.added(this, lx, y);
    this.unitCombo.added(this, lx, y, this.unitLabel, LayoutMetrics.comboWidth, null);
    cx = lx + LayoutMetrics.labelGap;
    y += rowH;
    this.unitLabelCheckBox.added(this, cx, y);
    rowH = LayoutMetrics.rowHeight + LayoutMetrics.rowSpacing;
    lx = LayoutMetrics.leftMargin + LayoutMetrics.labelIndent;
    // The height is captured before the reverse checkbox, which is placed only for chart types
    // other than 7.
    this.heightWithoutCross = (y += rowH);
    if (this.axisModel.getChartType() != 7)
    {
      this.reverseCheckBox.added(this, lx, y);
    }
    this.heightWithCross = (this.heightWithoutCross + this.reverseCheckBox.getHeight());
  }

  /**
   * removeAll comes first so the rows are placed afresh. The model must be assigned before
   * layoutComponents, which reads its chart type, and refreshFromModel must follow, because it
   * fills controls that layout has just placed.
   */
  public void setAxisModel(AxisSettings model)
  {
    removeAll();
    this.axisModel = model;
    layoutComponents();
    refreshFromModel();
  }

  /**
   * Copies model state into the controls without going through applyChange: checkbox states, unit
   * index, formatted field texts, enable states and the radio choice.
   */
  public void refreshFromModel()
  {
    this.minCheckBox.setSelected(this.axisModel.isMinAuto());
    this.maxCheckBox.setSelected(this.axisModel.isMaxAuto());
    this.majorCheckBox.setSelected(this.axisModel.isMajorAuto());
    this.minorCheckBox.setSelected(this.axisModel.isMinorAuto());
    this.unitLabelCheckBox.setSelected(this.axisModel.isUnitLabelShown());
    int unitIdx = this.axisModel.getUnitIndex();
    // Clamp to the ten combo items; for example, 12 becomes 9 and -1 becomes 0.
    if (unitIdx > 9)
      unitIdx = 9;
    else if (unitIdx < 0)
      unitIdx = 0;
    // This panel is removed as a listener around the programmatic selection, so actionPerformed
    // does not run and write a unit change back to the model.
    this.unitCombo.removeActionListener(this);
    this.unitCombo.setSelectedIndex(unitIdx);
    this.unitCombo.addActionListener(this);
    refreshFieldText(0);
    refreshFieldText(1);
    refreshFieldText(2);
    refreshFieldText(3);
    // The value field is refreshed only when its row was laid out.
    if (this.axisModel.getChartType() != 7)
    {
      refreshFieldText(4);
    }
    int chartType = this.axisModel.getChartType();
    int axisType = this.axisModel.getAxisType();
    // Unit scaling is disabled for chart types 0, 1, 2 and 5 on axis types 2 and 5.
    if (((chartType == 0) || (chartType == 1) || (chartType == 2) || (chartType == 5))
        && ((axisType == 2) || (axisType == 5)))
    {
      this.unitCombo.setEnabled(false);
    }
    else
    {
      this.unitCombo.setEnabled(true);
    }
    // The unit-label checkbox is usable only when a unit other than index 0 is chosen and the
    // combo itself is enabled.
    if ((this.unitCombo.getSelectedIndex() != 0) && (this.unitCombo.isEnabled()))
    {
      this.unitLabelCheckBox.setEnabled(true);
    }
    else
    {
      this.unitLabelCheckBox.setEnabled(false);
    }
    if (this.reverseCheckBox != null)
    {
      this.reverseCheckBox.setSelected(this.axisModel.isReversed());
    }
    // A field is editable only while its auto checkbox is cleared.
    this.minField.setEnabled(!this.minCheckBox.isSelected());
    this.maxField.setEnabled(!this.maxCheckBox.isSelected());
    this.majorField.setEnabled(!this.majorCheckBox.isSelected());
    this.minorField.setEnabled(!this.minorCheckBox.isSelected());
    if ((this.valueRadio == null) || (this.valueField == null) || (this.valueRadio.isSelected()))
    {
      this.valueField.setEnabled(true);
    }
    else
    {
      this.valueField.setEnabled(false);
    }
    // The radio choice and the value field's enable state come from the model's two modes.
    // Max-value mode wins over min-value mode, and with neither set the middle radio is chosen and
    // the value field is enabled. This block has the final say on that enable state.
    if (this.axisModel.isMaxValueMode())
    {
      this.radioGroup.setSelectIndex(2);
      this.valueField.setEnabled(false);
    }
    else if ((this.axisModel.isMinValueMode()) && (!this.axisModel.isMaxValueMode()))
    {
      this.radioGroup.setSelectIndex(0);
      this.valueField.setEnabled(false);
    }
    else
    {
      this.radioGroup.setSelectIndex(1);
      this.valueField.setEnabled(true);
    }
  }

  /**
   * Sizes the panel to the given width and its preferred height, then moves the value controls to
   * one shared x at the row tops recorded by layoutComponents.
   */
  public void layoutFields(int overallWidth)
  {
    setSize(overallWidth, getPreferredHeight());

    int maxWidth = getWidth() - UIConstants.DPIAdjust(46);
    int fieldX;
    int minWidth = UIConstants.DPIAdjust(300);
    // Narrow panels use a fixed x, and wider ones right-align each field DPIAdjust(46) from the
    // edge. With DPIAdjust leaving values unchanged, a 400-wide panel and an 80-wide minField give
    // x = 400 - 46 - 80 = 274, while a 300-wide panel uses 162.
    if (getWidth() <= minWidth)
      fieldX = UIConstants.DPIAdjust(162);
    else
      fieldX = maxWidth - this.minField.getWidth();
    EBeanUtilities.setBounds(this.minField, this, fieldX, this.minFieldTop,
        this.minField.getWidth(), this.minField.getHeight());
    EBeanUtilities.setBounds(this.maxField, this, fieldX, this.maxFieldTop,
        this.maxField.getWidth(), this.maxField.getHeight());
    EBeanUtilities.setBounds(this.majorField, this, fieldX, this.majorFieldTop,
        this.majorField.getWidth(), this.majorField.getHeight());
    EBeanUtilities.setBounds(this.minorField, this, fieldX, this.minorFieldTop,
        this.minorField.getWidth(), this.minorField.getHeight());
    EBeanUtilities.setBounds(this.valueField, this, fieldX, this.valueFieldTop,
        this.valueField.getWidth(), this.valueField.getHeight());
    EBeanUtilities.setBounds(this.unitCombo, this, fieldX, this.unitComboTop,
        this.valueField.getWidth(), this.valueField.getHeight());
  }

  /**
   * Needs axisModel; chart type 7 omits the crossing block and the reverse checkbox, so the
   * shorter recorded height is returned.
   */
  public int getPreferredHeight()
  {
    if (this.axisModel.getChartType() != 7)
    {
      return this.heightWithCross;
    }
    return this.heightWithoutCross;
  }

  /**
   * Shows one model value in its field through NumberFormatter, using the default font and the
   * shared format state. Index 0 is the maximum, 1 the minimum, 2 the major unit, 3 the minor unit
   * and 4 the crossing value; any other index leaves every field unchanged.
   */
  public void refreshFieldText(int fieldIdx)
  {
    String val = "";
    double vald = 0.0D;
    FontInfo font = NumberFormatter.getDefaultFont();
    FillStyle fmtState = game.commonkit.SheetUtils.getSharedFormatState();
    switch (fieldIdx)
    {
    case 0:
      val = NumberFormatter.format(0, this.axisModel.getMaxValue(), "", font, fmtState, 5000, false).getText();

      this.maxField.setText(val);
      break;
    case 1:
      val = NumberFormatter.format(0, this.axisModel.getMinValue(), "", font, fmtState, 5000, false).getText();

      this.minField.setText(val);
      break;
    case 2:
      val = NumberFormatter.format(0, this.axisModel.getMajorUnit(), "", font, fmtState, 5000, false).getText();

      this.majorField.setText(val);
      break;
    case 3:
      val = NumberFormatter.format(0, this.axisModel.getMinorUnit(), "", font, fmtState, 5000, false).getText();

      this.minorField.setText(val);
      break;
    case 4:
      val = NumberFormatter.format(0, this.axisModel.getCrossValue(), "", font, fmtState, 5000, false).getText();

      this.valueField.setText(val);
    }
  }

  /**
   * Maps the radio index to a change code: 0 disables the value field and applies code 2, 1
   * enables it and applies code 3, and 2 disables it and applies code 4. Events from other groups
   * are ignored.
   */
  public void selected(EButtonGroup grp, int idx)
  {
    if (grp == this.radioGroup)
    {
      if (idx == 0)
      {
        this.valueField.setEnabled(false);
        applyChange(2, -1, null);
      }
      else if (idx == 1)
      {
        this.valueField.setEnabled(true);
        applyChange(3, -1, null);
      }
      else if (idx == 2)
      {
        this.valueField.setEnabled(false);
        applyChange(4, -1, null);
      }
    }
  }

  /**
   * Each auto checkbox toggles its field's enable state and applies code 5 with that field as
   * source, so the field's current text is validated when auto is cleared. The unit-label and
   * reverse checkboxes apply codes 0 and 1.
   */
  public void actionPerformed(ActionEvent event)
  {
    Object src = event.getSource();
    if ((src instanceof ECheckBox))
    {
      if (src.equals(this.minCheckBox))
      {
        this.minField.setEnabled(!this.minCheckBox.isSelected());
        applyChange(5, -1, this.minField);
      }
      else if (src.equals(this.maxCheckBox))
      {
        this.maxField.setEnabled(!this.maxCheckBox.isSelected());
        applyChange(5, -1, this.maxField);
      }
      else if (src.equals(this.majorCheckBox))
      {
        this.majorField.setEnabled(!this.majorCheckBox.isSelected());
        applyChange(5, -1, this.majorField);
      }
      else if (src.equals(this.minorCheckBox))
      {
        this.minorField.setEnabled(!this.minorCheckBox.isSelected());
        applyChange(5, -1, this.minorField);
      }
      else if (src.equals(this.unitLabelCheckBox))
      {
        applyChange(0, -1, null);
      }
      else if (src.equals(this.reverseCheckBox))
      {
        applyChange(1, -1, null);
      }
    }
    else if ((src instanceof EComboBox))
    {
      // Before the unit index is applied, the unit-label checkbox is enabled only for a non-zero
      // index and only while updating is false.
      if (src.equals(this.unitCombo))
      {
        if (!this.updating)
        {
          if (this.unitCombo.getSelectedIndex() == 0)
          {
            this.unitLabelCheckBox.setEnabled(false);
          }
          else
          {
            this.unitLabelCheckBox.setEnabled(true);
          }
        }
        else
        {
          this.unitLabelCheckBox.setEnabled(false);
        }
      }
      // Code 6 carries the selected index as extraInfo, which becomes the model's unit index.
      applyChange(6, this.unitCombo.getSelectedIndex(), null);
    }
  }

  /**
   * Central apply step. It returns at once when no chart view is found, or when the active sheet
   * object is locked and its flag bit 0x2000 is clear. Otherwise it creates an edit action for the
   * current chart, runs the branch for changeCode, and commits only if the model is editable and
   * some branch set modified. Codes: 0 unit label, 1 reverse order, 2 to 4 crossing modes, 5 auto
   * checkbox, 6 unit index, 7 text entry.
   */
  private void applyChange(int changeCode, int extraInfo, Object changeSrc)
  {
    ChartControl chartPanel = ChartAccess.getChartViewWith(this.chartModel,
        false, true);
    if (chartPanel == null)
      return;
    emo.interfaces.spreadsheet.SpreadsheetView appView = chartPanel.document.getBinder().getActiveSheet();
    if ((appView != null) && (appView.getActiveObject() != null) &&
        (appView.getActiveObject().isLocked()) &&
        ((appView.getActiveObject().getFlags() & 0x2000) == 0))
    {
      return;
    }
    // The edit action is created before any of the model setters in the branches below run.
    app.chart.edit.ChartEditAction chartEditor = emo.chart.control.ChartActions.createEditAction( chartPanel,
        false, new int[]
        { chartPanel.chartIndex });

    // Reset so that codes 5 and 7 commit only when applyTextField or applyValueField actually
    // wrote a value.
    this.modified = false;
    if (changeCode == 0)
    {
      this.axisModel.setUnitLabelShown(this.unitLabelCheckBox
          .isSelected());

      this.modified = true;
      // Only codes 0 and 6 refresh the element name and the chart menu through refreshAxis.
      refreshAxis(chartPanel, changeCode);
    }
    else if (changeCode == 1)
    {
      this.axisModel.setReverseOrder(this.reverseCheckBox.isSelected());

      this.modified = true;
    }
    else if (changeCode == 2)
    {
      this.axisModel.setValueCrossMode(false);
      this.axisModel.setMaxValueMode(true);
      this.modified = true;
    }
    else if (changeCode == 3)
    {
      this.axisModel.setValueCrossMode(false);
      this.axisModel.setMaxValueMode(false);
      // isSet false makes applyValueField write the crossing position even when it equals the
      // current one, as long as the value radio is selected.
      applyValueField(this.valueField, chartPanel, false);

      this.modified = true;
    }
    else if (changeCode == 4)
    {
      this.axisModel.setValueCrossMode(true);
      this.modified = true;
    }
    else if (changeCode == 5)
    {
      // All four auto flags are written from the checkboxes, though only the toggled field's text
      // is applied.
      this.axisModel.setMinAuto(this.minCheckBox.isSelected());
      this.axisModel.setMaxAuto(this.maxCheckBox.isSelected());
      this.axisModel.setMajorAuto(this.majorCheckBox.isSelected());
      this.axisModel.setMinorAuto(this.minorCheckBox.isSelected());
      applyTextField(changeSrc, changeCode);

      // With the value radio chosen, the crossing value is applied again too, which marks the
      // change modified when its text parses.
      if (this.radioGroup.getSelectIndex() == 1)
      {
        applyValueField(this.valueField, chartPanel, false);
      }
    }
    else if (changeCode == 6)
    {
      this.axisModel.setUnitLabelShown(this.unitLabelCheckBox
          .isSelected());

      this.axisModel.setUnitIndex(extraInfo);
      this.modified = true;
      refreshAxis(chartPanel, changeCode);
    }
    else if (changeCode == 7)
    {
      // Code 7 comes from Enter or focus loss; applyTextField sets modified only when the entered
      // number differs from the model.
      applyTextField(changeSrc, changeCode);
    }
    if ((this.axisModel.isEditable()) && (this.modified))
    {
      // The undoable edit is recorded in one of three ways, depending on the selection kind and
      // whether the chart sits on a drawing layer; the action label is the same in each.
      if (game.commonkit.ChartUtils.isChartSelectionKind())
      {
        emo.chart.control.ChartHelper.commitChartEdit(chartPanel
            .getSurface(), chartPanel.getOwnerObject(), chartEditor,
            "更改坐标轴");
      }
      else if (chartPanel.isDrawingLayer())
      {
        game.commonkit.SheetFormulaUtil.applyFormula(chartPanel.getSurface(),
            chartEditor, "更改坐标轴", appView.getRowIndexes(),
            appView.getColumnIndexes(), true, true, true);
      }
      else
      {
        chartPanel.getSurface().getShapeMediator().fireUndoableEditUpdate(chartEditor, "更改坐标轴");
      }
      chartPanel.repaint();

      game.commonkit.CommonKit.setModified(chartPanel.document, chartPanel.chartIndex, true);

      chartPanel.document.getBinder().refreshView();

      chartPanel.getAuxHandles().refresh();

      this.host.rebuildPanels();

      this.host.restoreFocusToView();
    }
  }

  /**
   * For code 6 the chart's text items are prepared again for its fill mode. In every case the
   * selected element's name is shown again, and the host's mode bar, when present, rebuilds its
   * chart menu.
   */
  public void refreshAxis(ChartControl panel, int changeCode)
  {
    if (changeCode == 6)
    {
      panel.prepareTextItems(panel
          .getFillMode());
    }
    emo.chart.control.ChartEditUtil.showElementName(this.chartModel, panel,
        emo.chart.control.ChartEditUtil
            .getElementName(panel, panel.getFillMode(),
                panel.getHandleSize()));
    if (this.host != null)
    {
      app.fill2.ChartOptionsPanel modeBar = this.host.getModeBar();
      if (modeBar != null)
      {
        modeBar.buildChartMenu();
      }
    }
  }

  /**
   * Typing in a bound field without altDown clears that field's auto checkbox and sets keyEdited;
   * the model follows later through applyChange. Enter applies code 7 with the field as source,
   * and because keyPressed sets altDown for Enter, the Enter keystroke itself does not clear the
   * checkbox.
   */
  public void keyTyped(KeyEvent event)
  {
    Object src = event.getSource();
    if ((src instanceof ETextField) && (!this.altDown))
    {
      if (src.equals(this.minField))
      {
        this.minCheckBox.setSelected(false);
        this.keyEdited = true;
      }
      else if (src.equals(this.maxField))
      {
        this.maxCheckBox.setSelected(false);
        this.keyEdited = true;
      }
      else if (src.equals(this.majorField))
      {
        this.majorCheckBox.setSelected(false);
        this.keyEdited = true;
      }
      else if (src.equals(this.minorField))
      {
        this.minorCheckBox.setSelected(false);
        this.keyEdited = true;
      }
    }
    if (event.getKeyChar() == '\n')
    {
      applyChange(7, -1, event.getSource());
    }
  }

  /**
   * Code 127 (VK_DELETE) in a field clears its auto state in both the checkbox and the model at
   * once. In the value field it selects the value radio and turns off max-value mode.
   */
  public void keyPressed(KeyEvent event)
  {
    if ((event.getKeyCode() == 18) || (event.getKeyCode() == 10))
    {
      this.altDown = true;
    }
    if (event.getKeyCode() == 127)
    {
      Object src = event.getSource();
      if ((src instanceof ETextField))
      {
        if (src.equals(this.minField))
        {
          this.minCheckBox.setSelected(false);
          this.axisModel.setMinAuto(false);
          this.keyEdited = true;
        }
        else if (src.equals(this.maxField))
        {
          this.maxCheckBox.setSelected(false);
          this.axisModel.setMaxAuto(false);
          this.keyEdited = true;
        }
        else if (src.equals(this.majorField))
        {
          this.majorCheckBox.setSelected(false);
          this.axisModel.setMajorAuto(false);
          this.keyEdited = true;
        }
        else if (src.equals(this.minorField))
        {
          this.minorCheckBox.setSelected(false);
          this.axisModel.setMinorAuto(false);
          this.keyEdited = true;
        }
        else if (src.equals(this.valueField))
        {
          this.valueRadio.setSelected(true);
          this.axisModel.setMaxValueMode(false);
          this.keyEdited = true;
        }
      }
    }
  }

  /**
   * Codes 78, 88, 65, 73 and 67 are VK_N, VK_X, VK_A, VK_I and VK_C. With altDown they move focus
   * to the matching field, the crossing field only when its row exists. Released over a component
   * that is not a text field, such as a checkbox, they do the same even without Alt.
   */
  public void keyReleased(KeyEvent event)
  {
    if ((event.getKeyCode() == 78) && (this.altDown))
    {
      this.minField.requestFocus();
    }
    if ((event.getKeyCode() == 88) && (this.altDown))
    {
      this.maxField.requestFocus();
    }
    if ((event.getKeyCode() == 65) && (this.altDown))
    {
      this.majorField.requestFocus();
    }
    if ((event.getKeyCode() == 73) && (this.altDown))
    {
      this.minorField.requestFocus();
    }
    if ((event.getKeyCode() == 67) && (this.altDown)
        && (this.axisModel.getChartType() != 7))
    {
      this.valueField.requestFocus();
    }
    Object source = event.getSource();
    if (!(source instanceof ETextField))
    {
      if (event.getKeyCode() == 78)
      {
        this.minField.requestFocus();
      }
      if (event.getKeyCode() == 88)
      {
        this.maxField.requestFocus();
      }
      if (event.getKeyCode() == 65)
      {
        this.majorField.requestFocus();
      }
      if (event.getKeyCode() == 73)
      {
        this.minorField.requestFocus();
      }
      if ((event.getKeyCode() == 67)
          && (this.axisModel.getChartType() != 7))
      {
        this.valueField.requestFocus();
      }
    }
    // altDown is cleared only when Alt (18) itself is released, not when Enter is.
    if (event.getKeyCode() == 18)
    {
      this.altDown = false;
    }
    // When one of those letters is released in a field and keyTyped did not mark the keystroke,
    // for example while Alt is held, that field loses its auto state in both checkbox and model.
    // In the value field the value radio is selected and both crossing modes are turned off.
    if ((source instanceof ETextField) &&
        (!this.keyEdited) &&
        (!event .isActionKey()) &&
        (event.getKeyCode() != 18) &&
        (event.getKeyCode() != 17) &&
        (event.getKeyCode() != 16) &&
        (event.getKeyCode() != 10) &&
        ((event.getKeyCode() == 78) ||
            (event.getKeyCode() == 88) ||
            (event.getKeyCode() == 65) ||
            (event.getKeyCode() == 73) ||
            (event.getKeyCode() == 67)))
    {
      if (source.equals(this.minField))
      {
        this.minCheckBox.setSelected(false);
        this.axisModel.setMinAuto(false);
      }
      else if (source.equals(this.maxField))
      {
        this.maxCheckBox.setSelected(false);
        this.axisModel.setMaxAuto(false);
      }
      else if (source.equals(this.majorField))
      {
        this.majorCheckBox.setSelected(false);
        this.axisModel.setMajorAuto(false);
      }
      else if (source.equals(this.minorField))
      {
        this.minorCheckBox.setSelected(false);
        this.axisModel.setMinorAuto(false);
      }
      else if (source.equals(this.valueField))
      {
        this.valueRadio.setSelected(true);
        this.axisModel.setMaxValueMode(false);
        this.axisModel.setValueCrossMode(false);
      }
    }
    // keyEdited lasts for one press, type and release cycle.
    this.keyEdited = false;
  }

  public void focusGained(FocusEvent event)
  {
  }

  /**
   * Leaving a bound field applies its text as code 7, but only while the parent panel is showing.
   */
  public void focusLost(FocusEvent event)
  {
    if ((event != null) &&
        (this.parentPanel.isShowing()))
    {
      applyChange(7, -1, event.getSource());
      return;
    }
  }

  /**
   * Acts only when source is the value field and the value radio is selected. The text is parsed
   * as a double; with isSet true the crossing position is written only when it differs, with isSet
   * false always. A parse failure, empty text included, refocuses the field, shows a message box
   * and restores the current position as plain text. On success the field is reformatted when its
   * row exists.
   */
  private void applyValueField(Object source, ChartControl panel, boolean isSet)
  {
    if ((source == this.valueField) && (this.valueRadio != null)
        && (this.valueRadio.isSelected()))
    {
      String value = this.valueField.getText();
      try
      {
        double vald = Double.valueOf(value).doubleValue();
        // When the third radio is selected, the parsed value is replaced by 0.
        if ((this.minAxisRadio != null) && (this.minAxisRadio.isSelected()))
        {
          vald = 0.0D;
        }

        if ((!isSet) || (vald != this.axisModel.getCrossPosition()))
        {
          this.axisModel.setCrossPosition(vald);
          this.modified = true;
        }
      }
      catch (NumberFormatException ex)
      {
        this.valueField.requestFocus();
        emo.system.MessageBox.show("w10061");

        this.valueField.setText(String.valueOf(this.axisModel.getCrossPosition()));

        return;
      }
      if (this.axisModel.getChartType() != 7)
      {
        refreshFieldText(4);
      }
    }
  }

  /**
   * Validates the given field's text and writes it to the model. Code 5 writes even an unchanged
   * value, and code 7 writes only a different one. If the field's auto checkbox is selected, the
   * text is not read and the change simply counts as modified. Rejections restore the model value
   * as raw double text and return without marking modified; all but the infinity case also refocus
   * the field and show a message. A null source does nothing.
   */
  private void applyTextField(Object source, int changeCode)
  {
    if (source == null)
      return;
    double vald = 0.0D;
    String val = "";
    if (source == this.minField)
    {
      if (!this.minCheckBox.isSelected())
      {
        val = this.minField.getText();
        try
        {
          vald = Double.valueOf(val).doubleValue();
          // An overflowing entry such as 1e400 parses to infinity and is quietly replaced by the
          // model's minimum, with no message.
          if (Double.isInfinite(vald))
          {
            this.minField.setText(Double.toString(this.axisModel
                .getMinValue()));
            return;
          }
          // The minimum must stay strictly below the model's maximum; with a maximum of 100,
          // entering 100 is rejected.
          if (vald >= this.axisModel.getMaxValue())
          {
            this.minField.requestFocus();
            emo.system.MessageBox.show("w10238");
            this.minField.setText(Double.toString(this.axisModel
                .getMinValue()));

            return;
          }
          if ((changeCode == 5) ||
              ((changeCode == 7) && (vald != this.axisModel.getMinValue())))
          {
            this.axisModel.setMinValue(vald);
            this.modified = true;
          }
        }
        catch (NumberFormatException ex)
        {
          this.minField.requestFocus();
          emo.system.MessageBox.show("w10061");

          this.minField.setText(Double.toString(this.axisModel.getMinValue()));

          return;
        }
        // Reformats the accepted value through NumberFormatter; index 1 is the minimum.
        refreshFieldText(1);
      }
      else
      {
        this.modified = true;
      }
    }
    else if (source == this.maxField)
    {
      if (!this.maxCheckBox.isSelected())
      {
        val = this.maxField.getText();
        try
        {
          vald = Double.valueOf(val).doubleValue();
          if (Double.isInfinite(vald))
          {
            this.maxField.setText(Double.toString(this.axisModel
                .getMaxValue()));
            return;
          }
          // The maximum must stay strictly above the model's minimum; with a minimum of 0,
          // entering 0 is rejected.
          if (vald <= this.axisModel.getMinValue())
          {
            this.maxField.requestFocus();
            emo.system.MessageBox.show("w10238");
            this.maxField.setText(Double.toString(this.axisModel
                .getMaxValue()));

            return;
          }
          if ((changeCode == 5) ||
              ((changeCode == 7) && (vald != this.axisModel.getMaxValue())))
          {
            this.axisModel.setMaxValue(vald);
            this.modified = true;
          }
        }
        catch (NumberFormatException ex)
        {
          this.maxField.requestFocus();
          emo.system.MessageBox.show("w10061");

          this.maxField.setText(Double.toString(this.axisModel.getMaxValue()));

          return;
        }
        refreshFieldText(0);
      }
      else
      {
        this.modified = true;
      }
    }
    else if (source == this.majorField)
    {
      if (!this.majorCheckBox.isSelected())
      {
        val = this.majorField.getText();
        try
        {
          vald = Double.valueOf(val).doubleValue();
          // The major unit must be positive, so 0 and negative entries are rejected.
          if (vald <= 0.0D)
          {
            this.majorField.requestFocus();
            emo.system.MessageBox.show("w10837");

            this.majorField.setText(String.valueOf(this.axisModel
                .getMajorUnit()));

            return;
          }
          if ((changeCode == 5) ||
              ((changeCode == 7) && (vald != this.axisModel.getMajorUnit())))
          {
            this.axisModel.setMajorUnit(vald);
            this.modified = true;
          }
        }
        catch (NumberFormatException ex)
        {
          this.majorField.requestFocus();
          emo.system.MessageBox.show("w10061");

          this.majorField.setText(String.valueOf(this.axisModel
              .getMajorUnit()));

          return;
        }

        refreshFieldText(2);
      }
      else
      {
        this.modified = true;
      }
    }
    else if (source == this.minorField)
    {
      if (!this.minorCheckBox.isSelected())
      {
        val = this.minorField.getText();
        try
        {
          vald = Double.valueOf(val).doubleValue();
          // The minor unit may not exceed the model's major unit, checked only when the major unit
          // is manual. With a major unit of 10, entering 20 is rejected but 10 is accepted; the
          // positivity check follows.
          if ((vald > this.axisModel.getMajorUnit()) &&
              (!this.majorCheckBox.isSelected()))
          {
            this.minorField.requestFocus();
            emo.system.MessageBox.show("w10239");

            this.minorField.setText(String.valueOf(this.axisModel.getMinorUnit()));
            return;
          }
          if (vald <= 0.0D)
          {
            this.minorField.requestFocus();
            emo.system.MessageBox.show("w10837");

            this.minorField.setText(String.valueOf(this.axisModel.getMinorUnit()));
            return;
          }
          if ((changeCode == 5) ||
              ((changeCode == 7) && (vald != this.axisModel.getMinorUnit())))
          {
            this.axisModel.setMinorUnit(vald);
            this.modified = true;
          }
        }
        catch (NumberFormatException ex)
        {
          this.minorField.requestFocus();
          emo.system.MessageBox.show("w10061");

          this.minorField.setText(String.valueOf(this.axisModel.getMinorUnit()));

          return;
        }

        refreshFieldText(3);
      }
      else
      {
        this.modified = true;
      }
    }
    else if (source == this.valueField)
    {
      // The value field goes through applyValueField with isSet true, so only a changed crossing
      // position is written.
      applyValueField(this.valueField, null, true);
    }
  }

  /**
   * Disables the unit-label checkbox at once whichever way the flag is set; clearing the flag does
   * not enable it again.
   */
  public void setUpdating(boolean tag)
  {
    this.updating = tag;
    if (this.unitLabelCheckBox != null)
    {
      this.unitLabelCheckBox.setEnabled(false);
    }
  }

  /**
   * ITaskPanel hooks: no work on add or remove, checkInfo and getComponent return null, and
   * getMinHeight returns 0.
   */
  @Override
  public void willBeRemoved() {}

  @Override
  public void hasBeenAdded() {}

  @Override
  public Object checkInfo(int arg0, Object arg1) {
    return null;
  }

  @Override
  public JComponent getComponent() {
    return null;
  }

  @Override
  public int getMinHeight(int paramInt) {
    return 0;
  }
}
