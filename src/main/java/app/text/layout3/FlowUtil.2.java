package app.text.layout3;

import game.commonkit.DlgUtility;
import emo.interfaces.graphics.ISolidObject;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.geom.render.LevelMargins;
import app.layout.flow.TextFrame;
import app.shape.ShapeObject;
import app.shape.draw.ShapeUtil;
import app.border2.TableHelper;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.geom.render.Container2;
import app.geom.render.GroupNode;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 浮动对象布局工具类
 */

public class FlowUtil {
    private static volatile List pendingItems = new Vector();

    private static volatile List deferredItems = new Vector();

    // 去掉尺寸过小的片段;全部被去掉时返回一个位于原起点的空片段
    private static LinkedBounds trimSegments(LinkedBounds linkedBounds, int i) {
        LinkedBounds first = linkedBounds;
        // Segments no thicker than an eighth of UNIT_SCALE are dropped.
        float minSize = DlgUtility.UNIT_SCALE * 0.125F;
        float maxHeight = 0.0F;
        float maxWidth = 0.0F;
        float left = linkedBounds.left;
        float top = linkedBounds.top;
        LinkedBounds previous = null;
        LinkedBounds current = linkedBounds;

        while(current != null) {
            LinkedBounds next = current.next;
            float size;
            // Bit 4 of i picks the axis. When clear, thickness is height and the widest width is
            // kept; when set, thickness is width and the tallest height is kept.
            if ((i & 4) == 0) {
                size = current.height;
                maxWidth = Math.max(maxWidth, current.width);
            } else {
                size = current.width;
                maxHeight = Math.max(maxHeight, current.height);
            }

            if (size <= minSize) {
                if (previous == null) {
                    first = next;
                } else {
                    previous.next = next;
                }
            } else {
                if (first == null) {
                    first = current;
                }

                previous = current;
            }

            current = next;
        }

        // Every segment was dropped. The empty result keeps the cross size of the largest one, so
        // the caller still gets the full extent along the other axis.
        if (first == null) {
            first = new LinkedBounds(left, top, 0.0F, 0.0F);
            if ((i & 4) == 0) {
                first.width = maxWidth;
            } else {
                first.height = maxHeight;
            }
        }

        return first;
    }

