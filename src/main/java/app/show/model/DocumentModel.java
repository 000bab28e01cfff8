/*
 * Holds a slide document's page size in thousandths of a point and turns it into pixels through
 * DlgUtility.POINT_TO_PIXEL. It keeps a reorderable array of layer values and a set of flagged
 * indexes, and adds objects to or removes them from the current page while building undo actions
 * for them. Edits reach the undo manager of the attached SlideEditorPanel through recordEdit,
 * postEdit, openEditSession and submitEdit. Selection events go to the registered
 * ShapeChangeListeners, and the event's position code then picks the follow-up work. Option flags
 * and a string list are stored as keyed values in the inherited attributes array through
 * DoorsUtil, and picture entries live in group 110 of the DoorData store.
 */
package app.show.model;

import game.commonkit.CellAttributes;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.doors.PictureEntry;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;

import app.attrs.ObjectChangeCommand;
import app.view.layout.SheetContext;
import app.view.layout.event.DropEvent;
import app.doc.model.CaretState;
import app.doc.model.text.TextDocumentModel;
import app.shape.draw.TextFormatUtils;
import app.doors.model.ClipUtils;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeFactory;
import app.shape.ShapeObject;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ObjectBoundsAction;
import app.shape.edit.ShapeUtils;
import app.transition.PageRenderer;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.FontResolver;
import app.sheet.edit5.PlaceholderRenderer;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.command2.ObjectPasteCommand;
import app.command2.ObjectSelectAction;
import app.command2.SelectionState;
import app.command2.UndoManager2;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import chart.toolbar.ChartMenuRegistry;
import app.editor.input.TextContent;
import app.ui.selection.Selectable;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import java.awt.Dimension;
import java.awt.Paint;
import java.util.ArrayList;
import javax.swing.event.EventListenerList;

// Slide document model: page and layer sizing, layer ordering,
// object edits and undo hooks, and the option flags kept in the document attributes.
public final class DocumentModel extends DoorObject implements Disposable, ShapeModel, JustSaver, Selectable, SheetContext {
	    
	/**
	 * Page width in thousandths of a point, so 960 * 1000 is 960 points. The pixel getters
	 * truncate it to whole points before scaling.
	 */
	protected int pageWidth = 960 * 1000;

	/**
	 * Page height in the same unit as pageWidth; the default is 540 points.
	 */
	protected int pageHeight = 540 * 1000;

	/**
	 * When this is 7, 8 or 9, getPageSizePixels returns the oriented size instead of the shared
	 * size.
	 */
	private int editDepth = 0x0;

	private int depthLevel;
	/**
	 * 选中的图层
	 */
	private int activeIndex = -1;
	
	/**
	 * Maps a display position to a layer value. getLayerAt reads it, and moveLayer and moveLayers
	 * reorder it in place, so its length stays the same.
	 */
	private int[] itemOrder;
	
	/**
	 * Holds the ShapeChangeListeners. The add, remove and fire methods use it without a null
	 * check, so it must be set before any of them runs.
	 */
	protected transient EventListenerList listeners;

	/**
	 * Shared pixel-size holder. getPageSizePixels, getSlideSize and setPixelSize overwrite it in
	 * place, so a Dimension that a caller got earlier changes along with it.
	 */
	protected transient Dimension size = new Dimension();

	private transient DoorData document;

	private transient EditMediator editor;

	private transient TextDocumentModel documentState;

	private transient SlideEditorPanel context;
	
	/**
	 * Counter that fireStateChangeEvent raises on position 143 up to 4 and sets back to -1 each
	 * time it sends the native data-change notice.
	 */
	private transient int currentPageIndex = -1;

	private transient PlaceholderRenderer bounds;
	
	/**
	 * Values for the single mode field. They are static and not final, so all instances share the
	 * same four fields.
	 */
	private static transient int MODE_NONE = 0;
	
	private static transient int MODE_DRAW = 1;
	
	private static transient int MODE_ACTIVE = 2;
	
	private static transient int MODE_CLOSED = 3;

	private transient int mode = MODE_NONE;
	
	private transient boolean dirty;
	
	/**
	 * Only a null argument releases the previous editor. A non-null argument simply replaces it.
	 */
	public void setExclusiveEditor(PlaceholderRenderer editor){
		if (editor == null && bounds != null) {
			bounds.release();
		}
		
		bounds = editor;
	}
	
	
	/**
	 * An index counts as flagged only while something is selected, and then only if it equals
	 * activeIndex or appears in boundIds. With a selection count of 2, activeIndex 3 and boundIds
	 * {5, 7}, indexes 3, 5 and 7 return true and 4 returns false.
	 */
	@Override
	public boolean isIndexFlagged(int index) {
		int size = getSelectionCount();
		  if(size==0){
			  return false;
		  }
		if(index==activeIndex){
			  return true;
		  }
		  if(boundIds==null){
			  return false;
		  }
			 for(int i=0;i<boundIds.length;i++){
				 if(index==boundIds[i]){
					 return true;
				 }
		 }
		  return false;
	}

