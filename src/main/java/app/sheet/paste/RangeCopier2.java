/*
 * Fills a target block by repeating the row heights of a source block, and adds an undo command
 * holding both the heights used and the heights replaced.
 */
package app.sheet.paste;

import sheet.edit.CompoundEdit;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;

/**
 * 区域复制
 */
public class RangeCopier2 {
	/**
	 * 按行或列填充
	 * 
	 * @param from
	 *            选择的
	 * @param to
	 *            填充区的
	 * @param ce
	 *            撤销对象
	 * @param row
	 *            按行还是列填充
	 */
	public static void copyRepeated(SheetDocument from, SheetDocument to, boolean row, CompoundEdit ce) {
		int from0 = ((CellBlock) from).top, mode = row ? ((CellBlock) from).width : ((CellBlock) from).height;
		// One height is read for each source row, starting at the source top.
		int[] objs = new int[((CellBlock) from).height];
		SheetModel2 st = from.getCursor();
		for (int i = 0; i < objs.length; i++)
			objs[i] = st.getRowHeight((from0 + i));

		int lineCount = objs.length, len = to.getLineCount();
		st = to.getCursor();
		int index = ((CellBlock) to).top;
		int[] old = new int[len];
		// Each target line from the target top saves its old height and takes the source heights
		// in a cycle; for example, 2 source rows over 5 lines give h0, h1, h0, h1, h0.
		for (int i = 0; i < old.length; i++) {
			old[i] = st.getRowHeight(index);
			st.setRowHeight(index++, objs[i % objs.length], false, null);
		}

		if (ce != null) {// 可以撤销
			// The undo command receives the source heights, the target top and the saved old
			// heights.
			ce.addEdit(new CellValueUndo(st.getSheet().getAppContext(), to.getName(), objs, ((CellBlock) to).top, old));
		}
	}
}
