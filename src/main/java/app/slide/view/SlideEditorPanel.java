package app.slide.view;

import app.command2.UndoManager2;
import app.doc.field.ThumbnailCache;
import app.doc.util.TextEditor;
import app.grid.header.Big5FontNameComparator;
import app.imagecache.DocumentModel;
import app.ruler.CanvasState;
import app.ruler.RulerComponent;
import app.ruler.RulerModel;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.transition.PageRenderer;
import app.transition.SlideShowFrame;
import app.transition.WindowList;
import emo.doors.DoorData;
import emo.ebeans.InstantBar;
import emo.system.ShapeContextMenu;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.DragDropHandler;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The main panel of a presentation: it shows the document in one of its modes (normal, outline,
 * sorter, notes, master and so on) and holds the parts that work on it: the shape mediator, the
 * slide view, the sorter, the text editors, the editor operations and the running slide show.
 */
public class SlideEditorPanel extends JPanel {

    /** The panel of the presentation last made. */
    public static SlideEditorPanel instance;

    /** The running slide show, or null while none runs. */
    public static SlideShowFrame slideShow;

    /** The show window shown at the moment, and the ones opened from a link or a tool. */
    public static SlideShowFrame currentFrame;
    public static SlideShowFrame activeShow;
    public static SlideShowFrame activeShowFrame;
    public static SlideShowFrame activeFrame;
    public static SlideShowFrame slideShowWindow;
    public static SlideShowFrame showWindow;

    private static WindowList windowList;

    /**
     * The slide pictures kept with the document file, shown while the slides themselves load;
     * null when the document has none.
     */
    public ThumbnailCache thumbnails;

    public boolean snapshotMode;
    public boolean panelOpen;
    public SlideEditorPanel panelOwner;
    public boolean useThumbnails = true;
    public boolean cacheEnabled = true;
    public boolean allowEditing = true;
    public boolean chartsSuspended;
    public boolean repaintOutline;
    public boolean repaintScheduled;
    public boolean commentsVisible = true;
    public boolean notesEnabled = true;
    public boolean standalone;
    public boolean thumbnailsReady;
    public Object pendingThumbnail;
    public int activePane;

    /** The pane beside the page (pane 1), and the view in the main area: they get the focus. */
    public JComponent sidebar;
    public DragDropHandler mainView;
    public int stepIndex;

    private final DocumentModel document;
    private final AppContext2 app;
    private EditMediator mediator;
    private SlideEditor editor;
    private SlideView viewPanel;
    private SlideSorterPanel sorterPanel;
    private SlideSorterPanel2 slidePanel;
    private SplitPanel outlinePanel;
    private SplitPane normalPanel;
    private PresentationEventListener eventListener;
    private TextEditor editorView;
    private TextEditor outlineEditor;
    private TextEditor notesEditor;
    private PageRenderer chartEditor;
    private PageRenderer pageRenderer;
    private UndoManager2 controller;
    private final SlideShowController showController = new SlideShowController(this);
    private InstantBar instantBar;
    private int instantBarType;
    private final List<Object> modeListeners = new ArrayList<Object>();
    private final SlidePasteListener pasteListener = new SlidePasteListener(this);
    private SlideAction redoAction;

    private boolean running;
    private boolean busy;
    private boolean batchMode;
    private boolean popupActive;
    private boolean formatBrushOn;
    private boolean sidebarShown = true;
    private boolean outlineShown = true;
    private boolean textEditing;
    private boolean modified;
    private boolean fitMode = true;
    private boolean bestFit;
    private boolean showPercent;
    private boolean toolActive;
    private boolean typingBlocked;
    private boolean startFromCurrent;
    private boolean pageEditing;
    private boolean inputEnabled = true;
    private boolean readOnly;
    private boolean locked;
    private int currentMode;
    private int previousMode;
    private int viewMode;
    private int viewType;
    private int subMode;
    private int editMode;
    private int drawType = -1;
    private int kind;
    private int zoom = 100;
    private int modeZoom;
    private int minZoom = 10;
    private int maxZoom = 400;
    private int undoState;
    private int tooltipMode;
    private int savedPosition = -1;
    private int index;
    /** The rulers above (horizontal) and beside (vertical) the page, sharing one size model. */
    private RulerModel rulerModel;
    /** The panel beside the slides with a title and the component it shows; made on first use. */
    private SlideSidePanel sidePanel;
    private RulerComponent horizontalRuler;
    private RulerComponent verticalRuler;
    private Big5FontNameComparator rulerCorner;

