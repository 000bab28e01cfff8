/*
 * A minimal scroll bar look: the arrow buttons are removed and only a thin rounded blue thumb is
 * drawn. Hover over the thumb is tracked, and touch gestures become mouse events for the inherited
 * track listener.
 */
package app.filebrowser;

import emo.ebeans.EArrowButton;
import emo.ebeans.EScrollBarUI;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

import game.commonkit.ColorUtil;

public class ThumbScrollBarUI extends EScrollBarUI implements MouseListener, MouseMotionListener {
	/**
	 * Updated only by mouseMoved and mouseExited. The thumb is repainted only when the value
	 * changes.
	 */
	private boolean hovered;
	/**
	 * Used as the bar's preferred width and height, 20 pixels before DPI adjustment. thickness is
	 * both the arrow buttons' preferred size and the width of the drawn thumb.
	 */
	private int thumbSize = UIConstants.DPIAdjust(20);
	int thickness = UIConstants.DPIAdjust(2);
	final FileScrollBar bar;

	public ThumbScrollBarUI(FileScrollBar paramFileScrollBar) {
		bar = paramFileScrollBar;
	}

	public void initSize(int paramInt) {
		super.initSize(paramInt);
		Dimension localDimension = new Dimension(thumbSize, thumbSize);
		scrollbar.setPreferredSize(localDimension);
		localDimension = new Dimension(thickness, thickness);
		incrButton.setPreferredSize(localDimension);
		((EArrowButton) incrButton).type |= 0x4000000;
		decrButton.setPreferredSize(localDimension);
		((EArrowButton) decrButton).type |= 0x4000000;
	}

	protected void installComponents() {
		super.installComponents();
		// The superclass installs the arrow buttons; removing them right after means they are
		// never shown or clickable.
		scrollbar.remove(incrButton);
		scrollbar.remove(decrButton);
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		if (thumbRect != null) {
			boolean bool = (e != null) && (thumbRect.contains(e.getX(), e.getY()));
			if (hovered != bool) {
				hovered = bool;
				scrollbar.repaint(thumbRect);
			}
		}
	}

	public void mouseClicked(MouseEvent paramMouseEvent) {
	}

	public void mouseEntered(MouseEvent paramMouseEvent) {
		// When bit 0x4000 of systemConfig is set, enter and exit events leave the hover state
		// unchanged.
		if ((UIConstants.systemConfig & 0x4000) != 0) {
			return;
		}
		mouseMoved(paramMouseEvent);
	}

	public void mouseExited(MouseEvent paramMouseEvent) {
		if ((UIConstants.systemConfig & 0x4000) != 0) {
			return;
		}
		hovered = false;
		scrollbar.repaint();
	}

	public void mousePressed(MouseEvent paramMouseEvent) {
		scrollbar.repaint();
	}

	public void mouseReleased(MouseEvent paramMouseEvent) {
		scrollbar.repaint();
	}

	// forwards touch gestures to the track listener as mouse events
	public void dispatchGesture(GestureEvent paramGestureEvent) {
		MouseEvent localMouseEvent;
		// ID 4099 becomes a left-button press (501 with BUTTON1_MASK 16), 4100 a release (502),
		// and 4098 a left-button drag (506). Other IDs are ignored.
		switch (paramGestureEvent.getID()) {
		case 4099:

			localMouseEvent = new MouseEvent(paramGestureEvent.getComponent(), 501, System.currentTimeMillis(), 16,
					paramGestureEvent.getX(), paramGestureEvent.getY(), 0, false);

			trackListener.mousePressed(localMouseEvent);
			break;
		case 4100:
			localMouseEvent = new MouseEvent(paramGestureEvent.getComponent(), 502, System.currentTimeMillis(), 0,
					paramGestureEvent.getX(), paramGestureEvent.getY(), 0, false);

			trackListener.mouseReleased(localMouseEvent);
			break;
		case 4098:
			localMouseEvent = new MouseEvent(paramGestureEvent.getComponent(), 506, System.currentTimeMillis(), 16,
					paramGestureEvent.getX(), paramGestureEvent.getY(), 0, false);

			trackListener.mouseDragged(localMouseEvent);
		}
	}

	public void paint(Graphics paramGraphics, JComponent paramJComponent) {
		// Only the thumb is painted; no track or background is drawn.
		paintThumb(paramGraphics, paramJComponent, getThumbBounds());
	}

	public void paintThumb(Graphics paramGraphics, JComponent paramJComponent, Rectangle paramRectangle) {
		paramGraphics.setColor(Color.lightGray);
		int k = paramJComponent.getWidth();
		int j = paramJComponent.getHeight();
		int n = paramRectangle.x;
		int i1 = paramRectangle.y;
		// An empty thumb rectangle or a disabled bar draws nothing.
		if ((paramRectangle.isEmpty()) || (!(scrollbar.isEnabled())))
			return;
		int i = paramRectangle.width;
		int m = thickness;
		// A light-gray line runs down the thumb's right edge, from y 1 to height minus 2. The blue
		// rounded bar, thickness wide with corner radius 2, sits against that edge. For x 0, width
		// 20 and thickness 2, the line is at x 19 and the bar starts at x 18.
		paramGraphics.drawLine(n + paramRectangle.width - 1, 1, n + paramRectangle.width - 1, j - 2);
		int i2 = paramRectangle.height;
		UI2019 localUI2019 = UI2019.get(paramGraphics, true);
		int i3 = UIConstants.DPIAdjust(2);
		localUI2019.rect(n + i - 1 * thickness, i1 + 1, m, i2 - 2, i3, 0, ColorUtil.getColor(96, 119, 255), 0.0F);
	}
}