	/**
	 * Maps both text positions to the indexes of their parents and selects every index from the
	 * first to the last, inclusive. If startPos maps to 2 and endPos to 4, count is 4 - 2 + 1 = 3
	 * and the selection is {2, 3, 4}. If the end maps before the start, count turns negative and
	 * the array allocation throws.
	 */
	public void selectRange(long startPos,long endPos) {
		int start=TextFormatUtils.findParentIndexDefault(documentState, startPos);
		int count = TextFormatUtils.findParentIndex(documentState, endPos, endPos > startPos)-start+1;
		int[] ranges = new int[count];
		for (int i=0; i<ranges.length; i++) {
			ranges[i] = start++;
		}
		setSelectedLayers(ranges);
	}
	
	/**
	 * Reads the layer value stored at a display position. There is no bounds check, so index must
	 * be within itemOrder.
	 */
	private int getLayerAt(int index){
		return itemOrder[index];
	}

	/**
	 * Extra flagged indexes that isIndexFlagged checks besides activeIndex; null means there are
	 * none.
	 */
	private transient int boundIds[];
	
	/**
	 * Built once by getPortraitSize and returned as is afterwards.
	 */
	private transient Dimension minSize;
	
	/**
	 * Built once by getLandscapeSize using the orientation at its first call. Later calls return
	 * the same object.
	 */
	private transient Dimension maxSize;

	/**
	 * Created lazily by obtainLayerInfo. getLayerInfo returns the field directly, so it gives null
	 * until obtainLayerInfo has run once.
	 */
	private transient FontResolver documentView;

	private transient int layerIndex;
	
	private transient boolean locked;

	private transient boolean initialized2;

	private transient Paint background;

	/**
	 * The short and long edges, in thousandths of a point, used for the oriented sizes. Either one
	 * may hold the larger value, because the getters compare the two before choosing.
	 */
	private transient int shortEdge = 540000;

	private transient int longEdge = 720000;

	public void setLayerIndex2(int i){
		layerIndex = i;
	}
	
	public int getLayerIndex(){
		return layerIndex;
	}

	/** The presentation panel that shows this model. */
	@Override
	public SlideEditorPanel getViewport() {
		return this.context;
	}

	/** The store of the presentation: its objects (group 49) and pictures (group 110). */
	@Override
	public DoorData getDocument() {
		return document;
	}
	
	/**
	 * 获取当前页面面大小(像素)
	 * @return
	 */
	public Dimension getPageSizePixels() {
		// Integer division drops fractional points before scaling, so a width of 960500 counts as
		// 960 points. For editDepth 7, 8 or 9 a new oriented Dimension is returned, even though
		// the shared size has just been refreshed.
		float scale = DlgUtility.POINT_TO_PIXEL;
		int width = (int) ((pageWidth / 1000) * scale);
		int height = (int) ((pageHeight / 1000) * scale);
		if (size == null) {
			size = new Dimension(width, height);
		} else {
			size.setSize(width, height);
		}
			if(editDepth==8||editDepth==7|| editDepth == 9) {
				return new Dimension(getOrientedWidth(),getOrientedHeight());
			}
			return size;
	}

	/**
	 * Gets the slide's dimension in pixels.
	 */
	@Override
	public Dimension getSlideSize() {
		
		// For page types 2, 3 and 5 of the current page, this returns the cached portrait size.
		// Otherwise it returns the shared size, refreshed from the page size.
		float scale = DlgUtility.POINT_TO_PIXEL;
		int width = (int) ((pageWidth / 1000) * scale);
		int height = (int) ((pageHeight / 1000) * scale);
		if (size == null) {
			size = new Dimension(width, height);
		} else {
			size.setSize(width, height);
		}
		if(getCurrentPage()!=null){
			int pageType = getCurrentPage().getPageType();
			if (pageType == 3 || pageType == 5 || pageType == 2) {
				return getPortraitSize();
			}
		}
		return size;
	}
	
	/**
	 * Gets the slide's width in pixels.
	 */
	@Override
	public int getPixelWidth() {
		// Uses the same whole-point truncation as getPageSizePixels but leaves the shared size
		// untouched.
		float scale = DlgUtility.POINT_TO_PIXEL;
		return (int) ((pageWidth / 1000) * scale);
	}

