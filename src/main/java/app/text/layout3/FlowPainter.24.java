package app.text.layout3;

import app.attrs.AttributeManager;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.list.format.ListNumbering;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.TextRegions;
import app.style2.WpDocument;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import game.commonkit.DlgUtility;

public class FlowPainter {


    public static LayoutNode layoutLine(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
                                        LayoutElement element, float startX, float startY, float availWidth, float availHeight,
                                        long limitOffset, boolean boundChanged, int contextFlags) {
        element.setDirectionValue((short) 2);
        element.setBorderFlag(shapeStyle.rounded);
        return layoutLineCore(doc, charStyle, paraStyle, shapeStyle, element, startX, startY, availWidth, availHeight, boundChanged, contextFlags,
                -1L, -1L, limitOffset, null);
    }


    private static LayoutNode layoutLineCore(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle,
                                             LayoutElement element, float startX, float startY, float availWidth, float availHeight,
                                             boolean isFirstParagraph, int contextFlags, long cachedParagraphStart,
                                             long cachedLineStart, long limitOffset, Bounds outBounds) {
        if (element.getLayoutCache() == null) {
            PooledHolder pooled = PooledHolder.obtain(element);
            LayoutElement.sharedCache.put(pooled);
            element.setLayoutCache(pooled);
        }

        AttrStyleManager styleManager = (AttrStyleManager) doc.getAttrManager();
        element.getLayoutCache().reset();
        element.setDisabled(true);

        LayoutElement result = null;
        TextRun textRun = element.getModel();
        boolean outerFrame = FlagUtil.isBitSet(contextFlags, 6);
        int lineCount = 0;

        long lineStart = textRun.getStartOffset(doc);
        long lineEnd = textRun.getEndOffset(doc);
        long segmentEnd = lineEnd;

        boolean hasMarker = ((WpDocument) doc).getOptions().markerEnabled;
        long expectedEnd = lineStart + (hasMarker ? 1 : "[文本]\n".length());

        long textStart = element.getRangeStart(doc);
        long textEnd = element.getRangeEnd(doc);

        long cachedBreak = paraStyle.cachedBreak;
        if (cachedBreak > 0L && cachedBreak <= textStart &&
                TextRegions.regionOf(cachedBreak) == TextRegions.regionOf(textStart)) {
            return element;
        }

        long timeC = paraStyle.timeC;
        long clippedStart = (timeC > textStart) ? timeC : textStart;
        long clippedEnd = (textStart < cachedBreak && lineEnd > cachedBreak) ? cachedBreak : lineEnd;

        Container2 anchor = element.getRootLayout();
        LayoutNode parent = element.getParent();
        boolean boxIndent = parent != null && parent.getType() == 29;
        float hasRight = availWidth - (shapeStyle.lineWidth + shapeStyle.miterLimit);
        boolean canPlaceShape;
        if (hasRight == element.getRightBound() && !(shapeStyle.opacity > 0.0F)) {
            canPlaceShape = LayoutUtils.canPlaceShape(doc, element, anchor, textStart, textEnd, null);
        } else {
            canPlaceShape = false;
        }
        if (!canPlaceShape) {
            element.updateMaxLength(-1.0F);
        }
        long bookmarkId = textStart;
        long bookmarkLen = 0L;

        LayoutNode existing = element.getFirstChild();

        if (canPlaceShape) {
            if (outBounds == null) {
                outBounds = new Bounds();
            }

            if (anchor != null && anchor.getType() != 10) {
                bookmarkId = LayoutUtils.findAnchorPosition(anchor, textStart, textEnd);
                bookmarkLen = LayoutUtils.getAnchorOffsetValue(anchor);
            } else {
                bookmarkId = cachedParagraphStart;
                bookmarkLen = cachedLineStart - cachedParagraphStart;
            }
            LayoutNode matchedNode = LayoutUtils.findNodeAtPosition(element, bookmarkId);
            if (matchedNode != null) {
                existing = matchedNode;
                textStart = existing.getRangeStart(doc);
                LayoutUtils.clearNodeBinding(element, existing, outBounds, (byte) 0);
            }
        } else if (outBounds != null) {
            LayoutUtils.clearNodeBinding(element, element.getFirstChild(), outBounds, (byte) 0);
        }

        // 判断是否段落的第一个 run 的第一行
        boolean finished = FlagUtil.isBitSet(contextFlags, 30) || (!outerFrame && textStart == lineStart);
        long scanPos = lineStart;
        int breakFlag = 0;
        if (!FlagUtil.isBitSet(contextFlags, 22)) {
            while (scanPos <= textStart) {
                char c = doc.charAt(scanPos);
                // 跳过域代码开始或结束字符
                if (c != '\u000f' && c != '\u000e') {
                    finished = FlagUtil.isBitSet(contextFlags, 30) || scanPos == textStart;
                    if (finished) {
                        breakFlag = (lineStart != textStart) ? 1 : 0;
                    }
                    break;
                }
                ++scanPos;
            }
        } else {
            finished = FlagUtil.isBitSet(contextFlags, 30) || textStart == lineStart;
        }

        if (!finished && lineStart == textStart) {
            shapeStyle.dashLength = 0.0F;
        }

        float maxWidth = availHeight;
        boolean hasPrev = (element.getPrevSibling() != null);

        if (charStyle.italic) {
            if (shapeStyle.flipH && lineStart > doc.getLineIndex(lineStart)
                    && ListNumbering.isSameList(doc, textRun, doc.getRunAt(lineStart - 1L))) {
                shapeStyle.dashLength = 0.0F;
            }
            if (shapeStyle.flipV && segmentEnd < doc.getLineEnd(segmentEnd)
                    && ListNumbering.isSameList(doc, textRun, doc.getRunAt(segmentEnd))) {
                shapeStyle.scale = 0.0F;
            }
        }

        if (!hasPrev && shapeStyle.dashLength != 0.0F) {
            if (element.getParent() != null
                    && element.getParent().getModel() != null
                    && textStart != element.getParent().getCaretOffset(doc)
                    && breakFlag == 0 && !shapeStyle.hasFill) {
                LayoutNode par = element.getParent();
                while (par != null && par.getType() != 8) {
                    par = par.getParent();
                }
                if (par != null && LayoutUtils.compareLengthsTwips(((Anchor) par).getSpacingValue(), element.getParent().getY2(), 3)) {
                    shapeStyle.dashLength = 0.0F;
                }
            } else if (charStyle.italic && shapeStyle.flipH && textStart == doc.getLineIndex(textStart)) {
                shapeStyle.dashLength = 0.0F;
            }
        }
        if (shapeStyle.clipped) {
            if (finished && shapeStyle.dashLength != 0.0F
                    && lineStart > doc.getLineIndex(lineStart)) {
                TextRun prevRun = doc.getRunAtOrBefore(lineStart - 1L);
                if (TextEditUtil.sameStyle(doc, textRun.getIndex(), prevRun.getIndex())) {
                    shapeStyle.dashLength = 0.0F;
                }
            }
            if (shapeStyle.scale != 0.0F && segmentEnd < doc.getLineEnd(lineStart)) {
                TextRun nextRun = doc.getRunAtOrBefore(segmentEnd);
                if (TextEditUtil.sameStyle(doc, textRun.getIndex(), nextRun.getIndex())) {
                    shapeStyle.scale = 0.0F;
                }
            }
        } else if (charStyle.italic && shapeStyle.dashLength != 0.0F) {
            LayoutNode prev = element.getPrevSibling();
            if (prev == null && doc.getLineIndex(lineStart) == 0L) {
                LayoutNode p = element.getParent();
                while (p != null && p.getType() != 8) {
                    p = p.getParent();
                }
                if (p != null) {
                    p = p.getPrevSibling();
                }
                while (p != null && p.getType() != 3) {
                    p = p.getLastChild();
                }
                prev = p;
            }
            if (finished && prev != null) {
                shapeStyle.dashLength -= prev.getY4();
                if (shapeStyle.dashLength < 0.0F) {
                    shapeStyle.dashLength = 0.0F;
                }
            }
        }

        float elementHeight = hasRight;
        float totalHeight = 0.0F;

        PooledFrameBorder border = (PooledFrameBorder) element.getBorderDecor();
        // top indent
        float ixtop = 0.0F;
        // bottom indent
        float ixbot = 0.0F;
        if (border != null) {
            if (!border.isTopEmpty()) {
                ixtop = border.getTopSize() + border.fixedLeft;
            }
            if (!border.isBottomEmpty()) {
                ixbot = border.getBottomSize() + border.fixedRight;
            }
        }

        if (finished) {
            maxWidth -= shapeStyle.dashLength;
        }

        if (isFirstParagraph) {
            if (finished) {
                element.setMarginBottom(shapeStyle.dashLength);
            } else if (isFirstParagraph && !canPlaceShape) {
                element.setMarginBottom(0.0F);
            }
            if (shapeStyle.shapeType == 1) {
                element.setMarginLeft(shapeStyle.miterLimit);
                element.setMarginRight(shapeStyle.lineWidth);
            } else {
                element.setMarginLeft(shapeStyle.lineWidth);
                element.setMarginRight(shapeStyle.miterLimit);
            }
            element.setPosition(startX + element.getMarginLeft(), startY + element.getMarginBottom() + ixtop);
            element.setContentWidth(hasRight);
        }
        // 减去上下嵌套缩进的高度
        float remainingHeight = maxWidth - (ixtop + ixbot);

        float pendingOffset = 0.0F;
        if (canPlaceShape && existing != null && element.getFirstChild() != existing) {
            pendingOffset = existing.getY2() - existing.getMarginBottom();
            remainingHeight -= pendingOffset;
            totalHeight += pendingOffset;
        }

        LayoutUtils.detachNode(element, existing);

        if (canPlaceShape) {
            LayoutUtils.shiftNodesAfter(doc, (LineNode) existing, bookmarkId, bookmarkLen);
            if (bookmarkId == -1L && bookmarkLen <= 0L) {
                canPlaceShape = false;
            }
        }
        element.setOrientation(shapeStyle.shapeType);
        LayoutHelper.applyHeading(doc, lineStart, segmentEnd, FlagUtil.isBitSet(contextFlags, 29) ? limitOffset : Math.max(limitOffset, segmentEnd), charStyle, shapeStyle);
        LayoutNode currentLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);
        element.appendChild(currentLine);
        ((LineNode) currentLine).setBaseOffset((int) (textStart - lineStart));
        ((LineNode) currentLine).setExtraOffset((int) (expectedEnd - lineStart));
        currentLine.setDirectionValue((short) 0);

