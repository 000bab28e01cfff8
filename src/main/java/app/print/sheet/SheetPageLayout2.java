/*
 * Lays out the pages of a printed sheet and the top and bottom text regions on each page, inside a
 * page layout view. createNode handles element nodes through inherited layout and view nodes
 * through renderSelection. renderSelection either rebuilds the page chain with layoutItems,
 * renumbers the existing chain with layoutFlow, or re-lays out one header or footer run in place.
 * For each ref, finishItem calls applyItemBorders, which places a top node with layoutForward and
 * a bottom node with layoutBackward, then flushPending arranges the floats collected meanwhile.
 * The methods share inherited fields (model, layoutParams, currentRun, floats, deferredFloats)
 * plus items and itemIndex, so initState or renderSelection's setup must bind them before the
 * layout helpers run.
 */
package app.print.sheet;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;
import app.draw.pattern.PooledFrameBorder;
import app.sheet.edit.CellTextBuilder;
import app.text.layout3.Anchor;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.FlowUtil;
import app.text.layout3.LayoutBase;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayoutView;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import game.commonkit.BitUtil;
import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.FormulaRefs;
import emo.interfaces.spreadsheet.SheetModel;

public class SheetPageLayout2 extends LayoutBase {
    /**
     * Refs array captured by initState. renderSelection compares it by reference with the sheet
     * model's current array, and dispose releases and nulls each entry.
     */
    private FormulaRefs[] items;
    /** Number of the next page, from 1, counted across all the refs of one layout run. */
    private int itemIndex;

    @Override
    public void dispose() {
        // The base state is released first, then each non-null ref from last to first; the slots
        // are nulled so they are not released again.
        super.dispose();
        if (items != null) {
            for (int i = items.length - 1; i >= 0; i--) {
                if (items[i] != null) {
                    items[i].release();
                    items[i] = null;
                }
            }
        }
    }

    @Override
    public LayoutNode createNode(float availableWidth, float initialHeight, float headerHeight, float footerHeight, long rangeStart, long rangeEnd, LayoutNode parent) {
        // All layout for this instance is serialized on the inherited lock. layoutItems and
        // layoutFlow take the same lock again, which Java monitors allow on the same thread.
        synchronized (lock) {
            // Types 3 and 4 are laid out as elements and then reset; types 10 and 47 are views
            // whose selection is re-rendered; any other type does nothing, and null is returned in
            // every case.
            switch (parent.getNodeType()) {
                case 3:
                    layoutElement(availableWidth, initialHeight, headerHeight, footerHeight, (LayoutElement) parent);
                    reset();
                    break;
                case 4:
                    layoutElement(availableWidth, initialHeight, headerHeight, footerHeight, (LayoutElement) parent);
                    reset();
                    break;
                case 10:
                case 47:
                    // rangeStart carries the type bits that decide between a full rebuild, a
                    // renumbering pass and an in-place header or footer layout.
                    renderSelection((PageLayoutView) parent, rangeStart, rangeEnd, availableWidth, initialHeight);
                    break;
            }
        }
        return null;
    }

