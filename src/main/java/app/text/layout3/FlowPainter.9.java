package app.text.layout3;

import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.common.model.AttributeSource;
import app.draw.pattern.PooledFrameBorder;
import app.text.edit.spacing.SpacingRules;
import app.style2.AttrStyleManager;
import app.text.style.StyleMatcher;
import app.style2.TextEditUtil;
import app.layout.pagestate.PageStateExtended;
import app.view.page.node.PageStateNode;
import app.doc.model.DocumentModel;
import app.view.text.model.TextRun;
import app.geom.render.Bounds;
import app.view.text.node.LayoutNode;
import game.commonkit.DlgUtility;
import java.util.Vector;

public class FlowPainter {

    public static LayoutNode layoutLine(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement layoutElement, float x, float y, float initialX, float initialY,
            boolean enableHyphen, int inlineFlags, long startHint, long contentHint, long contentEnd, Bounds bounds) {
        if (layoutElement.getLayoutCache() == null) {
            PooledHolder layoutCacheEntry = PooledHolder.obtain(layoutElement);
            LayoutElement.sharedCache.add(layoutCacheEntry);
            layoutElement.setLayoutCache(layoutCacheEntry);
        }
        layoutElement.updateMaxLength(-1.0F);
        layoutElement.getLayoutCache().lock();
        layoutElement.setDisabled(true);
        LayoutElement overflowElement = null;
        AttrStyleManager attrStyleManager = (AttrStyleManager) doc.getAttrManager();
        TextRun textRun = layoutElement.getModel();
        boolean isFollowedPara = FlagUtil.isBitSet(inlineFlags, 6);
        long runStart = textRun.getStart(doc);
        long runEnd = textRun.getEnd(doc);
        if (runStart > contentEnd) {
            return null;
        }
        long scopeEnd = runEnd;
        // textEnd is the run start plus the length of this literal, five chars. It is not runEnd.
        long textEnd = runStart + "[文本]\n".length();
        long layoutStart = layoutElement.getRangeStart(doc);
        long paraMinOffset = paraStyle.startLimit > layoutStart ? paraStyle.startLimit : layoutStart;
        long paraMaxOffset = paraStyle.endLimit;
        // The end is clamped to the paragraph limit only when the element starts before that limit
        // and the run goes past it.
        long layoutEnd = layoutStart < paraMaxOffset && runEnd > paraMaxOffset ? paraMaxOffset : runEnd;
        LayoutNode parentContainerForClear = layoutElement.getParent();
        boolean isInsideFrameForClear = parentContainerForClear != null && parentContainerForClear.getIndex() == 29;
        if (bounds != null) {
            LayoutUtils.clearNodeBinding(layoutElement, layoutElement.getFirstChild(), bounds, (byte) 1);
        }
        boolean afterStaying = !isFollowedPara && layoutStart == runStart;
        long offset = runStart;
        boolean isOpen = false;
        if (!FlagUtil.isBitSet(inlineFlags, 22)) {
            // skip leading 0x0E / 0x0F control characters
            for (; offset <= layoutStart; offset++) {
                char c = doc.getChar(offset);
                if (c != '\017' && c != '\016') {
                    afterStaying = offset == layoutStart;
                    if (afterStaying) {
                        // isOpen marks a run that begins with control characters before
                        // layoutStart. It keeps the leading spacing from being dropped below.
                        isOpen = runStart != layoutStart;
                    }
                    break;
                }
            }
        } else {
            afterStaying = layoutStart == runStart;
        }
        // Dropping the leading spacing here covers an element that starts at the run start without
        // counting as afterStaying, for example when bit 6 is set.
        if (!afterStaying && runStart == layoutStart) {
            shapeStyle.dashLength = 0.0F;
        }
        if (!(layoutElement.getParent() instanceof PageStateExtended) && paraStyle.gridMode >= 2
                && initialY < Float.MAX_VALUE) {
            long s = TextEditUtil.getKind(runStart);
            if (s != 1152921504606846976L && s != 2305843009213693952L && s != 5764607523034234880L) {
                // align to the grid in steps of 0.05 pt
                shapeStyle.miterLimit += (int) (initialY % paraStyle.gridPitch / DlgUtility.POINT_TO_PIXEL * 100.0F)
                        / 5 * 5 / 100.0F * DlgUtility.POINT_TO_PIXEL;
            }
        }
        float remaining = initialY - (shapeStyle.lineWidth + shapeStyle.miterLimit);
        float contentWidth = initialX;
        float remainingResidue = remaining;
        float textCapWidth = 0.0F;
        boolean hasPrevSibling = layoutElement.getPrevious() != null;
        if (charStyle.adjustSpacing) {
            // Next to a contextual paragraph in the same block, the spacing on the joining side is
            // dropped.
            if (shapeStyle.joinBefore && runStart > doc.getBlockStart(runStart)
                    && SpacingRules.isContextual(doc, textRun, doc.getParagraphFrom(runStart - 1L))) {
                shapeStyle.dashLength = 0.0F;
            }
            if (shapeStyle.joinAfter && scopeEnd < doc.getBlockEnd(scopeEnd)
                    && SpacingRules.isContextual(doc, textRun, doc.getParagraphFrom(scopeEnd))) {
                shapeStyle.scale = 0.0F;
            }
        }
        if (!hasPrevSibling && shapeStyle.dashLength != 0.0F) {
            if (layoutElement.getParent() != null && layoutElement.getParent().getModel() != null
                    && layoutStart != layoutElement.getParent().getStartOffset(doc) && !isOpen
                    && !shapeStyle.forceBefore) {
                shapeStyle.dashLength = 0.0F;
            } else if (charStyle.adjustSpacing && shapeStyle.joinBefore
                    && layoutStart == doc.getBlockStart(layoutStart)) {
                shapeStyle.dashLength = 0.0F;
            }
        }
        if (shapeStyle.compareStyles) {
            if (afterStaying && shapeStyle.dashLength != 0.0F && runStart > doc.getBlockStart(runStart)) {
                TextRun previousRun = doc.findParagraph(runStart - 1L);
                // With compareStyles, a neighbouring run of the same style cancels the spacing
                // between them.
                if (StyleMatcher.isSameStyle(doc, textRun.getAttributes(), previousRun.getAttributes())) {
                    shapeStyle.dashLength = 0.0F;
                }
            }
            if (shapeStyle.scale != 0.0F && scopeEnd < doc.getBlockEnd(runStart)) {
                TextRun nextRun = doc.findParagraph(scopeEnd);
                if (StyleMatcher.isSameStyle(doc, textRun.getAttributes(), nextRun.getAttributes())) {
                    shapeStyle.scale = 0.0F;
                }
            }
        } else if (charStyle.adjustSpacing && shapeStyle.dashLength != 0.0F) {
            LayoutNode previousNode = layoutElement.getPrevious();
            if (previousNode == null && doc.getBlockStart(runStart) == 0L) {
                // look for the node laid out just before this container
                LayoutNode container = layoutElement.getParent();
                if (container != null && container.getIndex() == 29) {
                    // The cast assumes a container with index 29 is a PageStateExtended.
                    PageStateNode holder = ((PageStateExtended) container).getHolder();
                    if (holder != null) {
                        LayoutNode lastChild = holder.getLastChild();
                        if (lastChild != null && lastChild.getIndex() == 3) {
                            container = lastChild;
                        } else {
                            container = null;
                        }
                    } else {
                        container = null;
                    }
                } else {
                    // Climb to the nearest ancestor with index 8, step to its previous sibling,
                    // then descend through last children until a node with index 3. If none is
                    // found, previousNode stays null and the spacing is kept.
                    for (; container != null && container.getIndex() != 8; container = container.getParent()) {
                    }
                    if (container != null) {
                        container = container.getPrevious();
                    }
                    for (; container != null && container.getIndex() != 3; container = container.getLastChild()) {
                    }
                }
                previousNode = container;
            }
            if (afterStaying && previousNode != null) {
                // The previous node's left margin absorbs part of the leading spacing, clamped at
                // zero. Example: 12 - 8 leaves 4, and 5 - 8 becomes 0.
                shapeStyle.dashLength -= previousNode.getMarginLeft();
                if (shapeStyle.dashLength < 0.0F) {
                    shapeStyle.dashLength = 0.0F;
                }
            }
        }
        PooledFrameBorder border = (PooledFrameBorder) layoutElement.getBorderDecor();
        float leftInset = 0.0F;
        float rightInset = 0.0F;
        if (border != null) {
            // leftSpace is counted even when the left border is hidden, but rightSpace only counts
            // with a visible right border. Example: leftSpace 2 and left width 1 give a leftInset
            // of 3.
            leftInset = border.leftSpace;
            if (!border.isLeftHidden()) {
                leftInset += border.getLeftWidth();
            }
            if (!border.isRightHidden()) {
                rightInset += border.getRightWidth() + border.rightSpace;
            }
        }
        if (afterStaying) {
            contentWidth -= shapeStyle.scale;
        }
        if (enableHyphen) {
            if (afterStaying) {
                layoutElement.setMarginTop(shapeStyle.scale);
            } else if (enableHyphen) {
                layoutElement.setMarginTop(0.0F);
            }
            // shapeType 1 swaps which margins receive miterLimit and lineWidth. setOrientation
            // records the same type.
            if (shapeStyle.shapeType == 1) {
                layoutElement.setMarginBottom(shapeStyle.miterLimit);
                layoutElement.setMarginRight(shapeStyle.lineWidth);
            } else {
                layoutElement.setMarginBottom(shapeStyle.lineWidth);
                layoutElement.setMarginRight(shapeStyle.miterLimit);
            }
            layoutElement.setPosition(x - layoutElement.getMarginTop() - rightInset,
                    y + layoutElement.getMarginBottom());
            layoutElement.setLineExtent(remaining);
        }
        float usableWidth = contentWidth - (leftInset + rightInset);
        layoutElement.setOrientation(shapeStyle.shapeType);
        // Old lines are removed before rebuilding, so the element's children come only from this
        // pass.
        layoutElement.removeChild(layoutElement.getFirstChild(), true);
        boolean wasLinked = shapeStyle.linked;
        // Bit 29 keeps the search hint at contentEnd. Otherwise the hint extends to the run end
        // when that is larger.
        long searchHint = FlagUtil.isBitSet(inlineFlags, 29) ? contentEnd : Math.max(contentEnd, scopeEnd);
        LayoutHelper.prepareRange(doc, runStart, scopeEnd, searchHint, charStyle, shapeStyle);

        LayoutNode lineElement = DrawObjectFactory.createFromType(textRun, (short) 2, null);
        layoutElement.appendChild(lineElement);
        ((LineElement) lineElement).setBaseOffset((int) (layoutStart - runStart));
        ((LineElement) lineElement).setExtraOffset((int) (textEnd - runStart));
        lineElement.setType((short) 2);
        float extraX = 0.0F;
        float maxHeight = 0.0F;
        float textExtraX = 0.0F;
        float baseOffset = shapeStyle.lineWidth;
        boolean caretDisplayedAtStart = FlagUtil.isBitSet(inlineFlags, 4);
        boolean areaSplitLines = caretDisplayedAtStart;
        int resultCode = 0;
        boolean isBaseCost = true;
        boolean persistParagraphStyle = FlagUtil.isBitSet(inlineFlags, 11);
        boolean flag = false;
        boolean fillSpaceWhenInTable = false;
        float pendingExtent = 0.0F;
        boolean direction = paraStyle.textDirection == 1;

        // The loop also runs while text or width is exhausted in two cases: once for the first
        // line when bit 4 asks for a caret at the start, and while the reflection toggle in flag
        // is set.
        while (usableWidth > 0.0F && textEnd > layoutStart
                || caretDisplayedAtStart && lineElement == layoutElement.getFirstChild() || flag) {
            float lineStartOffset = computeIndent(paraStyle, layoutElement, shapeStyle, afterStaying);
            TextObject textObj = null;
            // The decoration is built only for the first line, because afterStaying is reset to
            // false once a line has been placed.
            if (afterStaying) {
                float lineIndent = computeIndent(paraStyle, layoutElement, shapeStyle, false);
                TextRun processRun = textRun;
                long processStart = textRun.getEnd(doc);
                TextRun processLastRun = doc.getParagraphAt(processStart - 1L);
                AttributeSource attrSource = doc.getAttrManager();
                // Unless bit 29 is set, the walk follows continuing paragraphs up to contentEnd.
                // The decoration is then created for the last of them. An empty paragraph (end
                // equal to start) ends the walk so it cannot repeat the same offset.
                if (!FlagUtil.isBitSet(inlineFlags, 29)) {
                    // follow the paragraphs that continue this one
                    boolean needMove = ((AttrStyleManager) attrSource).isContinuation(processLastRun, textRun,
                            charStyle);
                    long processLast = -1L;
                    TextRun lastRunBefore;
                    for (; needMove && processLast <= contentEnd; needMove = ((AttrStyleManager) attrSource)
                            .isContinuation(lastRunBefore, processRun, charStyle)) {
                        processRun = doc.getParagraphFrom(processStart);
                        processLast = processRun.getEnd(doc);
                        if (processLast == processStart) {
                            break;
                        }
                        lastRunBefore = doc.getParagraphAt(processLast - 1L);
                        processStart = processLast;
                    }
                }
                textObj = layoutElement.createDecoration(doc, processRun, baseOffset, lineStartOffset, lineIndent,
                        (short) 2, paraStyle.decorationType, shapeStyle, paraStyle, charStyle, inlineFlags);
                // isBaseCost stays true only if no decoration was ever attempted. In that case any
                // old decoration is disposed after the loop.
                isBaseCost = false;
                if (textObj != null) {
                    if (charStyle.mode == 2) {
                        lineStartOffset = 0.0F;
                    }
                    // With textDirection 1 and a nonzero line indent, only half the decoration's
                    // indent width is added.
                    if (direction) {
                        lineStartOffset += lineIndent == 0.0F ? textObj.getIndentWidth()
                                : textObj.getIndentWidth() / 2.0F;
                    } else {
                        lineStartOffset += textObj.getIndentWidth();
                    }
                }
            }
            ((LineElement) lineElement).setLocked(textObj != null);
            float indent = lineStartOffset;
            if (shapeStyle.shapeType == 1) {
                lineElement.setMarginRight(lineStartOffset);
            } else {
                lineElement.setMarginBottom(lineStartOffset);
            }
            float remainingHeight = remaining - lineStartOffset;
            lineElement.setPosition(maxHeight, lineElement.getMarginBottom());
            lineElement.setDisabled(true);
            resultCode = layoutText(doc, (LineElement) lineElement, attrStyleManager, textRun, charStyle, paraStyle,
                    shapeStyle, textObj, baseOffset + indent, maxHeight, indent, usableWidth, remainingHeight,
                    runStart, textEnd, textEnd, inlineFlags, 0);
            lineElement.setDisabled(false);
            float lineHeight = lineElement.getExtent((byte) 0);
            // A zero-height line means nothing could be placed. Stopping here keeps the loop from
            // spinning on the same layoutStart.
            if (lineHeight <= 0.0F) {
                break;
            }
            long lineOffsetEnd = lineElement.getRangeEnd(doc);
            if (!caretDisplayedAtStart && paraMaxOffset == layoutEnd && lineOffsetEnd > layoutEnd) {
                if (lineElement.getPrevious() != null) {
                    textCapWidth = lineElement.getExtent((byte) 0);
                } else {
                    textCapWidth = 0.0F;
                }
                break;
            }
            afterStaying = false;
            float lineTotal = lineHeight + pendingExtent;
            pendingExtent = 0.0F;
            // Lines stack toward negative x. Each line is placed at the running maxHeight.
            // Example: lines 20 and 18 high sit at 0 and -20, and maxHeight ends at -38.
            maxHeight -= lineTotal;
            // This break happens before the line is added to textCapWidth, so the line that ran
            // out of width is not counted in the element's size.
            if (enableHyphen && !caretDisplayedAtStart && LayoutUtils.compareFloat(usableWidth, 0.0F, 1)
                    && usableWidth + (shapeStyle.arrowType != 4 && !isInsideFrameForClear
                            ? lineElement.getMarginLeft() : 0.0F) < 0.0F) {
                break;
            }
            textCapWidth += lineTotal;
            layoutStart = lineOffsetEnd;
            if (lineElement.getParent() != layoutElement) {
                lineElement.setParent(layoutElement);
            }
            // Bit 11 limits the element to one line. lineElement is cleared so nothing is moved
            // into an overflow element.
            if (persistParagraphStyle) {
                lineElement = null;
                break;
            }
            LayoutNode lastLineElement = lineElement;
            if ((!isFollowedPara || resultCode != 4 || resultCode == 8) && layoutStart < textEnd) {
                lineElement = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                insertNodeAfter(layoutElement, lastLineElement, lineElement);
                ((LineElement) lineElement).setBaseOffset((int) (layoutStart - runStart));
                ((LineElement) lineElement).setExtraOffset((int) (textEnd - runStart));
                lineElement.setType((short) 2);
                if (shapeStyle.hasReflection && usableWidth < 0.0F) {
                    flag = !flag;
                }
                // The caret-at-start request applies to the first line only. Both the local copy
                // and bit 4 are cleared so that later layoutText calls see it off.
                if (caretDisplayedAtStart) {
                    caretDisplayedAtStart = false;
                    inlineFlags = FlagUtil.setBitValue(inlineFlags, 4, false);
                }
                continue;
            }
            // Inside a container with index 29, a scale wider than the usable width rewinds
            // layoutStart to this line's start. fillSpaceWhenInTable then sends the whole element
            // down the zero-size overflow branch below.
            if (isInsideFrameForClear && shapeStyle.scale > usableWidth && !caretDisplayedAtStart) {
                fillSpaceWhenInTable = true;
                layoutStart = lineElement.getRangeStart(doc);
            } else {
                lineElement = null;
            }
            break;
        }

        if (isBaseCost) {
            layoutElement.disposeDecoration();
        }
        // When no width was used, or the table fill case applies, the whole element becomes the
        // overflow with size zero.
        if (!(textCapWidth <= 0.0F) && !fillSpaceWhenInTable) {
            layoutElement.setDisabled(false);
            layoutElement.setSize(textCapWidth, remaining);
            if (persistParagraphStyle) {
                layoutElement.getLayoutCache().unlock();
                return null;
            }
            // All text fits. Exactly at textEnd gives state 0. Past it gives state 1 with the
            // offset past the run start.
            if (textEnd <= layoutStart) {
                layoutElement.clearAll();
                overflowElement = null;
                if (textEnd == layoutStart) {
                    layoutElement.setState(0);
                    layoutElement.setMarginLeft(shapeStyle.scale);
                } else {
                    layoutElement.setState(1);
                    layoutElement.setRangeOffset(layoutStart - runStart);
                    if (!attrStyleManager.hasSpaceAfter(doc.getParagraphAt(scopeEnd - 1L), layoutElement.getModel(),
                            charStyle, false)) {
                        layoutElement.setMarginLeft(shapeStyle.scale);
                    } else {
                        float width = 0.0F;
                        if (layoutStart < contentEnd) {
                            TextRun currentLastTextRun = doc.findParagraph(layoutStart - 1L);
                            if (currentLastTextRun != null && layoutStart == currentLastTextRun.getEnd(doc)) {
                                if (attrStyleManager.isAutoSpaceAfter(currentLastTextRun)) {
                                    // Auto spacing is 5 pt in pixels. Otherwise the point value is
                                    // used, scaled by the line unit when it is given in lines.
                                    // Example: 1.5 lines at a 12 pt unit gives 18 pt.
                                    width = 5.0F * DlgUtility.POINT_TO_PIXEL;
                                } else {
                                    float cw = attrStyleManager.getSpaceAfter(currentLastTextRun);
                                    if (attrStyleManager.isSpaceInLines(currentLastTextRun)) {
                                        cw *= LayoutUtils.getLineUnit(doc, layoutStart);
                                    }
                                    width = cw * DlgUtility.POINT_TO_PIXEL;
                                }
                            }
                        }
                        layoutElement.setMarginLeft(width);
                    }
                }
            } else if (enableHyphen) {
                // With text left over, this part loses its left border and left space.
                layoutElement.setMarginLeft(0.0F);
                if (border != null) {
                    border.setLeftHidden(true);
                    border.leftSpace = 0.0F;
                }
                boolean dropInadequateLines = true;
                // Widow and orphan control applies only when reflection is on, the break is not
                // resultCode 4, and a line was left over. lineCount counts the lines that stay
                // before lineElement. At least two must stay, or three when the leftover line ends
                // the scope. Otherwise the whole element overflows unless bit 4 was set on entry.
                if (resultCode != 4 && shapeStyle.hasReflection && lineElement != null) {
                    LayoutNode lineNode = lineElement.getPrevious();
                    int lineCount = 0;
                    for (; lineNode != null; lineNode = lineNode.getPrevious()) {
                        lineCount++;
                    }
                    boolean lastLineInPage = lineElement.getRangeEnd(doc) >= scopeEnd;
                    if (lineCount >= 2 && (!lastLineInPage || lineCount >= 3)) {
                        // When the leftover line is the last one, one more line moves with it so
                        // that two lines go over together. Example: 3 lines stay and 1 is left, so
                        // 2 stay and 2 move, and textCapWidth drops by the moved line's extent.
                        if (lastLineInPage) {
                            // carry one more line over with the last one
                            lineElement = lineElement.getPrevious();
                            layoutStart = lineElement.getRangeStart(doc);
                            textCapWidth -= lineElement.getExtent((byte) 0);
                            layoutElement.setSize(textCapWidth, remaining);
                        }
                    } else if (!areaSplitLines) {
                        overflowElement = layoutElement;
                        layoutElement.setSize(0.0F, 0.0F);
                        dropInadequateLines = false;
                    }
                }
                if (dropInadequateLines) {
                    // The overflow element is reused from the linked node, or created with type 4
                    // under the same parent.
                    LayoutElement overflowParaElement = (LayoutElement) layoutElement.getLinkedNode();
                    if (overflowParaElement == null) {
                        overflowParaElement = (LayoutElement) DrawObjectFactory.createFromType(textRun, (short) 4,
                                null);
                        layoutElement.setLinkedNode(overflowParaElement);
                        overflowParaElement.setParent(layoutElement.getParent());
                    }
                    overflowParaElement.setDisabled(true);
                    overflowParaElement.setCursorOffset(layoutStart, doc);
                    // The leftover line and those after it are cut from this element and become
                    // the overflow's children. Their frame markers' children are cleared.
                    if (lineElement != null) {
                        overflowParaElement.removeChild(overflowParaElement.getFirstChildRaw(), true);
                        if (lineElement.getPrevious() != null) {
                            lineElement.getPrevious().setNext(null);
                        }
                        overflowParaElement.setFirstChild(lineElement);
                        lineElement.setPrevious(null);
                        if (((LineElement) lineElement).hasFrame()) {
                            RulerIndentMarker marker = ((LineElement) lineElement).getFrame();
                            while (marker != null) {
                                LayoutNode node = marker;
                                marker = (RulerIndentMarker) marker.getNext();
                                node.clearChildren();
                            }
                        }
                        ((LineElement) lineElement).replaceFrame(null);
                    }
                    layoutElement.setNext(null);
                    overflowElement = overflowParaElement;
                }
            }
            layoutElement.finishLayout();
        } else {
            PageLayout3.getInstance().removeItems(lineElement, paraStyle, shapeStyle, doc, null);
            overflowElement = layoutElement;
            layoutElement.setSize(0.0F, 0.0F);
        }

        // Children are placed right to left from textCapWidth. Example: width 50 with lines of 20
        // and 18 puts them at 30 and 12, each plus its left margin. The decoration takes the first
        // child's x.
        LayoutNode child = layoutElement.getFirstChild();
        float usedExtent = 0.0F;
        TextObject currentTextObject = layoutElement.getDecoration();
        for (; child != null; child = child.getNext()) {
            usedExtent += child.getExtent((byte) 0);
            child.setX(textCapWidth - usedExtent + child.getMarginLeft());
            if (currentTextObject != null) {
                currentTextObject.setX(textCapWidth - usedExtent + currentTextObject.getMarginLeft());
                currentTextObject = null;
            }
        }
        if (bounds != null) {
            LayoutUtils.layoutNodeBounds(layoutElement, layoutElement.getFirstChild(), null, bounds, charStyle,
                    (short) 1, (byte) 1, textCapWidth);
        }
        layoutElement.getLayoutCache().unlock();
        return overflowElement;
    }

