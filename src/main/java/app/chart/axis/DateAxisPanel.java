/*
 * Edits a chart's date-axis options through a task panel: the bounds, the major and minor units,
 * where the vertical axis crosses, the tick position and reverse order. setSettings must be called
 * first. It places the controls, records the row positions and panel height that relayout and
 * getPanelHeight use, and copies the AxisSettings values into the controls. Control events lead to
 * applyChange, which builds an undo action and runs one branch that writes into the settings;
 * validateAndApply and applyDateCross parse and check typed dates for it. The edit is committed,
 * repainted and refreshed only when the settings report a modification.
 */
package app.chart.axis;
import ui.LayoutMetrics;

import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.numfmt.FormatResult;
import app.numfmt.NumberFormatter;
import app.text.run.FillStyle;
import app.chart.edit.ChartEditAction;
import chart.render.ChartColors;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFont;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateAxisPanel extends EPanel
  implements ITaskPanel, ActionListener, KeyListener, ChangeListener, FocusListener, EButtonGroupListener
{
  /**
   * Container whose context supplies the value parser for typed text; its visibility also gates
   * focus-loss commits.
   */
  private EPanel parentPanel;
  /**
   * Axis model that the controls read from and write to; it stays null until setSettings, and
   * layoutControls and loadValues dereference it.
   */
  private AxisSettings settings;
  /**
   * Task pane that is refreshed after each committed change.
   */
  private ObjectTaskPane host;
  private ELabel placeholderLabel;
  private ELabel minAutoLabel;
  private ELabel maxAutoLabel;
  private ELabel majorAutoLabel;
  private ELabel minorAutoLabel;
  private ELabel boundsLabel;
  private ELabel unitLabel;
  private ELabel crossLabel;
  private ELabel positionLabel;
  private ERadioButton betweenDatesRadio;
  private ERadioButton dateRadio;
  private ERadioButton maxDateRadio;
  private ERadioButton onTickRadio;
  private ERadioButton betweenTicksRadio;
  private EButtonGroup crossGroup;
  private EButtonGroup positionGroup;
  private ECheckBox minAutoCheck;
  private ETextField minField;
  private ECheckBox maxAutoCheck;
  private ETextField maxField;
  private ECheckBox majorCheck;
  private ESpinner majorSpinner;
  private ETPComboBox majorUnitCombo;
  private ECheckBox minorCheck;
  private ESpinner minorSpinner;
  private ETPComboBox minorUnitCombo;
  private ETextField crossDateField;
  private ECheckBox reverseOrderCheck;
  /**
   * Unit names for both combos. Index 0, 1 and 2 are the unit indexes that validateAndApply
   * compares against settings.getBaseUnit(), so this order must not change.
   */
  private String[] unitNames;
  /**
   * Set by keyTyped when it has already cleared an auto box for a key, so that keyReleased skips
   * the same work; keyReleased always resets it.
   */
  private boolean keyHandled;
  private boolean hotkeyPressed;
  /**
   * Context passed to ChartAccess to find the chart view being edited.
   */
  private AppContext2 workbook;
  /**
   * Y positions recorded by layoutControls so that relayout can move the fields and combos
   * horizontally while keeping their rows.
   */
  private int minFieldY;
  private int maxFieldY;
  private int majorY;
  private int minorY;
  private int crossY;
  /**
   * Total height of the stacked rows, set at the end of layoutControls; it is zero until
   * setSettings runs.
   */
  private int panelHeight;
  
  public DateAxisPanel(EPanel parentPanel, AppContext2 appContext, ObjectTaskPane host)
  {
    // Must be filled before initComponents, because both unit combos are built from this array.
    unitNames = new String[] { "天", "月", "年" };

    this.parentPanel = parentPanel;
    workbook = appContext;
    this.host = host;
    initComponents();
  }

  /**
   * Creates the controls and wires this panel as their listener. Placement is left to
   * layoutControls, except for the two combos, which are added to the panel at once. The three
   * text fields also get key and focus listeners, so typing or leaving them can commit.
   */
  private void initComponents() {
    setBorder(null);

    boundsLabel = new ELabel("边界");
    minAutoCheck = new ECheckBox("最小值", false, 'N', null, this);
    minField = new ETextField("", LayoutMetrics.fieldWidth);
    minField.addKeyListener(this);
    minField.addFocusListener(this);
    minAutoLabel = new ELabel("自动");
    maxAutoCheck = new ECheckBox("最大值", false, 'X', null, this);
    maxField = new ETextField("", LayoutMetrics.fieldWidth);
    maxField.addKeyListener(this);
    maxField.addFocusListener(this);
    maxAutoLabel = new ELabel("自动");
    unitLabel = new ELabel("单位");
    majorCheck = new ECheckBox("主要", false, 'A', null, this);
    // Both spinners are limited to 1 through 32767 with a step of 1.
    majorSpinner = new ESpinner(1, 1, LayoutMetrics.fieldWidth);
    majorSpinner.setLimit(1.0D, 32767.0D, true, false, 1.0D);
    majorSpinner.addChangeListener(this);
    majorSpinner.getEditor().addKeyListener(this);
    majorUnitCombo = new ETPComboBox(unitNames);
    majorUnitCombo.addActionListener(this);
    add(majorUnitCombo);
    majorAutoLabel = new ELabel("自动");
    minorCheck = new ECheckBox("次要", false, 'I', null, this);
    minorSpinner = new ESpinner(1, 1, LayoutMetrics.fieldWidth);
    minorSpinner.setLimit(1.0D, 32767.0D, true, false, 1.0D);
    minorSpinner.addChangeListener(this);
    minorSpinner.getEditor().addKeyListener(this);
    minorUnitCombo = new ETPComboBox(unitNames);
    minorUnitCombo.addActionListener(this);
    add(minorUnitCombo);
    minorAutoLabel = new ELabel("自动");
    crossLabel = new ELabel("纵坐标轴交叉");
    betweenDatesRadio = new ERadioButton(" 日期之间(W)", true, 'W');
    dateRadio = new ERadioButton(" 日期(E)", false, 'E');
    maxDateRadio = new ERadioButton(" 最大日期(M)", false, 'M');
    // The cross group's index order (0 = between dates, 1 = a given date, 2 = the maximum date) is
    // what selected, applyDateCross and loadValues switch on.
    crossGroup = new EButtonGroup(new ERadioButton[] { betweenDatesRadio, dateRadio, maxDateRadio }, null, this);
    crossDateField = new ETextField("", LayoutMetrics.fieldWidth);
    crossDateField.addKeyListener(this);
    crossDateField.addFocusListener(this);
    positionLabel = new ELabel("坐标轴位置");
    onTickRadio = new ERadioButton(" 在刻度线上(K)", true, 'K');
    betweenTicksRadio = new ERadioButton(" 刻度线之间(W)", false, 'W');
    // Index 0 is on the tick marks and 1 is between them; applyChange(0, index) maps 1 to
    // setBetweenTicks(true).
    positionGroup = new EButtonGroup(new ERadioButton[] { onTickRadio, betweenTicksRadio }, null, this);
    // Built with a null listener and wired separately below; actionPerformed then routes it to
    // applyChange(1).
    reverseOrderCheck = new ECheckBox("逆序日期(D)", false, 'D', null);
    reverseOrderCheck.addActionListener(this);
  }

  /**
   * Stacks the sections top to bottom, advancing topY by one row height per line. It saves the Y
   * of each movable row for relayout and ends by storing the total in panelHeight. It reads
   * settings to preselect the unit combos, so it only works after settings is assigned.
   */
  private void layoutControls() {
    int rowHeight = LayoutMetrics.labelHeight + LayoutMetrics.rowGap;
    int leftX = LayoutMetrics.leftMargin;
    int topY = 0;
    int spinnerWidth = LayoutMetrics.labelWidth;
    int labelX = leftX + LayoutMetrics.margin;
    topY += rowHeight;
    boundsLabel.added(this, labelX, topY);
    int checkX = labelX + LayoutMetrics.indent;
    topY += rowHeight;
    minFieldY = topY;
    minAutoCheck.added(this, checkX, topY);
    minField.added(this, checkX + spinnerWidth + LayoutMetrics.columnGap, topY);
    topY += rowHeight;
    maxFieldY = topY;
    maxAutoCheck.added(this, checkX, topY);
    maxField.added(this, checkX + spinnerWidth + LayoutMetrics.columnGap, topY);
    int unitArea = LayoutMetrics.leftMargin + LayoutMetrics.margin;
    topY += rowHeight;
    unitLabel.added(this, unitArea, topY);
    int unitX = unitArea + LayoutMetrics.indent;
    topY += rowHeight;
    majorY = topY;
    majorCheck.added(this, unitX, topY);
    majorSpinner.added(this, unitX + spinnerWidth + LayoutMetrics.columnGap, topY);
    EBeanUtilities.setBounds(majorUnitCombo, this, unitX + 2 * spinnerWidth + 2 * LayoutMetrics.columnGap, topY,
      LayoutMetrics.fieldWidth, SizeConstants.metric29);
    majorUnitCombo.setSelectedItem(settings.getMajorUnit());
    // The minor row sits an extra indent lower than the other rows.
    topY += rowHeight + LayoutMetrics.indent;
    minorY = topY;
    minorCheck.added(this, unitX, topY);
    minorSpinner.added(this, unitX + spinnerWidth + LayoutMetrics.columnGap, topY);
    EBeanUtilities.setBounds(minorUnitCombo, this, unitX + 2 * spinnerWidth + 2 * LayoutMetrics.columnGap, topY,
      LayoutMetrics.fieldWidth, SizeConstants.metric29);
    minorUnitCombo.setSelectedItem(settings.getMinorUnit());
    int crossArea = LayoutMetrics.leftMargin + LayoutMetrics.margin;
    topY += rowHeight;
    crossLabel.added(this, crossArea, topY);
    int crossX = crossArea + LayoutMetrics.indent;
    topY += rowHeight;
    crossY = topY;
    betweenDatesRadio.added(this, crossX, topY);
    // The three cross radios are spaced by radioSpacing rather than a full row, and the date field
    // is placed beside the middle one (dateRadio), which is the only choice that enables it.
    dateRadio.added(this, crossX, topY + LayoutMetrics.radioSpacing);
    maxDateRadio.added(this, crossX, topY + LayoutMetrics.radioSpacing * 2);
    crossDateField.added(this, crossX + spinnerWidth + LayoutMetrics.columnGap, topY + LayoutMetrics.radioSpacing);
    int posArea = LayoutMetrics.leftMargin + LayoutMetrics.margin;
    // Skips past the two extra radio offsets used by the cross section before starting the
    // position section.
    topY += rowHeight + LayoutMetrics.radioSpacing * 2;
    positionLabel.added(this, posArea, topY);
    int posX = posArea + LayoutMetrics.indent;
    topY += rowHeight;
    onTickRadio.added(this, posX, topY);
    betweenTicksRadio.added(this, posX, topY + LayoutMetrics.radioSpacing);
    int ctrlArea = LayoutMetrics.leftMargin + LayoutMetrics.margin;
    topY += rowHeight * 2;
    reverseOrderCheck.added(this, ctrlArea, topY);
    topY += reverseOrderCheck.getHeight();
    panelHeight = topY;
  }

  /**
   * Entry point for showing an axis: it stores the model, lays out the controls and loads their
   * values, in that order, because both steps read settings.
   */
  public void setSettings(AxisSettings axisSettings) {
    settings = axisSettings;

    layoutControls();
    loadValues();
  }

  /**
   * Copies the settings into the controls. An auto box that is ticked disables its field, spinner
   * or combo. Each date serial (minimum, maximum, cross date) is shown through the "yyyy-m-d"
   * pattern via NumberFormatter.
   */
  private void loadValues() {
    String dateFormat = "yyyy-m-d";
    CompositeFont fmtConfig = NumberFormatter.getDefaultFont();
    FillStyle fillStyle = SheetUtils.getSharedFormatState();

    minAutoCheck.setSelected(settings.isMinAuto());
    maxAutoCheck.setSelected(settings.isMaxAuto());
    majorCheck.setSelected(settings.isMajorAuto());
    minorCheck.setSelected(settings.isMinorAuto());
    reverseOrderCheck.setSelected(settings.isReverseOrder());
    minField.setEnabled(!minAutoCheck.isSelected());
    maxField.setEnabled(!maxAutoCheck.isSelected());
    majorSpinner.setEnabled(!majorCheck.isSelected());
    majorUnitCombo.setEnabled(!majorCheck.isSelected());
    minorSpinner.setEnabled(!minorCheck.isSelected());
    minorUnitCombo.setEnabled(!minorCheck.isSelected());
    crossDateField.setEnabled(dateRadio.isSelected());
    positionGroup.setSelectIndex(settings.isBetweenTicks() ? 1 : 0);

    FormatResult formatResult = NumberFormatter.formatNumber(
      11, settings.getMinimum(), dateFormat, fmtConfig, fillStyle, 5000, false);
    minField.setText(formatResult.getText());

    formatResult = NumberFormatter.formatNumber(
      11, settings.getMaximum(), dateFormat, fmtConfig, fillStyle, 5000, false);
    maxField.setText(formatResult.getText());
    majorSpinner.setValue(settings.getMajorValue());
    minorSpinner.setValue(settings.getMinorValue());

    formatResult = NumberFormatter.formatNumber(
      11, settings.getCrossDate(), dateFormat, fmtConfig, fillStyle, 5000, false);
    crossDateField.setText(formatResult.getText());

    // The cross choice is picked with this precedence: the maximum date first, then automatic
    // crossing, otherwise a specific date, which is the only case that enables the date field.
    if (settings.isCrossAtMaxDate()) {
      crossGroup.setSelectIndex(2);
      crossDateField.setEnabled(false);
    } else if ((settings.isAutoCross()) && (!settings.isCrossAtMaxDate())) {
      crossGroup.setSelectIndex(0);
      crossDateField.setEnabled(false);
    } else {
      crossGroup.setSelectIndex(1);
      crossDateField.setEnabled(true);
    }
  }

  /**
   * Resizes to the given width at the stored panel height and realigns the fields, spinners and
   * combos horizontally on their recorded rows. If DPIAdjust returned its argument unchanged, a
   * width of 400 would give maxReach 354, so minField would end at x = 354. A width of 344 or less
   * would use the fixed x positions 213, 237 and 151.
   */
  public void relayout(int width) {
    setSize(width, getPanelHeight());
    int maxReach = getWidth() - UIConstants.DPIAdjust(46);

    // Narrow panels use fixed positions, wider ones align controls to the right edge
    int fieldX = getWidth() <= UIConstants.DPIAdjust(344) ? UIConstants.DPIAdjust(213)
      : maxReach - minField.getWidth();
    EBeanUtilities.setBounds(minField, this, fieldX, minFieldY, minField.getWidth(), minField.getHeight());
    EBeanUtilities.setBounds(maxField, this, fieldX, maxFieldY, maxField.getWidth(), maxField.getHeight());
    int comboX = getWidth() <= UIConstants.DPIAdjust(344) ? UIConstants.DPIAdjust(237)
      : maxReach - majorUnitCombo.getWidth();
    EBeanUtilities.setBounds(majorUnitCombo, this, comboX, majorY, SizeConstants.controlWidth, majorUnitCombo.getHeight());
    // In wide mode the spinner's position depends on the combo's x, so the combo must be placed
    // first.
    int spinnerX = getWidth() <= UIConstants.DPIAdjust(344) ? UIConstants.DPIAdjust(151)
      : majorUnitCombo.getX() - majorSpinner.getWidth() - LayoutMetrics.leftMargin;
    EBeanUtilities.setBounds(majorSpinner, this, spinnerX, majorY, SizeConstants.controlWidth, majorSpinner.getHeight());
    EBeanUtilities.setBounds(minorUnitCombo, this, comboX, minorY, SizeConstants.controlWidth, minorUnitCombo.getHeight());
    EBeanUtilities.setBounds(minorSpinner, this, spinnerX, minorY, SizeConstants.controlWidth, minorSpinner.getHeight());
    int crossFieldX = getWidth() <= UIConstants.DPIAdjust(344) ? UIConstants.DPIAdjust(213)
      : maxReach - crossDateField.getWidth();
    EBeanUtilities.setBounds(crossDateField, this, crossFieldX, crossY + LayoutMetrics.radioSpacing,
      crossDateField.getWidth(), crossDateField.getHeight());
  }

  public int getPanelHeight()
  {
    return panelHeight;
  }

  /**
   * Reacts to radio changes. For the cross group, indexes 0 and 1 go through applyChange(4) and so
   * through applyDateCross; index 0 there makes a nested applyChange(3) call, which has its own
   * undo action and commit. Index 2 goes through applyChange(2).
   */
  public void selected(EButtonGroup group, int index) {
    if (group == crossGroup)
      if (index == 0) {
        crossDateField.setEnabled(false);
        applyChange(4, -1);
      } else if (index == 1) {
        crossDateField.setEnabled(true);
        applyChange(4, -1);
      } else if (index == 2) {
        crossDateField.setEnabled(false);
        applyChange(2, -1);
      }
    if (group == positionGroup)
      applyChange(0, index);
  }

  /**
   * Applies the current cross choice. On "between dates" it delegates to applyChange(3). On "date"
   * it parses the field the same way validateAndApply parses the bounds, rejects serials outside 1
   * through 2958465, snaps the date to its unit start, and clears the other two cross modes. Index
   * 2 is not handled here.
   */
  private void applyDateCross()
  {
    int baseUnit = settings.getBaseUnit();
    int crossSelection = crossGroup.getSelectIndex();

    if (crossSelection == 0) {
      applyChange(3, -1);
    } else if (crossSelection == 1) {
      String textValue = crossDateField.getText();
      double parsedValue = AppContext2.findContext(parentPanel).getValueParser().parseValue(textValue);
      int dateSerial;
      // The value parser is tried first, and its result is truncated to an int. Only when it
      // yields NaN is the raw text parsed as a plain integer.
      if (!Double.isNaN(parsedValue))
        dateSerial = (int)parsedValue;
      else {
        try {
          dateSerial = Integer.parseInt(textValue);
        } catch (NumberFormatException e) {
          crossDateField.requestFocus();
          MessageBox.show("w11080");
          // On rejection the field is reset to the stored serial as a plain number, not to the
          // yyyy-m-d text that loadValues shows.
          crossDateField.setText(String.valueOf(settings.getCrossDate()));
          return;
        }
      }

      if (!isValidDateSerial(dateSerial)) {
        crossDateField.requestFocus();
        MessageBox.show("w11080");
        crossDateField.setText(String.valueOf(settings.getCrossDate()));
        return;
      }

      // For a base unit of 1 the date is moved to day 1 of its month (Calendar field 5 is
      // DAY_OF_MONTH). For a base unit of 2 it is moved to day 1 of its year (field 6 is
      // DAY_OF_YEAR). The result is then rebuilt as a serial from year, month + 1 and day.
      if (baseUnit == 1) {
        Calendar cal = ChartColors.getCalendar();
        ChartColors.setCalendarDate(dateSerial, baseUnit);
        cal.set(5, 1);
        dateSerial = (int)ChartColors.toSerialDate(
          cal.get(1), cal.get(2) + 1, cal.get(5));
      } else if (baseUnit == 2) {
        Calendar cal = ChartColors.getCalendar();
        ChartColors.setCalendarDate(dateSerial, baseUnit);
        cal.set(6, 1);
        dateSerial = (int)ChartColors.toSerialDate(
          cal.get(1), cal.get(2) + 1, cal.get(5));
      }

      settings.setCrossAtMaxDate(false);
      settings.setAutoCross(false);
      settings.setCrossDate(dateSerial);
    }
  }

  /**
   * Central commit path. analysisType picks which settings are written: 0 tick position, 1 reverse
   * order, 2 maximum-date crossing, 3 automatic crossing, 4 cross date, 5 bounds and units plus
   * the cross date. The undo action is created before the settings change. The edit is committed
   * only if settings.isModified(), through one of three paths chosen by the chart's context, and
   * is then followed by a repaint, the document's modified flag and view refreshes. Nothing
   * happens when no chart view is found.
   */
  private void applyChange(int analysisType, int value)
  {
    ChartControl chartControl = ChartAccess.getChartViewWith(workbook, false, true);
    if (chartControl != null) {
      SpreadsheetView gvContext = chartControl.document.getBinder().getActiveSheet();
      // Returns without changes when the active sheet has a shape selected and bit 0x2000 of its
      // protection flags is clear.
      if ((gvContext != null) && (gvContext.getActiveSheet() != null) && (gvContext.getActiveSheet().isShapeSelected()) && 
        ((gvContext.getActiveSheet().getProtectionFlags() & 0x2000) == 0)) {
        return;
      }

      // Created before any setter runs, so that it can record the state from before the edit.
      ChartEditAction undoAction = ChartActions.createEditAction(chartControl, false, new int[] { chartControl.chartIndex });
      if (analysisType == 0)
        settings.setBetweenTicks(value == 1);
      else if (analysisType == 1)
        settings.setReverseOrder(reverseOrderCheck.isSelected());
      else if (analysisType == 2) {
        settings.setCrossAtMaxDate(maxDateRadio.isSelected());
      }
      else if (analysisType == 3) {
        settings.setAutoCross(true);
        settings.setCrossAtMaxDate(false);
      } else if (analysisType == 4) {
        applyDateCross();
      }
      else if (analysisType == 5) {
        validateAndApply();
        if (crossGroup.getSelectIndex() == 1)
          applyDateCross();
      }
      if (settings.isModified()) {
        if (ChartUtils.isChartSelectionKind()) {
          ChartHelper.commitChartEdit(chartControl.getSurface(), chartControl.getOwnerObject(), undoAction, "更改坐标轴");
        } else if (chartControl.isDrawingLayer()) {
          SheetFormulaUtil.applyFormula(chartControl.getSurface(), undoAction, "更改坐标轴", 
            gvContext.getPath(), gvContext.getSelectedIndices(), true, true, true);
        } else {
          chartControl.getSurface().getShapeMediator().fireUndoableEditUpdate(undoAction, "更改坐标轴");
        }

        chartControl.repaint();
        CommonKit.setModified(chartControl.document, chartControl.chartIndex, true);
        chartControl.document.getBinder().refreshView();
        host.refresh();
      }
    }
  }

  /**
   * Routes control actions. Ticking or unticking an auto box first toggles its inputs to match
   * (ticked means automatic, so the inputs are disabled) and then commits through applyChange(5).
   * Changes to the unit combos also commit.
   */
  public void actionPerformed(ActionEvent event)
  {
    if (event == null) {
      return;
    }
    Object obj = event.getSource();

    if (obj == reverseOrderCheck) {
      applyChange(1, -1);
    }

    if (obj == minAutoCheck) {
      minField.setEnabled(!minAutoCheck.isSelected());
      applyChange(5, -1);
    } else if (obj == maxAutoCheck) {
      maxField.setEnabled(!maxAutoCheck.isSelected());
      applyChange(5, -1);
    } else if (obj == majorCheck) {
      majorSpinner.setEnabled(!majorCheck.isSelected());
      majorUnitCombo.setEnabled(!majorCheck.isSelected());
      applyChange(5, -1);
    } else if (obj == minorCheck) {
      minorSpinner.setEnabled(!minorCheck.isSelected());
      minorUnitCombo.setEnabled(!minorCheck.isSelected());
      applyChange(5, -1);
    } else if (obj == majorUnitCombo) {
      applyChange(5, -1);
    } else if (obj == minorUnitCombo)
      applyChange(5, -1);
  }

  public void keyPressed(KeyEvent event)
  {
    if ((!event.isActionKey()) && 
      (event.getKeyCode() != 18) && 
      (event.getKeyCode() != 17) && 
      (event.getKeyCode() != 16) && 
      (event.getKeyCode() != 10) && (
      (event.getKeyCode() == 78) || 
      (event.getKeyCode() == 88) || 
      (event.getKeyCode() == 65) || 
      (event.getKeyCode() == 85) || 
      (event.getKeyCode() == 73) || 
      (event.getKeyCode() == 67)))
      hotkeyPressed = true;
    else
      hotkeyPressed = false;
  }

  /**
   * Fallback for a listed key that keyTyped did not handle. It unticks the auto box of the field
   * that produced the key, or selects the date radio for the cross field. It always clears
   * keyHandled afterwards, ready for the next key.
   */
  public void keyReleased(KeyEvent event)
  {
    if ((!keyHandled) && 
      (!event.isActionKey()) && 
      (event.getKeyCode() != 18) && 
      (event.getKeyCode() != 17) && 
      (event.getKeyCode() != 16) && 
      (event.getKeyCode() != 10) && (
      (event.getKeyCode() == 78) || 
      (event.getKeyCode() == 88) || 
      (event.getKeyCode() == 65) || 
      (event.getKeyCode() == 85) || 
      (event.getKeyCode() == 73) || 
      (event.getKeyCode() == 67))) {
      Object obj = event.getSource();
      if (obj == minField) {
        minAutoCheck.setSelected(false);
      } else if (obj == maxField) {
        maxAutoCheck.setSelected(false);
      } else if (obj == majorSpinner.getEditor()) {
        majorCheck.setSelected(false);
      } else if (obj == minorSpinner.getEditor()) {
        minorCheck.setSelected(false);
      } else if (obj == crossDateField) {
        dateRadio.setSelected(true);
      }

    }

    keyHandled = false;
  }

  /**
   * When the preceding keyPressed saw a listed key, this unticks the matching auto box and marks
   * the key as handled for keyReleased. Pressing Enter in any of the three date text fields
   * commits through applyChange(5).
   */
  public void keyTyped(KeyEvent event) {
    if (event == null) {
      return;
    }
    Object obj = event.getSource();

    if (hotkeyPressed) {
      if (obj == minField) {
        minAutoCheck.setSelected(false);
        keyHandled = true;
      } else if (obj == maxField) {
        maxAutoCheck.setSelected(false);
        keyHandled = true;
      } else if (obj == majorSpinner.getEditor()) {
        majorCheck.setSelected(false);
        keyHandled = true;
      } else if (obj == minorSpinner.getEditor()) {
        minorCheck.setSelected(false);
        keyHandled = true;
      } else if (obj == crossDateField) {
        dateRadio.setSelected(true);
        keyHandled = true;
      }
    }
    if (((obj == minField) || (obj == maxField) || (obj == crossDateField)) && 
      (event.getKeyChar() == '\n'))
      applyChange(5, -1);
  }

  /**
   * Moving a spinner unticks its auto box. A commit through applyChange(5) follows for any change
   * event, whatever its source.
   */
  public void stateChanged(ChangeEvent event)
  {
    if (event == null) {
      return;
    }
    Object obj = event.getSource();
    if (obj == majorSpinner) {
      majorCheck.setSelected(false);
    } else if (obj == minorSpinner) {
      minorCheck.setSelected(false);
    }
    applyChange(5, -1);
  }

  public void focusGained(FocusEvent event) {
  }

  /**
   * Leaving a date text field commits through applyChange(5), but only while the parent panel is
   * showing, so hiding the pane does not trigger a commit.
   */
  public void focusLost(FocusEvent event) {
    if (event == null) {
      return;
    }
    if (!parentPanel.isShowing()) {
      return;
    }

    applyChange(5, -1);
  }

  /**
   * Validates every manual value before writing any of them, so a failed check leaves the settings
   * unchanged and returns false. Checks run in this order: parse each manual date or spinner value
   * and check its range; the maximum must not be below the minimum; a manual unit must not be
   * finer than the base unit; the minor unit must not exceed the major unit, and with equal units
   * the minor value must not exceed the major value. Only then are the maximum, minimum, major and
   * minor values written.
   */
  protected boolean validateAndApply()
  {
    boolean minAutoSelected = minAutoCheck.isSelected();
    // Each local value starts from the stored setting, so an automatic bound still has a value for
    // the later comparisons.
    int minValue = settings.getMinimum();

    if (!minAutoSelected) {
      String textValue = minField.getText();
      double parsedValue = AppContext2.findContext(parentPanel).getValueParser().parseValue(textValue);
      int dateSerial;
      if (!Double.isNaN(parsedValue))
        dateSerial = (int)parsedValue;
      else {
        try {
          dateSerial = Integer.parseInt(textValue);
        } catch (NumberFormatException e) {
          minField.requestFocus();
          MessageBox.show("w11080");
          minField.setText(String.valueOf(settings.getMinimum()));
          return false;
        }
      }
      if (!isValidDateSerial(dateSerial)) {
        minField.requestFocus();
        MessageBox.show("w11080");
        minField.setText(String.valueOf(settings.getMinimum()));
        return false;
      }
      minValue = dateSerial;
    }

    boolean maxAutoSelected = maxAutoCheck.isSelected();
    int maxValue = settings.getMaximum();

    if (!maxAutoSelected) {
      String textValue = maxField.getText();
      double parsedValue = AppContext2.findContext(parentPanel).getValueParser().parseValue(textValue);
      int dateSerial;
      if (!Double.isNaN(parsedValue))
        dateSerial = (int)parsedValue;
      else {
        try {
          dateSerial = Integer.parseInt(textValue);
        } catch (NumberFormatException e) {
          maxField.requestFocus();
          MessageBox.show("w11080");
          maxField.setText(String.valueOf(settings.getMaximum()));
          return false;
        }
      }
      if (!isValidDateSerial(dateSerial)) {
        maxField.requestFocus();
        MessageBox.show("w11080");
        maxField.setText(String.valueOf(settings.getMaximum()));
        return false;
      }
      maxValue = dateSerial;
    }

    int baseUnit = settings.getBaseUnit();

    // Compared only when both bounds are manual. For example, a minimum of 45000 and a maximum of
    // 44000 are rejected, and the maximum field is reset.
    if ((!maxAutoSelected) && (!minAutoSelected) && (maxValue < minValue)) {
      maxField.requestFocus();
      MessageBox.show("w11086");
      maxField.setText(String.valueOf(settings.getMaximum()));
      return false;
    }

    boolean majorAutoSelected = majorCheck.isSelected();
    int majorUnitIndex = majorUnitCombo.getIndex(majorUnitCombo.getSelectedItem());
    int majorValue = settings.getMajorValue();

    if (!majorAutoSelected) {
      String textValue = majorSpinner.getEditor().getText();
      double parsedValue = AppContext2.findContext(parentPanel).getValueParser().parseValue(textValue);
      int dateSerial;
      if (!Double.isNaN(parsedValue))
        dateSerial = (int)parsedValue;
      else {
        try {
          dateSerial = Integer.parseInt(textValue);
        } catch (NumberFormatException e) {
          majorSpinner.getEditor().requestFocus();
          MessageBox.show("w11080");
          majorSpinner.getEditor().setText(String.valueOf(settings.getMajorValue()));
          return false;
        }
      }
      if (!isValidDateSerial(dateSerial)) {
        majorSpinner.getEditor().requestFocus();
        MessageBox.show("w11080");
        majorSpinner.getEditor().setText(String.valueOf(settings.getMajorValue()));
        return false;
      }
      majorValue = dateSerial;
    }

    boolean minorAutoSelected = minorCheck.isSelected();
    int minorUnitIndex = minorUnitCombo.getIndex(minorUnitCombo.getSelectedItem());
    int minorValue = settings.getMinorValue();

    if (!minorAutoSelected) {
      String textValue = minorSpinner.getEditor().getText();
      double parsedValue = AppContext2.findContext(parentPanel).getValueParser().parseValue(textValue);
      int dateSerial;
      if (!Double.isNaN(parsedValue))
        dateSerial = (int)parsedValue;
      else {
        try {
          dateSerial = Integer.parseInt(textValue);
        } catch (NumberFormatException e) {
          minorSpinner.getEditor().requestFocus();
          MessageBox.show("w11080");
          minorSpinner.getEditor().setText(String.valueOf(settings.getMinorValue()));
          return false;
        }
      }
      if (!isValidDateSerial(dateSerial)) {
        minorSpinner.requestFocus();
        MessageBox.show("w11080");
        minorSpinner.getEditor().setText(String.valueOf(settings.getMinorValue()));
        return false;
      }
      minorValue = dateSerial;
    }

    // A unit index below the base unit is rejected. For example, with a base unit of 1 and a major
    // unit index of 0 (the first combo entry), 1 > 0, so the entry is refused.
    if ((!majorAutoSelected) && (baseUnit > majorUnitIndex)) {
      MessageBox.show("w11079");
      return false;
    }
    if ((!minorAutoSelected) && (baseUnit > minorUnitIndex)) {
      MessageBox.show("w11079");
      return false;
    }
    if ((!majorAutoSelected) && (!minorAutoSelected)) {
      if (minorUnitIndex > majorUnitIndex) {
        minorUnitCombo.setSelectedItem(majorUnitIndex);
        MessageBox.show("w10239");
        return false;
      }
      // With equal units and a minor value above the major value, the minor spinner is reset to
      // the major value and the write is abandoned. For example, major 2 and minor 5 in the same
      // unit leave the minor spinner at 2.
      if ((minorUnitIndex == majorUnitIndex) && (minorValue > majorValue)) {
        minorSpinner.setValue(majorValue);
        return false;
      }
    }

    // The maximum and minimum are snapped to the start of the month or year for base units 1 and
    // 2, in the same way as applyDateCross does, before they are stored.
    settings.setMaxAuto(maxAutoSelected);
    if (!maxAutoSelected) {
      if (baseUnit == 1) {
        Calendar cal = ChartColors.getCalendar();
        ChartColors.setCalendarDate(maxValue, baseUnit);
        cal.set(5, 1);
        maxValue = (int)ChartColors.toSerialDate(cal.get(1), cal.get(2) + 1, cal.get(5));
      } else if (baseUnit == 2) {
        Calendar cal = ChartColors.getCalendar();
        ChartColors.setCalendarDate(maxValue, baseUnit);
        cal.set(6, 1);
        maxValue = (int)ChartColors.toSerialDate(cal.get(1), cal.get(2) + 1, cal.get(5));
      }
      settings.setMaximum(maxValue);
    }
    settings.setMinAuto(minAutoSelected);
    if (!minAutoSelected) {
      if (baseUnit == 1) {
        Calendar cal = ChartColors.getCalendar();
        ChartColors.setCalendarDate(minValue, baseUnit);
        cal.set(5, 1);
        minValue = (int)ChartColors.toSerialDate(cal.get(1), cal.get(2) + 1, cal.get(5));
      } else if (baseUnit == 2) {
        Calendar cal = ChartColors.getCalendar();
        ChartColors.setCalendarDate(minValue, baseUnit);
        cal.set(6, 1);
        minValue = (int)ChartColors.toSerialDate(cal.get(1), cal.get(2) + 1, cal.get(5));
      }
      settings.setMinimum(minValue);
    }

    // The unit index and value are stored only for a manual unit; an automatic unit keeps its old
    // stored numbers.
    settings.setMajorAuto(majorAutoSelected);
    if (!majorAutoSelected) {
      settings.setMajorUnit(majorUnitIndex);
      settings.setMajorValue(majorValue);
    }
    settings.setMinorAuto(minorAutoSelected);
    if (!minorAutoSelected) {
      settings.setMinorUnit(minorUnitIndex);
      settings.setMinorValue(minorValue);
    }

    return true;
  }

  /**
   * Accepts serials from 1 through 2958465 inclusive. Zero, negative values and anything larger
   * fail.
   */
  private boolean isValidDateSerial(int serial) {
    if ((serial <= 0) || (serial > 2958465)) {
      return false;
    }
    return true;
  }

  /**
   * Detaches this panel from the controls it listens to and drops their references. After this
   * call the panel must not be laid out or receive events, since the handlers dereference these
   * fields.
   */
  public void releaseComponents()
  {
    minAutoCheck.removeActionListener(this);
    minField.removeKeyListener(this);
    maxAutoCheck.removeActionListener(this);
    maxField.removeKeyListener(this);
    majorCheck.removeActionListener(this);
    majorSpinner.getEditor().removeKeyListener(this);
    majorSpinner.removeChangeListener(this);
    majorUnitCombo.removeActionListener(this);
    minorCheck.removeActionListener(this);
    minorSpinner.getEditor().removeKeyListener(this);
    minorSpinner.removeChangeListener(this);
    minorUnitCombo.removeActionListener(this);
    crossGroup.removeEButtonGroupListener(this);
    positionGroup.removeEButtonGroupListener(this);
    crossDateField.removeKeyListener(this);

    minAutoCheck = null;
    minField = null;
    maxAutoCheck = null;
    maxField = null;
    majorCheck = null;
    majorSpinner = null;
    majorUnitCombo = null;
    minorCheck = null;
    minorSpinner = null;
    minorUnitCombo = null;
    crossGroup = null;
    positionGroup = null;
    crossDateField = null;
    reverseOrderCheck = null;
  }

  /**
   * The ITaskPanel methods below return null or 0, or do nothing; the panel is sized through
   * relayout and getPanelHeight instead.
   */
  public JComponent getComponent()
  {
    return null;
  }

  public int getMinHeight(int width) {
    return 0;
  }

  public Object checkInfo(int type, Object info) {
    return null;
  }

  public void willBeRemoved() {
  }

  public void hasBeenAdded() {
  }
}
