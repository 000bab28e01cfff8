/*
 * Exposes the comments of a Worksheet parent as a 1-based collection. The count comes from the
 * worksheet model's comment count. item(i) takes the i-th object from the sheet shape model's
 * layer list, reads the cell it is attached to, and wraps that cell's comment with a single-cell
 * Range parent.
 */
package vba.excel;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.CellRange;

import app.api.shape.CommentItem;
import app.sheet.selection2.WorksheetImpl;
import app.chart.interaction.SheetShapeModel;

import vba.office.OfficeBaseImpl;

public class Comments extends OfficeBaseImpl {
    private static final short clsid = 0x07f7;

    public Comments(Object application, Object parent) {
        super(application, parent);
    }

    public int getCount() {
        return getCountImpl();
    }

    public int getCountImpl() {
        writeLog("Comments::getCount");
        // The parent must be a Worksheet, or the cast fails.
        MWorksheet mWorksheet = ((Worksheet) getParent()).getMWorksheet();
        return mWorksheet.getCommentCount();
    }

    public Comment item(int index) {
        return itemImpl(index);
    }

    /**
     * Returns null for an index below 1 or above the number of layer objects. Index 1 reads array
     * slot 0.
     */
    public Comment itemImpl(int index) {
        writeLog("Comments::item(" + index + ")");
        if (index < 1) {
            return null;
        }

        MWorksheet mWorksheet = ((Worksheet) getParent()).getMWorksheet();

        // The model worksheet is assumed to be a WorksheetImpl so that its sheet's shape model can
        // be reached.
        WorksheetImpl worksheetImpl = (WorksheetImpl) mWorksheet;
        SheetShapeModel model = (SheetShapeModel) worksheetImpl.getSheet().getShapeModel();
        ISolidObject[] isolidObjects = model.getAllLayerObjects();
        if (isolidObjects == null || index > isolidObjects.length) {
            return null;
        }

        ISolidObject isolidObject = isolidObjects[index - 1];
        int row = isolidObject.getCommentRow();
        int col = isolidObject.getCommentColumn();
        CommentItem comment = mWorksheet.getComment(row, col);
        CellRange cellRange = mWorksheet.getRange(row, col, row, col);
        // A new Comment and Range are built on each call, so two calls for the same index give
        // distinct wrappers, each with its own Shape cache.
        return new Comment(getApplication(), new Range(getApplication(), getParent(), cellRange), comment);
    }
}
