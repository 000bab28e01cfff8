/*
 * Keeps the back-to-front order of the drawn objects placed on a chart. Each object is stored in
 * table 49 of the chart's document, and its column number there is the entry kept in objectIds;
 * that array is mirrored by an ObjectList saved in table 95. Add, insert and paste paths first
 * store the object in table 49, then adjust objectIds and call saveLayers, which writes the list
 * and its table-95 index into the chart row's flags. Most mutating paths return a ChartEditState
 * or CompoundEdit recording the layer index and column. Reads rebuild objectIds lazily from the
 * stored list, and object IDs come from a counter kept in the chart row.
 */
package app.chart.mouse;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.CommonKit;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.doors.ObjectList;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.dalsavia.AppState;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeMover;
import app.shape.GroupShape2;
import app.chart.edit.ChartEditState;
import app.attr.FlagsAttr;
import app.clipboard.SelectionEvent;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.jalsalio.JalsaLioData;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.event.EventListenerList;

public  class ChartEditController implements ShapeModel {
	
	private EventListenerList listeners;
	/**
	 * Column numbers in table 49, in layer order. Between growArray and saveLayers only the first
	 * objectCount entries are valid; saveLayers trims the array to exactly that length.
	 */
	private int[] objectIds;
	private ChartControl chart;
	/**
	 * Duplicate of chart.document taken at construction or attach. It is used for binder, view and
	 * type checks, while every read and write of objects goes through chart.document.
	 */
	private DoorData document;
	private int objectCount;
	/**
	 * ObjectList reused on every save; saveLayers hands it the trimmed array before storing it in
	 * table 95.
	 */
	private ObjectList objectLayer;
	/**
	 * Set when insertNewObject gets an existing object, or through setSuppressed; nothing else in
	 * this class clears it.
	 */
	private boolean suppressed = false;
	
	public ChartEditController(ChartControl chart) {
		// A chart without a document leaves this copy null; attach duplicates unconditionally.
		if (chart.document != null) {
			document = chart.document.duplicate();
		}
		objectIds = null;
		this.chart = chart;
		listeners = new EventListenerList();
		this.objectLayer = new ObjectList(49, null);
	}
	
	public void attach(ChartControl chart) {
		this.chart = chart;
		document = chart.document.duplicate();
	}
	
	public ActionList addObject(ISolidObject object) {
		return this.insertNewObject(object, true);
	}

	/**
	 * With isNew true the object gets fresh IDs (a group and each of its children), cell scales
	 * and a fit to the chart view, and a type-0 state is returned. With isNew false it sets
	 * suppressed and returns null. Both paths store the object in a new table-49 column.
	 */
	public ActionList insertNewObject(ISolidObject object, boolean isNew) {
		if (!isNew) {
			this.suppressed = true;
		}
		if (object == null) {
			return null;
		}
		if (isNew) {
			if (object instanceof GroupShape2) {
				object.setObjectID(nextObjectId());
				ISolidObject[] objects = ((GroupShape2)object).getObjects();
				for (int i = 0; i < objects.length; i++) {				
					objects[i].setObjectID(nextObjectId());
				}
			} else {
				object.setObjectID(nextObjectId());
			}
		}
		
		object.setApplicationType(3);
		if (object.isGroup()) {
			((GroupShape2)object).relinkChildren();
		}
		if (isNew) {
			ChartAccess.setObjectCellScales(object, this.chart);
		}
		// The column is assigned first, so the layer entry appended is the column just returned by
		// the document.
		this.appendObjectId(this.assignColumn(object));
		
		// A supported object with no attached data gets default text from the mediator and is
		// marked as carrying default attributes.
		if (ShapeObjectUtils.isSupportedObject(object) && object.getDataByPointer() == null) {
			this.chart.getMediator().addText(object);
			object.setHasDefaultAttr(true);
		}
		
		ChartEditState state = null;
		// objectCount - 1 is the layer index the append above just filled.
		state = isNew ? new ChartEditState(0, -1, this.chart, this.objectCount - 1, object.getColumnNumber()) : null;
		this.chart.updateObjects();
		
		if(isNew){			
			BarcodeUtils.fitToBounds(app.chart.mouse.ChartMouseTool.computeBounds(this.chart.getChartView()), object);
		}
		return state;
	}
	
