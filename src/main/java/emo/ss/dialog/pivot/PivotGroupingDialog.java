/*
 * Builds and runs the modal dialog for grouping a pivot field into numeric ranges or date units.
 * On opening, it reads the bounds and step from the field's saved grouping stats if there are any.
 * Otherwise it scans the field's values for the minimum and maximum and derives a step. The start
 * and end check boxes and their text fields stay linked both ways through itemStateChanged and
 * textChanged, with suppressItemEvent guarding programmatic writes. OK validates the inputs in a
 * fixed order and then hands the range to PivotGrouping, calling applyGroupingAt for plain numbers
 * or applyDateGrouping when date units are selected.
 */
package emo.ss.dialog.pivot;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.numfmt.DoubleUtil;
import app.numfmt.NumberFormatter;
import sheet.formula.text.FormulaUtil;
import app.pivot.style2.PivotGrouping;
import app.pivot.FormulaEvaluator;
import app.filter.rule.CellAnchor;
import app.sheet.filter.PivotTable;
import sheet.cell.Expression;
import sheet.cell.NumericStats;
import app.sheet.pivot.table.cell.PivotItem;
import app.sheet.filter2.FilterColumn;
import app.format2.IntList;
import game.commonkit.SheetUtils;
import game.commonkit.TextMeasure;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.interfaces.spreadsheet.CellInfo;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.MessageBox;
import ui.LayoutMetrics;
import ui.layout.LayoutMetrics2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PivotGroupingDialog extends EDialog implements ActionListener, ListSelectionListener, TextEventListener, ItemListener
{
  /**
   * Layout state returned by init is kept in this static field and passed back on the next
   * construction, so all instances of the dialog share it.
   */
  private static int layoutState = 0;
  private boolean dateMode;
  
  /**
   * The check boxes mark a bound as automatic; stepField exists only outside date mode, and
   * stepList and daysSpinner only inside it. suppressItemEvent is true while the dialog writes a
   * bound field itself. MAX_DAYS equals the 32767 upper limit that actionPerformed applies to the
   * spinner.
   */
  private ECheckBox startCheckBox, endCheckBox; private ETextField startField, endField; private ETextField stepField; private ESpinner daysSpinner; private EList stepList; private CellInfo sheetContext; private FilterColumn groupingField; private SheetModel2 application; private boolean suppressItemEvent; public static final int MAX_DAYS = 32767;
  
  public PivotGroupingDialog(Frame owner, SheetModel2 application, CellInfo sheetContext, FilterColumn groupingField, boolean dateMode)
  {
    super(owner, true);
    this.sheetContext = sheetContext;
    this.groupingField = groupingField;
    this.application = application;
    super.setTitle("分组");
    this.dateMode = dateMode;
    createButtons();
    // init must run after createButtons and before any control is added, because the controls are
    // added to super.panel.
    layoutState = super.init(layoutState, LayoutMetrics2.GROUP_DIALOG_WIDTH, dateMode ? LayoutMetrics2.GROUP_DATE_DIALOG_HEIGHT : LayoutMetrics2.GROUP_DIALOG_HEIGHT);
    addAutoGroupControls();
    layoutButtons();
  }
  
  private void addAutoGroupControls() {
    new ETitle("自动", LayoutMetrics2.GROUP_DIALOG_WIDTH).added(super.panel, 0, 0);
    // The pivot settings' cell anchor supplies both the source values for the scan and the pivot
    // table whose fields give the saved date units.
    CellAnchor lv = ((FormulaEvaluator)this.sheetContext).getPivotSettings().getCellAnchor();
    PivotTable pt = lv.getPivotTable();
    int col = this.groupingField.findIndex();
    Expression exp = this.groupingField.getLink();
    
    // computeStart and computeEnd become the initial check box states, meaning the bound is
    // automatic.
    boolean computeStart; boolean computeEnd; double start = 0.0D; double end = 0.0D; double step = 0.0D;
    // movePrev is only a temporary holder for each field's date unit in the loop below.
    int movePrev; int[] units = null;
    
    if (exp.getGroupInfo() == null) {
      double[] range = null;
      int rowCount = lv.getRowCount(col);
      // A non-numeric first source value seeds both bounds with 0.
      double value = (lv.getSourceValue(col, 0) instanceof Number) ? ((Number)lv.getSourceValue(col, 0)).doubleValue() : 0.0D;
      
      end = value;start = value;
      // Items from index 1 are compared against the seed; non-numeric items are skipped. For
      // example, items 5, "x" and 2 after a seed of 3 give start 2 and end 5.
      for (int i = 1; i < rowCount; i++) {
        Object item = ((PivotItem)exp.getItems().get(i)).getValue();
        if ((item instanceof Number)) {
          double v = ((Number)item).doubleValue();
          if (v > end)
            end = v;
          if (v < start) {
            start = v;
          }
        }
      }
      
      // The scanned minimum and maximum are stored on the link, where itemStateChanged later reads
      // them back after updateRange.
      this.groupingField.getLink().minValue = start;
      this.groupingField.getLink().maxValue = end;
      if (range == null) {
        computeStart = true;
        computeEnd = true;
        if (this.dateMode) {
          step = 1.0D;
        }
        else if (end == start) {
          end += 1.0D;
          step = 0.1D;
        }
        else {
          // The step is the power of ten at or below a third of the span. For start 0 and end 250,
          // 250/3 is 83.3, log10 gives 1.92, floor gives 1, so step is 10.
          step = Math.pow(10.0D, Math.floor(Math.log10(end / 3.0D - start / 3.0D)));
        }
      }
      else {
        computeStart = start == range[0];
        computeEnd = end == range[1];
        start = range[0];
        end = range[1];
        step = range[2];
        if (this.dateMode) {
          if (step == -1.0D) {
            step = 1.0D;
          }
          units = this.groupingField.getLink().getDateUnits();
        }
      }
    }
    else {
      NumericStats stats = exp.getGroupInfo().getNumericStats();
      computeStart = stats.isAutoStart();
      computeEnd = stats.isAutoEnd();
      start = stats.getStart();
      end = stats.getEnd();
      step = stats.getInterval();
      if (this.dateMode) {
        // A saved interval of -1 is shown as a one-day step in the spinner.
        if (step == -1.0D) {
          step = 1.0D;
        }
        IntList list = new IntList();
        
        // Date units are gathered from every pivot field with numeric stats, skipping a unit of
        // -1, and become the preselected list entries.
        for (int i = 0; i < pt.getFields().size(); i++) {
          Expression f = pt.getField(i);
          if ((f.getGroupInfo() != null) && (f.getGroupInfo().getNumericStats() != null)) {
            movePrev = f.getGroupInfo().getNumericStats().getDateUnit();
            if (movePrev != -1) {
              list.add(movePrev);
            }
          }
        }
        units = list.toArray();
      }
    }
    
    boolean isEmpty = this.groupingField.getLink().getDataType() == 5;
    
    this.startCheckBox = new ECheckBox("起始于(S):", computeStart, 'S', this);this.startCheckBox.added(super.panel, 0, LayoutMetrics.TITLE_HEIGHT);
    this.endCheckBox = new ECheckBox("终止于(E):", computeEnd, 'E', this);
    this.endCheckBox.added(super.panel, 0, this.startCheckBox.getY() + LayoutMetrics.CHECKBOX_ROW_HEIGHT + LayoutMetrics.VERTICAL_GAP);
    // Both text fields start 4 pixels right of the wider check box so they line up in one column.
    int labelWidth = Math.max(this.startCheckBox.getWidth(), this.endCheckBox.getWidth()) + 4;
    // When the link's data type is 5, both fields start empty instead of showing the computed
    // bounds.
    this.startField = new ETextField(isEmpty ? null : formatValue(start, this.dateMode), LayoutMetrics2.GROUP_FIELD_WIDTH);
    this.startField.added(super.panel, labelWidth, this.startCheckBox.getY(), null, 0, this);
    this.startField.setPrefix("起始于(S):");
    // Listening to each field's text model lets textChanged clear the matching automatic check box
    // when the user edits a bound.
    this.startField.getTextModel().addTextEventListener(this);
    this.endField = new ETextField(isEmpty ? null : formatValue(end, this.dateMode), LayoutMetrics2.GROUP_FIELD_WIDTH);
    this.endField.added(super.panel, labelWidth, this.endCheckBox.getY(), null, 0, this);
    this.endField.setPrefix("终止于(E):");
    this.endField.getTextModel().addTextEventListener(this);
    int stepLabelWidth = TextMeasure.textWidth("步长(B):") + LayoutMetrics.HORIZONTAL_GAP;
    
    if (this.dateMode) {
      this.stepList = new EList(new String[] {"秒", "分", "小时", "日", "月", "季度", "年" }, LayoutMetrics2.GROUP_DIALOG_WIDTH, LayoutMetrics2.GROUP_LIST_HEIGHT, false);
      this.stepList.added(super.panel, 0, this.endCheckBox.getY() + LayoutMetrics.LABEL_ROW_HEIGHT + LayoutMetrics.VERTICAL_GAP, new ELabel("步长(B):", 'B'), -1, null);
      new ETitle("", LayoutMetrics2.GROUP_DIALOG_WIDTH).added(super.panel, stepLabelWidth, this.endCheckBox.getY() + LayoutMetrics.LABEL_ROW_HEIGHT + LayoutMetrics.VERTICAL_GAP);
      int daysLabelWidth = TextMeasure.textWidth("天数(N):") + LayoutMetrics.HORIZONTAL_GAP;
      this.daysSpinner = new ESpinner(1, 1, LayoutMetrics2.GROUP_SPINNER_WIDTH);
      this.daysSpinner.added(super.panel, LayoutMetrics2.GROUP_DIALOG_WIDTH - LayoutMetrics2.GROUP_SPINNER_WIDTH - daysLabelWidth, this.endCheckBox.getY() + (LayoutMetrics.LABEL_ROW_HEIGHT + LayoutMetrics.VERTICAL_GAP) * 2 + LayoutMetrics2.GROUP_LIST_HEIGHT, new ELabel("天数(N):", 'N'), daysLabelWidth, this);
      this.daysSpinner.setLimit(1.0D, Double.MAX_VALUE, true, false, 1.0D);
      this.stepList.setSelectionMode(2);
      this.stepList.setAutoControl(true);
      this.daysSpinner.setValue(step);
      // With no saved units the list preselects index 4 ("月") and the spinner is disabled.
      if (units == null) {
        this.stepList.setSelectedIndex(4);
        this.daysSpinner.setEnabled(false);
      } else {
        this.stepList.setSelectedIndices(units);
        // The day count applies only when the selection is exactly the single entry at index 3
        // ("日"); valueChanged applies the same rule later.
        if ((units.length == 1) && (units[0] == 3)) {
          this.daysSpinner.setEnabled(true);
        } else {
          this.daysSpinner.setEnabled(false);
        }
      }
      
      // The selection listener is added after the initial selection is set.
      this.stepList.addListSelectionListener(this);
    } else {
      this.stepField = new ETextField(formatValue(step, false), LayoutMetrics2.GROUP_FIELD_WIDTH);
      this.stepField.added(super.panel, labelWidth - stepLabelWidth, this.endCheckBox.getY() + LayoutMetrics.CHECKBOX_ROW_HEIGHT + LayoutMetrics.VERTICAL_GAP, new ELabel("步长(B):", 'B'), stepLabelWidth, this);
    }
    
    // Item listeners are added last, so setting the initial check box states here fires no range
    // refresh.
    this.startCheckBox.addItemListener(this);
    this.endCheckBox.addItemListener(this);
  }
  
  private void createButtons() {
    super.cancel = new EButton("取消");
    super.ok = new EButton("确定");
  }
  
  private void layoutButtons() {
    super.cancel.added(super.panel, LayoutMetrics2.GROUP_DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH, (dateMode ? LayoutMetrics2.GROUP_DATE_DIALOG_HEIGHT : LayoutMetrics2.GROUP_DIALOG_HEIGHT) - LayoutMetrics.BUTTON_BOTTOM, this);
    super.ok.added(super.panel, LayoutMetrics2.GROUP_DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH * 2 - LayoutMetrics.BUTTON_GAP, super.cancel.getY(), this);
    // Focus goes to the start field once every control exists.
    this.startField.grabFocus();
    super.ok.addActionListener(this);
  }
  
  /**
   * Returns the text shown for a bound or step. In date mode, values below 0 or above
   * 2958465.999999 drop to plain number text. Whole values use a date pattern or integer text.
   * Values above 2 use a date-time pattern or Double.toString. Smaller fractions use a time-only
   * pattern or DoubleUtil plain text. For example, 12.5 outside date mode returns "12.5", and 0.25
   * returns DoubleUtil's plain form.
   */
  private String formatValue(double value, boolean dateMode) { if (dateMode) {
      if ((value < 0.0D) || (value > 2958465.999999D))
      {
        dateMode = false;
      }
    }
    if (value == (int)value) {
      if (dateMode) {
        return NumberFormatter.format(1, value, 11, "yyyy-mm-dd", NumberFormatter.defaultSettings(), 500, this.application.getBinder().getEnvironment().getFormatSettings().getLocale(this.application.getBinder().getLocaleId())).getText();
      }
      
      return Integer.toString((int)value);
    }
    if (value > 2.0D) {
      if (dateMode) {
        return NumberFormatter.format(0, value, 11, "yyyy-mm-dd hh:mm:ss", NumberFormatter.defaultSettings(), 500, this.application.getBinder().getEnvironment().getFormatSettings().getLocale(this.application.getBinder().getLocaleId())).getText();
      }
      
      return Double.toString(value);
    }
    if (dateMode) {
      return NumberFormatter.format(0, value, 11, "hh:mm:ss", NumberFormatter.defaultSettings(), 500, this.application.getBinder().getEnvironment().getFormatSettings().getLocale(this.application.getBinder().getLocaleId())).getText();
    }
    
    return DoubleUtil.toPlainString(value);
  }
  
  @Override
  public void actionPerformed(ActionEvent ae) {
    // units stays null outside date mode, and that null selects the plain numeric grouping path
    // below.
    int[] units = null;
    double[] range = null;
    
    Expression exp = null;
    
    if (ae.getSource() == super.ok) {
      // range holds start, end and step. Each check stops at the first bad entry, shows a message,
      // moves focus to the offending control and leaves the dialog open.
      range = new double[3];
      range[0] = FormulaUtil.evaluateNumberAt(this.startField.getText(), null);
      if (Double.isNaN(range[0])) {
        MessageBox.show("w11098");
        this.startField.grabFocus();
        return;
      }
      range[1] = FormulaUtil.evaluateNumberAt(this.endField.getText(), null);
      if (Double.isNaN(range[1])) {
        MessageBox.show("w11098");
        this.endField.grabFocus();
        return;
      }
      
      if (this.stepField != null) {
        Double v = FormulaUtil.evaluateNumberAt(this.stepField.getText(), null);
        // A null evaluation result fails this instanceof test and is reported like an unparsable
        // step.
        if (!(v instanceof Number))
        {
          MessageBox.show("w11098");
          this.stepField.grabFocus();
          return;
        }
        range[2] = ((Number)v).doubleValue();
        if (Double.isNaN(range[2])) {
          MessageBox.show("w11098");
          this.stepField.grabFocus();
          return;
        }
        if (range[2] <= 0.0D) {
          MessageBox.show("w11114");
          this.stepField.grabFocus();
          return;
        }
      } else {
        // In date mode the step comes from the day spinner and must lie in 1 through 32767.
        range[2] = this.daysSpinner.getValue(true);
        if (Double.isNaN(range[2])) {
          MessageBox.show("w10085");
          this.daysSpinner.grabFocus();
          return;
        }
        if (range[2] <= 0.0D) {
          MessageBox.show("w11114");
          this.daysSpinner.grabFocus();
          return;
        }
        if (range[2] > 32767.0D) {
          MessageBox.show("w10085");
          this.daysSpinner.grabFocus();
          return;
        }
      }
      
      // End must be strictly greater than start; this is checked only after every single value has
      // parsed.
      if (range[1] <= range[0]) {
        MessageBox.show("w11099");
        this.endField.grabFocus();
        return;
      }
      
      // Each bound is replaced by the number parsed back from its display string for the sheet, so
      // the values passed on are the ones that string shows.
      range[0] = Double.parseDouble(SheetUtils.toDisplayString(this.application.getSheet(), range[0], null));
      range[1] = Double.parseDouble(SheetUtils.toDisplayString(this.application.getSheet(), range[1], null));
      
      if (this.dateMode) {
        units = this.stepList.getSelectedIndices();
      }
      
      boolean computeStart = this.startCheckBox.isSelected();
      boolean computeEnd = this.endCheckBox.isSelected();
      
      exp = this.groupingField.getLink();
      
      // Numeric grouping is refused if it would create more than 1000 groups. For example, 0 to
      // 5000 with step 1 gives 5000 and is rejected, while step 10 gives 500 and is accepted.
      if (units == null)
      {
        if ((range[1] - range[0]) / range[2] > 1000.0D) {
          MessageBox.show("w11914");
          return;
        }
        // Only this path calls getDecimalPlaces, and it runs only outside date mode, where
        // stepField exists.
        PivotGrouping.applyGroupingAt((FormulaEvaluator)this.sheetContext, exp, computeStart, computeEnd, range, getDecimalPlaces());
      }
      else {
        PivotGrouping.applyDateGrouping((FormulaEvaluator)this.sheetContext, exp, computeStart, computeEnd, range, units);
      }
      
      super.close();
    }
  }
  
  /**
   * Returns the most digits after the last '.' in the start, end or step text, capped at 15. For
   * example, "12.345" has its '.' at index 2 in a length of 6, which gives 3.
   */
  private int getDecimalPlaces() {
    int result = 0;
    String text = this.startField.getText();
    int pos = text.lastIndexOf('.');
    if (pos >= 0) {
      result = text.length() - pos - 1;
    }
    text = this.endField.getText();
    pos = text.lastIndexOf('.');
    if (pos >= 0) {
      result = Math.max(result, text.length() - pos - 1);
    }
    text = this.stepField.getText();
    pos = text.lastIndexOf('.');
    if (pos >= 0) {
      result = Math.max(result, text.length() - pos - 1);
    }
    return result > 15 ? 15 : result;
  }
  
  @Override
  public void itemStateChanged(ItemEvent ie) {
    Object src = ie.getSource();
    
    // Checking a box recomputes the field's range and writes the minimum or maximum into the
    // paired field. The flag is set around setText so textChanged does not clear the box that was
    // just checked. Unchecking changes nothing.
    if ((src == this.startCheckBox) && (this.startCheckBox.isSelected())) {
      this.groupingField.getLink().updateRange();
      this.suppressItemEvent = true;
      this.startField.setText(formatValue(this.groupingField.getLink().minValue, this.dateMode));
      this.suppressItemEvent = false;
    } else if ((src == this.endCheckBox) && (this.endCheckBox.isSelected())) {
      this.groupingField.getLink().updateRange();
      this.suppressItemEvent = true;
      this.endField.setText(formatValue(this.groupingField.getLink().maxValue, this.dateMode));
      this.suppressItemEvent = false;
    } }
  
  @Override
  public void valueChanged(ListSelectionEvent event) {
    if (event.getSource() == this.stepList)
    {
      // The spinner is enabled only when "日" alone is selected, and OK is disabled while no unit
      // is selected.
      this.daysSpinner.setEnabled((this.stepList.getSelectedIndices().length == 1) && (this.stepList.getSelectedIndex() == 3));
      super.ok.setEnabled(this.stepList.getSelectedIndices().length != 0);
    }
  }
  
  @Override
  public void textChanged(TextEvent textevent) {
    DocumentModel doc = textevent.getDocument();
    
    // Writes made from itemStateChanged are ignored here; any other edit to a bound makes that
    // bound manual.
    if (this.suppressItemEvent) {
      return;
    }
    
    if (doc == this.startField.getDocumentModel()) {
      this.startCheckBox.setSelected(false);
    }
    if (doc == this.endField.getDocumentModel()) {
      this.endCheckBox.setSelected(false);
    }
  }
  
  @Override
  public void textInserted(TextEvent textevent) {}
  
  @Override
  public void textRemoved(TextEvent textevent) {}
  
  @Override
  public void textReplaced(TextEvent textevent) {}
  
  @Override
  protected void extraAction()
  {
    // Drops the dialog's references to its controls.
    this.stepList = null;
    this.startCheckBox = null;
    this.endCheckBox = null;
    this.startField = null;
    this.endField = null;
    this.stepField = null;
    this.daysSpinner = null;
  }
}
