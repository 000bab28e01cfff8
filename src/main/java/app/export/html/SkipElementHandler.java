/*
 * Counts element starts by adding one to the importer's maxCols in onStart; the element's end
 * changes nothing.
 */
package app.export.html;

import org.milato.ElementHandler;
import org.milato.ElementPath;

class SkipElementHandler implements ElementHandler {
    final HtmlSheetImporter converter;

    SkipElementHandler(HtmlSheetImporter converter) {
        this.converter = converter;
    }

    public boolean onStart(ElementPath event) {
        converter.maxCols++;
        return false;
    }

    public boolean onEnd(ElementPath event) {
        return true;
    }
}
