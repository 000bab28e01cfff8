package app.text.layout3;

import app.border2.CursorFinder;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.layout.flow.TextFrame;
import app.layout.format.FrameFormat;
import app.layout.pagestate.TextFlow;
import app.layout.pagestate.TextFlowEditor;
import app.style2.AttrStyleManager;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import game.commonkit.DlgUtility;
import java.util.Vector;

public class LayoutBase implements LayoutDispatcher {

    protected AttrStyleManager context2;
    protected CharStyle context3;

    protected ParaStyle frame;
    protected ParaStyle anchor;
    protected DocumentModel model;
    protected TextRun baseRun;
    protected Vector floats;

    protected RevisionContainer cursor;
    LineQueue cursor2;

    protected TextRun[] pendingItems;
    protected int pendingIndex;

    private float measureLineEnd(LayoutBox line, LayoutBox last,
                                 boolean flag, float start, float[] aSpacing) {
        int pos = flag ? 0 : 1;

        /** 临时宽度 */
        float temp1 = line.allChildrenSize((byte) pos)
                + line.getLeadingSize()
                + line.getTrailingSize();

        /** 从第一个元素到最后一个有效元素的宽度之和 */
        float temp2 = 0;

        /** 重算行宽 */
        LayoutNode elem = last.getFirstChild();
        float temp3 = 0;
        while (elem != null) {
            if (!((LayoutElement) elem).hasBorderFlag() && (elem.getNext() != null || ((LayoutElement) elem).getMarkType() == 0))
                temp2 += elem.getSpacingBefore((byte) pos);
            elem = elem.getNext();
        }
        if (temp2 == 0)
            temp2 = last.childrenSizeOf((byte) pos);

        float temp4 = last.getLeadingSize();
        float temp6 = temp2 + temp4 + last.getTrailingSize();

        if (((int) temp1) < ((int) temp6)) {
            /** 是否超宽 */
            boolean flag1 = false;

            float space = 0;

            short align;

            align = line.getAlignment();

            if (temp2 > temp1) {
                elem = last.getLastChild();
                if (elem != null && elem.getIndex() == 3
                        && ((LayoutElement) elem).getMarkType() != 0) {
                    elem = elem.getPrev();
                }
            } else {
                elem = temp2 + temp4 > temp1 ? last.getLeadingItems() : last.getTrailingItems();
                while (elem != null) {
                    if (elem.getNext() == null) {
                        space = elem.getSpacingAfter((byte) pos);
                        elem = elem.getLastChild();
                        break;
                    }
                    elem = elem.getNext();
                }
            }
            if (elem != null) {
                space += elem.getSpacingAfter((byte) pos);
                elem = elem.getLastChild();
            }

            if (elem != null) {
                boolean flag2 = (elem.getIndex() == 28);
                if (align == 2) {
                    if (space + elem.getSpacingAfter((byte) 1) + (flag2 ? elem.getSpacingBefore((byte) 1) / 2 : 0) >= temp1)
                        flag1 = true;
                } else if (align == 1) {
                    if (temp6 - elem.getSpacingBefore((byte) pos) >= temp1)
                        flag1 = true;
                } else if (align == 0) {
                    if (space + elem.getSpacingAfter((byte) 0) >= temp1)
                        flag1 = true;
                }
            } else {
                start = Math.max(start, temp6);
            }

            if (flag1) {
                int count = aSpacing.length;
                float total = 0;
                for (int i = 0; i < count; i++) {
                    total += aSpacing[i] / aSpacing[0];
                }
                float a = (temp6 - temp1) * aSpacing[count - 1] / aSpacing[0] / total;
                float b = a;
                start += a;

                elem = last.getFirstChild();
                if (elem == null) {
                    elem = last.getLeadingItems();
                    if (elem == null) {
                        elem = last.getTrailingItems();
                    }
                    if (elem != null) elem = elem.getFirstChild();
                }
                float temp7 = temp1;
                float temp8 = temp6;
                avoidSpaceOver:
                while (elem != null) {
                    if (elem.getIndex() == 24 || elem.getIndex() == 25) {
                        if (temp7 >= temp8) {
                            start = Math.max(start, temp7);
                            break;
                        }
                        if (temp7 < temp8 && temp8 - temp7 < ((FlowItem) elem).getExtent(1)) {
                            start = Math.max(start, temp8);
                            break;
                        }
                        temp7 += ((FlowItem) elem).getExtent(1);
                        temp8 -= ((FlowItem) elem).getExtent(1);
                    } else {
                        for (LayoutNode abc = elem.getFirstChild(); abc != null; abc = abc.getNext()) {
                            if (temp7 >= temp8 || temp7 >= start - 1) {
                                start = Math.max(start, temp7);
                                break avoidSpaceOver;
                            }
                            if (temp7 < temp8 && abc != null && (temp8 - temp7 < abc.getSpacingBefore((byte) pos))) {
                                start = Math.max(start, temp8);
                                break avoidSpaceOver;
                            }
                            temp7 += abc.getSpacingBefore((byte) pos);
                            temp8 -= abc.getSpacingBefore((byte) pos);
                        }
                    }
                    elem = elem.getNext();
                }
            }
        }
        return start + 1;
    }

