/*
 * Hands each ending element to the shared importer's processColumn. There is no exception
 * handling, so a failure propagates out of onEnd.
 */
package app.export.html;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class ParagraphEndHandler2 implements ElementHandler {
    final HtmlSheetImporter converter;

    ParagraphEndHandler2(HtmlSheetImporter converter) {
        this.converter = converter;
    }

    public boolean onStart(ElementPath event) {
        return false;
    }

    public boolean onEnd(ElementPath event) {
        Element element = event.getCurrent();
        converter.processColumn(element);
        return true;
    }
}
