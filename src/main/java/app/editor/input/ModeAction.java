/*
 * Switches a TextEditor view between editing modes keyed by the integer actionType, and resolves
 * the hit type and cursor kind under the mouse. install() runs one enter method for the code, then
 * sets the marker's edit, cursor, selection, text and shape modes, then calls
 * LayoutUtils.beginModeChange; uninstall() calls endModeChange first and then the matching finish
 * method. Most enter methods wire handlers through attachView, whose handlers are cached once per
 * view in its property table; they also set the view's current mode and the document kind, find or
 * build a layout node, install it in a slot of the layout tree, and attach the model to the
 * navigation service. handlePress writes its result into a HitState that getMouseHandler creates
 * lazily, and dispose releases it and drops the view.
 */
package app.editor.input;

import app.attrs.BitMaskUtil;
import g.a9.view.DocumentPanel;
import emo.ebeans.UIConstants;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.attrs.ScaleHelper;
import app.doc.attrs.view.helper.factory.HelperFactory;
import app.doc.shape.BorderUtil;
import app.doc.drawing.DrawLayout;
import app.doc.util.EditorHelper;
import app.doc.util.HitState;
import app.doc.util.MouseProcessor;
import app.doc.util.ActionContext;
import app.doc.util.TextEditor;
import app.doc.layout.DocumentHelper2;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.editor.features.controls.ControlHelper;
import app.fields.FieldManager;
import app.command.DocumentGuard;
import app.editor.features.links.LinkRemover;
import app.layout.comment.CommentLayout;
import app.barcode.OleObjectEditor;
import app.barcode.ShapeLayoutUtil;
import app.spell.check.SpellGrammarChecker;
import app.editor.input.mouse.TextMouseProcessor;
import app.editor.layout.BalloonNode;
import app.text.layout3.FlowItem;
import app.editor.layout.FormulaLayout;
import app.text.layout3.LayoutUtils;
import app.editor.layout.OutlineLayout;
import app.editor.layout.PageAnchorIndex;
import app.text.layout3.PageLayoutView;
import app.layout.page.PageNode;
import app.text.layout3.RowLayout;
import app.editor.layout.TextAreaLayout;
import app.editor.layout.TextBlockLayout;
import app.editor.outline.nodes.OutlineNode;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.editor.views.PlainTextView;
import app.view.FrameLayoutPanel;
import app.view.ZoomView;
import app.model.core.layout.LayoutElement;
import app.geom.render.LayoutNode;
import app.text.core.edit.SelectionLayer;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.layout.page.ShapeNode;
import office.formatting.FormatLabels;
import app.border2.BorderResolver;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import app.text.objects.EmbeddedObjects;
import app.ui.frame.FrameKeyManager;
import app.ui.frame.FrameMouseHandler;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Configures the editor view for one editing mode: {@code install()} enters
 * the mode and {@code uninstall()} leaves it again.
 */
public class ModeAction extends AttrOps {

    /** Key of the current editing mode */
    protected int actionType;

    /** Hit and cursor state of the mouse, created on demand */
    protected HitState mouseState;

    /** Pairs of modifier and key code */
    public int[] keyMap;

    /**
     * keyMap is handed to the key bindings by enterChartMode in place of the shared
     * KeyActionMap.keyTable that attachView installs. actionType alone decides which enter and
     * finish methods install and uninstall run, and setMode can change it later.
     */
    public ModeAction(TextEditor view, int actionType) {
        super(view);
        keyMap = new int[] {
            0, 8,
            0, 36,
            0, 35,
            0, 127,
            0, 39,
            0, 37,
            0, 39,
            0, 37,
            2, 65,
            2, 67,
            2, 8,
            2, 86,
            2, 88,
            2, 37,
            2, 37,
            2, 39,
            2, 39,
            2, 36,
            2, 35,
            2, 90,
            2, 89,
            2, 127,
            3, 37,
            3, 37,
            3, 39,
            3, 39,
            3, 36,
            3, 35,
            1, 36,
            1, 35,
            1, 38,
            1, 38,
            1, 9,
            1, 37,
            1, 37,
            1, 39,
            1, 39,
            1, 155,
        };
        this.actionType = actionType;
    }

    // execute the action
    @Override
    public void install() {
        // A stopped application context makes install return at once, so no mode is entered, no
        // marker settings are applied and beginModeChange is not called; uninstall has no matching
        // check and still calls endModeChange.
        if (AppContext2.stopped) {
            return;
        }

        // depending on mode
        if (actionType == 0) {
            enterParagraphMode();
        } else if (actionType == 1) {
            enterSlideMode();
        } else if (actionType == 23) {
            enterDrawMode();
        } else if (actionType == 27) {
            enterTableMode();
        } else if (actionType == 2) {
            enterImageMode();
        } else if (actionType == 25) {
            enterFormulaMode();
        } else if (actionType == 28) {
            enterFrameMode();
        } else if (actionType == 29) {
            enterTextMode();
        } else if (actionType == 30) {
            enterChartMode();
        } else if (actionType == 31) {
            insertShape();
        }

        // This runs for every actionType, including codes with no enter branch above.
        // applyTextSettings changes the marker only for the codes it lists, while the text and
        // shape modes are set to 2 every time.
        applyModeSettings();

        // Called after the mode is fully set up; uninstall calls endModeChange before any finish
        // step, so the pair brackets the time the mode is active.
        LayoutUtils.beginModeChange(view, view);
    }

    // Finish the action
    @Override
    public void uninstall() {
        // Codes 28, 29 and 31 have no finish branch, so leaving those modes runs only
        // endModeChange; code 30 is finished like a table, by finishTableEdit, which updates the
        // anchor from the caret and calls detachView.
        LayoutUtils.endModeChange(view, view);
        if (actionType == 0) {
            finishTextEdit();
        } else if (actionType == 1) {
            finishSlideEdit();
        } else if (actionType == 23) {
            finishDrawMode();
        } else if (actionType == 2) {
            finishImageEdit();
        } else if (actionType == 27 || actionType == 30) {
            finishTableEdit();
        } else if (actionType == 25) {
            finishFormulaMode();
        }
    }

    private void init() {
        // Passing false installs the full handler set, including style source, command handler and
        // helper; enterTableMode and insertShape call attachView(true) directly instead.
        attachView(false);
    }

    /**
     * @param addPreviewListener true to keep the command handler and helper already set on the view
     */
    private void attachView(boolean addPreviewListener) {
        prepareView();
        applyDefaults();
        // With false, the style source, the cached LevelCommand and a fresh helper from
        // HelperFactory replace what the view had. With true, the view keeps its command handler
        // and helper, and only the insert-shape code 31 also gets the style source set.
        if (!addPreviewListener) {
            view.setStyleSource(getStyleSource());
            LevelCommand rsMgr = getRsManager();
            view.setCommandHandler(rsMgr);
            view.setHelper(HelperFactory.create(view));
        } else {
            if (actionType == 31) {
                view.setStyleSource(getStyleSource());
            }
        }

        // The action handler, key manager and security checker come from getters that create one
        // instance per view and store it in the view's property table, so repeated mode switches
        // reuse the same objects.
        FormatController wpActionMgr = getWpActionManager();
        view.setActionHandler(wpActionMgr);

        // The marker is registered for both mouse and motion events; detachView removes the same
        // marker from both listener lists.
        view.addMouseListener(view.getMarker());
        view.addMouseMotionListener(view.getMarker());

        KeyActionMap km = getKeyManager();
        view.setKeyManager(km);
        // Every mode set up through attachView uses the shared static key table; enterChartMode
        // instead sets this action's own keyMap.
        view.getKeyBindings().setKeyTable(KeyActionMap.keyTable);

        IndexMarker security = getSecurityCheck();
        view.setSecurity(security);

        view.setExtendedFlag(true);
        view.setMouseEnabled(true);
        view.setCursorEnabled(true);
        view.setScrollable(true);
        view.setDragEnabled(true);

        // Drag and drop only outside preview
        if (!view.getMainControl().inPreview) {
            if (view.isEditorEnabled() && (!(view instanceof ZoomView))) {
                DialogConfig dns = getDndSystem();
                view.setDndSystem(dns);
            }
        }

        view.addPreviewListener(view.getShapeMediator().getView().getViewChangeListener());

        // Spell checker only for locked or protected documents
        boolean check = (view.getMainControl().getOptions().isLocked() ||
                view.getMainControl().getOptions().isProtected());
        // Beyond the options check, a checker is installed only when the view has none yet, the
        // menu mode is not 2 and isUnderlined holds. It is registered under Locale.ENGLISH, which
        // is the locale detachView removes, and a check request with true and 1 is issued right
        // after.
        if (check) {
            if ((view.getSpellChecker() == null) &&
                    view.getMenuMode() != 2 &&
                    view.isUnderlined()) {
                SpellGrammarChecker sc = getSpGmChecker();
                view.setSpellChecker(Locale.ENGLISH, sc);
                view.getSpellChecker().onCheckRequest(true, 1);
            }
        }
    }

