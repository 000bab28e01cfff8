package app.editor.input;

import app.barcode.ShapeLayoutUtil;
import app.command.DocumentGuard;
import app.datetime.format.FormatPopup;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.preview.ShapeStyle;
import app.ui.paragraph.ParagraphLayoutButton;
import app.ui.paragraph.RulerController;
import app.view.ZoomView;
import app.view.text.caret.CaretState;

import emo.ebeans.InstantBar;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JViewport;

/**
 * The editor view of a text document: a TextEditor with the word-processor state that the
 * commands, the input handlers and the preview read and set on it (view and scroll modes, input
 * method state, pending layout, the layout-options button and the mini toolbar).
 */
public class DocumentPane extends TextEditor {
    /** Set while the pane waits to hide its layout button and popups after an edit. */
    public boolean suspended;

    private int viewMode;
    private int scrollMode;
    private int layoutMode;
    private int mode;
    private int previewMode;
    private int pageIndex;
    private int imeStatus;
    private int pasteOptionIndex = -1;
    private byte styleByte;
    private byte arrangeMode;
    private int gridColumns = 1;
    private int gridRows = 1;
    private boolean inputFlag;
    private boolean imeLocked;
    private boolean busy;
    private boolean embeddedMode;
    private boolean layoutDirty;
    private boolean formatChanged;
    private boolean ready;
    private boolean closed;
    private boolean pasting;
    private boolean inserting;
    private boolean insertPending;
    private boolean dialogMode;
    private boolean clearingFormat;
    private boolean cacheLoaded;
    private boolean resized;
    private boolean modified;
    private boolean decorated = true;
    private boolean offscreen;
    private boolean displayable = true;
    private boolean mouseEnabled = true;
    private boolean keyEnabled = true;
    private boolean layoutButtonVisible = true;
    private boolean repaintEnabled = true;
    private boolean deactivated;
    private int leftInset;
    private int rightInset;
    private int topInset;
    private int bottomInset;
    private int gap;
    private int indent;
    private int spacingRule;
    private int spacingBefore;
    private int spacingAfter;
    private int lineSpacing;
    private String pendingAnchor;
    private String pendingMessage;
    private final Point pointerPosition = new Point();
    private ZoomView renderStateObject;
    private ShapeStyle renderState;
    private FormatController controller;
    private FormatPopup overlayPanel;
    private InstantBar instantBar;
    private int instantBarType = -1;
    /** The range that input in progress guards in this pane. */
    private final DocumentGuard imeHandler = new DocumentGuard(this);

    public DocumentPane(int module) {
        super(module);
    }

    public DocumentPane(int module, AppContext2 mainControl) {
        super(module, mainControl);
    }

    public DocumentPane(DocumentModel doc, int module) {
        super(doc, module);
    }

    public DocumentPane(DocumentModel doc, int module, AppContext2 mainControl) {
        super(doc, module, mainControl);
    }

    public void setModule(int module) {
        this.editorType = module;
    }

