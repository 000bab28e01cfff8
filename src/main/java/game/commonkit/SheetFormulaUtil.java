/*
 * Records finished edit lists with an undo manager and holds process-wide status flags for the
 * sheet module. applyFormula, applyFormulaRange, applyFormulaSimple, applyFormulaSheet and
 * applyToSheet all lead into applyFormulaCore. applyFormulaCore may wrap the list through
 * createEditor, names it and adds it to the manager picked by getCurrentUndoManager. It then tags
 * the list with one key per affected index. Undo managers are created lazily and cached as
 * attributes on the AppContext2, so later calls return the same instance. The static flags are
 * shared by every caller, and inProgress makes the next apply call discard its list instead of
 * recording it.
 */
package game.commonkit;

import emo.ebeans.UIConstants;
import emo.enative.EMenus;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.sheet.paste.CellRegionHelper;
import app.sheet.view.EditSessionHandler;
import emo.doors.Document2;
import emo.doors.WorkbookDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

public class SheetFormulaUtil {
    /**
     * Lowercase file extensions, filled in by the static initializer.
     */
    public static final String[] imageFormats;
    private static boolean paused;
    public static boolean printing;
    public static boolean previewing;
    public static boolean active;
    public static boolean saving;
    public static boolean loading;
    /**
     * When set, the next applyFormulaCore or applyFormulaToArray call refreshes the current undo
     * manager, clears the list it was given and resets this flag, recording nothing.
     */
    public static boolean inProgress;
    /**
     * Set from the current context's options when the class loads and changed later only by
     * setEnabledAll.
     */
    public static boolean ssEnabled;
    public static boolean readOnly;
    /**
     * Setting this to 0 through setMode also drops CellRegionHelper's cached region.
     */
    public static byte mode;
    public static int level;
    public static boolean suspended;
    
    static {
        imageFormats = new String[] { "jpg", "jpeg", "bmp", "png", "gif", "tif", "tiff", "wmf", "emf", "dib", "fpx", "pgm", "ppm" };
        SheetFormulaUtil.active = true;
        // This dereferences AppContext2.current, so that context must exist before the class is
        // first used.
        SheetFormulaUtil.ssEnabled = AppContext2.current.getOptions().isFeatureEnabled();
    }
    
    /**
     * Single-path form: s2 becomes the primary path and array its indices, with no second path, so
     * every key is built from s2.
     */
    public static void applyFormula(final AppContext2 appContext, ActionList list, final String s, final String s2, final int[] array, final boolean b, final boolean b2, final boolean b3) {
        applyFormulaRange(appContext, list, s, null, s2, null, array, b, b2, b3);
    }
    
    /**
     * Passes a null view, so if wrapping is requested, applyFormulaCore takes the view from the
     * binder found for s3.
     */
    public static void applyFormulaRange(final AppContext2 appContext, ActionList list, final String s, final String s2, final String s3, final int[] array, final int[] array2, final boolean b, final boolean b2, final boolean b3) {
        applyFormulaCore(appContext, list, null, s, s2, s3, array, array2, b, b2, b3);
    }
    
