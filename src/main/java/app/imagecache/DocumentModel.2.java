package app.imagecache;

import app.chart.style.Item;
import app.chart.style.PlaySettings;
import app.command2.ObjectPasteCommand;
import app.command2.ObjectSelectAction;
import app.doc.model.CaretState;
import app.doc.model.SlideModeSwitch;
import app.editor.input.TextContent;
import app.format2.ItemList;
import app.imagecache.event.AnimationPaneListener;
import app.media.MediaObject2;
import app.paste.ClipCopier;
import app.paste.PasteHandler2;
import app.placeholder.DocumentHelpers;
import app.selection.Selectable;
import sheet.edit.CompoundEdit;
import app.sheet.edit.UndoableAction;
import app.sheet.edit5.FontResolver;
import app.sheet.edit5.ShapeFactory;
import app.slide.layout.ChartSelector;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SlideLayout;
import app.slide.view.EditMediator;
import app.slide.view.PageFitter;
import app.slide.view.ViewContext;
import app.view.layout.ContentEditor;
import app.view.layout.DragSource;
import app.view.layout.SheetContext;
import app.view.layout.event.DropEvent;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.commonkit.image.ImageHolder;
import emo.dialog.texture.AnchoredTexturePaint;
import emo.doors.AttrTable;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import java.awt.Dimension;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.event.EventListenerList;
import style.gallery.StyleGallery;

final public class DocumentModel extends DoorObject implements Disposable, ShapeModel, JustSaver, Selectable, SheetContext
{
	private int flags;
	private boolean autoFit = true;
	private int activeIndex = -1;
	private int[] objectIds;
	private int[] itemOrder;
	transient protected EventListenerList listeners;
	transient protected Dimension size = new Dimension();
	transient private DoorData document;
	transient private EditMediator editor;
	transient private SlideModeSwitch documentState;
	transient private ViewContext context;
	transient private RecentIndexCache helperModel;
	transient private PageTemplate headerItem;
	transient private ChartSelector footerItem;
	transient private int pageNo;
	transient private boolean dirty;
	transient private ImageHolder imageCache;
	transient private int[] boundIds;
	transient private Dimension minSize;
	transient private Dimension maxSize;
	transient private FontResolver documentView;
	transient private ItemList dataModel;
	transient private SlideMode firstBound;
	transient private SlideMode lastBound;
	transient private long lastSaveTime;
	transient private ArrayList changeList;
	transient private boolean isInitialized = true;
	transient private boolean hasChanges;
	transient protected boolean isReady;
	transient private HashMap cacheMap;
	transient private int[] colKeys;
	transient private int nextIndex = 0;
	transient private int activeSubIndex = 0;
	transient private int[] groupIds;
	transient private int[] colRefs;
	transient private float scaleX = 1F;
	transient private float scaleY = 1F;
	transient private boolean locked;
	transient private boolean initialized2;
	transient private boolean readOnly;
	transient private int[] displayIds;
	transient private int lastHitIndex;
	transient private int focusIndex = -1;
	transient private boolean changed;
	transient private boolean hidden;
	transient private int fontStyle;
	transient private int fontSize;
	transient private int alpha;
	transient private double skew;
	transient private Paint background;
	transient private int defaultIndex = -1;
	transient private Hashtable cache2;
	transient private int shortEdge = 540000;
	transient private int longEdge = 720000;
	transient private HashMap nameMap;
	transient private Hashtable indexMap;

