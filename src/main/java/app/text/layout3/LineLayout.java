/*
 * Lays out one line of a paragraph into a LayoutNode. layoutLine advances along x, while
 * layoutVerticalLine, layoutVerticalLineAligned and layoutRotatedLine run the same walk along y,
 * with small differences in stops, tab edges and alignment. Each walk runs from the node's start
 * offset toward the paragraph end in three nested loops: FontLayoutUtil.nextSegment supplies a
 * segment, the document supplies runs, and each run is cut by measureBreak, turned into a view by
 * createElement and placed by FlowPainter while the used extent grows. After the walk, an overflow
 * is resolved through LineBreaker and FontFeatureUtil.truncateLine, then floats, a trailing form
 * feed, kinsoku, alignment, anchors and revision marks are settled. The LineState is shared with
 * every callee: its justify value is saved on entry and restored at each return, and the final
 * status is both stored on the node and returned.
 */
package app.text.layout3;

import app.text.run.DrawingDefaults;
import app.text.run.FlagUtil;
import app.core.attrs.LayoutContext;
import app.core.attrs.LineState;
import app.core.attrs.ParagraphState;
import app.fields.CharInfo;
import app.attrs.DecodedText;
import app.core.text.TextChunk;
import app.doc.model.TextRun;
import app.attrs.TextDocument;
import app.doc.model.view.ContentView;
import app.doc.model.view.ElementView;
import app.geom.render.CellRef;
import app.doc.view.box.TextBoxView;
import app.format.text.JustifyHelper;
import app.format.text.TextFormatUtil;
import app.graphics.units.Metrics;
import app.text.layout4.LineBreaker;
import app.text.chars.CharUtil;
import app.doc.layout.DocumentHelper2;
import app.fields.FieldManager;
import app.preview.ShapeStyle;
import app.preview.PreviewController;
import app.text.model.PositionUtil;
import app.style2.RevisionTips;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.TextLayoutState;
import emo.system.SystemInfo;

import java.util.List;

/**
 * Holds only static routines and no fields, so all per-line state lives in locals or in the
 * LayoutNode, ParagraphState and LineState passed in by the caller.
 */
public class LineLayout {

