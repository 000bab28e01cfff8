/*
 * Writes the closing element's inline content through host.processInlineContent, starting at
 * column 0. The style comes from the element at path depth 2 when it is a P, and is null
 * otherwise. The tag stack is not used here, and exceptions are only logged.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class ParagraphEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	ParagraphEndHandler(HtmlSheetImporter host)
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
			Element elm = path.getElement(2);
			if (elm.getName().equals("P"))
			{
				style = host.createCellStyle(elm);
			}
			host.col = 0;
			host.processInlineContent(path.getCurrent(), style);

			// Moves down by rowSpan, e.g. currentRow 9 with rowSpan 1 becomes 10.
			host.currentRow += host.rowSpan;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
