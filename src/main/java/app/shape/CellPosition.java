/*
 * Holds a row and column, and when callEvent gets a DoorData as its first argument it returns that
 * data's entry at this position; the other Handler2 methods do nothing or report the event
 * disabled.
 */
package app.shape;

import emo.doors.DoorData;

import app.dispatch.Handler2;

public class CellPosition implements Handler2 {
	private int row;
	private int column;

	@Override
	public void fireEvent(int type, Object... args) {
	}

	@Override
	public boolean isEventEnabled(int type) {
		return false;
	}

	@Override
	public Object callEvent(int id, Object... params) {
		// The id is ignored, and any other first argument gives null.
		if(params != null && params[0] instanceof DoorData) {
			DoorData data = (DoorData)params[0];
			return data.getAt(row, column);
		}
		return null;
	}

	@Override
	public int getEventCount() {
		return 6;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}
}
