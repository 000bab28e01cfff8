/*
 * Undoable edit that toggles a chart's attribute row between two stored snapshots, then brings the
 * chart editor, the selection and the task panels back in line with the restored data. The
 * constructor copies the chart's row into a style store and finds the ChartObject. Each undo or
 * redo runs applyEdit, which snapshots the live row, writes the previous snapshot back over it
 * through copyAttributes, and swaps the two pointers so the next call flips back. After the data
 * swap it puts the object back into its sheet, cell or float model and restores edit mode and
 * handle: redo takes them from the constructor arguments, undo from the saved state. The static
 * copyAttributes helpers merge one attribute row into another, together with the rows and columns
 * its attributes reference.
 */
package app.chart.edit;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartEffectController;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.ShapeObjectUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.editor.input.DocumentPane;
import app.attr.FlagsAttr;
import app.fill2.ObjectTaskPane;
import doc.edit.EditController;
import doc.edit.ShapeEditor;
import app.ui.control.focus.ControlFocusUtil;
import sheet.edit.Command;

import java.util.HashMap;

/**
 * 图表编辑Action，用于执行图表赋值的UndoableEdit
 */
public class ChartEditAction extends Command{
	/**
	 * 表单对象
	 */
	private DoorData sheet;

	/**
	 * 保存图表对象的表单对象。
	 */
	private DoorData sourceSheet;
	
	/**添加到单元格中的图表对象*/
	private ChartObject chartObject;
	
	/**
	 * 操作的单元格列表：必须是单个单元格，不可以是多个连续或者分开的单元格
	 */
	private int[] pointers;

	/**
	 * 当前操作的单元格列表：必须是单个单元格，不可以是多个连续或者分开的单元格，
     * 由于此Edit永远只是针对单个单元格进行操作，所以，此变量用于存放取得的pointer值
	 */
	private int[] currentPointers;
	/**
     * 上次操作的单元格列表：必须是单个单元格，不可以是多个连续或者分开的单元格，
     * 由于此Edit永远只是针对单个单元格进行操作，所以，此变量用于存放取得的pointer值
	 */
	private int[] pendingPointers;

	/**
	 * Link data collected in the constructor from the target sheet's row, and only when that
	 * sheet's owner is not a SheetModel2; redo passes it to copyAttributes.
	 */
	private HashMap linkMap;

	/**
	 * Links collected from the source sheet on the first redo that has a linkMap; undo passes this
	 * map, so an undo before any such redo passes null and copyAttributes then applies no links.
	 */
	private HashMap cachedLinkMap;

	/**
	 * Set only by setSavedPosition; while it is false, every redo overwrites savedState and
	 * savedLayer with values read from the controller.
	 */
	private boolean hasSavedPosition;
	
	/**
	 * 所有者样式数据
	 */
	private DoorData styleHandle;

	/**
	 * Edit mode applied on redo; -2 is treated as its own case throughout applyEdit, and redo can
	 * overwrite this field with 0, which then also holds for every later redo.
	 */
	private int editMode;
	/**
	 * Value passed to setHandleSize and setActiveHandle on redo; for mode 18 resetStyleIfMissing
	 * reads two 1-based indices from its high and low 16 bits.
	 */
	private int alignMode;
	/**操作执行前的状态*/
	private int savedState;
	/**操作执行前的层次数据*/
	private int savedLayer;
	/**操作的图表对象*/
	private ISolidObject targetObject;
	/**针对此图表对象，是否需要重绘其引用对象*/
	private boolean propagate;
	
	/**
	 * Ids whose attribute values are row references; findAttributeIndices reads them in this order
	 * and copyAttributes writes each result back to attributeIds[i], so a given position always
	 * names the same id in both the read and the write.
	 */
	private static int[] attributeIds = new int[] {
        16199,
        16200,
        16201,
        16202,
        16203,
        16204,
        16205,
        16206,
        16207,
        16210,
		16208
	};

	/**
	 * Ids whose values are column entries, read and written back by position in the same way
	 * through resolveColRef.
	 */
	private static int[] secondaryIds = new int[] {
		32683,
		32682 };

    /**
     * 目标单元格位置
     */
    private int targetRow = -1;
    /**
     * A value of -1 in either targetRow or targetCol means there is no target cell, and applyEdit
     * then skips placing the chart into a cell.
     */
    private int targetCol = -1;

    /**
     * Uses one sheet as both source and target, with no propagation and no target cell.
     */
    public ChartEditAction(DoorData sheet, int[] pointers, int editMode, int alignMode, ISolidObject object) {
        this(sheet, sheet, pointers, editMode, alignMode, object, false, false, -1, -1);
    }

