/*
 * Progress dialog with no second argument passed to its parent, whose extraAction hook calls the
 * supplied CompletionListener's onCompleted and then drops the reference.
 */
package app.print.dialog2;

import emo.file.print.PrintProgressDialog;

import app.office.model.print.CompletionListener;

import java.awt.Frame;

public class PrintCompletionAction extends PrintProgressDialog {
	
	private CompletionListener completionListener;
	
	public PrintCompletionAction( Frame frame,CompletionListener completionListener ){
		super(frame, null);
		this.completionListener = completionListener;
	}
	
	@Override
	protected void extraAction(){
		
		completionListener.onCompleted();
		completionListener = null;
	}

}
