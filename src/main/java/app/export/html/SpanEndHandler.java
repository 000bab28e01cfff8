/*
 * When an element ends, imports it through the shared HtmlSheetImporter, flushes buffered text,
 * and moves to the next row only when the flush reports output. Exceptions are logged and
 * swallowed.
 */
package app.export.html;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.drawing.reader.ObjectLayouter;

class SpanEndHandler implements ElementHandler {
    final HtmlSheetImporter converter;

    SpanEndHandler(HtmlSheetImporter converter) {
        this.converter = converter;
    }

    public boolean onStart(ElementPath event) {
        return false;
    }

    public boolean onEnd(ElementPath event) {
        try {
            Element element = event.getCurrent();
            converter.importSheet(element);
            if (converter.flushText(true)) {
                converter.currentRow++;
            }

        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }

        return true;
    }
}
