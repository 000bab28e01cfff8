package app.font.chooser;

import app.color.chooser.ColorChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * A PropertyEditor for Color properties. Its custom editor is a ColorChooser, made anew for each
 * dialog that shows it (attachDialog); the value is the colour of the chooser's swatch. The text
 * form is "r,g,b".
 */
public class ColorEditor extends PropertyEditorSupport {

	private ColorChooser chooser;

	/**
	 * Makes the chooser anew for the dialog that is to show it, owned by the dialog's frame; it
	 * starts at the chooser's own colour, so the caller sets the value again.
	 */
	public void attachDialog(Component dialog) {
		Frame owner = dialog != null ? JOptionPane.getFrameForComponent(dialog) : null;
		chooser = new ColorChooser(owner);
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	/** The chooser, made without an owner when no dialog was attached yet. */
	public Component getCustomEditor() {
		if (chooser == null) {
			attachDialog(null);
		}
		return chooser;
	}

	/** The colour of the chooser's swatch once a chooser is made, else the colour set. */
	public Object getValue() {
		return chooser != null ? chooser.getSwatch().getColor() : super.getValue();
	}

	/** Sets the colour; the chooser, when made, shows it on its swatch. */
	public void setValue(Object value) {
		if (chooser != null && value instanceof Color) {
			chooser.getSwatch().setColor((Color) value);
		}
		super.setValue(value);
	}

	public boolean isPaintable() {
		return true;
	}

	/** Fills the box with the colour and draws its outline; no colour leaves the box empty. */
	public void paintValue(Graphics g, Rectangle box) {
		Object value = getValue();
		Color old = g.getColor();
		if (value instanceof Color) {
			g.setColor((Color) value);
			g.fillRect(box.x, box.y, box.width - 1, box.height - 1);
		}
		g.setColor(Color.black);
		g.drawRect(box.x, box.y, box.width - 1, box.height - 1);
		g.setColor(old);
	}

	public String getAsText() {
		Object value = getValue();
		if (!(value instanceof Color)) {
			return "null";
		}
		Color c = (Color) value;
		return c.getRed() + "," + c.getGreen() + "," + c.getBlue();
	}

	/**
	 * Takes "r,g,b" (each 0 to 255) or "null"; any other text is rejected with an
	 * IllegalArgumentException.
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		if (text == null || "null".equals(text.trim())) {
			setValue(null);
			return;
		}
		StringTokenizer st = new StringTokenizer(text, ", ");
		if (st.countTokens() != 3) {
			throw new IllegalArgumentException(text);
		}
		try {
			int r = Integer.parseInt(st.nextToken());
			int g = Integer.parseInt(st.nextToken());
			int b = Integer.parseInt(st.nextToken());
			setValue(new Color(r, g, b));
		} catch (RuntimeException e) {
			throw new IllegalArgumentException(text);
		}
	}
}
