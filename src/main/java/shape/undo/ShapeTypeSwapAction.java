/*
 * Swaps a shape's organisation and type data between the shape and a snapshot taken at
 * construction. Undo and redo run the same exchange, so each call puts back the other state.
 */
package shape.undo;

import emo.interfaces.graphics.ISolidObject;

import sheet.edit.Command;

/**
 * Swap type related information: employee, assist, leader, shape type, shape type(SM)
 */
public class ShapeTypeSwapAction extends Command {
	private static final long serialVersionUID = 5574105801771310925L;
	private ISolidObject shape;

	/**
	 * Hold the state to put back next; swapState replaces them with the state it overwrote.
	 */
	private int[] employee, assist;
	private int leader;
	private int type, typeSM;
	
	public ShapeTypeSwapAction(ISolidObject shape) {
		this.shape = shape;
		this.employee = shape.getEmployee();
		this.assist = shape.getAssist();
		this.leader = shape.getLeader();
		this.type = shape.getShapeType();
		this.typeSM = shape.getShapeTypeSM();
	}
	
	@Override
	public void die() {
		super.die();
	}
	
	@Override
	public boolean redo() {
		if(!super.redo())
			return false;
		
		return swapState();
	}
	
	@Override
	public boolean undo() {
		if(!super.undo())
			return false;
		
		return swapState();
	}
	
	private boolean swapState() {
		int[] currentEmp = shape.getEmployee();
		int[] currentAssist = shape.getAssist();
		int currentLeader = shape.getLeader();
		int currentType = shape.getShapeType();
		int currentSM = shape.getShapeTypeSM();
		
		shape.setAssist(assist);
		shape.setEmployee(employee);
		shape.setLeader(leader);
		// The shape type is applied through changeType instead of a plain setter.
		shape.changeType(type);
		shape.setShapeTypeSM(typeSM);
		
		this.employee = currentEmp;
		this.assist = currentAssist;
		this.leader = currentLeader;
		this.type = currentType;
		this.typeSM = currentSM;
		return true;
	}
}
