package emo.system;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Scrolls the component of a drop handler while a drag rests in its edge: on each tick of a timer,
 * when the pointer is inside the component but within the handler's drag insets of its border,
 * the handler scrolls toward the point. A move of more than the cursor hysteresis starts the
 * delay again, as AWT's own autoscroller does.
 */
class AutoscrollHelper implements ActionListener {

	private final DragDropHandler handler;
	private final Component component;
	private final Timer timer;
	private final int hysteresis;
	private Point point;
	private Point anchor;

	AutoscrollHelper(DragDropHandler handler, Point pt) {
		this.handler = handler;
		this.component = handler.getComponent();
		this.point = pt;
		this.anchor = pt;
		this.hysteresis = desktopInt("DnD.Autoscroll.cursorHysteresis", 10);
		this.timer = new Timer(desktopInt("DnD.Autoscroll.interval", 100), this);
		this.timer.setInitialDelay(desktopInt("DnD.Autoscroll.initialDelay", 100));
		this.timer.setCoalesce(true);
		this.timer.start();
	}

	/** The pointer moved to pt; a move past the hysteresis starts the delay again. */
	void updateScrollPoint(Point pt) {
		this.point = pt;
		if (Math.abs(pt.x - anchor.x) > hysteresis || Math.abs(pt.y - anchor.y) > hysteresis) {
			anchor = pt;
			timer.restart();
		}
	}

	void stop() {
		timer.stop();
	}

	public void actionPerformed(ActionEvent e) {
		Insets in = handler.isDragging() ? handler.getDragInsets() : null;
		if (in == null || component == null) {
			return;
		}
		Dimension size = component.getSize();
		Rectangle outer = new Rectangle(0, 0, size.width, size.height);
		Rectangle inner = new Rectangle(in.left, in.top, size.width - in.left - in.right,
				size.height - in.top - in.bottom);
		if (outer.contains(point) && !inner.contains(point)) {
			handler.setDragPoint(point);
		}
	}

	private static int desktopInt(String name, int def) {
		Object v = Toolkit.getDefaultToolkit().getDesktopProperty(name);
		return v instanceof Integer ? ((Integer) v).intValue() : def;
	}
}
