/*
 * Adds each element to the caller's vector as its start is reported, so the vector fills in start
 * order. Ends do nothing, and a failure while adding is printed and skipped.
 */
package app.sydarex;

import java.util.Vector;

import org.milato.ElementHandler;
import org.milato.ElementPath;

class CollectElementsHandler implements ElementHandler {
    final SpreadsheetXmlReader loader;
    private final Vector elements;

    CollectElementsHandler(SpreadsheetXmlReader loader, Vector elements) {
        this.loader = loader;
        this.elements = elements;
    }

    @Override
    public boolean onStart(ElementPath path) {
        try {
            elements.add(path.getCurrent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onEnd(ElementPath path) {
        return true;
    }
}
