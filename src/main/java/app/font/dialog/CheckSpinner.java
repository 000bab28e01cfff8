/*
 * A spinner whose text shows a font size either as a number or as a label from paired FontOptions
 * tables, linked to a checkbox that turns it on. getValue reads typed text as a decimal number
 * and, if that fails, looks the text up among the labels. setValue and the arrow steps both go
 * through formatValue, which snaps a size to a table entry or prints it as a number. The checkbox
 * and the spinner both report to this object as their action listener: ticking the box fills the
 * editor from the owner panel, and stepping ticks it. unitFlag chooses which label and size table
 * pair is used.
 */
package app.font.dialog;

import game.commonkit.DlgUtility;
import emo.ebeans.ECheckBox;
import emo.ebeans.ESpinner;

import app.format.presets.FontOptions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 带复选框的自定义 Spinner，数值按字号列表显示
 *
 */
public class CheckSpinner extends ESpinner implements ActionListener {
	private static final long serialVersionUID = 1L;

	FontSpacingPanel owner;

	ECheckBox signCheck;

	/**
	 * True when the constructor's min was below zero; in that case the checkbox keeps whatever
	 * state the caller gave it.
	 */
	private boolean negative;

	private boolean unitFlag;

	private boolean checked;

	/**
	 * Raised by change while it forces the checkbox on, so actionPerformed returns early for that
	 * change.
	 */
	boolean suppressEvents;

	/**
	 * The spinner's own lower bound is always 0. min only sets the negative flag and, when not
	 * negative, decides whether the checkbox starts ticked (min above 0).
	 */
	CheckSpinner(double min, double max, int min1, int mode, ECheckBox check, boolean unit, FontSpacingPanel owner) {
		super(0, max, min1, mode, null, null);
		signCheck = check;
		unitFlag = unit;
		this.owner = owner;
		negative = min < 0;
		signCheck.addActionListener(this);
		if (!negative) {
			checked = min > 0;
		signCheck.setSelected(checked);
		}
	}

	@Override
	public double getValue(boolean isThrow) {
		overflow = 0;
		error = false;
		String str = editor.getText();
		int len = 0;

		if (str != null) {
			str = DlgUtility.normalizeInput(str.trim());
			len = str.length();
		}
		// Blank input reads as 0, not as an error.
		if (len == 0) {
			return 0;
		}

		double d = 0;
		int quantity = getDigit(), useful_len = len;
		char[] dest = new char[len];
		double d1 = 0.1;
		int d_dec = -1, pointcount = 0, dec_leng = 0;
		String unit = "";
		// The first pass copies the leading run of digits and dots into dest. At the first other
		// character the rest becomes unit and useful_len is cut to the numeric prefix. A second
		// dot sets error and stops the pass.
		for (int i = 0; i < len; i++) {
			char k = str.charAt(i);
			if (k == '.' || (k > '/' && k < ':')) {
				if (k == '.') {
					pointcount++;
					if (pointcount > 1) {
						error = true;
						break;
					}
				}
				dest[dec_leng] = k;
				dec_leng++;
				continue;
			}
			unit = str.substring(i).trim();
			useful_len = dec_leng;
			break;
		}
		if (!error) {
			// The second pass builds the number. Digits before the point form the integer part,
			// and a point is accepted only once and only when getDigit() is above 0. Each later
			// digit is added at a scale that shrinks tenfold, so "12.5" gives 12 + 5*0.1 = 12.5.
			// Any other character marks the text as not numeric.
			for (int i = 0; i < useful_len; i++) {
				int c = dest[i];
				if (c >= '0' && c <= '9') {
					c -= '0';
					if (d_dec < 0) {
						d = d * 10 + c;
					} else if (quantity == 0 && c != 0) {
						useful_len = -1;
					} else {
						d += c * d1;
						d1 /= 10;
						if (quantity > 0 && d_dec++ >= quantity) {
							break;
						}
					}
				} else if (quantity > 0 && d_dec < 0 && c == '.') {
					d_dec = 0;
				} else {
					useful_len = -1;
				}
			}
		}
		// A positive number followed by text, such as "12pt", is not taken as a number; the
		// trailing text goes to the label lookup instead.
		if (unit.length() > 0 && d > 0) {
			useful_len = -1;
		}

		// Only the lenient call (isThrow false) clamps to the range, recording the exceeded side
		// in overflow as -1 or 1.
		if (useful_len > 0) {
			if(!isThrow){
			if ((float) d < (float) getMinValue()) {
				overflow = -1;
				return getMinValue();
			}
			if ((float) d > (float) getMaxValue()) {
				overflow = 1;
				return getMaxValue();
			}
			}
			return d;
		}
		// Text that starts with a non-digit is matched whole against the size labels.
		d = lookupValue(unitFlag, unit, 0);
		if (d >= 0) {
			return d;
		}

		error = true;
		// A caller passing isThrow gets NaN on failure; change turns that into 0.
		return isThrow? Double.NaN:Double.MIN_VALUE;
	}

