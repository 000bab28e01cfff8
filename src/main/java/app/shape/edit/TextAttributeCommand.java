/*
 * Switches one shape's text flag, as read through CellAttributes.isEnabled, between two states.
 * The constructor saves the flag and the shape's bounds. Each redo or undo that finds the live
 * flag different writes the saved flag back, restores the saved bounds, resizes the content,
 * updates the attached connectors and refreshes the text. It then keeps the flag it replaced, so
 * the next call switches it back.
 */
package app.shape.edit;

import game.commonkit.CellAttributes;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import app.editor.input.TextContent;
import app.shape.connector.ConnectorBase;
import sheet.edit.Command;

import java.util.Enumeration;

public class TextAttributeCommand extends Command {
	
	private IShapeMediator mediator;
	private ISolidObject target;
	boolean linked, originalLinked;
	float originalX, originalY, originalWidth, originalHeight;
	
	public TextAttributeCommand(IShapeMediator control, ISolidObject target) {
		mediator = control;
		this.target = target;
		// This must run while the shape is still in its earlier state, because both the flag and
		// the bounds saved here are what the first undo restores.
		originalLinked = CellAttributes.isEnabled(target.getShareAttLib(), target.getTextAttRow(), target.getTextAttLib());
		originalX = target.getX();
		originalY = target.getY();
		originalWidth = target.getWidth();
		originalHeight = target.getHeight();
	}
	
	@Override
	public boolean redo() {
		if(!super.redo())
			return false;
		
		updateTextAttribute();
		return true;
	}
	
	@Override
	public boolean undo() {
		if(!super.undo())
			return false;
		
		updateTextAttribute();
		return true;
	}

	/**
	 * 更新指定图形的文字行为属性
	 */
	private void updateTextAttribute() {
		linked = CellAttributes.isEnabled(target.getShareAttLib(), target.getTextAttRow(), target.getTextAttLib());
		// If the flag already matches, nothing is touched and nothing is swapped. For example,
		// with the saved flag false and the live flag true, undo writes false and keeps true, and
		// then redo writes true.
		if (originalLinked != linked) {

			target.setTextAttLib(CellAttributes.setEnabled(target.getShareAttLib(), target.getTextAttRow(), target.getTextAttLib(), originalLinked));
			target.setChangeContent(false);
			// The bounds are written with content changes switched off. The same saved bounds are
			// applied in both directions, because only the flag is swapped.
			target.setBounds(originalX, originalY, originalWidth, originalHeight);
			target.setChangeContent(true);
			target.setShapeChanged(0);
			target.resetContentSize(mediator);
			Enumeration children = target.getConnector();
			if(children != null) {
		        while (children.hasMoreElements())
		        {
		        	// Each connector's shape must be a ConnectorBase, because it is cast without a
		        	// check.
		        	ISolidObject connector = (ISolidObject)children.nextElement();
					((ConnectorBase)connector.getShapeByPointer()).finishMove(connector, target);
		        }
			}
			
			SolidContentInterface content = target.getDataByPointer();
			if(content != null && content instanceof TextContent) {
				((TextContent)content).refreshText();
			}
			
			originalLinked = linked;
		}
	}
	
	/**
	 * 释放命令实例，这里主要是针对图形对象的引用等
	 */
	@Override
	public void dispose() {
		mediator = null;
		target = null;
	}
}
