/*
 * Holds the editable state of one data series entry behind the Binder interface: visibility, lock,
 * check and selection flags, series and axis indices, line thickness, marker size, a value with a
 * minimum and maximum, and display text. Every Binder method is a plain field read or write with
 * no range checks, so values such as a minValue above maxValue are stored as given.
 */
package app.chart.props;

import app.ui.chart.Binder;

/**
 * 对应数据系列大纲的某个树节点数据
 */
public class ChartSettings implements Binder {
	/**
	 * New instances start visible with thickness and marker size 2; reset restores these same
	 * defaults, so both places must change together.
	 */
	private boolean visible = true;
	private boolean locked;
	private int seriesIndex;
	private int thickness = 2;
	private int markerSize = 2;
	private int axisIndex;
	private double minValue;
	private double maxValue;
	private double value;
	private String text;
	private boolean selected;
	private boolean checked;

	@Override
	public void setSeriesIndex(int seriesIndex) {
		this.seriesIndex = seriesIndex;
	}

	@Override
	public void setAxisIndex(int axisIndex) {
		this.axisIndex = axisIndex;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public void setValue(double value) {
		this.value = value;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	@Override
	public void setMarkerSize(int markerSize) {
		this.markerSize = markerSize;
	}

	@Override
	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	@Override
	public int getSeriesIndex() {
		return seriesIndex;
	}

	@Override
	public int getAxisIndex() {
		return axisIndex;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public boolean isLocked() {
		return locked;
	}

	@Override
	public double getValue() {
		return value;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public int getMarkerSize() {
		return markerSize;
	}

	@Override
	public int getThickness() {
		return thickness;
	}

	@Override
	public double getMaxValue() {
		return maxValue;
	}

	@Override
	public double getMinValue() {
		return minValue;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;

	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;

	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Returns all twelve fields to their initial values: the flags become false except visible,
	 * the numbers become zero except thickness and marker size, which become 2, and text becomes
	 * null.
	 */
	public void reset() {
		visible = true;
		locked = false;
		seriesIndex = 0;
		thickness = 2;
		markerSize = 2;
		axisIndex = 0;
		minValue = 0;
		maxValue = 0;
		value = 0;
		text = null;
		selected = false;
		checked = false;
	}

	/**
	 * Only text is cleared; the other settings keep their values.
	 */
	public void clearText() {
		text = null;
	}

}
