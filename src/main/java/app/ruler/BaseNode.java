package app.ruler;

import app.doc.util.TextEditor;

import emo.ebeans.EBeanUtilities;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Base of the ruler node tree: a node knows only its parent, and leaf nodes report no children, so
 * tree walks stop at them.
 */
abstract class BaseNode {

    /** The parent of this node. */
    private BaseNode parent;

    protected int type = -1;

    int orientation;

    /**
     * Index returned by resolveType for types other than the bar parts; left at 0 unless the
     * three-argument constructor sets it.
     */
    int fallbackType;

    float value;

    float dragStart;

    float axisPos;

    BaseNode(int aType) {
        this(aType, 0);
    }

    BaseNode(int aType, int aOrientation) {
        type = aType;
        orientation = aOrientation;
    }

    BaseNode(int aType, int aFallback, int aOrientation) {
        type = aType;
        fallbackType = aFallback;
        orientation = aOrientation;
    }

    /**
     * Releases the subtree depth first, then drops the parent link; after this getView returns
     * null for this node.
     */
    public void release() {
        int count = childCount();
        for (int i = 0; i < count; i++) {
            BaseNode child = getChild(i);
            child.release();
            child = null;
        }

        parent = null;
    }

    /**
     * Sets the specified object as the parent of this node.
     *
     * @param newParent
     *            the parent of this node
     */
    public void setParent(BaseNode newParent) {
        parent = newParent;
    }

    /**
     * Returns the number of children nodes.
     *
     * @return the number of children nodes
     */
    public int childCount() {
        return 0;
    }

    /**
     * Returns the parent of this node.
     *
     * @return the parent of this node
     */
    public BaseNode getParent() {
        return parent;
    }

    /**
     * Returns the component of the root node.
     */
    public RulerComponent getView() {
        // Walks up to the root, which is expected to override this; a detached node yields null.
        BaseNode parent = getParent();
        return parent != null ? parent.getView() : null;
    }

    /**
     * Returns the child node at the given index.
     *
     * @param index
     *            the index of the child
     * @return the child node at the given index
     */
    public BaseNode getChild(int index) {
        return null;
    }

    /**
     * The subclasses have different hit test method.
     */
    public BaseNode hitTest(int x, int y) {
        return null;
    }

    /**
     * Records a point as drag start when the mouse has been pressed.
     *
     * @param evt
     *            the mouse event
     */
    public void mousePressed(MouseEvent evt) {
        // Both dragStart and value start equal here, so a press followed by a release with no
        // change in value fires no onChange.
        dragStart = value;
        RulerComponent view = getView();
        // getView must not be null here: a detached node would fail on the first call.
        CanvasState rui = view.getUI();
        if (!view.model.getSettings().isGuideHidden()) {
            rui.guide.setPosition((int) value);
            rui.guide.setVisible(true);
        }

        TextEditor editor = view.model.getEditor();
        // The immediate repaint runs only for a popup trigger while an editor is active; dragEnded
        // stays false until the release.
        if (editor != null && editor.isActive() && EBeanUtilities.isPopupTrigger(evt)) {
            rui.dragEnded = false;
            Graphics g = view.getGraphics();
            rui.paint(g, view);
            g.dispose();
        }
    }

    /**
     * Responds to a drag.
     *
     * @param evt
     *            the mouse event
     */
    public void mouseDragged(MouseEvent evt) {
        // Stores the raw mouse Y, not a node value, so dragStart may no longer equal value when
        // the mouse is released.
        dragStart = evt.getY();
        RulerComponent view = getView();
        CanvasState rui = view.getUI();
        rui.guide.setPosition(evt.getY());
        rui.guide.setVisible(true);

        TextEditor editor = view.model.getEditor();
        if (editor != null && editor.isActive() && EBeanUtilities.isPopupTrigger(evt)) {
            rui.dragEnded = false;
            Graphics g = view.getGraphics();
            rui.paint(g, view);
            g.dispose();
        }
    }

    /**
     * Records the mouse coordinate along the axis of this node.
     *
     * @param evt
     *            the mouse event
     */
    public void recordAxisPos(MouseEvent evt, boolean isRtl) {
        // Orientation 0 reads X and any other orientation reads Y; the isRtl flag is not used
        // here.
        axisPos = orientation == 0 ? evt.getX() : evt.getY();
    }

    /**
     * Returns the node value.
     *
     * @return {@code float}
     */
    public float getValue() {
        return value;
    }

    /**
     * Sets the node value.
     *
     * @param aValue
     *            the value
     */
    public void setValue(float aValue) {
        value = aValue;
    }

    /**
     * Commits an update when the mouse button has been released.
     *
     * @param evt
     *            the mouse event
     */
    public void mouseReleased(MouseEvent evt) {
        // onChange fires only when the value moved since the press, and dragStart is reset so that
        // a repeated release does not fire it again.
        if (dragStart != value) {
            dragStart = value;
            axisPos = value;
            onChange();
        }
        RulerComponent view = getView();
        CanvasState rui = view.getUI();
        // The guide is hidden on every release, even if the settings hide guides and it was never
        // shown.
        rui.guide.setVisible(false);

        TextEditor editor = view.model.getEditor();
        if (editor != null && editor.isActive() && EBeanUtilities.isPopupTrigger(evt)) {
            rui.dragEnded = true;
            Graphics g = view.getGraphics();
            rui.paint(g, view);
            g.dispose();
        }
    }

    /**
     * Invoked when the value of this node has been changed.
     */
    protected void onChange() {
    }

    /**
     * Draws the node with the given graphics.
     *
     * @param g
     *            the graphics
     */
    public abstract void draw(Graphics g);

    /**
     * Fills the given rectangle with the bounds of this node; a plain node
     * has empty bounds.
     *
     * @param r
     *            the rectangle
     */
    public Rectangle resetBounds(Rectangle r) {
        // A null rectangle is passed through and returned as null.
        if (r != null) {
            r.x = 0;
            r.y = 0;
            r.width = 0;
            r.height = 0;
        }
        return r;
    }

    /**
     * Returns the node type.
     */
    public int getType() {
        return type;
    }

    /**
     * The index this node stands for; the parts of a bar ask their parent.
     *
     * @return {@code int}
     */
    public int resolveType() {
        // Types 20, 21 and 23 to 25 are the parts made by the bar parents, so they take their
        // index from the parent; the parent must exist.
        switch (type) {
        case 20:
        case 21:
        case 23:
        case 24:
        case 25:
            return getParent().resolveType();
        default:
            return fallbackType;
        }
    }

    /**
     * Returns the node orientation.
     *
     * @return {@code int}
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Returns the scale of the view canvas.
     *
     * @return {@code float}
     */
    public float getScale() {
        RulerComponent view = getView();
        // A detached node uses scale 1.
        return view != null ? view.getModel().scale : 1;
    }

    /**
     * Returns the saved drag start value.
     *
     * @return {@code float}
     */
    public float getDragStart() {
        return dragStart;
    }

    final protected float getAxisPos() {
        return axisPos;
    }

    final protected void setAxisPos(int axisPos) {
        this.axisPos = axisPos;
    }
}
