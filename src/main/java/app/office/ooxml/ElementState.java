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

	/*
	 * The state of DocxPartWriter that pushState saves and popState puts back, under the writer's
	 * own field names (one field each, of the writer field's type).
	 */

	public int writerMode;

	public boolean bold;

	public BorderState context;

	public CellRef borderStyle;

	public boolean convertMode;

	/** Copies of the writer's open field lists (element by element), taken on push. */
	public Vector anchorList;

	public IntList fieldRangeTypes;

	public IntList endPositions;

	public Vector childContainers;

	public int colIndex;

	public int columnCount;

	public FieldState currentField;

	public Vector extraElements;

	public boolean hasFootnotes;

	public float fontScale;

	public boolean ctrlPropsPending;

	public CellRef currentStyle;

	public int currentBookmarkId;

	public int indentLevel;

	public CellAttr defaultParaFormat;

	public boolean abstractNumsReady;

	public int defaultDepth;

	public String currentPermId;
}