	/**
	 * Returns 1-based slide numbers for the selection, or null for an unknown mode or a missing
	 * item. Mode 0 is every slide. Mode 1 is a start..end range clamped to the slide count and
	 * shifted by the page offset. Mode 2 is the slides listed by an item.
	 */
	public int[] getSelectedSlideNumbers() {
		int[] selectedArray = null;
		switch (getSelectionMode()) {
		case 0:
			selectedArray = new int[getSlideCount()];
			for (int i = 0; i < selectedArray.length; i++)
				selectedArray[i] = i + 1;
			break;
		case 1:
			int startIndex = getSlideCount() > getSelectionStart() ? getSelectionStart()
					: getSlideCount();
			int endIndex = getSlideCount() > getSelectionEnd() ? getSelectionEnd() : getSlideCount();
			// Both ends are inclusive, so start 1, end 3 and offset 0 give {2, 3, 4}.
			int arrayLength = endIndex - startIndex + 1;
			selectedArray = new int[arrayLength];
			for (int i = 0; i < selectedArray.length; i++)
				selectedArray[i] = i + startIndex - getPageOffset() + 1;
			break;
		case 2:
			Item curItem = getItemList().getItem(
					getSelectionItem());
			if (curItem != null) {
				selectedArray = new int[curItem.getCount()];
				if (selectedArray.length > 0) {
					PresentationSlide[] slides = getSlides();
					int[] slideIDs = curItem.getIds();
					// Item ids with no matching slide leave a 0 in their slot.
					for (int i = 0; i < selectedArray.length; i++) {
						for (int j = 0; j < slides.length; j++)
							if (slideIDs[i] == slides[j]
									.getId()) {
								selectedArray[i] = j + 1;
								break;
							}
					}
				}
			}
			break;
		default:
			break;
		}
		return selectedArray;
	}

	/**
	 * Copies the old numbers and appends the 1-based position of newShape. For example, {2, 5}
	 * plus a shape at position 3 gives {2, 5, 4}. If the shape is not found, the last slot stays
	 * 0.
	 */
	public int[] withShapeIndex(int[] oldIndexArray, PresentationSlide newShape) {
		int[] newIndexArray = null;
		newIndexArray = new int[oldIndexArray.length + 1];
		PresentationSlide[] slides = getSlides();
		for (int i = 0; i <= oldIndexArray.length; i++) {
			if (i == oldIndexArray.length) {
				for (int j = 0; j < slides.length; j++)
					if (newShape.getId() == slides[j]
							.getId()) {
						newIndexArray[i] = j + 1;
						break;
					}
			} else
				newIndexArray[i] = oldIndexArray[i];
		}
		return newIndexArray;
	}

	public RecentIndexCache getNavigator() {
		if (helperModel == null)
			helperModel = new RecentIndexCache(this);
		return helperModel;
	}

	/**
	 * Other view modes trip the assertion when assertions are on and otherwise return null.
	 */
	@Override
	public SheetModel getCurrentPage() {
		if (getViewMode() == 0
				|| getViewMode() == 3)
			return getLastObject();
		else if (getViewMode() == 5
				|| getViewMode() == 11)
			return getSelectedLayout();
		else if (getViewMode() == 8)
			return headerItem;
		else if (getViewMode() == 7)
			return footerItem;
		else if (getViewMode() == 9)
			return getActiveNotes();
		else {
			assert false;
			return null;
		}
	}

	public SheetModel[] getActiveShapes() {
		if (getViewMode() == 0
				|| getViewMode() == 3)
			return getSelectedShapes();
		else if (getViewMode() == 5
				|| getViewMode() == 11)
			return collectSelectionArray();
		else if (getViewMode() == 8) {
			return new SheetModel[] { headerItem };
		} else if (getViewMode() == 7)
			return new SheetModel[] { footerItem };
		else if (getViewMode() == 9)
			return new SheetModel[] { getActiveNotes() };
		else {
			assert false;
			return null;
		}
	}

	/**
	 * This is lookup only: it returns null rather than creating notes data. Data found but not yet
	 * ready is bound to its slide and to this model on first access.
	 */
	@Override
	public ShapeCollection getObjectAtIndex(int index) {
		if (index < 0 || index >= getSlideCount())
			return null;
		PresentationSlide slide = getSlide(index);
		if (slide == null)
			return null;
		int id = slide.getStorageId();
		ShapeCollection data = (ShapeCollection) document.getValue(105,
				id);
		if (data == null)
			return null;
		if (!data.ready) {
			data.attachSource(slide);
			data.attach(this);
		}
		return data;
	}

