/*
 * Keeps the owner's viewport in step with a vertical scroll model: once a change settles, the
 * view's y becomes the model value minus the mediator's view offset, but a change arriving while
 * the mediator has painting suspended only lifts the suspension.
 */
package app.grid.header;

import java.awt.Point;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageScrollListener implements ChangeListener
{
	final ViewScrollPane owner;
	
	public PageScrollListener(ViewScrollPane owner)
	{
		this.owner=owner;
	}

	public void stateChanged(ChangeEvent evt)
	{
		if (owner.viewport!=null)
		{
			BoundedRangeModel brm = (BoundedRangeModel)evt.getSource();
			Point point = owner.viewport.getViewPosition();
			
			if(!brm.getValueIsAdjusting())
			{
				point.y = brm.getValue();

				if (owner.mediator!=null)
				{
					if (owner.mediator.isPaintSuspended())
					{
						owner.mediator.setPaintSuspended(false);
						return;	
					}
					point.y -= owner.mediator.getViewOffset();
				}
				owner.viewport.setViewPosition(point);
			}
		}
	
	}
	
}