	/**
	 * Returns the new layer index. For example, with 3 entries, growArray(…, 4) allocates 8 slots
	 * and the id goes into slot 3, making the count 4. saveLayers then trims the array to 4, and
	 * the method returns 3.
	 */
	public int appendObjectId(int objectId) {
		if (this.objectIds == null) {
			this.objectIds = new int[1];
			this.objectIds[0] = objectId;
			this.objectCount = 1;
		} else {
			this.objectIds = this.growArray(this.objectIds, this.objectCount + 1);
			this.objectIds[this.objectCount] = objectId;
			this.objectCount++;
		}
		this.saveLayers();
		return this.objectCount - 1;
	}
	
	/**
	 * The document chooses the column; writing it back to the object keeps getColumnNumber in line
	 * with the layer entry.
	 */
	private int assignColumn(ISolidObject object) {
		int column = this.chart.document.addObject(49, object);
		object.setColumnNumber(column);
		return column;
	}

	/**
	 * Returns the same array when size is negative or already fits. Otherwise it allocates twice
	 * the requested size and copies the old entries, leaving the extra slots zero.
	 */
	private int[] growArray(int[] array, int size) {
		if (size < 0) {
			return array;
		}
		int[] tmpArray;
		if (array.length < size) {
			tmpArray = new int[size * 2];
			System.arraycopy(array, 0, tmpArray, 0, array.length);
		} else {
			return array;
		}
		return tmpArray;
	}
	
	/**
	 * Requires the chart row's column 0 to hold a FlagsAttr. The list's table-95 index lives in
	 * flags field 32703. When no list exists at that index, a new one is added and its returned
	 * index is stored back into the field. The row is then saved through the app state.
	 */
	public void saveLayers() {
		if (this.objectIds == null) {
			return;
		}

		if (this.objectCount < this.objectIds.length) {
			int[] tmpObjectIds = new int[this.objectCount];
			System.arraycopy(this.objectIds, 0, tmpObjectIds, 0, this.objectCount);
			this.objectIds = tmpObjectIds;
		}
		FlagsAttr flag = (FlagsAttr) this.chart.document.getRow(
				this.chart.chartIndex)[0];
		this.objectLayer.setValues(this.objectIds);
		int objList = DoorsUtil.getField(flag.getFlags(), 32703);
		if ((ObjectList) this.chart.document.getValue(95, objList) == null) {
			objList = this.chart.document.addObject(95, this.objectLayer);
		} else {
			this.chart.document.setValue(95, objList, this.objectLayer);
		}
		objList = DoorsUtil.setField(flag.getFlags(), 32703, objList, false);
		flag.setFlags(objList);
		this.chart.document.setValue(this.chart.chartIndex, 0, flag);
		flag.justSave(this.chart.document.getBinder().getAppState(),
				this.chart.document, this.chart.chartIndex, 0, false, 0);
	}
	
	/**
	 * @return the chart
	 */
	public ChartControl getChart() {
		return chart;
	}

	/**
	 * @param chart
	 *            the chart to set
	 */
	public void setChart(ChartControl chart) {
		this.chart = chart;
	}
	
	/**
	 * notifyNum is ignored; this always inserts as a fresh insert, not a restore after removal.
	 */
	public ActionList insertObject(int index, ISolidObject object, int notifyNum) {
		return this.insertObjectAt(index, object, false);
	}
	
	/**
	 * Null object or a negative index gives null. IDs are assigned only when the object's own ID
	 * is -1, so children of an already numbered group keep theirs.
	 */
	public ActionList insertObjectAt(int index, ISolidObject object, boolean isFromRemoving) {
		if (index < 0 || object == null) {
			return null;
		}
		if (object.getObjectID() == -1) {
			object.setObjectID(this.nextObjectId());

			if (object instanceof GroupShape2) {
				ISolidObject[] objects = ((GroupShape2) object).getObjects();
				for (int i = 0; i < objects.length; i++) {
					if (objects[i].getObjectID() == -1) {
						objects[i].setObjectID(nextObjectId());
					}
				}
			}
		}
		
		ChartAccess.setObjectCellScales(object, this.chart);
		
		int column = object.getColumnNumber();
		ChartEditState state = null;
		// Outside a removal undo, an object whose column is unset, or whose column holds a
		// different object, is stored anew and recorded as type 0. Otherwise the existing column
		// is reused and recorded as type 2.
		if (!isFromRemoving && (column == -1 || object != chart.document.getValue(49, column))) {
			column = this.assignColumn(object);
			state = new ChartEditState(0, -1, this.chart, index, column);
		} else {
			state = new ChartEditState(2, -1, this.chart, index, column);
		}
		
		this.insertLayerId(index, column);
		return state;
	}
	
