/*
 * Lays out the line boxes (ContainerBox) of a text flow: it measures each item of a line into the
 * line's CellMetrics, runs the repeated layout pass that places runs and carries leftovers
 * forward, and reuses one-position lines that were already laid out instead of building them
 * again. Callers set the context fields (document, cursor, pageState, layoutFlags, frame) before
 * any layout call; layoutParagraph does this and then calls layoutLine. The many layout* entry
 * points differ in the bounds, flag bits 18 and 19 and switches they pass to the shared layoutRun,
 * and each saves and restores layoutFlags around it. layoutRun itself rewrites pageState's
 * alignment, offsets and contrast for the pass and puts them back afterwards. Methods returning
 * long give the document offset to resume from, or the negative codes -1, -2 and -3. The merge
 * methods share firstLine, lastLine and pendingLine as the last reused line, replace it on success
 * and mostly reset it to null on refusal.
 */
package app.layout.flow;

import app.geom.render.Bounds;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.api.view.node.FlowNode;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.doc.range.FieldRanges;
import app.border2.CellMetrics;
import app.pane.line.LineUtil;
import app.attrs.CellFormat;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.preview.PreviewController;
import app.text.layout3.Anchor;
import app.text.layout3.FlowUtil;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.word.layout.LineElement;
import app.text.layout3.TextRun7;
import app.editor.input.SelectionUtil;
import app.style2.AttrStyleManager;
import game.commonkit.DlgUtility;
import emo.ebeans.UIConstants;

import java.awt.Paint;
import java.util.Vector;

/**
 * Holds per-call layout context in fields, so one instance lays out one thing at a time; the
 * LayoutDispatcher painting hooks at the end return null or 0.
 */
public class LineLayouter implements LayoutDispatcher
{

    static final float EPSILON = 0.001F;
    /**
     * Added to the margin-box height in layoutBlock, so that pass gets 0.3 more vertical room than
     * the box reports.
     */
    static final float LINE_PAD = 0.3F;
    static final float NUDGE = 0.01F;
    static final int FLAG_COUNT = 2;
    static final float MIN_WIDTH_SCALE = 2.0F;
    /**
     * Supplies the editing and print-preview state, the layout-ready state, the
     * cell-paragraph-changed test and the render context read by layoutLine; only the constructor
     * assigns it here.
     */
    protected TableLayout env;
    /**
     * Backing value for setDirty and isDirty; nothing else here reads or writes it.
     */
    private boolean finished;
    /**
     * Vertical offset added to the inner-box top when mergeWithPending places the reused run.
     */
    protected float baseOffset;
    protected TextEditor owner;
    /**
     * Bit set handled through FlagUtil; entry points save it, change bits 18 and 19, call
     * layoutRun and restore it, so those changes last only for one pass; the value is handed on to
     * CellStyle and line.layoutLine.
     */
    protected int layoutFlags;
    /**
     * Created on the first addFormat call and refilled by each later one.
     */
    protected ShapeStyle paraFormat;
    /**
     * Reused for every run: readCellStyle fills it, measuring reads it, and layoutLine empties it
     * with clearAll after each item; mergeWithPending also fills it when it must place a run by
     * style.
     */
    protected ShapeStyle scratchFormat;
    /**
     * Vertical offset added to the inner-box top by mergeWithCurrent and mergeRuns.
     */
    protected float lineSpacing;
    protected Vector elements;
    /**
     * Its styleContext is passed whenever a run's style is read, and its frameLayout and
     * gridLayout flags decide how layoutLine measures a run.
     */
    protected CharStyle cursor;
    protected DocumentModel document;
    /**
     * Paragraph-level state shared with CellStyle; during a layoutRun pass its align, startOffset,
     * breakOffset and contrast are overwritten and then restored before the method returns.
     */
    protected ParaStyle pageState;
    /**
     * Vertical offset added to the content top when mergeWithPrevious places the reused run.
     */
    protected float leadOffset;
    /**
     * Set through setContainer; layoutRun reads its height and its shape node to choose the width
     * correction.
     */
    protected TextFrame frame;
    /**
     * Kinds 14 and 16 force alignment mode 0 in getAlignMode, kind 14 forces contrast 0 in
     * layoutRun, and the value is passed to CellStyle.layoutRunNode.
     */
    protected int layoutKind;
    /**
     * Items the callee could not place; at the start of each layoutRun iteration carryItems is
     * moved into it, and what is left after the last pass becomes overflow.
     */
    private Vector deferredItems;
    /**
     * Items CellStyle hands back from one placement call; a non-empty list after a call makes
     * layoutRun run another pass.
     */
    private Vector carryItems;
    /**
     * Cleared by clearRefs; no method shown here reads it.
     */
    protected LayoutNode tailItem;
    /**
     * Reference line for mergeWithCurrent and mergeRuns; those methods dereference it without a
     * null check, so it must be set before they are called.
     */
    ContainerBox firstLine;
    /**
     * Reference line for mergeWithPrevious, which dereferences it without a null check and sets it
     * to the merged line on success.
     */
    ContainerBox lastLine;
    /**
     * Reference line for mergeWithPending, which dereferences it without a null check and sets it
     * to the merged line on success.
     */
    protected ContainerBox pendingLine;
    /**
     * Metrics of the line most recently handled by layoutBlock, layoutBelow or layoutLastRun.
     */
    private CellMetrics lineBuffer;
    private boolean autoWrap;
    /**
     * Scratch rectangle passed into computeMarginBox or computeInnerBox and replaced by their
     * result; its values hold only until the next such call.
     */
    protected Bounds boundsCache;
    /**
     * When set, a zero contrast from refreshContrast leaves pageState's current contrast in place
     * instead of overwriting it.
     */
    boolean compactFlag;
    /**
     * When set, runs that LayoutUtils reports as table runs are measured by a full cell layout in
     * layoutLine.
     */
    protected boolean tableMode;

    /**
     * Only env comes from the constructor; the document, styles, flags and frame must be given
     * through the setters before any layout method runs.
     */
    public LineLayouter(TableLayout tablelayout)
    {
        baseOffset = 0.0F;
        lineSpacing = 0.0F;
        leadOffset = 0.0F;
        env = tablelayout;
    }

    @Override
    public void dispose()
    {
        carryItems = null;
        deferredItems = null;
        lineBuffer = null;
        boundsCache = null;
        autoWrap = false;
        elements = null;
        firstLine = null;
        pendingLine = null;
    }

    /**
     * Drops the references to the layout context and the merge reference lines; the item vectors
     * and scratch buffers are left to dispose.
     */
    public void clearRefs()
    {
        cursor = null;
        pageState = null;
        document = null;
        paraFormat = null;
        env = null;
        owner = null;
        tailItem = null;
        pendingLine = null;
        firstLine = null;
        lastLine = null;
    }

    @Override
    public LayoutNode createNode(float left, float top, float width, float height, long start, long end, LayoutNode node)
    {
        return null;
    }


    /**
     * Copies into one owned instance, so repeated calls overwrite its contents and getFormat hands
     * out that same object each time.
     */
    public void addFormat(ShapeStyle attributestyle)
    {
        if (paraFormat == null)
            paraFormat = new ShapeStyle();
        paraFormat.copyFrom(attributestyle);
    }

    public ShapeStyle getFormat()
    {
        return paraFormat;
    }

    public void setCursor(CharStyle charstyle)
    {
        cursor = charstyle;
    }

    /**
     * Stores the paragraph style in pageState, not in frame; the frame field is set by
     * setContainer.
     */
    public void setFrame(ParaStyle paragraphstyle)
    {
        pageState = paragraphstyle;
    }

    public void setFlags(int i)
    {
        layoutFlags = i;
    }

    public void setDocument(DocumentModel model)
    {
        document = model;
    }

    /**
     * layoutParagraph sets this to true before laying out, and dispose resets it to false.
     */
    public void setAutoWrap(boolean flag)
    {
        autoWrap = flag;
    }

    public CharStyle getCursor()
    {
        return cursor;
    }

    public ParaStyle getFrame()
    {
        return pageState;
    }

    public int getFlags()
    {
        return layoutFlags;
    }

    public DocumentModel getDocument()
    {
        return document;
    }

    public boolean isAutoWrap()
    {
        return autoWrap;
    }

    public TextEditor getOwner()
    {
        return owner;
    }

    protected void setContainer(TextFrame qcontainer)
    {
        frame = qcontainer;
    }

    public void setElements(Vector vector)
    {
        elements = vector;
    }

