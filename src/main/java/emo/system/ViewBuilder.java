package emo.system;

import emo.doors.Document2;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Makes and shows the document windows of a context: each view part of a binder gets a window
 * (an ActionInfo) on the context's desktop. Selecting a window makes the window manager take it
 * in as the active window.
 */
public class ViewBuilder {

    /** How far each cascaded window stands from the one before it. */
    private static final int CASCADE_STEP = 24;

    private final AppContext2 app;

    /** The windows made here, oldest first; a window leaves once it is off the desktop. */
    private final Vector made = new Vector();

    public ViewBuilder(AppContext2 app) {
        this.app = app;
    }

    /**
     * Makes a window for a view part of the binder and puts it on the desktop, filling it. A view
     * the program makes for itself (internal) stays behind the window in front; any other comes
     * to the front selected. The second and later views of a binder carry their number in the
     * title.
     */
    public ActionInfo addView(Document2 binder, DoorData part, boolean internal) {
        ActionInfo w = new ActionInfo();
        w.document = binder;
        w.view = part;
        w.cloneIndex = getViews(binder).length;
        made.add(w);
        w.setDocTitle(titleOf(binder));
        JDesktopPane desktop = app.desktop;
        if (desktop == null) {
            return w;
        }
        JInternalFrame front = desktop.getSelectedFrame();
        desktop.add(w);
        w.setBounds(0, 0, desktop.getWidth(), desktop.getHeight());
        // showing an internal frame selects it; an internal view gives the selection back
        w.setVisible(true);
        if (internal) {
            desktop.moveToBack(w);
            if (front instanceof ActionInfo) {
                ((ActionInfo) front).select(true);
            }
        } else {
            w.setMaximum(true);
            if (app.windowManager != null) {
                app.windowManager.activateFrame(w);
            }
            selectWhenShown(w);
        }
        return w;
    }

    /**
     * Selects the window; a window whose frame does not show yet (the desktop refuses to select
     * it then) is selected once it shows, taking the desktop's size then when it is maximised.
     */
    private static void selectWhenShown(final ActionInfo w) {
        if (w.isShowing()) {
            w.select(true);
            return;
        }
        w.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && w.isShowing()) {
                    w.removeHierarchyListener(this);
                    JDesktopPane desktop = w.getDesktopPane();
                    if (desktop != null) {
                        w.desktopResized(desktop.getWidth(), desktop.getHeight());
                    }
                    w.select(true);
                }
            }
        });
    }

    /**
     * Shows every window of the binder under the binder's present title (after a save or an open
     * it may have changed) and selects front, or, when it is null and no window of the binder is
     * selected, the binder's first window.
     */
    public void showViews(Document2 binder, ActionInfo front) {
        ActionInfo[] views = getViews(binder);
        if (views.length == 0) {
            return;
        }
        boolean selected = false;
        String title = titleOf(binder);
        for (int i = 0; i < views.length; i++) {
            ActionInfo w = views[i];
            if (w.hidden) {
                w.setHidden(false);
            }
            w.setDocTitle(title);
            selected |= w.isSelected();
        }
        if (front != null) {
            front.activate(true);
        } else if (!selected) {
            views[0].activate(true);
        }
    }

    /**
     * Places the last count windows made for the binder: a binder with one window has it fill
     * the desktop, else they cascade from the top left at two thirds of the desktop's size. The
     * last of them comes to the front selected.
     */
    public void layoutViews(Document2 binder, int count) {
        ActionInfo[] views = getViews(binder);
        JDesktopPane desktop = app.desktop;
        if (views.length == 0 || count <= 0 || desktop == null) {
            return;
        }
        int from = Math.max(0, views.length - count);
        if (views.length == 1) {
            views[0].setMaximum(true);
        } else {
            int width = desktop.getWidth() * 2 / 3;
            int height = desktop.getHeight() * 2 / 3;
            for (int i = from, at = 0; i < views.length; i++, at += CASCADE_STEP) {
                views[i].placeAt(at, at, width, height);
            }
        }
        views[views.length - 1].activate(true);
    }

    /**
     * Brings the binder's window in front and, with a sheet, makes that sheet the active one of
     * the binder's workbook view.
     */
    public void showSheet(Document2 binder, SheetModel2 sheet) {
        SpreadsheetView book = binder.getActiveSheet();
        if (sheet != null && book != null) {
            int index = book.indexOfSheet(sheet);
            if (index >= 0) {
                book.setActiveIndex(index);
            }
        }
        ActionInfo[] views = getViews(binder);
        for (int i = 0; i < views.length; i++) {
            if (views[i].isSelected()) {
                views[i].repaint();
                return;
            }
        }
        if (views.length > 0) {
            views[0].activate(true);
        }
    }

    /**
     * Puts a view entry of the binder's view table in its slot: at index, or with -1 in the slot
     * whose key (an int[] in field 0: at 2 the part id, at 3 the sub-id) matches the entry's, or
     * else in the first free slot. The binder's windows that show that part are repainted.
     */
    public void addViewEntry(Document2 binder, Object[][] table, int index, Object[] entry) {
        if (table == null || entry == null) {
            return;
        }
        int[] key = (int[]) entry[0];
        if (index < 0) {
            for (int i = 0; i < table.length && index < 0; i++) {
                if (table[i] == entry || table[i] != null && sameKey((int[]) table[i][0], key)) {
                    index = i;
                }
            }
            for (int i = 0; i < table.length && index < 0; i++) {
                if (table[i] == null) {
                    index = i;
                }
            }
        }
        if (index >= 0 && index < table.length) {
            table[index] = entry;
        }
        ActionInfo[] views = getViews(binder);
        for (int i = 0; i < views.length; i++) {
            if (views[i].view instanceof DoorData && ((DoorData) views[i].view).size() == key[2]) {
                views[i].repaint();
            }
        }
    }

    /** The windows on the desktop that show the binder, in the order they were made. */
    private ActionInfo[] getViews(Document2 binder) {
        Vector found = new Vector();
        for (int i = made.size(); i-- > 0;) {
            ActionInfo w = (ActionInfo) made.get(i);
            if (app.desktop == null || w.getDesktopPane() != app.desktop) {
                made.remove(i);
            } else if (w.document == binder) {
                found.add(0, w);
            }
        }
        return (ActionInfo[]) found.toArray(new ActionInfo[found.size()]);
    }

    private static boolean sameKey(int[] a, int[] b) {
        return a != null && b != null && a.length > 3 && b.length > 3 && a[2] == b[2] && a[3] == b[3];
    }

    private static String titleOf(Document2 binder) {
        String title = binder.getTitle();
        return title != null ? title : "";
    }
}
