/*
 * Implements ChartCollection over the entries of one Binder's data list whose slot count is 2.
 * Lookup, count, update and close-by-name scan dc.getDataList() for slot count 2 and a
 * case-insensitive name match. Show, hide and close instead walk the windows the window manager
 * finds for the binder with kind 2, reading each window's entry through perform(15, null). The
 * create methods open a window through the document manager and return what that window yields for
 * perform(46, null). No state is kept besides the binder.
 */
package emo.doors;

import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.DocWindowManager;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.shape.draw.PageLayout;
import app.shape.draw.ShapeUtil;
import app.slide.view.SlideEditorPanel;
import app.view.layout.SheetContext;
import app.ui.selection.Selectable;

import java.util.Vector;

/**
 * 类型为 2 的文档数据项的集合操作
 */
public class AllChartsPanel implements ChartCollection {

    /**
     * Binder whose data list and application context every method reads; assigned once in the
     * constructor and never replaced.
     */
    private Binder dc;

    public AllChartsPanel(Binder dc) {
        this.dc = dc;
    }

    @Override
    public Selectable findByName(String name) {
        Vector dl = dc.getDataList();
        DoorData ad;
        for (int i = 0, size = dl.size(); i < size; i++) {
            ad = (DoorData) dl.get(i);
            // The first entry in list order whose name matches, ignoring case, wins, so "Chart1"
            // and "CHART1" hit the same entry and later duplicates are never reached.
            if (ad.getSlotCount() == 2 && ad.getName().equalsIgnoreCase(name)) {
                SheetContext sc = ShapeUtil.getDocumentFromSheet(ad);
                // A match without a sheet context ends the search with null instead of trying
                // later entries.
                if (sc == null) {
                    return null;
                }
                return (Selectable) sc;
            }
        }
        return null;
    }

    @Override
    public Selectable[] getAll() {
        Vector dl = dc.getDataList();
        // Sized for the whole list as an upper bound; count records how many slots were filled,
        // e.g. 5 entries with 2 of slot count 2 give a 2-element result.
        DoorData data[] = new DoorData[dl.size()];
        DoorData ad;
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            ad = (DoorData) dl.get(i);
            if (ad.getSlotCount() != 2) {
                continue;
            }
            data[count++] = ad;

        }
        Selectable panels[] = new Selectable[count];
        for (int i = 0; i < count; i++) {
            // A null sheet context is stored as a null element rather than being dropped.
            panels[i] = (Selectable) ShapeUtil.getDocumentFromSheet(data[i]);
        }
        return panels;
    }



    @Override
    public Selectable create() {
        // Passing null as the entry lets the document manager supply one for the new window.
        ActionInfo daw = dc.getApp().getDocumentManager()
                .openWindow(dc, null, 2, 0, false);
        if (daw != null) {
            return (Selectable) daw.perform(46,
                    null);
        }
        return null;
    }

    @Override
    public Selectable createNamed(String name) {
        // The entry is created and named before its window opens, so the window is bound to it; an
        // existing entry with the same name is not checked for.
        DoorData ad = dc.newData(2);
        ad.setName(name);
        ActionInfo daw = dc.getApp().getDocumentManager()
                .openWindow(dc, ad, 2, 0, false);
        if (daw != null) {
            return (Selectable) daw.perform(46,
                    null);
        }
        return null;
    }

    @Override
    public Selectable show(String name) {
        DocWindowManager dwm = dc.getApp().getWindowManager();
        DoorData ad;
        // Only entries that currently have a window are found here, unlike findByName, which scans
        // the data list.
        for (ActionInfo daw : dwm.findDocWindows(dc, 2, null)) {
            ad = (DoorData) daw.perform(15, null);
            if (ad.getName().equalsIgnoreCase(name)) {
                dwm.setWindowHidden(daw, false);
                return (Selectable) daw.perform(46,
                        null);
            }
        }
        return null;
    }

    @Override
    public boolean hide(String name) {
        DocWindowManager dwm = dc.getApp().getWindowManager();
        DoorData ad;
        for (ActionInfo daw : dwm.findDocWindows(dc, 2, null)) {
            ad = (DoorData) daw.perform(15, null);
            if (ad.getName().equalsIgnoreCase(name)) {
                dc.getApp().getWindowManager().setWindowHidden(daw, true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean close(String name) {
        DocWindowManager dwm = dc.getApp().getWindowManager();
        DoorData ad;
        for (ActionInfo daw : dwm.findDocWindows(dc, 2, null)) {
            ad = (DoorData) daw.perform(15, null);
            if (ad.getName().equalsIgnoreCase(name)) {
                // True reports that a matching window was found and asked to close, not that it
                // actually closed.
                dc.getApp().getWindowManager().tryCloseWindow(daw);
                return true;
            }
        }
        return false;
    }

    @Override
    public Selectable getFocused() {
        DocWindowManager dwm = dc.getApp().getWindowManager();
        ActionInfo daw = dwm.activeWindow;
        // The active window counts only while the application's active kind is 2; otherwise, with
        // modal state 2, the document comes from the shared PageLayout instance.
        if (daw != null
                && dc.getApp().getActiveKind() == 2) {
            return (Selectable) daw.perform(46,
                    null);
        } else if (dwm.modalState == 2) {
            return ((SlideEditorPanel) PageLayout.instance).getDocument();
        }
        return null;
    }

    @Override
    public boolean closeByName(String name) {
        Vector dl = dc.getDataList();
        DoorData ad;
        int size = dl.size();
        // With exactly one entry, a match closes the whole document only when the binder has no
        // view or no sheets; if sheets exist, the entry's window is activated and false is
        // returned.
        if (size == 1) {
            ad = (DoorData) dl.get(0);
            if (ad.getSlotCount() == 2
                    && ad.getName().equalsIgnoreCase(name)) {
                SpreadsheetView sw = dc.getView();
                if (sw == null || sw.getSheets().size() == 0) {
                    dc.getApp().closeDocument(dc, false, false);
                    return true;
                } else {
                    dc.getApp().getDocumentManager().activateWindow(dc,
                            ad);
                }
            }
            return false;
        }
        // With several entries, a match only activates its window and returns true; nothing is
        // closed on this path.
        for (int i = 0; i < size; i++) {
            ad = (DoorData) dl.get(i);
            if (ad.getName().equalsIgnoreCase(name)
                    && ad.getSlotCount() == 2) {
                dc.getApp().getDocumentManager().activateWindow(dc, ad);
                return true;
            }
        }
        return false;
    }

    @Override
    public Selectable updateByName(String name, String script) {
        Vector dl = dc.getDataList();
        DoorData ad;
        for (int i = 0, size = dl.size(); i < size; i++) {
            ad = (DoorData) dl.get(i);
            if (ad.getSlotCount() == 2 && ad.getName().equalsIgnoreCase(name)) {
                AppContext2 ac = dc.getApp();
                // The handler is sized by the entry's size; if creation returns null, the loop
                // moves on to later entries.
                CallbackHandler ch = ac.getDocumentManager().createHandler(null,
                        2, ad.size());
                if (ch != null) {
                    ac.getDocumentManager().setHandlerText(dc, ch, script);
                    return (Selectable) ch.queryValue(46, null);
                }
            }
        }
        return null;
    }

    @Override
    public int count() {
        Vector dl = dc.getDataList();
        DoorData ad;
        int count = 0;
        for (int i = 0, size = dl.size(); i < size; i++) {
            ad = (DoorData) dl.get(i);
            // Uses the same slot-count filter as getAll, so the result equals getAll().length.
            if (ad.getSlotCount() == 2) {
                count++;
            }
        }
        return count;
    }
}
