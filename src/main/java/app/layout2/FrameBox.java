/*
 * A pooled layout node that lays out its children along a line or in rows, paints marks, fill,
 * border and children, and maps offsets and points to children for caret placement and hit
 * testing. layoutContent picks a path from the direction value. For 0 or 1 it aligns children on a
 * shared baseline, may place the text object, and arranges the children. Otherwise it aligns rows
 * to the tallest line and places the text object sideways. It then works out the content size and
 * lays out each child, going one level into children of kind 41. paintContent reads the fill,
 * border, mode and overlay state set through the setters, and reset clears that state so the node
 * can be reused from NodeFactory.frameBoxPool.
 */
package app.layout2;

import app.pool.Segment;
import app.shape.draw.ShapeUtil;
import app.format.attr.AttrUtil;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.layout.DocumentHelper2;
import app.text.layout3.LayoutNode;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextObject;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;

public class FrameBox extends LayoutNode
{
    private Segment styleSet;
    private int     depth;

    /**
     * Starts true, so release() returns the node to NodeFactory.frameBoxPool only after
     * setInUse(false). It sets the flag back afterwards, so repeated release calls hand the node
     * back only once.
     */
    protected boolean registered = true;

    protected FrameBox(TextRun owner)
    {
        super(owner);
    }

    @Override
    public short getKind()
    {
        return 72;
    }

    @Override
    public void setSource(TextRun owner)
    {
        this.run = owner;
    }

    @Override
    public Object copy()
    {
        // No reset runs on the new node, so its mode starts at 0 rather than the -1 that reset
        // sets, and its flag starts at registered true.
        FrameBox obj = new FrameBox(run);

        copyTo(obj);

        return obj;
    }

    @Override
    public void release()
    {
        if (!registered)
        {
            NodeFactory.frameBoxPool.giveBack(this);
            registered = true;
        }
    }

    @Override
    public void setInUse(boolean registered)
    {
        this.registered = registered;
    }

    @Override
    public Segment getSegment()
    {
        return styleSet;
    }

    @Override
    public void setSegment(Segment styleSet)
    {
        this.styleSet = styleSet;
    }

    @Override
    public int getSlot()
    {
        return depth;
    }

    @Override
    public void setSlot(int depth)
    {
        this.depth = depth;
    }

