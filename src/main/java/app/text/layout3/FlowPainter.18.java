package app.text.layout3;

import app.border2.CursorFinder;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.constants2.GlyphSpacing;
import app.model.page.doc.PageSetup;
import app.layout.pagestate.PageStateExtended;
import app.model.tree.doc.Document;
import app.geom.render.ItemNode;
import app.model.tree.node.LayoutNode;
import app.model.tree.node.Level1TrigramOnly;
import app.barcode.ShapeEditor;
import app.editor.input.SolidLinkUtils;
import app.style2.CellLookup;
import game.commonkit.ObjectRenderUtil;
import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.ShapeUtils;
import java.util.List;
import java.util.Vector;

public class FlowPainter
{

    /**
     * Writes grid settings into paragraphStyle and firstCharStyle and mirrors them into the
     * anchor's attributes. Both styles are modified in place.
     */
    public static void applyFrameLayout(Anchor anchor,
                                         ParaStyle paragraphStyle,
                                         CharStyle firstCharStyle) {
        RowSpanElement frameAttrs = (RowSpanElement) anchor.getAttributes();
        // Frame type 1 uses grid mode 3, which fills both a line grid and a cell grid. The row and
        // column counts depend on frameStyle, and any style above 4 falls into the last case.
        if (paragraphStyle.frameType == 1) {
            float rectLeft = anchor.getLeftMargin();
            float rectRight = anchor.getRightMargin();
            float rectTop = anchor.getTopMargin();
            float rectBottom = anchor.getBottomMargin();
            int maxColumnCount;
            int maxRowCount;

            if (paragraphStyle.frameStyle == 0) {
                maxColumnCount = 10;maxRowCount = 20;
            } else if (paragraphStyle.frameStyle == 1) {
                maxColumnCount = 15;maxRowCount = 20;
            } else if (paragraphStyle.frameStyle == 2 || paragraphStyle.frameStyle == 4) {
                maxColumnCount = 20;maxRowCount = 20;
            } else {
                maxColumnCount = 20;maxRowCount = 25;
            }

            //文字方向
            boolean isVerticalText = anchor.getTextDirection() == 0 || anchor.getTextDirection() == 1;
            paragraphStyle.gridMode = 3;
            paragraphStyle.gridLineCount = (short) maxRowCount;
            // The line pitch runs across the text flow. Vertical text (direction 0 or 1) divides
            // the usable width and horizontal text divides the usable height. Example: width 400,
            // margins 20 and 20, 20 rows gives 360 / 20 = 18.
            paragraphStyle.gridLineSize = isVerticalText ? (anchor.getWidth() - rectLeft - rectRight) / (float) maxRowCount
                    : (anchor.getHeight() - rectTop - rectBottom) / (float) maxRowCount;
            if (paragraphStyle.gridLineSize <= 0) paragraphStyle.gridLineSize = 1f;
            //去掉浮点误差
            paragraphStyle.gridLineSize = (int) (paragraphStyle.gridLineSize * 1000) / 1000f;
            
            paragraphStyle.gridCellCount = (short) maxColumnCount;
            paragraphStyle.gridCellSize = isVerticalText ? (anchor.getHeight() - rectTop - rectBottom) / (float) maxColumnCount
                   : (anchor.getWidth() - rectLeft - rectRight) / (float) maxColumnCount;

            if (paragraphStyle.gridCellSize <= 0) paragraphStyle.gridCellSize = 1f;
            // 文字宽度取格高的2/3，若行宽更小则取行宽
            firstCharStyle.gridOptions.spacing = paragraphStyle.gridLineSize < paragraphStyle.gridCellSize * 4 / 6f ? paragraphStyle.gridLineSize : paragraphStyle.gridCellSize * 4 / 6f;
            firstCharStyle.gridOptions.snapToGrid = false;
            firstCharStyle.gridOptions.keepFontWidth = false;
            firstCharStyle.gridOptions.emphasis = false;
            firstCharStyle.gridOptions.outline = false;
            firstCharStyle.gridOptions.engrave = false;
            firstCharStyle.gridOptions.emboss = false;
            firstCharStyle.gridOptions.emphasis = false;
            firstCharStyle.gridOptions.outline = false;
            firstCharStyle.gridOptions.engrave = false;
            firstCharStyle.gridOptions.emboss = false;
            firstCharStyle.gridOptions.compressed = false;
            firstCharStyle.gridOptions.fixedWidth = false;
            // Slot 2 holds a float[5] of {lineCount, lineSize, cellCount, cellSize, spacing}. An
            // existing array is reused in place, so it must already have at least five entries.
            float[] attrs = (float[]) frameAttrs.getAttribute(2);
            if (attrs == null) {
                attrs = new float[5];
            }

            attrs[0] = paragraphStyle.gridLineCount;
            attrs[1] = paragraphStyle.gridLineSize;

            attrs[2] = paragraphStyle.gridCellCount;
            attrs[3] = paragraphStyle.gridCellSize;
            attrs[4] = firstCharStyle.gridOptions.spacing;
            frameAttrs.setAttribute(2, attrs);
        } else if (paragraphStyle.frameType == 2) {
            float rectTop = anchor.getTopMargin();
            float rectBottom = anchor.getBottomMargin();
            int maxRowCount;

            if (paragraphStyle.frameStyle == 0) {
                maxRowCount = 10;
            } else if (paragraphStyle.frameStyle == 1) {
                maxRowCount = 15;
            } else if (paragraphStyle.frameStyle == 2) {
                maxRowCount = 20;
            } else {
                maxRowCount = 24;
            }

            //文字方向
            boolean isVerticalText = anchor.getTextDirection() == 0 || anchor.getTextDirection() == 1;
            paragraphStyle.gridMode = 1;
            paragraphStyle.gridCellCount = (short) maxRowCount;
            // This pitch comes from the paragraph's hangIndent or firstIndent rather than the
            // anchor's size. Example: firstIndent 220, margins 10 and 10, 20 cells gives 10. That
            // puts spacing at max(6.67, 5) = 6.67.
            paragraphStyle.gridCellSize = isVerticalText ? (paragraphStyle.hangIndent - rectTop - rectBottom) / (float) maxRowCount
		    		: (paragraphStyle.firstIndent - anchor.getLeftMargin() - anchor.getRightMargin()) / (float) maxRowCount;
            if (paragraphStyle.gridCellSize <= 0) paragraphStyle.gridCellSize = 1f;
            // 文字宽度取格高的2/3，且不小于5
            firstCharStyle.gridOptions.spacing = Math.max(paragraphStyle.gridCellSize * 4 / 6f, 5);
            firstCharStyle.gridOptions.snapToGrid = true;
            firstCharStyle.gridOptions.keepFontWidth = false;
            firstCharStyle.gridOptions.emphasis = false;
            firstCharStyle.gridOptions.outline = false;
            firstCharStyle.gridOptions.engrave = false;
            firstCharStyle.gridOptions.emboss = false;
            firstCharStyle.gridOptions.emphasis = false;
            firstCharStyle.gridOptions.outline = false;
            firstCharStyle.gridOptions.engrave = false;
            firstCharStyle.gridOptions.emboss = false;
            firstCharStyle.gridOptions.compressed = false;
            firstCharStyle.gridOptions.fixedWidth = false;
            float[] attrs = (float[]) frameAttrs.getAttribute(2);
            if (attrs == null) {
                attrs = new float[5];
            }
            // Modes 2 and 3 use only a cell grid, so the line fields are zeroed rather than left
            // from an earlier mode.
            attrs[0] = 0;
            attrs[1] = 0;
            
            attrs[2] = paragraphStyle.gridCellCount;
            attrs[3] = paragraphStyle.gridCellSize;
            attrs[4] = firstCharStyle.gridOptions.spacing;
            frameAttrs.setAttribute(2, attrs);
        } else if(paragraphStyle.frameType == 3){
            
            anchor.getTopMargin();
            anchor.getBottomMargin();
            int maxRowCount;
            if (paragraphStyle.frameStyle == 0) {
                maxRowCount = 12;
                firstCharStyle.gridOptions.limit = 42;
            } else {
                maxRowCount = 18;
                firstCharStyle.gridOptions.limit = 26;
            }
            
            paragraphStyle.gridMode = 1;
            paragraphStyle.gridCellCount = (short) maxRowCount;
            paragraphStyle.gridCellSize = (paragraphStyle.firstIndent - anchor.getLeftMargin() - anchor.getRightMargin()) / (float)maxRowCount;
            
            if (paragraphStyle.gridCellSize <= 0) paragraphStyle.gridCellSize = 1f;
            // 文字宽度取格高的0.6倍，且不小于5
            firstCharStyle.gridOptions.spacing = Math.max(paragraphStyle.gridCellSize * 0.6f, 5);
            // The limit never exceeds the spacing. Example: 12 cells over 120 gives cell 10 and
            // spacing 6, so a limit of 42 drops to 6.
            if(firstCharStyle.gridOptions.limit > firstCharStyle.gridOptions.spacing)
                firstCharStyle.gridOptions.limit = firstCharStyle.gridOptions.spacing;
            firstCharStyle.gridOptions.snapToGrid = true;
            firstCharStyle.gridOptions.keepFontWidth = false;
            firstCharStyle.gridOptions.emphasis = false;
            firstCharStyle.gridOptions.outline = false;
            firstCharStyle.gridOptions.engrave = false;
            firstCharStyle.gridOptions.emboss = false;
            firstCharStyle.gridOptions.emphasis = false;
            firstCharStyle.gridOptions.outline = false;
            firstCharStyle.gridOptions.engrave = false;
            firstCharStyle.gridOptions.emboss = false;
            firstCharStyle.gridOptions.fixedWidth = true;
            float[] attrs = (float[]) frameAttrs.getAttribute(2);
            if (attrs == null) {
                attrs = new float[5];
            }
            attrs[0] = 0;
            attrs[1] = 0;
            
            attrs[2] = paragraphStyle.gridCellCount;
            attrs[3] = paragraphStyle.gridCellSize;
            attrs[4] = firstCharStyle.gridOptions.spacing;
            frameAttrs.setAttribute(2, attrs);
        }

        // Slot 1 holds {frameType, frameStyle, frameFlags, frameOptions}. It is written for every
        // frameType, including ones no branch above handles, and ints[4] keeps whatever value it
        // already had.
        int[] ints = (int[]) frameAttrs.getAttribute(1);
        if (ints == null) {
            ints = new int[5];
        }
        ints[0] = paragraphStyle.frameType;
        ints[1] = paragraphStyle.frameStyle;
        ints[2] = paragraphStyle.frameFlags;
        ints[3] = paragraphStyle.frameOptions;
        frameAttrs.setAttribute(1, ints);
    }

