package app.task;

import app.sheet.view.SheetView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import app.doc.attrs.undo.UndoableCommand;

public class ScaleTask extends UndoableCommand {
    
    private SheetModel2 sheet;
    private float value;
    private int maskSheets;

    public ScaleTask(SheetModel2 sheet, float value, int maskSheets) {
        this.sheet = sheet;
        this.value = value;
        this.maskSheets = maskSheets;
    }

    @Override
    public boolean execute() {
        if (!super.execute()) {
            return false;
        }
        applyScale();
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applyScale();
        return true;
    }

    // Applies the stored zoom and keeps the previous one, so the same call serves execute and undo.
    private void applyScale() {

        float prev = sheet.getScaleFactorAt(maskSheets);

        AppContext2 context = sheet.getSheet().getAppContext();

        sheet.setScaleFactorAt(value, maskSheets, null);

        SheetView png = (SheetView)context.getActiveView();
        if (png != null) {
            Object target = png.getEditTarget();
            if (target == sheet) {

                context.getStatusBar().setItemText(294, ((int)(value * 100)) + "%");

                context.getViewSettings().zoom = value;

                context.getStatusBar().refresh();
            }
        }

        value = prev;
    }

    @Override
    public void release() {
        super.release();
        sheet = null;
    }
}