    private void renderSelection(PageLayoutView layoutView, long rangeStart, long rangeEnd, float headerHeight, float footerHeight) {
        if (layoutView == null) {
            return;
        }
        // Floats from earlier passes are cleared here; flushPending at the end arranges whatever
        // these lists hold after this pass.
        floats.clear();
        deferredFloats.clear();
        // Model, cursor and style manager are rebound to the view's document because every later
        // layout helper reads them through fields.
        final DocumentModel dm = model = layoutView.getDocumentModel();
        this.cursor = dm.createCursor(0L);
        styleManager = (AttrStyleManager) dm.getStyleManager();
        prepareContext(dm, context3);
        final long typeBits = TextEditUtil.getTypeBits(rangeStart);
        // Only these two type-bit values select the in-place region branch; any other value leaves
        // it out.
        final boolean wholeSheet = (typeBits == 1152921504606846976L) || (typeBits == 2305843009213693952L);
        // The active flag is read before the resets below, so it reflects the previous state; the
        // resets then disable the render state for this pass.
        boolean rendered = getRenderState().isActive();

        getRenderState().setMaxValue(Integer.MAX_VALUE);
        getRenderState().setOwner(null);
        getRenderState().setSource(null);
        getRenderState().setEnabled(false);

        final SheetModel sheetModel = ((WpDocument) dm).getSheetModel();
        // A different refs array while rendering forces a full rebuild. The same array while
        // rendering only renumbers the pages. When not rendering, only a header or footer run is
        // redone. If the sheet model is null while rendering, layoutFlow is called and returns at
        // once.
        if (rendered && sheetModel != null && sheetModel.getRefs() != this.items) {
            // the sheet's pages changed: rebuild the page chain from scratch
            layoutView.removeChild(layoutView.getFirstChild(), true);
            // The old chain is dropped from its first child, and layoutItems then creates fresh
            // PageViews and sets a new first child.
            layoutItems(layoutView, dm);
        } else if (rendered) {
            layoutFlow(layoutView, dm);
        } else if (wholeSheet) {
            // header run or footer run, re-laid out in place
            final boolean isSplit = typeBits == 1152921504606846976L;
            TextRun run = isSplit ? dm.getStartRunAt(rangeStart) : dm.getEndRunAt(rangeStart);
            // Only a run that already has a node in nodeMap is redone; otherwise no layout is done
            // and no change event is fired.
            SheetLayoutNode layoutNode = (SheetLayoutNode) this.nodeMap.get(run, dm);
            if (layoutNode != null) {
                // The anchor is looked up from the point given by the two height arguments, which
                // createNode fills with availableWidth and initialHeight; the layout node's own
                // parent is used only when no anchor is found there.
                Anchor an = LayoutUtils.findAnchorAt(layoutView, headerHeight, footerHeight);
                if (an == null) {
                    an = (Anchor) layoutNode.getParent();
                }
                // The anchor's page data is loaded into currentRun and layoutParams first, so
                // getEdgeOffset and the layout call below see that page's margins and heights.
                this.currentRun = an.getPageData();
                fillBorderInfo(this.currentRun, null, 0L, this.layoutParams);
                // -1 means the stored height is left alone; any other value is written to the page
                // setup.
                float oldArea = -1.0F;
                final PageSetup tpg = ((PageView) an).getPageSheet().getPageSetup();
                if (isSplit) {
                    float tempMarginTop = an.getMarginTop();
                    // The even flag comes from the page's global index, so odd and even pages can
                    // get swapped margins in getEdgeOffset.
                    float oldMarginTop = this.getEdgeOffset(true, an.getGlobalIndex() % 2 == 0);
                    layoutForward(an, run, an.getMarginLeft(), an.getMarginRight());
                    float newMarginTop = this.layoutParams.headerHeight;
                    // Each difference is cut to int, so gaps under one unit count as zero.
                    // Example: old 30, new 42.5, anchor top 30 gives 12 > 0 and 0 <= 0, so oldArea
                    // is 42.5. With new 30.4 and anchor top 36, the first test is 0 and the second
                    // 6, so oldArea is 0.
                    if ((int) (newMarginTop - oldMarginTop) > 0) {
                        if ((int) (tempMarginTop - oldMarginTop) <= 0) {
                            oldArea = newMarginTop;
                        } else if ((int) (tempMarginTop - newMarginTop) != 0) {
                            oldArea = newMarginTop;
                        }
                    } else if ((int) (tempMarginTop - oldMarginTop) > 0) {
                        oldArea = 0;
                    }
                    if (oldArea != -1.0F) {
                        // The page setup receives oldArea divided by POINT_TO_PIXEL, while the
                        // region bounds below receive the undivided newMarginTop.
                        tpg.setHeaderHeight(oldArea / DlgUtility.POINT_TO_PIXEL);
                        ((PageView) an).model.setRegionBounds(false, false, an.getMarginLeft(), an.getMarginRight(), newMarginTop, an.getMarginBottom());
                    }
                } else {
                    // Same decision as the top case, using the bottom margin, the end-side edge
                    // offset and layoutBackward.
                    float tempMarginBottom = an.getMarginBottom();
                    float oldMarginBottom = this.getEdgeOffset(false, an.getGlobalIndex() % 2 == 0);
                    layoutBackward(an, run, an.getMarginLeft(), an.getMarginRight());
                    float newMarginBottom = this.layoutParams.footerHeight;
                    // Example: old 40, new 55 and anchor bottom 40 give 15 > 0 and 0 <= 0, so the
                    // footer height becomes 55.
                    if ((int) (newMarginBottom - oldMarginBottom) > 0) {
                        if ((int) (tempMarginBottom - oldMarginBottom) <= 0) {
                            oldArea = newMarginBottom;
                        } else if ((int) (tempMarginBottom - newMarginBottom) != 0) {
                            oldArea = newMarginBottom;
                        }
                    } else if ((int) (tempMarginBottom - oldMarginBottom) > 0) {
                        oldArea = 0;
                    }
                    if (oldArea != -1.0F) {
                        tpg.setFooterHeight(oldArea / DlgUtility.POINT_TO_PIXEL);
                        ((PageView) an).model.setRegionBounds(false, false, an.getMarginLeft(), an.getMarginRight(), an.getMarginTop(), newMarginBottom);
                    }
                }
                // Floats collected while laying out the run are arranged on this anchor before the
                // node's visibility and the change event are set.
                flushPending(an);
                layoutNode.setVisibleFlag(!TextEditUtil.isRunMarked(dm, run));
                layoutView.applySelectionRect(null);
                // Event code 2 is fired for this single anchor; the rebuild and renumber paths
                // fire code 1 with the last page they reached.
                layoutView.fireItemChanged(dm, an, 2, true);
            }
        }
    }