    /**
     * Items move between pendingList and deferredList: first from pending to deferred, then from
     * deferred back to pending.
     */
    public static void distributeItems(DocumentModel model, LayoutNode layoutNode, long startOffset, long endOffset, List pendingList, List deferredList) {
        // Walks backwards so that remove(index) never shifts an item that has not been visited
        // yet.
        for (int index = pendingList.size() - 1; index >= 0; --index) {
            ItemNode item = (ItemNode) pendingList.get(index);
            if (item == null) {
                pendingList.remove(index);
            } else {
                LevelMargins levelMargins = item.getLevelMargins();
                if (levelMargins != null) {
                    // 获取项目的开始偏移量
                    long offset = item.getStartOffset(model);
                    if (offset < startOffset || offset >= endOffset) {
                        continue;
                    }

                    // Items that are neither kind 49 nor layoutNode itself stay in pendingList
                    // untouched.
                    if (item.getNodeKind() == 49 || item == layoutNode) {
                        byte layoutType = levelMargins.getLayoutType();
                        if (layoutType <= 3 && layoutType >= 0 && !(item instanceof FrameLayoutBox)) {
                            // 获取特定位置的文本运行
                            AttrStyleManager styleManager = (AttrStyleManager) model.getStyleManager();
                            TextRun textRun;
                            if (item instanceof TextFrame) {
                                textRun = item.getModel();
                            } else {
                                textRun = model.getRunAt(offset);
                            }

                            // Outside a table, or on an empty run, an attribute match raises the
                            // type to 5. The check at the next step then skips the item.
                            if (!TableHelper.hasTableAt(model, offset) || textRun.getLength(model) == 0) {
                                if (styleManager.findIntArray(textRun.getAttrOps()) != null) {
                                    layoutType = 5;
                                }
                            }
                        }

                        if (layoutType > 3) {
                            continue;
                        }


                        long mask = TextEditUtil.maskOf(offset);
                        // 偏移量掩码为以下值之一时不处理该项目
                        boolean skip;
                        if (mask != 2305843009213693952L && mask != 1152921504606846976L && mask != 4611686018427387904L && mask != 3458764513820540928L) {
                            skip = false;
                        } else {
                            skip = true;
                        }

                        if (skip) {
                            continue;
                        }


                        // A coordinate state of 1 skips the overlap test, and the item is deferred
                        // at once.
                        if (levelMargins.getCoordinateState() != 1) {
                            boolean overlaps = false;
                            // The visible flag is held true only while the bounds are read and the
                            // overlap is tested. It is cleared again below on every path.
                            item.setVisibleFlag(true);
                            Rectangle2D.Float bounds = item.getBoundsRect();
                            ISolidObject solidObject = (ISolidObject) item.getUserData();
                            if (solidObject != null && solidObject instanceof ShapeObject) {
                                // 处理形状对象的特殊情况
                                ShapeObject shapeObject = (ShapeObject) solidObject;
                                boolean shapeType20 = shapeObject.getShapeType() == 20;
                                int level = model.getStyleManager().getLevelOf((CellRef) model);

                                // A right text margin of -1 keeps the item's own bounds unless the
                                // wide, flat shape case below applies.
                                if (shapeObject.getTextMarginRight() != -1.0F) {
                                    // 根据形状的文本边距调整边界
                                    bounds = shapeObject.getRectBounds();
                                    bounds.x -= shapeObject.getTextMarginRight();
                                    bounds.y -= shapeObject.getTextMarginLeft();
                                    bounds.width += shapeObject.getTextMarginBottom() + shapeObject.getTextMarginRight();
                                    bounds.height += shapeObject.getTextMarginTop() + shapeObject.getTextMarginLeft();
                                } else if (level < 15 && shapeType20 && shapeObject.getHeight() == 0.0F && shapeObject.getWidth() > 400.0F * DlgUtility.POINT_TO_PIXEL) {
                                    bounds = ShapeUtil.getVisualBounds(shapeObject);
                                }
                            }

                            float boundsX = bounds.x;
                            float boundsY = bounds.y;
                            float boundsWidth = bounds.width;
                            float boundsHeight = bounds.height;
                            float levelLeft = levelMargins.getLevelLeft();
                            float levelRight = levelMargins.getLevelRight();
                            float inset = item.getExtraInset((byte) 16);
                            // The extra inset widens both sides equally.
                            if (inset != 0.0F) {
                                levelLeft += inset;
                                levelRight += inset;
                            }

                            // The bounds grow by the level margins. For example, x=50, width=100
                            // and left=right=5 give itemLeft=45 and itemWidth=110.
                            float itemLeft = boundsX - levelLeft;
                            float itemWidth = boundsWidth + (levelLeft + levelRight);
                            float itemTop = boundsY - levelMargins.getLevelUp();
                            float itemHeight = boundsHeight + (levelMargins.getLevelUp() + levelMargins.getLevelDown());
                            LayoutNode parentNode = layoutNode.getParent();
                            LayoutNode curNode = parentNode;
                            LayoutNode stopNode = getStartNode(layoutNode, false);
                            boolean ascending = false;

                            // 依次检查兄弟节点和上层节点,判断项目是否与其区域相交
                            while(!overlaps && curNode != null) {
                                AffineTransform affineTransform = getAccumulatedTransform(curNode, stopNode, false);
                                float nodeX = (float) affineTransform.getTranslateX();
                                float nodeY = (float) affineTransform.getTranslateY();
                                float nodeWidth = curNode.getWidth();
                                float nodeHeight = curNode.getHeight();
                                LayoutNode filledNode = null;
                                // The parent counts only when a filled node follows layoutNode.
                                // That node's spacing then replaces the parent's width or height.
                                if (curNode == parentNode) {
                                    for(filledNode = layoutNode.getNext(); filledNode != null && !filledNode.isFilled(); filledNode = filledNode.getNext()) {
                                    }

                                    if (filledNode != null) {
                                        short type = curNode.getType();
                                        if (type == 0) {
                                            nodeWidth = filledNode.getSpacingAfter((byte) 0) + filledNode.getSpacingBefore((byte) 0);
                                        } else if (type == 1) {
                                            // The right edge stays fixed while the left edge moves
                                            // in. For example, x=10, width=100 and spacing 20 give
                                            // x=30 and width=80.
                                            float nodeRight = nodeWidth + nodeX;
                                            nodeX += filledNode.getSpacingAfter((byte) 0);
                                            nodeWidth = nodeRight - nodeX;
                                        } else if (type == 2 || type == 3) {
                                            nodeHeight = filledNode.getSpacingAfter((byte) 1) + filledNode.getSpacingBefore((byte) 1);
                                        }
                                    }
                                }

                                if (curNode != parentNode || filledNode != null) {
                                    // A filled node needs strict overlap. Index 4 lets edges touch
                                    // except at the node's bottom, and any other node counts
                                    // touching edges as overlap.
                                    if (layoutNode.isFilled()) {
                                        overlaps = itemLeft + itemWidth > nodeX && itemLeft < nodeX + nodeWidth && itemTop + itemHeight > nodeY && itemTop < nodeY + nodeHeight;
                                    } else if (layoutNode.getIndex() == 4) {
                                        overlaps = itemLeft + itemWidth >= nodeX && itemLeft <= nodeX + nodeWidth && itemTop + itemHeight >= nodeY && itemTop < nodeY + nodeHeight;
                                    } else {
                                        overlaps = itemLeft + itemWidth >= nodeX && itemLeft <= nodeX + nodeWidth && itemTop + itemHeight >= nodeY && itemTop <= nodeY + nodeHeight;
                                    }
                                }

                                if (curNode == stopNode) {
                                    break;
                                }

                                if (!ascending && curNode.getNext() == null) {
                                    ascending = true;
                                }

                                if (!ascending) {
                                    curNode = curNode.getNext();
                                } else {
                                    curNode = curNode.getParent();
                                    if (curNode == stopNode) {
                                        break;
                                    }
                                }
                            }

                            if (item.getNodeKind() == 49) {
                                // 处理渲染文本片段节点
                                float itemX = item.getX();
                                float itemY = item.getY();
                                item.setVisibleFlag(false);
                                item.setPosition(itemX, itemY);
                            } else {
                                item.setVisibleFlag(false);
                            }

                            // Overlapping items are removed by index, which is safe because the
                            // loop runs backwards.
                            if (overlaps) {
                                pendingList.remove(index);
                                deferredList.add(item);
                            }
                        } else {
                            pendingList.remove(index);
                            deferredList.add(item);
                        }
                    }
                }
            }
        }

        // 处理延迟项目
        for (int index = deferredList.size() - 1; index >= 0; --index) {
            ItemNode item = (ItemNode) deferredList.get(index);
            if (item == null) {
                continue;
            }

            LevelMargins levelMargins = item.getLevelMargins();
            if (levelMargins == null) {
                continue;
            }

            long offset = item.getStartOffset(model);
            byte layoutType = levelMargins.getLayoutType();
            long mask = TextEditUtil.maskOf(offset);
            boolean restore;
            // The restore set adds one mask value that the first pass does not skip. The type here
            // is read raw, without the promotion to 5.
            if (layoutType > 3 || mask != 2305843009213693952L && mask != 1152921504606846976L && mask != 4611686018427387904L && mask != 3458764513820540928L && mask != 5764607523034234880L) {
                restore = false;
            } else {
                restore = true;
            }

            if (restore) {
                deferredList.remove(index);
                pendingList.add(item);
            } else if (layoutType > 3) {
                deferredList.remove(index);
                if (offset >= startOffset && offset < endOffset) {
                    pendingList.add(item);
                }
            }
        }
    }

