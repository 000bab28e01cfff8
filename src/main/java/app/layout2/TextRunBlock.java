/*
 * Serves one box of a TextRun three ways: paintContent draws its children, locateBounds turns a
 * document offset into a rectangle, and hitTest turns a point back into an offset. locateBounds
 * and hitTest branch on the inherited direction value, handling 0 and 1 apart from the other
 * values. Boxes go back to NodeFactory.textRunBlockPool through release.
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

public class TextRunBlock extends ContentBox {
	private Segment style;
	private int level;
	
	/**
	 * True while the box is in the pool. release gives the box back only when this is false, and
	 * setInUse writes it directly.
	 */
	protected boolean pooled = true;
	
	protected TextRunBlock(TextRun owner) {
		super(owner);
    }
	
	@Override
    public short getKind() {
	    return 76;
    }
	
	@Override
    public void setSource(TextRun owner) {
		this.run = owner;
    }

	@Override
    public Object copy() {
		TextRunBlock prBlock = new TextRunBlock(run);
		copyTo(prBlock);
		return prBlock;
	}

	/**
	 * The flag is set after giveBack, so later calls do nothing and the box cannot enter the pool
	 * twice.
	 */
	@Override
    public void release() {
		if(!pooled) {
			NodeFactory.textRunBlockPool.giveBack(this);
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
		
		LayoutNode node = getFirstChild();
		while(node != null) {
			((ViewNode) node).paint(config, layoutParams, x1, y1, scale);
			node = node.getNext();
		}
    }

	/**
	 * Synchronized like paintContent, hitTest and reset, so no two of them run at once on one box.
	 * When no child holds index, the caller's area is returned unchanged.
	 */
	@Override
    public synchronized Bounds locateBounds(long index, boolean forward, Bounds area) {
		LayoutNode child = getChildAtOffset(index, forward);
		if(child == null) return area;

		Bounds span = ((ViewNode) child).getBounds(index, forward, area);

		// directions 0 and 1 lay children out horizontally
		if(direction == 0 || direction == 1) {
			span.x += this.x;
			span.y += this.y;

			// If the preceding sibling has kind 41 and index lies between that sibling's start
			// offset and the first child's end offset, height comes from the sibling's top margin
			// and y comes from the sibling's y.
			LayoutNode previous = getPrevious();
			if(previous != null && previous.kind() == 41) {
				DocumentModel docput = getDocument();
				if(docput != null && getFirstChild() != null && index <= getFirstChild().getEndOffset(docput) && previous.getStartOffset(docput) <= index) {
					span.height = previous.getTopMargin();
					span.y = previous.getY();
				}
			}
		} else {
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
		// The point is made local to this box, and the chosen child's hitTest receives these local
		// coordinates.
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
				// Sums each child's top margin, height and bottom margin until y falls inside.
				// With extents 10 and 20 and y = 15, the walk skips the first child and stops on
				// the second. The x walk then continues forward from that child. If either walk
				// runs out of children, the last child is used.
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
				// Children stack up from the bottom here. With height 100 and extents 30 and 30,
				// bottom falls to 70 after the first child, so y = 80 picks the first child and y
				// = 50 picks the second.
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
		
		// With no children, the result is this box's end offset, or 0 when there is no document.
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