    /**
     * Creates a new doubly linked chain of PageViews under the view, one per page counted by each
     * ref. Page indexes run from 0 and itemIndex from 1 across all refs. In direct mode, only the
     * first non-null ref gets a single page.
     */
    public void layoutItems(PageLayoutView layoutView, DocumentModel dm) {
        this.itemIndex = 1;
        SheetModel layout = ((WpDocument) dm).getSheetModel();
        FormulaRefs[] refs = layout.getRefs();
        // In direct mode the root level is forced to 1 instead of the sheet model's value.
        int rootLevel = SheetFormulaUtil.directMode ? 1 : layout.getRootLevel();
        layoutView.setRootLevel(rootLevel);
        // items is captured here, so a later renderSelection with the same refs array takes the
        // renumbering path instead of rebuilding.
        initState(layoutView, dm, refs);
        PageView va = null, vc = null;
        int page = 0;
        synchronized (lock) {
            for (FormulaRefs ref : refs) {
                if (ref != null) {
                    if (SheetFormulaUtil.directMode) {
                        // only the single page given by the page setup is built
                        vc = new PageView();
                        int sortIndex = ref.getSheet().getPageSetup().getOffsetX();
                        this.currentRun = ref.getContext();
                        setRunLevel(this.currentRun, sortIndex - 1);
                        // offsetX acts as a 1-based page number: 1 gives kind 0, even numbers kind
                        // 1, larger odd numbers kind 2. For example, 4 gives kind 1 and page index
                        // 3.
                        if (sortIndex != 1) {
                            vc.setPageKind((byte) ((sortIndex % 2 == 0) ? 1 : 2));
                        } else {
                            vc.setPageKind((byte) 0);
                        }
                        // itemIndex is still 1 here, so with a sort index of 1 the arguments are 0
                        // and 1.
                        ref.setExtentAndLead(itemIndex - ref.getSheet().getPageSetup().getSortIndex(), ref.getSheet().getPageSetup().getSortIndex());
                        vc.setModel(ref);
                        vc.setParent(layoutView);
                        layoutView.setFirstChild(vc);
                        vc.setPageIndex(sortIndex - 1);
                        finishItem(vc, ref);
                        // The loop ends after the first non-null ref, so later refs get no page in
                        // direct mode.
                        break;
                    }
                    this.currentRun = ref.getContext();
                    // The run level is the global index of this ref's first page.
                    setRunLevel(this.currentRun, page);
                    int pages = ref.getCount();
                    // itemIndex and page both advance once per page, so the first argument is 1
                    // for every ref. For example, a second ref after a three-page first ref gets
                    // itemIndex 4 and page 3, giving (1, 3).
                    ref.setExtentAndLead(itemIndex - page, page);
                    PageView first = null;
                    for (int j = 0; j < pages; j++) {
                        vc = new PageView();
                        // A ref's first page gets kind 0. Later pages get kind 1 when page + 1 is
                        // even and kind 2 otherwise, so index 1 gives kind 1 and index 2 gives
                        // kind 2.
                        if (j == 0) {
                            first = vc;
                            vc.setPageKind((byte) 0);
                        } else {
                            vc.setPageKind((byte) ((page + 1) % 2 == 0 ? 1 : 2));
                        }
                        vc.setModel(ref);
                        vc.setParent(layoutView);
                        // The first page created becomes the view's first child; each later page
                        // is linked both ways to the page before it.
                        if (va == null) {
                            layoutView.setFirstChild(vc);
                        } else {
                            va.setNext(vc);
                            vc.setPrevious(va);
                        }
                        // A page is entered in the page table under its 0-based index only when an
                        // earlier page exists, so the very first page is not entered here.
                        if (va != null) {
                            layoutView.getPageTable().put(page, vc);
                        }
                        va = vc;
                        vc.setPageIndex(page++);
                        itemIndex++;
                    }
                    // finishItem reads itemIndex after this ref's pages are counted, for example 4
                    // after a first ref of three pages, and uses its parity to choose the header
                    // variant.
                    this.finishItem(first, ref);
                }
            }
        }
        ((PageLayoutView) view).fireItemChanged(dm, vc, 1, true);
    }

