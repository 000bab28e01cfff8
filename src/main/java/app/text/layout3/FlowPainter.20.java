package app.text.layout3;

import game.commonkit.DlgUtility;

public class FlowPainter {

    private static app.doc.view.render.LayoutNode layoutElement3(
            app.doc.model.DocumentModel model,
            app.text.run.CharStyle charStyle,
            app.text.run.ParaStyle paraStyle,
            app.text.run.ShapeStyle shapeStyle,
            LayoutElement element,
            java.util.Vector items, java.util.Vector others,
            float x, float y,
            float boxX, float boxY,
            long endCp, boolean paint, int flags) {

        app.doc.view.render.LayoutNode line3Result = layoutLine3(model, charStyle, paraStyle, shapeStyle, element, items, others,
                x, y, boxX, boxY, paint, flags, -1L, -1L, endCp, null);
        return line3Result;
    }

    public static app.doc.view.render.LayoutNode layoutItem2(
            app.doc.model.DocumentModel model,
            app.text.run.CharStyle charStyle,
            app.text.run.ParaStyle paraStyle,
            app.text.run.ShapeStyle shapeStyle,
            LayoutElement element,
            java.util.Vector items, java.util.Vector others,
            float x, float y, float boxX, float boxY,
            long endCp, boolean paint, int flags) {

        app.doc.view.render.LayoutNode result = null;
        if (element.position != null
                && model.getAttributes().getLevelE(element.position) == 1
                && element.getEndOffset(model) - element.getStartOffset(model) == 1L
                && !((app.attrs.FtRangeAttr) element.position).isDirty()) {
            return layoutSimpleItem(model, charStyle, paraStyle, shapeStyle, element,
                    x, y, boxX, boxY, endCp, paint, flags);
        }

        short elementDir = 0;
        element.setDirectionValue(elementDir);
        element.setBorderFlag(shapeStyle.rounded);

        int nodeType = element.getNodeType();
        if (nodeType == 4) {
            result = delegateLayout(model, charStyle, paraStyle, shapeStyle, element, items, others,
                    x, y, boxX, boxY, paint, flags, elementDir);
        } else if (nodeType == 24 || nodeType == 25) {
            if (shapeStyle.rounded) {
                result = null;
            } else {
                result = app.text.engine.links.LinkRemover.layout(model, charStyle, paraStyle, shapeStyle,
                        (FlowItem) element, x, y, boxX, boxY, paint, flags);
            }
            ((FlowItem) element).setRangeFlag(app.style2.RevisionTips.isInRange(element.getRangeStart(model), element.getRangeEnd(model), model));
        } else if (nodeType == 66) {
            ((FrameLayoutBox) element).relayout(charStyle, paraStyle, items, others);
            result = null;
        } else if (app.text.run.FlagUtil.isBitSet(flags, 19) && !app.text.run.FlagUtil.isBitSet(flags, 25) && !charStyle.smartQuotes) {
            result = fitLine(model, charStyle, paraStyle, shapeStyle, element, items, others,
                    x, y, boxX, boxY, endCp, paint, flags);
        } else {
            result = layoutElement3(model, charStyle, paraStyle, shapeStyle, element, items, others,
                    x, y, boxX, boxY, endCp, paint, flags);
        }

        if (result != element && shapeStyle.rounded && element.getNodeType() != 3) {
            if (others != null && items != null) {
                if (!items.contains(element)) {
                    items.add(element);
                }

                long startCp = paraStyle.timeC;
                long s = element.getRangeStart(model);
                long e = element.getRangeEnd(model);
                if (!app.text.run.FlagUtil.isBitSet(flags, 8)) {
                    if (startCp == 0L || s >= startCp) {
                        FlowUtil.layoutItems(model, null, element, s, e, items, false);
                        if (!app.text.run.FlagUtil.isBitSet(flags, 2)) {
                            if (items != null && others != null
                                    && (items.size() > 0 || others.size() > 0)) {
                                FlowUtil.distributeItems(model, element, s, e, items, others);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    private static app.doc.view.render.LayoutNode layoutSimpleItem(
            app.doc.model.DocumentModel model,
            app.text.run.CharStyle charStyle,
            app.text.run.ParaStyle paraStyle,
            app.text.run.ShapeStyle shapeStyle,
            LayoutElement element, float x, float y,
            float boxX, float boxY, long endCp, boolean paint, int flags) {

        short elementDir = 0;
        element.setDirectionValue(elementDir);
        element.setBorderFlag(shapeStyle.rounded);
        return layoutLine2(model, charStyle, paraStyle, shapeStyle, element,
                x, y, boxX, boxY, paint, flags, -1L, -1L, endCp, null);
    }

    private static app.doc.view.render.LayoutNode layoutLine2(
            app.doc.model.DocumentModel model,
            app.text.run.CharStyle charStyle,
            app.text.run.ParaStyle paraStyle,
            app.text.run.ShapeStyle shapeStyle,
            LayoutElement element,
            float x, float y, float boxX, float boxY,
            boolean paint, int flags,
            long hint1, long hint2, long endCp,
            app.geom.render.Bounds ioLayoutResult) {
        if (element.getLayoutCache() == null) {
            PooledHolder pooledBox = PooledHolder.obtain(element);
            LayoutElement.sharedCache.register(pooledBox);
            element.setLayoutCache(pooledBox);
        }
        element.updateMaxLength(-1.0f);
        element.getLayoutCache().lock();

        element.setDisabled(true);
        app.doc.view.render.LayoutNode result = null;

        app.style2.AttrStyleManager manager = (app.style2.AttrStyleManager) model.getAttributes();
        app.doc.view.model.TextRun model1 = element.getModel();
        boolean breakCount = app.text.run.FlagUtil.isBitSet(flags, 6);
        long firstCp = model1.getStart(model);
        long runEnd = model1.getEnd(model);

        if (firstCp > endCp) {
            return null;
        }
        long runLimit = runEnd;
        long markEnd = firstCp + "[\u6587\u672c]\n".length();
        long itemStart = element.getRangeStart(model);
        long wrapStartCp = paraStyle.timeC;
        long clampedStart = wrapStartCp > itemStart
                ? wrapStartCp : itemStart;

        long limitCp = paraStyle.limitCp;
        long itemEnd = itemStart < limitCp && runEnd > limitCp
                ? limitCp : runEnd;

        app.doc.view.render.LayoutNode parentNode = element.getParent();
        boolean needRelayout = parentNode != null
                && parentNode.getNodeType() == 29;

        if (ioLayoutResult != null) {
            LayoutUtils.clearNodeBinding(element, element.getFirstChild(), ioLayoutResult, (byte) 1);
        }

        boolean isBeforeAnchor = !breakCount && itemStart == firstCp;
        long count = firstCp;
        boolean indentedStart = false;
        if (!app.text.run.FlagUtil.isBitSet(flags, 22)) {
            // 跳过段首的 0x0E、0x0F 控制字符
            for (; count <= itemStart; count += 1L) {
                char c = model.charAt(count);
                if (c != '\u000f' && c != '\u000e') {
                    isBeforeAnchor = count == itemStart;
                    if (isBeforeAnchor) {
                        indentedStart = firstCp != itemStart;
                    }
                    break;
                }
            }
        } else {
            isBeforeAnchor = itemStart == firstCp;
        }
        if (!isBeforeAnchor && firstCp == itemStart) {
            shapeStyle.dashLength = 0.0f;
        }

        float lineWidth = boxY - (shapeStyle.lineWidth + shapeStyle.miterLimit);
        float lineHeight = boxX;
        float lineAnchorOffset = lineWidth;
        float layoutHeight = 0.0f;

        boolean existRule = element.getPrevious() != null;

        if (charStyle.italic) {
            if (shapeStyle.flipH && firstCp > model.getParagraphStart(firstCp)
                    && app.text.engine.list.ListMatcher.isSameList(model, model1, model.runAt(firstCp - 1L))) {
                shapeStyle.dashLength = 0.0f;
            }
            if (shapeStyle.flipV && runLimit < model.getParagraphEnd(runLimit)
                    && app.text.engine.list.ListMatcher.isSameList(model, model1, model.runAt(runLimit))) {
                shapeStyle.scale = 0.0f;
            }
        }

        if (!existRule && shapeStyle.dashLength != 0.0f) {
            if (element.getParent() != null && element.getParent().getModel() != null
                    && itemStart != element.getParent().getStartOffset(model)
                    && !indentedStart && !shapeStyle.hasFill) {
                shapeStyle.dashLength = 0.0f;
            } else if (charStyle.italic
                    && shapeStyle.flipH
                    && itemStart == model.getParagraphStart(itemStart)) {
                shapeStyle.dashLength = 0.0f;
            }
        }

        if (shapeStyle.clipped) {
            if (isBeforeAnchor && shapeStyle.dashLength != 0.0f
                    && firstCp > model.getParagraphStart(firstCp)) {
                app.doc.view.model.TextRun run = model.paragraphRunAt(firstCp - 1L);
                if (app.style2.SprmUtil.isSameStyle(model,
                        model1.getStyleIndex(), run.getStyleIndex())) {
                    shapeStyle.dashLength = 0.0f;
                }
            }
            if (shapeStyle.scale != 0.0f
                    && runLimit < model.getParagraphEnd(firstCp)) {
                app.doc.view.model.TextRun run = model.paragraphRunAt(runLimit);
                if (app.style2.SprmUtil.isSameStyle(model,
                        model1.getStyleIndex(), run.getStyleIndex())) {
                    shapeStyle.scale = 0.0f;
                }
            }
        } else if (charStyle.italic && shapeStyle.dashLength != 0.0f) {
            app.doc.view.render.LayoutNode lastRun = element.getPrevious();
            if (lastRun == null && model.getParagraphStart(firstCp) == 0L) {
                app.doc.view.render.LayoutNode node = element.getParent();
                if (node != null && node.getNodeType() == 29) {
                    app.layout.pagestate.PageState pageState = ((app.layout.pagestate.PageStateExtended) node)
                            .getPageState();
                    if (pageState != null) {
                        app.doc.view.render.LayoutNode n = pageState.getLastNode();
                        if (n != null && n.getNodeType() == 3) {
                            node = n;
                        } else {
                            node = null;
                        }
                    } else {
                        node = null;
                    }
                } else {
                    while (node != null && node.getNodeType() != 8) {
                        node = node.getParent();
                    }
                    if (node != null) {
                        node = node.getPrevious();
                    }
                    while (node != null && node.getNodeType() != 3) {
                        node = node.getLastChild();
                    }
                }
                lastRun = node;
            }

            if (isBeforeAnchor && lastRun != null) {
                shapeStyle.dashLength -= lastRun.getExtraWidth();
                if (shapeStyle.dashLength < 0.0f) {
                    shapeStyle.dashLength = 0.0f;
                }
            }
        }

        app.draw.pattern.PooledFrameBorder border = (app.draw.pattern.PooledFrameBorder) element
                .getBorderDecor();
        float borderLeft = 0.0f;
        float borderRight = 0.0f;
        if (border != null) {
            if (!border.isLeftEmpty()) {
                borderLeft = border.getLeftSize()
                        + border.fixedTop;
            }

            if (!border.isRightEmpty()) {
                borderRight = border.getRightSize()
                        + border.fixedBottom;
            }
        }

        if (isBeforeAnchor) {
            lineHeight -= shapeStyle.dashLength;
        }

        if (paint) {
            if (isBeforeAnchor) {
                // 本段第一行, 设置缩进
                element.setMarginLeft(shapeStyle.dashLength);
            } else if (paint) {
                element.setMarginLeft(0.0f);
            }

            if (shapeStyle.shapeType == 1) {
                element.setMarginBottom(shapeStyle.miterLimit);
                element.setMarginRight(shapeStyle.lineWidth);
            } else {
                element.setMarginBottom(shapeStyle.lineWidth);
                element.setMarginRight(shapeStyle.miterLimit);
            }

            element.setPosition(x + element.getMarginLeft()
                            + borderLeft,
                    y + element.getMarginBottom());
            element.setWidth(lineWidth);
        }

        lineHeight -= (borderLeft + borderRight);

        element.setOrientation(shapeStyle.shapeType);

        element.removeChild(element.getFirstChild(), true);

        LayoutHelper.prepareRange(model, firstCp, runLimit,
                app.text.run.FlagUtil.isBitSet(flags, 29) ? endCp : Math.max(endCp, runLimit),
                charStyle, shapeStyle);

        app.doc.view.render.LayoutNode parentRun = LayoutNodeFactory.create(model1,
                (short) 2, null);
        element.appendChild(parentRun);
        ((LineNode) parentRun).setBaseOffset((int) (itemStart - firstCp));
        ((LineNode) parentRun).setExtraOffset((int) (markEnd - firstCp));
        parentRun.setDirectionValue((short) 2);

        float lineYBase = 0.0f;
        float lineStart = shapeStyle.lineWidth;
        boolean isTabAfterParagraph = app.text.run.FlagUtil.isBitSet(flags, 4);
        boolean lastLineTab = isTabAfterParagraph;
        int lineIndex = 0;
        boolean decorationSkipped = true;
        boolean deleteLine = app.text.run.FlagUtil.isBitSet(flags, 11);
        boolean wordBreak = false;
        boolean state = false;
        boolean halfIndent = paraStyle.lineMode == 1;
        while (lineHeight > 0.0f && markEnd > itemStart
                || isTabAfterParagraph && parentRun == element.getFirstChild()
                || wordBreak) {
            float x0 = computeIndent(paraStyle, element,
                    shapeStyle, isBeforeAnchor);
            TextObject decision = null;
            if (isBeforeAnchor) {
                float linePadding = computeIndent(paraStyle, element,
                        shapeStyle, false);
                app.doc.view.model.TextRun run = model1;
                long startCp = model1.getEnd(model);
                app.doc.view.model.TextRun endRun = model.textRunAt(startCp - 1L);

                app.attrs.CellFormat sm = model.getAttributes();
                if (!app.text.run.FlagUtil.isBitSet(flags, 29)) {
                    boolean conflicting = ((app.style2.AttrStyleManager) sm)
                            .isConflicting(endRun, model1, charStyle);
                    long newCp = -1L;
                    app.doc.view.model.TextRun prevRun;
                    for (; conflicting && newCp <= endCp;
                            conflicting = ((app.style2.AttrStyleManager) sm)
                                    .isConflicting(prevRun, run, charStyle)) {
                        run = model.runAt(startCp);
                        newCp = run.getEnd(model);
                        if (newCp == startCp) {
                            break;
                        }
                        prevRun = model.textRunAt(newCp - 1L);
                        startCp = newCp;
                    }
                }
                decision = element.createDecoration(model, run,
                        lineStart,
                        x0, linePadding, (short) 2, paraStyle.writingMode,
                        shapeStyle, paraStyle,
                        charStyle, flags);
                decorationSkipped = false;
                if (decision != null) {
                    if (charStyle.startOffset == 2) {
                        x0 = 0.0f;
                    }
                    if (halfIndent) {
                        x0 += linePadding == 0.0f ? decision
                                .getTextEnd() : decision
                                .getTextEnd() / 2.0f;
                    } else {
                        x0 += decision.getTextEnd();
                    }
                }
            }
            ((LineNode) parentRun).setLocked(decision != null);

            float indent = x0;
            if (shapeStyle.shapeType == 1) {
                parentRun.setMarginRight(x0);
            } else {
                parentRun.setMarginBottom(x0);
            }

            float remaining = lineWidth - x0;
            parentRun.setPosition(lineYBase, parentRun.getMarginBottom());
            parentRun.setDisabled(true);
            lineIndex = layoutLineContent(model, (LineNode) parentRun, manager,
                    model1, charStyle, paraStyle, shapeStyle, decision,
                    lineStart + indent, lineYBase, indent, lineHeight,
                    remaining, firstCp, markEnd, markEnd, flags, 0);
            parentRun.setDisabled(false);

            float linePadding = parentRun.getSpacingAfter((byte) 0);
            if (linePadding <= 0.0f) {
                break;
            }

            long lastCp = parentRun.getRangeEnd(model);
            if (!isTabAfterParagraph && limitCp == itemEnd
                    && lastCp > itemEnd) {
                break;
            }

            isBeforeAnchor = false;
            lineYBase += linePadding;
            if (paint && !isTabAfterParagraph
                    && LayoutUtils.compareLengthsTwips(lineHeight, 0.0f, 1)
                    && lineHeight + (shapeStyle.arrowType != 4
                    && !needRelayout ? parentRun.getExtraWidth() : 0.0f) < 0.0f) {
                break;
            }

            layoutHeight += linePadding;
            itemStart = lastCp;

            if (parentRun.getParent() != element) {
                parentRun.setParent(element);
            }

            if (deleteLine) {
                parentRun = null;
                break;
            }

            app.doc.view.render.LayoutNode prevRun = parentRun;
            if ((!breakCount || lineIndex != 4 || lineIndex == 8)
                    && itemStart < markEnd) {
                parentRun = LayoutNodeFactory
                        .create(model1, (short) 2, null);
                insertNodeAfter(element, prevRun, parentRun);
                ((LineNode) parentRun).setBaseOffset((int) (itemStart - firstCp));
                ((LineNode) parentRun).setExtraOffset((int) (markEnd - firstCp));
                parentRun.setDirectionValue((short) 2);
                if (shapeStyle.hasReflection && lineHeight < 0.0f) {
                    wordBreak = !wordBreak;
                }

                if (isTabAfterParagraph) {
                    isTabAfterParagraph = false;
                    flags = app.text.run.FlagUtil.setBitValue(
                            flags, 4, false);
                }
                continue;
            }

            if (needRelayout && shapeStyle.scale > lineHeight
                    && !isTabAfterParagraph
                    && !element.painting) {
                state = true;
                itemStart = parentRun.getRangeStart(model);
            } else {
                parentRun = null;
            }
            break;
        }

        if (decorationSkipped) {
            element.disposeDecoration();
        }

        if (ioLayoutResult != null) {
            LayoutUtils.layoutNodeBounds(element, element
                    .getFirstChild(), null, ioLayoutResult,
                    charStyle, (short) 0, (byte) 1, layoutHeight);
        }

        if (layoutHeight <= 0.0f || state) {
            PageLayout3.getInstance().removeItems(
                    parentRun, paraStyle, shapeStyle,
                    model, null);
            result = element;
            element.setSize(0.0f, 0.0f);
        } else {
            element.setDisabled(false);
            element.setSize(layoutHeight, lineWidth);

            if (deleteLine) {
                element.getLayoutCache().unlock();
                return null;
            }

            if (markEnd <= itemStart) {
                element.clearAll();
                result = null;
                if (markEnd == itemStart) {
                    element.setState(0);
                    element.setMarginTop(shapeStyle.scale);
                } else {
                    element.setState(1);
                    element.setRangeOffset(itemStart - firstCp);

                    if (!manager.isBlockedNone(
                            model.textRunAt(runLimit - 1L),
                            element.getModel(), charStyle, false)) {
                        element.setMarginTop(shapeStyle.scale);
                    } else {
                        float l = 0.0f;
                        if (itemStart < endCp) {
                            app.doc.view.model.TextRun run = model
                                    .paragraphRunAt(itemStart - 1L);
                            if (run != null
                                    && itemStart == run
                                    .getEnd(model)) {
                                if (manager.isStarted(run)) {
                                    l = 5.0f
                                            * DlgUtility.POINT_TO_PIXEL;
                                } else {
                                    float length =
                                            manager
                                                    .getBoldWeight(run);
                                    if (manager
                                            .isBold(run)) {
                                        length *= LayoutUtils
                                                .getFontSize(
                                                        model,
                                                        itemStart);
                                    }
                                    l = length * DlgUtility.POINT_TO_PIXEL;
                                }
                            }
                        }
                        element.setMarginTop(l);
                    }
                }
            } else if (paint) {
                element.setMarginTop(0.0f);
                if (border != null) {
                    border.setRightEmpty(true);
                    border.fixedBottom = 0.0f;
                }

                boolean split = true;

                if (lineIndex != 4 && shapeStyle.hasReflection
                        && parentRun != null) {
                    app.doc.view.render.LayoutNode prev = parentRun.getPrevious();
                    int lineCount = 0;
                    while (prev != null) {
                        lineCount++;
                        prev = prev.getPrevious();
                    }
                    boolean endParaMark = parentRun.getRangeEnd(model) >= runLimit;
                    if (lineCount >= 2
                            && (!endParaMark || lineCount >= 3)) {
                        if (endParaMark) {
                            parentRun = parentRun
                                    .getPrevious();
                            itemStart = parentRun
                                    .getRangeStart(model);
                            element.setSize(
                                    layoutHeight
                                            - parentRun
                                            .getSpacingAfter((byte) 0),
                                    lineWidth);
                        }
                    } else if (!lastLineTab) {
                        result = element;
                        element.setSize(0.0f, 0.0f);
                        split = false;
                    }
                }

                if (split) {
                    LayoutElement obj = (LayoutElement) element
                            .getLinkedNode();
                    if (obj == null) {
                        obj = (LayoutElement) LayoutNodeFactory
                                .create(model1,
                                        (short) 4, null);
                        element.setLinkedNode(obj);
                        obj.setParent(element.getParent());
                    }

                    obj.setDisabled(true);
                    obj.setCursorOffset(itemStart, model);

                    if (parentRun != null) {
                        obj.removeChild(
                                obj.getFirstChildRaw(), true);
                        if (parentRun.getPrevious() != null) {
                            parentRun.getPrevious()
                                    .setNext(null);
                        }
                        obj.setFirstChild(parentRun);
                        parentRun.setPrevious(null);
                        if (((LineNode) parentRun).hasFrame()) {
                            RulerIndentMarker marker = ((LineNode) parentRun).getFrame();
                            while (marker != null) {
                                app.doc.view.render.LayoutNode previous = marker;
                                marker = (RulerIndentMarker) marker.getNext();
                                previous.clearChildren();
                            }
                        }
                        ((LineNode) parentRun).replaceFrame(null);
                    }
                    element.setNext(null);
                    result = obj;
                }
            }
            element.updateMarkType();
        }
        element.getLayoutCache().unlock();
        return result;
    }

}
