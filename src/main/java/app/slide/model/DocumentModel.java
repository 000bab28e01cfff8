/*
 * Model behind a slide presentation. It keeps the page size, zoom values and index arrays over the
 * slide, layout and master records held in a DoorData store, and answers many view, print and text
 * hooks by passing each one to static helpers. Per-object settings live in the inherited short[]
 * attributes and are read and written through DoorsUtil by numeric key, with a fixed fallback when
 * a key is invalid. A store is bound by the constructor, attachDocument, loadTemplates,
 * setDocument, adjustAfterOpen or blend. After that, initialize, loadTemplates or rebuildLayout
 * fill objectIds (section 101), colKeys (section 106) and itemOrder (section 104), which later
 * lookups, refreshes and saves read.
 */
package app.slide.model;

import game.commonkit.DlgUtility;
import emo.commonkit.image.CachedImage;
import emo.doors.Disposable;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.doors.WorkbookDocument;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.display.util.ItemLocator;
import app.attrs.RowSpanElement;
import app.doc.style.WpBorderStyle;
import doc.paragraph.Paragraph;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.format2.ItemList;
import app.hyperlink.dialog.BorderState;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import app.layout5.PageAdapter;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.FontResolver;
import app.slide.edit.ObjectCache;
import app.sheet.edit5.PlaceholderRenderer;
import app.slide.edit.TextPanelHelper;
import app.doc.menu.DocumentCommands;
import app.slide.layout.ChartSelector;
import app.slide.layout.GridKey;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.imagecache.SlideMode;
import app.imagecache.SlideUtils;
import app.print.sheet2.PrintPreview2;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideView2;
import app.slide.view.ThumbnailPageView;
import app.grid.header.SlideScrollPane;
import app.layout4.JalsaLioLayout2;
import app.doc.layout.DocumentHelper2;
import app.list.format.ListNumbering;
import app.style2.ObjectNode;
import app.style2.WpDocument;
import app.ui.selection.Selectable;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.view.layout.event.SlideEvent;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import app.doc.model.ViewFilter;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import javax.swing.event.EventListenerList;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import app.dalsavia.AppState;
import app.slide.layout.ShapeCollection;
import app.style2.CellLookup;
import doc.api.DocumentView;
import app.editor.input.TextContent;
import app.assistant.ItemAssistant;
import app.slide.edit.LayerStack;
import app.attrs.StyleUtil;
import emo.interfaces.graphics.SolidContentInterface;

/**
 * Final class; it serves as ShapeModel, saver, disposable, sheet context and selectable at once,
 * so callers reach the same state through any of these interfaces.
 */
public final class DocumentModel extends DoorObject implements ShapeModel, JustSaver, Disposable, SheetContext, Selectable {

	/**
	 * Page size in store units. The default 960000 by 540000 is a 16:9 ratio. The store-taking
	 * constructor replaces both values in show mode.
	 */
	protected int pageWidth = 960000, pageHeight = 540000;
	
	private int editDepth = 0;
	private float zoomScale = 1.0f;
	/**
	 * Zoom limits. In the shown code only the constructor touches these, setting fitMargin to 0 in
	 * show mode.
	 */
	private float minZoomRatio = 1f / 3;
	private float fitMargin = 1f / 6;
	private float lineScale = 1.0f;
    private boolean dirtyFlag = false;
	private int orderValue = 1;
	private int depthLevel = 0;
	private int firstVisibleIndex;
	private int refreshInterval, levelCount, flushCounter, gridStep, groupCount, counter;
	private boolean autoRefresh, readOnlyFlag, autoFit = true;
	
	/**
	 * capacity also serves as a store section number: rebuildLayout scans section 200 for
	 * RowSpanElement entries. activeIndex starts at -1 until initNewDocument, attachDocument or
	 * initialize sets it to 0.
	 */
	private int capacity = 200, itemCounter = 0, nextId = 0, editVersion = 0, activeIndex = -1, activeIndex2 = 0;
	/**
	 * objectIds holds the layout slots of section 101. itemOrder holds the slide order, rebuilt as
	 * the identity 0..n-1 in several places and handed out as is by getZOrder.
	 */
	private int[] objectIds, itemOrder;

	// set event listener
	protected transient EventListenerList listeners;
		
	protected transient Dimension size = new Dimension();
	
	private transient DoorData document;

	private transient EditMediator editor;
	private transient TextDocument documentState;
	private transient boolean dirty2;

	private transient SlideEditorPanel context;

	private transient AlignParams helperModel;
	private transient PageTemplate headerItem;
	private transient ChartSelector footerItem;
	private transient int currentPageIndex = -1;
	
	private transient PlaceholderRenderer bounds;
	protected transient ObjectCache cache;
	private transient int pageNo;

	/**
	 * Mode constants are static but not final, and mode starts at MODE_NONE. attachDocument runs
	 * its border and list refresh only while mode is still MODE_NONE.
	 */
	private static transient int MODE_NONE = 0, MODE_DRAW = 1, MODE_ACTIVE = 2, MODE_CLOSED = 3;
	private transient int mode = MODE_NONE;
	private static transient boolean sharedFlag = false;

	private transient boolean initialized, dirty;
	private transient CachedImage imageCache;
	private transient int[] boundIds;
	private transient Dimension minSize;
	private transient Dimension maxSize;
	private transient FontResolver documentView;

	private transient ItemList dataModel;
	
	private transient SlideMode firstBound, lastBound;
	
	private transient Paragraph fontCache, colorCache;
	private transient long lastSaveTime;
	private transient ArrayList changeList;
	
    private transient boolean isInitialized = true;
	private transient long idleLimit = 22;
	private transient boolean hasChanges;
	private transient PageAdapter hitTester;

	private transient PrintSettings printInfo;

	private transient int layerIndex;
	
	protected transient boolean isReady;
	private transient java.util.HashMap cacheMap;
	
	private transient int[] colKeys;
	private transient int nextIndex = 0, activeSubIndex = 0;
	private transient int[] groupIds;
	private transient int[] colRefs;
	private transient float scaleX = 1, scaleY = 1;
	private transient boolean locked;
	private transient boolean initialized2;
	private transient boolean preserveState;
	private transient int[] displaySubIds;
	private transient int[] selectionIds;
	private transient int lastHitIndex;
	private transient int focusIndex = -1;
	private transient boolean changed, hidden, grouped;
	private transient int dragStartX, dragStartY;
	private transient String fontName;
	private transient int fontStyle, fontSize, alpha;
	private transient double rotation, skew;
	private transient Paint background;
	private transient int defaultIndex = -1;
	private transient Hashtable cache2;
	
	private transient int shortEdge = 540000, longEdge = 720000;
	private transient HashMap nameMap;
	/**
	 * Maps a layout position or group id to its new id after rebuildLayout moves records. It is
	 * filled by putIndexMapping, read by mapIndex and hasIndexMapping, and dropped by
	 * clearIndexMap.
	 */
	private transient Hashtable indexMap;

	@Override
    public void setPageIndex(int index) {
        // The event is built and given the current selection before the active index changes, so
        // listeners receive the selection as it was before the switch.
        SlideEvent event = new SlideEvent(this, 105);
        event.setIndexes(getSelectedIndexes());
        setActiveIndex(index);
        setActionSink(event);
	}

	@Override
	public Rectangle getContainerBounds(Container container) {
		// Only a SlideScrollPane yields bounds, its visible rectangle. Every other container gets
		// null, so callers must handle a missing rectangle.
		if (container instanceof SlideScrollPane) {
			return ((SlideScrollPane) container).getVisibleRect();
		}
		return null;
	}

	@Override
	public void repaintView() {
		// Consumes views queued in SlideUtils.viewA and viewB. Each is set to null after use, so a
		// second call does nothing until a view is queued again. For viewA, a pageIndex of -1 asks
		// for a plain repaint; any other value selects that page. If the model's active index then
		// differs from it, the active page is selected again.
		if(SlideUtils.viewA != null){
			if(ShapeUtil.pageIndex == -1){
				SlideUtils.viewA.repaint();
			}else{
				SlideUtils.viewA.selectIndex(ShapeUtil.pageIndex);
				if(SlideUtils.viewA.getModel().getActiveIndex() != ShapeUtil.pageIndex)
					SlideUtils.viewA.selectIndex(SlideUtils.viewA.getModel().getActiveIndex());
			}
			// pageIndex is reset to 0, not -1, so the next queued viewA takes the select path
			// unless pageIndex is set to -1 again.
			ShapeUtil.pageIndex = 0;
			SlideUtils.viewA = null;
		}		
		if(SlideUtils.viewB != null){
			SlideUtils.viewB.repaint();
			SlideUtils.viewB = null;
		}
	}

