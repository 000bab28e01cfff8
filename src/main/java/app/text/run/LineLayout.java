package app.text.run;

import app.common.util.CharArrayOps;
import app.constants2.GlyphSpacing;
import app.office.shape.text.box.ShapeTextElement;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.text.layout3.FlowPainter;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.CellRef;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextLayoutState;
import app.text.layout3.TextRun2;

public class LineLayout {

    public static LayoutNode layoutForward(
        DocumentModel visitor, CharStyle visitor2, ParaStyle visitor3, ShapeStyle shapeStyle, LayoutParams shapeValue, TextRun currentRun, CellVisitState cellVisitState, float chapterIndex, float shapeIndex, float shapeCount, float distanceIndex, int offsetIndex
            ) {
        float remaining = distanceIndex;
        float x = 0f;
        float y = 0f;
        float total = 0f;
        long startRun = currentRun.getStart(visitor);
        long endRun = currentRun.getEnd(visitor);
        long offset1 = startRun;
        boolean firstLine = LeaderResolver.hasFlag(offsetIndex, 4);
        DrawSurface nextRun = new DrawSurface(currentRun);
        nextRun.setStartOffset((int) (offset1 - startRun));
        nextRun.setEndOffset((int) (endRun - startRun));
        nextRun.setFlow((short) 0);
        cellVisitState.appendChild(nextRun);
        cellVisitState.setHorizontalStart(shapeStyle.miterLimit);
        cellVisitState.setHorizontalEnd(shapeStyle.lineWidth);
        cellVisitState.setLocation(chapterIndex + cellVisitState.getLeftInset(), shapeIndex + cellVisitState.getTopInset());
        // lines are stacked top to bottom until the height or the text runs out
        while (remaining > 0f && offset1 < endRun) {
            nextRun.setLocation(x, y);
            nextRun.setFlow((short) 0);
            layoutRun(visitor, visitor2, visitor3, shapeStyle, shapeValue, currentRun, cellVisitState, nextRun, offset1, x, y, shapeCount, remaining, offsetIndex);
            nextRun.setDirty(false);
            float lineHeight = nextRun.getSize((byte) 1);
            if (lineHeight <= 0f) {
                break;
            }
            y += lineHeight;
            remaining -= lineHeight;
            if (!firstLine && LeaderResolver.floatCompare(remaining, 0f, 1)) {
                break;
            }
            offset1 = nextRun.getEnd(visitor);
            total += lineHeight;
            DrawSurface previousLine = nextRun;
            if (offset1 < endRun) {
                nextRun = new DrawSurface(currentRun);
                nextRun.setStartOffset((int) (offset1 - startRun));
                nextRun.setEndOffset((int) (endRun - startRun));
                insertAfter(cellVisitState, previousLine, nextRun);
            }
            if (firstLine) {
                firstLine = false;
                offsetIndex = LeaderResolver.setFlag(offsetIndex, 4, false);
            }
        }
        cellVisitState.setDirty(false);
        cellVisitState.setSize(shapeCount, total);
        return null;
    }

