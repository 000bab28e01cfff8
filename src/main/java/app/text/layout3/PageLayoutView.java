/*
 * Keeps the page-level layout for a text document: layout elements for the document's runs live in
 * three index-addressed stores plus auxStore, and a PageRenderer steps a DrawSurface (the
 * traverser) through them to build pages a piece at a time. Background stepping is driven by two
 * Swing timers and a global AWT listener, which pause it while the user is busy and resume it
 * after a delay. Edit and commit events update the stores, note the earliest changed offset per
 * region and move the traverser's relayout start back to the page that must be rebuilt.
 * rebuildPages writes the finished pagination into attribute tables 84 to 89, and loadLayoutData
 * can restore pages from those tables or from a cache file instead of laying out again. Caret and
 * hit-test queries map between offsets and page coordinates, handing positions in floating-frame
 * regions to the text frames kept in solidObjects.
 */
package app.text.layout3;

import app.editor.layout.PrintLayoutView;
import app.core.layout.edit.TextRange;
import app.core.layout.model.DocumentContext;
import app.attrs.TextDocument;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.BlockProperties;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.ElementMap;
import app.geom.render.LayoutNode;
import app.core.layout.view.LineChain;
import app.geom.render.LayoutParams;
import app.core.layout.view.Renderer;
import app.border2.CursorFinder;
import app.data.overlay.OverlayInfo;
import app.doc.attrs.AttrGroup;
import app.doc.attrs.AttrRun;
import app.text.run.CellInfo;
import app.text.run.CharStyle;
import app.text.run.DoorShape;
import app.text.run.LayoutEvent;
import app.doc.info.RunInfo;
import app.editor.input.DocumentPane;
import app.doc.util.EditorHelper;
import app.text.run.ShapeStyle;
import app.print.layout.fixed.FixedLayoutRenderer;
import app.shape.ShapeAttrGroup;
import app.text.editor.ShapeEditMode;
import app.text.editor.preview.Previewer;
import app.text.editor.shape.BarcodeComponent;
import app.text.editor.shape.CompatCheck;
import app.text.editor.undo.UndoableEditAdapter;
import app.style2.CellLookup;
import app.text.model.CellStyle;
import app.doc.model.DocumentModel;
import app.style2.TextEditUtil;
import app.text.task.AsyncHandler;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SolidLinkUtils;
import app.editor.input.TextContent;
import app.text.view.TextPane;
import game.commonkit.CommonUtil;
import game.commonkit.DlgUtility;
import game.commonkit.FillAttrs;
import game.commonkit.LinkUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.FontConfig;
import emo.commonkit.image.ImageCache;
import emo.commonkit.image.ImageLoader;
import emo.commonkit.image.ImageProps;
import emo.commonkit.image.ImageScaler;
import emo.doors.AttrTable;
import emo.doors.AttrVector;
import emo.doors.ImageInfo;
import emo.doors.LayoutDocument;
import emo.doors.ModelAttrVector;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.PopupWindow;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;
import app.editor.layout.PageSet;

/**
 * The view is its own ActionListener for both timers and its own AWTEventListener for global
 * input; initLayout (or a constructor that calls it) must run before any other method, because the
 * stores, traverser and renderer are created there.
 */
public class PageLayoutView extends LayoutBase implements Container2, ActionListener, AWTEventListener, PageSet {

	/**
	 * Last edit event seen by onEventEdit; getAnchor returns it, while repaintBounds and
	 * clearLastEvent reset it to null.
	 */
	private TextEvent lastEvent;
	private Bounds lastBounds;
	/**
	 * Sparse array of floating objects indexed by TextEditUtil.typeBitsOf of each anchor run's
	 * start; slots may be null, and addSolidObject grows it on demand.
	 */
	private ISolidObject[] solidObjects;
	/**
	 * savedData and userData hold the last commit and edit events, so onEventCommit and
	 * onEventEdit can drop an event that arrives twice.
	 */
	private Object savedData;
	private Object userData;
	protected Renderer painter;
	protected Renderer altPainter;
	/**
	 * primaryStore, secondaryStore and tertiaryStore hold one layout element per run index of the
	 * regions at 0L, 3458764513820540928L and 4611686018427387904L; the traverser, the renderers
	 * and every lookup here share these same instances.
	 */
	protected ElementMap primaryStore;
	protected ElementMap secondaryStore;
	protected ElementMap tertiaryStore;
	/**
	 * Tracks layout progress: a start index (Integer.MAX_VALUE when no relayout is pending), a
	 * start page, a finished state and the end positions reached in each store.
	 */
	protected DrawSurface traverser;
	protected ElementMap auxStore;
	/**
	 * Passed to each page's paintPage and locatePoint; setPendingSizeAndFlag and setRebuildNeeded
	 * change it.
	 */
	protected boolean rebuildNeeded;
	/**
	 * pendingWidth and pendingHeight are the previous size handed to scheduleRepaint by
	 * onEventTail.
	 */
	protected float pendingWidth;
	protected float pendingHeight;
	protected CharStyle renderState;
	/**
	 * pointScale is the point-to-pixel factor the pagination was saved with (table 84 entry 0);
	 * hasCustomScale records that it differed from DlgUtility.POINT_TO_PIXEL.
	 */
	protected boolean hasCustomScale;
	protected float pointScale;
	/**
	 * Background updater started by the timers and layoutPage; suspendUpdates waits on its
	 * monitor.
	 */
	CellVisitState updater;
	/**
	 * Gate checked by canRunLayout: user input, commits and suspendUpdates clear it, while
	 * actionPerformed and resumeUpdates set it.
	 */
	protected boolean timerEnabled;
	OffsetTable cacheState;
	/**
	 * countA to countE are the next free indexes in tables 85 to 89 (or cachedData rows 1 to 5)
	 * while pages are saved or restored; rebuildPages resets them to 0.
	 */
	int countA;
	int countB;
	int countC;
	int countD;
	int countE;
	/**
	 * Cursor into primary positions that buildRowInfo carries from row to row, so runs between
	 * rows are saved once.
	 */
	long lastPos;
	/**
	 * headerPos and footerPos are the matching cursors for buildStoreInfo over secondaryStore and
	 * tertiaryStore.
	 */
	long headerPos;
	long footerPos;
	/**
	 * Set when the stores were rebuilt from scratch; the next layoutPage invalidates the whole
	 * body once and clears it.
	 */
	protected boolean layoutDirty;
	/**
	 * paint and paintVisibleRows draw nothing until layoutPage has run once without error.
	 */
	protected boolean laidOut;
	private Paint fillPaint;
	private int cachedMode;
	/**
	 * -2 until loadFillFromData reads a pattern mode from the background attributes.
	 */
	private int patternMode = -2;
	private Image tileImage;
	private int patternType;
	/**
	 * repaintTimer fires 200 ms after the last change and idleTimer 2000 ms after the last foreign
	 * input; both call actionPerformed.
	 */
	private Timer repaintTimer;
	private Timer idleTimer;
	protected boolean modified;
	private LayoutEvent changeEvent;
	private EventListenerList listeners;
	protected int lastIndex;
	protected LayoutNode firstItem;
	protected int itemCount;
	protected LayoutNode lastItem;
	protected int counter;
	protected boolean tempFlag;
	protected int reservedIndex;
	protected boolean reservedFlag;
	protected TextRun[] selectionHandles;
	protected int handleStart;
	protected int handleEnd;
	protected LayoutNode selectedItem;
	protected boolean pickable;
	protected long savedPos1;
	protected long savedPos2;
	protected long cursorPos;
	/**
	 * pendingItem and previousItem: previousItem is the earliest page touched by run changes since
	 * the last onEventTail.
	 */
	protected Anchor pendingItem;
	protected Anchor previousItem;
	protected boolean layoutChanged;
	/**
	 * minPosA to minPosE are -1 when no commit is pending, otherwise the offset of the latest
	 * commit in that region; isBeforeEnd uses them in place of the traverser's end positions.
	 */
	protected long minPosA = -1L;
	protected long minPosB = -1L;
	protected long minPosC = -1L;
	private long minPosD = -1L;
	private long minPosE = -1L;
	/**
	 * Number of displayed pages, with double pages counted twice; set by changeEventRefresh and
	 * refreshPage, set to -1 by onEventTail, and read by startLayoutThread and finishLayout.
	 */
	int pageCount;
	/**
	 * True while finishLayout runs a step; processLayoutLoop does nothing while it is set.
	 */
	protected boolean inLayout;
	/**
	 * Set by suspendUpdates so timer ticks are ignored; scheduleRepaint and resumeUpdates clear
	 * it.
	 */
	protected boolean stopFlag;
	/**
	 * viewWidth and viewHeight are the last explicit size given to layoutPage, used when the view
	 * bounds are empty.
	 */
	private float viewWidth;
	private float viewHeight;
	protected short layoutFlags;
	/**
	 * Popup timestamp fetched once on first use, then reused for later popup events.
	 */
	private long lastTimestamp = -1L;
	/**
	 * Default 10; setViewMode treats 43 specially and updateRotation acts only in mode 43.
	 */
	private int viewMode = 10;
	/**
	 * visibleMin and visibleMax are set by setVisibleRange; scrollToPosition caps its steps at
	 * visibleMax under partial layout.
	 */
	private int visibleMin;
	private int visibleMax;
	private boolean flagR;
	/**
	 * Orientation last seen by updateRotation, so the viewport is reapplied only when it flips.
	 */
	private boolean lastPanFlag;
	/**
	 * Set to 0 before each renderer step; getPendingCount and setPendingCount expose it to other
	 * code.
	 */
	private int pendingCount;
	/**
	 * Fixed once in initLayout; when true a FixedLayoutRenderer is used and the timers, stepping
	 * and caching paths return early.
	 */
	private boolean isSpecial;
	/**
	 * True from loadLayoutData until layout is finished; startLayoutThread is launched only while
	 * it is still true.
	 */
	public boolean needsLayout;
	private AsyncHandler asyncHandler;
	/**
	 * Rows 0 to 5 mirror tables 84 to 89; when it is non-null, the build methods write page data
	 * here instead of into the tables.
	 */
	Object[][] cachedData;
	private int stateA;
	private int stateB;
	private float zoom;
	private boolean verticalScroll;

	/**
	 * Uses layout flags 7.
	 */
	public PageLayoutView(LayoutNode chart) {
		this(chart, (short) 7);
	}

	public PageLayoutView(LayoutNode chart, short flags) {
		initLayout(chart, true, flags);
	}

	/**
	 * Order matters: renderState must be filled and isSpecial known before the painter is chosen,
	 * and loadLayoutData must create the stores before the renderer's init receives them.
	 */
	protected void initLayout(LayoutNode chart, boolean visible, short layoutFlags) {
		this.layoutFlags = layoutFlags;
		setParent(chart);
		mode = 2;
		updater = new CellVisitState(this);
		// Both timers share this listener, so either one firing runs actionPerformed.
		repaintTimer = new Timer(200, this);
		idleTimer = new Timer(2000, this);
		timerEnabled = true;
		cacheState = new OffsetTable();
		setParent(chart);
		renderState = new CharStyle();
		TextDocument doc = getDocument();
		// Special fixed layout applies only to a PrintLayoutView whose editor reports version
		// 265537.
		isSpecial = doc.getEditor().getVersion() == 265537 && this instanceof PrintLayoutView;
		painter = getOrCreatePainter();
		doc.getEditor().fillRenderState((DocumentContext) doc, renderState);
		// Print views never use direct rendering, whatever the editor setting.
		renderState.directRender &= !(this instanceof PrintLayoutView);
		loadLayoutData(visible);
		((PageRenderer) painter).init(this, primaryStore, secondaryStore, tertiaryStore, auxStore, traverser);
		// Registers for global AWT events with mask 131192L; dispose and destroy remove the
		// listener again.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, 131192L);
	}

	/**
	 * Leaves every field unset; initLayout must be called before use.
	 */
	public PageLayoutView() {}

	/**
	 * 生成并保存分页信息.
	 */
	public void rebuildPages() {
		// Lays out every page, then saves one CellInfo per page plus run data into tables 84 to
		// 89, replacing what was there before.
		TextDocument doc = getDocument();
		boolean status = false;
		DocumentPane editor = (DocumentPane) getComponent();
		// Documents on a temporary path are neither laid out nor saved here.
		if (editor != null && CommonUtil.isTemporary(editor.getContext().getDocumentInfo().getPath())) {
			return;
		}
		// In io mode 25 layout still runs, but status stays true, so the tables are only cleared
		// and not rewritten.
		if (editor != null && editor.getIoMode() == 25) {
			status = true;
		}
		doc.beginBatch(2);
		try {
			// isBusy reports traverser.isFinished, so the loop steps until layout finishes and
			// calls updateView once, after the final step.
			for (boolean canDo = !isBusy(); canDo; canDo = !isBusy()) {
				pendingCount = 0;
				((PageRenderer) painter).layoutStep();
				if (isBusy()) {
					updateView();
				}
			}
		} catch (Exception ex) {
			status = true;
		} finally {
			doc.endBatch(2);
		}

		countA = countB = countC = countD = countE = 0;
		lastPos = 0L;
		// Cursors start at the same region values loadLayoutData uses for the secondary and
		// tertiary paragraph counts.
		headerPos = 3458764513820540928L;
		footerPos = 4611686018427387904L;
		AttrVector vector = doc.getEditor();
		try {
			boolean flag = vector.isUndoEnabled();
			// Undo is off while the tables are rewritten; the saved setting is restored on both
			// normal paths.
			vector.setUndoEnabled(false);
			AttrVector vector2 = doc.getShapeAttrs();
			// All six tables are emptied first, so stale pages from an earlier save do not
			// survive.
			CellLookup.removeEntries(doc, vector, 84, 0, CellLookup.getEntryCount(vector, 84), null);
			CellLookup.removeEntries(doc, vector, 85, 0, CellLookup.getEntryCount(vector, 85), null);
			CellLookup.removeEntries(doc, vector, 86, 0, CellLookup.getEntryCount(vector, 86), null);
			CellLookup.removeEntries(doc, vector, 87, 0, CellLookup.getEntryCount(vector, 87), null);
			CellLookup.removeEntries(doc, vector, 88, 0, CellLookup.getEntryCount(vector, 88), null);
			CellLookup.removeEntries(doc, vector, 89, 0, CellLookup.getEntryCount(vector, 89), null);
			if (status) {
				vector.setUndoEnabled(flag);
				return;
			}

			// Page entries start at index 2 of table 84; each buildFrameInfo call also fills
			// tables 85 to 89 and advances the counters.
			LayoutNode obj = getFirstChild();
			int i = 2;
			while (obj != null) {
				CellLookup.setEntry(doc, vector, 84, i, buildFrameInfo(doc, vector, vector2, obj));
				obj = obj.getNext();
				i++;
			}

			// i now counts pages, for example three pages leave i at 5, and 5 - 2 = 3.
			i -= 2;
			// Entry 0 holds the scale and entry 1 the page count; loadLayoutData reads both back.
			CellLookup.setEntry(doc, vector, 84, 0, new Float(DlgUtility.POINT_TO_PIXEL));
			CellLookup.setEntry(doc, vector, 84, 1, new Integer(i));
			vector.setUndoEnabled(flag);
		} catch (Exception ex) {
			// With the count entry null, loadLayoutData finds no Integer and treats the document
			// as having no saved pages.
			CellLookup.setEntry(doc, vector, 84, 1, null);
		}
	}

	/**
	 * Starts a background PageUpdateTask only when the document has a cache directory and
	 * pageCount is between 15 and 5000 inclusive; io mode 25 never starts it.
	 */
	public void startLayoutThread() {
		TextDocument doc = getDocument();
		DocumentPane editor = (DocumentPane) getComponent();
		if (editor != null && editor.getIoMode() == 25) {
			return;
		}
		if (((DocumentModel) doc).getCacheDir() != null && pageCount <= 5000 && pageCount >= 15) {
			new Thread(new PageUpdateTask(this, doc)).start();
		}
	}

