package app.text.layout3;

import app.text.run.FlagUtil;
import game.commonkit.DlgUtility;
import java.util.Vector;

public class FlowPainter {

    public static app.core.doc.render.LayoutNode layoutItem(app.doc.model.DocumentModel doc, app.text.run.CharStyle charStyle, app.text.run.ParaStyle paraStyle, app.text.run.ShapeStyle flowState, LayoutElement element, Vector floatItems, Vector wrapItems, float isTableCell, float isAllowRow, float retryExtra, float startPos, long endPosLimit, boolean fromLine, int isEndPos) {
        // A one-character range of type 1 that is not dirty takes the inline path. It skips the
        // node-type dispatch and float collection.
        if (element.position != null && doc.getAttributes().getRangeType(element.position) == 1 && element.getEndOffset(doc) - element.getStartOffset(doc) == 1L && !((app.attrs.FtRangeAttr) element.position).isDirty()) {
            return layoutInline(doc, charStyle, paraStyle, flowState, element, isTableCell, isAllowRow, retryExtra, startPos, endPosLimit, fromLine, isEndPos);
        }
        element.setLayoutState((short) 0);
        element.setRounded(flowState.rounded);
        int nodeType = element.getNodeType();
        app.core.doc.render.LayoutNode cache;
        // Type 4 delegates. Types 24 and 25 skip layout in rounded flow but always collect
        // revisions. Type 66 relays the frame and yields null.
        if (nodeType == 4) {
            cache = delegateLayout(doc, charStyle, paraStyle, flowState, element, floatItems, wrapItems, isTableCell, isAllowRow, retryExtra, startPos, fromLine, isEndPos, (short) 0);
        } else if (nodeType == 24 || nodeType == 25) {
            if (flowState.rounded) {
                cache = null;
            } else {
                cache = app.text.edit.link.LinkRemover.layout(doc, charStyle, paraStyle, flowState, (FlowItem) element, isTableCell, isAllowRow, retryExtra, startPos, fromLine, isEndPos);
            }
            ((FlowItem) element).setRevisions(app.style2.RevisionTips.collect(element.getRangeStart(doc), element.getRangeEnd(doc), doc));
        } else if (nodeType == 66) {
            ((FrameLayoutBox) element).relayout(charStyle, paraStyle, floatItems, wrapItems);
            cache = null;
        } else if (FlagUtil.isSet(isEndPos, 19) && !FlagUtil.isSet(isEndPos, 25) && !charStyle.simpleLayout) {
            cache = wrapLine(doc, charStyle, paraStyle, flowState, element, floatItems, wrapItems, isTableCell, isAllowRow, retryExtra, startPos, endPosLimit, fromLine, isEndPos);
        } else {
            cache = layoutSegment(doc, charStyle, paraStyle, flowState, element, floatItems, wrapItems, isTableCell, isAllowRow, retryExtra, startPos, endPosLimit, fromLine, isEndPos);
        }
        // Floats are gathered only in rounded flow, when layout produced a node other than
        // element, for non-type-3 nodes, and when both vectors are given. The contains check keeps
        // element from being added twice.
        if (cache != element && flowState.rounded && element.getNodeType() != 3 && wrapItems != null && floatItems != null) {
            if (!floatItems.contains(element)) {
                floatItems.add(element);
            }
            long wrapPosition = paraStyle.startLimit;
            long rangeStart = element.getRangeStart(doc);
            long rangeEnd = element.getRangeEnd(doc);
            // Flag 8 suppresses collection. A startLimit of 0 means no lower bound; otherwise only
            // elements starting at or after it collect floats.
            if (!FlagUtil.isSet(isEndPos, 8) && (wrapPosition == 0 || rangeStart >= wrapPosition)) {
                FlowUtil.collectFloats(doc, null, element, rangeStart, rangeEnd, floatItems, false);
                // Flag 2 suppresses wrapping. There must be at least one float or wrap item to
                // wrap around.
                if (!FlagUtil.isSet(isEndPos, 2) && floatItems != null && wrapItems != null && (floatItems.size() > 0 || wrapItems.size() > 0)) {
                    FlowUtil.wrapAround(doc, element, rangeStart, rangeEnd, floatItems, wrapItems);
                }
            }
        }
        return cache;
    }

