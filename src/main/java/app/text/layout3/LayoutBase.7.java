package app.text.layout3;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.geom.render.ElementMap;
import app.geom.render.ItemNode;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import emo.system.AppContext2;
import java.util.List;
import java.util.Vector;

public class LayoutBase implements LayoutDispatcher {

    protected long anchorOffset;
    protected AttrStyleManager context2;
    protected CharStyle context3;
    protected ParaStyle frame;
    protected ParaStyle anchor;

    protected DocumentModel model;
    protected TextRun baseRun;
    protected Vector floats;
    protected Vector deferredFloats;
    protected long limit;
    protected RevisionContainer cursor;
    protected ElementMap altCursor;
    protected ElementMap nodeMap; // node map
    LineQueue cursor2;
    protected boolean stopped;
    protected TextRun[] pendingItems;
    protected int pendingIndex;
    protected int currentIndex;
    protected boolean allowSplit;
    protected boolean overflowed;

    protected void placeItem(Anchor borderNode, short tabAdvOverride) {
        CellBorder cb = (CellBorder) borderNode;
        float width = this.frame.width;
        float height = this.frame.height;
        float leftMargin = this.frame.leftMargin;
        float topMargin = this.frame.topMargin;
        float spaceBefore = this.frame.spaceBefore;
        float spaceAfter = this.frame.spaceAfter;
        float cellMargin = this.frame.cellMargin;
        // Despite its name, odd is true for even indexes (0, 2, 4...). Alternating items therefore
        // swap their axes under different align values.
        boolean odd = cb.getIndex() % 2 == 0;
        // For align 1 and 4, items with an even index use width and height swapped.
        if ((frame.align == 1 || frame.align == 4) && odd) {
            float v = width; width = height; height = v;
        }
        if (frame.align == 3 && !odd) {
            float v = width; width = height; height = v;
        }
        // For align 2, odd-numbered indexes swap width and height when wrapMode is 0, and
        // otherwise swap the two margins.
        if (frame.align == 2 && !odd) {
            if (frame.wrapMode == 0) {
                float v = width; width = height; height = v;
            } else {
                float v = leftMargin; leftMargin = topMargin; topMargin = v;
            }
        }
        // spaceBefore grows exactly one of the four extents, chosen by getWrapMode. Modes 0, 1 and
        // 2 pick width, height and leftMargin; any other mode picks topMargin.
        if (spaceBefore != 0) {
            int adjusted = FlowPainter.getWrapMode(this.frame, odd);
            if (adjusted == 0) width += spaceBefore;
            else if (adjusted == 1) height += spaceBefore;
            else if (adjusted == 2) leftMargin += spaceBefore;
            else topMargin += spaceBefore;
        }
        // This holds the frame's writingMode. It is forced to 0 around the float layout below and
        // put back afterwards, so the frame leaves this method with its original value.
        byte tabLeader = this.frame.writingMode;
        int dir = ((WpDocument) model).getViewSettings().getDirection();
        // tabLeader 1 measures against columns and the margins, and any other value measures
        // against firstIndent and the size. The result is added to the matching frame field, so
        // frame.columns or frame.firstIndent grows on every call.
        float tabAdvance = LayoutUtils.computeSpacing(this.model, this.context3,
                this.frame.tabLeader == 1 ? this.frame.columns : this.frame.firstIndent,
                this.frame.tabLeader == 1 ? this.frame.leftMargin : this.frame.width,
                this.frame.tabLeader == 1 ? this.frame.topMargin : this.frame.height,
                (TextEditor) cb.getHost());
        if (this.frame.tabLeader == 1) {
            if (dir == 0) leftMargin += tabAdvance;
            else topMargin += tabAdvance;
            this.frame.columns += tabAdvance;
        } else {
            if (dir == 0) width += tabAdvance;
            else height += tabAdvance;
            this.frame.firstIndent += tabAdvance;
        }
        cb.setSize(this.frame.firstIndent, this.frame.columns);
        // When the run does not start its paragraph and the leaf and run just before it are
        // joined, the position moves back to the start of the paragraph at pos - 1. This change
        // affects the paragraph-end test below.
        long pos = this.baseRun.getStartOffset(this.model);
        if (pos > this.model.getParagraphStart(pos)) {
            TextRun tr0 = this.model.getParagraphAt(pos - 1L);
            TextRun tr1 = this.model.getLeafAt(pos - 1L);
            TextRun tr2 = this.model.getRunAt(pos - 1L);
            if (this.context2.isJoined(tr1, tr2, this.context3)) pos = tr0.getStartOffset(this.model);
        }
        boolean isParaEnd = pos == this.cursor2.getPosition();
        // shiftVal is 0 exactly when odd is true, and 1 otherwise.
        int shiftVal = odd ? 0 : 1;
        TextRun tr = null;
        TextRun tr2 = null;
        // The neighbour lookup level is chosen in this order: level 2 at a paragraph end with
        // autoHyphen, level 0 for shiftVal 0 with keepTogether, and level 1 in every other case.
        if (isParaEnd && this.frame.autoHyphen) {
            tr = TextEditUtil.getRunBeforeLevel2(this.model, this.baseRun);
            tr2 = TextEditUtil.getRunAfterLevel2(this.model, this.baseRun);
        } else if (shiftVal == 0 && this.frame.keepTogether) {
            tr = TextEditUtil.getRunBeforeLevel0(this.model, this.baseRun);
            tr2 = TextEditUtil.getRunAfterLevel0(this.model, this.baseRun);
        } else {
            tr = TextEditUtil.getRunBeforeLevel1(this.model, this.baseRun);
            tr2 = TextEditUtil.getRunAfterLevel1(this.model, this.baseRun);
        }
        // The float layouts below run against these first insets. The insets are stored again once
        // wrap extents have widened them.
        cb.setInsets(width, height, leftMargin, topMargin);
        if (this.frame.tabLeader == 0) {
            cb.setFlowMode((short) 2);
            // Only writingMode values 0 and 4 are kept during float layout. Every other value is
            // laid out as 0.
            if (tabLeader != 0 && tabLeader != 4) this.frame.writingMode = 0;
            if (tr != null) this.layoutFloat(cb, shiftVal, tr, width, height);
            if (tr2 != null) this.layoutFloatAfter(cb, shiftVal, tr2, width, height);
            if (tabLeader == 0 || tabLeader == 4) {
                TextEditor editor = EditorHelper.getEditor(AppContext2.getOwner(this.model));
                boolean reversed = editor == null ? false : editor.isReversed();
                // A reversed editor applies the wrap-extent maximum even when the border reports
                // no wrap.
                if (cb.hasStartWrap() || reversed) leftMargin = Math.max(leftMargin, cb.getStartWrapExtent() + spaceAfter);
                if (cb.hasEndWrap() || reversed) topMargin = Math.max(topMargin, cb.getEndWrapExtent() + cellMargin);
            }
            this.frame.writingMode = tabLeader;
        } else {
            if (this.frame.tabLeader == 1) {
                cb.setFlowMode(tabAdvOverride);
                // Flow mode 2 widens the margins from the wrap extents. Modes 1 and 0 widen height
                // or width instead, with the axes swapped between them.
                if (tabAdvOverride == 2) {
                    if (tr != null) this.layoutFloat(cb, shiftVal, tr, width, height);
                    if (tr2 != null) this.layoutFloatAfter(cb, shiftVal, tr2, width, height);
                    if (cb.hasStartWrap()) leftMargin = Math.max(leftMargin, cb.getStartWrapExtent() + spaceAfter);
                    if (cb.hasEndWrap()) topMargin = Math.max(topMargin, cb.getEndWrapExtent() + cellMargin);
                } else if (tabAdvOverride == 1) {
                    this.layoutCellsReversed(cb, shiftVal, tr, leftMargin, topMargin);
                    this.layoutItemsAscending(cb, shiftVal, tr2, leftMargin, topMargin);
                    if (cb.hasStartWrap()) height = Math.max(height, cb.getStartWrapWidth() + spaceAfter);
                    if (cb.hasEndWrap()) width = Math.max(width, cb.getEndWrapWidth() + cellMargin);
                } else if (tabAdvOverride == 0) {
                    this.layoutCellsForwardAlt(cb, shiftVal, tr, leftMargin, topMargin);
                    this.layoutItemsVertical(cb, shiftVal, tr2, leftMargin, topMargin);
                    if (cb.hasStartWrap()) width = Math.max(width, cb.getStartWrapWidth() + spaceAfter);
                    if (cb.hasEndWrap()) height = Math.max(height, cb.getEndWrapWidth() + cellMargin);
                }
            }
        }
        cb.setInsets(width, height, leftMargin, topMargin);
        FlowPainter.applyFrameLayout(cb, this.frame, this.context3);
        // With a positive anchorOffset the neighbouring floats are not reconciled.
        if (this.anchorOffset > 0L) return;
        TextRun item = tr;
        // The loop visits tr and then tr2. When tr is null it does not run, and when tr equals tr2
        // it runs only once.
        while (item != null) {
            long itemStart = item.getStartOffset(this.model);
            long itemEnd = item.getEndOffset(this.model);
            ItemBand band = (ItemBand) this.nodeMap.create(item, this.model);
            if (band != null) {
                // A band owned by another border uses that band's own float list. A band owned by
                // this border uses this.floats.
                List parentFloats = band.getOwner() != cb ? band.getFloats() : this.floats;
                if (parentFloats != null && parentFloats.size() > 0) {
                    FlowUtil.removeItemsUnder(band, parentFloats);
                    List nearby = FlowUtil.filterSiblings(parentFloats, cb);
                    if (nearby != null && nearby.size() > 0) {
                        if (band.getOwner() != cb) {
                            // Floats from a foreign band are relaid and adopted only when the band
                            // is this border's first or last band. Each one is added to
                            // this.floats at most once.
                            if (band == cb.getFirstBand() || band == cb.getLastBand()) {
                                for (ItemNode safe : (List<ItemNode>) nearby) {
                                    FlowUtil.relayout(cb, safe, null, 1.0F, true);
                                    if (!this.floats.contains(safe)) {
                                        this.floats.add(safe);
                                    }
                                }
                            }
                        } else {
                            FlowUtil.layoutItems(this.model, cb, band, itemStart, itemEnd, nearby, false);
                        }
                    }
                }
            }
            if (item == tr2) item = null;
            else item = tr2;
        }
    }

