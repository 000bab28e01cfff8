package app.grid.header;

import java.awt.Point;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Moves the viewport of a ViewScrollPane across when the value of its horizontal bar settles; the
 * horizontal counterpart of PageScrollListener.
 */
public class HorizontalPageScrollListener implements ChangeListener
{
	final ViewScrollPane owner;

	public HorizontalPageScrollListener(ViewScrollPane owner)
	{
		this.owner = owner;
	}

	/** Drag steps in progress are ignored; only the final value moves the viewport. */
	public void stateChanged(ChangeEvent evt)
	{
		if (owner.viewport != null)
		{
			BoundedRangeModel brm = (BoundedRangeModel) evt.getSource();
			if (!brm.getValueIsAdjusting())
			{
				Point point = owner.viewport.getViewPosition();
				point.x = brm.getValue();
				owner.viewport.setViewPosition(point);
			}
		}
	}
}
