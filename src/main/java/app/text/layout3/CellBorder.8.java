package app.text.layout3;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import app.shape.edit.AttLibUtil;
import app.attrs.RowSpanElement;
import app.barcode.ShapeEditor;
import app.doc.util.TextEditor;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.text.run.BaseLayout;
import app.model.core.document.DocumentModel;
import app.model.core.node.ItemNode;
import app.model.core.node.LayoutNode;
import app.model.core.node.GroupNode;
import app.model.core.node.Container2;
import app.model.core.node.LevelMargins;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CellBorder extends BaseLayout implements GroupNode, Anchor {
	private boolean clipToPage, reversed;
	private List children, commentObjects;

	private int depth = 1;
	private boolean show = false;

	@Override
	public void arrangeItems(boolean force) {
		boolean setXY = false;
		Vector v = null;
		if (children != null) {
			TextEditor tm = (TextEditor) getEditor();
			DocumentModel doc = tm.getDocument();
			ShapeEditor sm = (ShapeEditor) tm.getShapeEditor();
            Container2 container = getContainer();
            if(container instanceof BandHolder && ((PageLayoutView)container).renderState.viewType == 2){
            	doc = ((BandHolder)container).getSubDocument();
            	sm = (ShapeEditor)tm.getShapeEditorFor(doc);
            }
			FlowUtil.sortItems(children, sm);
			Iterator it = children.iterator();

			while (it.hasNext()) {
				ItemNode item = (ItemNode) it.next();
				LayoutNode handlerItem = item.getParent();
				int type = handlerItem == null ? -1 : handlerItem.getType();
				LevelMargins mzm = item.getLevelMargins();
			    // For an item whose parent has type 66, the parent chain counts on an axis only
			    // when that axis's align-to value is 3 (horizontal) or 2 (vertical). Every other
			    // parent type always counts on both axes.
			    boolean msHor  =type==66 && mzm.getHorAlignTo()!=3?false:true;
			    boolean msVer=type==66 && mzm.getVerAlignTo()!=2?false:true;
				if (handlerItem != null && handlerItem != this && type != this.getType()) {

					if (item.getWrapMode() == 49) {
						float fx = 0f;
						float fy = 0f;
						// Sums positions from the parent up to the first node of this node's own
						// type. If the walk runs off the tree (null), the item is skipped.
						while (handlerItem != null && handlerItem != this) {
							if(msHor)
							fx += handlerItem.getX();
							if(msVer)
							fy += handlerItem.getY();
							if (handlerItem.getType() == this.getType())
								break;
							handlerItem = handlerItem.getParent();
						}
						if (handlerItem == null)
							continue;
						if (item.getZOrder() >= 0) {


							Point2D p = item.getOffset();
							float mx = item.getX();
							float my = item.getY();
							float rx = item.getAbsoluteX(false);
							float ry = item.getAbsoluteY(false);
							// The int cast drops gaps under one unit, so a shift is only applied
							// when the parent-chain sum plus the local position differs from the
							// absolute position by at least 1. For example, fx 10, mx 5 and rx 12
							// give dx 3, and the offset grows by 3.
							if (((int) Math.abs(fx + mx - rx) > 0) || ((int) Math.abs(fy + my - ry) > 0)) {
								float dx = fx + (mx - rx);
								float dy = fy + (my - ry);

								Point2D np = null;
								if (p == null) {
									np = new Point2D.Float(dx, dy);
								} else {
									np = new Point2D.Double(p.getX() + dx, p.getY() + dy);
								}

								item.setOffset(np);

								ShapeEditor ctrl = (ShapeEditor) getDocument().getController(2);
								ShapeView sv = ctrl.getView();
								ISolidObject po2 = (ISolidObject)item.getObject();
								if(sv.getAppType() == 1&& po2!=null){
			        				if(po2.isSelected()&& !sv.isPCChange()){
			        					ISolidObject po = ctrl.getPicObj();
			        					if(po!=null)
			        						po.setXY(po.getX()+item.getAbsoluteX(false)-rx, po.getY()+item.getAbsoluteY(false)-ry);
			        				}
			        			}
							}
							// Coordinate state 2 is set even when no shift was needed, so the item
							// counts as handled for this pass.
							item.getLevelMargins().setCoordinateState((byte) 2);
						}
					}

				}

				if (item.getWrapMode() == 49) {
					item.setVisible(!SolidObjectUtil.isKind(((ISolidObject) item.getObject()), 10));
					if (v == null) {
						v = new Vector();
						setXY = true;
					}
					v.add((ISolidObject) item.getObject());
				}

				long type2 = TextEditUtil.getLayer(item.getStartOffset(doc));
				// only items of the foreground or background layer move into a band
				if (type2 != 1152921504606846976L  && type2 != 2305843009213693952L )
					 continue;
				ItemBand band = null;
				if (type2 == 1152921504606846976L) {
					band = frontLayer;
				} else if (type2 == 2305843009213693952L) {
					band = backLayer;
				}
				if (band != null) {
					List bl = band.getItems();
					if (bl == null) {
						bl = new ArrayList();
						band.setItems(bl);
					} else{
						 // Removing the item before adding it keeps it once in the band and moves
						 // it to the end.
						 bl.remove(item);
					}
					bl.add(item);
					if(!force){

						FlowUtil.layoutItem(this, item, null, 1f, false);

					}
				}
				// An item leaves children only after it has been put into a layer band; items of
				// other layers reach the continue above and stay in children.
				it.remove();
			}
		}
		// setXY is true only when v was created, so v is not null here.
		if (setXY) {
			ISolidObject[] shapeArray = new ISolidObject[v.size()];
			v.toArray(shapeArray);
			AttLibUtil.updateShapes(shapeArray);
		}
	}

	@Override
	public long processFloatingItems(DocumentModel model, long pos, long lastRetain, List fActions) {

		if (children != null && children.size() > 0) {
			return FlowUtil.updateItems(model, this, pos, lastRetain, children, fActions);
		}
		return 0;
	}

	@Override
	public void moveFloatingItems(LayoutNode l1, LayoutNode l2, List ret) {
		for (Iterator it = ret.iterator(); it.hasNext();) {
			ItemNode pm = (ItemNode) it.next();
			if (pm.getWrapMode() != 49)
				continue;
			if (children == null) {
				children = new ArrayList();
			}
			Iterator cit = children.iterator();
			while (cit.hasNext()) {
				ItemNode item = (ItemNode) cit.next();
				// Drops null entries and earlier copies of pm so that pm ends up once, at the end
				// of children.
				if (item == null || item.equals(pm)) {
					cit.remove();
				}
			}
			children.add(pm);
			LayoutNode handlerItem = pm.getParent();

			if (handlerItem != null && handlerItem.getType() == this.getType()) {
				// An item whose direct parent has this node's type is anchored to that parent.
				pm.setAnchor(handlerItem);
			}

			if (handlerItem == null || handlerItem == this || pm.getWrapMode() != 49) {
				continue;
			}
			float fx = 0f;
			float fy = 0f;
			// First adds the offsets of pm's own chain up to l2, then those of l1's chain up to
			// this node. The sum is added to pm's current position.
			while (handlerItem != null && handlerItem != this) {
				fx += handlerItem.getX();
				fy += handlerItem.getY();
				if (l2.equals(handlerItem))
					break;

				handlerItem = handlerItem.getParent();
			}
            handlerItem=l1;
			while (handlerItem != null && handlerItem != this) {
				fx += handlerItem.getX();
				fy += handlerItem.getY();
				handlerItem=handlerItem.getParent();
			}

			pm.setPosition(fx + pm.getX(), fy + pm.getY(), false);
			pm.getLevelMargins().setCoordinateState((byte) 2);
		}
	}

	@Override
	public void addFloatingItems(List ret) {
		DocumentModel doc = null;
		for (Iterator it = ret.iterator(); it.hasNext();) {
			ItemNode pm = (ItemNode) it.next();
			if (pm.getWrapMode() != 49)
				continue;
			if (children == null) {
				children = new ArrayList();
			}
			Iterator cit = children.iterator();
			while (cit.hasNext()) {
				ItemNode item = (ItemNode) cit.next();
				if (item == null || item.equals(pm)) {
					cit.remove();
				}
			}
			LayoutNode handlerItem = pm.getParent();
			if(handlerItem==null)
				continue;

			if (handlerItem.getType() == this.getType()) {
				pm.setAnchor(handlerItem);
			}

			if (handlerItem != this && pm.getWrapMode() == 49) {
				LevelMargins mzm = pm.getLevelMargins();
				int li = mzm.getLayoutType();
				if (handlerItem.getType() == 66) {
					// Layout types 4 and 5 under a type-66 parent are rebased against the parent's
					// absolute position. Align-to 1 uses that position as it is, 0 also subtracts
					// the spacing, and any other value leaves that axis at 0.
					if (li > 3 && li < 6) {
						byte hal = mzm.getHorAlignTo();
						float vdx = 0f;
						if (hal == 1) {
							vdx = ((ItemNode) handlerItem).getAbsoluteX(false);
						} else if (hal == 0) {
							vdx = ((ItemNode) handlerItem).getAbsoluteX(false) - getSpacingRight();
						}
						byte val = mzm.getVerAlignTo();
						float vdy = 0f;
						if (val == 1) {
							vdy = ((ItemNode) handlerItem).getAbsoluteY(false);
						} else if (val == 0) {
							vdy = ((ItemNode) handlerItem).getAbsoluteY(false) - getSpacingLeft();
						}
						Point2D p = pm.getOffset();
						if (p == null) {
							pm.setOffset(new Point2D.Float(-vdx, -vdy));
						}else{
							// An existing offset point is changed in place instead of replaced.
							p.setLocation(p.getX()-vdx,p.getY()-vdy);
						}
					}
				}else if(!mzm.isTableLayout() && li > 3 && li < 6){
					int z=pm.getZOrder();//保留图片在文字前面还是文字前面设置
					// pm is swapped for a new handle built on the same object. The wrap mode and
					// the saved z-order are copied onto it, and it is this new handle that is
					// added to children and to the band below.
					pm=DrawObjectFactory.buildHandle((ISolidObject)pm.getObject(),this);
					pm.setWrapMode(49);
					pm.setZOrder(z);
				} else {
					// 需要重置坐标系
					float fx = 0f;
					float fy = 0f;
					while (handlerItem != null && handlerItem != this) {
						fx += handlerItem.getX();
						fy += handlerItem.getY();
						handlerItem = handlerItem.getParent();
					}
					if (handlerItem == null)
						continue;
					Point2D p = pm.getOffset();
					float mx = pm.getX();
					float my = pm.getY();
					float rx = pm.getAbsoluteX(false);
					float ry = pm.getAbsoluteY(false);
					if (((int) Math.abs(fx + mx - rx) > 0) || ((int) Math.abs(fy + my - ry) > 0)) {

						float dx = fx + (mx - rx);
						float dy = fy + (my - ry);

						Point2D np = null;
						if (p == null) {
							np = new Point2D.Float(dx, dy);
						} else {
							np = new Point2D.Double(p.getX() + dx, p.getY() + dy);
						}

						pm.setOffset(np);

						ShapeEditor ctrl = (ShapeEditor) getDocument().getController(2);
						ShapeView sv = ctrl.getView();
						ISolidObject po2 = (ISolidObject)pm.getObject();
						if(sv.getAppType() == 1&& po2!=null){
		    				if(po2.isSelected()&&!sv.isPCChange()){
		    					ISolidObject po = ctrl.getPicObj();
		    					if(po!=null)
		    						po.setXY(po.getX()+pm.getAbsoluteX(false)-rx, po.getY()+pm.getAbsoluteY(false)-ry);
		    				}
		    			}
					}
				}
				pm.getLevelMargins().setCoordinateState((byte) 2);
			}
			// pm is added to children even when it failed the checks above. Only a null parent or
			// a broken parent chain skips it.
			children.add(pm);
			if (doc == null) {
				doc = getDocument();
			}
			// With no document the layer cannot be read, so pm stays in children only.
			if (doc == null) {
				continue;
			}
			long type2 = TextEditUtil.getLayer(pm.getStartOffset(doc));
			ItemBand band = null;
			if (type2 == 1152921504606846976L) {
				band = frontLayer;
			} else if (type2 == 2305843009213693952L) {
				band = backLayer;
			}
			if (band != null) {
				List bl = band.getItems();
				if (bl == null) {
					bl = new ArrayList();
					band.setItems(bl);
				} else{
					 bl.remove(pm);
				}
				bl.add(pm);
			}
		}
	}

	@Override
	public void releaseFloatingItems(DocumentModel doc, LayoutNode A, List ret) {
		long startPos = A.getStartOffset(doc);
		long type2 = TextEditUtil.getLayer(startPos);
		List bl = children;
		if (type2 == 1152921504606846976L) {
			bl = frontLayer == null ? null : frontLayer.getItems();
		} else if (type2 == 2305843009213693952L) {
			bl = backLayer == null ? null : backLayer.getItems();
		}
		if (bl == null)
			return;
		for (Iterator it = bl.iterator(); it.hasNext();) {
			ItemNode pm = (ItemNode) it.next();
			if (pm.getWrapMode() != 49)
				continue;
			LayoutNode handlerItem = pm.getParent();
			if (handlerItem == null || handlerItem != A)
				continue;

			long endPos = A.getEndOffset(doc);
			long itemPos = pm.getStartOffset(doc);
			// Items whose start offset lies outside A's range [start, end) leave ret without being
			// rebased.
			if (itemPos < startPos || itemPos >= endPos) {
				ret.remove(pm);
				continue;
			}
			float fx = 0f;
			float fy = 0f;
			while (handlerItem != null && handlerItem != this) {
				fx += handlerItem.getX();
				fy += handlerItem.getY();
				handlerItem = handlerItem.getParent();
			}

			{
				Point2D p = pm.getOffset();
				float mx = pm.getX();
				float my = pm.getY();
				float rx = pm.getAbsoluteX(false);
				float ry = pm.getAbsoluteY(false);
				// The offset is only rebased when the chain sum already matches the absolute
				// position within one unit. setAdjusting brackets the change to mark it as an
				// adjustment.
				if (((int) Math.abs(fx + mx - rx) == 0) && ((int) Math.abs(fy + my - ry) == 0)) {
					Point2D np = null;
					if (p == null) {
						np = new Point2D.Float(fx, fy);
					} else {
						np = new Point2D.Double(p.getX() - fx, p.getY() - fy);
					}
					pm.setAdjusting(true);
					pm.setOffset(np);
					pm.setAdjusting(false);
				}

			}
			// Removing before adding moves pm to the end of ret without leaving a duplicate.
			ret.remove(pm);
			ret.add(pm);
		}
	}

	@Override
	public void addItems(List list) {
		if (children == null)
			children = new ArrayList();
		if (children.size() == 0) {
			children.addAll(list);
			return;
		}
		for (Iterator it = list.iterator(); it.hasNext();) {
			ItemNode item = (ItemNode) it.next();
			for (Iterator cit = children.iterator(); cit.hasNext();) {
				if (item.equals(cit.next())) {
					cit.remove();
				}
			}
			children.add(item);
		}
	}

	@Override
	public void removeItems(List list) {
		if (children != null) {
			for (Iterator it = children.iterator(); it.hasNext();) {
				if (list.contains(it.next())) {
					it.remove();
				}
			}
		}
	}

	@Override
	public void removeItemsOf(LayoutNode A) {
		// Nodes of type 3 never release items here.
		if (A.getType() == 3) {
			return;
		}
		long curLn = A.getStartOffset(getDocument());
		long type2 = TextEditUtil.getLayer(curLn);
		List list = children;
		if (type2 == 1152921504606846976L) {
			list = frontLayer == null ? null : frontLayer.getItems();
		} else if (type2 == 2305843009213693952L) {
			list = backLayer == null ? null : backLayer.getItems();
		}
		if (list == null)
			return;
		for (Iterator it = list.iterator(); it.hasNext();) {
			LayoutNode bx = (LayoutNode) it.next();
			boolean valid = false;
			// Removes every item in the chosen list that has A as itself or as an ancestor.
			while (bx != null) {
				if (bx == A) {
					valid = true;
					break;
				}
				bx = bx.getParent();

			}
			if (valid) {
				it.remove();
			}
		}
	}



	@Override
	public List collectItems(List list) {
		// The passed list is cleared and reused. Null comes back when it was null and nothing
		// matched.
		if (list != null)
			list.clear();

		// walks the foreground layer, the background layer and then the own items
		for (long type = 1152921504606846976L; type != 5764607523034234880L;) {
			List pl = null;
			if (type == 1152921504606846976L) {
				pl = frontLayer == null ? null : frontLayer.getItems();
				type = 2305843009213693952L;
			} else if (type == 2305843009213693952L) {
				pl = backLayer == null ? null : backLayer.getItems();
				type = 0L;
			} else {
				pl = children;
				type = 5764607523034234880L;
			}
			if (pl == null)
				continue;
			for (Iterator it = pl.iterator(); it.hasNext();) {
				ItemNode pm = (ItemNode) it.next();
				LayoutNode bx = pm == null ? null : pm.getParent();
				// Items with wrap mode 49 are kept only when their parent is this node or has this
				// node's type.
				if (pm != null && (pm.getWrapMode() != 49 || bx == this || (bx != null && bx.getType() == this.getType()))) {
					if (list == null) {
						list = new ArrayList();
					}
					list.add(pm);
				}
			}
		}
		return list;
	}

	@Override
	public ItemNode findChild(Object image) {
		// looks in the own items first, then in the layers
		ItemNode pm = null;
		// children is searched before the front band, and the front band before the back band, so
		// the first match in that order wins.
		if ((children != null) && !children.isEmpty()) {
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				pm = (ItemNode) iter.next();
				if (pm.getObject() == image)
					return pm;
			}
		}

		if (frontLayer != null && frontLayer.getItems() != null) {
			pm = frontLayer.findItem(image);
			if (pm != null)
				return pm;
		}
		if (backLayer != null && backLayer.getItems() != null) {
			pm = backLayer.findItem(image);
			if (pm != null)
				return pm;
		}
		return null;
	}

	/**
	 * test whether the element holds no items.
	 * 
	 * @return: true if the element is empty, otherwise false.
	 */
	@Override
	public boolean hasNoItems() {
		// A null children list counts as empty even if the bands hold items.
		return children == null || (children.size() == 0 && (frontLayer == null || frontLayer.isEmpty())
				&& (backLayer == null || backLayer.isEmpty()));
	}

	@Override
	public List getChildren() {
		return children;
	}



	@Override
	public boolean hasFlowItems() {
		List pl = frontLayer == null ? null : frontLayer.getItems();
		LevelMargins mzm;
		if (pl != null && pl.size() > 0) {
			for (Iterator it = pl.iterator(); it.hasNext();) {
				ItemNode pm = (ItemNode) it.next();
				mzm = pm.getLevelMargins();
				// An item without level margins, or with a layout type of 3 or less, counts as a
				// flow item.
				if (mzm != null) {
					if (mzm.getLayoutType() <= 3)
						return true;
				} else {
					return true;
				}
			}
		}
		pl = backLayer == null ? null : backLayer.getItems();
		if (pl != null && pl.size() > 0) {
			for (Iterator it = pl.iterator(); it.hasNext();) {
				ItemNode pm = (ItemNode) it.next();
				mzm = pm.getLevelMargins();
				if (mzm != null) {
					if (mzm.getLayoutType() <= 3)
						return true;
				} else {
					return true;
				}
			}
		}
		if (children != null && children.size() > 0) {
			for (Iterator it = children.iterator(); it.hasNext();) {
				ItemNode pm = (ItemNode) it.next();
				mzm = pm.getLevelMargins();
				if (mzm != null) {
					if (mzm.getLayoutType() <= 3)
						return true;
				} else {
					return true;
				}
			}
		}

		return false;
	}


	// attributes

	private ItemBand frontLayer, backLayer;
	private float contentWidth, anchorPos;

	protected float left, top;
	protected float topInset, bottomEdge;

	private Rectangle2D.Float bounds;



	public void setTopInset(float min) {
		topInset = min;
	}

	@Override
	public float getStart(byte dir) {
		// Direction 1 is vertical. When expanded, the start is shifted inward by the inset instead
		// of outward by the margin: topInset on the vertical axis when not reversed, left on the
		// horizontal axis when reversed.
		if (dir == 1)
			return (clipToPage && !reversed) ? boxY + topInset : boxY - topMargin;
		return (clipToPage && reversed) ? boxX + left : boxX - leftMargin;
	}

	@Override
	public float getSpan(byte dir) {
		// When expanded and not reversed, the vertical span uses the scroll extent instead of the
		// box height. In the same way, when expanded and reversed, the horizontal span uses the
		// content width.
		if (dir == 1)
			return (clipToPage && !reversed ? anchorPos : boxHeight) + topMargin + bottomMargin;
		return (clipToPage && reversed ? contentWidth : boxWidth) + leftMargin + rightMargin;

	}

	@Override
	public boolean containsPoint(float x, float y) {
		if (boxX <= x && x <= boxX + (reversed ? contentWidth + left : boxWidth)
				&& boxY <= y && y <= boxY + ((clipToPage && !reversed) ? anchorPos + topInset : boxHeight)) {
			return true;
		}
		return false;
	}

	public boolean containsPointInContent(float x, float y) {
		if (boxX <= x && x <= boxX + (reversed ? contentWidth + left : boxWidth)
				&& boxY <= y && y <= boxY + ((clipToPage && !reversed) ? anchorPos + topInset : boxHeight)) {
			// Same hit test as containsPoint, but the top strip of height topInset is excluded.
			if (y >= boxY + topInset)
				return true;
		}
		return false;
	}

	public void setScrollExtent(float size) {
		anchorPos = size;
	}

	public void setContentWidth(float width) {
		contentWidth = width;
	}

	public float getContentWidth() {
		return contentWidth;
	}

	@Override
	public float getScrollExtent() {
		return anchorPos;
	}

	@Override
	public void setExpanded(boolean b) {
		clipToPage = b;
	}

	@Override
	public boolean isExpanded() {
		return clipToPage;
	}


	@Override
	public void updateExtent(boolean all) {

		// A node with no parent, or a parent of type 47, keeps its current extent.
		if (getParent() == null || getParent().getType() == 47)
			return;

		LayoutNode root = getFirstChild();
		int[] res = (int[]) ((RowSpanElement) attributes).getAttribute(1);
		// b means the extent fills the whole box. It starts true when everything is requested,
		// when there is no first child, or when the first value of attribute 1 is nonzero.
		boolean b = all || root == null || (res != null && res[0] != 0);
		float maxPos = 0;
		if (!b && commentObjects != null && commentObjects.size() > 0) {
			DocumentModel doc = getDocument();

			AttrStyleManager scheme = (AttrStyleManager) doc.getStyleManager();
			int mode = doc.getViewMode();
			if (mode != 1 && mode != 3) {
				// Only the last comment object and the last shape are measured, not all of them.
				ISolidObject po = ((ISolidObject) (commentObjects == null ? null : commentObjects.get(commentObjects.size() - 1)));
				if (po != null) {
					float comH = po.getY(false) + po.getHeight();
					maxPos = Math.max(maxPos, comH);
					b =  maxPos >= boxHeight - bottomEdge;
				}
			}
		}

		List oL = getAllShapes();
		if (!b && oL != null && oL.size() > 0) {
			LayoutBox go = (LayoutBox) oL.get(oL.size() - 1);
			if (go != null) {
				float ah = go.getY() + go.getHeight();
				maxPos = Math.max(maxPos, ah);
				b =  maxPos >= boxHeight - bottomEdge;
			}
		}

		if (bounds == null) {
			bounds = new Rectangle2D.Float();
		}

		if (!b && backLayer != null) {
			float temp = measureExtent(backLayer.getItems(), false);
			maxPos = Math.max(maxPos, temp);
			b =  maxPos >= boxHeight - bottomEdge;
		}
		if (!b && frontLayer != null) {
			float temp = measureExtent(frontLayer.getItems(), false);
			// A result of -1 from the front band forces the full extent.
			if (temp == -1) {
				b = true;
			} else {
				maxPos = Math.max(maxPos, temp);
				b =  maxPos >= boxHeight - bottomEdge;
			}
		}
		if (!b) {
			maxPos = Math.max(maxPos, measureExtent(children, false));
			b = maxPos >= boxHeight - bottomEdge;
		}

		if (b) {
			// Full extent is the box height less both insets. For example, height 100, topInset 8
			// and bottomEdge 5 give 87. Content reaching 95 (100 - 5) triggers this.
			anchorPos = boxHeight - topInset - bottomEdge;
			return;
		}

		// Below this point maxPos is measured from the inset, not from the box top.
		maxPos -= topInset;

		anchorPos = 0;
		float view_minHeight=0;

			if (getDisplayMode() != 1) {
				// Outside display mode 1, the tallest line among the siblings of type 5 is used. A
				// line taller than the usable height clamps the extent to the full extent and ends
				// the scan.
				for (; root != null; root = root.getNextSibling()) {
					if (root.getType() != 5) {
						continue;
					}
					anchorPos = Math.max(anchorPos, ((LineBox) root).getLineHeight());
					if (anchorPos > boxHeight - bottomEdge) {
						anchorPos = boxHeight - topInset - bottomEdge;
						break;
					}
				}
			} else {
				// In display mode 1, only the first child is checked.
				if (root.getType() == 5) {
					anchorPos = ((LineBox) root).getLineHeight();
					if (anchorPos > boxHeight - bottomEdge) {
						anchorPos = boxHeight - topInset - bottomEdge;
					}
				}
			}
			anchorPos = Math.max(anchorPos, maxPos);
			// The extent never drops below 10 or below the measured content.
			anchorPos = Math.max(anchorPos, 10f);
	}



}
//end
