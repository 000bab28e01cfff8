package app.layout.align;

import app.border2.TableHelper;
import app.doc.util.TextEditor;
import app.layout.page.ShapeNode;

/**
 * Reads and applies the table style of the table an editor's selection is in. A table style is an
 * int array of seven slots: slot 0 is the style number (-1 for none) and slots 1 to 6 are the
 * style options, each 2 when it is on and 0 when it is off.
 */
public final class BorderApplier {

	private BorderApplier() {
	}

	/**
	 * The table style of the table that holds the start of the editor's selection, as a copy the
	 * caller may change. Outside a table, or for a table whose style cannot be read, it is the
	 * style a table without a style of its own has: no style number, options 1 and 3 on.
	 */
	public static int[] getDefaultFormat(TextEditor editor) {
		ShapeNode table = TableHelper.findTableContaining(editor.getDocument(), editor.getSelectionStart());
		int[] format = table == null ? null : table.getLayoutState().getBorderStyleRaw();
		return format == null ? new int[] { -1, 2, 0, 2, 0, 0, 0 } : format.clone();
	}
}