    /**
     * s names the edit, s3 is the primary path with indices array2, and s2 is an optional second
     * path with indices array. b requests wrapping through createEditor, b2 is forwarded to it,
     * and b3 selects the key marker.
     */
    public static void applyFormulaCore(final AppContext2 appContext, ActionList list, final SpreadsheetView view, final String s, final String s2, final String s3, final int[] array, final int[] array2, final boolean b, final boolean b2, final boolean b3) {
        if (SheetFormulaUtil.inProgress) {
            getCurrentUndoManager(appContext).refreshAll();
            if (list != null) {
                list.clear();
            }
            SheetFormulaUtil.inProgress = false;
            return;
        }
        // Null or empty lists are ignored, and a binder for s3 with a nonzero lock state also
        // stops the recording.
        if (list != null && !list.isEmpty()) {
            final Document2 document;
            if ((document = appContext.getDocumentManager().findBinder(s3, true)) != null && document.getLockState() != 0) {
                return;
            }
            if (b) {
                if (view != null) {
                    list = createEditor(list, view, s, b2);
                }
                else {
                    // With no explicit view, the active sheet of the binder for s3 receives the
                    // wrapper.
                    list = createEditor(list, appContext.getDocumentManager().findBinder(s3, true).getSpreadsheetView(), s, b2);
                }
            }
            list.setName(s);
            // The possibly wrapped list is what gets named, added to the undo manager and tagged
            // below.
            getCurrentUndoManager(appContext).addEdit(list);
            final boolean hasSecond = s2 != null && s2.length() > 0;
            // array2 is read in both branches, while array is read only when a second path is
            // present, and a null array then adds nothing. Example: array2 of length 3 and array
            // of length 2 give 5 keys.
            final int count = hasSecond ? array2.length + (array != null ? array.length : 0) : array2.length;
            final String[] keys = new String[count];
            // b3 selects prefixMarker, otherwise nullMarker; this marker starts every key.
            final char marker = b3 ? InsertQueue.prefixMarker : InsertQueue.nullMarker;
            if (hasSecond) {
                int i;
                for (i = 0; i < array2.length; ++i) {
                    // Each key is the marker, then the index cast to one char, then the path. For
                    // example, index 5 and path P give marker + (char)5 + P. The cast keeps only
                    // the low 16 bits of the index.
                    keys[i] = String.valueOf(marker) + new String(new char[] { (char) array2[i] }).concat(s3);
                }
                int j = 0;
                // i continues from array2.length, so the second path's keys follow the first
                // path's while j walks array from 0.
                while (i < count) {
                    keys[i] = String.valueOf(marker) + new String(new char[] { (char) array[j] }).concat(s2);
                    ++i;
                    ++j;
                }
            }
            else {
                for (int i = 0; i < count; ++i) {
                    keys[i] = String.valueOf(marker) + new String(new char[] { (char) array2[i] }).concat(s3);
                }
            }
            list.setExtraInfo(keys);
            // Refreshes the undo history only after the keys are attached, so the refresh sees the
            // tagged list.
            appContext.getUndoHistory().refresh();
        }
    }
    
    /**
     * Creates the manager on first use and caches it under this key. The three getters differ only
     * in the key and in the constructor's second argument, which is -1 here and 1 for the menu
     * preview manager.
     */
    public static InsertQueue getEmbedUndoManager(final AppContext2 appContext2) {
        InsertQueue insertQueue = (InsertQueue) appContext2.getAttribute("EmbedSSUndoManager");
        if (insertQueue == null) {
            appContext2.putProperty("EmbedSSUndoManager", insertQueue = new InsertQueue(appContext2, -1));
        }
        return insertQueue;
    }
    
    public static InsertQueue getDefaultUndoManager(final AppContext2 appContext2) {
        InsertQueue insertQueue = (InsertQueue) appContext2.getAttribute(InsertQueue.class);
        if (insertQueue == null) {
            appContext2.putProperty(InsertQueue.class, insertQueue = new InsertQueue(appContext2, -1));
        }
        return insertQueue;
    }
    
    public static InsertQueue getMenuPreviewUndoManager(final AppContext2 appContext2) {
        InsertQueue insertQueue = (InsertQueue) appContext2.getAttribute("SSMenuPreviewUndoManager");
        if (insertQueue == null) {
            appContext2.putProperty("SSMenuPreviewUndoManager", insertQueue = new InsertQueue(appContext2, 1));
        }
        return insertQueue;
    }
    
    /**
     * Priority order: the menu-preview manager when the active sheet is in toggle mode, then the
     * embed manager when the embed depth is positive and the found context's active view is an
     * EditSessionHandler, otherwise the class-keyed default. Each branch uses the same key and
     * constructor argument as the matching getter, so they share cached instances.
     */
    public static InsertQueue getCurrentUndoManager(final AppContext2 appContext2) {
        final Document2 document = appContext2.getWorkbook().getDocument();
        if (document != null && document.getActiveSheet() != null && document.getActiveSheet().isToggleMode()) {
            InsertQueue insertQueue;
            if ((insertQueue = (InsertQueue) appContext2.getAttribute("SSMenuPreviewUndoManager")) == null) {
                appContext2.putProperty("SSMenuPreviewUndoManager", insertQueue = new InsertQueue(appContext2, 1));
            }
            return insertQueue;
        }
        if (appContext2.getEmbedDepth() > 0 && AppContext2.findContext(null).getActiveView() instanceof EditSessionHandler) {
            InsertQueue insertQueue;
            if ((insertQueue = (InsertQueue) appContext2.getAttribute("EmbedSSUndoManager")) == null) {
                appContext2.putProperty("EmbedSSUndoManager", insertQueue = new InsertQueue(appContext2, -1));
            }
            return insertQueue;
        }
        InsertQueue insertQueue;
        if ((insertQueue = (InsertQueue) appContext2.getAttribute(InsertQueue.class)) == null) {
            appContext2.putProperty(InsertQueue.class, insertQueue = new InsertQueue(appContext2, -1));
        }
        return insertQueue;
    }
    
