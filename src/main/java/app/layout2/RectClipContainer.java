/*
 * Pooled frame box that paints only the children intersecting the visible clip and forwards
 * caret-bounds lookup and hit testing to one child. Its own registered2 flag, set through
 * setInUse, decides whether release returns it to NodeFactory.rectClipContainerPool, and release
 * does so at most once per setInUse(false). Painting, lookup, hit testing and reset synchronize on
 * the instance.
 */
package app.layout2;

import app.pool.Segment;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import app.text.layout3.LayoutUtils;
import emo.commonkit.font.FontConfig;

import java.awt.Rectangle;

public class RectClipContainer extends FrameBox {

	private Segment owner;
	private int index;
	/**
	 * Starts true. release pools the node only while this is false and then sets it back, so
	 * repeated releases do nothing.
	 */
	protected boolean registered2 = true;

	protected RectClipContainer(TextRun textRun) {
		super(textRun);
	}

	@Override
	public short getKind() {
		return 84;
	}

	@Override
	public void setSource(TextRun context) {
		this.run = context;
	}

	@Override
	public Object copy() {
		// Created with the constructor, not taken from the pool, so the copy's registered2 is true
		// and release skips it.
		RectClipContainer n = new RectClipContainer(run);
		copyTo(n);
		return n;
	}

	@Override
	public void release() {
		if (!registered2) {
			NodeFactory.rectClipContainerPool.giveBack(this);
			registered2 = true;
		}
	}

	@Override
	public void setInUse(boolean registered) {
		this.registered2 = registered;
	}

	@Override
	public Segment getSegment() {
		return owner;
	}

	@Override
	public void setSegment(Segment style) {
		owner = style;
	}

	@Override
	public int getSlot() {
		return index;
	}

	@Override
	public void setSlot(int depth) {
		this.index = depth;
	}

	@Override
	public synchronized void paintContent(FontConfig g, LayoutParams params, float dx, float dy, float zoom, boolean let_through) {
		// paint only children that intersect with rectclip
		Rectangle clip = g.getClipBounds();
		float drawx = dx + this.x;
		float drawy = dy + this.y;
		Rectangle mine = new Rectangle(clip);
		// Maps the device clip into local unscaled coordinates. For example, clip.x 300 with drawx
		// 100 and zoom 2 gives 50 after dividing by zoom, then clamped into 0..width. Width and
		// height are divided by zoom and rounded.
		mine.x = (int) (mine.x - drawx * zoom);
		mine.y = (int) (mine.y - drawy * zoom);
		mine.x = (int) LayoutUtils.clamp(0.0F, width, mine.x / zoom);
		mine.y = (int) LayoutUtils.clamp(0.0F, height, mine.y / zoom);
		mine.width = (int) (mine.width / zoom + .5f);
		mine.height = (int) (mine.height / zoom + .5f);
		ViewNode x = (ViewNode) getFirstChild();
		while (x != null) {
			// Only children meeting the converted clip rectangle are painted, each from
			// drawx/drawy.
			if (x.intersects(mine.x, mine.y, mine.width, mine.height)) {
				x.paint(g, params, drawx, drawy, zoom);
			}
			x = (ViewNode) x.getNext();
		}
	}

	@Override
	public synchronized Bounds locateBounds(long docOffset, boolean forward, Bounds bounds) {
		ViewNode child = (ViewNode) getChildAtOffset(docOffset, forward);
		if (child == null) {
			return bounds;
		}
		bounds = child.locateBounds(docOffset, forward, bounds);
		// For directions other than 0 and 1, x and width come from the container, so the bounds
		// cover its full width; y is offset.
		if (this.direction != 0 && this.direction != 1) {
			bounds.x = this.x;
			bounds.y += this.y;
			bounds.width = width;
			ViewNode sib = (ViewNode) getPrevious();
			// With a previous sibling of kind 41 and the offset between that sibling's end and the
			// first child's start, the sibling's height and x take over the width and x.
			if (sib != null && sib.getKind() == 41) {
				DocumentModel doc = getDocument();
				if (doc != null && getFirstChild() != null && docOffset <= getFirstChild().getStartOffset(doc) && sib.getEndOffset(doc) <= docOffset) {
					bounds.width = sib.getHeight();
					bounds.x = sib.getX();
				}
			}
		} else {
			bounds.x += this.x;
			bounds.y += this.y;
			ViewNode sib = (ViewNode) getPrevious();
			if (sib != null && sib.getKind() == 41) {
				DocumentModel doc = getDocument();
				if (doc != null && getFirstChild() != null && docOffset <= getFirstChild().getStartOffset(doc) && sib.getEndOffset(doc) <= docOffset) {
					bounds.height = sib.getHeight();
					bounds.y = sib.getY();
				}
			}
		}
		return bounds;
	}

	@Override
	public synchronized long hitTest(float x, float y, boolean[] guess, boolean correct_errors_only) {
		// Local coordinates, also handed to the chosen child.
		x -= this.x;
		y -= this.y;
		float w = width, h = height;
		ViewNode child = null;

		// locate a child guaranteed to contain the point (if any)
		if (this.direction == 2) {
			// children stacked downwards from the top
			if (y <= 0) {
				child = (ViewNode) getFirstChild();
			} else if (y > h) {
				child = (ViewNode) getLastChild();
			} else {
				child = (ViewNode) getFirstChild();
				float pos = 0;
				while (child != null) {
					// Height plus top and bottom margins. For example, advances 10, 10, 10 with y
					// 25 stop on the third child, since 25 < 30.
					float advance = child.getHeight() + child.getTopMargin() + child.getBottomMargin();
					if (y < pos + advance) {
						break;
					}
					pos += advance;
					child = (ViewNode) child.getNext();
				}
			}
			if (child == null) {
				child = (ViewNode) getLastChild();
			}
		} else if (this.direction != 0 && this.direction != 1) {
			// children stacked upwards from the bottom
			if (y <= 0) {
				child = (ViewNode) getLastChild();
			} else if (y > h) {
				child = (ViewNode) getFirstChild();
			} else {
				child = (ViewNode) getFirstChild();
				// Bottom-up stacking: with h 30 and advances 10, the first child spans 20..30.
				float pos = h;
				while (child != null) {
					pos -= child.getHeight() + child.getTopMargin() + child.getBottomMargin();
					if (y >= pos) {
						break;
					}
					child = (ViewNode) child.getNext();
				}
			}
			if (child == null) {
				child = (ViewNode) getFirstChild();
			}
		} else {
			// children laid out side by side
			if (x <= 0) {
				child = (ViewNode) getFirstChild();
			} else if (x > w) {
				child = (ViewNode) getLastChild();
			} else {
				child = (ViewNode) getFirstChild();
				float pos = 0;
				while (child != null) {
					// Width plus side margins. For example, advances 20, 20 with x 30 select the
					// second child.
					float advance = child.getWidth() + child.getLeftMargin() + child.getRightMargin();
					if (x < pos + advance) {
						break;
					}
					pos += advance;
					child = (ViewNode) child.getNext();
				}
				if (child == null) {
					child = (ViewNode) getLastChild();
				}
			}
		}

		// Only possible with no children: returns the node's start offset, or 0 if there is no
		// document.
		if (child == null) {
			DocumentModel ctx = getDocument();
			if (ctx != null) {
				return getStartOffset(ctx);
			}
			return 0;
		}
		return child.hitTest(x, y, guess, correct_errors_only);
	}

	@Override
	public synchronized void reset() {
		// Synchronized so a reset does not run alongside paint or hit tests.
		super.reset();
	}

}
