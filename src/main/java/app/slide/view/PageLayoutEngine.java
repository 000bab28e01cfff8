/*
 * Lays out print-preview pages as PageRenderer children of a host node, and answers the width,
 * indent and flag queries of the base layout class. createNode sends type-21 nodes in thumbnail
 * mode to layoutElements, which picks a branch from the slide model's settings mode, the printer's
 * page indexes and DrawManager.printMode. It then places one blank page, one slide per page, a
 * group of slides per page, or flows the text of selected items through placeChain. In that last
 * case computeMargins must run first, because placeChain reads contentWidth and contentHeight. The
 * newPage and itemIndex fields carry page-break requests from placeChain back to the loop in
 * layoutElements.
 */
package app.slide.view;

import game.commonkit.DlgUtility;
import game.commonkit.ReflectUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.file.print.PrintController;

import app.style2.AttrStyleManager;
import app.text.layout3.LayoutBase;
import app.text.layout3.LayoutHost;
import app.text.layout3.LayoutParagraph;
import app.text.layout3.RevisionHandler;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.FlowPainter;
import app.text.run.FlagUtil;
import app.doc.util.TextEditor;
import app.attrs.FormatOptions;
import app.constants2.GlyphSpacing;
import app.barcode.ShapeEditor;
import app.shape.DrawManager;
import app.shape.draw.ShapeUtil;
import app.sheet.edit5.AttrApplier;
import app.view.layout.ContentEditor;
import app.view.layout.DrawObject;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.api.model.layout.LayoutContext;
import app.geom.render.LayoutNode;

import java.util.ArrayList;

public class PageLayoutEngine extends LayoutBase implements RevisionHandler {
    /**
     * Ratio of the usable paper axis to the 720 or 540 base size; computeMargins sets it, and both
     * branches there end with it equal to fitScale.
     */
    private float widthScale;
    /**
     * The smaller of the two axis ratios after computeMargins runs, which is the scale that fits
     * the 4:3 content box on the paper.
     */
    private float fitScale;
    /**
     * Margin set by computeMargins: 20 on the limiting axis or half the leftover on the other
     * axis; scaled by pointScale and padded when page margins are set.
     */
    private float horizontalMargin;
    private float verticalMargin;
    /**
     * Content box size in paper units before scaling. placeChain multiplies it by 4/3 and
     * subtracts the margin padding to get the area available for text.
     */
    private float contentWidth;
    private float contentHeight;

    /**
     * Number of slides grouped onto one page when printMode is 1; updateColumnCount resets it from
     * DrawManager.layoutMode before each such layout.
     */
    private int columnCount = 2;
    /**
     * Width recorded through setLastWidth; contains compares the editor's current width against
     * it.
     */
    private float lastWidth = 0;
    private float pointScale = DlgUtility.POINT_TO_PIXEL;

    /**
     * Set to true when the current page is full and the flow loop must open a fresh PageRenderer;
     * it is assigned before every read in layoutElements.
     */
    private Boolean newPage;
    /**
     * Index into the selection ranges that layoutElements walks; placeChain may step it back by
     * one so the same item is retried on a new page.
     */
    private int itemIndex;

    /**
     * Takes the host, its context and its style manager in that order, because the cast on the
     * last line reads from the context just stored.
     */
    public PageLayoutEngine(LayoutHost view) {
        host = view;
        cellRef = view.getContext();
        formatState = (AttrStyleManager) cellRef.getStyles();
    }

    @Override
    public float scale(float currentWidth) {
        // Delegates to computeLayoutWidth and subtracts the inherited widthOffset, so the result
        // is at least 600 minus that offset.
        return computeLayoutWidth() - widthOffset;
    }

    /**
     * Keeps the layout at least 600 units wide before zoom. With zoom 0.5, minWidth is 300: a page
     * width of 800 gives 800 / 0.5 = 1600, while a page width of 200 is raised to 300 and gives
     * 600.
     */
    public float computeLayoutWidth() {
        float scale = getZoomFactor();
        float minWidth = 600f * scale;
        // Assumes the host is a ThumbnailPageView; any other host type fails this cast.
        float viewWidth = ((ThumbnailPageView) host).getPageWidth();
        float targetWidth = viewWidth < minWidth ? minWidth : viewWidth;
        if (targetWidth <= minWidth) {
            targetWidth = minWidth;
        }
        return targetWidth / scale;
    }

