package emo.ebeans;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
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
	/** The top node; nodeChanged(root, 16) after setting another one shows it. */
	protected ETreeNode root;
	/** The rows shown, top to bottom: each node whose ancestors up to the root are expanded. */
	protected Vector nodes = new Vector();
	/** The node of the selected row, or null. */
	protected ETreeNode selectedNode;
	/** Width of the expand button, check box and icon columns; 0 or less takes the row height. */
	protected int controlSize;

	public ETree(TreeNode root, int mode) {
		super(new DefaultTreeModel(root));
		this.mode = mode;
		if (root instanceof ETreeNode) {
			this.root = (ETreeNode) root;
		}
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

	public ETreeNode getRoot() {
		return root;
	}

	public ETreeNode getSelectedNode() {
		return selectedNode;
	}

	/**
	 * Tells the tree that a node changed; type holds bits: 1 expands the node, 16 lays the rows
	 * out again (the nodes under it were added, removed or expanded), 2 selects the node and
	 * scrolls its row into view, 32 repaints its row.
	 */
	public void nodeChanged(ETreeNode node, int type) {
		if (node == null) {
			return;
		}
		if ((type & 1) != 0) {
			node.setFlag(2);
		}
		if ((type & 16) != 0) {
			DefaultTreeModel model = (DefaultTreeModel) getModel();
			if (node == root && model.getRoot() != root) {
				model.setRoot(root);
			} else {
				model.nodeStructureChanged(node);
			}
			layoutNodes();
		}
		if ((type & 2) != 0) {
			ETreeNode old = selectedNode;
			selectedNode = node;
			if (old != null && old != node) {
				repaintNode(old);
			}
			if (nodes.contains(node)) {
				scrollRectToVisible(new Rectangle(0, (int) node.y, 1, (int) node.height));
			}
		}
		if ((type & 34) != 0) {
			repaintNode(node);
		}
	}

	private void repaintNode(ETreeNode node) {
		repaint(0, (int) node.y, getWidth(), (int) Math.ceil(node.height));
	}

	/**
	 * Lists the rows again from the root down through the expanded nodes, writes each node's
	 * depth into the top byte of its flags and lays out its label after the controls of its row.
	 */
	private void layoutNodes() {
		nodes.clear();
		if (root == null) {
			revalidate();
			repaint();
			return;
		}
		FontMetrics fm = getFontMetrics(getFont());
		int rowH = rowHeight > 0 ? rowHeight : fm.getHeight();
		int control = controlSize > 0 ? controlSize : rowH;
		Vector stack = new Vector();
		stack.add(root);
		while (!stack.isEmpty()) {
			ETreeNode node = (ETreeNode) stack.remove(stack.size() - 1);
			int depth = node.getLevel();
			node.flags = (node.flags & 0xFFFFFF) | (depth << 24);
			if (node != root || isRootVisible()) {
				boolean branch = node.getChildCount() > 0;
				int x = depth * control;
				if ((mode & 8) != 0 || node.getFlag(0x1000)) {
					x += control;
				}
				if (getTreeNodeIcon(node, branch, node.getFlag(2)) != null) {
					x += control;
				}
				String name = getTreeNodeName(node, node == selectedNode);
				node.x = x;
				node.y = nodes.size() * rowH;
				node.width = (name == null ? 0 : fm.stringWidth(name)) + 4;
				node.height = rowH;
				nodes.add(node);
			}
			if (node == root || node.getFlag(2)) {
				for (int i = node.getChildCount(); i-- > 0;) {
					if (node.getChildAt(i) instanceof ETreeNode) {
						stack.add(node.getChildAt(i));
					}
				}
			}
		}
		revalidate();
		repaint();
	}

	/**
	 * The text a row shows for the node.
	 */
	protected String getTreeNodeName(ETreeNode node, boolean selected) {
		return node.toString();
	}

	/**
	 * The icon a row shows before the node's text: a leaf's, or an open or closed branch's.
	 */
	protected Icon getTreeNodeIcon(ETreeNode node, boolean branch, boolean expanded) {
		if (!branch) {
			return UIManager.getIcon("Tree.leafIcon");
		}
		return UIManager.getIcon(expanded ? "Tree.openIcon" : "Tree.closedIcon");
	}
}
