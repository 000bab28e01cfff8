/*
 * Handles the end of an element by collecting font selectors for path positions 2, 3 and 4 into
 * the converter's shared elementStack. It applies each selector's font size to a style that begins
 * from the workbook default. If position 3 is a TABLE, the style is first rebuilt through
 * createCellStyle. After caching the style, the handler processes the current element under pushed
 * table/tr tags, moves the row cursor by rowSpan, and empties the stack.
 */
package app.export.html;

import java.util.Vector;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;

class TableRowsEndHandler implements ElementHandler
{
	final HtmlSheetImporter converter;

	 TableRowsEndHandler(HtmlSheetImporter converter){
	this.converter = converter;
  }
	public boolean onStart(ElementPath path){
		return false;
	}

	public boolean onEnd(ElementPath path)
	{
		try{
		// The converter keeps this Vector across calls; it is created only when still null.
		this.converter.elementStack = this.converter.elementStack == null?new Vector():this.converter.elementStack;
      FontAttributes atr = this.converter.buildSelector(path.getElement(2));
      CellStyle2 tableStyle =new CellStyle2(converter.workbook.getDefaultStyle());
      if(atr.fontSize != null)
	  	{
	      this.converter.applyStyle(tableStyle,atr.fontSize);
	  	}
	  	this.converter.elementStack.add(atr);
		Element grandParent = (Element)path.getElement(3);
		if(grandParent.getName().equals("TABLE")) // A formated table
		{
		// createCellStyle gets both the element and the style built so far, so the position-2 size
		// goes in with it.
		tableStyle = this.converter.createCellStyle(grandParent, tableStyle);
		}
		// The style is cached even when position 3 is not a TABLE.
		this.converter.cacheStyleState(tableStyle);
      
       atr = this.converter.buildSelector(grandParent);
            
		  if(atr.fontSize != null)
		  {
		      this.converter.applyStyle(tableStyle,atr.fontSize);
	         // Index 0 holds the position-2 selector added above, provided the stack began empty.
	         // Both sizes are then applied again as one string separated by a space, so "a" and
	         // "b" become "a b".
	         if(((FontAttributes)this.converter.elementStack.get(0)).fontSize != null)
	         this.converter.applyStyle(tableStyle,((FontAttributes)this.converter.elementStack.get(0)).fontSize + " " + atr.fontSize);
		  }
	  
		// At this point the stack holds the positions 2 and 3 selectors, in that order; position 4
		// is added next.
		this.converter.elementStack.add(atr); // add table selector to stack
		atr = this.converter.buildSelector(path.getElement(4));
	  if(atr.fontSize != null)
	  	{
	      this.converter.applyStyle(tableStyle,atr.fontSize);

	  	}

	  	this.converter.elementStack.add(atr);  
		
		converter.col = 0;
		converter.tagStack.push("table");
		converter.tagStack.push("tr");
		converter.processElement(path.getCurrent(), tableStyle, true);
      
      if(!this.converter.tagStack.empty())
	      this.converter.tagStack.pop();
		if(!this.converter.tagStack.empty())
	      this.converter.tagStack.pop();
	      converter.currentRow+=converter.rowSpan;
	      // Clears the stack so the next call's get(0) sees its own first selector. The clear does
	      // not run when an exception skips ahead to the catch.
	      this.converter.elementStack.clear();
	      
		}catch(Exception e)
		{
			ObjectLayouter.logException(e);
		}
		return true;
	}
}