	@Override
	public void setObjectsList(DrawObject drawObject, Vector vector) {
		// The draw object is cast to SheetModel, so any other DrawObject type fails with a
		// ClassCastException before the mediator is reached.
		getMediator().unlinkObjects((SheetModel)drawObject, vector);
	}

	@Override
	public boolean isPrinting() {
		// The printing state comes from the mediator's changed flag; this model keeps no printing
		// field of its own.
		return getMediator().isChanged();
	}

	@Override
	public boolean isFrozen() {
		// Reads from the editor panel in context, so it throws NullPointerException until a panel
		// has been set.
		return context.isEditorPaneCreated();
	}

	@Override
	public void refreshView() {
	}

	@Override
	public void setStatusResult(String text, AppContext2 appContext) {
		DocumentCommands.openLinkedFile(text, appContext);
	}

	@Override
	public boolean isDirty() {
		// Dirty state comes from the panel's edit-in-progress flag, not from the dirty fields of
		// this class.
		return context.isEditInProgress();
	}
	
	@Override
	public void drawTextBlock(Graphics2D graphics, ISolidObject solidObject, String[] texts,
			double dx, double dy, Point2D point) {
		// Both text drawing hooks hand their arguments unchanged to the SlideView2 static
		// painters; the model holds no painting state.
		SlideView2.paintShape(graphics, solidObject, texts, dx, dy, point);
	}

	@Override
	public void drawTextLine(Graphics2D graphics, ISolidObject solidObject, String[] texts,
            double dx, double dy, Point2D point, int option, boolean flag) {
        SlideView2.paintShapeImpl(graphics, solidObject, texts, dx, dy, point, option, flag);
    }

	@Override
    public void swapSystemHandles(Document2 doc, CallbackHandler handler, CallbackHandler otherHandler) {
		// The three print hooks pass straight to PrintPreview2. checkPrintSettings returns its
		// result unchanged.
		PrintPreview2.open(doc, handler, otherHandler);
    }

	@Override
    public void addDocRef(TextEditor editorRef) {
		PrintPreview2.updateView(editorRef);
	}

	@Override
    public boolean checkPrintSettings(Document2 doc, CallbackHandler handler, PrintSettings settings) {
		return PrintPreview2.prepareDocument(doc, handler, settings);
	}

	@Override
    public TextRun[] getViewSegments(TextDocument doc, long position, TextRun[] runs, ViewFilter filter) {
    	// The filter is cast to ObjectNode, so only that filter type is accepted here.
    	return AttrApplier.prepareRecords(doc, position, runs, (ObjectNode)filter);
	}

	@Override
    public void replaceViewEntry(TextDocument fromDoc, TextDocument toDoc) {
    	AttrApplier.copyRange(fromDoc, toDoc);
	}

	@Override
    public void removeViewEntry(TextDocument doc, long position) {
    	AttrApplier.cancelInsert(doc, position);
	}

	@Override
    public void attachShapeView(ISolidObject solidObject, ShapeView shapeView, boolean flag) {
		AttrApplier.applyShapeTextAttr(solidObject, shapeView, flag);
	}

	@Override
    public void addViewEntry(TextDocument doc, long position) {
    	// The view-entry hooks on a TextDocument and position all pass to AttrApplier: add inserts
    	// a slide, remove cancels an insert, and replace copies a range between the two documents.
    	AttrApplier.insertSlideAt(doc, position);
	}

	@Override
    public void removeDocRef(TextEditor editorRef) {
    	TextPanelHelper.refreshTextPanel(editorRef);
    }

	@Override
    public void addObjectAt(Document2 doc, int type, long start, long end, ISolidObject solidObject) {
		TextPanelHelper.applyRangeChange(doc, type, start, end, solidObject);
	}

	@Override
	public void setViewSource(BorderState borderState, AppContext2 appContext) {
		SlideUtils.applyBorder(borderState, appContext);
	}

	@Override
	public int getObjectIndex(DrawObject drawObject) {
		// The DrawObject is cast to SheetModel before its index is looked up, so the object must
		// be a slide-sheet model.
		return indexOfShape((SheetModel) drawObject);
	}


	/**
	 * 构造函数
	 */
	public DocumentModel() {
		super();
	}

	/**
	 * Registers itself in the store at section 100, slot 0, so store lookups of that slot find
	 * this model. rebuildLayout reads the chart selector from slot 1 of the same section.
	 */
	public DocumentModel(DoorData data) {
		super();
		document = data;
		document.putObject(100, 0, this);
		
		if (document.getData().getApp().isShowMode()) {
			fitMargin = 0;
			lineScale = 1;
			Dimension size = ItemLocator.getDefaultDimension();
			// In show mode the size comes from ItemLocator's default dimension, multiplied by 1000
			// and divided by DlgUtility.POINT_TO_PIXEL, with the fraction dropped by the int cast.
			// fitMargin is set to 0.
			pageWidth = (int)(size.getWidth() * 1000 / DlgUtility.POINT_TO_PIXEL);
			pageHeight = (int)(size.getHeight() * 1000 / DlgUtility.POINT_TO_PIXEL);
		}
	}
	
	/**
	 * 初始化一个新的文档
	 */
	public void initNewDocument() {
		// Builds a one-slide presentation from scratch. It sets the refresh flags and interval,
		// creates the document state, then a grid key with slide 0 and a default layout linked to
		// each other. It applies layout kind 16 in show mode and 101 otherwise, and makes slide 0
		// active.
		dirty = true;
		autoRefresh = true;
		readOnlyFlag = true;
		initialized2 = true;
		refreshInterval = 33;
		gridStep = 100;

		// create document state
		documentState = new WpDocument(document, 8);
		
		GridKey keyGroup = new GridKey();
		addGroup(keyGroup);
		// default gridgroup		
		
		keyGroup.setEnabled(true);
		// The key is enabled first and then cleared, so it holds no stale entries when the layout
		// is attached to it.
		keyGroup.clear();
		PresentationSlide slide = new PresentationSlide();
		insertItem(0, slide);

		// default layout
		SlideLayout layout = new SlideLayout(keyGroup);
		addShape(layout);
		
		// The layout and the key are linked in both directions; lookups from either side rely on
		// the other half being set.
		layout.attachKey(keyGroup);
		keyGroup.attachLayout(layout);
		
		slide.setLayoutModel(layout);
		if (document.getData().getApp().isShowMode()) {
			slide.applyLayoutTo(0, 16, true);
		} else {
			slide.applyLayoutTo(0, 101, true);
		}
		getCellRow(keyGroup.getId());
		SlideUtils.bindGridKey(this, keyGroup);

		activeIndex = 0;
		setActiveIndex(0);

		// A save runs only when the store already counts more than one slide. saveMode 2 makes
		// justSave also write layout slot 0 and every slide.
		if (SlideUtils.countSlides(document) > 1) {
			justSave(document.getData().getBinder(), document, 100, 0, false, 2);
		}
	}