    /**
     * 检查位于当前节点范围内的浮动对象,更新其层级,或将超出范围的对象移出列表
     *
     * @param model 文档模型
     * @param node 当前布局节点
     * @param items 待处理的浮动对象列表
     * @return 如果有浮动对象被移出或层级被更新返回true,否则返回false
     */
    public static boolean moveItemsBefore(DocumentModel model, LayoutNode node, List items) {
        // 获取迭代器
        Iterator iterator = items != null ? items.iterator() : null;
        // With a null list this returns false.
        if (iterator == null) {
            return false;
        }

        boolean movedFlag = false; // 标记是否有对象被移动

        // 获取当前节点在文档中的起始位置
        long startOffset = node.getStartOffset(model);
        // 获取当前节点所在行的偏移量
        long lineOffset = node.getLineOffset(model);

        AffineTransform transform = null; // 存储累积的变换矩阵
        LayoutNode rootNode = null; // 存储根节点

        // 如果当前节点是空元素,使用其结束位置作为判断依据
        long endOffset = lineOffset;
        if (node.isEmptyElement()) {
            endOffset = node.getEndOffset(model);
        }

        // 遍历所有浮动对象
        while (iterator.hasNext()) {
            ItemNode item = (ItemNode) iterator.next();
            LevelMargins margins = item.getLevelMargins();

            // 跳过没有边距信息的对象
            if (margins == null) {
                continue;
            }

            // 获取浮动对象的起始位置
            long itemOffset = item.getStartOffset(model);
            // A negative offset stops the scan and reports a change.
            if (itemOffset < 0) {
                movedFlag = true; // 标记对象已移动
                break;
            }

            // 只处理在当前节点范围内的浮动对象
            if (itemOffset < startOffset || itemOffset >= lineOffset) {
                continue;
            }

            // 获取布局类型
            byte layoutType = margins.getLayoutType();
            if (layoutType <= 3 && layoutType >= 0 && !(item instanceof FrameLayoutBox)) {
                // 处理表格中的浮动对象
                AttrStyleManager styleManager = (AttrStyleManager) model.getStyleManager();
                TextRun textRun = item instanceof TextFrame ? item.getModel() : model.getRunAt(itemOffset);

                // 不在表格中或文本为空且有属性时,将布局类型设置为 5
                if ((!TableHelper.hasTableAt(model, itemOffset) || textRun.getLength(model) == 0)
                        && styleManager.findIntArray(textRun.getAttrOps()) != null) {
                    layoutType = 5;
                }
            }

            // 如果对象在当前节点之后,需要处理它
            if (itemOffset >= endOffset) {
                iterator.remove();
                if (layoutType <= 3) {
                    movedFlag = true;
                    break;
                }
            } else {
                // 计算浮动对象应该在的层级
                if (transform == null || rootNode == null) {
                    rootNode = getStartNode(node, false);
                    transform = getAccumulatedTransform(node, rootNode, false);
                }

                // 获取对象应该在的层级,并更新标记
                int level = resolveItemLevel(node, startOffset, endOffset, transform, itemOffset, item, margins, layoutType);
                // Any nonzero level is written and reported, even if it is unchanged. Only an item
                // already at level 0 lets the scan continue. The first change ends the scan.
                if (level != item.getStyleByte() || level != 0) {
                    item.setStyleByte((byte) level);
                    movedFlag = true;
                    break;
                }
            }
        }

        return movedFlag;
    }

