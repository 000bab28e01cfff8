/*
 * Handles a TextRun frame box the same three ways: paintContent draws only the children that meet
 * the clip, locateBounds maps an offset to a rectangle, and hitTest maps a point to an offset.
 * Both queries start from the child list and branch on the inherited direction value. Boxes are
 * recycled through NodeFactory.textRunLinePool, and the pooled flag guards each return.
 */
package app.layout2;

import app.pool.Segment;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.layout3.LayoutUtils;
import emo.commonkit.font.FontConfig;

import java.awt.Rectangle;

public class TextRunLine extends FrameBox {
	private Segment style;
	private int level;
	
	/**
	 * Starts true, so a freshly built or copied line is not handed back by release until
	 * setInUse(false) marks it in use.
	 */
	protected boolean pooled = true;
	
	protected TextRunLine(TextRun owner) {
		super(owner);
    }
	
	@Override
    public short getKind() {
	    return 89;
    }
	
	@Override
    public void setSource(TextRun owner) {
		this.run = owner;
    }
	
	@Override
    public Object copy() {
		// A new line over the same run; copyTo carries the rest of the state. It is built directly
		// rather than taken from the pool.
		TextRunLine prLine = new TextRunLine(run);
		copyTo(prLine);
		return prLine;
	}
	
	@Override
    public void release() {
		// Only a line marked in use is given back. Setting the flag afterwards makes a repeated
		// release harmless.
		if(!pooled) {
			NodeFactory.textRunLinePool.giveBack(this);
			pooled = true;
		}
	}
	
	@Override
    public void setInUse(boolean back) {
		pooled = back;
	}
	
	@Override
    public Segment getSegment() {
	    return style;
	}
	
	@Override
    public void setSegment(Segment styleSet) {
	    this.style = styleSet;
	}
	
	@Override
    public int getSlot() {
	    return level;
	}
	
	@Override
    public void setSlot(int depth) {
	    this.level = depth;
	}
	
	@Override
    public synchronized void paintContent(FontConfig config, LayoutParams layoutParams, float originX, float originY, float scale, boolean selected) {
		Rectangle visible = config.getClipBounds();
		float x1 = this.x + this.x;
		float y1 = this.y + this.y;
		Rectangle vis = new Rectangle(visible);
		// Moves the clip into this box's unscaled local units. With clip x 50, x1 10 and scale 2,
		// x becomes 50 - 20 = 30 and then 15 before clamping. A clip width of 101 becomes 51 after
		// the half-up rounding.
		vis.x = (int)(vis.x - x1 * scale);
		vis.y = (int)(vis.y - y1 * scale);
		vis.x = (int)LayoutUtils.clamp(0.0F, width, vis.x / scale);
		vis.y = (int)LayoutUtils.clamp(0.0F, height, vis.y / scale);
		vis.width = (int)(vis.width / scale + 0.5F);
		vis.height = (int)(vis.height / scale + 0.5F);

		LayoutNode node = getFirstChild();
		while(node != null) {
			// Children whose area misses the local clip are skipped, so off-screen children are
			// not painted.
			if(node.intersects(vis.x, vis.y, vis.width, vis.height)) {
				((ViewNode) node).paint(config, layoutParams, x1, y1, scale);
			}
			node = node.getNext();
		}
	}
	
	@Override
    public synchronized Bounds locateBounds(long index, boolean forward, Bounds area) {
		// A null child means no child holds index, and the caller's area comes back untouched.
		LayoutNode child = getChildAtOffset(index, forward);
		if(child == null) return area;
		
		Bounds span = ((ViewNode) child).getBounds(index, forward, area);

		// directions 0 and 1 lay children out horizontally
		if(direction == 0 || direction == 1) {
			span.x += this.x;
			span.y += this.y;
			
			// A preceding sibling of kind 41 whose start offset is at or before index, with index
			// at or before the first child's end offset, supplies the rectangle's height (its top
			// margin) and its y.
			LayoutNode previous = getPrevious();
			if(previous != null && previous.kind() == 41) {
				DocumentModel docput = getDocument();
				if(docput != null && getFirstChild() != null && index <= getFirstChild().getEndOffset(docput) && previous.getStartOffset(docput) <= index) {
					span.height = previous.getTopMargin();
					span.y = previous.getY();
				}
			}
		} else {
			// Other directions shift only y by this box's position and stretch the rectangle
			// across the whole box, from this.x over width.
			span.x = this.x;
			span.y += this.y;
			span.width = width;
			
			LayoutNode previous = getPrevious();
			if(previous != null && previous.kind() == 41) {
				DocumentModel docput = getDocument();
				if(docput != null && getFirstChild() != null && index <= getFirstChild().getEndOffset(docput) && previous.getStartOffset(docput) <= index) {
					span.width = previous.getTopMargin();
					span.x = previous.getX();
				}
			}
		}
		return span;
	}
	
	@Override
    public synchronized long hitTest(float x, float y, boolean[] leading, boolean changeLine) {
		x -= this.x;
		y -= this.y;
		float cx = width;
		float cy = height;
		LayoutNode node = null;
		
		if(direction == 0 ||
		   direction == 1) {
			if(x <= 0 || y <= 0) {
				node = getFirstChild();
			} else if(x > cx || y > cy) {
				node = getLastChild();
			} else {
				node = getFirstChild();
				float nodeH = 0;
				
				while(node != null) {
					float m = node.getTopMargin() + node.getHeight() + node.getBottomMargin();
					if(y < nodeH + m) {
						break;
					}
					nodeH += m;
					node = node.getNext();
				}
				
				float nodeW = 0;
				
				while(node != null) {
					float m = node.getLeftMargin() + node.getWidth() + node.getRightMargin();
					if(x < nodeW + m) {
						break;
					}
					nodeW += m;
					node = node.getNext();
				}
				if(node == null) {
					node = getLastChild();
				}
			}
		} else if(direction == 2) {
			// Direction 2 measures only y, stacking children top-down. A y at or below 0 picks the
			// first child and one beyond the height picks the last.
			if(y <= 0) {
				node = getFirstChild();
			} else if(y > cy) {
				node = getLastChild();
			} else {
				float top = 0;
				node = getFirstChild();
				while(node != null) {
					float m = node.getTopMargin() + node.getHeight() + node.getBottomMargin();
					if(y < top + m) {
						break;
					}
					top += m;
					node = node.getNext();
				}
			}
			if(node == null) {
				node = getLastChild();
			}
		} else {
			if(y <= 0) {
				node = getLastChild();
			} else if(y > cy) {
				node = getFirstChild();
			} else {
				// bottom starts at the box height and drops by each child's extent. The first
				// child whose lowered bottom is at or below y wins, and the first child is the
				// fallback.
				float bottom = cy;
				node = getFirstChild();
				while(node != null) {
					bottom -= node.getTopMargin() + node.getHeight() + node.getBottomMargin();
					if(y >= bottom) break;
					node = node.getNext();
				}
			}
			if(node == null) {
				node = getFirstChild();
			}
		}
		
		// Reached only when the box has no children: it returns the end offset, or 0 without a
		// document.
		if(node == null) {
			DocumentModel docput = getDocument();
			return docput != null ? getEndOffset(docput) : 0;
		}
		return node.hitTest(x, y, leading, changeLine);
	}
	
	@Override
	public synchronized void reset() {
		super.reset();
	}
}
