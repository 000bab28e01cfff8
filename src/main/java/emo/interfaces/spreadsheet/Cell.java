package emo.interfaces.spreadsheet;


/**
 * A cell of a worksheet: its value, style and attributes, and the copies made when cells are
 * copied between sheets (the with... methods give the changed cell).
 */
public interface Cell {
	boolean getValue();
	int getAttribute(int i);
	boolean getStyleId();
	Object withValue(Object o);
	Object copyTo(Sheet sheet0, int i1, Sheet sheet2, int i3, int i4, boolean b5);
	int getStyleIndex();
	Object withStyle(int i);
}