    @Override
    public synchronized void paintContent(
        FontConfig      g,
        LayoutParams    lpm,
        float           x,
        float           y,
        float           s,
        boolean         selected
    )
    {
        // Needs getDocument() to be non-null, because model.getDocType() is called further down
        // without a check.
        DocumentModel model = getDocument();

        long start = getStartOffset(model);
        long end   = getEndOffset(model);

        Rectangle clip = g.getClipBounds();

        x += this.x;
        y += this.y;

        clip = new Rectangle(clip);

        // Maps the clip into unscaled local space: subtract x*s, divide by s, clamp against 0 and
        // the content size, and round the sizes by adding 0.5.
        clip.x = (int) (clip.x - x * s);
        clip.y = (int) (clip.y - y * s);

        clip.x = (int) LayoutUtils.clamp(0, contentWidth, clip.x / s);
        clip.y = (int) LayoutUtils.clamp(0, contentHeight, clip.y / s);

        clip.width  = (int) ((clip.width / s) + 0.5f);
        clip.height = (int) ((clip.height / s) + 0.5f);

        // Marker painting (pass -1) is skipped when drawing to a PooledGraphics and done for any
        // other graphics.
        boolean paint_markers = g instanceof PooledGraphics ? false : true;

        if (paint_markers)
        {
            // --------- --------- --------- --------- ---------
            // PAINT: markers
            // --------- --------- --------- --------- ---------

            DocumentHelper2.paintMarks(g, start, end, this, -1, x, y, s);
        }

        // --------- --------- ---------
        // RESET OLD VALUES
        // --------- --------- ---------

        borderPainted = false;
        // Both flags are cleared on every pass and set again only when the fill or border is drawn
        // below, so isFillPainted and isBorderPainted reflect the most recent paint.
        fillPainted   = false;


        // --------- --------- ---------
        // PAINT: Shape marks and fill
        // --------- --------- ---------

        Container2 container = getContainer();

        // A container type of 27 turns off both shape-mark passes; with no container the type
        // counts as 0.
        final int container_type
            = container != null ? container.getType() : 0;

        boolean paint_shape = true;

        // Shape marks are off for group-kind documents while a ShapeUtil session is active. For
        // pooled graphics they also follow the container's paintShapes view option.
        if (AttrUtil.isGroupKind(model.getDocType()) && ShapeUtil.isSessionActive())
        {
            paint_shape = false;
        }

        if (paint_shape && g instanceof PooledGraphics && container != null)
        {
            paint_shape &= container.getViewOptions().paintShapes;
        }

        if (paint_shape && container_type != 27)
        {
            // Shape marks (pass 3) are drawn once before the fill and again after the children.
            DocumentHelper2.paintMarks(g, start, end, this, 3, x, y, s);
        }

        // The fill is prepared for an empty range (startOffset equal to endOffset) with no border
        // in mode 10002, or whenever overlay is set. Without overlay or border and outside mode
        // 10002 the fill field is cleared, and it stays null on later paints until setFill runs
        // again.
        if ((fill != null && startOffset == endOffset && border == null && mode == 10002)
            || ((overlay && fill != null)))
        {
            prepareFill(x, y, contentWidth, contentHeight, fill);
        }
        else if (!overlay && fill != null && border == null && mode != 10002)
        {
            fill = null;
        }
        else if (!overlay && fill != null && border == null && mode != 10002)
        {
            fill = null;
        }

        // A bordered fill in mode 10002 is also prepared. Any fill still set after this point is
        // painted even if neither prepare branch ran, as with a border outside mode 10002.
        if (border != null && fill != null && mode == 10002)
        {
            prepareFill(x, y, contentWidth, contentHeight, fill);
        }

        if (fill != null)
        {
            paintFill(g, x, y, s);

            fillPainted = true;
        }


        if (border != null)
        {
            // The border is painted after the fill, and the children are painted after both.
            LayoutUtils.paintBorder(g, this, model, container, x, y, s);

            borderPainted = true;
        }


        // --------- --------- ---------
        // PAINT: Children
        // --------- --------- ---------

        ViewNode child = (ViewNode) getFirstChild();

        while (child != null)
        {
            child.paint(
                g,
                lpm,
                x,
                y,
                s
            );

            child = child.getNext();
        }

        if (paint_shape && container_type != 27)
        {
            DocumentHelper2.paintMarks(g, start, end, this, 3, x, y, s);
        }
    }


    @Override
    public synchronized Bounds locateBounds(
        long            offset,
        boolean         forward,
        Bounds          bounds
    )
    {
        ViewNode frag = (ViewNode) getChildAtOffset(offset, forward);

        if (frag == null)
        {
            return bounds;
        }


        // If the child gives back null bounds, a zero box is used so the changes below have
        // something to modify.
        bounds = frag.locateBounds(offset, forward, bounds);

        if (bounds == null)
        {
            bounds = new Bounds(0, 0, 0, 0);
        }

        if (orientation == 0 || orientation == 1)
        {
            // In orientation 0 or 1 only x is moved by this node's position and y stays in the
            // child's space. A child of kind 73 is stretched to the full content height.
            bounds.x += this.x;

            if (frag.getKind() == 73)
            {
                bounds.height = contentHeight;
            }

            ViewNode r = (ViewNode) getPrevious();

            // When the offset lies in the gap between a previous sibling of kind 41 and the first
            // child, the caret takes that sibling's height and y.
            if (r != null && r.getKind() == 41)
            {
                DocumentModel docModel = getDocument();

                if (docModel != null
                    && getFirstChild() != null
                    && offset <= getFirstChild().getStartOffset(docModel)
                    && r.getEndOffset(docModel) <= offset
                    )
                {
                    bounds.height = r.getHeight();
                    bounds.y      = r.getY();
                }
            }
        }
        else
        {
            // Other orientations pin x to this node and stretch the width to the content width. In
            // the same gap case they use the previous sibling's height as the width and its x as
            // the x.
            bounds.x      = this.x;
            bounds.y     += this.y;
            bounds.width  = contentWidth;

            ViewNode r = (ViewNode) getPrevious();

            if (r != null && r.getKind() == 41)
            {
                DocumentModel docModel = getDocument();

                if (docModel != null
                    && getFirstChild() != null
                    && offset <= getFirstChild().getStartOffset(docModel)
                    && r.getEndOffset(docModel) <= offset
                    )
                {
                    bounds.width = r.getHeight();
                    bounds.x     = r.getX();
                }
            }
        }

        return bounds;
    }