	/**
	 * For index from 0 to objectCount, later entries shift up one. For example, [5,7,9] with index
	 * 1 and id 4 becomes [5,4,7,9].
	 */
	public void insertLayerId(int index, int objectId) {
		if (this.objectIds != null) {
			this.objectIds = this.growArray(this.objectIds, this.objectCount + 1);
			int i = this.objectCount;
			while (i > index) {
				this.objectIds[i] = this.objectIds[i - 1];
				--i;
			}
			this.objectIds[index] = objectId;
			this.objectCount++;
		} else {
			this.objectIds = new int[1];
			this.objectIds[0] = objectId;
			this.objectCount = 1;
		}
		this.saveLayers();
	}

	/**
	 * Reads the per-chart counter from attribute 196608/16383 of the chart row. If it is unset
	 * (-1) it starts at 1; otherwise it is incremented. The value is written back before
	 * returning, and synchronized keeps two callers on this controller from getting the same ID.
	 */
	public synchronized int nextObjectId() {
		int id = CommonKit.read(this.chart.document,
				this.chart.chartIndex,
				196608, 16383);
		
		if (id != -1) {
			id++;
		} else {
			id = 1;
		}
		
		CommonKit.setAttribute(this.chart.document,
				this.chart.chartIndex,
				196608, 16383, id);
		return id;
	}
	
	/**
	 * Type-10 objects lose their ID unless notifyType is 0. The result is null when the column was
	 * not in the layers. notifyType 2 leaves the object in table 49.
	 */
	public ActionList removeObject(ISolidObject object, int notifyType) {
		if (object == null) {
			return null;
		}
		int layerIndex = this.removeLayerId(object.getColumnNumber());
		if (notifyType != 0 && object.getObjectType() == 10) {
			object.resetObjectID();
		}
		CompoundEdit compoundEdit = new CompoundEdit();
		if (layerIndex == -1) {
			compoundEdit = null;
		} else { 
			compoundEdit.addEdit(new ChartEditState(
					1, notifyType, this.chart, layerIndex, object.getColumnNumber()));
			compoundEdit.end();
		}
		
		if (notifyType != 2) {
			this.clearColumn(object);
		}

		return compoundEdit;
	}

	private void clearColumn(ISolidObject object) {
		this.chart.document.setValue(49, object.getColumnNumber(), null);
	}

	/**
	 * Removes only the first matching entry and returns its former index, or -1 if none matches.
	 * For example, [5,7,9] without 7 becomes [5,9] and returns 1.
	 */
	public int removeLayerId(int column) {
		int i = 0;
		while (i < this.objectCount) {
			if (this.objectIds[i] == column) {
				int[] tmpObjectIds = new int[this.objectCount - 1];
				System.arraycopy(this.objectIds, 0, tmpObjectIds, 0, i);
				System.arraycopy(this.objectIds, i + 1, tmpObjectIds, i, this.objectCount - i - 1);
				this.objectIds = tmpObjectIds;
				--this.objectCount;
				this.saveLayers();
				return i;
			}
			++i;
		}
		return -1;
	}
	
	public ISolidObject[] getCurrentObjects() {
		return collectObjects(0);
	}
	
	/**
	 * Mode bit 8 leaves null slots for missing objects and for type-10 objects. Layers load on
	 * demand only when the document copy is a SheetModel2 whose active sheet view is loaded;
	 * otherwise an unloaded list gives null.
	 */
	private ISolidObject[] collectObjects(int mode) {
		SpreadsheetView view = null;
		if (this.document.duplicate() instanceof SheetModel2) {
			view = document.getBinder().getActiveSheet();
		}
		if (this.objectIds == null) {
			if(document != null && view != null && view.isLoaded()) {
				this.loadLayers();
			} else {
				return null;
			}
		}
		ISolidObject[] objects = (ISolidObject[]) null;
		if (this.objectCount > 0) {
			objects = new ISolidObject[this.objectCount];
			
			// i and m advance together, so each slot matches the layer at the same index.
			for (int i = 0, m = 0; m < this.objectCount; m++) {
				ISolidObject object = getObjectById(
						this.objectIds[i++]);	
				if((mode & 8) != 0) {
					if(object != null && object.getObjectType() != 10) {
						objects[m] = object;
				    }
				} else {					
					objects[m] = object;
				}
			}
		}
		objects = (ISolidObject[]) (SheetUtils.compactArray(objects));
		
		return objects;
	}
	
