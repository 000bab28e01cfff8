package app.text.layout3;

import app.attrs.base.common.CharInfo;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.TextRunIndex;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.draw.pattern.PooledFrameBorder;
import app.draw.helper.CharArrayOps;
import app.flow.core.ThreadedFlow;
import app.model.kernel.core.DocumentBase;
import app.doc.model.DocumentModel;
import app.model.kernel.core.TextRun;
import app.model.kernel.view.CellRef;
import app.model.kernel.view.LayoutContainer;
import app.model.kernel.view.LayoutNode;
import app.text.chars.CharClassifier;
import g.a9.e.fieldformat.FieldHandler;
import app.preview.PreviewController;
import app.text.helper.PositionUtil;
import app.text.helper.TextDocument;
import app.text.helper.TextFormat;
import emo.commonkit.font.FontStyleUtil;
import emo.commonkit.font.FontUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.system.SystemContext;

import java.awt.Color;
import java.util.Vector;

public class FlowPainter {

    public static int layoutPiece(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, TextRun run, ParaLine line, CellRef cell, float baseX, float x, float y,
            float width, byte dir, int mode, long start, long end, long base, int docId,
            boolean addToLine, long lineStart, int levelShift) {
        int status = 0;
        if (addToLine) {
            line.addItem(cell);
        }
        cell.setRunInfo(FontStyleUtil.buildLineCharStyle(doc, charStyle, paraStyle, shapeStyle, cell.getKind(), cell.getKindMask()));
        cell.setStyleBits(FontStyleUtil.buildParaStyleFlags(charStyle, cell.getStyleBits()));
        cell.setLevel(FontStyleUtil.adjustCharIndex(cell.getLevel(), levelShift));
        boolean layoutChange = true;
        LayoutNode prev = cell.getPrevious();
        if (prev != null && cell.getKind() == 0 && prev.getKind() == 0
                && prev.getAnchorInfo() == cell.getAnchorInfo()) {
            if (cell.getPending() > 0) {
                layoutChange = true;
            } else {
                cell.setStartOffset((int) (start - base));
                cell.setEndOffset((int) (end - base));
                if (PreviewController.hasEndpointAt(cell, doc, start)) {
                    layoutChange = true;
                } else {
                    // continues the previous run, so take over its layout
                    layoutChange = false;
                    ((TextRun7) cell).updateFrom(doc, run, charStyle, (TextRun7) prev);
                }
            }
        }
        cell.setPosition(start - lineStart);
        applyCharacterStyle(doc, paraStyle, shapeStyle, dir, cell);
        cell.setFlagA(mode == 1);
        cell.setFlagB(dir == 1);

        cell.setStartOffset((int) (start - base));
        cell.setEndOffset((int) (end - base));
        cell.setOrigin(x, y);
        if (layoutChange) {
            if (mode == 2 && prev != null) {
                ((TextRun7) cell).setStyle(Color.black, ((CellRef) prev).getSpanStart(), ((CellRef) prev).getSpanEnd());
            } else {
                cell.initLayout(doc, run, charStyle, shapeStyle, paraStyle, docId);
            }
        }

        float height = cell.measureHeight(doc);
        float extraWidth = 0.0F;
        PooledFrameBorder border = (PooledFrameBorder) cell.getBorder();
        if (border != null) {
            extraWidth = border.getLeftSize() + border.getRightSize();
            PooledFrameBorder prevBorder = (prev == null ? null : (PooledFrameBorder) prev.getBorder());
            if (prevBorder != null && prevBorder.hasRightJoin() && border.hasLeftJoin()) {
                // adjoining borders share their common edge
                float toReduce = prevBorder.getJoinWidth();
                width += toReduce;
                prev.setWidth(prev.getWidth() - toReduce);
                cell.setX(x - toReduce);
            }
        }
        float w;
        if (mode == 1) {
            FlowIndent.applyIndent(shapeStyle, start - base);
            w = tabAdvance(doc, cell, charStyle, paraStyle, shapeStyle, baseX + x,
                    run, (int) (cell.getStartOffset(doc) - line.getBaseX(doc)), line, width, false, docId);
            if (PositionUtil.highBits(start) == 0L && paraStyle.marginA == 1) {
                float bullet_x = w;
                while (bullet_x > paraStyle.bulletSize) {
                    bullet_x -= paraStyle.bulletSize;
                }
                if (bullet_x > paraStyle.bulletSize / 2.0F) {
                    bullet_x -= paraStyle.bulletSize;
                }
                w -= bullet_x;
            }
            if ((shapeStyle.snapX && w > width || w <= 0.0F && width <= 0.0F) && start > line.getStartX(doc)
                    || charStyle.level < 15 && width > w && width < w * 1.1F
                    && doc.charAt(start + 1L) == '\t' && doc.charAt(start - 1L) == '\t') {
                status = 2;
                w = 0.0F;
                cell.setEndOffset((int) (start - base));
            }
        } else {
            status = cell.layoutCellRun(doc, charStyle, paraStyle, shapeStyle, width - extraWidth, docId, run);
            w = cell.getWidth();
        }
        FieldHandler handler = (FieldHandler) doc.getService(24);
        boolean specialField = false;
        if (handler != null) {
            CharInfo ci = handler.getFieldAt(doc, start);
            if (ci != null && ci.getCode() == 132) {
                specialField = true;
            }
        }
        if (border != null && !specialField) {
            w += extraWidth;
        }

        cell.setSize(w, height);
        return status;
    }

