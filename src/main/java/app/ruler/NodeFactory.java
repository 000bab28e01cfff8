/*
 * Builds ruler nodes from integer type codes. The code picks the node class and the orientation (0
 * or 1), and for indexed nodes it passes the index along. It also builds a snapped drag node from
 * a mouse position, and the per-cell bar nodes that SliderNode.rebuildChildren creates.
 */
package app.ruler;

import java.awt.event.MouseEvent;

public class NodeFactory {

    /**
     * Constructor.
     */
    private NodeFactory() {
    }

    /**
     * Any type that is not listed falls back to a ScaledNode with -1, the same result as types 11
     * to 16.
     */
    public static BaseNode createNode(int type) {
        BaseNode node = null;
        switch (type) {
        case 0:
        case 2:
        case 3:
        case 4:
        case 7:
        case 8:
        case 20:
        case 21:
        case 23:
        case 24:
        case 25:
            node = new TrackItem(type, 0);
            break;
        case 1:
        case 18:
        case 26:
            node = new SliderNode(type, 0);
            break;
        case 9:
        case 10:
        case 30:
        case 32:
        case 33:
        case 34:
            node = new TrackItem(type, 1);
            break;
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            node = new ScaledNode(type, -1f);
            break;
        case 17:
            node = new MarkerNode(type);
            break;
        case 27:
        case 31:
            node = new SliderNode(type, 1);
            break;
        default:
            node = new ScaledNode(type, -1f);
            break;
        }
        return node;
    }

    /**
     * Types 28 and 29 are the per-row and per-column bar nodes created by SliderNode's layouts,
     * with orientations 0 and 1.
     */
    public static BaseNode createNodeAt(int type, int index) {
        BaseNode node = null;
        switch (type) {
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            node = new ScaledNode(type, index, -1f);
            break;
        case 28:
            node = new TrackItem(type, index, 0);
            break;
        case 29:
            node = new TrackItem(type, index, 1);
            break;
        default:
            node = new ScaledNode(type, -1f);
            break;
        }
        return node;
    }

    public static ClipNode createContainer() {
        return new ClipNode();
    }

    /**
     * Converts the mouse x into an offset from startX plus leftInset, or in right-to-left mode an
     * offset back from the right tab handle. It snaps that offset to the view unit at the current
     * zoom and converts it back. For example, with startX 10, leftInset 5 and a mouse x of 47, the
     * offset is 32; if the snap yields 30, the node value is 45.
     */
    public static BaseNode createDragNode(MouseEvent evt, int type, RulerHandler rui) {
        float x = evt.getX();
        x = x - rui.startX - rui.leftInset;
        if (rui.config.rightToLeft) {
            x = rui.rightTabHandle.getValue() - evt.getX();
        }

        float scale = 1f;
        if (rui.view.zoomEnabled)
            scale = rui.view.model.zoom;
        float snapped = GeometryUtils.snap(rui.view.getUnit(), scale, x);
        float value = rui.startX + rui.leftInset + snapped;
        if (rui.config.rightToLeft) {
            value = rui.rightTabHandle.getValue() - snapped;
        }

        return new ScaledNode(type, value);
    }

    /**
     * Only types 19 and 22 produce a node, with the index stored as its fallback type; any other
     * type returns null.
     */
    public static BaseNode createBar(int type, int i) {
        switch (type) {
        case 19:
        case 22:
            return new SliderNode(type, i, 0);
        default:
            return null;
        }
    }
}
