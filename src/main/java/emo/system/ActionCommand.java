/*
 * Menu action that turns a menu or toolbar choice into a command on the application context.
 * perform stops early if a read-only sheet refuses access. It then works out a type code or target
 * from the item data, locks the document's app state in edit mode, and posts the command. Next it
 * tries a Methods handler for the target and finally hands off to context.commands, unlocking in a
 * finally block. setSelected stores the selected index, pushes the checked state into the action's
 * properties, and undoes some modes when certain ids are turned off.
 */
package emo.system;

import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;
import emo.ebeans.EShortcut;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.data.Methods;
import app.dalsavia.AppState;
import emo.doors.Document2;
import game.commonkit.ObjectRenderUtil;

import java.awt.event.ActionEvent;

public class ActionCommand extends EAction {
    /**
     * id of action
     */
    protected int actionId;
    /**
     * Shared context that every method reads; perform and getMenuData use it without a null check,
     * and only orderSet checks it.
     */
    protected AppContext2 control;

    public ActionCommand(AppContext2 control, int actionId, int group, int menuType) {
        super(group, menuType);
        this.actionId = actionId;
        this.control = control;
    }

    @Override
    protected void orderSet(int order) {
        // Only order 119 has an effect: it sets bit 24 (16777216) of the context's state flags.
        if (order == 119 && this.control != null) {
            this.control.stateFlags |= 16777216;
        }

    }

    @Override
    protected Object getMenuData(int type, int index, int state) {
        // A non-zero state for index 1 answers -1 without asking the menu resource; every other
        // case reads entry 0 of that index.
        if (state != 0 && index == 1) {
            return -1;
        }
        return this.control.menuResource.getMenuData(index, 0);
    }

    @Override
    public void perform(int id, int menuId, EMenuItem item, MenuItemData data, int option, int extra) {

        // The access check uses the passed id, or actionId when id is -1; a result of 0 returns
        // before any lock is taken.
        if (this.control.getActiveSheet().isReadOnly()) {
            int checkedId = id == -1 ? this.actionId : id;
            if (this.control.getActiveSheet().checkAccess(this.control.getDocumentHolder().getDocument(), checkedId) == 0) {
                return;
            }
        }
        int typeCode = 0;
        Object target = null;
        AppContext2 context = this.control;
        if (data != null) {
            // The '\n' slot picks one of three cases: a single character '0' to '2' becomes a type
            // code, any other string becomes the target, and with no string a menu id from 28672
            // to 32511 uses the plugin index.
            String objectText = (String) data.getObject('\n');
            if (objectText != null && objectText.length() == 1) {
                char digit = objectText.charAt(0);
                if (digit >= 48 && digit < 51) {
                    // '0' (48) gives 16384, '1' gives 16385 and '2' gives 16386; any other single
                    // character leaves both typeCode and target unset.
                    typeCode = digit + 16336;
                }
            } else if (objectText != null) {
                target = objectText;
            } else if (menuId >= 28672 && menuId < '\u7f00') {
                int pluginIndex = data.getPluginIndex();
                if (pluginIndex > 0) {
                    // Only the low 13 bits are kept, so plugin index 8193 becomes 1; an Integer
                    // target is resolved through query 3 below.
                    target = pluginIndex & 8191;
                }
            }
        }

        Document2 document = null;
        AppState appState = null;
        if (context.editMode != 0) {
            document = context.getDocumentHolder().getDocument();
            if (document != null) {
                appState = document.getAppState();
                if (appState != null) {
                    // The lock is released in the finally block, so each early return below still
                    // unlocks.
                    appState.lock();
                }
            }
        }

        try {
            Object resolved = target;
            if (target instanceof Integer) {
                resolved = context.query(3, target, (AppContext2) null, (Object) null);
            }
            if (id == -1) {
                id = this.actionId;
            }

            if ( context.getMode() != 0 ) {
                try {
                    // The event source is the menu item, else the item data, else the boxed menu
                    // id; any throwable ends perform before the command is posted.
                    context.dispatchEvent(new ActionEvent(item != null ? item : (data != null ? data : Integer.valueOf(menuId)), id, ""));
                } catch (Throwable ex) {
                    return;
                }
            }
            // The id goes above bit 16 with subcode 58 below it; id 288 gives 18874426.
            context.commands.post(id << 16 | 58, resolved);
            // Bits 27 to 31 of flag pick the handler type; 31 means the Methods handler is looked
            // up by id, and the generic commands.perform call is skipped.
            int handlerType = (flag >> 27) & 31;
            if (typeCode == 0 && target != null) {
                Object modeValue = context.query(5, target, (AppContext2) null, (Object) null);
                int mode = modeValue != null ? (Integer) modeValue : -1;
                // The Methods path runs when the target has no positive mode, the handler type is
                // 31, or the mode differs from the current edit mode; otherwise the upper half of
                // the mode becomes the type code.
                if (mode <= 0 || handlerType == 31 || mode != context.editMode) {
                    Object appInfo = handlerType == 31 ? context.menuResource.getAppInfo(-1, target, 4172, -1, id, (Object) null) : context.menuResource.getAppInfo(-1, target, 4097, -1, handlerType, (Object) null);
                    Object methods = null;
                    // A String app info names a Methods object, which query 11 fetches; a Methods
                    // value is used as it is.
                    if (appInfo instanceof String) {
                        methods = ((Methods) context.query(11, target, (AppContext2) null, appInfo));
                    } else if (appInfo instanceof Methods) {
                        methods = (Methods) appInfo;
                    }

                    if (methods != null) {
                        ((Methods) methods).mainControl = context;
                        // A true result means the handler took the command.
                        if (((Methods) methods).perform(handlerType, id, menuId, item, option, extra)) {
                            return;
                        }
                    }

                    // String targets never fall through to the generic handler.
                    if (target instanceof String) {
                        return;
                    }
                } else {
                    // A mode whose upper 16 bits are 16384 gives a type code of 3.
                    typeCode = 3 + (mode >> 16) - 16384;
                }
            }

            if (handlerType != 31) {
                // The type code sits from bit 8 up, and the handler type fills the low byte.
                context.commands.perform(handlerType | typeCode << 8, id, menuId, item, option, extra);
                if (context.pendingUpdate && context.mainEditor != null) {
                    context.mainEditor.dispatch(19, 0, null);
                }
                // Items with bit 20 (1048576) of exFlag are registered with EShortcut after the
                // command runs.
                if (item != null && (item.exFlag & 1048576) != 0) {
                    EShortcut.registerEvent(1, this);
                }
            }
        } finally {
            if (appState != null) {
                appState.unlock();
            }
        }

    }

