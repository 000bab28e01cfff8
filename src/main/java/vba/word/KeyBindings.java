package vba.word;

import engine.word.keys.CellStyle;
import engine.word.keys.ChartPreviewModel;

import java.util.Vector;

import vba.office.OfficeBaseImpl;

/**
 * Represents a collection of key bindings
 */
public class KeyBindings extends OfficeBaseImpl {
	private static final short clsid = 0x006d;
	private ChartPreviewModel mKeyBindings;
	
	/**
	 * Holds only the bindings added through this wrapper, not every binding held by the engine;
	 * count, item and Key all see just this list.
	 */
	protected Vector bindings = new Vector();

	public KeyBindings (Application app, Object parent) {
		super (app, parent);
		mKeyBindings = app.getMainControl().getManager().getKeyBindings();
	}
	
	/** 
	 * 返回快捷键的 Word 上下文
	 * @return Application
	 */
	public Object getContext() {
		writeLog("KeyBindings::getContext");
		return getApplication();
	}
	
	/** 
	 * 返回 KeyBindings 集合中 KeyBinding 对象的数目，不能改变该数目
	 * @return int
	 */
	public int getCount() {
		writeLog("KeyBindings::getCount");
		return bindings.size();
	}
	
	/** 
	 * 将快捷键分配给命令，并返回表示新建快捷键的 KeyBinding 对象；如果快捷键已被分配给另一个命令，则返回现有的 KeyBinding 对象
	 * @param keyCategory - int
	 * @param command - String
	 * @param keyCode - int
	 * @param keyCode2 - Object
	 * @param commandParameter - Object
	 * @return KeyBinding
	 */
	public KeyBinding add(int keyCategory, String command,
			int keyCode, Object keyCode2, Object commandParameter) {
		return (KeyBinding)invoke (this, "addImpl", new Class[]{int.class, String.class, int.class, Object.class, Object.class}, new Object[]{Integer.valueOf(keyCategory), command, Integer.valueOf(keyCode), keyCode2, commandParameter});
	}
	
	public KeyBinding addImpl(int keyCategory, String command,
			int keyCode, Object keyCode2, Object commandParameter) {
		writeLog("KeyBindings::add(" + keyCategory + "," + command + "," + keyCode + ","  + keyCode2 + ","  + commandParameter + ")");
		// MAX_VALUE marks that no second key code was given; Key maps it to 0.
		int param = Integer.MAX_VALUE;
		if (keyCode2 instanceof Number) {
			param = ((Number)keyCode2).intValue();
		}
		// An existing match is returned as is, and its command is not replaced.
		KeyBinding key = Key(keyCode, param);
		if (key != null) {
			return key;
		}
		
		int value 		= keyCode;
		int keycode  		= 0;
		int mod = 0;
		if (value > 255) {// modifier flags are encoded above the low byte
			// This decodes the inverse of KeyBinding.getKeyCode. The comparisons are strict, so a
			// value of exactly 1024, 512 or 256 keeps that amount in the key instead of becoming a
			// modifier.
			if (value > 1024) {
				// Adds the value-8 modifier bit through keycode; it is combined with mod in the
				// call below.
				keycode += 8;
				value -= 1024;
			}
			if (value > 512) {
				mod += 2;
				value -= 512;
			}
			if (value > 256) {
				mod += 1;
				value -= 256;
			}
		}
		
		CellStyle mKey = mKeyBindings.createBinding(value, mod + keycode);
		if (mKey != null) {
			// ids must hold at least two entries, or the next line throws.
			int[] ids = WPUtil.getIDMs2Yozo(command);
			mKey.setCommand(ids[0], ids[1]);
			KeyBinding key1 = new KeyBinding((Application)getApplication(), getApplication(), this, mKey);
			bindings.add(key1);
			return key1;
		}
		return null;
	}
	
	/** 
	 * 删除所有快捷键
	 */
	public void clearAll() {
		writeLog("KeyBindings::clearAll");
		// Clears only this wrapper's list; the engine bindings themselves are left untouched.
		bindings.clear();
	}
	
	/** 
	 * 从集合中返回 KeyBinding 对象，该对象表示指定快捷键
	 * @param index - int
	 * @return KeyBinding
	 */
	public KeyBinding item(int index) {
		writeLog("KeyBindings::item(" + index +")");
		if (index >= 1 && index -1 <= bindings.size() -1) {
			return (KeyBinding)bindings.get(index -1);
		}
		else {
			return null;
		}
		
	}
	
	/** 
	 * 返回表示特定键或键组合分配的 KeyBinding 对象；如果没有分配该快捷键，则返回 Nothing
	 * @param keyCode - int
	 * @param keyCode2 - int
	 * @return KeyBinding
	 */
	public KeyBinding Key(int keyCode, int keyCode2) {
		writeLog("KeyBindings::Key(" + keyCode + "," + keyCode2 + ")");
		// Treats a missing second key as 0 to match getKeyCode2.
		if (keyCode2 == Integer.MAX_VALUE) {
			keyCode2 = 0;
		}
		for (int i=0; i<bindings.size(); i++) {
			KeyBinding e = (KeyBinding)bindings.get(i);
			int keyCode1 = e.getKeyCode();
			int keyCode12 = e.getKeyCode2();
			if (keyCode1 == keyCode && keyCode12 == keyCode2) {
				return e;
			}
		}
		return null;
	}
}