	/**
	 * Builds one page's CellInfo; its shape array holds the getHeader shape first, then the
	 * getFooter shape, then one per child box, then getShapes and floating shapes, so three
	 * children with both edges give slots 0, 1 and 2 to 4.
	 */
	final CellInfo buildFrameInfo(TextDocument document, AttrVector vector, AttrVector vector2, LayoutNode obj) {
		SpanList2 layoutbox = (SpanList2) obj;
		CellInfo cellInfo = new CellInfo();
		// 统计页中的对象个数
		LayoutNode layoutnode1 = layoutbox.getFirstChild();
		int i = 0;
		while (layoutnode1 != null) {
			layoutnode1 = layoutnode1.getNext();
			i++;
		}
		// Header and footer take shape slots of their own, on top of the children.
		if (layoutbox.getHeader() != null) {
			i++;
		}
		if (layoutbox.getFooter() != null) {
			i++;
		}
		if (i > 0) {
			DoorShape[] args = new DoorShape[i];
			int l = 0;
			LayoutNode layoutnode3 = layoutbox.getHeader();
			if (layoutnode3 != null) {
				args[l] = ((LayoutElement2) layoutnode3).getShape();
				cellInfo.setHeaderIndex(l);
				// Data for a header or footer is saved only when this page is its parent; a node
				// owned by another page gets a shape slot but no new table entry, and the counter
				// is not advanced.
				if (layoutnode3.getParent() == layoutbox) {
					args[l].setInfoIndex(countD);
					// Row 4 of cachedData corresponds to table 88 and row 5 to table 89.
					if (cachedData != null) {
						cachedData[4][countD] = buildSimpleInfo(document, layoutnode3);
					} else {
						CellLookup.setEntry(document, vector, 88, countD, buildSimpleInfo(document, layoutnode3));
					}
					countD++;
				}
				l++;
			}
			LayoutNode layoutnode4 = layoutbox.getFooter();
			if (layoutnode4 != null) {
				args[l] = ((LayoutElement2) layoutnode4).getShape();
				cellInfo.setFooterIndex(l);
				if (layoutnode4.getParent() == layoutbox) {
					args[l].setInfoIndex(countE);
					if (cachedData != null) {
						cachedData[5][countE] = buildSimpleInfo(document, layoutnode4);
					} else {
						CellLookup.setEntry(document, vector, 89, countE, buildSimpleInfo(document, layoutnode4));
					}
					countE++;
				}
				l++;
			}
			LayoutNode layoutnode = layoutbox.getFirstChild();
			while (layoutnode != null) {
				// Each child box gets a row entry in table 85 (cachedData row 1), and its shape
				// remembers that entry's index.
				args[l] = ((LayoutBox) layoutnode).getShape();
				if (cachedData != null) {
					cachedData[1][countA] = buildRowInfo(document, layoutnode);
				} else {
					CellLookup.setEntry(document, vector, 85, countA, buildRowInfo(document, layoutnode));
				}
				args[l].setInfoIndex(countA);
				countA++;
				layoutnode = layoutnode.getNext();
				l++;
			}
			cellInfo.setShapes(args);
		}

		// Shapes from getShapes go after the slots above; the array is rebuilt, so 5 existing plus
		// 2 gives length 7 with the new ones at 5 and 6.
		List vector1 = layoutbox.getShapes(document, vector2);
		int l1 = vector1 != null ? vector1.size() : 0;
		if (l1 > 0) {
			DoorShape[] aeditorshape1 = cellInfo.getShapes();
			DoorShape[] aeditorshape2 = new DoorShape[l1];
			vector1.toArray(aeditorshape2);
			DoorShape[] aeditorshape;
			if (aeditorshape1 != null) {
				aeditorshape = new DoorShape[aeditorshape1.length + l1];
				System.arraycopy(aeditorshape1, 0, aeditorshape, 0, aeditorshape1.length);
			} else {
				aeditorshape = new DoorShape[l1];
			}
			System.arraycopy(aeditorshape2, 0, aeditorshape, aeditorshape.length - l1, l1);
			cellInfo.setShapes(aeditorshape);
		}
		// Floating shapes are appended in the same way, after everything else.
		List vector3 = layoutbox.getFloatingList();
		int i2 = vector3 != null ? vector3.size() : 0;
		if (i2 > 0) {
			DoorShape[] aeditorshape3 = cellInfo.getShapes();
			DoorShape[] aeditorshape4 = new DoorShape[i2];
			for (int l2 = 0; l2 < i2; l2++) {
				aeditorshape4[l2] = layoutbox.getFloatingShape(document, vector2, l2);
			}
			DoorShape[] aeditorshape5;
			if (aeditorshape3 != null) {
				aeditorshape5 = new DoorShape[aeditorshape3.length + i2];
				System.arraycopy(aeditorshape3, 0, aeditorshape5, 0, aeditorshape3.length);
			} else {
				aeditorshape5 = new DoorShape[i2];
			}
			System.arraycopy(aeditorshape4, 0, aeditorshape5, aeditorshape5.length - i2, i2);
			cellInfo.setShapes(aeditorshape5);
		}

		// Page metrics are stored alongside the shapes so that restore can rebuild the page
		// without laying it out.
		cellInfo.setAttrId(layoutbox.getTextRun().getAttrId(document));
		cellInfo.setFlow(layoutbox.getFlow());
		cellInfo.setPageSize(layoutbox.getPageSize());
		cellInfo.setPageNumber(layoutbox.pageNumber);
		cellInfo.setHeaderHeight(layoutbox.headerHeight);
		cellInfo.setFooterHeight(layoutbox.footerHeight);
		cellInfo.setColumnSpacing(layoutbox.columnSpacing);
		cellInfo.setDoublePage(layoutbox.isDoublePage());
		cellInfo.setWidth(layoutbox.getWidth());
		cellInfo.setHeight(layoutbox.getHeight());
		cellInfo.setContentHeight(layoutbox.getContentHeight());
		return cellInfo;
	}

	/**
	 * Builds the row entry for one child box, collecting a RunInfo for each of its children plus
	 * the runs around them that lastPos has not yet passed, so that hidden runs between rows are
	 * kept.
	 */
	private CellInfo buildRowInfo(TextDocument doc, LayoutNode obj) {
		LayoutBox rowbox = (LayoutBox) obj;
		CellInfo info = new CellInfo();
		LayoutNode layoutnode = rowbox.getFirstChild();
		Vector t = new Vector<>();
		for (; layoutnode != null; layoutnode = layoutnode.getNext()) {
			long l = layoutnode.getRangeStart(doc);
			// Hidden runs between the cursor and this child's start are saved first; the walk
			// stops at the first visible or missing run.
			while (l > lastPos) {
				int runpos = TextEditUtil.runIndexAt(doc, lastPos);
				LayoutNode run = primaryStore.get(runpos);
				if (run == null || !run.isHidden()) {
					break;
				}
				t.add(((LayoutElement) run).toRunInfo(doc));
				lastPos = run.getRangeEnd(doc);
			}
			t.add(((LayoutElement) layoutnode).toRunInfo(doc));
			// A child may cover more runs than its own range: whole runs up to its end offset are
			// added after it.
			long l2 = layoutnode.getRangeEnd(doc);
			long l1 = layoutnode.getEndOffset(doc);
			// The cursor moves to the range end only when that end does not pass the end offset.
			if (l2 <= l1) {
				lastPos = l2;
			}
			// A run reaching past l1 ends the walk without being added.
			while (l2 < l1) {
				int runpos = TextEditUtil.runIndexAt(doc, l2);
				LayoutNode run = primaryStore.get(runpos);
				l2 = run.getRangeEnd(doc);
				if (l2 > l1) {
					break;
				}
				t.add(((LayoutElement) run).toRunInfo(doc));
				lastPos = l2;
			}
		}
		// Trailing hidden runs up to the end of the area are attached to this row.
		long end = doc.getAreaEnd(lastPos);
		while (lastPos < end) {
			int runpos = TextEditUtil.runIndexAt(doc, lastPos);
			LayoutNode run = primaryStore.get(runpos);
			if (run == null || !run.isHidden()) {
				break;
			}
			t.add(((LayoutElement) run).toRunInfo(doc));
			lastPos = run.getRangeEnd(doc);
		}

		int j = t.size();
		if (j > 0) {
			RunInfo[] runInfos = new RunInfo[j];
			t.toArray(runInfos);
			info.setRuns(runInfos);
			t.clear();
		}

		// k counts leading plus trailing items, while t_1 and t_2 keep the two counts apart for
		// the note ranges.
		int k = 0;
		LayoutNode layoutnode1 = rowbox.getLeadingItems();
		int t_1 = 0;
		while (layoutnode1 != null) {
			layoutnode1 = layoutnode1.getNext();
			t_1++;
			k++;
		}

		LayoutNode layoutnode2 = rowbox.getTrailingItems();
		int t_2 = 0;
		while (layoutnode2 != null) {
			layoutnode2 = layoutnode2.getNext();
			t_2++;
			k++;
		}

		if (k > 0) {
			DoorShape[] aeditorshape = new DoorShape[k];
			LayoutNode headerItem = rowbox.getLeadingItems();
			int l3 = 0;
			// Leading items take shape slots from 0 and trailing items follow, so 2 leading and 1
			// trailing give start 0 with count 2, then start 2 with count 1.
			if (headerItem != null) {
				info.setHeaderNoteStart(l3);
				info.setHeaderNoteCount(t_1);
			}
			while (headerItem != null) {
				aeditorshape[l3] = ((RegionElement) headerItem).getShape();
				aeditorshape[l3].setInfoIndex(countB);
				if (cachedData != null) {
					// Leading items are saved from secondaryStore with the headerPos cursor into
					// table 86 (cachedData row 2).
					cachedData[2][countB] = buildStoreInfo(doc, headerItem, secondaryStore, true);
				} else {
					CellLookup.setEntry(doc, doc.getEditor(), 86, countB, buildStoreInfo(doc, headerItem, secondaryStore, true));
				}
				countB++;
				headerItem = headerItem.getNext();
				l3++;
			}

			LayoutNode footerItem = rowbox.getTrailingItems();
			if (footerItem != null) {
				info.setFooterNoteStart(l3);
				info.setFooterNoteCount(t_2);
			}
			while (footerItem != null) {
				aeditorshape[l3] = ((RegionElement) footerItem).getShape();
				aeditorshape[l3].setInfoIndex(countC);
				if (cachedData != null) {
					// Trailing items are saved from tertiaryStore with the footerPos cursor into
					// table 87 (cachedData row 3).
					cachedData[3][countC] = buildStoreInfo(doc, footerItem, tertiaryStore, false);
				} else {
					CellLookup.setEntry(doc, doc.getEditor(), 87, countC, buildStoreInfo(doc, footerItem, tertiaryStore, false));
				}
				countC++;
				footerItem = footerItem.getNext();
				l3++;
			}
			info.setShapes(aeditorshape);
		}

		// A sectionId of -1 means none, and it is not stored.
		if (rowbox.sectionId != -1) {
			info.setSectionId(rowbox.sectionId);
		}
		info.setAttrId(rowbox.getTextRun().getAttrId(doc));
		return info;
	}

	/**
	 * Saves one RunInfo per direct child, with no gap filling and no cursor.
	 */
	private CellInfo buildSimpleInfo(TextDocument document, LayoutNode obj) {
		CellInfo cellInfo = new CellInfo();
		LayoutNode layoutnode = obj.getFirstChild();
		// 统计对象的个数
		int i = 0;
		for (; layoutnode != null; layoutnode = layoutnode.getNext()) {
			i++;
		}
		// 保存对象数据
		if (i > 0) {
			RunInfo[] runInfos = new RunInfo[i];
			LayoutNode layoutnode2 = obj.getFirstChild();
			for (int k = 0; k < i; k++) {
				runInfos[k] = ((LayoutElement) layoutnode2).toRunInfo(document);
				layoutnode2 = layoutnode2.getNext();
			}
			cellInfo.setRuns(runInfos);
		}
		cellInfo.setAttrId(obj.getTextRun().getAttrId(document));
		return cellInfo;
	}

	/**
	 * Like buildRowInfo, but for runs from a given element map, using headerPos when isHeader is
	 * set and footerPos otherwise, and writing the cursor back at the end.
	 */
	private CellInfo buildStoreInfo(TextDocument doc, LayoutNode obj, ElementMap elementmap, boolean isHeader) {
		CellInfo cellInfo = new CellInfo();
		LayoutNode layoutnode = obj.getFirstChild();
		Vector t = new Vector<>();
		long l1 = isHeader ? headerPos : footerPos;
		for (; layoutnode != null; layoutnode = layoutnode.getNext()) {
			long l = layoutnode.getRangeStart(doc);
			LayoutNode ele;
			// Unlike buildRowInfo, this gap walk adds every run between the cursor and the child's
			// start, hidden or not.
			for (; l > l1; l1 = ele.getRangeEnd(doc)) {
				ele = elementmap.get(TextEditUtil.runIndexAt(doc, l1));
				t.add(((LayoutElement) ele).toRunInfo(doc));
			}

			t.add(((LayoutElement) layoutnode).toRunInfo(doc));

			long l3 = layoutnode.getRangeEnd(doc);
			long l2 = layoutnode.getEndOffset(doc);
			if (l3 <= l2) {
				l1 = l3;
			}
			while (l3 < l2) {
				LayoutNode next = elementmap.get(TextEditUtil.runIndexAt(doc, l3));
				l3 = next.getRangeEnd(doc);
				if (l3 > l2) {
					break;
				}
				t.add(((LayoutElement) next).toRunInfo(doc));
				l1 = l3;
			}
		}
		// Only hidden runs are taken after the last child, up to the area end.
		long end = doc.getAreaEnd(l1);
		LayoutNode ele;
		for (; l1 < end; l1 = ele.getRangeEnd(doc)) {
			ele = elementmap.get(TextEditUtil.runIndexAt(doc, l1));
			if (ele == null || !ele.isHidden()) {
				break;
			}
			t.add(((LayoutElement) ele).toRunInfo(doc));
		}
		if (isHeader) {
			headerPos = l1;
		} else {
			footerPos = l1;
		}

		// 保存对象数据
		int i = t.size();
		if (i > 0) {
			RunInfo[] runInfos = new RunInfo[i];
			t.toArray(runInfos);
			cellInfo.setRuns(runInfos);
			t.clear();
		}
		cellInfo.setAttrId(obj.getTextRun().getAttrId(doc));
		return cellInfo;
	}

	/**
	 * 加载排版数据.
	 */
	protected void loadLayoutData(boolean visible) {
		// Layout is required until a later step finishes it.
		needsLayout = true;

		TextDocument doc = getDocument();
		CellStyle charstyle = (CellStyle) doc.getEditor();

		// The three paragraph counts size the stores and are checked again to confirm a restore
		// was complete.
		int primary = doc.getParagraphCount(0L);
		int secondary = doc.getParagraphCount(3458764513820540928L);
		int tertiary = doc.getParagraphCount(4611686018427387904L);
		primaryStore = new SpanList(primary);
		secondaryStore = new SpanList(secondary);
		tertiaryStore = new SpanList(tertiary);
		auxStore = new SpanList();
		traverser = new DrawSurface(primaryStore, tertiaryStore, secondaryStore, doc);
		// Integer.MAX_VALUE means no relayout start is pending yet.
		traverser.setStartIndex(Integer.MAX_VALUE);
		int i = 0;
		AttrVector vector = doc.getEditor();
		// Reads the saved page count and writes 0 back with undo off, so a later load finds no
		// saved count and can only restore from the cache file.
		Object obj1 = CellLookup.getValueAt(vector, 84, 1);
		if (obj1 instanceof Integer) {
			i = (Integer) obj1;
			boolean flag = vector.isUndoEnabled();
			vector.setUndoEnabled(false);
			CellLookup.setEntry(doc, vector, 84, 1, new Integer(0));
			vector.setUndoEnabled(flag);
		}
		// Fixed layout builds everything at once and skips caching and the fill load.
		if (isSpecial) {
			initStoresFromModel(doc);
			return;
		}
		// Pairs of (page-count limit, page size): a count of 700 fails 50, 100 and 500 and is
		// below 1000, so size 300 is chosen.
		int[] pagesize = {50, 50, 100, 100, 500, 200, 1000, 300, 5000, 1000};
		for (int j = 0; j < pagesize.length / 2; j++) {
			if (i < pagesize[j * 2]) {
				setPageSize(pagesize[j * 2 + 1]);
				break;
			}
		}

		// When pageBuffer is still null, for example with 8000 saved pages, the last size, 1000,
		// is used.
		if (pageBuffer == null) {
			setPageSize(pagesize[pagesize.length - 1]);
		}
		DocumentPane editor = (DocumentPane) getComponent();
		// Without a component the stores stay empty and no fill is loaded.
		if (editor == null) {
			return;
		}
		// The cache file name is the cache directory string followed by the hash code of the
		// literal.
		File file = new File(String.valueOf(((DocumentModel) doc).getCacheDir()) + "vinfo.txt".hashCode());
		boolean flag2 = !(this instanceof PrintLayoutView) && ((DocumentModel) doc).getCacheDir() != null && file.exists();
		Object obj2 = editor.getContext().getAttribute("EIO_Drop");
		LayoutDocument doc2 = editor.getContext().getDocumentInfo().getLayoutDocument();
		// flag3 true means build from scratch; a restore is tried only when every listed condition
		// holds, and a CJK document also needs the cache file.
		boolean flag3 = !(doc2 != null && visible && (i > 0 || flag2) && !((ModelAttrVector) doc.getEditor()).locked
				&& !((DocumentModel) doc).isPrinting() && !doc2.isDirty() && doc2.getSettings().isCacheEnabled()
				&& (!FontUtils.isCjkDocument(doc2) || flag2) && !isSpecialCase(doc, charstyle)
				&& (obj2 == null || !((Boolean) obj2).booleanValue()));
		if (!flag3) {
			// The saved scale is read so that restored coordinates can be rescaled; without it the
			// standard factor is assumed.
			Object obj3 = CellLookup.getValueAt(doc.getEditor(), 84, 0);
			if (obj3 != null) {
				pointScale = (Float) obj3;
				if (pointScale != DlgUtility.POINT_TO_PIXEL) {
					hasCustomScale = true;
				}
			} else {
				pointScale = DlgUtility.POINT_TO_PIXEL;
			}
			SpanList2 prev = null;
			SpanList2 actual = null;
			// Page entries run from index 2 to i - 1; i == 2 means no saved count, so the pages
			// come from the cache file.
			i += 2;
			try {
				// 尝试从缓存文件恢复分页数据
				if (i == 2) {
					ObjectInputStream objectinputstream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
					cachedData = (Object[][]) objectinputstream.readObject();
					objectinputstream.close();
					// The file's row 0 supplies the page count and scale, as entries 0 and 1 of
					// table 84 do.
					i = ((Integer) cachedData[0][1]).intValue() + 2;
					pointScale = (Float) cachedData[0][0];
					if (pointScale != DlgUtility.POINT_TO_PIXEL) {
						hasCustomScale = true;
					}
				}
				// Each page is linked after the previous one and restored from its entry; the
				// first failure stops the loop and forces a rebuild.
				for (int i1 = 2; i1 < i; i1++) {
					actual = new SpanList2();
					actual.setPageIndex(i1 - 2);
					appendPage(prev, actual);
					flag3 = !actual.restore(doc, this, i1, cachedData);
					if (flag3) {
						break;
					}
					// Content height is compared before and after layoutContent; when the page is
					// empty or overflowed its usable height, setLast marks whether it is the final
					// entry.
					float pageheight = actual.getContentHeight();
					actual.layoutContent();
					if (actual.getContentHeight() <= 0.0F || pageheight > actual.getHeight() - actual.getTopMargin() - actual.getBottomMargin()) {
						actual.setLast(i1 == i - 1);
					}
					prev = actual;
				}
			} catch (Exception exception1) {
				flag3 = true;
			}
			// A restore counts only if each store ends up with exactly its paragraph count of
			// elements.
			if (!flag3 && primaryStore.size() == primary && secondaryStore.size() == secondary && tertiaryStore.size() == tertiary) {
				if (editor == null) {
					return;
				}
				editor.setCacheLoaded(true);
				traverser.reset();
				layoutDirty = false;
				LayoutUtils.setLastPage(this, actual);
			} else {
				// Partial restores are discarded so the rebuild starts from empty stores.
				flag3 = true;
				primaryStore.clear();
				secondaryStore.clear();
				tertiaryStore.clear();
				auxStore.clear();
			}
		}
		if (flag3) {
			// Floating objects are moved to their saved positions from the table entries, and
			// errors are ignored.
			if (visible && i > 0) {
				try {
					i += 2;
					for (int l2 = 2; l2 < i; l2++) {
						placeSolidObjects(doc, l2);
					}
				} catch (Exception exception2) {
				}
			}
			TextRun textrun = doc.getParagraphElement(0L);
			// A first page of type layoutFlags with a child of type 6 is created when none exists,
			// and every primary element is parented to that child.
			LayoutNode layoutnode = getFirstChild();
			LayoutNode firstSpanList2;
			if (layoutnode == null) {
				LayoutNode page = DrawObjectFactory.createFromType(textrun, layoutFlags, null);
				addChild(page);
				page.setDirty(true);
				((Anchor) page).setPageIndex(0);
				firstSpanList2 = DrawObjectFactory.createFromType(textrun, (short) 6, null);
				page.addChild(firstSpanList2);
			} else {
				firstSpanList2 = layoutnode.getFirstChild();
			}

			// One element is created per run index in each region; only primary elements get a
			// parent here.
			int l3 = TextEditUtil.getFirstRunIndex(doc, 0L);
			int k2 = TextEditUtil.getRunEnd(doc, 0L);
			for (int i3 = l3; i3 < k2; i3++) {
				LayoutNode element = DrawObjectFactory.createElement(charstyle, doc.getLeafAtIndex(i3, 0), doc);
				primaryStore.add(element);
				element.setDirty(true);
				element.setParent(firstSpanList2);
			}
			l3 = TextEditUtil.getFirstRunIndex(doc, 3458764513820540928L);
			k2 = TextEditUtil.getRunEnd(doc, 3458764513820540928L);
			for (int i3 = l3; i3 < k2; i3++) {
				LayoutNode element = DrawObjectFactory.createElement(charstyle, doc.getLeafAtIndex(i3, 0), doc);
				secondaryStore.add(element);
				element.setDirty(true);
			}

			l3 = TextEditUtil.getFirstRunIndex(doc, 4611686018427387904L);
			k2 = TextEditUtil.getRunEnd(doc, 4611686018427387904L);
			for (int i3 = l3; i3 < k2; i3++) {
				LayoutNode element = DrawObjectFactory.createElement(charstyle, doc.getLeafAtIndex(i3, 0), doc);
				tertiaryStore.add(element);
				element.setDirty(true);
			}

			// The dirty flags make layoutPage invalidate the whole body on its next call.
			layoutDirty = true;
			traverser.setModified(true);
			modified = true;
		}
		loadFillFromData(doc);
	}

