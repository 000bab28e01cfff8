/*
 * Paints and measures another ContainerBox, the source, in place of content of its own. Size,
 * position, insets, margins, direction, children and renderer are read from the source on each
 * call. setSource copies the context, attributes and layout type, and paint copies flags, links
 * and size again before drawing. Painting clips to the box and draws the source's visible
 * children, then its own children and border. clear, detach and dispose drop the source, after
 * which paint does nothing.
 */
package app.layout.flow;

import app.draw.pattern.FrameRenderer;
import app.draw.pattern.RulerBorderPainter;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import emo.commonkit.font.FontConfig;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.List;

public class SourceNode extends ContainerBox {
    /**
     * Null until setSource and again after clear; only paint checks it for null.
     */
    private ContainerBox source;

    public SourceNode(ContainerBox box) {
        this.setSource(box);
    }

    public SourceNode() {
    }

    /**
     * Context and attributes are copied only here, while paint refreshes the layout type each
     * time.
     */
    public void setSource(ContainerBox box) {
        this.source = box;
        this.frameContext = box.getContext();
        this.attributes = box.getAttributes();
        this.setLayoutType(box.getIndexValue());
    }

    public ContainerBox getSource() {
        return this.source;
    }

    /**
     * Nothing is drawn without a source or context, while the context is suspended, without a
     * root, or when the source is hidden.
     */
    public synchronized void paint(FontConfig graphics, LayoutParams params, float x, float y, float scale) {
        if (this.source != null && this.frameContext != null && !this.frameContext.isSuspended()) {
            if (this.getRoot() == null || this.source.isHidden()) {
                return;
            }

            // Copies the source's current flags, link range, size and layout type, so the
            // inherited border and child painters below see the source's values.
            this.renderer = this.getRenderer();
            this.setFlags(this.source.getFlags());
            this.linkStart = this.source.linkStart;
            this.linkEnd = this.source.linkEnd;
            this.boxHeight = this.source.getHeight();
            this.boxWidth = this.source.getWidth();
            this.layoutType = this.source.getIndexValue();
            Shape clip = graphics.getClip();
            Rectangle clipBounds = graphics.getClipBounds();
            float clipWidth = clipBounds.width;
            float clipHeight = clipBounds.height;
            Color color = graphics.getColor();
            float left = x + this.getX();
            float top = y + this.getY();
            if (this.getIndexValue() == 32) {
                if (this.renderer != null) {
                    this.paintBorder(graphics, left, top, this.boxWidth, this.boxHeight, scale, clip);
                }

                graphics.setClip(clip);
            } else {
                // Converts the device clip into this box's unscaled local coordinates for culling
                // children. Example: clip x 200, left 50 and scale 2 give (200 - 100) / 2 = 50.
                Rectangle currentClip = graphics.getClipBounds();
                float visibleX = (currentClip.x - left * scale) / scale;
                float visibleY = (currentClip.y - top * scale) / scale;
                float visibleWidth = clipWidth / scale;
                float visibleHeight = clipHeight / scale;
                Bounds bounds = this.computeBounds(left, top, this.boxWidth, this.boxHeight, scale);
                // For index value 36 the clip is a strip 12 units wide at the box's left edge. It
                // reaches one pixel higher when the parent's indent is at most 1, and is two
                // pixels taller when the parent's right indent is at most 1. No background is
                // painted for this value.
                boolean marker = this.getIndexValue() == 36;
                if (marker) {
                    bounds.x = left * scale;
                    bounds.width = 12.0F * scale;
                    LayoutRow parent = this.getParent();
                    if (parent != null) {
                        if (parent.getIndent() <= 1.0F) {
                            bounds.y = (int)bounds.y - 1;
                        }

                        if (parent.getRightIndent() <= 1.0F) {
                            bounds.height = (int)bounds.height + 2;
                        }
                    }
                } else if (graphics.paintsBackground()) {
                    this.source.paintBackground(graphics, left, top, this.getWidth(), this.getHeight(), scale);
                }

                // Clips from the device top instead: y 30.7 with height 10 becomes y 0 with height
                // 40.
                if (graphics.clipsToTop()) {
                    int offset = (int)bounds.y;
                    bounds.y = 0.0F;
                    bounds.height += (float)offset;
                } else if (!graphics.isExactClip() && this.renderer != null && ((RulerBorderPainter)this.renderer).getBorder() == null) {
                    --bounds.y;
                }

                graphics.clipRect((int)bounds.x, (int)bounds.y, (int)bounds.width, (int)bounds.height);
                bounds.flush();
                // A source with index value 37 paints itself from the unshifted origin. Any other
                // source has its children painted here, skipping those outside the visible area.
                if (this.source.getIndexValue() != 37) {
                    short direction = this.getDirection();
                    LayoutNode child = this.source.getFirstChild();
                    float extent;
                    // Directions other than 0 and 1 cull by the visible vertical band, and 0 and 1
                    // by the horizontal band. A negative child size becomes 0.1, so the overlap
                    // test gets a positive extent.
                    if (direction != 0 && direction != 1) {
                        while(child != null) {
                            extent = child.getWidth() < 0.0F ? 0.1F : child.getWidth();
                            if (child.intersects(child.getX(), visibleY, extent, visibleHeight)) {
                                child.paint(graphics, params, left, top, scale);
                            }

                            child = child.getNext();
                        }
                    } else {
                        while(child != null) {
                            extent = child.getHeight() < 0.0F ? 0.1F : child.getHeight();
                            if (child.intersects(visibleX, child.getY(), visibleWidth, extent)) {
                                child.paint(graphics, params, left, top, scale);
                            }

                            child = child.getNext();
                        }
                    }
                } else {
                    this.source.paint(graphics, params, x, y, scale);
                }

                // Boxes other than value 36 also paint their own child list, read from the source.
                // The border is then drawn after the clip is restored, so the box clip does not
                // cut it.
                if (!marker) {
                    this.children = this.getChildren();
                    if (this.children != null) {
                        this.paintChildren(graphics, this.children, params, scale, left, top);
                    }

                    graphics.setClip(clip);
                    if (this.renderer != null) {
                        this.paintBorder(graphics, left, top, this.boxWidth, this.boxHeight, scale, clip);
                    }
                }

                graphics.setClip(clip);
                graphics.setColor(color);
            }

        }
    }

