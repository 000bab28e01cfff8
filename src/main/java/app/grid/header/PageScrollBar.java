package app.grid.header;

import emo.ebeans.UIConstants;

import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * Scroll bar of a ViewScrollPane. The pane listens to its range model and moves the viewport; the
 * scroll model that owns the pane sets its values through setValues.
 */
public class PageScrollBar extends JScrollBar
{
	/** The scroll model whose pane holds the bar; cleared by dispose. */
	private ScrollConstants owner;

	public PageScrollBar(int orientation, ScrollConstants owner)
	{
		super(orientation);
		this.owner = owner;
		setFocusable(false);
	}

	/** Gives the bar the background of the pane it sits in. */
	public void applyBackground()
	{
		setBackground(UIConstants.OBJECT_BACKCOLOR);
	}

	/** Drops the adjustment listeners and the owner; the bar is not used afterwards. */
	public void dispose()
	{
		for (AdjustmentListener l : getAdjustmentListeners())
			removeAdjustmentListener(l);
		owner = null;
	}
}
