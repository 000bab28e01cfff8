package app.textedit;

import java.awt.Cursor;

/**
 * What a drag on the screenshot selection does. The first eight constants follow the order of the
 * selection's handles, clockwise from the top-left corner; MOVE drags the whole selection and
 * DEFAULT draws a new one.
 */
public enum ResizeMode {
	NORTH_WEST(Cursor.NW_RESIZE_CURSOR),
	NORTH(Cursor.N_RESIZE_CURSOR),
	NORTH_EAST(Cursor.NE_RESIZE_CURSOR),
	EAST(Cursor.E_RESIZE_CURSOR),
	SOUTH_EAST(Cursor.SE_RESIZE_CURSOR),
	SOUTH(Cursor.S_RESIZE_CURSOR),
	SOUTH_WEST(Cursor.SW_RESIZE_CURSOR),
	WEST(Cursor.W_RESIZE_CURSOR),
	MOVE(Cursor.MOVE_CURSOR),
	DEFAULT(Cursor.DEFAULT_CURSOR);

	private final int cursorType;

	ResizeMode(int cursorType) {
		this.cursorType = cursorType;
	}

	/** The mouse cursor shown over this mode's handle. */
	public Cursor getCursor() {
		return Cursor.getPredefinedCursor(cursorType);
	}
}