        float spareX = 0.0F;
        float spareY = 0.0F;
        float lineTop = pendingOffset;
        float offsetPara = shapeStyle.lineWidth;
        boolean orphan = FlagUtil.isBitSet(contextFlags, 4);
        boolean visible = orphan;
        int state = 0;
        LayoutNode firstLine = currentLine;
        LayoutNode lastReused = null;
        LayoutNode unfinished = (canPlaceShape ? existing : null);
        boolean decorationUnused = true;
        boolean useSpacing = FlagUtil.isBitSet(contextFlags, 11);
        int paintRectFlags = 0;

        while ((remainingHeight > 0.0F && expectedEnd > textStart)
                || (orphan && currentLine == element.getFirstChild())
                || paintRectFlags != 0) {
            if (canPlaceShape) {
                if (LayoutUtils.isSameRowAdjacent(doc, lineTop, (LineNode) currentLine, (LineNode) unfinished, bookmarkId)) {
                    LayoutUtils.replaceNode(element, currentLine.getPrevSibling(), unfinished);
                    totalHeight = element.getHeight();
                    lastReused = unfinished;
                    textStart = element.getLastChild().getRangeEnd(doc);

                    if (clippedEnd > textStart && isFirstParagraph) {
                        state = LayoutUtils.getTrailingBreakType(doc, element.getLastChild(), contextFlags);
                        element.appendChild(currentLine);
                        ((LineNode) currentLine).setBaseOffset((int) (textStart - lineStart));
                        currentLine.setDirectionValue((short) 0);
                        break;
                    }
                    currentLine.reset();
                    break;
                }
                unfinished = (unfinished == null) ? null : unfinished.getNextSibling();
                decorationUnused = false;
            }

            // 获取一行的缩进
            float indentCol = computeIndent(paraStyle, element, shapeStyle, finished);

            // 排版行首的 indent 元素
            TextObject decor = null;
            if (finished && !hasMarker) {
                TextRun textRun1 = textRun;
                long offset = textRun.getEndOffset(doc);
                TextRun next = doc.getRunBefore(offset - 1L);

                AttributeManager attrManager = doc.getAttrManager();
                if (!FlagUtil.isBitSet(contextFlags, 29)) {
                    boolean bool = ((AttrStyleManager) attrManager).isConflicting(next, textRun, charStyle);

                    long olen2 = -1L;
                    while (bool && olen2 <= limitOffset) {
                        textRun1 = doc.getRunAt(offset);
                        olen2 = textRun1.getEndOffset(doc);
                        if (olen2 == offset) {
                            break;
                        }

                        next = doc.getRunBefore(olen2 - 1L);

                        offset = olen2;
                        bool = ((AttrStyleManager) attrManager).isConflicting(next, textRun1, charStyle);
                    }
                }
                decor = element.createDecoration(doc, textRun1, offsetPara,
                        indentCol, computeIndent(paraStyle, element, shapeStyle, false), (short) 0,
                        paraStyle.writingMode, shapeStyle, paraStyle, charStyle,
                        contextFlags);
                decorationUnused = false;
                if (decor != null) {
                    if (charStyle.startOffset == 2) {
                        indentCol = 0.0F;
                    }

                    indentCol += decor.getAdvance();
                }
            }
            ((LineNode) currentLine).setLocked(decor != null);

            float lineIndent = indentCol;
            if (shapeStyle.shapeType == 1) {
                currentLine.setMarginRight(indentCol);
            } else {
                currentLine.setMarginLeft(indentCol);
            }

            float clientWidth = hasRight - indentCol;
            currentLine.setPosition(currentLine.getMarginLeft(), lineTop);
            currentLine.setDisabled(true);
            state = layoutLineRuns(doc, (LineNode) currentLine, styleManager, textRun, charStyle, paraStyle,
                    shapeStyle, decor, offsetPara + lineIndent, lineIndent,
                    lineTop, clientWidth, remainingHeight, lineStart,
                    expectedEnd, expectedEnd, contextFlags, 0);

            currentLine.setDisabled(false);
            float lineHeight = currentLine.getSpacingBefore((byte) 1);
            if (lineHeight <= 0.0F) {
                break;
            }

            long lineEndOffset = currentLine.getRangeEnd(doc);
            finished = false;

            lineTop += lineHeight;
            remainingHeight -= lineHeight;

            // 下溢
            if (isFirstParagraph && !orphan && LayoutUtils.compareLengthsTwips(remainingHeight, 0.0F, 1)
                    && remainingHeight + ((shapeStyle.arrowType != 4 && !boxIndent) ? currentLine.getY4() : 0.0F) < 0.0F) {
                break;
            }
            totalHeight += lineHeight;
            textStart = lineEndOffset;

            if (currentLine.getParent() != element) {
                currentLine.setParent(element);
            }
            if (useSpacing) {
                currentLine = null;
                break;
            }

            LayoutNode previousLine = currentLine;
            if ((!outerFrame || state != 4 || state == 8) && textStart < expectedEnd) {
                currentLine = DrawObjectFactory.createFromType(textRun, (short) 2, null);

                insertNodeAfter(element, previousLine, currentLine);
                ((LineNode) currentLine).setBaseOffset((int) (textStart - lineStart));
                ((LineNode) currentLine).setExtraOffset((int) (expectedEnd - lineStart));
                currentLine.setDirectionValue((short) 0);

                if (shapeStyle.hasReflection && remainingHeight < 0.0F) {
                    paintRectFlags = (paintRectFlags != 0 ? 0 : 1);
                }

                if (orphan) {
                    orphan = false;
                    contextFlags = FlagUtil.setBitValue(contextFlags, 4, false);
                }
                continue;
            }
            if (boxIndent && shapeStyle.scale > remainingHeight && !orphan) {
                totalHeight -= lineHeight;
                textStart = currentLine.getRangeStart(doc);
            } else {
                currentLine = null;
            }
            break;
        }

