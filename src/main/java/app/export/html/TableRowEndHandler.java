/*
 * Imports the closing row element through host.processElement. The style is built from the element
 * at path depth 2 when it is a TABLE, and is null otherwise. Exceptions are logged, and true is
 * returned regardless.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class TableRowEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	TableRowEndHandler(HtmlSheetImporter host)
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
			if (elm.getName().equals("TABLE"))
			{
				style = host.createCellStyle(elm);
			}
			host.col = 0;
			// Pushes "table" and "tr" on the shared tag stack for the call. The guarded pops
			// afterwards remove at most these two.
			host.tagStack.push("table");
			host.tagStack.push("tr");

			host.processElement(path.getCurrent(), style, true);

			if (!host.tagStack.empty())
				host.tagStack.pop();
			if (!host.tagStack.empty())
				host.tagStack.pop();

			// currentRow grows by rowSpan, e.g. from 3 with rowSpan 1 to 4.
			host.currentRow += host.rowSpan;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