    /**
     * 计算多栏布局栏
     *
     * @param node     指定节点
     * @param box      当前块容器
     * @param node2    指定块容器
     * @param col      本栏的位置
     * @param flag     方向标志
     * @param end      末端的位置
     * @param weight   各个栏的宽度
     * @param colWidth 各栏之间的间距
     * @return 计算多栏布局栏
     */
    private float computeColumnExtent(LayoutNode node, LayoutBox box,
                                      LayoutBox node2, int col,
                                      boolean flag, float end, float[] weight,
                                      float[] colWidth) {
        if (weight == null || weight.length < 1) {
            return end;
        }

        long run = -1;
        if (node2.getAttributes() != null) {
            run = node2.endOffset(model);
        }

        int pos = flag ? 0 : 1;
        float temp;
        if (box == node2) {
            LayoutNode n3 = box.getFirstChild();
            if (n3 != null && n3.getNext() == null) {
                float temp2 = n3.getSpacingBefore((byte) pos);
                n3 = n3.getFirstChild();
                if (n3 == null || n3.getNext() == null) return temp2;
            }
        }
        float temp2 = 0;
        temp = 0;

        int colMin = weight.length;
        float[] weight2 = new float[colMin];
        for (int i = 0; i < colMin; i++) {
            weight2[i] = weight[i] / weight[0];
            temp += weight2[i];
        }
        short flag1 = node.getAlignment();
        short align = box.getAlignment();

        boolean flag2 = floats.size() > 0;

        LayoutNode n3 = node2.getFirstChild();
        while (n3 != null) {
            if (!((LayoutElement) n3).hasBorderFlag()
                    && (n3.getNext() != null || ((LayoutElement) n3).getMarkType() == 0))
                temp2 += n3.getSpacingBefore((byte) pos);
            n3 = n3.getNext();
        }
        float temp5 = temp2;
        float padding = node2.getLeadingSize() + node2.getTrailingSize();
        float end2 = (temp2 + padding) * weight2[col];
        col--;
        if (flag2 && padding == 0) {
            float x, y, width, height;
            if (flag1 != 0 && flag1 != 1) {
                x = node2.getX() + (align == 0 ? temp5 : 0);
                y = node2.getY();
                width = end - temp5;
                height = node2.getHeight();
            } else {
                x = node2.getX();
                y = node2.getY() + temp5;
                width = node2.getWidth();
                height = end - temp5;
            }
            LinkedBounds f = FlowUtil.findNearestBounds(x, y, width, height, floats, run, model);
            while (f != null) {
                if (flag1 != 0 && flag1 != 1) {
                    f.width = f.width / weight[0];
                } else {
                    f.height = f.height / weight[0];
                }
                end2 += f.width * f.height;
                f = f.next;
            }
        }

        LayoutBox n4 = (LayoutBox) box.getNext();
        for (int i = 0; i <= col && n4 != null; i++, n4 = (LayoutBox) n4.getNext()) {
            end2 += n4.allChildrenSize((byte) pos) * weight2[i];
        }

        if (flag2 && col + 2 < colMin) {
            float x, y, width, height;
            x = node2.getX();
            y = node2.getY();
            if (flag1 == 0) {
                height = end2 / (float) temp;
                x += node2.getWidth();
                for (int i = col + 2; i < colMin; i++) {
                    width = weight[i];
                    x += colWidth[i - 1];
                    LinkedBounds f = FlowUtil.findNearestBounds(x, y, width, height, floats, run, model);
                    x += width;
                    while (f != null) {
                        f.height = f.height / weight[0];
                        end2 += f.width * f.height;
                        f = f.next;
                    }
                }
            } else if (flag1 == 1) {
                height = end2 / (float) temp;
                for (int i = col + 2; i < colMin; i++) {
                    width = weight[i];
                    x -= colWidth[i - 1] + width;
                    LinkedBounds f = FlowUtil.findNearestBounds(x, y, width, height, floats, run, model);
                    while (f != null) {
                        f.height = f.height / weight[0];
                        end2 += f.width * f.height;
                        f = f.next;
                    }
                }
            } else if (flag1 == 2) {
                width = end2 / (float) temp;
                y += node2.getHeight();
                for (int i = col + 2; i < colMin; i++) {
                    height = weight[i];
                    y += colWidth[i - 1];
                    LinkedBounds f = FlowUtil.findNearestBounds(x, y, width, height, floats, run, model);
                    y += height;
                    while (f != null) {
                        f.width = f.width / weight[0];
                        end2 += f.width * f.height;
                        f = f.next;
                    }
                }
            } else if (flag1 == 3) {
                width = end2 / (float) temp;
                for (int i = col + 2; i < colMin; i++) {
                    height = weight[i];
                    y -= colWidth[i - 1] + height;
                    LinkedBounds f = FlowUtil.findNearestBounds(x, y, width, height, floats, run, model);
                    while (f != null) {
                        f.width = f.width / weight[0];
                        end2 += f.width * f.height;
                        f = f.next;
                    }
                }
            }
        }
        end2 = node2.getLastChild() != null && node2.getLastChild().getY4() > 0
                ? (end2 - node2.getLastChild().getY4()) / temp : end2 / temp;

        LayoutNode item = box.getFirstChild();
        float temp4 = 0;
        boolean flag3 = false;
        while (item != null) {
            temp4 += item.getSpacingBefore((byte) pos);
            if (!(temp4 - end2 >= -0.5)) {
                item = item.getNext();
                continue;
            }
            TextRun format = item.getAttributes();
            if (item.getIndex() != 4 && context2.isNoBreak(format)) {
                item = item.getNext();
                if (!flag3) flag3 = true;
                continue;
            }
            if (!context2.isForcedBreak(format)) {
                boolean flag4 = item.getIndex() == 3 && context2.isFloatingRun(item.getAttributes());
                if (flag4) {
                    int col2 = item.getOrder();
                    if (flag4 && col2 > 1 && col2 <= 3) {
                        if (cursor != null) {
                            LayoutDispatcher parser = cursor.getDispatcher();
                            if (parser != null && col + 2 < weight.length) {
                                parser.setPreparing(true);
                                parser.layoutAt(item.getSpacingAfter((byte) 0), item.getSpacingAfter((byte) 1),
                                        pos == 0 ? weight[col + 2] : Float.MAX_VALUE,
                                        pos == 1 ? weight[col + 2] : Float.MAX_VALUE,
                                        0, 0, item);
                                parser.setPreparing(false);
                            }
                        }
                        if (item == box.getFirstChild()) end2 = temp4;
                        break;
                    }
                }
                temp2 = temp4 - (pos == 1 ? item.getHeight() : item.getWidth());
                n3 = item.getFirstChild();

                int index = item.getIndex();
                boolean flag6 = index == 4;
                if (n3 == null && (index == 24 || index == 25)) {
                    end2 = temp2 + ((FlowItem) item).getExtent(end2 - temp2);
                }
                while (n3 != null) {
                    float size = n3.getSpacingBefore((byte) pos);
                    if (flag4) {
                        n3 = n3.getNext();
                        if (n3 == null) {
                            end2 = temp2 + size;
                            break;
                        }
                        size += n3.getSpacingBefore((byte) pos);
                    }
                    temp2 += size;
                    if (temp2 - end2 >= -0.5) {
                        if (flag3) {
                            end2 = temp2;
                            break;
                        }

                        if (n3 == item.getFirstChild() && item.getPrev() != null) {
                            TextRun prevFormat = item.getPrev().getAttributes();
                            flag4 = prevFormat != null ? context2.isNoBreak(prevFormat) : false;
                            if (flag4) {
                                end2 = temp2;
                                break;
                            }
                        }
                        if (flag6 && ((TextFlow) n3).isItalic()) {
                            n3 = n3.getNext();
                            continue;
                        }
                        if (size > end2) {
                            if (flag6 && ((TextFlow) n3).isWrapped()) {
                                if (item == box.getFirstChild()) {
                                    end2 = Math.max(end2, size / temp);
                                    break;
                                }
                                end2 = Math.min(end2 + size / temp, end);
                                break;
                            }
                            end2 = temp2;
                            if (flag6) {
                                end2 = Math.max(end2, CursorFinder.findEnd((TextFlowEditor) item, temp2));
                            }
                            break;
                        }
                        if ((int) (temp2 - end2) <= (int) (size * (temp - 1) / temp)) {
                            end2 = temp2;
                        }
                        break;
                    }
                    n3 = n3.getNext();
                }
                break;
            }
            if (item == box.getFirstChild()) end2 = temp4;
            break;
        }
        while (item != null && (item = item.getNext()) != null) {
            if (item.getIndex() == 4) {
                end2 = Math.max(end2, CursorFinder.findEnd((TextFlowEditor) item, end2));
            }
        }
        return end2 + 1;
    }