    /**
     * Separate source and target sheets, no propagation, chart taken from the given solid object.
     */
    public ChartEditAction(DoorData sourceSheet, DoorData sheet, int[] pointers, int editMode, int alignMode, ISolidObject object) {
        this(sourceSheet, sheet, pointers, editMode, alignMode, object, false, false, -1, -1);
    }

    /**
     * Same as the previous form, but the caller decides whether referencing charts are repainted
     * too.
     */
    public ChartEditAction(DoorData sourceSheet, DoorData sheet, int[] pointers, int editMode, int alignMode, ISolidObject object, boolean propagate){
        this(sourceSheet, sheet, pointers, editMode, alignMode, object, propagate, false, -1, -1);
    }

	/**
	 * No solid object; sheetModule is true, so the chart is looked up at the owner sheet's active
	 * cell, and the given row and column become the target cell.
	 */
	public ChartEditAction(DoorData sourceSheet, DoorData sheet, int[] pointers,
			int editMode, int alignMode, boolean propagate,int targetRow,int targetCol) {
        this(sourceSheet, sheet, pointers, editMode, alignMode, null, propagate, true,targetRow,targetCol);
    }

	/**
	 * No solid object and sheetModule false, so the chart is taken from the object table's active
	 * object.
	 */
	public ChartEditAction(DoorData sourceSheet, DoorData sheet, int[] pointers,
			int editMode, int alignMode, boolean propagate) {
        this(sourceSheet, sheet, pointers, editMode, alignMode, null, propagate, false,-1,-1);
	}

	public ChartEditAction(ChartObject chartObject, CellRange[] range, String af){
        // Built from a chart's own editor: the editor's document is the target sheet, its owner
        // door the source sheet, its chart index the only pointer, and the edit mode -2.
        this((SheetModel2) chartObject.getChartEditor().document.getOwnerDoor(), chartObject.getChartEditor().document, new int[]{chartObject.getChartEditor().chartIndex}, -2, chartObject.getChartEditor().getHandleSize(), null, false, false,-1,-1);
        // Replaces whatever chart the lookup in the main constructor found with the given one.
        this.chartObject = chartObject;
    }

    /**
     * 对于一个图表的具体赋值进行设置。
     * @param sourceSheet  保存图表对象的Sheet对象
     * @param sheet 目标Sheet对象
     * @param pointers Sheet或者FloatTable中保存图表对象的地址指针
     * @param editMode 图表编辑模式
     * @param alignMode 图表编辑UI所选中的位置性质。
     * @param object 操作的图表对象
     * @param propagate 是否进行联动重绘？
     * @param sheetModule 是否是对于sheet的操作(用于进行图表对象的查找)。
     * @param targetRow 目标图表对象的行索引
     * @param targetCol 目标图表对象的列索引
     */
    public ChartEditAction(DoorData sourceSheet, DoorData sheet, int[] pointers,
        int editMode, int alignMode, ISolidObject object,
        boolean propagate, boolean sheetModule,int targetRow,int targetCol) {

        this.targetRow = targetRow;
        this.targetCol = targetCol;
		// Only pointers[0] is ever read, so the array must hold at least one entry.
		this.pointers = pointers;
        this.propagate = propagate;
		this.targetObject = object;
		this.editMode     = editMode;
		this.alignMode    = alignMode;

		this.sheet = sheet;
        this.sourceSheet = sourceSheet;
		// Entry 14 of the sheet's attribute registry is the store that holds the snapshots this
		// edit toggles between.
		this.styleHandle = this.sheet.getBinder().getAttrRegistry().getData(14);
		
		currentPointers = new int[1];
		pendingPointers = new int[1];
		// Snapshot of the chart's row taken at construction; the first applyEdit writes it back
		// over the live row.
		currentPointers[0] = DoorsUtil.copyRow(sheet, pointers[0], styleHandle, -1, 0x2000000);
		// A solid object's own data wins; the two lookups below run only without one.
		if(object != null) {
            chartObject = (ChartObject)object.getDataByPointer();
        } else if(sheetModule){
            // 当前FloatTable对象的ChartData对象可能已经变更，此处取最新的对象。
            int sheetId = sourceSheet.getOwnerDoor().size();
		    // Reads the object table at the owner sheet's active row and column; anything that is
		    // not a ChartObject leaves chartObject null, and applyEdit then does nothing.
		    Object data = sourceSheet.getBinder().getApp().getActiveView().getContent().getObjectTable().getObjectAt(sheetId, ((SheetModel2) sourceSheet.getOwnerDoor()).getActiveRow(), ((SheetModel2) sourceSheet.getOwnerDoor()).getActiveColumn());
            if(data instanceof ChartObject){
                chartObject = (ChartObject)data;
            }
        }else{
	        // 当前FloatTable对象的ChartData对象可能已经变更，此处取最新的对象。
            int sheetId = sourceSheet.getOwnerDoor().size();
		    // Without sheetModule, the object table's active object for the sheet is used instead.
		    EditController data = sourceSheet.getBinder().getApp().getActiveView().getContent().getObjectTable().getActiveObject(sheetId);
            if(data instanceof EditController){
                chartObject = (ChartObject)data;
            }
        }
		
        // Link collection runs only when the target sheet's owner is not a SheetModel2; otherwise
        // linkMap stays null and neither direction applies links.
        if(sheet != null && !(sheet.getOwnerDoor() instanceof SheetModel2)) {
            linkMap = ChartUtil.collectLinks(sheet, pointers[0]);
        }
	}
	
