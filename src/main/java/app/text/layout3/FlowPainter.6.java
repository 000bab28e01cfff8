package app.text.layout3;

import app.text.run.CharStyle;
import app.text.run.DrawingDefaults;
import app.base.format.FillerNode;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.base.format.ShapeStyle;
import app.base.obj.field.FieldElement;
import app.base.shape.ShapeObject;
import app.style2.AttrStyleManager;
import app.base.text.TextChunk;
import app.base.text.TextSegment;
import app.common.layout.LayoutChecks;
import app.core.doc.model.AttributeSet;
import app.doc.model.DocumentModel;
import app.core.doc.model.TextRun;
import app.text.layout3.LayoutElement;
import app.core.doc.view.LayoutRun;
import app.draw.border.BorderSpec;
import app.text.doc.LineMarkUtil;
import app.text.doc.TextAttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.lang.LanguageOptions;
import app.text.lang.LanguageUtil;
import app.text.model.HiddenTextUtil;
import app.text.model.breaks.BreakPointUtil;
import app.text.model.breaks.BreakPoints;
import app.text.model.field.FieldHandler;
import app.text.model.format.NumberFormatUtil;
import app.text.model.revision.RevisionHandler;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextLayoutState;
import emo.system.MainControl;
import java.util.List;

public class FlowPainter {