    public static LayoutNode layoutReverse(
        DocumentModel visitor, CharStyle visitor2, ParaStyle visitor3, ShapeStyle shapeStyle, LayoutParams shapeValue, TextRun currentRun, CellVisitState cellVisitState, float chapterIndex, float shapeIndex, float shapeCount, float distanceIndex, int offsetIndex
            ) {
        float remaining = shapeCount;
        float x = 0f;
        float y = 0f;
        float total = 0f;
        long startRun = currentRun.getStart(visitor);
        long endRun = currentRun.getEnd(visitor);
        long offset1 = startRun;
        boolean firstLine = LeaderResolver.hasFlag(offsetIndex, 4);
        DrawSurface nextRun = new DrawSurface(currentRun);
        nextRun.setStartOffset((int) (offset1 - startRun));
        nextRun.setEndOffset((int) (endRun - startRun));
        nextRun.setFlow((short) 2);
        cellVisitState.appendChild(nextRun);
        cellVisitState.setVerticalStart(shapeStyle.miterLimit);
        cellVisitState.setVerticalEnd(shapeStyle.lineWidth);
        cellVisitState.setLocation(chapterIndex - cellVisitState.getRightInset(), shapeIndex + cellVisitState.getTopInset());
        cellVisitState.setExtent(distanceIndex);
        // vertical columns are laid out from right to left
        while (remaining > 0f && offset1 < endRun) {
            nextRun.setLocation(x, y);
            nextRun.setFlow((short) 2);
            layoutSimpleRun(visitor, visitor2, visitor3, shapeStyle, shapeValue, currentRun, cellVisitState, nextRun, offset1, x, y, remaining, distanceIndex, offsetIndex);
            nextRun.setDirty(false);
            float lineWidth = nextRun.getSize((byte) 0);
            if (lineWidth <= 0f) {
                break;
            }
            x -= lineWidth;
            remaining -= lineWidth;
            if (!firstLine && LeaderResolver.floatCompare(remaining, 0f, 1)) {
                break;
            }
            offset1 = nextRun.getEnd(visitor);
            total += lineWidth;
            DrawSurface previousLine = nextRun;
            if (offset1 < endRun) {
                nextRun = new DrawSurface(currentRun);
                nextRun.setStartOffset((int) (offset1 - startRun));
                nextRun.setEndOffset((int) (endRun - startRun));
                insertAfter(cellVisitState, previousLine, nextRun);
            }
            if (firstLine) {
                firstLine = false;
                offsetIndex = LeaderResolver.setFlag(offsetIndex, 4, false);
            }
        }
        cellVisitState.setDirty(false);
        cellVisitState.setSize(total, distanceIndex);
        LayoutNode column = cellVisitState.getFirstChild();
        float used = 0f;
        for (; column != null; column = column.getNext()) {
            used += column.getSize((byte) 0);
            column.setX(total - used + column.getLeftInset());
        }
        return null;
    }

