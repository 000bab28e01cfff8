package emo.system;

import app.about.PropertyInspectorDialog;
import app.chart.style.ColorPalette;
import app.control.MenuItemList;
import app.core.io.FileAccess;
import app.doc.menu.ShapeFormatCommand;
import app.doc.util.TextEditor;
import app.dropdown.FormulaBar;
import app.fileio.DocumentFileHandler;
import app.layout4.ShapeHandlerPair;
import app.menu2.PopupMenuPanel;
import app.props.ColorScheme;
import app.settings.DocumentSettings;
import app.shape.draw.TextFormatUtils;
import app.shape.edit.ShapeController;
import app.sheet.edit.CellEditController;
import app.sheet.view.EditSessionHandler;
import app.sheet.view.SheetView;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.transition.SlideShowFrame;
import app.view2.TextView;
import doc.api.DocumentView;
import emo.doors.ConfigStore;
import emo.doors.Document2;
import emo.doors.DoorTable;
import emo.doors.HistoryTimer;
import emo.ebeans.EPanel;
import emo.ebeans.data.Methods;
import emo.enative.Shell;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.link.ClipBoardPanel;
import emo.system.link.IClipBoard;
import g.a9.view.DocumentPanel;
import app.editor.input2.EquationEditor;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import vba.word.Pane;



/**
 * The state of one application window (a context): its frame, the managers that run its
 * documents, commands and bars, and the flags that the rest of the program reads and sets. The
 * static fields hold what the whole process shares: every open context, the one in front, the
 * primary window and the process type.
 */
public class AppContext2 implements app.api.frame.Menu {

    /** Every open context of the process, oldest first. */
    public static Vector instances = new Vector();

    /** The context in front. */
    public static AppContext2 current;

    /** The frame of the first window the process showed; it outlives later contexts. */
    public static Frame primaryWindow;

    /** The frame of this context. */
    public JFrame mainFrame;
    /** The system that started this context. */
    public ControlSystem system;
    public DocWindowManager windowManager;
    public ActionManager actionManager;
    public JDesktopPane desktop;
    public int appFlags;
    public int options;

    public int docType;
    private String docPath;
    private String title;
    public static int mode;
    /** Values that callers store by key: properties, attributes, services and cached objects. */
    private final HashMap properties = new HashMap();
    private final Vector listeners = new Vector();

    /**
     * Runs a system on the event thread and waits for it, so the context that the system builds is
     * set when this returns.
     */
    public static void register(ControlSystem system) {
        if (EventQueue.isDispatchThread()) {
            system.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(system);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            ErrorLog.log(e.getCause());
        }
    }

    /**
     * Sets the context up: the document type comes in the low byte of type and the launch flags in
     * the byte above; path names the document to open, or is the container of a host program that
     * the context runs embedded in, and name the title. The context joins the open contexts and
     * comes to the front, and its system, if any, builds the frame.
     */
    public void init(Object path, String name, int type, int flags) {
        this.docType = type & 0xff;
        this.appFlags |= (type >> 8) & 0xff;
        this.options |= flags;
        if (path instanceof java.awt.Container) {
            this.embedContainer = path;
        } else {
            this.docPath = (String) path;
        }
        this.title = name;
        if (this.actionManager == null) {
            // one slot for each id of the action flag table, and the extra slots for the ids above it
            this.actionManager = new ActionManager(this, 1173, 176);
        }
        if (this.controller == null) {
            this.controller = new CommandStateController(this);
        }
        if (this.docSettings == null) {
            // the options of the application, one for the process
            this.docSettings = DocumentSettings.getInstance();
        }
        if (this.desktop == null) {
            this.desktop = new JDesktopPane();
        }
        if (this.navPanel == null) {
            // the task panes and edge slots around the document area; the tab handler adds it last
            this.navPanel = new NavigationPanel(this, this.desktop);
        }
        if (this.statusBar == null) {
            // the message, edit mode and command items under the document area
            this.statusBar = new StatusBar();
        }
        if (this.windowManager == null) {
            this.windowManager = new DocWindowManager(this);
        }
        if (this.viewBuilder == null) {
            // the document windows of the desktop, one for each view of a document
            this.viewBuilder = new ViewBuilder(this);
        }
        if (this.controlState == null) {
            // the mode bits of the selection and the edit in front
            this.controlState = new ControlState();
        }
        if (this.configStore == null) {
            // the documents and stored options of the context
            this.configStore = new ConfigStore(this);
        }
        if (this.recentFileList == null) {
            // the recently used files, kept in the config store
            this.recentFileList = new RecentFiles(this);
        }
        if (this.historyTimer == null) {
            // saves a history copy of the modified documents at the interval of the options
            this.historyTimer = new HistoryTimer(this.configStore,
                    this.docSettings.getHistoryInterval(this.configStore) * 60 * 1000);
            if (this.docSettings.isBackupOn(this.configStore)) {
                this.historyTimer.start();
            }
        }
        if (this.fileService == null) {
            // the reading and writing of document files
            DocumentFileHandler files = new DocumentFileHandler();
            files.initFromItem(this);
            this.fileService = files;
        }
        if (this.autoShapeManager == null) {
            // the selection state of the shape bars
            this.autoShapeManager = new IAutoShapeManager(this);
        }
        if (this.loader == null) {
            // the loading of documents, the launch session and the permissions of the documents
            this.loader = new FileLoader(this);
            this.session = new AppSession(this);
            this.permissions = new Permissions(this);
        }
        if (this.logger == null) {
            this.logger = new TraceLog(Integer.getInteger("emo.trace", 1).intValue());
        }
        if (this.menuResource == null) {
            // the menus, bars and plugin answers of the context
            this.menuResource = new MenuResource(this, null);
        }
        if (!instances.contains(this)) {
            instances.add(this);
        }
        setCurrent(this);
        if (this.system != null) {
            this.system.setup(this, null);
        }
        if (primaryWindow == null && this.mainFrame != null) {
            primaryWindow = this.mainFrame;
        }
    }

    /** Brings a context to the front. */
    public static void setCurrent(AppContext2 ctx) {
        current = ctx;
    }

    /**
     * The context that owns an object: the object itself when it is a context, else the context
     * whose frame holds the component (walking up parents and owners). For anything else, and for
     * null, the context in front.
     */
    public static AppContext2 findContext(Object o) {
        if (o instanceof AppContext2) {
            return (AppContext2) o;
        }
        for (Component c = o instanceof Component ? (Component) o : null; c != null; c = c.getParent()) {
            if (c instanceof DocumentFrame) {
                return ((DocumentFrame) c).getController();
            }
            for (int i = instances.size(); i-- > 0;) {
                AppContext2 ctx = (AppContext2) instances.get(i);
                if (ctx.mainFrame == c) {
                    return ctx;
                }
            }
        }
        if (current != null || instances.isEmpty()) {
            return current;
        }
        return (AppContext2) instances.lastElement();
    }

    public int getDocType() {
        return docType;
    }