    public static boolean isEnabled() {
        return SheetFormulaUtil.ssEnabled;
    }
    
    /**
     * Reads workbook attribute (0, 17, 1), and any value that is not an Integer, including null,
     * yields the default 35.
     */
    public static int getStoredValue(final AppContext2 appContext2) {
        final Object value = appContext2.getWorkbook().getAttr(0, 17, 1);
        if (value instanceof Integer) {
            return (value == null) ? 35 : ((int) value);
        }
        return 35;
    }
    
    /**
     * Writes to the same attribute coordinates that getStoredValue reads.
     */
    public static void setStoredValue(final AppContext2 appContext2, final int n) {
        appContext2.getWorkbook().setAttr(0, 17, 1, n);
    }
    
    /**
     * Works in two passes over every AppContext2 instance. The first pass can abort before
     * anything changes, and the second sets the static flag, each context's options and every
     * visible binder's active sheet. The given view's updates stay off throughout and are restored
     * in finally, including after a veto.
     */
    public static void setEnabledAll(final SpreadsheetView spreadsheetView, final boolean enabled) {
        boolean updateEnabled = true;
        if (spreadsheetView != null) {
            // Saves the prior update state so that finally restores it instead of forcing it on.
            updateEnabled = spreadsheetView.isUpdateEnabled();
            spreadsheetView.setUpdateEnabled(false);
        }
        final Vector contexts = AppContext2.instances;
        try {
            // any view may veto switching the option off
            int i = contexts.size();
            while (i-- > 0) {
                final Vector documents = ((AppContext2) contexts.get(i)).getDocumentManager().getVisibleBinders();
                final int size = documents.size();
                for (int j = 0; j < size; ++j) {
                    final SpreadsheetView view = ((Document2) documents.get(j)).getActiveSheet();
                    // Only disabling is checked: when enabled is true, the !enabled test fails
                    // first and no view is asked. A view whose option already equals the target is
                    // skipped.
                    if (view != null && !enabled && view.isOptionEnabled() != enabled && !view.confirmOptionChange(enabled)) {
                        return;
                    }
                }
            }
            // This is reached only when no view refused, so the flag never changes after a partial
            // veto.
            SheetFormulaUtil.ssEnabled = enabled;
            int k = contexts.size();
            while (k-- > 0) {
                final AppContext2 appContext2 = (AppContext2) contexts.get(k);
                final Vector documents = appContext2.getDocumentManager().getVisibleBinders();
                final int size = documents.size();
                appContext2.getOptions().setEnabled(enabled);
                for (int l = 0; l < size; ++l) {
                    final SpreadsheetView view = ((WorkbookDocument) documents.get(l)).getActiveSheet();
                    if (view != null) {
                        view.setOptionEnabled(enabled);
                    }
                }
            }
            if (spreadsheetView != null) {
                // Only the caller's view gets optionChanged, after every visible sheet has been
                // updated.
                spreadsheetView.optionChanged(enabled);
            }
        }
        finally {
            if (spreadsheetView != null) {
                spreadsheetView.setUpdateEnabled(updateEnabled);
            }
        }
    }
    
    public static int getLevel() {
        return SheetFormulaUtil.level;
    }
    
    /**
     * Follows applyStyle and applyFormulaSimple into applyFormulaCore with wrapping on, b2 false
     * and the null marker, using the view's path and selected indices.
     */
    public static void applyToSheet(final ActionList list, final SpreadsheetView spreadsheetView, final String s) {
        applyStyle(spreadsheetView.getAppContext(), list, s, spreadsheetView, true);
    }
    
    private static void applyStyle(final AppContext2 appContext2, final ActionList actionList, final String s, final SpreadsheetView spreadsheetView, final boolean b) {
        // A null view makes the call a no-op.
        if (spreadsheetView != null) {
            applyFormulaSimple(appContext2, actionList, s, spreadsheetView.getPath(), spreadsheetView.getSelectedIndices(), b, false);
        }
    }
    