    public static int layoutRun(
            DocumentModel visitor, CharStyle visitor2, ParaStyle visitor3, ShapeStyle shapeStyle, LayoutParams shapeValue, TextRun currentRun, CellVisitState cellVisitState, DrawSurface rootWrap, long chapterEnd, float chapterIndex, float shapeIndex, float shapeCount, float distanceIndex, int offsetIndex
            ) {
        rootWrap.setBold(visitor2.bold);
        float remaining = shapeCount;
        float x = 0f;
        float y = 0f;
        float lineWidth = 0f;
        long offset1 = chapterEnd;
        boolean wrap = false;
        long startRun = currentRun.getStart(visitor);
        long endRun = currentRun.getEnd(visitor);
        long startRun2 = visitor.getRunStart(offset1);
        int code2 = 0;
        boolean firstLine = true;
        int offsetIndex1 = LeaderResolver.setFlag(offsetIndex, 4, true);
        CellRef cellValue = null;
        TextRun currentStyleRun = visitor.bidiRunAt(offset1);
        boolean inBidiRun = false;
        byte runLevel;
        if (currentStyleRun != null) {
            inBidiRun = true;
            runLevel = currentStyleRun.getDirection(visitor);
        } else {
            runLevel = 0;
        }
        LayoutNode previousLine = rootWrap.getPrevious();
        TextLayoutState textState = FontLayoutUtil.obtainLayoutState();
        long offset2 = previousLine == null ? startRun : previousLine.getStart(visitor);
        DecodedText decodedText = visitor.getText(offset2, endRun - offset2);
        while (offset1 < endRun && code2 == 0) {
            TextRun run2 = visitor.getLeafElement(offset1);
            textState = FontLayoutUtil.layout(decodedText, offset1, visitor.getRunEnd(offset1), endRun, run2, null, rootWrap, chapterEnd, offset2, currentRun, startRun, shapeStyle, visitor.getEditor(), visitor2, false, visitor, false, false, 0L, runLevel, (short) 0, FlowPainter.getFlowHint(visitor, run2), textState);
            while (offset1 < textState.end && code2 == 0) {
                TextRun run22 = visitor.getLeafElement(offset1);
                long endRun2 = visitor.getRunEnd(offset1);
                long limit = endRun2;
                // a bidi run that ends inside the style run also ends the element
                if (inBidiRun && currentStyleRun != null) {
                    long bidiEnd = currentStyleRun.getEnd(visitor);
                    if (bidiEnd < endRun2) {
                        limit = bidiEnd;
                    }
                }
                long endRun22 = Math.min(limit, textState.end);
                long boundary = findSurrogateBoundary(visitor, offset1, endRun22, shapeStyle, currentRun.getStart(visitor));
                long nextCharOffset = endRun22 < boundary ? endRun22 : boundary;
                char c1 = visitor.getCharAt(nextCharOffset);
                char c2 = nextCharOffset + 1L < endRun22 ? visitor.getCharAt(nextCharOffset + 1L) : '\0';
                if (nextCharOffset == offset1 && Character.isHighSurrogate(c1) && Character.isLowSurrogate(c2)) {
                    cellValue = new TextRun2(run22);
                    cellValue.setCharEnd((int) (offset1 + 2L));
                    nextCharOffset = offset1 + 2L;
                } else if (visitor.getDocType() == 17) {
                    cellValue = new MaskedTextRun(run22);
                } else if (visitor.getEditor().getFontType(run22) == 20) {
                    cellValue = new SpecialTextRun(run22);
                } else {
                    cellValue = new TextRun3(run22);
                    if (cellValue.getType() == 50) {
                        ((TextRun3) cellValue).setLayoutHint(textState.shapeData);
                    }
                }
                code2 = placeElement(visitor, visitor2, visitor3, shapeStyle, shapeValue, currentRun, rootWrap, cellValue, x, y, remaining, runLevel, offset1, nextCharOffset, offsetIndex1, startRun2);
                float width = cellValue.getWidth();
                lineWidth += width;
                remaining -= width;
                x += width;
                offset1 = cellValue.getEnd(visitor);
                wrap = lineWidth >= shapeCount;
                currentStyleRun = visitor.bidiRunAt(offset1);
                if (currentStyleRun != null) {
                    runLevel = currentStyleRun.getDirection(visitor);
                    inBidiRun = true;
                } else {
                    runLevel = 0;
                    inBidiRun = false;
                }
                if (offset1 == endRun2) {
                    startRun2 = endRun2;
                }
                if (firstLine) {
                    firstLine = false;
                    offsetIndex1 = LeaderResolver.setFlag(offsetIndex1, 4, false);
                }
            }
        }
        FontLayoutUtil.releaseLayoutState(textState);
        rootWrap.setEndOffset((int) (offset1 - startRun));
        // code 2: the line overflowed and has to be broken
        if (code2 == 2) {
            DecodedText text = visitor.getText(chapterEnd, endRun - chapterEnd);
            long breakOffset = chapterEnd + (FontUtils.findLineBreak(visitor, text, wrap, (int) (offset1 - chapterEnd), false, runLevel, shapeStyle.shapeType, false, shapeStyle, visitor2) & 0xfff);
            if (breakOffset == chapterEnd) {
                rootWrap.removeFrom(rootWrap.getFirstChild(), true);
                return code2;
            }
            if (breakOffset > offset1 && cellValue != null) {
                char lastChar;
                if (cellValue.getType() == 50 && ((TextRun3) cellValue).getTextFlow() != 0) {
                    TextRun run2 = visitor.getLeafElement(offset1);
                    long endRun2 = visitor.getRunEnd(offset1);
                    cellValue = new TextRun3(run2);
                    long startRun23 = visitor.getRunStart(offset1);
                    TextRun run22 = visitor.bidiRunAt(offset1);
                    byte level;
                    if (run22 != null) {
                        level = run22.getDirection(visitor);
                    } else {
                        level = 0;
                    }
                    placeElement(visitor, visitor2, visitor3, shapeStyle, shapeValue, currentRun, rootWrap, cellValue, x, y, 10000.0F, level, offset1, endRun2 < breakOffset ? endRun2 : breakOffset, offsetIndex1, startRun23);
                    lastChar = text.charAt((int) (cellValue.getEnd(visitor) - 1L - chapterEnd + text.start));
                } else {
                    cellValue.setCharEnd((int) (breakOffset - startRun));
                    cellValue.setWidth(cellValue.measureWidth(visitor, visitor2, visitor3, shapeStyle));
                    lastChar = text.charAt((int) (breakOffset - chapterEnd - 1L) + text.start);
                }
                if (lastChar == '\u000b' || lastChar == '\n' || lastChar == '\r') {
                    code2 = 3;
                    cellValue.setWidth(cellValue.getWidth() - GlyphSpacing.newlineWidth);
                }
            }
            boolean visible = false;
            if (visitor2.visible && code2 != 4 && code2 != 3 && runLevel == 1 && shapeStyle.shapeType == 1) {
                int[] range = FontUtils.findWordBreak(text.getChars(), (int) (breakOffset - chapterEnd), (int) (offset1 - chapterEnd));
                if (range != null) {
                    breakOffset = range[0] + chapterEnd;
                    visible = range[1] == 1;
                }
            }
            LayoutNode endElement = findElementAt(visitor, visitor2, visitor3, shapeStyle, rootWrap, chapterIndex, breakOffset, true);
            if (visible && endElement != null) {
                GlyphPainter glyphPainter = new GlyphPainter();
                glyphPainter.init(visitor, visitor3, shapeStyle, currentRun, endElement.getAnchorInfo());
                float width = 0f;
                for (LayoutNode n2 = rootWrap.getFirstChild(); n2 != null; n2 = n2.getNext()) {
                    width += n2.getWidth();
                }
                // no room left for the hyphen glyph: break earlier
                if (shapeCount - width - glyphPainter.getWidth() <= 0f) {
                    findElementAt(visitor, visitor2, visitor3, shapeStyle, rootWrap, chapterIndex, FontUtils.findWordBreak(text.getChars(), (int) (breakOffset - chapterEnd), (int) (offset1 - chapterEnd))[0] + chapterEnd, true);
                }
                glyphPainter.setPosition(rootWrap.getX(), rootWrap.getY());
                rootWrap.setGlyphPainter(glyphPainter);
                rootWrap.setLocation(glyphPainter.getWidth() + glyphPainter.getX(), rootWrap.getY());
            }
            DecodedText.release(text);
        }
        alignElements(rootWrap, visitor);
        rootWrap.finishLayout(visitor2, visitor3, shapeStyle, shapeCount, (short) 2, !LeaderResolver.hasFlag(offsetIndex1, 9));
        mergeRuns(rootWrap, visitor, shapeStyle, startRun);
        return code2;
    }

