package emo.ebeans;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of an ETree, with flag bits its tree reads (how it shows, whether it is checked).
 */
public class ETreeNode extends DefaultMutableTreeNode {

	/** Flag bits; the top byte holds the node's depth under the tree's root. */
	protected int flags;
	/** The bounds of the node's label as its tree last laid it out. */
	protected float x, y, width, height;

	public ETreeNode(Object userObject) {
		super(userObject);
	}

	/**
	 * Whether the node has all the bits.
	 */
	public boolean getFlag(int bits) {
		return (flags & bits) == bits;
	}

	/**
	 * Sets bits; a negative value clears the bits of its complement (setFlag(~4) clears 4).
	 */
	public void setFlag(int bits) {
		flags = bits >= 0 ? flags | bits : flags & bits;
	}

	public int getFlags() {
		return flags;
	}
}
