/*
 * Undoable command that writes flag into the context options' stateFlag on redo and previousFlag
 * on undo.
 */
package app.command2;

import sheet.edit.Command;
import emo.system.AppContext2;

public class SetStateFlagCommand extends Command {
	
	private boolean flag, previousFlag;
	private AppContext2 frame;
	
	final ShapeApplyCommand owner;
	
	/**
	 * previousFlag comes from the caller rather than from the options, so undo restores whatever
	 * value was passed in.
	 */
	public SetStateFlagCommand(ShapeApplyCommand owner, AppContext2 frame, boolean flag, boolean previousFlag) {
		this.owner = owner;
		this.flag = flag;
		this.previousFlag = previousFlag;
		this.frame = frame;
	}
	
	@Override
	public boolean redo() {
		if (!super.redo()) return false;
		frame.getOptions().stateFlag = flag;
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) return false;
		frame.getOptions().stateFlag = previousFlag;
		return true;
	}
	
	@Override
	public void release() {
		frame = null;
	}
}