    public static long findSurrogateBoundary(DocumentModel visitor, long chapterIndex, long shapeIndex, ShapeStyle shapeStyle, long shapeCount) {
        DecodedText text = shapeStyle.textStyle == null ? visitor.getText(chapterIndex, shapeIndex - chapterIndex)
                : shapeStyle.textStyle.getText(visitor, chapterIndex, chapterIndex - shapeCount, shapeIndex - chapterIndex);
        int start = text.start;
        int length = (int) (shapeIndex - chapterIndex);
        for (int index = 0; index < length; index++) {
            if (Character.isHighSurrogate(text.charAt(start + index)) && index + 1 < length && Character.isLowSurrogate(text.charAt(start + index + 1))) {
                return chapterIndex + index;
            }
        }
        return shapeIndex;
    }

    public static int layoutSimpleRun(
            DocumentModel visitor, CharStyle visitor2, ParaStyle visitor3, ShapeStyle shapeStyle, LayoutParams shapeValue, TextRun currentRun, CellVisitState cellVisitState, DrawSurface rootWrap, long chapterEnd, float chapterIndex, float shapeIndex, float shapeCount, float distanceIndex, int offsetIndex
            ) {
        rootWrap.setBold(visitor2.bold);
        float remaining = distanceIndex;
        float x = 0f;
        float y = 0f;
        float lineHeight = 0f;
        long offset1 = chapterEnd;
        boolean wrap = false;
        long startRun = currentRun.getStart(visitor);
        long endRun = currentRun.getEnd(visitor);
        long startRun2 = visitor.getRunStart(offset1);
        int code2 = 0;
        boolean firstLine = true;
        int offsetIndex1 = LeaderResolver.setFlag(offsetIndex, 4, true);
        CellRef cellValue = null;
        TextRun currentStyleRun = visitor.bidiRunAt(offset1);
        byte runLevel;
        if (currentStyleRun != null) {
            runLevel = currentStyleRun.getDirection(visitor);
        } else {
            runLevel = 0;
        }
        while (offset1 < endRun && code2 == 0) {
            TextRun run2 = visitor.getLeafElement(offset1);
            long endRun2 = visitor.getRunEnd(offset1);
            if (visitor.getDocType() == 17) {
                cellValue = new MaskedTextRun(run2);
            } else if (visitor.getEditor().getFontType(run2) == 20) {
                cellValue = new SpecialTextRun(run2);
            } else {
                cellValue = new TextRun3(run2);
            }
            code2 = placeElementReversed(visitor, visitor2, visitor3, shapeStyle, shapeValue, currentRun, rootWrap, cellValue, x, y, remaining, runLevel, offset1, endRun2, offsetIndex1, startRun2);
            float height = cellValue.getHeight();
            lineHeight += height;
            remaining -= height;
            y += height;
            offset1 = cellValue.getEnd(visitor);
            wrap = lineHeight >= distanceIndex;
            currentStyleRun = visitor.bidiRunAt(offset1);
            if (currentStyleRun != null) {
                runLevel = currentStyleRun.getDirection(visitor);
            } else {
                runLevel = 0;
            }
            if (offset1 == endRun2) {
                startRun2 = endRun2;
            }
            if (firstLine) {
                firstLine = false;
                offsetIndex1 = LeaderResolver.setFlag(offsetIndex1, 4, false);
            }
        }
        rootWrap.setEndOffset((int) (offset1 - startRun));
        // code 2: the column overflowed and has to be broken
        if (code2 == 2) {
            DecodedText text = visitor.getText(chapterEnd, endRun - chapterEnd);
            long breakOffset = chapterEnd + (FontUtils.findLineBreak(visitor, text, wrap, (int) (offset1 - chapterEnd), false, runLevel, shapeStyle.shapeType, false, shapeStyle, visitor2) & 0xfff);
            if (breakOffset == chapterEnd) {
                rootWrap.removeFrom(rootWrap.getFirstChild(), true);
                return code2;
            }
            if (breakOffset > offset1 && cellValue != null) {
                cellValue.setCharEnd((int) (breakOffset - startRun));
                cellValue.setWidth(cellValue.measureWidth(visitor, visitor2, visitor3, shapeStyle));
                char lastChar = text.charAt((int) (breakOffset - chapterEnd - 1L) + text.start);
                if (lastChar == '\u000b' || lastChar == '\n' || lastChar == '\r') {
                    code2 = 3;
                    cellValue.setWidth(cellValue.getWidth() - GlyphSpacing.newlineWidth);
                }
            }
            boolean visible = false;
            if (visitor2.visible && code2 != 4 && code2 != 3 && runLevel == 1 && shapeStyle.shapeType == 1) {
                int[] range = FontUtils.findWordBreak(text.getChars(), (int) (breakOffset - chapterEnd), (int) (offset1 - chapterEnd));
                if (range != null) {
                    breakOffset = range[0] + chapterEnd;
                    visible = range[1] == 1;
                }
            }
            LayoutNode endElement = findElementAt(visitor, visitor2, visitor3, shapeStyle, rootWrap, chapterIndex, breakOffset, true);
            if (visible && endElement != null) {
                GlyphPainter glyphPainter = new GlyphPainter();
                glyphPainter.init(visitor, visitor3, shapeStyle, currentRun, endElement.getAnchorInfo());
                float width = 0f;
                for (LayoutNode n2 = rootWrap.getFirstChild(); n2 != null; n2 = n2.getNext()) {
                    width += n2.getWidth();
                }
                // no room left for the hyphen glyph: break earlier
                if (shapeCount - width - glyphPainter.getWidth() <= 0f) {
                    findElementAt(visitor, visitor2, visitor3, shapeStyle, rootWrap, chapterIndex, FontUtils.findWordBreak(text.getChars(), (int) (breakOffset - chapterEnd), (int) (offset1 - chapterEnd))[0] + chapterEnd, true);
                }
                glyphPainter.setPosition(rootWrap.getX(), rootWrap.getY());
                rootWrap.setGlyphPainter(glyphPainter);
                rootWrap.setLocation(glyphPainter.getWidth() + glyphPainter.getX(), rootWrap.getY());
            }
            DecodedText.release(text);
        }
        alignElements(rootWrap, visitor);
        rootWrap.finishLayout(visitor2, visitor3, shapeStyle, distanceIndex, (short) 1, !LeaderResolver.hasFlag(offsetIndex1, 9));
        mergeRuns(rootWrap, visitor, shapeStyle, startRun);
        return code2;
    }

