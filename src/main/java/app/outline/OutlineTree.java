/*
 * Renders an outline root as a tree and navigates the page view when a row is clicked. Node names,
 * click handling and the node class expected depend on PdfRenderer.USE_PDFIUM. A non-negative
 * value means BookmarkNode with string titles and PdfRenderer.gotoBookmark. A negative value means
 * OutlineItemNode with the page view overlay's goToOutlineItem. Mouse movement tracks a hover
 * node, repaints the old and new rows, and shows a hand cursor over rows.
 */
package app.outline;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ETree;
import emo.ebeans.ETreeNode;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import app.pdf.view.PageView;
import app.pdf.view.PdfRenderer;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;

import org.icepdf.core.pobjects.OutlineItem;

public class OutlineTree extends ETree implements MouseMotionListener, MouseListener {

    /**
     * Row painted as a link on the last move; it is repainted on the next move so its highlight is
     * removed.
     */
    private ETreeNode hoverNode;
    private PageView document;

    public OutlineTree(PageView document, ETreeNode root) {
        // The second argument to the superclass depends on the renderer path.
        super(root, PdfRenderer.USE_PDFIUM >= 0 ? 0 : 128);
        this.document = document;
        init(root);
    }

    private void init(ETreeNode root) {
        if (PdfRenderer.USE_PDFIUM < 0) setOpaque(true);
        // Row height and font size pass through DPIAdjust so rows scale with screen density.
        rowHeight = UIConstants.DPIAdjust(23);
        setFont(getFont().deriveFont((float) UIConstants.DPIAdjust(14)));

        addMouseMotionListener(this);
        addMouseListener(this);

        // Reads the root field set by the superclass constructor, not the parameter.
        checkNodes(this.root, 0, true, false);
        setHyperlinkColor(UIConstants.WINDOW_FONTCOLOR);
    }


    @Override
    public String getTreeNodeName(ETreeNode node, boolean b) {
        if (PdfRenderer.USE_PDFIUM >= 0) {
            // In the PdfRenderer path, user objects are the title strings stored by BookmarkNode.
            return (String) node.getUserObject();
        }
        OutlineItemNode n = (OutlineItemNode) node;
        return n.getTitle2();
    }

    @Override
    public boolean renameTreeNode(ETreeNode node, String s, boolean b) {
        return false;
    }

    @Override
    public void popup(ETreeNode eTreeNode, int i, int i1, int i2) {
    }

    @Override
    public void mouseDragged(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseMoved(MouseEvent evt) {

        // hyperlinkNode is assigned before painting, so the new row paints in link style and the
        // previous hover row repaints without it.
        int x = evt.getX(), y = evt.getY();
        ETreeNode node = getNodeForLocation(x, y);
        hyperlinkNode = node;
        int lineWidth = 0;

        if (hoverNode != null) {
            // The previous hover row is repainted first so only one row keeps the link look; the
            // current row is painted even when it is the same node.
            paintNode(hoverNode, -1, lineWidth);
        }

        paintNode(node, -1, lineWidth);
        hoverNode = node;
        // Passing null restores the default cursor when the pointer is off every row.
        setCursor(node != null ? EBeanUtilities.getHandCursor() : null);
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        int x = evt.getX(), y = evt.getY();
        ETreeNode node = getNodeForLocation(x, y);
        if (node != null) {
            if (PdfRenderer.USE_PDFIUM >= 0) {
                // The cast relies on the tree having been built from BookmarkNode when USE_PDFIUM
                // is non-negative, which OutlinePanel does.
                PdfRenderer.gotoBookmark(document.pdfium.hDoc, ((BookmarkNode) node).bookmarkId);
            } else {
                document.getOverlay().goToOutlineItem(document, (OutlineItem) node.getUserObject());
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseEntered(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseExited(MouseEvent mouseEvent) {
    }

    @Override
    protected void fillBackground(Graphics g, Rectangle visibleRect, int snap, int lineWidth) {
        // In the PdfRenderer path nothing is filled here; the ICEpdf path draws the popup-style
        // background, matching the opaque setting made in init.
        if (PdfRenderer.USE_PDFIUM >= 0) return;
        int pos = 0, width = 0, status = 16385;
        EBeanUtilities.drawPopupBackground(g, this, pos, width, status);
    }

    @Override
    protected Icon getTreeNodeIcon(ETreeNode eTreeNode, boolean b, boolean b1) {

        return ImageLoader.getCachedIcon(4578, true);
    }

    @Override
    public void clearReference() {
        // Local references are dropped before the superclass releases its own.
        hoverNode = null;
        document = null;
        super.clearReference();
    }
}
