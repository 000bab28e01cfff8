package app.sheet.edit2;

import emo.interfaces.spreadsheet.SpreadsheetView;
import sheet.edit.Command;

/**
 * Undo step for the workbook's custom records when a column insert or delete shifts them in
 * place. It copies the position array (slot 0) of every record when it is made, before the shift;
 * undo and redo swap that copy with the live values. The values are written back into the same
 * arrays, because every holder of a record shares them.
 */
public class RecordChange extends Command {
	private SpreadsheetView view;
	private Object[][] records;
	private int[][] saved;

	public RecordChange(SpreadsheetView view, Object[][] records) {
		this.view = view;
		this.records = records;
		this.saved = copyPositions(records);
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		swap();
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		swap();
		return true;
	}

	private static int[][] copyPositions(Object[][] records) {
		int[][] copy = new int[records.length][];
		for (int i = 0; i < records.length; i++) {
			int[] f = (int[]) records[i][0];
			copy[i] = f == null ? null : (int[]) f.clone();
		}
		return copy;
	}

	// Puts the saved values back and keeps the values they replace for the opposite step.
	private void swap() {
		int[][] current = copyPositions(records);
		for (int i = 0; i < records.length && i < saved.length; i++) {
			int[] f = (int[]) records[i][0];
			if (f != null && saved[i] != null) {
				System.arraycopy(saved[i], 0, f, 0, Math.min(f.length, saved[i].length));
			}
		}
		saved = current;
	}

	@Override
	public void dispose() {
		super.dispose();
		view = null;
		records = null;
		saved = null;
	}
}