	/**
	 * 重新初始化当前文档
	 */
	@Override
    public void attachDocument(DoorData document) {
		// Rebinds this model to a store, for example after loading. It resets the index map and
		// takes the slide count from flag 104. An existing itemOrder is kept; only a null one is
		// rebuilt as 0..n-1.
		initialized = true;
		this.document = document;
		clearIndexMap();
		int n = this.document.getFlags(104);
		itemCounter = n; 
		if (itemOrder == null) {
			itemOrder = new int[n];
			for (int i = 0; i < n; i++)
				itemOrder[i] = i;
		}

		// A non-positive interval falls back to 33, the same value initNewDocument sets.
		if (refreshInterval <= 0) {
			refreshInterval = 33;
		}

		if (documentState == null) {
			documentState = new WpDocument(this.document, 8);
		}

		// The document state gets the panel's controller as its source only when it has none and a
		// panel is present.
		if (documentState.getSource() == null && context != null) {
			documentState.setSource(context.getController());
		}
		
		headerItem = getActiveObject();
		if (headerItem != null) {
			headerItem.applyContext(this);
		}
		
		footerItem = getCurrentObject();
		if (footerItem != null) {
			footerItem.attach(this);
		}
		
		List list = null;
        int count = getSlideCount();
		PresentationSlide slide;
		// Null slides are gathered first and removed after the loop, so the indexes i used for
		// getLayerAt stay valid while attaching. In draw mode the first slide with showGuides
		// false truncates the order. At i = 3, itemOrder becomes {0,1,2}, itemCounter becomes 3,
		// and later slides are not attached.
		for (int i = 0; i < count; i++) {
			slide = getSlideAt(i);
			if (slide == null) {
				if (list == null) {
					list = new LinkedList();
				}
				list.add(i);
			} else {
				if(isModeDraw() && !slide.showGuides){
					itemOrder = new int[i];
					for (int j = 0; j < i; j++) {
						itemOrder[j] = j;
					}
					itemCounter = i;
					break;
				}
				slide.setPosition(getLayerAt(i));
				slide.attachModel(this);
			}
		}
		
		if (list != null && list.size() > 0) {
			int size = list.size();
			int[] ints = new int[size];
			// The boxed Integer list is unboxed into an int[] because removeItems takes an array
			// of slide indexes.
			for (int i = 0; i < size; i++) {
				ints[i] = (int) list.get(i);
			}
			removeItems(ints);
		} 
		
        activeIndex = 0;
		// Only in MODE_NONE: a locked document state gets list format 0 with border updating on.
		// Then, if navigation entry 11's page document is locked with border state 2, each slide's
		// row span style group is refreshed against it.
		if (mode == MODE_NONE) {
            if (DocumentHelper2.isLocked(documentState)) {
                WpBorderStyle.setBorderUpdating(true);
                ListNumbering.applyFormat(documentState, 0);
			}
            TextDocument pageDoc = EditorHelper.getNavigationService()
                    .getEntry(documentState.getDocumentRef(), 11).getDocument();
            int cnt = getSlideCount();
            if(DocumentHelper2.isLocked(pageDoc) && WpBorderStyle.getBorderState(pageDoc, false) == 2){
				for (int i = 0; i < cnt; i++) {
					slide = getSlideAt(i);
					RowSpanElement span = slide.getRowSpan();
					WpBorderStyle.setBorderUpdating(true);
					ListNumbering.refreshStyleGroup(span, pageDoc);
                }
            }

		}
		
		// JalsaLio is updated from a copy of the document data, not the live instance.
		JalsaLioLayout2.updateAllJalsaLioCans(document.copy(), getMediator());
	}
	
	/**
     * 重新装载文档中的对象
     */
    public void reloadObjects(Object arg) {
        // Picks up slides added to the store since the last load. index0 is the known count and n
        // the store's count flag 104. With nothing new, it clears layerIndex, detaches from an
        // open panel with event 206 and returns. Otherwise it rebuilds itemOrder, refreshes state
        // and collects unchanged slides into an array of n - index0 entries for the event.
        int index0 = getSlideCount();
        int n = document.getFlags(104);

        if (!AppContext2.trackingEnabled) {
            TextEditor editor = getSystemHandle().getEditorView();
            ThumbnailPageView v = (ThumbnailPageView) editor.getDocumentView().getLayoutView().getContentView();
            // Borders show only when editDepth and orderValue are both 0 and the editor has a
            // parent. orderValue starts at 1, so by default they are hidden.
            boolean display = (editDepth == 0 && orderValue == 0) ? editor.getParent() != null : false;
            v.setShowBorders(display);
        }

        // Whether the panel is open is read once. It decides both the event code (206 open, 103
        // closed) and which selection refresh runs at the end.
        boolean flag = context.panelOpen;

        if (index0 >= n) {
            layerIndex = -1;
            if (flag) {
                context.panelOwner.detachOwner(this);
                context.resetSlideIndex();
                setActionSink(new SlideEvent(this, 206));
            }
            return;
        }

        if (itemOrder == null || itemOrder.length != n)
            itemOrder = new int[n];
        for (int i = 0; i < n; i++)
            itemOrder[i] = i;

        refreshState();
        DrawObject[] objects = new DrawObject[n - index0];
        PresentationSlide slide;
        int k = 0;
        for (int i = 0; i < n; i++) {
            slide = getSlideAt(i);
            if (!slide.contentChanged) {
				// An unchanged slide with showGuides false aborts the reload. layerIndex is reset,
				// an open panel is detached, and the method returns with no event and itemCounter
				// unchanged.
				if(!slide.showGuides){
	                layerIndex = -1;
	                if (flag) {
	                    context.panelOwner.detachOwner(this);
	                    context.resetSlideIndex();
	                }
					return;
				}
                slide.setPosition(getLayerAt(i));
                slide.attachModel(this);
				// Example: with index0 = 5 and n = 7 the array holds 2 slots. The first two
				// unchanged slides fill it, and a third unchanged slide ends the loop.
				if (k < objects.length)
					objects[k++] = slide;
				else
					break;
			}
        }

        // itemCounter moves to the store count only after the loop finishes, so the early returns
        // above leave the old count.
        itemCounter = n;
        layerIndex = -1;
        SlideEvent event = null;
        if (flag) {
            context.panelOwner.detachOwner(this);
            context.resetSlideIndex();
            event = new SlideEvent(this, 206);
        } else {
            event = new SlideEvent(this, 103);
        }
        event.setObjects(objects);
        setActionSink(event);
        
        if (flag) {
			SlideUtils.refreshSelection(this);
        } else {
    		SlideUtils.refreshSelectionFor(getSystemHandle());
        }
    }
	
	/** 装载样式中的内容 */
	public void loadTemplates(DoorData data) {
		// Binds a store and loads layouts (section 101) and templates (section 106). Each one is
		// attached to this model, positioned, has its id set, and has every child marked as a
		// template object. Their ids are collected into fresh arrays that replace objectIds and
		// colKeys, which are left null when a section yields none. refreshState runs last, after
		// the arrays and counters are set.
		document = data;
		if (documentState == null) {
			documentState = new WpDocument(document, 8);
		}

		int count = document.getFlags(101);
		int templateCount = document.getFlags(106);
		SlideLayout layout;
		int[] layouts = null;
		int[] groups = null;
		// 加载布局
		for (int i = 0; i < count; i++) {
			layout = (SlideLayout) document.getValue(101, i);
            if (layout != null) {
                layout.attachTo(this);

                layout.setPosition(i);
                layout.setLayoutId(true);

                layout.setInitialized(false);

                // 设置模板标记
                ISolidObject[] os = layout.getChildren();
                if (os != null) {
                    for (ISolidObject solid : os)
                        solid.setTemplateObj(true);
                }

                // The layouts array starts as null, so the first append creates it.
                layouts = ArrayUtils2.append(layouts, layout.getId());
            }
        }

		// 加载模板
		for (int i = 0; i < templateCount; i++) {
			layout = (SlideLayout) document.getValue(106, i);
			// Templates without a grid key are skipped entirely and do not enter colKeys.
			if (layout == null || layout.getGridKey() == null)
				continue;
			layout.attachTo(this);
			layout.setPosition(i);

			layout.setLayoutId(true);

            // For grid-linked templates the key and the layout are pointed at each other again,
            // restoring the two-way link after loading.
            if (layout.isGridLinked()) {
                GridKey key = layout.getGridKey();
                key.attachLayout(layout);
                layout.setGridKey(key);
            }

            // 设置模板标记
            ISolidObject[] os = layout.getChildren();
            if (os != null) {
                for (ISolidObject solid : os)
                    solid.setTemplateObj(true);
            }

			groups = ArrayUtils2.append(groups, layout.getId());
		}
		objectIds = layouts;
		colKeys = groups;
		nextId = document.getFlags(101);
		nextIndex = document.getFlags(106);

		refreshState();
	}
	
	
	
	
    /**
     * Synchronized refresh step that chooses between a full rebuildLayout and a plain refresh. A
     * rebuild runs only when the transient locked field is false and the store has no content
     * picture; it then sets initialized2 so later calls refresh instead. The preserveState copy
     * and checkAttributes run only while the workbook's repaintNeeded is false. The flag is set to
     * true at the end, so those two steps are skipped on later calls until the flag is cleared
     * elsewhere.
     */
    public synchronized void refreshState() {

		initialized2 = ShapeUtil.hasContentPicture(this);
        WorkbookDocument doc = ((WorkbookDocument) getRefSet().getData());
        if (!doc.repaintNeeded) {
            preserveState = initialized2;
        }
        if (!locked && !initialized2) {
            rebuildLayout();
            initialized2 = true;
		}
		else {
			refresh();
		}
        if (!doc.repaintNeeded) {
			checkAttributes();
		}
        doc.repaintNeeded = true;
	}
	
	
    /**
     * The map is cleared and dropped, so mapIndex falls back to returning its argument unchanged.
     */
    public void clearIndexMap() {
		if (indexMap != null) {
			indexMap.clear();
			indexMap = null;
		}
    }
    
