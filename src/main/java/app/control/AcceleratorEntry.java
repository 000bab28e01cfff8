/*
 * Wraps one accelerator, identified by key code, modifiers and an index, as a live view of the
 * shared menu resource held by the application context rather than a copy of its data. Reads go to
 * context.menuResource or the command table, looked up by the packed value from keyValue().
 * Changes go through the context's MenuFactory instance, addressed by frame id, key and modifiers.
 * Two entries made for the same key therefore see each other's edits.
 */
package app.control;

import emo.ebeans.data.AcceleratorManager;
import emo.interfaces.ss.ma.Workbook2;
import emo.system.AppContext2;
import emo.system.MenuResource;

import app.api.control.Accelerator;

import javax.swing.Action;

public class AcceleratorEntry implements Accelerator{
	private int key;
	private int modifiers;
	/**
	 * AcceleratorTable passes the current language here. It selects the slot in
	 * getAcceleratorOffset and the bit 1 << index in the property and reset masks.
	 */
	private int index;
	protected AppContext2 context;
	
	public AcceleratorEntry(int ky, int mf, int ix, AppContext2 ctx){
		this.key = ky;
		this.modifiers = mf;
		this.index = ix;
		this.context = ctx;
	}
	/**
	 * 删除加速键表中加速键对象对应的加速键。
	 */
	@Override
	public void remove(){
		// beginEdit is called before the table is changed, and the factory refresh afterwards
		// rebuilds menus from the edited resource.
		context.menuResource.beginEdit();
		context.menuResource.removeAccelerator(keyValue(), index, 4);
		MenuFactory pool = MenuFactory.getInstance(context);
		pool.refresh();
	}

	/**
	 * 设置加速键表中加速键对象对应的加速键为有效或无效。
	 * @param flag true为有效,false为无效。
	 */
	@Override
	public void setEnabled(boolean flag){
		MenuFactory pool = MenuFactory.getInstance(context);
		// Enabled maps to the flag 0x100 and disabled to 0.
		pool.setAcceleratorState(context.getMainFrame().getFrameId(), key, modifiers, flag?0x100:0);
	}
	
	/**
	 * 激活加速键表中加速键对象对应的加速键。
	 */
	@Override
	public void fire(){
		context.menuResource.fireAccelerator(context.getMainFrame().getFocusOwner(), keyValue(), index, 1);
	}
	/**
	 * 获得加速键表中加速键对象对应的加速键所指定的事件命令描述信息。
	 */
	@Override
	public String getCommandDescription(){	
		return context.getCommandTable().getDescription(keyValue(), index);
	}
	
	/**
	 * 获得加速键表中加速键对象对应的加速键所指定的事件目标对象。
	 */
	@Override
	public Workbook2 getTarget(){
		// No target is tracked, so callers always get null.
		return null;
	}

	/**
	 * 获得加速键表中加速键对象对应的加速键所指定的事件命令标识。
	 */
	@Override
	public int getCommandId(){
		MenuResource translator = context.menuResource;
		int value = keyValue();
		int entry = translator.getEntry(value);
		// The result stays -1 unless both the entry for the packed key value and the accelerator
		// offset within it are positive. Otherwise the command id is read from the shared
		// accelerator array at that offset.
		int result = -1;
		if (entry > 0){
			int accelerator = translator.getAcceleratorOffset(entry, index);
			if (accelerator > 0){
				result = translator.accelerator[accelerator];
			}
		}
		return result;
	}

	/**
	 * 获得加速键表中加速键对象对应的加速键所指定的按键常量值。
	 */
	@Override
	public int getKeyCode(){
		return key;
	}

	/**
	 * 获得加速键表中加速键对象对应的附加功能键 常量值。
	 */
	@Override
	public int getModifiers(){
		return modifiers;
	}

	/**
	 * 获得加速键表中加速键对象对应的加速键的文本描述。
	 */
	@Override
	public String getText(){
		return AcceleratorManager.getAcceleratorText(key, modifiers);
	}

	/**
	 * 加速键表中加速键对象对应的加速键是否有效。
	 */
	@Override
	public boolean isEnabled(){
		return context.menuResource.getProperty(keyValue(), 1, 1 << index);
	}

	/**
	 * 设置加速键表中加速键对象对应的加速键所指定的事件命令标识，该事件由事件命令标识所指定的类型信息。
	 * @param command 事件命令标识
	 * @param type 事件命令类型信息
	 */
	@Override
	public void setCommand(int command, int type){		
		MenuFactory pool = MenuFactory.getInstance(context);
		pool.setAcceleratorCommand(context.getMainFrame().getFrameId(), key, modifiers, 0, command, type, null);
	}

	/**
	 * 设置加速键表中加速键对象对应的加速键所指定的事件命令标识，该事件由事件命令标识所指定的类型信息，以及如何响应该事件。
	 * @param command 事件命令标识
	 * @param type 事件命令类型信息
	 * @param action 执行的事件代理，响应加速键触发事件命令的一个事件响应代理。
	 */
	@Override
	public void setCommandAction(int command, int type, Action action){
		MenuResource translator = context.menuResource;
		// The action override is stored for the command first; the binding itself is the same
		// factory call that setCommand makes.
		translator.putOverride(1, command, action);
		MenuFactory pool = MenuFactory.getInstance(context);
		pool.setAcceleratorCommand(context.getMainFrame().getFrameId(), key, modifiers, 0, command, type, null);
	}

	/**
	 * 将加速键表中加速键对象对应的加速键设置为默认属性。
	 *
	 */	
	@Override
	public void reset(){		
		MenuFactory pool = MenuFactory.getInstance(context);
		// The index becomes a one-bit mask, e.g. index 2 gives 4.
		pool.resetAccelerator(1 << index, key, modifiers);
	}
	
	private int keyValue(){
		// Packs key and modifiers into the single value used to index the menu resource tables.
		int value = AcceleratorManager.getAcceleratorValue(key, modifiers);
		return value;
	}

	protected boolean checkProperty(int scope, int focus, int menu, int property) {
		// Only the lowest bit of property is passed, and scope is used as the mask, e.g. property
		// 3 gives 1.
		return context.menuResource.getProperty(keyValue(), property & 1, scope);
	}
}
