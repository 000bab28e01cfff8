/*
 * Wraps a Command so that, after the base redo or undo succeeds, it also loads or releases the
 * host graph of a TextContent against the sheet, with reverse choosing which step does which.
 */
package app.link;

import app.editor.input.TextContent;
import app.doc.model.DocumentModel;
import sheet.edit.Command;

// redo loads the shape's document when reverse is set and releases it otherwise; undo does the opposite
public class LinkEditAction extends Command {
    private TextContent linkData;
	private DocumentModel sheet;
    private boolean reverse;
	public LinkEditAction(DocumentModel view, TextContent data, boolean reverse){
		this.sheet = view;
		this.linkData = data;
		this.reverse = reverse;
	}

    @Override
    public boolean redo()
    {
        // When the base step fails, the method returns false and leaves linkData as it is.
        if(!super.redo()){
            return false;
        }
        if(reverse){
            linkData.getHostGraph();
        }else{
            linkData.releaseHostGraph(sheet);
        }
        return true;
    }

    @Override
    public boolean undo()
    {
        if(!super.undo()){
            return false;
        }
        if(!reverse){
            linkData.getHostGraph();
        }else{
            linkData.releaseHostGraph(sheet);
        }
        return true;
    }

    /**
     * Sets both references to null after the base release.
     */
    @Override
    public void release(){
        super.release();
        linkData = null;
        sheet = null;
    }
}