    private void putIndexMapping(int key, int value) {
    	if (indexMap == null) {
    		indexMap = new Hashtable();
		}
    	indexMap.put(key, value);
    }

    /**
     * Returns the mapped value when the key exists and the argument otherwise. Example: after
     * rebuildLayout moves a master from layout position 4 to template slot 2, mapIndex(4) returns
     * 2 and mapIndex(7) returns 7.
     */
    public int mapIndex(int index) {
		if (indexMap != null && indexMap.containsKey(index)) {
			return (Integer) indexMap.get(index);
		}
    	return index;
	}
    
    public boolean hasIndexMapping(int index) {
		if (indexMap != null && indexMap.containsKey(index)) {
			return true;
		}
		return false;
	}
	

    private int storedState;

    private transient boolean marked;

    /**
     * Boolean attribute pattern used by the flag getters below: a missing or invalid key reads as
     * false, and any other stored value reads as true when non-zero. Setters store 1 or 0, and the
     * raw getters return the stored value, including the invalid marker.
     */
    public boolean isLocked() {
        int prop = DoorsUtil.getValue(attributes, 16113);
        if (!DoorsUtil.isValid(prop)) {
            return false;
        }

        return prop != 0;
    }

    public void setLocked(boolean locked) {
        attributes = DoorsUtil.setValue(attributes, 16113, locked ? 1 : 0, false);
    }

    public boolean isPrintable() {
        int prop = DoorsUtil.getValue(attributes, 16061);
        if (!DoorsUtil.isValid(prop)) {
            return false;
        }

        return prop != 0;
    }

    public int getPrintMode() {
        return DoorsUtil.getValue(attributes, 16061);
    }

    public void setPrintable(boolean printable) {
        attributes = DoorsUtil.setValue(attributes, 16061, printable ? 1 : 0, false);
    }

    public boolean isEditable() {
        int prop = DoorsUtil.getValue(attributes, 16062);
        if (!DoorsUtil.isValid(prop)) {
            return false;
        }

        return prop != 0;
    }

    public void setEditable(boolean editable) {
        attributes = DoorsUtil.setValue(attributes, 16062, editable ? 1 : 0, false);
    }

    public int getEditMode() {
        return DoorsUtil.getValue(attributes, 16062);
    }

    /**
     * Falls back to 1 when the stored value is invalid, negative, or above
     * SlideUtils.getMaxValue(0). For example, with a maximum of 9, a stored 12 reads as 1.
     */
    public int getLayer() {
        int prop = DoorsUtil.getValue(attributes, 16063);
        int max = SlideUtils.getMaxValue(0);
        if (!DoorsUtil.isValid(prop) || prop < 0 || prop > max) {
            return 1;
        }

        return prop;
    }

    public void setLayer(int layer) {
        attributes = DoorsUtil.setValue(attributes, 16063, layer, false);
    }

    public boolean isLayerSet() {
        return DoorsUtil.isValid(DoorsUtil.getValue(attributes, 16063));
    }

    /**
     * Passes the result of isEditable as the flag that permits a generated default name.
     */
    public String getTitle() {
        return getTitleOrDefault(isEditable());
    }

    /**
     * The attribute holds an index into store section 24, not the text. An invalid index gives "".
     * An empty or null result is replaced by SlideUtils.getDefaultName from the page index and
     * layer only when returnDefault is true.
     */
    public String getTitleOrDefault(boolean returnDefault) {
        Object title = null;
        int index = DoorsUtil.getValue(attributes, 32742);
        String docTitle;
        if (!DoorsUtil.isValid(index)) {
            docTitle = "";
        } else {
            docTitle = (String) document.getEntry(24, index);
        }

        if ((docTitle == null || docTitle.length() == 0) && returnDefault) {
            docTitle = SlideUtils.getDefaultName(getPageIndex(), getLayer());
        }

        return docTitle;
    }

    public int getTitleIndex() {
        return DoorsUtil.getValue(attributes, 32742);
    }

    public void setTitle(String title) {
        // Stores the position that indexOfValue finds for the string in section 24; the string
        // itself is not written to the attributes.
        int index = document.indexOfValue(24, title);
        attributes = DoorsUtil.setValue(attributes, 32742, index, false);
    }

    public boolean isVisible() {
        int prop = DoorsUtil.getValue(attributes, 16065);
        if (!DoorsUtil.isValid(prop)) {
            return false;
        }

        return prop != 0;
    }

    public int getVisibility() {
        return DoorsUtil.getValue(attributes, 16065);
    }

    public void setVisible(boolean visible) {
        attributes = DoorsUtil.setValue(attributes, 16065, visible ? 1 : 0, false);
    }

    /**
     * Like the title, the description is an index into section 24, and an invalid index yields "".
     */
    public String getDescription() {
        int index = DoorsUtil.getValue(attributes, 32743);
        if (!DoorsUtil.isValid(index)) {
            return "";
        }

        return (String) document.getEntry(24, index);
    }

    public int getDescriptionIndex() {
        return DoorsUtil.getValue(attributes, 32743);
    }

    public void setDescription(String description) {
        int index = document.indexOfValue(24, description);
        attributes = DoorsUtil.setValue(attributes, 32743, index, false);
    }

    public boolean isGrouped() {
        int prop = DoorsUtil.getValue(attributes, 16066);
        if (!DoorsUtil.isValid(prop)) {
            return false;
        }

        return prop != 0;
    }

    public int getGroupMode() {
        return DoorsUtil.getValue(attributes, 16066);
    }

    public void setGrouped(boolean grouped) {
        attributes = DoorsUtil.setValue(attributes, 16066, grouped ? 1 : 0, false);
    }

    /**
     * Falls back to 0 when the value is invalid, negative or above SlideUtils.getMaxLayoutIndex().
     * getPageIndexRaw returns the unchecked value.
     */
    public int getPageIndex() {
        int index = DoorsUtil.getValue(attributes, 16067);
        if (!DoorsUtil.isValid(index) || index < 0 || index > SlideUtils.getMaxLayoutIndex()) {
            return 0;
        }

        return index;
    }

    public int getPageIndexRaw() {
        return DoorsUtil.getValue(attributes, 16067);
    }

    public boolean isSelectable() {
        int prop = DoorsUtil.getValue(attributes, 16099);
        if (!DoorsUtil.isValid(prop)) {
            return false;
        }

        return prop != 0;
    }

    public int getSelectMode() {
        return DoorsUtil.getValue(attributes, 16099);
    }

    public void setSelectable(boolean selectable) {
        attributes = DoorsUtil.setValue(attributes, 16099, selectable ? 1 : 0, false);
    }

    public String getName() {
        int index = DoorsUtil.getValue(attributes, 32744);
        if (!DoorsUtil.isValid(index)) {
            return "";
        }

        return (String) document.getEntry(24, index);
    }

    public int getNameIndex() {
        return DoorsUtil.getValue(attributes, 32744);
    }

    public void setName(String name) {
        int index = document.indexOfValue(24, name);
        attributes = DoorsUtil.setValue(attributes, 32744, index, false);
    }

    public short[] getShapeTypes() {
        return SlideUtils.getAttributeList(attributes);
    }

