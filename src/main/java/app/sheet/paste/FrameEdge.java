/*
 * Pastes a copied block of sheet cells, together with their formats and drawing objects, into a
 * target block and records each change in a CompoundEdit for undo. A ClipItem's assistant supplies
 * the source SheetDocument, and the target is another SheetDocument; both are also read as
 * CellBlock rectangles. The paste entry points lead to pasteCellsFull. When the source is a
 * whole-sheet copy, pasteCellsFull runs a sheet copy command. Otherwise it runs copyCellContents,
 * then copyCellAttributes, then copyDrawingObjects, then the fill and row-fit steps. The
 * drag-and-drop routines build one source and target document pair per selected sheet through
 * ClipItemFactory, validate the target, paste, then mark the sheets dirty and hand the finished
 * edit to the undo manager. insertCopiedCells first inserts room in the sheet and then reuses
 * buildCopyCommand, so one undo step reverses both.
 */
package app.sheet.paste;

import game.commonkit.CellPool;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorsObject;
import emo.doors.EntryMapper;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.CellArea;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.ChangeListener2;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.StyledCell;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import emo.chart.control.ChartHelper;

import app.chart.data.ChartObject;
import app.diagram.model.DiagramModel;
import app.doc.content.ShapeContent;
import app.doc.util.EditorHelper;
import app.dalsavia.CellSyncSender;
import app.dispatch.Handler2;
import app.draw.image.MSOIMAGE;
import app.jalsalio.JalsaLioData;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.Picture;
import app.attr.FlagsAttr;
import app.hyperlink.dialog.BorderState;
import app.media.MediaObject;
import app.shape.edit.ShapeUtils;
import app.shape.GroupShape;
import app.sheet.edit2.CellEditor2;
import app.sheet.border2.ListTableView;
import app.sheet.border2.ShapeModelUndo;
import app.sheet.calc.FormulaRecalc;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.clipboard.ShapeEditView;
import app.shape.sync.RangeHelper;
import app.names.RangeSelection;
import app.chart.interaction.EmbeddedShapeView;
import app.chart.interaction.SheetShapeModel;
import app.chart.interaction.ShapeAnchorHandler;
import app.sheet.edit.CellTextBuilder;
import app.task.CellRangeUndo;
import app.task.formula.FormulaRefHelper;
import app.task.formula.FormulaStyleHelper;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * Only static routines; no state is held between calls, and everything flows through the sheet
 * models, documents and the edit that is passed in.
 */
public class FrameEdge
{
	/**
	 * Plain paste: direction 0, paste mode 1 and source cells copied, with attributes, drawing
	 * objects and page-break adjustment all enabled further down the chain.
	 */
	public static void paste( ClipItem source, SheetDocument target, CompoundEdit edit )
	{
		pasteCells(source, target, 0, 1, true, edit);
	}
	
	/**
	 * Same as paste, but the caller chooses the direction and whether source cells are copied;
	 * direction 8 later turns off drawing-object copying and range fill.
	 */
	protected static void pasteAt( ClipItem source, SheetDocument target, int direction, 
			boolean copySource, CompoundEdit edit )
	{
		pasteCells(source, target, direction, 1, copySource, edit);
	}
	
	/**
	 * Fills in the defaults of the full routine: not a drag copy, page breaks adjusted and cell
	 * attributes copied.
	 */
	protected static void pasteCells( ClipItem source, SheetDocument target, int direction, int pasteAt,
			boolean copySrcCells, CompoundEdit edit)
	{
		pasteCellsFull(source, target, direction, pasteAt, copySrcCells, false, true, edit, true);
	}
	
