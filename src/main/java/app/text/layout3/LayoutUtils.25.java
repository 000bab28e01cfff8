package app.text.layout3;

import app.attrs.CellCursor;
import app.attrs.FormatOptions;
import app.core.border.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.kit.api.JalsaLioData;
import app.doc.kit.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Container2;
import app.geom.render.ItemNode;
import app.doc.kit.view.LayoutNode;
import app.doc.kit.view.LayoutPoint;
import app.editor.input.SolidLinkUtils;
import app.editor.input.TextContent;
import app.barcode.ShapeLayoutUtil;
import app.writer.layout.spacing.TextSpacingAdjuster;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.ShellMethods;
import java.util.List;

public final class LayoutUtils {

    private static long[] longArrayCache;

    public static final char[] tatweelChars = {'\u0640'};

    // 判断指定位置字符是否为特殊字符
    public static int findCharTypeAt(DocumentModel model, AttrStyleManager attrManager, CharStyle oldStyle,
            ParaStyle paraStyle, LayoutNode item) {

        if (item == null || item.getIndex() != 3) {
            return 0;
        }

        TextRun inRun = item.getRunInfo();
        if (inRun == null) {
            return 0;
        }

        CellRef inRunAttr = inRun.getCellRef();

        long start = item.getStartOffset(model);
        long end = item.getEndOffset(model);

        CellCursor ci = model.getCursorAt(start);
        CellCursor top = ci;
        while (ci != null && ci.getRun() != null && ci.getOffset() < end) {
            CellRef ca = ci.getRun().getCellRef();
            if (!attrManager.matchesRun(ca, inRunAttr, oldStyle, true)) {
                long off = ci.getOffset();
                if (off < start) {
                    if (ci.getEndOffset() > off) {
                        off = start;
                    }
                }
                CellCursor.recycle(top);
                char val = model.getCharAt(off);
                if (val == '\u000f') {
                    return 1;
                }
                if (val == '\u000e') {
                    return 2;
                }
                if (val == '\f') {
                    return 3;
                }
                return 0;
            }
            ci = ci.next();
            top = ci != null ? ci : top;
        }
        CellCursor.recycle(top);
        return 0;
    }

    public static boolean isBlockedForType(ISolidObject floater, int objType) {
        if (objType == 14 || objType == 16 || objType == 10) {
            if (floater == null) {
                return true;
            }
            int obj = floater.getObjectType();
            if (objType != 10) {
                if (obj == 8 || obj == 35) {
                    return false;
                }
            }
            return !ShapeLayoutUtil.isLayoutObject(floater)
                    || (objType == 14 && obj == 3);
        }
        return false;
    }

    public static void applyNumberingToTable(PageLayoutView tableFrame, int tableNum) {
        if (tableFrame != null && tableNum > 0) {

            Anchor tr = (Anchor) tableFrame.getFirst();
            while (tr != null) {
                ItemBand cells = tr.getLeftBand();
                if (cells != null && cells.hasItems()) {
                    applyNumberingToRows(cells, tableNum, tableFrame, tr);
                }
                if (cells != null) {
                    applyNumberingToEmbedded(cells.getItems(), tableNum, tableFrame, tr);
                }
                cells = tr.getRightBand();
                if (cells != null && cells.hasItems()) {
                    applyNumberingToRows(cells, tableNum, tableFrame, tr);
                }
                if (cells != null) {
                    applyNumberingToEmbedded(cells.getItems(), tableNum, tableFrame, tr);
                }
                tr = (Anchor) tr.getNext();
            }
        }
    }