    @Override
    public synchronized long hitTest(
        float x,
        float y,
        boolean[] leaning,
        boolean select
    )
    {
        ViewNode frag = null;

        x -= this.x;
        y -= this.y;

        float w = contentWidth;
        float h = contentHeight;

        if (orientation == 0 || orientation == 1)
        {
            // Orientation 0 or 1 keeps children in one row, so only x chooses the child and y
            // plays no part.
            if (x <= 0)
            {
                frag = (ViewNode) getFirstChild();
            }
            else if (x > w)
            {
                frag = (ViewNode) getLastChild();
            }
            else
            {
                frag = (ViewNode) getFirstChild();

                float x1 = 0;
                float x2;

                for (; frag != null; frag = frag.getNext())
                {
                    // Adds each child's width plus its horizontal margins. For example, widths 8
                    // and 12 with no margins send x = 10 to the second child, because 10 is not
                    // below 8 but is below 20.
                    x2 = frag.getWidth() + frag.getLeftMargin() + frag.getRightMargin();

                    if (x < x1 + x2)
                    {
                        break;
                    }

                    x1 += x2;
                }

                if (frag == null)
                {
                    frag = (ViewNode) getLastChild();
                }
            }
        }
        else
        {
            // Orientation 2 walks children from the top by height. Any other value walks from the
            // bottom edge, which reverses which child an out-of-range y maps to.
            if (orientation == 2)
            {
                if (y <= 0)
                {
                    frag = (ViewNode) getFirstChild();
                }
                else if (y > h)
                {
                    frag = (ViewNode) getLastChild();
                }
                else
                {
                    frag = (ViewNode) getFirstChild();

                    float y1 = 0;
                    float y2;

                    for (; frag != null; frag = frag.getNext())
                    {
                        y2 = frag.getHeight() + frag.getTopMargin() + frag.getBottomMargin();

                        if (y < y1 + y2)
                        {
                            break;
                        }

                        y1 += y2;
                    }
                }

                if (frag == null)
                {
                    frag = (ViewNode) getLastChild();
                }
            }
            else
            {
                if (y <= 0)
                {
                    frag = (ViewNode) getLastChild();
                }
                else if (y > h)
                {
                    frag = (ViewNode) getFirstChild();
                }
                else
                {
                    frag = (ViewNode) getFirstChild();

                    // Counts down from h. For example, h 30 with heights 10 then 20 and y 25 stops
                    // at the first child, since 25 >= 30 - 10.
                    float y1 = h;

                    for (; frag != null; frag = frag.getNext())
                    {
                        y1 -= frag.getHeight() + frag.getTopMargin() + frag.getBottomMargin();

                        if (y >= y1)
                        {
                            break;
                        }
                    }
                }

                if (frag == null)
                {
                    frag = (ViewNode) getFirstChild();
                }
            }
        }

        // Reached only with no children. It returns the node's start offset, or 0 when there is no
        // document.
        if (frag == null)
        {
            DocumentModel model = getDocument();
            return model != null ? getStartOffset(model) : 0;
        }

        return frag.hitTest(
            x,
            y,
            leaning,
            select
        );
    }

    /**
     * Flag that is only stored and returned; nothing else in this class reads it.
     */
    private boolean collapsed;

    public boolean isCollapsed()
    {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed)
    {
        this.collapsed = collapsed;
    }

