/*
 * Imports the closing cell element through host.processElement. The style comes from the element
 * at path depth 3 when it is a TABLE, and is null otherwise. Exceptions are logged, and the
 * handler still returns true.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class NestedTableCellEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	NestedTableCellEndHandler(HtmlSheetImporter host)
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
			// The "table" and "tr" entries are pushed after the style is built. The two guarded
			// pops below remove them again without popping an empty stack.
			host.tagStack.push("table");
			host.tagStack.push("tr");

			host.processElement(path.getCurrent(), style, true);

			if (!host.tagStack.empty())
				host.tagStack.pop();
			if (!host.tagStack.empty())
				host.tagStack.pop();

			// Next import starts rowSpan rows lower, e.g. 3 plus rowSpan 2 gives 5.
			host.currentRow += host.rowSpan;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
