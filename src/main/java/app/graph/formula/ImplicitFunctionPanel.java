/*
 * Builds the input form for an ellipse (x - h)^2/a^2 + (y - k)^2/b^2 = 1 and answers the
 * FunctionParamSource queries by turning the four parameter fields into explicit upper and lower
 * halves as functions of x. The x and y ranges are the ellipse's bounding box, derived from the
 * same fields. parseFunction reads a stored expression back into the fields by locating the fixed
 * delimiters that buildExpression writes, so the two must change together. When there is no
 * initial curve, a and b are instead set from the preview's axis scales.
 */
package app.graph.formula;

import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import ui.LayoutMetrics;

import ui.dialog.metrics.DialogMetrics;

import java.awt.FontMetrics;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ruler.CoordinateSystem;
import ruler.CurveData;
import shape.calc.GraphElement;
import shape.calc.MathUtil;

public class ImplicitFunctionPanel extends JPanel implements ChangeListener,FunctionParamSource
{
  /**
   * Index meaning: 0 = h, 1 = a, 2 = k, 3 = b; the fields are shown in the order h, k, a, b, and
   * buildExpression, parseFunction, the checks and the range getters all rely on this mapping.
   */
  private ETextField[] textFields = new ETextField[4];
  private GraphController host;
  private int decimals;
  /**
   * 
   * @param host controller
   */
  public ImplicitFunctionPanel(GraphController host)
  {
    this.host = host;

    this.setLayout(null);
    
    int x = DialogMetrics.PANEL_X;
    int y = 0;

    int panelWidth = DialogMetrics.CONTENT_WIDTH - 2 * LayoutMetrics.hGap;
					int panelHeight = LayoutMetrics.labelHeight + 2 * LayoutMetrics.textHeight + LayoutMetrics.vGap;
				
					EPanel parameterRange = new EPanel("函数解析式", panelWidth, panelHeight);

    parameterRange.added(this, x, y);
    FontMetrics fm = getFontMetrics(UIConstants.FONT);
    
    int labelWidth = fm.stringWidth("xs =") +LayoutMetrics.hGap;
    
    // add hint label
    y = LayoutMetrics.labelHeight + LayoutMetrics.vGap;

    // The formula is wrapped in Unicode left-to-right override and pop characters, so it keeps
    // left-to-right order.
    ELabel hintLabel1 = new ELabel("\u202d(x - h)^2/a^2 + (y - k)^2/b^2 = 1\u202c");

    hintLabel1.added(parameterRange, LayoutMetrics.inset*3, y);
				
    // The parameter panel width uses the same sum as the range panel of the f(x) form, widened
    // when the panel title needs more room.
    x = LayoutMetrics.inset + LayoutMetrics.labelWidth + DialogMetrics.inputWidth + LayoutMetrics.hGap;
				
    int titleWidth,textWidth;

    titleWidth = fm.stringWidth("表达式参数") +6*LayoutMetrics.gap;
				
    if(titleWidth>x) x=titleWidth;
    y = LayoutMetrics.labelHeight + 4 * LayoutMetrics.fieldHeight + 3 * LayoutMetrics.vGap + 3 * LayoutMetrics.gap;
    EPanel textRange = new EPanel("表达式参数", x, y);
    textWidth = x - LayoutMetrics.inset * 3 - fm.stringWidth("k =");
    textFields[0] = new ETextField("0", textWidth);
    textFields[1] = new ETextField("5", textWidth);
    textFields[2] = new ETextField("0", textWidth);
    textFields[3] = new ETextField("3", textWidth);
    textFields[0].addKeyListener(host);
    textFields[1].addKeyListener(host);
    textFields[2].addKeyListener(host);
    textFields[3].addKeyListener(host);
				
    int fieldX = LayoutMetrics.inset;
    y = LayoutMetrics.labelHeight + LayoutMetrics.vGap;
    textFields[0].added(textRange, fieldX, y, new ELabel("h ="), labelWidth, host);
    y += LayoutMetrics.fieldHeight + LayoutMetrics.gap;
    textFields[2].added(textRange, fieldX, y, new ELabel("k ="), labelWidth, host);
    y += LayoutMetrics.fieldHeight + LayoutMetrics.gap;
    textFields[1].added(textRange, fieldX, y, new ELabel("a ="), labelWidth, host);
    y += LayoutMetrics.fieldHeight + LayoutMetrics.gap;
    textFields[3].added(textRange, fieldX, y, new ELabel("b ="), labelWidth, host);
				
    textRange.added(this, DialogMetrics.PANEL_X, panelHeight);

    // add preview coordinate system
    int size = DialogMetrics.CONTENT_WIDTH - LayoutMetrics.hGap * 3 - x  - LayoutMetrics.gap;
    x = DialogMetrics.PANEL_X + x + LayoutMetrics.hGap;
    CoordinateSystem preview = host.getCoordinateSystem();
    // Only the coordinate bounds are rounded to even, e.g. 301 becomes 302, while the PreviewPanel
    // keeps the raw size.
    int evenSize = (size % 2 == 0) ? size : size+1;
    preview.setBounds(0f, 0f, evenSize, evenSize);
				
    PreviewPanel chekBoxUtility = new PreviewPanel(
				    null, size, size, preview);
    chekBoxUtility.added(this, x, panelHeight+LayoutMetrics.vGap+LayoutMetrics.gap);
    // Must be set before loadFunction, since both useDefaults and parseFunction format with it.
    decimals = 6;
    this.loadFunction(host.getInitialCurve());
  }

