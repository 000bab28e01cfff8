package app.geom.render;

import app.doc.model.DocumentModel;
import app.draw.pattern.FrameRenderer;

import emo.commonkit.font.FontConfig;

/**
 * A layout node of the text view tree, whose parent, siblings and children are view nodes as
 * well. It adds the view's own queries: the bounds of an offset and the paddings of its box.
 */
public interface ViewNode extends LayoutNode {
	@Override
	ViewNode getParent();

	@Override
	ViewNode getPrevious();

	@Override
	ViewNode getNext();

	@Override
	ViewNode getFirst();

	@Override
	ViewNode getLast();

	/**
	 * The bounds of the caret at the offset, written into target; back takes the end of the run
	 * before the offset.
	 */
	Bounds locateBounds(long offset, boolean back, Bounds target);

	long getStartX(DocumentModel doc);

	long getEndX(DocumentModel doc);

	FrameRenderer getOutline();

	void insertChild(LayoutNode row, boolean tail);

	long findPosition(long target, boolean flag, boolean metrics, boolean[] result, boolean head);

	void release();

	@Override
	default ViewNode getFirstChild() {
		return getFirst();
	}

	@Override
	default ViewNode getLastChild() {
		return getLast();
	}

	@Override
	default ViewNode getParentNode() {
		return getParent();
	}

	default Bounds getBounds(long offset, boolean back, Bounds target) {
		return locateBounds(offset, back, target);
	}

	default long getOffsetAt(float x, float y, boolean[] inside, boolean strict) {
		return hitTest(x, y, inside, strict);
	}

	default long findPositionBackward(long offset, boolean direction, boolean endAfterStart, boolean[] moved,
	  boolean changeLine) {
		return findPrevious(offset, direction, endAfterStart, moved, changeLine);
	}

	default ViewNode getRoot() {
		ViewNode node = this;
		while (node.getParent() != null) {
			node = node.getParent();
		}
		return node;
	}

	default float measure(byte axis) {
		return getExtent(axis);
	}

	/**
	 * Draws the node with its top-left corner at x and y, at the given scale.
	 */
	void paint(FontConfig g, LayoutParams params, float x, float y, float scale);

	/**
	 * Sets the width of the content box, the node's width less its left and right paddings.
	 */
	void setContentWidth(float width);
}