	@Override
	public ShapeCollection getObjectByOrdinal(int index) {
		if (index < 0 || index >= getSlideCount())
			return null;
		PresentationSlide slide = getSlide(index);
		int id = slide.getStorageId();
		ShapeCollection data = (ShapeCollection) document.getValue(105,
				id);
		// Unlike getObjectAtIndex, missing data is created and initialized here.
		if (data == null) {
			data = new ShapeCollection();
			data.attachSource(slide);
			data.initialize(this, slide);
		} else {
			if (!data.ready) {
				data.attachSource(slide);
				data.attach(this);
			}
			// Restore the missing placeholder 12 unless a special mode is active
			if (data.getPlaceholder(12) == null) {
				if (!data.getParentObject().isLandscape()) {
					if (!isModeSelect() && !isModeDraw()
							&& !isModeText()) {
						ISolidObject extra = data.createPlaceholder(12);
						data.addObject(extra);
					}
				}
			}
		}
		return data;
	}

	@Override
	public PresentationSlide getSlide(int index) {
		if (document == null)
			return null;
		if (index < 0 || index >= getSlideCount())
			return null;
		// itemOrder maps a position to the storage id under which the slide is kept in group 104.
		int id = itemOrder[index];
		return (PresentationSlide) document.getValue(104, id);
	}

	public int getStorageIdAt(int index) {
		if (index < 0 || index >= getSlideCount())
			return -1;
		return itemOrder[index];
	}

	/**
	 * Matches on getId, which is distinct from the storage id used by position lookups.
	 */
	@Override
	public PresentationSlide getObjectByIndex(int key) {
		if (document == null)
			return null;
		PresentationSlide slide = null;
		for (int i = 0; i < getSlideCount(); i++) {
			slide = getSlide(i);
			if (slide.getId() == key)
				return slide;
		}
		return null;
	}

	public PresentationSlide getShapeById(int slideId) {
		PresentationSlide slide = (PresentationSlide) document
				.getValue(104, slideId);
		return slide;
	}

	public int indexOfId(int slideId) {
		for (int i = 0; i < getSlideCount(); i++) {
			if (getSlide(i).getId() == slideId)
				return i;
		}
		return -1;
	}

	public int indexOfShape(SheetModel page) {
		if (page == null)
			return -1;
		// Only slides and notes pages have positions; other pages give -1.
		if (page.isSlide()
				|| page.isNotesPage()) {
			int id = page.getStorageId();
			for (int i = 0; i < getSlideCount(); i++) {
				if (id == itemOrder[i])
					return i;
			}
		}
		return -1;
	}

	public int indexOfFrame(SlideLayout frame) {
		int id = frame.getStorageId();
		for (int i = 0; i < getLayoutCount(); i++) {
			if (id == colKeys[i])
				return i;
		}
		return -1;
	}

	public int indexOfHidden(int i) {
		return -1;
	}

	public int indexOfLocked(int i) {
		return -1;
	}

	public int indexOfPlaceholder(int i) {
		return -1;
	}

	@Override
	public int getSlideCount() {
		int pageArray = 0;
		if (itemOrder != null)
			pageArray = itemOrder.length;
		return pageArray;
	}

	public void refreshMasterAndActive() {
		headerItem = getFirstObject();
		getObjectByOrdinal(activeIndex);
	}

