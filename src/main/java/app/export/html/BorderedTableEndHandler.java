/*
 * Handles the end of an element through an ElementPath. When path position 3 holds a TABLE whose
 * border is not "0", a cell style is built from it and cached. The current element is then
 * processed inside a temporary table/tr tag context, and the converter's row cursor moves down by
 * rowSpan.
 */
package app.export.html;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;

class BorderedTableEndHandler implements ElementHandler
{
	final HtmlSheetImporter converter;

	 BorderedTableEndHandler(HtmlSheetImporter converter){
	this.converter = converter;
  }
	public boolean onStart(ElementPath path){
		return false;
	}

	public boolean onEnd(ElementPath path)
   {
      try {
	     Element grandParent = (Element)path.getElement(3);
	     CellStyle2 tableStyle = null;
        // The condition is true when attributeValue yields null, because "0".equals(null) is
        // false.
        if (grandParent.getName().equals("TABLE") && !"0".equals(grandParent.attributeValue("border", true))) { // A formated table
	        tableStyle = this.converter.createCellStyle(grandParent);
	        this.converter.cacheStyleState(tableStyle);
        }
         converter.col = 0;
	     converter.tagStack.push("table");
	     converter.tagStack.push("tr");
	     converter.processElement(path.getCurrent(), tableStyle, true);
         
         // The empty checks keep either pop from running when the stack has nothing left to
         // remove.
         if(!this.converter.tagStack.empty())
		      this.converter.tagStack.pop();
			if(!this.converter.tagStack.empty())
		      this.converter.tagStack.pop();
        // For example, currentRow 7 and rowSpan 3 leave the cursor at 10. If an earlier step
        // throws, the exception is logged, the cursor stays where it was, and true is still
        // returned.
        this.converter.currentRow += this.converter.rowSpan;

      } catch (Exception e) {
         ObjectLayouter.logException(e);
      }

      return true;
   }
}
