/*
 * Undoable command that adds or removes a chart's layer entry and the solid object stored at entry
 * 49 of the chart's document, while swapping the chart's edit mode and handle size. The
 * constructor records the mode and handle size that redo applies. For mode 1 with any kind but 2,
 * it also detaches the object at index into savedObject. swapState does the work for both
 * directions, and release disposes an object that is still detached when the command is dropped.
 */
package app.chart.edit;

import emo.chart.control.ChartControl;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;

import app.chart.data.ChartObject;
import app.chart.mouse.ChartEditController;
import app.clipboard.ShapeEditView;
import sheet.edit.Command;

import javax.swing.JComponent;

public class ChartEditState  extends Command{
    /**
     * startMode is passed to insertLayerId whenever the layer is re-inserted; index is both the
     * layer id and the slot in document entry 49.
     */
    int startMode, index;
    private ChartControl chartObject;

    int mode,kind;
    /**
     * Holds the detached solid object while it is out of the document, and null while it is in
     * place.
     */
    private Object savedObject;
    /**
     * Fill mode and handle size read at construction and applied on redo.
     */
    private int savedEditMode,savedLayer;
    /**
     * Controller state captured at each redo and restored on undo; both stay 0 until a redo runs.
     */
    private int prevEditMode,prevLayer;

    public ChartEditState(int mode, int kind, ChartControl chartObject, int startMode, int index) {
        this.startMode = startMode;
        this.index = index;
        this.chartObject = chartObject;
        this.mode = mode;
        this.kind = kind;
        if((mode == 1)&&kind!=2){
            savedObject = chartObject.document.getItem(49, index);
            chartObject.document.setItem(49, index, null);
        }
        savedEditMode = chartObject.getFillMode();
        savedLayer = chartObject.getHandleSize();
    }


    @Override
    public boolean redo(){
        if(!super.redo())
            return false;
        swapState(true);
        return true;
    }

    @Override
    public boolean undo(){
        if(!super.undo())
            return false;
        swapState(false);
        return true;
    }


    @Override
    public void release(){
        chartObject = null;
        // Only an object that is still detached is removed from its cell-object sheet and
        // disposed; one that is back in the document is left alone.
        if (savedObject instanceof ISolidObject) {
            ISolidObject object = (ISolidObject)savedObject;
            // 此处删除对象，需要获取所属对象的document对象。
            ((DoorsObject)object).apply(object.getCellObjectSheet(), 49, object.getCellObjectSheet().size());
            object.dispose();
        }
        savedObject = null;
    }


    /**
     * Modes 0 and 2 remove the layer on redo and re-insert it on undo, and mode 0 also takes the
     * object at index out and puts it back. Mode 1 does the reverse, re-inserting on redo and
     * removing on undo, and moves the object only when kind is not 2.
     */
    private void swapState(boolean redo){
        if(redo){
            prevEditMode = chartObject.getFillMode();
            prevLayer = chartObject.getHandleSize();

            chartObject.setEditMode(savedEditMode, true);
            chartObject.setHandleSize(savedLayer);
            chartObject.getAuxHandles().setActiveHandle(savedLayer);
        }else{
            chartObject.setEditMode(prevEditMode, true);
            chartObject.setHandleSize(prevLayer);
            chartObject.getAuxHandles().setActiveHandle(prevLayer);
        }

        ChartEditController controller = (ChartEditController)this.chartObject.getShapeModel();

        if(mode==0||mode==2){
            if(redo) {
                controller.removeLayerId(index);
                if(mode==0){
                    savedObject = chartObject.document.getItem(49, index);
                    chartObject.document.setItem(49, index, null);
                }
            } else {
                if(mode==0){
                    chartObject.document.setItem(49, index, savedObject);
                    savedObject=null;
                }
                controller.insertLayerId(startMode, index);
	            // On undo of mode 0 or 2, the chart's solid object is selected and focus moves to
	            // the main view; any exception here is ignored, so the final view update still
	            // runs.
	            try {
		            ObjectMediatorHub objectMediator = chartObject.getSurface().getMediatorHub();
		            if ( objectMediator!=null ) {
			            ((ISolidObject) chartObject.getChartEditor().getSolidObject()).setSelected((ShapeView) objectMediator.invoke(22, null), true);
			            objectMediator.invoke(44, Boolean.FALSE);
			            ((JComponent) objectMediator).repaint();
			            ((IShapeMediator) objectMediator.invoke(21, null)).getView().getComponent().requestFocusInWindow();
		            }
	            }catch (Exception e) {

	            }
            }
        }else if(mode==1){
            if(redo){
                if(kind!=2){
                    chartObject.document.setItem(49, index, savedObject);
                    savedObject = null;
                }
                controller.insertLayerId(startMode, index);
            }else {
                // 图表仍处于编辑状态时，先结束其编辑状态
                ISolidObject object = (ISolidObject) chartObject.document.getItem(49, index);
                // A chart that is still in editing is stopped before its layer and object are
                // removed.
                if(object.getObjectType() == 3 && object.getDataByPointer() instanceof ChartObject){
                    ChartObject chart = (ChartObject)object.getDataByPointer();
                    if(chart != null && chart.isEditing() && chart.getChartEditor().getEditorComponent() != null){
                        chart.stopEdit(chart.getChartEditor().getEditorComponent());
                    }
                }
                controller.removeLayerId(index);
                if(kind!=2){
                    savedObject = chartObject.document.getItem(49, index);
                    chartObject.document.setItem(49, index, null);
                }
            }
        }
        ObjectMediatorHub objectMediator = chartObject.getSurface().getMediatorHub();
        if(objectMediator!=null) {
            IShapeMediator mediator = (IShapeMediator)objectMediator.invoke(21, null);
            if(mediator != null){
                boolean isEditing = mediator.getView().isEditing();
                // If the view is editing with nothing selected, all edits stop; the view then
                // leaves line editing and is marked changed so that it repaints.
                if(mediator.getSelectedObjects()==null&&isEditing) {
                    mediator.stopAll();
                }
                mediator.getView().setLineEdit(false);
                ((ShapeEditView)mediator.getView()).setChanged(true);   //重绘对象
            }
        }
    }

}