    /**
     * Returns a wrap mode from 0 to 3, and 2 or 3 only for numbered or vertical-mode paragraphs.
     * bOppo selects the opposite side.
     */
    public static int getWrapMode(ParaStyle paraStyle, boolean bOppo) {
        // 按书写方向分组：0 横排，1 竖排，2 其他
        int directionGroup;
        // Directions 0 and 4 and any unknown value count as group 0, directions 1, 3 and 5 as
        // group 1, and direction 2 as group 2.
        if (paraStyle.writeDirection != 0 && paraStyle.writeDirection != 4) {
            if (paraStyle.writeDirection != 1 && paraStyle.writeDirection != 3 && paraStyle.writeDirection != 5) {
                if (paraStyle.writeDirection == 2) {
                    directionGroup = 2;
                } else {
                    directionGroup = 0;
                }
            } else {
                directionGroup = 1;
            }
        } else {
            directionGroup = 0;
        }
        switch (paraStyle.alignment) {
            case 0:
                // numberStyle 1 returns 2 regardless of direction, mirroring or bOppo.
                if (paraStyle.numberStyle == 1) {
                    return 2;
                }
                if (paraStyle.numberStyle == 0
                        && (directionGroup == 0 || directionGroup == 2)) {
                    // A mirrored paragraph on the opposite side swaps 0 and 1.
                    if (paraStyle.mirrored && bOppo) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (paraStyle.mirrored && bOppo) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            case 1:
                if (bOppo) {
                    return 1;
                } else {
                    return 0;
                }
            case 2:
                // A nonzero verticalMode ignores the direction group entirely.
                if (paraStyle.verticalMode == 0) {
                    if ((bOppo && directionGroup == 1)
                            || (!bOppo && (directionGroup == 0 || directionGroup == 2)))
                        return 0;
                    else
                        return 1;
                } else {
                    if (bOppo)
                        return 3;
                    else
                        return 2;
                }
            case 3:
                if (paraStyle.verticalMode == 0) {
                    if ((bOppo && (directionGroup == 0 || directionGroup == 2))
                            || (!bOppo && directionGroup == 1))
                        return 1;
                    else
                        return 0;
                } else {
                    if (bOppo)
                        return 3;
                    else
                        return 2;
                }
            case 4:
                if (paraStyle.verticalMode == 0) {
                    if ((bOppo && (directionGroup == 0 || directionGroup == 2))
                            || (!bOppo && directionGroup == 1))
                        return 0;
                    else
                        return 1;
                } else {
                    if (bOppo)
                        return 3;
                    else
                        return 2;
                }
            default:
                return 0;
        }
    }

    /**
     * Returns false only when the object was not skipped and is either layout type 6 or aFlag has
     * bit 29 set. A missing object or a skipped one returns true.
     */
    public static boolean collectVisibleObject(Document doc,
                                               CharStyle aCharStyle,
                                               LeaderResolver leader,
                                               ParaStyle aParaStyle,
                                               long runEnd,
                                               long sRunStart,
                                               long sRunEnd,
                                               int pBorderService,
                                               List vVisibleObjects,
                                               List alist,
                                               List vsobjs,
                                               int aFlag) {
        boolean skipLayout = false;
        int nBorderService = 49; //图形
        // 获得图形对象
        ISolidObject sobj = (ISolidObject) CellLookup.findObject(doc.getModel(), nBorderService, pBorderService);

        if (sobj != null) {
            if (aCharStyle != null && aCharStyle.printMode != 0 && sobj.getPrintMode() == 0) {
                skipLayout = true;
            } else if (ShapeUtils.isMarkObject(sobj) && ((ShapeEditor) doc.getHandler(2)).isMarkHide()) {
                skipLayout = true;
            } else if (vVisibleObjects != null && (sRunEnd == 0 || (runEnd < sRunEnd && sRunStart <= runEnd))) {
                Level1TrigramOnly level2 = sobj;
                List targetList;
                List otherList;
                // Objects inside an owner frame, or aligned to 3 on either axis, go to alist. All
                // others go to vVisibleObjects.
                if (leader.getOwnerFrame() == null
                        && level2.getHorAlignTo() != 3
                        && level2.getVerAlignTo() != 3) {
                    targetList = vVisibleObjects;
                    otherList = alist;
                } else {
                    targetList = alist;
                    otherList = vVisibleObjects;
                }
                if (targetList != null) {
                    LayoutNode aLayoutElement = NodeLocator.locate(leader, false);
                    if (aLayoutElement instanceof TextFrame) {
                        aLayoutElement = ((TextFrame) aLayoutElement).getContentNode();
                    }

                    ItemNode obj = DrawObjectFactory.create(sobj, aLayoutElement);
                    obj.setServiceType(nBorderService);
                    obj.setServiceIndex(pBorderService);
                    // Duplicates are detected with contains, so equality of ItemNode decides them.
                    // An object already present in the other list is not added again.
                    if (!targetList.contains(obj)
                            && (otherList == null || otherList == targetList || !otherList.contains(obj))) {
                        targetList.add(obj);
                    }

                    // Only objects with coordinate state 0 are recorded, each at most once.
                    if (vsobjs != null && level2.getCoordinateState() == 0
                        && !vsobjs.contains(level2)) {
                        vsobjs.add(level2);
                    }
                }
            }
        }

        // Layout runs even when the object was not collected because the list was null or the run
        // was out of range.
        if (!skipLayout && sobj != null) {
            Anchor anchor = LayoutUtils.findAnchor(leader);
            if (anchor != null) {
                ObjectLayoutManager.getInstance().layoutObject(sobj, aParaStyle, anchor);
            }
        }

        if (!skipLayout && sobj != null && (sobj.getLayoutType() == 6 || FlagUtil.isSet(aFlag, 29))) {
            return false;
        }
        return true;
    }

    /**
     * Only linked mode with application type 1 relayouts just the range, across every frame from
     * the start of the chain. In all other cases only head is laid out, and fully.
     */
    public static void layoutRange(TextFrame head, long offset, long sb2) {
        if (ObjectRenderUtil.isLinkedMode(head.getDocumentInfo()) && head.getDocumentInfo().getApplicationType() == 1) {
            for (TextFrame pe = head.getFrameChain().getFirstFrame(); pe != null; pe = SolidLinkUtils.next(pe))
                (pe).relayoutRange(offset, sb2);
        } else {
            head.relayoutAll();
        }
    }

    /**
     * Synchronized on the class. In linked mode a head that is not linked gets no relayout. A
     * linked head relayouts itself and the frames after it, not the ones before it.
     */
    public static synchronized void refreshLayout(TextFrame head) {
        if (ObjectRenderUtil.isLinkedMode(head.getDocumentInfo())
                && SolidLinkUtils.isLinked(head)) {
            for (TextFrame pe = head; pe != null; pe = SolidLinkUtils.next(pe))
                pe.relayoutAll();
        } else if (!ObjectRenderUtil.isLinkedMode(head.getDocumentInfo())) {
            head.relayoutAll();
        }
    }

    /**
     * Returns the trailing space divided by xMin. Any wrap mode other than 1 returns MIN_EXTENT.
     */
    protected static float computeTrailingSpace(PageLayoutView view, float position,
                                                float limit, float advance, float trailing, float xMin, byte wrapMode) {
        float xLimit = GlyphSpacing.MIN_EXTENT;
        if (wrapMode != 1) {
            return xLimit;
        }

        float firstCharWidth = 0f;

        LayoutNode first = LayoutUtils.isHeadOnly(view) ? view.getFirstNode()
                : view.getNodeAt(EditorHelper.getBorderService().getCaretIndex());

        TextEditor aLEParaNode = (TextEditor) view.getEditor();
        if (aLEParaNode != null && aLEParaNode.isActive() && aLEParaNode.isComposing()) {
            int nextIndex = EditorHelper.getBorderService().getCaretIndex() + 1;
            if (nextIndex < view.getNodeCount()) {
                LayoutNode mark = view.getNodeAt(nextIndex);
                // While an IME composition is active, the node after the caret supplies a
                // candidate width, scaled by xMin and rounded.
                firstCharWidth = mark != null ? Math.round(mark.getMetric((byte) 1) * xMin) : firstCharWidth;
            }
        }
        if (first == null)
            return xLimit;
        LayoutNode start = first;
        // 跳过宽度为 0 的字符
        while (first.getMetric((byte) 1) == 0.0f) {
            first = first.getNext();
            if (first == null)
                break;
        }
        LayoutNode last = start;
        // Walks backward from the start node to the nearest glyph with nonzero width. If there is
        // none, MIN_EXTENT is returned.
        while (last.getMetric((byte) 1) == 0.0f) {
            last = last.getPrevious();
            if (last == null)
                break;
        }
        if (last == null)
            return xLimit;
        firstCharWidth = Math.max(firstCharWidth, Math.round(last.getMetric((byte) 1) * xMin));
        if (firstCharWidth > 0 && 
                (trailing - firstCharWidth) > GlyphSpacing.MIN_EXTENT) {
            // Example: trailing 30, width 12, xMin 2 gives (30 - 12) / 2 = 9. The result is used
            // only when the remaining space exceeds MIN_EXTENT.
            return (trailing - firstCharWidth) / xMin;
        }
        return GlyphSpacing.MIN_EXTENT;
    }

    // 结束位置在起始位置之前且尚未记录时，记下结束位置
    private static boolean captureStartPosition(Document doc, LayoutElement element, ParaStyle paraStyle) {
        if (element == null || element.getContainer() == null) return false;

        if (element.getContainer().getType() == 47) {
            long mStart = element.getStartMark().getOffset(doc);
            long mEnd = element.getEndOffset(doc);
            if (mEnd < mStart) {
                // 0 marks "not yet recorded", so the first capture wins and an end offset of 0 is
                // indistinguishable from none.
                if (paraStyle.startPosition == 0L) {
                    paraStyle.startPosition = mEnd;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Temporarily overrides cornerMode, writeDirection, lineSpacingFlag and useColumnWidth, and
     * restores them after layout. Insets and draw flags changed here stay changed on the caller's
     * shapeStyle.
     */
    public static void layoutShapeItems(Document doc, CharStyle charStyle,
                                        ParaStyle paraStyle, ShapeStyle shapeStyle, Vector vItemList,
                                        Vector vFloatItemList, LayoutNode lineStart, float left, float top,
                                        float width, float height, final int nPrinterType) {
        // A list created here is local only and is cleared at the end anyway.
        if (vItemList == null) {
            vItemList = new Vector();
        } else {
            vItemList.clear();
        }

        byte nRounded = shapeStyle.cornerMode;

        LayoutNode pageItem = lineStart.getParent();
        if (pageItem != null && pageItem.getType() == 29) {
            PageStateExtended page = (PageStateExtended) pageItem;
            // A merged page takes its corner mode from the merge source and contributes no items.
            if (page.isMerged()) {
                shapeStyle.cornerMode = page.getMergeSource().getCornerMode();
            } else {
                ((PageStateExtended) pageItem).collectItems(vItemList);
            }
        }
        // Bit 9 is cleared from the printer type, and bits 2, 4, 8, 21, 22 and 27 are forced on
        // for this pass.
        int nLayoutFlag = FlagUtil.setFlag(nPrinterType, 9, false);
        nLayoutFlag = FlagUtil.setFlag(nLayoutFlag, 9, false);
        nLayoutFlag = FlagUtil.setFlag(nLayoutFlag, 2, true);
        nLayoutFlag = FlagUtil.setFlag(nLayoutFlag, 8, true);
        nLayoutFlag = FlagUtil.setFlag(nLayoutFlag, 4, true);
        nLayoutFlag = FlagUtil.setFlag(nLayoutFlag, 21, true);
        nLayoutFlag = FlagUtil.setFlag(nLayoutFlag, 22, true);
        nLayoutFlag = FlagUtil.setFlag(nLayoutFlag, 27, true);

        if (charStyle.italic && pageItem != null) {
            if (shapeStyle.mergeLeft) {
                // When italic is set, any parent is assumed to be a PageStateExtended. Another
                // parent type would fail this cast.
                if (((PageStateExtended) pageItem).getPrevPart() == null && lineStart == pageItem.getFirstChild()) {
                    shapeStyle.leftInset = 0f;
                }
            }
            if (shapeStyle.mergeRight) {
                if (((PageStateExtended) pageItem).getNextPart() == null && lineStart.getPrevious() == null) {
                    shapeStyle.rightInset = 0f;
                }
            }
        }
        if (charStyle.startOffset == 2) {
            shapeStyle.leftInset = 0f;
        }

        byte oldSplitEditState = paraStyle.writeDirection;

        PageSetup page = null;

        if (pageItem != null) {
            PageStateExtended pageState = ((PageStateExtended) pageItem);
            page = pageState.getPageSetup();
        }

        if (page != null) {
            // A container without direction support is laid out horizontally (0) whatever the page
            // setup says.
            paraStyle.writeDirection = CursorFinder.supportsDirection(lineStart.getContainer()) ? page.getWriteDirection() : (byte) 0;
        }

        if (!charStyle.shadow) {
            shapeStyle.drawShadow = false;
        }


        shapeStyle.drawOutline = false;
        shapeStyle.drawEngrave = false;
        shapeStyle.drawEmboss = false;
        shapeStyle.drawHighlight = false;

        int nType = lineStart.getContainer().getType();
        boolean bDrawShape = true;
        // Containers of type 18, 14 or 16 do not draw the shape, and for them the column width is
        // turned off during layout.
        if (nType == 18 || nType == 14 || nType == 16) {
            bDrawShape = false;
        }


        boolean oldShadordType = shapeStyle.useColumnWidth;

        if (bDrawShape == false) {
            shapeStyle.useColumnWidth = false;
        }
        int oldLineSpacingFlag = paraStyle.lineSpacingFlag;
        // Type 14 forces line spacing flag 0. Otherwise the page's flag applies, or the existing
        // one is kept when there is no page.
        if (nType == 14) {
            paraStyle.lineSpacingFlag = 0;
        } else if (pageItem != null) {

            paraStyle.lineSpacingFlag = ((PageStateExtended) pageItem).getLineSpacingFlag();
        }
        long runEnd = lineStart.getEndOffset(doc);

        // Dispatches by the direction that may have just been overridden. Unknown directions use
        // the horizontal path, like 0 and 4.
        if (paraStyle.writeDirection == 0 ||
                paraStyle.writeDirection == 4) {
            layoutElement3(doc, charStyle, paraStyle, shapeStyle, (LayoutElement) lineStart, vItemList,
                    null, left, top, width, height, runEnd, false, nLayoutFlag);
        } else if (paraStyle.writeDirection == 1 ||
                paraStyle.writeDirection == 3 ||
                paraStyle.writeDirection == 5) {
            layoutElement(doc, charStyle, paraStyle, shapeStyle, (LayoutElement) lineStart, vItemList,
                    null, left, top, width, height, runEnd, false, nLayoutFlag);
        } else if (paraStyle.writeDirection == 7) {
            layoutItem(doc, charStyle, paraStyle, shapeStyle, (LayoutElement) lineStart, vItemList,
                    null, left, top, width, height, runEnd, false, nLayoutFlag);
        } else if (paraStyle.writeDirection == 2) {
            layoutItem2(doc, charStyle, paraStyle, shapeStyle, (LayoutElement) lineStart, vItemList,
                    null, left, top, width, height, runEnd, false, nLayoutFlag);
        } else {
            layoutElement3(doc, charStyle, paraStyle, shapeStyle, (LayoutElement) lineStart, vItemList,
                    null, left, top, width, height, runEnd, false, nLayoutFlag);
        }

        // 恢复布局前保存的状态
        if (bDrawShape == false) {
            shapeStyle.useColumnWidth = oldShadordType;
        }

        paraStyle.lineSpacingFlag = oldLineSpacingFlag;

        shapeStyle.cornerMode = nRounded;

        // The original direction must be restored last, after layout, because the layout call
        // reads the overridden value.
        paraStyle.writeDirection = oldSplitEditState;
        // Items collected for this pass are dropped, so the caller never sees them in vItemList.
        vItemList.clear();
    }

}
