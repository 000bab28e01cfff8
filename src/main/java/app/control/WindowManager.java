/*
 * Implements MenuHelper on top of the application's DocWindowManager, letting macro code list,
 * find, pair and close document windows. Every lookup wraps the found frame in a new SheetWindow
 * and passes this manager along, so SheetWindow.getIndex counts positions through getFrames. When
 * a Workbook2 filter is given, getWindows, getFrames, getWindowCount and index or title lookups
 * are limited to frames of that one document. findWindow and getCurrentWindow still see every
 * window. Docking pairs a chosen frame with the active frame of the same group.
 */
package app.control;

import emo.doors.Document2;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.DocWindowManager;

import app.api.macro.MacroWindow;
import app.api.frame.MenuHelper;
import app.api.frame.Menu;
import app.shape.menu.MenuCommands;

import java.io.File;
import java.util.Vector;

public class WindowManager implements MenuHelper {
    AppContext2 app;
    private MenuCommands propertiesDialog;
    /**
     * When set, this is compared by identity with each frame's document and also used as a
     * Document2.
     */
    private Workbook2 filter;

    public WindowManager(Menu mainControl, Workbook2 filter) {
        // The Menu must be an AppContext2, or this cast throws ClassCastException.
        this.app = (AppContext2) mainControl;
        this.filter = filter;
    }

    @Override
    public Menu getApp() {
        return this.app;
    }

    @Override
    public void setWindowVisible(int type, boolean visible) {
        this.app.getWindowManager().tileWindows(type, visible);
    }

    @Override
    public SheetWindow findWindow(String name) {
        if (name == null)
            return null;
        // The path and any bracketed suffix are removed before the lookup.
        name = extractFileName(name);
        DocWindowManager manager = this.app.getWindowManager();
        ActionInfo frame;
        // startsWith with offset 1 tests the second character, so a name shorter than two
        // characters matches neither special branch.
        if (name.startsWith(":", 1)) {
            frame = manager.getWindowAt(name);
        } else if (name.startsWith("\\", 1)) {
            // A backslash in second place causes only the first character to be dropped, so the
            // lookup starts at that backslash.
            frame = manager.getWindowAt(name.substring(1, name.length()));
        } else {
            frame = manager.getWindowAt(name);
        }
        if (frame == null)
            return null;
        return new SheetWindow(this.app, frame, this);
    }

    @Override
    public SheetWindow getCurrentWindow() {
        ActionInfo frame = this.app.getCurrentFrame();
        if (frame == null)
            return null;
        return new SheetWindow(this.app, frame, this);
    }

    /**
     * Strips the path and a trailing " [...]" suffix from a window name.
     */
    private String extractFileName(String name) {
        // Example: "/docs/Book1.xls [2]" keeps "Book1.xls [2]" after the last separator, and
        // because that ends with ] it is cut at the last space to give "Book1.xls". With no
        // separator, pos is -1 and the whole name is kept.
        int pos = Math.max(name.lastIndexOf("/"), name.lastIndexOf(File.separator));
        String fileName = name.substring(pos + 1, name.length());
        if (!fileName.endsWith("]"))
            return fileName;
        int pos2 = fileName.lastIndexOf(" ");
        if (pos2 != -1)
            fileName = fileName.substring(0, pos2);
        return fileName;
    }

    @Override
    public boolean dockWindowNamed(String name) {
        ActionInfo frame;
        ensureAvailable();
        DocWindowManager manager = this.app.getWindowManager();
        frame = manager.getWindowAt(name);
        ActionInfo activeFrame = manager.activeWindow;

        // Refuses a missing or hidden frame, or one whose group already has a pair.
        if (frame == null || manager.getPairs(frame.groupId) != null || frame.hidden)
            return false;

        // Also refuses the active frame itself or a frame from another group; reaching this line
        // needs an active frame.
        if (frame == activeFrame || frame.groupId != activeFrame.groupId)
            return false;

        manager.pairWindows(activeFrame, frame, true);
        return true;
    }

    @Override
    public boolean dockWindow(MacroWindow sheet) {
        ActionInfo frame;
        ensureAvailable();
        DocWindowManager manager = this.app.getWindowManager();
        // Applies the same checks as dockWindowNamed to the frame behind the given window.
        frame = sheet.getInternalFrame();
        ActionInfo activeFrame = manager.activeWindow;

        if (frame == null || manager.getPairs(frame.groupId) != null || frame.hidden)
            return false;

        if (frame == activeFrame || frame.groupId != activeFrame.groupId)
            return false;

        manager.pairWindows(activeFrame, frame, true);
        return true;
    }

    @Override
    public boolean showDialog() {
        // The command object is built once and reused, and the result is always true.
        if (this.propertiesDialog == null) {
            this.propertiesDialog = new MenuCommands();
            this.propertiesDialog.mainControl = this.app;
        }
        this.propertiesDialog.swapSelected(true);
        return true;
    }

