/*
 * Stores export-tracking settings as flags and values in slots (1, n) of a DoorData store taken
 * from the active sheet context, and switches change recording to match. saveSettings validates
 * its inputs first. When tracking goes from on to off, it clears undo and tracking history before
 * writing. It then starts or stops recording and repaints. refreshView asks the active text
 * editor's controller to refresh that editor.
 */
package app.about;

import game.commonkit.ColorUtil;
import game.commonkit.GridHandler;
import game.commonkit.RangeFormat;
import emo.doors.CellRange;
import emo.doors.DoorData;
import app.view.layout.SheetContext;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.sheet.edit2.TrackChanges;

public class ExportSettingsStore {

    private AppContext2 document;

    public ExportSettingsStore(AppContext2 context) {
        document = context;
    }

    public void refreshView() {
        TextEditor te = EditorHelper.getActiveEditor(document);
        te.getController().refresh(te);
    }

    public void saveDefaultSettings() {
        // Defaults: tracking on, format 0, no background (-1), no ranges, highlight off, log on.
        saveSettings(true, 0, -1, "", false, true);
    }

    public void saveSettings(boolean trackEnabled, int selectedFormatIndex, int background, String ranges,
            boolean highlightEnabled, boolean logEnabled) {
        SheetContext worksheet = document.getWorkspace().getSheetModule().getActiveContext();
        DoorData sheetData = worksheet.getDoorData(600010);
        // Counts consecutive non-null values at (2, n) starting from n = 1, ending one past the
        // last. For example, values at n = 1..3 give rowCount 4.
        int rowCount = 1;
        while (sheetData.getValue(2, rowCount) != null) {
            rowCount++;
        }
        // Any format index above 1 leaves the store untouched. So does a background above
        // rowCount.
        if (selectedFormatIndex > 1) {
            return;
        }
        if (background > rowCount) {
            return;
        }
        boolean wasEnabled = sheetData.getValue(1, 1) == Boolean.TRUE;
        TrackChanges tc = (TrackChanges) worksheet.getHandler(19);
        // tracking is being switched off: drop the recorded history
        if (wasEnabled & (trackEnabled ? false : true)) {
            GridHandler.getCurrentUndoManager(worksheet.getBook().getMainControl()).clear();
            tc.clearRecords();
            tc.removeHistory();
            // If the sheet named "日志" is active, sheet 0 is activated before recording stops.
            if (worksheet.getActiveSheet().getName().equals("日志")) {
                worksheet.setActiveSheet(0);
                worksheet.getActiveSheet();
            }
            tc.stopRecording();
        }
        sheetData.putObject(1, 1, trackEnabled ? Boolean.TRUE : Boolean.FALSE);
        sheetData.putObject(1, 2, selectedFormatIndex > -1 ? Boolean.TRUE
                : Boolean.FALSE);
        // The format index is written only when it is at least 0. Otherwise the earlier value at
        // (1, 8) is left in place.
        if (selectedFormatIndex > -1) {
            sheetData.putObject(1, 8, new Integer(selectedFormatIndex));
        }
        sheetData.putObject(1, 3, background > -1 ? Boolean.TRUE
                : Boolean.FALSE);
        if (background > -1) {
            sheetData.putObject(1, 9, ColorUtil.box(background));
        } else {
            sheetData.putInt(1, 9, 0);
        }
        sheetData.putObject(1, 4, ranges.length() > 0 ? Boolean.TRUE
                : Boolean.FALSE);
        sheetData.putObject(1, 5, highlightEnabled ? Boolean.TRUE : Boolean.FALSE);
        sheetData.putObject(1, 6, logEnabled ? Boolean.TRUE : Boolean.FALSE);
        // Ranges are parsed using the book's reference style. The parsed array, its count and the
        // active sheet's index are stored together.
        if (ranges.length() > 0) {
            SheetModel2 sheetModel = worksheet.getActiveSheet();
            CellRange[] cellRanges = RangeFormat.parseRanges(worksheet, ranges, worksheet
                    .getBook().getMainControl().getOptions().getReferenceStyle());
            sheetData.putObject(1, 10, cellRanges);
            sheetData.putObject(1, 11, ColorUtil.box(cellRanges.length));
            sheetData.putObject(1, 13, ColorUtil.box(sheetModel.getIndex()));
        } else {
            sheetData.putObject(1, 10, null);
            sheetData.putObject(1, 11, ColorUtil.DEFAULT_COUNT);
        }
        // Recording starts only when both highlight and tracking are on. Any other combination
        // stops it.
        if (highlightEnabled & trackEnabled) {
            if (tc != null) {
                tc.startRecording();
            }
        } else {
            tc.stopRecording();
        }
        tc.update();
        GridHandler.repaintAll(sheetData.getBinder().getApp());
    }

}