    private static int placeElement(
            DocumentModel visitor, CharStyle visitor2, ParaStyle visitor3, ShapeStyle shapeStyle, LayoutParams shapeValue, TextRun currentRun, DrawSurface rootWrap, CellRef ceil, float chapterIndex, float shapeIndex, float shapeCount, byte width, long height, long nextOffset, int nextNodeLevel, long nextOffsetU
            ) {
        rootWrap.appendChild(ceil);
        long startRun = currentRun.getStart(visitor);
        ceil.setRunOffset(height - nextOffsetU);
        applyStyle(visitor3, shapeStyle, width, ceil);
        ceil.setRightToLeft(width == 1);
        ceil.setCharStart((int) (height - startRun));
        ceil.setCharEnd((int) (nextOffset - startRun));
        ceil.setLocation(chapterIndex, shapeIndex);
        ceil.prepare(visitor, currentRun, visitor2, shapeStyle, visitor3, nextNodeLevel);
        float localRun = ceil.measureCrossSize(visitor);
        int code = ceil.layout(visitor, visitor2, visitor3, shapeStyle, shapeCount, nextNodeLevel, currentRun);
        ceil.setSize(ceil.getWidth(), localRun);
        return code;
    }

    private static int placeElementReversed(
            DocumentModel visitor, CharStyle visitor2, ParaStyle visitor3, ShapeStyle shapeStyle, LayoutParams shapeValue, TextRun currentRun, DrawSurface rootWrap, CellRef ceil, float chapterIndex, float shapeIndex, float shapeCount, byte width, long height, long nextOffset, int nextNodeLevel, long nextOffsetU
            ) {
        rootWrap.appendChild(ceil);
        long startRun = currentRun.getStart(visitor);
        ceil.setRunOffset(height - nextOffsetU);
        applyStyle(visitor3, shapeStyle, width, ceil);
        ceil.setRightToLeft(width == 1);
        ceil.setCharStart((int) (height - startRun));
        ceil.setCharEnd((int) (nextOffset - startRun));
        ceil.setLocation(chapterIndex, shapeIndex);
        ceil.prepare(visitor, currentRun, visitor2, shapeStyle, visitor3, nextNodeLevel);
        float localRun = ceil.measureCrossSize(visitor);
        int code = ceil.layout(visitor, visitor2, visitor3, shapeStyle, shapeCount, nextNodeLevel, currentRun);
        ceil.setSize(localRun, ceil.getHeight());
        return code;
    }