	/**
	 * Finds the stored list through the flags field and table 95 and adopts its values and length.
	 * refreshObjects then pushes the columns back into the objects.
	 */
	public void loadLayers() {
		FlagsAttr flag = (FlagsAttr) this.chart.document.getRow(
				this.chart.chartIndex)[0];
		ObjectList objects = (ObjectList) this.chart.document.getCell(
						95,
						DoorsUtil.getField(flag.getFlags(), 32703));
		
		if (objects != null) {
			this.objectIds = objects.getValues();
			if(this.objectIds != null){
				this.objectCount = this.objectIds.length;
			}
		}
		this.refreshObjects();
	}

	public ObjectList getObjectLayer() {
		return this.objectLayer;
	}

	/**
	 * Adopts the list and its values; objectCount is not touched here.
	 */
	public void setObjectLayer(ObjectList objectLayer) {
		this.objectLayer = objectLayer;
		this.objectIds = objectLayer.getValues();
	}

	/**
	 * A null list is ignored. Each stored column is written back into its object so
	 * getColumnNumber agrees with the layer entry.
	 */
	public void restoreLayers(ObjectList objectLayer) {
		if (objectLayer == null) {
			return;
		}
		this.objectLayer = objectLayer;
		this.objectIds = objectLayer.getValues();
		
		if(this.objectIds != null) {
			this.objectCount = this.objectIds.length;
			int i = 0;
	
			while (i < this.objectCount) {
				ISolidObject object = this.getObjectById(this.objectIds[i]);
				if (object != null) {
					object.setColumnNumber(this.objectIds[i]);
				}
				++i;
			}
		}
	}
	
	/**
	 * Same column write-back as restoreLayers, re-reading the list already held.
	 */
	public void refreshLayers() {
		if(this.objectLayer != null){
			this.objectIds = objectLayer.getValues();
			this.objectCount = this.objectIds.length;
		}
		if(this.objectIds != null){
			int i = 0;
			while (i < this.objectCount) {
				ISolidObject object = this.getObjectById(this.objectIds[i]);
				if (object != null) {
					object.setColumnNumber(this.objectIds[i]);
				}
				++i;
			}

		}
	}

	/**
	 * Column numbers are written back only once the view is loaded. JalsaLio objects are laid out
	 * again either way.
	 */
	private void refreshObjects() {
		SpreadsheetView view = null;
		if (this.document.duplicate() instanceof SheetModel2) {
			view = document.getBinder().getActiveSheet();
		}
		if(this.objectIds != null){
			int i = 0;
			while (i < this.objectCount) {
				ISolidObject object = this.getObjectById(this.objectIds[i]);
				if (object != null) {
					if(document != null &&  view != null && view.isLoaded()) {	
						object.setColumnNumber(this.objectIds[i]);
				    }
				}	
				if(object != null && object.getDataByPointer() instanceof JalsaLioData) {
					((JalsaLioData)object.getDataByPointer()).getController().relayout();
				}
				++i;
			}
		}
	}

	/**
	 * The argument is a table-49 column. Null comes back when the chart has no document or the
	 * cell is empty.
	 */
	public ISolidObject getObjectById(int objectId) {
		if(this.chart.document == null) {
			return null;
		}
		Object object = this.chart.document.getValue(49, objectId);
		if (object != null) {
			return (ISolidObject)object;
		}
		return null;
	}

	/**
	 * These ShapeModel operations return null or do nothing in chart editing.
	 */
	public ISolidObject[] getAllObjectsForTabAction() {
		return null;
	}

	public ISolidObject[] getAllObjects(boolean flag) {
		return null;
	}

	public ActionList addObject(ISolidObject object, long position) {
		return null;
	}

	public ActionList addObjectToModel(ISolidObject object, long position, boolean notify) {
		return null;
	}
	public Object call(int type, Object param) {
		return null;
	}