	/**
	 * Runs one of two paths. A whole-sheet source replaces the target sheet through a copy command
	 * and returns early. Any other source is pasted cell by cell in this order: undo snapshot,
	 * contents, attributes, drawing objects, fill, shape undo, then the row fit or target refresh.
	 * The edit may be null; in that case nothing is recorded but the sheet is still changed.
	 */
	protected static void pasteCellsFull( ClipItem source, SheetDocument target, int direction,
			int pasteAt, boolean copySrcCells, boolean isDragCopy, boolean adjustPageBreak, CompoundEdit edit, boolean copyAttributes)
	{
		// The clip item's assistant must be a SheetDocument, and further down also a CellBlock;
		// any other type fails on the cast.
		SheetDocument src = (SheetDocument)source.getAssistant();
		SheetModel2 s_model = src.getSheet();
		SheetModel2 t_model = target.getSheet();
		// The sheet-copy path needs a source that reports a sheet copy and has a binder. A sheet
		// whose name equals the literal shown takes the cell-block path instead.
		if( src.isSheetCopy() && s_model != null && s_model.getBinder() != null &&
				(! "日志".equals(s_model.getName())))
		{
			// Copying a sheet onto itself does nothing and records nothing.
			if(s_model == t_model)
				return;
			PasteHelper.pasteAtSelection(target, edit);
			// The copy command is always built; it is only recorded when an edit is supplied.
			ActionList actionList =	CopyCommandFactory.createCopyCommand(s_model, t_model, copySrcCells);
			if(edit != null)
				edit.add(actionList);
			
			// The sheet-level attribute is an index into an attribute table. When the two models
			// belong to different sheets, the index is first copied into the target's table so
			// that it points at the same attribute there.
			if(s_model.getActiveIndex() != -1){
				int attr = s_model.getActiveIndex();
				if(s_model.getSheet() != t_model.getSheet()){
					attr = AttrTable.copyAttr(s_model.getBinder().getAttrTable(), t_model.getBinder().getAttrTable(), 268435484, attr, 0);
				}
				t_model.setSheetAttr(attr);
			}
			// Drawing objects are carried over only when the target view shows and allows editing
			// of objects, and never for direction 8.
			if (!target.getView().isObjectsHidden() && !target.getView().isObjectsProtected() && direction != 8)
				copyDrawingObjects(source, target, edit);
			if(!target.getView().isFillDisabled())
				PasteHelper.fillRange(src, target, false, edit);
			
			// The sheet-copy path ends here, so none of the cell-by-cell steps below run for it.
			return;
		}
		if(s_model.getSheet() == null)
			return;
		if (s_model != null && s_model.getBinder() != null && s_model.getRangeList() != null) {
			Vector vc = s_model.getRangeList();
			int size = vc.size();
			Vector copyRange = new Vector(size * 4 / 3 + 1);
			for (int i = 0; i < size; ++i) {
				copyRange.addElement((CellRange) ((CellRange) vc.get(i)).clone());
			}
		}
		// From here on, both documents are treated as CellBlock rectangles: left and width span
		// the first coordinate, and top and height span the second.
		CellBlock dest = (CellBlock)target;
		CellBlock frame = (CellBlock)src;
		// The snapshot is taken before any cell is written, so undo restores the old target
		// contents. For example, left 3 and width 4 cover 3..6 in the first coordinate.
		if ( edit != null )
		{
			int minX = dest.left;
			int minY = dest.top;
			int maxX = minX + dest.width - 1 ;
			int maxY = minY + dest.height - 1;
			edit.add(new CellRangeUndo(dest.getCursor(), minX, minY, maxX, maxY));
		}
		// The drag-copy flag reaches copyCellContents as its sub-string replacement switch, and
		// copySrcCells is passed on as its operation flag.
		copyCellContents(source, target, pasteAt, direction, copySrcCells, isDragCopy, edit);
		if(copyAttributes){
			// A source that spans the full extent of 16384 in height or 1048576 in width also has
			// its formulas carried over by FullRangePaster, before the attributes are copied.
			if(frame.height == 16384 || frame.width == 1048576)
				FullRangePaster.copyFormulas(src, target, false, edit);
			// Attributes are copied without the keep-format and keep-shape options, so every tile
			// is laid out in the source orientation.
			copyCellAttributes(target.getView().getAppContext(), src, target, false, false);
		}
		
		
		if(!t_model.getSheet().isObjectsHidden() && !target.getView().isObjectsProtected() && direction != 8)
			copyDrawingObjects(source, target, edit);
		
		// Range fill runs only when the target document can be written, and never for direction 8.
		if(!t_model.getBinder().isReadOnly() && direction != 8)
			PasteHelper.fillRange(src, target, false, edit);
		
		// The source shape model is recorded after the drawing objects have been copied, so undo
		// can restore its state.
		if(s_model != null && s_model.getShapeModel() != null && edit != null)
			edit.add(new ShapeModelUndo(s_model.getShapeModel()));
		
		if(adjustPageBreak){
			// count the pasted rows, stopping once the limit is reached
			int rc = 0; CellRange[] ranges = src.getRanges(); int idx = 0;
			while(idx < ranges.length && rc < 10000){
				rc += ranges[idx++].getWidth();
			}
			// For example, ranges of 6000 and 5000 stop the count at 11000. The rows are then
			// refit for a fixed span of 1000 starting at dest.left, instead of refreshing the
			// whole target region.
			if(rc >= 10000){
						t_model.fitRowRange(dest.left, dest.left
								+ 999, 1, edit);
			} else {
				CellRegionHelper.refreshTarget(t_model, target, edit);
			}
		}
	}
	
	
	/**
	 * Drops a source block onto a target block across all selected sheets and registers the result
	 * as one undo step. It returns false when option 21 is off, when a target sheet is missing,
	 * when the target pre-check reports data, or when validation fails. Each of these returns
	 * happens before the edit is ended or applied.
	 */
	public static boolean dropCells(int s_row, int s_column, int s_width,
			int s_height, int t_row, int t_column, int t_width, int t_height,
			SpreadsheetView s_w, SpreadsheetView t_w) {
		if (!(t_w.getAppContext().getOptions().isEnabled(21)))
			return false;
		// basicR holds the target rectangle. It is shared by the paste notification, the object
		// registration on each target sheet and the undo ranges set at the end.
		Vector basicR = new Vector();
		basicR.add(new CellRange(t_row, t_column, t_row + t_width - 1,
				t_column + t_height - 1));

		String s_sheetName = s_w.getActiveSheet().getSheetName();
		String t_sheetName = t_w.getActiveSheet().getSheetName();
		// The target's row ranges are captured before anything changes; they become the "from"
		// ranges of the pending undo entry.
		Vector fromSheetRanges = t_w.getActiveSheetRows();
		int[] sheet = s_w.getSelectedIndices();
		int l_sheet = t_w.indexOfSheet(t_w.getActiveSheet());
		// sheetIndexes maps source selection slot i to a target sheet index; slot 0 is always the
		// active target sheet.
		int[] sheetIndexes = new int[sheet.length];
		sheetIndexes[0] = l_sheet;
		// The source row and column are each cast to a single char and joined into the reference
		// text passed to the listeners.
		CellSyncSender.notifyPaste(t_w,
				String.valueOf('='), sheet,
				basicR, new StringBuilder(String.valueOf(String.valueOf(
						(char) s_row))).append((char) s_column).toString(),
				null);
		// When the names are not the same String object, the targets are the sheets that follow
		// the active one in order. If one of them does not exist, a message is shown and the drop
		// is refused.
		if (s_sheetName != t_sheetName) {
			for (int i = 1; i < sheet.length; i++) {
				if (t_w.getSheetByIndex(l_sheet + i) == null) {
					MessageBox.show("w10005");
					return false;
				}
				sheetIndexes[i] = l_sheet + i;
			}
			t_w.refreshCells(sheetIndexes);
		} else
			sheetIndexes = t_w.getSelectedIndices();
		SheetModel2 t_m;
		CompoundEdit edit = new CompoundEdit();
		// Sheets are handled from the last selection slot down to the first. Each gets its own
		// clip item and target document, and all of them share one compound edit.
		for (int i = sheet.length - 1; i >= 0; i--) {
			int sIdx = sheet[i];
			int tIdx = sheetIndexes[i];
			t_m = t_w.getSheetByIndex(tIdx);
			int ttype = t_m.getType();
			ClipItem s_item = ClipItemFactory.createClipItem(t_w
					.getAppContext(), s_sheetName, sIdx, s_row, s_column,
					s_width, s_height);
			SheetDocument t_doc = ClipItemFactory.createSheetDocument(t_w
					.getAppContext(), t_sheetName, ttype, t_row, t_column,
					t_width, t_height);
			// A non-null result from the target pre-check aborts the whole drop before this sheet
			// is pasted.
			if (t_w.getValuesWithData(new SheetModel2[] { t_m },
					new CellRange[] { new CellRange(t_row, t_column, t_row
							+ t_width - 1, t_column + t_height - 1) }, (SheetDocument)s_item.getAssistant(), 31) != null)
				return false;
			// Validation with byte -1 must return the exact constant; any other result is shown to
			// the user as a message and stops the drop.
			String check = t_doc.validate((byte) -1);
			if (check != "CORRECT") {
				MessageBox.show(check);
				return false;
			}
			paste(s_item, t_doc, edit);
			// The formula command gets the move offset between target and source. For example, a
			// source at row 2 dropped at row 5 gives a row offset of 3.
			if (check != null)
				edit.add(CellRegionHelper.buildFormulaCommand(t_row
								- s_row, t_column - s_column,
						t_width, t_height, s_width, s_height, check,
						t_sheetName, t_m, false));
		}
		{
			// The active sheet is marked with two dirty flags once all sheets have been pasted.
			if (t_w.getActiveSheet() != null)
				t_w.getActiveSheet().markDirty(2147483648L);
			t_w.getActiveSheet().markDirty(33554432L);
		}
		ClipItemFactory.refreshViews(s_w.getAppContext());
		sheetIndexes = t_w.getSelectedIndices();
		// Each selected target sheet gets the drop origin as its active cell and the target
		// rectangle registered as objects.
		for (int i = 0; i < sheetIndexes.length; i++) {
			t_m = t_w.getSheetByIndex(sheetIndexes[i]);
			if (t_m != null) {
				t_m.setActiveCell(t_row, t_column);
				t_m.addObjects(basicR, true);
			}
		}
		// The edit is closed and then applied under the literal undo label shown. The undo
		// manager's pending edit is then read as a ListTableView and given the before and after
		// ranges.
		edit.end();
		SheetFormulaUtil.applyToSheet(edit, t_w, "拖放");
		CompoundEdit pending = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(t_w.getAppContext()).getPendingEdit();
		if (pending != null)
			((ListTableView) pending).setRanges(fromSheetRanges, basicR);

		return true;
	}
	