    public int getViewMode() {
        return this.viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * The view mode the pane edits in (47 is the outline view).
     */
    public int getEditMode() {
        return this.viewMode;
    }

    public int getScrollMode() {
        return this.scrollMode;
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    public int getLayoutMode() {
        return this.layoutMode;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * The protection mode of the document in this pane (form filling, review), as SelectionUtil
     * reads it.
     */
    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPreviewMode() {
        return this.previewMode;
    }

    public boolean isPreviewMode() {
        return this.previewMode != 0;
    }

    /**
     * Turns the pane into a preview: it shows the document but takes no input.
     */
    public void initPreview() {
        this.previewMode = 1;
        this.mouseEnabled = false;
        this.keyEnabled = false;
        setFocusable(false);
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void resetPageIndex() {
        this.pageIndex = 0;
    }

    public boolean getInputFlag() {
        return this.inputFlag;
    }

    public void setInputFlag(boolean inputFlag) {
        this.inputFlag = inputFlag;
    }

    public boolean isImeLocked() {
        return this.imeLocked;
    }

    public void setImeLocked(boolean imeLocked) {
        this.imeLocked = imeLocked;
    }

    public int getImeStatus() {
        return this.imeStatus;
    }

    public void setImeStatus(int imeStatus) {
        this.imeStatus = imeStatus;
    }

    /**
     * True while an input method composes text at the caret.
     */
    public boolean isImeActive() {
        return this.caret != null && this.caret.isComposing();
    }

    /**
     * True while the input method composes and keys go to it only.
     */
    public boolean isInputOnly() {
        return this.inputFlag && isImeActive();
    }

    /**
     * The guard of the range that input in progress (an input method's composition) occupies.
     */
    public DocumentGuard getImeHandler() {
        return this.imeHandler;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public boolean isEmbeddedMode() {
        return this.embeddedMode;
    }

    public void setEmbeddedMode(boolean embeddedMode) {
        this.embeddedMode = embeddedMode;
    }

    /**
     * Notes that the layout must be redone before the next paint.
     */
    public void markPendingLayout() {
        this.layoutDirty = true;
    }

    public boolean isLayoutDirty() {
        return this.layoutDirty;
    }

    public void markPendingFormat() {
        this.formatChanged = true;
    }

    public void setFormatChanged(boolean formatChanged) {
        this.formatChanged = formatChanged;
    }

    public boolean isFormatChanged() {
        return this.formatChanged;
    }

    /**
     * Lays the pane out again and repaints it, clearing a pending layout.
     */
    public void relayout() {
        this.layoutDirty = false;
        revalidate();
        repaint();
    }

    public void refresh() {
        if (this.layoutDirty) {
            relayout();
        } else {
            repaint();
        }
    }

    /**
     * Ends a run of edits or selection changes: the pane paints again if painting was held, lays
     * itself out at once and repaints the text, caret and selection.
     */
    public void onSelectionEnd() {
        super.onSelectionEnd();
        this.repaintEnabled = true;
        this.layoutDirty = false;
        validate();
        repaint();
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public String getPendingAnchor() {
        return this.pendingAnchor;
    }

    public void setPendingAnchor(String pendingAnchor) {
        this.pendingAnchor = pendingAnchor;
    }

    public String getPendingMessage() {
        return this.pendingMessage;
    }

    public void setPendingMessage(String pendingMessage) {
        this.pendingMessage = pendingMessage;
    }

    public boolean isPasting() {
        return this.pasting;
    }

    public void setPasting(boolean pasting) {
        this.pasting = pasting;
    }

    public int getPasteOptionIndex() {
        return this.pasteOptionIndex;
    }

    public void setPasteOptionIndex(int pasteOptionIndex) {
        this.pasteOptionIndex = pasteOptionIndex;
    }

    public void setInserting(boolean inserting) {
        this.inserting = inserting;
    }

    public boolean isInserting() {
        return this.inserting;
    }

    public void setInsertPending(boolean insertPending) {
        this.insertPending = insertPending;
    }

    public boolean isInsertPending() {
        return this.insertPending;
    }

    public void setDialogMode(boolean dialogMode) {
        this.dialogMode = dialogMode;
    }

    public boolean isDialogMode() {
        return this.dialogMode;
    }

    public void setClearingFormat(boolean clearingFormat) {
        this.clearingFormat = clearingFormat;
    }

    public boolean isClearingFormat() {
        return this.clearingFormat;
    }

    public void setStyleByte(byte styleByte) {
        this.styleByte = styleByte;
    }

    public byte getStyleByte() {
        return this.styleByte;
    }

    public void setCacheLoaded(boolean cacheLoaded) {
        this.cacheLoaded = cacheLoaded;
    }

    public boolean isCacheLoaded() {
        return this.cacheLoaded;
    }

    public void setResized(boolean resized) {
        this.resized = resized;
    }

    public boolean isResized() {
        return this.resized;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return this.modified;
    }

    public void setDecorated(boolean decorated) {
        this.decorated = decorated;
        repaint();
    }

    public boolean isDecorated() {
        return this.decorated;
    }

    /**
     * An offscreen pane lays out and paints into images only and never repaints itself on screen.
     */
    public void setOffscreen(boolean offscreen) {
        this.offscreen = offscreen;
    }

    public boolean isOffscreen() {
        return this.offscreen;
    }

    public void setDisplayable(boolean displayable) {
        this.displayable = displayable;
    }

    @Override
    public boolean isDisplayable() {
        return this.displayable && super.isDisplayable();
    }

    public void setMouseEnabled(boolean mouseEnabled) {
        this.mouseEnabled = mouseEnabled;
    }

    public void setKeyEnabled(boolean keyEnabled) {
        this.keyEnabled = keyEnabled;
    }

    @Override
    public void processMouseEvent(MouseEvent e) {
        if (this.mouseEnabled) {
            super.processMouseEvent(e);
        }
    }

    @Override
    public void processMouseMotionEvent(MouseEvent e) {
        if (this.mouseEnabled) {
            super.processMouseMotionEvent(e);
        }
    }

    @Override
    public void processKeyEvent(KeyEvent e) {
        if (this.keyEnabled) {
            super.processKeyEvent(e);
        } else {
            e.consume();
        }
    }

    public void setLeftInset(int leftInset) {
        this.leftInset = leftInset;
    }

    public void setRightInset(int rightInset) {
        this.rightInset = rightInset;
    }

    public void setTopInset(int topInset) {
        this.topInset = topInset;
    }

    public void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
    }

    /**
     * The margins set on the pane itself, around the page.
     */
    public java.awt.Insets getPaneInsets() {
        return new java.awt.Insets(this.topInset, this.leftInset, this.bottomInset, this.rightInset);
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getGap() {
        return this.gap;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public int getIndent() {
        return this.indent;
    }

    public void setSpacingRule(int spacingRule) {
        this.spacingRule = spacingRule;
    }

    public int getSpacingRule() {
        return this.spacingRule;
    }

    public void setSpacingBefore(int spacingBefore) {
        this.spacingBefore = spacingBefore;
    }

    public int getSpacingBefore() {
        return this.spacingBefore;
    }

    public void setSpacingAfter(int spacingAfter) {
        this.spacingAfter = spacingAfter;
    }

    public int getSpacingAfter() {
        return this.spacingAfter;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getLineSpacing() {
        return this.lineSpacing;
    }

    /**
     * How pages are set side by side in the page view: 1 one page at a time, 2 a grid.
     */
    public void setArrangeMode(byte arrangeMode) {
        this.arrangeMode = arrangeMode;
        relayout();
    }

    public byte getArrangeMode() {
        return this.arrangeMode;
    }

    public void setPageGrid(int columns, int rows) {
        this.gridColumns = Math.max(1, columns);
        this.gridRows = Math.max(1, rows);
        relayout();
    }

    public int getGridColumns() {
        return this.gridColumns;
    }

    public int getGridRows() {
        return this.gridRows;
    }

    public boolean isDeactivated() {
        return this.deactivated;
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }

    public boolean isRepaintEnabled() {
        return this.repaintEnabled;
    }

    public void lockRefresh() {
        this.repaintEnabled = false;
    }

    /**
     * Lets the pane paint again after lockRefresh and repaints it once.
     */
    public void unlockRefresh() {
        this.repaintEnabled = true;
        repaint();
    }

    public void repaintArea(int x, int y, int width, int height) {
        if (this.repaintEnabled && !this.offscreen) {
            repaint(x, y, width, height);
        }
    }

    public Point getPointerPosition() {
        return new Point(this.pointerPosition);
    }

    public void setPointerPosition(int x, int y) {
        this.pointerPosition.setLocation(x, y);
    }

    /**
     * Scrolls the viewport that holds the pane so that the point is its top-left corner.
     */
    public void scrollTo(Point point) {
        Container parent = getParent();
        if (parent instanceof JViewport) {
            ((JViewport) parent).setViewPosition(point);
        } else {
            scrollRectToVisible(new Rectangle(point.x, point.y, 1, 1));
        }
    }

    /**
     * The style of the live format preview the pane shows: its ranges, name, fill, line and the
     * shape it belongs to; made on first use.
     */
    public ShapeStyle getRenderState() {
        if (this.renderState == null) {
            this.renderState = new ShapeStyle();
        }
        return this.renderState;
    }

    public ZoomView getRenderStateObject() {
        return this.renderStateObject;
    }

    public void setRenderStateObject(ZoomView renderStateObject) {
        this.renderStateObject = renderStateObject;
    }

    public RulerController getPopupHelper() {
        return this.popupHelper;
    }

    /**
     * The controller that runs the format commands on this pane; made on first use.
     */
    public FormatController getController() {
        if (this.controller == null) {
            this.controller = new FormatController(getMainControl());
        }
        return this.controller;
    }

    public void setFormatController(FormatController controller) {
        this.controller = controller;
    }

    public FormatPopup getOverlayPanel() {
        return this.overlayPanel;
    }

    public FormatPopup createOverlayPanel() {
        this.overlayPanel = new FormatPopup(this);
        return this.overlayPanel;
    }

    /**
     * The mini toolbar of the given type, made when another type or none is open; type -1 gives the
     * one open now, or null. The invoker (a context menu, or this pane when null) is any object, as
     * InstantBar takes it.
     */
    public InstantBar getInstantBar(int type, Object menu) {
        if (type == -1) {
            return this.instantBar;
        }
        if (this.instantBar == null || this.instantBarType != type) {
            if (this.instantBar != null) {
                this.instantBar.close();
            }
            this.instantBar = new InstantBar(menu != null ? menu : this, type);
            this.instantBarType = type;
        }
        return this.instantBar;
    }

    /**
     * Shows the layout-options button beside the shape; it stays hidden while
     * setLayoutButtonVisible(false) holds.
     */
    public void showLayoutButton(AppContext2 appContext, ISolidObject shape, boolean scaled) {
        if (!this.layoutButtonVisible || shape == null) {
            hideLayoutButton();
            return;
        }
        if (this.mainMenuBar == null) {
            this.mainMenuBar = new ParagraphLayoutButton(appContext, this);
            add(this.mainMenuBar);
        }
        Rectangle2D.Float rect = shape.getRectBounds(scaled);
        float zoom = scaled ? 1.0F : getZoom();
        this.mainMenuBar.placeAt(this, (int) ((rect.x + rect.width) * zoom), (int) (rect.y * zoom));
    }

    public void hideLayoutButton() {
        if (this.mainMenuBar != null) {
            this.mainMenuBar.setVisible(false);
        }
    }

    public void setLayoutButtonVisible(boolean visible) {
        this.layoutButtonVisible = visible;
        if (!visible) {
            hideLayoutButton();
        }
    }

    /**
     * Closes the mini toolbar and the layout-options button.
     */
    public void hidePopups() {
        hideLayoutButton();
        if (this.instantBar != null) {
            this.instantBar.close();
            this.instantBar = null;
            this.instantBarType = -1;
        }
    }

    /**
     * Frees what the pane holds; the pane is closed afterwards. With keepDocument false the
     * document's reference to the pane's popups goes as well.
     */
    public void releaseResources(boolean keepDocument) {
        hidePopups();
        if (this.mainMenuBar != null) {
            this.mainMenuBar.dispose();
            remove(this.mainMenuBar);
            this.mainMenuBar = null;
        }
        this.overlayPanel = null;
        this.renderStateObject = null;
        if (!keepDocument) {
            this.controller = null;
        }
        this.closed = true;
    }

    /**
     * The selected ranges as start and end pairs.
     */
    public long[] getSelectionRanges() {
        return getCaret().getSelectionRanges();
    }

    public long getCaretPosition() {
        return getCaret().getDot();
    }

    /**
     * The offset of the anchor of the first selected drawing object, or -1 when none is selected.
     */
    public long getSelectedObjectPosition() {
        IShapeMediator mediator = getShapeMediator();
        ISolidObject[] selected = mediator == null ? null : mediator.getSelectedObjects();
        return selected == null || selected.length == 0 ? -1L : ShapeLayoutUtil.getPositionOf(getDocument(), selected[0]);
    }
}
