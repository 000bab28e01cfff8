/*
 * Hosts one text document in a split-capable Swing pane and answers the host application's
 * numbered callbacks for it. The constructor builds a DocumentModel from the DoorData through
 * initDocument and puts the main editor in secondaryView; createSplitView later adds an auxEditor
 * in primaryView, and removeSplit drops one of the two again. activeEditor always points at the
 * editor that last took focus through selectEditor, and most handlers act on it. handleEvent and
 * queryValue switch on the low 16 bits of the type and read an extra argument from the high 16
 * bits. The usual life cycle is activateDocument, then deactivate, then leaveDocument or
 * disposeViews, which null the editors, panels and model.
 */
package g.a9.view;
import app.editor.input.RepaintTask2;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentFinishTask;
import app.editor.input.DocumentRefreshTask;
import app.editor.input.DocumentPane;
import app.editor.input.RulerView;
import app.editor.input.WordUpdateThread;

import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import game.commonkit.ChartUtils;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontUtils;
import emo.commonkit.mediaplayer.ProgressListener;
import emo.doors.DocumentCluster;
import emo.doors.DoorData;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.enative.EClient;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.DocWindowManager;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.ShellMethods;

import app.fontpreview.PasteCrossRefDialog;
import g.a9.dialog.find.FindSupport;
import app.search.result.SearchPanel;
import app.sheet.validation.ValidationDropdown;
import app.style2.CellLookup;
import g.a9.doc.NumberingCache;
import g.a9.doc.PositionUtil;
import app.style2.RevisionTips;
import g.a9.doc.ToolbarStates;
import app.style2.WpDocument;
import g.a9.doc.cache.ParagraphCache;
import g.a9.doc.cache.StyleCache;
import app.doc.layout.DocumentHelper2;
import app.mark.BookmarkManager;
import g.a9.edit.border.BorderConverter;
import app.writer.crossref.CaptionUtil;
import g.a9.edit.color.HighlightColors;
import g.a9.edit.comment.CommentManager;
import g.a9.edit.control.ContentControl;
import app.contentcontrol.ContentControls;
import app.fields.FieldManager;
import g.a9.edit.heading.HeadingUpdater;
import g.a9.edit.link.LinkRemover;
import app.ui.shape.MarkManager;
import app.mail.MailMergeController;
import g.a9.edit.page.PageManager;
import g.a9.edit.refresh.RulerSync;
import app.barcode.OleObjectEditor;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.spell.check.SpellGrammarChecker;
import g.a9.e.fieldformat.TableEditUtil;
import app.comment.DocumentTaskPanel;
import app.comment.TaskPanels;
import app.text.layout3.Anchor;
import app.editor.layout.PrintLayoutView;
import g.a9.layout.BandLayout;
import g.a9.layout.LayoutCache;
import g.a9.layout.LayoutPool;
import app.text.layout3.LayoutUtils;
import g.a9.layout.LinkedFrame;
import app.text.layout3.PageLayout;
import app.text.layout3.PageLayoutView;
import app.text.layout3.RowLayout;
import app.text.layout3.ScrollToItemListener;
import g.a9.ui.bar.BarPanel;
import g.a9.ui.bar.CustomBarActionListener;
import g.a9.a.menu.ScrollViewport;
import g.a9.a.menu.ToolbarMenuButton;
import app.ruler.RulerComponent;
import g.a9.ui.scroll.ScrollPanel;
import g.a9.ui.split.SplitViewPane;
import g.a9.view.input.InputHandler;
import g.api.chart.ChartEditorHandle;
import g.api.paint.guard.SelectionGuard;
import app.view.text.caret.CaretState;
import g.api.text.editor.CornerComponent;
import emo.file.print.DocumentHandle;
import tools.word.model.DocumentBody;
import g.api.text.editor.InputStateMonitor;
import g.api.text.editor.ModeListener;
import app.text.core.edit.SelectionLayer;
import app.api.editing.core.SheetContext;
import g.api.text.editor.ViewListener;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import g.api.text.model.InputContext;
import app.attrs.TextDocument;
import app.chart.data.ChartObject;
import app.doors.model.ClipUtils;
import app.doc.shape.BorderUtil;
import media.open.MediaOpener;
import g.core.base.paper.ViewPreset;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import g.core.editor.UnitConverter;
import app.shape.history.ShapeSelectionCommand;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.Searcher;
import g.core.format.input.InputStateManager;
import g.core.format.input.state.InputStateReader;
import app.text.run.CellBounds;
import g.draw.cache.DrawCache;
import g.engine.data.EngineCache;
import g.engine.data.TypeListProvider;
import g.engine.ole.EmbeddedObject;
import app.constants2.LayoutMetrics;
import g.node.props.doc.DocumentProperties;
import app.clipboard.TextAction;
import g.o.cache.ImageCache;
import g.o.shape.ShapeBinder;
import g.res.lists.zoom.ZoomLists;
import g.tool.common.PresentationSetup;
import g.tool.common.ShapeTools;
import g.tool.log.action.ActionLogger;
import g.widget.browser.BrowserFrame;
import g.widget.combo.ComboTypeModel;
import g.widget.combo.ListTypeModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

