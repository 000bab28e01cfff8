/*
 * Task pane that shows the current PDF page view's outline as a clickable tree inside a scroll
 * pane. setDocument clears the old tree, then builds a new one from one of two sources. When
 * PdfRenderer.USE_PDFIUM is non-negative it uses BookmarkNode; otherwise it uses the ICEpdf
 * catalog outlines with OutlineItemNode. The document and tree fields are set only when a root
 * exists. clear and willBeRemoved drop them again.
 */
package app.outline;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;

import app.pdf.view.PageView;
import app.pdf.view.PdfRenderer;
import app.pdf.view.PdfSupport;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.icepdf.core.pobjects.OutlineItem;

public class OutlinePanel implements ITaskPanel {

    /**
     * Created lazily in setDocument and discarded in willBeRemoved; a later setDocument creates a
     * new one.
     */
    private JScrollPane _pane;
    private OutlineTree tree;

    private PageView document;

    public OutlinePanel(AppContext2 hContext) {
        setDocument(PdfSupport.getCurrentPage(hContext));
    }

    public void setDocument(PageView document) {
        // Releases the previous tree's references before anything is rebuilt, so a document
        // without outlines leaves no stale tree behind.
        clear();
        if (_pane == null) _pane = EBeanUtilities.getPane(null, 48);
        if (PdfRenderer.USE_PDFIUM >= 0) {
            // A null page view or a document without bookmarks yields a null root, which empties
            // the viewport.
            BookmarkNode root = document != null ? BookmarkNode.createRoot(document.pdfium) : null;
            if (root != null) {
                this.document = document;
                tree = new OutlineTree(document, root);
                _pane.setViewportView(tree);
            } else {
                _pane.setViewportView(null);
            }
        } else if (document != null && document.getDocument().getCatalog() != null && document.getDocument().getCatalog().getOutlines() != null) {
            OutlineItem root = document.getDocument().getCatalog().getOutlines().getRootOutlineItem();
            if (root != null) {
                this.document = document;
                OutlineItemNode r = new OutlineItemNode(root);
                tree = new OutlineTree(document, r);
                _pane.setViewportView(tree);
            }
        } else {
            _pane.setViewportView(null);
        }
    }

    @Override
    public Object checkInfo(int i, Object o) {
        return null;
    }

    @Override
    public JComponent getComponent() {
        return _pane;
    }

    @Override
    public int getMinHeight(int i) {
        return 0;
    }

    @Override
    public void doLayout() {
        // The scroll pane fills the panel; laying it out places the outline tree in its viewport.
        if (_pane != null) {
            _pane.doLayout();
        }
    }

    @Override
    public void hasBeenAdded() {

    }

    @Override
    public void willBeRemoved() {
        clear();

        // The pane is emptied and dropped; getComponent returns null until setDocument runs again.
        if (_pane != null) {
            _pane.removeAll();
            _pane = null;
        }
    }

    private void clear() {
        document = null;
        if (tree != null) {
            tree.clearReference();
            tree = null;
        }
    }
}
