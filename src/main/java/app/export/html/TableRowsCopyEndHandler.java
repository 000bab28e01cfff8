/*
 * Handles the end of an element by reading font selectors at path positions 2, 3 and 4 into the
 * converter's shared elementStack, in that order. Each selector's font size is applied to a style
 * that starts from the workbook default. When position 3 is a TABLE, the style is instead rebuilt
 * from that element. The style is then cached, the current element is processed under a table/tr
 * tag context, the row cursor moves by rowSpan, and the stack is cleared.
 */
package app.export.html;

import java.util.Vector;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;

class TableRowsCopyEndHandler implements ElementHandler
{
	final HtmlSheetImporter converter;

	 TableRowsCopyEndHandler(HtmlSheetImporter converter){
	this.converter = converter;
  }
	public boolean onStart(ElementPath path){
		return false;
	}

	public boolean onEnd(ElementPath path)
	{
		try{
		// Creates the stack lazily on first use; later calls reuse the same Vector held by the
		// converter.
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
		// The two-argument call receives the style built so far, including any font size from
		// position 2.
		tableStyle = this.converter.createCellStyle(grandParent, tableStyle);
		}
		// Caching happens whether or not a TABLE was found, unlike the bordered handlers.
		this.converter.cacheStyleState(tableStyle);
      
       atr = this.converter.buildSelector(grandParent);
            
		  if(atr.fontSize != null)
		  {
		      this.converter.applyStyle(tableStyle,atr.fontSize);
	         // get(0) is this call's position-2 selector only if the stack started empty. When
	         // both sizes exist, they are applied once more joined by one space; for example, "a"
	         // and "b" give "a b".
	         if(((FontAttributes)this.converter.elementStack.get(0)).fontSize != null)
	         this.converter.applyStyle(tableStyle,((FontAttributes)this.converter.elementStack.get(0)).fontSize + " " + atr.fontSize);
		  }
	  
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
	      // Emptying the stack here is what keeps get(0) correct on the next call. If an earlier
	      // step throws, this line is skipped.
	      this.converter.elementStack.clear();
	      
		}catch(Exception e)
		{
			ObjectLayouter.logException(e);
		}
		return true;
	}
}
