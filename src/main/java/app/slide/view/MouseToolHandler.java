/*
 * Declares what a mouse tool provides: mapping and remapping mouse events by an integer code,
 * handling them, resetting, starting and ending the edit of a solid object, and selecting objects
 * into a compound edit.
 */
package app.slide.view;

import emo.interfaces.graphics.ISolidObject;
import sheet.edit.CompoundEdit;

import java.awt.event.MouseEvent;

public interface MouseToolHandler {

	public MouseEvent mapMouseEvent(MouseEvent e, int code);
	
	public MouseEvent remapMouseEvent(MouseEvent e, int code);

	public void handleMouseEvent(MouseEvent e, int code);
	
	public void reset();
	
	public void beginEdit(ISolidObject obj);
	
	public void endEdit(ISolidObject obj);
	
	public void selectObjects(ISolidObject[] objs, int count, CompoundEdit edit);

}