	@Override
	public boolean undo() {
		// When the base command refuses, the chart data and UI are left untouched.
		if(!super.undo())	return false;
		applyEdit(false);
		return true;
	}

	@Override
	public boolean redo() {
		if(!super.redo())	return false;
		applyEdit(true);
		return true;
	}

    /**
     * Injects the state and layer that undo restores, so redo keeps these instead of reading them
     * from the controller.
     */
    public void setSavedPosition(int editMode, int offset){
        hasSavedPosition = true;
        savedState = editMode;
        savedLayer = offset;
    }

	/**
	 * bool is true for redo and false for undo; both directions run the same data swap and differ
	 * in the link map used and in which edit state is restored.
	 */
	private void applyEdit(boolean bool){
		
		if(chartObject == null)	return;
		int pointer = chartObject.getObjectPointer();
		
		// Returns quietly when the chart's pointer lies outside the source sheet's attribute rows
		// or its row has been removed.
		if(pointer < 0 || pointer >= sourceSheet.getAttrData().getRowCount() || sourceSheet.getAttrData().getRow(chartObject.getObjectPointer()) == null)
			return;
		
		// Collected only once, so later redos reuse the map from the first.
		if(bool && this.linkMap != null && this.cachedLinkMap == null){
			this.cachedLinkMap = ChartUtil.collectLinks(sourceSheet, chartObject.getObjectPointer());
		}

		FlagsAttr attr = (FlagsAttr)chartObject.getShape().getRow(chartObject.getObjectPointer())[0];
		
		short[] attrs = attr.getOrder();
		DoorsUtil.getValue(attrs, 32703);

		// Snapshot of the live row taken before it is overwritten; it becomes the state the next
		// call restores.
		pendingPointers[0] = DoorsUtil.copyRow(sourceSheet.getAttrData(), chartObject.getObjectPointer(), styleHandle, -1, 0x2000000);
		
		// Merges the stored snapshot back into the chart's live row, with links only when the
		// chosen map is not null.
		copyAttributes(styleHandle, currentPointers[0], sourceSheet.getAttrData(), chartObject.getObjectPointer(), bool? this.linkMap : this.cachedLinkMap);
		currentPointers[0] = chartObject.getObjectPointer();
		
		// After this swap currentPointers holds the snapshot just taken and pendingPointers the
		// live row; for example with stored snapshot 40, live row 7 and new snapshot 41, the call
		// ends with current 41 and pending 7, so the next call writes 41 back over 7.
		int tmpPointer = currentPointers[0];
		currentPointers[0] = pendingPointers[0];
		pendingPointers[0] = tmpPointer;
		
		// 对于Object的更新。
		if(targetObject != null) {
            // A solid object is saved through its own sheet's save context.
            targetObject.justSave(targetObject.getCellObjectSheet().getBinder().getSaveContext(), targetObject.getCellObjectSheet(), 49, targetObject.getDataPointer(), false, 0);
        } else if(targetRow != -1 && targetCol != -1){
	        // With a target cell, SheetModel2 owners place the chart through setCellObject and
	        // other owners through insertItem, after which the live attribute row is saved.
	        if(sourceSheet.getOwnerDoor() instanceof SheetModel2){
		        ((SheetModel2)sourceSheet.getOwnerDoor()).setCellObject(targetRow, targetCol, chartObject);
	        } else {
		        sourceSheet.insertItem(targetRow, targetCol, chartObject);
	        }
	        FlagsAttr tmpAttr = (FlagsAttr)sourceSheet.getAttrData().getRow(chartObject.getObjectPointer())[0];
	        tmpAttr.justSave(sourceSheet.getBinder().getSaveContext(), sourceSheet.getAttrData(), chartObject.getObjectPointer(), 0, false, 0);
	        
        }else if(sourceSheet.getOwnerDoor() instanceof SheetModel2){
			((SheetModel2)sourceSheet.getOwnerDoor()).getFloatModel().updateChart(sourceSheet.getOwnerDoor().size(), chartObject);
		}

		// The mediator hub may be null; every later use in this method and in resetOtherObjects
		// checks it first.
		ObjectMediatorHub graphMediator = sourceSheet.getBinder().getApp().getMediatorHub();
		ChartControl controller = chartObject.getChartEditor();
        
        // Edit type is read before the edit mode changes below, so the type 1 and type 2 branches
        // later act on the type as it was when this call began.
        int type = controller.getSurface().getEditType();
        ShapeView view = controller.getSurface().getShapeMediator().getView();
		//在图表未被双击进入编辑状态下，进行setSelected方法
		if(!chartObject.isEditing() && targetObject != null){
		    if(graphMediator != null && !AppContext2.headless) {
				    targetObject.setSelected((ShapeView)graphMediator.invoke(22, null), true);
                    if(sourceSheet.getOwnerDoor() instanceof SheetModel2 && ((SheetModel2) sourceSheet.getOwnerDoor()).isHeaderEditing() && graphMediator.invoke(26, null)!=null) {
                        ((ShapeEditor)graphMediator.invoke(26, null)).getMediator().synchronizeState(targetObject);
                        ((ShapeEditor)graphMediator.invoke(26, null)).getMediator().getView().stopEdit();
                    } else {
                        ((IShapeMediator)graphMediator.invoke(21, null)).synchronizeState(targetObject);
                        ((IShapeMediator)graphMediator.invoke(21, null)).getView().stopEdit();
                    }
		    }
		    // Type 2 starts view editing on the object at once and selects it.
		    if(type == 2){
                view.beginEdit(targetObject);
                targetObject.setSelected(view, true);
            }
		}

        // 在图表双击进入编辑状态下，此时需要对未编辑的SP进行处理
        if(sourceSheet.getOwnerDoor() instanceof SheetModel2 && ((SheetModel2) sourceSheet.getOwnerDoor()).isHeaderEditing()){
            // During header editing the other selected objects come from the shape editor's
            // mediator; SheetModel2 owners otherwise ask their object handler, and any other owner
            // uses the app shape mediator's selection expanded to its children.
            if(graphMediator != null && graphMediator.invoke(26, null) != null){
                resetOtherObjects(sourceSheet, ((ShapeEditor)graphMediator.invoke(26, null)).getMediator().getSelectedObjects());
            }
        }else if(sourceSheet.getOwnerDoor() instanceof SheetModel2) {
	        ISolidObject[] objects =(ISolidObject[])((SheetModel2)sourceSheet.getOwnerDoor()).getObjectHandler().call(8, null);
            resetOtherObjects(sourceSheet, objects);
        }else{
            resetOtherObjects(sourceSheet, ShapeObjectUtils.getSelectedChildren(sourceSheet.getBinder().getApp().getShapeMediator().getSelectedObjects()));
        }
		
		// 刷新图表对象及其引用对象
        CommonKit.setModified(controller.document, controller.chartIndex, true);
        if(propagate) {
        	CommonKit.setModified(controller.document, controller.chartIndex, true);
        }
		// Reset before the edit mode and handle are set again below.
		controller.resetState();
		//加上物件选中状态的判断逻辑
        boolean isInGroup = sourceSheet.getBinder().getApp().getSelectionState().objectInfo.isInGroup();
        if(bool){
	        // Without an injected position, each redo records the controller's fill mode and
	        // handle size before changing them; undo restores these.
	        if(!hasSavedPosition){
                savedState = controller.getFillMode();
                savedLayer = controller.getHandleSize();
            }
            // Mode -2 is stored as is; a saved -1 outside a group becomes 0, so a controller
            // reporting -1 with no group makes undo restore mode 0.
            if(editMode == -2){
                savedState = -2;
            }else {
                if(savedState == -1 && !isInGroup){
                    savedState = 0;
                }
            }
        }

		controller.setSnapping(true);
		controller.setShowHandles(true);
		controller.pack();
		
		controller.setAnimated(false);
		// The owner sheet is marked dirty only when the controller reports a change.
		if(controller.isModified()) {
            ((SheetModel2) sourceSheet.getOwnerDoor()).markDirty(0x2000000L);
        }
		
		boolean flag =false;
		// When hub command 36 returns Boolean.TRUE, the deselection steps below are skipped.
		if(graphMediator!=null&&graphMediator.invoke(36, null)==Boolean.TRUE) {
            flag = true;
        }
		String af;
		if(bool) {
            // Redo with edit mode 0 or above, or -2, clears selection, focus and mediator state.
            if(editMode >= 0 || editMode == -2) {
                if(!flag) {
                    IShapeMediator mediator = controller.getMediator();
                    mediator.deSelectAll(false);
                    ControlFocusUtil.clearFocus(mediator.getMainControl());
                    mediator.synchronizeState((ISolidObject)null);
                }
            }

            // An active object selection in either mediator is cleared and forces edit mode 0;
            // because editMode is a field, later redos keep using 0.
            if(graphMediator!=null&&((IShapeMediator)graphMediator.invoke(21, null)).isObjectSelect()) {
                ((IShapeMediator)graphMediator.invoke(21, null)).setObjectSelected(false);
                editMode=0;
            }
            if(graphMediator!=null&&graphMediator.invoke(26, null)!=null&&((ShapeEditor)graphMediator.invoke(26, null)).getMediator().isObjectSelect()) {
                ((ShapeEditor)graphMediator.invoke(26, null)).getMediator().setObjectSelected(false);
                editMode=0;
            }
            // Outside a group, mode -1 is applied as 0.
            if(editMode==-1&&!isInGroup){
                editMode=0;
            }

			// Handle size is set before setEditMode, and the element name is read afterwards from
			// the fill mode the new edit mode produced.
			controller.setHandleSize(alignMode);
			controller.setEditMode(editMode, true);
            controller.getAuxHandles().setActiveHandle(alignMode);
            controller.getAuxHandles().refresh();
			af  = ChartEditUtil.getElementName(controller, controller.getFillMode(), alignMode);
			// May set the stroke width to 0 when the chart element for this mode does not exist.
			resetStyleIfMissing(controller, editMode, alignMode);
		} else {
            // Undo deselects only when the saved state is 0 or above, or the action runs in mode
            // -2.
            if(savedState >= 0 || editMode == -2) {
                if(!flag) {
                    controller.getMediator().deSelectAll();
                }
            }
            if(graphMediator!=null&&((IShapeMediator)graphMediator.invoke(21, null)).isObjectSelect()) {
                ((IShapeMediator)graphMediator.invoke(21, null)).setObjectSelected(false);
            }
            if(graphMediator!=null&&(ShapeEditor)graphMediator.invoke(26, null)!=null&&((ShapeEditor)graphMediator.invoke(26, null)).getMediator().isObjectSelect()) {
                ((ShapeEditor)graphMediator.invoke(26, null)).getMediator().setObjectSelected(false);
            }
            if(savedState == -1 && !isInGroup){
                savedState = 0;
            }
            // Restores the layer and state recorded on redo or injected through setSavedPosition.
            controller.setHandleSize(savedLayer);
            controller.setEditMode(savedState, true);
            controller.getAuxHandles().setActiveHandle(savedLayer);
            controller.getAuxHandles().refresh();
            // Undo picks the element name and runs the style check with the controller's fill mode
            // after the restore, not with savedState.
            int fillMode = controller.getFillMode();
            af = ChartEditUtil.getElementName(controller, fillMode, savedLayer);
            resetStyleIfMissing(controller, fillMode, savedLayer);
		}
		
		controller.repaint();
		
		/// 同步SP面板中的插入图表
        int oldChartType = CommonKit.getChartType(styleHandle, currentPointers[0]);
        int newChartType = CommonKit.getChartType(controller.getSelectedShape(), pendingPointers[0]);
		if(oldChartType != newChartType){
			controller.applyMode(1, false,-1);
			controller.applyMode(4, false,-1);
		}else{
			controller.applyMode(0, false,-1);
			controller.applyMode(3, false,-1);
			chartObject.invokeEditorOption(9, null);
		}
        
        /// 将回退后，图表的缩放级别正确设置
        int oldOriginX = CommonKit.read(styleHandle, currentPointers[0], 0x30000, 16209) >> 16;
        
		if(oldOriginX != controller.getOriginX()){
			controller.applyMode(4, false,-1);
			controller.applyMode(1, true,-1);
		}

        //不在组合内时才更新这些状态
        if(!isInGroup) {
            ChartEditUtil.showElementName(controller.getSurface(), controller, af);
            ChartUtils.refreshChartMenus(controller);
        }
		
		// Type 1, as read before the mode change, restarts view editing on the object and
		// refreshes the pane's popups first when the chart type changed.
		if(type == 1){
            view.beginEdit(targetObject);
            if(oldChartType != newChartType){
                if(controller.getParent() instanceof DocumentPane){
                    ((DocumentPane)controller.getParent()).refreshPopups();
                }
            }
            targetObject.setSelected(view, true);
		}

        // 对于重绘的一致性处理。
        if(!sourceSheet.getBinder().getApp().getRuntimeState().locked) {
            // 主动更新ChartEffectController的状态。
            ChartEffectController chartEffectController = ChartEffectController.getInstance(controller.getSurface());
            // Effect state is pushed only while the app's runtime state is not locked.
            chartEffectController.updateChartState(controller);
        }
        // Task panel 67 is rebuilt only when it is an ObjectTaskPane.
        ITaskPanel taskPanel = controller.getSurface().getTaskPaneManager().getTaskPanel(67);
        if(taskPanel instanceof ObjectTaskPane){
            ObjectTaskPane obj = (ObjectTaskPane) taskPanel;
            obj.rebuildPanels();
        }

        // 重绘图表。
        ChartHelper.repaintCharts(controller.getSurface(), sourceSheet.getBinder().getChartRegistry(), propagate);
        
        // Type 2 also fires a chart change on the surface.
        if(type == 2){
            ChartUtils.fireChartChange(controller.getSurface());
        }
		
	}

