/*
 * Event that carries text plus either a set of cell ranges or a single row and column.
 */
package g.a4.n.event;

import emo.doors.CellRange;

import java.util.EventObject;

public class RangeEvent extends EventObject {
	
	private int row;

	private int column;

	private String text;
	
	private CellRange[] ranges;
	
	private int mode;
	
	/**
	 * These public statics are read at construction, so changing them affects only events created
	 * afterwards.
	 */
	public static int defaultMode;
	
	public static int initialMode = 1;
	
	/**
	 * Range form: the mode comes from defaultMode, and row and column stay 0.
	 */
	public RangeEvent(Object source, CellRange[] ranges, String text) {
		super(source);
        this.ranges = ranges;
		this.text = text;
		mode = defaultMode;
	}
	
	/**
	 * Cell form: the mode comes from initialMode, and ranges is null.
	 */
	public RangeEvent(Object source, String text, int row, int column) {
		super(source);
        this.ranges = null;
		this.text = text;
		mode = initialMode;
		this.row = row;
		this.column = column;
	}
	
	public CellRange[] getRanges() {
		return ranges;
	}
	
	public int getMode() {
		return mode;
	}

	public String getText() {
		return text;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

}
