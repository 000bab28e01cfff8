package app.chart.axis;

import emo.chart.control.AxisDescriptor;
import emo.doors.DoorData;

/**
 * The scale settings of one chart axis as the axis panels edit them: where the other axis
 * crosses it, the order of its categories, its display unit and number format, and the three
 * values (minimum, maximum, unit) of a value axis. It is made for the axis of a chart (given by
 * its sheet, chart index and axis mode); setFlagged marks the settings changed.
 */
public class AdjustableSettings {

	/** The axis the settings are read from. */
	protected final AxisDescriptor axis;

	public AdjustableSettings(DoorData sheet, int chart, int mode, AxisDescriptor axis) {
		this.sheet = sheet;
		this.chart = chart;
		this.type = mode;
		this.axis = axis;
	}

	protected int type;
	protected int subType;
	protected String formatCode;
	protected int category;
	protected int formatCategory;
	protected DoorData sheet;
	protected int chart;

	protected float categoryCrossing;
	protected float valueCrossing;
	protected boolean crossAtMaximum;
	protected boolean autoCross;
	protected boolean betweenTickMarks;
	protected float crossesAt;
	protected boolean reverseOrder;
	protected int unitLevel;
	protected boolean displayUnitLabel;
	protected boolean unformatted;
	protected boolean linked;
	protected boolean indeterminate;
	protected boolean general;
	protected boolean sourceLinked;
	protected boolean editable;
	protected float thirdValue;
	protected float firstValue;
	protected float secondValue;
	protected boolean betweenTicks;
	protected boolean maxCategory;
	protected boolean flagged;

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

	public boolean isAutoCross() {
		return autoCross;
	}

	public void setAutoCross(boolean autoCross) {
		this.autoCross = autoCross;
	}

	public boolean isBetweenTickMarks() {
		return betweenTickMarks;
	}

	public void setBetweenTickMarks(boolean betweenTickMarks) {
		this.betweenTickMarks = betweenTickMarks;
	}

	public float getCrossesAt() {
		return crossesAt;
	}

	public boolean isReverseOrder() {
		return reverseOrder;
	}

	public void setReverseOrder(boolean reverseOrder) {
		this.reverseOrder = reverseOrder;
	}

	public boolean hasChanged() {
		return flagged;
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

	public void setCategory(int category) {
		this.category = category;
	}

	public void setFormatCode(String formatCode) {
		this.formatCode = formatCode;
	}

	public void setUnformatted(boolean unformatted) {
		this.unformatted = unformatted;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	public boolean hasChart() {
		return sheet != null;
	}

	public void setFormatCategory(int formatCategory) {
		this.formatCategory = formatCategory;
	}

	public void setGeneral(boolean general) {
		this.general = general;
	}

	public boolean isSourceLinked() {
		return sourceLinked;
	}

	public void setSourceLinked(boolean sourceLinked) {
		this.sourceLinked = sourceLinked;
	}

	public boolean isEditable() {
		return editable;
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

	public boolean isBetweenTicks() {
		return betweenTicks;
	}

	public void setBetweenTicks(boolean betweenTicks) {
		this.betweenTicks = betweenTicks;
	}

	public boolean isMaxCategory() {
		return maxCategory;
	}

	public void setMaxCategory(boolean maxCategory) {
		this.maxCategory = maxCategory;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
}
