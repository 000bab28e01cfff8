package app.text.layout3;

import app.attrs.CellFormat;
import app.barcode.ShapeEditor;
import app.border2.TableHelper;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.draw.pattern.FrameRenderer;
import app.draw.pattern.PooledFrameBorder;
import app.editor.input.SelectionUtil;
import app.geom.render.Bounds;
import app.geom.render.GroupNode;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.geom.render.LevelMargins;
import app.layout.flow.ContainerBox;
import app.layout.flow.TextFrame;
import app.layout.page.ShapeNode;
import app.layout.selection.SelectionInfo;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.view.FrameLayoutPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * 浮动对象布局工具类
 * 负责浮动图形、文本框、图文框等浮动对象的布局计算
 * 包括相对定位、绝对定位、重叠处理等功能
 */
public class FlowUtil {

	private static volatile List objectList = new Vector<>();
	
    /**
     * 布局浮动对象的主要方法
     * 计算并设置图形、文本框等浮动对象的位置
     * 
     * @param doc 文档模型
     * @param root 根布局节点
     * @param node 当前布局节点
     * @param p0 布局区域起始位置
     * @param p1 布局区域结束位置
     * @param items 需要布局的项目列表
     * @param removedItems 已删除的项目列表
     */
	public static void layoutObjects(DocumentModel doc, LayoutNode root, LayoutNode node, 
					long p0, long p1, List items, List removedItems, boolean flag, boolean flag3) {
		CellFormat format = doc.getCellFormat();
		int target = format.getValue639((CellRef) doc);
		TextEditor editor = EditorHelper.getActiveEditor(((WpDocument) doc).getContext());
		boolean isTrackMode = ((WpDocument) doc).isLegacyMode();
		boolean isOnlyRootLevel = false;
		boolean flag2 = false;
		if (root == null && node == null) {
			return;
		}
		// A null node means only the root level is laid out: every item is placed whatever its
		// offset, and node aliases root.
		if(node == null) {
			isOnlyRootLevel = true;
			node = root;
		}
		int pos = -1;
		float minX = 0, maxX = 0, minY = 0, maxY = 0;
		if (root != null) {
			float rw = root.getWidth();
			float rh = root.getHeight();
			if (root instanceof GroupNode) {
				GroupNode gn = (GroupNode) root;
				// Each edge is inset by its margin, but by at least 1. Width 600 with margins 72
				// and 72 gives minX 72 and maxX 528; margins of 0 give 1 and 599.
				minX += Math.max(1, gn.getMarginFor((byte) 3));
				maxX = rw - Math.max(1, gn.getMarginFor((byte) 1));
				minY += Math.max(1, gn.getMarginFor((byte) 0));
				maxY = rh - Math.max(1, gn.getMarginFor((byte) 2));
			} else {
				// Without margins the inset is 1 on each side: width 600 gives minX 1 and maxX
				// 599.
				minX += 1;
				maxX = rw - minX;
				minY += 1;
				maxY = rh - minY;
			}
		}
		boolean checkFootnote = node != null && node.getNodeType() == 7;
		Vector wrapItems = null;
		for (int i = 0; i < items.size(); ++i) {
			ItemNode box2 = (ItemNode) items.get(i);
			int columnIndex = box2.zOrder();
			if (box2 == null) {
				continue;
			}
			LevelMargins info = box2.getLevelMargins();
			if (info == null) {
				continue;
			}
			// With no root, the first item with margins derives root and bounds from node. root is
			// then set, so this runs at most once per call.
			if (root == null) {
				root = findStartNode(node, false);
				float rw, rh;
				if (!info.isTableLayout() && root instanceof ContainerBox && 
							LayoutUtils.findAncestorByType(root)!= null) {
					LayoutNode container = LayoutUtils.findAncestorByType(root);
					rw = container.getWidth();
					rh = container.getHeight();
				} else {
					rw = root.getWidth();
					rh = root.getHeight();
				}
				if (root instanceof GroupNode) {
					GroupNode gn = (GroupNode) root;
					minX += Math.max(1, gn.getMarginFor((byte) 3));
					maxX = rw - Math.max(1, gn.getMarginFor((byte) 1));
					minY += Math.max(1, gn.getMarginFor((byte) 0));
					maxY = rh - Math.max(1, gn.getMarginFor((byte) 2));
				} else {
					minX += 1;
					maxX = rw - minX;
					minY += 1;
					maxY = rh - minY;
				}
			}
			// Any item that does not allow overlap, outside footnote nodes and unless the document
			// is hidden, triggers overlap separation after the loop.
			if (!info.isAllowOverlap() && !checkFootnote && !format.isHidden4((CellRef) doc)) {
				flag2 = true;
			}
			// A negative start is treated as offset 0.
			long start = box2.getStartOffset(doc);
			if (start < 0) {
				start = 0;
			}
			// Below the root level, only items whose start lies in [p0, p1) are placed.
			if (isOnlyRootLevel || (p0 <= start && p1 > start)) {
				long typeBit = TextEditUtil.typeBits(start);
				// flag4 holds when the type bits of the start offset equal one of these two
				// values. Such items align with type 0 and never cause pos to be computed.
				boolean flag4 = (typeBit == 2305843009213693952L || typeBit == 1152921504606846976L);
				// pos is computed at most once per call, from the first item that is not flag4,
				// and then reused for every later item.
				if (!flag4 && pos < 0) {
					pos = getAlignFlags(root);
				}
				byte type = info.getCoordinateState();
				byte originalType = type;
				byte layoutType = info.getLayoutType();
				// Layout types 0 to 3 become 5 when the run's attributes resolve to an int array,
				// unless a table sits at the start offset and the run has lines.
				if (layoutType <= 3 && layoutType >= 0 && !(box2 instanceof FrameLayoutBox)) {
					AttrStyleManager cellFormat = (AttrStyleManager) doc.getCellFormat();
					TextRun box1;
					if (box2 instanceof TextFrame) {
						box1 = box2.getModel();
					} else {
						box1 = doc.getTextRunAt(start);
					}
					if (!TableHelper.hasTableAt(doc, start) || box1.countLines(doc) == 0) {
						int[] attr = cellFormat.findIntArray(box1.getAttributes());
						if (attr != null) {
							layoutType = 5;
						}
					}
				}
				// Layout 6 keeps absolute state 0 and maps every other state to 1. A flagged
				// absolute item in column 0x31 becomes 2. Layout types above 3 become 2 below the
				// root level, unless in a footnote node, where 2 becomes 1. At the root level, and
				// for the remaining types below the root, nonzero states become 1.
				if (layoutType == 6) {
					if (type != 0) {
						type = 1;
					}
				} else if (flag && type == 0) {
					if (box2.getColumnIndex() == 0x31)
						type = 2;
				} else if (layoutType > 3) {
					if (!isOnlyRootLevel) {
						if (!checkFootnote) {
							type = 2;
						} else if (type == 2) {
							type = 1;
						}
					} else {
						if (type != 0)
							type = 1;
					}
				} else {
					if (!isOnlyRootLevel && type != 0) {
						type = 1;
					}
				}
				// Type 2 means the item is not moved in this pass. Only types 0 (absolute) and 1
				// (relative) are positioned below.
				if (type != 2) {
					if (layoutType == 6) {
						LayoutNode cb = findTargetNode(doc, root, node, start, columnIndex);
						if (cb != null && !(root instanceof FrameLayoutPanel)) {
							updateTimeRange(doc, root, start);
							ISolidObject pp = (ISolidObject) box2.getSolidObject();
							ShapeEditor se = (ShapeEditor) doc.getEditorPart(2);
							ShapeView sv = se.getView();

							float oldX = pp.getX();
							float oldY = pp.getY();
							alignSolidObjectTo(root, cb, box2, (ISolidObject) box2.getSolidObject(), null, false);
							float deltaX = pp.getX() - oldX, deltaY = pp.getY() - oldY;
							// The selection object is moved by the same delta as the shape so it
							// stays on top of it.
							if (sv.getAppType() == 1 && pp.isSelected() && !sv.isPCChange()) {
								pp = se.getPicObj();
								if (pp != null) {
									pp.setXY(pp.getX() + deltaX, pp.getY() + deltaY);
								}
							}
						} else if (root instanceof CellBorder && ((CellBorder) root).getChildren() != null
								&& ((CellBorder) root).getChildren().contains(box2)) {
							((CellBorder) root).getChildren().remove(box2);
						}
					} else {
						updateTimeRange(doc, root, start);
						box2.setVisibleFlag(true);
						Bounds bounds = new Bounds();
						LayoutNode cb1 = null;
						LayoutNode cb2 = null;
						// Axis 0 resolves the horizontal target and axis 1 the vertical one. Both
						// write into the same bounds.
						int alignType = flag4 ? 0 : pos;
						cb1 = resolveAlignTarget(root, (isOnlyRootLevel || checkFootnote) ? null : node, p0, p1, alignType, 0, start, box2, info, bounds);
						cb2 = resolveAlignTarget(root, (isOnlyRootLevel || checkFootnote) ? null : node, p0, p1, alignType, 1, start, box2, info, bounds);

						int hAlign = info.getHorAlignNewType() > 0 ? info.getHorAlignNewType() : info.getHorAlignType();
						int hAlignTo = info.getNewHorAlignTo() > 0 ? info.getNewHorAlignTo() : info.getHorAlignTo();
						Point2D.Double location = new Point2D.Double();
						AffineTransform trans = computeTransform(cb1, root, true, (layoutType != 6) ? start : -1);
						trans.translate(bounds.x, 0);
						boolean isAdjustTable = (target < 15 && cb1.getNodeType() == 29 && info.isTableLayout());
						// Only when the node's type is 2. With flag3 the horizontal target must be
						// type 5; the table case needs target below 15, a type 29 target and a
						// table-layout item.
						if (((flag3 || isAdjustTable) && (cb1.getNodeType() == 5 || isAdjustTable) &&
								start >= 0 && node.getType() == 2)) {
							// wrapItems is reused across items and cleared, never reallocated. It
							// collects items with no margins or layout type below 3 whose start
							// lies outside [p0, p1) and not before the node found at p0.
							if(wrapItems == null) {
								wrapItems = new Vector();
							} else {
								wrapItems.clear();
							}
							int size2 = items==null? 0 : items.size();
							for (int j = 0; j < size2; j++) {
								ItemNode box3 = (ItemNode) items.get(j);
								if (box3 == null) {
									continue;
								}
								LevelMargins levelMargins = box3.getLevelMargins();
								if (levelMargins == null || levelMargins.getLayoutType() < 3) {
									long start1 = box3.getStartOffset(doc);
									if ((start1 < p0 || start1 >= p1)
											&&  ((doc.findNodeAt(p0) == null) || 
													(start1 >= doc.findNodeAt(p0).getStartPosition(doc)))) {
										wrapItems.add(box3);	
									}
								}
							}
							// The wrap width sums getSpacingBefore(1) of the node's first child
							// and each node reached by getPrevious, then the node's X4. A pooled
							// border adds its top size and fixedLeft.
							float w = 0;
							LayoutNode tempNode = node.getFirst();
							while (tempNode != null) {
								w += tempNode.getSpacingBefore((byte) 1);
								tempNode = tempNode.getPrevious();
							}
							w += node.getX4();
							FrameRenderer bo = node.getColorModel();
							PooledFrameBorder pp = null;
							if (bo instanceof PooledFrameBorder) {
								pp = (PooledFrameBorder) bo;
							}
							if (pp != null) {
								w += pp.getTopSize()+ pp.fixedLeft;
							}
	
							// Push the frame down one wrap line at a time from the node's top. The
							// first blocked line, or one with no advance, sets hh to -1, which
							// ends the loop after shifting by that line's shiftX. A null line ends
							// it with no shift.
							float hh = 0;
							if (target < 15) {
								// 逐行下移，直到找到不被阻挡的位置
								while (hh >= 0) {
									LinkedBounds line = FlowUtil.computeWrapLine(doc, node, 0,
														node.getX(), node.getY() + hh, node.getSpacingBefore((byte) 0), w, wrapItems);
									if (line == null)
										break;

									if (line.blocked != 0 || line.advance <= 0) {
										trans.translate(line.shiftX, 0);
										hh = -1;
									} else
										hh += line.advance;
								}
							}
						}
						if (cb1 != null && cb1.getNodeType() == 3
							&& root != null && root.getNodeType() == 8
								&& (layoutType == 4 || layoutType == 5)
								&& (root.getType() == 2 || root.getType() == 3) 
								&& cb1.getSpacingBefore((byte) 0) >= (root.getSpacingBefore((byte) 0) 
											- ((CellBorder) root).getSpacingRight()- ((CellBorder) root).getSpacingBottom())
								&& cb2.getFirst().getNodeType() == 2) {
							trans.translate(cb1.getX(), 0);
						}
						location.x = trans.getTranslateX();
						trans = computeTransform(cb2, root, true, (layoutType != 6) ? start : -1);
						trans.translate(0, bounds.y);
						if (cb2 != null && cb2.getNodeType() == 3
								&& root != null && root.getNodeType() == 8
								&& (layoutType == 4 || layoutType == 5)
								&& (root.getType() == 0 || root.getType() == 1)) {
							if (cb2.getSpacingBefore((byte) 1) >= (root.getSpacingBefore((byte) 1)
													- ((CellBorder) root).getSpacingLeft()- ((CellBorder) root).getSpacingTop())){
								LayoutNode tempItem = cb2.getFirst();
								if ((target < 15) && (tempItem.getNodeType() == 2)) {
									trans.translate(0, tempItem.getY());
								}
							} else {
								LayoutNode tempItem = cb2.getFirst();
								if ((target < 15) && (tempItem.getNodeType() == 2)) {
									int columnType = ((BlockLayout) tempItem).getColumnIndex();
									if(columnType == 1 || columnType == 2) {
										trans.translate(0, tempItem.getY());
									}
								}
							}
						}
						if (i > 0 && target < 15) {
							if (cb2 != null && cb2.getNodeType() == 3
									&& root != null
									&& root.getNodeType() == 8) {
								boolean prevFloating = false;
								ItemNode tempItem = (ItemNode) items.get(i - 1);
								LevelMargins tempInfo = tempItem.getLevelMargins();
								if (tempInfo != null) {
									int layoutID = tempInfo.getLayoutType();
									if (layoutID == 1 || layoutID == 2) {
										prevFloating = true;
									}
								}
								// The previous item floats (layout 1 or 2) and lies wholly outside
								// [p0, p1), so this item drops by the height of the unblocked wrap
								// lines. With advances 12 and 14 before a blocked line, it moves
								// down 26.
								if (prevFloating && layoutType != 4 && layoutType != 5
										&& (tempItem.getEndOffset(doc) < p0 || 
										tempItem.getStartOffset(doc) > p1)) {
									
									if(wrapItems == null) {
										wrapItems = new Vector();
									} else {
										wrapItems.clear();
									}
									int size2 = items==null? 0 : items.size();
									for (int j = 0; j < size2; j++) {
										ItemNode box3 = (ItemNode) items.get(j);
										if (box3 == null) {
											continue;
										}
										LevelMargins levelMargins = box3.getLevelMargins();
										if (levelMargins == null || levelMargins.getLayoutType() < 3) {
											long start1 = box3.getStartOffset(doc);
											if ((start1 < p0 || start1 >= p1)
													&&  (doc.findNodeAt(p0) == null 
													|| (start1 >= doc.findNodeAt(p0).getStartPosition(doc)))) {
												wrapItems.add(box3);	
											}
										}
									}
									float w = 0, h = 0;
									LayoutNode tempNode = node.getFirst();
									while (tempNode != null) {
										w += tempNode.getSpacingBefore((byte) 1);
										tempNode = tempNode.getPrevious();
									}
									w += node.getX4();
									FrameRenderer bo = node.getColorModel();
									PooledFrameBorder pp = null;
									if (bo instanceof PooledFrameBorder) {
										pp = (PooledFrameBorder) bo;
									}
									if (pp != null) {
										w += pp.getTopSize()+ pp.fixedLeft;
									}
									LinkedBounds line = FlowUtil.computeWrapLine(doc, node, 0, 
											node.getX(), node.getY() , node.getSpacingBefore((byte) 0), w, wrapItems);
									// Advances are summed until the first blocked line or a null
									// line. If the first line is blocked, h stays 0.
									while (line != null && line.blocked == 0) {
										h += line.advance;
										line = FlowUtil.computeWrapLine(doc, node, 0, 
												node.getX(), node.getY() + h, node.getSpacingBefore((byte) 0), w, wrapItems);
									}
									trans.translate(0, h);
								}							
							}
						}						
						location.y = trans.getTranslateY();
						Rectangle2D.Float r = box2.getBoundsRect();
						float spaceLeft = box2.getSpacing((byte) 4);
						float spaceRight = box2.getSpacing((byte) 8);
						float boxW = r.width;
						float boxH = r.height;

						float visibleWidth = boxW - (spaceLeft + spaceRight);
						LayoutNode tmpRoot = findStartNode(root, true);
						boolean inFrames = tmpRoot.getContainer() != null
								&& (tmpRoot.getContainer().getNodeType() == 47);

						// Text frames aligned 0 or 3 against target 0 or 2 get the frame padding
						// added to x when target is below 15.
						float right = 0;
						if (target < 15 && box2.getNodeType() == 4
								&& (hAlign == 0 
										|| hAlign == 3)
								&& (hAlignTo == 0 
										|| hAlignTo == 2)) {
							right = ((TextFrame) box2).getFrame().getMetrics().getPadding();
						}
						// For the first type value, the height of the nearest ItemBand ancestor is
						// reserved at the bottom of the area.
						float up = 0;
						if (typeBit == 2305843009213693952L) {
							LayoutNode tmp = box2.getParent();
							while (tmp != null && !(tmp instanceof ItemBand)) {
								tmp = tmp.getParent();
							}
							if(tmp != null) {
								up = tmp.getHeight();
							}
						}
						int vAlign2 = info.getNewVerAlignTo() > 0 ? info.getNewVerAlignTo() : info.getVerAlignTo();
						if (type == 0) {
							int hAlignTo2 = info.getNewHorAlignTo() > 0 ? info.getNewHorAlignTo() : info.getHorAlignTo();
							// Target 5 always snaps to the inner right-margin edge: width 612 with
							// margin 90 gives 522. Target 6 does this only on even anchor indexes,
							// target 7 only on odd ones.
							if (hAlignTo2 == 5) {
								if (root instanceof Anchor) {
									GroupNode cb = (GroupNode) root;
									location.x = cb.getWidth() - cb.getRightMargin();
								}
							} else if (hAlignTo2 == 6) {
								if (root instanceof Anchor) {
									GroupNode cb = (GroupNode) root;
									boolean isSecondPage = ((Anchor) root).getIndex() % 2 == 0;
									if (isSecondPage) {
										location.x = cb.getWidth() - cb.getRightMargin();
									}
								}
							} else if (hAlignTo2 == 7) {
								if (root instanceof Anchor) {
									GroupNode cb = (GroupNode) root;
									boolean isSecondPage = ((Anchor) root).getIndex() % 2 == 0;
									if (!isSecondPage) {
										location.x = cb.getWidth() - cb.getRightMargin();
									}
								}
							}

							float x = info.getPageX() + right;
							float y = info.getPageY();
							// Page coordinates are turned into root-relative ones by subtracting
							// the translation between root and the start node.
							if (tmpRoot != root) {
								AffineTransform transform = getAccumulatedTransform(root, tmpRoot, true);
								x -= transform.getTranslateX();
								y -= transform.getTranslateY();
							}
							// The box is clamped vertically inside the cell. A box taller than the
							// area is pinned to the top: area 0..500 with a box 80 high at y 450
							// gives y 420.
							if ((vAlign2 == 2 || vAlign2 == 3) && target >= 15
									&& layoutType <= 3
									&& root.getNodeType() == 8
									&& TextEditUtil.typeBits(start) == 0
									&& box2.getNodeType() != 4) {
								CellBorder tb = (CellBorder) root;
								minY = tb.spacingLeft;
								maxY = tb.getHeight()- Math.max(tb.bottomEdge, up);
	
								if (boxH > maxY || (y < minY)) {
									y = minY;
								} else if ((y + boxH > maxY)) {
									y = maxY - boxH;
								}
							}
							float x1 = 0;
							if (!flag4 && (pos & 0x2) != 0 && cb1.getNodeType() != root.getNodeType()){
								location.x = adjustAlignedOffset(root, cb1, flag4 ? 0 : pos, 0, box2, x, (float) location.x);
								x1 = (float) (x - location.x);
								if(box2.getColumnIndex() == 49){
									x1 -= cb1.getHeight6() + cb1.getWidth9();
								}
								location.x = x - x1;
							} else {
								location.x -= box2.getSpacing((byte) 4);
								x1 = x - (float) location.x - spaceLeft;
							}
							vAlign2 = info.getNewVerAlignTo() > 0 ? info.getNewVerAlignTo() : info.getVerAlignTo();
							if (vAlign2 == 5) {
								if (root instanceof Anchor) {
									GroupNode cb = (GroupNode) root;
									location.y = cb.getHeight() - cb.getBottomMargin();
								}
							} else if (vAlign2 == 6) {
								if (root instanceof Anchor) {
									GroupNode cb = (GroupNode) root;
									boolean isSecondPage = ((Anchor) root).getIndex() % 2 == 0;
									if (isSecondPage) {
										location.y = cb.getHeight() - cb.getBottomMargin();
									}
								}
							} else if (vAlign2 == 7) {
								if (root instanceof Anchor) {
									GroupNode cb = (GroupNode) root;
									boolean isSecondPage = ((Anchor) root).getIndex() % 2 == 0;
									if (!isSecondPage) {
										location.y = cb.getHeight() - cb.getBottomMargin();
									}
								}
							}
							if (!flag4 && ((pos & 0x2) != 0 || pos == 0x4)
									&& cb2.getNodeType() != root.getNodeType()) {
								location.y -= cb2.getX4();
							}
							float y1 = y - (float) location.y;
							Object ctrlD = doc.getContext().getProperty("CtrlD");
							boolean ctlD = ctrlD != null && ((Boolean) ctrlD).booleanValue();
							Object tableAutoShape = doc.getContext().getProperty("tableWithAutoshape");
							boolean theTable = tableAutoShape != null && ((Boolean) tableAutoShape).booleanValue();
							// The move is skipped while the CtrlD or tableWithAutoshape context
							// property is true. A missing property counts as false.
							if (!ctlD && !theTable) {
								box2.moveTo(location, x1, y1);
							}
							// Left overflow wins over right. A box taller than the area, or above
							// it, is pinned to minY.
							if (inFrames || layoutType <= 3 && (info.getHorAlignTo() == 2 || info.getVerAlignTo() == 2)) {
								box2.setVisibleFlag(true);
								Rectangle2D.Float r0 = box2.getBoundsRect();
								
								float minDx = 0, minDy = 0;
								if (r0.x + spaceLeft < minX) {
									minDx = minX - r0.x - spaceLeft;
								} else if (r0.x + r0.width - spaceRight > maxX) {
									minDx = maxX - r0.x - r0.width + spaceRight;
								}
								if(r0.height > maxY || (r0.y<minY)) {
									minDy = minY - r0.y;
								} else if ((r0.y + r0.height > maxY)) {
									minDy = maxY - r0.y - r0.height;
								} else {
									minDy = 0;
								}
								// Shifts are truncated to int, so a correction under one unit in
								// both axes leaves the box where it is.
								int left = (int)minDx;
								int top = (int)minDy;
								if(left != 0 || top != 0) {
									Point2D.Double pt = new Point2D.Double();
									Point2D location1 = box2.getLocation();
									pt.setLocation(location1.getX() + minDx, location1.getY() + minDy);
									// A negative x is clamped to 0 unless the selection is of type
									// 27 inside an active table.
									if (layoutType <= 3 && layoutType >= 0 && pt.x < 0) {
										boolean isInTable = false;
										ShapeNode table = TableHelper.findTableContaining(doc, p1-1);
										if(editor != null && table != null && table.getMetrics().isActive() 
												&& table.getOwnerNode() != null) {
											SelectionInfo selectionInfo = editor.getSelectionInfo();
											if(selectionInfo != null && selectionInfo.getType() == 27) {
												isInTable = true;
											}
										}
										
										if(!isInTable) {
											pt.x = 0;
										}
									}
									box2.setLocation(pt);
								}
							}
						} else if (type == 1) {
							// Relative placement works from the box's current edges, so location
							// holds offsets that are added to lastLeft and lastTop.
							float lastLeft, lastTop;
	
							lastLeft = box2.topEdge(true);
							lastTop = box2.rightInset(true);
	
							int hAlign2 = info.getHorAlignNewType() > 0 ? info.getHorAlignNewType() : info.getHorAlignType();
							int vAlign = info.getVerAlignNewType() > 0 ? info.getVerAlignNewType() : info.getVerAlignType();
	
							location.x = computeAlignedPosition(root, cb1, flag4 ? 0 : pos, 0, hAlign2, box2, bounds,
									lastLeft, (float) location.x);
							location.y = computeAlignedPosition(root, cb2, flag4 ? 0 : pos, 1, vAlign, box2, bounds, lastTop,
									(float) location.y);
	
							float left = lastLeft + (float) location.x + right;
							float top = lastTop + (float) location.y;
	
							if (inFrames || layoutType <= 3 && (info.getHorAlignTo() == 2 || info.getVerAlignTo() == 2)) {
								if (left + spaceLeft < minX) {
									left = minX - spaceLeft;
								} else if (left + r.width - spaceRight > maxX) {
									float dx = 0;
									if (root.getNodeType() == 8
											&& PageLayout3.isShowable(editor, doc, root.getContainer().getStyle())) {
										CellBorder cb = (CellBorder) root;
										int caretOffset = ((WpDocument) doc).getCaretModel().getOffset();
										dx = PageLayout3.computeAvailableWidth(doc, box2.getStartOffset(doc), cb,
												caretOffset);
									}
									if (info.getHorAlignTo() == 0 && columnIndex == -1 || box2.getNodeType() == 4 
											|| box2.getNodeType() == 66) {
										if (box2.getNodeType() == 4) {
											ShapeNode shape = ((TextFrame) box2).getFrame();
											if(shape.hasIndex() && shape.getOwnerNode() != null) {
												left = maxX - boxW + spaceRight;
											}
										}
									} else {
										left = maxX - boxW + spaceRight - dx;
									}
									if (layoutType <= 3 && layoutType >= 0 && left < 0) {
										left = 0;
									}
								}
								if(boxH > maxY - up || (top<minY)) {
									top = minY;
								} else if(typeBit == 0L && layoutType <= 3 &&( box2.getNodeType() == 66)) {
									GroupNode cb = (GroupNode)root;
									if (top + boxH > maxY - cb.getBottomMargin() - up) {
										top = maxY - cb.getBottomMargin() - up - boxH;
									}
								} else if ((top + boxH > maxY - up)) {
									top = maxY - up - boxH;
								}
								location.x = left - lastLeft;
								location.y = top - lastTop;
							}
							if ((vAlign2 == 2 || vAlign2 == 3) && target >= 15
									&& layoutType <= 3
									&& root.getNodeType() == 8
									&& TextEditUtil.typeBits(start) == 0
									&& box2.getNodeType() != 4) {
								CellBorder tb = (CellBorder) root;
								// In legacy mode the whole cell height is usable, with no top
								// spacing or bottom reserve.
								minY = isTrackMode? 0 : tb.spacingLeft;
								maxY = tb.getHeight()- (isTrackMode? 0 :  Math.max(tb.bottomEdge, up));
	
								if (boxH > maxY || top < minY) {
									top = minY;
								} else if (top + boxH > maxY) {
									if(target >= 15 && box2 instanceof ShapeGroupItem) {
										((ShapeGroupItem) box2).setSelected(true);
									}
									top = maxY - boxH;
								}
								location.x = left - lastLeft;
								location.y = top - lastTop;
							}
							// A text frame in a cell is pushed below each wrapping text frame of
							// the cell's item band, visited through getPrevious from the band's
							// first node.
							if ((vAlign2 == 0 || vAlign2 == 1) && layoutType <= 3 && 
									root.getNodeType() == 8 
										&& TextEditUtil.typeBits(start) == 0
											&&  box2.getNodeType() == 4) {
								CellBorder tb = (CellBorder) root;
								minX = tb.left;
								minY = tb.spacingLeft;
								AttrStyleManager cellFormat = (AttrStyleManager) doc.getCellFormat();
								LayoutNode tempNode = (editor == null) ? doc.findNodeAt(start) : 
									SelectionUtil.getObjectAt(editor, start);
								float pct = cellFormat.getPercent47(cellFormat.resolveAttributes(tempNode.getAttributes()));								
								
								ItemBand itemBand = tb.getItemBand();
								LayoutNode box = (itemBand != null) ? itemBand.getFirst() : null;
								while (box != null) {
									if (box.getNodeType() == 4) {
										if(((TextFrame) box).wrapFlag) {
											if (target < 15) {
												minY = itemBand.getY() + box.getY() + box.getHeight();
												if (top < minY)
													top = minY;
											} else {
												if (box.getY() + box.getHeight() > pct)
													minY = itemBand.getY() + box.getY() + box.getHeight();
												if (top < minY)
													top = minY;
												if (left < minX)
													left = minX;
											}
											location.x = left - lastLeft;
											location.y = top - lastTop;
										}
									}
									box = box.getPrevious();
								}
							}
							Point2D location2 = box2.getLocation();
	
							float deltaX1 = 0, deltaY1 = 0;
							// For a negative alignment the delta is taken from the stored
							// location, or from the origin if there is none.
							if (hAlign2 >= 0) {
								deltaX1 = (float) location.getX() + lastLeft - r.x;
							} else {
								if (location2 == null)
									deltaX1 = (float) location.x;
								else
									deltaX1 = (float) (location.x - location2.getX());
							}
							if (box2.hasIndex()) {
								long anchorOffset = (layoutType == 5) ? start : -1L;
								AffineTransform t = computeTransform(box2, root, true, anchorOffset);
								deltaY1 = (float) (t.getTranslateY()- (location2 != null ? location2.getY() : 0) - lastTop);
							} else if (vAlign >= 0) {
								deltaY1 = (float) location.getY() + lastTop - r.y;
							} else {
								if (location2 == null)
									deltaY1 = (float) location.y;
								else
									deltaY1 = (float) (location.y - location2.getY());
							}
							// Deltas are truncated to int, so moves under one unit leave the box
							// untouched.
							int deltaXi = (int) deltaX1, deltaYi = (int) deltaY1;
							if (deltaXi != 0 || deltaYi != 0) {
								location.x = deltaX1;
								location.y = deltaY1;
								if (location2 != null) {
									location.x += location2.getX();
									location.y += location2.getY();
								}
								// The old edges are taken before setLocation so the selection
								// object follows by the exact edge change.
								float tmp1, tmp2;
								tmp1 = box2.topEdge(false);
								tmp2 = box2.rightInset(false);
								box2.setLocation(location);
								ShapeEditor se = (ShapeEditor) doc.getEditorPart(2);
								ShapeView sv = se.getView();
								ISolidObject so = (ISolidObject)box2.getSolidObject();
								if (sv != null && !sv.isPCChange() && so != null && so.isSelected()){
									ISolidObject pp = se.getPicObj();
									if (pp != null) {
										pp.setXY(pp.getX() + box2.topEdge(false) - tmp1, pp.getY() + box2.rightInset(false) - tmp2);
									}
								}
							}
						}
						// State 2 marks the item as placed. Absolute state 0 is kept only when
						// flag is set and root is already the start node.
						info.setCoordinateState(flag && originalType == 0 && root == tmpRoot ? originalType : (byte) 2);
						box2.setVisibleFlag(false);
						if (!checkFootnote) {
							box2.setKind((byte) ((node != null)? resolveVerticalFlags(node, p0, p1, null, start, box2, info, layoutType) : 0));
						}
					}
				}
			}
		}
		if (flag2) {
			// Removed items come first, then the current ones without duplicates, so separation
			// sees both.
			if(removedItems!=null && removedItems.size()>0){
				List allItems = new LinkedList();
				allItems.addAll(removedItems);
				for(Object o:items){
					if(!allItems.contains(o)){
						allItems.add(o);
					}
				}
				items = allItems;
			}
			// Separation needs at least two items. At the root level, types 5 and 4 are each
			// separated among themselves; below it, types 0 to 3 are handled together.
			if(items.size()>1) {
				if(root == null) {
					root = findStartNode(node, false);
				}
				if(isOnlyRootLevel) {
					separateOverlapping(doc, root, node, p0, p1, items, 5, 5, pos);
					separateOverlapping(doc, root, node, p0, p1, items, 4, 4, pos);
				} else {
					separateOverlapping(doc, root, node, p0, p1, items, 0, 3, pos);
				}
			}
		}
	}

}
