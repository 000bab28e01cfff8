/*
 * Passes each ending element to the importer's processParagraph and logs any exception instead of
 * throwing it; onEnd returns true either way. Unlike the block handlers, it neither flushes text
 * nor moves the current row.
 */
package app.export.html;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.drawing.reader.ObjectLayouter;

class BodyEndHandler implements ElementHandler {
    final HtmlSheetImporter converter;

    BodyEndHandler(HtmlSheetImporter converter) {
        this.converter = converter;
    }

    public boolean onStart(ElementPath event) {
        return false;
    }

    public boolean onEnd(ElementPath event) {
        try {
            Element element = event.getCurrent();
            converter.processParagraph(element);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }

        return true;
    }
}
