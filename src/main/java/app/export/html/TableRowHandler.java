/*
 * Imports a table row when it ends. The "table" and "tr" tags are pushed first. If the path entry
 * at index 2 is a TABLE, it supplies a cell style. The row is processed from column 0, the tags
 * are popped, and the row advances by the importer's rowSpan.
 */
package app.export.html;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.format2.CellStyle2;
import app.drawing.reader.ObjectLayouter;

class TableRowHandler implements ElementHandler {
    final HtmlSheetImporter converter;

    TableRowHandler(HtmlSheetImporter converter) {
        this.converter = converter;
    }

    public boolean onStart(ElementPath event) {
        return false;
    }

    public boolean onEnd(ElementPath event) {
        try {
            // The pushes make processElement treat the content as sitting inside a table row; the
            // two pops below undo them.
            converter.tagStack.push("table");
            converter.tagStack.push("tr");
            Element element = event.getCurrent();
            Element parentParent = event.getElement(2);
            CellStyle2 styleItem = null;

            // When that ancestor is not a TABLE, null is passed as the style.
            if (parentParent.getName().equals("TABLE")) {
                styleItem = converter.createCellStyle(parentParent);
            }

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
