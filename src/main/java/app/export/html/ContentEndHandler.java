/*
 * Hands each closing element it is registered for to the host's processColumn. The opening tag is
 * ignored, and onEnd always returns true.
 */
package app.export.html;

import org.milato.ElementHandler;
import org.milato.ElementPath;

class ContentEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	ContentEndHandler(HtmlSheetImporter host)
	{
		this.host = host;
	}
	public boolean onStart(ElementPath path) {
		return false;
	}

	public boolean onEnd(ElementPath path)
	{
		host.processColumn(path.getCurrent());

		
		return true;
	}
}