    /**
     * The slide count is taken from the itemOrder length, so nothing is refreshed while itemOrder
     * is null or empty.
     */
    public void refreshAll() {
        int[] slides = getZOrder();
        if (slides != null && slides.length > 0) {
            refreshRange(0, slides.length - 1);
        }
    }

    /**
     * Syncs a range of slides and reports which ones changed. The bounds are clamped to the order
     * array, so refreshRange(-2, 10) over 4 slides covers 0 to 3. A slide is listed when its own
     * sync or any sync of its non-header/footer children returns true. Its collection is synced
     * too but does not affect the list.
     */
    public void refreshRange(int start, int end) {
        int[] slides = getZOrder();
        ArrayList changedSlides = null;
        if (slides != null && slides.length > 0) {
            boolean changed;
            start = Math.max(0, start);
            end = Math.min(end, slides.length - 1);

            int i;
            ISolidObject[] items;
            for (i = start; i <= end; i++) {
                PresentationSlide slide = getSlideAt(i);
                changed = SlideUtils.syncSlide(this, slide, null);
                boolean objectChanged = false;

                items = slide.getChildren();
                if (items != null && items.length > 0) {
                    for (int j = 0; j < items.length; j++) {
                        if (!ShapeUtil.isHeaderFooterType(items[j].getPlaceHolderType())) {
                            boolean objectResult = SlideUtils.syncObject(this, items[j], false, true);
                            if (objectResult) {
                                // objectChanged only moves from false to true, so one changed
                                // child is enough even if later children report false.
                                objectChanged = objectResult;
                            }
                        }
                    }
                }

                ShapeCollection collect = getCollectionAt(i);
                if (collect != null) {
                    SlideUtils.syncSlide(this, collect, null);
                    items = collect.getChildren();
                    if (items != null && items.length > 0) {
                        for (int j = 0; j < items.length; j++) {
                            if (!ShapeUtil.isHeaderFooterType(items[j].getPlaceHolderType())) {
                                SlideUtils.syncObject(this, items[j], false, true);
                            }
                        }
                    }
                }

                if (changed || objectChanged) {
                    if (changedSlides == null) {
                        changedSlides = new ArrayList();
                    }

                    changedSlides.add(slide);
                }
            }

            // The active slide is refreshed and event 358 fires whenever the order is non-empty,
            // even when nothing changed; the payload is then null.
            SlideUtils.refreshSlide(this, getActiveSlide());
            SlideEvent event = new SlideEvent(this, 358);
            event.setPayload(changedSlides);
            fireSlideEvent(event);
        }
    }

    public short[] getRawData() {
        return null;
    }

    /**
     * Merges the given ids into the attributes through SlideUtils.
     */
    public void setAttributeIds(short[] attrs) {
        attributes = SlideUtils.mergeAttrs(attributes, attrs);
    }

    /**
     * The twelve listed keys are removed before the merge, so afterwards they hold only values
     * that attrs itself supplies.
     */
    public void applyAttributes(short[] attrs) {
        short[] exclude = DoorsUtil.newAttrs(12);
        exclude[0] = (short) 16053;
        exclude[1] = (short) 16054;
        exclude[2] = (short) 16055;
        exclude[3] = (short) 16056;
        exclude[4] = (short) 16057;
        exclude[5] = (short) 16058;
        exclude[6] = (short) 16059;
        exclude[7] = (short) 16060;
        exclude[8] = (short) 16095;
        exclude[9] = (short) 16096;
        exclude[10] = (short) 16097;
        exclude[11] = (short) 16098;

        attributes = DoorsUtil.removeValues(attributes, exclude);
        attributes = DoorsUtil.mergeAttrs(attributes, attrs, false);
    }

    /**
     * Prepares the index arrays and linked objects after loading. In draw or text mode it rebuilds
     * objectIds, colKeys (only when section 106 is non-empty) and itemOrder as identity orders of
     * their store sections. It creates the two SlideMode bounds when their value arrays exist,
     * replaces the document state, pairs layouts, fetches header and footer objects, and binds
     * each slide's collection to its slide.
     */
    public void initialize() {
        initialized = true;

        int count;
        int i;
        if (isModeDraw() || isModeText()) {
            objectIds = new int[document.getFlags(101)];
            for (i = 0; i < objectIds.length; i++) {
                objectIds[i] = i;
            }

            count = document.getFlags(106);
            if (count > 0) {
                colKeys = new int[count];
                for (i = 0; i < colKeys.length; i++) {
                    colKeys[i] = i;
                }
            }

            count = document.getFlags(104);
            itemOrder = new int[count];
            for (i = 0; i < count; i++) {
                itemOrder[i] = i;
            }
        }

        if (getColorStops() != null || getPositions() != null) {
            firstBound = new SlideMode(this, 0);
            firstBound.setXValues(getColorStops());
            firstBound.setYValues(getPositions());
        }

        if (getWeights() != null || getAngles() != null) {
            lastBound = new SlideMode(this, 1);
            lastBound.setXValues(getWeights());
            lastBound.setYValues(getAngles());
        }

        documentState = new WpDocument(document, 8);

        // 关联母版
        SlideLayout slideLayout;
        for (i = 0; i < getLayoutCount(); i++) {
            slideLayout = getLayoutAt(i);
            // Each paired layout is linked back to the one that names it, so the pairing holds
            // from both sides.
            if (slideLayout.hasPairedLayout()) {
                SlideLayout pairedLayout = slideLayout.getPairedLayout();
                slideLayout.setPairedLayout(pairedLayout);
                pairedLayout.setPairedLayout(slideLayout);
            }
        }

        headerItem = getPageTemplate();
        footerItem = getChartSelector();

        for (i = 0; i < getSlideCount(); i++) {
            ShapeCollection collection = getCollectionAt(i);
            if (collection != null) {
                collection.attachSource(getSlideAt(i));
            }
        }

        activeIndex = 0;
    }

    public void setSecondaryPart(SlideMode lastBound) {
        this.lastBound = lastBound;
    }

    public void setPrimaryPart(SlideMode firstBound) {
        this.firstBound = firstBound;
    }

    @Override
    public Object clone() {
        // super.clone copies fields shallowly. The three index arrays are cloned so reordering the
        // copy does not change this model. References to the store, views, panels and caches are
        // cleared, so the copy must be bound to a store before use. Outside draw and text mode the
        // copy's mode is set to none.
        DocumentModel doc = (DocumentModel) super.clone();

        if (objectIds != null) {
            doc.objectIds = (int[]) objectIds.clone();
        }

        if (colKeys != null) {
            doc.colKeys = (int[]) colKeys.clone();
        }

        if (itemOrder != null) {
            doc.itemOrder = (int[]) itemOrder.clone();
        }

        if (!isModeDraw() && !isModeText()) {
            doc.setModeNone();
        }

        doc.documentView = null;
        doc.cache = null;
        doc.listeners = null;
        doc.size = null;
        doc.document = null;
        doc.editor = null;
        doc.documentState = null;
        doc.context = null;
        doc.helperModel = null;
        doc.headerItem = null;
        doc.footerItem = null;
        doc.bounds = null;
        doc.cache = null;
        doc.imageCache = null;
        doc.boundIds = null;
        doc.groupIds = null;
        doc.minSize = null;
        doc.maxSize = null;
        doc.documentView = null;
        doc.dataModel = null;
        doc.firstBound = null;
        doc.lastBound = null;
        return doc;
    }

