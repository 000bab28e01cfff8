/*
 * Another TextRun content box that paints every child in order, maps offsets to rectangles through
 * the child holding the offset, and resolves points to offsets by walking children according to
 * the inherited direction. State beyond the base class is a Segment, an int slot and the pool
 * flag. release returns boxes to NodeFactory.textRunRowBlockPool.
 */
package app.layout2;

import app.pool.Segment;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.layout3.ContentBox;
import app.text.layout3.LayoutUtils;
import emo.commonkit.font.FontConfig;

import java.awt.Rectangle;

public class TextRunRowBlock extends ContentBox {
	private Segment style;
	private int level;
	
	/**
	 * Read by release and written by setInUse. When it is false, the box counts as handed out and
	 * may go back to the pool.
	 */
	protected boolean pooled = true;
	
	protected TextRunRowBlock(TextRun owner) {
		super(owner);
    }
	
	@Override
    public short getKind() {
	    return 91;
    }
	
	@Override
    public void setSource(TextRun owner) {
		this.run = owner;
    }

	@Override
    public Object copy() {
		// The copy shares the run and takes the rest through copyTo. Its flag starts true, so
		// release ignores it until it is marked in use.
		TextRunRowBlock prBlock = new TextRunRowBlock(run);
		copyTo(prBlock);
		return prBlock;
	}

	@Override
    public void release() {
		// Flipping the flag after giveBack keeps a double release from adding the same box to the
		// pool twice.
		if(!pooled) {
			NodeFactory.textRunRowBlockPool.giveBack(this);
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
		
		// Each child is painted in sibling order with x1, y1 and scale as its origin and zoom.
		LayoutNode node = getFirstChild();
		while(node != null) {
			((ViewNode) node).paint(config, layoutParams, x1, y1, scale);
			node = node.getNext();
		}
    }

	@Override
    public synchronized Bounds locateBounds(long index, boolean forward, Bounds area) {
		// Synchronized with the other layout methods of this box. The child's own bounds are taken
		// first and then moved into this box's coordinates.
		LayoutNode node = getChildAtOffset(index, forward);
		if(node == null) return area;
		
		Bounds span = ((ViewNode) node).getBounds(index, forward, area);

		// directions 0 and 1 lay children out horizontally
		if(direction == 0 || direction == 1) {
			span.x += this.x;
			span.y += this.y;
			
			LayoutNode previous = getPrevious();
			// The kind-41 sibling overrides height and y only when index lies within its start
			// offset and the first child's end offset.
			if(previous != null && previous.kind() == 41) {
				DocumentModel docput = getDocument();
				if(docput != null && getFirstChild() != null && index <= getFirstChild().getEndOffset(docput) && previous.getStartOffset(docput) <= index) {
					span.height = previous.getTopMargin();
					span.y = previous.getY();
				}
			}
		} else {
			// Any other direction takes x and width from this box and keeps the child's y, shifted
			// by this.y.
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
		// Out-of-range points are not rejected: each direction sends them to the first or last
		// child instead.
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
				
				// Starts from the child the row walk stopped on and measures left margin, width
				// and right margin. With extents 40 and 40 and x = 55, the walk passes the first
				// child (55 is not below 40) and stops on the next (55 is below 80).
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
			// Only y decides here, scanning children from the top. A y past all children falls
			// back to the last child.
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
		
		// No child could be chosen because the list is empty. The box's own end offset answers, or
		// 0 when there is no document.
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
