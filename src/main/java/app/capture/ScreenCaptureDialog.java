package app.capture;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * The screen colour picker: a modal, undecorated dialog over the whole screen that shows a
 * capture of it; a click takes the colour of the pixel under the mouse, Escape or the right
 * button cancels. The constructor blocks until the dialog closes; getColor then answers the
 * colour picked, or null.
 */
public class ScreenCaptureDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private BufferedImage screen;

	private Color color;

	/**
	 * @param owner the frame the picker is opened from; anything but a Frame opens it without an
	 *            owner, on the screen of owner when it is a window
	 */
	public ScreenCaptureDialog(Object owner) {
		super(owner instanceof Frame ? (Frame) owner : null, true);
		Rectangle bounds = screenBounds(owner);
		try {
			screen = new Robot().createScreenCapture(bounds);
		} catch (AWTException | SecurityException e) {
			// no capture on this display: nothing to pick from
			return;
		}
		JComponent canvas = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				g.drawImage(screen, 0, 0, null);
			}
		};
		canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1 && e.getX() >= 0 && e.getY() >= 0
						&& e.getX() < screen.getWidth() && e.getY() < screen.getHeight()) {
					color = new Color(screen.getRGB(e.getX(), e.getY()));
				}
				dispose();
			}
		});
		canvas.setFocusable(true);
		canvas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					dispose();
				}
			}
		});
		setUndecorated(true);
		setContentPane(canvas);
		setBounds(bounds);
		setAlwaysOnTop(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	/** The bounds of the screen that holds owner, or of the default screen. */
	private static Rectangle screenBounds(Object owner) {
		GraphicsConfiguration gc = owner instanceof java.awt.Window ? ((java.awt.Window) owner).getGraphicsConfiguration() : null;
		if (gc == null) {
			gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		}
		return gc.getBounds();
	}

	/** The colour picked, or null when the pick was cancelled. */
	public Color getColor() {
		return color;
	}
}
