/*
 * Turns a list element's LI children into consecutive rows. Each item is imported through the
 * shared HtmlSheetImporter and its text is flushed. The cell it left in the current column then
 * gets a copy of its style with indentation added. Row and column positions live in the importer's
 * currentRow and col fields, which this handler both reads and advances.
 */
package app.export.html;

import java.util.List;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;
import org.milato.Node;

import app.format2.CellStyle2;
import app.drawing.reader.ObjectLayouter;
import emo.interfaces.spreadsheet.CellData;

class ListItemHandler implements ElementHandler {
    final HtmlSheetImporter converter;

    ListItemHandler(HtmlSheetImporter converter) {
        this.converter = converter;
    }

    public boolean onStart(ElementPath event) {
        return false;
    }

    public boolean onEnd(ElementPath event) {
        try {
            Element element = event.getCurrent();
            List nodes = element.content();
            // An element with no content list produces no rows and leaves currentRow unchanged.
            if (nodes == null) {
                return true;
            }

            // Leaves one blank row between earlier content and the list, except when the list
            // starts at row 0.
            if (converter.currentRow != 0) {
                converter.currentRow++;
            }

            // col is set once, before the loop, so every item is read and styled in column 0.
            converter.col = 0;
            int size = nodes.size();
            if (size > 0) {
                for (int j = 0; j < size; j++) {
                    Node node = (Node) nodes.get(j);
                    // Only LI children are handled; text and other child nodes are skipped.
                    if ("LI".equals(node.getName())) {
                        converter.importSheet((Element) node);
                        if (converter.flushText(true)) {
                            converter.currentRow++;
                        }

                        // Checks the row just above currentRow, which is the row that flushText's
                        // success moved past. For example, entering at row 5 with two items that
                        // each flush: the gap moves 5 to 6, item one moves 6 to 7 and styles row
                        // 6, item two moves 7 to 8 and styles row 7, and the final increment
                        // leaves 9.
                        if (converter.sheet.getCellObject(converter.currentRow - 1, converter.col) != null) {
                            CellStyle2 styleItem0 = converter.styleTable.getStyle(converter.sheet.getCellObject(converter.currentRow - 1, converter.col).getStyleIndex());
                            if (styleItem0 != null) {
                                // indent the item's cell on the side it is aligned to
                                CellStyle2 styleItem = (CellStyle2) styleItem0.clone();
                                // Edits go to the clone, so the entry in styleTable stays as it
                                // was. Align 2 gets no indent, and a style without alignSet is
                                // re-added unchanged.
                                if (styleItem.alignSet) {
                                    if (styleItem.align == 1) {
                                        styleItem.indentSet = true;
                                        styleItem.indent = 1;
                                    } else if (styleItem.align == 2 || styleItem.align == 3) {
                                        if (styleItem.align == 3) {
                                            styleItem.rightIndentSet = true;
                                            styleItem.rightIndent = 1;
                                        }
                                    }
                                }

                                CellData cd = converter.sheet.getCellObject(converter.currentRow - 1, converter.col);
                                // addStyle returns an index for the edited copy, and the cell is
                                // replaced by a version carrying that index.
                                converter.sheet.setCellObject(converter.currentRow - 1, converter.col, (CellData) cd.withStyleIndex(converter.addStyle(styleItem)));
                            }
                        }
                    }
                }
            }
            // One more row after the list, so following content starts below it.
            converter.currentRow++;
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }

        return true;
    }
}
