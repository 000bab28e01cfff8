/*
 * Writes the closing element's inline content through host.processInlineContent, starting at
 * column 0. The style comes from the element at path depth 3 when it is a P, and is null
 * otherwise. Unlike the table handlers, this leaves the tag stack untouched. Exceptions are only
 * logged.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class NestedParagraphEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	NestedParagraphEndHandler(HtmlSheetImporter host)
	{
		this.host = host;
	}
	public boolean onStart(ElementPath path) {
		return false;
	}
	
	public boolean onEnd(ElementPath path) {
		CellStyle2 style = null;

		try
		{
			Element elm = path.getElement(3);
			if (elm.getName().equals("P"))
			{
				style = host.createCellStyle(elm);
			}
			host.col = 0;
			host.processInlineContent(path.getCurrent(), style);

			// Moves down by rowSpan, e.g. currentRow 6 with rowSpan 1 becomes 7.
			host.currentRow += host.rowSpan;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
