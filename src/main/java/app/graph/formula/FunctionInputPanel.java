/*
 * Builds the entry form for a curve given as f(x) and answers the FunctionParamSource queries from
 * its fields. The form has an expression field, start and end fields for x, a hint box, a preview
 * of the host's coordinate system and a list of insertable names. Focus events on the expression
 * field and the list record the field's last selection and a flag, so a double-click on the list
 * can insert an entry over the text that was selected before focus moved. The host supplies the
 * preview, the initial curve that fills the fields at the end of construction, and the current
 * curve used by the change checks.
 */
package app.graph.formula;

import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import ui.dialog.metrics.DialogMetrics;

import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import constants.ShapeTypeTable;
import ruler.CoordinateSystem;
import ruler.CurveData;
import shape.calc.GraphElement;
import shape.calc.ShapeUtil;

public class FunctionInputPanel extends JPanel implements ChangeListener, FunctionParamSource, FocusListener,MouseListener
{
  protected ETextField expressionField;
  protected ETextField xStartField;
  protected ETextField xEndField;

  private ELabel hintLabel;
  private GraphController host;

  private EList functionList;

  /**
   * Set only when the list gains focus directly from the expression field, and cleared when that
   * field loses focus; double-clicks on the list do nothing while it is false.
   */
  private boolean listFocused;
  /**
   * Selection start and end of the expression field, captured when it loses focus and used as the
   * range that list insertions replace; set to -1 by reset.
   */
  private long caretStart;
  private long caretEnd;
  /**
   * Number of decimals used when range values are written back into the x fields.
   */
  private int decimals;

  // constructor
  public FunctionInputPanel(GraphController host)
  {
    this.host = host;

    setLayout(null);

    // add the label for the panel
    int x = DialogMetrics.PANEL_X;
    int y =0;
    new ELabel("函数解析式:").added(this, x, y);

    x = DialogMetrics.fieldLeft;
    y += LayoutMetrics.labelHeight;
    FontMetrics fm = getFontMetrics(UIConstants.FONT);
    // Space for the "f(x) =" caption plus a gap, so the field is placed after its label.
    int labelLength = fm.stringWidth("f(x) =") + LayoutMetrics.hGap;

    // add the expression field
    x += LayoutMetrics.indent;
    expressionField = new ETextField("", UIConstants.DPIAdjust(315));
    expressionField.setMode( -129);
    expressionField.added(this, x, y, new ELabel("f(x) ="), labelLength, host);
    expressionField.addFocusListener(this);

    // add parameter range panel
    x = DialogMetrics.PANEL_X;
    y += LayoutMetrics.rowHeight + LayoutMetrics.gap;

    labelLength = fm.stringWidth("xs =") + LayoutMetrics.hGap;
    int width = LayoutMetrics.inset + LayoutMetrics.labelWidth + DialogMetrics.inputWidth + LayoutMetrics.hGap;
    int height = LayoutMetrics.labelHeight + 2 * LayoutMetrics.fieldHeight + LayoutMetrics.gap + LayoutMetrics.vGap;

    EPanel parameterRange = new EPanel("x 取值范围", width, height);
    xStartField = new ETextField("-6", LayoutMetrics.fieldWidth);
    xEndField = new ETextField("6", LayoutMetrics.fieldWidth);

    int labelY = LayoutMetrics.labelHeight;
    xStartField.added(parameterRange, LayoutMetrics.inset , labelY, new ELabel("xs ="), labelLength, host);
    labelY += LayoutMetrics.fieldHeight + LayoutMetrics.gap;
    xEndField.added(parameterRange, LayoutMetrics.inset , labelY, new ELabel("xe ="), labelLength, host);

    x = DialogMetrics.PANEL_X;
    parameterRange.added(this, x, y);

    // From here labelLength holds the range panel's width; that width minus a gap later becomes
    // the width of the function list.
    labelLength = width;

    x += width + LayoutMetrics.hGap;
    // The hint panel gets what remains of the content width after the range panel and three gaps,
    // and the preview below reuses this width.
    width = DialogMetrics.CONTENT_WIDTH - width - 3 * LayoutMetrics.hGap;
    EPanel supportInfoPanel = new EPanel("提示", width, height);
    supportInfoPanel.added(this, x, y);

    hintLabel = new ELabel();
    supportInfoPanel.add(hintLabel);
    hintLabel.setBounds(LayoutMetrics.indent, LayoutMetrics.panelTop, UIConstants.DPIAdjust(400), UIConstants.DPIAdjust(40));
    // add preview
    x = DialogMetrics.PANEL_X;
    y += height + LayoutMetrics.vGap;
    // The preview and the list share the remaining content height below the range row.
    int tempHeight = DialogMetrics.contentHeight - y;

    CoordinateSystem preview = host.getCoordinateSystem();
    // Only the coordinate bounds are rounded up to even sizes, e.g. a width of 301 becomes 302,
    // while the PreviewPanel below gets the unrounded width.
    preview.setBounds(0.0F, 0.0F, width % 2 == 0 ? width : width+1, tempHeight % 2 == 0 ? tempHeight : tempHeight+1);

    PreviewPanel checkBoxUtility = new PreviewPanel(null, width, tempHeight - LayoutMetrics.vGap - UIConstants.DPIAdjust(5), preview);
    int tLabelLen = labelLength -   LayoutMetrics.gap;
    checkBoxUtility.added(this, x+2, y);
    // add function list
    x += width + LayoutMetrics.hGap;
    new ELabel("函数列").added(this, x, y);
    y += LayoutMetrics.labelHeight;
    // The list loses its caption row plus spacing so that it ends level with the preview.
    tempHeight -= LayoutMetrics.labelHeight + LayoutMetrics.vGap + UIConstants.DPIAdjust(4);
    functionList = new EList(ShapeUtil.buildFunctionNames(19),  tLabelLen, tempHeight, true);
    functionList.added(this, x, y);

    functionList.addMouseListener(this);
    functionList.addFocusListener(this);
    // Must be set before loadFunction, because setRangeValue formats with this precision.
    decimals = 6;
    loadFunction(host.getInitialCurve());
  }

  
  @Override
  public void stateChanged(ChangeEvent e)
  {
    // do nothing
  }

