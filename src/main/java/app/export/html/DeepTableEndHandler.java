/*
 * Imports the closing element as table rows through host.processElement. The cell style is built
 * from the element at path depth 3 when it is a TABLE, and is null otherwise. Exceptions are
 * logged, and the handler still returns true.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class DeepTableEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	DeepTableEndHandler(HtmlSheetImporter host)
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
			// These two pushes are matched by the two guarded pops below, which never pop an
			// already empty shared stack.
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

			// Moves down by the host's rowSpan; for example, currentRow 10 with rowSpan 2 leaves
			// 12 for the next import.
			host.currentRow += host.rowSpan;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
