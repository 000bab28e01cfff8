/*
 * A pooled layout node that holds child view nodes and passes painting, caret-bounds lookup and
 * hit testing down to them, moving coordinates by its own x and y on the way. paintContent shifts
 * the incoming origin by the node's position and then paints each child. locateBounds asks the
 * child that holds an offset for its box and maps that box into this node's space. When the offset
 * falls in the gap before the first child, it borrows the height or x of a preceding sibling of
 * kind 41. hitTest picks a child by adding up margin-box heights and widths, and release/setInUse
 * control when the node goes back to NodeFactory.clipBoxPool.
 */
package app.layout2;

import app.pool.Segment;
import app.geom.render.Bounds;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.layout3.LayoutNode;
import app.text.layout3.LayoutUtils;
import emo.commonkit.font.FontConfig;

import java.awt.Rectangle;

public class BinderImpl extends LayoutNode
{
    /**
     * Segment kept for the pool through getSegment/setSegment; nothing in this class reads it for
     * layout or painting.
     */
    private Segment styleSet;
    /**
     * Slot number that is only stored by setSlot and returned by getSlot.
     */
    private int     depth;

    /**
     * Starts true, so release() returns this node to its pool only after setInUse(false).
     * The flag keeps the node from being added twice.
     */
    protected boolean registered = true;

    protected BinderImpl(TextRun owner)
    {
        super(owner);
    }

    /**
     * Kind code that nodes compare against, the way locateBounds checks its previous sibling for
     * 41.
     */
    @Override
    public short getKind()
    {
        return 87;
    }

    @Override
    public void setSource(TextRun owner)
    {
        this.run = owner;
    }

    /**
     * The copy is built with the same run and filled by copyTo. Its registered flag starts true
     * from the field initializer, so release() on the copy does nothing until setInUse(false) is
     * called.
     */
    @Override
    public Object copy()
    {
        BinderImpl obj = new BinderImpl(run);

        copyTo(obj);

        return obj;
    }

    @Override
    public void release()
    {
        // After the node goes back to the pool the flag is set again, so a second release() call
        // does nothing.
        if (!registered)
        {
            NodeFactory.clipBoxPool.giveBack(this);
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
        // Working on a copy leaves the rectangle returned by getClipBounds unchanged.
        Rectangle clip = g.getClipBounds();

        // Children are painted relative to this node, so the origin moves by the node's offset
        // inside its parent.
        x += this.x;
        y += this.y;

        clip = new Rectangle(clip);

        // Maps the device-space clip into unscaled local space by subtracting the scaled origin,
        // dividing by s and clamping against 0 and the content size. For example, clip.x 200 with
        // x 50 and s 2 gives 200 - 100 = 100, and then 100 / 2 = 50.
        clip.x = (int) (clip.x - x * s);
        clip.y = (int) (clip.y - y * s);

        clip.x = (int) LayoutUtils.clamp(0, contentWidth, clip.x / s);
        clip.y = (int) LayoutUtils.clamp(0, contentHeight, clip.y / s);

        // Sizes are rounded to the nearest value by adding 0.5 before truncating. For example,
        // width 301 at s 2 gives 150.5 + 0.5, which truncates to 151.
        clip.width  = (int) ((clip.width / s) + 0.5f);
        clip.height = (int) ((clip.height / s) + 0.5f);

        // Each child receives the shifted origin and the same scale, in sibling order from first
        // to last.
        for (ViewNode frag = (ViewNode) this.getFirstChild(); frag != null; frag = (ViewNode) frag.getNext())
        {
            frag.paint(
                g,
                lpm,
                x,
                y,
                s
            );
        }
    }

    @Override
    public synchronized Bounds locateBounds(
        long            offset,
        boolean         forward,
        Bounds          bounds
    )
    {
        // forward is passed both to the child lookup and to the child's own bounds call. If no
        // child holds the offset, the bounds passed in are returned unchanged.
        ViewNode frag = (ViewNode) getChildAtOffset(offset, forward);

        if (frag == null)
        {
            return bounds;
        }

        bounds = frag.locateBounds(offset, forward, bounds);

        // Orientation 0 or 1 only moves the child's box by this node's position. Any other
        // orientation pins x to this node and stretches width to the content width.
        if (orientation == 0 || orientation == 1)
        {
            bounds.x += this.x;
            bounds.y += this.y;

            ViewNode r = (ViewNode) getPrevious();

            // When the offset lies between the end of a previous sibling of kind 41 and the start
            // of the first child, the caret takes that sibling's height and y.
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

        // Puts the point into this node's space, the reverse of the offset added in paintContent.
        x -= this.x;
        y -= this.y;

        float w = contentWidth;
        float h = contentHeight;

        if (orientation == 0 || orientation == 1)
        {
            // Points left of or above the box go to the first child, and points right of or below
            // it go to the last child, so any node with children always lands on one.
            if (x <= 0 || y <= 0)
            {
                frag = (ViewNode) getFirstChild();
            }
            else if (x > w || y > h)
            {
                frag = (ViewNode) getLastChild();
            }
            else
            {
                frag = (ViewNode) getFirstChild();

                float y1 = 0;
                float y2;

                // Find the row first, then the child within that row
                for (; frag != null; frag = frag.getNext())
                {
                    // Each step adds the child's height plus its vertical margins. For example,
                    // heights 10 and 12 with no margins put y = 15 in the second child, because 15
                    // is not below 10 but is below 22.
                    y2 = frag.getHeight() + frag.getTopMargin() + frag.getBottomMargin();

                    if (y < y1 + y2)
                    {
                        break;
                    }

                    y1 += y2;
                }

                float x1 = 0;
                float x2;

                // The width walk starts from the child where the row walk stopped, not from the
                // first child.
                for (; frag != null; frag = frag.getNext())
                {
                    x2 = frag.getWidth() + frag.getLeftMargin() + frag.getRightMargin();

                    if (x < x1 + x2)
                    {
                        break;
                    }

                    x1 += x2;
                }

                // Running past the end of either walk falls back to the last child.
                if (frag == null)
                {
                    frag = (ViewNode) getLastChild();
                }
            }
        }
        else
        {
            // Orientation 2 stacks children from the top using heights only. Any other value
            // stacks them from the bottom, so y at or below 0 maps to the last child and y beyond
            // h maps to the first.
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

                    // Starts at the bottom edge h and subtracts each child's margin box until y
                    // reaches the running edge. For example, h 30 with heights 10 then 20 and y 25
                    // stops at the first child, since 25 >= 20.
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

        // Reached only when there are no children. It returns the node's start offset, or 0 when
        // there is no document.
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
     * Stores the inherited baseline field exactly as given, without running any layout.
     */
    public void setBaseline(float baseline)
    {
        this.baseline = baseline;
    }

    /**
     * Only delegates to the parent class, so the segment, the slot and the registered flag keep
     * their values across a reset.
     */
    @Override
    public synchronized void reset()
    {
        super.reset();
    }
}