	/**
	 * Copying variant of dropCells: the target rectangle takes the source's size instead of its
	 * own. Each sheet's paste is bracketed by a full action fired on the target view with true
	 * before and false after, and both calls record into the same edit.
	 */
	public static boolean dropCellsCopy(int s_row, int s_column, int s_width,
			int s_height, int t_row, int t_column, SpreadsheetView s_w,
			SpreadsheetView t_w) {
		if (!(t_w.getAppContext().getOptions().isEnabled(21)))
			return false;
		Vector basicR = new Vector();
		basicR.add(new CellRange(t_row, t_column, t_row + s_width - 1,
				t_column + s_height - 1));

		String s_sheetName = s_w.getActiveSheet().getSheetName();
		String t_sheetName = t_w.getActiveSheet().getSheetName();
		Vector fromSheetRanges = t_w.getActiveSheetRows();
		int[] sheet = s_w.getSelectedIndices();
		int l_sheet = t_w.indexOfSheet(t_w.getActiveSheet());
		int[] sheetIndexes = new int[sheet.length];
		sheetIndexes[0] = l_sheet;
		CellSyncSender.notifyPaste(t_w,
				String.valueOf('='), sheet,
				basicR,
				String.valueOf((char) s_row) + (char) s_column,
				null);
		if (s_sheetName != t_sheetName) {
			for (int i = 1; i < sheet.length; i++) {
				if (t_w.getSheetByIndex(l_sheet + i) == null) {
					MessageBox.show("w10005");
					return false;
				}
				sheetIndexes[i] = l_sheet + i;
			}
			t_w.refreshCells(sheetIndexes);
		} else
			sheetIndexes = t_w.getSelectedIndices();
		SheetModel2 t_m;
		CompoundEdit edit = new CompoundEdit();
		for (int i = sheet.length - 1; i >= 0; i--) {
			int sIdx = sheet[i];
			int tIdx = sheetIndexes[i];
			t_m = t_w.getSheetByIndex(tIdx);
			int ttype = t_m.getType();
			ClipItem s_item = ClipItemFactory.createClipItem(t_w
					.getAppContext(), s_sheetName, sIdx, s_row, s_column,
					s_width, s_height);
			SheetDocument t_doc = ClipItemFactory.createSheetDocument(t_w
					.getAppContext(), t_sheetName, ttype, t_row, t_column,
					s_width, s_height);
			// The model and range arrays are built once per sheet and reused by the pre-check and
			// by both bracketing calls.
			SheetModel2[] t_models = new SheetModel2[] { t_m };
			CellRange[] t_ranges = new CellRange[] { new CellRange(t_row, t_column,
					t_row + s_width - 1, t_column + s_height - 1) };
			if (t_w.getValuesWithData(t_models, t_ranges, (SheetDocument)s_item.getAssistant(), 31) != null)
				return false;
			String check = t_doc.validate((byte) -1);
			if (check != "CORRECT") {
				MessageBox.show(check);
				return false;
			}
			SheetModel2[] s_models = new SheetModel2[] { s_w.getSheetByIndex(sIdx) };
			CellRange[] s_ranges = new CellRange[] { new CellRange(s_row, s_column,
					s_row + s_width - 1, s_column + s_height - 1) };
			// The opening call, with true, runs before the paste so that it is recorded ahead of
			// the pasted cells in the edit.
			t_doc.getView().fireFullAction(t_models, t_ranges, s_models, s_ranges,
					true, 31, true, edit);
			paste(s_item, t_doc, edit);
			if (check != null)
				edit.add(CellRegionHelper.buildFormulaCommand(t_row
								- s_row, t_column - s_column,
						s_width, s_height, s_width, s_height, check,
						t_sheetName, t_m, false));
			// The closing call, with false, runs after the formula command and ends the bracket
			// around this sheet's paste.
			t_doc.getView().fireFullAction(t_models, t_ranges, s_models, s_ranges,
					true, 31, false, edit);
		}
		{
			if (t_w.getActiveSheet() != null)
				t_w.getActiveSheet().markDirty(2147483648L);
			t_w.getActiveSheet().markDirty(33554432L);
		}
		ClipItemFactory.refreshViews(s_w.getAppContext());
		sheetIndexes = t_w.getSelectedIndices();
		for (int i = 0; i < sheetIndexes.length; i++) {
			t_m = t_w.getSheetByIndex(sheetIndexes[i]);
			if (t_m != null) {
				t_m.setActiveCell(t_row, t_column);
				t_m.addObjects(basicR, true);
			}
		}
		edit.end();
		SheetFormulaUtil.applyToSheet(edit, t_w, "拖放");
		CompoundEdit pending = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(t_w.getAppContext()).getPendingEdit();
		if (pending != null) {
			((ListTableView) pending).setRanges(fromSheetRanges, basicR);
		}
		
		return true;
	}
	
	/**
	 * Checked paste into the caller's edit. It returns null on success and otherwise reports why
	 * it stopped. It returns Boolean false when pasting is disabled, the message key when a target
	 * sheet is missing, the validation text when validation fails, and the pre-check's result when
	 * that is non-null. It neither ends nor applies the edit.
	 */
	public static Object pasteCellsChecked(int s_row, int s_column, int s_width,
			int s_height, int t_row, int t_column, int t_width, int t_height,
			SpreadsheetView s_w, int l_sheet, SpreadsheetView t_w, CompoundEdit edit) {
		// The method only stops here when the global paste switch and option 21 are both off.
		if (!AppContext2.pasteEnabled && !t_w.getAppContext().getOptions().isEnabled(21))
			return false;
		Vector basicR = new Vector();
		basicR.add(new CellRange(t_row, t_column, t_row + t_width - 1,
				t_column + t_height - 1));

		String s_sheetName = s_w.getActiveSheet().getSheetName();
		String t_sheetName = t_w.getActiveSheet().getSheetName();
		int[] sheet = s_w.getSelectedIndices();
		int first = t_w.indexOfSheet(t_w.getActiveSheet());
		int[] sheetIndexes = new int[sheet.length];
		sheetIndexes[0] = first;

		CellSyncSender.notifyPaste(t_w,
				String.valueOf('='), sheet,
				basicR, String.valueOf((char) s_row)
						+ (char) s_column, null);

		// With a single selected source sheet, that source slot is replaced by the caller's
		// l_sheet, and the target stays the active sheet set in slot 0.
		if(sheet.length == 1)
			sheet[0] = l_sheet;
		else
		if (s_sheetName != t_sheetName)
		{
			for (int i = 1; i < sheet.length; i++)
			{
				if (t_w.getSheetByIndex(first + i) == null) {
					MessageBox.show("w10005");
					return "w10005";
				}
				sheetIndexes[i] = first + i;
			}
			t_w.refreshCells(sheetIndexes);
		}
		else
			sheetIndexes = t_w.getSelectedIndices();
		for (int i = sheet.length - 1; i >= 0; i-- ) {
			int sIdx = sheet[i];
			int tIdx = sheetIndexes[i];
			SheetModel2 t_model = t_w.getSheetByIndex(tIdx);
			int ttype = t_model.getType();
			
			ClipItem s_item = ClipItemFactory.createClipItem(t_w.getAppContext(), s_sheetName, sIdx, s_row, s_column,
					s_width, s_height);
			SheetDocument t_doc = ClipItemFactory.createSheetDocument(t_w.getAppContext(), t_sheetName, ttype, t_row, t_column,
					t_width, t_height);
			String check = t_doc.validate((byte) -1);
			if (check != "CORRECT")
			{
				MessageBox.show(check);
				return check;
			}
			SheetModel2[] models = new SheetModel2[] { t_model };
			SheetModel2[] s_m = new SheetModel2[] {s_w.getSheetByIndex(sIdx)};
			
			SheetDocument doc = (SheetDocument)s_item.getAssistant();
			// The pre-check runs on the target document's ranges; any non-null result is passed
			// straight back to the caller.
			Object error = t_w.getCellValues(models, t_doc.getRanges(), 31);
			if (error != null) return error;

			// The source view is notified with code 29 and no edit. The target view brackets the
			// paste with code 31, true before and false after, and both of those calls record into
			// the caller's edit.
			s_w.fireOperateAction(s_m,
					doc.getRanges(),
					models,
					t_doc.getRanges(),
					29, true, null);
			t_w.fireOperateAction(models,
					t_doc.getRanges(),
					s_m,
					doc.getRanges(),
					31, true, edit);
			paste(s_item, t_doc, edit);
			t_w.fireOperateAction(models,	t_doc.getRanges(), s_m,
					doc.getRanges(), 31, false,
					edit);
		}
		{
			if (t_w.getActiveSheet() != null)
				t_w.getActiveSheet().markDirty(2147483648L);
			t_w.getActiveSheet().markDirty(33554432L);
		}

		// The pasted rectangle is registered on every selected target sheet; unlike the drop
		// routines, no active cell is set and no views are refreshed.
		int[] updatedSheets = t_w.getSelectedIndices();
		for (int i = 0; i < updatedSheets.length; i++)
		{
			SheetModel2 tmpModel = t_w.getSheetByIndex(updatedSheets[i]);
			if(tmpModel != null){
				tmpModel.addObjects(basicR, true );
			}
		}
		return null;
	}
	