    public SlideEditorPanel(DocumentModel document, AppContext2 app) {
        super(new BorderLayout());
        this.document = document;
        this.app = app;
        if (document != null) {
            document.setViewport(this);
        }
        instance = this;
    }

    // ── the document and the parts that work on it ──

    /** The size model that both rulers show. */
    public RulerModel getCanvasSize() {
        if (rulerModel == null) {
            rulerModel = new RulerModel();
        }
        return rulerModel;
    }

    /** The horizontal ruler above the page. */
    public RulerComponent getCurrentCanvas() {
        if (horizontalRuler == null) {
            horizontalRuler = new RulerComponent(getCanvasSize(), 0, new CanvasState());
        }
        return horizontalRuler;
    }

    /** The vertical ruler beside the page. */
    public RulerComponent getNextCanvas() {
        if (verticalRuler == null) {
            verticalRuler = new RulerComponent(getCanvasSize(), 1, new CanvasState());
        }
        return verticalRuler;
    }

    /** The corner where the horizontal and the vertical ruler meet. */
    public Big5FontNameComparator getTextCanvas() {
        if (rulerCorner == null) {
            rulerCorner = new Big5FontNameComparator();
        }
        return rulerCorner;
    }

    public DocumentModel getDocument() {
        return document;
    }

    public DoorData getDoorData() {
        return document == null ? null : document.getDocument();
    }

    public AppContext2 getApp() {
        return app;
    }

    /** The action table of the application: the enabled and checked states of its commands. */
    public ActionManager getDefaultController() {
        return app.getActionManager();
    }

    public EditMediator getMediator() {
        if (mediator == null && document != null) {
            mediator = document.getMediator();
        }
        return mediator;
    }

    public void setMediator(EditMediator mediator) {
        this.mediator = mediator;
    }

    /** The operations of the editor on the slides (layouts, designs, placeholders). */
    public SlideEditor getInputHandler() {
        if (editor == null) {
            editor = new SlideEditor(this, document);
        }
        return editor;
    }

    public UndoManager2 getController() {
        return controller;
    }

    public void setController(UndoManager2 controller) {
        this.controller = controller;
    }

    public SlideView getViewPanel() {
        return viewPanel;
    }

    public void setViewPanel(SlideView view) {
        this.viewPanel = view;
    }

    public void setSorterPanel(SlideSorterPanel sorter) {
        this.sorterPanel = sorter;
    }

    /** Whether a listener for the presentation's macro events is set. */
    public boolean hasEventListener() {
        return eventListener != null;
    }

    public PresentationEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(PresentationEventListener listener) {
        this.eventListener = listener;
    }

    /** The sorter of the panel, the pane whose cells show the slides. */
    public SlideSorterPanel getTextPanel() {
        return sorterPanel;
    }

    /** The outline view: the slide list beside the page, split by a divider. */
    /** The side panel of the window, made on first use. */
    public SlideSidePanel getSidePanel() {
        if (sidePanel == null) {
            sidePanel = new SlideSidePanel();
        }
        return sidePanel;
    }

    public SplitPanel getOutlinePanel() {
        return outlinePanel;
    }

    public void setOutlinePanel(SplitPanel panel) {
        this.outlinePanel = panel;
    }