    /**
     * Fills rootNode with the views of one horizontal line and returns its status. Positions start
     * at rootNode's own start offset. startPosition is the base from which the node length and
     * text-source offsets are measured. nextStartPosition bounds the text used for indent and
     * break searches, and paraEndPosition, clipped by any stop position in the same story, ends
     * the walk. fitMode becomes lineFlags with bit 4 set, and the bits read from it steer
     * splitting, skipping and alignment.
     */
    public static int layoutLine(TextDocument document, LayoutNode rootNode, app.style2.AttrStyleManager paintList, TextRun run,
            LayoutContext defaultProperties, ParagraphState paraProperties, LineState dteData, AttrOps attrOps,
            List leftFloats, List rightFloats, float lineX, float lineY, float lineWidth, float widthForLine,
            float extraWidth, long startPosition, long nextStartPosition, long paraEndPosition, int fitMode,
            int layoutMode) {
        // The node's layout mode is recomputed from the context and the line state, initLine
        // prepares the node for startPosition, and the width budget is published on the shared
        // paragraph state before any piece is measured.
        rootNode.setLayoutMode(FontFeatureUtil.computeLayoutMode(defaultProperties, dteData, rootNode.getLayoutMode()));
        FontFeatureUtil.initLine(rootNode, defaultProperties, paraProperties, dteData, startPosition);
        paraProperties.lineWidth = widthForLine;
        // The revision marker is cleared first and is set again only at the end when change
        // tracking is on, so a line that is laid out again never keeps an old marker.
        rootNode.setAuthorId(false);
        // Saved so that every exit can put justify back: the loop sets it to 0 on stops and on tab
        // width expansion, and body-paragraph handling overwrites it by direction.
        byte cacheJustify = dteData.justify;
        // A positive indent on the line state marks a body paragraph. It switches on the
        // direction-based justify below, the JustifyHelper break search in measureBreak when bit
        // 28 is set, and the indent shrink or width cap after the walk.
        boolean bodyPrg = dteData.indent > 0.0F;
        boolean checkBreakRun = false;
        boolean breakAtStart = false;
        if (bodyPrg) {
            dteData.justify = rootNode.getDirection() == 0 ? (byte) 0 : (byte) 1;
            // Break-run checking is on only when bit 28 of fitMode is set, the node has no tail
            // and the line starts exactly at the run's start. In that case a break run met in the
            // loop ends the line before it is laid out.
            checkBreakRun = FlagUtil.isSet(fitMode, 28) && rootNode.getTail() == null
                    && rootNode.getStartOffset(document) == run.getStartOffset(document);
        }
        // startOfLine is the first position laid out. It can differ from startPosition, which
        // stays the base for lengths and text-source offsets.
        long startOfLine = rootNode.getStartOffset(document);
        // Applies only to a node whose grandparent has node type 29. A single alignment entry of 3
        // moves the line so its text begins at the first tab stop, and a single entry of 0 with a
        // positive stop pulls the line back by the parent's scale.
        if (rootNode.getParent().getParent() != null && rootNode.getParent().getParent().getNodeType() == 29) {
            if (dteData.alignments != null && dteData.alignments.length == 1 && dteData.alignments[0] == 3) {
                // The chunk spans startOfLine up to nextStartPosition and is taken from a pool,
                // which is why it is recycled once the indent has been measured.
                TextChunk chunk = document.getChunk(startOfLine, nextStartPosition - startOfLine, defaultProperties,
                        TextChunk.obtain());
                TextRun container = document.getContainer(startOfLine, dteData.textSource);
                if (container != null) {
                    long containerEnd = container.getEndOffset(document);
                    byte containerKind = container.getKind(document);
                    // The chunk is marked partial when the enclosing container ends before
                    // nextStartPosition or has a non-zero kind, so the indent is measured over
                    // incomplete text.
                    if (containerEnd < nextStartPosition || containerKind != 0) {
                        chunk.markPartial();
                    }
                }
                // measureIndent receives -1 when the line does not start at position 0 and 0 when
                // it does, and false selects horizontal measuring.
                float indent = LayoutUtils.measureIndent(document, defaultProperties, paraProperties, dteData, chunk,
                        rootNode, startOfLine > 0L ? -1 : 0, 1, widthForLine, false, fitMode);
                // The node moves only when the first stop lies past the measured indent. The left
                // edge shifts by the difference, and the position shifts by the difference less
                // the parent's left margin when the parent has node type 3. For example, stop 144,
                // indent 36 and margin 10 give shifts of 108 and 98.
                if (dteData.tabPositions[0] - indent > 0.0F) {
                    float margin = 0.0F;
                    if (rootNode.getParent().getNodeType() == 3) {
                        margin = ((LayoutElement) rootNode.getParent()).getMarginLeft();
                    }
                    rootNode.setLeft(rootNode.getX() + dteData.tabPositions[0] - indent);
                    rootNode.setPosition(rootNode.getX() + dteData.tabPositions[0] - indent - margin, rootNode.getY());
                }
                TextChunk.recycle(chunk);
            } else if (dteData.alignments != null && dteData.alignments.length == 1 && dteData.alignments[0] == 0
                    && dteData.tabPositions[0] > 0.0F && rootNode.getParent().getNodeType() == 3) {
                // Left-aligned single stop inside a type 3 parent: the node's position moves left
                // by the parent element's scale value at index 0, while y is kept.
                LayoutElement parentElement = (LayoutElement) rootNode.getParent();
                rootNode.setPosition(rootNode.getX() - parentElement.getScale(0), rootNode.getY());
            }
        }
        // Bit 13 clear turns on symbol splitting in measureBreak, bit 14 clear allows runs to be
        // split and floating objects to be placed, and bit 12 is handed to LineBreaker.findBreak.
        boolean isBreakSymbolSplitMode = !FlagUtil.isSet(fitMode, 13);
        boolean hasLineSplitable = !FlagUtil.isSet(fitMode, 14);
        boolean isBreakSymbolSplitModeInner = FlagUtil.isSet(fitMode, 12);
        // Bit 4 marks the first piece of the line. It stays set only until that piece completes
        // with status 0, so prepareRun and layoutRun can tell that piece apart from the rest.
        int lineFlags = FlagUtil.set(fitMode, 4, true);
        // The story base of the line start decides which paragraph bounds apply: wrap bounds and a
        // stop position from another story base are replaced by 0, and a stop of 0 then clips
        // nothing.
        long runKey = PositionUtil.getStoryBase(startOfLine);
        long wrapEndAll = paraProperties.wrapEnd;
        long wrapStartAll = paraProperties.wrapStart;
        long wrapStart = runKey == PositionUtil.getStoryBase(wrapStartAll) ? wrapStartAll : 0L;
        long wrapEnd = runKey == PositionUtil.getStoryBase(wrapEndAll) ? wrapEndAll : 0L;
        long stopPosition = runKey == PositionUtil.getStoryBase(paraProperties.stopPosition)
                ? paraProperties.stopPosition : 0L;
        // True for two fixed story bases, and for a third one only inside a text box. It changes
        // how fields become views, lifts the run cap for symbol fields and blocks tab width
        // expansion at compat level 15 and above.
        boolean isSpecialStory = runKey == 1152921504606846976L || runKey == 2305843009213693952L
                || paraProperties.inTextBox && runKey == 5764607523034234880L;
        int viewMode = defaultProperties.view.mode;
        // Cluster handling applies when the grid is enabled outside mode 23 and the paragraph
        // direction is neither 1 nor 2 (or the story is special), or in mode 21, or in mode 18 for
        // document type 11.
        boolean clusterText = defaultProperties.view.gridEnabled && viewMode != 23
                && (paraProperties.direction != 1 && paraProperties.direction != 2 || isSpecialStory)
                || viewMode == 21 || document.getDocType() == 11 && viewMode == 18;
        // The stop position only ever shortens the walk: a paragraph end of 500 and a stop of 420
        // give 420.
        if (stopPosition > 0L) {
            paraEndPosition = Math.min(paraEndPosition, stopPosition);
        }
        // Preview ranges overlapping this node give edges at which pieces are cut, so a preview
        // edge inside a run starts a new piece.
        ShapeStyle ranges = PreviewController.findOverlappingPreview(rootNode, document);
        long[] highlightPositions = ranges != null ? ranges.getRanges() : null;
        int baseFlags = 0;
        // Bit 29 of lineFlags turns clustering off. When clustering is on, bit 6 is preset in
        // breakMode before the first measure and is carried through each later call.
        boolean useCluster = clusterText && !FlagUtil.isSet(lineFlags, 29);
        int breakMode = useCluster ? FontLayoutUtil.setBit(baseFlags, (byte) 6) : baseFlags;
        // paraAttributes follows the paragraph the walk is in. It changes only when skipping moves
        // into another paragraph without an outer element.
        app.doc.model.CellRef paraAttributes = run.asCursor();
        // Cluster bounds from LayoutUtils.findCluster: indexes 0 and 1 bound the current cluster
        // and index 2 holds its bidi level. The array is passed back into each call.
        long[] positions = null;
        boolean nestedRun = false;
        // Stays true while only skipped runs are met. Any run that reaches field handling or
        // measuring clears it.
        boolean emptyLine = true;
        // Only the first paragraph crossing during skipping does the full nested-paragraph test.
        // Later crossings in the same line skip it.
        boolean checkParagraph = true;
        boolean firstRun = true;
        boolean done = false;
        // Allows the tab-driven width expansion at most once per line.
        boolean widthReset = false;
        dteData.widthExpanded = false;
        // Stays 0 while the walk goes on. The loop sets 6, 9 or 11 for grid-wrap, page-break and
        // column-break stops, layoutRun returns its own codes, 8 marks reaching the stop position
        // and 2 marks a cluster overflow. Any non-zero value ends all three loops.
        int status = 0;
        long runEnd = 0L;
        long runStart = 0L;
        // position is the next offset not yet laid out. nextPosition is where the last piece ended
        // and becomes the line end used for the node length.
        long position = startOfLine;
        long nextPosition = position;
        short runType = 0;
        // The advance used so far along the line. It is reset from each view's x after layout,
        // then grows by the view's counted width.
        float usedWidth = 0.0F;
        List floatList = null;
        // pendingTab is a tab whose width is held back until a following tab or a matching decimal
        // piece settles it. lastTab keeps the last tab view for the end-of-line adjustment.
        CellRef pendingTab = null;
        CellRef lastTab = null;
        TextRun currentRun = null;
        TextRun prevRun = null;
        TextRun outerElement = null;
        // Taken from a pool, handed through nextSegment on each segment and released after the
        // loops, before any return.
        TextLayoutState textLayoutState = FontLayoutUtil.obtainLayoutState();
        // Outer loop, one pass per segment. It stops at the paragraph end, when a stop sets done,
        // or when status turns non-zero.
        while (position < paraEndPosition && !done && status == 0) {
            // Run data is reloaded only once position passes the cached run end. runEnd starts at
            // 0, so the first pass always loads the run.
            if (position >= runEnd) {
                currentRun = document.getLeafElement(position);
                runEnd = document.getRunEnd(position);
                runStart = document.getRunStart(position);
                runType = FlowPainter.getRunType(document, currentRun);
                // True when the run sits deeper than the paragraph run. Clustering and the
                // grid-wrap stop both depend on it.
                nestedRun = paintList.getNestingDepth(currentRun, run) > 0;
            }
            // The segment end bounds the run loop and each piece. The segment's font state and
            // spacing are given to every view created inside it.
            textLayoutState = FontLayoutUtil.nextSegment(position, runEnd, paraEndPosition, currentRun, prevRun,
                    rootNode, startOfLine, run, startPosition, nextStartPosition, dteData, paintList,
                    defaultProperties, hasLineSplitable, document, runType, textLayoutState);
            prevRun = currentRun;
            // Run loop over the runs within the segment. The same reload as above is needed
            // because skipping and pieces carry position past runEnd.
            while (position < textLayoutState.end && status == 0) {
                if (position >= runEnd) {
                    currentRun = document.getLeafElement(position);
                    runEnd = document.getRunEnd(position);
                    runStart = document.getRunStart(position);
                    runType = FlowPainter.getRunType(document, currentRun);
                    nestedRun = paintList.getNestingDepth(currentRun, run) > 0;
                }
                app.doc.model.CellRef runProperties = currentRun.asCursor();
                // A break run ends the line without laying it out. At the line start it only
                // records breakAtStart; later in the line it marks the line state broken for the
                // body-paragraph step after the walk.
                if (checkBreakRun && RangeOperations.isBreakRun(paintList, currentRun, document)) {
                    if (position == startOfLine) {
                        breakAtStart = true;
                    } else {
                        // Every return of this method clears broken again, so only the finishing
                        // calls of this line see it.
                        dteData.broken = true;
                    }
                    done = true;
                    break;
                }
                // prepareRun is not called in view modes 14, 16, 27 and 98.
                if (viewMode != 14 && viewMode != 16 && viewMode != 27 && viewMode != 98) {
                    PageLayout3.getInstance().prepareRun(document, defaultProperties, paraProperties, dteData, run,
                            currentRun, rootNode, position, runEnd, lineFlags, layoutMode);
                }
                // Grid-wrap stop: the line ends with status 6 and justification off when the grid
                // is on and all of these hold: no break-run check, layout mode other than 1 or 2,
                // no nesting, a positive width, a run of wrap type 2 that is not nested and not a
                // checkbox character, and bit 29 clear.
                if (!checkBreakRun && layoutMode != 1 && layoutMode != 2 && paraProperties.nesting == 0
                        && defaultProperties.view.gridEnabled && widthForLine > 0.0F
                        && paintList.getWrapType(runProperties) == 2 && !nestedRun
                        && !CheckBoxUtility.getInstance().isCheckBoxChar(document.getCharAt(position))
                        && !FlagUtil.isSet(lineFlags, 29)) {
                    status = 6;
                    dteData.justify = 0;
                    done = true;
                    break;
                }
                // A run with a positive page-break value and object index -2 ends the line with
                // status 9 before it is laid out. The column-break test below does the same with
                // status 11.
                if (paintList.getPageBreak(runProperties) > 0 && paintList.getObjectIndex(runProperties) == -2) {
                    status = 9;
                    dteData.justify = 0;
                    done = true;
                    break;
                }
                if (paintList.getColumnBreak(runProperties) > 0 && paintList.getObjectIndex(runProperties) == -2) {
                    status = 11;
                    dteData.justify = 0;
                    done = true;
                    break;
                }
                // A run is skipped when it is hidden for this paragraph or DocumentHelper2 marks
                // its position as skipped.
                boolean skipRun = paintList.isHiddenRun(runProperties, paraAttributes, defaultProperties,
                        hasLineSplitable, true)
                        || DocumentHelper2.isSkipped(document, position, isSpecialStory, runProperties);
                if (!skipRun) {
                    int objectIndex = paintList.getObjectIndex(runProperties);
                    // A run carrying an object index of 0 or more is also skipped when splitting
                    // is off or when placeObject returns true. recordFloat keeps the outcome for
                    // applyFloats after the walk.
                    if (objectIndex >= 0) {
                        skipRun = !hasLineSplitable || FlowPainter.placeObject(document, defaultProperties, rootNode,
                                paraProperties, position, wrapEnd, wrapStart, objectIndex, leftFloats, rightFloats,
                                paraProperties.floats, lineFlags);
                        floatList = FontFeatureUtil.recordFloat(skipRun, position, startPosition, floatList);
                    }
                }
                if (skipRun) {
                    // A skipped run is jumped over unless it is the paragraph's last run with bit
                    // 21 set and bit 29 clear. In that case position moves to runEnd - 1, so the
                    // final character is still laid out: a hidden run from 40 to 50 ending the
                    // paragraph at 50 keeps only position 49.
                    if (runEnd != paraEndPosition || !FlagUtil.isSet(lineFlags, 21) || FlagUtil.isSet(lineFlags, 29)) {
                        position = runEnd;
                        nextPosition = runEnd;
                        // Skipping past nextStartPosition while still before the paragraph end
                        // enters the next paragraph's text. That text joins this line only under
                        // the order checks below; otherwise the line stops with nestedBreak set.
                        if (position >= nextStartPosition && position < paraEndPosition) {
                            if (checkParagraph) {
                                // On the first crossing, the line stops at once when the new
                                // paragraph starts at or after position and its order is not
                                // Integer.MIN_VALUE. An order of 0 makes the outer element the
                                // source of later paragraph lookups.
                                run = document.getParagraphElement(position);
                                if (run.getStartOffset(document) >= position
                                        && paintList.getOrder(run.getCellRef()) != Integer.MIN_VALUE) {
                                    dteData.nestedBreak = true;
                                    done = true;
                                    break;
                                }
                                if (paintList.getOrder(run.getCellRef()) == 0) {
                                    outerElement = document.getOuterElement(position);
                                }
                                checkParagraph = false;
                            }
                            // With an outer element, the paragraph comes from that element and
                            // paraAttributes keeps its previous value. Without one, both are taken
                            // afresh from the document.
                            if (outerElement != null) {
                                run = outerElement.getElementAt(document, position);
                            } else {
                                run = document.getParagraphElement(position);
                                paraAttributes = run.asCursor();
                            }
                            // The paragraph joins the line when its order is Integer.MIN_VALUE and
                            // either the line already has content or, on an empty line, the
                            // document paragraph's table level is also Integer.MIN_VALUE. Only
                            // that empty-line path reassigns run inside the condition.
                            if (paintList.getOrder(run.getCellRef()) == Integer.MIN_VALUE
                                    && (!emptyLine || paintList.getTableLevelOf(
                                            run = document.getParagraphElement(position)) == Integer.MIN_VALUE)) {
                                // Joining extends nextStartPosition to the joined paragraph's end,
                                // and the walk continues into it.
                                nextStartPosition = run.getEndOffset(document);
                                continue;
                            }
                            dteData.nestedBreak = true;
                            done = true;
                            break;
                        }
                        // Resumes the run loop at runEnd, which loads the next run.
                        continue;
                    }
                    position = runEnd - 1L;
                }
                // From here the run counts as content, even if it is a field that is skipped next.
                emptyLine = false;
                boolean isField = paintList.isField(runProperties);
                if (isField) {
                    // skipField may move position past field text that this view mode does not
                    // show. If it moved, the loop restarts from the new position and no view is
                    // created.
                    long skipTo = FontFeatureUtil.skipField(position, runEnd, viewMode, lineFlags, document);
                    if (skipTo != position) {
                        position = skipTo;
                        continue;
                    }
                }
                // Marks where the fetched text starts. measureBreak indexes that text by start -
                // savedPosition, so the value must stay fixed for the whole piece loop.
                long savedPosition = position;
                // Text comes from the line state's text source when one is set, with offsets
                // relative to startPosition, and otherwise from the document. It covers position
                // to runEnd and is released after the piece loop.
                DecodedText text = dteData.textSource == null ? document.getText(position, runEnd - position)
                        : dteData.textSource.getText(document, position, position - startPosition, runEnd - position);
                // A result of 0 or below counts as no edge. The piece limit is the nearest of the
                // edge, the paragraph end and the segment end: run end 150, edge 130, paragraph
                // end 200 and segment end 160 give 130.
                long highlightStart = PreviewController.findEdgeInRange(highlightPositions, position, runEnd);
                long segmentEnd = Math.min(Math.min(highlightStart > 0L ? highlightStart : runEnd, paraEndPosition),
                        textLayoutState.end);
                nextPosition = position;
                // Piece loop: measure, create and lay out one view per pass, until segmentEnd is
                // reached, status turns non-zero or a cluster overflows.
                while (nextPosition < segmentEnd) {
                    // breakMode carries bits from piece to piece. measureBreak writes the kind and
                    // length into it, bit 2 is read as the tab flag, and bits 3 and 4 exclude a
                    // piece from clustering.
                    breakMode = measureBreak(text, document, defaultProperties, paraProperties, dteData, position,
                            segmentEnd, savedPosition, runType, isBreakSymbolSplitMode, lineFlags, isField, breakMode,
                            isSpecialStory);
                    long runLimit = position + FontFeatureUtil.getLength(breakMode);
                    boolean isTab = FontLayoutUtil.testBit(breakMode, (byte) 2);
                    CellRef view = createElement(currentRun, position, document, defaultProperties, isTab,
                            isSpecialStory, runType, isField, breakMode);
                    // In a nested run with clustering on, outside body paragraphs and for non-tab
                    // pieces, the piece end is replaced by clusterEnd's result and the view takes
                    // the bidi level stored at index 2.
                    if (nestedRun && useCluster && !bodyPrg && !isTab && !FontLayoutUtil.testBit(breakMode, (byte) 3)
                            && !FontLayoutUtil.testBit(breakMode, (byte) 4)) {
                        positions = LayoutUtils.findCluster(position, defaultProperties, document, paintList, positions);
                        runLimit = LayoutUtils.clusterEnd(position, runLimit, view, isField, rootNode, startPosition,
                                document, positions, textLayoutState.fontState);
                        view.setBidiLevel((byte) (int) positions[2]);
                    }
                    // Read at the moment the piece is laid out, so a width expansion from an
                    // earlier tab already applies.
                    float availableWidth = widthForLine;
                    // A new tab first settles the previous pending tab against the room left from
                    // that tab's x, then adds the pending tab's width to usedWidth.
                    if (isTab && pendingTab != null) {
                        FlowPainter.alignTab(pendingTab, view, false, 0.0F, defaultProperties,
                                widthForLine - pendingTab.getX());
                        usedWidth += pendingTab.getWidth();
                    }
                    // The segment's font state has to be on the view before layoutRun measures it.
                    view.setFontState(textLayoutState.fontState);
                    // A view of node type 68 always covers exactly one position. Other views cover
                    // the measured or cluster-adjusted piece.
                    nextPosition = view.getNodeType() == 68 ? position + 1L : runLimit;
                    // layoutRun places the view at usedWidth with availableWidth - usedWidth left
                    // and returns the new status. Tabs pass 1 in the tab slot so the painter
                    // treats the piece as a tab stop.
                    status = FlowPainter.layoutRun(document, defaultProperties, paraProperties, dteData, run, rootNode,
                            view, lineX, usedWidth, 0.0F, availableWidth - usedWidth, textLayoutState.spacing,
                            isTab ? 1 : 0, position, nextPosition, startPosition, lineFlags, true, runStart, breakMode);
                    // At paragraph level 3, outside two story bases, a view whose length differs
                    // from the requested span sets the next position through its own end offset.
                    if (paraProperties.level == 3 && runKey != 1152921504606846976L && runKey != 2305843009213693952L
                            && nextPosition - position != view.getLength()) {
                        nextPosition = view.getEndOffset(document);
                    }
                    if (view.getNodeType() == 23) {
                        ((FieldTextRun) view).updateField();
                    }
                    // Reaching or passing the stop position ends the line with status 8. After the
                    // walk, status 8 also suppresses float collection and table adjustment.
                    if (status == 0 && stopPosition != 0L && view.getEndOffset(document) >= stopPosition) {
                        status = 8;
                    }
                    // When the piece ends exactly at the cluster end, layoutCluster completes the
                    // cluster. The boolean tells it whether the cluster is one position long, and
                    // 2 selects horizontal handling.
                    if (positions != null && nextPosition == positions[1]) {
                        LayoutUtils.layoutCluster(document, defaultProperties, paraProperties, dteData, rootNode, view,
                                positions[1] - positions[0] == 1L, 2);
                    }
                    // Layout may have moved the view, so usedWidth follows the view's x before the
                    // view's width is added.
                    if (usedWidth != view.getX()) {
                        usedWidth = view.getX();
                    }
                    float viewWidth = view.getWidth();
                    // A tab wider than the room left, by more than 0.001, widens the line once:
                    // justification is turned off and widthForLine becomes
                    // DrawingDefaults.maxWidth less the node's x, or its right edge when
                    // orientation is 1. With width 400, used 380 and a tab of 50, the tab exceeds
                    // the 20 left by 30, so the line widens.
                    if (isTab && (defaultProperties.compatLevel < 15 || !isSpecialStory) && !dteData.fixedWidth
                            && viewWidth - (widthForLine - usedWidth) > 0.001F && !widthReset) {
                        dteData.widthExpanded = true;
                        widthReset = true;
                        dteData.justify = 0;
                        widthForLine = DrawingDefaults.maxWidth
                                - (dteData.orientation == 1 ? rootNode.getRight() : rootNode.getX());
                    }
                    // Any tab clears the previous pending tab and becomes lastTab. A tab of type
                    // above 0 counts no width now: its width is subtracted, and it waits as
                    // pendingTab.
                    if (isTab) {
                        pendingTab = null;
                        lastTab = view;
                        if (((Cell) view).getTabType() > 0) {
                            viewWidth -= view.getWidth();
                            pendingTab = view;
                        }
                    } else if (pendingTab != null && ((Cell) pendingTab).getTabType() == 3
                            && FlowPainter.matchDecimalTab(document, pendingTab, view, text, dteData,
                                    defaultProperties, paraProperties, position, runEnd, savedPosition, false)) {
                        // With a pending tab of type 3, text that matchDecimalTab accepts settles
                        // the tab: the tab's width is added to this piece and the tab is no longer
                        // pending.
                        viewWidth += pendingTab.getWidth();
                        pendingTab = null;
                    }
                    usedWidth += viewWidth;
                    // Overflow is decided only at a cluster end. The line breaks with status 2 at
                    // the cluster start, or at the view end when the cluster begins no later than
                    // the first child, so the first cluster of a line is kept whole. With the
                    // first child at 100 and a cluster from 120 to 125, the break falls at 120.
                    if (usedWidth > widthForLine && positions != null && nextPosition == positions[1]) {
                        status = 2;
                        nextPosition = positions[0] > rootNode.getFirstChild().getStartOffset(document) ? positions[0]
                                : view.getEndOffset(document);
                        break;
                    }
                    // Any other non-zero status ends the line right after this view, so
                    // nextPosition takes the view's end offset.
                    if (status != 0) {
                        nextPosition = view.getEndOffset(document);
                        break;
                    }
                    // The first completed piece clears bit 4, so later pieces and runs are laid
                    // out as non-first.
                    if (firstRun) {
                        firstRun = false;
                        lineFlags = FlagUtil.set(lineFlags, 4, false);
                    }
                    position = nextPosition;
                }
                // Released once per fetched run text. Breaks in the piece loop leave only that
                // loop, so this line is always reached before the run loop exits.
                DecodedText.release(text);
            }
        }
        // The layout state goes back to its pool before the first return.
        FontLayoutUtil.releaseLayoutState(textLayoutState);
        // The node length is measured from startPosition to the end of the last piece:
        // startPosition 100 and nextPosition 160 give 60.
        rootNode.setLength((int) (nextPosition - startPosition));
        // only skipped runs were found: collapse the line
        if (emptyLine) {
            // The collapsed line keeps width 1 and height 0. justify and broken are put back
            // before the status that ended the walk is returned.
            rootNode.setWidth(1.0F);
            rootNode.setHeight(0.0F);
            dteData.justify = cacheJustify;
            dteData.broken = false;
            rootNode.setStatus(status);
            return status;
        }
        DecodedText breakText = null;
        // Overflow: the break search sees text from the line start to the later of
        // nextStartPosition and the overflow point, and receives the overflow offset. Bit 0 of its
        // result turns status 2 into 1, and the line is cut at the returned length: start 200,
        // overflow 260 and length 52 cut at 252.
        if (status == 2) {
            breakText = dteData.textSource == null
                    ? document.getText(startOfLine, Math.max(nextStartPosition, nextPosition) - startOfLine)
                    : dteData.textSource.getText(document, startOfLine, startOfLine - startPosition,
                            Math.max(nextStartPosition, nextPosition) - startOfLine);
            int breakResult = LineBreaker.findBreak(document, breakText, (int) (nextPosition - startOfLine), dteData,
                    defaultProperties, run, breakMode, isBreakSymbolSplitModeInner);
            if (FontLayoutUtil.testBit(breakResult, (byte) 0)) {
                status = 1;
            }
            FontFeatureUtil.truncateLine(rootNode, startPosition, startOfLine + FontFeatureUtil.getLength(breakResult),
                    document, defaultProperties, paraProperties, dteData, lineFlags);
        }
        // Unless the stop position was hit or bit 15 is set, floats are gathered for the laid-out
        // range, except in two story bases, and the line is adjusted for tables.
        if (status != 8 && !FlagUtil.isSet(lineFlags, 15)) {
            if (runKey != 3458764513820540928L && runKey != 4611686018427387904L) {
                floatList = rootNode.collectFloats(rootNode.getEndOffset(document), startPosition,
                        (int) (nextPosition - startOfLine), widthForLine, defaultProperties, paraProperties, dteData,
                        defaultProperties.view, (byte) 0, lineFlags, leftFloats, rightFloats, floatList, runKey, status,
                        breakMode, paraEndPosition);
            }
            TableHelper.adjustLine(rootNode, dteData);
        }
        long lineEnd = rootNode.getEndOffset(document);
        // A line that ends right before a form feed that is the paragraph's last character takes
        // that character into its last view when the view is a Cell, unless bit 5 is set.
        if (lineEnd == nextStartPosition && lineEnd + 1L == paraProperties.endPosition
                && !FlagUtil.isSet(lineFlags, 5) && document.getCharAt(lineEnd) == '\f') {
            // The Cell's tab width fills the room left, or grows by Metrics.minTabWidth when no
            // room is left, and both lengths reach the paragraph end. Width 400 and a last x of
            // 350 give 50.
            ElementView lastView = rootNode.getLastChild();
            if (lastView instanceof Cell) {
                ((Cell) lastView).setTabWidth(widthForLine - lastView.getX() > 0.0F ? widthForLine - lastView.getX()
                        : ((Cell) lastView).getTabWidth() + Metrics.minTabWidth);
                ((Cell) lastView).setRunLength((int) (paraProperties.endPosition - startPosition), true);
                rootNode.setLength((int) (paraProperties.endPosition - startPosition));
            }
        } else if (breakText != null && (defaultProperties.kinsokuStart || defaultProperties.kinsokuEnd)) {
            // After an overflow break with kinsoku on, adjustBreak returns an offset relative to
            // the line start. The line is cut a second time only when that end moved.
            long adjustedEnd = LineBreaker.adjustBreak(document, breakText, (int) (lineEnd - startOfLine), dteData,
                    defaultProperties, run, breakMode) + startOfLine;
            if (adjustedEnd != lineEnd) {
                FontFeatureUtil.truncateLine(rootNode, startPosition, adjustedEnd, document, defaultProperties,
                        paraProperties, dteData, lineFlags);
            }
        }
        // breakText is still null here when there was no overflow.
        DecodedText.release(breakText);
        // Floats recorded for this line are applied only when it broke with status 1 or 2.
        if (floatList != null && (status == 1 || status == 2)) {
            FontFeatureUtil.applyFloats(rootNode, floatList);
        }
        // Truncation can leave the node without children. Such a line skips tab alignment,
        // finishing and alignment, and only restores the shared flags.
        if (rootNode.getFirstChild() == null) {
            dteData.justify = cacheJustify;
            dteData.broken = false;
            rootNode.setStatus(status);
            return status;
        }
        // A tab still pending at the end is aligned against the room left, with no following view.
        if (pendingTab != null) {
            FlowPainter.alignTab(pendingTab, null, false, 0.0F, defaultProperties, widthForLine - pendingTab.getX());
        }
        // finishLine is skipped for layout mode 2. Story-level adjustment below runs for level 3
        // and above, outside two story bases.
        if (layoutMode != 2) {
            FlowPainter.finishLine(rootNode, document, defaultProperties, paraProperties, dteData);
        }
        if (paraProperties.level >= 3 && runKey != 1152921504606846976L && runKey != 2305843009213693952L) {
            FontFeatureUtil.adjustStory(rootNode, defaultProperties, paraProperties, dteData, runKey);
        }
        // The width given to align. Body paragraphs may cap it just below.
        float alignWidth = widthForLine;
        if (bodyPrg) {
            // When break-run checking was on and no break run stood at the line start, the line
            // state's indent drops by 2 with a floor of 1 and the last child is laid out again
            // against the new width. An indent of 10 becomes 8, and 2.5 becomes 1. The change
            // stays on dteData for later lines.
            if (checkBreakRun && !breakAtStart) {
                dteData.indent -= 2.0F;
                dteData.indent = Math.max(dteData.indent, 1.0F);
                RangeOperations.relayout(defaultProperties, paraProperties, dteData, rootNode,
                        (CellRef) rootNode.getLastChild(),
                        rootNode.getEndOffset(document) - rootNode.getStartOffset(document) <= 1L, 2, document,
                        dteData.indent - dteData.leftIndent - dteData.rightIndent - lineX, attrOps);
            } else {
                // Otherwise justify is restored at once so align sees the original value, and
                // alignWidth is capped at the indent less both side indents and lineX.
                dteData.justify = cacheJustify;
                alignWidth = Math.min(dteData.indent - dteData.leftIndent - dteData.rightIndent - lineX, alignWidth);
            }
        }
        // The extra width is set only when indents are in use, the line is in story base 0, the
        // paragraph's frame type is 0 and startPosition is outside a table.
        if (defaultProperties.useIndent && runKey == 0L && paintList.getFrameType(run.asCursor()) == 0
                && !TextFormatUtil.isInTable(document, startPosition)) {
            rootNode.setExtraWidth(extraWidth);
        }
        // The last argument is true when bit 9 is clear or the layout mode is 1 or 2. The short 2
        // marks this horizontal call; the vertical variants pass 0 or 1.
        rootNode.align(defaultProperties, paraProperties, dteData, attrOps, alignWidth, (short) 2,
                !FlagUtil.isSet(lineFlags, 9) || layoutMode == 1 || layoutMode == 2, document);
        // With paragraph justification 1 or 2, the line's last tab is adjusted after alignment,
        // with false for horizontal.
        if (lastTab != null) {
            int justification = paintList.getJustification(run);
            if (justification == 1 || justification == 2) {
                FlowPainter.adjustLastTab(document, rootNode, lastTab, false, (byte) 0);
            }
        }
        FlowPainter.updateLine(rootNode, document, defaultProperties, paraProperties, dteData, attrOps, false);
        // Anchors are removed from the end of the paragraph's list while each one belongs to this
        // node, lies in the same story base as the line end and starts at or after it. The walk
        // stops at the first anchor that fails, so earlier anchors stay.
        if (paraProperties.anchors != null && paraProperties.anchors.size() > 0) {
            for (int index = paraProperties.anchors.size() - 1; index >= 0; index--) {
                AnchoredElement anchored = (AnchoredElement) paraProperties.anchors.get(index);
                if (PositionUtil.getStoryBase(anchored.getStartOffset(document)) != PositionUtil
                        .getStoryBase(rootNode.getEndOffset(document)) || anchored.getParent() != rootNode
                        || anchored.getStartOffset(document) < rootNode.getEndOffset(document)) {
                    break;
                }
                paraProperties.anchors.remove(anchored);
            }
        }
        // With change tracking on, the revision marker tells whether the line's range holds a
        // revision. The last argument tells whether the node has no tail.
        if (document.isTrackChanged()) {
            rootNode.setAuthorId(RevisionTips.hasRevision(startOfLine, rootNode.getEndOffset(document), document,
                    rootNode.getTail() == null));
        }
        // Both shared flags are restored, and the status is stored on the node as well as
        // returned.
        dteData.justify = cacheJustify;
        dteData.broken = false;
        rootNode.setStatus(status);
        return status;
    }

