/*
 * Handles the end of an element read through an ElementPath. If the element at path position 3 is
 * a TABLE with a bordered look, it builds a cell style from that element and caches it. It then
 * processes the current element under a pushed table/tr tag context and moves the row cursor down.
 */
package app.export.html;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;

class BorderedTableCopyEndHandler implements ElementHandler
{
	final HtmlSheetImporter converter;

	 BorderedTableCopyEndHandler(HtmlSheetImporter converter){
	this.converter = converter;
  }
	public boolean onStart(ElementPath path){
		return false;
	}

	public boolean onEnd(ElementPath path)
	{

		
		try{
	     Element grandParent = (Element)path.getElement(3);
	     CellStyle2 tableStyle = null;
         // A missing border attribute also counts as formatted, since "0".equals(null) is false
         // and the negation makes it true.
         if(grandParent.getName().equals("TABLE") && 
         	!"0".equals(grandParent.attributeValue("border", true)))// A formatted table
         {
	         tableStyle = this.converter.createCellStyle(grandParent);
	         this.converter.cacheStyleState(tableStyle);
         }
         converter.col = 0;
		 // The pushes give processElement a table and row context, and the two guarded pops below
		 // undo them.
		 converter.tagStack.push("table");
		 converter.tagStack.push("tr");
		 converter.processElement(path.getCurrent(), tableStyle, true);
         
         if(!this.converter.tagStack.empty())
	      this.converter.tagStack.pop();
	     if(!this.converter.tagStack.empty())
	      this.converter.tagStack.pop();
	      // Moves the row cursor down by rowSpan; for example, currentRow 4 with rowSpan 2 gives
	      // 6.
	      converter.currentRow+=converter.rowSpan;
		}catch(Exception e)
		{
			ObjectLayouter.logException(e);
		}
		
		return true;
	}
}
