/*
 * Lays out, paints and hit-tests a frame of rows of cells, driven by a TableLayout controller that
 * holds the row list and dirty state and is shared by every frame of a continuation chain. A
 * primary frame builds its controller and rows when constructed; createContinuation links a
 * following frame through nextFrame and linkedFrame, and getRangeStart and getRangeEnd split the
 * shape's offsets at each continuation offset. handleEvent turns document changes into cell
 * relayouts, range invalidations or the applyFormats, applyFlags, refreshRange and refreshCells
 * path. buildLayout, paint, hitTest and the position searches walk the rows in frame-local
 * coordinates, while flags, disposed and the cached rectangle and bounds carry per-frame state.
 */
package app.layout.flow;

import app.attrs.BitMaskUtil;
import game.commonkit.DlgUtility;
import emo.commonkit.font.FontConfig;
import emo.doors.AttrTable;
import emo.doors.DocLoader;
import emo.doors.IndexRange;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.text.run.CellInfo;
import app.base.format.CellContext;
import app.attrs.CellFormat;
import app.text.run.FlagUtil;
import app.base.io.LayoutOptions;
import app.base.io.LayoutSession;
import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;
import app.core.doc.model.DocumentRef;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.ElementMap;
import app.geom.render.GroupNode;
import app.core.doc.view.LayoutCalculator;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.core.doc.view.LayoutRect;
import app.geom.render.Container2;
import app.layout.page.ContainerNode;
import app.layout.page.FlagSet;
import app.layout.page.ObjectStyle;
import app.layout.page.PageNode;
import app.core.frame.attr.PositionStyle;
import app.layout.page.ShapeNode;
import app.core.frame.attr.TextRange;
import app.core.frame.view.FrameController;
import app.layout2.FrameNode;
import app.layout.pagestate.PageState;
import app.core.frame.view.RowNode;
import app.layout.pagestate.TextFlowEditor;
import app.draw.border.BorderCorner;
import app.draw.pattern.BorderStroke;
import app.draw.pattern.BorderStrokeFactory;
import app.draw.border.BoxBorder;
import app.draw.pattern.FrameRenderer;
import app.constants2.GlyphSpacing;
import app.sheet.edit3.AutoSumHelper;
import app.style.BorderSpec;
import app.style2.CellLookup;
import app.text.model.SheetFormat;
import app.style2.TextEditUtil;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.util.table.RowList;
import app.border2.TableHelper;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Children are LayoutRow nodes; some of them are DelegatingNode rows of layout type 31 that stand
 * for rows held elsewhere, reached through getDelegate, and most row walks below skip or treat
 * those separately.
 */
public class TextFrame extends LayoutElement implements TextFlowEditor {

    /**
     * Box border renderer built by buildBorders for stacked styles; shareBorder and
     * createContinuation hand the same instance to continuation frames, and refreshRange,
     * buildBorders and a primary frame's destroy dispose it.
     */
    protected FrameRenderer border;
    /**
     * Shared layout controller. Non-linked constructors create it; continuation frames receive the
     * primary's through setController. Most methods treat a null or disposed controller as an
     * empty frame and return early with -1, 0, false or their input.
     */
    protected TableLayout controller;
    /**
     * Forward link to the continuation frame that takes the rest of the content; getLinkedNode and
     * linkNext read and write this same field, and getRangeEnd stops this frame's range where that
     * frame starts.
     */
    protected FrameNode nextFrame;
    /**
     * Backward link to the frame this one continues; getHeadFrame treats a non-null value as
     * meaning this frame is not the head of its chain.
     */
    protected FrameNode linkedFrame;
    /**
     * Text run model; intersects reports false while it is null, and initFromPrototype reloads it
     * from the loader by the run id stored in the spacing info.
     */
    protected TextRun spec;
    /**
     * Shape attributes supplying the start and end offsets, column data, stored left and top
     * position and the ObjectStyle; isEmpty treats a null value as an empty frame.
     */
    protected ShapeNode frameAttr;

    /**
     * True for continuation frames: they build no controller or rows in the constructor, start
     * their range at a continuation offset, and do not push the border to others in shareBorder.
     */
    protected boolean embedded;

    /**
     * Set while the frame needs a new layout; new frames start with it set. setDisposedFlag and
     * markDisposed write it, isOutdated reads it.
     */
    private boolean disposed;

    private float lineSpacing;
    /**
     * Frame rectangle filled lazily by getRect; invalidate(true) and the parent invalidation path
     * set it back to null so the next getRect recomputes it.
     */
    private Rectangle2D.Float cachedFrame;
    /**
     * Row index range reset and filled while formats are applied; controller.removeItems and
     * addItems and row.applyStyle receive it, and refreshRange reads its first and last entries
     * back.
     */
    private IndexRange indexRange;
    /**
     * Bit set accessed through hasFlag and setFlag: bit 0 flow layout, 1 refreshing, 2 skip
     * layout, 3 refresh pending, 4 stale, 5 pending layout, 6 suppressed, 7 content cover, 8
     * deferred and 10 breakable, going by the accessors that touch each bit.
     */
    private int flags;
    private float indent;
    /**
     * leftExtra and rightExtra are only set through their setters; invalidate uses them, when
     * rightExtra is positive, to rebuild the insets around a repositioned bordered frame.
     */
    private float leftExtra;
    private float rightExtra;
    /**
     * Layout box given through setCachedBounds; notifyController, computeAlignedX, the
     * spanned-column clip in paint and boundsChanged read it, and notifyController does nothing
     * while it is null.
     */
    private Bounds cachedBounds;
    /**
     * Stored and returned by setParentNode and getParentNode only; it is separate from the tree
     * parent returned by getParent.
     */
    private LayoutNode parentNode;
    /**
     * Offset added to the stored shape position by getOffsetX and getOffsetY unless they are asked
     * for the origin only; getPoint returns this same object.
     */
    private Point2D location;
    /**
     * Single byte exchanged through setStyleByte and getStyleByte; nothing else in this class
     * reads it.
     */
    private byte coordState;

    /**
     * Named bit indexes for the flags field; paint and paintFrame use BIT_0 and BIT_5, while the
     * other accessors pass literal indexes.
     */
    private static final int BIT_0 = 0;
    private static final int BIT_1 = 1;
    private static final int BIT_2 = 2;
    private static final int BIT_3 = 3;
    private static final int BIT_4 = 4;
    private static final int BIT_5 = 5;
    private static final int BIT_6 = 6;
    private static final int BIT_7 = 7;
    private static final int BIT_8 = 8;
    private static final int BIT_10 = 10;

    @Override
    public Point2D getPoint() {
        // A bordered tight frame never reports a negative x: the stored point itself is changed to
        // x 0 with y kept, so later readers of location see the clamped value too. For example
        // (-3, 10) becomes (0, 10).
        if (location != null && location.getX() < 0 && borderFlag) {
            if (isTight()) {
                location.setLocation(0, location.getY());
            }
        }
        return location;
    }

    @Override
    public void updateLocation(Point2D location, int flags, boolean drawDecoration) {
        // flags and drawDecoration play no part; the given point reference is stored as it is.
        setLocation(location);
    }

    @Override
    public void setLocation(Point2D position) {
        this.location = position;
    }

    @Override
    public ShapeNode getFrameAttr() {
        return this.frameAttr;
    }

    /**
     * The table frame that holds this one: a nested table's frame lies in a cell of its outer
     * table's frame, so the nearest frame above it in the layout tree; null for a top-level table.
     */
    @Override
    public TextFlowEditor getParentFlow() {
        for (LayoutNode node = getParent(); node != null; node = node.getParent()) {
            if (node instanceof TextFlowEditor) {
                return (TextFlowEditor) node;
            }
        }
        return null;
    }

    @Override
    public float getOffsetX(boolean offsetOnly) {
        // Empty frames report -1. The stored left position counts only when the horizontal align
        // type is negative, otherwise the origin is 0; the location's x is then added unless
        // offsetOnly is set. With align type -1, left position 20 and location x 5 the result is
        // 25, or 20 with offsetOnly.
        if (isEmpty()) {
            return -1;
        } else {
            float origin = this.frameAttr.getHorAlignType() < 0 ? this.frameAttr.getLeftPos() : 0;
            return (float) (origin + (offsetOnly ? 0 : (this.location == null ? 0 : this.location.getX())));
        }
    }

    /**
     * Same rule as getOffsetX on the vertical axis: the stored top applies only to a negative
     * vertical align type, and -1 means the frame is empty.
     */
    @Override
    public float getOffsetY(boolean offsetOnly) {
        if (isEmpty()) {
            return -1;
        } else {
            float origin = this.frameAttr.getVerAlignType() < 0 ? this.frameAttr.getTopPos() : 0;
            return (float) (origin + (offsetOnly ? 0 : (this.location == null ? 0 : this.location.getY())));
        }
    }

    /**
     * Absolute mode writes the offset into the shape attributes. Relative mode stores only the
     * difference from the current offset-only origin as the location, so getOffsetX(false) then gives
     * back leftOffset.
     */
    @Override
    public void setOffset(float leftOffset, float topOffset, boolean isAbsolute) {
        if (isAbsolute) {
            this.frameAttr.setLeftPos(leftOffset);
            this.frameAttr.setTopPos(topOffset);
        } else {
            // Example: an origin-only offset of 20 and a wanted leftOffset of 25 store a location
            // x of 5.
            Point2D.Float origin = new Point2D.Float();
            origin.x = leftOffset - getOffsetX(true);
            origin.y = topOffset - getOffsetY(true);
            setLocation(origin);
        }
    }

    @Override
    public void moveTo(Point2D position, float left, float top) {
        // The offset is written to the shape attributes first, then the location replaced, so
        // getOffsetX(false) afterwards returns left plus position.x when the align type is
        // negative, and position.x alone otherwise.
        this.setOffset(left, top, true);
        this.setLocation(position);
    }

    @Override
    public Rectangle2D.Float getRect() {
        // The cached rectangle is computed once and reused until invalidation clears it, so
        // changes to size, offset or location after the first call are not seen until then. With
        // no shape attributes it caches an all-zero rectangle. Callers get a fresh copy and may
        // change it freely.
        Rectangle2D.Float rtnInfo = null;
        if (this.cachedFrame == null) {
            this.cachedFrame = new Rectangle2D.Float();
            if (frameAttr != null) {
                this.cachedFrame.setFrame(getOffsetX(false), getOffsetY(false), getWidth(), this.getHeight());
            }
        }
        rtnInfo = new Rectangle2D.Float();
        rtnInfo.setFrame(this.cachedFrame.x, this.cachedFrame.y,
                this.cachedFrame.width, this.cachedFrame.height);
        return rtnInfo;
    }

    @Override
    public float getMargin(byte side) {
        // Side 4 is the left margin and 8 the right one, both following text direction through
        // getLeftMargin and getRightMargin; side 16 returns GlyphSpacing.BASE and any other side
        // 0, which is why getAbsoluteOrigin adds nothing for side 1.
        if (side == 4) {
            return this.getLeftMargin();
        } else if (side == 8) {
            return this.getRightMargin();
        } else if (side == 16) {
            return GlyphSpacing.BASE;
        }
        return 0;
    }

    /**
     * A frame is not a cell of a grid, so row and column index read -1 and their setters, like
     * setData, store nothing; getData is always null.
     */
    @Override
    public int getRowIndex() {
        return -1;
    }

    @Override
    public void setRowIndex(int index) {}

    @Override
    public int getColumnIndex() {
        return -1;
    }

    @Override
    public void setColumnIndex(int index) {}

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setData(Object data) {}

    @Override
    public void setStyleByte(byte styleByte) {
        this.coordState = styleByte;
    }

    @Override
    public byte getStyleByte() {
        return this.coordState;
    }

    /**
     * Always false; dirtiness is tracked per row and on the controller, as boundsChanged shows.
     */
    @Override
    public boolean isDirty() {
        return false;
    }

    /**
     * Asks the controller's layout helper to place this frame's children inside the cached bounds.
     * paint and paintFrame call it when the pending-layout bit 5 is set and then clear that bit;
     * it does nothing for a missing or disposed controller or while no bounds have been cached.
     */
    protected synchronized void notifyController() {
        if (this.controller != null && !this.controller.isDisposed() && this.cachedBounds != null) {
            this.controller.layoutHelper.placeChildren(this, this.controller, this.cachedBounds);
        }
    }

    /**
     * Returns the x at which a child of the given width starts. Align type 1 centres it, 2 puts it
     * at the right and any other type at the left; delta moves the result from originX's space
     * into the cached bounds' space. Tight example: bounds x 10 and width 100, originX 4, width
     * 60, type 1 gives delta 6 and (100 - 60) / 2 + 4 + 6 = 30. cachedBounds must be set and the
     * controller present.
     */
    protected float computeAlignedX(int alignType, float originX, float originY, float width, float rightBase) {
        float delta = cachedBounds.x - originX;
        boolean tight = this.controller.isTight();
        switch (alignType) {
            case 1:
                if (tight) {
                    return (this.cachedBounds.width - width) / 2 + originX + delta;
                } else {
                    // Non-tight centring works in content width; with visual bounds the
                    // controller's total width and both indents replace the child width, and the
                    // left indent is taken back off.
                    float e = cachedBounds.getContentWidth();
                    if (controller.useVisualBounds) {
                        return (e - controller.totalWidth + controller.leftIndent + controller.rightIndent) / 2
                                - controller.leftIndent + delta;
                    }
                    return (e - width) / 2 + delta;
                }
            case 2:
                if (tight) {
                    return this.cachedBounds.width - width + originX + delta;
                } else {
                    // Non-tight right alignment adds the margin on the trailing side, the start
                    // margin for direction 0 and the end margin otherwise, and for direction 1
                    // takes off the inner padding.
                    float r = this.cachedBounds.getContentWidth()
                            + (this.direction == 0 ? this.controller.getStartMargin() : this.controller.getEndMargin())
                            - width + delta;
                    if (this.direction == 1) {
                        r -= this.getPaddingValue();
                    }
                    return r;
                }
            default:
                if (tight) {
                    return originX + this.getPaddingValue() + delta;
                } else {
                    float l = 0;
                    // Non-tight left alignment moves back by the end margin for direction 0 or the
                    // start margin otherwise, and adds inner padding only for direction 0.
                    l = originX - (this.direction == 0 ? this.controller.getEndMargin() : this.controller.getStartMargin());
                    if (this.direction == 0) {
                        l += this.getPaddingValue();
                    }
                    return l + delta;
                }
        }
    }

