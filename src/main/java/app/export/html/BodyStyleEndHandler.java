/*
 * Runs when a STYLE element under BODY closes: it loads the host importer's styleSheet2 through
 * loadStyles. It then removes the document's handler for /HTML/BODY/STYLE, so that path triggers
 * no further loads.
 */
package app.export.html;

import org.milato.Document;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class BodyStyleEndHandler implements ElementHandler {

	final HtmlSheetImporter host;
	private final Document	document;

	BodyStyleEndHandler(HtmlSheetImporter host, Document document)
	{
		this.host = host;
		this.document = document;
	}
	public boolean onStart(ElementPath path) {
		return false;
	}
	
	public boolean onEnd(ElementPath path) {
		host.loadStyles(host.styleSheet2);

		document.removeHandler("/HTML/BODY/STYLE");

		return true;
	}
}