    /**
     * The block is laid out after its old extent. Its X2 then moves back by however much the
     * extent grew. Example: extent 100 becoming 120 with X2 at 40 gives a new X of 20, and bounds
     * shift by the same change.
     */
    public static Bounds layoutBlock(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement layoutElement, Vector itemsBefore, Vector itemsAfter, Bounds bounds,
            float x, float y, float width, float height, int inlineFlags, long textStart, long itemId,
            long bitLength) {
        float oldPosX = layoutElement.getExtent((byte) 0);
        float oldOffsetCenterX = layoutElement.getX2();
        layoutParagraph(doc, charStyle, paraStyle, shapeStyle, layoutElement, itemsBefore, itemsAfter, x + oldPosX,
                y, width, height, true, inlineFlags, textStart, itemId, bitLength, bounds);
        float moveDeltaX = layoutElement.getExtent((byte) 0) - oldPosX;
        float newOffsetCenterX = oldOffsetCenterX - moveDeltaX;
        if (bounds != null) {
            bounds.x += newOffsetCenterX - layoutElement.getX2();
        }
        layoutElement.setX(newOffsetCenterX);

        // Items are distributed only when bits 8 and 2 are clear, both vectors are present, and at
        // least one of them holds an item.
        if (!FlagUtil.isBitSet(inlineFlags, 8) && !FlagUtil.isBitSet(inlineFlags, 2) && itemsAfter != null
                && itemsBefore != null && (itemsAfter.size() > 0 || itemsBefore.size() > 0)) {
            long layoutStart = layoutElement.getRangeStart(doc);
            long layoutEnd = layoutElement.getRangeEnd(doc);
            FlowUtil.distributeItems(doc, layoutElement, layoutStart, layoutEnd, itemsBefore, itemsAfter);
        }
        return bounds;
    }

