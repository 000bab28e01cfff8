/*
 * Pooled layout node that forwards painting, caret-bounds lookup and point hit testing to its
 * children. After setInUse(false) marks it as handed out, release returns it once to
 * NodeFactory.columnContainerPool. locateBounds and hitTest each pick one child and translate
 * between that child's frame and this node's. Painting, lookup, hit testing and reset are
 * synchronized on the instance, so they never overlap on one node.
 */
package app.layout2;

import app.pool.Segment;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import app.text.layout3.LayoutNode;
import app.text.layout3.LayoutUtils;
import emo.commonkit.font.FontConfig;

import java.awt.Rectangle;

public class ColumnContainer extends LayoutNode {

	private Segment owner;
	private int index;
	/**
	 * Starts true. release gives the node back to the pool only while this is false, then sets it
	 * true again, so a repeated release does nothing.
	 */
	protected boolean registered = true;

	protected ColumnContainer(TextRun context) {
		super(context);
	}

	@Override
	public short getKind() {
		return 93;
	}

	@Override
	public void setSource(TextRun context) {
		this.run = context;
	}

	@Override
	public Object copy() {
		// The copy is built with the constructor rather than taken from the pool, so its
		// registered flag is true and release ignores it.
		ColumnContainer n = new ColumnContainer(run);
		copyTo(n);
		return n;
	}

	@Override
	public void release() {
		if (!registered) {
			NodeFactory.columnContainerPool.giveBack(this);
			registered = true;
		}
	}

	@Override
	public void setInUse(boolean registered) {
		this.registered = registered;
	}

	@Override
	public Segment getSegment() {
		return owner;
	}

	@Override
	public void setSegment(Segment owner) {
		this.owner = owner;
	}

	@Override
	public int getSlot() {
		return index;
	}

	@Override
	public void setSlot(int index) {
		this.index = index;
	}

	@Override
	public synchronized void paintContent(FontConfig g, LayoutParams params, float dx, float dy, float zoom, boolean let_through) {
		Rectangle clip = g.getClipBounds();
		float drawx = dx + this.x;
		float drawy = dy + this.y;
		Rectangle mine = new Rectangle(clip);
		// Turns the device clip into local unscaled coordinates. For example, clip.x 300 with
		// drawx 100 and zoom 2 gives (300 - 200) / 2 = 50, which is then clamped into 0..width.
		// Sizes are divided by zoom and rounded.
		mine.x = (int) (mine.x - drawx * zoom);
		mine.y = (int) (mine.y - drawy * zoom);
		mine.x = (int) LayoutUtils.clamp(0.0F, width, mine.x / zoom);
		mine.y = (int) LayoutUtils.clamp(0.0F, height, mine.y / zoom);
		mine.width = (int) (mine.width / zoom + .5f);
		mine.height = (int) (mine.height / zoom + .5f);
		ViewNode x = (ViewNode) getFirstChild();
		// Every child is painted in sibling order from drawx/drawy, whatever the clip.
		while (x != null) {
			x.paint(g, params, drawx, drawy, zoom);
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
		// For directions other than 0 and 1, x and width are pinned to the container so the bounds
		// span its whole width; only y is shifted by the container's offset.
		if (this.direction != 0 && this.direction != 1) {
			bounds.x = this.x;
			bounds.y += this.y;
			bounds.width = width;
			ViewNode sib = (ViewNode) getPrevious();
			// If the previous sibling has kind 41 and the offset sits between that sibling's end
			// and the first child's start, the sibling's extent replaces the bounds across the
			// axis. For example, with the sibling ending at 40, the first child starting at 42 and
			// offset 41, the sibling is used.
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
		// The chosen child receives these same local coordinates.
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
					// Advance is height plus top and bottom margins. With advances 10, 10, 10 and
					// y 25, the loop passes 0..10 and 10..20 and stops on the third child.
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
				// Here the first child sits at the bottom: with h 30 and advances of 10 it covers
				// 20..30, so y 25 picks it.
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
			if (x <= 0 || y <= 0) {
				child = (ViewNode) getFirstChild();
			} else if (x > w || y > h) {
				child = (ViewNode) getLastChild();
			} else {
				// find the row first, then continue along it to the column
				child = (ViewNode) getFirstChild();
				float pos = 0;
				while (child != null) {
					float advance = child.getHeight() + child.getTopMargin() + child.getBottomMargin();
					if (y < pos + advance) {
						break;
					}
					pos += advance;
					child = (ViewNode) child.getNext();
				}
				// Once the row holding y is found, pos restarts at 0 and the walk moves on from
				// that child by width plus side margins. If the row walk ran off the end, the last
				// child is used.
				pos = 0;
				while (child != null) {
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

		// Reached only when there are no children: returns the container's start offset, or 0
		// without a document.
		if (child == null) {
			DocumentModel ctx = getDocument();
			if (ctx != null) {
				return getStartOffset(ctx);
			}
			return 0;
		}
		return child.hitTest(x, y, guess, correct_errors_only);
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	@Override
	public synchronized void reset() {
		// Synchronized so a reset cannot interleave with painting or hit testing on this node.
		super.reset();
	}

}
