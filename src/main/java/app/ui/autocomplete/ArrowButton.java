/*
 * Arrow button that runs press-and-hold scrolling in its owning SelectionHandler, and restyles
 * itself when the view's app context uses flat style. A press first asks the owner to finish any
 * open edit. A popup-trigger press shows a menu of the visible tab titles. A plain press on an
 * arrow sets the owner's scrollDirection, scrolls once and starts a repeating timer that calls
 * back into the owner, and the release clears the direction and stops the timer.
 */
package app.ui.autocomplete;

import emo.ebeans.EArrowButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.system.ShapeContextMenu;

import app.sheet.view.SheetView;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * 滚动箭头按钮。
 */
class ArrowButton extends EArrowButton {
	
	private SelectionHandler owner;
	private SheetView view;
	
	public ArrowButton(SelectionHandler owner, SheetView view, int type) {
		super(type);
		
		// Only types 10 and 11 notify the owner through action events; the scrolling arrows are
		// handled in processMouseEvent instead.
		if (type == 10 || type == 11)
			addActionListener(owner);
		
		this.owner = owner;
		this.view = view;
	}

	public boolean contains(int x , int y){
		// With bit 1 of the context flags set, every point tests as outside, so the button takes
		// no mouse hits.
		if ((this.view.getAppContext().getFlags() & 1) != 0)
			return false;
		return super.contains(x ,y);
	}
	
	public Color getBackground() {
		return (this.view != null && this.view.getAppContext().flatStyle) ? PaintGraphics.sheetTabBack : super.getBackground();
	}
	
	public Color getForeground() {
		return (this.view != null && this.view.getAppContext().flatStyle) ? RUIConstants.SS_SHEETTABBAR_ARROW_COLOR : super.getForeground();
	}
	
	public Border getBorder() {
		// Flat style drops the border entirely; a null view keeps the default border.
		return (this.view != null && this.view.getAppContext().flatStyle) ? null : super.getBorder();
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		int id = e.getID();
		if (id == MouseEvent.MOUSE_PRESSED) {				
			// If an open edit refuses to finish, the press is swallowed and nothing else happens.
			if ((owner.editor != null && !owner.finishEdit(false)))
				return;
			if (isEnabled()) {
				if (EBeanUtilities.isPopupTrigger(e)) {
					new ShapeContextMenu(view.getAppContext(),
							owner.getVisibleTabTitles(), owner
									.countVisibleBefore(owner.activeIndex))
							.showAt(-2, (Component) e.getSource(), e.getX(), e
									.getY());
				} else {
					// The low four bits of the type pick the arrow: 3 scrolls with direction 2 and
					// 2 with direction 1, any other nonzero value leaves scrollDirection as it
					// was, and 0 falls through to default handling.
					int t = ((ArrowButton) e.getSource()).type & 0x0F;
					if (t != 0) {
						super.processMouseEvent(e);
						if (t == 3)
							owner.scrollDirection = 2;
						else if (t == 2)
							owner.scrollDirection = 1;
						
						if (owner.scrollDirection != 0) {
							owner.autoScroll();
							owner.revalidate();
							// The timer is built once and reused: its first tick comes after 400
							// ms, then every 50 ms until the release stops it.
							if (owner.scrollTimer == null) {
								owner.scrollTimer = new Timer(50, owner);
								owner.scrollTimer.setInitialDelay(400);
							}
							owner.scrollTimer.start();
						}
						return;
					}
				}
			}
			
		} else if (id == MouseEvent.MOUSE_RELEASED) {
			if (isEnabled()) {
				int t = ((ArrowButton) e.getSource()).type & 0x0F;
				if (t != 0) {
					super.processMouseEvent(e);
					owner.scrollDirection = 0;
					if (owner.scrollTimer != null && owner.scrollTimer.isRunning())
						owner.scrollTimer.stop();
					return;
				}				
			}			
		}
		
		super.processMouseEvent(e);
	}

}