	@Override
	public void setZoomLevel(int newPageNo) {
		// Negative input or an empty deck yields -1, and values above the slide count become the
		// last position. The slide lookup below still uses the raw argument, so an out-of-range
		// value clears the selected layout.
		activeIndex = newPageNo;
		if (activeIndex < 0 || getSlideCount() == 0)
			activeIndex = -1;
		else if (activeIndex > getSlideCount())
			activeIndex = getSlideCount() - 1;
		SheetModel currentPage = getSlide(newPageNo);
		if (currentPage != null) {
			// Check for placeholders that require their default text to be
			// recalculated...
			ISolidObject[] shapes = currentPage.getObjects();
			// Empty text or body placeholders holding text content are flagged so their default
			// text size is recomputed for the newly shown slide. This happens only in view mode 0.
			if (shapes != null && getViewMode() == 0) {
				for (int i = 0; i < shapes.length; i++) {
					int placeHolderType = shapes[i].getPlaceHolderType();
					if ((DocumentHelpers.isTextPlaceholder(placeHolderType) || DocumentHelpers.isBodyPlaceholder(placeHolderType))
							&& !shapes[i].hasContent()
							&& shapes[i].getDataByPointer() instanceof TextContent) {
						shapes[i].setWantRecalTextSize();
					}
				}
			}
			setSelectedObject((SlideLayout) currentPage.getLayout());
			if (helperModel == null) helperModel = new RecentIndexCache(this);
			// Records the shown slide's id as the most recent in the navigator.
			helperModel.touch(currentPage.getId());
		} else {
			setSelectedObject(null);
		}
	}

	/**
	 * Returns the active position, or -1 when there is none.
	 */
	@Override
	public int getLayerCount() {
		return activeIndex;
	}

	@Override
	public PresentationSlide getLastObject() {
		return getSlide(activeIndex);
	}

	/**
	 * Only an index left past the end is pulled back by one, for example after slides were
	 * removed: with 3 slides and activeIndex 3 it becomes 2. In-range indexes are unchanged.
	 */
	public PresentationSlide stepBack() {
		if (activeIndex > 0 && itemOrder != null
				&& activeIndex >= itemOrder.length)
			activeIndex--;
		return getSlide(activeIndex);
	}

	public ShapeCollection getActiveNotes() {
		return getObjectAtIndex(activeIndex);
	}

	/**
	 * Silently ignored once listeners is null, as after dispose or clearListeners.
	 */
	public void addListener(AnimationPaneListener listener) {
		if (listeners != null)
			listeners.add(AnimationPaneListener.class,
					listener);
	}

	public void removeListener(AnimationPaneListener listener) {
		if (listeners != null)
			listeners.remove(AnimationPaneListener.class,
					listener);
	}

	@Override
	public PageTemplate getActiveObject() {
		headerItem = (PageTemplate) document.getValue(103, 0);
		return headerItem;
	}

	/**
	 * Creates and registers the template under group 103 key 0 when absent, so unlike
	 * getActiveObject it never returns null. For an existing template, placeholder 4 is pointed at
	 * the template for the last id in the id copy.
	 */
	@Override
	public PageTemplate getFirstObject() {
		headerItem = (PageTemplate) document.getValue(103, 0);
		if (headerItem == null) {
			headerItem = new PageTemplate();
			document.addValue(103, 0,
					headerItem);
			headerItem.setDocument(this);
			headerItem.attachData(document);
			headerItem.setUp();
		} else {
			ISolidObject barObject = headerItem.getPlaceholder(4);
			if (barObject != null) {
				ContentEditor barTextObject = (ContentEditor) barObject
						.getDataByPointer();
				int[] oldKeys = getObjectIdsCopy();
				if (oldKeys != null && oldKeys.length > 0)
					barTextObject.setContentTarget(getTemplateAt(oldKeys[oldKeys.length - 1]));
			}
		}
		return headerItem;
	}

	/**
	 * Uses the same create-on-demand pattern for group 100 key 1. getCurrentObject reads the same
	 * slot without creating.
	 */
	@Override
	public ChartSelector getSelectedObject() {
		footerItem = (ChartSelector) document
				.getValue(100, 1);
		if (footerItem == null) {
			footerItem = new ChartSelector(this);
			document.addValue(100, 1,
					footerItem);
			footerItem.attachData(document);
			footerItem.setUp();
		}
		return footerItem;
	}

	@Override
	public ChartSelector getCurrentObject() {
		return (ChartSelector) document.getValue(100,
				1);
	}