    public static void refreshFormulasInTable(PageLayoutView tableFrame) {
        if (tableFrame == null) {
            return;
        }
        Anchor tr = (Anchor) tableFrame.getFirst();
        while (tr != null) {
            ItemBand cells = tr.getLeftBand();
            if (cells != null) {
                LayoutNode node = (LayoutNode) cells.getFirst();
                while (node != null) {
                    if (node.getIndex() == 4) {
                        walkNestedTables(node, (Anchor) tableFrame
                                .getFirst());
                    } else if (node.getIndex() == 66) {
                        walkSubtree(node, tr);
                    } else {
                        applyStyleToCells(node, (Anchor) tableFrame
                                .getFirst());
                    }
                    node = node.getNext();
                }
            }
            if (cells != null) {
                walkEmbeddedTables(cells.getItems(), (Anchor) tableFrame
                        .getFirst());
            }
            cells = tr.getRightBand();
            if (cells != null) {
                LayoutNode node = (LayoutNode) cells.getFirst();
                while (node != null) {
                    if (node.getIndex() == 4) {
                        walkNestedTables(node, (Anchor) tableFrame
                                .getFirst());
                    } else {
                        applyStyleToCells(node, (Anchor) tableFrame
                                .getFirst());
                    }
                    node = node.getNext();
                }
            }
            if (cells != null) {
                walkEmbeddedTables(cells.getItems(), (Anchor) tableFrame
                        .getFirst());
            }
            tr = (Anchor) tr.getNext();
        }
    }

