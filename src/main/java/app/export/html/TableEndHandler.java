/*
 * Imports the closing element as table rows through host.processElement. The style comes from the
 * element at path depth 2 when it is a TABLE, and is null otherwise. Exceptions are logged, and
 * the handler still returns true.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class TableEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	TableEndHandler(HtmlSheetImporter host)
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
			// A "table"/"tr" frame is pushed after the style is built. Two guarded pops remove it,
			// skipping any pop on an empty stack.
			host.tagStack.push("table");
			host.tagStack.push("tr");

			host.processElement(path.getCurrent(), style, true);

			if (!host.tagStack.empty())
				host.tagStack.pop();
			if (!host.tagStack.empty())
				host.tagStack.pop();

			// Advances by rowSpan, e.g. currentRow 7 with rowSpan 2 becomes 9.
			host.currentRow += host.rowSpan;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