	/**
	 * Gets the slide's height in pixels.
	 */
	@Override
	public int getPixelHeight() {
		float scale = DlgUtility.POINT_TO_PIXEL;
		return (int) ((pageHeight / 1000) * scale);
	}
	@Override
	public int getOrientedWidth() {
		// Width takes the longer edge in landscape and the shorter one in portrait. The division
		// is done in float, so fractional points survive until the final cast. With the default
		// edges, landscape gives 720000 * POINT_TO_PIXEL / 1000.
		boolean isSolden = longEdge>shortEdge?true:false;
		if(isLandscape()){
			return  (int) ((isSolden?longEdge:shortEdge) * DlgUtility.POINT_TO_PIXEL / 1000.f);
		}else{
			return  (int) ((isSolden?shortEdge:longEdge) * DlgUtility.POINT_TO_PIXEL / 1000.f);
		}
	}
	@Override
	public int getOrientedHeight() {
		// Mirrors getOrientedWidth: the shorter edge in landscape and the longer edge in portrait.
		boolean isSolden = longEdge>shortEdge?true:false;
				if(isLandscape()){
					return (int) ((isSolden?shortEdge:longEdge) * DlgUtility.POINT_TO_PIXEL / 1000.f);
				}else{
					return (int) ((isSolden?longEdge:shortEdge) * DlgUtility.POINT_TO_PIXEL / 1000.f);
				}
	}

	public Dimension getLandscapeSize() {
		// Uses the fixed 720 by 540 point pair, swapped when the document is not landscape. Only
		// the first call computes it.
		if(maxSize == null) {
			if(isLandscape()){
			maxSize = new Dimension((int) (720*1000 * DlgUtility.POINT_TO_PIXEL / 1000.f),(int) (540*1000 * DlgUtility.POINT_TO_PIXEL / 1000.f));
			}else{
			maxSize = new Dimension((int) (540*1000 * DlgUtility.POINT_TO_PIXEL / 1000.f),(int) (720*1000 * DlgUtility.POINT_TO_PIXEL / 1000.f));	
			}
		}
		return maxSize;
	}

	public Dimension getPortraitSize() {
		// Always puts the longer edge first, so width is at least height whatever the orientation.
		// The float division keeps fractional points until the cast.
		if (minSize == null) {
			boolean isSolden = longEdge>shortEdge?true:false;
			int x = (isSolden?longEdge:shortEdge);
			int y = (isSolden?shortEdge:longEdge);			
			minSize = new Dimension((int) (x * DlgUtility.POINT_TO_PIXEL / 1000),(int) (y * DlgUtility.POINT_TO_PIXEL / 1000));	
		}
		return minSize;
	}
	
	public FontResolver obtainLayerInfo() {
		// Creates the resolver on first use. Later calls rebind it to documentState if it has no
		// document or points at a different one, so the caller gets a resolver for the current
		// text model.
		if (documentView == null) {
			documentView = new FontResolver(this);
		} else if (documentView.getDocument() == null || documentView.getDocument() != documentState) {
			documentView.setDocument(documentState);
		}
		return documentView;
	}
	
	public FontResolver getLayerInfo() {
		return documentView;
	}
	
	/**
	 * A single-layer move goes to moveLayer. Several layers are removed by value and put back as a
	 * block starting at newLayer, in the order given. Example: itemOrder {10, 11, 12, 13}, layers
	 * {0, 2}, newLayer 1. The values are 10 and 12, removing them leaves {11, 13}, and inserting
	 * 10 at 1 and 12 at 2 gives {11, 10, 12, 13}.
	 */
	public void moveLayers(int[] layers, int newLayer) {
		if(layers==null||layers.length==0){
			return;
		}
		if (layers.length == 1 && layers[0] == newLayer) {
			return;
		}
		if (layers.length == 1) {
			moveLayer(layers[0], newLayer);
			return;
		}

		// A list lets positions shift while entries are removed and put back; newLayer indexes the
		// list after the removals.
		ArrayList<Integer> list = new ArrayList<Integer>(itemOrder.length);
		for (int i = 0; i < itemOrder.length; i++) {
			list.add(itemOrder[i]);
		}

		int[] values = new int[layers.length];
		for (int i = 0; i < layers.length; i++) {
			values[i] = itemOrder[layers[i]];
			list.remove(ColorUtil.valueOf(values[i]));
		}
		for (int i = 0; i < layers.length; i++) {
			list.add(newLayer + i, values[i]);
		}

		for (int i = 0; i < itemOrder.length; i++) {
			itemOrder[i] = list.get(i);
		}
	}
	