    /**
     * Lays out one item's rows of boxes, either across several tab columns or as a single line
     * box. A row is laid out again with a new height limit when a merge attempt changes the column
     * extent.
     */
    private void flowRow(CellBorder cb, int shiftVal) {
        this.placeItem(cb, (short) 2);
        LayoutBox boxInRow = (LayoutBox) cb.getFirstChild();
        // The existing first child is reused and reset from the current run. A type 6 box is
        // created only when the border has none.
        if (boxInRow == null) {
            boxInRow = (LayoutBox) DrawObjectFactory.createFromType(this.baseRun, (short) 6, null);
            boxInRow.setParent(cb);
            cb.setFirstChild(boxInRow);
        } else {
            boxInRow.resetFrom(this.baseRun);
        }
        float yOffset = cb.spacingLeft;
        float firstIndentMode = this.frame.firstIndent - cb.left - cb.leftGap;
        int layoutLevel = this.context2.getCompatibilityMode((CellRef) this.model);
        float residualH = this.frame.columns - cb.spacingLeft - cb.bottomEdge;
        // The height limit gets a 0.015 slack over residualH. For example, columns 120,
        // spacingLeft 10 and bottomEdge 10 give residualH 100 and maxHeight 100.015. The last
        // column and later rows use residualH without the slack.
        float maxHeight = (float) ((double) residualH + 0.015);
        TextRun savedBaseRun = this.baseRun;
        boolean repeat = true;
        boolean redoMode = false;
        boolean firstPass = true;
        int rowAdvanceStep = 0;
        float cbLeft = 0, cbTop = 0;
        long savedCursorPos = 0;
        int savedRevCursor = 0; LayoutNode savedRevNode = null;
        int savedAltRev = 0; LayoutNode savedAltNode = null;
        int savedIndex = 0; boolean savedOverflowed = false;
        int savedPendingIdx = 0; TextRun[] savedPending = null;
        LayoutNode savedStartNode = null; int savedStartIdx = 0; boolean savedAllowSplit = false;
        int mergeRetryCount = 0;
        while (repeat) {
            // Only the first row takes its extents from the border. Later rows use the frame
            // values recomputed at the end of the loop.
            if (rowAdvanceStep == 0) {
                cbLeft = cb.left;
                cbTop = cb.leftGap;
            }
            float subLeft = cbLeft;
            repeat = false;
            LayoutBox prevInRow = null;
            if (this.frame.layoutMode > 1) {
                int tabAlignMode = this.frame.tabAlign;
                prevInRow = boxInRow;
                // The snapshot is taken only on a fresh pass. A redo therefore restores the state
                // from before the first attempt, not from a failed retry.
                if (!redoMode) {
                    // remember the state so that the row can be laid out again
                    savedCursorPos = this.cursor2.getPosition();
                    savedRevCursor = this.cursor2.getRevisionIndex();
                    savedRevNode = this.cursor2.getRevisionNode();
                    savedAltRev = 0;
                    savedAltNode = null;
                    if (this.altCursor != null) {
                        savedAltRev = this.cursor2.getAltRevisionIndex();
                        savedAltNode = this.cursor2.getAltRevisionNode();
                    }
                    savedIndex = this.currentIndex;
                    savedOverflowed = this.overflowed;
                    savedPendingIdx = this.pendingIndex;
                    savedPending = this.pendingItems;
                    savedStartNode = this.cursor2.getStartNode();
                    savedStartIdx = this.cursor2.getStartIndex();
                    savedAllowSplit = this.allowSplit;
                }
                if (tabAlignMode == 0) {
                    int tabAlignment = -1;
                    float firstIndentWidth = subLeft;
                    // With widow control the first column still uses alignment -1, and the later
                    // columns use 3.
                    if (this.frame.widowControl && this.frame.layoutMode > 1) {
                        tabAlignment = 3;
                    }
                    int tabIndex = 0;
                    while (tabIndex < this.frame.layoutMode) {
                        float indentWidth = this.frame.tabPositions[tabIndex];
                        boolean isLast = tabIndex + 1 == this.frame.layoutMode;
                        // The last column is limited by residualH and uses cbTop as its width. The
                        // other columns use maxHeight and half their tab width.
                        float alignWidth = isLast ? cbTop : this.frame.tabWidths[tabIndex];
                        if (isLast) {
                            this.layoutLine(subLeft, yOffset, indentWidth, residualH, boxInRow, firstIndentWidth, alignWidth, (byte) tabAlignment, firstPass || redoMode, shiftVal);
                        } else {
                            this.layoutLine(subLeft, yOffset, indentWidth, maxHeight, boxInRow, firstIndentWidth, alignWidth / 2.0F, tabIndex == 0 ? (byte) -1 : (byte) tabAlignment, firstPass || redoMode, shiftVal);
                        }
                        FlowPainter.positionChildren(boxInRow, this.frame.indentCount);
                        // Pending deferred floats end the row at once, without marking an end on
                        // the border.
                        if (this.deferredFloats.size() > 0) return;
                        if (this.stopped) break;
                        // Layout moves to the next column only while the base run is unchanged,
                        // the cursor is not full and more columns remain.
                        if (this.baseRun == savedBaseRun && !this.cursor2.isFull() && !isLast) {
                            firstIndentWidth = alignWidth / 2.0F;
                            if (boxInRow.hasNext()) {
                                boxInRow = this.obtainNextNode(cb, boxInRow, this.baseRun);
                                firstPass = false;
                            }
                            subLeft += alignWidth + indentWidth;
                            tabIndex++;
                        } else {
                            // On the first retry in the last column, the merge precondition check
                            // is skipped.
                            if (mergeRetryCount != 1 || !isLast) {
                                if (redoMode || this.baseRun == savedBaseRun || this.cursor2.isFull() || !this.canMergeRun(this.frame, this.baseRun, prevInRow, boxInRow, cb)) {
                                    break;
                                }
                            }
                            mergeRetryCount++;
                            float newExtent = 0.0F;
                            // The first retry measures the whole column extent and needs a break
                            // to be allowed. Later retries measure only the line end.
                            if (mergeRetryCount == 1) {
                                if (!this.allowsBreak(prevInRow, boxInRow)) {
                                    break;
                                }
                                newExtent = this.computeColumnExtent(cb, prevInRow, boxInRow, tabIndex, false, maxHeight, this.frame.tabPositions, this.frame.tabWidths);
                            } else {
                                newExtent = this.measureLineEnd(prevInRow, boxInRow, false, maxHeight, this.frame.tabPositions);
                            }
                            // Extents are compared after truncation to int. For example, 100.4
                            // against 100.015 compares 100 with 100 and causes no redo, so
                            // fractional differences never trigger another pass.
                            if ((int) newExtent != (int) maxHeight) {
                                // restore the saved state and lay the row out again
                                repeat = true;
                                redoMode = true;
                                maxHeight = newExtent;
                                this.baseRun = savedBaseRun;
                                if (redoMode && this.anchorOffset <= 0L && this.frame.tabList != null) {
                                    FlowUtil.resetCoordinates(this.frame.tabList);
                                }
                                if (this.floats.size() > 0) {
                                    // This reads the live cursor position as the upper bound
                                    // before the revision state below is rolled back.
                                    FlowUtil.removeInRange(this.model, Math.max(savedCursorPos, this.anchorOffset), this.cursor2.getPosition(), this.floats);
                                }
                                this.cursor2.setRevisionIndex(savedRevCursor);
                                this.cursor2.setRevisionNode(savedRevNode);
                                if (this.altCursor != null) {
                                    this.cursor2.setAltRevisionIndex(savedAltRev);
                                    this.cursor2.setAltRevisionNode(savedAltNode);
                                }
                                this.currentIndex = savedIndex;
                                this.overflowed = savedOverflowed;
                                this.pendingItems = savedPending;
                                this.pendingIndex = savedPendingIdx;
                                this.allowSplit = savedAllowSplit;
                                this.cursor2.setStartIndex(savedStartIdx);
                                this.cursor2.setStartNode(savedStartNode);
                                boxInRow = prevInRow;
                                // firstPass is reset only while the first row is still being laid
                                // out.
                                if (rowAdvanceStep == 0) firstPass = true;
                            }
                            // After a merge attempt the column loop always ends, whether or not a
                            // redo was set up.
                            break;
                        }
                    }
                } else if (tabAlignMode == 1) {
                    int tabAlignment = -1;
                    // Mode 1 places columns from the right. It starts at firstIndent - cbTop and
                    // subtracts each column's width and tab width.
                    float subRight = this.frame.firstIndent - cbTop;
                    float cbRightEnd = cb.leftGap;
                    if (this.frame.widowControl && this.frame.layoutMode > 1) {
                        tabAlignment = 1;
                    }
                    int tabIndex = 0;
                    while (tabIndex < this.frame.layoutMode) {
                        float indentWidth = this.frame.tabPositions[tabIndex];
                        subRight -= indentWidth;
                        boolean isLast = tabIndex + 1 == this.frame.layoutMode;
                        float alignWidth = isLast ? cbLeft : this.frame.tabWidths[tabIndex];
                        if (isLast) {
                            this.layoutLine(subRight, yOffset, indentWidth, residualH, boxInRow, alignWidth, cbRightEnd, (byte) tabAlignment, firstPass || redoMode, shiftVal);
                        } else {
                            this.layoutLine(subRight, yOffset, indentWidth, maxHeight, boxInRow, alignWidth / 2.0F, cbRightEnd, tabIndex == 0 ? (byte) -1 : (byte) tabAlignment, firstPass || redoMode, shiftVal);
                        }
                        FlowPainter.positionChildren(boxInRow, this.frame.indentCount);
                        if (this.deferredFloats.size() > 0) return;
                        if (this.stopped) break;
                        if (this.baseRun == savedBaseRun && !this.cursor2.isFull() && !isLast) {
                            subRight -= alignWidth;
                            cbRightEnd = alignWidth / 2.0F;
                            if (boxInRow.hasNext()) {
                                boxInRow = this.obtainNextNode(cb, boxInRow, this.baseRun);
                                firstPass = false;
                            }
                            tabIndex++;
                        } else {
                            if (mergeRetryCount != 1 || !isLast) {
                                if (redoMode || this.baseRun == savedBaseRun || this.cursor2.isFull() || !this.canMergeRun(this.frame, this.baseRun, prevInRow, boxInRow, cb)) {
                                    break;
                                }
                            }
                            mergeRetryCount++;
                            float newExtent = 0.0F;
                            if (mergeRetryCount == 1) {
                                if (!this.allowsBreak(prevInRow, boxInRow)) {
                                    break;
                                }
                                newExtent = this.computeColumnExtent(cb, prevInRow, boxInRow, tabIndex, false, maxHeight, this.frame.tabPositions, this.frame.tabWidths);
                            } else {
                                newExtent = this.measureLineEnd(prevInRow, boxInRow, false, maxHeight, this.frame.tabPositions);
                            }
                            if ((int) newExtent != (int) maxHeight) {
                                // restore the saved state and lay the row out again
                                repeat = true;
                                redoMode = true;
                                maxHeight = newExtent;
                                this.baseRun = savedBaseRun;
                                if (redoMode && this.anchorOffset <= 0L && this.frame.tabList != null) {
                                    FlowUtil.resetCoordinates(this.frame.tabList);
                                }
                                if (this.floats.size() > 0) {
                                    FlowUtil.removeInRange(this.model, Math.max(savedCursorPos, this.anchorOffset), this.cursor2.getPosition(), this.floats);
                                }
                                this.cursor2.setRevisionIndex(savedRevCursor);
                                this.cursor2.setRevisionNode(savedRevNode);
                                if (this.altCursor != null) {
                                    this.cursor2.setAltRevisionIndex(savedAltRev);
                                    this.cursor2.setAltRevisionNode(savedAltNode);
                                }
                                this.currentIndex = savedIndex;
                                this.overflowed = savedOverflowed;
                                this.pendingItems = savedPending;
                                this.pendingIndex = savedPendingIdx;
                                this.allowSplit = savedAllowSplit;
                                this.cursor2.setStartIndex(savedStartIdx);
                                this.cursor2.setStartNode(savedStartNode);
                                boxInRow = prevInRow;
                                if (rowAdvanceStep == 0) firstPass = true;
                            }
                            break;
                        }
                    }
                }
            } else {
                // A single line box takes the first tab position as its indent. In single-column
                // mode this does not happen in draft or outline view.
                if (this.frame.tabPositions != null && this.frame.tabPositions.length != 0
                        && (this.frame.layoutMode != 1 || !((WpDocument) this.model).isDraftMode() && !((WpDocument) this.model).isOutlineMode())) {
                    firstIndentMode = this.frame.tabPositions[0];
                }
                this.layoutLine(subLeft, yOffset, firstIndentMode, maxHeight, boxInRow, cbLeft, cbTop, (byte) -1, firstPass, shiftVal);
                FlowPainter.positionChildren(boxInRow, this.frame.indentCount);
                firstPass = false;
                if (this.deferredFloats.size() > 0) return;
            }
            if (repeat) continue;
            // Any of these conditions ends the item. repeat is false here, so continue leaves the
            // loop after the end mark is set.
            if (this.baseRun == savedBaseRun || this.stopped || this.pendingItems != null || this.overflowed
                    || this.cursor2.isFull() || this.limit > this.cursor2.getPosition()
                    || !this.canMergeRun(this.frame, this.baseRun, prevInRow, boxInRow, cb)) {
                if (!boxInRow.hasNext()) {
                    cb.markEnd(boxInRow, true);
                } else {
                    cb.markEnd(boxInRow.getNext(), true);
                }
                continue;
            }
            rowAdvanceStep++;
            float currentHeight = boxInRow.getContentHeight();
            // An empty box with no earlier box in the row ends the item.
            if (currentHeight <= 0.0F && (prevInRow == null || prevInRow == boxInRow)) {
                cb.markEnd(boxInRow, true);
                break;
            }
            LayoutNode lastInRow = boxInRow.getLastChild();
            // On compatibility levels below 15, the spacing of a trailing non-zero-kind line is
            // left out of the row height, unless it equals the whole height.
            if (lastInRow != null && ((LineNode) lastInRow).getKind() != 0 && lastInRow != boxInRow.getFirstChild()) {
                float spacingVal = lastInRow.getSpacing((byte) 1);
                if (layoutLevel < 15 && spacingVal != currentHeight) currentHeight -= spacingVal;
            }
            float heightDelta;
            if (prevInRow == null) {
                prevInRow = boxInRow;
                heightDelta = currentHeight;
            } else {
                heightDelta = this.computeMaxExtent(prevInRow, boxInRow);
            }
            boxInRow.setSize(boxInRow.getWidth(), heightDelta);
            FlowPainter.positionChildren(boxInRow, this.frame.indentCount);
            // Every box from prevInRow through boxInRow gets the same row height. The walk stops
            // at boxInRow.
            LayoutBox eachInRow = prevInRow;
            while (eachInRow != null) {
                eachInRow.setRowHeight(heightDelta);
                FlowPainter.positionChildren(eachInRow, this.frame.indentCount);
                if (eachInRow == boxInRow) break;
                eachInRow = (LayoutBox) eachInRow.getNext();
            }
            repeat = true;
            redoMode = false;
            mergeRetryCount = 0;
            yOffset += heightDelta;
            // This also drops the slack. For example, residualH 100 with heightDelta 30 leaves 70
            // for both the residual height and the next limit.
            maxHeight = residualH -= heightDelta;
            TextRun lastRunInBox = this.model.getRunAt(boxInRow.getEndPosition(this.model));
            // A break run ends the item. Running out of height also ends it, unless the character
            // at the box end is 12.
            if (lastRunInBox != null && this.context2.isBreakRun(lastRunInBox) || maxHeight <= 0.0F && this.model.getCharAt(boxInRow.getEndPosition(this.model)) != 12) {
                cb.markEnd(boxInRow.getNext(), true);
                break;
            }
            savedBaseRun = this.baseRun;
            this.layoutBox(this.baseRun, cb, 0L, this.frame);
            FlowPainter.applyFrameLayout(cb, this.frame, this.context3);
            cbLeft = this.frame.width;
            cbTop = this.frame.height;
            boolean oddPhase = cb.getIndex() % 2 == 0;
            // Unlike placeItem, this path swaps the axes only for align 1, and spaceBefore grows
            // only the two extents for modes 0 and 1.
            if (this.frame.align == 1 && oddPhase) {
                float ov = cbLeft; cbLeft = cbTop; cbTop = ov;
            }
            if (this.frame.spaceBefore != 0.0F) {
                int adjusted = FlowPainter.getWrapMode(this.frame, oddPhase);
                if (adjusted == 0) cbLeft += this.frame.spaceBefore;
                else if (adjusted == 1) cbTop += this.frame.spaceBefore;
            }
            int dir2 = ((WpDocument) this.model).getViewSettings().getDirection();
            float tabAdvance2 = LayoutUtils.computeSpacing(this.model, this.context3, this.frame.firstIndent, this.frame.width, this.frame.height, (TextEditor) cb.getHost());
            if (dir2 == 0) cbLeft += tabAdvance2;
            else cbTop += tabAdvance2;
            // firstIndent grows on every row, and the next row's indent is derived from the new
            // value.
            this.frame.firstIndent += tabAdvance2;
            firstIndentMode = this.frame.firstIndent - cbLeft - cbTop;
            boxInRow = this.obtainNextNode(cb, boxInRow, this.baseRun);
        }
    }

}