	public boolean isLocked2() {
		return autoFit;
	}

	public void setAutoFit(boolean b) {
		autoFit = b;
	}

	public void setViewContext(EditMediator e) {
		editor = e;
	}

	@Override
	public EditMediator getMediator() {
		return editor;
	}

	public UndoableAction createTextShape(PresentationSlide page, String imagePath) {
		CompoundEdit ce = null;
		ObjectSelectAction shapeEdit = null;
		MediaObject2 vco;
		ISolidObject shape = null;

		try {
			vco = new MediaObject2(imagePath);
			vco.setData(getData());
			vco.prepare();
			vco.setAudio(true);
			shape = getMediator().getSolidObject(vco);

			AttrTable at = getAttrTable();
			shape.setFillAttLib(CellAttributes3.setFlag(at,
					shape.getFillAttRow(),
					shape.getFillAttLib(), false));
			shape.setLineOtherLib(CellAttributes3.setFlag(at,
					shape.getFillAttRow(),
					shape.getLineOtherLib(), false));
		} catch (Exception ex) {
			// Any failure while building the media object or its shape abandons the insert with no
			// edit. Image loading below is outside the try, so its exceptions propagate.
			return null;
		}

		// Load the image
		vco.loadImage();

		// Now set the image size...

		int imageWidth = vco.getImage().getWidth(null);
		int imageHeight = vco.getImage().getHeight(null);
		// For type 5 objects the pixel size is divided by the view scale, so the shape keeps the
		// image's size at the current zoom.
		if (shape.getObjectType() == 5 && editor.getView() != null) {
			// Adjust according to document view scale
			imageWidth = (int) (imageWidth / editor.getView().getViewScale());
			imageHeight = (int) (imageHeight / editor.getView().getViewScale());
		}
		shape.setBounds(UIConstants.DPIAdjust((int) ((getPageWidth() / 750.0)
				- (imageWidth / DlgUtility.POINT_TO_PIXEL * 2))),
				UIConstants.DPIAdjust((int) ((getPageHeight() / 750.0)
						- (imageHeight / DlgUtility.POINT_TO_PIXEL * 2))),
				imageWidth,
				imageHeight
				);

		ISolidObject audioElement = page.getAudioObject();
		ce = new CompoundEdit();
		// Remove the existing audio object before adding the new one.
		if (audioElement != null) {
			int index = -1;
			ISolidObject objectAt = null;
			for (int i = 0; i < page.getObjectCount(); i++) {
				objectAt = page.getObjectAt(i);
				if (objectAt.getObjectType() == 5
						&& ((MediaObject2) objectAt
								.getDataByPointer()).isAudio()) {
					index = i;
					// Setting i to the count ends the loop, so objectAt still holds the matching
					// audio object when index is set.
					i = page.getObjectCount();
				}
			}
			if (index != -1) {
				int[] backup = page.getObjectIds();
				page.removeObject(objectAt);
				int[] newindices = page.getObjectIds();
				// The removal is recorded as a paste command with the id lists from before and
				// after, so undoing the compound edit puts the old audio object back. It is added
				// ahead of the new-shape edit.
				ObjectPasteCommand pasteCMD = new ObjectPasteCommand(
						page,
						new ISolidObject[] { objectAt },
						backup, newindices, 0);
				ce.addEdit(pasteCMD);
			}
		}
		// Now add the audio object...
		page.setModified(true);
		shapeEdit = new ObjectSelectAction(page, shape);
		page.addObject(shape);
		fireEvent(new DropEvent(page, 200,
				shape));
		ce.addEdit(shapeEdit);
		ce.end();
		return ce;
	}

	public void setSuspended(boolean set) {
		if (document == null)
			return;
		// Lock changes are ignored while the view context is running. Otherwise both the document
		// and its copy are set.
		if (context != null && context.isRunning())
			return;
		document.setLocked(set);
		document.copy().setLocked(set);
	}

