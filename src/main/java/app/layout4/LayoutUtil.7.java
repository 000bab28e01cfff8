package app.layout4;

import app.shape.ShapeUtil;
import emo.interfaces.graphics.ISolidObject;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class LayoutUtil implements FrameEdge, ActionListener {
	private static int[] indexBuffer;
	private static ArrayList childBuffer;
	private static ArrayList collectedList;

	// For directions 2 and 3 originY is the running position along x and originX the fixed y edge.
	private static float alignAlternating(ISolidObject owner,
			ISolidObject[] nodes, int direction, int node_type, int layoutDir,
			float xScale, float yScale, float originX, float originY, float deltaX,
			float deltaY) {
		// Null nodes, an empty array or a direction outside 0..3 lay out nothing and return
		// originY unchanged, so callers can chain the result as the next start.
		if (nodes != null) {
			int jalsaLio_Type = owner.getJalsaLio_Type();
			// Direction 0 pairs nodes into rows: even indexes sit left of originX and odd ones to
			// its right, leaving a gap of deltaX split evenly around originX.
			if (direction == 0) {
				int length = nodes.length;
				float leftLimit = Float.MAX_VALUE;
				float prevHeight = 0;
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 0) {
						// Places the left node so its own box ends at originX - deltaX/2, e.g.
						// originX 200, scaled width 60, deltaX 20 gives x = 130 and right edge
						// 190.
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originX
								- xScale * widthFor(owner,nodes[i]) - deltaX / 2f, originY, xScale, yScale, deltaX,
								deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						// The subtree can be wider than the node itself, so the whole tree is
						// pulled left until its right edge sits at originX - deltaX/2.
						if ((bounds.x + bounds.width + deltaX / 2f) > originX) {
							nodes[i].moveNode((originX - bounds.x
											- bounds.width - deltaX / 2f), 0);
							if (originX - deltaX / 2f - bounds.width < leftLimit) {
								leftLimit = originX - deltaX / 2f
										- bounds.width;
							}
						} else {
							if (bounds.x < leftLimit) {
								leftLimit = bounds.x;
							}
						}
						prevHeight = bounds.height;
						// A trailing even node has no right partner to advance the row, so it
						// advances originY by its own height here.
						if (i == length - 1) {
							originY += (prevHeight + deltaY);
						}
					} else {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originX
								+ deltaX / 2f, originY, xScale, yScale, deltaX,
								deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.x < originX + deltaX / 2f) {
							nodes[i].moveNode(
									originX + deltaX / 2f - bounds.x, 0);
						}
						// Each row is as tall as the taller tree of the pair, so the next row
						// never overlaps either one.
						if (bounds.height > prevHeight) {
							originY = originY + bounds.height + deltaY;
						} else {
							originY = originY + prevHeight + deltaY;
						}
					}
				}
				// Second pass: the left column is aligned flush to the leftmost edge found, which
				// can only be known after every row is placed.
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 0) {
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.x > leftLimit) {
							nodes[i].moveNode(leftLimit - bounds.x, 0);
						}
					}
				}
				return originY;
			} else if (direction == 1) {
				int length = nodes.length;
				float leftLimit = Float.MAX_VALUE;
				float prevHeight = 0;
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 1) {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originX
								- xScale * widthFor(owner,nodes[i]) - deltaX / 2f, originY, xScale, yScale, deltaX,
								deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if ((bounds.x + bounds.width + deltaX / 2f) > originX) {
							nodes[i].moveNode((originX - bounds.x
											- bounds.width - deltaX / 2f), 0);
							if (originX - deltaX / 2f - bounds.width < leftLimit) {
								leftLimit = originX - deltaX / 2f
										- bounds.width;
							}
						} else {
							if (bounds.x < leftLimit) {
								leftLimit = bounds.x;
							}
						}
						if (bounds.height > prevHeight) {
							originY = originY + bounds.height + deltaY;
						} else {
							originY = originY + prevHeight + deltaY;
						}
					} else {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originX
								+ deltaX / 2f, originY, xScale, yScale, deltaX,
								deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.x < originX + deltaX / 2f) {
							nodes[i].moveNode(
									originX + deltaX / 2f - bounds.x, 0);
						}
						prevHeight = bounds.height;
						if (i == length - 1) {
							originY += (prevHeight + deltaY);
						}
					}
				}
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 1) {
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.x > leftLimit) {
							nodes[i].moveNode(leftLimit - bounds.x, 0);
						}
					}
				}
				return originY;
			} else if (direction == 2) {
				int length = nodes.length;
				float topLimit = Float.MAX_VALUE;
				float effecWidth = 0;
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 0) {
						// The vertical offset uses xScale * yScale times the height, unlike the
						// width-based offset of directions 0 and 1.
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originY,
								originX
										- xScale
										* yScale
										* heightFor(owner,nodes[i]) - deltaY / 2f,
								xScale, yScale, deltaX, deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if ((bounds.y + bounds.height + deltaY / 2f) > originX) {
							nodes[i].moveNode(0, originX - bounds.y
									- bounds.height - deltaY / 2f);
							if (originX - deltaY / 2f - bounds.height < topLimit) {
								topLimit = originX - deltaY / 2f
										- bounds.height;
							}
						} else {
							if (bounds.y < topLimit) {
								topLimit = bounds.y;
							}
						}
						effecWidth = bounds.width;
						if (i == length - 1) {
							if (layoutDir == 2) {
								originY -= (effecWidth + deltaX);
							} else {
								originY += (effecWidth + deltaX);
							}
						}
					} else {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originY,
								originX + deltaY / 2f, xScale, yScale, deltaX,
								deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.y < originX + deltaY / 2f) {
							nodes[i].moveNode(0, originX + deltaY / 2f
									- bounds.y);
						}
						if (layoutDir == 2) {
							originY = originY - (bounds.width > effecWidth ? bounds.width
									: effecWidth)
									- deltaX;
						} else {
							originY = originY + (bounds.width > effecWidth ? bounds.width
									: effecWidth)
									+ deltaX;
						}
					}
				}
				// Upper-side trees are aligned to the topmost edge found during placement.
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 0) {
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.y > topLimit) {
							nodes[i].moveNode(0, topLimit - bounds.y);
						}
					}
				}
				return originY;
			} else if (direction == 3) {
				int length = nodes.length;
				float topLimit = Float.MAX_VALUE;
				float effecWidth = 0;
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 1) {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originY,
								(originX
										- xScale
										* yScale
										* heightFor(owner,nodes[i])) - deltaY / 2f,
								xScale, yScale, deltaX, deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if ((bounds.y + bounds.height + deltaY / 2f) > originX) {
							nodes[i].moveNode(0, originX - bounds.y
									- bounds.height - deltaY / 2f);
							if (originX - deltaY / 2f - bounds.height < topLimit) {
								topLimit = originX - deltaY / 2f
										- bounds.height;
							}
						} else {
							if (bounds.y < topLimit) {
								topLimit = bounds.y;
							}
						}
						if (layoutDir == 2) {
							originY = originY - (bounds.width > effecWidth ? bounds.width
									: effecWidth)
									- deltaX;
						} else {
							originY = originY + (bounds.width > effecWidth ? bounds.width
									: effecWidth)
									+ deltaX;
						}
					} else {
						layoutNode(owner,nodes[i], direction, node_type, layoutDir, originY,
								originX + deltaY / 2f, xScale, yScale, deltaX,
								deltaY);
						Rectangle2D.Float bounds = computeTreeBounds(nodes[i],
								jalsaLio_Type);
						if (bounds.y < originX + deltaY / 2f) {
							nodes[i].moveNode(0, originX + deltaY / 2f
									- bounds.y);
						}
						effecWidth = bounds.width;
						if (i == length - 1) {
							if (layoutDir == 2) {
								originY -= (effecWidth + deltaX);
							} else {
								originY += (effecWidth + deltaX);
							}
						}
					}
				}
				for (int i = 0; i < length; ++i) {
					if (i % 2 == 1) { 
						if (i % 2 == 0) {
							Rectangle2D.Float bounds = computeTreeBounds(
									nodes[i], jalsaLio_Type);
							if (bounds.y > topLimit) {
								nodes[i].moveNode(0, topLimit - bounds.y);
							}
						}
					}
				}
				return originY;
			}
		}
		return originY;
	}
    /**
     * Lays nodes one after another with their trees starting just past originX + deltaX, and
     * returns the advanced running position. Node types other than 2 and 3 in directions 2 and 3
     * return originY unchanged.
     */
    private static float stackFromStart(ISolidObject owner, ISolidObject[] nodes, int direction,int node_type,int layoutDir, 
    		float xScale,float yScale,float originX, float originY, float deltaX, float deltaY){
    	if (nodes != null){
    		int jalsaLio_Type = owner.getJalsaLio_Type();
    		if (direction == 0 || direction == 1){
    			int length = nodes.length;
    			for (int i=0;i<length;++i){
    				layoutNode(owner, nodes[i], direction, node_type, layoutDir,originX+ deltaX,originY,xScale,yScale,deltaX,deltaY);   				
    				Rectangle2D.Float bounds = computeTreeBounds(nodes[i], jalsaLio_Type);
    				// A subtree reaching left of the node is shifted right so nothing crosses
    				// originX + deltaX.
    				if (bounds.x < originX+deltaX){
    					nodes[i].moveNode(originX+deltaX - bounds.x,0);
    				}
    				originY = originY + bounds.height + deltaY;
    			}
    			return originY;
    		}else if (direction == 2 || direction == 3){
    			int length;
    			// Node type 2 places each tree above the edge originX; type 3 also starts each
    			// node one scaled width back along the running axis.
    			if(node_type == 2){
    				length = nodes.length;
    				for (int i=0;i<length;++i){
    					layoutNode(owner, nodes[i], direction, node_type, layoutDir,originY,originX-deltaY-xScale*yScale*heightFor(owner,nodes[i]),xScale,yScale,deltaX,deltaY);   				
    					Rectangle2D.Float bounds = computeTreeBounds(nodes[i], jalsaLio_Type);
    					if (bounds.y+bounds.height+deltaY > originX){
    						nodes[i].moveNode(0,originX - deltaY - bounds.y - bounds.height);
    					}    					
    					if (layoutDir == 2){
    						originY = originY - bounds.width - deltaX;
    					}else{
    						originY = originY + bounds.width + deltaX;
    					}
    				}
    				return originY;
    			}else  if(node_type == 3) {
    				length = nodes.length;
    				for (int i=0;i<length;++i){
    					layoutNode(owner, nodes[i], direction, node_type, layoutDir,originY-xScale*widthFor(owner,nodes[i]),originX-deltaY-xScale*yScale*heightFor(owner,nodes[i]),xScale,yScale,deltaX,deltaY);   				
    					Rectangle2D.Float bounds = computeTreeBounds(nodes[i], jalsaLio_Type);
    					if (bounds.y+bounds.height+deltaY > originX){
    						nodes[i].moveNode(0,originX - deltaY - bounds.y - bounds.height);
    					}    					
    					if (layoutDir == 2){
    						originY = originY - bounds.width - deltaX;
    					}else{
    						originY = originY + bounds.width + deltaX;
    					}
    				}	
    				return originY;
    			}
    		}  		
    	}
    	return originY;
    }
    /**
     * Mirror of stackFromStart: trees end at originX - deltaX, or start below originX + deltaY in
     * directions 2 and 3.
     */
    private static float stackFromEnd(ISolidObject owner, ISolidObject[] nodes, int direction,int node_type,int layoutDir, 
    		float xScale,float yScale,float originX, float originY, float deltaX, float deltaY){
    	if (nodes != null){
    		int jalsaLio_Type = owner.getJalsaLio_Type();
    		if (direction == 0 || direction == 1){
    			int length = nodes.length;
    			for (int i=0;i<length;++i){
    				layoutNode(owner, nodes[i], direction, node_type, layoutDir,originX-deltaX-xScale*widthFor(owner,nodes[i]),originY,xScale,yScale,deltaX,deltaY);   				
    				Rectangle2D.Float bounds = computeTreeBounds(nodes[i], jalsaLio_Type);
    				if (bounds.x+bounds.width+deltaX > originX){
    					nodes[i].moveNode(originX-deltaX - bounds.x - bounds.width,0);
    				}
    				originY = originY + bounds.height + deltaY;
    			}
    			return originY;
    		}else if (direction == 2 || direction == 3){
    			int length;
    			if(node_type == 2){
    				length = nodes.length;
    				for (int i=0;i<length;++i){
    					layoutNode(owner, nodes[i], direction, node_type, layoutDir,originY,originX+deltaY,xScale,yScale,deltaX,deltaY);   				
    					Rectangle2D.Float bounds = computeTreeBounds(nodes[i], jalsaLio_Type);
    					if (bounds.y < originX + deltaY){
    						nodes[i].moveNode(0,originX + deltaY - bounds.y);
    					}    					
    					if (layoutDir == 2){
    						originY = originY - bounds.width - deltaX;
    					}else{
    						originY = originY + bounds.width + deltaX;
    					}
    				}
    				return originY;
    			}else  if(node_type == 3) {
    				length = nodes.length;
    				for (int i=0;i<length;++i){
    					layoutNode(owner, nodes[i], direction, node_type, layoutDir,originY-xScale*widthFor(owner,nodes[i]),originX+deltaY,xScale,yScale,deltaX,deltaY);   				
    					Rectangle2D.Float bounds = computeTreeBounds(nodes[i], jalsaLio_Type);
    					if (bounds.y < originX + deltaY){
    						nodes[i].moveNode(0,originX + deltaY - bounds.y);
    					}    					
    					if (layoutDir == 2){
    						originY = originY - bounds.width - deltaX;
    					}else{
    						originY = originY + bounds.width + deltaX;
    					}
    				}	
    				
    				return originY;
    			}
    		}
    	}
    	return originY;
    }
    /**
     * Preorder walk: the node itself, then its assistants, then its employees, all appended to
     * out.
     */
    private static void collectNodeTree(ISolidObject owner, ISolidObject node, ArrayList out){
    	if (node != null && out != null){
    		out.add(node);
    		int jalsaLio_Type = owner.getJalsaLio_Type();
			ISolidObject[] assistants = node.getAssistObjects();
			if (assistants != null) {
				for (ISolidObject obj : assistants) {
                    // For smart-art types 90, 91 and 92, assistants and their subtrees are left
                    // out of the collected tree.
                    if (jalsaLio_Type == 90 ||
							jalsaLio_Type == 91 ||
							jalsaLio_Type == 92  ) {
                    }else {
                        collectNodeTree(owner, obj, out);
                    }

				}
			}
			ISolidObject[] children = node.getEmployeeObjects();
			if (children != null) {
				for (ISolidObject obj : children) {
					// Texture-shape employees are only followed when their node type is 0.
					if (ShapeUtil.isTextureShapeType(obj.getShapeType())) {
						if (obj.getNodeType()  == 0) {
							collectNodeTree(owner, obj, out);
						}						
					} else
						collectNodeTree(owner, obj, out);
				}
			}
    	}
    }

    /**
     * Pushes each later sibling tree away from every earlier one until the gap is at least
     * spacing, then centres the row on pNode.
     */
    private static void separateOverlaps(ISolidObject owner, ISolidObject pNode, ISolidObject[] nodes, int direction, float spacing){
    	if (nodes == null || nodes.length == 0){
    		return;
    	}
    	if (direction == 0 || direction == 1){
    		// 计算相邻节点树之间的距离是否足够大，以免重叠
    		ArrayList tmpList0 = childBuffer;
	    	// These are shared static buffers, so calls to this method must not overlap.
	    	ArrayList tmpList1 = collectedList;
	    	tmpList0.clear();
	    	tmpList1.clear();
	    	
	    	int length = nodes.length;
	    	for (int i=0;i<length-1;++i){
	    		tmpList0.clear();
	    		collectNodeTree(owner, nodes[i], tmpList0);
	    		for (int j=i+1;j<length;++j){
	    			tmpList1.clear();
	    			collectNodeTree(owner, nodes[j], tmpList1);
	    			// Float.MIN_VALUE is the smallest positive float, so moveDelta stays near zero
	    			// unless some pair is closer than spacing.
	    			float moveDelta = Float.MIN_VALUE;
	    			int count0 = tmpList0.size();
	    			for (int k=0;k < count0;++k){
	    				ISolidObject child0 = (ISolidObject) tmpList0.get(k);
	    				float x0 = child0.getX();
	    				float y0 = child0.getY();
	    				float width0 = child0.getWidth();
	    				float height0 = child0.getHeight();
	    				int count1 = tmpList1.size();
	    				for (int n=0;n<count1;++n){
	    					ISolidObject child1 = (ISolidObject) tmpList1.get(n);
		    				float x1 = child1.getX();
		    				float y1 = child1.getY();
		    				float width1 = child1.getWidth();
		    				float height1 = child1.getHeight();

		    				// Only boxes that share some vertical range can collide horizontally.
		    				if ((y0 + height0 < y1) || (y1 + height1 < y0)){
		    					// no overlap
		    					continue;
		    				}
		    				float offset = 0;
		    				if (direction == 0){
		    					// offset is the current gap: spacing 10, x0 0, width0 50, x1 55
		    					// gives offset 5 and a push of 5.
		    					offset = x1 - x0 - width0;
		    				}else{
		    					offset = x0 - x1 - width1;
		    				}
		    				if (offset < spacing){
		    					offset = spacing - offset;
		    					if (offset > moveDelta){
		    						moveDelta = offset;
		    					}
		    				}	    					
	    				}
	    			}
	    			// Pushes of 0.001 or less are skipped, which also covers the initial
	    			// moveDelta.
	    			if (Math.abs(moveDelta) > .001f){
	    				if (direction == 0){
	    					// Direction 0 grows toward larger x and direction 1 toward smaller x,
	    					// so later trees move that way.
	    					nodes[j].moveNode(moveDelta,0);
	    				}else{
	    					nodes[j].moveNode(-moveDelta,0);
	    				}
	    			}
	    		}
	    	}
	    	
	    	Rectangle2D.Float rectB0,rectB1;
	    	// In direction 1 the last node is leftmost, so first and last are swapped to get the
	    	// row span.
	    	if (direction == 0){
	    		rectB0 = nodes[0].getRectBounds();
	    		rectB1 = nodes[nodes.length-1].getRectBounds();
	    	}else{
	    		rectB0 = nodes[nodes.length-1].getRectBounds();
	    		rectB1 = nodes[0].getRectBounds();
	    	}

	    	// center the nodes on the parent node
	    	float rectBX = rectB0.x + (rectB1.x+rectB1.width-rectB0.x)/2f;
	    	// E.g. pNode x 100 and width 40 has centre 120; a row spanning 0..200 has centre 100,
	    	// so delta is 20.
	    	float delta = pNode.getX() + pNode.getWidth()/2f - rectBX;
	    	
	    	// Offsets within one unit are left alone.
	    	if ((delta > 1.0f)|| (delta < -1.0f)) {
		    	for (ISolidObject obj : nodes){
		    		obj.moveNode(delta, 0);
		    	}
	    	}
	    	tmpList0.clear();
	    	tmpList1.clear();
    	}else if (direction == 2 || direction == 3){
    		// 计算相邻节点树之间的距离是否足够大，以免重叠
    		ArrayList tmpList0 = childBuffer;
	    	ArrayList tmpList1 = collectedList;
	    	tmpList0.clear();
	    	tmpList1.clear();
	    	
	    	int length = nodes.length;
	    	for (int i=0;i<length-1;++i){
	    		tmpList0.clear();
	    		collectNodeTree(owner, nodes[i], tmpList0);
	    		for (int j=i+1;j<length;++j){
	    			tmpList1.clear();
	    			collectNodeTree(owner, nodes[j], tmpList1);
	    			float moveDelta = Float.MIN_VALUE;
	    			int count0 = tmpList0.size();
	    			for (int k=0;k < count0;++k){
	    				ISolidObject child0 = (ISolidObject) tmpList0.get(k);
	    				float x0 = child0.getX();
	    				float y0 = child0.getY();
	    				float width0 = child0.getWidth();
	    				float height0 = child0.getHeight();
	    				int count1 = tmpList1.size();
	    				for (int n=0;n<count1;++n){
	    					ISolidObject child1 = (ISolidObject) tmpList1.get(n);
		    				float x1 = child1.getX();
		    				float y1 = child1.getY();
		    				float width1 = child1.getWidth();
		    				float height1 = child1.getHeight();

		    				if ((x0 + width0 < x1) || (x1 + width1 < x0)){
		    					// no overlap
		    					continue;
		    				}
		    				float offset = 0;
		    				if (direction == 2){
		    					offset = y1 - y0 - height0;
		    				}else{
		    					offset = y0 - y1 - height1;
		    				}
		    				if (offset < spacing){
		    					offset = spacing - offset;
		    					if (offset > moveDelta){
		    						moveDelta = offset;
		    					}
		    				}	    					
	    				}
	    			}
	    			if (Math.abs(moveDelta) > .001f){
	    				if (direction == 2){
	    					nodes[j].moveNode(0, moveDelta);
	    				}else{
	    					nodes[j].moveNode(0, -moveDelta);
	    				}
	    			}
	    		}
	    	}
	    	
	    	Rectangle2D.Float rectB0,rectB1;
	    	if (direction == 2){
	    		rectB0 = nodes[0].getRectBounds();
	    		rectB1 = nodes[nodes.length-1].getRectBounds();
	    	}else{
	    		rectB0 = nodes[nodes.length-1].getRectBounds();
	    		rectB1 = nodes[0].getRectBounds();
	    	}
	    	// center the nodes on the parent node
	    	float rectBY = rectB0.y + (rectB1.y+rectB1.height-rectB0.y)/2f;
	    	float delta = pNode.getY() + pNode.getHeight()/2f - rectBY; 	
	    	if ((delta > 1.0f)|| (delta < -1.0f)) {
		    	for (ISolidObject obj : nodes){
		    		obj.moveNode(0,delta);
		    	}
	    	}
	    	tmpList0.clear();
	    	tmpList1.clear();
    	}
    }
    /**
     * Without filtering, returns the owner's employee array itself. With filtering, returns only
     * employees whose smart-art node type is 4, in their original order, or null when there are
     * none. Null entries are skipped.
     */
    public static ISolidObject[] filterEmployeeObjects(ISolidObject owner, 
    		boolean filterHNodes){
    	ISolidObject[] employees = owner.getEmployeeObjects();
    	if (employees == null)
    		return null;
    	if (!filterHNodes){
    		return employees;
    	}
    	int h_count = 0;
    	boolean[] hnode_map = new boolean[employees.length];
    	for (int i=0;i<hnode_map.length;++i){
    		if (employees[i] != null && employees[i].getJalsaLio_NodeType() == 4){
    			hnode_map[i] = true;
    			h_count++;
    		}
    	}
    	if (h_count < 1){
    		return null;
    	}
    	ISolidObject[] newArray = new ISolidObject[h_count];
    	int count = 0;
    	for (int i=0;i<employees.length;++i){
    		if (employees[i] != null){
    			if (!hnode_map[i]){
    				continue;
    			}
    			newArray[count] = employees[i];
        		count++;
    		}
    	}
    	
    	return newArray;
    }
	// 返回节点的包围盒信息
    private static Rectangle2D.Float computeTreeBounds(ISolidObject obj,int jalsaLioType) {
		if (jalsaLioType == 90
				|| jalsaLioType == 91
				|| jalsaLioType == 92) {
			Rectangle2D.Float rect = obj.getRectBounds(false);
			int objCount = obj.getEmployeeCount();
			ISolidObject[] employeeObjs = obj.getEmployeeObjects();
			// Iterates getEmployeeCount() entries, so the employee array must hold at least that
			// many non-null objects.
			for (int i = 0; i < objCount; i++) {
				if (employeeObjs[i].getNodeType() > 0) {
					if (employeeObjs[i].getJalsaLio_NodeType() == 8) {
						continue;
					} else {
						rect.add(computeTreeBounds(employeeObjs[i],jalsaLioType));
					}
				} else {
					rect.add(computeTreeBounds(employeeObjs[i],jalsaLioType));
				}
			}
			return rect;
		}
		return obj.getTreeBounds();
	}
}
