/*
 * A map key for a cell, made of row, column and a cloned format style; the constructor also
 * records edits in the sheet's attribute table for the given type. Equality needs the same row and
 * column and equal styles, while the hash uses only row and column.
 */
package app.attrs;

import app.doc.model.DocumentModel;

public class CellKey {
	int row;
	int col;
	FormatOptions style;

	/**
	 * For the first and third type codes, both row and column must differ from -1; two edits are
	 * then recorded, the row under the given code and the column under the next-lower code. The
	 * other two codes record only the row. The document index goes in as the last argument, and
	 * without a sheet nothing is recorded.
	 */
	public CellKey(DocumentModel sheet, FormatOptions attrObject, int row, int column, int type) {
		if (attrObject != null) {
			this.style = (FormatOptions) attrObject.clone();
		}
		this.row = row;
		this.col = column;
		if (sheet != null) {
			int depth = sheet.getDocument().getIndex();
			if (type == 268435470) {
				if (column != -1) {
					if (row != -1) {
						sheet.getAttrTable().recordEdit(-1, -1, -1, 268435470, row, depth);
						sheet.getAttrTable().recordEdit(-1, -1, -1, 268435469, column, depth);
					}
				}
			} else if (type == 268435469) {
				if (row != -1) {
					sheet.getAttrTable().recordEdit(-1, -1, -1, 268435469, row, depth);
				}
			} else if (type == 268435468) {
				if (row != -1) {
					if (column != -1) {
						sheet.getAttrTable().recordEdit(-1, -1, -1, 268435468, row, depth);
						sheet.getAttrTable().recordEdit(-1, -1, -1, 268435467, column, depth);
					}
				}
			} else if (type == 268435467) {
				if (row != -1) {
					sheet.getAttrTable().recordEdit(-1, -1, -1, 268435467, row, depth);
				}
			}
		}
	}

	/**
	 * 重置对象值
	 * 
	 * @param attrObject
	 * @param row
	 * @param col
	 */
	public void reset(FormatOptions attrObject, int row, int col) {
		// Unlike the constructor, this stores the style as given without cloning it and records no
		// edits.
		this.style = attrObject;
		this.row = row;
		this.col = col;
	}

	public int hashCode() {
		// XOR of column and row, so (2,3) and (3,2) both hash to 1; equals still tells them apart.
		return this.col ^ this.row;
	}

	/**
	 * If the other key's style is null, the result is false.
	 */
	public boolean equals(Object obj) {
		if ((obj instanceof CellKey)) {
			CellKey d = (CellKey) obj;
			if (d.style != null) {
				if ((d.row == this.row) && (d.col == this.col)) {
					if (d.style.equals(this.style)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public String toString() {
		return this.row + " " + this.col;
	}
}
