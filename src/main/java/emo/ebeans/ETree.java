package emo.ebeans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeNode;

/**
 * Tree of the kit over ETreeNode nodes, painting its rows itself. mode gives its kind bits (1: the
 * root shows, 8: every row has a check box, 0x1000: rows take the tree's whole width); a node's
 * flags say how its row shows (2: expanded, 4: checked, 0x1000: has a check box, the top byte its
 * depth). editor is the component editing a node in place, placed by setEditorBounds.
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
	/** The node under the mouse that shows as a link, or null. */
	protected ETreeNode hyperlinkNode;
	/** The node a drag hovers over, painted like the selected one; or null. */
	protected ETreeNode belowNode;
	/** The colour of the link node's text. */
	private Color hyperlinkColor = Color.blue;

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
	 * Places the editor over the selected node's label, width wide.
	 */
	public void setEditorBounds(int width) {
		ETreeNode node = selectedNode;
		if (editor != null && node != null) {
			if (editor.getParent() != this) {
				add(editor);
			}
			editor.setBounds((int) node.x, (int) node.y, width, (int) node.height);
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
		if (selectedNode != null && ed instanceof JTextComponent) {
			renameTreeNode(selectedNode, ((JTextComponent) ed).getText(), type == 1);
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
			int row = nodes.indexOf(node);
			if (node == root || row < 0) {
				checkNodes(root, 0, false, false);
			} else {
				checkNodes(node, row, false, false);
			}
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

	private int rowHeight() {
		return rowHeight > 0 ? rowHeight : getFontMetrics(getFont()).getHeight();
	}

	/**
	 * The row at y, counted from 0 at the top, whether a node stands there or not; -1 above.
	 */
	public int toRowIndex(int y) {
		return y < 0 ? -1 : y / rowHeight();
	}

	/**
	 * The row under the point, taking x from left (the left of the rows); -1 when the point lies
	 * left of the rows or outside the tree's width.
	 */
	public int toRowIndex(int x, int y, int left) {
		if (x < left || x >= getWidth()) {
			return -1;
		}
		return toRowIndex(y);
	}

	/**
	 * The node whose label holds the point (with mode 0x1000 anywhere right of its start), or
	 * null.
	 */
	public ETreeNode getNodeForLocation(int x, int y) {
		int row = toRowIndex(y);
		if (nodes == null || row < 0 || row >= nodes.size()) {
			return null;
		}
		ETreeNode node = (ETreeNode) nodes.get(row);
		if (x < node.x || ((mode & 0x1000) == 0 && x >= node.x + node.width)) {
			return null;
		}
		return node;
	}

	/**
	 * Scrolls the node's row into view (node null takes the node of the row). With partly true
	 * a row of which some shows stays where it is; else the whole row is brought into view.
	 */
	public void ensureVisible(ETreeNode node, int row, boolean partly) {
		if (node == null) {
			if (nodes == null || row < 0 || row >= nodes.size()) {
				return;
			}
			node = (ETreeNode) nodes.get(row);
		}
		Rectangle r = new Rectangle((int) node.x, (int) node.y, 1, (int) Math.ceil(node.height));
		if (partly && getVisibleRect().intersects(new Rectangle(0, r.y, getWidth(), r.height))) {
			return;
		}
		scrollRectToVisible(r);
	}

	/**
	 * Repaints the node's row (row -1 finds it); type says what changed there (0 unselected,
	 * 2 checked, 4 selected) and the whole row shows it.
	 */
	public void paintNode(ETreeNode node, int row, int type) {
		if (node == null) {
			return;
		}
		if (row >= 0) {
			repaint(0, row * rowHeight(), getWidth(), rowHeight());
		} else {
			repaintNode(node);
		}
	}

	/**
	 * Selects the node (null takes the node of the row), scrolls it into view and tells
	 * nodeStateChanged with state 0.
	 */
	public void setSelectedNode(ETreeNode node, int row) {
		if (node == null && nodes != null && row >= 0 && row < nodes.size()) {
			node = (ETreeNode) nodes.get(row);
		}
		ETreeNode old = selectedNode;
		selectedNode = node;
		if (old != null) {
			repaintNode(old);
		}
		if (node != null) {
			ensureVisible(node, row, false);
			repaintNode(node);
			nodeStateChanged(node, 0);
		}
	}

	public void setHyperlinkColor(Color color) {
		hyperlinkColor = color;
	}

	/**
	 * Lets go of the nodes and the editor, when the tree is done with.
	 */
	public void clearReference() {
		if (nodes != null) {
			nodes.clear();
		}
		selectedNode = null;
		hyperlinkNode = null;
		belowNode = null;
		if (editor != null) {
			remove(editor);
			editor = null;
		}
		root = null;
		((DefaultTreeModel) getModel()).setRoot(null);
	}

	/**
	 * Told when a node's state changed: 0 it was selected, 1 it was expanded or collapsed, 2 its
	 * check box was clicked (which checks or unchecks it here).
	 */
	protected void nodeStateChanged(ETreeNode node, int state) {
		if (state == 0) {
			setSelectionPath(new TreePath(node.getPath()));
		} else if (state == 1) {
			TreePath path = new TreePath(node.getPath());
			if (node.getFlag(2)) {
				fireTreeExpanded(path);
			} else {
				fireTreeCollapsed(path);
			}
		} else if (state == 2) {
			node.setFlag(node.getFlag(4) ? ~4 : 4);
			paintNode(node, -1, 2);
		}
	}

	/**
	 * Acts on a node clicked twice (once where isSingleClick): expands or collapses a branch.
	 */
	protected void performNode(ETreeNode node) {
		if (node.getChildCount() > 0) {
			checkExpandNode(node, !node.getFlag(2));
		}
	}

	/**
	 * Whether one click performs a node: the tree's toggle click count is 1.
	 */
	protected boolean isSingleClick() {
		return getToggleClickCount() == 1;
	}

	/**
	 * Gives the node the name typed for it; a cancelled edit keeps the old one. Returns whether
	 * the node took the name.
	 */
	protected boolean renameTreeNode(ETreeNode node, String name, boolean canceled) {
		if (canceled || name == null || name.length() == 0) {
			return false;
		}
		node.setUserObject(name);
		nodeChanged(node, 16);
		return true;
	}

	/**
	 * Shows the tree's popup menu at x, y for the node under the mouse.
	 */
	protected void popup(ETreeNode node, int x, int y, int clicks) {
		JPopupMenu menu = getComponentPopupMenu();
		if (menu != null) {
			menu.show(this, x, y);
		}
	}

	/**
	 * The room right of the widest label.
	 */
	protected int addWith() {
		return controlSize > 0 ? controlSize : rowHeight();
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		int row = toRowIndex(e.getY());
		ETreeNode node = nodes != null && row >= 0 && row < nodes.size() ? (ETreeNode) nodes.get(row) : null;
		if (EBeanUtilities.isPopupTrigger(e)) {
			popup(node, e.getX(), e.getY(), e.getClickCount());
		} else if (node != null && e.getID() == MouseEvent.MOUSE_PRESSED && EBeanUtilities.isLeftButton(e)) {
			int control = controlSize > 0 ? controlSize : rowHeight();
			int depth = node.getFlags() >>> 24;
			int x = e.getX();
			if (node.getChildCount() > 0 && depth > 0 && x >= (depth - 1) * control && x < depth * control) {
				checkExpandNode(node, !node.getFlag(2));
			} else if (((mode & 8) != 0 || node.getFlag(0x1000)) && x >= depth * control
					&& x < (depth + 1) * control) {
				nodeStateChanged(node, 2);
			} else {
				if (node != selectedNode) {
					setSelectedNode(node, row);
				}
				if (e.getClickCount() == 2 || isSingleClick()) {
					performNode(node);
				}
			}
		}
		super.processMouseEvent(e);
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet() || nodes == null || nodes.isEmpty()) {
			return super.getPreferredSize();
		}
		int width = 0;
		for (int i = nodes.size(); i-- > 0;) {
			ETreeNode node = (ETreeNode) nodes.get(i);
			width = Math.max(width, (int) Math.ceil(node.x + node.width));
		}
		return new Dimension(width + addWith(), nodes.size() * rowHeight());
	}

	/**
	 * Fills the background of the rows from start to end (the rows the clip shows).
	 */
	protected void fillBackground(Graphics g, Rectangle clip, int start, int end) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (nodes == null) {
			super.paintComponent(g);
			return;
		}
		Rectangle clip = g.getClipBounds();
		if (clip == null) {
			clip = new Rectangle(0, 0, getWidth(), getHeight());
		}
		int rowH = rowHeight();
		int start = Math.max(0, toRowIndex(clip.y));
		int end = Math.min(nodes.size(), toRowIndex(clip.y + clip.height - 1) + 1);
		fillBackground(g, clip, start, end);
		int control = controlSize > 0 ? controlSize : rowH;
		FontMetrics fm = g.getFontMetrics(getFont());
		g.setFont(getFont());
		for (int i = start; i < end; i++) {
			ETreeNode node = (ETreeNode) nodes.get(i);
			int depth = node.getFlags() >>> 24;
			int y = i * rowH;
			int x = depth * control;
			boolean branch = node.getChildCount() > 0;
			g.setColor(getForeground());
			if (branch && depth > 0) {
				int box = Math.max(6, control / 2) & ~1;
				int bx = x - control + (control - box) / 2;
				int by = y + (rowH - box) / 2;
				g.drawRect(bx, by, box, box);
				g.drawLine(bx + 2, by + box / 2, bx + box - 2, by + box / 2);
				if (!node.getFlag(2)) {
					g.drawLine(bx + box / 2, by + 2, bx + box / 2, by + box - 2);
				}
			}
			if ((mode & 8) != 0 || node.getFlag(0x1000)) {
				int box = control - 4;
				int by = y + (rowH - box) / 2;
				g.drawRect(x + 2, by, box - 1, box - 1);
				if (node.getFlag(4)) {
					g.drawLine(x + 4, by + box / 2, x + box / 2 + 1, by + box - 4);
					g.drawLine(x + box / 2 + 1, by + box - 4, x + box - 1, by + 2);
				}
				x += control;
			}
			Icon icon = getTreeNodeIcon(node, branch, node.getFlag(2));
			if (icon != null) {
				icon.paintIcon(this, g, x + (control - icon.getIconWidth()) / 2, y + (rowH - icon.getIconHeight()) / 2);
			}
			int tx = (int) node.x;
			int tw = (mode & 0x1000) != 0 ? getWidth() - tx : (int) Math.ceil(node.width);
			if (node == selectedNode || node == belowNode) {
				g.setColor(UIManager.getColor("Tree.selectionBackground"));
				g.fillRect(tx, y, tw, rowH);
				g.setColor(UIManager.getColor("Tree.selectionForeground"));
			} else {
				g.setColor(node == hyperlinkNode ? hyperlinkColor : getForeground());
			}
			if (node == selectedNode && editor != null) {
				continue;
			}
			String name = getTreeNodeName(node, node == selectedNode);
			int baseline = y + (rowH - fm.getHeight()) / 2 + fm.getAscent();
			if (name != null) {
				g.drawString(name, tx + 2, baseline);
			}
			if (node == hyperlinkNode) {
				g.drawLine(tx + 2, baseline + 1, tx + tw - 2, baseline + 1);
			}
		}
	}

	/**
	 * Lists the rows of the node's part of the tree again, from row (the node's row; 0 with the
	 * root lists every row) down through the expanded nodes: writes each node's depth into the top
	 * byte of its flags and lays out its label after the controls of its row. expand first
	 * expands the node; clearSelection drops the selected node.
	 */
	public void checkNodes(ETreeNode node, int row, boolean expand, boolean clearSelection) {
		if (clearSelection) {
			selectedNode = null;
		}
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		if (node == root && model.getRoot() != root) {
			model.setRoot(root);
		} else if (node != null) {
			model.nodeStructureChanged(node);
		}
		if (node == null) {
			nodes.clear();
			revalidate();
			repaint();
			return;
		}
		if (expand) {
			node.setFlag(2);
		}
		row = Math.max(0, Math.min(row, nodes.size()));
		int end = row;
		while (end < nodes.size() && (nodes.get(end) == node || node.isNodeDescendant((ETreeNode) nodes.get(end)))) {
			end++;
		}
		Vector tail = new Vector(nodes.subList(end, nodes.size()));
		nodes.setSize(row);
		FontMetrics fm = getFontMetrics(getFont());
		int rowH = rowHeight();
		int control = controlSize > 0 ? controlSize : rowH;
		Vector stack = new Vector();
		stack.add(node);
		while (!stack.isEmpty()) {
			ETreeNode n = (ETreeNode) stack.remove(stack.size() - 1);
			int depth = n.getLevel();
			n.flags = (n.flags & 0xFFFFFF) | (depth << 24);
			if (n != root || isRootVisible()) {
				boolean branch = n.getChildCount() > 0;
				int x = depth * control;
				if ((mode & 8) != 0 || n.getFlag(0x1000)) {
					x += control;
				}
				if (getTreeNodeIcon(n, branch, n.getFlag(2)) != null) {
					x += control;
				}
				String name = getTreeNodeName(n, n == selectedNode);
				n.x = x;
				n.width = (name == null ? 0 : fm.stringWidth(name)) + 4;
				n.height = rowH;
				nodes.add(n);
			}
			if (n == root || n.getFlag(2)) {
				for (int i = n.getChildCount(); i-- > 0;) {
					if (n.getChildAt(i) instanceof ETreeNode) {
						stack.add(n.getChildAt(i));
					}
				}
			}
		}
		nodes.addAll(tail);
		for (int i = row; i < nodes.size(); i++) {
			((ETreeNode) nodes.get(i)).y = i * rowH;
		}
		revalidate();
		repaint();
	}

	/**
	 * Expands the node (and its ancestors, so it shows) or collapses it, tells nodeStateChanged
	 * with state 1 and lists the rows again.
	 */
	public void checkExpandNode(ETreeNode node, boolean expand) {
		if (expand) {
			for (TreeNode n = node; n instanceof ETreeNode; n = n.getParent()) {
				((ETreeNode) n).setFlag(2);
			}
		} else {
			node.setFlag(~2);
		}
		nodeStateChanged(node, 1);
		nodeChanged(root, 16);
	}

	/**
	 * The component the tree's cell renderer gives for the node.
	 */
	protected Component getRendererComponent(ETreeNode node, boolean selected, boolean focus) {
		return getCellRenderer().getTreeCellRendererComponent(this, node, selected, node.getFlag(2),
				node.isLeaf(), nodes.indexOf(node), focus);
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