    /**
     * rise chooses the path. Values 0 or 1 use baseline layout followed by arrangeChildren, with
     * the content width passed as both widths. Any other value uses arrangeRows. armed also
     * positions the text object. Afterwards contentWidth and contentHeight are recomputed from the
     * size minus margins and from measureHeight, which overrides what the helpers set.
     */
    public void layoutContent(CharStyle cTag,
                              ParaStyle pTag,
                              ShapeStyle bTag,
                              TextObject tObj,
                              float pw,
                              short rise,
                              boolean armed)
    {
        if (rise == 0 || rise == 1)
        {
            layoutHorizontal(bTag, tObj, rise);

            if (armed)
            {
                adjustVertical(bTag, tObj, rise);
            }

            arrangeChildren(cTag, pTag, bTag, tObj, rise, contentWidth, contentWidth, 0);
        }
        else
        {
            arrangeRows(bTag, tObj);

            if (armed)
            {
                adjustHorizontal(bTag, tObj);
            }
        }

        contentWidth  = getSize((byte) 0) - marginLeft - marginRight;
        contentHeight = measureHeight()    - marginTop  - marginBottom;

        ViewNode l2r = (ViewNode) getFirstChild();

        while (l2r != null)
        {
            // A child of kind 41 gets a content box of its size minus its margins, and its own
            // children are laid out in its place. Every other child, kind 55 included, is laid out
            // directly.
            if (l2r.getKind() == 41)
            {
                l2r.setContentWidth(l2r.getSize((byte) 0) - l2r.getLeftMargin() - l2r.getRightMargin());
                l2r.setContentHeight(l2r.getSize((byte) 1) - l2r.getTopMargin() - l2r.getBottomMargin());

                ViewNode rm = l2r.getFirstChild();

                while (rm != null)
                {
                    super.layoutChild(rm, cTag, bTag, tObj);

                    rm = rm.getNext();
                }
            }
            else if (l2r.getKind() == 55)
            {
                super.layoutChild(l2r, cTag, bTag, tObj);
            }
            else
            {
                super.layoutChild(l2r, cTag, bTag, tObj);
            }

            l2r = l2r.getNext();
        }
    }

    /**
     * Finds the tallest line height, with ties going to the later child and taking its leading,
     * and the largest child size 1 as the content height. It then moves each child down. For
     * example, tallest 20, child line height 14 and top margin 2 give an adjustment of 4, a top of
     * 6 and y + 4.
     */
    private void arrangeRows(ShapeStyle bTag, TextObject tObj)
    {
        ViewNode frag = (ViewNode) getFirstChild();

        float
            // ----
            currentHeight,
            currentLead,
            adjustedLead,
            adjustment;

        adjustedLead = currentHeight = currentLead = 0;

        contentHeight = 0;

        while (frag != null)
        {
            for (; frag != null; frag = frag.getNext())
            {
                float fragLead   = ((LayoutNode) frag).getLeading();
                float fragHeight = ((LayoutNode) frag).getLineHeight();

                if (fragHeight >= currentHeight)
                {
                    currentHeight = fragHeight;
                    currentLead   = fragLead;
                }

                fragHeight = frag.getSize((byte) 1);

                if (fragHeight > contentHeight)
                {
                    contentHeight = fragHeight;
                }
            }

            // Skipped when the tallest line height found is 0, which leaves the children where
            // they are.
            if (currentHeight != 0 || adjustedLead != 0)
            {
                frag = (ViewNode) getFirstChild();

                // Push every child down so that all share the tallest line height
                while (frag != null)
                {
                    ((LayoutNode) frag).getLeading();
                    adjustment = currentHeight - ((LayoutNode) frag).getLineHeight() - frag.getTopMargin();

                    frag.setTop(frag.getTopMargin() + adjustment);
                    frag.setY(frag.getY() + adjustment);

                    frag = frag.getNext();
                }
            }

            setLineHeight(currentHeight);
            setLeading(currentLead);
        }
    }

    /**
     * The bottom of the lowest child, taken as the largest y plus height. It returns 0 when there
     * are no children and never goes below 0.
     */
    public float measureHeight()
    {
        float result = 0;

        for (ViewNode stack = (ViewNode) getFirstChild(); stack != null; stack = (ViewNode) stack.getNext())
        {
            result = Math.max(result, stack.getY() + stack.getHeight());
        }

        return result;
    }