	/**
	 * Builds the paste of a same-size block on every selected sheet and returns the finished edit
	 * as an ActionList. It returns null when option 21 is off, when a target sheet is missing or
	 * when validation fails. Unlike the drop routines, it fires the full action only after the
	 * paste and leaves applying the edit to the caller.
	 */
	private static ActionList buildCopyCommand(int s_row, int s_column,
			int width, int height, int t_row, int t_column, SpreadsheetView s_w,
			SpreadsheetView t_w) {
		if (!(t_w.getAppContext().getOptions().isEnabled(21)))
			return null;
		Vector basicR = new Vector();
		basicR.add(new CellRange(t_row, t_column, t_row + width - 1,
				t_column + height - 1));

		String s_sheetName = s_w.getActiveSheet().getSheetName();
		String t_sheetName = t_w.getActiveSheet().getSheetName();
		int[] sheet = s_w.getSelectedIndices();
		int first = t_w.indexOfSheet(t_w.getActiveSheet());
		int[] sheetIndexes = new int[sheet.length];
		sheetIndexes[0] = first;
		CellSyncSender.notifyPaste(t_w,
				String.valueOf('='), sheet,
				basicR, String.valueOf((char) s_row) + (char) s_column, null);

		if (s_sheetName != t_sheetName)
		{
			for (int i = 1; i < sheet.length; i++)
			{
				if (t_w.getSheetByIndex(first + i) == null) {
					MessageBox.show("w10005");
					return null;
				}
				sheetIndexes[i] = first + i;
			}
			t_w.refreshCells(sheetIndexes);
		}
		else
			sheetIndexes = t_w.getSelectedIndices();

		SheetModel2 t_m;
		CompoundEdit edit = new CompoundEdit();
		for (int i = sheet.length - 1; i >= 0; i--) {
			int sIdx = sheet[i];
			int tIdx = sheetIndexes[i];
			t_m = t_w.getSheetByIndex(tIdx);
			int ttype = t_m.getType();
			ClipItem s_item = ClipItemFactory.createClipItem(t_w.getAppContext(), s_sheetName, sIdx, s_row, s_column,
					width, height);
			SheetDocument t_doc = ClipItemFactory.createSheetDocument(t_w.getAppContext(), t_sheetName, ttype, t_row, t_column,
					width, height);
			String check = t_doc.validate((byte) -1);
			if (check != "CORRECT")
			{
				MessageBox.show(check);
				return null;
			}
			paste(s_item, t_doc, edit);
			if (check != null)
				edit.add(CellRegionHelper.buildFormulaCommand(t_row
								- s_row, t_column - s_column,
						width, height, width, height, check, t_sheetName,
						t_m, false));
			// This single full-action call passes 0 where the drop routines pass true, and false
			// as its last flag, recording into the same edit after the paste.
			t_doc.getView().fireFullAction(new SheetModel2[] { t_m },
					new CellRange[] { new CellRange(t_row, t_column,
							t_row + width - 1, t_column + height - 1) },
					new SheetModel2[] { s_w.getSheetByIndex(sIdx) },
					new CellRange[] { new CellRange(s_row, s_column,
							s_row + width - 1, s_column + height - 1) }, 0,
							31, false, edit);
		}
		{
			if (t_w.getActiveSheet() != null)
				t_w.getActiveSheet().markDirty(2147483648L);
			t_w.getActiveSheet().markDirty(33554432L);
		}
		ClipItemFactory.refreshViews(s_w.getAppContext());
		
		int[] updatedSheets = t_w.getSelectedIndices();
		for (int i = 0; i < updatedSheets.length; i++)
		{
			SheetModel2 sf = t_w.getSheetByIndex(updatedSheets[i]);
			if (sf != null)
			{
				sf.setActiveCell(t_row, t_column);
				sf.addObjects(basicR, true);
			}
		}
		edit.end();
		// The edit is already ended, so the caller can nest it directly in another compound edit.
		return edit;
	}
	
	/**
	 * Inserts empty cells at the target, shifting existing cells, and then copies the source block
	 * into the gap. The insertion and the copy are combined into one undo step. Nothing is applied
	 * when the insertion check fails, when nothing was inserted or when the copy command cannot be
	 * built.
	 */
	public static void insertCopiedCells(int s_row, int s_column, int width, int height,
			int t_row, int t_column, boolean isVertical, SpreadsheetView s_w,
			SpreadsheetView t_w) {
		Vector basicR = new Vector();
		Vector fromSheetRanges = t_w.getActiveSheetRows();

		CellRange dest = new CellRange(t_row, t_column, t_row
				+ width - 1, t_column + height - 1);
		basicR.add(dest);

		// bit 1: partial range, bit 0: vertical insertion
		int opid = (width != 1048576 && height != 16384 ? 1 : 0) << 1 | (isVertical ? 1 : 0);
		CompoundEdit edit = new CompoundEdit();
		SheetModel2[] sheets = t_w.getSheets();
		CellRange[] area = new CellRange[] { dest };
		// Each case runs the same pre-check and insertion with its own operation code: opid 0 maps
		// to 4, 1 to 2, 2 to 8 and 3 to 6. A non-null pre-check result stops before anything is
		// inserted.
		switch (opid) {
		case 0:
			if (t_w.getCellValues(sheets, area, 4) != null)
				return;
			t_w.applyToCells(sheets, area, 4, false, edit);
			break;
		case 1:
			if (t_w.getCellValues(sheets, area, 2) != null)
				return;
			t_w.applyToCells(sheets, area, 2, false, edit);
			break;
		case 2:
			if (t_w.getCellValues(sheets, area, 8) != null)
				return;
			t_w.applyToCells(sheets, area, 8, false, edit);
			break;
		case 3:
			if (t_w.getCellValues(sheets, area, 6) != null)
				return;
			t_w.applyToCells(sheets, area, 6, false, edit);
			break;
		default:
			return;
		}
		// An empty edit means no cells were inserted, so no copy is attempted.
		if (edit.isEmpty())
			return;
		edit.end();
		// Inserting in front of the source pushes the source itself along. For example, source row
		// 10 with 3 rows inserted at row 4 in the same column becomes row 13. The sideways case
		// shifts the column by height in the same way.
		if (isVertical && t_row < s_row && s_column == t_column)
			s_row += width;
		if (!isVertical && t_column < s_column && s_row == t_row)
			s_column += height;
		
		ActionList result = buildCopyCommand(s_row, s_column, width, height,
				t_row, t_column, s_w, t_w);
		// Without a copy command, the insertion edit is cleared and nothing is handed to the undo
		// manager.
		if (result == null && edit != null) {
			edit.clear();
		}
		else{
			// Wrapping both edits in one compound edit makes a single undo reverse the insertion
			// and the copy together. The pending undo entry is then given the row ranges captured
			// before the insertion.
			CompoundEdit command	= new CompoundEdit();
			command.add(edit);
			command.add(result);
			command.end();
			SheetFormulaUtil.applyToSheet(command, t_w, "插入复制单元格");
			CompoundEdit pending = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(t_w.getAppContext()).getPendingEdit();
			if (pending != null) {
				((ListTableView) pending).insertRanges(fromSheetRanges);
			}
		}
	}
	