    /**
     * Measures the items of a line into its metrics and decides whether the line is collapsed: an
     * empty line is zeroed and skipped, an unchanged laid-out line only re-lays its cells, and
     * otherwise either the dirty range or every item is measured, one run at a time for alignment
     * mode 0 or by a full layoutRun pass for mode 1. Items CellStyle returns are appended to the
     * line afterwards, and the result is line.measureExtent.
     */
    protected boolean layoutLine(ContainerBox line, TextEditor textcontext)
    {
        CellMetrics metrics = line.getMetrics();
        // An empty line returns false after zeroing its first item and its heights and marking it
        // skipped, so later passes step over it.
        if(line.isEmpty())
        {
            // In editing mode tryFitLine may still mark the root line collapsed and set flag 15
            // before it is zeroed.
            if(env.isEditing())
            {
                tryFitLine(line);
            }
            // Any exception from sizing item 0 is discarded, so the line is still marked skipped
            // and given zero heights when the metrics have no such item.
            try
            {
                metrics.setItemWidth(0, 0.0F);
                metrics.setItemHeight(0, 0.0F);
            }
            catch(Exception e)
            {
            }
            line.setSkipped(true);
            line.setBaseHeight(0.0F);
            line.setFixedHeight(0.0F);
            return false;
        }
        int totalItems = metrics.size();
        // Bounds of the part of the line still to be measured; -1 for both means no range was
        // recorded.
        int firstRangeIdx = metrics.getFirstIndex();
        int lastRangeIdx = metrics.getLastIndex();
        boolean needsFullRelayout = line.needsLayout();
        boolean editable = line.isEditable();
        // When the layout is not ready the line's needsLayout flag is cleared, but the value read
        // just before stays in needsFullRelayout for the rest of this call.
        boolean layoutReady = env.layoutState.isLaidOut();
        if(!layoutReady)
            line.setNeedsLayout(false);

        // Fast path for a line already laid out that asks for relayout with no dirty range, no
        // cell-paragraph change and flag 25 clear: only cell items are laid out again and the
        // other items keep their stored sizes.
        if(needsFullRelayout && !editable && layoutReady && firstRangeIdx == -1 && lastRangeIdx == -1 && !env.isCellParaChanged() && !line.testFlag(25))
        {
            line.setCollapsed(false);
            boolean result = true;
            // The line counts as collapsed only if every item is collapsed after this loop; one
            // visible item turns result false for all later items.
            for(int i = 0; i <= totalItems - 1; i++)
            {
                LayoutElement element = (LayoutElement)metrics.getItem(i);
                if(element.getNodeType() == 4)
                {
                    CellStyle.layoutCell(element, line, document, cursor, pageState, layoutFlags, carryItems, deferredItems, result);
                    if(!element.isCollapsed())
                        result = false;
                } else
                {
                    if(!element.isCollapsed())
                        result = false;
                }
            }

            line.setCollapsed(result);
        } else
        {
            boolean wholeRange = false;
            // Partial measuring needs a ready layout, a non-editable line and no full-relayout
            // request; the non-short-circuit & gives the same result as && for these booleans.
            boolean partial = layoutReady & (!editable && !needsFullRelayout);
            if(partial)
            {
                // With no dirty range the bounds become -1 and -2, so the measuring loop exits at
                // once and only the collapse state is recomputed by scanning all items.
                if(firstRangeIdx < 0 && lastRangeIdx < 0)
                {
                    wholeRange = true;
                    firstRangeIdx = -1;
                    lastRangeIdx = -2;
                } else
                {
                    // Out-of-range bounds are clamped one at a time, for example first -1 and last
                    // 7 with 5 items become 0 and 4.
                    if(firstRangeIdx < 0 || firstRangeIdx >= totalItems)
                        firstRangeIdx = 0;
                    if(lastRangeIdx < 0 || lastRangeIdx >= totalItems)
                        lastRangeIdx = totalItems - 1;
                }
            } else
            {
                // Without partial measuring every item from 0 to totalItems - 1 is measured.
                firstRangeIdx = 0;
                lastRangeIdx = totalItems - 1;
            }
            boolean hasBreak = false;
            line.clearItems();
            boolean needSetAlign = true;
            // getAlignMode yields 0 or 1: mode 0 measures runs one by one below, mode 1 runs a
            // full layoutRun pass.
            byte alignStyle = getAlignMode(line);
            line.setVerticalAlign(alignStyle);
            // A line of one item in mode 0 whose run covers a single position is sized directly,
            // without the per-item loop.
            if(totalItems == 1 && alignStyle == 0)
            {
                // a single empty run: measure it directly
                LayoutNode node = metrics.getItem(0);
                if(node != null)
                {
                    TextRun run = node.getModel();
                    long startPos = run.getStartOffset(document);
                    // End offset minus one equal to the start means the run spans exactly one
                    // position.
                    if(run.getEndOffset(document) - 1L == startPos)
                    {
                        float incre;
                        AttrStyleManager styles = (AttrStyleManager)document.getEditor();
                        // A run that fits is given zero size, and the node and the whole line are
                        // collapsed together.
                        boolean fit = LayoutUtils.isFitRun(document, styles, cursor, pageState, run);
                        node.setCollapsed(fit);
                        line.setCollapsed(fit);
                        if(fit)
                        {
                            incre = 0.0F;
                            needSetAlign = false;
                        } else if(LayoutUtils.isDrawable(textcontext, document, cursor, run))
                        {
                            if(scratchFormat == null)
                                scratchFormat = new ShapeStyle();
                            styles.readCellStyle(cursor.styleContext, run, scratchFormat);
                            PreviewController.setPreviewTarget((LayoutElement)node, document);
                            PreviewController.applyArrowhead(((LayoutElement)node).drawContext, cursor, scratchFormat);
                            incre = scratchFormat.lineWidth + scratchFormat.miterLimit + CellStyle.computeCellOffset(document, run, (short)0, pageState.align, scratchFormat, cursor, textcontext, pageState, node);
                            needSetAlign = false;
                        } else
                        {
                            // Otherwise the leading and trailing measures are read in points and
                            // converted with POINT_TO_PIXEL; each is dropped for a run of length
                            // one, scaled by computeScale when the style asks for it, and hasBreak
                            // is set so flag 15 is raised at the end.
                            float leading = styles.getLeadingMeasure(run) * DlgUtility.POINT_TO_PIXEL;
                            long runStart = run.getStartOffset(document);
                            long runEnd = run.getEndOffset(document);
                            if(runEnd - runStart == 1L)
                                leading = 0.0F;
                            if(styles.isLeadingScaled(run))
                                leading *= FlagUtil.computeScale(document, runStart);
                            float trailing = styles.getTrailingMeasure(run) * DlgUtility.POINT_TO_PIXEL;
                            if(runEnd - runStart == 1L)
                                trailing = 0.0F;
                            if(styles.isTrailingScaled(run))
                                trailing *= FlagUtil.computeScale(document, runStart);
                            incre = leading + trailing;
                            needSetAlign = false;
                            hasBreak = true;
                        }
                        // The same value is stored as both width and height of the single item.
                        metrics.setItemHeight(0, incre);
                        metrics.setItemWidth(0, incre);
                    }
                }
            }

            // Runs unless the single-run shortcut above already sized the item.
            if(needSetAlign)
            {
                // Both vectors are reused between calls and emptied here, so items from an earlier
                // line are not appended to this one.
                if(carryItems == null)
                {
                    carryItems = new Vector();
                } else
                {
                    carryItems.clear();
                }
                if(deferredItems == null)
                {
                    deferredItems = new Vector();
                } else
                {
                    deferredItems.clear();
                }
                // Bit 19 is cleared while measuring and the saved value is put back once all items
                // are done.
                int savedFlags = layoutFlags;
                layoutFlags = FlagUtil.set(layoutFlags, 19, false);
                AttrStyleManager styles = (AttrStyleManager)document.getEditor();
                long lineStart = line.getRangeStart(document);
                line.setCollapsed(false);
                if(alignStyle == 0)
                {
                    if(scratchFormat == null)
                        scratchFormat = new ShapeStyle();
                    boolean result = true;
                    int index = firstRangeIdx;
                    // Walks index from firstRangeIdx to lastRangeIdx and leaves the loop only
                    // through the index > lastRangeIdx test.
                    do
                    {
                        if(index > lastRangeIdx)
                        {
                            // If every measured item collapsed but the range skipped some items,
                            // those are checked too: for a range 2 to 3 of 5 items with item 0
                            // visible, the line is not collapsed.
                            if(result && (firstRangeIdx > 0 || lastRangeIdx < totalItems - 1 || wholeRange))
                            {
                                for(int j = 0; j <= totalItems - 1; j++)
                                    if(!metrics.getItem(j).isCollapsed())
                                    {
                                        result = false;
                                        break;
                                    }
                            }
                            line.setCollapsed(result);
                            break;
                        }
                        LayoutElement element = (LayoutElement)metrics.getItem(index);
                        // Cell items are laid out by CellStyle and counted for collapse only;
                        // their sizes are not written here.
                        if(CellStyle.isCellKind(element.getNodeType()))
                        {
                            CellStyle.layoutCell(element, line, document, cursor, pageState, layoutFlags, carryItems, deferredItems, result);
                            if(!element.isCollapsed())
                                result = false;
                        } else
                        {
                            // Each text run gets its style read into scratchFormat and its preview
                            // target and arrowheads set before it is measured.
                            TextRun run = element.getModel();
                            long runStart = run.getStartOffset(document);
                            long runEnd = run.getEndOffset(document);
                            styles.readCellStyle(cursor.styleContext, run, scratchFormat);
                            PreviewController.setPreviewTarget(element, document);
                            PreviewController.applyArrowhead(element.drawContext, cursor, scratchFormat);
                            float itemWidth;
                            float itemHeight;
                            // A full child layout is used when none of frame layout, grid layout,
                            // keep-with-next, keep-together and reflection applies, or for a table
                            // run in tableMode, or when the run overlaps a field range; all other
                            // runs take the extent path below.
                            if(!cursor.frameLayout && !cursor.gridLayout && !scratchFormat.keepWithNext && !scratchFormat.keepTogether && !scratchFormat.hasReflection
                                    || tableMode && LayoutUtils.isTableRun(document, run)
                                    || FieldRanges.contains(document, runStart, runEnd - runStart))
                            {
                                ContainerBox relayoutFrom = line;
                                // In partial mode marking starts from the box holding the previous
                                // item, but only if that box is a direct child of line; in every
                                // other case it starts from line itself.
                                if(partial && firstRangeIdx >= 0 && lastRangeIdx <= totalItems - 1)
                                {
                                    LayoutNode previous = metrics.getItem(index - 1);
                                    if(previous == null)
                                        relayoutFrom = line;
                                    else
                                    {
                                        relayoutFrom = (ContainerBox)previous.getParent();
                                        if(relayoutFrom == null)
                                            relayoutFrom = line;
                                        else
                                            if(relayoutFrom.getParent() != line)
                                                relayoutFrom = line;
                                    }
                                }
                                // Every box from the starting one along the findNextPageBreak
                                // chain is flagged for pending relayout, since re-laying this run
                                // can move what follows.
                                while(relayoutFrom != null)
                                {
                                    relayoutFrom.setPendingRelayout(true);
                                    relayoutFrom = (ContainerBox)relayoutFrom.findNextPageBreak();
                                }
                                CellStyle.layoutCell(element, line, document, cursor, pageState, layoutFlags, carryItems, deferredItems, result);
                                if(!element.isCollapsed())
                                    result = false;
                                // The width is the laid-out width plus a cell offset that is added
                                // only for document type 14 when the run is drawable; the height
                                // comes from LayoutUtils.computeHeight.
                                float computedWidth = element.computeWidth();
                                itemHeight = LayoutUtils.computeHeight(document, element, cursor, scratchFormat);
                                float offset = 0.0F;
                                if(document.getDocType() == 14 && LayoutUtils.isDrawable(textcontext, document, cursor, element.getModel()))
                                {
                                    offset = CellStyle.computeCellOffset(document, run, (short)0, pageState.align, scratchFormat, cursor, textcontext, pageState, element);
                                }
                                itemWidth = computedWidth + offset;
                            } else
                            {
                                try
                                {
                                    // A run inside a collapsed range is hidden and its children
                                    // dropped, unless it is the special case handled next.
                                    if(LayoutUtils.isCollapsedRange(document, styles, cursor, scratchFormat, runStart, runEnd, lineStart))
                                    {
                                        // When the line starts exactly where the element's range
                                        // ends and the line has no children yet, the line is
                                        // marked collapsed and the element kept; the
                                        // setCollapsed(result) at the loop's exit later replaces
                                        // the line's state.
                                        if(lineStart == element.getRangeEnd(document) && line.getFirstChild() == null)
                                        {
                                            line.setCollapsed(true);
                                            element.setCollapsed(false);
                                        } else
                                        {
                                            element.setCollapsed(true);
                                            element.setChildCount(0);
                                        }
                                    } else
                                    {
                                        element.setCollapsed(false);
                                    }
                                    // Collapsed runs get zero size and leave result unchanged;
                                    // only a measured run turns result false.
                                    if(element.isCollapsed())
                                    {
                                        itemWidth = 0.0F;
                                        itemHeight = 0.0F;
                                    } else
                                    {
                                        float offset = 0.0F;
                                        if(LayoutUtils.isDrawable(textcontext, document, cursor, element.getModel()))
                                        {
                                            offset = CellStyle.computeCellOffset(document, run, (short)0, pageState.align, scratchFormat, cursor, textcontext, pageState, element);
                                        }
                                        // computeExtent returns the width in element 0 and the
                                        // height in element 1; its last argument is true only when
                                        // editing in print preview.
                                        float extent[] = LayoutUtils.computeExtent(document, run, cursor, pageState, scratchFormat, cursor.styleContext, runStart, runEnd, lineStart, offset, env.renderContext, line,
                                                env.isEditing() && env.isPrintPreview());
                                        itemWidth = extent[0];
                                        itemHeight = extent[1];
                                        result = false;
                                    }
                                }
                                finally
                                {
                                    // Tab stops and borders are reset even when measuring throws,
                                    // so the next run's readCellStyle does not see this run's
                                    // values; clearAll below runs only when measuring completes.
                                    if(scratchFormat.tabStops != null)
                                        scratchFormat.tabStops.reset();
                                    if(scratchFormat.borders != null)
                                        scratchFormat.borders.release();
                                }
                            }
                            metrics.setItemWidth(index, itemWidth);
                            metrics.setItemHeight(index, itemHeight);
                            scratchFormat.clearAll();
                        }
                        index++;
                    } while(true);
                } else
                {
                    // Mode 1 lays the whole line out in one pass with a very large width and
                    // height, so the box does not limit it, with wrapPass, relink, endOfLine and
                    // allowSplit on and leadRun off.
                    layoutRun(line, 0.0F, 0.0F, 1.073741824E+009F, 1.073741824E+009F, true, true, true, true, false);
                    int count = totalItems;
                    for(int k = 0; k < count; k++)
                    {
                        LayoutNode node = metrics.getItem(k);
                        // Cell items are skipped; every other item gets its laid-out size along
                        // axis 0, or zero when collapsed.
                        if(node.getNodeType() != 4)
                        {
                            LayoutElement element = (LayoutElement)node;
                            float itemWidth;
                            if(element.isCollapsed())
                                itemWidth = 0.0F;
                            else
                                itemWidth = element.getLayoutSize((byte)0);
                            // The same size is stored as the item height.
                            float itemHeight = itemWidth;
                            metrics.setItemWidth(k, itemWidth);
                            metrics.setItemHeight(k, itemHeight);
                        }
                    }

                    metrics.setTotalHeight(metrics.getTotalHeight());
                    // A line holding only one run that spans a single position gets zero total
                    // height.
                    if(metrics.size() == 1)
                    {
                        LayoutNode node = metrics.getItem(0);
                        if(node != null)
                        {
                            TextRun run = node.getModel();
                            long startPos = run.getStartOffset(document);
                            if(run.getEndOffset(document) - 1L == startPos)
                                metrics.setTotalHeight(0.0F);
                        }
                    }
                }
                // Restores the bit-19 state, then appends the items CellStyle handed back, carried
                // items first and deferred items second.
                layoutFlags = savedFlags;
                if(carryItems != null && carryItems.size() > 0)
                    line.addItems(carryItems);
                if(deferredItems != null && deferredItems.size() > 0)
                    line.addItems(deferredItems);

            }
            // Flag 15 records hasBreak, which only the leading-and-trailing branch sets; every
            // other path through here clears it.
            line.writeFlag(15, hasBreak);
        }
        // Clears the metrics' current item and index before measureExtent computes the return
        // value.
        metrics.setCurrent(-1);
        metrics.setIndex(-1);
        return line.measureExtent(document);
    }