        if (decorationUnused) {
            element.disposeDecoration();
        }

        paraStyle.timeB = paraStyle.timeB;

        // 清除失效的布局
        if (existing != null && element.getFirstChild() != existing) {
            LayoutUtils.removeNodeRange(existing, unfinished);
        }

        if (canPlaceShape && firstLine != null) {
            LayoutUtils.layoutNodeBounds(element, firstLine, lastReused, outBounds, charStyle,
                    (short) 2, (byte) 0, totalHeight);
            if (anchor != null && anchor.getType() != 10) {
                anchor.setBorder(outBounds);
            }
        } else {
            if (outBounds != null) {
                LayoutUtils.layoutNodeBounds(element, element.getFirstChild(), null, outBounds, charStyle,
                        (short) 2, (byte) 0, totalHeight);
            }
            if (anchor != null && anchor.getType() != 10) {
                anchor.setBorder(null);
            }
        }

        if (totalHeight <= 0.0F) {
            PageLayout3.getInstance().removeItems(currentLine, paraStyle, shapeStyle, doc, null);
            result = element;
            element.setSize(0.0F, 0.0F);
        } else {
            element.setDisabled(false);
            element.setSize(hasRight, totalHeight);
            if (useSpacing) {
                element.getLayoutCache().release();
                return null;
            }

            if (expectedEnd <= textStart) {
                element.clearAll();
                result = null;

                if (expectedEnd == textStart) {
                    element.setState(0);
                    element.setLeadingSpace(shapeStyle.scale);
                } else {
                    element.setState(1);
                    element.setRangeOffset(textStart - lineStart);
                    if (!styleManager.isBlockedNone(doc.getRunBefore(segmentEnd - 1L),
                            element.getModel(), charStyle, false)) {
                        element.setLeadingSpace(shapeStyle.scale);
                    } else {
                        // 取紧邻下一行所在的元素作为样式的取样点
                        float indentation = 0.0F;
                        if (textStart < limitOffset) {
                            TextRun textRun1 = doc.getRunAtOrBefore(textStart - 1L);
                            if (textRun1 != null && textStart == textRun1.getEndOffset(doc)) {
                                if (styleManager.isStarted(textRun1)) {
                                    indentation = 5.0F * DlgUtility.POINT_TO_PIXEL;
                                } else {
                                    float bold = styleManager.getBoldWeight(textRun1);
                                    if (styleManager.isBold(textRun1)) {
                                        bold *= LayoutUtils.getFontSize(doc, textStart);
                                    }
                                    indentation = bold * DlgUtility.POINT_TO_PIXEL;
                                }
                            }
                        }
                        element.setLeadingSpace(indentation);
                    }
                }
            } else if (isFirstParagraph) {
                element.setLeadingSpace(0.0F);
                if (border != null) {
                    border.setBottomEmpty(true);
                    border.fixedRight = 0.0F;
                }
                boolean bool2 = true;
                if (state != 4 && shapeStyle.hasReflection && currentLine != null) {
                    LayoutNode first = currentLine.getPrevSibling();
                    int count = 0;
                    while (first != null) {
                        ++count;
                        first = first.getPrevSibling();
                    }

                    boolean atEnd = currentLine.getRangeEnd(doc) >= segmentEnd;
                    if (count >= 2 && (!atEnd || count >= 3)) {
                        if (atEnd) {
                            currentLine = currentLine.getPrevSibling();
                            textStart = currentLine.getRangeStart(doc);
                            element.setSize(hasRight, totalHeight - currentLine.getSpacingBefore((byte) 1));
                        }
                    } else if (!visible) {
                        result = element;
                        element.setSize(0.0F, 0.0F);
                        bool2 = false;
                    }
                }
                if (bool2) {
                    LayoutElement newElement = (LayoutElement) element.getLinkedNode();
                    if (newElement == null) {
                        newElement = (LayoutElement) DrawObjectFactory.createFromType(textRun, (short) 4, null);

                        element.setLinkedNode(newElement);
                        newElement.setParent(element.getParent());
                    }
                    newElement.setDisabled(true);
                    newElement.setCursorOffset(textStart, doc);
                    if (currentLine != null) {
                        newElement.removeChild(newElement.getFirstChildRaw(), true);
                        if (currentLine.getPrevSibling() != null) {
                            currentLine.getPrevSibling().setNextSibling(null);
                        }
                        newElement.setFirstChild(currentLine);
                        currentLine.setPrevSibling(null);

                        PageLayout3.getInstance().removeItems(currentLine, paraStyle, shapeStyle, doc, null);
                        ((LineNode) currentLine).replaceFrame(null);
                    }
                    element.setNextSibling(null);
                    result = newElement;
                }
            }
            element.updateMarkType();
        }

        element.getLayoutCache().release();
        return result;
    }

}
