package app.office.ooxml;

import app.style2.CellAttr;
import app.hyperlink.dialog.BorderState;
import app.doc.model.CellRef;
import app.format2.IntList;
import app.export.html.FieldState;

import java.util.Vector;

/**
 * Plain mutable record of one element's layout and state; all fields are public and have no
 * defaults beyond Java's.
 */
public class ElementState {

	public int type;

	public String name;

	public boolean visible;

	public int row;

	public int column;

	public int width;

	public int height;

	public boolean enabled;

	public CellAttr font;

	public float scale;

	public BorderState style;

	public CellRef shape;

	public boolean locked;

	public CellRef frame;

	public int count;

	public boolean selected;

	public boolean dirty;

	public Vector cells;

	public FieldState layout;

	public Vector items;

	public IntList start, end;

	public Vector segments;
}
