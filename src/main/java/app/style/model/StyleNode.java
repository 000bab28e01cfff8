/*
 * Tree node with a name and five short arrays. Children point back to their parent, and reset
 * clears the data and detaches the node.
 */
package app.style.model;

import java.util.ArrayList;

/**
 * 父节点用。
 */
public class StyleNode {
	protected String name;
	protected short[] shortsA;
	protected short[] shortsB;
	protected short[] shortsC;
	protected short[] shortsD;
	protected short[] shortsE;
	private ArrayList children;
	private StyleNode parent;
	
	/**
	 * Example: if b is a child of a, then b.addChild(a) and a.addChild(a) are both ignored.
	 */
	public void addChild(StyleNode node) {
		// 不添加自身或祖先节点，避免形成环
		for (StyleNode i = this; i != null; i = i.parent)
			if (node == i)
				return;
		
		if (children == null)
			children = new ArrayList();
		
		children.add(node);
		node.parent = this;
	}

	public StyleNode getParent() {
		return parent;
	}
	
	public void reset() {
		name = null;
		shortsA = null;
		shortsB = null;
		shortsD = null;
		shortsC = null;
		shortsE = null;
		
		if (children != null) {
			children.clear();
			children = null;
		}
		
		parent = null;
	}
}
