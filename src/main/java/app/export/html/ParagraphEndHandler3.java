/*
 * Handles the end of an element by passing the current element to the converter's insertImage. Any
 * exception is logged, and the handler still returns true.
 */
package app.export.html;

import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.drawing.reader.ObjectLayouter;

class ParagraphEndHandler3 implements ElementHandler
{
	final HtmlSheetImporter converter;

	 ParagraphEndHandler3(HtmlSheetImporter converter){
	this.converter = converter;
  }
	public boolean onStart(ElementPath path)
	{
		return false;
	}

	public boolean onEnd(ElementPath path)
	{
		try
	{
		this.converter.insertImage(path.getCurrent());
	}catch(Exception e)
	{
		ObjectLayouter.logException(e);
	}
		return true;
	}
}