    /**
     * Painting path that takes a CellInfo; unlike paint it does not skip bordered frames and
     * positions children from getRect rather than from the frame's x and y. The font
     * configuration's row-flow, flow-text, clip-text, return-mark, clip and colour values are
     * saved, set for this frame and restored after the rows paint.
     */
    @Override
    public void paintFrame(CellInfo context, FontConfig fontConfig,
                      LayoutParams layoutParams, float mag) {
        if (isSuppressed()) {
            return;
        }
        if (isPendingLayout()) {
            notifyController();
        }
        this.setFlag(BIT_5, false);
        // Controller flag 4 means the locator pass must run before use: frames whose style wraps
        // text paint nothing, others run updateCaFlags first. The same rule guards paint, hitTest,
        // getCaretBounds and findPosition.
        if (controller.isFlagSet(4)) {
            if (frameAttr.getStyle().isWrapText()) {
                return;
            }
            updateCaFlags();
        }
        // Controller flag 3 or a missing format also suppresses painting.
        if (controller.isFlagSet(3)) {
            return;
        }
        if (controller.getFormat() == null) {
            return;
        }
        // Flag bit 0 records flow layout: a tight frame directly inside a flow-layout container of
        // node type 29, or any frame CellStyle.isFlowFrame accepts; isFlowLayout reads it back.
        boolean isFlow = false;
        if (this.isTight() && this.getParent().getNodeType() == 29 &&
                ((ContainerBox) this.getParent()).isFlowLayout()) {
            isFlow = true;
        }
        if (!isFlow) {
            isFlow = CellStyle.isFlowFrame(this);
        }
        this.setFlag(BIT_0, isFlow);

        Container2 rootContainer = this.getRootLayout();
        if (rootContainer == null) {
            return;
        }

        // Independent, that is non-tight, frames decide text highlighting from the display option
        // and CellStyle.shouldHighlight; tight frames instead take row flow from a flow-row
        // container parent and leave highlighting as the caller set it.
        boolean isIndependent = !isTight();
        boolean oldCb = fontConfig.isRowFlow();
        boolean isFlow2 = false;
        if (isIndependent) {
            fontConfig.setHighlightText(isDisplayEnabled()
                    && CellStyle.shouldHighlight(context.getView(), rootContainer, fontConfig));
        } else {
            LayoutNode parent = this.getParent();
            isFlow2 = parent != null && parent.getNodeType() == 29 && ((ContainerBox) parent).isFlowRow();
        }
        fontConfig.setRowFlow(isFlow2);
        boolean oldCp = fontConfig.isFlowText();
        // Flow text is on only for an independent frame under a root of node type 14, and clip
        // text for any other root type.
        fontConfig.setFlowText(rootContainer.getNodeType() == 14 && isIndependent);
        boolean oldCr = fontConfig.isClipText();
        fontConfig.setClipText(rootContainer.getNodeType() != 14);
        boolean oldCt = fontConfig.isReturnMark();
        fontConfig.setReturnMark(CellStyle.showReturnMarks(fontConfig, this));
        Shape oldClip = fontConfig.getClip();
        Color oldColor = fontConfig.getColor();

        Rectangle2D.Float frame2d = getRect();
        float absOriginX = (float) frame2d.getX();
        float absOriginY = (float) frame2d.getY();
        // A tight frame in a row whose position style is absolute with coordinate mode 1 paints
        // from its own x and y instead of the rectangle's offsets; invalidate applies the same row
        // test when clamping the top.
        if (isTight() && getParent().getParent() != null) {
            PositionStyle ps = ((LayoutRow) getParent().getParent()).getRowSpec().getPositionStyle();
            if (ps.isAbsolute() && ps.getCoordinateMode() == 1) {
                absOriginY = this.getY();
                absOriginX = this.getX();
            }
        }
        for (LayoutNode child = getFirstChild(); child != null; child = child.getNext()) {
            child.paint(fontConfig, layoutParams, absOriginX, absOriginY, mag);
        }
        fontConfig.setRowFlow(oldCb);
        fontConfig.setClipText(oldCr);
        fontConfig.setFlowText(oldCp);
        fontConfig.setReturnMark(oldCt);
        fontConfig.setClip(oldClip);
        fontConfig.setColor(oldColor);
    }

    /**
     * Paints selection highlight for each cell item. The format id of the run at the range start
     * is first mapped to a branch: 0 and 4 become 2, 2 becomes 3, 3 becomes 4, 7 becomes 0, others
     * stay. Branch 2 or 3, branch 0 and branch 1 or 4 each walk rows and, in rows with cells, hand
     * every LayoutElement item the running cell x, which grows by each cell's width. Any other
     * mapped value, such as 5 or 6, paints nothing.
     */
    @Override
    public void paintHighlight(DocumentModel document, FontConfig config, float absOriginX, float absOriginY, float mag, int selectedType) {
        if (disposed || controller == null || controller.isDisposed()) {
            return;
        }
        LayoutNode line = this.getFirstChild();
        config.getClipBounds();
        float rtlSpecial = 0;
        TextRun textRun = document.getLeafElement(this.getRangeStart(document));
        int alignType = document.getEditor().getFormatId(textRun);
        switch (alignType) {
            case 0:
                alignType = 2;
                break;
            case 2:
                alignType = 3;
                break;
            case 3:
                alignType = 4;
                break;
            case 4:
                alignType = 2;
                break;
            case 7:
                alignType = 0;
                break;
            default:
                break;
        }
        // For right-to-left styles rtlSpecial shifts the start x: selection type 2 starts from the
        // scaled right edge less one and the right indent, other types from the left indent plus
        // one, each adjusted by GlyphSpacing.OFFSET. Branch 2 or 3 adds it, branch 0 subtracts it,
        // branch 1 or 4 ignores it.
        if (this.frameAttr.getStyle().isRightToLeft()) {
            if (selectedType == 2) {
                rtlSpecial = this.getWidth() * mag + GlyphSpacing.OFFSET - 1
                        - (this.frameAttr != null && this.frameAttr.getStyle() != null ? this.frameAttr.getStyle().getRightIndent() : 0);
            } else {
                rtlSpecial = -GlyphSpacing.OFFSET + 1
                        + (this.frameAttr != null && this.frameAttr.getStyle() != null ? this.frameAttr.getStyle().getLeftIndent() : 0);
            }
        }
        if (alignType == 2 || alignType == 3) {
            // In this branch y starts at the frame's own y and advances row by row in _y, and a
            // right-to-left x is scaled by mag before rtlSpecial is added.
            float _x = this.frameAttr.getStyle().isRightToLeft() ? (absOriginX + this.getX()) * mag + rtlSpecial : absOriginX;
            float _y = absOriginY + this.getY();
            float dt = mag > 1 ? mag : 1;
            while (line != null) {
                float cellX = _x;
                if (((LayoutRow) line).hasCells()) {
                    for (ContainerBox f = (ContainerBox) line.getFirstChild(); f != null; f = (ContainerBox) f.getNext()) {
                        LayoutNode item = f.getFirstChild();
                        while (item != null) {
                            if (item instanceof LayoutElement) {
                                ((LayoutElement) item).paintHighlight(document, config, cellX, _y, mag, selectedType);
                            }
                            item = item.getNext();
                        }
                        cellX += f.getWidth();
                    }
                }
                _y += line.getHeight();
                line = line.getNext();
            }
            return;
        } else if (alignType == 0) {
            float _x = this.frameAttr.getStyle().isRightToLeft() ? absOriginX + this.getX() - rtlSpecial : absOriginX;
            // Branches 0 and 1 or 4 start y at absOriginY itself and advance that parameter by
            // each row's height.
            float _y = absOriginY;
            float rightX = absOriginX + this.getX();
            float dt = mag > 1 ? mag : 1;
            while (line != null) {
                float cellX = _x;
                if (((LayoutRow) line).hasCells()) {
                    for (ContainerBox f = (ContainerBox) line.getFirstChild(); f != null; f = (ContainerBox) f.getNext()) {
                        LayoutNode item = f.getFirstChild();
                        while (item != null) {
                            if (item instanceof LayoutElement) {
                                ((LayoutElement) item).paintHighlight(document, config, cellX, absOriginY, mag, selectedType);
                            }
                            item = item.getNext();
                        }
                        cellX += f.getWidth();
                    }
                }
                absOriginY += line.getHeight();
                line = line.getNext();
            }
            return;
        } else if (alignType == 1 || alignType == 4) {
            float _x = this.frameAttr.getStyle().isRightToLeft() ? absOriginX + this.getX() : absOriginX;
            float _y = absOriginY;
            float rightX = absOriginX + this.getX();
            float dt = mag > 1 ? mag : 1;
            while (line != null) {
                float cellX = _x;
                if (((LayoutRow) line).hasCells()) {
                    for (ContainerBox f = (ContainerBox) line.getFirstChild(); f != null; f = (ContainerBox) f.getNext()) {
                        LayoutNode item = f.getFirstChild();
                        while (item != null) {
                            if (item instanceof LayoutElement) {
                                ((LayoutElement) item).paintHighlight(document, config, cellX, absOriginY, mag, selectedType);
                            }
                            item = item.getNext();
                        }
                        cellX += f.getWidth();
                    }
                }
                absOriginY += line.getHeight();
                line = line.getNext();
            }
            return;
        }
    }

    /**
     * Reports the border flag that initFromPrototype takes from the sheet format, or false once
     * the controller is gone.
     */
    @Override
    public boolean hasBorder(DocumentModel document) {
        if (controller == null || controller.isDisposed()) {
            return false;
        }
        return this.borderFlag;
    }

    /**
     * Relayouts the cells holding the given offsets. Offsets outside the shape's range are
     * skipped. If any in-range offset has no table or no cell, the loop stops and the whole
     * controller is invalidated instead. After the first offset's cell, the loop ends early when
     * every offset lies in that cell's [start, end) span: offsets 40 and 45 with a cell from 30 to
     * 50 cause one relayout. Any change marks the owner controller dirty with 28.
     */
    @Override
    public void updateRuns(long[] offsets, DocumentModel document) {
        if (this.isEmpty()) {
            return;
        }
        if (offsets == null) {
            return;
        }
        boolean changed = false;
        if (offsets.length > 0) {
            long start = this.frameAttr.getStartOffset();
            long end = this.frameAttr.getEndOffset();

            boolean noCell = false;
            int offpageCount = offsets.length;
            for (int i = 0; i < offpageCount; ++i) {
                long offset = offsets[i];
                if (offset < start || offset > end) {
                    continue;
                }
                ShapeNode shape = TableHelper.getTableAt(offset, document);
                if (shape == null) {
                    noCell = true;
                    break;
                }
                PageState cell = controller.findFrame(offset, shape, document).getController().getCellAt(offset);
                if (cell == null) {
                    noCell = true;
                    break;
                }
                changed = true;
                cell.getController().relayoutCell(cell, 0, null, null, 5);
                if (i == 0 && offpageCount > 1) {
                    long cellEnd = cell.getEndOffset(document);
                    long cellStart = cell.getStartOffset(document);
                    boolean allIncluded = true;
                    for (int j = 0; j < offpageCount; ++j) {
                        if (offsets[j] < cellStart || cellEnd <= offsets[j]) {
                            allIncluded = false;
                            break;
                        }
                    }
                    if (allIncluded) {
                        break;
                    }
                }
            }
            if (noCell) {
                changed = true;
                controller.invalidateAll(5);
            }
        }
        if (changed) {
            this.controller.getOwnerController().markDirty(28);
        }
    }