    /**
     * Vertical form of layoutLine: the same walk, but pieces advance along y and heights are
     * summed. Tab expansion measures from the node's y or bottom, and the grid-wrap stop depends
     * on lineExtent. This variant checks page breaks but not column breaks, keeps no last tab and
     * has no body-paragraph handling.
     */
    public static int layoutVerticalLine(TextDocument document, LayoutNode rootNode, app.style2.AttrStyleManager paintList,
            TextRun run, LayoutContext defaultProperties, ParagraphState paraProperties, LineState dteData,
            AttrOps attrOps, List leftFloats, List rightFloats, float lineX, float lineY, float lineWidth,
            float lineExtent, float widthForLine, long startPosition, long nextStartPosition, long paraEndPosition,
            int fitMode, int layoutMode) {
        rootNode.setLayoutMode(FontFeatureUtil.computeLayoutMode(defaultProperties, dteData, rootNode.getLayoutMode()));
        FontFeatureUtil.initLine(rootNode, defaultProperties, paraProperties, dteData, startPosition);
        paraProperties.lineWidth = widthForLine;
        rootNode.setAuthorId(false);
        // Saved for the same reason as in layoutLine. Here justify is only changed by stops and
        // tab width expansion.
        byte cacheJustify = dteData.justify;
        long startOfLine = rootNode.getStartOffset(document);
        // When the grandparent is a TextBoxView and the only alignment is 3, the line moves down
        // instead of right. Top and y shift by the first tab stop less the indent, which is
        // measured with true for vertical text: stop 144 and indent 36 give 108.
        if (rootNode.getParent().getParent() instanceof TextBoxView && dteData.alignments != null
                && dteData.alignments.length == 1 && dteData.alignments[0] == 3) {
            TextChunk chunk = document.getChunk(startOfLine, nextStartPosition - startOfLine, defaultProperties,
                    TextChunk.obtain());
            TextRun container = document.getContainer(startOfLine, dteData.textSource);
            if (container != null) {
                long containerEnd = container.getEndOffset(document);
                byte containerKind = container.getKind(document);
                if (containerEnd < nextStartPosition || containerKind != 0) {
                    chunk.markPartial();
                }
            }
            float indent = LayoutUtils.measureIndent(document, defaultProperties, paraProperties, dteData, chunk,
                    rootNode, startOfLine > 0L ? -1 : 0, 1, widthForLine, true, fitMode);
            if (dteData.tabPositions[0] - indent > 0.0F) {
                rootNode.setTop(rootNode.getY() + dteData.tabPositions[0] - indent);
                rootNode.setPosition(rootNode.getX(), rootNode.getY() + dteData.tabPositions[0] - indent);
            }
            // The pooled chunk is handed back whether or not the line moved.
            TextChunk.recycle(chunk);
        }
        // Flags, story-base bounds, the stop clip and cluster selection are derived exactly as in
        // layoutLine, so changes to one derivation belong in every variant.
        boolean isBreakSymbolSplitMode = !FlagUtil.isSet(fitMode, 13);
        boolean hasLineSplitable = !FlagUtil.isSet(fitMode, 14);
        boolean isBreakSymbolSplitModeInner = FlagUtil.isSet(fitMode, 12);
        int lineFlags = FlagUtil.set(fitMode, 4, true);
        long runKey = PositionUtil.getStoryBase(startOfLine);
        long wrapStartAll = paraProperties.wrapStart;
        long wrapEndAll = paraProperties.wrapEnd;
        long wrapStart = runKey == PositionUtil.getStoryBase(wrapStartAll) ? wrapStartAll : 0L;
        long wrapEnd = runKey == PositionUtil.getStoryBase(wrapEndAll) ? wrapEndAll : 0L;
        long stopPosition = runKey == PositionUtil.getStoryBase(paraProperties.stopPosition)
                ? paraProperties.stopPosition : 0L;
        boolean isSpecialStory = runKey == 1152921504606846976L || runKey == 2305843009213693952L
                || paraProperties.inTextBox && runKey == 5764607523034234880L;
        int viewMode = defaultProperties.view.mode;
        boolean clusterText = defaultProperties.view.gridEnabled && viewMode != 23
                && (paraProperties.direction != 1 && paraProperties.direction != 2 || isSpecialStory)
                || viewMode == 21 || document.getDocType() == 11 && viewMode == 18;
        // A stop position of 0 from another story base leaves paraEndPosition as it is.
        if (stopPosition > 0L) {
            paraEndPosition = Math.min(paraEndPosition, stopPosition);
        }
        ShapeStyle ranges = PreviewController.findOverlappingPreview(rootNode, document);
        long[] highlightPositions = ranges != null ? ranges.getRanges() : null;
        int baseFlags = 0;
        boolean useCluster = clusterText && !FlagUtil.isSet(lineFlags, 29);
        int breakMode = useCluster ? FontLayoutUtil.setBit(baseFlags, (byte) 6) : baseFlags;
        app.doc.model.CellRef paraAttributes = run.asCursor();
        long[] positions = null;
        boolean nestedRun = false;
        boolean emptyLine = true;
        boolean checkParagraph = true;
        boolean firstRun = true;
        boolean done = false;
        boolean widthReset = false;
        dteData.widthExpanded = false;
        int status = 0;
        long runEnd = 0L;
        long runStart = 0L;
        long position = startOfLine;
        long nextPosition = position;
        short runType = 0;
        float usedWidth = 0.0F;
        List floatList = null;
        CellRef pendingTab = null;
        TextRun currentRun = null;
        TextRun prevRun = null;
        TextRun outerElement = null;
        // Pooled like the horizontal walk's state, and released before any return.
        TextLayoutState textLayoutState = FontLayoutUtil.obtainLayoutState();
        while (position < paraEndPosition && !done && status == 0) {
            if (position >= runEnd) {
                currentRun = document.getLeafElement(position);
                runEnd = document.getRunEnd(position);
                runStart = document.getRunStart(position);
                runType = FlowPainter.getRunType(document, currentRun);
                nestedRun = paintList.getNestingDepth(currentRun, run) > 0;
            }
            textLayoutState = FontLayoutUtil.nextSegment(position, runEnd, paraEndPosition, currentRun, prevRun,
                    rootNode, startOfLine, run, startPosition, nextStartPosition, dteData, paintList,
                    defaultProperties, hasLineSplitable, document, runType, textLayoutState);
            prevRun = currentRun;
            while (position < textLayoutState.end && status == 0) {
                if (position >= runEnd) {
                    currentRun = document.getLeafElement(position);
                    runEnd = document.getRunEnd(position);
                    runStart = document.getRunStart(position);
                    runType = FlowPainter.getRunType(document, currentRun);
                    nestedRun = paintList.getNestingDepth(currentRun, run) > 0;
                }
                app.doc.model.CellRef runProperties = currentRun.asCursor();
                // prepareRun runs in every view mode except 14, 16 and 27.
                if (viewMode != 14 && viewMode != 16 && viewMode != 27) {
                    PageLayout3.getInstance().prepareRun(document, defaultProperties, paraProperties, dteData, run,
                            currentRun, rootNode, position, runEnd, lineFlags, layoutMode);
                }
                // The grid-wrap stop here needs lineExtent above 0 and ignores bit 29 and
                // break-run checking.
                if (layoutMode != 1 && layoutMode != 2 && paraProperties.nesting == 0
                        && defaultProperties.view.gridEnabled && lineExtent > 0.0F
                        && paintList.getWrapType(runProperties) == 2 && !nestedRun
                        && !CheckBoxUtility.getInstance().isCheckBoxChar(document.getCharAt(position))) {
                    status = 6;
                    dteData.justify = 0;
                    done = true;
                    break;
                }
                // Only a page-break value ends the vertical line early here. A run with a
                // column-break value alone goes on to the skip test.
                if (paintList.getPageBreak(runProperties) > 0 && paintList.getObjectIndex(runProperties) == -2) {
                    status = 9;
                    dteData.justify = 0;
                    done = true;
                    break;
                }
                boolean skipRun = paintList.isHiddenRun(runProperties, paraAttributes, defaultProperties,
                        hasLineSplitable, true)
                        || DocumentHelper2.isSkipped(document, position, isSpecialStory, runProperties);
                if (!skipRun) {
                    int objectIndex = paintList.getObjectIndex(runProperties);
                    if (objectIndex >= 0) {
                        skipRun = !hasLineSplitable || FlowPainter.placeObject(document, defaultProperties, rootNode,
                                paraProperties, position, wrapEnd, wrapStart, objectIndex, leftFloats, rightFloats,
                                paraProperties.floats, lineFlags);
                        floatList = FontFeatureUtil.recordFloat(skipRun, position, startPosition, floatList);
                    }
                }
                // Skipped runs and the final-character rule behave as in layoutLine.
                if (skipRun) {
                    if (runEnd != paraEndPosition || !FlagUtil.isSet(lineFlags, 21) || FlagUtil.isSet(lineFlags, 29)) {
                        position = runEnd;
                        nextPosition = runEnd;
                        if (position >= nextStartPosition && position < paraEndPosition) {
                            if (checkParagraph) {
                                run = document.getParagraphElement(position);
                                if (run.getStartOffset(document) >= position
                                        && paintList.getOrder(run.getCellRef()) != Integer.MIN_VALUE) {
                                    dteData.nestedBreak = true;
                                    done = true;
                                    break;
                                }
                                if (paintList.getOrder(run.getCellRef()) == 0) {
                                    outerElement = document.getOuterElement(position);
                                }
                                checkParagraph = false;
                            }
                            if (outerElement != null) {
                                run = outerElement.getElementAt(document, position);
                            } else {
                                run = document.getParagraphElement(position);
                                paraAttributes = run.asCursor();
                            }
                            // Joining another paragraph during skipping needs its order to be
                            // Integer.MIN_VALUE whether or not the line has content. Any other
                            // order stops the line with nestedBreak set.
                            if (paintList.getOrder(run.getCellRef()) != Integer.MIN_VALUE) {
                                dteData.nestedBreak = true;
                                done = true;
                                break;
                            }
                            // The joined paragraph's end becomes the new bound for break and
                            // indent text.
                            nextStartPosition = run.getEndOffset(document);
                        }
                        continue;
                    }
                    // Keeps only the last character of a skipped final run, as in layoutLine.
                    position = runEnd - 1L;
                }
                emptyLine = false;
                boolean isField = paintList.isField(runProperties);
                if (isField) {
                    // Field text hidden in this view mode is jumped over without creating a view.
                    long skipTo = FontFeatureUtil.skipField(position, runEnd, viewMode, lineFlags, document);
                    if (skipTo != position) {
                        position = skipTo;
                        continue;
                    }
                }
                long savedPosition = position;
                DecodedText text = dteData.textSource == null ? document.getText(position, runEnd - position)
                        : dteData.textSource.getText(document, position, position - startPosition, runEnd - position);
                long highlightStart = PreviewController.findEdgeInRange(highlightPositions, position, runEnd);
                // The piece limit uses the same nearest-of-three rule as in layoutLine.
                long segmentEnd = Math.min(Math.min(highlightStart > 0L ? highlightStart : runEnd, paraEndPosition),
                        textLayoutState.end);
                nextPosition = position;
                while (nextPosition < segmentEnd) {
                    breakMode = measureBreak(text, document, defaultProperties, paraProperties, dteData, position,
                            segmentEnd, savedPosition, runType, isBreakSymbolSplitMode, lineFlags, isField, breakMode,
                            isSpecialStory);
                    long runLimit = position + FontFeatureUtil.getLength(breakMode);
                    boolean isTab = FontLayoutUtil.testBit(breakMode, (byte) 2);
                    CellRef view = createElement(currentRun, position, document, defaultProperties, isTab,
                            isSpecialStory, runType, isField, breakMode);
                    // Clustering here does not depend on the body-paragraph indent.
                    if (nestedRun && useCluster && !isTab && !FontLayoutUtil.testBit(breakMode, (byte) 3)
                            && !FontLayoutUtil.testBit(breakMode, (byte) 4)) {
                        positions = LayoutUtils.findCluster(position, defaultProperties, document, paintList, positions);
                        runLimit = LayoutUtils.clusterEnd(position, runLimit, view, isField, rootNode, startPosition,
                                document, positions, textLayoutState.fontState);
                        view.setBidiLevel((byte) (int) positions[2]);
                    }
                    // The pending tab is aligned vertically against the room below its y, and its
                    // height is added.
                    if (isTab && pendingTab != null) {
                        FlowPainter.alignTabVertical(pendingTab, view, false, 0.0F, defaultProperties,
                                widthForLine - pendingTab.getY());
                        usedWidth += pendingTab.getHeight();
                    }
                    view.setFontState(textLayoutState.fontState);
                    nextPosition = view.getNodeType() == 68 ? position + 1L : runLimit;
                    // usedWidth goes in the y slot, after the 0 for x, where layoutRun takes it as
                    // x. lineX is passed first in both calls.
                    status = FlowPainter.layoutRunVertical(document, defaultProperties, paraProperties, dteData, run,
                            rootNode, view, lineX, 0.0F, usedWidth, widthForLine - usedWidth, textLayoutState.spacing,
                            isTab ? 1 : 0, position, nextPosition, startPosition, lineFlags, true, runStart, breakMode);
                    // At level 3, outside two story bases, the view's own end replaces a span it
                    // did not fully take.
                    if (paraProperties.level == 3 && runKey != 1152921504606846976L && runKey != 2305843009213693952L
                            && nextPosition - position != view.getLength()) {
                        nextPosition = view.getEndOffset(document);
                    }
                    if (view.getNodeType() == 23) {
                        ((FieldTextRun) view).updateField();
                    }
                    // Reaching the stop position ends the line with status 8.
                    if (status == 0 && stopPosition != 0L && view.getEndOffset(document) >= stopPosition) {
                        status = 8;
                    }
                    // The last layoutCluster argument is 1 here, 2 in layoutLine and 0 in
                    // layoutRotatedLine.
                    if (positions != null && nextPosition == positions[1]) {
                        LayoutUtils.layoutCluster(document, defaultProperties, paraProperties, dteData, rootNode, view,
                                positions[1] - positions[0] == 1L, 1);
                    }
                    // usedWidth follows the view's y, and the view's height is what advances it.
                    if (usedWidth != view.getY()) {
                        usedWidth = view.getY();
                    }
                    float viewHeight = view.getHeight();
                    // Tab expansion widens the extent once, measured from the node's y, or from
                    // its bottom when orientation is 1.
                    if (isTab && (defaultProperties.compatLevel < 15 || !isSpecialStory) && !dteData.fixedWidth
                            && viewHeight - (widthForLine - usedWidth) > 0.001F && !widthReset) {
                        dteData.widthExpanded = true;
                        widthReset = true;
                        dteData.justify = 0;
                        widthForLine = DrawingDefaults.maxWidth
                                - (dteData.orientation == 1 ? rootNode.getBottom() : rootNode.getY());
                    }
                    // A tab of type above 0 adds no height until resolved. This variant keeps no
                    // lastTab.
                    if (isTab) {
                        pendingTab = null;
                        if (((Cell) view).getTabType() > 0) {
                            viewHeight -= view.getHeight();
                            pendingTab = view;
                        }
                    } else if (pendingTab != null && ((Cell) pendingTab).getTabType() == 3
                            && FlowPainter.matchDecimalTab(document, pendingTab, view, text, dteData,
                                    defaultProperties, paraProperties, position, runEnd, savedPosition, true)) {
                        // A decimal tab settles here the same way as in layoutLine, with vertical
                        // matching.
                        viewHeight += pendingTab.getHeight();
                        pendingTab = null;
                    }
                    usedWidth += viewHeight;
                    // Overflow is decided only at a cluster end, as in the horizontal walk.
                    if (usedWidth > widthForLine && positions != null && nextPosition == positions[1]) {
                        status = 2;
                        nextPosition = positions[0] > rootNode.getFirstChild().getStartOffset(document) ? positions[0]
                                : view.getEndOffset(document);
                        break;
                    }
                    // Any other non-zero status ends the line after this view.
                    if (status != 0) {
                        nextPosition = view.getEndOffset(document);
                        break;
                    }
                    // The first completed piece clears bit 4.
                    if (firstRun) {
                        firstRun = false;
                        lineFlags = FlagUtil.set(lineFlags, 4, false);
                    }
                    position = nextPosition;
                }
                DecodedText.release(text);
            }
        }
        FontLayoutUtil.releaseLayoutState(textLayoutState);
        // The length is measured from startPosition, as in layoutLine.
        rootNode.setLength((int) (nextPosition - startPosition));
        // only skipped runs were found: collapse the line
        if (emptyLine) {
            // An empty vertical line collapses to height 1 and width 0. Here broken is left as it
            // is.
            rootNode.setHeight(1.0F);
            rootNode.setWidth(0.0F);
            dteData.justify = cacheJustify;
            rootNode.setStatus(status);
            return status;
        }
        // A pending tab of type 1 left at the end gets zero width before break handling. The same
        // tab is still aligned after truncation below.
        if (pendingTab != null && ((Cell) pendingTab).getTabType() == 1) {
            pendingTab.setWidth(0.0F);
        }
        DecodedText breakText = null;
        // Overflow search and truncation work as in layoutLine.
        if (status == 2) {
            breakText = dteData.textSource == null
                    ? document.getText(startOfLine, Math.max(nextStartPosition, nextPosition) - startOfLine)
                    : dteData.textSource.getText(document, startOfLine, startOfLine - startPosition,
                            Math.max(nextStartPosition, nextPosition) - startOfLine);
            int breakResult = LineBreaker.findBreak(document, breakText, (int) (nextPosition - startOfLine), dteData,
                    defaultProperties, run, breakMode, isBreakSymbolSplitModeInner);
            if (FontLayoutUtil.testBit(breakResult, (byte) 0)) {
                status = 1;
            }
            FontFeatureUtil.truncateLine(rootNode, startPosition, startOfLine + FontFeatureUtil.getLength(breakResult),
                    document, defaultProperties, paraProperties, dteData, lineFlags);
        }
        // Float collection and table adjustment are skipped after status 8 or with bit 15 set.
        if (status != 8 && !FlagUtil.isSet(lineFlags, 15)) {
            if (runKey != 3458764513820540928L && runKey != 4611686018427387904L) {
                floatList = rootNode.collectFloats(rootNode.getEndOffset(document), startPosition,
                        (int) (nextPosition - startOfLine), widthForLine, defaultProperties, paraProperties, dteData,
                        defaultProperties.view, (byte) 0, lineFlags, leftFloats, rightFloats, floatList, runKey, status,
                        breakMode, paraEndPosition);
            }
            TableHelper.adjustLine(rootNode, dteData);
        }
        long lineEnd = rootNode.getEndOffset(document);
        // The form-feed absorption matches layoutLine, but the room left is measured from the last
        // view's y.
        if (lineEnd == nextStartPosition && lineEnd + 1L == paraProperties.endPosition
                && !FlagUtil.isSet(lineFlags, 5) && document.getCharAt(lineEnd) == '\f') {
            ElementView lastView = rootNode.getLastChild();
            if (lastView instanceof Cell) {
                ((Cell) lastView).setTabWidth(widthForLine - lastView.getY() > 0.0F ? widthForLine - lastView.getY()
                        : ((Cell) lastView).getTabWidth() + Metrics.minTabWidth);
                ((Cell) lastView).setRunLength((int) (paraProperties.endPosition - startPosition), true);
                rootNode.setLength((int) (paraProperties.endPosition - startPosition));
            }
        } else if (breakText != null && (defaultProperties.kinsokuStart || defaultProperties.kinsokuEnd)) {
            // The kinsoku re-cut applies only after an overflow break.
            long adjustedEnd = LineBreaker.adjustBreak(document, breakText, (int) (lineEnd - startOfLine), dteData,
                    defaultProperties, run, breakMode) + startOfLine;
            if (adjustedEnd != lineEnd) {
                FontFeatureUtil.truncateLine(rootNode, startPosition, adjustedEnd, document, defaultProperties,
                        paraProperties, dteData, lineFlags);
            }
        }
        DecodedText.release(breakText);
        // Floats are applied only for status 1 or 2.
        if (floatList != null && (status == 1 || status == 2)) {
            FontFeatureUtil.applyFloats(rootNode, floatList);
        }
        // In the vertical variants this early return is the only one that clears broken.
        if (rootNode.getFirstChild() == null) {
            dteData.justify = cacheJustify;
            dteData.broken = false;
            rootNode.setStatus(status);
            return status;
        }
        // A remaining pending tab is aligned vertically with no following view.
        if (pendingTab != null) {
            FlowPainter.alignTabVertical(pendingTab, null, false, 0.0F, defaultProperties,
                    widthForLine - pendingTab.getY());
        }
        // finishLine is skipped for layout mode 2.
        if (layoutMode != 2) {
            FlowPainter.finishLine(rootNode, document, defaultProperties, paraProperties, dteData);
        }
        if (paraProperties.level >= 3 && runKey != 1152921504606846976L && runKey != 2305843009213693952L) {
            FontFeatureUtil.adjustStory(rootNode, defaultProperties, paraProperties, dteData, runKey);
        }
        // Aligned with mode 0, and no last-tab adjustment follows in this variant.
        rootNode.align(defaultProperties, paraProperties, dteData, attrOps, widthForLine, (short) 0,
                !FlagUtil.isSet(lineFlags, 9) || layoutMode == 1 || layoutMode == 2, document);
        FlowPainter.updateLine(rootNode, document, defaultProperties, paraProperties, dteData, attrOps, false);
        // Trailing anchors of this node at or after the line end are dropped, as in layoutLine.
        if (paraProperties.anchors != null && paraProperties.anchors.size() > 0) {
            for (int index = paraProperties.anchors.size() - 1; index >= 0; index--) {
                AnchoredElement anchored = (AnchoredElement) paraProperties.anchors.get(index);
                if (PositionUtil.getStoryBase(anchored.getStartOffset(document)) != PositionUtil
                        .getStoryBase(rootNode.getEndOffset(document)) || anchored.getParent() != rootNode
                        || anchored.getStartOffset(document) < rootNode.getEndOffset(document)) {
                    break;
                }
                paraProperties.anchors.remove(anchored);
            }
        }
        // The revision marker is refreshed only when change tracking is on.
        if (document.isTrackChanged()) {
            rootNode.setAuthorId(RevisionTips.hasRevision(startOfLine, rootNode.getEndOffset(document), document,
                    rootNode.getTail() == null));
        }
        // justify is restored and the status stored; broken is not cleared on this path.
        dteData.justify = cacheJustify;
        rootNode.setStatus(status);
        return status;
    }

