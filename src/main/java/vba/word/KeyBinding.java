/*
 * Wraps one CellStyle key assignment owned by the KeyBindings collection that created it,
 * forwarding command, category, key string and protection queries to it. The first key code is
 * rebuilt by adding modifier offsets to the base key, which mirrors the decoding done in
 * KeyBindings.add. Clearing also drops this wrapper from the owning collection's list, so count
 * and item stop returning it.
 */
package vba.word;

import engine.word.keys.CellStyle;

import vba.office.OfficeBaseImpl;

public class KeyBinding extends OfficeBaseImpl {
	private static final short clsid = 0x006c;
	private CellStyle mKeyBinding;
	/**
	 * The owning collection; clear edits its bindings list directly.
	 */
	private KeyBindings keyBindings;
	
	public KeyBinding(Application app, Object parent, KeyBindings keyBindings, CellStyle mKeyBinding) {
		super (app, parent);
		this.keyBindings = keyBindings;
		this.mKeyBinding = mKeyBinding;
	}
	
	/** 
	 * 返回对象执行的命令 
	 * @return String
	 */
	public String getCommand() {
		writeLog("KeyBinding::getCommand");
		return mKeyBinding.getCommand();
	}
	
	/** 
	 * 返回执行命令时要传递给 Microsoft Word 的参数 
	 * @return String
	 */
	public String getCommandParameter() {
		return(String)invoke(this, "getCommandParameterImpl", null, null);
	}
	public String getCommandParameterImpl() {
		writeLog("KeyBinding::getCommandParameter");
		return "";
	}
	
	/** 
	 * 返回对象的上下文 
	 * @return Application
	 */
	public Object getContext() {
		writeLog("KeyBinding::getContext");
		return getApplication();
	}
	
	/** 
	 * 返回一个值，该值表示键盘快捷键所属的类别
	 * @return int
	 */
	public int getKeyCategory() {
		writeLog("KeyBinding::getKeyCategory");
		return mKeyBinding.getCategory();
	}
	
	/** 
	 * 返回对象的第一个键代码
	 * @return int
	 */
	public int getKeyCode() {
		writeLog("KeyBinding::getKeyCode");
		
		// Modifier bit 8 adds 1024, bit 2 adds 512 and bit 1 adds 256, so key 65 with modifiers 3
		// gives 65 + 512 + 256 = 833.
		int keycode 	= mKeyBinding.getKey();
		int mod 		= mKeyBinding.getModifiers();
		if ((mod & 8) != 0) {
			keycode += 1024;
		}
		if ((mod & 2) != 0) {
			keycode += 512;
		}
		if ((mod & 1) != 0) {
			keycode += 256;
		}
		
		return keycode;
	}
	
	/** 
	 * 返回对象的第二个键代码（如果存在）
	 * @return int
	 */
	public int getKeyCode2() {
		writeLog("KeyBinding::getKeyCode2");
		// Always 0. KeyBindings.Key compares this with the requested second code, mapping an
		// absent one from Integer.MAX_VALUE to 0.
		return 0;
	}
	
	/** 
	 * 返回指定键盘快捷键组合的人工可读标识，如 ALT+CTRL+W 
	 * @return String
	 */
	public String getKeyString() {
		writeLog("KeyBinding::getKeyString");
		
		return mKeyBinding.getKeyString();
	}
	
	/** 
	 * 返回 true 或 false，这具体取决于当前键是否为固定键
	 * @return boolean
	 */
	public boolean getProtected() {
		writeLog("KeyBinding::getProtected");
		return mKeyBinding.isProtected();
	}
	
	/** 
	 *	清除关键字分配 
	 */
	public void clear() {
		writeLog("KeyBinding::clear");
		// The engine binding is cleared, and then the wrapper is removed, so later lookups through
		// the collection no longer find it.
		mKeyBinding.clear();
		keyBindings.bindings.remove(this);
	}
	
	public void disable() {
		writeLog("KeyBinding::disable");
		mKeyBinding.disable();
	}
	
	/**
	 * 执行多依赖于当前键盘分配的命令 
	 */
	public void execute() {
		invoke (this, "executeImpl", null, null);
	}
	public void executeImpl() {
		writeLog("KeyBinding::execute");
		mKeyBinding.execute();
	}
	
	/** 
	 *	重新绑定 
	 * @param keyCode - int
	 * @param command - String
	 * @param commandParameter - String
	 */
	public void rebind(int keyCode, String command,
			String commandParameter) {
		writeLog("KeyBinding::rebind(" + keyCode + "," + command + "," + commandParameter + ")");
	}
}
