/*
 * When an element ends, passes the finished element with -1 to the reader's readNamedRanges.
 * Starts are ignored, and any exception is printed and swallowed so parsing carries on.
 */
package app.sydarex;

import org.milato.ElementHandler;
import org.milato.ElementPath;

class ItemEndHandler implements ElementHandler {
    final SpreadsheetXmlReader loader;

    ItemEndHandler(SpreadsheetXmlReader loader) {
        this.loader = loader;
    }

    @Override
    public boolean onStart(ElementPath path) {
        return false;
    }

    @Override
    public boolean onEnd(ElementPath path) {
        try {
            loader.readNamedRanges(path.getCurrent(), -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