    /**
     * Places the text object next to the first child in row layout. With shapeType 0 its right
     * edge sits at this node's x plus the child's x. Otherwise it starts after the child's right
     * edge plus the left padding. A null tObj does nothing, and bTag must be non-null.
     */
    private void adjustHorizontal(
        ShapeStyle        bTag,
        TextObject        tObj)
    {
        if (tObj == null)
        {
            return;
        }

        ViewNode frag = (ViewNode) getFirstChild();

        if (bTag.shapeType == 0)
        {
            tObj.setX(-(tObj.getSize((byte) 0)) + getX());

            if (frag != null)
            {
                tObj.setX(tObj.getX() + frag.getX());
            }
        }
        else
        {
            tObj.setX(tObj.getLeftPadding() + getX());

            if (frag != null)
            {
                tObj.setX(tObj.getX()
                    + frag.getX()
                    + frag.getWidth()
                    );
            }
        }
    }

    /**
     * The baseline is the largest child baseline offset plus its leading margin (left for rise 0,
     * right otherwise). contentWidth is the largest remaining extent plus that baseline. For
     * example, offsets 5 and 8 with sizes 20 and 15 and no margins give baseline 8, and width
     * max(15, 7) + 8 = 23.
     */
    private void layoutHorizontal(
        ShapeStyle        bTag,
        TextObject        tObj,
        short             rise
        )
    {
        ViewNode frag = (ViewNode) getFirstChild();

        baseline     = 0;
        contentWidth = 0;

        float
            // ----
            advance,
            lead;

        frag = (ViewNode) getFirstChild();

        boolean
            // ----
            l2r
                = rise == 0;

        while (frag != null)
        {
            if ((advance = ((LayoutNode) frag).getBaselineOffset() + (l2r ? frag.getLeftMargin() : frag.getRightMargin()))
                > baseline
                )
            {
                baseline = advance;
            }

            lead = frag.getSize((byte) 0) - advance;

            if (lead > contentWidth)
            {
                contentWidth = lead;
            }

            frag = frag.getNext();
        }

        if (tObj != null)
        {
            contentWidth = Math.max(contentWidth, tObj.getSize((byte) 0));
            baseline     = Math.max(baseline, tObj.getTextBaseline());
        }

        contentWidth += baseline;

        frag = (ViewNode) getFirstChild();

        boolean
            // ----
            canSetText = true;

        // Other than rise 0, each child's right margin grows by its baseline gap and its x is
        // measured back from the right edge. The text object is adjusted only together with the
        // first child.
        if (!l2r)
        {
            while (frag != null)
            {
                advance = baseline - ((LayoutNode) frag).getBaselineOffset() - frag.getRightMargin();

                frag.setRight(frag.getRightMargin() + advance);

                lead = contentWidth - frag.getRightMargin() - frag.getWidth();

                frag.setX(lead);
                frag.setLeft(lead);

                if (canSetText) // Only with the first child
                {
                    if (tObj != null)
                    {
                        tObj.setRightPadding(tObj.getRightPadding() + advance);

                        lead    = baseline - tObj.getTextBaseline();
                        advance = contentWidth - tObj.getRightPadding() - tObj.getWidth() - advance - lead;

                        tObj.setX(advance);
                        tObj.setLeftPadding(advance);
                    }

                    canSetText = false;
                }

                frag = frag.getNext();
            }
        }
        else if (baseline != 0)
        {
            while (frag != null)
            {
                advance = baseline - ((LayoutNode) frag).getBaselineOffset() - frag.getLeftMargin();

                frag.setLeft(frag.getLeftMargin() + advance);
                frag.setX(frag.getX() + advance);

                if (canSetText) // Only with the first child
                {
                    if (tObj != null)
                    {
                        lead    = baseline - tObj.getTextBaseline();
                        advance = tObj.getLeftPadding() + lead;

                        tObj.setLeftPadding(advance);
                        // The text object's x starts again from 0 when the first child has kind 1;
                        // otherwise it keeps its x before the baseline gap is added.
                        tObj.setX((getFirstChild().getKind() == 1 ? 0 : tObj.getX()) + lead);
                    }

                    canSetText = false;
                }

                frag = frag.getNext();
            }
        }

        // contentHeight is the y plus height of the first child for rise 0, or of the last child
        // otherwise; with no children it stays 0.
        frag = (ViewNode) (l2r ? getFirstChild() : getLastChild());

        if (frag != null)
        {
            contentHeight = frag.getY() + frag.getHeight();
        }
    }


