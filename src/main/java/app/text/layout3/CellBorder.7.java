package app.text.layout3;

import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;

import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.draw.pattern.FrameRenderer;
import app.editor.input.TextContent;
import app.format2.CellStyle;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.SheetDisposer;
import app.style2.TextEditUtil;
import app.text.run.BaseLayout;
import app.text.run.DoorShape;
import app.text.run.ParaStyle;
import app.text.run.ShapeAttributes;
import doc.api.model.core.CellRef;
import doc.api.model.core.DocumentModel;
import doc.api.model.core.TextRun;
import doc.api.model.layout.GroupObject;
import doc.api.model.layout.ItemNode;
import doc.api.model.layout.LayoutNode;
import doc.api.model.layout.LevelMargins;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CellBorder extends BaseLayout implements GroupObject, Anchor {

	private float anchorPos;
	private List<ItemNode> children;
	private List commentObjects;
	private int index;
	private boolean flagged;
	private ItemBand frontLayer, backLayer;
	protected float spacingLeft, bottomEdge, left, leftGap;
	private short flags;
	private int depth = 1;
	private boolean dirty = false;
	private static Anchor sharedAnchor;

	public boolean loadLayout(DocumentModel documentModel, PageLayoutView pageLayoutView, int i, Object[][] objects) {
		DoorData layoutData = documentModel.getDoorData();
		ShapeAttributes attr = (ShapeAttributes) CellLookup.getValueAt(layoutData, 84, i);
		if (objects != null) {
			attr = (ShapeAttributes) objects[0][i];
		}
		textRun = (TextRun) CellLookup.getValueAt(layoutData, 101, attr.getZOrder());
		shapeType = attr.getShapeType();
		left = attr.getShiftX();
		leftGap = attr.getRotation();
		spacingLeft = attr.getShiftY();
		bottomEdge = attr.getScaleY();
		opacity = attr.getOpacity();
		lineWidth = attr.getLineWidth();
		anchorPos = attr.getMiterLimit();
		DoorShape[] groups = attr.getChildGroups();
		int j = 0;
		int k = attr.getSortIndex();
		boolean bl = false, bl1 = false;
		if (k >= 0) {
			ShapeAttributes attr1 = (ShapeAttributes) CellLookup.getValueAt(layoutData, 88, groups[k]
					.getColumnNumber());
			if (objects != null) {
				attr1 = (ShapeAttributes) objects[4][groups[k].getColumnNumber()];
			}
			TextRun xRun = (TextRun) CellLookup.getValueAt(layoutData, 102, attr1.getZOrder());
			frontLayer = (ItemBand) pageLayoutView.auxStore.get(xRun, documentModel);
			ItemBand frontBox1 = frontLayer;
			// A cached band is reused only when its shape points at the same column; otherwise a
			// new band is built, and it is stored in the shared cache only when none was cached
			// for this run.
			if (frontLayer == null || frontLayer.getShape().getColumnNumber() != groups[k].getColumnNumber()) {
				frontLayer = new ItemBand();
				frontLayer.setOwner(this);
				frontLayer.init(documentModel, attr1, groups[k], this, pageLayoutView.hasCustomScale, pageLayoutView.pointScale,
						102, textRun);
				if (frontBox1 == null)
					pageLayoutView.auxStore.put(xRun, frontLayer, documentModel);
				bl = true;
			}
			// j counts the group slots used by the front and back bands, so the loop below starts
			// after them.
			j++;
		}
		
		int l = attr.getGroupId();
		if (l >= 0) {
			ShapeAttributes attr2 = (ShapeAttributes) CellLookup.getValueAt(layoutData, 89, groups[l]
					.getColumnNumber());
			if (objects != null) {
				attr2 = (ShapeAttributes) objects[5][groups[l].getColumnNumber()];
			}
			TextRun xRun = (TextRun) CellLookup.getValueAt(layoutData, 103, attr2.getZOrder());
			backLayer = (ItemBand) pageLayoutView.auxStore.get(xRun, documentModel);
			ItemBand frontBox1 = backLayer;
			if (backLayer == null || backLayer.getShape().getColumnNumber() != groups[l].getColumnNumber()) {
				backLayer = new ItemBand();
				backLayer.setOwner(this);
				backLayer.init(documentModel, attr2, groups[l], this, pageLayoutView.hasCustomScale, pageLayoutView.pointScale,
						103, textRun);
				if (frontBox1 == null)
					pageLayoutView.auxStore.put(xRun, backLayer, documentModel);
				bl1 = true;
			}
			j++;
		}
		int i1 = groups.length;
		LayoutNode layoutNode2 = null;
		// Leading groups with style index -1 become a linked chain of LayoutBox children; the
		// chain stops at the first other style or at missing attributes.
		while (j < i1 && groups[j].getStyleIndex() == -1) {
			ShapeAttributes attr3 = (ShapeAttributes) CellLookup.getValueAt(layoutData, 85,
					groups[j].getColumnNumber());
			if (objects != null)
				attr3 = (ShapeAttributes) objects[1][groups[j].getColumnNumber()];
			if (attr3 == null)
				break;
			LayoutBox layoutBox = new LayoutBox();
			layoutBox.setParent(this);
			layoutBox.initFrom(documentModel, pageLayoutView, this, 101, attr3, groups[j], objects);
			if (layoutNode2 != null) {
				layoutBox.setPrev(layoutNode2);
				layoutNode2.setNext(layoutBox);
			} else {
				setFirstChild(layoutBox);
			}
			layoutNode2 = layoutBox;
			j++;
		}
		DoorData data2 = documentModel.getLayoutData();
		// Factor that turns shape coordinates from points into pixels at the view's scale.
		float f = DlgUtility.POINT_TO_PIXEL / pageLayoutView.pointScale;

		// Remaining groups are embedded objects; a null entry ends the scan.
		for (int k1 = j; k1 < i1; ++k1) {
			DoorShape sh = groups[k1];
			if (sh == null)
				break;
			if (sh.getStyleIndex() != 5 && sh.getStyleIndex() != 11) {
				// comment and revision objects
				if (sh.getStyleIndex() == 9 || sh.getStyleIndex() == 10) {
					if (commentObjects == null)
						commentObjects = new ArrayList<>();
					int cnum = sh.getColumnNumber();
					ISolidObject obj = (ISolidObject) CellLookup.getValueAt(data2, sh.getStyleIndex() == 9 ? 65 : 62, cnum);
					if (obj != null) {
						documentModel.getStyleManager().getDepth(documentModel.getCharacterAttributes(startPosition(documentModel)));
						if (0 != 0) {
							obj.setTextAttLib(CellAttributes.resolveTextAttLib(obj.getShareAttLib(), obj.getTextAttRow(),
									obj.getTextAttLib(), 7));
							AttributeSet2 set = new AttributeSet2();
							documentModel.getStyleManager().fillAttributes(set, 7);
							documentModel.applyAttributes(((TextContent) obj.getDataByPointer()).getFirstRun().getStartPosition(documentModel), 1L, set);
						}
						commentObjects.add(obj);
						obj.setXY(sh.getLeft() * f, sh.getTop() * f);
						if (objects != null) {
							obj.setSize(sh.getWidth(), sh.getHeight());
						}
					}
				}
			} else {
				int cnum = sh.getColumnNumber();
				int type = 49;
				ISolidObject obj = (ISolidObject) CellLookup.getValueAt(data2, type, cnum);
				if (obj != null) {
					LevelMargins layout = obj.getLayoutByPointer();
					if (layout != null) {
						long posType = TextEditUtil.getTypeBits(documentModel.getPosition(layout.getPositionID()));
						List targets;
						// objects anchored in front of or behind the text go to the matching band
						if (posType == 1152921504606846976L && frontLayer != null) {
							targets = frontLayer.getItems();
							if (targets == null) {
								targets = new ArrayList<>();
								frontLayer.setItems(targets);
							} else if (frontLayer.findItem(obj) != null) {
								continue;
							}
						} else if (posType == 2305843009213693952L && backLayer != null) {
							targets = backLayer.getItems();
							if (targets == null) {
								targets = new ArrayList<>();
								backLayer.setItems(targets);
							} else if (backLayer.findItem(obj) != null) {
								continue;
							}
						} else {
							if (children == null)
								children = new ArrayList<>();
							targets = children;
						}
						ItemNode layoutObj = HandleFactory.buildHandle(obj, sh.getStyleIndex() == 5 ? this : null);
						layoutObj.setType(type);
						layoutObj.setObjectIndex(cnum);
						if (layoutObj.getType() == 49)
							layoutObj.setHidden(!LayoutUtils.hasFlag(obj, 10));
						if (targets != null) {
							float x = sh.getLeft() * f;
							float y = sh.getTop() * f;
							if (obj.isGroup()) {
								// A group object lying left of or above half a pixel aborts the
								// whole load with false, leaving fields set so far in place.
								if (x < 0.5)
									return false;
								if (y < 0.5)
									return false;
							}
							obj.setFcNeedBool(false);
							Rectangle2D rect = obj.getShowBounds(3);
							// The stored offset is the shape position minus the object's
							// visible-bounds origin, plus its location point when present. For
							// example, x 100 with bounds x 4 and point x 2 gives px 98.
							float px = (float) (x - rect.getX());
							float py = (float) (y - rect.getY());
							Point2D point = obj.getLocationPoint();
							if (point != null) {
								px = (float) (px + point.getX());
								py = (float) (py + point.getY());
							}
							// Only style index 5 objects are added to the target list; style 11
							// objects still get a position and coordinate state but are not kept
							// here.
							if (sh.getStyleIndex() == 5)
								targets.add(layoutObj);
							
							layoutObj.setPosition(new Point2D.Float(px, py));
							layout.setCoordinateState((byte) 2);
						}
					}
				}
			}
		}
		
		index = attr.getTag();
		flagged = attr.isVisible();
		
		if (pageLayoutView.hasCustomScale)
			rescale(pageLayoutView.pointScale, DlgUtility.POINT_TO_PIXEL);
		
		AttrStyleManager styleManager = (AttrStyleManager) documentModel.getStyleManager();	
		// A zero opacity or line width means it was not set, so both are recomputed from the
		// outline pattern in pixels, with opacity raised by the computed offset.
		if (opacity == 0f || lineWidth == 0f) {
			short[] pattern = styleManager.getOutlinePattern(textRun.getCellRef());
			opacity = styleManager.getPercent30(pattern) * DlgUtility.POINT_TO_PIXEL;
			lineWidth = styleManager.getTop(pattern) * DlgUtility.POINT_TO_PIXEL;
			float xh = styleManager.getPercent45(pattern) * DlgUtility.POINT_TO_PIXEL;
			float ch = styleManager.getPercent44(pattern) * DlgUtility.POINT_TO_PIXEL;
			float off = LayoutUtils.computeOffset(documentModel, null, opacity, xh, ch,
					(TextEditor) getComponent());
			opacity += off;
		}

		byte depth = (byte) styleManager.getDepth(textRun.getCellRef());
		byte height = (byte) styleManager.getHeight(textRun.getCellRef());
		
		// flags is 1 for depth 1 or 3, 0 for depth 2, and 2 otherwise, including when height or
		// depth is 0 or depth is 4.
		if (height != 0 && depth != 0 && depth != 4) {
			if (depth == 1 || depth == 3) {
				flags = 1;
			} else if (depth == 2) {
				flags = 0;
			} else
				flags = 2;
		} else {
			flags = 2;
		}
		
		// Only bands created during this load take the alignment; reused bands keep theirs.
		if (bl) {
			frontLayer.alignValue = height == 0 ? (byte) 0 : depth;
		}
		if (bl1) {
			backLayer.alignValue = height == 0 ? (byte) 0 : depth;
		}

		ParaStyle para = null;
		CellRef ref = textRun.getCellRef();
		
		if (styleManager.getFontName2(ref) != null 
				|| styleManager.getFontFamily(ref) != null 
				|| styleManager.getFontStyle(ref) != null
				|| styleManager.getFontVariant(ref) != null) {
			if(para == null)
				para = new ParaStyle();
			if(para.background == null)
				para.background = new CellStyle();
			
			para.background.asciiFont = styleManager.getFontName2(ref);
			para.background.eastAsiaFont = styleManager.getFontFamily(ref);
			para.background.csFont = styleManager.getFontStyle(ref);
			para.background.hAnsiFont = styleManager.getFontVariant(ref);
			
			if(para.background.asciiFont != null) {
				para.background.asciiValue = styleManager.getValue205(para.background.asciiFont);
				para.background.asciiColor = styleManager.getColor204(para.background.asciiFont);
				if(para.background.asciiColor == null)
					para.background.asciiColor = UIConstants.WINDOW_FONTCOLOR;
				para.background.asciiSize = styleManager.getPercent203(para.background.asciiFont) * DlgUtility.POINT_TO_PIXEL;
			}
			
			if(para.background.eastAsiaFont != null) {
				para.background.eastAsiaValue = styleManager.getValue205(para.background.eastAsiaFont);
				para.background.eastAsiaColor = styleManager.getColor204(para.background.eastAsiaFont);
				if(para.background.eastAsiaColor == null)
					para.background.eastAsiaColor = UIConstants.WINDOW_FONTCOLOR;
				para.background.eastAsiaSize = styleManager.getPercent203(para.background.eastAsiaFont) * DlgUtility.POINT_TO_PIXEL;
			}
			
			if(para.background.csFont != null) {
				para.background.csValue = styleManager.getValue205(para.background.csFont);
				para.background.csColor = styleManager.getColor204(para.background.csFont);
				if(para.background.csColor == null)
					para.background.csColor = UIConstants.WINDOW_FONTCOLOR;
				para.background.csSize = styleManager.getPercent203(para.background.csFont) * DlgUtility.POINT_TO_PIXEL;
			}
			
			if(para.background.hAnsiFont != null) {
				para.background.hAnsiValue = styleManager.getValue205(para.background.hAnsiFont);
				para.background.hAnsiColor = styleManager.getColor204(para.background.hAnsiFont);
				if(para.background.hAnsiColor == null)
					para.background.hAnsiColor = UIConstants.WINDOW_FONTCOLOR;
				para.background.hAnsiSize = styleManager.getPercent203(para.background.hAnsiFont) * DlgUtility.POINT_TO_PIXEL;
			}
			
			short[] info = styleManager.getChildRecordOf(ref);
			if(info != null) {
				para.background.pageCount = styleManager.getPageCount(info);
				para.background.minHeight = styleManager.getMinHeight(info, false) * DlgUtility.POINT_TO_PIXEL;
				para.background.maxWidth = styleManager.getMaxWidth(info, false) * DlgUtility.POINT_TO_PIXEL;
				para.background.rowHeight = styleManager.getRowHeight(info, false) * DlgUtility.POINT_TO_PIXEL;
				para.background.columnWidth = styleManager.getColumnWidth(info, false) * DlgUtility.POINT_TO_PIXEL;
				para.background.locked = styleManager.isLocked2(info);
				para.background.hidden = styleManager.isHidden(info);
				para.background.wrapped = styleManager.isWrapped2(info);
				para.background.editable = styleManager.isEditable(info);
			}
			para.background.visible = styleManager.isVisible((CellRef) documentModel);
			para.background.merged = styleManager.isMerged((CellRef) documentModel);
			para.background.frozen = styleManager.isFrozen((CellRef) documentModel);

			// Values 1 to 3 of attribute 386 discard the background style, but the paragraph style
			// is still applied.
			if(styleManager.getValue386(ref) == 1 
					|| styleManager.getValue386(ref) == 2
					|| styleManager.getValue386(ref) == 3) {
				para.background = null;
			}
			
			applyParaStyle(para, startPosition(documentModel) == textRun.getStartPosition(documentModel));
		}

		if(styleManager.getAttrValueOf(ref, -386) != 0 
				&& ((RowSpanElement)textRun).getExtra(1) == null) {
			if(para == null)
				para = new ParaStyle();
			styleManager.readCharProps(textRun, para);
			CellRange.applyTo(this, para, pageLayoutView.renderState);
		}
		
		// Items of a band owned by this layout are taken out of normal flow, iterating backwards
		// so removal does not shift unvisited indices.
		if (frontLayer != null && frontLayer.getItems() != null && frontLayer.getParent() == this) {
			List list = frontLayer.getItems();
			for(int number = list.size() - 1; number >= 0; number --)
				FlowUtil.removeFromLayout(this, (ItemNode) list.get(number));
		}
		if (backLayer != null && (backLayer.getItems() != null) && (backLayer.getParent() == this)) {
			List list = backLayer.getItems();
			for(int number = list.size() - 1; number >= 0; number --)
				FlowUtil.removeFromLayout(this, (ItemNode) list.get(number));
		}

		return true;
	}

	@Override
	public FrameRenderer getDrawStyle() {
		return drawStyle;
	}

	@Override
	public boolean isSelected() {
		return flagged;
	}
	
	@Override
	public void setSelected(boolean select) {
		flagged = select;
	}

	@Override
	public float getSpacingBottom() {
		return leftGap;
	}

	@Override
	public float getSpacingRight() {
		return left;
	}

	@Override
	public float getSpacingLeft() {
		return spacingLeft;
	}

	@Override
	public float getSpacingTop() {
		return bottomEdge;
	}

	@Override
	public float getSpacingFor(byte where) {
		return 0.0F;
	}

	public void addChild(ItemNode child) {
        if(children == null)
            children = new ArrayList<>();
        children.add(child);
    }

	@Override
	public List getLinkedIds() {
		return collectIds(new ArrayList<>());
	}

	@Override
	public List collectIds(List list) {
		try {
			if (list != null) {
				// The supplied list is cleared first and reused as the result.
				list.clear();
				TextEditor editor = (TextEditor) getComponent();
				// While editing, ids come from the front and back bands; otherwise from type 49
				// children with a non-negative index. Any exception returns the list as filled so
				// far.
				if (editor != null && editor.isEditing()) {
					if (frontLayer != null && frontLayer.hasItems())
						frontLayer.collectIds(list, this);
					if (backLayer != null && backLayer.hasItems())
						backLayer.collectIds(list, this);
				} else if (children != null) {
					int size = children.size();
					for (int i = 0; i < size; i++) {
						ItemNode item = children.get(i);
						if (item != null && item.getType() == 49) {
							int j = children.get(i).getObjectIndex();
							if (j >= 0)
								list.add(Integer.valueOf(j));
						}
					}
					return list;
				}
			}
		} catch (Exception ee) {
		}
		return list;
	}

	@Override
	public List getComments() {
		return commentObjects;
	}

	@Override
	public void setComments(List comments) {
		this.commentObjects = comments;
	}

	@Override
	public List collectObjects(DocumentModel documentModel, DoorData destLayout) {
		ArrayList list = new ArrayList<>();
		collectInto(documentModel, destLayout, list, children);
		if (frontLayer != null) {
			collectInto(documentModel, destLayout, list, frontLayer.getItems());
		}
		if (backLayer != null) {
			collectInto(documentModel, destLayout, list, backLayer.getItems());
		}
		return list;
	}

	private void collectInto(DocumentModel documentModel, DoorData destLayout, List target, List boxes) {
		if (boxes != null) {
			for (ItemNode item : (List<ItemNode>) boxes) {
				DoorShape shape = new DoorShape();
				int type = item.getType();
				LayoutNode parent = item.getParent();
				// Items with no parent are left out of the result.
				if (parent == null)
					continue;
				// An item counts as directly owned when its parent is this layout or the same
				// kind; owned objects get style 5, others 11, and non-object items -2.
				boolean isObj = parent == this || parent.kind() == kind();
				if (type == 49 && item.getObjectIndex() >= 0) {
					int number = item.getObjectIndex();
					ISolidObject obj = (ISolidObject) CellLookup.getValueAt(destLayout, type, number);

					if (obj == null)
						continue;
					
					Rectangle2D rect = obj.getShowBounds();
					shape.setBounds((float)rect.getX(), (float)rect.getY(), obj.getWidth(), obj.getHeight());
					shape.setColumnNumber(number);
					shape.setStyleIndex(isObj ? (short) 5 : (short) 11);
				} else {
					shape.setStyleIndex((short) -2);
				}
				target.add(shape);
			}
		}
	}

	public DoorShape buildCommentInfo(DocumentModel doc, DoorData data, int nth) {
		DoorShape shape = new DoorShape();
		// nth must be a valid index into the comment list, which must already exist.
		ISolidObject cmt = (ISolidObject) commentObjects.get(nth);
		
		// A revision type of -1 marks a comment, stored in table 65; others are revisions in table
		// 62.
		int type = (cmt.getWpCommentResvionType() == -1 ? 65 : 62);
		
		shape.setBounds(cmt.getX(), cmt.getY(), cmt.getWidth(), cmt
				.getHeight());
		int column = 0;
		// Searches by identity from the end; if the object is not found the column stays 0.
		for (int count = CellLookup.getItemCount(data, type) - 1; count >= 0; count--) {
			if (CellLookup.getValueAt(data, type, count) == cmt) {
				column = count;
				break;
			}
		}
		shape.setColumnNumber(column);
		shape.setStyleIndex((type == 65 ? (short) 9 : (short) 10));
		return shape;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean removeInRange(DocumentModel doc, long from, long to) {
		// A SheetDisposer model is replaced by the editor's own document before positions are
		// compared.
		if (doc instanceof SheetDisposer) {
			doc = ((TextEditor) getComponent()).getDocument();
		}
		List operate = null;
		long type = TextEditUtil.getTypeBits(from);
		
		// The type bits of from pick the list: front-band positions edit the front band's items,
		// back-band positions the back band's, anything else the plain children.
		if (type == 1152921504606846976L) {
			if (frontLayer != null)
				operate = frontLayer.getItems();
		} else if (type == 2305843009213693952L) {
			if (backLayer != null)
				operate = backLayer.getItems();
		} else {
			operate = children;
		}
		if (operate == null)
			return false;
		boolean xVal = false;
		Iterator iter_1 = operate.iterator();
		while (iter_1.hasNext()) {
			ItemNode item = (ItemNode) iter_1.next();
			if (item == null) {
				iter_1.remove();
				xVal = true;
				continue;
			}
			if (!item.isValidFor(doc)) {
				xVal = xVal ? true : (item.getFlags() != 0);
				// Items whose isValidFor fails are dropped even outside [from, to); the result
				// turns true only if a removed item had nonzero flags, or a null entry was found.
				iter_1.remove();
				continue;
			}
			long position = item.startPosition(doc);

			// The range is half-open: an item starting exactly at to is kept, one starting at from
			// is removed.
			if (position >= from && position < to) {
				xVal = xVal ? true : (item.getFlags() != 0);
				iter_1.remove();
			}
		}

		// drop invalid items from the front and back bands as well
		type = 1152921504606846976L;
		// Walks the front band, then the back band, then stops when type reaches 0; this pass
		// removes only null or invalid items and ignores the range.
		while (type != 0) {
			if (type == 1152921504606846976L) {
				if (frontLayer != null)
					operate = frontLayer.getItems();
				else
					operate = null;
			} else {
				if (backLayer != null)
					operate = backLayer.getItems();
				else
					operate = null;
			}
			if (operate != null) {
				iter_1 = operate.iterator();

				while (iter_1.hasNext()) {
					ItemNode item = (ItemNode) iter_1.next();
					if (item == null) {
						iter_1.remove();
						xVal = true;
						continue;
					}
					if (!item.isValidFor(doc)) {
						xVal = xVal ? true : (item.getFlags() != 0);
						iter_1.remove();
					}
				}
			}
			if (type == 1152921504606846976L)
				type = 2305843009213693952L;
			else
				type = 0;
		}
		
		return xVal;
	}
	
	@Override
	public void clearAll() {
		if (children != null)
			children.clear();
		if (frontLayer != null) {
			// Without a container the bands are cleared outright; inside one, a band is cleared
			// only when this layout is its parent and still holds it, so shared bands survive.
			if (getContainer() == null)
				frontLayer.clear();
			else {
				CellBorder top = (CellBorder) frontLayer.getParent();
				if (top == this && top.getFrontBand() == frontLayer) {
					frontLayer.clear();
				}
			}
		}
		if (backLayer != null) {
			if (getContainer() == null)
				backLayer.clear();
			else {
				CellBorder top = (CellBorder) backLayer.getParent();
				if (top == this && top.getBackBand() == backLayer) {
					backLayer.clear();
				}
			}
		}
	}
}