    /**
     * A zoom of 0 from the editor is replaced by 0.52 so that callers never divide by zero; when
     * no editor is attached the factor is 1.
     */
    private float getZoomFactor() {
        TextEditor editor = (TextEditor) host.getEditor();
        if (editor != null) {
            float zoom = editor.getZoom();
            return zoom == 0 ? 0.52f : zoom;
        }
        return 1f;
    }

    @Override
    public boolean contains(TextEditor editor) {
        boolean isSameWidth = false;
        if (editor.getWidth() <= 0) {
            isSameWidth = true;
        }
        if (Math.abs(editor.getWidth() - lastWidth) > 1) {
            isSameWidth = true;
        }
        return isSameWidth;
    }

    @Override
    public float getOffset(LayoutNode node, int index) {
        float scale = getZoomFactor();
        return GlyphSpacing.baseIndent / scale + GlyphSpacing.bulletIndent + index * GlyphSpacing.levelIndent;
    }

    @Override
    public int indexOf(TextEditor editor) {
        flags = FlagUtil.set(flags, 7, !editor.getSlideModel().getOptions().isEnabled());
        flags = FlagUtil.set(flags, 2, true);
        flags = FlagUtil.set(flags, 8, true);
        return flags;
    }

    @Override
    public LayoutNode createNode(float marginLeft, float leftX, float topY, float rightX, long position, long startOffset, LayoutNode host) {
        cellRef = host.getContext();
        if (host.getNodeType() == 21) {
            if (((ThumbnailPageView) host).isThumbnailMode()) {
                layoutElements(marginLeft, leftX, host);
            } else {
                super.createNode(marginLeft, leftX, topY, rightX, position, startOffset, host);
            }
        } else {
            super.createNode(marginLeft, leftX, topY, rightX, position, startOffset, host);
        }
        return null;
    }

