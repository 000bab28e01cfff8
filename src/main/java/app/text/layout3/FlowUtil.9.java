package app.text.layout3;

import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.GroupNode;
import app.geom.render.ItemNode;
import app.doc.model.layout.LayoutNode;
import app.geom.render.LevelMargins;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import app.text.run.ShapeStyle;
import app.layout.flow.TextFrame;
import app.border2.TableHelper;
import app.style2.AttrStyleManager;
import app.text.attr.ContentMsgUtils;
import app.textframe.TextFrameUtil;
import game.commonkit.DlgUtility;
import emo.interfaces.graphics.ISolidObject;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class FlowUtil {

	/**
	 * Hole-style quicksort partition. The pivot is a[offset], len is the inclusive index of the
	 * last element, and the pivot's final index is returned. With step 2 the array holds (x, y)
	 * pairs ordered by x only, so offset and len must both sit on an x slot. Any other step leaves
	 * the array as is and returns offset.
	 */
	private static int partition(int a[], int offset, int len, int step) {
		if (step == 1) {
			// n为一,即一个单值
			int it = a[offset];
			while (offset < len) {
				while (offset < len && a[len] >= it) {
					len--;
				}
				a[offset] = a[len];
				while (offset < len && a[offset] <= it) {
					offset++;
				}
				a[len] = a[offset];
			}
			a[offset] = it;
		} else if (step == 2) {
			// n为2,即一个点
			int x = a[offset];
			int y = a[offset + 1];
			while (offset < len) {
				while (offset < len && a[len] >= x) {
					len -= 2;
				}
				a[offset] = a[len];
				a[offset + 1] = a[len + 1];
				while (offset < len && a[offset] <= x) {
					offset += 2;
				}
				a[len] = a[offset];
				a[len + 1] = a[offset + 1];
			}
			a[offset] = x;
			a[offset + 1] = y;
		}
		return offset;
	}

	/**
	 * 测试布局项是否在帧内(conta是否足够大能放下布局项box) 1,不在帧内,避让该帧 0,在帧内,不避让该帧
	 */
	private static int isOutsideFrame(LayoutNode cur, long start, long end,
			AffineTransform sysLocal2draw, long textOfs, ItemNode item,
			LevelMargins cc, int reformWay) {
		// 对浮动对象是否在切割区域视为在换行处理,而不管浮动对象的在切割区域外位置
		if (textOfs >= 0 && (textOfs < start || textOfs >= end
				|| reformWay > 3)) {
			// A negative textOfs skips this test; an anchor outside [start, end) or a layout type
			// above 3 counts as inside, so the frame is not avoided.
			return 0;
		}

		// 布局包围盒;
		Rectangle2D.Float r1 = item.getBounds();
		// 布局项包围盒;
		float x1 = r1.x;
		float y1 = r1.y;
		float w1 = r1.width;
		float h1 = r1.height;

		// 包围盒加上留边;
		float bx_x = x1 - cc.getLevelLeft();
		float bx_w = w1 + (cc.getLevelLeft() + cc.getLevelRight());
		float bx_y = y1 - cc.getLevelUp();
		float bx_h = h1 + (cc.getLevelUp() + cc.getLevelDown());

		// 取容器转换,由设备坐标到系统坐标
		float cx = -cur.getOriginX();
		float cy = -cur.getOriginY();
		float cw = cur.getExtent((byte) 0);
		float ch = cur.getExtent((byte) 1);

		if (sysLocal2draw == null) {
			LayoutNode cont1 = findStartNode(cur, false);
			sysLocal2draw = getAccumulatedTransform(cur, cont1, false);

		}
		// Only the translation of the transform is used, and negative container positions are
		// clamped to 0.
		float tempX = cx + (float) sysLocal2draw.getTranslateX();
		if (tempX < 0) {
			tempX = 0;
		}
		float tempY = cy + (float) sysLocal2draw.getTranslateY();
		if (tempY < 0) {
			tempY = 0;
		}

		// 0 only when the box grown by all four margins lies fully inside the container, edges
		// included.
		boolean b = tempX <= bx_x
				&& (bx_x + bx_w <= tempX + cw)
				&& (tempY <= bx_y) && (bx_y + bx_h <= tempY + ch);

		return b ? 0 : 1;
	}

	/**
	 * 移除空项以及文本偏移在[start, end)内的布局项；
	 */
    @SuppressWarnings("unchecked")
    static void removeInRange(DocumentModel doc, long start, long end,
            List filterItems) {
        // Removal goes through the iterator, so filterItems must support it; the range is
        // half-open, so an item at end stays.
        for (Iterator it = filterItems.iterator(); it.hasNext();) {
            ItemNode item = (ItemNode) it.next();
            if (item == null) {
                it.remove();
            } else {
                long iotTemp = item.getTextOffset(doc);
                if (iotTemp >= start && iotTemp < end) {
                    it.remove();
                }
            }
        }

    }

	/**
	 * 取得和绝对位置对齐时在设备坐标上的新位置;
	 * 
	 * @param se
	 *            编辑器;
	 * @param node
	 *            布局项;
	 * @param cc
	 *            该布局项当前角色的有关属性;
	 * @param to
	 *            待取位置的文档偏移字符头;
	 * @return 新位置；
	 */
    public final static Point2D getAlignedPosition(TextEditor se,
            LayoutNode node, LevelMargins cc, long to) {
        // A quarter logic unit, subtracted from the line position on the axis that is not aligned
        // to a target.
        float h = 0.25f * DlgUtility.LOGIC_UNIT;

        Point2D.Float ret = new Point2D.Float();

        LayoutNode lineBx = null, topBx = null;

        float np = 0, nq = 0;
        LayoutNode n = null, q = null;

        LayoutNode cur = se.getView().getRootNode().getOwner();
        if (node != null && cur == node.getParent() && cur instanceof Container2) {
            lineBx = ((Container2) cur).getLineByOffset(to, false);
        } else if (node instanceof Container2 || node instanceof GroupNode) {
            lineBx = node.findChildByOffset(to);
        }

        // lineBx 是文本行或单元格,topBx是它的最顶的祖先(不包括根);
        topBx = node;
        // Descends to the text line (type 3) holding offset to, keeping the last node passed as
        // topBx.
        while (lineBx != null && lineBx.getType() != 3
                && lineBx.getOwner() != null) {
            // lineBx还没有到文本行,表示它是列表或表格；
            if (lineBx instanceof Container2
                    && (!(lineBx instanceof GroupNode) || ((GroupNode) lineBx)
                            .isExpandable())) {
                topBx = lineBx;
                lineBx = ((Container2) lineBx).getLineByOffset(to, false);
            } else {
                topBx = lineBx;
                lineBx = lineBx.getChildByOffset(to, false);
            }
        }
        // With no line at offset to, the point (0, 0) is returned.
        if (lineBx == null) {
            return ret;
        }

        int flag = getAlignFlags(topBx);
        if ((flag & 4) == 0) {
            // A positive new-style type or target overrides the older value.
            int xRel_t = cc.getHorAlignNewType() > 0 ? cc.getHorAlignNewType()
                    : cc.getHorAlignType();
            int yRel_t = cc.getNewHorAlignTo() > 0 ? (int) cc.getNewHorAlignTo()
                    : (int) cc.getHorAlignTo();
            int xRel = resolveAlignType(flag, 0, xRel_t >= 0, yRel_t,
                    cc.getLayoutType(), to, topBx, null);
            // Offsets are summed up to and including lineBx; the final loop then adds only
            // lineBx's ancestors.
            if (xRel == 0) {
                n = resolveAlignTarget(topBx, lineBx, 0, 0, flag, 0, to, null,
                        cc, null);
                nq = n.getPosition((byte) 1);
                np = n.getPosition((byte) 0);
                q = n.getParent();
                while (q != null) {
                    nq += q.getY();
                    np += q.getX();
                    if (q == lineBx) {
                        break;
                    }
                    q = q.getParent();
                }
            } else {
            	int yRel_t1 = cc.getVerAlignNewType() > 0 ? cc.getVerAlignNewType()
            				: cc.getVerAlignType();
            	int yRel_t2 = cc.getNewVerAlignTo() > 0 ? (int) cc.getNewVerAlignTo()
            			: (int) cc.getVerAlignTo();
            	
                int yRel = resolveAlignType(flag, 1, yRel_t1 >= 0, yRel_t2,
                					cc.getLayoutType(), to, topBx, null);
                if (yRel == 1 || yRel == 0) {
                    n = resolveAlignTarget(topBx, null, 0, 0, flag, 1, to, null,
                            cc, null);
                    nq = n.getPosition((byte) 1);
                    q = n.getParent();
                    while (q != null) {
                        nq += q.getY();
                        if (q == lineBx) {
                            break;
                        }
                        q = q.getParent();
                    }
                } else {
                    nq = lineBx.getPosition((byte) 1);
                    // 特别处理: 浮动相对于页边距的对齐;
                    ISolidObject[] objs = se.getSelectionManager().getSelectedObjects();
                    if (objs != null && objs.length == 1) {
                        byte layoutType = objs[0].getLayoutType();
                        byte vat = objs[0].getVerAlignTo();
                        if (layoutType == 3
                                && vat == 2) {
                            nq += lineBx.getOwner().getOriginX();
                        }
                    }
                }
                np = lineBx.getPosition((byte) 0) - h;
            }
        } // 自身环绕处理;

        else {
            int yRel_t1 = cc.getVerAlignNewType() > 0 ? cc.getVerAlignNewType()
                    : cc.getVerAlignType();
            int yRel_t2 = cc.getNewVerAlignTo() > 0 ? (int) cc.getNewVerAlignTo()
                    : (int) cc.getVerAlignTo();
            int yRel = resolveAlignType(flag, 1, yRel_t1 >= 0, yRel_t2,
                    cc.getLayoutType(), 0L, null, null);
            if (yRel == 0) {
                n = resolveAlignTarget(topBx, lineBx, 0, 0, flag, 1, to, null,
                        cc, null);
                np = n.getPosition((byte) 0);
                nq = n.getPosition((byte) 1);
                q = n.getParent();
                while (q != null) {
                    nq += q.getY();
                    np += q.getX();
                    if (q == lineBx) {
                        break;
                    }
                    q = q.getParent();
                }
            } else {
                int xRel_t = cc.getHorAlignNewType() > 0 ? cc.getHorAlignNewType()
                        : cc.getHorAlignType();
                int yRel_t = cc.getNewHorAlignTo() > 0 ? (int) cc.getNewHorAlignTo()
                        : (int) cc.getHorAlignTo();
                int xRel = resolveAlignType(flag, 0, xRel_t >= 0, yRel_t,
                        cc.getLayoutType(), 0L, null, null);
                if (xRel == 1 || xRel == 0) {
                    n = resolveAlignTarget(topBx, lineBx, 0, 0, flag, 0, to,
                            null, cc, null);
                    np = n.getPosition((byte) 0);
                    q = n.getParent();
                    while (q != null) {
                        np += q.getX();
                        if (q == lineBx) {
                            break;
                        }
                        q = q.getParent();
                    }
                } else {
                    np = lineBx.getPosition((byte) 0);
                    HeadFooter hf = (HeadFooter) lineBx.getOwner();
                    if (lineBx.getPlacement() == 1) {
                        np += lineBx.getExtent((byte) 0);
                    } else if (hf != null && lineBx.getPlacement() == 0
                            && hf.getPlacement() == 2) {
                        np += hf.getExtent((byte) 0);
                    }
                }
                nq = lineBx.getPosition((byte) 1) - h;
            }
        }

        // The final climb is bounded by node, not by the container found above, and also stops at
        // the first ancestor of node's type.
        if (topBx != node) {
            topBx = node;
        }
        if (lineBx == null)
            return ret;

        for (n = lineBx.getParent(); n != null; n = n.getParent()) {

            if (n == topBx || n.getType() == topBx.getType()) {
                break;
            }
            nq += n.getY();
            np += n.getX();
        }

        ret.setLocation(np, nq);
        return ret;
    }

	/**
	 * @param item
	 *            布局项;
	 * @param start
	 *            文本起始偏移;
	 * @param end
	 *            文本结束偏移;
	 * @param x1
	 *            新包围盒的X坐标;
	 * @param y1
	 *            新包围盒的Y坐标;
	 * @param w1
	 *            新包围盒的宽度;
	 * @param h1
	 *            新包围盒的高度;
	 * @param isMerge
	 *            高度为默认值时是否仍向上扩展;
	 * @param verAlign
	 *            为true时直接返回新包围盒;
	 * @return 新包围盒;
	 */
    public static Rectangle2D.Float computeBounds(ItemNode item, long start,
            long end, float x1, float y1, float w1, float h1,
            boolean isMerge, boolean verAlign) {
        Rectangle2D.Float ret = new Rectangle2D.Float();

        ret.x = x1;
        ret.y = y1;
        ret.width = w1;
        ret.height = h1;

        // With verAlign the given box comes back without margins or alignment applied.
        if (verAlign) {
            return ret;
        }

        // 布局项留边;
        LevelMargins cc = item.getMargins();
        if (cc.getCoordinateState() == 0) {
            // 页面的相对X值;
            float destx = cc.getPageX();
            // 页面的相对Y值;
            float desty = cc.getPageY();

            // Subtracting each ancestor up to, but not including, the start node gives the page
            // position inside the item's parent.
            LayoutNode cur = item.getParent();
            LayoutNode content = findStartNode(cur, true);
            while (cur != null && cur != content) {
                destx -= cur.getX();
                desty -= cur.getY();
                cur = cur.getParent();
            }

            byte verAlignTo = cc.getVerAlignTo();
            // For vertical targets 0 and 1 the height is kept. When the box lies below desty and
            // the 25-point compare holds, it grows up to desty only with isMerge. Otherwise ret.y
            // - desty is added, which shrinks the height when the box starts above desty.
            if (verAlignTo != 0 && verAlignTo != 1) {
                if (ret.y > desty
                        && ContainerUtils.compareValue(h1,
                                DlgUtility.POINT_TO_PIXEL * 25.0F, 2)) {
                    if (isMerge) {
                        ret.height += ret.y - desty;
                    }
                } else {
                    ret.height += ret.y - desty;
                }
            }

        } else {
            Object tr1 = null;
            long index = start;
            // The clamp applies only to the anchor lookup and alignment index; start itself is
            // passed on unchanged.
            if (index < 0) {
                index = 0;
            }
            long selInfo = ContentMsgUtils.getAnchorType(index);

            LayoutNode cont = findStartNode(item, false);
            // For these two anchor types no alignment flags are looked up and 0 is used.
            int flags = (selInfo != 2305843009213693952L && selInfo != 1152921504606846976L)
                    ? getAlignFlags(cont) : 0;
            DocumentModel doc = item.getDocument();
            int n = doc.getAttributeManager().getDocumentType((CellRef) doc);

            Bounds r = new Bounds();
            // Both calls fill the same Bounds r; only r.offsetX is applied to the x target and
            // only r.offsetY to the y target.
            LayoutNode xrel = resolveAlignTarget(cont, item, start, end, flags, 0,
                    index, item, cc, r);
            LayoutNode yrel = resolveAlignTarget(cont, item, start, end, flags, 1,
                    index, item, cc, r);

            Point2D.Double q = new Point2D.Double();

            AffineTransform itemXZ = getAccumulatedTransform(xrel, cont, false);
            itemXZ.translate(r.offsetX, 0);
            q.x = itemXZ.getTranslateX();

            AffineTransform itemYZ = getAccumulatedTransform(yrel, cont, false);
            itemYZ.translate(0, r.offsetY);
            q.y = itemYZ.getTranslateY();

            Rectangle2D.Float r2 = item.getBounds();

            float bx = item.getBaseX(true);
            float by = item.getBaseY(true);

            // 包围盒从基准点累加;
            ret.x = bx;
            ret.y = by;

            byte xRelType = cc.getHorAlignType();
            byte yRelType = cc.getVerAlignType();

            // 包围盒中间点位置;
            q.x = computeAlignedPosition(cont, xrel, flags, 0, xRelType, item,
                    r, bx, (float) q.x);
            q.y = computeAlignedPosition(cont, yrel, flags, 1, yRelType, item,
                    r, by, (float) q.y);

            Point2D ip = item.getRelativeOffset();
            if (ip != null) {
                ret.x += ip.getX();
                ret.y += ip.getY();
            }

            // 包围盒位置是包围中点加上新的居中差;
            if (xRelType >= 0)
            {
                // ret.x already holds bx plus any relative offset; the aligned point and the shift
                // bx - r2.x are added. For negative types the aligned point is used instead, and a
                // relative offset cancels out.
                ret.x += (float) q.getX() + bx - r2.x;
            } else if (ip == null) {
                ret.x += (float) q.x;
            } else {
                ret.x += (float) (q.x - ip.getX());
            }

            // 包围盒位置是包围中点加上新的居中差;
            if (item.isLineAnchored()) {
                AffineTransform detM = getAccumulatedTransform(item, cont, false);
                // ret.y already holds by plus any relative offset, so this leaves ret.y equal to
                // the item's accumulated translate Y toward cont.
                ret.y += (float) (detM.getTranslateY() - ((ip != null) ? ip.getY() : 0)
                        - by);
            } else {
                if (yRelType >= 0)
                {
                    ret.y += (float) q.getY() + by - r2.y;
                } else if (ip == null) {
                    ret.y += (float) q.y;
                } else {
                    ret.y += (float) (q.y - ip.getY());
                }
            }

            byte verAlignTo = cc.getVerAlignTo();
            float offsetx = 0, offsety = 0;

            LayoutNode layout = item.getParent();
            while (layout != null && layout != cont) {
                offsety += layout.getY();
                offsetx += layout.getX();
                layout = layout.getParent();
            }
            if (verAlignTo != 0 && verAlignTo != 1) // 文本浮动
            {
                float orgH = ret.height;

                // The top moves up to the aligned position while the bottom stays at y1 + h1. With
                // y1 = 100, h1 = 20, ret.y = 80 and offsety = 10, the final box has y 70 and
                // height 20 + 100 - 80 + 10 = 50, so it still ends at 120.
                ret.height = (float) (ret.height + (y1 - ret.y + offsety));

                if (yrel.getLinkedNode() != null && yrel.getType() == 4
                        && yrel.getLinkedNode().getType() == 4
                        && ((TextFrame) yrel.getLinkedNode()).isAutoGrow()) {
                    ret.height = h1 - yrel.getLinkedNode().getHeight()
                            - yrel.getLinkedNode().getY() + ret.y - offsety - by;
                }
            } else
            {
				ret.height = h1;
				layout = item.getLinkedNode();
				// Document type 11 keeps h1 even for an auto-growing linked frame.
				if (n != 11 && layout != null
						&& item.getType() == 4) {
					if ((layout.getType() == 4)
							&& ((TextFrame) layout).isAutoGrow()) {
						ret.height = h1 - layout.getHeight()
								- layout.getY();
					}
				}
            }
            // Converts the box from cont coordinates to those of the item's parent, using the
            // ancestor sums built above.
            ret.x -= offsetx;
            ret.y -= offsety;
        }// 流程结束，返回包围盒;

        return ret;
    }

    /**
     * Makes the bounds relative to lineBx by subtracting each ancestor below it; if lineBx is not
     * an ancestor, all are subtracted.
     */
    public static void updatePosition(LayoutNode lineBx, ItemNode item) {
        // 取得累计偏移量(在设备上)并设置新包围盒;
        Rectangle2D.Float r1 = item.getBounds();
        float x = r1.x;
        float y = r1.y;
        LayoutNode m = item.getParent();
        while (m != null) {
            if (m == lineBx) {
                break;
            }
            x -= m.getX();
            y -= m.getY();
            m = m.getParent();
        }
        // setLocation is skipped when both coordinates truncate to the same ints.
        if ((int) item.getX() != (int) x || (int) item.getY() != (int) y) {
            item.setLocation(x, y);
        }
    }

    /**
     * Returns lst itself while every item belongs to bx: same parent, same parent type, or a frame
     * whose parent is bx's previous or next link. At the first item that does not, the earlier
     * items are copied into a new LinkedList and only matching items are added after that. Items
     * with no parent stay if they come before the copy and are dropped after it.
     */
    protected static List filterSiblings(List lst, Anchor bx) {
        List nlst = lst;

        for (int i = 0, n = lst.size(); i < n; i++) { // 以上层节点为界,进行分组;
            ItemNode rx = (ItemNode) lst.get(i);
            LayoutNode rx_cc = rx.getParent();

            if (rx_cc == null) {
                continue;
            }

            if (rx_cc == bx || rx_cc.getType() == bx.getType()) {
                if (nlst != lst) {
                    nlst.add(rx);
                }
            } else if ((rx instanceof TextFrame || rx instanceof FrameLayoutBox)
                    && (rx_cc == bx.getPrevLink() || rx_cc == bx
                            .getNextLink())) {
                if (nlst != lst) {
                    nlst.add(rx);
                }
            } else if (nlst == lst) {
                if (i > 0) {
                    nlst = new LinkedList(lst.subList(0, i));
                } else {
                    nlst = new LinkedList();
                }
            }
        }
        return nlst;
    }

	/**
	 * 修改图形包围盒,线条超出一半的缩小包围盒;
	 */
    public static LinkedBounds shiftList(LinkedBounds start, ShapeStyle shape) {
        // start must not be null. The list is reversed in place, so the old tail is returned and
        // start ends as the tail. For a single node it moves up by lineWidth - miterLimit and its
        // height is unchanged.
        LinkedBounds p = null;

        // 上一线条矩形空白处处理;
        start.y -= (shape.lineWidth - shape.miterLimit);
        start.height += (shape.lineWidth - shape.miterLimit);

        LinkedBounds tmp = start.next;

        // 倒序排列;
        while (start != null) {
            start.next = p;
            p = start;
            start = tmp;
            if (tmp != null) {
                tmp = tmp.next;
            }
        }

        // 下线条矩形底部矩形空白处处理;
        p.height -= (shape.lineWidth - shape.miterLimit);

        return p;
    }

    public static long minYOf(DocumentModel doc, List filterItems) {
        long mnY = 0;
        for (Iterator it = filterItems.iterator(); it.hasNext();) {
            ItemNode item = (ItemNode) it.next();
            // Offsets of 0 or below count as nothing seen yet, so the next offset replaces them
            // and the result depends on order. For offsets 5, -1, 3 the value goes 5, then -1,
            // then 3, and 3 is returned. An empty list or a final negative value gives 0.
            mnY = (mnY <= 0) ? item.getTextOffset(doc) : Math
                    .min(mnY, item.getTextOffset(doc));
        }
        return (mnY >= 0) ? mnY : 0;
    }

    /**
     * minTime and cacheStamp hold the smallest and largest values seen; reset returns them to an
     * empty range.
     */
    private static volatile long minTime = Long.MAX_VALUE;

    private static volatile long cacheStamp = 0;

    private static volatile List pendingItems = new Vector();

    private static volatile List deferredItems = new Vector();

    public static void reset() {
        minTime = Long.MAX_VALUE;
        cacheStamp = 0;
    }

    public static long getMinTime() {
        return minTime;
    }

    public static long getMaxTime() {
        return cacheStamp;
    }

    private static void updateTimeRange(DocumentModel doc, LayoutNode lx, long dm) {
        if (lx != null) {
            Container2 lxc = lx.getContainer();
            // Only containers of type 10 widen the range.
            if (lxc != null && lxc.getType() == 10) {
                minTime = Math.min(minTime, dm);
                cacheStamp = Math.max(cacheStamp, dm);
            }
        }
    }

    /**
     * 
     * 查找布局参考线
     */
    public static synchronized float findGuideOffset(DocumentModel doc,
            LayoutNode lx, long textOfs, float lw, float sw, List filterItems) {
        LayoutNode baseBx = lx.getParent();
        ItemNode crossItem = null;
        ItemNode nextItem = null;

        float h = 0;
        long itot0 = -1;

        // lx must have a parent; only a parent of type 5 is handled, anything else gives 0.
        if (baseBx.getType() != 5) {
            return 0;
        }

        // deferredItems is shared static scratch, which is why this method is synchronized; it is
        // cleared before and after use.
        deferredItems.clear();

        for (int i = 0, n = filterItems.size(); i < n; i++) {
            ItemNode item = (ItemNode) filterItems.get(i);

            if (item == null) {
                continue;
            }

            LevelMargins cc = item.getMargins();
            if (cc == null) {
                continue;
            }

            // 取布局项属性的字符偏移;
            long iot = item.getTextOffset(doc);

            byte reformWay = cc.getLayoutType();

            // Types 0 to 3, other than frame boxes, are checked here; a promoted paragraph gets
            // type 5 and is not kept below.
            if (!(reformWay > 3 || reformWay < 0 || item instanceof FrameLayoutBox)) {
                AttrStyleManager  tp = (AttrStyleManager) doc.getAttributeManager();
                // 取布局项的文本属性;
                TextRun para;
                if (item instanceof TextFrame) {
                    para = item.getParagraph();
                } else {
                    para = doc.getParagraph(iot);
                }

                // 表格放在普通排版里,只有在处理第一行时才进行处理
                if (!(TableHelper.isInTable(doc, iot)
                        && para.getRowIndex(doc) != 0)) {
                    if (tp.getStyle(para.getStyleId()) != null) {
                        // 创建边框的段落不能升格为浮动;
                        if (!TextFrameUtil.hasBorder(doc, para)) {
                            reformWay = 5;
                        }
                    }
                }
            }

            // Types 3 and above, including promoted items, are left out.
            if (reformWay < 3) {
                deferredItems.add(item);
            }
        }

        // 向上找实体
        crossItem = null;
        itot0 = -1;
        long itot1 = -1;
        for (int i = 0, n = deferredItems.size(); i < n; i++) {
            ItemNode item = (ItemNode) deferredItems.get(i);
            // 布局项行属性;
            LevelMargins cc = item.getMargins();
            // 取布局项的文本偏移;
            long iot = item.getTextOffset(doc);
            // 全局坐标的跨行或者根据页面浮动的不造成影响
            if (iot >= 0 && cc.getCoordinateState() == 1) {
                continue;
            }
            Rectangle2D.Float r1 = item.getBounds();
            // crossH is how far the item's bottom reaches below the baseline baseBx.getY() + lw.
            // Only 0 < crossH < sw counts; the lowest bottom wins, and on a tie the first item is
            // kept.
            float crossH = (r1.y + r1.height)
                    - (baseBx.getY() + lw);
            if (crossH > 0 && crossH < sw) {
                if (crossItem == null) {
                    itot0 = iot;
                    h = crossH;
                    crossItem = item;
                } else {
                    Rectangle2D.Float rm0 = crossItem.getBounds();
                    // 取最远处的;
                	if (rm0.y + rm0.height < r1.y + r1.height) {
                    	itot0 = iot;
                        h = crossH;
                        crossItem = item;
                    }
                }
            }
        }

        int n = deferredItems.size();
        for (int i = 0; i < n; i++) {
            ItemNode item = (ItemNode) deferredItems.get(i);
            // 布局项行属性;
            LevelMargins cc = item.getMargins();
            // 取布局项的文本偏移;
            long iot = item.getTextOffset(doc);
            // 全局坐标的跨行或者根据页面浮动的不造成影响
            if (iot >= 0 && cc.getCoordinateState() == 1) {
                continue;
            }

            Rectangle2D.Float r1 = item.getBounds();

            // Here crossH measures the item's top against the same baseline. The first item after
            // crossItem in text order that starts more than 1 below it and within sw is taken, if
            // it lies left of crossItem or, when not at textOfs, meets crossItem's bottom within 1
            // or reaches further right.
            float crossH = r1.y - (baseBx.getY() + lw);

            if (crossItem != null) {
                Rectangle2D.Float r0 = crossItem.getBounds();

                if (crossH > 1 && crossH < sw && (item != crossItem) && (iot > itot0)
                        && (r0.x > r1.x || iot != textOfs
                                && (r0.y + r0.height + 1f >= r1.y || r0.x
                                        + r0.width < r1.x + r1.width))) {
                    nextItem = item;
                    break;
                }
            }
        }
        deferredItems.clear();
        if (crossItem == null || nextItem == null)
            return 0;

        // The offset is dropped when less than a fifth of sw would remain, or when crossItem
        // reaches down to nextItem. With sw = 50, h = 45 leaves 5 < 10 and gives 0, while h = 30
        // leaves 20 and 30 is returned.
        if ((sw - h) < sw / 5f || crossItem.getY() + crossItem.getHeight() >= nextItem.getY()) {
            h = 0;
        }
        return h;
    }
}
