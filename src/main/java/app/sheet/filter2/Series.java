/*
 * Series ties one FilterColumn to position and label data (start, end, column, label, row, span,
 * state) and to a stored SheetModel2 row. The public constructors and copyWith mark the column
 * filtered; kind comes from the column's findIndex, except in the row constructor, which reads
 * kind from the row and resolves the column through CellRangeResolver.setType. save writes nine
 * columns, creating the row when id is 0, and release frees the row so a later save creates a new
 * one.
 */
package app.sheet.filter2;

import app.sheet.filter.CellRangeResolver;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.Vector;

public class Series {
	private FilterColumn attr;
	private int state;
	private String name;
	private int span;
	private int column;
	private String label;
	private int row;
	private int start = 0;
	private int end = 0;
	private int kind;
	private int id;

    /**
     * Recomputes kind from the current column and caches it; save calls this before updating an
     * existing row.
     */
    public int refreshKind() {
        this.kind = this.attr.findIndex();
        return this.kind;
    }
	
	public FilterColumn getAttr() {
		return this.attr;
	}
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return attr.getName();
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public int getColumn() {
		return column;
	}

	public String getLabel() {
		return label;
	}
	
	public void setColumn(int column) {
		this.column = column;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public boolean hasCapability() {
		return attr.isLinkSpecial();
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}
	
	public void setSpan(int span) {
		this.span = span;
	}

	public int getSpan() {
		return span;
	}
	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getKind() {
		return kind;
	}

	public Series(FilterColumn attr) {
		this.kind = attr.findIndex();
		this.attr = attr;
		this.attr.setFiltered(true);
		// Special link columns take column and label from the column's format type and pattern.
		if (this.attr.isLinkSpecial()) {
			this.column = this.attr.getFormatType();
			this.label = this.attr.getFormatPattern();
		}
		// state is 1 for link-enabled columns, otherwise 1 only when there is no subtotal and no
		// date link, otherwise 0; the next step forces 1 for date links that are not special.
		// Example: not enabled, with subtotal, not a date link gives 0; a non-special date link
		// gives 1.
		this.state = this.attr.isLinkEnabled() ? 1 : !this.attr.hasSubTotal() && !this.attr.isLinkDate() ? 1 : 0;
		if (this.attr.isLinkDate() && !this.attr.isLinkSpecial()) {
			this.state = 1;
		}
	}

	/**
	 * Only kind and the filtered mark are set; state, column, label and the positions stay at
	 * their defaults.
	 */
	public Series(FilterColumn attr, boolean ded) {
        this.kind = attr.findIndex();
        this.attr = attr;
        this.attr.setFiltered(true);
	}

	/**
	 * <p>根据索引读取记录</p>
	 */
	public Series(int id, SheetModel2 fb, CellRangeResolver pi) {
		Object[] fs = fb.getRow(id);
		this.id = id;
		if (fs[1] instanceof Integer)
			start = ((Integer) fs[1]).intValue();
		if (fs[2] instanceof Integer)
			end = ((Integer) fs[2]).intValue();
		// Columns 3, 4 and 8 are read without a type check, while columns 1, 2, 5, 6 and 7 are
		// optional.
		kind = ((Integer) fs[3]).intValue();
		attr = pi.setType(kind);
		this.attr.setFiltered(true);
		name = (String) fs[4];
		if (fs[5] instanceof Integer)
			column = ((Integer) fs[5]).intValue();
		if (fs[6] instanceof String)
			label = (String) fs[6];
		if (fs[7] instanceof Integer){
			row = ((Integer) fs[7]).intValue();
			// A positive stored row sets span to -2; span itself is never stored.
			if(row>0)
				span = -2;
		}
		state = ((Integer) fs[8]).intValue();
	}
	
	/**
	 * Names of all Series in the owner's list entries, in list order; each entry must be a Series,
	 * and an empty list gives an empty array.
	 */
	public String[] getNames() {
		Vector atts = attr.getOwner().getListEntries();
		int size = atts.size();
		String[] ns = new String[size];
		int i = size;
		while (i-- > 0)
			ns[i] = ((Series) atts.get(i)).getName();
		return ns;
	}

	private Series() {
	}
	
	/**
	 * id is not copied, so saving the copy creates a new row.
	 */
	public Series copyWith(FilterColumn att) {
		Series sie = new Series();
		sie.attr = att;
		sie.kind = att.findIndex();
		sie.attr.setFiltered(true);		
		sie.start = this.start;
		sie.end = this.end;
		sie.name = this.name;
		sie.column = this.column;
		sie.label = this.label;
		sie.row = this.row;
		sie.state = this.state;
		sie.span = this.span;
		return sie;
	}

	public int save(SheetModel2 fb) {
		if (id != 0) {
			fb.setInt(id, 1, start);
			fb.setInt(id, 2, end);
			fb.setInt(id, 3, refreshKind());
			fb.setValue(id, 4, name);
			fb.setInt(id, 5, column);
			fb.setValue(id, 6, label);
			fb.setInt(id, 7, row);
			fb.setInt(id, 8, state);
		} else {
			// This branch writes the cached kind without calling refreshKind.
			Object[] arr = new Object[] {id, start, end, kind, name, column,
					label, row, state};
			id = fb.indexOfAll(arr);
			fb.setInt(id, 0, id);
		}
		return id;
	}

	public void release(SheetModel2 fb) {
		// Does nothing when no row exists yet.
		if (this.id == 0)
			return;
		fb.releaseStoreId(this.id);
		this.id = 0;
	}
}
