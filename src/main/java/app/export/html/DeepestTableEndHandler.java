/*
 * Imports the closing element as table rows through host.processElement. The cell style is built
 * from the element at path depth 5 when that element is a TABLE, and is null otherwise. Exceptions
 * are logged, and the handler still reports true.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class DeepestTableEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	DeepestTableEndHandler(HtmlSheetImporter host)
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
			Element elm = path.getElement(5);
			if (elm.getName().equals("TABLE"))
			{
				style = host.createCellStyle(elm);
			}
			host.col = 0;
			// The style is created before the "table" and "tr" pushes. The guarded pops afterwards
			// remove at most two entries from the host's tag stack.
			host.tagStack.push("table");
			host.tagStack.push("tr");

			host.processElement(path.getCurrent(), style, true);

			if (!host.tagStack.empty())
				host.tagStack.pop();
			if (!host.tagStack.empty())
				host.tagStack.pop();

			// Advances by rowSpan: currentRow 8 with rowSpan 1 becomes 9.
			host.currentRow += host.rowSpan;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