	/**
	 * Wires the stores into the renderer and lays out everything, then runs the fixed layout with
	 * clipping and marks turned off.
	 */
	private void initStoresFromModel(TextDocument doc) {
		((PageRenderer) painter).init(this, primaryStore, secondaryStore, tertiaryStore, auxStore, traverser);
		((PageRenderer) painter).layoutAll(this, doc);
		renderState.clipEnabled = false;
		renderState.marksEnabled = false;
		((FixedLayoutRenderer) painter).layoutFixed(this, doc);
		traverser.reset();
		pendingCount = 0;
	}

	/**
	 * Same as the tail of initStoresFromModel, repeating only the fixed layout.
	 */
	protected void resetLayout(TextDocument doc) {
		renderState.clipEnabled = false;
		renderState.marksEnabled = false;
		((FixedLayoutRenderer) painter).layoutFixed(this, doc);
		traverser.reset();
		pendingCount = 0;
	}

	/**
	 * 按保存的页信息恢复浮动对象的位置.
	 */
	private void placeSolidObjects(TextDocument doc, int index) {
		AttrVector vector = doc.getEditor();
		// A pointScale of 0 means no scale has been read yet.
		if (pointScale == 0.0F) {
			Object obj = vector != null ? CellLookup.getValueAt(vector, 84, 0) : null;
			if (obj != null) {
				pointScale = (Float) obj;
			} else {
				pointScale = DlgUtility.POINT_TO_PIXEL;
			}
		}
		CellInfo info = (CellInfo) CellLookup.getValueAt(vector, 84, index);
		if (info == null) {
			return;
		}
		DoorShape[] ashape = info.getShapes();
		if (ashape == null) {
			return;
		}
		int k = 0;
		// Header and footer slots, and the run of kind -1 shapes after them, are skipped.
		if (info.getHeaderIndex() >= 0) {
			k++;
		}
		if (info.getFooterIndex() >= 0) {
			k++;
		}
		int length = ashape.length;
		for (int j = k; j < length && ashape[j].getKind() == -1; j++) {
			k++;
		}

		AttrVector shapeVector = doc.getShapeAttrs();
		// Converts saved coordinates to the current factor; f is 1 when the page was saved at the
		// standard scale.
		float f = DlgUtility.POINT_TO_PIXEL / pointScale;
		for (int j = k; j < length; j++) {
			DoorShape shape2 = ashape[j];
			if (shape2 == null) {
				break;
			}
			// Only shape kinds 5 and 11 are looked up in shape table 49.
			if (shape2.getKind() == 5 || shape2.getKind() == 11) {
				ISolidObject image2 = (ISolidObject) CellLookup.getValueAt(shapeVector, 49, shape2.getObjectIndex());
				// setHasLayout marks the object, so later calls leave it alone.
				if (image2 != null && !image2.isHasLayout()) {
					image2.setHasLayout(true);
					if (image2.getLayoutByPointer() != null) {
						float newX = shape2.getX() * f;
						float newY = shape2.getY() * f;
						Rectangle2D oldRect = image2.getShowBounds(3);
						if (oldRect != null) {
							// The object moves by the gap between saved and shown position: saved
							// x 120, shown x 100 and location x 30 give a new location x of 50.
							float newX2 = (float) (newX - oldRect.getX());
							float newY2 = (float) (newY - oldRect.getY());
							Point2D p = image2.getLocationPoint();
							if (p != null) {
								newX2 = (float) (newX2 + p.getX());
								newY2 = (float) (newY2 + p.getY());
							}
							image2.setLocationPoint(new Point2D.Float(newX2, newY2));
						}
					}
				}
			}
		}
	}

	@Override
	public void onBeginEvent(TextEvent textevent) {
		// Invalidates the span the event covers, from its offset to offset plus length.
		long l = textevent.getOffset();
		scheduleRepaint(0.0F, 0.0F, 0.0F, 0.0F, l, l + textevent.getLength());
	}

	@Override
	public void onEndEvent(TextEvent textevent) {
		// Same invalidation as onBeginEvent, for the end of the event.
		long l = textevent.getOffset();
		scheduleRepaint(0.0F, 0.0F, 0.0F, 0.0F, l, l + textevent.getLength());
	}

	@Override
	public void onEventEdit(TextEvent event) {
		// Runs inside batch 2, which the finally block closes on every return.
		TextDocument document = getDocument();
		try {
			document.beginBatch(2);
			((UndoableEditAdapter) document.getHandler(22)).getUndoManager().commit();
			// Types 32, 64 and 2048 cause no layout work.
			if (event.getType() == 32 || event.getType() == 64 || event.getType() == 2048) {
				return;
			}
			long pos = event.getOffset();
			long region = TextEditUtil.getTypeBits(pos);
			// A view of type 47 ignores edits in the two floating-frame regions.
			if (getType() == 47 && (region == 2305843009213693952L || region == 1152921504606846976L)) {
				return;
			}
			// Flag 8388608 only checks the screen rotation.
			if (event.getFlags() == 8388608) {
				updateRotation();
				return;
			}
			if (event.equals(getLastEditEvent())) {
				return;
			}
			setLastEditEvent(event);

			// 浮动对象的数据发生变化时交给文本框处理
			if (TextEditUtil.getTypeBits(pos) == 5764607523034234880L) {
				int pos1 = TextEditUtil.typeBitsOf(pos);
				if (solidObjects != null && pos1 < solidObjects.length && solidObjects[pos1] != null) {
					LayoutNode frame = ((TextContent) solidObjects[pos1].getDataByPointer()).getTextFrame();
					if (frame != null) {
						frame.onEventEdit(event);
					}
				}
				return;
			}

			// Type bits 0x2000 and 0x4000 mark the listed objects' wrap for recalculation; 0x100
			// and 0x200 invalidate each object's root frame and reset its range.
			if ((event.getType() & 0x2000) != 0) {
				ISolidObject[] solids = event.getLayoutObjects();
				if (solids != null) {
					for (int i = 0; i < solids.length; i++) {
						if (solids[i] != null) {
							((TextContent) solids[i].getDataByPointer()).invalidateWrap();
						}
					}
				}
			} else if ((event.getType() & 0x4000) != 0) {
				ISolidObject[] solids = event.getLayoutObjects();
				if (solids != null) {
					for (int i = 0; i < solids.length; i++) {
						if (solids[i] != null) {
							((TextContent) solids[i].getDataByPointer()).invalidateWrap();
						}
					}
				}
			} else if ((event.getType() & 0x100) != 0 || (event.getType() & 0x200) != 0) {
				ISolidObject[] solids = event.getLayoutObjects();
				if (solids != null) {
					for (int i = 0; i < solids.length; i++) {
						if (solids[i] != null) {
							TextContent layout = (TextContent) solids[i].getDataByPointer();
							if (layout.getTextFrame() != null) {
								TextFrame tb = layout.getTextFrame().getRootFrame();
								if (tb != null) {
									tb.invalidate();
									CellRange.resetRange(tb, -1L, -1L);
								}
							}
						}
					}
				}
			}
			lastEvent = event;
			lastBounds = null;
			// Type bit 4 with flag 0x100000 reloads renderState, keeping direct rendering off for
			// print views.
			if ((event.getType() & 4) != 0 && (event.getFlags() & 0x100000) != 0) {
				document.getEditor().fillRenderState((DocumentContext) document, renderState);
				renderState.directRender &= !(this instanceof PrintLayoutView);
			}
			// onEventTail schedules the repaint and clears the per-edit state set by
			// onEventCommit.
			onEventTail(event);
		} finally {
			document.endBatch(2);
		}
	}

	/**
	 * Applies a committed change to the stores, then moves the traverser's relayout start back to
	 * the first page that must be rebuilt.
	 */
	@Override
	public void onEventCommit(TextEvent event) {
		// Filters the same types and flags as onEventEdit.
		if (event.getType() == 32 || event.getType() == 64 || event.getType() == 2048 || event.getFlags() == 8388608) {
			return;
		}
		long lStartPos = event.getOffset();
		long l2 = TextEditUtil.getTypeBits(lStartPos);
		if (getType() == 47 && (l2 == 2305843009213693952L || l2 == 1152921504606846976L)) {
			return;
		}
		if (event.equals(getLastCommitEvent())) {
			return;
		}
		setLastCommitEvent(event);

		TextDocument doc = getDocument();
		// 浮动对象的数据发生变化时交给文本框处理
		if (l2 == 5764607523034234880L) {
			int pos = TextEditUtil.typeBitsOf(lStartPos);
			if (solidObjects != null && pos < solidObjects.length && solidObjects[pos] != null) {
				TextFrame tb = ((TextContent) solidObjects[pos].getDataByPointer()).getTextFrame();
				if (tb != null) {
					tb.onEventCommit(event);
				}
			}
			return;
		}
		// Cleared under the lock that finishLayout steps under, so background steps pause until a
		// timer tick sets it again.
		synchronized (this) {
			timerEnabled = false;
		}

		// Records the commit offset for the region, which isBeforeEnd uses until onEventTail
		// resets it.
		if (l2 == 0L) {
			minPosA = lStartPos;
		} else if (l2 == 3458764513820540928L) {
			minPosB = lStartPos;
		} else if (l2 == 4611686018427387904L) {
			minPosC = lStartPos;
		} else if (l2 == 1152921504606846976L) {
			minPosD = lStartPos;
		} else if (l2 == 2305843009213693952L) {
			minPosE = lStartPos;
		}
		CellStyle bundle = (CellStyle) doc.getEditor();

		boolean headerchanged = false;
		AttrGroup attr1 = event.getHeaderChange();
		// A header change replaces runs in secondaryStore at the mapped index, and this view
		// stands in as parent when no element exists there.
		if (attr1 != null) {
			int index = TextEditUtil.headerIndexOf(doc, attr1.getIndex());
			LayoutNode obj1 = secondaryStore.get(index);
			if (obj1 == null) {
				obj1 = this;
			}
			applyChildChanges(doc, obj1, attr1.getAddedRuns(), attr1.getRemovedRuns(), secondaryStore, index, bundle);
			traverser.setModified(true);
			if (!modified) {
				modified = true;
			}
			headerchanged = true;
		}

		AttrGroup attr2 = event.getFooterChange();
		if (attr2 != null) {
			int index = TextEditUtil.footerIndexOf(doc, attr2.getIndex());
			LayoutNode obj2 = tertiaryStore.get(index);
			if (obj2 == null) {
				obj2 = this;
			}
			applyChildChanges(doc, obj2, attr2.getAddedRuns(), attr2.getRemovedRuns(), tertiaryStore, index, bundle);
			traverser.setModified(true);
			if (!modified) {
				modified = true;
			}
			headerchanged = true;
		}

		// For note and endnote changes, the removed runs are taken out of auxStore from last to
		// first.
		AttrGroup attr3 = event.getNoteChange();
		if (attr3 != null) {
			TextRun[] temp2 = attr3.getRemovedRuns();
			if (temp2 != null) {
				for (int i = temp2.length - 1; i >= 0; i--) {
					if (temp2[i] != null && auxStore != null) {
						auxStore.removeRun(temp2[i], doc);
					}
				}
			}
			traverser.setModified(true);
			if (!modified) {
				modified = true;
			}
		}

		AttrGroup attr4 = event.getEndnoteChange();
		if (attr4 != null) {
			TextRun[] temp2 = attr4.getRemovedRuns();
			if (temp2 != null) {
				for (int i = temp2.length - 1; i >= 0; i--) {
					if (temp2[i] != null && auxStore != null) {
						auxStore.removeRun(temp2[i], doc);
					}
				}
			}
			traverser.setModified(true);
			if (!modified) {
				modified = true;
			}
		}

		long l6 = lStartPos;
		// findOperation returns -1 for no table operation; any other value is applied, 7 marks a
		// layout change and values above 0 mark the traverser modified.
		int changeflag2 = CursorFinder.findOperation(event, this, headerchanged);
		if (changeflag2 != -1) {
			LayoutUtils.applyCellOperation(changeflag2, event, this);
			layoutChanged = changeflag2 == 7;
			if (changeflag2 > 0) {
				traverser.setModified(true);
			}
			if (!modified) {
				modified = true;
			}
		}

		AttrGroup attr9 = event.getRunChange();
		// Run changes are applied only when no table operation was found.
		if (attr9 != null && changeflag2 == -1) {
			int index = attr9.getIndex();
			TextRun[] atruns = attr9.getRemovedRuns();
			TextRun[] atruns2 = attr9.getAddedRuns();
			long pos = event.getOffset();
			LayoutNode[] obj2 = new LayoutNode[atruns.length];
			LayoutNode[] obj3 = new LayoutNode[atruns2.length];
			ElementMap store = getStoreFor(pos);
			if (store != null) {
				// New elements take the parent of the element just before the insertion index
				// (index 0 when inserting at the start).
				LayoutNode nodetmp = store.get(index > 0 ? index - 1 : 0);
				LayoutNode parent = nodetmp != null ? nodetmp.getParent() : null;
				Anchor obj4 = previousItem;
				// previousItem keeps the page with the lower index across commits until
				// onEventTail clears it.
				previousItem = LayoutUtils.findCellStyle(parent);
				if (previousItem != null && obj4 != null && obj4.getIndex() < previousItem.getIndex()) {
					previousItem = obj4;
				}
				for (int i = 0; i < atruns2.length; i++) {
					obj3[i] = DrawObjectFactory.createElement(bundle, atruns2[i], doc);
					obj3[i].setParent(parent);
					obj3[i].setDirty(true);
				}
				// obj2 only supplies its length, so the call removes as many entries as there were
				// removed runs, then inserts the new elements at the same index.
				updateStore(pos, index, obj3, obj2);
			}
			if (!modified) {
				modified = true;
			}
			traverser.setModified(true);
		}

		int l9 = event.getFlags();
		if (getType() == 47) {
			((ContentsPageView) this).setContentsDirty(false);
		}

		// Flag 0x100000 forces relayout from the start; frames are prepared in one pass and laid
		// out in a second, so all are prepared before any is laid out.
		if ((l9 & 0x100000) != 0) {
			if (getType() == 47) {
				((ContentsPageView) this).setContentsDirty(true);
			}
			traverser.setModified(true);
			if (solidObjects != null && solidObjects.length > 0 && event.getType() != 4096) {
				for (int i = 0; i < 2; i++) {
					for (int i1 = solidObjects.length - 1; i1 >= 0; i1--) {
						if (solidObjects[i1] != null && solidObjects[i1].getDataByPointer() instanceof TextContent) {
							TextFrame tb = ((TextContent) solidObjects[i1].getDataByPointer()).getTextFrame();
							if (tb != null) {
								if (i == 0) {
									tb.prepareLayout();
								} else if (i == 1) {
									tb.layoutFrame();
								}
							}
						}
					}
				}
			}
			traverser.setStartIndex(0);
			traverser.setPending(null);
			traverser.setStartPage(null);
			if (!modified) {
				modified = true;
			}
			layoutChanged = true;
			return;
		}
		// Flag 0x40000 moves the start to the paragraph's start (or one past it, depending on
		// anchor mode) unless the paragraph is at the area start, then re-lays out frames when no
		// frame is being edited.
		if ((l9 & 0x40000) != 0) {
			TextRun _ite = doc.getParagraphElement(l6);
			if (_ite != null) {
				long start = _ite.getStart(doc);
				if (start > doc.getAreaStart(start)) {
					l6 = bundle.getAnchorMode((AttrRun) _ite) == 1 ? start : start + 1L;
				} else {
					l6 = doc.getAreaStart(start);
				}
			}
			traverser.setModified(true);
			if (solidObjects != null && solidObjects.length > 0 && event.getType() != 4096) {
				for (int i = 0; i < 2; i++) {
					for (int i1 = solidObjects.length - 1; i1 >= 0; i1--) {
						if (solidObjects[i1] != null) {
							DocumentPane pane = EditorHelper.getPane(((DocumentModel) doc).getPaneKey());
							boolean b = false;
							if (ShapeEditMode.isFrameEditing(pane.getEditState(), pane.getTextRange().getMode())) {
								b = true;
							}
							if (!b && solidObjects[i1].getDataByPointer() instanceof TextContent) {
								TextFrame tb = ((TextContent) solidObjects[i1].getDataByPointer()).getTextFrame();
								if (tb != null) {
									if (i == 0) {
										tb.prepareLayout();
									} else if (i == 1) {
										tb.layoutFrame();
									}
								}
							}
						}
					}
				}
			}
			if (solidObjects != null && solidObjects.length > 0) {
				for (int i1 = solidObjects.length - 1; i1 >= 0; i1--) {
					if (solidObjects[i1] != null && (TextContent) solidObjects[i1].getDataByPointer() != null) {
						TextFrame tb = ((TextContent) solidObjects[i1].getDataByPointer()).getTextFrame();
						if (tb != null) {
							tb.refresh();
						}
					}
				}
			}
			if (!modified) {
				modified = true;
			}
			layoutChanged = true;
		}

		// Flags 0x20000 and 0x80000 mark a layout change, except for event type 1024.
		if (((l9 & 0x20000) != 0 || (l9 & 0x80000) != 0) && event.getType() != 1024) {
			if (!modified) {
				modified = true;
			}
			traverser.setModified(true);
			layoutChanged = true;
		}
		// Flag 0x400000 reloads the background only when its id changed, then refreshes
		// renderState when a fill is set.
		if ((l9 & 0x400000) != 0) {
			// 背景发生变化
			if (bundle.getBackgroundId((DocumentContext) doc) != cachedMode) {
				loadFillFromData(doc);
				Component runTime = getComponent();
				if (runTime != null) {
					runTime.repaint();
				}
			}
			if (fillPaint != null) {
				bundle.fillRenderState((DocumentContext) doc, renderState);
			}
		}

		if (l2 == 0L) {
			// For repeated table rows, the start is clamped into the area and walked back over
			// repeat rows until a row on the page before the changed page is reached.
			if ((l9 & 0x20000) != 0) {
				if (l6 >= doc.getAreaEnd(l2)) {
					l6 = doc.getAreaEnd(l2) - 1L;
				}
				TextRun ite2 = doc.getLeafElement(l6);
				if (ite2 != null) {
					l6 = ite2.getStart(doc);
				}
				LayoutNode item2 = LayoutUtils.getPage(primaryStore.findAt(l6, doc));
				LayoutNode layoutnode1 = item2 != null ? item2.getPrevious() : item2;
				TextRun atHelper;
				for (; l6 > 0L; l6 = atHelper.getStart(doc)) {
					l6 -= 1L;
					atHelper = doc.getLeafElement(l6);
					if (!bundle.isRepeatRow(atHelper) || layoutnode1 == LayoutUtils.getPage(primaryStore.findAt(l6, doc))) {
						break;
					}
				}
			} else {
				if (l6 >= doc.getAreaEnd(l2)) {
					l6 = doc.getAreaEnd(l2) - 1L;
				}
				TextRun _ite = doc.getLeafElement(l6);
				if (_ite != null) {
					if (!bundle.isPageBreak(_ite) && !bundle.isSectionBreak(_ite)) {
						int i = TextEditUtil.runIndexAt(doc, l6);
						LayoutNode layoutnode = primaryStore.get(i);
						if (layoutnode != null && layoutnode.getPrevious() == null) {
							l6 = _ite.getStart(doc);
						}
					} else {
						l6 = _ite.getStart(doc);
					}
				}
				l6 -= 1L;
			}
		} else if (l2 == 3458764513820540928L) {
			TextRun _ite = doc.getHeaderAt(l6);
			if (_ite != null) {
				l6 = ((AttrRun) _ite).getContentStart(doc);
			}
		} else if (l2 == 4611686018427387904L) {
			TextRun _ite = doc.getFooterAt(l6);
			if (_ite != null) {
				l6 = ((AttrRun) _ite).getContentStart(doc);
			}
		} else if (l2 == 1152921504606846976L) {
			TextRun _ite = doc.getParagraphElement(l6);
			if (_ite != null) {
				l6 = _ite.getStart(doc);
			}
		} else if (l2 == 2305843009213693952L) {
			TextRun _ite = doc.getParagraphElement(l6);
			if (_ite != null) {
				l6 = _ite.getStart(doc);
			}
		} else {
			l6 -= 1L;
		}

		// A negative start falls back to the run index of the original offset.
		int i = l6 < 0L ? TextEditUtil.runIndexAt(doc, lStartPos) : TextEditUtil.runIndexAt(doc, l6);
		LayoutNode layoutnode = LayoutUtils.findCellStyle(primaryStore.get(i));
		long j = PageLayout3.getInstance().findRelayoutStart((TextPane) getComponent(), l6, lStartPos, traverser, layoutnode, doc);
		if (j > 0L) {
			TextRun _ite = doc.getLeafElement(j);
			if (_ite != null) {
				j = _ite.getStart(doc);
			}
		}
		// A result of 0 or below restarts layout from the first page.
		if (j <= 0L) {
			traverser.setStartIndex(0);
			traverser.setPending(null);
			traverser.setStartPage(null);
			return;
		}
		// An earlier pending start is kept, since it already covers this change.
		if (i >= traverser.getStartIndex()) {
			return;
		}
		if (layoutnode != null && layoutnode.getPrevious() != null) {
			// 跳过重复的标题行, 找到需要重排的起始页
			LayoutNode layoutnode2;
			// Walks back over pages whose first line is stale, repeated or the first row of a
			// repeated block, so relayout begins on a page that starts cleanly.
			for (layoutnode2 = layoutnode.getFirstChild().getFirstChild();
					layoutnode2 != null && (layoutnode2.isStale() || layoutnode2.isRepeated() || shouldSkipBreak(doc, bundle, layoutnode2.getTextRun()));
					layoutnode2 = layoutnode != null && layoutnode.getFirstChild() != null ? layoutnode.getFirstChild().getFirstChild() : null) {
				layoutnode = layoutnode.getPrevious();
			}
			// If the walk runs past the first page, only the start page is cleared and the index
			// is kept.
			if (layoutnode2 == null) {
				traverser.setStartPage(null);
				return;
			}
			long l7 = layoutnode2.getStartOffset(doc);
			int k = TextEditUtil.runIndexAt(doc, l7);
			// The start index is only ever lowered here.
			if (k < traverser.getStartIndex()) {
				traverser.setStartIndex(k);
				traverser.setStartPage((Anchor) layoutnode);
				((Anchor) layoutnode).setBreakRun(doc.getParagraphElement(l7));
			}
			return;
		}
		// A changed page with no previous page restarts layout from the beginning.
		traverser.setStartIndex(0);
		traverser.setPending(null);
		traverser.setStartPage(null);
	}