	/**
	 * Using a snapshot as the copy source, this shifts the entries between the two positions one
	 * step toward oldLayer and then writes the moved value at newLayer. Example: moving 3 to 1 in
	 * {10, 11, 12, 13} copies 11 and 12 into positions 2 and 3 and sets position 1 to 13, giving
	 * {10, 13, 11, 12}.
	 */
	private void moveLayer(int oldLayer, int newLayer) {
		if(oldLayer == newLayer){
			return;
		}
		if(itemOrder == null){
			return;
		}
		int value = itemOrder[oldLayer];

		int[] array = new int[itemOrder.length];
		System.arraycopy(itemOrder, 0, array, 0, itemOrder.length);
		if (oldLayer > newLayer) {
			System.arraycopy(array, newLayer, itemOrder, newLayer + 1, oldLayer - newLayer);
		} else {
			System.arraycopy(array, oldLayer + 1, itemOrder, oldLayer, newLayer - oldLayer);
		}
		itemOrder[newLayer] = value;
	}

	public ISolidObject findSolidObjectById(int ID) {
		ISolidObject object = null;
		
		// Scans linearly up to the count from getFlags and skips null entries. Returns null when
		// no object ID matches.
		int count = getDocument().getFlags(49);
		
		for (int i = 0; i < count; i++) {
			object = (ISolidObject) getDocument().getEntry(49, i);
			if (object != null && object.getObjectID() == ID) return object;
		}
		
		return null;
	}
	


	@Override
	public int getModelWidth() {
		return this.getPageWidth();
	}

	@Override
	public int getModelHeight() {
		return this.getPageHeight();
	}

	/**
	 * Sets the page size, in thousandths of a point.
	 */
	public void setPageSize(int width, int height) {
		// The pixel size uses the same whole-point truncation as the getters, so it matches what
		// getPixelWidth and getPixelHeight report.
		setPageWidth(width);
		setPageHeight(height);
		float scale = DlgUtility.POINT_TO_PIXEL;
		setPixelSize((int) ((width / 1000) * scale), (int) ((height / 1000) * scale));
	}

	/**
	 * Sets the document size in pixels.
	 */
	public void setPixelSize(int width, int height) {
		if (size == null) {
			size = new Dimension(width, height);
		} else {
			size.setSize(width, height);
		}
	}


	@Override
	public double getGridHeight() {
		// Height and width share one formula: the transition ratio times a fixed factor times the
		// screen resolution. The grid cell is therefore square.
		return getTransitionRatio()*0.39370078740157477*DlgUtility.screenResolution;
	}


	@Override
	public double getGridWidth() {
		return getTransitionRatio()*0.39370078740157477*DlgUtility.screenResolution;
	}


	public boolean isSnapEnabled2() {
		return initialized2;
	}
	public void setSnapEnabled2(boolean z){
		initialized2 = z;
	}

	/**
	 * The grid constraint follows the auto-fit flag, and the object constraint below follows the
	 * show-border flag.
	 */
	@Override
	public boolean isConstrainGrid() {
		return isAutoFit();
	}


	@Override
	public boolean isConstrainObject() {
		return isShowBorder();
	}
	

	/**
	 * Creates an empty shape of type 202 and records its addition and its bounds in one compound
	 * undo. It then places the shape at (x, y) with a size of 96 by 96, selects it and reports the
	 * edit. When a view exists, the shape enters text editing with the caret at the start of its
	 * layer, and a selection event is sent to the model's listeners.
	 */
	public ISolidObject addTextObject(float x, float y, boolean show) {
		ShapeView view = editor.getView();
		ISolidObject object;
		// As we want an empty shape, just create an autoshape object.
		IBaseShape autoShape = ShapeFactory.createShape(document.getData().getShapeLibrary(), 202);
		// Create a drawing object wrapper around newly created autoshape.
		object = new ShapeObject(document.copy(), 7, autoShape, null, editor);
		// Create undo object.
		CompoundEdit undo = new CompoundEdit();
		
		// Make sure the new shape has default properties.
		object.setTextAttLib(CellAttributes.resolveTextAttLib(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib(), true));
		
		undo.addEdit(BarcodeUtils.createAddEdit(editor, object, null));
		undo.addEdit(new ObjectBoundsAction(editor, new ISolidObject[]{object}));
		
		object.setBounds(x, y, 96, 96);
		// Set it selected.
		object.setSelected(view, true);
		// Do the edit.
		editor.synchronizeState(object);
		// The compound is closed after the object is synchronised and before it is handed to the
		// undo manager, so the add and the bounds change undo together.
		undo.end();
		// Name of the edit.
		String name = ObjectRenderUtil.getUndoName(object);
		// Handle undo action.
		editor.fireUndoableEditUpdate(undo, name);
		
		AttrApplier.apply(object, view, true);
		ShapeUtils.updateView(object, view);
		if(view!=null) {
				view.beginEdit(object);
				TextContent content = (TextContent)object.getDataByPointer();
                content.getLayer().getCaret().setPosition(
                    content.getOrCreateModel().getStartOffset( content.getLayer().getIndex() ) );
                
                SelectionEvent event;
                event = SelectionEvent.obtain(
                    view, object, false, 1
                );
                editor.getModel().fireStateChangeEvent(event);
		}
		// Sets this object as the target of redo action 5, then refreshes the shape library so the
		// new shape is included.
		context.getRedoAction().setAction(5, object);
		document.getData().getShapeLibrary().update();
		return object;
	}

