/*
 * Undoable command that swaps a stored style attribute with the one the StyleManager currently
 * holds at the same map index. Undo and redo perform the same swap: they pass the current and
 * stored attributes to replaceStyleWith and then keep the current one, so repeated calls alternate
 * between the two.
 */
package app.tablestyle;

import sheet.edit.Command;

/**
 * 属性恢复操作，用于实现样式对象属性的撤销和重做
 */

public class AttrRestoreAction extends Command{

	private static final long serialVersionUID = 1L;

	private StyleManager container;
	private ObjectAttribute attribute;
	
	public AttrRestoreAction(StyleManager attrEditor, ObjectAttribute attr){
		container = attrEditor;
		attribute = attr;
	}

	@Override
	public boolean redo() {
		if (super.redo()){
			// False comes back when the base step is refused or no style sits at that index.
			ObjectAttribute newAttr =  container.getStyleAt(attribute.getMapIndex());
			if (newAttr != null){
				container.replaceStyleWith(newAttr, attribute, null);
				attribute = newAttr;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean undo() {
		if (super.undo()){
			ObjectAttribute newAttr =  container.getStyleAt(attribute.getMapIndex());
			if (newAttr != null){
				container.replaceStyleWith(newAttr, attribute, null);
				attribute = newAttr;
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void release() {
		super.release();
		if (container != null){
			container = null;
		}
		if (attribute != null){
			attribute = null;
		}
	}


}