    @Override
    public DoorsObject clone(DoorData source, int sourceId, DoorData target, int targetId, int length) {
        DocumentModel doc = (DocumentModel) this.clone();
        if (doc == null) {
            return null;
        } else {
            int i;
            int rowId;
            Document2 sourceDoc = source.getData();
            Document2 targetDoc = target.getData();
            int RVA_TAG_COUNT = DoorsUtil.getValue(attributes, 32631);
            if (DoorsUtil.isValid(RVA_TAG_COUNT)) {
                rowId = CellLookup.allocateSlot(target.copy(), 50);
                i = 8;
                // cellId starts just past the 8 allocated rows. Each copyCellWithStyle call
                // returns the next free row, which feeds the following call; all 8 calls share one
                // table.
                int cellId = rowId + i;
                if (sourceDoc == targetDoc) {
                    for (int j = 0; j < i; j++) {
                        short[] attrs = (short[]) source.getEntry(50, RVA_TAG_COUNT + j);
                        if (attrs != null) {
                            short[] newAttrs = new short[attrs.length];
                            System.arraycopy(attrs, 0, newAttrs, 0, newAttrs.length);
                            target.insertItem(50, rowId + j, newAttrs);
                        }
                    }
                } else {
                    Hashtable table = new Hashtable();
                    for (int j = 0; j < i; j++) {
                        cellId = AttrApplier.copyCellWithStyle((WorkbookDocument) targetDoc, source.copy(), target.copy(),
                                RVA_TAG_COUNT + j, rowId + j, table, cellId, false);
                    }
                }

                // The copy's attribute points at the new block's first row, not the source's.
                doc.setStyleBlockIndex(rowId);
            }

            RVA_TAG_COUNT = DoorsUtil.getValue(attributes, 32630);
            if (DoorsUtil.isValid(RVA_TAG_COUNT)) {
                rowId = CellLookup.allocateSlot(target.copy(), 50);
                if (sourceDoc == targetDoc) {
                    short[] attrs = (short[]) source.getEntry(50, RVA_TAG_COUNT);
                    if (attrs != null) {
                        short[] newAttrs = new short[attrs.length];
                        System.arraycopy(attrs, 0, newAttrs, 0, newAttrs.length);
                        target.insertItem(50, rowId, newAttrs);
                    }
                } else {
                    Hashtable table = new Hashtable();
                    AttrApplier.copyCellWithStyle((WorkbookDocument) targetDoc, source.copy(), target.copy(),
                            RVA_TAG_COUNT, rowId, table, rowId + 1, false);
                }

                doc.setStyleEntryIndex(rowId);
            }

            // The copy is bound to the target store only after all rows have been written there.
            doc.document = target;
            return doc;
        }
    }

    @Override
    public boolean isUpToDate() {
        // Bit 0 of editVersion marks a pending update, so the model is up to date when that bit is
        // 0.
        return (this.editVersion & 1) == 0;
    }

    @Override
    public void setUpToDate(boolean neednotUpdate) {
        if (neednotUpdate) {
            this.editVersion &= '\ufffe';
        } else {
            this.editVersion |= 1;
        }

    }

