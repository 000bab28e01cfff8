/*
 * Holds a control's settings (mode, three flags, offset, ratio, an int array and a code) for one
 * slot, and round-trips them as an eight-element Object array. load reads that array from the host
 * for the slot, and save builds the same layout. setMode and setValues also write through to the
 * host when the slot is 101 or above, so setSlot should come first. invoke exposes the mode, the
 * slot or the saved array through an integer selector.
 */
package app.sheet.drawing2;

import game.commonkit.ColorUtil;
import emo.doors.Disposable;
import emo.interfaces.spreadsheet.EditState;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

public class LayoutSettings implements Disposable, ObjectMediatorHub {

	/**
	 * Slot and code start at 0 until they are set, so setSlot is needed before load or any
	 * write-through.
	 */
	public LayoutSettings(SpreadsheetView host){
		this.host = host;
		mode = 1;
		visible = true;
		enabled = true;
		locked = true;
		offset = 0;
		ratio = 0.618;
		values = new int[1];
	}
	
	/** 加载控制的信息 */
	public void load() {
		// Reads from host table 0 at this slot. A null result leaves every field unchanged.
		Object[] objs = host.getDoorValues(0, slot);
		if(objs == null) {
			return;
		}
		// Each entry is type-checked, so a missing or mistyped entry keeps the current value.
		// Positions must match save.
		if(objs[0] instanceof Integer) {
			mode = (Integer) objs[0];
		}
		if(objs[1] instanceof Boolean) {
			visible = (Boolean) objs[1];
		}
		if(objs[2] instanceof Boolean) {
			enabled = (Boolean) objs[2];
		}
		if(objs[3] instanceof Boolean) {
			locked = (Boolean) objs[3];
		}
		if(objs[4] instanceof Integer) {
			offset = (Integer) objs[4];
		}
		if(objs[5] instanceof Double) {
			ratio = (Double) objs[5];
		}
		if(objs[6] instanceof int[]) {
			values = (int[])objs[6];
		}
		if(objs[7] instanceof Integer) {
			code = (Integer)objs[7];
		}
		// code在该范围内时用作模式
		if(code>=465537 && code <=475536 && mode != code) {
			// For example, code 470000 with mode 1 makes mode 470000, while code 0 leaves mode
			// alone.
			mode = code;
		}
	}

	/** 保存控件信息 */
	public Object[] save() {
		// Index order mirrors load: 0 mode, 1 to 3 the flags, 4 offset, 5 ratio, 6 values, 7 code.
		// The values array goes in by reference.
		Object[] objs = new Object[8];
		objs[0] = mode;
		objs[1] = visible;
		objs[2] = enabled;
		objs[3] = locked;
		objs[4] = offset;
		objs[5] = ratio;
		objs[6] = values;
		objs[7] = code;
		return objs;
	}
	
	
	private int slot;

	public void setSlot(int _slot) {
		this.slot = _slot;
	}

	public int getSlot() {
		return this.slot;
	}

	// ---------------------------------------------------------
	private int mode;

	/**
	 * 设置控件的绑定模式。
	 * <p>
	 * 
	 * @param _mode
	 */
	public void setMode(int _mode) {
		// Writes to host only on a real change, and only when host is set and slot is at least
		// 101.
		if(mode != _mode){
			mode = _mode;
			//更新入临时表
			if(host != null && slot>=101){
				host.setIntAttr(0, slot, 0, mode);
			}
		}
	}

	public int getMode() {
		return this.mode;
	}

	private int offset;

	public void setOffset(int _offset) {
		this.offset = _offset;
	}

	public int getOffset() {
		return this.offset;
	}

	// ---------------------------------------------------------
	private boolean visible;

	public void setVisible(boolean _visible) {
		this.visible = _visible;
	}

	public boolean isVisible() {
		return this.visible;
	}

	// ---------------------------------------------------------
	private boolean enabled;

	/**
	 * 设置控件的是否可用。
	 * <p>
	 */
	public void setEnabled(boolean _enabled) {
		this.enabled = _enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	// ---------------------------------------------------------
	private boolean locked;

	public void setLocked(boolean _boolean) {
		this.locked = _boolean;
	}

	public boolean isLocked() {
		return this.locked;
	}

	private double ratio;

	public void setRatio(double _ratio) {
		ratio = _ratio;
	}

	public double getRatio() {
		return this.ratio;
	}

	private int[] values;

	/**
	 * 设置控件的可选值
	 * <p>
	 */
	public void setValues(int[] _values) {
		this.values = _values;
		//更新入临时表
		if(host != null && slot>=101){
			// Unlike setMode, this writes on every call, even when the array is unchanged.
			// Attribute 6 matches the values position in save.
			host.setAttr(0, slot, 6, values);
		}
	}

	public int[] getValues() {
		return this.values;
	}

	/**
	 * 控件本身的code。
	 */
	private int code;
	
	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public Object clone() {
		// Slot is not copied, so the clone stays at slot 0 and skips host writes until setSlot.
		// The values array is copied element by element, so the two objects never share it.
		LayoutSettings settings = new LayoutSettings(host);
		settings.code = code;
		settings.visible = visible;
		settings.enabled = enabled;
		settings.locked = locked;
		settings.offset = offset;
		settings.mode = mode;

		settings.values = new int[values.length];
		System.arraycopy(values, 0, settings.values, 0, values.length);
		settings.ratio = ratio;
		return settings;
	}

	@Override
	public void dispose() {
		values = null;
		// With host cleared, setMode and setValues stop writing through.
		host = null;
	}

	// ----------------------- 实现ObjectMediatorHub接口--------------------------------------
	private SpreadsheetView host;
	
	public void setContext(AppContext2 con) {
	}

	public void update(int tpye) {
		
	}

	public void setCallback(CallbackHandler hand) {
		
	}

	public EditState[][] getEditStates() {
		return null;
	}

	public int getStatus() {
		return 0;
	}

	@Override
	public Object invoke(int type, Object attr) {
		Object value = null;

		// Cases 0 and 1 wrap mode or slot via ColorUtil.valueOf. Any other type returns null, and
		// attr is never read.
		switch (type) {
		case 0:
			value = ColorUtil.valueOf(getMode());
			break;
			
		case 1:
			value = ColorUtil.valueOf(getSlot());
			break;

		case 2:
			value = save();
			break;
		}
		return value;
	}
	
	public boolean isUndoable(boolean _contentUndo) {
		return false;
	}
	//-------------------------------------------------------------------------------

}