    /**
     * Rebinds the engine to the given node, so the host, context and style fields refer to it
     * until the next call. It then adds the page renderers and asks the thumbnail view to update.
     */
    private void layoutElements(float offsetX, float offsetY, LayoutNode node) {
        if (node == null) {
            return;
        }

        this.host = (LayoutHost) node;
        cellRef = node.getContext();
        formatState = (AttrStyleManager) cellRef.getStyles();
        // Binds the style manager to the attribute state before any run is resolved, because
        // placeChain calls resolveRun on the same formatState.
        formatState.bindDocument(attrState.attrs, (CellRef) cellRef, attrState);
        flags = FlagUtil.set(flags, 6, true);

        long offset = 0;
        // Resets the caret to the document start so that layout does not begin from a stale
        // position.
        cellRef.setCaretOffset(offset);
        // value holds the tail node of the last placed chain, so the next item flows below it;
        // start holds the last placed page and is used to stack the next page under it.
        LayoutNode value = null;
        LayoutNode start = null;
        float paperWidth = DrawManager.getPaperWidth();
        float paperHeight = DrawManager.getPaperHeight();
        boolean isVertical = DrawManager.shapes.isVertical();
        // Fixed paddings in page units: topMarginA is the top gap and is doubled between stacked
        // pages, B and C are the bottom and right margins of slide pages, and D and E are the left
        // and top margins.
        float topMarginA = 18;
        float topMarginB = 30;
        float topMarginC = 30;
        float topMarginD = 10;
        float topMarginE = 30;
        int pageIndex = 1;
        TextEditor textEditor = (TextEditor) this.host.getEditor();
        float zoom = textEditor.getZoom();
        // The print controller is a shared static that is created once; every later layout reuses
        // it and its page indexes and selection.
        if (DrawManager.printer == null) {
            DrawManager.printer = new PrintController(textEditor.getSlideModel(), 2);
        }
        int[] pageIndices = DrawManager.printer.getPageIndexes();
        // Single layout applies only when the settings mode is 2 and the printer reports no page
        // indexes. Any other combination goes to the per-slide branches below.
        boolean isSingleLayout = textEditor.getSlideModel().getSettings().mode == 2 && pageIndices == null;
        if (isSingleLayout) {
            // Outside print mode 3 a single empty page with the small fixed margins is placed, and
            // the method returns without flowing any content.
            if (DrawManager.printMode != 3) {
                PageRenderer pageRenderer = new PageRenderer(cellRef, node, null);
                pageRenderer.setWidth(paperWidth);
                pageRenderer.setHeight(paperHeight);
                pageRenderer.setMarginLeft(topMarginD);
                pageRenderer.setMarginTop(topMarginE);

                // Horizontal centering: with a node width of 1000 and a getWidth5 of 800, the gap
                // is 200 and x is 100 plus offsetX. A page wider than the node is pinned to x = 0.
                float gap = node.getWidth() - pageRenderer.getWidth5();
                float x = gap <= 0 ? 0 : gap / 2 + offsetX;
                float y = 0;
                // When the visible parent is at least one zoomed page tall, the page is centered
                // vertically in unzoomed units. For example, a height of 1000 at zoom 0.5 is 2000
                // units, and a paper height of 1100 gives y = 450. Otherwise the first page sits
                // topMarginA down.
                if (textEditor.getParent().getHeight() > 0) {
                    if (textEditor.getParent().getHeight() >= paperHeight * zoom) {
                        if (start != null) {
                            y = start.getY() + textEditor.getParent().getHeight() / zoom;
                        } else {
                            y = ((textEditor.getParent().getHeight() / zoom) - paperHeight) / 2;
                        }
                    } else {
                        if (start != null) {
                            y = start.getY() + start.getHeight() + topMarginA * 2 + offsetY;
                        } else {
                            y = topMarginA;
                        }
                    }
                } else {
                    if (start != null) {
                        y = start.getY() + start.getHeight() + topMarginA * 2 + offsetY;
                    } else {
                        y = topMarginA;
                    }
                }

                pageRenderer.setX(x);
                pageRenderer.setY(y);
                node.appendChild(pageRenderer);
                start = pageRenderer;

                ((ThumbnailPageView) this.host).updateView();
                return;
            }

            // In print mode 3 the single page gets margins derived from the margin fields, scaled
            // by pointScale, plus 30 on the left and right sides and 60 on the top and bottom.
            PageRenderer pageRenderer = new PageRenderer(cellRef, node, null);
            pageRenderer.setPageIndex(pageIndex);
            pageRenderer.setWidth(paperWidth);
            pageRenderer.setHeight(paperHeight);
            pageRenderer.setMarginLeft(horizontalMargin * pointScale + 30.0f);
            pageRenderer.setMarginBottom(verticalMargin * pointScale + 60.0f);
            pageRenderer.setMarginRight(verticalMargin * pointScale + 30.0f);
            pageRenderer.setMarginTop(horizontalMargin * pointScale + 60.0f);

            float gap = node.getWidth() - pageRenderer.getWidth5();
            float x = gap <= 0 ? 0 : gap / 2;
            float y = 0;
            if (textEditor.getParent() != null && textEditor.getParent().getHeight() > 0) {
                if (textEditor.getParent().getHeight() >= paperHeight * zoom) {
                    if (start != null) {
                        y = start.getY() + textEditor.getParent().getHeight() / zoom;
                    } else {
                        y = ((textEditor.getParent().getHeight() / zoom) - paperHeight) / 2;
                    }
                } else {
                    if (start != null) {
                        y = start.getY() + start.getHeight() + topMarginA * 2 + offsetY;
                    } else {
                        y = topMarginA;
                    }
                }
            } else {
                if (start != null) {
                    y = start.getY() + start.getHeight() + topMarginA * 2 + offsetY;
                } else {
                    y = topMarginA;
                }
            }

            pageRenderer.setX(x);
            pageRenderer.setY(y);
            node.appendChild(pageRenderer);
            start = pageRenderer;

            ((ThumbnailPageView) this.host).updateView();
            return;
        }

        // The selected slide numbers are read by index in the branches below, so the selection
        // must be at least as long as the loop counts those branches use.
        int[] pageSelection = DrawManager.printer.getPageSelection();
        ContentEditor contentEditor = (ContentEditor) ReflectUtil.newInstance2("g.z.g.b.g");
        // Print mode 0 places one slide per page, giving each page a single ContentEditor aimed at
        // the selected slide; each new page is stacked below the previous one.
        if (DrawManager.printMode == 0 && textEditor.getSlideModel().getSettings().mode == 2) {
            for (int i1 = 0; i1 < pageIndices.length; i1++) {
                ContentEditor editor = (ContentEditor) ReflectUtil.newInstance2("g.z.g.b.g");
                ContentEditor[] contentEditors = new ContentEditor[1];
                editor.setContentTarget(DrawManager.shapes.getSlide(pageSelection[i1]));
                contentEditors[0] = editor;
                PageRenderer pageRenderer = new PageRenderer(cellRef, node, contentEditors);
                pageRenderer.setPageIndex(pageIndex);
                pageRenderer.setWidth(paperWidth);
                pageRenderer.setHeight(paperHeight);
                pageRenderer.setMarginLeft(topMarginD);
                pageRenderer.setMarginTop(topMarginE);

                float gap = node.getWidth() - pageRenderer.getWidth5();
                float x = gap <= 0 ? 0 : gap / 2 + offsetX;
                float y = 0;
                if (textEditor.getParent().getHeight() > 0) {
                    if (textEditor.getParent().getHeight() >= paperHeight * zoom) {
                        if (start != null) {
                            y = start.getY() + textEditor.getParent().getHeight() / zoom;
                        } else {
                            y = ((textEditor.getParent().getHeight() / zoom) - paperHeight) / 2;
                        }
                    } else {
                        if (start != null) {
                            y = start.getY() + start.getHeight() + topMarginA * 2 + offsetY;
                        } else {
                            y = topMarginA;
                        }
                    }
                } else {
                    if (start != null) {
                        y = start.getY() + start.getHeight() + topMarginA * 2 + offsetY;
                    } else {
                        y = topMarginA;
                    }
                }

                pageRenderer.setX(x);
                pageRenderer.setY(y);
                node.appendChild(pageRenderer);
                start = pageRenderer;
                pageIndex++;
            }
        } else if (DrawManager.printMode == 1 && textEditor.getSlideModel().getSettings().mode == 2) {
            this.updateColumnCount();
            for (int i = 1; i <= pageIndices.length; i++) {
                int columns;
                int start1 = (i - 1) * columnCount + 1;
                if (pageSelection.length - start1 + 1 > columnCount) {
                    columns = columnCount;
                } else {
                    columns = pageSelection.length - start1 + 1;
                }

                ContentEditor[] contentEditors = new ContentEditor[columns];
                for (int k = 0; k < columns; k++) {
                    ContentEditor editor = (ContentEditor) ReflectUtil.newInstance2("g.z.g.b.g");
                    editor.setContentTarget(DrawManager.shapes.getSlide(pageSelection[k + start1 - 1]));
                    contentEditors[k] = editor;
                }

                PageRenderer pageRenderer = new PageRenderer(cellRef, node, contentEditors);
                pageRenderer.setPageIndex(pageIndex);
                pageRenderer.setWidth(paperWidth);
                pageRenderer.setHeight(paperHeight);
                pageRenderer.setMarginBottom(topMarginB);
                pageRenderer.setMarginLeft(topMarginD);
                pageRenderer.setMarginRight(topMarginC);
                pageRenderer.setMarginTop(topMarginE);

                float gap = node.getWidth() - pageRenderer.getWidth5();
                float x = gap <= 0 ? 0 : gap / 2 + offsetX;
                float y = 0;
                if (textEditor.getParent().getHeight() > 0) {
                    if (textEditor.getParent().getHeight() >= paperHeight * zoom) {
                        if (start != null) {
                            y = start.getY() + textEditor.getParent().getHeight() / zoom;
                        } else {
                            y = ((textEditor.getParent().getHeight() / zoom) - paperHeight) / 2;
                        }
                    } else {
                        if (start != null) {
                            y = start.getY() + start.getHeight() + topMarginA * 2 + offsetY;
                        } else {
                            y = topMarginA;
                        }
                    }
                } else {
                    if (start != null) {
                        y = start.getY() + start.getHeight() + topMarginA * 2 + offsetY;
                    } else {
                        y = topMarginA;
                    }
                }

                pageRenderer.setX(x);
                pageRenderer.setY(y);
                node.appendChild(pageRenderer);
                start = pageRenderer;
                pageIndex++;
            }
        } else if (DrawManager.printMode == 2 && textEditor.getSlideModel().getSettings().mode == 2) {
            for (int i2 = 0; i2 < pageIndices.length; i2++) {
                ContentEditor editor = (ContentEditor) ReflectUtil.newInstance2("g.z.g.b.g");
                ContentEditor[] contentEditors = new ContentEditor[1];
                DrawManager.shapes.refresh();
                DrawObject drawObject = DrawManager.shapes.loadSlide(pageSelection[i2]);
                // Marks the slide's solid object 12 for text-size recalculation and content-size
                // reset before the editor targets it, so the page measures the slide's current
                // contents.
                ISolidObject solidObject = drawObject.getSolidObject(12);
                if (solidObject != null) {
                    solidObject.setWantRecalTextSize();
                    solidObject.setWantResetContentSize();
                }
                editor.setContentTarget(drawObject);
                contentEditors[0] = editor;
                PageRenderer pageRenderer = new PageRenderer(cellRef, node, contentEditors);
                pageRenderer.setPageIndex(pageIndex);
                pageRenderer.setWidth(paperWidth);
                pageRenderer.setHeight(paperHeight);
                pageRenderer.setMarginBottom(topMarginB);
                pageRenderer.setMarginLeft(topMarginD);
                pageRenderer.setMarginRight(topMarginC);
                pageRenderer.setMarginTop(topMarginE);

                float gap = node.getWidth() - pageRenderer.getWidth5();
                float x = gap <= 0 ? 0 : gap / 2 + offsetX;
                float y = 0;
                if (textEditor.getParent().getHeight() > 0) {
                    if (textEditor.getParent().getHeight() >= paperHeight * zoom) {
                        if (start != null) {
                            y = start.getY() + textEditor.getParent().getHeight() / zoom;
                        } else {
                            y = ((textEditor.getParent().getHeight() / zoom) - paperHeight) / 2;
                        }
                    } else {
                        if (start != null) {
                            y = start.getY() + start.getHeight() + topMarginA * 2 + offsetY;
                        } else {
                            y = topMarginA;
                        }
                    }
                } else {
                    if (start != null) {
                        y = start.getY() + start.getHeight() + topMarginA * 2 + offsetY;
                    } else {
                        y = topMarginA;
                    }
                }

                pageRenderer.setX(x);
                pageRenderer.setY(y);
                node.appendChild(pageRenderer);
                start = pageRenderer;
                pageIndex++;
            }
        } else {
            // Flows the selected slides into pages; placeChain requests a new page when the content overflows.
            float w = DrawManager.getPaperWidth() * 1.0f / pointScale;
            float h = DrawManager.getPaperHeight() * 1.0f / pointScale;
            this.computeMargins(isVertical ? h : w, isVertical ? w : h, isVertical);
            long[][] selectionRanges = null;
            // Each selected index becomes a start and end offset range in the document. Without a
            // selection, selectionRanges stays null, the loop never runs, and no pages are added.
            if (pageSelection != null && pageSelection.length > 0) {
                selectionRanges = new long[pageSelection.length][2];
                for (int i2 = 0; i2 < pageSelection.length; i2++) {
                    int index2 = pageSelection[i2];
                    long[] range = AttrApplier.getRange(cellRef, index2, index2);
                    selectionRanges[i2] = range;
                }
            }
            // Starting with newPage set makes the first iteration create a page; n is the index of
            // the current page and stays -1 until then.
            this.newPage = true;
            int n = -1;
            ArrayList<PageRenderer> pageRenderers = new ArrayList<>();
            PageRenderer pageRenderer = null;
            this.itemIndex = 0;
            while (selectionRanges != null && this.itemIndex < selectionRanges.length) {
                LayoutNode t;
                if (this.newPage) {
                    pageRenderer = new PageRenderer(cellRef, node, null);
                    pageRenderer.setPageIndex(pageIndex);
                    pageRenderer.setWidth(paperWidth);
                    pageRenderer.setHeight(paperHeight);
                    pageRenderer.setMarginLeft(horizontalMargin * pointScale + 30.0f);
                    pageRenderer.setMarginBottom(verticalMargin * pointScale + 60.0f);
                    pageRenderer.setMarginRight(verticalMargin * pointScale + 30.0f);
                    pageRenderer.setMarginTop(horizontalMargin * pointScale + 60.0f);

                    float gap = node.getWidth() - pageRenderer.getWidth5();
                    float x = gap <= 0 ? 0 : gap / 2;
                    float y = 0;
                    if (textEditor.getParent() != null && textEditor.getParent().getHeight() > 0) {
                        if (textEditor.getParent().getHeight() >= paperHeight * zoom) {
                            if (start != null) {
                                y = start.getY() + textEditor.getParent().getHeight() / zoom;
                            } else {
                                y = ((textEditor.getParent().getHeight() / zoom) - paperHeight) / 2;
                            }
                        } else {
                            if (start != null) {
                                y = start.getY() + start.getHeight() + topMarginA * 2 + offsetY;
                            } else {
                                y = topMarginA;
                            }
                        }
                    } else {
                        if (start != null) {
                            y = start.getY() + start.getHeight() + topMarginA * 2 + offsetY;
                        } else {
                            y = topMarginA;
                        }
                    }

                    pageRenderer.setX(x);
                    pageRenderer.setY(y);
                    this.newPage = false;
                    // Clearing value makes the first chain on a fresh page start at y = 0 instead
                    // of below the previous page's last node.
                    value = null;
                    t = null;
                    pageRenderers.add(pageRenderer);
                    n++;
                }

                long start1 = selectionRanges[this.itemIndex][0];
                long end1 = selectionRanges[this.itemIndex][1];
                // Only the very first item makes its first record the page's first child; later
                // items are appended to the page as siblings.
                boolean forceNewChain = this.itemIndex == 0;
                // Flows the item into the current page below the previous tail. If the page fills,
                // placeChain sets newPage and steps itemIndex back, so the increment below retries
                // the same item on a new page.
                t = this.placeChain(pageRenderers.get(n), value, start1, end1, forceNewChain);
                start = pageRenderer;
                value = t;
                ++this.itemIndex;
            }

            // Pages are attached to the node only after all items have been flowed, so placeChain
            // works on renderers that are not yet in the tree.
            for (PageRenderer r : pageRenderers) {
                node.appendChild(r);
                pageIndex++;
            }
        }

        ((ThumbnailPageView) this.host).updateView();
    }

