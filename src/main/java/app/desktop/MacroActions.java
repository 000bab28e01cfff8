package app.desktop;

import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.data.Methods;
import emo.macro.model.UndoRedoManager;

import app.macro.menu.FormMenu;
import app.macro.menu.HelpMenu;
import app.macro.menu.ModuleMenuActions;
import app.macro.menu.ProjectMenuActions;
import app.macro.menu.ViewMenuActions;

import java.util.HashMap;

/**
 * The macro editor's action table: one action per command id of the editor's menus, tool bars
 * and keys. An id asked for with the high bit set (id | 0x80000000) makes its action on first
 * use; a plain id only finds one already made. Performing an action offers the command to the
 * editor's menu handlers in turn, and the first that takes it runs it; undo (7) and redo (8),
 * which none of them takes, go to the undo manager of the item selected in the editor.
 */
public final class MacroActions {

    /** The undo command; its label and state follow the selected item's undo manager. */
    private static final int UNDO = 7;
    /** The redo command. */
    private static final int REDO = 8;

    /** The actions made, by command id (the low 16 bits of the id asked for). */
    private static final HashMap<Integer, EAction> actions = new HashMap<Integer, EAction>();

    /** The editor's menu handlers, made on first use. */
    private static Methods[] handlers;

    private MacroActions() {
    }

    /**
     * The action of a command; made on first use when the high bit of id is set, else null while
     * it is not made.
     */
    public static synchronized EAction getAction(int id) {
        Integer key = Integer.valueOf((char) id);
        EAction action = actions.get(key);
        if (action == null && id != (char) id) {
            action = new Command((char) id);
            actions.put(key, action);
        }
        return action;
    }

    /** Whether the command may run now: its action is not made yet, or is enabled. */
    public static boolean isAvailable(int id) {
        EAction action = getAction((char) id);
        return action == null || action.isEnabled();
    }

    /** Enables or disables a command; its menu items and buttons follow. */
    public static void setEnabled(int id, boolean enabled) {
        getAction(id | 0x80000000).setEnabled(enabled);
    }

    private static synchronized Methods[] getHandlers() {
        if (handlers == null) {
            handlers = new Methods[] {new FormMenu(), new app.macro.menu.MacroActions(), new ViewMenuActions(),
                    new ModuleMenuActions(), new HelpMenu(), new ProjectMenuActions()};
        }
        return handlers;
    }

    /**
     * Runs a command: the first handler that takes it runs it, for the context the editor runs
     * for; else undo and redo go to the selected item's undo manager.
     */
    private static void run(int id, int subId, EMenuItem item, int index, int modifiers) {
        Methods[] all = getHandlers();
        for (int i = 0; i < all.length; i++) {
            all[i].mainControl = AppContext2.getAppContext();
            if (all[i].perform(id, subId, item, index, modifiers)) {
                return;
            }
        }
        if (id == UNDO || id == REDO) {
            UndoRedoManager manager = AppContext2.getUndoManager();
            if (manager != null) {
                if (id == UNDO && manager.canUndo()) {
                    manager.undo();
                } else if (id == REDO && manager.canRedo()) {
                    manager.redo();
                }
            }
        }
    }

    /** An action of the table: performing it runs its command while it is enabled. */
    private static final class Command extends EAction {

        Command(int id) {
            super(id, 0);
        }

        @Override
        public void perform(int id, int opType, EMenuItem parentItem, MenuItemData item, int subID, int stateFlag) {
            if (isEnabled()) {
                run(id, opType, parentItem, subID, stateFlag);
            }
        }

        @Override
        public void perform(int id, int subID, Object source, int stateFlag) {
            if (isEnabled()) {
                run(id, 0, source instanceof EMenuItem ? (EMenuItem) source : null, subID, stateFlag);
            }
        }
    }
}