	// 处理浮动表单中其他引用对象均被选择情况
    private void resetOtherObjects(DoorData sourceSheet, ISolidObject[] objects) {
		// 工作表中在Group内进行图表编辑时，对于Group内其他选中对象，也会产生影响。
        if(objects != null) {
            // A null or empty array does nothing; with several entries each non-group object other
            // than the target is deselected; a single group object (type 21) has its direct
            // children handled instead.
            int len = objects.length;
            if(len > 1) {
                for(int i = 0; i < len; i++) {
                    // Group entries (type 21) and the target itself are left selected.
                    if(objects[i] != null && objects[i].getObjectType() != 21 && !objects[i].equals(targetObject)) {
                        // Deselects on the hub's view; without a hub, only non-SheetModel2 owners
                        // fall back to the app shape mediator's view.
                        if (sourceSheet.getBinder().getApp().getMediatorHub() != null){
                            objects[i].setSelected((ShapeView) sourceSheet.getBinder().getApp().getMediatorHub().invoke(22, null), false);
                        }else if(!(sourceSheet.getOwnerDoor() instanceof SheetModel2)) {
                            objects[i].setSelected(sourceSheet.getBinder().getApp().getShapeMediator().getView(), false);
                        }
                        // Chart entries (type 3 holding a ChartObject) get stroke width -1, after
                        // which editor option 4 is invoked on the chart in objects[0].
                        if(objects[i].getObjectType() == 3 && objects[i].getDataByPointer() instanceof ChartObject) {
                            ((ChartObject) objects[i].getDataByPointer()).getChartEditor().setStrokeWidth(-1);
                            ((ChartObject)objects[0].getDataByPointer()).invokeEditorOption(4,null);
                        }
                    }
                }
            }else if(len == 1 && objects[0].getObjectType()== 21){
                // Children are processed only when the group has more than one; without a hub they
                // are not deselected, but chart children still get stroke width -1.
                ISolidObject[] childOfGroup = objects[0].getDirectChild();
                if(childOfGroup != null){
                    int length = childOfGroup.length;
                    if(length > 1){
                        for (int i = 0; i < length; i++) {
                            if (childOfGroup[i] != null && childOfGroup[i].getObjectType() != 21 && !childOfGroup[i].equals(targetObject)) {
                                if (sourceSheet.getBinder().getApp().getMediatorHub() != null){
                                    childOfGroup[i].setSelected((ShapeView) sourceSheet.getBinder().getApp().getMediatorHub().invoke(22, null), false);
                                }
                                if(childOfGroup[i].getObjectType() == 3 && childOfGroup[i].getDataByPointer() instanceof ChartObject) {
                                    ((ChartObject) childOfGroup[i].getDataByPointer()).getChartEditor().setStrokeWidth(-1);
                                }
                            }
                        }
                    }
                }
            }
        }
	}
	