    /**
     * Lays out records from startOffset to endOffset on one page and returns the last placed node,
     * which becomes the anchor for the next call. It returns the unplaced node when no room is
     * left.
     */
    private LayoutNode placeChain(PageRenderer pageRenderer, LayoutNode anchor, long startOffset, long endOffset, boolean atStart) {
        // The usable area is the content box times 4/3, less the 60 and 120 that the page margins
        // add on each axis. For example, a contentWidth of 540 gives 660, and at zoom 0.5 the flow
        // width becomes 1320.
        float usableWidth = this.contentWidth * 4.0f / 3.0f - 60.0f;
        float usableHeight = this.contentHeight * 4.0f / 3.0f - 120.0f;
        float zoom = this.findPageObject(cellRef).getZoom();
        float scaledWidth = usableWidth / zoom;
        float scaledHeight = usableHeight / zoom;
        float columnWidth = scaledWidth;
        float columnHeight = scaledHeight;
        long nextOffset = startOffset;
        LayoutNode previousNode = anchor;
        LayoutNode newChain = null;
        Object adjustedOffset = null;
        // Builds the first paragraph record from the run at startOffset and parents it to the page
        // before layout, so that FlowPainter sees its container.
        TextRun textRun = cellRef.getRunAt(startOffset);
        LayoutNode node = DrawObjectFactory.createRecord(formatState, textRun, cellRef, false, false);
        node.setPrevious(null);
        node.setParent(pageRenderer);
        if (atStart) {
            pageRenderer.setFirstChild(node);
        }
        while (node != null) {
            if ((newChain != null)) break;
            TextRun run = node.getModel();
            int nodeHeight = formatState.getKind(run);
            // A collapsed previous node adds no height, so the next record starts at that node's y
            // instead of below it.
            float initialY = previousNode == null ? 0.0f : previousNode.getY() + (((LayoutContext) this.host).isCollapsed(previousNode) ? 0.0f : previousNode.getHeight());
            if (previousNode != null) {
                // Height left under the previous node. When it is negative, the current record is
                // returned unplaced and nothing further is laid out on this page.
                columnHeight = scaledHeight - previousNode.getY() - (((LayoutContext) this.host).isCollapsed(previousNode) ? 0.0f : previousNode.getHeight());
                if (columnHeight < 0.0f) {
                    return node;
                }
            }
            // Left indent for this record's level, using the same formula as getOffset. The text
            // width is the flow width minus that indent.
            float glyphBottom = GlyphSpacing.baseIndent / zoom + GlyphSpacing.bulletIndent + nodeHeight * GlyphSpacing.levelIndent;
            float glyphWidth = scaledWidth - glyphBottom;
            node.setDirectionValue((short) 2);
            formatState.resolveRun(attrState.attrs, run, lineState);
            // Wrap modes 1 and 15 switch the line state to text mode 1; every other mode uses 0.
            boolean exceedsWrapMode = cellRef.getView().getSheet().getOptions().getFormat().getWrapMode() == 1 || cellRef.getView().getSheet().getOptions().getFormat().getWrapMode() == 15;
            if (exceedsWrapMode) {
                lineState.textMode = 1;
            } else {
                lineState.textMode = 0;
            }
            // FlowPainter lays the record out within the remaining height and returns a non-null
            // node when content spills over, which ends this loop.
            newChain = FlowPainter.layoutFlow(cellRef, attrState, sourceInfo, lineState, (LayoutParagraph) node, null, null, glyphBottom, initialY, glyphWidth, columnHeight, endOffset, true, flags);
            // If layoutFlow returns the record itself, nothing of it fit, so a new page is
            // requested and itemIndex is stepped back for a retry.
            if (newChain == node) {
                this.newPage = true;
                --this.itemIndex;
                return newChain;
            }
            // Collapsed records are not attached. The record placed as first child at the start is
            // not appended a second time.
            if (!((LayoutContext) this.host).isCollapsed(node) && !atStart) {
                pageRenderer.appendChild(node);
            }
            atStart = false;
            node.setDisabled(false);
            if (previousNode != null && !((LayoutContext) this.host).isCollapsed(node)) {
                previousNode.setNext(node);
            }
            previousNode = node;
            // Advances to the end of the record just placed. Layout stops once that end reaches
            // endOffset or a chain has overflowed.
            nextOffset = node.getRangeEnd(cellRef);
            if (newChain != null || nextOffset >= endOffset) return previousNode;
            textRun = cellRef.getRunAt(nextOffset);
            node = DrawObjectFactory.createRecord(formatState, textRun, cellRef, false, false);
            // A missing record at the next offset ends the chain, and the last placed node is
            // returned.
            if (node == null) return previousNode;
            node.setParent(pageRenderer);
        }
        return node;
    }

