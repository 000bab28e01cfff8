/*
 * Imports the closing cell-text element through host.processElement. The style is built from the
 * element at path depth 3 when it is a TABLE, and is null otherwise. Exceptions are logged, and
 * true is still returned.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class TableCellTextEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	TableCellTextEndHandler(HtmlSheetImporter host)
	{
		this.host = host;
	}
	public boolean onStart(ElementPath path) {
		return false;
	}

	public boolean onEnd(ElementPath path)
	{
		CellStyle2 style = null;

		try
		{
			// The frame is pushed before the style lookup. The guarded pops below remove at most
			// two entries after processing.
			host.tagStack.push("table");
			host.tagStack.push("tr");
			Element elm = path.getElement(3);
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

			// Next import starts rowSpan rows lower, e.g. row 1 plus rowSpan 3 gives row 4.
			host.currentRow += host.rowSpan;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}

}
