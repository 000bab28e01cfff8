package emo.ebeans;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeNode;

/**
 * Tree of the kit over ETreeNode nodes. mode gives its kind bits (1: the root shows); editor
 * is the component editing a node in place, placed by setEditorBounds.
 */
public class ETree extends JTree {

	public int mode;
	/** The component editing a node in place, or null. */
	public Component editor;

	public ETree(TreeNode root, int mode) {
		super(new DefaultTreeModel(root));
		this.mode = mode;
		setRootVisible((mode & 1) != 0);
		setShowsRootHandles(true);
		if (UIConstants.FONT != null) {
			setFont(UIConstants.FONT);
		}
	}

	/**
	 * Places the editor over the row, the rest of the tree's width.
	 */
	public void setEditorBounds(int row) {
		Rectangle r = getRowBounds(row);
		if (editor != null && r != null) {
			if (editor.getParent() != this) {
				add(editor);
			}
			editor.setBounds(r.x, r.y, Math.max(r.width, getWidth() - r.x), r.height);
		}
	}

	/**
	 * Ends the in-place edit. Type 1 cancels it; any other type (0 from Enter or Tab) commits
	 * the editor's text to the selected node first. Returns true once no edit runs.
	 */
	public boolean stopEditing(int type) {
		Component ed = editor;
		if (ed == null) {
			return true;
		}
		TreePath path = getSelectionPath();
		if (type != 1 && path != null && ed instanceof JTextComponent) {
			getModel().valueForPathChanged(path, ((JTextComponent) ed).getText());
		}
		editor = null;
		remove(ed);
		repaint();
		requestFocus();
		return true;
	}
}
