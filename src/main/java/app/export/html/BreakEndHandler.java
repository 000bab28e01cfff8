/*
 * Handles the end of an element by starting a new row at column 0. It imports the current element
 * under a pushed "table" tag, and moves down one more row when flushText(true) reports true.
 */
package app.export.html;

import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.drawing.reader.ObjectLayouter;

class BreakEndHandler implements ElementHandler
{
	final HtmlSheetImporter converter;

	 BreakEndHandler(HtmlSheetImporter converter){
	this.converter = converter;
  }
	public boolean onStart(ElementPath path){
		return false;
	}

	public boolean onEnd(ElementPath path)
	{
		
		try{
		
		converter.col = 0;
	    // Advances before the import, so the content lands one row below the previous position.
	    converter.currentRow++;
	    converter.tagStack.push("table");
	    converter.importSheet(path.getCurrent());
	    // Together with the increment above, this can move the cursor down two rows in total.
	    if(converter.flushText(true))
	    	converter.currentRow++;
		if(!converter.tagStack.empty())
	      converter.tagStack.pop();
		}catch(Exception e)
		{
			ObjectLayouter.logException(e);
		}
		
		return true;
	}
}