    /**
     * Walks the existing PageView chain from the view's first child and reassigns page kinds and
     * indexes ref by ref. New pages are created only in direct mode. It returns at once when the
     * document has no sheet model.
     */
    private void layoutFlow(PageLayoutView layoutView, DocumentModel dm) {
        this.itemIndex = 1;
        WpDocument wpd = (WpDocument) dm;
        SheetModel layout = wpd.getSheetModel();
        if (layout == null) {
            return;
        }
        FormulaRefs[] refs = layout.getRefs();
        this.initState(layoutView, dm, refs);
        // va starts at the current first child; this path assumes the chain is already built, for
        // example by layoutItems.
        PageView va = (PageView) layoutView.getFirstChild(), vc = null;
        int page = 0;
        synchronized (this.lock) {
            // The label lets the inner loop stop every remaining ref once the chain runs out of
            // pages.
            outer:
            for (FormulaRefs ref : refs) {
                if (ref != null) {
                    if (SheetFormulaUtil.directMode) {
                        vc = new PageView();
                        int sortIndex = ref.getSheet().getPageSetup().getOffsetX();
                        this.currentRun = ref.getContext();
                        setRunLevel(this.currentRun, sortIndex - 1);
                        if (sortIndex != 1) {
                            vc.setPageKind((byte) ((sortIndex % 2 == 0) ? 1 : 2));
                        } else {
                            vc.setPageKind((byte) 0);
                        }
                        ref.setExtentAndLead(itemIndex - ref.getSheet().getPageSetup().getSortIndex(), ref.getSheet().getPageSetup().getSortIndex());
                        vc.setModel(ref);
                        vc.setParent(layoutView);
                        layoutView.setFirstChild(vc);
                        vc.setPageIndex(sortIndex - 1);
                        finishItem(vc, ref);
                        break;
                    } else {
                        // reuse the existing page chain instead of creating new pages
                        this.currentRun = ref.getContext();
                        setRunLevel(this.currentRun, page);
                        int pages = ref.getCount();
                        ref.setExtentAndLead(itemIndex - page, page);
                        PageView first = null;
                        for (int j = 0; j < pages; j++) {
                            if (j == 0) {
                                first = va;
                                va.setPageKind((byte) 0);
                            } else {
                                // Inside this loop itemIndex equals page + 1, so this parity
                                // matches layoutItems' (page + 1) test; for example, index 1 has
                                // itemIndex 2 and gets kind 1.
                                va.setPageKind(itemIndex % 2 == 0 ? (byte) 1 : (byte) 2);
                            }
                            va.setPageIndex(page++);
                            vc = va;
                            va = (PageView) va.getNext();
                            // When the chain ends, the whole ref loop stops, finishItem is not
                            // reached for the current ref, and vc keeps the last page visited for
                            // the event.
                            if (va == null) {
                                break outer;
                            }
                            itemIndex++;
                        }
                        this.finishItem(first, ref);
                    }
                }
            }
        }
        ((PageLayoutView) this.view).fireItemChanged(dm, vc, 1, true);
    }