	@Override
	public void setObjectID(ISolidObject object) {
		// The object's ID is its column number, the same value that getLayers reports for each
		// child.
		object.setObjectID(object.getColumnNumber());
	}


	@Override
	public ActionList addObject(ISolidObject o) {
		// The undo action is built before the child is added. On a master page, adding a
		// placeholder marks the layout's holders as out of sync. Returns null when there is no
		// current page.
		SheetModel page = getCurrentPage();
		if (page == null) {
			return null;
		}
		ObjectSelectAction undo = new ObjectSelectAction(page, o);
		page.addChild2(o);
		if(page.isMaster() && o.isMasterHolder()) {
			SlideLayout master = (SlideLayout)page;
			master.setHoldersSynced(false);
		}
		page.notifyAdded(o);
		return undo;
	}


	@Override
	public ActionList insertObject(int ordinal, ISolidObject o,int objectId) {
		if (o == null) {
			return null;
		}
		SheetModel page = getCurrentPage();
		if (page == null) {
			return null;
		}
		if (ordinal == -1) {
			ordinal = page.getChildCount();
		}
		if(o.getColumnNumber()<0){
			objectId = 0;
		}
		ObjectSelectAction undo = new ObjectSelectAction(page, o, ordinal, objectId);
		page.insertChildAt(ordinal, o, objectId);
		return undo;
	}


	@Override
	public ActionList insertObjects(ISolidObject[] objects, int ordinal, int layer, boolean oper) {
		SheetModel page = getCurrentPage();
		if (page == null) return null;
		if (ordinal == -1) {
			ordinal = page.getChildCount();
		}
		page.insertChildrenAt(ordinal, objects, layer);
		if(oper) {
			ObjectSelectAction undo;
			undo = new ObjectSelectAction(page, objects,ordinal, layer);
			return undo;
		}
		return null;
	}
	
	

	@Override
	public ActionList removeObjects(ISolidObject []list, int position) {
		if ( list == null || list.length == 0) return null;
		SheetModel parent = (SheetModel)list[0].getParent();
		if(parent==null){
			parent = this.getCurrentPage();
		}
		if ( parent == null ) return null;
		CompoundEdit u = new CompoundEdit();
		
		int [] oldx = parent.getChildColumnIds();

		parent.removeChildren( list );		
		
		int [] newx = parent.getChildColumnIds();
		
		ObjectPasteCommand val = 
			new ObjectPasteCommand ( parent, list, oldx, newx, position  );
			u.addEdit( val );

		if( position == 0 ) {
			u.addEdit( document.getData().getInlineManager().createRemoveEdit(document.copy(), list) );
		}		
		u.end();
		return u;
	}


	@Override
	public ActionList removeObject(ISolidObject o, int i) {
		int type = getViewport().getPanelType();
		CompoundEdit undo = new CompoundEdit();
		 if( type==2||type==5){
			  if(o!=null&&o.getObjectType()!=20){
				  undo.addEdit(editor.buildDeleteCommand(new ISolidObject[]{o}));
			  }
		  }
		 undo.addEdit(this.removeObjects(new ISolidObject[]{o}, i));
		 undo.end();
		return undo;
	}


	@Override
	public ISolidObject[] getCurrentObjects() {
		SheetModel page = this.getCurrentPage();
		if(page!=null){
			return page.getChildren();
		}
		
		return null;
	}

	@Override
	public int getLayer(ISolidObject o) {
		if(this.getCurrentPage()!=null){
			return this.getCurrentPage().indexOf(o);
		}
		return -1;
	}


	/**
	 * Outside a batch, a non-null edit joins the pending edit and a null one is ignored. Inside a
	 * batch, a null edit is replaced by getHostBounds() before it is added to the batch.
	 */
	public void recordEdit(CompoundEdit action){
		UndoManager2 document = context.getController();
		if (action == null) {
			if (!document.isInBatch()){
				return;
			}
			action = getHostBounds();
		} else if (!document.isInBatch()) {
			document.getPendingEdit().addEdit(action);
			return;
		}
		document.addBatch(action);
	}
	