    /**
     * Stores the whole context through the setters first, because layoutLine reads document,
     * cursor, pageState and layoutFlags from the fields; the root box is laid out and then the
     * given box is told to update.
     */
    public boolean layoutParagraph(DocumentModel doc, CharStyle style, ParaStyle para, Vector vector, int flags,
                                   ContainerBox box)
    {
        setFlags(flags);
        setElements(vector);
        setDocument(doc);
        setCursor(style);
        setFrame(para);
        setAutoWrap(true);

        ContainerBox root;
        // A non-root box is laid out through its parent, whose component must be a TextEditor for
        // the cast to succeed.
        if (box.isRoot())
            root = box;
        else
            root = (ContainerBox)box.getParent();
        boolean result = layoutLine(root, (TextEditor)root.getComponent());
        box.updateLayout(true, true);
        return result;
    }

    /**
     * Reduces the line's alignment to mode 0 or 1: for example alignment 2 gives 1, while 0, 4 and
     * the override from isDocxRun give 0; layout kinds 14 and 16 always give 0.
     */
    protected byte getAlignMode(ContainerBox line)
    {
        byte mode = 0;
        if(layoutKind != 14 && layoutKind != 16)
        {
            mode = line.getTextStyle().getAlignment();
            if (mode != 0 && isDocxRun(line)) {
                mode = 0;
            }
            if(mode != 0 && mode != 4)
                mode = 1;
            else
                mode = 0;
        }
        return mode;
    }

