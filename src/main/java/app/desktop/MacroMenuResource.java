/*
 * Supplies menus and keyboard accelerators for the macro UI. ensureLoaded reads the accelerator
 * tables from resources the first time they are needed. perform decodes an action id and an
 * argument from that table and runs the matching MacroActions action. The remaining IResource
 * callbacks hand out menu item data, labels, icons and names, mostly from MacroMenuState and the
 * undo manager; several just return null, false or 0 or do nothing.
 */
package app.desktop;

import emo.ebeans.EAction;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.AcceleratorManager;
import emo.ebeans.data.IResource;
import emo.ebeans.data.MenuItemData;
import emo.macro.model.UndoRedoManager;
import emo.system.ImageLoader;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.Icon;

public class MacroMenuResource extends AcceleratorManager implements IResource {


    public AcceleratorManager ensureLoaded() {
        // Loading happens once; if the first table cannot be read, accelerator stays null and the
        // next call tries again.
        if (accelerator == null) {
            schemeCount = 1;
            byte[] shortcut = read(null, "/g/a1/macroAccelerator", acceleratorCount * 2);
            if (shortcut == null) {
                return this;
            } else {
                // The menu table is read only after the main table was read, so either both are
                // installed or neither is.
                byte[] menuShortcut = read(null, "/g/a1/macroMenuAccelerator", 0);
                accelerator = shortcut;
                acceleratorLength = accelerator.length;
                menuAccelerator = readCharBuffer(menuShortcut, null, 0);
                menuAcceleratorLength = menuAccelerator.length;
            }
        }
        return this;
    }

    @Override
    public Object getAccelerator(int id, int type) {
        return ensureLoaded().getAccelearator(0, id, type, null, 0, 1);
    }

    @Override
    public int perform(Component component, int keyCode, int modifiers, int offset, int stage, int start, int end) {
        if (stage == 0) {
            // acceleratorState blocks re-entry: a key that arrives while an action is already
            // running is rejected with 0.
            if (acceleratorState != 0) {
                return 0;
            }
            // The action id is stored one char after offset and its argument three chars after it.
            short actionId = (short) getChar(offset + 1);
            if (MacroActions.isAvailable(actionId)) {
                short argument = (short) getChar(offset + 3);
                try {
                    acceleratorState = 1;
                    ((EAction) getAction(actionId)).perform(actionId, argument, null, 0);
                } finally {
                    // The reset sits in finally, so an exception thrown by the action cannot leave
                    // every later accelerator blocked.
                    acceleratorState = 0;
                }
                return 1;
            }
        }
        return 0;
    }

    @Override
    public Object getAppInfo(int type, Object data, int offset, int start, int length, Object extra) {
        return null;
    }

    @Override
    public Action getAction(int keyCode) {
        // The high bit is set on the key code before the lookup in MacroActions.
        return MacroActions.getAction(keyCode | 0x80000000);
    }

    @Override
    public Component getCustomItem(int keyNumber, Object resources, String name, Icon icon, Action action, int buttonType) {
        return null;
    }

    @Override
    public int getFlag() {
        return 0;
    }

    @Override
    public Icon getIcon(int id) {
        return ImageLoader.getIcon(id);
    }

    @Override
    public Object getInfo(int type, Object context, int start) {
        return null;
    }

    @Override
    public Object getMenuData(int id, int index) {
        // The id is narrowed to 16 bits first, so only its low half counts: 0x10005 is treated as
        // 5 and 0xFFFF as -1.
        if ((short) id >= 0) {
            MenuItemData d = Binder.getItemData((short) id);
            if (d != null) {
                // The item data is tagged with this resource before it is returned.
                d.resource = this;
            }
            return d;
        }
        if ((short) id == -2) {
            // -2 picks an entry of the current CellRange by index; any other negative id gives
            // null.
            return CellRange.current.getData(index);
        }
        return null;
    }

    @Override
    public Object getProperty(MenuItemData menuItemData, int kind, int id, int subId, int flags) {
        if (kind == 0) {
            switch (id) {
                case 73: {
                    return MacroMenuState.labelForItem73;
                }
                case 72: {
                    return MacroMenuState.labelForItem72;
                }
                case 74: {
                    return MacroMenuState.labelForItem74;
                }
                case 3: {
                    return MacroMenuState.labelForItem3;
                }
                case 0: {
                    return MacroMenuState.labelForItem0;
                }
                case 7: {
                    UndoRedoManager undoManager = AppContext2.getUndoManager();
                    // Undo and redo labels come from the undo manager, and are null when there is
                    // no manager or nothing to undo or redo.
                    if (undoManager != null && undoManager.canUndo()) {
                        return undoManager.getUndoPresentationName();
                    }
                    return null;
                }
                case 8: {
                    UndoRedoManager undoManager = AppContext2.getUndoManager();
                    if (undoManager != null && undoManager.canRedo()) {
                        return undoManager.getRedoPresentationName();
                    }
                    return null;
                }
                case 92: {
                    return MacroMenuState.labelForItem92;
                }
                default: {
                    return null;
                }
            }
        } else {
            if (kind == 1) {
                if (subId == 104) {
                    // kind 1 returns icons chosen by subId; for 104 the icon depends on whether
                    // editorMode is 2.
                    return getIcon(MacroMenuState.editorMode == 2 ? 2045 : 2035);
                }
                if (subId == 137) {
                    return getIcon(MacroMenuState.iconForItem137);
                }
                if (subId == 145) {
                    return getIcon(MacroMenuState.iconForItem145);
                }
                if (subId == 148) {
                    return getIcon(MacroMenuState.iconForItem148);
                }
            } else if (kind == 14) {
                // kind 14 maps subIds to command names, and kind 6 with id 93 gives the zoom
                // choices, largest first.
                if (subId == 1) {
                    return "save";
                }
                if (subId == 9) {
                    return "Undo";
                }
                if (subId == 10) {
                    return "Redo";
                }
            } else if (kind == 6) {
                if (id == 93) {
                    return new String[]{"200%", "150%", "100%", "75%", "50%", "25%"};
                }
            }
        }
        return null;
    }

    @Override
    public boolean getSelected(int id, int group, int state) {
        return false;
    }

    @Override
    public void process(EMenu menu, Object data, int type) {

    }

    @Override
    public void setProperty(EMenuItem menuItem, int kind, int id, int subId, int flags) {

    }
}