	public void clearListeners() {
		listeners = null;
	}

	@Override
	public void dispose() {
		if (document == null)
			return;
		// Forces removal of the texture from the image cache by its key before the reference is
		// dropped.
		if (background != null
				&& background instanceof AnchoredTexturePaint) {
			ImageCache.getInstance().removeImageByKeyForced(
					((AnchoredTexturePaint) background)
							.getCacheKey(), false);
			background = null;
		}
		if (cache2 != null) {
			Enumeration enumer = cache2.keys();
			// Each drag source is ended before the table is cleared.
			while (enumer.hasMoreElements()) {
				Object key = enumer.nextElement();
				DragSource listener = (DragSource) cache2
						.get(key);
				listener.endDrag();
			}
			cache2.clear();
			cache2 = null;
		}
		// This runs while document is still set, since the document is passed in; the fields are
		// nulled after it. A second dispose call returns at the first check.
		StyleGallery.clearDocumentCaches(document);
		listeners = null;
		size = null;
		document = null;
		editor = null;
		if (documentState != null) {
			documentState.release();
			documentState = null;
		}
		context = null;
		helperModel = null;
		if (imageCache != null) {
			imageCache.release();
			imageCache = null;
		}
		boundIds = null;
		groupIds = null;
		minSize = null;
		maxSize = null;
		if (documentView != null) {
			documentView.release();
			documentView = null;
		}
		dataModel = null;
		firstBound = null;
		lastBound = null;
		objectIds = null;
		if (cacheMap != null) {
			cacheMap.clear();
			cacheMap = null;
		}
		clearIndexMap();
		// Also resets the shared clip copier, paste handler and shape factory.
		ClipCopier.resetInstance();
		PasteHandler2.releaseInstance();
		ShapeFactory.reset();
	}

	/**
	 * Visits group 104 keys 1 to getIndexAt(104) - 1 and group 101 keys 1 to 4, skipping empty
	 * slots.
	 */
	public static final void applyToShapes(DoorData doc,
			int oldFlags, int newFlags) {
		if (doc == null)
			return;
		SheetModel sh = null;
		int endIndex = doc.getIndexAt(104);
		for (int i = 1; i <= endIndex - 1; i++) {
			sh = (SheetModel) doc.getValue(104,
					i);
			if (sh != null)
				visitShape(sh, oldFlags, newFlags);
		}
		for (int i = 1; i <= 4; i++) {
			sh = (SheetModel) doc.getValue(101,
					i);
			if (sh != null)
				visitShape(sh, oldFlags, newFlags);
		}
	}

	private static void visitShape(SheetModel prsShape, int oldFlags,
			int newFlags) {
	}

	public boolean isPreviewFlag() {
		return PlaySettings.isPreviewEnabled();
	}

	public void setPreviewFlag(boolean flag) {
		PlaySettings.setPreviewEnabled(flag);
	}

	public boolean isTextFlag() {
		return PlaySettings.isTextEnabled();
	}

	public void setTextFlag(boolean flag) {
		PlaySettings.setTextEnabled(flag);
	}

	public boolean isGridFlag() {
		return PlaySettings.isGridEnabled();
	}

	public void setGridFlag(boolean flag) {
		PlaySettings.setGridEnabled(flag);
	}

	public SlideMode getPageCursor() {
		if (firstBound == null)
			firstBound = new SlideMode(this, 0);
		return firstBound;
	}

	public SlideMode getNotesCursor() {
		if (lastBound == null)
			lastBound = new SlideMode(this, 1);
		return lastBound;
	}

	@Override
	public String getTitle() {
		return document.getName();
	}

	/**
	 * The title is stored in group 41 key 1, separate from the document name that getTitle
	 * returns.
	 */
	public String getTitle3() {
		return (String) getData().getValue(41, 1);
	}

	public void setTitle(String title) {
		getData().putValue(41, 1, title);
	}

	public Vector getComments() {
		return null;
	}