    @Override
    public boolean hasDirtySlide() {
        int count = getSlideCount();

        // Stops at the first dirty slide; a model with no slides reports false.
        for (int i = 0; i < count; i++) {
            PresentationSlide slide = getSlideAt(i);
            if (slide.isDirty()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public byte[] getBytes(DoorData document, int type) {
        return null;
    }

    @Override
    public void adjustAfterOpen(DoorData document, int operation, int type) {
        super.adjustAfterOpen(document, operation, type);
        this.document = document;

        String[] names = getStringProperties();
        // Names are applied only when there are any and store flag 110 is 0; otherwise only the
        // rebinding above takes effect.
        if (names == null || names.length <= 0 || getDocument().getFlags(110) != 0) {
            return;
        }

        applyNames(names);
    }

    @Override
    public void justSave(AppState writer, DoorData document, int sheet, int position, boolean reduce, int saveMode) {
        // With reduce set, null is marked instead of this model.
        writer.markChanged(document.size(), 100, position, reduce ? null : this);

        // Only saveMode 2 goes on to write layout slot 0 with mode 108 and then each non-null
        // slide with mode 103.
        if (saveMode != 2) {
            return;
        }

        SlideLayout layout = getLayoutSlot(0);
        if (layout != null) {
            layout.justSave(writer, document, layout.getContainerKind(), layout.getPosition(), reduce, 108);
        }

        int i = this.getSlideCount();

        for (int j = 0; j < i; ++j) {
            PresentationSlide slide = this.getSlideAt(j);
            if (slide != null) {
                slide.justSave(writer, document, slide.getContainerKind(), slide.getPosition(), reduce, 103);
            }
        }

    }

    public void setDocument(DoorData document) {
        this.document = document;
    }

    /** The store of the presentation (its flags, objects and pictures). */
    @Override
    public DoorData getDocument() {
        return document;
    }

    @Override
    public Paragraph getPaintState() {
        return this.fontCache;
    }

    @Override
    public void setPaintState(Paragraph sect) {
        // Stores a clone of the paragraph, so later changes the caller makes to its own object do
        // not reach the stored state. The getter returns the stored instance directly.
        this.fontCache = sect == null ? null : (Paragraph) sect.clone();
    }

    @Override
    public Paragraph getPaintStateCopy() {
        return this.colorCache;
    }

    @Override
    public void restorePaintState(Paragraph paragraph) {
        this.colorCache = paragraph == null ? null : (Paragraph) paragraph.clone();
    }

    @Override
    public long getSentinel() {
        return this.lastSaveTime;
    }

    @Override
    public void setTimestamp(long lastSaveTime) {
        this.lastSaveTime = lastSaveTime;
    }

    public void setDocumentAlt(DoorData document) {
        this.document = document;
    }

    /**
     * Enabling either creates the change list or empties the existing one. Disabling empties it
     * and drops it, so getTracking returns null until tracking is enabled again.
     */
    public void setTracking(boolean enabled) {
        if (enabled) {
            if (this.changeList == null) {
                this.changeList = new ArrayList();
            } else {
                this.changeList.clear();
            }
        } else if (this.changeList != null) {
            this.changeList.clear();
            this.changeList = null;
        }

    }

    public ArrayList getTracking() {
        return this.changeList;
    }

    public int[] getZOrder() {
        // Returns the live order array; callers that modify it change this model's order.
        // setZOrder likewise keeps the caller's array.
        return this.itemOrder;
    }

    public void setZOrder(int[] order) {
        this.itemOrder = order;
    }

    /**
     * For each of the three attribute indexes that is set but whose record no longer exists in
     * store section 23, its key is marked through markAttr. refreshState runs this only while
     * repaintNeeded is false.
     */
    public void checkAttributes() {
        int index = this.getAttributeIndex(0);
        if (index != -1 && CellLookup.getRecord(this.document.copy(), 23, index) == null) {
            this.attributes = DoorsUtil.markAttr(this.attributes, 32699);
        }

        index = this.getAttributeIndex(1);
        if (index != -1 && CellLookup.getRecord(this.document.copy(), 23, index) == null) {
            this.attributes = DoorsUtil.markAttr(this.attributes, 32700);
        }

        index = this.getAttributeIndex(2);
        if (index != -1 && CellLookup.getRecord(this.document.copy(), 23, index) == null) {
            this.attributes = DoorsUtil.markAttr(this.attributes, 32701);
        }

    }

    /**
     * Indexes 0 to 2 read keys 32699 to 32701. Any other index reads the in-memory defaultIndex
     * field, which is not stored in attributes. Invalid values come back as -1, so
     * getAttributeIndex(5) returns -1 until setAttributeIndex stores something for it.
     */
    public int getAttributeIndex(int index) {
        int value;
        switch (index) {
            case 0:
                value = DoorsUtil.getValue(this.attributes, 32699);
                break;
            case 1:
                value = DoorsUtil.getValue(this.attributes, 32700);
                break;
            case 2:
                value = DoorsUtil.getValue(this.attributes, 32701);
                break;
            default:
                value = this.defaultIndex;
        }

        if (!DoorsUtil.isValid(value)) {
            value = -1;
        }

        return value;
    }

    /**
     * Argument order is value first, then slot index, the reverse of how getAttributeIndex is
     * called.
     */
    public void setAttributeIndex(int value, int index) {
        switch (index) {
            case 0:
                this.attributes = DoorsUtil.setValue(this.attributes, 32699, value, false);
                break;
            case 1:
                this.attributes = DoorsUtil.setValue(this.attributes, 32700, value, false);
                break;
            case 2:
                this.attributes = DoorsUtil.setValue(this.attributes, 32701, value, false);
                break;
            default:
                this.defaultIndex = value;
        }

    }

    public void setStyleBlockIndex(int size) {
        this.attributes = DoorsUtil.setValue(this.attributes, 32631, size, false);
    }

    /**
     * Each of these getters substitutes its own fixed fallback when the key is invalid: 1 here,
     * 543 for the visible count, 9 for the entry index and -1 for the order index.
     */
    public int getStyleBlockIndex() {
        int value = DoorsUtil.getValue(this.attributes, 32631);
        if (!DoorsUtil.isValid(value)) {
            value = 1;
        }

        return value;
    }

    @Override
    public int getMaxVisibleCount() {
        int value = DoorsUtil.getValue(this.attributes, 16696);
        if (!DoorsUtil.isValid(value)) {
            value = 543;
        }

        return value;
    }

    @Override
    public void setMaxVisibleCount(int maxVisible) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16696, maxVisible, false);
    }

    public void setStyleEntryIndex(int size) {
        this.attributes = DoorsUtil.setValue(this.attributes, 32630, size, false);
    }

    public int getStyleEntryIndex() {
        int value = DoorsUtil.getValue(this.attributes, 32630);
        if (!DoorsUtil.isValid(value)) {
            value = 9;
        }

        return value;
    }

    public int getOrderIndex() {
        int value = DoorsUtil.getValue(this.attributes, 32698);
        if (!DoorsUtil.isValid(value)) {
            value = -1;
        }

        return value;
    }

    public void setOrderIndex(int index) {
        this.attributes = DoorsUtil.setValue(this.attributes, 32698, index, false);
    }

    @Override
    public void blend(DoorData sessionDoc, int fromDocType, DoorData toDocType, int toDocOwner, int toDocId, int isMerge) {
        super.blend(sessionDoc, fromDocType, toDocType, toDocOwner, toDocId, isMerge);
        // After the inherited merge the model is bound to the destination store.
        this.document = toDocType;
    }

	/**
	 * Static and shared by all instances; rebuildLayout sets it on entry.
	 */
	private static transient boolean building = false;

	/**
	 * Converts layouts that own slides into a layout-plus-master structure. Each layout in section
	 * 101 with child slides and no group reference gets a master, either the next master found
	 * after it or a newly created one. It also gets a new slot layout, and its slides are
	 * re-pointed at these. Then the index arrays, the page template, the chart selector, the
	 * master placeholder flags and the row span references are refreshed.
	 */
	public void rebuildLayout(){
		building = true;
        int n = this.document.getFlags(101);
        int ma = document.getFlags(106);
		// row is where copied style rows will be appended in section 50 during the conversion
		// below.
		int row = CellLookup.findCellIndex(document.copy(), 50);
		
        nextId = n;
		nextIndex = ma;
        int[] ids = null;
        int[] masterIds = null;
		// Non-null slides are gathered once. Each slide is removed after being re-pointed, so at
		// most one layout claims it.
		PresentationSlide[] sl = getSlides();
        ArrayList<PresentationSlide> slideList = null;
        if(sl != null && sl.length > 0){
        	slideList = new ArrayList<PresentationSlide>();
	        for(int i = 0; i< sl.length; i++){
		        if(sl[i] != null){
			        slideList.add(sl[i]);
		        }
	        }
        }
        if(ma != 0){
        	for(int i = 0; i<ma; i++){
        		SlideLayout layout = (SlideLayout)document.getValue(106, i);
        		if(layout != null){
        			// Existing masters are bound to this model, and each id is recorded once.
        			if(ArrayUtils2.indexOf(masterIds, layout.getId()) == -1){
        				layout.setDocument(this);
                        masterIds = ArrayUtils2.appendWithCheck(masterIds, layout.getId(), true);
        			}
        		}
        	}
        }
        for(int i = 0; i<n; i++){
            SlideLayout f = (SlideLayout)document.getValue(101, i);
            if(f != null){
	            int[] key = null;
                f.setDocument(this);
                f.setOrderIndex(i);
                if(f.hasChildSlides() && f.getGroupRef() == null){
	                ids = ArrayUtils2.appendWithCheck(ids, f.getId(), true);
	                int gid = f.getId();
	                f.setActive(false);
                    f.setKindCode(100); 
					f.setDirty(false);
					boolean up = false;
					// m is the layout's height value and sets where its style rows sit. The offset
					// defaults to 9 + m, and only m <= 35 triggers copying.
					int m = f.getHeightValue();
					
					int adj = 9+m;
					if(m <= 35){
						up = true;
						adj = row+9;
						// copy the layout's 18 attribute rows to the end of the column
		                for (int c = 0; c < 18; c++) {
		                    short[] cellAt = (short[]) CellLookup.getCellAttr(document.copy(), 50, m+c);
		                	if(cellAt != null){
		                        if(c < 9 && StyleUtil.hasKey(cellAt, -307)){
	                            	cellAt = StyleUtil.putAttr(cellAt, -307, adj+c);
	                            }
		                		CellLookup.setCellAttr(documentState, document.copy(), 50, row, cellAt.clone());
		                	}
		                	// row advances even when a source row is missing, so each copy keeps
		                	// its fixed distance from the first.
		                	row ++;
		                }
		                f.setRowOffset(adj);
					}else{
						f.setRowOffset(adj);
					}
					
					// Objects are laid out again only when their style rows were moved above.
					if(up){
						AttrApplier.relayoutObjects(this, f);
	                }
	                LayoutSupport.attachLayout(this, f);
	                // The layout is cast to GridKey for its view. The view gets a store copy, the
	                // attribute table, the app context, view mode 2 and the layout's zoom, plus a
	                // selection end when its index is valid.
	                DocumentView fv = ((GridKey)f).getView();
	                fv.setDocument(document.copy());
	                fv.setSelection(getAttrTable());
	                fv.setCanvas(getAppContext());
	                fv.setViewMode(2);
	                fv.setZoomLevel(f.getZoom());

	                int idx = f.getIndexValue();
					if(DoorsUtil.isValid(idx)){
						fv.setSelectionEnd(idx);
					}
                    // findNextLinked returns only a master or null, so one of the two branches
                    // below runs for every converted layout.
                    SlideLayout mLy = findNextLinked(f);
                    int pid = -1;
                    int groupId = -1;
					// If no master follows, a new SlideLayout is created and its id becomes the
					// group id that grouped slides point to.
					if(mLy == null){
						SlideLayout lt = new SlideLayout();
						lt.setKindCode(101);
						addShape(lt);
						lt.setGridKey((GridKey)f);
						lt.setDocument(this);
						lt.setGroupId(gid);
	                    lt.setVisible(true);
                        masterIds = ArrayUtils2.appendWithCheck(masterIds, lt.getId(), true);
                        key = ArrayUtils2.append(key, lt.getId());
						groupId = lt.getId();
					}else if(mLy.isMaster()){
						mLy.setDocument(this);
						// continue after the master that is moved here
						i = mLy.getPosition();
						pid = mLy.getPosition();
						// The master leaves its 101 slot (set to null) and is stored in section
						// 106 at nextIndex. The mapping records its old position against the new
						// slot so mapIndex can translate references.
						document.putObject(101, mLy.getPosition(), null);
						document.putObject(106, nextIndex, mLy);
						mLy.setOrderIndex(nextIndex);
	                    mLy.setDocument(document);
	                    mLy.setGroupId(gid);
	                    mLy.setKindCode(101);
	                    mLy.setVisible(true);
						mLy.setRowOffset(adj);
	                    if (!DoorsUtil.isValid(mLy.getSlotCodes())) {
	                        mLy.setSlotCodes(ShapeUtil.getDesignTemplateName(101));
	                    }
						AttrApplier.updateHoldStyles(mLy);
						mLy.setDirty(false);
                        masterIds = ArrayUtils2.appendWithCheck(masterIds, nextIndex, true);
	                    key = ArrayUtils2.append(key, nextIndex);
						groupId = nextIndex;
						
						putIndexMapping(pid, groupId);
						mLy.setPartner(f);
                        f.setPartner(mLy);
						
						if(up){
							AttrApplier.relayoutObjects(this, mLy);
		                }
		                LayoutSupport.attachLayout(this, mLy);
						nextIndex++;
					}
					// Every converted layout also gets a fresh slot layout in its group, and the
					// group id maps to it. The layout's child ids become the master id plus the
					// slot id; for example a new master 12 and slot 13 give {12, 13}.
					SlideLayout slot = new SlideLayout();
	                addShape(slot);
                    masterIds = ArrayUtils2.appendWithCheck(masterIds, slot.getId(), true);
					slot.setGroupId(gid);
					slot.setDocument(this);
                    int[] slotKey = ArrayUtils2.append(key, slot.getId());
					slot.setGridKey((GridKey)f);
					slot.setVisible(true);
					
					int keyId = slot.getId();
					putIndexMapping(gid, keyId);
					
                	f.setChildIds(slotKey);

					if(slideList != null && slideList.size() > 0){
						ArrayList<PresentationSlide> ss = new ArrayList<PresentationSlide>();
						for(int j = 0; j< slideList.size(); j++){
							PresentationSlide s = slideList.get(j);
							int lid = s.getLayoutId();
							// Slides on the converted layout go to the slot layout unless they are
							// layout groups or grouped, which go to the master. Slides pointing at
							// the moved master's old position also go to the master and get the
							// group id added to their shape list.
							if(lid == gid){
								if(!s.isLayoutGroup() && !s.isGrouped()){
									s.setLayoutId(keyId);
								}else{
									s.setLayoutId(groupId);
								}
								
								s.setLayoutModel(getLayoutAt(s.getLayoutId()));
                                s.setTextStyle(LayoutSupport.cloneLayoutRef(s.getLayout()));
								
								s.setTemplateId(gid);
								ss.add(s);
							}else if(lid == pid){
								s.setLayoutId(groupId);
								s.setLayoutModel(getLayoutAt(s.getLayoutId()));
								s.getShapeList().addId(gid);
								
								s.setTemplateId(gid);
								ss.add(s);
							}
							// Only slides matched above are reset and marked layoutChanged; their
							// children are re-parented and their placeholders reattached.
							if(ss.contains(s)){
								LayoutSupport.resetSlide(s, false);
								s.layoutChanged = true;
								ISolidObject[] os = s.getChildren();
								if(os != null && os.length > 0){
									for(int z = 0; z < os.length; z++){
										ISolidObject obj = os[z];
										obj.setParent(s);
										if(obj.isPGFreeTable() && obj.hasContent()){
											LayoutSupport.attachTable(obj, s);
										}
										int ph = obj.getPlaceHolderType();
										int lp = obj.getLayoutPosition();
										if(ShapeUtil.isValidPlaceHolder(ph) && lp >= 0){
											// Type 25 placeholders that are not free tables get
											// text content copied into an editable object stored
											// at their data pointer in section 48. Other content
											// is attached to the slide.
											if (obj.getPlaceHolderType() == 25
													&& !obj.isPGFreeTable()) {
												SolidContentInterface aa = obj.getDataByPointer();
												int pnt = obj.getDataPointer();
												if(aa != null && aa instanceof TextContent){
													ActionTarget bb = AttrApplier.copyToEditable(this, (TextContent) aa);
                                                    document.copy().setAt(48, pnt, bb);
												}else{
													AttrApplier.attachObjectToParent(this, s, obj);
												}
											}else if(ShapeUtil.isBodyTypeAt(s.getShapeList(), obj.getLayoutPosition())){
												AttrApplier.attachObjectToParent(this, s, obj);
											}
											if(ShapeUtil.isTitleType(ph) || ShapeUtil.isFooterLike(ph)){
												obj.setWantResetContentSize();
											}
										}else{
											// Objects without a valid placeholder type or with a
											// negative layout position lose their layout position.
											obj.setLayoutPosition(-1);
										}
										
										if(!ShapeUtil.isHeaderFooterType(ph)){
											LayoutSupport.setObjectLinks(this, os[z], true, true);
										}
									}
								}
								if(up){
									AttrApplier.refreshObjects(s);
				                }
								LayoutSupport.syncLayout(this, s);
							}
						}
						// Matched slides are removed after the inner loop, so removal does not
						// shift the indexes it is walking.
						for(PresentationSlide s : ss){
							slideList.remove(s);
						}
					}
					
				}else{
					ids = ArrayUtils2.appendWithCheck(ids, f.getId(), true);
                }
            }
            
        }
		LayerStack stack = obtainLayerInfo();
		stack.rebuild();
		// The id arrays are replaced and both counters re-read, because addShape and the master
		// moves change the section counts.
		objectIds = ids;
        colKeys = masterIds;
        nextId = this.document.getFlags(101);
		nextIndex = document.getFlags(106);
		// The page template at (103, 0) and the chart selector at (100, 1) get the same view setup
		// as converted layouts.
		PageTemplate page = (PageTemplate)document.getValue(103, 0);
		if(page != null){
			page.setDocument(this);
			DocumentView ov = page.getView();
		    ov.setDocument(document.copy());
		    ov.setSelection(getAttrTable());
		    ov.setCanvas(getAppContext());
		    ov.setViewMode(2);
		    ov.setZoomLevel(page.getZoom());
			LayoutSupport.attachLayout(this, page);
		}
		ChartSelector selector = (ChartSelector)document.getValue(100, 1);
		if(selector != null){
			selector.setDocument(this);
			DocumentView ov = selector.getView();
		    ov.setDocument(document.copy());
		    ov.setSelection(getAttrTable());
		    ov.setCanvas(getAppContext());
		    ov.setViewMode(2);
		    ov.setZoomLevel(selector.getZoom());
			LayoutSupport.attachLayout(this, selector);
		}
		// objectIds values are used as slot numbers in section 101. Children of normal placeholder
		// type are flagged as master holders; types 24, 20 and 21 are flagged only with a
		// non-negative layout position.
		if(objectIds != null && objectIds.length > 0){
			for(int i = 0; i< objectIds.length; i++){
	            SlideLayout f = (SlideLayout)document.getValue(101, objectIds[i]);
				ISolidObject[] objs = f.getChildren();
				if(objs != null && objs.length > 0){
					for(int j = 0; j< objs.length; j++){
						ISolidObject obj = objs[j];
						obj.setParent(f);
						if(obj.isPGFreeTable() && obj.hasContent()){
							LayoutSupport.attachTable(obj, f);
						}
						int ph = obj.getPlaceHolderType();
						if(ShapeUtil.isNormalType(ph)){ // 设置母版占位符属性
							obj.setIsMasterHolder(true);
						}else if(ph == 24 || ph == 20 || ph == 21){
							if(obj.getLayoutPosition() >= 0){
								obj.setIsMasterHolder(true);	
							}
						}
					}
				}
			}
		}
        if(colKeys != null && colKeys.length > 0){
			for(int i = 0; i<colKeys.length; i++){
				SlideLayout f = (SlideLayout)document.getValue(106, colKeys[i]);
				ISolidObject[] objs = f.getChildren();
				if(objs != null && objs.length > 0){
					for(int j = 0; j< objs.length; j++){
						ISolidObject obj = objs[j];
						obj.setParent(f);
						if (ShapeUtil.isPlaceholderOfMaster(obj)) {
							obj.setIsMasterHolder(true);
						}
						if(obj.isPGFreeTable() && obj.hasContent()){
                            LayoutSupport.attachTable(obj, f);
                        }
					}
				}
			}
		}
        // Row span entries in section 200 with a negative alternate reference are clamped to 0.
        int len = document.getFlags(capacity);
		if(len>0){
    		for(int i = 0; i < len; i++){
    			RowSpanElement rs = (RowSpanElement) document.getAt(capacity, i);
    			if (rs != null) {
    				int modeIndex = rs.getAltRef();
    				if(modeIndex < 0){
    					rs.setAltRef(0);
    				}
    			}
    		}
		}
        
		// An existing cache is invalidated; otherwise one is created.
		ItemAssistant assistant = getCache();
        if(assistant != null){
        	assistant.invalidate();
        }else{
        	getOrCreateCache(true);
        }
	}

	// the master following this layout, or null once another used layout comes first
	private SlideLayout findNextLinked(SlideLayout f) {
		// Scanning starts at the slot after f's id. Example: f has id 3, slot 4 is empty and slot
		// 5 is a master, so 5 is returned. If slot 4 held a layout with child slides, the result
		// would be null.
		int n = this.document.getFlags(101);
		int i = f.getId()+1;
		for(int j = i; j<n; j++){
			SlideLayout fp = (SlideLayout)document.getValue(101, j);
			if(fp != null && fp.isMaster()){
				return fp;
			}else if(fp != null && fp.hasChildSlides()){
				return null;
			}
		}
		return null;
	}

    public void refresh() {
        // refreshState calls this when a full rebuild is not needed; it asks for a layout update
        // with true.
        updateLayout(true);
    }
}
