/*
 * Answers false at each start and true at each end and reads nothing, so elements routed here are
 * left unprocessed.
 */
package app.sydarex;

import org.milato.ElementHandler;
import org.milato.ElementPath;

class NoopElementHandler implements ElementHandler {
    final SpreadsheetXmlReader loader;

    NoopElementHandler(SpreadsheetXmlReader loader) {
        this.loader = loader;
    }

    @Override
    public boolean onStart(ElementPath path) {
        return false;
    }

    @Override
    public boolean onEnd(ElementPath path) {
        return true;
    }
}
