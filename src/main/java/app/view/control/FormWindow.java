package app.view.control;

import javax.swing.JPanel;

/**
 * The client area of a user form: it holds the form's controls at the positions and sizes they
 * were given, without a layout manager, and the controls inside it paint unscaled.
 */
public class FormWindow extends JPanel {

	public FormWindow() {
		super(null);
	}
}
