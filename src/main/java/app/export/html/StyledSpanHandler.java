/*
 * Imports an ending element with a fresh cell style built from the workbook's default style, with
 * alignment forced to 2. It then flushes buffered text and advances the row only if the flush
 * reports output.
 */
package app.export.html;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.format2.CellStyle2;
import app.drawing.reader.ObjectLayouter;

class StyledSpanHandler implements ElementHandler {
    final HtmlSheetImporter converter;

    StyledSpanHandler(HtmlSheetImporter converter) {
        this.converter = converter;
    }

    public boolean onStart(ElementPath event) {
        return false;
    }

    public boolean onEnd(ElementPath event) {
        try {
            Element element = event.getCurrent();
            // Built anew for each element, so one element's alignment setting is not carried into
            // the next.
            CellStyle2 styleItem = new CellStyle2(converter.workbook.getDefaultStyle());
            styleItem.alignSet = true;
            styleItem.align = 2;
            // If this call throws, the exception is logged and the row is not advanced.
            converter.processContent(element, false, false, styleItem);
            if (converter.flushText(true)) {
                converter.currentRow++;
            }

        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }

        return true;
    }
}