  /**
   * Drops every reference and marks the saved selection as unset; after this, any method that
   * touches the fields or host would throw a NullPointerException.
   */
  public void reset()
  {
    expressionField = null;
    xStartField = null;
    xEndField = null;
    host = null;
    functionList = null;
    listFocused = false;
    hintLabel = null;
    caretStart = -1L;
    caretEnd = -1L;
  }

  @Override
  public String getExpression(int index)
  {
    // Only one expression exists, so any index other than 0 yields null.
    if (index == 0)
      return expressionField.getText();
    return null;
  }

  @Override
  public float getXStart()
  {
    return (float)xStartField.getValue(xStartField.getText(), -1);
  }

  @Override
  public float getXEnd()
  {
    return (float)xEndField.getValue(xEndField.getText(), -1);
  }

  @Override
  public float getYStart()
  {
    // Fixed y limits, since this form has no y input and isYRangeEnabled reports false.
    return Float.MIN_VALUE;
  }

  @Override
  public float getYEnd() {
    return Float.MAX_VALUE;
  }
  
  @Override
  public boolean isPiUnit()
  {
    return false;
  }

  @Override
  public int getCurveType()
  {
    return 19;
  }

  @Override
  public void handleEvent(GraphElement element, byte mode)
  {
    // Shows the element's tip and selects its span in the expression field, from its offset to
    // offset plus length; mode is ignored.
    hintLabel.setText(element.getTip());
    expressionField.requestFocus();
    expressionField.selectRange(element.getOffset(), element.getOffset() + element.getLength());
  }

  @Override
  public boolean isUnitChanged()
  {
    return false;
  }

  @Override
  public boolean isChanged()
  {
    // A missing current curve or first function counts as a change; otherwise the result is the
    // negation of an equals test between the field text and the stored first function.
    if (host.getCurrentCurve() == null)
      return true;

    if (host.getCurrentCurve().getFunction(0) == null)
      return true;

    return !expressionField.getText().equals(host.getCurrentCurve().getFunction(0));
  }

  @Override
  public boolean isRangeChanged()
  {
    if (host.getCurrentCurve() == null)
      return true;

    // Exact float comparison of the parsed fields with the stored start and end, so 6 against 6.5
    // counts as changed.
    if ((getXStart() == host.getCurrentCurve().getStart()) && (getXEnd() == host.getCurrentCurve().getEnd()))
      return false;

    return true;
  }

  @Override
  public boolean isYRangeEnabled()
  {
    return false;
  }

  @Override
  public boolean isDegenerate()
  {
    return false;
  }

