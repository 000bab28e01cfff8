package app.text.layout3;

import app.draw.pattern.PooledFrameBorder;
import app.equation.layout.EquationLayout;
import app.doc.model.DocumentModel;
import app.geom.doc.TextDocument;
import app.geom.doc.TextRun;
import app.geom.render.Bounds;
import app.geom.render.Container;
import app.geom.render.LayoutNode;
import app.geom.render.WrapInfo;
import app.geom.render.WrapObject;
import app.list.core.NumberingUtil;
import app.page.model.FrameBox;
import app.layout.pagestate.PageState;
import app.layout.pagestate.PageStateExtended;
import app.ruby.layout.RubyLayout;
import app.ruby.util.RubyUtil;
import app.text.attr.AttrManager;
import app.text.column.ColumnUtil;
import app.style2.AttrStyleManager;
import app.text.edit.EditableDocument;
import app.text.edit.ParaStyleCompare;
import app.style2.TextEditUtil;
import app.text.para.list.ListFactory;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.section.SectionInfo;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontUtils;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import java.util.Vector;

public class FlowPainter {

  private static LayoutNode layoutLine4(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle,
                                        ShapeStyle shapeStyle, LayoutElement elem, Vector legInNodes, Vector legOutNodes,
                                        float startX, float startY, float maxWidth, float maxHeight, boolean draw,
                                        int flag, long nodeStart, long nodeEnd, long rangeEnd, Bounds inNode) {
    if (AppContext2.getContext(null).getMode() == 2 && shapeStyle.lineWidth < 0.0F) {
        shapeStyle.dashOffset = shapeStyle.lineWidth + shapeStyle.dashOffset;
        shapeStyle.lineWidth = 0.0F;
    }
    boolean meetNodeIN = false;
    long initTimeB = paraStyle.timeB;
    if (elem.getLayoutCache() == null) {
        PooledHolder holder = PooledHolder.obtain(elem);
        LayoutElement.sharedCache.put(holder);
        elem.setLayoutCache(holder);
        meetNodeIN = captureStartPosition(doc, elem, paraStyle);
    }
    float segWidth = maxWidth;
    AttrStyleManager attr = (AttrStyleManager) doc.getAttrManager();
    elem.getLayoutCache().acquire();
    elem.setDisabled(true);
    LayoutElement result = null;
    TextRun textRun = elem.getModel();
    boolean migrateFlag = FlagUtil.isBitSet(flag, 6);
    int stoppedAtTable = 0;
    long startOffset = textRun.getStart(doc);
    long endOffset = textRun.getEnd(doc);
    long styleCode = TextEditUtil.styleCodeOf(startOffset);
    if (startOffset > rangeEnd) {
        return null;
    }
    long paraEnd = endOffset;
    long curOffset = elem.getStartOffset(doc);
    long elemEnd = elem.getEndOffset(doc);
    long breakOffset = paraStyle.breakOffset;
    if (breakOffset > 0L && breakOffset <= curOffset && TextEditUtil.styleCodeOf(breakOffset) == styleCode) {
        return elem;
    }
    long timeC = paraStyle.timeC;
    long wrapStart = timeC > curOffset ? timeC : curOffset;
    long layoutEnd = curOffset < breakOffset && endOffset > breakOffset ? breakOffset : endOffset;
    Container rootView = elem.getRootLayout();
    boolean supportSquareWrap = wrapStart < layoutEnd && !FlagUtil.isBitSet(flag, 2) && legOutNodes != null && legInNodes != null;
    LayoutNode parentNode = elem.getParent();
    int inPage = parentNode != null && parentNode.getNodeType() == 29 ? 1 : 0;
    if (paraStyle.bulletType >= 2 && styleCode != 1152921504606846976L && styleCode != 2305843009213693952L && maxWidth < Float.MAX_VALUE) {
        FontFeatureUtil.applyFeatures(maxWidth, charStyle, paraStyle, shapeStyle, parentNode, textRun, styleCode, attr);
    }
    float contentWidth = maxWidth - (shapeStyle.lineWidth + shapeStyle.miterLimit);
    boolean reuseLayout;
    if (contentWidth == elem.getWidth() && !(shapeStyle.opacity > 0.0F)) {
        reuseLayout = ParaLayoutUtil.canPlaceShape(doc, elem, rootView, curOffset, elemEnd, legInNodes);
    } else {
        reuseLayout = false;
    }
    if (!reuseLayout) {
        elem.updateMaxLength(-1.0F);
    }
    long anchorPos = curOffset;
    long anchorLen = 0L;
    LayoutNode firstChild = elem.getFirstChild();
    if (reuseLayout) {
        if (inNode == null) {
            inNode = new Bounds();
        }
        if (rootView != null && rootView.getNodeType() != 10) {
            anchorPos = ParaLayoutUtil.findAnchorPosition(rootView, curOffset, elemEnd);
            anchorLen = ParaLayoutUtil.getAnchorOffsetValue(rootView);
        } else {
            anchorPos = nodeStart;
            anchorLen = nodeEnd - nodeStart;
        }
        LayoutNode startNode = ParaLayoutUtil.findNodeAtPosition(elem, anchorPos);
        if (startNode != null) {
            firstChild = startNode;
            curOffset = firstChild.getStartOffset(doc);
            ParaLayoutUtil.clearNodeBinding(elem, firstChild, inNode, (byte) 0);
        }
    } else if (inNode != null) {
        ParaLayoutUtil.clearNodeBinding(elem, elem.getFirstChild(), inNode, (byte) 0);
    }
    boolean isFirstLine = FlagUtil.isBitSet(flag, 30) || !migrateFlag && curOffset == startOffset;
    long scanPos = startOffset;
    int leadingMarks = 0;
    float savedSpaceBefore = 0.0F;
    if (!FlagUtil.isBitSet(flag, 22)) {
        // skip leading paragraph marks to find whether this is the first line
        for (; scanPos <= curOffset; scanPos += 1L) {
            char ch = doc.charAt(scanPos);
            if (ch != '\u000f' && ch != '\u000e') {
                isFirstLine = FlagUtil.isBitSet(flag, 30) || scanPos == curOffset || charStyle.effects.kindCode == 98;
                if (isFirstLine) {
                    leadingMarks = startOffset != curOffset ? 1 : 0;
                }
                break;
            }
        }
    } else {
        isFirstLine = FlagUtil.isBitSet(flag, 30) || curOffset == startOffset;
    }
    if (!isFirstLine && startOffset == curOffset) {
        shapeStyle.dashLength = 0.0F;
    }
    float availHeight = maxHeight;
    int hasPrev = elem.getPrevSibling() != null ? 1 : 0;
    if (charStyle.italic) {
        if ((shapeStyle.flipH || !NumberingUtil.isNumbered(doc, anchorPos)) && startOffset > doc.paraStart(startOffset)) {
            TextRun prevRun = doc.runAt(startOffset - 1L);
            if (ListFactory.isSameList(doc, textRun, prevRun) && shapeStyle.flipH) {
                shapeStyle.dashLength = 0.0F;
            }
            if (doc.charAt(startOffset - 1L) == '\f') {
                ShapeStyle prevShape = new ShapeStyle();
                attr.setBlockCellStyle(charStyle.effects, prevRun, prevShape);
                shapeStyle.dashLength -= prevShape.vectors;
                if (shapeStyle.dashLength < 0.0F) {
                    shapeStyle.dashLength = 0.0F;
                }
                prevShape.store();
            }
        }
        if (shapeStyle.flipV && paraEnd < doc.paraEnd(paraEnd) && ListFactory.isSameList(doc, textRun, doc.runAt(paraEnd))) {
            shapeStyle.scale = 0.0F;
        }
    }
    if (hasPrev == 0 && shapeStyle.dashLength != 0.0F) {
        if (elem.getParent() != null && elem.getParent().getModel() != null && curOffset != elem.getParent().getFirstOffset(doc) && leadingMarks == 0 && (!shapeStyle.autoSpacing || charStyle.level >= 15)) {
            LayoutNode section;
            for (section = elem.getParent(); section != null && section.getNodeType() != 8; section = section.getParent()) {}
            if (section != null && ParaLayoutUtil.isNearlyEqual(((SectionNode) section).getTop(), elem.getParent().getY(), 3)) {
                savedSpaceBefore = shapeStyle.dashLength;
                shapeStyle.dashLength = 0.0F;
            }
        } else if (charStyle.italic && shapeStyle.flipH) {
            SectionInfo sectionInfo = (SectionInfo) elem.getSectionInfo();
            if (sectionInfo != null && curOffset == ColumnUtil.getColumnStart(sectionInfo, curOffset) || styleCode == 3458764513820540928L
                    || styleCode == 4611686018427387904L) {
                shapeStyle.dashLength = 0.0F;
            }
        }
    }
    if (shapeStyle.contextualSpacing) {
        if (isFirstLine && shapeStyle.dashLength != 0.0F && startOffset > doc.paraStart(startOffset)) {
            TextRun prevRun = doc.runAt(startOffset - 1L);
            if (ParaStyleCompare.isSameStyle(doc, textRun.getAttrIndex(), prevRun.getAttrIndex())) {
                shapeStyle.dashLength = 0.0F;
            }
        }
        if (shapeStyle.scale != 0.0F && paraEnd < doc.paraEnd(startOffset)) {
            TextRun nextRun = doc.runAt(paraEnd);
            if (ParaStyleCompare.isSameStyle(doc, textRun.getAttrIndex(), nextRun.getAttrIndex())) {
                shapeStyle.scale = 0.0F;
            }
        }
    }
    if (charStyle.italic && shapeStyle.dashLength != 0.0F) {
        LayoutNode prevPara = elem.getPrevSibling();
        if (prevPara == null && doc.paraStart(startOffset) == 0L) {
            LayoutNode candidate = elem.getParent();
            if (candidate != null && candidate.getNodeType() == 29) {
                PageState pageState = ((PageStateExtended) candidate).getPageState();
                if (pageState != null) {
                    LayoutNode tail = pageState.getLastChild();
                    if (tail != null && tail.getNodeType() == 3) {
                        candidate = tail;
                    } else {
                        candidate = null;
                    }
                } else {
                    candidate = null;
                }
            } else {
                for (; candidate != null && candidate.getNodeType() != 8; candidate = candidate.getParent()) {}
                if (candidate != null) {
                    candidate = candidate.getPrevSibling();
                }
                for (; candidate != null && candidate.getNodeType() != 3; candidate = candidate.getLastChild()) {}
            }
            prevPara = candidate;
        }
        if (leadingMarks != 0 && hasPrev == 0) {
            if (charStyle.level >= 15) {
                shapeStyle.dashLength = 0.0F;
            } else if (prevPara != null) {
                prevPara = prevPara.getPrevSibling();
            }
        }
        if (isFirstLine && prevPara != null) {
            shapeStyle.dashLength -= prevPara.getSpaceAfter();
            if (shapeStyle.dashLength < 0.0F) {
                shapeStyle.dashLength = 0.0F;
            }
        }
        if (shapeStyle.flipH && shapeStyle.dashLength != 0.0F && isFirstLine && elem.getPrevSibling() != null && elem.getPrevSibling().getNodeType() == 4 && ((FrameBox) elem.getPrevSibling()).hasBorderFlag()) {
            shapeStyle.dashLength = 0.0F;
        }
        if (prevPara != null && prevPara.getNodeType() == 66 && prevPara.getPrevSibling() == null) {
            shapeStyle.dashLength = 0.0F;
        }
    }
    float initialWidth = contentWidth;
    float usedHeight = 0.0F;
    PooledFrameBorder border = (PooledFrameBorder) elem.getBorderDecor();
    float borderTop = 0.0F;
    float borderBottom = 0.0F;
    if (border != null) {
        if (!border.isTopEmpty()) {
            borderTop = border.getTopSize() + border.topPadding;
        }
        if (!border.isBottomEmpty()) {
            borderBottom = border.getBottomSize() + border.bottomPadding;
        }
    }
    if (isFirstLine) {
        availHeight -= shapeStyle.dashLength;
    }
    if (draw) {
        if (isFirstLine) {
            elem.setMarginBottom(shapeStyle.dashLength);
        } else if (draw && !reuseLayout) {
            elem.setMarginBottom(0.0F);
        }
        if (shapeStyle.shapeType == 1) {
            elem.setMarginLeft(shapeStyle.miterLimit);
            elem.setMarginTop(shapeStyle.lineWidth);
        } else {
            elem.setMarginLeft(shapeStyle.lineWidth);
            elem.setMarginTop(shapeStyle.miterLimit);
        }
        elem.setPosition(startX + elem.getMarginLeft(), startY + elem.getMarginBottom() + borderTop);
        elem.setHeight(contentWidth);
    }
    float remaining = availHeight - (borderTop + borderBottom);
    float cachedOffset = 0.0F;
    if (reuseLayout && firstChild != null && elem.getFirstChild() != firstChild) {
        cachedOffset = firstChild.getY() - firstChild.getMarginBottom();
        remaining -= cachedOffset;
        usedHeight += cachedOffset;
    }
    ParaLayoutUtil.detachNode(elem, firstChild);
    if (reuseLayout) {
        ParaLayoutUtil.shiftNodesAfter(doc, (TextFlowEditor) firstChild, anchorPos, anchorLen);
        if (anchorPos == -1L && anchorLen <= 0L) {
            reuseLayout = false;
        }
    }
    elem.setOrientation(shapeStyle.shapeType);
    boolean touched = shapeStyle.touched;
    LayoutHelper.prepare(doc, startOffset, paraEnd, !FlagUtil.isBitSet(flag, 29) && charStyle.effects.kindCode != 98 ? Math.max(rangeEnd, paraEnd) : rangeEnd, charStyle, shapeStyle);
    LayoutNode line = DrawObjectFactory.createFromType(textRun, (short) 2, null);
    elem.appendChild(line);
    ((TextFlowEditor) line).setBaseOffset((int) (curOffset - startOffset));
    ((TextFlowEditor) line).setExtraOffset((int) (paraEnd - startOffset));
    line.setType((short) 0);
    float unusedWidth = 0.0F;
    float wrapSkip = 0.0F;
    float skipTotal = 0.0F;
    long rubyStart = 0L;
    float regionBottom = 0.0F;
    int regionIndex = -1;
    float unusedOffset = 0.0F;
    float curY = cachedOffset;
    float leftIndent = shapeStyle.lineWidth;
    boolean fitFirst = FlagUtil.isBitSet(flag, 4);
    boolean fitFirstInitial = fitFirst;
    int stopCode = 0;
    boolean checkWrap = FlagUtil.isBitSet(flag, 3);
    int lastLineLength = 0;
    LayoutNode firstLineNode = line;
    LayoutNode lastCached = null;
    LayoutNode cachedLine = reuseLayout ? firstChild : null;
    Object unusedRef = null;
    int clearNumber = 1;
    boolean singleLine = FlagUtil.isBitSet(flag, 11);
    int retry = 0;
    ParagraphBox paraBox = null;
    int pendingNumber = charStyle.effects.kindCode != 16 && charStyle.effects.kindCode != 14 ? 0 : 1;
    int keepLine = 0;
    float extraHeight = 0.0F;
    int halfNumber = paraStyle.numberAlignMode == 1 ? 1 : 0;
    float numberWidth = 0.0F;
    int inJalsaLio = 0;
    for (LayoutNode node = parentNode; node != null; node = node.getParent()) {
        if (node instanceof ShapeContainer) {
            ShapeContainer container = (ShapeContainer) node;
            if (container.getJalsaLioNode() != null) {
                inJalsaLio = container.getJalsaLioNode().getJalsaLio_NodeType() > 0 ? 1 : 0;
                break;
            }
        }
    }
    int guard = 1;
    // at most 100 passes, one line each
    while ((remaining > 0.0F && layoutEnd > curOffset || fitFirst && line == elem.getFirstChild() || retry != 0) && ++guard <= 100) {
        if (reuseLayout) {
            if (ParaLayoutUtil.matchesCachedLine(doc, curY, (TextFlowEditor) line, (TextFlowEditor) cachedLine, anchorPos)) {
                ParaLayoutUtil.reuseCachedLines(elem, line.getPrevSibling(), cachedLine);
                usedHeight = elem.getHeight();
                lastCached = cachedLine;
                curOffset = elem.getLastChild().getEndOffset(doc);
                if (layoutEnd > curOffset && draw) {
                    stopCode = ParaLayoutUtil.relayoutTail(doc, elem.getLastChild(), flag);
                    elem.appendChild(line);
                    ((TextFlowEditor) line).setBaseOffset((int) (curOffset - startOffset));
                    line.setType((short) 0);
                    break;
                }
                line.dispose();
                break;
            }
            cachedLine = cachedLine == null ? null : cachedLine.getNextSibling();
            clearNumber = 0;
        }
        int noIndent = charStyle.effects.kindCode == 98 && elemEnd > breakOffset ? 1 : 0;
        float indent = noIndent != 0 ? 0.0F : computeIndent(paraStyle, elem, shapeStyle, isFirstLine);
        if ((!isFirstLine || pendingNumber != 0) && inJalsaLio != 0) {
            indent = (charStyle.effects.kindCode == 16 ? indent : 0.0F) + numberWidth;
        }
        NumberNode number = null;
        if (isFirstLine && pendingNumber == 0 && noIndent == 0) {
            float restIndent = computeIndent(paraStyle, elem, shapeStyle, false);
            TextRun groupRun = textRun;
            long groupEnd = textRun.getEnd(doc);
            TextRun prevRun = doc.getParaRun(groupEnd - 1L);
            AttrManager attrManager = doc.getAttrManager();
            if (!FlagUtil.isBitSet(flag, 29)) {
                boolean sameGroup = ((AttrStyleManager) attrManager).isSameParagraphGroup(prevRun, textRun, charStyle);
                long nextEnd = -1L;
                TextRun lastRun;
                for (; sameGroup && nextEnd <= rangeEnd; sameGroup = ((AttrStyleManager) attrManager).isSameParagraphGroup(lastRun, groupRun, charStyle)) {
                    groupRun = doc.runAt(groupEnd);
                    nextEnd = groupRun.getEnd(doc);
                    if (nextEnd == groupEnd) {
                        break;
                    }
                    lastRun = doc.getParaRun(nextEnd - 1L);
                    groupEnd = nextEnd;
                }
            }
            number = elem.layoutNumber(doc, groupRun, leftIndent, indent, restIndent, (short) 0, paraStyle.gridType, shapeStyle, paraStyle, charStyle, flag);
            clearNumber = 0;
            if (number != null) {
                if (charStyle.mode == 2 && inJalsaLio == 0) {
                    indent = 0.0F;
                }
                if (halfNumber != 0) {
                    indent += restIndent == 0.0F ? number.getNumberWidth() : number.getNumberWidth() / 2.0F;
                } else {
                    indent += number.getNumberWidth();
                    numberWidth = number.getNumberWidth();
                }
            } else if (inJalsaLio != 0 && attrManager.getListIndex(textRun) == -1) {
                LayoutNode prev;
                for (prev = elem.getPrevSibling(); prev != null && prev instanceof LayoutElement && attrManager.getListIndex(prev.getModel()) == -1; prev = prev.getPrevSibling()) {}
                if (prev != null && prev instanceof LayoutElement && ((LayoutElement) prev).getNumberNode() != null) {
                    indent += ((LayoutElement) prev).getNumberNode().getNumberWidth();
                    numberWidth = ((LayoutElement) prev).getNumberNode().getNumberWidth();
                }
            }
        } else if (pendingNumber != 0) {
            char nextChar;
            if (reuseLayout && curOffset > 0L && curOffset != startOffset) {
                char prevChar = doc.charAt(curOffset - 1L);
                if (prevChar != '\f' && prevChar != '\u000e' && prevChar != '\u000f') {
                    nextChar = '\f';
                } else {
                    nextChar = doc.charAt(curOffset);
                }
            } else {
                nextChar = doc.charAt(curOffset);
            }
            if (nextChar != '\f' && nextChar != '\u000e' && nextChar != '\u000f') {
                number = elem.layoutNumber(doc, textRun, leftIndent, computeIndent(paraStyle, elem, shapeStyle, true), computeIndent(paraStyle, elem, shapeStyle, false), (short) 0, paraStyle.gridType, shapeStyle, paraStyle, charStyle,
                        flag);
                clearNumber = 0;
                indent = charStyle.effects.kindCode == 16 ? indent : 0.0F;
                if (number != null) {
                    indent += number.getNumberWidth();
                }
                pendingNumber = 0;
            }
        }
        ((TextFlowEditor) line).setHasNumber(number != null);
        float lineIndent = indent;
        if (shapeStyle.shapeType == 1) {
            line.setMarginTop(indent);
        } else {
            line.setMarginLeft(indent);
        }
        float lineWidth = contentWidth - indent;
        line.setPosition(line.getMarginLeft(), curY);
        line.setDisabled(true);
        stopCode = layoutRunsInLine(doc, (TextFlowEditor) line, attr, textRun, charStyle, paraStyle, shapeStyle, number, supportSquareWrap ? legInNodes : null, supportSquareWrap ? legOutNodes : null, leftIndent + lineIndent, lineIndent, curY,
                lineWidth, remaining, startOffset, paraEnd, rangeEnd, flag, 0);
        line.setDisabled(false);
        float lineHeight = line.getLayoutSize((byte) 1);
        if (stopCode == 6) {
            paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
            stopCode = InlineBlockLayout.getInstance()
                    .layoutBlock(doc, attr, textRun, elem, elem, paraBox, line, number, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes, lineIndent, curY, lineWidth, remaining, leftIndent, startOffset,
                    paraEnd, rangeEnd, flag, supportSquareWrap, stopCode);
            if (!paraBox.isEmpty()) {
                paraBox.setHasNumber(number != null);
                lineHeight = paraBox.getLayoutSize((byte) 1);
                line = paraBox;
            }
        } else if (stopCode == 9) {
            paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
            stopCode = EquationLayout.getInstance()
                    .layoutFormula(doc, attr, textRun, elem, elem, paraBox, line, number, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes, lineIndent, curY, lineWidth, remaining, leftIndent, startOffset,
                    paraEnd, rangeEnd, flag, supportSquareWrap, stopCode);
            if (!paraBox.isEmpty()) {
                paraBox.setHasNumber(number != null);
                lineHeight = paraBox.getLayoutSize((byte) 1);
                line = paraBox;
            }
        } else if (stopCode == 11) {
            float savedIndent = lineIndent;
            float savedWidth = lineWidth;
            byte savedAlign = shapeStyle.alignment;
            byte savedFirstMode = shapeStyle.firstLineMode;
            byte savedBullet = paraStyle.bulletType;
            if (savedBullet == 3 || savedBullet == 2) {
                paraStyle.bulletType = 1;
            }
            TextRun baseRun = doc.getParaRun(RubyUtil.findBaseOffset(doc, line.getEndOffset(doc)));
            boolean rubyFlag = true;
            float rubyOffset = 0.0F;
            int rubyMode = 1;
            int rubyExtra = 0;
            boolean isRubyGrid = attr.isRubyGrid(baseRun);
            if (isRubyGrid) {
                SectionInfo sectionInfo = (SectionInfo) line.getSectionInfo();
                line.setContentLeft(0.0F);
                line.setMarginLeft(0.0F);
                float fullWidth = contentWidth;
                int charsPerLine = sectionInfo.getSection().getGridSetting().getCharsPerLine();
                int linesPerPage = sectionInfo.getSection().getGridSetting().getLinesPerPage();
                boolean gridEnabled = attr.isGridEnabled((TextDocument) doc);
                float gridPitch = attr.getGridPitch((TextDocument) doc) / 20;
                float gridLeft = DlgUtility.scaleTwips(attr.getGridLeft((TextDocument) doc)) / 20.0F;
                float gridRight = DlgUtility.scaleTwips(attr.getGridRight((TextDocument) doc)) / 20.0F;
                float gridX = gridLeft;
                float gridWidth = fullWidth - (gridLeft + gridRight);
                int gridAlign = 0;
                int defaultAlign = attr.getGridAlign((TextDocument) doc);
                int rubyAlign = 0;
                if (charStyle.effects.kindCode != 14) {
                    rubyAlign = attr.getRubyAlign(baseRun);
                }
                if (rubyAlign < 0) {
                    rubyAlign = defaultAlign;
                }
                if (rubyAlign == 0) {
                    shapeStyle.alignment = 0;
                    gridAlign = 0;
                } else if (rubyAlign == 1) {
                    shapeStyle.alignment = 1;
                    gridAlign = 1;
                } else if (rubyAlign == 2) {
                    shapeStyle.alignment = 2;
                    gridAlign = 2;
                } else if (rubyAlign == 3) {
                    shapeStyle.alignment = 3;
                    gridAlign = 1;
                }
                shapeStyle.firstLineMode = 0;
                shapeStyle.dashOffset = 0.0F;
                lineHeight = RubyLayout.layoutGrid(doc, attr, textRun, elem, elem, paraBox, line, number, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes, gridX, curY, contentWidth, gridWidth,
                        remaining, leftIndent, startOffset, paraEnd, rangeEnd, flag, supportSquareWrap, stopCode, isRubyGrid, gridEnabled, gridPitch, charsPerLine, linesPerPage, (byte) gridAlign);
                paraBox = (ParagraphBox) elem.getLastChild();
            } else {
                paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                stopCode = RubyLayout.layoutRuby(doc, attr, textRun, elem, elem, paraBox, line, number, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes, lineIndent, curY, lineWidth, remaining,
                        leftIndent, startOffset, startOffset, paraEnd, rangeEnd, flag, supportSquareWrap, stopCode, isRubyGrid, rubyFlag, rubyOffset, rubyMode, rubyExtra);
                if (stopCode == 12 || stopCode == 13) {
                    stopCode = 2;
                }
            }
            lineIndent = savedIndent;
            lineWidth = savedWidth;
            shapeStyle.alignment = savedAlign;
            shapeStyle.firstLineMode = savedFirstMode;
            paraStyle.bulletType = savedBullet;
            if (!paraBox.isEmpty()) {
                paraBox.setHasNumber(number != null);
                if (!isRubyGrid) {
                    lineHeight = paraBox.getLayoutSize((byte) 1);
                }
                line = paraBox;
            }
        }
        if (lineHeight <= 0.0F) {
            break;
        }
        if (fitFirst && (int) (lineHeight - remaining) > 0 || line.getFirstChild() == null || stopCode == 4 && line.getFirstChild() instanceof InlineNode && ((InlineNode) line.getFirstChild()).kind == 1
                && line.getFirstChild().getPrevSibling() == null && line.getFirstChild().getNextSibling() == null) {
            checkWrap = false;
        }
        if (line.getPrevSibling() == null && legInNodes != null && legInNodes.size() > 0 && charStyle.effects.kindCode != 98) {
            if (supportSquareWrap && !FlagUtil.isBitSet(flag, 8)) {
                WrapUtil.layoutWrapObjects(doc, null, elem, wrapStart, line.getEndOffset(doc), legInNodes, null, FlagUtil.isBitSet(flag, 16), true);
            }
        } else if (line.getPrevSibling() == null) {
            checkWrap = false;
        }
        WrapRegion region = null;
        int forcedRegion = 0;
        boolean hasAfter = false;
        boolean hasBefore = false;
        float fullHeight = lineHeight;
        if (checkWrap) {
            boolean fitsExactly = ParaLayoutUtil.isNearlyEqual(remaining - lineHeight, 0.0F, 2);
            if (isFirstLine) {
                fullHeight += borderTop + shapeStyle.dashLength;
                hasBefore = true;
            }
            long lineEnd = line.getEndOffset(doc);
            if (paraEnd == lineEnd && !fitsExactly) {
                fullHeight += borderBottom + shapeStyle.scale;
                hasAfter = true;
            } else if (paraEnd < lineEnd) {
                float withBottom = fullHeight + borderBottom;
                if (!attr.isContinuedParagraph(doc.getParaRun(paraEnd - 1L), elem.getModel(), charStyle, false) && !fitsExactly) {
                    fullHeight = withBottom + shapeStyle.scale;
                } else {
                    float gap = 0.0F;
                    if (lineEnd < rangeEnd) {
                        TextRun nextRun = doc.findParaRun(lineEnd - 1L);
                        if (nextRun != null && lineEnd == nextRun.getEnd(doc)) {
                            if (attr.isDefaultSpacing(nextRun)) {
                                gap = 5.0F * DlgUtility.POINT_TO_PIXEL;
                            } else {
                                float fontSize = attr.getFontSize(nextRun);
                                if (attr.isScaledSize(nextRun)) {
                                    fontSize *= ParaLayoutUtil.getFontScale(doc, lineEnd);
                                }
                                gap = fontSize * DlgUtility.POINT_TO_PIXEL;
                            }
                        }
                    }
                    fullHeight = withBottom + gap;
                }
            }
            if (fitsExactly) {
                fullHeight -= line.getSpaceAfter();
            }
        }
        int fixedWidth = shapeStyle.opacity > 0.0F ? 1 : 0;
        int checkOverlap = FlagUtil.isBitSet(flag, 28) && line.getStartOffset(doc) == textRun.getStart(doc) && line.getPrevSibling() == null ? 1 : 0;
        float wrapOffset = 0.0F;
        int spaceDropped = 0;
        // look for free space beside wrapping objects
        while (region == null && checkWrap) {
            float regionWidth = lineWidth;
            if (charStyle.level >= 15) {
                regionWidth = Math.min(paraStyle.pageWidth - paraStyle.leftMargin - paraStyle.rightMargin, lineWidth);
            }
            if (fixedWidth != 0) {
                regionWidth = shapeStyle.opacity - leftIndent - lineIndent - shapeStyle.miterLimit;
            }
            if (attr.isCompatLayout((TextDocument) doc)) {
                regionWidth += shapeStyle.miterLimit;
            }
            float neededHeight = fullHeight;
            if (isFirstLine) {
                float[] extent = measureLineExtent(doc, elem, shapeStyle, line, fullHeight, startX, startY, legInNodes, charStyle.level, hasBefore, hasAfter);
                float extentHeight = extent[0];
                if (charStyle.level < 15) {
                    wrapOffset = WrapUtil.getWrapOffset(doc, elem, line.getStartOffset(doc), elem.getAbsolutePos((byte) 1) + curY + wrapSkip + wrapOffset, line.getLayoutSize((byte) 1), legInNodes);
                } else if (extent[1] == 1.0F && spaceDropped == 0) {
                    elem.setMarginBottom(0.0F);
                    elem.setY(elem.getY() - shapeStyle.dashLength);
                    spaceDropped = 1;
                    remaining += shapeStyle.dashLength;
                }
                region = WrapUtil.findFreeRegion(doc, elem, 0, startX + leftIndent, elem.getAbsolutePos((byte) 1) + curY + wrapSkip + wrapOffset, regionWidth + lineIndent, extentHeight, legInNodes);
            } else {
                float extentHeight = measureLineExtent(doc, elem, shapeStyle, line, fullHeight, startX, startY, legInNodes, charStyle.level, hasBefore, hasAfter)[0];
                if (charStyle.level < 15) {
                    wrapOffset = WrapUtil.getWrapOffset(doc, elem, line.getStartOffset(doc), elem.getY() + curY + wrapSkip, line.getLayoutSize((byte) 1), legInNodes);
                }
                region = WrapUtil.findFreeRegion(doc, elem, 0, startX + leftIndent, elem.getY() + curY + wrapSkip + wrapOffset, regionWidth + lineIndent, extentHeight, legInNodes);
            }
            if (shapeStyle.shapeType == 1 && region != null) {
                region = WrapUtil.mirrorRegions(region, shapeStyle);
            }
            if (checkOverlap != 0 && region != null && region.width > 0.0F && !RegionUtil.intersects(region, 0.0F, line.getY(), line.getX() + line.getWidth(), line.getHeight())) {
                region.width = 0.0F;
            }
            LayoutNode childFirst = line.getFirstChild();
            if (charStyle.level >= 15 && region != null && childFirst != null && childFirst.getNodeType() == 22 && childFirst.getWidth() > region.width) {
                region.width = 0.0F;
            }
            if (region == null || region.width != 0.0F || !(region.height > 0.0F)) {
                break;
            }
            wrapSkip += region.height;
            regionBottom += region.height;
            regionIndex = region.index;
            region = null;
            if (!(wrapSkip > 0.0F) || !(wrapSkip <= remaining)) {
                break;
            }
        }
        int lineFlag = region != null && !shapeStyle.noWrapFlag ? FlagUtil.setBit(flag, 12, true) : flag;
        float minWidth = 0.125F * DlgUtility.SCALE;
        float skipWidth = minWidth;
        if (wrapSkip != 0.0F) {
            if (ParaLayoutUtil.isNearlyEqual(wrapSkip, remaining, 4) && styleCode != 1152921504606846976L) {
                if (elem.getFirstChild() != line || !fitFirst && draw) {
                    if (elem.getFirstChild() == line) {
                        usedHeight = 0.0F;
                    }
                    break;
                }
                wrapSkip = remaining;
                checkWrap = false;
                region = null;
            }
            curY += wrapSkip;
            remaining -= wrapSkip;
            usedHeight += wrapSkip;
            skipTotal += wrapSkip;
            if (region == null) {
                region = new WrapRegion();
                region.left = 0.0F;
                region.top = startY + curY;
                region.width = lineWidth + lineIndent;
                region.height = lineHeight + skipTotal;
                region.index = regionIndex;
                lineFlag = flag;
                skipWidth = 0.0F;
                forcedRegion = 1;
                minWidth = 0.0F;
            }
        }
        lastLineLength = (int) (line.getEndOffset(doc) - line.getStartOffset(doc));
        if (region != null) {
            float savedHeight = lineHeight;
            LayoutNode wrapLine = DrawObjectFactory.createFromType(textRun, (short) 3, null);
            ((WrapLine) wrapLine).setFirstIndent(shapeStyle.firstLineMode == 1 ? shapeStyle.dashOffset : 0.0F);
            ((WrapLine) wrapLine).setWrapIndex(region.index);
            if (forcedRegion != 0) {
                Vector filtered = new Vector<>();
                int count = legInNodes == null ? 0 : legInNodes.size();
                for (int index = 0; index < count; index++) {
                    WrapObject obj = (WrapObject) legInNodes.get(index);
                    if (obj != null) {
                        WrapInfo info = obj.getWrapInfo();
                        if (info == null || info.getLayoutType() != 3) {
                            filtered.add(obj);
                        }
                    }
                }
                Object unusedResult = null;
                WrapRegion leftRegion;
                if (isFirstLine) {
                    leftRegion = WrapUtil.findFreeRegion(doc, elem, 0, startX + leftIndent, elem.getAbsolutePos((byte) 1) + curY - wrapSkip, lineWidth + lineIndent, fullHeight, filtered);
                } else {
                    leftRegion = WrapUtil.findFreeRegion(doc, elem, 0, startX + leftIndent, elem.getY() + curY - wrapSkip, lineWidth + lineIndent, fullHeight, filtered);
                }
                if (leftRegion != null) {
                    ((WrapLine) wrapLine).setWrapLeft(leftRegion.left);
                }
            } else {
                ((WrapLine) wrapLine).setWrapLeft(0.0F);
            }
            ((TextFlowEditor) wrapLine).setBaseOffset((int) (curOffset - startOffset));
            wrapLine.setMarginBottom(skipTotal + wrapOffset);
            LayoutNode prevLine = line.getPrevSibling();
            LineFinisher.getInstance().finishLine(line, paraStyle, shapeStyle, doc, legInNodes);
            if (prevLine != null) {
                prevLine.setNextSibling(wrapLine);
                wrapLine.setPrevSibling(prevLine);
                line.detach();
                line = wrapLine;
                line.setParent(elem);
            } else {
                elem.removeChild(line, true);
                elem.appendChild(wrapLine);
                line = wrapLine;
            }
            line.setType((short) 0);
            line.setPosition(0.0F, curY + wrapOffset);
            line.setDisabled(true);
            long segStart = curOffset;
            long unusedStart = segStart;
            float maxRight = 0.0F;
            float segHeight = 0.0F;
            float minRegionHeight = 2.1474836E09F;
            int rubyHandled = 0;
            int numberInRegion = 0;
            // lay out one segment per free region of the line
            while (region != null) {
                if (wrapSkip != 0.0F && savedSpaceBefore != 0.0F) {
                    if (isFirstLine) {
                        remaining -= savedSpaceBefore;
                        if (draw) {
                            elem.setMarginBottom(savedSpaceBefore);
                            elem.setY(elem.getY() + savedSpaceBefore);
                        }
                    }
                    shapeStyle.dashLength = savedSpaceBefore;
                }
                if (attr.isCompatLayout((TextDocument) doc) && elem.getNumberNode() != null) {
                    numberInRegion = region.left != 0.0F ? 1 : 0;
                }
                rubyHandled = 0;
                minRegionHeight = Math.min(minRegionHeight, region.height);
                if (!(lineIndent > 0.0F) && !(leftIndent > 0.0F)) {
                    if (leftIndent < 0.0F && region.left == 0.0F && region.width != lineWidth) {
                        region.width += leftIndent;
                    } else if (region.width <= skipWidth && skipWidth > 0.0F) {
                        region = region.next;
                        continue;
                    }
                } else {
                    float padding = 0.0F;
                    int atLeftEdge = region.left == 0.0F ? 1 : 0;
                    if (isFirstLine) {
                        if (paraStyle.bulletType == 3 && elem.getParent().getNodeType() != 7) {
                            float tabPos;
                            for (tabPos = paraStyle.defaultTabWidth - shapeStyle.lineWidth; tabPos < region.left + lineIndent; tabPos += paraStyle.defaultTabWidth) {}
                            region.width -= tabPos - region.left;
                            region.left = tabPos;
                        } else {
                            if (line.getFirstChild() == null) {
                                padding = lineIndent;
                                if (numberInRegion != 0) {
                                    region.left += leftIndent;
                                    region.width -= leftIndent;
                                }
                            } else if (numberInRegion != 0) {
                                region.left += leftIndent;
                                region.width -= leftIndent;
                                padding = shapeStyle.firstLineMode == 2 ? shapeStyle.dashOffset : 0.0F;
                            }
                            region.left += padding;
                            if (numberInRegion == 0 && atLeftEdge == 0 && charStyle.level < 15 && shapeStyle.firstLineMode == 1) {
                                float charOffset = ParaLayoutUtil.getCharWidthAt(doc, line.getStartOffset(doc));
                                if (region.width < padding + charOffset) {
                                    region.width += padding + charOffset - region.width;
                                }
                            }
                        }
                    } else if (lineIndent > region.left) {
                        region.width -= lineIndent - region.left;
                        region.left = lineIndent;
                    } else if (numberInRegion != 0) {
                        region.width -= leftIndent + (shapeStyle.firstLineMode == 2 ? shapeStyle.dashOffset : 0.0F);
                        region.left += leftIndent + (shapeStyle.firstLineMode == 2 ? shapeStyle.dashOffset : 0.0F);
                    }
                    if (isFirstLine && line.getFirstChild() == null && forcedRegion != 0 && region.width - padding <= minWidth && region.next == null) {
                        region.width = minWidth + 1.0F;
                    } else if (region.width - padding <= 0.0F) {
                        if (charStyle.level >= 15 || !ParaLayoutUtil.hasContentBetween(doc, segStart, layoutEnd)) {
                            region = region.next;
                            continue;
                        }
                        region.width = -1.0F;
                    } else {
                        region.width -= padding;
                    }
                }
                LayoutNode segment = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                line.appendChild(segment);
                segment.setDisabled(true);
                ((TextFlowEditor) segment).setBaseOffset((int) (segStart - startOffset));
                segment.setType((short) 0);
                if (segment == line.getFirstChild()) {
                    if (shapeStyle.shapeType != 0) {
                        WrapRegion last;
                        for (last = region; last.next != null; last = last.next) {}
                        line.setContentLeft(last.left);
                        line.setMarginLeft(last.left);
                    } else {
                        line.setContentLeft(region.left);
                        line.setMarginLeft(region.left);
                    }
                }
                segment.setPosition(region.left - line.getX(), 0.0F);
                float unusedPadding = 0.0F;
                LayoutHelper.resetState(shapeStyle);
                if (number != null && segment == line.getFirstChild()) {
                    number.setMarginBottom(0.0F);
                    number.setSpaceAfter(0.0F);
                    number.setY(line.getY());
                }
                if (region.left + region.width < (int) segWidth) {
                    ((TextFlowEditor) segment).setMaxWidth(region.width);
                }
                boolean savedInline = shapeStyle.inlineFlag;
                shapeStyle.inlineFlag = false;
                stopCode = layoutRunsInLine(doc, (TextFlowEditor) segment, attr, textRun, charStyle, paraStyle, shapeStyle, segment == line.getFirstChild() ? number : null, null, null, region.left + leftIndent, region.left,
                        0.0F, region.width, remaining, startOffset, layoutEnd, rangeEnd, lineFlag, 0);
                segment.setDisabled(false);
                if (stopCode == 4 && shapeStyle.shapeType == 0) {
                    long segBegin = line.getStartOffset(doc);
                    long segEnd = line.getEndOffset(doc);
                    int hasText = 0;
                    for (long p = segBegin; p < segEnd; p += 1L) {
                        if (doc.charAt(p) > '\u000f') {
                            hasText = 1;
                            break;
                        }
                    }
                    if (hasText != 0) {
                        line.setContentLeft(0.0F);
                        line.setMarginLeft(0.0F);
                    }
                }
                float fixedSegWidth = 0.0F;
                float rubyHeight = 0.0F;
                if (stopCode == 6) {
                    paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                    stopCode = InlineBlockLayout.getInstance()
                            .layoutBlock(doc, attr, textRun, elem, wrapLine, paraBox, segment, segment == line.getFirstChild() ? number : null, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes,
                            region.left - line.getX(), 0.0F, region.width, remaining, leftIndent, startOffset, paraEnd, rangeEnd, lineFlag, supportSquareWrap, stopCode);
                    if (!paraBox.isEmpty()) {
                        segment = paraBox;
                    }
                } else if (stopCode == 9) {
                    paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                    stopCode = EquationLayout.getInstance()
                            .layoutFormula(doc, attr, textRun, elem, wrapLine, paraBox, segment, segment == line.getFirstChild() ? number : null, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes,
                            region.left - line.getX(), 0.0F, region.width, remaining, leftIndent, startOffset, paraEnd, rangeEnd, flag, supportSquareWrap, stopCode);
                    if (!paraBox.isEmpty()) {
                        segment = paraBox;
                    }
                } else if (stopCode == 3) {
                    LayoutNode lastChild = segment.getLastChild();
                    float limitWidth = 0.0F;
                    if (segment.getParent() != null && segment.getParent().getParent() != null && segment.getParent().getParent().getParent() != null) {
                        limitWidth = segment.getParent().getParent().getParent().getWidth();
                    }
                    if (attr.getRubyPosition(lastChild.getModel().getAttrIndex()) == 3) {
                        extraHeight = region.height - segment.getLayoutSize((byte) 1);
                        region.next = null;
                        if (extraHeight < 0.0F || limitWidth != 0.0F && region.width >= limitWidth) {
                            extraHeight = 0.0F;
                        }
                    }
                } else if (stopCode == 11) {
                    rubyHandled = 1;
                    float savedIndent = lineIndent;
                    float savedWidth = lineWidth;
                    byte savedAlign = shapeStyle.alignment;
                    byte savedFirstMode = shapeStyle.firstLineMode;
                    byte savedBullet = paraStyle.bulletType;
                    if (savedBullet == 3 || savedBullet == 2) {
                        paraStyle.bulletType = 1;
                    }
                    long baseOffset = RubyUtil.findBaseOffset(doc, segment.getEndOffset(doc));
                    TextRun baseRun = doc.getParaRun(baseOffset);
                    boolean rubyFlag = true;
                    float rubyOffset = 0.0F;
                    int rubyMode = 1;
                    int rubyExtra = 0;
                    boolean isRubyGrid = attr.isRubyGrid(baseRun);
                    if (isRubyGrid) {
                        SectionInfo sectionInfo = (SectionInfo) line.getSectionInfo();
                        int charsPerLine = sectionInfo.getSection().getGridSetting().getCharsPerLine();
                        int linesPerPage = sectionInfo.getSection().getGridSetting().getLinesPerPage();
                        boolean gridEnabled = attr.isGridEnabled((TextDocument) doc);
                        float gridPitch = attr.getGridPitch((TextDocument) doc) / 20;
                        float gridLeft = DlgUtility.scaleTwips(attr.getGridLeft((TextDocument) doc)) / 20.0F;
                        float gridRight = DlgUtility.scaleTwips(attr.getGridRight((TextDocument) doc)) / 20.0F;
                        float gridX = lineIndent + gridLeft;
                        float gridWidth = lineWidth - (gridLeft + gridRight);
                        int gridAlign = 0;
                        int defaultAlign = attr.getGridAlign((TextDocument) doc);
                        int rubyAlign = 0;
                        if (charStyle.effects.kindCode != 14) {
                            rubyAlign = attr.getRubyAlign(baseRun);
                        }
                        if (rubyAlign < 0) {
                            rubyAlign = defaultAlign;
                        }
                        if (rubyAlign == 0) {
                            shapeStyle.alignment = 0;
                            gridAlign = 0;
                        } else if (rubyAlign == 1) {
                            shapeStyle.alignment = 1;
                            gridAlign = 1;
                        } else if (rubyAlign == 2) {
                            shapeStyle.alignment = 2;
                            gridAlign = 2;
                        } else if (rubyAlign == 3) {
                            shapeStyle.alignment = 3;
                            gridAlign = 1;
                        }
                        shapeStyle.firstLineMode = 0;
                        shapeStyle.dashOffset = 0.0F;
                        float gridStart = 0.0F;
                        rubyStart = line.getStartOffset(doc);
                        region.next = null;
                        rubyHeight = RubyLayout.layoutGrid(doc, attr, textRun, elem, elem, paraBox, line, number, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes, gridStart, curY,
                                contentWidth, region.width, remaining, leftIndent, startOffset, paraEnd, rangeEnd, flag, supportSquareWrap, stopCode, isRubyGrid, gridEnabled, gridPitch, charsPerLine, linesPerPage, (byte) gridAlign);
                        segment = elem.getLastChild();
                        line = segment;
                        float restoredIndent = savedIndent;
                        float restoredWidth = savedWidth;
                    } else {
                        paraBox = (ParagraphBox) DrawObjectFactory.createFromType(textRun, (short) 14, null);
                        ((TextFlowEditor) wrapLine).setExtraOffset((int) (segment.getEndOffset(doc) - startOffset));
                        stopCode = RubyLayout.layoutRuby(doc, attr, textRun, elem, wrapLine, paraBox, wrapLine, number, charStyle, paraStyle, shapeStyle, legInNodes, legOutNodes, wrapLine.getX(),
                                wrapLine.getY(), lineWidth, remaining, leftIndent, startOffset, baseOffset, paraEnd, rangeEnd, flag, supportSquareWrap, stopCode, isRubyGrid, rubyFlag, rubyOffset, rubyMode, rubyExtra);
                        if (stopCode == 12 || stopCode == 13) {
                            stopCode = 2;
                        }
                    }
                    lineIndent = savedIndent;
                    lineWidth = savedWidth;
                    shapeStyle.alignment = savedAlign;
                    shapeStyle.firstLineMode = savedFirstMode;
                    paraStyle.bulletType = savedBullet;
                    if (paraBox != null && !paraBox.isEmpty()) {
                        paraBox.setHasNumber(number != null);
                        if (!isRubyGrid) {
                            paraBox.getLayoutSize((byte) 1);
                            line = paraBox;
                        }
                        segment = paraBox;
                    }
                }
                shapeStyle.inlineFlag = savedInline;
                long segEnd = segment.getEndOffset(doc);
                float segActualWidth = fixedSegWidth == 0.0F ? segment.getWidth() : fixedSegWidth;
                float segLayoutHeight = segment.getLayoutSize((byte) 1);
                int accept = forcedRegion;
                if (segLayoutHeight > 0.0F && segEnd > segStart && accept == 0) {
                    if (segActualWidth == 0.0F) {
                        if (stopCode > 2) {
                            accept = 1;
                        }
                    } else if (segActualWidth > 0.0F) {
                        if (stopCode != 2 && stopCode != 1) {
                            if (ParaLayoutUtil.isNearlyEqual(segActualWidth - ((TextFlowEditor) segment).getTrailingSpace(), region.width, 2)) {
                                accept = 1;
                            } else if (stopCode == 3) {
                                accept = 1;
                            }
                        } else {
                            accept = 1;
                        }
                    }
                }
                float acceptedHeight;
                if (accept != 0) {
                    acceptedHeight = segment.getLayoutSize((byte) 1);
                    maxRight = Math.max(segActualWidth, segment.getX() + segActualWidth);
                } else {
                    acceptedHeight = 0.0F;
                }
                if (stopCode == 11) {
                    if (acceptedHeight != 0.0F) {
                        segHeight = rubyHeight;
                    }
                } else if (acceptedHeight != 0.0F && segment.getFirstChild() != null) {
                    int bigGap = region.next != null && region.next.width > UIConstants.DPIAdjust(22.4) ? 1 : 0;
                    segStart = segEnd;
                    skipWidth = minWidth;
                    segHeight = Math.max(segHeight, acceptedHeight);
                    ((TextFlowEditor) line).setExtraOffset((int) (segStart - startOffset));
                    if (segStart >= layoutEnd || stopCode == 4 || stopCode == 3 && bigGap == 0) {
                        break;
                    }
                } else {
                    LineFinisher.getInstance().finishLine(segment, paraStyle, shapeStyle, doc, legInNodes);
                    if (segment != line) {
                        line.removeChild(segment, false);
                    }
                    skipWidth = Math.max(region.width, skipWidth);
                }
                region = region.next;
            }
            lineHeight = segHeight;
            if (stopCode == 11) {
                if (lineHeight == 0.0F) {
                    wrapSkip = Math.max(minRegionHeight, 1.0F);
                    if (ParaLayoutUtil.isNearlyEqual(wrapSkip + savedHeight, remaining, 4)) {
                        if (elem.getFirstChild() != line) {
                            break;
                        }
                        if (!fitFirst) {
                            usedHeight = 0.0F;
                            break;
                        }
                        checkWrap = false;
                    }
                    LayoutNode prev;
                    for (; line != null && line.getStartOffset(doc) >= rubyStart; line = prev) {
                        prev = line.getPrevSibling();
                        elem.removeChild(line, true);
                    }
                    line = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                    elem.appendChild(line);
                    ((TextFlowEditor) line).setBaseOffset((int) (rubyStart - startOffset));
                    line.setType((short) 0);
                    continue;
                }
            } else {
                line.setSize(maxRight <= 0.0F ? contentWidth : maxRight, segHeight);
                line.setDisabled(false);
                if (!(lineHeight > 0.0F) || line.getFirstChild() == null) {
                    curOffset = line.getStartOffset(doc);
                    wrapSkip = Math.max(minRegionHeight, 1.0F);
                    if (ParaLayoutUtil.isNearlyEqual(wrapSkip + savedHeight, remaining, 4)) {
                        if (elem.getFirstChild() != line) {
                            break;
                        }
                        if (!fitFirst) {
                            usedHeight = 0.0F;
                            break;
                        }
                        checkWrap = false;
                    }
                    elem.removeChild(line, true);
                    line = DrawObjectFactory.createFromType(textRun, (short) 2, null);
                    elem.appendChild(line);
                    ((TextFlowEditor) line).setBaseOffset((int) (curOffset - startOffset));
                    line.setType((short) 0);
                    continue;
                }
                float alignWidth = fixedWidth != 0 ? shapeStyle.opacity - shapeStyle.lineWidth - shapeStyle.miterLimit : contentWidth;
                if (rubyHandled == 0) {
                    ((WrapLine) line).alignContent(charStyle, paraStyle, shapeStyle, number, alignWidth, (short) 2, !FlagUtil.isBitSet(flag, 9));
                }
                lineHeight = line.getLayoutSize((byte) 1) - skipTotal;
            }
            line.setSize(maxRight <= 0.0F ? contentWidth : maxRight, segHeight);
            line.setDisabled(false);
            Object unusedTail = null;
        }
        long lineEnd = line.getEndOffset(doc);
        if (!fitFirst && breakOffset == layoutEnd && lineEnd > layoutEnd) {
            if (line.getPrevSibling() != null) {
                usedHeight = elem.getLayoutSize((byte) 1);
                break;
            }
            usedHeight = 0.0F;
            break;
        }
        float advance = lineHeight + extraHeight;
        extraHeight = 0.0F;
        curY += advance;
        if (region != null) {
            regionBottom = regionBottom == 0.0F ? region.top + region.height : region.height;
        }
        float wrapAdvance = region != null && elem.getPrevSibling() != null ? regionBottom : advance;
        remaining -= charStyle.level >= 15 && region != null && !(region.left + region.width <= elem.getX() + contentWidth) && !(line.getMarginBottom() > 0.0F) ? wrapAdvance : advance;
        if (draw) {
            if (elem.getPrevSibling() != null && elem.getPrevSibling().getNodeType() == 4) {
                char ch = doc.charAt(curOffset);
                int formFeedLine = ch != '\f' && ch != '\u000e' && ch != '\u000f' || maxHeight != 0.9000244F ? 0 : 1;
                if (charStyle.level >= 15 && formFeedLine != 0 && ParaLayoutUtil.isNearlyEqual(remaining, 0.0F, 1)) {
                    break;
                }
            }
            if (remaining < 0.0F && charStyle.level >= 15 && region != null && remaining + region.height - advance > 0.0F && styleCode != 1152921504606846976L) {
                usedHeight = 0.0F;
            }
            int splitLine = (doc.charAt(curOffset) == '\u000f' && elem.getPrevSibling() != null
                    && (!(doc instanceof EditableDocument) || !((EditableDocument) doc).isReadMode() && !((EditableDocument) doc).isRevisionMode()) && !charStyle.previewMode ? 1
                    : 0) != 0 && line instanceof TextFlowEditor && ((TextFlowEditor) line).getLineCount() > 1 ? 1 : 0;
            if ((!fitFirst || splitLine != 0) && remaining < 0.0F && !FlagUtil.isBitSet(flag, 29)) {
                usedHeight -= wrapSkip;
                if (shapeStyle.frameKind == 4 && borderBottom == 0.0F || inPage != 0 || TextEditUtil.styleCodeOf(curOffset) == 3458764513820540928L) {
                    if (stopCode != 4 || !(line instanceof TextFlowEditor) || ((TextFlowEditor) line).getLineCount() != 1) {
                        break;
                    }
                } else if (borderBottom != 0.0F && (scanPos != 3L && stopCode != 4 || stoppedAtTable != 0) && lineEnd < layoutEnd) {
                    if (remaining + borderBottom < 0.0F) {
                        elem.frameBorder.bottomPadding = 0.0F;
                        break;
                    }
                } else {
                    float spaceAfter = line.getSpaceAfter();
                    if (FontUtils.isExactSpacing(((TextFlowEditor) line).getLineSpacingRule())) {
                        spaceAfter -= FontUtils.getExtraLeading(line.getHeight());
                    }
                    if (remaining + spaceAfter < 0.0F) {
                        break;
                    }
                }
            }
        }
        usedHeight += advance;
        curOffset = lineEnd;
        if (line.getParent() != elem) {
            line.setParent(elem);
        }
        if (singleLine) {
            line = null;
            break;
        }
        skipTotal = 0.0F;
        wrapSkip = 0.0F;
        isFirstLine = false;
        LayoutNode prevLine = line;
        stoppedAtTable = stopCode == 8 ? 1 : 0;
        if ((FlagUtil.isBitSet(flag, 29) || charStyle.effects.kindCode == 98) && curOffset >= rangeEnd) {
            line = null;
            break;
        }
        if (draw && line != null && line.getEndOffset(doc) - line.getStartOffset(doc) >= 2L && doc.charAt(line.getEndOffset(doc) - 1L) == '\n'
                && doc.charAt(line.getEndOffset(doc) - 2L) == '\u000f') {
            line = null;
            break;
        }
        if (migrateFlag && stopCode == 4 && stoppedAtTable == 0 || (!draw || curOffset >= layoutEnd) && (draw || curOffset >= elemEnd)) {
            char firstChar = doc.charAt(startOffset);
            char secondChar = layoutEnd - startOffset > 1L ? doc.charAt(startOffset + 1L) : '\0';
            if (inPage != 0 && shapeStyle.scale > remaining && !fitFirst && !elem.splitFlag
                    || remaining < 0.0F && styleCode == 0L && !charStyle.previewMode && firstChar == '\u000f' && secondChar == '\n') {
                keepLine = 1;
                curOffset = line.getStartOffset(doc);
                break;
            }
            line = null;
            break;
        }
        line = DrawObjectFactory.createFromType(textRun, (short) 2, null);
        insertNodeAfter(elem, prevLine, line);
        ((TextFlowEditor) line).setBaseOffset((int) (curOffset - startOffset));
        ((TextFlowEditor) line).setExtraOffset((int) (paraEnd - startOffset));
        line.setType((short) 0);
        if (shapeStyle.retryOnOverflow && remaining < 0.0F) {
            retry = retry != 0 ? 0 : 1;
        }
        if (fitFirst) {
            fitFirst = false;
            flag = FlagUtil.setBit(flag, 4, false);
        }
    }
    if (clearNumber != 0) {
        elem.clearNumber();
    }
    if (!fitFirst && legInNodes != null && legInNodes.size() > 0) {
        int size = legInNodes.size();
        LayoutNode first = elem.getFirstChild();
        for (int index = 0; index < size; index++) {
            WrapObject obj = (WrapObject) legInNodes.get(index);
            long objStart = obj.getStartOffset(doc);
            if (objStart >= startOffset && objStart < layoutEnd && obj instanceof FloatingShape && ((FloatingShape) obj).isPending() && first instanceof WrapLine
                    && !(obj.getY() > startY + paraStyle.topMargin + first.getY() + first.getHeight()) && !(obj.getY() + obj.getHeight() < startY + paraStyle.topMargin + first.getY())
                    && !(first.getHeight() + obj.getHeight() > paraStyle.pageHeight - paraStyle.topMargin - paraStyle.bottomMargin)) {
                usedHeight = 0.0F;
                ((FloatingShape) obj).setPending(false);
            }
        }
    }
    paraStyle.timeB = meetNodeIN ? initTimeB : paraStyle.timeB;
    if (firstChild != null && elem.getFirstChild() != firstChild) {
        ParaLayoutUtil.releaseCachedLines(firstChild, cachedLine);
    }
    if (reuseLayout && firstLineNode != null) {
        ParaLayoutUtil.finishCachedLayout(elem, firstLineNode, lastCached, inNode, charStyle, (short) 2, (byte) 0, usedHeight);
        if (rootView != null && rootView.getNodeType() != 10) {
            rootView.setCachedBounds(inNode);
        }
    } else {
        if (inNode != null) {
            ParaLayoutUtil.finishCachedLayout(elem, elem.getFirstChild(), null, inNode, charStyle, (short) 2, (byte) 0, usedHeight);
        }
        if (rootView != null && rootView.getNodeType() != 10) {
            rootView.setCachedBounds(null);
        }
    }
    if (!(usedHeight <= 0.0F) && keepLine == 0) {
        elem.setDisabled(false);
        elem.setSize(contentWidth, usedHeight);
        if (singleLine) {
            elem.getLayoutCache().release();
            return null;
        }
        if (paraEnd <= curOffset) {
            elem.finishLayout();
            result = null;
            if (paraEnd == curOffset) {
                if (ParaLayoutUtil.endsWithPageBreak(doc, attr, charStyle, paraStyle, textRun)) {
                    elem.setBreakKind(2);
                    LayoutNode parent = elem.getParent();
                    if (parent != null && parent.getNodeType() == 29 && parent.getChildCount() > 1) {
                        elem.clearNumber();
                    }
                } else {
                    elem.setBreakKind(0);
                }
                if (remaining > 0.0F && remaining - elem.getSpaceAfter() < 0.0F) {
                    elem.setSpaceAfter(remaining - borderBottom);
                } else {
                    elem.setSpaceAfter(shapeStyle.scale);
                }
            } else {
                elem.setBreakKind(1);
                elem.setBreakOffset(curOffset - startOffset);
                if (!attr.isContinuedParagraph(doc.getParaRun(paraEnd - 1L), elem.getModel(), charStyle, false)) {
                    elem.setSpaceAfter(shapeStyle.scale);
                } else {
                    float spaceAfterValue = 0.0F;
                    if (curOffset < rangeEnd) {
                        TextRun run = doc.findParaRun(curOffset - 1L);
                        if (run != null && curOffset == run.getEnd(doc)) {
                            if (attr.isDefaultSpacing(run)) {
                                spaceAfterValue = 5.0F * DlgUtility.POINT_TO_PIXEL;
                            } else {
                                float fontSize = attr.getFontSize(run);
                                if (attr.isScaledSize(run)) {
                                    fontSize *= ParaLayoutUtil.getFontScale(doc, curOffset);
                                }
                                spaceAfterValue = fontSize * DlgUtility.POINT_TO_PIXEL;
                            }
                        }
                    }
                    elem.setSpaceAfter(spaceAfterValue);
                }
            }
        } else if (draw) {
            elem.setSpaceAfter(0.0F);
            if (border != null && charStyle.effects.kindCode != 98) {
                border.setBottomEmpty(true);
                border.bottomPadding = 0.0F;
            }
            int continueFlag = 1;
            if (stopCode != 4 && shapeStyle.retryOnOverflow && line != null && line.getFirstChild() != null) {
                LayoutNode prev = line.getPrevSibling();
                int lineCount = 0;
                for (; prev != null; prev = prev.getPrevSibling()) {
                    lineCount++;
                }
                if (elem.getPrevSibling() != null) {
                    long prevEnd = textRun.getStart(doc) - 1L;
                    TextRun prevRun = doc.runAt(prevEnd);
                    if (attr.isSameParagraphGroup(doc.getParaRun(prevEnd), prevRun, charStyle)) {
                        for (LayoutNode node = elem.getPrevSibling().getFirstChild(); node != null; node = node.getNextSibling()) {
                            lineCount++;
                        }
                    }
                }
                int lastIsEnd = line.getStartOffset(doc) + lastLineLength >= paraEnd ? 1 : 0;
                if (lineCount >= 2 && (lastIsEnd == 0 || lineCount >= 3)) {
                    if (lastIsEnd != 0) {
                        line = line.getPrevSibling();
                        curOffset = line.getStartOffset(doc);
                        elem.setSize(contentWidth, usedHeight - line.getLayoutSize((byte) 1));
                    }
                } else if (!fitFirstInitial) {
                    result = elem;
                    elem.setSize(0.0F, 0.0F);
                    continueFlag = 0;
                }
            }
            if (continueFlag != 0) {
                LayoutElement nextElem = (LayoutElement) elem.getContinuation();
                if (nextElem == null) {
                    nextElem = (LayoutElement) DrawObjectFactory.createFromType(textRun, (short) 4, null);
                    elem.setContinuation(nextElem);
                    nextElem.setParent(elem.getParent());
                }
                nextElem.setDisabled(true);
                nextElem.resetStart(curOffset, doc);
                if (line != null) {
                    nextElem.removeChild(nextElem.getContentChild(), true);
                    if (line.getPrevSibling() != null) {
                        line.getPrevSibling().setNextSibling(null);
                    }
                    nextElem.setFirstChild(line);
                    line.setPrevSibling(null);
                    LineFinisher.getInstance().finishLine(line, paraStyle, shapeStyle, doc, legInNodes);
                    ((TextFlowEditor) line).setOwnerPage(null);
                }
                elem.setNextSibling(null);
                result = nextElem;
            }
        }
        if (!FlagUtil.isBitSet(flag, 8) && !FlagUtil.isBitSet(flag, 2)) {
            long end = curOffset;
            if (legInNodes != null && legOutNodes != null && (legInNodes.size() > 0 || legOutNodes.size() > 0)) {
                WrapUtil.updateFloatObjects(doc, null, elem, wrapStart, layoutEnd, legOutNodes, legInNodes, FlagUtil.isBitSet(flag, 16));
                WrapUtil.collectFloatObjects(doc, elem, wrapStart, end, legInNodes, legOutNodes);
            }
        }
        elem.updateBounds();
    } else {
        LineFinisher.getInstance().finishLine(line, paraStyle, shapeStyle, doc, legInNodes);
        result = elem;
        elem.setSize(0.0F, 0.0F);
        if (legOutNodes != null && legOutNodes.size() > 0) {
            legOutNodes.clear();
        }
    }
    elem.getLayoutCache().release();
    return result;
  }
}