    /**
     * True only when the line follows a node of type 29 whose settings kind is 0, the paragraph
     * alignment is 7, that block's alignment is 0 and the line has no attribute override; in that
     * case the callers treat the alignment as 0.
     */
    public boolean isDocxRun(ContainerBox line) {
        ContainerBox textBlock = null;
        if (line.getPrevious() != null && line.getPrevious().getNodeType() == 29) {
            textBlock = (ContainerBox)line.getPrevious();
        }
        if (textBlock != null && line.getLayoutInfo().getBlock().getInfo().getSettingsKind() == 0) {
            DocumentModel context = line.getContext();
            int level = context.getEditor().getLevelOf((CellRef)context);
            String fileName = context.getFileHolder().getFileRef().getStorage().getFileName();
            // Only file names of five or more characters are tested; a null or shorter name skips
            // the test and goes straight to the alignment check.
            if(fileName != null && fileName.length() - 5 >= 0){
                String extension = fileName.substring(fileName.length() - 5);
                // A name that does not end in ".docx", or an editor level other than 14, returns
                // false.
                if(extension == null || !extension.equals(".docx") || level != 14){
                    return false;
                }
            }
            byte paraAlign = line.getTextStyle().getAlignment();
            byte textBlockAlign = textBlock.getTextStyle().getAlignment();
            if(paraAlign == 7 && textBlockAlign == 0 && !line.attributes.isOverride()){
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * For a root line, collapses leading runs that fit and reports whether every item did: with 3
     * items where the second does not fit, the loop stops at j = 1 with remaining 2 and the line
     * is not collapsed.
     */
    protected boolean tryFitLine(ContainerBox line)
    {
        if(line.isRoot())
        {
            AttrStyleManager styles = (AttrStyleManager)document.getEditor();
            CellMetrics metrics = line.getMetrics();
            // The line is marked collapsed before the metrics are checked, so it stays collapsed
            // when metrics is null and the method returns false.
            line.setCollapsed(true);
            if(metrics != null)
            {
                int totalItems = metrics.size();
                int remaining = totalItems;
                for(int j = 0; j < totalItems; j++)
                {
                    LayoutNode node = metrics.getItem(j);
                    if(node != null)
                    {
                        TextRun run = node.getModel();
                        if(!LayoutUtils.isFitRun(document, styles, cursor, pageState, run))
                            break;
                        node.setCollapsed(true);
                    }
                    // Null items count as fitting, so they also lower remaining.
                    remaining--;
                }

                boolean singleEmpty = false;
                // Flag 15 is raised for a single item spanning one position that is not drawable,
                // except on layout type 37 lines.
                if(line.getLayoutType() != 37 && totalItems == 1)
                {
                    LayoutNode first = metrics.getItem(0);
                    if(first.getEndOffset(document) - first.getStartOffset(document) == 1L
                            && !LayoutUtils.isDrawable(owner, document, cursor, first.getModel()))
                        singleEmpty = true;
                }
                line.writeFlag(15, singleEmpty);
                line.setCollapsed(remaining == 0);
                return remaining == 0;
            }
        }
        return false;
    }

    /**
     * Shared layout pass: it places the line's items through CellStyle, or through line.layoutLine
     * for layout type 37, within the given box, repeating while items are carried over or a break
     * offset is found, and returns the last node CellStyle placed. wrapPass brackets the work with
     * beginPass and endPass, relink applies the cursor link first, endOfLine stops the small width
     * nudge and the overflow report, and allowSplit and leadRun are passed through.
     */
    protected LayoutNode layoutRun(ContainerBox line, float left, float top, float width, float height, boolean wrapPass, boolean relink,
                                   boolean endOfLine, boolean allowSplit, boolean leadRun)
    {
        CellMetrics metrics = line.getMetrics();
        if(wrapPass) {
            metrics.beginPass();
        }
        if(relink)
            line.applyCursorLink();
        // Both vectors are emptied so nothing from an earlier pass leaks in.
        if(carryItems == null)
            carryItems = new Vector();
        else
            carryItems.clear();
        if(deferredItems == null)
            deferredItems = new Vector();
        else
            deferredItems.clear();
        LayoutNode lastNode = null;
        // cursorPos 0 means no resume position has been recorded yet, which the loop uses to pick
        // one from the last item.
        long cursorPos = metrics.getCursorPos();
        long outerBreak = pageState.breakOffset;
        long breakOffset = 0L;
        TextStyle textStyle = line.getTextStyle();
        byte alignMode = pageState.align;
        // Alignment is taken from the text style only when the root key allows alignment,
        // otherwise 0; the isDocxRun case also forces 0.
        if(textStyle != null)
        {
            pageState.align = LineUtil.hasAlignment(line.getRootKey()) ? textStyle.getAlignment() : (byte)0;
            if (pageState.align != 0 && isDocxRun(line)) {
                pageState.align = 0;
            }
        }
        // Start and break offsets are zeroed so the first iteration lays out from the beginning
        // with no break limit.
        long savedStart = pageState.startOffset;
        long savedBreak = pageState.breakOffset;
        pageState.startOffset = 0L;
        pageState.breakOffset = 0L;
        int savedContrast = pageState.contrast;
        // Layout kind 14 forces contrast 0; otherwise refreshContrast's value is used, except that
        // with compactFlag set a zero result keeps the current contrast.
        if(layoutKind == 14)
        {
            pageState.contrast = 0;
        } else
        {
            int contrast = line.refreshContrast();
            if(!compactFlag || contrast != 0)
                pageState.contrast = contrast;
        }
        boolean needPending = false;
        // When this is not the end of the line the width is widened by 0.01.
        if(!endOfLine)
            width += 0.01F;
        // Width correction in points before DPI adjustment; the cases below change it by file type
        // and editor level, for example non-docx level 11 with grid value 0 starts from 0.
        float fix = 0.19f;
        DocumentModel context = line.getContext();
        CellFormat attr = context.getEditor();
        int level = attr.getLevelOf((CellRef)context);
        boolean isDocx = false;
        String fileName = context.getFileHolder().getFileRef().getStorage().getFileName();
        if(fileName != null && fileName.length() - 5 >= 0){
            String extension = fileName.substring(fileName.length() - 5);
            if(extension != null && extension.equals(".docx")){
                isDocx = true;
            }
        }
        // A docx file at level 14 whose frame shape has a flip count of 1 gets no correction.
        if(isDocx && level == 14 && frame.getFrame().getFlipCount() == 1){
            fix = 0;
        }
        if(!isDocx && level == 11 && attr.getGridValue(((AttrStyleManager)context.getEditor()).getDashPattern(SelectionUtil.getSelection(owner).getCellRef())) == 0){
            fix = 0;
        }
        // A docx file at level 12 with grid value 0 gets 0.19 + 0.54 = 0.73.
        if(isDocx && level == 12 && attr.getGridValue(((AttrStyleManager)context.getEditor()).getDashPattern(SelectionUtil.getSelection(owner).getCellRef())) == 0){
            fix += 0.54F;
        }
        int cellAlign = EditorHelper.getCellAlignment(owner.getEditorType());
        // Treated as justified when the frame has positive height or the editor's cell alignment
        // is 3.
        boolean isJustify = frame.getHeight() > 0.0F || cellAlign == 3;
        // The null check on frame comes after frame.getHeight() has already been called
        // above, so frame must be non-null whenever this method runs.
        if(!isDocx && level == 11 && frame != null && frame.getLinkedNode() == null && frame.linkedFrame == null && isJustify && frame.getFrame().getFlagsCount() != 0 && frame.getFrame().getBulletCount() != 1){
            fix += 0.54F;
            TextRun run = context.getLeafElement(line.getStartPos(context));
            String format = attr.getAsianFontName(run);
            int fontMode = attr.getFontMode(run);
            boolean grouped = false;
            if(context.getDocumentInfo() != null && context.getDocumentInfo().getGridSettings() != null && context.getDocumentInfo().getGridSettings().gridMode == 1){
                grouped = true;
            }
            // For a particular Asian font in font mode 1 without grid mode 1 the correction drops
            // by 1.08, giving 0 + 0.54 - 1.08 = -0.54 after the grid-0 reset or 0.19 + 0.54 - 1.08
            // = -0.35 without it; the text body is also marked fitted when an owner is set and it
            // was not fitted yet.
            if(format != null && format.equals("仿宋") && fontMode == 1 && !grouped){
                fix -= 1.08F;
                ShapeNode node = frame.getFrame();
                if(owner != null && node != null && !node.getTextBody().isFitted()){
                    node.getTextBody().setFitted(true);
                }
            }
        }else if(isDocx && frame != null && frame.getFrame() != null && frame.getFrame().getTextBody().isScaled() && frame.getFrame().getTextBody().getScaleValue() > 100.0F){
            String format = attr.getAsianFontName(context.getLeafElement(line.getStartPos(context)));
            if(format != null && format.equals("仿宋_GB2312")){
                fix += 4.2F;
            }
        }else if(isDocx && level == 12 && line.attributes.isOverride() && frame != null && frame.getFrame() != null && frame.getFrame().isGrouped()){
            String format = attr.getAsianFontName(context.getLeafElement(line.getStartPos(context)));
            if(format != null && format.equals("方正小标宋简体")){
                fix += 2.4F;
            }
        }
        // The correction is converted with DPIAdjust before being added to the width given to
        // CellStyle.
        width += (UIConstants.DPIAdjust(fix));
        // The line's items are cleared so each pass rebuilds them from the metrics.
        line.clearItems();

        do
        {
            // Items carried from the previous iteration move into deferredItems, and carryItems is
            // emptied for the callee to fill again.
            deferredItems.addAll(carryItems);
            carryItems.clear();
            // Layout type 37 lines lay themselves out with flag bits 2 and 3 cleared and bit 8 set
            // to endOfLine; this path never assigns lastNode, so it stays null and callers fall
            // back to the metrics' pending node.
            if(line.getLayoutType() == 37)
            {
                int flags = FlagUtil.set(layoutFlags, 2, false);
                flags = FlagUtil.set(flags, 3, false);
                flags = FlagUtil.set(flags, 8, endOfLine);
                line.layoutLine(line.getContext(), cursor, pageState, null, deferredItems, carryItems, 0L, 0L, (short)0, flags, height, false, false);
            } else
            {
                // Alignments 0, 4 and any value not listed use layoutRunNode, 1, 3 and 5 use
                // layoutRunAlt, and 2 and 7 use layoutRunPlain.
                if(pageState.align != 0 && pageState.align != 4)
                {
                    if(pageState.align != 1 && pageState.align != 3 && pageState.align != 5)
                    {
                        if(pageState.align != 2 && pageState.align != 7)
                        {
                            lastNode = CellStyle.layoutRunNode(left, top, width, height, null, line, document, carryItems, deferredItems, cursor, pageState, textStyle, layoutFlags, endOfLine, allowSplit, layoutKind, leadRun);
                        } else
                        {
                            lastNode = CellStyle.layoutRunPlain(left, top, width, height, null, line, document, carryItems, deferredItems, cursor, pageState, textStyle, layoutFlags, endOfLine, allowSplit);
                        }
                    } else
                    {
                        lastNode = CellStyle.layoutRunAlt(left, top, width, height, null, line, document, carryItems, deferredItems, cursor, pageState, textStyle, layoutFlags, endOfLine, allowSplit);
                    }
                } else
                {
                    lastNode = CellStyle.layoutRunNode(left, top, width, height, null, line, document, carryItems, deferredItems, cursor, pageState, textStyle, layoutFlags, endOfLine, allowSplit, layoutKind, leadRun);
                }
            }

            boolean needReset = false;
            // Anything left in carryItems means the callee could not place it, so another
            // iteration is needed.
            if(carryItems.size() > 0)
            {
                needReset = true;
            }
            else if(deferredItems.size() > 0 && !needPending)
            {
                // Deferred items are attached and a break offset is searched over the whole
                // metrics range; a positive offset moves the line's pending items back into
                // deferredItems for one more pass, and needPending stops this search from running
                // again.
                line.addItems(deferredItems);
                deferredItems.clear();
                breakOffset = line.findBreakOffset(document, 0L, metrics.getEndOffset(document), null);
                needReset = breakOffset > 0L;
                if(needReset)
                {
                    deferredItems.clear();
                    line.addPendingItems(deferredItems);
                    needPending = true;
                }
            }
            // The loop ends only when neither carried items nor a new break offset call for
            // another pass.
            if(!needReset)
                break;
            // Before the first resume, or after a break was found, the resume position is taken
            // from the last item: its end offset after a break, its range end otherwise; an empty
            // metrics list reads index 0.
            if(cursorPos == 0L || needPending)
            {
                int k = metrics.size();
                LayoutNode runAt = metrics.getItem(k > 0 ? k - 1 : k);
                if(runAt != null)
                    cursorPos = needPending ? runAt.getEndOffset(document) : runAt.getRangeEnd(document);
                if(needPending)
                    pageState.breakOffset = breakOffset;
                // The metrics keep their own cursor position if one is already set; only a zero
                // position is replaced.
                if(metrics.getCursorPos() == 0L)
                    metrics.setCursorPos(cursorPos);
            }
            cursorPos = metrics.getCursorPos();
            // The next pass starts at the metrics' cursor position and stops at the break offset
            // found, or 0 when none.
            pageState.startOffset = cursorPos;
            pageState.breakOffset = breakOffset;
            // Layout type 35 lines advance their metrics and skip relinking before the next pass.
            if(line.getLayoutType() == 35)
            {
                metrics.advance();
                continue;
            }
            line.applyCursorLink();
        } while(true);

        // pageState is restored to the values saved before the loop, and the metrics' cursor
        // position is reset to 0 so the next call starts from the beginning.
        pageState.align = alignMode;
        pageState.startOffset = savedStart;
        pageState.breakOffset = savedBreak;
        pageState.contrast = savedContrast;
        metrics.setCursorPos(0L);
        pageState.breakOffset = outerBreak;
        // Items still deferred after the last pass are attached and reported as overflow when this
        // is not the end of the line; flag 16 is passed on to FlowUtil.
        if(deferredItems.size() > 0 && !endOfLine)
        {
            line.addItems(deferredItems);
            FlowUtil.addOverflow(line.getContext(), line, null, 0L, 0L, deferredItems, FlagUtil.isSet(layoutFlags, 16));
        }
        // Ends the pass begun at the start of the method when wrapPass is set.
        if(wrapPass)
        {
            metrics.endPass();
        }
        return lastNode;
    }

    /**
     * Lays out a line into its margin box and sizes it to the result; it does nothing for a line
     * whose layout type is not 37 unless its vertical-align value is 1.
     */
    protected void layoutBlock(ContainerBox line, LayoutRow row)
    {
        boolean isFloating = line.getLayoutType() != 37;
        if(isFloating && line.getVerticalAlignValue() != 1)
            return;
        lineBuffer = line.getMetrics();
        boundsCache = line.computeMarginBox(boundsCache, row);
        float top = boundsCache.y;
        float height = boundsCache.height + LINE_PAD;
        int savedFlags = layoutFlags;
        layoutFlags = FlagUtil.set(layoutFlags, 19, false);
        // wrapPass and relink are on and endOfLine off, so the width gets the 0.01 nudge and
        // leftovers are reported as overflow.
        layoutRun(line, boundsCache.x, top, boundsCache.width, height, true, true, false, true, false);
        layoutFlags = savedFlags;
        line.setLocked(false);
        float totalHeight = lineBuffer.getTotalHeight();
        float topSpace = 0.0F;
        float extent;
        // A line whose layout type is not 37 takes the larger of its measured bottom and the
        // metrics height; a type 37 line gets zero, and topSpace, width and height all take that
        // value.
        if(isFloating)
        {
            extent = Math.max(line.measureBottom(false), totalHeight);
            topSpace = extent;
        } else
        {
            extent = 0.0F;
        }

        if(!line.isAutoHeight())
            line.setAutoHeight(false);
        // The refresh request is cleared once the line has been laid out.
        if(line.needsRefresh())
            line.setNeedsRefresh(false);
        line.setTopSpace(topSpace);
        line.setWidth(extent);
        line.setHeight(extent);
        line.setSkipped(false);
    }

    /**
     * Lays out a line into its inner box with unbounded height and sizes it to the larger of the
     * metrics height and measureLeft, then clears its locked and pending-relayout states.
     */
    protected void layoutBelow(ContainerBox line, LayoutRow row, boolean flag)
    {
        lineBuffer = line.getMetrics();
        boundsCache = line.computeInnerBox(boundsCache, row);
        int savedFlags = layoutFlags;
        layoutFlags = FlagUtil.set(layoutFlags, 19, false);
        layoutRun(line, boundsCache.x, boundsCache.y, boundsCache.width, 1.073741824E+009F, true, true, false, true, false);
        layoutFlags = savedFlags;
        float total = lineBuffer.getTotalHeight();
        // topSpace keeps the metrics height even when measureLeft turns out larger; only width and
        // height take the larger value.
        line.setTopSpace(total);
        float measured = line.measureLeft(true, false);
        if(measured > total)
            total = measured;
        // The auto-height state is set to flag only when it is not already on.
        if(!line.isAutoHeight())
            line.setAutoHeight(flag);
        if(line.needsRefresh())
            line.setNeedsRefresh(false);
        line.setWidth(total);
        line.setHeight(total);
        line.setLocked(false);
        line.setPendingRelayout(false);
    }

    /**
     * When line is deferred, first lays out the table-like boxes from the nearest non-deferred box
     * before it up to line, then lays out line itself with layoutBelow.
     */
    protected void layoutChildren(ContainerBox line, LayoutRow row, DocumentModel model)
    {
        ContainerBox current = line;
        CellMetrics lineBuffer2 = line.getMetrics();
        boolean doLayoutDeferred = false;
        if(line.isDeferred())
        {
            ContainerBox start;
            // Walks back past every deferred box; the loop stops at the first box that is not
            // deferred, or at null.
            for(start = line; start != null && start.isDeferred(); start = (ContainerBox)start.getPrevious());
            // With no earlier non-deferred box the walk starts from the parent instead.
            if(start == null)
                start = (ContainerBox)line.getParent();
            current = start;
            doLayoutDeferred = true;
        }
        if(doLayoutDeferred)
        {
            // The forward walk ends on reaching line or running out of boxes, so current is either
            // line or null afterwards.
            while(current != line && current != null)
            {
                if(current.isTableLike())
                {
                    current.applyCursorLink();
                    int savedFlags = layoutFlags;
                    // Bit 18 is set for these boxes, unlike in layoutSiblings, and neither pass
                    // nor relink is requested from layoutRun.
                    layoutFlags = FlagUtil.set(layoutFlags, 18, true);
                    layoutFlags = FlagUtil.set(layoutFlags, 19, false);
                    boundsCache = current.computeMarginBox(boundsCache, current.getLayoutRow());
                    layoutRun(current, boundsCache.x, boundsCache.y, boundsCache.width,
                              boundsCache.height, false, false, false, true, true);
                    layoutFlags = savedFlags;
                    // The height comes from lineBuffer2, the metrics of line, and the width takes
                    // the larger of that height and the box's measureLeft.
                    float hgt = lineBuffer2.getTotalHeight();
                    current.setTopSpace(hgt);
                    float wid = current.measureLeft(true, false);
                    if(wid > hgt)
                        hgt = wid;
                    if(!current.isAutoHeight())
                        current.setAutoHeight(true);
                    current.setWidth(hgt);
                }
                current.setPendingRelayout(false);
                current.setLocked(false);
                current = (ContainerBox)current.getNext();
                // The next table-like box refreshes its cursor before its turn, since the loop's
                // layoutRun does not relink it.
                if(current != null && current.isTableLike())
                    current.fillCursor(false, current.cursor);
            }
        }
        // layoutBelow runs only when current is not null, which after a deferred walk means it
        // reached line.
        if(current != null)
            layoutBelow(line, row, false);
    }

    /**
     * For a deferred line, lays out line and every table-like box after it to the end of the
     * chain, and returns whether that walk ran.
     */
    protected boolean layoutSiblings(ContainerBox line, LayoutRow row)
    {
        ContainerBox sibling = line;
        boolean doLayoutSiblings = false;
        if(line.isDeferred())
        {
            sibling = line;
            doLayoutSiblings = true;
        }
        if(doLayoutSiblings)
        {
            boolean isFirstSibling = true;
            CellMetrics cellMetrics = line.getMetrics();
            while(sibling != null)
            {
                if(sibling.isTableLike())
                {
                    sibling.applyCursorLink();
                    int savedFlags = layoutFlags;
                    // Bit 18 is cleared here, whereas layoutChildren sets it for the same kind of
                    // boxes.
                    layoutFlags = FlagUtil.set(layoutFlags, 18, false);
                    layoutFlags = FlagUtil.set(layoutFlags, 19, false);
                    boundsCache = sibling.computeMarginBox(boundsCache, sibling.getLayoutRow());
                    layoutRun(sibling, boundsCache.x, boundsCache.y, boundsCache.width,
                              boundsCache.height, false, false, false, isFirstSibling, true);
                    layoutFlags = savedFlags;
                    // The height comes from cellMetrics, the metrics of line, for every sibling in
                    // the walk.
                    float cTotalHeight = cellMetrics.getTotalHeight();
                    sibling.setTopSpace(cTotalHeight);
                    float measureCellWidthTight = sibling.measureLeft(true, false);
                    if(measureCellWidthTight > cTotalHeight)
                        cTotalHeight = measureCellWidthTight;
                    if(!sibling.isAutoHeight())
                        sibling.setAutoHeight(true);
                    sibling.setWidth(cTotalHeight);
                }
                sibling.setPendingRelayout(false);
                sibling.setLocked(false);
                sibling = (ContainerBox)sibling.getNext();
                if(sibling != null && sibling.isTableLike())
                    sibling.fillCursor(false, sibling.cursor);
            }
        }
        return doLayoutSiblings;
    }

    /**
     * Lays out a table-like line within its margin box and reports whether its content reached the
     * height limit; in line mode it lays out within the line's current maximum height and never
     * reports overflow.
     */
    private boolean layoutAndCheckOverflow(ContainerBox line, DocumentModel model, int flags, boolean allowSplit,
                                           boolean isLineMode, CellMetrics metrics)
    {
        line.applyCursorLink();
        float savedHeight = line.getHeight();
        boundsCache = line.computeMarginBox(boundsCache, line.getLayoutRow());
        // Outside line mode the maximum height is lifted to a very large value for this pass.
        if(!isLineMode)
            line.setMaxHeight(1.073741824E+009F);
        // When a page break follows, the limit is the box height plus the non-negative indent, and
        // the maximum height becomes indent plus the saved height; otherwise the limit is very
        // large.
        FlowNode nextBreak = line.findNextPageBreak();
        float limit;
        if(nextBreak != null)
        {
            float indent = Math.max(line.getLayoutStyle().getIndent(), 0.0F);
            limit = boundsCache.height + indent;
            line.setMaxHeight(indent + savedHeight);
        } else
        {
            limit = 1.073741824E+009F;
        }
        layoutRun(line, boundsCache.x, boundsCache.y, boundsCache.width, limit,
                  false, false, false, allowSplit, true);
        // metrics belongs to the caller, so the height read here is that of the metrics passed in,
        // not necessarily of line.
        float total = metrics.getTotalHeight();
        line.setTopSpace(total);
        float measured = line.measureLeft(true, false);
        if(measured > total)
            total = measured;
        if(!line.isAutoHeight())
            line.setAutoHeight(true);
        line.setWidth(total);
        // The saved height is restored as the maximum once measuring is done.
        line.setMaxHeight(savedHeight);
        // Overflow needs non-table items and a measured width at or above the limit, for example
        // 120 against a limit of 110.
        if(!isLineMode && line.hasNonTableItems() && measured >= limit)
        {
            return true;
        }
        return false;
    }

    /**
     * Lays out a lone root box into its inner box, or else walks the chain of boxes and lays out
     * each table-like one, stopping once a second distinct anchor sequence has been passed.
     */
    protected void layoutAll(ContainerBox line, DocumentModel model)
    {
        // Any exception ends the walk with no report, leaving the remaining boxes as they were.
        try{
            if(model == null)
                return;
            CellMetrics metrics = line.getMetrics();
            ContainerBox current = line;
            boolean allowSplit = true;
            // A root box with no next box is laid out into its inner box with unbounded height and
            // sized to the larger of the metrics height and measureLeft.
            if(current.getNext() == null && current.isRoot())
            {
                current.applyCursorLink();
                int savedFlags = layoutFlags;
                layoutFlags = FlagUtil.set(layoutFlags, 18, true);
                layoutFlags = FlagUtil.set(layoutFlags, 19, false);
                boundsCache = current.computeInnerBox(boundsCache, current.getLayoutRow());
                layoutRun(current, boundsCache.x, boundsCache.y, boundsCache.width,
                          1.073741824E+009F, false, false, false, allowSplit, true);
                layoutFlags = savedFlags;
                float total = metrics.getTotalHeight();
                current.setTopSpace(total);
                float measured = current.measureLeft(true, false);
                if(measured > total)
                    total = measured;
                if(!current.isAutoHeight())
                    current.setAutoHeight(true);
                current.setWidth(total);
                current.setHeight(total);
                current.setLocked(false);
                current.setPendingRelayout(false);
            } else
            {

                int currentAnchor = 0;
                int lastSequence = -1;
                while(current != null)
                {
                    if(current.isTableLike())
                    {
                        int savedFlags = layoutFlags;
                        layoutFlags = FlagUtil.set(layoutFlags, 18, true);
                        layoutFlags = FlagUtil.set(layoutFlags, 19, false);
                        // A box that overflows is laid out a second time in line mode, within its
                        // own maximum height.
                        boolean overflow = layoutAndCheckOverflow(current, model, layoutFlags, allowSplit, false, metrics);
                        current.setLocked(false);
                        current.setPendingRelayout(false);
                        if(overflow)
                            layoutAndCheckOverflow(current, model, layoutFlags, allowSplit, true, metrics);
                        layoutFlags = savedFlags;

                        // currentAnchor counts changes of anchor sequence: sequences 5, 5 and 8
                        // give 1, 1 and 2.
                        Anchor anchor = (Anchor)CellStyle.getAnchorOf(current);
                        if(anchor != null)
                        {
                            int sid = anchor.getSequence();
                            if(sid != lastSequence)
                            {
                                lastSequence = sid;
                                currentAnchor++;
                            }
                        }
                    }
                    current = (ContainerBox)current.getNext();
                    if(current != null && current.isTableLike())
                    {
                        current.fillCursor(false, current.cursor);
                        // After the count reaches 2, the walk stops at the next table-like box,
                        // and that box's page-break chain is flagged for pending relayout so it is
                        // laid out later.
                        if(currentAnchor == 2)
                        {
                            for(ContainerBox following = (ContainerBox)current.findNextPageBreak(); following != null;
                                following = (ContainerBox)following.findNextPageBreak())
                                following.setPendingRelayout(true);

                            return;
                        }
                    }
                }
            }
        }catch(Exception e){
        }
    }

    /**
     * Lays out a line up to maxHeight and returns where layout should resume: -1 when maxHeight
     * reaches limit, -3 when there is no room or no progress, -2 when the metrics are exhausted or
     * nothing is pending, otherwise the range start of the last placed node or of the pending
     * node.
     */
    protected long layoutUntil(ContainerBox line, Bounds bounds, float maxHeight, float limit, boolean flag)
    {
        if(maxHeight >= limit)
            return -1L;
        // Zero or negative height returns -3 at once unless flag allows laying out anyway.
        if(maxHeight <= 0.0F && !flag)
            return -3L;
        CellMetrics metrics = line.getMetrics();
        line.applyCursorLink();
        // The pending node before the pass is kept so an unchanged result can be recognised as no
        // progress.
        LayoutNode pendingBefore = metrics.getPendingNode();
        int savedFlags = layoutFlags;
        layoutFlags = FlagUtil.set(layoutFlags, 18, true);
        layoutFlags = FlagUtil.set(layoutFlags, 19, false);
        LayoutNode lastLayout = layoutRun(line, bounds.x, bounds.y, bounds.width, maxHeight, false, false, false, flag, true);
        layoutFlags = savedFlags;
        float total = metrics.getTotalHeight();
        line.setTopSpace(total);
        float measured = line.measureLeft(true, false);
        if(measured > total)
            total = measured;
        if(!line.isAutoHeight())
            line.setAutoHeight(false);
        line.setWidth(total);
        long curRun = -2L;
        // An exhausted metrics list returns -2 before the placed nodes are looked at.
        if(metrics.isExhausted())
            return curRun;
        if(lastLayout != null)
        {
            // Returning the same node that was pending before means the pass placed nothing new,
            // reported as -3.
            if(lastLayout == pendingBefore)
            {
                curRun = -3L;
            } else
            {
                curRun = lastLayout.getRangeStart(document);
            }
        } else
        {
            // When layoutRun returns no node, which is the case for layout type 37, the pending
            // node left in the metrics decides the result.
            LayoutNode pendingAfter = metrics.getPendingNode();
            if(pendingAfter != null)
                curRun = pendingAfter.getRangeStart(document);
            else
                curRun = -2L;
        }
        return curRun;
    }

    /**
     * Like layoutUntil without the limit test, but with bit 18 cleared, leadRun off, a lifted
     * maximum height, a width measure chosen by editor level, frame height handed back, and a
     * level 11 case that ends the flow.
     */
    protected long layoutTail(ContainerBox line, Bounds bounds, float maxHeight, boolean flag)
    {
        // The maximum height is lifted before the early return, so it changes even when no layout
        // happens.
        line.setMaxHeight(1.073741824E+009F);
        if(maxHeight <= 0.0F && !flag)
            return -3L;
        CellMetrics metrics = line.getMetrics();
        line.applyCursorLink();
        LayoutNode pendingBefore = metrics.getPendingNode();
        int savedFlags = layoutFlags;
        layoutFlags = FlagUtil.set(layoutFlags, 18, false);
        layoutFlags = FlagUtil.set(layoutFlags, 19, false);
        LayoutNode lastLayout = layoutRun(line, bounds.x, bounds.y, bounds.width, maxHeight, false, false, false, flag, false);
        layoutFlags = savedFlags;
        float height = metrics.getTotalHeight();
        line.setTopSpace(height);

        float width;
        // Editor levels below 15 measure with measureRight, others with measureLeft.
        int level = document.getEditor().getLevelOf((CellRef)document);
        if(level < 15)
            width = line.measureRight(true, false);
        else
            width = line.measureLeft(true, false);
        // When the measured width is larger, the metrics height is stored as the style scale
        // before height is replaced by the width.
        if(width > height)
        {
            line.attributes.getStyle().setScale(height);
            height = width;
        }
        if(!line.isAutoHeight())
            line.setAutoHeight(false);
        // The line is kept together when it has non-table items and its width plus 2 reaches
        // maxHeight: width 98.5 with maxHeight 100 gives 100.5, so it is kept together.
        line.setKeepTogether(line.hasNonTableItems() && width + 2.0F >= maxHeight);
        line.setWidth(height);
        line.setHeight(height);
        // frames whose anchors carry the -294 attribute on both ends give their height back to the line
        LayoutNode child = line.getFirstChild();
        // The local frame hides the field of the same name; each qualifying frame sets the line
        // height from the same starting height, so with height 40 a frame of height 12 gives 28,
        // and the last qualifying frame decides.
        for(int f = 0; f < line.getChildCount(); f++){
            if(child != null) {
                if (child != null && child.getNodeType() == 4) {
                    TextFrame frame = (TextFrame)child;
                    ShapeNode node = frame.frameAttr;
                    TextRun r1 = document.getLeafElement(node.getStartOffset());
                    TextRun r2 = document.getLeafElement(node.getEndOffset() - 1L);
                    CellRef ce1 = r1.getCellRef();
                    CellRef ce2 = r2.getCellRef();
                    int r1Leading = document.getEditor().getAttrValueOf(ce1, -294);
                    int r2postpandding = document.getEditor().getAttrValueOf(ce2, -294);
                    // Legacy-mode documents are left at full height.
                    boolean legacy = document.getDocumentInfo().getSettings().isLegacyMode(document);
                    if(r1Leading == 1 && r2postpandding == 1 && !legacy && height >= frame.getHeight()){
                        line.setHeight(height - frame.getHeight());
                    }
                }
                child = child.getNext();
            }
        }

        long result = -2L;
        if(metrics.isExhausted())
            return result;

        if(lastLayout != null)
        {
            if(lastLayout == pendingBefore)
            {
                result = -3L;
            } else
            {
                result = lastLayout.getRangeStart(document);
                // At level 11, when the result is exactly the end of the first frame in the last
                // node's parent row, and that frame and the enclosing frame both have bullet count
                // 1, flags count 0 and empty first-row data, the result becomes -2.
                if(level == 11 && lastLayout.getParent() != null && lastLayout.getParent().getNodeType() == 29
                        && lastLayout.getParent().getFirstChild() != null
                        && lastLayout.getParent().getFirstChild().getNodeType() == 4)
                {
                    TextFrame counterShapeNodeLayout = (TextFrame)lastLayout.getParent().getFirstChild();
                    ShapeNode counterShapeNode = counterShapeNodeLayout.frameAttr;
                    TextFrame paraLayout = (TextFrame)lastLayout.getParent().getParent().getParent();
                    ShapeNode paraShapeNode = paraLayout.frameAttr;
                    LayoutRow counterParagraphLayoutRow = (LayoutRow)counterShapeNodeLayout.getFirstChild();
                    LayoutRow paragraphLayoutRow = (LayoutRow)paraLayout.getFirstChild();
                    if(result == counterShapeNodeLayout.getRangeEnd(document)
                            && counterShapeNode.getBulletCount() == 1
                            && counterShapeNode.getFlagsCount() == 0
                            && paraShapeNode.getBulletCount() == 1
                            && paraShapeNode.getFlagsCount() == 0
                            && counterParagraphLayoutRow.model.getData().isEmpty()
                            && paragraphLayoutRow.model.getData().isEmpty())
                    {
                        result = -2L;
                    }
                }
            }
        } else
        {
            LayoutNode pendingAfter = metrics.getPendingNode();
            if(pendingAfter != null)
                result = pendingAfter.getRangeStart(document);
            else
                result = -2L;
        }
        return result;
    }

    /**
     * Reuses lastLine's single laid-out run for line n when n holds one item spanning one position
     * at the same inner-box position and width, and it is in the same paragraph; on success n is
     * sized like lastLine and becomes the new lastLine.
     */
    protected boolean mergeWithPrevious(ContainerBox n, LayoutRow row)
    {

        if(n.getVerticalAlignValue() == 1)
            return false;
        CellMetrics metrics = n.getMetrics();
        LayoutElement previous = (LayoutElement)lastLine.getFirstChild();
        // The inner box is computed before the null check, so boundsCache changes even when
        // nothing is merged.
        boundsCache = n.computeInnerBox(boundsCache, row);
        if(previous == null)
            return false;
        float contentLeft = lastLine.getContentOrigin((byte) 0);
        float contentWidth = lastLine.getContentWidth();
        // The left edges are compared after truncation to int while the widths must match exactly;
        // 72.4 and 72.9 count as the same edge.
        if((int)boundsCache.x != (int)contentLeft || boundsCache.width != contentWidth)
            return false;
        if(metrics.size() != 1)
            return false;
        if(n.getEndPos(null) - n.getStartPos(null) != 1L)
            return false;
        // A previous run without layout cache, or without a first grandchild of node type 0,
        // clears lastLine so later calls stop trying it.
        if(previous.getLayoutCache() == null)
        {
            lastLine = null;
            return false;
        }
        LayoutNode child = previous.getFirstChild();
        if(child == null || child.getFirstChild() == null || child.getFirstChild().getNodeType() != 0)
        {
            lastLine = null;
            return false;
        }
        // Every exit after beginEdit calls endEdit on the same cache, so edits stay balanced.
        previous.getLayoutCache().beginEdit();
        LayoutElement current = (LayoutElement)metrics.getItem(0);
        TextRun model1 = current.getModel();
        // A paragraph mismatch refuses the merge but keeps lastLine.
        if(model1.getParagraphKey() != previous.getModel().getParagraphKey())
        {
            previous.getLayoutCache().endEdit();
            return false;
        }
        // The layout is copied from the previous run unless both are the same object.
        if(current != previous)
            current.copyFrom(document, previous, document.getLeafElement(model1.getStartOffset(document)));
        previous.getLayoutCache().endEdit();
        current.setY(n.getContentTop() + leadOffset);
        // Only the fractional difference of the left edge remains, so with bounds x 72.4 and
        // content left 72.1 the run moves 0.3 to the right.
        if(boundsCache.x != contentLeft)
            current.setX(current.getX() + boundsCache.x - contentLeft);
        // n's items are replaced by the reused run alone, unlinked from any siblings.
        n.clearItems();
        current.setDisabled(false);
        current.setDirectionValue((short)2);
        n.setFirstChild(current);
        current.setNext(null);
        current.setPrevious(null);
        current.setParent(n);
        // Top space, width and height of n all take lastLine's top space.
        float topSpace = lastLine.getTopSpace();
        n.setTopSpace(topSpace);
        n.setWidth(topSpace);
        n.setHeight(topSpace);
        n.setSkipped(false);
        lastLine = n;
        return true;
    }

    /**
     * Reuses firstLine's laid-out one-position run for line m when m's first item is also one
     * position long in the same paragraph, placing it at the top-left of m's inner box plus
     * lineSpacing; on success m becomes the new firstLine.
     */
    protected boolean mergeWithCurrent(ContainerBox m, LayoutRow row)
    {
        CellMetrics metrics = m.getMetrics();
        LayoutElement first = (LayoutElement)firstLine.getFirstChild();
        if(first == null)
            return false;
        if(first.getLayoutCache() == null)
        {
            firstLine = null;
            return false;
        }
        LayoutNode child = first.getFirstChild();
        if(child == null || child.getFirstChild() == null || child.getFirstChild().getNodeType() != 0)
        {
            firstLine = null;
            return false;
        }
        TextRun model = first.getModel();
        if(model == null || model.getLength(document) != 1L)
        {
            firstLine = null;
            return false;
        }
        LayoutElement current = (LayoutElement)metrics.getItem(0);
        TextRun model1 = current.getModel();
        if(model1 == null || model1.getLength(document) != 1L)
        {
            firstLine = null;
            return false;
        }
        if(model1.getParagraphKey() != model.getParagraphKey())
        {
            firstLine = null;
            return false;
        }
        first.getLayoutCache().beginEdit();
        boundsCache = m.computeInnerBox(boundsCache, row);
        LayoutNode grandChild = first.getFirstChild().getFirstChild();
        if(grandChild == null)
        {
            firstLine = null;
            first.getLayoutCache().endEdit();
            return false;
        }
        TextRun model2 = grandChild.getModel();
        TextRun model3 = document.getLeafElement(current.getRangeStart(document));
        // A mismatch between the cached grandchild's paragraph and the leaf at the run's start
        // refuses the merge but keeps firstLine.
        if(model2.getParagraphKey() != model3.getParagraphKey())
        {
            first.getLayoutCache().endEdit();
            return false;
        }
        // The leaf element at the run's start is passed to copyFrom as the model for the copied
        // layout.
        if(current != first)
            current.copyFrom(document, first, model3);
        first.getLayoutCache().endEdit();
        current.setY(boundsCache.y + lineSpacing);
        current.setX(boundsCache.x);
        current.setNext(null);
        current.setPrevious(null);
        current.setParent(m);
        current.setDisabled(false);
        m.setDirectionValue((short)2);
        m.setSkipped(false);
        m.setFirstChild(current);
        // Top space, width and height of m all take firstLine's top space.
        float topSpace = firstLine.getTopSpace();
        m.setTopSpace(topSpace);
        m.setWidth(topSpace);
        m.setHeight(topSpace);
        firstLine = m;
        return true;
    }

    /**
     * Like mergeWithCurrent, with null checks on the metrics and models, and, when the current run
     * has its own layout cache, copying the first line element and its run into it instead of
     * copying the whole layout; every refusal clears firstLine.
     */
    protected boolean mergeRuns(ContainerBox m, LayoutRow row)
    {
        CellMetrics metrics = m.getMetrics();
        if(metrics == null)
        {
            firstLine = null;
            return false;
        }
        LayoutElement first = (LayoutElement)firstLine.getFirstChild();
        if(first == null)
        {
            firstLine = null;
            return false;
        }
        TextRun model = first.getModel();
        if(model == null || model.getLength(document) != 1L)
        {
            firstLine = null;
            return false;
        }
        if(first.getLayoutCache() == null)
        {
            firstLine = null;
            return false;
        }
        LayoutNode child = first.getFirstChild();
        if(child == null || child.getFirstChild() == null || child.getFirstChild().getNodeType() != 0)
        {
            firstLine = null;
            return false;
        }
        LayoutElement current = (LayoutElement)metrics.getItem(0);
        TextRun model1 = current.getModel();
        if(model1 == null || model1.getLength(document) != 1L)
        {
            firstLine = null;
            return false;
        }
        if(model1.getParagraphKey() != model.getParagraphKey())
        {
            firstLine = null;
            return false;
        }
        first.getLayoutCache().beginEdit();
        boundsCache = m.computeInnerBox(boundsCache, row);
        LayoutNode grandChild = first.getFirstChild().getFirstChild();
        if(grandChild == null)
        {
            firstLine = null;
            first.getLayoutCache().endEdit();
            return false;
        }
        TextRun model2 = grandChild.getModel();
        TextRun model3 = document.getLeafElement(current.getRangeStart(document));
        if(model2 == null || model3 == null)
        {
            firstLine = null;
            first.getLayoutCache().endEdit();
            return false;
        }
        if(model2.getParagraphKey() != model3.getParagraphKey())
        {
            firstLine = null;
            first.getLayoutCache().endEdit();
            return false;
        }
        // A run without its own cache gets the whole layout copied; one with a cache keeps its
        // structure and receives line-level data.
        if(current.getLayoutCache() == null)
        {
            if(first != current)
                current.copyFrom(document, first, model3);
        } else
        {
            LayoutNode currentLine = current.getFirstChild();
            LayoutNode firstLineNode = first.getFirstChild();
            boolean failed = true;
            if(currentLine != null && firstLineNode != null && currentLine instanceof LineElement)
            {
                LayoutNode currentRun = currentLine.getFirstChild();
                // A line element holding a cursor flag has that flag's state cleared before it is
                // linked to firstLine's line element.
                boolean isCleanUp = ((LineElement)currentLine).getCursorFlag() != null;
                if(isCleanUp)
                {
                    ((LineElement)currentLine).getCursorFlag().clearState();
                }
                ((LineElement)currentLine).setOther((LineElement)firstLineNode);
                LayoutNode firstRun = firstLineNode.getFirstChild();
                // The run is copied only when both line elements have a first run; otherwise
                // failed stays true and the merge is refused.
                if(currentRun != null && firstRun != null)
                {
                    ((TextRun7)currentRun).copyFrom((TextRun7)firstRun);
                    failed = false;
                }
                // After clearing a cursor flag, the run and line element are attached again as
                // first children.
                if(isCleanUp)
                {
                    currentLine.setFirstChild(currentRun);
                    current.setFirstChild(currentLine);
                }
            }
            if(failed)
            {
                firstLine = null;
                first.getLayoutCache().endEdit();
                return false;
            }
        }
        first.getLayoutCache().endEdit();
        current.setY(boundsCache.y + lineSpacing);
        current.setX(boundsCache.x);
        current.setNext(null);
        current.setPrevious(null);
        current.setParent(m);
        current.setDisabled(false);
        m.setDirectionValue((short)2);
        m.setSkipped(false);
        m.setFirstChild(current);
        float topSpace = firstLine.getTopSpace();
        m.setTopSpace(topSpace);
        m.setWidth(topSpace);
        m.setHeight(topSpace);
        firstLine = m;
        return true;
    }

    /**
     * Reuses pendingLine's laid-out one-position run for line when the draw context, run length
     * and paragraph match, keeping its offset from the left edge when the content widths agree and
     * otherwise placing it by its style; on success line becomes the new pendingLine.
     */
    boolean mergeWithPending(ContainerBox line, LayoutRow row)
    {
        // Lines whose vertical-align value is 1 are never merged.
        if(line.getVerticalAlignValue() == 1)
            return false;
        CellMetrics metrics = line.getMetrics();
        if(metrics == null)
        {
            pendingLine = null;
            return false;
        }
        LayoutElement pending = (LayoutElement)pendingLine.getFirstChild();
        if(pending == null)
        {
            pendingLine = null;
            return false;
        }
        TextRun model = pending.getModel();
        if(model == null || model.getLength(document) != 1L)
        {
            pendingLine = null;
            return false;
        }
        if(pending.getLayoutCache() == null)
        {
            pendingLine = null;
            return false;
        }
        LayoutNode child = pending.getFirstChild();
        if(child == null || child.getFirstChild() == null || child.getFirstChild().getNodeType() != 0)
        {
            pendingLine = null;
            return false;
        }
        pending.getLayoutCache().beginEdit();
        boundsCache = line.computeInnerBox(boundsCache, row);
        LayoutElement current = (LayoutElement)metrics.getItem(0);
        TextRun model1 = current.getModel();
        PreviewController.setPreviewTarget(current, document);
        // The preview target is set first so the draw contexts of both runs can be compared;
        // different contexts refuse the merge.
        if(pending.drawContext != current.drawContext){
            pending.getLayoutCache().endEdit();
            pendingLine = null;
            return false;
        }
        // A current run longer than one position clears flag 15 on line and refuses the merge
        // while keeping pendingLine.
        if(model1 == null || model1.getLength(document) != 1L)
        {
            line.writeFlag(15, false);
            pending.getLayoutCache().endEdit();
            return false;
        }
        if(model1.getParagraphKey() != model.getParagraphKey())
        {
            pending.getLayoutCache().endEdit();
            pendingLine = null;
            return false;
        }
        LayoutNode grandChild = pending.getFirstChild().getFirstChild();
        if(grandChild == null)
        {
            pendingLine = null;
            pending.getLayoutCache().endEdit();
            return false;
        }
        TextRun model2 = grandChild.getModel();
        long lStart = current.getRangeStart(document);
        TextRun model3 = document.getLeafElement(lStart);
        if(model3 == null || model2 == null)
        {
            pendingLine = null;
            pending.getLayoutCache().endEdit();
            return false;
        }
        if(model2.getParagraphKey() != model3.getParagraphKey())
        {
            pendingLine = null;
            pending.getLayoutCache().endEdit();
            return false;
        }
        if(pending != current)
            current.copyFrom(document, pending, model3);
        pending.getLayoutCache().endEdit();
        current.setY(boundsCache.y + baseOffset);
        // Offset of the cached run from its line's content origin, kept when the new line has the
        // same width.
        float sub = pending.getX() - pendingLine.getContentOrigin((byte) 0);
        float newX = 0.0F;
        boolean failed = true;
        // Widths are compared after truncation to int, so 300.2 and 300.9 count as equal.
        if((int)pendingLine.getContentWidth() == (int)line.getContentWidth())
        {
            newX = boundsCache.x + sub;
            failed = false;
        }
        else
        {
            // the line width changed: place the run according to the paragraph alignment
            AttrStyleManager styles = (AttrStyleManager)document.getEditor();
            if(scratchFormat == null)
                scratchFormat = new ShapeStyle();
            styles.readCellStyle(cursor.styleContext, current.getModel(), scratchFormat);
            // lineStyle 0, or lineStyle 3 with justifyMode 0, keeps the offset; other styles are
            // placed only when lineWidth, miterLimit and firstLineIndent are all zero, and any
            // case not placed below refuses the merge.
            if(scratchFormat.lineStyle != 0 && (scratchFormat.justifyMode != 0 || scratchFormat.lineStyle != 3))
            {
                if(scratchFormat.lineWidth == 0.0F && scratchFormat.miterLimit == 0.0F && scratchFormat.firstLineIndent == 0)
                {
                    if(scratchFormat.lineStyle != 1 && scratchFormat.lineStyle != 4)
                    {
                        if(scratchFormat.lineStyle == 2)
                        {
                            newX = boundsCache.x;
                            LayoutNode first = current.getFirstChild();
                            if(first != null)
                            {
                                // lineStyle 2 puts the run's first child at the full box width.
                                first.setX(boundsCache.width);
                                failed = false;
                            }
                            else
                                failed = true;
                        }
                    }
                    else
                    {
                        newX = boundsCache.x;
                        LayoutNode first = current.getFirstChild();
                        if(first != null)
                        {
                            // lineStyle 1 or 4 puts the first child at half the width, for example
                            // 200 in a 400-wide box.
                            first.setX(boundsCache.width / 2.0F);
                            failed = false;
                        }
                        else
                            failed = true;
                    }
                }
            }
            else
            {
                newX = boundsCache.x + sub;
                failed = false;
            }
        }
        // A refused placement clears pendingLine after the cache edit has already ended.
        if(failed) {
            pendingLine = null;
            return false;
        }
        line.clearItems();
        current.setX(newX);
        // The content width is the box width less the run's margins, with a floor of 0.01: 100 -
        // 60 - 50 gives 0.01.
        float contentWidth = boundsCache.width - current.getMarginLeft() - current.getMarginRight();
        current.setContentWidth((contentWidth <= 0.0F) ? 0.01F : contentWidth);
        current.setNext(null);
        current.setPrevious(null);
        current.setParent(line);
        current.setDisabled(false);
        // Indent -1 is set on the line, and top space, width and height below all take
        // pendingLine's top space.
        line.setIndent(-1.0F);
        line.setDirectionValue((short)2);
        line.setSkipped(false);
        line.setFirstChild(current);
        float topSpace = pendingLine.getTopSpace();
        line.setTopSpace(topSpace);
        line.setWidth(topSpace);
        line.setHeight(topSpace);
        pendingLine = line;
        return true;
    }

    /**
     * Finds where layout should resume after the line's last child without laying anything out,
     * and records that place as the metrics' pending index and node; the return codes follow
     * layoutUntil.
     */
    protected long findBreak(ContainerBox line, float maxHeight, boolean flag)
    {
        if(maxHeight <= 0.0F && !flag)
            return -3L;
        // Layout type 34 lines return -1.
        if (line.getLayoutType() == 34) {
            return -1L;
        }
        LayoutElement last = (LayoutElement)line.getLastChild();
        if(last == null)
            return -3L;
        LayoutNode next = last.getNext();
        CellMetrics metrics = line.getMetrics();
        // The pending index is the one after the last child's item, for example 4 when the last
        // child starts at index 3.
        metrics.setPendingIndex(metrics.findIndexOf(last.getStartOffset(document), document) + 1);
        metrics.setPendingNode(next);
        long breakAt = -2L;
        if(metrics.isExhausted())
            return breakAt;
        if(next != null)
        {
            // A next node equal to the first child is reported as -3.
            if(next == line.getFirstChild())
            {
                breakAt = -3L;
            } else
            {
                breakAt = next.getRangeStart(document);
            }
        } else
        {
            LayoutNode pendingNode = metrics.getPendingNode();
            if(pendingNode != null)
                breakAt = pendingNode.getRangeStart(document);
            else
                breakAt = -2L;
        }
        return breakAt;
    }

    /**
     * Like layoutUntil without the limit test and with bit 18 cleared; keepCheck turns on the
     * keep-together test and turns off leadRun.
     */
    protected long layoutLastRun(ContainerBox line, Bounds bounds, float maxHeight, float limit, boolean flag, boolean keepCheck)
    {
        if(maxHeight <= 0.0F && !flag)
            return -3L;
        lineBuffer = line.getMetrics();
        line.applyCursorLink();
        LayoutNode pendingBefore = lineBuffer.getPendingNode();
        // leadRun is passed as the opposite of keepCheck.
        boolean isPartRL = !keepCheck;
        int savedFlags = layoutFlags;
        layoutFlags = FlagUtil.set(layoutFlags, 18, false);
        layoutFlags = FlagUtil.set(layoutFlags, 19, false);
        LayoutNode lastLayout = layoutRun(line, bounds.x, bounds.y, bounds.width, maxHeight, false,
                              false, false, flag, isPartRL);
        layoutFlags = savedFlags;
        float height = lineBuffer.getTotalHeight();
        line.setTopSpace(height);

        float width = line.measureLeft(true, false);
        if(width > height)
            height = width;
        if(!line.isAutoHeight())
            line.setAutoHeight(false);
        // With keepCheck the line is kept together when it has non-table items and its width plus
        // 2 reaches maxHeight; otherwise keep-together is cleared.
        if(keepCheck)
            line.setKeepTogether(line.hasNonTableItems() && width + 2.0F >= maxHeight);
        else
            line.setKeepTogether(false);

        line.setWidth(height);
        line.setHeight(height);

        long curLine = -2L;
        if(lineBuffer.isExhausted())
            return curLine;
        if(lastLayout != null)
        {
            if(lastLayout == pendingBefore)
            {
                curLine = -3L;
            } else
            {
                curLine = lastLayout.getRangeStart(document);
            }
        } else
        {
            LayoutNode pendingAfter = lineBuffer.getPendingNode();
            if(pendingAfter != null)
                curLine = pendingAfter.getRangeStart(document);
            else
                curLine = -2L;
        }
        return curLine;
    }

    /**
     * Like layoutUntil without the limit test, with bit 18 set, the maximum height raised by
     * indent and keep-together cleared.
     */
    protected long layoutWithIndent(ContainerBox line, Bounds bounds, float maxHeight, boolean flag, float indent)
    {
        // The maximum height is set before the early return, so it changes even when no layout
        // happens.
        line.setMaxHeight(maxHeight + indent);
        if(maxHeight <= 0.0F && !flag)
            return -3L;
        CellMetrics metrics = line.getMetrics();
        line.applyCursorLink();
        LayoutNode pendingBefore = metrics.getPendingNode();
        int savedFlags = layoutFlags;
        layoutFlags = FlagUtil.set(layoutFlags, 18, true);
        layoutFlags = FlagUtil.set(layoutFlags, 19, false);
        LayoutNode lastLayout = layoutRun(line, bounds.x, bounds.y, bounds.width, maxHeight, false, false, false, flag, true);
        layoutFlags = savedFlags;
        float height = metrics.getTotalHeight();
        line.setTopSpace(height);
        float width = line.measureLeft(true, false);
        if(width > height)
            height = width;
        if(!line.isAutoHeight())
            line.setAutoHeight(false);
        line.setWidth(height);
        line.setKeepTogether(false);

        long result = -2L;
        if(metrics.isExhausted())
            return result;
        if(lastLayout != null)
        {
            if(lastLayout == pendingBefore)
            {
                result = -3L;
            } else
            {
                result = lastLayout.getRangeStart(document);
            }
        } else
        {
            LayoutNode pendingAfter = metrics.getPendingNode();
            if(pendingAfter != null)
                result = pendingAfter.getRangeStart(document);
            else
                result = -2L;
        }
        return result;
    }

	/**
	 * The painting hooks give no paint, no parameters and colour value 0 for any model.
	 */
	@Override
	public Paint getPaint(DocumentModel model) {
		return null;
	}

	@Override
	public int getFillColor(DocumentModel model) {
		return 0;
	}

	@Override
	public LayoutParams getParams() {
		return null;
	}

	@Override
	public int getLineColor(DocumentModel model) {
		return 0;
	}

	/**
	 * setDirty only stores the value that isDirty returns; no layout method here reads or changes
	 * it.
	 */
	@Override
	public void setDirty(boolean finished) {
		this.finished = finished;
	}

	@Override
	public boolean isDirty() {
		return finished;
	}

}