	/**
     * 编辑模式对应的图表属性不存在时，将线宽设为0
	 */
	private void resetStyleIfMissing(ChartControl chartObject, int i, int alignMode) {
		// Each listed mode checks one element index at level 0xC0000 (7 checks 0, 9 checks 1, 8
		// checks 2, 22 checks 3, 23 checks 4, 15 checks 5, 16 checks 6, 24 checks 7, 25 checks 8)
		// and sets stroke width 0 when it is missing; unlisted modes other than 18 change nothing.
		if(i == 7) {
            if(ChartUtil.getObject(chartObject.document, chartObject.chartIndex, 0xC0000, 0) == null) {
                chartObject.setStrokeWidth(0);
            }
		}else if(i == 9) {
            if(ChartUtil.getObject(chartObject.document, chartObject.chartIndex, 0xC0000, 1) == null) {
                chartObject.setStrokeWidth(0);
            }
		}else if(i == 8) {
            if(ChartUtil.getObject(chartObject.document, chartObject.chartIndex, 0xC0000, 2) == null) {
                chartObject.setStrokeWidth(0);
            }
		}else if(i == 15) {
            if(ChartUtil.getObject(chartObject.document, chartObject.chartIndex, 0xC0000, 5) == null) {
                chartObject.setStrokeWidth(0);
            }
		}else if(i == 16) {
            if(ChartUtil.getObject(chartObject.document, chartObject.chartIndex, 0xC0000, 6) == null) {
                chartObject.setStrokeWidth(0);
            }
		}else if(i == 22) {
            if(ChartUtil.getObject(chartObject.document, chartObject.chartIndex, 0xC0000, 3) == null) {
                chartObject.setStrokeWidth(0);
            }
		}else if(i == 23) {
            if(ChartUtil.getObject(chartObject.document, chartObject.chartIndex, 0xC0000, 4) == null) {
                chartObject.setStrokeWidth(0);
            }
		}else if(i == 24) {
            if(ChartUtil.getObject(chartObject.document, chartObject.chartIndex, 0xC0000, 7) == null) {
                chartObject.setStrokeWidth(0);
            }
		}else if(i == 25) {
            if(ChartUtil.getObject(chartObject.document, chartObject.chartIndex, 0xC0000, 8) == null) {
                chartObject.setStrokeWidth(0);
            }
		}else if(i == 18) {
			// Converts the two 1-based halves of alignMode to 0-based ones: 0x00020003 gives
			// (2-1)*65536 + (3-1) = 65538, that is 0x00010002.
			int position = ((alignMode >> 16) - 1) * 65536 + ((alignMode & 0xFFFF) - 1);
			int i2 = CommonKit.read(chartObject.document, chartObject.chartIndex, 0x50000, position, 31, -134);
			// While bit 6 is clear, the value is merged with the one at level 0xA0000 for the high
			// index (1 in the example), and, if that one's bit 6 is also clear, with the 0x30000
			// value as well.
			if(((i2 >> 6) & 1) == 0) {
				int i3 = CommonKit.read(chartObject.document, chartObject.chartIndex, 0xA0000, position >> 16, 31, -134);
				if(((i3 >> 6) & 1) == 0) {
                    i3 |= CommonKit.read(chartObject.document, chartObject.chartIndex, 0x30000, 31, -134);
                }
				i2 |= i3;
			}
			// Stroke width becomes 0 when the low six bits of the merged value are all zero; 0x40
			// does so at once, since its bit 6 stops any merging.
			if((i2 & 0x3f) == 0) {
                chartObject.setStrokeWidth(0);
            }
		}
	}

