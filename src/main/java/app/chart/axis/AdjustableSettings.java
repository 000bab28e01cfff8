package app.chart.axis;

import emo.chart.control.AxisDescriptor;
import emo.doors.DoorData;
import game.commonkit.CommonKit;

/**
 * The scale settings of one chart axis as the axis panels edit them: where the other axis
 * crosses it, the order of its categories, its display unit and number format, and the three
 * values (minimum, maximum, unit) of a value axis. It is made for the axis of a chart (given by
 * its sheet, chart index and axis mode, which is kept as the axis type); setFlagged marks the
 * settings changed. What all chart elements share (linking, order, tick placement, the format
 * code) it takes from AxisSettings.
 */
public class AdjustableSettings extends AxisSettings {

	/** The axis the settings are read from. */
	protected final AxisDescriptor axis;

	public AdjustableSettings(DoorData sheet, int chart, int mode, AxisDescriptor axis) {
		this.sheet = sheet;
		this.chart = sheet != null;
		this.chartIndex = chart;
		this.axisType = mode;
		this.axis = axis;
		if (sheet != null) {
			// The packed value holds the chart type in its high 16 bits and the subtype in its low 16.
			int packed = CommonKit.read(sheet, chart, 196608, 16209);
			this.chartType = packed >> 16;
			this.subType = packed & 0xFFFF;
		}
	}

	protected float categoryCrossing;
	protected float valueCrossing;
	protected boolean crossAtMaximum;
	protected float crossesAt;
	protected int unitLevel;
	protected boolean displayUnitLabel;
	protected boolean unformatted;
	protected boolean indeterminate;
	protected boolean general;
	protected float thirdValue;
	protected float firstValue;
	protected float secondValue;
	protected boolean maxCategory;

	public float getCategoryCrossing() {
		return categoryCrossing;
	}

	public void setCategoryCrossing(float categoryCrossing) {
		this.categoryCrossing = categoryCrossing;
	}

	public float getValueCrossing() {
		return valueCrossing;
	}

	public void setValueCrossing(float valueCrossing) {
		this.valueCrossing = valueCrossing;
	}

	public boolean isCrossAtMaximum() {
		return crossAtMaximum;
	}

	public void setCrossAtMaximum(boolean crossAtMaximum) {
		this.crossAtMaximum = crossAtMaximum;
	}

	public float getCrossesAt() {
		return crossesAt;
	}

	public int getUnitLevel() {
		return unitLevel;
	}

	public void setUnitLevel(int unitLevel) {
		this.unitLevel = unitLevel;
	}

	public boolean hasDisplayUnitLabel() {
		return displayUnitLabel;
	}

	public void setHasDisplayUnitLabel(boolean hasDisplayUnitLabel) {
		this.displayUnitLabel = hasDisplayUnitLabel;
	}

	public void setUnformatted(boolean unformatted) {
		this.unformatted = unformatted;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	public void setFormatCategory(int formatCategory) {
		this.formatCategory = formatCategory;
	}

	public void setGeneral(boolean general) {
		this.general = general;
	}

	public float getThirdValue() {
		return thirdValue;
	}

	public void setThirdValue(float thirdValue) {
		this.thirdValue = thirdValue;
	}

	public float getFirstValue() {
		return firstValue;
	}

	public void setFirstValue(float firstValue) {
		this.firstValue = firstValue;
	}

	public float getSecondValue() {
		return secondValue;
	}

	public void setSecondValue(float secondValue) {
		this.secondValue = secondValue;
	}

	public boolean isMaxCategory() {
		return maxCategory;
	}

	public void setMaxCategory(boolean maxCategory) {
		this.maxCategory = maxCategory;
	}

	public void setFlagged(boolean flagged) {
		this.modified = flagged;
	}
}