public class DocumentPanel extends SplitViewPane implements CallbackHandler, FocusListener, ComponentListener,
		DocumentHandle {

	/**
	 * Mirrored into action-manager flag 82 by setSideFlag; nothing else in this class reads it.
	 */
	private boolean sideFlag = true;
	/**
	 * Mirrored into action-manager flag 402 by setFlagAt.
	 */
	private boolean flagAt = true;
	/**
	 * View type read from the document format in initDocument; a view preset may replace it while
	 * it is 2 or less, and handleEvent 14 uses it as the view mode when it is 1, 2, 4 or 23.
	 */
	public int docType = 0;

	/**
	 * Editor of the second pane (inside primaryView); it exists only while the view is split and
	 * is nulled by removeSplit and disposeViews.
	 */
	private TextEditor auxEditor;
	/**
	 * Editor shown in secondaryView; rebuildEditor replaces it, and removeSplit(false) replaces it
	 * with the former auxEditor.
	 */
	protected TextEditor mainEditor;
	protected DocumentModel documentModel;
	/**
	 * Created lazily by ensureCustomBar or getCustomBar; disposeViews releases it only when asked
	 * to.
	 */
	protected CustomBarActionListener customBar;
	/**
	 * Scroll panel holding auxEditor; non-null only between createSplitView and removeSplit or
	 * disposeViews.
	 */
	private ScrollPanel primaryView;
	/**
	 * Scroll panel holding mainEditor, built by createSecondaryPane unless the app runs headless.
	 */
	private ScrollPanel secondaryView;
	/**
	 * Whichever editor last went through selectEditor; getCurrentEditor falls back to mainEditor
	 * while it is null.
	 */
	protected TextEditor activeEditor;
	/**
	 * getAutoShapeEditor returns this and logs an error when it is null; disposeViews disposes it.
	 */
	private TextEditor autoShapeEditor;
	private SearchPanel searchPanel;
	/**
	 * Created on first request by queryValue case 9 with argument 818; the next field is the same
	 * for argument 819.
	 */
	private ListTypeModel typeModelA;
	private ComboTypeModel typeModelB;

	/**
	 * Set by handleEvent 36 and cleared by 37, alongside the toolbar enablement those cases
	 * change.
	 */
	private boolean suppressed;

	/**
	 * Created in initDocument; activateDocument and event 21 put it in state 2, event 20 in state
	 * 3, and leaveDocument finishes pending input only while it is in state 2.
	 */
	private RulerView sheetHost;

	/**
	 * True while handleEvent 24 last received non-null data; the editor's input state monitor
	 * stays suspended for that time.
	 */
	private boolean inputFlag;
	/**
	 * Copy of the ruler-visible option taken by syncLayoutFlag; setupRulers shows both rulers when
	 * it is set.
	 */
	private boolean layoutFlag;

	/**
	 * User choice for the horizontal scroll bars; isLeftPaneShown counts it only when the panel's
	 * policy is not HORIZONTAL_SCROLLBAR_NEVER.
	 */
	private boolean leftShown = true;
	/**
	 * User choice for the vertical scroll bars, used the same way by isRightPaneShown.
	 */
	private boolean rightShown = true;

	/**
	 * Divider position as a fraction, refreshed by setDividerPosition and finishSplit, so that
	 * componentResized can keep the same proportion when the panel changes size.
	 */
	private float dividerRatio;

	/**
	 * True after restoreFocus or activateDocument and false after deactivate.
	 */
	private boolean started;

	/**
	 * Bit 1 follows handleEvent 24 and bit 2 follows handleEvent 39; deactivate resets the whole
	 * value to 0.
	 */
	private int stateBits;

	/**
	 * Selection start, and in the next field selection end, saved by queryValue 58 before
	 * deactivation and put back when the same query later arrives with null data.
	 */
	private long savedPos;
	private long savedPos2;

	/**
	 * True only inside the constructor while a cached page image is being restored; createEditor
	 * checks it to build a bare DocumentPane.
	 */
	private boolean restoringCache;
	/**
	 * Editor built over cached page images by restoreCachedLayout; releaseCachedEditor merges its
	 * shape state and disposes it.
	 */
	private TextEditor cachedEditor;
	/**
	 * When set, the next restoring queryValue 58 puts the caret at 0 instead of the saved range,
	 * then clears the flag.
	 */
	private boolean pendingRestore;

	/**
	 * Listener handed in by handleEvent 34; clearing it also switches pick mode off on both
	 * editors.
	 */
	private ActionListener actionListener;

	/**
	 * Cache of page images and layout geometry; releaseCachedEditor or disposeViews releases it
	 * and nulls the field.
	 */
	private ChartSettings chartSettings;
	private AppContext2 appContext;

	/**
	 * Created on first use by getViewListenerList.
	 */
	private EventListenerList listenerList;

	private boolean primaryOption = true;
	private boolean secondaryOption = true;
	private String tagText;
	/**
	 * A value of -1 means no stored offset; finishSplit scrolls both panels when either offset is
	 * 0 or more.
	 */
	private int viewOffsetY = -1;
	private int viewOffsetX = -1;
	/**
	 * 300 ms timer created by relayoutPane for one layout mode; disposeViews stops it and drops
	 * it.
	 */
	private Timer scrollTimer;

	public ChartSettings getChartSettings() {
		return chartSettings;
	}

	public AppContext2 getAppContext() {
		return appContext;
	}

	/**
	 * The cache property is published only while initDocument runs, and restoringCache must be
	 * true before initDocument because createEditor reads it. It is reset before
	 * restoreCachedLayout, so later createEditor calls, such as the one in rebuildEditor, build a
	 * normal editor.
	 */
	public DocumentPanel(DoorData door, AppContext2 app, ChartSettings settings) {
		super(app);

		appContext = app;
		chartSettings = settings;

		if (settings != null && settings.getPageImage() != null) {
			restoringCache = true;
			app.putProperty("wpFCViewCashe", settings);
		}

		app.getStateUpdater().init(app);

		initDocument(door);

		if (restoringCache) {
			app.putProperty("wpFCViewCashe", null);
			restoringCache = false;
			((DocumentPane) mainEditor).setChartSettings(chartSettings);
			restoreCachedLayout();
		}

	}

	/**
	 * Delegates with no application context and no cached settings.
	 */
	public DocumentPanel(DoorData door) {
		this(door, null, null);
	}

	/**
	 * Rebuilds the first screen from cached page images instead of laying the document out. The
	 * image array has one slot per page, but only the first and, for more than one page, the last
	 * are filled. With 5 pages, images[0] and images[4] are set and 1 to 3 stay null. The current
	 * RowLayout is reused when present; otherwise a new one wraps the root view. The cached
	 * geometry is copied into it, it is installed in layout slot 0, and the root is attached to
	 * the model.
	 */
	private void restoreCachedLayout() {

		if (chartSettings == null || chartSettings.getPageImage() == null) {
			return;
		}

		TextEditor editor = mainEditor;
		cachedEditor = editor;
		PageLayout model = chartSettings.getPageLayout();

		int pageNum = model.getPageCount();
		BufferedImage[] images = new BufferedImage[pageNum];
		images[0] = (BufferedImage) chartSettings.getPageImage();
		if (pageNum > 1) {
			chartSettings.loadLastPage(false);
			images[pageNum - 1] = (BufferedImage) chartSettings.getLastPageImage();
		}

		CellBounds layout = editor.getEditorUI().getRootView();
		LayoutNode current = layout.getCurrentLayout();
		RowLayout layoutview;
		if (current instanceof RowLayout) {
			layoutview = (RowLayout) current;
		} else {
			layoutview = new RowLayout(layout);
		}
		layoutview.setContentWidth(model.getContentWidth());
		layoutview.setContentHeight(model.getContentHeight());
		layoutview.setSizes(model.getSizes());
		layoutview.setImages(images);
		layoutview.setGap(model.getGap());
		layoutview.setAnchorX(model.getAnchorX());
		layoutview.setAnchorY(model.getAnchorY());
		layoutview.setOriginX(model.getOriginX());
		layoutview.setCellWidth(model.getCellWidth());
		layoutview.setOriginY(model.getOriginY());
		layoutview.setCellHeight(model.getCellHeight());
		editor.getEditorUI().getRootView().setLayout((byte) 0, layoutview);
		EditorHelper.getController().attachRoot(editor, documentModel, layout);
	}

	/**
	 * Merges the shapes of the cached editor into the active editor before disposing it, then
	 * releases the cache so later code cannot reach the page images.
	 */
	protected void releaseCachedEditor() {
		if (cachedEditor != null) {
			((ShapeEditor) activeEditor.getShapeMediator()).mergeFrom(cachedEditor, activeEditor);
			cachedEditor.dispose();
			cachedEditor = null;
			chartSettings.release();
			chartSettings = null;
		}
	}

	/**
	 * Replaces the cached-image editor with a normally laid-out editor over the same document.
	 * cachedEditor must be non-null here. The pinned state and point are read from the old root
	 * layout before it is detached, because the new editor is built from scratch. cachedEditor is
	 * not cleared here; releaseCachedEditor does that.
	 */
	protected void rebuildEditor() {
		LayoutNode pageLayout = cachedEditor.getEditorUI().getRootView().getRootLayout();

		boolean pinned = pageLayout instanceof RowLayout ? ((RowLayout) pageLayout).isPinned() : false;

		EditorHelper.getController().detachRoot(mainEditor, documentModel,
				cachedEditor.getEditorUI().getRootView());

		DocumentModel doc = mainEditor.getDocument();

		// restoringCache is already false, so createEditor goes to ActionTarget.createEditor.
		mainEditor = createEditor(appContext, doc);
		activeEditor = mainEditor;
		if (!AppContext2.headless) {
			attachEditor(false, mainEditor);
			setupRulers(mainEditor);
		}

		configureEditor(mainEditor);

		activeEditor.getShapeMediator().deSelectAll(false);
		if (customBar != null) {
			customBar.setSelectionInfo(mainEditor.getCurrentSelectionInfo());
		} else {
			ensureCustomBar();
		}
		selectEditor(mainEditor);

		updateSearchBar();

		// The same five field kinds that prepareModel updates; if any reports a change, the
		// document is marked as needing a field update.
		if (DocumentHelper2.hasFields(doc)) {
			FieldManager manager = (FieldManager) doc.getHandler(5);
			int[] fis = { 76, 80, 79, 75, 49 };
			boolean need = manager.updateFields(fis);
			CaptionUtil.updateCaptions(doc, appContext.captionSettings);
			if (need) {
				((WpDocument) doc).setNeedsFieldUpdate(true);
			}
		}

		// A pinned cached layout leaves the caret on the last position of area 0 and scrolls the
		// editor to the negated x and the y of the pinned point.
		if (pinned) {
			mainEditor.getCaret().setPosition(doc.getAreaEnd(0L) - 1L);
			Point loc = ((RowLayout) pageLayout).getPinnedPoint();
			mainEditor.setLocation(-loc.x, loc.y);
		}

		{
			// Brings the embedded-object activity of the shape view in line with its own state,
			// then copies that state into action flag 341 when they differ, and refreshes content
			// controls when the document has any.
			boolean status = appContext.getActionManager().isSelected(341);
			OleObjectEditor mediator = (OleObjectEditor) ((DocumentPane) getCurrentEditor())
					.getShapeMediator().getView();
			mediator.setActiveView(true);
			boolean shown = mediator.isEmbedActive();
			if (!shown) {
				if (mediator.getEmbedCount() > 0 && mediator.getOleHandle(false) == 0L) {
					mediator.setEmbedActive(false, true);
				}
			} else if (mediator.getOleHandle(false) != 0L) {
				mediator.setEmbedActive(true, true);
			}
			if (status != shown) {
				appContext.getActionManager().setSelectedFlag(341, shown);
				if (activeEditor != null && ContentControls.find(activeEditor.getDocument()) != null) {
					ActionTarget.refreshContentControls(activeEditor);
				}
			}
		}

		// Relayout and refresh run last, after the editor, rulers, bar and fields are in place.
		mainEditor.getEditorUI().getRootView().relayout();
		mainEditor.revalidateView();
		mainEditor.updateCaretView(false);
		mainEditor.refresh();
	}

	/**
	 * Loads the model, normalizes its format, prepares it, then builds and configures the main
	 * editor; door.finishLoading runs only after the paint queue is flushed. The steps depend on
	 * each other: docType is read only after prepareModel has finished, and the view type is
	 * written only after a view preset has had a chance to change docType.
	 */
	protected void initDocument(DoorData door) {

		documentModel = loadModel(door);

		CellFormat cf = documentModel.getEditor();
		// A document of type 23, or of format kind 5, that has no entry at lookup 93/0 has its
		// format kind and document type reset to 0.
		if ((cf.getDocType((TextDocument) documentModel) == 23
				|| EditorHelper.getFormatKind(documentModel) == 5)
				&& CellLookup.getValueAt(documentModel.getDocument(), 93, 0) == null) {
			EditorHelper.setFormatKind(documentModel, 0);
			AttributeSet2 desFont = new AttributeSet2();
			cf.setDocType(desFont, 0);
			documentModel.setDocumentAttributes(desFont, false);
		}

		if (door.getCluster().isWebDocument()) {
			Searcher.attach(door.getSource(), documentModel);
		}
		// Document types that EditorHelper does not count as word types are stored as type 0.
		if (!EditorHelper.isWordType(documentModel.getDocType())) {
			documentModel.setDocType(0);
		}

		applyDocumentSettings(documentModel, door);

		syncLayoutFlag();

		leftShown = appContext.getOptions().isHorizontalBarShown(appContext, 1);

		rightShown = appContext.getOptions().isVerticalBarShown(appContext, 1);

		prepareModel(documentModel);

		docType = cf.getDocType((TextDocument) documentModel);
		cf.setDefaultType(docType);

		mainEditor = createEditor(appContext, documentModel);

		activeEditor = mainEditor;

		// Headless runs create no scroll panels or rulers, so secondaryView stays null there.
		if (!AppContext2.headless) {
			createSecondaryPane(mainEditor);
			placePane(0, false, null, secondaryView);
		}

		configureEditor(mainEditor);
		sheetHost = new RulerView(appContext);

		ViewPreset preset = appContext.getOptions().getViewPreset(0);
		// The preset replaces docType only when docType is 2 or less, and types 1, 2, 4 and 23 are
		// then stored as the document's view type.
		if (preset != null && docType <= 2) {
			docType = preset.getDocType();
		}

		activeEditor.getShapeMediator().deSelectAll(false);
		ensureCustomBar();

		if (docType == 1 || docType == 2 || docType == 4 || docType == 23) {
			((WpDocument) documentModel).setViewType(docType);
			cf.setType(docType);
		}

		activeEditor.getPaintQueue().flush();

		door.finishLoading();

	}

	/**
	 * File types 1 and 3 are imported as HTML; other types pass through unchanged. Subclasses may
	 * override this.
	 */
	protected void applyDocumentSettings(DocumentModel doc, DoorData door) {

		if (door.getFileType() == 1 || door.getFileType() == 3) {
			EditorHelper.getController().importHtml(doc, door);
		}

	}

	/**
	 * Adjusts a freshly loaded model before an editor is created for it. Presentation-mode
	 * documents skip the default-attribute reset and the mark-6 step, but get their content
	 * control refreshed. The remaining steps run for every document and end by binding the shape
	 * mediator and syncing mark visibility with action 528.
	 */
	protected void prepareModel(DocumentModel doc) {

		CellFormat cf = doc.getEditor();
		boolean isPPT = doc instanceof WpDocument ? ((WpDocument) doc).presentationMode : false;

		if (isPPT) {
			PresentationSetup.prepare(activeEditor, doc);
		}

		// Conversion is skipped for presentations unless the active cluster's properties are
		// shared; in that case it runs with user value 2 instead of 0.
		if (DocumentHelper2.needsConversion(doc)) {
			doc.getHandler(6);

			int currentUser = 0;
			DocumentCluster cluster = appContext.getDocumentManager().getActiveCluster();
			boolean skipConversion = isPPT;
			if (cluster != null) {
				DocumentProperties properties = cluster.getProperties();
				if (properties != null && properties.isShared()) {
					currentUser = 2;
					skipConversion = false;
				}
			}

			if (!skipConversion) {
				BorderUtil.setConverting(true);
				BorderConverter.convert(doc, currentUser);
			}
		}

		if (!isPPT) {
			// These two editor settings are read before the defaults are applied and written back
			// after, so the reset leaves them unchanged.
			boolean isShowEnglishName = doc.getEditor().isShowEnglishName();
			boolean isAddToFavorite = doc.getEditor().isAddToFavorite();

			AttributeSet2 desFont = new AttributeSet2();
			cf.applyDefaults(desFont, false);
			doc.setDocumentAttributes(desFont, false);

			doc.getEditor().setShowEnglishName(isShowEnglishName);
			doc.getEditor().setAddToFavorite(isAddToFavorite);
		}

		if (DocumentHelper2.hasFields(doc))
		{

			// isAdjustDoc is set only for the duration of the field and caption update and removed
			// right after.
			doc.putUserData("isAdjustDoc", true);
			FieldManager manager = (FieldManager) doc.getHandler(5);

			int[] fis = { 76, 80, 79, 75, 49 };

			boolean need = manager.updateFields(fis);
			CaptionUtil.updateCaptions(doc, appContext.captionSettings);
			doc.putUserData("isAdjustDoc", null);
			if (need) {
				((WpDocument) doc).setNeedsFieldUpdate(true);
			}
		}

		DocumentProperties proper = doc.getEditor().getCluster().getProperties();
		long version = proper.getVersion();

		// Documents of the default type with no revisions and a version below 24 lose their
		// revision tips and get lookup 84/1 cleared.
		if (ActionTarget.isDefaultType(doc.getDocType()) && !cf.hasRevisions((TextDocument) doc)
				&& version < 24L) {
			RevisionTips.clear(doc);
			CellLookup.set(doc, doc.getEditor(), 84, 1, null);
		}

		// When the document sets no punctuation mode, the value from the document manager is
		// turned into 1 (any non-zero) or 0 and applied over the whole of area 0, from 0 to its
		// length.
		if (proper.getPunctuationMode() == 0) {
			Object cls = appContext.getDocumentManager().getData(0, 81, 3);

			if (cls != null) {
				int b = ((Integer) cls).intValue() != 0 ? 1 : 0;
				AttributeSet2 desFont = new AttributeSet2();
				cf.setHangingPunctuation(desFont, b);
				doc.applyAttributes(0L, doc.getAreaLength(0L), desFont);
			}

		}

		// A document with flag 8 or a lookup entry 106/10 or 106/0 triggers a prompt; a non-zero
		// answer clears entries 106/0, 10 and 11. Flag 828 is cleared whatever the answer.
		if (doc.hasFlag(8)
				|| CellLookup.find(doc.getEditor(), 106, 10) != null
				|| CellLookup.find(doc.getEditor(), 106, 0) != null) {
			int i = MessageBox.prompt("c51769");
			if (i != 0) {
				CellLookup.set(doc, doc.getEditor(), 106, 0, null);
				CellLookup.set(doc, doc.getEditor(), 106, 10, null);
				CellLookup.set(doc, doc.getEditor(), 106, 11, null);
			}
			appContext.getActionManager().setSelectedFlag(828, false);

		}

		// A grid type above 0 is written back as a document attribute only when the grid mode is
		// 0.
		int type = cf.getGridType((TextDocument) doc);
		if (type > 0) {
			if (cf.getGridMode((TextDocument) doc) == 0) {
				AttributeSet2 desFont = new AttributeSet2();
				cf.setGridType(desFont, type);
				doc.setDocumentAttributes(desFont, false);
			}
		}

		// Non-presentation documents older than version 8203 get mark 6 set.
		if (!isPPT && version < 8203L)
		{
			MarkManager manager = (MarkManager) doc.getHandler(0);
			manager.setMark(6, true);
		}

		BookmarkManager manager = (BookmarkManager) doc.getHandler(23);
		manager.rebuild();

		if (isPPT) {
			ContentControl contentControl = ContentControls.find(doc);
			if (contentControl != null) {
				contentControl.refresh();
			}
		}

		IShapeMediator shapeMediator = (IShapeMediator) doc.getService(appContext, 2);
		ShapeBinder.bind(doc.getSheet(), shapeMediator);
		boolean shown = appContext.getActionManager().isSelected(528);
		doc.setMarksHidden(!shown);
		shapeMediator.setMarkHide(!shown, true);

	}

	protected DocumentModel loadModel(DoorData door) {
		return EditorHelper.getNavigationService().createModel(door);
	}

	/**
	 * During cache restore this builds a plain DocumentPane with flag 29 instead of the usual
	 * editor; it is also a hook for subclasses.
	 */
	protected TextEditor createEditor(AppContext2 appContext, DocumentModel doc) {
		if (restoringCache) {
			DocumentPane ret = new DocumentPane(doc, 0, appContext);
			ret.addFlag(29);
			return ret;
		}
		return ActionTarget.createEditor(appContext, doc);
	}

	protected void syncLayoutFlag() {
		setLayoutFlag(appContext.getOptions().isRulerVisible());
	}

	/**
	 * Window mode 2 hides marks, gridlines, boundaries, bookmarks and highlights whatever the
	 * options say; otherwise each follows its own option as 1 or 0. Field shading follows the
	 * options in both cases.
	 */
	protected void configureEditor(TextEditor editor) {

		if (appContext.getWindowManager().mode == 2) {

			editor.setMarkVisible(0);
			editor.setGridVisible(0);
			editor.setBoundaryVisible(0);
			editor.setBookmarkVisible(0);
			editor.setHighlightVisible(0);

		} else {
			editor.setMarkVisible(appContext.getOptions().isMarkVisible(
					(WpDocument) documentModel) ? 1 : 0);
			editor.setGridVisible(appContext.getOptions().isShowGridlines() ? 1 : 0);
			editor.setBoundaryVisible(appContext.getOptions().isBoundaryVisible() ? 1 : 0);
			editor.setBookmarkVisible(appContext.getOptions().isBookmarkVisible() ? 1 : 0);
			editor.setHighlightVisible(appContext.getOptions().isHighlightVisible() ? 1 : 0);
		}
		editor.setShadingMode(appContext.getOptions().getFieldShading());
		editor.setFieldShading(appContext.getOptions().getFieldShading());

	}

	@Override
	public SheetContext getSheetContext() {
		return sheetHost;
	}

	@Override
	public TextEditor getAuxEditor() {
		return auxEditor;
	}

	@Override
	public TextEditor getMainEditor() {
		return mainEditor;
	}

	/**
	 * Headless runs get no bar; otherwise the bar is created once, from the current editor's
	 * attribute source and selection info.
	 */
	@Override
	public void ensureCustomBar() {
		if (AppContext2.headless) {
			return;
		}
		if (customBar == null) {
			customBar = new CustomBarActionListener(
					(PageAttributeSource) getCurrentEditor().getRulerHost().getAttributeSource(),
					getCurrentEditor().getCurrentSelectionInfo());

		}

	}

	/**
	 * The panel starts with both scroll bars set to NEVER; setupRulers then shows or hides them.
	 * Both the split pane and this panel's view report resizes to componentResized, which relays
	 * out the editor.
	 */
	private void createSecondaryPane(TextEditor ed) {

		secondaryView = new ScrollPanel();
		secondaryView.init(appContext, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		attachEditor(false, ed);
		addComponentListener(this);
		secondaryView.getViewPanel().addComponentListener(this);
		ToolbarMenuButton.install(secondaryView);

		setupRulers(ed);
	}

	public void resizeForEditor(Dimension dim) {
		resizeEditorTo(dim, mainEditor);
	}

	/**
	 * Shrinks dim in place by the rulers and scroll bars that are showing, then hands the result
	 * to the page view as its pending size. For example, a 1000 by 700 area with the vertical
	 * ruler and vertical bar showing loses RULER_WIDTH plus the bar width from its width. Only
	 * page layout views are adjusted. Window mode -1 skips auto-fit and the pending size, and
	 * cached RowLayout pages get no pending size.
	 */
	public void resizeEditorTo(Dimension dim, TextEditor editor) {
		Container2 pageView = editor.getEditorUI().getRootView().getPageView();
		if (pageView instanceof PageLayoutView) {
			ModeListener rulerBar = editor.getRulerHost().getVerticalRuler();
			if (rulerBar != null && rulerBar.isShowing()) {
				dim.width -= LayoutMetrics.RULER_WIDTH;
			}
			if (isRightPaneShown(false)) {
				dim.width -= secondaryView.getVerticalBar().getWidth();
			}

			rulerBar = editor.getRulerHost().getHorizontalRuler();
			if (rulerBar != null && rulerBar.isShowing()) {
				dim.height -= LayoutMetrics.RULER_HEIGHT;
			}
			if (isLeftPaneShown(false)) {
				dim.height -= secondaryView.getHorizontalBar().getHeight();
			}
			if (appContext.getWindowManager().mode != -1) {
				((PageManager) documentModel.getHandler(22)).setAutoFit(true);

				if (!(pageView instanceof RowLayout)) {
					((PageLayoutView) pageView).setPendingSize(dim.width, dim.height);

				}
			}
		}

		editor.revalidateView();
	}

	/**
	 * False when there is no main editor or it has no horizontal ruler.
	 */
	@Override
	public boolean isRulerShowing() {
		if (mainEditor != null) {
			if (mainEditor.getRulerHost().getHorizontalRuler() != null) {
				return mainEditor.getRulerHost().getHorizontalRuler().isShowing();
			}
			return false;
		}
		return false;
	}

	/**
	 * Builds the second pane: a new auxEditor over the same document, in a fresh primaryView. The
	 * main editor's shape activity is stopped first. Scroll bars, rulers, ruler corner, custom
	 * bar, zoom and display options are copied from the main pane. The aux editor's spell checker
	 * is put in mode 1 when spelling or grammar checking is on.
	 */
	@Override
	public Component createSplitView() {
		primaryView = new ScrollPanel();
		primaryView.init(appContext, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		mainEditor.getShapeMediator().stopAll();

		auxEditor = ActionTarget.createAuxEditor(mainEditor);

		attachEditor(true, auxEditor);
		// Passing true targets primaryView, so the new pane's bars follow the same leftShown and
		// rightShown choices as the main pane.
		if (isLeftPaneShown(false)) {
			setPaneOneEnabled(true);
		} else {

			setPaneOneVisible(true);
		}

		if (isRightPaneShown(false)) {
			setPaneTwoEnabled(true);
		} else {
			setPaneTwoVisible(true);
		}

		ModeListener rightRuler = mainEditor.getRulerHost().getHorizontalRuler();
		ModeListener leftRuler = mainEditor.getRulerHost().getVerticalRuler();
		if (rightRuler != null && rightRuler.isShowing()) {
			auxEditor.getRulerHost().showHorizontalRuler();
		}

		if (leftRuler != null && leftRuler.isShowing()) {
			auxEditor.getRulerHost().showVerticalRuler();
		}

		if ((leftRuler != null && leftRuler.isShowing())
				|| (rightRuler != null && rightRuler.isShowing())) {
			// alwaysTrue returns true, so the ruler corner set here is UPPER_LEFT_CORNER.
			if (alwaysTrue()) {
				auxEditor.getRulerHost().setCorner("UPPER_LEFT_CORNER");
			} else {
				auxEditor.getRulerHost().setCorner("UPPER_RIGHT_CORNER");
			}
		}
		refreshPanes(true);

		auxEditor.getRulerHost().setCustomBar(customBar);
		auxEditor.getRulerHost().layoutRulers();

		auxEditor.setZoomState(mainEditor.getZoomState());
		auxEditor.endUpdate();
		configureEditor(auxEditor);

		primaryView.getViewPanel().addComponentListener(this);

		if (auxEditor != null
				&& (appContext.getOptions().isCheckSpelling() || appContext.getOptions().isCheckGrammar())) {
			((SpellGrammarChecker) auxEditor.getSpellChecker()).setMode((byte) 1);
		}
		return primaryView;
	}

	@Override
	public void beforeSplit() {
		if (activeEditor != null) {
			EditorHelper.getController().prepareSplit(activeEditor);
			activeEditor.finishComposition();
		}
	}

	@Override
	public void performHelpAction() {
		if (activeEditor != null) {
			activeEditor.getActionHandler().perform(activeEditor, 1023);
			activeEditor.updateCaretView(false);
		}
	}

	/**
	 * Completes a split after the pane exists. It restores the aux viewport, applies stored
	 * offsets, records the divider ratio and publishes the split state as action state 277. It
	 * then moves the main caret out of comments and text boxes and copies caret and selection into
	 * the aux editor. It clamps the main caret inside the document, scrolls, and queues a refresh
	 * on the event thread.
	 */
	@Override
	public void finishSplit() {

		if (primaryView != null && auxEditor != null) {
			CellBounds row = auxEditor.getEditorUI().getRootView();
			EditorHelper.getController().restoreViewport(auxEditor, row.getOffsetX(), row.getOffsetY());
		}

		if (getViewOffsetY() > -1 || getViewOffsetX() > -1) {
			if (getPrimaryView() != null) {
				getPrimaryView().scrollToOffset(getViewOffsetX(), getViewOffsetY());
			}
			if (getSecondaryView() != null) {
				getSecondaryView().scrollToOffset(getViewOffsetX(), getViewOffsetY());
			}
		}
		EditorHelper.getController().prepareSplit(mainEditor);

		dividerRatio = getDividerRatio();
		appContext.getActionManager().setState(277, isSingleView() ? 0 : 1);

		if (primaryView != null) {
			// The custom bar gets the aux view mode plus 16, so view mode 1 is reported as 17.
			int type = auxEditor.getViewMode();
			type += 16;

			customBar.setViewMode(type);
			ToolbarMenuButton.install(primaryView);
			auxEditor.getLayers().getTopLayer().repaintLayer(42);
			auxEditor.setCursor(Cursor.getDefaultCursor());
		}
		auxEditor.getViewSupport().updateMode(auxEditor, auxEditor.getViewMode());

		if (mainEditor.isPreviewing()) {
			mainEditor.setPreviewing(false);
		}

		long position = mainEditor.getCaret().getDot();

		// A caret inside a comment closes any linked frame and clears shape and text state; the
		// caret then moves to the start of the comment object found there, if any.
		if (ActionTarget.isInComment(mainEditor, position)) {
			if (LinkRemover.findFrame(mainEditor) != null) {
				LinkRemover.remove(mainEditor);
			}
			((DocumentPane) mainEditor).clearShapeState();
			((DocumentPane) mainEditor).clearTextState();
			mainEditor.getShapeMediator().deSelectAll();
			ISolidObject object = BorderUtil.getObjectAt(mainEditor, position);
			if (object != null) {
				long sp = mainEditor.getDocument().getPosition(object.getWpCommentStart());
				mainEditor.getCaret().setPosition(sp);
			}

		} else if (EditorHelper.isInTextBox(position)) {
			auxEditor.setObjectSelection(mainEditor.getShapeMediator());
		}

		CaretPainter mainCaret = (CaretPainter) auxEditor.getCaret();

		SelectionLayer mainSelection = auxEditor.getSelectionLayer();
		// A collapsed selection is copied as a single caret position; otherwise dot, mark and
		// every selected range are copied.
		if (mainEditor.isCollapsed()) {
			mainCaret.moveTo(mainEditor.getCaret().getDot());
		} else {
			mainCaret.setPosition(mainEditor.getCaret().getDot());
			mainCaret.setMark(mainEditor.getCaret().getMark());
			mainSelection.setRanges(mainEditor.getSelectionLayer().getRanges());
		}

		auxEditor.getPaintQueue().flush();
		mainEditor.getLayers().getTopLayer().repaintLayer(42);
		mainEditor.setCursor(Cursor.getDefaultCursor());
		if (ActionTarget.isObjectMode(mainEditor)) {
			mainEditor.getCaret().setVisibleFlag(false);
		} else {
			mainEditor.getCaret().setVisibleFlag(true);
		}

		long docEnd1 = DocumentViewUtils.getDocumentEnd(documentModel, position);
		// A caret at or past the document end is pulled back one position, so an end of 120 with
		// the caret at 120 gives 119.
		if (position >= docEnd1) {
			position = docEnd1 - 1L;
			((CaretPainter) mainEditor.getCaret()).setPosition(position);
		}

		ScrollHelper.scrollTo(mainEditor, position);
		ActionTarget.syncSelection(mainEditor);
		mainEditor.getUiSync().sync(mainEditor);
		mainEditor.refresh();
		mainEditor.updateCaretView(false);
		SwingUtilities.invokeLater(new DocumentRefreshTask(this));

		if (EditorHelper.isMacroRecording(mainEditor)) {
			// During macro recording the split is logged together with the divider ratio.
			ActionLogger.log(mainEditor, true, getDividerRatio());
		}

		if (auxEditor != null) {
			auxEditor.scrollRectToVisible(mainEditor.getVisibleRect());
		}
	}

	/**
	 * Closes an open linked frame, marks it as not editing and collapses the caret to the
	 * selection start.
	 */
	@Override
	public void endFrameEditing() {
		LinkedFrame pw = LinkRemover.findFrame(activeEditor);
		if (pw != null) {
			LinkRemover.close(pw, activeEditor);
			pw.editing = false;
			activeEditor.getCaret().setPosition(activeEditor.getSelectionStart());
		}
	}

	@Override
	public void cancelInsertLink() {
		ShapeView view = activeEditor.getShapeMediator().getView();
		if (view.isNeedInsertLink()) {
			view.setNeedInsertLink(false);
		}
	}

	/**
	 * true removes the split pane and keeps mainEditor; false removes the main pane and moves
	 * auxEditor into secondaryView, where it becomes mainEditor. ed is the editor that survives
	 * and oldEdit the one removed; its caret position is the fallback for text boxes below. Shape
	 * state of the removed editor is merged into the survivor at the end.
	 */
	@Override
	public void removeSplit(boolean tmp) {
		appContext.getActionManager().setState(277, isSingleView() ? 0 : 1);
		TextEditor ed = tmp ? mainEditor : this.auxEditor;
		long position = 0;
		TextEditor oldEdit = null;
		if (tmp) {
			oldEdit = auxEditor;
			position = oldEdit.getCaret().getDot();
			EditorHelper.getController().detachView(this.auxEditor,
					this.auxEditor.getEditorUI().getRootView().getPageView());
			EditorHelper.getController().transferState(this.auxEditor, mainEditor);
			if (primaryView != null) {
				primaryView.getViewPanel().removeComponentListener(this);
				primaryView.release();
			}
			primaryView = null;

			if (this.auxEditor != null) {
				LayoutUtils.detach(this.auxEditor, this.auxEditor);
				// Only this branch puts the aux editor's layout state back into the document.
				this.auxEditor.getDocument().restoreLayoutState(this.auxEditor.getEditorUI().getLayoutState());
			}
			ClipUtils.detach(this.auxEditor);
			this.auxEditor = null;
			selectEditor(mainEditor);
		} else {
			oldEdit = mainEditor;

			position = oldEdit.getCaret().getDot();
			mainEditor.getRulerHost().hideHorizontalRuler();
			mainEditor.getRulerHost().hideVerticalRuler();
			attachEditor(false, this.auxEditor);

			ModeListener rightRuler = this.auxEditor.getRulerHost().getHorizontalRuler();

			ModeListener leftRuler = this.auxEditor.getRulerHost().getVerticalRuler();

			if (rightRuler != null && rightRuler.isShowing()) {
				this.auxEditor.getRulerHost().showHorizontalRuler();
			}

			if (leftRuler != null && leftRuler.isShowing()) {
				this.auxEditor.getRulerHost().showVerticalRuler();
			}

			if ((leftRuler != null && leftRuler.isShowing())
					|| (rightRuler != null && rightRuler.isShowing())) {
				if (alwaysTrue()) {
					this.auxEditor.getRulerHost().setCorner("UPPER_LEFT_CORNER");
				} else {
					this.auxEditor.getRulerHost().setCorner("UPPER_RIGHT_CORNER");
				}

			}
			// The promoted editor takes pane index 1 before the panes are refreshed.
			this.auxEditor.setPaneIndex(1);
			refreshPanes(true);
			this.auxEditor.getRulerHost().layoutRulers();

			EditorHelper.getController().detachView(mainEditor, mainEditor.getEditorUI().getRootView().getPageView());
			EditorHelper.getController().transferState(mainEditor, this.auxEditor);
			if (primaryView != null) {
				primaryView.getViewPanel().removeComponentListener(this);
				primaryView.release();
			}
			primaryView = null;
			if (mainEditor != null) {
				LayoutUtils.detach(mainEditor, mainEditor);
			}
			selectEditor(this.auxEditor);

			ClipUtils.detach(mainEditor);
			mainEditor = this.auxEditor;
			this.auxEditor = null;
		}

		if (oldEdit != null) {
			((DocumentPane) oldEdit).clearShapeState();
			((DocumentPane) oldEdit).clearTextState();
			oldEdit.getShapeMediator().stopAll();
			oldEdit.getShapeMediator().deSelectAll();
		}

		OleObjectEditor mediator = (OleObjectEditor) mainEditor.getShapeMediator().getView();
		mediator.bindEditor(mainEditor);
		ISolidObject shapes[] = mainEditor.getShapeMediator().getSelectedObjectsAndComment(0);

		// A selected object of type 23 while the caret is outside any comment is deselected.
		if ((shapes != null) && (shapes.length > 0)
				&& (shapes[0].getObjectType() == 23)
				&& !ActionTarget.isInComment(mainEditor, mainEditor.getCaret().getDot())) {
			((DocumentPane) mainEditor).clearShapeState();
			mainEditor.getShapeMediator().deSelectAll();
		}

		CaretState caret = mainEditor.getCaret();
		long pos = caret.getDot();
		// With nothing selected and the caret in a comment, the comment range from dot to mark is
		// selected again.
		if ((shapes == null) && (ActionTarget.isInComment(mainEditor, pos))) {
			long end = caret.getMark();
			ActionTarget.selectComment(mainEditor, 0L, pos, end, caret.isBack());
		}
		// In a text box the caret moves to the box object's position when that position is 0 or
		// more; with no object found it takes the removed editor's caret position.
		if (EditorHelper.isInTextBox(pos)) {
			mainEditor.getShapeMediator().deSelectAll();
			ISolidObject object = BorderUtil.getObjectAt(mainEditor, pos);
			if (object != null) {
				long t = ShapeLayoutUtil.getPositionOf(documentModel, object);
				if (t >= 0L) {
					caret.setPosition(t);
				}
			} else {
				caret.setPosition(position);

			}
		}
		ActionTarget.syncSelection(mainEditor);
		if (customBar != null) {
			customBar.setSelectionInfo(mainEditor.getCurrentSelectionInfo());
		}
		mainEditor.getUiSync().sync(mainEditor);
		mainEditor.refresh();
		mainEditor.updateCaretView(false);
		if (EditorHelper.isMacroRecording(mainEditor)) {
			ActionLogger.log(mainEditor, false, 0.0F);
		}
		if (oldEdit != null && ed != null) {
			((ShapeEditor) ed.getShapeMediator()).mergeFrom(oldEdit, ed);
			// Only the removed split-pane editor is marked detached.
			if (tmp)
				oldEdit.setDetached(true);
		}
	}

	@Override
	public Color getBackgroundColor() {
		// White is used only for a single view whose main editor is in view mode 1; otherwise the
		// application background colour applies.
		Color backColor = UIConstants.APP_BACKCOLOR;
		if (isSingleView()) {
			if (mainEditor != null && mainEditor.getViewMode() == 1) {
				backColor = Color.white;
			}
		}
		return backColor;
	}

	/**
	 * Web documents first get lookup array 84 replaced by as many null entries as it held. The bar
	 * calls pass false, so they act on secondaryView. When layoutFlag is set both rulers are
	 * shown, and the top 5 pixels of the panel are repainted afterwards.
	 */
	@Override
	public void setupRulers(final TextEditor editor) {
		if (editor.getDocument().getEditor().getCluster() != null
				&& editor.getDocument().getEditor().getCluster().isWebDocument()) {
			int property_index = CellLookup.getValueCount(documentModel.getEditor(), 84);
			CellLookup.setArray(documentModel, documentModel.getEditor(), 84, 0, property_index,
					new Object[property_index]);
		}

		if (leftShown) {
			setPaneOneEnabled(false);
		} else {
			setPaneOneVisible(false);
		}

		if (rightShown) {
			setPaneTwoEnabled(false);
		} else {
			setPaneTwoVisible(false);
		}
		if (isLayoutFlag()) {
			editor.getRulerHost().showHorizontalRuler();
			editor.getRulerHost().showVerticalRuler();
			if (alwaysTrue()) {
				editor.getRulerHost().setCorner("UPPER_LEFT_CORNER");
			} else {
				editor.getRulerHost().setCorner("UPPER_RIGHT_CORNER");
			}
		}

		refreshPanes(false);
		repaint(0, 0, getWidth(), 5);

	}

	/**
	 * true attaches to primaryView, the split pane, and false to secondaryView; the ruler and bar
	 * helpers below use the same meaning.
	 */
	protected void attachEditor(boolean tmp, TextEditor ed) {

		if (tmp) {
			primaryView.setEditor(ed);
		} else {
			secondaryView.setEditor(ed);
		}
	}

	public void addPaneRuler(boolean tmp, RulerComponent component) {
		if (tmp) {
			primaryView.addRuler(component);
		} else {
			secondaryView.addRuler(component);
		}
	}

	public void clearPaneRuler(boolean tmp, RulerComponent ruler) {
		if (tmp) {
			primaryView.removeRuler(ruler);
		} else {
			secondaryView.removeRuler(ruler);
		}
	}

	/**
	 * Hides the horizontal scroll bar of primaryView for true or of secondaryView for false.
	 */
	public void setPaneOneVisible(boolean vertical) {

		if (vertical) {
			primaryView.hideHorizontalBar();
		} else {
			secondaryView.hideHorizontalBar();
		}
	}

	/**
	 * Hides the vertical scroll bar of primaryView for true or of secondaryView for false.
	 */
	public void setPaneTwoVisible(boolean horizontal) {

		if (horizontal) {
			primaryView.hideVerticalBar();
		} else {
			secondaryView.hideVerticalBar();
		}
	}

	/**
	 * Shows the horizontal scroll bar of the chosen panel.
	 */
	public void setPaneOneEnabled(boolean vertical) {

		if (vertical) {
			primaryView.showHorizontalBar();
		} else {
			secondaryView.showHorizontalBar();
		}
	}

	/**
	 * Shows the vertical scroll bar of the chosen panel.
	 */
	public void setPaneTwoEnabled(boolean horizontal) {

		if (horizontal) {
			primaryView.showVerticalBar();
		} else {
			secondaryView.showVerticalBar();
		}
	}

	/**
	 * The horizontal bar counts as shown only when the panel's policy is not NEVER and leftShown
	 * is set; callers subtract its height only then.
	 */
	public boolean isLeftPaneShown(boolean tmp) {

		if (tmp) {
			if (primaryView.getHorizontalPolicy() == JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
				return false;
			}
			return leftShown;
		}

		if (secondaryView.getHorizontalPolicy() == JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) {
			return false;
		}
		return leftShown;

	}

	/**
	 * Same rule for the vertical bar and rightShown; callers subtract its width only then.
	 */
	public boolean isRightPaneShown(boolean tmp) {

		if (tmp) {
			if (primaryView.getVerticalPolicy() == JScrollPane.VERTICAL_SCROLLBAR_NEVER) {
				return false;
			}
			return rightShown;
		}

		if (secondaryView.getVerticalPolicy() == JScrollPane.VERTICAL_SCROLLBAR_NEVER) {
			return false;
		}
		return rightShown;

	}

	/**
	 * No change when the value is already set. secondaryView must exist; primaryView is updated
	 * only while the view is split.
	 */
	public void setLeftShown(boolean shown) {

		if (leftShown == shown) {
			return;
		}
		leftShown = shown;

		if (shown) {
			if (primaryView != null) {
				primaryView.showHorizontalBar();
			}
			secondaryView.showHorizontalBar();
		} else {
			if (primaryView != null) {
				primaryView.hideHorizontalBar();
			}
			secondaryView.hideHorizontalBar();
		}

	}

	public void setRightShown(boolean shown) {

		if (rightShown == shown) {
			return;
		}
		rightShown = shown;

		if (shown) {
			if (primaryView != null) {
				primaryView.showVerticalBar();
			}
			secondaryView.showVerticalBar();
		} else {
			if (primaryView != null) {
				primaryView.hideVerticalBar();
			}
			secondaryView.hideVerticalBar();
		}
	}

	/**
	 * Activates the current editor, then passes focus on to an inner editor when one is in use: a
	 * type-25 linked frame whose content is being edited, or an active chart in edit mode 6. Those
	 * focus requests come after the one made by selectEditor.
	 */
	@Override
	public void restoreFocus() {
		started = true;
		setEditorActive(true);
		if (activeEditor == null || activeEditor.getDocument() == null) {
			return;
		}

		if (DocumentViewUtils.isFrameEditing(activeEditor)) {
			LinkedFrame pw = LinkRemover.findFrame(activeEditor);
			if (pw != null && pw.getType() == 25) {
				SolidContentInterface solid = LinkRemover.getContent(activeEditor.getDocument(), pw.getId());
				if (solid != null && solid.isEditing()) {
					solid.getEditor().requestFocus();
					if (appContext.imeBridge != null) {
						appContext.imeBridge.reset(0);
					}

				}

			}

		}

		ShapeView sview = activeEditor.getShapeMediator().getView();
		if (sview != null && sview.getEditMode() == 6) {
			ChartControl chart = (ChartControl) sview.getEditor();
			if (chart != null && chart.isActive()) {
				TextEditor editor = chart.getEditor();
				if (editor != null) {
					editor.requestFocus();
				}
			}
		}
	}

	/**
	 * Saves caret and view first in either mode. keepState keeps the document open: it stores
	 * caret bounds, records the view type while the panel has a size, and finishes pending input
	 * while sheetHost is in state 2. Otherwise it ends ink marking and media editing, detaches
	 * input, releases the review panel, updates the bar and disposes everything.
	 */
	public void leaveDocument(boolean keepState) {
		ChartSettings settings = getChartSettings();
		if (settings != null) {
			// Cached settings are refreshed only from a page view of type 10, storing its scale
			// and scroll offsets.
			Container2 p = EditorHelper.getController().findView(documentModel, 10);
			if (p != null && p.getType() == 10) {
				PageLayoutView pv = (PageLayoutView) p;
				settings.store(pv, activeEditor, pv.getScale(), pv.getScrollX(), pv.getScrollY());
			}
		}

		ActionTarget.saveCaret(activeEditor);
		ActionTarget.saveView(activeEditor);

		if (keepState) {
			DocumentPanel.storeObjectBounds((DocumentPane) activeEditor);
			int height = getHeight();

			int width = getWidth();
			if (width != 0 || height != 0) {
				int ty = activeEditor.getEditorType();
				((WpDocument) documentModel).setViewType(ty);

			}
			if (sheetHost != null && sheetHost.getState() == 2)
				getActiveEditor().finishPending();

		} else {
			if (activeEditor.isPreviewing() && appContext.getWindowManager().mode == 0)
				activeEditor.setPreviewing(false);
			if (documentModel.hasFlag(2)) {
				getShapeMediator().endInkMark();
			}

			if (documentModel.hasFlag(2)) {

				if (MediaOpener.getCurrentObject() != null
						&& MediaOpener.getCurrentObject().getCellObjectSheet() == documentModel.getDocument()) {
					MediaOpener.closeDialog();
				}

				activeEditor.getShapeMediator().deSelectAll(activeEditor.hasFocus());
			}

			InputContext inputContext = activeEditor.getInputContext();
			if (inputContext != null && inputContext instanceof InputStateManager) {
				InputStateManager manager = (InputStateManager) inputContext;
				manager.detach(documentModel);
				manager.reset();
			}

			ITaskPanel propertyPanel = appContext.mainPanel.getTaskPanel(4112);
			if (propertyPanel instanceof g.a9.j.n) {
				((g.a9.j.n) propertyPanel).release(activeEditor);
				((g.a9.j.n) propertyPanel).setEnabled(false);
			}

			if (customBar != null) {
				customBar.updateState(appContext, false, true);
			}
			disposeDocument();

		}

	}

	/**
	 * Saves the caret into the editor's caret memory for the model. The caret point is converted
	 * with UnitConverter.toPoints and truncated to int, and the pointer location is kept as float.
	 * In shape documents whose border state is 2, 3, 4, 8 or 9, the selection start is stored
	 * instead of the dot. Headless runs store nothing.
	 */
	public static void storeObjectBounds(DocumentPane activeEdit) {

		if (!AppContext2.headless) {
			CaretState state = activeEdit.getCaret();
			WpDocument model = (WpDocument) activeEdit.getDocument();
			long pos = state.getDot();
			Point point = new Point(state.getPoint().x, state.getPoint().y);
			point.x = (int) UnitConverter.toPoints(point.x);
			point.y = (int) UnitConverter.toPoints(point.y);
			Point2D.Float point2D = new Point2D.Float(state.getPointerLocation().x, state.getPointerLocation().y);
			point2D.x = UnitConverter.toPoints(point2D.x);
			point2D.y = UnitConverter.toPoints(point2D.y);

			if (DocumentViewUtils.isShapeDocument(activeEdit.getDocument())) {
				int state2 = ShapeTools.getBorderState(activeEdit);
				if (state2 != 2 && state2 != 3 && state2 != 4 && state2 != 8 && state2 != 9) {
					activeEdit.getCaretMemory().storePosition(model, pos);
				} else {
					activeEdit.getCaretMemory().storePosition(model, activeEdit.getSelectionStart());
				}
			} else {
				activeEdit.getCaretMemory().storePosition(model, pos);
			}
			activeEdit.getCaretMemory().storeX(model, point.x);
			activeEdit.getCaretMemory().storeY(model, point.y);
			activeEdit.getCaretMemory().storeFloatX(model, point2D.x);
			activeEdit.getCaretMemory().storeFloatY(model, point2D.y);
		}
	}

	/**
	 * Null when there is no active editor or when its model has no document or editor behind it.
	 */
	public IShapeMediator getShapeMediator() {
		if (activeEditor == null) {
			return null;
		}
		DocumentModel doc = activeEditor.getDocument();
		if (doc.getDocument() == null || doc.getEditor() == null) {
			return null;
		}
		IShapeMediator mediator = activeEditor.getShapeMediator();
		return mediator;
	}

	/**
	 * Unlike ensureCustomBar this also works headless, and creates a bare type-1 main editor when
	 * none exists yet.
	 */
	@Override
	public JPanel getCustomBar() {
		if (customBar == null) {
			if (mainEditor == null) {
				mainEditor = new TextEditor(documentModel, 1, appContext);
			}
			customBar = new CustomBarActionListener(
					(PageAttributeSource) mainEditor.getRulerHost().getAttributeSource(),
					mainEditor.getCurrentSelectionInfo());
		}
		return customBar;
	}

	/**
	 * Publishes this document as the active one. It syncs bar, mail-merge handler, action flags,
	 * language label, task panels, fonts, status, shape tools, review mode, the word update thread
	 * and the paste dialog. Locked editors and editors without a document are left before any of
	 * that, though the OLE view has already been marked active.
	 */
	public void activateDocument() {
		((OleObjectEditor) ((DocumentPane) getCurrentEditor()).getShapeMediator().getView()).setActiveView(true);
		started = true;
		if (activeEditor == null || activeEditor.getDocument() == null) {
			return;
		}
		if (activeEditor.isLocked()) {
			return;
		}
		setEditorActive(true);

		appContext.getCommandCenter().clearPending();
		if (customBar != null) {
			// Editor type 23 puts the ruler attribute source in mode 4, and window mode -1 puts it
			// in mode 2.
			if (activeEditor.getEditorType() == 23) {
				activeEditor.getRulerHost().getAttributeSource().setMode(4);
			} else if (appContext.getWindowManager().mode == -1) {
				activeEditor.getRulerHost().getAttributeSource().setMode(2);
			}
			customBar.setAttributeSource(activeEditor.getRulerHost().getAttributeSource());

			if (!customBar.isUpdated()) {
				customBar.updateState(appContext, true, false);
			}
		}
		DocumentModel doc = activeEditor.getDocument();
		if (doc.hasFlag(8)) {
			MailMergeController mailMergeController = (MailMergeController) doc.getHandler(8);
			mailMergeController.setEditor(activeEditor);
			mailMergeController.refresh();
		}
		// Flag 288 is set when either the editor's selected kind or the text action's selected
		// kind is non-zero.
		int cT = activeEditor.getCurrentSelectionInfo().getSelectedKind() | TextAction.getSelectedKind();

		appContext.getActionManager().setSelectedFlag(288, cT != 0);
		appContext.getActionManager().setState(277, isSingleView() ? 0 : 1);
		appContext.getActionManager().setState(-24, 0);
		// The language name is wrapped in parentheses for the status value, so a name N becomes
		// "(N)"; without language info the value is null.
		String strVal = null;
		if (doc.getLanguageInfo() != null) {
			strVal = doc.getLanguageInfo().getName();
			if (strVal != null) {
				strVal = "(".concat(strVal).concat(")");
			}
		}
		appContext.getActionManager().setValue2(14, "special", strVal);

		ITaskPanel propertyPanel = appContext.mainPanel.getTaskPanel(257);
		if (propertyPanel instanceof DocumentTaskPanel) {
			((DocumentTaskPanel) propertyPanel).bind(activeEditor);
		}

		ITaskPanel reviewPanel = appContext.mainPanel.getTaskPanel(4112);
		if (reviewPanel instanceof g.a9.j.n) {
			((g.a9.j.n) reviewPanel).bind(activeEditor);
			activeEditor.requestFocusInWindow();
		}

		ITaskPanel stylePanel = appContext.mainPanel.getTaskPanel(256);
		if (stylePanel instanceof g.a9.j.r) {
			((g.a9.j.r) stylePanel).refresh();
		}

		FontUtils.updateFonts(activeEditor.getDocument());

		// The cached-image editor skips the status update and, below, the search bar.
		if (activeEditor != cachedEditor) {
			activeEditor.getUiSync().updateStatus(false, activeEditor);
		}
		if (ActionTarget.hasSelectedObjects(activeEditor)) {

			IShapeMediator mediator = activeEditor.getShapeMediator();

			mediator.synchronizeState(mediator.getSelectedObjectsAndComment(2));

			if (!activeEditor.getShapeMediator().getView().isEditing()) {
				activeEditor.getCaret().setVisibleFlag(false);
			}
		}

		activeEditor.updateCaretView(false);
		applyInitialState(activeEditor);
		sheetHost.setState(2);

		activeEditor.getUiSync().refresh();
		activeEditor.getUiSync().updateTools(activeEditor, null);

		activeEditor.getUiSync().sync(activeEditor);

		if (activeEditor != cachedEditor) {
			updateSearchBar();
		}

		ShapeTools.update(appContext, activeEditor);
		if (EditorHelper.isReviewMode(activeEditor)) {
			appContext.getActionManager().setSelectedFlag(662, true);
			appContext.modeBar.setMode(4);
		}

		if (EditorHelper.isWordType(activeEditor.getEditorType())) {

			WordUpdateThread.start(appContext, getCurrentEditor(),
					(PageAttributeSource) getCurrentEditor().getRulerHost().getAttributeSource());

			DocWindowManager window = appContext.getWindowManager();
			// Native sync runs only for app kind 0 with app type 0.
			if (window != null && window.getAppKind() == 0 && AppContext2.appType == 0) {
				DocumentViewUtils.syncNative((DocumentPane) activeEditor, appContext, (short) -1);
			}
		}

		PasteCrossRefDialog dlg = PasteCrossRefDialog.getInstance();
		if (dlg != null) {
			dlg.setEditor(activeEditor);
		}
		appContext.getStateUpdater().updateState(appContext);
		getCurrentEditor().updateCaretView(false);

	}

	/**
	 * Adds the search panel at position 17 on each call while the option is on, creating it once;
	 * with the option off the panel is removed.
	 */
	protected void updateSearchBar() {
		if (appContext.getOptions().isSearchBarEnabled()) {
			if (searchPanel == null) {
				searchPanel = new SearchPanel(appContext);

			}
			appContext.mainPanel.add(searchPanel, 17);
			appContext.mainPanel.revalidate();
			appContext.getActionManager().setSelectedFlag(1136, true);
		} else {
			removeSearchBar();
		}
	}

	/**
	 * The instance is kept, so updateSearchBar can add it back.
	 */
	protected void removeSearchBar() {
		if (searchPanel != null) {
			appContext.mainPanel.remove(searchPanel);
		}
	}

	/**
	 * With the ruler option on, action 1016 is applied to the editor.
	 */
	protected void applyInitialState(TextEditor editor) {
		if (appContext.getOptions().isRulerVisible()) {
			editor.getActionHandler().apply(editor, true, 1016);
		}
	}

	/**
	 * Undoes activateDocument. It marks the OLE view inactive, hides hints and popups on both
	 * editors, closes a selected chart, clears tools and stateBits, stops shape edit modes 2, 3, 4
	 * and 6, removes the search bar and clears highlights. The result is true in every case.
	 */
	@Override
	public boolean deactivate() {
		((OleObjectEditor) ((DocumentPane) getCurrentEditor()).getShapeMediator().getView()).setActiveView(false);
		DocumentCluster dd = getCurrentEditor().getDocument().getEditor().getCluster();
		Object value = appContext.getAttribute("isHidden");
		// Opening objects of the cluster get operation 3 only while the isHidden attribute is
		// true.
		if (dd != null && value != null && (Boolean) value) {
			OleObject.opOpeningObjects(dd, 3);
		}

		ProgressListener.stop();
		activeEditor.setHintVisible(false, false);
		activeEditor.setPopupVisible(false, false);
		if (auxEditor != null && activeEditor != auxEditor) {
			auxEditor.setPopupVisible(false, false);
		}
		if (mainEditor != null && mainEditor != activeEditor) {
			mainEditor.setPopupVisible(false, false);
		}
		started = false;

		appContext.getActionManager().setValue2(14, "special", null);
		appContext.getActionManager().setSelectedFlag(81, false);
		appContext.getActionManager().setSelectedState(508, -1, false);

		IShapeMediator mediator = activeEditor.getShapeMediator();
		ISolidObject objs[] = mediator.getSelectedObjects();
		if (objs != null && objs.length > 0
				&& (objs[0].getDataByPointer() instanceof ChartObject)) {
			ChartUtils.closeChart(objs[0]);

		}
		ActionTarget.clearTools(getCurrentEditor());
		stateBits = 0;

		LinkedFrame pw = LinkRemover.findFrame(activeEditor);
		if (pw != null) {
			LinkRemover.close(pw, activeEditor);
		}
		ShapeView view = mediator.getView();
		int mode = view.getEditMode();
		if (mode == 2 || mode == 3 || mode == 4 || mode == 6) {
			view.stopEdit();
		}
		removeSearchBar();
		setEditorActive(false);
		activeEditor.getViewSupport().clearHighlights();

		if (EditorHelper.isReviewMode(activeEditor)) {
			appContext.getActionManager().setSelectedFlag(662, false);
			appContext.modeBar.setMode(-5);
		}

		WordUpdateThread wordUpdateThread = WordUpdateThread.getInstance();
		if (wordUpdateThread != null) {
			wordUpdateThread.finish();
		}

		appContext.getPainterTool().setActive(false, activeEditor);
		((DocumentPane) activeEditor).setOleActive(false);

		// Highlight kind 2 clears all highlight colours; any other kind clears only the marks.
		if (((DocumentPane) activeEditor).hasHighlight()) {
			if (((DocumentPane) activeEditor).getHighlightKind() == 2) {
				HighlightColors.clearAll((DocumentPane) activeEditor, false);
			} else {
				HighlightColors.clearMarks((DocumentPane) activeEditor, false);
			}
		}
		return true;
	}

	/**
	 * true refreshes the split pane and does nothing while it does not exist; false refreshes the
	 * main pane.
	 */
	public void refreshPanes(boolean tmp) {
		if (tmp) {
			if (primaryView != null) {
				auxEditor.getRulerHost().syncRulers();
				primaryView.layoutBars();
			}

		} else {
			if (secondaryView != null) {
				mainEditor.getRulerHost().syncRulers();
				secondaryView.layoutBars();
			}

		}

	}

	/**
	 * Both panes are refreshed, then a custom bar placed in the ruler slot refreshes itself.
	 */
	@Override
	public void refreshLayout() {
		super.refreshLayout();
		refreshPanes(true);
		refreshPanes(false);

		CornerComponent slot = mainEditor.getRulerHost().getCustomBarSlot();
		if (slot instanceof CustomBarActionListener) {
			((CustomBarActionListener) slot).refresh();
		}

	}

	@Override
	public TextEditor getActiveEditor() {
		return activeEditor;

	}

	public ScrollPanel getPrimaryView() {
		return primaryView;
	}

	public ScrollPanel getSecondaryView() {
		return secondaryView;
	}

	public void onActivate(TextEditor e) {
	}

	public void onModeChanged(int i) {
	}

	public void onRelease() {
	}

	/**
	 * The panel passes focus straight to the active editor.
	 */
	@Override
	public void focusGained(final FocusEvent fevent) {
		activeEditor.requestFocus();
	}

	/**
	 * Hides the validation dropdown when focus leaves.
	 */
	@Override
	public void focusLost(FocusEvent fevent) {
		ValidationDropdown dropdown = activeEditor.getValidationDropdown();
		if (dropdown != null) {
			dropdown.hide();
		}
	}

	/**
	 * customBar must exist. The bar's visibility is also stored in the options.
	 */
	public void showCustomBar() {
		customBar.setVisible(true);
		if (getAppContext().getBarHost() != null) {
			getAppContext().getBarHost().setBarVisible(true);
		}

		mainEditor.getRulerHost().setCustomBar(customBar);
		appContext.getOptions().setCustomBarShown(true);
	}

	public void setLayoutFlag(boolean layoutFlag) {
		this.layoutFlag = layoutFlag;
	}

	public boolean isLayoutFlag() {
		return layoutFlag;
	}

	/**
	 * customBar must exist; the hidden state is stored in the options.
	 */
	public void hideCustomBar() {
		customBar.setVisible(false);
		if (getAppContext().getBarHost() != null) {
			getAppContext().getBarHost().setBarVisible(false);
		}

		mainEditor.getRulerHost().removeCustomBar();
		appContext.getOptions().setCustomBarShown(false);
	}

	/**
	 * Static: clears shared caches, tools, the item popup and controller state rather than
	 * anything owned by a single panel.
	 */
	public static void disposeShared(AppContext2 appContext) {
		DocumentCache.clear();
		LayoutCache.clear();
		ClipUtils.release();
		ShapeTools.release();
		ShapeSelectionCommand.clear();
		StyleCache.clear();
		ParagraphCache.clear();
		FindSupport.release(appContext);
		ImageCache.clear();
		EditorHelper.getResourceManager().release(appContext);
		if (ItemMenuPopup.instance != null) {
			ItemMenuPopup.instance.close();
			ItemMenuPopup.instance = null;
		}
		EditorHelper.getController().release(appContext);

		NumberingCache.clear();
		EngineCache.clear();
		LinkRemover.release();
		ActionTarget.release();
		DocumentViewUtils.release();
		DrawCache.clear();
		FontConfig.clear();
		LayoutPool.clear();
	}

	@Override
	public void disposeDocument() {
		disposeViews(true);
	}

	/**
	 * false keeps customBar and appContext, which handleEvent 15 needs to load a new document into
	 * the same panel; true drops both. Input is released from the model before the main editor is
	 * disposed. The search panel is disposed and its field cleared.
	 */
	public void disposeViews(boolean didCustomBar) {
		FindSupport.release(appContext);
		if (mainEditor != null) {
			mainEditor.getDocument().releaseInput(mainEditor.getInputContext());
		}
		if (primaryView != null) {
			primaryView.getViewPanel().removeComponentListener(this);
			primaryView.release();
		}
		primaryView = null;

		if (auxEditor != null) {
			auxEditor.dispose();
		}
		auxEditor = null;

		if (mainEditor != null) {
			mainEditor.dispose();
			mainEditor = null;
		}
		documentModel = null;

		if (didCustomBar && customBar != null) {
			customBar.release();
			customBar = null;
		}
		if (secondaryView != null) {
			secondaryView.getViewPanel().removeComponentListener(this);
			secondaryView.release();
			secondaryView = null;
		}

		if (activeEditor != null) {
			activeEditor.dispose();
			activeEditor = null;
		}

		if (autoShapeEditor != null) {
			autoShapeEditor.dispose();
			autoShapeEditor = null;
		}

		if (typeModelA != null) {
			typeModelA = null;
		}
		if (typeModelB != null) {
			typeModelB = null;
		}

		if (sheetHost != null) {
			sheetHost.dispose();
			sheetHost = null;
		}

		if (scrollTimer != null) {
			if (scrollTimer.isRunning()) {
				scrollTimer.stop();
			}
			scrollTimer = null;
		}

		CommentManager.reset();
		if (didCustomBar) {
			appContext = null;
		}

		removeComponentListener(this);

		if (cachedEditor != null) {
			cachedEditor.dispose();
			cachedEditor = null;
		}
		if (chartSettings != null) {
			chartSettings.release();
			chartSettings = null;
		}

		if (searchPanel != null) {
			searchPanel.dispose();
			searchPanel = null;
			setSearchPanel(searchPanel);
		}
	}

	@Override
	public void componentHidden(ComponentEvent e) {

	}

	@Override
	public void componentMoved(ComponentEvent e) {

	}

	/**
	 * Editors outside a scroll panel report their own size. Otherwise the panel size is widened to
	 * the active frame's width when that is larger, then reduced by rulers and bars that are
	 * showing. For example, a 700-wide panel in a 900-wide frame starts from 900. flag is true for
	 * any panel other than secondaryView, so the split pane's bar settings are checked.
	 */
	@Override
	public Dimension getEditorSize(TextEditor editor) {
		if (!editor.isScrollHosted()) {
			return editor.getSize();
		}
		ScrollPanel view = ActionTarget.getScrollPanel(editor);
		Dimension dim = view.getSize();
		boolean flag = !view.equals(secondaryView);

		Dimension viDim = dim;
		if (appContext.getWindowManager().activeFrame != null) {
			viDim = appContext.getWindowManager().activeFrame.getSize();
		}

		if (viDim.width > dim.width) {
			dim.width = viDim.width;
		}
		if (editor.getRulerHost() != null && editor.getRulerHost().getVerticalRuler() != null
				&& editor.getRulerHost().getVerticalRuler().isShowing()) {
			dim.width -= LayoutMetrics.RULER_WIDTH;
		}

		if (isRightPaneShown(flag)) {
			dim.width -= view.getVerticalBar().getWidth();
		}

		if (editor.getRulerHost() != null && editor.getRulerHost().getHorizontalRuler() != null
				&& editor.getRulerHost().getHorizontalRuler().isShowing()) {
			dim.height -= LayoutMetrics.RULER_HEIGHT;
		}

		if (isLeftPaneShown(flag)) {

			dim.height -= view.getHorizontalBar().getHeight();
		}

		return dim;
	}

	/**
	 * A viewport resize relays out the pane it belongs to, with true meaning primaryView. A resize
	 * of the panel itself puts the divider back at the stored ratio, measured on height for
	 * orientation 0 and on width otherwise. For example, height 610, divider 10 and ratio 0.5 give
	 * 300.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		Object object = e.getSource();
		if (object instanceof ScrollViewport) {
			Container component = ((ScrollViewport) object).getParent();
			if (component == null) {
				return;
			}

			if (isSameLayout()) {
				relayoutPane(component.equals(primaryView));
				return;
			}

			relayoutPane(component.equals(primaryView));
			return;
		}

		if (object.equals(this)) {
			if (!isSingleView()) {
				int value;
				if (getOrientation() == 0) {
					value = (int) ((getHeight() - getDividerSize()) * dividerRatio);
				} else {
					value = (int) ((getWidth() - getDividerSize()) * dividerRatio);
				}
				setDividerPosition(value);
			}

			scheduleLayoutRefresh();

		}
	}

	/**
	 * Keeps dividerRatio in step with every divider move.
	 */
	@Override
	public void setDividerPosition(int offset) {

		super.setDividerPosition(offset);
		dividerRatio = getDividerRatio();
	}

	/**
	 * Relays out one pane: true picks auxEditor, false mainEditor. It returns early when the model
	 * has no editor, when a type-25 editor sits in a maximized frame while another kind of handler
	 * is current, when there is no root view, or when the view rect is empty. Otherwise it counts
	 * pages above the view, adjusts the layout mode, relayouts, and then refreshes rulers, object
	 * bounds and input state.
	 */
	public void relayoutPane(boolean onReshape) {
		TextEditor editor = onReshape ? auxEditor : mainEditor;
		if (editor.getDocument().getEditor() == null) {
			return;
		}

		CellBounds cell = editor.getEditorUI().getRootView();
		if (editor.getEditorType() == 25
				&& appContext.getWindowManager().activeFrame != null
				&& appContext.getWindowManager().activeFrame.isMaximum()
				&& !(appContext.getCurrentHandler() instanceof DocumentPanel)) {
			return;
		}
		if (cell == null) {
			return;
		}

		Rectangle rect = editor.getViewRect();
		if (rect.width <= 0 || rect.height <= 0) {
			return;
		}

		SelectionGuard selguard = editor.getSelectionGuard();
		if (selguard != null)
			selguard.reset();

		LayoutNode layout = cell.getRootLayout();
		if (layout != null) {
			int type = layout.getType();
			// Band layouts of type 16 or 14 are reset before relayout.
			if (type == 16 || type == 14) {
				((BandLayout) layout).reset();
			}
		}

		double viewFactor = editor.getZoomFactor();

		editor.getVisibleRect();
		int curPage = 0;
		boolean needPageMode = false;
		if (layout != null && layout instanceof PrintLayoutView) {
			// At zoom 1.0 with pages spanning 0 to 800 and 800 to 1600 and visibleY 900, the first
			// page ends at 800, which is not past 900, so it is counted; the second ends at 1600
			// and stops the loop, giving page 1.
			int visibleY = rect.y;
			// count the pages lying completely above the visible area
			for (Anchor node = (Anchor) layout.getFirstChild(); node != null
					&& !((float) ((node.getY() + node.getHeight()) * viewFactor) > visibleY); node = (Anchor) node
							.getNext()) {
				curPage++;
			}
			((PageLayoutView) layout).setCurrentPage(curPage);

			int ml = ((PageLayoutView) layout).getLayoutMode();

			// Mode 2 becomes 0. Mode 3 becomes 0, stops the timer and scrolls to a page boundary
			// below. Any other mode becomes 1 and starts or restarts the 300 ms timer.
			if (ml == 2) {
				((PageLayoutView) layout).setLayoutMode(0);
			} else if (ml == 3) {
				((PageLayoutView) layout).setLayoutMode(0);
				if (scrollTimer != null && scrollTimer.isRunning()) {
					scrollTimer.stop();
				}
				needPageMode = true;
			} else {
				((PageLayoutView) layout).setLayoutMode(1);
				if (scrollTimer == null) {
					scrollTimer = new Timer(300, new ScrollToItemListener(editor));
				}
				if (!scrollTimer.isRunning()) {
					scrollTimer.start();
				} else {
					scrollTimer.restart();
				}
			}
		}

		EditorHelper.getBorderService().relayout(editor, true);
		cell.relayout();

		// The y scroll is snapped to a whole multiple of the view height: anchor y 1500, zoom 1
		// and height 600 give 1500/600 = 2.5, truncated to 2, so 1200.
		if (needPageMode)
		{
			Anchor anchor = LayoutUtils.getFirstAt(editor, editor.getSelectionStart());
			editor.scrollToPoint((int) (rect.x * viewFactor),
					(int) (anchor.getY() * viewFactor / rect.height) * rect.height);
		}

		if (editor.getRulerHost() != null) {
			editor.getRulerHost().refreshRulers();
		}

		int mode = editor.getViewMode();
		// View modes 2 and 3 get a finishing task queued on the event thread.
		if (mode == 2 || mode == 3) {
			SwingUtilities.invokeLater(new DocumentFinishTask(this, editor));
		}

		// Zoom is read again so that objects are relocated with the value after relayout.
		viewFactor = editor.getZoomFactor();
		ISolidObject object[] = editor.getShapeMediator().getSelectedObjectsAndComment(0);
		if (object != null) {
			ActionTarget.relocateObject(editor, object[0], viewFactor);
		}

		ActionTarget.updateObjectBounds(editor);

		if (DocumentViewUtils.isFrameEditing(editor)) {
			LinkRemover.relayout(editor);
		}
		DocumentViewUtils.updateInputState(editor);

		RulerSync.sync(editor);
	}

	@Override
	public void componentShown(ComponentEvent e) {

	}

	/**
	 * Reselecting the active editor only refocuses it, unless a single equation or object is being
	 * edited, in which case focus stays there. Selecting another editor deactivates the other pane
	 * and hides its caret, and its DocumentPane caret and mark as well when both panes exist. The
	 * new editor gets focus, the ruler host, the property panel and a visible caret unless object
	 * mode is on. OS 1 with app type 1 uses requestFocusLater instead of requestFocus.
	 */
	public void selectEditor(TextEditor editor) {

		if (activeEditor == editor) {
			if (appContext.getSelectionState().selectSize == 1)
			{
				if (appContext.getSelectionState().selectEquation != -1
						&& appContext.getEquationEditor().isEditable()) {
					((JComponent) appContext.getEquationEditor()).requestFocus();
					return;
				}

				else if (appContext.getSelectionState().selectNbeanObject != -1
						&& activeEditor.getShapeMediator().getView().getEditMode() == 5) {
					return;
				}
			}

			if (UIConstants.OS == 1 && AppContext2.appType == 1) {
				activeEditor.requestFocusLater();
			} else {
				activeEditor.requestFocus();
			}

			activeEditor.setActive(true);
			return;
		}

		if (auxEditor != null && !auxEditor.equals(editor)) {
			auxEditor.setActive(false);
			auxEditor.getCaret().setVisibleFlag(false);
			if (mainEditor != null) {
				((DocumentPane) auxEditor).setCaretVisible(false);
				((DocumentPane) auxEditor).setMarkShown(false);
			}
		}

		if (mainEditor != null && !mainEditor.equals(editor)) {
			mainEditor.setActive(false);
			mainEditor.getCaret().setVisibleFlag(false);
			if (auxEditor != null) {
				((DocumentPane) mainEditor).setCaretVisible(false);
				((DocumentPane) mainEditor).setMarkShown(false);
			}
		}

		activeEditor = editor;
		if (UIConstants.OS == 1 && AppContext2.appType == 1) {
			activeEditor.requestFocusLater();
		} else {
			activeEditor.requestFocus();
		}

		activeEditor.setActive(true);
		if (!ActionTarget.isObjectMode(activeEditor)) {
			activeEditor.getCaret().setVisibleFlag(true);
			activeEditor.getCaret().restart();
		}

		activeEditor.getRulerHost().setOwner(activeEditor);
		activeEditor.refresh();

		ITaskPanel propertyPanel = appContext.mainPanel.getTaskPanel(257);
		if (propertyPanel instanceof DocumentTaskPanel) {

			((DocumentTaskPanel) propertyPanel).setEditor(activeEditor);
		}
	}

	@Override
	public TextEditor getCurrentEditor() {
		if (activeEditor == null) {
			return mainEditor;
		}
		return activeEditor;
	}

	/**
	 * true reselects activeEditor; false deactivates both editors and hides their carets without
	 * changing activeEditor.
	 */
	private void setEditorActive(boolean activate) {
		if (activate) {
			selectEditor(activeEditor);
		} else {
			if (auxEditor != null) {
				auxEditor.setActive(false);
				auxEditor.getCaret().setVisibleFlag(false);
			}
			if (mainEditor != null) {
				mainEditor.setActive(false);
				mainEditor.getCaret().setVisibleFlag(false);
			}
		}
	}

	/**
	 * Logs error WP235004 while no auto-shape editor exists, then returns null.
	 */
	public TextEditor getAutoShapeEditor() {
		if (autoShapeEditor == null) {
			ErrorLog.log("WP235004", new Exception(
					"AutoShape\u7684\u7f16\u8f91\u5668\u8fd8\u662f\u4e3a\u7a7a\uff0c\u8bf7\u5148\u5b9e\u4f8b\u5316\uff01"));
		}
		return autoShapeEditor;
	}

	/**
	 * True only while activeEditor is the split-pane editor, auxEditor.
	 */
	public boolean isMainEditorActive() {
		if (activeEditor.equals(auxEditor)) {
			return true;
		}
		return false;
	}

	/**
	 * Listeners get the full type first. The switch uses the low 16 bits and cases read their
	 * argument as type >> 16: type 2424872, which is 37 times 65536 plus 40, runs case 40 with
	 * argument 37. The cast to short makes low values of 32768 or more negative, so they reach
	 * default.
	 */
	@Override
	public void handleEvent(int type, Object data) {

		fireViewEvent(type);
		switch ((short) type) {
		case 0:
			// Closes an open linked frame, first letting an active command handle code 0.
			if (activeEditor != null && LinkRemover.hasFrame(activeEditor)) {
				if (appContext.getCommandCenter().activeCommand != null) {
					appContext.getCommandCenter().activeCommand.handle(0, null);
				}

				LinkedFrame pw = LinkRemover.findFrame(activeEditor);
				if (pw != null) {
					LinkRemover.close(pw, activeEditor);
				}
			}
			return;
		case 1:
			return;
		case 2:
			refreshLayout();
			return;
		case 3:
			// Relayout is scheduled only when the data is an ActionInfo.
			if (data != null && data instanceof ActionInfo) {
				scheduleLayoutRefresh();
			}
			return;
		case 4:
			getCurrentEditor().getUiSync().showInfo(type >> 16, getCurrentEditor());
			return;
		case 5:
			dispatchAction(type >> 16, data, getCurrentEditor());
			return;
		case 6:
			// type is negative only when its top bit is set; only then is the UI sync cancelled.
			if (type < 0) {
				getCurrentEditor().getUiSync().cancel(getCurrentEditor());
			}
			return;
		case 7:
			return;
		case 8:
			return;
		case 11:
			getCurrentEditor().finishComposition();
			((DocumentPane) getCurrentEditor()).clearShapeState();
			// Non-null data clears flag 81; null data republishes the split state as state 277.
			if (data != null) {
				appContext.getActionManager().setSelectedFlag(81, false);
			} else {
				appContext.getActionManager().setState(277, isSingleView() ? 0 : 1);
			}
			return;
		case 14: {
			// Window mode 2 ignores this event. Otherwise headings are updated in one batch, the
			// editor is sized from the ActionInfo and the view mode is chosen, and the document is
			// marked ready last.
			if (appContext.getWindowManager().mode == 2) {
				return;
			}
			ChartSettingsPanel.reset();

			DocumentModel doc = this.documentModel;
			if (!(doc instanceof WpDocument ? ((WpDocument) doc).presentationMode : false)
					&& DocumentHelper2.hasHeadings(doc, 0L)) {
				getCurrentEditor().beginUpdate();
				HeadingUpdater.update(mainEditor, doc);
				getCurrentEditor().endUpdate();
			}

			if (TableEditUtil.isEditing(activeEditor)) {
				TableEditUtil.finish(activeEditor, true);
			}

			appContext.getActionManager().setSelectedFlag(851, activeEditor.getViewSupport().isInfoShown());
			ActionInfo info = (ActionInfo) data;
			Dimension dim = info.getSize();
			// A frame that is not maximized loses 8 pixels each way, so 1000 by 700 becomes 992 by
			// 692 before rulers and bars are subtracted.
			if (!info.isMaximum()) {
				dim.width -= 8;
				dim.height -= 8;
			}
			resizeForEditor(dim);

			if (EditorHelper.getFormatKind(doc) == 5) {
				mainEditor.setViewMode(23);
			} else if (docType == 1 || docType == 2 || docType == 4 || docType == 23) {
				mainEditor.setViewMode(docType);
			}
			appContext.getSelectionState().objectInfo.setMediator(activeEditor.getShapeMediator());
			if (appContext.getActionManager().isSelected(528)) {
				appContext.showReview();
			}

			((WpDocument) doc).setReady(true);
			return;
		}
		// Swaps in another document: views are disposed with false, keeping customBar and
		// appContext, the new door is loaded, given the panel size as pending size, and activated.
		case 15: {
			mainEditor.getShapeMediator().getView().stopEdit();
			DoorData newDoor = (DoorData) data;
			disposeViews(false);

			initDocument(newDoor);
			if (appContext.getWindowManager().mode != -1) {
				Container2 pageView = mainEditor.getEditorUI().getRootView().getPageView();
				if (pageView instanceof PageLayoutView) {
					((PageLayoutView) pageView).setPendingSize(getWidth(), getHeight());
				}
			}

			if (EditorHelper.getFormatKind(documentModel) == 5) {
				mainEditor.setViewMode(23);
			}
			if (customBar != null) {
				customBar.setSelectionInfo(mainEditor.getCurrentSelectionInfo());
			}

			activateDocument();
			return;
		}
		case 17:
			// Non-null data enables the bar and activates the browser frame, which also pulls
			// focus back to the editor; input and hints are switched off in both cases.
			if (customBar != null) {
				customBar.setEnabledState(appContext, data != null, false);
			}
			activeEditor.setInputEnabled(false);
			activeEditor.setHintVisible(false, false);
			TaskPanels.update(appContext);
			if (BrowserFrame.current != null) {
				BrowserFrame.current.setActive(data != null, false);
				if (data != null)
				{
					activeEditor.requestFocus();
				}
			}
			return;
		case 18: {
			if (customBar != null) {
				customBar.updateState(appContext, false, false);
			}

			ITaskPanel propertyPanel = appContext.mainPanel.getTaskPanel(257);
			if (propertyPanel instanceof DocumentTaskPanel) {
				((DocumentTaskPanel) propertyPanel).setActive(false);
			}
			return;
		}
		case 19:
			if (customBar != null) {
				customBar.updateState(appContext, false, true);
			}
			return;
		// Events 20 and 21 form a pair: 20 clears state, disables features and puts sheetHost in
		// state 3; 21 reverses those steps in the opposite order.
		case 20: {
			TextEditor editor = getCurrentEditor();
			((DocumentPane) editor).clearShapeState();
			((DocumentPane) editor).clearTextState();
			editor.setFeaturesEnabled(false);
			sheetHost.setState(3);
			editor.getActionHandler().setFeatureMode(editor, true);
			editor.getUiSync().refreshParts(2);
			return;
		}
		case 21: {
			TextEditor editor = getCurrentEditor();
			editor.getActionHandler().setFeatureMode(editor, false);
			editor.getUiSync().refreshParts(-3);
			sheetHost.setState(2);
			editor.setFeaturesEnabled(true);
			return;
		}
		// Outside view mode 0 this sets status mode 57/16 and, for editor types other than 25,
		// enters amend mode; view mode 1 also clears flag 58. Action 998 runs in every case.
		case 23: {
			TextEditor editor = this.activeEditor;
			if (editor.getViewMode() != 0) {
				if (editor.getViewMode() == 1) {
					appContext.getActionManager().setSelectedFlag(58, false);
				}
				appContext.getStatus().setMode(57, 16);
				if (editor.getEditorType() != 25) {
					EditorHelper.enterAmendMode(editor);
				}
			}
			editor.getActionHandler().perform(editor, 998);
			return;
		}
		case 24: {
			// Non-null data suspends the input state monitor and sets stateBits bit 1; null
			// resumes it, clears the bit and restores the message manager from the composer state.
			inputFlag = data != null;
			TextEditor editor = this.activeEditor;
			InputStateMonitor handler = editor.getInputSupport().getStateMonitor();
			if (inputFlag)
				handler.suspend();
			else
				handler.resume();
			if (data != null) {
				stateBits |= 1;
			} else {
				stateBits &= ~1;
			}

			if (!inputFlag)
				editor.getInputSupport().getMessageManager()
						.restore(editor.getInputSupport().getComposer().getState());
			DocumentViewUtils.updateIme(editor);
			return;
		}
		case 26:
			// Only null data switches apps; a caret update follows when the magic state went from
			// 1 to 0 during the switch.
			if (data == null) {
				IShapeMediator mediator = getShapeMediator();
				boolean isMagicEmbedObject = appContext.getMagicState() == 1;
				if (mediator != null) {
					mediator.switchApp();
				}
				if (isMagicEmbedObject && appContext.getMagicState() == 0) {
					activeEditor.updateCaretView(false);
				}
			}
			return;
		case 27:
			DocumentViewUtils.updateInputState(getCurrentEditor());
			ShellMethods.postICEvent(getCurrentEditor(), 1);
			if (customBar != null)
			{
				BarPanel bar = customBar.getBar();
				if (bar != null) {
					bar.refresh();
				}
			}
			return;
		// Reactivation: it activates the document, re-enables toolbars, input and menus, syncs
		// embedded-object state with flag 341, and rebuilds bookmarks whose version differs from
		// the current one. The search panel is hidden in compact mode and shown otherwise. It then
		// notifies the file manager, ribbon, status and assistant.
		case 29: {
			activateDocument();

			ChartSettingsPanel.reset();

			boolean sideState = getCurrentEditor() instanceof DocumentPane
					&& ((DocumentPane) getCurrentEditor()).isSideMode();

			ToolbarStates.setSideEnabled(appContext, !sideState);
			ToolbarStates.setFormatEnabled(appContext, true);
			ToolbarStates.setInsertEnabled(appContext, true);
			DocumentViewUtils.updateInputState(getCurrentEditor());

			activeEditor.setTracking(false);
			activeEditor.setInputEnabled(true);
			((DocumentPane) getCurrentEditor()).setToolsEnabled(true);
			((DocumentPane) getCurrentEditor()).setMenuEnabled(true);
			boolean status = appContext.getActionManager().isSelected(341);
			OleObjectEditor mediator = (OleObjectEditor) ((DocumentPane) getCurrentEditor())
					.getShapeMediator().getView();
			mediator.setActiveView(true);
			boolean shown = mediator.isEmbedActive();
			if (!shown) {
				if (mediator.getEmbedCount() > 0 && mediator.getOleHandle(false) == 0L) {
					mediator.setEmbedActive(false, true);
				}
			} else if (mediator.getOleHandle(false) != 0L) {
				mediator.setEmbedActive(true, true);
			}
			if (status != shown) {
				appContext.getActionManager().setSelectedFlag(341, shown);
				if (activeEditor != null && ContentControls.find(activeEditor.getDocument()) != null) {
					ActionTarget.refreshContentControls(activeEditor);
				}
			}
			if (((BookmarkManager) activeEditor.getDocument().getHandler(23)).getVersion() != BookmarkManager
					.currentVersion()) {
				((BookmarkManager) activeEditor.getDocument().getHandler(23)).rebuild();
			}

			CallbackHandler handler = appContext.getCurrentHandler();
			if (handler instanceof DocumentPanel) {
				SearchPanel searchPanel = ((DocumentPanel) handler).getSearchPanel();
				boolean enabled = appContext.getOptions().isSearchBarEnabled();
				boolean hidden = true;
				if (searchPanel != null && enabled) {
					if (appContext.isCompactMode()) {
						appContext.mainPanel.remove(searchPanel);
						appContext.getActionManager().setSelectedFlag(1136, false);
					} else {
						appContext.mainPanel.add(searchPanel, 17);
						appContext.getActionManager().setSelectedFlag(1136, true);
						searchPanel.resetPanel(appContext, searchPanel);

						hidden = false;
					}
				}
				// With the search panel hidden or disabled, marks of type 16 are removed and the
				// panel status reset.
				if (hidden) {
					((MarkManager) activeEditor.getDocument().getHandler(0)).removeMarksOfType(16, false);
					activeEditor.repaint();
					if (searchPanel != null) {
						searchPanel.statusView.setState(0);
					}
				}
			}

			DocumentCluster doc2 = getCurrentEditor().getDocument().getEditor().getCluster();
			appContext.getFileManager().notifyDocument(doc2, null, 3875);
			appContext.mainPanel.fireRibbonEvent(67, 0, null);

			appContext.postStatus(3888, doc2, appContext.getWindowManager().activeFrame);
			if (appContext.getAssistant() != null) {
				appContext.getAssistant().refresh();
			}
			return;
		}
		case 30: {
			restoreFocus();
			OleObjectEditor view = (OleObjectEditor) ((DocumentPane) getCurrentEditor()).getShapeMediator().getView();
			if (!ActionTarget.hasSelectedObjects(activeEditor) && !TableEditUtil.isEditing(activeEditor)
					&& !view.isInkMark()) {
				getCurrentEditor().getCaret().setVisibleFlag(true);
			}
			appContext.mainPanel.fireRibbonEvent(67, 0, null);
			return;
		}
		// Closes the document. On OS 0 a live OLE handle gets status 32 and is released, and every
		// embedded object's handle is set to 0. Toolbars are disabled, running OLE objects
		// stopped, and leaveDocument(false) disposes the views.
		case 31: {
			if (EditorHelper.getSubEditor(appContext) == null) {
				ChartSettingsPanel.close();
			}
			OleObjectEditor ole = (OleObjectEditor) ((DocumentPane) getCurrentEditor()).getShapeMediator().getView();
			if (UIConstants.OS == 0 && ole != null && ole.getOleHandle(false) != 0L) {
				EClient.setStatus(ole.getOleHandle(false), 32);
				ole.releaseOle();
				IShapeMediator mediator = getCurrentEditor().getShapeMediator();
				if (mediator != null) {
					ShapeModel model = mediator.getModel();
					if (model != null) {
						ISolidObject[] objs = model.getAllObjects(true);
						if (objs != null) {
							for (int i = 0; i < objs.length; i++) {
								if (objs[i].getDataByPointer() instanceof EmbeddedObject) {
									((EmbeddedObject) objs[i].getDataByPointer()).setHandle(0L);
								}
							}
						}
					}
				}
			}

			getCurrentEditor().finishComposition();
			getCurrentEditor().hidePopups();
			((DocumentPane) getCurrentEditor()).clearShapeState();
			((DocumentPane) getCurrentEditor()).clearTextState();
			// The sheet view is read before leaveDocument, because disposeViews sets sheetHost to
			// null.
			Container2 sheetView = data != null && sheetHost != null ? sheetHost.getView() : null;
			ToolbarStates.setMainEnabled(appContext, false);
			ToolbarStates.setSideEnabled(appContext, false);
			ToolbarStates.setFormatEnabled(appContext, false);
			ToolbarStates.setInsertEnabled(appContext, false);
			appContext.mainPanel.fireRibbonEvent(67, 1, null);

			stopOleObjects();
			leaveDocument(false);
			if (sheetView != null) {
				sheetView.restore();
			}
			return;
		}
		// Leaves the document but keeps its state; on OS 0 a live OLE handle gets status 32's
		// counterpart, status 39.
		case 32: {
			OleObjectEditor view = (OleObjectEditor) ((DocumentPane) getCurrentEditor()).getShapeMediator().getView();
			if (UIConstants.OS == 0 && view != null && view.getOleHandle(false) != 0L) {
				EClient.setStatus(view.getOleHandle(false), 39);
			}
			leaveDocument(true);
			return;
		}
		case 33: {
			// In window mode -1 only the zoom is published, as status number 294.
			if (appContext.getWindowManager().mode == -1) {
				appContext.getStatus().setNumber(294, EditorHelper.getBorderService().getZoom(activeEditor));
				return;
			}
			boolean highlighting = ((DocumentPane) activeEditor).hasHighlight()
					&& ((DocumentPane) activeEditor).getHighlightKind() > 0;
			boolean chartActive = false;
			ChartEditorHandle chart = ChartUtils.getChartEditor(appContext);
			if (chart != null && chart.isActive() && chart.getEditor() != null) {
				chartActive = true;
				ChartActions.close(appContext);
			}
			// The status is updated only when no highlight is active and no chart editor was just
			// closed.
			if (!highlighting && !chartActive) {
				activeEditor.getUiSync().updateStatus(data != null, activeEditor);
			}
			IShapeMediator mediator = activeEditor.getShapeMediator();
			if (mediator != null && !chartActive) {
				ISolidObject[] selectedObjects = mediator.getSelectedObjects();
				if (selectedObjects != null && selectedObjects.length > 0
						&& selectedObjects[0].getDataByPointer() instanceof ChartObject) {
					ChartControl control = ((ChartObject) selectedObjects[0].getDataByPointer()).getChartEditor();
					if (control != null) {
						ChartActions.clearSelection(control);
						ChartActions.finishEdit(control);
						ChartActions.releaseTools(control);
						appContext.getStatus().clearBits(288, 8);
						appContext.getActionManager().setSelectedFlag(288, false);
						activeEditor.getCurrentSelectionInfo().setSelectedKind(0);
					}
				}
			}
			boolean hintEnabled = appContext.getActionManager().isEnabled3(864);
			int editState = getCurrentEditor().getEditState();
			// The hint shows only with focus state 1, edit state 0, action 864 enabled, the editor
			// able to show it and no pending dialog.
			if (appContext.getFocusState() == 1 && editState == 0 && hintEnabled
					&& getCurrentEditor().canShowHint() && appContext.pendingDialog == null) {
				getCurrentEditor().setHintVisible(true, false);
			}
			appContext.getWindowManager().notifyView(this, 3, activeEditor.getViewMode() == 23);
			// An object of type 15 being edited hides caret and mark. Otherwise menus and tools
			// are adjusted for the selection: nothing selected disables the menu, and an inactive
			// chart hides chart tools and menu.
			if (!highlighting && activeEditor.getPeer() != null && activeEditor.isShowing()) {
				ISolidObject[] selectedObjectsAndComment = activeEditor.getShapeMediator()
						.getSelectedObjectsAndComment(0);
				if (selectedObjectsAndComment != null && selectedObjectsAndComment.length > 0
						&& selectedObjectsAndComment[0].getObjectType() == 15
						&& selectedObjectsAndComment[0].isEditing()) {
					((DocumentPane) activeEditor).setCaretVisible(false);
					((DocumentPane) activeEditor).setMarkShown(false);
				} else {
					if (selectedObjectsAndComment == null) {
						((DocumentPane) activeEditor).setMenuEnabled(false);
					} else if (selectedObjectsAndComment != null && selectedObjectsAndComment.length > 0) {
						if (selectedObjectsAndComment[0].isChartType()
								&& selectedObjectsAndComment[0].getDataByPointer() instanceof ChartObject) {
							if (!((ChartObject) selectedObjectsAndComment[0].getDataByPointer()).getChartView()
									.isActive()) {
								((DocumentPane) activeEditor).hideChartTools();
								((DocumentPane) activeEditor).hideChartMenu();
								((DocumentPane) activeEditor).setMenuEnabled(false);
							} else {
								((DocumentPane) activeEditor).clearTextState();
							}
						} else {
							((DocumentPane) activeEditor).clearTextState();
						}
					}
					((DocumentPane) activeEditor).setToolsEnabled(false);
				}
			}
			appContext.mainPanel.fireRibbonEvent(67, 16396, null);
			return;
		}
		case 34:
			// Non-null data stores an ActionListener; null leaves pick mode on both editors and
			// drops the listener.
			if (data != null) {
				actionListener = (ActionListener) data;
			} else {
				if (mainEditor != null) {
					mainEditor.setPickMode(false);
					mainEditor.repaint();
				}
				if (auxEditor != null) {
					auxEditor.setPickMode(false);
					auxEditor.repaint();
				}
				actionListener = null;
			}
			return;
		case 36:
			setSuppressed(true);
			ToolbarStates.setMainEnabled(appContext, false);
			ToolbarStates.setSideEnabled(appContext, false);
			ToolbarStates.setFormatEnabled(appContext, false);
			ToolbarStates.setInsertEnabled(appContext, false);
			ToolbarStates.setReviewEnabled(appContext, false);
			return;
		case 37:
			setSuppressed(false);
			ToolbarStates.setMainEnabled(appContext, true);
			ToolbarStates.setSideEnabled(appContext, true);
			ToolbarStates.setFormatEnabled(appContext, true);
			ToolbarStates.setInsertEnabled(appContext, true);
			ToolbarStates.setReviewEnabled(appContext, true);
			return;
		case 39:
			// Non-null data sets stateBits bit 2 and null clears it.
			stateBits = data != null ? stateBits | 2 : stateBits & ~2;
			return;
		case 40:
			if (type >> 16 == 37) {
				activeEditor.updateCaretView(false);
			}
			return;
		case 41:
			// Reloads the active editor and, when its shape view is editing through a TextEditor,
			// that inner editor too.
			if (activeEditor != null) {
				activeEditor.reloadContent();
				IShapeMediator mediator = activeEditor.getShapeMediator();
				ShapeView view;
				if (mediator != null && (view = mediator.getView()) != null && view.isEditing()) {
					JComponent editor = view.getEditor();
					if (editor instanceof TextEditor) {
						((TextEditor) editor).reloadContent();
					}
				}
			}
			return;
		case 43: {
			// data must be a Boolean. Outside view mode 23 the sub editor, when present, takes the
			// current view mode and zoom; zoom 0.75 is passed as "75.0".
			appContext.getActionManager().setSelectedFlag(687, (Boolean) data);
			int index = getCurrentEditor().getViewMode();
			if (index == 23) {
				return;
			}

			TextEditor editorPPT = EditorHelper.getSubEditor(appContext);
			if (editorPPT != null) {
				if (index != editorPPT.getViewMode()) {
					editorPPT.getActionHandler().changeViewMode(editorPPT, index);
				}

				float zoom = EditorHelper.getBorderService().getZoom(getCurrentEditor());
				if (zoom != EditorHelper.getBorderService().getZoom(editorPPT)) {
					editorPPT.getActionHandler().setZoom(editorPPT, String.valueOf(zoom * 100.0F), null);
				}
				selectEditor(getCurrentEditor());
			}
			return;
		}
		case 47:
			appContext.getActionManager().setSelectedFlag(687, false);
			return;
		case 49: {
			// data must be a Boolean; it sets revision visibility on both editors.
			boolean sound = (Boolean) data;
			if (auxEditor != null) {
				auxEditor.getActionHandler().setRevisionsVisible(auxEditor, sound);
			}
			mainEditor.getActionHandler().setRevisionsVisible(mainEditor, sound);
			return;
		}
		// The argument is a key code. During ink marking keys 4 and 6 run command 529. While a
		// link insert is pending, keys 66 to 74 keep it and any other key cancels it. While flag
		// 510 is set, only the listed keys keep it.
		case 58: {
			IShapeMediator mediator = getShapeMediator();
			int key = type >> 16;
			ShapeView view;
			if (mediator != null && (view = mediator.getView()) != null) {
				if (view.isInkMark()) {
					switch (key) {
					case 4:
					case 6:
						appContext.getCommands().perform(12, 529, 0, null, 0, 0);
						break;
					default:
						break;
					}
				} else if (view.isNeedInsertLink()) {
					switch (key) {
					case 66:
					case 67:
					case 68:
					case 69:
					case 70:
					case 71:
					case 72:
					case 73:
					case 74:
						break;
					default: {
						view.setNeedInsertLink(false);
						TextEditor subEditor = EditorHelper.getSubEditor(appContext);
						if (subEditor != null) {
							subEditor.setLinkMode(false);
						}
						break;
					}
					}
				}
			}
			if (appContext.getActionManager().isSelected(510)) {
				switch (key) {
				case 18:
				case 19:
				case 128:
				case 191:
				case 510:
				case 520:
				case 521:
				case 522:
					break;
				default:
					appContext.getActionManager().setSelectedFlag(510, false);
					if (activeEditor != null) {
						activeEditor.setLinkMode(false);
					}
					break;
				}
			}
			return;
		}
		case 62: {
			ToolbarStates.setMainEnabled(appContext, false);
			ToolbarStates.setSideEnabled(appContext, false);
			ToolbarStates.setFormatEnabled(appContext, false);
			ITaskPanel propertyPanel = appContext.mainPanel.getTaskPanel(257);
			if (propertyPanel instanceof DocumentTaskPanel) {
				((DocumentTaskPanel) propertyPanel).setActive(false);
			}
			ToolbarStates.setInsertEnabled(appContext, false);
			return;
		}
		case 63:
			((OleObjectEditor) ((DocumentPane) getCurrentEditor()).getShapeMediator().getView()).splitObject();
			return;
		// Requires a cached-image editor from the constructor.
		case 67:
			rebuildEditor();
			return;
		case 68:
			// Only data equal to 67 forwards ribbon event 68.
			if (data != null && ((Integer) data).intValue() == 67) {
				appContext.mainPanel.fireRibbonEvent(67, 68, null);
			}
			return;
		default:
			return;
		}
	}

	/**
	 * Deferred to the event thread, and only for page layout views.
	 */
	private void scheduleLayoutRefresh() {
		if (mainEditor.getEditorUI().getRootView().getPageView() instanceof PageLayoutView) {
			SwingUtilities.invokeLater(new RepaintTask2(this));
		}
	}

	/**
	 * Uses the same encoding as handleEvent: the low 16 bits pick the case and type >> 16 is the
	 * argument. Most cases return an object for the host; some, such as 32, 48, 56 and 58, act and
	 * return null or this.
	 */
	@Override
	public Object queryValue(int type, Object data) {
		switch ((short) type) {
		case 0:
			return getCurrentEditor();
		case 1:
			if (activeEditor.getViewMode() == 25)
				return null;
			return getCustomBar();
		case 2:
			// null data reads the sub editor's input state; otherwise the active editor's input
			// context is returned.
			if (data == null) {
				TextEditor subEditor = EditorHelper.getSubEditor(appContext);
				return InputStateReader.read(subEditor);
			}
			return getActiveEditor().getInputContext();
		case 3: {
			Object chartApp = appContext.getAttribute("subChartEditor");
			if (chartApp != null) {
				return ((AppContext2) chartApp).getChartHandle();
			}
			return null;
		}
		case 4: {
			// Reads a range table whose first entry is the range count: with 2 ranges it checks
			// from state[2] to state[5]. The panel is returned for editor type 1, an image tool,
			// or an image range, and null otherwise.
			long[] state = activeEditor.getSelectionRanges();
			if (activeEditor.getEditorType() == 1
					|| ShapeTools.isImageTool(activeEditor)
					|| ShapeTools.isImageRange(activeEditor.getDocument(), state[2],
							state[2 * (int) state[0] + 1])) {
				return this;
			} else {
				return null;
			}
		}
		case 6: {
			if (!DocumentViewUtils.hasChartPanels()) {
				return null;
			}
			// Returns null when there are no chart panels; otherwise panel state 273 first takes
			// the state of panel 5.
			appContext.mainPanel.setPanelState(273, appContext.mainPanel.getPanelState(5));
			// entries of four: panel id, title, unused slot, class name
			Object[] os = new Object[28];
			os[0] = 64;
			os[1] = "\u56fe\u8868\u6837\u5f0f";
			os[3] = "emo.chart.control.ChartTaskPanel";
			os[4] = 65;
			os[5] = "\u56fe\u8868\u4e09\u7ef4\u89c6\u56fe";
			os[7] = "emo.chart.control.c";
			os[8] = 256;
			os[9] = "\u6837\u5f0f";
			os[11] = "g.a9.j.r";
			os[12] = 272;
			os[13] = "\u4fdd\u62a4\u6587\u6863";
			os[15] = "g.a9.j.a.g";
			os[16] = 4112;
			os[17] = "\u5ba1\u9605";
			os[19] = "g.a9.j.n";
			os[20] = 67;
			os[21] = "\u5c5e\u6027";
			os[23] = "g.o.g.ai";
			os[24] = 273;
			os[25] = "\u4fee\u8ba2\u8bb0\u5f55";
			os[27] = "g.a9.j.w";
			return os;
		}
		case 7: {
			// The review panel's editor answers instead of the active editor while it holds focus.
			TextEditor editor = getActiveEditor();
			ITaskPanel panel = appContext.mainPanel.getTaskPanel(4112);
			if (panel != null && panel instanceof g.a9.j.n) {
				TextEditor reviewEditor = ((g.a9.j.n) panel).getEditor();
				if (reviewEditor != null && reviewEditor.hasFocus()) {
					editor = reviewEditor;
				}
			}
			return ((InputHandler) editor.getInputSupport().getKeyHandler()).getKeyState(type >> 16);
		}
		case 8:
			// Each argument selects a fixed list; 1607 queries native info on OS 0 only and
			// returns its first row.
			if (type >> 16 == 1607) {
				if (UIConstants.OS == 0) {
					String[][] info = (String[][]) EClient.getInfo(1L, 1, null);
					if (info != null) {
						return info[0];
					}
				}
				return null;
			}
			if (type >> 16 == 397) {
				// The zoom list depends on window mode 2 and on view mode 0.
				if (appContext.getWindowManager().mode == 2) {
					return new String[] { "200%", "150%", "100%", "75%", "66%", "50%", "33%", "25%",
							"\u6700\u4f73\u5927\u5c0f" };
				}
				if (activeEditor.getViewMode() == 0) {
					return new String[] { "500%", "300%", "200%", "150%", "100%", "75%", "50%", "25%",
							"\u9875\u9762\u5bbd\u5ea6", "\u6587\u672c\u5bbd\u5ea6", "\u6574\u9875",
							"\u53cc\u9875" };
				}
				return new String[] { "500%", "300%", "200%", "150%", "100%", "75%", "50%", "25%",
						"\u9875\u9762\u5bbd\u5ea6" };
			}
			if (type >> 16 == 907) {
				return new String[] { "300%", "200%", "150%", "100%", "75%", "50%", "25%" };
			}
			if (type >> 16 == 691) {
				return new String[] { "1 \u7ea7", "2 \u7ea7", "3 \u7ea7", "4 \u7ea7", "5 \u7ea7", "6 \u7ea7",
						"7 \u7ea7", "8 \u7ea7", "9 \u7ea7", "\u6b63\u6587\u6587\u672c" };
			}
			if (type >> 16 == 700) {
				return new String[] { "\u663e\u793a\u7ea7\u522b 1", "\u663e\u793a\u7ea7\u522b 2",
						"\u663e\u793a\u7ea7\u522b 3", "\u663e\u793a\u7ea7\u522b 4", "\u663e\u793a\u7ea7\u522b 5",
						"\u663e\u793a\u7ea7\u522b 6", "\u663e\u793a\u7ea7\u522b 7", "\u663e\u793a\u7ea7\u522b 8",
						"\u663e\u793a\u7ea7\u522b 9", "\u663e\u793a\u6240\u6709\u7ea7\u522b" };
			}
			if (type >> 16 == 818) {
				return TypeListProvider.getInstance().getTypeNames();
			}
			if (type >> 16 == 819) {
				return TypeListProvider.getInstance().getSizeNames();
			}
			if (type >> 16 == 597) {
				return new String[] { "\u663e\u793a\u6807\u8bb0\u7684\u6700\u7ec8\u72b6\u6001",
						"\u6700\u7ec8\u72b6\u6001", "\u663e\u793a\u6807\u8bb0\u7684\u539f\u59cb\u72b6\u6001",
						"\u539f\u59cb\u72b6\u6001" };
			}
			if (type >> 16 == 799) {
				return ZoomLists.primaryItems;
			}
			if (type >> 16 == 800) {
				return ZoomLists.secondaryItems;
			}
			return null;
		case 9:
			if (type >> 16 == 818) {
				if (typeModelA == null) {
					typeModelA = new ListTypeModel();
				}
				return typeModelA;
			}
			if (type >> 16 == 819) {
				if (typeModelB == null) {
					typeModelB = new ComboTypeModel();
				}
				return typeModelB;
			}
			return null;
		case 11:
			return documentModel.getEditor().getCellStyles();
		case 12:
			return documentModel.getEditor().getHistory(type >> 16);
		case 15:
			return documentModel.getEditor();
		case 16:
			if (type >> 16 == 46 && getCurrentEditor().getViewMode() == 23) {
				return this;
			}
			return null;
		case 17:
			return this;
		case 18:
			return getShapeMediator();
		case 20:
			// Every argument yields null.
			switch (type >> 16) {
			case 465:
				return null;
			default:
				return null;
			}
		case 22:
			return isSplitEnabled() ? data : null;
		case 32: {
			TextEditor editor = getActiveEditor();
			// An ArrayList inserts shape objects; any other data must be an Object[] with a Point
			// at index 1 and a String at index 2, inserted there with the argument as the last
			// parameter.
			if (data instanceof ArrayList) {
				ArrayList list = (ArrayList) data;
				((ShapeEditor) editor.getShapeMediator()).insertObjects(editor, list);
			} else {
				Object[] os = (Object[]) data;
				Point point = (Point) os[1];
				editor.insertTextAt(point.x, point.y, (String) os[2], type >> 16);
			}
			return null;
		}
		case 37:
			switch (type >> 16) {
			// Argument 23 is true only in window mode 0, and 28 only while the active editor is in
			// view mode 0.
			case 23:
				if (appContext.getWindowManager().mode == 0) {
					return true;
				}
				return false;
			case 28:
				if (activeEditor != null && activeEditor.getViewMode() == 0) {
					return true;
				}
				return false;
			default:
				return null;
			}
		case 46:
			return getActiveEditor().getDocument();
		case 47: {
			DocumentModel doc = getActiveEditor().getDocument();
			return EditorHelper.getController().getDocumentInfo(doc);
		}
		case 48: {
			IShapeMediator mediator = getShapeMediator();
			if (mediator == null) {
				return null;
			}
			mediator.insertPicture((String) data);
			return this;
		}
		case 55:
			DocumentViewUtils.clearState();
			appContext.getPainterTool().setActive(false, getActiveEditor());
			return null;
		case 56: {
			TextEditor textField = getActiveEditor();
			((TextEditorListener) textField.getActionHandler()).applyValues(textField, (String[]) data);
			return this;
		}
		case 58: {
			// While a chart control is active the sub editor's caret is used instead of the active
			// editor's.
			ChartControl control = ChartActions.getActiveControl(appContext);
			TextEditor editor;
			if (control != null && control.isActive()) {
				editor = EditorHelper.getSubEditor(appContext);
			} else {
				editor = activeEditor;
			}
			// null data restores and reactivates: nothing is restored while the normalized saved
			// start is 0, and pendingRestore puts the caret at 0 once instead of the range. Other
			// data closes the chart app and comment dialogs, saves the selection, deactivates, and
			// reactivates the editors only with focus state 1.
			if (data == null) {
				if (PositionUtil.normalize(savedPos) != 0L) {
					if (pendingRestore) {
						editor.getCaret().setPosition(0L);
						pendingRestore = false;
					} else {
						long[] range = { savedPos, savedPos2 };
						editor.getCaret().setRange(range);
						if (control != null && control.isActive()) {
							((DocumentPane) activeEditor).setCaretVisible(true);
						}
					}
				}
				activateDocument();
			} else {
				Object chartApp = appContext.getAttribute("subChartEditor");
				if (chartApp != null) {
					((AppContext2) chartApp).close();
				}
				if (CommentManager.dialog != null) {
					EDialog.closeDialogs(true);
				}
				savedPos = editor.getSelectionStart();
				savedPos2 = editor.getSelectionEnd();
				deactivate();
				if (appContext.getFocusState() == 1) {
					setEditorActive(true);
				} else {
					setEditorActive(false);
				}
			}
			return null;
		}
		case 59:
			return appContext.getPainterTool();
		case 60: {
			// data that is a TextEditor is used; otherwise the current editor. Only DocumentPane
			// editors respond, with -1 here and -2 in case 61.
			TextEditor subEditor = data != null && data instanceof TextEditor ? (TextEditor) data
					: getCurrentEditor();

			if (subEditor != null && subEditor instanceof DocumentPane) {
				return ((DocumentPane) subEditor).toggleLiteInfo(-1, null);
			}
			return null;
		}
		case 61: {
			TextEditor datEd = data != null && data instanceof TextEditor ? (TextEditor) data
					: getCurrentEditor();
			if (datEd != null && datEd instanceof DocumentPane) {
				((DocumentPane) datEd).toggleLiteInfo(-2, null);
			}
			return null;
		}
		default:
			return null;
		}
	}

	/**
	 * Hook for subclasses; the default hands the action to the editor's UI sync.
	 */
	protected void dispatchAction(int type, Object data, TextEditor editor) {

		editor.getUiSync().perform(type, data, editor);

	}

	/**
	 * Shows the caret unless the main editor is in object mode or hidden.
	 */
	@Override
	public void activate() {

		if (mainEditor != null) {
			mainEditor.finishComposition();
			mainEditor.requestFocus();
			if (!ActionTarget.isObjectMode(mainEditor) && !ActionTarget.isHidden(mainEditor)) {
				mainEditor.getCaret().setVisibleFlag(true);
			}
		}
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public boolean isSuppressed() {
		return suppressed;
	}

	public boolean isInputFlag() {
		return inputFlag;
	}

	/**
	 * False for a single view; in a split, true when both editors have the same editor type.
	 */
	public boolean isSameLayout() {
		if (isSingleView()) {
			return false;
		}

		if (auxEditor.getEditorType() == mainEditor.getEditorType()) {
			return true;
		}
		return false;
	}

	public boolean isStarted() {
		return started;
	}

	public void setSideFlag(boolean flag) {
		sideFlag = flag;
		appContext.getActionManager().setSelectedFlag(82, flag);
	}

	public boolean isSideFlag() {
		return sideFlag;
	}

	@Override
	public void setFlagAt(boolean flag) {
		flagAt = flag;
		appContext.getActionManager().setSelectedFlag(402, flag);
	}

	@Override
	public boolean isFlagAt() {
		return flagAt;
	}

	public boolean hasActionListener() {
		if (actionListener != null) {
			return true;
		}
		return false;
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	public int getStateBits() {
		return stateBits;
	}

	/**
	 * A negative s is used as a mask to clear bits and a positive s is ORed in: ~2 (that is -3)
	 * clears bit 2, and 4 sets bit 4.
	 */
	public void setStateBits(int s) {
		stateBits = s < 0 ? stateBits & s : stateBits | s;
	}

	/**
	 * Returns true in every case; the ruler code uses it to pick UPPER_LEFT_CORNER.
	 */
	public static boolean alwaysTrue() {
		return 0 == 0;
	}

	public static void updateCaret(TextEditor lastEd, long pos) {
		updateCaretWith(lastEd, pos, false);
	}

	/**
	 * In a split view this moves the other pane's caret to pos. Without force it moves only when
	 * that caret sits in a text box or comment with no object at its position there. Single views
	 * and editors without a parent view are ignored.
	 */
	public static void updateCaretWith(TextEditor lastEd, long pos, boolean force) {

		DocumentHandle pm = EditorHelper.getParentDocView(lastEd);
		if (pm == null) {
			return;
		}
		if (pm.isSingleView()) {
			return;
		}
		TextEditor corrEd = pm.getMainEditor();
		if (pm.getMainEditor().equals(lastEd)) {
			corrEd = pm.getAuxEditor();
		}
		if (corrEd != null) {
			long from = corrEd.getCaret().getDot();
			if (force) {
				corrEd.getCaret().setPosition(pos);
			} else if (EditorHelper.isInTextBox(from)) {
				if (BorderUtil.getObjectAt(corrEd.getDocument(), from) == null) {
					corrEd.getCaret().setPosition(pos);
				}
			} else if (ActionTarget.isInComment(corrEd, from)
					&& BorderUtil.getObjectAt(corrEd.getDocument(), from) == null) {
				corrEd.getCaret().setPosition(pos);
			}

		}
	}

	@Override
	public int getViewType() {
		return 1;
	}

	/**
	 * A listener equal to one already registered is not added again.
	 */
	public void addViewListener(ViewListener listener) {
		EventListener[] listeners = getViewListenerList().getListeners(ViewListener.class);
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i].equals(listener)) {
				return;
			}
		}
		getViewListenerList().add(ViewListener.class, listener);
	}

	public void removeViewListener(ViewListener listener) {
		getViewListenerList().remove(ViewListener.class, listener);
	}

	public ViewListener[] getViewListeners() {
		return getViewListenerList().getListeners(ViewListener.class);
	}

	/**
	 * Walks the class/listener pairs from the end, so listeners added last are called first.
	 */
	public void fireViewEvent(int type) {
		Object[] listeners = getViewListenerList().getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ViewListener.class) {
				((ViewListener) listeners[i + 1]).onEvent(type);
			}
		}
	}

	public EventListenerList getViewListenerList() {
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		return listenerList;
	}

	@Override
	public boolean isSingleView() {
		return super.isSingleView();
	}

	/** The body of the document as the panel shows it: its current editor. */
	@Override
	public DocumentBody getDocumentBody() {
		return getCurrentEditor();
	}

	/** The body in the main pane, the only one while the view is not split. */
	@Override
	public DocumentBody getPrimaryBody() {
		return mainEditor;
	}

	/** The body in the second pane of a split view; null while the view is not split. */
	@Override
	public DocumentBody getSecondaryBody() {
		return auxEditor;
	}

	/** The panel shows a text document (app type 1). */
	@Override
	public int getAppType() {
		return 1;
	}

	/** Whether disposeViews has let go of the document. */
	@Override
	public boolean isDisposed() {
		return documentModel == null;
	}

	public boolean isPrimaryOption() {
		return primaryOption;
	}

	public void setPrimaryOption(boolean primaryOption) {
		this.primaryOption = primaryOption;
	}

	public boolean isSecondaryOption() {
		return secondaryOption;
	}

	public void setSecondaryOption(boolean secondaryOption) {
		this.secondaryOption = secondaryOption;
	}

	public String getTagText() {
		return tagText;
	}

	public void setTagText(String tagText) {
		this.tagText = tagText;
	}

	public void setBarExpanded(boolean expanded) {
		if (customBar != null) {
			customBar.getBar().setExpanded(expanded);
		}
	}

	@Override
	public void revalidate() {
		super.revalidate();
	}

	@Override
	public void repaint() {
		super.repaint();
	}

	public int getViewOffsetY() {
		return viewOffsetY;
	}

	public void setViewOffsetY(int viewOffsetY) {
		this.viewOffsetY = viewOffsetY;
	}

	public int getViewOffsetX() {
		return viewOffsetX;
	}

	public void setViewOffsetX(int viewOffsetX) {
		this.viewOffsetX = viewOffsetX;
	}

	public boolean isPendingRestore() {
		return pendingRestore;
	}

	public void setPendingRestore(boolean pendingRestore) {
		this.pendingRestore = pendingRestore;
	}

	/**
	 * Sends operation 3 to every OLE object that is still running among all objects of the current
	 * editor's shape model.
	 */
	private void stopOleObjects() {
		IShapeMediator mediator = getCurrentEditor().getShapeMediator();
		if (mediator != null) {
			ShapeModel model = mediator.getModel();
			if (model != null) {
				ISolidObject[] allObjects = model.getAllObjects(true);
				if (allObjects != null) {
					for (int i = 0; i < allObjects.length; i++) {
						if (allObjects[i].getDataByPointer() instanceof OleObject) {
							OleObject ole = (OleObject) allObjects[i].getDataByPointer();
							if (ole.isOleRunning()) {
								ole.opOleObject(3);
							}
						}
					}
					return;
				}
			}
		}
	}

	public SearchPanel getSearchPanel() {
		return searchPanel;
	}

	public void setSearchPanel(SearchPanel searchPanel) {
		this.searchPanel = searchPanel;
	}
}
