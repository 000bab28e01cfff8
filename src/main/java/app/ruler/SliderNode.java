/*
 * A ruler node whose behavior is chosen by its type code. Types 1 and 31 are handles made of two
 * parts. Types 19 and 22 are cell bars with two or three parts. Types 26 and 27, and the cells
 * built by rebuildChildren, are containers that hold one bar per row, column or cell in parallel
 * children, positions and sizes arrays. setParent builds the children for each type. updateLayout
 * and rebuildChildren recompute pixel positions and sizes from RulerModel, scaled when zoom is
 * enabled, and push boundary values into the children. A bar draws itself by reading its parent
 * container's position and size at the index from resolveType, so the container's layout must run
 * before its bars are drawn.
 */
package app.ruler;

import app.constants2.LayoutMetrics;
import app.office.format.TypographyMetrics;

import emo.system.ImageLoader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class SliderNode extends CompositeNode {

    /**
     * Pixel left edge of each child bar, indexed like children; bars read it through getPosition.
     */
    private int[] positions;

    /**
     * Pixel extent of each child bar, indexed like children; several layouts raise small values to
     * 6.
     */
    private int[] sizes;

    private BaseNode[] children;

    public SliderNode(int aType) {
        super(aType);
    }

    public SliderNode(int aType, int aOrientation) {
        super(aType, aOrientation);
    }

    public SliderNode(int aType, int type, int aOrientation) {
        super(aType, type, aOrientation);
    }

    /**
     * Only handle types 1 and 31 get a real box around their value; every other type reports empty
     * bounds.
     */
    public Rectangle resetBounds(Rectangle bounds) {
        switch (getType()) {
        case 1:
            bounds = horizontalBounds(bounds);
            break;
        case 31:
            bounds = verticalBounds(bounds);
            break;
        default:
            bounds = super.resetBounds(bounds);
        }
        return bounds;
    }

    /**
     * Draws only in a horizontal view with markers shown. When debugBounds is set, it then
     * outlines this node's bounds in red and restores the previous color.
     */
    public void draw(Graphics g) {
        RulerComponent view = getView();
        if (!view.isHorizontal()) {
            return;
        }
        if (view.model.hideMarkers) {
            return;
        }

        switch (getType()) {
        case 1:
        case 31:
            drawHandle(g);
            break;
        case 19:
            drawGripBar(g);
            break;
        case 22:
            drawImageBar(g);
            break;
        default:
            super.draw(g);
            break;
        }

        if (view.debugBounds) {
            Rectangle rectangle = this.resetBounds(new Rectangle());
            Color old = g.getColor();
            g.setColor(Color.red);
            g.drawRect(rectangle.x, rectangle.y, rectangle.width,
                    rectangle.height);
            g.setColor(old);

        }
    }

    /**
     * Each init method sets the parent first, because getView climbs through the parent chain and
     * the bar initializers need the view's model. A null parent leaves the existing children in
     * place.
     */
    public void setParent(BaseNode newParent) {
        switch (getType()) {
        case 26:
            initVerticalBars(newParent);
            break;
        case 27:
            initHorizontalBars(newParent);
            break;
        case 22:
            initTriple(newParent);
            break;
        case 19:
            initReversePair(newParent);
            break;
        case 1:
            initPair(newParent);
            break;
        case 31:
            initAltPair(newParent);
            break;
        default:
            super.setParent(newParent);
            break;
        }
    }

    /**
     * For handles, both parts move together with the handle; other types only store the value.
     */
    public void setPosition(int position) {
        switch (getType()) {
        case 1:
        case 31:
            applyValue(position);
            break;
        default:
            super.setValue(position);
        }
    }

    /**
     * Only the row container (26) and the column container (27) have a layout here.
     */
    public void updateLayout() {
        switch (getType()) {
        case 27:
            layoutHorizontal();
            break;
        case 26:
            layoutVertical();
            break;
        default:
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int childCount() {
        return children != null ? children.length : 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseNode getChild(int index) {
        // The index must be below childCount; there is no range check.
        return children[index];
    }

    /**
     * Returns the position of the bar child at the given index.
     *
     * @param i
     *            the index
     * @return the position
     */
    protected int getPosition(int i) {
        return positions[i];
    }

    /**
     * Returns the size of the bar child at the given index.
     *
     * @param i
     *            the index
     * @return the size
     */
    protected int getSize(int i) {
        return sizes[i];
    }

    /**
     * Returns the bounds of this node.
     *
     * @return the bounds
     */
    public Rectangle horizontalBounds(Rectangle bounds) {
        // The half-width comes from dlgUnit divided by 18, with a floor of 5. For example, a
        // dlgUnit of 72 gives 4, which is raised to 5, so the box is 10 wide and centered on the
        // value.
        int d = (int) (TypographyMetrics.dlgUnit / 18.0F);
        if (d < 5) {
            d = 5;
        }

        bounds.x = (int) value - d;
        bounds.y = LayoutMetrics.HORIZONTAL_POS_TOP;
        bounds.height = 14;
        bounds.width = 2 * d;
        return bounds;
    }

    /**
     * The box sits 2 pixels past the ruler's width. Its vertical center is the value shifted down
     * by the header height, and it is 2d tall and 14 wide.
     */
    public Rectangle verticalBounds(Rectangle bounds) {
        RulerComponent2 rui = (RulerComponent2) getView().getUI();
        int d = (int) (TypographyMetrics.dlgUnit / 18.0F);
        if (d < 5) {
            d = 5;
        }

        bounds.x = RulerComponent.getRulerSize(getView(), 1) + 2;
        bounds.y = (int) value + (int) rui.headerHeight - d;
        bounds.height = 2 * d;
        bounds.width = 14;
        return bounds;
    }

    public void drawHandle(Graphics g) {
        RulerComponent view = getView();
        if (view.isHorizontal()) {
            RulerHandler rui = (RulerHandler) view.getUI();
            // && binds tighter than ||. The marker is drawn when there is no middle handle, or
            // when (the middle handle lies past the right one or the unit is not 3) and the unit
            // is not 2 and the model is editable.
            if ((rui.middleHandle == null
                    || (rui.middleHandle.value > rui.rightHandle.value || view.model.unit != 3)
                    && view.model.unit != 2 && !view.model.readOnly))
                ShapeRenderer.drawMarker(g,
                        GeometryUtils.toPixel(value), RulerComponent
                                .getRulerSize(view, view.getOrientation()),
                        view.model.markerStyle);
        }
        else {
            RulerComponent2 rui = (RulerComponent2) view.getUI();
            if (rui.rightMarker == null
                    || (rui.rightMarker.value > rui.leftMarker.value || view.model.unit != 3)
                    && view.model.unit != 2 && !view.model.readOnly) {
                // A vertical ruler measures the handle from the bottom, so the pixel location is
                // viewHeight minus the value.
                float loc = GeometryUtils.toPixel(rui.viewHeight
                        - (float) value);
                ShapeRenderer.drawMarker(g, loc,
                        RulerComponent.getRulerSize(view, view.getOrientation()),
                        view.model.markerStyle);
            }
        }
    }

    public TrackItem getFirstChild() {
        // The cast holds only after initPair or initAltPair has run, since types 3, 4, 33 and 34
        // all come from the factory as TrackItem.
        return (TrackItem) children[0];
    }

    public TrackItem getSecondChild() {
        return (TrackItem) children[1];
    }

    /**
     * Creates the two parts of the handle.
     *
     * @param newParent
     */
    public void initPair(BaseNode newParent) {
        // Creates two horizontal TrackItem parts of types 3 and 4, only when a real parent is
        // attached.
        super.setParent(newParent);
        if (newParent != null) {
            children = new BaseNode[2];
            children[0] = NodeFactory.createNode(3);
            children[0].setParent(this);
            children[1] = NodeFactory
                    .createNode(4);
            children[1].setParent(this);
        }
    }

    /**
     * Creates the two parts of the handle.
     *
     * @param newParent
     */
    public void initAltPair(BaseNode newParent) {
        // Same as initPair, but the parts are types 33 and 34, which the factory builds with
        // orientation 1.
        super.setParent(newParent);
        if (newParent != null) {
            children = new BaseNode[2];
            children[0] = NodeFactory
                    .createNode(33);
            children[0].setParent(this);
            children[1] = NodeFactory
                    .createNode(34);
            children[1].setParent(this);
        }
    }

    /**
     * Needs the two children from initPair or initAltPair; without them the array is null.
     */
    public void applyValue(int position) {
        ((BaseNode) children[0]).value = position;
        ((BaseNode) children[1]).value = position;
        value = position;
    }

    /**
     * Builds one boundary bar more than there are rows. For example, with 2 rows of height 50 and
     * 60, rowStart 100 and scale 1, count becomes 3. Bar 0 starts at 94 and holds value 100. Bar 1
     * holds 150 and starts rowMargins[1] before it. Bar 2 holds 210 and starts rowMargins[3]
     * before it.
     */
    public void layoutVertical() {
        RulerComponent view = getView();
        RulerModel m = view.getModel();
        if (m == null) {
            children = null;
            positions = null;
            sizes = null;
        }
        else {
            int count = m.getRowCount();
            if (count == 0) {
                children = new BaseNode[0];
                positions = new int[0];
                sizes = new int[0];
            }
            else {
                ++count;
                // Nodes are recreated only when the boundary count changes; otherwise the existing
                // nodes are repositioned.
                if (children == null || count != children.length) {
                    children = new BaseNode[count];
                    for (int i = 0; i < count; i++) {
                        children[i] = NodeFactory.createNodeAt(
                                28, i);
                        children[i].setParent(this);
                    }
                    positions = new int[children.length];
                    sizes = new int[children.length];
                }
                float scale = 1;
                if (view.zoomEnabled) {
                    scale = m.scale;
                }
                float start = m.rowStart;
                // The first bar begins 6 units above the first row, and its size also includes the
                // leading margin and MIN_BAR_SIZE. Adding 0.5 before truncating rounds the size to
                // the nearest pixel.
                positions[0] = (int) ((start - 6) * scale);
                sizes[0] = (int) ((m.rowMargins[0] + 6 + LayoutMetrics.MIN_BAR_SIZE)
                        * scale + 0.5f);
                ((TrackItem) children[0]).setValue((int) (start * scale));
                for (int i = 1; i < count - 1; i++) {
                    start += m.getRowHeight(i - 1);
                    // Inner boundary i spans the margins at indexes 2i-1 and 2i, starting the
                    // first of them before the boundary.
                    positions[i] = (int) ((start - m.rowMargins[2 * i - 1]) * scale);
                    sizes[i] = (int) ((m.rowMargins[2 * i - 1] + m.rowMargins[2 * i])
                            * scale + 0.5f);
                    if (sizes[i] < 6) {
                        sizes[i] = 6;
                    }
                    ((TrackItem) children[i]).setValue((int) (start * scale));
                }
                // The last row's height is taken at index count-2, because count was raised by one
                // for the extra boundary.
                float end = start + m.getRowHeight(count - 2);
                positions[count - 1] = (int) ((end - m.rowMargins[2 * count - 3]) * scale);
                sizes[count - 1] = (int) ((m.rowMargins[2 * count - 3] + 6)
                        * scale + 0.5f);
                ((TrackItem) children[count - 1]).setValue((int) (end * scale));
            }
        }
    }

    /**
     * Allocates one node per row, while layoutVertical expects one more. Its length check
     * therefore rebuilds the arrays on the first layout.
     */
    public void initVerticalBars(BaseNode newParent) {
        super.setParent(newParent);
        if (newParent != null) {
            int count = getView().getModel().getRowCount();
            children = new BaseNode[count];
            positions = new int[count];
            sizes = new int[count];

            for (int i = 0; i < count; i++) {
                children[i] = NodeFactory.createNodeAt(
                        28, i);
                children[i].setParent(this);
            }
        }
    }

    /**
     * Same scheme as layoutVertical, for columns. The last bar is right-aligned to the table end,
     * and its width is the last margin, at least MIN_BAR_SIZE, then at least 6 pixels. For
     * example, with end 400, scale 1 and a last margin of 8 when MIN_BAR_SIZE is below 8, the bar
     * starts at 392 and is 8 wide.
     */
    public void layoutHorizontal() {
        RulerComponent view = getView();
        RulerModel m = view.getModel();
        if (m == null) {
            children = null;
            positions = null;
            sizes = null;
        }
        else {
            int count = m.getColumnCount();
            if (count == 0) {
                children = new BaseNode[0];
                positions = new int[0];
                sizes = new int[0];
            }
            else {
                ++count;
                if (children == null || count != children.length) {
                    children = new BaseNode[count];
                    for (int i = 0; i < count; i++) {
                        children[i] = NodeFactory.createNodeAt(
                                29, i);
                        children[i].setParent(this);
                    }
                    positions = new int[children.length];
                    sizes = new int[children.length];
                }

                float scale = 1;
                if (view.zoomEnabled) {
                    scale = m.scale;
                }
                float start = m.columnStart;
                // Unlike the row layout, the first column bar starts exactly at columnStart and
                // spans only columnMargins[0].
                positions[0] = (int) (start * scale);
                sizes[0] = (int) (m.columnMargins[0] * scale + 0.5f);
                ((TrackItem) children[0]).setValue((int) (start * scale));
                for (int i = 1; i < count - 1; ++i) {
                    start += m.getColumnWidth(i - 1);
                    positions[i] = (int) ((start - m.columnMargins[2 * i - 1]) * scale);
                    sizes[i] = (int) ((m.columnMargins[2 * i - 1] + m.columnMargins[2
                            * i])
                            * scale + 0.5f);
                    if (sizes[i] < 6) {
                        sizes[i] = 6;
                    }
                    ((TrackItem) children[i]).setValue((int) (start * scale));
                }
                // (count - 1) - 1 is the last column index, since count includes the extra
                // boundary.
                float end = start + m.getColumnWidth((count - 1) - 1);
                float lastWidth = m.columnMargins[2 * (count - 1) - 1]
                        * scale;
                if (lastWidth < LayoutMetrics.MIN_BAR_SIZE) {
                    lastWidth = LayoutMetrics.MIN_BAR_SIZE;
                }
                positions[count - 1] = (int) (end * scale - lastWidth);
                sizes[count - 1] = (int) (lastWidth + 0.5f);
                if (sizes[count - 1] < 6) {
                    sizes[count - 1] = 6;
                }
                ((TrackItem) children[count - 1]).setValue((int) (end * scale));
            }
        }
    }

    /**
     * Allocates one node per column; layoutHorizontal expects one more and rebuilds the arrays on
     * its first run.
     */
    public void initHorizontalBars(BaseNode newParent) {
        super.setParent(newParent);
        if (newParent != null) {
            RulerComponent view = getView();
            int count = view.getModel().getColumnCount();
            children = new BaseNode[count];
            positions = new int[count];
            sizes = new int[count];
            for (int i = 0; i < count; i++) {
                children[i] = NodeFactory.createNodeAt(
                        29, i);
                children[i].setParent(this);
            }
        }
    }

    /**
     * Parts 21 and 20 both report this bar's index through resolveType, so they share its slot in
     * the container's arrays.
     */
    public void initReversePair(BaseNode newParent) {
        super.setParent(newParent);
        if (newParent != null) {
            children = new BaseNode[2];
            children[0] = NodeFactory
                    .createNode(21);
            children[0].setParent(this);
            children[1] = NodeFactory
                    .createNode(20);
            children[1].setParent(this);
        }
    }

    /**
     * Paints the bar from its container's position and size at this bar's index. A zero size
     * becomes a 2-pixel line. When the size exceeds 6, a white 2×8 grip is drawn inside each end,
     * vertically centered. For example, position 100 and size 40 put the grips at x 101 and 137.
     */
    public void drawGripBar(Graphics g) {
        SliderNode ip = (SliderNode) getParent();
        Color old = g.getColor();
        g.setColor(new Color(205, 209, 214));
        int tx = ip.getPosition(resolveType());
        int ty = LayoutMetrics.BAR_TOP;
        if (ip.getSize(resolveType()) == 0) {
            g.fillRect(tx, ty, 2, LayoutMetrics.BAR_HEIGHT);
        }
        else {
            g.fillRect(tx, ty, ip.getSize(resolveType()), LayoutMetrics.BAR_HEIGHT);
        }
        if (ip.getSize(resolveType()) - 6 > 0) {
            g.setColor(Color.white);
            int x = tx + 1;
            int y = ty + (LayoutMetrics.BAR_HEIGHT - 8) / 2;
            int w = 2;
            int h = 8;

            g.fillRect(x, y, w, h);
            x = tx + ip.getSize(resolveType()) - 1 - 2;
            g.fillRect(x, y, w, h);
        }
        g.setColor(old);
    }

    /**
     * Bar icon, loaded on first use by loadBarImage and kept for later draws.
     */
    private Image image;

    /**
     * Like drawGripBar, but it also centers an icon in the bar. The icon and grips are drawn only
     * when the size plus 2 reaches the icon width, and the grips need at least 6 more pixels than
     * that. With an 8-pixel icon, size 20 gives 14 and draws both, size 8 gives 2 and draws the
     * icon only, and size 5 gives -1 and draws neither.
     */
    public void drawImageBar(Graphics g) {
        SliderNode ip = (SliderNode) getParent();
        Color old = g.getColor();
        g.setColor(new Color(205, 209, 214));
        int tx = ip.getPosition(resolveType());
        int ty = LayoutMetrics.BAR_TOP;
        if (ip.getSize(resolveType()) == 0) {
            g.fillRect(tx, ty, 2, LayoutMetrics.BAR_HEIGHT);
        }
        else {
            g.fillRect(tx, ty, ip.getSize(resolveType()), LayoutMetrics.BAR_HEIGHT);
        }

        int cw = ip.getSize(resolveType());
        int imageWidth = 8;
        {
            image = loadBarImage();
            imageWidth = image.getWidth(null);
            if (cw - imageWidth + 2 >= 0) {
            	int x = tx + 1;
                int y = ty + (LayoutMetrics.BAR_HEIGHT - 8) / 2;
                int w = 2;
                int h = 8;
            	if (cw - imageWidth + 2 >= 6) {
            		g.setColor(Color.white);
                	g.fillRect(x, y, w, h);
                	x = tx + ip.getSize(resolveType()) - 1 - 2;
                	g.fillRect(x, y, w, h);
            	}
            	
                // draw image
                x = tx + ip.getSize(resolveType()) / 2;
                image = loadBarImage();
                imageWidth = image.getWidth(null);
                int imageHeight = image.getHeight(null);
                y = ty + (LayoutMetrics.BAR_HEIGHT - imageHeight) / 2;
                g.drawImage(image, x - imageWidth / 2, y, null);
            }
        }
        g.setColor(old);
    }

    /**
     * Three parts: rebuildChildren puts part 0 at the bar's start, part 1 at its end and part 2 at
     * its midpoint.
     */
    public void initTriple(BaseNode newParent) {
        super.setParent(newParent);
        if (newParent != null) {
            children = new BaseNode[3];
            children[0] = NodeFactory
                    .createNode(24);
            children[0].setParent(this);
            children[1] = NodeFactory
                    .createNode(23);
            children[1].setParent(this);
            children[2] = NodeFactory
                    .createNode(25);
            children[2].setParent(this);
        }
    }

    /**
     * Loads the icon once and caches it, so later calls return the same image.
     */
    private Image loadBarImage() {
        if (image == null) {
            image = ImageLoader.getImageFor(3025,
                    true);
        }
        return image;
    }

    /**
     * Rebuilds one bar per cell boundary from the model. The bar nodes are recreated only when the
     * count or the flip state changes. Flipped cells use two-part bars of type 19; otherwise they
     * use three-part bars of type 22.
     */
    public void rebuildChildren() {
        RulerComponent view = getView();
        RulerModel m = view.getModel();
        if (m == null) {
            children = null;
            positions = null;
            sizes = null;
        }
        else {
            int count = m.getCellCount();
            boolean flipped = m.isFlipped();
            // There are cell count minus one bars, so a single cell or none leaves no bars; the
            // existing ones are detached and the arrays cleared.
            --count;
            if (count <= 0) {
                int cs = childCount();
                for (int i = 0; i < cs; i++) {
                    // Passing null to a bar's setParent clears its parent and does not create new
                    // parts.
                    getChild(i).setParent(null);
                }
                children = null;
                positions = null;
                sizes = null;
                return;
            }
            else if (children == null || count != children.length
                    || this.flipped != flipped) {
                this.flipped = flipped;
                children = new CompositeNode[count];
                if (flipped) {
                    for (int i = 0; i < count; i++) {
                        children[i] = (SliderNode) NodeFactory.createBar(
                                19, i);
                        children[i].setParent(this);
                    }
                }
                else {
                    for (int i = 0; i < count; i++) {
                        children[i] = (SliderNode) NodeFactory.createBar(
                                22, i);
                        children[i].setParent(this);
                    }
                }
                positions = new int[children.length];
                sizes = new int[children.length];
            }

            // The first cell begins at the first origin plus the inset and border at index 1;
            // under zoom, this start is scaled once here.
            float start = m.origins[0] + (m.leftInsets[1] + m.leftBorders[1]);
            float scale = 1;
            if (view.zoomEnabled) {
                scale = m.scale;
                start *= scale;
            }
            float end = 0;
            for (int i = 0; i < count; i++) {
                // Offsets accumulate unscaled, and each one is scaled on its own. For example,
                // with scale 1, start 20, gap 5 and extent 100, bar 0 sits at 25 with size 100.
                // The next bar begins after its gap, counted from 105.
                float begin = end + GeometryUtils.getGap(m, i);
                float ws = begin;
                float size = GeometryUtils.getExtent(m, i);
                end = begin + size;
                if (scale != 1) {
                    ws *= scale;
                    size *= scale;
                }
                positions[i] = (int) (ws + start + 0.5f);
                sizes[i] = (int) (size + 0.5f);
            }

            // Each bar's parts receive its edges: position and position plus size, for example 25
            // and 125. Three-part bars also receive the midpoint, which is 75 in that example.
            if (flipped) {
                for (int i = 0; i < count; i++) {
                    SliderNode child = (SliderNode) children[i];
                    child.getChild(0).setValue(positions[i]);
                    child.getChild(1).setValue(positions[i]
                            + sizes[i]);
                }
            }
            else {
                for (int i = 0; i < count; i++) {
                    SliderNode child = (SliderNode) children[i];
                    child.getChild(0).setValue(positions[i]);
                    child.getChild(1).setValue(positions[i]
                            + sizes[i]);
                    child.getChild(2).setValue(positions[i]
                            + sizes[i] / 2);
                }
            }
        }
    }

    /**
     * The flip state used at the last rebuild; a change forces the bar nodes to be recreated.
     */
    private boolean flipped;
}
