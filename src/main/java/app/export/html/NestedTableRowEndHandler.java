/*
 * Imports the closing row element through host.processElement. The style comes from the element at
 * path depth 3 when it is a TABLE, and is null otherwise. Exceptions are logged, and the handler
 * still reports true.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class NestedTableRowEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	NestedTableRowEndHandler(HtmlSheetImporter host)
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
			if (elm.getName().equals("TABLE"))
			{
				style = host.createCellStyle(elm);
			}
			host.col = 0;
			// A "table" and "tr" frame wraps the processElement call. Each pop afterwards is
			// skipped if the stack is already empty.
			host.tagStack.push("table");
			host.tagStack.push("tr");

			host.processElement(path.getCurrent(), style, true);

			if (!host.tagStack.empty())
				host.tagStack.pop();
			if (!host.tagStack.empty())
				host.tagStack.pop();

			// Advances by rowSpan, so currentRow 0 with rowSpan 2 becomes 2.
			host.currentRow += host.rowSpan;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