    /**
     * Ranges are checked in order, assuming they ascend. With ranges 10 to 20 and 30 to 40, the
     * offset 15 stays 15, 25 becomes 30, 5 becomes 10, and 45 is returned unchanged.
     */
    private long clampToRanges(long offset, long[][] selectionRanges) {
        if (selectionRanges != null) {
            for (int i = 0; i < selectionRanges.length; i++) {
                long start = selectionRanges[i][0];
                long end = selectionRanges[i][1];
                if (offset >= start && offset < end) {
                    return offset;
                } else if (offset < start) {
                    return start;
                }
            }
            return offset;
        }
        return offset;
    }

    /**
     * Fits a 4:3 box, based on 720 by 540, inside the paper less 20 on each side, and centers it
     * along the axis with room to spare. For example, in the non-vertical branch with 612 and 792:
     * 572/540 is not below 752/720, so contentHeight is 752, contentWidth is 564, horizontalMargin
     * is (612 - 564) / 2 = 24, and verticalMargin is 20.
     */
    private void computeMargins(float height, float width, boolean isVertical) {
        // The vertical branch applies only when the first argument is no larger than the second;
        // every other case uses the swapped 540 and 720 ratios below.
        if (isVertical && height <= width) {
            widthScale = (width - 40) / 720.0f;
            fitScale = (height - 40) / 540.0f;
            if (widthScale < fitScale) {
                contentWidth = width - 40;
                contentHeight = contentWidth * 3.0f / 4.0f;
                fitScale = widthScale;
                horizontalMargin = 20;
                verticalMargin = (height - contentHeight) / 2;
            } else {
                contentHeight = height - 40;
                contentWidth = contentHeight * 4.0f / 3.0f;
                widthScale = fitScale;
                horizontalMargin = (width - contentWidth) / 2;
                verticalMargin = 20;
            }
        } else {
            widthScale = (height - 40) / 540.0f;
            fitScale = (width - 40) / 720.0f;
            if (widthScale < fitScale) {
                contentWidth = height - 40;
                contentHeight = contentWidth * 4.0f / 3.0f;
                fitScale = widthScale;
                horizontalMargin = 20;
                verticalMargin = (width - contentHeight) / 2;
            } else {
                contentHeight = width - 40;
                contentWidth = contentHeight * 3.0f / 4.0f;
                widthScale = fitScale;
                horizontalMargin = (height - contentWidth) / 2;
                verticalMargin = 20;
            }
        }
    }