    public short getDirection() {
        return this.source.getDirection();
    }

    public boolean isMarker() {
        return this.getIndexValue() == 36;
    }

    /**
     * True with no previous sibling; otherwise true only when the parent row has no previous row.
     */
    public boolean isFirst() {
        if (this.previousSibling == null) {
            return true;
        } else {
            return this.getParent().getPrevious() == null;
        }
    }

    public float getInsetLeft() {
        return this.source.getInsetLeft();
    }

    public float getInsetRight() {
        return this.source.getInsetRight();
    }

    public float getInsetTop() {
        return this.source.getTopInset();
    }

    public float getInsetBottom() {
        return this.source.getBottomInset();
    }

    public float getLeadingMargin(byte side) {
        return this.source.getLeadingMargin(side);
    }

    public float getHeight() {
        return this.source.getHeight();
    }

    public float getWidth() {
        return this.source.getWidth();
    }

    public float getTrailingMargin(byte side) {
        return this.source.getTrailingMargin(side);
    }

    /**
     * Position is read from the source, and paint uses it too.
     */
    public float getX() {
        return this.source.getX();
    }

    public float getY() {
        return this.source.getY();
    }

    public int getIndexValue() {
        return this.source.getIndexValue();
    }

    public int getCategory() {
        return this.source.getCategory();
    }

    public boolean hasContent() {
        return this.source.hasContent();
    }

    public List getChildren() {
        return this.source.getChildren();
    }

    public FrameRenderer getRenderer() {
        return this.source.getRenderer();
    }

    /**
     * Also equal to its own source, so equals-based lookups such as List.indexOf on the source can
     * match this box.
     */
    public boolean equals(Object other) {
        return super.equals(other) || this.source.equals(other);
    }

    protected void invalidate() {
        this.source.invalidate();
    }

    /**
     * Frees each non-null entry of children2, releases the background and nulls every reference,
     * the source included. Afterwards paint returns at once and the forwarding getters can no
     * longer be called.
     */
    public synchronized void clear() {
        this.cachedLayout = null;
        this.startX = 0.0F;
        this.startY = 0.0F;
        this.endX = 0.0F;
        this.endY = 0.0F;
        this.renderer = null;
        this.cachedNext = null;
        if (this.children2 != null) {
            for(int index = 0; index < this.children2.length; ++index) {
                if (this.children2[index] != null) {
                    this.children2[index].free();
                }
            }

            this.children2 = null;
        }

        if (this.background != null) {
            this.background.release();
            this.background = null;
        }

        this.decorations = null;
        this.frameContext = null;
        this.attributes = null;
        this.previousSibling = null;
        this.firstChild = null;
        this.renderer = null;
        this.children = null;
        this.source = null;
        this.cursor = null;
    }

    /**
     * The inherited dispose runs while the fields are still set, then clear drops them.
     */
    public void dispose() {
        super.dispose();
        this.clear();
    }

    public synchronized void detach() {
        this.setParent(null);
        this.setFirstChild(null);
        this.setPrevious(null);
        this.setNext(null);
        this.clear();
    }
}
