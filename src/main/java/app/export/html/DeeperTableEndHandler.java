/*
 * Imports the closing element as table rows through host.processElement. The cell style comes from
 * the element at path depth 4 when it is a TABLE, and is null otherwise. Exceptions are logged,
 * and true is still returned.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class DeeperTableEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	DeeperTableEndHandler(HtmlSheetImporter host)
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
			// Pushes "table" and "tr" on the host's shared tag stack; the guarded pops after the
			// call remove at most these two entries.
			host.tagStack.push("table");
			host.tagStack.push("tr");
			Element elm = path.getElement(4);
			if (elm.getName().equals("TABLE"))
			{
				style = host.createCellStyle(elm);
			}
			host.col = 0;
			host.processElement(path.getCurrent(), style, true);

			if (!host.tagStack.empty())
				host.tagStack.pop();
			if (!host.tagStack.empty())
				host.tagStack.pop();

			// currentRow advances by rowSpan, e.g. from 4 with rowSpan 3 to 7.
			host.currentRow += host.rowSpan;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