    /**
     * The normal view: the slide list, the slide and its notes in one split; null while another
     * view is shown.
     */
    public SplitPane getNormalPanel() {
        return normalPanel;
    }

    public void setNormalPanel(SplitPane panel) {
        this.normalPanel = panel;
    }

    public SlideSorterPanel2 getSlidePanel() {
        return slidePanel;
    }

    public void setSlidePanel(SlideSorterPanel2 panel) {
        this.slidePanel = panel;
    }

    /** The text editor of the slide in view, the one that gets the typing. */
    public TextEditor getEditorView() {
        return editorView;
    }

    public void setEditorView(TextEditor editor) {
        this.editorView = editor;
    }

    public TextEditor getOutlineEditor() {
        return outlineEditor;
    }

    public void setOutlineEditor(TextEditor editor) {
        this.outlineEditor = editor;
    }

    public TextEditor getNotesTextEditor() {
        return notesEditor;
    }

    public void setNotesTextEditor(TextEditor editor) {
        this.notesEditor = editor;
    }

    /** Whether a text editor for the slide in view has been made. */
    public boolean isEditorPaneCreated() {
        return editorView != null;
    }

    /** Makes sure the panel has a text editor for the slide in view. */
    public boolean ensureEditorPane() {
        if (editorView == null) {
            editorView = new TextEditor();
        }
        return true;
    }

    public PageRenderer getChartEditor() {
        return chartEditor;
    }

    public void setChartEditor(PageRenderer editor) {
        this.chartEditor = editor;
    }

    /** The renderer of the running show in this panel, or null. */
    public PageRenderer getPageRenderer() {
        return pageRenderer;
    }

    public void setPageRenderer(PageRenderer renderer) {
        this.pageRenderer = renderer;
    }

    public boolean isPlaying() {
        return pageRenderer != null && running;
    }

    public SlideShowFrame getSlideShowFrame() {
        return slideShow;
    }

    /** The windows of the shows that are open. */
    public static WindowList getWindowList() {
        if (windowList == null) {
            windowList = new WindowList();
        }
        return windowList;
    }

    public PresentationSlide getCurrentSlide() {
        return document == null ? null : document.getLastObject();
    }

    public SheetModel getCurrentPage() {
        return document == null ? null : document.getCurrentPage();
    }