    @Override
    public void setSelected(boolean selected) {
        int index = selected ? 1 : 0;
        // Nothing happens unless the selection changes; action 321 reports the change through
        // property 8, all others through property 2.
        if (index != this.selectedIndex) {
            this.selectedIndex = index;
            int id = this.actionId;
            if (id == 321) {
                this.setProperty(8, -1, selected ? Boolean.TRUE : Boolean.FALSE);
            } else {
                this.setProperty(2, -1, selected ? Boolean.TRUE : Boolean.FALSE);
                if (!selected) {
                    // Turning these ids off undoes their modes: 288 posts subcode 59 and resets
                    // the format painter, 353 and 360 call doSpecial 11, 386 clears a transparency
                    // flag, and 690 turns assist mode off.
                    switch (id) {
                        case 288:
                            this.control.commands.post((id << 16) | 0x3b, null);
                            if (this.control.getFormatHelper() != null) {
                                this.control.getFormatHelper().setFormatPainterMode(0);
                            }
                            break;
                        case 353:
                        case 360:
                            this.control.commands.doSpecial(11, id, 0, (Object) null);
                            break;
                        case 386:
                            this.control.getFormatHelper().setTransparentFroActionLib(false);
                            break;
                        case 690:
                            ObjectRenderUtil.setAssistMode(false);
                            break;
                    }
                }

            }
        } else if (this.actionId == 323) {
            // Unchanged selection of this action still refreshes property 8.
            this.setProperty(8, -1, selected ? Boolean.TRUE : Boolean.FALSE);
        }
    }

    public AppContext2 getControl() {
        return control;
    }

    /**
     * Getter of the property <tt>actionId</tt>
     *
     * @return Returns the actionId.
     */
    public int getActionId() {
        return actionId;
    }
}