    /**
     * For rise 1, shapeType 0 puts the text object above the first child and other shapes put it
     * below the child after the top padding. For other rises, shapeType 0 sets y to the top
     * padding plus size 1, and other shapes go above the first child. A null tObj does nothing.
     */
    private void adjustVertical(
        ShapeStyle        bTag,
        TextObject        tObj,
        short             rise)
    {
        if (tObj == null)
        {
            return;
        }

        ViewNode frag = (ViewNode) getFirstChild();

        if (rise == 1)
        {
            if (bTag.shapeType == 0)
            {
                tObj.setY(-(tObj.getSize((byte) 1))
                    + this.getY());

                if (frag != null)
                {
                    tObj.setY(tObj.getY()
                        + frag.getY());
                }
            }
            else
            {
                tObj.setY(tObj.getTopPadding()
                    + this.getY());

                if (frag != null)
                {
                    tObj.setY(tObj.getY()
                        + frag.getY()
                        + frag.getHeight()
                        );
                }
            }
        }
        else if (bTag.shapeType == 0)
        {
            tObj.setY(tObj.getTopPadding()
                + this.getSize((byte) 1));
        }
        else
        {
            tObj.setY(-(tObj.getSize((byte) 1))
                + this.getY());

            if (frag != null)
            {
                tObj.setY(tObj.getY()
                    + frag.getY());
            }
        }
    }

    /**
     * Does nothing; the layout work for this node runs in layoutContent.
     */
    @Override
    public void prepareLayout(CharStyle cTag,
                              ParaStyle pTag,
                              ShapeStyle bTag,
                              TextObject tObj,
                              float pw,
                              short dir)
    {
    }

    public boolean isBorderPainted()
    {
        return borderPainted;
    }

    public boolean isFillPainted()
    {
        return fillPainted;
    }

    public void setBorderPainted(boolean b)
    {
        this.borderPainted = b;
    }

    public void setFillPainted(boolean b)
    {
        this.fillPainted = b;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setFill(Paint fill)
    {
        this.fill = fill;
    }

    public void setBorder(Color border)
    {
        this.border = border;
    }

    public Color getBorder()
    {
        return this.border;
    }

    public void setOverlay(boolean b)
    {
        this.overlay = b;
    }

    public void setStartOffset(long i)
    {
        this.startOffset = i;
    }

    public void setEndOffset(long i)
    {
        this.endOffset = i;
    }

    /**
     * Uses the available width pw as the content width directly and ignores the styles and the
     * text object.
     */
    @Override
    protected void setWidth(CharStyle cTag,
                            ParaStyle pTag,
                            ShapeStyle bTag,
                            TextObject tObj,
                            float pw)
    {
        contentWidth = pw;
    }

    /**
     * Document length covered by this node, end offset minus start offset.
     */
    public long getSpan(DocumentModel doc)
    {
        return getEndOffset(doc) - getStartOffset(doc);
    }

    private boolean borderPainted;
    private boolean fillPainted;
    private boolean overlay;

    /**
     * Compared with 10002 in paintContent. reset sets it to -1, while a newly built node starts at
     * 0.
     */
    private int     mode;

    private Paint   fill;
    private Color   border;

    /**
     * Compared only with each other in paintContent. After reset both are -1, which counts as an
     * empty range there.
     */
    private long    startOffset;
    private long    endOffset;

    @Override
    public synchronized void reset()
    {
        super.reset();

        borderPainted = false;
        fillPainted   = false;

        overlay = false;
        mode    = -1;
        fill    = null;
        border  = null;

        startOffset = -1;
        endOffset   = -1;
    }
}
