package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.core.model.RunAttributes;
import app.doc.core.model.TextRun;
import app.doc.core.render.CellRef;
import app.doc.core.render.RenderNode;
import app.layout.pagestate.PageStateExtended;
import app.draw.border.BorderInfo;
import app.format.attr.AttrObject;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.TextRunIndex;
import app.format.object.field.FieldEntry;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.format.style.LayoutLimits;
import app.format.style.NumberingBox;
import app.text.run.ParaStyle;
import app.format.style.ShapeStyle;
import app.text.config.LayoutOptions;
import app.text.edit.field.FieldTable;
import app.text.edit.preview.PreviewArea;
import app.preview.PreviewController;
import app.style2.AttrStyleManager;
import app.editor.input.DocumentViewUtils;
import app.text.view.HiddenTextUtils;
import app.text.view.TextDocument;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextLayoutState;
import emo.system.AppContext;
import java.util.List;

public class FlowPainter {

    /**
     * Lays out one line of document text into {@code paraFrame}, starting at the node's start
     * position and stopping at {@code paraLimit} or at the first break condition. Returns the
     * reason the line was ended (0 when it was not cut).
     */
    public static int layoutLine(DocumentModel doc, LayoutNode paraFrame, AttrStyleManager styleManager, TextRun para,
            CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, TextObject dpage, List shapeOffsets,
            List fixedOffsets, float frameLeft, float lineTopOffset, float frameRight, float frameWidth,
            float lineAvailWidth, long lineStart, long paraEnd, long paraLimit, int lineFlags, int lineBreakMode) {
        if (charStyle.flowMode == 1 || charStyle.flowMode == 2) {
            return LineLayout.layoutLineWithRuns(doc, paraFrame, styleManager, para, charStyle, paraStyle, shapeStyle,
                    dpage, shapeOffsets, fixedOffsets, frameLeft, lineTopOffset, frameRight, frameWidth,
                    lineAvailWidth, lineStart, paraEnd, paraLimit, lineFlags, lineBreakMode);
        }
        CellFormat cellFormat = doc.getCellFormat();
        paraStyle.availWidth = lineAvailWidth;
        paraFrame.setLevel(charStyle.level);
        paraFrame.setHidden(false);
        byte savedAlignment = shapeStyle.alignment;
        long nodeStart = paraFrame.getStart(doc);
        long lineStory = DocumentViewUtils.getStoryType(lineStart);
        long pos = nodeStart;
        if (paraFrame.getParent().getParent() instanceof PageStateExtended && shapeStyle.wrapModes != null
                && shapeStyle.wrapModes.length == 1 && shapeStyle.wrapModes[0] == 3) {
            TextRunIndex runs = doc.getRunIndex(nodeStart, lineStart - nodeStart, charStyle, TextRunIndex.obtain());
            TextRun prePara = doc.getBreakRun(nodeStart);
            if (prePara != null) {
                long preEnd = prePara.getEnd(doc);
                byte preBreak = prePara.getBreakType(doc);
                if (preEnd < lineStart || preBreak != 0) {
                    runs.resetStart();
                }
            }
            float space = LayoutUtils.measureRunWidth(doc, charStyle, paraStyle, shapeStyle, runs, paraFrame,
                    nodeStart > 0L ? -1 : 0, 1, lineAvailWidth, true, lineFlags);
            if (shapeStyle.insets[0] - space > 0.0F) {
                paraFrame.setLeadingSpace(paraFrame.getLeadingSpace() + shapeStyle.insets[0] - space);
                paraFrame.setPlacement(paraFrame.getBaseX(), paraFrame.getOffset() + shapeStyle.insets[0] - space);
            }
            TextRunIndex.release(runs);
        }
        float usedWidth = 0.0F;
        long breakPos = -1L;
        boolean overflow = false;
        CellRef cell = null;
        TextRun breakRun = doc.getBreakRun(pos);
        long nextChange;
        byte breakType;
        if (breakRun != null) {
            nextChange = breakRun.getEnd(doc);
            breakType = breakRun.getBreakType(doc);
        } else {
            nextChange = Long.MAX_VALUE;
            breakType = 0;
        }
        int stopReason = 0;
        RunAttributes paraAttrs = para.getAttributes();
        long storyType = DocumentViewUtils.getStoryType(pos);
        boolean isNoteStory = storyType == 1152921504606846976L || storyType == 2305843009213693952L
                || paraStyle.frameStory && storyType == 5764607523034234880L;
        boolean nothingLaidOut = true;
        boolean skippedObject = false;
        boolean firstPiece = true;
        boolean layoutNumWholeLine = !FlagUtil.isSet(lineFlags, 13);
        boolean breakWhenNode = !FlagUtil.isSet(lineFlags, 14);
        int layoutFlags = FlagUtil.set(lineFlags, 4, true);
        long markStart = paraStyle.markStart;
        long markEnd = paraStyle.markEnd;
        long inStoryMarkStart = storyType == DocumentViewUtils.getStoryType(markStart) ? markStart : 0L;
        long inStoryMarkEnd = storyType == DocumentViewUtils.getStoryType(markEnd) ? markEnd : 0L;
        long stopLimit = storyType == DocumentViewUtils.getStoryType(paraStyle.stopPos) ? paraStyle.stopPos : 0L;
        long wordStart = doc.getWordStart(pos);
        TextRun tableRun = null;
        boolean firstParaCheck = true;
        CellRef pendingCell = null;
        CellRef lastCell = null;
        boolean gridRun = false;
        boolean splitWord = false;
        boolean splitting = false;
        boolean canStop = true;
        boolean alignAfter = false;
        byte gridLevel = 0;
        boolean alignFlag = false;
        boolean widthReset = false;
        shapeStyle.overflowReset = false;
        int alignment = charStyle.paraProps.alignment;
        boolean recalAlign = charStyle.paraProps.gridEnabled && alignment != 23
                && (paraStyle.wrapType != 1 && paraStyle.wrapType != 2 || isNoteStory) || alignment == 21
                || doc.getDocumentType() == 11 && alignment == 18;
        if (stopLimit > 0L) {
            paraLimit = Math.min(paraLimit, stopLimit);
        }
        PreviewArea previewArea = PreviewController.getArea(paraFrame, doc);
        long[] previewRanges = previewArea != null ? previewArea.getRanges() : null;
        boolean stopped = false;
        TextRun prevRun = null;
        TextLayoutState layoutState = FontLayoutUtil.obtainLayoutState();
        boolean hasLayoutInfo = shapeStyle.layoutInfo != null;
        DecodedText decodedText = hasLayoutInfo ? shapeStyle.layoutInfo.getDecodedText() : null;
        boolean isAlternatePaper = hasLayoutInfo ? shapeStyle.layoutInfo.isAlternate() : true;
        while (pos < paraLimit && !stopped && (stopReason == 0 || !canStop)) {
            TextRun run = doc.getRunAt(pos);
            long runEnd = doc.getRunEnd(pos);
            short breakKind = getBreakKind(doc, run);
            layoutState = FontLayoutUtil.layoutSegmentWithStyle(decodedText, pos, runEnd,
                    charStyle.verticalType == 2 ? Math.min(paraLimit, paraEnd) : paraLimit, run, prevRun, paraFrame,
                    nodeStart, lineStart, para, lineStart, shapeStyle, styleManager, charStyle, breakWhenNode, doc,
                    isAlternatePaper, hasLayoutInfo, nextChange, breakType, (short) charStyle.verticalType, breakKind,
                    layoutState);
            prevRun = run;
            while (pos < layoutState.end && (stopReason == 0 || !canStop)) {
                long pieceEnd;
                if (pos < runEnd) {
                    pieceEnd = runEnd;
                } else {
                    run = doc.getRunAt(pos);
                    pieceEnd = doc.getRunEnd(pos);
                }
                long previewEnd = PreviewController.clipToRange(previewRanges, pos, pieceEnd);
                if (previewEnd > 0L) {
                    pieceEnd = previewEnd;
                }
                RunAttributes runAttrs = run.getAttributes();
                if (alignment != 14 && alignment != 16 && alignment != 27) {
                    PageLayout3.getInstance().processRange(doc, charStyle, paraStyle, shapeStyle, para, run,
                            paraFrame, pos, pieceEnd, layoutFlags, lineBreakMode);
                }
                if (recalAlign) {
                    splitWord = false;
                    short indent = styleManager.getCharIndent(run, para);
                    gridRun = indent > 0;
                    if (gridRun) {
                        // The result packs five flags, highest bit first.
                        int gridInfo = LayoutUtils.computeLayoutWidth(doc, run, para, styleManager, charStyle,
                                paraFrame, Math.min(layoutState.end, pieceEnd), lineStart, indent);
                        gridLevel = (gridInfo >>> 4 & 1) == 1 ? (byte) (gridLevel + 1) : gridLevel;
                        splitWord = (gridInfo >>> 3 & 1) == 1;
                        canStop = (gridInfo >>> 2 & 1) == 1;
                        alignAfter = (gridInfo >>> 1 & 1) == 1;
                        alignFlag = (gridInfo & 1) == 1;
                    }
                }
                boolean skip = styleManager.isHidden(runAttrs)
                        || styleManager.isSkipped(runAttrs, paraAttrs, charStyle, breakWhenNode)
                                && !FlagUtil.isSet(layoutFlags, 29);
                if (!skip) {
                    int anchor = styleManager.getAnchorType(runAttrs);
                    if (anchor >= 0) {
                        skip = !breakWhenNode || collectVisibleObject(doc, charStyle, paraFrame, paraStyle, pos,
                                inStoryMarkEnd, inStoryMarkStart, anchor, shapeOffsets, fixedOffsets,
                                paraStyle.footnoteOffsets, layoutFlags);
                    }
                }
                if (skip) {
                    if (pieceEnd != paraLimit || !FlagUtil.isSet(layoutFlags, 21) || FlagUtil.isSet(layoutFlags, 29)) {
                        pos = pieceEnd;
                        skippedObject = true;
                        wordStart = previewEnd == -1L ? pieceEnd : wordStart;
                        if (pos >= paraEnd && pos < paraLimit) {
                            if (firstParaCheck) {
                                para = doc.getParagraphAt(pos);
                                if (para.getStart(doc) >= pos
                                        && styleManager.getTableLevel(para.getAttributes()) != Integer.MIN_VALUE) {
                                    shapeStyle.tableBreak = true;
                                    stopped = true;
                                    break;
                                }
                                if (styleManager.getTableLevel(para.getAttributes()) == 0) {
                                    tableRun = doc.getTableRunAt(pos);
                                }
                                firstParaCheck = false;
                            }
                            if (tableRun != null) {
                                para = tableRun.findAt(doc, pos);
                            } else {
                                para = doc.getParagraphAt(pos);
                                paraAttrs = para.getAttributes();
                            }
                            if (styleManager.getTableLevel(para.getAttributes()) != Integer.MIN_VALUE) {
                                shapeStyle.tableBreak = true;
                                stopped = true;
                                break;
                            }
                            paraEnd = para.getEnd(doc);
                        }
                        if (nextChange <= pos && pos < paraLimit) {
                            TextRun nextBreakRun = doc.getBreakRun(pos);
                            if (nextBreakRun != null) {
                                nextChange = nextBreakRun.getEnd(doc);
                                breakType = nextBreakRun.getBreakType(doc);
                            } else {
                                nextChange = Long.MAX_VALUE;
                                breakType = 0;
                            }
                        }
                        continue;
                    }
                    pos = pieceEnd - 1L;
                }
                if (styleManager.getLineBreakType(runAttrs) == 2 && lineBreakMode != 1 && lineBreakMode != 2
                        && paraStyle.nestLevel == 0 && charStyle.paraProps.gridEnabled && frameWidth > 0.0F
                        && styleManager.getCharIndent(runAttrs, para) <= 0
                        && !CheckBoxUtility.getInstance().isCheckBox(doc.charAt(pos))) {
                    stopReason = 6;
                    shapeStyle.alignment = 0;
                    stopped = true;
                    break;
                }
                if (styleManager.getRubyFlag(runAttrs) > 0 && styleManager.getAnchorType(runAttrs) == -2) {
                    stopReason = 9;
                    shapeStyle.alignment = 0;
                    stopped = true;
                    break;
                }
                if (styleManager.getCombineFlag(runAttrs) > 0 && styleManager.getAnchorType(runAttrs) == -2) {
                    stopReason = 11;
                    shapeStyle.alignment = 0;
                    break;
                }
                nothingLaidOut = false;
                long segStart = pos;
                boolean moreSegments = true;
                DecodedText pieceText = doc.getText(pos, pieceEnd - pos);
                long pieceStart = pos;
                while (moreSegments && pos < layoutState.end) {
                    long segLimit = pieceEnd;
                    short segBreakKind = run == prevRun ? breakKind : getBreakKind(doc, run);
                    if (nextChange >= pieceEnd) {
                        moreSegments = false;
                    } else {
                        segLimit = nextChange;
                    }
                    if (stopLimit > 0L) {
                        segLimit = Math.min(segLimit, stopLimit);
                    }
                    long min = Math.min(segLimit, layoutState.end);
                    segmentLoop:
                    while (segStart < min) {
                        boolean singleChar = false;
                        long nextBreak = findBreakPoint(doc, pieceText, charStyle, paraStyle, shapeStyle, run, pos,
                                min, pieceStart, segBreakKind, layoutNumWholeLine, layoutFlags);
                        segStart = stopLimit != 0L ? Math.min(nextBreak, stopLimit) : nextBreak;
                        boolean surrogatePair = false;
                        char high = '\0';
                        char low = '\0';
                        if (segStart + 1L < min) {
                            high = doc.charAt(segStart);
                            low = doc.charAt(segStart + 1L);
                        }
                        if (segStart == pos && low != '\0' && Character.isHighSurrogate(high)
                                && Character.isLowSurrogate(low)) {
                            surrogatePair = true;
                        }
                        if (splitWord) {
                            if (splitting) {
                                alignAfter = true;
                                splitting = false;
                            } else if (segStart == pieceEnd) {
                                if (segStart - pos <= 1L) {
                                    alignAfter = true;
                                    splitting = false;
                                } else {
                                    segStart -= 1L;
                                    if (layoutState.glyphMode != 0) {
                                        BreakSegment segment = FontLayoutUtil.findBreakSegment((int) (pos - lineStart),
                                                (int) (segStart - pos), paraFrame);
                                        if (segment != null) {
                                            long segmentStart = segment.getStart(doc);
                                            segStart = Math.max(
                                                    segment.nextBreak((int) (segStart - segmentStart), false)
                                                            + segmentStart,
                                                    pos + 1L);
                                        }
                                    }
                                    splitting = true;
                                }
                            } else if (surrogatePair && segStart == pieceEnd - 2L) {
                                alignAfter = true;
                                splitting = false;
                            }
                        }
                        if (!surrogatePair && segStart == pos && !splitWord && !gridRun) {
                            singleChar = true;
                            segStart += 1L;
                        }
                        if (surrogatePair) {
                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 33, doc);
                            ((CodePointNode) cell).setCodePoint(Character.toCodePoint(high, low));
                        } else if (singleChar) {
                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 1, doc);
                        } else if (DocumentViewUtils.isFieldRun(run, doc)) {
                            int fieldType = DocumentViewUtils.getFieldType(pos, doc);
                            if (isNoteStory) {
                                if (fieldType != 55 && fieldType != 98 && fieldType != 57 && fieldType != 58) {
                                    if (fieldType == 74) {
                                        cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 18, doc);
                                    } else if (fieldType == 60) {
                                        FieldEntry entry = ((FieldTable) doc.getHandler(5)).findField(pos, true);
                                        int innerType = 0;
                                        if (entry.getField(doc) != null) {
                                            innerType = entry.getField(doc).getKind();
                                        }
                                        if (innerType == 98) {
                                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                            ((SpecialNode) cell).setMarkType(3);
                                        } else if (innerType == 58) {
                                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                            ((SpecialNode) cell).setMarkType(4);
                                        } else if (innerType == 55) {
                                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                            ((SpecialNode) cell).setMarkType(5);
                                        } else {
                                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                        }
                                    } else {
                                        cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                    }
                                } else {
                                    cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                    int markType;
                                    switch (fieldType) {
                                        case 55:
                                            markType = 0;
                                            break;
                                        case 57:
                                            markType = 8;
                                            break;
                                        case 58:
                                            markType = 2;
                                            break;
                                        case 98:
                                            markType = 1;
                                            break;
                                        default:
                                            markType = 0;
                                            break;
                                    }
                                    ((SpecialNode) cell).setMarkType(markType);
                                }
                            } else if (fieldType != 132 && fieldType != 133) {
                                cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                            } else {
                                cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 32, doc);
                            }
                        } else {
                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                        }
                        if (charStyle.paraProps.alignment == 27
                                && (cellFormat.getRunKind(run) == 19 || cellFormat.getRunKind(run) == 13)) {
                            cell = (CellRef) DrawObjectFactory.createFromType(run, (short) 1, doc);
                        }
                        if (singleChar && pendingCell != null) {
                            alignVertical(pendingCell, cell, false, 0.0F, charStyle,
                                    lineAvailWidth - pendingCell.getOffset());
                            usedWidth += pendingCell.getWidth();
                        }
                        if (gridRun) {
                            cell.setGridLevel(gridLevel);
                        } else {
                            cell.setGridLevel((byte) 0);
                        }
                        int kind = cell.getType();
                        if (kind == 0) {
                            ((TextNode) cell).setGlyphMode(layoutState.glyphMode);
                        } else if (kind == 68) {
                            cell.setEndOffset((int) (pos + 1L));
                            segStart = pos + 1L;
                        } else if (kind == 69) {
                            cell.setEndOffset((int) (pos + 2L));
                            segStart = pos + 2L;
                        }
                        stopReason = layoutElement(doc, charStyle, paraStyle, shapeStyle, para, paraFrame, cell,
                                frameLeft, 0.0F, usedWidth, lineAvailWidth - usedWidth, breakType, singleChar ? 1 : 0,
                                pos, segStart, lineStart, layoutFlags, true, wordStart, 0);
                        if (cell.getType() == 23) {
                            ((SpecialNode) cell).finishMark();
                        }
                        if (stopReason == 0 && stopLimit != 0L && cell.getEnd(doc) >= stopLimit) {
                            stopReason = 8;
                        }
                        if (alignAfter && gridRun) {
                            LayoutUtils.applyGridAlign(doc, charStyle, paraStyle, shapeStyle, paraFrame, cell,
                                    alignFlag, 1);
                        }
                        if (usedWidth != cell.getOffset()) {
                            usedWidth = cell.getOffset();
                        }
                        float cellWidth = cell.getWidth();
                        if (singleChar && !shapeStyle.fixedWidth
                                && LayoutUtils.exceedsWidth(lineAvailWidth - usedWidth, cellWidth, 2) && !widthReset
                                && paraStyle.lineNumber <= 1) {
                            shapeStyle.overflowReset = true;
                            widthReset = true;
                            shapeStyle.alignment = 0;
                            float maxWidth = LayoutLimits.maxWidth;
                            if (shapeStyle.direction == 1) {
                                lineAvailWidth = maxWidth - paraFrame.getTrailingSpace();
                            } else {
                                lineAvailWidth = maxWidth - paraFrame.getLeadingSpace();
                            }
                        }
                        if (singleChar) {
                            pendingCell = null;
                            lastCell = cell;
                            if (((TextNode) cell).getSpacingMode() > 0) {
                                cellWidth -= cell.getWidth();
                                pendingCell = cell;
                            }
                        } else if (pendingCell != null && ((TextNode) pendingCell).getSpacingMode() == 3
                                && adjustNumericRun(doc, pendingCell, cell, pieceText, shapeStyle, charStyle,
                                        paraStyle, pos, pieceEnd, pieceStart, true)) {
                            cellWidth += pendingCell.getWidth();
                            pendingCell = null;
                        }
                        usedWidth += cellWidth;
                        pos = segStart;
                        boolean fits = true;
                        if (alignAfter && gridRun && stopReason == 0) {
                            stopReason = lineAvailWidth - usedWidth < 0.0F ? 2 : stopReason;
                            TextRun nextRun = doc.getRunAt(pieceEnd);
                            if (nextRun != null && styleManager.getCharIndent(nextRun, para) / 20
                                    * DlgUtility.POINT_TO_PIXEL > lineAvailWidth - usedWidth) {
                                stopReason = 2;
                                fits = false;
                            }
                        }
                        if (!gridRun && pos == pieceEnd && pos < paraEnd && lineBreakMode != 1 && lineBreakMode != 2
                                && paraStyle.gridType != 3) {
                            TextRun nextRun = doc.getRunAt(pieceEnd);
                            if (nextRun != null) {
                                short nextIndent = styleManager.getCharIndent(nextRun, para);
                                if (nextIndent > 0
                                        && nextIndent / 20 * DlgUtility.POINT_TO_PIXEL > lineAvailWidth - usedWidth) {
                                    stopReason = 2;
                                    fits = false;
                                }
                            }
                        }
                        if (stopReason != 0) {
                            breakPos = cell.getEnd(doc);
                            overflow = usedWidth >= lineAvailWidth;
                            if (stopReason == 3 && breakPos + 1L == paraStyle.pageBreakPos && breakPos + 1L <= paraLimit
                                    && !FlagUtil.isSet(layoutFlags, 5) && doc.charAt(breakPos) == '\f') {
                                breakPos += 1L;
                                overflow = true;
                                if (cell.getType() == 0) {
                                    ((TextNode) cell).setEnd((int) (breakPos - lineStart), true);
                                } else {
                                    cell.setEndOffset((int) (breakPos - lineStart));
                                }
                            }
                            if (stopReason == 3 && breakPos + 1L <= paraLimit && !FlagUtil.isSet(layoutFlags, 5)
                                    && doc.charAt(breakPos - 1L) == '\u000f'
                                    && (doc.charAt(breakPos) == '\n' || doc.charAt(breakPos) == '\r')
                                    && lineStory == 0L && !charStyle.inCell) {
                                breakPos += 1L;
                                overflow = true;
                                if (cell.getType() == 0) {
                                    ((TextNode) cell).setEnd((int) (breakPos - lineStart), true);
                                } else {
                                    cell.setEndOffset((int) (breakPos - lineStart));
                                }
                            }
                            if (stopReason == 4 && breakPos == cell.getStart(doc)) {
                                paraFrame.removeFrom(cell, true);
                            }
                            if (stopReason != 2 || !gridRun || !fits) {
                                moreSegments = false;
                                break segmentLoop;
                            }
                            stopReason = lineAvailWidth - usedWidth > 0.0F ? 0 : stopReason;
                        } else if (paraStyle.gridType == 3) {
                            pos = cell.getEnd(doc);
                            segStart = pos;
                            byte combineFlags = cell.getCombineFlags();
                            if ((combineFlags & 0x10) == 16) {
                                // Snap the width of a combined group of cells to the grid pitch.
                                byte group = (byte) (combineFlags & 0xf);
                                float groupWidth = cell.getWidth() + cell.getLeadingSpace();
                                if ((group & 7) == 6) {
                                    groupWidth += cell.getTrailingSpace();
                                    usedWidth += cell.getTrailingSpace();
                                }
                                int count = 1;
                                CellRef member = cell;
                                while (true) {
                                    CellRef previous = (CellRef) member.getPrevious();
                                    if (previous == null || previous.getCombineFlags() != group) {
                                        float snapped = 0.0F;
                                        for (float rest = groupWidth; rest > 0.0F; rest -= paraStyle.gridPitch) {
                                            snapped += paraStyle.gridPitch;
                                        }
                                        float pad = (snapped - groupWidth) / 2.0F;
                                        byte memberAlign = (byte) (group & 7);
                                        boolean relaid = false;
                                        int index = 0;
                                        while (index < count) {
                                            member.setCombineFlags(memberAlign);
                                            if (index == 0) {
                                                member.setLeadingSpace(member.getLeadingSpace() + pad);
                                                usedWidth += pad;
                                            }
                                            member.setOffset(member.getOffset() + pad);
                                            if (index == count - 1) {
                                                member.setTrailingSpace(member.getTrailingSpace() + pad);
                                                usedWidth += pad;
                                            }
                                            if (!(member.getOuterLeft((byte) 1)
                                                    + member.getOuterWidth((byte) 1) > lineAvailWidth)) {
                                                member = (CellRef) member.getNext();
                                                index++;
                                                continue;
                                            }
                                            float memberStart = usedWidth - member.getOuterWidth((byte) 1);
                                            wordStart = doc.getWordStart(member.getStart(doc));
                                            stopReason = layoutElement(doc, charStyle, paraStyle, shapeStyle, para,
                                                    paraFrame, member, frameLeft, 0.0F, member.getOffset(),
                                                    lineAvailWidth - member.getOffset(), breakType,
                                                    singleChar ? 1 : 0, member.getStart(doc), member.getEnd(doc),
                                                    lineStart, layoutFlags, false, wordStart, 0);
                                            if (memberStart != member.getOffset()) {
                                                memberStart = member.getOffset();
                                            }
                                            usedWidth = memberStart + member.getOuterWidth((byte) 1);
                                            pos = segStart;
                                            breakPos = member.getEnd(doc);
                                            overflow = usedWidth >= lineAvailWidth;
                                            moreSegments = false;
                                            relaid = true;
                                            cell = member;
                                            paraFrame.removeFrom(member.getNext(), true);
                                            break;
                                        }
                                        if (relaid) {
                                            break segmentLoop;
                                        }
                                        break;
                                    }
                                    member = previous;
                                    count++;
                                    groupWidth += member.getWidth();
                                }
                            }
                        }
                        if (firstPiece) {
                            firstPiece = false;
                            layoutFlags = FlagUtil.set(layoutFlags, 4, false);
                        }
                    }
                    if (moreSegments) {
                        TextRun nextBreakRun = doc.getBreakRun(pos);
                        if (nextBreakRun != null) {
                            nextChange = nextBreakRun.getEnd(doc);
                            breakType = nextBreakRun.getBreakType(doc);
                        } else {
                            nextChange = Long.MAX_VALUE;
                            breakType = 0;
                        }
                    }
                }
                if (pos == pieceEnd) {
                    wordStart = previewEnd == -1L ? pieceEnd : wordStart;
                    if (gridRun && alignAfter && stopReason != 0) {
                        char endChar = doc.charAt(pieceEnd);
                        if (endChar == '\u000b' || endChar == '\n' || endChar == '\r') {
                            stopReason = 0;
                        }
                    }
                }
                if (breakPos != -1L && stopReason == 2) {
                    DecodedText lineText = shapeStyle.layoutInfo == null
                            ? doc.getText(nodeStart, Math.min(Math.max(paraEnd, segStart), segStart + 200L) - nodeStart)
                            : shapeStyle.layoutInfo.getTextRange(doc, nodeStart, nodeStart - lineStart,
                                    Math.min(Math.max(paraEnd, segStart), segStart + 200L) - nodeStart);
                    long textStart = nodeStart;
                    boolean keepPageBreak = FlagUtil.isSet(layoutFlags, 5);
                    // The low 28 bits of the result hold the break offset.
                    long wrapPos = textStart + (FontUtils.findLineBreak(doc, lineText, overflow,
                            (int) (breakPos - nodeStart),
                            FlagUtil.isSet(layoutFlags, 12) && !FlagUtil.isSet(layoutFlags, 30), breakType,
                            shapeStyle.direction, keepPageBreak, shapeStyle, charStyle) & 0xfffffff);
                    RenderNode lastChild = paraFrame.getLastChild();
                    if (paraFrame.getParent().getType() == 2 && lastChild != null && lastChild.getType() == 69
                            && wrapPos == nodeStart) {
                        wrapPos = cell.getEnd(doc);
                    }
                    if (wrapPos > breakPos && cell != null) {
                        BorderInfo border = (BorderInfo) cell.getBorder();
                        long breakRunEnd = doc.getRunEnd(breakPos);
                        gridRun = styleManager.getCharIndent(doc.getRunAt(breakPos - 1L), para) != 0;
                        if (wrapPos < breakRunEnd && layoutState.glyphMode == 0) {
                            cell.setEndOffset((int) (wrapPos - lineStart));
                            cell.setWidth(cell.measureWidth(doc, charStyle, paraStyle, shapeStyle)
                                    + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0F));
                            continue;
                        }
                        if (recalAlign && gridRun) {
                            continue;
                        }
                        long scanPos;
                        if (layoutState.glyphMode != 0) {
                            scanPos = cell.getEnd(doc);
                        } else {
                            cell.setEndOffset((int) (breakRunEnd - lineStart));
                            cell.setWidth(cell.measureWidth(doc, charStyle, paraStyle, shapeStyle)
                                    + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0F));
                            scanPos = breakRunEnd;
                        }
                        while (scanPos < wrapPos) {
                            boolean keepBreaks = FlagUtil.isSet(layoutFlags, 5);
                            char scanChar = doc.charAt(scanPos);
                            if (keepBreaks && (scanChar == '\f' || scanChar == '\u000e' || scanChar == '\u000f')) {
                                break;
                            }
                            run = doc.getRunAt(scanPos);
                            long scanEnd = doc.getRunEnd(scanPos);
                            if (alignment != 14 && alignment != 16 && alignment != 27) {
                                PageLayout3.getInstance().processRange(doc, charStyle, paraStyle, shapeStyle, para,
                                        run, paraFrame, scanPos, scanEnd, layoutFlags, lineBreakMode);
                            }
                            if (styleManager.isSkipped(run, para, charStyle, false)) {
                                scanPos = scanEnd;
                                continue;
                            }
                            CellRef extraCell = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                            wordStart = doc.getWordStart(scanPos);
                            TextRun scanBreakRun = doc.getBreakRun(scanPos);
                            byte scanBreakType;
                            if (scanBreakRun != null) {
                                scanBreakType = scanBreakRun.getBreakType(doc);
                            } else {
                                scanBreakType = 0;
                            }
                            layoutElement(doc, charStyle, paraStyle, shapeStyle, para, paraFrame, extraCell, frameLeft,
                                    0.0F, usedWidth, 10000.0F, scanBreakType, 0, scanPos,
                                    scanEnd < wrapPos ? scanEnd : wrapPos, lineStart, layoutFlags, true, wordStart, 0);
                            usedWidth += cell.getWidth();
                            cell = extraCell;
                            scanPos = cell.getEnd(doc);
                        }
                        if (!styleManager.isSkipped(run, para, charStyle, false)
                                && (scanPos >= paraEnd || !LayoutUtils.isSpaceChar(doc.charAt(scanPos)))) {
                            if (doc.charAt(wrapPos) == '\f') {
                                stopReason = 0;
                                pos = wrapPos;
                                continue;
                            }
                            if (doc.charAt(wrapPos - 1L) == '\u000f') {
                                stopReason = 4;
                                breakPos = wrapPos + 1L;
                            }
                        } else {
                            stopReason = 0;
                            pos = scanPos;
                        }
                    }
                }
            }
        }
        FontLayoutUtil.releaseLayoutState(layoutState);
        long lineEnd;
        if (breakPos != -1L && stopReason != 2) {
            paraFrame.setLineEnd((int) (breakPos - lineStart));
            lineEnd = breakPos;
        } else {
            paraFrame.setLineEnd((int) (pos - lineStart));
            lineEnd = pos;
        }
        if (nothingLaidOut) {
            paraFrame.setHeightScale(1.0F);
            paraFrame.setWidth(0.0F);
            shapeStyle.alignment = savedAlignment;
            paraFrame.setStopReason(stopReason);
            return stopReason;
        }
        if (breakPos != -1L && stopReason == 2) {
            DecodedText lineText = doc.getText(nodeStart, Math.min(Math.max(paraEnd, lineEnd), lineEnd + 200L) - nodeStart);
            char[] chars = lineText.getChars();
            boolean hasFieldMark = false;
            CellFormat format = doc.getCellFormat();
            for (int k = 0; k < chars.length; k++) {
                if (chars[k] == '\u0014' && format.getFieldCode(doc.getRunAt(lineText.start + k)) > 0) {
                    hasFieldMark = true;
                    break;
                }
            }
            if (hasFieldMark) {
                lineText = lineText.copy();
                RenderNode child = paraFrame.getFirstChild();
                long childPos = nodeStart;
                for (; child != null; child = child.getNext()) {
                    if (child.getType() == 68) {
                        lineText.setCharAt((int) (childPos - nodeStart) + lineText.offset, ',');
                    }
                    childPos = child.getEnd(doc);
                }
            }
            if (skippedObject) {
                // Replace skipped text between the laid-out children so it is not taken as a break point.
                lineText = lineText.copy();
                RenderNode child = paraFrame.getFirstChild();
                long childPos = nodeStart;
                for (; child != null; child = child.getNext()) {
                    long childStart = child.getStart(doc);
                    if (childStart > childPos) {
                        int index = (int) (childPos - nodeStart) + lineText.offset;
                        for (; childPos < childStart; childPos += 1L) {
                            if (lineText.charAt(index) == '\b') {
                                lineText.setCharAt(index, '\u2018');
                            } else {
                                lineText.setCharAt(index, ',');
                            }
                            index++;
                        }
                    }
                    childPos = child.getEnd(doc);
                }
                if (childPos < breakPos) {
                    int index = (int) (childPos - nodeStart) + lineText.offset;
                    for (; childPos < breakPos; childPos += 1L) {
                        lineText.setCharAt(index, ',');
                        index++;
                    }
                }
            }
            boolean prevGrid = styleManager.getCharIndent(doc.getRunAt(breakPos - 1L), para) != 0;
            boolean punctuationStart = false;
            if (paraStyle.gridType >= 3 && lineStory != 1152921504606846976L && lineStory != 2305843009213693952L) {
                int type = Character.getType(doc.charAt(breakPos));
                if (type >= 20 && type <= 24 || type >= 29 && type <= 30) {
                    punctuationStart = true;
                }
            }
            if (punctuationStart && cell != null) {
                shapeStyle.stretchLine = false;
                shapeStyle.squeezePunctuation = true;
                overflow = true;
            }
            long wrapPos = nodeStart;
            if (recalAlign && prevGrid) {
                long[] gridRange = LayoutUtils.findGridRange(doc, breakPos, true);
                if (gridRange != null) {
                    if (paraFrame.getFirstChild() != null && paraFrame.getFirstChild().getStart(doc) >= gridRange[0]) {
                        wrapPos = breakPos;
                    } else {
                        wrapPos = gridRange[0];
                    }
                }
            } else {
                int breakInfo = FontUtils.findLineBreak(doc, lineText, overflow, (int) (breakPos - nodeStart),
                        FlagUtil.isSet(layoutFlags, 12) && !FlagUtil.isSet(layoutFlags, 30), breakType,
                        shapeStyle.direction, FlagUtil.isSet(layoutFlags, 5), shapeStyle, charStyle);
                wrapPos += (long) (breakInfo & 0xfffffff);
                if ((breakInfo & 0x80000000) != 0) {
                    stopReason = 1;
                }
                AppContext context = ((TextDocument) doc).getContext();
                AttrObject attrs = (AttrObject) cell.getAttributes();
                boolean special = attrs.getEmbedding() != null && attrs.getEmbedding().isInline()
                        || charStyle.scriptMode != 0;
                boolean compatMode = LayoutOptions.isCompatMode(context) && !special;
                if (cell.getType() == 68 && stopReason == 2 && compatMode) {
                    wrapPos = pos - 1L;
                }
                if (recalAlign && LayoutUtils.getGridCount(doc, wrapPos) > 0) {
                    long[] gridRange = LayoutUtils.findGridRange(doc, wrapPos, true);
                    if (gridRange != null) {
                        if (gridRange[0] == nodeStart) {
                            wrapPos = breakPos;
                        } else {
                            wrapPos = gridRange[0];
                        }
                    }
                }
            }
            if (wrapPos == nodeStart) {
                paraFrame.removeFrom(paraFrame.getFirstChild(), true);
                paraFrame.setStopReason(stopReason);
                return stopReason;
            }
            long cellEnd;
            if (cell != null && cell.getType() == 15 && (cellEnd = cell.getEnd(doc)) < wrapPos) {
                TextRun endBreakRun = doc.getBreakRun(cellEnd);
                byte endBreakType;
                if (endBreakRun != null) {
                    endBreakType = endBreakRun.getBreakType(doc);
                } else {
                    endBreakType = 0;
                }
                layoutPiece(doc, charStyle, paraStyle, shapeStyle, para, paraFrame,
                        (CellRef) DrawObjectFactory.createFromType(doc.getRunAt(cellEnd), (short) 0, doc), frameRight,
                        cell.getOffset() + cell.getWidth(), cell.getBaseX(), 10000.0F, endBreakType, 0, cellEnd,
                        wrapPos, lineStart, layoutFlags, true, cellEnd, 0);
            }
            boolean addNumbering = false;
            Object placeholder = null;
            if (charStyle.wordWrap && stopReason != 4 && stopReason != 3 && breakType == 1
                    && shapeStyle.direction == 1) {
                int[] wordBreak = FontUtils.findWordBreak(lineText.getChars(), (int) (wrapPos - nodeStart),
                        (int) (breakPos - nodeStart));
                if (wordBreak != null) {
                    wrapPos = wordBreak[0] + nodeStart;
                    addNumbering = wordBreak[1] == 1;
                }
            }
            RenderNode breakNode = findBreakNode(doc, charStyle, paraStyle, shapeStyle, paraFrame, frameLeft, wrapPos,
                    true);
            if (stopReason == 3) {
                RenderNode last = paraFrame.getLastChild();
                if (last != null && last.getType() == 0) {
                    if (((CellRef) last).getJustifyMode() == 1) {
                        ((TextNode) last).setStretch(true);
                    }
                    ((CellRef) last).setJustifyMode((byte) 2);
                }
            }
            if (addNumbering && breakNode != null) {
                NumberingBox box = new NumberingBox();
                box.measure(doc, paraStyle, shapeStyle, para, breakNode.getSource());
                float childrenWidth = 0.0F;
                for (RenderNode child = paraFrame.getFirstChild(); child != null; child = child.getNext()) {
                    childrenWidth += child.getAdvance();
                }
                if (frameWidth - childrenWidth - box.getWidth() <= 0.0F) {
                    findBreakNode(doc, charStyle, paraStyle, shapeStyle, paraFrame, frameLeft,
                            FontUtils.findWordBreak(lineText.getChars(), (int) (wrapPos - nodeStart),
                                    (int) (breakPos - nodeStart))[0] + nodeStart,
                            true);
                }
                box.setPlacement(paraFrame.getBaseX(), paraFrame.getOffset());
                paraFrame.setNumberingBox(box);
                paraFrame.setPlacement(box.getWidth() + box.getIndent(), paraFrame.getOffset());
            }
            DecodedText.release(lineText);
        }
        if (pendingCell != null) {
            alignVertical(pendingCell, null, false, 0.0F, charStyle, lineAvailWidth - pendingCell.getOffset());
        }
        Object placeholder = null;
        if (stopReason != 8 && (paraStyle.gridType < 3 || lineStory == 1152921504606846976L
                || lineStory == 2305843009213693952L)) {
            paraFrame.alignLine(paraFrame.getEnd(doc), lineStart, lineAvailWidth, charStyle, paraStyle, shapeStyle,
                    charStyle.paraProps, breakType, layoutFlags, lineStory);
        }
        if (lineBreakMode != 2) {
            relayoutLines(paraFrame, doc, charStyle, paraStyle, shapeStyle);
        }
        paraFrame.finishLine(charStyle, paraStyle, shapeStyle, dpage, lineAvailWidth, (short) 1,
                !FlagUtil.isSet(layoutFlags, 9) || lineBreakMode == 1 || lineBreakMode == 2, doc);
        if (lastCell != null) {
            int frameAlign = styleManager.getFrameAlign(para);
            if (frameAlign == 1 || frameAlign == 2) {
                fitTextInFrame(doc, paraFrame, lastCell, true, (byte) 0);
            }
        }
        if (charStyle.flowMode != 1 && charStyle.flowMode != 2) {
            joinSimilarRuns(paraFrame, doc, shapeStyle, lineStart);
        } else {
            layoutRuns(paraFrame, doc, charStyle, paraStyle, shapeStyle, dpage, false);
        }
        if (paraStyle.pendingObjects != null && paraStyle.pendingObjects.size() > 0) {
            for (int k = paraStyle.pendingObjects.size() - 1; k >= 0; k--) {
                PendingObject item = (PendingObject) paraStyle.pendingObjects.get(k);
                if (DocumentViewUtils.getStoryType(item.getStart(doc)) != DocumentViewUtils
                        .getStoryType(paraFrame.getEnd(doc)) || item.getParent() != paraFrame
                        || item.getStart(doc) < paraFrame.getEnd(doc)) {
                    break;
                }
                paraStyle.pendingObjects.remove(item);
            }
        }
        if (doc.isRevisionMode()) {
            paraFrame.setHidden(HiddenTextUtils.isHiddenRange(nodeStart, paraFrame.getEnd(doc), doc,
                    paraFrame.getPrevious() == null));
        }
        shapeStyle.alignment = savedAlignment;
        paraFrame.setStopReason(stopReason);
        return stopReason;
    }
}
