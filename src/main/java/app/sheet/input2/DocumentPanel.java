/*
 * Wraps the text editor as a focusable document panel: it wires the document, UI delegate, event
 * router, state helper and clipboard registration in its constructor, then answers mode, marker
 * and selection queries from that state. Sizing goes through setSize, which resizes the component
 * and, when no header or footer model exists, turns the pixel size into a page frame through
 * setPaperSize and the document's CellFormat. beginEdit fills a compound edit with per-character
 * strings taken from a spreadsheet view before the current layer populates it. A timer callback
 * flushes the pending input buffer into the document.
 */
package app.sheet.input2;

import game.commonkit.DlgUtility;
import game.commonkit.KitConstants;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.EditorUI;
import app.doc.util.Marker;
import app.doc.util.SelectionStyler;
import app.doc.util.MathUtil;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.doors.model.ClipUtils;
import app.shape.history.ShapeSelectionCommand;
import app.editor.input.BinderImpl;
import app.doc.util.TextEditor;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.text.core.edit.InputModeHandler;
import app.text.core.edit.SelectionLayer;
import app.doc.model.DocumentModel;
import app.attrs.AttributeSet2;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

public class DocumentPanel extends TextEditor {
    /**
     * Created once in the full constructor; getEditorEvent rebinds it to this panel on every call
     * before returning it.
     */
    protected PanelHelper stateHelper;
    protected ViewRefreshAdapter layout;

    public DocumentPanel() {
    }

    public DocumentPanel(int type) {
        super(type);
    }

    public DocumentPanel(int type, AppContext2 ctx) {
        super(type, ctx);
    }

    public DocumentPanel(DocumentModel document, int type) {
        super(document, type);
    }

    /**
     * Unlike the two-argument document constructor, this one builds the panel itself after calling
     * only the type and context super constructor, so every step below runs here.
     */
    public DocumentPanel(DocumentModel document, int type,AppContext2 ctx){
        super(type,ctx);
        // A null document is replaced by a new one from createDocument(type), so this.document is
        // never null after this block.
        if (document == null) {
            this.document = this.createDocument(type);
        } else {
            this.document = document;
        }

        // Options are copied only from a document passed in, not from one created above.
        if (document != null) {
            this.setDocumentOptions(document.getOptions());
        }

        this.setAutoScroll(true);
        this.enableEvents(2056L);
        // The global AWT event listener and the system event queue are set up only when the
        // document type is not in group E; for group E types eventQueue stays unassigned here.
        if (!EditorHelper.isGroupE(this.docType)) {
            Toolkit.getDefaultToolkit().addAWTEventListener(this, 788552L);
            this.eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        }

        this.setFocusTraversalKeysEnabled(false);
        this.setUI(this.createUIDelegate());
        // The router must be set before getViewType or getInputModeHandler are called, since both use it
        // without a null check.
        this.setEventRouter(new ViewHandler(this));
        this.stateHelper = new PanelHelper(this);
        this.setOpaque(true);
        ClipUtils.register(this);
        // The input method binder is installed only when UIConstants.OS equals 1.
        if (UIConstants.OS == 1) {
            this.setInputMethod(BinderImpl.getInstance());
        }

    }

    @Override
    public void setMarker(Marker handler) {
        if (this.marker != handler) {
            this.marker = handler;
        }
    }

    @Override
    public void requestFocus() {
        // Focus requests are ignored while the context is disabled; this reads mainControl
        // directly, so it relies on the context having been set before focus is requested.
        if (!this.mainControl.disabled) {
            super.requestFocus();
        }
    }

    @Override
    public boolean requestFocusInWindow() {
        return !this.mainControl.disabled ? super.requestFocusInWindow() : false;
    }

    @Override
    public EditorUI createUIDelegate() {
        // The delegate is built once and the same instance is returned on later calls, so setUI in
        // the constructor and any later caller share it.
        if (this.uiDelegate == null) {
            this.uiDelegate = new DocumentComponentUI();
        }

        return this.uiDelegate;
    }

    @Override
    public void setInputModeHandler(InputModeHandler chain) {
        // The handler is stored in the router's state, which getViewType and getInputModeHandler
        // read back.
        this.stateHolder.replaceState(chain);
    }

    public void setEventRouter(ViewHandler router) {
        this.stateHolder = router;
    }

    @Override
    public int getViewType() {
        // With no state in the router the view type is reported as 7; otherwise it is the mode of
        // the current state.
        return this.stateHolder.getState() == null ? 7 : this.stateHolder.getState().getMode();
    }

