/*
 * Implements the table range actions for a text editor. Selection collection goes to GeometryUtil,
 * and clearing and range styling go to BorderResolver, while the four aggregate commands share
 * insertAggregate. insertAggregate maps the selected offsets to a table's first and last row and
 * column. It looks for an empty row or column to hold the results, first inside the selection and
 * then beside it, and otherwise inserts a new row or column. It then writes one evaluated formula
 * per column or per row inside a single beginEdit/endEdit group with document events switched off,
 * and finally reselects the source cells together with their results.
 */
package app.sheet.edit3;

import app.api.table.edit.RangeStyleBuilder;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.model.DocumentModel;
import app.layout.CalcFactory;
import app.doc.util.TextEditor;
import app.contentcontrol.ContentControls;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentViewUtils;
import formula.eval.CellEvaluator;
import sheet.formula.text.FormulaUtil;
import app.sheet.edit4.RangeEditor;
import app.commands.ActionCommand;
import app.layout.flow.GeometryUtil;
import app.tables.support.SheetBinder;
import app.border2.TableHelper;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.MessageBox;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The class holds no fields, so each call works only from the editor passed in.
 */
public class ActionTarget implements RangeStyleBuilder {

	@Override
	public Vector collectSelectionRanges(TextEditor target, long selOffset) {
		return (GeometryUtil.collectRanges(target, selOffset));
	}

	@Override
	public Vector collectSelectionCells(TextEditor target, long selOffset) {
		return (GeometryUtil.collectCells(target, selOffset));
	}

	@Override
	public void clearContent(TextEditor target) {
		BorderResolver.clearContent(target);
	}

	@Override
	public void clearAttributes(TextEditor target) {
		BorderResolver.clearAttributes(target);
	}

	@Override
	public void applyRangeStyle(TextEditor target, long startP, long endP, boolean isReplace) {
		BorderResolver.applyRangeStyle(target, startP, endP, isReplace);
	}

	@Override
	public void insertSumFormula(TextEditor target) {
		// Each aggregate command passes the function name used to build the formula text and a
		// second string that is used only as the label of the edit group at endEdit.
		insertAggregate (target, "SUM", "\u6c42\u548c");
	}

	@Override
	public void insertAverageFormula(TextEditor target) {
		insertAggregate (target, "AVERAGE", "\u5e73\u5747\u503c");
	}

	@Override
	public void insertMaxFormula(TextEditor target) {
		insertAggregate (target, "MAX", "\u6700\u5927\u503c");
	}

	@Override
	public void insertMinFormula(TextEditor target) {
		insertAggregate (target, "MIN", "\u6700\u5c0f\u503c");
	}

