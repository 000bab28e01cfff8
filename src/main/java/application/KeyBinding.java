/*
 * Wraps one ShortcutBinding from the shortcut table: each method writes a debug log entry and then
 * forwards to the binding.
 */
package application;

import vba.office.MacroRunException;

import tools.api.model.ShortcutBinding;

import javax.swing.Action;

public class KeyBinding extends OfficeBaseImpl {


    private KeyBindings binds;

    private ShortcutBinding mBinding;

    public KeyBinding(IApplication app, KeyBindings binds, ShortcutBinding mBinding) {
        super(app, app);
        this.binds = binds;
        this.mBinding = mBinding;
    }

    public void clear() {
		writeDebugLog("KeyBinding::clear");
        mBinding.clear();
    }
    

    public void setEnabled(boolean bool) {
		writeDebugLog("KeyBinding::setEnabled("+bool+")");
        mBinding.setEnabled(bool);
    }

    
    public void execute() {
		writeDebugLog("KeyBinding::execute");
        mBinding.execute();
    }

    
    public int getKeyCode() {
		writeDebugLog("KeyBinding::getKeyCode");
        return mBinding.getKeyCode();
    }

    
    public int getKeyModifies() {
		writeDebugLog("KeyBinding::getKeyModifies");
        return mBinding.getModifiers();
    }

    public String getKeyString() {
		writeDebugLog("KeyBinding::getKeyString");
        return mBinding.getKeyString();
    }

    public void rebinding(int keycode, int keyModifiers) {
		writeDebugLog("KeyBinding::rebinding("+keycode+","+keyModifiers+")");
        mBinding.rebind(keycode, keyModifiers);
    }


    /**
     * Only this overload passes the key code through translateID; the other overload forwards it
     * unchanged.
     */
    public void rebinding(int keycode, int keyModifiers, Action action) {
		writeDebugLog("KeyBinding::rebinding("+keycode+","+keyModifiers+","+action+")");
        int actionid = translateID(keycode);
        mBinding.rebindAction(actionid, keyModifiers, action);
    }

    
    public void delete() {
		writeDebugLog("KeyBinding::delete");
        mBinding.remove();
    }

    /**
     * Values 0 to 254 are shifted up by 0x7f00, so 0xfe becomes 0x7ffe. The value -1 and values
     * from 0x7f00 to 0x7ffe pass through unchanged. Any other value, such as 300 or -5, throws
     * MacroRunException.
     */
    private int translateID(int ID) {
		if (ID < 0x7f00) {
			if (0 <= ID && ID <= 0xfe) {
				ID += 0x7f00;
			} else if (ID != -1) {
				throw new MacroRunException("参数必须在 0 ~ 254 范围内有效");
			}
		} else if (ID > 0x7ffe) {
			throw new MacroRunException("参数必须在 0x7F00 ~ 32766 范围内有效");
		}
		return ID;
	}

}