    @Override
    public InputModeHandler getInputModeHandler() {
        return this.stateHolder.getState();
    }

    @Override
    public Marker getMarker() {
        return this.marker;
    }

    @Override
    public SelectionLayer getSelectionLayer() {
        return this.selectionLayer;
    }

    public void setViewport(SheetInputAttrResolver viewport) {
        if (this.selectionStyler != viewport) {
            this.selectionStyler = viewport;
        }
    }

    @Override
    public PanelHelper getEditorEvent() {
        if (this.stateHelper != null) {
            this.stateHelper.setPanel(this);
        }

        return this.stateHelper;
    }

    @Override
    public SelectionStyler getSelectionStyler() {
        return this.selectionStyler;
    }

    @Override
    public ViewRefreshAdapter getPropertyHandler() {
        return this.layout;
    }

    @Override
    public AppContext2 getContext() {
        // The context is looked up from the component hierarchy on first use and cached in
        // mainControl for later calls.
        if (this.mainControl == null) {
            this.mainControl = AppContext2.findContext(this);
        }

        return this.mainControl;
    }

    @Override
    public void setPaperSize(float width, float height) {
        // A zero width or zero height leaves the page attributes unchanged; only negative values
        // are clamped to zero below.
        if (width != 0.0F) {
            if (height != 0.0F) {
                if (height <= 0.0F) {
                    height = 0.0F;
                }

                if (width <= 0.0F) {
                    width = 0.0F;
                }

                // The border insets are subtracted before the pixel-to-point conversion; for
                // example width 600 with left and right insets of 10 gives a content width of 580
                // pixels, which pixelToPoint then converts.
                Insets insets = this.getInsets();
                float contentWidth = width - (float) insets.left - (float) insets.right;
                float contentHeight = height - (float) insets.top - (float) insets.bottom;
                contentWidth = DlgUtility.pixelToPoint(contentWidth);
                contentHeight = DlgUtility.pixelToPoint(contentHeight);
                DocumentModel doc = this.getDocument();
                CellFormat format = doc.getEditor();
                Insets margins = this.getMargins();
                // buildLayout receives eleven values: the four margins come from the panel's own
                // margins converted to points when getMargins returns non-null, and otherwise from
                // StyleUtil defaults for the current mode; the other seven always come from
                // StyleUtil.
                short[] pageLayout = format.buildLayout(margins != null ? DlgUtility.pixelToPoint((float) margins.top) : StyleUtil.getMargin(-47, this.getMode(), doc), margins != null ? DlgUtility.pixelToPoint((float) margins.bottom) : StyleUtil.getMargin(-46, this.getMode(), doc), margins != null ? DlgUtility.pixelToPoint((float) margins.left) : StyleUtil.getMargin(-45, this.getMode(), doc), margins != null ? DlgUtility.pixelToPoint((float) margins.right) : StyleUtil.getMargin(-44, this.getMode(), doc), StyleUtil.getMargin(-43, this.getMode(), doc), StyleUtil.getMargin(-42, this.getMode(), doc), StyleUtil.getDefaultAttr(-41, this.getMode()), StyleUtil.getDefaultAttr(-40, this.getMode()), StyleUtil.getMargin(-39, this.getMode(), doc), StyleUtil.getDefaultAttr(-38, this.getMode()), StyleUtil.getDefaultAttr(-37, this.getMode()));
                // The frame is sized from the content area computed above, not from the raw width
                // and height.
                short[] frame = format.createFrame(-1, contentWidth, contentHeight, 0, 0);
                AttributeSet2 attrs = new AttributeSet2();
                format.setDashPattern(attrs, pageLayout);
                format.setOutlinePattern(attrs, frame);
                // Both arrays are written into one attribute set so that a single applyAttributes
                // call updates the document.
                doc.applyAttributes(0L, 1L, attrs);
            }
        }
    }

