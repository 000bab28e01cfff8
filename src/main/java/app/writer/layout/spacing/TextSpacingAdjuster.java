package app.writer.layout.spacing;

import app.doc.layout.DefaultLayerSource;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutNode;

/**
 * The document's handler in slot 21 (DocumentHelper2.createPlugin). Line layout treats a run of
 * sibling nodes that are laid out for one nested anchor (a style kind that compares above the
 * line's own anchor) as one unit: it is neither split nor spread by justification, and the scans
 * jump from one end of such a unit to the other. The methods here find those units.
 */
public class TextSpacingAdjuster extends DefaultLayerSource {

    private DocumentModel document;

    private TextSpacingAdjuster(DocumentModel document) {
        this.document = document;
    }

    /**
     * Creates the handler for the given document.
     */
    public static TextSpacingAdjuster create(DocumentModel doc) {
        return new TextSpacingAdjuster(doc);
    }

    /**
     * Whether two nodes belong to one unit: both are laid out for the same nested anchor.
     */
    private static boolean sameKind(LayoutNode a, LayoutNode b) {
        return a != null && b != null && a.getAnchorInfo() != null && a.getAnchorInfo() == b.getAnchorInfo();
    }

    /**
     * Returns the first node of the unit that holds node. A node laid out for the line's own
     * anchor is no part of a unit, so the walk stops before it.
     */
    private static LayoutNode firstOfKind(LayoutNode node, TextRun lineAnchor) {
        LayoutNode first = node;
        for (LayoutNode prev = node.getPrevious(); sameKind(first, prev)
                && (lineAnchor == null || prev.getAnchorInfo() != lineAnchor); prev = prev.getPrevious()) {
            first = prev;
        }
        return first;
    }

    /**
     * Returns the last node of the unit that holds node.
     */
    private static LayoutNode lastOfKind(LayoutNode node) {
        LayoutNode last = node;
        for (LayoutNode next = node.getNext(); sameKind(last, next); next = next.getNext()) {
            last = next;
        }
        return last;
    }

    /**
     * Returns the document offset where the unit that holds node starts; lineAnchor is the anchor
     * of the line being laid out.
     */
    public long startOfKind(LayoutNode node, TextRun lineAnchor) {
        return firstOfKind(node, lineAnchor).getStartOffset(document);
    }

    /**
     * Returns the document offset where the unit that holds node ends (exclusive).
     */
    public long endOfKind(LayoutNode node) {
        return lastOfKind(node).getEndOffset(document);
    }

    /**
     * Whether node is the last node of its unit.
     */
    public boolean isKindEnd(LayoutNode node) {
        return !sameKind(node, node.getNext());
    }

    /**
     * Returns the node after the unit that holds node, or null when the unit ends its line.
     */
    @SuppressWarnings("unchecked")
    public static <N extends LayoutNode> N nextSameKind(N node) {
        return (N) lastOfKind(node).getNext();
    }

    /**
     * Returns the node before the unit that holds node, or null when the unit starts its line.
     */
    @SuppressWarnings("unchecked")
    public <N extends LayoutNode> N prevSameKind(N node) {
        return (N) firstOfKind(node, null).getPrevious();
    }
}
