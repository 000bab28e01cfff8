/*
 * Undoable command that sets a view's scale: redo applies the start scale and undo the end scale,
 * each only after the base Command accepts the step.
 */
package app.chart.interaction;

import sheet.edit.Command;

/**
 * 缩放比例调整操作，用于实现缩放操作的撤销和重做
 */

class ScaleAdjustAction extends Command{

	private float startScale;
	private float endScale;
	private EmbeddedShapeView target;
	final ShapeAnchorHandler owner;

	ScaleAdjustAction(ShapeAnchorHandler owner, float startScale , float endScale, EmbeddedShapeView target){
		this.owner = owner;
		this.startScale = startScale;
		this.endScale = endScale;
		this.target = target;
	}
	
	public boolean redo(){
		if(super.redo()){
			applyScale(startScale);
			return true;
		}else{
			return false;
		}
	}

	public boolean undo(){
		if(super.undo()){
			applyScale(endScale);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Sets both the view scale and the Y scale; once release has cleared the target, this does
	 * nothing.
	 */
	private void applyScale(float scale){
		if(target == null){
			return;
		}
		target.setViewScale(scale);
		target.setScaleY(scale);
	}
	
	public void release() {
		target = null;
	}

}
