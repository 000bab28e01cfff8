/*
 * Document pane for a secondary view of a document that keeps its own scale, page index, editable
 * flag and layer. The constructor records the active editor, registers itself with that editor as
 * its render state object and starts at scale 1. getZoomFactor returns scale, which
 * applyZoomAndRender updates and reports to the status bar, while zoom is a separate stored value.
 * The layer is supplied through setLayer and read back by SelectionSync when it looks up the block
 * at the caret.
 */
package app.view;

import emo.ebeans.EMenuItem;
import emo.system.AppContext2;

import app.doc.util.ActionContext;
import app.doc.util.EditorHelper;
import app.editor.input.DocumentPane;
import app.layout.comment.CommentLayout;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;

import javax.swing.SwingUtilities;

public class ZoomView extends DocumentPane {
    private float zoom;
    private int pageIndex;
    private boolean editable = true;
    private float scale;
    private boolean focused;
    private FrameLayoutPanel layer;
    private ActionContext docView;

    public ZoomView(DocumentModel document, int layoutMode, AppContext2 appContext) {
        super(document, layoutMode, appContext);
        // The editor is captured once here. getCellRef keeps delegating to it, and the cast below
        // fails if it is not a DocumentPane.
        this.docView = EditorHelper.getActiveEditor(appContext);
        this.setLayoutMode(layoutMode);
        this.setBackground(Color.white);
        this.setScale(1.0f);
        ((DocumentPane)this.docView).setRenderStateObject(this);
    }

    @Override
    public void processFocusEvent(FocusEvent focusEvent) {
        // 1005 and 1004 are FocusEvent.FOCUS_LOST and FOCUS_GAINED. The focus request is posted
        // with invokeLater, so it runs after the current focus change has been dispatched.
        int n = focusEvent.getID();
        // Takes the focus back unless it went to another document pane or a menu is open.
        if (n == 1005 && !(focusEvent.getOppositeComponent() instanceof DocumentPane)) {
            this.focused = true;
            if ((EMenuItem.menuFlag & 384) == 0) {
                SwingUtilities.invokeLater(new FocusRequest(this));
            }
        }
        if (n == 1004) {
            this.focused = false;
            this.getMainControl().getStatusBar().update(294, this.getZoomFactor());
        }
        super.processFocusEvent(focusEvent);
    }

    @Override
    public void processKeyEvent(KeyEvent keyEvent) {
        FrameBlock highlight = ((CommentLayout)this.getDocument().getHandler(22)).getHighlight();
        // Key input is swallowed while a highlight of another type is active.
        if (highlight == null || highlight.getType() == 1 || highlight.getType() == 2 || highlight.getType() == 0) {
            super.processKeyEvent(keyEvent);
        } else {
            keyEvent.consume();
        }
    }

    public float getZoom() {
        return this.zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setPageIndex2(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex2() {
        return this.pageIndex;
    }

    @Override
    public float getZoomFactor() {
        return this.scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void applyZoomAndRender(AppContext2 appContext, int row, int col, int op, float factor) {
        // The exact comparison skips the status bar update and revalidate when the factor is
        // unchanged. The row, col and op arguments are not used.
        if (factor != this.getZoomFactor()) {
            this.setScale(factor);
            this.getMainControl().getStatusBar().update(294, factor);
            this.revalidate();
        }
    }

    @Override
    public CellRef getCellRef() {
        return this.docView != null ? this.docView.getCellRef() : super.getCellRef();
    }

    public boolean getFocused() {
        return this.focused;
    }

    public FrameLayoutPanel getLayer() {
        return this.layer;
    }

    public void setLayer(FrameLayoutPanel layer) {
        this.layer = layer;
    }

    @Override
    public void dispose() {
        // After dispose, getLayer returns null. The input context is detached before resources are
        // released.
        this.layer = null;
        this.focused = false;
        InputContext inputContext = this.getInputContext();
        if (inputContext != null) {
            inputContext.removeNotify(this);
        }
        this.releaseResources(false);
    }

    public boolean getEditable() {
        return this.editable;
    }

    public void setEditable3(boolean editable) {
        this.editable = editable;
    }
}
