package app.ruler;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The root of a ruler's nodes: it holds the markers, handles and bars of the ruler, knows the
 * ruler they are drawn on, and draws them clipped to the ruler's area.
 */
public class ClipNode extends CompositeNode {

    private final List<BaseNode> nodes = new ArrayList<BaseNode>();

    private RulerComponent view;

    public ClipNode() {
        super(-1);
    }

    /** Shows the nodes on view. */
    public void setView(RulerComponent view) {
        this.view = view;
    }

    @Override
    public RulerComponent getView() {
        return view;
    }

    /** Adds a node at the end and makes this its parent. */
    public void add(BaseNode node) {
        nodes.add(node);
        node.setParent(this);
    }

    /** Removes a node and detaches it. */
    public void remove(BaseNode node) {
        if (nodes.remove(node)) {
            node.setParent(null);
        }
    }

    @Override
    public int childCount() {
        return nodes.size();
    }

    @Override
    public BaseNode getChild(int index) {
        return nodes.get(index);
    }

    @Override
    public void draw(Graphics g) {
        if (view == null) {
            super.draw(g);
            return;
        }
        Graphics clipped = g.create();
        try {
            clipped.clipRect(0, 0, view.getWidth(), view.getHeight());
            super.draw(clipped);
        }
        finally {
            clipped.dispose();
        }
    }

    @Override
    public void release() {
        super.release();
        nodes.clear();
        view = null;
    }

    @Override
    public Rectangle resetBounds(Rectangle r) {
        if (r != null && view != null) {
            r.setBounds(0, 0, view.getWidth(), view.getHeight());
            return r;
        }
        return super.resetBounds(r);
    }
}
