package app.text.layout3;

import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.TextRunIndex;
import app.doc.model.DocumentModel;
import app.doc.model.RunAttributes;
import app.doc.model.TextRun;
import app.draw.pattern.FrameBorder;
import app.fieldinfo.CharInfo;
import app.fields.FieldManager;
import app.geom.render.CellRef;
import app.geom.render.Container2;
import app.geom.render.RenderNode;
import app.layout.pagestate.PageStateExtended;
import app.options.ViewOptions;
import app.preview.PreviewController;
import app.preview.PreviewOverlay;
import app.style2.AttrStyleManager;
import app.style2.RevisionTips;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.run.CharStyle;
import app.text.run.DrawingDefaults;
import app.text.run.FlagUtil;
import app.text.run.NumberBox;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.textattr.StyleHolder;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextLayoutState;
import emo.system.AppContext;
import java.util.List;

// Lays out the runs of a text line one after another, breaking where the room runs out,
// then settles the line's final break and widths.
public class FlowPainter {

    public static int layoutLine2(DocumentModel doc, LayoutNode lineNode, AttrStyleManager attrStyleManager,
            TextRun initialRun, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps attrOps,
            List cellList, List sideList, float startX, float wrapY, float tailY, float lineWidth, float availW,
            long lineStartPos, long maxPos, long limitPos, int layoutFlag, int layoutMode) {
        if (charStyle.flowMode != 1 && charStyle.flowMode != 2) {
            CellFormat cellFormat = doc.getCellFormat();
            paraStyle.availableWidth = availW;
            lineNode.setEmphasis(charStyle.emphasis);
            lineNode.setTracked(false);
            byte savedLineStyle = shapeStyle.lineStyle;
            long nodeStart = lineNode.getStartOffset(doc);
            long startKey = TextEditUtil.runKey(lineStartPos);
            long pos = nodeStart;
            if (lineNode.getParentNode().getOwnerState() instanceof PageStateExtended && shapeStyle.layoutKinds != null
                    && shapeStyle.layoutKinds.length == 1 && shapeStyle.layoutKinds[0] == 3) {
                TextRunIndex runIndex = doc.findRunIndex(nodeStart, maxPos - nodeStart, charStyle, TextRunIndex.obtain());
                TextRun styledRun = doc.findRunWithStyle(nodeStart, shapeStyle.textStyle);
                if (styledRun != null) {
                    long styledEnd = styledRun.getEnd(doc);
                    byte styledFlag = styledRun.getFlagByte(doc);
                    if (styledEnd < maxPos || styledFlag != 0) {
                        runIndex.reset();
                    }
                }
                float measured = LayoutUtils.measureRunWidth(doc, charStyle, paraStyle, shapeStyle, runIndex, lineNode,
                        nodeStart > 0L ? -1 : 0, 1, availW, true, layoutFlag);
                if (shapeStyle.pointsY[0] - measured > 0.0F) {
                    lineNode.setOffsetX(lineNode.getOffsetX() + shapeStyle.pointsY[0] - measured);
                    lineNode.setPosition(lineNode.getX(), lineNode.getY() + shapeStyle.pointsY[0] - measured);
                }
                TextRunIndex.recycle(runIndex);
            }
            float used = 0.0F;
            long breakPos = -1L;
            boolean filled = false;
            CellRef element = null;
            TextRun markRun = doc.runAt(pos);
            long markEnd;
            byte markFlag;
            if (markRun != null) {
                markEnd = markRun.getEnd(doc);
                markFlag = markRun.getFlagByte(doc);
            } else {
                markEnd = Long.MAX_VALUE;
                markFlag = 0;
            }
            int status = 0;
            RunAttributes paraAttrs = initialRun.getAttributes();
            long posKey = TextEditUtil.runKey(pos);
            boolean specialKey = posKey == 1152921504606846976L || posKey == 2305843009213693952L
                    || paraStyle.hasNumber && posKey == 5764607523034234880L;
            boolean nothingLaid = true;
            boolean skippedHidden = false;
            boolean firstPiece = true;
            boolean allowWordBreak = !FlagUtil.isBitSet(layoutFlag, 13);
            boolean honorHidden = !FlagUtil.isBitSet(layoutFlag, 14);
            int flags = FlagUtil.setBitValue(layoutFlag, 4, true);
            long startMark = paraStyle.startMark;
            long endMark = paraStyle.endMark;
            long startMarkHere = posKey == TextEditUtil.runKey(startMark) ? startMark : 0L;
            long endMarkHere = posKey == TextEditUtil.runKey(endMark) ? endMark : 0L;
            long limitMarkHere = posKey == TextEditUtil.runKey(paraStyle.limitMark) ? paraStyle.limitMark : 0L;
            long runMark = doc.runMarkAt(pos);
            TextRun splitSource = null;
            boolean firstParaCheck = true;
            CellRef pendingElement = null;
            CellRef lastEmptyElement = null;
            boolean spaced = false;
            boolean spacedWrap = false;
            boolean splitPending = false;
            boolean spacedContinue = true;
            boolean spacedFit = false;
            byte gapCount = 0;
            boolean gapFlag = false;
            boolean widthReset = false;
            shapeStyle.snapY = false;
            int effectKind = charStyle.effects.flags;
            boolean checkSpacing = charStyle.effects.visible && effectKind != 23
                    && (paraStyle.alignment != 1 && paraStyle.alignment != 2 || specialKey) || effectKind == 21
                    || doc.getLayoutKind() == 11 && effectKind == 18;
            if (limitMarkHere > 0L) {
                limitPos = Math.min(limitPos, limitMarkHere);
            }
            PreviewOverlay preview = PreviewController.findOverlappingPreview(lineNode, doc);
            long[] previewRanges = preview != null ? preview.getRanges() : null;
            TextRun prevSegRun = null;
            boolean stop = false;
            TextLayoutState layoutState = FontLayoutUtil.obtainLayoutState();
            boolean hasTextStyle = shapeStyle.textStyle != null;
            DecodedText decodedStyle = hasTextStyle ? shapeStyle.textStyle.getDecoded() : null;
            boolean styleFlagged = hasTextStyle ? shapeStyle.textStyle.isFlagged() : true;
            while (pos < limitPos && !stop && (status == 0 || !spacedContinue)) {
                TextRun run = doc.styleRunAt(pos);
                long runEnd = doc.runEndAt(pos);
                short breakKind = getBreakKind(doc, run);
                layoutState = FontLayoutUtil.layoutSegmentWithStyle(decodedStyle, pos, runEnd,
                        charStyle.layoutPass == 2 ? Math.min(limitPos, maxPos) : limitPos, run, prevSegRun, lineNode,
                        nodeStart, lineStartPos, initialRun, lineStartPos, shapeStyle, attrStyleManager, charStyle,
                        honorHidden, doc, styleFlagged, hasTextStyle, markEnd, markFlag, (short) charStyle.layoutPass,
                        breakKind, layoutState);
                prevSegRun = run;
                while (pos < layoutState.position && (status == 0 || !spacedContinue)) {
                    long pieceEnd;
                    if (pos < runEnd) {
                        pieceEnd = runEnd;
                    } else {
                        run = doc.styleRunAt(pos);
                        pieceEnd = doc.runEndAt(pos);
                    }
                    long edge = PreviewController.findEdgeInRange(previewRanges, pos, pieceEnd);
                    if (edge > 0L) {
                        pieceEnd = edge;
                    }
                    RunAttributes attrs = run.getAttributes();
                    if (effectKind != 14 && effectKind != 16 && effectKind != 27) {
                        PageLayout3.getInstance().processRange(doc, charStyle, paraStyle, shapeStyle, initialRun, run,
                                lineNode, pos, pieceEnd, flags, layoutMode);
                    }
                    if (checkSpacing) {
                        spacedWrap = false;
                        short spacing = attrStyleManager.resolveShortValue(run, initialRun);
                        spaced = spacing > 0;
                        if (spaced) {
                            int widthBits = LayoutUtils.computeLayoutWidth(doc, run, initialRun, attrStyleManager,
                                    charStyle, lineNode, Math.min(layoutState.position, pieceEnd), lineStartPos, spacing);
                            // the low five bits carry separate flags for the spaced run
                            if ((widthBits >>> 4 & 1) == 1) {
                                gapCount++;
                            }
                            spacedWrap = (widthBits >>> 3 & 1) == 1;
                            spacedContinue = (widthBits >>> 2 & 1) == 1;
                            spacedFit = (widthBits >>> 1 & 1) == 1;
                            gapFlag = (widthBits & 1) == 1;
                        }
                    }
                    boolean hidden = attrStyleManager.isHiddenText(attrs)
                            || attrStyleManager.isHidden(attrs, paraAttrs, charStyle, honorHidden)
                                    && !FlagUtil.isBitSet(flags, 29);
                    if (!hidden) {
                        int textIndex = attrStyleManager.getTextIndex(attrs);
                        if (textIndex >= 0) {
                            hidden = !honorHidden || collectVisibleObject(doc, charStyle, lineNode, paraStyle, pos,
                                    endMarkHere, startMarkHere, textIndex, cellList, sideList, paraStyle.tabList, flags);
                        }
                    }
                    if (hidden) {
                        if (pieceEnd != limitPos || !FlagUtil.isBitSet(flags, 21) || FlagUtil.isBitSet(flags, 29)) {
                            pos = pieceEnd;
                            skippedHidden = true;
                            runMark = edge == -1L ? pieceEnd : runMark;
                            if (pos >= maxPos && pos < limitPos) {
                                if (firstParaCheck) {
                                    initialRun = doc.findRunNear(pos);
                                    if (initialRun.getStart(doc) >= pos
                                            && attrStyleManager.getOrder(initialRun.getAttributes()) != Integer.MIN_VALUE) {
                                        shapeStyle.zOrder = true;
                                        stop = true;
                                        break;
                                    }
                                    if (attrStyleManager.getOrder(initialRun.getAttributes()) == 0) {
                                        splitSource = doc.runBefore(pos);
                                    }
                                    firstParaCheck = false;
                                }
                                if (splitSource != null) {
                                    initialRun = splitSource.splitAt(doc, pos);
                                } else {
                                    initialRun = doc.findRunNear(pos);
                                    paraAttrs = initialRun.getAttributes();
                                }
                                if (attrStyleManager.getOrder(initialRun.getAttributes()) != Integer.MIN_VALUE) {
                                    shapeStyle.zOrder = true;
                                    stop = true;
                                    break;
                                }
                                maxPos = initialRun.getEnd(doc);
                            }
                            if (markEnd <= pos && pos < limitPos) {
                                TextRun nextMark = doc.runAt(pos);
                                if (nextMark != null) {
                                    markEnd = nextMark.getEnd(doc);
                                    markFlag = nextMark.getFlagByte(doc);
                                    continue;
                                }
                                markEnd = Long.MAX_VALUE;
                                markFlag = 0;
                            }
                            continue;
                        }
                        pos = pieceEnd - 1L;
                    }
                    if (attrStyleManager.getBorderWidth(attrs) == 2 && layoutMode != 1 && layoutMode != 2
                            && paraStyle.nestLevel == 0 && charStyle.effects.visible && lineWidth > 0.0F
                            && attrStyleManager.resolveAttrShortValue(attrs, initialRun) <= 0
                            && !LineBreakLayout.getInstance().isLineBreakChar(doc.charAt(pos))) {
                        status = 6;
                        shapeStyle.lineStyle = 0;
                        stop = true;
                        break;
                    }
                    if (attrStyleManager.getKind(attrs) > 0 && attrStyleManager.getTextIndex(attrs) == -2) {
                        status = 9;
                        shapeStyle.lineStyle = 0;
                        stop = true;
                        break;
                    }
                    if (attrStyleManager.getPatternIndex(attrs) > 0 && attrStyleManager.getTextIndex(attrs) == -2) {
                        status = 11;
                        shapeStyle.lineStyle = 0;
                        break;
                    }
                    nothingLaid = false;
                    long cursor = pos;
                    boolean more = true;
                    DecodedText pieceText = doc.getDecodedRange(pos, pieceEnd - pos);
                    long pieceStart = pos;
                    while (more && pos < layoutState.position) {
                        long segEnd = pieceEnd;
                        short segBreakKind = run == prevSegRun ? breakKind : getBreakKind(doc, run);
                        if (markEnd >= pieceEnd) {
                            more = false;
                        } else {
                            segEnd = markEnd;
                        }
                        if (limitMarkHere > 0L) {
                            segEnd = Math.min(segEnd, limitMarkHere);
                        }
                        long segLimit = Math.min(segEnd, layoutState.position);
                        while (true) {
                            pieceDone: {
                                if (cursor < segLimit) {
                                    boolean emptyPiece = false;
                                    long found = findBreakPoint(doc, pieceText, charStyle, paraStyle, shapeStyle, run,
                                            pos, segLimit, pieceStart, segBreakKind, allowWordBreak, flags);
                                    cursor = limitMarkHere != 0L ? Math.min(found, limitMarkHere) : found;
                                    boolean surrogatePair = false;
                                    char high = '\0';
                                    char low = '\0';
                                    if (cursor + 1L < segLimit) {
                                        high = doc.charAt(cursor);
                                        low = doc.charAt(cursor + 1L);
                                    }
                                    if (cursor == pos && low != '\0' && Character.isHighSurrogate(high)
                                            && Character.isLowSurrogate(low)) {
                                        surrogatePair = true;
                                    }
                                    if (spacedWrap) {
                                        if (splitPending) {
                                            spacedFit = true;
                                            splitPending = false;
                                        } else if (cursor == pieceEnd) {
                                            if (cursor - pos <= 1L) {
                                                spacedFit = true;
                                                splitPending = false;
                                            } else {
                                                cursor -= 1L;
                                                if (layoutState.flags != 0) {
                                                    FontRun5 glyphRun = FontLayoutUtil.findRunInList(
                                                            (int) (pos - lineStartPos), (int) (cursor - pos), lineNode);
                                                    if (glyphRun != null) {
                                                        long runStart = glyphRun.getStartPosition(doc);
                                                        cursor = Math.max(glyphRun.findCharacterIndex(
                                                                (int) (cursor - runStart), false) + runStart, pos + 1L);
                                                    }
                                                }
                                                splitPending = true;
                                            }
                                        } else if (surrogatePair && cursor == pieceEnd - 2L) {
                                            spacedFit = true;
                                            splitPending = false;
                                        }
                                    }
                                    if (!surrogatePair && cursor == pos && !spacedWrap && !spaced) {
                                        emptyPiece = true;
                                        cursor += 1L;
                                    }
                                    if (surrogatePair) {
                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 33, doc);
                                        ((TextRun6) element).setCodePoint(Character.toCodePoint(high, low));
                                    } else if (emptyPiece) {
                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 1, doc);
                                    } else if (TextEditUtil.isRunFlagged(run, doc)) {
                                        int level = TextEditUtil.getRunLevel(pos, doc);
                                        if (specialKey) {
                                            if (level != 55 && level != 98 && level != 57 && level != 58) {
                                                if (level == 74) {
                                                    element = (CellRef) DrawObjectFactory.createFromType(run, (short) 18, doc);
                                                } else if (level == 60) {
                                                    CharInfo fieldInfo = ((FieldManager) doc.getService(5)).fieldNear(pos, true);
                                                    int fieldCode = 0;
                                                    if (fieldInfo.getNextInfo(doc) != null) {
                                                        fieldCode = fieldInfo.getNextInfo(doc).getCode();
                                                    }
                                                    if (fieldCode == 98) {
                                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                                        ((FieldTextRun) element).setFieldType(3);
                                                    } else if (fieldCode == 58) {
                                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                                        ((FieldTextRun) element).setFieldType(4);
                                                    } else if (fieldCode == 55) {
                                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                                        ((FieldTextRun) element).setFieldType(5);
                                                    } else {
                                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                                    }
                                                } else {
                                                    element = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                                }
                                            } else {
                                                element = (CellRef) DrawObjectFactory.createFromType(run, (short) 11, doc);
                                                int fieldType;
                                                switch (level) {
                                                    case 55:
                                                        fieldType = 0;
                                                        break;
                                                    case 57:
                                                        fieldType = 8;
                                                        break;
                                                    case 58:
                                                        fieldType = 2;
                                                        break;
                                                    case 98:
                                                        fieldType = 1;
                                                        break;
                                                    default:
                                                        fieldType = 0;
                                                        break;
                                                }
                                                ((FieldTextRun) element).setFieldType(fieldType);
                                            }
                                        } else if (level != 132 && level != 133) {
                                            element = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                        } else {
                                            element = (CellRef) DrawObjectFactory.createFromType(run, (short) 32, doc);
                                        }
                                    } else {
                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                    }
                                    if (charStyle.effects.flags == 27
                                            && (cellFormat.classifyKind(run) == 19 || cellFormat.classifyKind(run) == 13)) {
                                        element = (CellRef) DrawObjectFactory.createFromType(run, (short) 1, doc);
                                    }
                                    if (emptyPiece && pendingElement != null) {
                                        alignVertical(pendingElement, element, false, 0.0F, charStyle,
                                                availW - pendingElement.getY());
                                        used += pendingElement.getHeight();
                                    }
                                    if (spaced) {
                                        element.setLineBreak(gapCount);
                                    } else {
                                        element.setLineBreak((byte) 0);
                                    }
                                    if (element.getKind() == 0) {
                                        ((TextRun7) element).setBorderBits(layoutState.flags);
                                    } else if (element.getKind() == 69) {
                                        element.setLength((int) (pos + 2L));
                                        cursor = pos + 2L;
                                    }
                                    status = layoutElement(doc, charStyle, paraStyle, shapeStyle, initialRun, lineNode,
                                            element, startX, 0.0F, used, availW - used, markFlag, emptyPiece ? 1 : 0, pos,
                                            cursor, lineStartPos, flags, true, runMark, 0);
                                    if (element.getKind() == 23) {
                                        ((FieldTextRun) element).applyFieldFlags();
                                    }
                                    if (status == 0 && limitMarkHere != 0L && element.getEndOffset(doc) >= limitMarkHere) {
                                        status = 8;
                                    }
                                    if (spacedFit && spaced) {
                                        LayoutUtils.applyLayoutParams(doc, charStyle, paraStyle, shapeStyle, lineNode,
                                                element, gapFlag, 0);
                                    }
                                    if (used != element.getY()) {
                                        used = element.getY();
                                    }
                                    float height = element.getHeight();
                                    if (emptyPiece && !shapeStyle.fixedWidth
                                            && LayoutUtils.compareLengthsTwips(availW - used, height, 2) && !widthReset
                                            && paraStyle.columnCount <= 1) {
                                        shapeStyle.snapY = true;
                                        widthReset = true;
                                        shapeStyle.lineStyle = 0;
                                        float pageWidth = DrawingDefaults.pageWidth;
                                        if (shapeStyle.shapeType == 1) {
                                            availW = pageWidth - lineNode.getOffsetX();
                                        } else {
                                            availW = pageWidth - lineNode.getLeading();
                                        }
                                    }
                                    if (emptyPiece) {
                                        pendingElement = null;
                                        lastEmptyElement = element;
                                        if (((TextRun7) element).getLevelBits() > 0) {
                                            height -= element.getHeight();
                                            pendingElement = element;
                                        }
                                    } else if (pendingElement != null && ((TextRun7) pendingElement).getLevelBits() == 3
                                            && adjustNumericRun(doc, pendingElement, element, pieceText, shapeStyle,
                                                    charStyle, paraStyle, pos, pieceEnd, pieceStart, true)) {
                                        height += pendingElement.getHeight();
                                        pendingElement = null;
                                    }
                                    used += height;
                                    pos = cursor;
                                    boolean fits = true;
                                    if (spacedFit && spaced && status == 0) {
                                        status = availW - used < 0.0F ? 2 : status;
                                        TextRun nextRun = doc.styleRunAt(pieceEnd);
                                        if (nextRun != null && attrStyleManager.resolveShortValue(nextRun, initialRun) / 20
                                                * DlgUtility.POINT_TO_PIXEL > availW - used) {
                                            status = 2;
                                            fits = false;
                                        }
                                    }
                                    if (!spaced && pos == pieceEnd && pos < maxPos && layoutMode != 1 && layoutMode != 2
                                            && paraStyle.gridType != 3) {
                                        TextRun nextRun = doc.styleRunAt(pieceEnd);
                                        if (nextRun != null) {
                                            short spacing = attrStyleManager.resolveShortValue(nextRun, initialRun);
                                            if (spacing > 0 && spacing / 20 * DlgUtility.POINT_TO_PIXEL > availW - used) {
                                                status = 2;
                                                fits = false;
                                            }
                                        }
                                    }
                                    if (status != 0) {
                                        breakPos = element.getEndOffset(doc);
                                        filled = used >= availW;
                                        if (status == 3 && breakPos + 1L == paraStyle.pageBreakPos
                                                && breakPos + 1L <= limitPos && !FlagUtil.isBitSet(flags, 5)
                                                && doc.charAt(breakPos) == '\f') {
                                            breakPos += 1L;
                                            filled = true;
                                            if (element.getKind() == 0) {
                                                ((TextRun7) element).updateLength((int) (breakPos - lineStartPos), true);
                                            } else {
                                                element.setLength((int) (breakPos - lineStartPos));
                                            }
                                        }
                                        if (status == 3 && breakPos + 1L <= limitPos && !FlagUtil.isBitSet(flags, 5)
                                                && doc.charAt(breakPos - 1L) == '\u000f'
                                                && (doc.charAt(breakPos) == '\n' || doc.charAt(breakPos) == '\r')
                                                && startKey == 0L && !charStyle.inTable) {
                                            breakPos += 1L;
                                            filled = true;
                                            if (element.getKind() == 0) {
                                                ((TextRun7) element).updateLength((int) (breakPos - lineStartPos), true);
                                            } else {
                                                element.setLength((int) (breakPos - lineStartPos));
                                            }
                                        }
                                        if (status == 4 && breakPos == element.getStartOffset(doc)) {
                                            lineNode.removeFrom(element, true);
                                        }
                                        if (status != 2 || !spaced || !fits) {
                                            more = false;
                                            break pieceDone;
                                        }
                                        status = availW - used > 0.0F ? 0 : status;
                                    } else if (paraStyle.gridType == 3) {
                                        pos = element.getEndOffset(doc);
                                        cursor = pos;
                                        byte styleBits = element.getStyleBits();
                                        if ((styleBits & 0x10) == 16) {
                                            // spread a group of elements with the same style bits over whole grid steps
                                            byte groupBits = (byte) (styleBits & 0xf);
                                            float groupHeight = element.getHeight() + element.getLeading();
                                            if ((groupBits & 7) == 6) {
                                                groupHeight += element.getOffsetX();
                                                used += element.getOffsetX();
                                            }
                                            int groupSize = 1;
                                            CellRef member = element;
                                            while (true) {
                                                CellRef previous = (CellRef) member.getPrevious();
                                                if (previous == null || previous.getStyleBits() != groupBits) {
                                                    float gridSpan = 0.0F;
                                                    for (float rest = groupHeight; rest > 0.0F; rest -= paraStyle.gridPitch) {
                                                        gridSpan += paraStyle.gridPitch;
                                                    }
                                                    float pad = (gridSpan - groupHeight) / 2.0F;
                                                    byte alignBits = (byte) (groupBits & 7);
                                                    boolean overflowed = false;
                                                    int index = 0;
                                                    while (index < groupSize) {
                                                        member.setAlignment(alignBits);
                                                        if (index == 0) {
                                                            member.setLeading(member.getLeading() + pad);
                                                            used += pad;
                                                        }
                                                        member.setY(member.getY() + pad);
                                                        if (index == groupSize - 1) {
                                                            member.setOffsetX(member.getOffsetX() + pad);
                                                            used += pad;
                                                        }
                                                        if (!(member.getSpacingAfter((byte) 1)
                                                                + member.getSpacingBefore((byte) 1) > availW)) {
                                                            member = (CellRef) member.getNext();
                                                            index++;
                                                            continue;
                                                        }
                                                        float start = used - member.getSpacingBefore((byte) 1);
                                                        runMark = doc.runMarkAt(member.getStartOffset(doc));
                                                        status = layoutElement(doc, charStyle, paraStyle, shapeStyle,
                                                                initialRun, lineNode, member, startX, 0.0F, member.getY(),
                                                                availW - member.getY(), markFlag, emptyPiece ? 1 : 0,
                                                                member.getStartOffset(doc), member.getEndOffset(doc),
                                                                lineStartPos, flags, false, runMark, 0);
                                                        if (start != member.getY()) {
                                                            start = member.getY();
                                                        }
                                                        used = start + member.getSpacingBefore((byte) 1);
                                                        pos = cursor;
                                                        breakPos = member.getEndOffset(doc);
                                                        filled = used >= availW;
                                                        more = false;
                                                        overflowed = true;
                                                        element = member;
                                                        lineNode.removeFrom(member.getNext(), true);
                                                        break;
                                                    }
                                                    if (overflowed) {
                                                        break pieceDone;
                                                    }
                                                    break;
                                                }
                                                member = previous;
                                                groupSize++;
                                                groupHeight += member.getHeight();
                                            }
                                        }
                                    }
                                    if (firstPiece) {
                                        firstPiece = false;
                                        flags = FlagUtil.setBitValue(flags, 4, false);
                                    }
                                    continue;
                                }
                            }
                            if (more) {
                                TextRun nextMark = doc instanceof WpDocument
                                        ? ((WpDocument) doc).findRunWithStyle(pos, shapeStyle.textStyle)
                                        : doc.runAt(pos);
                                if (nextMark != null) {
                                    markEnd = nextMark.getEnd(doc);
                                    markFlag = nextMark.getFlagByte(doc);
                                    break;
                                }
                                markEnd = Long.MAX_VALUE;
                                markFlag = 0;
                            }
                            break;
                        }
                    }
                    if (pos == pieceEnd) {
                        runMark = edge == -1L ? pieceEnd : runMark;
                        if (spaced && spacedFit && status != 0) {
                            char ch = doc.charAt(pieceEnd);
                            if (ch == '\u000b' || ch == '\n' || ch == '\r') {
                                status = 0;
                            }
                        }
                    }
                    if (breakPos != -1L && status == 2) {
                        DecodedText text = shapeStyle.textStyle == null
                                ? doc.getDecodedRange(nodeStart, Math.min(Math.max(maxPos, cursor), cursor + 200L) - nodeStart)
                                : shapeStyle.textStyle.decodeRange(doc, nodeStart, nodeStart - lineStartPos,
                                        Math.min(Math.max(maxPos, cursor), cursor + 200L) - nodeStart);
                        long textStart = nodeStart;
                        boolean stopAtMarks = FlagUtil.isBitSet(flags, 5);
                        long breakAt = textStart + (FontUtils.computeBreakCode(doc, text, filled, (int) (breakPos - nodeStart),
                                FlagUtil.isBitSet(flags, 12) && !FlagUtil.isBitSet(flags, 30), markFlag,
                                shapeStyle.shapeType, stopAtMarks, shapeStyle, charStyle) & 0xfffffff);
                        RenderNode lastChild = lineNode.getLastChild();
                        if (lineNode.getParentNode().getKind() == 2 && lastChild != null && lastChild.getKind() == 69
                                && breakAt == nodeStart) {
                            breakAt = element.getEndOffset(doc);
                        }
                        if (breakAt > breakPos && element != null) {
                            FrameBorder border = (FrameBorder) element.getBorder();
                            long breakRunEnd = doc.runEndAt(breakPos);
                            spaced = attrStyleManager.resolveShortValue(doc.styleRunAt(breakPos - 1L), initialRun) != 0;
                            if (breakAt < breakRunEnd && layoutState.flags == 0) {
                                element.setLength((int) (breakAt - lineStartPos));
                                element.setExtent(element.measureExtent(doc, charStyle, paraStyle, shapeStyle)
                                        + (border != null ? border.getLeftSize() + border.getRightSize() : 0.0F));
                                continue;
                            }
                            if (checkSpacing && spaced) {
                                continue;
                            }
                            long scan;
                            if (layoutState.flags != 0) {
                                scan = element.getEndOffset(doc);
                            } else {
                                element.setLength((int) (breakRunEnd - lineStartPos));
                                element.setExtent(element.measureExtent(doc, charStyle, paraStyle, shapeStyle)
                                        + (border != null ? border.getLeftSize() + border.getRightSize() : 0.0F));
                                scan = breakRunEnd;
                            }
                            while (scan < breakAt) {
                                boolean stopAtMarksHere = FlagUtil.isBitSet(flags, 5);
                                char ch = doc.charAt(scan);
                                if (stopAtMarksHere && (ch == '\f' || ch == '\u000e' || ch == '\u000f')) {
                                    break;
                                }
                                run = doc.styleRunAt(scan);
                                long scanEnd = doc.runEndAt(scan);
                                if (effectKind != 14 && effectKind != 16 && effectKind != 27) {
                                    PageLayout3.getInstance().processRange(doc, charStyle, paraStyle, shapeStyle,
                                            initialRun, run, lineNode, scan, scanEnd, flags, layoutMode);
                                }
                                if (attrStyleManager.isHiddenRun(run, initialRun, charStyle, false)) {
                                    scan = scanEnd;
                                    continue;
                                }
                                CellRef extra = (CellRef) DrawObjectFactory.createFromType(run, (short) 0, doc);
                                runMark = doc.runMarkAt(scan);
                                TextRun extraMark = doc.runAt(scan);
                                byte extraFlag;
                                if (extraMark != null) {
                                    extraFlag = extraMark.getFlagByte(doc);
                                } else {
                                    extraFlag = 0;
                                }
                                layoutPiece(doc, charStyle, paraStyle, shapeStyle, initialRun, lineNode, extra, wrapY,
                                        element.getX() + element.getWidth(), element.getY(), 10000.0F, extraFlag, 0, scan,
                                        scanEnd < breakAt ? scanEnd : breakAt, lineStartPos, flags, true, runMark, 0);
                                used += element.getHeight();
                                element = extra;
                                scan = element.getEndOffset(doc);
                            }
                            if (!attrStyleManager.isHiddenRun(run, initialRun, charStyle, false)
                                    && (scan >= maxPos || !LayoutUtils.isWhitespace(doc.charAt(scan)))) {
                                if (doc.charAt(breakAt) == '\f') {
                                    status = 0;
                                    pos = breakAt;
                                    continue;
                                }
                                if (doc.charAt(breakAt - 1L) == '\u000f') {
                                    status = 4;
                                    breakPos = breakAt + 1L;
                                }
                            } else {
                                status = 0;
                                pos = scan;
                            }
                        }
                    }
                }
            }
            FontLayoutUtil.releaseLayoutState(layoutState);
            long endPos;
            if (breakPos != -1L && status != 2) {
                lineNode.setEndIndex((int) (breakPos - lineStartPos));
                endPos = breakPos;
            } else {
                lineNode.setEndIndex((int) (pos - lineStartPos));
                endPos = pos;
            }
            if (nothingLaid) {
                lineNode.setScale(1.0F);
                lineNode.setExtent(0.0F);
                shapeStyle.lineStyle = savedLineStyle;
                lineNode.setBreakStatus(status);
                return status;
            }
            if (breakPos != -1L && status == 2) {
                DecodedText lineText = doc.getDecodedRange(nodeStart,
                        Math.min(Math.max(maxPos, endPos), endPos + 200L) - nodeStart);
                char[] chars = lineText.getChars();
                boolean hasFieldMark = false;
                CellFormat format = doc.getCellFormat();
                for (int i = 0; i < chars.length; i++) {
                    if (chars[i] == '\u0014' && format.getFieldDepth(doc.styleRunAt(lineText.startIndex + i)) > 0) {
                        hasFieldMark = true;
                        break;
                    }
                }
                if (hasFieldMark) {
                    lineText = lineText.copy();
                    RenderNode node = lineNode.getFirstChild();
                    long nodeEnd = nodeStart;
                    for (; node != null; node = node.getNext()) {
                        if (node.getKind() == 68) {
                            lineText.setCharAt((int) (nodeEnd - nodeStart) + lineText.baseIndex, ',');
                        }
                        nodeEnd = node.getEndOffset(doc);
                    }
                }
                if (skippedHidden) {
                    // mask skipped text between laid-out nodes so the break search passes over it
                    lineText = lineText.copy();
                    RenderNode node = lineNode.getFirstChild();
                    long nodeEnd = nodeStart;
                    for (; node != null; node = node.getNext()) {
                        long nodeBegin = node.getStartOffset(doc);
                        if (nodeBegin > nodeEnd) {
                            int index = (int) (nodeEnd - nodeStart) + lineText.baseIndex;
                            for (; nodeEnd < nodeBegin; nodeEnd += 1L) {
                                if (lineText.charAt(index) == '\b') {
                                    lineText.setCharAt(index, '\u2018');
                                } else {
                                    lineText.setCharAt(index, ',');
                                }
                                index++;
                            }
                        }
                        nodeEnd = node.getEndOffset(doc);
                    }
                    if (nodeEnd < breakPos) {
                        int index = (int) (nodeEnd - nodeStart) + lineText.baseIndex;
                        for (; nodeEnd < breakPos; nodeEnd += 1L) {
                            lineText.setCharAt(index, ',');
                            index++;
                        }
                    }
                }
                boolean punctBreak = false;
                if (paraStyle.gridType >= 3 && startKey != 1152921504606846976L && startKey != 2305843009213693952L) {
                    int type = Character.getType(doc.charAt(breakPos));
                    if (type >= 20 && type <= 24 || type >= 29 && type <= 30) {
                        punctBreak = true;
                    }
                }
                if (punctBreak && element != null) {
                    shapeStyle.allowShrink = false;
                    shapeStyle.hangPunctuation = true;
                    filled = true;
                }
                long breakAt = nodeStart;
                boolean spacedBefore = attrStyleManager.resolveShortValue(doc.styleRunAt(breakPos - 1L), initialRun) != 0;
                if (checkSpacing && spacedBefore) {
                    long[] bounds = LayoutUtils.findWordBounds(doc, breakPos, true);
                    if (bounds != null) {
                        if (lineNode.getFirstChild() != null && lineNode.getFirstChild().getStartOffset(doc) >= bounds[0]) {
                            breakAt = breakPos;
                        } else {
                            breakAt = bounds[0];
                        }
                    }
                } else {
                    int code = FontUtils.computeBreakCode(doc, lineText, filled, (int) (breakPos - nodeStart),
                            FlagUtil.isBitSet(flags, 12) && !FlagUtil.isBitSet(flags, 30), markFlag,
                            shapeStyle.shapeType, FlagUtil.isBitSet(flags, 5), shapeStyle, charStyle);
                    breakAt += (long) (code & 0xfffffff);
                    if ((code & 0x80000000) != 0) {
                        status = 1;
                    }
                    AppContext context = ((WpDocument) doc).getAppContext();
                    StyleHolder holder = (StyleHolder) element.getStyleSource();
                    boolean fixedFont = holder.getTextFont() != null && holder.getTextFont().isFixedPitch()
                            || charStyle.scriptMode != 0;
                    boolean asianLayout = ViewOptions.isAsianLayout(context) && !fixedFont;
                    if (element.getKind() == 68 && status == 2 && asianLayout) {
                        breakAt = pos - 1L;
                    }
                    if (checkSpacing && LayoutUtils.wordCountAt(doc, breakAt) > 0) {
                        long[] bounds = LayoutUtils.findWordBounds(doc, breakAt, true);
                        if (bounds != null) {
                            if (bounds[0] == nodeStart) {
                                breakAt = breakPos;
                            } else {
                                breakAt = bounds[0];
                            }
                        }
                    }
                }
                if (breakAt == nodeStart) {
                    lineNode.removeFrom(lineNode.getFirstChild(), true);
                    lineNode.setBreakStatus(status);
                    return status;
                }
                long lastEnd;
                if (element != null && element.getKind() == 15 && (lastEnd = element.getEndOffset(doc)) < breakAt) {
                    TextRun tailMark = doc.runAt(lastEnd);
                    byte tailFlag;
                    if (tailMark != null) {
                        tailFlag = tailMark.getFlagByte(doc);
                    } else {
                        tailFlag = 0;
                    }
                    layoutPiece(doc, charStyle, paraStyle, shapeStyle, initialRun, lineNode,
                            (CellRef) DrawObjectFactory.createFromType(doc.styleRunAt(lastEnd), (short) 0, doc), tailY,
                            element.getY(), element.getX(), 10000.0F, tailFlag, 0, lastEnd, breakAt, lineStartPos, flags,
                            true, lastEnd, 0);
                }
                boolean compressed = false;
                if (charStyle.compressPunctuation && status != 4 && status != 3 && markFlag == 1
                        && shapeStyle.shapeType == 1) {
                    int[] range = FontUtils.findCompressRange(lineText.getChars(), (int) (breakAt - nodeStart),
                            (int) (breakPos - nodeStart));
                    if (range != null) {
                        breakAt = range[0] + nodeStart;
                        compressed = range[1] == 1;
                    }
                }
                RenderNode breakNode = findBreakNode(doc, charStyle, paraStyle, shapeStyle, lineNode, startX, breakAt, true);
                if (status == 3) {
                    RenderNode last = lineNode.getLastChild();
                    if (last != null && last.getKind() == 0) {
                        if (((CellRef) last).getBreakType() == 1) {
                            ((TextRun7) last).setForcedBreak(true);
                        }
                        ((CellRef) last).setBreakType((byte) 2);
                    }
                }
                if (compressed && breakNode != null) {
                    NumberBox numberBox = new NumberBox();
                    numberBox.measure(doc, paraStyle, shapeStyle, initialRun, breakNode.getSource());
                    float total = 0.0F;
                    for (RenderNode child = lineNode.getFirstChild(); child != null; child = child.getNext()) {
                        total += child.getWidth();
                    }
                    if (lineWidth - total - numberBox.getWidth() <= 0.0F) {
                        findBreakNode(doc, charStyle, paraStyle, shapeStyle, lineNode, startX,
                                FontUtils.findCompressRange(lineText.getChars(), (int) (breakAt - nodeStart),
                                        (int) (breakPos - nodeStart))[0], true);
                    }
                    numberBox.setPosition(lineNode.getX(), lineNode.getY());
                    lineNode.setNumbering(numberBox);
                    lineNode.setPosition(numberBox.getWidth() + numberBox.getGap(), lineNode.getY());
                }
                DecodedText.recycle(lineText);
            }
            if (pendingElement != null) {
                alignVertical(pendingElement, null, false, 0.0F, charStyle, availW - pendingElement.getY());
            }
            if (status != 8 && (paraStyle.gridType < 3 || startKey == 1152921504606846976L
                    || startKey == 2305843009213693952L)) {
                lineNode.finishLine(lineNode.getEndOffset(doc), lineStartPos, availW, charStyle, paraStyle, shapeStyle,
                        charStyle.effects, markFlag, flags, startKey);
            }
            if (layoutMode != 2) {
                relayoutLines(lineNode, doc, charStyle, paraStyle, shapeStyle);
            }
            Container2 container = lineNode.getContainer();
            boolean inContainer18 = container != null && container.getKind() == 18;
            lineNode.computeMetrics(charStyle, paraStyle, shapeStyle, attrOps, availW, (short) 0,
                    !FlagUtil.isBitSet(flags, 9) || layoutMode == 1 || layoutMode == 2
                            || inContainer18 && (status == 6 || lineNode.getParentNode().getKind() == 40),
                    doc);
            if (lastEmptyElement != null) {
                int fitMode = attrStyleManager.getFitMode(initialRun);
                if (fitMode == 1 || fitMode == 2) {
                    fitTextInFrame(doc, lineNode, lastEmptyElement, true, (byte) 2);
                }
            }
            if (charStyle.flowMode != 1 && charStyle.flowMode != 2) {
                joinSimilarRuns(lineNode, doc, shapeStyle, lineStartPos);
            } else {
                layoutRuns(lineNode, doc, charStyle, paraStyle, shapeStyle, attrOps, false);
            }
            if (paraStyle.pendingAnchors != null && paraStyle.pendingAnchors.size() > 0) {
                for (int i = paraStyle.pendingAnchors.size() - 1; i >= 0; i--) {
                    FloatAnchor anchor = (FloatAnchor) paraStyle.pendingAnchors.get(i);
                    if (TextEditUtil.runKey(anchor.getStartOffset(doc)) != TextEditUtil.runKey(lineNode.getEndOffset(doc))
                            || anchor.getLine() != lineNode || anchor.getStartOffset(doc) < lineNode.getEndOffset(doc)) {
                        break;
                    }
                    paraStyle.pendingAnchors.remove(anchor);
                }
            }
            if (doc.isTrackChanges()) {
                lineNode.setTracked(RevisionTips.hasRevisionsIn(nodeStart, lineNode.getEndOffset(doc), doc,
                        lineNode.getPrevious() == null));
            }
            shapeStyle.lineStyle = savedLineStyle;
            lineNode.setBreakStatus(status);
            return status;
        }
        return VerticalLineLayout.layoutLine(doc, lineNode, attrStyleManager, initialRun, charStyle, paraStyle,
                shapeStyle, attrOps, cellList, sideList, startX, wrapY, tailY, lineWidth, availW, lineStartPos, maxPos,
                limitPos, layoutFlag, layoutMode);
    }
}
