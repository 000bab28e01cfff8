package app.sheet.view;

import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;

import app.ui.scroll.ScrollBar;

import java.util.Vector;

/**
 * The sheet tabs of one window: the sheets of the workbook in tab order, the sheets selected
 * together (the grouped tabs, which the window keeps as its selected indexes), the sheets whose
 * tabs are held while another user or task works on them, and whether a tab name is being edited.
 * The tabs share their strip with the window's horizontal scroll bar.
 */
public class SheetTabModel {
    private final SheetView view;
    private final Vector<SheetModel2> sheets = new Vector<SheetModel2>();
    private final Vector<SheetModel2> selected = new Vector<SheetModel2>();
    private final Vector<SheetModel2> held = new Vector<SheetModel2>();

    /** Takes the tabs of the sheets the window's workbook holds now. */
    public SheetTabModel(SheetView view) {
        this.view = view;
        Document2 doc = view.getDocument();
        if (doc != null) {
            for (int i = 0; i < doc.getSheetCount(); i++) {
                addSheet(doc.getSheetModel(i));
            }
        }
        SheetModel2 shown = view.getEditTarget();
        if (shown != null) {
            selected.add(shown);
        }
    }

    /** Adds the tab of a sheet new to the workbook. */
    public void addSheet(SheetModel2 sheet) {
        if (sheet != null && !sheets.contains(sheet)) {
            sheets.add(sheet);
        }
    }

    /** Whether there are tabs at all. */
    public boolean hasSheets() {
        return !sheets.isEmpty();
    }

    /** Whether no tab is selected. */
    public boolean isEmpty() {
        return selected.isEmpty();
    }

    /** Selects the tab of the sheet alone, without changing the sheet the window shows. */
    public void selectSheet(SheetModel2 sheet) {
        addSheet(sheet);
        selected.clear();
        if (sheet != null) {
            selected.add(sheet);
        }
        view.setSelectedIndexes(indexesOf(selected));
    }

    /** Selects the tab of the sheet alone and shows the sheet in the window. */
    public void setSheet(SheetModel2 sheet) {
        selectSheet(sheet);
        int index = indexOf(sheet);
        if (index >= 0) {
            view.activateSheet(index);
        }
    }

    /** Holds the tab of the sheet (true) while it is worked on elsewhere, or frees it (false). */
    public void setSheetState(SheetModel2 sheet, boolean hold) {
        if (sheet == null) {
            return;
        }
        if (hold) {
            if (!held.contains(sheet)) {
                held.add(sheet);
            }
        } else {
            held.remove(sheet);
        }
    }

    /** Whether a tab name is being edited. */
    public boolean getSelectionFlag() {
        return view.isSheetNameEditing();
    }

    /** The sheets of the selected tabs, in tab order of selection. */
    public SheetModel2[] getRanges() {
        return selected.toArray(new SheetModel2[selected.size()]);
    }

    /** The horizontal scroll bar beside the tabs, whose value is the first column shown. */
    public ScrollBar getStep() {
        return view.getColumnModel();
    }

    /** The index of the sheet in the workbook, or -1. */
    private int indexOf(SheetModel2 sheet) {
        Document2 doc = view.getDocument();
        if (doc == null || sheet == null) {
            return -1;
        }
        for (int i = 0; i < doc.getSheetCount(); i++) {
            if (doc.getSheetModel(i) == sheet) {
                return i;
            }
        }
        return -1;
    }

    private int[] indexesOf(Vector<SheetModel2> list) {
        int[] out = new int[list.size()];
        int n = 0;
        for (SheetModel2 s : list) {
            int i = indexOf(s);
            if (i >= 0) {
                out[n++] = i;
            }
        }
        int[] trimmed = new int[n];
        System.arraycopy(out, 0, trimmed, 0, n);
        return trimmed;
    }
}
