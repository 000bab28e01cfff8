package emo.doors;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * An area of cells of a sheet: its first and last row and column (the getters name the same
 * four bounds in the words of their callers), the formula that fills it, the sheet it is on, and
 * its id, index and state flags.
 */
public class CellArea {

	private int r1, c1, r2, c2;
	private SheetStorage formula;
	private SheetModel2 model;
	private int id, index, level;
	private boolean changed, dirty, active = true;
	private final Vector ranges = new Vector();

	public CellArea() {
	}

	/**
	 * The area from column c1, row r1 to column c2, row r2.
	 */
	public CellArea(int c1, int r1, int c2, int r2) {
		this.c1 = Math.min(c1, c2);
		this.r1 = Math.min(r1, r2);
		this.c2 = Math.max(c1, c2);
		this.r2 = Math.max(r1, r2);
	}

	public int getStartRow() {
		return r1;
	}
	public int getLeft() {
		return c1;
	}
	public int getEndRow() {
		return r2;
	}
	public int getRight() {
		return c2;
	}
	public int getRowCount() {
		return r2 - r1 + 1;
	}
	public int getColumnCount() {
		return c2 - c1 + 1;
	}
	public void setStartRow(int v) {
		r1 = v;
		changed = true;
	}
	public void setEndRow(int v) {
		r2 = v;
		changed = true;
	}
	public void setStartCol(int v) {
		c1 = v;
		changed = true;
	}
	public void setEndCol(int v) {
		c2 = v;
		changed = true;
	}

	/** Sets the first row and column and the last row and column. */
	public void setBounds(int r1, int c1, int r2, int c2) {
		this.r1 = r1;
		this.c1 = c1;
		this.r2 = r2;
		this.c2 = c2;
		changed = true;
	}

	/** The bounds: x the first column, y the first row, and the counts. */
	public Rectangle getBounds() {
		return new Rectangle(c1, r1, c2 - c1 + 1, r2 - r1 + 1);
	}

	public CellArea copy() {
		CellArea a = new CellArea(c1, r1, c2, r2);
		a.formula = formula;
		a.model = model;
		a.id = id;
		a.index = index;
		return a;
	}

	/** Whether the two areas share a cell. */
	public boolean intersects(CellArea a) {
		return a.c1 <= c2 && a.c2 >= c1 && a.r1 <= r2 && a.r2 >= r1;
	}

	/** Whether the range (first column, row, last column, row of another area) lies within. */
	public boolean contains(CellArea a) {
		return a.c1 >= c1 && a.c2 <= c2 && a.r1 >= r1 && a.r2 <= r2;
	}


	public SheetStorage getStorage() {
		return formula;
	}


	public void setFormula(SheetStorage formula) {
		this.formula = formula;
		changed = true;
	}

	public SheetModel2 getSheet() {
		return model;
	}


	public void setModel(SheetModel2 model) {
		this.model = model;
	}

	public int getId() {
		return id;
	}


	public void setIndex(int index) {
		this.index = index;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isActive() {
		return active;
	}

	/** The ranges the area was made of (more than one for a joined area). */
	public Vector getRanges() {
		return ranges;
	}

	/** Forgets what was worked out from the bounds; the next use works it out again. */
	public void refresh() {
		changed = false;
		dirty = false;
	}
}
