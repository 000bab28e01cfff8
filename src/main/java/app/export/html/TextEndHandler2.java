/*
 * Passes each ending element to the importer's processWebChart, logging any exception instead of
 * throwing it; onEnd returns true either way. No text is flushed and the row is not moved here.
 */
package app.export.html;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.drawing.reader.ObjectLayouter;

class TextEndHandler2 implements ElementHandler {
    final HtmlSheetImporter converter;

    TextEndHandler2(HtmlSheetImporter converter) {
        this.converter = converter;
    }

    public boolean onStart(ElementPath event) {
        return false;
    }

    public boolean onEnd(ElementPath event) {
        try {
            Element element = event.getCurrent();
            converter.processWebChart(element);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
        return true;
    }
}
