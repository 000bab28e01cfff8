package emo.file.print;

import app.sheet.view.SheetView;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

/**
 * The session a page setup dialog works in: the context of the document being set up, the sheet
 * view in front of it, and the edit that has to be finished before the settings are applied.
 */
public class PrintSession {

    private final AppContext2 context;

    public PrintSession(AppContext2 context) {
        this.context = context;
    }

    /**
     * The context of the document whose pages are set up.
     */
    public AppContext2 getDocument() {
        return context;
    }

    /**
     * The sheet view of the document in front, or null where no workbook is open.
     */
    public SpreadsheetView getSpreadsheet() {
        Document2 doc = context == null ? null : context.getActiveDocument();
        return doc == null ? null : doc.getActiveSheet();
    }

    /**
     * Commits what the cell editor holds and ends the context's pending edit, so the page settings
     * are applied to the document as typed.
     */
    public void finishEdit() {
        if (context == null) {
            return;
        }
        SheetView editor = context.getCellEditor();
        if (editor != null) {
            editor.commitPending();
        }
        context.stopEditing();
    }
}
