/*
 * Imports a list item as text. Selectors for the element at path depth 2 and for the item itself
 * go onto the host's elementStack. The item's content is then processed with a style based on the
 * workbook default, and the text is flushed.
 */
package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import java.util.Vector;

import org.milato.ElementHandler;
import org.milato.ElementPath;

class ListItemEndHandler implements ElementHandler {

	final HtmlSheetImporter host;

	ListItemEndHandler(HtmlSheetImporter host)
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
			// hasFrozenPane is held true while this item is processed and set back to false at the
			// end.
			host.hasFrozenPane = true;
			if (host.elementStack == null)
				host.elementStack = new Vector();

			// The outer selector is added before the item's own, so the stack runs from outer to
			// inner. Only the outer selector's fontSize is applied to the starting style.
			FontAttributes sel = host.buildSelector(path.getElement(2));
			CellStyle2 style = new CellStyle2(host.workbook.getDefaultStyle());

			if (sel.fontSize != null)
				host.applyStyle(style, sel.fontSize);

			host.elementStack.add(sel);
			sel = host.buildSelector(path.getCurrent());
			host.elementStack.add(sel);
			host.processContent(path.getCurrent(), false, false, style);

			// currentRow advances by one only when flushText(true) returns true.
			if (host.flushText(true))
				host.currentRow++;

			// Emptied so this item's selectors do not carry into the next one.
			host.elementStack.clear();

			host.hasFrozenPane = false;
		}
		catch (Exception e) {
			ObjectLayouter.logException(e);
		}

		return true;
	}
}
