/*
 * Undoable edit that swaps a shape's position and size with a geometry recorded at construction.
 * Both undo and redo call swapLayout. swapLayout applies the stored values, keeps the shape's
 * previous geometry in their place, and refreshes JalsaLio layouts on the shape or on its direct
 * children. Repeated calls therefore alternate between two geometries.
 */
package app.command2;

import app.layout4.LayoutRules;
import sheet.edit.Command;
import app.editor.input.TextContent;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * 对象布局的设置，重做、撤销
 */
public class ShapeLayoutAction extends Command {
	IShapeMediator mediator;
	ISolidObject shape;
	float oldX,oldY,oldWidth,oldHeight;
	
	/**
	 * The first undo restores exactly the geometry read here, so the action must be built while
	 * the shape still has it.
	 */
	public ShapeLayoutAction(IShapeMediator n,ISolidObject slide){
		mediator=n;
		shape=slide;
		oldX=shape.getX();
		oldY=shape.getY();
		oldWidth=shape.getWidth();
		oldHeight=shape.getHeight();
	}
	
	@Override
	public boolean undo() {
		if(!super.undo()){
			return false;
		}
		swapLayout();
		return true;
	}

	@Override
	public boolean redo(){
		if(!super.redo()){
			return false;
		}
		swapLayout();
		return true;
	}
	
	private void swapLayout(){
		ISolidObject slide=shape;
		// A shape with no parent is skipped, and the stored geometry is left as it is.
		if(slide.getParent()==null){
			return;
		}
		// An active edit in the view is stopped before the geometry changes.
		if(mediator!=null&&mediator.getView()!=null&&mediator.getView().isEditing()){
			mediator.getView().stopEdit();
		}
		
		Object obj=slide.getParentObject();
		// Shapes inside a canvas other than JalsaLio are skipped, and the stored geometry stays
		// unswapped.
		if(obj!=null&&(obj instanceof ISolidObject)&&((ISolidObject)obj).isCanvasObject()&&!((ISolidObject)obj).isJalsaLioCan()){
			return;
		}
		float tempX=slide.getX();
		float tempY=slide.getY();
		float tempWidth=slide.getWidth();
		float tempHeight=slide.getHeight();
		// A free table with content is only moved, and its text refreshed; its size is not set,
		// although the stored width and height are still swapped. Its data must be a TextContent.
		if (slide.isPGFreeTable() && slide.hasContent()) {
			slide.setXY(oldX, oldY);
			TextContent data = (TextContent)slide.getDataByPointer();
			data.refreshText();
		} else {
			slide.setBounds(oldX, oldY, oldWidth, oldHeight);
		}
		slide.setWantRecalTextSize();

		// A group refreshes each of its direct JalsaLio children, while a single shape refreshes
		// only itself when it is one.
		if(!slide.isGroup()){
			if(slide.isJalsaLioCan()){
				LayoutRules.refreshJalsaLio(mediator, slide);
			}
		}else{
			ISolidObject[] objs=slide.getDirectChild();
			if(objs!=null){
				for(ISolidObject obj1: objs){
					if(obj1.isJalsaLioCan()){
						LayoutRules.refreshJalsaLio(mediator,obj1);
					}
				}
			}
		}
		// Stores the geometry from before this call, so the next swap puts it back.
		oldX=tempX;
		oldY=tempY;
		oldWidth=tempWidth;
		oldHeight=tempHeight;
	}

	@Override
	public void die(){
		super.die();
		shape=null;mediator=null;
	}
}