    /**
     * Same recording flow as applyFormulaCore, except that indices come from each model's getIndex
     * and the wrapper uses the first model's view. Wrapping is unconditional with false passed on,
     * and every key uses the null marker.
     */
    public static void applyFormulaToArray(final AppContext2 appContext2, ActionList actionList, final String s, final String s2, final SheetModel2[] array) {
        if (SheetFormulaUtil.inProgress) {
            getCurrentUndoManager(appContext2).refreshAll();
            if (actionList != null) {
                actionList.clear();
            }
            SheetFormulaUtil.inProgress = false;
            return;
        }
        // These checks come after the inProgress handling, so a pending reset still happens for
        // empty input.
        if (array == null || array.length == 0) {
            return;
        }
        if (actionList == null || actionList.isEmpty()) {
            return;
        }
        final Document2 document2;
        if ((document2 = appContext2.getDocumentManager().findBinder(s2, true)) != null && document2.getLockState() != 0) {
            return;
        }
        actionList = createEditor(actionList, array[0].getSpreadsheetView(), s, false);
        actionList.setName(s);
        getCurrentUndoManager(appContext2).addEdit(actionList);
        final String[] array2 = new String[array.length];
        final char nullMarker = InsertQueue.nullMarker;
        for (int i = 0; i < array2.length; ++i) {
            // For example, a model with index 2 on path P gives the key nullMarker + (char)2 + P.
            array2[i] = String.valueOf(nullMarker) + new String(new char[] { (char) array[i].getIndex() }).concat(s2);
        }
        actionList.setExtraInfo(array2);
        appContext2.getUndoHistory().refresh();
    }
    
    public static void applyFormulaSimple(final AppContext2 appContext2, final ActionList list, final String s, final String s2, final int[] array, final boolean b, final boolean b2) {
        applyFormula(appContext2, list, s, s2, array, b, b2, false);
    }
    
    public static void applyFormulaSheet(final AppContext2 appContext2, final ActionList list, final SpreadsheetView spreadsheetView, final String s, final String s2, final int[] array, final boolean b, final boolean b2) {
        applyFormulaCore(appContext2, list, spreadsheetView, s, null, s2, null, array, b, b2, false);
    }
    
    /**
     * Wraps the list in a CompoundEdit built reflectively, and the constructor arguments depend on
     * which name s carries. Names are compared with ==, so s must be the identical String instance
     * of these literals, such as another compile-time constant.
     */
    public static ActionList createEditor(final ActionList actionList, final SpreadsheetView spreadsheetView, final String s, final boolean b) {
        // For this name, or when there is no view, the list is returned unwrapped and prepareEdit
        // is not called.
        if (s == "源删除") {
            return actionList;
        }
        if (spreadsheetView == null) {
            return actionList;
        }
        spreadsheetView.prepareEdit();
        CompoundEdit compoundEdit;
        // This group passes five arguments, with b in the fourth position and true last.
        if (s == "插入文本框" || s == "插入公式" || s == "插入素材") {
            compoundEdit = (CompoundEdit) ReflectUtil.newInstanceWithArgs("g.a4.n.h.y", false, spreadsheetView, false, b, true);
        }
        else if (s == "删除" || s == "剪切") {
            compoundEdit = (CompoundEdit) ReflectUtil.newInstanceWithArgs("g.a4.n.h.y", true, spreadsheetView, b);
        }
        else if (s == "插入自选图形" || s == "插入连接线" || s == "插入自由曲线" || s == "插入任意多边形" || s == "插入曲线" || s == "插入箭头" || s == "插入直线" || s == "插入文本框" || s == "插入对象" || s == "合并计算" || s == "浮于工作表上方" || s == "插入图片") {
            compoundEdit = (CompoundEdit) ReflectUtil.newInstanceWithArgs("g.a4.n.h.y", spreadsheetView, b);
        }
        else if (s == "自动填充" || s == "拖放") {
            compoundEdit = (CompoundEdit) ReflectUtil.newInstanceWithArgs("g.a4.n.h.y", true, spreadsheetView, b);
        }
        else if (s == "嵌入单元格") {
            compoundEdit = (CompoundEdit) ReflectUtil.newInstanceWithArgs("g.a4.n.h.y", false, spreadsheetView, true);
        }
        else {
            // Any other name falls back to the same (true, view, b) arguments as the two branches
            // above that also pass true first.
            compoundEdit = (CompoundEdit) ReflectUtil.newInstanceWithArgs("g.a4.n.h.y", true, spreadsheetView, b);
        }
        // The list becomes the compound's child, and end() is called before the compound replaces
        // the list for the caller.
        compoundEdit.addEdit(actionList);
        compoundEdit.end();
        return compoundEdit;
    }
    