    private static LayoutNode layoutInlineRun(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement layoutElement, Vector itemsBefore, Vector itemsAfter, float x,
            float y, float width, float height, long textEnd, boolean enableHyphen, int inlineFlags) {
        // No start or item hints and no bounds are passed on this path.
        return layoutParagraph(doc, charStyle, paraStyle, shapeStyle, layoutElement, itemsBefore, itemsAfter, x, y,
                width, height, enableHyphen, inlineFlags, -1L, -1L, textEnd, null);
    }

    private static LayoutNode fitLineToWidth(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle,
            ShapeStyle shapeStyle, LayoutElement layoutElement, Vector itemsBefore, Vector itemsAfter, float x,
            float y, float width, float height, long textEnd, boolean enableHyphen, int inlineFlags) {
        LayoutNode lastNode = layoutElement.getLastChild();
        // an untouched element only moves its lines to or from the linked element
        if (!layoutElement.isDisabled() && !(layoutElement.getHeight() <= 0.0F) && lastNode != null
                && (layoutElement.getStartOffset(doc) >= charStyle.dirtyEnd
                        || layoutElement.getEndOffset(doc) <= charStyle.dirtyStart)
                && layoutElement.getRangeEnd(doc) == lastNode.getRangeEnd(doc) && shapeStyle.anchorOffset == -1L
                && ((LineElement) layoutElement.getFirstChild()).getFrame() == null) {
            if (layoutElement.getLayoutCache() == null) {
                PooledHolder layoutCacheEntry = PooledHolder.obtain(layoutElement);
                LayoutElement.sharedCache.add(layoutCacheEntry);
                layoutElement.setLayoutCache(layoutCacheEntry);
            }
            layoutElement.getLayoutCache().lock();
            layoutElement.setDisabled(false);
            PooledFrameBorder border = (PooledFrameBorder) layoutElement.getBorderDecor();
            layoutElement.setX(x + layoutElement.getMarginLeft()
                    + (border != null ? border.getLeftWidth() + border.leftSpace : 0.0F));
            float extent = layoutElement.getExtent((byte) 0);
            float offsetRemaining = extent - layoutElement.getMarginTop();
            LayoutElement newLayoutElement = (LayoutElement) layoutElement.getLinkedNode();
            boolean needUpdatePosition = false;
            LayoutNode newFirstNode = lastNode;
            boolean persistParagraphStyle = FlagUtil.isBitSet(inlineFlags, 4);
            // Spare width pulls lines back. The push branch runs only when the width is less than
            // the extent minus the top margin. Between the two, nothing moves.
            if (width - extent >= 0.0F) {
                // pull lines back from the linked elements while they fit
                float extraOffsetRemaining = width - extent;
                while (newLayoutElement != null && extraOffsetRemaining > 0.0F) {
                    char c = doc.getChar(layoutElement.getRangeEnd(doc) - 1L);
                    // Lines are never pulled back past a trailing 0x0E, 0x0F or form feed.
                    if (c == '\017' || c == '\016' || c == '\f') {
                        break;
                    }
                    LayoutNode removeNode = newLayoutElement.getFirstChild();
                    float remainingOffset = 0.0F;
                    while (removeNode != null) {
                        float removeNodeWidth = removeNode.getExtent((byte) 0);
                        extraOffsetRemaining -= removeNodeWidth;
                        // A line is taken only if the remaining space plus its left margin stays
                        // non-negative.
                        if (!(extraOffsetRemaining + removeNode.getMarginLeft() >= 0.0F)) {
                            break;
                        }
                        LayoutNode nextNode = removeNode.getNext();
                        insertNodeAfter(layoutElement, newFirstNode, removeNode);
                        newFirstNode = removeNode;
                        remainingOffset += removeNodeWidth;
                        newLayoutElement.setFirstChild(nextNode);
                        if (nextNode != null) {
                            nextNode.setPrevious(null);
                            removeNode = nextNode;
                            continue;
                        }
                        // Once the linked element is emptied, the chain skips to its own linked
                        // element and the emptied one is cleared.
                        LayoutNode model = newLayoutElement;
                        newLayoutElement = (LayoutElement) newLayoutElement.getLinkedNode();
                        layoutElement.setLinkedNode(newLayoutElement);
                        offsetRemaining += remainingOffset;
                        model.clearChildren();
                        removeNode = null;
                    }
                    if (remainingOffset != 0.0F) {
                        if (!needUpdatePosition) {
                            needUpdatePosition = true;
                        }
                        layoutElement.setWidth(layoutElement.getWidth() + remainingOffset);
                        if (removeNode != null) {
                            newLayoutElement.setWidth(newLayoutElement.getWidth() - remainingOffset);
                            newLayoutElement.setCursorOffset(removeNode.getRangeStart(doc), doc);
                        }
                    }
                }
            } else if (width - offsetRemaining < 0.0F) {
                // push trailing lines over to the linked element
                float extraOffsetRemaining = width - offsetRemaining;
                float remainingOffset = 0.0F;
                LayoutNode removeNode = lastNode;
                LayoutNode parentRemoveNode = null;
                while (removeNode != null) {
                    float removeNodeWidth = removeNode.getExtent((byte) 0);
                    remainingOffset += removeNodeWidth;
                    extraOffsetRemaining += removeNodeWidth;
                    // With bit 4 set, a first line that is also the last is kept rather than
                    // moved. The check applies only on the first step.
                    if (extraOffsetRemaining - removeNodeWidth + removeNode.getMarginLeft() >= 0.0F
                            || persistParagraphStyle && removeNode.getPrevious() == null) {
                        parentRemoveNode = removeNode.getNext();
                        break;
                    }
                    persistParagraphStyle = false;
                    parentRemoveNode = removeNode;
                    removeNode = removeNode.getPrevious();
                    if (extraOffsetRemaining >= 0.0F) {
                        break;
                    }
                }
                // No line needs to move, so the current linked element is returned.
                if (parentRemoveNode == null) {
                    layoutElement.getLayoutCache().unlock();
                    return newLayoutElement;
                }
                // Every line would move, so the element itself is returned as the overflow.
                if (removeNode == null) {
                    layoutElement.getLayoutCache().unlock();
                    return layoutElement;
                }
                layoutElement.setWidth(layoutElement.getWidth() - remainingOffset);
                removeNode.setNext(null);
                parentRemoveNode.setPrevious(null);
                LayoutNode currentNode = parentRemoveNode;
                LayoutNode parentNode;
                if (newLayoutElement != null) {
                    newLayoutElement.setWidth(newLayoutElement.getWidth() + remainingOffset);
                    parentNode = newLayoutElement.getFirstChild();
                    // Moved lines are placed ahead of the linked element's existing lines, and the
                    // two chains are joined in the loop below.
                    newLayoutElement.setFirstChild(currentNode);
                    newLayoutElement.setCursorOffset(currentNode.getRangeStart(doc), doc);
                } else {
                    newLayoutElement = (LayoutElement) DrawObjectFactory.createFromType(layoutElement.getModel(),
                            (short) 4, null);
                    if (newLayoutElement.getLayoutCache() == null) {
                        PooledHolder layoutCacheEntry = PooledHolder.obtain(newLayoutElement);
                        LayoutElement.sharedCache.add(layoutCacheEntry);
                        newLayoutElement.setLayoutCache(layoutCacheEntry);
                    }
                    newLayoutElement.getLayoutCache().lock();
                    layoutElement.setLinkedNode(newLayoutElement);
                    newLayoutElement.setParent(layoutElement.getParent());
                    newLayoutElement.setMarginBottom(layoutElement.getMarginBottom());
                    newLayoutElement.setMarginRight(layoutElement.getMarginRight());
                    newLayoutElement.setMarginLeft(layoutElement.getMarginLeft());
                    newLayoutElement.setY(newLayoutElement.getMarginBottom());
                    // The left margin moves from this element to the new linked element.
                    layoutElement.setMarginLeft(0.0F);
                    newLayoutElement.setCursorOffset(currentNode.getRangeStart(doc), doc);
                    newLayoutElement.setFirstChild(currentNode);
                    newLayoutElement.setSize(remainingOffset, layoutElement.getHeight());
                    parentNode = null;
                    newLayoutElement.getLayoutCache().unlock();
                }
                float newOffsetRemaining = newLayoutElement.getWidth();
                while (currentNode != null) {
                    float currentNodeWidth = currentNode.getExtent((byte) 0);
                    // Moved lines are placed right to left from the linked element's width, as in
                    // the main layout.
                    currentNode.setX(newOffsetRemaining - currentNodeWidth + currentNode.getMarginLeft());
                    newOffsetRemaining -= currentNodeWidth;
                    currentNode.setParent(newLayoutElement);
                    if (currentNode.getNext() == null && parentNode != null) {
                        currentNode.setNext(parentNode);
                        parentNode.setPrevious(currentNode);
                        currentNode = parentNode;
                        parentNode = null;
                        continue;
                    }
                    currentNode = currentNode.getNext();
                }
                if (!needUpdatePosition) {
                    needUpdatePosition = true;
                }
            }
            if (needUpdatePosition) {
                float alignOffset = layoutElement.getWidth();
                LayoutNode node = layoutElement.getFirstChild();
                float usedOffset = 0.0F;
                TextObject currentTextObject = layoutElement.getDecoration();
                for (; node != null; node = node.getNext()) {
                    usedOffset += node.getExtent((byte) 0);
                    node.setX(alignOffset - usedOffset + node.getMarginLeft());
                    if (currentTextObject != null) {
                        currentTextObject.setX(alignOffset - usedOffset + currentTextObject.getMarginLeft());
                        currentTextObject = null;
                    }
                }
            }
            layoutElement.getLayoutCache().unlock();
            return newLayoutElement;
        }
        long oldEnd = layoutElement.getRangeStart(doc);
        long endOffset = TextEditUtil.getKind(oldEnd);
        // Unless the start has one of these two kinds, the enclosing anchor is invalidated over
        // the element's range before a full layout.
        if (endOffset != 1152921504606846976L && endOffset != 2305843009213693952L) {
            Anchor anchor = LayoutUtils.findAncestorByType(layoutElement);
            if (anchor != null) {
                anchor.invalidate(doc, oldEnd, layoutElement.getRangeEnd(doc));
            }
        }
        return layoutParagraph(doc, charStyle, paraStyle, shapeStyle, layoutElement, itemsBefore, itemsAfter, x, y,
                width, height, enableHyphen, inlineFlags, -1L, -1L, textEnd, null);
    }
}