    private static LayoutNode findElementAt(
            DocumentModel visitor, CharStyle visitor2, ParaStyle visitor3, ShapeStyle shapeStyle, DrawSurface rootWrap, float chapterIndex, long shapeIndex, boolean shapeCount
            ) {
        LayoutNode nextNode = rootWrap.getFirstChild();
        LayoutNode answer = null;
        long offset = shapeIndex;
        short localShapeAlign = rootWrap.getFlow();
        CellFormat currentFont = visitor.getEditor();
        while (nextNode != null) {
            answer = nextNode;
            long startRun = nextNode.getStart(visitor);
            long endRun = startRun + ((CellRef) nextNode).getLength();
            if (offset <= startRun) {
                if (nextNode != rootWrap.getFirstChild() || !shapeCount || currentFont.compareAttributes(visitor.getLeafElement(offset), rootWrap.getRun()) > 0) {
                    answer = nextNode.getPrevious();
                    // step back over empty elements preceded by control characters
                    if (startRun == endRun && startRun > answer.getEnd(visitor)) {
                        long prevOffset = answer.getEnd(visitor);
                        for (long cursor = startRun - 1L; cursor >= prevOffset; cursor -= 1L) {
                            char code = visitor.getCharAt(cursor);
                            if (code != '\b' && code != '\u0001') {
                                break;
                            }
                            offset = cursor;
                        }
                    }
                    break;
                }
                offset = startRun + 1L;
            }
            if (offset == endRun) {
                answer = nextNode;
                nextNode = nextNode.getNext();
                break;
            }
            if (offset <= startRun || offset >= endRun) {
                nextNode = nextNode.getNext();
                continue;
            }
            if (nextNode.getType() == 50) {
                CellRef c1 = (CellRef) nextNode;
                CellRef layoutTarget = (CellRef) c1.split(visitor, startRun, offset);
                rootWrap.insertChildAfter(c1.getPrevious(), layoutTarget);
                layoutTarget.setLocation(nextNode.getX(), nextNode.getY());
                float width;
                float height;
                if (localShapeAlign != 0 && localShapeAlign != 1) {
                    width = c1.getWidth();
                    height = layoutTarget.measureWidth(visitor, visitor2, visitor3, shapeStyle);
                } else {
                    width = layoutTarget.measureWidth(visitor, visitor2, visitor3, shapeStyle);
                    height = c1.getHeight();
                }
                layoutTarget.setSize(width, height);
                answer = layoutTarget;
                nextNode = layoutTarget.getNext();
            } else if (nextNode == rootWrap.getFirstChild() && shapeCount) {
                offset = endRun;
                answer = nextNode;
                nextNode = nextNode.getNext();
            } else {
                offset = startRun;
                answer = nextNode.getPrevious();
            }
            break;
        }
        if (nextNode != null) {
            rootWrap.removeFrom(nextNode, true);
        }
        rootWrap.setEndOffset((int) (offset - rootWrap.getRun().getStart(visitor)));
        return answer;
    }