    /**
     * Asks each kind-0 view handler for its component through queryValue(3, null) and repaints it.
     * A null array and null entries are skipped, and each queried value must be a JComponent.
     */
    public static void repaintAll(final AppContext2 appContext2) {
        final CallbackHandler[] handlers = appContext2.getViewManager().getHandlers(appContext2, 0);
        if (handlers == null) {
            return;
        }
        for (int i = 0; i < handlers.length; ++i) {
            if (handlers[i] != null) {
                ((JComponent) handlers[i].queryValue(3, null)).repaint();
            }
        }
    }
    
    public static byte getMode() {
        return SheetFormulaUtil.mode;
    }
    
    public static void setMode(final byte mode) {
        // Assigns first, then tests: only mode 0 also clears the cached region.
        if ((SheetFormulaUtil.mode = mode) == 0) {
            CellRegionHelper.cachedRegion = null;
        }
    }
    
    public static boolean isPrinting() {
        return SheetFormulaUtil.printing;
    }
    
    public static boolean isPreviewing() {
        return SheetFormulaUtil.previewing;
    }
    
    public static boolean isBusy() {
        // True while either printing or previewing is set.
        return SheetFormulaUtil.printing || SheetFormulaUtil.previewing;
    }
    
    public static void setPaused(final boolean paused) {
        SheetFormulaUtil.paused = paused;
    }
    
    public static boolean isPaused() {
        return SheetFormulaUtil.paused;
    }
    
    public static boolean isActive() {
        return SheetFormulaUtil.active;
    }
    
    /**
     * Calls a public method by name through reflection. On the event thread, or when
     * useEventThread is false, it runs directly and its return value is passed back. Otherwise it
     * is queued as a MethodInvokeTask, and how the caller waits depends on UIConstants.OS: 0 uses
     * an EMenus.block2 handle and 1 uses a lock. Any other OS value returns null without queuing.
     */
    public static Object invokeMethod(final Object target, final String methodName, final Class[] parameterTypes, final Object[] args, final boolean block, final int n, final boolean useEventThread) {
        if (target == null) {
            return null;
        }
        try {
            Object result = null;
            if (SwingUtilities.isEventDispatchThread() || !useEventThread) {
                // getMethod matches public methods only, with exactly these parameter types.
                return target.getClass().getMethod(methodName, parameterTypes).invoke(target, args);
            }
            if (UIConstants.OS == 0) {
                long handle = 0L;
                if (block) {
                    // With block set, a handle from block2 goes to the task and is passed back to
                    // block2 after queuing. With block false, the handle stays 0 and getResult is
                    // read at once, possibly before the task has run.
                    handle = EMenus.block2(0L, 0);
                }
                final MethodInvokeTask task = new MethodInvokeTask(target, methodName, parameterTypes, args, handle);
                SwingUtilities.invokeLater(task);
                if (handle != 0L) {
                    EMenus.block2(handle, 0);
                }
                result = task.getResult();
            }
            else if (UIConstants.OS == 1) {
                final MethodInvokeTask task = new MethodInvokeTask(target, methodName, parameterTypes, args, -1L);
                if (block) {
                    // the task notifies this lock once it has run on the event thread
                    final Object lock = new Object();
                    task.setLock(lock);
                    // The task is queued while this thread holds the monitor, so the task's notify
                    // on the same lock cannot happen until wait() has released it.
                    synchronized (lock) {
                        SwingUtilities.invokeLater(task);
                        lock.wait();
                    }
                }
                else {
                    // Without blocking, getResult is read immediately and may not yet reflect the
                    // call.
                    SwingUtilities.invokeLater(task);
                }
                result = task.getResult();
            }
            return result;
        }
        catch (Exception e) {
            // Reflection errors, exceptions thrown by the invoked method and interruption of the
            // wait all end here and return null.
            return null;
        }
    }
    
    /**
     * Always passes false for block, so the caller never waits; the other arguments are forwarded
     * as given.
     */
    public static void invokeMethodAsync(final Object o, final String s, final Class[] array, final Object[] array2, final boolean b, final int n, final boolean b2) {
        invokeMethod(o, s, array, array2, false, n, b2);
    }
}