    /**
     * Rebinds the context, loads the ref's page data into layoutParams and lays out up to three
     * regions on vo. A header pass runs when hasHeader is set and a footer pass when hasFooter is
     * set. A last pass with top and even both false always runs. layoutParams is refilled after
     * each optional pass so the next one starts from fresh values.
     */
    private void finishItem(Anchor vo, FormulaRefs ref) {
        prepareContext(this.model, this.context3);
        if (ref != null) {
            this.currentRun = ref.getContext();
            fillBorderInfo(this.currentRun, null, 0L, this.layoutParams);
            // With top true, applyItemBorders uses the level-2 runs; the even flag from itemIndex
            // then only affects margins and the region key.
            if (this.layoutParams.hasHeader) {
                this.applyItemBorders(ref, vo, this.layoutParams.hasHeader, itemIndex % 2 == 0);
                fillBorderInfo(this.currentRun, null, 0L, this.layoutParams);
            }
            if (this.layoutParams.hasFooter) {
                // top false with even true selects the level-0 runs; the final call, with both
                // flags false, selects the level-1 runs.
                this.applyItemBorders(ref, vo, false, true);
                fillBorderInfo(this.currentRun, null, 0L, this.layoutParams);
            }
            this.applyItemBorders(ref, vo, false, false);
        }
    }

    /**
     * Returns the left margin for top and the right margin otherwise. On odd pages with direction
     * 2 and a non-zero reverse, the two are swapped first. A non-zero gutter is then added to the
     * side that getEdgeKind names.
     */
    private float getEdgeOffset(boolean top, boolean even) {
        float start = this.layoutParams.leftMargin;
        float end = this.layoutParams.rightMargin;
        float gap = this.layoutParams.gutter;
        if (this.layoutParams.direction == 2
                && !even
                && this.layoutParams.reverse != 0) {
            float temp = start;
            start = end;
            end = temp;
        }
        int kind;
        // Example: left 20, right 30, gutter 5 and kind 2 give 25 for top and 30 otherwise; kinds
        // other than 2 and 3 add nothing.
        if (gap != 0.0F) {
            kind = CellTextBuilder.getEdgeKind(this.layoutParams, even);
            if (kind == 2) {
                start += gap;
            } else if (kind == 3) {
                end += gap;
            }
        }
        return top ? start : end;
    }

    /**
     * Computes the insets for one region, sets the ref's size and picks a start and end run by
     * level. It lays out the start run top-down and the end run bottom-up with the same inset
     * pair. It stores bounds and nodes on the ref under the (top, even) key, then arranges floats
     * on the anchor.
     */
    private void applyItemBorders(FormulaRefs ref, Anchor an, boolean top, boolean even) {
        floats.clear();
        deferredFloats.clear();
        float marginTop = this.layoutParams.bottomMargin;
        float marginBottom = this.layoutParams.topMargin;
        float marginLeft = this.layoutParams.leftMargin;
        float marginRight = this.layoutParams.rightMargin;
        float gutter = this.layoutParams.gutter;
        float headerHeight = this.layoutParams.headerHeight;
        float footerHeight = this.layoutParams.footerHeight;
        // Direction 1 or 4 swaps the top and bottom pair on even pages and direction 3 on odd
        // pages. Direction 2 on odd pages swaps that pair when reverse is 0 and left with right
        // otherwise.
        if ((this.layoutParams.direction == 1 || this.layoutParams.direction == 4)
                && even) {
            float temp = marginTop;
            marginTop = marginBottom;
            marginBottom = temp;
        }
        if (this.layoutParams.direction == 3 && !even) {
            float temp = marginTop;
            marginTop = marginBottom;
            marginBottom = temp;
        }
        if (this.layoutParams.direction == 2 && !even) {
            if (this.layoutParams.reverse == 0) {
                float temp = marginTop;
                marginTop = marginBottom;
                marginBottom = temp;
            } else {
                float temp = marginLeft;
                marginLeft = marginRight;
                marginRight = temp;
            }
        }
        // A non-zero gutter goes to exactly one margin: top for kind 0, bottom for kind 1, left
        // for kind 2, right for any other kind.
        if (gutter != 0.0F) {
            int kind = CellTextBuilder.getEdgeKind(this.layoutParams, even);
            if (kind == 0) {
                marginTop += gutter;
            } else if (kind == 1) {
                marginBottom += gutter;
            } else if (kind == 2) {
                marginLeft += gutter;
            } else {
                marginRight += gutter;
            }
        }
        ref.setSize(this.layoutParams.width, this.layoutParams.height);
        TextRun startRun, endRun;
        if (top) {
            startRun = TextEditUtil.getRunBeforeLevel2(this.model, this.currentRun);
            endRun = TextEditUtil.getRunAfterLevel2(this.model, this.currentRun);
        } else if (even) {
            startRun = TextEditUtil.getRunBeforeLevel0(this.model, this.currentRun);
            endRun = TextEditUtil.getRunAfterLevel0(this.model, this.currentRun);
        } else {
            startRun = TextEditUtil.getRunBeforeLevel1(this.model, this.currentRun);
            endRun = TextEditUtil.getRunAfterLevel1(this.model, this.currentRun);
        }
        // Both nodes take marginTop as their x offset and width minus marginTop and marginBottom
        // as their width. The forward node sits at the header height; the backward node is placed
        // against the footer.
        SheetLayoutNode tl = (SheetLayoutNode) this.layoutForward(an, startRun, marginTop, marginBottom);
        SheetLayoutNode br = (SheetLayoutNode) this.layoutBackward(an, endRun, marginTop, marginBottom);
        ref.setRegionBounds(top, even, marginTop, marginBottom, marginLeft, marginRight);
        ref.setRegionNodes(top, even, tl, br);
        flushPending(an);
    }