    private void ensureAvailable() {
    }

    @Override
    public boolean closeCurrentWindow() {
        // Closes the pair in the active group.
        return closeWindow(this.app.getActiveGroupId());
    }

    @Override
    public boolean closeWindow(int type) {
        ensureAvailable();
        ActionInfo[] frame = this.app.getWindowManager().getPairs(type);
        if (frame == null)
            return false;
        // A pair must exist for the given type, but the group that is unpaired is the active
        // frame's group.
        ActionInfo activeFrame = this.app.getWindowManager().activeWindow;
        if (activeFrame != null) {
            this.app.getWindowManager().unpairWindows(activeFrame.groupId, null);
            return true;
        }
        return false;
    }

    @Override
    public void minimizeWindow() {
        ensureAvailable();
        ActionInfo activeFrame = this.app.getWindowManager().activeWindow;
        if (activeFrame != null) {
            this.app.getWindowManager().layoutPair(activeFrame.groupId);
        }
    }

    @Override
    public void setWindowFrozen(boolean freeze) {
        ensureAvailable();
        ActionInfo activeFrame = this.app.getWindowManager().activeWindow;
        if (activeFrame != null) {
            this.app.getWindowManager().setPairFocus(activeFrame.groupId, freeze);
        }
        // The action flag is updated even when there is no active frame.
        this.app.getActionManager().setSelectedFlag(687, freeze);
    }

    @Override
    public boolean isWindowFrozen() {
        ActionInfo activeFrame = this.app.getWindowManager().activeWindow;
        // Reports the flag only while the active frame's group has a pair; otherwise the result is
        // false.
        if (activeFrame != null && this.app.getWindowManager().getPairs(activeFrame.groupId) != null) {
            return this.app.getActionManager().isSelected(687);
        }
        return false;
    }

    @Override
    public MacroWindow[] getWindows() {
        Vector docs = this.app.getDocumentManager().getVisibleBinders();
        if (this.filter != null) {
            // With a filter, the list is reduced to that one document.
            docs.clear();
            docs.add((Document2) this.filter);
        }
        int kc = docs == null ? 0 : docs.size();
        Vector v = null;
        int total = 0;
        // The first pass collects each document's frame arrays and sums their lengths so the
        // result can be sized exactly; documents with 2 and 3 frames give 5.
        for (int i = 0; i < kc; i++) {
            ActionInfo[] infos = this.app.getWindowManager().findDocWindows((Document2) docs.get(i), -1, null);
            if (infos != null && infos.length > 0) {
                if (v == null)
                    v = new Vector();
                total += infos.length;
                v.add(infos);
            }
        }
        if (total > 0) {
            SheetWindow[] windows = new SheetWindow[total];
            int size = v.size();
            ActionInfo[] infos = null;
            int idx = 0;
            // The second pass flattens the arrays in document order.
            for (int i = 0; i < size; i++) {
                infos = (ActionInfo[]) v.get(i);
                for (int k = 0, len = infos.length; k < len; k++) {
                    windows[idx++] = new SheetWindow(this.app, infos[k], this);
                }
            }
            return windows;
        }
        // Returns an empty array rather than null when no frame was found.
        return new SheetWindow[0];
    }

    @Override
    public MacroWindow getWindow(Object ix) {
        ActionInfo frame = lookupWindow(ix);
        if (frame == null)
            return null;
        return new SheetWindow(this.app, frame, this);
    }

    private ActionInfo lookupWindow(Object ix) {
        ActionInfo[] frames = getFrames();
        // An Integer is a bounds-checked position in getFrames. Anything else is treated as a
        // String title matched case-insensitively, and the first match wins.
        if (ix instanceof Integer) {
            int i = ((Integer) ix).intValue();
            if (i < 0 || i >= frames.length)
                return null;
            return frames[i];
        }
        for (int i = 0; i < frames.length; i++) {
            ActionInfo frame = frames[i];
            String name = (String) ix;
            if (frame.getDocTitle().equalsIgnoreCase(name))
                return frame;
        }
        return null;
    }

    @Override
    public int getWindowCount() {
        // Unfiltered counts come straight from the manager's array; filtered counts go through
        // getWindows.
        if (this.filter == null)
            return this.app.getWindowManager().windows.length;
        return getWindows().length;
    }

    public ActionInfo[] getFrames() {
        // Unfiltered, the manager's own array is returned; filtered, a new array holds the
        // matching frames in their original order.
        ActionInfo[] frames = this.app.getWindowManager().windows;
        if (this.filter != null) {
            Vector<ActionInfo> result = new Vector<ActionInfo>();
            for (int i = 0; i < frames.length; i++) {
                if (frames[i].document == this.filter) {
                    result.add(frames[i]);
                }
            }
            frames = new ActionInfo[result.size()];
            result.toArray(frames);
        }
        return frames;
    }
}