    public static float computeIndent(ParaStyle paraStyle, LayoutElement li, ShapeStyle shapeStyle, boolean flag) {
        float indent = 0.0F;
        if (flag) {
            if (shapeStyle.dashStyle == 1) {
                indent = shapeStyle.dashOffset;
            }
        } else {
            if (shapeStyle.dashStyle == 2) {
                indent = shapeStyle.dashOffset;
            }
            if (paraStyle.marginA == 1) {
                indent /= 2.0F;
            }
        }
        return indent;
    }

    public static TextRun[] getRunsInRange(DocumentModel model, long position, long end) {
        long run_type = PositionUtil.runKey(position);
        if (run_type == 0L) {
            return model.getRuns(position, (end - position));
        } else {
            return null;
        }
    }

    public static void positionChildren(LayoutBox box, int direction) {
        positionLeading(box, direction);
        positionTrailing(box, direction);
    }

    private static void positionTrailing(LayoutBox box, int direction) {
        if (direction == 0) {
            return;
        }
        LayoutNode li = box.getTrailingItems();
        if (li != null) {
            short align = box.getAlignment();
            if (align == 2) {
                float bottom = box.childrenSizeOf((byte) 1) + box.getLeadingSize() + LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    li.setY(bottom);
                    bottom += li.getHeight();
                    li = li.getNext();
                }
            } else if (align == 1) {
                float right = box.getWidth() - box.childrenSizeOf((byte) 0) - box.getLeadingSize() - LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    right -= li.getWidth();
                    li.setX(right);
                    li = li.getNext();
                }
            } else if (align == 0) {
                float left = box.childrenSizeOf((byte) 0) + box.getLeadingSize() + LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    li.setX(left);
                    left += li.getWidth();
                    li = li.getNext();
                }
            } else {
                float top = box.getHeight() - box.childrenSizeOf((byte) 1) - box.getLeadingSize() - LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    top -= li.getHeight();
                    li.setY(top);
                    li = li.getNext();
                }
            }
        }
    }

    private static void positionLeading(LayoutBox box, int direction) {
        box.updateLeadingSize();
        LayoutNode li = box.getLeadingItems();
        if (li != null) {
            short align = box.getAlignment();
            if (align == 2) {
                float bottom = box.getHeight() - box.getLeadingSize();
                if (direction == 1) {
                    float temp = box.childrenSizeOf((byte) 1);
                    if (bottom > temp) {
                        bottom = temp;
                    }
                }
                bottom += LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    li.setY(bottom);
                    bottom += li.getHeight();
                    li = li.getNext();
                }
            } else if (align == 1) {
                float right = box.getLeadingSize();
                if (direction == 1) {
                    float temp = box.getWidth() - box.childrenSizeOf((byte) 0);
                    if (temp > right) {
                        right = temp;
                    }
                }
                right -= LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    right -= li.getWidth();
                    li.setX(right);
                    li = li.getNext();
                }
            } else if (align == 0) {
                float left = box.getWidth() - box.getLeadingSize();
                if (direction == 1) {
                    float temp = box.childrenSizeOf((byte) 0);
                    if (left > temp) {
                        left = temp;
                    }
                }
                left += LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    li.setX(left);
                    left += li.getWidth();
                    li = li.getNext();
                }
            } else {
                float top = box.getLeadingSize();
                if (direction == 1) {
                    float temp = box.getHeight() - box.childrenSizeOf((byte) 1);
                    if (top > temp) {
                        top = temp;
                    }
                }
                top -= LayoutUtils.defaultFontSizePx;
                while (li != null) {
                    top -= li.getHeight();
                    li.setY(top);
                    li = li.getNext();
                }
            }
        }
    }

    /** Cuts the obstacles out of the given area; null when none of them overlaps it. */
    public static LinkedBounds subtractRects(Vector obs,
            float x, float y, float width, float height) {
        int count = (obs == null ? 0 : obs.size());
        if (count < 1) {
            return null;
        }

        boolean do_it = false;
        LinkedBounds ret = new LinkedBounds(x, y, width, height);
        for (int i = 0; i < count; i++) {
            LinkedBounds ro = (LinkedBounds) obs.get(i);
            LinkedBounds pb = null;
            for (LinkedBounds cb = ret; cb != null; cb = cb.next) {
                if (ro.overlaps(cb.x, cb.y, cb.width, cb.height)) {
                    do_it = true;
                    float diff_x, diff_width;

                    diff_x = ro.x + ro.width;
                    diff_width = (cb.x + cb.width) - diff_x;
                    if (diff_width > 0.0F) {
                        LinkedBounds nb = new LinkedBounds(diff_x, cb.y, diff_width, cb.height);
                        nb.next = cb.next;
                        cb.next = nb;
                    }
                    cb.width = ro.x - cb.x;
                }

                if (cb.width <= 0.0F) {
                    if (pb == null) {
                        ret = cb.next;
                    } else {
                        pb.next = cb.next;
                    }
                } else {
                    pb = cb;
                }
            }
        }
        if (!do_it) {
            return null;
        }
        if (ret == null) {
            ret = new LinkedBounds(0.0F, 0.0F, 0.0F, 0.0F);
        }
        return ret;
    }

    public static void replaceNode(LayoutNode li, LayoutNode newLi) {
        LayoutNode parent = li.getParent();
        if (parent != null && li == parent.getFirst()) {
            parent.setFirst(newLi);
        }
        newLi.setParent(parent);
        LayoutNode previous = li.getPrevious();
        if (previous != null) {
            newLi.setPrevious(previous);
            previous.setNext(newLi);
        }
        LayoutNode next = li.getNext();
        if (next != null) {
            newLi.setNext(next);
            next.setPrevious(newLi);
        }
    }

    public static short getAlignmentCode(byte align, byte writingMode) {
        int code = 0;
        if (writingMode == 0) {
            switch (align) {
            case 1:
            case 3:
            case 5:
                code = 2;
                break;
            case 2:
                code = 3;
                break;
            default:
                break;
            }
        } else {
            switch (align) {
            case 0:
            case 4:
                code = 1;
                break;
            case 1:
            case 3:
            case 5:
                code = 3;
                break;
            case 2:
                code = 2;
                break;
            default:
                break;
            }
        }
        return (short) code;
    }

    public static byte mapStyleCode(byte lineStyle, byte writingMode) {
        int code = 0;

        switch (lineStyle) {
        case 1:
            code = 1;
            break;
        case 2:
            code = 51;
            break;
        case 3:
            code = 17;
            break;
        case 4:
            code = 48;
            break;
        case 5:
            code = 0;
            break;
        default:
            break;
        }

        return (byte) code;
    }

    private static void applyCharacterStyle(DocumentModel doc, ParaStyle pstyle,
            ShapeStyle shapeStyle, byte dir, CellRef cell) {
        int doc_type = doc.getBlockType();
        byte writing_mode = pstyle.writingMode;
        if (writing_mode == 7) {
            writing_mode = 1;
        } else if (writing_mode == 1 && doc_type == 14) {
            LayoutContainer container = cell.getContainer();
            if (container instanceof TextFrame) {
                ISolidObject outline = ((TextFrame) container).getShape();
                if (outline != null && outline.getTotalAngle() == 270.0F) {
                    writing_mode = 3;
                }
            }
        }
        cell.setDirection(getAlignmentCode(writing_mode, dir));
        cell.setAlign(mapStyleCode(writing_mode, dir));
    }

    public static void relayoutLines(ParaLine paraLine, DocumentModel doc,
            CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle) {
        final TextRunIndex index = shapeStyle.textBody;
        long offset = paraLine.getStartX(doc);

        TextRun run = doc.getRunAt(offset, index);
        long end = (run != null ? run.endOffset(doc) : Long.MAX_VALUE);
        if (end >= paraLine.getEndX(doc)) {
            LayoutNode fli = paraLine.getFirst();
            if (fli != null) {
                boolean retry = ((CellRef) fli).isFlagged();
                paraLine.setEnabled(retry);
                if (!retry) {
                    return;
                }
            }
        }
        paraLine.setEnabled(true);
        byte run_style = run != null ? run.getStyleCode(doc) : (byte) 0;

        int variable_fields = 10;
        int fld_len = variable_fields;
        byte[] run_flags = new byte[fld_len];
        LayoutNode[] lines = new LayoutNode[fld_len];
        int lines_index = 0;
        LayoutNode li = paraLine.getFirst();
        while (li != null) {
            if (lines_index >= fld_len) {
                fld_len += variable_fields;
                byte[] old_flags = run_flags;
                run_flags = new byte[fld_len];
                System.arraycopy(old_flags, 0, run_flags, 0, (fld_len - variable_fields));
                LayoutNode[] old_lines = lines;
                lines = new LayoutNode[fld_len];
                System.arraycopy(old_lines, 0, lines, 0, (fld_len - variable_fields));
                old_flags = null;
            }
            lines[lines_index] = li;

            offset = li.getStartOffset(doc);
            if (end <= offset) {
                TextRun nextRun = doc.getRunAt(offset, index);
                if (nextRun != null) {
                    end = nextRun.endOffset(doc);
                    run_style = nextRun.getStyleCode(doc);
                } else {
                    end = Long.MAX_VALUE;
                    run_style = 0;
                }
            }
            run_flags[lines_index] = run_style;
            li = li.getNext();
            lines_index++;
        }
        if (lines_index < fld_len) {
            byte[] old_flags = run_flags;
            run_flags = new byte[lines_index];
            System.arraycopy(old_flags, 0, run_flags, 0, lines_index);
            LayoutNode[] old_lines = lines;
            lines = new LayoutNode[lines_index];
            System.arraycopy(old_lines, 0, lines, 0, lines_index);
            old_flags = null;
        }
        if (!CharArrayOps.validPair(run_flags, lines)) {
            return;
        }

        float left = 0.0F;
        float top = 0.0F;
        short text_align = paraLine.getAlignment();
        boolean r_2l = charStyle.effects.cellMode && !charStyle.effects.wrapMode;

        for (int i = 0; i < lines_index; i++) {
            if (text_align != 0 && text_align != 1) {
                lines[i].setY(top + lines[i].getOffsetY());
            } else {
                lines[i].setX(left + lines[i].getOffsetX());
            }
            if (text_align != 0 && text_align != 1) {
                top += lines[i].getSpacingBefore((byte) 1);
            } else {
                left += lines[i].getSpacingBefore((byte) 0);
            }
            if (i == 0) {
                paraLine.setFirst(lines[i]);
                lines[i].setPrevious(null);
            } else {
                lines[i].setPrevious(lines[i - 1]);
            }
            if ((i + 1) < lines_index) {
                lines[i].setNext(lines[i + 1]);
            } else {
                lines[i].setNext(null);
            }
            if (r_2l) {
                PooledFrameBorder border = (PooledFrameBorder) lines[i].getBorder();
                if (border != null) {
                    border.setLeftEmpty(false);
                    border.setRightEmpty(false);
                    border.setTopEmpty(false);
                    border.setBottomEmpty(false);
                }
            }
        }
        run = null;
        if (r_2l) {
            LayoutNode current = paraLine.getFirst();
            while (current != null) {
                LayoutUtils.linkPairedFlags(current, text_align);
                current = current.getNext();
            }
        }
        if (FontStyleUtil.isBreakAfter(offset, charStyle, paraStyle, shapeStyle)) {
            long run_key = PositionUtil.runKey(offset);
            for (CellRef cell = (CellRef) paraLine.getFirst(); cell != null; cell = (CellRef) cell.getNext()) {
                int char_level = cell.getLevel();
                byte line_style = 15;
                if (FontStyleUtil.hasStyleFlag(char_level, (byte) 12)) {
                    line_style = 12;
                } else if (FontStyleUtil.hasStyleFlag(char_level, (byte) 13)) {
                    line_style = 13;
                } else if (FontStyleUtil.hasStyleFlag(char_level, (byte) 14)) {
                    line_style = 14;
                } else if (FontStyleUtil.hasStyleFlag(char_level, (byte) 11)) {
                    line_style = 11;
                }
                FontStyleUtil.applyCharRun(cell, paraLine, line_style, paraStyle, shapeStyle, run_key);
            }
        }
    }

    public static short getBreakKind(DocumentModel doc, TextRun run) {
        if (PositionUtil.isLayoutFlagged(run, doc)) {
            return 1;
        }
        if (PositionUtil.hasRunContent(run, doc)) {
            return 2;
        }
        if (PositionUtil.hasRunObject(run, doc)) {
            return 3;
        }
        return 0;
    }

    public final static long findBreakPoint(DocumentModel doc, DecodedText charArray,
            CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, TextRun run,
            long start, long end, long textBase, short breakKind, boolean byChars, int docId) {
        if (breakKind == 1) {
            long _pos = start;
            _pos += PositionUtil.getRunTrailOffset(doc, _pos);
            return _pos;
        } else if (breakKind == 2) {
            return end;
        } else if (breakKind == 3) {
            return end;
        } else if (shapeStyle.opacity > 0.0F && FlagUtil.isBitSet(docId, 28)) {
            return ThreadedFlow.findCursor(doc, charArray, shapeStyle, start, end, textBase, breakKind, byChars);
        }
        if (charStyle.effects.lineMode == 27) {
            int max_index = (int) (end - start);
            int startIndx = charArray.base + (int) (start - textBase);
            int nTab = 0;
            for (; nTab < max_index; nTab++) {
                char f = charArray.charAt(startIndx + nTab);
                if (nTab + 1 < max_index
                        && CharClassifier.isSurrogatePair(f, charArray.charAt(startIndx + nTab + 1))) {
                    return start + nTab;
                }
            }
            return start + nTab;
        }
        if (byChars) {    // find position by characters
            int topSeperator = 0;
            long rt = PositionUtil.runKey(start);

            CellFormat cfmt = doc.getCellFormat();
            boolean iscfmt = ((TextFormat) cfmt).getFlagAttr((DocumentBase) doc);
            boolean isAtt = ((TextFormat) cfmt).isVisibleAttr((DocumentBase) doc);

            int i = 0;
            int max_index = (int) (end - start);
            int startIndx = charArray.base + (int) (start - textBase);
            char[] ca = charArray.chars();
            while (i < max_index) {
                char ch = charArray.charAt(startIndx + i);
                if (ch == '\t') {
                    return start + i;
                }
                if (i + 1 < max_index && Character.isHighSurrogate(ch)
                        && Character.isLowSurrogate(charArray.charAt(startIndx + i + 1))) {
                    return start + i;
                }
                if (iscfmt && isAtt) {
                    SystemContext m = ((TextDocument) doc).getSystemContext();
                    if (CharClassifier.hasCachedEntry(String.valueOf(ch), m)) {
                        int t = CharClassifier.cachedStyleIndex(doc, start + i, m);
                        if (t > 0) {
                            topSeperator = t;
                            if (i > 0) {
                                return start + i;
                            }
                        }
                    }
                }
                i++;
                int maxRun = 30;
                if (SystemContext.extendedScan) {
                    maxRun = 120;
                }
                if (paraStyle.marginA == 1) {
                    maxRun = 120;
                }
                if (i >= maxRun && i < max_index && !FontUtils.isBreakableChar(charArray.charAt(startIndx + i))) {
                    break;
                }
                // only control characters 0x0a..0x0f end the scan here
                if (ch < '\n' || ch > '\u000f') {
                    continue;
                }
                if (cfmt.getSecondaryArray(run) != null && i >= 2) {
                    i--;
                }
                if (ch == '\u000f' && rt == 0L && !charStyle.subscript && i < max_index) {
                    char y = ca[startIndx + i];
                    if (y == '\r' || y == '\n') {
                        i++;
                    }
                }
                break;
            }

            if (i < topSeperator && topSeperator <= max_index) {
                i = topSeperator;
            }
            shapeStyle.lastModified = start + i;
            return start + i;
        }
        shapeStyle.lastModified = end;
        return end;
    }
}
