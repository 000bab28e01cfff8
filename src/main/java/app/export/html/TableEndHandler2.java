/*
 * Handles the end of an element by building a cell style whenever path position 2 holds a TABLE,
 * with no check on its border. It then processes the current element under a temporary table/tr
 * tag context and moves the row cursor down by rowSpan. Unlike the bordered handlers, it does not
 * cache the style it builds.
 */
package app.export.html;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;

class TableEndHandler2 implements ElementHandler
{
	final HtmlSheetImporter converter;

	 TableEndHandler2(HtmlSheetImporter converter){
	this.converter = converter;
  }
	public boolean onStart(ElementPath path){
		return false;
	}

	public boolean onEnd(ElementPath path)
	{
		try{
		Element grandParent = (Element)path.getElement(2);
		CellStyle2 tableStyle = null;
		// Any other element at that position leaves tableStyle null, and processElement receives
		// that null.
		if(grandParent.getName().equals("TABLE")) // A formated table
		{
		tableStyle = this.converter.createCellStyle(grandParent);
		}
		converter.col = 0;
		converter.tagStack.push("table");
		converter.tagStack.push("tr");
		converter.processElement(path.getCurrent(), tableStyle, true);
      
      if(!this.converter.tagStack.empty())
	      this.converter.tagStack.pop();
		if(!this.converter.tagStack.empty())
	      this.converter.tagStack.pop();
	      // For example, currentRow 2 with rowSpan 1 gives 3.
	      converter.currentRow+=converter.rowSpan;
		}catch(Exception e)
		{
			ObjectLayouter.logException(e);
		}
		
		return true;
	}
}