        /**
         * 从源Sheet复制属性到当前位置。此方法基于copyAttributes方法
         *
         * @param self         目标DoorData对象
         * @param aShapeRow    目标行
         * @param aDimension  源Sheet对象
         * @param sourceRow 源Sheet对象中的行
         */
        public static void copyShape(DoorData self, int aShapeRow, DoorData aDimension, int sourceRow) {
		// Passes no link map, so referenced rows are copied in the non-link mode and no links are
		// applied afterwards.
		copyAttributes(self, aShapeRow, aDimension, sourceRow, null);
	}

        /**
     * 将self中的属性与源Sheet中的属性合并后写回源Sheet。
	 */
	public static void copyAttributes(DoorData self, int seriesHandle, DoorData sourceSheet, int srcHandle, HashMap m) {
        // A negative handle on either side returns without changing anything.
        if(seriesHandle < 0 || srcHandle < 0) return;
        //如果要复制的shape行没有属性，则直接结束
        Object[] sourcehandleDatas = sourceSheet.getRow(srcHandle);
        if(sourcehandleDatas == null || sourcehandleDatas.length < 1 ||
                !(sourcehandleDatas[0] instanceof FlagsAttr)) 
            return;
        FlagsAttr sourceSeriesAttr = (FlagsAttr) sourcehandleDatas[0];
        Object[] seriesHandleDatas = self.getRow(seriesHandle);
        if(seriesHandleDatas == null || seriesHandleDatas.length < 1 ||
                !(seriesHandleDatas[0] instanceof FlagsAttr)) 
            return;
        FlagsAttr seriesAttr = (FlagsAttr) seriesHandleDatas[0];
        
        // Despite its name, sourceSeriesAttrShorts is read from self's row, so seriesPointers and
        // seriesPointers2 hold self's references and sourcePointers hold the source row's.
        short[] sourceSeriesAttrShorts = seriesAttr.getOrder();
        short[] sourceAttrShorts =  sourceSeriesAttr.getOrder();
        int[] seriesPointers = findAttributeIndices(sourceSeriesAttrShorts),
                sourcePointers = findAttributeIndices(sourceAttrShorts);
        
        int[] seriesPointers2 = findSecondaryIndices(sourceSeriesAttrShorts),
                sourcePointers2 = findSecondaryIndices(sourceAttrShorts);
        
        // The clone of self's attribute, made with both rows as context, is the object whose order
        // array is rewritten and then stored.
        FlagsAttr resultSeriesAttr = (FlagsAttr)seriesAttr.clone(self, seriesHandle, sourceSheet, srcHandle, 838860800);
        short[] sss = resultSeriesAttr.getOrder();

        int length = seriesPointers.length;
        for(int i = 0; i < length; ++i) {
            // Each reference present in self is copied into the source sheet; one missing in self
            // but present in the source is removed from the source, and the slot then gets
            // Integer.MAX_VALUE.
            int tmp = resolveRowRef(self, seriesPointers[i], sourceSheet, sourcePointers[i], m != null);
            sss = DoorsUtil.setValue(sss, attributeIds[i], tmp, false);
        }
        length = seriesPointers2.length;
        for(int i = 0; i < length; ++i) {
            int tmp = resolveColRef(self, seriesPointers2[i], sourceSheet, sourcePointers2[i]);
            sss = DoorsUtil.setValue(sss, secondaryIds[i], tmp, false);
        }
        // The order array is read as triples of an id followed by two shorts forming an int; only
        // entries with id 16698 have that int replaced by copyReference's result.
        length = sss.length;
        for(int i = 0; i < length; i += 3) {
            short j1 = sss[i];
            int j2 = DoorsUtil.combine(sss[i + 1], sss[i + 2]);
            if(j1 == 16698) {
                DoorsUtil.putInt(sss, i + 1, DoorsUtil.copyReference(j1, j2, self, sourceSheet, 0x2000000));
            }
        }
        resultSeriesAttr.setAttributes(sss);
        // The merged attribute overwrites slot 0 of the source sheet's row.
        sourceSheet.setItem(srcHandle, 0, resultSeriesAttr);
        // Links are applied last, after the merged row is in place.
        if(m != null) {
            ChartUtil.applyLinks(self, seriesHandle, sourceSheet, srcHandle, m);
        }
	}

