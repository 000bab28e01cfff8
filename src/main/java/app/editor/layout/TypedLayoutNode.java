package app.editor.layout;

/**
 * A layout node inside a line that tells the kind of the item it lays out, so that a line can be
 * searched for items of a kind without knowing their classes.
 */
public interface TypedLayoutNode {

    /** The kind of the item this node lays out (LayoutUtil looks for kinds 1 and 2). */
    int getNodeKind();
}
