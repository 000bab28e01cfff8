/*
 * Records the ranges and split lines stored with each given row of a spreadsheet view so that the
 * change can be undone and redone as a Command. The constructor first copies the stored values
 * into the original lists. It then runs the live values through the view filter in loadOriginal,
 * and finally copies the stored values again into the edited lists. For each row, attribute 210/12
 * gives a key array whose first element selects an Object[] of door values; slots 0, 3, 4 and 5 of
 * that array hold ranges, split starts, split ends and split positions. undo writes the original
 * lists back into those slots and redo writes the edited lists.
 */
package app.sheet.input;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.sheet.edit2.RangeShifter;
import sheet.edit.Command;

import java.util.ArrayList;
import java.util.Vector;

public class ColumnSplitState extends Command {
	private SpreadsheetView sheet;
	/**
	 * Rows whose stored values are captured; entry i of each of the four lists below belongs to
	 * rowIndexes[i].
	 */
	private int[] rowIndexes;
	private int rowCount;
	/**
	 * Per-row Vectors captured before loadOriginal runs; undo writes them back.
	 */
	private ArrayList originalRanges, originalSplits;
	/**
	 * Per-row Vectors captured after loadOriginal runs; redo writes them back.
	 */
	private ArrayList editedRanges, editedSplits;
	private int sheetIndex;
	private RangeShifter viewFilter;

	public ColumnSplitState(SpreadsheetView sheet, int[] rowIndexes, int sheetIndex, RangeShifter viewFilter) {
		this.sheet = sheet;
		this.rowIndexes = rowIndexes;
		this.sheetIndex = sheetIndex;
		this.viewFilter = viewFilter;
		rowCount = this.rowIndexes.length;
		originalRanges = new ArrayList(rowCount);
		originalSplits = new ArrayList(rowCount);
		editedRanges = new ArrayList(rowCount);
		editedSplits = new ArrayList(rowCount);
		// The first snapshot must be taken before loadOriginal runs and the second after it, so
		// that undo and redo switch between the values on either side of that step.
		loadState(true);
		loadOriginal();
		loadState(false);
	}

	@Override
	public boolean undo() {
		super.undo();
		// Restores every row from the snapshot taken before loadOriginal ran.
		applyLists(true);
		return true;
	}

	@Override
	public boolean redo() {
		super.redo();
		// Reapplies the snapshot taken after loadOriginal ran.
		applyLists(false);
		return true;
	}

	/**
	 * Adds one entry per row to either the original or the edited pair of lists; add(i, ...) works
	 * because exactly i entries were added before it, which keeps position i matched to
	 * rowIndexes[i].
	 */
	private void loadState(boolean original) {
		for (int i = 0; i < rowCount; i++) {
			Object segment = sheet.getAttr(rowIndexes[i], 210, 12);
			// A null or empty key array means the row has no stored values, and the row is
			// recorded as two empty Vectors rather than skipped, so the indexes stay aligned.
			if (segment != null && (!(segment instanceof int[]) || ((int[]) segment).length != 0)) {
				Object[] attr = sheet.getDoorValues(rowIndexes[i], ((int[]) segment)[0]);
				Vector ranges = new Vector();
				CellRange[] Items = (CellRange[]) attr[0];
				for (int j = 0; j < Items.length; j++) {
					// New CellRange copies keep this snapshot apart from the objects the sheet
					// holds, so later in-place changes to those ranges don't alter it.
					ranges.addElement(new CellRange(Items[j].getStartRow(), Items[j].getStartColumn(), Items[j].getEndRow(), Items[j].getEndColumn()));
				}
				Vector splits = new Vector();
				int[] _starts = (int[]) attr[3];
				int[] _ends = (int[]) attr[4];
				double[] _positions = (double[]) attr[5];
				// Slots 4 and 5 are read with the index of slot 3, so they need at least as many
				// entries; starts {2}, ends {4} and positions {1.5} give one SplitLine(2, 4, 1.5).
				for (int j = 0; j < _starts.length; j++) {
					splits.addElement(new SplitLine(_starts[j], _ends[j], _positions[j]));
				}
				if (original) {
					originalRanges.add(i, ranges);
					originalSplits.add(i, splits);
				} else {
					editedRanges.add(i, ranges);
					editedSplits.add(i, splits);
				}
			} else {
				if (original) {
					originalRanges.add(i, new Vector());
					originalSplits.add(i, new Vector());
				} else {
					editedRanges.add(i, new Vector());
					editedSplits.add(i, new Vector());
				}
			}
		}
	}

	private void applyLists(boolean original) {
		if (original) {
			writeToSheet(originalRanges, originalSplits);
		} else {
			writeToSheet(editedRanges, editedSplits);
		}
	}