	/**
	 * Removes the sub-runs of every removed run, then inserts elements for the added sub-runs at
	 * the same index; two removed runs with 3 and 1 sub-runs remove 4 entries.
	 */
	private void applyChildChanges(TextDocument doc, LayoutNode parent, TextRun[] added, TextRun[] removed, ElementMap store,
			int startIdx, CellStyle bundle) {
		int removedCount = removed != null ? removed.length : 0;
		int totalRemove = 0;
		for (int ri = 0; ri < removedCount; ri++) {
			totalRemove += doc.getSubRuns(removed[ri]).length;
		}
		if (totalRemove > 0) {
			store.remove(startIdx, totalRemove);
		}
		int addedCount = added != null ? added.length : 0;
		if (addedCount > 0) {
			Vector newElements = new Vector<>();
			for (int ai = 0; ai < addedCount; ai++) {
				TextRun[] runs = doc.getSubRuns(added[ai]);
				for (int ri = 0; ri < runs.length; ri++) {
					LayoutNode child = DrawObjectFactory.createElement(bundle, runs[ri], doc);
					child.setParent(parent);
					child.setDirty(true);
					newElements.add(child);
				}
			}
			LayoutNode[] insertSlice = new LayoutNode[newElements.size()];
			newElements.copyInto(insertSlice);
			store.insert(startIdx, insertSlice);
			newElements.clear();
		}
	}

	/**
	 * True for the first row of a repeated block: the run is a repeat row and the leaf just before
	 * it is not.
	 */
	private boolean shouldSkipBreak(TextDocument doc, CellStyle bundle, TextRun run) {
		if (run == null) {
			return false;
		}
		if (bundle.isRepeatRow(run)) {
			long i2 = run.getStart(doc);
			if (i2 > 0L) {
				TextRun item2 = doc.getLeafElement(i2 - 1L);
				if (item2 != null) {
					return !bundle.isRepeatRow(item2);
				}
			}
		}
		return false;
	}

	/**
	 * Maps a position's region to its store, creating a missing secondary or tertiary store and
	 * registering it with the traverser; other regions give null.
	 */
	private ElementMap getStoreFor(long pos) {
		ElementMap store = null;
		long longFlag = TextEditUtil.getTypeBits(pos);
		if (longFlag == 0L) {
			store = primaryStore;
		} else if (longFlag == 3458764513820540928L) {
			if (secondaryStore == null) {
				secondaryStore = new SpanList();
				traverser.setHeaderStore(secondaryStore);
			}
			store = secondaryStore;
		} else if (longFlag == 4611686018427387904L) {
			if (tertiaryStore == null) {
				tertiaryStore = new SpanList();
				traverser.setFooterStore(tertiaryStore);
			}
			store = tertiaryStore;
		}
		return store;
	}

	@Override
	public long getEndOffset(TextDocument doc) {
		return getEndPosition().getEndOffset(doc);
	}

	@Override
	public long getStartOffset(TextDocument doc) {
		return getFirstChild().getStartOffset(doc);
	}

	/**
	 * 绘制页面.
	 */
	@Override
	public void paint(FontConfig g2d, LayoutParams parent, float ox, float oy, float scale) {
		if (!laidOut) {
			return;
		}
		LayoutParams mng = painter.getPaintContext();
		// Direct rendering compares in scaled space instead, through paintVisibleRows.
		if (isDirectRender()) {
			paintVisibleRows(g2d, mng, ox, oy, scale);
			return;
		}
		Rectangle bounds = g2d.getClipBounds();
		if (renderState.clipEnabled) {
			g2d.setClipMode(true, true, true);
		}
		float x = ox + originX;
		float y = oy + originY;

		// 换算到未缩放的页面坐标
		Rectangle bounds2 = new Rectangle(bounds);
		bounds2.x = (int) (bounds2.x - x * scale);
		bounds2.y = (int) (bounds2.y - y * scale);
		bounds2.x = (int) (bounds2.x / scale) - 2;
		bounds2.y = (int) (bounds2.y / scale) - 2;
		bounds2.width = (int) (bounds2.width / scale) + 5;
		bounds2.height = (int) (bounds2.height / scale) + 5;

		for (LayoutNode item = getFirstChild(); item != null; item = item.getNext()) {
			if (item.intersects(bounds2.x, bounds2.y, bounds2.width, bounds2.height)) {
				((Anchor) item).paintPage(g2d, mng, x, y, scale, rebuildNeeded);
			}
		}
		// The clip is restored after clip mode changed it.
		g2d.setClip(bounds);
	}

	/**
	 * Compares scaled page bounds against the clip, widened by 5 scaled units above and 10 in
	 * height, and passes the given parent parameters to each page.
	 */
	public void paintVisibleRows(FontConfig g2d, LayoutParams parent, float ox, float oy, float scale) {
		if (!laidOut) {
			return;
		}
		Rectangle bounds = g2d.getClipBounds();
		if (renderState.clipEnabled) {
			g2d.setClipMode(true, true, true);
		}
		float x = ox + originX;
		float y = oy + originY;

		Rectangle bounds2 = new Rectangle(bounds);
		bounds2.x = (int) (bounds2.x - x * scale);
		bounds2.y = (int) (bounds2.y - (y + 5.0F) * scale);
		bounds2.height = (int) (bounds2.height + 10.0F * scale);
		for (LayoutNode item = getFirstChild(); item != null; item = item.getNext()) {
			if (bounds2.intersects(item.getOrigin((byte) 0) * scale, item.getOrigin((byte) 1) * scale,
					item.getSize((byte) 0) * scale, item.getSize((byte) 1) * scale)) {
				((Anchor) item).paintPage(g2d, parent, x, y, scale, rebuildNeeded);
			}
		}
		g2d.setClip(bounds);
	}

	/**
	 * Lays out at the view's own size, then tells listeners the layout changed from the first page
	 * up to the end positions reached in each store.
	 */
	public void updateView() {
		layoutPage(0.0F, 0.0F);
		LayoutNode obj = getFirstChild();
		LayoutEvent ci;
		if ((ci = changeEvent) == null) {
			ci = changeEvent = new LayoutEvent(obj);
		}
		TextDocument doc = getDocument();
		if (isSpecial) {
			// Fixed layout reports the whole primary area as done.
			ci.reset(obj, 3, doc.getAreaEnd(0L), 3458764513820540928L, 4611686018427387904L);
		} else {
			ci.reset(obj, 3, traverser.getBodyEnd(), secondaryStore != null ? traverser.getHeaderEnd() : 3458764513820540928L,
					tertiaryStore != null ? traverser.getFooterEnd() : 4611686018427387904L);
		}
		ci.headerStart = doc.getAreaStart(1152921504606846976L);
		ci.headerEnd = doc.getAreaEnd(1152921504606846976L);
		ci.footerStart = doc.getAreaStart(2305843009213693952L);
		ci.footerEnd = doc.getAreaEnd(2305843009213693952L);
		ci.setFlags(0);
		fireChangeEvent(ci);
	}

