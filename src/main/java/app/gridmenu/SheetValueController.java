/*
 * Implements zoom-dialog control for a spreadsheet by sending numbered invoke calls to the
 * ObjectMediatorHub. The constructor opens a ZoomDialog that receives this controller. Code 33
 * reads the zoom and code 45 sets it, and the state stored by setZoomIndex decides whether the
 * factor is sent.
 */
package app.gridmenu;

import emo.interfaces.spreadsheet.ObjectMediatorHub;

import java.awt.Frame;

public class SheetValueController implements FrameEdge {
    private ObjectMediatorHub sheet;
    private int state;

    @Override
    public float[] getScaleFactors() { 
        return null; 
    }
    @Override
    public boolean isFitSelected() { 
        return false; 
    }
    @Override
	public int[] getZoomRange() { 
        return null; 
    }

    public SheetValueController(ObjectMediatorHub sheet, Frame frame, boolean modal){
        this.sheet= sheet;
        new ZoomDialog(frame, modal, this);
    }
	
	/** 取得当前页的显示比例 */
    @Override
	public float getZoom(){
        // The hub's answer is cast to Float and unboxed, so it must be a non-null Float.
        return (Float)sheet.invoke(33, null);
    }

    /** 设定当前页的比例 */
    @Override
	public void setZoom(float factor){
        // 状态为 3 时不传比例
        if(state== 3){
            sheet.invoke(45, null);
        }else{
            sheet.invoke(45, factor);
        }
    }

    @Override
	public int getType(){ return 0; }

    @Override
	public void setZoomIndex(int status) {
        // State 3 later makes setZoom send null instead of the factor.
        state= status;
    }

    public int getState() {
        return state;
    }

    public ObjectMediatorHub getSheet(){
        return sheet;
    }
}