	/**
	 * Turns each row's Vectors back into arrays and stores them in slots 0, 3, 4 and 5 of the
	 * row's door values, leaving the other slots as they were read; rows whose key array is null
	 * or empty are not written.
	 */
	private void writeToSheet(ArrayList ranges, ArrayList splits) {
		CellRange[] cr = null;
		int[] cs = null, ce = null;
		double[] cp = null;
		for (int i = 0; i < rowCount; i++) {
			Object sigment = ranges.get(i);
			if (sigment != null) {
				Vector col = (Vector) sigment;
				int size = col.size();
				cr = new CellRange[size];
				for (int j = 0; j < size; j++) {
					// The arrays hold the snapshot's own CellRange objects, not copies.
					cr[j] = (CellRange) col.elementAt(j);
				}
			}
			sigment = splits.get(i);
			if (sigment != null) {
				Vector col = (Vector) sigment;
				int size = col.size();
				cs = new int[size];
				ce = new int[size];
				cp = new double[size];
				for (int j = 0; j < size; j++) {
					SplitLine line = (SplitLine) col.elementAt(j);
					cs[j] = line.getRow();
					ce[j] = line.getColumn();
					cp[j] = line.getValue();
				}
			}
			Object attr = sheet.getAttr(rowIndexes[i], 210, 12);
			if (attr != null && (!(attr instanceof int[]) || ((int[]) attr).length != 0)) {
				Object[] temp = sheet.getDoorValues(rowIndexes[i], ((int[]) attr)[0]);
				temp[0] = cr;
				temp[3] = cs;
				temp[4] = ce;
				temp[5] = cp;
				sheet.setDoorValues(rowIndexes[i], ((int[]) attr)[0], temp);
			}
		}
	}

	/**
	 * Unlike loadState, this wraps the sheet's own CellRange objects rather than copies, so any
	 * change shiftRange makes to them lands in the stored values; the local Vectors and the new
	 * SplitLine objects are not written back.
	 */
	private void loadOriginal() {
		for (int segmentIdx = 0; segmentIdx < rowCount; segmentIdx++) {
			Object container = sheet.getAttr(rowIndexes[segmentIdx], 210, 12);
			if (container != null && (!(container instanceof int[]) || ((int[]) container).length != 0)) {
				Object[] Item = sheet.getDoorValues(rowIndexes[segmentIdx], ((int[]) container)[0]);
				Vector ranges = new Vector();
				CellRange[] position = (CellRange[]) Item[0];
				for (int Idx = 0; Idx < position.length; Idx++) {
					ranges.add(position[Idx]);
				}

				Vector splits = new Vector();
				int[] xPos = (int[]) Item[3];
				int[] yPos = (int[]) Item[4];
				double[] width = (double[]) Item[5];
				for (int Idx = 0; Idx < xPos.length; Idx++) {
					splits.add(new SplitLine(xPos[Idx], yPos[Idx], width[Idx]));
				}
				clipToView(ranges, splits);
			}
		}
	}

	// Drops ranges and split lines rejected by the filter, moves the kept lines
	// to their shifted cells and drops lines that no longer lie in a kept range.
	private void clipToView(Vector ranges, Vector splits) {
		// Walks backward so that removing an element doesn't shift the ones still to be visited.
		for (int Idx = ranges.size() - 1; Idx >= 0; Idx--) {
			CellRange range = (CellRange) ranges.elementAt(Idx);
			if (!viewFilter.shiftRange(sheetIndex, range)) {
				ranges.remove(Idx);
			}
		}

		for (int Idx = splits.size() - 1; Idx >= 0; Idx--) {
			SplitLine line = (SplitLine) splits.elementAt(Idx);
			// Each split line is tested as a one-cell range at its row and column, and the
			// filter's result decides whether the line stays.
			CellRange tmp = new CellRange(line.getRow(), line.getColumn(), line.getRow(), line.getColumn());
			if (!viewFilter.shiftRange(sheetIndex, tmp)) {
				splits.remove(Idx);
			}

			// The line moves to the start cell of the range as shiftRange left it; this also runs
			// for a line that was just removed, which has no effect on the list.
			line.setPosition(tmp.getStartRow(), tmp.getStartColumn());
		}

		// Runs after the range loop, so only the ranges the filter kept are counted.
		for (int Idx = splits.size() - 1; Idx >= 0; Idx--) {
			SplitLine line = (SplitLine) splits.elementAt(Idx);
			if (!containsPoint(line.getRow(), line.getColumn(), ranges)) {
				splits.remove(Idx);
			}
		}

	}

	/**
	 * Bounds are inclusive: for a range of rows 2 to 5 and columns 1 to 3, the point (5, 3) is
	 * inside and (6, 3) is not; an empty list gives false.
	 */
	private boolean containsPoint(int x, int y, Vector ranges) {
		for (int Idx = 0, len = ranges.size(); Idx < len; Idx++) {
			CellRange dim = (CellRange) ranges.elementAt(Idx);
			if (x >= dim.getStartRow() && x <= dim.getEndRow() && y >= dim.getStartColumn() && y <= dim.getEndColumn()) {
				return true;
			}
		}
		return false;
	}

}
