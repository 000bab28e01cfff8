/*
 * Imports the closing element through host.importSheet, with hasFrozenPane set true for the call
 * and reset to false afterwards. It then calls flushText(true). Exceptions are logged, and the
 * handler still returns true.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class TextEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	TextEndHandler(HtmlSheetImporter host)
	{
		this.host = host;
	}
	public boolean onStart(ElementPath path) {
		return false;
	}

	public boolean onEnd(ElementPath path)
	{
		try
		{
			host.hasFrozenPane = true;
			host.importSheet(path.getCurrent());

			// currentRow moves down one only when flushText(true) returns true.
			if (host.flushText(true))
				host.currentRow++;

			host.hasFrozenPane = false;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
