/*
 * When the style element ends, loads the importer's styleSheet2 into it, then removes the
 * document's handler for the /HTML/STYLE path.
 */
package app.export.html;

import org.milato.Document;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class StyleSheetEndHandler implements ElementHandler {
    final HtmlSheetImporter converter;
    /**
     * Kept so onEnd can remove the path handler from this document.
     */
    private final Document document;

    StyleSheetEndHandler(HtmlSheetImporter converter, Document doc) {
        this.converter = converter;
        document = doc;
    }

    public boolean onStart(ElementPath event) {
        return false;
    }

    public boolean onEnd(ElementPath event) {
        converter.loadStyles(converter.styleSheet2);
        document.removeHandler("/HTML/STYLE");
        return true;
    }
}
