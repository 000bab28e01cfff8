package app.text.layout3;

import app.attrs.CellFormat;
import app.block.BlockNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.ext.layout.ExtLineLayout;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.layout.pagestate.PageState;
import app.layout.pagestate.PageStateExtended;
import app.layout2.LineLayout;
import app.list.format.ListNumbering;
import app.math.edit.EditUtil;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import java.util.Vector;

public class FlowPainter {

    /**
     * Lays out the lines of one paragraph element, wrapping around floating items,
     * and returns the element that takes the overflow, or null when all of it fits.
     */
    private static LayoutNode layoutParagraph(DocumentModel model, CharStyle aux, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement parent, Vector listA, Vector listB, float x, float y,
            float available, float width, boolean layout, int flags, long timeA, long timeB, long timeC,
            Bounds bounds) {
        boolean needAdjust = false;
        long savedTimeB = paraStyle.timeB;
        if (parent.getLayoutCache() == null) {
            PooledHolder holder = PooledHolder.obtain(parent);
            LayoutElement.sharedCache.add(holder);
            parent.setLayoutCache(holder);
            needAdjust = captureStartPosition(model, parent, paraStyle);
        }
        parent.updateMaxLength(-1.0F);
        float fullWidth = width;
        parent.getLayoutCache().begin();
        parent.setDisabled(true);
        LayoutElement newParent = null;
        AttrStyleManager styles = (AttrStyleManager) model.getStyles();
        TextRun textRun = parent.getModel();
        boolean columnZone = FlagUtil.isBitSet(flags, 6);
        int skipped = 0;
        long nMin = textRun.getStartOffset(model);
        long nTmpMax = textRun.getEndOffset(model);
        if (nMin > timeC) {
            return null;
        }
        long nMax = nTmpMax;
        long nCaret = parent.getStartOffset(model);
        long nRangeEnd = parent.getEndOffset(model);
        long paraStart = paraStyle.timeC;
        long start = paraStart > nCaret ? paraStart : nCaret;
        long rangeEnd = paraStyle.rangeEnd;
        long clip = nCaret < rangeEnd && nTmpMax > rangeEnd ? rangeEnd : nTmpMax;
        LayoutNode parentNode = parent.getParent();
        boolean table = parentNode != null && parentNode.getIndex() == 29;
        boolean collectItems = start < clip && !FlagUtil.isBitSet(flags, 2) && listB != null && listA != null;
        if (bounds != null) {
            LayoutUtils.clearNodeBinding(parent, parent.getFirstChild(), bounds, (byte) 1);
        }
        boolean first = !columnZone && nCaret == nMin;
        long n = nMin;
        boolean indent = false;
        if (!FlagUtil.isBitSet(flags, 22)) {
            // leading 0x0E/0x0F marks do not count as content before the caret
            for (; n <= nCaret; n += 1L) {
                char c = model.charAt(n);
                if (c != '\u000f' && c != '\u000e') {
                    first = n == nCaret;
                    if (first) {
                        indent = nMin != nCaret;
                    }
                    break;
                }
            }
        } else {
            first = nCaret == nMin;
        }
        if (!first && nMin == nCaret) {
            shapeStyle.spaceBefore = 0.0F;
        }
        long oid = TextEditUtil.extractFlags(nMin);
        if (paraStyle.layoutMode >= 2 && oid != 1152921504606846976L && oid != 2305843009213693952L
                && width < Float.MAX_VALUE) {
            FontFeatureUtil.applyFeatures(width, aux, paraStyle, shapeStyle, parentNode, textRun, oid, styles);
        }
        float lineWidth = width - (shapeStyle.leftIndent + shapeStyle.rightIndent);
        float room = available;
        float initialWidth = lineWidth;
        float extent = 0.0F;
        boolean hasPrev = parent.getPrevious() != null;
        if (aux.compat) {
            if (shapeStyle.contextualBefore && nMin > model.paragraphStart(nMin)
                    && ListNumbering.isSameList(model, textRun, model.runAt(nMin - 1L))) {
                shapeStyle.spaceBefore = 0.0F;
            }
            if (shapeStyle.contextualAfter && nMax < model.paragraphEnd(nMax)
                    && ListNumbering.isSameList(model, textRun, model.runAt(nMax))) {
                shapeStyle.spaceAfter = 0.0F;
            }
        }
        if (!hasPrev && shapeStyle.spaceBefore != 0.0F) {
            if (parent.getParent() != null && parent.getParent().getModel() != null
                    && nCaret != parent.getParent().getCaretOffset(model) && !indent
                    && !shapeStyle.keepSpaceBefore) {
                shapeStyle.spaceBefore = 0.0F;
            } else if (aux.compat && shapeStyle.contextualBefore && nCaret == model.paragraphStart(nCaret)) {
                shapeStyle.spaceBefore = 0.0F;
            }
        }
        if (shapeStyle.sameStyleSpacing) {
            if (first && shapeStyle.spaceBefore != 0.0F && nMin > model.paragraphStart(nMin)) {
                TextRun prevRun = model.runAtOrBefore(nMin - 1L);
                if (SprmUtil.sameStyle(model, textRun.getIndex(), prevRun.getIndex())) {
                    shapeStyle.spaceBefore = 0.0F;
                }
            }
            if (shapeStyle.spaceAfter != 0.0F && nMax < model.paragraphEnd(nMin)) {
                TextRun nextRun = model.runAtOrBefore(nMax);
                if (SprmUtil.sameStyle(model, textRun.getIndex(), nextRun.getIndex())) {
                    shapeStyle.spaceAfter = 0.0F;
                }
            }
        } else if (aux.compat && shapeStyle.spaceBefore != 0.0F) {
            LayoutNode prev = parent.getPrevious();
            if (prev == null && model.paragraphStart(nMin) == 0L) {
                LayoutNode node = parent.getParent();
                if (node != null && node.getIndex() == 29) {
                    PageState pageState = ((PageStateExtended) node).getPageState();
                    if (pageState != null) {
                        LayoutNode last = pageState.getLastChild();
                        if (last != null && last.getIndex() == 3) {
                            node = last;
                        } else {
                            node = null;
                        }
                    } else {
                        node = null;
                    }
                } else {
                    while (node != null && node.getIndex() != 8) {
                        node = node.getParent();
                    }
                    if (node != null) {
                        node = node.getPrevious();
                    }
                    while (node != null && node.getIndex() != 3) {
                        node = node.getLast();
                    }
                }
                prev = node;
            }
            if (indent && !hasPrev) {
                if (aux.version >= 15) {
                    shapeStyle.spaceBefore = 0.0F;
                } else if (prev != null) {
                    prev = prev.getPrevious();
                }
            }
            if (first && prev != null) {
                shapeStyle.spaceBefore -= prev.getSpacing();
                if (shapeStyle.spaceBefore < 0.0F) {
                    shapeStyle.spaceBefore = 0.0F;
                }
            }
        }
        PooledFrameBorder fb = (PooledFrameBorder) parent.getBorderDecor();
        float totalDecoSizeA = 0.0F;
        float totalDecoSizeB = 0.0F;
        if (fb != null) {
            totalDecoSizeA = fb.fixedTop;
            if (!fb.isLeftEmpty()) {
                totalDecoSizeA += fb.getLeftSize();
            }
            if (!fb.isRightEmpty()) {
                totalDecoSizeB += fb.getRightSize() + fb.fixedBottom;
            }
        }
        if (first) {
            room -= shapeStyle.spaceBefore;
        }
        if (layout) {
            if (first) {
                parent.setMarginTop(shapeStyle.spaceBefore);
            } else if (layout) {
                parent.setMarginTop(0.0F);
            }
            if (shapeStyle.direction == 1) {
                parent.setMarginBottom(shapeStyle.rightIndent);
                parent.setMarginRight(shapeStyle.leftIndent);
            } else {
                parent.setMarginBottom(shapeStyle.leftIndent);
                parent.setMarginRight(shapeStyle.rightIndent);
            }
            parent.setPosition(x - parent.getMarginTop() - totalDecoSizeB, y + parent.getMarginBottom());
            parent.setWidth(lineWidth);
        }
        float remaining = room - (totalDecoSizeA + totalDecoSizeB);
        parent.setOrientation(shapeStyle.direction);
        parent.removeChild(parent.getFirstChild(), true);
        FlowSetup.applyFlowFlags(model, nMin, nMax, FlagUtil.isBitSet(flags, 29) ? timeC : Math.max(timeC, nMax),
                aux, shapeStyle);
        LayoutNode newLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
        parent.appendChild(newLine);
        ((LineBox) newLine).setBaseOffset((int) (nCaret - nMin));
        ((LineBox) newLine).setExtraOffset((int) (nMax - nMin));
        newLine.setType((short) 2);
        float shift = 0.0F;
        float wrapBefore = 0.0F;
        float shiftTotal = 0.0F;
        float wrapShift = 0.0F;
        float lineOffset = 0.0F;
        float wrapAfter = 0.0F;
        float indentLeft = shapeStyle.leftIndent;
        boolean breakInRange = FlagUtil.isBitSet(flags, 4);
        boolean initialBreak = breakInRange;
        int result = 0;
        boolean registerItems = FlagUtil.isBitSet(flags, 3);
        int segLen = 0;
        Object lastLine = null;
        boolean noDecoration = true;
        boolean combine = false;
        Object lastBlock = null;
        boolean keepLast = false;
        float extraHeight = 0.0F;
        boolean halfMarker = paraStyle.marginA == 1;
        float paraFirstIndent = 0.0F;
        boolean zoneNumeric = false;
        for (LayoutNode node = parentNode; node != null; node = node.getParent()) {
            if (node instanceof TextFrame) {
                TextFrame frame = (TextFrame) node;
                if (frame.getShape() != null) {
                    zoneNumeric = frame.getShape().getJalsaLio_NodeType() > 0;
                    break;
                }
            }
        }
        int guard = 0;
        layoutLoop:
        while ((remaining > 0.0F && clip > nCaret || breakInRange && newLine == parent.getFirstChild() || combine)
                && ++guard <= 100) {
            float lineIndent = computeIndent(paraStyle, parent, shapeStyle, first);
            if (!first && zoneNumeric) {
                lineIndent = (aux.properties.flags == 16 ? lineIndent : 0.0F) + paraFirstIndent;
            }
            LineProps marker = null;
            if (first) {
                float baseIndent = computeIndent(paraStyle, parent, shapeStyle, false);
                TextRun markerRun = textRun;
                long nEnd = textRun.getEndOffset(model);
                TextRun prevRun = model.runBefore(nEnd - 1L);
                CellFormat cellFormat = model.getStyles();
                if (!FlagUtil.isBitSet(flags, 29)) {
                    boolean same = ((AttrStyleManager) cellFormat).isConflicting(prevRun, textRun, aux);
                    long next = -1L;
                    TextRun prevNext;
                    for (; same && next <= timeC;
                            same = ((AttrStyleManager) cellFormat).isConflicting(prevNext, markerRun, aux)) {
                        markerRun = model.runAt(nEnd);
                        next = markerRun.getEndOffset(model);
                        if (next == nEnd) {
                            break;
                        }
                        prevNext = model.runBefore(next - 1L);
                        nEnd = next;
                    }
                }
                marker = parent.createDecoration(model, markerRun, indentLeft, lineIndent, baseIndent, (short) 2,
                        paraStyle.writingMode, shapeStyle, paraStyle, aux, flags);
                noDecoration = false;
                if (marker != null) {
                    if (aux.startOffset == 2) {
                        lineIndent = 0.0F;
                    }
                    if (halfMarker) {
                        lineIndent += baseIndent == 0.0F ? marker.getTextEnd() : marker.getTextEnd() / 2.0F;
                    } else {
                        lineIndent += marker.getTextEnd();
                        paraFirstIndent = marker.getTextEnd();
                    }
                } else if (zoneNumeric && cellFormat.getLevelF(textRun) == -1) {
                    LayoutNode node = parent.getPrevious();
                    while (node != null && node instanceof LayoutElement
                            && cellFormat.getLevelF(node.getModel()) == -1) {
                        node = node.getPrevious();
                    }
                    if (node != null && node instanceof LayoutElement
                            && ((LayoutElement) node).getDecoration() != null) {
                        lineIndent += ((LayoutElement) node).getDecoration().getTextEnd();
                        paraFirstIndent = ((LayoutElement) node).getDecoration().getTextEnd();
                    }
                }
            }
            ((LineBox) newLine).setLocked(marker != null);
            float lineLeft = lineIndent;
            if (shapeStyle.direction == 1) {
                newLine.setMarginRight(lineIndent);
            } else {
                newLine.setMarginBottom(lineIndent);
            }
            float remainW = lineWidth - lineIndent;
            newLine.setPosition(lineOffset, newLine.getMarginBottom());
            newLine.setDisabled(true);
            result = layoutLine(model, (LineBox) newLine, styles, textRun, aux, paraStyle, shapeStyle, marker,
                    collectItems ? listA : null, collectItems ? listB : null, indentLeft + lineLeft, lineOffset,
                    lineLeft, remaining, remainW, nMin, nMax, timeC, flags, 0);
            newLine.setDisabled(false);
            float lineSize = newLine.getSpacingBefore((byte) 0);
            if (result == 6) {
                ParagraphBox paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                result = LineBreakLayout.getInstance()
                        .layoutLineMode2(model, styles, textRun, parent, parent, paraBox, newLine, marker, aux,
                        paraStyle, shapeStyle, listA, listB, lineOffset, lineLeft, remaining, remainW,
                        indentLeft + lineLeft, nMin, nMax, timeC, flags, collectItems, result);
                if (!paraBox.isFinished()) {
                    paraBox.setLocked(marker != null);
                    lineSize = paraBox.getSpacingBefore((byte) 0);
                    newLine = paraBox;
                }
            } else if (result == 9) {
                ParagraphBox paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                result = ExtLineLayout.getInstance()
                        .layoutFragment(model, styles, textRun, parent, parent, paraBox, newLine, marker, aux,
                        paraStyle, shapeStyle, listA, listB, lineOffset, lineLeft, remaining, remainW,
                        indentLeft + lineLeft, nMin, nMax, timeC, flags, collectItems, result);
                if (!paraBox.isFinished()) {
                    paraBox.setLocked(marker != null);
                    lineSize = paraBox.getSpacingBefore((byte) 0);
                    newLine = paraBox;
                }
            } else if (result == 11) {
                boolean isTableAnchor = EditUtil.isBoundaryItem(model, newLine.getEndOffset(model));
                ParagraphBox paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                result = LineLayout.layoutRun(model, styles, textRun, parent, parent, paraBox, newLine, marker, aux,
                        paraStyle, shapeStyle, listA, listB, lineOffset, lineLeft, remainW, remaining, indentLeft,
                        nMin, nMax, timeC, flags, collectItems, result, isTableAnchor);
                if (!paraBox.isFinished()) {
                    paraBox.setLocked(marker != null);
                    lineSize = paraBox.getSpacingBefore((byte) 0);
                    newLine = paraBox;
                    if (isTableAnchor) {
                        newLine.setAscent((remainW - newLine.getSpacingBefore((byte) 1) - newLine.getAscent()) / 2.0F);
                    }
                }
            }
            if (lineSize <= 0.0F) {
                break;
            }
            if (breakInRange && newLine.getFirstChild() == null
                    || result == 4 && newLine.getFirstChild() instanceof TextSegment
                    && ((TextSegment) newLine.getFirstChild()).charCount == 1
                    && newLine.getFirstChild().getPrevious() == null
                    && newLine.getFirstChild().getNext() == null) {
                registerItems = false;
            }
            if (newLine.getPrevious() == null && listA != null && listA.size() > 0) {
                if (collectItems && !FlagUtil.isBitSet(flags, 8)) {
                    FlowUtil.layoutItems(model, null, parent, start, newLine.getEndOffset(model), listA,
                            FlagUtil.isBitSet(flags, 16));
                }
            } else if (newLine.getPrevious() == null) {
                registerItems = false;
            }
            newLine.setMarginTop(newLine.getMarginTop() + shift);
            boolean manualBlock = false;
            LinkedBounds blocks = null;
            float wrapSize = lineSize;
            if (registerItems) {
                if (first) {
                    wrapSize += totalDecoSizeB + shapeStyle.spaceBefore;
                }
                long lineEnd = newLine.getEndOffset(model);
                if (nMax == lineEnd) {
                    wrapSize += totalDecoSizeA + shapeStyle.spaceAfter;
                } else if (nMax < lineEnd) {
                    float withDeco = wrapSize + totalDecoSizeA;
                    if (!styles.isBlockedNone(model.runBefore(nMax - 1L), parent.getModel(), aux, false)) {
                        wrapSize = withDeco + shapeStyle.spaceAfter;
                    } else {
                        float gap = 0.0F;
                        if (lineEnd < timeC) {
                            TextRun run = model.runAtOrBefore(lineEnd - 1L);
                            if (run != null && lineEnd == run.getEndOffset(model)) {
                                if (styles.isStarted(run)) {
                                    gap = 5.0F * DlgUtility.POINT_TO_PIXEL;
                                } else {
                                    float weight = styles.getBoldWeight(run);
                                    if (styles.isBold(run)) {
                                        weight *= LayoutUtils.getFontSize(model, lineEnd);
                                    }
                                    gap = weight * DlgUtility.POINT_TO_PIXEL;
                                }
                            }
                        }
                        wrapSize = withDeco + gap;
                    }
                }
            }
            // shift the line past floating items that leave no room beside it
            while (blocks == null && registerItems) {
                if (aux.version < 15 && styles.isUnderlined2((CellRef) model)) {
                    lineIndent -= shapeStyle.leftIndent;
                }
                if (first) {
                    blocks = FlowUtil.computeWrapLine(model, parent, 6, x + lineOffset - shift - wrapSize,
                            y + indentLeft, wrapSize, remainW + lineIndent, listA);
                } else {
                    blocks = FlowUtil.computeWrapLine(model, parent, 6,
                            (layout ? parent.getOriginX() : x) + lineOffset - shift - wrapSize, y + indentLeft,
                            wrapSize, remainW + lineIndent, listA);
                }
                if (shapeStyle.direction == 1 && blocks != null) {
                    blocks = FlowUtil.shiftList(blocks, shapeStyle);
                }
                if (blocks == null || blocks.span != 0.0F || !(blocks.width > 0.0F)) {
                    break;
                }
                if (LayoutUtils.compareLengthsTwips(lineSize, remaining, 1) || breakInRange) {
                    shift += blocks.width;
                    wrapShift += blocks.width;
                }
                blocks = null;
                if (!(shift > 0.0F) || !(shift + lineSize <= remaining)) {
                    break;
                }
            }
            int localFlags = blocks != null && blocks.next != null && !shapeStyle.noWrapPush
                    ? FlagUtil.setBitValue(flags, 12, true) : flags;
            float minSpan = 0.25F * DlgUtility.PIXEL_UNIT;
            float lastSpan = minSpan;
            if (shift != 0.0F) {
                if (LayoutUtils.compareLengthsTwips(shift + lineSize, remaining, 4)) {
                    if (parent.getFirstChild() != newLine || !breakInRange && layout) {
                        if (parent.getFirstChild() == newLine) {
                            extent = 0.0F;
                            break;
                        }
                        nCaret = newLine.getEndOffset(model);
                        extent += lineSize;
                        LayoutNode prevLine = newLine;
                        if (columnZone && result == 4 || (!layout || nCaret >= clip) && (layout || nCaret >= nRangeEnd)) {
                            newLine = null;
                            break;
                        }
                        newLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                        insertNodeAfter(parent, prevLine, newLine);
                        ((LineBox) newLine).setBaseOffset((int) (nCaret - nMin));
                        ((LineBox) newLine).setExtraOffset((int) (nMax - nMin));
                        newLine.setType((short) 2);
                        if (shapeStyle.widowControl && remaining < 0.0F) {
                            boolean toggled = !combine;
                        }
                        break;
                    }
                    shift = remaining - lineSize;
                    registerItems = false;
                    blocks = null;
                }
                lineOffset -= shift;
                remaining -= shift;
                extent += shift;
                shiftTotal += shift;
                if (blocks == null) {
                    blocks = new LinkedBounds();
                    blocks.startX = x - lineOffset - shift;
                    blocks.startY = y + lineLeft;
                    blocks.span = remainW + lineLeft;
                    blocks.width = lineSize;
                    localFlags = flags;
                    lastSpan = 0.0F;
                    manualBlock = true;
                    minSpan = 0.0F;
                }
            }
            segLen = (int) (newLine.getEndOffset(model) - newLine.getStartOffset(model));
            if (blocks != null) {
                // split the line into segments, one per free span beside the floating items
                float blockLineSize = lineSize;
                LayoutNode row = DrawObjectFactory.createFromType(textRun, (short) 3, null);
                ((LineBox) row).setBaseOffset((int) (nCaret - nMin));
                LayoutNode prevLine = newLine.getPrevious();
                PageLayout3.getInstance().removeItems(newLine, paraStyle, shapeStyle, model, listA);
                if (prevLine != null) {
                    prevLine.setNext(row);
                    row.setPrevious(prevLine);
                    newLine.clearChildren();
                    newLine = row;
                    newLine.setParent(parent);
                } else {
                    parent.removeChild(newLine, true);
                    parent.appendChild(row);
                    newLine = row;
                }
                newLine.setType((short) 2);
                if (shapeStyle.direction == 1) {
                    newLine.setMarginBottom(lineIndent);
                } else {
                    newLine.setMarginRight(lineIndent);
                }
                newLine.setMarginTop(shiftTotal);
                newLine.setPosition(lineOffset, newLine.getMarginBottom());
                newLine.setDisabled(true);
                if (marker != null) {
                    marker.setLeft(lineOffset);
                    marker.setMarginLeft(0.0F);
                    marker.setMarginTop(0.0F);
                }
                long segStart = nCaret;
                long segEnd = nCaret;
                float maxSize = 0.0F;
                float maxExtent = 0.0F;
                float minWidth = 2.1474836E09F;
                while (true) {
                    if (blocks != null) {
                        minWidth = Math.min(minWidth, blocks.width);
                        if (!(lineLeft > 0.0F) && !(indentLeft > 0.0F)) {
                            if (blocks.span <= lastSpan && lastSpan > 0.0F) {
                                blocks = blocks.next;
                                continue;
                            }
                        } else {
                            float offsetY = 0.0F;
                            if (first) {
                                if (paraStyle.layoutMode == 3) {
                                    float gridY = paraStyle.bulletSize - shapeStyle.leftIndent;
                                    while (gridY < blocks.startY) {
                                        gridY += paraStyle.bulletSize;
                                    }
                                    blocks.span -= gridY - blocks.startY;
                                    blocks.startY = gridY;
                                } else {
                                    if (newLine.getFirstChild() == null) {
                                        offsetY = lineLeft;
                                    }
                                    blocks.startY += offsetY;
                                }
                            } else if (lineLeft > blocks.startY) {
                                blocks.span -= lineLeft - blocks.startY;
                                blocks.startY = lineLeft;
                            }
                            if (first && newLine.getFirstChild() == null && blocks.span - offsetY <= minSpan
                                    && blocks.next == null) {
                                blocks.span = minSpan + 1.0F;
                            } else {
                                if (first && blocks.span - offsetY <= lastSpan || blocks.span - offsetY <= 0.0F) {
                                    blocks = blocks.next;
                                    continue;
                                }
                                blocks.span -= offsetY;
                            }
                        }
                        LayoutNode segment = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                        newLine.appendChild(segment);
                        segment.setDisabled(true);
                        ((LineBox) segment).setBaseOffset((int) (segStart - nMin));
                        segment.setType((short) 2);
                        if (segment == newLine.getFirstChild()) {
                            if (shapeStyle.direction != 0) {
                                LinkedBounds tail = blocks;
                                while (tail.next != null) {
                                    tail = tail.next;
                                }
                                newLine.setAscent(tail.startY);
                                newLine.setMarginBottom(tail.startY);
                            } else {
                                newLine.setAscent(blocks.startY);
                                newLine.setMarginBottom(blocks.startY);
                            }
                        }
                        segment.setPosition(0.0F, blocks.startY - newLine.getAscent());
                        float usedSize = 0.0F;
                        if (blocks.span > minSpan) {
                            FlowSetup.arrangeLines(shapeStyle);
                            if (blocks.startY + blocks.span < (int) fullWidth) {
                                ((LineBox) segment).setLineHeight(blocks.span);
                            }
                            boolean savedOverflow = shapeStyle.allowOverflow;
                            shapeStyle.allowOverflow = false;
                            result = layoutLine(model, (LineBox) segment, styles, textRun, aux, paraStyle, shapeStyle,
                                    segment == newLine.getFirstChild() ? marker : null, null, null,
                                    indentLeft + blocks.startY + lineLeft, blocks.startX + lineOffset,
                                    blocks.startY + lineLeft, remaining, blocks.span, nMin, clip, timeC, localFlags, 0);
                            shapeStyle.allowOverflow = savedOverflow;
                            segment.setDisabled(false);
                            if (result == 6) {
                                ParagraphBox paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun,
                                        (short) 14, null);
                                result = LineBreakLayout.getInstance()
                                        .layoutLineMode2(model, styles, textRun, parent, row, paraBox, segment,
                                        segment == newLine.getFirstChild() ? marker : null, aux, paraStyle, shapeStyle,
                                        listA, listB, lineOffset, blocks.startY - newLine.getAscent(), remaining,
                                        blocks.span, indentLeft, nMin, nMax, timeC, flags, collectItems, result);
                                if (!paraBox.isFinished()) {
                                    segment = paraBox;
                                }
                            } else if (result == 9) {
                                ParagraphBox paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun,
                                        (short) 14, null);
                                result = ExtLineLayout.getInstance()
                                        .layoutFragment(model, styles, textRun, parent, row, paraBox, segment,
                                        segment == newLine.getFirstChild() ? marker : null, aux, paraStyle, shapeStyle,
                                        listA, listB, lineOffset, blocks.startY, remaining, blocks.span, indentLeft,
                                        nMin, nMax, timeC, flags, collectItems, result);
                                if (!paraBox.isFinished()) {
                                    segment = paraBox;
                                }
                            } else if (result == 3) {
                                LayoutNode last = segment.getLast();
                                float outerSize = 0.0F;
                                if (segment.getParent() != null && segment.getParent().getParent() != null
                                        && segment.getParent().getParent().getParent() != null) {
                                    outerSize = segment.getParent().getParent().getParent().getHeight();
                                }
                                if (styles.getAnchorType(last.getModel().getIndex()) == 3) {
                                    extraHeight = blocks.width - segment.getSpacingBefore((byte) 0);
                                    blocks.next = null;
                                    if (extraHeight < 0.0F || outerSize != 0.0F && blocks.width >= outerSize) {
                                        extraHeight = 0.0F;
                                    }
                                }
                            }
                            float segSize = segment.getSpacingBefore((byte) 0);
                            float segCross = segment.getSpacingBefore((byte) 1);
                            segEnd = segment.getEndOffset(model);
                            boolean accepted = manualBlock;
                            if (segSize > 0.0F && segEnd > segStart && !accepted) {
                                if (segCross == 0.0F) {
                                    if (result > 2) {
                                        accepted = true;
                                    }
                                } else if (segCross > 0.0F) {
                                    if (result != 2 && result != 1) {
                                        if (LayoutUtils.compareLengthsTwips(
                                                segCross - ((LineBox) segment).getLineHeight(), blocks.span, 2)) {
                                            accepted = true;
                                        }
                                    } else {
                                        accepted = true;
                                    }
                                }
                            }
                            if (accepted) {
                                usedSize = segment.getSpacingBefore((byte) 0);
                                maxExtent = Math.max(segCross, segment.getAscent() + segCross);
                            } else {
                                usedSize = 0.0F;
                            }
                        }
                        if (usedSize == 0.0F || segment.getFirstChild() == null) {
                            PageLayout3.getInstance().removeItems(segment, paraStyle, shapeStyle, model, listA);
                            newLine.removeChild(segment, true);
                            lastSpan = Math.max(blocks.span, lastSpan);
                            blocks = blocks.next;
                            continue;
                        }
                        boolean wideNext = blocks.next != null && blocks.next.span > UIConstants.DPIAdjust(22.4);
                        segStart = segEnd;
                        lastSpan = minSpan;
                        maxSize = Math.max(maxSize, usedSize);
                        ((LineBox) newLine).setExtraOffset((int) (segEnd - nMin));
                        if (segEnd < clip && result != 4 && (result != 3 || wideNext)) {
                            blocks = blocks.next;
                            continue;
                        }
                    }
                    float lineMax = maxSize;
                    newLine.setSize(maxSize, maxExtent <= 0.0F ? lineWidth : maxExtent);
                    newLine.setDisabled(false);
                    if (lineMax > 0.0F && newLine.getFirstChild() != null) {
                        ((TextObject) newLine).alignContent(aux, paraStyle, shapeStyle, marker, lineWidth, (short) 1,
                                !FlagUtil.isBitSet(flags, 9));
                        lineSize = newLine.getSpacingBefore((byte) 0) - shiftTotal;
                        Object finished = null;
                        break;
                    }
                    // nothing fit beside the items: retry the line further on
                    nCaret = newLine.getStartOffset(model);
                    shift = Math.max(Math.max(minWidth, 1.0F), blockLineSize);
                    if (remaining < lineIndent + blockLineSize) {
                        if (parent.getFirstChild() != newLine) {
                            break layoutLoop;
                        }
                        if (!breakInRange) {
                            extent = 0.0F;
                            break layoutLoop;
                        }
                        registerItems = false;
                    }
                    parent.removeChild(newLine, true);
                    newLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                    parent.appendChild(newLine);
                    ((LineBox) newLine).setBaseOffset((int) (nCaret - nMin));
                    newLine.setType((short) 3);
                    continue layoutLoop;
                }
            }
            long lineEnd = newLine.getEndOffset(model);
            if (!breakInRange && rangeEnd == clip && lineEnd > clip) {
                if (newLine.getPrevious() != null) {
                    extent = parent.getSpacingBefore((byte) 0);
                    break;
                }
                extent = 0.0F;
                break;
            }
            float advance = lineSize + extraHeight;
            extraHeight = 0.0F;
            lineOffset -= advance;
            if (blocks != null) {
                wrapShift = wrapShift == 0.0F ? blocks.startX + blocks.width : blocks.width;
            }
            float blockAdvance = blocks != null && parent.getPrevious() != null
                    && (!registerItems || !(parent.getPrevious() instanceof BlockNode)) ? blocks.width : advance;
            remaining -= aux.version >= 15 && blocks != null && !(blocks.span >= lineWidth) ? blockAdvance : advance;
            if (layout && !breakInRange && LayoutUtils.compareLengthsTwips(remaining, 0.0F, 1)) {
                extent -= shift;
                if (shapeStyle.verticalAlign == 4 || table) {
                    break;
                }
                float spacing = newLine.getSpacing();
                if (FontUtils.hasOverhang(((LineBox) newLine).getFontFlags())) {
                    spacing -= FontUtils.getOverhang(newLine.getFontInfo());
                }
                if (remaining + spacing < 0.0F) {
                    break;
                }
            }
            extent += advance;
            nCaret = lineEnd;
            if (newLine.getParent() != parent) {
                newLine.setParent(parent);
            }
            shiftTotal = 0.0F;
            shift = 0.0F;
            first = false;
            LayoutNode prevLine = newLine;
            if (columnZone && result == 4 && result != 8
                    || (!layout || nCaret >= clip) && (layout || nCaret >= nRangeEnd)) {
                if (table && shapeStyle.spaceAfter > remaining && !breakInRange && !parent.locked) {
                    keepLast = true;
                    nCaret = newLine.getStartOffset(model);
                    break;
                }
                newLine = null;
                break;
            }
            newLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
            insertNodeAfter(parent, prevLine, newLine);
            ((LineBox) newLine).setBaseOffset((int) (nCaret - nMin));
            ((LineBox) newLine).setExtraOffset((int) (nMax - nMin));
            newLine.setType((short) 2);
            if (shapeStyle.widowControl && remaining < 0.0F) {
                combine = !combine;
            }
            if (breakInRange) {
                breakInRange = false;
                flags = FlagUtil.setBitValue(flags, 4, false);
            }
        }
        if (noDecoration) {
            parent.disposeDecoration();
        }
        paraStyle.timeB = needAdjust ? savedTimeB : paraStyle.timeB;
        if (!(extent <= 0.0F) && !keepLast) {
            parent.setDisabled(false);
            parent.setSize(extent, lineWidth);
            if (nMax <= nCaret) {
                parent.markComplete();
                newParent = null;
                if (nMax == nCaret) {
                    if (LayoutUtils.isParagraphEnd(model, styles, aux, paraStyle, textRun)) {
                        parent.setState(2);
                    } else {
                        parent.setState(0);
                    }
                    parent.setMarginLeft(shapeStyle.spaceAfter);
                } else {
                    parent.setState(1);
                    parent.setRangeOffset(nCaret - nMin);
                    if (!styles.isBlockedNone(model.runBefore(nMax - 1L), parent.getModel(), aux, false)) {
                        parent.setMarginLeft(shapeStyle.spaceAfter);
                    } else {
                        float gap = 0.0F;
                        if (nCaret < timeC) {
                            TextRun run = model.runAtOrBefore(nCaret - 1L);
                            if (run != null && nCaret == run.getEndOffset(model)) {
                                if (styles.isStarted(run)) {
                                    gap = 5.0F * DlgUtility.POINT_TO_PIXEL;
                                } else {
                                    float weight = styles.getBoldWeight(run);
                                    if (styles.isBold(run)) {
                                        weight *= LayoutUtils.getFontSize(model, nCaret);
                                    }
                                    gap = weight * DlgUtility.POINT_TO_PIXEL;
                                }
                            }
                        }
                        parent.setMarginLeft(gap);
                    }
                }
            } else if (layout) {
                parent.setMarginLeft(0.0F);
                if (fb != null) {
                    fb.setSplit(true);
                    fb.fixedTop = 0.0F;
                }
                boolean split = true;
                // widow and orphan control: move a line along or the whole paragraph
                if (result != 4 && shapeStyle.widowControl && newLine != null) {
                    LayoutNode node = newLine.getPrevious();
                    int before = 0;
                    for (; node != null; node = node.getPrevious()) {
                        before++;
                    }
                    boolean lastFits = newLine.getStartOffset(model) + segLen >= nMax;
                    if (before >= 2 && (!lastFits || before >= 3)) {
                        if (lastFits) {
                            newLine = newLine.getPrevious();
                            nCaret = newLine.getStartOffset(model);
                            extent -= newLine.getSpacingBefore((byte) 0);
                            parent.setSize(extent, lineWidth);
                        }
                    } else if (!initialBreak) {
                        newParent = parent;
                        parent.setSize(0.0F, 0.0F);
                        split = false;
                    }
                }
                if (split) {
                    LayoutElement next = (LayoutElement) parent.getContinuation();
                    if (next == null) {
                        next = (LayoutElement) DrawObjectFactory.createFromType(textRun, (short) 4, null);
                        parent.setContinuation(next);
                        next.setParent(parent.getParent());
                    }
                    next.setDisabled(true);
                    next.initRange(nCaret, model);
                    if (newLine != null) {
                        next.removeChild(next.getContent(), true);
                        if (newLine.getPrevious() != null) {
                            newLine.getPrevious().setNext(null);
                        }
                        next.setFirstChild(newLine);
                        newLine.setPrevious(null);
                        if (((LineBox) newLine).hasAnchors()) {
                            AnchorNode anchor = ((LineBox) newLine).getFirstAnchor();
                            while (anchor != null) {
                                LayoutNode done = anchor;
                                anchor = (AnchorNode) anchor.getNext();
                                done.clearChildren();
                            }
                        }
                        ((LineBox) newLine).setAnchors(null);
                    }
                    parent.setNext(null);
                    newParent = next;
                }
            }
            if (!FlagUtil.isBitSet(flags, 8) && !FlagUtil.isBitSet(flags, 2)) {
                long end = nCaret;
                if (listA != null && listB != null && (listA.size() > 0 || listB.size() > 0)) {
                    FlowUtil.layoutItemsInRange(model, null, parent, start, clip, listB, listA,
                            FlagUtil.isBitSet(flags, 16));
                    FlowUtil.distributeItems(model, parent, start, end, listA, listB);
                }
            }
            parent.finishLayout();
        } else {
            PageLayout3.getInstance().removeItems(newLine, paraStyle, shapeStyle, model, listA);
            newParent = parent;
            parent.setSize(0.0F, 0.0F);
            if (listB != null && listB.size() > 0) {
                listB.clear();
            }
        }
        LayoutNode node = parent.getFirstChild();
        float accumulated = 0.0F;
        LineProps marker = parent.getDecoration();
        for (; node != null; node = node.getNext()) {
            accumulated += node.getSpacingBefore((byte) 0);
            node.setLeft(extent - accumulated + node.getSpacing());
            if (marker != null) {
                marker.setLeft(extent - accumulated + marker.getSpacing());
                marker = null;
            }
        }
        if (bounds != null) {
            LayoutUtils.layoutNodeBounds(parent, parent.getFirstChild(), null, bounds, aux, (short) 1, (byte) 1,
                    extent);
        }
        parent.getLayoutCache().end();
        return newParent;
    }
}
