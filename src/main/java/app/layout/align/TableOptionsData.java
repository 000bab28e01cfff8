/*
 * Carries the table options dialog's answer: four default cell margins, the cell spacing and the
 * auto-fit flag, each paired with a changed flag. The dialog sets a value and its flag only for
 * settings the user altered. Unset entries therefore keep 0.0f or false, so a reader should check
 * the flag before using a value.
 */
package app.layout.align;

public class TableOptionsData {
	private float topValue;
	private boolean topChanged;
	private float bottomValue;
	private boolean bottomChanged;
	private float leftValue;
	private boolean leftChanged;
	private float rightValue;
	private boolean rightChanged;
	/**
	 * Filled in pixels. -1 stands for spacing that is enabled with zero width, and 0 is written
	 * when spacing is switched off.
	 */
	private float intervalValue;
	private boolean intervalChanged;
	private boolean autoFit;
	private boolean autoFitChanged;

	public void setTopValue(float value) {
		this.topValue = value;
	}

	public float getTopValue() {
		return this.topValue;
	}

	public void setTopChanged(boolean value) {
		this.topChanged = value;
	}

	public boolean isTopChanged() {
		return this.topChanged;
	}

	public void setBottomValue(float value) {
		this.bottomValue = value;
	}

	public float getBottomValue() {
		return this.bottomValue;
	}

	public void setBottomChanged(boolean value) {
		this.bottomChanged = value;
	}

	public boolean isBottomChanged() {
		return this.bottomChanged;
	}

	public void setLeftValue(float value) {
		this.leftValue = value;
	}

	public float getLeftValue() {
		return this.leftValue;
	}

	public void setLeftChanged(boolean value) {
		this.leftChanged = value;
	}

	public boolean isLeftChanged() {
		return this.leftChanged;
	}

	public void setRightValue(float value) {
		this.rightValue = value;
	}

	public float getRightValue() {
		return this.rightValue;
	}

	public void setRightChanged(boolean value) {
		this.rightChanged = value;
	}

	public boolean isRightChanged() {
		return this.rightChanged;
	}

	public void setIntervalValue(float value) {
		this.intervalValue = value;
	}

	public float getIntervalValue() {
		return this.intervalValue;
	}

	public void setIntervalChanged(boolean value) {
		this.intervalChanged = value;
	}

	public boolean isIntervalChanged() {
		return this.intervalChanged;
	}

	public void setAutoFit(boolean value) {
		this.autoFit = value;
	}

	public boolean isAutoFit() {
		return this.autoFit;
	}

	public void setAutoFitChanged(boolean value) {
		this.autoFitChanged = value;
	}

	public boolean isAutoFitChanged() {
		return this.autoFitChanged;
	}
}