	@Override
	public void setValue(double value) {
		if (editor == null) {
			return;
		}
		// Values are clamped to 0..72 before formatting, so 80 is shown as the label or number for
		// 72.
		if (value < 0) {
			value = 0;
		} else if (value > 72) {
			value = 72;
		}
		String text = formatValue(unitFlag, (float) value, 0);
		editor.setText(editorText = text);
		editor.setCaretPosition(0);
	}

	/**
	 * Maps a size to display text using the table pair chosen by unit. type 0 asks
	 * findNearestIndex for a match, while +1 and -1 ask for the neighbouring entry in that
	 * direction. An index of -1 prints the size as a number instead, raised to the first entry for
	 * +1 or lowered to the last entry for -1.
	 */
	public static String formatValue(boolean unit, float value, int type) {
		if (value == 0) {
			return unit ? FontOptions.fontSizeStrings[0] : FontOptions.sizeLookupLabels[0];
		}

		int p = -1, len;
		if (unit) {
			len = FontOptions.standardPointSizes.length;
			// Beyond the last table entry, a neutral or upward step prints the number and a
			// downward step snaps to the last entry.
			if (value > FontOptions.standardPointSizes[len - 1]) {
				p = type >= 0 ? -1 : len - 1;
			} else {
				p = DlgUtility.findNearestIndex(value, FontOptions.standardPointSizes, type);
			}
		} else {
			len = FontOptions.extendedPointSizes.length;
			if (value > FontOptions.extendedPointSizes[len - 1]) {
				p = type >= 0 ? -1 : len - 1;
			} else {
				p = DlgUtility.findNearestIndex(value, FontOptions.extendedPointSizes, type);
			}
		}
		if (p != -1) {
			if (p < 0) {
				p = 0;
			} else if (p >= len) {
				p = len - 1;
			}
			return unit ? FontOptions.fontSizeStrings[p] : FontOptions.sizeLookupLabels[p];
		}
		float MAX = unit ? FontOptions.standardPointSizes[0] : FontOptions.extendedPointSizes[0];
		float MIN = unit ? FontOptions.standardPointSizes[len - 1] : FontOptions.extendedPointSizes[len - 1];
		if (type > 0) {
			if (value < MAX) {
				value = MAX;
			}
		} else if (type < 0 && value > MIN) {
			value = MIN;
		}

		return DlgUtility.trim(value);
	}

	/**
	 * Returns the size paired with the label equal to str, shifted by ordinal and clamped to the
	 * table, or -1 if no label matches.
	 */
	private static float lookupValue(boolean unit, String str, int ordinal) {
		int index = -1, len;
		if (unit) {
			len = FontOptions.fontSizeStrings.length;
			for (int i = 0; i < len; i++) {
				if (str.equals(FontOptions.fontSizeStrings[i])) {
					index = i;
					break;
				}
			}
		} else {
			len = FontOptions.sizeLookupLabels.length;
			for (int i = 0; i < len; i++) {
				if (str.equals(FontOptions.sizeLookupLabels[i])) {
					index = i;
					break;
				}
			}
		}
		if (index != -1) {
			index += ordinal;
			if (index < 0) {

				index = 0;
			} else if (index >= len) {
				index = len - 1;
			}
			return unit ? FontOptions.standardPointSizes[index] : FontOptions.extendedPointSizes[index];
		}

		return -1;
	}

	@Override
	protected void change(boolean isIncrease) {
		// An arrow step ticks the checkbox if it is unticked or in state 1, then moves the current
		// size to the neighbouring entry in the step direction.
		super.setChange(isIncrease);
		if (signCheck.getState() == 1 || !signCheck.isSelected()) {
			suppressEvents = true;
			signCheck.setState(2);
			signCheck.setSelected(true);
			suppressEvents = false;
		}
		float value = (float) getValue(true);
		if(String.valueOf(value).trim().equals("NaN")){
			value = 0;
		}
		if (value >= 0) {
			if (isIncrease) {
				editor.setText(editorText = formatValue(unitFlag, value, +1));
				editor.setCaretPosition(0);
			} else {
				editor.setText(editorText = formatValue(unitFlag, value, -1));
				editor.setCaretPosition(0);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == signCheck) {
			// unitFlag is refreshed before the suppress check, so even a forced tick picks up the
			// owner's current unit setting.
			unitFlag = owner.isLegacyUnits();
			if (suppressEvents) {
				return;
			}
			int state = signCheck.getState();
			// State 1 leaves the text alone; state 2 fills it from the owner and any other state
			// clears it.
			if (state != 1) {
				checked = state == 2;
				editor.setText(checked ? owner.getDisplayText() : "");
			}
		} else {
			// Events from the spinner's own buttons step the value only while isRollover() is
			// true.
			boolean isIncrease = super.isUp();
			boolean ovf = super.isRollover();
			if (ovf) {
				change(isIncrease);
			}
			if (negative) {
				return;
			}
		}
	}
	/**
	 * Detaches the checkbox listener that the constructor added.
	 */
	public void removeListener()
	{
		signCheck.removeActionListener(this);
	}
}