	/**
	 * Returns the index of the first layer whose object equals the argument, and 1 when none
	 * matches or nothing is loaded.
	 */
	public int getLayer(ISolidObject object) {
		if (this.objectIds != null) {
			int i = 0;

			while (i < this.objectCount) {
				ISolidObject solidObject = this.getObjectById(this.objectIds[i]);
				if (solidObject != null && solidObject.equals(object)) {
					return i;
				}

				++i;
			}

			return 1;
		} else {
			return 1;
		}
	}

	/**
	 * Returns a copy, so callers cannot reorder the stored layers through it.
	 */
	public int[] getLayers() {
		int[] objIds = new int[this.objectCount];
		System.arraycopy(this.objectIds, 0, objIds, 0, this.objectCount);
		return objIds;
	}

	public int getObjectByPoint(int x, int y) {
		return -1;
	}

	/**
	 * Sheet documents route the edit through SheetFormulaUtil with the active sheet's name and
	 * then refresh the selection. Any other document goes to the app's shape mediator.
	 */
	public void fireUndoableEditUpdate(ActionList actionList, String type) {
		DoorData doc = this.document;
		if (doc instanceof SheetModel2) {
			SheetModel2 model = (SheetModel2) doc;
			String sheetName = model.getBinder().getApp().getWorkbook().getActiveSheet().getName();
			SheetFormulaUtil.applyFormula(model.getBinder().getApp(), actionList, type, sheetName, model.getSheetView().getSelectionHandler(), true, true, true);
			model.getSheetView().updateSelection();
		} else {
			doc.getBinder().getApp().getShapeMediator().fireUndoableEditUpdate(actionList, type);
		}
	}

	/**
	 * Only ShapeChangeListener entries are ever added, so the total count matches that array's
	 * length; an equal listener is not added twice.
	 */
	public void addStateChangeListener(ShapeChangeListener listener) {
		int n = listeners.getListenerCount();
		for (int i = 0; i < n; i++) {
			if (listener.equals((listeners.getListeners(ShapeChangeListener.class)[i]))) {
				return;
			}
		}
		listeners.add(ShapeChangeListener.class, listener);
	}

	public void removeStateChangeListener(ShapeChangeListener listener) {
		listeners.remove(ShapeChangeListener.class, listener);
	}

	/**
	 * Non-selection events are ignored. Positions 101 and 102 notify listeners but skip saving.
	 * The event is recycled only after both steps have used it.
	 */
	public void fireStateChangeEvent(Object eventObj) {
		if (!(eventObj instanceof SelectionEvent)) {
			return;
		}
		SelectionEvent selectEvent = (SelectionEvent) eventObj;
		
		this.notifyListeners(selectEvent);
		
		int position = selectEvent.getPosition();
		if (position!=101&&
				position!=102){
				this.saveChangedObjects(selectEvent);
		}
		
		SelectionEvent.recycle(selectEvent);	
	}
	
	/**
	 * The list is walked backwards in type/listener pairs, so the most recently added listener
	 * hears first. After notifying, the chart row is marked modified and charts are repainted if
	 * this chart is active.
	 */
	public void notifyListeners(SelectionEvent selectEvent) {
		Object[] listenerObjects = listeners.getListenerList();		 
		for(int i=listenerObjects.length-2;i>=0;i-=2){
			if(listenerObjects[i]==ShapeChangeListener.class){
				((ShapeChangeListener)listenerObjects[i+1]).stateChanged(selectEvent);
			}
		}
		
		if (this.chart != null) {
			CommonKit.setModified(this.chart.document, this.chart.chartIndex, true);	
	     	if(chart.isActive()) {
	     		ChartHelper.repaintCharts(
	    				this.document.getBinder().getApp(),
	    				this.document.getBinder().getActiveSheet(),
	    				false);
	     	}
		} 
	}
	
	/**
	 * Each non-null object is written to its own column in table 49, and position 2 passes true as
	 * the save flag. At position 1 a linked barcode object is also saved to the same column.
	 */
	public void saveChangedObjects(SelectionEvent selectEvent) {
		if (this.objectIds == null) {
			return;
		}
		ISolidObject[] solidObjects = selectEvent.getObjects();
		if (solidObjects == null) {
			return;
		}
		AppState appState = this.document.getBinder().getAppState();
		for (int i = 0; i < solidObjects.length; i++) {
			if (solidObjects[i] != null) {
				solidObjects[i].justSave(
						appState,
						this.chart.document,
						49, solidObjects[i].getColumnNumber(),
						selectEvent.getPosition() == 2, 0);
				
				if(selectEvent.getPosition() == 1 && BarcodeUtils.getLinkedObject(solidObjects[i])!= null) {
					BarcodeUtils.getLinkedObject(solidObjects[i]).justSave(
							appState,
							this.chart.document,
							49, 
							solidObjects[i].getColumnNumber(),
							false, 
							0);					
				}
			}
		}
	}
	
