/*
 * Reacts to a change in the observed model by resynchronising the owner's scroll bars and, when
 * the view is a SlideView2, refreshing its controller's charts unless they are suspended.
 */
package app.grid.header;

import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideView2;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageToggleModelListener implements ChangeListener
{
	final ViewScrollPane owner;
	
	public PageToggleModelListener(ViewScrollPane owner)
	{
		this.owner=owner;
	}

	public void stateChanged(ChangeEvent evt)
	{
		owner.syncScrollBars();
		
		if(owner.view instanceof SlideView2){
			SlideEditorPanel p=((SlideView2)owner.view).getController();
			if (!p.chartsSuspended)
				p.refreshCharts();
		}
		
	}
}