    public String getDocPath() {
        return docPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (this.mainFrame != null) {
            this.mainFrame.setTitle(title);
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isPrimaryWindow() {
        return this.mainFrame != null && this.mainFrame == primaryWindow;
    }

    /** The frame of this context, or the primary frame while this one has none. */
    public Frame getFrame() {
        return this.mainFrame != null ? this.mainFrame : primaryWindow;
    }

    /** Adds a listener for the events this context fires. */
    public void addActionListener(ActionListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    /** The listeners of the macro applications, each with the application type it serves. */
    private final java.util.Map<app.browser.event.DocEventListener, Integer> appListeners =
            new java.util.LinkedHashMap<app.browser.event.DocEventListener, Integer>();

    /** Adds a listener of a macro application for the document events of the given type. */
    public void addAppListener(app.browser.event.DocEventListener l, int type) {
        appListeners.put(l, Integer.valueOf(type));
    }

    public void removeAppListener(app.browser.event.DocEventListener l) {
        appListeners.remove(l);
    }

    /**
     * Tells the listeners of an event: id is the event, source what it is about. The listeners of
     * the macro applications get the document events (241 to 255, 3840 to 3845 to their own
     * callbacks, every other id to the status callback onEvent3846) as a DocEvent of this context; false when one of them refuses an action that is about to happen (exit,
     * close, print, save).
     */
    public boolean fireEvent(int id, Object source, Object arg) {
        ActionEvent e = new ActionEvent(source != null ? source : this, id, arg == null ? null : String.valueOf(arg));
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((ActionListener) ls[i]).actionPerformed(e);
        }
        if (appListeners.isEmpty()) {
            return true;
        }
        Document2 node = source instanceof Document2 ? (Document2) source : null;
        java.awt.Point location = arg instanceof java.awt.Point ? (java.awt.Point) arg : null;
        app.browser.event.DocEvent de = new app.browser.event.DocEvent(this, id, node, location,
                location != null ? null : arg);
        boolean go = true;
        Object[] als = appListeners.keySet().toArray();
        for (int i = 0; i < als.length; i++) {
            go &= dispatchDocEvent((app.browser.event.DocEventListener) als[i], de);
        }
        return go;
    }

    /**
     * Runs the handlers of a mouse event on a document (3864 a left press, 3865 a left release):
     * the action listeners get it with the id of the active document as its command, the
     * listeners of the macro applications as a status change that carries the point on the
     * screen and the mouse event; false when one of them refuses it.
     */
    public boolean runMouseHandler(int id, Document2 doc, int docId, java.awt.Point location,
            java.awt.event.MouseEvent event) {
        return fireStatusEvent(id, doc, docId, location, event);
    }

    /**
     * Runs the handlers of a menu event on a document (3875, 3876): the action listeners get it
     * with the id of the active document as its command, the listeners of the macro applications
     * as a status change; false when one of them refuses it.
     */
    public boolean runMenuHandler(int id, Document2 doc, int docId) {
        return fireStatusEvent(id, doc, docId, null, null);
    }

    /**
     * Tells the action listeners of a status change of a document, and the listeners of the macro
     * applications through their status callback (onEvent3846, which tells the change by the
     * event's id); false when one of the latter refuses it.
     */
    private boolean fireStatusEvent(int id, Document2 doc, int docId, java.awt.Point location, Object sourceEvent) {
        ActionEvent e = new ActionEvent(doc != null ? doc : this, id, String.valueOf(docId));
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((ActionListener) ls[i]).actionPerformed(e);
        }
        app.browser.event.DocEvent de = new app.browser.event.DocEvent(this, id, doc, location, sourceEvent);
        boolean go = true;
        Object[] als = appListeners.keySet().toArray();
        for (int i = 0; i < als.length; i++) {
            go &= ((app.browser.event.DocEventListener) als[i]).onEvent3846(de);
        }
        return go;
    }

    /**
     * Calls the listener's callback for the event's id, the status callback for the ids without
     * one of their own; the answer of a boolean callback, else true.
     */
    private static boolean dispatchDocEvent(app.browser.event.DocEventListener l, app.browser.event.DocEvent e) {
        switch (e.getID()) {
            case 241: return l.onEvent241(e);
            case 242: l.onEvent242(e); return true;
            case 243: l.onEvent243(e); return true;
            case 244: l.onEvent244(e); return true;
            case 245: l.onEvent245(e); return true;
            case 246: return l.onEvent246(e);
            case 247: l.onEvent247(e); return true;
            case 248: return l.onEvent248(e);
            case 249: return l.onEvent249(e);
            case 250: l.onEvent250(e); return true;
            case 251: l.onEvent251(e); return true;
            case 252: return l.onEvent252(e);
            case 253: l.onEvent253(e); return true;
            case 254: l.onEvent254(e); return true;
            case 255: l.onEvent255(e); return true;
            case 3840: l.onEvent3840(e); return true;
            case 3841: l.onEvent3841(e); return true;
            case 3842: l.onEvent3842(e); return true;
            case 3843: l.onEvent3843(e); return true;
            case 3844: l.onEvent3844(e); return true;
            case 3845: return l.onEvent3845(e);
            case 3846: return l.onEvent3846(e);
            default: return l.onEvent3846(e);
        }
    }

    /** Runs a command through the action table when it is enabled; true when it ran. */
    public boolean postCommand(int cmd) {
        return this.actionManager != null && this.actionManager.fire(cmd);
    }

    /** Runs a command with an argument; true when the command was enabled and ran. */
    public boolean executeCommand(int cmd, Object arg) {
        if (this.actionManager == null || !this.actionManager.isEnabled3(cmd)) {
            return false;
        }
        this.actionManager.getAction(cmd | Integer.MIN_VALUE).perform(cmd, 0, arg, 1);
        return true;
    }

    /** True when the command can run now. */
    public boolean canPerform(int cmd, Object target, Object arg) {
        return this.actionManager != null && this.actionManager.isEnabled3(cmd);
    }

    /** Leaves the open contexts; the newest left comes to the front, and the frame goes. */
    public void close() {
        instances.remove(this);
        if (current == this) {
            setCurrent(instances.isEmpty() ? null : (AppContext2) instances.lastElement());
        }
        if (this.mainFrame != null) {
            this.mainFrame.dispose();
        }
    }

    // ---- values kept by key ----

    /** Stores a value under a key (a name, a class or an id); null takes the key away. */
    public Object putKey(Object key, Object value) {
        return value == null ? properties.remove(key) : properties.put(key, value);
    }

    /** The value stored under a numeric id (see putKey). */
    public Object idValue(int id) {
        return properties.get(Integer.valueOf(id));
    }

    public void setActivePopup(Object key, Object popup) {
        putKey(key, popup);
        if (menuResource != null) {
            menuResource.setPopup(key, popup);
        }
    }

    public void setFlag(String name, boolean on) {
        putKey(name, Boolean.valueOf(on));
    }

    /** The value stored under key, or def when there is none. */
    public Object property(Object key, Object def) {
        Object v = properties.get(key);
        return v != null ? v : def;
    }

    /** The context stored under a name, such as a chart editor opened from this one. */
    public AppContext2 lookup(String name) {
        Object v = properties.get(name);
        return v instanceof AppContext2 ? (AppContext2) v : null;
    }

    /** Dialogs are kept under their class, one of each kind. */
    public void registerDialog(Object dialog) {
        putKey(dialog.getClass(), dialog);
    }

    public void removeDialog(Object dialog) {
        if (dialog != null && properties.get(dialog.getClass()) == dialog) {
            properties.remove(dialog.getClass());
        }
    }

    // ---- values kept by numeric id ----

    public Object query(int id, Object a, Object b, Object c) {
        return idValue(id);
    }

    public Object getView(int id, Object arg) {
        return idValue(id);
    }

    public Object queryPlugin(int id, int sub, Object a, Object b) {
        return idValue(id);
    }

    public Integer getPluginValue(int id, String name, Object a, Object b) {
        Object v = properties.get(name);
        return v instanceof Integer ? (Integer) v : Integer.valueOf(0);
    }

    public Object loadModule(int id, String name, Object a, Object b) {
        Object v = properties.get(name);
        return v != null ? v : idValue(id);
    }

    /** A text of the product by id (names, labels), as AppConfig holds it. */
    public String getString(int id) {
        return AppConfig.get(id);
    }

    /** The objects kept in numbered slots. */
    private final Vector slots = new Vector();

    public Object getSlot(int i) {
        return i >= 0 && i < slots.size() ? slots.get(i) : null;
    }

    public int slotCount() {
        return slots.size();
    }

    // ---- commands and events ----

    public void runCommand(Object target, int cmd) {
        executeCommand(cmd, target);
    }

    public void sendCommand(int cmd, Object target, String name, Object arg) {
        fireEvent(cmd, target, name);
    }

    /** Starts each command of the list that can run, in order. */
    public void startAction(int[] cmds) {
        for (int i = 0; i < cmds.length; i++) {
            postCommand(cmds[i]);
        }
    }

    public void fireEvent(int id, Object source) {
        fireEvent(id, source, null);
    }

    public void fireChange(String name, Object source) {
        fireEvent(ActionEvent.ACTION_PERFORMED, source, name);
    }

    public void sendEvent(int id) {
        fireEvent(id, this, null);
    }

    public void notifyEvent(int id, String target, String name, Object arg) {
        fireEvent(id, target, name);
    }

    public void notifyOpen(int type, String path, int flags) {
        fireEvent(type, path, null);
    }

    public void dispatchEvent(Object e) {
        ActionEvent ae = (ActionEvent) e;
        fireEvent(ae.getID(), ae.getSource(), ae.getActionCommand());
    }

    public void removeListener(Object l) {
        removeActionListener((ActionListener) l);
    }

    public void addMenuListener(Object l) {
        addActionListener((ActionListener) l);
    }

    /** Objects told when the recent files or the open documents change. */
    public final Vector notifiers = new Vector();

    public void addNotifier(Object o) {
        if (!notifiers.contains(o)) {
            notifiers.add(o);
        }
    }

    public void removeNotifier(Object o) {
        notifiers.remove(o);
    }

    public static void invokeLater(Object task) {
        SwingUtilities.invokeLater((Runnable) task);
    }

    /** Counts of the codes recorded for each id, for the usage report. */
    private static final HashMap records = new HashMap();

    public static void record(int id, int code) {
        synchronized (records) {
            Object key = Integer.valueOf(id) + ":" + code;
            Integer n = (Integer) records.get(key);
            records.put(key, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
        }
    }

    // ---- documents and windows ----

    public void closeDocument(Object doc, boolean save, boolean notify) {
        if (this.windowManager != null) {
            this.windowManager.closeObject(doc, save, notify);
        }
    }

    public void closeDocument(Object doc, boolean save) {
        closeDocument(doc, save, false);
    }

    /** Closes every window of the context; false when one of them stays open. */
    public boolean closeAll() {
        return this.windowManager == null || this.windowManager.closeAll(this.windowManager.windows);
    }

    public void closeView(Object view, boolean save) {
        if (view == null) {
            closeAll();
        } else {
            closeDocument(view, save, false);
        }
    }

    public void close(Object doc, boolean save) {
        if (doc == null) {
            close();
        } else {
            closeDocument(doc, save, false);
        }
    }

    public void releaseResources() {
        properties.clear();
        slots.clear();
        listeners.clear();
        notifiers.clear();
    }

    /** Marks the context as closing, so that work started from now on can stop early. */
    public void prepareExit() {
        closing = true;
    }

    /** Ends the program: every context closes, then the process ends. */
    public void exit() {
        prepareExit();
        Object[] all = instances.toArray();
        for (int i = all.length; i-- > 0;) {
            ((AppContext2) all[i]).close();
        }
        System.exit(0);
    }

    public void hideFrame() {
        if (this.mainFrame != null) {
            this.mainFrame.setVisible(false);
        }
    }

    public void showMainFrame() {
        if (this.mainFrame != null) {
            this.mainFrame.setVisible(true);
            this.mainFrame.toFront();
        }
        setCurrent(this);
    }

    /** Brings an iconified frame back to its normal state. */
    public void restoreWindow() {
        if (this.mainFrame != null) {
            this.mainFrame.setExtendedState(this.mainFrame.getExtendedState() & ~Frame.ICONIFIED);
            showMainFrame();
        }
    }

    /** Shows a window (a component), or with Boolean.TRUE the frame itself. */
    public void showWindow(Object window, boolean modal) {
        if (window instanceof Window) {
            ((Window) window).setVisible(true);
        } else if (window instanceof Component) {
            showPanel(window, modal);
        } else if (Boolean.TRUE.equals(window)) {
            showMainFrame();
        }
    }

    /** The panel shown over the whole frame (start page, print page), or null. */
    private Component shownPanel;
    /** Keeps the shown panel as large as the frame. */
    private java.awt.event.ComponentListener panelSizer;

    /**
     * Shows a panel over the whole frame, in place of the panel shown before; null takes the shown
     * panel away. A modal panel stands above the popups of the frame, else below them.
     */
    public void showPanel(Object panel, boolean modal) {
        if (this.mainFrame == null) {
            return;
        }
        final javax.swing.JLayeredPane layers = this.mainFrame.getLayeredPane();
        if (shownPanel != null) {
            layers.remove(shownPanel);
        }
        shownPanel = panel instanceof Component ? (Component) panel : null;
        if (shownPanel != null) {
            if (panelSizer == null) {
                panelSizer = new java.awt.event.ComponentAdapter() {
                    public void componentResized(java.awt.event.ComponentEvent e) {
                        if (shownPanel != null) {
                            shownPanel.setBounds(0, 0, layers.getWidth(), layers.getHeight());
                        }
                    }
                };
                layers.addComponentListener(panelSizer);
            }
            shownPanel.setBounds(0, 0, layers.getWidth(), layers.getHeight());
            layers.add(shownPanel, modal ? javax.swing.JLayeredPane.MODAL_LAYER : javax.swing.JLayeredPane.PALETTE_LAYER);
        }
        layers.revalidate();
        layers.repaint();
    }

    /** The panel shown over the whole frame, or null. */
    public Component getShownPanel() {
        return shownPanel;
    }

    public void openDialog(Object dialog, boolean modal) {
        registerDialog(dialog);
        if (dialog instanceof java.awt.Dialog) {
            ((java.awt.Dialog) dialog).setModal(modal);
        }
        showWindow(dialog, modal);
    }

    public void hideDialog(Object dialog, boolean dispose) {
        if (dialog instanceof Window) {
            ((Window) dialog).setVisible(false);
            if (dispose) {
                ((Window) dialog).dispose();
            }
        }
    }

    /** Makes the frame of this context the active one, or lets it go. */
    public void activateDialog(boolean active) {
        if (active) {
            showMainFrame();
        }
    }

    /** Shows the activation dialog; the licence check itself stays with the dialog. */
    public void showActivation(boolean modal) {
        ActivationDialog d = new ActivationDialog(this);
        d.setModal(modal);
        d.setVisible(true);
    }

    public void requestInitialFocus(Object c, Object a, Object b) {
        if (c instanceof Component) {
            ((Component) c).requestFocus();
        }
    }

    public void exitFullScreenMode(int how) {
        if (this.mainFrame != null && this.mainFrame.isUndecorated()) {
            this.mainFrame.setExtendedState(Frame.NORMAL);
        }
    }

    public void refresh() {
        if (this.windowManager != null) {
            this.windowManager.refreshViews();
        }
        repaintAll();
    }

    public void refresh(Object what, boolean all) {
        refresh();
    }

    public void refreshAll(boolean all) {
        refresh();
    }

    public void refreshUI() {
        if (this.mainFrame != null) {
            SwingUtilities.updateComponentTreeUI(this.mainFrame);
        }
    }

    public void refreshLayout() {
        if (this.mainFrame != null) {
            this.mainFrame.validate();
        }
        repaintAll();
    }

    public void repaintAll() {
        if (this.mainFrame != null) {
            this.mainFrame.repaint();
        }
    }

    public void updateWindows(Object a, Object b) {
        refreshLayout();
    }

    public void refreshOrder(Object o, int index) {
        refreshLayout();
    }

    public void updateHitState(int id) {
        repaintAll();
    }

    // ---- editing state ----

    /** True while an edit is under way in this context. */
    private boolean editPending;

    public void begin() {
        editPending = true;
    }

    /** True while an edit is under way (begun and not yet ended or checked). */
    public boolean isPending() {
        return editPending;
    }

    public void stopEditing() {
        editPending = false;
    }

    public void endCursor() {
        if (this.mainFrame != null) {
            this.mainFrame.setCursor(java.awt.Cursor.getDefaultCursor());
        }
    }

    /** True when no edit is left open; a pending one is ended. */
    public boolean checkEditing() {
        boolean was = editPending;
        editPending = false;
        return !was;
    }

    public boolean canEdit() {
        return !readOnly;
    }

    public boolean canInsert() {
        return !readOnly && !editPending;
    }

    public boolean isEnabledFor(boolean edit) {
        return !edit || !readOnly;
    }

    public void resetFlags() {
        this.appFlags = 0;
    }

    public void resetAll() {
        stopEditing();
        properties.clear();
    }

    /** Clears the value kept under an id. */
    public void clearState(int id) {
        properties.remove(Integer.valueOf(id));
    }

    // ---- print settings, kept for each document ----

    // ---- resources ----

    /**
     * Reads a resource of the program: by its path when one is given, else the file of that name
     * in the folder with the id. Null when there is none.
     */
    public Object loadResource(int folder, String name, Object a, String path) {
        InputStream in = path != null ? AppContext2.class.getResourceAsStream(path) : null;
        try {
            if (in == null && name != null) {
                File f = new File(AppPaths.getPath(folder), name);
                if (!f.isFile()) {
                    return null;
                }
                in = new java.io.FileInputStream(f);
            }
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            ErrorLog.log(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** The stream the help log is written to: appended to, or begun anew. */
    public OutputStream getHelpStream(boolean append) {
        try {
            return new FileOutputStream(new File(AppPaths.getUserDir(), "help.log"), append);
        } catch (IOException e) {
            ErrorLog.log(e);
            return null;
        }
    }

    // ---- lookups by component ----

    /** The frame of the context that owns an object. */
    public static Frame getFrame(Object o) {
        AppContext2 ctx = findContext(o);
        return ctx != null ? ctx.getFrame() : primaryWindow;
    }

    public static Component getMainComponent(Object o) {
        AppContext2 ctx = findContext(o);
        return ctx != null && ctx.mainFrame != null ? ctx.mainFrame.getContentPane() : null;
    }

    /** The document in front in the context that owns an object. */
    public static Document2 getDocument(Object o) {
        AppContext2 ctx = findContext(o);
        return ctx != null ? ctx.getActiveDocument() : null;
    }

    /** The measuring unit of the context that owns an object. */
    public static int getUnitType(Object o) {
        AppContext2 ctx = findContext(o);
        return ctx != null ? ctx.unitType : 0;
    }

    private int unitType;

    /** The native handle of a component's window (0 where there is none). */
    public long getWindowHandle(Object c) {
        Component comp = c instanceof Component ? (Component) c : this.mainFrame;
        return comp == null ? 0 : emo.enative.ENativeMethods.getComponentHwnd(comp);
    }

    // ---- the views of the context ----

    public Object q(Object o) {
        return getShapeMediator();
    }

    /** Helpers known only by short names; whoever makes one stores it here. */
    public Object d;
    public Object j;
    public Object k;
    public Object o;
    public Object v;

    public Object D() {
        return d;
    }

    public Object J() {
        return j;
    }

    public Object K() {
        return k;
    }

    public Object O() {
        return o;
    }

    public Object V() {
        return v;
    }

    private boolean fullScreen;

    /** Switches full screen on or off: the frame fills the screen, undecorated. */
    public void a3(boolean full) {
        if (this.mainFrame == null || full == fullScreen) {
            return;
        }
        fullScreen = full;
        this.mainFrame.setExtendedState(full ? Frame.MAXIMIZED_BOTH : Frame.NORMAL);
    }

    public void setActiveView(Object view) {
        activeView = (CallbackHandler) view;
    }

    public void setActiveDocument(Document2 doc) {
        activeDocument = doc;
    }

    /** Makes a view the active one; null keeps the one there is. */
    public void switchView(Object view, boolean focus) {
        if (view != null) {
            setActiveView(view);
        }
        if (focus && view instanceof Component) {
            ((Component) view).requestFocus();
        }
    }

    private Object printView;

    /** Shows a view in print layout, or leaves print layout when view is null. */
    public void setPrintView(Object view, boolean on) {
        printView = on ? view : null;
        repaintAll();
    }

    public void showFrameView(int mode) {
        setMode(mode < 0 ? 0 : mode);
        refreshLayout();
    }

    public void showReview() {
        showFrameView(getMode());
    }

    public boolean hasSelection() {
        Object view = getActiveView();
        return view != null;
    }

    private Object activeTool;

    public boolean hasActiveTool() {
        return activeTool != null;
    }

    /** Escape ends a pending edit first; true when it was used. */
    public boolean handleEscape(int mods) {
        if (editPending) {
            editPending = false;
            return true;
        }
        if (activeTool != null) {
            activeTool = null;
            return true;
        }
        return false;
    }

    private String undoLabel;

    public void setUndoLabel(String label, boolean on) {
        undoLabel = on ? label : null;
    }

    public void setUndoLabel(String label, Object arg) {
        undoLabel = label;
    }

    // ---- frames the context is put into ----

    private Object hostWindow;

    public boolean hasHostWindow() {
        return hostWindow != null;
    }

    public void closeHostWindow(int how) {
        if (hostWindow instanceof Window) {
            ((Window) hostWindow).dispose();
        }
        hostWindow = null;
    }

    /** Puts the context into a frame of another program, or back into its own with null. */
    public void attachFrame(Object frame, int flags) {
        hostWindow = frame;
        if (frame instanceof JFrame) {
            this.mainFrame = (JFrame) frame;
            frameInfo.state = this.mainFrame.getExtendedState();
        }
    }

    public void attachFrame(Object frame, Object parent, int flags, int mode) {
        attachFrame(frame, flags);
    }

    /** Puts the context into a host's container: a level above 0 runs it embedded there. */
    public void attach(Object parent, Object frame, int runMode, int flags) {
        embedContainer = parent;
        embedLevel = runMode;
        attachFrame(frame, flags);
        this.options |= flags;
    }

    public void setFrameState(Object frame, Object bounds, int state, int flags) {
        frameInfo.state = state;
        if (frame instanceof Frame) {
            ((Frame) frame).setExtendedState(state);
        }
        if (frame instanceof Component && bounds instanceof java.awt.Rectangle) {
            ((Component) frame).setBounds((java.awt.Rectangle) bounds);
        }
    }

    public void applyLayout(Object frame, Object bounds, int state, int flags) {
        if (frame != null) {
            setFrameState(frame, bounds, state, flags);
        }
        refreshLayout();
    }

    // ---- starting ----

    /**
     * The start page: with null, the page stored in the settings (an Integer, or null for none);
     * with a name, the number of that page.
     */
    public Object resolveStartup(Object o) {
        if (o == null) {
            return startupPage > 0 ? Integer.valueOf(startupPage) : null;
        }
        if (o instanceof String) {
            try {
                return Integer.valueOf(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return o;
    }

    public void initialize(boolean show) {
        init(null, null, this.docType, 0);
        if (show) {
            showMainFrame();
        }
    }

    public void resetPreprocess() {
        clearState(0);
    }

    /** Opens a file (or, with no path, a new document of the type) through the system. */
    public boolean openDocument(int type, String path, int flags) {
        if (this.system == null) {
            return false;
        }
        return path != null ? this.system.doOpen(-1, path, null, null) : this.system.doOpen(type, null, null, null);
    }

    /** Takes a loaded document in as the document in front, and tells the listeners. */
    public void openDocument(Object doc, boolean show, boolean notify) {
        if (doc instanceof Document2) {
            setActiveDocument((Document2) doc);
        }
        if (show) {
            showMainFrame();
        }
        if (notify) {
            fireEvent(ActionEvent.ACTION_PERFORMED, doc, "open");
        }
    }

    public void openDocument(Object doc, boolean show) {
        openDocument(doc, show, false);
    }

    /** Gets ready to open a document: the context is busy until the load ends. */
    public void prepareOpen(Object doc, boolean busy) {
        setBusy(busy);
        this.pendingState |= 1;
    }

    /** Starts a context of another type (a new window), or opens the path in this one. */
    public void createApplication(int type, Object path, int flags) {
        AppContext2 ctx = new AppContext2();
        ctx.system = this.system;
        ctx.init(path instanceof String ? (String) path : null, null, type, flags);
    }

    public void createApplication(int type, String path, int flags) {
        createApplication(type, (Object) path, flags);
    }

    /** A shell command from another process: a path to open. */
    public void processShellCommand(String command) {
        if (command != null && command.length() > 0) {
            openDocument(-1, command, 0);
        }
    }

    public void processObject(Object o) {
        if (o instanceof Document2) {
            openDocument(o, true, true);
        } else if (o instanceof String) {
            processShellCommand((String) o);
        }
    }

    /** The help process that runs beside this one, and where its window stands. */
    private Process helpProcess;

    /** Keeps the help process; gives the frame's bounds (x, y, width, height) to lay it beside. */
    public int[] attachHelpProcess(Object process, boolean interactive) {
        helpProcess = (Process) process;
        java.awt.Rectangle r = this.mainFrame != null ? this.mainFrame.getBounds() : new java.awt.Rectangle();
        return new int[] {r.x, r.y, r.width, r.height};
    }

    public boolean isHelpRunning(boolean stop) {
        boolean alive = helpProcess != null && helpProcess.isAlive();
        if (alive && stop) {
            helpProcess.destroy();
        }
        return alive;
    }

    /** The macro recorder exists where macros run at all. */
    public boolean hasMacroRecorder() {
        return !noVbaSupport && macrosAllowed;
    }

    private boolean tipShown;

    /** True the first time a tip is asked for; later tips wait for a reset. */
    public boolean canShowTip(boolean mark) {
        boolean can = !tipShown;
        if (mark) {
            tipShown = true;
        }
        return can;
    }

    /** An event from an embedded object: the context takes it when it hosts one. */
    public boolean handleOleEvent(int location, int size, int kind) {
        if (hostWindow == null) {
            return false;
        }
        fireEvent(kind, hostWindow, location + "," + size);
        return true;
    }

    /** Recalculates the document of a view; the number of documents recalculated. */
    public int recalculate(Object view, boolean force, boolean partial, boolean compatible) {
        fireEvent(ActionEvent.ACTION_PERFORMED, view, "recalculate");
        return 1;
    }

    public void insertAnalog(Object o, int type) {
        putKey(Integer.valueOf(type), o);
    }

    public Object loadObject(int id, int size, Object o, byte[] data) {
        if (data == null || size <= 0) {
            return null;
        }
        byte[] copy = new byte[Math.min(size, data.length)];
        System.arraycopy(data, 0, copy, 0, copy.length);
        putKey(Integer.valueOf(id), copy);
        return copy;
    }

    public void prepareClipboard() {
        putKey("NoSysClip", null);
    }

    /** The colour palette of a document, stored per document; the context's own by default. */
    public app.chart.style.ColorPalette getPalette(Object doc) {
        Object p = properties.get(doc);
        return p instanceof app.chart.style.ColorPalette ? (app.chart.style.ColorPalette) p : getColorPalette();
    }

    public int[] getPaletteIndices(Object doc) {
        Object p = properties.get(new Object[] {doc}.getClass());
        return p instanceof int[] ? (int[]) p : new int[0];
    }

    /** Runs a self test: the test class is stored, so the test can find this context. */
    public void startTest(Object test, Object key) {
        putKey(key, test);
    }

    // ---- more state the callers read and set ----

    /** Two switches known only by their short names, kept for whoever sets them. */
    public boolean axFlag;
    public boolean azFlag;

    public boolean ax() {
        return axFlag;
    }

    public boolean az() {
        return azFlag;
    }

    public void doSpecial(int cmd, int source, int index, Object arg) {
        executeCommand(cmd, arg);
    }

    /** A macro can be recorded while the recorder runs and the document can be edited. */
    public boolean canRecordMacro() {
        return hasMacroRecorder() && canEdit();
    }

    /** Bits of state that callers set, test and clear by mask. */
    private int stateBits;

    public void reset(int mask) {
        stateBits &= ~mask;
    }

    public boolean hasState(int mask) {
        return (stateBits & mask) != 0;
    }

    public boolean checkFlag(int bit) {
        return (stateBits & (1 << (bit & 31))) != 0;
    }

    public void notifyChange(int id, boolean on) {
        fireEvent(id, this, Boolean.valueOf(on));
    }

    /** A setting by its group, section and id; the stored value or null. */
    public Object getSetting(int group, int section, int id) {
        return properties.get(group + ":" + section + ":" + id);
    }

    public Object getSetting(int group, int section, Object type, int id) {
        Object v = properties.get(group + ":" + section + ":" + id);
        return type instanceof Class && !((Class) type).isInstance(v) ? null : v;
    }

    public String getFolder(int id) {
        return AppPaths.getPath(id);
    }

    /** The undo managers of the documents that keep their own. */
    private static final HashMap undoManagers = new HashMap();

    public static Object findUndoManager(Object doc) {
        return undoManagers.get(doc);
    }

    public static void putUndoManager(Object doc, Object manager) {
        if (manager == null) {
            undoManagers.remove(doc);
        } else {
            undoManagers.put(doc, manager);
        }
    }

    /** Makes a document of this context the one in front, of the given view type. */
    public void initDocument(Object doc, int viewType) {
        if (doc instanceof Document2) {
            setActiveDocument((Document2) doc);
        }
        setMode(viewType);
    }

    /** Opens each dropped file (a File, a list of them, or a path). */
    public void dropFiles(Object view, Object where, Object dropped) {
        if (dropped instanceof java.util.List) {
            for (Object f : (java.util.List) dropped) {
                dropFiles(view, where, f);
            }
        } else if (dropped instanceof File) {
            openDocument(-1, ((File) dropped).getPath(), 0);
        } else if (dropped instanceof String) {
            openDocument(-1, (String) dropped, 0);
        }
    }

    public void restoreFocus() {
        Object view = getActiveView();
        if (view instanceof Component) {
            ((Component) view).requestFocus();
        } else if (this.mainFrame != null) {
            this.mainFrame.requestFocus();
        }
    }

    public void cancelPendingAction() {
        activeTool = null;
        editPending = false;
    }

    /** A new window of this context's type, showing the same documents. */
    public void newWindow() {
        createApplication(this.docType, null, 0);
    }

    public boolean hasMenuOffset() {
        return this.mainFrame != null && this.mainFrame.getJMenuBar() != null;
    }

    /** True when this context is the one in front; with bring set, it is brought to the front. */
    public boolean checkActive(boolean bring) {
        if (current != this && bring) {
            showMainFrame();
        }
        return current == this;
    }

    public boolean hasActiveDocument() {
        return getActiveDocument() != null;
    }

    /** Opens what a web launch names (a path or a URL given as a string). */
    public void openWebLaunch(Object what) {
        if (what != null) {
            processShellCommand(String.valueOf(what));
        }
    }

    /** True while typed input goes to an editor of this context. */
    private boolean inputActive;

    public void releaseInput() {
        inputActive = false;
    }

    public void endInput() {
        inputActive = false;
        stopEditing();
    }

    /** The ink tools: the states of their buttons, and whether an ink insert runs. */
    private int[] inkButtons = new int[0];
    private boolean inkInserting;

    public void updateInkButtons(int[] states) {
        inkButtons = states != null ? (int[]) states.clone() : new int[0];
        refreshLayout();
    }

    public void exitInkInsert() {
        inkInserting = false;
        setInkMarkState(0);
    }

    /** The command states kept by beginInsert and prepareCreate, for endInsert to put back. */
    private int[] keptStates;
    private int[] createState;

    public void beginInsert(int[] states) {
        keptStates = getStates();
        setStates(states);
        editPending = true;
    }

    public void endInsert() {
        editPending = false;
        restoreStates();
    }

    public void restoreStates() {
        if (keptStates != null) {
            setStates(keptStates);
            keptStates = null;
        }
    }

    public void restoreEditState() {
        restoreStates();
        editPending = false;
    }

    public void prepareCreate(int[] state) {
        createState = state;
    }

    public void clearCreateState() {
        createState = null;
    }

    public void refreshCreateState() {
        if (createState != null) {
            setStates(createState);
        }
    }

    public void refreshView() {
        Object view = getActiveView();
        if (view instanceof Component) {
            ((Component) view).repaint();
        } else {
            repaintAll();
        }
    }

    public void endDrag() {
        dragActive = false;
    }

    public void finishPaste() {
        pendingPaste = false;
    }

    public void clearToolState() {
        activeTool = null;
        setToolMode(0);
    }

    /** The palette kept for a document, else the context's default palette. */
    public app.chart.style.ColorPalette getDocumentPalette(Object doc) {
        Object p = properties.get(doc);
        return p instanceof app.chart.style.ColorPalette ? (app.chart.style.ColorPalette) p : getDefaultColorPalette();
    }

    /** Makes content of a kind by its type: what is kept under the type's id. */
    public Object createContent(int kind, int type, Object a, Object b) {
        return idValue(type);
    }

    public void setEditing(boolean on, int how) {
        setEditing(on);
    }

    public static AppContext2 getCurrent() {
        return findContext(null);
    }

    /** The control of the application frame of this context, made on first use. */
    private app.control.MainControl appControl;

    public app.control.MainControl getApp() {
        if (appControl == null) {
            appControl = new app.control.MainControl(this);
        }
        return appControl;
    }

    /** Shows a message in a box owned by the context's frame. */
    public void showMessage(String text) {
        MessageBox.showMessage(getFrame(), text);
    }

    /** Sets a named font size for the context's dialogs (size names or points). */
    public void setNamedFontSize(Object context, boolean named) {
        putKey("namedFontSize", Boolean.valueOf(named));
    }

    /** Output (such as an exported PDF) is kept in memory rather than written to a file. */
    public boolean useMemoryOutput() {
        return AppContext2.memoryFileMode;
    }


    // ---- members the rest of the program reads and sets ----

    /** The options of the application. */
    public DocumentSettings getOptions() {
        return docSettings;
    }

    /** The action table of this context, which enables and performs the commands by id. */
    public ActionManager getActionManager() {
        return actionManager;
    }

    /**
     * The view that takes the front context's input: the view of its active document window, or
     * the one last set by setActiveView while no window has one.
     */
    public static CallbackHandler getActiveView() {
        CallbackHandler v = current != null ? current.getMainView() : null;
        return v != null ? v : activeView;
    }

    public EditMediator getMediator() {
        return mediator;
    }

    /**
     * The shape mediator of the view in front: that of the active document panel, or the one set
     * in shapeMediator while the view in front has none.
     */
    public IShapeMediator getShapeMediator() {
        CallbackHandler view = getActiveView();
        IShapeMediator m = view instanceof DocumentPanel ? ((DocumentPanel) view).getShapeMediator() : null;
        return m != null ? m : shapeMediator;
    }

    public static int getAppType() {
        return appType;
    }

    public Frame getMainFrame() {
        return mainFrame;
    }

    public ConfigStore getDocumentManager() {
        return configStore;
    }

    public AppContext2 getMainControl() {
        return mainControl;
    }

    public TextView getActiveEditor() {
        return activeEditor;
    }

    public DocWindowManager getWindowManager() {
        return windowManager;
    }

    public SpreadsheetView getWorkbook() {
        return workbook;
    }

    public static FormulaBar formulaBar;

    public static int appType;

    public boolean isRecording() {
        return recording;
    }

    public ViewState getViewState() {
        return viewState;
    }

    public AppContext2 mainControl;

    public void setRecording(boolean a0) {
        recording = a0;
    }

    public CallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    public CallbackHandler getView() {
        return view;
    }

    public static void setBusy(boolean a0) {
        busy = a0;
    }

    public emo.equ.navigation.ChartModel getChartModel() {
        if (chartModel == null) {
            chartModel = new emo.equ.navigation.ChartModel(this);
        }
        return chartModel;
    }

    public CallbackHandler getHandler() {
        return handler;
    }

    /** The window of the document in front, whose document the commands act on; null while none is open. */
    public ActionInfo getDocumentHolder() {
        return windowManager != null ? windowManager.activeWindow : null;
    }

    public Object getStatus() {
        return status;
    }

    public CommandRouter getCommands() {
        return commands;
    }

    public MenuResource menuResource;

    public CommandRouter commands = new CommandRouter(this);

    public Object getInputState() {
        return inputState;
    }

    public boolean ribbonMode;

    public EquationEditor getEquationEditor() {
        return equationEditor;
    }

    public static int appMode;

    public Object getDocumentSecurity() {
        return documentSecurity;
    }

    public JPanel mainPanel;

    public ToolBarManager toolBars;

    public Object getWorkspace() {
        return workspace;
    }

    public Object getViewManager() {
        return viewManager;
    }

    public CallbackHandler getActivePanel() {
        return activePanel;
    }

    public int getViewMode() {
        return viewMode;
    }

    public Document2 getDocument() {
        return document;
    }

    public MarkSettings getMarkSettings() {
        return markSettings;
    }

    public Object getDataStore() {
        return dataStore;
    }

    /** The edit state of this context: the in-place edit that runs and its mode and flags. */
    public final EditingState editingState = new EditingState(this);

    public EditingState getEditState() {
        return editingState;
    }

    public static boolean headless;

    /** Keeps the states of the commands in step with the windows, documents and selection. */
    public CommandStateController controller;

    public StatusBar getStatusBar() {
        return statusBar;
    }

    /** The cell status of the sheets of this context: its edit mode, status bar panel and input state. */
    private CellEditController cellStatus;

    /** The cell status of this context's sheets, made on first use. */
    public CellEditController getCellStatus() {
        if (cellStatus == null) {
            cellStatus = new CellEditController(this);
        }
        return cellStatus;
    }

    /** The native host shell that holds this context's window in its tabs; none on this build. */
    public Shell shell;

    public CommandStateController getCommandState() {
        return controller;
    }

    public ControlState getControlState() {
        return controlState;
    }

    public Object getReferenceResult() {
        return referenceResult;
    }

    public String getPrinterName() {
        return printerName;
    }

    /** The control of the application frame, as getApp() made it (the start makes it first). */
    public app.control.MainControl getAppControl() {
        return appControl;
    }

    public IAutoShapeManager getSelectionState() {
        return autoShapeManager;
    }

    public int getKind() {
        return kind;
    }

    public Object getBinderManager() {
        return binderManager;
    }

    /** The command state array that setStates and beginInsert keep (slot 1 the shape type, slot 2 the edit step); read under this name too. */
    public int[] getSelectionInfo() {
        return getStates();
    }

    public int getState() {
        return state;
    }

    public CallbackHandler getCurrentHandler() {
        return currentHandler;
    }

    public DocumentPanel getDocumentInfo() {
        return documentInfo;
    }

    public Object getAttributes() {
        return attributes;
    }

    public static int getAppMode() {
        return appMode;
    }

    public int flags;

    /** The numbered on/off flags of this context. */
    public final NumberedFlags flagSet = new NumberedFlags();

    public int getDocumentKind() {
        return documentKind;
    }

    /** What the application object model reaches of this context, made on first use. */
    public ApiKit getApiKit() {
        if (apiKit == null) {
            apiKit = new ApiKit(this);
        }
        return apiKit;
    }

    public Object getToolbar() {
        return toolbar;
    }

    public Object window;

    public int viewMode;

    public Object getRecordManager() {
        return recordManager;
    }

    public static int runMode;

    public int getFlags() {
        return flags;
    }

    public IShapeMediator getActiveMediator() {
        return activeMediator;
    }

    /** The clipboard every context of the process shares; made on first use. */
    public IClipBoard getClipBoard() {
        synchronized (AppContext2.class) {
            if (sharedClipBoard == null) {
                sharedClipBoard = new IClipBoard();
            }
        }
        return sharedClipBoard;
    }

    private static IClipBoard sharedClipBoard;

    /** The progress of long tasks in the status bar. */
    public ProgressPanel progress;

    public Frame owner;

    public Object getFocusTracker() {
        return focusTracker;
    }

    public Object getCharFormat() {
        return charFormat;
    }

    public CallbackHandler getCurrentView() {
        return currentView;
    }

    public static boolean embedded;

    public int editMode;

    public static Frame getActiveFrame() {
        return activeFrame;
    }

    public Object getEditorView() {
        return editorView;
    }

    /** The view of this context's active window; null while no window is open. */
    public CallbackHandler getMainView() {
        ActionInfo w = windowManager != null ? windowManager.activeWindow : null;
        return w != null && w.target instanceof CallbackHandler ? (CallbackHandler) w.target : null;
    }

    public ShapeController getActiveController() {
        return activeController;
    }

    public TabManager tabManager;

    public Object getHost() {
        return host;
    }

    public Object getToolbarManager() {
        return toolbarManager;
    }

    public Object getEditor() {
        return editor;
    }

    public int getProductType() {
        return productType;
    }

    public Object getFileManager() {
        return fileManager;
    }

    public int embedLevel;

    public Object getApplication() {
        return application;
    }

    /**
     * The request hub of the panel in front: a sheet view serves the shape, chart and cell
     * requests by code; null while the panel in front serves none.
     */
    public ObjectMediatorHub getMediatorHub() {
        return activePanel instanceof ObjectMediatorHub ? (ObjectMediatorHub) activePanel : null;
    }

    public int stateFlags;

    public Object getActionContext() {
        return actionContext;
    }

    public Object getViewOptions() {
        return viewOptions;
    }

    public ViewState viewState;

    public AppSession getSession() {
        return session;
    }

    public Object docManager;

    public FileAccess fileService;

    public int viewKind;

    public Object uiPanel;

    public int launchMode;

    public int uiFlags;

    public static FormulaBar getFormulaBar() {
        return formulaBar;
    }

    public int getApplicationType() {
        return applicationType;
    }

    public static boolean embeddedMode;

    public NavigationPanel getTaskPaneManager() {
        return navPanel;
    }

    public static boolean batchMode;

    public CallbackHandler getActiveHandler() {
        return activeHandler;
    }

    /** The account service of the application: logs the user in and out and knows the user logged in. */
    public app.cloud.account.ShareAccountManager getAccountService() {
        return app.cloud.account.ShareAccountManager.getInstance();
    }

    /** Whether a handler is active now, to which the format commands are also passed on. */
    public boolean hasActiveHandler() {
        return activeHandler != null;
    }

    public boolean customDecorated;

    public Object editState;

    public Object getDrawing() {
        return drawing;
    }

    public ColorPalette getColorPalette() {
        return colorPalette;
    }

    public Object getEnvironment() {
        return environment;
    }

    public FileLoader loader;

    public static boolean e;

    public Object getCommandCenter() {
        return commandCenter;
    }

    public Object taskPanel;

    public Object getDisplayState() {
        return displayState;
    }

    /** The view and format state of this context (its display mode, view mode and zoom). */
    public ViewState getViewSettings() {
        return viewState;
    }

    public Object getAppState() {
        return appState;
    }

    public Object viewActions;

    public Object getEventManager() {
        return eventManager;
    }

    public static boolean readOnly;

    public Document2 getActiveDocument() {
        return activeDocument;
    }

    public static Frame mainWindow;

    public Frame frame;

    public MenuResource getMenuManager() {
        return menuResource;
    }

    public Object getFunctionState() {
        return functionState;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public TextView getTextView() {
        return textView;
    }

    public ObjectMediatorHub getSpreadsheet() {
        return spreadsheet;
    }

    public Frame getOwnerWindow() {
        return ownerWindow;
    }

    public Object embedContainer;

    public boolean darkTheme;

    public static int processType;

    public ExtensionManager extension;

    public Object getConstants() {
        return constants;
    }

    public Object getActions() {
        return actions;
    }

    public ShapeController getShapeController() {
        return shapeController;
    }

    public static int getRunMode() {
        return runMode;
    }

    public ExtensionManager extensionManager;

    public Object registry;

    public Object panelManager;

    public boolean ribbonUI;

    public static boolean noWindow;

    public byte pendingState;

    public Object getProperties() {
        return properties;
    }

    public Object getSheetHost() {
        return sheetHost;
    }

    public Object getPropertyTable() {
        return propertyTable;
    }

    public MenuItemList menuFactory;

    public static boolean locked;

    public Object getBookManager() {
        return bookManager;
    }

    public Object getBooks() {
        return books;
    }

    public Object getWindow() {
        return window;
    }

    /** The kind of view in front: 1 a text view, 2 a slide view. */
    public int getViewKind() {
        return viewKind;
    }

    /** The open documents (binders) of the context, found by path: the document store. */
    public int getViewType() {
        return viewType;
    }

    public int getDpiScale() {
        return dpiScale;
    }

    public Object getActionRegistry() {
        return actionRegistry;
    }

    public static void setLoading(boolean a0) {
        loading = a0;
    }

    public HighlightOptions getHighlightOptions() {
        return highlightOptions;
    }

    public DisplayOptions getDisplaySettings() {
        return displaySettings;
    }

    public Object getWindowList() {
        return windowList;
    }

    public boolean isReady() {
        return ready;
    }

    public Boolean getService(String a0) {
        return (Boolean) properties.get(a0);
    }

    public int closeFlags;

    public Object actions;

    public boolean isTracking() {
        return tracking;
    }

    public String getPrinterSetting() {
        return printerSetting;
    }

    public Object getSheetControl() {
        return sheetControl;
    }

    public SlideEditorPanel getEditorPanel() {
        return editorPanel;
    }

    public void setEventsEnabled(boolean a0) {
        eventsEnabled = a0;
    }

    public String getSelectedPrinter() {
        return selectedPrinter;
    }

    public FloatingToolbar floatingToolbar;

    public boolean isEmbedded;

    public Object docHost;

    public Object getRevisionView() {
        return revisionView;
    }

    public static int edition;

    public static boolean silentMode;

    public Object getAppCore() {
        return appCore;
    }

    public Object panelHost;

    public SheetView getSheetView() {
        return sheetView;
    }

    public Object components;

    public Object getStateManager() {
        return stateManager;
    }

    public Object getInsertBoxHandler() {
        return insertBoxHandler;
    }

    public boolean backstageMode;

    public boolean newLayout;

    public Object getAttribute(Object a0) {
        return properties.get(a0);
    }

    public Object getFrameManager() {
        return frameManager;
    }

    public static boolean debugMode;

    public Object getEditorState() {
        return editorState;
    }

    public Object getBook() {
        return book;
    }

    public Object margin;

    public Object getToolBarSettings() {
        return toolBarSettings;
    }

    public Object getActionKit() {
        return actionKit;
    }

    public boolean useSettingsPanel;

    /** The host of this context when it runs inside another program's window; null otherwise. */
    public ChildHost child;

    public AppEvents events = new AppEvents();

    /** The host that embeds a context's window. */
    public interface ChildHost {
        /** Takes the context's window into the host. */
        void attach();

        /** Whether the host lets the context close; ask lets it ask the user. */
        boolean canClose(boolean ask);

        void refresh(Object what, Object data);
    }

    /** What ends the process in place of System.exit, where a host decides it. */
    public interface ExitHandler {
        void exit();
    }

    /** The page of the navigation panel that was shown when its slots last closed. */
    public int navPageId = -3;

    public Object getFileInfo() {
        return fileInfo;
    }

    public HistoryTimer historyTimer;

    public static boolean webMode;

    public ShapeFormatCommand getCommandDispatcher() {
        return commandDispatcher;
    }

    public FileAccess getFileService() {
        return fileService;
    }

    public Object getRecentFiles() {
        return recentFiles;
    }

    public Object getUserInfo() {
        return userInfo;
    }

    public Object getActiveDialog() {
        return activeDialog;
    }

    public Object statusPanel;

    public Permissions getPermissions() {
        return permissions;
    }

    public HashMap getMergeCache() {
        return mergeCache;
    }

    public TextFormatUtils getFormatState() {
        return formatState;
    }

    public static boolean skipChecks;

    public Object workspace;

    public Permissions permissions;

    public Object getEventBus() {
        return eventBus;
    }

    public boolean compactMode;

    public ActionTarget getActionTarget() {
        return actionTarget;
    }

    public void setPrinterName(String a0) {
        printerName = a0;
    }

    public Pane getActivePane() {
        return activePane;
    }

    public int getDocumentType() {
        return documentType;
    }

    public int dialogDepth;

    public String getCurrentPrinter() {
        return currentPrinter;
    }

    public Object getCommandBar() {
        return commandBar;
    }

    public Object getUnitSettings() {
        return unitSettings;
    }

    public boolean ui2019;

    public Object getSheetSettings() {
        return sheetSettings;
    }

    public StatusBar statusBar;

    public boolean calcServer;

    public ViewBuilder getViewBuilder() {
        return viewBuilder;
    }

    public int getPrintMode() {
        return printMode;
    }

    public boolean isActive() {
        return active;
    }

    public Object getCellInput() {
        return cellInput;
    }

    public boolean renderingClip;

    public Object getDocumentSession() {
        return documentSession;
    }

    public void setUpdating(boolean a0) {
        updating = a0;
    }

    public boolean schemeColors;

    public boolean menuEnabled;

    public void setRangeChooserActive(boolean a0) {
        rangeChooserActive = a0;
    }

    public Object getMathProps() {
        return mathProps;
    }

    public Object getMainPane() {
        return mainPane;
    }

    public Frame getOwnerFrame() {
        return ownerFrame;
    }

    public Object getEmbedEditor() {
        return embedEditor;
    }

    public int getIconStyle() {
        return iconStyle;
    }

    public Object exporter;

    public ComponentHelper componentHelper;

    public static boolean isSetupMode;

    public CallbackHandler getViewHandler() {
        return viewHandler;
    }

    public void setRefreshing(boolean a0) {
        refreshing = a0;
    }

    public NavigationPanel navPanel;

    public Object infoBar;

    public Object getKeyBindings() {
        return keyBindings;
    }

    public Object getWindowState() {
        return windowState;
    }

    public void setProgressVisible(boolean a0) {
        progressVisible = a0;
    }

    public static boolean busy;

    public Object getDocumentOps() {
        return documentOps;
    }

    public NativeTabHandler tabHandler;

    public static boolean closing;

    public int getMediatorType() {
        return mediatorType;
    }

    public Object getSelectionSource() {
        return selectionSource;
    }

    public Object getSelectionContext() {
        return selectionContext;
    }

    public Object getNetFileHandler() {
        return netFileHandler;
    }

    public DocumentPanel getDocumentPanel() {
        return documentPanel;
    }

    public Object getObjectManager() {
        return objectManager;
    }

    public int language;

    public static boolean isCompactLayout() {
        return compactLayout;
    }

    public static Frame activeFrame;

    public Object mainView;

    public static boolean suspended;

    public int getCurrentLevel() {
        return currentLevel;
    }

    public Object getPaneToggle() {
        return paneToggle;
    }

    public Object flagStore;

    public TraceLog getLogger() {
        return logger;
    }

    public Object saver;

    public Object getUserPaths() {
        return userPaths;
    }

    public boolean skinEnabled;

    public int getAppIndex() {
        return appIndex;
    }

    public int editionType;

    public Object getServices() {
        return services;
    }

    public Object wizardWindow;

    public Object commandBar;

    public boolean ioContext;

    public int partType;

    public boolean ribbonStyle;

    public Object getEditView() {
        return editView;
    }

    public Object getDocumentOptions() {
        return documentOptions;
    }

    public Component getMainComponent() {
        return mainComponent;
    }

    public boolean dark;

    public Object actionRouter;

    public Object inputTarget;

    public char closeState;

    public Object getHomeFrame() {
        return homeFrame;
    }

    public Object getDocHolder() {
        return docHolder;
    }

    public int getDocLevel() {
        return docLevel;
    }

    public int getSelectionKind() {
        return selectionKind;
    }

    public Object getColorCache() {
        return colorCache;
    }

    public Object getValueParser() {
        return valueParser;
    }

    public Object getModeSettings() {
        return modeSettings;
    }

    public Object getCellEditorManager() {
        return cellEditorManager;
    }

    public int getInkMarkState() {
        return inkMarkState;
    }

    public boolean modernStyle;

    public static boolean defaultCursorOnly;

    public void setAutoCalc(boolean a0) {
        autoCalc = a0;
    }

    public Object getDocumentState() {
        return documentState;
    }

    public static boolean nativeDisabled;

    public Object getDocFrame() {
        return docFrame;
    }

    public static Frame getMainWindow() {
        return mainWindow;
    }

    public boolean isControlToolboxOpen() {
        return controlToolboxOpen;
    }

    public Object getControlToolbox() {
        return controlToolbox;
    }

    public boolean themeSupported;

    public int getFileFormat() {
        return fileFormat;
    }

    public int getActiveApp() {
        return activeApp;
    }

    public Object getActionCenter() {
        return actionCenter;
    }

    public Object getBorderSettings() {
        return borderSettings;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    // ---- the cell input that the sheet windows read and set ----

    /** The text typed into the active cell; empty while none is typed. */
    private String inputText = "";
    private boolean autoSwitch;

    public String getInputText() {
        return inputText;
    }

    public void setInputText(String text) {
        inputText = text == null ? "" : text;
    }

    /** True while the text typed into the cell is a formula. */
    public boolean isFormulaInput() {
        return inputText.startsWith("=");
    }

    /** True while a formula is typed in edit or input mode, so clicks on the sheet pick its references. */
    public boolean isReferenceMode() {
        return mode != 0 && isFormulaInput();
    }

    /** The header selections hold the object selection back while they set the cells. */
    public boolean isUpdateSuspended() {
        return suspendedUpdate;
    }

    public void setUpdateSuspended(boolean on) {
        suspendedUpdate = on;
    }

    /** True while a modal dialog of the context, or an object insertion, is up. */
    public boolean isModal() {
        return oleModal || modalDialog != null;
    }

    public boolean isComposing() {
        return imeCompositionActive;
    }

    public boolean isAutoSwitch() {
        return autoSwitch;
    }

    public void setAutoSwitch(boolean on) {
        autoSwitch = on;
    }

    public boolean isInputActive() {
        return inputActive;
    }

    public void setInputActive(boolean on) {
        inputActive = on;
    }

    public void setRemoteFlag(boolean a0) {
        remoteFlag = a0;
    }

    public int getStateFlags() {
        return stateFlags;
    }

    public static boolean simpleMode;

    public Object getUiState() {
        return uiState;
    }

    public Object user;

    public boolean directLogin;

    public Document2 getDocumentHandler() {
        return documentHandler;
    }

    public Object getLog() {
        return log;
    }

    public ExtensionManager ribbonHost;

    public PopupMenuPanel menuPanel;

    public Object frameListener;

    public Object[] getProperty(Object a0) {
        return (Object[]) properties.get(a0);
    }

    public void putProperty(Object a0, Object a1) {
        properties.put(a0, a1);
    }

    public Object getHistory() {
        return history;
    }

    public CallbackHandler view;

    public boolean compactBars;

    public Object getSystemSettings() {
        return systemSettings;
    }

    public int getLaunchMode() {
        return launchMode;
    }

    public static boolean isEmbedded() {
        return embedded;
    }

    public Object getViewSwitcher() {
        return viewSwitcher;
    }

    public Object getTaskPane() {
        return taskPane;
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    public Object getDialogManager() {
        return dialogManager;
    }

    public Frame getParentFrame() {
        return parentFrame;
    }

    public Methods getMediators() {
        return mediators;
    }

    public Object getDoorsManager() {
        return doorsManager;
    }

    public Object newDocType;

    public Object getMenuBar() {
        return menuBar;
    }

    public int getUiLanguage() {
        return uiLanguage;
    }

    public Object getDrawController() {
        return drawController;
    }

    public boolean webEdition;

    public void setWorking(boolean a0) {
        working = a0;
    }

    public int getObjectType() {
        return objectType;
    }

    public Object contentPane;

    public Object getCurrentDocument() {
        return currentDocument;
    }

    public boolean isRecorderReady() {
        return recorderReady;
    }

    public static boolean useModelSelection;

    public int getEditMode() {
        return editMode;
    }

    public static void setSuspended(boolean a0) {
        suspended = a0;
    }

    public static boolean legacyLayout;

    public Object getMessageService() {
        return messageService;
    }

    public static boolean defaultCursorsOnly;

    public Object getStateFactory() {
        return stateFactory;
    }

    public Object getMenuHelper() {
        return menuHelper;
    }

    public int getDataType() {
        return dataType;
    }

    public Object actionTable;

    public Object getPathProvider() {
        return pathProvider;
    }

    public int productType;

    public Object getFontSettings() {
        return fontSettings;
    }

    public void setLayoutLocked(boolean a0) {
        layoutLocked = a0;
    }

    public Object getStatusManager() {
        return statusManager;
    }

    public void setTopmost(boolean a0) {
        topmost = a0;
    }

    public static void setOleModal(boolean a0) {
        oleModal = a0;
    }

    public static boolean oleInserting;

    public Object getAreaManager() {
        return areaManager;
    }

    public void setFrozen(boolean a0) {
        frozen = a0;
    }

    public Object getEngine() {
        return engine;
    }

    public int clientHandle;

    public ConfigStore configStore;

    public boolean showOnStart;

    public void setSwitchEnabled(boolean a0) {
        switchEnabled = a0;
    }

    public boolean hidden;

    public static ExitHandler exitHandler;

    public boolean useAltIcons;

    public Object getSpreadsheetApp() {
        return spreadsheetApp;
    }

    /** The clipboard task panel of this context; made on first use. */
    public ClipBoardPanel getClipPanel() {
        if (clipPanel == null) {
            clipPanel = new ClipBoardPanel(this);
        }
        return clipPanel;
    }

    public boolean legacyNumbers;

    public Object getBarHost() {
        return barHost;
    }

    public ObjectMediatorHub getSheetComponent() {
        return sheetComponent;
    }

    public static boolean compatMode;

    public Object getDrawHandler() {
        return drawHandler;
    }

    public Object getActiveCellSheet() {
        return activeCellSheet;
    }

    public void setAutoUpdate(boolean a0) {
        autoUpdate = a0;
    }

    public Object getBorderPainter() {
        return borderPainter;
    }

    public void setRedrawEnabled(boolean a0) {
        redrawEnabled = a0;
    }

    public Object panel;

    public Object getDialogState() {
        return dialogState;
    }

    public Object getStatusUpdater() {
        return statusUpdater;
    }

    public boolean iconTheme;

    public boolean altIconSet;

    public Object getEditController() {
        return editController;
    }

    public static boolean focusLocked;

    public Object getPropertyStore() {
        return propertyStore;
    }

    public int getLaunchType() {
        return launchType;
    }

    public boolean isQuickEditMode() {
        return quickEditMode;
    }

    public boolean isTouchMode() {
        return touchMode;
    }

    public static boolean loading;

    public static boolean disabled;

    public boolean inPlaceEditing;

    public SystemInfo getSystemInfo() {
        if (systemInfo == null) {
            systemInfo = new SystemInfo();
        }
        return systemInfo;
    }

    public int getModeFlags() {
        return modeFlags;
    }

    public Object getHandlerRegistry() {
        return handlerRegistry;
    }

    public boolean suspendedEditing;

    public boolean suspendedPreview;

    public boolean suspendedUpdate;

    public Object getDataProvider() {
        return dataProvider;
    }

    public boolean isLoading;

    public boolean isClosing;

    public boolean isReadOnly;

    public Object getToolState() {
        return toolState;
    }

    public int loginState;

    public Document2 document;

    public Object navigator;

    public boolean darkTitle;

    public Object i;

    public int startMode;

    public Object statusView;

    public int documentType;

    public EventCenter eventCenter = new EventCenter(this);

    public int getSelectionCount() {
        return selectionCount;
    }

    public static Window getActiveWindow() {
        return activeWindow;
    }

    public RecentFiles getRecentFileList() {
        return recentFileList;
    }

    /** Puts the file of the document open at exit at the top of the recent file list. */
    public void rememberFile(File file, Document2 doc) {
        if (recentFileList != null) {
            recentFileList.addRecentFile(file.getPath());
        }
    }

    public int shellMode;

    public Object ribbon;

    /** The owner that the arrow buttons of this context's panels are made with: the context itself. */
    public final AppContext2 arrowOwner = this;

    public boolean alternateTheme;

    public Object frameController;

    public int getDisplayMode() {
        return displayMode;
    }

    public int getLevelCount() {
        return levelCount;
    }

    public boolean multiWindow;

    public Object getEditStatus() {
        return editStatus;
    }

    public boolean groupMode;

    public Object getPathConfig() {
        return pathConfig;
    }

    public int getDocumentPath() {
        return documentPath;
    }

    public boolean isTrackingChanges() {
        return trackingChanges;
    }

    public Object getPasteHelper() {
        return pasteHelper;
    }

    public Object getFontSizeBox() {
        return fontSizeBox;
    }

    public Object container;

    public boolean alignButton;

    public Object sheetCommands;

    public static boolean disposing;

    public static boolean stopped;

    /** The command state array that setStates and beginInsert keep (slot 1 the shape type, slot 2 the edit step); read under this name too. */
    public int[] getCommandIds() {
        return getStates();
    }

    public boolean isCompactMode() {
        return compactMode;
    }

    public ActionInfo getActiveAction() {
        return activeAction;
    }

    public Object focusManager;

    public Object viewManager;

    public Object getDoorManager() {
        return doorManager;
    }

    public Object getProtection() {
        return protection;
    }

    public Object getChartHost() {
        return chartHost;
    }

    public boolean previewingTable;

    public Object getSheetContext() {
        return sheetContext;
    }

    public Object getSelectionHolder() {
        return selectionHolder;
    }

    public int state;

    public Object getWindowControl() {
        return windowControl;
    }

    public FrameInfo getFrameInfo() {
        return frameInfo;
    }

    public Object getUndoModule() {
        return undoModule;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ConfigStore getStore() {
        return store;
    }

    public void setRepaintEnabled(boolean a0) {
        repaintEnabled = a0;
    }

    public Object getEmbedService() {
        return embedService;
    }

    public Object getSelectionMonitor() {
        return selectionMonitor;
    }

    public Object captureFrame;

    public Object getBinders() {
        return binders;
    }

    public Object getStateController() {
        return stateController;
    }

    public int getStatusFlags() {
        return statusFlags;
    }

    public Object getHelpState() {
        return helpState;
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static boolean plainCursors;

    public Object getActiveSheet() {
        return activeSheet;
    }

    public boolean exporting;

    public boolean isRangeChooserActive() {
        return rangeChooserActive;
    }

    public static boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public Object getSettingStore() {
        return settingStore;
    }

    public int viewType;

    public Object getFrameView() {
        return frameView;
    }

    public int getProductMode() {
        return productMode;
    }

    public Object getViewKit() {
        return viewKit;
    }

    public Object getLinkService() {
        return linkService;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public boolean newStyle;

    public static boolean memoryFileMode;

    public Object uiState;

    public ShapeController getFormatHelper() {
        return formatHelper;
    }

    public int modeFlags;

    public Object mainDocument;

    public Object equationContext;

    public int currentTab;

    public EditSessionHandler getSessionHandler() {
        return sessionHandler;
    }

    public boolean inPaste;

    public Object getBookContext() {
        return bookContext;
    }

    public Object getPainterTool() {
        return painterTool;
    }

    public Document2 getDoc() {
        return doc;
    }

    public Object getDocumentFrame() {
        return documentFrame;
    }

    public Object getCellStore() {
        return cellStore;
    }

    public void setRecalcEnabled(boolean a0) {
        recalcEnabled = a0;
    }

    public Object getActiveBook() {
        return activeBook;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public Object getFormulaAssist() {
        return formulaAssist;
    }

    public Object getShapeView() {
        return shapeView;
    }

    public boolean doubleEditing;

    public Object streamOptions;

    public Vector openDocuments;

    public Object prompt;

    public void setInkMarkState(int a0) {
        inkMarkState = a0;
    }

    public static boolean browserCompat;

    public boolean isTabletMode() {
        return tabletMode;
    }

    public boolean isDragMode() {
        return dragMode;
    }

    public boolean isDragBlocked() {
        return dragBlocked;
    }

    public boolean isStickyKeys() {
        return stickyKeys;
    }

    public int getLockFlags() {
        return lockFlags;
    }

    public FontState getFontState() {
        if (fontState == null) {
            fontState = new FontState();
        }
        return fontState;
    }

    public Object getCursorState() {
        return cursorState;
    }

    public Object getModules() {
        return modules;
    }

    public Object licenseState;

    /** The context's view state: callers read its mode (-1, 1, 2; 0 the normal view), as getModeInfo. */
    public ViewState getLayoutInfo() {
        return viewState;
    }

    public Frame ownerWindow;

    public int busyLevel;

    public boolean isPresenting() {
        return presenting;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    public int getType() {
        return type;
    }

    public static boolean legacyMode;

    public static boolean sheetMode;

    public Object getPictureContext() {
        return pictureContext;
    }

    public static boolean imeInput;

    public Object getToggleStates() {
        return toggleStates;
    }

    public Object getHelper() {
        return helper;
    }

    public int getEditFlags() {
        return editFlags;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public int currentAppType;

    public Object getViewComponent() {
        return viewComponent;
    }

    public Object getAttrs() {
        return attrs;
    }

    public Object getCurrentSheet() {
        return currentSheet;
    }

    public boolean isRemoteFlag() {
        return remoteFlag;
    }

    public Object getActiveControl() {
        return activeControl;
    }

    public boolean editFlag;

    public Object progressMonitor;

    public Object getRegistry() {
        return registry;
    }

    public CallbackHandler getCallbacks() {
        return callbacks;
    }

    public Object getArrowValues() {
        return arrowValues;
    }

    public Object getAccountInfo() {
        return accountInfo;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public Object startPage;

    public Object hostFrame;

    public Object getMainApp() {
        return mainApp;
    }

    public boolean ready;

    public Object getFeatureSet() {
        return featureSet;
    }

    public Object getSessionInfo() {
        return sessionInfo;
    }

    public IAutoShapeManager autoShapeManager;

    public Object shellContext;

    public int displayMode;

    public int windowFlags;

    public boolean ribbonPresent;

    public Object getHints() {
        return hints;
    }

    public Object getRuntime() {
        return runtime;
    }

    public Object getCalcManager() {
        return calcManager;
    }

    public int getMenuListenerCount() {
        return menuListenerCount;
    }

    public boolean keyTipsEnabled;

    public boolean isExtendedToolbar() {
        return extendedToolbar;
    }

    public boolean isFullScreenMode() {
        return fullScreenMode;
    }

    public Object titleBar;

    public int eventFlags;

    public void setActive(boolean a0) {
        active = a0;
    }

    public Object frameRegistry;

    public Object windowState;

    public int statusFlags;

    public boolean isCompact() {
        return compact;
    }

    public Object getSelectionModel() {
        return selectionModel;
    }

    public static void setPerforming(boolean a0) {
        performing = a0;
    }

    public int windowIndex;

    public Object getFlagState() {
        return flagState;
    }

    public int getStorageIndex() {
        return storageIndex;
    }

    public static boolean frameMode;

    public boolean suppressFocus;

    public static boolean singleDocMode;

    public int dialogCount;

    public Object currentGroup;

    public int status;

    public boolean altStyle;

    public boolean started;

    public static void setImporting(boolean a0) {
        importing = a0;
    }

    public Object getNavigator() {
        return navigator;
    }

    public Object getFrameControl() {
        return frameControl;
    }

    public Object currentDocument;

    public Object getRecentList() {
        return recentList;
    }

    public void setPainting(boolean a0) {
        painting = a0;
    }

    public boolean isDocumentTracking() {
        return documentTracking;
    }

    public Object getDocumentFactory() {
        return documentFactory;
    }

    public Object getSecurity() {
        return security;
    }

    /** The view state of this context, whose mode (-1, 1, 2; 0 for the normal view) the callers read. */
    public ViewState getModeInfo() {
        return viewState;
    }

    public Object paneShown;

    public Object cursorControl;

    public void setAnimationApply(boolean a0) {
        animationApply = a0;
    }

    public void setActionMode(int a0) {
        actionMode = a0;
    }

    public Object getShapeActions() {
        return shapeActions;
    }

    public int getProtectionState() {
        return protectionState;
    }

    public Object getMaterialLibrary() {
        return materialLibrary;
    }

    public boolean isNetworkEdit() {
        return networkEdit;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean activeEdit;

    public void setEditMode(int a0) {
        editMode = a0;
    }

    public int getEditType() {
        return editType;
    }

    public Object getViewFactory() {
        return viewFactory;
    }

    public Object getUndo() {
        return undo;
    }

    public Object taskPane;

    public void setCurrentPrinter(String a0) {
        currentPrinter = a0;
    }

    public static boolean standalone;

    public Object getPrefs() {
        return prefs;
    }

    public Object getStyleState() {
        return styleState;
    }

    public Object getInfo() {
        return info;
    }

    public int getActionFlags() {
        return actionFlags;
    }

    public boolean printingPreview;

    public Object getUndoManager() {
        return undoManager;
    }

    public Object shapeLayer;

    public Object getObjectState() {
        return objectState;
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public Object getWorkbookIndex() {
        return workbookIndex;
    }

    public Object penListener;

    public Object context;

    public Object splashPanel;

    public int getAllowedKind() {
        return allowedKind;
    }

    public FileLoader getDocumentLoader() {
        return loader;
    }

    public Object getMainBinder() {
        return mainBinder;
    }

    public Object remoteService;

    public void setAutoRecalc(boolean a0) {
        autoRecalc = a0;
    }

    public Object getPolicy() {
        return policy;
    }

    public int getCursorMode() {
        return cursorMode;
    }

    public static boolean setupDisabled;

    public Object getDocManager() {
        return docManager;
    }

    public Object commandCenter;

    public PropertyInspectorDialog getInspector() {
        return inspector;
    }

    public Object getRunSettings() {
        return runSettings;
    }

    public void setAutoRefresh(boolean a0) {
        autoRefresh = a0;
    }

    public Object getLayoutOptions() {
        return layoutOptions;
    }

    public boolean use2019Style;

    public void setViewMode(int a0) {
        viewMode = a0;
    }

    public Object getMainPanel() {
        return mainPanel;
    }

    public void setClipboardBusy(boolean a0) {
        clipboardBusy = a0;
    }

    public Object getDocumentHost() {
        return documentHost;
    }

    public Object getUndoHost() {
        return undoHost;
    }

    public void setScreenUpdating(boolean a0) {
        screenUpdating = a0;
    }

    public Object getCutCopyRange() {
        return cutCopyRange;
    }

    public Object toolBoxManager;

    public static void setEditing(boolean a0) {
        editing = a0;
    }

    public Object getControllerManager() {
        return controllerManager;
    }

    public DocumentView getDocumentView() {
        return documentView;
    }

    public boolean fitTextEnabled;

    public static boolean editLocked;

    public Object getMainModel() {
        return mainModel;
    }

    public static boolean noUi;

    public Object getWorkbooks() {
        return workbooks;
    }

    public Object eventListener;

    public boolean isUpdating() {
        return updating;
    }

    public Object getCellFlags() {
        return cellFlags;
    }

    public Object getUser() {
        return user;
    }

    public static boolean suppressed;

    public Object inputHelper;

    public Methods getCommandHub() {
        return commandHub;
    }

    public Object getDocumentStore() {
        return documentStore;
    }

    public Object getEnv() {
        return env;
    }

    public static void setWaiting(boolean a0) {
        waiting = a0;
    }

    public Object toolbar;

    public Object getFontControl() {
        return fontControl;
    }

    public static boolean isBusy() {
        return busy;
    }

    public void setRefreshEnabled(boolean a0) {
        refreshEnabled = a0;
    }

    public Object getStyleTable() {
        return styleTable;
    }

    public Object getUiManager() {
        return uiManager;
    }

    public Object getSessionHelper() {
        return sessionHelper;
    }

    public TextEditor currentEditor;

    public Object getAuxiliary() {
        return auxiliary;
    }

    public Object getRefresher() {
        return refresher;
    }

    public void setUndoEnabled(boolean a0) {
        undoEnabled = a0;
    }

    public Object getStatusModel() {
        return statusModel;
    }

    public Object iconLibrary;

    public Window getCurrentDoc() {
        return currentDoc;
    }

    public Object getSlideManager() {
        return slideManager;
    }

    public Object getShapeContext() {
        return shapeContext;
    }

    public static boolean liteEdition;

    public boolean borderVisible;

    public boolean isShown() {
        return shown;
    }

    public Object messenger;

    public boolean inputLocked;

    public Object getSelector() {
        return selector;
    }

    public boolean highContrast;

    public Object getDocRegistry() {
        return docRegistry;
    }

    public boolean largeFont;

    public static boolean lightMode;

    public Object getDataManager() {
        return dataManager;
    }

    public Object getFileOpener() {
        return fileOpener;
    }

    public SlideShowFrame showFrame;

    public Object attachment;

    public Object getLayoutManager() {
        return layoutManager;
    }

    public int targetIndex;

    public int getTargetIndex() {
        return targetIndex;
    }

    public Object getSheetState() {
        return sheetState;
    }

    public int getPanelMode() {
        return panelMode;
    }

    public Object pluginFactory;

    /** The component that takes the typed input of the native input method, or null. */
    public Component inputComponent;

    public Object getChartList() {
        return chartList;
    }

    public Object getActiveHost() {
        return activeHost;
    }

    public Object getProgressMonitor() {
        return progressMonitor;
    }

    public static void setHistorySaving(boolean a0) {
        historySaving = a0;
    }

    public int appState;

    public boolean isLayoutLocked() {
        return layoutLocked;
    }

    public static boolean suppressErrors;

    public int getIndex() {
        return index;
    }

    public Object getDocumentController() {
        return documentController;
    }

    public Object panes;

    public boolean isTopmost() {
        return topmost;
    }

    public Object getSpreadsheetFrame() {
        return spreadsheetFrame;
    }

    public Object imageLoader;

    public Object editionHandler;

    public boolean isFrozen() {
        return frozen;
    }

    public static Object tempItemStore;

    public TextEditor mainEditor;

    public boolean specialEditMode;

    public TextEditor floatingEditor;

    public static void setAppActive(boolean a0) {
        appActive = a0;
    }

    public Component defaultFocus;

    public int mouseFlags;

    public boolean initialized;

    public boolean startupDone;

    public void setLicensed(boolean a0) {
        licensed = a0;
    }

    public long menuHandle;

    public EPanel currentPanel;

    public int initFlags;

    public boolean isSplitActive() {
        return splitActive;
    }

    public Object getSheets() {
        return sheets;
    }

    public ColorPalette colorPalette;

    public Object fontCache;

    public static Object globalListener;

    public int tabIndex;

    public static Object flagTracker;

    public int controlFlags;

    /** The view of the main window's tab when no host shell holds the tab. */
    public PageView fallback;

    public int getCodePage() {
        return codePage;
    }

    public Object peFrame;

    public Object docWindow;

    public boolean isInMemoryExport() {
        return inMemoryExport;
    }

    public Object getUIManager() {
        return UIManager;
    }

    public Object getStateUpdater() {
        return stateUpdater;
    }

    public Object captionSettings;

    public Object imeBridge;

    public Object modeBar;

    public int getMagicState() {
        return magicState;
    }

    public Object getAssistant() {
        return assistant;
    }

    public int getFocusState() {
        return focusState;
    }

    /** The view state of this context; the chart code reads whether the selection is locked. */
    public ViewState getRuntimeState() {
        return viewState;
    }

    public Object getUndoHistory() {
        return undoHistory;
    }

    public Object dockManager;

    public Object exRunMode;

    public Object getModel() {
        return model;
    }

    public Object getShapeEditor() {
        return shapeEditor;
    }

    public Object getDrawTool() {
        return drawTool;
    }

    public Object actionMap;

    public boolean extendedMenus;

    public Object getColorMapping() {
        return colorMapping;
    }

    public Object getObjectSettings() {
        return objectSettings;
    }

    public Object getOptionState() {
        return optionState;
    }

    public static boolean quiet;

    public static void setBusyFlag(boolean a0) {
        busyFlag = a0;
    }

    public boolean toggleMode;

    public Object optionModel;

    public Object getModeBar() {
        return modeBar;
    }

    public int getIconProvider() {
        return iconProvider;
    }

    public ISolidObject[] getSelectedObjects() {
        return selectedObjects;
    }

    public void setRendering(boolean a0) {
        rendering = a0;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setPreviewing(boolean a0) {
        previewing = a0;
    }

    public Object getChartView() {
        return chartView;
    }

    public boolean isAnimationPreview() {
        return animationPreview;
    }

    public Object getColorState() {
        return colorState;
    }

    public boolean extendedMarkPen;

    public boolean linkAllowed;

    public boolean isRedrawEnabled() {
        return redrawEnabled;
    }

    public Object getSheet() {
        return sheet;
    }

    public boolean chartEditing;

    public Object getSpecialCharInfo() {
        return specialCharInfo;
    }

    public int getColorType() {
        return colorType;
    }

    public void setCopyState(boolean a0) {
        copyState = a0;
    }

    public boolean toolbarSelectionMode;

    public static boolean lineColorOverride;

    public void setStates(int[] a0) {
        states = a0;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public Object getSelectedShape() {
        return selectedShape;
    }

    public Object getSearchContext() {
        return searchContext;
    }

    public Object objectInfo;

    public ColorPalette getDefaultPalette() {
        return defaultPalette;
    }

    public boolean plainMode;

    public boolean useTheme2019;

    public static boolean deferResizeReset;

    public ColorPalette getDefaultColorPalette() {
        return defaultColorPalette;
    }

    public Object getInsertShapeTypes() {
        return insertShapeTypes;
    }

    public boolean isMacPlatform() {
        return macPlatform;
    }

    public boolean isMarkEnabled() {
        return markEnabled;
    }

    public void setOperationState(int a0) {
        operationState = a0;
    }

    public void setToolMode(int a0) {
        toolMode = a0;
    }

    public boolean isShiftLocked() {
        return shiftLocked;
    }

    public boolean isModifierHeld() {
        return modifierHeld;
    }

    /** The command state array that setStates and beginInsert keep (slot 1 the shape type, slot 2 the edit step); read under this name too. */
    public int[] getInsertState() {
        return getStates();
    }

    public Object getProtectionHandler() {
        return protectionHandler;
    }

    public Object uiUpdater;

    public boolean nestedEdit;

    public boolean exportImages;

    public Object getPrintStatus() {
        return printStatus;
    }

    public void setPrintDone(boolean a0) {
        printDone = a0;
    }

    public boolean isAutoCalc() {
        return autoCalc;
    }

    public boolean hideRecent;

    public boolean releaseBuild;

    public String getEditionSuffix() {
        return editionSuffix;
    }

    public void setPropertyWindowVisible(boolean a0) {
        propertyWindowVisible = a0;
    }

    public static boolean restricted;

    public DoorTable getDoorTable() {
        return doorTable;
    }

    public Object getGridView() {
        return gridView;
    }

    public static boolean inputSuppressed;

    public Object getRunner() {
        return runner;
    }

    public Object getEditLog() {
        return editLog;
    }

    public boolean useSlideBorder;

    public boolean isShowMode() {
        return showMode;
    }

    public static boolean trackingEnabled;

    public int getAppKind() {
        return appKind;
    }

    public boolean isMacroEnabled() {
        return macroEnabled;
    }

    public String getDefaultPrinter() {
        return defaultPrinter;
    }

    public Object getLocale() {
        return locale;
    }

    public int editorType;

    public int getHostType() {
        return hostType;
    }

    public Object getHostInfo() {
        return hostInfo;
    }

    public Object getUIRoot() {
        return UIRoot;
    }

    public boolean isStatusBarLocked() {
        return statusBarLocked;
    }

    public int getEmbedIndex() {
        return embedIndex;
    }

    public int getActiveViewId() {
        return activeViewId;
    }

    public void setQuickEditState(boolean a0) {
        quickEditState = a0;
    }

    public int getSelectOptions() {
        return selectOptions;
    }

    public void setStatus(int a0) {
        status = a0;
    }

    public int[] getCurrentPosition() {
        return currentPosition;
    }

    public int type;

    public boolean printing;

    public Object getPathHistory() {
        return pathHistory;
    }

    public boolean layoutButtonsEnabled;

    public void setModeFlags(int a0) {
        modeFlags = a0;
    }

    public Object getDragState() {
        return dragState;
    }

    public Object getToolbarInfo() {
        return toolbarInfo;
    }

    public boolean active;

    public void setInsertType(int a0) {
        insertType = a0;
    }

    public Object inserting;

    public void setScreenMode(int a0) {
        screenMode = a0;
    }

    public boolean suppressReset;

    public Object getUndoSupport() {
        return undoSupport;
    }

    public Object getSheetModel() {
        return sheetModel;
    }

    public Object getColorSchemeSource() {
        return colorSchemeSource;
    }

    public Object getDesktop() {
        return desktop;
    }

    public int getDocumentMode() {
        return documentMode;
    }

    public void setInputMode(int a0) {
        inputMode = a0;
    }

    /** The input mode set with setInputMode (the chart mouse handler resets it to 0). */
    public int getInputMode() {
        return inputMode;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public Object getWorkbookHolder() {
        return workbookHolder;
    }

    public JComponent getActiveComponent() {
        return activeComponent;
    }

    public boolean tempMode;

    public Object getStyleSheet() {
        return styleSheet;
    }

    public Object loadState;

    public Object getDocumentFrames() {
        return documentFrames;
    }

    public boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public Object exportPanel;

    public static boolean keepEmptyFiles;

    public int applicationType;

    public boolean classicStyle;

    public int memberLevel;

    public Object ac;

    public Object H;

    public Object attachedObject;

    public int stateFlag;

    public int theme;

    public ColorPalette getColorTable() {
        return colorTable;
    }

    public static boolean suppressNoteHint;

    public static boolean layoutSuspended;

    public Object getStyleInfo() {
        return styleInfo;
    }

    public Object iconSet;

    public Object modalDialog;

    public boolean keepTextPane;

    public Object getSlideView() {
        return slideView;
    }

    public Object getCommandRegistry() {
        return commandRegistry;
    }

    public Object getShapeState() {
        return shapeState;
    }

    public SpaceManager getSpaceManager() {
        return spaceManager;
    }

    public Object getCommandTable() {
        return commandTable;
    }

    public Object stateHolder;

    public String getPrinter() {
        return printer;
    }

    public int optionFlags;

    public static int openCount;

    public Container rootContainer;

    public Object getDocView() {
        return docView;
    }

    public int panelFlags;

    public Object docFactory;

    public int hostType;

    public Object parentContext;

    public void setExtendedToolbar(boolean a0) {
        extendedToolbar = a0;
    }

    public Object sidePanel;

    public int defaultMenuIndex;

    public Object getModuleManager() {
        return moduleManager;
    }

    public int moduleIndex;

    public int getModuleCount() {
        return moduleCount;
    }

    public int decorationFlags;

    public int layoutFlags;

    public Object notifier;

    public Object frameId;

    public void setTabStrip(Object a0) {
        tabStrip = a0;
    }

    public boolean isTabStripHidden() {
        return tabStripHidden;
    }

    public Object menuStates;

    public int currentSourceId;

    public int defaultGroup;

    public boolean frozen;

    public boolean updating;

    public Object getScrollModel() {
        return scrollModel;
    }

    public Object menuListener;

    /** Hears the commands of the context's popup menu panels (command 4098). */
    public ActionListener commandListener;

    public Object getMenuCustomizer() {
        return menuCustomizer;
    }

    public Object activeDialog;

    public int dialogIndex;

    public Object windowSwitcher;

    public int textFlags;

    public boolean isLogging() {
        return logging;
    }

    public static int SHOW_TIP_LINK;

    public Object checkerRegistry;

    public emo.ebeans.data.IResource menuProvider;

    public int getViewFlags() {
        return viewFlags;
    }

    public Object getMacroEngine() {
        return macroEngine;
    }

    public int appIndex;

    public int getLevel() {
        return level;
    }

    public Object barPanels;

    public ActionInfo getSelectedFrame() {
        return selectedFrame;
    }

    public int getViewTypeCount() {
        return viewTypeCount;
    }

    public int getSplitMode() {
        return splitMode;
    }

    public Object getImageLoader() {
        return imageLoader;
    }

    public Object groupManager;

    public Object getSheetHelper() {
        return sheetHelper;
    }

    public Object getChartService() {
        return chartService;
    }

    public Object getRecovery() {
        return recovery;
    }

    public ActionInfo getCurrentFrame() {
        return currentFrame;
    }

    public int getActiveGroupId() {
        return activeGroupId;
    }

    public String getStartParam() {
        return startParam;
    }

    public Object getBroadcaster() {
        return broadcaster;
    }

    public Object opener;

    public Object rangeMarks;

    public boolean networkMode;

    public Object getFormatRegistry() {
        return formatRegistry;
    }

    public Object getRecentSettings() {
        return recentSettings;
    }

    public int getLanguageMode() {
        return languageMode;
    }

    public long timestamp;

    /** The top-level window in front, as its window listener last saw it activated. */
    public static Window activeWindow;

    public Object blockingTask;

    public Object getApplicationPane() {
        return applicationPane;
    }

    public static boolean ignoreScreenSize;

    public boolean isPainting() {
        return painting;
    }

    public Object getThemeHolder() {
        return themeHolder;
    }

    public Object editionInfo;

    public Object mainPane;

    public int limitMode;

    public boolean isProtected() {
        return protectedValue;
    }

    public Object editService;

    public Object getObjectSource() {
        return objectSource;
    }

    public static boolean paintSuppressed;

    public void setRefreshNeeded(boolean a0) {
        refreshNeeded = a0;
    }

    public Object getHintBar() {
        return hintBar;
    }

    public void setInsertMode(int a0) {
        insertMode = a0;
    }

    public void setInsertParams(int[] a0) {
        insertParams = a0;
    }

    public boolean isAnimationApply() {
        return animationApply;
    }

    public void setEditOperand(int a0) {
        editOperand = a0;
    }

    public void setObjectTypes(int[] a0) {
        objectTypes = a0;
    }

    public Object pasteOptions;

    public boolean refreshPending;

    public static boolean autoscrollDisabled;

    public boolean acceptFileDrop;

    public void setFlag(boolean a0) {
        flag = a0;
    }

    public Object getRoot() {
        return root;
    }

    public Object getKeyDispatcher() {
        return keyDispatcher;
    }

    public Object shortcutMode;

    public Object shortcutTable;

    public boolean isSuspendedState() {
        return suspendedState;
    }

    public void setSuspendedState(boolean a0) {
        suspendedState = a0;
    }

    public static boolean caretDisabled;

    public static boolean caretAlwaysShown;

    public ObjectMediatorHub getObjectHub() {
        return objectHub;
    }

    public Object getCurrentPanel() {
        return currentPanel;
    }

    public int pageIndex;

    public boolean hostedMode;

    public Object getMessages() {
        return messages;
    }

    public void setPrinter(String a0) {
        printer = a0;
    }

    public boolean isTaskPaneShown() {
        return taskPaneShown;
    }

    public Object getPrintRecorder() {
        return printRecorder;
    }

    public int windowCount;

    public Object getChartManager() {
        return chartManager;
    }

    public Object getActiveContext() {
        return activeContext;
    }

    public static boolean macrosAllowed;

    public static boolean noVbaSupport;

    public static boolean inputComposing;

    public Object parentWindow;

    public Object getPrintConfig() {
        return printConfig;
    }

    public Object getPageSetup() {
        return pageSetup;
    }

    public void setStatusText(int a0) {
        statusText = a0;
    }

    public boolean statusActive;

    public JComponent activeComponent;

    public Object getConfiguration() {
        return configuration;
    }

    public Object getJalsaLio() {
        return jalsaLio;
    }

    public Object getPanelState() {
        return panelState;
    }

    public Object getLayoutEngine() {
        return layoutEngine;
    }

    public static boolean briefMode;

    public Object getResourceTable() {
        return resourceTable;
    }

    public static boolean dpiDisabled;

    public int getDocState() {
        return docState;
    }

    public Object dialogManager;

    public Object dialogs;

    public Object focusId;

    public Object texts;

    public int restrictFlags;

    public Object getControllerRegistry() {
        return controllerRegistry;
    }

    public CallbackHandler activePanel;

    public Object getFocusedView() {
        return focusedView;
    }

    public Object systemUiLanguage;

    public int modalFlag;

    public boolean helpVariant;

    public String getAppName() {
        return appName;
    }

    public boolean inTextEditor;

    public static int getEdition() {
        return edition;
    }

    public boolean internationalVersion;

    public String getLanguageName() {
        return languageName;
    }

    public Object getDialogEditor() {
        return dialogEditor;
    }

    public static boolean isStandalone() {
        return standalone;
    }

    public Object getSheetInfo() {
        return sheetInfo;
    }

    public Object getSelectionIndex() {
        return selectionIndex;
    }

    public Object getCommandTarget() {
        return commandTarget;
    }

    public static boolean sandboxed;

    public boolean singleProduct;

    public Object getProductInfo() {
        return productInfo;
    }

    public boolean isAutoRecalc() {
        return autoRecalc;
    }

    public ShapeHandlerPair getHandlerPair() {
        return handlerPair;
    }

    public Object getUpdater() {
        return updater;
    }

    public Object cursorHidden;

    public Object getPasteState() {
        return pasteState;
    }

    public boolean continuousEdit;

    public boolean retailEdition;

    public String getLocaleSuffix() {
        return localeSuffix;
    }

    public Object hasMainFrame;

    public int childLevel;

    public boolean isEnabledForMedia() {
        return enabledForMedia;
    }

    public static boolean mediaDisabled;

    public Object zoomControl;

    public Object getCellEditing() {
        return cellEditing;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setCursorMode(int a0) {
        cursorMode = a0;
    }

    public void setInsertTypes(int[] a0) {
        insertTypes = a0;
    }

    public void setShapeParams(int[] a0) {
        shapeParams = a0;
    }

    public Object getAutoSumHandler() {
        return autoSumHandler;
    }

    public int dialogContext;

    public Object getContext() {
        return context;
    }

    public Object commandNotifier;

    public Object getStateTable() {
        return stateTable;
    }

    public Component focusOwner;

    public Object rootComponent;

    public boolean isContextMenuEnabled() {
        return contextMenuEnabled;
    }

    public Object getInputContext() {
        return inputContext;
    }

    public Object getServiceManager() {
        return serviceManager;
    }

    public Object appTypes;

    public boolean viewerMode;

    public boolean ofdMode;

    public Object documentGuard;

    public Object getModeController() {
        return modeController;
    }

    public void setAction(int a0) {
        action = a0;
    }

    public ObjectMediatorHub getObjectMediator() {
        return objectMediator;
    }

    public boolean isScreenUpdating() {
        return screenUpdating;
    }

    public Object getToolbarHost() {
        return toolbarHost;
    }

    public Object getParentWindow() {
        return parentWindow;
    }

    public Object cellEditor;

    public Object getSheetActivator() {
        return sheetActivator;
    }

    public boolean isRepaintEnabled() {
        return repaintEnabled;
    }

    public static boolean isEditing() {
        return editing;
    }

    public Object getEditHandler() {
        return editHandler;
    }

    public Object getClipboardHolder() {
        return clipboardHolder;
    }

    public ColorPalette getColorScheme() {
        return colorScheme;
    }

    public int[] getColorMap() {
        return colorMap;
    }

    public boolean viewOnly;

    public boolean aH;

    public boolean inCommand;

    public Object authority;

    public Object getShapeHelper() {
        return shapeHelper;
    }

    public void setTracking(boolean a0) {
        tracking = a0;
    }

    public Object getMacroMenu() {
        return macroMenu;
    }

    public Object getInputControl() {
        return inputControl;
    }

    public Object getSheetWindow() {
        return sheetWindow;
    }

    public Object getListTable() {
        return listTable;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int a0) {
        currentMode = a0;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public boolean suppressEvents;

    public Object getInteraction() {
        return interaction;
    }

    public boolean useThemeColor;

    public Object getTitleUpdater() {
        return titleUpdater;
    }

    public int getObjectMode() {
        return objectMode;
    }

    public Object getActiveSheetView() {
        return activeSheetView;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public EventCenter getEventCenter() {
        if (eventCenter == null) {
            eventCenter = new EventCenter(this);
        }
        return eventCenter;
    }

    public static boolean pasteEnabled;

    public Object getRefreshState() {
        return refreshState;
    }

    public Object getDocumentEdit() {
        return documentEdit;
    }

    public Object getActionTable() {
        return actionTable;
    }

    public boolean rightToLeft;

    public int getDepth() {
        return depth;
    }

    public boolean lockedMode;

    public Object lineDrawer;

    public Object getSessionContext() {
        return sessionContext;
    }

    public int viewFlags;

    public static void setEditingActive(boolean a0) {
        editingActive = a0;
    }

    public boolean enhancedUI;

    public Object getNotifier() {
        return notifier;
    }

    public static boolean isReadOnly() {
        return readOnly;
    }

    public Object linkInserter;

    public Object getSlideEditor() {
        return slideEditor;
    }

    public Object getPaths() {
        return paths;
    }

    public static int versionType;

    public static boolean compactLayout;

    public void setPresentMode(int a0) {
        presentMode = a0;
    }

    public void setActiveTool(int a0) {
        activeTool = a0;
    }

    public boolean isLocatorActive() {
        return locatorActive;
    }

    public Object hostApp;

    public boolean paintEnabled;

    public Object getResolver() {
        return resolver;
    }

    public Object homeWindow;

    public boolean startCenterMode;

    public int openMode;

    public boolean independentMode;

    public int getDialogMode() {
        return dialogMode;
    }

    public boolean flatStyle;

    public Object getSheetApp() {
        return sheetApp;
    }

    public Object menuBar;

    public boolean isPreviewMode() {
        return previewMode;
    }

    public Object getSidePane() {
        return sidePane;
    }

    public Object getWorkPanel() {
        return workPanel;
    }

    public boolean isReadOnlyContext() {
        return readOnlyContext;
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    public Object keyboard;

    public static int debugLevel;

    public Object getZoomState() {
        return zoomState;
    }

    public Object getViewRefresher() {
        return viewRefresher;
    }

    public int recordMode;

    public Object menuType;

    public int getEditorType() {
        return editorType;
    }

    public Object optionsMode;

    public boolean skipChanges;

    public Object getClipboardHandler() {
        return clipboardHandler;
    }

    public Object getEditingView() {
        return editingView;
    }

    public Object productSwitch;

    public int configFlags;

    public int getActiveProductType() {
        return activeProductType;
    }

    public Object getSheetPane() {
        return sheetPane;
    }

    public void setShapeTypes(int[] a0) {
        shapeTypes = a0;
    }

    public int[] getShapeTypes() {
        return shapeTypes;
    }

    public void setShapeMode(int a0) {
        shapeMode = a0;
    }

    public int getShapeMode() {
        return shapeMode;
    }

    public void setRecordMacroEnable(boolean a0) {
        recordMacroEnable = a0;
    }

    public boolean isRecordMacroEnable() {
        return recordMacroEnable;
    }

    public Object getComponentFactory() {
        return componentFactory;
    }

    public void setWebComponent(Object a0) {
        webComponent = a0;
    }

    public Object getDockManager() {
        return dockManager;
    }

    public Object getPrintState() {
        return printState;
    }

    public Object binder;

    public Object activeOwner;

    public Object getCallbackRegistry() {
        return callbackRegistry;
    }

    public Object getUndoHelper() {
        return undoHelper;
    }

    public Object getWindowTitle() {
        return windowTitle;
    }

    public Object getFocusManager() {
        return focusManager;
    }

    public boolean isObserverEnabled() {
        return observerEnabled;
    }

    public void setObserverEnabled(boolean a0) {
        observerEnabled = a0;
    }

    public static boolean keepImageType;

    public static boolean legacyDrawing;

    public int patternStyleMode;

    public Object getEventState() {
        return eventState;
    }

    public int getActiveKind() {
        return activeKind;
    }

    public int getDefaultSaveType() {
        return defaultSaveType;
    }

    public int editStatus;

    public int iconContext;

    public Object menuHolder;

    public boolean popupMode;

    public Object getWindowId() {
        return windowId;
    }

    public Object getClientManager() {
        return clientManager;
    }

    public static int platformType;

    public static boolean useMainWindow;

    public void setActivePanel(CallbackHandler a0) {
        activePanel = a0;
    }

    public void setDragData(Object a0) {
        dragData = a0;
    }

    public int getAppCount() {
        return appCount;
    }

    public Object converter;

    public Object appLoader;

    public Object getSheetMediator() {
        return sheetMediator;
    }

    public int getEmbeddedType() {
        return embeddedType;
    }

    public static Component embeddedFrame;

    public Object getLayoutView() {
        return layoutView;
    }

    public Object getObjectView() {
        return objectView;
    }

    public Object getObjectSelection() {
        return objectSelection;
    }

    public Object getPrintService() {
        return printService;
    }

    public Object printService;

    public boolean isMainFrameReady() {
        return mainFrameReady;
    }

    public Object getPrintContext() {
        return printContext;
    }

    public void setSelectedPrinter(String a0) {
        selectedPrinter = a0;
    }

    public Object getPrintFactory() {
        return printFactory;
    }

    public Frame getOwner() {
        return owner;
    }

    public Object getMessenger() {
        return messenger;
    }

    public static boolean useWorkingDir;

    public Object getViewControl() {
        return viewControl;
    }

    public AppEvents getEvents() {
        return events;
    }

    public boolean pendingUpdate;

    public Object root;

    public boolean isEditorDisabled() {
        return editorDisabled;
    }

    public Object getHostCommands() {
        return hostCommands;
    }

    public DocumentView documentView;

    public static Object secondaryFrame;

    public Object getToolHandler() {
        return toolHandler;
    }

    public static int focusSuspendCount;

    public int shellState;

    public int startupPage;

    public boolean isHiddenStart() {
        return hiddenStart;
    }

    public boolean isSwitchEnabled() {
        return switchEnabled;
    }

    public int insertMode;

    public Object openHandler;

    public Object fileManager;

    public int extraFlags;

    public Object prefs;

    public boolean useLegacy;

    public boolean isLocked;

    public long infoHandle;

    public static int platformMode;

    public Object documentRegistry;

    public Object getCurrentState() {
        return currentState;
    }

    public int iconProvider;

    public Object getWebLaunchType() {
        return webLaunchType;
    }

    public Object getSheetController() {
        return sheetController;
    }

    public static boolean aborting;

    public Object saveManager;

    public int docState;

    public int peFlag;

    public Object getDialogConfig() {
        return dialogConfig;
    }

    public Object getActionDispatcher() {
        return actionDispatcher;
    }

    public Object getViewPanel() {
        return viewPanel;
    }

    public boolean customSkin;

    public boolean usePopupColors;

    public Object getDocInfoManager() {
        return docInfoManager;
    }

    public Object getMeasureUnit() {
        return measureUnit;
    }

    public Object pendingDialog;

    public Object getChartHandle() {
        return chartHandle;
    }

    public Object getAppRoot() {
        return appRoot;
    }

    public Object getLicense() {
        return license;
    }

    public static boolean batchUpdating;

    public int getDocumentCount() {
        return documentCount;
    }

    public Object getPermissionManager() {
        return permissionManager;
    }

    public Object frameWindow;

    public int getLayerCount() {
        return layerCount;
    }

    public int[] getAxisValues() {
        return axisValues;
    }

    public int getEmbedDepth() {
        return embedDepth;
    }

    public Object getSaveContext() {
        return saveContext;
    }

    public Object activeDoc;

    public ColorPalette getPalette() {
        return palette;
    }

    public Object tools;

    public Object getNativeFrame() {
        return nativeFrame;
    }

    public static int displayType;

    public boolean toolbarStyle;

    public boolean themed;

    public void setObjectMode(int a0) {
        objectMode = a0;
    }

    public Object getDocDescriptor() {
        return docDescriptor;
    }

    public boolean previewing;

    public boolean ribbonEnabled;

    public boolean freezeSizeState;

    public boolean lockSizeState;

    public boolean opening;

    public Object switching;

    public int getInputFlags() {
        return inputFlags;
    }

    public Object getPendingShape() {
        return pendingShape;
    }

    public Object getCurrentFormat() {
        return currentFormat;
    }

    public Object getColorTheme() {
        return colorTheme;
    }

    public Object visibility;

    public Object getPainter() {
        return painter;
    }

    public Object getDrawState() {
        return drawState;
    }

    public boolean showExtraItems;

    public Object controlThread;

    public void setImeMode(int a0) {
        imeMode = a0;
    }

    public Object getLinkInfo() {
        return linkInfo;
    }

    public boolean isRecalcEnabled() {
        return recalcEnabled;
    }

    public ObjectMediatorHub getObjectMediatorHub() {
        return objectMediatorHub;
    }

    public Object getDocumentGroup() {
        return documentGroup;
    }

    public Object getDocumentChecker() {
        return documentChecker;
    }

    public Object getDocConfig() {
        return docConfig;
    }

    public Object protectionManager;

    public boolean isRendering() {
        return rendering;
    }

    public Object getPageLayout() {
        return pageLayout;
    }

    public Object getRenderer() {
        return renderer;
    }

    public void setCursor(int a0) {
        cursor = a0;
    }

    public boolean isUndoEnabled() {
        return undoEnabled;
    }

    public Object getRecalcManager() {
        return recalcManager;
    }

    public Object getEditPolicy() {
        return editPolicy;
    }

    public boolean instantBarEnabled;

    public Object getAcceleratorHost() {
        return acceleratorHost;
    }

    public Object keyMap;

    public DocumentView getActiveDocView() {
        return activeDocView;
    }

    public ColorPalette getActivePalette() {
        return activePalette;
    }

    public Object commandQueue;

    public Object getSearchEngine() {
        return searchEngine;
    }

    public Object getCurrentSelection() {
        return currentSelection;
    }

    public Object getStorageOptions() {
        return storageOptions;
    }

    public int dpiMode;

    public Object getEditInfo() {
        return editInfo;
    }

    public Object getSelectionMediator() {
        return selectionMediator;
    }

    public Object getResourceManager() {
        return resourceManager;
    }

    public Object getActiveType() {
        return activeType;
    }

    public Object sheetType;

    public boolean popupEnabled;

    public int defaultMode;

    public int getPendingAction() {
        return pendingAction;
    }

    public Object getEditHost() {
        return editHost;
    }

    public static boolean hasPaneCursor;

    public boolean codeEnabled;

    public Object getCodeManager() {
        return codeManager;
    }

    public Object getEditOptions() {
        return editOptions;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public static boolean hideGuides;

    public static boolean noInlineStyles;

    public AppContext2 getAppContext() {
        return this;
    }

    public static boolean compatibilityMode;

    public ColorPalette getThemePalette() {
        return themePalette;
    }

    public Object getModelStore() {
        return modelStore;
    }

    public Object isMediaEnabled() {
        return mediaEnabled;
    }

    public boolean isPresentation() {
        return presentation;
    }

    public int getPasteStyle() {
        return pasteStyle;
    }

    public boolean getPageMode() {
        return pageMode;
    }

    public Object getAttrSource() {
        return attrSource;
    }

    public Object getLayoutHelper() {
        return layoutHelper;
    }

    public boolean skipSync;

    public Object getTableHost() {
        return tableHost;
    }

    public Object getTaskQueue() {
        return taskQueue;
    }

    public int shapeEditMode;

    public Object functionHandler;

    public Object getParser() {
        return parser;
    }

    public boolean isInMemory() {
        return inMemory;
    }

    public boolean cmdMode;

    public ControlSystem controlSystem;

    public Object logTarget;

    public Object getRecorder() {
        return recorder;
    }

    public Object getObjectStore() {
        return objectStore;
    }

    public Object windowRegistry;

    public Object catalog;

    public Object getRepaintManager() {
        return repaintManager;
    }

    public Object getPaletteIndexes() {
        return paletteIndexes;
    }

    public Object getThemeColors() {
        return themeColors;
    }

    public Document2 getActiveBinder() {
        return activeBinder;
    }

    public boolean customBarEnabled;

    public Object getMacroManager() {
        return macroManager;
    }

    public Object getTableView() {
        return tableView;
    }

    public int[] getStates() {
        return states;
    }

    public boolean isCopyState() {
        return copyState;
    }

    public boolean layoutButtonVisible;

    public boolean isDocumentLocked() {
        return documentLocked;
    }

    public boolean autoSyncDisabled;

    public boolean panelsEnabled;

    public int pasteMode;

    public void setInkToolBarVisible(boolean a0) {
        inkToolBarVisible = a0;
    }

    public boolean isUnifiedMarkStyle() {
        return unifiedMarkStyle;
    }

    public boolean ribbonReady;

    public static boolean disableTableToolbar;

    public boolean pendingEdit;

    public boolean inlineMode;

    public Object getDrawingSession() {
        return drawingSession;
    }

    public int getParentComponent() {
        return parentComponent;
    }

    public int getMenuMode() {
        return menuMode;
    }

    public Object getDisplayInfo() {
        return displayInfo;
    }

    public boolean autoLayout;

    public Object keyboardSettings;

    public boolean dragActive;

    public Object getPanel() {
        return panel;
    }

    public Object getPanelManager() {
        return panelManager;
    }

    public static boolean highQuality;

    public static boolean useMemoryCache;

    public static boolean oleExportDisabled;

    public static boolean skipHidden;

    public static boolean skipFixedBorders;

    public Object getSkin() {
        return skin;
    }

    public boolean isPendingPaste() {
        return pendingPaste;
    }

    public int getItemCount() {
        return itemCount;
    }

    public Object getLayoutSettings() {
        return layoutSettings;
    }

    public int getEditorMode() {
        return editorMode;
    }

    public static boolean debugEffects;

    public ColorPalette getFallbackPalette() {
        return fallbackPalette;
    }

    public Object getOleManager() {
        return oleManager;
    }

    public Object getMacroSettings() {
        return macroSettings;
    }

    public void setPendingAction(int a0) {
        pendingAction = a0;
    }

    public Object getCellObjectHandler() {
        return cellObjectHandler;
    }

    public boolean isCopyEnabled() {
        return copyEnabled;
    }

    public Object toolbox;

    public int docKind;

    public Object getObjects() {
        return objects;
    }

    public boolean silent;

    public void setInputPending(boolean a0) {
        inputPending = a0;
    }

    public Object getInputInfo() {
        return inputInfo;
    }

    public static boolean imeCompositionActive;

    public boolean mobile;

    public Object getKeyState() {
        return keyState;
    }

    public Object getNameManager() {
        return nameManager;
    }

    public int messageMode;

    public int exportType;

    public JComponent component;

    public Object getModuleBridge() {
        return moduleBridge;
    }

    public int getLanguageId() {
        return languageId;
    }

    public Object getThemeSource() {
        return themeSource;
    }

    public Object getEditorContext() {
        return editorContext;
    }

    public boolean isBackstageOpen() {
        return backstageOpen;
    }

    public static CallbackHandler activeView;

    public EditMediator mediator;

    public IShapeMediator shapeMediator;

    public TextView activeEditor;

    public SpreadsheetView workbook;

    public boolean recording;

    public CallbackHandler callbackHandler;

    public emo.equ.navigation.ChartModel chartModel;

    public CallbackHandler handler;

    public Object inputState;

    public EquationEditor equationEditor;

    public Object documentSecurity;

    /** The colours and line styles of the ink pens. */
    public MarkSettings markSettings = new MarkSettings();

    public Object dataStore;

    public ControlState controlState;

    public Object referenceResult;

    public String printerName;

    public DocumentSettings docSettings;

    public int kind;

    public Object binderManager;

    public CallbackHandler currentHandler;

    public DocumentPanel documentInfo;

    public Object attributes;

    public int documentKind;

    public ApiKit apiKit;

    public Object recordManager;

    public IShapeMediator activeMediator;

    public Object focusTracker;

    public Object charFormat;

    public CallbackHandler currentView;

    public Object editorView;

    public ShapeController activeController;

    public Object host;

    public Object toolbarManager;

    public Object editor;

    public Object application;


    public Object actionContext;

    public Object viewOptions;

    public AppSession session;

    public CallbackHandler activeHandler;

    public Object drawing;

    public Object environment;

    public Object displayState;

    public Object viewSettings;

    public Object eventManager;

    public Document2 activeDocument;

    public Object functionState;

    public boolean syncEnabled;

    public TextView textView;

    public ObjectMediatorHub spreadsheet;

    public Object constants;

    public ShapeController shapeController;

    public Object sheetHost;

    public Object propertyTable;

    public Object bookManager;

    public Object books;

    public int dpiScale;

    public Object actionRegistry;

    public DisplayOptions displaySettings = new DisplayOptions();

    /** How this context's sheets highlight the active cell's row and column. */
    public final HighlightOptions highlightOptions = new HighlightOptions();

    public Object windowList;

    public boolean tracking;

    public String printerSetting;

    public Object sheetControl;

    public SlideEditorPanel editorPanel;

    public boolean eventsEnabled;

    public String selectedPrinter;

    public Object revisionView;

    public Object appCore;

    public SheetView sheetView;

    public Object stateManager;

    public Object insertBoxHandler;

    public Object frameManager;

    public Object editorState;

    public Object book;

    public Object toolBarSettings;

    public Object actionKit;

    public Object fileInfo;

    public ShapeFormatCommand commandDispatcher;

    public Object recentFiles;

    public Object userInfo;

    public final HashMap mergeCache = new HashMap();

    public TextFormatUtils formatState;

    public Object eventBus;

    public ActionTarget actionTarget;

    public Pane activePane;

    public String currentPrinter;

    public Object unitSettings;

    public Object sheetSettings;

    public ViewBuilder viewBuilder;

    public int printMode;

    public Object cellInput;

    public Object documentSession;

    public boolean rangeChooserActive;

    public Object mathProps;

    public Frame ownerFrame;

    public Object embedEditor;

    public int iconStyle;

    public CallbackHandler viewHandler;

    public boolean refreshing;

    public Object keyBindings;

    public boolean progressVisible;

    public Object documentOps;

    public int mediatorType;

    public Object selectionSource;

    public Object selectionContext;

    public Object netFileHandler;

    public DocumentPanel documentPanel;

    public Object objectManager;

    public int currentLevel;

    public Object paneToggle;

    /** The trace of this context; the level comes from the emo.trace property (1 when unset). */
    public TraceLog logger;

    public Object userPaths;

    public Object services;

    public Object editView;

    public Object documentOptions;

    public Component mainComponent;

    public Object homeFrame;

    public Object docHolder;

    public int docLevel;

    public int selectionKind;

    public Object colorCache;

    public Object valueParser;

    public Object modeSettings;

    public Object cellEditorManager;

    public int inkMarkState;

    public boolean autoCalc;

    public Object documentState;

    public Object docFrame;

    public boolean controlToolboxOpen;

    public Object controlToolbox;

    public int fileFormat;

    public int activeApp;

    public Object actionCenter;

    public Object borderSettings;

    public int selectionMode;

    public boolean remoteFlag;

    public Document2 documentHandler;

    public Object actionHandler;

    public Object log;

    public Object history;

    public Object systemSettings;

    public Object viewSwitcher;

    public int themeIndex;

    public Frame parentFrame;

    public Methods mediators;

    public Object doorsManager;

    public int uiLanguage;

    public Object drawController;

    public boolean working;

    public int objectType;

    public boolean recorderReady;

    public Object messageService;

    public Object stateFactory;

    public Object menuHelper;

    public int dataType;

    public Object pathProvider;

    public Object fontSettings;

    public boolean layoutLocked;

    public Object statusManager;

    public boolean topmost;

    public static boolean oleModal;

    public Object areaManager;

    public Object engine;


    public boolean switchEnabled;

    public Object spreadsheetApp;

    public ClipBoardPanel clipPanel;

    public Object barHost;

    public ObjectMediatorHub sheetComponent;

    public Object drawHandler;

    public Object activeCellSheet;

    public boolean autoUpdate;

    public Object borderPainter;

    public boolean redrawEnabled;

    public Object dialogState;

    public Object statusUpdater;

    public Object editController;

    public Object propertyStore;

    public int launchType;

    public boolean quickEditMode;

    public boolean touchMode;

    public SystemInfo systemInfo;

    public Object editManager;

    public Object handlerRegistry;

    public Object dataProvider;

    public Object toolState;

    public int selectionCount;

    public RecentFiles recentFileList;

    public int levelCount;

    public Object pathConfig;

    public int documentPath;

    public boolean trackingChanges;

    public Object pasteHelper;

    public Object fontSizeBox;

    public ActionInfo activeAction;

    public Object doorManager;

    public Object protection;

    public Object chartHost;

    public Object sheetContext;

    public Object selectionHolder;

    public Object windowControl;

    public final FrameInfo frameInfo = new FrameInfo();

    public Object undoModule;

    public String displayName;

    public ConfigStore store;

    public boolean repaintEnabled;

    public Object embedService;

    public Object selectionMonitor;

    public Object binders;

    public Object stateController;

    public Object helpState;

    public Object activeSheet;

    public Object settingStore;

    public Object frameView;

    public int productMode;

    public Object viewKit;

    public Object linkService;

    public int selectionType;

    public ShapeController formatHelper;

    public EditSessionHandler sessionHandler;

    public Object bookContext;

    public Object painterTool;

    public Document2 doc;

    public Object documentFrame;

    public Object cellStore;

    public boolean recalcEnabled;

    public Object activeBook;

    public Object formulaAssist;

    public Object shapeView;

    public boolean tabletMode;

    public boolean dragMode;

    public boolean dragBlocked;

    public boolean stickyKeys;

    public int lockFlags;

    public FontState fontState = new FontState();

    public Object cursorState;

    public Object modules;

    public boolean presenting;

    public ActionInfo actionInfo;

    public Object pictureContext;

    public Object toggleStates;

    public Object helper;

    public int editFlags;

    public Object viewComponent;

    public Object attrs;

    public Object currentSheet;

    public Object activeControl;

    public CallbackHandler callbacks;

    public Object arrowValues;

    public Object accountInfo;

    public Object mainApp;

    public Object featureSet;

    public Object sessionInfo;

    public Object hints;

    public Object runtime;

    public Object calcManager;

    public int menuListenerCount;

    public boolean extendedToolbar;

    public boolean fullScreenMode;

    public boolean compact;

    public Object selectionModel;

    public static boolean performing;

    public Object flagState;

    public int storageIndex;

    public static boolean importing;

    public Object frameControl;

    public Object recentList;

    public boolean painting;

    public boolean documentTracking;

    public Object documentFactory;

    public Object security;

    public Object modeInfo;

    public boolean animationApply;

    public int actionMode;

    public Object shapeActions;

    public int protectionState;

    public Object materialLibrary;

    public boolean networkEdit;

    public boolean connected;

    public int editType;

    public Object viewFactory;

    public Object undo;

    public Object styleState;

    public Object info;

    public int actionFlags;

    public Object undoManager;

    public Object objectState;

    public int activeIndex;

    public Object workbookIndex;

    public int allowedKind;

    public Object mainBinder;

    public boolean autoRecalc;

    public Object policy;

    public int cursorMode;

    public PropertyInspectorDialog inspector;

    public Object runSettings;

    public boolean autoRefresh;

    public Object layoutOptions;

    public boolean clipboardBusy;

    public Object documentHost;

    public Object undoHost;

    public boolean screenUpdating;

    public Object cutCopyRange;

    public static boolean editing;

    public Object controllerManager;

    public Object mainModel;

    public Object toolBar;

    public Object workbooks;

    public Object cellFlags;

    public Methods commandHub;

    public Object documentStore;

    public Object env;

    public static boolean waiting;

    public Object fontControl;

    public boolean refreshEnabled;

    public Object styleTable;

    public Object uiManager;

    public Object sessionHelper;

    public Object auxiliary;

    public Object refresher;

    public boolean undoEnabled;

    public Object statusModel;

    public Window currentDoc;

    public Object slideManager;

    public Object shapeContext;

    public boolean shown;

    public Object selector;

    public Object docRegistry;

    public Object dataManager;

    public Object fileOpener;

    public Object layoutManager;

    public Object sheetState;

    public int panelMode;

    public Object chartList;

    public Object activeHost;

    public static boolean historySaving;

    public int index;

    public Object documentController;

    public Object spreadsheetFrame;

    public static boolean appActive;

    public boolean licensed;

    public boolean splitActive;

    public Object sheets;

    public int codePage;

    public boolean inMemoryExport;

    public Object UIManager;

    public Object stateUpdater;

    public int magicState;

    public Object assistant;

    public int focusState;

    public Object runtimeState;

    public Object undoHistory;

    public Object model;

    public Object shapeEditor;

    public Object drawTool;

    public Object colorMapping;

    public Object objectSettings;

    public Object optionState;

    public static boolean busyFlag;

    public ISolidObject[] selectedObjects;

    public boolean rendering;

    public Object chartView;

    public boolean animationPreview;

    public Object colorState;

    public Object sheet;

    public Object specialCharInfo;

    public int colorType;

    public boolean copyState;

    public int[] states;

    public int pendingCount;

    public Object selectedShape;

    public Object searchContext;

    public ColorPalette defaultPalette;

    public ColorPalette defaultColorPalette;

    public Object insertShapeTypes;

    public boolean macPlatform;

    public boolean markEnabled;

    public int operationState;

    public int toolMode;

    public boolean shiftLocked;

    public boolean modifierHeld;

    public Object protectionHandler;

    public Object printStatus;

    public boolean printDone;

    public String editionSuffix;

    public boolean propertyWindowVisible;

    public final DoorTable doorTable = new DoorTable();

    public Object gridView;

    public Object runner;

    public Object editLog;

    public boolean showMode;

    public int appKind;

    public boolean macroEnabled;

    public String defaultPrinter;

    public Object locale;

    public Object hostInfo;

    public Object UIRoot;

    public boolean statusBarLocked;

    public int embedIndex;

    public int activeViewId;

    public boolean quickEditState;

    public int selectOptions;

    public int[] currentPosition;

    public Object pathHistory;

    public Object dragState;

    public Object toolbarInfo;

    public int insertType;

    public int screenMode;

    public Object undoSupport;

    public Object sheetModel;

    public Object colorSchemeSource;

    public int documentMode;

    public int inputMode;

    public boolean mirrored;

    public Object workbookHolder;

    public Object styleSheet;

    public Object documentFrames;

    public boolean sdkEnabled;

    public ColorPalette colorTable;

    public Object styleInfo;

    public Object slideView;

    public Object commandRegistry;

    public Object shapeState;

    public SpaceManager spaceManager = new SpaceManager();

    public Object commandTable;

    public String printer;

    public Object docView;

    public Object moduleManager;

    public int moduleCount;

    public Object tabStrip;

    public boolean tabStripHidden;

    public Object scrollModel;

    public Object menuCustomizer;

    public boolean logging;

    public Object macroEngine;

    public int level;

    public ActionInfo selectedFrame;

    public int viewTypeCount;

    public int splitMode;

    public Object sheetHelper;

    public Object chartService;

    public Object recovery;

    public ActionInfo currentFrame;

    public int activeGroupId;

    public String startParam;

    public Object broadcaster;

    public Object formatRegistry;

    public Object recentSettings;

    public int languageMode;

    public Object applicationPane;

    public Object themeHolder;

    public boolean protectedValue;

    public Object objectSource;

    public boolean refreshNeeded;

    public Object hintBar;

    public int[] insertParams;

    public int editOperand;

    public int[] objectTypes;

    public boolean flag;

    public boolean dirty;

    public Object keyDispatcher;

    public boolean suspendedState;

    public ObjectMediatorHub objectHub;

    public Object messages;

    public boolean taskPaneShown;

    public Object printRecorder;

    public Object chartManager;

    public Object activeContext;

    public Object printConfig;

    public Object pageSetup;

    public int statusText;

    public Object configuration;

    public Object jalsaLio;

    public Object panelState;

    public Object layoutEngine;

    public Object resourceTable;

    public Object controllerRegistry;

    public Object focusedView;

    public String appName;

    public String languageName;

    public Object dialogEditor;

    public Object sheetInfo;

    public Object selectionIndex;

    public Object commandTarget;

    public Object productInfo;

    public ShapeHandlerPair handlerPair;

    public Object updater;

    public Object pasteState;

    public String localeSuffix;

    public boolean enabledForMedia;

    public Object cellEditing;

    public int[] insertTypes;

    public int[] shapeParams;

    public Object autoSumHandler;

    public Object stateTable;

    public boolean contextMenuEnabled;

    public Object inputContext;

    public Object serviceManager;

    public Object modeController;

    public int action;

    public ObjectMediatorHub objectMediator;

    public Object toolbarHost;

    public Object sheetActivator;

    public Object editHandler;

    public Object clipboardHolder;

    public ColorPalette colorScheme;

    public int[] colorMap;

    public Object shapeHelper;

    public Object macroMenu;

    public Object inputControl;

    public Object sheetWindow;

    public Object listTable;

    public int currentMode;

    public int layoutMode;

    public Object interaction;

    public Object titleUpdater;

    public int objectMode;

    public Object activeSheetView;

    public Object refreshState;

    public Object documentEdit;

    public int depth;

    public Object sessionContext;

    public static boolean editingActive;

    public Object slideEditor;

    public Object paths;

    public int presentMode;

    public boolean locatorActive;

    public Object resolver;

    public int dialogMode;

    public Object sheetApp;

    public boolean previewMode;

    public Object sidePane;

    public Object workPanel;

    public boolean readOnlyContext;

    public Object selectedObject;

    public Object zoomState;

    public Object viewRefresher;

    public Object clipboardHandler;

    public Object editingView;

    public int activeProductType;

    public Object sheetPane;

    public int[] shapeTypes;

    public int shapeMode;

    public boolean recordMacroEnable;

    public Object componentFactory;

    public Object webComponent;

    public Object printState;

    public Object callbackRegistry;

    public Object undoHelper;

    public Object windowTitle;

    public boolean observerEnabled;

    public Object eventState;

    public int activeKind;

    public int defaultSaveType;

    public Object windowId;

    public Object clientManager;

    public Object dragData;

    public int appCount;

    public Object sheetMediator;

    public int embeddedType;

    public Object layoutView;

    public Object objectView;

    public Object objectSelection;

    public boolean mainFrameReady;

    public Object printContext;

    public Object printFactory;

    public Object viewControl;

    public boolean editorDisabled;

    public Object hostCommands;

    public Object toolHandler;

    public boolean hiddenStart;

    public Object currentState;

    public Object webLaunchType;

    public Object sheetController;

    public Object dialogConfig;

    public Object actionDispatcher;

    public Object viewPanel;

    public Object docInfoManager;

    public Object measureUnit;

    public Object chartHandle;

    public Object appRoot;

    public Object license;

    public int documentCount;

    public Object permissionManager;

    public int layerCount;

    public int[] axisValues;

    public int embedDepth;

    public Object saveContext;

    public ColorPalette palette;

    public Object nativeFrame;

    public Object docDescriptor;

    public int inputFlags;

    public Object pendingShape;

    public Object currentFormat;

    public Object colorTheme;

    public Object painter;

    public Object drawState;

    public int imeMode;

    public Object linkInfo;

    public ObjectMediatorHub objectMediatorHub;

    public Object documentGroup;

    public Object documentChecker;

    public Object docConfig;

    public Object pageLayout;

    public Object renderer;

    public int cursor;

    public Object recalcManager;

    public Object editPolicy;

    public Object acceleratorHost;

    public DocumentView activeDocView;

    public ColorPalette activePalette;

    public Object searchEngine;

    public Object currentSelection;

    public Object storageOptions;

    public Object editInfo;

    public Object selectionMediator;

    public Object resourceManager;

    public Object activeType;

    public int pendingAction;

    public Object editHost;

    public Object codeManager;

    public Object editOptions;

    public int outputMode;

    public ColorPalette themePalette;

    public Object modelStore;

    public Object mediaEnabled;

    public boolean presentation;

    public int pasteStyle;

    public boolean pageMode;

    public Object attrSource;

    public Object layoutHelper;

    public Object tableHost;

    public Object taskQueue;

    public Object parser;

    public boolean inMemory;

    public Object recorder;

    public Object objectStore;

    public Object repaintManager;

    public Object paletteIndexes;

    public Object themeColors;

    public Document2 activeBinder;

    public Object macroManager;

    public Object tableView;

    public boolean documentLocked;

    public boolean inkToolBarVisible;

    public boolean unifiedMarkStyle;

    public Object drawingSession;

    public int parentComponent;

    public int menuMode;

    public Object displayInfo;

    public Object skin;

    public boolean pendingPaste;

    public int itemCount;

    public Object layoutSettings;

    public int editorMode;

    public ColorPalette fallbackPalette;

    public Object oleManager;

    public Object macroSettings;

    public Object cellObjectHandler;

    public boolean copyEnabled;

    public Object objects;

    public boolean inputPending;

    public Object inputInfo;

    public Object keyState;

    public Object nameManager;

    public Object moduleBridge;

    public int languageId;

    public Object themeSource;

    public Object editorContext;

    public boolean backstageOpen;

    // ---- the states and registries that the editors, sheet commands and macro model use ----

    /** False while a command runs whose steps must not reach the undo list. */
    private boolean undoRecording = true;

    public boolean isUndoRecording() {
        return undoRecording;
    }

    public void setUndoRecording(boolean on) {
        undoRecording = on;
    }

    /** While a long task runs (an import, say) the frame shows the wait cursor. */
    public void setProgressMode(boolean on) {
        if (this.mainFrame != null) {
            this.mainFrame.setCursor(on ? java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR)
                : java.awt.Cursor.getDefaultCursor());
        }
    }

    /** The extend-selection mode: moves of the caret extend the selection. */
    private boolean fixSelect;

    public boolean isFixSelect() {
        return fixSelect;
    }

    public void setFixSelect(boolean on) {
        fixSelect = on;
    }

    /** Gives the keyboard focus back to the view in front. */
    public void refreshFocus() {
        Object view = getActiveView();
        if (view instanceof Component) {
            ((Component) view).requestFocusInWindow();
        }
    }

    public boolean evaluating;
    public boolean inPreview;
    public boolean c2019Style;
    public boolean noBind;
    public boolean undecorated;
    public boolean toolbarsLocked;
    public boolean quietMode;
    public boolean pasteFlag;
    public boolean autoCanvas;
    public int busyState;
    public int charsetType;
    public int focusMode;
    public int activeMode;
    /** The index of this window among the child windows of the process; -1 for a main window. */
    public int childIndex = -1;

    public boolean isViewerMode() {
        return viewerMode;
    }

    public boolean isDisplayable() {
        return this.mainFrame != null && this.mainFrame.isDisplayable();
    }

    public boolean isDirtyFlag() {
        return dirty;
    }

    /** Marks the document of this context changed (or saved). */
    public void setChanged(boolean changed) {
        dirty = changed;
    }

    public void setViewType(int type) {
        viewType = type;
        refreshLayout();
    }

    public void setFullScreenMode(int mode) {
        fullScreenMode = mode != 0;
    }

    private boolean commandMode;

    public void setCommandMode(boolean on) {
        commandMode = on;
    }

    private boolean gestureInput;

    public void setGestureInput(boolean on) {
        gestureInput = on;
    }

    /** The sheet view that edits cells in this context: the one set last, else the view in front. */
    public app.sheet.view.SheetView getCellEditor() {
        if (activeSheetView instanceof app.sheet.view.SheetView) {
            return (app.sheet.view.SheetView) activeSheetView;
        }
        Object view = getActiveView();
        return view instanceof app.sheet.view.SheetView ? (app.sheet.view.SheetView) view : null;
    }

    /**
     * The objects of each document that take part in its life: registered (charts, fields and
     * other objects that listen to the document) and suspended (taken out by a command that may
     * give them back on undo). Kind tells the registries apart.
     */
    private static final HashMap objectRegistry = new HashMap();
    private static final java.util.Set suspendedObjects = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap());

    private static java.util.List registryOf(String kind, Object doc) {
        java.util.List key = java.util.Arrays.asList(kind, Integer.valueOf(System.identityHashCode(doc)));
        java.util.List list = (java.util.List) objectRegistry.get(key);
        if (list == null) {
            objectRegistry.put(key, list = new java.util.ArrayList());
        }
        return list;
    }

    private static void registerIn(String kind, Object doc, ISolidObject obj) {
        if (obj != null) {
            java.util.List list = registryOf(kind, doc);
            if (!list.contains(obj)) {
                list.add(obj);
            }
        }
    }

    private static void unregisterIn(String kind, Object doc, ISolidObject obj) {
        if (obj != null) {
            registryOf(kind, doc).remove(obj);
        }
    }

    public static void registerChart(Object doc, ISolidObject obj) {
        registerIn("chart", doc, obj);
    }

    public static void unregisterChart(Object doc, ISolidObject obj) {
        unregisterIn("chart", doc, obj);
    }

    public static void registerField(Object doc, ISolidObject obj) {
        registerIn("field", doc, obj);
    }

    public static void unregisterField(Object doc, ISolidObject obj) {
        unregisterIn("field", doc, obj);
    }

    public static void registerObject(Object doc, ISolidObject obj) {
        registerIn("object", doc, obj);
    }

    /** Gives an object back to its document: registered again and no longer suspended. */
    public static void attachObject(Object doc, ISolidObject obj) {
        if (obj != null) {
            suspendedObjects.remove(obj);
            registerIn("object", doc, obj);
        }
    }

    /** Takes an object out of its document's registry. */
    public static void detachObject(Object doc, ISolidObject obj) {
        unregisterIn("object", doc, obj);
    }

    /** Marks an object taken out until attachObject gives it back. */
    public static void suspendObject(ISolidObject obj) {
        if (obj != null) {
            suspendedObjects.add(obj);
        }
    }
}
