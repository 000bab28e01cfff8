/*
 * A spinner whose text is formatted and parsed through FontProvider using a format type held in
 * radix. currentValue mirrors the last value shown or stepped to. step uses it to decide whether
 * to read the editor text or to start from 0. Arrow presses arrive through change and move the
 * value by one within the minimum and maximum.
 */
package ui.controls;

import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;

import app.dialog.numbering.FontProvider;

/**
 * 可以处理不同进制的spinner
 */
public class NumericSpinner extends ESpinner {
	private static final long serialVersionUID = 1L;
	/**
	 * A format type code; the three-argument constructor uses 0, and codes that FontProvider
	 * rejects are formatted as type 0.
	 */
	private int radix;

	boolean padded;

	private int currentValue;

	public NumericSpinner(int value, int minValue, int maxValue) {
		this(value, minValue, maxValue, 0);
	}

	public NumericSpinner(int value, int minValue, int maxValue, int radix) {
		super(value, minValue, maxValue, 0, null, null);
		this.radix = radix;
		this.currentValue = value;
		showValue(value);
	}

	/**
	 * Text containing a dot is rejected. Otherwise the text is parsed as type 0 first, except when
	 * radix is 8, and then with radix if that gave -1. A failed or negative result sets error and
	 * returns NaN for arabic, or else Double.MIN_VALUE, which is the smallest positive double.
	 */
	@Override
	public double getValue(boolean arabic) {
		overflow = 0;
		error = false;
		String value = editor.getText();
		int result = -1;
		if (value.indexOf('.') >= 0) {
			result = -1;
		} else {
			if (radix != 8) {
				result = FontProvider.parseOrDefault(value, 0);
			}
			if (result == -1) {
				result = FontProvider.parseOrDefault(value, radix);
			}
		}
		if (result != -1) {
			double val = result;
			if (val >= 0) {
				return result;
			}
		}
		error = true;
		return arabic ? Double.NaN : Double.MIN_VALUE;
	}

	/**
	 * Does nothing while the editor does not exist. Otherwise it updates editorText, the text
	 * field and currentValue together.
	 */
	public void showValue(int number) {
		if (editor == null) {
			return;
		}
		String text = formatValue(number, radix, 0);
		editorText = text;
		editor.setText(text);
		editor.setCaretPosition(0);
		this.currentValue = number;
	}

	/**
	 * With resetValue the minimum is shown. Otherwise the current value is redrawn in the new
	 * format only when it lies within the bounds.
	 */
	public void setRadixAndValue(int newRadix, boolean resetValue) {
		this.radix = newRadix;
		if (resetValue) {
			showValue(currentValue = (int) getMinValue());
		} else if (!(currentValue < getMinValue())
				&& !(currentValue > getMaxValue())) {
			showValue(currentValue);
		}
	}

    /**
     * current shifts the number before formatting: positive adds 1, and negative subtracts 1 but
     * not below 0. Callers in this class pass 0.
     */
    public String formatValue(int number, int newRadix, int current) {
		if (current > 0) {
			number++;
		} else if (current < 0) {
			number = Math.max(0, number - 1);
		}
		byte type = (byte) newRadix;
		if (!FontProvider.isValidType((byte) newRadix)) {
			type = 0;
		}
		return FontProvider.formatNumber(number, type);
	}

	@Override
	protected void change(boolean increase) {
		super.setChange(increase);
		if (increase) {
			step(1);
		} else {
			step(-1);
		}
	}

	public void reset() {}

	/**
	 * Starts from the parsed text, or from 0 when currentValue is out of bounds; an unparsable
	 * text casts NaN to 0. Up adds one and caps at the maximum, but not below 0. Down from above
	 * the maximum jumps to the minimum; otherwise it subtracts one, with a floor at the minimum
	 * and at 0. For min 1 and max 10, up from 10 stays at 10 and down gives 9. Step 0 only stores
	 * the value.
	 */
	public void step(int step) {
		int value = 0;
		if (step != 0) {
			if ((currentValue < getMinValue())
					|| (currentValue > getMaxValue())) {
				value = 0;
			} else {
				value = (int) getValue(true);
			}
		} else {
			value = (int) getValue(true);
		}
		if (String.valueOf(value).trim().equals("NaN")) {
			value = 0;
		}
		if (value < 0) {
			return;
		}
		if (step > 0) {
			value++;
			value = Math.min(Math.max(0, (int) getMaxValue()), value);
			ETextField editor = this.editor;
			currentValue = value;
			editorText = formatValue(value, radix, 0);
			editor.setText(editorText);
			this.editor.setCaretPosition(0);
			fireChanged();
		} else if (step < 0) {
			if (value > (int) getMaxValue()) {
				value = (int) getMinValue();
			} else {
				value = Math.max(0, Math.max((int) getMinValue(), --value));
			}
			ETextField editor = this.editor;
			currentValue = value;
			editorText = formatValue(value, radix, 0);
			editor.setText(editorText);
			this.editor.setCaretPosition(0);
			fireChanged();
		} else {
			currentValue = value;
		}
	}
}