    /**
     * Gets or creates the node for the run, then places the run's leaf paragraphs top-down from y
     * 0. It stops when the height runs out, a paragraph does not fit or the run ends. It then
     * trims unused children and sizes the node to the height used.
     */
    private LayoutNode layoutForward(Anchor an, TextRun run, float marginTop, float marginBottom) {
        SheetLayoutNode layout = (SheetLayoutNode) this.nodeMap.get(run, this.model);
        if (layout == null) {
            layout = (SheetLayoutNode) DrawObjectFactory.createFromType(run, (short) 8, null);
            nodeMap.put(run, layout, this.model);
            layout.mode = this.layoutParams.mode;
        }
        layout.setParent(an);
        float startWidth = marginTop;
        float startHeight = this.layoutParams.headerHeight;
        // Available height is the page height less the header and footer heights; for example, 800
        // - 50 - 40 leaves 710.
        float initialHeight = this.layoutParams.height - this.layoutParams.headerHeight - this.layoutParams.footerHeight;
        float initialWidth = this.layoutParams.width - marginTop - marginBottom;
        layout.clearChildren();
        layout.resetLayoutState();
        LayoutNode va = null, vc = layout.getFirstChild();
        long docOffset = run.getStartOffset(this.model);
        long docEnd = run.getEndOffset(this.model);
        float contentHeight = 0;
        // The node is positioned before layout, at x marginTop and y header height; children are
        // placed relative to it from y 0.
        layout.setPosition(startWidth, startHeight);
        layout.setDirectionValue((short) 2);
        float startX = 0;
        float startY = 0;
        boolean flag = true;
        // Bit 4 of option stays set only until the first non-floating paragraph has been placed.
        int option = BitUtil.setIntBit(0, 4, flag);
        PooledFrameBorder when = null;
        long end = run.getEndOffset(this.model);
        // layoutActive is raised for the whole loop and lowered again before returning.
        SheetFormulaUtil.layoutActive = true;
        while (initialHeight > 0 && docOffset < docEnd) {
            TextRun cr = this.model.getLeafElement(docOffset);
            // skip runs that are not laid out
            while (cr != null) {
                if (LayoutUtils.shouldSkip(this.model, styleManager, this.context3, this.layoutParams, cr)) {
                    docOffset = cr.getEndOffset(this.model);
                    if (docOffset < docEnd) {
                        cr = this.model.getLeafElement(docOffset);
                    } else {
                        cr = null;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (cr == null) {
                break;
            }
            // resolveNode reuses or creates the child for this offset, and it follows va when va
            // is set.
            vc = resolveNode(this.model, layout, va, vc, docOffset, cr);
            vc.setCollapsed(false);
            styleManager.fillCellInfo(cr, cellInfo);
            LayoutNode nya;
            // Floating cells get unbounded height and do not advance startY, contentHeight or the
            // shared-border chain.
            if (cellInfo.floating) {
                nya = CellTextBuilder.buildCellNode(this.model, this.context3, this.layoutParams, this.cellInfo, (LayoutElement) vc, this.floats, this.deferredFloats, startX, startY, initialWidth, Float.MAX_VALUE, end, true, option);
            } else {
                float border = 0;
                boolean pending = false;
                PooledFrameBorder edge = CellTextBuilder.buildCellBorder(va, (LayoutElement) vc, this.layoutParams, this.cellInfo, (short) 2);
                if (when != null && edge != null && when.locked) {
                    // collapse the shared border between two adjacent paragraphs
                    float marginY = when.fixedRight + when.getBottomSize();
                    // Example: fixedRight 4 and bottom size 1 pull startY up by 5. If this
                    // paragraph's alignment is 0 and fixedLeft is 3, it moves back down by 3, a
                    // net shift of 2, and the remaining height changes by the opposite amount.
                    startY -= marginY;
                    initialHeight += marginY;
                    contentHeight -= marginY;
                    pending = true;
                    if (edge.alignment == 0) {
                        startY += edge.fixedLeft;
                        initialHeight -= edge.fixedLeft;
                        contentHeight += edge.fixedLeft;
                        border = edge.fixedLeft;
                    }
                }
                nya = CellTextBuilder.buildCellNode(this.model, this.context3, this.layoutParams, this.cellInfo, (LayoutElement) vc, this.floats, this.deferredFloats, startX, startY, initialWidth, initialHeight, end, true, option);
                // The built node's extent at index 1 is added to startY and contentHeight and
                // taken from the remaining height.
                float h = vc.getExtent((byte) 1);
                contentHeight += h;
                startY += h;
                initialHeight -= h;
                // A non-null result stops the loop. If it is another node, vc is kept and its next
                // sibling becomes the cut point. If it is vc itself, vc's height is taken back out
                // of contentHeight and vc becomes the cut point.
                if (nya != null) {
                    if (nya != vc) {
                        vc = vc.getNext();
                        if (pending) {
                            when.setBottomEmpty(true);
                            when.fixedRight = border;
                        }
                        break;
                    }
                    contentHeight -= h;
                    break;
                }
                // The previous paragraph's border is marked bottom-empty and given this
                // paragraph's top spacing only after this one has been placed.
                if (pending) {
                    when.setBottomEmpty(true);
                    when.fixedRight = border;
                }
                when = edge;
                if (flag) {
                    flag = false;
                    option = BitUtil.setIntBit(option, 4, flag);
                }
            }
            // The next leaf is looked up from this node's range end, and va keeps the node just
            // placed for border building.
            docOffset = vc.getRangeEnd(this.model);
            va = vc;
            vc = vc.getNext();
        }
        // vc is the first child not kept in this pass; removing it with the flag set trims the
        // node back to the children just laid out.
        if (vc != null) {
            layout.removeChild(vc, true);
        }
        // The width is the inset-reduced page width, and the height is only what the placed
        // paragraphs used, not the available height.
        layout.setSize(initialWidth, contentHeight);
        layout.setVisibleFlag(!TextEditUtil.isRunMarked(this.model, run));
        SheetFormulaUtil.layoutActive = false;
        return layout;
    }

    /**
     * Lays the run out exactly as layoutForward does, using height and headerHeight as the two
     * insets. The y position is only set after layout, so the node's bottom sits on the footer
     * height.
     */
    private LayoutNode layoutBackward(Anchor an, TextRun run, float height, float headerHeight) {
        SheetLayoutNode layout = (SheetLayoutNode) this.nodeMap.get(run, this.model);
        if (layout == null) {
            layout = (SheetLayoutNode) DrawObjectFactory.createFromType(run, (short) 8, null);
            nodeMap.put(run, layout, this.model);
            layout.mode = this.layoutParams.mode;
        }
        layout.setParent(an);
        float startWidth = height;
        float initialHeight = this.layoutParams.height - this.layoutParams.headerHeight - this.layoutParams.footerHeight;
        // For example, width 600 with insets 40 and 40 leaves 520 for the paragraphs.
        float initialWidth = this.layoutParams.width - height - headerHeight;
        layout.clearChildren();
        layout.resetLayoutState();
        LayoutNode va = null, vc = layout.getFirstChild();
        long docOffset = run.getStartOffset(this.model);
        long docEnd = run.getEndOffset(this.model);
        layout.setDirectionValue((short) 2);
        float contentHeight = 0;
        float startX = 0;
        float startY = 0;
        boolean flag = true;
        int option = BitUtil.setIntBit(0, 4, flag);
        PooledFrameBorder when = null;
        long end = run.getEndOffset(this.model);
        SheetFormulaUtil.layoutActive = true;
        while (initialHeight > 0 && docOffset < docEnd) {
            TextRun cr = this.model.getLeafElement(docOffset);
            // skip runs that are not laid out
            while (cr != null) {
                if (LayoutUtils.shouldSkip(this.model, styleManager, this.context3, this.layoutParams, cr)) {
                    docOffset = cr.getEndOffset(this.model);
                    if (docOffset < docEnd) {
                        cr = this.model.getLeafElement(docOffset);
                    } else {
                        cr = null;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (cr == null) {
                break;
            }
            vc = resolveNode(this.model, layout, va, vc, docOffset, cr);
            vc.setCollapsed(false);
            styleManager.fillCellInfo(cr, cellInfo);
            LayoutNode nya;
            if (cellInfo.floating) {
                nya = CellTextBuilder.buildCellNode(this.model, this.context3, this.layoutParams, this.cellInfo, (LayoutElement) vc, this.floats, this.deferredFloats, startX, startY, initialWidth, Float.MAX_VALUE, end, true, option);
            } else {
                float border = 0;
                boolean pending = false;
                PooledFrameBorder edge = CellTextBuilder.buildCellBorder(va, (LayoutElement) vc, this.layoutParams, this.cellInfo, (short) 2);
                if (when != null && edge != null && when.locked) {
                    // collapse the shared border between two adjacent paragraphs
                    float marginY = when.fixedRight + when.getBottomSize();
                    startY -= marginY;
                    initialHeight += marginY;
                    contentHeight -= marginY;
                    pending = true;
                    if (edge.alignment == 0) {
                        startY += edge.fixedLeft;
                        initialHeight -= edge.fixedLeft;
                        contentHeight += edge.fixedLeft;
                        border = edge.fixedLeft;
                    }
                }
                nya = CellTextBuilder.buildCellNode(this.model, this.context3, this.layoutParams, this.cellInfo, (LayoutElement) vc, this.floats, this.deferredFloats, startX, startY, initialWidth, initialHeight, end, true, option);
                float h = vc.getExtent((byte) 1);
                contentHeight += h;
                startY += h;
                initialHeight -= h;
                if (nya != null) {
                    if (nya != vc) {
                        vc = vc.getNext();
                        if (pending) {
                            when.setBottomEmpty(true);
                            when.fixedRight = border;
                        }
                        break;
                    }
                    contentHeight -= h;
                    break;
                }
                if (pending) {
                    when.setBottomEmpty(true);
                    when.fixedRight = border;
                }
                when = edge;
                if (flag) {
                    flag = false;
                    option = BitUtil.setIntBit(option, 4, flag);
                }
            }
            docOffset = vc.getRangeEnd(this.model);
            va = vc;
            vc = vc.getNext();
        }
        if (vc != null) {
            layout.removeChild(vc, true);
        }
        // the footer is anchored to the bottom of the page
        headerHeight = contentHeight + this.layoutParams.footerHeight;
        // headerHeight now holds contentHeight plus footerHeight. For example, page height 800,
        // content 60 and footer 40 put the node at y 700.
        layout.setPosition(startWidth, this.layoutParams.height - headerHeight);
        layout.setSize(initialWidth, contentHeight);
        layout.setVisibleFlag(!TextEditUtil.isRunMarked(this.model, run));
        SheetFormulaUtil.layoutActive = false;
        return layout;
    }

    private void flushPending(Anchor an) {
        // Deferred floats are merged in last so that they are arranged after the immediate ones.
        if (deferredFloats.size() > 0) {
            floats.addAll(deferredFloats);
        }
        // Nothing is arranged when both lists are empty; otherwise the anchor is cast to PageView
        // to attach the arranged floats.
        if (floats.size() > 0) {
            FlowUtil.arrangeFlow(this.model, an, null, 0L, 0L, this.floats, false);
            ((PageView) an).attachSolids(false, floats);
        }
    }

    /**
     * Binds the traverser, style manager, cursor, model, items and view. layoutItems and
     * layoutFlow call it before their loops because finishItem and the change event read these
     * fields.
     */
    private void initState(PageLayoutView layoutView, DocumentModel dm, FormulaRefs[] refs) {
        attachTraverser(layoutView.getTraverser());
        styleManager = (AttrStyleManager) dm.getStyleManager();
        this.cursor = dm.getCursorAtOffset(0L);
        this.model = dm;
        this.items = refs;
        this.view = layoutView;
    }
}