    // ── modes ──

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int mode) {
        if (mode != currentMode) {
            previousMode = currentMode;
            currentMode = mode;
            fireModeChanged();
        }
    }

    /** Shows the document in the mode: 0 normal, 1 outline, 2 sorter, 3 notes and so on. */
    public void showMode(int mode) {
        setCurrentMode(mode);
        revalidate();
        repaint();
    }

    public void showModeNoClose(int mode, boolean keep) {
        showMode(mode);
    }

    public void switchView(int mode, Object[] data) {
        showMode(mode);
    }

    public void switchToModeIndexed(int mode, boolean keep, int index) {
        this.index = index;
        showMode(mode);
    }

    public void showNormalMode() {
        showMode(0);
    }

    public void showOutlineMode() {
        showMode(1);
    }

    public void showSorterMode() {
        showMode(2);
    }

    public void showNotesMode() {
        showMode(3);
    }

    /** Goes back to the mode before the last change. */
    public void restoreNormalMode() {
        showMode(previousMode);
    }

    public void leaveSorterView() {
        if (currentMode == 2) {
            showMode(0);
        }
    }

    public void restoreEditMode(int mode, boolean repaint, boolean focus) {
        editMode = mode;
        if (repaint) {
            repaint();
        }
        if (focus) {
            requestFocusInWindow();
        }
    }

    public boolean isMasterView() {
        return currentMode == 4 || currentMode == 5;
    }

    public boolean isSingleSlideMode() {
        return currentMode == 0 || currentMode == 3;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public void applyViewMode(int mode) {
        setViewMode(mode);
        repaint();
    }

    public boolean isViewMode() {
        return viewMode != 0;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int type) {
        viewType = type;
    }

    public int getSubMode() {
        return subMode;
    }

    public void setSubMode(int mode) {
        subMode = mode;
    }

    public int getEditMode() {
        return editMode;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int type) {
        drawType = type;
    }

    public int getTooltipMode() {
        return tooltipMode;
    }

    public void setTooltipMode(int mode) {
        tooltipMode = mode;
    }

    public void setUndoState(int state) {
        undoState = state;
    }

    public int getUndoState() {
        return undoState;
    }

    public void addModeListener(Object listener) {
        if (!modeListeners.contains(listener)) {
            modeListeners.add(listener);
        }
    }

    public void removeModeListener(Object listener) {
        modeListeners.remove(listener);
    }

    private void fireModeChanged() {
        firePropertyChange("currentMode", previousMode, currentMode);
    }

    /** Fires the currentMode change that the event gives, as setCurrentMode does for its own. */
    public void fireModeChanged(ModeChangeEvent event) {
        firePropertyChange("currentMode", event.getOldMode(), event.getNewMode());
    }

    // ── states ──

    /** Whether a show or an edit runs on the panel; input to the views waits meanwhile. */
    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        if (running && !this.running) {
            showController.start();
        }
        this.running = running;
    }

    /**
     * The mini toolbar of the given type, made when another type or none is open; type -1 gives the
     * one open now, or null.
     */
    public InstantBar getInstantBar(int type, ShapeContextMenu menu) {
        if (type == -1) {
            return instantBar;
        }
        if (instantBar == null || instantBarType != type) {
            if (instantBar != null) {
                instantBar.close();
            }
            instantBar = new InstantBar(menu != null ? (Object) menu : this, type);
            instantBarType = type;
        }
        return instantBar;
    }

    /** Hides the mini toolbar that is open now, if any. */
    public void hideInstantBar() {
        if (instantBar != null) {
            instantBar.close();
        }
    }

    /** Shows the mini toolbar of the given type at the top left of the panel; -1 gives the open one. */
    public InstantBar showInstantBar(int type, ShapeContextMenu menu) {
        InstantBar bar = getInstantBar(type, menu);
        if (bar != null && type != -1 && isShowing()) {
            bar.show(this, 5, 5);
        }
        return bar;
    }

    /** The live preview that the running state marks: its stop/reset take the preview's edits back. */
    public SlideShowController getSlideShowController() {
        return showController;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isEditInProgress() {
        return busy || textEditing;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public boolean isPopupActive() {
        return popupActive;
    }

    public void setPopupActive(boolean active) {
        popupActive = active;
    }

    public boolean isFormatBrushOn() {
        return formatBrushOn;
    }

    public void setFormatBrushOn(boolean on) {
        formatBrushOn = on;
    }

    public boolean isSidebarShown() {
        return sidebarShown;
    }

    public void setSidebarShown(boolean shown) {
        sidebarShown = shown;
        revalidate();
    }

    public boolean isOutlineShown() {
        return outlineShown;
    }

    public void setOutlineShown(boolean shown) {
        outlineShown = shown;
        revalidate();
    }

    public void toggleOutline() {
        setOutlineShown(!outlineShown);
    }

    public boolean isTextEditing() {
        return textEditing;
    }

    public void setTextEditing(boolean editing) {
        textEditing = editing;
    }

    public boolean isPageEditing() {
        return pageEditing;
    }

    public void setPageEditing(boolean editing) {
        pageEditing = editing;
    }

    /** Follows the pastes into the panel. */
    public SlidePasteListener getPasteListener() {
        return pasteListener;
    }

    /**
     * The action that repeats the last command: the callers set the command it repeats with
     * setAction after they run it. Made on first use.
     */
    public SlideAction getRedoAction() {
        if (redoAction == null) {
            redoAction = new SlideAction(this);
        }
        return redoAction;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isToolActive() {
        return toolActive;
    }

    public void setToolActive(boolean active) {
        toolActive = active;
    }

    public boolean isTypingBlocked() {
        return typingBlocked;
    }

    public void setTypingBlocked(boolean blocked) {
        typingBlocked = blocked;
    }

    public boolean isInputEnabled() {
        return inputEnabled && !running;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isStartFromCurrent() {
        return startFromCurrent;
    }

    public void setStartFromCurrent(boolean fromCurrent) {
        startFromCurrent = fromCurrent;
    }

    public boolean needsRefresh() {
        return repaintScheduled;
    }

    public void refreshLayout() {
        revalidate();
        repaint();
    }

    public void relayoutNow() {
        revalidate();
        validate();
        repaint();
    }

    public void resetSlideIndex() {
        index = 0;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSavedPosition() {
        return savedPosition;
    }

    public boolean hasSavedPosition() {
        return savedPosition != -1;
    }

    public void setSavedPosition(int position) {
        savedPosition = position;
    }

    public boolean hasSelection() {
        EditMediator m = getMediator();
        return m != null && m.getSelectedObjects() != null && m.getSelectedObjects().length > 0;
    }

    // ── zoom ──

    public int getCurrentZoom() {
        return zoom;
    }

    public void setZoom(int zoom, boolean repaint) {
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        fitMode = false;
        if (repaint) {
            repaint();
        }
    }

    public void setZoomLevel(int zoom) {
        setZoom(zoom, true);
    }

    /** Zooms to the value in thousandths, so 1000 is 100 percent. */
    public void applyZoom(int value, boolean pageMode) {
        setZoom(value / 10, true);
    }

    public int getModeZoom() {
        return modeZoom;
    }

    /**
     * Switches the panel to the mode, as every caller uses it: one working in a mode without the
     * page's shapes (0, 1 or 3) goes to mode 2, one in mode 6 to mode 5, and reads getCurrentMode
     * as that mode afterwards.
     */
    public void setModeZoom(int modeZoom) {
        this.modeZoom = modeZoom;
        showMode(modeZoom);
    }

    public int getMinZoom() {
        return minZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setZoomFlags(boolean fit, boolean showPercent) {
        this.fitMode = fit;
        this.showPercent = showPercent;
    }

    public void setFitMode(boolean fit) {
        fitMode = fit;
        repaint();
    }

    public void setFitModeFlag(boolean fit, boolean pageMode) {
        setFitMode(fit);
    }

    public boolean isFitMode() {
        return fitMode;
    }

    /** Zooms so that the whole slide fits the panel. */
    public void fitZoom() {
        setFitMode(true);
    }

    public void setBestFit(boolean bestFit) {
        this.bestFit = bestFit;
    }

    public void applyBestFit() {
        if (bestFit) {
            fitZoom();
        }
    }

    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    public boolean isShowPercent() {
        return showPercent;
    }

    public void clearZoomState() {
        zoom = 100;
        fitMode = true;
        bestFit = false;
    }

    // ── edit sessions and the rest of the panel's state ──

    private int panelType;
    private int applyScope;
    private int pendingInsert = -1;
    private int focusIndex = -1;
    private boolean locationFixed;
    private boolean childPaintOnly;
    private boolean coEditing;
    private boolean zoomRange;
    private boolean pendingFlag;
    private boolean previewActive;
    private boolean jalsaLioEditing;
    private boolean resizeEnabled = true;
    private boolean flagA4;

    /** Ends the text edit and keeps what was typed. */
    public void commitEdit() {
        textEditing = false;
        modified = true;
    }

    public void exitEdit() {
        textEditing = false;
    }

    /** Marks that an edit is due once the panel is laid out. */
    public void scheduleEdit() {
        repaintScheduled = true;
    }

    public void afterPaint(DocumentModel doc) {
        repaintScheduled = false;
    }

    /** Lets go of the document when it closes its panel. */
    public void detachOwner(DocumentModel doc) {
        if (doc == document) {
            panelOpen = false;
            panelOwner = null;
        }
    }

    public int getPanelType() {
        return panelType;
    }

    public void setPanelType(int type) {
        panelType = type;
    }

    public int getApplyScope() {
        return applyScope;
    }

    public void setApplyScope(int scope) {
        applyScope = scope;
    }

    public int getPendingInsert() {
        return pendingInsert;
    }

    public void setPendingInsert(int index) {
        pendingInsert = index;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    /** Sets the focused slide; a value below -1 (the sorter gives -10) means no slide has it. */
    public void setFocusedIndex(int index) {
        focusIndex = index;
    }

    /** Whether the focus is in a gap between slides of the sorter rather than on one. */
    public boolean hasGapFocus() {
        return focusIndex == -1 && pendingInsert >= 0;
    }

    /** Makes the slide current; keepCurrent leaves the focus where it was. */
    public void selectSlide(int index, boolean scroll, boolean keepCurrent) {
        if (document != null) {
            document.setActiveIndex(index);
        }
        if (!keepCurrent) {
            focusIndex = index;
        }
        repaint();
    }

    public void setCurrentPage(int index) {
        selectSlide(index, true, false);
    }

    public boolean isLocationFixed() {
        return locationFixed;
    }

    public void setLocationFixed(boolean fixed) {
        locationFixed = fixed;
    }

    public boolean isChildPaintOnly() {
        return childPaintOnly;
    }

    public void setChildPaintOnly(boolean only) {
        childPaintOnly = only;
    }

    public boolean isCoEditing() {
        return coEditing;
    }

    public void setCoEditing(boolean coEditing) {
        this.coEditing = coEditing;
    }

    public void setZoomRange(boolean range) {
        zoomRange = range;
    }

    public boolean isZoomRange() {
        return zoomRange;
    }

    public void setPendingFlag(boolean pending) {
        pendingFlag = pending;
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    public void setPreviewActive(boolean active) {
        previewActive = active;
    }

    public boolean isJalsaLioEditing() {
        return jalsaLioEditing;
    }

    public void setJalsaLioEditing(boolean editing) {
        jalsaLioEditing = editing;
    }

    public boolean isResizeEnabled() {
        return resizeEnabled;
    }

    public void setResizeEnabled(boolean enabled) {
        resizeEnabled = enabled;
    }

    /** Whether the page is set to A4 paper. */
    public boolean isFlagA4() {
        return flagA4;
    }

    public void setFlagA4(boolean a4) {
        flagA4 = a4;
    }

    public boolean isCacheFrozen() {
        return !cacheEnabled;
    }

    public boolean isThumbnailsVisible() {
        return useThumbnails;
    }

    public boolean isEditorActive() {
        return editorView != null && textEditing;
    }

    /** Whether the mode lets the user move from slide to slide. */
    public boolean isNavigable(int mode) {
        return mode != 4 && !running;
    }

    public void refreshCharts() {
        chartsSuspended = false;
        repaint();
    }

    public void stopRunning() {
        setRunning(false);
    }

    public void exitChartEdit(int mode) {
        chartEditor = null;
        restoreEditMode(mode, true, false);
    }

    public void setModeFull(int mode, boolean repaint, boolean focus) {
        showMode(mode);
        if (focus) {
            requestFocusInWindow();
        }
    }

    public void setModeZoomFlag(int zoom, boolean pageMode) {
        modeZoom = zoom;
    }

    public void setCurrentZoomFlag(boolean calcOnly, int zoom) {
        if (!calcOnly && zoom != -1) {
            setZoom(zoom, true);
        }
    }

    public int getZoomWidth() {
        return getWidth() * zoom / 100;
    }

    public int getZoomHeight() {
        return getHeight() * zoom / 100;
    }

    public float getZoomPercentFlag(boolean pageMode) {
        return zoom / 100f;
    }
}
