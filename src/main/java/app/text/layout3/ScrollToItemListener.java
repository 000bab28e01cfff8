/*
 * On an action event in view mode 1, scrolls the editor to the page that a page layout view has
 * queued. A one-shot flag (state A equal to 1) arms the scroll. The handler clears the flag first,
 * then invalidates the current cell and scrolls to the page chosen by state B.
 */
package app.text.layout3;

import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.text.run.CellBounds;
import app.doc.util.TextEditor;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ScrollToItemListener implements ActionListener {

	TextEditor view;
	
	public ScrollToItemListener(TextEditor view) {
		this.view = view;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (view!=null && view.getViewMode()==1) {
			CellBounds state = view.getLayoutHost().getCurrentCell();
			Container2 container = state==null ? null : state.getContainer();
			if (container!=null && container.getType()==10) {
				PageLayoutView imageView = (PageLayoutView) container;
				// Only a view whose state A is 1 is handled, and the flag is reset so each request
				// scrolls once.
				if (imageView.getStateA()!=1) return;
				imageView.setStateA(0);
				Rectangle vr = imageView.getVisibleBounds();
				state.invalidate();
				LayoutNode curNode = imageView.getItemAsPage(imageView.getStateB());
				float zoom = view.getZoom();
				if (curNode!=null && vr!=null) {
					// The y target is snapped down to a whole multiple of the visible height: page
					// y 1250 with height 500 gives 2 * 500 = 1000, which is then zoomed.
					view.scrollTo((int)(vr.x*zoom), (int)(((int)(curNode.getY()/vr.height))*vr.height*zoom));
				}
			}
		}
	}

}
