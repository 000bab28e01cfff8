/*
 * Another pooled TextRun frame box. paintContent draws all children, locateBounds asks the child
 * holding an offset for its rectangle and repositions it, and hitTest picks a child for a point by
 * walking the list according to the inherited direction. A Segment and an int slot are stored for
 * their accessors, and release returns boxes to NodeFactory.textRunRowLinePool.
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

public class TextRunRowLine extends FrameBox {
	private Segment style;
	private int level;
	
	/**
	 * Guards release. Only a box marked in use by setInUse(false) is given back, after which the
	 * flag is true again.
	 */
	protected boolean pooled = true;
	
	protected TextRunRowLine(TextRun owner) {
		super(owner);
    }
	
	@Override
    public short getKind() {
	    return 88;
    }
	
	@Override
    public void setSource(TextRun owner) {
		this.run = owner;
    }
	
	@Override
    public Object copy() {
		TextRunRowLine prLine = new TextRunRowLine(run);
		copyTo(prLine);
		return prLine;
	}
	
	@Override
    public void release() {
		// The order matters: giveBack comes first, then the flag, so a second call finds the flag
		// true and does nothing.
		if(!pooled) {
			NodeFactory.textRunRowLinePool.giveBack(this);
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
		vis.x = (int)(vis.x - x1 * scale);
		vis.y = (int)(vis.y - y1 * scale);
		vis.x = (int)LayoutUtils.clamp(0.0F, width, vis.x / scale);
		vis.y = (int)LayoutUtils.clamp(0.0F, height, vis.y / scale);
		vis.width = (int)(vis.width / scale + 0.5F);
		vis.height = (int)(vis.height / scale + 0.5F);
		
		// The loop paints children front to back in sibling order, passing x1 and y1 as the
		// origin.
		LayoutNode node = getFirstChild();
		while(node != null) {
			((ViewNode) node).paint(config, layoutParams, x1, y1, scale);
			node = node.getNext();
		}
	}
	
	@Override
    public synchronized Bounds locateBounds(long index, boolean forward, Bounds area) {
		// When no child holds index, the method returns area as given and makes no adjustment.
		LayoutNode child = getChildAtOffset(index, forward);
		if(child == null) return area;
		
		Bounds span = ((ViewNode) child).getBounds(index, forward, area);

		// directions 0 and 1 lay children out horizontally
		if(direction == 0 || direction == 1) {
			span.x += this.x;
			span.y += this.y;
			
			LayoutNode previous = getPrevious();
			// For a preceding sibling of kind 41 covering index up to the first child's end
			// offset, the sibling's top margin replaces height and its y replaces y.
			if(previous != null && previous.kind() == 41) {
				DocumentModel docput = getDocument();
				if(docput != null && getFirstChild() != null && index <= getFirstChild().getEndOffset(docput) && previous.getStartOffset(docput) <= index) {
					span.height = previous.getTopMargin();
					span.y = previous.getY();
				}
			}
		} else {
			// Non-horizontal directions give the rectangle this box's x and full width while
			// keeping the child's shifted y.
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
			// Points left of or above the box go to the first child, and points right of or below
			// it go to the last child, with no walking.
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
			if(y <= 0) {
				node = getFirstChild();
			} else if(y > cy) {
				node = getLastChild();
			} else {
				// Top-down scan: a child is chosen once y is below the running sum of extents.
				// With extents 25 and 25 and y = 30, the scan stops on the second child.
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
				// Bottom-up scan: with height 60 and extents 25 and 25, bottom drops to 35 and
				// then 10, so y = 20 selects the second child.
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
		
		// An empty child list ends here with the end offset, or 0 without a document.
		if(node == null) {
			DocumentModel docput = getDocument();
			return docput != null ? getEndOffset(docput) : 0;
		}
		return node.hitTest(x, y, leading, changeLine);
	}
	
	public void setSpacing(float s) {
		this.spacing = s;
	}
	
	@Override
	public synchronized void reset() {
		super.reset();
	}
}