  protected void loadFunction(CurveData cur)
  {
    // Null keeps the constructor defaults of -6 and 6 and an empty expression; otherwise the first
    // function's expression and the curve's start and end are copied into the fields.
    if (cur == null)
      return;
    expressionField.setText(cur.getFunction(0).getExpression());
    setRangeValue(0, cur.getStart());
    setRangeValue(1, cur.getEnd());
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    EList list = (EList)e.getSource();
    
    
    // Only clicks that follow focus arriving straight from the expression field count, so
    // caretStart and caretEnd describe that field's last selection.
    if (!listFocused)
      return;

    if (e.getClickCount()==2)
    {
      int index = list.locationToIndex(e.getPoint());
      String item = null;
     
      String[] names = ShapeUtil.buildFunctionNames(19);
      
      int caretOffset = -1;
      // list entries before this index are inserted as they are, the rest are functions
      int divide = ShapeTypeTable.CONSTANT_NAMES.length + 1 + "+-*/%^".length();
      
      // With, say, 3 constant names, divide is 3 + 1 + 6 = 10, so index 12 maps to
      // FUNCTION_NAMES[2] and ARGUMENT_COUNTS[2].
      if (index < divide)
        item = names[index];
      else
      {
        // One-argument names get "()" and others "( ,)". If the caret ends after the inserted
        // text, moving it back by 1 lands before ")", and moving it back by 3 lands just after
        // "(".
        if (ShapeTypeTable.ARGUMENT_COUNTS[index - divide] == 1)
        {
          item = ShapeTypeTable.FUNCTION_NAMES[(index - divide)] + "()";
          caretOffset = 1;
        }
        else
        {
          item = ShapeTypeTable.FUNCTION_NAMES[(index - divide)] + "( ,)";
          caretOffset = 3;
        }
      }

      expressionField.requestFocus();
      // Inserts over the range saved when the field last lost focus, not over whatever is selected
      // now.
      expressionField.insertText(item, caretStart, caretEnd,null);

      if (caretOffset != -1)
        expressionField.setCaretPosition(expressionField.getCaretPosition() - caretOffset);
    }
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
    // do nothing
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
    // do nothing
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    // do nothing
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    // do nothing
  }

  @Override
  public void focusLost(FocusEvent e)
  {
    handleFocus(e);
  }

  @Override
  public void focusGained(FocusEvent e)
  {
    handleFocus(e);
  }

  private void handleFocus(FocusEvent e)
  {
    // Both focus listeners route here; only the two cases below change state, and every other
    // source or event type is ignored.
    Object src = e.getSource();

    if ((src == expressionField) && (e.getID() == FocusEvent.FOCUS_LOST))
    {
      caretStart = expressionField.getStartOffset();
      caretEnd = expressionField.getEndOffset();
      listFocused = false;
    }

    if ((src == functionList) && (e.getID() == FocusEvent.FOCUS_GAINED) &&
      (e.getOppositeComponent() == expressionField))
      listFocused = true;
  }

  @Override
  public boolean isInputValid()
  {
    if(checkNumbers() && checkOrder())
      return true;
    return false;
  }
  
  private boolean checkNumbers() {
    // Records whether the start field passed, so focus goes to whichever field failed.
    boolean startChecked = false;
    try {
      float fv = (float)xStartField.getValue(xStartField.getText(), -1);
      // fv != fv is true only for NaN, so NaN, both infinities and any exception thrown while
      // reading the text all reach the catch.
      if(fv!=fv || fv==Float.NEGATIVE_INFINITY ||fv==Float.POSITIVE_INFINITY)
        throw new Exception();
    
      startChecked = true;
      fv = (float)xEndField.getValue(xEndField.getText(), -1);
      if(fv!=fv || fv==Float.NEGATIVE_INFINITY ||fv==Float.POSITIVE_INFINITY)
        throw new Exception();
    } catch(Exception e) {
      MessageBox.show("w10326");
      if(!startChecked)
        xStartField.requestFocus();
      else xEndField.requestFocus();      
      return false;
    }
    return true;
  }
  
  private boolean checkOrder() {
    float cv ;
    // Runs only after checkNumbers succeeds; equal start and end pass, but a start above the end
    // is refused and focus goes to the end field.
    cv=getRangeValue(0);
    float fv=getRangeValue(1);
    if(cv>fv) {
      MessageBox.show("w10326");
      xEndField.requestFocus();
      return false;
    }
    return true;
  }
  
  private float getRangeValue(int index) {
    if(index==0) {
      return (float)xStartField.getValue(xStartField.getText(), -1);
    }else{
      return (float)xEndField.getValue(xEndField.getText(), -1);
    }
  }
  private void setRangeValue(int index, double value) {
    // Index 0 writes the start field and any other index writes the end field, each followed by
    // moving the caret to the start of the text.
    if (index == 0)
    {
      xStartField.setText(ESpinner.toString(decimals, value));
      xStartField.setCaretPosition(0);
    }
    else
    {
      xEndField.setText(ESpinner.toString(decimals, value));
      xEndField.setCaretPosition(0);
    }
  }
}