	/**
	 * Copies column, row and sheet-level attributes of the source block onto every tile of the
	 * target, merging each one into the target cell's current style. A source cell that has its
	 * own attribute is skipped. With keepShape, the source dimensions are swapped when tiling.
	 * With keepFormat, empty source cells are skipped. It returns at once when either model is
	 * missing or the source has no binder.
	 */
	protected static void copyCellAttributes( AppContext2 ctx, SheetDocument src, SheetDocument target,
			boolean keepFormat, boolean keepShape)
	{
		SheetModel2 src_model = src.getSheet();
		SheetModel2 target_model = target.getSheet();
		if(src_model == null || target_model == null || src_model.getBinder() == null)
			return;
		CellBlock srcBlock = (CellBlock) src;
		CellBlock targetBlock = (CellBlock) target;
		int s_startRow = srcBlock.left;
		int s_startColumn = srcBlock.top;
		int s_width = srcBlock.width;
		int s_height = srcBlock.height;
		int t_startRow = targetBlock.left;
		int t_startColumn = targetBlock.top;
		int t_endRow = t_startRow + targetBlock.width - 1;
		int t_endColumn = t_startColumn + targetBlock.height - 1;
		// Integer division gives the number of whole tiles. A 2 by 3 source over a 6 by 9 target
		// gives 3 by 3; with keepShape, the source dimensions are used the other way round.
		int col = (keepShape ? targetBlock.width / s_height : targetBlock.width / s_width);
		int row = (keepShape ? targetBlock.height / s_width : targetBlock.height / s_height);
		// A single source cell spread over a full column or row is capped at the target's used
		// column or row count, so the loops do not run across the whole sheet.
		if(s_width == 1 && s_height == 1){
			if(col == 1048576)
				col = Math.min(col, target_model.getUsedColumnCount());
			if(row == 16384)
				row = Math.min(row, target_model.getUsedRowCount());
		}
		int attrTemp = -1;
		boolean oldAuto = target_model.getSheet().isAutoRefresh();
		// keepFlag1 means the attribute indexes can be used unchanged. keepFlag2 also requires the
		// same sheet type; with it, pasting onto the same origin leaves nothing to do.
		boolean keepFlag1 = src.getWorkbook() == target.getWorkbook();
		boolean keepFlag2 = keepFlag1 && src_model.getType() == target_model.getType();
		if(keepFlag2 && s_startRow == t_startRow && s_startColumn == t_startColumn)
			return;
		// Auto refresh is turned off and record mode 17 is set for the copy; the finally block
		// restores both values even when an exception is thrown.
		target_model.getSheet().setAutoRefresh(false);
		byte t_recordMode = target_model.getRecordMode();
		target_model.setRecordMode((byte) 17);
		SheetFlags flags = target_model.getSheet().getSheetFlags();
		try{
		AttrTable d1 = src_model.getBinder().getAttrTable();
		AttrTable d2 = target_model.getBinder().getAttrTable();
		// The sheet-level attribute is the fallback for cells that have no column or row
		// attribute. Across workbooks it is first copied into the target's attribute table.
		if(src_model.getActiveIndex() != -1){
			attrTemp = src_model.getActiveIndex();
			if(!keepFlag1){
				attrTemp = AttrTable.copyAttr(d1, d2, 268435484, attrTemp, 0);
			}
		}
		// Very wide or full-height sources are limited to the larger of the visible extent and the
		// used extent.
		if(s_width >= 104857){
			s_width = Math.max(srcBlock.visibleWidth, src_model.getUsedColumnCount());
		}
		if(s_height == 16384){
			s_height = Math.max(srcBlock.visibleHeight, src_model.getUsedRowCount());
		}

		// Both loops count down. Each column attribute is translated once per column, and each row
		// attribute once per cell, whenever the two workbooks differ.
		for(int xPos = s_width - 1; xPos >= 0; xPos-- ){
			int attrCol = src_model.getColumnValue(xPos + s_startRow);
			if(attrCol != -1 && !keepFlag1)
				attrCol = AttrTable.copyAttr(d1, d2, 268435484, attrCol, 0);
			for(int yPos = s_height - 1; yPos >= 0; yPos-- ){
				int attrRow = src_model.getRowValue(yPos + s_startColumn);
				if(attrRow != -1 && !keepFlag1)
					attrRow = AttrTable.copyAttr(d1, d2, 268435484, attrRow, 0);
				// A cell with no column, row or sheet attribute to contribute is left as it is.
				if(attrTemp == -1 && attrCol == -1 && attrRow == -1)
					continue ;
				CellData cell = src_model.getCellObject(xPos + s_startRow,
						yPos + s_startColumn);
				if(keepFormat && (cell == null || cell.getValue() == null))
					continue ;
				if(cell != null && cell.getAttr() != -1)
					continue ;
				for(int i = col - 1; i >= 0; i--){
					// Each tile is placed at a fixed stride. For example, t_startRow 10, s_width
					// 2, tile i 1 and xPos 0 give row 12. Positions past the target's end are
					// skipped, so partial tiles are clipped.
					int w = (keepShape ? t_startRow + s_height * i + yPos : t_startRow + s_width * i + xPos);
					if(w > t_endRow)
						continue ;
					// When the tile count is 16384, no row positions are written for this tile.
					if(row == 16384)
						continue;
					for(int j = row - 1; j >= 0; j--){
						int h = (keepShape ? t_startColumn + s_width * j + xPos : t_startColumn + s_height * j + yPos);
						if(h > t_endColumn)
							continue ;
						// A column attribute takes precedence over a row attribute. The
						// sheet-level attribute is merged only when neither exists and the two
						// sheets are not of the same workbook and type.
						if(attrCol != -1 || attrRow != -1){
							int attr = (attrCol != -1) ? attrCol : attrRow;
							target_model.setCellStyleAt(w, h, ((AttributeStore) flags).mergeAttrs(attr, target_model.getCellStyleAt(w, h),
									(short) 8));
						}
						else if(attrTemp != -1 && !keepFlag2)
							target_model.setCellStyleAt(w, h, ((AttributeStore) flags).mergeAttrs(attrTemp, target_model.getCellStyleAt(w, h),
									(short) 8));
					}
				}
			}
		}
		}finally{
		target_model.setRecordMode(t_recordMode);
		target_model.getSheet().setAutoRefresh(oldAuto);
		}
	}

