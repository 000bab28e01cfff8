/*
 * In compatibility mode, collects an ending element's text through the shared importer and writes
 * it as one cell at column 0 of the current row. It then clears the text, style and span buffers
 * and moves down a row. Outside compatibility mode the element is ignored.
 */
package app.export.html;

import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

import app.format2.CellStyle2;
import app.drawing.reader.ObjectLayouter;
import game.commonkit.CellPool;
import emo.interfaces.spreadsheet.CellData;

class PendingObjectHandler implements ElementHandler {
    final HtmlSheetImporter converter;

    PendingObjectHandler(HtmlSheetImporter converter) {
        this.converter = converter;
    }

    public boolean onStart(ElementPath event) {
        return false;
    }

    public boolean onEnd(ElementPath event) {
        try {
            if (converter.compatMode) {
                Element element = event.getCurrent();
                converter.processElement(element, null);
                if (converter.pendingTexts != null && converter.pendingTexts.size() > 0) {
                    converter.mergeRuns();
                    int styleIdx = -1;
                    // Only the first span style is used, with textControl explicitly switched off;
                    // with no span list, the cell gets style index -1.
                    if (converter.cellSpans != null) {
                        CellStyle2 styleItem = (CellStyle2) converter.cellSpans.get(0);
                        styleItem.textControlSet = true;
                        styleItem.textControl = false;
                        styleIdx = converter.addStyle(styleItem);
                    }
                    Object cellValue;
                    // Several buffered runs become one paragraph value; a single run is stored as
                    // it is.
                    if (converter.pendingTexts.size() > 1) {
                        cellValue = converter.buildParagraph();
                    } else {
                        cellValue = converter.pendingTexts.get(0);
                    }
                    CellData cd = CellPool.findOrCreateCell(cellValue, styleIdx);
                    // If CellPool yields no cell, nothing is written, but the buffers below are
                    // still cleared.
                    if (cd != null) {
                        converter.sheet.setCellObject(converter.currentRow, 0, cd);
                    }
                    converter.pendingTexts.clear();
                    converter.pendingStyles.clear();
                    converter.cellSpans.clear();
                }
                // The row advances even when no text was buffered.
                converter.currentRow++;
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
        return true;
    }
}