    private static void alignElements(DrawSurface rootWrap, DocumentModel visitor) {
        TextRun currentStyleRun = visitor.bidiRunAt(rootWrap.getStart(visitor));
        long endRun = currentStyleRun != null ? currentStyleRun.getEnd(visitor) : Long.MAX_VALUE;
        if (endRun >= rootWrap.getEnd(visitor)) {
            LayoutNode firstNode = rootWrap.getFirstChild();
            if (firstNode != null) {
                boolean reorder = ((CellRef) firstNode).needsReorder();
                rootWrap.setNeedsReorder(reorder);
                if (!reorder) {
                    return;
                }
            }
        }
        rootWrap.setNeedsReorder(true);
        byte localLevel = currentStyleRun != null ? currentStyleRun.getLevel(visitor) : 0;
        int step = 10;
        int capacity = step;
        byte[] level = new byte[capacity];
        LayoutNode[] cell = new LayoutNode[capacity];
        int count = 0;
        LayoutNode nextNode = rootWrap.getFirstChild();
        // collect the elements together with their bidi levels
        while (nextNode != null) {
            if (count >= capacity) {
                capacity += step;
                byte[] oldLevel = level;
                level = new byte[capacity];
                System.arraycopy(oldLevel, 0, level, 0, capacity - step);
                LayoutNode[] oldCell = cell;
                cell = new LayoutNode[capacity];
                System.arraycopy(oldCell, 0, cell, 0, capacity - step);
            }
            cell[count] = nextNode;
            long start = nextNode.getStart(visitor);
            if (endRun <= start) {
                TextRun bidiRun = visitor.bidiRunAt(start);
                if (bidiRun != null) {
                    endRun = bidiRun.getEnd(visitor);
                    localLevel = bidiRun.getLevel(visitor);
                } else {
                    endRun = Long.MAX_VALUE;
                    localLevel = 0;
                }
            }
            level[count] = localLevel;
            nextNode = nextNode.getNext();
            count++;
        }
        if (count < capacity) {
            byte[] oldLevel = level;
            level = new byte[count];
            System.arraycopy(oldLevel, 0, level, 0, count);
            LayoutNode[] oldCell = cell;
            cell = new LayoutNode[count];
            System.arraycopy(oldCell, 0, cell, 0, count);
        }
        if (!CharArrayOps.reorder(level, cell)) {
            return;
        }
        float x = 0f;
        float y2 = 0f;
        short flow = rootWrap.getFlow();
        // place and relink the elements in visual order
        for (int index = 0; index < count; index++) {
            if (flow != 0 && flow != 1) {
                cell[index].setY(y2 + cell[index].getTopInset());
            } else {
                cell[index].setX(x + cell[index].getLeftInset());
            }
            if (index == 0) {
                rootWrap.setFirstChild(cell[index]);
                cell[index].setPrevious(null);
            } else {
                cell[index].setPrevious(cell[index - 1]);
            }
            if (index + 1 < count) {
                cell[index].setNext(cell[index + 1]);
            } else {
                cell[index].setNext(null);
            }
            if (flow != 0 && flow != 1) {
                y2 += cell[index].getSize((byte) 1);
            } else {
                x += cell[index].getSize((byte) 0);
            }
        }
    }