    /**
     * end is inclusive: offset 100 with length 5 gives 104. Every event clears controller state
     * 13, marks the controller dirty with 7 and 8 and its owner with 28; state 22 is cleared for
     * every type except 0. Types with no case, such as 5 and 8, get only this marking.
     */
    @Override
    public void handleEvent(TextEvent event, Container2 root, int eventType) {
        long start = event.getOffset();
        long end = event.getLength() + start - 1;

        this.controller.clearState(13);
        this.controller.markDirty(7);
        this.controller.markDirty(8);
        this.controller.getOwnerController().markDirty(28);
        if (eventType != 0) {
            this.controller.clearState(22);
        }
        DocumentModel document;
        switch (eventType) {
            // Type 0 only invalidates the cell at start in the frame found for its table; type 2
            // relayouts that cell; type 3 invalidates the start to end range in that frame's
            // controller, while types 4 and 9 do so in this frame's controller and type 6
            // invalidates everything.
            case 0: {
                document = event.getDocument();
                ShapeNode shape = TableHelper.getTableAt(start, document);
                TextFlowEditor textFrame = controller.findFrame(start, shape, document);
                if (textFrame == null) {
                    break;
                }
                PageState cell = textFrame.getController().getCellAt(start);
                if (cell != null) {
                    cell.invalidateLayout(true, true, false);
                }
                break;
            }
            case 1: {
                // Type 1 looks the cell up by run: contexts are scanned from last to first and the
                // first one whose source run is the event's first shape gives its target run, so
                // the latest matching context wins; without a match this frame's own run is used.
                TextRun[] runs = event.getShapes();
                CellContext[] contexts = event.getContexts();
                TextRun cellSpec = this.spec;
                if (contexts != null) {
                    for (int i = contexts.length - 1; i >= 0; --i) {
                        if (runs != null && contexts[i].getSourceRun() == runs[0]) {
                            cellSpec = contexts[i].getTargetRun();
                            break;
                        }
                    }
                }
                PageState cell = this.controller.findCellByRun(start, cellSpec);
                if (cell == null) {
                    break;
                }
                cell.applyEvent(event);
                break;
            }
            case 2: {
                document = event.getDocument();
                ShapeNode shape = TableHelper.getTableAt(start, document);
                TextFlowEditor textFrame = controller.findFrame(start, shape, document);
                if (textFrame == null) {
                    break;
                }
                PageState cell = textFrame.getController().getCellAt(start);
                if (cell != null) {
                    cell.getController().relayoutCell(cell, 0, null, null, 5);
                }
                break;
            }
            case 3: {
                document = event.getDocument();
                ShapeNode shape = TableHelper.getTableAt(start, document);
                TextFlowEditor textFrame = controller.findFrame(start, shape, document);
                if (textFrame != null) {
                    textFrame.getController().invalidateRange(start, end, 5);
                }
                break;
            }
            case 4:
            case 9: {
                this.controller.invalidateRange(start, end, 5);
                break;
            }
            case 6: {
                this.controller.invalidateAll(5);
                break;
            }
            case 7: {
                // Type 7 applies format changes through the frame that holds start for the table
                // named in the first change; the cast expects that frame to be a TextFrame.
                FlagSet[] changes = event.getChanges();
                if (changes == null) {
                    return;
                }
                TextFlowEditor textFrame = controller.findFrame(start, (ShapeNode) changes[0].getShape(), event.getDocument());
                if (textFrame == null) {
                    return;
                }
                ((TextFrame) textFrame).applyFormats(event, start, end, -1);
                break;
            }
            case 10: {
                document = event.getDocument();
                ShapeNode shape = TableHelper.getTableAt(start, document);
                TextFlowEditor textFrame = controller.findFrame(start, shape, document);
                if (textFrame == null) {
                    break;
                }
                // Types 10 and 11 update the state of the cell at start with true and false
                // respectively.
                PageState node2 = textFrame.getController().getCellAt(start);
                if (node2 == null) {
                    break;
                }
                controller.updateCellState((ContainerBox) node2, true);
                break;
            }
            case 11: {
                document = event.getDocument();
                ShapeNode shape = TableHelper.getTableAt(start, document);
                TextFlowEditor textFrame = controller.findFrame(start, shape, document);
                if (textFrame == null) {
                    break;
                }
                PageState node2 = textFrame.getController().getCellAt(start);
                if (node2 == null) {
                    break;
                }
                controller.updateCellState((ContainerBox) node2, false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Resets indexRange to all -1 and then handles each change. Flags equal to 65536 mark the
     * controller dirty with 3 and stop the loop. Removed or added nodes go to the controller for
     * type-0 shapes and set refreshRuns; type-1 changes go to the row at the change's index, or
     * the shape's index when that is -1; changes without added or removed nodes go to applyFlags.
     */
    private void applyFormats(TextEvent event, long start, long end, int eventType2) {
        boolean refreshRuns = false;
        indexRange.setRange(-1, -1, -1, -1);
        FlagSet[] changes = event.getChanges();
        if (changes != null) {
            for (FlagSet flagSet : changes) {
                PageNode shape = flagSet.getNode();
                int type = shape.getType();
                if (flagSet.getFlags() == 65536) {
                    controller.markDirty(3);
                    break;
                }
                int level = flagSet.getLevel();
                PageNode[] secondaryRuns = flagSet.getRemoved();
                PageNode[] otherShapes = flagSet.getAdded();
                boolean runChanged = secondaryRuns != null && secondaryRuns.length > 0
                        || otherShapes != null && otherShapes.length > 0;
                if (runChanged) {
                    if (type == 0) {
                        if (secondaryRuns != null && secondaryRuns.length > 0) {
                            controller.removeItems(secondaryRuns, level, indexRange);
                        }
                        if (otherShapes != null && otherShapes.length > 0) {
                            controller.addItems(otherShapes, level, indexRange);
                        }
                    }
                    refreshRuns = true;
                }
                if (type == 1) {
                    int rowIdx = flagSet.getIndex();
                    if (rowIdx == -1) {
                        rowIdx = shape.getIndex();
                    }
                    RowNode rowNode = getRow(rowIdx);
                    if (rowNode != null) {
                        rowNode.applyChange(flagSet);
                    }
                }
                if (!runChanged) {
                    applyFlags(flagSet, eventType2, start, end, runChanged);
                }
            }
        }
        if (controller.isFlagSet(3)) {
            rebuildChildren();
            // Embedded frames start the walk at themselves, others at the controller's first
            // frame; under controller flag 3 every frame reached is suppressed and marked
            // refresh-pending after the rows are rebuilt, under flag 1 only suppressed.
            TextFrame frame = embedded ? this : (TextFrame) controller.getFirstFrame(this);
            while (frame != null) {
                frame.setSuppressed(true);
                frame.setRefreshPending(true);
                frame = (TextFrame) frame.getNextFrame();
            }
        } else if (controller.isFlagSet(1)) {
            TextFrame frame = embedded ? this : (TextFrame) controller.getFirstFrame(this);
            while (frame != null) {
                frame.setSuppressed(true);
                frame = (TextFrame) frame.getNextFrame();
            }
        }
        // When nodes were added or removed, the controller is marked dirty with 1 and, for a
        // non-stacked style, every row in the row list gets the style again with the full flag and
        // shares its border.
        if (refreshRuns) {
            controller.markDirty(1);
            ObjectStyle os = this.frameAttr.getStyle();
            boolean stacked = os.isStacked();
            BorderSpec borderSpec = os.getBorderSpec();
            int fillDirection = os.getFillDirection() == 0 ? 0 : 1;
            if (!stacked) {
                int trows = this.getItemCount();
                for (int indx = 0; indx < trows; ++indx) {
                    LayoutRow row = (LayoutRow) getRow(indx);
                    row.applyStyle(this.frameAttr, borderSpec, stacked, start, end, true, this.indexRange, (short) fillDirection);
                    row.shareBorder();
                }
            }
        }
    }

    /**
     * Bits 0x100000 and 0x10, or refreshRuns, restyle rows through refreshRange; bits 0x80 and
     * 0x400000 refresh cells. Without refreshRuns, 0x40 updates offsets, then the first of
     * 0x80000, 0x200, 8 and 0x200000 found marks dirty, 10 for the last and 2 for the rest, and
     * returns. Example: flags 0x90 run both refreshes, match no early return and end with dirty 2.
     */
    void applyFlags(FlagSet flagSet, int eventType, long start, long end, boolean refreshRuns) {
        boolean refresh = false;
        int changeFlags = flagSet.getFlags();
        if ((changeFlags & 0x100000) > 0 || (changeFlags & 0x10) > 0 || refreshRuns) {
            refreshRange(changeFlags, start, end);
            refresh = true;
        }
        if ((changeFlags & 0x80) > 0 || (changeFlags & 0x400000) > 0) {
            refreshCells(changeFlags, start, end);
            refresh = true;
        }
        if (!refreshRuns) {
            if ((changeFlags & 0x40) > 0) {
                controller.updateOffsets(start, end);
            }
            if ((changeFlags & 0x80000) > 0) {
                // A change of stacking since the controller last saw it needs a full restyle, so
                // refreshRange is called as if bit 0x100000 had been set.
                ObjectStyle os = this.frameAttr.getStyle();
                if (controller.isStacked() != os.isStacked()) {
                    this.refreshRange(0x100000, start, end);
                }
                controller.markDirty(2);
                return;
            }
            if ((changeFlags & 0x200) > 0) {
                controller.markDirty(2);
                return;
            }
            if ((changeFlags & 8) > 0) {
                controller.markDirty(2);
                return;
            }
            if ((changeFlags & 0x200000) > 0) {
                controller.markDirty(10);
                return;
            }
        }
        if (refresh) {
            controller.markDirty(2);
        }
    }

    /**
     * Reloads cell attributes from the page's attribute table for the rows touched. The walk up
     * the tree from this frame ends at the first tight frame, which clears isTight, or at a
     * container of type 29 with a non-zero span flag.
     */
    private void refreshCells(int changeFlags, long start, long end) {
        AttrTable attrTable = this.frameAttr.getOwner().getPage().getAttrTable();
        boolean isTight = isTight();
        for (LayoutNode ths = this; ths != null; ths = ths.getParent()) {
            if (ths.getNodeType() == 4 && ((TextFlowEditor) ths).isTight()) {
                isTight = false;
                break;
            }
            if (ths.getNodeType() == 29 && ((ContainerBox) ths).spanFlag != 0) {
                break;
            }
        }
        // Bit 0x400000 refreshes every row with the full flag; otherwise rows are refreshed by
        // index from the one holding start until one ends past end. Rows ending at 50, 80 and 120
        // with start 40 and end 90 refresh all three, the last stopping the loop. A row without a
        // row spec counts as index 0, and no row at start refreshes nothing; both paths end with
        // controller dirty 25.
        if ((changeFlags & 0x400000) > 0) {
            int cellCount = this.getItemCount();
            for (int i = 0; i < cellCount; i++) {
                ((LayoutRow) this.getRow(i)).refreshCells(attrTable, true, start, end, isTight);
            }
        } else {
            LayoutRow cr = controller.findRow(start, false);
            int currentRow;
            if (cr == null) {
                currentRow = 0;
            } else if (cr.getRowSpec() != null) {
                currentRow = cr.getRowSpec().getIndex();
            } else {
                currentRow = 0;
            }
            long max = start;
            while (max <= end && cr != null) {
                cr.refreshCells(attrTable, false, max, end, isTight);
                max = cr.getEndOffset(null);
                if (max > end) {
                    break;
                }
                currentRow++;
                cr = (LayoutRow) this.getRow(currentRow);
            }
        }
        controller.markDirty(25);
    }

    /**
     * Restyles rows for a change between start and end. With bit 0x100000, or when no row holds
     * start, the border is dropped, rebuilt and shared again for stacked styles, and every row
     * gets a full restyle and shares its border.
     */
    protected void refreshRange(int changeFlags, long start, long end) {
        ObjectStyle os = this.frameAttr.getStyle();
        BorderSpec borderSpec = os.getBorderSpec();
        int fillDirection = os.getFillDirection() == 0 ? 0 : 1;
        boolean stacked = os.isStacked();
        if ((changeFlags & 0x100000) > 0) {
            if (this.border != null) {
                this.border.dispose();
                this.border = null;
            }
            if (stacked) {
                this.buildBorders();
                this.shareBorder();
            }
            int trows = this.getItemCount();
            for (int indx = 0; indx < trows; ++indx) {
                LayoutRow row = (LayoutRow) getRow(indx);
                row.applyStyle(this.frameAttr, borderSpec, stacked, start, end, true, this.indexRange, (short) fillDirection);
                row.shareBorder();
            }
            return;
        }
        LayoutRow row = controller.findRow(start, false);
        if (row == null) {
            if (this.border != null) {
                this.border.dispose();
                this.border = null;
            }
            if (stacked) {
                this.buildBorders();
                this.shareBorder();
            }
            int trows = this.getItemCount();
            for (int indx = 0; indx < trows; ++indx) {
                LayoutRow row1 = (LayoutRow) getRow(indx);
                row1.applyStyle(this.frameAttr, borderSpec, stacked, start, end, true, this.indexRange, (short) fillDirection);
                row1.shareBorder();
            }
            return;
        }
        // Otherwise rows from the one holding start are restyled in part, moving by index until a
        // row ends past end, with indexRange's first entry seeded to the starting row. Rows from
        // indexRange's first to last entry, clamped to 0 and count - 1, then get a full restyle:
        // first -1 and last 7 with five rows gives rows 0 to 4.
        long max = start;
        int currentRow = row.getRowSpec().getIndex();
        this.indexRange.setRange(currentRow, -1, -1, -1);
        while (max <= end && row != null) {
            row.applyStyle(this.frameAttr, borderSpec, stacked, max, end, false, this.indexRange, (short) fillDirection);
            max = row.getEndOffset(null);
            if (max > end) {
                break;
            }
            currentRow++;
            row = (LayoutRow) this.getRow(currentRow);
        }
        int min = this.indexRange.getFirst();
        int max2 = this.indexRange.getLast();
        if (min < 0) {
            min = 0;
        }
        int size = this.getItemCount();
        if (max2 >= size) {
            max2 = size - 1;
        }
        while (min <= max2) {
            LayoutRow row2 = (LayoutRow) this.getRow(min);
            if (row2 != null) {
                row2.applyStyle(this.frameAttr, borderSpec, stacked, start, end, true, this.indexRange, (short) fillDirection);
                row2.shareBorder();
            }
            ++min;
        }
    }

    /**
     * Builds a primary frame with its own controller and rows.
     */
    public TextFrame(TextRun spec, ShapeNode frameAttr) {
        this(spec, frameAttr, false);
    }

    /**
     * Primary variant for a nested table: its controller is marked nested and, when a cell is
     * given, takes that cell controller's owner, which handleEvent and updateRuns mark dirty with
     * 28. frameAttr must be set before rebuildChildren, which reads its rows. Linked frames build
     * nothing here and wait for setController. disposed starts true so the frame reads as outdated
     * until laid out.
     */
    public TextFrame(TextRun spec, ShapeNode frameAttr, boolean isLinked, ContainerBox cellShape) {
        this.indexRange = new IndexRange();
        this.spec = spec;
        this.frameAttr = frameAttr;

        this.embedded = isLinked;
        if (!isLinked) {
            this.controller = new TableLayout(this);
            this.controller.setNested(true);
            if (cellShape != null) {
                this.controller.ownerController = cellShape.getController().getOwnerController();
            }
            this.rebuildChildren();
        }
        this.disposed = true;
    }

    /**
     * Same as the nested variant without the nested marking or borrowed owner.
     */
    public TextFrame(TextRun spec, ShapeNode frameAttr, boolean isLinked) {
        this.indexRange = new IndexRange();
        this.spec = spec;
        this.frameAttr = frameAttr;

        this.embedded = isLinked;
        if (!isLinked) {
            this.controller = new TableLayout(this);
            this.rebuildChildren();
        }
        this.disposed = true;
    }

    @Override
    public void setController(FrameController controller) {
        this.controller = (TableLayout) controller;
    }

    /**
     * Runs the root's layout calculator over this frame's outer box, origin and extent including
     * insets, in batch mode with offsets 0 and 0. Hidden, rootless, empty and zero-sized frames
     * are skipped.
     */
    @Override
    public void updateCaFlags() {
        if (this.isHidden()) {
            return;
        }
        Container2 rootListItem = this.getRootLayout();
        if (rootListItem == null) {
            return;
        }
        if (this.isEmpty()) {
            return;
        }
        if (this.getWidth() <= 0 || this.getHeight() <= 0) {
            return;
        }
        LayoutCalculator calcInfo = rootListItem.getCalculator();
        calcInfo.setBatch(true);
        calcInfo.locate(this.getOrigin((byte) 0), this.getOrigin((byte) 1), this.getExtent((byte) 0),
                this.getExtent((byte) 1), 0L, 0L, this);
        calcInfo.setBatch(false);
    }

    /**
     * Reads option 0, 33, 1 from the application context; null counts as false, and a value that
     * is not a Boolean would throw ClassCastException.
     */
    private boolean isDisplayEnabled() {
        Object value = AppContext2.current.getOptions().getValue(0, 33, 1);
        if (value == null) {
            return false;
        }
        return ((Boolean) value).booleanValue();
    }

    /**
     * Main paint path. Bordered frames, frames without a live controller and suppressed frames
     * paint nothing here. frameBounds is the frame in device pixels: absOriginX 10, x 5 and mag 2
     * put its left at 30, and its width gets GlyphSpacing.BASE plus one before scaling.
     */
    @Override
    public void paint(FontConfig fontConfig, LayoutParams layoutParams, float absOriginX, float absOriginY, float mag) {
        if (borderFlag) {
            return;
        }
        if (controller == null || controller.isDisposed()) {
            return;
        }
        if (isSuppressed()) {
            return;
        }
        if (isPendingLayout()) {
            notifyController();
        }
        this.setFlag(BIT_5, false);
        boolean needsFlush = controller.isFlagSet(4);
        if (needsFlush) {
            if (frameAttr.getStyle().isWrapText()) {
                return;
            }
            updateCaFlags();
        }
        if (controller.isFlagSet(3)) {
            return;
        }
        if (controller.getFormat() == null) {
            return;
        }
        Bounds frameBounds = Bounds.getShared();
        frameBounds.setBounds((absOriginX + this.getX()) * mag, (absOriginY + this.getY()) * mag,
                (getWidth() + GlyphSpacing.BASE + 1) * mag, this.getHeight() * mag);
        Shape oldClip = fontConfig.getClip();
        Rectangle clipBounds = fontConfig.getClipBounds();
        LayoutNode parent = this.getParent();
        // A parent container with no left or right inset gets one extra pixel of clip width.
        if (parent instanceof ContainerBox && ((ContainerBox) parent).getLeftInset() == 0
                && ((ContainerBox) parent).getRightInset() == 0) {
            clipBounds.width += 1;
            fontConfig.setClip(clipBounds);
        }
        DocumentModel document = getDocument();
        TextRun run = document.getLeafElement(getRangeStart(document));
        CellFormat format = document.getEditor();
        int columnSpan = format.getColumnSpan(run);
        CellInfo contextDlg = (CellInfo) getContext();
        // Text spanning several columns, outside grid mode 1 and with cached bounds, gets a clip
        // width chosen by layout mode and by whether the style has a fixed width; co is the first
        // cell of the frame's first row, and its margins are truncated to integers in the sums.
        if (this.cachedBounds != null && columnSpan > 1 && contextDlg.getGridMode() != 1) {
            int alignment = format.getLayoutMode((DocumentRef) document);
            ContainerBox co = (ContainerBox) this.getFrame().getFirstChild().getFirstChild();
            float margeLeft = co.getLeftMargin();
            float margeRight = co.getRightMargin();
            boolean isEioFile = false;
            // isEioFile is true when the window's file path ends in the four characters .eio;
            // shorter or null paths leave it false.
            String extName = getDocument().getOwner().getWindow().getFile().getPath();
            if (extName != null && extName.length() - 4 >= 0) {
                String suffix = extName.substring(extName.length() - 4);
                if (suffix != null && suffix.equals(".eio")) {
                    isEioFile = true;
                }
            }
            if (this.frameAttr.getStyle().getFixedWidth() != 0) {
                // Fixed width below mode 15: frame width plus margins, GlyphSpacing.BASE and three
                // DPI-adjusted pixels; mode 11 instead uses the cached width less the style's
                // inner padding.
                if (alignment < 15) {
                    clipBounds.width = (int) ((this.getWidth() + (int) margeLeft + (int) margeRight + GlyphSpacing.BASE
                            + UIConstants.DPIAdjust(3)) * mag);
                    if (alignment == 11) {
                        float cellRt = getShapeAttr().getStyle().getInnerPadding();
                        clipBounds.width = (int) ((cachedBounds.width + (int) margeLeft + (int) margeRight - cellRt
                                + GlyphSpacing.BASE) * mag);
                    }
                } else {
                    // Fixed width from mode 15: the clip reaches half the starting column's width
                    // past the cached width, measured from x; cached width 200, column width 60
                    // pixels and x 10 give 220 before scaling. On the last spanned column, or in
                    // an .eio file, the clip is the frame width plus BASE and three DPI pixels,
                    // cut to the cached width plus those when the frame is wider.
                    int column = LayoutUtils.getColumnIndex(contextDlg, getRangeStart(document), false);
                    float defaultWidth = format.getColumnWidths(run)[column] * DlgUtility.POINT_TO_PIXEL;
                    clipBounds.width = (int) ((cachedBounds.width + defaultWidth / 2 - this.getX()) * mag);
                    if (column == columnSpan - 1 || isEioFile) {
                        clipBounds.width = (int) ((this.getWidth() + GlyphSpacing.BASE + UIConstants.DPIAdjust(3)) * mag);
                        //EIO \u6587\u4ef6\u4e2d, \u5982\u679c\u6587\u5b57\u5e26\u5bbd\u8d85\u51fa Print Area, \u56db\u820d\u4e94\u5165\u773c\u914d\u5bfc\u81f4\u8d85\u51faPrintArea\u540e,\u4e0d\u663e\u793a\u8d85\u51faPA\u6587\u5b57
                        if (this.getWidth() > cachedBounds.width + UIConstants.DPIAdjust(3)) {
                            clipBounds.width = (int) ((cachedBounds.width + GlyphSpacing.BASE + UIConstants.DPIAdjust(3)) * mag);
                        }
                    }
                }
            } else if (alignment < 15) {
                // Without a fixed width, modes below 15 use frame width plus margins; from mode 15
                // a page view of an unmerged run clips at the column's right edge, and everything
                // else at the frame width.
                clipBounds.width = (int) ((this.getWidth() + (int) margeLeft +
                        (int) margeRight + GlyphSpacing.BASE + UIConstants.DPIAdjust(3)) * mag);
            } else if (document.isPageView() && !format.isMerged(run)) {
                clipBounds.width = (int) ((LayoutUtils.getColumnRight(contextDlg, getRangeStart(document), false)
                        + GlyphSpacing.BASE + UIConstants.DPIAdjust(3)) * mag);
            } else {
                clipBounds.width = (int) ((this.getWidth() + GlyphSpacing.BASE + UIConstants.DPIAdjust(3)) * mag);
            }
            // The clip starts one DPI-adjusted pixel left of the frame and is intersected with the
            // current clip, so it never reaches past what the caller allowed.
            clipBounds.x = (int) ((absOriginX + this.getX()) * mag) - UIConstants.DPIAdjust(1);
            clipBounds = clipBounds.intersection(fontConfig.getClipBounds());
            fontConfig.setClip(clipBounds);
        }
        // frameBounds comes from Bounds.getShared and is released by flush on both paths; a frame
        // wholly outside the clip restores the old clip and stops.
        if (!frameBounds.intersects(clipBounds)) {
            fontConfig.setClip(oldClip);
            frameBounds.flush();
            return;
        }
        frameBounds.flush();
        Container2 rootContainer = getRootLayout();
        if (rootContainer == null) {
            return;
        }

        boolean isFlow = false;
        if (isTight() && getParent().getNodeType() == 29 &&
                ((ContainerBox) getParent()).isFlowLayout()) {
            isFlow = true;
        }
        if (!isFlow) {
            isFlow = CellStyle.isFlowFrame(this);
        }
        setFlag(BIT_0, isFlow);

        // Independent frames set highlighting and turn row flow off; tight frames leave both as
        // the caller set them.
        boolean isIndependent = !isTight();
        if (isIndependent) {
            fontConfig.setHighlightText(isDisplayEnabled()
                    && CellStyle.shouldHighlight(controller.getCellInfo().getView(), rootContainer, fontConfig));
            fontConfig.setRowFlow(false);
        }
        boolean oldCp = fontConfig.isFlowText();
        fontConfig.setFlowText(isIndependent && rootContainer.getNodeType() == 14);
        boolean oldCr = fontConfig.isClipText();
        fontConfig.setClipText(rootContainer.getNodeType() != 14);
        boolean oldCt = fontConfig.isReturnMark();
        fontConfig.setReturnMark(CellStyle.showReturnMarks(fontConfig, this));
        Color oldColor = fontConfig.getColor();

        float childOffsetX = absOriginX + getX();
        float childOffsetY = absOriginY + getY();
        // Painting normally happens; only for an embedded independent frame whose first row is
        // fresh or that is still marked disposed, and when no locator pass just ran, the layout
        // helper decides. Children paint at the frame's absolute origin plus its own x and y.
        boolean shouldPaint = true;
        if (!needsFlush && getFirstChild() != null && (((LayoutRow) getFirstChild()).isFresh() || disposed)
                && embedded && isIndependent) {
            shouldPaint = controller.layoutHelper.shouldPaint(this);
        }
        if (shouldPaint) {
            for (LayoutNode child = getFirstChild(); child != null; child = child.getNext()) {
                child.paint(fontConfig, layoutParams, childOffsetX, childOffsetY, mag);
            }
        }
        fontConfig.setClipText(oldCr);
        fontConfig.setFlowText(oldCp);
        fontConfig.setReturnMark(oldCt);
        fontConfig.setClip(oldClip);
        fontConfig.setColor(oldColor);
    }

    /**
     * Type 4 is the value refreshCells, containsOffset and others test to recognise a frame when
     * walking up the tree.
     */
    @Override
    public int getNodeType() {
        return 4;
    }

    /**
     * Returns the offset under (x, y), given in the parent's space, or -1. Suppressed frames and
     * wrap-text frames awaiting the locator pass return -1.
     */
    @Override
    public long hitTest(float x, float y, boolean[] cursorDir, boolean forWritingCanvas) {
        if (isSuppressed()) {
            return -1;
        }
        if (controller.isFlagSet(4)) {
            if (frameAttr.getStyle().isWrapText()) {
                return -1;
            }
            updateCaFlags();
        }
        // A collapsed tight frame whose rows are all of one type, as AutoSumHelper judges, passes
        // the test to its next sibling; other collapsed frames return -1.
        if (isCollapsed()) {
            if (AutoSumHelper.allRowsSameType(frameAttr) && isTight() && getNext() != null) {
                return getNext().hitTest(x, y, cursorDir, forWritingCanvas);
            }
            return -1;
        }
        LayoutNode child;
        float dx = x - getX();
        float dy = y - getY();
        float w = getWidth();
        float h = this.getHeight();
        // Directions other than 2 and 3 choose the row by x. Direction 0 adds row widths from the
        // left: rows 30 and 40 wide with dx 50 pick the second, since 30 <= 50 < 70. Other
        // directions count from the right edge: width 70 and the same rows with dx 50 pick the
        // first, since 50 > 70 - 30. Points before or after the frame pick the first or last row
        // by direction.
        if (direction != 2 && direction != 3) {
            if (direction == 0) {
                if (dx <= 0) {
                    child = getFirstChild();
                } else if (!(dx >= w)) {
                    child = getFirstChild();
                    float tabWidth = 0;
                    while (child != null) {
                        tabWidth += child.getExtent((byte) 0);
                        if (dx < tabWidth) {
                            break;
                        }
                        child = child.getNext();
                    }
                } else {
                    child = getLastChild();
                }
            } else if (dx > w) {
                child = getFirstChild();
            } else if (!(dx <= 0)) {
                child = getFirstChild();
                float tabWidth = w;
                while (child != null) {
                    float cw = child.getExtent((byte) 0);
                    if (dx > tabWidth - cw) {
                        break;
                    }
                    tabWidth -= cw;
                    child = child.getNext();
                }
            } else {
                child = getLastChild();
            }
            // Placeholder rows cannot take the hit, so the search moves forward past them and
            // falls back to the last row when none is left.
            while (child != null && ((LayoutRow) child).isPlaceholder()) {
                child = child.getNext();
            }
            if (child == null) {
                child = getLastChild();
            }
        } else if (dy <= 0) {
            // Directions 2 and 3 choose by y with rows stacked from the top; above the frame the
            // first non-placeholder row is used, and if every row is a placeholder the result is
            // -1 because no last-row fallback applies there.
            child = getFirstChild();
            while (child != null && ((LayoutRow) child).isPlaceholder()) {
                child = child.getNext();
            }
        } else if (!(dy > h)) {
            child = getFirstChild();
            float tabHeight = 0;
            while (child != null) {
                float rowHeight = child.getExtent((byte) 1);
                if (dy < tabHeight + rowHeight) {
                    break;
                }
                tabHeight += rowHeight;
                child = child.getNext();
            }
            while (child != null && ((LayoutRow) child).isPlaceholder()) {
                child = child.getNext();
            }
            if (child == null) {
                child = getLastChild();
            }
        } else {
            child = getLastChild();
        }
        // The chosen row gets frame-local coordinates.
        return child != null ? child.hitTest(dx, dy, cursorDir, forWritingCanvas) : -1;
    }

    /**
     * Bordered frames test a box widened by the shape's left and right levels and the top and
     * bottom insets, inclusive on all edges. Others need a parent and test a box widened by left
     * and right insets, with the bottom edge excluded.
     */
    @Override
    public boolean containsPixel(float x, float y) {
        if (controller == null || controller.isDisposed()) {
            return false;
        }
        if (hasBorderFlag()) {
            if (this.getX() - this.frameAttr.getLevelLeft() <= x && x <= this.getX() + this.getWidth() + this.frameAttr.getLevelRight() &&
                    this.getY() - this.getTopInset() <= y && y <= this.getY() + this.getHeight() + this.getBottomInset()) {
                return true;
            }
            return false;
        }
        if (this.getParent() == null) {
            return false;
        }
        float vX = this.getX() - this.getLeftInset();
        float vW = this.getWidth() + this.getRightInset() + this.getLeftInset();
        if (vX <= x && x <= vX + vW &&
                this.getY() <= y && y < this.getY() + this.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * The first row containing offset supplies the caret, or the last row when none does; its
     * bounds are moved by the frame's x and y into the parent's space. When the row returns null,
     * the bounds passed in come back unmoved.
     */
    @Override
    public Bounds getCaretBounds(long offset, boolean isPragraphStart, Bounds bounds) {
        if (isSuppressed()) {
            return bounds;
        }
        if (controller.isFlagSet(4)) {
            if (frameAttr.getStyle().isWrapText()) {
                return bounds;
            }
            updateCaFlags();
        }
        LayoutNode child = getFirstChild();
        while (child != null && !child.containsOffset(offset, isPragraphStart)) {
            child = child.getNext();
        }
        if (child == null) {
            child = getLastChild();
        }
        if (child == null) {
            return bounds;
        }
        Bounds result = child.getCaretBounds(offset, isPragraphStart, bounds);
        if (result == null) {
            return bounds;
        }
        result.x += this.getX();
        result.y += this.getY();
        return result;
    }

    /**
     * With a following frame, this frame ends where that one starts: shape start 100 and a
     * continuation offset of 40 make this range end at 140 and the next start at 140, since
     * getRangeStart adds the same offset for embedded frames.
     */
    @Override
    public long getRangeEnd(DocumentModel document) {
        if (controller == null || controller.isDisposed()) {
            return -1;
        }
        if (nextFrame == null) {
            return this.frameAttr.getEndOffset();
        }
        return this.frameAttr.getStartOffset() + nextFrame.getContinuationOffset();
    }

    /**
     * Primary frames start at the shape's start, embedded ones at the shape start plus their
     * continuation offset; -1 without a live controller.
     */
    @Override
    public long getRangeStart(DocumentModel document) {
        if (controller == null || controller.isDisposed()) {
            return -1;
        }
        if (embedded) {
            return this.frameAttr.getStartOffset() + getContinuationOffset();
        }
        return this.frameAttr.getStartOffset();
    }

    /**
     * Looks the row up in the controller; empty frames and missing rows count as not hidden.
     */
    @Override
    public boolean isRowHidden(int row) {
        if (this.isEmpty()) {
            return false;
        }
        RowNode rowItem = controller.getChildAt(row);
        if (rowItem == null) {
            return false;
        }
        return rowItem.isHidden();
    }

    /**
     * Returns the forward continuation link, the same field getNextFrame reads.
     */
    @Override
    public LayoutNode getLinkedNode() {
        return this.nextFrame;
    }

    @Override
    public void linkNext(TextFlowEditor linkedFrame) {
        this.nextFrame = linkedFrame;
    }

    /**
     * Directions 0, 2 and 4 go to findPositionNext with x made frame-local; 1 and 3 go to
     * findPositionLoop with parent-space coordinates, which it converts itself. Other directions
     * return -1, as do frames without a live controller.
     */
    @Override
    public long findPosition(long offset, boolean isPragraphStart, boolean[] dir, byte direction, float x, float y, boolean isTop, boolean isRtl) {
        if (controller == null || controller.isDisposed()) {
            return -1;
        }
        if (controller.isFlagSet(4)) {
            if (this.frameAttr.getStyle().isWrapText()) {
                return -1;
            }
            this.updateCaFlags();
        }
        long rect = -1;

        switch (direction) {
            case 0:
            case 2:
            case 4:
                rect = this.findPositionNext(offset, isPragraphStart, dir, direction, x - this.getX(), y, isTop, isRtl);
                break;
            case 1:
            case 3:
                rect = this.findPositionLoop(offset, isPragraphStart, dir, direction, x, y, isTop, isRtl);
                break;
            default:
                break;
        }

        return rect;
    }

    @Override
    public boolean isEmbedded() {
        return this.embedded;
    }

    /**
     * Clears the continuation chain from the end back: each following frame first clears its own
     * successors, then its layout, and then the link to it is dropped. The frames are not
     * disposed.
     */
    @Override
    public void clearAll() {
        if (this.nextFrame == null) {
            return;
        }
        TextFrame nextFrame1 = (TextFrame) this.nextFrame;
        nextFrame1.clearAll();
        nextFrame1.clearLayout();
        nextFrame1 = null;
        this.nextFrame = null;
    }

    /**
     * A new Bounds each call, so callers may keep or change it.
     */
    @Override
    public LayoutRect getBounds() {
        return new Bounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    /**
     * A negative offset means there is no current position: directions 2 and 4 hit-test at (x, y),
     * 4 with forWritingCanvas, direction 0 at the frame's bottom, y plus height, and other
     * directions return the negative offset as is. x arrives frame-local, so getX is added back
     * for hitTest.
     */
    @Override
    public long findPositionNext(long offset, boolean isPragraphStart, boolean[] dir, byte direction, float x, float y, boolean isTop, boolean isRtl) {
        if (offset < 0) {
            if (direction != 2 && direction != 4) {
                if (direction == 0) {
                    offset = this.hitTest(x + this.getX(), y + this.getHeight(), dir, false);
                }
            } else {
                offset = this.hitTest(x + this.getX(), y, dir, direction == 4);
            }
            return offset;
        }
        // Otherwise the row containing offset is asked first. A result of -1 moves to the previous
        // row, any other negative result to the next, and that negative value is passed on as the
        // offset; the first non-negative result, or the last negative once rows run out, is
        // returned.
        LayoutNode child = getFirstChild();
        while (child != null && !child.containsOffset(offset, isPragraphStart)) {
            child = child.getNext();
        }
        long rtnOffset = -1;
        long childOffset = offset;
        while (child != null) {
            rtnOffset = child.findPosition(childOffset, isPragraphStart, dir, direction, x, child.getY(), isTop, isRtl);
            if (rtnOffset >= 0) {
                break;
            }
            child = rtnOffset == -1 ? child.getPrevious() : child.getNext();
            childOffset = rtnOffset;
            if (child == null) {
                return rtnOffset;
            }
        }
        return rtnOffset;
    }

    /**
     * Same row walk as findPositionNext, with coordinates converted here. A -2 from a row with no
     * following sibling but a linked node moves the walk to that linked node, so the search
     * continues from there instead of ending.
     */
    @Override
    public long findPositionLoop(long offset, boolean isPragraphStart, boolean[] dir, byte direction, float x, float y, boolean isTop, boolean isRtl) {
        long rtnOffset = -1;
        boolean isUp = direction == 3;
        if (offset >= 0) {
            LayoutNode child = getFirstChild();
            while (child != null && !child.containsOffset(offset, isPragraphStart)) {
                child = child.getNext();
            }
            long childOffset = offset;
            do {
                if (child == null) {
                    return rtnOffset;
                }
                rtnOffset = child.findPosition(childOffset, isPragraphStart, dir,
                        direction, x - this.getX(), y - this.getY(), isTop, isRtl);
                if (rtnOffset == -2 && child.getNext() == null && child.getLinkedNode() != null) {
                    child = child.getLinkedNode();
                }
                if (rtnOffset >= 0) {
                    return rtnOffset;
                }
                // step over continuation rows in the search direction
                LayoutRow next = (LayoutRow) (rtnOffset == -1 ? child.getPrevious() : child.getNext());
                while (next != null && next.getLayoutType() == 31) {
                    next = (LayoutRow) (rtnOffset == -1 ? next.getPrevious() : next.getNext());
                }
                child = next;
                childOffset = rtnOffset;
            } while (child != null);
            return rtnOffset;
        }
        // Without a position, a frame whose own direction is 0 or 1 hit-tests one unit inside its
        // left edge at y; otherwise the search starts at the last row for direction 3 and the
        // first for others, skipping type-31 rows forward.
        if (this.direction == 0 || this.direction == 1) {
            return hitTest(this.getX() + 1, y, dir, false);
        }
        LayoutRow child = (LayoutRow) (isUp ? getLastChild() : getFirstChild());
        while (child != null && child.getLayoutType() == 31) {
            child = (LayoutRow) child.getNext();
        }
        if (child != null) {
            rtnOffset = child.findPosition(offset, isPragraphStart, dir, direction, x - this.getX(), y - this.getY(), isTop, isRtl);
        }
        return rtnOffset;
    }

    /**
     * getStartOffset and getEndOffset cover the whole shape, unlike getRangeStart and getRangeEnd,
     * which cut it at continuation boundaries; -1 without shape attributes.
     */
    @Override
    public long getStartOffset(DocumentModel document) {
        return this.frameAttr == null ? -1 : this.frameAttr.getStartOffset();
    }

    @Override
    public long getEndOffset(DocumentModel document) {
        return this.frameAttr == null ? -1 : this.frameAttr.getEndOffset();
    }

    /**
     * dispose and destroy are the same operation here.
     */
    @Override
    public void dispose() {
        this.destroy();
    }

    /**
     * Walks the sibling list, so the cost grows with the number of rows.
     */
    @Override
    public LayoutNode getLastChild() {
        LayoutNode child = this.getFirstChild();
        while (child != null && child.getNext() != null) {
            child = child.getNext();
        }
        return child;
    }

    @Override
    public TextRun getModel() {
        return this.spec;
    }

    /**
     * The event hooks onBegin, onUpdate and onEnd do nothing for frames; changes arrive through
     * handleEvent.
     */
    @Override
    public void onEnd(TextEvent event) {
    }

    @Override
    public void onBegin(TextEvent event) {
    }

    @Override
    public void onUpdate(TextEvent event) {
    }

    /**
     * Outer size including insets, 0 when empty: height 50 with top inset 2 and bottom inset 3
     * gives 55 on axis 1. getOrigin pairs with it by taking off the leading inset.
     */
    @Override
    public float getExtent(byte axis) {
        if (isEmpty()) {
            return 0;
        }
        if (axis == 1) {
            return this.getHeight() + this.getTopInset() + this.getBottomInset();
        }
        return this.getWidth() + this.getLeftInset() + this.getRightInset();
    }

    @Override
    public float getOrigin(byte axis) {
        if (this.isEmpty()) {
            return 0;
        }
        if (axis == 1) {
            return this.getY() - this.getTopInset();
        }
        return this.getX() - this.getLeftInset();
    }

    /**
     * First direct child containing offset, or null; buildLayout uses it to find its starting row.
     */
    @Override
    public LayoutNode findChildByOffset(long offset, boolean isPragraphStart) {
        for (LayoutNode child = getFirstChild(); child != null; child = child.getNext()) {
            if (child.containsOffset(offset, isPragraphStart)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Decides whether offset belongs to this frame. The shape's range is tested first with a
     * boundary rule used throughout: strictly inside, at the start when not a paragraph start, or
     * at the end when it is. With range 10 to 20, offset 10 with isPragraphStart false and 20 with
     * true are inside; 20 with false is not. An unchained primary frame answers from that test
     * alone.
     */
    @Override
    public boolean containsOffset(long offset, boolean isPragraphStart) {
        if (isEmpty()) {
            return false;
        }
        long st = this.frameAttr.getStartOffset();
        long ed = this.frameAttr.getEndOffset();
        DocumentModel document = this.frameAttr.getDocument();
        if (!(st < offset && offset < ed || st == offset && !isPragraphStart || offset == ed && isPragraphStart)) {
            return false;
        }
        if (!this.embedded && this.nextFrame == null && this.linkedFrame == null) {
            return true;
        }
        // Offsets whose type bits from BitMaskUtil equal either of the two listed values belong to
        // the frame once the shape range matched.
        long kind = BitMaskUtil.getTypeBits(offset);
        if (kind == 1152921504606846976L || kind == 2305843009213693952L) {
            return true;
        }
        // While controller flag 3 is set, only primary frames claim offsets.
        if (controller.isFlagSet(3)) {
            return !embedded;
        }
        // For an embedded frame of a linked controller, the leading type-31 rows span from the
        // first one's start to the last one's end, and an offset in that span by the same boundary
        // rule belongs here. The span is computed only when the first row's delegate has a row
        // spec.
        if (controller.isLinked() && isEmbedded()) {
            long offset2 = -1;
            long offset3 = -1;
            LayoutRow line = (LayoutRow) getFirstChild();
            if (line != null && line.getLayoutType() == 31) {
                LayoutRow source = ((DelegatingNode) line).getDelegate();
                if (source != null && source.getRowSpec() != null) {
                    offset2 = line.getStartOffset(null);
                    while (line != null && line.getNext() != null
                            && ((LayoutRow) line.getNext()).getLayoutType() == 31) {
                        line = (LayoutRow) line.getNext();
                    }
                    if (line != null) {
                        offset3 = line.getEndOffset(null);
                    }
                }
                if (offset2 < offset && offset < offset3 || offset2 == offset && !isPragraphStart || offset == offset3 && isPragraphStart) {
                    return true;
                }
            }
        }
        // Then the frame's own continuation-bounded range is tested; a frame still marked disposed
        // stops here with false.
        st = this.getRangeStart(document);
        ed = this.getRangeEnd(document);
        if (st < offset && offset < ed || st == offset && !isPragraphStart || offset == ed && isPragraphStart) {
            return true;
        }
        if (this.disposed) {
            return false;
        }
        st = this.getRangeStart(document);
        ed = this.getRangeEnd(document);
        if (st < offset && offset < ed || st == offset && !isPragraphStart || offset == ed && isPragraphStart) {
            return true;
        }
        // Beyond its range, a frame with a continuation may still own an offset held by a cell of
        // its last row. lastEnd is the end of that row's last cell; in layout mode 12 an offset
        // past it in a container of type 29 may reach that container's text range end. The claim
        // is refused when lastEnd is before this frame's range end, or when offset reaches the
        // limit, except offset equal to lastEnd at a paragraph start.
        if (this.nextFrame == null) {
            return false;
        }
        LayoutRow lasts = (LayoutRow) this.getLastChild();
        if (lasts == null) {
            return false;
        }
        FrameNode lasts2 = (FrameNode) lasts.getLastChild();
        if (lasts2 == null) {
            return false;
        }
        long lastEnd = lasts2.getRangeEnd(document);
        int layoutMode = document.getEditor().getLayoutMode((DocumentRef) document);
        long limit = lastEnd;
        if (layoutMode == 12 && offset > lastEnd && lasts2.getNodeType() == 29) {
            TextRange range = ((ContainerBox) lasts2).range;
            if (range != null) {
                limit = range.getEndOffset();
            }
        }
        if (lastEnd < ed) {
            return false;
        }
        if (offset >= limit && (offset != lastEnd || !isPragraphStart)) {
            return false;
        }
        // For an embedded cell, the link chain from its head finds the piece holding offset: an
        // empty piece sitting exactly at offset is taken unless its layout type is 32, otherwise
        // the boundary rule picks the piece.
        ContainerBox task = this.controller.findCellAt(offset, isPragraphStart);
        if (task != null) {
            st = task.getStartOffset(null);
            ed = task.getEndOffset(null);
            if ((st < offset && offset < ed || st == offset && !isPragraphStart || offset == ed && isPragraphStart) && task.isEmbedded()) {
                for (LayoutNode linked = task.getHeadLink(); linked != null; linked = linked.getLinkedNode()) {
                    long linkStart = linked.getRangeStart(null);
                    long linkEnd = linked.getRangeEnd(null);
                    if (linkStart == linkEnd && linkStart == offset) {
                        ContainerBox box = (ContainerBox) linked;
                        if (box.getLayoutType() != 32) {
                            task = box;
                            break;
                        }
                    } else if (linkStart < offset && offset < linkEnd || linkStart == offset && !isPragraphStart
                            || offset == linkEnd && isPragraphStart) {
                        task = (ContainerBox) linked;
                        break;
                    }
                }
            }
            // bl is true while controller flag 22 is clear, and then containment is checked. A
            // cell in this frame belongs only if its row contains it and this frame contains the
            // row. A cell in a tight nested frame is followed up the tree: each ancestor must
            // contain the node below it, reaching this frame answers true, and a non-tight frame
            // met first answers false.
            if (task != null) {
                boolean bl = !this.controller.isFlagSet(22);
                TextFrame frame2 = task.getFrame();
                if (frame2 == null) {
                    return false;
                }
                if (frame2 == this) {
                    if (bl) {
                        FrameNode row = task.getParent();
                        if (row.isCompatible(task)) {
                            return frame2.isCompatible(row);
                        }
                        return false;
                    }
                    return true;
                }
                if (frame2.isTight()) {
                    LayoutNode target = frame2;
                    for (LayoutNode aboveTarget = frame2.getParent(); aboveTarget != null; aboveTarget = aboveTarget.getParent()) {
                        if (aboveTarget.getNodeType() == 4) {
                            if (bl && !((FrameNode) aboveTarget).isCompatible(target)) {
                                return false;
                            }
                            if (aboveTarget == this) {
                                return true;
                            }
                            if (!((TextFlowEditor) aboveTarget).isTight()) {
                                return false;
                            }
                        } else if (bl && !((FrameNode) aboveTarget).isCompatible(target)) {
                            return false;
                        }
                        target = aboveTarget;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * True only when child is a direct child; null never is.
     */
    @Override
    public boolean isCompatible(LayoutNode child) {
        if (child != null) {
            LayoutNode theChild = this.getFirstChild();
            while (theChild != null) {
                if (theChild == child) {
                    return true;
                }
                theChild = theChild.getNext();
            }
            return false;
        }
        return false;
    }

    /**
     * The frame's position is set to (x, y) before the calculator locates within its current
     * range.
     */
    @Override
    public LayoutNode findChildAt(float x, float y, float h, float wl, LayoutCalculator calculator) {
        this.setPosition(x, y);
        DocumentModel document = getDocument();
        return calculator.locate(x, y, h, wl, getRangeStart(document), getRangeEnd(document), this);
    }

    @Override
    public void setModel(TextRun spec) {
        this.spec = spec;
    }

    @Override
    public FrameRenderer getBorderDecor() {
        return null;
    }

    @Override
    public FrameRenderer getBorderPaint() {
        return this.border;
    }

    /**
     * Only a stacked controller with a border gives padding: axis 0, 1, 2 and 3 read the left,
     * right, top and bottom widths, and any width under 1 counts as 1, so 0.5 pads by 1.
     * Everything else returns 0. The cast expects the BoxBorder that buildBorders creates.
     */
    @Override
    public float getPadding(byte axis) {
        float padValue = 0;
        if (this.controller != null && this.controller.isStacked() && this.border != null) {
            BoxBorder bw = (BoxBorder) this.border;
            switch (axis) {
                case 0:
                    padValue = bw.getLeftWidth();
                    break;
                case 1:
                    padValue = bw.getRightWidth();
                    break;
                case 2:
                    padValue = bw.getTopWidth();
                    break;
                case 3:
                    padValue = bw.getBottomWidth();
                    break;
                default:
                    break;
            }
            if (padValue < 1.0f) {
                padValue = 1;
            }
        }
        return padValue;
    }

    /**
     * Column data comes from the shape; -1 when the controller is missing or disposed.
     */
    @Override
    public int getColumnCount() {
        return this.controller != null && !this.controller.isDisposed() ? this.frameAttr.getColumnCount() : -1;
    }

    @Override
    public float getColumnWidth(int indx) {
        return this.controller != null && !this.controller.isDisposed() ? this.frameAttr.getColumnWidth(indx) : -1;
    }

    /**
     * Row heights also read -1 while the frame is outdated, that is disposed or stale.
     */
    @Override
    public float getRowHeight(int indx) {
        return this.controller != null && !this.controller.isDisposed() && !this.isOutdated() ? this.controller.getRowHeight(indx) : -1.0f;
    }

    /**
     * Coarse overlap test. A missing run, empty frame or non-positive query size gives false;
     * content-cover frames give true. Otherwise the frame band is widened by 2 above, 4 below, 20
     * to the left and 52 to the right: x 100 and width 50 span 80 to 202, so a query at x 190 with
     * width 5 overlaps.
     */
    @Override
    public boolean intersects(float x, float y, float width, float height) {
        if (this.spec == null || this.isEmpty()) {
            return false;
        }
        if (width <= 0 || height <= 0) {
            return false;
        }
        float right = width + x;
        float bottom = height + y;
        float top = this.getY();
        if (this.isContentCover()) {
            return true;
        }
        float y1 = top - this.getTopInset() - 2;
        float y2 = top + this.getHeight() + this.getBottomInset() + 4;
        if (y1 < bottom && y < y2) {
            float left = this.getX();
            float x1 = left - 20;
            float x2 = left + this.getWidth() + 12 + 40;
            return x1 < right && x < x2;
        }
        return false;
    }

    /**
     * Frames add nothing when merging; result comes back untouched.
     */
    @Override
    public Bounds mergeAt(long cellOffset, Bounds b, boolean isPragraphStart, Bounds result) {
        return result;
    }

    /**
     * Only the controller's primary frame disposes the controller, the border and every following
     * frame; other frames just drop their references. The next link is read before each dispose
     * because destroying a TextFrame clears its nextFrame. A frame whose released field is already
     * set returns at once.
     */
    @Override
    public void destroy() {
        if (this.released) {
            return;
        }
        if (controller != null && this == this.controller.getPrimaryFrame()) {
            this.controller.dispose();
            if (border != null) {
                this.border.dispose();
            }
            FrameNode following;
            for (FrameNode next = this.nextFrame; next != null; next = following) {
                following = next.getNextFrame();
                next.dispose();
            }
        }
        super.destroy();

        this.border = null;
        controller = null;
        frameAttr = null;
        linkedFrame = null;
        nextFrame = null;
        spec = null;
        this.border = null;
        this.indexRange = null;
        this.cachedFrame = null;
        this.location = null;
        this.parentNode = null;
        this.cachedBounds = null;
    }

    @Override
    public void setAttr(PageNode attr) {
        this.frameAttr = (ShapeNode) attr;
    }

    @Override
    public PageNode getAttr() {
        return this.frameAttr;
    }

    /**
     * Width adjustment is fixed at 0 and setWidthAdjust stores nothing.
     */
    @Override
    public void setWidthAdjust(float v) {
    }

    @Override
    public float getWidthAdjust() {
        return 0;
    }

    /**
     * Width plus inner padding; with auto width that is the result. Otherwise alignment 2 takes
     * off the controller's right offset and the right margin, alignment 1 the left ones. Width
     * 100, padding 4, alignment 2, right offset 6 and right margin 3 give 95. Empty frames give 0.
     */
    @Override
    public float computeWidth() {
        if (this.isEmpty()) {
            return 0;
        }
        float w = 0;
        if (this.controller.useVisualBounds) {
            w = getWidth() + getPaddingValue();
        } else {
            w = getWidth() + getPaddingValue();
        }
        if (this.controller.isAutoWidth()) {
            return w;
        }
        byte align = this.controller.getAlignment();
        if (align == 2) {
            w = w - this.controller.getRightOffset(true, (byte) 0) - this.getRightMargin();
        } else if (align == 1) {
            w = w - this.controller.getLeftOffset(true, (byte) 0) - this.getLeftMargin();
        }
        return w;
    }

    /**
     * Default height is the current height with no insets.
     */
    @Override
    public float computeHeightDefault() {
        return this.getHeight();
    }

    /**
     * Builds an empty row for the spec with the controller's direction; a null spec gives null.
     */
    @Override
    public RowNode createLayoutFor(PageNode spec) {
        RowNode rowBase = null;
        if (spec == null) {
            return rowBase;
        }
        ContainerNode rowSpec = (ContainerNode) spec;
        LayoutRow row = new LayoutRow(rowSpec, this.controller);
        row.setDirection(this.controller.getDirection());
        return row;
    }

    /**
     * Builds a row with one cell per item of the row spec, in order, passing both neighbouring row
     * specs to each cell. Cell direction is set only when isPragraphStart is false;
     * rebuildChildren passes the style's stacked flag in that slot, so cells of a stacked style do
     * not get it here.
     */
    @Override
    public RowNode createRowFor(PageNode rowSpec, ContainerNode prevSpec, ContainerNode nextSpec, boolean isPragraphStart, short direction) {
        ContainerNode spec = (ContainerNode) rowSpec;
        LayoutRow rowBase = new LayoutRow(spec, this.controller);
        rowBase.setDirectionValue(direction);
        ArrayList cellList = spec.getItems();
        int cellCount = cellList.size();
        for (int cellIndx = 0; cellIndx < cellCount; ++cellIndx) {
            ContainerBox cell = (ContainerBox) rowBase.createCell((PageNode) cellList.get(cellIndx), prevSpec, nextSpec, isPragraphStart, direction);
            rowBase.appendChild(cell);
            if (!isPragraphStart) {
                cell.setDirectionValue(direction);
            }
        }
        return rowBase;
    }

    /**
     * Rebuilds every row from the shape's row specs. The old row list is cleared and replaced by
     * one sized to the row count, and the child list is emptied before new rows are appended. Rows
     * are chained through setNextRow, the last one pointing to null, and the same row objects fill
     * the row list that getRow and getItemCount read. disposed is set and the controller marked
     * dirty with 9 so a layout follows.
     */
    public void rebuildChildren() {
        ArrayList rows = this.frameAttr.getShapes();
        int rowCount = rows.size();
        RowList oldRows = this.controller.getRowList();
        if (oldRows != null) {
            oldRows.clear();
            oldRows = null;
        }

        RowList metrics = new RowList(rowCount);
        this.controller.setRowList(metrics);
        this.clearChildren();
        ObjectStyle os = this.frameAttr.getStyle();
        boolean stacked = os.isStacked();
        if (stacked) {
            this.buildBorders();
        }
        int fillDirection = os.getFillDirection() == 0 ? 0 : 1;

        // cellSpec trails one row behind, giving each new row its previous spec while the next one
        // is read ahead; the factory is switched inactive before building.
        LayoutRow prev = null;
        ContainerNode cellSpec = null;
        ((PageStateFactory) this.controller.getFactory()).setActive(false);
        for (int indx = 0; indx < rowCount; ++indx) {
            ContainerNode nextSpec = (ContainerNode) rows.get(indx);
            LayoutRow currentRow = (LayoutRow) this.createRowFor((PageNode) rows.get(indx), cellSpec,
                    indx + 1 < rowCount ? (ContainerNode) rows.get(indx + 1) : null, stacked, (short) fillDirection);
            cellSpec = nextSpec;
            this.appendChild(currentRow);
            if (prev != null) {
                prev.setNextRow(currentRow);
            }
            metrics.add(currentRow);
            prev = currentRow;
        }
        if (prev != null) {
            prev.setNextRow(null);
        }

        metrics.trimToSize();
        this.disposed = true;
        this.controller.markDirty(9);
    }

    /**
     * Reuses the existing next frame, after clearing its layout, or makes a new linked frame,
     * which builds no controller or rows. Either way it gets this frame's controller and border,
     * links back to this frame, becomes this frame's next frame, and has refresh-pending and
     * breakable cleared.
     */
    @Override
    public TextFrame createContinuation() {
        TextFrame frame;
        if (this.nextFrame == null) {
            frame = new TextFrame(this.spec, this.frameAttr, true);
        } else {
            frame = (TextFrame) this.nextFrame;
        }
        frame.setEmbedded(true);
        if (this.nextFrame != null) {
            this.nextFrame.clearLayout();
        }
        frame.setController(this.controller);
        if (this.border != null) {
            frame.setRenderer(border);
        }
        frame.setLinkedFrame(this);
        this.setNextFrame(frame);
        frame.setRefreshPending(false);
        frame.setBreakable(false);

        return frame;
    }

    @Override
    public FrameNode getNextFrame() {
        return this.nextFrame;
    }

    @Override
    public FrameNode getLinkedFrame() {
        return this.linkedFrame;
    }

    @Override
    public void setNextFrame(FrameNode frame) {
        this.nextFrame = frame;
    }

    @Override
    public void setLinkedFrame(FrameNode frame) {
        this.linkedFrame = frame;
    }

    @Override
    public void setUpdateFlag(int updateFlag) {
    }

    @Override
    public int getLayoutKind() {
        return 4;
    }

    @Override
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    /**
     * Drops all children at once by clearing the first-child link; the rows are not disposed.
     */
    @Override
    public void clearChildren() {
        if (this.getFirstChild() != null) {
            this.setFirstChild(null);
        }
    }

    /**
     * A frame is its own frame, which lets containsOffset compare a cell's frame with this.
     */
    @Override
    public TextFrame getFrame() {
        return this;
    }

    @Override
    public ShapeNode getShapeAttr() {
        return this.frameAttr;
    }

    @Override
    public void setRenderer(FrameRenderer border) {
        this.border = border;
    }

    @Override
    public void setPadType(byte padType) {
    }

    @Override
    public byte getPadType() {
        // Pad type is fixed at 16 and setPadType stores nothing.
        return (byte) 16;
    }

    /**
     * invalidate(true) drops the cached frame bounds. Otherwise a bordered frame is placed again
     * from its anchor, with the same tight-frame and absolute-row clamping rules used in
     * getPoint and paintFrame. The parent is invalidated only when refresh differs from
     * disposed.
     */
    @Override
    public void invalidate(boolean refresh) {
        if (refresh) {
            this.cachedFrame = null;
        } else if (this.hasBorderFlag()) {
            Bounds calcInfo = CellStyle.computeAnchor(this, Bounds.getShared());
            if (calcInfo != null) {
                float newLeft = this.getOffsetX(false);
                float newTop = this.getOffsetY(false);
                if (newLeft < 0 && borderFlag && isTight()) {
                    newLeft = 0;
                }
                // Inside an absolute row with coordinate mode 1, the top is pulled up so the
                // frame's outer height fits the row: row height 100, outer height 40 and top 80
                // give 60, never below 0.
                if (isTight() && this.getParent() != null && this.getParent().getParent() != null) {
                    PositionStyle ps = ((LayoutRow) this.getParent().getParent()).getRowSpec().getPositionStyle();
                    if (ps.isAbsolute() && ps.getCoordinateMode() == 1) {
                        float rtop = ps.getHeight();
                        if (newTop + this.getExtent((byte) 1) > rtop) {
                            newTop = Math.max(0, rtop - this.getExtent((byte) 1));
                        }
                    }
                }
                // The new position is the offset relative to the anchor from
                // CellStyle.computeAnchor, whose shared Bounds is released by flush once read.
                float newX = newLeft - calcInfo.x;
                float newY = newTop - calcInfo.y;
                calcInfo.flush();
                this.setPosition(newX, newY);
                // With rightExtra set, insets are chosen so left inset, width and right inset add
                // up to rightExtra: x 30, leftExtra 10, rightExtra 200 and width 120 give insets
                // 20 and 60.
                if (this.rightExtra > 0) {
                    float newLeftInset = newX - this.leftExtra;
                    float newRightInset = this.rightExtra - newLeftInset - this.getWidth();
                    this.setLeftInset(newLeftInset);
                    this.setRightInset(newRightInset);
                }
            }
        }
        if (refresh ^ this.disposed) {
            this.cachedFrame = null;
            super.invalidate(refresh);
        }
    }

    /**
     * With forPicture, each row in the row list is invalidated recursively with both flags true
     * before the frame itself is invalidated with isShape.
     */
    @Override
    public void invalidateAll(boolean isShape, boolean forPicture) {
        if (forPicture && this.frameAttr != null) {
            RowList rowList = this.controller.getRowList();
            if (rowList != null) {
                int rowCount = rowList.size();
                for (int indx = 0; indx < rowCount; ++indx) {
                    ((FrameNode) rowList.get(indx)).invalidateAll(true, true);
                }
            }
        }
        this.invalidate(isShape);
    }

    /**
     * Every cell of every row in the row list is invalidated with forPicture, skipping missing
     * rows, and then the frame itself.
     */
    @Override
    public void invalidateCells(boolean forPicture) {
        if (this.frameAttr != null) {
            RowList rowList = controller.getRowList();
            if (rowList != null) {
                int rowCount = rowList.size();
                for (int indx = 0; indx < rowCount; ++indx) {
                    LayoutRow row = (LayoutRow) rowList.get(indx);
                    if (row != null) {
                        int cellCount = row.getItemCount();
                        for (int c = 0; c < cellCount; ++c) {
                            row.getCell(c).invalidate(forPicture);
                        }
                    }
                }
            }
        }
        this.invalidate(forPicture);
    }

    @Override
    public void setTopOffset(float top) {
    }

    /**
     * invalidate(true) drops the cached rectangle first. Leading rows of layout kind 31 are
     * disposed, the first later row loses its previous link, and then all children are detached;
     * rows after the leading ones are detached but not disposed.
     */
    @Override
    public void clearLayout() {
        this.invalidate(true);
        LayoutNode child = null;
        FrameNode nextSibling;
        for (FrameNode nextChild = (FrameNode) getFirstChild(); nextChild != null && nextChild.getLayoutKind() == 31; nextChild = nextSibling) {
            nextSibling = (FrameNode) nextChild.getNext();
            nextChild.dispose();
            child = nextChild;
        }
        if (child != null) {
            LayoutNode following = child.getNext();
            if (following != null) {
                following.setPrevious(null);
            }
        }
        setFirstChild(null);
    }

    @Override
    public boolean isPrimary() {
        return !embedded;
    }

    @Override
    public TableLayout getController() {
        return controller;
    }

    /**
     * Counts rows in the controller's row list, not child nodes, so delegate rows added by
     * buildRowChain are not included; countChildren counts the actual children.
     */
    @Override
    public int getItemCount() {
        if (controller != null) {
            RowList rowList = controller.getRowList();
            if (rowList != null) {
                return rowList.size();
            }
        }
        return 0;
    }

    /**
     * Counts children that are not continuations: no backward link and layout kind other than 31.
     */
    @Override
    public short countPrimaryRows() {
        short rowStart = 0;
        if (controller != null) {
            for (LayoutNode nextSibling = getFirstChild(); nextSibling != null; nextSibling = nextSibling.getNext()) {
                if (((FrameNode) nextSibling).getLinkedFrame() == null && ((FrameNode) nextSibling).getLayoutKind() != 31) {
                    ++rowStart;
                }
            }
            return rowStart;
        }
        return rowStart;
    }

    @Override
    public int countChildren() {
        int i = 0;
        for (LayoutNode nextSibling = getFirstChild(); nextSibling != null; nextSibling = nextSibling.getNext()) {
            ++i;
        }
        return i;
    }

    /**
     * Rows are fetched from the controller by index, which continuation frames share with their
     * primary.
     */
    @Override
    public RowNode getRow(int index) {
        return this.controller == null ? null : this.controller.getChildAt(index);
    }

    /**
     * Resets style on every row and on each row's continuations, first its next frame and then the
     * continuation chain. With a linked controller, the leading type-31 rows of every frame from
     * the primary onward are reset too.
     */
    protected void resetStyles() {
        int rowCount = this.getItemCount();
        for (int indx = 0; indx < rowCount; ++indx) {
            RowNode rowNode = getRow(indx);
            if (rowNode != null) {
                ((LayoutRow) rowNode).resetStyle();
                for (LayoutRow row = (LayoutRow) rowNode.getNextFrame(); row != null; row = (LayoutRow) row.getContinuation()) {
                    row.resetStyle();
                }
            }
        }
        if (this.controller.isLinked()) {
            for (TextFlowEditor threadedRow = this.controller.getPrimaryFrame(); threadedRow != null; threadedRow = (TextFrame) threadedRow.getNextFrame()) {
                for (LayoutRow row = (LayoutRow) threadedRow.getFirstChild(); row != null && row.getLayoutType() == 31; row = (LayoutRow) row.getNext()) {
                    row.resetStyle();
                }
            }
        }
    }

    /**
     * Builds a collapsed box border from the style's border spec. A side gets a stroke only when
     * its type is not -1, with its width in points converted by POINT_TO_PIXEL. When the fill
     * direction is not 0, the top stroke comes from the bottom settings and the bottom stroke from
     * the top ones. Top and bottom strokes get style flag 1, corners join the adjoining strokes,
     * and any previous border is disposed before being replaced.
     */
    protected void buildBorders() {
        ObjectStyle os = this.frameAttr.getStyle();
        BorderSpec styleAttr = os.getBorderSpec();
        int direction = os.getFillDirection();

        BorderStroke borderLeft = null;
        BorderStroke borderRight = null;
        BorderStroke borderBottom = null;
        BorderStroke borderTop = null;
        if (styleAttr.leftType != -1) {
            borderLeft = CellStyle.createStroke(styleAttr.leftType, resolveBorderColor(styleAttr.leftType, styleAttr.leftColor, 2),
                    styleAttr.leftWidth * DlgUtility.POINT_TO_PIXEL);
        }
        if (styleAttr.rightType != -1) {
            borderRight = CellStyle.createStroke(styleAttr.rightType, resolveBorderColor(styleAttr.rightType, styleAttr.rightColor, 3),
                    styleAttr.rightWidth * DlgUtility.POINT_TO_PIXEL);
        }
        if (styleAttr.topType != -1) {
            if (direction == 0) {
                borderTop = CellStyle.createStroke(styleAttr.topType, resolveBorderColor(styleAttr.topType, styleAttr.topColor, 0),
                        styleAttr.topWidth * DlgUtility.POINT_TO_PIXEL);
            } else {
                borderTop = CellStyle.createStroke(styleAttr.bottomType, resolveBorderColor(styleAttr.bottomType, styleAttr.bottomColor, 0),
                        styleAttr.bottomWidth * DlgUtility.POINT_TO_PIXEL);
            }
        }
        if (borderTop != null) {
            borderTop.setStyleFlag(1);
        }
        if (styleAttr.bottomType != -1) {
            if (direction == 0) {
                borderBottom = CellStyle.createStroke(styleAttr.bottomType, resolveBorderColor(styleAttr.bottomType, styleAttr.bottomColor, 1),
                        styleAttr.bottomWidth * DlgUtility.POINT_TO_PIXEL);
            } else {
                borderBottom = CellStyle.createStroke(styleAttr.topType, resolveBorderColor(styleAttr.topType, styleAttr.topColor, 1),
                        styleAttr.topWidth * DlgUtility.POINT_TO_PIXEL);
            }
        }
        if (borderBottom != null) {
            borderBottom.setStyleFlag(1);
        }
        BorderCorner topLeft = CellStyle.createCorner(null, borderLeft, borderTop, null);
        BorderCorner topRight = CellStyle.createCorner(borderTop, borderRight, null, null);
        BorderCorner bottomLeft = CellStyle.createCorner(null, null, borderBottom, borderLeft);
        BorderCorner bottomRight = CellStyle.createCorner(borderBottom, null, null, borderRight);
        BoxBorder border = BoxBorder.create(borderTop, borderLeft, borderBottom, borderRight, styleAttr.mode);
        border.setCorners(topLeft, bottomLeft, bottomRight, topRight);
        border.setInsets(-1.0f, -0.5f, 0, -0.5f);
        border.setCollapsed(true);

        if (this.border != null) {
            this.border.dispose();
        }
        this.border = border;
    }

    /**
     * Border types 22 and 23 take a shade from BorderStrokeFactory: sides 0 and 2, which
     * buildBorders uses for top and left, get the first shade, sides 1 and 3 the third. Other
     * types, or fewer than three shades, keep the given colour.
     */
    private Color resolveBorderColor(int flag, Color color, int side) {
        if (flag < 22 || flag > 23) {
            return color;
        }
        Color[] result = BorderStrokeFactory.getShades(flag, color);
        if (result == null || result.length < 3) {
            return color;
        }
        boolean useLeft = side == 2 || side == 0;
        return useLeft ? result[0] : result[2];
    }

    /**
     * Inner padding from the style, 0 without a live controller.
     */
    @Override
    public float getPaddingValue() {
        return this.controller == null || this.controller.isDisposed() ? 0 : this.frameAttr.getStyle().getInnerPadding();
    }

    /**
     * Tightness is the controller's; missing or disposed controllers count as not tight, which
     * stops the upward propagation in markDisposed, setDisposedFlag and invalidateLayout.
     */
    @Override
    public boolean isTight() {
        return this.controller == null || this.controller.isDisposed() ? false : this.controller.isTight();
    }

    @Override
    public int getStartLevel(DocumentModel document) {
        return 0;
    }

    @Override
    public char lastCharAt() {
        return '\u0010';
    }

    /**
     * Frames with the border flag are not inline.
     */
    @Override
    public boolean isInline() {
        return !this.hasBorderFlag();
    }

    /**
     * Builds the CellInfo that initFromPrototype reads back: a copy of the spacing info with this
     * run's id, the embedded flag, and offset -1 for a frame marked with extraState 2, which
     * initFromPrototype sets for continuation offset -1.
     */
    @Override
    public CellInfo createBinder(DocumentModel document) {
        CellInfo vertical = new CellInfo();
        vertical.copyFrom(this.spacing);
        vertical.setRunId(this.spec.getId(document));
        if (this.extraState == 2) {
            vertical.setOffset(-1);
        } else {
            vertical.setOffset(this.spacing.getOffset());
        }
        vertical.setEmbedded(this.embedded);
        return vertical;
    }

    /**
     * Points every row at this frame, applies the context's attributes to each of its cells, then
     * compacts the row.
     */
    protected void refreshChildStyles(CellInfo context) {
        int rowsCount = this.getItemCount();
        for (int rowIndx = 0; rowIndx < rowsCount; ++rowIndx) {
            LayoutRow rowItem = (LayoutRow) getRow(rowIndx);
            rowItem.setFrame(this);
            int thrCount = rowItem.getItemCount();
            for (int thrIndx = 0; thrIndx < thrCount; ++thrIndx) {
                ((ContainerBox) rowItem.getCell(thrIndx)).applyAttrs(context);
            }
            rowItem.compact();
        }
    }

    /**
     * Hands cells back to the controller's factory for reuse when they have no backward link and
     * the controller allows it. Non-tight frames recycle from every row. Tight frames do so only
     * while outdated, only from dirty rows and only cells that are outdated themselves, and
     * compact their rows only in that case.
     */
    protected void removeUnused(boolean isTight) {
        int rowCount = this.getItemCount();
        if (!isTight) {
            for (int rowIndx = 0; rowIndx < rowCount; ++rowIndx) {
                LayoutRow rowLayout = (LayoutRow) this.controller.getChildAt(rowIndx);
                int cellCount = rowLayout.getItemCount();
                for (int cellIndx = 0; cellIndx < cellCount; ++cellIndx) {
                    ContainerBox co = (ContainerBox) rowLayout.getCell(cellIndx);
                    if (co != null && co.getLinkedFrame() == null && this.controller.canRecycle(co)) {
                        ((PageStateFactory) this.controller.getFactory()).recycle(co);
                    }
                }
                rowLayout.compact();
            }
            return;
        }
        if (this.isOutdated()) {
            for (int rowIndx = 0; rowIndx < rowCount; ++rowIndx) {
                LayoutRow rowLayout = (LayoutRow) this.controller.getChildAt(rowIndx);
                if (rowLayout.isDirty()) {
                    int cellCount = rowLayout.getItemCount();
                    for (int cellIndx = 0; cellIndx < cellCount; ++cellIndx) {
                        ContainerBox co = (ContainerBox) rowLayout.getCell(cellIndx);
                        if (co.isOutdated() && co.getLinkedFrame() == null && this.controller.canRecycle(co)) {
                            ((PageStateFactory) this.controller.getFactory()).recycle(co);
                        }
                    }
                }
                rowLayout.compact();
            }
        }
    }

    /**
     * Margins follow text direction: direction 1 puts the start margin on the left and the end
     * margin on the right, others the reverse. Start margin 5 and end margin 3 give left 3 and
     * right 5 for direction 0.
     */
    @Override
    public float getLeftMargin() {
        if (this.isEmpty()) {
            return 0;
        }
        return this.controller.getDirection() == 1 ? this.controller.getStartMargin() : this.controller.getEndMargin();
    }

    @Override
    public float getRightMargin() {
        if (this.isEmpty()) {
            return 0;
        }
        return this.controller.getDirection() == 1 ? this.controller.getEndMargin() : this.controller.getStartMargin();
    }

    /**
     * Baseline comes from the controller, 0 for empty frames.
     */
    @Override
    public float getBaselineOffset() {
        return this.isEmpty() ? 0 : this.controller.getBaseline();
    }

    /**
     * Restores a frame from stored CellInfo, the counterpart of createBinder. The continuation
     * offset selects the case: -1 registers the frame, marks extraState 2 and drops its children;
     * a primary frame is registered; an embedded frame is appended at the tail of the chain found
     * in previousRange by its link key, or registered with extraState 3 when no head exists.
     * Without previousRange, -1 gives extraState 2 and a positive offset 3.
     */
    @Override
    public void initFromPrototype(DocumentModel document, DocLoader loader, ElementMap previousRange, boolean repaired, float mag, CellInfo spacing, short direction) {
        this.spacing = spacing;
        this.direction = direction;
        this.spec = (TextRun) CellLookup.getValueAt(loader, spacing.getRunId(), 0);
        int size = this.getContinuationOffset();
        this.embedded = this.spacing.isEmbedded();
        if (previousRange != null) {
            if (size == -1) {
                previousRange.add(this);
                this.extraState = 2;
                this.setChildCount(0);
            } else if (!this.embedded) {
                previousRange.add(this);
            } else {
                TextFrame prev = (TextFrame) previousRange.get(TextEditUtil.getKey(document, this.spec.getLinkKey(document)));
                if (prev != null) {
                    while (prev.getLinkedNode() != null) {
                        prev = (TextFrame) prev.getLinkedNode();
                    }
                    prev.linkNext(this);
                    setLinkedFrame(prev);
                } else {
                    previousRange.add(this);
                    this.extraState = 3;
                }
            }
        } else if (size == -1) {
            this.extraState = 2;
            this.setChildCount(0);
        } else if (size > 0) {
            this.extraState = 3;
        }

        // repaired scales the spacing by mag and the point-to-pixel factor; the border flag and
        // orientation then come from the sheet format.
        if (repaired) {
            this.spacing.scale(mag, DlgUtility.POINT_TO_PIXEL);
        }
        SheetFormat cellFormat = (SheetFormat) document.getEditor();
        DocumentRef cellAttr = this.spec.getDocumentRef();
        this.borderFlag = cellFormat.hasBorder(cellAttr);
        this.setOrientation((byte) cellFormat.getOrientation(cellAttr));

        // An embedded frame takes the controller of the frame registered under its link key;
        // previousRange must be non-null here.
        if (this.embedded) {
            TextFrame prev = (TextFrame) previousRange.get(TextEditUtil.getKey(document, this.spec.getLinkKey(document)));
            if (prev != null) {
                this.setController(prev.getController());
            }
        }

        // A bordered frame's location is set so that getOffsetX(false) equals the anchor x plus
        // left margin plus the frame's x, and likewise for y without a margin; repaired anchors
        // are first turned from mag-scaled values into pixels. Coordinate state 2 is then written
        // to the shape.
        if (this.hasBorderFlag()) {
            Bounds calcInfo = CellStyle.computeAnchor(this, Bounds.getShared());
            if (calcInfo != null) {
                if (repaired) {
                    calcInfo.x = calcInfo.x / mag * DlgUtility.POINT_TO_PIXEL;
                    calcInfo.y = calcInfo.y / mag * DlgUtility.POINT_TO_PIXEL;
                }
                calcInfo.x += this.getLeftMargin();
                this.setLocation(new Point2D.Float(calcInfo.x - this.getOffsetX(true) + this.getX(), calcInfo.y - this.getOffsetY(true) + this.getY()));
                this.getFrameAttr().setCoordinateState((byte) 2);
                calcInfo.flush();
            }
        }
    }

    /**
     * Resets widths on the given row and every following sibling.
     */
    private void resetWidthsChain(LayoutRow rowBase) {
        LayoutRow row = rowBase;
        while (row != null) {
            row.resetWidths();
            row = (LayoutRow) row.getNext();
        }
    }

    /**
     * Lays out rows from the one holding the lookup offset, returning the area touched in
     * actualInfo; without a live controller or starting row it comes back as given or newly
     * created. mode reaches the rows after FlagUtil.set with 9 false and 27 true. lookup is the
     * later of start and the range start. last is end when end is after start, otherwise start
     * mirrored past end: start 100 and end 90 give 110.
     */
    @Override
    public Bounds buildLayout(DocumentModel sheetDoc, LayoutSession doc2Layout, TextEditor conAdaptor,
            LayoutOptions layoutParams, Vector bookmarkLocs, Vector anchors, Bounds actualInfo,
            long start, long end, long lookupOffset, short canvasIDin, int mode, float indent) {
        if (actualInfo == null) {
            actualInfo = new Bounds();
        }
        if (controller == null || controller.isDisposed()) {
            return actualInfo;
        }
        int _mode = FlagUtil.set(FlagUtil.set(mode, 9, false), 27, true);
        LayoutOptions layParamsNew = new LayoutOptions();
        long rangeStart = getRangeStart(sheetDoc);
        long lookup = rangeStart > start ? rangeStart : start;
        long last = end > start ? end : start - end + start;
        LayoutRow row = (LayoutRow) this.findChildByOffset(lookup, false);
        if (row == null) {
            return actualInfo;
        }
        // options.nested is forced on while rows lay out and restored before the normal return.
        boolean saveFlag = doc2Layout.options.nested;
        doc2Layout.options.nested = true;
        LayoutRow firstRow = row;
        long rowStart = lookup;
        // Widths are reset for every row of the frame, not only those about to be laid out.
        resetWidthsChain((LayoutRow) getFirstChild());
        float indented = GlyphSpacing.OFFSET;
        // The initial bounds cover the frame plus 12 and GlyphSpacing.OFFSET in width and 2 in
        // height, starting at y -1.
        actualInfo.setBounds(0, -1, getWidth() + 12 + indented, getHeight() + 2);
        Vector lineAnchors = new Vector<>();
        float delta = 0;
        LayoutNode lineNext = null;
        boolean hasFloating = false;
        controller.setLaidOut(false);
        // Each row is laid out and delta grows by its new height less its lineGap; the following
        // row is moved down by the running delta. Two rows 20 high with gap 2 shift the second by
        // 18 and leave delta 36. A row with no container at lookup adds its height less gap
        // without layout and stops the pass; the pass also stops once a row ends past last.
        while (row != null) {
            lineAnchors.clear();
            ContainerBox container = (ContainerBox) row.getChildAtOffset(lookup, false);
            if (container == null) {
                delta += row.getHeight() - row.lineGap;
                lineNext = row.getNext();
                break;
            }
            float modifier = delta - row.lineGap;
            row.layout(sheetDoc, doc2Layout, conAdaptor, layParamsNew, lineAnchors, anchors, start, end, canvasIDin, _mode, indent, true);
            delta = modifier + row.getHeight();
            // hasFloating records that a primary, non-tight frame with a continuation met a row
            // with floating content, which later shifts rows in the continuation frames.
            if (!isEmbedded() && this.nextFrame != null && row.hasFloating() && !this.isTight()) {
                hasFloating = true;
            }
            lookup = row.getRangeEnd(sheetDoc);
            row = (LayoutRow) row.getNext();
            if (lookup <= last) {
                if (row != null) {
                    row.setY(row.getY() + delta);
                }
                continue;
            }
            lineNext = row;
            row = null;
        }
        // second pass over the same rows when the controller asks for it
        if (this.controller.needsSecondPass() && this.controller.hasDeferred()) {
            delta = 0;
            LayoutRow row2 = firstRow;
            long stars = rowStart;
            while (row2 != null) {
                lineAnchors.clear();
                ContainerBox container = (ContainerBox) row2.getChildAtOffset(stars, false);
                if (container == null) {
                    delta += row2.getHeight() - row2.lineGap;
                    lineNext = row2.getNext();
                    break;
                }
                float modifier = delta - row2.lineGap;
                row2.layout(sheetDoc, doc2Layout, conAdaptor, layParamsNew, lineAnchors, anchors, start, end, canvasIDin, _mode, indent, false);
                delta = modifier + row2.getHeight();
                if (!isEmbedded() && this.nextFrame != null && row2.hasFloating() && !this.isTight()) {
                    hasFloating = true;
                }
                stars = row2.getRangeEnd(sheetDoc);
                row2 = (LayoutRow) row2.getNext();
                if (stars <= last) {
                    if (row2 != null) {
                        row2.setY(row2.getY() + delta);
                    }
                    continue;
                }
                lineNext = row2;
                row2 = null;
            }
        }

        // Rows after the laid-out ones move by the running delta, which keeps adding each row's
        // height less its gap, and the frame height grows by the final delta.
        while (lineNext != null) {
            lineNext.setY(lineNext.getY() + delta);
            delta += lineNext.getHeight() - ((LayoutRow) lineNext).lineGap;
            lineNext = lineNext.getNext();
        }
        setHeight(getHeight() + delta);
        // In each continuation frame, leading placeholder rows are placed at their source row's x,
        // stacked from the top padding when the controller is stacked; rows after them move down
        // by the sum of the source heights less gaps.
        if (hasFloating) {
            float deltaStacked = controller.isStacked() ? getPadding((byte) 2) : 0;
            for (TextFrame inthread = (TextFrame) this.nextFrame; inthread != null; inthread = (TextFrame) inthread.getNextFrame()) {
                boolean hasTightFlow = false;
                LayoutNode child = inthread.getFirstChild();
                float modifier2 = deltaStacked;
                float delta2 = 0;
                while (child != null && ((LayoutRow) child).isPlaceholder()) {
                    LayoutRow source = ((DelegatingNode) child).getDelegate();
                    float oldX = source.getX();
                    delta2 += source.getHeight() - source.lineGap;
                    child.setPosition(oldX, modifier2);
                    modifier2 += child.getHeight();
                    hasTightFlow = true;
                    child = child.getNext();
                }
                if (hasTightFlow) {
                    while (child != null) {
                        child.setY(child.getY() + delta2);
                        child = child.getNext();
                    }
                }
            }
        }
        // Floating content is laid out over the frame's outer box with the controller's floating
        // width, after attaching it to this frame when controller flag 11 is set and the frame is
        // tight; state 21 is then cleared.
        if (this.controller.hasFloating()) {
            if (this.controller.isFlagSet(11) && this.isTight()) {
                this.controller.attachFloating(this);
            }
            controller.layoutHelper.layoutFloating(sheetDoc, doc2Layout, conAdaptor, layoutParams, bookmarkLocs, anchors, canvasIDin, _mode,
                    this.getOrigin((byte) 0), this.getOrigin((byte) 1), this.controller.getFloatingWidth(), this.getExtent((byte) 1), this);
            this.controller.clearState(21);
        }
        // The refreshing bit 1 is set for non-tight frames when controller flag 12 is set, and
        // cleared otherwise.
        this.setFlag(1, !this.isTight() && this.controller.isFlagSet(12));
        CellStyle.expandBounds(0, -1, this.getWidth() + 12 + indented, getHeight() + 2, actualInfo);
        LayoutUtils.adjustBounds(this, actualInfo);
        // A frame without the border flag widens the bounds horizontally to cover its parent's
        // extent in this frame's terms. With bounds x 0 and width 100, frame x 10, parent x 5,
        // parent origin 0 and parent extent 200, the parent's left is -15 and the right max(185,
        // 100) is 185, so x -15 and width 200.
        if (!hasBorderFlag()) {
            LayoutNode parent = getParent();
            if (parent != null) {
                float oldLef = actualInfo.x - (this.getX() + parent.getX() - parent.getOrigin((byte) 0));
                float expectWidth = Math.max(oldLef + parent.getExtent((byte) 0), actualInfo.x + actualInfo.width);
                float newX = Math.min(oldLef, actualInfo.x);
                actualInfo.setBounds(newX, actualInfo.y, expectWidth - newX, actualInfo.height);
            }
        }
        doc2Layout.options.nested = saveFlag;
        return actualInfo;
    }

    /**
     * Sets disposed and, for tight frames, repeats the call on the parent, which must be a
     * FrameNode. setDisposedFlag does the same without isFullSize.
     */
    @Override
    public void markDisposed(boolean isFullSize, boolean reset) {
        this.disposed = reset;
        if (this.isTight()) {
            LayoutNode parent = this.getParent();
            if (parent != null) {
                ((FrameNode) parent).markDisposed(isFullSize, reset);
            }
        }
    }

    @Override
    public void setDisposedFlag(boolean reset) {
        this.disposed = reset;
        if (this.isTight()) {
            LayoutNode parent = this.getParent();
            if (parent != null) {
                ((FrameNode) parent).setDisposedFlag(reset);
            }
        }
    }

    /**
     * invalidate(toParent) runs first; skipIfTight marks the frame stale, so isOutdated turns
     * true, and skipOnly resets the controller's layout. Tight frames repeat the call on their
     * FrameNode parent.
     */
    @Override
    public void invalidateLayout(boolean toParent, boolean skipOnly, boolean skipIfTight) {
        if (this.controller == null) {
            return;
        }
        this.invalidate(toParent);
        if (skipIfTight) {
            this.setStale(true);
        }
        if (skipOnly) {
            this.controller.resetLayout();
        }
        if (!this.isTight()) {
            return;
        }
        LayoutNode parent = this.getParent();
        if (parent == null) {
            return;
        }
        ((FrameNode) parent).invalidateLayout(toParent, skipOnly, skipIfTight);
    }

    /**
     * Delegates to the layout helper for non-empty frames.
     */
    protected void layoutBelow(DocumentModel document, LayoutSession doc2Layout, TextEditor conAdaptor, int mode) {
        if (!isEmpty()) {
            controller.layoutHelper.layoutBelow(document, doc2Layout, conAdaptor, true, mode, this);
        }
    }

    /**
     * Builds a chain of DelegatingNode rows standing for rows 0 to count inclusive of the
     * controller, skipping hidden ones. Each delegate is linked after the previous one and only
     * the first is appended as a child here. Returns the last delegate, or null when every row was
     * hidden.
     */
    protected LayoutRow buildRowChain(int count) {
        DelegatingNode last = null;
        LayoutRow reusable = null;
        int indx = 0;
        while (indx <= count) {
            LayoutRow row = (LayoutRow) controller.getChildAt(indx++);
            if (row.isHidden()) {
                continue;
            }
            int colCount = row.getItemCount();
            DelegatingNode thr;
            if (reusable != null) {
                thr = (DelegatingNode) reusable;
                reusable = (LayoutRow) reusable.getNext();
            } else {
                thr = new DelegatingNode(colCount);
            }
            if (thr == null) {
                thr = new DelegatingNode(row);
            } else {
                thr.setDelegate(row);
            }
            thr.linkTo(last);
            if (last == null) {
                this.appendChild(thr);
            }
            last = thr;
        }
        while (reusable != null) {
            reusable.dispose();
            reusable = (LayoutRow) reusable.getNext();
        }
        return last;
    }

    /**
     * Bit 6 suppresses paint, hit testing and caret lookup; isSuppressed also counts a missing or
     * disposed controller as suppressed.
     */
    @Override
    public void setSuppressed(boolean flag) {
        this.setFlag(6, flag);
    }

    private boolean isSuppressed() {
        return !(this.controller != null && !this.controller.isDisposed() && !this.hasFlag(6));
    }

    private boolean isPendingLayout() {
        return this.hasFlag(5);
    }

    protected void setNeedsLayout(boolean value) {
        this.setFlag(5, value);
    }

    /**
     * Sums the line counts of all child rows, delegates included.
     */
    @Override
    public int getTotalLines() {
        int lines = 0;
        for (LayoutNode next = this.getFirstChild(); next != null; next = next.getNext()) {
            lines += ((LayoutRow) next).getLineCount();
        }
        return lines;
    }

    /**
     * Frames with a backward link ask the controller for the chain's first frame; others are their
     * own head.
     */
    @Override
    public TextFrame getHeadFrame() {
        return this.linkedFrame != null && this.controller != null ? (TextFrame) this.controller.getFirstFrame(this) : this;
    }

    @Override
    public void setStale(boolean visible) {
        this.setFlag(4, visible);
    }

    @Override
    public boolean isStale() {
        return this.hasFlag(4);
    }

    /**
     * Outdated means still marked disposed, or stale through bit 4; getRowHeight and removeUnused
     * depend on it.
     */
    @Override
    public boolean isOutdated() {
        return this.disposed || this.hasFlag(4);
    }

    protected boolean isRefreshPending() {
        return this.hasFlag(3);
    }

    protected void setRefreshPending(boolean isFirstRun) {
        this.setFlag(3, isFirstRun);
    }

    protected void setBreakable(boolean value) {
        this.setFlag(10, value);
    }

    protected boolean isBreakable() {
        return this.hasFlag(10);
    }

    protected void setLeftExtra(float value) {
        this.leftExtra = value;
    }

    protected void setRightExtra(float value) {
        this.rightExtra = value;
    }

    protected float getIndent() {
        return this.indent;
    }

    protected void setIndent(float value) {
        this.indent = value;
    }

    @Override
    public short getTextDirection() {
        return this.controller == null ? -1 : this.controller.getDirection();
    }

    void setParentNode(LayoutNode parentNode) {
        this.parentNode = parentNode;
    }

    LayoutNode getParentNode() {
        return this.parentNode;
    }

    /**
     * Values are copied into a Bounds owned by this frame, so a shared Bounds can be passed and
     * reused afterwards.
     */
    protected void setCachedBounds(Bounds value) {
        if (this.cachedBounds == null) {
            this.cachedBounds = new Bounds();
        }
        this.cachedBounds.setBounds(value.x, value.y, value.width, value.height);
    }

    public Bounds getCachedBounds() {
        return this.cachedBounds;
    }

    protected float getLineSpacing() {
        return this.lineSpacing;
    }

    protected void setLineSpacing(float value) {
        this.lineSpacing = value;
    }

    protected void setSkipLayout(boolean value) {
        this.setFlag(2, value);
    }

    protected boolean isSkipLayout() {
        return this.hasFlag(2);
    }

    /**
     * Marks every frame before and after this one in the chain as pending layout, so their next
     * paint calls notifyController, and clears the mark on this frame.
     */
    protected void markNeighborsDirty() {
        for (FrameNode neighbor = this.getLinkedFrame(); neighbor != null; neighbor = neighbor.getLinkedFrame()) {
            ((TextFrame) neighbor).setNeedsLayout(true);
        }
        for (FrameNode neighbor = this.getNextFrame(); neighbor != null; neighbor = neighbor.getNextFrame()) {
            ((TextFrame) neighbor).setNeedsLayout(true);
        }
        this.setNeedsLayout(false);
    }

    @Override
    public boolean isRefreshing() {
        return this.hasFlag(1);
    }

    protected void setRefreshing(boolean value) {
        this.setFlag(1, value);
    }

    /**
     * Bit 5 gives mask 32; a flag reads as set only when its bit is 1.
     */
    protected boolean hasFlag(int bit) {
        int mask = 1 << bit;
        if ((this.flags & mask) == mask) {
            return true;
        }
        return false;
    }

    protected void setFlag(int bit, boolean value) {
        if (value) {
            this.flags |= 1 << bit;
        } else {
            this.flags &= ~(1 << bit);
        }
    }

    /**
     * Sums the totals of the rows in the row list, skipping missing rows; 0 without a controller
     * or list.
     */
    @Override
    public int getTotalCount() {
        int totalCount = 0;
        if (this.controller != null) {
            RowList rowList = this.controller.getRowList();
            if (rowList != null) {
                int rowCount = rowList.size();
                for (int i = 0; i < rowCount; ++i) {
                    FrameNode row = (FrameNode) rowList.get(i);
                    if (row != null) {
                        totalCount += row.getTotalCount();
                    }
                }
                return totalCount;
            }
        }
        return totalCount;
    }

    /**
     * Only a primary frame hands its border, possibly null, to every following frame.
     */
    @Override
    public void shareBorder() {
        if (!this.embedded) {
            for (FrameNode next = this.nextFrame; next != null; next = next.getNextFrame()) {
                next.setRenderer(border);
            }
        }
    }

    /**
     * Empty means there is no live controller or no shape attributes; many getters return 0, -1 or
     * false for such frames.
     */
    @Override
    public boolean isEmpty() {
        return this.controller == null || this.controller.isDisposed() || this.frameAttr == null;
    }

    @Override
    public boolean isFlowLayout() {
        return this.hasFlag(0);
    }

    @Override
    public void setContentCover(boolean isContentCover) {
        this.setFlag(7, isContentCover);
    }

    @Override
    public boolean isContentCover() {
        return this.hasFlag(7);
    }

    protected boolean isDeferred() {
        return this.hasFlag(8);
    }

    protected void setDeferred(boolean value) {
        this.setFlag(8, value);
    }

    /**
     * Adds x and y from this frame up to, but not including, the first top-level GroupNode, or to
     * the root, then adds the left margin. getMargin returns 0 for side 1, so y gets no margin.
     * Frame x 5 under a parent at x 10 below a top-level group gives 15 plus the left margin.
     */
    @Override
    public Point2D.Float getAbsoluteOrigin() {
        Point2D.Float ret = new Point2D.Float();
        for (LayoutNode nextParent = this;
                nextParent != null && (!(nextParent instanceof GroupNode) || !((GroupNode) nextParent).isTopLevel());
                nextParent = nextParent.getParent()) {
            ret.x += nextParent.getX();
            ret.y += nextParent.getY();
        }
        ret.x += this.getMargin((byte) 4);
        ret.y += this.getMargin((byte) 1);
        return ret;
    }

    /**
     * Only tight frames answer; the first row that is neither a type-31 delegate nor hidden
     * decides.
     */
    boolean containsLayout(CellFormat layoutAttr) {
        if (this.controller == null || this.controller.isDisposed() || !this.controller.isTight()) {
            return false;
        }
        LayoutRow theChild = (LayoutRow) this.getFirstChild();
        while (theChild != null && (theChild.getLayoutType() == 31 || theChild.isHidden())) {
            theChild = (LayoutRow) theChild.getNext();
        }
        if (theChild == null) {
            return false;
        }
        return ((LayoutRow) theChild).containsLayout(layoutAttr);
    }

    /**
     * Tight frames, frames with a following frame and controllers without a document never need
     * relayout. A single-row controller checks only the first real row; otherwise rows from the
     * first real row onward are checked and any match answers true.
     */
    @Override
    public boolean needsRelayout() {
        if (this.controller == null || this.controller.isDisposed()) {
            return false;
        }
        if (this.controller.isTight()) {
            return false;
        }
        if (this.getNextFrame() != null) {
            return false;
        }
        LayoutRow child = (LayoutRow) this.getFirstChild();
        while (child != null && (child.getLayoutType() == 31 || child.isHidden())) {
            child = (LayoutRow) child.getNext();
        }
        DocumentModel document = this.controller.getDocument();
        if (document == null) {
            return false;
        }
        if (!this.controller.isSingleRow()) {
            while (child != null) {
                if (child.containsLayout(document.getEditor())) {
                    return true;
                }
                child = (LayoutRow) child.getNext();
            }
            return false;
        }
        if (child != null) {
            return child.containsLayout(document.getEditor());
        }
        return false;
    }

    protected float getMinWidth() {
        return 0;
    }

    protected boolean allowsSplit() {
        return true;
    }

    /**
     * Auto fit applies to non-stacked styles; getMinWidth gives 0 and allowsSplit true.
     */
    protected boolean isAutoFit() {
        return this.controller != null && !this.controller.isStacked();
    }

    /**
     * Resets the line state of every child row.
     */
    protected void resetLines() {
        for (LayoutNode child = getFirstChild(); child != null; child = child.getNext()) {
            ((LayoutRow) child).resetLine();
        }
    }

    /**
     * Reports whether layout must run again: true when the outer box differs from the given one,
     * when no bounds are cached, when the cached x, y or width differ (the cached height is not
     * compared), or when any row or one of its continuations is dirty.
     */
    boolean boundsChanged(float x, float y, float width, float height) {
        if (!(this.getOrigin((byte) 0) == x && this.getOrigin((byte) 1) == y
                && this.getExtent((byte) 0) == width && this.getExtent((byte) 1) == height)) {
            return true;
        }
        if (this.cachedBounds == null) {
            return true;
        }
        if (!(this.cachedBounds.x == x && this.cachedBounds.y == y && this.cachedBounds.width == width)) {
            return true;
        }
        int rowCount = getItemCount();
        for (int i = 0; i < rowCount; i++) {
            LayoutRow next = (LayoutRow) getRow(i);
            if (next == null) {
                continue;
            }
            if (next.isDirty()) {
                return true;
            }
            for (LayoutRow linked = (LayoutRow) next.getContinuation(); linked != null; linked = (LayoutRow) linked.getContinuation()) {
                if (linked.isDirty()) {
                    return true;
                }
            }
        }
        return false;
    }
}