  /**
   * Checks the fields in index order h, a, k, b rather than display order, stops at the first NaN,
   * infinity or exception, and focuses that field.
   */
  private boolean checkTextValues() {

		for (int i = 0; i < textFields.length; ++i) {
			float value;
			try {
				value = (float)textFields[i].getValue(textFields[i].getText(), -1);
				if (value != value || value == Float.POSITIVE_INFINITY
						|| value == Float.NEGATIVE_INFINITY) {
					throw new Exception();
				}
			} catch (Exception e) {
				MessageBox.show("w10326");
				textFields[i].requestFocus();
				return false;
			}
		}
		return true;
	}

	/**
	 * a and b must be nonzero: a is the divisor in (b)/(a), and a zero b is refused as well.
	 */
	private boolean checkTextRanges() {
		if(getValue2(1)==0){
				MessageBox.show("w10326");
				textFields[1].requestFocus();
				return false;
			
		}
		if(getValue2(3)==0){
				MessageBox.show("w10326");
				textFields[3].requestFocus();
				return false;
			
		}
		return true;
	}

  @Override
  public void stateChanged(ChangeEvent e)
  {
  }

  @Override
  public String getExpression(int index)
  {
    // index 0 gives the upper half of the curve, any other index the lower half
    if (index == 0)
      return buildExpression(true);
    return buildExpression(false);
  }

  @Override
  public float getXStart()
  {
    // The bounding box spans the center plus or minus the semi-axis, e.g. h = 0 and a = 5 give x
    // from -5 to 5; abs gives a negative a the same box.
    return getValue2(0) - Math.abs(getValue2(1));
  }

  @Override
  public float getXEnd()
  {
    return getValue2(0) + Math.abs(getValue2(1));
  }

  @Override
  public float getYStart()
  {
    return getValue2(2) - Math.abs(getValue2(3));
  }

  @Override
  public float getYEnd()
  {
    return getValue2(2) + Math.abs(getValue2(3));
  }

  @Override
  public boolean isPiUnit()
  {
    return false;
  }

  @Override
  public int getCurveType()
  {
    return 14;
  }

  @Override
  public void handleEvent(GraphElement element, byte mode)
  {
    // do nothing
  }

  @Override
  public boolean isUnitChanged()
  {
    return false;
  }