    private static void walkEmbeddedTables(List embItems, Anchor headerTr) {
        if (embItems != null && embItems.size() != 0) {
            for (int i = 0; i < embItems.size(); i++) {
                ItemNode eItem = (ItemNode) embItems.get(i);
                if (eItem != null && eItem.getType() == 49) {
                    ISolidObject solid = (ISolidObject) eItem
                            .getObject();
                    if (solid != null) {
                        SolidContentInterface linkInterface = solid
                                .getDataByPointer();
                        if (linkInterface != null
                                && linkInterface instanceof TextContent) {
                            TextFrame tf = ((TextContent) linkInterface).getLayoutRef();
                            if (tf != null && tf.isLinked()) {
                                LayoutNode eNode = (LayoutNode) tf
                                        .getFirst();
                                while (eNode != null) {
                                    if (eNode.getIndex() == 4) {
                                        walkNestedTables(eNode, headerTr);
                                    } else if (eNode.getIndex() == 66) {
                                        walkSubtree(eNode, headerTr);
                                    } else {
                                        applyStyleToCells(eNode, headerTr);
                                    }
                                    eNode = eNode.getNext();
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }

        }
    }

    private static void applyStyleToCells(LayoutNode node, Anchor headerTr) {
        LayoutNode row = (LayoutNode) node.getFirst();
        while (row != null) {
            LayoutNode cell = (LayoutNode) row.getFirst();
            while (cell != null) {
                if (cell != null && cell.getIndex() == 48) {
                    ((TextRun3) cell)
                            .setText((CellBorder) (headerTr));
                }
                cell = (LayoutNode) cell.getNext();
            }
            row = (LayoutNode) row.getNext();
        }
    }

    private static void walkNestedTables(LayoutNode node, Anchor headerTr) {
        LayoutNode row = (LayoutNode) node.getFirst();
        while (row != null) {
            LayoutNode cell = (LayoutNode) row.getFirst();
            while (cell != null) {
                LayoutNode elem = (LayoutNode) cell.getFirst();
                while (elem != null) {
                    if (elem.getIndex() == 4) {
                        walkNestedTables(elem, headerTr);
                    } else {
                        applyStyleToCells(elem, headerTr);
                    }
                    elem = (LayoutNode) elem.getNext();
                }
                cell = (LayoutNode) cell.getNext();
            }
            row = (LayoutNode) row.getNext();
        }
    }

    private static void walkSubtree(LayoutNode groupNode, Anchor headerTr) {
        LayoutNode child = (LayoutNode) groupNode.getFirst();
        while (child != null) {
            if (child.getIndex() == 4) {
                walkNestedTables(child, headerTr);
            } else {
                applyStyleToCells(child, headerTr);
            }
            child = (LayoutNode) child.getNext();
        }
    }

    private static void applyNumberingToRows(ItemBand cells, int tableNum, PageLayoutView tableFrame, Anchor tr) {
        LayoutNode cell = (LayoutNode) cells.getFirst();

        while (cell != null) {
            if (cell.getIndex() == 4) {
                applyNumberingRecursive(cell, tableNum, tableFrame, tr);
            } else if (cell.getIndex() == 66) {
                applyNumberingToGroup(cell, tableNum, tableFrame, tr);
            } else {
                assignSequenceNumbers(cell, tableNum, tableFrame, tr);
            }
            cell = (LayoutNode) cell.getNext();
        }
    }

    private static void applyNumberingToGroup(LayoutNode groupNode, int tableNum, PageLayoutView tableFrame, Anchor tr) {
        LayoutNode child = (LayoutNode) groupNode.getFirst();

        while (child != null) {
            if (child.getIndex() == 4) {
                applyNumberingRecursive(child, tableNum, tableFrame, tr);
            } else {
                assignSequenceNumbers(child, tableNum, tableFrame, tr);
            }
            child = (LayoutNode) child.getNext();
        }
    }

    private static void applyNumberingRecursive(LayoutNode tableNode, int tableNum, PageLayoutView tableFrame, Anchor tr) {
        LayoutNode row = (LayoutNode) tableNode.getFirst();

        while (row != null) {
            LayoutNode cell2 = (LayoutNode) row.getFirst();

            while (cell2 != null) {
                LayoutNode elem = (LayoutNode) cell2.getFirst();

                while (elem != null) {
                    if (elem.getIndex() == 4) {
                        applyNumberingRecursive(elem, tableNum, tableFrame, tr);
                    } else {
                        assignSequenceNumbers(elem, tableNum, tableFrame, tr);
                    }
                    elem = (LayoutNode) elem.getNext();
                }
                cell2 = (LayoutNode) cell2.getNext();
            }
            row = (LayoutNode) row.getNext();
        }
    }

    private static void applyNumberingToEmbedded(List embItems, int tableNum, PageLayoutView tableFrame, Anchor tr) {
        if (embItems != null && embItems.size() != 0) {
            for (int i = 0; i < embItems.size(); i++) {
                ItemNode eItem = (ItemNode) embItems.get(i);
                if (eItem != null && eItem.getType() == 49) {
                    ISolidObject solid = (ISolidObject) eItem
                            .getObject();
                    if (solid != null) {
                        SolidContentInterface linkInterface = solid
                                .getDataByPointer();
                        if (linkInterface != null
                                && linkInterface instanceof TextContent) {
                            TextFrame tf = ((TextContent) linkInterface).getLayoutRef();
                            if (tf != null && tf.isLinked()) {
                                LayoutNode eNode = (LayoutNode) tf
                                        .getFirst();
                                while (eNode != null) {
                                    if (eNode.getIndex() == 4) {
                                        applyNumberingRecursive(eNode, tableNum, tableFrame, tr);
                                    } else {
                                        assignSequenceNumbers(eNode, tableNum, tableFrame, tr);
                                    }
                                    eNode = eNode.getNext();
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private static void assignSequenceNumbers(LayoutNode rowElem, int tableNum, PageLayoutView tableFrame, Anchor tr) {
        LayoutNode row = (LayoutNode) rowElem.getFirst();

        while (row != null) {
            LayoutNode node = (LayoutNode) row.getFirst();

            int pageCount = -1;
            int pageNum = -1;
            while (node != null) {
                if (node != null && tr != null) {
                    if (node.getIndex() == 23) {
                        FieldTextRun fieldTxt = (FieldTextRun) node;
                        byte type = fieldTxt.getFieldType();

                        if (type == 2) {
                            if (pageCount == -1) {
                                DocumentModel doc = tableFrame.getHost();

                                if (doc != null) {
                                    long fpos = rowElem.getStartOffset(doc);
                                    long flags = TextEditUtil.getMarkFlags(fpos);
                                    TextRun inRun;

                                    if (flags != 0L && flags != 0x4000000000000000L
                                            && flags != 0x3000000000000000L) {
                                        inRun = tr.getRunInfo();
                                    } else {
                                        inRun = doc.getRunAtOffset(fpos);
                                    }

                                    if (inRun != null) {
                                        pageCount = indexOfNodeInList(tableFrame, inRun.getEndIndex(doc) - 1L)
                                                - indexOfNodeInList(tableFrame, inRun.getStartIndex(doc))
                                                + 1;
                                    }
                                }
                            }
                            if (pageCount != -1) {
                                tableNum = pageCount;
                            }
                        } else if (type == 8) {
                            if (pageNum == -1) {
                                DocumentModel doc = tableFrame.getHost();

                                if (doc != null) {
                                    long fpos = rowElem.getStartOffset(doc);
                                    long flags = TextEditUtil.getMarkFlags(fpos);
                                    TextRun inRun;

                                    if (flags != 0L && flags != 0x4000000000000000L
                                            && flags != 0x3000000000000000L) {
                                        inRun = tr.getRunInfo();
                                    } else {
                                        inRun = doc.getRunAtOffset(fpos);
                                    }
                                    if (inRun != null) {
                                        pageNum = doc.getRowIndex(inRun.getStartIndex(doc)) + 1;
                                    }
                                }
                            }
                            if (pageNum != -1) {
                                tableNum = pageNum;
                            }
                        }

                        fieldTxt.updateText(tableNum);
                    }
                }
                node = (LayoutNode) node.getNext();
            }
            row = (LayoutNode) row.getNext();
        }
    }

    public static int indexOfNodeInList(PageLayoutView v, long position) {
        LayoutNode n = v.getItemAtPos(position);
        while (n != null && n.getIndex() != 8) {
            n = n.getParent();
        }
        if (n != null) {
            int count = 1;
            LayoutNode list = v.getFirst();
            while (list != null) {
                if (list == n)
                    return count;
                list = list.getNext();
                count++;
            }
            return count;
        }
        return 1;
    }

    public static void resetPropertyFlags(boolean defVal, FormatOptions f) {
        f.flagA = defVal;
        f.flagB = defVal;
        f.flagC = defVal;
        f.flagD = defVal;
        f.flagE = defVal;
        f.flagF = defVal;
        f.flagG = defVal;
        f.flagH = defVal;
        f.flagI = true;
        f.flagJ = defVal;
        f.flagK = defVal;
        f.flagM = defVal;
        f.flagN = defVal;
        f.flagO = defVal;
        f.flagP = defVal;
        f.flagR = defVal;
        f.flagS = defVal;
        f.flagT = defVal;
        f.flagU = defVal;
        f.flagV = defVal;

        f.flagBigA = false;
        f.flagBigB = true;
        f.flagBigC = false;
        f.flagBigD = false;
        f.flagBigE = false;
        f.flagBigF = false;
        f.flagBigG = false;
        f.flagBigH = false;
        f.flagBigI = false;
        f.flagBigJ = false;
        f.flagBigK = false;
        f.flagBigL = false;
        f.flagBigM = false;
        f.flagBigO = false;
        f.flagBigP = false;
        f.flagBigQ = false;
        f.flagBigR = false;
        f.flagBigS = false;
        f.flagBigT = false;
        f.flagBigU = false;
        f.flagBigV = true;
        f.flagBigW = false;
        f.flagBigX = false;
        f.flagBigY = false;
        f.flagBigZ = false;
        f.flagA0 = false;
        f.flagA1 = false;
        f.flagA2 = false;
        f.flagA3 = false;

        f.flagA6 = false;
        f.flagA7 = false;
        f.flagA8 = false;
        f.flagA9 = false;
        f.flagAa = false;
        f.flagAb = false;
        f.flagAc = false;
        f.flagAd = false;
        f.flagAe = false;
        f.flagAf = false;
        f.flagAg = false;
        f.flagAh = false;
        f.flagAi = false;
        f.flagAj = false;
        f.flagAk = false;
        f.flagAl = false;
        f.flagAm = false;
        f.flagAn = false;
        f.flagAo = false;
        f.flagAp = false;
        f.flagAq = false;
        f.flagAr = false;
        f.flagAs = false;
        f.flagAt = false;
        f.flagAu = false;
        f.flagAv = false;
        f.flagAw = false;
        f.flagAx = false;
        f.flagAy = false;
        f.flagAz = false;
        f.flagAbigA = false;
        f.flagAbigB = false;
        f.flagAbigC = false;
        f.flagAbigD = false;
        f.flagAbigE = false;
        f.flagAbigF = false;
        f.flagAbigG = false;
        f.flagAbigH = false;
        f.flagAbigI = false;
        f.flagAbigJ = true;
        f.flagAbigK = true;
    }

    public static int classifyObjectType(int type) {
        if ((type < 0 || type > 5) && type != 13 && type != 23
                && type != 25) {
            if (EditorHelper
                    .isGroupF(type)) {
                return 2;
            }

            if (type == 6 || type == 7 || type == 12) {
                return 1;
            } else {
                return type == 27 || type == 30 ? 4 : 3;
            }
        } else {
            return 0;
        }
    }

    public static int getObjectSizeAt(TextEditor eEngine, long offset) {
        long f = EditorHelper.getStyleIndex(offset);
        boolean vflag = f == 2305843009213693952L
                || f == 1152921504606846976L;
        if (vflag) {
            return 0;
        }

        LayoutElement entry = findLeafNode(eEngine,
                offset, false);

        if (entry != null) {
            LayoutNode flagEntry = FlowUtil.findStartNode(entry, false);
            return FlowUtil.getAlignFlags(flagEntry);
        }
        return 0;
    }

    public static final void refreshTable(TextEditor eEngine) {
        DocumentModel doc = eEngine.getModel();
        Container2 node = EditorHelper.getNavigationService().findNode(doc, 10);

        // 确保找到的节点是表格节点
        if (node != null && node.getIndex() == 10) {
            PageLayoutView layoutTable = (PageLayoutView) node;

            layoutTable.reloadItems();
        }
    }

    public static final boolean isNotSupported() {
        return false;
    }

    public static final float sumSizeUntilType(LayoutNode acc, int type, int dir) {
        if (acc == null) {
            return 0.0F;
        } else {
            float len = 0.0F;

            for (LayoutNode cur = acc.getParent(); cur != null
                    && cur.getIndex() != type; cur = cur.getParent()) {
                len += dir == 0 ? cur.getWidth() : cur
                        .getHeight();
                if (cur instanceof RulerIndentMarker) {
                    break;
                }
            }

            return len;
        }
    }

    public static boolean compareLengthsTwips(float a, float b, int flags) {
        float SCALE_FACTOR = DlgUtility.POINT_TO_PIXEL;
        int ti1 = (int) (a / SCALE_FACTOR * 20.0F + 0.025);
        int ti2 = (int) (b / SCALE_FACTOR * 20.0F + 0.025);

        switch (flags) {
            case 1:
                return ti1 < ti2;
            case 2:
                return ti1 <= ti2;
            case 3:
                return ti1 == ti2;
            case 4:
                return ti1 > ti2;
            case 5:
                return ti1 >= ti2;
            case 6:
                return ti1 != ti2;
        }

        return false;
    }

    public static void setLongArrayCache(long[] longArrayCache) {
        LayoutUtils.longArrayCache = longArrayCache;
    }

    public static long[] getLongArrayCache() {
        if (longArrayCache == null) {
            longArrayCache = new long[]{-1};
        }
        return longArrayCache;
    }

    // 向上查找类型为40的节点，途中遇到类型54则返回false
    public static boolean reachesEndWithoutBreak(LayoutNode stair) {
        while (stair != null) {
            int idx = stair.getIndex();
            if (idx == 40) {
                break;
            }
            if (idx == 54) {
                return false;
            }
            stair = stair.getParent();
        }

        return stair != null;
    }

    public static int computeLayoutWidth(DocumentModel d, TextRun run1, TextRun run2, AttrStyleManager attrManager,
            CharStyle oldStyle, SectionNode p1, long starter, long position, short level) {
        TextSpacingAdjuster s = (TextSpacingAdjuster) d.getService(21);
        return s.computeFlags(run1, run2, attrManager, oldStyle, p1, starter, position, level);
    }

    public static long[] getLayoutRanges(DocumentModel d, long position, boolean adjust) {
        TextSpacingAdjuster s = (TextSpacingAdjuster) d.getService(21);
        return s.findRunBounds(d, position, adjust);

    }

    public static short getLayoutFlags(DocumentModel d, long position) {
        TextSpacingAdjuster s = (TextSpacingAdjuster) d.getService(21);
        return s.spacingAt(position);
    }

    public static void applyLayoutParams(DocumentModel d, CharStyle oldStyle, ParaStyle pAttr2, ShapeStyle attrManagerStyle,
            SectionNode p1, LayoutPoint point, boolean flag,
            int pos) {
        TextSpacingAdjuster s = (TextSpacingAdjuster) d.getService(21);
        s.layoutSpacing(oldStyle, pAttr2, attrManagerStyle, p1, point, flag, pos);
    }

    public static float measureAlignedOffset(float oldX, float oldY, int startPoint, int mode, int level,
            CompositeFontMetrics f, FillStyle fs, char c, boolean flag, int pos,
            boolean approximate) {

        float oldWidth = 0.0F;
        float offset = 0.0F;
        if (fs.shiftX > 0.0F) {
            // 测量时暂时清除偏移，结束后恢复
            oldWidth = fs.shiftX;
            fs.shiftX = 0.0F;

            if (mode == 0) {
                if (level != 0) {
                    offset = f.fallbackAdvance(c, fs, flag, pos);
                } else {
                    offset = FontUtils.glyphAdvanceOf(f, c, fs, flag, pos);
                }
            } else if (mode == 1) {
                if (level == 2) {
                    if ((pos & 16) != 0) {
                        offset = f.extendedAdvance(c, fs, flag);
                    } else if ((pos & 1) != 0 && FontUtils.isSymbolChar(c, pos)) {
                        offset = f.fallback.glyphAdvance(c, fs, flag, pos);
                    } else {
                        offset = f.glyphAdvance(c, fs, flag, pos);
                    }
                } else if (level != 1 && level != 3) {

                    offset = FontUtils.fallbackAdvanceOf(f, c, fs, flag, pos, approximate);
                } else {
                    if ((pos & 16) != 0) {
                        offset = f.extendedAdvance(c, fs, flag);
                    } else {
                        offset = f.glyphAdvance(c, fs, flag, pos);
                    }
                }
            } else if (mode == 2) {
                if (FontUtils.isCjkBreakChar(c)) {
                    offset = f.roman.romanGlyphAdvance(c, fs, flag, pos);
                } else {
                    offset = f.glyphWidth(c, fs, flag, pos);
                }
            }

            if (startPoint == 1) {
                if (level == 3) {
                    oldX -= (oldY - offset) / 2.0F;
                } else {
                    oldX += (oldY - offset) / 2.0F;
                }
            } else if (startPoint == 2) {
                oldX += oldY - offset;
            }
            fs.shiftX = oldWidth;
        }

        return oldX;
    }

    public static final SectionNode findSectionBefore(LayoutNode p, long position) {

        LayoutNode node = null;
        if (p != null) {
            // 找到position所在的item
            node = p.getChildAt(position);
            while (node != null && node.getIndex() != 1) {
                node = node.getChildAt(position);
            }
        }
        if (node != null && node.getIndex() == 1) {
            return (SectionNode) node;
        } else {
            return null;
        }
    }

    public static final SectionNode findFirstChildSection(LayoutNode p) {
        LayoutNode node = null;
        if (p != null) {
            node = p.getFirst();
            while (node != null && node.getIndex() != 1) {
                node = node.getFirst();
            }
        }
        if (node != null && node.getIndex() == 1) {
            return (SectionNode) node;
        } else {
            return null;
        }
    }

    public static TextFrame findTextBoxAt(TextEditor eEngine, long point, float iPosX, float iPosY) {

        long flags = TextEditUtil.getMarkFlags(point);

        if (flags == 0x5000000000000000L) {
            JalsaLioData action = eEngine.getActionTable();

            if (action != null) {
                ISolidObject object = action.getSolidObject();
                if (ObjectRenderUtil.isLinked(object)) {
                    TextFrame layout2 = SolidLinkUtils
                            .getHeadCursor(((TextContent) action).getLayoutRef());
                    while (layout2 != null && !layout2.containsPoint(iPosX, iPosY)) {
                        layout2 = SolidLinkUtils.getNextCursor(layout2);
                    }
                    return layout2;
                } else {
                    TextContent frameAdapter = (TextContent) action;
                    return frameAdapter.getLayoutRef();
                }
            }
        }
        return null;
    }

    protected static long getPollIntervalByCpu() {
        String cpuFreq = ShellMethods.getCpuFreq();
        if (cpuFreq != null) {
            int cpu = (int) Double.parseDouble(cpuFreq);
            if (cpu <= 1000) {
                return 300;
            } else if (cpu <= 2000) {
                return 100;
            } else if (cpu <= 3000) {
                return 50;
            } else {
                return 5;
            }
        } else {
            return 100;
        }
    }

    protected static long resolveObjectPosition(TextEditor editor, long charPosition, boolean read) {
        long position = charPosition;
        if (editor != null && editor.getModel() != null) {
            DocumentModel doc = editor.getModel();
            long marker = TextEditUtil.getMarkFlags(charPosition);
            if (marker == 0x5000000000000000L) {
                ISolidObject border = BorderUtil.findBorderObject(doc, charPosition, false, read);
                if (border != null) {
                    ISolidObject parent = ShapeObjectUtils.getRootParent(border);
                    if (parent != null) {
                        border = parent;
                    }
                    long anchorPosition = border.getObjectType() == 23 ? border.getWpCommentEnd()
                            : border.getPositionID();
                    position = doc.getOffsetOf(anchorPosition);
                }
            }
            return position;
        }
        return position;
    }

    public static Anchor findFirstPageNode(Container2 layoutController, long position, boolean isEnd) {
        if (layoutController == null || layoutController.getIndex() != 10
                && layoutController.getIndex() != 47) {
            return null;
        }
        LayoutNode node = (LayoutNode) ((PageLayoutView) layoutController).getItemByPos(position, isEnd);

        while (node != null) {
            if (node.getIndex() == 8) {
                return (Anchor) node;
            }
            node = node.getParent();
        }
        if (node == null) {
            return (Anchor) ((PageLayoutView) layoutController).getFirst();
        }
        return null;
    }

    public static Anchor findLeafAt(AnchorList page, int findLevel, int pos) {
        int listNum = page.getCount();

        if (listNum < 1) {
            return null;
        }

        int endListNum = listNum;
        int index = searchIndex(page, findLevel, 0, listNum - 1);
        while (index < endListNum && index >= 0) {
            Anchor layoutRow = page.getAt(index);
            if (layoutRow == null) {
                break;
            } else if (layoutRow.isClosed()) {
                return null;
            }

            int level = layoutRow.getLevel();
            int order = layoutRow.getOrder();

            if (findLevel != level) {
                return null;
            }
            if (order == pos && findLevel == level) {
                return layoutRow;
            }
            if (order > pos) {
                index--;
            } else {
                index++;
            }
        }
        return null;
    }
}
