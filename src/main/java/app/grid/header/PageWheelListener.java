package app.grid.header;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Scrolls a ViewScrollPane with the mouse wheel: each wheel unit moves the vertical bar by its
 * unit increment, and the bar keeps the value inside its range.
 */
public class PageWheelListener implements MouseWheelListener
{
	final ViewScrollPane owner;

	public PageWheelListener(ViewScrollPane owner)
	{
		this.owner = owner;
	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		PageScrollBar bar = owner.getVerticalScrollBar();
		if (!owner.isActive() || bar == null || !bar.isVisible() || !bar.isEnabled())
			return;
		int units = e.getUnitsToScroll();
		if (units != 0)
		{
			int direction = units < 0 ? -1 : 1;
			bar.setValue(bar.getValue() + units * bar.getUnitIncrement(direction));
		}
	}
}