	/**
	 * Writes every source cell into every tile of the target, choosing between clone and copyTo
	 * and applying special handling for comments, pictures, style lists, data series and charts.
	 * It iterates columns, then rows, then tiles, all counting down. It also carries row formats
	 * over when the change listener reports a format change, and it removes visible comment images
	 * from overwritten cells. The operation flag is passed to copyTo and also decides whether
	 * style lists are rewritten.
	 */
	private static void copyCellContents(ClipItem src, SheetDocument target, int pasteAt, int direction,
			boolean operation, boolean replaceSubString, CompoundEdit edit)
	{
		SheetDocument frame = (SheetDocument)src.getAssistant();
		CellBlock frameBlock = (CellBlock) frame;
		CellBlock targetBlock = (CellBlock) target;
		int startRow_frame = frameBlock.left;
		int startColumn_frame = frameBlock.top;
		int startRow_dest = targetBlock.left;
		int startColumn_dest = targetBlock.top;
		int width_frame = frameBlock.width;
		int height_frame = frameBlock.height;
		// Tile counts use integer division. For example, a target width of 5 with a frame width of
		// 2 gives 2 tiles, and the fifth line of the target is not written.
		int row = targetBlock.width / width_frame;
		int col = targetBlock.height / height_frame;
		boolean checkBlock = frame.isCheckBlock();
		SpreadsheetView t_w = target.getView();
		SheetModel2 t_model = target.getSheet();
		SheetModel2 s_model = frame.getSheet();
		// Only a copy from source application type 0 that uses sub-string replacement and is not
		// in filter mode unwraps style storage to its payload.
		boolean isClip = src.getSourceApplicationType() == 0 && replaceSubString && !s_model.isFilterMode();

		// Overlap and equality are tested on the unadjusted frame size, before the full-width and
		// full-height reductions below.
		boolean rangeIntersecting = new Rectangle(startRow_frame,
				startColumn_frame, width_frame, height_frame).intersects(startRow_dest,
				startColumn_dest, targetBlock.width, targetBlock.height);
		boolean srcEqualedDest = startRow_frame == startRow_dest && startColumn_frame == startColumn_dest
				&& width_frame == targetBlock.width && height_frame == targetBlock.height;
		// A very wide frame is limited to the larger of the visible width and the target's last
		// column. A wide copy onto exactly itself in the same model shrinks to width 1.
		if(width_frame >= 104857)
			width_frame = Math.max(frameBlock.visibleWidth, t_model.getLastColumn());
		else
			if (width_frame >= 16383
					&& s_model == t_model && startRow_frame == startRow_dest  && startColumn_frame == startColumn_dest
					&& width_frame == targetBlock.width && height_frame == targetBlock.height)
				width_frame = 1;

		if(height_frame == 16384)
			height_frame = Math.max(frameBlock.visibleHeight, t_model.getLastRow());
		
		boolean ofSameSheet = frame.getWorkbook() == target.getWorkbook()
				&& s_model.getType() == t_model.getType();
		boolean bigData = t_model.getType() >= 465537;
		boolean needCopyMark = false;
		if(src.getSourceObjectType() == -1)
			return;
		SpreadsheetView src_w = src.getDataBinder().getActiveSheet();
		Document2 d1 = s_model.getBinder();
		Document2 d2 = t_model.getBinder();
		// An overlapping but not identical paste within the same workbook and sheet type clears
		// the source snapshot first.
		if(ofSameSheet && rangeIntersecting && !srcEqualedDest)
			frame.setSnapshot(null);
		
		boolean union_attr = s_model != t_model && t_model.getActiveIndex() > -1;
		// A single source cell tiled at least five times, such as 1 by 1 into 1 by 5 where row
		// times col is 5, keeps one shared cell format as long as this is not a drag copy or a
		// check block.
		boolean keepCellFormat = !replaceSubString && !checkBlock
				&& width_frame == 1 && height_frame == 1 && row * col >= 5;
		CellData object = null;
		CellArea rangeSel = null;
		ChangeListener2 listener = t_w.getChangeListener();
		boolean isXLSOFile = frame.isXLSOFile();
		boolean isFormat = listener.isFormatChanged();
		// Fallback row format for source rows that have none of their own, built from the source's
		// default font.
		SheetNumber defaultBorder = CellPool.getBorderStyle(s_model.getDefaultFont(), s_model.hasDefaultFont() ? 1 : 0, 0,
				UIConstants.MENU_FONTCOLOR.getRGB());
		for (int pos = width_frame - 1; pos >= 0; pos-- ) {
			for (int j = height_frame - 1; j >= 0; j-- ) {
				int commentG = -1;
				boolean hasComment = false;
				boolean isVisibleComment = false;
				CellData tempData = frame.getCellData(null, pos, j);
				// For a single empty style-list cell, one RangeSelection covering the whole target
				// is built, registered and recalculated once. The object template cloned from it
				// then stands in for every tile.
				if (object == null && keepCellFormat && tempData != null) {
					Object ff = tempData.getValue();
					if(ff instanceof SheetStorage && ((SheetStorage)ff).getSize() == 0){
						rangeSel = new RangeSelection(
								t_model, startRow_frame, startColumn_frame, startRow_dest, startColumn_dest,
								startRow_dest + row - 1, startColumn_dest + col - 1, 
								(SheetStorage)((DoorsObject)ff).clone());
						rangeSel.setLevel(t_model.addObject(rangeSel));
						FormulaRecalc.recalcAt((SheetContent) t_model,
								startRow_dest, startColumn_dest, rangeSel, true);
						object = (CellData) ((DoorsObject) CellPool.findOrCreateCell(null, tempData.getAttr())).clone(s_model, -1, t_model, -1, 0);
					}
				}
				// plain cells are cloned, formulas, styled cells and objects are copied
				boolean plainCopy = true;
				if(tempData != null)
					if(tempData instanceof StyledCell)
						plainCopy = false;
					else
					{
						Object value = tempData.getValue();
						if (value instanceof SheetStorage) {
							plainCopy = false;
							// A clip from source application type 0 keeps only the payload of the
							// style storage.
							if (isClip){
								tempData = tempData.withValue(((SheetStorage)value).getPayload());
							}
						}
						else
						{
							// Other values are cloned only when they are not pictures, charts,
							// images or data series, and only when the paste mode is at most 1.
							plainCopy = !(value instanceof Picture)
									&& !(value instanceof ChartObject)
									&& !(value instanceof MSOIMAGE)
									&& !(value instanceof DataSeries)
									&& pasteAt <= 1;
						}
					}
				// A styled source cell may point at a picture or a comment object. When the target
				// is read-only, this source cell is skipped for every tile. When neither object
				// exists, both properties are removed so that no stale index is copied.
				if(tempData != null && tempData instanceof StyledCell && s_model.getBinder() != null){
					int pictureG = tempData.getProperty(32716);
					commentG = tempData.getProperty(32709);
					if (SheetUtils.isValidIndex(pictureG) || SheetUtils.isValidIndex(commentG)) {
						if(d2.isReadOnly())
							continue;
						ISolidObject image = s_model.getSolidObject(pictureG);
						ISolidObject comment = (image == null) ? s_model.getSolidObject(commentG) : image;
						if(comment != null){
							hasComment = true;
							isVisibleComment = comment.getCommentVisible() == 1;
							// The comment index is kept when valid; otherwise the picture index
							// stands in for it.
							commentG = SheetUtils.isValidIndex(commentG) ? commentG : pictureG;
						} else {
							hasComment = false;
							commentG = -1;
							tempData = tempData.removeProperty(32716).removeProperty(32709);
						}
					}
				}
				// Row formats are written only on the first pass, that is the highest tile column
				// of the first source column, because isFormat is cleared after that column and
				// firstColumn after each tile column.
				boolean firstColumn = true;
				for (int i = row - 1; i >= 0; i-- ) {
					int destX = startRow_dest + width_frame * i + pos;
					boolean colProperty = union_attr || t_model.getColumnValue(destX) > -1;
					for (int k = col - 1; k >= 0; k-- ) {
						// The loops count down, so isLast is true for the tile with the highest
						// indices, which is visited first.
						boolean isLast = i == row - 1 && k == col - 1;
						// For example, startColumn_dest 4, a frame height of 3, tile k 2 and j 1
						// give 4 + 6 + 1 = 11.
						int destY = startColumn_dest + height_frame * k + j;
						boolean hasAttr = union_attr || colProperty || t_model.getRowValue(destY) > -1;
						if(isFormat && firstColumn){
							SheetNumber border = s_model.getRowFormat(startColumn_frame + j);
							if(border == null)
								border = defaultBorder;
							// The target row takes the source row's height and flags, and the
							// change is recorded into the edit.
							t_model.setRowFormat(destY, border.getHeight(), border.getFlags(), edit);
						}
						CellData oldData = t_model.getCellObject(destX, destY);
						Object oldValue = null;
						if(oldData != null){
							oldData.getValue();
						}
						else if(oldValue instanceof MediaObject){
							ClipItemFactory.releaseMedia(oldValue);
						}
						int cloneFlag = 0;
						CellData newData;
						// The cloning branch uses the shared template when there is one. Otherwise
						// it clones within the same workbook, or when no source binder exists it
						// builds a fresh cell from the value. Text is rebuilt for paste modes
						// above 1.
						if (plainCopy) {
							if(tempData == null){
								newData = null;
							}
							else if(object != null){
								SheetStorage styleList = rangeSel.getFormat();
								FormulaStyleHelper.copyStyle(styleList, rangeSel.getBounds().getOrigin());
								newData = object.withValue(styleList);
							}
							else if(frame.getWorkbook() == target.getWorkbook() && (ofSameSheet && !isXLSOFile ||
									!(tempData.getValue() instanceof ShapeContent))){
								newData = (CellData) ((DoorsObject) tempData).clone(s_model, -1, t_model,
										-1, cloneFlag);
							}
							else if(d1 == null){
								if(src_w == null){
									newData = CellPool.getCell(tempData.getValue());
								} else {
									newData = (CellData) ((DoorsObject) tempData).clone(s_model, -1, t_model,
											-1, cloneFlag);
								}
							} else {
								newData = (CellData) ((DoorsObject) tempData).clone(s_model, -1, t_model,
										-1, cloneFlag);
							}
							if(pasteAt > 1 && newData != null)
								CellTextBuilder.buildText(newData, t_model);
						}
						else{
							// Hidden comments that are not on the first-visited tile, or that stay
							// within the same workbook and type, get the lighter clone flag unless
							// the frame is an XLSO file. Every other comment gets the second flag.
							if(hasComment){
								if(!isVisibleComment && (!isLast || ofSameSheet) && !isXLSOFile)
									cloneFlag = 1073741824;
								else
									cloneFlag = 1342177280;
							}
							// With no source binder, a fresh cell is built from the value when
							// there is no source sheet view, and copyTo is used otherwise. With a
							// binder, copyTo receives the operation flag.
							if(d1 == null){
								if(src_w == null)
									newData = CellPool.getCell(tempData.getValue());
								else if(tempData != null)
									newData = (CellData) tempData.copyTo(s_model, -1, t_model, -1, cloneFlag, false);
								else
									newData = null;
							} else if (tempData != null) {
								newData = (CellData) tempData.copyTo(s_model, -1, t_model, -1, cloneFlag, operation);
								// The copied cell's border state is switched off after the copy.
								if(newData instanceof StyledCell){
									BorderState bs = t_model.getBorderState(newData.getProperty(32715));
									if(bs != null)
										bs.setActive(false);
								}
								if(object != null){
									SheetStorage styleList = rangeSel.getFormat();
									FormulaStyleHelper.copyStyle(styleList, rangeSel.getBounds().getOrigin());
									newData = newData.withValue(styleList);
								}
							} else {
								newData = null;
							}
							// Directions 1, 2 and 8 reduce the copy to a plain cell holding only
							// the value, or the style payload, and the attribute.
							if(direction == 1 || direction == 2 || direction == 8){
								Object value = newData.getValue();
								if(value instanceof SheetStorage)
									newData = CellPool.findOrCreateCell(((SheetStorage)value).getPayload(), newData.getAttr());
								else if(newData instanceof StyledCell)
									newData = CellPool.findOrCreateCell(value, newData.getAttr());
							}
							if(pasteAt > 1 && newData != null)
								CellTextBuilder.buildText(newData, t_model);
						}
						// A visible comment image on a cell being overwritten is removed from the
						// target shape model and recorded. This also triggers the option reset
						// after the loops.
						if(oldData instanceof StyledCell && !d2.isReadOnly()){
							int image = oldData.getProperty(32716);
							if(SheetUtils.isValidIndex(image)){
								ISolidObject img = t_model.getSolidObject(image);
								if(img != null && img.getCommentVisible() == 1){
									edit.add(t_model.getShapeModel().removeObject(img, 0));
									needCopyMark = true;
								}
							}
						}
						// Where the target column, row or sheet carries an attribute, an empty
						// source clears the entry with -2, and a cell without its own attribute is
						// stored with -2 as its attribute.
						if(hasAttr){
							if(newData == null){
								t_model.setCellEntry(destX, destY, -2);
								t_model.setCellObject(destX, destY, null);
							} else if(newData.getAttr() == -1){
								t_model.setCellValue(destX, destY, newData.withAttr(-2));
							} else {
								t_model.setCellObject(destX, destY, newData);
							}
						} else {
							t_model.setCellObject(destX, destY, newData);
						}
						// Big-data sheet types of 465537 and above mark every written cell.
						if(bigData)
							t_model.markCell(destX, destY);
						// Hidden comments are rewired. Across workbooks, the first-visited tile of
						// a multi-tile paste moves the picture index into the comment property.
						// Otherwise, outside XLSO files, the comment index is set on the target,
						// and on the first-visited tile also on the source cell, with an undo
						// snapshot of that source cell.
						if(hasComment && !isVisibleComment && newData instanceof StyledCell){
							StyledCell styledCell_ = (StyledCell)newData;
							if(isLast && !ofSameSheet){
								if(row != 1 || col != 1){
									commentG = styledCell_.getProperty(32716);
									styledCell_.setProperty(32709, commentG);
									newData = styledCell_.removeProperty(32716);
									t_model.putObject(destX, destY, newData);
								}
							}
							else if(!isXLSOFile){
								newData = styledCell_.setProperty(32709, commentG);
								t_model.putObject(destX, destY, newData);
								CellData tempData2 = s_model != null && d1 != null ? 
										s_model.getCellObject(pos + startRow_frame, j + startColumn_frame) : null;
								if(tempData2 != null && tempData2 instanceof StyledCell && isLast){
									edit.add(new CellRangeUndo(s_model, pos + startRow_frame,
											j + startColumn_frame, pos + startRow_frame, j + startColumn_frame));
									tempData2.setProperty(32709, commentG);
									s_model.putObject(pos + startRow_frame, j + startColumn_frame, tempData2.removeProperty(32716));
								}
							}
							else
								t_model.putObject(destX, destY, newData);
						}
						Object value = newData != null ? newData.getValue() : null;
						// Style lists are replaced by a copied range list unless the paste keeps
						// references: the operation flag on, no check block, a source binder
						// present and no formula copy.
						if (object == null && value instanceof SheetStorage) {
							SheetStorage styleList = (SheetStorage) value;
							if (!operation || checkBlock || s_model == null || s_model.getBinder() == null
									|| frame.isFormulaCopy())
								t_model.setCellObject(destX, destY, FormulaRefHelper.getCopyedRangeList(styleList));
						} else if (value instanceof DataSeries) {
							if(s_model != null && d1 != null){
								t_model.setCellObject(destX, destY, ((DataSeries) value).bindTo(d1));
							} else {
								t_model.setCellObject(destX, destY, null);
							}
						} else if (value instanceof ChartObject) {
							ChartObject chartObj = (ChartObject) value;
							FlagsAttr storage = chartObj.getStorage();
							if(storage != null)
								storage.justSave(d2.getDocumentId(),
										chartObj.getSheetIndex(), chartObj.getChartIndex(), 0,
										false, 0);
						}
					}
					firstColumn = false;
				}
			}
			isFormat = false;
		}
		// The whole target rectangle is repainted once, after all cells are written.
		RangeHelper.repaintRange(startRow_dest, startColumn_dest, targetBlock.width, targetBlock.height,
				t_model);
		// After visible comments were removed, the target is marked dirty. When the editor flag is
		// not set, options 389 and 410 and the pending refresh are switched off.
		if(needCopyMark){
			t_model.markDirty(131072L);
			if(!CellEditor2.isFlagSet(t_model)){
				t_w.getAppContext().getOptions().setState(389, false);
				t_w.getAppContext().getOptions().setState(410, false);
				t_w.getAppContext().getRefreshState().pendingRefresh = false;
			}
		}
		
	}
	
