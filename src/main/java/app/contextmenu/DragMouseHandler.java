/*
 * Drag and click handling on top of MouseHandlerBase. A drag turns on auto-scroll, refreshes the
 * editor's drag children once a drag has started, records the pointer on the line chain and
 * extends the selection.
 */
package app.contextmenu;

import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;

import java.awt.event.MouseEvent;

public class DragMouseHandler extends MouseHandlerBase {
	private TextEditor view;
	public DragMouseHandler(TextEditor view){
		super(view);
		this.view = view;
	}

    @Override
    public void handleDrag(MouseEvent e) {
        setAutoScroll(true);
        if (MouseState.isDragStarted())
			this.view.childList(SelectionUtil.getDragChildren(this.view));
		this.view.getLineChain().setMousePoint(e.getPoint());
		extendSelection(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A pending scroll is consumed by the click. The visible rectangle is saved only when
		// nothing is selected.
		if (this.view.isScrollPending()) {
			this.view.setScrollPending(false);
            if(this.view.getSelectionRanges() == null){
                this.view.saveVisibleRect(this.view.getVisibleRect());
            }
		}
		super.mouseClicked(e);
	}
}