    public static void applyStyle(ParaStyle visitor, ShapeStyle shapeStyle, byte width, CellRef ceil) {
        byte alignment = visitor.alignment;
        if (alignment == 7) {
            alignment = 1;
        }
        if (ceil instanceof ShapeTextElement && alignment == 5 && ceil.getTextFlow() != 0) {
            alignment = 1;
        }
        ceil.setFlow(mapDirectionToAlign(alignment, width));
        ceil.setStyleType(mapStyleToType(alignment, width));
    }

    public static short mapDirectionToAlign(byte width, byte leaderSpaces) {
        short code = 0;
        if (leaderSpaces == 0) {
            switch (width) {
                case 1:
                case 3:
                case 5: {
                    code = 2;
                    break;
                }
                case 2: {
                    code = 3;
                    break;
                }
                default:
                    break;
            }
        } else {
            switch (width) {
                case 0:
                case 4: {
                    code = 1;
                    break;
                }
                case 1:
                case 3:
                case 5: {
                    code = 3;
                    break;
                }
                case 2: {
                    code = 2;
                    break;
                }
                default:
                    break;
            }
        }
        return code;
    }

    public static byte mapStyleToType(byte width, byte offset) {
        byte code = 0;
        switch (width) {
            case 1: {
                code = 1;
                break;
            }
            case 3: {
                code = 17;
                break;
            }
            case 4: {
                code = 48;
                break;
            }
            case 2: {
                code = 51;
            }
        }
        return code;
    }

    private static void insertAfter(LayoutNode cellVisitState, LayoutNode layoutNode, LayoutNode line1) {
        layoutNode.setNext(line1);
        line1.setPrevious(layoutNode);
        line1.setParent(cellVisitState);
        line1.setNext(null);
    }

    private static void mergeRuns(
            DrawSurface rootWrap, DocumentModel visitor, ShapeStyle shapeStyle, long chapterIndex
            ) {
        LayoutNode nextNode = null;
        LayoutNode node = rootWrap.getFirstChild();
        while (node != null) {
            RunMetrics metrics = ((CellRef) node).getMetrics();
            if (metrics.group > 1) {
                LayoutNode runStart = node;
                // extend the group while the following elements share its metrics
                for (node = node.getNext(); node != null; node = node.getNext()) {
                    nextNode = node;
                    if (node.getType() == 50 && ((TextRun3) node).isEmptyRun()) {
                        nextNode = node.getPrevious();
                    }
                    if (nextNode == null) {
                        nextNode = node;
                    }
                    RunMetrics metrics2 = ((CellRef) nextNode).getMetrics();
                    boolean secondary = metrics.scriptType == 2;
                    boolean secondary2 = metrics2.scriptType == 2;
                    boolean typeChanged = secondary ^ secondary2;
                    boolean signChanged = metrics.baselineShift >= 0f ? metrics2.baselineShift < 0f : metrics2.baselineShift >= 0f;
                    boolean primaryToSecondary = metrics.scriptType == 1 && secondary2;
                    if (metrics.group != metrics2.group || typeChanged || signChanged || primaryToSecondary || secondary && secondary2 && metrics != metrics2) {
                        nextNode = nextNode.getPrevious();
                        rootWrap.mergeRange(visitor, runStart, nextNode);
                        break;
                    }
                }
                if (node == null) {
                    rootWrap.mergeRange(visitor, runStart, nextNode);
                    return;
                }
                continue;
            }
            node = node.getNext();
        }
    }
}