    private void detachView() {

        // Reverses attachView: handlers and selection state are cleared, a fresh HelperFactory
        // helper becomes the owner layout, the marker listeners and security checker are removed
        // and the English checker is unregistered. The property-table entries are not touched
        // here, so the next attachView finds the cached handlers again.
        view.detachHandlers();
        view.clearSelectionState();
        view.setOwnerLayout(HelperFactory.create(view));
        view.removeMouseListener(view.getMarker());
        view.removeMouseMotionListener(view.getMarker());

        view.clearView();
        view.setSecurity(null);
        view.removeLocaleChecker(Locale.ENGLISH);

    }

    private void insertShape() {
        // attachView(true) keeps the view's current command handler and helper, and unlike the
        // other enter methods this one does not call setEditMode on the document.
        attachView(true);

        view.setCurrentMode(31);
        DocumentModel model = view.getModel();
        // The model is attached to the navigation service while the FrameLayoutPanel is built and
        // installed in slot 0, and detached again once the layout is set.
        EditorHelper.getNavigationService().attachModel(view, model, view.getEditorUI().getLayoutTree());

        FrameLayoutPanel fl = new FrameLayoutPanel(model, view.getEditorUI().getLayoutTree(), 31);

        ((ZoomView) view).setLayer(fl);
        view.getEditorUI().getLayoutTree().setLayout((byte) 0, fl);
        EditorHelper.getNavigationService().detachModel(view, model, view.getEditorUI().getLayoutTree());

        scrollToMode(31);
    }

    private void enterTextMode() {
        // Entered for code 29: the view and document are set to mode and kind 0 like paragraph
        // mode, but an existing kind-10 layout is reused whatever its class, and a RowLayout is
        // built only when none exists.
        init();
        view.setCurrentMode(0);
        DocumentModel model = view.getModel();
        setEditMode(model, 0);

        ((AttrStyleManager) model.getStyleManager()).setKind(0);
        LayoutNode value = (LayoutNode) EditorHelper.getNavigationService()
                .findLayout(model, 10);
        if (value == null) {
            // The model is attached only when a new RowLayout has to be built, while detachModel
            // below runs in both cases.
            EditorHelper.getNavigationService().attachModel(
                    view, model, view.getEditorUI().getLayoutTree());
            value = new RowLayout(view.getEditorUI().getLayoutTree());
        }

        boolean full = false;
        DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(view);
        // Without a parent DocumentPanel the options' default flag decides; with one, its
        // full-page setting does. Only a true value leads to the refresh and repaint below, and
        // only outside preview while the context is not stopped.
        if (panel == null) {
            full = view.getMainControl().getOptions().isDefaultFlag();
        } else {
            full = panel.isFullPage();
        }

        view.getEditorUI().getLayoutTree().setLayout((byte) 0, value);
        EditorHelper.getNavigationService().detachModel(
                view, model, view.getEditorUI().getLayoutTree());

        // Runs after the new layout is installed in slot 0, so embedded objects holding data are
        // taken out of the layout tree that now holds the text layout.
        removeSolidObjects(model);

        if (full && !AppContext2.stopped &&
                !view.getMainControl().inPreview) {
            view.getLayoutController().refreshLayout();
            view.getLayoutController().repaintLayout();
        }

        scrollToMode(0);
    }

    private void enterParagraphMode() {

        init();
        view.setCurrentMode(0);

        DocumentModel tm = view.getModel();
        setEditMode(tm, 0);
        ((AttrStyleManager) tm.getStyleManager()).setKind(0);
        LayoutNode value = (LayoutNode) EditorHelper.getNavigationService()
                .findLayout(tm, 10);

        // A RowLayout left by text mode is replaced by a new PageLayoutView, and the model is
        // attached while it is built. Any other kind-10 layout is kept, and the casts below expect
        // it to be a PageLayoutView.
        if (value == null ||
                value instanceof RowLayout) {

            EditorHelper.getNavigationService().attachModel(
                    view, tm, view.getEditorUI().getLayoutTree());
            value = new PageLayoutView(view.getEditorUI().getLayoutTree());

        }

        boolean pagemode = false;
        DocumentPanel docView = (DocumentPanel) EditorHelper.getParentDocView(view);

        // Without a parent view the document settings decide
        if (docView == null) {
            pagemode = view.getMainControl().getOptions().isDefaultFlag();
        } else {
            pagemode = docView.isFullPage();
        }

        ((PageLayoutView) value).setMargin(10);
        // fitWidth runs only when a parent panel exists and is not in full-page mode; without a
        // parent panel only the margin of 10 is set.
        if (!pagemode && docView != null) {
            ((PageLayoutView) value).fitWidth();
        }

        view.getEditorUI().getLayoutTree().setLayout((byte) 0, value);
        EditorHelper.getNavigationService().detachModel(
                view, tm, view.getEditorUI().getLayoutTree());

        removeSolidObjects(tm);

        if (pagemode && !AppContext2.stopped &&
                !view.getMainControl().inPreview) {
            view.getLayoutController().refreshLayout();
            view.getLayoutController().repaintLayout();
        }

        // Both conditions are checked independently, so a document with a selection that is also
        // in a special region with the option allowed is synced twice.
        if (view.getCaret().hasSelection()) {
            SelectionUtil.syncSelection(view);
        }

        if (ControlHelper.isSpecialRegion(view.getModel().getDocType()) &&
                view.getMainControl().getOptions().checkAllowed(view.getMainControl())) {
            SelectionUtil.syncSelection(view);
        }

        scrollToMode(0);

        PrintSettings printSet = view != null && view.getModel() != null ?
                view.getModel().getPrintSettings() : null;
        // The comment layout is attached unless the print settings are ready
        if (printSet == null || printSet != null && !printSet.isReady()) {
            // PrintSettings is read through null checks on both the view and its model, so a
            // missing model also leads to attaching the comment layout.
            CommentLayout.attach(view);
        }
    }