    public static LayoutNode getStartNode(LayoutNode node, boolean requireExpanded) {
        return findFirstNode(node, requireExpanded, true);
    }

    /**
     * Climbs from node to the nearest ancestor, or node itself, with index 8 or of type GroupNode
     * or Container2. Index 66 is never accepted. With includeAllTypes false, indices 29 and 30 are
     * also rejected. With requireExpanded, a GroupNode must be expanded.
     */
    public static LayoutNode findFirstNode(LayoutNode node, boolean requireExpanded, boolean includeAllTypes) {
        LayoutNode current = node;
        // An index 66 start node is replaced by its parent before the climb.
        if (node != null && node.getIndex() == 66) {
            current = node.getParent();
        }

        boolean typeAccepted = true;

        // The outer loop runs once; the inner loop does the climb.
        while(true) {
            while(true) {
                // This returns null only for a null start. If nothing matches, it returns the
                // topmost ancestor.
                if (current == null) {
                    break;
                }

                int index = current.getIndex();
                if (!includeAllTypes) {
                    typeAccepted = index != 29 && index != 30;
                }

                if (typeAccepted && index != 66) {
                    if (index == 8 || current instanceof GroupNode || current instanceof Container2) {
                        if (!(current instanceof GroupNode) || !requireExpanded || ((GroupNode) current).isExpanded()) {
                            break;
                        }
                    }
                }

                LayoutNode parent = current.getParent();
                if (parent == null) {
                    break;
                }

                current = parent;
            }

            return current;
        }
    }

    // 处理并布局浮动对象
    public static void layoutItems(DocumentModel model, LayoutNode layoutNode, LayoutNode layoutNode2, long startOffset, long endOffset, List itemList, boolean flag) {
        // No deferred list is passed on this path.
        layoutItemsInRange(model, layoutNode, layoutNode2, startOffset, endOffset, itemList, (List) null, flag);
    }

    // 处理并布局指定范围内的浮动对象
    public static void layoutItemsInRange(DocumentModel model, LayoutNode layoutNode, LayoutNode layoutNode2, long startOffset, long endOffset, List itemList, List deferredItems, boolean flag) {
        layoutObjects(model, layoutNode, layoutNode2, startOffset, endOffset, itemList, deferredItems, flag, false);
    }

}
