/*
 * Runs when a STYLE element inside BODY/TABLE closes: it loads host.styleSheet2 through
 * loadStyles. It then removes the document's handler for /HTML/BODY/TABLE/STYLE, so that path
 * triggers no further loads.
 */
package app.export.html;

import org.milato.Document;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class TableStyleEndHandler implements ElementHandler {

	final HtmlSheetImporter host;
	private final Document	document;

	TableStyleEndHandler(HtmlSheetImporter host, Document document)
	{
		this.host = host;
		this.document = document;
	}
	public boolean onStart(ElementPath path) {
		return false;
	}
	
	public boolean onEnd(ElementPath path) {
		host.loadStyles(host.styleSheet2);

		document.removeHandler("/HTML/BODY/TABLE/STYLE");

		return true;
	}
}
