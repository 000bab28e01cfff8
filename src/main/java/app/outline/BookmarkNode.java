/*
 * Builds a whole bookmark tree up front from PdfRenderer's native bookmark lookup. createRoot asks
 * for the top-level ids using id 0. Each constructor call then fetches every child's title and
 * child ids and recurses, so the full hierarchy exists before any tree is shown.
 */
package app.outline;

import emo.ebeans.ETreeNode;

import app.pdf.view.PdfRenderer;

import java.util.Vector;

public class BookmarkNode extends ETreeNode {
    /**
     * Id handed to PdfRenderer.gotoBookmark when the node is clicked; it is set only on child
     * nodes, after they are built, so the root keeps 0.
     */
    public long bookmarkId;

    public BookmarkNode(Object data, PdfRenderer doc, long[] children) {
        super(data);
        if (children != null) {
            int count = children.length;
            this.children = new Vector(count);
            for (int i = 0; i < count; i++) {
                long child = children[i];
                // The child's own child ids are fetched before its node is built, so the recursive
                // constructor call builds that whole subtree first.
                long[] grandChildren = PdfRenderer.getBookmark(doc.hDoc, child);
                BookmarkNode node = new BookmarkNode(PdfRenderer.getTitle(doc.hDoc, child), doc, grandChildren);
                this.children.add(node);
                node.bookmarkId = child;
                node.setParent(this);
            }
            // Flag 2 is set whenever a child id array was returned, even an empty one.
            setFlag(2);
        }
    }

    public static BookmarkNode createRoot(PdfRenderer doc) {
        // Id 0 asks for the top-level bookmarks; a null result means there is no outline, and the
        // caller gets null instead of an empty root.
        long[] children = PdfRenderer.getBookmark(doc.hDoc, 0);
        if (children != null) {
            return new BookmarkNode(null, doc, children);
        }
        return null;
    }
}
