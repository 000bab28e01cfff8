/*
 * Passes the closing element to host.processRoot, starting at column 0, inside a "table"/"tr"
 * frame on the host's tag stack. currentRow then moves down by rowSpan. Exceptions are logged, and
 * true is still returned.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class ElementEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	ElementEndHandler(HtmlSheetImporter host)
	{
		this.host = host;
	}
	public boolean onStart(ElementPath path) {
		return false;
	}
	
	public boolean onEnd(ElementPath path) {
		try
		{
			host.tagStack.push("table");
			host.tagStack.push("tr");
			host.col = 0;
			// Unlike the table handlers, no cell style is taken from an ancestor; processRoot
			// receives only the element and the flag.
			host.processRoot(path.getCurrent(), true);

			if (!host.tagStack.empty())
				host.tagStack.pop();
			if (!host.tagStack.empty())
				host.tagStack.pop();

			host.currentRow += host.rowSpan;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