    /**
     * The root is not used here; attaching needs no extra setup for this engine.
     */
    @Override
    public void attach(LayoutNode root) {
    }

    /**
     * Supplies the page object whose zoom placeChain divides the usable area by.
     */
    public TextEditor findPageObject(DocumentModel document) {
        return ShapeEditor.of(document).getWord();
    }

    @Override
    public void paint(emo.system.AppContext2 appContext, FormatOptions options) {
        ShapeUtil.setViewType(options, 21);
    }

    @Override
    public void update(TextEditor textEditor, FormatOptions options) {
        ShapeUtil.setViewType(options, 21);
    }

    /**
     * Maps DrawManager.layoutMode to slides per page: 0 to 2, 1 to 3, 2 to 4, 3 to 6, and any
     * other value to 9.
     */
    private void updateColumnCount() {
        switch (DrawManager.layoutMode) {
            case 0: {
                this.columnCount = 2;
                return;
            }
            case 1: {
                this.columnCount = 3;
                return;
            }
            case 2: {
                this.columnCount = 4;
                return;
            }
            case 3: {
                this.columnCount = 6;
                return;
            }
            default: {
                this.columnCount = 9;
                return;
            }
        }
    }

    /**
     * Returns the width baseline that contains compares against.
     */
    public float getLastWidth() {
        return lastWidth;
    }

    /**
     * Storing the current editor width here makes contains return false until the width moves more
     * than one unit from it.
     */
    public void setLastWidth(float lastWidth) {
        this.lastWidth = lastWidth;
    }
}