    /**
     * Same vertical walk as layoutVerticalLine, with three differences: a column-break stop giving
     * status 11, lastTab tracking with a last-tab adjustment for justification 1 or 2, and
     * alignment with mode 1.
     */
    public static int layoutVerticalLineAligned(TextDocument document, LayoutNode rootNode, app.style2.AttrStyleManager paintList,
            TextRun run, LayoutContext defaultProperties, ParagraphState paraProperties, LineState dteData,
            AttrOps attrOps, List leftFloats, List rightFloats, float lineX, float lineY, float lineWidth,
            float lineExtent, float widthForLine, long startPosition, long nextStartPosition, long paraEndPosition,
            int fitMode, int layoutMode) {
        rootNode.setLayoutMode(FontFeatureUtil.computeLayoutMode(defaultProperties, dteData, rootNode.getLayoutMode()));
        FontFeatureUtil.initLine(rootNode, defaultProperties, paraProperties, dteData, startPosition);
        paraProperties.lineWidth = widthForLine;
        rootNode.setAuthorId(false);
        byte cacheJustify = dteData.justify;
        long startOfLine = rootNode.getStartOffset(document);
        // The text-box indent shift moves the line down by the first tab stop less the indent, as
        // in the other vertical forms.
        if (rootNode.getParent().getParent() instanceof TextBoxView && dteData.alignments != null
                && dteData.alignments.length == 1 && dteData.alignments[0] == 3) {
            TextChunk chunk = document.getChunk(startOfLine, nextStartPosition - startOfLine, defaultProperties,
                    TextChunk.obtain());
            TextRun container = document.getContainer(startOfLine, dteData.textSource);
            if (container != null) {
                long containerEnd = container.getEndOffset(document);
                byte containerKind = container.getKind(document);
                if (containerEnd < nextStartPosition || containerKind != 0) {
                    chunk.markPartial();
                }
            }
            float indent = LayoutUtils.measureIndent(document, defaultProperties, paraProperties, dteData, chunk,
                    rootNode, startOfLine > 0L ? -1 : 0, 1, widthForLine, true, fitMode);
            if (dteData.tabPositions[0] - indent > 0.0F) {
                rootNode.setTop(rootNode.getY() + dteData.tabPositions[0] - indent);
                rootNode.setPosition(rootNode.getX(), rootNode.getY() + dteData.tabPositions[0] - indent);
            }
            // The pooled chunk is handed back after the shift.
            TextChunk.recycle(chunk);
        }
        // Flag bits and bounds come from fitMode and paraProperties just as in the other forms.
        boolean isBreakSymbolSplitMode = !FlagUtil.isSet(fitMode, 13);
        boolean hasLineSplitable = !FlagUtil.isSet(fitMode, 14);
        boolean isBreakSymbolSplitModeInner = FlagUtil.isSet(fitMode, 12);
        int lineFlags = FlagUtil.set(fitMode, 4, true);
        long runKey = PositionUtil.getStoryBase(startOfLine);
        long wrapEndAll = paraProperties.wrapEnd;
        long wrapStartAll = paraProperties.wrapStart;
        long wrapStart = runKey == PositionUtil.getStoryBase(wrapStartAll) ? wrapStartAll : 0L;
        long wrapEnd = runKey == PositionUtil.getStoryBase(wrapEndAll) ? wrapEndAll : 0L;
        long stopPosition = runKey == PositionUtil.getStoryBase(paraProperties.stopPosition)
                ? paraProperties.stopPosition : 0L;
        boolean isSpecialStory = runKey == 1152921504606846976L || runKey == 2305843009213693952L
                || paraProperties.inTextBox && runKey == 5764607523034234880L;
        int viewMode = defaultProperties.view.mode;
        boolean clusterText = defaultProperties.view.gridEnabled && viewMode != 23
                && (paraProperties.direction != 1 && paraProperties.direction != 2 || isSpecialStory)
                || viewMode == 21 || document.getDocType() == 11 && viewMode == 18;
        // The stop position can only shorten the walk.
        if (stopPosition > 0L) {
            paraEndPosition = Math.min(paraEndPosition, stopPosition);
        }
        ShapeStyle ranges = PreviewController.findOverlappingPreview(rootNode, document);
        long[] highlightPositions = ranges != null ? ranges.getRanges() : null;
        int baseFlags = 0;
        boolean useCluster = clusterText && !FlagUtil.isSet(lineFlags, 29);
        int breakMode = useCluster ? FontLayoutUtil.setBit(baseFlags, (byte) 6) : baseFlags;
        app.doc.model.CellRef paraAttributes = run.asCursor();
        long[] positions = null;
        boolean nestedRun = false;
        boolean emptyLine = true;
        boolean checkParagraph = true;
        boolean firstRun = true;
        boolean done = false;
        boolean widthReset = false;
        dteData.widthExpanded = false;
        int status = 0;
        long runEnd = 0L;
        long runStart = 0L;
        long position = startOfLine;
        long nextPosition = position;
        short runType = 0;
        float usedWidth = 0.0F;
        List floatList = null;
        CellRef pendingTab = null;
        CellRef lastTab = null;
        TextRun currentRun = null;
        TextRun prevRun = null;
        TextRun outerElement = null;
        // Pooled layout state, released after the loops.
        TextLayoutState textLayoutState = FontLayoutUtil.obtainLayoutState();
        while (position < paraEndPosition && !done && status == 0) {
            if (position >= runEnd) {
                currentRun = document.getLeafElement(position);
                runEnd = document.getRunEnd(position);
                runStart = document.getRunStart(position);
                runType = FlowPainter.getRunType(document, currentRun);
                nestedRun = paintList.getNestingDepth(currentRun, run) > 0;
            }
            textLayoutState = FontLayoutUtil.nextSegment(position, runEnd, paraEndPosition, currentRun, prevRun,
                    rootNode, startOfLine, run, startPosition, nextStartPosition, dteData, paintList,
                    defaultProperties, hasLineSplitable, document, runType, textLayoutState);
            prevRun = currentRun;
            while (position < textLayoutState.end && status == 0) {
                if (position >= runEnd) {
                    currentRun = document.getLeafElement(position);
                    runEnd = document.getRunEnd(position);
                    runStart = document.getRunStart(position);
                    runType = FlowPainter.getRunType(document, currentRun);
                    nestedRun = paintList.getNestingDepth(currentRun, run) > 0;
                }
                app.doc.model.CellRef runProperties = currentRun.asCursor();
                // prepareRun runs in every view mode except 14, 16 and 27.
                if (viewMode != 14 && viewMode != 16 && viewMode != 27) {
                    PageLayout3.getInstance().prepareRun(document, defaultProperties, paraProperties, dteData, run,
                            currentRun, rootNode, position, runEnd, lineFlags, layoutMode);
                }
                // The grid-wrap stop needs lineExtent above 0 and ignores bit 29.
                if (layoutMode != 1 && layoutMode != 2 && paraProperties.nesting == 0
                        && defaultProperties.view.gridEnabled && lineExtent > 0.0F
                        && paintList.getWrapType(runProperties) == 2 && !nestedRun
                        && !CheckBoxUtility.getInstance().isCheckBoxChar(document.getCharAt(position))) {
                    status = 6;
                    dteData.justify = 0;
                    done = true;
                    break;
                }
                // Page-break and column-break runs with object index -2 stop the line with status
                // 9 and 11 respectively.
                if (paintList.getPageBreak(runProperties) > 0 && paintList.getObjectIndex(runProperties) == -2) {
                    status = 9;
                    dteData.justify = 0;
                    done = true;
                    break;
                }
                if (paintList.getColumnBreak(runProperties) > 0 && paintList.getObjectIndex(runProperties) == -2) {
                    status = 11;
                    dteData.justify = 0;
                    done = true;
                    break;
                }
                boolean skipRun = paintList.isHiddenRun(runProperties, paraAttributes, defaultProperties,
                        hasLineSplitable, true)
                        || DocumentHelper2.isSkipped(document, position, isSpecialStory, runProperties);
                if (!skipRun) {
                    int objectIndex = paintList.getObjectIndex(runProperties);
                    if (objectIndex >= 0) {
                        skipRun = !hasLineSplitable || FlowPainter.placeObject(document, defaultProperties, rootNode,
                                paraProperties, position, wrapEnd, wrapStart, objectIndex, leftFloats, rightFloats,
                                paraProperties.floats, lineFlags);
                        floatList = FontFeatureUtil.recordFloat(skipRun, position, startPosition, floatList);
                    }
                }
                // A skipped run keeps its last character only when it ends the paragraph with bit
                // 21 set and bit 29 clear.
                if (skipRun) {
                    if (runEnd != paraEndPosition || !FlagUtil.isSet(lineFlags, 21) || FlagUtil.isSet(lineFlags, 29)) {
                        position = runEnd;
                        nextPosition = runEnd;
                        if (position >= nextStartPosition && position < paraEndPosition) {
                            if (checkParagraph) {
                                run = document.getParagraphElement(position);
                                if (run.getStartOffset(document) >= position
                                        && paintList.getOrder(run.getCellRef()) != Integer.MIN_VALUE) {
                                    dteData.nestedBreak = true;
                                    done = true;
                                    break;
                                }
                                if (paintList.getOrder(run.getCellRef()) == 0) {
                                    outerElement = document.getOuterElement(position);
                                }
                                checkParagraph = false;
                            }
                            if (outerElement != null) {
                                run = outerElement.getElementAt(document, position);
                            } else {
                                run = document.getParagraphElement(position);
                                paraAttributes = run.asCursor();
                            }
                            // A crossed paragraph joins the line only when its order is
                            // Integer.MIN_VALUE; any other order stops the line with nestedBreak.
                            if (paintList.getOrder(run.getCellRef()) != Integer.MIN_VALUE) {
                                dteData.nestedBreak = true;
                                done = true;
                                break;
                            }
                            nextStartPosition = run.getEndOffset(document);
                        }
                        continue;
                    }
                    position = runEnd - 1L;
                }
                emptyLine = false;
                boolean isField = paintList.isField(runProperties);
                if (isField) {
                    long skipTo = FontFeatureUtil.skipField(position, runEnd, viewMode, lineFlags, document);
                    if (skipTo != position) {
                        position = skipTo;
                        continue;
                    }
                }
                long savedPosition = position;
                DecodedText text = dteData.textSource == null ? document.getText(position, runEnd - position)
                        : dteData.textSource.getText(document, position, position - startPosition, runEnd - position);
                long highlightStart = PreviewController.findEdgeInRange(highlightPositions, position, runEnd);
                long segmentEnd = Math.min(Math.min(highlightStart > 0L ? highlightStart : runEnd, paraEndPosition),
                        textLayoutState.end);
                nextPosition = position;
                while (nextPosition < segmentEnd) {
                    breakMode = measureBreak(text, document, defaultProperties, paraProperties, dteData, position,
                            segmentEnd, savedPosition, runType, isBreakSymbolSplitMode, lineFlags, isField, breakMode,
                            isSpecialStory);
                    long runLimit = position + FontFeatureUtil.getLength(breakMode);
                    boolean isTab = FontLayoutUtil.testBit(breakMode, (byte) 2);
                    CellRef view = createElement(currentRun, position, document, defaultProperties, isTab,
                            isSpecialStory, runType, isField, breakMode);
                    // Clustering applies to nested runs with clustering on, for non-tab pieces
                    // outside bits 3 and 4.
                    if (nestedRun && useCluster && !isTab && !FontLayoutUtil.testBit(breakMode, (byte) 3)
                            && !FontLayoutUtil.testBit(breakMode, (byte) 4)) {
                        positions = LayoutUtils.findCluster(position, defaultProperties, document, paintList, positions);
                        runLimit = LayoutUtils.clusterEnd(position, runLimit, view, isField, rootNode, startPosition,
                                document, positions, textLayoutState.fontState);
                        view.setBidiLevel((byte) (int) positions[2]);
                    }
                    // A new tab first settles the previous pending tab against the room below it.
                    if (isTab && pendingTab != null) {
                        FlowPainter.alignTabVertical(pendingTab, view, false, 0.0F, defaultProperties,
                                widthForLine - pendingTab.getY());
                        usedWidth += pendingTab.getHeight();
                    }
                    view.setFontState(textLayoutState.fontState);
                    nextPosition = view.getNodeType() == 68 ? position + 1L : runLimit;
                    // Laid out at y = usedWidth with the rest of the extent left.
                    status = FlowPainter.layoutRunVertical(document, defaultProperties, paraProperties, dteData, run,
                            rootNode, view, lineX, 0.0F, usedWidth, widthForLine - usedWidth, textLayoutState.spacing,
                            isTab ? 1 : 0, position, nextPosition, startPosition, lineFlags, true, runStart, breakMode);
                    if (paraProperties.level == 3 && runKey != 1152921504606846976L && runKey != 2305843009213693952L
                            && nextPosition - position != view.getLength()) {
                        nextPosition = view.getEndOffset(document);
                    }
                    if (view.getNodeType() == 23) {
                        ((FieldTextRun) view).updateField();
                    }
                    if (status == 0 && stopPosition != 0L && view.getEndOffset(document) >= stopPosition) {
                        status = 8;
                    }
                    // layoutCluster gets 1 for this vertical form.
                    if (positions != null && nextPosition == positions[1]) {
                        LayoutUtils.layoutCluster(document, defaultProperties, paraProperties, dteData, rootNode, view,
                                positions[1] - positions[0] == 1L, 1);
                    }
                    // usedWidth follows the view's y before its height is added.
                    if (usedWidth != view.getY()) {
                        usedWidth = view.getY();
                    }
                    float viewHeight = view.getHeight();
                    // Tab expansion happens once, measured from y, or from the bottom when
                    // orientation is 1.
                    if (isTab && (defaultProperties.compatLevel < 15 || !isSpecialStory) && !dteData.fixedWidth
                            && viewHeight - (widthForLine - usedWidth) > 0.001F && !widthReset) {
                        dteData.widthExpanded = true;
                        widthReset = true;
                        dteData.justify = 0;
                        widthForLine = DrawingDefaults.maxWidth
                                - (dteData.orientation == 1 ? rootNode.getBottom() : rootNode.getY());
                    }
                    if (isTab) {
                        pendingTab = null;
                        // Unlike layoutVerticalLine, this form remembers the last tab for the
                        // adjustment after alignment.
                        lastTab = view;
                        if (((Cell) view).getTabType() > 0) {
                            viewHeight -= view.getHeight();
                            pendingTab = view;
                        }
                    } else if (pendingTab != null && ((Cell) pendingTab).getTabType() == 3
                            && FlowPainter.matchDecimalTab(document, pendingTab, view, text, dteData,
                                    defaultProperties, paraProperties, position, runEnd, savedPosition, true)) {
                        viewHeight += pendingTab.getHeight();
                        pendingTab = null;
                    }
                    usedWidth += viewHeight;
                    // Cluster overflow gives status 2 and breaks at the cluster start, or at the
                    // view end for the line's first cluster.
                    if (usedWidth > widthForLine && positions != null && nextPosition == positions[1]) {
                        status = 2;
                        nextPosition = positions[0] > rootNode.getFirstChild().getStartOffset(document) ? positions[0]
                                : view.getEndOffset(document);
                        break;
                    }
                    if (status != 0) {
                        nextPosition = view.getEndOffset(document);
                        break;
                    }
                    if (firstRun) {
                        firstRun = false;
                        lineFlags = FlagUtil.set(lineFlags, 4, false);
                    }
                    position = nextPosition;
                }
                DecodedText.release(text);
            }
        }
        FontLayoutUtil.releaseLayoutState(textLayoutState);
        // The length is measured from startPosition to the last piece end.
        rootNode.setLength((int) (nextPosition - startPosition));
        // only skipped runs were found: collapse the line
        if (emptyLine) {
            // The collapsed line keeps height 1 and width 0.
            rootNode.setHeight(1.0F);
            rootNode.setWidth(0.0F);
            dteData.justify = cacheJustify;
            rootNode.setStatus(status);
            return status;
        }
        // A trailing pending tab of type 1 is zeroed before break handling.
        if (pendingTab != null && ((Cell) pendingTab).getTabType() == 1) {
            pendingTab.setWidth(0.0F);
        }
        DecodedText breakText = null;
        // Overflow text runs from the line start to the later of nextStartPosition and
        // nextPosition, and bit 0 of the result gives status 1.
        if (status == 2) {
            breakText = dteData.textSource == null
                    ? document.getText(startOfLine, Math.max(nextStartPosition, nextPosition) - startOfLine)
                    : dteData.textSource.getText(document, startOfLine, startOfLine - startPosition,
                            Math.max(nextStartPosition, nextPosition) - startOfLine);
            int breakResult = LineBreaker.findBreak(document, breakText, (int) (nextPosition - startOfLine), dteData,
                    defaultProperties, run, breakMode, isBreakSymbolSplitModeInner);
            if (FontLayoutUtil.testBit(breakResult, (byte) 0)) {
                status = 1;
            }
            FontFeatureUtil.truncateLine(rootNode, startPosition, startOfLine + FontFeatureUtil.getLength(breakResult),
                    document, defaultProperties, paraProperties, dteData, lineFlags);
        }
        if (status != 8 && !FlagUtil.isSet(lineFlags, 15)) {
            if (runKey != 3458764513820540928L && runKey != 4611686018427387904L) {
                floatList = rootNode.collectFloats(rootNode.getEndOffset(document), startPosition,
                        (int) (nextPosition - startOfLine), widthForLine, defaultProperties, paraProperties, dteData,
                        defaultProperties.view, (byte) 0, lineFlags, leftFloats, rightFloats, floatList, runKey, status,
                        breakMode, paraEndPosition);
            }
            TableHelper.adjustLine(rootNode, dteData);
        }
        long lineEnd = rootNode.getEndOffset(document);
        // Form-feed absorption measures the room from the last view's y.
        if (lineEnd == nextStartPosition && lineEnd + 1L == paraProperties.endPosition
                && !FlagUtil.isSet(lineFlags, 5) && document.getCharAt(lineEnd) == '\f') {
            ElementView lastView = rootNode.getLastChild();
            if (lastView instanceof Cell) {
                ((Cell) lastView).setTabWidth(widthForLine - lastView.getY() > 0.0F ? widthForLine - lastView.getY()
                        : ((Cell) lastView).getTabWidth() + Metrics.minTabWidth);
                ((Cell) lastView).setRunLength((int) (paraProperties.endPosition - startPosition), true);
                rootNode.setLength((int) (paraProperties.endPosition - startPosition));
            }
        } else if (breakText != null && (defaultProperties.kinsokuStart || defaultProperties.kinsokuEnd)) {
            long adjustedEnd = LineBreaker.adjustBreak(document, breakText, (int) (lineEnd - startOfLine), dteData,
                    defaultProperties, run, breakMode) + startOfLine;
            if (adjustedEnd != lineEnd) {
                FontFeatureUtil.truncateLine(rootNode, startPosition, adjustedEnd, document, defaultProperties,
                        paraProperties, dteData, lineFlags);
            }
        }
        DecodedText.release(breakText);
        if (floatList != null && (status == 1 || status == 2)) {
            FontFeatureUtil.applyFloats(rootNode, floatList);
        }
        // A line left without children returns before alignment and clears broken.
        if (rootNode.getFirstChild() == null) {
            dteData.justify = cacheJustify;
            dteData.broken = false;
            rootNode.setStatus(status);
            return status;
        }
        if (pendingTab != null) {
            FlowPainter.alignTabVertical(pendingTab, null, false, 0.0F, defaultProperties,
                    widthForLine - pendingTab.getY());
        }
        if (layoutMode != 2) {
            FlowPainter.finishLine(rootNode, document, defaultProperties, paraProperties, dteData);
        }
        if (paraProperties.level >= 3 && runKey != 1152921504606846976L && runKey != 2305843009213693952L) {
            FontFeatureUtil.adjustStory(rootNode, defaultProperties, paraProperties, dteData, runKey);
        }
        // Aligned with mode 1, which sets this form apart from the other vertical ones.
        rootNode.align(defaultProperties, paraProperties, dteData, attrOps, widthForLine, (short) 1,
                !FlagUtil.isSet(lineFlags, 9) || layoutMode == 1 || layoutMode == 2, document);
        // For justification 1 or 2 the last tab is adjusted with true for vertical and 0 as the
        // final argument.
        if (lastTab != null) {
            int justification = paintList.getJustification(run);
            if (justification == 1 || justification == 2) {
                FlowPainter.adjustLastTab(document, rootNode, lastTab, true, (byte) 0);
            }
        }
        FlowPainter.updateLine(rootNode, document, defaultProperties, paraProperties, dteData, attrOps, false);
        // Trailing anchors belonging to this node are dropped from the end of the list until one
        // fails the test.
        if (paraProperties.anchors != null && paraProperties.anchors.size() > 0) {
            for (int index = paraProperties.anchors.size() - 1; index >= 0; index--) {
                AnchoredElement anchored = (AnchoredElement) paraProperties.anchors.get(index);
                if (PositionUtil.getStoryBase(anchored.getStartOffset(document)) != PositionUtil
                        .getStoryBase(rootNode.getEndOffset(document)) || anchored.getParent() != rootNode
                        || anchored.getStartOffset(document) < rootNode.getEndOffset(document)) {
                    break;
                }
                paraProperties.anchors.remove(anchored);
            }
        }
        if (document.isTrackChanged()) {
            rootNode.setAuthorId(RevisionTips.hasRevision(startOfLine, rootNode.getEndOffset(document), document,
                    rootNode.getTail() == null));
        }
        // justify is restored and the status stored and returned.
        dteData.justify = cacheJustify;
        rootNode.setStatus(status);
        return status;
    }

