/*
 * Undoable edit that swaps a shape's master attribute array between two stored arrays. undo
 * applies newMasterAtt and redo applies oldMasterAtt, each only when the base Command allows the
 * call; die drops all three references.
 */
package app.command2;

import sheet.edit.Command;
import emo.interfaces.graphics.ISolidObject;

public final class MasterAttAction extends Command {
	
	private ISolidObject shape;
	private int[] newMasterAtt;
	private int[] oldMasterAtt;

	public MasterAttAction(ISolidObject shape, int[] newMasterAtt, int[] oldMasterAtt) {
		this.shape = shape;
		this.newMasterAtt = newMasterAtt;
		this.oldMasterAtt = oldMasterAtt;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		shape.setMasterAtt(newMasterAtt);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		shape.setMasterAtt(oldMasterAtt);
		return true;
	}

	@Override
	public void die(){
		super.die();
		shape = null;
		newMasterAtt = null;
		oldMasterAtt = null;
	}
}
