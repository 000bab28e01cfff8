package app.command2;

import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

/**
 * Undoable change of one property of a slide object, selected by its property id. Redo puts the
 * new value back on the object and undo the old one, each through the setter the slide code uses
 * to set that property: 0 placeholder type, 2 layout position, 4 position-modified flag (1 or 0),
 * 6 hidden state, 7 data pointer.
 */
public class PropertyChangeAction extends Command {

	/** Property id: the placeholder type. */
	public static final int PLACEHOLDER_TYPE = 0;
	/** Property id: the position of the object in its slide layout. */
	public static final int LAYOUT_POSITION = 2;
	/** Property id: whether the object's position was changed by hand, as 1 or 0. */
	public static final int POSITION_MODIFY = 4;
	/** Property id: the hidden state. */
	public static final int HIDE = 6;
	/** Property id: the pointer of the object's data. */
	public static final int DATA_POINTER = 7;

	private ISolidObject object;
	private DoorData sheet;
	private int propId;
	private int oldValue;
	private int newValue;
	private boolean flag;
	private int pointer;
	private int index;

	/** Records a change of property propId of object from oldValue to newValue. */
	public PropertyChangeAction(ISolidObject object, int propId, int oldValue, int newValue) {
		this.object = object;
		this.propId = propId;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/** Records a flag property of object; flag is its value after the change. */
	public PropertyChangeAction(ISolidObject object, int propId, boolean flag) {
		this.object = object;
		this.propId = propId;
		this.flag = flag;
	}

	/** Records object alone, without a property id. */
	public PropertyChangeAction(ISolidObject object) {
		this(object, -1, 0, 0);
	}

	/**
	 * Records a change of the data of object held in sheet: its old kind, the data pointer and the
	 * index of the data.
	 */
	public PropertyChangeAction(DoorData sheet, ISolidObject object, int propId, int oldValue,
			int pointer, int index) {
		this.sheet = sheet;
		this.object = object;
		this.propId = propId;
		this.oldValue = oldValue;
		this.pointer = pointer;
		this.index = index;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		apply(newValue);
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		apply(oldValue);
		return true;
	}

	/** Puts value on the object through the setter of the property. */
	private void apply(int value) {
		switch (propId) {
			case PLACEHOLDER_TYPE:
				object.setPlaceHolderType(value);
				break;
			case LAYOUT_POSITION:
				object.setLayoutPosition(value);
				break;
			case POSITION_MODIFY:
				object.setPositionModify(value != 0);
				break;
			case HIDE:
				object.setHide(value);
				break;
			case DATA_POINTER:
				object.setDataPointer(value);
				break;
			default:
				break;
		}
	}

	@Override
	public void release() {
		super.release();
		object = null;
		sheet = null;
	}
}