    @Override
    public void setSize(int width, int height, int mode) {
        int currentWidth = this.getWidth();
        int currentHeight = this.getHeight();
        // While input is locked the requested height is compared as 3 pixels taller; for example a
        // request of 100 against a current height of 103 with the same width counts as unchanged
        // and nothing is resized.
        if (this.isInputLocked()) {
            height += 3;
        }

        if (currentWidth != width || currentHeight != height) {
            // The 3 pixels are taken back off before resizing, so the component gets the requested
            // height.
            if (this.isInputLocked()) {
                height -= 3;
            }

            this.resizeMode = mode;
            // In mode 2 the top and bottom margins, from getMargins or the StyleUtil defaults, are
            // added to the height, so the given height describes the content area only.
            if (mode == 2) {
                Insets margins = this.getMargins();
                this.resize(width, (int) ((float) height + (margins != null ? (float) margins.top : StyleUtil.getMargin(-47, this.getMode(), this.document)) + (margins != null ? (float) margins.bottom : StyleUtil.getMargin(-46, this.getMode(), this.document))));
            } else {
                this.resize(width, height);
            }

            // resizeMode holds the mode only for the duration of the resize call and is reset to
            // -1 afterwards.
            this.resizeMode = -1;
            // Paper size is recomputed only when not auto-resizing, both sizes are non-zero, and
            // the document has neither a header model nor a footer model; mode 1 also relayouts
            // when the panel is modified, mode 2 does not, and other modes skip it.
            if (!this.isAutoResizing()) {
                if (width != 0) {
                    if (height != 0) {
                        if (this.getDocument().getHeaderModel() != null) {
                            return;
                        }

                        if (this.getDocument().getFooterModel() != null) {
                            return;
                        }

                        if (mode == 1) {
                            this.setPaperSize((float) width, (float) height);
                            if (this.isModified()) {
                                this.updateLayout();
                            }
                        } else if (mode == 2) {
                            this.setPaperSize((float) width, (float) height);
                        }

                    }
                }
            }
        }
    }

    @Override
    public void beginEdit(CompoundEdit edit) {
        // Nothing is recorded without a current layer or while the panel is busy.
        if (this.getCurrentLayer() != null) {
            if (!this.isBusy()) {
                int mode = this.getMode();
                // A null edit is replaced with a selection command obtained for this panel, so
                // populate always receives an edit.
                if (edit == null) {
                    edit = ShapeSelectionCommand.obtain(this);
                }

                // For mode 12 or group B modes the edit carries one string per character of the
                // view, built as the null marker, the character and the view key.
                if (mode == 12 || EditorHelper.isGroupB(mode)) {
                    SpreadsheetView view = this.document.getContainer().getFont().getFormat();
                    SpreadsheetView styleView = ((SheetModel2) this.document.getContainer().getOutline()).getStyleSet();
                    // The style set's view replaces the container font's view only when it exists
                    // and reports CJK.
                    if (styleView != null && styleView.isCjk()) {
                        view = styleView;
                    }

                    int[] codePoints = view.getCodePoints();
                    int count = codePoints.length;
                    String[] items = null;
                    String key = view.getKey().intern();
                    // For example, two code points give two strings, one per character with the
                    // same key appended; with no code points a single string is built from the
                    // fallback character.
                    if (count != 0) {
                        items = new String[count];

                        for (int i = 0; i < count; ++i) {
                            items[i] = KitConstants.nullMarker + new String(new char[]{(char) codePoints[i]}).concat(key);
                        }
                    } else {
                        char fallback = (char) view.getFallbackChar();
                        items = new String[]{KitConstants.nullMarker + new String(new char[]{fallback}).concat(key)};
                    }

                    // setExtraInfo gets the strings before populate runs, so the layer sees them
                    // when it fills the edit.
                    edit.setExtraInfo(items);
                }

                this.getCurrentLayer().populate(edit);
            }
        }
    }

    @Override
    public void setActionList(ActionList list) {
        if (list instanceof ShapeSelectionCommand && list != null) {
            ((ShapeSelectionCommand) list).capture(this);
        } else {
            super.setActionList(list);
        }

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Any exception from the timer handling is caught and discarded, so it never reaches the
        // caller of actionPerformed.
        try {
            this.handleTimer(event);
        } catch (Exception e) {
        }

    }

    private void handleTimer(ActionEvent event) {
        // Only events from the document flag timer are handled; other sources are ignored.
        if (event.getSource() == this.docFlagTimer) {
            // While previewing, the timer is stopped instead of flushing input.
            if (this.isPreviewing()) {
                this.docFlagTimer.stop();
                return;
            }

            if (this.inputBuffer == null) {
                return;
            }

            // Text is committed only when there is some; a pending edit with empty text is just
            // reset by the two lines below.
            if (this.inputBuffer.getText().length() > 0 || this.inputBuffer.hasPendingEdit()) {
                if (this.inputBuffer.getText().length() > 0) {
                    this.inputBuffer.commit(this.inputBuffer.getText(), this);
                }

                // Clearing the text and the pending flag after a commit keeps the next tick from
                // committing the same input again.
                this.inputBuffer.setText("");
                this.inputBuffer.setPending(false);
            }
        }

    }
}