    /**
     * Rotated vertical walk: like layoutVerticalLineAligned, but tab expansion takes the opposite
     * edge, layoutCluster gets 0, alignment may be forced by a trailing type 18 leaf, and the
     * last-tab adjustment passes 2.
     */
    public static int layoutRotatedLine(TextDocument document, LayoutNode rootNode, app.style2.AttrStyleManager paintList,
            TextRun run, LayoutContext defaultProperties, ParagraphState paraProperties, LineState dteData,
            AttrOps attrOps, List leftFloats, List rightFloats, float lineX, float lineY, float lineWidth,
            float lineExtent, float widthForLine, long startPosition, long nextStartPosition, long paraEndPosition,
            int fitMode, int layoutMode) {
        rootNode.setLayoutMode(FontFeatureUtil.computeLayoutMode(defaultProperties, dteData, rootNode.getLayoutMode()));
        FontFeatureUtil.initLine(rootNode, defaultProperties, paraProperties, dteData, startPosition);
        paraProperties.lineWidth = widthForLine;
        rootNode.setAuthorId(false);
        byte cacheJustify = dteData.justify;
        long startOfLine = rootNode.getStartOffset(document);
        // The text-box indent shift moves the line along y, as in the other vertical forms.
        if (rootNode.getParent().getParent() instanceof TextBoxView && dteData.alignments != null
                && dteData.alignments.length == 1 && dteData.alignments[0] == 3) {
            TextChunk chunk = document.getChunk(startOfLine, nextStartPosition - startOfLine, defaultProperties,
                    TextChunk.obtain());
            TextRun container = document.getContainer(startOfLine, dteData.textSource);
            if (container != null) {
                long containerEnd = container.getEndOffset(document);
                byte containerKind = container.getKind(document);
                if (containerEnd < nextStartPosition || containerKind != 0) {
                    chunk.markPartial();
                }
            }
            float indent = LayoutUtils.measureIndent(document, defaultProperties, paraProperties, dteData, chunk,
                    rootNode, startOfLine > 0L ? -1 : 0, 1, widthForLine, true, fitMode);
            if (dteData.tabPositions[0] - indent > 0.0F) {
                rootNode.setTop(rootNode.getY() + dteData.tabPositions[0] - indent);
                rootNode.setPosition(rootNode.getX(), rootNode.getY() + dteData.tabPositions[0] - indent);
            }
            TextChunk.recycle(chunk);
        }
        // Flags and bounds are derived as in layoutLine.
        boolean isBreakSymbolSplitMode = !FlagUtil.isSet(fitMode, 13);
        boolean hasLineSplitable = !FlagUtil.isSet(fitMode, 14);
        boolean isBreakSymbolSplitModeInner = FlagUtil.isSet(fitMode, 12);
        int lineFlags = FlagUtil.set(fitMode, 4, true);
        long runKey = PositionUtil.getStoryBase(startOfLine);
        long wrapStartAll = paraProperties.wrapStart;
        long wrapEndAll = paraProperties.wrapEnd;
        long wrapStart = runKey == PositionUtil.getStoryBase(wrapStartAll) ? wrapStartAll : 0L;
        long wrapEnd = runKey == PositionUtil.getStoryBase(wrapEndAll) ? wrapEndAll : 0L;
        long stopPosition = runKey == PositionUtil.getStoryBase(paraProperties.stopPosition)
                ? paraProperties.stopPosition : 0L;
        boolean isSpecialStory = runKey == 1152921504606846976L || runKey == 2305843009213693952L
                || paraProperties.inTextBox && runKey == 5764607523034234880L;
        int viewMode = defaultProperties.view.mode;
        boolean clusterText = defaultProperties.view.gridEnabled && viewMode != 23
                && (paraProperties.direction != 1 && paraProperties.direction != 2 || isSpecialStory)
                || viewMode == 21 || document.getDocType() == 11 && viewMode == 18;
        // The stop position can only shorten the walk.
        if (stopPosition > 0L) {
            paraEndPosition = Math.min(paraEndPosition, stopPosition);
        }
        ShapeStyle ranges = PreviewController.findOverlappingPreview(rootNode, document);
        long[] highlightPositions = ranges != null ? ranges.getRanges() : null;
        int baseFlags = 0;
        boolean useCluster = clusterText && !FlagUtil.isSet(lineFlags, 29);
        int breakMode = useCluster ? FontLayoutUtil.setBit(baseFlags, (byte) 6) : baseFlags;
        app.doc.model.CellRef paraAttributes = run.asCursor();
        long[] positions = null;
        boolean nestedRun = false;
        boolean emptyLine = true;
        boolean checkParagraph = true;
        boolean firstRun = true;
        boolean done = false;
        boolean widthReset = false;
        dteData.widthExpanded = false;
        int status = 0;
        long runEnd = 0L;
        long runStart = 0L;
        long position = startOfLine;
        long nextPosition = position;
        short runType = 0;
        float usedWidth = 0.0F;
        List floatList = null;
        CellRef pendingTab = null;
        CellRef lastTab = null;
        TextRun currentRun = null;
        TextRun prevRun = null;
        TextRun outerElement = null;
        // Pooled layout state, released after the loops.
        TextLayoutState textLayoutState = FontLayoutUtil.obtainLayoutState();
        while (position < paraEndPosition && !done && status == 0) {
            if (position >= runEnd) {
                currentRun = document.getLeafElement(position);
                runEnd = document.getRunEnd(position);
                runStart = document.getRunStart(position);
                runType = FlowPainter.getRunType(document, currentRun);
                nestedRun = paintList.getNestingDepth(currentRun, run) > 0;
            }
            textLayoutState = FontLayoutUtil.nextSegment(position, runEnd, paraEndPosition, currentRun, prevRun,
                    rootNode, startOfLine, run, startPosition, nextStartPosition, dteData, paintList,
                    defaultProperties, hasLineSplitable, document, runType, textLayoutState);
            prevRun = currentRun;
            while (position < textLayoutState.end && status == 0) {
                if (position >= runEnd) {
                    currentRun = document.getLeafElement(position);
                    runEnd = document.getRunEnd(position);
                    runStart = document.getRunStart(position);
                    runType = FlowPainter.getRunType(document, currentRun);
                    nestedRun = paintList.getNestingDepth(currentRun, run) > 0;
                }
                app.doc.model.CellRef runProperties = currentRun.asCursor();
                // prepareRun runs in every view mode except 14, 16 and 27.
                if (viewMode != 14 && viewMode != 16 && viewMode != 27) {
                    PageLayout3.getInstance().prepareRun(document, defaultProperties, paraProperties, dteData, run,
                            currentRun, rootNode, position, runEnd, lineFlags, layoutMode);
                }
                // The grid-wrap stop needs lineExtent above 0 and ignores bit 29.
                if (layoutMode != 1 && layoutMode != 2 && paraProperties.nesting == 0
                        && defaultProperties.view.gridEnabled && lineExtent > 0.0F
                        && paintList.getWrapType(runProperties) == 2 && !nestedRun
                        && !CheckBoxUtility.getInstance().isCheckBoxChar(document.getCharAt(position))) {
                    status = 6;
                    dteData.justify = 0;
                    done = true;
                    break;
                }
                // Page breaks give status 9 and column breaks status 11, both only with object
                // index -2.
                if (paintList.getPageBreak(runProperties) > 0 && paintList.getObjectIndex(runProperties) == -2) {
                    status = 9;
                    dteData.justify = 0;
                    done = true;
                    break;
                }
                if (paintList.getColumnBreak(runProperties) > 0 && paintList.getObjectIndex(runProperties) == -2) {
                    status = 11;
                    dteData.justify = 0;
                    done = true;
                    break;
                }
                boolean skipRun = paintList.isHiddenRun(runProperties, paraAttributes, defaultProperties,
                        hasLineSplitable, true)
                        || DocumentHelper2.isSkipped(document, position, isSpecialStory, runProperties);
                if (!skipRun) {
                    int objectIndex = paintList.getObjectIndex(runProperties);
                    if (objectIndex >= 0) {
                        skipRun = !hasLineSplitable || FlowPainter.placeObject(document, defaultProperties, rootNode,
                                paraProperties, position, wrapEnd, wrapStart, objectIndex, leftFloats, rightFloats,
                                paraProperties.floats, lineFlags);
                        floatList = FontFeatureUtil.recordFloat(skipRun, position, startPosition, floatList);
                    }
                }
                // Skipped runs follow the same final-character rule as the other forms.
                if (skipRun) {
                    if (runEnd != paraEndPosition || !FlagUtil.isSet(lineFlags, 21) || FlagUtil.isSet(lineFlags, 29)) {
                        position = runEnd;
                        nextPosition = runEnd;
                        if (position >= nextStartPosition && position < paraEndPosition) {
                            if (checkParagraph) {
                                run = document.getParagraphElement(position);
                                if (run.getStartOffset(document) >= position
                                        && paintList.getOrder(run.getCellRef()) != Integer.MIN_VALUE) {
                                    dteData.nestedBreak = true;
                                    done = true;
                                    break;
                                }
                                if (paintList.getOrder(run.getCellRef()) == 0) {
                                    outerElement = document.getOuterElement(position);
                                }
                                checkParagraph = false;
                            }
                            if (outerElement != null) {
                                run = outerElement.getElementAt(document, position);
                            } else {
                                run = document.getParagraphElement(position);
                                paraAttributes = run.asCursor();
                            }
                            // A crossed paragraph joins only with order Integer.MIN_VALUE.
                            if (paintList.getOrder(run.getCellRef()) != Integer.MIN_VALUE) {
                                dteData.nestedBreak = true;
                                done = true;
                                break;
                            }
                            nextStartPosition = run.getEndOffset(document);
                        }
                        continue;
                    }
                    position = runEnd - 1L;
                }
                emptyLine = false;
                boolean isField = paintList.isField(runProperties);
                if (isField) {
                    long skipTo = FontFeatureUtil.skipField(position, runEnd, viewMode, lineFlags, document);
                    if (skipTo != position) {
                        position = skipTo;
                        continue;
                    }
                }
                long savedPosition = position;
                DecodedText text = dteData.textSource == null ? document.getText(position, runEnd - position)
                        : dteData.textSource.getText(document, position, position - startPosition, runEnd - position);
                long highlightStart = PreviewController.findEdgeInRange(highlightPositions, position, runEnd);
                long segmentEnd = Math.min(Math.min(highlightStart > 0L ? highlightStart : runEnd, paraEndPosition),
                        textLayoutState.end);
                nextPosition = position;
                while (nextPosition < segmentEnd) {
                    breakMode = measureBreak(text, document, defaultProperties, paraProperties, dteData, position,
                            segmentEnd, savedPosition, runType, isBreakSymbolSplitMode, lineFlags, isField, breakMode,
                            isSpecialStory);
                    long runLimit = position + FontFeatureUtil.getLength(breakMode);
                    boolean isTab = FontLayoutUtil.testBit(breakMode, (byte) 2);
                    CellRef view = createElement(currentRun, position, document, defaultProperties, isTab,
                            isSpecialStory, runType, isField, breakMode);
                    // Clustering is limited to nested runs and non-tab pieces.
                    if (nestedRun && useCluster && !isTab && !FontLayoutUtil.testBit(breakMode, (byte) 3)
                            && !FontLayoutUtil.testBit(breakMode, (byte) 4)) {
                        positions = LayoutUtils.findCluster(position, defaultProperties, document, paintList, positions);
                        runLimit = LayoutUtils.clusterEnd(position, runLimit, view, isField, rootNode, startPosition,
                                document, positions, textLayoutState.fontState);
                        view.setBidiLevel((byte) (int) positions[2]);
                    }
                    if (isTab && pendingTab != null) {
                        FlowPainter.alignTabVertical(pendingTab, view, false, 0.0F, defaultProperties,
                                widthForLine - pendingTab.getY());
                        usedWidth += pendingTab.getHeight();
                    }
                    view.setFontState(textLayoutState.fontState);
                    nextPosition = view.getNodeType() == 68 ? position + 1L : runLimit;
                    // Laid out vertically at y = usedWidth.
                    status = FlowPainter.layoutRunVertical(document, defaultProperties, paraProperties, dteData, run,
                            rootNode, view, lineX, 0.0F, usedWidth, widthForLine - usedWidth, textLayoutState.spacing,
                            isTab ? 1 : 0, position, nextPosition, startPosition, lineFlags, true, runStart, breakMode);
                    if (paraProperties.level == 3 && runKey != 1152921504606846976L && runKey != 2305843009213693952L
                            && nextPosition - position != view.getLength()) {
                        nextPosition = view.getEndOffset(document);
                    }
                    if (view.getNodeType() == 23) {
                        ((FieldTextRun) view).updateField();
                    }
                    if (status == 0 && stopPosition != 0L && view.getEndOffset(document) >= stopPosition) {
                        status = 8;
                    }
                    // layoutCluster gets 0 for the rotated form.
                    if (positions != null && nextPosition == positions[1]) {
                        LayoutUtils.layoutCluster(document, defaultProperties, paraProperties, dteData, rootNode, view,
                                positions[1] - positions[0] == 1L, 0);
                    }
                    // usedWidth follows the view's y.
                    if (usedWidth != view.getY()) {
                        usedWidth = view.getY();
                    }
                    float viewHeight = view.getHeight();
                    if (isTab && (defaultProperties.compatLevel < 15 || !isSpecialStory) && !dteData.fixedWidth
                            && viewHeight - (widthForLine - usedWidth) > 0.001F && !widthReset) {
                        dteData.widthExpanded = true;
                        widthReset = true;
                        dteData.justify = 0;
                        // The rotated form takes the opposite edge from the other vertical forms:
                        // the node's y when orientation is 1, its bottom otherwise.
                        widthForLine = DrawingDefaults.maxWidth
                                - (dteData.orientation == 1 ? rootNode.getY() : rootNode.getBottom());
                    }
                    if (isTab) {
                        pendingTab = null;
                        // The last tab is kept for the adjustment after alignment.
                        lastTab = view;
                        if (((Cell) view).getTabType() > 0) {
                            viewHeight -= view.getHeight();
                            pendingTab = view;
                        }
                    } else if (pendingTab != null && ((Cell) pendingTab).getTabType() == 3
                            && FlowPainter.matchDecimalTab(document, pendingTab, view, text, dteData,
                                    defaultProperties, paraProperties, position, runEnd, savedPosition, true)) {
                        viewHeight += pendingTab.getHeight();
                        pendingTab = null;
                    }
                    usedWidth += viewHeight;
                    // Cluster overflow breaks at the cluster start unless it is the line's first
                    // cluster.
                    if (usedWidth > widthForLine && positions != null && nextPosition == positions[1]) {
                        status = 2;
                        nextPosition = positions[0] > rootNode.getFirstChild().getStartOffset(document) ? positions[0]
                                : view.getEndOffset(document);
                        break;
                    }
                    if (status != 0) {
                        nextPosition = view.getEndOffset(document);
                        break;
                    }
                    if (firstRun) {
                        firstRun = false;
                        lineFlags = FlagUtil.set(lineFlags, 4, false);
                    }
                    position = nextPosition;
                }
                DecodedText.release(text);
            }
        }
        FontLayoutUtil.releaseLayoutState(textLayoutState);
        // The length is measured from startPosition.
        rootNode.setLength((int) (nextPosition - startPosition));
        // only skipped runs were found: collapse the line
        if (emptyLine) {
            // The collapsed line keeps height 1 and width 0.
            rootNode.setHeight(1.0F);
            rootNode.setWidth(0.0F);
            dteData.justify = cacheJustify;
            rootNode.setStatus(status);
            return status;
        }
        // A trailing pending tab of type 1 is zeroed before break handling.
        if (pendingTab != null && ((Cell) pendingTab).getTabType() == 1) {
            pendingTab.setWidth(0.0F);
        }
        DecodedText breakText = null;
        // The overflow break search works as in the other forms.
        if (status == 2) {
            breakText = dteData.textSource == null
                    ? document.getText(startOfLine, Math.max(nextStartPosition, nextPosition) - startOfLine)
                    : dteData.textSource.getText(document, startOfLine, startOfLine - startPosition,
                            Math.max(nextStartPosition, nextPosition) - startOfLine);
            int breakResult = LineBreaker.findBreak(document, breakText, (int) (nextPosition - startOfLine), dteData,
                    defaultProperties, run, breakMode, isBreakSymbolSplitModeInner);
            if (FontLayoutUtil.testBit(breakResult, (byte) 0)) {
                status = 1;
            }
            FontFeatureUtil.truncateLine(rootNode, startPosition, startOfLine + FontFeatureUtil.getLength(breakResult),
                    document, defaultProperties, paraProperties, dteData, lineFlags);
        }
        if (status != 8 && !FlagUtil.isSet(lineFlags, 15)) {
            if (runKey != 3458764513820540928L && runKey != 4611686018427387904L) {
                floatList = rootNode.collectFloats(rootNode.getEndOffset(document), startPosition,
                        (int) (nextPosition - startOfLine), widthForLine, defaultProperties, paraProperties, dteData,
                        defaultProperties.view, (byte) 0, lineFlags, leftFloats, rightFloats, floatList, runKey, status,
                        breakMode, paraEndPosition);
            }
            TableHelper.adjustLine(rootNode, dteData);
        }
        long lineEnd = rootNode.getEndOffset(document);
        // A final form feed is absorbed into the last Cell, with the room measured from its y.
        if (lineEnd == nextStartPosition && lineEnd + 1L == paraProperties.endPosition
                && !FlagUtil.isSet(lineFlags, 5) && document.getCharAt(lineEnd) == '\f') {
            ElementView lastView = rootNode.getLastChild();
            if (lastView instanceof Cell) {
                ((Cell) lastView).setTabWidth(widthForLine - lastView.getY() > 0.0F ? widthForLine - lastView.getY()
                        : ((Cell) lastView).getTabWidth() + Metrics.minTabWidth);
                ((Cell) lastView).setRunLength((int) (paraProperties.endPosition - startPosition), true);
                rootNode.setLength((int) (paraProperties.endPosition - startPosition));
            }
        } else if (breakText != null && (defaultProperties.kinsokuStart || defaultProperties.kinsokuEnd)) {
            long adjustedEnd = LineBreaker.adjustBreak(document, breakText, (int) (lineEnd - startOfLine), dteData,
                    defaultProperties, run, breakMode) + startOfLine;
            if (adjustedEnd != lineEnd) {
                FontFeatureUtil.truncateLine(rootNode, startPosition, adjustedEnd, document, defaultProperties,
                        paraProperties, dteData, lineFlags);
            }
        }
        DecodedText.release(breakText);
        if (floatList != null && (status == 1 || status == 2)) {
            FontFeatureUtil.applyFloats(rootNode, floatList);
        }
        // A line left without children returns before alignment.
        if (rootNode.getFirstChild() == null) {
            dteData.justify = cacheJustify;
            dteData.broken = false;
            rootNode.setStatus(status);
            return status;
        }
        if (pendingTab != null) {
            FlowPainter.alignTabVertical(pendingTab, null, false, 0.0F, defaultProperties,
                    widthForLine - pendingTab.getY());
        }
        if (layoutMode != 2) {
            FlowPainter.finishLine(rootNode, document, defaultProperties, paraProperties, dteData);
        }
        if (paraProperties.level >= 3 && runKey != 1152921504606846976L && runKey != 2305843009213693952L) {
            FontFeatureUtil.adjustStory(rootNode, defaultProperties, paraProperties, dteData, runKey);
        }
        // The align flag is also forced on when the last leaf has node type 18 and the line ended
        // with status 6 or the parent has node type 40.
        ContentView lastLeaf = rootNode.getLastLeaf();
        boolean endsWithLeaf18 = lastLeaf != null && lastLeaf.getNodeType() == 18;
        rootNode.align(defaultProperties, paraProperties, dteData, attrOps, widthForLine, (short) 0,
                !FlagUtil.isSet(lineFlags, 9) || layoutMode == 1 || layoutMode == 2
                        || endsWithLeaf18 && (status == 6 || rootNode.getParent().getNodeType() == 40),
                document);
        // For justification 1 or 2 the last tab is adjusted with 2 as the final argument, where
        // the aligned vertical form passes 0.
        if (lastTab != null) {
            int justification = paintList.getJustification(run);
            if (justification == 1 || justification == 2) {
                FlowPainter.adjustLastTab(document, rootNode, lastTab, true, (byte) 2);
            }
        }
        FlowPainter.updateLine(rootNode, document, defaultProperties, paraProperties, dteData, attrOps, false);
        // Trailing anchors of this node are dropped as in the other forms.
        if (paraProperties.anchors != null && paraProperties.anchors.size() > 0) {
            for (int index = paraProperties.anchors.size() - 1; index >= 0; index--) {
                AnchoredElement anchored = (AnchoredElement) paraProperties.anchors.get(index);
                if (PositionUtil.getStoryBase(anchored.getStartOffset(document)) != PositionUtil
                        .getStoryBase(rootNode.getEndOffset(document)) || anchored.getParent() != rootNode
                        || anchored.getStartOffset(document) < rootNode.getEndOffset(document)) {
                    break;
                }
                paraProperties.anchors.remove(anchored);
            }
        }
        if (document.isTrackChanged()) {
            rootNode.setAuthorId(RevisionTips.hasRevision(startOfLine, rootNode.getEndOffset(document), document,
                    rootNode.getTail() == null));
        }
        // justify is restored and the status stored; broken stays as it is.
        dteData.justify = cacheJustify;
        rootNode.setStatus(status);
        return status;
    }

