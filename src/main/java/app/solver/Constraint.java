/*
 * Holds one solver constraint: a source cell range, an int mode and a target storage, plus a deep
 * clone of them.
 */
package app.solver;

import emo.doors.CellRange;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.SheetStorage;

public class Constraint implements Cloneable {

	private CellRange source;
	private int mode;
	private SheetStorage target;

	public Constraint(CellRange source, int mode, SheetStorage target) {
		this.source = source;
		this.mode = mode;
		this.target = target;
	}

	public void setSource(CellRange source) {
		this.source = source;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void setTarget(SheetStorage target) {
		this.target = target;
	}

	public CellRange getSource() {
		return this.source;
	}

	public int getMode() {
		return this.mode;
	}

	public SheetStorage getTarget() {
		return this.target;
	}

	@Override
	public Object clone(){
		// Copies both the source range and the target, which must be a DoorsObject; any exception
		// while copying makes it return null.
		Constraint result=null;
		
		try{
			result=(Constraint)super.clone();
			result.source=(CellRange)this.source.clone();
			result.target=(SheetStorage)((DoorsObject)target).clone();
		}
		catch(Exception e){
			return null;
		}
		
		return result;
	}
}
