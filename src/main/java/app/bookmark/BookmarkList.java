/*
 * List for the bookmark dialog that ignores double-clicks while the dialog's OK button is its
 * cancel button.
 */
package app.bookmark;

import emo.ebeans.EList;

import java.awt.event.MouseEvent;

import javax.swing.ListModel;

class BookmarkList extends EList {
	final BookmarkDialog owner;

	public BookmarkList(final BookmarkDialog owner, ListModel dataModel, int width, int height, boolean haveVScrollBar) {
	    super(dataModel, width, height, haveVScrollBar);
		this.owner = owner;
	}

	@Override
    protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_CLICKED) {
			if (e.getClickCount() == 2) {
				//默认按钮为“取消”时不响应双击
				if (owner.getOkButton() == owner.cancel) {
					return;
				}
			}
		}

		// All other mouse events, double-clicks included, go on to EList.
		super.processMouseEvent(e);
    }
}