    /**
     * Measures the next piece of a run and packs its kind and length into the break flags.
     */
    public static final int measureBreak(DecodedText text, TextDocument document, LayoutContext context,
            ParagraphState paraProperties, LineState lineState, long start, long end, long textStart, short runType,
            boolean splitSymbols, int flags, boolean isField, int breakMode, boolean isSpecialStory) {
        // kind stays 0 unless the mode-27 pair search or the character-class split sets it. Kind 5
        // also sets bit 0 of the result.
        byte kind = 0;
        // The default piece is the whole span from start to end. It is kept for run types 2 and 3,
        // and whenever no branch below narrows it.
        int length = (int) (end - start);
        if (runType == 1) {
            // Run type 1 takes its length from the symbol at start, whatever end is.
            length = PositionUtil.getSymbolLength(document, start);
        } else if (runType != 2 && runType != 3) {
            // Body paragraphs under bit 28 let JustifyHelper choose the break. The returned
            // position is turned into a length from start.
            if (lineState.indent > 0.0F && FlagUtil.isSet(flags, 28)) {
                length = (int) (JustifyHelper.findBreak(document, text, lineState, start, end, textStart, runType,
                        splitSymbols) - start);
            } else if (context.view.mode == 27) {
                // In view mode 27 the piece runs up to the first offset whose characters, as read
                // by setIndex and then next, form a break pair. A pair at offset 3 gives length 3;
                // a pair at offset 0 becomes its own piece of length 2 and kind 5.
                int count = 0;
                int limit = (int) (end - start);
                // Maps the document position into the text's array: text.start 8, start 105 and
                // textStart 100 give index 13.
                int offset = text.start + (int) (start - textStart);
                while (count < limit) {
                    if (!CharUtil.isBreakPair(text.setIndex(offset + count), text.next())) {
                        count++;
                        continue;
                    }
                    if (count == 0) {
                        kind = 5;
                        count += 2;
                    }
                    break;
                }
                length = count;
            } else if (splitSymbols) {
                // Symbol fields use a separate character classification and are not capped by
                // maxRun.
                boolean symbolRun = isField ? isSymbolField(start, document, isSpecialStory) : false;
                int limit = (int) (end - start);
                int offset = text.start + (int) (start - textStart);
                char[] chars = text.base;
                // Pieces of one class are capped at 30 characters, or at 120 when large runs are
                // on or the paragraph direction is 1. With the cap of 30, 45 same-class characters
                // give 30 now and 15 on the next call.
                int maxRun = !SystemInfo.largeRuns && paraProperties.direction != 1 ? 30 : 120;
                int count = 0;
                if (count < limit) {
                    // The first character fixes the class. Class 2 always yields a one-character
                    // piece.
                    kind = FontFeatureUtil.getCharClass(chars[offset + count], symbolRun);
                    count++;
                    if (kind != 2) {
                        for (; count < limit && kind == FontFeatureUtil.getCharClass(chars[offset + count], symbolRun);
                                count++) {
                            // Surrogate pairs in the same class are kept whole. A pair at the
                            // piece start becomes a two-character piece of kind 5; a later pair
                            // ends the piece before its high surrogate, so for "ab" followed by a
                            // pair the piece is "ab" and the pair starts the next call.
                            if (Character.isHighSurrogate(chars[offset + count - 1])
                                    && Character.isLowSurrogate(chars[offset + count])) {
                                if (count == 1) {
                                    count++;
                                    kind = 5;
                                    break;
                                }
                                count--;
                                break;
                            }
                            if (count == maxRun && !symbolRun) {
                                break;
                            }
                        }
                    }
                    length = count;
                }
            }
        } else {
            length = (int) (end - start);
        }
        // The line state's breakPosition records where this piece ends, start + length.
        lineState.breakPosition = start + length;
        // Kind and length are packed into the break flags, and the caller reads the length back
        // with FontFeatureUtil.getLength.
        int result = FontFeatureUtil.withKind(breakMode, kind);
        if (kind == 5) {
            result = FontLayoutUtil.setBit(result, (byte) 0);
        }
        return FontFeatureUtil.withLength(result, length);
    }

