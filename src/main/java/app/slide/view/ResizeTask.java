/*
 * Sizes a page editor from scale factors multiplied by its zoom. When refresh is requested and a
 * target document is given, it then selects a range for that document on load. It does nothing
 * when the editor or its document is missing.
 */
package app.slide.view;

import app.barcode.ShapeEditor;
import app.sheet.edit5.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;

class ResizeTask
        implements Runnable {
    private final TextEditor page;
    private final boolean refreshNeeded;
    final ThumbnailPageView owner;
    private final DocumentModel target;
    private final float scaleX;
    private final float scaleY;
    private final int minHeight;

    ResizeTask(ThumbnailPageView owner, TextEditor page, float scaleX, float scaleY, int minHeight, DocumentModel target, boolean refreshNeeded) {
        this.owner = owner;
        this.page = page;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.minHeight = minHeight;
        this.target = target;
        this.refreshNeeded = refreshNeeded;
    }


    @Override
    public void run() {
        int h;
        int w;
        if (this.page == null || this.page.getDocument() == null) {
            return;
        }
        // Width is the zoomed scaleY, raised to at least the owner's pageWidth, and height is the
        // zoomed scaleX, raised to at least minHeight; scaleY 500 at zoom 1.5 gives 750, widened
        // to 800 if pageWidth is 800.
        w = (int)(this.scaleX * this.page.getZoom());
        h = (int)(this.scaleY * this.page.getZoom());
        int pageWidth = h < this.owner.pageWidth ? this.owner.pageWidth : h;
        int pageHeight = this.minHeight > w ? this.minHeight : w;
        this.page.setSize(pageWidth, pageHeight);

        if (this.target != null && refreshNeeded) {
            EditorHelper.selectRangeOnLoad(ShapeEditor.of(this.target));
        }
    }
}