    /**
     * 计算块容器最大宽度
     *
     * @param box  需要计算的第一个块容器
     * @param last 需要计算的最后一个块容器
     * @return 计算块容器最大宽度
     */
    private float computeMaxExtent(LayoutBox box, LayoutBox last) {
        float max = 0;
        for (; box != null; box = (LayoutBox) box.getNext()) {
            float temp = box.totalSize();
            LayoutNode n1 = box.getLastChild();
            if (n1 != null && ((LayoutElement) n1).getMarkType() != 0 && (n1 != box.getFirstChild() || box.getPrev() != null)) {
                short s = box.getAlignment();
                float temp2 = n1.getSpacingBefore(s != 2 && s != 3 ? (byte) 0 : (byte) 1);
                int ver = context2.getCompatVersion((CellRef) model);
                if (!(temp2 == temp && max == 0)
                        && (!(((LayoutElement) n1).getMarkType() == 2 || ((LayoutElement) n1).getMarkType() == 3) || ver < 15)) {
                    temp -= temp2;
                }
            }

            if (temp > max) max = temp;

            if (box == last) break;
        }
        return max;
    }

    private boolean allowsBreak(LayoutBox box, LayoutBox last) {
        boolean flag = true;
        while (box != null) {
            LayoutNode n = box.getLastChild();
            if (n != null && ((LayoutElement) n).lastCharAt() == '\u000e') {
                flag = false;
                break;
            }
            if (box == last) break;
            box = (LayoutBox) box.getNext();
        }
        return flag;
    }

