package app.color.chooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The colour chooser: the swatches and colour models of the chooser with a swatch that shows the
 * colour chosen. It serves as the custom editor of colour properties, and showDialog shows it in
 * a modal dialog with OK and Cancel that hands back the colour chosen.
 */
public class ColorChooser extends JColorChooser {

	/** The frame the chooser's dialog belongs to, or null */
	private final Frame owner;

	/** Shows the colour chosen */
	private final Swatch swatch;

	/**
	 * @param owner the frame the chooser's dialog belongs to, or null
	 */
	public ColorChooser(Frame owner) {
		super(Color.white);
		this.owner = owner;
		swatch = new Swatch(getColor());
		setPreviewPanel(swatch);
		getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				swatch.setColor(getColor());
			}
		});
	}

	/**
	 * @return the swatch that shows the colour chosen; setting its colour chooses that colour
	 */
	public Swatch getSwatch() {
		return swatch;
	}

	/**
	 * Shows the chooser in a modal dialog of the parent's frame.
	 * @param appType the application asking (0 sheet, 1 text, 2 presentation)
	 * @param parent the component the dialog is shown over
	 * @param title the dialog's title
	 * @param initial the colour chosen at first, or null for white
	 * @return the colour chosen, or null when the user cancelled
	 */
	public static Color showDialog(int appType, Component parent, String title, Color initial) {
		Frame frame = parent != null ? JOptionPane.getFrameForComponent(parent) : null;
		final ColorChooser chooser = new ColorChooser(frame);
		chooser.getSwatch().setColor(initial != null ? initial : Color.white);
		final Color[] chosen = new Color[1];
		JDialog dialog = createDialog(parent != null ? parent : chooser.owner, title, true, chooser,
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					chosen[0] = chooser.getSwatch().getColor();
				}
			}, null);
		dialog.setVisible(true);
		dialog.dispose();
		return chosen[0];
	}

	/**
	 * The swatch of the chooser: fills itself with the colour chosen.
	 */
	public class Swatch extends JComponent {

		private Color color;

		Swatch(Color color) {
			this.color = color;
			setBorder(BorderFactory.createLineBorder(Color.gray));
			setPreferredSize(new Dimension(60, 30));
		}

		/** @return the colour chosen */
		public Color getColor() {
			return color;
		}

		/** Chooses the colour and shows it; null leaves the choice as it is. */
		public void setColor(Color c) {
			if (c == null || c.equals(color)) {
				return;
			}
			color = c;
			if (!c.equals(ColorChooser.this.getColor())) {
				ColorChooser.this.setColor(c);
			}
			repaint();
		}

		protected void paintComponent(Graphics g) {
			g.setColor(color);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
