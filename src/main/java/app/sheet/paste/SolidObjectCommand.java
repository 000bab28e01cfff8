/*
 * Redo and undo do the same work: once the base Command accepts the step, the controller is
 * refreshed first and then the object's text against the anchor shape. If the base refuses, the
 * method returns false and nothing is refreshed.
 */
package app.sheet.paste;

import emo.interfaces.graphics.ISolidObject;
import app.jalsalio.JalsaLioData;
import app.doc.util.EditorHelper;
import app.chart.interaction.CommentShape;
import sheet.edit.Command;

/**
 * Undoable edit that re-lays out the JalsaLio and refreshes the object's text after each redo or
 * undo.
 */
public class SolidObjectCommand extends Command{
	
	private ISolidObject solidObject;
	
	private CommentShape anchor;
	
	private JalsaLioData controller;
	
	public SolidObjectCommand(ISolidObject solidObject, JalsaLioData controller, CommentShape anchor) {
		this.solidObject = solidObject;
		this.controller = controller;
		this.anchor = anchor;
	}
	
	@Override
	public boolean redo() {
		if (!super.redo()){
			return false;
		}
		
		controller.refresh();
		EditorHelper.refreshObjectText(solidObject, anchor);

		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()){
			return false;
		}
		
		controller.refresh();
		EditorHelper.refreshObjectText(solidObject, anchor);

		return true;
	}

	/**
	 * Releases the object and the anchor but keeps the controller reference.
	 */
	@Override
	public void dispose() {
		super.dispose();
		solidObject = null;
		anchor = null;
	}

}
