/*
 * When an element ends, hands the finished element to the reader's readDataTable. Starts are
 * ignored, and any exception from reading is printed and swallowed so parsing carries on.
 */
package app.sydarex;

import org.milato.ElementHandler;
import org.milato.ElementPath;

class NodeEndHandler implements ElementHandler {
    final SpreadsheetXmlReader loader;

    NodeEndHandler(SpreadsheetXmlReader loader) {
        this.loader = loader;
    }

    @Override
    public boolean onStart(ElementPath path) {
        return false;
    }

    @Override
    public boolean onEnd(ElementPath path) {
        try {
            loader.readDataTable(path.getCurrent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