  @Override
  public boolean isChanged()
  {
    if (host.getCurrentCurve() == null)
      return true;

    if (host.getCurrentCurve().getFunction(0) == null)
      return true;

      // Only the upper half is compared, since index 0 of the stored curve corresponds to
      // buildExpression(true).
      if (!buildExpression(true).equals(host.getCurrentCurve().getFunction(0)))
	  return true;
    return false;
  }

  @Override
  public boolean isRangeChanged()
  {
    // Always true, whatever the fields hold.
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

  /**
   * Writes y = k ± |b/a|·sqrt(a^2 - (x - h)^2) with the square expanded, pasting the field text in
   * verbatim. For h = 0, a = 5, k = 0, b = 3 and plus, it gives
   * (0)+abs((3)/(5))*sqrt(pow(5,2)-pow(0,2)+2*x*(0)-x^2).
   */
  private String buildExpression(boolean plus)
  {
    StringBuffer sb = new StringBuffer();

    sb.append("(");
    sb.append(textFields[2].getText());
    sb.append(')');

    if(plus)
    	sb.append("+abs((");
else sb.append("-abs((");

    sb.append(textFields[3].getText());
    sb.append(")/(");
    sb.append(textFields[1].getText());
    sb.append("))*sqrt(pow(");
    sb.append(textFields[1].getText());
    sb.append(",2)-pow(");
    
    String xs=textFields[0].getText();
    sb.append(xs);
    
    sb.append(",2)+2*x*(");
    sb.append(xs);
    sb.append(")-x^2)");
    return sb.toString();
  }

  public void release()
  {
    // Clears the fields and host, after which no other method can be used.
    textFields[0] = null;
    textFields[1] = null;
    textFields[3] = null;
    textFields[2] = null;
    host = null;
  }

  public void loadFunction(CurveData cur)
  {
    // Null keeps h and k at their initial 0 and derives a and b from the preview; otherwise the
    // stored expression is parsed.
    if (cur == null)
    {
      useDefaults();
      return;
    }

     parseFunction(cur);
  }

  //把要重新画的函数的表达恢复在选择函数输入框中
  private void parseFunction(CurveData cur)
  {
    // On buildExpression's example string, k is the text up to the first ")", b runs from after
    // "abs((" (the first "s" plus 3) to ")/(", a from after the first "/(" to "))*", and h from
    // after the last "*(" to the last ")-". This assumes the field text contained none of these
    // delimiters.
    String exp = cur.getFunction(0).getExpression();  
    String sub = exp.substring(1, exp.indexOf(")"));
    textFields[2].setText(MathUtil.trimTrailingZeros(sub,decimals));

    sub = exp.substring(exp.indexOf("s")+3, exp.indexOf(")/("));
    textFields[3].setText(MathUtil.trimTrailingZeros(sub,decimals));
				
    sub = exp.substring(exp.indexOf("/")+2, exp.indexOf("))*"));
    textFields[1].setText(MathUtil.trimTrailingZeros(sub,decimals));
    
    sub = exp.substring(exp.lastIndexOf( "*" )+2, exp.lastIndexOf( ")-" ));
    textFields[0].setText(MathUtil.trimTrailingZeros((sub),decimals));
  }
  
  @Override
  public boolean isInputValid()
	{
		if(checkTextValues() && checkTextRanges())
		{
			return true;
		}
		else
			return false;
	}

  private void useDefaults()
  {
    // a becomes 5 and b becomes 3 times the scale of the preview axis selected by true and false
    // respectively.
    CoordinateSystem preview = host.getCoordinateSystem();
    setValue(1, 5 * preview.getAxis(true).getScale());

    setValue(3, 3 * preview.getAxis(false).getScale());
  }

  private float getValue2(int index)
			{
				// Parses the field's text as a float; the -1 argument is passed through to
				// getValue as it stands.
				return (float)textFields[index].getValue(textFields[index].getText(), -1);
			}
			
			private void setValue(int index, double value)
			{
				textFields[index].setText(ESpinner.toString(decimals, value));
				textFields[index].setCaretPosition(0);
			}
	
}