	/**
	 * Copies the drawing objects lying in the source range into every tile of the target. Each
	 * object is remapped into the target's entry table, shifted by the tile offset, given its
	 * content style or chart link, and linked to its original. It returns early when there is no
	 * binder, no saved layers or no object in range.
	 */
	private static void copyDrawingObjects(ClipItem src, SheetDocument dest,
			CompoundEdit edit)
	{

		SheetDocument frame = (SheetDocument)src.getAssistant();
		SheetModel2 s_m = frame.getSheet();
		if (s_m == null || s_m.getBinder() == null) {
			return;
		}
		int[] layers = ((SheetShapeModel) s_m.getShapeModel())
				.loadSavedLayers();
		if (layers == null || layers.length == 0)
			return;

		CellBlock frameBlock = (CellBlock) frame;
		CellBlock destBlock = (CellBlock) dest;
		int sRow = frameBlock.left;
		int sColumn = frameBlock.top;
		int sWidth = frameBlock.width;
		int sHeight = frameBlock.height;

		SheetModel2 t_m = dest.getSheet();
		ShapeAnchorHandler commentModel = ((SheetShapeModel) t_m.getShapeModel()).getAnchorHandler();
		// A fixed anchor width means anchored shapes move with the selection; that shift is
		// recorded before any object is added.
		float fw = commentModel != null ? commentModel.getFixedWidth()
				: -1.0F;
		if (fw != -1.0F) {
			edit.add(commentModel.prepareMoveShift(dest
					.getSelectionRange()));
		}

		String s_name = frameBlock.sheetName;
		// The object search uses the range resolved by CellRegionHelper, which may differ from the
		// raw block; its origin is also the base for the shift offsets below.
		CellRange scr = CellRegionHelper.getSourceRange(s_m.getSheet().getAppContext(),
				s_name, s_m.getType(), sRow, sColumn,
				sRow + sWidth - 1, sColumn + sHeight - 1);
		int left = scr.getLeft();
		int top = scr.getTop();
		int width = scr.getWidth();
		int height = scr.getHeight();
		
		Vector objects = ((SheetShapeModel) s_m.getShapeModel())
				.getObjectsInRange(left, scr.getRight(), top, scr.getBottom(), true);
		if (objects == null || objects.size() == 0)
			return;

		int destLeft = destBlock.left;
		int destTop = destBlock.top;
		// Tile counts divide the destination size by the resolved source size, so only whole
		// repeats receive copies.
		int row3 = destBlock.width / width;
		int col3 = destBlock.height / height;
		AppContext2 envt = t_m.getSheet().getAppContext();
		IShapeMediator mediator = envt.getMediator();
		boolean recordDeletedObject = false;
		ShapeEditView editView = (ShapeEditView) envt.getEditView();

		int[] idxs = new int[objects.size()];
		int t = 0;
		int len = objects.size();
		for (int cc = 0; cc < len; cc++) {
			ISolidObject tempObj = (ISolidObject) objects.get(cc);
			// skip comments, in-cell objects and objects that cannot move between these sheet types
			if (tempObj.getObjectType() != 16 && tempObj.getObjectType() != 10
					&& tempObj.getCellPosition() < 2
					&& ((frameBlock.sheetType < 465537 || destBlock.sheetType >= 465537)
					&& (destBlock.sheetType < 465537 || frameBlock.sheetType >= 465537)
					|| tempObj.getLinkRow() != 79)) {
				boolean flag = false;
				// Across a big and a small sheet type, a group containing an object of type 3 is
				// left out. The filtered indexes fill idxs up to t.
				if ((frameBlock.sheetType >= 465537 && destBlock.sheetType < 465537
						|| destBlock.sheetType >= 465537 && frameBlock.sheetType < 465537)
						&& tempObj instanceof GroupShape) {
					ISolidObject[] objs = ((GroupShape) tempObj).getObjects();
					for (int k = 0; k < objs.length; k++) {
						if (objs[k].getObjectType() == 3) {
							flag = true;
							break;
						}
					}
				}
				if (!flag)
					idxs[t++] = ((SheetShapeModel) s_m.getShapeModel()).getIndex(tempObj);
			}
		}

		// For each tile, the filtered objects are remapped, moved, styled and then linked as one
		// set of old and new objects.
		for (int i = 0; i < row3; i++){
			for (int j = 0; j < col3; j++) {
				ISolidObject[] olds = new ISolidObject[t];
				ISolidObject[] news = new ISolidObject[t];
				for (int cc = 0; cc < t; cc++) {
					olds[cc] = (ISolidObject) s_m.getDoorData().getEntry(49, idxs[cc]);
					int shx = destLeft + width * i;
					int shy = destTop + height * j;
					// The remap places the source entry in the target's entry table and returns
					// its new index there, which is used for all later calls on the copy.
					int colNumber = EntryMapper.remapIndex(s_m.getDoorData(), 49, idxs[cc],
							t_m.getDoorData(), 49, -1, 536870912);
					news[cc] = (ISolidObject) t_m.getDoorData().getEntry(49, colNumber);
					news[cc].setColumnNumber(colNumber);

					// An object of type 35 is copied only when the current view is an embedded
					// shape view with the sheet selected; otherwise the rest of the handling for
					// it is skipped.
					if (news[cc].getObjectType() == 35) {
						ShapeView view = mediator != null ? mediator.getView() : null;
						if (!(view != null && view instanceof EmbeddedShapeView ? ((EmbeddedShapeView) view).isSheetSelected()
								: false))
							continue;
					}
					ShapeModel model = t_m.getShapeModel();
					int[] bounds = new int[4];
					bounds[0] = colNumber;
					// The move is relative to the resolved source origin. For example, destLeft
					// 20, width 5, tile i 1 and left 8 move the copy by 17.
					bounds[1] = shx - left;
					bounds[2] = shy - top;
					ActionList moveCommand = (ActionList) model.call(17, bounds);
					if (edit != null)
						edit.add(moveCommand);
					// The state-change listener is attached to the original object's content, not
					// to the copy's.
					SolidContentInterface dc = olds[cc].getDataByPointer();
					if (dc != null && dc instanceof ISolidContentEvent
							&& mediator != null) {
						((ISolidContentEvent) dc).addStateChangeListener(mediator);
					}
					// Diagram content takes the style found for the original in the source
					// context, and the style step is recorded when an edit view exists.
					if (dc != null && dc instanceof JalsaLioData) {
						JalsaLioData jalsaLio = (JalsaLioData) dc;
						ShapeContent content = jalsaLio.getContent();
						Handler2 style = jalsaLio.getContainer().getStyleManager()
								.findStyle(frame.getSourceContext(s_m.getSheet().getAppContext()), content);
						CellRegionHelper.applyStyleFrom((JalsaLioData) news[cc].getDataByPointer(), style,
								news[cc], false, editView, edit, envt);
						if (editView != null && edit != null)
							edit.add(new SolidObjectCommand(news[cc],
									(JalsaLioData) news[cc].getDataByPointer(), editView.getEditState()));
					} else if (news[cc] instanceof GroupShape) {
						GroupShape newObj = (GroupShape) news[cc];
						GroupShape oldObj = (GroupShape) olds[cc];
						ISolidObject[] newsObj = newObj.getObjects();
						ISolidObject[] oldsObj = oldObj.getObjects();
						boolean old_has_jalsalio = newObj.isJalsaLioCan();
						boolean old_part_of_jalsalio = false;
						for (int i2 = 0; i2 < newsObj.length; i2++) {
							if (newsObj[i2].isJalsaLioCan()) {
								old_part_of_jalsalio = true;
								break;
							}
						}
						for (int i2 = 0; i2 < newsObj.length; i2++) {
							SolidContentInterface dc1 = oldsObj[i2].getDataByPointer();
							if (dc1 != null && dc1 instanceof JalsaLioData) {
								JalsaLioData jalsaLio = (JalsaLioData) dc1;
								ShapeContent content = jalsaLio.getContent();
								Handler2 style = jalsaLio.getContainer().getStyleManager()
										.findStyle(frame.getSourceContext(s_m.getSheet().getAppContext()), content);
								// JalsaLio mode is switched on only around applying the style, so
								// the style manager is left as it was.
								if ((old_has_jalsalio || old_part_of_jalsalio) && style != null)
									((DiagramModel) style).setJalsaLioMode(true);
								CellRegionHelper.applyStyleFrom((JalsaLioData) newsObj[i2].getDataByPointer(), style,
										newsObj[i2], false, editView, edit, envt);
								if ((old_has_jalsalio || old_part_of_jalsalio) && style != null)
									((DiagramModel) style).setJalsaLioMode(false);
								if (editView != null && edit != null)
									edit.add(new SolidObjectCommand(newsObj[i2],
											(JalsaLioData) newsObj[i2].getDataByPointer(), editView.getEditState()));
							}
						}
					} else if (news[cc].getObjectType() == 3
							&& news[cc].getDataByPointer() instanceof ChartObject) {
						ChartObject co = (ChartObject) news[cc].getDataByPointer();
						if (src.isLinkSource() && src.getSourceObjectType() == 0) {
							co.updateFromLink(s_m.getDoorData(), 49, idxs[cc], 3);
						}
						if (src.getDataBinder().hasLinkedCharts()
								&& src.getDataBinder().isChartCopy()) {
							ChartHelper.relinkChart(t_m, t_m, co.getChartIndex());
						}
					}
					((SheetShapeModel) t_m.getShapeModel()).setObjectBounds(
							colNumber, shx - left, shy - top,
							true);
				}
				// Originals and copies are linked, the link manager's paste step is recorded when
				// it returns a command, and navigation is synced, once per tile.
				ShapeUtils.linkCopies(olds, news);
				ActionList linkCommand = t_m.getBinder().getLinkManager().pasteObjects(src, olds, news,
						t_m.getDoorData());
				if (edit != null && linkCommand != null)
					edit.add(linkCommand);
				EditorHelper.getNavigationService().syncAfterCopy(olds, news);
			}
		}

		((SheetShapeModel) dest.getSheet().getShapeModel()).getAnchorHandler().prepareAll();
		
		if(recordDeletedObject && mediator != null)
			((ShapeEditView) mediator.getView()).setChanged(true);
	}

	/**
	 * Returns dstStyle itself when srcStyle is null, which includes the case where both are null.
	 * With both present, it returns a clone of dstStyle merged with srcStyle. With only srcStyle,
	 * it returns a clone of srcStyle.
	 */
	protected static CellStyle2 mergeStyles(
			CellStyle2 dstStyle, CellStyle2 srcStyle) {
		CellStyle2 style = dstStyle;
		if (srcStyle != null) {
			if (dstStyle != null) {
				style = (CellStyle2) dstStyle
						.clone();
				style.mergeFrom(srcStyle);
			} else
				style = (CellStyle2) srcStyle.clone();
		}
		return style;
	}
}