    private static app.core.doc.render.LayoutNode layoutInline(app.doc.model.DocumentModel doc, app.text.run.CharStyle charStyle, app.text.run.ParaStyle paraStyle, app.text.run.ShapeStyle flowState, LayoutElement element, float isTableCell, float isAllowRow, float retryExtra, float startPos, long endPosLimit, boolean fromLine, int isEndPos) {
        element.setLayoutState((short) 0);
        element.setRounded(flowState.rounded);
        return layoutFragment(doc, charStyle, paraStyle, flowState, element, isTableCell, isAllowRow, retryExtra, startPos, fromLine, isEndPos, -1L, -1L, endPosLimit, null);
    }

    private static app.core.doc.render.LayoutNode layoutFragment(app.doc.model.DocumentModel doc, app.text.run.CharStyle charStyle, app.text.run.ParaStyle paraStyle, app.text.run.ShapeStyle flowState, LayoutElement element, float startX, float startY, float retryExtra, float verticalOffset, boolean force, int adaptivePosition, long rangeStart, long rangeEnd, long endLimit, app.core.doc.render.RenderContext context) {
        // The cache is made once per element and registered in the shared cache; begin is paired
        // with the end calls below.
        if (element.getLayoutCache() == null) {
            PooledHolder pooled = PooledHolder.obtain(element);
            LayoutElement.sharedCache.register(pooled);
            element.setLayoutCache(pooled);
        }
        element.updateMaxLength(-1.0f);
        element.getLayoutCache().begin();
        element.setDisabled(true);
        LayoutElement item = null;
        app.style2.AttrStyleManager styleFormat = (app.style2.AttrStyleManager) doc.getAttributes();
        app.core.doc.model.TextRun textRun = element.getModel();
        boolean pagebreakBefore = FlagUtil.isSet(adaptivePosition, 6);
        int unusedCount = 0;
        long start = textRun.getStart(doc);
        long end = textRun.getEnd(doc);
        if (start > endLimit) {
            return null;
        }
        long plainEnd = end;
        long end2 = start + "[文本]\n".length();
        long linePos = element.getRangeStart(doc);
        long paraEnd = paraStyle.startLimit;
        long minStart = paraEnd > linePos ? paraEnd : linePos;
        long limitEnd = paraStyle.endLimit;
        // The end is clamped to endLimit only when the line starts before that limit and the run
        // goes past it. Example: linePos 10, endLimit 50, end 80 gives 50. A line crossing the
        // clamp stops layout unless at EOF.
        long maxEnd = linePos < limitEnd && end > limitEnd ? limitEnd : end;
        app.core.doc.render.LayoutNode parentNode = element.getParent();
        boolean isPageStartPos = parentNode != null && parentNode.getNodeType() == 29;
        if (context != null) {
            LayoutUtils.beginBinding(element, element.getFirstChild(), context, (byte) 1);
        }
        boolean startOfParagraph = !pagebreakBefore && linePos == start;
        long scanPos = start;
        int indentLevel = 0;
        // Unless flag 22 is set, characters 14 and 15 before linePos are skipped. The line counts
        // as a paragraph start only if the first other character is at linePos. indentLevel
        // becomes 1 when such characters preceded it within the run.
        if (!FlagUtil.isSet(adaptivePosition, 22)) {
            // skip leading 0x0E / 0x0F control characters
            while (scanPos <= linePos) {
                char ch = doc.charAt(scanPos);
                if (ch != 15 && ch != 14) {
                    startOfParagraph = scanPos == linePos;
                    if (startOfParagraph) {
                        indentLevel = start != linePos ? 1 : 0;
                    }
                    break;
                }
                scanPos++;
            }
        } else {
            startOfParagraph = linePos == start;
        }
        // A line at the run start that is not treated as a paragraph start gets no space before.
        if (!startOfParagraph && start == linePos) {
            flowState.spaceBefore = 0.0f;
        }
        // Extent minus both insets. Example: 500 with insets 20 and 30 gives 450.
        float fntH = verticalOffset - (flowState.insetStart + flowState.insetEnd);
        float maxWidth = retryExtra;
        float initialExtent = fntH;
        float layoutedTotal = 0.0f;
        boolean hasPrevNode = element.getPrevSibling() != null;
        boolean hasChars = paraStyle.labelAlignment == 1;
        // Word-compatible contextual spacing drops the space next to a paragraph of the same list
        // within the block.
        if (charStyle.wordCompatible) {
            if (flowState.contextualBefore && start > doc.getBlockStart(start) && app.list.format.ListNumbering.isSameList(doc, textRun, doc.getParagraph(start - 1))) {
                flowState.spaceBefore = 0.0f;
            }
            if (flowState.contextualAfter && plainEnd < doc.getBlockEnd(plainEnd) && app.list.format.ListNumbering.isSameList(doc, textRun, doc.getParagraph(plainEnd))) {
                flowState.spaceAfter = 0.0f;
            }
        }
        // A first node that does not begin its parent loses space before unless indented or
        // keepSpaceBefore is set.
        if (!hasPrevNode && flowState.spaceBefore != 0.0f) {
            if (element.getParent() != null && element.getParent().getModel() != null && linePos != element.getParent().getStartOffset(doc) && indentLevel == 0 && !flowState.keepSpaceBefore) {
                flowState.spaceBefore = 0.0f;
            } else if (charStyle.wordCompatible && flowState.contextualBefore && linePos == doc.getBlockStart(linePos)) {
                flowState.spaceBefore = 0.0f;
            }
        }
        // Contextual spacing drops the space next to an adjacent paragraph of the same style in
        // the block.
        if (flowState.contextualSpacing) {
            if (startOfParagraph && flowState.spaceBefore != 0.0f && start > doc.getBlockStart(start)) {
                app.core.doc.model.TextRun previousRun = doc.getParagraphOrNull(start - 1);
                if (app.style2.SprmUtil.isSameStyle(doc, textRun.getStyleKey(), previousRun.getStyleKey())) {
                    flowState.spaceBefore = 0.0f;
                }
            }
            if (flowState.spaceAfter != 0.0f && plainEnd < doc.getBlockEnd(start)) {
                app.core.doc.model.TextRun nextRun = doc.getParagraphOrNull(plainEnd);
                if (app.style2.SprmUtil.isSameStyle(doc, textRun.getStyleKey(), nextRun.getStyleKey())) {
                    flowState.spaceAfter = 0.0f;
                }
            }
        } else if (charStyle.wordCompatible && flowState.spaceBefore != 0.0f) {
            app.core.doc.render.LayoutNode prevSibling = element.getPrevSibling();
            // With no sibling and block start 0, the previous line is searched for in one of two
            // ways. One climbs to a type-8 ancestor, takes its previous sibling and descends last
            // children to a type-3 node. The other, under a type-29 parent, takes the page state's
            // last child if it is type 3.
            if (prevSibling == null && doc.getBlockStart(start) == 0) {
                app.core.doc.render.LayoutNode parent = element.getParent();
                if (parent == null || parent.getNodeType() != 29) {
                    while (parent != null && parent.getNodeType() != 8) {
                        parent = parent.getParent();
                    }
                    if (parent != null) {
                        parent = parent.getPrevSibling();
                    }
                    while (parent != null && parent.getNodeType() != 3) {
                        parent = parent.getLastChild();
                    }
                } else {
                    app.layout.pagestate.PageState pageState = ((app.layout.pagestate.PageStateExtended) parent).getPageState();
                    if (pageState != null) {
                        app.core.doc.render.LayoutNode lastChild = pageState.getLastChild();
                        parent = (lastChild == null || lastChild.getNodeType() != 3) ? null : lastChild;
                    } else {
                        parent = null;
                    }
                }
                prevSibling = parent;
            }
            if (startOfParagraph && prevSibling != null) {
                flowState.spaceBefore -= prevSibling.getSpaceAfter();
                if (flowState.spaceBefore < 0.0f) {
                    flowState.spaceBefore = 0.0f;
                }
            }
        }
        app.draw.pattern.PooledFrameBorder pooledFrameBorder = (app.draw.pattern.PooledFrameBorder) element.getBorderDecor();
        float marginLeft = 0.0f;
        float marginRight = 0.0f;
        // Hidden border sides add no margin; shown ones add width plus spacing.
        if (pooledFrameBorder != null) {
            if (!pooledFrameBorder.isLeftHidden()) {
                marginLeft = pooledFrameBorder.getLeftWidth() + pooledFrameBorder.leftSpacing;
            }
            if (!pooledFrameBorder.isRightHidden()) {
                marginRight = pooledFrameBorder.getRightWidth() + pooledFrameBorder.rightSpacing;
            }
        }
        if (startOfParagraph) {
            maxWidth -= flowState.spaceBefore;
        }
        if (force) {
            if (startOfParagraph) {
                element.setSpaceBefore(flowState.spaceBefore);
            } else if (force) {
                element.setSpaceBefore(0.0f);
            }
            // Orientation 1 keeps the inset order; other orientations swap it.
            if (flowState.orientation == 1) {
                element.setStartInset(flowState.insetStart);
                element.setEndInset(flowState.insetEnd);
            } else {
                element.setStartInset(flowState.insetEnd);
                element.setEndInset(flowState.insetStart);
            }
            element.setPosition(startX + element.getSpaceBefore() + marginLeft, startY + element.getStartInset());
            element.setWidth(fntH);
        }
        // Example: budget 300, space before 10, border margins 5 and 5 give 280.
        float remainingWidth = maxWidth - (marginLeft + marginRight);
        element.setOrientation(flowState.orientation);
        element.removeFrom(element.getFirstChild(), true);
        boolean adjustedFlag = flowState.adjusted;
        // Flag 29 takes endLimit as is; otherwise at least plainEnd.
        LayoutHelper.prepare(doc, start, plainEnd, FlagUtil.isSet(adaptivePosition, 29) ? endLimit : Math.max(endLimit, plainEnd), charStyle, flowState);
        app.core.doc.render.LayoutNode line = DrawObjectFactory.create(textRun, (short) 2, null);
        element.appendChild(line);
        ((LineBox) line).setStartIndex((int) (linePos - start));
        ((LineBox) line).setEndIndex((int) (end2 - start));
        line.setLayoutState((short) 3);
        float width2 = 0.0f;
        float current = 0.0f;
        float layoutedHeight = 0.0f;
        float layoutedWidth2d = flowState.insetStart;
        boolean isEof = FlagUtil.isSet(adaptivePosition, 4);
        boolean wasEof = isEof;
        int lineResult = 0;
        boolean clearNumbering = true;
        boolean paragraphOverflow = FlagUtil.isSet(adaptivePosition, 11);
        boolean hasLeftwardShift = false;
        boolean pushedBack = false;
        // Runs while budget and text remain, once more for the first line at EOF, or while
        // hasLeftwardShift is set.
        while (remainingWidth > 0.0f && end2 > linePos || isEof && line == element.getFirstChild() || hasLeftwardShift) {
            float gapFromMax = computeIndent(paraStyle, element, flowState, startOfParagraph);
            NumberingBox numbering = null;
            if (startOfParagraph) {
                float plainIndent = computeIndent(paraStyle, element, flowState, false);
                app.core.doc.model.TextRun textRun2 = textRun;
                long paraEndPos = textRun.getEnd(doc);
                app.core.doc.model.TextRun lastRun = doc.getParagraphByOffset(paraEndPos - 1);
                app.attrs.CellFormat attributes = doc.getAttributes();
                // Unless flag 29 is set, numbering is built for the last paragraph of a chain
                // joined by continuesParagraph. The walk stops at an empty paragraph or once an
                // end passes endLimit.
                if (!FlagUtil.isSet(adaptivePosition, 29)) {
                    // extend over the following paragraphs that continue this one
                    boolean continued = ((app.style2.AttrStyleManager) attributes).continuesParagraph(lastRun, textRun, charStyle);
                    long nextEnd = -1;
                    while (continued && nextEnd <= endLimit) {
                        textRun2 = doc.getParagraph(paraEndPos);
                        nextEnd = textRun2.getEnd(doc);
                        if (nextEnd == paraEndPos) {
                            break;
                        }
                        lastRun = doc.getParagraphByOffset(nextEnd - 1);
                        paraEndPos = nextEnd;
                        continued = ((app.style2.AttrStyleManager) attributes).continuesParagraph(lastRun, textRun2, charStyle);
                    }
                }
                numbering = element.createNumbering(doc, textRun2, layoutedWidth2d, gapFromMax, plainIndent, (short) 3, paraStyle.viewMode, flowState, paraStyle, charStyle, adaptivePosition);
                clearNumbering = false;
                if (numbering != null) {
                    // Numbering mode 2 drops the indent. Under label alignment 1 only half the
                    // label width is added when there is an indent. Example: width 40 and indent
                    // 20 add 20; indent 0 adds 40.
                    if (charStyle.numberingMode == 2) {
                        gapFromMax = 0.0f;
                    }
                    if (hasChars) {
                        gapFromMax += plainIndent == 0.0f ? numbering.getWidth() : numbering.getWidth() / 2.0f;
                    } else {
                        gapFromMax += numbering.getWidth();
                    }
                }
            }
            ((LineBox) line).setHasNumbering(numbering != null);
            float width92 = gapFromMax;
            if (flowState.orientation == 1) {
                line.setStartInset(gapFromMax);
            } else {
                line.setEndInset(gapFromMax);
            }
            float width3 = fntH - gapFromMax;
            line.setPosition(current, line.getStartInset());
            line.setDisabled(true);
            lineResult = layoutLine(doc, (LineBox) line, styleFormat, textRun, charStyle, paraStyle, flowState, numbering, layoutedWidth2d + width92, current, width92, remainingWidth, width3, start, end2, end2, adaptivePosition, 0);
            line.setDisabled(false);
            float width22 = line.getExtent((byte) 0);
            // A line with no extent makes no progress, so layout stops.
            if (width22 <= 0.0f) {
                break;
            }
            long lineEnd = line.getRangeEnd(doc);
            if (!isEof && limitEnd == maxEnd && lineEnd > maxEnd) {
                break;
            }
            startOfParagraph = false;
            current += width22;
            remainingWidth -= width22;
            // With force and not at EOF, a line that leaves the budget below zero stops layout
            // before it is added to layoutedTotal, so that line goes to the continuation. The
            // line's space after also counts toward the budget, except under line rule 4 or at a
            // page start.
            if (force && !isEof && LayoutUtils.isBelow(remainingWidth, 0.0f, 1) && remainingWidth + (flowState.lineRule != 4 && !isPageStartPos ? line.getSpaceAfter() : 0.0f) < 0.0f) {
                break;
            }
            layoutedTotal += width22;
            linePos = lineEnd;
            if (line.getParent() != element) {
                line.setParent(element);
            }
            // With flag 11 only the first line is laid out. line is cleared so nothing is
            // continued, and a null result is returned further down.
            if (paragraphOverflow) {
                line = null;
                break;
            }
            app.core.doc.render.LayoutNode previousLine = line;
            if ((!pagebreakBefore || lineResult != 4 || lineResult == 8) && linePos < end2) {
                line = DrawObjectFactory.create(textRun, (short) 2, null);
                linkLines(element, previousLine, line);
                ((LineBox) line).setStartIndex((int) (linePos - start));
                ((LineBox) line).setEndIndex((int) (end2 - start));
                line.setLayoutState((short) 3);
                // Under widow control each over-budget line toggles hasLeftwardShift, which can
                // keep the loop running.
                if (flowState.widowControl && remainingWidth < 0.0f) {
                    hasLeftwardShift = !hasLeftwardShift;
                }
                // EOF forcing applies to the first line only, so flag 4 is cleared for later
                // lines.
                if (isEof) {
                    isEof = false;
                    adaptivePosition = FlagUtil.set(adaptivePosition, 4, false);
                }
                continue;
            }
            // At a page-start parent, if the space after no longer fits and the element may split,
            // the whole layout is pushed back. pushedBack then routes to the release branch below,
            // and the element comes back with zero size.
            if (isPageStartPos && flowState.spaceAfter > remainingWidth && !isEof && !element.noSplit) {
                pushedBack = true;
                linePos = line.getRangeStart(doc);
            } else {
                line = null;
            }
            break;
        }
        if (clearNumbering) {
            element.clearNumbering();
        }
        if (context != null) {
            LayoutUtils.endBinding(element, element.getFirstChild(), null, context, charStyle, (short) 0, (byte) 1, layoutedTotal);
        }
        // Nothing laid out, or pushed back: lines are released and the element is returned as
        // itself with zero size.
        if (!(layoutedTotal <= 0.0f) && !pushedBack) {
            element.setDisabled(false);
            element.setSize(layoutedTotal, fntH);
            if (paragraphOverflow) {
                element.getLayoutCache().end();
                return null;
            }
            // All text was consumed: split state 0 when the end is hit exactly, 1 with the offset
            // when linePos overshoots.
            if (end2 <= linePos) {
                element.clearContinuation();
                item = null;
                if (end2 == linePos) {
                    element.setSplitState(0);
                    element.setSpaceAfter(flowState.spaceAfter);
                } else {
                    element.setSplitState(1);
                    element.setSplitOffset(linePos - start);
                    // With adjusted spacing, space after comes from the paragraph ending at
                    // linePos. That is 5 points under auto spacing, or else its space after,
                    // multiplied by the line height when given in lines. Example: 1.5 lines with
                    // height 10 gives 15 points.
                    if (!styleFormat.isSpacingAdjusted(doc.getParagraphByOffset(plainEnd - 1), element.getModel(), charStyle, false)) {
                        element.setSpaceAfter(flowState.spaceAfter);
                    } else {
                        float f6 = 0.0f;
                        if (linePos < endLimit) {
                            app.core.doc.model.TextRun previousRun = doc.getParagraphOrNull(linePos - 1);
                            if (previousRun != null && linePos == previousRun.getEnd(doc)) {
                                if (styleFormat.hasAutoSpacing(previousRun)) {
                                    f6 = 5.0f * DlgUtility.POINT_TO_PIXEL;
                                } else {
                                    float spacing = styleFormat.getSpaceAfter(previousRun);
                                    if (styleFormat.isSpaceInLines(previousRun)) {
                                        spacing *= LayoutUtils.getLineHeight(doc, linePos);
                                    }
                                    f6 = spacing * DlgUtility.POINT_TO_PIXEL;
                                }
                            }
                        }
                        element.setSpaceAfter(f6);
                    }
                }
            } else if (force) {
                // Split piece: no space after, and the right border is hidden.
                element.setSpaceAfter(0.0f);
                if (pooledFrameBorder != null) {
                    pooledFrameBorder.setRightHidden(true);
                    pooledFrameBorder.rightSpacing = 0.0f;
                }
                boolean createContinuation = true;
                // Widow and orphan rule: lineCount is the number of kept lines before the first
                // line that does not fit. Keeping at least two is accepted unless the rest then
                // reaches the paragraph end. In that case three or more are needed, and one more
                // line moves to the continuation so the tail is not a single line. Otherwise,
                // unless the call started at EOF, the whole element is handed back with zero size.
                if (lineResult != 4 && flowState.widowControl && line != null) {
                    app.core.doc.render.LayoutNode earlierLine = line.getPrevSibling();
                    int lineCount = 0;
                    while (earlierLine != null) {
                        lineCount++;
                        earlierLine = earlierLine.getPrevSibling();
                    }
                    boolean reachesEnd = line.getRangeEnd(doc) >= plainEnd;
                    if (lineCount >= 2 && (!reachesEnd || lineCount >= 3)) {
                        if (reachesEnd) {
                            line = line.getPrevSibling();
                            linePos = line.getRangeStart(doc);
                            element.setSize(layoutedTotal - line.getExtent((byte) 0), fntH);
                        }
                    } else if (!wasEof) {
                        item = element;
                        element.setSize(0.0f, 0.0f);
                        createContinuation = false;
                    }
                }
                // An existing linked continuation is reused, otherwise a type-4 one is created. It
                // takes the lines from line onward: the chain is cut before line, and line's
                // markers are disposed.
                if (createContinuation) {
                    // move the remaining lines into a continuation element
                    LayoutElement continuation = (LayoutElement) element.getLinkedNode();
                    if (continuation == null) {
                        continuation = (LayoutElement) DrawObjectFactory.create(textRun, (short) 4, null);
                        element.setLinkedNode(continuation);
                        continuation.setParent(element.getParent());
                    }
                    continuation.setDisabled(true);
                    continuation.moveStart(linePos, doc);
                    if (line != null) {
                        continuation.removeFrom(continuation.getFirstLine(), true);
                        if (line.getPrevSibling() != null) {
                            line.getPrevSibling().setNextSibling(null);
                        }
                        continuation.setFirstChild(line);
                        line.setPrevSibling(null);
                        if (((LineBox) line).hasMarkers()) {
                            RulerIndentMarker marker = ((LineBox) line).getFirstMarker();
                            while (marker != null) {
                                app.core.doc.render.LayoutNode disposed = marker;
                                marker = (RulerIndentMarker) marker.getNextSibling();
                                disposed.dispose();
                            }
                        }
                        ((LineBox) line).setFirstMarker(null);
                    }
                    element.setNextSibling(null);
                    item = continuation;
                }
            }
            element.finishLayout();
        } else {
            PageLayout3.getInstance().release(line, paraStyle, flowState, doc, null);
            item = element;
            element.setSize(0.0f, 0.0f);
        }
        element.getLayoutCache().end();
        return item;
    }

}