    /**
     * 测试当前文字格式能否与目标段落格式合并
     *
     * @param style    段落格式
     * @param attr     需要合并的文字格式
     * @param startBox 起始块容器
     * @param end      当前块容器
     * @param markLine 标志行
     * @return 如果返回true，则可以合并
     */
    private boolean canMergeRun(ParaStyle style, TextRun attr,
                                LayoutBox startBox, LayoutBox end,
                                Anchor markLine) {
        if (attr == null)
            return false;

        if (((byte) context2.getLineSpacingType(attr)) != 1)
            return false;

        if (style.marginA != context2.getMarginA(attr) || (style.marginA != 0 && (style.marginB != context2.getMarginB(attr) || style.marginD != context2.getMarginD(attr))))
            return false;

        if (style.writingMode != ((byte) context2.getWritingMode(attr)))
            return false;

        if (!(markLine.getOwner() != null && markLine.getOwner().getIndex() == 47)) {
            short[] charStyle = context2.getCharStyle(attr.getStyleIndex());
            float size = context2.getCharSize(charStyle) * DlgUtility.POINT_TO_PIXEL;
            float height = context2.getCharHeight(charStyle) * DlgUtility.POINT_TO_PIXEL;

            TextRun prev = model.getRunAt(attr.getStart(model) - 1);
            short[] prevStyle = context2.getCharStyle(prev.getStyleIndex());
            float width2 = context2.getCharSize(prevStyle) * DlgUtility.POINT_TO_PIXEL;
            float height2 = context2.getCharHeight(prevStyle) * DlgUtility.POINT_TO_PIXEL;
            if ((int) (width2 / DlgUtility.POINT_TO_PIXEL * 20) != (int) (size / DlgUtility.POINT_TO_PIXEL * 20)
                    || (int) (height2 / DlgUtility.POINT_TO_PIXEL * 20) != (int) (height / DlgUtility.POINT_TO_PIXEL * 20)) {
                return false;
            }
        }
        if (style.indentCount == 1) {
            return true;
        }
        boolean flag = false;
        for (LayoutBox box = startBox == null ? end : startBox; box != null; ) {
            flag = box.getLeadingItems() != null;
            if (box == end) {
                break;
            }
            if (flag) break;
            box = (LayoutBox) box.getNext();
        }
        return !flag;
    }

