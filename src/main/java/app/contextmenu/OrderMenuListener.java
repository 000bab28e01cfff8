/*
 * Menu action that switches whether one author's revisions are shown, with index as the author
 * index and the menu item's selected state as the new visibility. An unselected item first selects
 * that author's editing comment; the change runs with an undo mark between beginEdit and endEdit,
 * then comments are refreshed, a caret update fired and the view updated.
 */
package app.contextmenu;

import app.doc.model.DocumentModel;
import app.doc.layout.DocumentHelper2;
import app.editor.input.SelectionUtil;
import app.style2.CellLookup;
import app.style2.WpDocument;
import emo.ebeans.EMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OrderMenuListener implements ActionListener {
	public OrderMenuListener(ContextMenuController controller, String name, int index) {
		this.owner = controller;
		this.name = name;
		this.index = index;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DocumentModel dc = owner.target.getDocument();
		boolean selec = ((EMenuItem)e.getSource()).isSelected();
		if (!selec)
			DocumentHelper2.selectEditingComment(owner.target, index);

		owner.target.markUndo();
		owner.target.beginEdit();
			
		// Takes the four values of cell lookup 19 before the change, and again after it below.
		Object[] befAttrs = new Object[4];
		for (int i = 0; i < befAttrs.length; i++) {
			befAttrs[i] = CellLookup.getValueAt(dc.getDocument(), 19, i);
		}
		Object[] preAttrs = new Object[befAttrs.length];
		System.arraycopy(befAttrs, 0, preAttrs, 0, befAttrs.length);
		((WpDocument)dc).getRevisionTracker().setAuthorVisible(index, selec);
			
		SelectionUtil.refreshComments(owner.target);
		
		Object[] afterAttrs = new Object[4];
		for(int i = 0; i < afterAttrs.length; i++) {
			afterAttrs[i] = CellLookup.getValueAt(dc.getDocument(), 19, i);
		}
		Object[] couAtts = new Object[afterAttrs.length];
		System.arraycopy(afterAttrs, 0, couAtts, 0, afterAttrs.length);

		owner.target.endEdit();
		owner.target.getCaret().fireCaretUpdate();
		owner.target.setEditName("改变修订显示状态");
		
		owner.target.getActionHandler().updateView(owner.target, 4);
	}
	String name;
	int index;
	final ContextMenuController owner;
}