	/**
	 * Only the last slide is checked. Returns null for an empty deck or when that slide's flag is
	 * clear.
	 */
	public PresentationSlide getLastSelectableShape() {
		PresentationSlide result = null;
		PresentationSlide shape = getSlide(getSlideCount() - 1);
		if (shape != null && shape.isFlag16069Bit15())
			result = shape;
		return result;
	}

	public int countSelectable() {
		int num = 0;
		for (int i = 0; i < getSlideCount(); i++)
			if (getSlide(i).isFlag16069Bit15())
				num++;
		return num;
	}

	@Override
	public void setActiveIndex(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * Returns the value last passed to setActiveIndex.
	 */
	@Override
	public int getObjectCount() {
		return pageNo;
	}

	@Override
	public void setCellAt(int newWidth, int newHeight, boolean rotate) {
		resizeTo(newWidth, newHeight, rotate, true);
	}

	public CompoundEdit resizeTo(int newWidth, int newHeight,
			boolean rotate, boolean writeUndo) {
		return resizeWithFactors(newWidth, newHeight, 1f, 1f, rotate, writeUndo);
	}

	public CompoundEdit resizeWithFactors(int newWidth, int newHeight,
			float scaleX, float scaleY, boolean rotate, boolean writeUndo) {
		int i;
		CaretState ce = null;
		// An undo edit of kind 2 is opened only when a caret state exists, and it is closed at the
		// end with the same kind. The method returns null whenever none was opened.
		if (writeUndo && getViewContext() != null
				&& getViewContext().getCaretState() != null) {
			ce = getViewContext().getCaretState();
			ce.beginEdit(2);
		}
		float oldWidth = getLayoutWidth();
		float oldHeight = getLayoutHeight();
		// A factor of exactly 1 means derive it: it becomes the new size over the current page
		// size, so an explicit factor of 1 cannot be forced. For example, page width 720000
		// resized to 960000 gives scaleX 1.333.
		if (scaleX == 1)
			scaleX = (float) newWidth / (float) getPageWidth();
		if (scaleY == 1)
			scaleY = (float) newHeight / (float) getPageHeight();
		CompoundEdit layoutEdit = null;
		// Rotation work runs only when the requested orientation differs from the current one.
		// Asking for the orientation the page already has leaves swap false.
		boolean swap = rotate ^ isLandscape();
		ShapeView spv = getMediator().getView();
		if (scaleX != 1 || scaleY != 1) {
			// only scale if we have to
			PageScaler.scaleDocument(this, scaleX, scaleY);
			setPageSize(newWidth, newHeight);
			// newWidth / 1000 is integer division, so the fraction is dropped before the float
			// multiply, and widths under 1000 give a line width of 0.
			float lineWidth = newWidth
					/ 1000 * DlgUtility.POINT_TO_PIXEL * 0.25f;
			float lineHeight = (float) newHeight
					/ (float) newWidth;
			// Slides, and the masters below, are rescaled only when an undo edit is written. Page
			// fitters, rulers and placeholders are scaled either way.
			if (writeUndo) {
				for (i = 0; i < getSlideCount(); i++) {
					PresentationSlide page = getSlide(i);
					page.scale(scaleX, scaleY,
							oldWidth, oldHeight, spv);
				}
			}
			if (context.getNormalPanel() != null) {
				context
						.getNormalPanel()
						.getEditorPane()
						.getPagePanel()
						.getPageFitter()
						.scale(scaleX, scaleY);
				context.getNormalPanel().getRuler().setLineScale(lineWidth,
						lineHeight);
			}
			if (getViewMode() == 5) {
				context
						.getOutlineView()
						.getContentPane()
						.getPageFitter()
						.scale(scaleX, scaleY);
				context.getOutlinePanel().getRuler().setLineScale(lineWidth,
						lineHeight);
			}
			SlideLayout s = null;
			if (writeUndo) {
				for (i = 0; i < getMasterCount(); i++) {
					s = getMasterAt(i);
					if (s != null) {
						s.scale(scaleX, scaleY, oldWidth,
								oldHeight, spv);
						SlideLayout[] list2 = getSubObjects(s
								.getId());
						if (list2 != null && list2.length > 0) {
							for (int j = 0; j < list2.length; j++) {
								list2[j].scale(scaleX, scaleY,
										oldWidth, oldHeight,
										spv);
							}
						}
					}
				}
			}
			PageTemplate bar = getActiveObject();
			if (bar != null && !swap) {
				bar.movePlaceholder(scaleX, scaleY);
			}
			if (context.getCurrentMode() == 4) {
				context.getTextPanel()
						.setValid(false);
				context.getTextPanel().refresh();
			}
		}
		int len = getSlideCount();
		if (swap) {
			setFlagBit16101(rotate);
			ChartSelector header = getCurrentObject();
			boolean sw = shortEdge > longEdge;
			int width = sw ? shortEdge : longEdge;
			int height = sw ? longEdge : shortEdge;
			// The rotation ratios come from the fixed edge lengths, not from the page size. With
			// 540000 and 720000 this gives ldWidth 1.333 and ldHeight 0.75, passed in either order
			// depending on rotate.
			float ldWidth = (float) width / (float) height;
			float ldHeight = (float) height / (float) width;
			if (header != null && writeUndo) {
				if (rotate) {
					header.rotate(
									ldWidth, ldHeight, spv);
				} else {
					header.rotate(
									ldHeight, ldWidth, spv);
				}
			}
			PageTemplate bar = getActiveObject();
			if (bar != null) {
				if (rotate) {
					if (writeUndo) {
						bar
								.rotate(ldWidth, ldHeight,
										spv);
					}
					((PageTemplate) bar).movePlaceholder(
							scaleX, scaleY);
				} else {
					if (writeUndo) {
						bar
								.rotate(ldHeight, ldWidth,
										spv);
					}
					((PageTemplate) bar).movePlaceholder(
							scaleX, scaleY);
				}
			}
			ShapeCollection data = null;
			if (!rotate) {
				if (context.getSpecialPanel() != null) {
					PageFitter pi = context.getSpecialPanel().getPagePanel().getPageFitter();
					if (pi.isRotated()) {
						pi.scale(ldWidth, ldHeight);
					} else {
						pi.scale(ldHeight, ldWidth);
					}
				}
				for (i = 0; i < len; i++) {
					data = (ShapeCollection) getObjectAtIndex(i);
					if (data != null) {
						if (writeUndo) {
							data.rotate(ldHeight,
											ldWidth, spv);
						}
						data.scalePlaceholders(scaleX, scaleY);
					}
				}
			} else {
				if (context.getSpecialPanel() != null) {
					PageFitter pi = context.getSpecialPanel().getPagePanel().getPageFitter();
					if (pi.isRotated()) {
						pi.scale(ldHeight, ldWidth);
					} else {
						pi.scale(ldWidth, ldHeight);
					}
				}
				for (i = 0; i < len; i++) {
					data = (ShapeCollection) getObjectAtIndex(i);
					if (data != null) {
						if (writeUndo) {
							data.rotate(ldWidth, ldHeight,
									spv);
						}
						data.scalePlaceholders(scaleX, scaleY);
					}
				}
			}
		} else {
			if (scaleX != 1 || scaleY != 1) {
				for (i = 0; i < len; i++) {
					ShapeCollection data = (ShapeCollection) getObjectAtIndex(i);
					if (data != null)
						data.scalePlaceholders(scaleX, scaleY);
				}
			}
		}
		if (context.getCurrentMode() == 9) {
			context.getSpecialPanel().getPagePanel().repaint();
		}
		// Relayout is skipped in headless runs.
		if (!AppContext2.headless)
			context.relayoutNow();
		System.gc();

		if (writeUndo) {
			if (ce != null) {
				layoutEdit = ce.endEdit(2);
				return layoutEdit;
			}
		}
		return layoutEdit;
	}
}