    /**
     * Creates the view for the run piece starting at the given position.
     */
    public static CellRef createElement(TextRun run, long position, TextDocument document, LayoutContext context,
            boolean isTab, boolean isSpecialStory, short runType, boolean isField, int breakMode) {
        // The order of the checks matters: bit 5 of breakMode wins over the tab flag, the tab flag
        // over the field flag, and the field flag over the mode-27 run-type check.
        ElementView view;
        if (FontLayoutUtil.testBit(breakMode, (byte) 5)) {
            view = ElementFactory.create(run, (short) 33, document);
        } else if (isTab) {
            view = ElementFactory.create(run, (short) 1, document);
        } else if (isField) {
            // Field views depend on the field type at position. In special stories, types 55, 98,
            // 57 and 58 become type 11 views with sub types 0, 1, 8 and 2, type 74 becomes a type
            // 18 view, and type 60 is resolved through its instruction child.
            int fieldType = PositionUtil.getFieldType(position, document);
            if (isSpecialStory) {
                if (fieldType != 55 && fieldType != 98 && fieldType != 57 && fieldType != 58) {
                    if (fieldType == 74) {
                        view = ElementFactory.create(run, (short) 18, document);
                    } else if (fieldType == 60) {
                        // For type 60 the instruction type comes from the nearest field's child.
                        // The types 98, 58, 57 and 55 give type 11 views with sub types 3, 4, 8
                        // and 5; any other type, or no child, gives a plain type 0 view.
                        CharInfo field = ((FieldManager) document.getHandler(5)).fieldNear(position, true);
                        int instructionType = 0;
                        if (field.getChild(document) != null) {
                            instructionType = field.getChild(document).getType();
                        }
                        if (instructionType == 98) {
                            view = ElementFactory.create(run, (short) 11, document);
                            ((FieldTextRun) view).setFieldType(3);
                        } else if (instructionType == 58) {
                            view = ElementFactory.create(run, (short) 11, document);
                            ((FieldTextRun) view).setFieldType(4);
                        } else if (instructionType == 57) {
                            view = ElementFactory.create(run, (short) 11, document);
                            ((FieldTextRun) view).setFieldType(8);
                        } else if (instructionType == 55) {
                            view = ElementFactory.create(run, (short) 11, document);
                            ((FieldTextRun) view).setFieldType(5);
                        } else {
                            view = ElementFactory.create(run, (short) 0, document);
                        }
                    } else {
                        view = ElementFactory.create(run, (short) 0, document);
                    }
                } else {
                    view = ElementFactory.create(run, (short) 11, document);
                    int subType;
                    switch (fieldType) {
                        case 55:
                            subType = 0;
                            break;
                        case 57:
                            subType = 8;
                            break;
                        case 58:
                            subType = 2;
                            break;
                        case 98:
                            subType = 1;
                            break;
                        default:
                            subType = 0;
                            break;
                    }
                    ((FieldTextRun) view).setFieldType(subType);
                }
            } else if (fieldType != 132 && fieldType != 133) {
                // Outside special stories, only field types 132 and 133 get a type 32 view; every
                // other field gets a plain type 0 view.
                view = ElementFactory.create(run, (short) 0, document);
            } else {
                view = ElementFactory.create(run, (short) 32, document);
            }
        } else if (context.view.mode == 27 && (runType == 19 || runType == 13)) {
            // In view mode 27, run types 19 and 13 get node type 1, the same type used for tabs.
            view = ElementFactory.create(run, (short) 1, document);
        } else {
            view = ElementFactory.create(run, (short) 0, document);
        }
        // Every branch builds through ElementFactory, and the callers rely on the result being a
        // CellRef.
        return (CellRef) view;
    }

    /**
     * Whether the field at the given position is one of the symbol field types.
     */
    public static boolean isSymbolField(long position, TextDocument document, boolean isSpecialStory) {
        // Only special stories have symbol fields. The accepted types match exactly those that
        // createElement turns into type 11 or 18 views, so measureBreak and createElement agree on
        // which fields count as symbols.
        if (isSpecialStory) {
            int fieldType = PositionUtil.getFieldType(position, document);
            if (fieldType == 55 || fieldType == 98 || fieldType == 57 || fieldType == 58) {
                return true;
            }
            if (fieldType == 74) {
                return true;
            }
            if (fieldType == 60) {
                // A type 60 field counts only when its nearest field has a child whose type is 98,
                // 58, 57 or 55.
                CharInfo field = ((FieldManager) document.getHandler(5)).fieldNear(position, true);
                if (field.getChild(document) != null) {
                    int instructionType = field.getChild(document).getType();
                    if (instructionType == 98 || instructionType == 58 || instructionType == 57
                            || instructionType == 55) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