	/**
	 * Returns early without changing anything when editing is refused, the selection is empty, the
	 * table is locked, the caret is off screen, the selection is a single cell, edits are blocked
	 * or no row or column can be added.
	 */
	private void insertAggregate(TextEditor target, String functionName, String displayName) {
		if (!target.getActionHandler().checkEditable(target, 1023))
		{
			return;
		}

		DocumentModel mode = target.getDocument();
		// The offsets are read as start/end pairs, one pair per selected range, so index 0 is the
		// first start and the last index is the final end.
		long []selectionInfo = TableHelper.getSelectedRanges(target);

		// An empty first range, where start equals end, means no cells are selected.
		if(selectionInfo[0] == selectionInfo[1])
		{
			return;
		}

		ShapeNode ra = app.border2.BorderResolver.findTable(mode, selectionInfo[0], selectionInfo[selectionInfo.length - 1]);
		if(ra.getLayoutState().isLocked())
		{
			MessageBox.show("w11070");
			return;
		}

		// The caret offset must be visible before any table geometry is computed.
		long lastSelChar = target.getCaretPosition();

		if(!DocumentViewUtils.isPositionVisible(lastSelChar, target))
		{
			return;
		}

		// startChar is compared only with the final selection end, to detect a selection that runs
		// to the table's end.
		long startChar = ra.getEndOffset();
		int rowCount = ra.getRowCount();
		int len = ra.getColumnCount() - 1;

		// first and last selected cells, and the columns they cover
		PageLayout tempCel1 = ra.getCellAtOffset(selectionInfo[0], mode);
		ContainerNode tempRow1 = ra.getRowAtOffset(selectionInfo[0], mode);
		int lastCellIndex = tempRow1.getEntryCount() - 1;
		int startCol = tempCel1.getColumnSpan().getStart();

		PageLayout tempCel12;
		// When the first range ends exactly at the first row's end, the row's last child is the
		// last cell; otherwise the cell just before the end offset is taken, because an end offset
		// points past its cell.
		if(tempRow1.getEndTime() == selectionInfo[1])
		{
			tempCel12 = tempRow1.getChild(lastCellIndex);
		}
		else
		{
			tempCel12 = ra.getCellAtOffset(selectionInfo[1] - 1L, mode);
		}
		int endCol = tempCel12.getColumnSpan().getEnd();
		// For example, with 6 columns len is 5, so a span ending at column 5 yields an endCol of
		// 4.
		if(endCol == len)
		{
			//如果到达表格的列号来，则endCol要减一
			endCol--;
		}
		int tempCol = endCol;

		int tempRow12 = tempCel1.getRow().getIndex();
		ContainerNode endRowNode;
		int tempRow;
		// A single pair means the selection lies in one row, so the end row is the first row.
		if(selectionInfo.length == 2)
		{
			endRowNode = tempRow1;
			tempRow = tempRow12;
		}
		else
		{
			endRowNode = ra.getRowAtOffset(selectionInfo[selectionInfo.length - 1] - 1L, mode);
			tempRow = endRowNode.getIndex();
		}

		// the whole table is selected
		boolean wholeTable = lastSelChar == selectionInfo[0] && startChar == selectionInfo[selectionInfo.length - 1];
		// A one-row selection that covers one column, or whose last cell starts at the first
		// cell's column, has nothing to aggregate and ends the call.
		if(tempRow == tempRow12)
		{
			if(tempCol == startCol)
			{
				return;
			}
			if(tempCel12.getColumnSpan().getStart() == startCol)
			{
				return;
			}
		}
		// zfg marks a one-row selection and ys a one-column selection; each one blocks the
		// merged-cell extension along its own axis.
		boolean zfg = (tempRow == tempRow12);
		boolean ys = false;
		if(tempCol == startCol)
		{
			ys = true;
		}

		// extend the selection over a filled merged cell at its end
		CellRange rangeDoor = null;
		// If the last cell is visible, locked and holds a non-empty value, the end row and end
		// column grow to the end of its merge range. For example, tempRow 3 with a merge ending at
		// row 5 becomes 5, but only when more than one row is selected.
		PageLayout tempCel = ra.getCellAtOffset(selectionInfo[selectionInfo.length - 1] - 1L, mode);
		if(tempCel.isVisible())
		{
			rangeDoor = tempCel.getMergeInfo().getRange();
			int ld = rangeDoor.getEndColumn();
			int sd = rangeDoor.getEndRow();
			Object value = tempCel.getValue();

			if(tempCel.isLocked() && value != null && !value.equals(""))
			{
				if(tempRow < sd && !zfg)
				{
					tempRow = sd;
				}
				if(tempCol < ld && !ys)
				{
					tempCol = ld;
				}
			}
		}
		PageLayout tempCel2 = endRowNode.getChild(startCol);
		CellRange rangeDoor2 = null;
		if(tempCel2 != null && tempCel2.isVisible())
		{
			rangeDoor2 = tempCel2.getMergeInfo().getRange();
		}

		// yh holds when several rows and several columns are selected. If the end row's cell at
		// startCol is a merge that spans several columns and starts on the first row, the
		// selection collapses to one row.
		boolean yh = !ys && tempRow > tempRow12;
		if(yh && rangeDoor2 != null && rangeDoor2.getColumnCount() > 1 && rangeDoor2.getStartRow() == tempRow12)
		{
			tempRow = tempRow12;
		}
		boolean flag1 = false;

		// When the last cell's merge spans several rows, the end row moves to the row above that
		// merge, but never above the first row. The loop keeps climbing while the cell at tempCol
		// in that row is itself a multi-row merge. For example, with a first row of 1 and a merge
		// starting at row 4, tempRow becomes 3; if that row's cell merges rows 2 to 3, tempRow
		// becomes 1 and the loop stops.
		if(yh && rangeDoor != null && rangeDoor.getRowCount() > 1)
		{
			tempRow = Math.max(tempRow12, rangeDoor.getStartRow() - 1);
			endRowNode = tempRow == tempRow12 ? tempRow1 : ra.getRowAt(tempRow);
			while(tempRow > tempRow12)
			{
				PageLayout cell = endRowNode.findByPosition(tempCol);
				if(cell == null || !cell.isVisible())
				{
					break;
				}
				CellRange cellRange = cell.getMergeInfo().getRange();
				if(cellRange == null || cellRange.getRowCount() <= 1)
				{
					break;
				}
				tempRow = Math.max(tempRow12, cellRange.getStartRow() - 1);
				endRowNode = tempRow == tempRow12 ? tempRow1 : ra.getRowAt(tempRow);
			}
			flag1 = true;
		}

		// look for an empty row or column that can take the results
		boolean ard = tempRow == tempRow12;
		int insertCol = -1;
		int insertRow = -1;
		boolean isAllEmpty = ard ? false : true;

		if(isAllEmpty)
		{
			// Candidate one is the last row from startCol to tempCol. A missing cell or a
			// non-empty value rejects it, and so does a visible unlocked cell unless the whole
			// table is selected.
			for(int j = startCol; j <= tempCol; j++)
			{
				PageLayout cell = ra.getCellAt(tempRow, j);
				if(cell == null)
				{
					isAllEmpty = false;
					break;
				}
				if(cell.isVisible() && !cell.isLocked() && !wholeTable)
				{
					isAllEmpty = false;
					break;
				}
				Object value = cell.getValue();
				if(value != null && !value.equals(""))
				{
					isAllEmpty = false;
					break;
				}
			}
		}

		// Candidate two is the last column, tried only when several columns are selected and
		// tempCol lies below len; every cell in it must exist and be empty.
		boolean isCol = !isAllEmpty && !ys && tempCol < len;
		if(isAllEmpty)
		{
			insertRow = tempRow;
		}
		else
		{
			if(isCol)
			{
				for(int j = tempRow12; j <= tempRow; j++)
				{
					PageLayout cell = ra.getCellAt(j, tempCol);
					if(cell == null)
					{
						isCol = false;
						break;
					}
					Object value = cell.getValue();
					if(value != null && !value.equals(""))
					{
						isCol = false;
						break;
					}
				}
			}
			if(isCol)
			{
				insertCol = tempCol;
			}
			else
			{
				// Candidate three is the first row, tested like the last row.
				isAllEmpty = ard ? false : true;
				if(isAllEmpty)
				{
					for(int j = startCol; j <= tempCol; j++)
					{
						PageLayout cell = ra.getCellAt(tempRow12, j);
						if(cell == null)
						{
							isAllEmpty = false;
							break;
						}
						if(cell.isVisible() && !cell.isLocked() && !wholeTable)
						{
							isAllEmpty = false;
							break;
						}
						Object value = cell.getValue();
						if(value != null && !value.equals(""))
						{
							isAllEmpty = false;
							break;
						}
					}
				}
				if(isAllEmpty)
				{
					insertRow = tempRow12;
				}
				else
				{
					// Candidate four is the first column, used when several columns are selected
					// and all of its cells are empty.
					isCol = ys ? false : true;
					if(isCol)
					{
						for(int j = tempRow12; j <= tempRow; j++)
						{
							PageLayout cell = ra.getCellAt(j, startCol);
							if(cell == null)
							{
								isCol = false;
								break;
							}
							Object value = cell.getValue();
							if(value != null && !value.equals(""))
							{
								isCol = false;
								break;
							}
						}
					}
					if(isCol)
					{
						insertCol = startCol;
					}
				}
			}
			// nothing usable inside the selection: try the neighbouring rows and columns
			if(!isAllEmpty && !isCol)
			{
				if(!isAllEmpty)
				{
					// From here isAllEmpty and isCol only say whether a neighbouring row or column
					// exists to test; for example, a row below exists while tempRow + 1 <
					// rowCount.
					isAllEmpty = !ard && (tempRow + 1 < rowCount || tempRow12 > 0);
				}
				if(!isCol)
				{
					isCol = !ys && (tempCol + 1 < len || startCol > 0);
				}
				if(isAllEmpty && insertRow == -1 && insertCol == -1)
				{
					// The row below is tried first, then the row above. Visible unlocked cells are
					// skipped and every other cell must be empty, and a row is taken only if at
					// least one of its cells is not visible.
					if(tempRow + 1 < rowCount)
					{
						boolean allMerged = true;
						for(int j = startCol; j <= tempCol; j++)
						{
							PageLayout cell = ra.getCellAt(tempRow + 1, j);
							if(cell == null)
							{
								isAllEmpty = false;
								break;
							}
							boolean merged = cell.isVisible();
							if(!merged || cell.isLocked())
							{
								if(!merged)
								{
									allMerged = false;
								}
								Object value = cell.getValue();
								if(value != null && !value.equals(""))
								{
									isAllEmpty = false;
									break;
								}
							}
						}
						if(isAllEmpty && !allMerged)
						{
							insertRow = tempRow + 1;
							isCol = false;
						}
					}
					if(insertRow == -1 && tempRow12 > 0)
					{
						isAllEmpty = true;
						boolean allMerged = true;
						for(int j = startCol; j <= tempCol; j++)
						{
							PageLayout cell = ra.getCellAt(tempRow12 - 1, j);
							if(cell == null)
							{
								isAllEmpty = false;
								break;
							}
							boolean merged = cell.isVisible();
							if(!merged || cell.isLocked())
							{
								if(!merged)
								{
									allMerged = false;
								}
								Object value = cell.getValue();
								if(value != null && !value.equals(""))
								{
									isAllEmpty = false;
									break;
								}
							}
						}
						if(isAllEmpty && !allMerged)
						{
							insertRow = tempRow12 - 1;
							isCol = false;
						}
					}
				}
				if(isCol && insertRow == -1 && insertCol == -1)
				{
					if(tempCol + 1 < len)
					{
						boolean allMerged = true;
						for(int j = tempRow12; j <= tempRow; j++)
						{
							// A row whose last entry index equals tempCol has no cell to its
							// right, so the next column is rejected.
							if(ra.getRowAt(j).getEntryCount() - 1 == tempCol)
							{
								isCol = false;
								break;
							}
							PageLayout cell = ra.getCellAt(j, tempCol + 1);
							if(cell == null)
							{
								isCol = false;
								break;
							}
							boolean merged = cell.isVisible();
							if(!merged || cell.isLocked())
							{
								if(!merged)
								{
									allMerged = false;
								}
								Object value = cell.getValue();
								if(value != null && !value.equals(""))
								{
									isCol = false;
									break;
								}
							}
						}
						if(isCol && !allMerged)
						{
							insertCol = tempCol + 1;
						}
					}
					// The column to the left is tried when the right one gave nothing, using the
					// same rules.
					if(insertCol == -1 && startCol > 0)
					{
						isCol = true;
						boolean allMerged = true;
						for(int j = tempRow12; j <= tempRow; j++)
						{
							PageLayout cell = ra.getCellAt(j, startCol - 1);
							if(cell == null)
							{
								isCol = false;
								break;
							}
							boolean merged = cell.isVisible();
							if(!merged || cell.isLocked())
							{
								if(!merged)
								{
									allMerged = false;
								}
								Object value = cell.getValue();
								if(value != null && !value.equals(""))
								{
									isCol = false;
									break;
								}
							}
						}
						if(isCol && !allMerged)
						{
							insertCol = startCol - 1;
						}
						if(insertCol == -1)
						{
							isCol = false;
						}
					}
				}
			}
		}

		// This check runs after the search but before anything is changed, so a blocked edit
		// leaves the table untouched.
		if (TableHelper.isEditBlocked(target))
		{
			return;
		}

		// a new row or column is needed; check that it can be added
		if(!isCol && !isAllEmpty)
		{
			if(!ard)
			{
				int rowCheck = BorderResolver.checkRowInsert(target, ra, selectionInfo);
				// Only a result of 2 from checkRowInsert stops the new row; any other result goes
				// ahead.
				if(rowCheck != 1 && rowCheck == 2)
				{
					MessageBox.show("w10069");
					return;
				}
			}
			else if(tempRow1.getEntryCount() >= 32)
			{
				// For a one-row selection a column is added instead, and this is refused once the
				// first row has 32 or more entries.
				MessageBox.show("w10306");
				return;
			}
		}

		// Composition is finished before the edit group opens; every change up to endEdit belongs
		// to that one group.
		target.finishComposition();
		target.beginEdit();

		if(!isCol && !isAllEmpty)
		{
			if(!ard)
			{
				long []sens;
				if(flag1)
				{
					// With flag1, the span passed to insertRows is endRowNode's, the row above the
					// multi-row merge; otherwise it is the last selected range.
					sens = new long [] {endRowNode.getStartTime(), endRowNode.getEndTime()};
				}
				else
				{
					sens = new long [] {selectionInfo[selectionInfo.length - 2], selectionInfo[selectionInfo.length - 1]};
				}
				int insertIndex = ra.getRowAtOffset(sens[1] - 1L, mode).getIndex();
				// Content controls are saved from the row holding the span's end and restored one
				// row lower once the row exists; the result row is taken as tempRow + 1.
				ArrayList ds = ContentControls.saveControls(mode, ra, false, insertIndex);
				RangeEditor.insertRows(target, mode, sens, false, false);
				ContentControls.restoreControls(target, ra, false, ds, insertIndex + 1, false);
				insertRow = tempRow + 1;
				ContentControls.updateControlRange(mode, sens[0], 1L, 0);
			}
			else
			{
				// The column is inserted at the last cell's offsets; since ard holds on this
				// branch, the result column becomes endCol + 1.
				long []sens = new long [] {tempCel12.getStartOffset(), tempCel12.getEndOffset()};
				int insertIndex = ra.getRowAtOffset(sens[0], mode).getIndex();
				ArrayList ds = ContentControls.saveControls(mode, ra, false, insertIndex);
				RangeEditor.insertColumns(target, mode, sens, false);
				ContentControls.restoreControls(target, ra, false, ds, insertIndex, false);
				insertCol = (ard ? endCol : tempCol) + 1;
				ContentControls.updateControlRange(mode, sens[0], 1L, 0);
			}
		}

		// Each formula is this prefix, the reference text from getA1Reference and a closing
		// bracket.
		String formula = "=" + functionName + "(";

		// The table is synced before its sheet and evaluator are fetched, so that evaluation sees
		// the current cell values.
		SheetBinder.syncTable(mode, ra);
		SheetModel2 sheet = SheetBinder.getSheet(mode, ra.getSheetIndex());
		CellEvaluator cc = CalcFactory.getEvaluator(sheet.getSheet(), target.getContext());

		boolean flag = false;
		// Events are switched off only if they were on, and flag records that they must be
		// switched back on after both loops.
		if(mode.isEventsEnabled())
		{
			flag = true;
			mode.setEventsEnabled(false);
		}

		boolean selectCells;
		if(!isCol && !ard)
		{
			// one formula per column, written into the result row
			selectCells = !(insertRow != tempRow && insertRow > tempRow12);
			PageLayout previousCell = null;

			for(int i = startCol; i <= tempCol; i++)
			{
				String subString = SheetUtils.getA1Reference(tempRow12, i, tempRow, i);

				String info = formula + subString + ")";
				try
				{
					tempCel = ra.getCellAt(insertRow, i);
					// Only cells that are not visible or are locked, are not protected, and differ
					// from the previous column's cell are written, so a merged cell returned for
					// several columns gets just one formula.
					if((!tempCel.isVisible() || tempCel.isLocked()) && previousCell != tempCel && !tempCel.isProtected())
					{
						previousCell = tempCel;
						// The formula is parsed for this cell, evaluated while the context's
						// evaluating flag is set, turned into display text and stored with undo.
						// That text is then inserted at the cell's start.
						SheetStorage fo = FormulaUtil.evaluateRange(info, sheet, insertRow, i);
						target.getContext().evaluating = true;
						cc.evaluate(fo, sheet, insertRow, i);
						String value1 = RangeEditor.toDisplayString(fo, sheet);
						target.getContext().evaluating = false;
						RangeEditor.replaceCellObjectWithUndo(mode, sheet, insertRow, i, fo);

						tempCel.getState().setCalculated(true);

						// An ActionCommand is fired only while the document is recording.
						if (mode.isRecording())
						{
							mode.fireCommand(new ActionCommand(ra, tempCel, 3));
						}

						tempCel.getState().setModified(false);

						long po = tempCel.getStartOffset();
						mode.insertString (po,
								value1, mode.getAttributesAt(po));

						ContentControls.updateControlRange(mode, po, 1L, 0);
					}
				}
				catch(Exception e)
				{
				}
			}
			// Only after a new row was inserted does the caret move to just before the end of the
			// first result cell, with adjusting set around the move.
			if(!isCol && !isAllEmpty)
			{
				long po = ra.getCellAt(insertRow, startCol).getEndOffset() - 1L;
				target.getCaret().setAdjusting(true);
				target.getCaret().moveTo(po, false);
				target.getCaret().setAdjusting(false);
			}
		}
		else
		{
			// one formula per row, written into the result column
			for(int rowIdx = tempRow12; rowIdx <= tempRow; rowIdx++)
			{
				// Each row aggregates its own cells from startCol to tempCol. The result cell must
				// exist and be either not visible or locked; unlike the column loop, protected
				// cells are not checked and no ActionCommand is fired.
				String ss = SheetUtils.getA1Reference(rowIdx, startCol,
						rowIdx, tempCol);
				String info = formula + ss + ")";
				try
				{
					tempCel = ra.getCellAt(rowIdx, insertCol);

					if(tempCel != null && (!tempCel.isVisible() || tempCel.isLocked()))
					{
						SheetStorage fo = FormulaUtil.evaluateRange(info, sheet, rowIdx, insertCol);
						target.getContext().evaluating = true;
						cc.evaluate(fo, sheet, rowIdx,
								insertCol);
						String value1 = RangeEditor.toDisplayString(fo, sheet);
						target.getContext().evaluating = false;
						RangeEditor.replaceCellObjectWithUndo(mode, sheet, rowIdx, insertCol, fo);

						tempCel.getState().setCalculated(true);

						long po = tempCel.getStartOffset();

						mode.insertString (po,
								value1, mode.getAttributesAt(po));
						ContentControls.updateControlRange(mode, po, 1L, 0);
					}
				}
				catch(Exception e)
				{
				}
			}
			selectCells = true;
		}

		// Events are restored only if this call switched them off.
		if(flag)
		{
			mode.setEventsEnabled(true);
		}

		// select the source cells together with the inserted results
		if(selectCells)
		{
			// maxCol takes the result column when it lies to the right of tempCol. Each row adds
			// one start/end pair from startCol to maxCol, so rows 2 to 4 give 6 offsets; when
			// maxCol has no cell, the row's last cell ends the pair.
			int maxCol = Math.max(insertCol, tempCol);
			long []td = new long[(tempRow - tempRow12 + 1) * 2];
			int rowIdx = tempRow12;
			int pos = 0;
			while(rowIdx <= tempRow)
			{
				td[2 * pos] = ra.getCellAt(rowIdx, startCol).getStartOffset();
				PageLayout cell = ra.getCellAt(rowIdx, maxCol);
				if(cell == null)
				{
					ContainerNode rowNode = ra.getRowAt(rowIdx);
					cell = rowNode.getCellAtColumn(rowNode.getEntryCount() - 1);
				}
				td[2 * pos + 1] = cell.getEndOffset();
				rowIdx++;
				pos++;
			}
			// Neighbouring pairs are merged before the selection is applied.
			td = TableHelper.mergeRanges(td);

			((CaretPainter) target.getCaret()).applySelection(td, 0, false, true);
		}
		// endEdit closes the group under the display label, and the view is refreshed after that.
		target.endEdit(displayName);
		target.getActionHandler().updateView(target, 15);
	}

}