    private LayoutBox obtainNextNode(Anchor anchor,
                                     LayoutBox box, TextRun attr) {
        LayoutBox n = (LayoutBox) box.getNext();
        if (n == null) {
            n = (LayoutBox) DrawObjectFactory.createFromType(attr, (short) 6, null);
            anchor.appendLine(n);
        } else n.setAttributes(attr);
        return n;
    }

    private void tryBreakAt(LayoutBox current, LayoutNode next) {
        int ver = context2.getCompatVersion((CellRef) model);
        boolean flag1 = false;
        LayoutNode node = null;
        LayoutNode node2 = cursor2.getLastNode();
        long pos = 0;
        boolean beyondLimit = frame.breakLimit != 0 && next != null && next.getLastOffset(model) >= frame.breakLimit;
        if (next != null && node2 != null && !node2.isHidden()
                && !context2.isHiddenStyle(node2.getAttributes().getStyleIndex()) && !beyondLimit) {
            LayoutNode child = current.getFirstChild();
            LayoutNode p_child = current.getParent() != null ? current.getParent().getFirstChild() : null;
            if (next == child && current == p_child) {
                return;
            }
            long loc = node2.getOffset(model);
            pos = loc;
            long base = baseRun.getStart(model);
            if (loc > base) {
                TextRun attr = next.getAttributes();
                boolean flag = false;
                if (node2.getIndex() == 4) {
                    FrameFormat format = ((TextFrame) node2).getFrameFormat();
                    flag = (format.getNewVerAlignTo() > 0 ? format.getNewVerAlignTo() : format.getVerAlignTo()) == 1;
                }
                boolean flag2;
                if (ver < 15) {
                    node = next.getNext();
                    flag2 = next.getIndex() == 4 ? ((TextFlowEditor) next).isMovable() :
                            (context2.isNoBreak(attr) && !flag && model.getCharAt(attr.getStart(model)) != '\u000f');
                } else {
                    flag2 = next.getIndex() == 4 ? ((TextFlowEditor) next).isMovable() && !((TextFlowEditor) next).isAnchored() :
                            (context2.isNoBreak(attr) && model.getCharAt(attr.getStart(model)) != '\u000f');
                }
                flag1 = flag2;
                while (flag2) {
                    node = next;
                    if (node == child && current == p_child) {
                        flag1 = false;
                        break;
                    }
                    next = node.getPrev();
                    if (ver == 14 && next != null && next.getIndex() == 4 && current == p_child) {
                        flag1 = false;
                        break;
                    }

                    if (next == null && current == p_child) {
                        flag1 = false;
                        break;
                    }

                    if (node.getOffset(model) <= base) {
                        if (current == p_child) {
                            flag1 = false;
                        }
                        break;
                    }

                    if (next == null) {
                        flag1 = false;
                        break;
                    }

                    TextRun attr2 = next.getAttributes();
                    boolean flag3 = false;
                    if (node.getIndex() == 4) {
                        FrameFormat format2 = ((TextFrame) node).getFrameFormat();
                        flag3 = (format2.getNewVerAlignTo() > 0 ? format2.getNewVerAlignTo() : format2.getVerAlignTo()) == 1;
                    }
                    if (ver < 15)
                        flag2 = next.getIndex() == 4 ? ((TextFlowEditor) next).isMovable() :
                                (context2.isNoBreak(attr2) && !flag3);
                    else
                        flag2 = next.getIndex() == 4 ? ((TextFlowEditor) next).isMovable() && !((TextFlowEditor) next).isAnchored() :
                                context2.isNoBreak(attr2);
                }
            }
        }

        if (!(flag1 && node != null)) {
            return;
        }
        long loc2 = node.getOffset(model);
        LayoutNode n2 = node.getPrev();
        if (n2 != null) {
            n2.setNext(null);
            if (n2.getColorModel() != null) {
                PooledFrameBorder df = (PooledFrameBorder) n2.getColorModel();
                short s = n2.getAlignment();
                if ((s == 2 || s == 3) && df.getTop() != null && df.isTopVisible())
                    df.setTopVisible(false);
                else if (s == 1 && df.getLeft() != null && df.isLeftVisible())
                    df.setLeftVisible(false);
                else if (df.getBottom() != null && df.isBottomVisible())
                    df.setBottomVisible(false);
            }
        }
        node.setPrev(null);
        current.removeInRange(model, loc2, pos);

        if (current.getFirstChild() == node && current.getPrev() != null)
            current.setFirstChild(null);

        pendingItems = null;
        pendingIndex = 0;
        cursor2.truncate(loc2);

        return;
    }

}
