package emo.ebeans;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * The kit's scroll bar look (UIConstants installs it as the ScrollBarUI): a flat track, a thumb
 * painted by UI2019 that shows whether it is under the mouse (isRollover), pressed (isPressed) or
 * dragged (isDragging), and EArrowButton arrows. initSize, called once the bar is installed, sets
 * how thick the bar is.
 */
public class EScrollBarUI extends BasicScrollBarUI {

	/** The mouse is on the thumb. */
	protected boolean isRollover;
	/** The mouse is pressed on the thumb. */
	protected boolean isPressed;

	private MouseAdapter thumbTracker;

	public static ComponentUI createUI(JComponent c) {
		return new EScrollBarUI();
	}

	/**
	 * Sets the thickness of the bar: the width of a vertical one, the height of a horizontal one,
	 * and the smallest length of its thumb.
	 */
	public void initSize(int height) {
		Dimension d = new Dimension(height, height);
		scrollBarWidth = height;
		minimumThumbSize = new Dimension(height, height);
		if (incrButton != null) {
			incrButton.setPreferredSize(d);
		}
		if (decrButton != null) {
			decrButton.setPreferredSize(d);
		}
	}

	public void installUI(JComponent c) {
		super.installUI(c);
		initSize(UIConstants.DPIAdjust(16));
	}

	protected void installListeners() {
		super.installListeners();
		thumbTracker = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				setRollover(thumbRect.contains(e.getX(), e.getY()));
			}

			public void mouseDragged(MouseEvent e) {
				scrollbar.repaint();
			}

			public void mouseExited(MouseEvent e) {
				if (!isPressed) {
					setRollover(false);
				}
			}

			public void mousePressed(MouseEvent e) {
				if (thumbRect.contains(e.getX(), e.getY())) {
					isPressed = true;
					scrollbar.repaint();
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (isPressed) {
					isPressed = false;
					setRollover(thumbRect.contains(e.getX(), e.getY()));
					scrollbar.repaint();
				}
			}
		};
		scrollbar.addMouseListener(thumbTracker);
		scrollbar.addMouseMotionListener(thumbTracker);
	}

	protected void uninstallListeners() {
		if (thumbTracker != null) {
			scrollbar.removeMouseListener(thumbTracker);
			scrollbar.removeMouseMotionListener(thumbTracker);
			thumbTracker = null;
		}
		super.uninstallListeners();
	}

	private void setRollover(boolean rollover) {
		if (isRollover != rollover) {
			isRollover = rollover;
			scrollbar.repaint(thumbRect);
		}
	}

	protected JButton createDecreaseButton(int orientation) {
		return EArrowButton.getButton(orientation, true);
	}

	protected JButton createIncreaseButton(int orientation) {
		return EArrowButton.getButton(orientation, true);
	}

	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		Color color = UIConstants.C2019_PANEL != null ? UIConstants.C2019_PANEL : c.getBackground();
		g.setColor(color);
		g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
	}

	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
		if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
			return;
		}
		UI2019.get(g, true).thumb(thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height,
				scrollbar.isEnabled(), isPressed || isDragging, isRollover,
				scrollbar.getOrientation() == javax.swing.SwingConstants.HORIZONTAL);
	}
}