	/**
	 * A 1×1 grid with both constraints off means positions are not snapped.
	 */
	public double getGridWidth() {
		return 1;
	}
	public double getGridHeight() {
		return 1;
	}
	public boolean isConstrainGrid() {
		return false;
	}
	public boolean isConstrainObject() {
		return false;
	}
	public void setObjectID(ISolidObject object) {
		object.setObjectID(nextObjectId());
	}
	/**
	 * With index -1 every object is appended; otherwise they go to consecutive indexes from index
	 * in array order. When undoable is false the compound is discarded and null returned.
	 */
	public ActionList insertObjects(ISolidObject[] objects, int index, int option, boolean undoable) {
		CompoundEdit compoundEdit = new CompoundEdit();
		for (int i = 0; i < objects.length; i++) {
			if (index == -1) {
				compoundEdit.addEdit(this.addObject(objects[i]));
			} else {
				compoundEdit.addEdit(this.insertObjectAt(index++, objects[i], false));
			}
		}
		compoundEdit.end();
		if (undoable) {
			return compoundEdit;
		}
		compoundEdit.discard();
		return null;
	}
	/**
	 * Builds one compound from each removal in array order.
	 */
	public ActionList removeObjects(ISolidObject[] filterObjects, int notifyType) {
		CompoundEdit compoundEdit = new CompoundEdit();
		for (int i = 0; i < filterObjects.length; i++) {
			compoundEdit.addEdit(this.removeObject(filterObjects[i], notifyType));
		}
		compoundEdit.end();
		return compoundEdit;
	}
	
	// 对应图表编辑状态的粘贴操作，粘贴对象的粘贴需求
	public ActionList pasteObjects(ISolidObject[] objects){		
		CompoundEdit compoundEdit = new CompoundEdit();		
		int objLength = objects.length;
		// Both minimums start at the largest float, so the first object sets them.
		float miny = 3.402823E38F;
		float minx = 3.402823E38F;
		
		////将复制或剪切的对象粘贴到图表中，对象坐标和大小如果超出图表可见范围则复制到图表的左上角
		Rectangle2D bounds = ObjectRenderUtil.getBoundsOfObjects(objects);
		int width = this.chart.getWidth();
		int height = this.chart.getHeight();
		
		// When the union bounds fit the chart's size, the whole set shifts by (-minx, -miny),
		// keeping relative positions. For example, objects at x 40 and 100 end at 0 and 60.
		if((width >= bounds.getWidth()) && (height >= bounds.getHeight())){			
			for (int i = 0; i < objLength; i++) {
				int index = this.appendObjectId(objects[i].getColumnNumber());
				objects[i].setObjectID(nextObjectId());
				assignChildIds(objects[i]);
			
				objects[i].setApplicationType(3);

				objects[i].clearLocationPoint();

				float x = objects[i].getX();
				float y = objects[i].getY();
				if(x < minx) {
					minx = x;
				}
				if(y < miny) {
					miny = y;
				}
	
				compoundEdit.addEdit(new ChartEditState(0,
						-1,
						this.chart,
						index, objects[i]
								.getColumnNumber()));
							
			}
			ShapeMover moveInstance = ShapeMover.getInstance();
			moveInstance.moveObjects(null, null, objects, -minx, -miny, -minx,-miny, 0);
		}
		else{
			for (int i = 0; i < objLength; i++) {
				int column = objects[i].getColumnNumber();		
				int index = this.appendObjectId(column);
				objects[i].setObjectID(nextObjectId());
				assignChildIds(objects[i]);
			
				objects[i].setApplicationType(3);

				///粘贴过来的对象如果在范围外是，设置对象坐标到图表左上角
				float width1 = objects[i].getWidth();
				float height1 = objects[i].getHeight();
				objects[i].setBounds(3.0f, 3.0f, width1, height1);

				objects[i].clearLocationPoint();

				ChartAccess.setObjectCellScales(objects[i], this.chart);	
			
				compoundEdit.addEdit(new ChartEditState(0,
						-1,
						this.chart,
						index, column));
							
			}
		}
		compoundEdit.end();
		return compoundEdit;
	}
	