    // Removes the embedded object views that still hold data
    protected void removeSolidObjects(DocumentModel model) {
        HmtxTable[] objects = ShapeLayoutUtil.getObjectsWithContent(model);
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                // Entries that are null, have no solid object, or whose object has no data behind
                // its pointer are skipped; a null array from getObjectsWithContent removes
                // nothing.
                if (objects[i] != null &&
                        objects[i].getSolidObject() != null &&
                        objects[i].getSolidObject().getDataByPointer() != null) {
                    view.getEditorUI().getLayoutTree().removeSolidObject(objects[i].getSolidObject());
                }
            }
        }
    }

    private void finishTextEdit() {
        // The anchor is taken from the object at the top of the viewport before adjustViewport may
        // move the caret, and detachView comes last so the selection and link cleanup still run
        // with the handlers in place.
        updateSelectionState(true);
        clearBlankState();
        adjustViewport();
        resetSelection();
        detachView();
        AppContext2 appContext = view.getMainControl();

        // When bit 0 of the context flags is set, both the flags and the context's history are
        // reset after the view is detached.
        if ((appContext.getFlags() & 1) != 0) {
            appContext.resetFlags();
            appContext.getHistory().reset();
        }

    }

    private void enterSlideMode() {

        init();
        view.setCurrentMode(1);

        DocumentModel tm = view.getModel();
        setEditMode(tm, 1);
        ((AttrStyleManager) tm.getStyleManager()).setKind(1);
        // A kind-14 layout that already exists is refreshed and reused; otherwise a
        // TextBlockLayout of kind 14 is built. Unlike paragraph mode it goes into slot 1, and the
        // model is attached after the layout is set and then resized to the view.
        LayoutNode layout = (LayoutNode) EditorHelper.getNavigationService()
                .findLayout(tm, 14);

        if (layout != null) {
            ((TextBlockLayout) layout).refreshLayout();
        }

        if (layout == null) {
            layout = new TextBlockLayout(
                    view.getModel(), view.getEditorUI().getLayoutTree(), 14);
        }

        view.getEditorUI().getLayoutTree().setLayout((byte) 1, layout);

        EditorHelper.getNavigationService().attachModel(
                view, tm, view.getEditorUI().getLayoutTree());
        EditorHelper.getNavigationService().resizeTo(
                view, view.getWidth(), view.getHeight());

        view.getLayoutController().beginLayout();
        view.getLayoutController().endLayout();

        scrollToMode(1);
        long caret = view.getCaretPosition();
        OutlineNode outline = SelectionUtil.getOutlineNode(view);
        // Applies only when the element at the caret has kind 1 and the caret lies in an outline
        // node. If the first leaf's style name equals any entry of FormatLabels.headingNames the
        // method returns; otherwise a fixed style is applied at position 0. Both paths return, so
        // the superscript adjustment below is skipped.
        if (tm.getKindAt(caret) == 1L && outline != null) {
            TextRun first = tm.getLeafElement(0L);
            AttrStyleManager styles = (AttrStyleManager) tm.getStyleManager();
            String styleName = styles.getStyleName(styles.getStyleOf(first));
            // keep the first paragraph when it already carries one of these styles
            for (int i = 0; i < FormatLabels.headingNames.length; i++) {
                if (FormatLabels.headingNames[i].equals(styleName)) {
                    return;
                }
            }
            view.beginStyleEdit();
            // Force edit is switched on only while the style is applied and then set back to the
            // value it had, so the view's own setting survives the mode switch.
            boolean forced = view.isForceEdit();
            view.setForceEdit(true);
            view.getCaret().setPosition(0L);
            SelectionUtil.applyStyle(view, "\u6807\u9898 1", view.getStyleContext(), "\u6837\u5f0f");
            view.setForceEdit(forced);
            view.getActionHandler().updateView(view, 15);
            return;
        }
        // With an outline node but no kind-1 element at the caret, an OutlineLayout in the tree is
        // synced with the style manager and the caret is moved out of a superscript run. The caret
        // is set only when findNextObject returns a different position.
        if (outline != null) {
            LayoutNode current = view.getEditorUI().getLayoutTree().getCurrentLayout();
            if (current != null && current instanceof OutlineLayout) {
                LayoutUtils.syncOutline((OutlineLayout) current,
                        (AttrStyleManager) view.getModel().getStyleManager(), view);
            }
            long pos = view.getCaret().getDot();
            long next = findNextObject(pos);
            if (next != pos) {
                view.getCaret().setPosition(next);
            }
        }
    }

    private void finishSlideEdit() {
        // The anchor is taken from the caret before any change. When the caret sits on a kind-1
        // element and a parent panel exists that is not style-locked, a fixed style is applied at
        // position 0 with force edit temporarily on, in the same way as enterSlideMode; without a
        // parent panel this step is skipped.
        updateSelectionState(false);

        if (view.getModel().getKindAt(view.getCaretPosition()) == 1L) {
            DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(view);
            if (panel != null && !panel.isStyleLocked()) {
                view.beginStyleEdit();
                boolean forced = view.isForceEdit();
                view.setForceEdit(true);
                view.getCaret().setPosition(0L);
                SelectionUtil.applyStyle(view, "\u6b63\u6587", view.getStyleContext(), "\u6837\u5f0f");
                view.setForceEdit(forced);
                view.getActionHandler().updateView(view, 15);
            }
        }

        detachView();
    }

    private void enterTableMode() {
        // attachView(true) keeps the existing command handler and helper. The TextAreaLayout is
        // built on the first leaf element and goes into slot 2; this mode neither scrolls nor
        // removes solid objects.
        attachView(true);
        view.setCurrentMode(27);
        DocumentModel model = view.getModel();
        setEditMode(model, 27);
        model.getStyleManager().setKind(27);
        TextAreaLayout layout = new TextAreaLayout(model.getLeafElement(0L), view.getEditorUI().getLayoutTree(),
                model, (short) 1, (short) 0, true);
        view.getEditorUI().getLayoutTree().setLayout((byte) 2, layout);
        EditorHelper.getNavigationService().attachModel(view, model, view.getEditorUI().getLayoutTree());
        EditorHelper.getNavigationService().resizeTo(view, view.getWidth(), view.getHeight());
    }

    private void enterFrameMode() {
        // Configured entirely by hand without attachView: a new FrameKeyManager replaces the
        // cached key manager, the marker gets edit mode 9, and a ScaleHelper of 100 is used.
        // applyTextSettings lists no branch for 28, so the marker's edit mode 9 is kept after
        // install.
        view.setCurrentMode(28);
        view.setViewFactory(createViewFactory());
        view.setCaretPainter(createCaretPainter());
        view.setHelper(new ScaleHelper(100));
        view.setHighlighter(createHighlighter());
        view.setInputHandler(new FrameMouseHandler(view));
        view.getMarker().setEditMode((byte) 9);
        view.setKeyManager(new FrameKeyManager());
        view.addMouseListener(view.getMarker());
        view.addMouseMotionListener(view.getMarker());
        FormatController wpActionMgr = getWpActionManager();
        view.setActionHandler(wpActionMgr);
        applyDefaults();
        view.setEditable(true);
        view.setShowMarks(false);
        view.setShowParagraphMarks(false);
        view.setLineWrap(true);
        view.setWrapEnabled(true);
        view.setMouseEnabled(true);
        view.setCursorEnabled(true);
        view.setDragEnabled(true);
        view.setShowSpaces(false);
        view.setShowTabs(false);
        view.setShowHidden(false);
        view.setShowGrid(false);
        view.setShowBreaks(false);
        view.setFont(UIConstants.FONT);
        AttributeSet2 attrs = new AttributeSet2();
        view.setDefaultAttributes(attrs);
        view.setBackground(UIConstants.WINDOW_BACKCOLOR);
        DocumentModel model = view.getModel();
        setEditMode(model, 28);
        model.getStyleManager().setKind(28);
        // Installs a plugin under slot 6 created by DocumentHelper2 for this model, before the
        // layout is built on its first leaf element.
        model.setPlugin(6, DocumentHelper2.createPlugin(view.appControl, 6, model));
        LayoutNode layout = new TextAreaLayout(model.getLeafElement(0L), view.getEditorUI().getLayoutTree(),
                model, (short) 0, (short) 0, true);
        layout.setSize(215.0F, 211.0F);
        view.getEditorUI().getLayoutTree().setLayout((byte) 2, layout);
        EditorHelper.getNavigationService().attachModel(view, model, view.getEditorUI().getLayoutTree());
        EditorHelper.getNavigationService().resizeTo(view, view.getWidth(), view.getHeight());
    }

    private void enterChartMode() {
        // Sets up a read-only view: editing, insertion, auto-correct, mouse, cursor, scrolling,
        // dragging and the extended flag are all switched off. The marker listeners are still
        // added and the keyMap pairs are installed as the key table.
        int mode = 30;
        view.setCurrentMode(mode);
        view.setRenderer(createRenderer());
        view.setTransferAction(createTransferHandler());
        view.setViewFactory(createViewFactory());
        view.setCaretPainter(createCaretPainter());
        view.setHighlighter(createHighlighter());
        view.setInputHandler(createInputHandler());
        applyDefaults();
        view.setHelper(new ScaleHelper(100));
        FormatController wpActionMgr = getWpActionManager();
        view.setActionHandler(wpActionMgr);
        view.addMouseListener(view.getMarker());
        view.addMouseMotionListener(view.getMarker());
        view.setKeyManager(getKeyManager());
        view.getKeyBindings().setKeyTable(keyMap);
        view.setEditable(false);
        view.setInsertEnabled(false);
        view.setAutoCorrect(false);
        view.setMouseEnabled(false);
        view.setCursorEnabled(false);
        view.setScrollable(false);
        view.setDragEnabled(false);
        view.setExtendedFlag(false);
        view.setShowMarks(false);
        view.setShowParagraphMarks(false);
        view.setLineWrap(true);
        view.setWrapEnabled(true);
        view.setShowSpaces(false);
        view.setShowTabs(false);
        view.setShowHidden(false);
        view.setShowGrid(false);
        view.setShowBreaks(false);
        DocumentModel model = view.getModel();
        setEditMode(model, mode);
        model.getStyleManager().setKind(mode);
        TextAreaLayout layout = new TextAreaLayout(model.getLeafElement(0L), view.getEditorUI().getLayoutTree(),
                model, (short) 0, (short) 0, true);
        view.getEditorUI().getLayoutTree().setLayout((byte) 2, layout);
        EditorHelper.getNavigationService().attachModel(view, model, view.getEditorUI().getLayoutTree());
        EditorHelper.getNavigationService().resizeTo(view, view.getWidth(), view.getHeight());
    }

    private void enterImageMode() {
        init();
        view.setCurrentMode(2);
        DocumentModel model = view.getModel();
        setEditMode(model, 2);
        ((AttrStyleManager) model.getStyleManager()).setKind(2);
        // A kind-16 layout is refreshed and reused, otherwise a TextBlockLayout of kind 16 is
        // built; it goes into slot 2, the same slot that table, frame and chart modes use.
        LayoutNode layout = (LayoutNode) EditorHelper.getNavigationService().findLayout(model, 16);
        if (layout != null) {
            ((TextBlockLayout) layout).refreshLayout();
        }
        if (layout == null) {
            layout = new TextBlockLayout(view.getModel(), view.getEditorUI().getLayoutTree(), 16);
        }
        view.getEditorUI().getLayoutTree().setLayout((byte) 2, layout);
        EditorHelper.getNavigationService().attachModel(view, model, view.getEditorUI().getLayoutTree());
        EditorHelper.getNavigationService().resizeTo(view, view.getWidth(), view.getHeight());
        view.getLayoutController().endLayout();
        DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(view);
        boolean full;
        // The full-page choice follows the same rule as text mode, but here a true value only
        // refreshes the layout, with no repaint and no check for a stopped context or preview.
        if (panel == null) {
            full = view.getMainControl().getOptions().isDefaultFlag();
        } else {
            full = panel.isFullPage();
        }
        if (full) {
            view.getLayoutController().refreshLayout();
        }
        scrollToMode(2);
    }

    protected void setEditMode(DocumentModel model, int m) {
        ((WpDocument) model).setKindValue(m);
    }

    private void finishTableEdit() {
        // Anchors the cursor manager at the caret before detachView drops the handlers;
        // finishImageEdit follows the same two steps.
        updateSelectionState(false);
        detachView();
    }

    private void finishImageEdit() {
        updateSelectionState(false);
        detachView();
    }

    private void enterDrawMode() {
        init();
        view.setCurrentMode(23);
        DocumentModel model = view.getModel();
        setEditMode(model, 23);
        ((AttrStyleManager) model.getStyleManager()).setKind(23);
        // A kind-7 layout is reused or a DrawLayout is built, and a begin/end layout pass runs
        // before it is placed in slot 7. The parent panel's layout flag is cleared here and set
        // again by finishDrawMode, and no scrolling takes place.
        LayoutNode layout = (LayoutNode) EditorHelper.getNavigationService().findLayout(model, 7);
        if (layout == null) {
            layout = new DrawLayout(view.getEditorUI().getLayoutTree(), model);
        }
        view.getLayoutController().beginLayout();
        view.getLayoutController().endLayout();
        view.getEditorUI().getLayoutTree().setLayout((byte) 7, layout);
        EditorHelper.getNavigationService().attachModel(view, model, view.getEditorUI().getLayoutTree());
        DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(view);
        if (panel != null) {
            panel.setLayoutFlag(false);
        }
    }

    private void finishDrawMode() {
        // Unlike the other finish methods, no anchor is stored before the view is detached; only
        // the parent panel's layout flag is set back to true.
        detachView();
        DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(view);
        if (panel != null) {
            panel.setLayoutFlag(true);
        }
    }

    private void enterFormulaMode() {
        // Both the parent DocumentPanel here and the ModeStatePanel below are dereferenced without
        // a null check, so formula mode needs both to exist.
        DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(view);
        AppContext2 ctx = view.getMainControl();
        init();
        // Visibility is toggled rather than set, so each entry flips it unless the panel's formula
        // state is locked.
        if (!panel.isFormulaLocked()) {
            panel.setFormulaVisible(!panel.isFormulaVisible());
        }
        DocumentModel model = view.getModel();
        AttrStyleManager styles = (AttrStyleManager) model.getStyleManager();
        view.setDragEnabled(false);
        view.setMouseEnabled(false);
        view.setInlineFormula(AttrStyleManager.isInlineFormula(ctx));
        view.setFormulaStyle(styles.getFormulaStyle());
        view.setFormulaLayout(styles.getFormulaLayout());
        ModeStatePanel statePanel = (ModeStatePanel) EditorHelper.getParentModePanel(view);
        view.setCurrentMode(25);
        setEditMode(model, 25);
        styles.setKind(25);
        // remember the display flags so that leaving the mode restores them
        boolean[] flags = statePanel.getSavedFlags();
        flags[0] = view.isShowSpaces();
        flags[1] = view.isShowTabs();
        flags[2] = view.isShowBreaks();
        flags[3] = view.isShowHidden();
        // Index 4 records the document's gridline option rather than a view flag; on leaving, that
        // value is passed to fillDefaultAttributes and to setShowGrid.
        flags[4] = view.getMainControl().getOptions().isGridlinesShown((WpDocument) model);
        // Events are suspended while the document attributes are replaced by the style manager's
        // defaults, built with false here; finishFormulaMode repeats this with the saved gridline
        // flag.
        model.getEventControl().setSuspended(true);
        AttributeSet2 attrs = new AttributeSet2();
        styles.fillDefaultAttributes(attrs, false);
        model.setDocumentAttributes(attrs, false);
        model.getEventControl().setSuspended(false);
        view.setShowSpaces(false);
        view.setShowTabs(false);
        view.setShowBreaks(false);
        view.setShowHidden(false);
        view.setShowGrid(false);
        view.getLayoutController().beginLayout();
        view.getLayoutController().endLayout();
        panel.setFormulaBarShown(false);
        // The panel's view state is applied only when option 84 is enabled; option state 76 is
        // cleared either way.
        if (ctx.getOptions().isEnabled(84)) {
            view.getActionHandler().applyPanelState(view, panel.getViewState(), false);
        }
        ctx.getOptions().setState(76, false);
        if (!view.isFormulaEditing()) {
            view.setFormulaEditing(true);
        }
        // A kind-47 layout is reused after setActive(false), otherwise a new FormulaLayout is
        // built; it goes into slot 8, and finishFormulaMode later finishes editing on an active
        // element of kind 47.
        LayoutNode layout = (LayoutNode) EditorHelper.getNavigationService().findLayout(model, 47);
        if (layout != null) {
            ((FormulaLayout) layout).setActive(false);
        }
        if (layout == null) {
            layout = new FormulaLayout(view.getEditorUI().getLayoutTree());
        }
        view.getEditorUI().getLayoutTree().setLayout((byte) 8, layout);
        EditorHelper.getNavigationService().attachModel(view, model, view.getEditorUI().getLayoutTree());
        EditorHelper.getNavigationService().resizeTo(view, view.getWidth(), view.getHeight());
        removeSolidObjects(model);
        if (AttrStyleManager.isInlineFormula(ctx)) {
            view.getActionHandler().enableFormulaBar(view, true);
        }
        // State 662 is set here and cleared by finishFormulaMode, which refreshes the status bar
        // with -5 instead of 4.
        ctx.getOptions().setState(662, true);
        ctx.statusBar.refresh(4);
        ctx.getActionManager().refresh(4);
    }

    private void finishFormulaMode() {
        DocumentModel model = view.getModel();
        ModeStatePanel statePanel = (ModeStatePanel) EditorHelper.getParentModePanel(view);
        // Order on leaving: anchor from the caret, hide the parent's formula panel if there is
        // one, restore default attributes and the five saved display flags, finish an active
        // formula layout, clear formula editing, detach, and only then clear state 662 and
        // refresh.
        updateSelectionState(false);
        DocumentPanel panel = (DocumentPanel) EditorHelper.getParentDocView(view);
        if (panel != null) {
            panel.setFormulaPanelShown(false);
        }
        boolean[] flags = statePanel.getSavedFlags();
        model.getEventControl().setSuspended(true);
        AttributeSet2 attrs = new AttributeSet2();
        ((AttrStyleManager) model.getStyleManager()).fillDefaultAttributes(attrs, flags[4]);
        model.setDocumentAttributes(attrs, false);
        model.getEventControl().setSuspended(false);
        view.setShowSpaces(flags[0]);
        view.setShowTabs(flags[1]);
        view.setShowBreaks(flags[2]);
        view.setShowHidden(flags[3]);
        view.setShowGrid(flags[4]);
        LayoutElement active = view.getEditorUI().getLayoutTree().getActiveElement();
        if (active != null && active.getKind() == 47) {
            ((FormulaLayout) active).finishEditing();
        }
        if (view.isFormulaEditing()) {
            view.setFormulaEditing(false);
        }
        detachView();
        view.getMainControl().getOptions().setState(662, false);
        view.getMainControl().statusBar.refresh(-5);
        view.getMainControl().getActionManager().refresh(4);
    }

    private void applyModeSettings() {
        applyTextSettings();
        applyLineSettings();
        applyFillSettings();
    }

    public void applyTextSettings() {
        // Mapping of codes to marker modes: 0 gives 2, 1 gives 3, 2 gives 13, and 27, 30 or 31
        // give 13 unless the view is a PlainTextView; 25 changes only the edit mode, to 15. Other
        // codes, such as 23, 28 or 29, leave these marker modes as they were.
        if (actionType == 0) {
            view.getMarker().setEditMode((byte) 2);
            view.getMarker().setCursorMode((byte) 2);
            view.getMarker().setSelectionMode((byte) 2);
        } else if (actionType == 1) {
            view.getMarker().setEditMode((byte) 3);
            view.getMarker().setCursorMode((byte) 3);
            view.getMarker().setSelectionMode((byte) 3);
        } else if (actionType == 2) {
            view.getMarker().setEditMode((byte) 13);
            view.getMarker().setCursorMode((byte) 13);
            view.getMarker().setSelectionMode((byte) 13);
        } else if (actionType == 27 || actionType == 30 || actionType == 31) {
            if (!(view instanceof PlainTextView)) {
                view.getMarker().setEditMode((byte) 13);
                view.getMarker().setCursorMode((byte) 13);
                view.getMarker().setSelectionMode((byte) 13);
            }
        } else if (actionType == 25) {
            view.getMarker().setEditMode((byte) 15);
        }
    }

    private void applyLineSettings() {
        view.getMarker().setTextMode((byte) 2);
    }

    private void applyFillSettings() {
        view.getMarker().setShapeMode((byte) 2);
    }

    @Override
    public void flush() {
        // Resets the selection mode to 2 whatever the current code; after mode 1 set it to 3, for
        // example, flush brings it back to 2.
        view.getMarker().setSelectionMode((byte) 2);
    }

    @Override
    public int getMode() {
        return actionType;
    }

    /**
     * Sets the action type for this action handler.
     * @param type one of the mode identifiers
     */
    @Override
    public void setMode(int type) {
        // Only the stored code changes; nothing is uninstalled or installed, so a later uninstall
        // runs the finish branch of the new code.
        this.actionType = type;
    }

    @Override
    public HitState getMouseHandler() {
        // The hit state is created on first use and dropped by dispose().
        if (mouseState == null) {
            mouseState = new HitState(view);
        }
        return mouseState;
    }

    /**
     * Determines which cursor to show for the given mouse position.
     * @param me current mouse position
     */
    @Override
    public void handlePress(Point me) {
        // Without a hover state the method leaves the hit type as it was.
        if (view.getHoverState() == null) {
            return;
        }
        HitState state = getMouseHandler();
        DocumentModel model = view.getModel();
        AttrStyleManager csSource = (AttrStyleManager) model.getStyleManager();
        long pos2 = state.resolvePointerHit(false);
        long mark = state.resolveCurrentHit(false);
        CellFormat tree = model.getStyleManager();
        // When neither the pointer nor the current hit resolves and the run before position 0 is
        // hidden, both positions are treated as 0 so the tests below still have a position to work
        // with.
        if (pos2 == -1L && mark == -1L && tree.isHidden(model.getRunBefore(0L))) {
            mark = 0L;
            pos2 = 0L;
        }
        boolean visual = state.isResolved();

        float solid = view.getZoomFactor();
        // cx and cy convert the screen point to unzoomed coordinates; at zoom 2.0 the point (300,
        // 120) becomes (150, 60). type is the style index of the hit position and md that of the
        // caret.
        float cx = me.x / solid;
        float cy = me.y / solid;
        TextRun run2 = null;
        int type = EditorHelper.getStyleIndex(mark);
        long sp = view.getCaretPosition();
        int md = EditorHelper.getStyleIndex(sp);
        int e = DocumentGuard.getGuardIndex((DocumentPane) view, mark);
        // A guard index other than -1 becomes the hit type at once and ends all further tests;
        // this cast requires the view to be a DocumentPane.
        if (e != -1) {
            state.setHitType(e);
            return;
        }

        if (LayoutUtils.isInTableArea(view, me.x, me.y)) {
            // Inside a table area with both coordinates non-zero, inline edit allowed, hover zone
            // 0 and menu mode 0, the hit is 9, or else a pair chosen by the kind-10 layout's
            // vertical scroll (104 or 105, else 72 or 73), with isAttr476 picking the higher
            // number of the pair. At a zero coordinate a previous 72 turns into 9 and the tests go
            // on.
            if (me.x != 0 && me.y != 0) {
                if (SelectionUtil.canUseInlineEdit(view)
                        && view.getHoverState().getZone() == 0
                        && view.getMenuMode() == 0) {
                    if (EditorHelper.getCellAlignment(view.getModel()) == 3 &&
                            !view.getCurrentSelectionInfo().isEmpty()) {
                        state.setHitType(9);
                    } else {
                        boolean t3 = ((AttrStyleManager) view.getModel().getStyleManager())
                                .isAttr476((CellRef) model);
                        if (((PageLayoutView) EditorHelper.getNavigationService()
                                .findLayout(view.getModel(), 10)).isVerticalScroll()) {
                            state.setHitType(t3 ? 105 : 104);
                        } else {
                            state.setHitType(t3 ? 73 : 72);
                        }
                    }
                    return;
                }
            } else if (state.getHitType() == 72) {
                state.setHitType(9);
            }
        }
        if (!view.isEditorEnabled() && !view.isEditable()) {
            state.setHitType(-1);
            return;
        }
        // Only draw modes 1 and 2 give a result here, 51 and 52; any other draw mode falls through
        // to the shape handler tests.
        if (isPointInShape(view, me.x, me.y)) {
            int modest = PGTableUtil.getDrawMode(view.getMainControl());
            if (modest == 1) {
                state.setHitType(51);
                return;
            }
            if (modest == 2) {
                state.setHitType(52);
                return;
            }
        }
        // g comes from the active handler's state while the pointer info is active, or otherwise
        // from dispatching the zoom-scaled point when the shape view's edit mode is not 2. Without
        // list items g stays -1.
        int g = -1;
        boolean hitSolidObject = DocumentViewUtils.hasListItems(model);
        if (hitSolidObject && view.getPointerInfo().isActive()) {
            g = view.getMarker().getActiveHandler().getState().getIndex();
        } else if (hitSolidObject && view.getShapeMediator().getView().getEditMode() != 2) {
            BorderResolver.scalePoint(me.x, me.y, view.getPointerInfo().getPointer(), solid);
            g = BorderResolver.dispatchPointEvent(view, view.getPointerInfo().getPointer(), view.getPointerInfo());
        }
        // getHitType returns only 0 or 71, so when g is 22 or 23 and the cursor cannot move, the
        // replacement always makes g non-negative and the method ends at the next test.
        if (!CursorPolicy.canMoveCursor(view, false) && (g == 22 || g == 23)) {
            g = getHitType(mark, model);
        }
        if (g != -1) {
            state.setHitType(g);
            return;
        }

        // When the caret's style index is 0, a shape lies under the point and the hit lies in a
        // style-1 or style-2 area, a table found there whose kind has style index 0 switches type
        // to 0 and mark to the pointer hit.
        if (hitSolidObject && md == 0 && BorderResolver.findShapeAt(view, me) != null
                && (type == 1 || type == 2)) {
            ShapeNode anchor = TableHelper.getTableAt(
                    view.viewToModel((int) me.getX(), (int) me.getY()), view.getModel());
            if (anchor != null && EditorHelper.getStyleIndex(anchor.getKindValue()) == 0) {
                type = 0;
                mark = pos2;
            }
        }

        // A link click that the marker handles without a pending click ends the method with the
        // hit type untouched; otherwise the hit type is reset to -1 and not ready, which is the
        // result left by every later early return that sets nothing.
        if (LinkRemover.isLinkAt(view, me) && view.getMarker().handleClick(view, me, false)
                && !view.getMarker().isPendingClick()) {
            return;
        }
        state.setHitType(-1);
        state.setReady(false);
        if (mark < 0L) {
            return;
        }

        if (LayoutUtils.isLineStart(view, pos2)) {
            state.setHitType(9);
            return;
        }
        // In modes other than 0, 25 and 5, the only test here is mode 1 over the marker of the
        // layout in slot 16, giving 11; mouseState is the same object as state, since state was
        // obtained from getMouseHandler.
        if (view.getCurrentMode() != 0 && view.getCurrentMode() != 25 && view.getCurrentMode() != 5) {
            if (view.getCurrentMode() == 1
                    && ((TextBlockLayout) view.getEditorUI().getLayoutTree().getLayout(16)).isOverMarker(me)) {
                mouseState.setHitType(11);
                return;
            }
        } else {
            // The visible cell rectangle is found in unzoomed coordinates and scaled back. With y
            // 50 and height 100 at zoom 1.5 it spans screen y 75 to 225, so a point at y 230 gives
            // 9; points left or right of it give 47 or 48, or 37 when the caret's style index is 1
            // or 2.
            Rectangle bounds = LayoutUtils.getVisibleCellRect(cx, cy, new Rectangle(), view, 1.0F);
            if (bounds == null) {
                return;
            }
            int x = (int) (bounds.x * solid);
            int y = (int) (bounds.y * solid);
            int width = (int) (bounds.width * solid);
            int height = (int) (bounds.height * solid);

            if (me.getY() < y || me.getY() > y + height) {
                state.setHitType(9);
                return;
            }
            if (me.getX() < x) {
                if (md != 1 && md != 2) {
                    state.setHitType(47);
                } else {
                    state.setHitType(37);
                }
                return;
            }
            if (me.getX() > x + width) {
                if (md != 1 && md != 2) {
                    state.setHitType(48);
                } else {
                    state.setHitType(37);
                }
                return;
            }

            // When the caret index is 5 and the shape view is in edit mode 1, md is recomputed
            // from the position of the object being edited, so the tests below use the object's
            // area.
            if (md == 5) {
                ISolidObject editObject = null;
                if (view.getShapeMediator().getView().getEditMode() == 1) {
                    editObject = view.getShapeMediator().getView().getEditObject();
                }
                if (editObject != null) {
                    md = EditorHelper.getStyleIndex(ShapeLayoutUtil.getPositionOf(model, editObject));
                }
            }

            // With md other than 1 or 2 and type 1 or 2, the hit is 5 or 6; for writing modes 1,
            // 2, 3 or 7, a point below the node's bottom gives 14, and otherwise type 1 gives 2
            // while type 2 stays 6. With md 1 or 2 and type other than 1, 2 or 5 the hit is 50
            // while editing on an unlocked layout tree, else 37.
            if (md != 1 && md != 2) {
                if (type == 1 || type == 2) {
                    state.setHitType(type == 1 ? 5 : 6);
                    int vflag = csSource.getWritingMode(model.getLeafElement(mark).getCellRef());
                    LayoutNode info = LayoutUtils.findLayoutNodeAt(view, me.x, me.y,
                            false, false, false, false);
                    if (vflag == 1 || vflag == 2 || vflag == 3 || vflag == 7) {
                        if (type == 1) {
                            if (info != null && me.getY() > info.getBottom()) {
                                state.setHitType(14);
                            } else {
                                state.setHitType(2);
                            }
                        } else if (info != null && me.getY() > info.getBottom()) {
                            state.setHitType(14);
                        }
                    }
                    return;
                }
            } else if (type != 1 && type != 2 && type != 5) {
                boolean editEnabled = view.getEditorUI().getLayoutTree().isEditingLocked();
                if (view.isEditingMode() && !editEnabled) {
                    state.setHitType(50);
                } else {
                    state.setHitType(37);
                }
                return;
            }
            // Reached only when none of the area tests returned; a balloon on a side other than 1
            // or 2 gives 78.
            BalloonNode balloon = CommentLayout.findBalloonAt(view, me);
            if (balloon != null && balloon.getSide() != 1 && balloon.getSide() != 2) {
                state.setHitType(78);
                return;
            }
        }

        if (type == 1 || type == 2) {
            if (type == 1) {
                run2 = model.getLeafElement(mark);
            } else {
                run2 = model.getCellRunAt(mark);
            }
        }
        TextRun runAtMark = model.getLeafElement(mark);
        boolean nested = false;
        int direction;
        // direction starts from the cell alignment. When that is -1, a list leaf of kind 66 gives
        // its depth, a vertically scrolling page layout gives 7, and otherwise the run's writing
        // mode is used. An alignment other than 0 or 4 over a run whose own writing mode is 0 or 4
        // sets nested; outside a ZoomView the cell alignment is read only when list items exist.
        if (run2 != null) {
            direction = BorderResolver.getCellAlignment(view, mark);
            if (direction == -1) {
                LayoutNode node = LayoutUtils.findLeafAt2(view, mark, false);
                if (node != null && node.getKind() == 66) {
                    direction = csSource.getDepth(model.getListRunAt(mark));
                } else if (((PageLayoutView) EditorHelper.getNavigationService()
                        .findLayout(view.getModel(), 10)).isVerticalScroll()) {
                    direction = 7;
                } else {
                    direction = csSource.getWritingMode(run2);
                }
            } else if (direction != 0 && direction != 4) {
                int depth = csSource.getWritingMode(run2);
                if (depth == 0 || depth == 4) {
                    nested = true;
                }
            }
        } else if (runAtMark != null && !(view instanceof ZoomView)) {
            direction = hitSolidObject ? BorderResolver.getCellAlignment(view, mark) : -1;
            if (direction == -1) {
                LayoutNode node = LayoutUtils.findLeafAt2(view, mark, false);
                if (node != null && node.getKind() == 66) {
                    direction = csSource.getDepth(model.getListRunAt(mark));
                } else {
                    direction = csSource.getWritingMode(runAtMark);
                }
            } else if (direction != 0 && direction != 4) {
                int depth = csSource.getWritingMode(runAtMark);
                if (depth == 0 || depth == 4) {
                    nested = true;
                }
            }
        } else {
            direction = 0;
        }
        PageNode page = LayoutUtils.getPageAt(view, mark);
        view.getCaret();
        boolean selecting = state.isSelecting();
        // Modes 1 and 2 and an ongoing selection always use direction 0, so only the horizontal
        // margin tests below apply.
        if (view.getCurrentMode() == 1 || view.getCurrentMode() == 2 || selecting) {
            direction = 0;
        }
        // The bounds are zeroed before findRunAtPoint fills them, so a miss cannot leave bounds
        // from an earlier call in use.
        hitBounds.setBounds(0.0F, 0.0F, 0.0F, 0.0F);
        LayoutNode hitNode = DocumentViewUtils.findRunAtPoint(view, mark, mouseState.isResolved(), hitBounds,
                direction, hitBounds, me);
        // A miss continues only when the run before mark is hidden, and then the run at offset 0
        // is used.
        if (hitNode == null && !tree.isHidden(model.getRunBefore(mark))) {
            return;
        }
        long nodeId = 0L;
        if (hitNode != null) {
            nodeId = hitNode.getStartOffset(model);
        }
        TextRun nodeRun = model.getLeafElement(nodeId);
        if (nodeRun == null) {
            return;
        }
        CellRef cell = nodeRun.getCellRef();
        boolean leftToRight = ((AttrStyleManager) model.getStyleManager()).getTextFlow(cell) == 0;
        // margin is the slack in pixels around the hit bounds used by every edge test below.
        int margin = 5;
        // Vertical directions: a comment under the point gives getHitType's result, otherwise 14
        // is set first. For example, with bounds y 100, height 20, direction 2, left-to-right flow
        // and a point at y 126, the point lies past 125, so the hit becomes 2, both rulers are
        // cleared and updated, and the state is ready.
        if (direction != 0 && direction != 4) {
            boolean caretInShape = EditorHelper.getStyleIndex(sp) == 5;
            if (DocumentHelper2.hasComments(model, 0L)
                    && ((CommentSorter) model.getHandler(3)).findCommentAt(view, me.x, me.y) != null) {
                state.setHitType(getHitType(mark, model));
                return;
            }
            state.setHitType(14);
            if (nested) {
                if (leftToRight) {
                    if (me.getX() < hitBounds.x - margin) {
                        state.setHitType(2);
                        EditorHelper.getTopRuler().clear();
                        EditorHelper.getSideRuler().clear();
                        EditorHelper.updateRulers();
                        state.setReady(true);
                        return;
                    }
                } else if (me.getX() > hitBounds.x + hitBounds.width + margin) {
                    state.setHitType(4);
                    EditorHelper.getTopRuler().clear();
                    EditorHelper.getSideRuler().clear();
                    EditorHelper.updateRulers();
                    state.setReady(true);
                    return;
                }
            } else if (!caretInShape) {
                if (direction == 2) {
                    if (leftToRight && me.getY() > hitBounds.y + hitBounds.height + margin) {
                        state.setHitType(2);
                        EditorHelper.getTopRuler().clear();
                        EditorHelper.getSideRuler().clear();
                        EditorHelper.updateRulers();
                        state.setReady(true);
                        return;
                    }
                    if (!leftToRight && me.getY() < hitBounds.y - margin) {
                        state.setHitType(2);
                        EditorHelper.getTopRuler().clear();
                        EditorHelper.getSideRuler().clear();
                        EditorHelper.updateRulers();
                        state.setReady(true);
                        return;
                    }
                } else {
                    if (!leftToRight && me.getY() > hitBounds.y + hitBounds.height + margin) {
                        state.setHitType(2);
                        EditorHelper.getTopRuler().clear();
                        EditorHelper.getSideRuler().clear();
                        EditorHelper.updateRulers();
                        state.setReady(true);
                        return;
                    }
                    if (leftToRight && me.getY() < hitBounds.y - margin) {
                        state.setHitType(2);
                        EditorHelper.getTopRuler().clear();
                        EditorHelper.getSideRuler().clear();
                        EditorHelper.updateRulers();
                        state.setReady(true);
                        return;
                    }
                }
            }
        } else {
            // Horizontal directions: left of bounds.x minus 5 with nothing anchored on the page at
            // mark, the hit becomes 2 unless the code is 28 or the cursor is fixed. The state is
            // ready when no anchor lies at the point or when the anchor's right edge reaches that
            // margin; otherwise the tests go on with this hit type.
            state.setHitType(getHitType(mark, model));
            if (leftToRight) {
                if (me.getX() < hitBounds.x - margin
                        && PageAnchorIndex.getInstance().findAnchored(page, mark, false) == null) {
                    if (actionType != 28 && !state.isFixedCursor()) {
                        state.setHitType(2);
                    }
                    PageNode anchor = LayoutUtils.getAnchorAtPoint(view, me.x / solid, me.y / solid);
                    if (anchor == null) {
                        EditorHelper.getTopRuler().clear();
                        EditorHelper.getSideRuler().clear();
                        EditorHelper.updateRulers();
                        state.setReady(true);
                        return;
                    }
                    if (anchor.getLeft() * solid + anchor.getContentWidth() * solid >= hitBounds.x - margin) {
                        EditorHelper.getTopRuler().clear();
                        EditorHelper.getSideRuler().clear();
                        EditorHelper.updateRulers();
                        state.setReady(true);
                        return;
                    }
                }
            } else if (me.getX() > hitBounds.x + hitBounds.width + margin) {
                state.setHitType(4);
                EditorHelper.getTopRuler().clear();
                EditorHelper.getSideRuler().clear();
                EditorHelper.updateRulers();
                state.setReady(true);
                return;
            }
        }
        // From here each test that matches ends the method with the state ready, except the
        // content-control test, which sets -1 without marking the state ready.
        if (view.getShapeMediator().getFormatPainterMode() != 0) {
            state.setHitType(46);
            state.setReady(true);
            return;
        }
        // A list hit kind of 0 or 1 is handled further down only when the view has focus, giving 7
        // or 8, or 68 or 69 in vertical directions; any other kind on a list mark gives 10.
        int listHit = SelectionUtil.getListHitKind(view, mark, me);
        if (SelectionUtil.isOnListMark(view, mark, me) && listHit != 0 && listHit != 1) {
            state.setHitType(10);
            state.setReady(true);
            return;
        }
        // Inside a field, the hit is 41 when the point is on the field mark or a selection is in
        // progress; otherwise the tests continue.
        if (DocumentHelper2.hasFields(model) && ((FieldManager) model.getHandler(5)).isFieldAt(mark)) {
            if (SelectionUtil.isOnFieldMark(view, mark, me)) {
                state.setHitType(41);
                state.setReady(true);
                return;
            }
            if (state.isSelecting()) {
                state.setHitType(41);
                state.setReady(true);
                return;
            }
        }
        if (DocumentHelper2.hasComponentAt(25, model) && SelectionUtil.isOnContentControl(view, mark, me)
                && ContentControls.findControl(view, mark, me.x, me.y) != null) {
            state.setHitType(-1);
            return;
        }
        if (view.hasFocus() && (listHit == 0 || listHit == 1)) {
            if (direction != 0 && direction != 4) {
                state.setHitType(listHit == 0 ? 68 : 69);
            } else {
                state.setHitType(listHit == 0 ? 7 : 8);
            }
            state.setReady(true);
            return;
        }
        int resizeHit = 0;
        // Only in text modes with the button pressed: resize result 1 selects cursor kind 95, 2
        // selects 96, and any positive result ends the method without changing the hit type.
        if (SelectionUtil.isTextMode(view.getCurrentMode()) && state.isPressed()) {
            resizeHit = SelectionUtil.hitTestObject(view, mark, me, direction, false, visual);
            if (resizeHit > 0) {
                if (resizeHit == 1) {
                    mouseState.setCursorKind(95);
                } else if (resizeHit == 2) {
                    mouseState.setCursorKind(96);
                }
                state.setReady(true);
                return;
            }
        }
        // A hit on a position sets hit 1 and cursor kind 97. When dragging has started and the
        // point lies beyond the selection layer's mark rectangle relative to the anchor, 44 or
        // vertical 66 is chosen; without an object under the point the method stops with hit 1.
        if (SelectionUtil.hitTestPosition(view, mark, me, direction, visual)) {
            mouseState.setHitType(1);
            state.setReady(true);
            if (resizeHit == 0) {
                mouseState.setCursorKind(97);
            }
            SelectionLayer layer = view.getSelectionLayer();
            if (layer != null && view.getCurrentMode() != 28) {
                Rectangle rectangle = layer.getMarkRect();
                PageNode anchor = LayoutUtils.getAnchorAtPoint(view, me.x / solid, me.y / solid);
                if (anchor != null && view.getCursorManager().getDragCount() > 0
                        && (me.x - anchor.getLeft() * solid > rectangle.getX() + rectangle.getWidth()
                        || me.y - anchor.getBottom() * solid > rectangle.getY() + rectangle.getHeight())) {
                    if (direction != 0 && direction != 4) {
                        state.setHitType(66);
                    } else {
                        state.setHitType(44);
                    }
                    state.setReady(true);
                    return;
                }
            }
            if (SelectionUtil.findObjectAt(view, me) == null) {
                return;
            }
        } else if (resizeHit == 0) {
            mouseState.setCursorKind(97);
        }
        // The remaining tests pair a horizontal and a vertical hit type: drag count gives 44 or
        // 66, an active drag state gives 45 or 67, and a bookmark gives 40 or 64.
        if (view.getCursorManager().getDragCount() > 0) {
            if (direction != 0 && direction != 4) {
                state.setHitType(66);
            } else {
                state.setHitType(44);
            }
            state.setReady(true);
            return;
        }
        if (DragState.isActive()) {
            if (direction != 0 && direction != 4) {
                state.setHitType(67);
            } else {
                state.setHitType(45);
            }
            state.setReady(true);
            return;
        }
        if (SelectionUtil.isOnBookmark(view, mark, me)) {
            if (direction != 0 && direction != 4) {
                state.setHitType(64);
            } else {
                state.setHitType(40);
            }
            state.setReady(true);
            return;
        }
        // In mode 0 without a pressed button, a TextMouseProcessor receives the point and
        // direction so it can update its hover state.
        if (view.getCurrentMode() == 0 && !state.isPressed()) {
            MouseProcessor processor = view.getMarker().getCurrentProcessor();
            if (processor instanceof TextMouseProcessor) {
                ((TextMouseProcessor) processor).updateHover(me, direction);
            }
        }
        ISolidObject shape = SelectionUtil.findObjectAt(view, me);
        // Since && binds tighter than ||, cursor kind 97 is set when pressed over no object, or
        // over an object whose layout type is 4.
        if (state.isPressed() && shape == null || shape != null && shape.getLayoutType() == 4) {
            state.setCursorKind(97);
        }
    }

    // check whether the point lies in the table area while the table option is on
    private boolean isPointInShape(
            TextEditor view, float exactX, float exactY) {
        // In mode 14 the whole view from its origin counts; otherwise the visible cell rectangle
        // is scaled by the zoom, so (10, 20, 100, 50) at zoom 2 becomes (20, 40, 200, 100). An
        // empty rectangle, a missing context, or option 510 other than 1 or 2 gives false.
        Rectangle rec = null;
        boolean inner = false;
        float s = EditorHelper.getBorderService().getZoom(view);
        if (view.getCurrentMode() == 14) {
            rec = view.getBounds();
            if (rec == null) {
                return false;
            }
            rec.setBounds(0, 0, rec.width, rec.height);
            inner = rec.contains(exactX, exactY);
        } else {
            rec = LayoutUtils.getVisibleCellRect(
                    exactX / s, exactY / s, new Rectangle(), view, 1.0F);
            if (rec == null || rec.width <= 0 || rec.height <= 0) {
                return false;
            }
            rec.setBounds((int) (rec.x * s), (int) (rec.y * s),
                    (int) (rec.width * s), (int) (rec.height * s));
            inner = rec.contains(exactX, exactY);
        }
        AppContext2 ctx = view.getMainControl();
        if (ctx == null) {
            return false;
        }
        int hit = ctx.getOptions().getInt(510);
        boolean open = hit == 1 || hit == 2;
        if (open && inner) {
            return true;
        }
        return false;
    }

    private int getHitType(long mark, DocumentModel model) {
        // Returns 71 when isAttr305Of holds for the runs before and at mark and no embedded object
        // sits at mark, and 0 otherwise, including when either run is missing; it never returns
        // -1.
        int result = 0;
        TextRun run = model.getRunBefore(mark);
        TextRun run2 = model.getLeafElement(mark);
        if (run == null || run2 == null) {
            return result;
        }
        AttrStyleManager as = (AttrStyleManager) model.getStyleManager();
        boolean isPlainText = as.isAttr305Of(run, run2);
        boolean isObj = EmbeddedObjects.isObjectAt(model, mark);
        if (isPlainText && !isObj) {
            result = 71;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Returns the drag and drop system, creating it if necessary.
     * @return The DnD system used to handle drag and drop events
     */
    private DialogConfig getDndSystem() {
        // Like the other getters below, it stores one instance per view under a fixed key;
        // initialize runs only when the instance is first created.
        Hashtable pred = view.getProperties();
        DialogConfig value = (DialogConfig) pred.get("DndSystem");
        if (value == null) {
            value = new DialogConfig(view);
            value.initialize();
            pred.put("DndSystem", value);
        }
        return value;
    }

    /**
     * Returns the command handler, creating it if necessary.
     */
    protected LevelCommand getRsManager() {
        Hashtable pred = view.getProperties();
        LevelCommand value = (LevelCommand) pred.get("RSManager");
        if (value == null) {
            value = new LevelCommand(view);
            pred.put("RSManager", value);
        }
        return value;
    }

    /**
     * Returns the action handler, creating it if necessary.
     */
    private FormatController getWpActionManager() {
        Hashtable pred = view.getProperties();
        FormatController value = (FormatController) pred.get("WpActionManager");
        if (value == null) {
            value = new FormatController(view.getMainControl());
            pred.put("WpActionManager", value);
        }
        return value;
    }

    /**
     * Returns the key handler, creating it if necessary.
     */
    private KeyActionMap getKeyManager() {
        Hashtable pred = view.getProperties();
        KeyActionMap value = (KeyActionMap) pred.get("EKeyManager");
        if (value == null) {
            value = new KeyActionMap();
            pred.put("EKeyManager", value);
        }
        return value;
    }

    protected IndexMarker getSecurityCheck() {
        Hashtable pred = view.getProperties();
        IndexMarker value = (IndexMarker) pred.get("SecurityCheck");
        if (value == null) {
            value = new IndexMarker(view);
            pred.put("SecurityCheck", value);
        }
        return value;
    }

    /**
     * startChecking runs only when the checker is first created; later calls return the stored
     * instance, which attachView then registers under Locale.ENGLISH.
     */
    protected SpellGrammarChecker getSpGmChecker() {
        Hashtable pred = view.getProperties();
        SpellGrammarChecker value = (SpellGrammarChecker) pred.get("EngSpGmChecker");
        if (value == null) {
            value = new SpellGrammarChecker(view);
            value.startChecking();
            pred.put("EngSpGmChecker", value);
        }
        return value;
    }

    public void clearBlankState() {
        // Only the type bits of the caret position matter: the two values tested here release the
        // format lock, and every other type leaves it unchanged.
        long r = view.getCaretPosition();
        long type = BitMaskUtil.getTypeBits(r);
        if (type == 0x1000000000000000L || type == 0x2000000000000000L) {
            view.setFormatLock(false);
        }
    }

    private void adjustViewport() {
        // For the two type values tested here the caret is moved to the object at the top-left of
        // the viewport, so a later anchor and detach start from a text-based position.
        long r = view.getCaretPosition();
        long type = BitMaskUtil.getTypeBits(r);
        if (type == 0x3000000000000000L || type == 0x4000000000000000L) {
            view.getCaret().setPosition(getTopObjectKey());
        }
    }

    private void resetSelection() {
        IShapeMediator mediator = view.getShapeMediator();
        if (mediator != null) {
            // While the shape view is editing, a link target is removed first, editing is stopped
            // and the mark moves to the first visible object. A single object of object type 0 or
            // 2 with layout type 6 at a position with type bits 0 returns early, which skips
            // deselection, the comment check and the last-time check below.
            ISolidObject[] object = mediator.getSelectedObjectsAndComment(2);
            FlowItem obj = LinkRemover.findLinkTarget(view);
            if (mediator.getView().isEditing()) {
                if (obj != null) {
                    LinkRemover.removeLink(view);
                }
                mediator.getView().stopEdit();
                view.getCaret().setMark(getVisibleObjectKey());
            }
            if (object != null) {
                if (object.length == 1) {
                    long pos = ShapeLayoutUtil.getPositionOf(
                            view.getModel(), object[0]);
                    if (BitMaskUtil.getTypeBits(pos) == 0L
                            && (object[0].getObjectType() == 0 ||
                            object[0].getObjectType() == 2)
                            && object[0].getLayoutType() == 6) {
                        return;
                    }
                    // For type 5 the object at the position is looked up and the format lock is
                    // released when that object's own position has type 1 or 2; for types 1 or 2
                    // it is released directly.
                    long tt = BitMaskUtil.getTypeBits(pos);
                    if (tt == 0x5000000000000000L) {
                        ISolidObject tobject = BorderUtil.getObjectAt(view, pos);
                        long tt3 = BitMaskUtil.getTypeBits(ShapeLayoutUtil.getPositionOf(
                                view.getModel(), tobject));
                        if (tt3 == 0x1000000000000000L
                                || tt3 == 0x2000000000000000L) {
                            view.setFormatLock(false);
                        }
                    } else if (tt == 0x1000000000000000L ||
                            tt == 0x2000000000000000L) {
                        view.setFormatLock(false);
                    }
                }
                mediator.deSelectAll();
                view.clearAnchor();
                view.getCaret().setMark(getVisibleObjectKey());
            }
        }

        // leave comment editing when switching modes
        if (DocumentHelper2.hasComments(view.getModel(), view.getCaret().getDot())) {
            if (((CommentSorter) view.getModel().getHandler(3)).findEditingObject(view) != null) {
                DocumentHelper2.finishEditing(view, 1);
            }
        }

        // A last time above -1 clears the anchor and moves the mark to the first visible object
        // again, even when the shape steps above already did so.
        if (view.getLastTime() > -1L) {
            view.clearAnchor();
            view.getCaret().setMark(getVisibleObjectKey());
        }
    }

    private long getVisibleObjectKey() {
        // Only the y coordinate is divided by the zoom; at zoom 1.5 a visible rectangle starting
        // at y 300 is searched at y 200. Without a node at that point the result is position 0.
        Rectangle vr = view.getVisibleRect();
        float x = vr.x;
        float y = vr.y / EditorHelper.getBorderService().getZoom(view);
        LayoutNode anchor = LayoutUtils.findNodeAtPoint(view, x, y);
        if (anchor != null) {
            return anchor.getStartOffset(view.getModel());
        } else {
            return 0L;
        }
    }

    /**
     * Returns the position of the first object visible at the top-left corner
     * of the viewport, or 0 if none can be determined.
     */
    private long getTopObjectKey() {
        Rectangle vr = view.getVisibleRect();
        float x = vr.x;
        float y = vr.y;
        boolean[] da = new boolean[1];
        // The caret's at-end state is passed in a one-element array for getPositionAtPoint; any
        // exception from that call gives position 0, which counts as text.
        da[0] = view.getCaret().isAtEnd();
        long n = 0L;
        try {
            n = view.getEditorUI().getPositionAtPoint(x, y, da, false);
        } catch (Exception ee) {
            n = 0L;
        }
        // A text position is returned as is. Other types search a node at the unzoomed point: type
        // 1 takes its start offset, types 2 to 4 its end offset unless that passes the document
        // end, in which case the start offset is used; anything else gives 0.
        long tt = BitMaskUtil.getTypeBits(n);
        if (tt == 0L) { // text
            return n;
        } else {
            x /= view.getZoomFactor();
            y /= view.getZoomFactor();
            LayoutNode anchor = LayoutUtils.findNodeAtPoint(view, x, y);
            if (anchor == null) {
                return 0L;
            } else if (tt == 0x1000000000000000L) {
                return anchor.getStartOffset(view.getModel());
            } else if (tt == 0x2000000000000000L || tt == 0x4000000000000000L || tt == 0x3000000000000000L) {
                long pos = anchor.getEndOffset(view.getModel());
                if (pos > DocumentViewUtils.getEndPosition(view.getModel(), 0L)) {
                    pos = anchor.getStartOffset(view.getModel());
                }
                return pos;
            } else {
                return 0L;
            }
        }
    }

    private void updateSelectionState(boolean drawmode) {
        // true is passed only by finishTextEdit, which anchors at the top visible object; all
        // other finish methods anchor at the caret.
        if (drawmode) {
            view.getCursorManager().setAnchor(getTopObjectKey());
        } else {
            view.getCursorManager().setAnchor(view.getCaretPosition());
        }
    }

    private void scrollToMode(int saveMode) {
        // The cursor manager is unlocked only during scrolling and locked again in both the normal
        // and the exception path.
        try {
            view.getCursorManager().setLocked(false);
            if (saveMode == 0) {
                long key = view.getCursorManager().getAnchor();
                view.getCaret().scrollToPosition(key, false);
            } else {
                // In other modes the target rectangle comes from the anchor and x is reset to 0.
                // With the view at y 500 and the anchor at y 320, modes 1 and 2 scroll up to 320,
                // but with the anchor at 700 they stay at 500; other modes always scroll to the
                // anchor's y.
                Rectangle sn = view.getEditorUI().getRectAt(
                        view.getCursorManager().getAnchor(), false);
                Rectangle screen = view.getVisibleRect();
                screen.x = 0;
                if (saveMode == 1
                        || saveMode == 2) {
                    if (screen.y > sn.y) {
                        screen.y = sn.y;
                    }
                } else {
                    screen.y = sn.y;
                }
                view.scrollTo(screen.x, screen.y);
            }
            view.getCursorManager().setLocked(true);
        } catch (Exception ex) {
            view.getCursorManager().setLocked(true);
        }
    }

    /**
     * Moves a position out of a run of superscript text, first forwards and
     * then backwards.
     */
    private long findNextObject(long n) {
        // A position whose run is not superscript is returned unchanged. Otherwise runs are
        // scanned forward to the end position, returning the start offset before the first
        // non-superscript run; then backward from the run before n, returning one less than the
        // next offset of a non-superscript run, and finally the start position.
        DocumentModel model = view.getModel();
        AttrStyleManager as = (AttrStyleManager) model
            .getStyleManager();
        TextRun run = model.getLeafElement(n);
        if (!as.isSuperscript(run.getCellRef())) {
            return n;
        }
        long mark = run.nextOffset(model);
        long max = DocumentViewUtils.getEndPosition(model, n);
        while (mark < max) {
            run = model.getLeafElement(mark);
            if (!as.isSuperscript(run.getCellRef())) {
                return run.prevOffset(model);
            }
            mark = run.nextOffset(model);
        }

        mark = model.getLeafElement(n).prevOffset(model);
        max = DocumentViewUtils.getStartPosition(model, n);
        while (mark > max) {
            run = model.getLeafElement(mark - 1L);
            if (!as.isSuperscript(run.getCellRef())) {
                return run.nextOffset(model) - 1L;
            }
            mark = run.prevOffset(model);
        }
        return max;
    }

    @Override
    public ShapeView createView(ActionContext view, IShapeMediator mediator) {
        // The ActionContext passed in must be a TextEditor, since it is cast without a check
        // before the OleObjectEditor is built.
        return new OleObjectEditor((TextEditor) view, mediator);
    }

    /**
     * Releases resources associated with this action.
     */
    @Override
    public void dispose() {
        // After dispose the view is null, and the action must not be installed or uninstalled again.
        if (mouseState != null) {
            mouseState.release();
            mouseState = null;
        }
        view = null;
    }

}