	/**
	 * True only when a controller exists and reports action 1 as unavailable. It is false when
	 * there is no panel or no controller.
	 */
	public boolean isEditable() {
		if (context != null) {
			UndoManager2 document = context.getController();
			if (document != null && !document.isAvailable(1)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Post an edit action.
	 * 
	 * @param val
	 *            an edit action
	 */
	public void postEdit(ActionList val) {
		// Wraps the action in an ObjectChangeCommand for this model. Nothing happens if the
		// action, the panel or the controller is missing.
		if(val != null && context != null){
			UndoManager2 document = context.getController();
			if(document != null){
			document.add(new ObjectChangeCommand(this,val));
			}
		}
	}
	
	/**
	 * Returns null when no panel or controller is attached. Otherwise returns the controller's
	 * pending state for this model.
	 */
	public SelectionState openEditSession(boolean promoteSelection) {
		if (context != null) {
			UndoManager2 document = context.getController();
			if (document != null) {
				return document.beginPending(this, promoteSelection);
			}
		}
		return null;
	}

	/**
	 * With promoteSelection set and a compound edit, the edit is recorded as a batch and the
	 * action manager is refreshed. Otherwise it is recorded as a single command. Any pending
	 * session is committed afterwards. Unlike postEdit, this expects context to be non-null.
	 */
	public void submitEdit(ActionList obj, String type, boolean promoteSelection){		
		if(obj != null){
			UndoManager2 document = context.getController();
			if (promoteSelection && obj instanceof CompoundEdit) {
				document.recordBatch((CompoundEdit)obj, type);
				context.getApp().getActionManager().update();
			} else {
			document.recordCommand(obj, type);
			}
			if (document.isPending()) {
				document.commitPending();
			}
		}	
	}

	@Override
	public void fireUndoableEditUpdate(ActionList obj, String type){
		// Always takes the single-command path of submitEdit.
		submitEdit (obj, type, false );
	}

	
	/**
	 * Sets the name of the pending edit.
	 */
	public void setEditName(String editName) {
			// Names the pending edit only when one exists. The action manager is refreshed only
			// when an app is attached.
			CaretState document = context.getController();
			if (document != null) {
			if (document.getPendingEdit() == null) {
				return;
			}
			document.setPresentationName(editName);
			if(context.getApp() != null){
			context.getApp().getActionManager().update();
			}
		}
	}

	@Override
	public void addStateChangeListener(ShapeChangeListener listener) {
		listeners.add(ShapeChangeListener.class, listener);
	}

	@Override
	public void removeStateChangeListener(ShapeChangeListener listener) {
		listeners.remove(ShapeChangeListener.class, listener);
	}


	/**
	 * Only SelectionEvent instances are handled. After delivery to the listeners, a parent with
	 * page type 4 has its clips refreshed. Position 10001 suspends the model, position 2 sends a
	 * drop event to a chart editor that has ended, and positions 141, 142, 148, 103 and 104 go to
	 * the chart menu registry.
	 */
	@Override
	public void fireStateChangeEvent(Object var) {
		if (!(var instanceof SelectionEvent)) {
			return;
		}
		SelectionEvent se = (SelectionEvent) var;

		Object [] listeners = this.listeners.getListenerList();
		// The list stores class and listener in pairs, so the loop steps by 2, reads the listener
		// at i+1 and calls the most recently added listener first.
		for (int i = listeners.length-2; i >= 0; i -= 2) {
			if (listeners[i] == ShapeChangeListener.class) {
				ShapeChangeListener listener = (ShapeChangeListener) listeners[i+1];
				listener.stateChanged(se);
			}
		}
		ISolidObject [] objects = se.getObjects();
		
		if( objects != null
				&& objects[0] != null
				&& objects[0].getParent() != null
				&& objects[0].getParent().getPageType() == 4
				) {
			ClipUtils.refresh( objects[0].getParent() );
		}
		SelectionEvent.recycle(se);
		/***
		 * 获取在选中事件中设置的位置标识
		 */
		int position = se.getPosition();
		if(position == 10001){
			setSuspended(true);
		}
		else if(position == 2){
			SlideEditorPanel pg1 = getViewport();
			PageRenderer pdc;
			pdc =  (pg1!=null)? pg1.getChartEditor(): null;
			if(pdc!=null&& pdc.isEnded()){
				pdc.handleKey(
						new DropEvent(this.getCurrentPage(), 201, objects));
			}
		}
		else if(position == 141 || position == 142 || position == 148 || position == 103 || position == 104)
		{
			ChartMenuRegistry.getInstance(getViewport().getApp()).handleEvent(0, objects[0]);
		}
		// Any exception from this block is swallowed, so it cannot affect the listener delivery
		// above.
		try {
			
			
			int tag = se.getTag();
			
			// A tag of -1, or a positive tag with bit 0x40000000 set, marks the event as coming
			// from a change.
			boolean fromChange = (tag == -1) 
									|| ((tag > 0) && ((tag & 0x40000000) != 0));
			
			if (getViewport().getApp() != null && !getViewport().getApp().closing ) {
				// Requires a first object that is not being edited and an event that did not come
				// from a change.
				boolean noText = (objects != null && objects.length > 0)
									&& (objects[0]!=null && !objects[0].isEditing())
									&& !fromChange;

				if (noText
						&& position != 104
						&& position != 101
						&& position != 102
						) {
					// Position 143 only raises the counter while it is below 4. From then on, as
					// for every other position except 101, 102 and 104, the native notice is sent
					// and the counter resets. Starting from -1, five 143 events in a row are
					// absorbed (-1 up to 4), and the sixth one notifies.
					if (position == 143&& currentPageIndex <4){
						currentPageIndex += 1;
					} else {
						ENativeMethods.notifyDataChange();
						currentPageIndex = -1;
					}
				}
			}
		} catch (Exception e) {
		}
		
	
	}

	@Override
	public int[] getLayers() {
		if(this.getCurrentPage()!=null){
			int count = this.getCurrentPage().getChildCount();
			int[] result = new int[count];
			for(int index = 0;index<count;index++){
				result[index] = this.getCurrentPage().getChild(index).getColumnNumber();
			}
			return result;
		}
		return null;
	}	
	

	/**
	 * Matches children by object ID and returns the first match, or null when none matches or
	 * there is no page.
	 */
	public ISolidObject findLayerObjectById(int reqLayer) {
		ISolidObject so = null;
		if(this.getCurrentPage()!=null){
			for(int i=0;i<this.getCurrentPage().getChildCount();i++){
				if(this.getCurrentPage().getChild(i).getObjectID()==reqLayer){
					return this.getCurrentPage().getChild(i);
				}
			}
		}
		return so;
	}
	
	/**
	 * return the origin point of the shape Model
	 */
	@Override
	public java.awt.geom.Point2D getOrigin() {
		// Returns the page centre in pixels. The integer divisions truncate to whole points and
		// then halve, so a width of 961000 gives 480 before scaling.
		return new java.awt.geom.Point2D.Double(this.getPageWidth()/1000/2*DlgUtility.POINT_TO_PIXEL,this.getPageHeight()/1000/2*DlgUtility.POINT_TO_PIXEL);
	}

	@Override
	public int getAttrType() {
		return 0;
	}
	
	/**
	 * Each isMode method compares the one mode field, so exactly one of them is true at any time.
	 * setModeText stores MODE_CLOSED.
	 */
	public void setModeDraw(){
		mode = MODE_DRAW;
	}
	public boolean isModeDraw(){
		if(mode == MODE_DRAW){
			return true;
		}
		return false;
	}
	
	public void setModeSelect(){
		mode = MODE_ACTIVE;
	}

	public void setModeNone(){
		mode = MODE_NONE;
	}
	
	public boolean isModeSelect(){
		if(mode == MODE_ACTIVE){
			return true;
		}
		return false;
	}
	
	public void setModeText(){
		mode = MODE_CLOSED;
	}
	
	public boolean isModeText(){
		if(mode == MODE_CLOSED){
			return true;
		}
		return false;
	}
	
	public boolean isModeNone(){
		if(mode == MODE_NONE){
			return true;
		}
		return false;
	}
	@Override
	public boolean isDirty(){
		return dirty;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	/**
	 * Searches group 110 by original path, ignoring case, and returns the resolved path of the
	 * first match or null. The count comes from the copy's column count, while entries are read
	 * from document itself.
	 */
	public String findDocValueByName(String srcPath) {		
		if (srcPath == null) {
			return null;
		}
		int count = document.copy().getColumnCount(110);
		for (int i = 0; i < count; i++) {
			PictureEntry picture = (PictureEntry) document.getEntry(110, i);
			if (picture != null && srcPath.equalsIgnoreCase(picture.getOriginalPath())) {
				return picture.resolvePicturePath();
			}
		}
		
		return null;
	}
	
	/**
	 * When group 110 has entries, the result is their original paths, with null wherever an entry
	 * is null. Otherwise the list stored in group 45 under key 16106 is returned, or null if that
	 * key holds no valid index.
	 */
	public String[] getStringProperties() {

		int count = this.getDocument().getFlags(110);
		if( count > 0  ){
			String [] dest = new String[count];
			for( int i = 0; i < count; i ++ ){
				PictureEntry picture = (PictureEntry) document.getEntry(110, i);
				if( picture != null ){
					dest[i] = picture.getOriginalPath();
				}
			}
			return dest;
		}

		int ii = DoorsUtil.getValue( attributes, 16106);		
		if( DoorsUtil.isValid(ii) == false )
			return null;
		return (String[] )document.getEntry(45, ii);
	}
	
	/**
	 * Removes any list already stored in group 45. It then stores the new list's index under key
	 * 16106, or drops the key for null, and applyNames mirrors the list into group 110.
	 */
	public void setStringProperties(String []val) {
		int ii = DoorsUtil.getValue( attributes, 16106);
		if(DoorsUtil.isValid(ii)){
			DoorsUtil.removeEntry(document.copy(), 45, ii, document.copy().size());
		}
		
		if( val != null ){
			int nIndex = document.indexOfValue(45, val);
			attributes = DoorsUtil.setValue( 
						attributes, 16106,  
						nIndex, false
					);			
		}
		else {
			attributes = DoorsUtil.removeAttr( attributes, 16106 );
		}
		applyNames(val);
	}
	
	/**
	 * If the group's count already equals the list length, nothing is updated, even when paths
	 * differ. Otherwise paths are compared ignoring case, so a change only in letter case keeps
	 * the old entry.
	 */
	private void applyNames(String[] val){
		if(val != null) {
			int count = getDocument().getFlags(110);
			if(count == val.length) 
				return;
			
			//判断，只设置需要改动的位置，木有变化的位置还是原来的值
			for(int i = 0; i < val.length; i++) {
				PictureEntry picture = (PictureEntry) getDocument().getEntry(110, i);
				if(picture == null || picture.getOriginalPath() == null || !picture.getOriginalPath().equalsIgnoreCase(val[i])) {
					picture = new PictureEntry(val[i]);
					getDocument().replaceItem(110, i, picture);
				}
			}
		} else { //表示全部干掉了
			document.copy().clearRow(110);
		}
	}
	
	
	/**
	 * An absent or invalid key reads as false, and any stored non-zero value reads as true.
	 */
	public boolean isOption16108() {
		int ii = DoorsUtil.getValue( attributes, 16108);
		if(DoorsUtil.isValid(ii) == false)
			return false;
		return (ii == 0)?false:true;
	}
	
	/**
	 * Stores 1 for true and 0 for false under key 16108.
	 */
	public void setOption16108(boolean isOldPicture) {
		attributes = DoorsUtil.setValue(
				attributes, 16108,
				isOldPicture? 1: 0, false 
				);
	}

	/**
	 * An absent or invalid key reads as 0, which looks the same as a stored 0.
	 */
	public int getOption16109() {
		int ii = DoorsUtil.getValue( attributes, 16109 );		
		if( DoorsUtil.isValid(ii) == false )
			return 0;
		return ii;
	}

	public void setOption16109(int val) {
		attributes = DoorsUtil.setValue(
					attributes, 16109, 
					val, false 
				);
	}

	/**
	 * Reads like getOption16109: an absent or invalid key gives 0.
	 */
	public int getOption16110() {
		int ii = DoorsUtil.getValue( attributes, 16110 );		
		if( DoorsUtil.isValid(ii) == false )
			return 0;
		return ii;	}

	public void setOption16110(int val) {
		attributes = DoorsUtil.setValue(
				attributes, 16110, 
				val, false 
			);	}

	/**
	 * An absent or invalid key reads as false, and any non-zero value reads as true. The setter
	 * stores 1 or 0.
	 */
	public boolean isOption16111() {
		int ii = DoorsUtil.getValue( attributes, 16111 );		
		if( DoorsUtil.isValid(ii) == false )
			return false;
		return ii != 0;
	}
	public void setOption16111(boolean val) {
		attributes = DoorsUtil.setValue(			
				attributes, 16111, 
				val? 1: 0, false 
			);
	}
	
	/**
	 * Same rule as isOption16111, applied to key 16112.
	 */
	public boolean isOption16112() {
		int ii = DoorsUtil.getValue( attributes, 16112 );		
		if( DoorsUtil.isValid(ii) == false )
			return false;
		return ii != 0;	}

	public void setOption16112(boolean val) {
		attributes = DoorsUtil.setValue(			
					attributes, 16112, 
					val? 1: 0, false 
				);
	}
}