	/**
	 * Renumbers direct children of groups depth-first, resetting each child's ID before assigning
	 * a new one.
	 */
	private void assignChildIds(ISolidObject parent){
		if (parent instanceof GroupShape2) {
			ISolidObject childobj[] = ((GroupShape2)parent).getDirectChild();
			if(childobj != null) {
				int length = childobj.length;
				for (int j=0; j<length; j++)
				{
					childobj[j].resetObjectID();
					childobj[j].setObjectID(nextObjectId());
					assignChildIds(childobj[j]);
				}
			}
		}
	}
	
	/**
	 * Returns null when no object sits at column objId. Otherwise the offset is clamped so the
	 * object stays inside the chart. For example, with rect x 10, a p1x of -30 becomes -10,
	 * putting the left edge at 0. The column is then appended as a new top layer.
	 */
	public ActionList moveObject(int objId, float p1x, float p1y) {
		CompoundEdit compoundEdit = new CompoundEdit();
		ISolidObject object = getObjectById(objId);
		if(object != null) {
			object.setObjectID(nextObjectId());	
			assignChildIds(object);
			object.setApplicationType(3);
			Rectangle2D rc = object.getRectBounds();	
			int rightside = this.chart.getX() + this.chart.getWidth();
			int bottomside = this.chart.getY() + this.chart.getHeight();
			
			///设置对象的坐标，使其在图表中可见
			if(p1x + rc.getX() < 0) {//左侧超出图表左边
				p1x = -(float)rc.getX();
			} else if(p1x + rc.getX() + rc.getWidth() > rightside) {//右侧超出图表右边
				p1x = (float)rightside - (float)(rc.getX() + rc.getWidth());
			}
			if(p1y + rc.getY() < 0){//上方超出图表顶端
				p1y = -(float)rc.getY();
			}else if(p1y + rc.getY() + rc.getHeight() > bottomside) {//下方超出图表底端
				p1y = (float)bottomside - (float)(rc.getY() + rc.getHeight());
			}
			
			object.moveByValue(p1x, p1y, p1x, p1y, 0);
			object.clearLocationPoint();	
			BarcodeUtils.fitToBounds(app.chart.mouse.ChartMouseTool.computeBounds(this.chart.getChartView()), object);
			int index = appendObjectId(objId);
			compoundEdit.addEdit(new ChartEditState(
					0,
					-1,
					this.chart,
					index,
					objId));			
			compoundEdit.end();
			return compoundEdit;
		}	
		return null;	
	}

	/**
	 * Returns null when column objId is empty. The object is placed at (3,3) at its own size. When
	 * objects is given, the mediator's selection command becomes the compound that the state is
	 * added to.
	 */
	public ActionList replaceObject(int objId, ISolidObject[] objects) {
		CompoundEdit compoundEdit = new CompoundEdit();
		ISolidObject object = getObjectById(objId);
		if(object != null) {
			object.setObjectID(nextObjectId());	
			assignChildIds(object);
			object.setApplicationType(3);
			
			///重新设置对象坐标，使其能在图表中可见
			float width1 = object.getWidth();
			float height1 = object.getHeight();
			object.setBounds(3.0f, 3.0f, width1, height1);
			
			object.clearLocationPoint();		
			BarcodeUtils.fitToBounds(app.chart.mouse.ChartMouseTool.computeBounds(this.chart.getChartView()), object);
			int index = appendObjectId(objId);
			
			if (objects != null) {
				compoundEdit = ((ChartMediator)this.chart.getMediator()).buildSelectCommand(objects, object);
			}
			
			compoundEdit.addEdit(new ChartEditState(
					0,
					-1,
					this.chart,
					index,
					objId));			
			compoundEdit.end();
			return compoundEdit;
		}	
		return null;	
	}

	/**
	 * Clearing objectIds makes the next collectObjects reload the layers; objectCount is left as
	 * it was.
	 */
	public void reset() {
		objectIds = null;
		document = null;
	}
	
	public Point2D getOrigin() {
		return new Point(0, 0);
	}
	
	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}
	
	public boolean isSuppressed() {
		return this.suppressed;
	}
}
