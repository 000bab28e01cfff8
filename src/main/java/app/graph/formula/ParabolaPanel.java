/*
 * Builds a form for a vertex-form parabola: two radio buttons pick the axis orientation, text
 * fields hold h, k, p and the bounds, and a square preview sits to the right. The controller
 * supplies the coordinate system and the initial curve, receives key events from every field, and
 * reads the form back through the FunctionParamSource methods. buildExpression turns the fields
 * into an expanded polynomial string, and parseCurve reverses that layout when setCurve loads a
 * saved curve. Switching the axis rescales p by the axis scales and swaps the two range pairs; the
 * second range pair is read and validated only while its check box is selected.
 */
package app.graph.formula;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import shape.calc.GraphElement;
import shape.calc.MathUtil;
import ruler.CoordinateSystem;
import ruler.CurveData;
import ui.LayoutMetrics;
import ui.dialog.metrics.DialogMetrics;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ParabolaPanel extends JPanel implements ChangeListener, 
ActionListener, FunctionParamSource, EButtonGroupListener { 
	
	/**
	 * Index map: 0 = h, 1 = p, 2 = k, 3/4 = start/end of the first range pair, 5/6 = start/end of
	 * the second range pair; the parameter panel shows them in the order h, k, p.
	 */
	private ETextField[] inputs = new ETextField[7];
	private ERadioButton verticalButton;
	private ERadioButton horizontalButton;
	private ECheckBox yRangeCheck; 
	private EButtonGroup axisGroup;
	private GraphController controller;
	private EPanel xRangePanel;
	private EPanel yRangePanel;
	/**
	 * Digit count passed to ESpinner.toString and trimTrailingZeros whenever a number is written
	 * back into a field.
	 */
	private int precision;
	
	public ParabolaPanel(GraphController controller) {		
		this.controller = controller;
		setLayout(null);
		int height;
		// Despite its name, width first holds the formula panel's height (title, two radio rows,
		// one gap); that value becomes py, the top of the parameter panel.
		int width = LayoutMetrics.TITLE_HEIGHT + 2 * LayoutMetrics.ROW_HEIGHT + LayoutMetrics.V_GAP;		
		EPanel formulaPanel = new EPanel(
				"\u51fd\u6570\u89e3\u6790\u5f0f", 
				DialogMetrics.CONTENT_WIDTH - 2 * LayoutMetrics.H_GAP, width);
		formulaPanel.added(this, DialogMetrics.PANEL_X, 0);

		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		// One label column, measured from "xs =" plus a gap, is shared by all seven fields so
		// their inputs line up.
		int tileWidth = fm.stringWidth("xs =") + LayoutMetrics.H_GAP; 
		int inputWidth = DialogMetrics.FIELD_WIDTH;
		
		int tmpy = LayoutMetrics.TITLE_HEIGHT;
		verticalButton = new ERadioButton(
				"\u202d(x - h)^2 = 2p(y - k)\u202c", 
				true, '\0');
		verticalButton.added(formulaPanel, 2 * LayoutMetrics.INDENT, tmpy);
		tmpy += LayoutMetrics.ROW_HEIGHT;
		
		horizontalButton = new ERadioButton(
				"\u202d(y - k)^2 = 2p(x - h)\u202d", 
				false, '\0');
		horizontalButton.added(formulaPanel, 2 * LayoutMetrics.INDENT, tmpy);
		// The group reports clicks back through selected(), which rescales and relabels via
		// setAxis.
		axisGroup = new EButtonGroup(
				new ERadioButton[] {verticalButton, horizontalButton}, controller, this);
		int py = width;		
	
		// The left column is as wide as the field layout needs, or as wide as the parameter panel
		// title plus padding if that is larger; all three stacked panels use this width.
		width = LayoutMetrics.INDENT + LayoutMetrics.PADDING + inputWidth 
				+ LayoutMetrics.H_GAP + LayoutMetrics.SPACING;
		int tmpWidth = fm.stringWidth(
				"\u8868\u8fbe\u5f0f\u53c2\u6570") + 6 * LayoutMetrics.SPACING;
		if(tmpWidth > width) {
			width = tmpWidth;
		}
		height = LayoutMetrics.TITLE_HEIGHT + 3 * LayoutMetrics.FIELD_HEIGHT 
				+ 3 * LayoutMetrics.V_GAP + 2 * LayoutMetrics.SPACING;
		int tmph1 = height;
		EPanel pPanel = new EPanel(
				"\u8868\u8fbe\u5f0f\u53c2\u6570", 
				width, height);
		
		// Each field fills what is left of the column after the indents and the "k =" label text.
		int fieldWidth = width - 3 * LayoutMetrics.INDENT 
				- fm.stringWidth("k =");
		inputs[0] = new ETextField("0", fieldWidth);
		inputs[1] = new ETextField("3", fieldWidth);
		inputs[2] = new ETextField("0", fieldWidth);
		inputs[0].addKeyListener(controller);
		inputs[1].addKeyListener(controller);
		inputs[2].addKeyListener(controller);
		tmpy = LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.V_GAP;
		inputs[0].added(pPanel, LayoutMetrics.INDENT, tmpy, 
				new ELabel("h ="), tileWidth, controller);
		tmpy += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
		inputs[2].added(pPanel, LayoutMetrics.INDENT, tmpy, 
				new ELabel("k ="), tileWidth, controller);
		tmpy += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
		inputs[1].added(pPanel, LayoutMetrics.INDENT, tmpy, 
				new ELabel("p ="), tileWidth, controller);
		pPanel.added(this, DialogMetrics.PANEL_X, py);
		
		// The x range panel starts one gap below the bottom of the parameter panel; tmpy3 below
		// repeats this for the y range panel.
		int tmpy2 = py + LayoutMetrics.V_GAP + tmph1;
		height = LayoutMetrics.TITLE_HEIGHT + 2 * LayoutMetrics.FIELD_HEIGHT 
				+ LayoutMetrics.SPACING + 3 * LayoutMetrics.V_GAP; 
		int tmph2 = tmph1 + LayoutMetrics.V_GAP + height;
		xRangePanel = new EPanel(
				"x \u53d6\u503c\u8303\u56f4", 
				width, height);
		inputs[3] = new ETextField("-6", fieldWidth);
		inputs[4] = new ETextField("6", fieldWidth);
		inputs[3].addKeyListener(controller);
		inputs[4].addKeyListener(controller);
		tmpy = LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.V_GAP;
		inputs[3].added(xRangePanel, LayoutMetrics.INDENT, tmpy, 
				new ELabel("xs ="), tileWidth, controller);
		tmpy += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
		inputs[4].added(xRangePanel, LayoutMetrics.INDENT, tmpy, 
				new ELabel("xe ="), tileWidth, controller);
		xRangePanel.added(this, DialogMetrics.PANEL_X, tmpy2);
		
		int tmpy3 = tmpy2 + height + LayoutMetrics.V_GAP;
		height = LayoutMetrics.TITLE_HEIGHT + 2 * LayoutMetrics.FIELD_HEIGHT 
				+ 2 * LayoutMetrics.SPACING + 3 * LayoutMetrics.V_GAP 
				+ LayoutMetrics.CHECK_HEIGHT;
		int tmph3 = tmph2 + height + LayoutMetrics.V_GAP;
		yRangePanel = new EPanel(
				"y \u53d6\u503c\u8303\u56f4", 
				width, height);
		yRangeCheck = new ECheckBox(
				"\u8bbe\u5b9a y \u8303\u56f4", 
				false, '\0', controller);
		inputs[5] = new ETextField("-6", fieldWidth);
		inputs[6] = new ETextField("6", fieldWidth);
		inputs[5].addKeyListener(controller);
		inputs[6].addKeyListener(controller);
		yRangeCheck.addActionListener(this);
		yRangeCheck.added(yRangePanel, DialogMetrics.CHECKBOX_X, LayoutMetrics.TITLE_HEIGHT);
		tmpy = LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.V_GAP + LayoutMetrics.CHECK_HEIGHT;
		inputs[5].added(yRangePanel, LayoutMetrics.INDENT, 
				tmpy, new ELabel("ys ="), tileWidth, controller);
		tmpy += LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.SPACING;
		inputs[6].added(yRangePanel, LayoutMetrics.INDENT, 
				tmpy, new ELabel("ye ="), tileWidth, controller);
		// Start disabled to match the unchecked box; actionPerformed and setCurve keep them in
		// step afterwards.
		inputs[5].setEnabled(false);
		inputs[6].setEnabled(false);
		yRangePanel.added(this, DialogMetrics.PANEL_X, tmpy3);
	
		// The preview goes right of the left column, and width is reused as the remaining content
		// width, which sets the preview's side.
		int px = DialogMetrics.PANEL_X + width + LayoutMetrics.H_GAP;
		width = DialogMetrics.CONTENT_WIDTH - width - 3 * LayoutMetrics.H_GAP - LayoutMetrics.SPACING; 
		int ty = LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.V_GAP + 2 * LayoutMetrics.ROW_HEIGHT;		
		CoordinateSystem cs = controller.getCoordinateSystem();
		// the preview area is kept square with an even side length
		cs.setBounds(0.0F, 0.0F, 
				width % 2 == 0 ? width : width + 1, 
				width % 2 == 0 ? width : width + 1);
		PreviewPanel cc = new PreviewPanel(null, 
				width, width, cs);
		cc.added(this, px, ty + LayoutMetrics.V_GAP + LayoutMetrics.SPACING);
		
		// Must be set before setCurve, because setCurve writes numbers through setValue, which
		// formats them with this precision.
		precision = 6;		
		setCurve(controller.getInitialCurve());
		// rotate is false here, so only the labels are set for the loaded orientation and no field
		// values move.
		setAxis(axisGroup.getSelectIndex(), false);
	}

	@Override
	public void stateChanged(ChangeEvent e) {}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the y range check box is registered with this listener, so any action means its
		// state changed.
		if(yRangeCheck.isSelected()) {
			inputs[5].setEnabled(true);
			inputs[6].setEnabled(true);
		} else {
			inputs[6].setEnabled(false);
			inputs[5].setEnabled(false);
		}
	}
	
	@Override
	public String getExpression(int termIndex) {
		// Only term 0 exists for this curve; any other index yields null.
		if(termIndex == 0) {
			return buildExpression();
		} else {
			return null;
		}
	}
	
	@Override
	public float getXStart() {
		return getValue3(3);
	}
	
	@Override
	public float getXEnd() {
		return getValue3(4);
	}
	
	@Override
	public float getYStart() {
		return getValue3(5);
	}
	
	@Override
	public float getYEnd() {
		return getValue3(6);
	}
	
	@Override
	public boolean isPiUnit() {
		return false;
	}
	
	@Override
	public int getCurveType() {
		// Index 0 (vertical) maps to type 12 and index 1 to 13; setCurve and isChanged use the
		// same mapping.
		if(axisGroup.getSelectIndex() == 0) {
			return 12;
		} else {
			return 13;
		}
	}
	
	@Override
	public void handleEvent(GraphElement element, byte id) {}
	
	@Override
	public boolean isUnitChanged() {
		return false;
	}
	
	@Override
	public boolean isChanged() {
		// With no current curve or no first term everything counts as changed; otherwise both the
		// type and the rebuilt expression are compared.
		if(controller.getCurrentCurve() == null) {
			return true;
		} 
		if(controller.getCurrentCurve().term(0) == null) {
			return true;
		}
		int type;
		if(axisGroup.getSelectIndex() == 0) {
			type = 12;
		} else {
			type = 13;
		}
		if(type != controller.getCurrentCurve().type()) {
			return true;
		}
		String exp = buildExpression();
		if(!exp.equals(controller.getCurrentCurve().term(0))) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isRangeChanged() {
		if(controller.getCurrentCurve() == null) {
			// Only the first range pair is compared, using exact float equality with the stored
			// xMin and xMax.
			return true;
		} else if(getValue3(3) == controller.getCurrentCurve().xMin()
				&& getValue3(4) == controller.getCurrentCurve().xMax()) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public boolean isYRangeEnabled() {
		return yRangeCheck.isSelected();
	}
	
	@Override
	public boolean isDegenerate() {
		// p = 0 is degenerate; buildExpression then returns only a constant instead of dividing by
		// p.
		if(getValue3(1) == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isInputValid() {
		// Numbers are checked first, so checkRanges compares values that have already parsed as
		// finite.
		if(!checkNumbers() || !checkFormat() 
				|| !checkRanges()) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void selected(EButtonGroup selection, int index) {
		// Only the axis group is handled; switching marks the dialog content as modified.
		if(selection == axisGroup) {			
			setAxis(index, true);
			controller.setModified(true);
		}
	}
	
	/**
	 * Expands (x - h)^2 = 2p(y - k) into y = x^2/(2p) - (h/p)x + h^2/(2p) + k. For h = 0, p = 3, k
	 * = 0 this gives "1/[2*(3)]*x^2-[(0)/(3)]*x+pow(0,2)/[2*(3)]+(0)". The horizontal branch
	 * writes the same polynomial with h and k exchanged, so its variable stands for y and the
	 * value for x. When degenerate the result is just h (vertical) or k (horizontal).
	 */
	private String buildExpression() {
		if(isDegenerate()) {
			if(axisGroup.getSelectIndex() == 0) {
				return inputs[0].getText();
			} else {
				return inputs[2].getText();
			}
		} else {
			if(axisGroup.getSelectIndex() == 0) {
				return "1/[2*("
						+ inputs[1].getText()
						+ ")]*x^2-[("
						+ inputs[0].getText()
						+ ")/("
						+ inputs[1].getText()
						+ ")]*x+pow("
						+ inputs[0].getText()
						+ ",2)/["
						+ "2*("
						+ inputs[1].getText()
						+ ")]+("
						+ inputs[2].getText()
						+ ")";
			} else {
				return "1/[2*("
						+ inputs[1].getText()
						+ ")]*x^2-[("
						+ inputs[2].getText() 
						+ ")/("
						+ inputs[1].getText()
						+ ")]*x+pow("
						+ inputs[2].getText() 
						+ ",2)/["
						+ "2*("
						+ inputs[1].getText()
						+ ")]+("
						+ inputs[0].getText()
						+ ")";
			}
		}
	}
		
	/**
	 * A null curve keeps the default field texts and only scales them to the coordinate system.
	 */
	protected void setCurve(CurveData curve) {
		if(curve == null) {
			scaleToCoordinates();
			return;
		}
		if(curve.type() == 12) {
			axisGroup.setSelectIndex(0);
		} else {
			axisGroup.setSelectIndex(1);
		}
		// The stored range lands in fields 3/4 regardless of orientation; fields 5/6 are
		// overwritten only when the curve carries a second range.
		setValue(3, curve.xMin());
		setValue(4, curve.xMax());
		boolean hasYRange = curve.hasYRange();
		if(hasYRange) {
			setValue(5, curve.yMin());
			setValue(6, curve.yMax());
		}
		yRangeCheck.setSelected(hasYRange);
		inputs[5].setEnabled(hasYRange);
		inputs[6].setEnabled(hasYRange);
		parseCurve(curve);
	}
	
	// Recovers h, k and p from an expression in the form written by buildExpression
	private void parseCurve(CurveData curve) {
		// A term without "x" is the constant written for a degenerate parabola, so p is reset to
		// 0.
		String formulaStr = curve.term(0).text();
		String tmp;
		if(formulaStr.indexOf("x") == -1) {
			if(getCurveType() == 12) {
				inputs[0].setText(MathUtil.trimTrailingZeros(formulaStr, precision));
				inputs[1].setText("0");
				inputs[2].setText("0");
			} else {
				inputs[0].setText("0");
				inputs[1].setText("0");
				inputs[2].setText(MathUtil.trimTrailingZeros(formulaStr, precision));
			}
		} else {
			if(axisGroup.getSelectIndex() == 0) {
				// The last parenthesised group is the trailing "+(k)" term; k for vertical, h for
				// horizontal.
				tmp = formulaStr.substring(formulaStr.lastIndexOf("(") + 1, formulaStr.lastIndexOf(")"));
				inputs[2].setText(MathUtil.trimTrailingZeros(tmp, precision));
				// The first "*" is in "2*(", so skipping two characters lands on p, which runs to
				// the first ")". In "1/[2*(3)]..." the "*" is at index 4, so p is read from index
				// 6 to 7, giving "3".
				tmp = formulaStr.substring(formulaStr.indexOf("*") + 2, formulaStr.indexOf(")"));
				inputs[1].setText(MathUtil.trimTrailingZeros(tmp, precision));
				// Skipping "w(" of "pow(" reaches the squared constant, which ends at the last
				// comma.
				tmp = formulaStr.substring(formulaStr.lastIndexOf("w") + 2, formulaStr.lastIndexOf(","));
				inputs[0].setText(MathUtil.trimTrailingZeros(tmp, precision));
			} else {
				tmp = formulaStr.substring(formulaStr.lastIndexOf("(") + 1, formulaStr.lastIndexOf(")"));
				inputs[0].setText(MathUtil.trimTrailingZeros(tmp, precision));
				tmp = formulaStr.substring(formulaStr.indexOf("*") + 2, formulaStr.indexOf(")"));
				inputs[1].setText(MathUtil.trimTrailingZeros(tmp, precision));
				tmp = formulaStr.substring(formulaStr.lastIndexOf("w") + 2, formulaStr.lastIndexOf(","));
				inputs[2].setText(MathUtil.trimTrailingZeros(tmp, precision));
			}
		}
	}
	
	private boolean checkNumbers() {
		int len = inputs.length;
		// Checks fields 0 to 4, and 5 and 6 only when the y range box is selected; the loop stops
		// at the first bad field.
		for(int i = 0; i < len; i++) {
			if(!yRangeCheck.isSelected() && i == 5) {
				break;
			}
			try {
				float value = (float) inputs[i].getValue(inputs[i].getText(), -1);
				// value != value is true only for NaN; NaN and both infinities go through the same
				// failure path as a parse exception.
				if(value != value 
						|| value == Float.NEGATIVE_INFINITY 
						|| value == Float.POSITIVE_INFINITY) {
					throw new Exception();
				}
			} catch (Exception e) {
				// Shows the warning, focuses the offending field and rejects the input.
				MessageBox.show("w10326");
				inputs[i].requestFocus();
				return false;
			}
		}
		return true;
	}
	
	private boolean checkRanges() {
		// A start greater than its end is rejected and focus moves to the end field; equal bounds
		// are accepted.
		if(getValue3(3) > getValue3(4)) {
			MessageBox.show("w10326");
			inputs[4].requestFocus();
			return false;
		}
		if(yRangeCheck.isSelected()) {
			if(getValue3(5) > getValue3(6)) {
				MessageBox.show("w10326");
				inputs[6].requestFocus();
				return false;
			}
		}
		return true;		
	}
	
	private boolean checkFormat() {
		return true;
	}	
	
	/**
	 * Drops every component reference; any later call that reaches a field or the controller will
	 * throw, so this must be the panel's last call.
	 */
	public void dispose() {
		int len = inputs.length;
		for(int i = 0; i < len; i++) {
			inputs[i] = null;
		}
		verticalButton = null;
		horizontalButton = null;
		yRangeCheck = null;
		axisGroup = null;
		controller = null;		
		xRangePanel = null;
		yRangePanel = null;		
	}
	
	/**
	 * Multiplies the default bounds by each axis scale and p by xScale^2/yScale; h and k keep
	 * their texts. With xScale 2 and yScale 1, xs -6 becomes -12 and p 3 becomes 12.
	 */
	private void scaleToCoordinates() {
		CoordinateSystem cs = controller.getCoordinateSystem();
		float xScale = cs.getAxis(true).getScale();
		setValue(3, getValue3(3) * xScale);
		setValue(4, getValue3(4) * xScale);
		float yScale = cs.getAxis(false).getScale();
		setValue(5, getValue3(5) * yScale);
		setValue(6, getValue3(6) * yScale); 
		float p2 = getValue3(1) * xScale * xScale / yScale;
		setValue(1, p2);
	}
	
	// Relabels the range panels for the chosen axis; when rotating, also swaps the x and y ranges
	private void setAxis(int index, boolean rotate) {
		String[] r = new String[7];
		CoordinateSystem cs = controller.getCoordinateSystem();
		float xScale = cs.getAxis(true).getScale();
		float yScale = cs.getAxis(false).getScale();
		if(index == 0) {
			r[0] = "x \u53d6\u503c\u8303\u56f4";
			r[1] = "xs =";
			r[2] = "xe =";
			r[3] = "y \u53d6\u503c\u8303\u56f4";
			r[4] = "\u8bbe\u5b9a y \u8303\u56f4";
			r[5] = "ys =";
			r[6] = "ye =";
			// Turning horizontal into vertical multiplies p by (xScale/yScale)^3; the other branch
			// uses the inverse ratio. With xScale 2 and yScale 1, p = 3 becomes 24.
			if(rotate) {
				float pValue = getValue3(1);
				setValue(1, pValue * xScale 
						* xScale * xScale / (yScale 
						* yScale * yScale));
			}
		} else {
			r[0] = "y \u53d6\u503c\u8303\u56f4";
			r[1] = "ys =";
			r[2] = "ye =";
			r[3] = "x \u53d6\u503c\u8303\u56f4";
			r[4] = "\u8bbe\u5b9a x \u8303\u56f4";
			r[5] = "xs =";
			r[6] = "xe =";	
			if(rotate) {
				float pValue = getValue3(1);
				setValue(1, pValue * yScale 
						* yScale * yScale / (xScale 
						* xScale * xScale));
			}
		}
		// The first range pair is always labelled for the axis the expression's variable runs
		// along; the second pair is labelled for the other axis.
		xRangePanel.setText(r[0]);
		inputs[3].getTitleLabel().setText(r[1]);
		inputs[4].getTitleLabel().setText(r[2]);
		yRangePanel.setText(r[3]);
		yRangeCheck.setText(r[4]);
		inputs[5].getTitleLabel().setText(r[5]);
		inputs[6].getTitleLabel().setText(r[6]);
		// The pairs are swapped even when the second range is disabled, so its values are kept for
		// the other orientation.
		if(rotate) {
			String sx = inputs[5].getText();
			String sy = inputs[6].getText();
			inputs[5].setText(inputs[3].getText());
			inputs[6].setText(inputs[4].getText());
			inputs[3].setText(sx);
			inputs[4].setText(sy);
		}
	}
	
	private float getValue3(int i) {
		// Every numeric read in this panel goes through here; parse failures are not caught, so
		// unchecked input can throw.
		return (float) inputs[i].getValue(inputs[i].getText(), -1);
	}
	
	private void setValue(int i, double x) {
		inputs[i].setText(ESpinner.toString(precision, x));
		// The caret goes back to the start so a long formatted number shows its leading digits.
		inputs[i].setCaretPosition(0);
	}
	
}