        private static int resolveRowRef(DoorData seriesSheet, int targetRow, DoorData sourceSheet, int sourceRow, boolean linkMode) {
        // Integer.MAX_VALUE marks an absent reference, both in the arguments and in the returned
        // handle.
        int seriesHandle = Integer.MAX_VALUE;

            if(targetRow != Integer.MAX_VALUE) {
            // Link mode copies with flag 0x3000000 instead of 0x2000000; an absent source row is
            // passed as -1.
            if(!linkMode)
                seriesHandle = DoorsUtil.copyRow(seriesSheet, targetRow, sourceSheet, ((sourceRow == Integer.MAX_VALUE)? -1 : sourceRow), 0x2000000);
            else
                seriesHandle = DoorsUtil.copyRow(seriesSheet, targetRow, sourceSheet, ((sourceRow == Integer.MAX_VALUE)? -1 : sourceRow), 0x3000000);

        } else if(sourceRow != Integer.MAX_VALUE)
            DoorsUtil.removeRow(sourceSheet, sourceRow, sourceSheet.size());

        // The handle returned by copyRow is what copyAttributes stores for this id; after a
        // removal it stays Integer.MAX_VALUE.
        return seriesHandle;
    }

        private static int resolveColRef(DoorData seriesSheet, int targetCol, DoorData sourceSheet, int sourceCol) {
        // Same rule as resolveRowRef, applied to column 109 entries.
        int seriesHandle = Integer.MAX_VALUE;
            if(targetCol != Integer.MAX_VALUE) {
            // Copies entry targetCol of column 109 from the series sheet into the source sheet,
            // giving both sheets' sizes.
            seriesHandle = DoorsUtil.copyColumn(seriesSheet, 109, targetCol, sourceSheet, 109, -1, seriesSheet.size(), sourceSheet.size());
        } else if(sourceCol != Integer.MAX_VALUE)
            DoorsUtil.removeEntry(sourceSheet, 109, sourceCol, sourceSheet.size());
        return seriesHandle;
    }

        private static int[] findAttributeIndices(short[] sss) {
        int length = attributeIds.length;
        // results[i] holds the value for attributeIds[i], which is how copyAttributes pairs self
        // and source references.
        int[] results = new int[length];
        for(int i = 0; i < length; ++i)
            results[i] = DoorsUtil.getValue(sss, attributeIds[i]);
        return results;
    }

        private static int[] findSecondaryIndices(short[] sss) {
        int length = secondaryIds.length;
        // results[i] holds the value for secondaryIds[i], matched by position in copyAttributes.
        int[] results = new int[length];
        for(int i = 0; i < length; ++i)
            results[i] = DoorsUtil.getValue(sss, secondaryIds[i]);
        return results;
    }
}