    public static int layoutLine(DocumentModel model, LayoutNode line, TextAttrStyleManager attrStyles, TextRun paragraph,
            CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps attrOps, List inlineObjects,
            List floatingObjects, float leftIndent, float runIndent, float extraIndent, float availableWidth,
            float trailingIndent, long paraStart, long paragraphEnd, long limit, int flags, int mode) {
        if (charStyle.direction != 1 && charStyle.direction != 2) {
            AttrStyleManager styleManager = model.getAttributeManager();
            paraStyle.availableWidth = availableWidth;
            line.setLineMode(charStyle.lineMode);
            line.setMarked(false);
            byte savedAlignMode = shapeStyle.alignMode;
            int gridMode = shapeStyle.gridSize > 0.0F ? 1 : 0;
            int firstLineGrid = 0;
            int gridBrokeAtStart = 0;
            if (gridMode != 0) {
                shapeStyle.alignMode = line.getKind() == 0 ? (byte) 0 : (byte) 1;
                firstLineGrid = FlagUtil.isSet(flags, 28) && line.getPrevious() == null
                        && line.getStart(model) == paragraph.getStartOffset(model) ? 1 : 0;
            }
            long lineStart = line.getStart(model);
            long storyType = TextEditUtil.getStoryType(lineStart);
            long pos = lineStart;
            if (line.getParent().getParent() != null && line.getParent().getParent().getType() == 29) {
                if (shapeStyle.columnKinds != null && shapeStyle.columnKinds.length == 1
                        && shapeStyle.columnKinds[0] == 3) {
                    TextChunk chunk = model.getTextChunk(lineStart, paragraphEnd - lineStart, charStyle,
                            TextChunk.obtain());
                    TextRun chunkDirectionRun = model.getDirectionRun(lineStart);
                    if (chunkDirectionRun != null) {
                        long chunkDirectionEnd = chunkDirectionRun.getEndOffset(model);
                        byte chunkLevel = chunkDirectionRun.getLevel(model);
                        if (chunkDirectionEnd < paragraphEnd || chunkLevel != 0) {
                            chunk.markPartial();
                        }
                    }
                    float leading = LineBreakUtil.measureLeading(model, charStyle, paraStyle, shapeStyle, chunk, line,
                            lineStart > 0L ? -1 : 0, 1, availableWidth, false, flags);
                    if (shapeStyle.offsets[0] - leading > 0.0F) {
                        float frameInset = 0.0F;
                        if (line.getParent().getType() == 3) {
                            frameInset = ((FrameBox) line.getParent()).getLeftInset();
                        }
                        line.setLeftInset(line.getLeftInset() + shapeStyle.offsets[0] - leading);
                        line.setLocation(line.getX() + shapeStyle.offsets[0] - leading - frameInset, line.getY());
                    }
                    TextChunk.recycle(chunk);
                } else if (shapeStyle.columnKinds != null && shapeStyle.columnKinds.length == 1
                        && shapeStyle.columnKinds[0] == 0 && shapeStyle.offsets[0] > 0.0F
                        && line.getParent().getType() == 3) {
                    FrameBox frame = (FrameBox) line.getParent();
                    line.setLocation(line.getX() - frame.getColumnInset(0), line.getY());
                }
            }
            float usedWidth = 0.0F;
            long breakPos = -1L;
            long balancedBreak = -1L;
            boolean optimized = attrStyles.isLayoutOptimized((AttributeSet) model);
            boolean balanced = attrStyles.isBalancedLayout((AttributeSet) model);
            boolean wordBreak = attrStyles.isWordBreakLayout((AttributeSet) model);
            boolean widthExceeded = false;
            LayoutRun run = null;
            TextRun directionRun = model.getDirectionRun(pos);
            long directionEnd;
            byte directionLevel;
            if (directionRun != null) {
                directionEnd = directionRun.getEndOffset(model);
                directionLevel = directionRun.getLevel(model);
            } else {
                directionEnd = Long.MAX_VALUE;
                directionLevel = 0;
            }
            int state = 0;
            AttributeSet paraAttrs = paragraph.getAttributes();
            int onlySkipped = 1;
            int skippedAny = 0;
            int hasCombined = 0;
            long posStoryType = TextEditUtil.getStoryType(pos);
            boolean isNoteStory = posStoryType == 1152921504606846976L || posStoryType == 2305843009213693952L
                    || paraStyle.includeNotes && posStoryType == 5764607523034234880L;
            int firstSegment = 1;
            boolean measureFlag = !FlagUtil.isSet(flags, 13);
            boolean visibilityFlag = !FlagUtil.isSet(flags, 14);
            int workFlags = FlagUtil.setFlag(flags, 4, true);
            long selectionStart = paraStyle.selectionStart;
            long selectionEnd = paraStyle.selectionEnd;
            long storySelectionStart = posStoryType == TextEditUtil.getStoryType(selectionStart) ? selectionStart : 0L;
            long storySelectionEnd = posStoryType == TextEditUtil.getStoryType(selectionEnd) ? selectionEnd : 0L;
            long storyLimit = posStoryType == TextEditUtil.getStoryType(paraStyle.storyLimit) ? paraStyle.storyLimit
                    : 0L;
            long runStart = model.getRunStart(pos);
            TextRun blockElement = null;
            int firstInRange = 1;
            LayoutRun pendingRun = null;
            LayoutRun lastSingleRun = null;
            int fixedWidthMode = 0;
            int splitChars = 0;
            int splitPending = 0;
            boolean gridFlag = false;
            byte groupIndex = 0;
            int gridEnd = 0;
            int gridContinue = 1;
            int widthResetDone = 0;
            shapeStyle.lineWidthReset = false;
            int layoutKind = charStyle.options.layoutKind;
            int ruleBreaking = charStyle.options.useBreakRules && layoutKind != 23
                    && (paraStyle.verticalMode != 1 && paraStyle.verticalMode != 2 || isNoteStory) || layoutKind == 21
                    || model.getDocType() == 11 && layoutKind == 18 ? 1 : 0;
            if (storyLimit > 0L) {
                limit = Math.min(limit, storyLimit);
            }
            BreakPoints breakPoints = BreakPointUtil.find(line, model);
            long[] breakOffsets = breakPoints != null ? breakPoints.getOffsets() : null;
            int stop = 0;
            TextRun previousRun = null;
            TextLayoutState layoutState = FontLayoutUtil.obtain();
            boolean hasSource = shapeStyle.textSource != null;
            TextSegment sourceText = hasSource ? shapeStyle.textSource.getText() : null;
            boolean complexSource = hasSource && shapeStyle.textSource.isComplex();
            // Lay out runs until the line is full or the range ends.
            while (pos < limit && stop == 0 && (state == 0 || gridContinue == 0)) {
                TextRun textRun = model.getRun(pos);
                long runLimit = model.getRunEnd(pos);
                short breakKind = getBreakKind(model, textRun);
                layoutState = FontLayoutUtil.prepare(sourceText, pos, runLimit,
                        charStyle.layoutMode == 2 ? Math.min(limit, paragraphEnd) : limit, textRun, previousRun, line,
                        lineStart, paraStart, paragraph, paraStart, shapeStyle, attrStyles, charStyle, visibilityFlag,
                        model, complexSource, hasSource, directionEnd, directionLevel, (short) charStyle.layoutMode,
                        breakKind, layoutState);
                previousRun = textRun;
                while (pos < layoutState.limit && (state == 0 || gridContinue == 0)) {
                    int breakLength = 0;
                    long runEnd;
                    if (pos < runLimit) {
                        runEnd = runLimit;
                    } else {
                        textRun = model.getRun(pos);
                        runEnd = model.getRunEnd(pos);
                    }
                    long breakPointEnd = BreakPointUtil.nextBreak(breakOffsets, pos, runEnd);
                    if (breakPointEnd > 0L) {
                        runEnd = breakPointEnd;
                    }
                    AttributeSet runAttrs = textRun.getAttributes();
                    if (firstLineGrid != 0 && RangeOperations.isGridBreak(attrStyles, textRun, model)) {
                        if (pos == lineStart) {
                            gridBrokeAtStart = 1;
                            stop = 1;
                            break;
                        }
                        shapeStyle.gridOverflow = true;
                        stop = 1;
                        break;
                    }
                    if (ruleBreaking != 0 && !FlagUtil.isSet(workFlags, 29)) {
                        splitChars = 0;
                        char ch = model.charAt(pos);
                        short fixedWidth = gridMode == 0 && ch != '\t' && ch != '\n'
                                ? attrStyles.getFixedWidth(textRun, paragraph) : (short) 0;
                        fixedWidthMode = fixedWidth > 0 ? 1 : 0;
                        if (fixedWidthMode != 0) {
                            int gridResult = LineBreakUtil.checkFixedWidth(model, textRun, paragraph, attrStyles,
                                    charStyle, line, Math.min(layoutState.limit, runEnd), paraStart, fixedWidth);
                            groupIndex = (gridResult >>> 4 & 1) == 1 ? (byte) (groupIndex + 1) : groupIndex;
                            splitChars = (gridResult >>> 3 & 1) == 1 ? 1 : 0;
                            gridContinue = (gridResult >>> 2 & 1) == 1 ? 1 : 0;
                            gridEnd = (gridResult >>> 1 & 1) == 1 ? 1 : 0;
                            gridFlag = (gridResult & 1) == 1;
                        }
                    }
                    if (layoutKind != 14 && layoutKind != 16 && layoutKind != 27 && layoutKind != 98) {
                        LayoutHooks.getInstance().prepareRun(model, charStyle, paraStyle, shapeStyle, paragraph,
                                textRun, line, pos, runEnd, workFlags, mode);
                    }
                    if (attrStyles.hasCombinedChars(runAttrs)) {
                        hasCombined = 1;
                    }
                    if (attrStyles.getObjectWrap(runAttrs) == 2 && firstLineGrid == 0 && mode != 1 && mode != 2
                            && paraStyle.justifyMode == 0 && charStyle.options.useBreakRules && availableWidth > 0.0F
                            && attrStyles.getFixedWidth(runAttrs, paragraph) <= 0
                            && !CharClassifier.getInstance().isSpecialChar(model.charAt(pos))
                            && !FlagUtil.isSet(workFlags, 29)) {
                        state = 6;
                        shapeStyle.alignMode = 0;
                        stop = 1;
                        break;
                    }
                    if (attrStyles.getPageRefKind(runAttrs) > 0 && attrStyles.getFieldIndex(runAttrs) == -2) {
                        state = 9;
                        shapeStyle.alignMode = 0;
                        stop = 1;
                        break;
                    }
                    // Hidden, deleted and invisible runs take no room on the line.
                    int skip = !attrStyles.isHiddenRun(runAttrs)
                            && (!attrStyles.isInvisible(runAttrs, paraAttrs, charStyle, visibilityFlag)
                                    || layoutKind == 98)
                            && !attrStyles.isDeletedRun(runAttrs)
                            && !HiddenTextUtil.isSkipped(model, pos, isNoteStory, runAttrs) ? 0 : 1;
                    if (FlagUtil.isSet(workFlags, 29) && line.getParent().getParent() != null
                            && line.getParent().getParent().getType() == 29 && skip == 0) {
                        skip = !attrStyles.isHiddenRun(runAttrs)
                                && !attrStyles.isInvisible(runAttrs, paraAttrs, charStyle, visibilityFlag) ? 0 : 1;
                    }
                    if (skip == 0) {
                        int fieldIndex = attrStyles.getFieldIndex(runAttrs);
                        if (fieldIndex >= 0) {
                            skip = visibilityFlag && !isFieldHidden(model, charStyle, line, paraStyle, pos,
                                    storySelectionEnd, storySelectionStart, fieldIndex, inlineObjects,
                                    floatingObjects, paraStyle.tabInfo, workFlags) ? 0 : 1;
                        }
                    }
                    if (skip != 0) {
                        if (runEnd != limit || !FlagUtil.isSet(workFlags, 21) || FlagUtil.isSet(workFlags, 29)) {
                            pos = runEnd;
                            skippedAny = 1;
                            runStart = breakPointEnd == -1L ? runEnd : runStart;
                            if (pos >= paragraphEnd && pos < limit) {
                                if (firstInRange != 0) {
                                    paragraph = model.getParagraph(pos);
                                    if (paragraph.getStartOffset(model) >= pos
                                            && attrStyles.getTableLevel(paragraph.getAttributes()) != Integer.MIN_VALUE) {
                                        shapeStyle.tableBreak = true;
                                        stop = 1;
                                        break;
                                    }
                                    if (attrStyles.getTableLevel(paragraph.getAttributes()) == 0) {
                                        blockElement = model.getBlockElement(pos);
                                    }
                                    firstInRange = 0;
                                }
                                if (blockElement != null) {
                                    paragraph = blockElement.getParagraphAt(model, pos);
                                } else {
                                    paragraph = model.getParagraph(pos);
                                    paraAttrs = paragraph.getAttributes();
                                }
                                if (attrStyles.getTableLevel(paragraph.getAttributes()) != Integer.MIN_VALUE
                                        || onlySkipped != 0 && attrStyles.getTableLevel(
                                                paragraph = model.getParagraph(pos)) != Integer.MIN_VALUE) {
                                    shapeStyle.tableBreak = true;
                                    stop = 1;
                                    break;
                                }
                                paragraphEnd = paragraph.getEndOffset(model);
                            }
                            if (directionEnd <= pos && pos < limit) {
                                TextRun nextDirectionRun = model.getDirectionRun(pos);
                                if (nextDirectionRun != null) {
                                    directionEnd = nextDirectionRun.getEndOffset(model);
                                    directionLevel = nextDirectionRun.getLevel(model);
                                } else {
                                    directionEnd = Long.MAX_VALUE;
                                    directionLevel = 0;
                                }
                            }
                            if (FlagUtil.isSet(workFlags, 29) && attrOps != null && attrOps instanceof CellAttrOps) {
                                onlySkipped = 0;
                            }
                            continue;
                        }
                        pos = runEnd - 1L;
                    }
                    TextSegment text = shapeStyle.textSource == null ? model.getText(pos, runEnd - pos)
                            : shapeStyle.textSource.getText(model, pos, pos - paraStart, runEnd - pos);
                    if (attrStyles.getSpecialKind(runAttrs) > 0 && attrStyles.getFieldIndex(runAttrs) == -2) {
                        state = 11;
                        shapeStyle.alignMode = 0;
                        break;
                    }
                    onlySkipped = 0;
                    long segEnd = pos;
                    int moreSegments = 1;
                    long segmentStart = pos;
                    while (moreSegments != 0 && pos < layoutState.limit) {
                        long segmentLimit = runEnd;
                        short segmentBreakKind = textRun == previousRun ? breakKind : getBreakKind(model, textRun);
                        if (directionEnd >= runEnd) {
                            moreSegments = 0;
                        } else {
                            segmentLimit = directionEnd;
                        }
                        if (storyLimit > 0L) {
                            segmentLimit = Math.min(segmentLimit, storyLimit);
                        }
                        long limitInRun = Math.min(segmentLimit, layoutState.limit);
                        while (true) {
                            segment: {
                                if (segEnd < limitInRun) {
                                    int singleChar = 0;
                                    long measuredEnd = measureRun(model, text, charStyle, paraStyle, shapeStyle,
                                            textRun, pos, limitInRun, segmentStart, segmentBreakKind, measureFlag,
                                            workFlags);
                                    segEnd = storyLimit != 0L ? Math.min(measuredEnd, storyLimit) : measuredEnd;
                                    if (optimized) {
                                        if (wordBreak) {
                                            MainControl control = ((WpDocument) model).getMainControl();
                                            if (LanguageUtil.isBreakText(String.valueOf(model.charAt(pos)), control)) {
                                                breakLength = LanguageUtil.getBreakLength(model, pos, control);
                                            }
                                        }
                                        if (balanced && balancedBreak > pos && balancedBreak < segEnd) {
                                            segEnd = balancedBreak;
                                        }
                                    }
                                    int surrogatePair = 0;
                                    char high = '\0';
                                    char low = '\0';
                                    if (segEnd + 1L < limitInRun) {
                                        high = model.charAt(segEnd);
                                        low = model.charAt(segEnd + 1L);
                                    }
                                    if (segEnd == pos && low != '\0' && Character.isHighSurrogate(high)
                                            && Character.isLowSurrogate(low)) {
                                        surrogatePair = 1;
                                    }
                                    if (splitChars != 0) {
                                        if (splitPending != 0) {
                                            gridEnd = 1;
                                            splitPending = 0;
                                        } else if (segEnd == runEnd) {
                                            if (segEnd - pos <= 1L) {
                                                gridEnd = 1;
                                                splitPending = 0;
                                            } else {
                                                segEnd -= 1L;
                                                if (layoutState.shapingFlags != 0) {
                                                    GlyphRange glyphRange = FontLayoutUtil.getGlyphRange(
                                                            (int) (pos - paraStart), (int) (segEnd - pos), line);
                                                    if (glyphRange != null) {
                                                        long rangeStart = glyphRange.getStart(model);
                                                        segEnd = Math.max(glyphRange.nextBoundary(
                                                                (int) (segEnd - rangeStart), false) + rangeStart,
                                                                pos + 1L);
                                                    }
                                                }
                                                splitPending = 1;
                                            }
                                        } else if (surrogatePair != 0 && segEnd == runEnd - 2L) {
                                            gridEnd = 1;
                                            splitPending = 0;
                                        }
                                    }
                                    if (surrogatePair == 0 && segEnd == pos && splitChars == 0 && fixedWidthMode == 0) {
                                        singleChar = 1;
                                        segEnd += 1L;
                                    }
                                    if (surrogatePair != 0) {
                                        run = (LayoutRun) RunFactory.create(textRun, (short) 33, model);
                                        ((SurrogateRun) run).setCodePoint(Character.toCodePoint(high, low));
                                    } else if (singleChar == 1) {
                                        run = (LayoutRun) RunFactory.create(textRun, (short) 1, model);
                                    } else if (TextEditUtil.isFieldRun(textRun, model)) {
                                        if (!FlagUtil.isSet(workFlags, 29) && layoutKind == 10
                                                && model.getEditMode() == 0) {
                                            FieldElement field = ((FieldHandler) model.getHandler(5)).getField(pos,
                                                    true);
                                            long codeStart = field != null ? field.getCodeStart(model) : -1L;
                                            Object[] revisions = ((RevisionHandler) model.getHandler(22)).getManager()
                                                    .getRevisions(model, codeStart, -1L, false);
                                            if (revisions != null && revisions.length != 0) {
                                                int hasDeletion = 0;
                                                int length = revisions.length;
                                                // Revisions come in records of five entries.
                                                for (int index = 0; index + 2 < length; index += 5) {
                                                    if (((Byte) revisions[index + 2]).byteValue() == 2) {
                                                        hasDeletion = 1;
                                                        break;
                                                    }
                                                }
                                                if (hasDeletion != 0) {
                                                    pos = field != null ? field.getEnd(model) : runEnd;
                                                    continue;
                                                }
                                            }
                                        }
                                        int fieldType = TextEditUtil.getFieldType(pos, model);
                                        if (isNoteStory) {
                                            if (fieldType != 55 && fieldType != 98 && fieldType != 57
                                                    && fieldType != 58) {
                                                if (fieldType == 74) {
                                                    run = (LayoutRun) RunFactory.create(textRun, (short) 18, model);
                                                } else if (fieldType == 60) {
                                                    FieldElement field = ((FieldHandler) model.getHandler(5))
                                                            .getField(pos, true);
                                                    int codeType = 0;
                                                    if (field.getCode(model) != null) {
                                                        codeType = field.getCode(model).getFieldType();
                                                    }
                                                    if (codeType == 98) {
                                                        run = (LayoutRun) RunFactory.create(textRun, (short) 11, model);
                                                        ((FieldRun) run).setFieldStyle(3);
                                                    } else if (codeType == 58) {
                                                        run = (LayoutRun) RunFactory.create(textRun, (short) 11, model);
                                                        ((FieldRun) run).setFieldStyle(4);
                                                    } else if (codeType == 57) {
                                                        run = (LayoutRun) RunFactory.create(textRun, (short) 11, model);
                                                        ((FieldRun) run).setFieldStyle(8);
                                                    } else if (codeType == 55) {
                                                        run = (LayoutRun) RunFactory.create(textRun, (short) 11, model);
                                                        ((FieldRun) run).setFieldStyle(5);
                                                    } else {
                                                        run = (LayoutRun) RunFactory.create(textRun, (short) 0, model);
                                                    }
                                                } else {
                                                    run = (LayoutRun) RunFactory.create(textRun, (short) 0, model);
                                                }
                                            } else {
                                                run = (LayoutRun) RunFactory.create(textRun, (short) 11, model);
                                                int style;
                                                switch (fieldType) {
                                                    case 55:
                                                        style = 0;
                                                        break;
                                                    case 57:
                                                        style = 8;
                                                        break;
                                                    case 58:
                                                        style = 2;
                                                        break;
                                                    case 98:
                                                        style = 1;
                                                        break;
                                                    default:
                                                        style = 0;
                                                        break;
                                                }
                                                ((FieldRun) run).setFieldStyle(style);
                                            }
                                        } else if (fieldType != 132 && fieldType != 133) {
                                            run = (LayoutRun) RunFactory.create(textRun, (short) 0, model);
                                        } else {
                                            run = (LayoutRun) RunFactory.create(textRun, (short) 32, model);
                                        }
                                    } else {
                                        run = (LayoutRun) RunFactory.create(textRun, (short) 0, model);
                                    }
                                    if (charStyle.options.layoutKind == 27 && (styleManager.getRunCategory(textRun) == 19
                                            || styleManager.getRunCategory(textRun) == 13)) {
                                        run = (LayoutRun) RunFactory.create(textRun, (short) 1, model);
                                    }
                                    if (layoutKind == 27) {
                                        int specialKind = styleManager.getSpecialKind(run.getTextRun().getAttributes());
                                        if (specialKind == 10001 || specialKind == 10002 || specialKind == 10003
                                                || specialKind == 10005 || specialKind == 10006) {
                                            pos = segEnd;
                                            continue;
                                        }
                                    }
                                    float lineWidth = availableWidth;
                                    if (singleChar == 1 && pendingRun != null) {
                                        applyPendingRun(pendingRun, run, false, 0.0F, charStyle,
                                                availableWidth - pendingRun.getX());
                                        usedWidth += pendingRun.getWidth();
                                    }
                                    if (fixedWidthMode != 0) {
                                        run.setGroupIndex(groupIndex);
                                    } else {
                                        run.setGroupIndex((byte) 0);
                                    }
                                    int runType = run.getType();
                                    if (runType == 0) {
                                        ((TextLayoutRun) run).setShapingFlags(layoutState.shapingFlags);
                                    } else if (runType == 68) {
                                        run.setEndOffset((int) (pos + 1L));
                                        segEnd = pos + 1L;
                                    } else if (runType == 69) {
                                        run.setEndOffset((int) (pos + 2L));
                                        segEnd = pos + 2L;
                                    }
                                    state = layoutRun(model, charStyle, paraStyle, shapeStyle, paragraph, line, run,
                                            leftIndent, usedWidth, 0.0F, lineWidth - usedWidth, directionLevel,
                                            singleChar, pos, segEnd, paraStart, workFlags, true, runStart, 0);
                                    if (balancedBreak > 0L) {
                                        state = 2;
                                    }
                                    if (run.getType() == 23) {
                                        ((FieldRun) run).refreshField();
                                    }
                                    if (state == 0 && storyLimit != 0L && run.getEnd(model) >= storyLimit) {
                                        state = 8;
                                    }
                                    if (state == 3 && charStyle.options.layoutKind == 27) {
                                        state = 0;
                                    }
                                    if (gridEnd != 0 && fixedWidthMode != 0) {
                                        LineBreakUtil.applyFixedWidth(model, charStyle, paraStyle, shapeStyle, line,
                                                run, gridFlag, 2);
                                    }
                                    if (usedWidth != run.getX()) {
                                        usedWidth = run.getX();
                                    }
                                    float runWidth = run.getWidth();
                                    if (singleChar == 1 && (charStyle.compatLevel < 15 || !isNoteStory)
                                            && !shapeStyle.noWidthReset
                                            && LineBreakUtil.isOverflow(availableWidth - usedWidth, runWidth, 2)
                                            && widthResetDone == 0 && paraStyle.lineCount <= 1) {
                                        shapeStyle.lineWidthReset = true;
                                        widthResetDone = 1;
                                        shapeStyle.alignMode = 0;
                                        float maxWidth = DrawingDefaults.maxLineWidth;
                                        if (shapeStyle.direction == 1) {
                                            availableWidth = maxWidth - line.getRightInset();
                                        } else {
                                            availableWidth = maxWidth - line.getLeftInset();
                                        }
                                    }
                                    if (singleChar == 1) {
                                        pendingRun = null;
                                        lastSingleRun = run;
                                        if (((TextLayoutRun) run).getJoinKind() > 0) {
                                            runWidth -= run.getWidth();
                                            pendingRun = run;
                                        }
                                    } else if (pendingRun != null && ((TextLayoutRun) pendingRun).getJoinKind() == 3
                                            && canMergeRuns(model, pendingRun, run, text, shapeStyle, charStyle,
                                                    paraStyle, pos, runEnd, segmentStart, false)) {
                                        runWidth += pendingRun.getWidth();
                                        pendingRun = null;
                                    }
                                    usedWidth += runWidth;
                                    pos = segEnd;
                                    int canContinue = 1;
                                    if (gridEnd != 0 && fixedWidthMode != 0 && state == 0) {
                                        state = availableWidth - usedWidth < 0.0F ? 2 : state;
                                        TextRun nextRun = model.getRun(runEnd);
                                        if (nextRun != null
                                                && !attrStyles.isInvisibleRun(nextRun, paraAttrs, charStyle, false)
                                                && attrStyles.getFixedWidth(nextRun, paragraph) / 20
                                                        * DlgUtility.POINT_TO_PIXEL > availableWidth - usedWidth) {
                                            state = 2;
                                            canContinue = 0;
                                        }
                                    }
                                    if (fixedWidthMode == 0 && pos == runEnd && pos < paragraphEnd && mode != 1
                                            && mode != 2 && paraStyle.alignment != 3) {
                                        TextRun nextRun = model.getRun(runEnd);
                                        int ignoreFixedWidth = attrStyles.getIntAttribute(nextRun, paraAttrs, -294) == 1
                                                ? 1 : 0;
                                        if (nextRun != null) {
                                            short fixedWidth = attrStyles.getFixedWidth(nextRun, paragraph);
                                            if (ignoreFixedWidth == 0 && fixedWidth > 0
                                                    && fixedWidth / 20 * DlgUtility.POINT_TO_PIXEL
                                                            > availableWidth - usedWidth) {
                                                state = 2;
                                                canContinue = 0;
                                            }
                                        }
                                    }
                                    if (state != 0) {
                                        breakPos = run.getEnd(model);
                                        widthExceeded = usedWidth >= availableWidth;
                                        if (state == 2 && breakLength > 0 && run.getBreakIndex() < breakLength) {
                                            usedWidth -= run.getWidth();
                                            breakPos = segEnd = run.getStart(model);
                                            line.removeFrom(run, true);
                                        }
                                        if (state == 3 && breakPos + 1L <= limit
                                                && model.charAt(breakPos - 1L) == '\u000f'
                                                && (model.charAt(breakPos) == '\n' || model.charAt(breakPos) == '\r')
                                                && storyType == 0L && !charStyle.keepPageMark) {
                                            breakPos += 1L;
                                            widthExceeded = true;
                                            if (run.getType() == 0) {
                                                ((TextLayoutRun) run).setEndOffset((int) (breakPos - paraStart), true);
                                            } else {
                                                run.setEndOffset((int) (breakPos - paraStart));
                                            }
                                        }
                                        if (state == 3 && breakPos + 1L == paraStyle.paragraphEnd
                                                && breakPos + 1L <= limit && !FlagUtil.isSet(workFlags, 5)
                                                && model.charAt(breakPos) == '\f') {
                                            breakPos += 1L;
                                            widthExceeded = true;
                                            if (run.getType() == 0) {
                                                ((TextLayoutRun) run).setEndOffset((int) (breakPos - paraStart), true);
                                            } else {
                                                run.setEndOffset((int) (breakPos - paraStart));
                                            }
                                        }
                                        if (state == 4 && breakPos == run.getStart(model)) {
                                            line.removeFrom(run, true);
                                        }
                                        if (state != 2 || fixedWidthMode == 0 || canContinue == 0) {
                                            moreSegments = 0;
                                            break segment;
                                        }
                                        state = availableWidth - usedWidth > 0.0F ? 0 : state;
                                    } else if (paraStyle.alignment == 3) {
                                        // Distributed alignment: pad each run group to whole grid cells.
                                        pos = run.getEnd(model);
                                        segEnd = pos;
                                        byte alignFlags = run.getAlignFlags();
                                        if ((alignFlags & 0x10) == 16) {
                                            byte groupAlign = (byte) (alignFlags & 0xf);
                                            float groupWidth = run.getWidth() + run.getLeftInset();
                                            if ((groupAlign & 7) == 6) {
                                                groupWidth += run.getRightInset();
                                                usedWidth += run.getRightInset();
                                            }
                                            int groupCount = 1;
                                            LayoutRun groupRun = run;
                                            while (true) {
                                                LayoutRun previous = (LayoutRun) groupRun.getPrevious();
                                                if (previous == null || previous.getAlignFlags() != groupAlign) {
                                                    float gridWidth = 0.0F;
                                                    for (float remaining = groupWidth; remaining > 0.0F;
                                                            remaining -= paraStyle.gridPitch) {
                                                        gridWidth += paraStyle.gridPitch;
                                                    }
                                                    float padding = (gridWidth - groupWidth) / 2.0F;
                                                    byte alignKind = (byte) (groupAlign & 7);
                                                    int overflowed = 0;
                                                    int index = 0;
                                                    while (index < groupCount) {
                                                        groupRun.setAlignFlags(alignKind);
                                                        if (index == 0) {
                                                            groupRun.setLeftInset(groupRun.getLeftInset() + padding);
                                                            usedWidth += padding;
                                                        }
                                                        groupRun.setX(groupRun.getX() + padding);
                                                        if (index == groupCount - 1) {
                                                            groupRun.setRightInset(groupRun.getRightInset() + padding);
                                                            usedWidth += padding;
                                                        }
                                                        if (!(groupRun.getPosition((byte) 0)
                                                                + groupRun.getExtent((byte) 0) > availableWidth)) {
                                                            groupRun = (LayoutRun) groupRun.getNext();
                                                            index++;
                                                            continue;
                                                        }
                                                        groupRun.setX(groupRun.getX() - padding);
                                                        float startX = usedWidth - groupRun.getExtent((byte) 0);
                                                        runStart = model.getRunStart(groupRun.getStart(model));
                                                        state = layoutRun(model, charStyle, paraStyle, shapeStyle,
                                                                paragraph, line, groupRun, leftIndent, groupRun.getX(),
                                                                0.0F, availableWidth - groupRun.getX(), directionLevel,
                                                                singleChar, groupRun.getStart(model),
                                                                groupRun.getEnd(model), paraStart, workFlags, false,
                                                                runStart, 0);
                                                        if (startX != groupRun.getX()) {
                                                            startX = groupRun.getX();
                                                        }
                                                        usedWidth = startX + groupRun.getExtent((byte) 0);
                                                        pos = segEnd;
                                                        breakPos = groupRun.getEnd(model);
                                                        widthExceeded = usedWidth >= availableWidth;
                                                        moreSegments = 0;
                                                        overflowed = 1;
                                                        run = groupRun;
                                                        line.removeFrom(groupRun.getNext(), true);
                                                        break;
                                                    }
                                                    if (overflowed != 0) {
                                                        break segment;
                                                    }
                                                    break;
                                                }
                                                groupRun = previous;
                                                groupCount++;
                                                groupWidth += groupRun.getWidth();
                                            }
                                        }
                                    }
                                    if (firstSegment != 0) {
                                        firstSegment = 0;
                                        workFlags = FlagUtil.setFlag(workFlags, 4, false);
                                    }
                                    continue;
                                }
                            }
                            if (moreSegments != 0) {
                                TextRun nextDirectionRun = model.getDirectionRun(pos);
                                if (nextDirectionRun != null) {
                                    directionEnd = nextDirectionRun.getEndOffset(model);
                                    directionLevel = nextDirectionRun.getLevel(model);
                                    break;
                                }
                                directionEnd = Long.MAX_VALUE;
                                directionLevel = 0;
                            }
                            break;
                        }
                    }
                    if (pos == runEnd) {
                        runStart = breakPointEnd == -1L ? runEnd : runStart;
                        if (fixedWidthMode != 0 && gridEnd != 0 && state != 0) {
                            char ch = model.charAt(runEnd);
                            if (attrStyles.isHiddenRun(model.getRun(runEnd))) {
                                ch = model.charAt(runEnd + 1L);
                            }
                            if (ch == '\u000b' || ch == '\n' || ch == '\r') {
                                state = 0;
                            }
                        }
                    }
                    if (breakPos != -1L && state == 2) {
                        TextSegment breakText = shapeStyle.textSource == null
                                ? model.getText(lineStart,
                                        Math.min(Math.max(paragraphEnd, segEnd), segEnd + 200L) - lineStart)
                                : shapeStyle.textSource.getText(model, lineStart, lineStart - paraStart,
                                        Math.min(Math.max(paragraphEnd, segEnd), segEnd + 200L) - lineStart);
                        long textStart = lineStart;
                        boolean pageBreakFlag = FlagUtil.isSet(workFlags, 5);
                        long breakEnd = textStart + (FontUtils.findBreak(model, breakText, widthExceeded,
                                (int) (breakPos - lineStart),
                                FlagUtil.isSet(workFlags, 12) && !FlagUtil.isSet(workFlags, 30), directionLevel,
                                shapeStyle.direction, pageBreakFlag, shapeStyle, charStyle) & 0xfffffff);
                        if (breakEnd > breakPos && run != null) {
                            BorderSpec border = (BorderSpec) run.getBorder();
                            long runLimitAtBreak = model.getRunEnd(breakPos);
                            fixedWidthMode = gridMode == 0
                                    && attrStyles.getFixedWidth(model.getRun(breakPos - 1L), paragraph) != 0 ? 1 : 0;
                            if (breakEnd < runLimitAtBreak && layoutState.shapingFlags == 0) {
                                run.setEndOffset((int) (breakEnd - paraStart));
                                run.setWidth(run.computeWidth(model, charStyle, paraStyle, shapeStyle)
                                        + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0F));
                            } else if (ruleBreaking == 0 || fixedWidthMode == 0) {
                                // Lay out the text up to the break point that did not fit into this run.
                                long cursor;
                                if (layoutState.shapingFlags != 0) {
                                    cursor = run.getEnd(model);
                                } else {
                                    run.setEndOffset((int) (runLimitAtBreak - paraStart));
                                    run.setWidth(run.computeWidth(model, charStyle, paraStyle, shapeStyle)
                                            + (border != null ? border.getLeftWidth() + border.getRightWidth() : 0.0F));
                                    cursor = runLimitAtBreak;
                                }
                                while (cursor < breakEnd) {
                                    boolean pageBreak = FlagUtil.isSet(workFlags, 5);
                                    char ch = model.charAt(cursor);
                                    if (pageBreak && (ch == '\f' || ch == '\u000e' || ch == '\u000f')) {
                                        break;
                                    }
                                    textRun = model.getRun(cursor);
                                    long cursorRunEnd = model.getRunEnd(cursor);
                                    if (layoutKind != 14 && layoutKind != 16 && layoutKind != 27) {
                                        LayoutHooks.getInstance().prepareRun(model, charStyle, paraStyle, shapeStyle,
                                                paragraph, textRun, line, cursor, cursorRunEnd, workFlags, mode);
                                    }
                                    if (styleManager.isInvisible(textRun, paragraph, charStyle, false)) {
                                        cursor = cursorRunEnd;
                                        continue;
                                    }
                                    LayoutRun extraRun = (LayoutRun) RunFactory.create(textRun, (short) 0, model);
                                    runStart = model.getRunStart(cursor);
                                    TextRun cursorDirectionRun = model.getDirectionRun(cursor);
                                    byte cursorLevel;
                                    if (cursorDirectionRun != null) {
                                        cursorLevel = cursorDirectionRun.getLevel(model);
                                    } else {
                                        cursorLevel = 0;
                                    }
                                    layoutRun(model, charStyle, paraStyle, shapeStyle, paragraph, line, extraRun,
                                            runIndent, run.getX() + run.getWidth(), run.getY(), 10000.0F, cursorLevel,
                                            0, cursor, cursorRunEnd < breakEnd ? cursorRunEnd : breakEnd, paraStart,
                                            workFlags, true, runStart, 0);
                                    usedWidth += run.getWidth();
                                    run = extraRun;
                                    cursor = run.getEnd(model);
                                }
                                if (attrStyles.isInvisible(textRun, paragraph, charStyle, false)
                                        || cursor < paragraphEnd && LineBreakUtil.isBreakChar(model.charAt(cursor))) {
                                    state = 0;
                                    pos = cursor;
                                    continue;
                                }
                                if (model.charAt(breakEnd) == '\f') {
                                    state = 0;
                                    pos = breakEnd;
                                    continue;
                                }
                                if (model.charAt(breakEnd - 1L) == '\u000f') {
                                    state = 4;
                                    breakPos = breakEnd + 1L;
                                }
                            }
                        }
                        int balance = 0;
                        if (optimized && balanced
                                && (!LayoutChecks.isSpecialParagraph(model, paraStart)
                                        || availableWidth * 3.0F > paraStyle.totalWidth)
                                && LineBreakUtil.getBalanceKind(model, paraStart, paragraphEnd - paraStart) > 5) {
                            balance = 1;
                        }
                        if (balance != 0) {
                            pos = breakPos;
                            int balanceKind = LineBreakUtil.getBalanceKind(model, breakPos, paragraphEnd - breakPos);
                            if (balanceKind == 2) {
                                balancedBreak = breakPos;
                                continue;
                            }
                            if (balanceKind > 0 && run != null) {
                                LayoutElement node = run;
                                int initialKind = balanceKind;
                                LayoutElement previousNode;
                                for (; balanceKind < 2 && node != null; balanceKind = LineBreakUtil.getBalanceKind(
                                        model, pos, paragraphEnd - pos), node = previousNode) {
                                    pos = node.getStart(model);
                                    usedWidth -= node.getWidth();
                                    previousNode = node.getPrevious();
                                    line.removeFrom(node, false);
                                }
                                line.setEndOffset((int) pos);
                                if (node == null) {
                                    balancedBreak = breakPos;
                                    int kind = initialKind;
                                    long lineStartPos = line.getStart(model);
                                    for (; kind < 2 && balancedBreak > lineStartPos; balancedBreak -= 1L,
                                            kind = LineBreakUtil.getBalanceKind(model, balancedBreak,
                                                    paragraphEnd - balancedBreak)) {}
                                    runStart = model.getRunStart(pos);
                                    state = 0;
                                    balanced = false;
                                    continue;
                                }
                                breakPos = pos;
                            }
                        }
                    }
                }
            }
            FontLayoutUtil.recycle(layoutState);
            long lineEnd;
            if (breakPos != -1L && state != 2) {
                line.setEndOffset((int) (breakPos - paraStart));
                lineEnd = breakPos;
            } else {
                line.setEndOffset((int) (pos - paraStart));
                lineEnd = pos;
            }
            // Nothing visible was laid out on this line.
            if (onlySkipped != 0) {
                line.setRatio(1.0F);
                line.setWidth(0.0F);
                shapeStyle.alignMode = savedAlignMode;
                shapeStyle.gridOverflow = false;
                line.setBreakState(state);
                return state;
            }
            if (breakPos != -1L && state == 2) {
                TextSegment lineText = shapeStyle.textSource == null
                        ? model.getText(lineStart, Math.min(Math.max(paragraphEnd, lineEnd), lineEnd + 200L) - lineStart)
                        : shapeStyle.textSource.getText(model, lineStart, lineStart - paraStart,
                                Math.min(Math.max(paragraphEnd, lineEnd), lineEnd + 200L) - lineStart);
                if (NumberFormatUtil.getFormatter(model) != null) {
                    int copied = 0;
                    line.getFirstChild();
                    LayoutElement node = line.getFirstChild();
                    for (; node != null; node = node.getNext()) {
                        if (node.getType() == 68) {
                            int index = (int) (node.getEnd(model) - lineStart) + lineText.offset;
                            if (copied == 0) {
                                lineText = lineText.copy();
                                copied = 1;
                            }
                            lineText.setCharAt(index, ',');
                        }
                    }
                }
                int fixedAtBreak = gridMode == 0
                        && attrStyles.getFixedWidth(model.getRun(breakPos - 1L), paragraph) != 0 ? 1 : 0;
                if (skippedAny != 0) {
                    // Mask skipped text so it does not influence the break search.
                    lineText = lineText.copy();
                    LayoutElement node = line.getFirstChild();
                    long cursor = lineStart;
                    for (; node != null; node = node.getNext()) {
                        long nodeStart = node.getStart(model);
                        if (nodeStart > cursor) {
                            int index = (int) (cursor - lineStart) + lineText.offset;
                            for (; cursor < nodeStart; cursor += 1L) {
                                if (lineText.charAt(index) == '\b') {
                                    lineText.setCharAt(index, '\u2018');
                                } else {
                                    lineText.setCharAt(index, ',');
                                }
                                index++;
                            }
                        }
                        cursor = node.getEnd(model);
                    }
                    if (cursor < breakPos) {
                        int index = (int) (cursor - lineStart) + lineText.offset;
                        for (; cursor < breakPos; cursor += 1L) {
                            lineText.setCharAt(index, ',');
                            index++;
                        }
                    }
                }
                if (hasCombined != 0) {
                    lineText = lineText.copy();
                    LayoutElement node = line.getFirstChild();
                    for (; node != null; node = node.getNext()) {
                        long nodeStart = node.getSourceStart(model);
                        long nodeEnd = node.getSourceEnd(model);
                        if (attrStyles.isCombinedChars(node.getTextRun().getStyle(model))) {
                            int index = (int) (nodeStart - lineStart) + lineText.offset;
                            if (index > 0) {
                                for (; nodeStart < nodeEnd; nodeStart += 1L) {
                                    index++;
                                }
                            }
                        }
                    }
                }
                int punctuationBreak = 0;
                if (paraStyle.alignment >= 3 && storyType != 1152921504606846976L
                        && storyType != 2305843009213693952L) {
                    char ch = model.charAt(breakPos);
                    if (ch != '\\') {
                        int type = Character.getType(ch);
                        if (type >= 20 && type <= 24 || type >= 29 && type <= 30) {
                            punctuationBreak = 1;
                        }
                    }
                }
                if (punctuationBreak != 0 && run != null) {
                    shapeStyle.allowHyphen = false;
                    shapeStyle.forcedBreak = true;
                    widthExceeded = true;
                }
                long breakAt = lineStart;
                if (ruleBreaking != 0 && fixedAtBreak != 0) {
                    long[] wordRange = LineBreakUtil.getWordRange(model, breakPos, true);
                    if (wordRange != null) {
                        if (line.getFirstChild() != null && line.getFirstChild().getStart(model) >= wordRange[0]) {
                            breakAt = breakPos;
                        } else {
                            breakAt = wordRange[0];
                        }
                    }
                } else {
                    boolean pageBreakFlag = FlagUtil.isSet(workFlags, 5);
                    if (paraStyle.justifyMode == 2 && line.getPrevious() == null && lineText.length() > 8
                            && line.getSourceStart(model) == storyType) {
                        for (int i = 0; i < 8; i++) {
                            lineText.setCharAt(i, 'a');
                        }
                        pageBreakFlag = false;
                    }
                    int breakResult = FontUtils.findBreak(model, lineText, widthExceeded, (int) (breakPos - lineStart),
                            FlagUtil.isSet(workFlags, 12) && !FlagUtil.isSet(workFlags, 30), directionLevel,
                            shapeStyle.direction, pageBreakFlag, shapeStyle, charStyle);
                    breakAt += (long) (breakResult & 0xfffffff);
                    if ((breakResult & 0x80000000) != 0) {
                        state = 1;
                    }
                    LayoutElement lastNode = line.getLastChild();
                    if (line.getParent().getType() == 2 && lastNode != null && lastNode.getType() == 69
                            && breakAt == lineStart) {
                        breakAt = run.getEnd(model);
                    }
                    MainControl control = ((WpDocument) model).getMainControl();
                    ShapeObject owner = (ShapeObject) run.getOwner();
                    int vertical = owner != null && owner.getFrame() != null && owner.getFrame().isVertical()
                            || charStyle.rotation != 0 ? 1 : 0;
                    int strictBreak = LanguageOptions.isStrictBreak(control) && vertical == 0 ? 1 : 0;
                    if (run.getType() == 68 && state == 2 && strictBreak != 0) {
                        breakAt = pos - 1L;
                    }
                    if (ruleBreaking != 0 && LineBreakUtil.getWordKind(model, breakAt) > 0) {
                        long[] wordRange = LineBreakUtil.getWordRange(model, breakAt, true);
                        if (wordRange != null) {
                            if (wordRange[0] == lineStart) {
                                breakAt = breakPos;
                            } else {
                                breakAt = wordRange[0];
                            }
                        }
                    }
                }
                if (breakAt == lineStart) {
                    line.removeFrom(line.getFirstChild(), true);
                    shapeStyle.alignMode = savedAlignMode;
                    shapeStyle.gridOverflow = false;
                    line.setBreakState(state);
                    return state;
                }
                long runEndPos;
                if (run != null && run.getType() == 15 && (runEndPos = run.getEnd(model)) < breakAt) {
                    TextRun endDirectionRun = model.getDirectionRun(runEndPos);
                    byte endLevel;
                    if (endDirectionRun != null) {
                        endLevel = endDirectionRun.getLevel(model);
                    } else {
                        endLevel = 0;
                    }
                    layoutRun(model, charStyle, paraStyle, shapeStyle, paragraph, line,
                            (LayoutRun) RunFactory.create(model.getRun(runEndPos), (short) 0, model), runIndent,
                            run.getX() + run.getWidth(), run.getY(), 10000.0F, endLevel, 0, runEndPos, breakAt,
                            paraStart, workFlags, true, runEndPos, 0);
                }
                int joinBreak = 0;
                if (charStyle.joinBreak && state != 4 && state != 3 && directionLevel == 1
                        && shapeStyle.direction == 1) {
                    int[] adjusted = FontUtils.findJoinBreak(lineText.getChars(), (int) (breakAt - lineStart),
                            (int) (breakPos - lineStart));
                    if (adjusted != null) {
                        breakAt = adjusted[0] + lineStart;
                        joinBreak = adjusted[1] == 1 ? 1 : 0;
                    }
                }
                LayoutElement breakNode = findBreakNode(model, charStyle, paraStyle, shapeStyle, line, leftIndent,
                        breakAt, true);
                if (state == 3) {
                    LayoutElement lastNode = line.getLastChild();
                    if (lastNode != null && lastNode.getType() == 0) {
                        if (((LayoutRun) lastNode).getBreakMode() == 1) {
                            ((TextLayoutRun) lastNode).setForcedBreak(true);
                        }
                        ((LayoutRun) lastNode).setBreakMode((byte) 2);
                    }
                }
                if (joinBreak != 0 && breakNode != null) {
                    FillerNode filler = new FillerNode();
                    filler.init(model, paraStyle, shapeStyle, paragraph, breakNode.getTextRun());
                    float totalWidth = 0.0F;
                    for (LayoutElement node = line.getFirstChild(); node != null; node = node.getNext()) {
                        totalWidth += node.getWidth();
                    }
                    if (availableWidth - totalWidth - filler.getWidth() <= 0.0F) {
                        findBreakNode(model, charStyle, paraStyle, shapeStyle, line, leftIndent,
                                FontUtils.findJoinBreak(lineText.getChars(), (int) (breakAt - lineStart),
                                        (int) (breakPos - lineStart))[0] + lineStart,
                                true);
                    }
                    filler.setLocation(line.getX(), line.getY());
                    line.appendChild(filler);
                    line.setLocation(filler.getWidth() + filler.getGap(), line.getY());
                }
                TextSegment.recycle(lineText);
            }
            if (state != 8 && !FlagUtil.isSet(workFlags, 15)) {
                long endBefore = line.getEnd(model);
                if (paraStyle.alignment < 3 || storyType == 2305843009213693952L) {
                    line.adjustTrailing(endBefore, paraStart, availableWidth, charStyle, paraStyle, shapeStyle,
                            charStyle.options, directionLevel, workFlags, inlineObjects, floatingObjects, storyType);
                }
                long endAfter = line.getEnd(model);
                char lastChar = model.charAt(endAfter - 1L);
                if (layoutKind != 98 && balancedBreak <= 0L
                        && styleManager.isSkippable(model.getRun(endAfter), paragraph, charStyle)
                        && !LayoutHooks.getInstance().hasPendingContent(line) && !LineBreakUtil.isLineEnd(lastChar)
                        && layoutKind != 14 && layoutKind != 16 && layoutKind != 27) {
                    long cursor = endAfter;
                    while (cursor < limit) {
                        TextRun textRun = model.getRun(cursor);
                        long cursorRunStart = model.getRunStart(cursor);
                        long cursorRunEnd = model.getRunEnd(cursor);
                        LayoutHooks.getInstance().prepareRun(model, charStyle, paraStyle, shapeStyle, paragraph,
                                textRun, line, cursor, cursorRunEnd, workFlags, mode);
                        if (styleManager.isSkippable(textRun, paragraph, charStyle)) {
                            cursor = cursorRunEnd;
                            continue;
                        }
                        TextSegment runText = shapeStyle.textSource == null
                                ? model.getText(cursorRunStart, cursorRunEnd - cursorRunStart)
                                : shapeStyle.textSource.getText(model, cursorRunStart, cursorRunStart - paraStart,
                                        cursorRunEnd - cursorRunStart);
                        if (runText != null && runText.count == 1
                                && runText.charAt(runText.getBeginIndex()) == '\n') {
                            LayoutRun newlineRun = (LayoutRun) RunFactory.create(textRun, (short) 0, model);
                            LayoutRun lastRun = (LayoutRun) line.getLastChild();
                            state = layoutRun(model, charStyle, paraStyle, shapeStyle, paragraph, line, newlineRun,
                                    runIndent, lastRun.getX() + lastRun.getWidth(), 0.0F, availableWidth,
                                    directionLevel, 2, cursorRunStart, cursorRunEnd, paraStart, workFlags, true,
                                    cursorRunStart, 0);
                            line.setEndOffset((int) (cursorRunEnd - paraStart));
                            break;
                        }
                        line.setEndOffset((int) (cursor - paraStart));
                        break;
                    }
                }
                if (balancedBreak > 0L && endAfter > endBefore && endAfter < paragraphEnd) {
                    int relativeEnd = (int) (endBefore - paraStart);
                    LayoutRun lastRun = (LayoutRun) line.getLastChild();
                    if (lastRun.getType() == 0) {
                        ((TextLayoutRun) lastRun).setEndOffset(relativeEnd, true);
                    } else {
                        lastRun.setEndOffset(relativeEnd);
                    }
                    line.setEndOffset(relativeEnd);
                }
            }
            if (pendingRun != null) {
                applyPendingRun(pendingRun, null, false, 0.0F, charStyle, availableWidth - pendingRun.getX());
            }
            if (mode != 2) {
                updateLineMetrics(line, model, charStyle, paraStyle, shapeStyle);
            }
            float alignWidth = availableWidth;
            if (gridMode != 0) {
                if (firstLineGrid != 0 && gridBrokeAtStart == 0) {
                    shapeStyle.gridSize -= 2.0F;
                    shapeStyle.gridSize = Math.max(shapeStyle.gridSize, 1.0F);
                    RangeOperations.alignToGrid(charStyle, paraStyle, shapeStyle, line,
                            (LayoutRun) line.getLastChild(), line.getEnd(model) - line.getStart(model) <= 1L, 2, model,
                            shapeStyle.gridSize - shapeStyle.leftPadding - shapeStyle.rightPadding - leftIndent,
                            attrOps);
                } else {
                    shapeStyle.alignMode = savedAlignMode;
                    alignWidth = Math.min(
                            shapeStyle.gridSize - shapeStyle.leftPadding - shapeStyle.rightPadding - leftIndent,
                            alignWidth);
                }
            }
            if (optimized && !LayoutChecks.isSpecialParagraph(model, paraStart)
                    && attrStyles.getDirectionKind(paragraph.getAttributes()) == 0 && storyType == 0L) {
                line.setTrailingIndent(trailingIndent);
            }
            line.align(charStyle, paraStyle, shapeStyle, attrOps, alignWidth, (short) 2,
                    !FlagUtil.isSet(workFlags, 9) || mode == 1 || mode == 2, model);
            if (lastSingleRun != null) {
                int orientation = styleManager.getOrientation(paragraph);
                if (orientation == 1 || orientation == 2) {
                    adjustOrientedRun(model, line, lastSingleRun, false, (byte) 0);
                }
            }
            if (charStyle.direction != 1 && charStyle.direction != 2) {
                joinSimilarRuns(line, model, shapeStyle, paraStart);
            } else {
                layoutRuns(line, model, charStyle, paraStyle, shapeStyle, attrOps, false);
            }
            if (paraStyle.anchors != null && paraStyle.anchors.size() > 0) {
                for (int i = paraStyle.anchors.size() - 1; i >= 0; i--) {
                    FloatingAnchor anchor = (FloatingAnchor) paraStyle.anchors.get(i);
                    if (TextEditUtil.getStoryType(anchor.getStart(model)) != TextEditUtil.getStoryType(
                            line.getEnd(model)) || anchor.getParent() != line
                            || anchor.getStart(model) < line.getEnd(model)) {
                        break;
                    }
                    paraStyle.anchors.remove(anchor);
                }
            }
            if (model.isLineMarkEnabled()) {
                line.setMarked(LineMarkUtil.needsMark(lineStart, line.getEnd(model), model,
                        line.getPrevious() == null));
            }
            shapeStyle.alignMode = savedAlignMode;
            shapeStyle.gridOverflow = false;
            line.setBreakState(state);
            return state;
        }
        return DirectionalLineLayout.layoutLine(model, line, attrStyles, paragraph, charStyle, paraStyle, shapeStyle,
                attrOps, inlineObjects, floatingObjects, leftIndent, runIndent, extraIndent, availableWidth,
                trailingIndent, paraStart, paragraphEnd, limit, flags, mode);
    }
}
