/*
 * Passes the closing row element to host.processRoot, starting at column 0, inside a "table"/"tr"
 * frame on the host's tag stack. currentRow then moves down by rowSpan. Exceptions are logged, and
 * true is returned regardless.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class ElementRowEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	ElementRowEndHandler(HtmlSheetImporter host)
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
			// No ancestor style is looked up here, so the element is processed with no explicit
			// cell style.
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
