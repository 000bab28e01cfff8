/*
 * Mutable cursor of index, node and count; reset puts all three back to zero or null.
 */
package app.layout.flow;

import app.geom.render.LayoutNode;

class NodeCursor {
    int index;
    LayoutNode node;
    int count;

    void reset() {
        this.index = 0;
        this.node = null;
        this.count = 0;
    }
}
