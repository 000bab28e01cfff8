/*
 * Provides spinners for a shape's horizontal and vertical position, each paired with a combo
 * choosing what it is relative to, inside ShapeStyleDialog. setUnit should run before the setters,
 * which convert stored values into the displayed unit and bound each spinner to the selection's
 * allowed range. A blank spinner and the float 2.1474836E09F stand for each other in both
 * directions.
 */
package app.align;

import game.commonkit.DlgUtility;
import app.office.labels.OfficeFormatLabels;
import app.shape.edit.BarcodeUtils;
import app.ui.toolbar.ComboSizes;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PositionPanel extends JPanel implements ChangeListener, ActionListener {
	
	private ShapeStyleDialog target;
	/**
	 * -1 until setUnit is called; 0 to 4 name a unit, and any other index uses the default unit
	 * string.
	 */
	private int unitIndex = -1;
	private ESpinner horizontalSpinner;
	private ESpinner verticalSpinner;
	
	private EComboBox horizontalRelCombo;
	private EComboBox verticalRelCombo;
	
	public PositionPanel(ShapeStyleDialog target){
		this.target = target;
		setLayout(null);
		
		int x = LayoutMetrics.indent;
		int y = LayoutMetrics.gap;
		
		ELabel cap = new ELabel("位置");
		cap.setFont(SpinnerUtil.getUiFont(UIConstants.OS));
        cap.added(this, x, y);
        
        y += LayoutMetrics.titleHeight + LayoutMetrics.gap;
		ETitle atLabel = new ETitle("在画布上的位置", ComboSizes.comboInnerWidth);
		atLabel.added(this, x, y);
		
		y += LayoutMetrics.titleHeight + LayoutMetrics.gap;
		
		// Shared label width for both spinners: the horizontal caption's text width plus the
		// indent.
		int labelWidth = getFontMetrics(UIConstants.FONT).stringWidth("水平(H):") + LayoutMetrics.indent;
		
		horizontalSpinner = new ESpinner(0.0, 0.1, ChartLayoutMetrics.Position.spinnerWidth, 2, "", this);
		horizontalSpinner.enableCheck();
		horizontalSpinner.enableBlank();
		horizontalSpinner.added(this, ChartLayoutMetrics.Position.spinnerX, y, new ELabel("水平(H):", 'H'), labelWidth, target);
		
		verticalSpinner = new ESpinner(0.0, 0.1, ChartLayoutMetrics.Position.spinnerWidth, 2, "", this);
		verticalSpinner.enableCheck();
		verticalSpinner.enableBlank();
		verticalSpinner.added(this, ChartLayoutMetrics.Position.spinnerX, y + LayoutMetrics.spinnerHeight + LayoutMetrics.gap, new ELabel("垂直(V):", 'V'), labelWidth, target);
		
		x = LayoutMetrics.indent + getFontMetrics(UIConstants.FONT).stringWidth("相对于(F):");
		
		horizontalRelCombo = new EComboBox(ComboSizes.comboRadius);
		horizontalRelCombo.added(this, ChartLayoutMetrics.Position.comboX, y, new ELabel("相对于(F):", 'F'), x, target);
		// Both combos take the first two entries of OfficeFormatLabels.alignmentPositions and
		// start at index 0.
		for (int i = 0; i < 2; i++) {
			horizontalRelCombo.addItem(OfficeFormatLabels.alignmentPositions[i]);
		}
		horizontalRelCombo.setSelectedIndex(0);
		horizontalRelCombo.addActionListener(this);
		
		verticalRelCombo = new EComboBox(ComboSizes.comboRadius);
		verticalRelCombo.added(this, ChartLayoutMetrics.Position.comboX, y + LayoutMetrics.comboHeight + LayoutMetrics.gap, new ELabel("相对于(R):", 'R'), x, target);
		for (int i = 0; i < 2; i++) {
			verticalRelCombo.addItem(OfficeFormatLabels.alignmentPositions[i]);
		}
		verticalRelCombo.setSelectedIndex(0);
		verticalRelCombo.addActionListener(this);
	}
	
	/**
	 * Returns early when the unit is unchanged, so a first call with -1 does nothing; out-of-range
	 * indices also set the horizontal step to 1.0.
	 */
	protected void setUnit(int index) {
		if (index == unitIndex)
			return;
		unitIndex = index;
		String unitString;
		if (unitIndex >= 0 && unitIndex <= 4) {
			unitString = DlgUtility.getUnitName(unitIndex);
		} else {
			unitString = DlgUtility.getDefaultUnitString();
			horizontalSpinner.setIncrement(1.0);
		}
		horizontalSpinner.setUnitString(unitString);
		verticalSpinner.setUnitString(unitString);
	}
	
	/**
	 * Resets the combo to 0, then bounds the spinner by the selection's range, min in x and max in
	 * y, converted to the current unit and rounded to two decimals by scaling by 100; the blank
	 * value clears the spinner.
	 */
	protected void setHorizontal(float horizontal) {
		horizontalRelCombo.setSelectedIndex(0);
		
		Point2D.Float size = BarcodeUtils.getPositionRange(target.getSelectedObjects(), true);
		float max = Math.round(DlgUtility.convertLength(unitIndex, size.y * 100, false)) / 100.f;
		float min = Math.round(DlgUtility.convertLength(unitIndex, size.x * 100, false)) / 100.f;
		horizontalSpinner.setLimit(min, max, true, false, 0.0);
		if (horizontal == 2.1474836E09F) {
			horizontalSpinner.setValue(null);
		} else {
			horizontalSpinner.setValue(Float.valueOf(Math.round(DlgUtility.toUnit(horizontal, unitIndex) * 100) / 100.f));
		}
	}
	
	/**
	 * Converts back from the unit and rounds to two decimals, e.g. if fromUnit yields 12.346,
	 * Math.round(1234.6)=1235 gives 12.35; the spinner value must be a Double.
	 */
	protected float getHorizontal() {
		return isHorizontalBlank() ? 2.1474836E09F
				: Math.round(DlgUtility.fromUnit(((Double) horizontalSpinner.getValue()).floatValue(), unitIndex) * 100) / 100.f;
	}
	
	/**
	 * Same as setHorizontal, using the vertical range (false flag) and the vertical combo.
	 */
	protected void setVertical(float vertical) {
		verticalRelCombo.setSelectedIndex(0);
		
		Point2D.Float size = BarcodeUtils.getPositionRange(target.getSelectedObjects(), false);
		float max = Math.round(DlgUtility.convertLength(unitIndex, size.y * 100, false)) / 100.f;
		float min = Math.round(DlgUtility.convertLength(unitIndex, size.x * 100, false)) / 100.f;
		verticalSpinner.setLimit(min, max, true, false, 0.0);
		if (vertical == 2.1474836E09F) {
			verticalSpinner.setValue(null);
		} else {
			verticalSpinner.setValue(Float.valueOf(Math.round(DlgUtility.toUnit(vertical, unitIndex) * 100) / 100.f));
		}
	}
	
	protected float getVertical() {
		return isVerticalBlank() ? 2.1474836E09F
				: Math.round(DlgUtility.fromUnit(((Double) verticalSpinner.getValue()).floatValue(), unitIndex) * 100) / 100.f;
	}
	
	protected int getHorizontalRelative() {
		return horizontalRelCombo.getSelectedIndex();
	}
	
	protected int getVerticalRelative() {
		return verticalRelCombo.getSelectedIndex();
	}
	
	protected void setHorizontalRelEnabled(boolean enbaled) {
		horizontalRelCombo.setEnabled(enbaled);
	}
	
	protected void setVerticalRelEnabled(boolean enabled) {
		verticalRelCombo.setEnabled(enabled);
	}
	
	protected void setControlsEnabled(boolean enabled) {
		horizontalSpinner.setEnabled(enabled);
		verticalSpinner.setEnabled(enabled);
		setHorizontalRelEnabled(enabled);
		setVerticalRelEnabled(enabled);
	}
	
	/**
	 * Blank means the editor text is empty after trimming, which enableBlank in the constructor
	 * allows.
	 */
	private boolean isHorizontalBlank() {
		return horizontalSpinner.getEditor().getText().trim().equals("");
	}
	
	private boolean isVerticalBlank() {
		return verticalSpinner.getEditor().getText().trim().equals("");
	}

	/**
	 * Picking a relative-to entry fills a blank spinner with 0.0, so the getters then return a
	 * number instead of the blank value.
	 */
	@Override
	public void actionPerformed(ActionEvent action) {
		Object source = action.getSource();
		if (source == horizontalRelCombo) {
			if (isHorizontalBlank()) {
				horizontalSpinner.setValue(0.0);
			}
		} else if (source == verticalRelCombo) {
			if (isVerticalBlank()) {
				verticalSpinner.setValue(0.0);
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
	}

	/**
	 * Removes this panel as listener from all four controls, drops the references and resets
	 * unitIndex to -1.
	 */
	public void dispose() {
		horizontalSpinner.removeChangeListener(this);
		verticalSpinner.removeChangeListener(this);
		horizontalRelCombo.removeActionListener(this);
		verticalRelCombo.removeActionListener(this);
		target = null;
		unitIndex = -1;
		horizontalSpinner = null;
		verticalSpinner = null;
		horizontalRelCombo = null;
		verticalRelCombo = null;
	}
}
