package app.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import emo.ebeans.ETextField;

/**
 * A number field with an up and a down arrow (laid out and wired by ArrowFieldUI): the arrows and
 * the up and down keys step the value, held arrows repeat; typed text is read when it changes
 * (or when the field loses the focus, with validateOnFocusLost). The listeners hear of each new
 * value.
 */
public class ArrowTextField extends JComponent implements ActionListener {

	/** How many steps the held arrow made since it was pressed (the step grows after ten). */
	private static int repeatCount;

	ETextField textField;
	ArrowButton upButton;
	ArrowButton downButton;
	Timer timer;
	boolean validateOnFocusLost;
	boolean changed;
	String lastText = "";
	int stepKind;

	private final int decimals;
	private double value;
	private double minimum = -Double.MAX_VALUE;
	private double maximum = Double.MAX_VALUE;
	private double stepSize = 1;
	private boolean lastUp = true;
	private final EventListenerList listeners = new EventListenerList();

	/**
	 * @param kind the kind of stepping (the arrows step by the step size)
	 * @param decimals the decimal places the value shows
	 * @param columns the columns of the text
	 * @param width the width of the field
	 */
	public ArrowTextField(int kind, int decimals, int columns, int width) {
		this.stepKind = kind;
		this.decimals = decimals;
		textField = new ETextField();
		textField.setColumns(columns);
		upButton = new ArrowButton(1, 0);
		downButton = new ArrowButton(5, 0);
		setUI(new ArrowFieldUI());
		if (width > 0) {
			setSize(width, getHeight());
		}
		refresh();
	}

	public ArrowTextField(int kind, int decimals, int columns, float width) {
		this(kind, decimals, columns, (int) width);
	}

	/** Starts a new press of an arrow: the step is the plain one again. */
	static void prepareStep(int kind) {
		repeatCount = 0;
	}

	/** One step up or down (a held arrow steps ten times as far after its tenth step). */
	public void step(boolean up) {
		lastUp = up;
		double s = repeatCount++ >= 10 ? stepSize * 10 : stepSize;
		setValue(value + (up ? s : -s));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		step(lastUp);
	}

	/** Reads the typed text into the value when it is a number of the range; other text stays to be corrected. */
	@Override
	public void validate() {
		super.validate();
		if (textField != null && changed && checkValid(null, 0)) {
			double v = Double.parseDouble(getInputText().trim());
			if (v != value) {
				value = v;
				fireChanged();
			}
		}
	}

	/** Whether the text is a number between the minimum and the maximum. */
	public boolean checkValid(Object dialog, int flags) {
		try {
			double v = Double.parseDouble(getInputText().trim());
			return v >= minimum && v <= maximum;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public ETextField getTextField() {
		return textField;
	}

	public String getInputText() {
		return textField.getText();
	}

	public double getValue() {
		return value;
	}

	/** Sets the value (kept within the range) and shows it. */
	public void setValue(double v) {
		v = Math.max(minimum, Math.min(maximum, v));
		boolean differs = v != value;
		value = v;
		refresh();
		if (differs) {
			fireChanged();
		}
	}

	/**
	 * Sets the range and the step.
	 * @param asDefault whether the value moves into the range now
	 */
	public void setRange(double min, double max, boolean asDefault, boolean unused, double step) {
		this.minimum = min;
		this.maximum = max;
		this.stepSize = step;
		if (asDefault) {
			value = Math.max(min, Math.min(max, value));
		}
	}

	/** Shows the value in the text. */
	public void refresh() {
		StringBuilder pattern = new StringBuilder("0");
		for (int i = 0; i < decimals; i++) {
			pattern.append(i == 0 ? ".#" : "#");
		}
		String text = new DecimalFormat(pattern.toString()).format(value);
		lastText = text;
		textField.setText(text);
		changed = false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (textField != null) {
			textField.setEnabled(enabled);
			upButton.setEnabled(enabled);
			downButton.setEnabled(enabled);
		}
	}

	// ------------------------------------------------------------------ listeners

	/** Adds a listener: a ChangeListener or an ActionListener (told with the field as source). */
	public void addListener(Object l) {
		if (l instanceof ChangeListener) {
			listeners.add(ChangeListener.class, (ChangeListener) l);
		} else if (l instanceof ActionListener) {
			listeners.add(ActionListener.class, (ActionListener) l);
		}
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(ChangeListener.class, l);
	}

	private void fireChanged() {
		ChangeEvent ce = new ChangeEvent(this);
		for (ChangeListener l : listeners.getListeners(ChangeListener.class)) {
			l.stateChanged(ce);
		}
		ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
		for (ActionListener l : listeners.getListeners(ActionListener.class)) {
			l.actionPerformed(ae);
		}
	}
}
