package app.desktop;

import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.macro.model.MacroController;
import emo.macro.model.MacroTreeNode;
import emo.macro.model.UndoRedoManager;
import app.script.runtime.MacroService;

import java.util.HashMap;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.JDesktopPane;

/**
 * The macro editor's static hub: the macro controller (made by MacroService), the application
 * context the editor runs for, the editor's frame (MainFrame), desktop, output window and undo
 * managers, and which documents may run their macros.
 */
public final class AppContext2 {

    /** Set by init; until then MainFrame refuses to show. */
    public static boolean running;

    /** Set while the macro editor's frame is closing. */
    private static boolean closing;

    /** Set while a copy in the editor takes the selection rather than the whole item. */
    private static boolean copySelection;

    /** The context the editor was last opened or activated for. */
    private static emo.system.AppContext2 appContext;

    /** The desktop that holds the editor's code and form windows, made on first use. */
    private static JDesktopPane desktopPane;

    /** Undo managers of the editor's modules, forms and code editors, keyed by them. */
    private static final HashMap undoManagers = new HashMap();

    /** Which of the editor's dialogs and helper windows (by kind; 2 the output window) are shown. */
    private static final HashMap shownDialogs = new HashMap();

    /** Documents whose macros were turned off when they opened (security level or the user's answer). */
    private static final WeakHashMap macrosDisabled = new WeakHashMap();

    /** The code windows open in the editor; a window closed is taken out. */
    private static final Vector openWindows = new Vector();

    /** Part of a document that holds its macro project. */
    private static final int PROJECT_PART = 600004;

    /** The VBA state of each document opened with a macro project: its module list and command bars. */
    private static final VbaToolbarManager moduleRegistry = new VbaToolbarManager();

    private AppContext2() {
    }

    /** Makes the macro controller for the context's documents and lets the editor show. */
    public static void init(emo.system.AppContext2 context) {
        if (context != null) {
            appContext = context;
        }
        MacroService.init(getAppContext());
        running = true;
    }

    /** The macro controller of the process, or null before init. */
    public static MacroController getController() {
        return MacroService.getController();
    }

    /** The context the editor runs for: the one last set, else the context in front. */
    public static emo.system.AppContext2 getAppContext() {
        return appContext != null ? appContext : emo.system.AppContext2.getCurrent();
    }

    /** Makes the context the one the editor runs for (a document of it started a macro). */
    public static void setActiveControl(emo.system.AppContext2 context) {
        appContext = context;
    }

    /** The macro editor's frame for the context, made on first use. */
    public static MainFrame getMainFrame(emo.system.AppContext2 context) {
        if (context != null) {
            appContext = context;
        }
        return MainFrame.getInstance(getAppContext());
    }

    /** The macro editor's frame; made for the context only when create is set, else null until made. */
    public static MainFrame getMainFrame(emo.system.AppContext2 context, boolean create) {
        return create ? getMainFrame(context) : MainFrame.getMade();
    }

    /** The VBA state of the documents opened with a macro project: their module lists and command bars. */
    public static VbaToolbarManager getModuleRegistry() {
        return moduleRegistry;
    }

    public static JDesktopPane getDesktopPane() {
        if (desktopPane == null) {
            desktopPane = new JDesktopPane();
        }
        return desktopPane;
    }

    public static void registerUndo(Object item, UndoRedoManager manager) {
        undoManagers.put(item, manager);
    }

    /** Drops the undo manager of an item that was removed. */
    public static void release(Object item) {
        undoManagers.remove(item);
    }

    /** The undo manager of the item selected in the editor's tree, or null when it has none. */
    public static UndoRedoManager getUndoManager() {
        MacroController controller = getController();
        MacroTreeNode node = controller != null ? controller.getCurrentNode() : null;
        return node != null ? (UndoRedoManager) undoManagers.get(node.getUserObject()) : null;
    }

    public static void setCopySelection(boolean on) {
        copySelection = on;
    }

    public static void setClosing(boolean on) {
        closing = on;
    }

    /** Shows or hides one of the editor's windows; kind 2 is the output window. */
    public static void showDialog(emo.system.AppContext2 context, int kind, boolean show) {
        if (kind == 2) {
            MainFrame frame = getMainFrame(context);
            if (show || frame.isOutputFrameReady()) {
                frame.getOutputFrame().setVisible(show);
            }
        }
        shownDialogs.put(Integer.valueOf(kind), Boolean.valueOf(show));
    }

    public static boolean isDialogShown(int kind) {
        return Boolean.TRUE.equals(shownDialogs.get(Integer.valueOf(kind)));
    }

    /** Closes the editor when the process exits. */
    public static void shutdown() {
        running = false;
        MainFrame.release();
    }

    /** Turns the macros of a document on or off; a document never set may run its macros. */
    public static synchronized void setMacrosEnabled(Document2 doc, boolean on) {
        if (on) {
            macrosDisabled.remove(doc);
        } else {
            macrosDisabled.put(doc, Boolean.TRUE);
        }
    }

    /** True when the macros of the document may run. */
    public static synchronized boolean canRunMacro(Document2 doc) {
        return !macrosDisabled.containsKey(doc);
    }

    /**
     * True when the editor holds the macros of the document: a spreadsheet (0), text (1) or
     * presentation (2) document.
     */
    public static boolean isSupported(Document2 doc) {
        if (doc == null || doc.getApp() == null) {
            return false;
        }
        int type = doc.getApp().getDocumentType();
        return type == 0 || type == 1 || type == 2;
    }

    /** The code windows open in the editor. */
    public static Vector getOpenWindows() {
        return openWindows;
    }

    /** True when a document open in the context holds macro code: its macro project has rows. */
    public static boolean hasExistingCode(emo.system.AppContext2 context) {
        ConfigStore store = context != null ? context.getDocumentManager() : null;
        if (store == null) {
            return false;
        }
        Vector docs = store.getVisibleBinders();
        for (int i = 0; i < docs.size(); i++) {
            emo.doors.DoorData project = ((Document2) docs.get(i)).getDoorData(PROJECT_PART);
            if (project != null && project.getRowCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * While a macro of a document executes, the editor's frame, when made, takes no input; it
     * takes input again when the macro is done.
     */
    public static void setExecuting(boolean on) {
        MainFrame frame = MainFrame.getMade();
        if (frame != null) {
            frame.setEnabled(!on);
        }
    }

    /** Sets the state of a command of the context the editor runs for: 1 while a macro runs, 0 after it. */
    public static void updateStatus(boolean running, int command) {
        emo.system.AppContext2 context = getAppContext();
        if (context != null && context.getActionManager() != null) {
            context.getActionManager().setState(command, running ? 1 : 0);
        }
    }

    /** The place of the document among the open documents of its context, or -1 when none holds it. */
    public static int getDocumentIndex(Document2 doc) {
        for (int i = 0; i < emo.system.AppContext2.instances.size(); i++) {
            ConfigStore store = ((emo.system.AppContext2) emo.system.AppContext2.instances.get(i)).getDocumentManager();
            int index = store != null ? store.getVisibleBinders().indexOf(doc) : -1;
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }
}