	/**
	 * Applies the viewport and starts background layout; a size of 0 means use the view bounds
	 * without remembering them.
	 */
	public void layoutPage(float pw, float ph) {
		TextDocument doc = getDocument();
		try {
			if (pw != 0.0F) {
				viewWidth = pw;
				viewHeight = ph;
			}
			doc.beginBatch(2);
			DocumentPane doc2 = (DocumentPane) getComponent();
			if (doc2 == null) {
				return;
			}
			// Skipped while the document is in load state 2 and shapes are still loading.
			if (doc2.getContext().getLoadState().state == 2 && ShapeAttrGroup.loading) {
				return;
			}
			// Direct rendering is recomputed on every call from the editor setting, the print
			// check and directAllowed.
			renderState.directRender = doc.getEditor().usesDirectRender((DocumentContext) doc) && !(this instanceof PrintLayoutView)
					&& renderState.directAllowed;
			// After a rebuild the whole body is invalidated, except in type 47 views, which
			// relayout their contents.
			if (layoutDirty) {
				if (getType() == 47) {
					((ContentsPageView) this).relayoutContents(false);
				} else {
					((UndoableEditAdapter) doc.getHandler(22)).getUndoManager().commit();
					painter.invalidate(0.0F, 0.0F, 0.0F, 0.0F, 0L, getDocument().getEnd(0L), this);
				}
			}
			if (pw == 0.0F) {
				Rectangle r = doc2.getViewBounds();
				pw = r.width;
				ph = r.height;
			}
			applyViewSize(doc2, pw, ph);

			layoutDirty = false;
			// The updater keeps stepping in the background until the traverser finishes.
			if (!traverser.isFinished()) {
				updater.start();
			}
			// Shape edit modes 2, 4 and 5 need their editor bounds reset after a relayout.
			if (ShapeEditMode.isShapeEditing(doc2.getEditState())) {
				ShapeView shapeView = ((BarcodeComponent) doc2.getShapeComponent()).getView();
				if (shapeView.getEditMode() == 2 || shapeView.getEditMode() == 4 || shapeView.getEditMode() == 5) {
					shapeView.resetEditorBounds();
				}
			}
			laidOut = true;
			if (traverser.isFinished()) {
				needsLayout = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			doc.endBatch(2);
		}
	}

	/**
	 * 完成表格的排版.
	 */
	@Override
	public void finishLayout() {
		if (isSpecial) {
			return;
		}
		DocumentPane pane = (DocumentPane) getComponent();
		if (pane != null && !pane.isDeactivated()) {
			TextDocument d = getDocument();
			d.beginRead();
			try {
				synchronized (this) {
					inLayout = true;
					if (!canRunLayout()) {
						inLayout = false;
						return;
					}
					// With 1000 pages or more, pendingCount is cleared before the step; otherwise
					// it is cleared after.
					if (pageCount >= 1000) {
						pendingCount = 0;
						((PageRenderer) painter).layoutStep();
					} else {
						((PageRenderer) painter).layoutStep();
						pendingCount = 0;
					}
					// The last step starts the background page task if needed and lets the
					// renderer finish.
					if (traverser.isFinished()) {
						if (needsLayout) {
							startLayoutThread();
						}
						((PageRenderer) painter).finish();
						needsLayout = false;
					}
				}
			} catch (Exception e) {
			} finally {
				// The updater is unregistered after each step, whatever the outcome.
				if (asyncHandler != null) {
					asyncHandler.unregister(updater);
				}
				inLayout = false;
				d.endRead();
			}
			return;
		}
		// 中止排版
		if (asyncHandler != null) {
			asyncHandler.unregister(updater);
		}
		timerEnabled = false;
	}

	/**
	 * 排版到当前可见的位置.
	 */
	@Override
	public void layoutVisible(float ox, float oy) {
		Component comp = getComponent();
		processLayoutLoop(comp instanceof DocumentPane ? (DocumentPane) comp : null, ox, oy, false);
	}

	/**
	 * Steps until the given point is covered by laid-out pages or layout finishes; when waiting,
	 * the wait cursor appears from the third step onward.
	 */
	public void processLayoutLoop(DocumentPane ag, float ox, float oy, boolean waiting) {
		if (!traverser.isFinished() && !inLayout && !isSpecial) {
			TextDocument d = getDocument();
			d.beginRead();
			int count = 0;
			try {
				synchronized (this) {
					do {
						if (waiting) {
							count++;
						}
						pendingCount = 0;
						((PageRenderer) painter).layoutStep();
						if (!needsLayoutAt(ox, oy)) {
							break;
						}
						if (waiting && count >= 3 && ag != null) {
							DocumentViewUtils.setWaitCursor(ag, true);
							waiting = false;
						}
					} while (!traverser.isFinished());
				}
			} catch (Exception e) {
			} finally {
				d.endRead();
				// The wait cursor is reset only when enough steps ran to have shown it.
				if (ag != null && count >= 3) {
					DocumentViewUtils.setWaitCursor(ag, false);
				}
			}
		}
	}

	/**
	 * Steps page by page until the pages pass the view's bottom edge and, if possible, the store's
	 * end passes pos.
	 */
	protected void scrollToPosition(long pos) {
		DocumentPane ag = (DocumentPane) getComponent();
		if (ag != null) {
			float factor = EditorHelper.getNavigationService().getShapeStyle(ag).getZoom() / 100.0F;
			Rectangle r = ag.getViewBounds();
			int count = 0;
			boolean flag = LayoutUtils.isPartialLayout(this) && visibleMax > 0;
			if (r != null) {
				TextDocument doc = getDocument();
				long headType = TextEditUtil.getTypeBits(pos);
				long endPos = pos + 1L;
				boolean flag2 = false;
				isVerticalScroll();
				// Bottom of the visible area in unscaled coordinates relative to this view: y 200,
				// height 600 and zoom 150% give 800 / 1.5, about 533.
				float oy = (r.y + r.height) / factor - (getY() + getParent().getY());
				doc.beginRead();
				try {
					do {
						((PageRenderer) painter).layoutPageStep();
						LayoutNode xb3 = traverser.getCurrentPage();
						count++;
						// Under partial layout the loop stops after visibleMax steps.
						if (xb3 == null || flag && count >= visibleMax) {
							break;
						}
						LayoutNode xb3_2 = xb3.getPrevious();
						// The first time the previous page starts below the view, the store end is
						// checked against pos; a second such step stops regardless.
						if (xb3_2 != null && oy <= xb3_2.getY()) {
							if (flag2) {
								break;
							}
							flag2 = true;
							if (headType == 0L) {
								endPos = traverser.getBodyEnd();
							} else if (headType == 3458764513820540928L) {
								endPos = traverser.getHeaderEnd();
							} else if (headType == 4611686018427387904L) {
								endPos = traverser.getFooterEnd();
							}
							if (endPos > pos) {
								break;
							}
						}
					} while (!traverser.isPageFinished());
				} catch (Exception e) {
				} finally {
					doc.endRead();
				}
			}
		}
	}

	/**
	 * Returns the view rectangle in unscaled coordinates, or null when zoom or size is not
	 * positive.
	 */
	protected Rectangle getVisibleBounds() {
		DocumentPane ag = (DocumentPane) getComponent();
		if (ag != null) {
			float factor = EditorHelper.getNavigationService().getShapeStyle(ag).getZoom() / 100.0F;
			Rectangle r = ag.getViewBounds();
			if (r != null && factor > 0.0F && r.width > 0 && r.height > 0) {
				r.x = (int) (r.x / factor);
				r.y = (int) (r.y / factor);
				r.width = (int) (r.width / factor);
				r.height = (int) (r.height / factor);
				return r;
			}
		}
		return null;
	}

	/**
	 * Returns true when pos is already laid out, or after stepping to it when stop is set;
	 * otherwise it resumes background updates and returns false.
	 */
	public synchronized boolean waitForPosition(long pos, boolean stop) {
		if (traverser.isFinished()) {
			return true;
		}
		TextDocument doc = getDocument();
		doc.beginRead();
		try {
			Anchor xb3 = traverser.getCurrentPage();
			LayoutNode xb3_2 = xb3 != null ? xb3.getPrevious() : null;
			// 目标位置已经排过
			if (xb3 != null && xb3.getStartOffset(doc) > pos && !xb3.isStale()
					|| xb3_2 != null && xb3_2.getStartOffset(doc) > pos && !xb3_2.isStale()) {
				return true;
			}
			if (stop) {
				boolean flag;
				do {
					flag = true;
					((PageRenderer) painter).layoutStep();
					Anchor cur = traverser.getCurrentPage();
					LayoutNode cur2 = cur != null ? cur.getPrevious() : null;
					if (pos >= 0L && (cur != null && !cur.isStale() && cur.getStartOffset(doc) > pos
							|| cur2 != null && !cur2.isStale() && cur2.getStartOffset(doc) > pos)) {
						flag = false;
					}
				} while (!traverser.isFinished() && flag);
				return true;
			}
			resumeUpdates();
		} catch (Exception e) {
			return true;
		} finally {
			doc.endRead();
		}
		return false;
	}

	public synchronized boolean waitForLine(int line, boolean stop) {
		if (traverser.isFinished()) {
			return true;
		}
		TextDocument doc = getDocument();
		doc.beginRead();
		try {
			Anchor xb3 = traverser.getCurrentPage();
			LayoutNode xb3_2 = xb3 != null ? xb3.getPrevious() : null;
			if (xb3 != null && xb3.getIndex() + 1 > line || xb3_2 != null && ((Anchor) xb3_2).getIndex() + 1 > line) {
				return true;
			}
			if (stop) {
				boolean flag;
				do {
					flag = true;
					((PageRenderer) painter).layoutStep();
					Anchor cur = traverser.getCurrentPage();
					LayoutNode cur2 = cur != null ? cur.getPrevious() : null;
					if (cur != null && cur.getIndex() + 1 > line || cur2 != null && ((Anchor) cur2).getIndex() + 1 > line) {
						flag = false;
					}
				} while (!traverser.isFinished() && flag);
				return true;
			}
			resumeUpdates();
		} catch (Exception e) {
			return true;
		} finally {
			doc.endRead();
		}
		return false;
	}

	/**
	 * Adds parent offsets up to and including the first type 11 ancestor, then tests overlap with
	 * the unscaled view rectangle.
	 */
	protected boolean isItemVisible(LayoutNode node) {
		DocumentPane ag = (DocumentPane) getComponent();
		if (ag != null) {
			float factor = EditorHelper.getNavigationService().getShapeStyle(ag).getZoom() / 100.0F;
			Rectangle r = ag.getViewBounds();
			if (r != null && factor > 0.0F && r.width > 0 && r.height > 0) {
				r.x = (int) (r.x / factor);
				r.y = (int) (r.y / factor);
				r.width = (int) (r.width / factor);
				r.height = (int) (r.height / factor);
				float x = node.getX();
				float y = node.getY();
				float w = node.getWidth();
				float h = node.getHeight();
				// 累加到页对象为止
				for (LayoutNode obj = node.getParent(); obj != null; obj = obj.getParent()) {
					x += obj.getX();
					y += obj.getY();
					if (obj.getType() == 11) {
						break;
					}
				}
				if (w + x > r.x && h + y > r.y && r.x + r.width > x && r.y + r.height > y) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean needsLayoutAt(float ox, float oy) {
		if (traverser.isFinished()) {
			return false;
		}
		float pagex = ox - (getX() + getParent().getX());
		float pagey = oy - (getY() + getParent().getY());
		LayoutNode xb3 = traverser.getCurrentPage();
		LayoutNode xb3_2 = xb3 != null ? xb3.getPrevious() : null;
		if (xb3_2 != null && (verticalScroll ? pagex <= xb3_2.getX() + xb3_2.getWidth() : pagey <= xb3_2.getY() + xb3_2.getHeight())) {
			return false;
		}
		return true;
	}

	@Override
	public boolean needsLayoutTo(long mainpos, long headerpos, long footerpos) {
		if (traverser.isFinished()) {
			return false;
		}
		return mainpos >= 0L && traverser.getBodyEnd() < mainpos
				|| headerpos >= 0L && secondaryStore != null && traverser.getHeaderEnd() < headerpos
				|| footerpos >= 0L && tertiaryStore != null && traverser.getFooterEnd() < footerpos;
	}

	@Override
	public synchronized void layoutTo(long mainpos, long headerpos, long footerpos) {
		if (!isSpecial && !traverser.isFinished()) {
			TextDocument doc = getDocument();
			doc.beginRead();
			traverser.forceLayout = true;
			try {
				boolean needLayout;
				do {
					needLayout = false;
					pendingCount = 0;
					((PageRenderer) painter).layoutStep();
					if (mainpos >= 0L && traverser.getBodyEnd() < mainpos) {
						needLayout = true;
					}
					if (!needLayout && headerpos >= 0L && secondaryStore != null && traverser.getHeaderEnd() < headerpos) {
						needLayout = true;
					}
					if (!needLayout && footerpos >= 0L && tertiaryStore != null && traverser.getFooterEnd() < footerpos) {
						needLayout = true;
					}
					if (traverser.isFinished()) {
						if (needsLayout) {
							startLayoutThread();
						}
						break;
					}
				} while (needLayout);
			} catch (Exception ex) {
			} finally {
				doc.endRead();
			}
		}
	}

	/**
	 * Runs a single layout step under the read lock.
	 */
	public synchronized void pauseUpdates() {
		if (isSpecial) {
			return;
		}
		TextDocument doc = getDocument();
		doc.beginRead();
		try {
			pendingCount = 0;
			((PageRenderer) painter).layoutStep();
		} catch (Exception e) {
		} finally {
			doc.endRead();
		}
	}

	@Override
	public boolean canRunLayout() {
		DocumentPane ag = (DocumentPane) getComponent();
		if (ag == null) {
			return false;
		}
		ShapeView targetView = ag.getShapeComponent().getView();
		if (targetView != null && targetView.isNeedInsertInkMarkLater()) {
			return false;
		}
		return timerEnabled && !traverser.isFinished();
	}

	/**
	 * Notifies range listeners, invalidates the range, then restarts the 200 ms timer whose tick
	 * resumes background layout.
	 */
	public void scheduleRepaint(float lastWidth, float lastHeight, float curWidth, float curHeight, long curPos, long oldPos) {
		if ((DocumentPane) getComponent() == null) {
			return;
		}
		fireRangeEvent(curPos, oldPos);
		painter.invalidate(lastWidth, lastHeight, curWidth, curHeight, curPos, oldPos, this);
		// Listeners are told to repaint only once layout is complete.
		if (traverser.isFinished()) {
			fireRepaintEvent();
		}
		// 恢复自动排版
		stopFlag = false;
		if (isSpecial) {
			return;
		}
		if (repaintTimer.isRunning()) {
			repaintTimer.restart();
		} else {
			if (asyncHandler != null) {
				asyncHandler.register(repaintTimer);
			}
			repaintTimer.start();
		}
	}

	/**
	 * Cuts the node and every following sibling from the page list, releasing each before the
	 * children are removed.
	 */
	protected void removeItem(LayoutNode node) {
		if (node == null) {
			return;
		}
		if (getFirstChild() == node) {
			setFirstChildRaw(null);
		} else {
			node.getPrevious().setNext(null);
		}
		LayoutNode obj2;
		for (LayoutNode obj = node; obj != null; obj = obj2) {
			obj2 = obj.getNext();
			((Anchor) obj).release(auxStore, getDocument());
		}
		removeChildren(node, true);
	}

	@Override
	public void dispose() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		if (repaintTimer != null) {
			if (repaintTimer.isRunning()) {
				repaintTimer.stop();
			}
			repaintTimer.removeActionListener(this);
			repaintTimer = null;
		}
		if (idleTimer != null) {
			if (idleTimer.isRunning()) {
				idleTimer.stop();
			}
			idleTimer.removeActionListener(this);
			idleTimer = null;
		}
		timerEnabled = false;
		if (updater != null) {
			synchronized (this) {
				updater.stop();
				updater = null;
			}
		}
		if (getFirstChild() != null) {
			// The parent dispose runs only when pages exist.
			super.dispose();
		}
		if (painter != null) {
			painter.dispose();
			painter = null;
		}
		if (cacheState != null) {
			cacheState.clear();
			cacheState = null;
		}
		if (altPainter != null) {
			altPainter.dispose();
			altPainter = null;
		}
		if (primaryStore != null) {
			primaryStore.dispose();
			primaryStore = null;
		}
		if (secondaryStore != null) {
			secondaryStore.dispose();
			secondaryStore = null;
		}
		if (tertiaryStore != null) {
			tertiaryStore.dispose();
			tertiaryStore = null;
		}
		if (auxStore != null) {
			auxStore.dispose();
			auxStore = null;
		}
		if (changeEvent != null) {
			changeEvent.clearSource();
			changeEvent = null;
		}
		if (solidObjects != null) {
			for (int i = solidObjects.length - 1; i >= 0; i--) {
				if (solidObjects[i] != null && solidObjects[i].getDataByPointer() instanceof TextContent) {
					TextFrame tb = ((TextContent) solidObjects[i].getDataByPointer()).getTextFrame();
					if (tb != null) {
						tb.destroyFrame();
					}
					solidObjects[i] = null;
				}
			}
			solidObjects = null;
		}
		if (listeners != null) {
			Object[] alisteners = listeners.getListenerList();
			// Listener entries come in (class, listener) pairs, so the loop steps by 2.
			for (int l = alisteners.length - 2; l >= 0; l -= 2) {
				alisteners[l] = null;
				alisteners[l + 1] = null;
			}
			listeners = null;
		}
		firstItem = null;
		lastItem = null;
		selectionHandles = null;
		pendingItem = null;
		selectedItem = null;
		fillPaint = null;
		tileImage = null;
		previousItem = null;
		asyncHandler = null;
	}

	@Override
	public void destroy() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		if (repaintTimer != null) {
			if (repaintTimer.isRunning()) {
				repaintTimer.stop();
			}
			repaintTimer.removeActionListener(this);
			repaintTimer = null;
		}
		if (idleTimer != null) {
			if (idleTimer.isRunning()) {
				idleTimer.stop();
			}
			idleTimer.removeActionListener(this);
			idleTimer = null;
		}
		timerEnabled = false;
		if (updater != null) {
			synchronized (this) {
				updater.stop();
				updater = null;
			}
		}
		super.destroy();
	}

	@Override
	public void onFocusGained(TextDocument doc) {}

	/**
	 * Tells whether pos lies before the laid-out (or last committed) end of its region: with end
	 * 100, pos 100 counts only when backward is set.
	 */
	protected boolean isBeforeEnd(long pos, boolean backward) {
		long head = TextEditUtil.getTypeBits(pos);
		if (head == 0L) {
			long visiblePos = minPosA >= 0L ? minPosA : traverser.getBodyEnd();
			if (visiblePos <= pos && (visiblePos != pos || !backward)) {
				return false;
			}
			return true;
		}
		if (head == 3458764513820540928L) {
			if (secondaryStore != null) {
				return (minPosB >= 0L ? minPosB : traverser.getHeaderEnd()) > pos;
			}
		} else if (head == 4611686018427387904L) {
			if (tertiaryStore != null) {
				return (minPosC >= 0L ? minPosC : traverser.getFooterEnd()) > pos;
			}
		} else {
			// The two floating regions count as laid out when no commit is pending.
			if (head == 1152921504606846976L) {
				if (minPosD >= 0L) {
					return minPosD > pos;
				}
				return true;
			}
			if (head == 2305843009213693952L) {
				if (minPosE >= 0L) {
					return minPosE > pos;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Caret bounds for pos in view coordinates; frame positions go to the frame's page or text
	 * frame, and positions past the laid-out end return range unchanged.
	 */
	public Bounds findRange(long pos, boolean backward, Point2D.Float lastPoint, Bounds range) {
		if (TextEditUtil.getTypeBits(pos) == 5764607523034234880L) {
			DocumentPane doc = EditorHelper.getPane(getDocument().getAttrs().getOwner().getViewId());
			if (doc == null) {
				return range;
			}
			Anchor obj = LayoutUtils.findFramePage(doc, pos);
			if (obj == null) {
				return range;
			}
			if (obj.isCellFrame() && obj.getType() == 8) {
				Bounds b = ((SpanList2) obj).getCellBounds(pos, backward, range);
				// A cell that reports empty bounds falls back to the frame's own bounds.
				if (b.width == 0.0F && b.height == 0.0F) {
					return getFrameBounds(pos, backward, lastPoint, range);
				}
				b.x += originX;
				b.y += originY;
				return b;
			}
			return getFrameBounds(pos, backward, lastPoint, range);
		}

		if (!isBeforeEnd(pos, backward)) {
			return range;
		}
		long pos2 = pos;
		boolean backward2 = backward;
		TextDocument document = getDocument();
		// At the very start of an area the caret cannot lean backward.
		if (document.getAreaStart(pos) == pos) {
			backward = false;
		}
		long region = TextEditUtil.getTypeBits(pos);
		LayoutNode item;
		// Offset lookup is used unless a point is given for one of the two floating regions.
		if (lastPoint == null || region != 1152921504606846976L && region != 2305843009213693952L) {
			item = findElement(pos, backward);
			// A type 4 item that contains pos is kept; otherwise pos is moved to the item's start
			// or onto the next item.
			if (item != null && (item.getType() != 4 || !item.contains(pos, backward))) {
				long start = item.getStartOffset(document);
				if (pos < start) {
					pos = start;
					backward = false;
				} else {
					long end = item.getEndOffset(document);
					if (pos > end || pos == end && !backward) {
						item = item.getNext();
						if (item != null) {
							// A type 66 next item keeps the previous item's end as the position.
							pos = item.getType() == 66 ? end : item.getStartOffset(document);
							backward = false;
						} else {
							item = findLeadingItem(pos, backward);
							if (item == null) {
								return range;
							}
						}
					}
				}
			}
			// The search climbs to the enclosing type 8 page.
			while (item != null && item.getType() != 8) {
				item = item.getParent();
			}
		} else {
			item = LayoutUtils.hitTestNode(this, lastPoint.x, lastPoint.y);
		}
		if (item != null) {
			Bounds b;
			if (((Anchor) item).isCellFrame() && item.getType() == 8) {
				b = ((SpanList2) item).getCellBounds(pos2, backward2, range);
				if (b.width == 0.0F && b.height == 0.0F) {
					b = item.getCaretBounds(pos, backward, range);
				}
			} else {
				b = item.getCaretBounds(pos, backward, range);
			}
			if (b == null) {
				return range;
			}
			// Page bounds are relative to this view, so the view origin is added.
			b.x += originX;
			b.y += originY;
			return b;
		}
		return super.getBounds(pos, backward, range);
	}

	/**
	 * Finds the page holding pos: strictly inside, at its start going forward, or at its end going
	 * backward or at the document end; only a cell-frame page is returned.
	 */
	private LayoutNode findLeadingItem(long pos, boolean backward) {
		LayoutNode item = getFirstChild();
		TextDocument _document = getDocument();
		if (_document == null) {
			return null;
		}
		long end = _document.getAreaEnd(0L);
		for (; item != null; item = item.getNext()) {
			long s2 = item.getStartOffset(_document);
			long e2 = item.getEndOffset(_document);
			if (s2 < pos && pos < e2 || s2 == pos && !backward || pos == e2 && (backward || e2 == end)) {
				Anchor layoutnode1 = (Anchor) item;
				if (layoutnode1.isCellFrame()) {
					return layoutnode1;
				}
				return null;
			}
		}
		return null;
	}

	@Override
	public Bounds getBounds(long pos, boolean backward, Bounds range) {
		return findRange(pos, backward, null, range);
	}

	public long findPositionAt(long pos, float x, float y, boolean[] end, boolean backward) {
		return findPositionAtPoint(pos, x, y, end, backward);
	}

	/**
	 * Tries a SpanList2 hit test at the clamped point first, then frame or item lookup; a miss
	 * with no node returns 0.
	 */
	public long findPositionAtPoint(long mainPos, float x, float y, boolean[] eol, boolean backward) {
		LayoutNode a1 = LayoutUtils.hitTestNode(this, x, y);
		float dx = x - originX;
		float dy = y - originY;
		if (a1 == null) {
			return 0L;
		}
		if (a1 instanceof Anchor) {
			float px = a1.getOrigin((byte) 0);
			// The point is clamped into the hit node's box so that clicks outside still map to an
			// edge.
			dx = LayoutUtils.clamp(px, a1.getSize((byte) 0) + px, dx);
			float py = a1.getOrigin((byte) 1);
			dy = LayoutUtils.clamp(py, a1.getSize((byte) 1) + py, dy);
			long nPos = a1 instanceof SpanList2
					? ((SpanList2) a1).hitTest(dx - a1.getX(), dy - a1.getY(), eol, backward, ((Anchor) a1).isVertical())
					: -1L;
			if (nPos >= 0L) {
				return nPos;
			}
		}
		if (TextEditUtil.getTypeBits(mainPos) == 5764607523034234880L) {
			return findPositionInFrame(mainPos, dx, dy, eol, backward);
		}
		return findPositionInItem(mainPos, dx, dy, eol, backward);
	}

	@Override
	public long viewToModel(float x, float y, boolean[] eol, boolean backward) {
		return findPositionInItem(-1L, x, y, eol, backward);
	}

	/**
	 * Clamps the point into the hit node and asks the page (or node) for the offset there.
	 */
	private long findPositionInItem(long pos, float x, float y, boolean[] eol, boolean backward) {
		LayoutNode a1 = LayoutUtils.hitTestNode(this, x, y);
		float dx = x - originX;
		float dy = y - originY;
		if (a1 == null) {
			return 0L;
		}
		float px = a1.getOrigin((byte) 0);
		float cx = LayoutUtils.clamp(px, a1.getSize((byte) 0) + px, dx);
		float py = a1.getOrigin((byte) 1);
		float cy = LayoutUtils.clamp(py, a1.getSize((byte) 1) + py, dy);
		if (a1 instanceof Anchor) {
			return ((Anchor) a1).locatePoint(pos, cx, cy, eol, backward, rebuildNeeded);
		}
		return a1.hitTest(cx, cy, eol, backward);
	}

	/**
	 * Moves the caret from mainPos in moveType's direction, returning the new offset or -1; a
	 * holder from PageLayout3 or a floating frame takes over when present.
	 */
	public long findPositionInLine(long mainPos, boolean headFlag, boolean[] eol, byte moveType, float x, float y,
			boolean stopByFrame, Point2D.Float scrollHandle, boolean biggerFrame) {
		TextPane doc = (TextPane) getComponent();
		if (doc == null) {
			return -1L;
		}
		TextRange tr = doc.getTextRange();
		Anchor a1 = LayoutUtils.hitTestNode(this, x, y);
		if (a1 == null) {
			return -1L;
		}
		PageItemHolder holder = PageLayout3.getInstance().findHolder(a1, mainPos, tr.getCaretState());
		if (holder != null) {
			return holder.moveCaret(mainPos, headFlag, eol, moveType, x, y, stopByFrame, biggerFrame);
		}
		if (TextEditUtil.getTypeBits(mainPos) == 5764607523034234880L) {
			return findPositionInCellsEx(mainPos, headFlag, eol, moveType, x, y, stopByFrame, scrollHandle, biggerFrame);
		}
		if (!isBeforeEnd(mainPos, headFlag)) {
			return mainPos;
		}
		TextDocument doc2 = getDocument();
		long headType = TextEditUtil.getTypeBits(mainPos);
		long docEnd = doc2.getAreaEnd(mainPos);
		// These two regions are looked up through auxStore and treated as inline frames below.
		boolean isInline = headType == 1152921504606846976L || headType == 2305843009213693952L;
		LayoutNode item;
		if (scrollHandle != null && isInline) {
			item = LayoutUtils.hitTestNode(this, scrollHandle.x, scrollHandle.y);
			if (item != null) {
				item = item.getChildAtOffset(mainPos, headFlag);
				if (item != null) {
					item = item.getChildAtOffset(mainPos, headFlag);
				}
			}
		} else {
			item = findElement(mainPos, headFlag);
		}
		if (item == null) {
			return -1L;
		}
		// Moves mainPos onto the item when it lies outside, as findRange does.
		if (item.getType() != 4 && item.getType() != 66 || !item.contains(mainPos, headFlag)) {
			long start = item.getStartOffset(doc2);
			if (mainPos < start) {
				mainPos = start;
				headFlag = false;
			} else if (mainPos == item.getEndOffset(doc2) && !headFlag && moveType == 3) {
				headFlag = false;
			} else {
				long end = item.getEndOffset(doc2);
				if (mainPos > end) {
					item = item.getNext();
					if (item != null) {
						mainPos = item.getStartOffset(doc2);
						headFlag = false;
					}
				}
			}
		}
		if (item == null) {
			return -1L;
		}
		// 按排版方向把移动方式归为三种情况
		short tFormFeedWay = item.getTextDirection();
		int newMType;
		if (tFormFeedWay == 2) {
			newMType = moveType != 2 && moveType != 4 ? moveType == 0 ? 1 : 0 : 2;
		} else if (tFormFeedWay == 1) {
			newMType = moveType == 3 ? 2 : moveType == 1 ? 1 : 0;
		} else if (tFormFeedWay == 3) {
			newMType = moveType == 2 ? 2 : moveType == 0 ? 1 : 0;
		} else {
			newMType = moveType == 1 ? 2 : moveType == 3 ? 1 : 0;
		}

		long r = -1L;
		long initPos = mainPos;
		float px = x - a1.getX();
		float py = y - a1.getY();
		tr.setAdjusting(false);
		LayoutNode a3 = item;
		// Case 0 walks element by element; cases 1 and 2 walk page by page below.
		if (newMType == 0) {
			// eol[1] tells the caller which of the two walks produced the result.
			eol[1] = true;
			int direction = doc2.getEditor().getDirection(doc2.getParagraphElement(mainPos));
			while (item != null) {
				// When text direction changes between items, moveType is remapped for the new
				// direction.
				if (item.getTextDirection() != a3.getTextDirection()) {
					moveType = mergeDirection(moveType, a3.getTextDirection(), item.getTextDirection());
					a3 = item;
				}
				float lx = px;
				float ly = py;
				// For vertical runs at a line edge, moving out of the line returns the first
				// child's start directly.
				if (item.getType() == 4) {
					boolean isCode = doc2.getEditor().isVerticalRun(doc2.getCharAttr(initPos));
					LayoutNode item2 = item.getFirstChild();
					if (isCode && item2 != null && !item2.contains(mainPos, headFlag)) {
						long start = item2.getStartOffset(doc2);
						if (start > mainPos && moveType == 1 && tFormFeedWay == 2) {
							return start;
						}
						if (start <= mainPos && moveType == 3 && tFormFeedWay == 1) {
							return start;
						}
					}
					// Subtracts offsets up to the enclosing Anchor so the item gets page-local
					// coordinates.
					for (LayoutNode pp = item.getParent(); pp != null && !(pp instanceof Anchor); pp = pp.getParent()) {
						lx -= pp.getX();
						ly -= pp.getY();
					}
				}
				r = item.computeOffset(initPos, headFlag, eol, moveType, lx, ly, stopByFrame, biggerFrame);
				if (r > 0L) {
					return r;
				}
				// 需要跳出当前对象继续查找
				if (r == -2L) {
					initPos = item.getEndOffset(doc2);
					byte eolPos = LayoutUtils.getElement(doc, mainPos, headFlag).getBidiLevel();
					if (mainPos + 1L == initPos && moveType == 1 && tFormFeedWay == 2) {
						return initPos;
					}
					if (moveType == 3 && eolPos == 1 && !isInline) {
						LayoutElement childNode = LayoutUtils.getElement(doc, mainPos + 1L, headFlag);
						if (mainPos + 1L == initPos && childNode.getBidiLevel() == 0) {
							return initPos;
						}
						if (mainPos == initPos && childNode.getBidiLevel() == 0) {
							return initPos - 1L;
						}
					}
					if (moveType == 1 && eolPos == 0 && mainPos == initPos && !isInline
							&& LayoutUtils.getElement(doc, mainPos + 1L, headFlag).getBidiLevel() == 1) {
						return initPos - 1L;
					}
					// In inline frames the walk stops at a run boundary or the last item, with
					// eol[0] marking the end side.
					if (isInline) {
						TextRun run = TextEditUtil.findRun(doc2, initPos);
						if (run != null && run.getStart(doc2) == initPos || item.getNext() == null) {
							eol[0] = true;
							return r;
						}
					}
					headFlag = false;
					LayoutNode next = findElement(initPos, headFlag);
					// Skips runs until the lookup yields a different item or the area runs out.
					while (next == item) {
						TextRun run = doc2.getNextRun(initPos);
						if (run == null) {
							next = null;
							break;
						}
						if (initPos < docEnd) {
							initPos = run.getEnd(doc2);
							next = findElement(initPos, headFlag);
							continue;
						}
						next = null;
					}
					item = next;
					continue;
				}
				// Other negative results walk backward from the item's start.
				initPos = item.getStartOffset(doc2);
				if (isInline) {
					TextRun run = TextEditUtil.findRun(doc2, initPos);
					if (run != null && run.getStart(doc2) == initPos || item.getPrevious() == null) {
						eol[0] = false;
						return r;
					}
				}
				headFlag = true;
				if (direction != 0 && direction != 4 && moveType == 4) {
					headFlag = false;
				}
				LayoutNode next = findElement(initPos, headFlag);
				// Stops when the lookup returns the same item again.
				item = next != item ? next : null;
			}
			return r;
		}
		eol[1] = false;
		boolean usePoint = isInline && scrollHandle != null;
		if (!usePoint) {
			// Climbs to the enclosing page, or hit-tests the scroll handle for inline frames.
			while (item != null && !(item instanceof Anchor)) {
				item = item.getParent();
			}
		} else {
			item = LayoutUtils.hitTestNode(this, scrollHandle.x, scrollHandle.y);
		}
		LayoutNode p1 = item;
		while (item != null) {
			// Directions are compared through each page's first type 3 descendant when one exists.
			if (item.getTextDirection() != p1.getTextDirection()) {
				LayoutNode a5;
				for (a5 = p1.getFirstChild(); a5 != null && a5.getType() != 3; a5 = a5.getFirstChild()) {
				}
				short sType1 = a5 == null ? p1.getTextDirection() : a5.getTextDirection();
				LayoutNode a6;
				for (a6 = item.getFirstChild(); a6 != null && a6.getType() != 3; a6 = a6.getFirstChild()) {
				}
				moveType = mergeDirection(moveType, sType1, a6 == null ? item.getTextDirection() : a6.getTextDirection());
				p1 = item;
			}
			// A non-negative result ends the walk; -1 moves to the previous page and other
			// negatives to the next.
			r = item.computeOffset(initPos, headFlag, eol, moveType, px, py, stopByFrame, biggerFrame);
			if (r >= 0L) {
				break;
			}
			initPos = r;
			item = r == -1L ? item.getPrevious() : item.getNext();
			// With no neighbouring page the caret stays at mainPos.
			if (item == null) {
				eol[0] = headFlag;
				return mainPos;
			}
			// For inline frames the scroll handle moves to the neighbouring page's header or
			// footer and that page's result is returned.
			if (usePoint) {
				long r2 = ((Anchor) item).moveCaretInFrame(initPos, headFlag, eol, moveType, px, py, stopByFrame, biggerFrame);
				scrollHandle.x = item.getX() + originX;
				scrollHandle.y = item.getY() + originY;
				LayoutNode edge = initPos == -1L ? ((Anchor) item).getFooter() : ((Anchor) item).getHeader();
				if (edge != null) {
					scrollHandle.x += edge.getX();
					scrollHandle.y += edge.getY();
				}
				return r2;
			}
		}
		return r;
	}

	/**
	 * Remaps a move type across a change of text direction; for example moveType 0 going from
	 * direction 2 to 0 becomes 3, and pairs not listed keep moveType.
	 */
	private byte mergeDirection(byte moveType, short fftType1, short fftType2) {
		if (moveType == 0) {
			if (fftType1 == 2) {
				if (fftType2 == 0) {
					return 3;
				}
			} else if (fftType1 == 0 && fftType2 == 2) {
				return 2;
			}
		} else if (moveType == 2) {
			if (fftType1 == 2) {
				if (fftType2 == 1) {
					return 3;
				}
				if (fftType2 == 0) {
					return 1;
				}
			} else if (fftType1 == 0 && fftType2 == 2) {
				return 0;
			}
		} else if (moveType == 3) {
			if (fftType1 == 2) {
				if (fftType2 == 1) {
					return 1;
				}
			} else if (fftType1 == 1) {
				if (fftType2 == 2) {
					return 2;
				}
				if (fftType2 == 0) {
					return 1;
				}
			}
		} else if (moveType == 1) {
			if (fftType1 == 2) {
				if (fftType2 == 1) {
					return 3;
				}
			} else if (fftType1 == 1) {
				if (fftType2 == 2) {
					return 0;
				}
				if (fftType2 == 0) {
					return 3;
				}
			} else if (fftType1 == 0) {
				if (fftType2 == 2) {
					return 2;
				}
				if (fftType2 == 1) {
					return 3;
				}
			}
		}
		return moveType;
	}

	@Override
	public long moveCaret(long pos, boolean backward, boolean[] eol, byte type, float x, float y, boolean stopByOuter,
			boolean outerClip) {
		return findPositionInLine(pos, backward, eol, type, x, y, stopByOuter, null, outerClip);
	}

	/**
	 * Replaces entries in the region's store: removes oldObjs.length entries at index, then
	 * inserts newObjs there; regions other than the three stores are ignored.
	 */
	public void updateStore(long range, int index, LayoutNode[] newObjs, LayoutNode[] oldObjs) {
		ElementMap registry = null;
		long lRange = TextEditUtil.getTypeBits(range);
		if (lRange == 0L) {
			registry = primaryStore;
		} else if (lRange == 3458764513820540928L) {
			if (secondaryStore == null) {
				secondaryStore = new SpanList();
			}
			registry = secondaryStore;
		} else if (lRange == 4611686018427387904L) {
			if (tertiaryStore == null) {
				tertiaryStore = new SpanList();
			}
			registry = tertiaryStore;
		}
		if (registry == null) {
			return;
		}
		if (oldObjs != null && oldObjs.length > 0) {
			registry.remove(index, oldObjs.length);
		}
		if (newObjs != null && newObjs.length > 0) {
			registry.insert(index, newObjs);
		}
	}

	@Override
	public LayoutNode findElementAt(int items, long range) {
		long cflag = TextEditUtil.getTypeBits(range);
		if (cflag == 0L) {
			return primaryStore.get(items);
		}
		if (cflag == 3458764513820540928L) {
			if (secondaryStore == null) {
				secondaryStore = new SpanList();
				traverser.setHeaderStore(secondaryStore);
			}
			return secondaryStore.get(items);
		}
		if (cflag == 4611686018427387904L) {
			if (tertiaryStore == null) {
				tertiaryStore = new SpanList();
				traverser.setFooterStore(tertiaryStore);
			}
			return tertiaryStore.get(items);
		}
		return null;
	}

	@Override
	public LayoutNode getElementAt(long pos) {
		return getItemWithPoint(pos, false, null);
	}

	@Override
	public LayoutNode findElement(long pos, boolean backward) {
		return getItemWithPoint(pos, backward, null);
	}

	/**
	 * Finds a floating-region item through auxStore by the run at pos, or by hit-testing the
	 * scroll handle, then descends to the child at pos.
	 */
	private LayoutNode findItemInFloatingArea(TextDocument doc, long pos, boolean backward, Point2D.Float scrollHandle) {
		LayoutNode item = null;
		if (scrollHandle == null) {
			long end = pos;
			// Backward positions past the area start, and area ends, look at the previous position
			// so the run before is found.
			if (backward && pos > doc.getAreaStart(pos) || pos == doc.getAreaEnd(pos)) {
				end -= 1L;
			}
			TextRun textRun = TextEditUtil.findRun(doc, end);
			if (textRun != null && auxStore != null) {
				item = auxStore.findByRun(textRun, doc);
			}
		} else {
			item = LayoutUtils.hitTestNode(this, scrollHandle.x, scrollHandle.y);
			if (item != null) {
				item = ((Anchor) item).getChildAtOffset(pos, backward);
			}
		}
		if (item != null) {
			item = item.getChildAtOffset(pos, backward);
		}
		return item;
	}

	/**
	 * Frame positions are resolved by the frame's own layout; other regions look up their store
	 * after the same edge adjustment, so pos 100 at an area end of 100 looks up 99.
	 */
	private LayoutNode findItemAtOffset(TextDocument doc, long pos, long headType, boolean backward) {
		if (headType == 5764607523034234880L) {
			if (solidObjects != null) {
				int pos_ = TextEditUtil.typeBitsOf(pos);
				if (pos_ < solidObjects.length) {
					if (solidObjects[pos_] != null && solidObjects[pos_].getDataByPointer() != null) {
						TextFrame tb = ((TextContent) solidObjects[pos_].getDataByPointer()).getTextFrame();
						if (tb != null) {
							return tb.locateItem(doc, pos, backward);
						}
					}
					return null;
				}
			}
		} else {
			if (backward && pos > doc.getAreaStart(pos) || pos == doc.getAreaEnd(pos)) {
				pos -= 1L;
			}
			if (headType == 0L) {
				return primaryStore.findAt(pos, doc);
			}
			if (headType == 3458764513820540928L) {
				if (secondaryStore != null) {
					return secondaryStore.findAt(pos, doc);
				}
			} else if (headType == 4611686018427387904L && tertiaryStore != null) {
				return tertiaryStore.findAt(pos, doc);
			}
		}
		return null;
	}

	/**
	 * 通过位置得到包含该位置的对象.
	 */
	public LayoutNode getItemWithPoint(long mainPos, boolean headFlag, Point2D.Float scrollHandle) {
		TextDocument doc = getDocument();
		if (mainPos < 0L) {
			return null;
		}
		long headType = TextEditUtil.getTypeBits(mainPos);
		LayoutNode item;
		if (headType == 1152921504606846976L || headType == 2305843009213693952L) {
			item = findItemInFloatingArea(doc, mainPos, headFlag, scrollHandle);
		} else {
			item = findItemAtOffset(doc, mainPos, headType, headFlag);
		}
		if (item != null && item.getType() == 66 && item.isHidden()) {
			for (item = item.getPrevious(); item != null && item.isHidden(); item = item.getPrevious()) {
			}
		}
		return item;
	}

	@Override
	public Renderer getRenderer() {
		return painter;
	}

	@Override
	public Renderer createRenderer() {
		if (altPainter == null) {
			altPainter = new PageRenderer();
			DrawSurface s1 = new DrawSurface(primaryStore, tertiaryStore, secondaryStore, getDocument());
			((PageRenderer) altPainter).init(this, primaryStore, secondaryStore, tertiaryStore, auxStore, s1);
			return altPainter;
		}
		if (altPainter.isBusy()) {
			PageRenderer r1 = new PageRenderer();
			DrawSurface s1 = new DrawSurface(primaryStore, tertiaryStore, secondaryStore, getDocument());
			r1.init(this, primaryStore, secondaryStore, tertiaryStore, auxStore, s1);
			return r1;
		}
		return altPainter;
	}

	/**
	 * Returns the traverser's finished state, despite the method name.
	 */
	public boolean isBusy() {
		return traverser.isFinished();
	}

	public boolean isLayoutRunning() {
		return inLayout;
	}

	public int getStoreCount() {
		return traverser.getPageCount();
	}

	@Override
	public short getType() {
		return 10;
	}

	public Anchor getItemAsPage(int items) {
		LayoutNode obj = getItemAt(items);
		if (obj != null) {
			return (Anchor) obj;
		}
		return null;
	}

	@Override
	public int indexOf(LayoutNode obj) {
		// The index comes from the page itself, not from its position in the child list.
		return ((Anchor) obj).getIndex();
	}

	@Override
	public Container2 getContainer() {
		return this;
	}

	@Override
	public BlockProperties getRange() {
		return ((DocumentPane) getComponent()).getBlockProperties();
	}

	/**
	 * 定时器触发时启动更新操作.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!stopFlag && !isSpecial) {
			timerEnabled = true;
			idleTimer.stop();
			repaintTimer.stop();
			if (!traverser.isFinished()) {
				if (asyncHandler != null) {
					asyncHandler.register(updater);
				}
				updater.start();
			}
			if (asyncHandler != null) {
				asyncHandler.unregister(repaintTimer);
			}
		}
	}

	@Override
	public void eventDispatched(AWTEvent event) {
		DocumentPane ag = (DocumentPane) getComponent();
		if (ag == null) {
			return;
		}
		// Ignored while the document is loading, except in print views.
		if (ag.getContext() != null && ag.getContext().getLoadState() != null && ag.getContext().getLoadState().state != 0
				&& !(this instanceof PrintLayoutView)) {
			return;
		}
		if (!isSpecial && traverser != null && repaintTimer != null && idleTimer != null) {
			if (traverser.isFinished()) {
				return;
			}
			LayoutNode firstChild = getFirstChild();
			// Nothing happens while the first page is still stale.
			if (firstChild != null && !firstChild.isStale()) {
				if (idleTimer.isRunning()) {
					idleTimer.stop();
				}
				Object obj = event.getSource();
				int id = event.getID();
				if (updater != null) {
					// Events 206, 204 and 208 from a PopupWindow use the cached popup timestamp;
					// any other event uses timestamp 1.
					if (id != 206 && id != 204 && id != 208 || !(obj instanceof PopupWindow)) {
						updater.setTimestamp(1L);
					} else {
						if (lastTimestamp == -1L) {
							lastTimestamp = LayoutUtils.getPopupTimestamp();
						}
						updater.setTimestamp(lastTimestamp);
					}
				}
				// Presses of Shift, Alt and Control alone do not affect layout.
				if (id == KeyEvent.KEY_PRESSED && event instanceof KeyEvent) {
					int code = ((KeyEvent) event).getKeyCode();
					if (code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_ALT || code == KeyEvent.VK_CONTROL) {
						return;
					}
				}
				// Events from outside any DocumentPane, and events 501 and 506 on this pane, count
				// as user activity.
				boolean flag = !(obj instanceof DocumentPane);
				if (!flag && obj.equals(getComponent())) {
					if (id != 501 && id != 506) {
						if (id == 502) {
							flag = false;
						}
					} else {
						flag = true;
						if (repaintTimer.isRunning()) {
							repaintTimer.stop();
						}
					}
				}
				// User activity closes the gate and restarts the 2 s idle timer, whose tick
				// resumes layout.
				if (flag) {
					if (timerEnabled) {
						timerEnabled = false;
					}
					if (idleTimer.isRunning()) {
						idleTimer.restart();
					} else {
						idleTimer.start();
					}
					return;
				}
				// Other events restart the short repaint timer.
				if (!timerEnabled || !traverser.isFinished()) {
					if (repaintTimer.isRunning()) {
						repaintTimer.restart();
					} else {
						if (asyncHandler != null) {
							asyncHandler.register(repaintTimer);
						}
						repaintTimer.start();
					}
				}
			}
		}
	}

	/**
	 * Stops background layout and blocks until another thread notifies the updater's monitor, if
	 * it is running.
	 */
	public void suspendUpdates() {
		if (isSpecial) {
			return;
		}
		stopFlag = true;
		// 等待正在进行的更新结束
		if (updater != null && updater.isRunning()) {
			synchronized (updater) {
				try {
					updater.wait();
				} catch (InterruptedException e) {
				}
			}
		}
		synchronized (this) {
			timerEnabled = false;
			if (idleTimer != null && idleTimer.isRunning()) {
				idleTimer.stop();
			}
			if (repaintTimer != null && repaintTimer.isRunning()) {
				repaintTimer.stop();
			}
		}
	}

	/**
	 * Reopens the gate and restarts both timers, so layout resumes on the next tick.
	 */
	public void resumeUpdates() {
		if (isSpecial) {
			return;
		}
		stopFlag = false;
		timerEnabled = true;
		if (repaintTimer != null) {
			if (repaintTimer.isRunning()) {
				repaintTimer.restart();
			} else {
				if (asyncHandler != null) {
					asyncHandler.register(repaintTimer);
				}
				repaintTimer.start();
			}
		}
		if (idleTimer != null) {
			if (idleTimer.isRunning()) {
				idleTimer.restart();
			} else {
				idleTimer.start();
			}
		}
	}

	@Override
	public OverlayInfo getOverlay() {
		return null;
	}

	public void setPendingSizeAndFlag(boolean rebuild, float w, float h) {
		this.rebuildNeeded = rebuild;
		this.pendingWidth = w;
		this.pendingHeight = h;
	}

	public void setRebuildNeeded(boolean b) {
		this.rebuildNeeded = b;
	}

	public void setPendingSize(float w, float h) {
		this.pendingWidth = w;
		this.pendingHeight = h;
	}

	public void setPaintFlag(boolean b) {
		renderState.paintFlag = b;
	}

	public boolean isPaintFlag() {
		return renderState.paintFlag;
	}

	public ElementMap getPrimaryStore() {
		return primaryStore;
	}

	public ElementMap getTertiaryStore() {
		return tertiaryStore;
	}

	public ElementMap getSecondaryStore() {
		return secondaryStore;
	}

	@Override
	public void setLastEditEvent(Object data) {
		this.userData = data;
	}

	@Override
	public LayoutNode getParentElement() {
		if (getParent() != null) {
			// The parent is assumed to be a PageHolderView.
			return (PageHolderView) getParent();
		}
		return null;
	}

	@Override
	public Object getLastEditEvent() {
		return userData;
	}

	@Override
	public void setLastCommitEvent(Object data) {
		this.savedData = data;
	}

	@Override
	public Object getLastCommitEvent() {
		return savedData;
	}

	public long getPrimaryPos() {
		return traverser.getBodyEnd();
	}

	/**
	 * 用以绘制页面对象自己的背景
	 */
	@Override
	public Paint getPaint() {
		return fillPaint;
	}

	public void setFillPaint(Paint paint) {
		this.fillPaint = paint;
	}

	@Override
	public Image getImage() {
		return tileImage;
	}

	@Override
	public int getPatternMode() {
		return patternMode;
	}

	public void setPatternMode(int patternMode) {
		this.patternMode = patternMode;
	}

	@Override
	public int getPatternType() {
		return patternType;
	}

	/**
	 * 从文档中加载背景颜色和背景图片.
	 */
	public void loadFillFromData(TextDocument doc) {
		DocumentPane ag = (DocumentPane) getComponent();
		int fromData = doc.getEditor().getBackgroundId((DocumentContext) doc);
		TextPane doc2 = ag instanceof TextPane ? (TextPane) ag : null;
		// 预览时使用预览窗口的背景
		if (doc2 != null && doc2.getViewMode() == 4) {
			Previewer pview = doc2.getPreviewer();
			if (pview != null) {
				int color = pview.getBackgroundId();
				if (color >= 0) {
					fromData = color;
				}
			}
		}
		// An id of 0 or less clears both paint and image.
		if (fromData > 0) {
			AttrTable attrTable = CellLookup.getAttrTable(doc);
			patternMode = FillAttrs.getPatternMode(attrTable, 268435479, fromData);
			patternType = FillAttrs.getPatternType(attrTable, 268435479, fromData);
			// Pattern (3, 3) loads a tile image from picture info or its path; type 47 views
			// switch to pattern type 2 instead.
			if (patternType == 3 && patternMode == 3) {
				if (getType() == 47) {
					patternType = 2;
				} else {
					ImageInfo colorInfo = FillAttrs.getPictureInfo(attrTable, 268435479, fromData);
					if (colorInfo != null) {
						tileImage = colorInfo.createImage(doc.getShapeAttrs().getOwner());
					} else {
						String fileName = FillAttrs.getPicturePath(attrTable, 268435479, fromData);
						if (fileName != null) {
							tileImage = ImageLoader.load(fileName, false, null, false);
						}
					}
				}
			} else if (patternType == 3 && patternMode == 1 || patternType == 1 && patternMode == 3) {
				ImageInfo colorInfo;
				if (patternType == 3 && patternMode == 1) {
					colorInfo = FillAttrs.getTextureInfo(attrTable, 268435479, fromData);
				} else {
					colorInfo = FillAttrs.getPictureInfo(attrTable, 268435479, fromData);
				}
				String fileName;
				if (colorInfo != null) {
					fileName = colorInfo.getPath();
				} else {
					fileName = FillAttrs.getTexturePath(attrTable, 268435479, fromData);
				}
				if (fileName != null) {
					BufferedImage inputImage = null;
					ImageProps props = ImageCache.getInstance().getProps(fileName);
					if (props != null) {
						int width = props.getWidth();
						int height = props.getHeight();
						if (patternType == 3 && patternMode == 1) {
							float resX = props.getResolutionX();
							float resY = props.getResolutionY();
							// 保持原来图片的大小
							if (resX != DlgUtility.screenResolution || resY != DlgUtility.screenResolution) {
								width = (int) (width * DlgUtility.screenResolution / resX + 0.5F);
								height = (int) (height * DlgUtility.screenResolution / resY + 0.5F);
							}
						}
						inputImage = ImageCache.getInstance().getImage(fileName, width, height, 0);
						// The cache may return a different size, and the image is then scaled to
						// the target size.
						if (inputImage != null && (inputImage.getWidth() != width || inputImage.getHeight() != height)) {
							inputImage = ImageScaler.scaleImage(inputImage, width, height);
						}
					}
					if (inputImage != null) {
						// A texture found here ends the method; otherwise createPaint supplies the
						// fill.
						fillPaint = new TexturePaint(inputImage, new Rectangle(0, 0, inputImage.getWidth(), inputImage.getHeight()));
						return;
					}
				}
			}
			fillPaint = FillAttrs.createPaint(attrTable, 268435479, fromData, null, false, null, 0, false, 0, false, null);
		} else {
			tileImage = null;
			fillPaint = null;
		}
	}

	/**
	 * Caret bounds inside a floating frame, following links to the frame that holds pos; a failed
	 * link gives range, or a new Bounds when range is null.
	 */
	public Bounds getFrameBounds(long pos, boolean headFlag, Point2D.Float lastPoint, Bounds range) {
		if (solidObjects == null) {
			return range;
		}
		int pos_ = TextEditUtil.typeBitsOf(pos);
		if (pos_ < solidObjects.length && solidObjects[pos_] != null) {
			TextFrame tb = ((TextContent) solidObjects[pos_].getDataByPointer()).getTextFrame();
			if (tb != null) {
				if (LinkUtil.isLinked(tb.getLinkSource())) {
					tb = SolidLinkUtils.resolveFrame(getDocument(), pos, headFlag, tb);
					if (tb == null) {
						return range == null ? new Bounds() : range;
					}
				}
				return tb.getBoundsAt(pos, headFlag, lastPoint, range);
			}
		}
		return range;
	}

	/**
	 * Hit test inside the frame at mainPos; a failed link resolve gives -1.
	 */
	public long findPositionInFrame(long mainPos, float x, float y, boolean[] eol, boolean backward) {
		if (solidObjects == null) {
			return mainPos;
		}
		int pos_ = TextEditUtil.typeBitsOf(mainPos);
		if (pos_ < solidObjects.length && solidObjects[pos_] != null) {
			TextContent layout = (TextContent) solidObjects[pos_].getDataByPointer();
			if (layout == null) {
				return mainPos;
			}
			TextFrame tb = layout.getTextFrame();
			if (tb != null) {
				if (LinkUtil.isLinked(tb.getLinkSource())) {
					tb = SolidLinkUtils.resolveFrame(getDocument(), mainPos, false, tb);
					if (tb == null) {
						return -1L;
					}
				}
				return tb.hitTest(x, y, eol, backward);
			}
		}
		return mainPos;
	}

	/**
	 * Caret move inside the frame at mainPos, following links; without a frame the position is
	 * returned unchanged.
	 */
	public long findPositionInCellsEx(long mainPos, boolean headFlag, boolean[] eol, byte moveType, float x, float y,
			boolean stopByFrame, Point2D.Float scrollHandle, boolean biggerFrame) {
		if (solidObjects == null) {
			return mainPos;
		}
		int pos_ = TextEditUtil.typeBitsOf(mainPos);
		if (pos_ < solidObjects.length && solidObjects[pos_] != null) {
			TextFrame tb = ((TextContent) solidObjects[pos_].getDataByPointer()).getTextFrame();
			if (tb != null) {
				if (LinkUtil.isLinked(tb.getLinkSource())) {
					TextFrame linked = SolidLinkUtils.resolveFrame(getDocument(), mainPos, headFlag, tb);
					if (linked != null) {
						return linked.computeOffset(mainPos, headFlag, eol, moveType, x, y, stopByFrame, biggerFrame);
					}
					return mainPos;
				}
				return tb.computeOffset(mainPos, headFlag, eol, moveType, x, y, stopByFrame, biggerFrame);
			}
		}
		return mainPos;
	}

	public TextFrame getTextFrame(long destPos) {
		int pos_ = TextEditUtil.typeBitsOf(destPos);
		if (solidObjects != null && pos_ < solidObjects.length && solidObjects[pos_] != null) {
			return ((TextContent) solidObjects[pos_].getDataByPointer()).getTextFrame();
		}
		return null;
	}

	/**
	 * Can still return null when a linked frame cannot be resolved.
	 */
	public TextFrame resolveTextFrame(long pos, boolean headFlag) {
		int pos_ = TextEditUtil.typeBitsOf(pos);
		if (solidObjects != null && pos_ < solidObjects.length && solidObjects[pos_] != null) {
			TextFrame tb = ((TextContent) solidObjects[pos_].getDataByPointer()).getTextFrame();
			if (tb != null) {
				if (LinkUtil.isLinked(tb.getLinkSource())) {
					tb = SolidLinkUtils.resolveFrame(getDocument(), pos, headFlag, tb);
				}
				return tb;
			}
		}
		return null;
	}

	/**
	 * Stores the object at the slot given by its anchor run, skipping duplicates; a growing array
	 * becomes pos + 5 long, so slot 7 in an array of 4 gives length 12.
	 */
	public void addSolidObject(ISolidObject image) {
		if (image == null) {
			return;
		}
		if (solidObjects != null && solidObjects.length > 0) {
			for (int i = solidObjects.length - 1; i >= 0; i--) {
				if (solidObjects[i] != null && solidObjects[i] == image) {
					return;
				}
			}
		}
		TextDocument doc = getDocument();
		TextRun run = ((TextContent) image.getDataByPointer()).getAnchorRun();
		if (run == null) {
			return;
		}
		int pos = TextEditUtil.typeBitsOf(run.getStart(doc));
		int extra = 5;
		if (solidObjects == null) {
			solidObjects = new ISolidObject[pos + extra];
			solidObjects[pos] = image;
		} else {
			int length;
			if ((length = solidObjects.length) <= pos) {
				ISolidObject[] tmp = solidObjects;
				solidObjects = new ISolidObject[pos + extra];
				System.arraycopy(tmp, 0, solidObjects, 0, length);
				solidObjects[pos] = image;
			} else {
				solidObjects[pos] = image;
			}
		}
		// 同时登记到关联的页面对象
		if (getType() == 47) {
			PageLayoutView linkedView = ((ContentsPageView) this).getLinkedView();
			if (linkedView != null) {
				linkedView.addSolidObject(image);
			}
		}
	}

	/**
	 * Clears the slot given by TextEditUtil.getFrameIndex and mirrors the removal to a linked
	 * view.
	 */
	public void removeSolidObject(ISolidObject image) {
		if (image != null && solidObjects != null) {
			TextDocument doc = getDocument();
			AttrRun sData = ((TextContent) image.getDataByPointer()).getAnchorRun();
			if (sData == null) {
				return;
			}
			int pos = TextEditUtil.getFrameIndex(sData.getStart(doc));
			if (pos < solidObjects.length) {
				solidObjects[pos] = null;
			}
			if (getType() == 47) {
				PageLayoutView linkedView = ((ContentsPageView) this).getLinkedView();
				if (linkedView != null) {
					linkedView.removeSolidObject(image);
				}
			}
		}
	}

	@Override
	public TextEvent getAnchor() {
		return lastEvent;
	}

	@Override
	public Bounds getLastBounds() {
		return lastBounds;
	}

	@Override
	public void repaintBounds(Bounds bounds) {
		DocumentPane ag = (DocumentPane) getComponent();
		if (ag != null && !ag.isRepaintEnabled()) {
			return;
		}
		if (ag != null) {
			if (bounds != null) {
				float factor = EditorHelper.getNavigationService().getShapeStyle(ag).getZoom() / 100.0F;
				ag.repaintArea((int) (bounds.x * factor) - 1, (int) (bounds.y * factor) - 1, (int) (bounds.width * factor) + 2,
						(int) (bounds.height * factor) + 2);
			} else if (getType() == 10) {
				ag.repaintAll();
			}
		}
		lastEvent = null;
	}

	@Override
	public OffsetTable getOffsetTable() {
		return cacheState;
	}

	@Override
	public void pageChanged(TextDocument doc, Anchor item, int action) {
		changeEventRefresh(doc, item, action, true);
	}

	/**
	 * Repositions pages and repaints for one changed page, then sends listeners the page's range
	 * and each store's end position.
	 */
	public void changeEventRefresh(TextDocument doc, Anchor item, int action, boolean repaint) {
		TextPane dp = (TextPane) getComponent();
		if (dp != null && dp.getContext().getLoadState().state == 2 && ShapeAttrGroup.loading) {
			return;
		}
		if (changeEvent == null) {
			changeEvent = new LayoutEvent(item);
		}
		// A page beginning a new page run is recorded as the last page.
		if (!isSpecial && doc.getEditor().isPageStart(item.getTextRun())) {
			LayoutUtils.setLastPage(this, item);
		}
		if (dp != null) {
			ShapeStyle bp = EditorHelper.getNavigationService().getShapeStyle(dp);
			float factor = bp.getZoom() / 100.0F;
			// Action 2 skips positioning and repainting and only fires the event.
			if (action != 2) {
				Rectangle r = dp.getViewBounds();
				float rectW = (float) r.getWidth();
				// An empty view falls back to the size last passed to layoutPage.
				float w0 = rectW <= 0.0F ? viewWidth : rectW;
				float rectH = (float) r.getHeight();
				float h0 = rectH <= 0.0F ? viewHeight : rectH;
				// Action 1 lays out all pages and recounts them, with double pages counted twice.
				CellRange.layoutPages(this, action == 1 ? null : item, dp.getZoomLevel(), (float) r.getX(), (float) r.getY(), w0, h0,
						bp.getOffsetX(), bp.getOffsetY(), bp.getGap(), action == 1);
				getParent().setContentSize(margin, children);
				if (action == 1) {
					dp.setPreferredPageSize(margin, children);
					LayoutNode obj = getFirstChild();
					int iNew = 0;
					for (; obj != null; obj = obj.getNext()) {
						iNew++;
						if (((Anchor) obj).isDoublePage()) {
							iNew++;
						}
					}
					if (pageCount != iNew) {
						LayoutUtils.setPageCount(this, iNew);
						pageCount = iNew;
					}
					dp.repaintAll();
				} else {
					// The preferred size is updated near the last page or when the size changed,
					// and off the event thread only without direct rendering.
					LayoutNode nextItem = item.getNext();
					if ((nextItem != null && nextItem.getNext() == null || LayoutUtils.isLastPage(item) && children != dp.getHeight()
							|| margin != dp.getWidth()) && (!isDirectRender() || SwingUtilities.isEventDispatchThread())) {
						dp.setPreferredPageSize(margin, children);
					}
					Bounds bounds = LayoutUtils.getPageBounds(item, DrawObjectFactory.isOutlineMode());
					bounds.height = item.getSize((byte) 1);
					bounds.width = item.getSize((byte) 0);
					bounds.x *= factor;
					bounds.y *= factor;
					bounds.width *= factor;
					bounds.height *= factor;
					// The repaint covers the view and page union, clipped on the right to the
					// view.
					if (bounds.intersects(r.x, r.y, r.width, r.height)) {
						float x = Math.min(r.x, bounds.x);
						float y = Math.min(r.y, bounds.y);
						float w = bounds.x + bounds.width - x;
						float h = bounds.y + bounds.height - y;
						if (r.width + r.x - bounds.width < w) {
							w = r.width + r.x - x;
						}
						dp.repaintArea((int) x, (int) y, (int) w, (int) h);
					}
					bounds.flush();
				}
			}
		}

		if (isSpecial) {
			changeEvent.reset(item, action, doc.getAreaEnd(0L), 3458764513820540928L, 4611686018427387904L);
		} else {
			changeEvent.reset(item, action, traverser.getBodyEnd(), secondaryStore != null ? traverser.getHeaderEnd() : 3458764513820540928L,
					tertiaryStore != null ? traverser.getFooterEnd() : 4611686018427387904L);
		}

		// Ranges are -1 when the page has no header or footer.
		LayoutElement2 mainStartNode = item.getHeader();
		if (mainStartNode != null) {
			changeEvent.headerStart = mainStartNode.getStartOffset(doc);
			changeEvent.headerEnd = mainStartNode.getEndOffset(doc);
		} else {
			changeEvent.headerStart = -1L;
			changeEvent.headerEnd = -1L;
		}
		LayoutElement2 mainEndNode = item.getFooter();
		if (mainEndNode != null) {
			changeEvent.footerStart = mainEndNode.getStartOffset(doc);
			changeEvent.footerEnd = mainEndNode.getEndOffset(doc);
		} else {
			changeEvent.footerStart = -1L;
			changeEvent.footerEnd = -1L;
		}

		// Flag 0 asks listeners to repaint and flag 1 does not.
		if (repaint) {
			changeEvent.setFlags(0);
		} else {
			changeEvent.setFlags(1);
		}
		fireChangeEvent(changeEvent);

		if (!(this instanceof PrintLayoutView) && dp != null && action == 1 && BarcodeComponent.needsRealign(doc)) {
			dp.getShapeComponent().realign();
		}
		if (getType() == 47) {
			((ContentsPageView) this).syncPane(dp);
		}
		// Listeners repaint once layout is finished, or after a full relayout.
		if (traverser.isFinished() || action == 1) {
			fireRepaintEvent();
		}
	}

	/**
	 * Same page positioning and repainting as changeEventRefresh, without firing change events.
	 */
	public void refreshPage(TextDocument doc, Anchor item, int action) {
		DocumentPane ag = (DocumentPane) getComponent();
		if (ag == null) {
			return;
		}
		if (ag.getContext().getLoadState().state == 2 && ShapeAttrGroup.loading) {
			return;
		}
		if (ag != null) {
			ShapeStyle bp = EditorHelper.getNavigationService().getShapeStyle(ag);
			float factor = bp.getZoom() / 100.0F;
			if (action != 2) {
				Rectangle r = ag.getViewBounds();
				float rectW = (float) r.getWidth();
				float w0 = rectW <= 0.0F ? viewWidth : rectW;
				float rectH = (float) r.getHeight();
				float h0 = rectH <= 0.0F ? viewHeight : rectH;
				CellRange.layoutPages(this, action == 1 ? null : item, ag.getZoom(), (float) r.getX(), (float) r.getY(), w0, h0,
						bp.getOffsetX(), bp.getOffsetY(), bp.getGap(), action == 1);
				getParent().setContentSize(margin, children);
				if (action == 1) {
					ag.setPreferredPageSize(margin, children);
					LayoutNode obj = getFirstChild();
					int iNew = 0;
					for (; obj != null; obj = obj.getNext()) {
						iNew++;
						if (((Anchor) obj).isDoublePage()) {
							iNew++;
						}
					}
					if (pageCount != iNew) {
						LayoutUtils.setPageCount(this, iNew);
						pageCount = iNew;
					}
					ag.repaintAll();
				} else {
					LayoutNode nextItem = item.getNext();
					if (nextItem != null && nextItem.getNext() == null || LayoutUtils.isLastPage(item) && children != ag.getHeight()) {
						ag.setPreferredPageSize(margin, children);
					}
					Bounds bounds = LayoutUtils.getPageBounds(item, DrawObjectFactory.isOutlineMode());
					bounds.height = item.getSize((byte) 1);
					bounds.width = item.getSize((byte) 0);
					bounds.x *= factor;
					bounds.y *= factor;
					bounds.width *= factor;
					bounds.height *= factor;
					if (bounds.intersects(r.x, r.y, r.width, r.height)) {
						float x = Math.min(r.x, bounds.x);
						float y = Math.min(r.y, bounds.y);
						float w = bounds.x + bounds.width - x;
						float h = bounds.y + bounds.height - y;
						if (r.width + r.x - bounds.width < w) {
							w = r.width + r.x - x;
						}
						ag.repaintArea((int) x, (int) y, (int) w, (int) h);
					}
					bounds.flush();
				}
			}
		}
		if (!(this instanceof PrintLayoutView) && ag != null && action == 1 && BarcodeComponent.needsRealign(doc)) {
			((BarcodeComponent) ag.getShapeComponent()).realign();
		}
	}

	/**
	 * EventListenerList stores (class, listener) pairs, so the loop reads from the end in steps of
	 * 2.
	 */
	private void fireChangeEvent(LayoutEvent event) {
		if (listeners != null) {
			Object[] l = listeners.getListenerList();
			for (int i = l.length - 2; i >= 0; i -= 2) {
				if (l[i] == LineChain.class) {
					((LineChain) l[i + 1]).onLayoutChanged(event);
				}
			}
		}
	}

	private void fireRangeEvent(long curPos, long oldPos) {
		if (listeners != null) {
			Object[] l = listeners.getListenerList();
			for (int i = l.length - 2; i >= 0; i -= 2) {
				if (l[i] == LineChain.class) {
					((LineChain) l[i + 1]).onRangeChanged(curPos, oldPos);
				}
			}
		}
	}

	private void fireRepaintEvent() {
		if (listeners != null) {
			Object[] l = listeners.getListenerList();
			for (int i = l.length - 2; i >= 0; i -= 2) {
				if (l[i] == LineChain.class) {
					((LineChain) l[i + 1]).onRepaint();
				}
			}
		}
	}

	public void addChangeListener(LineChain editor) {
		if (listeners == null) {
			listeners = new EventListenerList();
		}
		listeners.add(LineChain.class, editor);
	}

	public void removeChangeListener(LineChain editor) {
		if (listeners != null) {
			listeners.remove(LineChain.class, editor);
		}
	}

	@Override
	public CharStyle getRenderState() {
		return renderState;
	}

	/**
	 * Rebuilds all stores from the document without any cache, then schedules a full repaint.
	 */
	public synchronized void reloadItems() {
		if (repaintTimer != null && repaintTimer.isRunning()) {
			repaintTimer.stop();
		}
		timerEnabled = false;
		TextDocument doc = getDocument();
		CellStyle charstyle = (CellStyle) doc.getEditor();
		primaryStore.clear();
		secondaryStore.clear();
		tertiaryStore.clear();
		if (auxStore != null) {
			auxStore.clear();
		}
		traverser.setStartIndex(Integer.MAX_VALUE);
		traverser.setPending(null);

		int i = 0;
		Object tmp = CellLookup.getValueAt(doc.getEditor(), 84, 1);
		if (tmp instanceof Integer) {
			i = (Integer) tmp;
		}
		int[] pagesize = {50, 50, 100, 100, 500, 200, 1000, 300, 5000, 1000};
		for (int j = 0; j < pagesize.length / 2; j++) {
			if (i < pagesize[j * 2]) {
				setPageSize(pagesize[j * 2 + 1]);
				break;
			}
		}
		if (pageBuffer == null) {
			setPageSize(pagesize[pagesize.length - 1]);
		}
		TextRun textrun = doc.getParagraphElement(0L);
		LayoutNode layoutnode = getFirstChild();
		LayoutNode layoutnode2;
		if (layoutnode == null) {
			LayoutNode page = DrawObjectFactory.createFromType(textrun, layoutFlags, null);
			addChild(page);
			page.setDirty(true);
			((Anchor) page).setPageIndex(0);
			layoutnode2 = DrawObjectFactory.createFromType(textrun, (short) 6, null);
			page.addChild(layoutnode2);
		} else {
			layoutnode2 = layoutnode.getFirstChild();
		}
		int l1 = TextEditUtil.getFirstRunIndex(doc, 0L);
		int k1 = TextEditUtil.getRunEnd(doc, 0L);
		for (int i3 = l1; i3 < k1; i3++) {
			LayoutNode element = DrawObjectFactory.createElement(charstyle, doc.getLeafAtIndex(i3, 0), doc);
			primaryStore.add(element);
			element.setDirty(true);
			element.setParent(layoutnode2);
		}

		l1 = TextEditUtil.getFirstRunIndex(doc, 3458764513820540928L);
		k1 = TextEditUtil.getRunEnd(doc, 3458764513820540928L);
		for (int i2 = l1; i2 < k1; i2++) {
			LayoutNode element = DrawObjectFactory.createElement(charstyle, doc.getLeafAtIndex(i2, 0), doc);
			secondaryStore.add(element);
			element.setDirty(true);
		}

		l1 = TextEditUtil.getFirstRunIndex(doc, 4611686018427387904L);
		k1 = TextEditUtil.getRunEnd(doc, 4611686018427387904L);
		for (int i1 = l1; i1 < k1; i1++) {
			LayoutNode element = DrawObjectFactory.createElement(charstyle, doc.getLeafAtIndex(i1, 0), doc);
			tertiaryStore.add(element);
			element.setDirty(true);
		}

		traverser.setModified(true);
		modified = true;
		loadFillFromData(doc);
		scheduleRepaint(0.0F, 0.0F, Float.MAX_VALUE, Float.MAX_VALUE, 0L, 0L);
	}

	protected void clearLastEvent() {
		lastEvent = null;
	}

	public boolean isDirectRender() {
		return renderState.directRender;
	}

	@Override
	public short getFlags() {
		return layoutFlags;
	}

	public int getPendingCount() {
		return pendingCount;
	}

	public void setPendingCount(int pendingCount) {
		this.pendingCount = pendingCount;
	}

	protected void onEventTail(TextEvent event) {
		long pos = event.getOffset();
		// End of the changed span: an insert at 50 of length 3 gives 53, and type 2 gives 47.
		long docStart = pos + event.getLength() * (event.getType() != 2 ? 1 : -1);
		updateFromEvent(event);
		pendingCount = 0;
		scheduleRepaint(pendingWidth, pendingHeight, Float.MAX_VALUE, Float.MAX_VALUE, pos, docStart);
		previousItem = null;
		layoutChanged = false;
		needsLayout = false;
		// Resets the per-commit markers, so isBeforeEnd uses the traverser ends again.
		minPosA = -1L;
		minPosB = -1L;
		minPosC = -1L;
		minPosD = -1L;
		minPosE = -1L;
		pageCount = -1;
	}

	/**
	 * In a type 10 view under partial layout, forwards the event to a type 47 first sibling along
	 * with the visible area.
	 */
	private boolean updateFromEvent(TextEvent event) {
		if (getType() == 10) {
			Rectangle area = getVisibleBounds();
			if (LayoutUtils.isPartialLayout(this) && area != null) {
				LayoutNode parent = getParent();
				LayoutNode obj = parent != null ? parent.getFirstChild() : null;
				if (obj != null && obj.getType() == 47) {
					((ContentsPageView) obj).handleEvent(this, event, area);
				}
			}
		}
		return true;
	}

	/**
	 * In io mode 25 the navigation service lays out; otherwise the renderer gets the viewport from
	 * the first page.
	 */
	protected void applyViewSize(DocumentPane ag, float w, float h) {
		if (ag.getIoMode() == 25) {
			EditorHelper.getNavigationService().layoutCompat(ag);
		} else {
			ShapeStyle bp = EditorHelper.getNavigationService().getShapeStyle(ag);
			((PageRenderer) painter).setViewport(this, (Anchor) getFirstChild(), ag.getZoom(), w, h, bp.getOffsetX(),
					bp.getOffsetY(), bp.getGap());
		}
	}

	/**
	 * The painter type depends on isSpecial, so it must be known before the first call.
	 */
	protected Renderer getOrCreatePainter() {
		if (painter == null) {
			painter = isSpecial ? new FixedLayoutRenderer() : new PageRenderer();
		}
		return painter;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
		// Mode 43 turns off buffering and direct rendering.
		if (this.viewMode == 43) {
			renderState.bufferEnabled = false;
			renderState.directAllowed = false;
		} else {
			renderState.bufferEnabled = true;
			renderState.directAllowed = true;
		}
	}

	public int getViewMode() {
		return viewMode;
	}

	protected void updateRotation() {
		DocumentPane ag = (DocumentPane) getComponent();
		// Reapplies the viewport only in mode 43, on a rotatable pane, when the orientation
		// flipped.
		if (viewMode == 43 && ag != null && ag.isRotatable() && lastPanFlag != !ag.isPortrait()) {
			lastPanFlag = !ag.isPortrait();
			Rectangle scrollBounds = ag.getVisibleRect();
			applyViewSize(ag, scrollBounds.width, scrollBounds.height);
		}
	}

	protected void setVisibleRange(int visibleMinIndex, int visibleMaxIndex) {
		this.visibleMin = visibleMinIndex;
		this.visibleMax = visibleMaxIndex;
	}

	protected int getVisibleMin() {
		return visibleMin;
	}

	protected int getVisibleMax() {
		return visibleMax;
	}

	protected void setFlagR(boolean b) {
		this.flagR = b;
	}

	protected boolean isFlagR() {
		return flagR;
	}

	/**
	 * Format 25 with a legacy layout blocks restoring from the cache.
	 */
	protected boolean isSpecialCase(TextDocument doc, CellStyle rb) {
		if (rb != null && rb.getFormat() == 25 && CompatCheck.isLegacyLayout(doc)) {
			return true;
		}
		return false;
	}

	public void setRenderState(CharStyle renderState) {
		this.renderState = renderState;
	}

	public void setTraverser(DrawSurface traverser) {
		this.traverser = traverser;
	}

	public DrawSurface getTraverser() {
		return traverser;
	}

	public Timer getRepaintTimer() {
		return repaintTimer;
	}

	public void setAsyncHandler(AsyncHandler asyncHandler) {
		this.asyncHandler = asyncHandler;
	}

	public AsyncHandler getAsyncHandler() {
		return asyncHandler;
	}

	public void setVerticalScroll(boolean b) {
		verticalScroll = b;
	}

	public boolean isVerticalScroll() {
		return verticalScroll;
	}

	public int getStateA() {
		return stateA;
	}

	public void setStateA(int i) {
		stateA = i;
	}

	public int getStateB() {
		return stateB;
	}

	public void setStateB(int i) {
		stateB = i;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public long getCursorPos() {
		return cursorPos;
	}

	public void setCursorPos(long cursorPos) {
		this.cursorPos = cursorPos;
	}
}
