/*
 * Imports a table element when it ends. If the path entry at index 3 is a TABLE, that table
 * supplies a cell style. The element is then processed from column 0 inside pushed "table" and
 * "tr" tags, and afterwards the row advances by the importer's rowSpan.
 */
package app.export.html;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.format2.CellStyle2;
import app.drawing.reader.ObjectLayouter;

class TableCellHandler implements ElementHandler {
    final HtmlSheetImporter converter;

    TableCellHandler(HtmlSheetImporter converter) {
        this.converter = converter;
    }

    public boolean onStart(ElementPath event) {
        return false;
    }

    public boolean onEnd(ElementPath event) {
        try {
            Element element = event.getCurrent();
            Element parentParentEle = event.getElement(3);
            CellStyle2 styleItem = null;
            if (parentParentEle.getName().equals("TABLE")) {
                // When that ancestor is not a TABLE, null is passed as the style.
                styleItem = converter.createCellStyle(parentParentEle);
            }

            // The pushes make processElement treat the content as sitting inside a table row; the
            // two pops below undo them.
            converter.tagStack.push("table");
            converter.tagStack.push("tr");
            converter.col = 0;
            converter.processElement(element, styleItem, true);
            // Each pop is guarded, so a stack already emptied during processElement is left alone.
            if (!converter.tagStack.empty()) {
                converter.tagStack.pop();
            }

            if (!converter.tagStack.empty()) {
                converter.tagStack.pop();
            }

            // rowSpan is read after processElement; for example, with currentRow 4 and rowSpan 2,
            // the next element starts at row 6.
            converter.currentRow += converter.rowSpan;

        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }

        return true;
    }
}
